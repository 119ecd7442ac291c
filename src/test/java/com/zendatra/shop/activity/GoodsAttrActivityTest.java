/*
 * Robolectric test of the goods-attribute editor, driven through the rows of its RecyclerView.
 * Each row has a name field, a label field with its own add button, and a wrap layout that
 * collects the labels added so far. The first test follows the checks that run on save in order:
 * blank fields, then a repeated label within one row, then a repeated name across rows. It ends by
 * reading the list handed back in the result intent. The second test checks that label text typed
 * before another row is added still gets added.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.entity.GoodsAttr;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsAttrActivityTest {
    /**
     * The list under test, shared with addLabel; each test must assign it before calling addLabel.
     */
    private RecyclerView mList;

    /**
     * Types the label into the given row's label field and presses that row's add button; the row
     * view is looked up again on each call rather than kept.
     */
    private void addLabel(int row, String label) {
        View item = TestSupport.row(mList, row);
        ((EditText) item.findViewById(R.id.goods_attr_label_edit)).setText(label);
        item.findViewById(R.id.goods_attr_label_add_btn).performClick();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void attributesNeedDistinctNamesAndLabels() throws Exception {
        TestSupport.server();
        // GoodsId 0 and an empty attribute list open the editor with nothing to edit, yet row 0 is
        // used below, so the screen starts with one blank row.
        Intent start = new Intent().putExtra("GoodsId", 0).putExtra("GoodsAttrList", new ArrayList<GoodsAttr>());
        GoodsAttrActivity activity = Robolectric.buildActivity(GoodsAttrActivity.class, start).setup().get();
        mList = activity.findViewById(R.id.goods_attr_list);
        View save = activity.findViewById(R.id.goods_attr_save_btn);

        // Saving with the blank row still unfilled is refused with the empty-field toast.
        save.performClick();
        assertEquals("不能有空字段，请认真检查", ShadowToast.getTextOfLatestToast());
        ((EditText) TestSupport.row(mList, 0).findViewById(R.id.goods_attr_name_edit)).setText("辣度");
        addLabel(0, "微辣");
        addLabel(0, "特辣");
        // The third label repeats the first; it is refused and the wrap layout keeps its two
        // labels.
        addLabel(0, "微辣");
        assertEquals("属性标签不能相同", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ViewGroup) TestSupport.row(mList, 0).findViewById(R.id.goods_attr_wraplayout)).getChildCount());

        activity.findViewById(R.id.goods_attr_add_btn).performClick();
        ((EditText) TestSupport.row(mList, 1).findViewById(R.id.goods_attr_name_edit)).setText("辣度");
        addLabel(1, "加冰");
        save.performClick();
        // Both rows now carry the same name, so the save is refused even though each row is
        // filled.
        assertEquals("属性名称不能相同，请认真检查", ShadowToast.getTextOfLatestToast());
        ((EditText) TestSupport.row(mList, 1).findViewById(R.id.goods_attr_name_edit)).setText("温度");

        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<GoodsAttr> result = (List<GoodsAttr>) shadowOf(activity).getResultIntent().getSerializableExtra("GoodsAttrList");
        // A row's labels come back as one string, joined by 、 in the order they were added.
        assertEquals("微辣、特辣", result.get(0).Label);
        assertEquals("温度", result.get(1).Name);
    }

    @Test
    public void aLabelTypedBeforeAnotherRowIsAddedIsStillAdded() throws Exception {
        Intent start = new Intent().putExtra("GoodsId", 0).putExtra("GoodsAttrList", new ArrayList<GoodsAttr>());
        GoodsAttrActivity activity = Robolectric.buildActivity(GoodsAttrActivity.class, start).setup().get();
        mList = activity.findViewById(R.id.goods_attr_list);
        ((EditText) TestSupport.row(mList, 0).findViewById(R.id.goods_attr_label_edit)).setText("微辣");
        activity.findViewById(R.id.goods_attr_add_btn).performClick();
        // Row 0's add button is pressed only after a second row was added, which rebuilds the
        // list; the label typed earlier must still produce one entry.
        TestSupport.row(mList, 0).findViewById(R.id.goods_attr_label_add_btn).performClick();
        assertEquals(1, ((ViewGroup) TestSupport.row(mList, 0).findViewById(R.id.goods_attr_wraplayout)).getChildCount());
    }
}
