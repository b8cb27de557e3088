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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {

	/** The deposit state a rider's bindinfo holds, as the app reads it. */
	static final String[] BOND_KEYS = { "is_Bond", "part_deposit", "Bond_text", "Bond_cost", "Bond_rule",
			"Bond_status" };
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
		JSONObject rider = r.auth();
		String today = Db.now().substring(0, 10);
		double todayIncome = 0, allIncome = 0;
		for (JSONObject row : rows(r.s, rider.optString("clerkid"), "1")) {
			double cost = Db.num(row.optString("cost"));
			allIncome += cost;
			if (row.optString("addtime").startsWith(today)) {
				todayIncome += cost;
			}
		}
		JSONObject data = Db.pick(bond(r.s, rider), BOND_KEYS);
		data.put("todayIncome", Db.money(todayIncome));
		data.put("allIncome", Db.money(allIncome));
		data.put("clerkcost", balance(rider));
		data.put("part_withdrawals", Db.money(minWithdraw(r.s)));
		return Req.ok(data);
	}

	/** Bound card: data.info object; no card: data.info "" (MyAccountActivity reads that as unbound). */
	static Object bankinfo(Req r) throws Exception {
		JSONObject rider = r.auth();
		if (!bound(rider)) {
			return Req.ok(new JSONObject().put("info", ""));
		}
		String card = rider.optString("cardnum");
		String tail = tail(card);
		JSONObject info = new JSONObject();
		info.put("id", rider.optString("bankid", rider.optString("clerkid")));
		info.put("userid", rider.optString("clerkid"));
		info.put("usertype", "2");
		info.put("bankname", rider.optString("bankname"));
		info.put("cardnum", card);
		info.put("bankaccount", rider.optString("bankaccount"));
		info.put("showbankinfo", rider.optString("bankaccount") + "(尾号" + tail + ")");
		info.put("showtxinfo", "可提现金额" + balance(rider) + "元");
		info.put("showtip", "单笔最低提现" + Db.money(minWithdraw(r.s)) + "元，1-3个工作日到账");
		info.put("showcardnum", "**** **** **** " + tail);
		return Req.ok(new JSONObject().put("info", info));
	}

	static Object userinfo(Req r) throws Exception {
		JSONObject rider = r.auth();
		JSONObject info = Db.pick(rider, "clerkid", "clerkname", "realname", "phone", "canuse");
		return Req.ok(new JSONObject().put("userinfo", info));
	}

	/** All banks, or those whose name contains the "name" parameter. */
	static Object getbanklist(Req r) throws Exception {
		r.auth();
		String name = r.get("name").trim();
		JSONArray banks = Db.arr(r.s, "banks");
		JSONArray list = new JSONArray();
		for (int i = 0; i < banks.length(); i++) {
			JSONObject b = banks.getJSONObject(i);
			if (name.isEmpty() || b.optString("name").contains(name)) {
				list.put(Db.pick(b, "id", "name", "type"));
			}
		}
		return Req.ok(new JSONObject().put("banklist", list));
	}

	/** Binds (or, from the edit screen, replaces) the rider's card; the holder is the rider. */
	static Object bindbank(Req r) throws Exception {
		JSONObject rider = r.auth();
		String card = r.get("cardnum").replace(" ", "");
		String bankName = r.get("bankaccount").trim();
		if (!card.matches("\\d{16,19}")) {
			return Req.fail("请输入正确的银行卡号");
		}
		JSONObject bank = Db.find(r.s, "banks", "name", bankName);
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

	/** type 1 income rows, type 2 withdrawal rows, newest first, 10 a page. */
	static Object accountdetail(Req r) throws Exception {
		JSONObject rider = r.auth();
		String type = r.get("type").isEmpty() ? "1" : r.get("type");
		JSONArray list = new JSONArray();
		for (JSONObject row : Db.page(rows(r.s, rider.optString("clerkid"), type), Db.pageNo(r))) {
			list.put(Db.pick(row, "id", "addtime", "cost", "title", "content"));
		}
		return Req.ok(new JSONObject().put("lists", list));
	}

	static Object regulation(Req r) throws Exception {
		r.auth();
		String content = String.format(Db.obj(r.s, "regulation").optString("content"), Db.money(minWithdraw(r.s)));
		return Req.ok(new JSONObject().put("content", content));
	}

	/** Lowers the balance by withcost and adds a withdrawal row. */
	static Object withdrawals(Req r) throws Exception {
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
			return Req.fail("最低提现额度" + Db.money(min) + "元");
		}
		double balance = Db.num(balance(rider));
		if (Math.round(amount * 100) > Math.round(balance * 100)) {
			return Req.fail("提现金额不能超过账户余额" + Db.money(balance) + "元");
		}
		rider.put("clerkcost", Db.money((Math.round(balance * 100) - Math.round(amount * 100)) / 100.0));
		addRow(r.s, rider, "2", "提现", amount, Db.now(),
				"提现至" + rider.optString("bankaccount") + "(尾号" + tail(rider.optString("cardnum")) + ")，审核中");
		return Req.ok(null);
	}

	// ---------------------------------------------------------------- deposit

	/** Refunds a paid deposit (back the way it was paid, not to the balance). */
	static Object bondReturn(Req r) throws Exception {
		JSONObject rider = r.auth();
		JSONObject bond = bond(r.s, rider);
		if (!"1".equals(bond.optString("is_Bond"))) {
			return Req.fail("您还未缴纳保证金");
		}
		bond.put("is_Bond", "0");
		bond.put("Bond_status", "0");
		bond.put("Bond_text", String.format(Db.obj(r.s, "deposit").optString("text_unpaid"), bond.optString("Bond_cost")));
		if (rider.has("clerkdeposit")) {
			rider.put("clerkdeposit", "0.00");
		}
		r.s.print("Deposit refund for rider " + rider.optString("clerkid") + ": " + bond.optString("Bond_cost"));
		return Req.ok(null);
	}

	// ---------------------------------------------------------------- payment gateway acts

	/** {"error":"false","msg":{"paylist":[...]}}; an unknown uid gets {"error":"true","msg":"nologin"}. */
	static Object apppaylist(Req r) throws Exception {
		if (r.riderById(r.get("uid")) == null) {
			return payError("nologin");
		}
		JSONArray all = Db.arr(r.s, "paylist");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (!"0".equals(p.optString("install"))) {
				list.put(new JSONObject(p.toString()));
			}
		}
		return payOk(new JSONObject().put("paylist", list));
	}

	/** Creates an unpaid pay order for the deposit due and hands out what the chosen SDK needs. */
	static Object paydata(Req r) throws Exception {
		JSONObject rider = r.riderById(r.get("uid"));
		if (rider == null) {
			return payError("nologin");
		}
		String code = r.get("code");
		if (Db.find(r.s, "paylist", "code", code) == null) {
			return payError("不支持的支付方式");
		}
		JSONObject bond = bond(r.s, rider);
		if ("1".equals(bond.optString("is_Bond"))) {
			return payError("您已缴纳保证金");
		}
		if ("1".equals(bond.optString("Bond_status"))) {
			return payError(bond.optString("Bond_text"));
		}
		String cost = Db.money(Db.num(bond.optString("Bond_cost")));
		String orderid = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
				+ rider.optString("clerkid") + (100 + RANDOM.nextInt(900));
		JSONObject order = new JSONObject();
		order.put("orderid", orderid);
		order.put("clerkid", rider.optString("clerkid"));
		order.put("code", code);
		order.put("dopaytype", r.get("dopaytype"));
		order.put("cost", cost);
		order.put("status", "unpaid");
		order.put("addtime", Db.now());
		Db.arr(r.s, "payorders").put(order);

		JSONObject config = Db.obj(r.s, "payconfig");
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
			// The prepay id is made up here from the day, the time and random hex, unlike WeChat
			// Pay, where a prepay id is issued by WeChat's unified-order API, so the app is handed
			// an id that WeChat never issued.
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
		return payOk(new JSONObject().put("info", info));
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

	static boolean bound(JSONObject rider) {
		return !rider.optString("cardnum").isEmpty() && !rider.optString("bankaccount").isEmpty();
	}

	/** The last four digits of a card number. */
	static String tail(String card) {
		return card.length() > 4 ? card.substring(card.length() - 4) : card;
	}

	static double minWithdraw(StubServer s) throws JSONException {
		return Db.num(Db.obj(s, "regulation").optString("part_withdrawals", "0"));
	}

	/** The balance "clerkcost" as an amount. */
	static String balance(JSONObject rider) {
		return Db.money(Db.num(rider.optString("clerkcost")));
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
		JSONObject dep = Db.obj(s, "deposit");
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

	/** Adds a row to db.accountrows: type 1 income, type 2 withdrawal. */
	static void addRow(StubServer s, JSONObject rider, String type, String title, double cost, String addtime,
			String content) throws JSONException {
		JSONArray rows = Db.arr(s, "accountrows");
		JSONObject row = new JSONObject();
		row.put("id", Db.nextId(rows));
		row.put("clerkid", rider.optString("clerkid"));
		row.put("type", type);
		row.put("title", title);
		row.put("cost", Db.money(cost));
		row.put("addtime", addtime);
		row.put("content", content);
		rows.put(row);
	}

	/** The rider's account rows of one type, newest first. */
	static List<JSONObject> rows(StubServer s, String clerkid, String type) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : Db.where(s, "accountrows", "clerkid", clerkid)) {
			if (row.optString("type").equals(type)) {
				out.add(row);
			}
		}
		Db.sortDesc(out, "addtime");
		return out;
	}

	/** Random lower-case hex of this many bytes. */
	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	static String md5(String text) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
