// Stand-in for the app's backend: the follow-up page an order action names in its reply's data.extra (the order's
// "extra" key in db.orders). The app's GhReceiverDo requests it on the "successurl" broadcast; every request is kept
// in db.linkhits.
package stub;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkApi {
    public static final String PATH = "/order/next";

    public static void register(StubServer s) {
        s.onPath(PATH, r -> next(r));
    }

    /** Keeps {orderid, time} of the request in db.linkhits. */
    static Object next(Req r) throws JSONException {
        JSONObject hit = new JSONObject();
        hit.put("orderid", r.get("orderid"));
        hit.put("time", Db.now());
        Db.arr(r.s, "linkhits").put(hit);
        return Req.ok(null);
    }
}
