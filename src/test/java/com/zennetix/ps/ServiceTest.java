/*
 * Tests the background notice service (position reports, broadcasts, the watchdog alarm) and the
 * update check. Each test logs in through the real screens and then reads what reached the server.
 * Robolectric does not run started services by itself, so startService finds the start request the
 * app recorded and builds GhNoticeService from it, and the @After method destroys it. Simulated
 * time moves by idling the main looper for report intervals, while settle and waitFor give worker
 * threads and the server real time to finish. reports counts position rows for rider 1001 under
 * the server lock, and most checks compare that count before and after an interval.
 */
package com.zennetix.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gh.ts.AlarmManagerRec;
import com.gh.ts.GhNoticeService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.time.Duration;

import bean.BillBean;
import dbutil.DBUtil;
import stub.LinkApi;
import stub.StubServer;

/** Issue 8: GhNoticeService and GhReceiverDo (position reports, broadcasts, watchdog alarm) and the update check. */
public class ServiceTest extends AppTestBase {
    /**
     * afterInterval advances the looper by this many seconds. It must match the seed rider's
     * report_time, or each interval would not add exactly one report.
     */
    private static final int INTERVAL = 120; // the seed rider's report_time, seconds

    private ServiceController<GhNoticeService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void workingRiderReportsPositionEveryIntervalUntilStopWork() throws Exception {
        MainActivity main = loginWithService();
        // Sets the position the app reports. reports(app.getLng()) then counts only rows carrying
        // this longitude.
        locate(30.28, 120.15);
        settle();
        assertEquals(0, reports(null)); // logged in off duty: forwork "0" and turnOff report nothing
        click(main, R.id.bt); // FootableFragment: start work
        waitFor(() -> "1".equals(rider("1001").optString("is_work")) && reports(app.getLng()) >= 2); // work + report
        // Taken after the start-of-work reports, so one interval must add exactly one row.
        int n = reports(null);
        afterInterval();
        waitFor(() -> reports(app.getLng()) == n + 1);
        click(main, R.id.me_layout);
        click(main, R.id.ll_stopwork); // Fg4: stop work
        waitFor(() -> "0".equals(rider("1001").optString("is_work")));
        assertEquals("0", userInfo().getString("is_work", "")); // the next start sends no turnOn
        // No report may arrive over three further intervals.
        assertNoMoreReports();
    }

    @Test
    public void serviceStartedAfterLoginReportsForTheStoredRider() throws Exception {
        MainActivity main = login(); // no service yet: LoginActivity's login and forwork went unheard
        // Started only now, so the service must take the rider from the stored user info rather
        // than from the login it never heard.
        startService();
        click(main, R.id.bt); // FootableFragment: start work
        waitFor(() -> "1".equals(rider("1001").optString("is_work")) && reports(null) >= 2); // work + report
    }

    @Test
    public void logoutStopsReports() throws Exception {
        // Marking the seed rider as working on the server makes reports start without tapping
        // start work.
        rider("1001").put("is_work", "1");
        MainActivity main = loginWithService();
        waitFor(() -> reports(null) >= 1);
        click(main, R.id.me_layout);
        click(main, R.id.ll_set);
        SetActivity set = follow(main, SetActivity.class);
        click(set, R.id.ll_out);
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        // performClick returns true only when the confirm button has a click listener.
        assertTrue(confirm.getContentView().findViewById(R.id.sure).performClick());
        // The server clears the rider's clientid on logout, which shows the logout request
        // arrived.
        waitFor(() -> "".equals(rider("1001").optString("clientid")));
        assertNoMoreReports();
    }

    @Test
    public void orderActionWithFollowUpPageRequestsIt() throws Exception {
        // The order's extra points at the link page on the test server. Accepting the order should
        // make the app request it once.
        order("5005").put("extra", "http://127.0.0.1:" + StubServer.PORT + LinkApi.PATH + "?orderid=5005");
        MainActivity main = loginWithService();
        // After login the order is in the local database through DBUtil, and the intent extras are
        // copied from that row.
        BillBean b = DBUtil.queryDatabyorderid(app, "5005").get(0);
        Intent it = new Intent(main, OrderShowActivity.class); // as the order lists open it
        it.putExtra("orderid", b.getOrderid());
        it.putExtra("shopdis", b.getShopdis());
        it.putExtra("cusdis", b.getComdis());
        it.putExtra("shoplat", b.getLat());
        it.putExtra("shoplng", b.getLng());
        it.putExtra("cuslat", b.getRlat());
        it.putExtra("cuslng", b.getRlng());
        it.putExtra("flag", b.getShopname());
        OrderShowActivity show = start(OrderShowActivity.class, it);
        waitFor(() -> show.findViewById(R.id.btsure).isShown());
        click(show, R.id.btsure); // accept
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        assertTrue(confirm.getContentView().findViewById(R.id.sure).performClick());
        // optJSONArray gives null until the first hit is stored, so this waits for the request.
        JSONArray hits = waitFor(() -> server.db.optJSONArray("linkhits"));
        // Both the accepted status and a single hit for this order are required.
        assertEquals("4", order("5005").optString("status"));
        assertEquals(1, hits.length());
        assertEquals("5005", hits.getJSONObject(0).optString("orderid"));
    }

    @Test
    public void mainBroadcastSwitchesToOrdersTabWithoutHoldingTheScreen() throws Exception {
        MainActivity main = login();
        click(main, R.id.me_layout);
        TextView orders = (TextView) main.findViewById(R.id.weixin_txt);
        app.sendBroadcast(new Intent("receiver.for.main"));
        idle();
        // The text colour is still unchanged right after the broadcast, so the receiver did not do
        // the tab switch on the main thread at once.
        assertEquals(0xff999999, orders.getCurrentTextColor()); // the receiver left the main thread at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time the Orders tab text has its new colour.
        assertEquals(0xff01cd88, orders.getCurrentTextColor());
    }

    @Test
    public void serviceArmsWatchdogAlarmThatRestartsItAndResumesReports() throws Exception {
        rider("1001").put("is_work", "1");
        // Differs from INTERVAL, so the last check shows the restarted service uses the saved
        // value.
        rider("1001").put("report_time", "60");
        loginWithService();
        waitFor(() -> reports(null) >= 1);
        AlarmManager am = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        // Exactly one alarm is scheduled after login.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        ShadowPendingIntent pi = shadowOf(alarm.operation);
        assertEquals(1001, pi.getRequestCode());
        assertEquals(AlarmManagerRec.class.getName(), pi.getSavedIntent().getComponent().getClassName());
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        // The lower bound of 14 minutes allows for the time spent since the alarm was set against
        // the wall clock.
        assertTrue("fires in " + ahead, ahead > 14 * 60 * 1000 && ahead <= 15 * 60 * 1000);

        service.destroy(); // ended by the system
        // Drains the starts recorded earlier, so the next one read is the one the alarm causes.
        while (shadowOf(app).getNextStartedService() != null) {
            // the starts recorded before
        }
        alarms.fireAlarm(alarm);
        idle();
        Intent restarted = shadowOf(app).getNextStartedService();
        // Firing the alarm makes the receiver start the service again.
        assertEquals(GhNoticeService.class.getName(), restarted.getComponent().getClassName());
        int n = reports(null);
        service = Robolectric.buildService(GhNoticeService.class, restarted).create().startCommand(0, 1);
        // One report right after the restart.
        waitFor(() -> reports(null) == n + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the saved report_time
        waitFor(() -> reports(null) == n + 2);
    }

    @Test
    public void newerServerVersionShowsUpdateDialogWithDownloadAddress() throws Exception {
        JSONObject version = server.db.getJSONObject("version");
        // A server version code above the app's must trigger the dialog.
        version.put("versioncode", "2");
        login();
        AlertDialog dialog = waitFor(ServiceTest::updateDialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains(version.getString("url")));
    }

    @Test
    public void sameServerVersionShowsNoUpdateDialog() throws Exception {
        login();
        settle();
        // After settling there is still no update dialog.
        assertNull(updateDialog());
    }

    /** The app's first start: MainActivity starts the service (created here, as the system would) and opens login. */
    private MainActivity loginWithService() throws Exception {
        MainActivity first = start(MainActivity.class);
        startService();
        LoginActivity login = follow(first, LoginActivity.class);
        type(login, R.id.editText1, RIDER);
        type(login, R.id.editText2, PASSWORD);
        click(login, R.id.button1);
        return follow(login, MainActivity.class);
    }

    /** Creates the service from the start request the app recorded, as the system would. */
    private void startService() {
        Intent started;
        do { // the location client starts its own service too
            started = shadowOf(app).getNextStartedService();
            // Fails the test if no GhNoticeService start was recorded.
            assertNotNull(started);
        } while (!GhNoticeService.class.getName().equals(started.getComponent().getClassName()));
        service = Robolectric.buildService(GhNoticeService.class, started).create().startCommand(0, 1);
        // Runs the work the service posted while starting.
        idle();
    }

    /** Lets several report intervals pass and checks that no report reached the server. */
    private void assertNoMoreReports() throws Exception {
        settle();
        int n = reports(null);
        // Three intervals: a single surviving report timer would add rows here.
        for (int i = 0; i < 3; i++) {
            afterInterval();
            settle();
        }
        assertEquals(n, reports(null));
    }

    private static void afterInterval() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(INTERVAL));
    }

    /** Lets worker threads and the server finish what they started (for checks that nothing happens). */
    private static void settle() throws Exception {
        // About one second of real time (50 × 20 ms), idling the looper each round so posted work
        // also runs.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    private static AlertDialog updateDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Matched by title, so any other dialog gives null.
        return d != null && "发现新版本".equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
    }

    /** Positions of rider 1001 at this longitude (null: any) that reached the server. */
    private int reports(Double lng) throws Exception {
        // The server thread writes positions, so rows are read under its lock.
        synchronized (server) {
            JSONArray all = server.db.getJSONArray("positions");
            int n = 0;
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                if ("1001".equals(p.optString("clerkid"))
                        && (lng == null || lng == p.optDouble("lng"))) {
                    n++;
                }
            }
            return n;
        }
    }
}
