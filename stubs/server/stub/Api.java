// Stand-in for the app's backend: one endpoint handler of the stand-in server (see StubServer).
package stub;

public interface Api {
    /** Returns a JSONObject (sent as JSON) or a String (sent as is). */
    Object handle(Req r) throws Exception;
}
