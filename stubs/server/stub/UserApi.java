/*
 * Stand-in for the delivery backend's account-creation endpoints and its SMS gateway: register
 * (regVerifi, regester) and password recovery (forgetsendPhone, forgetpwd, setnewpwd). SMS codes
 * are random, printed on the server console ("SMS to <phone>: <code>") and kept in db.smscodes.
 */
package stub;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

	/** A code is good for ten minutes. */
	static final long CODE_LIFE_MS = 10 * 60 * 1000L;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(StubServer s) {
		s.on("regVerifi", UserApi::regVerifi);
		s.on("regester", UserApi::regester);
		s.on("forgetsendPhone", UserApi::forgetsendPhone);
		s.on("forgetpwd", UserApi::forgetpwd);
		s.on("setnewpwd", UserApi::setnewpwd);
	}

	/** Form POST clerkphone, deviceid, token (MD5 of deviceid + phone): sends a sign-up code. */
	static Object regVerifi(Req r) throws Exception {
		String phone = r.get("clerkphone").trim();
		String error = checkPhoneAndToken(phone, r.get("deviceid"), r.get("token"));
		if (error != null) {
			return Req.fail(error);
		}
		if (riderByPhone(r.s, phone) != null) {
			return Req.fail("该手机号已注册");
		}
		sendCode(r.s, phone, "reg");
		return Req.ok(null);
	}

	/** clerkphone, code (query), password (body): creates the rider (canuse "0") and answers its new clerkid. */
	static Object regester(Req r) throws Exception {
		String phone = r.get("clerkphone").trim();
		String password = r.get("password").trim();
		if (!phone.matches("1\\d{10}")) {
			return Req.fail("请输入正确的手机号");
		}
		if (riderByPhone(r.s, phone) != null) {
			return Req.fail("该手机号已注册");
		}
		String error = checkCode(r.s, phone, "reg", r.get("code").trim());
		if (error != null) {
			return Req.fail(error);
		}
		if (password.length() < 6) {
			return Req.fail("密码不能低于6位");
		}
		JSONObject rider = newRider(r.s, phone, password);
		Db.arr(r.s, "riders").put(rider);
		Db.obj(r.s, "smscodes").remove(phone);
		r.s.print("New rider " + rider.optString("clerkid") + " registered with phone " + phone);
		return Req.ok(new JSONObject().put("uid", rider.optString("clerkid")));
	}

	/** Form POST phone, deviceid, token: sends a recovery code to a registered phone. */
	static Object forgetsendPhone(Req r) throws Exception {
		String phone = r.get("phone").trim();
		String error = checkPhoneAndToken(phone, r.get("deviceid"), r.get("token"));
		if (error != null) {
			return Req.fail(error);
		}
		if (riderByPhone(r.s, phone) == null) {
			return Req.fail("该手机号未注册");
		}
		sendCode(r.s, phone, "forget");
		return Req.ok(null);
	}

	/** GET phone, code: checks the recovery code and answers data.info.clerkid. */
	static Object forgetpwd(Req r) throws Exception {
		String phone = r.get("phone").trim();
		JSONObject rider = riderByPhone(r.s, phone);
		if (rider == null) {
			return Req.fail("该手机号未注册");
		}
		String error = checkCode(r.s, phone, "forget", r.get("code").trim());
		if (error != null) {
			return Req.fail(error);
		}
		Db.obj(r.s, "smscodes").getJSONObject(phone).put("verified", true);
		return Req.ok(new JSONObject().put("info", new JSONObject().put("clerkid", rider.optString("clerkid"))));
	}

	/** clerkid (query), password, repassword (body): sets the password after forgetpwd checked the code. */
	static Object setnewpwd(Req r) throws Exception {
		JSONObject rider = r.riderById(r.get("clerkid").trim());
		if (rider == null) {
			return Req.fail("用户不存在");
		}
		String phone = rider.optString("phone");
		JSONObject entry = Db.obj(r.s, "smscodes").optJSONObject(phone);
		if (entry == null || !"forget".equals(entry.optString("type")) || !entry.optBoolean("verified")) {
			return Req.fail("请先验证手机号");
		}
		String password = r.get("password").trim();
		if (password.isEmpty()) {
			return Req.fail("请输入新密码");
		}
		if (r.p.containsKey("repassword") && !password.equals(r.get("repassword").trim())) {
			return Req.fail("两次输入的密码不一致");
		}
		if (password.length() < 6) {
			return Req.fail("密码不能低于6位");
		}
		rider.put("password", password);
		Db.obj(r.s, "smscodes").remove(phone);
		return Req.ok(new JSONObject().put("clerkid", rider.optString("clerkid")));
	}

	// ---------------------------------------------------------------- helpers

	/** null when the phone is well formed and token is the lower-case hex MD5 of deviceid + phone. */
	static String checkPhoneAndToken(String phone, String deviceid, String token) throws Exception {
		if (phone.isEmpty()) {
			return "请输入手机号";
		}
		if (!phone.matches("1\\d{10}")) {
			return "请输入正确的手机号";
		}
		if (!AccountApi.md5(deviceid + phone).equalsIgnoreCase(token.trim())) {
			return "非法请求";
		}
		return null;
	}

	/** A new random 6-digit code of this type for the phone, printed and stored in db.smscodes. */
	static void sendCode(StubServer s, String phone, String type) throws JSONException {
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		JSONObject entry = new JSONObject();
		entry.put("code", code);
		entry.put("type", type);
		entry.put("time", System.currentTimeMillis());
		entry.put("verified", false);
		Db.obj(s, "smscodes").put(phone, entry);
		s.print("SMS to " + phone + ": " + code);
	}

	/** null when code is the live code of this type last sent to the phone. */
	static String checkCode(StubServer s, String phone, String type, String code) throws JSONException {
		JSONObject entry = Db.obj(s, "smscodes").optJSONObject(phone);
		if (entry == null || !type.equals(entry.optString("type"))) {
			return "请先获取验证码";
		}
		if (System.currentTimeMillis() - entry.optLong("time") > CODE_LIFE_MS) {
			return "验证码已过期，请重新获取";
		}
		if (code.isEmpty() || !code.equals(entry.optString("code"))) {
			return "验证码错误";
		}
		return null;
	}

	/** The rider whose phone or user name is this (login accepts either); null for an empty one. */
	static JSONObject riderByPhone(StubServer s, String phone) throws JSONException {
		JSONArray riders = Db.arr(s, "riders");
		for (int i = 0; i < riders.length(); i++) {
			JSONObject o = riders.getJSONObject(i);
			if (!phone.isEmpty() && (phone.equals(o.optString("phone")) || phone.equals(o.optString("username")))) {
				return o;
			}
		}
		return null;
	}

	/**
	 * A new unverified rider with the next free clerkid. Station-wide settings come from the
	 * station object or, failing that, from the first rider.
	 */
	static JSONObject newRider(StubServer s, String phone, String password) throws JSONException {
		JSONArray riders = Db.arr(s, "riders");
		long max = 1000;
		for (int i = 0; i < riders.length(); i++) {
			max = Math.max(max, (long) Db.num(riders.getJSONObject(i).optString("clerkid")));
		}
		JSONObject rider = new JSONObject();
		rider.put("clerkid", String.valueOf(max + 1));
		rider.put("clerkname", phone);
		rider.put("username", phone);
		rider.put("phone", phone);
		rider.put("password", password);
		rider.put("canuse", "0");
		rider.put("is_work", "0");
		rider.put("reason", "");
		rider.put("realname", "");
		rider.put("idcard", "");
		rider.put("clerkcost", "0.00");
		rider.put("clerkdeposit", "0.00");
		JSONObject station = Db.obj(s, "station");
		JSONObject first = riders.length() > 0 ? riders.getJSONObject(0) : new JSONObject();
		for (String key : new String[] { "stationid", "psgroupid", "report_time", "ghtsmusic", "roleid", "clerklogo" }) {
			rider.put(key, station.has(key) ? station.optString(key) : first.optString(key));
		}
		AccountApi.bond(s, rider);
		return rider;
	}
}
