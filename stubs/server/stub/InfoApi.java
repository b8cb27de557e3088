/*
 * Stand-in for the delivery backend's information endpoints: notices and help articles
 * (/news/json/lists, /news/json/one), the rider's ratings (commenttj, commentlist), the city /
 * district / business-district pickers (getcity, getdistrict, getbizdistrict), identity
 * verification (attestation) and the app update check (getversion). Replies are built from
 * StubServer.db.
 */
package stub;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoApi {

	public static void register(StubServer s) {
		s.onPath("/news/json/lists", InfoApi::newsLists);
		s.onPath("/news/json/one", InfoApi::newsOne);
		s.on("commenttj", InfoApi::commenttj);
		s.on("commentlist", InfoApi::commentlist);
		s.on("getcity", InfoApi::getcity);
		s.on("getdistrict", InfoApi::getdistrict);
		s.on("getbizdistrict", InfoApi::getbizdistrict);
		s.on("attestation", InfoApi::attestation);
		s.on("getversion", InfoApi::getversion);
	}

	/** Items of one cate, newest first; with a page 10 a page, without one all of them. */
	static Object newsLists(Req r) throws Exception {
		r.auth();
		List<JSONObject> items = Db.where(r.s, "news", "cate", r.get("cate"));
		Db.sortDesc(items, "addtime");
		if (!r.get("page").isEmpty()) {
			items = Db.page(items, Db.pageNo(r));
		}
		JSONArray list = new JSONArray();
		for (JSONObject n : items) {
			list.put(Db.pick(n, "id", "title", "addtime"));
		}
		return Req.ok(new JSONObject().put("lists", list));
	}

	static Object newsOne(Req r) throws Exception {
		r.auth();
		JSONObject n = Db.find(r.s, "news", "id", r.get("id"));
		if (n == null) {
			return Req.fail("该通知不存在");
		}
		return Req.ok(new JSONObject().put("info", Db.pick(n, "id", "cate", "title", "addtime", "content")));
	}

	/** Averages of the rider's comments; compoint is the mean overall score out of comallpoint 5. */
	static Object commenttj(Req r) throws Exception {
		JSONObject rider = r.auth();
		List<JSONObject> list = comments(r.s, rider.optString("clerkid"));
		double sudu = 0, service = 0, baozhuang = 0, system = 0;
		for (JSONObject c : list) {
			sudu += Db.num(c.optString("point_sudu"));
			service += Db.num(c.optString("point_service"));
			baozhuang += Db.num(c.optString("point_baozhuang"));
			system += Db.num(c.optString("point_system"));
		}
		int n = list.size();
		JSONObject tj = new JSONObject();
		tj.put("compoint", avg(system, n));
		tj.put("comallpoint", "5");
		tj.put("commentcounts", String.valueOf(n));
		tj.put("point_sudu", avg(sudu, n));
		tj.put("point_service", avg(service, n));
		tj.put("point_baozhuang", avg(baozhuang, n));
		return Req.ok(new JSONObject().put("tj", tj));
	}

	/** The rider's comments, newest first, 10 a page. */
	static Object commentlist(Req r) throws Exception {
		JSONObject rider = r.auth();
		List<JSONObject> list = comments(r.s, rider.optString("clerkid"));
		JSONArray out = new JSONArray();
		for (JSONObject c : Db.page(list, Db.pageNo(r))) {
			out.put(Db.pick(c, "id", "orderid", "receiver_name", "point_addtime", "point_sudu", "point_service",
					"point_baozhuang", "point_system", "point_content"));
		}
		return Req.ok(new JSONObject().put("commentlist", out));
	}

	static Object getcity(Req r) throws Exception {
		r.auth();
		JSONArray cities = Db.arr(r.s, "cities");
		JSONArray list = new JSONArray();
		for (int i = 0; i < cities.length(); i++) {
			list.put(Db.pick(cities.getJSONObject(i), "cityid", "cityname", "pinyin"));
		}
		return Req.ok(new JSONObject().put("lists", list));
	}

	/** The districts of cityid, joined with their city. */
	static Object getdistrict(Req r) throws Exception {
		r.auth();
		String cityid = r.get("cityid");
		JSONObject city = Db.find(r.s, "cities", "cityid", cityid);
		if (city == null) {
			return Req.fail("城市不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject d : Db.where(r.s, "districts", "cityid", cityid)) {
			JSONObject item = new JSONObject();
			item.put("cityid", cityid);
			item.put("cityname", city.optString("cityname"));
			item.put("pinyin", d.optString("pinyin"));
			item.put("districtid", d.optString("districtid"));
			item.put("districtname", d.optString("districtname"));
			item.put("allianceid", d.optString("allianceid"));
			item.put("alliancename", d.optString("alliancename"));
			list.put(item);
		}
		return Req.ok(new JSONObject().put("nopage_lists", list));
	}

	/** The business districts of districtid, joined with their district, city and station. */
	static Object getbizdistrict(Req r) throws Exception {
		r.auth();
		String districtid = r.get("districtid");
		JSONObject district = Db.find(r.s, "districts", "districtid", districtid);
		if (district == null) {
			return Req.fail("区域不存在");
		}
		JSONObject city = Db.find(r.s, "cities", "cityid", district.optString("cityid"));
		JSONObject station = Db.obj(r.s, "station");
		JSONArray list = new JSONArray();
		for (JSONObject b : Db.where(r.s, "bizdistricts", "districtid", districtid)) {
			String stationname = b.optString("stationname");
			if (station.optString("stationid").equals(b.optString("stationid"))
					&& !station.optString("stationname").isEmpty()) {
				stationname = station.optString("stationname");
			}
			JSONObject item = new JSONObject();
			item.put("cityid", district.optString("cityid"));
			item.put("cityname", city == null ? "" : city.optString("cityname"));
			item.put("pingyin", b.optString("pingyin"));
			item.put("allianceid", district.optString("allianceid"));
			item.put("alliancename", district.optString("alliancename"));
			item.put("bizdistrictid", b.optString("bizdistrictid"));
			item.put("bizdistrictname", b.optString("bizdistrictname"));
			item.put("districtid", districtid);
			item.put("districtname", district.optString("districtname"));
			item.put("stationid", b.optString("stationid"));
			item.put("stationname", stationname);
			list.put(item);
		}
		return Req.ok(new JSONObject().put("nopage_lists", list));
	}

	/** Stores realname and idcard on the rider and puts the rider under review (canuse "3"). */
	static Object attestation(Req r) throws Exception {
		JSONObject rider = r.auth();
		String realname = r.get("realname").trim();
		String idcard = r.get("idcard").trim();
		if (realname.isEmpty()) {
			return Req.fail("请输入真实姓名");
		}
		if (idcard.isEmpty()) {
			return Req.fail("请输入身份证号");
		}
		rider.put("realname", realname);
		rider.put("idcard", idcard);
		rider.put("canuse", "3");
		return Req.ok(new JSONObject().put("canuse", "3"));
	}

	static Object getversion(Req r) throws Exception {
		return Req.ok(Db.pick(Db.obj(r.s, "version"), "versioncode", "url"));
	}

	/** The rider's comments, newest first. */
	static List<JSONObject> comments(StubServer s, String clerkid) {
		List<JSONObject> out = Db.where(s, "comments", "clerkid", clerkid);
		Db.sortDesc(out, "point_addtime");
		return out;
	}

	static String avg(double sum, int n) {
		return String.format(Locale.US, "%.1f", n == 0 ? 0 : sum / n);
	}
}
