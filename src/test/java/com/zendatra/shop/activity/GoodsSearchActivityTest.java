package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.adapter.HeaderBaseRecyclerAdapter;
import com.zendatra.shop.my.MyComonFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoodsSearchActivityTest {

    @Test
    public void findsGoodsByNameGroupedUnderTheirCategories() throws Exception {
        TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        GoodsSearchActivity activity = Robolectric.buildActivity(GoodsSearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.goods_search_recyclerview);
        ((EditText) activity.findViewById(R.id.search_text)).setText("牛肉");
        activity.findViewById(R.id.goods_search_btn).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);

        HeaderBaseRecyclerAdapter adapter = (HeaderBaseRecyclerAdapter) list.getAdapter();
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        assertEquals("凉拌牛肉", ((TextView) TestSupport.row(list, 2).findViewById(R.id.goods_name)).getText().toString());
    }
}
