// Stand-in for the app's backend: sign-in, register switch, work on/off, rider status, position reports
// (endpoints validateClerk, login, psallorderlists, work, stopwork, psystatus, loginout, iswork, report).
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiderApi {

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
        return Req.ok(new JSONObject().put("part_regester", Db.obj(r.s, "station").optString("part_regester", "1")));
    }

    /** username (phone or user name) and password; replies data.userinfo with the nested bindinfo. */
    static Object login(Req r) throws JSONException {
        String name = r.get("username").trim();
        String pass = r.get("password");
        JSONObject rider = UserApi.riderByPhone(r.s, name);
        if (rider == null || !pass.equals(rider.optString("password"))) {
            return Req.fail("用户名或密码错误");
        }
        rider.put("clientid", r.get("clientid"));
        JSONObject st = Db.obj(r.s, "station");
        JSONObject info = Db.pick(rider, "clerkid", "clerkname", "stationid", "psgroupid", "ghtsmusic", "canuse",
                "reason", "report_time", "clerklogo", "clerkdeposit");
        info.put("stationphone", st.optString("stationphone"));
        info.put("kefu_phone", st.optString("kefu_phone"));
        info.put("is_work", rider.optString("is_work", "0"));
        info.put("roleid", rider.optString("roleid", "1"));
        JSONObject bond = rider.optJSONObject("bindinfo");
        info.put("bindinfo", Db.pick(bond == null ? new JSONObject() : bond, AccountApi.BOND_KEYS));
        return Req.ok(new JSONObject().put("userinfo", info));
    }

    /** Every order the rider holds (any status) plus the open ones anybody may grab. */
    static Object psallorderlists(Req r) throws Exception {
        JSONObject rider = r.auth();
        String uid = rider.optString("clerkid");
        JSONArray list = new JSONArray();
        JSONArray orders = Db.arr(r.s, "orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (OrderApi.isOpen(o) || uid.equals(o.optString("clerk_id"))) {
                list.put(OrderApi.listItem(o));
            }
        }
        return Req.ok(new JSONObject().put("templist", list));
    }

    /** work / stopwork: sets is_work and keeps the sent position and client id. */
    static Object work(Req r, boolean on) throws Exception {
        JSONObject rider = r.auth();
        rider.put("is_work", on ? "1" : "0");
        if (r.p.containsKey("clientid")) rider.put("clientid", r.get("clientid"));
        double[] pos = lngLat(r.get("posilnglat"));
        if (pos != null) keepPosition(r.s, rider, pos);
        return Req.ok(new JSONObject().put("is_work", rider.optString("is_work")));
    }

    /** data.report_time, data.is_work and data.userinfo.canuse. */
    static Object psystatus(Req r) throws Exception {
        JSONObject rider = r.auth();
        JSONObject info = Db.pick(rider, "clerkid", "clerkname", "canuse", "reason");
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
        return Req.ok(new JSONObject().put("is_work", rider.optString("is_work", "0")));
    }

    /** posilnglat "lng,lat": kept on the rider (position) and added to db.positions. */
    static Object report(Req r) throws Exception {
        JSONObject rider = r.auth();
        double[] pos = lngLat(r.get("posilnglat"));
        if (pos == null) return Req.fail("位置信息有误");
        return Req.ok(keepPosition(r.s, rider, pos));
    }

    static JSONObject keepPosition(StubServer s, JSONObject rider, double[] pos) throws JSONException {
        JSONObject p = new JSONObject();
        p.put("lng", String.valueOf(pos[0]));
        p.put("lat", String.valueOf(pos[1]));
        p.put("time", Db.now());
        rider.put("position", p);
        JSONObject row = new JSONObject(p.toString());
        row.put("clerkid", rider.optString("clerkid"));
        Db.arr(s, "positions").put(row);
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
}
