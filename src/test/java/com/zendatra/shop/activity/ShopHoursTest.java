/*
 * Runs the sell-status and sell-hours screens against the stub server for shop 1. A receiver on
 * com.zendatra.shop.home counts only broadcasts whose updType is 0. Most waits in the tests are
 * therefore on that counter reaching a value, since each successful load or change sends one. The
 * hours test works through the row rules: the add limit, empty rows, begin after end, and the
 * bracketed format of the saved string.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Opening and closing the shop, and its opening hours; home hears of each change. */
@RunWith(RobolectricTestRunner.class)
public class ShopHoursTest {
    /**
     * Shared stub server, replaced for every test by login.
     */
    private StubServer mServer;
    /**
     * Counts home broadcasts with updType 0; others, and those without the extra (read as -1), add
     * nothing.
     */
    private int mHomeUpdates;

    @Before
    public void login() throws Exception {
        // The seller's ShopId is saved before any screen is built, because each screen reads it
        // when it starts.
        mServer = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mHomeUpdates += intent.getIntExtra("updType", -1) == 0 ? 1 : 0;
            }
        }, new IntentFilter("com.zendatra.shop.home"));
    }

    @Test
    public void theShopIsClosedAndOpenedAgain() throws Exception {
        ShopSellStatusActivity activity = Robolectric.buildActivity(ShopSellStatusActivity.class).setup().get();
        // Loading the status screen already sends one home update, so the count is 1 before
        // anything is clicked.
        TestSupport.waitFor(() -> mHomeUpdates == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sell_layout).getVisibility());
        activity.findViewById(R.id.shop_sell_status_btn).performClick();
        // Closing the shop sends the second update; the result dialog's first text says the shop
        // has stopped.
        TestSupport.waitFor(() -> mHomeUpdates == 2);
        assertEquals("已停止营业", TestSupport.textsOf(ShadowDialog.getLatestDialog()).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_sell_layout).getVisibility());
        assertEquals(0, mServer.find("Shop", "ShopId", 1).getInt("Pm_SellStatus"));
        // The dialog is dismissed so the next click acts on the screen and not on the dialog.
        TestSupport.clickInLatestDialog("确定");
        activity.findViewById(R.id.shop_sell_status_btn).performClick();
        TestSupport.waitFor(() -> mHomeUpdates == 3);
        assertEquals(1, mServer.find("Shop", "ShopId", 1).getInt("Pm_SellStatus"));
    }

    @Test
    public void openingHoursAreCheckedAndSaved() throws Exception {
        ShopSellTimeActivity activity = Robolectric.buildActivity(ShopSellTimeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.goods_sell_time_recyclerview);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("周一、周二、周三、周四、周五", ((TextView) activity.findViewById(R.id.goods_sell_time_tip)).getText().toString());
        View add = activity.findViewById(R.id.add_sell_time_btn);
        // Deleting row 1 leaves a single filled row; the first add makes an empty row 1, and the
        // second add is refused because that row is still empty.
        TestSupport.row(list, 1).findViewById(R.id.sell_time_del_btn).performClick();
        add.performClick();
        add.performClick();
        assertEquals("请先填写上一个可售时间段", ShadowToast.getTextOfLatestToast());
        // Saving with the empty row fails on the empty begin or end time.
        activity.findViewById(R.id.sell_time_save_btn).performClick();
        assertEquals("开始时间或结束时间不能为空", ShadowToast.getTextOfLatestToast());
        // Each pair is a field id and an hour: end 22, then begin 23, which is refused because 23
        // > 22, then begin 21, which is accepted.
        for (int[] pick : new int[][]{{R.id.sell_time_end_text, 22}, {R.id.sell_time_begin_text, 23}, {R.id.sell_time_begin_text, 21}}) {
            TestSupport.row(list, 1).findViewById(pick[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The picker fragment's tag is the field prefix plus the row index, 1 here.
            String tag = (pick[0] == R.id.sell_time_begin_text ? "BeginTime_" : "EndTime_") + 1;
            TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
            // onTimeSet is called directly with the hour, as if the picker had been used, then the
            // picker is dismissed and the looper idled.
            activity.onTimeSet(picker, pick[1], 0, 0);
            picker.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            if (pick[1] == 23) {
                assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
            }
        }
        // With rows 0 and 1 filled, the first add makes row 2 and the second is refused at three
        // rows.
        add.performClick();
        add.performClick();
        assertEquals("最多添加三个可售时间段", ShadowToast.getTextOfLatestToast());
        // The empty third row is deleted so that the save passes the empty-time check.
        TestSupport.row(list, 2).findViewById(R.id.sell_time_del_btn).performClick();
        activity.findViewById(R.id.sell_time_save_btn).performClick();
        TestSupport.waitFor(activity::isFinishing);
        // Each remaining row is saved as (begin-end) in row order: the original 08:00-14:00 and
        // the new 21:00-22:00.
        assertEquals("(08:00-14:00)(21:00-22:00)", mServer.find("Shop", "ShopId", 1).getString("SellTimeStr"));
        // Saving the hours sends no update with updType 0, so the count stays at the one from
        // loading.
        assertEquals(1, mHomeUpdates);
    }

    @Test
    public void failedRequestsCloseTheLoadingDialogAndTheStatusLoadsAgain() throws Exception {
        mServer.down = true;
        ActivityController<ShopSellStatusActivity> status = Robolectric.buildActivity(ShopSellStatusActivity.class).setup();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, status.get().findViewById(R.id.layout).getVisibility());
        ShopSellTimeActivity hours = Robolectric.buildActivity(ShopSellTimeActivity.class).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, hours.findViewById(R.id.layout).getVisibility());
        // With the server still down, the save's failure must also close the dialog.
        hours.findViewById(R.id.sell_time_save_btn).performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // back on the status screen, which loads again; hours with no range in brackets show no text
        mServer.down = false;
        // A value without brackets holds no range, so the status screen shows empty hours text.
        mServer.find("Shop", "ShopId", 1).put("SellTimeStr", "08:00-14:00");
        // Resuming the status screen loads it again; its update is the first counted, since every
        // earlier request failed.
        status.pause().resume();
        TestSupport.waitFor(() -> mHomeUpdates == 1);
        assertEquals("", ((TextView) status.get().findViewById(R.id.sell_time_str)).getText().toString());
    }
}
