/*
 * Robolectric tests of the category list, the category editor and the reorder-and-delete screen,
 * run against a StubServer that starts with three categories for shop 1. Robolectric records
 * activity starts without running them, so each editor is built by hand from the intent the list
 * screen fired. Edits made on one screen reach the list through a reload on resume. Deletions on
 * the operate screen stay local until save. The last test sets the server down and checks that the
 * loading dialog is closed after each failed request.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsCategoryActivityTest {
    /**
     * Assigned before every test and read afterwards to check what the screens stored.
     */
    private StubServer mServer;

    @Before
    public void login() throws Exception {
        mServer = TestSupport.server();
        // Stores ShopId 1 under "seller" before each test, so the screens ask for the categories
        // of shop 1.
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesAreAddedAndEditedAndTheListFollows() throws Exception {
        ActivityController<GoodsCategoryActivity> controller = Robolectric.buildActivity(GoodsCategoryActivity.class).setup();
        GoodsCategoryActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.goods_category_list);
        // Categories arrive asynchronously, so the test waits for all three rows before reading
        // any of them.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("3个商品", text(TestSupport.row(list, 0), R.id.goods_category_goodscount));

        // a new one
        activity.findViewById(R.id.goods_category_add_btn).performClick();
        // Takes the intent the add button fired; the editor is then built from it, since
        // Robolectric does not start it.
        Intent add = shadowOf(activity).getNextStartedActivity();
        // GoodsCategoryId 0 tells the editor it is creating a category, not loading one.
        assertEquals(0, add.getIntExtra("GoodsCategoryId", -1));
        EditGoodsCategoryActivity editor = Robolectric.buildActivity(EditGoodsCategoryActivity.class, add).setup().get();
        editor.findViewById(R.id.edit_goods_category_save_btn).performClick();
        // A blank name is refused before any request goes out.
        assertEquals("分类名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edit_goods_category_name_edit)).setText("主食");
        editor.findViewById(R.id.edit_goods_category_save_btn).performClick();
        TestSupport.waitFor(editor::isFinishing);

        // back on the list, which reloads
        controller.pause().resume();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("主食", text(TestSupport.row(list, 3), R.id.goods_category_name));

        // an existing one opens with its fields
        TestSupport.row(list, 1).findViewById(R.id.goods_category_edit_btn).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        EditGoodsCategoryActivity editor2 = Robolectric.buildActivity(EditGoodsCategoryActivity.class, edit).setup().get();
        EditText name = editor2.findViewById(R.id.edit_goods_category_name_edit);
        // The editor fills in an existing category's fields from the server, so the test waits for
        // the name before overwriting it; row 1 holds category 2.
        TestSupport.waitFor(() -> name.getText().toString().equals("小吃"));
        name.setText("凉菜小吃");
        ((EditText) editor2.findViewById(R.id.edit_goods_category_describe_edit)).setText("开胃");
        editor2.findViewById(R.id.edit_goods_category_save_btn).performClick();
        TestSupport.waitFor(editor2::isFinishing);
        // Reads the stored record for category 2 to check that both edited fields were saved.
        JSONObject category = mServer.find("GoodsCategory", "GoodsCategoryId", 2);
        assertEquals("凉菜小吃", category.getString("Name"));
        assertEquals("开胃", category.getString("Describe"));
    }

    @Test
    public void categoriesAreReorderedAndDeleted() throws Exception {
        GoodsCategoryOperateActivity activity = Robolectric.buildActivity(GoodsCategoryOperateActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.goods_category_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Dragging row 0 onto row 1 swaps the first two categories in the list.
        TestSupport.drag(list, 0, 1);
        assertEquals("小吃", text(TestSupport.row(list, 0), R.id.goods_category_name));
        // Deleting row 2 removes it from the list at once; the server keeps it until save.
        TestSupport.row(list, 2).findViewById(R.id.goods_category_del_btn).performClick();
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.goods_category_save_btn).performClick();
        TestSupport.waitFor(activity::isFinishing);
        // After save, category 3 is gone and category 2 sorts before category 1, so the new order
        // is stored as ascending Sort values.
        assertEquals(null, mServer.find("GoodsCategory", "GoodsCategoryId", 3));
        assertEquals(true, mServer.find("GoodsCategory", "GoodsCategoryId", 2).getInt("Sort")
                < mServer.find("GoodsCategory", "GoodsCategoryId", 1).getInt("Sort"));
    }

    @Test
    public void rowsDeletedBeforeAReturnAreShownAgainAndKept() throws Exception {
        ActivityController<GoodsCategoryOperateActivity> controller = Robolectric.buildActivity(GoodsCategoryOperateActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.goods_category_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        TestSupport.row(list, 2).findViewById(R.id.goods_category_del_btn).performClick();
        // A full stop and restart reloads from the server; the unsaved delete is undone, and the
        // later save keeps category 3.
        controller.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);

        controller.get().findViewById(R.id.goods_category_save_btn).performClick();
        TestSupport.waitFor(controller.get()::isFinishing);
        assertEquals("饮品", mServer.find("GoodsCategory", "GoodsCategoryId", 3).getString("Name"));
    }

    @Test
    public void failedRequestsCloseTheLoadingDialog() throws Exception {
        // With down set, every request that follows fails; after each one, the latest dialog must
        // no longer be showing.
        mServer.down = true;
        Robolectric.buildActivity(GoodsCategoryActivity.class).setup();
        // Lets the pending request answer (here with a failure) before the dialog is checked.
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        GoodsCategoryOperateActivity operate = Robolectric.buildActivity(GoodsCategoryOperateActivity.class).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        operate.findViewById(R.id.goods_category_save_btn).performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
