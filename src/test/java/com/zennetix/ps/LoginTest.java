package com.zennetix.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import bean.BillBean;
import dbutil.DBUtil;

import java.util.List;

/** J1 start and J2 log in. */
public class LoginTest extends AppTestBase {

    @Test
    public void startWithoutRiderOpensLoginWithRegisterLinkFromServer() throws Exception {
        MainActivity main = start(MainActivity.class);
        assertTrue(main.isFinishing());
        LoginActivity login = follow(main, LoginActivity.class);
        View register = login.findViewById(R.id.tv_register);
        waitFor(() -> register.getVisibility() == View.VISIBLE);
    }

    @Test
    public void registerLinkHiddenWhenServerClosesRegistration() throws Exception {
        server.db.getJSONObject("station").put("part_regester", "1");
        LoginActivity login = start(LoginActivity.class);
        View register = login.findViewById(R.id.tv_register);
        waitFor(() -> register.getVisibility() == View.GONE);
    }

    @Test
    public void riderLogsInAndReachesFourTabsWithOrdersCached() throws Exception {
        MainActivity main = login();
        assertEquals("1001", userInfo().getString("uid", ""));
        for (int id : new int[] {R.id.weixin_layout, R.id.tongxunlu_layout, R.id.faxian_layout, R.id.me_layout}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        List<BillBean> fresh = DBUtil.queryListData(app, "1");
        assertFalse(fresh.isEmpty());
    }

    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editText1, RIDER);
        type(login, R.id.editText2, "wrong");
        click(login, R.id.button1);
        String toast = waitForToast("登陆失败:");
        assertTrue(toast, toast.length() > "登陆失败:".length());
        assertFalse(login.isFinishing());
    }
}
