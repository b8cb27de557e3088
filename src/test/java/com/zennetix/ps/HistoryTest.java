/*
 * Drives the order-history and statistics tabs of the main screen through their widgets and checks
 * what they show against the stub server's seeded orders. A test logs the rider in, usually
 * already at work through loginAtWork, opens a tab with openTab, reaches the tab's child fragment
 * with child, and then calls search to set both date pickers and tap search, polling with waitFor
 * until rows or labels settle. Expected numbers come either from the seed described in the class
 * comment or, where they depend on today's date, from server.db through delivered. Taps move
 * Robolectric's clock a second so the double-click guard lets them through, while 600 ms real
 * sleeps clear the screens' request throttle.
 */
package com.zennetix.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import fragment.Fg2;
import fragment.Fg3;
import fragment.Foot4;
import fragment.Foot5;
import stub.Api;
import stub.StubServer;

/**
 * J8 completed and cancelled orders with the date-range history search, J9 statistics. The seed gives rider 1001
 * delivered orders on days 0, 0, 0, 1, 1, 2, 3, 4, 6, 9, 12, 20 and 40 back (13) and cancelled ones on days 0, 1,
 * 2, 5 and 8 back (5).
 */
public class HistoryTest extends AppTestBase {

    @Test
    public void completedTabListsDeliveredOrdersWithCountsAndOpensDetail() throws Exception {
        // The rider is marked at work on the server before login; Fg2 opens with Foot4, the
        // completed list, as its child.
        MainActivity main = loginAtWork();
        Fg2 fg2 = openTab(main, R.id.tongxunlu_layout, Fg2.class);
        Foot4 foot4 = child(fg2, Foot4.class);
        ListView list = list(foot4);
        // Only the first 10 of the 13 seeded deliveries are shown until more is loaded, so the
        // first page is exactly 10 rows.
        waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list) == 10);
        // The two tab labels carry the seed totals: 13 delivered and 5 cancelled.
        assertEquals("已完成(13)", text(fg2, R.id.tv1));
        assertEquals("已取消(5)", text(fg2, R.id.tv2));

        // Position 1 is the first order row after the pull header; the row view comes from the
        // list's own adapter, as a real tap would supply.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderShowActivity.class.getName(), detail.getComponent().getClassName());
        // The intent's orderid is looked up in the server's db, which ties the tapped row to a
        // real order of rider 1001 with status 7 or 8 and checks that the flag extra carries that
        // order's bizname.
        JSONObject order = order(detail.getStringExtra("orderid"));
        assertEquals("1001", order.getString("clerk_id"));
        assertTrue(order.getString("status"), order.getString("status").matches("[78]"));
        assertEquals(order.getString("bizname"), detail.getStringExtra("flag"));
    }

    @Test
    public void cancelledTabListsCancelledOrders() throws Exception {
        MainActivity main = loginAtWork();
        Fg2 fg2 = openTab(main, R.id.tongxunlu_layout, Fg2.class);
        // Tapping tv2 swaps Fg2's child fragment to Foot5, which happens through the child
        // fragment manager, so the test polls for it.
        tap(fg2.getView().findViewById(R.id.tv2));
        Foot5 foot5 = waitFor(() -> child(fg2, Foot5.class));
        ListView list = list(foot5);
        waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list) == 5);
        assertEquals("已取消(5)", text(fg2, R.id.tv2));
        // Builds the row view at adapter position 1, just past the header, and reads its state
        // label.
        TextView state = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_ordertype);
        assertEquals("已退款", state.getText().toString());
    }

    @Test
    public void completedSearchFindsTheRangesDeliveries() throws Exception {
        Foot4 foot4 = openCompleted(loginAtWork());
        // From the seed, days 0, 0, 0, 1, 1, 2 and 3 back fall in the range, which is the 7
        // counted below.
        search(foot4, 3, 0);
        ListView list = list(foot4);
        // days 0 to 3 back hold 7 deliveries
        waitFor(() -> rows(list) == 7 && list.getVisibility() == View.VISIBLE);
        // After a search the parent's tv1 uses a different word than the unfiltered tab label,
        // followed by the range's count.
        assertEquals("已送达(7)", text(foot4.getParentFragment(), R.id.tv1));
    }

    @Test
    public void completedSearchWithoutDeliveriesSaysNothingFound() throws Exception {
        Foot4 foot4 = openCompleted(loginAtWork());
        // The oldest seeded delivery is 40 days back, so a range from 100 to 90 days back holds
        // none.
        search(foot4, 100, 90);
        // ll2 is the no-result panel; its visibility flips only after the reply comes back from
        // the worker thread.
        waitFor(() -> foot4.getView().findViewById(R.id.ll2).getVisibility() == View.VISIBLE);
        assertEquals("未搜到相关结果", text(foot4, R.id.tv_searchresult));
        assertEquals("已送达(0)", text(foot4.getParentFragment(), R.id.tv1));
    }

    @Test
    public void completedSearchLoadsTheNextPage() throws Exception {
        Foot4 foot4 = openCompleted(loginAtWork());
        // Sixty days back covers all 13 deliveries, the oldest being 40 days back, which is more
        // than one 10-row page.
        search(foot4, 60, 0);
        ListView list = list(foot4);
        waitFor(() -> text(foot4.getParentFragment(), R.id.tv1).equals("已送达(13)"));
        // The count label already says 13 while the list still holds only the first page.
        assertEquals(10, rows(list));
        // the fragment drops a request within 500 ms (real time) of the previous one
        Thread.sleep(600);
        // The first footer sits right after the headers and the order rows, so index headersCount
        // + rows is the load-more view.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        tap(adapter.getView(adapter.getHeadersCount() + rows(list), null, list));
        // The three remaining deliveries join the ten already shown.
        waitFor(() -> rows(list) == 13);
    }

    @Test
    public void completedRefreshWorksAfterAFailedLoadMore() throws Exception {
        Foot4 foot4 = openCompleted(loginAtWork());
        search(foot4, 60, 0);
        ListView list = list(foot4);
        waitFor(() -> text(foot4.getParentFragment(), R.id.tv1).equals("已送达(13)"));
        Thread.sleep(600);
        // Kept so the real address can be put back after the forced failure.
        String url = app.mainurl;
        app.mainurl = "http://127.0.0.1:1"; // refused: the reply cannot be read
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // This load-more request goes to the refused address and fails.
        tap(adapter.getView(adapter.getHeadersCount() + rows(list), null, list));
        waitForToast("数据获取失败");
        app.mainurl = url;
        // Waits out the throttle again before the retry tap.
        Thread.sleep(600);
        // the failed page is asked for again
        tap(adapter.getView(adapter.getHeadersCount() + rows(list), null, list));
        // Reaching 13 rows shows the retry fetched the same second page; had the failed page been
        // skipped, the list would stay at 10.
        waitFor(() -> rows(list) == 13);
        Thread.sleep(600);
        // Called directly, as a pull-down would call it.
        foot4.onRefresh();
        // Two seconds of Robolectric time run any delayed work the refresh posts to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the refresh shows the stored completed orders and their count
        waitFor(() -> text(foot4.getParentFragment(), R.id.tv1).equals("已完成(13)"));
    }

    @Test
    public void cancelledSearchFindsTheRangesCancellations() throws Exception {
        Foot5 foot5 = openCancelled(loginAtWork());
        // Cancellations on days 0, 1 and 2 back fall in this range, giving 3; the ones on days 5
        // and 8 back stay out.
        search(foot5, 2, 0);
        ListView list = list(foot5);
        waitFor(() -> rows(list) == 3 && list.getVisibility() == View.VISIBLE);
        assertEquals("已取消(3)", text(foot5.getParentFragment(), R.id.tv2));
    }

    @Test
    public void cancelledSearchWithoutCancellationsSaysNothingFound() throws Exception {
        Foot5 foot5 = openCancelled(loginAtWork());
        // The seeded cancellations are 0, 1, 2, 5 and 8 days back, so none fall between 30 and 20
        // days back.
        search(foot5, 30, 20);
        waitFor(() -> foot5.getView().findViewById(R.id.ll2).getVisibility() == View.VISIBLE);
        assertEquals("未搜到相关结果", text(foot5, R.id.tv_searchresult));
        assertEquals("已取消(0)", text(foot5.getParentFragment(), R.id.tv2));
    }

    @Test
    public void cancelledSearchWithUnreadableCoordinateSaysFetchFailed() throws Exception {
        Foot5 foot5 = openCancelled(loginAtWork());
        // Edits the server's db in place after the tab has loaded, so only the coming search sees
        // the change.
        JSONArray orders = server.db.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            // Statuses 9, 10 and 11 are the rows this test treats as cancelled; an empty
            // receiver_lat in the reply must end in the fetch-failed toast rather than in a list.
            if (o.getString("status").matches("9|10|11")) o.put("receiver_lat", "");
        }
        search(foot5, 2, 0);
        waitForToast("数据获取失败");
    }

    @Test
    public void statisticsSumTodayWeekAndMonth() throws Exception {
        // faxian_layout is the tab that holds Fg3, the statistics screen.
        Fg3 fg3 = openTab(loginAtWork(), R.id.faxian_layout, Fg3.class);
        // today: 6.50 + 8.50 + 8.00
        waitFor(() -> text(fg3, R.id.daynum).equals("3"));
        // 6.50 + 8.50 + 8.00 = 23.00, shown with the currency sign and two decimals.
        assertEquals("￥23.00", text(fg3, R.id.day));
        Calendar week = daysAgo(0);
        // Calendar numbers Sunday 1 to Saturday 7, so (day + 5) % 7 is the number of days since
        // Monday: Monday 2 gives 0, Wednesday 4 gives 2, Sunday 1 gives 6, which makes the week
        // start on Monday.
        week.add(Calendar.DAY_OF_MONTH, -((week.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar month = daysAgo(0);
        // The month runs from its first day up to today.
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Week and month totals depend on today's date, so they are recomputed from the server's
        // orders rather than written out.
        String[] w = delivered(week, daysAgo(0));
        String[] m = delivered(month, daysAgo(0));
        assertEquals("￥" + w[0], text(fg3, R.id.week));
        assertEquals(w[1], text(fg3, R.id.weeknum));
        assertEquals("￥" + m[0], text(fg3, R.id.mon));
        assertEquals(m[1], text(fg3, R.id.monnum));
    }

    @Test
    public void statisticsRangeSearchSumsTheRangeAndGoesBack() throws Exception {
        Fg3 fg3 = openTab(loginAtWork(), R.id.faxian_layout, Fg3.class);
        waitFor(() -> text(fg3, R.id.daynum).equals("3"));
        search(fg3, 3, 0);
        // days 0 to 3 back: 6.50 + 8.50 + 8.00 + 6.50 + 6.50 + 8.50 + 9.00
        waitFor(() -> text(fg3, R.id.daydet).equals("收入"));
        // The seven deliveries in the range add up to 53.50, and daynum counts them.
        assertEquals("￥53.50", text(fg3, R.id.day));
        assertEquals("7", text(fg3, R.id.daynum));
        // sta_ll2, the week and month panel, is hidden while a range result is shown.
        assertEquals(View.GONE, fg3.getView().findViewById(R.id.sta_ll2).getVisibility());

        // the fragment drops a request within 500 ms (real time) of the previous one
        Thread.sleep(600);
        // ll_sb returns to today's summary: daydet goes back to its own label, day returns to
        // 23.00, and sta_ll2 shows again.
        tap(fg3.getView().findViewById(R.id.ll_sb));
        waitFor(() -> text(fg3, R.id.day).equals("￥23.00"));
        assertEquals("今日收入", text(fg3, R.id.daydet));
        assertEquals(View.VISIBLE, fg3.getView().findViewById(R.id.sta_ll2).getVisibility());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void riderStartingWorkOnStatisticsTabSeesSummary() throws Exception {
        // Without loginAtWork the rider is off work, so the tab first shows the off-work message.
        Fg3 fg3 = openTab(ready(login()), R.id.faxian_layout, Fg3.class);
        assertEquals("您当前处于收工状态", text(fg3, R.id.tv1));
        // btstatus starts work; the summary then loads and the server records is_work as 1.
        tap(fg3.getView().findViewById(R.id.btstatus));
        waitFor(() -> text(fg3, R.id.daynum).equals("3"));
        assertEquals(View.VISIBLE, fg3.getView().findViewById(R.id.ll_data).getVisibility());
        // Polled, because the server's update lands on the stub server's thread, not on the test
        // thread.
        waitFor(() -> "1".equals(rider("1001").getString("is_work")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void statisticsFetchedOnceFromSlowServer() throws Exception {
        // a server slower than the fragment's 500 ms throttle: each reply must not fetch the summary again
        MainActivity main = loginAtWork();
        // Reads StubServer's private name-to-handler map to fetch the real dispatchtj handler, so
        // the wrapper can delegate to it and the test can put it back.
        Field names = StubServer.class.getDeclaredField("names");
        names.setAccessible(true);
        Api real = ((Map<String, Api>) names.get(server)).get("dispatchtj");
        AtomicInteger calls = new AtomicInteger();
        // Counts calls and delays each reply by 700 ms, longer than the 500 ms throttle, before
        // handing the request to the real handler.
        server.on("dispatchtj", r -> {
            calls.incrementAndGet();
            Thread.sleep(700);
            return real.handle(r);
        });
        try {
            Fg3 fg3 = openTab(main, R.id.faxian_layout, Fg3.class);
            waitFor(() -> text(fg3, R.id.daynum).equals("3"));
            // About two seconds of real time with the looper idled in between, long enough for a
            // repeated fetch to reach the counter.
            for (int i = 0; i < 100; i++) {
                idle();
                Thread.sleep(20);
            }
            assertEquals(1, calls.get());
        } finally {
            // Restored in finally so the real handler is back even when the assertion fails.
            server.on("dispatchtj", real);
        }
    }

    @Test
    public void statisticsWithoutUidOpensLogin() throws Exception {
        // a lost uid sends no request and must open the login screen
        MainActivity main = loginAtWork();
        // commit writes the blank uid at once, before the tab is opened.
        userInfo().edit().putString("uid", "").commit();
        openTab(main, R.id.faxian_layout, Fg3.class);
        waitFor(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            return i != null && i.getComponent() != null
                    && LoginActivity.class.getName().equals(i.getComponent().getClassName());
        });
    }

    @Test
    public void disabledRiderIsRefusedSearchAndStatistics() throws Exception {
        MainActivity main = loginAtWork();
        Foot4 foot4 = openCompleted(main);
        // Disabled on the server only after the tab has loaded, so the search is the first request
        // to see it.
        rider("1001").put("canuse", "2");
        search(foot4, 3, 0);
        // This is Foot4's own tv1, not the parent's; the ll3 panel carries the message.
        waitFor(() -> text(foot4, R.id.tv1).equals("您已被停用"));
        assertEquals(View.VISIBLE, foot4.getView().findViewById(R.id.ll3).getVisibility());

        Fg3 fg3 = openTab(main, R.id.faxian_layout, Fg3.class);
        waitFor(() -> text(fg3, R.id.tv1).equals("您已被停用"));
        // The statistics data block is hidden for a disabled rider.
        assertEquals(View.GONE, fg3.getView().findViewById(R.id.ll_data).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in the seed rider, who is already at work (the lists and statistics need that). */
    private MainActivity loginAtWork() throws Exception {
        // Set on the server before login, so the login reply already has the rider at work.
        rider("1001").put("is_work", "1");
        return ready(login());
    }

    /** The main screen once it shows its first tab. */
    private static MainActivity ready(MainActivity main) throws Exception {
        // Fg1 counts as shown only once its view exists.
        waitFor(() -> find(main.getSupportFragmentManager(), fragment.Fg1.class));
        return main;
    }

    private <T extends Fragment> T openTab(MainActivity main, int tab, Class<T> type) throws Exception {
        // click moves Robolectric's clock a second before tapping.
        click(main, tab);
        return waitFor(() -> find(main.getSupportFragmentManager(), type));
    }

    private Foot4 openCompleted(MainActivity main) throws Exception {
        Foot4 foot4 = child(openTab(main, R.id.tongxunlu_layout, Fg2.class), Foot4.class);
        // Waits for a loaded first page, so a later search replaces a list rather than racing the
        // initial load.
        waitFor(() -> rows(list(foot4)) > 0);
        return foot4;
    }

    private Foot5 openCancelled(MainActivity main) throws Exception {
        Fg2 fg2 = openTab(main, R.id.tongxunlu_layout, Fg2.class);
        // The completed child is attached first, so the tap on tv2 switches from it.
        waitFor(() -> child(fg2, Foot4.class));
        tap(fg2.getView().findViewById(R.id.tv2));
        Foot5 foot5 = waitFor(() -> child(fg2, Foot5.class));
        waitFor(() -> rows(list(foot5)) > 0);
        return foot5;
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) throws Exception {
        return waitFor(() -> find(parent.getChildFragmentManager(), type));
    }

    /**
     * Returns only fragments whose view has been created, so callers can read views from it
     * straight away; otherwise null, which waitFor keeps polling on.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    private static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.listview);
    }

    /** Order rows in the list, without the pull header and the footers. */
    private static int rows(ListView list) {
        // A list without an adapter yet counts as 0; the wrapped adapter leaves out the header and
        // footer views.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void tap(View v) {
        // a second apart, so that Util.isFastDoubleClick lets each tap through
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("clickable " + v, v.performClick());
        idle();
    }

    /** Picks the range from `fromDaysAgo` to `toDaysAgo` in the screen's date pickers and taps search. */
    private static void search(Fragment f, int fromDaysAgo, int toDaysAgo) throws Exception {
        // Each field opens its own date picker.
        pick(f.getView().findViewById(R.id.tv_starttimte), daysAgo(fromDaysAgo));
        pick(f.getView().findViewById(R.id.tv_endtimte), daysAgo(toDaysAgo));
        // the screens drop a request within 500 ms (real time) of the previous one
        Thread.sleep(600);
        tap(f.getView().findViewById(R.id.tv_search));
    }

    private static void pick(View field, Calendar day) {
        tap(field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker, then presses its positive button so the screen's date listener writes
        // the field.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The field shows year-month-day without zero padding and with Calendar's 0-based month
        // plus one, so month index 2, day 5 reads as ...-3-5.
        assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH),
                ((TextView) field).getText().toString());
    }

    private static Calendar daysAgo(int n) {
        // Keeps the current time of day; only the date part is used.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -n);
        return c;
    }

    /** Rider 1001's delivered orders (7, 8) delivered from `from` to `to`: {clerk_cost sum, count}. */
    private String[] delivered(Calendar from, Calendar to) throws Exception {
        // Zero-padded yyyy-MM-dd strings compare in date order, which the range check below relies
        // on.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String a = f.format(from.getTime()), b = f.format(to.getTime());
        double sum = 0;
        int count = 0;
        JSONArray orders = server.db.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            // The day is the first 10 characters of time_receive; a shorter or missing value gives
            // "", which sorts before any date and drops out.
            String day = o.optString("time_receive").length() < 10 ? "" : o.getString("time_receive").substring(0, 10);
            // Both ends of the range are inclusive.
            if ("1001".equals(o.optString("clerk_id")) && o.getString("status").matches("[78]")
                    && day.compareTo(a) >= 0 && day.compareTo(b) <= 0) {
                sum += Double.parseDouble(o.getString("clerk_cost"));
                count++;
            }
        }
        // US locale keeps a dot as the decimal sign, matching the screen.
        return new String[] {String.format(Locale.US, "%.2f", sum), String.valueOf(count)};
    }
}
