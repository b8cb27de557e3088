/*
 * Exercises the screens opened from the personal-centre tab: notices, help, ratings, settings,
 * logout, identity verification and the district picker. Each test logs in, opens its screen with
 * fromMe, drives widgets or calls the screen's own callbacks, and checks both the views and the
 * stub server's db or the app's shared preferences. Expected lists are built from the seed by
 * news, which sorts newest first as the screens do, and compared as titles. The paged lists add a
 * header and a footer, hence counts of n + 2, and load more through footer(); later() moves
 * Robolectric's clock so delayed loads run. One test holds the server's monitor to keep a reply
 * pending while it checks the screen.
 */
package com.zennetix.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import bean.Notic;
import dbutil.DBUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** J13 notices and help, J14 ratings, J15 settings, J18 identity verification, J19 district picker. */
public class InfoTest extends AppTestBase {

    @Test
    public void noticesLoadSecondPageAndOpenDetail() throws Exception {
        // fromMe opens the me tab, taps the entry and starts the screen that the tap launched.
        NoticActivity notic = fromMe(login(), R.id.ll_notice, NoticActivity.class);
        ListView lv = (ListView) notic.findViewById(R.id.listview);
        // The first page is 10 notices, plus the list's header and footer.
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 10 + 2);   // with header and footer
        List<JSONObject> cate1 = news("1");

        // tap 加载更多 in the footer
        footer(lv).performClick();
        // Moves the clock half a second so the load-more work posted with a delay runs.
        later(500);
        // Every cate 1 notice is now listed, again with the header and footer.
        waitFor(() -> lv.getCount() == cate1.size() + 2);
        // Position 0 is the header and positions 1 to 10 the first page, so position 11 is the
        // eleventh notice, index 10 of the sorted seed.
        assertEquals(cate1.get(10).getString("title"), ((Notic) lv.getItemAtPosition(11)).getTitle());

        // The tapped notice is position 11 with id 11; no row view is needed for the item click.
        lv.performItemClick(null, 11, 11);
        NoticdeActivity detail = follow(notic, NoticdeActivity.class);
        assertEquals(cate1.get(10).getString("id"), detail.getIntent().getStringExtra("id"));
        TextView title = (TextView) detail.findViewById(R.id.title);
        // The title appears only after the detail screen's own request comes back.
        waitFor(() -> title.getText().toString().equals(cate1.get(10).getString("title")));
        assertEquals(cate1.get(10).getString("addtime"), text(detail, R.id.time));
    }

    @Test
    public void noticesRefreshAgainAfterAFailedRefresh() throws Exception {
        NoticActivity notic = fromMe(login(), R.id.ll_notice, NoticActivity.class);
        ListView lv = (ListView) notic.findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 10 + 2);
        // A changed stored password makes the server refuse the refresh with nologin.
        userInfo().edit().putString("pass", "changed elsewhere").commit();
        notic.onRefresh(); // pulled down: the server refuses
        later(500);
        waitForToast("nologin");

        // The password is restored and the newest notice gets a new title, so only a real second
        // reload can show it.
        userInfo().edit().putString("pass", PASSWORD).commit();
        news("1").get(0).put("title", "新的通知");
        notic.onRefresh(); // pulled down again
        later(500);
        // Position 1 is the first notice after the header.
        waitFor(() -> "新的通知".equals(((Notic) lv.getItemAtPosition(1)).getTitle()));
    }

    @Test
    public void helpListsBothTabsAndOpensDetail() throws Exception {
        HelpActivity help = fromMe(login(), R.id.ll_help, HelpActivity.class);
        ListView lv = (ListView) help.findViewById(R.id.listView);
        // The default tab lists cate 2; comparing title lists checks order as well as content.
        waitFor(() -> titles(lv).equals(titles(news("2"))));

        // tv2 switches the screen to the cate 3 list.
        click(help, R.id.tv2);
        waitFor(() -> titles(lv).equals(titles(news("3"))));

        // This list has no header, as titles reads every adapter item as a notice, so position 0
        // is the first cate 3 item.
        lv.performItemClick(null, 0, 0);
        NoticdeActivity detail = follow(help, NoticdeActivity.class);
        TextView title = (TextView) detail.findViewById(R.id.title);
        waitFor(() -> title.getText().toString().equals(news("3").get(0).getString("title")));
    }

    @Test
    public void helpTabSwitchKeepsTheShownListUntilTheOtherArrives() throws Exception {
        HelpActivity help = fromMe(login(), R.id.ll_help, HelpActivity.class);
        ListView lv = (ListView) help.findViewById(R.id.listView);
        // Also waits until no request is blocked on the server, so the check inside the block
        // cannot see a leftover one.
        waitFor(() -> titles(lv).equals(titles(news("2"))) && !serverHoldsRequest());
        synchronized (server) { // the server answers the 帮助 tab's request only after this block
            click(help, R.id.tv2);
            // The tab's request is now blocked on the monitor this test holds, so its reply cannot
            // have arrived.
            waitFor(InfoTest::serverHoldsRequest);
            // While the reply is pending, the screen still shows the cate 2 list.
            assertEquals(titles(news("2")), titles(lv));
            lv.requestLayout(); // the next frame lays the list out
            lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        }
        // Leaving the block lets the server answer, and the list turns into cate 3.
        waitFor(() -> titles(lv).equals(titles(news("3"))));
    }

    @Test
    public void ratingsShowAveragesAndPageTheComments() throws Exception {
        EvaluateActivity eva = fromMe(login(), R.id.ll_evaluate, EvaluateActivity.class);
        // Expected averages are summed from rider 1001's seeded comments.
        double system = 0, sudu = 0;
        int n = 0;
        JSONArray all = server.db.getJSONArray("comments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("clerkid").equals("1001")) {
                system += Double.parseDouble(c.getString("point_system"));
                sudu += Double.parseDouble(c.getString("point_sudu"));
                n++;
            }
        }
        // An effectively final copy for the lambdas below.
        int count = n;
        TextView total = (TextView) eva.findViewById(R.id.tv6);
        waitFor(() -> total.getText().toString().equals("共" + count + "条评价"));
        // One decimal, rounded half up: three ratings adding up to 14 give 4.666..., shown as 4.7.
        assertEquals(String.format(Locale.US, "%.1f", system / n), text(eva, R.id.tv));
        assertEquals(String.format(Locale.US, "%.1f", sudu / n), text(eva, R.id.tv3));
        assertEquals("/5分", text(eva, R.id.tv2));

        ListView lv = (ListView) eva.findViewById(R.id.listview);
        // The first page holds 10 comments plus the header and footer.
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 10 + 2);
        footer(lv).performClick();
        later(500);
        // After load more, all of the rider's comments are listed; the seed holds more than one
        // page.
        waitFor(() -> lv.getCount() == count + 2);
    }

    @Test
    public void settingsSwitchKeepsItsStateAndCallsStation() throws Exception {
        MainActivity main = login();
        SetActivity set = fromMe(main, R.id.ll_set, SetActivity.class);
        // The switch writes its state to the blueInfo preferences, "1" for on.
        click(set, R.id.switch_btn);
        assertEquals("1", app.getSharedPreferences("blueInfo", 0).getString("flag", ""));
        // closebtn finishes the settings screen.
        click(set, R.id.closebtn);
        assertTrue(set.isFinishing());

        // opened again, the switch shows on: a tap turns it off
        SetActivity again = fromMe(main, R.id.ll_set, SetActivity.class);
        // The new screen reads the kept "1", so this tap turns it off and writes "0".
        click(again, R.id.switch_btn);
        assertEquals("0", app.getSharedPreferences("blueInfo", 0).getString("flag", ""));

        click(again, R.id.ll_help);
        // ll_help on this screen dials the station directly with ACTION_CALL; the base class
        // grants CALL_PHONE.
        Intent call = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + server.db.getJSONObject("station").getString("stationphone"),
                call.getData().toString());
    }

    @Test
    public void manualPositionReportReachesServer() throws Exception {
        // The rider is marked at work on the server before login.
        rider("1001").put("is_work", "1");
        // Taken before the report so exactly one new position row can be checked.
        int before = server.db.getJSONArray("positions").length();
        SetActivity set = fromMe(login(), R.id.ll_set, SetActivity.class);
        click(set, R.id.ll_myping);
        CustomLocationActivity loc = follow(set, CustomLocationActivity.class);
        click(loc, R.id.tv_button);
        waitForToast("上报位置成功");
        JSONArray positions = server.db.getJSONArray("positions");
        assertEquals(before + 1, positions.length());
        // The new row is appended at the old length.
        assertEquals("1001", positions.getJSONObject(before).getString("clerkid"));
        assertNotNull(rider("1001").optJSONObject("position"));
    }

    @Test
    public void logoutSignsOffAndReturnsToLogin() throws Exception {
        MainActivity main = login();
        // Login stored a client id for the rider on the server.
        assertFalse(rider("1001").getString("clientid").isEmpty());
        SetActivity set = fromMe(main, R.id.ll_set, SetActivity.class);
        click(set, R.id.ll_out);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertEquals("您确定要退出吗？", ((TextView) pop.getContentView().findViewById(R.id.name)).getText());
        // sure confirms the logout in the popup.
        assertTrue(pop.getContentView().findViewById(R.id.sure).performClick());

        // follow waits until the settings screen starts the login screen.
        follow(set, LoginActivity.class);
        // Logout clears the client id and sets the rider off work on the server, empties the local
        // list stored for "1", and finishes the main screen.
        assertEquals("", rider("1001").getString("clientid"));
        assertEquals("0", rider("1001").getString("is_work"));
        assertTrue(DBUtil.queryListData(app, "1").isEmpty());
        assertTrue(main.isFinishing());
        // opened again from the launcher, the app asks for a login
        assertEquals("", userInfo().getString("uid", ""));
        // A fresh main screen with no stored uid starts the login screen.
        follow(start(MainActivity.class), LoginActivity.class);
    }

    @Test
    public void verificationFromStatusPanelPutsRiderUnderReview() throws Exception {
        // With canuse "0" the status panel reports an unverified identity.
        rider("1001").put("canuse", "0");
        MainActivity main = login();
        View panel = main.findViewById(R.id.ll3);
        TextView status = (TextView) panel.findViewById(R.id.tv1);
        waitFor(() -> status.getText().toString().equals("尚未认证身份"));

        click(main, R.id.btstatus);
        AttestationActivity att = follow(main, AttestationActivity.class);
        type(att, R.id.et_realname, "张三");
        type(att, R.id.et_idcard, "330106199001011234");
        click(att, R.id.commit);
        // The verification screen finishes once the server has accepted the submission.
        waitFor(att::isFinishing);
        // The server now holds the rider under review, with the entered name and id number.
        assertEquals("3", rider("1001").getString("canuse"));
        assertEquals("张三", rider("1001").getString("realname"));
        assertEquals("330106199001011234", rider("1001").getString("idcard"));

        // back on the main screen
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The resume makes the main screen read the status again and show the under-review text.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> status.getText().toString().equals("认证中，等待审核"));
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void verificationWithEmptyIdCardIsRefused() throws Exception {
        rider("1001").put("canuse", "0");
        login();
        // Started directly, without going through the status panel.
        AttestationActivity att = start(AttestationActivity.class);
        type(att, R.id.et_realname, "张三");
        click(att, R.id.commit);
        // Waited for by prefix, then the full message is checked.
        assertEquals("请输入身份证号", waitForToast("请输入"));
        assertFalse(att.isFinishing());
        // A refused submission changes neither the server's canuse nor the local copy.
        assertEquals("0", rider("1001").getString("canuse"));
        assertEquals("0", userInfo().getString("canuse", ""));
    }

    @Test
    public void pickerSavesCityDistrictAndBusinessDistrict() throws Exception {
        MainActivity main = login();
        CityActivity city = fromMe(main, R.id.ll_city, CityActivity.class);
        assertEquals("", text(main, R.id.tv_city));             // none chosen yet
        ListView cities = (ListView) city.findViewById(R.id.listview);
        // The seed lists three cities.
        waitFor(() -> cities.getAdapter() != null && cities.getCount() == 3);
        cities.performItemClick(null, 0, 0);                   // 杭州市
        // The city screen finishes as soon as a city is picked.
        assertTrue(city.isFinishing());

        DistrictActivity district = follow(city, DistrictActivity.class);
        // The first city's id "1" is passed on to the district screen.
        assertEquals("1", district.getIntent().getStringExtra("cityid"));
        ListView districts = (ListView) district.findViewById(R.id.listview);
        waitFor(() -> districts.getAdapter() != null && districts.getCount() > 0);
        districts.performItemClick(null, 0, 0);                // 西湖区

        BizDistrictActivity biz = follow(district, BizDistrictActivity.class);
        // The first district's id "11" is passed on to the business-district screen.
        assertEquals("11", biz.getIntent().getStringExtra("districid"));
        ListView bizs = (ListView) biz.findViewById(R.id.listview);
        waitFor(() -> bizs.getAdapter() != null && bizs.getCount() == 3);
        bizs.performItemClick(null, 0, 0);                     // 文三路
        assertTrue(biz.isFinishing());

        // The picker stores all three picked names and the business district's id in the
        // defultaddress preferences.
        SharedPreferences sp = app.getSharedPreferences("defultaddress", 0);
        assertEquals("杭州市", sp.getString("cityname", ""));
        assertEquals("西湖区", sp.getString("districtname", ""));
        assertEquals("文三路", sp.getString("bizdistrictname", ""));
        assertEquals("111", sp.getString("bizdistrictid", ""));
        resume(main);                                           // back on 个人中心
        assertEquals("文三路", text(main, R.id.tv_city));
    }

    @Test
    public void emptyNoticesAndRatingsShowTheirEmptyStates() throws Exception {
        // Emptied before login, so the screens get no notices and no comments.
        server.db.put("news", new JSONArray());
        server.db.put("comments", new JSONArray());
        MainActivity main = login();

        NoticActivity notic = fromMe(main, R.id.ll_notice, NoticActivity.class);
        View none = notic.findViewById(R.id.ll_nonotice);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        // The empty notice panel replaces the list.
        assertEquals(View.GONE, notic.findViewById(R.id.listview).getVisibility());

        EvaluateActivity eva = fromMe(main, R.id.ll_evaluate, EvaluateActivity.class);
        TextView total = (TextView) eva.findViewById(R.id.tv6);
        waitFor(() -> total.getText().toString().equals("共0条评价"));
        // With no comments the average shows 0.0.
        assertEquals("0.0", text(eva, R.id.tv));
    }

    @Test
    public void removedNoticeShowsServerMessage() throws Exception {
        login();
        // 999 matches no seeded notice, so the server answers with a message instead of a notice.
        Intent intent = new Intent(app, NoticdeActivity.class).putExtra("id", "999");
        start(NoticdeActivity.class, intent);
        waitForToast("该通知不存在");
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the 个人中心 tab and taps one of its entries. */
    private <T extends Activity> T fromMe(MainActivity main, int entry, Class<T> type) throws Exception {
        // Each click first moves the clock a second, so the two taps pass the double-click guard.
        click(main, R.id.me_layout);
        click(main, entry);
        return follow(main, type);
    }

    /** The seed's items of one cate, newest first, as the screens list them. */
    private List<JSONObject> news(String cate) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = server.db.getJSONArray("news");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("cate").equals(cate)) {
                out.add(all.getJSONObject(i));
            }
        }
        // Sorted by addtime descending, compared as strings.
        Collections.sort(out, (a, b) -> b.optString("addtime").compareTo(a.optString("addtime")));
        return out;
    }

    private static List<String> titles(List<JSONObject> items) {
        List<String> out = new ArrayList<>();
        for (JSONObject o : items) {
            out.add(o.optString("title"));
        }
        return out;
    }

    private static List<String> titles(ListView lv) {
        List<String> out = new ArrayList<>();
        if (lv.getAdapter() != null) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // Every adapter item is read as a notice, so this suits only lists without a
                // header or footer.
                out.add(((Notic) lv.getAdapter().getItem(i)).getTitle());
            }
        }
        return out;
    }

    /** The XListView's load-more footer, as the user taps it. */
    private static View footer(ListView lv) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
        // The last adapter position is the load-more footer.
        return a.getView(a.getCount() - 1, null, lv);
    }

    /** A request waits for the server's lock. */
    private static boolean serverHoldsRequest() {
        // The stub server's thread BLOCKED means it waits for the server's monitor, which the test
        // holds.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("stub-server") && t.getState() == Thread.State.BLOCKED);
    }

    private static void later(long ms) {
        // Runs the main looper's tasks whose delays fall within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
