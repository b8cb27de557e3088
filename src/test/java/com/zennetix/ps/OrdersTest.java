/*
 * Walks a rider's order jobs end to end: starting work, taking new orders, pick-up, delivery, the
 * order detail screens and the route maps. Each test logs in against the stub server, changes its
 * JSON data (server.db) where it needs a fault, taps tabs and list rows, and presses the confirm
 * popup. It then checks three places: the server's order and rider records, the local table read
 * through DBUtil, and the views. tab() must run before fragment(), because it stores the
 * MainActivity in current, and fragment() looks for the tab fragments inside that activity's first
 * fragment. Map checks reach into the AMap SDK by reflection, because its taps and overlays cannot
 * be driven through views.
 */
package com.zennetix.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import dbutil.DBUtil;
import fragment.Fg1;
import fragment.Fg2;
import fragment.Foot2;
import fragment.Foot3;
import fragment.Foot4;
import fragment.FootableFragment;
import stub.StubServer;

/** J3 start work, J4 new tasks (grab, accept), J5 pick up, J6 deliver, J7 order detail and the route maps. */
@Config(qualifiers = "w360dp-h1600dp") // a tall screen, so that each list lays out all its rows
public class OrdersTest extends AppTestBase {

    @Test
    public void startWorkFromStatusPanelMarksRiderWorking() throws Exception {
        MainActivity main = login();
        View tasks = tab(main, 0, FootableFragment.class);
        waitFor(() -> tasks.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
        // A rider who has just logged in is not yet working, so the status panel (ll) shows in
        // place of the list.
        assertEquals("0", rider("1001").getString("is_work"));
        click(tasks, R.id.bt);
        // The server flag flips first; the saved user info and app.work must follow it.
        waitFor(() -> "1".equals(rider("1001").optString("is_work")));
        assertEquals("1", userInfo().getString("is_work", ""));
        assertTrue(app.work);
        waitFor(() -> tasks.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        // Once working, the open order appears as a row in the list.
        row(tasks, "知味小笼(湖滨店)", "陈女士");
    }

    @Test
    public void grabOpenOrderThroughConfirmPopup() throws Exception {
        View tasks = tab(working(), 0, FootableFragment.class);
        click(row(tasks, "知味小笼(湖滨店)", "陈女士").findViewById(R.id.getorder));
        confirm("确认抢单？");
        waitForToast("提交成功");
        // A grab sets status "4" and the rider as clerk on the server. The local copy must follow
        // with the same status.
        assertEquals("4", order("5001").getString("status"));
        assertEquals("1001", order("5001").getString("clerk_id"));
        waitFor(() -> "4".equals(DBUtil.queryDatabyorderid(app, "5001").get(0).getStatus()));
    }

    @Test
    public void acceptDispatchedOrderThroughConfirmPopup() throws Exception {
        View tasks = tab(working(), 0, FootableFragment.class);
        TextView accept = row(tasks, "白鹿餐厅(武林店)", "郑女士").findViewById(R.id.getorder);
        // A dispatched order labels its button for accepting rather than grabbing.
        assertEquals("接受派单", accept.getText().toString());
        click(accept);
        confirm("确认接单？");
        waitForToast("提交成功");
        assertEquals("4", order("5005").getString("status"));
        // Accepting stamps time_accept on the server.
        assertFalse(order("5005").getString("time_accept").isEmpty());
    }

    @Test
    public void grabOfOrderTakenByAnotherRiderIsRefusedAndDropped() throws Exception {
        View tasks = tab(working(), 0, FootableFragment.class);
        View row = row(tasks, "知味小笼(湖滨店)", "陈女士");
        // the second rider grabs it first, through the same endpoint
        JSONObject other = post("orderqiang", "1002", "&pwd=123456&orderid=5001").getJSONObject("data");
        // The other rider's grab succeeded, so the server now holds 5001 for 1002.
        assertEquals("success", other.getString("flag"));
        click(row.findViewById(R.id.getorder));
        confirm("确认抢单？");
        // This rider's grab is refused, and the order must leave the local table.
        waitForToast("手慢了");
        assertEquals("1002", order("5001").getString("clerk_id"));
        waitFor(() -> DBUtil.queryDatabyorderid(app, "5001").isEmpty());
    }

    @Test
    public void newTaskRowReusedFromPickUpRowShowsGrabButtonOnPlainBar() throws Exception {
        MainActivity main = working();
        View tasks = tab(main, 0, FootableFragment.class);
        row(tasks, "知味小笼(湖滨店)", "陈女士");
        View used = row(tab(main, 1, Foot2.class), "知味小笼(湖滨店)", "周小姐"); // status 4: green bar, no grab button
        // The used row was bound to a status-4 order, so getView has to reset the button's
        // visibility and label, the goshop text and the bar colour. Without that, the new task
        // would keep the pick-up look.
        View r = rebind(tasks, "知味小笼(湖滨店)", "陈女士", used);
        assertEquals(View.VISIBLE, r.findViewById(R.id.getorder).getVisibility());
        assertEquals("立即抢单", text(r, R.id.getorder));
        assertEquals("", text(r, R.id.goshop));
        // The plain bar has a transparent background, unlike the green bar of status 4.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) r.findViewById(R.id.comit).getBackground()).getColor());
    }

    @Test
    public void rowReusedFromOrderWithoutReceiverNameShowsTheName() throws Exception {
        // An empty receiver name hides the buyername view, so that row is found with "" as the
        // receiver.
        order("5002").put("receiver_name", "");
        View tasks = tab(working(), 0, FootableFragment.class);
        View used = row(tasks, "帮我买", "");
        assertEquals(View.GONE, used.findViewById(R.id.buyername).getVisibility());
        // Rebinding a real order into that row must show the name view again.
        View r = rebind(tasks, "知味小笼(湖滨店)", "陈女士", used);
        assertEquals(View.VISIBLE, r.findViewById(R.id.buyername).getVisibility());
        assertEquals("陈女士", text(r, R.id.buyername));
    }

    @Test
    public void pickUpFromWaitingListMovesOrderToDelivering() throws Exception {
        View pick = tab(working(), 1, Foot2.class);
        click(row(pick, "知味小笼(湖滨店)", "周小姐").findViewById(R.id.comit));
        confirm("确认已取货？");
        waitForToast("操作成功");
        // Pick-up moves the order from status "4" to "6", and it leaves the pick-up list.
        assertEquals("6", order("5008").getString("status"));
        waitFor(() -> shownRow(pick, "知味小笼(湖滨店)", "周小姐") == null);
        assertEquals("6", DBUtil.queryDatabyorderid(app, "5008").get(0).getStatus());
    }

    @Test
    public void deliverFromDeliveringListCompletesOrder() throws Exception {
        // Delivery adds the order's clerk_cost to the rider's clerkcost. For example, a balance of
        // 100 and a cost of 5 must give 105, checked to within 0.001.
        double balance = Double.parseDouble(rider("1001").getString("clerkcost"));
        View sending = tab(working(), 2, Foot3.class);
        click(row(sending, "白鹿餐厅(武林店)", "刘先生").findViewById(R.id.comit));
        confirm("确认已送达？");
        waitFor(() -> "7".equals(order("5013").getString("status")));
        waitFor(() -> shownRow(sending, "白鹿餐厅(武林店)", "刘先生") == null);
        assertEquals("7", DBUtil.queryDatabyorderid(app, "5013").get(0).getStatus());
        assertEquals(balance + Double.parseDouble(order("5013").getString("clerk_cost")),
                Double.parseDouble(rider("1001").getString("clerkcost")), 0.001);
    }

    @Test
    public void deliveringRefreshWorksAgainAfterAFailedRefresh() throws Exception {
        View sending = tab(working(), 2, Foot3.class);
        row(sending, "白鹿餐厅(武林店)", "刘先生");
        Foot3 f = fragment(Foot3.class);
        String url = app.mainurl;
        app.mainurl = "http://127.0.0.1:1"; // refused: the reply cannot be read
        f.onRefresh();
        // Runs the main looper's posted work, so the failed reply is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForToast("数据获取失败");
        app.mainurl = url;
        // With the URL restored, the server now marks the order delivered. The row only goes away
        // if this second refresh works, which shows the failure left nothing stuck.
        order("5013").put("status", "7");
        f.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> shownRow(sending, "白鹿餐厅(武林店)", "刘先生") == null);
    }

    @Test
    public void orderDetailFromRowTapShowsOrderAndReportsArrival() throws Exception {
        MainActivity main = working();
        OrderShowActivity detail = open(main, tab(main, 1, Foot2.class), "知味小笼(湖滨店)", "周小姐");
        assertEquals("知味小笼(湖滨店)", text(detail, R.id.shopname));
        assertEquals("杭州市上城区延安路128号", text(detail, R.id.shopaddress));
        assertEquals(order("5008").getString("receiver_address"), text(detail, R.id.cusaddr));
        assertEquals(order("5008").getString("statusname"), text(detail, R.id.dostatus));
        LinearLayout goods = detail.findViewById(R.id.goodlist);
        assertEquals(order("5008").getJSONArray("orderdet").length(), goods.getChildCount());
        click(detail, R.id.cusdiscus);
        // Tapping the customer contact starts a call intent to the receiver's phone.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + order("5008").getString("receiver_phone"), call.getDataString());
        assertEquals("上报到店", text(detail, R.id.bt1));
        click(detail, R.id.bt1);
        confirm("确认已到店？");
        // Reporting arrival sets status "5" and a time_goshop stamp, and the button changes to the
        // arrived label.
        waitFor(() -> "5".equals(order("5008").getString("status")));
        waitFor(() -> "已到店".equals(text(detail, R.id.bt1)));
        assertFalse(order("5008").getString("time_goshop").isEmpty());
    }

    @Test
    public void mapTapOnOrderDetailOpensRouteWithShopCustomerAndRoute() throws Exception {
        MainActivity main = working();
        OrderShowActivity detail = open(main, tab(main, 0, FootableFragment.class), "知味小笼(湖滨店)", "陈女士");
        tapMap(detail, R.id.route_map);
        RouteActivity2 route = follow(detail, RouteActivity2.class);
        // The route runs from the shop's coordinates to the customer's, with the screen's own
        // marker titles.
        assertRoute(route, new LatLng(30.2592, 120.1638), new LatLng(30.2788, 120.1402), "知味小笼(湖滨店)", "顾客");
    }

    @Test
    public void navigationIconOpensDriveRouteFromRiderToCustomer() throws Exception {
        MainActivity main = working();
        locate(30.27, 120.15); // the rider's position, as MainActivity's location callback keeps it
        OrderShowActivity detail = open(main, tab(main, 0, FootableFragment.class), "知味小笼(湖滨店)", "陈女士");
        click(detail, R.id.imdaohang2);
        ComponentActivity nav = follow(detail, ComponentActivity.class);
        // The drive route starts at the position the app keeps for the rider, not at the shop.
        assertRoute(nav, new LatLng(app.getLat(), app.getLng()), new LatLng(30.2788, 120.1402), "起点", "终点");
    }

    @Test
    public void orderShowActivity2MapTapOpensRouteAndRouteAloneShowsOwnPosition() throws Exception {
        login();
        Intent in = new Intent(app, OrderShowActivity2.class);
        // OrderShowActivity2 loads the order itself from the id in the extra, so the test waits
        // for the shop name.
        OrderShowActivity2 detail = start(OrderShowActivity2.class, in.putExtra("orderid", "5008"));
        waitFor(() -> text(detail, R.id.shopname).startsWith("知味小笼"));
        tapMap(detail, R.id.route_map);
        assertRoute(follow(detail, RouteActivity.class), new LatLng(30.2592, 120.1638), new LatLng(30.2524, 120.1733),
                "知味小笼(湖滨店)", "顾客");

        locate(30.27, 120.15);
        RouteActivity own = start(RouteActivity.class);
        // waitFor hands back the first non-null result, here the overlay list once something is
        // drawn.
        List<Object> shown = waitFor(() -> overlays(own).isEmpty() ? null : overlays(own));
        // With no order, the route screen shows only the rider's own position marker.
        assertEquals(1, shown.size());
        assertEquals("我的位置", ((Marker) shown.get(0)).getTitle());
        assertEquals(new LatLng(app.getLat(), app.getLng()), ((Marker) shown.get(0)).getPosition());
    }

    @Test
    public void orderShowActivity2WithoutNetworkSaysSo() throws Exception {
        login();
        try (ServerSocket closed = new ServerSocket(0)) {
            app.mainurl = "http://127.0.0.1:" + closed.getLocalPort(); // nothing answers there
        }
        Intent in = new Intent(app, OrderShowActivity2.class);
        start(OrderShowActivity2.class, in.putExtra("orderid", "5008"));
        // The detail screen answers a refused connection with an alert dialog, not a toast.
        AlertDialog notice = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("将检查网络连接或者联系客服", shadowOf(notice).getMessage().toString());
    }

    @Test
    public void orderShowActivity2ReportsArrivalBeforeCompletedTabWasOpened() throws Exception {
        login();
        // With both static handlers null, the arrival report must still work.
        Fg2.h = null; // the completed tab not opened since the app started
        Foot4.h = null;
        Intent in = new Intent(app, OrderShowActivity2.class);
        OrderShowActivity2 detail = start(OrderShowActivity2.class, in.putExtra("orderid", "5008"));
        waitFor(() -> "上报到店".equals(text(detail, R.id.bt1)));
        click(detail, R.id.bt1);
        // This presses the popup's sure button directly, without checking its title the way
        // confirm() does.
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.sure);
        waitFor(() -> "已到店".equals(text(detail, R.id.bt1)));
        assertEquals("5", order("5008").getString("status"));
    }

    // ------------------------------------------------------------------ faults on the job's paths

    @Test
    public void pickUpOfOrderCancelledMeanwhileIsRefusedAndLeavesTheList() throws Exception {
        View pick = tab(working(), 1, Foot2.class);
        View row = row(pick, "知味小笼(湖滨店)", "周小姐");
        // The server cancels the order after the row is shown, so the pick-up meets a changed
        // status.
        order("5008").put("status", "9").put("statusname", "已取消");
        click(row.findViewById(R.id.comit));
        confirm("确认已取货？");
        waitForToast("订单状态已改变");
        assertEquals("9", order("5008").getString("status"));
        waitFor(() -> shownRow(pick, "知味小笼(湖滨店)", "周小姐") == null);
        // The refused pick-up still stores the server's status "9" locally and takes the row away.
        assertEquals("9", DBUtil.queryDatabyorderid(app, "5008").get(0).getStatus());
    }

    @Test
    public void grabWithoutPaidBondIsRefusedAndShowsBondBanner() throws Exception {
        View tasks = tab(working(), 0, FootableFragment.class);
        View row = row(tasks, "知味小笼(湖滨店)", "陈女士");
        // The bond is withdrawn only after the list is shown, so the grab itself is what the
        // server refuses.
        unpaidBond();
        click(row.findViewById(R.id.getorder));
        confirm("确认抢单？");
        waitForToast("您还需缴纳保证金");
        waitFor(() -> tasks.findViewById(R.id.ll_baozhengjin).getVisibility() == View.VISIBLE);
        assertEquals("您还需缴纳保证金200.00元", text(tasks, R.id.tv_baozheng));
        // The refused grab leaves the order open at status "1".
        assertEquals("1", order("5001").getString("status"));
    }

    @Test
    public void grabOnDetailWithoutPaidBondStoresBondState() throws Exception {
        MainActivity main = working();
        OrderShowActivity detail = open(main, tab(main, 0, FootableFragment.class), "知味小笼(湖滨店)", "陈女士");
        unpaidBond();
        assertEquals("立即抢单", text(detail, R.id.btsure));
        click(detail, R.id.btsure);
        confirm("确认抢单？");
        // On the detail screen the refusal is kept in the saved user info: the bond flag,
        // part_deposit and the banner text.
        waitFor(() -> "0".equals(userInfo().getString("is_Bond", "")));
        assertEquals("1", userInfo().getString("part_deposit", ""));
        assertEquals("您还需缴纳保证金200.00元", userInfo().getString("Bond_text", ""));
        assertEquals("1", order("5001").getString("status"));
    }

    @Test
    public void failedVerificationPanelShowsReasonGivenAtLogin() throws Exception {
        // canuse "4" is the failed-verification state, and the reason text is sent at login.
        rider("1001").put("canuse", "4").put("reason", "身份证照片不清晰");
        MainActivity main = login();
        View tasks = tab(main, 0, FootableFragment.class);
        waitFor(() -> tasks.findViewById(R.id.ll3).getVisibility() == View.VISIBLE);
        assertEquals("认证失败", text(tasks, R.id.tv1));
        assertEquals("身份证照片不清晰", text(tasks, R.id.tv2));
    }

    @Test
    public void refreshWithNoOpenOrdersShowsEmptyPanel() throws Exception {
        View tasks = tab(working(), 0, FootableFragment.class);
        row(tasks, "知味小笼(湖滨店)", "陈女士");
        JSONArray orders = server.db.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            // matches() tests the whole string, so only statuses of exactly "1", "2" or "3" are
            // closed; a status such as "12" would be kept.
            if (o.getString("status").matches("[123]")) o.put("status", "9");
        }
        FootableFragment f = fragment(FootableFragment.class);
        f.onRefresh();
        // Lets the refresh's network reply and the list update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> tasks.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
        assertEquals("当前附近没有配送任务", text(tasks, R.id.notv1));
        assertEquals("点击刷新", text(tasks, R.id.bt));
        // An empty refresh also empties the local rows read with "1".
        assertTrue(DBUtil.queryListData(app, "1").isEmpty());
    }

    @Test
    public void refreshWithUnreadableCoordinateTellsAndRefreshesAgain() throws Exception {
        View tasks = tab(working(), 0, FootableFragment.class);
        row(tasks, "知味小笼(湖滨店)", "陈女士");
        String lat = order("5001").getString("bizlat");
        // An empty latitude makes the refresh fail and show the data error toast.
        order("5001").put("bizlat", "");
        FootableFragment f = fragment(FootableFragment.class);
        f.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForToast("数据获取失败");
        // Restoring the latitude and cancelling the order lets the next refresh prove it
        // recovered, because the row goes away.
        order("5001").put("bizlat", lat).put("status", "9");
        f.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> shownRow(tasks, "知味小笼(湖滨店)", "陈女士") == null);
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity current;

    /** The station takes the rider's bond back: orders can no longer be taken. */
    private void unpaidBond() throws Exception {
        // The bond state sits in the rider's nested bindinfo object, which login and the grab
        // reply read.
        rider("1001").getJSONObject("bindinfo").put("is_Bond", "0").put("Bond_text", "您还需缴纳保证金200.00元");
    }

    /** Logs in and starts work from the new-task panel. */
    private MainActivity working() throws Exception {
        // Follows the same steps as startWorkFromStatusPanelMarksRiderWorking and returns once the
        // task list is visible.
        MainActivity main = login();
        View tasks = tab(main, 0, FootableFragment.class);
        waitFor(() -> tasks.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
        click(tasks, R.id.bt);
        waitFor(() -> "1".equals(rider("1001").optString("is_work")));
        waitFor(() -> tasks.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Taps the order tab (0 new, 1 to pick up, 2 delivering) and returns its list fragment's view. */
    private View tab(MainActivity main, int index, Class<? extends Fragment> type) throws Exception {
        // fragment() reads this field later, so every test calls tab() before fragment().
        current = main;
        // For index 0 nothing is tapped; index 1 taps tv2 and any higher index taps tv3 on the
        // first fragment.
        if (index > 0) {
            Fg1 fg1 = (Fg1) main.getSupportFragmentManager().getFragments().get(0);
            click(fg1.getView().findViewById(index == 1 ? R.id.tv2 : R.id.tv3));
        }
        // Waits until the chosen fragment exists and has a view.
        return waitFor(() -> {
            Fragment f = fragment(type);
            return f == null ? null : f.getView();
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> type) {
        // The activity's first fragment holds the tab fragments as children; only one that has a
        // view counts.
        Fg1 fg1 = (Fg1) current.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : fg1.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return (T) f;
        }
        return null;
    }

    /** The list row of the order with this shop and receiver, once laid out. */
    private View row(View listRoot, String shop, String receiver) throws Exception {
        return waitFor(() -> shownRow(listRoot, shop, receiver));
    }

    private static View shownRow(View listRoot, String shop, String receiver) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lets the list lay out
        ListView list = listRoot.findViewById(R.id.listview);
        // A hidden list yields no row, so the caller keeps waiting or sees null.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            TextView s = r.findViewById(R.id.shopname), b = r.findViewById(R.id.buyername);
            // The shop only needs to match as a prefix, while the receiver text must match
            // exactly. Rows without a shopname view are skipped.
            if (s != null && s.getText().toString().startsWith(shop) && receiver.equals(b.getText().toString())) {
                return r;
            }
        }
        return null;
    }

    /** Binds the order's row into {@code used}, a row that showed another order, as a scrolling list does. */
    private View rebind(View listRoot, String shop, String receiver, View used) throws Exception {
        ListView list = listRoot.findViewById(R.id.listview);
        // The list counts header rows but the wrapped adapter does not. For example, with one
        // header and the row at list position 3, the adapter index is 2.
        int at = list.getPositionForView(row(listRoot, shop, receiver)) - list.getHeaderViewsCount();
        // Passing used as the convert view makes the adapter rebind an old row, as scrolling
        // would.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(at, used, list);
    }

    /** Taps the order's row and returns the detail screen once the order is shown. */
    private OrderShowActivity open(MainActivity main, View listRoot, String shop, String receiver) throws Exception {
        View row = row(listRoot, shop, receiver);
        ListView list = listRoot.findViewById(R.id.listview);
        // performItemClick returns true only when an item click listener handled the tap.
        assertTrue(list.performItemClick(row, list.getPositionForView(row), 0));
        OrderShowActivity detail = follow(main, OrderShowActivity.class);
        // The detail screen shows ll_content only once the order has loaded.
        waitFor(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static void click(View v) {
        // Runs pending main-thread work first, so the view has its listeners and current state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("clickable " + v, v.performClick());
        idle();
    }

    private static void click(View root, int id) {
        click(root.findViewById(id));
    }

    /** Checks the confirm popup's title and presses 确认. */
    private void confirm(String title) throws Exception {
        // Takes the newest popup only while it is showing, so an older, dismissed one is not
        // pressed.
        PopupWindow pop = waitFor(() -> {
            PopupWindow p = shadowOf(app).getLatestPopupWindow();
            return p != null && p.isShowing() ? p : null;
        });
        View v = pop.getContentView();
        assertEquals(title, ((TextView) v.findViewById(R.id.title)).getText().toString());
        click(v.findViewById(R.id.sure));
        // Pressing sure has to close the popup.
        assertFalse(pop.isShowing());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Asserts the route screen's two own markers and the route overlay (line plus start and end) between them. */
    private void assertRoute(Activity screen, LatLng from, LatLng to, String fromTitle, String toTitle) throws Exception {
        // Waits for a Polyline, because the markers can appear before the route is worked out.
        List<Object> shown = waitFor(() -> {
            List<Object> o = overlays(screen);
            return o.stream().anyMatch(x -> x instanceof Polyline) ? o : null;
        });
        List<String> titles = new ArrayList<>();
        for (Object o : shown) {
            // Title and position are joined into one string, so each marker must match on both
            // together.
            if (o instanceof Marker) titles.add(((Marker) o).getTitle() + "@" + ((Marker) o).getPosition());
        }
        assertTrue(titles.toString(), titles.contains(fromTitle + "@" + from));
        assertTrue(titles.toString(), titles.contains(toTitle + "@" + to));
        List<LatLng> line = null;
        for (Object o : shown) {
            // If there are several lines, the last one found is checked.
            if (o instanceof Polyline) line = ((Polyline) o).getPoints();
        }
        assertNotNull(line);
        // The route has to start exactly at the origin marker and end at the destination marker.
        assertEquals(from, line.get(0));
        assertEquals(to, line.get(line.size() - 1));
    }

    /**
     * Taps the map: the AMap SDK under Robolectric has no touch-to-point projection, so the tap is handed to the
     * click listeners the screen registered on its map, as the SDK does after a tap.
     */
    private static void tapMap(Activity screen, int mapId) throws Exception {
        Object listeners = null;
        Object delegate = delegate(((MapView) screen.findViewById(mapId)).getMap());
        // Takes the delegate field whose type is in the SDK's mapcore util package with simple
        // name g; if several match, the last is kept.
        for (Field f : delegate.getClass().getDeclaredFields()) {
            if (f.getType().getName().startsWith("com.amap.api.mapcore.util.")
                    && f.getType().getSimpleName().equals("g")) {
                f.setAccessible(true);
                listeners = f.get(delegate);
            }
        }
        assertNotNull(listeners);
        // Calls that object's public a(int) with the hash code of the OnMapClickListener class,
        // and gets back the listeners the screen registered.
        Method byType = listeners.getClass().getMethod("a", int.class);
        List<?> clicks = (List<?>) byType.invoke(listeners, AMap.OnMapClickListener.class.hashCode());
        assertFalse(clicks.isEmpty());
        // Each listener gets the same fixed point, since the screens under test do not use where
        // the tap landed.
        for (Object l : clicks) {
            ((AMap.OnMapClickListener) l).onMapClick(new LatLng(30.27, 120.15));
        }
        idle();
    }

    private static Object delegate(AMap map) throws Exception {
        // The AMap wrapper keeps its delegate in a private field, read here by reflection.
        Field f = AMap.class.getDeclaredField("mapDelegate");
        f.setAccessible(true);
        return f.get(map);
    }

    /** What the screen's map holds: the AMap SDK keeps its markers and lines in its overlay layer. */
    private static List<Object> overlays(Activity screen) throws Exception {
        // Every route screen is read through route_mapview, so this only works for screens that
        // use that id.
        Object delegate = delegate(((MapView) screen.findViewById(R.id.route_mapview)).getMap());
        Object layer = delegate.getClass().getMethod("getGlOverlayLayer").invoke(delegate);
        List<Object> all = new ArrayList<>();
        for (Field g : layer.getClass().getDeclaredFields()) {
            // Gathers the values of every Map field in the overlay layer, which hold the markers
            // and lines.
            if (Map.class.isAssignableFrom(g.getType())) {
                g.setAccessible(true);
                all.addAll(((Map<?, ?>) g.get(layer)).values());
            }
        }
        return all;
    }

    /** A request of another rider's app, as HttpUtils.doPost sends it. */
    private static JSONObject post(String name, String uid, String body) throws Exception {
        // Sends the same query string the app sends, so the stub server handles it as any rider's
        // request.
        URL url = new URL("http://127.0.0.1:" + StubServer.PORT + "/appuser/json/" + name + "?version=1&uid=" + uid);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole reply a single token, which is then parsed as one JSON
        // object.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }
}
