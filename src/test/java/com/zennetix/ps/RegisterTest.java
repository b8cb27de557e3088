/*
 * Drives the register and password-recovery screens end to end against the test server. Each test
 * types into fields, taps buttons, then checks what the app shows (the next activity, a toast or
 * an alert) and what the server's JSON store or the app's saved user info holds afterwards.
 * requestCode gets each verification code from the console lines the server writes after the tap
 * and checks it against the server's smscodes record. clickForAlert likewise takes only a dialog
 * that appeared after its click. The `server` lock is shared: holding it keeps the server from
 * answering, which the timeout test relies on.
 */
package com.zennetix.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

/** J16 register and J17 forgotten password, both reached from the login screen. */
public class RegisterTest extends AppTestBase {
    /**
     * This phone must be absent from the seed riders: the tests expect the server to call it
     * unregistered and find no rider for it after a refused sign-up.
     */
    private static final String NEW_PHONE = "13900000009";

    @Test
    public void registerWithPrintedCodeLandsOnMain() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        View link = login.findViewById(R.id.tv_register);
        waitFor(() -> link.getVisibility() == View.VISIBLE);
        click(login, R.id.tv_register);
        RegisterActivity reg = follow(login, RegisterActivity.class);

        type(reg, R.id.tv_phone, NEW_PHONE);
        String code = requestCode(reg, NEW_PHONE);
        // The countdown text shows the app accepted the code request and started its timer before
        // the code is typed.
        waitFor(() -> text(reg, R.id.tv_getyan).endsWith("秒"));
        type(reg, R.id.tv_yancode, code);
        // The `&` and `+` are characters a form-encoded body would misread if sent unescaped, so
        // the check below shows the password reached the server intact.
        type(reg, R.id.tv_code, "ab&c+12");
        assertTrue(reg.findViewById(R.id.tv_goregister).isClickable());
        click(reg, R.id.tv_goregister);
        follow(reg, MainActivity.class);

        JSONObject rider = find("riders", "username", NEW_PHONE);
        assertEquals("ab&c+12", rider.getString("password"));
        // The uid the app saved after the automatic login equals the clerkid the server gave the
        // new rider.
        assertEquals(rider.getString("clerkid"), userInfo().getString("uid", ""));
        // the order table made on a fresh install holds the column DBUtil writes and Foot5 reads
        SQLiteDatabase db = app.openOrCreateDatabase("listsdata.db", 0, null);
        // rawQuery throws if the column is missing, so reaching the count already proves the
        // schema.
        try (Cursor c = db.rawQuery("select jiancostyong from listdata", null)) {
            assertEquals(1, c.getColumnCount());
        }
    }

    @Test
    public void loginTimeoutsAfterRegisterAndOnLoginScreenClearSpinners() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editText1, RIDER);
        type(login, R.id.editText2, PASSWORD);
        // The register screen opens while the login screen still holds typed credentials, so both
        // screens stay alive through the timeouts.
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.tv_phone, NEW_PHONE);
        type(reg, R.id.tv_yancode, requestCode(reg, NEW_PHONE));
        type(reg, R.id.tv_code, "abc123");
        click(reg, R.id.tv_goregister);
        // registered (the app kept the password); the login that follows waits for the main looper, run below
        while (!"abc123".equals(userInfo().getString("pass", ""))) {
            Thread.sleep(20);
        }
        synchronized (server) { // the server answers nobody while the test holds its lock: both logins time out
            click(login, R.id.button1);
            // The spinner shows at once on the click, while the held lock keeps any answer from
            // arriving.
            assertTrue(LoginTest.spinning());
            waitFor(() -> !LoginTest.spinning());
        }
        // Neither screen may close because of a timeout.
        assertFalse(reg.isFinishing() || login.isFinishing());
    }

    @Test
    public void registerRefusedForWrongCode() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.tv_phone, NEW_PHONE);
        String code = requestCode(reg, NEW_PHONE);
        // Always types a code that differs from the real one: 222222 if the real code is 111111,
        // otherwise 111111.
        type(reg, R.id.tv_yancode, code.equals("111111") ? "222222" : "111111");
        type(reg, R.id.tv_code, "abc123");
        click(reg, R.id.tv_goregister);
        waitForToast("验证码错误");
        // A refused code leaves no spinner and keeps the screen open, and the server stores no
        // rider.
        assertFalse(LoginTest.spinning());
        assertFalse(reg.isFinishing());
        assertNull(find("riders", "username", NEW_PHONE));
    }

    @Test
    public void forgottenPasswordResetThenOnlyNewOneLogsIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forgetpwd);
        ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
        type(forget, R.id.tv_phonenum, RIDER);
        String code = requestCode(forget, RIDER);
        // The recovery screen's countdown uses a different suffix than the register screen's.
        waitFor(() -> text(forget, R.id.tv_getyan).endsWith("s重发"));
        type(forget, R.id.et_yancode, code);
        click(forget, R.id.commit);
        ResetPwdActivity reset = follow(forget, ResetPwdActivity.class);
        // The reset screen gets the seed rider's clerkid through its intent.
        assertEquals("1001", reset.getIntent().getStringExtra("clerkid"));

        type(reset, R.id.tv_newpwd, "65&4+321");
        type(reset, R.id.et_renewpwd, "65&4+321");
        click(reset, R.id.commit);
        LoginActivity again = follow(reset, LoginActivity.class);
        assertEquals("65&4+321", find("riders", "username", RIDER).getString("password"));

        type(again, R.id.editText1, RIDER);
        type(again, R.id.editText2, PASSWORD);
        click(again, R.id.button1);
        // The old password is now refused.
        waitForToast("登陆失败:");
        type(again, R.id.editText2, "65&4+321");
        click(again, R.id.button1);
        follow(again, MainActivity.class);
        assertEquals("1001", userInfo().getString("uid", ""));
    }

    @Test
    public void codesAndResetRefusedWhereTheServerSaysNo() throws Exception {
        // a used phone gets no sign-up code
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.tv_phone, RIDER);
        // Taps directly instead of calling requestCode, because no code line is expected and
        // requestCode would keep waiting for one.
        click(reg, R.id.tv_getyan);
        waitForToast("该手机号已注册");

        // an unknown phone gets no recovery code
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.tv_phonenum, NEW_PHONE);
        // The recovery screen reports refusals in an alert dialog, not a toast.
        assertEquals("该手机号未注册", clickForAlert(forget, R.id.tv_getyan));

        // a wrong recovery code does not lead on, and two different entries do not set a password
        type(forget, R.id.tv_phonenum, RIDER);
        String code = requestCode(forget, RIDER);
        type(forget, R.id.et_yancode, code.equals("111111") ? "222222" : "111111");
        assertEquals("验证码错误", clickForAlert(forget, R.id.commit));
        type(forget, R.id.et_yancode, code);
        click(forget, R.id.commit);
        ResetPwdActivity reset = follow(forget, ResetPwdActivity.class);
        type(reset, R.id.tv_newpwd, "654321");
        type(reset, R.id.et_renewpwd, "654322");
        // Two different entries must be refused before any request is made.
        assertEquals("两次输入的密码不一致", clickForAlert(reset, R.id.commit));
        // The password on the server is still the seed one.
        assertEquals(PASSWORD, find("riders", "username", RIDER).getString("password"));
    }

    @Test
    public void signUpCodeCanBeAskedAgainAfterRefusalOrNetworkFailure() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.tv_phone, RIDER);
        click(reg, R.id.tv_getyan);
        waitForToast("该手机号已注册");
        String url = app.mainurl;
        // Port 0 gets a free port. The socket closes at the end of the try, so connections to that
        // address are refused and the app reports a network error.
        try (ServerSocket closed = new ServerSocket(0)) {
            app.mainurl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        type(reg, R.id.tv_phone, NEW_PHONE);
        click(reg, R.id.tv_getyan);
        waitForToast("网络异常");
        // Restores the address. The final requestCode shows the button still works after a refusal
        // and a failure.
        app.mainurl = url;
        requestCode(reg, NEW_PHONE);
    }

    /** Taps 获取验证码 and returns the code the server printed for the phone (its SMS stand-in). */
    private String requestCode(Activity a, String phone) throws Exception {
        // Counting from the size before the tap keeps earlier code lines for the same phone from
        // being returned.
        int before = server.console.size();
        click(a, R.id.tv_getyan);
        String prefix = "SMS to " + phone + ": ";
        String code = waitFor(() -> {
            // The server appends to the console from its own thread. Iterating the subList without
            // the lock could hit a concurrent change.
            synchronized (server.console) {
                for (String line : server.console.subList(before, server.console.size())) {
                    if (line.startsWith(prefix)) {
                        return line.substring(prefix.length());
                    }
                }
            }
            // null means no matching line yet.
            return null;
        });
        synchronized (server) {
            // Reads under the server lock, the same lock that stops the server from answering.
            assertEquals(code, server.db.getJSONObject("smscodes").getJSONObject(phone).getString("code"));
        }
        return code;
    }

    /** Clicks and returns the message of the alert dialog the app shows then, which is closed. */
    private static String clickForAlert(Activity a, int id) throws Exception {
        // Remembered so an older dialog is not taken for the one this click opens.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        click(a, id);
        AlertDialog dialog = waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only a different dialog that is showing counts.
            return d != null && d != shown && d.isShowing() ? d : null;
        });
        String message = shadowOf(dialog).getMessage().toString();
        // Dismissed so the next step starts with no dialog open.
        dialog.dismiss();
        return message;
    }
}
