// Stand-in for the app's backend: one request to the stand-in server (parameters of query and body merged).
package stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    public final StubServer s;
    /** Endpoint name (/appuser/json/NAME), path, or pay act. */
    public final String name;
    /** Query and body parameters merged (body wins). */
    public final Map<String, String> p;

    public Req(StubServer s, String name, String query, String body) {
        this.s = s;
        this.name = name;
        Map<String, String> m = new LinkedHashMap<String, String>();
        parse(query, m);
        parse(body, m);
        this.p = m;
    }

    /** "&a=b&c=d" strings, often not URL-encoded: split on '&', cut at the first '=', decode when possible. */
    static void parse(String s, Map<String, String> into) {
        if (s == null) return;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            into.put(decode(k).trim(), decode(v));
        }
    }

    static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    /** The parameter, or "" when absent. */
    public String get(String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    /** The rider whose clerkid is p.uid and whose password equals the first present of pwd / password / pass. */
    public JSONObject rider() {
        String pwd = null;
        for (String k : new String[]{"pwd", "password", "pass"}) {
            if (p.containsKey(k)) {
                pwd = p.get(k);
                break;
            }
        }
        if (pwd == null) return null;
        JSONObject r = riderById(get("uid"));
        if (r != null && pwd.equals(r.optString("password"))) return r;
        return null;
    }

    /** rider() or NoLogin. */
    public JSONObject auth() throws NoLogin {
        JSONObject r = rider();
        if (r == null) throw new NoLogin();
        return r;
    }

    /** The rider with this clerkid, or null. */
    public JSONObject riderById(String clerkid) {
        return Db.find(s, "riders", "clerkid", clerkid);
    }

    /** {"success":200,"data":data} (no data key when data is null). */
    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("success", 200);
            if (data != null) o.put("data", data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    /** {"success":101,"errormsg":msg,"msg":msg}. */
    public static JSONObject fail(String msg) {
        JSONObject o = new JSONObject();
        try {
            o.put("success", 101);
            o.put("errormsg", msg);
            o.put("msg", msg);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o;
    }
}
