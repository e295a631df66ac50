/*
 * Builds the concrete request agent: the constructor fills BasicServiceParams with default
 * timeouts and pushes them onto the HttpClient that the superclass constructor created through
 * reset(). Each public call wraps its arguments in a request object and passes it to the inherited
 * Send, which copies the cache flags onto the request, attaches the shared client, runs it, and
 * turns cancellation, connect timeout and IO failure into NetReqException. Send lets only one
 * request run per instance at a time, so a second call on the same agent while one runs throws
 * IllegalStateException. Code that sends from several threads should give each thread its own
 * agent.
 */
package com.dratatec.net.impl;

import com.dratatec.cantinbooking.analysis.bean.CouponItem;
import com.dratatec.cantinbooking.analysis.bean.DateReservationItem;
import com.dratatec.cantinbooking.analysis.bean.DeliveryTimeItem;
import com.dratatec.cantinbooking.analysis.bean.DishAnalysis;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.cantinbooking.analysis.bean.MemberItem;
import com.dratatec.cantinbooking.analysis.bean.MemberLevel;
import com.dratatec.cantinbooking.analysis.bean.MemberProfile;
import com.dratatec.cantinbooking.analysis.bean.MyOrderItem;
import com.dratatec.cantinbooking.analysis.bean.PeriodItem;
import com.dratatec.cantinbooking.analysis.bean.PublicData;
import com.dratatec.cantinbooking.analysis.bean.RegionItem;
import com.dratatec.cantinbooking.analysis.bean.ReservationItem;
import com.dratatec.cantinbooking.analysis.bean.SpendItem;
import com.dratatec.cantinbooking.analysis.bean.StateAnalysis;
import com.dratatec.cantinbooking.analysis.bean.TProductCate;
import com.dratatec.cantinbooking.analysis.bean.TabelTypeItem;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDish;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishOrder;
import com.dratatec.cantinbooking.analysis.bean.TakeoutOrderDetailsItem;
import com.dratatec.cantinbooking.analysis.bean.UserItem;
import com.dratatec.cantinbooking.analysis.bean.VerificationCodeAnalysis;
import com.dratatec.net.api.IPlatCokeService;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.param.BasicServiceParams;
import com.dratatec.net.request.impl.AddOrUpdateMemberReq;
import com.dratatec.net.request.impl.AddOrUpdateTabel;
import com.dratatec.net.request.impl.ChangeResStateReq;
import com.dratatec.net.request.impl.ComfirmDeliveryOrderReq;
import com.dratatec.net.request.impl.DateResListReq;
import com.dratatec.net.request.impl.DelMemberReq;
import com.dratatec.net.request.impl.DeleteTabelReq;
import com.dratatec.net.request.impl.DeleteTakeoutDishOrder;
import com.dratatec.net.request.impl.DeliveryTimeReq;
import com.dratatec.net.request.impl.DistributeCouponReq;
import com.dratatec.net.request.impl.GetCouponReq;
import com.dratatec.net.request.impl.GetMemberLevelsReq;
import com.dratatec.net.request.impl.GetVerificationCodeReq;
import com.dratatec.net.request.impl.LoginReq;
import com.dratatec.net.request.impl.ManagerOrderListReq;
import com.dratatec.net.request.impl.MemberCouponReq;
import com.dratatec.net.request.impl.MemberListReq;
import com.dratatec.net.request.impl.MemberOrdersReq;
import com.dratatec.net.request.impl.MemberProfileReq;
import com.dratatec.net.request.impl.MemberSpendingReq;
import com.dratatec.net.request.impl.OrderDetailsReq;
import com.dratatec.net.request.impl.OrderDishListReq;
import com.dratatec.net.request.impl.PeriodReq;
import com.dratatec.net.request.impl.RechargeReq;
import com.dratatec.net.request.impl.RecordPhoneCall;
import com.dratatec.net.request.impl.ResListReq;
import com.dratatec.net.request.impl.SSOLoginReq;
import com.dratatec.net.request.impl.ShopDistrictReq;
import com.dratatec.net.request.impl.SpendReq;
import com.dratatec.net.request.impl.TabelResStateReq;
import com.dratatec.net.request.impl.TabelTypeReq;
import com.dratatec.net.request.impl.TakeoutDishOrderListReq;
import com.dratatec.net.request.impl.TakeoutDishReq;
import com.dratatec.net.request.impl.TakeoutDishTypeReq;
import com.dratatec.net.request.impl.TakeoutOrderDetails;
import com.dratatec.net.request.impl.UpdateOrderFlagReq;
import com.dratatec.net.request.impl.AddReservationReq;

import java.util.ArrayList;

public class NetReqServiceAgent extends AbstractNetworkService<BasicServiceParams>
	implements IPlatCokeService {
	
	/**
	 * The timeouts are written as seconds times 1000: 15000 for connect, 20000 for send and 30000
	 * for receive.
	 */
	private static final int DEFAULT_CONN_TIME_OUT = 15 * 1000;
	private static final int DEFAULT_SEND_TIME_OUT = 20 * 1000;
	private static final int DEFAULT_RECV_TIME_OUT = 30 * 1000;
	
	/**
	 * The superclass constructor runs first and its reset() creates mHttpClient, so the client
	 * exists before the params are applied below. mParams must be assigned before
	 * applyServiceParams, getParam or commitParam, because all three read it.
	 */
	public NetReqServiceAgent() {
		mParams = new BasicServiceParams();
		
		////////////////////////////////////////////////
		//
		// Set basic http service parameters
		//
		mParams.setDefaultConnTimeout(DEFAULT_CONN_TIME_OUT);
		mParams.setDefaultSendTimeout(DEFAULT_SEND_TIME_OUT);
		mParams.setDefaultRecvTimeout(DEFAULT_RECV_TIME_OUT);
		
		// The timeouts reach the HttpClient only through this call. When Send meets an IOException
		// it builds a fresh client and calls applyServiceParams again, so these values carry over
		// to the new client.
		applyServiceParams();
	}
	/**
	 * Send is generic in its result type, so the type argument of the request class fixes what
	 * comes back here. The call blocks until the request finishes or fails. If abortService was
	 * called, the caller gets a NetReqException with OPEARTOR_CANCEL.
	 */
	@Override
	public UserItem toLogin(String userName, String password ,String SSO_key)throws NetReqException {
		return Send(new LoginReq(userName, password , SSO_key));
	}
	
	@Override
	public ArrayList<PeriodItem> getPeriodList(String objectTypeId) throws NetReqException {
		return Send(new PeriodReq(objectTypeId));
	}
	
	@Override
	public ArrayList<TabelTypeItem> getTabelTypeList() throws NetReqException {
		return Send(new TabelTypeReq());
	}

	@Override
	public ArrayList<MainItem> getTabelResState(String date, String tableTypeId,
			String periodId, String count, String index) throws NetReqException {

		return Send(new TabelResStateReq(date,tableTypeId,periodId,count,index));
	}

	@Override
	public ArrayList<MemberItem> getMembers() throws NetReqException {
		return Send(new MemberListReq());
	}
	
	@Override
	public MemberItem delMember(String memberId) throws NetReqException {
		return Send(new DelMemberReq(memberId));
	}
	
	@Override
	public MemberItem addOrUpdateMember(String Name, String Sex,
			String Phone, String MemberID, String UserID,
			String ObjectID, String MemberNum, String MemberCardNum, String memberLevel)
			throws NetReqException {
		
		// The arguments are all Strings passed by position, so swapping two of them still
		// compiles. The order has to match the AddOrUpdateMemberReq constructor.
		return Send(new AddOrUpdateMemberReq(Name,Sex,Phone,MemberID,UserID
				,ObjectID,MemberNum,MemberCardNum,memberLevel));
	}
	

	@Override
	public MainItem deleteTabel(String tabelId) throws NetReqException {
		return Send(new DeleteTabelReq(tabelId));
	}

	@Override
	public MainItem addOrUpdateTabel(String tabelId, String name,
			String typeID, String personNum, String location,
			String remark) throws NetReqException {
		
		return Send(new AddOrUpdateTabel(tabelId,name,typeID,personNum,location,remark));
	}

	@Override
	public ArrayList<ReservationItem> getReservationList(String tabelID,
			String periodID, String Date) throws NetReqException {
		return Send(new ResListReq(tabelID,periodID,Date));
	}

	/**
	 * The result of Send is dropped because this method returns nothing. A failure still reaches
	 * the caller as NetReqException, so the caller can tell whether the reservation call succeeded
	 * only by whether it threw.
	 */
	@Override
	public void addOrUpdateReservation(String orderId, String tabelId,String date,
			String memberId, String workTimeId, String name,	String phone, String sex, String vip, String startTime, String remark,
			String eta) throws NetReqException {
		
		Send(new AddReservationReq(orderId,tabelId,date,memberId,workTimeId,name,phone,sex,vip,startTime,remark,eta));
	}

	@Override
	public void updateResState(String orderId, String state)
			throws NetReqException {
		Send(new ChangeResStateReq(orderId,state));
	}

	@Override
	public ArrayList<MyOrderItem> getManagerOrderList(String date)
			throws NetReqException {
		return Send(new ManagerOrderListReq(date));
	}

	@Override
	public void recordPhoneCall(String phone, String callType,
			String beginTime) throws NetReqException {
		Send(new RecordPhoneCall(phone,callType,beginTime));
	}

	@Override
	public ArrayList<DateReservationItem> getDateResList(String month)
			throws NetReqException {
		return Send(new DateResListReq(month));
	}

	/**
	 * The flag is copied onto each request at the start of Send, so it affects only requests sent
	 * after this call. A request that is already running keeps the value it was given.
	 */
	@Override
	public void setCacheFile(boolean value) {
		isCache = value;
	}
	
	/**
	 * Works the same way as setCacheFile, through isReadCache, which Send passes to
	 * request.setReadCache.
	 */
	@Override
	public void setReadCache(boolean value) {
		isReadCache = value;
	}
	
	@Override
	public ArrayList<CouponItem> getMemberCouponList(String id, String status)
			throws NetReqException {
		return Send(new MemberCouponReq(id, status));
	}
	@Override
	public ArrayList<SpendItem> getMemberSpendList(String id, String starttime,
			String endtime) throws NetReqException {
		return Send(new MemberSpendingReq(id, starttime, endtime));
	}
	@Override
	public ArrayList<MyOrderItem> getMemberOrderList(String id, String starttime,
			String endtime, String index) throws NetReqException {
		return Send(new MemberOrdersReq(id,starttime,endtime,index));
	}
	@Override
	public MemberProfile getMemberProfile(String id) throws NetReqException {
		return Send(new MemberProfileReq(id));
	}
	@Override
	public DishAnalysis getOrderDishList(String orderid) throws NetReqException {
		return Send(new OrderDishListReq(orderid));
	}
	
	@Override
	public DishAnalysis getOrderDetails(String orderid) throws NetReqException {
		return Send(new OrderDetailsReq(orderid));
	}
	
	@Override
	public TProductCate getTakeoutDishType(String sessionKey) throws NetReqException {
		return Send(new TakeoutDishTypeReq(sessionKey));
	}
	@Override
	public TakeoutDishOrder getTakeoutDishOrderList(String Addtime, String Page) throws NetReqException {
		return Send(new TakeoutDishOrderListReq(Addtime,Page));
	}
	/**
	 * The dish type id and page index are ints here, unlike the String paging arguments of the
	 * other list calls.
	 */
	@Override
	public TakeoutDish getTakeoutDish(String sessionKey, int dishTypeId, int pageIndex) throws NetReqException {
		return Send(new TakeoutDishReq(sessionKey,dishTypeId,pageIndex));
	}
	@Override
	public PublicData deleteTakeoutDishOrder(String ID) throws NetReqException {
		return Send(new DeleteTakeoutDishOrder(ID));
	}
	@Override
	public TakeoutOrderDetailsItem getTakeoutOrderDetails(String ID)
			throws NetReqException {
		return Send(new TakeoutOrderDetails(ID));
	}
	@Override
	public PublicData UpdateOrderFlag(String ID, String status)
			throws NetReqException {
		return Send(new UpdateOrderFlagReq(ID, status));
	}
	@Override
	public StateAnalysis recharge(String sessionKey, String menberID,
			int type, float amount, float presenter_amount, String note)
			throws NetReqException {
		return Send(new RechargeReq(sessionKey, menberID, type, amount, presenter_amount, note));
	}
	@Override
	public ArrayList<RegionItem> getShopDistrict(String districtID)
			throws NetReqException {
		return Send(new ShopDistrictReq(districtID));
	}
	@Override
	public ArrayList<DeliveryTimeItem> getDeliveryTimes(String date) throws NetReqException {
		return Send(new DeliveryTimeReq(date));
	}
	@Override
	public ArrayList<CouponItem> getShopCoupons()
			throws NetReqException {
		return Send(new GetCouponReq());
	}
	@Override
	public StateAnalysis distributeCoupon(String couponID, String memberID,
			String expired, String remark) throws NetReqException {
		return Send(new DistributeCouponReq(couponID,memberID,expired,remark));
	}
	@Override
	public VerificationCodeAnalysis getVerificationCode(String sessionKey,
			int memberId, float use_balance) throws NetReqException {
		return Send(new GetVerificationCodeReq(sessionKey, memberId, use_balance));
	}
	/**
	 * Fifteen String arguments are passed by position to ComfirmDeliveryOrderReq. Their order here
	 * must match that constructor, or the values will silently go to the wrong fields.
	 */
	@Override
	public StateAnalysis confirmDeliveryOrder(String name, String phone,
			String districtId, String subDistrictId, String address, 
			String dTimeId, String date, String remark,
			String status, String count, String totalPrice,
			String payment, String distriFee, String total, String content)
			throws NetReqException {
		return Send(new ComfirmDeliveryOrderReq(name, phone, districtId, subDistrictId, address, dTimeId,
				date, remark, status, count, totalPrice, payment, distriFee, total, content));
	}
	@Override
	public StateAnalysis spend(String sessionKey, String memberID,
			int orderId, float amount, float user_balance, String note, String code)
			throws NetReqException {
		return Send(new SpendReq(sessionKey, memberID, orderId, amount, user_balance, note, code));
	}
	@Override
	public ArrayList<MemberLevel> getShopMemberLevels() throws NetReqException {
		return Send(new GetMemberLevelsReq());
	}
	
	/**
	 * Logs in with only the SSO key, while toLogin sends a user name, a password and a key
	 * together.
	 */
	@Override
	public UserItem toSSOLogin(String ssokey) throws NetReqException {
		return Send(new SSOLoginReq(ssokey));
	}
}
