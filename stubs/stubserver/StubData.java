/*
 * State and endpoints of the stub server (stand-in of the app's remote API, see StubServer): loads
 * data.json, keeps everything in memory and answers each API_*.html request from that state, in
 * the shape the app's parsers read ({"state":0,"message":..,"data":..}, or the whole-body beans).
 * Callers synchronize on the instance.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class StubData {

	/** Page sizes: takeout dishes per type, takeout orders per date, a member's reservations. */
	static final int DISH_PAGE = 10;
	static final int TAKEOUT_ORDER_PAGE = 5;
	static final int MEMBER_ORDER_PAGE = 10;

	/** Reservation Status as the app reads it (OrderListAdapter): 0 预约, 1 到达, 2 完成, 3 取消. */
	static final String BOOKED = "0", FINISHED = "2", CANCELLED = "3";

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** Thrown by an endpoint to refuse a request: answered as {"state":state,"message":message}. */
	static final class Refused extends Exception {
		final int state;

		Refused(int state, String message) {
			super(message);
			this.state = state;
		}
	}

	private interface Endpoint {
		JsonObject call(Map<String, String> p, JsonObject admin) throws Refused;
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final File imageDir;
	private final LocalDate today = LocalDate.now();

	private final JsonObject shop;
	private final List<JsonObject> admins, tableTypes, periods, tables, memberLevels, members, coupons,
			memberCoupons, spendings, dishTypes, dishes, deliveryTimes, districts, reservations, takeoutOrders;
	private final JsonObject ssoKeys;
	private final float deliveryFee;
	/** SessionKey → AdminId. */
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** MemberID → verification code last issued by API_GetCode. */
	private final Map<Integer, String> codes = new HashMap<Integer, String>();
	/** Pictures uploaded while running, by file name. */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	StubData(File file) throws IOException {
		JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		imageDir = new File(file.getAbsoluteFile().getParentFile(), "images");
		shop = d.getAsJsonObject("shop");
		admins = list(d, "admins");
		ssoKeys = d.getAsJsonObject("ssoKeys");
		tableTypes = list(d, "tableTypes");
		periods = list(d, "periods");
		tables = list(d, "tables");
		memberLevels = list(d, "memberLevels");
		members = list(d, "members");
		coupons = list(d, "coupons");
		memberCoupons = list(d, "memberCoupons");
		spendings = list(d, "spendings");
		dishTypes = list(d, "dishTypes");
		dishes = list(d, "dishes");
		deliveryFee = d.get("deliveryFee").getAsFloat();
		deliveryTimes = list(d, "deliveryTimes");
		districts = list(d, "districts");
		reservations = list(d, "reservations");
		takeoutOrders = list(d, "takeoutOrders");
		// Dates in the file are days from today, so the starting bookings show on the board.
		for (JsonObject c : memberCoupons) {
			LocalDate given = today.plusDays(c.remove("DayOffset").getAsInt());
			c.addProperty("DistributeTime", given + " 10:00:00");
			c.addProperty("Expired", given.plusDays(c.remove("ValidDays").getAsInt()).toString());
		}
		for (JsonObject s : spendings) {
			s.addProperty("SpendingTime", today.plusDays(s.remove("DayOffset").getAsInt()) + " " + s.remove("Time").getAsString());
		}
		for (JsonObject o : reservations) {
			o.addProperty("OrderDate", today.plusDays(o.remove("DayOffset").getAsInt()).toString());
			o.addProperty("AddTime", o.get("OrderDate").getAsString() + " 09:00:00");
			o.addProperty("OrderStartTime", s(periodOf(i(o, "WorkTimeID")), "FromTime"));
			o.addProperty("OrderEndTime", s(periodOf(i(o, "WorkTimeID")), "ToTime"));
			pricedDishes(o);
		}
		for (JsonObject o : takeoutOrders) {
			o.addProperty("DistributionDate", today.plusDays(o.remove("DayOffset").getAsInt()).toString());
			o.addProperty("AddTime", o.get("DistributionDate").getAsString() + " 09:30:00");
			pricedDishes(o);
			totals(o);
		}
		register();
	}

	private static List<JsonObject> list(JsonObject d, String key) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : d.getAsJsonArray(key)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	private void register() {
		// sign-in
		endpoints.put("API_AdminLogin.html", this::login);
		endpoints.put("wepioper_AdminSSO.html", this::sso);
		// tables, periods, board
		endpoints.put("API_ObjectTypeList.html", this::tableTypeList);
		endpoints.put("API_WorktimeList.html", this::periodList);
		endpoints.put("API_ObjectList.html", this::tableList);
		endpoints.put("API_EditObject.html", this::editTable);
		endpoints.put("API_DeleteObject.html", this::deleteTable);
		// reservations
		endpoints.put("API_GetObjectOrderRecords.html", this::tableReservations);
		endpoints.put("API_EditOrder.html", this::editReservation);
		endpoints.put("API_OrderUpdate.html", this::changeReservationState);
		endpoints.put("API_GetMyOrderRecords.html", this::dayReservations);
		endpoints.put("API_GetMemberOrderRecords.html", this::memberReservations);
		endpoints.put("API_GetOrderDetail.html", this::reservationDishes);
		endpoints.put("API_getOrderDetail.html", this::reservationDishes);
		endpoints.put("API_GetMonthOrderCount.html", this::monthCounts);
		endpoints.put("API_AddCallHistory.html", this::recordCall);
		// members
		endpoints.put("API_MemberList.html", this::memberList);
		endpoints.put("API_MemberInfo.html", this::memberProfile);
		endpoints.put("API_EditMember.html", this::editMember);
		endpoints.put("API_DeleteMember.html", this::deleteMember);
		endpoints.put("API_GetMemberlevel.html", this::memberLevelList);
		endpoints.put("API_ChangeBalance.html", this::recharge);
		endpoints.put("API_GetCode.html", this::verificationCode);
		endpoints.put("API_AddSpendingHistory.html", this::spend);
		endpoints.put("API_GetSpendingHistory.html", this::spendingHistory);
		endpoints.put("API_GetCoupon.html", this::couponList);
		endpoints.put("API_DistributeCoupon.html", this::distributeCoupon);
		endpoints.put("API_GetMemberCoupon.html", this::memberCouponList);
		// takeout
		endpoints.put("API_getProductCat.html", this::dishTypeList);
		endpoints.put("API_getProductCatList.html", this::dishList);
		endpoints.put("API_getShopDistributionSetting.html", this::deliveryTimeList);
		endpoints.put("API_getShopDistributionDistrict.html", this::districtList);
		endpoints.put("API_AddDistributionOrder.html", this::addTakeoutOrder);
		endpoints.put("API_getDistributionOrderList.html", this::takeoutOrderList);
		endpoints.put("API_getDistributionOrderDetail.html", this::takeoutOrderDetails);
		endpoints.put("API_changeDistributionOrderStatus.html", this::takeoutOrderStatus);
		endpoints.put("API_DeleteDistributionOrder.html", this::deleteTakeoutOrder);
	}

	/** Answers one request; null when the endpoint is unknown. */
	String call(String endpoint, Map<String, String> p) {
		Endpoint e = endpoints.get(endpoint);
		if (e == null) {
			return null;
		}
		try {
			JsonObject admin = null;
			if (!endpoint.equals("API_AdminLogin.html") && !endpoint.equals("wepioper_AdminSSO.html")) {
				Integer id = p.get("SessionKey") == null ? null : sessions.get(p.get("SessionKey"));
				if (id == null) {
					throw new Refused(-99, "登录已过期，请重新登录");
				}
				admin = byId(admins, "AdminId", id);
			}
			return gson.toJson(e.call(p, admin));
		} catch (Refused r) {
			JsonObject o = new JsonObject();
			o.addProperty("state", r.state);
			o.addProperty("message", r.getMessage());
			return gson.toJson(o);
		}
	}

	/* ------------------------------------------------------------------ answers and helpers */

	private JsonObject ok(String message, Object data) {
		JsonObject o = simple(message);
		o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
		return o;
	}

	/** Whole-body answer for doSimpleParse; endpoints add their bean's other fields to it. */
	private static JsonObject simple(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("state", 0);
		o.addProperty("message", message);
		return o;
	}

	private static boolean has(Map<String, String> p, String name) {
		return p.get(name) != null && !p.get(name).trim().isEmpty();
	}

	private static String text(Map<String, String> p, String name) {
		return p.get(name) == null ? "" : p.get(name).trim();
	}

	private static int integer(Map<String, String> p, String name) throws Refused {
		try {
			return Integer.parseInt(text(p, name));
		} catch (NumberFormatException e) {
			throw new Refused(1, "参数错误：" + name);
		}
	}

	private static double money(Map<String, String> p, String name) throws Refused {
		try {
			return round(Double.parseDouble(text(p, name)));
		} catch (NumberFormatException e) {
			throw new Refused(1, "参数错误：" + name);
		}
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** "2024-5-3", "2024-05-03" or "2024-05-03 12:00:00" → the date; null if it is none. */
	private static LocalDate date(String s) {
		try {
			String[] f = s.trim().split("[ T]")[0].split("-");
			return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static LocalDate date(Map<String, String> p, String name) throws Refused {
		LocalDate d = date(text(p, name));
		if (d == null) {
			throw new Refused(1, "日期格式错误：" + name);
		}
		return d;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static int i(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
	}

	private static String s(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject byId(List<JsonObject> l, String key, int id) {
		for (JsonObject o : l) {
			if (i(o, key) == id && i(o, "IsDel") == 0) {
				return o;
			}
		}
		return null;
	}

	private static JsonObject need(List<JsonObject> l, String key, int id, String what) throws Refused {
		JsonObject o = byId(l, key, id);
		if (o == null) {
			throw new Refused(1, what + "不存在");
		}
		return o;
	}

	private static int nextId(List<JsonObject> l, String key) {
		int max = 0;
		for (JsonObject o : l) {
			max = Math.max(max, i(o, key));
		}
		return max + 1;
	}

	/** Copy of o with only the given keys (those it has). */
	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject c = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) {
				c.add(k, o.get(k).deepCopy());
			}
		}
		return c;
	}

	private static JsonObject page(List<JsonObject> all, int page, int size) {
		JsonArray a = new JsonArray();
		for (int n = (page - 1) * size; n >= 0 && n < all.size() && n < page * size; n++) {
			a.add(all.get(n));
		}
		JsonObject o = new JsonObject();
		o.add("list", a);
		o.addProperty("pages", (all.size() + size - 1) / size);
		return o;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/* ------------------------------------------------------------------ sign-in */

	private JsonObject userItem(JsonObject admin) {
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, i(admin, "AdminId"));
		JsonObject u = pick(admin, "AdminId", "Name", "LoginName", "AdminType", "Permission");
		u.addProperty("ShopName", s(shop, "ShopName"));
		u.addProperty("SessionKey", key);
		return u;
	}

	private JsonObject login(Map<String, String> p, JsonObject none) throws Refused {
		for (JsonObject a : admins) {
			if (s(a, "LoginName").equals(text(p, "LoginName"))
					&& md5(s(a, "Password")).equalsIgnoreCase(text(p, "Password"))) {
				return ok("登录成功", userItem(a));
			}
		}
		throw new Refused(1, "用户名或密码错误");
	}

	private JsonObject sso(Map<String, String> p, JsonObject none) throws Refused {
		String key = text(p, "key");
		if (!key.isEmpty() && ssoKeys.has(key)) {
			for (JsonObject a : admins) {
				if (s(a, "LoginName").equals(ssoKeys.get(key).getAsString())) {
					return ok("登录成功", userItem(a));
				}
			}
		}
		throw new Refused(1, "单点登录验证失败");
	}

	/* ------------------------------------------------------------------ tables and the board */

	private JsonObject tableTypeList(Map<String, String> p, JsonObject admin) {
		JsonArray a = new JsonArray();
		for (JsonObject t : tableTypes) {
			a.add(pick(t, "ObjectTypeID", "ObjectTypeName", "ParentId", "IsRelatedToObject"));
		}
		return ok("获取成功", a);
	}

	private JsonObject periodList(Map<String, String> p, JsonObject admin) throws Refused {
		Integer type = has(p, "ObjectTypeID") ? integer(p, "ObjectTypeID") : null;
		JsonArray a = new JsonArray();
		for (JsonObject w : periods) {
			if (type == null || i(w, "ObjectTypeID") == type) {
				JsonObject item = pick(w, "WorkTimeID", "WorkTimeName", "FromTime", "ToTime", "Cycle", "IsDefault",
						"IsRelatedToObject");
				item.addProperty("ShopID", i(shop, "ShopID"));
				a.add(item);
			}
		}
		return ok("获取成功", a);
	}

	/** Bookings that hold a table: all but the cancelled ones. */
	private List<JsonObject> bookings(int tableId, int workTimeId, LocalDate day) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : reservations) {
			if (i(o, "ObjectID") == tableId && i(o, "WorkTimeID") == workTimeId
					&& s(o, "OrderDate").equals(String.valueOf(day)) && !CANCELLED.equals(s(o, "Status"))) {
				l.add(o);
			}
		}
		l.sort(Comparator.comparing((JsonObject o) -> s(o, "ETA")).thenComparing(o -> i(o, "OrderID")));
		return l;
	}

	private JsonObject mainItem(JsonObject t, int orderCount) {
		JsonObject m = pick(t, "ObjectID", "Name", "ObjectTypeID", "NumberOfPeople", "Location", "Remarks");
		m.addProperty("OrderCount", orderCount);
		return m;
	}

	/** The tables of a type; with Date and WorkTimeID, each with the count of its bookings. */
	private JsonObject tableList(Map<String, String> p, JsonObject admin) throws Refused {
		Integer type = has(p, "ObjectTypeID") ? integer(p, "ObjectTypeID") : null;
		LocalDate day = has(p, "Date") ? date(p, "Date") : null;
		Integer period = has(p, "WorkTimeID") ? integer(p, "WorkTimeID") : null;
		int after = has(p, "ObjectStartWith") ? integer(p, "ObjectStartWith") : 0;
		int count = has(p, "Count") ? integer(p, "Count") : 0;
		JsonArray a = new JsonArray();
		for (JsonObject t : tables) {
			if (i(t, "IsDel") == 0 && (type == null || i(t, "ObjectTypeID") == type) && i(t, "ObjectID") > after
					&& (count <= 0 || a.size() < count)) {
				a.add(mainItem(t, day == null || period == null ? 0 : bookings(i(t, "ObjectID"), period, day).size()));
			}
		}
		return ok("获取成功", a);
	}

	private JsonObject editTable(Map<String, String> p, JsonObject admin) throws Refused {
		String name = text(p, "Name");
		if (name.isEmpty()) {
			throw new Refused(1, "桌位名称不能为空");
		}
		int type = integer(p, "ObjectTypeID");
		need(tableTypes, "ObjectTypeID", type, "桌位类型");
		JsonObject t;
		if (has(p, "ObjectID")) {
			t = need(tables, "ObjectID", integer(p, "ObjectID"), "桌位");
		} else {
			t = new JsonObject();
			t.addProperty("ObjectID", nextId(tables, "ObjectID"));
		}
		for (JsonObject o : tables) {
			if (o != t && i(o, "IsDel") == 0 && s(o, "Name").equals(name)) {
				throw new Refused(1, "桌位名称已存在");
			}
		}
		t.addProperty("Name", name);
		t.addProperty("ObjectTypeID", type);
		t.addProperty("NumberOfPeople", text(p, "NumberOfPeople"));
		t.addProperty("Location", text(p, "Location"));
		t.addProperty("Remarks", text(p, "Remarks"));
		if (!tables.contains(t)) {
			tables.add(t);
		}
		return ok("保存成功", mainItem(t, 0));
	}

	/** Marks the table deleted: its bookings still name it. */
	private JsonObject deleteTable(Map<String, String> p, JsonObject admin) throws Refused {
		JsonObject t = need(tables, "ObjectID", integer(p, "ObjectID"), "桌位");
		t.addProperty("IsDel", 1);
		return ok("删除成功", mainItem(t, 0));
	}

	/* ------------------------------------------------------------------ reservations */

	private JsonObject tableOf(JsonObject order) {
		for (JsonObject t : tables) {
			if (i(t, "ObjectID") == i(order, "ObjectID")) {
				return t;
			}
		}
		return new JsonObject();
	}

	private JsonObject periodOf(int workTimeId) {
		for (JsonObject w : periods) {
			if (i(w, "WorkTimeID") == workTimeId) {
				return w;
			}
		}
		return new JsonObject();
	}

	/** Fixes each dish line's price when the order is placed: {DishID, Count, UnitPrice}. */
	private void pricedDishes(JsonObject order) {
		for (JsonElement e : order.getAsJsonArray("Dishes")) {
			JsonObject line = e.getAsJsonObject();
			if (!line.has("UnitPrice")) {
				line.addProperty("UnitPrice", s(byId(dishes, "ID", i(line, "DishID")), "UnitPrice"));
			}
		}
	}

	/** ReservationItem as ResListReq / the reservation screens read it. */
	private JsonObject reservationItem(JsonObject o) {
		JsonObject w = periodOf(i(o, "WorkTimeID"));
		JsonObject r = pick(o, "OrderID", "MemberID", "Name", "Phone", "Sex", "IsVIP", "OrderStartTime",
				"OrderEndTime", "Status", "Remark", "AdminID", "ETA", "ObjectID", "OrderDate", "WorkTimeID");
		r.addProperty("WorkTypeName", s(w, "WorkTimeName"));
		r.addProperty("WorkTypeTime", s(w, "FromTime") + "-" + s(w, "ToTime"));
		r.addProperty("WorkTimeId", i(o, "WorkTimeID"));
		r.addProperty("AdminName", s(byId(admins, "AdminId", i(o, "AdminID")), "Name"));
		r.addProperty("IsOrderDish", o.getAsJsonArray("Dishes").size() > 0 ? 1 : 0);
		return r;
	}

	/** MyOrderItem: the reservation with its table, type and period. */
	private JsonObject myOrderItem(JsonObject o) {
		JsonObject r = reservationItem(o);
		r.remove("WorkTimeId");
		r.remove("WorkTypeTime");
		JsonObject t = tableOf(o);
		r.addProperty("ObjectName", s(t, "Name"));
		r.addProperty("ObjectTypeID", i(t, "ObjectTypeID"));
		r.addProperty("ObjectTypeName", s(byId(tableTypes, "ObjectTypeID", i(t, "ObjectTypeID")), "ObjectTypeName"));
		r.addProperty("NumberOfPeople", s(t, "NumberOfPeople"));
		r.addProperty("Remarks", s(t, "Remarks"));
		r.addProperty("WorkTimeName", s(periodOf(i(o, "WorkTimeID")), "WorkTimeName"));
		return r;
	}

	private JsonObject tableReservations(Map<String, String> p, JsonObject admin) throws Refused {
		JsonArray a = new JsonArray();
		for (JsonObject o : bookings(integer(p, "ObjectID"), integer(p, "WorktimeID"), date(p, "Date"))) {
			a.add(reservationItem(o));
		}
		return ok("获取成功", a);
	}

	/** Adds a reservation (no OrderID) or updates an open one. */
	private JsonObject editReservation(Map<String, String> p, JsonObject admin) throws Refused {
		String name = text(p, "Name"), phone = text(p, "Phone");
		if (name.isEmpty() || phone.isEmpty()) {
			throw new Refused(1, "姓名和手机号不能为空");
		}
		JsonObject table = need(tables, "ObjectID", integer(p, "ObjectID"), "桌位");
		int workTimeId = integer(p, "WorkTimeID");
		JsonObject period = periodOf(workTimeId);
		if (i(period, "ObjectTypeID") != i(table, "ObjectTypeID")) {
			throw new Refused(1, "该桌位没有此班次");
		}
		LocalDate day = date(p, "Date");
		JsonObject o;
		if (has(p, "OrderID")) {
			o = need(reservations, "OrderID", integer(p, "OrderID"), "订单");
			if (FINISHED.equals(s(o, "Status")) || CANCELLED.equals(s(o, "Status"))) {
				throw new Refused(1, "订单已完成或已取消，不能修改");
			}
		} else {
			o = new JsonObject();
			o.addProperty("OrderID", nextId(reservations, "OrderID"));
			o.addProperty("Status", BOOKED);
			o.addProperty("AdminID", i(admin, "AdminId"));
			o.addProperty("AddTime", now());
			o.add("Dishes", new JsonArray());
		}
		int memberId = has(p, "MemberID") ? integer(p, "MemberID") : 0;
		if (memberId == 0) {
			// A walk-in booking is linked to the member with that phone, if there is one.
			for (JsonObject m : members) {
				if (s(m, "Phone").equals(phone)) {
					memberId = i(m, "MemberID");
				}
			}
		} else {
			need(members, "MemberID", memberId, "会员");
		}
		o.addProperty("ObjectID", i(table, "ObjectID"));
		o.addProperty("OrderDate", day.toString());
		o.addProperty("WorkTimeID", workTimeId);
		o.addProperty("MemberID", memberId);
		o.addProperty("Name", name);
		o.addProperty("Phone", phone);
		o.addProperty("Sex", has(p, "Sex") ? integer(p, "Sex") : 0);
		o.addProperty("IsVIP", has(p, "IsVIP") ? integer(p, "IsVIP") : 0);
		o.addProperty("OrderStartTime", has(p, "OrderStartTime") ? text(p, "OrderStartTime") : s(period, "FromTime"));
		o.addProperty("OrderEndTime", s(period, "ToTime"));
		o.addProperty("Remark", text(p, "Remark"));
		o.addProperty("ETA", text(p, "ETA"));
		if (!reservations.contains(o)) {
			reservations.add(o);
		}
		return ok(has(p, "OrderID") ? "修改成功" : "预订成功", reservationItem(o));
	}

	private JsonObject changeReservationState(Map<String, String> p, JsonObject admin) throws Refused {
		JsonObject o = need(reservations, "OrderID", integer(p, "OrderID"), "订单");
		String status = text(p, "Status");
		if (!status.matches("[0-3]")) {
			throw new Refused(1, "订单状态无效");
		}
		if (FINISHED.equals(s(o, "Status"))) {
			throw new Refused(1, "订单已完成");
		}
		if (CANCELLED.equals(s(o, "Status"))) {
			throw new Refused(1, "订单已取消");
		}
		o.addProperty("Status", status);
		return ok("操作成功", reservationItem(o));
	}

	/** The day's reservations (a customer manager, type 3, sees only his own); none → -98. */
	private JsonObject dayReservations(Map<String, String> p, JsonObject admin) throws Refused {
		String day = date(p, "Date").toString();
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : reservations) {
			if (s(o, "OrderDate").equals(day) && (i(admin, "AdminType") != 3 || i(o, "AdminID") == i(admin, "AdminId"))) {
				l.add(o);
			}
		}
		if (l.isEmpty()) {
			throw new Refused(-98, "暂无订单");
		}
		l.sort(Comparator.comparing((JsonObject o) -> i(o, "WorkTimeID")).thenComparing(o -> s(o, "ETA")));
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(myOrderItem(o));
		}
		return ok("获取成功", a);
	}

	/** A member's reservations, newest first, optionally within StartDate..EndDate, paged. */
	private JsonObject memberReservations(Map<String, String> p, JsonObject admin) throws Refused {
		int memberId = integer(p, "MemberID");
		LocalDate from = has(p, "StartDate") ? date(p, "StartDate") : null;
		LocalDate to = has(p, "EndDate") ? date(p, "EndDate") : null;
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : reservations) {
			LocalDate d = date(s(o, "OrderDate"));
			if (i(o, "MemberID") == memberId && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) {
				l.add(myOrderItem(o));
			}
		}
		l.sort(Comparator.comparing((JsonObject o) -> s(o, "OrderDate") + s(o, "ETA")).reversed());
		int pageIndex = has(p, "PageIndex") ? integer(p, "PageIndex") : 1;
		return ok("获取成功", page(l, pageIndex, MEMBER_ORDER_PAGE).get("list"));
	}

	/** DishItem of a dish line, with how many of it were ordered in all orders. */
	private JsonObject dishItem(JsonObject d) {
		JsonObject item = pick(d, "ID", "DishTypeID", "Recommend", "Name", "DishPic", "Unit");
		item.addProperty("ShopID", i(shop, "ShopID"));
		item.addProperty("IsDel", 0);
		int count = 0;
		for (List<JsonObject> orders : List.of(reservations, takeoutOrders)) {
			for (JsonObject o : orders) {
				for (JsonElement e : o.getAsJsonArray("Dishes")) {
					if (i(e.getAsJsonObject(), "DishID") == i(d, "ID")) {
						count += i(e.getAsJsonObject(), "Count");
					}
				}
			}
		}
		item.addProperty("OrderCount", count);
		return item;
	}

	/** DishAnalysis (whole body): the order's dishes and their total. */
	private JsonObject reservationDishes(Map<String, String> p, JsonObject admin) throws Refused {
		JsonObject o = need(reservations, "OrderID", integer(p, "OrderID"), "订单");
		JsonArray a = new JsonArray();
		double total = 0;
		int line = 0;
		for (JsonElement e : o.getAsJsonArray("Dishes")) {
			JsonObject l = e.getAsJsonObject();
			JsonObject dish = new JsonObject();
			dish.addProperty("ID", i(o, "OrderID") * 100 + ++line);
			dish.addProperty("OrderID", i(o, "OrderID"));
			dish.addProperty("DishID", i(l, "DishID"));
			dish.addProperty("Count", i(l, "Count"));
			double price = Double.parseDouble(s(l, "UnitPrice"));
			dish.addProperty("UnitPrice", price);
			dish.add("dish", dishItem(byId(dishes, "ID", i(l, "DishID"))));
			total += price * i(l, "Count");
			a.add(dish);
		}
		JsonObject answer = simple("获取成功");
		answer.add("data", a);
		answer.addProperty("totalPrice", round(total));
		return answer;
	}

	/** Per day of the month (yyyy-MM or any date in it): how many bookings, days with none left out. */
	private JsonObject monthCounts(Map<String, String> p, JsonObject admin) throws Refused {
		String m = text(p, "Month");
		LocalDate first = date(m.length() <= 7 ? m + "-1" : m);
		if (first == null) {
			throw new Refused(1, "月份格式错误");
		}
		YearMonth month = YearMonth.from(first);
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (JsonObject o : reservations) {
			LocalDate d = date(s(o, "OrderDate"));
			if (YearMonth.from(d).equals(month) && !CANCELLED.equals(s(o, "Status"))) {
				counts.merge(d.toString(), 1, Integer::sum);
			}
		}
		JsonArray a = new JsonArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			JsonObject item = new JsonObject();
			item.addProperty("OrderDate", e.getKey());
			item.addProperty("Count", e.getValue());
			a.add(item);
		}
		return ok("获取成功", a);
	}

	private JsonObject recordCall(Map<String, String> p, JsonObject admin) throws Refused {
		if (!has(p, "Phone")) {
			throw new Refused(1, "手机号不能为空");
		}
		JsonObject c = new JsonObject();
		c.addProperty("Phone", text(p, "Phone"));
		c.addProperty("CallType", text(p, "CallType"));
		c.addProperty("BeginTime", has(p, "BeginTime") ? text(p, "BeginTime") : now());
		c.addProperty("AdminID", i(admin, "AdminId"));
		for (JsonObject m : members) {
			if (s(m, "Phone").equals(text(p, "Phone"))) {
				c.addProperty("MemberID", i(m, "MemberID"));
				c.addProperty("MemberName", s(m, "Name"));
			}
		}
		return ok("记录成功", c);
	}

	/* ------------------------------------------------------------------ members */

	private JsonObject memberItem(JsonObject m) {
		JsonObject item = m.deepCopy();
		item.addProperty("MemberLevel", s(byId(memberLevels, "ID", i(m, "MemberLevelID")), "MemberLevel"));
		return item;
	}

	private JsonObject memberList(Map<String, String> p, JsonObject admin) {
		JsonArray a = new JsonArray();
		for (JsonObject m : members) {
			a.add(memberItem(m));
		}
		return ok("获取成功", a);
	}

	private JsonObject memberProfile(Map<String, String> p, JsonObject admin) throws Refused {
		JsonObject m = need(members, "MemberID", integer(p, "MemberID"), "会员");
		JsonObject profile = pick(m, "MemberID", "Name", "MemberCardNum", "Sex", "Phone", "Score");
		profile.addProperty("Balance", String.format("%.2f", m.get("Balance").getAsDouble()));
		profile.addProperty("MemberLevel", s(byId(memberLevels, "ID", i(m, "MemberLevelID")), "MemberLevel"));
		return ok("获取成功", profile);
	}

	/** Adds a member (no MemberID) or updates one; values that are not sent stay as they are. */
	private JsonObject editMember(Map<String, String> p, JsonObject admin) throws Refused {
		String name = text(p, "Name"), phone = text(p, "Phone");
		if (name.isEmpty() || phone.isEmpty()) {
			throw new Refused(1, "姓名和手机号不能为空");
		}
		JsonObject m;
		if (has(p, "MemberID")) {
			m = need(members, "MemberID", integer(p, "MemberID"), "会员");
		} else {
			int id = nextId(members, "MemberID");
			m = new JsonObject();
			m.addProperty("MemberID", id);
			m.addProperty("UserID", 100 + id);
			m.addProperty("MemberNum", String.format("M%04d", id));
			m.addProperty("MemberCardNum", String.format("8800%04d", id));
			m.addProperty("ObjectID", 0);
			m.addProperty("Score", 0);
			m.addProperty("IsVIP", 1);
			m.addProperty("Birthday", "");
			m.addProperty("Address", "");
			m.addProperty("Interest", "");
			m.addProperty("Balance", 0.0);
			for (JsonObject l : memberLevels) {
				if (i(l, "IsDefault") == 1) {
					m.addProperty("MemberLevelID", i(l, "ID"));
				}
			}
		}
		for (JsonObject o : members) {
			if (o != m && s(o, "Phone").equals(phone)) {
				throw new Refused(1, "该手机号已是会员");
			}
		}
		if (has(p, "MemberLevelID")) {
			m.addProperty("MemberLevelID", i(need(memberLevels, "ID", integer(p, "MemberLevelID"), "会员等级"), "ID"));
		}
		for (String key : new String[] { "UserID", "ObjectID" }) {
			if (has(p, key)) {
				m.addProperty(key, integer(p, key));
			}
		}
		for (String key : new String[] { "MemberNum", "MemberCardNum" }) {
			if (has(p, key)) {
				m.addProperty(key, text(p, key));
			}
		}
		m.addProperty("Name", name);
		m.addProperty("Phone", phone);
		m.addProperty("Sex", has(p, "Sex") ? integer(p, "Sex") : 0);
		if (!members.contains(m)) {
			members.add(m);
		}
		return ok(has(p, "MemberID") ? "修改成功" : "添加成功", memberItem(m));
	}

	private JsonObject deleteMember(Map<String, String> p, JsonObject admin) throws Refused {
		JsonObject m = need(members, "MemberID", integer(p, "MemberID"), "会员");
		members.remove(m);
		codes.remove(i(m, "MemberID"));
		return ok("删除成功", memberItem(m));
	}

	private JsonObject memberLevelList(Map<String, String> p, JsonObject admin) {
		return ok("获取成功", memberLevels);
	}

	/** Type 1 充值: balance + amount + bonus; any other type takes the amount off the balance. */
	private JsonObject recharge(Map<String, String> p, JsonObject admin) throws Refused {
		if (i(admin.getAsJsonObject("Permission"), "AllowRecharge") != 1) {
			throw new Refused(1, "没有充值权限");
		}
		JsonObject m = need(members, "MemberID", integer(p, "MemberID"), "会员");
		int type = integer(p, "Type");
		double amount = money(p, "ChangeValue");
		double bonus = has(p, "GetExtraValue") ? money(p, "GetExtraValue") : 0;
		if (amount <= 0 || bonus < 0) {
			throw new Refused(1, "金额需大于0元");
		}
		double balance = m.get("Balance").getAsDouble();
		double change = type == 1 ? amount + bonus : -amount;
		if (balance + change < 0) {
			throw new Refused(1, "会员余额不足");
		}
		m.addProperty("Balance", round(balance + change));
		return simple(type == 1 ? "充值成功" : "扣款成功");
	}

	/**
	 * A 6-digit code for paying Balance from the member's stored balance, sent to the member's
	 * phone only (here: printed, as the SMS); the server keeps it until a spend that uses the
	 * balance sends it back as Code.
	 */
	private JsonObject verificationCode(Map<String, String> p, JsonObject admin) throws Refused {
		JsonObject m = need(members, "MemberID", integer(p, "MemberID"), "会员");
		double use = money(p, "Balance");
		if (use <= 0) {
			throw new Refused(1, "使用余额需大于0元");
		}
		if (use > m.get("Balance").getAsDouble()) {
			throw new Refused(1, "会员余额不足");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(i(m, "MemberID"), code);
		System.out.println("SMS to " + s(m, "Phone") + ": " + code);
		return simple("验证码已发送至" + s(m, "Phone"));
	}

	/** Spending = the bill; Balance = the part paid from the stored balance (needs the code sent, as Code). */
	private JsonObject spend(Map<String, String> p, JsonObject admin) throws Refused {
		if (i(admin.getAsJsonObject("Permission"), "AllowSpand") != 1) {
			throw new Refused(1, "没有消费权限");
		}
		JsonObject m = need(members, "MemberID", integer(p, "MemberID"), "会员");
		double spending = money(p, "Spending");
		double use = has(p, "Balance") ? money(p, "Balance") : 0;
		if (spending <= 0 || use < 0) {
			throw new Refused(1, "消费金额需大于0元");
		}
		if (use > spending) {
			throw new Refused(1, "使用余额不能大于消费金额");
		}
		if (use > 0) {
			if (!codes.containsKey(i(m, "MemberID"))) {
				throw new Refused(1, "请先获取验证码");
			}
			if (!codes.get(i(m, "MemberID")).equals(p.get("Code"))) {
				throw new Refused(1, "验证码错误");
			}
			if (use > m.get("Balance").getAsDouble()) {
				throw new Refused(1, "会员余额不足");
			}
			codes.remove(i(m, "MemberID"));
			m.addProperty("Balance", round(m.get("Balance").getAsDouble() - use));
		}
		JsonObject s = new JsonObject();
		s.addProperty("ID", nextId(spendings, "ID"));
		s.addProperty("MemberID", i(m, "MemberID"));
		s.addProperty("SpendingTime", now());
		s.addProperty("Spending", spending);
		s.addProperty("Balance", use);
		s.addProperty("OrderID", has(p, "OrderID") ? integer(p, "OrderID") : 0);
		s.addProperty("Remark", text(p, "Remark"));
		s.addProperty("AdminID", i(admin, "AdminId"));
		spendings.add(s);
		return simple("消费成功");
	}

	private JsonObject spendingHistory(Map<String, String> p, JsonObject admin) throws Refused {
		int memberId = integer(p, "MemberID");
		LocalDate from = has(p, "StartTime") ? date(p, "StartTime") : null;
		LocalDate to = has(p, "EndTime") ? date(p, "EndTime") : null;
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject s : spendings) {
			LocalDate d = date(s(s, "SpendingTime"));
			if (i(s, "MemberID") == memberId && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) {
				JsonObject item = s.deepCopy();
				item.addProperty("AdminName", s(byId(admins, "AdminId", i(s, "AdminID")), "Name"));
				l.add(item);
			}
		}
		l.sort(Comparator.comparing((JsonObject o) -> s(o, "SpendingTime")).reversed());
		return ok("获取成功", l);
	}

	private JsonObject couponList(Map<String, String> p, JsonObject admin) {
		return ok("获取成功", coupons);
	}

	private JsonObject distributeCoupon(Map<String, String> p, JsonObject admin) throws Refused {
		JsonObject c = need(coupons, "ID", integer(p, "CouponID"), "优惠券");
		JsonObject m = need(members, "MemberID", integer(p, "MemberID"), "会员");
		LocalDate expired = date(p, "Expired");
		if (expired.isBefore(today)) {
			throw new Refused(1, "有效期不能早于今天");
		}
		JsonObject r = new JsonObject();
		r.addProperty("ID", nextId(memberCoupons, "ID"));
		r.addProperty("CouponID", i(c, "ID"));
		r.addProperty("MemberID", i(m, "MemberID"));
		r.addProperty("Remark", has(p, "Remark") ? text(p, "Remark") : s(c, "Remark"));
		r.addProperty("Status", 0);
		r.addProperty("Expired", expired.toString());
		r.addProperty("DistributeTime", now());
		r.addProperty("DistributeAdminID", i(admin, "AdminId"));
		memberCoupons.add(r);
		return simple("分配成功");
	}

	/** Status "true"/"1": coupons still usable; "false"/"0": used or expired; none: all. */
	private JsonObject memberCouponList(Map<String, String> p, JsonObject admin) throws Refused {
		int memberId = integer(p, "MemberID");
		String status = has(p, "Status") ? text(p, "Status") : text(p, "status");
		JsonArray a = new JsonArray();
		for (JsonObject r : memberCoupons) {
			boolean usable = i(r, "Status") == 0 && !date(s(r, "Expired")).isBefore(today);
			if (i(r, "MemberID") == memberId && (status.isEmpty()
					|| ((status.equals("true") || status.equals("1")) == usable))) {
				JsonObject item = r.deepCopy();
				item.addProperty("Name", s(byId(coupons, "ID", i(r, "CouponID")), "Name"));
				item.addProperty("UsedTime", s(r, "UsedTime"));
				item.addProperty("UsedAdminID", i(r, "UsedAdminID"));
				a.add(item);
			}
		}
		return ok("获取成功", a);
	}

	/* ------------------------------------------------------------------ takeout */

	/** TProductCate (whole body): the dish types and the delivery fee. */
	private JsonObject dishTypeList(Map<String, String> p, JsonObject admin) {
		JsonObject answer = simple("获取成功");
		JsonArray a = new JsonArray();
		for (JsonObject t : dishTypes) {
			a.add(pick(t, "ID", "Name"));
		}
		answer.add("data", a);
		answer.addProperty("Fee", deliveryFee);
		return answer;
	}

	/** One page of a type's dishes; top-level "Page" is the number of pages. */
	private JsonObject dishList(Map<String, String> p, JsonObject admin) throws Refused {
		int type = integer(p, "DishTypeID");
		need(dishTypes, "ID", type, "菜品类别");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject d : dishes) {
			if (i(d, "DishTypeID") == type) {
				JsonObject item = dishItem(d);
				item.addProperty("UnitPrice", s(d, "UnitPrice"));
				l.add(item);
			}
		}
		JsonObject pg = page(l, has(p, "Page") ? integer(p, "Page") : 1, DISH_PAGE);
		JsonObject answer = ok("获取成功", pg.get("list"));
		answer.add("Page", pg.get("pages"));
		return answer;
	}

	/** The delivery times whose Cycle (1 = Monday … 7 = Sunday) holds the date's weekday. */
	private JsonObject deliveryTimeList(Map<String, String> p, JsonObject admin) throws Refused {
		int weekday = (has(p, "DistributionDate") ? date(p, "DistributionDate") : today).getDayOfWeek().getValue();
		JsonArray a = new JsonArray();
		for (JsonObject t : deliveryTimes) {
			if ((',' + s(t, "Cycle") + ',').contains("," + weekday + ",")) {
				a.add(t.deepCopy());
			}
		}
		return ok("获取成功", a);
	}

	private JsonObject districtList(Map<String, String> p, JsonObject admin) throws Refused {
		int parent = has(p, "ParentID") ? integer(p, "ParentID") : 0;
		JsonArray a = new JsonArray();
		for (JsonObject r : districts) {
			if (i(r, "ParentID") == parent) {
				a.add(r.deepCopy());
			}
		}
		return ok("获取成功", a);
	}

	/** Count, dish total and total of a takeout order, from its dish lines and the fee. */
	private void totals(JsonObject o) {
		int count = 0;
		double sum = 0;
		for (JsonElement e : o.getAsJsonArray("Dishes")) {
			JsonObject l = e.getAsJsonObject();
			count += i(l, "Count");
			sum += i(l, "Count") * Double.parseDouble(s(l, "UnitPrice"));
		}
		o.addProperty("DishCount", count);
		o.addProperty("DishTotal", (int) Math.round(sum));
		if (!o.has("DistributionFee")) {
			o.addProperty("DistributionFee", deliveryFee);
		}
		o.addProperty("Total", round(sum + o.get("DistributionFee").getAsDouble()));
	}

	private JsonObject addTakeoutOrder(Map<String, String> p, JsonObject admin) throws Refused {
		if (!has(p, "Name") || !has(p, "Phone") || !has(p, "Address")) {
			throw new Refused(1, "请填写联系人、电话和地址");
		}
		JsonObject time = need(deliveryTimes, "ID", integer(p, "DistributionTimeID"), "配送时间");
		LocalDate day = date(p, "DistributionDate");
		JsonArray lines = new JsonArray();
		try {
			for (JsonElement e : JsonParser.parseString(text(p, "distributionorderdish")).getAsJsonArray()) {
				JsonObject sent = e.getAsJsonObject();
				JsonObject dish = byId(dishes, "ID", sent.get("DishID").getAsInt());
				int count = sent.get("Count").getAsInt();
				if (dish == null) {
					throw new Refused(1, "菜品不存在");
				}
				if (count > 0) {
					JsonObject line = new JsonObject();
					line.addProperty("DishID", i(dish, "ID"));
					line.addProperty("Count", count);
					line.addProperty("UnitPrice", s(dish, "UnitPrice"));
					lines.add(line);
				}
			}
		} catch (RuntimeException e) {
			throw new Refused(1, "菜品数据格式错误");
		}
		if (lines.size() == 0) {
			throw new Refused(1, "请选择菜品");
		}
		JsonObject o = new JsonObject();
		o.addProperty("ID", nextId(takeoutOrders, "ID"));
		o.addProperty("Name", text(p, "Name"));
		o.addProperty("Phone", text(p, "Phone"));
		o.addProperty("DistributionDistrictID", has(p, "DistributionDistrictID") ? integer(p, "DistributionDistrictID") : 0);
		o.addProperty("DistributionDistrict", has(p, "DistributionDistrict") ? integer(p, "DistributionDistrict") : 0);
		o.addProperty("Address", text(p, "Address"));
		o.addProperty("DistributionTimeID", i(time, "ID"));
		o.addProperty("DistributionDate", day.toString());
		o.addProperty("Remark", text(p, "Remark"));
		o.addProperty("Status", has(p, "Status") ? integer(p, "Status") : 1);
		o.addProperty("Payment", has(p, "Payment") ? integer(p, "Payment") : 1);
		o.addProperty("DistributionFee", has(p, "DistributionFee") ? money(p, "DistributionFee") : deliveryFee);
		o.addProperty("AddTime", now());
		o.addProperty("AdminID", i(admin, "AdminId"));
		o.add("Dishes", lines);
		totals(o);
		takeoutOrders.add(o);
		return simple("提交成功");
	}

	/** The district names of the order's two levels, e.g. "北京市朝阳区". */
	private String districtName(JsonObject o) {
		return s(byId(districts, "ID", i(o, "DistributionDistrictID")), "Name")
				+ s(byId(districts, "ID", i(o, "DistributionDistrict")), "Name");
	}

	private JsonObject takeoutOrderItem(JsonObject o) {
		JsonObject item = pick(o, "ID", "Name", "Phone", "DishTotal", "DishCount", "DistributionDate", "Total", "Status");
		item.addProperty("ShopID", i(shop, "ShopID"));
		item.addProperty("DistributionDistrict", districtName(o));
		item.addProperty("TimeName", s(byId(deliveryTimes, "ID", i(o, "DistributionTimeID")), "TimeName"));
		JsonArray lines = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("Dishes")) {
			JsonObject l = e.getAsJsonObject();
			JsonObject line = new JsonObject();
			line.addProperty("ID", i(l, "DishID"));
			line.addProperty("Name", s(byId(dishes, "ID", i(l, "DishID")), "Name"));
			line.addProperty("DishCount", i(l, "Count"));
			line.addProperty("DishTotal", (int) Math.round(i(l, "Count") * Double.parseDouble(s(l, "UnitPrice"))));
			lines.add(line);
		}
		item.add("DishOrderList", lines);
		return item;
	}

	/** The date's orders, newest first; with Page, that page and top-level "TotalPage". */
	private JsonObject takeoutOrderList(Map<String, String> p, JsonObject admin) throws Refused {
		String day = date(p, "DistributionDate").toString();
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : takeoutOrders) {
			if (s(o, "DistributionDate").equals(day)) {
				l.add(takeoutOrderItem(o));
			}
		}
		l.sort(Comparator.comparing((JsonObject o) -> i(o, "ID")).reversed());
		JsonObject pg = page(l, has(p, "Page") ? integer(p, "Page") : 1, has(p, "Page") ? TAKEOUT_ORDER_PAGE : Math.max(1, l.size()));
		JsonObject answer = ok("获取成功", pg.get("list"));
		answer.add("TotalPage", pg.get("pages"));
		return answer;
	}

	private JsonObject takeoutOrderDetails(Map<String, String> p, JsonObject admin) throws Refused {
		JsonObject o = need(takeoutOrders, "ID", integer(p, "DistributionOrderID"), "订单");
		JsonObject item = pick(o, "ID", "Name", "Phone", "DishTotal", "DishCount", "Address", "Total", "Remark", "AddTime",
				"DistributionDate", "DistributionFee", "Status");
		JsonObject time = byId(deliveryTimes, "ID", i(o, "DistributionTimeID"));
		item.addProperty("ToTime", s(o, "DistributionDate") + " " + s(time, "ToTime"));
		item.addProperty("TimeName", s(time, "TimeName"));
		JsonArray list = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("Dishes")) {
			JsonObject l = e.getAsJsonObject();
			JsonObject d = pick(byId(dishes, "ID", i(l, "DishID")), "ID", "Name", "DishPic", "DishTypeID", "Unit");
			d.addProperty("UnitPrice", s(l, "UnitPrice"));
			d.addProperty("Count", i(l, "Count"));
			list.add(d);
		}
		item.add("DishList", list);
		return ok("获取成功", item);
	}

	/** PublicData (whole body). Status 1 待确认, 2 配餐/待配送, 3 配送, 4 拒绝配送. */
	private JsonObject takeoutOrderStatus(Map<String, String> p, JsonObject admin) throws Refused {
		JsonObject o = need(takeoutOrders, "ID", integer(p, "ID"), "订单");
		int status = integer(p, "Status");
		if (status < 1 || status > 4) {
			throw new Refused(1, "订单状态无效");
		}
		o.addProperty("Status", status);
		return simple("操作成功");
	}

	private JsonObject deleteTakeoutOrder(Map<String, String> p, JsonObject admin) throws Refused {
		takeoutOrders.remove(need(takeoutOrders, "ID", integer(p, "ID"), "订单"));
		return simple("删除成功");
	}

	/* ------------------------------------------------------------------ pictures */

	/** A dish picture: uploaded while running, else from the images folder. */
	byte[] picture(String name) {
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		File f = new File(imageDir, name);
		try {
			return name.matches("[A-Za-z0-9._-]+") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A multipart POST as UploadServiceAgent sends it: text parts plus the file in "ImageFile". The
	 * picture is kept under its file name (served at upload/images/dish/NAME); with a DishID (or ID)
	 * part, that dish shows it from then on.
	 */
	String upload(Map<String, String> fields, Map<String, byte[]> files) {
		JsonObject answer = new JsonObject();
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			String[] nameAndFile = f.getKey().split("\n", 2);
			if (!nameAndFile[0].equals("ImageFile")) {
				continue;
			}
			String name = new File(nameAndFile[1]).getName().replaceAll("[^A-Za-z0-9._-]", "_");
			if (name.replace(".", "").replace("_", "").isEmpty()) {
				name = "upload" + (uploads.size() + 1) + ".png";
			}
			uploads.put(name, f.getValue());
			String dishId = fields.containsKey("DishID") ? fields.get("DishID") : fields.get("ID");
			JsonObject dish = dishId != null && dishId.trim().matches("\\d+") ? byId(dishes, "ID", Integer.parseInt(dishId.trim())) : null;
			if (dish != null) {
				dish.addProperty("DishPic", name);
			}
			JsonObject data = new JsonObject();
			data.addProperty("DishPic", name);
			data.addProperty("Size", f.getValue().length);
			answer = ok("上传成功", data);
			return gson.toJson(answer);
		}
		answer.addProperty("state", 1);
		answer.addProperty("message", "没有上传图片");
		return gson.toJson(answer);
	}
}
