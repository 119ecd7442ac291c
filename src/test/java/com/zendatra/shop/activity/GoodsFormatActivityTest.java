/*
 * Robolectric test of the goods-spec editor, which edits a list of specs for one goods item and
 * hands it back in the result intent. The test opens the editor with an empty list and follows the
 * checks that run on save: blank fields, then repeated names. It also covers a price typed
 * starting from a lone decimal point, and adding and deleting a row, before checking the returned
 * list.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.entity.GoodsFormat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsFormatActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void specsNeedDistinctNamesAndGoBackToTheGoods() throws Exception {
        TestSupport.server();
        Intent start = new Intent().putExtra("GoodsId", 0).putExtra("GoodsFormatList", new ArrayList<GoodsFormat>());
        GoodsFormatActivity activity = Robolectric.buildActivity(GoodsFormatActivity.class, start).setup().get();
        RecyclerView list = activity.findViewById(R.id.goods_format_list);
        // An empty spec list still opens with two blank rows.
        assertEquals("two rows to start with", 2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.goods_format_save_btn).performClick();
        assertEquals("不能有空字段，请认真检查", ShadowToast.getTextOfLatestToast());
        ((EditText) TestSupport.row(list, 0).findViewById(R.id.goods_format_name_edit)).setText("大份");
        ((EditText) TestSupport.row(list, 1).findViewById(R.id.goods_format_name_edit)).setText("大份");
        activity.findViewById(R.id.goods_format_save_btn).performClick();
        // Both rows named the same are refused, even with every field filled.
        assertEquals("规格名称不能相同，请认真检查", ShadowToast.getTextOfLatestToast());
        ((EditText) TestSupport.row(list, 1).findViewById(R.id.goods_format_name_edit)).setText("小份");
        // typed as ".5": the lone point comes first
        ((EditText) TestSupport.row(list, 1).findViewById(R.id.goods_format_price_edit)).setText(".");
        ((EditText) TestSupport.row(list, 1).findViewById(R.id.goods_format_price_edit)).setText("9.5");

        activity.findViewById(R.id.goods_format_add_btn).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        // Deleting the newly added third row brings the list back to the two filled rows.
        TestSupport.row(list, 2).findViewById(R.id.goods_format_del_btn).performClick();
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.goods_format_save_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<GoodsFormat> result = (List<GoodsFormat>) shadowOf(activity).getResultIntent().getSerializableExtra("GoodsFormatList");
        assertEquals("小份", result.get(1).Name);
        // The second spec comes back with its name and the price parsed from the text, compared
        // with zero tolerance.
        assertEquals(9.5, result.get(1).Price, 0);
    }
}
