// Stand-in for the app's backend: thrown by Req.auth() when uid and password do not match a rider;
// the stand-in server then replies {"success":101,"errormsg":"nologin","msg":"nologin"}.
package stub;

public class NoLogin extends Exception {
    public NoLogin() {
        super("nologin");
    }
}
