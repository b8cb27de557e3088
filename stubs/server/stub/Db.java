// Stand-in for the app's backend: what the endpoint handlers share in reading and writing StubServer.db (tables,
// rows looked up by a key, rows copied into replies, newest-first order, pages of 10, amounts and times).
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Db {
    /** Rows a page in the paged lists. */
    static final int PAGE_SIZE = 10;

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

    /** The first row of db.table whose key holds value; null when there is none or value is empty. */
    static JSONObject find(StubServer s, String table, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        List<JSONObject> rows = where(s, table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows of db.table whose key holds value, in table order. */
    static List<JSONObject> where(StubServer s, String table, String key, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray a = s.db.optJSONArray(table);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject row = a.optJSONObject(i);
            if (row != null && value.equals(row.optString(key))) out.add(row);
        }
        return out;
    }

    /** One more than the largest numeric "id" of the rows. */
    static String nextId(JSONArray rows) {
        long max = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.optJSONObject(i);
            if (o != null) max = Math.max(max, (long) num(o.optString("id")));
        }
        return String.valueOf(max + 1);
    }

    /** A new object holding these keys of o as strings ("" when absent), in this order. */
    static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, o.optString(k));
        return out;
    }

    /** Newest first by a "yyyy-MM-dd HH:mm:ss" key. */
    static void sortDesc(List<JSONObject> rows, final String key) {
        Collections.sort(rows, (a, b) -> b.optString(key).compareTo(a.optString(key)));
    }

    /** The page asked for (parameter "page"), at least 1. */
    static int pageNo(Req r) {
        try {
            return Math.max(1, Integer.parseInt(r.get("page").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The rows of page n, PAGE_SIZE a page. */
    static <T> List<T> page(List<T> rows, int n) {
        int from = (int) Math.min(rows.size(), (n - 1L) * PAGE_SIZE);
        int to = (int) Math.min(rows.size(), (long) n * PAGE_SIZE);
        return rows.subList(from, to);
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The time now, "yyyy-MM-dd HH:mm:ss". */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
