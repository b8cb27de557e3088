/*
 * Stand-in for the delivery backend's account endpoints: balance and income (myaccount), bank card
 * (bankinfo, userinfo, getbanklist, bindbank), income / withdrawal rows (accountdetail), withdrawal
 * rules and requests (regulation, withdrawals), the bond deposit (bondReturn) and the
 * payment gateway's pay list / pay data acts (apppaylist, paydata). Everything is read from and
 * written to StubServer.db; a payment is only ever recorded as unpaid.
 */
package stub;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {

	static final int PAGE = 10;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(StubServer s) {
		s.on("myaccount", AccountApi::myaccount);
		s.on("bankinfo", AccountApi::bankinfo);
		s.on("userinfo", AccountApi::userinfo);
		s.on("getbanklist", AccountApi::getbanklist);
		s.on("bindbank", AccountApi::bindbank);
		s.on("accountdetail", AccountApi::accountdetail);
		s.on("regulation", AccountApi::regulation);
		s.on("withdrawals", AccountApi::withdrawals);
		s.on("bondReturn", AccountApi::bondReturn);
		s.onAct("apppaylist", AccountApi::apppaylist);
		s.onAct("paydata", AccountApi::paydata);
	}

	// ---------------------------------------------------------------- account

	static Object myaccount(Req r) throws Exception {
		synchronized (r.s) {
			JSONObject rider = r.auth();
			String id = rider.optString("clerkid");
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			double todayIncome = 0, allIncome = 0;
			for (JSONObject row : rows(r.s, id, "1")) {
				double cost = num(row.optString("cost"));
				allIncome += cost;
				if (row.optString("addtime").startsWith(today)) {
					todayIncome += cost;
				}
			}
			JSONObject bond = bond(r.s, rider);
			JSONObject data = new JSONObject();
			data.put("todayIncome", money(todayIncome));
			data.put("allIncome", money(allIncome));
			data.put("clerkcost", balance(r.s, rider));
			data.put("is_Bond", bond.optString("is_Bond"));
			data.put("Bond_cost", bond.optString("Bond_cost"));
			data.put("Bond_rule", bond.optString("Bond_rule"));
			data.put("part_deposit", bond.optString("part_deposit"));
			data.put("Bond_status", bond.optString("Bond_status"));
			data.put("Bond_text", bond.optString("Bond_text"));
			data.put("part_withdrawals", money(minWithdraw(r.s)));
			return Req.ok(data);
		}
	}

	/** Bound card: data.info object; no card: data.info "" (MyAccountActivity reads that as unbound). */
	static Object bankinfo(Req r) throws Exception {
		synchronized (r.s) {
			JSONObject rider = r.auth();
			JSONObject data = new JSONObject();
			if (!bound(rider)) {
				data.put("info", "");
				return Req.ok(data);
			}
			String card = rider.optString("cardnum");
			String tail = card.length() > 4 ? card.substring(card.length() - 4) : card;
			String balance = balance(r.s, rider);
			String min = money(minWithdraw(r.s));
			JSONObject info = new JSONObject();
			info.put("id", rider.optString("bankid", rider.optString("clerkid")));
			info.put("userid", rider.optString("clerkid"));
			info.put("usertype", "2");
			info.put("bankname", rider.optString("bankname"));
			info.put("cardnum", card);
			info.put("bankaccount", rider.optString("bankaccount"));
			info.put("showbankinfo", rider.optString("bankaccount") + "(尾号" + tail + ")");
			info.put("showtxinfo", "可提现金额" + balance + "元");
			info.put("showtip", "单笔最低提现" + min + "元，1-3个工作日到账");
			info.put("showcardnum", "**** **** **** " + tail);
			data.put("info", info);
			return Req.ok(data);
		}
	}

	static Object userinfo(Req r) throws Exception {
		synchronized (r.s) {
			JSONObject rider = r.auth();
			JSONObject info = new JSONObject();
			info.put("clerkid", rider.optString("clerkid"));
			info.put("clerkname", rider.optString("clerkname"));
			info.put("realname", rider.optString("realname"));
			info.put("phone", phone(rider));
			info.put("canuse", rider.optString("canuse"));
			JSONObject data = new JSONObject();
			data.put("userinfo", info);
			return Req.ok(data);
		}
	}

	/** All banks, or those whose name contains the "name" parameter. */
	static Object getbanklist(Req r) throws Exception {
		synchronized (r.s) {
			r.auth();
			String name = r.get("name").trim();
			JSONArray banks = arr(r.s, "banks");
			JSONArray list = new JSONArray();
			for (int i = 0; i < banks.length(); i++) {
				JSONObject b = banks.getJSONObject(i);
				if (name.isEmpty() || b.optString("name").contains(name)) {
					JSONObject item = new JSONObject();
					item.put("id", b.optString("id"));
					item.put("name", b.optString("name"));
					item.put("type", b.optString("type"));
					list.put(item);
				}
			}
			JSONObject data = new JSONObject();
			data.put("banklist", list);
			return Req.ok(data);
		}
	}

	/** Binds (or, from the edit screen, replaces) the rider's card; the holder is the rider. */
	static Object bindbank(Req r) throws Exception {
		synchronized (r.s) {
			JSONObject rider = r.auth();
			String card = r.get("cardnum").replace(" ", "");
			String bankName = r.get("bankaccount").trim();
			if (!card.matches("\\d{16,19}")) {
				return Req.fail("请输入正确的银行卡号");
			}
			JSONObject bank = null;
			JSONArray banks = arr(r.s, "banks");
			for (int i = 0; i < banks.length(); i++) {
				if (banks.getJSONObject(i).optString("name").equals(bankName)) {
					bank = banks.getJSONObject(i);
				}
			}
			if (bank == null) {
				return Req.fail("请选择开户行");
			}
			String holder = rider.optString("realname");
			if (holder.isEmpty()) {
				holder = rider.optString("clerkname");
			}
			rider.put("cardnum", card);
			rider.put("bankaccount", bankName);
			rider.put("bankname", holder);
			rider.put("bankid", bank.optString("id"));
			return Req.ok(null);
		}
	}

	/** type 1 income rows, type 2 withdrawal rows, newest first, 10 a page. */
	static Object accountdetail(Req r) throws Exception {
		synchronized (r.s) {
			JSONObject rider = r.auth();
			String type = r.get("type").isEmpty() ? "1" : r.get("type");
			List<JSONObject> rows = rows(r.s, rider.optString("clerkid"), type);
			int page = Math.max(1, (int) num(r.get("page")));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * PAGE; i < rows.size() && i < page * PAGE; i++) {
				JSONObject row = rows.get(i);
				JSONObject item = new JSONObject();
				item.put("id", row.optString("id"));
				item.put("addtime", row.optString("addtime"));
				item.put("cost", row.optString("cost"));
				item.put("title", row.optString("title"));
				item.put("content", row.optString("content"));
				list.put(item);
			}
			JSONObject data = new JSONObject();
			data.put("lists", list);
			return Req.ok(data);
		}
	}

	static Object regulation(Req r) throws Exception {
		synchronized (r.s) {
			r.auth();
			JSONObject reg = obj(r.s, "regulation");
			JSONObject data = new JSONObject();
			data.put("content", String.format(reg.optString("content"), money(minWithdraw(r.s))));
			return Req.ok(data);
		}
	}

	/** Lowers the balance by withcost and adds a withdrawal row. */
	static Object withdrawals(Req r) throws Exception {
		synchronized (r.s) {
			JSONObject rider = r.auth();
			double amount;
			try {
				amount = Double.parseDouble(r.get("withcost").trim());
			} catch (NumberFormatException e) {
				return Req.fail("请输入正确的提现金额");
			}
			if (!(amount > 0)) {
				return Req.fail("请输入正确的提现金额");
			}
			if (!bound(rider)) {
				return Req.fail("您还未绑定银行卡！");
			}
			double min = minWithdraw(r.s);
			if (amount < min) {
				return Req.fail("最低提现额度" + money(min) + "元");
			}
			double balance = num(balance(r.s, rider));
			if (Math.round(amount * 100) > Math.round(balance * 100)) {
				return Req.fail("提现金额不能超过账户余额" + money(balance) + "元");
			}
			rider.put("clerkcost", money((Math.round(balance * 100) - Math.round(amount * 100)) / 100.0));
			String card = rider.optString("cardnum");
			String tail = card.length() > 4 ? card.substring(card.length() - 4) : card;
			JSONObject row = new JSONObject();
			row.put("id", nextId(arr(r.s, "accountrows")));
			row.put("clerkid", rider.optString("clerkid"));
			row.put("type", "2");
			row.put("title", "提现");
			row.put("cost", money(amount));
			row.put("content", "提现至" + rider.optString("bankaccount") + "(尾号" + tail + ")，审核中");
			row.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			arr(r.s, "accountrows").put(row);
			return Req.ok(null);
		}
	}

	// ---------------------------------------------------------------- deposit

	/** Refunds a paid deposit (back the way it was paid, not to the balance). */
	static Object bondReturn(Req r) throws Exception {
		synchronized (r.s) {
			JSONObject rider = r.auth();
			JSONObject bond = bond(r.s, rider);
			if (!"1".equals(bond.optString("is_Bond"))) {
				return Req.fail("您还未缴纳保证金");
			}
			bond.put("is_Bond", "0");
			bond.put("Bond_status", "0");
			bond.put("Bond_text", String.format(obj(r.s, "deposit").optString("text_unpaid"), bond.optString("Bond_cost")));
			if (rider.has("clerkdeposit")) {
				rider.put("clerkdeposit", "0.00");
			}
			r.s.print("Deposit refund for rider " + rider.optString("clerkid") + ": " + bond.optString("Bond_cost"));
			return Req.ok(null);
		}
	}

	// ---------------------------------------------------------------- payment gateway acts

	/** {"error":"false","msg":{"paylist":[...]}}; an unknown uid gets {"error":"true","msg":"nologin"}. */
	static Object apppaylist(Req r) throws Exception {
		synchronized (r.s) {
			JSONObject rider = r.riderById(r.get("uid"));
			if (rider == null) {
				return payError("nologin");
			}
			JSONArray all = arr(r.s, "paylist");
			JSONArray list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject p = all.getJSONObject(i);
				if (!"0".equals(p.optString("install"))) {
					list.put(new JSONObject(p.toString()));
				}
			}
			JSONObject msg = new JSONObject();
			msg.put("paylist", list);
			return payOk(msg);
		}
	}

	/** Creates an unpaid pay order for the deposit due and hands out what the chosen SDK needs. */
	static Object paydata(Req r) throws Exception {
		synchronized (r.s) {
			JSONObject rider = r.riderById(r.get("uid"));
			if (rider == null) {
				return payError("nologin");
			}
			String code = r.get("code");
			JSONObject method = null;
			JSONArray all = arr(r.s, "paylist");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optString("code").equals(code)) {
					method = all.getJSONObject(i);
				}
			}
			if (method == null) {
				return payError("不支持的支付方式");
			}
			JSONObject bond = bond(r.s, rider);
			if ("1".equals(bond.optString("is_Bond"))) {
				return payError("您已缴纳保证金");
			}
			if ("1".equals(bond.optString("Bond_status"))) {
				return payError(bond.optString("Bond_text"));
			}
			String cost = money(num(bond.optString("Bond_cost")));
			String orderid = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
					+ rider.optString("clerkid") + (100 + RANDOM.nextInt(900));
			JSONObject order = new JSONObject();
			order.put("orderid", orderid);
			order.put("clerkid", rider.optString("clerkid"));
			order.put("code", code);
			order.put("dopaytype", r.get("dopaytype"));
			order.put("cost", cost);
			order.put("status", "unpaid");
			order.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			arr(r.s, "payorders").put(order);

			JSONObject config = obj(r.s, "payconfig");
			JSONObject info = new JSONObject();
			if (code.equals("alipayapp")) {
				JSONObject ali = config.optJSONObject("alipay");
				if (ali == null) {
					return payError("支付宝未配置");
				}
				info.put("orderid", orderid);
				info.put("paytype", "保证金充值");
				info.put("RSA_PRIVATE", ali.optString("RSA_PRIVATE"));
				info.put("RSA_PUBLIC", ali.optString("RSA_PUBLIC"));
				info.put("SELLER", ali.optString("SELLER"));
				info.put("PARTNER", ali.optString("PARTNER"));
				info.put("Notify_Url", ali.optString("Notify_Url"));
				info.put("cost", cost);
			} else if (code.equals("weixinapp")) {
				JSONObject wx = config.optJSONObject("weixin");
				if (wx == null) {
					return payError("微信支付未配置");
				}
				String prepayid = "wx" + new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date()) + hex(12);
				String noncestr = hex(16);
				String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
				String pkg = "Sign=WXPay";
				// WeChat app-pay signature: the fields sorted by name, then &key=<merchant key>, MD5 upper case
				String signText = "appid=" + wx.optString("appid") + "&noncestr=" + noncestr + "&package=" + pkg
						+ "&partnerid=" + wx.optString("partnerid") + "&prepayid=" + prepayid
						+ "&timestamp=" + timestamp + "&key=" + wx.optString("key");
				info.put("appid", wx.optString("appid"));
				info.put("partnerid", wx.optString("partnerid"));
				info.put("prepayid", prepayid);
				info.put("noncestr", noncestr);
				info.put("timestamp", timestamp);
				info.put("package", pkg);
				info.put("sign", md5(signText).toUpperCase(Locale.US));
				order.put("prepayid", prepayid);
			} else {
				info.put("orderid", orderid);
				info.put("cost", cost);
			}
			r.s.print("Pay order " + orderid + " (" + code + ", " + cost + ") for rider "
					+ rider.optString("clerkid") + ": unpaid");
			JSONObject msg = new JSONObject();
			msg.put("info", info);
			return payOk(msg);
		}
	}

	// ---------------------------------------------------------------- helpers

	static JSONObject payOk(JSONObject msg) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("error", "false");
		o.put("msg", msg);
		return o;
	}

	static JSONObject payError(String text) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("error", "true");
		o.put("msg", text);
		return o;
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** db array under key, created when missing. */
	static JSONArray arr(StubServer s, String key) throws JSONException {
		JSONArray a = s.db.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			s.db.put(key, a);
		}
		return a;
	}

	/** db object under key, created when missing. */
	static JSONObject obj(StubServer s, String key) throws JSONException {
		JSONObject o = s.db.optJSONObject(key);
		if (o == null) {
			o = new JSONObject();
			s.db.put(key, o);
		}
		return o;
	}

	static String nextId(JSONArray a) {
		long max = 0;
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null) {
				max = Math.max(max, (long) num(o.optString("id")));
			}
		}
		return String.valueOf(max + 1);
	}

	/** The rider's phone: "phone", else "clerkphone", else "username". */
	static String phone(JSONObject rider) {
		String p = rider.optString("phone");
		if (p.isEmpty()) {
			p = rider.optString("clerkphone");
		}
		if (p.isEmpty()) {
			p = rider.optString("username");
		}
		return p;
	}

	static boolean bound(JSONObject rider) {
		return !rider.optString("cardnum").isEmpty() && !rider.optString("bankaccount").isEmpty();
	}

	static double minWithdraw(StubServer s) throws JSONException {
		return num(obj(s, "regulation").optString("part_withdrawals", "0"));
	}

	/**
	 * The balance "clerkcost". A rider without one gets income minus withdrawals from the rows,
	 * written onto the rider.
	 */
	static String balance(StubServer s, JSONObject rider) throws JSONException {
		if (!rider.has("clerkcost")) {
			String id = rider.optString("clerkid");
			double sum = 0;
			for (JSONObject row : rows(s, id, "1")) {
				sum += num(row.optString("cost"));
			}
			for (JSONObject row : rows(s, id, "2")) {
				sum -= num(row.optString("cost"));
			}
			rider.put("clerkcost", money(Math.max(0, sum)));
		}
		return money(num(rider.optString("clerkcost")));
	}

	/**
	 * The rider's deposit state (rider.bindinfo), with missing keys filled from db.deposit and
	 * written back.
	 */
	static JSONObject bond(StubServer s, JSONObject rider) throws JSONException {
		JSONObject b = rider.optJSONObject("bindinfo");
		if (b == null) {
			b = new JSONObject();
			rider.put("bindinfo", b);
		}
		JSONObject dep = obj(s, "deposit");
		String amount = dep.optString("amount", "0.00");
		if (!b.has("Bond_cost")) {
			b.put("Bond_cost", amount);
		}
		String cost = b.optString("Bond_cost");
		if (!b.has("is_Bond")) {
			b.put("is_Bond", "0");
		}
		if (!b.has("part_deposit")) {
			b.put("part_deposit", dep.optString("part_deposit", "1"));
		}
		if (!b.has("Bond_status")) {
			b.put("Bond_status", "0");
		}
		if (!b.has("Bond_rule")) {
			b.put("Bond_rule", String.format(dep.optString("rules"), cost));
		}
		if (!b.has("Bond_text")) {
			String text = "1".equals(b.optString("is_Bond")) ? dep.optString("text_paid") : dep.optString("text_unpaid");
			b.put("Bond_text", String.format(text, cost));
		}
		return b;
	}

	/** The rider's account rows of one type, newest first. */
	static List<JSONObject> rows(StubServer s, String clerkid, String type) throws JSONException {
		JSONArray all = arr(s, "accountrows");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			if (row.optString("clerkid").equals(clerkid) && row.optString("type").equals(type)) {
				out.add(row);
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("addtime").compareTo(a.optString("addtime"));
			}
		});
		return out;
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte x : d) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
