/*
 * Declares the client-side calls to the booking server. They cover tables and their reservations,
 * login, takeout dish categories and pages, delivery orders, members, coupons, balance recharge
 * and spending, and call logging. Each call returns parsed result beans or nothing, and reports
 * failure by throwing NetReqException. Almost every identifier and value is passed as a String, so
 * any formatting of dates, counts and prices is up to the caller. Parameter handling and aborting
 * come from the inherited INetworkService methods.
 */
package com.dratatec.net.api;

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
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.param.BasicServiceParams;

import java.util.ArrayList;

/**
 * Binding the type parameter to BasicServiceParams means resetParam, getParam and commitParam take
 * the basic parameter type. NetworkFactory.createNetReqService hands out an implementation of this
 * interface.
 */
public interface IPlatCokeService extends INetworkService<BasicServiceParams>{

	/**
	 * Adds or updates a table in one call. personNum is sent as text, and the resulting
	 * MainItem is returned.
	 */
	public MainItem addOrUpdateTabel(String tabelId, String name, String typeID, String personNum,
			String location, String remark) throws NetReqException;
	
	/**
	 * Needs only the id and returns the same MainItem type as addOrUpdateTabel, so callers can
	 * handle the result of either call the same way.
	 */
	public MainItem deleteTabel(String id) throws NetReqException;
	
	/**
	 * Returns nothing, so success shows only as the absence of a NetReqException. All twelve
	 * values, including date, startTime and eta, are Strings that the caller must format.
	 */
	public  void addOrUpdateReservation(String orderId,String tabelId, String date,
			String memberId,String workTimeId,String name,String phone,String sex,String vip,String startTime,
			 String remark,String eta) throws NetReqException;
	
	/**
	 * Also returns nothing; both the reservation id and the new state are passed as text.
	 */
	public void updateResState(String id,String state) throws NetReqException;
	/**
	 * Switches cache writing on or off separately from cache reading, so the two can be set
	 * independently.
	 */
	public void setCacheFile(boolean write);
	/**
	 * The counterpart of setCacheFile, and it controls reading only.
	 */
	public void setReadCache(boolean read);
	
	/**
	 * Takes no arguments, unlike most lookups here.
	 */
	public ArrayList<TabelTypeItem> getTabelTypeList() throws NetReqException;
	//获取餐台预订状态
	public ArrayList<MainItem> getTabelResState(String date, String tableTypeId, String periodId, String count, String index) throws NetReqException; 
	//获取订位列表
	public ArrayList<DateReservationItem> getDateResList(String date) throws NetReqException;
	//检测用户
	public UserItem toLogin(String userName, String password,String SSO_key) throws NetReqException;
	//SSO登录
	public UserItem toSSOLogin(String token) throws NetReqException;
	//获取预约列表
	public ArrayList<ReservationItem> getReservationList(String tabelID, String periodID,
			String Date) throws NetReqException;
	
	//从服务器获取菜式分类
	public TProductCate getTakeoutDishType(String sessionKey) throws NetReqException;
	
	/**
	 * dishTypeId and pageIndex are ints, while most other ids in this interface are strings.
	 */
	public TakeoutDish getTakeoutDish(String sessionKey,
			int dishTypeId, int pageIndex) throws NetReqException;
	
	//提交点餐订单至服务器
	public StateAnalysis confirmDeliveryOrder(String name, String phone, String districtId, String subDistrictId,
			String address, String dTimeId, String date, String remark, String status, 
			String count, String totalPrice, String payment, String distriFee, String total, String content) throws NetReqException;
	
	/**
	 * Deletes an order by its ID and returns the server's PublicData result.
	 */
	public PublicData deleteTakeoutDishOrder(String ID) throws NetReqException;
	//获取订单列表
	public TakeoutDishOrder getTakeoutDishOrderList(String Addtime, String Page) throws NetReqException;
	
	//获取配送时间
	public ArrayList<DeliveryTimeItem> getDeliveryTimes(String date) throws NetReqException;
	
	//获取会员优惠券
	public ArrayList<CouponItem> getMemberCouponList(String id, String status) throws NetReqException;
	
	//根据城市编号，获取所在市的划分区域列表
	public ArrayList<RegionItem> getShopDistrict(String cityId) throws NetReqException;
	
	//根据订单号获取订单详情
	public TakeoutOrderDetailsItem getTakeoutOrderDetails(String orderId) throws NetReqException;
	//根据订单号获取菜品列表
	public DishAnalysis getOrderDishList(String orderId) throws NetReqException;
	//根据订单号获取订单信息
	public DishAnalysis getOrderDetails(String orderId) throws NetReqException;
	
	//updateOrderFlag 修改订单状态
	public PublicData UpdateOrderFlag(String orderId,String orderFlag) throws NetReqException;
	//查询会员列表信息
	public ArrayList<MemberItem> getMembers() throws NetReqException;	
	//删除会员信息
	public MemberItem delMember(String id) throws NetReqException;
	//获取当前店铺下的会员级别列表信息
	public ArrayList<MemberLevel> getShopMemberLevels() throws NetReqException;
	//获取当前店铺绑定的所有优惠券
	public ArrayList<CouponItem> getShopCoupons() throws NetReqException;
	//分发优惠券至会员
		public StateAnalysis distributeCoupon(String couponID ,String memberID,String expired,String remark) throws NetReqException;
	//添加或更新会员信息
	public MemberItem addOrUpdateMember(String Name, String Sex, String Phone,
			String MemberID,String UserID, String ObjectID, String MemberNum, String MemberCardNum, String memberLevel) throws NetReqException; 
	//获取会员消费记录列表
	public ArrayList<SpendItem> getMemberSpendList(String id, String starttime,String endtime) throws NetReqException;
	//获取顾客订单列表
	public ArrayList<MyOrderItem> getMemberOrderList(String id, String starttime, String endtime, String index) throws NetReqException;
	//获取店铺顾客订单列表
	public ArrayList<MyOrderItem> getManagerOrderList(String date) throws NetReqException;
	//根据会员ID，获取该会员的基本信息
	public MemberProfile getMemberProfile(String memberId) throws NetReqException;
	//根据会员ID、余额支付金额，获取手机验证码
	public VerificationCodeAnalysis getVerificationCode(String sessionKey, int memberId, float use_balance) throws NetReqException;
	//会员充值接口
	public StateAnalysis recharge(String sessionKey ,String menberID,int type ,float amount , float presenter_amount, String note) throws NetReqException;
	//会员消费接口。code: the SMS code when part is paid from the balance, else "".
	public StateAnalysis spend(String sessionKey,String memberID,int orderId,float amount,float user_balance,String note,String code) throws NetReqException;
	//根据电话号码记录呼叫
	public  void recordPhoneCall(String phone, String callType, String beginTime) throws NetReqException;
	
	/**
	 * Returns the period list for the given table type.
	 */
	public ArrayList<PeriodItem> getPeriodList(String objectTypeId) throws NetReqException;
}
