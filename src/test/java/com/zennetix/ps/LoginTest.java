/*
 * Checks the first screens a rider sees, driving the real activities against the stub server,
 * whose JSON data (server.db) each test changes before starting. With no saved rider, MainActivity
 * finishes itself and hands over to LoginActivity. A good login stores the uid, shows the four
 * bottom tabs and fills the local order table. Bad passwords, a missing network and a refused
 * connection must each leave a toast, no open progress dialog and a screen that can still log in.
 */
package com.zennetix.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import bean.BillBean;
import dbutil.DBUtil;

import java.net.ServerSocket;
import java.util.List;

/** J1 start and J2 log in. */
public class LoginTest extends AppTestBase {

    @Test
    public void startWithoutRiderOpensLoginWithRegisterLinkFromServer() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Without a saved rider, MainActivity ends itself rather than showing tabs.
        assertTrue(main.isFinishing());
        LoginActivity login = follow(main, LoginActivity.class);
        View register = login.findViewById(R.id.tv_register);
        waitFor(() -> register.getVisibility() == View.VISIBLE);
    }

    @Test
    public void registerLinkHiddenWhenServerClosesRegistration() throws Exception {
        // A value of "1" here makes the login screen hide its register link.
        server.db.getJSONObject("station").put("part_regester", "1");
        LoginActivity login = start(LoginActivity.class);
        View register = login.findViewById(R.id.tv_register);
        waitFor(() -> register.getVisibility() == View.GONE);
    }

    @Test
    public void riderLogsInAndReachesFourTabsWithOrdersCached() throws Exception {
        rider("1001").put("password", "12&34+56");   // & and + reach the server as typed
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editText1, RIDER);
        type(login, R.id.editText2, "12&34+56");
        click(login, R.id.button1);
        MainActivity main = follow(login, MainActivity.class);
        assertEquals("1001", userInfo().getString("uid", ""));
        for (int id : new int[] {R.id.weixin_layout, R.id.tongxunlu_layout, R.id.faxian_layout, R.id.me_layout}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // Login must have written order rows into the local database; this is the list read with
        // "1".
        List<BillBean> fresh = DBUtil.queryListData(app, "1");
        assertFalse(fresh.isEmpty());
    }

    @Test
    public void orderWithUnreadableCoordinateDoesNotStopLogin() throws Exception {
        // An empty latitude cannot be read as a number; login() still has to reach MainActivity.
        order("5001").put("bizlat", "");
        login();
    }

    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editText1, RIDER);
        type(login, R.id.editText2, "wrong");
        click(login, R.id.button1);
        String toast = waitForToast("登陆失败:");
        // The toast must be longer than the fixed prefix, so the server's own reason was shown
        // after it.
        assertTrue(toast, toast.length() > "登陆失败:".length());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginWithoutNetworkOrAnswerClearsSpinnerAndCanBeTriedAgain() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editText1, RIDER);
        type(login, R.id.editText2, PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app must refuse before sending anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(login, R.id.button1);
        waitForToast("请检查网络状态");
        assertFalse(spinning());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Port 0 binds a free port; leaving the try closes the socket, so nothing listens there
        // and the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            app.mainurl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        click(login, R.id.button1);
        waitForToast("登陆失败:");
        assertFalse(spinning());
    }

    /**
     * True while any shown dialog, such as the login progress dialog, is still open.
     */
    static boolean spinning() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
    }
}
