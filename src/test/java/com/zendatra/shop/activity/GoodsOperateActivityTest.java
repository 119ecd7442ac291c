/*
 * Robolectric tests of the batch-operations screen for the goods in one category, which is passed
 * in as an extra. Ticked rows are taken off or put back on sale together, deleted after a
 * confirmation dialog, reordered by dragging and saved, or handed to the sell-time editor as a
 * comma-joined id list. The sell-time editor is built by hand from the started intent. Its time
 * pickers are found by fragment tag and answered by calling onTimeSet directly. Row i holds goods
 * i+1 in the seeded data, which the id assertions rely on.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.entity.GoodsCategory;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsOperateActivityTest {
    private StubServer mServer;
    /**
     * Built in setup with category 1 and shared by every test.
     */
    private GoodsOperateActivity mActivity;
    private RecyclerView mList;

    @Before
    public void open() throws Exception {
        mServer = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        // Only the id and name are set; the name reappears in the sell-time editor's tip.
        GoodsCategory category = new GoodsCategory();
        category.GoodsCategoryId = 1;
        category.Name = "招牌面食";
        mActivity = Robolectric.buildActivity(GoodsOperateActivity.class, new Intent().putExtra("GoodsCategory", category)).setup().get();
        mList = mActivity.findViewById(R.id.goods_category_list);
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == 3);
        // the screen loads on create and again on resume: both answers are in before a row is ticked
        TestSupport.waitForAnswers();
    }

    /**
     * Ticks a row's checkbox directly instead of clicking it.
     */
    private void check(int row) {
        ((CheckBox) TestSupport.row(mList, row).findViewById(R.id.goods_op_checkbox)).setChecked(true);
    }

    /**
     * Reads an item's stored off-sale flag from the server, where 1 means off sale.
     */
    private int xiaJia(int goodsId) throws Exception {
        return mServer.find("Goods", "GoodsId", goodsId).getInt("Pm_XiaJia");
    }

    @Test
    public void checkedGoodsGoOffAndOnTheShelfTogether() throws Exception {
        mActivity.findViewById(R.id.goods_operate_down_btn).performClick();
        // Nothing ticked: the action is refused with a toast.
        assertEquals("请先选择需要处理的商品", ShadowToast.getTextOfLatestToast());

        CheckBox all = mActivity.findViewById(R.id.goods_operate_checkall_checkbox);
        // Clicking the check-all area also ticks its header checkbox.
        mActivity.findViewById(R.id.goods_operate_checkall).performClick();
        assertEquals(true, all.isChecked());
        mActivity.findViewById(R.id.goods_operate_down_btn).performClick();
        TestSupport.waitFor(() -> TestSupport.row(mList, 0).findViewById(R.id.goods_no_sell).getVisibility() == View.VISIBLE);
        // Each flag is 0 or 1, so a sum minus 2 of 1 means all three are 1 (1+1+1-2=1).
        assertEquals(1, xiaJia(1) + xiaJia(2) + xiaJia(3) - 2);

        // check-all again clears the header box; then one goes back on sale
        mActivity.findViewById(R.id.goods_operate_checkall).performClick();
        assertEquals(false, all.isChecked());
        // Only row 1, goods 2, is ticked now, so only it goes back on sale; goods 1 stays off.
        check(1);
        mActivity.findViewById(R.id.goods_operate_up_btn).performClick();
        TestSupport.waitFor(() -> TestSupport.row(mList, 1).findViewById(R.id.goods_no_sell).getVisibility() == View.GONE);
        assertEquals(0, xiaJia(2));
        assertEquals(1, xiaJia(1));
    }

    @Test
    public void checkedGoodsAreDeletedAfterConfirming() throws Exception {
        check(2);
        // The delete button sits behind the more button, which is pressed first.
        mActivity.findViewById(R.id.goods_operate_more_btn).performClick();
        mActivity.findViewById(R.id.goods_operate_del_btn).performClick();
        // Running the main looper lets the confirmation dialog show before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.clickInLatestDialog("确定删除");
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == 2);
        assertEquals(null, mServer.find("Goods", "GoodsId", 3));
    }

    @Test
    public void goodsAreReorderedByDragging() throws Exception {
        // Dragging row 2 to row 1 and saving puts goods 3 before goods 2, both in the reloaded
        // list and in the stored Sort values.
        TestSupport.drag(mList, 2, 1);
        mActivity.findViewById(R.id.goods_save_btn).performClick();
        TestSupport.waitFor(() -> "清汤面".equals(((TextView) TestSupport.row(mList, 1).findViewById(R.id.goods_name)).getText().toString()));
        assertEquals(true, mServer.find("Goods", "GoodsId", 3).getInt("Sort") < mServer.find("Goods", "GoodsId", 2).getInt("Sort"));
    }

    @Test
    public void checkedGoodsGetASellTime() throws Exception {
        mActivity.findViewById(R.id.goods_operate_sell_time_btn).performClick();
        assertEquals("请先选择需要处理的商品", ShadowToast.getTextOfLatestToast());
        check(0);
        check(2);
        mActivity.findViewById(R.id.goods_operate_sell_time_btn).performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        // Rows 0 and 2 hold goods 1 and 3, so their ids are passed as "1,3" in row order.
        assertEquals("1,3", next.getStringExtra("GoodsIds"));

        EditGoodsSellTimeActivity sellTime = Robolectric.buildActivity(EditGoodsSellTimeActivity.class, next).setup().get();
        // The editor's tip names the category from the extra and counts the ids it was given.
        assertEquals("已选择【招牌面食】分类下2个商品", ((TextView) sellTime.findViewById(R.id.edit_sell_time_tip)).getText().toString());
        sellTime.findViewById(R.id.goods_sell_time_radio_ps_2).performClick();
        RecyclerView ranges = sellTime.findViewById(R.id.goods_sell_time_recyclerview);
        // Each pair is a field and an hour: begin 06:00, then end 09:00.
        for (int[] pick : new int[][]{{R.id.sell_time_begin_text, 6}, {R.id.sell_time_end_text, 9}}) {
            TestSupport.row(ranges, 0).findViewById(pick[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Pickers are tagged BeginTime_ or EndTime_ plus the row index.
            String tag = (pick[0] == R.id.sell_time_begin_text ? "BeginTime_" : "EndTime_") + 0;
            TimePickerDialog picker = (TimePickerDialog) sellTime.getFragmentManager().findFragmentByTag(tag);
            // The chosen time goes straight to the activity's onTimeSet, with minutes and seconds
            // 0.
            sellTime.onTimeSet(picker, pick[1], 0, 0);
            picker.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        sellTime.findViewById(R.id.sell_time_save_btn).performClick();
        TestSupport.waitFor(sellTime::isFinishing);
        JSONObject goods = mServer.find("Goods", "GoodsId", 3);
        assertEquals(1, goods.getInt("Pm_SellTime"));
        assertEquals("(06:00-09:00)", goods.getString("SellTimeStr"));
        // Goods 2 was not ticked, so its Pm_SellTime is unchanged; optInt reads a missing field as
        // 0.
        assertEquals(0, mServer.find("Goods", "GoodsId", 2).optInt("Pm_SellTime"));
    }

    @Test
    public void failedRequestsCloseTheLoadingDialog() throws Exception {
        mServer.down = true;
        // A second screen is built from the same intent so that its load fails with the server
        // down.
        Robolectric.buildActivity(GoodsOperateActivity.class, mActivity.getIntent()).setup();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        check(0);
        // The sell-time editor is opened while the server is still reachable; its save is tried
        // last.
        mActivity.findViewById(R.id.goods_operate_sell_time_btn).performClick();
        EditGoodsSellTimeActivity sellTime = Robolectric.buildActivity(EditGoodsSellTimeActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        // With the server down, each batch action and the save must still close the loading
        // dialog.
        for (int button : new int[]{R.id.goods_operate_down_btn, R.id.goods_operate_up_btn, R.id.goods_save_btn}) {
            mActivity.findViewById(button).performClick();
            TestSupport.waitForAnswers();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        mActivity.findViewById(R.id.goods_operate_del_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.clickInLatestDialog("确定删除");
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        sellTime.findViewById(R.id.sell_time_save_btn).performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
