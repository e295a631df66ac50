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
 * Every remote call reports failure by throwing NetReqException. Most ids, counts, dates and
 * states are passed as text.
 */
public interface IPlatCokeService extends INetworkService<BasicServiceParams>{

	/**
	 * Adds or updates a table in one call. num and status are sent as text, and the resulting
	 * MainItem is returned.
	 */
	public MainItem addOrUpdateTabel(String id, String name, String type, String num,
			String area, String status) throws NetReqException;
	
	/**
	 * Removes the table with this id and returns a MainItem.
	 */
	public MainItem deleteTabel(String id) throws NetReqException;
	
	/**
	 * Returns nothing. A failure shows up only as a thrown NetReqException.
	 */
	public  void addOrUpdateReservation(String id,String tableId, String memberID,
			String name,String phone,String num,String date,String time,String state,String note,
			 String channelID,String operator) throws NetReqException;
	
	/**
	 * Changes only the state of the reservation with this id. Like the call above, it reports
	 * failure only by exception.
	 */
	public void updateResState(String id,String state) throws NetReqException;
	/**
	 * Separate from setReadCache, so writing cache files and reading from them can be switched
	 * independently.
	 */
	public void setCacheFile(boolean write);
	public void setReadCache(boolean read);
	
	/**
	 * Takes no shop id, unlike most lookups here.
	 */
	public ArrayList<TabelTypeItem> getTabelTypeList() throws NetReqException;
	//获取餐台预订状态
	public ArrayList<MainItem> getTabelResState(String shopId, String shift, String date, String tableType, String area) throws NetReqException; 
	//获取订位列表
	public ArrayList<DateReservationItem> getDateResList(String date) throws NetReqException;
	//检测用户
	public UserItem toLogin(String username, String password,String devId) throws NetReqException;
	//SSO登录
	public UserItem toSSOLogin(String token) throws NetReqException;
	//获取预约列表
	public ArrayList<ReservationItem> getReservationList(String shopId, String startDate,
			String endDate) throws NetReqException;
	
	//从服务器获取菜式分类
	public TProductCate getTakeoutDishType(String shopId) throws NetReqException;
	
	/**
	 * productCategoryId and clock are ints, while most other ids in this interface are strings.
	 */
	public TakeoutDish getTakeoutDish(String shopId,
			int productCategoryId, int clock) throws NetReqException;
	
	//提交点餐订单至服务器
	public StateAnalysis confirmDeliveryOrder(String deliverCount, String postCode, String shopId, String memberId,
			String contactName, String contactPhone, String province, String city, String district, 
			String street, String postTime, String payType, String couponId, String note, String orderState) throws NetReqException;
	
	/**
	 * Deletes an order by its code and returns the server's PublicData result.
	 */
	public PublicData deleteTakeoutDishOrder(String code) throws NetReqException;
	//获取订单列表
	public TakeoutDishOrder getTakeoutDishOrderList(String shopId, String orderState) throws NetReqException;
	
	//获取配送时间
	public ArrayList<DeliveryTimeItem> getDeliveryTimes(String shopId) throws NetReqException;
	
	//获取会员优惠券
	public ArrayList<CouponItem> getMemberCouponList(String memberId, String shopId) throws NetReqException;
	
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
		public StateAnalysis distributeCoupon(String mId ,String cId,String count,String operator) throws NetReqException;
	//添加或更新会员信息
	public MemberItem addOrUpdateMember(String memberId, String cName, String cMobile,
			String cGender,String cBirthday, String levelId, String cardNo, String cAddress, String note) throws NetReqException; 
	//获取会员消费记录列表
	public ArrayList<SpendItem> getMemberSpendList(String memberId, String shopId,String beginDate) throws NetReqException;
	//获取顾客订单列表
	public ArrayList<MyOrderItem> getMemberOrderList(String customerId, String status, String shopId, String times) throws NetReqException;
	//获取店铺顾客订单列表
	public ArrayList<MyOrderItem> getManagerOrderList(String date) throws NetReqException;
	//根据会员ID，获取该会员的基本信息
	public MemberProfile getMemberProfile(String memberId) throws NetReqException;
	//根据手机号码、短信验证类型，次卡消费比例（可选），获取手机验证码
	public VerificationCodeAnalysis getVerificationCode(String mobile, int type, float ratio) throws NetReqException;
	//会员充值接口
	public StateAnalysis recharge(String mId ,String mName,int paySymbol ,float chargeAmt , float givingAmt, String note) throws NetReqException;
	//会员消费接口。code: the SMS code when part is paid from the balance, else "".
	public StateAnalysis spend(String mId,String mName,int paySymbol,float spendAmt,float givingAmt,String note,String code) throws NetReqException;
	//根据会员ID记录呼叫服务
	public  void recordPhoneCall(String strUserID, String strTableNoCallService, String strRemark) throws NetReqException;
	
	/**
	 * Returns the period list for the given shop.
	 */
	public ArrayList<PeriodItem> getPeriodList(String shopId) throws NetReqException;
}
