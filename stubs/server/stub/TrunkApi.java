// Stand-in for the app's backend: sign-in, register switch, work on/off, rider status, position reports
// (endpoints validateClerk, login, psallorderlists, work, stopwork, psystatus, loginout, iswork, report).
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrunkApi {

    public static void register(StubServer s) {
        s.on("validateClerk", r -> validateClerk(r));
        s.on("login", r -> login(r));
        s.on("psallorderlists", r -> psallorderlists(r));
        s.on("work", r -> work(r, true));
        s.on("stopwork", r -> work(r, false));
        s.on("psystatus", r -> psystatus(r));
        s.on("loginout", r -> loginout(r));
        s.on("iswork", r -> iswork(r));
        s.on("report", r -> report(r));
        LinkApi.register(s);
    }

    /** Whether the station lets riders register: data.part_regester ("2" shows the register link). */
    static Object validateClerk(Req r) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("part_regester", station(r.s).optString("part_regester", "1"));
        return Req.ok(data);
    }

    /** username (phone or user name) and password; replies data.userinfo with the nested bindinfo. */
    static Object login(Req r) throws JSONException {
        String name = r.get("username").trim();
        String pass = r.get("password");
        JSONObject rider = null;
        JSONArray riders = r.s.db.getJSONArray("riders");
        for (int i = 0; i < riders.length() && !name.isEmpty(); i++) {
            JSONObject one = riders.getJSONObject(i);
            if (name.equals(one.optString("username")) || name.equals(one.optString("phone"))) {
                rider = one;
                break;
            }
        }
        if (rider == null || !pass.equals(rider.optString("password"))) {
            return Req.fail("用户名或密码错误");
        }
        rider.put("clientid", r.get("clientid"));
        JSONObject st = station(r.s);
        JSONObject info = new JSONObject();
        info.put("clerkid", rider.optString("clerkid"));
        info.put("clerkname", rider.optString("clerkname"));
        info.put("stationphone", st.optString("stationphone"));
        info.put("stationid", rider.optString("stationid"));
        info.put("psgroupid", rider.optString("psgroupid"));
        info.put("ghtsmusic", rider.optString("ghtsmusic"));
        info.put("is_work", rider.optString("is_work", "0"));
        info.put("canuse", rider.optString("canuse"));
        info.put("reason", rider.optString("reason"));
        info.put("kefu_phone", st.optString("kefu_phone"));
        info.put("report_time", rider.optString("report_time"));
        info.put("clerklogo", rider.optString("clerklogo"));
        info.put("roleid", rider.optString("roleid", "1"));
        info.put("clerkdeposit", rider.optString("clerkdeposit"));
        JSONObject bond = rider.optJSONObject("bindinfo");
        JSONObject bindinfo = new JSONObject();
        for (String k : new String[]{"is_Bond", "part_deposit", "Bond_text", "Bond_cost", "Bond_rule", "Bond_status"}) {
            bindinfo.put(k, bond == null ? "" : bond.optString(k));
        }
        info.put("bindinfo", bindinfo);
        JSONObject data = new JSONObject();
        data.put("userinfo", info);
        return Req.ok(data);
    }

    /** Every order the rider holds (any status) plus the open ones anybody may grab. */
    static Object psallorderlists(Req r) throws Exception {
        JSONObject rider = r.auth();
        String uid = rider.optString("clerkid");
        JSONArray list = new JSONArray();
        JSONArray orders = OrderApi.orders(r.s);
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (OrderApi.isOpen(o) || uid.equals(o.optString("clerk_id"))) {
                list.put(OrderApi.listItem(o));
            }
        }
        JSONObject data = new JSONObject();
        data.put("templist", list);
        return Req.ok(data);
    }

    /** work / stopwork: sets is_work and keeps the sent position and client id. */
    static Object work(Req r, boolean on) throws Exception {
        JSONObject rider = r.auth();
        rider.put("is_work", on ? "1" : "0");
        if (r.p.containsKey("clientid")) rider.put("clientid", r.get("clientid"));
        double[] pos = lngLat(r.get("posilnglat"));
        if (pos != null) keepPosition(r.s, rider, pos);
        JSONObject data = new JSONObject();
        data.put("is_work", rider.optString("is_work"));
        return Req.ok(data);
    }

    /** data.report_time, data.is_work and data.userinfo.canuse. */
    static Object psystatus(Req r) throws Exception {
        JSONObject rider = r.auth();
        JSONObject info = new JSONObject();
        info.put("clerkid", rider.optString("clerkid"));
        info.put("clerkname", rider.optString("clerkname"));
        info.put("canuse", rider.optString("canuse"));
        info.put("reason", rider.optString("reason"));
        JSONObject data = new JSONObject();
        data.put("report_time", rider.optString("report_time"));
        data.put("is_work", rider.optString("is_work", "0"));
        data.put("userinfo", info);
        return Req.ok(data);
    }

    /** Signs the rider off: no longer working, no client id for pushes. */
    static Object loginout(Req r) throws Exception {
        JSONObject rider = r.auth();
        rider.put("is_work", "0");
        rider.put("clientid", "");
        return Req.ok(null);
    }

    /** LoginActivity.upwork reads success "true" as a failure with msg; otherwise data.is_work. */
    static Object iswork(Req r) throws JSONException {
        JSONObject rider = r.rider();
        if (rider == null) {
            JSONObject f = new JSONObject();
            f.put("success", "true");
            f.put("msg", "用户名或密码错误");
            return f;
        }
        JSONObject data = new JSONObject();
        data.put("is_work", rider.optString("is_work", "0"));
        return Req.ok(data);
    }

    /** posilnglat "lng,lat": kept on the rider (position) and added to db.positions. */
    static Object report(Req r) throws Exception {
        JSONObject rider = r.auth();
        double[] pos = lngLat(r.get("posilnglat"));
        if (pos == null) return Req.fail("位置信息有误");
        JSONObject p = keepPosition(r.s, rider, pos);
        return Req.ok(p);
    }

    static JSONObject keepPosition(StubServer s, JSONObject rider, double[] pos) throws JSONException {
        JSONObject p = new JSONObject();
        p.put("lng", String.valueOf(pos[0]));
        p.put("lat", String.valueOf(pos[1]));
        p.put("time", OrderApi.now());
        rider.put("position", p);
        JSONObject row = new JSONObject(p.toString());
        row.put("clerkid", rider.optString("clerkid"));
        JSONArray all = s.db.optJSONArray("positions");
        if (all == null) {
            all = new JSONArray();
            s.db.put("positions", all);
        }
        all.put(row);
        return p;
    }

    /** "lng,lat" -> {lng, lat}, or null when it is not two numbers. */
    static double[] lngLat(String v) {
        String[] parts = v.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static JSONObject station(StubServer s) {
        JSONObject st = s.db.optJSONObject("station");
        return st == null ? new JSONObject() : st;
    }
}
