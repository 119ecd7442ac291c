/*
 * Robolectric test of the sell-time editor for one goods item. It checks the custom time ranges
 * and the weekday picker, then reads the result intent. Time ranges are set through pickTime,
 * which finds each picker by its fragment tag and answers it through the activity's onTimeSet. The
 * weekday window is a support fragment found by its tag, whose checkboxes are set directly.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.window.SelectWeekWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsSellTimeActivityTest {
    /**
     * Both fields are set by the test before pickTime is used.
     */
    private GoodsSellTimeActivity mActivity;
    private RecyclerView mList;

    /** Opens the time picker from row `row` and sets hh:mm on it. */
    private void pickTime(int row, int field, int hour, int minute) {
        // Clicking the time field opens the picker; running the looper lets its fragment attach so
        // it can be found.
        TestSupport.row(mList, row).findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String tag = (field == R.id.sell_time_begin_text ? "BeginTime_" : "EndTime_") + row;
        TimePickerDialog picker = (TimePickerDialog) mActivity.getFragmentManager().findFragmentByTag(tag);
        mActivity.onTimeSet(picker, hour, minute, 0);
        // Dismissing and running the looper again clears the picker before the next one opens
        // under the same tag.
        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customSellTimesAreCheckedAndHandedBack() throws Exception {
        TestSupport.server();
        // Starts with Pm_SellTime 0, all seven days as "0,1,2,3,4,5,6" and no time ranges.
        Intent start = new Intent().putExtra("Pm_SellTime", 0).putExtra("SellWeekStr", "0,1,2,3,4,5,6").putExtra("SellTimeStr", "");
        mActivity = Robolectric.buildActivity(GoodsSellTimeActivity.class, start).setup().get();
        mList = mActivity.findViewById(R.id.goods_sell_time_recyclerview);
        // The second option switches to custom time ranges, which the checks below apply to.
        mActivity.findViewById(R.id.goods_sell_time_radio_ps_2).performClick();
        View save = mActivity.findViewById(R.id.sell_time_save_btn);

        save.performClick();
        // The screen opens with one empty range; saving it is refused, and so is adding a second
        // range before the first is filled.
        assertEquals("最少要填写一个可售时间段", ShadowToast.getTextOfLatestToast());
        mActivity.findViewById(R.id.add_sell_time_btn).performClick();
        assertEquals("请先填写上一个可售时间段", ShadowToast.getTextOfLatestToast());
        pickTime(0, R.id.sell_time_end_text, 10, 0);
        // Setting the end to 10:00 first, then a begin of 11:30, is refused because the begin
        // would be later than the end; 08:30 is then accepted.
        pickTime(0, R.id.sell_time_begin_text, 11, 30);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        pickTime(0, R.id.sell_time_begin_text, 8, 30);

        // weekdays: none ticked is refused, then Sunday to Tuesday and Saturday
        mActivity.findViewById(R.id.select_week_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The weekday window is found in the support fragment manager under the tag
        // "GoodsSellTimeActivity".
        SelectWeekWindow week = (SelectWeekWindow) mActivity.getSupportFragmentManager().findFragmentByTag("GoodsSellTimeActivity");
        RecyclerView days = week.getView().findViewById(R.id.week_recyclerview);
        for (int i = 0; i < 7; i++) {
            ((CheckBox) TestSupport.row(days, i).findViewById(R.id.week_checkbox)).setChecked(false);
        }
        week.getView().findViewById(R.id.week_save_btn).performClick();
        assertEquals("请至少选择一天", ShadowToast.getTextOfLatestToast());
        // Row 0 is Sunday, so rows 0, 1, 2 and 6 give Sunday, Monday, Tuesday and Saturday, as the
        // tip shows.
        for (int i : new int[]{0, 1, 2, 6}) {
            ((CheckBox) TestSupport.row(days, i).findViewById(R.id.week_checkbox)).setChecked(true);
        }
        week.getView().findViewById(R.id.week_save_btn).performClick();
        assertEquals("周日、周一、周二、周六", ((android.widget.TextView) mActivity.findViewById(R.id.goods_sell_time_tip)).getText().toString());

        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        Intent result = shadowOf(mActivity).getResultIntent();
        assertEquals(1, result.getIntExtra("Pm_SellTime", 0));
        // Days come back as the ticked row indexes joined by commas, and the range as
        // "(08:30-10:00)", with zero-padded hours.
        assertEquals("0,1,2,6", result.getStringExtra("SellWeekStr"));
        assertEquals("(08:30-10:00)", result.getStringExtra("SellTimeStr"));
    }
}
