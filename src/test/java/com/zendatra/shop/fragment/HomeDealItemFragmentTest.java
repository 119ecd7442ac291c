/*
 * Drives the seller's order handling on HomeActivity against the server from TestSupport. queue()
 * opens a tab of the deal ViewPager and waits for its rows, and inProgress() loads the Orders
 * in-progress page. act() taps a row button, checks the confirmation question and confirms it.
 * Each test then waits for the list and the tab badge to change and reads the order's Status or
 * flag fields from the server. Further tests cover the phone and route actions, a confirmation
 * given after its queue reloaded, and failed requests closing the loading dialog.
 */
package com.zendatra.shop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.activity.HomeActivity;
import com.zendatra.shop.activity.MapLineActivity;
import com.zendatra.shop.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeDealItemFragmentTest {
    private StubServer mServer;
    /**
     * Opened by TestSupport.openHome() once per test, after the server is fetched.
     */
    private HomeActivity mHome;

    @Before
    public void openHome() throws Exception {
        mServer = TestSupport.server();
        mHome = TestSupport.openHome();
    }

    /** The Deals tab at queue `index` (DealType index + 1), loaded. */
    private RecyclerView queue(int index, int rows) throws Exception {
        // Switches to the deals tab on every call, so queue() also works after another page was
        // shown.
        mHome.findViewById(R.id.main_tab_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) mHome.findViewById(R.id.home_deal_viewPager)).setCurrentItem(index);
        // Pages are found by DealType, which is the tab index plus one.
        RecyclerView list = TestSupport.page(mHome, "DealType", index + 1);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** The Orders tab's in-progress page, loaded: orders 4, 5, 7, 8 and 9. */
    private RecyclerView inProgress() throws Exception {
        RecyclerView list = TestSupport.page(mHome, "OrderType", 1);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 5);
        return list;
    }

    /**
     * Returns the badge text of tab index, or "" while the badge is hidden, so an emptied queue
     * compares equal to "".
     */
    private String badge(int index) {
        View badge = ((android.support.design.widget.TabLayout) mHome.findViewById(R.id.home_deal_tab))
                .getTabAt(index).getCustomView().findViewById(R.id.tab_count_text);
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
    }

    /** Taps `button` on row `position` and confirms the dialog. */
    private void act(RecyclerView list, int position, int button, String question) {
        TestSupport.row(list, position).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's second text is its question; the first is not checked.
        assertEquals(question, TestSupport.textsOf(ShadowDialog.getLatestDialog()).get(1));
        TestSupport.clickInLatestDialog("确定");
    }

    private int status(int orderId) throws Exception {
        return mServer.find("Order", "OrderId", orderId).getInt("Status");
    }

    @Test
    public void acceptingANewOrderMovesItOnAndPrintsItsTicket() throws Exception {
        // A printer port is opened on the home's service before accepting, so the accepted order's
        // ticket can be read back through TestSupport.printed().
        mHome.mGpService.openPort(1, 4, "00:11:22:33:44:55", 0);
        RecyclerView list = queue(0, 2);
        // Queue 0 holds two new orders, and its badge counts them.
        TestSupport.waitFor(() -> badge(0).equals("2"));
        act(list, 0, R.id.receive_btn, "确认接单后要加紧备菜");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && badge(0).equals("1"));
        // Row numbering restarts, so the remaining order is now shown as number 1.
        assertEquals("1", ((TextView) TestSupport.row(list, 0).findViewById(R.id.item_index)).getText().toString());
        // Accepting sets order 1's Status to 1 and makes it the home's PrintOrderId.
        assertEquals(1, status(1));
        assertEquals(1, mHome.PrintOrderId);
        // printed() throws IOException, which the waitFor condition cannot, so it is rethrown as
        // an AssertionError.
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.printed().contains("合计");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        String ticket = TestSupport.printed();
        assertEquals(true, ticket.contains("订单编号：2026000001"));
        assertEquals(true, ticket.contains("招牌牛肉面 x1  ￥22.0"));
        assertEquals(true, ticket.contains("合计：￥31.0"));
    }

    @Test
    public void cancellingANewOrderRefundsIt() throws Exception {
        RecyclerView list = queue(0, 2);
        // Cancelling order 2 (row 1) sets its Status to 7, the same value an agreed refund gives.
        act(list, 1, R.id.cancel_btn, "确定取消订单，并退款给用户?");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && badge(0).equals("1"));
        assertEquals(7, status(2));
    }

    @Test
    public void handlingTheReminderEmptiesItsQueue() throws Exception {
        // Queue 2 holds one order with a reminder; handling it clears Pm_Cui to 0 and the order
        // leaves the queue.
        RecyclerView list = queue(2, 1);
        act(list, 0, R.id.sure_cui_dan_btn, "确认处理催单？");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0 && badge(2).equals(""));
        assertEquals(0, mServer.find("Order", "OrderId", 4).getInt("Pm_Cui"));
    }

    @Test
    public void agreeingToARefundCancelsTheOrder() throws Exception {
        // Queue 3 holds order 5, whose row shows the refund reason.
        RecyclerView list = queue(3, 1);
        assertEquals("等太久了，不想要了",
                ((TextView) TestSupport.row(list, 0).findViewById(R.id.order_tui_kuan_tip)).getText().toString());
        act(list, 0, R.id.sure_tui_kuan_btn, "同意用户退款，金额将原路退回给用户?");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0 && badge(3).equals(""));
        assertEquals(7, status(5));
    }

    @Test
    public void finishingPreparationStartingDeliveryAndConfirmingCompletion() throws Exception {
        RecyclerView list = inProgress();
        // order 7: accepted, preparing
        act(list, 2, R.id.finish_bei_can_btn, "确认完成备餐?");
        // Finishing preparation keeps the row but shows bei_can_layout, and the server then has
        // Pm_BeiCan 1.
        TestSupport.waitFor(() -> TestSupport.row(list, 2).findViewById(R.id.bei_can_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, mServer.find("Order", "OrderId", 7).getInt("Pm_BeiCan"));
        // Starting delivery sets Status 2; the rider label has no name after it yet.
        act(list, 2, R.id.sure_pei_song_btn, "确认发起配送？");
        TestSupport.waitFor(() -> "等待骑手接单".equals(
                ((TextView) TestSupport.row(list, 2).findViewById(R.id.order_status_tip)).getText().toString()));
        assertEquals(2, status(7));
        assertEquals("骑手：", ((TextView) TestSupport.row(list, 2).findViewById(R.id.qi_shou_rider)).getText().toString());
        // order 8: the shop delivers it itself
        act(list, 3, R.id.sure_finish_btn, "确认订单已完成?");
        // Completing order 8 sets Status 6 and removes its row, leaving 4 rows numbered again from
        // 1.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(6, status(8));
        assertEquals("1", ((TextView) TestSupport.row(list, 0).findViewById(R.id.item_index)).getText().toString());
    }

    @Test
    public void theCustomersPhoneAndTheRouteOpenFromARow() throws Exception {
        RecyclerView list = inProgress();
        // Row 0 is order 4; its phone button opens a dialog with the customer's name, number and a
        // call action.
        TestSupport.row(list, 0).findViewById(R.id.phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("顾客：钱多多", "13900000004", "拨打电话"),
                TestSupport.textsOf(ShadowDialog.getLatestDialog()));
        TestSupport.clickInLatestDialog("拨打电话");
        // The call action starts ACTION_DIAL with a tel: URI for the number.
        Intent dial = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000004", dial.getDataString());

        // The address button opens MapLineActivity for the same order.
        TestSupport.row(list, 0).findViewById(R.id.address_btn).performClick();
        Intent route = shadowOf(mHome).getNextStartedActivity();
        assertEquals(MapLineActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(4, route.getIntExtra("OrderId", 0));
    }

    @Test
    public void aConfirmedCancelGoesToTheRowsOrderAfterTheQueueReloaded() throws Exception {
        RecyclerView list = queue(0, 2);
        // The cancel is tapped but not yet confirmed, so its dialog stays open over the reload.
        TestSupport.row(list, 1).findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // meanwhile order 1 is accepted elsewhere and the queue reloads without it
        mServer.find("Order", "OrderId", 1).put("Status", 1).put("Pm_New", 0);
        mHome.sendBroadcast(new Intent("com.zendatra.shop.home").putExtra("updType", 1).putExtra("RefreshIndex", 0));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Confirming must cancel order 2, the order the row showed when tapped, while order 1
        // keeps Status 1.
        TestSupport.clickInLatestDialog("确定");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(7, status(2));
        assertEquals(1, status(1));
    }

    /** With the backend down, taps `button` on row `position`, confirms, and finds the loading dialog closed. */
    private void fail(RecyclerView list, int position, int button) throws Exception {
        // down is set back to false at the end, so the next call's queue() can load.
        mServer.down = true;
        TestSupport.row(list, position).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.clickInLatestDialog("确定");
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        mServer.down = false;
    }

    @Test
    public void failedRequestsCloseTheLoadingDialog() throws Exception {
        RecyclerView list = inProgress();
        fail(list, 2, R.id.finish_bei_can_btn);
        fail(list, 0, R.id.sure_pei_song_btn);
        fail(list, 3, R.id.sure_finish_btn);
        // queue(0, 2) is loaded again for each call; the earlier failures changed no order, so it
        // still has two rows.
        fail(queue(0, 2), 0, R.id.receive_btn);
        fail(queue(0, 2), 0, R.id.cancel_btn);
        fail(queue(2, 1), 0, R.id.sure_cui_dan_btn);
        fail(queue(3, 1), 0, R.id.sure_tui_kuan_btn);
        // a queue's first load fails too
        mServer.down = true;
        ((ViewPager) mHome.findViewById(R.id.home_deal_viewPager)).setCurrentItem(4);
        // Tab index 4 is DealType 5, first loaded only now with the server down, so its first load
        // must also close the dialog.
        TestSupport.page(mHome, "DealType", 5);
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
