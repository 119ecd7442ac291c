/*
 * Drives the order search screen against the stub, whose orders for shop 1 match the query
 * "1390000". The tests cover an empty query, an empty result, and paging by ten when the list is
 * dragged up at its end. They also cover a restart from page one when it is dragged down at its
 * start, and row actions confirmed in a dialog. Reloads started by the "com.zendatra.shop.home"
 * broadcast, failed requests while the stub is down, and the end of adapter updates once the
 * screen is destroyed are checked as well. The helpers search, drag and index all act on
 * mActivity, so each test sets it first.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderSearchActivityTest {
    /**
     * Set by each test before search or drag is called.
     */
    private OrderSearchActivity mActivity;

    /**
     * Types the query and taps search; with empty text the screen shows a toast and sends nothing.
     */
    private void search(String text) {
        ((EditText) mActivity.findViewById(R.id.search_text)).setText(text);
        mActivity.findViewById(R.id.goods_search_btn).performClick();
    }

    /** Scrolls the list to its end (1) or its start (-1), drags it from y0 to y1, then runs the two-second delay. */
    private void drag(int end, float y0, float y1) {
        ((RecyclerView) mActivity.findViewById(R.id.deal_item_list)).scrollBy(0, end * 1000000);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = mActivity.findViewById(R.id.order_swipeRefresh);
        long t = SystemClock.uptimeMillis();
        // A down, a move to the midpoint and an up form one drag gesture on the swipe layout,
        // which decides between load-more and refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (y0 + y1) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void searchesPageByPageUntilThereAreNoMore() throws Exception {
        TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        mActivity = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        RecyclerView list = mActivity.findViewById(R.id.deal_item_list);

        search("");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        search("不存在的订单");
        View empty = mActivity.findViewById(R.id.null_tip_text);
        TestSupport.waitFor(() -> empty.isShown());
        assertEquals("没有搜索到任何订单", ((TextView) empty).getText().toString());

        search("1390000");
        // The first page holds ten orders.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        drag(1, 400, 100);
        // The second page adds the last two of twelve matches, and numbering continues: the row at
        // index 11 shows 12.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("12", ((TextView) TestSupport.row(list, 11).findViewById(R.id.item_index)).getText().toString());
        drag(1, 400, 100);
        // A third load-more finds nothing more, so a toast appears and the count stays at 12.
        TestSupport.waitFor(() -> "没有更多订单了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getItemCount());

        // pulling down starts again from the first page
        drag(-1, 100, 400);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    /**
     * Reads the visible row number, which is the index plus one when rows are numbered from 1.
     */
    private String index(RecyclerView list, int row) {
        return ((TextView) TestSupport.row(list, row).findViewById(R.id.item_index)).getText().toString();
    }

    @Test
    public void actionsOnFoundOrdersKeepTheRowsNumberedAfterATripAway() throws Exception {
        TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        ActivityController<OrderSearchActivity> controller = Robolectric.buildActivity(OrderSearchActivity.class).setup();
        mActivity = controller.get();
        RecyclerView list = mActivity.findViewById(R.id.deal_item_list);
        search("1390000");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Pausing and resuming stands in for leaving the screen and returning; the checks below
        // must still hold after it.
        controller.pause().resume();

        // order 4, preparing: its row is loaded again in place
        Button finish = TestSupport.row(list, 3).findViewById(R.id.finish_bei_can_btn);
        assertEquals("备餐完成", finish.getText().toString());
        finish.performClick();
        TestSupport.clickInLatestDialog("确定");
        TestSupport.waitFor(() -> TestSupport.row(list, 3).findViewById(R.id.bei_can_layout).getVisibility() == View.VISIBLE);
        assertEquals("4", index(list, 3));

        // order 1 accepted: the rows left are numbered from 1 again
        TestSupport.row(list, 0).findViewById(R.id.receive_btn).performClick();
        TestSupport.clickInLatestDialog("确定");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertEquals("1", index(list, 0));

        // an order changed elsewhere loads the first page again, once
        mActivity.sendBroadcast(new Intent("com.zendatra.shop.home").putExtra("updType", 2));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        TestSupport.waitForAnswers();
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void aConfirmedCancelGoesToTheRowsOrderAfterTheResultsReloaded() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        mActivity = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        RecyclerView list = mActivity.findViewById(R.id.deal_item_list);
        search("1390000");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The cancel dialog for row 1 (order 2) is opened but left unanswered while the results
        // change underneath it.
        TestSupport.row(list, 1).findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // meanwhile order 1 stops matching and the results reload without it
        server.find("Order", "OrderId", 1).put("Phone", "13800000009");
        mActivity.sendBroadcast(new Intent("com.zendatra.shop.home").putExtra("updType", 2));
        // Order 2 now sits in row 0, which shows the reload finished before the dialog is
        // confirmed.
        TestSupport.waitFor(() -> ((TextView) TestSupport.row(list, 0).findViewById(R.id.order_no))
                .getText().toString().equals("订单编号：2026000002"));
        TestSupport.clickInLatestDialog("确定");
        TestSupport.waitForAnswers();
        // The cancel reached order 2, the order the dialog was opened for, and not order 3, which
        // now sits in row 1.
        assertEquals(7, server.find("Order", "OrderId", 2).getInt("Status"));
        assertEquals(0, server.find("Order", "OrderId", 3).getInt("Status"));
    }

    /** With the backend down, taps `button` on row `position`, confirms, and finds the loading dialog closed. */
    private void fail(StubServer server, RecyclerView list, int position, int button) throws Exception {
        // The stub is set down before the tap so the request sent after confirming fails.
        server.down = true;
        TestSupport.row(list, position).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.clickInLatestDialog("确定");
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The stub is brought back up so the next call starts against a working backend.
        server.down = false;
    }

    @Test
    public void failedRequestsCloseTheLoadingDialogAndTheRedrawsEndWithTheScreen() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        ActivityController<OrderSearchActivity> controller = Robolectric.buildActivity(OrderSearchActivity.class).setup();
        mActivity = controller.get();
        RecyclerView list = mActivity.findViewById(R.id.deal_item_list);
        server.down = true;
        // A search that fails must still close its loading dialog.
        search("1390000");
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.down = false;
        search("1390000");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // a failed load-more leaves the next one possible
        server.down = true;
        drag(1, 400, 100);
        TestSupport.waitForAnswers();
        server.down = false;
        drag(1, 400, 100);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);

        // Each button shows only on rows whose order is in a matching state, which is why the
        // positions differ: 0 for the first two, 3 for the next three, then 4 and 7.
        fail(server, list, 0, R.id.receive_btn);
        fail(server, list, 0, R.id.cancel_btn);
        fail(server, list, 3, R.id.finish_bei_can_btn);
        fail(server, list, 3, R.id.sure_cui_dan_btn);
        fail(server, list, 3, R.id.sure_pei_song_btn);
        fail(server, list, 4, R.id.sure_tui_kuan_btn);
        fail(server, list, 7, R.id.sure_finish_btn);

        // A one-element array lets the anonymous observer below count onChanged calls.
        int[] redraws = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        controller.pause().stop().destroy();
        // Three seconds of main-looper time run after destroy; any refresh still posted would call
        // onChanged and raise the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, redraws[0]);
    }
}
