// Replacement for the freight service's server, for tests and the start command: its in-memory store.
// Users, sessions, SMS keys, addresses, orders, goods sources and quotes, merger orders, comments
// and uploaded files, over the carriers, routes, dictionary and version of seed.json. Records are
// kept as the JSON objects the app reads (keys of its beans); keys starting with "_" stay inside.
// The carriers' own app is not rebuilt: its steps are the public methods below, called by tests.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {
	/** A refused request: its MSG_CODE. */
	public static class Fail extends RuntimeException {
		public final String code;
		public Fail(String code) { super(code); this.code = code; }
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	static final long WAIT_MS = 30 * 60 * 1000L;
	static final List<String> BEFORE = Arrays.asList("1", "2", "3", "4", "5", "9", "10", "11", "12", "15", "16");
	private static final String[] STATUS_TEXT = {"编辑中", "等待司机接单", "司机已拒绝", "司机已接受,等待司机称重货物", "装车完成，确认后发车运输",
			"司机已接受,等待司机称重货物", "运输中", "待付款", "等待司机收款", "已申请取消订单,正等待司机回复", "已拒绝取消申请订单",
			"司机申请取消订单", "申请取消订单失败,司机已拒绝", "已取消", "已完成", "物流公司申请取消订单", "申请取消订单失败,物流公司已拒绝", "待付款"};
	private static final String ORDER_KEYS = "ORDER_NO ORDER_STATUS CONSIGNOR_CODE CONSIGNOR_NAME CONSIGNOR_PHONE CONSIGNOR_CITY"
			+ " CONSIGNOR_ADDRESS CONSIGNOR_PROVINCE CONSIGNEE_NAME CONSIGNEE_PHONE CONSIGNEE_CITY CONSIGNEE_ADDRESS CONSIGNEE_PROVINCE"
			+ " GOODS_TYPE GOODS_NAME MEASURE_METHOD DRIVER_CODE DRIVER_NAME DRIVER_MOBILEPHONE DRIVER_EM_UID DRIVER_LOGO"
			+ " MATCH_DRIVER_CODE MATCH_DRIVER_NAME MATCH_DRIVER_MOBILEPHONE MATCH_DRIVER_EM_UID MATCH_DRIVER_LOGO OFFICE_CODE OFFICE_NAME"
			+ " OFFICE_MOBILEPHONE OFFICE_LOGO OFFICE_EMUID REASON PAY_TYPE PAY_STATUS CREATE_USER USER_CODE USER_NAME USER_PHONE"
			+ " USER_LOGO USER_EM_UID CUSTOMER_LOGO QUOTED_NO TRANSPORTER_CODE TRANSPORTER_NAME STATUS";

	final JsonObject dictionary, version;
	final Map<String, JsonObject> cities = new LinkedHashMap<>();
	final Map<String, JsonObject> carriers = new LinkedHashMap<>();
	final Map<String, List<JsonObject>> routes = new HashMap<>(), trucks = new HashMap<>(), history = new HashMap<>(), quotes = new HashMap<>();
	final Map<String, JsonObject> users = new LinkedHashMap<>(), addresses = new LinkedHashMap<>(), orders = new LinkedHashMap<>(),
			sources = new LinkedHashMap<>(), attempers = new LinkedHashMap<>();
	final Map<String, String> passwords = new HashMap<>(), sessions = new HashMap<>(), smsKeys = new HashMap<>();
	final Map<String, Integer> smsSent = new HashMap<>(), events = new HashMap<>();
	final List<JsonObject> comments = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private int seq = 1000;

	/** A store over the seed file of the test resources. */
	public Store() {
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(
				Store.class.getClassLoader().getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		dictionary = seed.getAsJsonObject("DICTIONARY");
		version = seed.getAsJsonObject("VERSION");
		for (JsonElement e : seed.getAsJsonArray("CITIES")) cities.put(str(e.getAsJsonObject(), "CITY"), e.getAsJsonObject());
		int routeId = 0, priceId = 0;
		for (JsonElement e : seed.getAsJsonArray("CARRIERS")) {
			JsonObject c = e.getAsJsonObject();
			String code = str(c, "USER_CODE"), office = str(c, "OFFICE_CODE");
			List<JsonObject> rs = new ArrayList<>(), ts = new ArrayList<>();
			for (JsonElement r : (JsonArray) c.remove("ROUTES")) {
				JsonObject route = r.getAsJsonObject();
				route.addProperty("ROUTE_ID", ++routeId);
				route.addProperty("ROUTE_CODE", "RT" + routeId);
				route.addProperty("ROUTE_NAME", str(route, "ROUTE_OUTSET") + "-" + str(route, "ROUTE_DESTINATION"));
				route.addProperty("OFFICE_CODE", office);
				route.addProperty("Rec", 1);
				for (JsonElement p : route.getAsJsonArray("PRICE_LIST")) {
					JsonObject tier = p.getAsJsonObject();
					tier.addProperty("ROUTE_PRICE_ID", ++priceId);
					tier.addProperty("ROUTE_CODE", "RT" + routeId);
					tier.addProperty("OFFICE_CODE", office);
					tier.addProperty("REC", 1);
				}
				rs.add(route);
			}
			if (c.has("TRUCKS")) {
				for (JsonElement t : (JsonArray) c.remove("TRUCKS")) ts.add(t.getAsJsonObject());
			} else {
				ts.add(c);
			}
			routes.put(code, rs);
			trucks.put(code, ts);
			carriers.put(code, c);
		}
	}

	// ---- the carrier's side (its own app is not rebuilt): tests call these ----

	/** The carrier takes the order: 1 → 3. */
	public synchronized void driverAccept(String orderNo) {
		JsonObject o = order(orderNo);
		need(o, "1");
		JsonObject c = carriers.get(carrierCode(o));
		put(o, "DRIVER_", c, "");
		o.addProperty("CONFIRMED_TIME", date(now()));
		carrierMove(o, "3", "司机已接单");
	}

	/** The carrier turns the order down: 1 → 2. */
	public synchronized void driverRefuse(String orderNo, String reason) {
		JsonObject o = order(orderNo);
		need(o, "1");
		o.addProperty("REASON", reason);
		carrierMove(o, "2", reason);
	}

	/** The goods are loaded and weighed: 3 or 5 → 4. */
	public synchronized void setWeight(String orderNo, double settleWeight) {
		JsonObject o = order(orderNo);
		need(o, "3", "5");
		o.addProperty("SETTLE_WEIGHT", settleWeight);
		o.addProperty("LOAD_TIME", date(now()));
		// the freight for the weighed amount (a whole truck of a single driver keeps its price)
		int cars = (int) Math.ceil(settleWeight / ("WEIGHT".equals(str(o, "GOODS_TYPE")) ? 38.0 : 75.0));
		if (!"ALL".equals(str(o, "MEASURE_METHOD"))) o.addProperty("AMOUNT", settleWeight * num(o, "PRICE_UNIT"));
		else if (isTeam(o)) o.addProperty("AMOUNT", cars * num(o, "PRICE_FULL"));
		carrierMove(o, "4", "装车完成,实际" + fmt(settleWeight) + ("WEIGHT".equals(str(o, "GOODS_TYPE")) ? "吨" : "立方"));
	}

	/** The goods arrived (or the price was quoted again): 6 or 17 → 7. */
	public synchronized void deliver(String orderNo, double settleAmount) {
		JsonObject o = order(orderNo);
		need(o, "6", "17");
		o.addProperty("SETTLE_AMOUNT", settleAmount);
		o.addProperty("SIGN_TIME", date(now()));
		carrierMove(o, "7", "货物已送达,运费" + fmt(settleAmount) + "元");
	}

	/** The carrier collected the money: 8 → 14. */
	public synchronized void collectMoney(String orderNo) {
		JsonObject o = order(orderNo);
		need(o, "8");
		o.addProperty("PAY_STATUS", "2");
		carrierMove(o, "14", "司机已收款");
	}

	/** The carrier (a company: 15) asks to cancel: any status before transport → 11 or 15. */
	public synchronized void requestCancel(String orderNo, String reason) {
		JsonObject o = order(orderNo);
		need(o, "3", "4", "5", "10", "12", "16");
		o.addProperty("REASON", reason);
		carrierMove(o, isTeam(o) ? "15" : "11", reason);
	}

	/** The carrier answers the customer's cancel request: 9 → 13, or 12 (a company: 16). */
	public synchronized void answerCancel(String orderNo, boolean agree, String reason) {
		JsonObject o = order(orderNo);
		need(o, "9");
		o.addProperty("REASON", reason);
		carrierMove(o, agree ? "13" : isTeam(o) ? "16" : "12", reason);
	}

	/** A carrier quotes for a goods source still open; returns the QUOTED_NO. */
	public synchronized String addQuote(String sourceNo, String carrierCode, double price, String remark) {
		JsonObject s = sources.get(sourceNo), c = carriers.get(carrierCode);
		if (s == null || c == null) throw new Fail("NO_DATA");
		if (!"FINDING".equals(str(s, "_STATE"))) throw new Fail("O_STATUS_ERROR");
		JsonObject q = new JsonObject();
		q.addProperty("QUOTED_NO", "QT" + (++seq));
		q.addProperty("ORDER_NO", sourceNo);
		boolean team = !str(c, "OFFICE_CODE").isEmpty();
		for (String side : new String[] {"DRIVER_", "OFFICE_"}) {
			boolean mine = side.equals("OFFICE_") == team;
			q.addProperty(side + "CODE", mine ? str(c, "USER_CODE") : "");
			q.addProperty(side + "NAME", mine ? name(c) : "");
			q.addProperty(side + "PHONE", mine ? str(c, "MOBILEPHONE") : "");
			q.addProperty(side + "LOGO", mine ? str(c, "LOGO") : "");
			q.addProperty(side + "EM_UID", mine ? str(c, "EM_UID") : "");
		}
		q.addProperty("QUOTED", price);
		q.addProperty("STATUS", "1");
		q.addProperty("REASON", remark == null ? "" : remark);
		q.addProperty("REC", 1);
		quotes.computeIfAbsent(sourceNo, k -> new ArrayList<>()).add(q);
		s.addProperty("QUOTED_COUNT", quotes.get(sourceNo).size());
		event(str(s, "USER_CODE"));
		return str(q, "QUOTED_NO");
	}

	/** Makes a waiting order look older (for the 30-minute expiry). */
	public synchronized void backdate(String orderNo, long millis) {
		JsonObject o = order(orderNo);
		o.addProperty("UPDATE_TIME", date(ms(str(o, "UPDATE_TIME")) - millis));
	}

	/** Publishes a new version of the app with its APK, served at the URL of the version data. */
	public synchronized void publishVersion(int code, String name, String remark, int updateMode, byte[] apk) {
		version.addProperty("VERSION_CODE", code);
		version.addProperty("VERSION_NAME", name);
		version.addProperty("REMARK", remark);
		version.addProperty("UPDATE_MODE", updateMode);
		version.addProperty("URL", "http://app-server.example/download/AppStone-" + code + ".apk");
		files.put("/download/AppStone-" + code + ".apk", apk);
	}

	/** One more carrier: a copy of a seed carrier (its place, trucks and routes) under a new code and name. */
	public synchronized void addCarrier(String code, String name, String like) {
		JsonObject c = carriers.get(like).deepCopy();
		c.addProperty("USER_CODE", code);
		c.addProperty("USER_NAME", name);
		routes.put(code, routes.get(like));
		trucks.put(code, trucks.get(like));
		carriers.put(code, c);
	}

	/** The SMS key last sent to this phone (the server's log shows it too). */
	public synchronized String smsKey(String phone) { return smsKeys.get(phone); }

	/** A copy of a record as the app receives it: an order, goods source, merger order, user, carrier or address. */
	public synchronized JsonObject record(String code) {
		JsonObject r = orders.containsKey(code) ? orders.get(code) : sources.containsKey(code) ? sources.get(code)
				: users.containsKey(code) ? users.get(code) : addresses.containsKey(code) ? addresses.get(code)
				: attempers.containsKey(code) ? attempers.get(code) : carriers.get(code);
		return r == null ? null : out(r);
	}

	/** The position a user's app last sent (users/addusergeoinfo): latitude, longitude; null if none. */
	public synchronized double[] userLocation(String userCode) {
		JsonObject u = users.get(userCode);
		return u == null || !u.has("_LATITUDE") ? null : new double[] {num(u, "_LATITUDE"), num(u, "_LONGITUDE")};
	}

	/** Order numbers of a user, newest first (goods sources excluded). */
	public synchronized List<String> orderNos(String userCode) {
		List<String> l = new ArrayList<>();
		for (JsonObject o : orders.values()) if (userCode.equals(str(o, "USER_CODE"))) l.add(0, str(o, "ORDER_NO"));
		return l;
	}

	/** Merger orders (PD…) then goods sources (HY…) a user started, each newest first. */
	public synchronized List<String> sourceNos(String userCode) {
		List<String> l = new ArrayList<>();
		for (JsonObject o : sources.values()) if (userCode.equals(str(o, "USER_CODE"))) l.add(0, str(o, "ORDER_NO"));
		for (JsonObject o : attempers.values()) if (userCode.equals(str(o, "CREATE_USER"))) l.add(0, str(o, "ATTEMPER_NO"));
		return l;
	}

	public synchronized byte[] file(String path) { return files.get(path); }

	// ---- shared by the endpoints ----

	long now() { return System.currentTimeMillis(); }

	String nextNo(String prefix) {
		Calendar c = Calendar.getInstance();
		return prefix + String.format("%tY%<tm%<td", c) + (++seq);
	}

	JsonObject order(String no) {
		expire();
		JsonObject o = no == null ? null : orders.get(no);
		if (o == null || o.has("_DELETED")) throw new Fail("NO_DATA");
		return o;
	}

	/** A new order (or goods source) of a user with every key the app reads set. */
	JsonObject newOrder(JsonObject user, String prefix) {
		JsonObject o = new JsonObject();
		for (String k : ORDER_KEYS.split(" ")) o.addProperty(k, "");
		for (String k : "WEIGHT AMOUNT SETTLE_WEIGHT SETTLE_AMOUNT PRICE_UNIT PRICE_FULL PRICE_FULL_VOLUME STAR_COUNT QUOTED".split(" ")) o.addProperty(k, 0.0);
		for (String k : "COMMNENT_COUNT QUOTED_COUNT QUOTED_STATUS".split(" ")) o.addProperty(k, 0);
		for (String k : "DELIVERY_TIME LOAD_TIME SIGN_TIME CONFIRMED_TIME".split(" ")) o.addProperty(k, date(0));
		o.addProperty("IS_COMMENT", false);
		o.addProperty("IS_QUOTED", false);
		o.addProperty("ORDER_NO", nextNo(prefix));
		o.addProperty("ORDER_STATUS", "0");
		o.addProperty("ORDER_TYPE", "0");
		o.addProperty("REC", "0");
		o.addProperty("CREATE_TIME", date(now()));
		o.addProperty("UPDATE_TIME", date(now()));
		String code = str(user, "USER_CODE");
		for (String k : "CONSIGNOR_CODE CREATE_USER USER_CODE".split(" ")) o.addProperty(k, code);
		o.addProperty("USER_NAME", str(user, "USER_NAME"));
		o.addProperty("USER_PHONE", str(user, "MOBILEPHONE"));
		o.addProperty("USER_LOGO", str(user, "LOGO"));
		o.addProperty("CUSTOMER_LOGO", str(user, "LOGO"));
		o.addProperty("USER_EM_UID", str(user, "EM_UID"));
		return o;
	}

	/** Sets the carrier of an order: OFFICE_* for a company, else MATCH_DRIVER_*. */
	void setCarrier(JsonObject o, JsonObject c) {
		boolean team = !str(c, "OFFICE_CODE").isEmpty();
		for (String k : "CODE NAME MOBILEPHONE EM_UID LOGO".split(" ")) o.addProperty("MATCH_DRIVER_" + k, "");
		for (String k : "CODE NAME MOBILEPHONE EMUID LOGO".split(" ")) o.addProperty("OFFICE_" + k, "");
		if (team) put(o, "OFFICE_", c, "EMUID");
		else put(o, "MATCH_DRIVER_", c, "EM_UID");
		o.addProperty("TRANSPORTER_CODE", str(c, "USER_CODE"));
		o.addProperty("TRANSPORTER_NAME", name(c));
	}

	void put(JsonObject o, String prefix, JsonObject c, String emKey) {
		o.addProperty(prefix + "CODE", str(c, "USER_CODE"));
		o.addProperty(prefix + "NAME", name(c));
		o.addProperty(prefix + "MOBILEPHONE", str(c, "MOBILEPHONE"));
		o.addProperty(prefix + (emKey.isEmpty() ? "EM_UID" : emKey), str(c, "EM_UID"));
		o.addProperty(prefix + "LOGO", str(c, "LOGO"));
	}

	static String name(JsonObject c) { return str(c, "OFFICE_CODE").isEmpty() ? str(c, "USER_NAME") : str(c, "OFFICE_NAME"); }

	static boolean isTeam(JsonObject o) { return !str(o, "OFFICE_CODE").isEmpty(); }

	static String carrierCode(JsonObject o) { return isTeam(o) ? str(o, "OFFICE_CODE") : str(o, "MATCH_DRIVER_CODE"); }

	void need(JsonObject o, String... statuses) {
		if (!Arrays.asList(statuses).contains(str(o, "ORDER_STATUS"))) throw new Fail("O_STATUS_ERROR");
	}

	/** Moves an order to a status: REC+1, UPDATE_TIME now, one step in its history. */
	void move(JsonObject o, String status, String remark) {
		o.addProperty("ORDER_STATUS", status);
		o.addProperty("UPDATE_TIME", date(now()));
		bump(o);
		JsonObject step = new JsonObject();
		step.addProperty("ORDER_STATUS", status);
		step.addProperty("ORDER_STATUS_INFO", statusText(o));
		step.addProperty("CREATE_TIME", date(now()));
		step.addProperty("REMARK", remark == null ? "" : remark);
		history.computeIfAbsent(str(o, "ORDER_NO"), k -> new ArrayList<>()).add(step);
	}

	private void carrierMove(JsonObject o, String status, String remark) {
		move(o, status, remark);
		event(str(o, "USER_CODE"));
	}

	void event(String userCode) { events.merge(userCode, 1, Integer::sum); }

	static void bump(JsonObject o) { o.addProperty("REC", String.valueOf(Integer.parseInt(str(o, "REC")) + 1)); }

	String statusText(JsonObject o) {
		int s = Integer.parseInt(str(o, "ORDER_STATUS"));
		boolean heavy = "WEIGHT".equals(str(o, "GOODS_TYPE"));
		if (s == 4 && (int) num(o, "WEIGHT") != (int) num(o, "SETTLE_WEIGHT")) {
			return "装车完成，重量修改为" + fmt(num(o, "SETTLE_WEIGHT")) + (heavy ? "吨" : "立方") + "司机请求确认货物信息";
		}
		return STATUS_TEXT[s];
	}

	/** Waiting orders older than 30 minutes turn refused, as the app shows them. */
	void expire() {
		for (JsonObject o : orders.values()) {
			if ("1".equals(str(o, "ORDER_STATUS")) && now() - ms(str(o, "UPDATE_TIME")) >= WAIT_MS) {
				carrierMove(o, "2", "司机超时未接单");
			}
		}
	}

	/** The order's REC must be the one sent (or one more, after the app's own 30-minute flip). */
	static void checkRec(JsonObject o, String rec, boolean tolerant) {
		int cur = Integer.parseInt(str(o, "REC"));
		try {
			int sent = (int) Double.parseDouble(rec.trim());
			if (sent == cur || tolerant && sent == cur + 1) return;
		} catch (RuntimeException e) {
			// fall through
		}
		throw new Fail("REC_INVALID");
	}

	/** Comments to a carrier give its stars and count; its completed orders its order count. */
	JsonObject carrierOut(JsonObject c, JsonObject route, String goodsType, double weight) {
		JsonObject r = out(c);
		String code = str(c, "USER_CODE");
		double sum = 0;
		int n = 0, done = 0;
		for (JsonObject m : comments) if (code.equals(str(m, "_TO_USER_CODE"))) { sum += num(m, "AVERAGE_SCORE"); n++; }
		for (JsonObject o : orders.values()) if ("14".equals(str(o, "ORDER_STATUS")) && code.equals(str(o, "TRANSPORTER_CODE"))) done++;
		r.addProperty("STAR_COUNT", n == 0 ? 0 : Math.round(sum / n * 10) / 10.0);
		r.addProperty("COMMENT_COUNT", n);
		r.addProperty("ORDER_COUNT", done);
		if (!r.has("PICTURE_COUNT")) r.addProperty("PICTURE_COUNT", 0);
		for (String k : "OFFICE_CODE OFFICE_NAME OFFICE_ADDRESS CAR_TYPE CAR_ID".split(" ")) if (!r.has(k)) r.addProperty(k, "");
		List<JsonObject> rs = routes.get(code);
		if (route == null && !rs.isEmpty()) route = rs.get(0);
		if (route != null) {
			r.addProperty("PRICE", tierPrice(route, goodsType == null ? "WEIGHT" : goodsType, weight));
			r.addProperty("FULL_PRICE", fmt(num(route, "FULL_PRICE")));
			r.addProperty("FULL_PRICE_VOLUME", fmt(num(route, "FULL_PRICE_VOLUME")));
		} else {
			r.addProperty("PRICE", 0.0);
			r.addProperty("FULL_PRICE", "0");
			r.addProperty("FULL_PRICE_VOLUME", "0");
		}
		return r;
	}

	/** The route's price for that amount: the tier holding it, else its lowest tier. */
	static double tierPrice(JsonObject route, String goodsType, double amount) {
		double low = 0;
		for (JsonElement e : route.getAsJsonArray("PRICE_LIST")) {
			JsonObject t = e.getAsJsonObject();
			if (!goodsType.equals(str(t, "MEASURE_METHOD"))) continue;
			if (amount >= num(t, "RANGE_A") && amount < num(t, "RANGE_B")) return num(t, "PRICE");
			if (low == 0 || num(t, "PRICE") < low) low = num(t, "PRICE");
		}
		return low;
	}

	/** City names match with or without the 市 ending ("苏州" matches "苏州市"). */
	static boolean sameCity(String a, String b) {
		if (a == null || b == null || a.isEmpty() || b.isEmpty()) return false;
		return a.startsWith(b) || b.startsWith(a);
	}

	String province(String city) {
		for (JsonObject c : cities.values()) if (sameCity(str(c, "CITY"), city)) return str(c, "PROVINCE");
		return "";
	}

	// ---- small helpers ----

	static JsonObject out(JsonObject o) {
		JsonObject r = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue().deepCopy());
		return r;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static double num(JsonObject o, String k) {
		try {
			return Double.parseDouble(str(o, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String date(long ms) { return "/Date(" + ms + ")/"; }

	static long ms(String date) {
		Matcher m = Pattern.compile("-?\\d+").matcher(date);
		return m.find() ? Long.parseLong(m.group()) : 0;
	}

	/** A day as the app writes it ("2024.1.5", "2024-01-05", "2024年1月5日") or /Date(ms)/; now when there is none. */
	long day(String text) {
		if (text == null) return now();
		if (text.startsWith("/Date(")) return ms(text);
		Matcher m = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(text);
		if (!m.find()) return now();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
		return c.getTimeInMillis();
	}

	static String fmt(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

	String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
		return sb.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
