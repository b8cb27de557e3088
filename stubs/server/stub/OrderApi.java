// Stand-in for the app's backend: the order lists, the order actions (grab, accept, arrived at shop,
// picked up, delivered), the order detail, the history search and the delivery statistics.
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderApi {
    /** Keys of an order in the lists (psallorderlists, newpsorderlist, waitpickorderlist, waitsendorderlist, orderlist). */
    static final String[] LIST_KEYS = {"orderid", "number", "time_waitpost", "ordertype", "time_send", "sourcename",
            "bizlat", "bizlng", "bizname", "bizaddress", "receiver_address", "receiver_lat", "receiver_lng",
            "receiver_name", "goodspaytype", "goodscost", "clerk_cost", "part_clerk_cost", "bizphone", "receiver_phone",
            "is_shoporder", "is_ping", "goodsfee", "status", "other", "tipcost", "paystatus", "statusname", "paycostshop"};

    public static void register(StubServer s) {
        s.on("newpsorderlist", r -> list(r, "1", "2", "3"));
        s.on("waitpickorderlist", r -> list(r, "4", "5"));
        s.on("waitsendorderlist", r -> list(r, "6"));
        s.on("orderqiang", r -> act(r, "4", "time_accept", "map_accept", "1"));
        s.on("orderaccept", r -> act(r, "4", "time_accept", "map_accept", "2", "3"));
        s.on("goshop", r -> act(r, "5", "time_goshop", "map_goshop", "4"));
        s.on("getgoods", r -> act(r, "6", "time_get", "map_get", "4", "5"));
        s.on("receive", r -> act(r, "7", "time_receive", "map_receive", "6"));
        s.on("oneorder", r -> oneorder(r));
        s.on("orderlist", r -> orderlist(r));
        s.on("dispatchtj", r -> dispatchtj(r));
    }

    // ------------------------------------------------------------------ lists

    /**
     * The rider's orders in the given statuses; status "1" means the open orders nobody holds yet.
     * Reply data.templist.
     */
    static Object list(Req r, String... statuses) throws Exception {
        JSONObject rider = r.auth();
        if ("2".equals(rider.optString("canuse"))) return Req.fail("停用");
        String uid = rider.optString("clerkid");
        JSONArray list = new JSONArray();
        JSONArray orders = Db.arr(r.s, "orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            String st = o.optString("status");
            if (!in(st, statuses)) continue;
            if ("1".equals(st) ? isOpen(o) : uid.equals(o.optString("clerk_id"))) {
                list.put(listItem(o));
            }
        }
        return Req.ok(new JSONObject().put("templist", list));
    }

    /**
     * orderlist: type 3 = delivered (7, 8) by delivery time, type 4 = cancelled (9-11) by cancel time; starttime and
     * endtime "yyyy-M-d" inclusive (empty = open), newest first, 10 a page. data.templist and data.pagecontent.num.
     */
    static Object orderlist(Req r) throws Exception {
        JSONObject rider = r.auth();
        if ("2".equals(rider.optString("canuse"))) return Req.fail("停用");
        String type = r.get("type");
        String timeKey;
        String[] statuses;
        if ("3".equals(type)) {
            statuses = new String[]{"7", "8"};
            timeKey = "time_receive";
        } else if ("4".equals(type)) {
            statuses = new String[]{"9", "10", "11"};
            timeKey = "time_cancel";
        } else {
            return Req.fail("订单类型有误");
        }
        String from, to;
        try {
            from = day(r.get("starttime"));
            to = day(r.get("endtime"));
        } catch (ParseException e) {
            return Req.fail("日期格式有误");
        }
        String uid = rider.optString("clerkid");
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray orders = Db.arr(r.s, "orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (!uid.equals(o.optString("clerk_id")) || !in(o.optString("status"), statuses)) continue;
            String d = o.optString(timeKey);
            if (d.length() < 10) continue;
            d = d.substring(0, 10);
            if (from != null && d.compareTo(from) < 0) continue;
            if (to != null && d.compareTo(to) > 0) continue;
            found.add(o);
        }
        Db.sortDesc(found, timeKey);
        int page = Db.pageNo(r);
        JSONArray list = new JSONArray();
        for (JSONObject o : Db.page(found, page)) {
            list.put(listItem(o));
        }
        JSONObject pagecontent = new JSONObject();
        pagecontent.put("num", String.valueOf(found.size()));
        pagecontent.put("page", String.valueOf(page));
        pagecontent.put("pagesize", String.valueOf(Db.PAGE_SIZE));
        JSONObject data = new JSONObject();
        data.put("templist", list);
        data.put("pagecontent", pagecontent);
        return Req.ok(data);
    }

    /** data.orderinfo: every key of the order, orderdet as an array; only for open orders or the rider's own. */
    static Object oneorder(Req r) throws Exception {
        JSONObject rider = r.auth();
        JSONObject o = Db.find(r.s, "orders", "orderid", r.get("orderid").trim());
        if (o == null) return Req.fail("订单不存在");
        if (!isOpen(o) && !rider.optString("clerkid").equals(o.optString("clerk_id"))) {
            return Req.fail("该订单不属于您");
        }
        JSONObject info = new JSONObject(o.toString());
        if (!info.has("orderdet")) info.put("orderdet", new JSONArray());
        return Req.ok(new JSONObject().put("orderinfo", info));
    }

    // ---------------------------------------------------------------- actions

    /**
     * An order action: the order must be in one of the statuses `from` and belong to the rider (status 1: nobody
     * yet). It then moves to `to`, records the time and the sent position, and the reply is data {flag, type,
     * clerk_id, status, extra[, errmsg]} as the app's handlers read it.
     */
    static Object act(Req r, String to, String timeKey, String mapKey, String... from) throws Exception {
        JSONObject rider = r.auth();
        String uid = rider.optString("clerkid");
        JSONObject o = Db.find(r.s, "orders", "orderid", r.get("orderid").trim());
        if (o == null) return Req.fail("订单不存在");
        String status = o.optString("status");
        String owner = o.optString("clerk_id");
        boolean takes = "4".equals(to) && (in("1", from) || in("2", from));
        if ("2".equals(rider.optString("canuse"))) {
            return result("error", "uncanuse", owner, status, "", "您已被停用，请联系客服");
        }
        if (!"1".equals(rider.optString("canuse"))) {
            return result("error", "other", owner, status, "", "请先通过身份认证");
        }
        if (takes) {
            JSONObject bond = rider.optJSONObject("bindinfo");
            if (bond != null && "1".equals(bond.optString("part_deposit")) && "0".equals(bond.optString("is_Bond"))) {
                // extra: the bond settings as an object (FootableFragment reads it with getJSONObject)
                return result("error", "isNoBond", owner, status, new JSONObject(bond.toString()),
                        bond.optString("Bond_text", "请先缴纳保证金"));
            }
        }
        boolean mineToTake = "1".equals(status) ? owner.isEmpty() : uid.equals(owner);
        if (!in(status, from) || !mineToTake) {
            if (!owner.isEmpty() && !uid.equals(owner) && in("1", from)) {
                return result("error", "qingByOther", owner, status, "", "手慢了，该订单已被其他配送员抢走");
            }
            if (!owner.isEmpty() && !uid.equals(owner)) {
                return result("error", "belongother", owner, status, "", "该订单已指派给其他配送员");
            }
            return result("error", "orderchange", owner, status, "", "订单状态已改变，当前状态：" + o.optString("statusname"));
        }
        o.put("clerk_id", uid);
        setStatus(o, to);
        o.put(timeKey, Db.now());
        if (r.p.containsKey(mapKey)) o.put(mapKey, r.get(mapKey));
        if ("7".equals(to)) credit(r.s, rider, o);
        // extra: the order's follow-up page, when the platform gave it one
        return result("success", "dosuccess", uid, to, o.optString("extra"), "");
    }

    static JSONObject result(String flag, String type, String clerkId, String status, Object extra, String errmsg)
            throws JSONException {
        JSONObject data = new JSONObject();
        data.put("flag", flag);
        data.put("type", type);
        data.put("clerk_id", clerkId);
        data.put("status", status);
        data.put("extra", extra);
        if ("error".equals(flag)) data.put("errmsg", errmsg);
        return Req.ok(data);
    }

    /** A delivered order pays the rider: the balance rises and an income row is added to db.accountrows. */
    static void credit(StubServer s, JSONObject rider, JSONObject o) throws JSONException {
        double cost = riderCost(rider, o);
        rider.put("clerkcost", Db.money(Db.num(rider.optString("clerkcost")) + cost));
        AccountApi.addRow(s, rider, "1", "配送收入", cost, o.optString("time_receive"),
                "订单" + o.optString("orderid") + "收入");
    }

    // ------------------------------------------------------------- statistics

    /**
     * data.tj: the rider's delivered orders (7, 8) by delivery day: todaycost/todaycounts, weekcost/weekcounts
     * (from Monday), yuechcost/yuecounts (this month); with starttime and endtime also searchcost/searchcounts.
     */
    static Object dispatchtj(Req r) throws Exception {
        JSONObject rider = r.auth();
        if ("2".equals(rider.optString("canuse"))) return Req.fail("停用");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        String today = f.format(c.getTime());
        String month = today.substring(0, 8) + "01";
        c.setFirstDayOfWeek(Calendar.MONDAY);
        int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -back);
        String week = f.format(c.getTime());
        String from = null, to = null;
        boolean search = !r.get("starttime").trim().isEmpty() && !r.get("endtime").trim().isEmpty();
        if (search) {
            try {
                from = day(r.get("starttime"));
                to = day(r.get("endtime"));
            } catch (ParseException e) {
                return Req.fail("日期格式有误");
            }
        }
        double[] cost = new double[4];
        int[] count = new int[4];
        String uid = rider.optString("clerkid");
        JSONArray orders = Db.arr(r.s, "orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (!uid.equals(o.optString("clerk_id")) || !in(o.optString("status"), "7", "8")) continue;
            String t = o.optString("time_receive");
            if (t.length() < 10) continue;
            String d = t.substring(0, 10);
            double v = riderCost(rider, o);
            String[] starts = {today, week, month};
            for (int k = 0; k < 3; k++) {
                if (d.compareTo(starts[k]) >= 0 && d.compareTo(today) <= 0) {
                    cost[k] += v;
                    count[k]++;
                }
            }
            if (search && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
                cost[3] += v;
                count[3]++;
            }
        }
        JSONObject tj = new JSONObject();
        tj.put("todaycost", Db.money(cost[0]));
        tj.put("todaycounts", String.valueOf(count[0]));
        tj.put("weekcost", Db.money(cost[1]));
        tj.put("weekcounts", String.valueOf(count[1]));
        tj.put("yuechcost", Db.money(cost[2]));
        tj.put("yuecounts", String.valueOf(count[2]));
        if (search) {
            tj.put("searchcost", Db.money(cost[3]));
            tj.put("searchcounts", String.valueOf(count[3]));
        }
        return Req.ok(new JSONObject().put("tj", tj));
    }

    // ----------------------------------------------------------------- helpers

    /** Waiting to be grabbed: status 1 and nobody holds it. */
    static boolean isOpen(JSONObject o) {
        return "1".equals(o.optString("status")) && o.optString("clerk_id").isEmpty();
    }

    /**
     * An order as the lists show it: the list keys as strings; orderdet as text (for 帮我送 the first item's
     * comma-separated description, which the list rows split into labels; otherwise the goods names).
     */
    static JSONObject listItem(JSONObject o) throws JSONException {
        JSONObject item = Db.pick(o, LIST_KEYS);
        StringBuilder det = new StringBuilder();
        JSONArray goods = o.optJSONArray("orderdet");
        if (goods != null && goods.length() > 0) {
            if ("帮我送".equals(o.optString("bizname"))) {
                det.append(goods.getJSONObject(0).optString("goodname"));
            } else {
                for (int i = 0; i < goods.length(); i++) {
                    if (i > 0) det.append(',');
                    det.append(goods.getJSONObject(i).optString("goodname"));
                }
            }
        }
        item.put("orderdet", det.toString());
        return item;
    }

    static void setStatus(JSONObject o, String status) throws JSONException {
        o.put("status", status);
        o.put("statusname", statusName(status));
    }

    static String statusName(String status) {
        String[] names = {"", "待抢单", "待接单", "改派待接单", "待取货", "已到店", "配送中", "已送达", "已完成", "已取消",
                "商家取消", "已退款"};
        try {
            return names[Integer.parseInt(status)];
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** What the rider earns for the order: part_clerk_cost for part-timers (roleid 2), else clerk_cost. */
    static double riderCost(JSONObject rider, JSONObject o) {
        return Db.num(o.optString("2".equals(rider.optString("roleid")) ? "part_clerk_cost" : "clerk_cost"));
    }

    /** "yyyy-M-d" -> "yyyy-MM-dd"; "" -> null. */
    static String day(String v) throws ParseException {
        v = v.trim();
        if (v.isEmpty()) return null;
        SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.US);
        in.setLenient(false);
        Date d = in.parse(v);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    static boolean in(String v, String... values) {
        for (String x : values) {
            if (x.equals(v)) return true;
        }
        return false;
    }
}
