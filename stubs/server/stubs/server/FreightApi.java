// Replacement for the freight service's server, for tests and the start command: its endpoints.
// One method per group of /apis/<group>/<name>, each working on the Store; the rules follow
// ../shared/gaps/server-api.md (envelope, sessions, REC, order statuses and transitions).
package stubs.server;

import static stubs.server.Store.GSON;
import static stubs.server.Store.num;
import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

class FreightApi {
	/** One request: its endpoint, its Data, the session's user (null for a guest) and an uploaded file. */
	static class Req {
		String group, name, user;
		JsonObject d = new JsonObject();
		byte[] file;

		String s(String k) { return d.has(k) && !d.get(k).isJsonNull() ? d.get(k).getAsString() : null; }
		String s(String k, String def) { String v = s(k); return v == null ? def : v; }
		double n(String k) { return num(d, k); }
		int i(String k) { return (int) num(d, k); }
		boolean b(String k) { return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k)); }
	}

	/** A reply: Result, MSG_CODE and the text of Data (null for none). */
	static class Reply {
		final boolean ok;
		final String code, data;
		Reply(boolean ok, String code, String data) { this.ok = ok; this.code = code; this.data = data; }
	}

	static final List<String> GUEST = Arrays.asList("users/getsystime", "home/getversions", "users/getmsgkey", "users/isexistusercode",
			"users/registeruser", "users/login", "users/findpassword", "order/getdicdatas", "order/getmatchdriver", "users/gettransporter",
			"route/getroute", "home/geteventindex", "comment/getcomments", "home/getnearbytransporter", "order/findattempers",
			"easemob/getuserbyemid", "easemob/getusersbyemid");
	static final int MAX_SMS_A_DAY = 10;

	private final Store st;

	FreightApi(Store store) { this.st = store; }

	Reply call(Req r) {
		try {
			switch (r.group) {
				case "users": return users(r);
				case "address": return address(r);
				case "order": return order(r);
				case "expand": return expand(r);
				case "comment": return comment(r);
				case "route": return r.name.equals("getroute") ? ok(routes(r.s("USER_CODE", ""))) : null;
				case "home": return home(r);
				case "easemob": return easemob(r);
				default: return null;
			}
		} catch (Store.Fail f) {
			return new Reply(false, f.code, null);
		}
	}

	static Reply ok(JsonElement data) { return new Reply(true, "OK", data == null ? null : GSON.toJson(data)); }

	private JsonObject me(Req r) {
		JsonObject u = r.user == null ? null : st.users.get(r.user);
		if (u == null) throw new Store.Fail("U_NOT_LOGIN");
		return u;
	}

	// ---- users/* ----

	private Reply users(Req r) {
		String phone = r.s("USER_CODE", "");
		switch (r.name) {
			case "getsystime":
				return new Reply(true, "OK", Store.date(st.now()));
			case "getmsgkey": {
				if (phone.isEmpty()) throw new Store.Fail("U_INCOMPLETE_DATA");
				String day = phone + String.format("@%tF", Calendar.getInstance());
				if (st.smsSent.merge(day, 1, Integer::sum) > MAX_SMS_A_DAY) throw new Store.Fail("MAX_MSG_QTY");
				st.smsKeys.put(phone, st.randomDigits(6));
				System.out.println("[freight-server] SMS to " + phone + ": 验证码 " + st.smsKeys.get(phone));
				return ok(null);
			}
			case "isexistusercode":
				if (!st.users.containsKey(phone)) throw new Store.Fail("U_NOT_EXIST");
				return ok(null);
			case "registeruser": {
				String pass = r.s("USER_PASSWORD", ""), idCard = r.s("ID_CARD", "");
				if (phone.isEmpty() || pass.isEmpty()) throw new Store.Fail("U_INCOMPLETE_DATA");
				if (st.users.containsKey(phone)) throw new Store.Fail("U_PHONE_REPEAT");
				checkSms(phone, r.s("KEY"));
				for (JsonObject u : st.users.values()) if (!idCard.isEmpty() && idCard.equals(str(u, "_ID_CARD"))) throw new Store.Fail("U_IDCARD_REPEAT");
				JsonObject u = new JsonObject();
				u.addProperty("USER_CODE", phone);
				u.addProperty("USER_NAME", r.s("USER_NAME", ""));
				u.addProperty("EM_UID", "u" + phone);
				u.addProperty("LOGO", "");
				u.addProperty("MOBILEPHONE", phone);
				u.addProperty("COLLECTION_DRIVER", "");
				u.addProperty("COLLECTION_OFFICE", "");
				u.addProperty("OFFICE_NAME", r.s("OFFICE_NAME", ""));
				for (String k : "CITY ADDRESS ID_CARD REMARK LONGITUDE LATITUDE".split(" ")) u.addProperty("_" + k, r.s(k, ""));
				st.users.put(phone, u);
				st.passwords.put(phone, pass.toUpperCase());
				st.smsKeys.remove(phone);
				return ok(session(phone));
			}
			case "login":
				if (!st.users.containsKey(phone) || !r.s("USER_PASSWORD", "").equalsIgnoreCase(st.passwords.get(phone))) {
					throw new Store.Fail("U_CHECK_VERIFY_FAIL");
				}
				return ok(session(phone));
			case "findpassword":
				if (!st.users.containsKey(phone)) throw new Store.Fail("U_NOT_EXIST");
				checkSms(phone, r.s("KEY"));
				st.passwords.put(phone, md5Text(r.s("USER_PASSWORD", "")));
				st.smsKeys.remove(phone);
				return ok(null);
			case "getuserinfo": {
				me(r);
				JsonObject u = st.users.get(phone);
				if (u == null) throw new Store.Fail("NO_DATA");
				return ok(Store.out(u));
			}
			case "changepassword": {
				JsonObject u = me(r);
				if (!phone.isEmpty() && !phone.equals(r.user)) throw new Store.Fail("HAVE_NO_RIGHT");
				if (!md5Text(r.s("OLDPASSWORD", "")).equals(st.passwords.get(r.user))) throw new Store.Fail("U_CHECK_VERIFY_FAIL");
				st.passwords.put(str(u, "USER_CODE"), md5Text(r.s("NEWPASSWORD", "")));
				return ok(null);
			}
			case "updateusername": {
				JsonObject u = me(r);
				u.addProperty("USER_NAME", r.s("USER_NAME", ""));
				return ok(Store.out(u));
			}
			case "uploadportrait": {
				JsonObject u = me(r);
				if (r.file == null || r.file.length == 0) throw new Store.Fail("UPLOAD_FAIL");
				String path = "/upload/portrait/" + r.user + "_" + st.now() + ".jpg";
				st.files.put(path, r.file);
				u.addProperty("LOGO", path);
				if (r.s("USER_NAME") != null) u.addProperty("USER_NAME", r.s("USER_NAME"));
				return new Reply(true, "OK", path);
			}
			case "altercollection": {
				JsonObject u = me(r);
				String code = r.s("DRIVER_CODE", ""), key = r.b("IS_OFFICE") ? "COLLECTION_OFFICE" : "COLLECTION_DRIVER";
				if (!st.carriers.containsKey(code)) throw new Store.Fail("NO_DATA");
				List<String> list = new ArrayList<>(Arrays.asList(str(u, key).split(",")));
				list.remove("");
				if ("ADD".equals(r.s("TYPE"))) {
					if (list.contains(code)) throw new Store.Fail("REPETITIVE_OPERATION");
					list.add(code);
				} else if (!list.remove(code)) {
					throw new Store.Fail("NO_DATA");
				}
				u.addProperty(key, String.join(",", list));
				return ok(Store.out(u));
			}
			case "getcollections": {
				JsonObject u = me(r);
				JsonArray a = new JsonArray();
				for (String key : new String[] {"COLLECTION_OFFICE", "COLLECTION_DRIVER"}) {
					for (String code : str(u, key).split(",")) {
						if (st.carriers.containsKey(code)) a.add(st.carrierOut(st.carriers.get(code), null, null, 0));
					}
				}
				return ok(page(a, r));
			}
			case "addusergeoinfo": {
				JsonObject u = me(r);
				u.addProperty("_LATITUDE", r.n("LATITUDE"));
				u.addProperty("_LONGITUDE", r.n("LONGITUDE"));
				return ok(null);
			}
			case "gettransporter": {
				JsonObject c = st.carriers.get(phone);
				if (c == null || Store.isTeam(c) != "OFFICE".equals(r.s("TYPE"))) throw new Store.Fail("NO_DATA");
				return ok(st.carrierOut(c, null, null, 0));
			}
			default:
				return null;
		}
	}

	private void checkSms(String phone, String key) {
		if (key == null || !key.equals(st.smsKeys.get(phone))) throw new Store.Fail("短信验证码错误,请重新获取");
	}

	/** A new VERIFYKEY for the user; the old one stops working (one session a user). */
	private JsonObject session(String userCode) {
		st.sessions.values().removeIf(userCode::equals);
		String key = java.util.UUID.randomUUID().toString().replace("-", "");
		st.sessions.put(key, userCode);
		JsonObject b = new JsonObject();
		b.addProperty("USER_CODE", userCode);
		b.addProperty("VERIFYKEY", key);
		b.addProperty("DATETIME", Store.date(st.now()));
		return b;
	}

	/** Passwords are kept as the app's MD5 (upper case); a value that is no MD5 is hashed first. */
	private static String md5Text(String p) { return p.matches("[0-9a-fA-F]{32}") ? p.toUpperCase() : Store.md5(p); }

	// ---- address/* ----

	private Reply address(Req r) {
		JsonObject u = me(r);
		switch (r.name) {
			case "getaddresses": {
				JsonArray a = new JsonArray();
				String city = r.s("CITY", ""), type = r.s("ADDRESS_BOOK_TYPE", "");
				List<JsonObject> all = new ArrayList<>(st.addresses.values());
				all.sort((x, y) -> Double.compare(num(y, "_TIME"), num(x, "_TIME")));
				for (JsonObject ad : all) {
					if (r.user.equals(str(ad, "USER_CODE")) && (type.isEmpty() || type.equals(str(ad, "ADDRESS_BOOK_TYPE")))
							&& (city.isEmpty() || Store.sameCity(city, str(ad, "CITY")))) {
						a.add(Store.out(ad));
					}
				}
				return ok(a);
			}
			case "createaddress":
			case "updateaddress": {
				JsonObject ad;
				if (r.name.equals("createaddress")) {
					ad = new JsonObject();
					ad.addProperty("ADDRESS_BOOK_NO", st.nextNo("AD"));
					ad.addProperty("USER_CODE", r.user);
					ad.addProperty("OFFICE_CODE", "");
					ad.addProperty("REC", 1);
				} else {
					ad = myAddress(r);
					if (r.i("REC") != (int) num(ad, "REC")) throw new Store.Fail("REC_INVALID");
					ad.addProperty("REC", (int) num(ad, "REC") + 1);
				}
				for (String k : "ADDRESS_BOOK_TYPE NAME MOBILEPHONE CITY ADDRESS AREA PROVINCE".split(" ")) ad.addProperty(k, r.s(k, ""));
				if (str(ad, "PROVINCE").isEmpty()) ad.addProperty("PROVINCE", st.province(r.s("CITY")));
				ad.addProperty("LONGITUDE", r.n("LONGITUDE"));
				ad.addProperty("LATITUDE", r.n("LATITUDE"));
				ad.addProperty("_TIME", st.now());
				st.addresses.put(str(ad, "ADDRESS_BOOK_NO"), ad);
				return ok(Store.out(ad));
			}
			case "deladdress": {
				JsonObject ad = myAddress(r);
				if (r.i("REC") != (int) num(ad, "REC")) throw new Store.Fail("REC_INVALID");
				st.addresses.remove(str(ad, "ADDRESS_BOOK_NO"));
				return ok(null);
			}
			default:
				return null;
		}
	}

	private JsonObject myAddress(Req r) { return addressOf(r.user, r.s("ADDRESS_BOOK_NO")); }

	private JsonObject addressOf(String user, String no) {
		JsonObject ad = no == null ? null : st.addresses.get(no);
		if (ad == null || !user.equals(str(ad, "USER_CODE"))) throw new Store.Fail("NO_DATA");
		return ad;
	}

	// ---- order/* ----

	private Reply order(Req r) {
		switch (r.name) {
			case "getdicdatas":
				return ok(st.dictionary);
			case "getmatchdriver":
				return ok(page(match(r), r));
			case "createorder":
				return r.s("ORDER_CODE") != null ? contact(r) : create(r);
			case "contactdriver":
				return contact(r);
			case "getorders": {
				JsonObject u = me(r);
				st.expire();
				String type = r.s("ORDER_TYPE", "All"), text = r.s("SEARCH_TEXT", "");
				List<String> group = "BeforeTransport".equals(type) ? Store.BEFORE : "Transporting".equals(type) ? Arrays.asList("6")
						: "ReceivingGoods".equals(type) ? Arrays.asList("7", "8", "17") : "Closed".equals(type) ? Arrays.asList("13", "14") : null;
				JsonArray a = new JsonArray();
				for (String no : st.orderNos(str(u, "USER_CODE"))) {
					JsonObject o = st.orders.get(no);
					String all = str(o, "ORDER_NO") + str(o, "GOODS_NAME") + str(o, "CONSIGNOR_CITY") + str(o, "CONSIGNEE_CITY") + Store.name(carrierOf(o));
					if (!o.has("_DELETED") && (group == null || group.contains(str(o, "ORDER_STATUS"))) && all.contains(text)) a.add(Store.out(o));
				}
				return ok(page(a, r));
			}
			case "getorder":
				return ok(Store.out(mine(r)));
			case "getorderstatus": {
				JsonObject o = mine(r);
				JsonArray a = new JsonArray();
				for (JsonObject step : st.history.getOrDefault(str(o, "ORDER_NO"), new ArrayList<>())) a.add(step);
				return ok(a);
			}
			case "cancelorder": {
				me(r);
				JsonObject s = st.sources.get(r.s("ORDER_CODE", ""));
				if (s != null && r.user.equals(str(s, "USER_CODE"))) {
					if (!"FINDING".equals(str(s, "_STATE"))) throw new Store.Fail("O_STATUS_ERROR");
					Store.checkRec(s, r.s("REC", ""), false);
					s.addProperty("_STATE", "ENDING");
					Store.bump(s);
					return ok(Store.out(s));
				}
				return act(r, true, "13", null, "1", "2");
			}
			case "applycancelorder":
				return act(r, false, "9", reason(r), "3", "4", "5", "10", "12", "16");
			case "agreecancelorder":
				return act(r, false, "13", "已同意取消", "11", "15");
			case "rejectcancelorder":
				return act(r, false, "10", reason(r), "11", "15");
			case "userconfirmorder":
				return act(r, false, "6", "已确认装车,开始运输", "4");
			case "userrejectadjust":
				return act(r, false, "5", reason(r), "4");
			case "userrejectfinalprice":
				return act(r, false, "17", reason(r), "7");
			case "userreceivedgoods": {
				String pay = r.s("PAY_TYPE", "1");
				boolean online = pay.equals("2") || pay.equals("3");
				Reply reply = act(r, false, online ? "14" : "8", online ? "已在线支付" : "已确认收货", "7");
				JsonObject o = st.orders.get(r.s("ORDER_CODE"));
				o.addProperty("PAY_TYPE", pay);
				o.addProperty("PAY_STATUS", online ? "2" : "1");
				return ok(Store.out(o));
			}
			case "delorder": {
				JsonObject o = mine(r);
				st.need(o, "13", "14");
				Store.checkRec(o, r.s("REC", ""), false);
				o.addProperty("_DELETED", true);
				return ok(null);
			}
			case "hasorderevent": {
				me(r);
				Integer n = st.events.remove(r.user);
				JsonObject b = new JsonObject();
				b.addProperty("HAS_EVENT", n != null);
				b.addProperty("EVENT_COUNT", n == null ? 0 : n);
				return ok(b);
			}
			case "createattemper":
				return createAttemper(r);
			case "getattemper": {
				me(r);
				JsonObject p = st.attempers.get(r.s("ATTEMPER_NO", ""));
				if (p == null) throw new Store.Fail("NO_DATA");
				JsonArray a = new JsonArray();
				a.add(Store.out(p));
				for (JsonElement e : p.getAsJsonArray("_PARTS")) {
					JsonObject part = e.getAsJsonObject(), m = Store.out(p);
					for (String k : "GOODS_NAME GOODS_TYPE QUANTITY REMARK CREATE_USER_CODE CREATE_USER_NAME".split(" ")) m.add(k, part.get(k));
					a.add(m);
				}
				return ok(a);
			}
			case "getmyattempers": {
				me(r);
				JsonArray a = new JsonArray();
				for (JsonObject p : st.attempers.values()) {
					boolean in = false;
					for (JsonElement e : p.getAsJsonArray("_PARTS")) in |= r.user.equals(str(e.getAsJsonObject(), "CREATE_USER_CODE"));
					if (in && !"3".equals(str(p, "ATTEMPER_STATUS"))) a.add(Store.out(p));
				}
				return ok(page(a, r));
			}
			case "joinattemper": {
				JsonObject u = me(r), p = openAttemper(r);
				if (inList(p, "APPLY_USER_CODE", r.user) || inList(p, "JOIN_USER_CODE", r.user)) throw new Store.Fail("REPETITIVE_OPERATION");
				String nick = str(u, "USER_NAME").isEmpty() ? r.user : str(u, "USER_NAME");
				JsonObject part = part(r.user, nick, r.s("GOODS_NAME", ""), r.s("GOODS_TYPE", str(p, "GOODS_TYPE")), r.n("QUANTITY"));
				part.addProperty("REMARK", r.s("REMARK", ""));
				addresses(part, r);
				p.getAsJsonArray("_PARTS").add(part);
				addToList(p, "APPLY_USER_CODE", r.user);
				addToList(p, "APPLY_USER_NAME", nick);
				return ok(Store.out(changed(p, r.user)));
			}
			case "agreeattemper":
			case "refuseattemper": {
				JsonObject p = ownAttemper(r), part = null;
				String code = r.s("PARTNER_CODE", "");
				for (JsonElement e : p.getAsJsonArray("_PARTS")) if (code.equals(str(e.getAsJsonObject(), "CREATE_USER_CODE"))) part = e.getAsJsonObject();
				if (part == null || !inList(p, "APPLY_USER_CODE", code)) throw new Store.Fail("O_STATUS_ERROR");
				removeFromList(p, "APPLY_USER_NAME", str(part, "CREATE_USER_NAME"));
				removeFromList(p, "APPLY_USER_CODE", code);
				if (r.name.equals("agreeattemper")) {
					addToList(p, "JOIN_USER_CODE", code);
					addToList(p, "JOIN_USER_NAME", str(part, "CREATE_USER_NAME"));
					p.addProperty("SETTLE_QUANTITY", num(p, "SETTLE_QUANTITY") + num(part, "QUANTITY"));
				} else {
					p.getAsJsonArray("_PARTS").remove(part);
					part.addProperty("REASON", r.s("REASON", ""));
					p.getAsJsonArray("_REFUSED").add(part);
				}
				return ok(Store.out(changed(p, r.user)));
			}
			case "completeattemper":
			case "disbandattemper": {
				JsonObject p = ownAttemper(r);
				p.addProperty("ATTEMPER_STATUS", r.name.equals("completeattemper") ? "2" : "3");
				return ok(Store.out(changed(p, r.user)));
			}
			case "findattempers": {
				JsonArray a = new JsonArray();
				String from = r.s("OUTSET", ""), to = r.s("DESTINATION", ""), type = r.s("GOODS_TYPE", "");
				for (JsonObject p : st.attempers.values()) {
					if ((from.isEmpty() || Store.sameCity(from, str(p, "CONSIGNOR_CITY"))) && (to.isEmpty() || Store.sameCity(to, str(p, "CONSIGNEE_CITY")))
							&& (type.isEmpty() || type.equals(str(p, "GOODS_TYPE"))) && "1".equals(str(p, "ATTEMPER_STATUS"))) {
						a.add(Store.out(p));
					}
				}
				return ok(page(a, r));
			}
			case "createmarketorder": {
				JsonObject u = me(r);
				JsonObject s = st.newOrder(u, "HY");
				addresses(s, r);
				s.addProperty("GOODS_NAME", r.s("GOODS_NAME", ""));
				s.addProperty("GOODS_TYPE", r.s("GOODS_TYPE", "WEIGHT"));
				s.addProperty("MEASURE_METHOD", r.s("MEASURE_METHOD", "NUMBER"));
				s.addProperty("WEIGHT", r.n("QUANTITY"));
				s.addProperty("DELIVERY_TIME", Store.date(st.day(r.s("DELIVERY_TIME"))));
				s.addProperty("REC", "1");
				s.addProperty("_STATE", "FINDING");
				st.sources.put(str(s, "ORDER_NO"), s);
				return ok(null);
			}
			default:
				return null;
		}
	}

	private static String reason(Req r) {
		String s = r.s("REASON", "").trim();
		if (s.isEmpty()) throw new Store.Fail("U_INCOMPLETE_DATA");
		return s;
	}

	/** A customer's step on one of their orders: from one of the statuses to another, with the REC sent. */
	private Reply act(Req r, boolean tolerant, String to, String remark, String... from) {
		JsonObject o = mine(r);
		st.need(o, from);
		Store.checkRec(o, r.s("REC", ""), tolerant);
		if (remark != null && r.s("REASON") != null) o.addProperty("REASON", remark);
		st.move(o, to, remark == null ? "用户已取消" : remark);
		return ok(Store.out(o));
	}

	private JsonObject mine(Req r) {
		me(r);
		JsonObject o = st.order(r.s("ORDER_CODE"));
		if (!r.user.equals(str(o, "USER_CODE"))) throw new Store.Fail("NO_DATA");
		return o;
	}

	private JsonObject carrierOf(JsonObject o) {
		JsonObject c = st.carriers.get(str(o, "TRANSPORTER_CODE"));
		return c == null ? new JsonObject() : c;
	}

	/** Carriers with a route from OUTSET to DESTINATION and a truck within the filters; PRICE is that route's. */
	private JsonArray match(Req r) {
		String type = r.s("CAR_TYPE", ""), goods = r.s("GOODS_TYPE", "WEIGHT");
		JsonArray a = new JsonArray();
		for (JsonObject c : st.carriers.values()) {
			JsonObject route = null;
			for (JsonObject rt : st.routes.get(str(c, "USER_CODE"))) {
				if (Store.sameCity(r.s("OUTSET"), str(rt, "ROUTE_OUTSET")) && Store.sameCity(r.s("DESTINATION"), str(rt, "ROUTE_DESTINATION"))) route = rt;
			}
			boolean truck = false;
			for (JsonObject t : st.trucks.get(str(c, "USER_CODE"))) {
				truck |= (type.isEmpty() || type.equals(str(t, "CAR_TYPE")))
						&& num(t, "CAR_LENGTH") >= r.n("CAR_LENGTH_A") && num(t, "CAR_LENGTH") <= r.n("CAR_LENGTH_B")
						&& num(t, "CAR_WEIGHT") >= r.n("CAR_WEIGHT_A") && num(t, "CAR_WEIGHT") <= r.n("CAR_WEIGHT_B");
			}
			if (route != null && truck) a.add(st.carrierOut(c, route, goods, r.n("WEIGHT")));
		}
		return a;
	}

	private Reply create(Req r) {
		JsonObject u = me(r);
		JsonObject c = st.carriers.get(r.s("DRIVER_CODE", ""));
		String office = r.s("OFFICE_CODE", "");
		if (c == null || !office.equals(str(c, "OFFICE_CODE"))) throw new Store.Fail("DRIVER_NO_PERMISSIONS");
		JsonObject o = st.newOrder(u, "DD");
		o.addProperty("GOODS_TYPE", r.s("GOODS_TYPE", "WEIGHT"));
		o.addProperty("WEIGHT", r.n("WEIGHT"));
		o.addProperty("GOODS_NAME", r.s("GOODS_NAME", ""));
		o.addProperty("CONSIGNOR_NAME", str(u, "USER_NAME").isEmpty() ? str(u, "MOBILEPHONE") : str(u, "USER_NAME"));
		o.addProperty("CONSIGNOR_PHONE", str(u, "MOBILEPHONE"));
		fill(o, r, u, c);
		st.orders.put(str(o, "ORDER_NO"), o);
		st.move(o, "1", "订单已发送给" + Store.name(c));
		return ok(Store.out(o));
	}

	/** Another carrier for a refused (or just expired) order: 2 → 1. */
	private Reply contact(Req r) {
		JsonObject u = me(r);
		JsonObject o = mine(r);
		st.need(o, "1", "2");
		Store.checkRec(o, r.s("REC", ""), true);
		JsonObject c = st.carriers.get(r.s("DRIVER_CODE", ""));
		if (c == null || !r.s("OFFICE_CODE", str(c, "OFFICE_CODE")).equals(str(c, "OFFICE_CODE"))) throw new Store.Fail("DRIVER_NO_PERMISSIONS");
		fill(o, r, u, c);
		st.move(o, "1", "订单已改发给" + Store.name(c));
		return ok(Store.out(o));
	}

	/** The fields createorder and contactdriver send (those absent keep their value), the carrier and the estimate. */
	private void fill(JsonObject o, Req r, JsonObject u, JsonObject c) {
		for (String k : "CONSIGNOR_ADDRESS CONSIGNOR_CITY CONSIGNEE_NAME CONSIGNEE_PHONE CONSIGNEE_ADDRESS CONSIGNEE_CITY MEASURE_METHOD".split(" ")) {
			if (r.s(k) != null) o.addProperty(k, r.s(k));
		}
		if (r.s("DELIVERY_TIME") != null) o.addProperty("DELIVERY_TIME", Store.date(st.day(r.s("DELIVERY_TIME"))));
		if (r.s("PRICE_UNIT") != null) o.addProperty("PRICE_UNIT", r.n("PRICE_UNIT"));
		if (r.s("PRICE_FULL") != null) {
			o.addProperty("PRICE_FULL", r.n("PRICE_FULL"));
			o.addProperty("PRICE_FULL_VOLUME", r.n("PRICE_FULL"));
		}
		if (str(o, "MEASURE_METHOD").isEmpty()) o.addProperty("MEASURE_METHOD", "NUMBER");
		o.addProperty("CONSIGNOR_PROVINCE", st.province(str(o, "CONSIGNOR_CITY")));
		o.addProperty("CONSIGNEE_PROVINCE", st.province(str(o, "CONSIGNEE_CITY")));
		for (JsonObject ad : st.addresses.values()) {
			if (r.user.equals(str(ad, "USER_CODE")) && "1".equals(str(ad, "ADDRESS_BOOK_TYPE"))
					&& str(ad, "ADDRESS").equals(str(o, "CONSIGNOR_ADDRESS")) && Store.sameCity(str(ad, "CITY"), str(o, "CONSIGNOR_CITY"))) {
				o.addProperty("CONSIGNOR_NAME", str(ad, "NAME"));
				o.addProperty("CONSIGNOR_PHONE", str(ad, "MOBILEPHONE"));
			}
		}
		st.setCarrier(o, c);
		double w = num(o, "WEIGHT");
		boolean all = "ALL".equals(str(o, "MEASURE_METHOD")), heavy = "WEIGHT".equals(str(o, "GOODS_TYPE"));
		int cars = (int) Math.ceil(w / (heavy ? 38.0 : 75.0));
		o.addProperty("AMOUNT", !all ? w * num(o, "PRICE_UNIT") : Store.isTeam(o) ? cars * num(o, "PRICE_FULL") : num(o, "PRICE_FULL"));
	}

	/** Sender and receiver of a goods source or merger order from the user's address book. */
	private void addresses(JsonObject o, Req r) {
		JsonObject from = addressOf(r.user, r.s("CONSIGNOR_ADDRESS_BOOK_NO")), to = addressOf(r.user, r.s("CONSIGNEE_ADDRESS_BOOK_NO"));
		for (String k : "NAME:NAME PHONE:MOBILEPHONE CITY:CITY ADDRESS:ADDRESS PROVINCE:PROVINCE".split(" ")) {
			String[] kv = k.split(":");
			o.addProperty("CONSIGNOR_" + kv[0], str(from, kv[1]));
			o.addProperty("CONSIGNEE_" + kv[0], str(to, kv[1]));
		}
	}

	private Reply createAttemper(Req r) {
		JsonObject u = me(r);
		JsonObject p = new JsonObject();
		addresses(p, r);
		for (JsonObject q : st.attempers.values()) {
			if (r.user.equals(str(q, "CREATE_USER")) && "1".equals(str(q, "ATTEMPER_STATUS")) && str(q, "CONSIGNOR_CITY").equals(str(p, "CONSIGNOR_CITY"))
					&& str(q, "CONSIGNEE_CITY").equals(str(p, "CONSIGNEE_CITY"))) {
				throw new Store.Fail("MERGER_ORDER_EXIST");
			}
		}
		String nick = str(u, "USER_NAME").isEmpty() ? r.user : str(u, "USER_NAME");
		p.addProperty("ATTEMPER_NO", st.nextNo("PD"));
		p.addProperty("ATTEMPER_STATUS", "1");
		p.addProperty("GOODS_NAME", r.s("GOODS_NAME", ""));
		p.addProperty("GOODS_TYPE", r.s("GOODS_TYPE", "WEIGHT"));
		p.addProperty("QUANTITY", r.n("TOTAL_QUANTITY"));
		p.addProperty("SETTLE_QUANTITY", r.n("QUANTITY"));
		p.addProperty("AMOUNT", 0.0);
		p.addProperty("SETTLE_AMOUNT", 0.0);
		p.addProperty("ORDER_NO_S", "");
		p.addProperty("DELIVERY_TIME", Store.date(st.day(r.s("DELIVERY_TIME"))));
		p.addProperty("REMARK", "");
		for (String k : "CREATE_USER UPDATE_USER CREATE_USER_CODE".split(" ")) p.addProperty(k, r.user);
		p.addProperty("CREATE_USER_NAME", nick);
		p.addProperty("CREATE_TIME", Store.date(st.now()));
		p.addProperty("UPDATE_TIME", Store.date(st.now()));
		p.addProperty("REC", 1);
		for (String k : "APPLY_USER_CODE APPLY_USER_NAME".split(" ")) p.addProperty(k, "");
		p.addProperty("JOIN_USER_CODE", r.user);
		p.addProperty("JOIN_USER_NAME", nick);
		p.add("_PARTS", new JsonArray());
		p.getAsJsonArray("_PARTS").add(part(r.user, nick, r.s("GOODS_NAME", ""), r.s("GOODS_TYPE", "WEIGHT"), r.n("QUANTITY")));
		p.add("_REFUSED", new JsonArray());
		st.attempers.put(str(p, "ATTEMPER_NO"), p);
		return ok(Store.out(p));
	}

	/** A merger order's member: who, and the goods that member brings. */
	private static JsonObject part(String code, String name, String goodsName, String goodsType, double quantity) {
		JsonObject part = new JsonObject();
		part.addProperty("CREATE_USER_CODE", code);
		part.addProperty("CREATE_USER_NAME", name);
		part.addProperty("GOODS_NAME", goodsName);
		part.addProperty("GOODS_TYPE", goodsType);
		part.addProperty("QUANTITY", quantity);
		part.addProperty("REMARK", "");
		return part;
	}

	/** The open merger order that the request names, at the REC it sends. */
	private JsonObject openAttemper(Req r) {
		JsonObject p = st.attempers.get(r.s("ATTEMPER_NO", ""));
		if (p == null) throw new Store.Fail("NO_DATA");
		if (!"1".equals(str(p, "ATTEMPER_STATUS"))) throw new Store.Fail("O_STATUS_ERROR");
		Store.checkRec(p, r.s("REC", ""), false);
		return p;
	}

	/** The same, for its originator only. */
	private JsonObject ownAttemper(Req r) {
		me(r);
		JsonObject p = openAttemper(r);
		if (!r.user.equals(str(p, "CREATE_USER"))) throw new Store.Fail("HAVE_NO_RIGHT");
		return p;
	}

	private JsonObject changed(JsonObject p, String user) {
		Store.bump(p);
		p.addProperty("UPDATE_USER", user);
		p.addProperty("UPDATE_TIME", Store.date(st.now()));
		return p;
	}

	private static boolean inList(JsonObject p, String key, String value) {
		return Arrays.asList(str(p, key).split(",")).contains(value);
	}

	private static void addToList(JsonObject p, String key, String value) {
		p.addProperty(key, str(p, key).isEmpty() ? value : str(p, key) + "," + value);
	}

	private static void removeFromList(JsonObject p, String key, String value) {
		List<String> l = new ArrayList<>(Arrays.asList(str(p, key).split(",")));
		l.remove(value);
		p.addProperty(key, String.join(",", l));
	}

	// ---- expand/* (goods sources and quotes) ----

	private Reply expand(Req r) {
		me(r);
		if (r.name.equals("getgoodssource")) {
			JsonArray a = new JsonArray();
			List<JsonObject> l = new ArrayList<>(st.sources.values());
			for (int k = l.size() - 1; k >= 0; k--) {
				JsonObject s = l.get(k);
				if (r.user.equals(str(s, "USER_CODE")) && r.s("TYPE", "FINDING").equals(str(s, "_STATE"))) a.add(Store.out(s));
			}
			return ok(page(a, r));
		}
		JsonObject s = st.sources.get(r.s("ORDER_CODE", ""));
		if (s == null || !r.user.equals(str(s, "USER_CODE"))) throw new Store.Fail("NO_DATA");
		List<JsonObject> qs = st.quotes.getOrDefault(str(s, "ORDER_NO"), new ArrayList<>());
		switch (r.name) {
			case "getonegoodssource":
				return ok(Store.out(s));
			case "getorderquoteds": {
				JsonArray a = new JsonArray();
				for (JsonObject q : qs) {
					JsonObject c = st.carriers.get(str(q, str(q, "OFFICE_CODE").isEmpty() ? "DRIVER_CODE" : "OFFICE_CODE"));
					JsonObject out = Store.out(q), co = st.carrierOut(c, null, null, 0);
					out.add("STAR_COUNT", co.get("STAR_COUNT"));
					out.add("COMMENT_COUNT", co.get("COMMENT_COUNT"));
					a.add(out);
				}
				return ok(a);
			}
			case "choosequoted": {
				if (!"FINDING".equals(str(s, "_STATE"))) throw new Store.Fail("O_STATUS_ERROR");
				Store.checkRec(s, r.s("REC", ""), false);
				JsonObject chosen = null;
				for (JsonObject q : qs) if (str(q, "QUOTED_NO").equals(r.s("QUOTED_CODE"))) chosen = q;
				if (chosen == null) throw new Store.Fail("NO_DATA");
				for (JsonObject q : qs) {
					q.addProperty("STATUS", q == chosen ? "2" : "3");
					q.addProperty("REC", (int) num(q, "REC") + 1);
				}
				JsonObject c = st.carriers.get(str(chosen, str(chosen, "OFFICE_CODE").isEmpty() ? "DRIVER_CODE" : "OFFICE_CODE"));
				JsonObject o = st.newOrder(st.users.get(r.user), "DD");
				for (String k : "GOODS_NAME GOODS_TYPE MEASURE_METHOD WEIGHT DELIVERY_TIME CONSIGNOR_NAME CONSIGNOR_PHONE CONSIGNOR_CITY CONSIGNOR_ADDRESS"
						.concat(" CONSIGNOR_PROVINCE CONSIGNEE_NAME CONSIGNEE_PHONE CONSIGNEE_CITY CONSIGNEE_ADDRESS CONSIGNEE_PROVINCE").split(" ")) {
					o.add(k, s.get(k));
				}
				double price = num(chosen, "QUOTED");
				boolean all = "ALL".equals(str(s, "MEASURE_METHOD"));
				o.addProperty(all ? "PRICE_FULL" : "PRICE_UNIT", price);
				if (all) o.addProperty("PRICE_FULL_VOLUME", price);
				o.addProperty("AMOUNT", all ? price : price * num(s, "WEIGHT"));
				o.addProperty("QUOTED_NO", str(chosen, "QUOTED_NO"));
				o.addProperty("QUOTED", price);
				o.addProperty("IS_QUOTED", true);
				st.setCarrier(o, c);
				st.put(o, "DRIVER_", c, "");
				o.addProperty("CONFIRMED_TIME", Store.date(st.now()));
				st.orders.put(str(o, "ORDER_NO"), o);
				st.move(o, "3", "已选择" + Store.name(c) + "的报价");
				s.addProperty("_STATE", "ENDING");
				s.addProperty("QUOTED_STATUS", 1);
				s.addProperty("QUOTED_NO", str(chosen, "QUOTED_NO"));
				s.addProperty("QUOTED", price);
				st.setCarrier(s, c);
				s.addProperty("DRIVER_NAME", Store.name(c));
				s.addProperty("DRIVER_CODE", str(c, "USER_CODE"));
				Store.bump(s);
				return ok(Store.out(o));
			}
			case "delcompletegoodssource":
				if (!"ENDING".equals(str(s, "_STATE"))) throw new Store.Fail("O_STATUS_ERROR");
				Store.checkRec(s, r.s("REC", ""), false);
				st.sources.remove(str(s, "ORDER_NO"));
				return ok(null);
			default:
				return null;
		}
	}

	// ---- comment/* ----

	private Reply comment(Req r) {
		if (r.name.equals("createcomment")) {
			JsonObject u = me(r), o = mine(r);
			st.need(o, "8", "14");
			if (o.get("IS_COMMENT").getAsBoolean()) throw new Store.Fail("REPETITIVE_OPERATION");
			String text = r.s("COMMENT", "").trim();
			if (text.isEmpty()) throw new Store.Fail("U_INCOMPLETE_DATA");
			JsonObject c = carrierOf(o), m = new JsonObject();
			double avg = (score(r, "PRICE_SCORE") + score(r, "ATTITUDE_SCORE") + score(r, "SPEED_SCORE")) / 3;
			m.addProperty("ORDER_NO", str(o, "ORDER_NO"));
			m.addProperty("FROM_USER_NAME", str(u, "USER_NAME").isEmpty() ? r.user : str(u, "USER_NAME"));
			m.addProperty("FROM_USER_LOGO", str(u, "LOGO"));
			m.addProperty("TO_USER_NAME", Store.name(c));
			m.addProperty("TO_USER_LOGO", str(c, "LOGO"));
			m.addProperty("CREATE_TIME", Store.date(st.now()));
			m.addProperty("COMMENT", text);
			m.addProperty("AVERAGE_SCORE", Math.round(avg * 10) / 10.0);
			m.addProperty("DESCRIPTION", str(o, "CONSIGNOR_CITY") + "→" + str(o, "CONSIGNEE_CITY") + " " + str(o, "GOODS_NAME") + " "
					+ Store.fmt(num(o, "WEIGHT")) + ("WEIGHT".equals(str(o, "GOODS_TYPE")) ? "吨" : "m³"));
			for (String k : "PRICE_SCORE ATTITUDE_SCORE SPEED_SCORE".split(" ")) m.addProperty(k, score(r, k));
			m.addProperty("_FROM_USER_CODE", r.user);
			m.addProperty("_TO_USER_CODE", str(c, "USER_CODE"));
			st.comments.add(0, m);
			o.addProperty("IS_COMMENT", true);
			Store.bump(o);
			return ok(Store.out(o));
		}
		if (!r.name.equals("getcomments")) return null;
		String type = r.s("TYPE", ""), code = r.s("USER_CODE", "");
		if (type.equals("USER")) code = str(me(r), "USER_CODE");
		JsonArray a = new JsonArray();
		for (JsonObject m : st.comments) if (code.equals(str(m, type.equals("USER") ? "_FROM_USER_CODE" : "_TO_USER_CODE"))) a.add(Store.out(m));
		return ok(page(a, r));
	}

	private static double score(Req r, String k) { return r.s(k) == null ? 5.0 : Math.max(1, Math.min(5, r.n(k))); }

	// ---- route/getroute, home/*, easemob/* ----

	private JsonArray routes(String code) {
		if (!st.carriers.containsKey(code)) throw new Store.Fail("NO_DATA");
		JsonArray a = new JsonArray();
		for (JsonObject rt : st.routes.get(code)) a.add(rt.deepCopy());
		return a;
	}

	private Reply home(Req r) {
		switch (r.name) {
			case "geteventindex": {
				JsonObject c = st.carriers.get(r.s("USER_CODE", ""));
				if (c == null || !Store.isTeam(c)) throw new Store.Fail("NO_DATA");
				JsonObject b = new JsonObject();
				b.addProperty("EVENT_INFO", str(c, "EVENT_INFO"));
				b.addProperty("ANNOUNCEMENT_INFO", str(c, "ANNOUNCEMENT_INFO"));
				b.addProperty("ADDRESS", str(c, "OFFICE_ADDRESS"));
				b.addProperty("TELEPHONE", str(c, "TELEPHONE"));
				return ok(b);
			}
			case "getuserindex": {
				JsonObject u = me(r);
				int done = 0, broken = 0, written = 0;
				for (JsonObject o : st.orders.values()) {
					if (!r.user.equals(str(o, "USER_CODE"))) continue;
					if ("14".equals(str(o, "ORDER_STATUS"))) done++;
					if ("13".equals(str(o, "ORDER_STATUS")) && !str(o, "DRIVER_CODE").isEmpty()) broken++;
				}
				for (JsonObject m : st.comments) if (r.user.equals(str(m, "_FROM_USER_CODE"))) written++;
				JsonObject b = new JsonObject();
				b.addProperty("BREAK_COUNT", broken);
				b.addProperty("COMPLETED_COUNT", done);
				b.addProperty("INTEGRAL", done * 10 + written * 5);
				return ok(b);
			}
			case "getversions": {
				JsonObject v = st.version.deepCopy();
				byte[] apk = st.files.get(java.net.URI.create(str(v, "URL")).getPath());
				v.addProperty("LENGTH", apk == null ? 0 : apk.length);
				if (num(v, "VERSION_CODE") <= r.n("VERSION_CODE")) v.addProperty("VERSION_CODE", r.i("VERSION_CODE"));
				return ok(v);
			}
			case "getnearbytransporter": {
				double lat = r.n("LATITUDE"), lng = r.n("LONGITUDE"), range = r.s("RANGE") == null ? 20000 : r.n("RANGE");
				List<JsonObject> near = new ArrayList<>();
				for (JsonObject c : st.carriers.values()) if (metres(lat, lng, num(c, "LATITUDE"), num(c, "LONGITUDE")) <= range) near.add(c);
				near.sort((x, y) -> Double.compare(metres(lat, lng, num(x, "LATITUDE"), num(x, "LONGITUDE")), metres(lat, lng, num(y, "LATITUDE"), num(y, "LONGITUDE"))));
				JsonArray a = new JsonArray();
				for (JsonObject c : near) a.add(st.carrierOut(c, null, null, 0));
				return ok(page(a, r));
			}
			default:
				return null;
		}
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private Reply easemob(Req r) {
		if (r.name.equals("getuserbyemid")) {
			JsonObject u = byEmUid(r.s("EM_UID", ""));
			if (u == null) throw new Store.Fail("NO_DATA");
			return ok(u);
		}
		if (!r.name.equals("getusersbyemid")) return null;
		JsonArray a = new JsonArray();
		for (String id : r.s("LIST_EM_UID", "").split(",")) {
			JsonObject u = byEmUid(id.trim());
			if (u != null) a.add(u);
		}
		return ok(a);
	}

	/** A chat contact as a User: a customer, or a carrier (a company's contact person with its office name). */
	private JsonObject byEmUid(String id) {
		for (JsonObject u : st.users.values()) if (id.equals(str(u, "EM_UID"))) return Store.out(u);
		for (JsonObject c : st.carriers.values()) {
			if (!id.equals(str(c, "EM_UID"))) continue;
			JsonObject u = new JsonObject();
			for (String k : "USER_CODE EM_UID LOGO MOBILEPHONE OFFICE_NAME USER_NAME".split(" ")) u.addProperty(k, str(c, k));
			return u;
		}
		return null;
	}

	/** Page START_INDEX (1-based) of STOP_INDEX rows; [] past the end. */
	private static JsonArray page(JsonArray all, Req r) {
		int size = r.i("STOP_INDEX") > 0 ? r.i("STOP_INDEX") : 10, from = (Math.max(1, r.i("START_INDEX")) - 1) * size;
		JsonArray a = new JsonArray();
		for (int k = from; k < Math.min(all.size(), from + size); k++) a.add(all.get(k));
		return a;
	}
}
