/*
 * Stand-in for the delivery backend's information endpoints: notices and help articles
 * (/news/json/lists, /news/json/one), the rider's ratings (commenttj, commentlist), the city /
 * district / business-district pickers (getcity, getdistrict, getbizdistrict), identity
 * verification (attestation) and the app update check (getversion). Replies are built from
 * StubServer.db.
 */
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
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
		synchronized (r.s) {
			r.auth();
			String cate = r.get("cate");
			List<JSONObject> items = new ArrayList<JSONObject>();
			JSONArray news = AccountApi.arr(r.s, "news");
			for (int i = 0; i < news.length(); i++) {
				JSONObject n = news.getJSONObject(i);
				if (n.optString("cate").equals(cate)) {
					items.add(n);
				}
			}
			sortDesc(items, "addtime");
			int from = 0, to = items.size();
			if (!r.get("page").isEmpty()) {
				int page = Math.max(1, (int) AccountApi.num(r.get("page")));
				from = (page - 1) * AccountApi.PAGE;
				to = Math.min(to, page * AccountApi.PAGE);
			}
			JSONArray list = new JSONArray();
			for (int i = from; i < to; i++) {
				JSONObject n = items.get(i);
				JSONObject item = new JSONObject();
				item.put("id", n.optString("id"));
				item.put("title", n.optString("title"));
				item.put("addtime", n.optString("addtime"));
				list.put(item);
			}
			JSONObject data = new JSONObject();
			data.put("lists", list);
			return Req.ok(data);
		}
	}

	static Object newsOne(Req r) throws Exception {
		synchronized (r.s) {
			r.auth();
			JSONArray news = AccountApi.arr(r.s, "news");
			for (int i = 0; i < news.length(); i++) {
				JSONObject n = news.getJSONObject(i);
				if (n.optString("id").equals(r.get("id"))) {
					JSONObject info = new JSONObject();
					info.put("id", n.optString("id"));
					info.put("cate", n.optString("cate"));
					info.put("title", n.optString("title"));
					info.put("addtime", n.optString("addtime"));
					info.put("content", n.optString("content"));
					JSONObject data = new JSONObject();
					data.put("info", info);
					return Req.ok(data);
				}
			}
			return Req.fail("该通知不存在");
		}
	}

	/** Averages of the rider's comments; compoint is the mean overall score out of comallpoint 5. */
	static Object commenttj(Req r) throws Exception {
		synchronized (r.s) {
			JSONObject rider = r.auth();
			List<JSONObject> list = comments(r.s, rider.optString("clerkid"));
			double sudu = 0, service = 0, baozhuang = 0, system = 0;
			for (JSONObject c : list) {
				sudu += AccountApi.num(c.optString("point_sudu"));
				service += AccountApi.num(c.optString("point_service"));
				baozhuang += AccountApi.num(c.optString("point_baozhuang"));
				system += AccountApi.num(c.optString("point_system"));
			}
			int n = list.size();
			JSONObject tj = new JSONObject();
			tj.put("compoint", avg(system, n));
			tj.put("comallpoint", "5");
			tj.put("commentcounts", String.valueOf(n));
			tj.put("point_sudu", avg(sudu, n));
			tj.put("point_service", avg(service, n));
			tj.put("point_baozhuang", avg(baozhuang, n));
			JSONObject data = new JSONObject();
			data.put("tj", tj);
			return Req.ok(data);
		}
	}

	/** The rider's comments, newest first, 10 a page. */
	static Object commentlist(Req r) throws Exception {
		synchronized (r.s) {
			JSONObject rider = r.auth();
			List<JSONObject> list = comments(r.s, rider.optString("clerkid"));
			int page = Math.max(1, (int) AccountApi.num(r.get("page")));
			JSONArray out = new JSONArray();
			for (int i = (page - 1) * AccountApi.PAGE; i < list.size() && i < page * AccountApi.PAGE; i++) {
				JSONObject c = list.get(i);
				JSONObject item = new JSONObject();
				for (String key : new String[] { "id", "orderid", "receiver_name", "point_addtime", "point_sudu",
						"point_service", "point_baozhuang", "point_system", "point_content" }) {
					item.put(key, c.optString(key));
				}
				out.put(item);
			}
			JSONObject data = new JSONObject();
			data.put("commentlist", out);
			return Req.ok(data);
		}
	}

	static Object getcity(Req r) throws Exception {
		synchronized (r.s) {
			r.auth();
			JSONArray cities = AccountApi.arr(r.s, "cities");
			JSONArray list = new JSONArray();
			for (int i = 0; i < cities.length(); i++) {
				JSONObject c = cities.getJSONObject(i);
				JSONObject item = new JSONObject();
				item.put("cityid", c.optString("cityid"));
				item.put("cityname", c.optString("cityname"));
				item.put("pinyin", c.optString("pinyin"));
				list.put(item);
			}
			JSONObject data = new JSONObject();
			data.put("lists", list);
			return Req.ok(data);
		}
	}

	/** The districts of cityid, joined with their city. */
	static Object getdistrict(Req r) throws Exception {
		synchronized (r.s) {
			r.auth();
			String cityid = r.get("cityid");
			JSONObject city = find(r.s, "cities", "cityid", cityid);
			if (city == null) {
				return Req.fail("城市不存在");
			}
			JSONArray districts = AccountApi.arr(r.s, "districts");
			JSONArray list = new JSONArray();
			for (int i = 0; i < districts.length(); i++) {
				JSONObject d = districts.getJSONObject(i);
				if (d.optString("cityid").equals(cityid)) {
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
			}
			JSONObject data = new JSONObject();
			data.put("nopage_lists", list);
			return Req.ok(data);
		}
	}

	/** The business districts of districtid, joined with their district, city and station. */
	static Object getbizdistrict(Req r) throws Exception {
		synchronized (r.s) {
			r.auth();
			String districtid = r.get("districtid");
			JSONObject district = find(r.s, "districts", "districtid", districtid);
			if (district == null) {
				return Req.fail("区域不存在");
			}
			JSONObject city = find(r.s, "cities", "cityid", district.optString("cityid"));
			JSONObject station = r.s.db.optJSONObject("station");
			JSONArray bizs = AccountApi.arr(r.s, "bizdistricts");
			JSONArray list = new JSONArray();
			for (int i = 0; i < bizs.length(); i++) {
				JSONObject b = bizs.getJSONObject(i);
				if (b.optString("districtid").equals(districtid)) {
					String stationname = b.optString("stationname");
					if (station != null && station.optString("stationid").equals(b.optString("stationid"))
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
			}
			JSONObject data = new JSONObject();
			data.put("nopage_lists", list);
			return Req.ok(data);
		}
	}

	/** Stores realname and idcard on the rider and puts the rider under review (canuse "3"). */
	static Object attestation(Req r) throws Exception {
		synchronized (r.s) {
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
			JSONObject data = new JSONObject();
			data.put("canuse", "3");
			return Req.ok(data);
		}
	}

	static Object getversion(Req r) throws Exception {
		synchronized (r.s) {
			JSONObject v = AccountApi.obj(r.s, "version");
			JSONObject data = new JSONObject();
			data.put("versioncode", v.optString("versioncode"));
			data.put("url", v.optString("url"));
			return Req.ok(data);
		}
	}

	// ---------------------------------------------------------------- helpers

	static List<JSONObject> comments(StubServer s, String clerkid) throws JSONException {
		JSONArray all = AccountApi.arr(s, "comments");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.optString("clerkid").equals(clerkid)) {
				out.add(c);
			}
		}
		sortDesc(out, "point_addtime");
		return out;
	}

	static String avg(double sum, int n) {
		return String.format(Locale.US, "%.1f", n == 0 ? 0 : sum / n);
	}

	static void sortDesc(List<JSONObject> list, final String key) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(key).compareTo(a.optString(key));
			}
		});
	}

	static JSONObject find(StubServer s, String arrayKey, String idKey, String id) throws JSONException {
		JSONArray a = AccountApi.arr(s, arrayKey);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (!id.isEmpty() && o.optString(idKey).equals(id)) {
				return o;
			}
		}
		return null;
	}
}
