/*
 * Drives the rider's account screens under Robolectric while reading and changing the server's
 * data rows directly through server.db, rider and find. Each test logs in, walks from the personal
 * centre to a screen by clicking a view and following the activity it starts, then checks both
 * what the views show and what the server data holds afterwards. Tests that refresh a list or tap
 * its footer advance the main looper by two seconds before polling. The helpers open the account
 * screen only once its entries are wired, pick started intents and fragments, read list rows past
 * the header and footer wrapper, and read the card-bound flag by reflection.
 */
package com.zennetix.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import fragment.IncomeFragment;
import fragment.TixianFragment;
import view.CircleImageView;

/** Issue 5: personal centre (Fg4), my account, details, withdrawal, bank card, deposit (J10-J12). */
public class AccountTest extends AppTestBase {

    // ------------------------------------------------------------------ personal centre

    @Test
    public void personalCentreShowsRiderAndEachEntryOpensItsScreen() throws Exception {
        MainActivity main = login();
        // me_layout switches the main screen to the personal centre; with the rider's default data
        // the stop-work row is hidden.
        click(main, R.id.me_layout);
        assertEquals("张三", text(main, R.id.tv_name));
        assertTrue(main.findViewById(R.id.iv_head) instanceof CircleImageView);
        assertEquals(View.GONE, main.findViewById(R.id.ll_stopwork).getVisibility());
        int[] entries = {R.id.ll_account, R.id.ll_evaluate, R.id.ll_notice, R.id.ll_help, R.id.ll_set, R.id.ll_city};
        Class<?>[] screens = {MyAccountActivity.class, EvaluateActivity.class, NoticActivity.class,
                HelpActivity.class, SetActivity.class, CityActivity.class};
        // entries and screens are parallel arrays: the tap on entries[i] must start an activity of
        // class screens[i], and a screen already finishing would mean it closed itself on opening.
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            // The cast is unchecked because the array holds Class<?> while follow needs a class of
            // an Activity type.
            @SuppressWarnings("unchecked")
            Activity screen = follow(main, (Class<Activity>) screens[i]);
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void stopWorkFromPersonalCentre() throws Exception {
        // The rider is marked as working on the server before login, so the centre shows the
        // stop-work row.
        rider("1001").put("is_work", "1");
        MainActivity main = login();
        click(main, R.id.me_layout);
        View stop = main.findViewById(R.id.ll_stopwork);
        assertEquals(View.VISIBLE, stop.getVisibility());
        click(main, R.id.ll_stopwork);
        // The server flag changes after a reply, so the app flag and the row's visibility are
        // checked only once it reads 0.
        waitFor(() -> "0".equals(rider("1001").optString("is_work")));
        assertFalse(app.work);
        assertEquals(View.GONE, stop.getVisibility());
    }

    // ------------------------------------------------------------------ my account

    @Test
    public void accountShowsFiguresFromServer() throws Exception {
        MyAccountActivity account = openAccount(RIDER);
        assertEquals("356.50", text(account, R.id.tv_accountmoney));
        // seed income rows of rider 1001: 8.00 + 6.50 + 3.00 today, 88.50 in all (one -2.00 deduction)
        assertEquals("17.50", text(account, R.id.tv_todaymoney));
        assertEquals("88.50", text(account, R.id.tv_allmoney));
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_mybaozhengjin).getVisibility());
    }

    @Test
    public void incomeDetailsTenAPageThenTheRest() throws Exception {
        MyAccountActivity account = openAccount(RIDER);
        click(account, R.id.ll_seemingxi);
        AccountMingxiActivity details = follow(account, AccountMingxiActivity.class);
        IncomeFragment income = fragment(details, IncomeFragment.class);
        ListView list = (ListView) income.getView().findViewById(R.id.listview);
        // The first page holds 10 rows; rows counts only the wrapped adapter, so the XListView
        // header and footer are not counted.
        waitFor(() -> rows(list) == 10);
        assertEquals("配送收入", rowText(list, 0, R.id.tv_incomename));
        ListAdapter all = list.getAdapter();
        // The last position of the wrapping adapter lies past every data row; performClick returns
        // true only when a click listener ran, and XListView sets the footer's listener only while
        // loading more is enabled.
        View footer = all.getView(all.getCount() - 1, null, list);   // XListView's own load-more footer
        assertTrue(footer.performClick());
        // Moves the main looper's clock on by two seconds so work posted to the main thread with a
        // delay of up to that long runs before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 10 rows of the first page plus the 4 left gives 14.
        waitFor(() -> rows(list) == 14);   // the seed's 14 income rows of rider 1001
        // a failed refresh ends its loading, so the next one works
        String url = app.mainurl;
        app.mainurl = "http://127.0.0.1:1"; // refused: the reply cannot be read
        income.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The error toast shows the failure path ran; with mainurl restored the next refresh must
        // bring the list back to 10 rows, so it replaced the 14 instead of appending to them.
        waitForToast(app.getString(R.string.http_Exception));
        app.mainurl = url;
        income.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rows(list) == 10);
    }

    @Test
    public void withdrawalDetailsListRiderWithdrawals() throws Exception {
        MyAccountActivity account = openAccount(RIDER);
        click(account, R.id.ll_seemingxi);
        AccountMingxiActivity details = follow(account, AccountMingxiActivity.class);
        click(details, R.id.tv2);
        TixianFragment tixian = fragment(details, TixianFragment.class);
        ListView list = (ListView) tixian.getView().findViewById(R.id.listview);
        // Row 0 is the newest withdrawal, 50.00, and its number field carries the last four digits
        // of the card.
        waitFor(() -> rows(list) == 3);
        assertEquals("50.00", rowText(list, 0, R.id.tv_money));
        assertTrue(rowText(list, 0, R.id.tv_incomedingdannum).contains("尾号4567"));
        // a failed refresh ends its loading, so the next one works
        String url = app.mainurl;
        app.mainurl = "http://127.0.0.1:1";
        tixian.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForToast(app.getString(R.string.http_Exception));
        app.mainurl = url;
        // Changing the server row with id 15 between refreshes means row 0 shows 60.00 only if the
        // second refresh really reached the server.
        find("accountrows", "id", "15").put("cost", "60.00");
        tixian.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rowText(list, 0, R.id.tv_money).equals("60.00"));
    }

    @Test
    public void withdrawalRulesShowServerText() throws Exception {
        MyAccountActivity account = openAccount(RIDER);
        click(account, R.id.ll_tixiangz);
        TixianGuizeActivity rules = follow(account, TixianGuizeActivity.class);
        WebView web = (WebView) rules.findViewById(R.id.con);
        // The supplier returns null until loadDataWithBaseURL has been called on the WebView, so
        // polling goes on until the rules HTML is in.
        String html = waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(html, html.contains("单笔最低提现金额为10.00元"));
    }

    // ------------------------------------------------------------------ withdraw

    @Test
    public void withdrawalPassesLowersBalanceAndAddsRow() throws Exception {
        MyAccountActivity account = openAccount(RIDER);
        click(account, R.id.commit);
        // next only reads the started intent; the screen is then launched from that same intent so
        // it can be handed back through receiveResult later.
        Intent toApply = next(account, ShenqingTiXianActivity.class);
        ShenqingTiXianActivity apply = start(ShenqingTiXianActivity.class, toApply);
        // The card line comes from a server reply, so the amount is typed only after it is shown.
        waitFor(() -> text(apply, R.id.tv_cardtype).equals("中国工商银行(尾号4567)"));
        type(apply, R.id.et_tixianmoney, "100");
        click(apply, R.id.commit);
        TiXianSuccessActivity done = follow(apply, TiXianSuccessActivity.class);
        assertEquals("100元", text(done, R.id.tv_tixianmoney));
        assertEquals("中国工商银行(尾号4567)", text(done, R.id.tv_tixianaccount));
        assertTrue(apply.isFinishing());
        // 356.50 - 100 = 256.50 on the server record, and the newest accountrows row has type 2
        // and cost 100.00.
        assertEquals("256.50", rider("1001").getString("clerkcost"));
        JSONObject row = lastRow();
        assertEquals("2", row.getString("type"));
        assertEquals("100.00", row.getString("cost"));
        // back on the account screen, which reloads on the result of request 119
        shadowOf(account).receiveResult(toApply, Activity.RESULT_CANCELED, null);
        waitFor(() -> text(account, R.id.tv_accountmoney).equals("256.50"));
    }

    @Test
    public void withdrawalRefusedOverBalanceOrUnderMinimum() throws Exception {
        MyAccountActivity account = openAccount(RIDER);
        click(account, R.id.commit);
        ShenqingTiXianActivity apply = follow(account, ShenqingTiXianActivity.class);
        waitFor(() -> text(apply, R.id.tv_cardtype).length() > 0);
        // The row count taken now proves neither refused attempt writes a row.
        int rowsBefore = server.db.getJSONArray("accountrows").length();
        type(apply, R.id.et_tixianmoney, "500");
        click(apply, R.id.commit);
        // 500 is over the 356.50 balance and 5 is under the 10.00 minimum; each is refused with a
        // toast, the screen stays open and the balance is unchanged.
        waitForToast("提现金额不能超过账户余额356.50元");
        type(apply, R.id.et_tixianmoney, "5");
        click(apply, R.id.commit);
        waitForToast("最低提现额度10.00元");
        assertFalse(apply.isFinishing());
        assertEquals("356.50", rider("1001").getString("clerkcost"));
        assertEquals(rowsBefore, server.db.getJSONArray("accountrows").length());
    }

    @Test
    public void unboundRiderCannotWithdrawAndHasNoWithdrawals() throws Exception {
        MyAccountActivity account = openAccount("13800000002");
        // bang is set from a server reply, so it is polled before commit is tapped; "1" means no
        // card is bound.
        waitFor(() -> "1".equals(bang(account)));
        click(account, R.id.commit);
        waitForToast("您还未绑定银行卡！");
        click(account, R.id.ll_seemingxi);
        AccountMingxiActivity details = follow(account, AccountMingxiActivity.class);
        View tixian = fragment(details, TixianFragment.class).getView();
        // ll1 is the empty-state block the withdrawal tab shows when the rider has no withdrawal
        // rows.
        waitFor(() -> tixian.findViewById(R.id.ll1).getVisibility() == View.VISIBLE);
        assertEquals("暂无提现明细", ((TextView) tixian.findViewById(R.id.tv_textview)).getText().toString());
    }

    // ------------------------------------------------------------------ bank card

    @Test
    public void bindCardPickingBankBySearch() throws Exception {
        MyAccountActivity account = openAccount("13800000002");
        waitFor(() -> "1".equals(bang(account)));
        click(account, R.id.ll_bangyhk);
        BangyhkActivity bind = follow(account, BangyhkActivity.class);
        waitFor(() -> text(bind, R.id.et_pername).equals("李四"));
        CheckKaihuhActivity banks = pickBank(bind);
        ListView list = (ListView) banks.findViewById(R.id.listview);
        // Before any search the picker lists 15 banks.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
        type(banks, R.id.et_bankname, "招商");
        assertTrue(banks.findViewById(R.id.img_search).performClick());
        // the reply arrives on a worker thread; the rows the list shows change only on the main thread
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 15; i++) {
            Thread.sleep(20);
        }
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("搜索结果", text(banks, R.id.tv_toplistview));
        // Only from here, with main-thread work able to run, does the list narrow to the one
        // matching bank.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Row 0 is that single search result, which is passed back to the bind screen as its
        // result.
        choose(bind, banks, 0);
        assertEquals("招商银行", text(bind, R.id.tv_cardtype));
        type(bind, R.id.et_bankcard, "6225880112345678");
        click(bind, R.id.commit);
        waitForToast("绑定成功");
        EditBandyhkActivity card = follow(bind, EditBandyhkActivity.class);
        // The card screen masks all but the last four digits: 6225880112345678 shows as **** ****
        // **** 5678.
        waitFor(() -> text(card, R.id.tv_banknum).equals("**** **** **** 5678"));
        assertEquals("招商银行", text(card, R.id.tv_banktype));
        assertEquals("李四", text(card, R.id.tv_bankname));
        // The server record stores the full card number and the bank name chosen in the picker.
        JSONObject rider = rider("1002");
        assertEquals("6225880112345678", rider.getString("cardnum"));
        assertEquals("招商银行", rider.getString("bankaccount"));
    }

    @Test
    public void editBoundCardNumber() throws Exception {
        MyAccountActivity account = openAccount(RIDER);
        waitFor(() -> "0".equals(bang(account)));
        click(account, R.id.ll_bangyhk);
        EditBandyhkActivity card = follow(account, EditBandyhkActivity.class);
        waitFor(() -> text(card, R.id.tv_banknum).equals("**** **** **** 4567"));
        assertEquals("中国工商银行", text(card, R.id.tv_banktype));
        click(card, R.id.tv_edit);
        BangyhkActivity edit = follow(card, BangyhkActivity.class);
        // The edit screen is filled with the full stored number and bank, not the masked one.
        assertEquals("6222021202041234567", text(edit, R.id.et_bankcard));
        assertEquals("中国工商银行", text(edit, R.id.tv_cardtype));
        assertEquals("张三", text(edit, R.id.et_pername));
        type(edit, R.id.et_bankcard, "6222021202049999");
        click(edit, R.id.commit);
        waitForToast("绑定成功");
        EditBandyhkActivity changed = follow(edit, EditBandyhkActivity.class);
        waitFor(() -> text(changed, R.id.tv_banknum).equals("**** **** **** 9999"));
        // The server now holds the new number, whose last four digits 9999 the card screen shows.
        assertEquals("6222021202049999", rider("1001").getString("cardnum"));
    }

    @Test
    public void editTappedWhenCardInfoFailedToLoad() throws Exception {
        MyAccountActivity account = openAccount(RIDER);
        waitFor(() -> "0".equals(bang(account)));
        rider("1001").put("password", "654321");   // changed on another phone: the card request answers nologin
        click(account, R.id.ll_bangyhk);
        EditBandyhkActivity card = follow(account, EditBandyhkActivity.class);
        // The login screen started by the refused card request is taken off the queue; tapping
        // edit with no card data loaded must still leave the card screen open.
        next(card, LoginActivity.class);
        click(card, R.id.tv_edit);
        assertFalse(card.isFinishing());
    }

    @Test
    public void bindRefusesShortCardNumber() throws Exception {
        MyAccountActivity account = openAccount("13800000002");
        waitFor(() -> "1".equals(bang(account)));
        click(account, R.id.ll_bangyhk);
        BangyhkActivity bind = follow(account, BangyhkActivity.class);
        // An eight-digit number is refused and the rider's cardnum stays empty on the server.
        type(bind, R.id.et_bankcard, "62258801");
        click(bind, R.id.commit);
        waitForToast("请输入正确的银行卡号");
        assertEquals("", rider("1002").getString("cardnum"));
    }

    // ------------------------------------------------------------------ deposit

    @Test
    public void depositPaymentByAlipayAnsweredUnpaid() throws Exception {
        // rider 1003 has not paid the deposit in the seed
        MyAccountActivity account = openAccount("13800000003");
        app.isLogOut = true;   // the screen then logs the status the Alipay stand-in answered
        click(account, R.id.ll_mybaozhengjin);
        RechargeActivity pay = follow(account, RechargeActivity.class);
        assertEquals("还需要充值200.00元", text(pay, R.id.tv_needrecharge));
        click(pay, R.id.recharge);
        // Polls until Robolectric has seen a popup window opened, then reads the payment methods
        // from its content view.
        PopupWindow popup = waitFor(() -> shadowOf(app).getLatestPopupWindow());
        View methods = popup.getContentView();
        ListView list = (ListView) methods.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // The popup shows the same 200.00 the recharge screen says is still due.
        assertEquals("200.00", ((TextView) methods.findViewById(R.id.tv_paymoney)).getText().toString());
        assertEquals("支付宝", rowText(list, 0, R.id.tv_paytype));
        // Earlier toasts are cleared so only a toast shown after the pay tap can match.
        ShadowToast.reset();
        methods.findViewById(R.id.tv_pay).performClick();
        waitForToast("支付失败");
        assertTrue(pay.isFinishing());
        // 6001 (left unpaid), not 4000 (empty order): the order string was built and signed with the server's key
        assertTrue(ShadowLog.getLogsForTag("支付结果code值").stream().anyMatch(l -> "6001".equals(l.msg)));
        // Exactly one order is recorded, still unpaid, and the rider's deposit flag stays "0".
        JSONArray orders = server.db.getJSONArray("payorders");
        assertEquals(1, orders.length());
        assertEquals("alipayapp", orders.getJSONObject(0).getString("code"));
        assertEquals("unpaid", orders.getJSONObject(0).getString("status"));
        assertEquals("0", rider("1003").getJSONObject("bindinfo").getString("is_Bond"));
    }

    @Test
    public void depositPaymentRefusedByServerIsShown() throws Exception {
        MyAccountActivity account = openAccount("13800000003");
        click(account, R.id.ll_mybaozhengjin);
        RechargeActivity pay = follow(account, RechargeActivity.class);
        click(pay, R.id.recharge);
        View methods = waitFor(() -> shadowOf(app).getLatestPopupWindow()).getContentView();
        // The flag changes after the popup is open, so the server refuses at payment time and no
        // order row is written.
        rider("1003").getJSONObject("bindinfo").put("is_Bond", "1");   // paid meanwhile on another phone
        methods.findViewById(R.id.tv_pay).performClick();
        waitForToast("您已缴纳保证金");
        assertEquals(0, server.db.getJSONArray("payorders").length());
    }

    @Test
    public void refundPaidDepositAfterReadingRules() throws Exception {
        MyAccountActivity account = openAccount(RIDER);
        click(account, R.id.ll_mybaozhengjin);
        ReturnbzmActivity refund = follow(account, ReturnbzmActivity.class);
        assertEquals("200.00", text(refund, R.id.tv_allbaozhengmoney));
        click(refund, R.id.ll_baozhengjinrule);
        MyBondRules rules = follow(refund, MyBondRules.class);
        WebView web = (WebView) rules.findViewById(R.id.con);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("保证金规则"));
        // After the rules screen has opened, the refund request is sent and the server clears the
        // rider's deposit flag to "0".
        click(refund, R.id.returnbaozhengmoney);
        waitForToast("申请已提交");
        assertTrue(refund.isFinishing());
        assertEquals("0", rider("1001").getJSONObject("bindinfo").getString("is_Bond"));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs the rider in, opens 个人中心 and 我的账户, and waits for the account figures. */
    private MyAccountActivity openAccount(String phone) throws Exception {
        // RIDER has its own login path; any other phone goes through the login form with the
        // shared PASSWORD.
        MainActivity main = loginAs(phone);
        click(main, R.id.me_layout);
        click(main, R.id.ll_account);
        MyAccountActivity account = follow(main, MyAccountActivity.class);
        // its entries get their listeners once the account figures have arrived
        waitFor(() -> account.findViewById(R.id.commit).hasOnClickListeners());
        return account;
    }

    private MainActivity loginAs(String phone) throws Exception {
        if (phone.equals(RIDER)) {
            return login();
        }
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editText1, phone);
        type(login, R.id.editText2, PASSWORD);
        click(login, R.id.button1);
        return follow(login, MainActivity.class);
    }

    /** Opens the bank picker from the bind screen. */
    private CheckKaihuhActivity pickBank(BangyhkActivity bind) throws Exception {
        click(bind, R.id.ll_banktype);
        // The picker is launched from the intent the bind screen started, so both activities run
        // and choose can pass the result between them.
        return start(CheckKaihuhActivity.class, next(bind, CheckKaihuhActivity.class));
    }

    /** Taps a bank in the picker and hands its result back to the bind screen, as the system would. */
    private void choose(BangyhkActivity bind, CheckKaihuhActivity banks, int position) {
        ListView list = (ListView) banks.findViewById(R.id.listview);
        // performItemClick runs the list's item listener with the row's view at that position and
        // an id of 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
        assertTrue(banks.isFinishing());
        // A new intent naming the picker's class is used to match the request the bind screen
        // made; the picker's result code and intent are then delivered as the system would.
        Intent request = new Intent(bind, CheckKaihuhActivity.class);
        shadowOf(bind).receiveResult(request, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        idle();
    }

    /** The next activity {@code from} started, of the given type (the intent only). */
    private static Intent next(Activity from, Class<?> type) throws Exception {
        // Each getNextStartedActivity call takes one intent off the queue, so intents for other
        // classes are dropped while polling; null keeps waitFor polling.
        return waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            return i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(type.getName()) ? i : null;
        });
    }

    private static <T extends Fragment> T fragment(AccountMingxiActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Returns the first added fragment of the type; the test fails if none has been added
            // yet.
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Data rows of a list, without the list's header and footer views. */
    private static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // A ListView with headers or footers wraps its adapter; for an XListView with a first page
        // of 10, the wrapper counts 12 and the wrapped adapter 10.
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return a == null ? 0 : a.getCount();
    }

    private static String rowText(ListView list, int row, int id) {
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        // row indexes the wrapped adapter, so 0 is the first data row rather than the header.
        return ((TextView) a.getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** MyAccountActivity's card state from its bankinfo request ("0" bound, "1" not), which no view shows. */
    private static String bang(MyAccountActivity a) throws Exception {
        // The private field is read by reflection since no view shows the bound state.
        Field f = MyAccountActivity.class.getDeclaredField("bang");
        f.setAccessible(true);
        return (String) f.get(a);
    }

    private JSONObject lastRow() throws Exception {
        JSONArray rows = server.db.getJSONArray("accountrows");
        // The last element of accountrows is where the withdrawal test expects the row its request
        // added.
        return rows.getJSONObject(rows.length() - 1);
    }
}
