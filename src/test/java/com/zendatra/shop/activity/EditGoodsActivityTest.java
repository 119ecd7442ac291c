/*
 * Robolectric tests for the goods edit screen, run against the stub server with a seller ShopId of
 * 1 saved first. A new item is opened with a category object, and an existing one is opened with a
 * GoodsId. The tests fill fields, answer the screens the activity starts for specs, attributes,
 * sell time and a cropped photo, then read the saved rows back from the server. The last test
 * toggles the server's down flag around each request to check that every failing path hides the
 * loading dialog.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;
import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.entity.GoodsAttr;
import com.zendatra.shop.entity.GoodsCategory;
import com.zendatra.shop.entity.GoodsFormat;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditGoodsActivityTest {
    private StubServer mServer;
    private EditGoodsActivity mActivity;

    /**
     * Runs before each test, giving a fresh stub server and the ShopId stored under the "seller"
     * store.
     */
    @Before
    public void login() throws Exception {
        mServer = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
    }

    /**
     * Taps save and checks the latest toast, so each call checks one validation step. The final,
     * valid save is done directly because it finishes the activity instead.
     */
    private void save(String expectedToast) {
        mActivity.findViewById(R.id.edit_goods_save_btn).performClick();
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    /** The picture: camera, then uCrop, whose output file holds a small PNG. */
    private void takeCroppedPhoto() throws Exception {
        // The camera step is left to TestSupport. After it, the activity must have started uCrop
        // with REQUEST_CROP.
        TestSupport.takePhoto(mActivity, mActivity.findViewById(R.id.goods_add_img_btn));
        ShadowActivity.IntentForResult crop = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // An error result comes first, and its exception message must be shown as a toast.
        shadowOf(mActivity).receiveResult(crop.intent, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalArgumentException("图片太小，无法裁剪")));
        assertEquals("图片太小，无法裁剪", ShadowToast.getTextOfLatestToast());
        // The output file is written before the OK result, so a picture exists at the output URI
        // when that result arrives.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        shadowOf(mActivity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    @Test
    public void aNewItemIsCheckedThenSavedWithItsSpecsAttributesSellTimeAndPicture() throws Exception {
        GoodsCategory category = new GoodsCategory();
        category.GoodsCategoryId = 2;
        category.Name = "小吃";
        mActivity = Robolectric.buildActivity(EditGoodsActivity.class, new Intent().putExtra("GoodsCategoryObj", category)).setup().get();
        assertEquals("小吃", ((TextView) mActivity.findViewById(R.id.goods_category_tip)).getText().toString());

        // The toasts come one at a time in field order. Each step fixes only the field just
        // reported, so the next save reaches the next check.
        save("商品名称不能为空");
        type(R.id.goods_name_text, "香辣鸡翅");
        save("商品图片不能为空");
        // The picture check passes only after a cropped photo has been received.
        takeCroppedPhoto();
        type(R.id.goods_price_text, "");
        save("商品价格不能为空");
        // A lone dot is not empty but is not a number, so it gives the number-format toast rather
        // than the empty-price one.
        type(R.id.goods_price_text, ".");
        save("请填写正确的数字");
        type(R.id.goods_price_text, "12");
        ((CompoundButton) mActivity.findViewById(R.id.goods_stock_switch)).setChecked(false);
        type(R.id.goods_stock_count_edit, "");
        save("库存数量不能为空");
        ((CompoundButton) mActivity.findViewById(R.id.goods_stock_switch)).setChecked(true);
        type(R.id.goods_lunch_box_count_edit, "");
        save("餐盒数量不能为空");
        type(R.id.goods_lunch_box_count_edit, "1");
        type(R.id.goods_lunch_box_price_edit, "");
        save("餐盒价格不能为空");
        type(R.id.goods_lunch_box_price_edit, "0.5");
        ((CompoundButton) mActivity.findViewById(R.id.goods_sale_switch)).setChecked(true);
        save("折扣不能为空");
        ((CompoundButton) mActivity.findViewById(R.id.goods_sale_switch)).setChecked(false);

        // two specifications, an attribute and a sell time, as their screens hand them back
        mActivity.findViewById(R.id.add_goods_format_btn).performClick();
        Intent formats = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(GoodsFormatActivity.class.getName(), formats.getComponent().getClassName());
        ArrayList<GoodsFormat> formatList = new ArrayList<>();
        // The second spec name contains an apostrophe, and the last assertions check that it comes
        // back from the server unchanged.
        for (String[] f : new String[][]{{"四只", "12.0"}, {"Chef's 六只", "16.0"}}) {
            GoodsFormat format = new GoodsFormat();
            format.Name = f[0];
            format.Price = Double.parseDouble(f[1]);
            formatList.add(format);
        }
        shadowOf(mActivity).receiveResult(formats, Activity.RESULT_OK, new Intent().putExtra("GoodsFormatList", formatList));
        // Once specs come back under "GoodsFormatList", the extra-spec layout is shown.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.goods_format_more_layout).getVisibility());

        mActivity.findViewById(R.id.edit_goods_attr_btn).performClick();
        Intent attrs = shadowOf(mActivity).getNextStartedActivity();
        ArrayList<GoodsAttr> attrList = new ArrayList<>();
        GoodsAttr attr = new GoodsAttr();
        attr.Name = "口味";
        attr.Label = "原味、Mom's 香辣";
        attrList.add(attr);
        shadowOf(mActivity).receiveResult(attrs, Activity.RESULT_OK, new Intent().putExtra("GoodsAttrList", attrList));

        mActivity.findViewById(R.id.goods_sell_time_btn).performClick();
        Intent sellTime = shadowOf(mActivity).getNextStartedActivity();
        // Pm_SellTime 1 plus week and time strings set the tip to the custom-time label, and
        // SellTimeStr is saved exactly as given.
        shadowOf(mActivity).receiveResult(sellTime, Activity.RESULT_OK, new Intent().putExtra("Pm_SellTime", 1)
                .putExtra("SellWeekStr", "6,0").putExtra("SellTimeStr", "(10:00-22:00)"));
        assertEquals("自定义时间", ((TextView) mActivity.findViewById(R.id.goods_sell_time_tip)).getText().toString());

        mActivity.findViewById(R.id.edit_goods_save_btn).performClick();
        // The save talks to the server in the background and the activity finishes after the
        // answer, so rows are read only then.
        TestSupport.waitFor(mActivity::isFinishing);
        JSONObject goods = mServer.find("Goods", "Name", "香辣鸡翅");
        assertEquals("香辣鸡翅", goods.getString("Name"));
        assertEquals(2, goods.getInt("GoodsCategoryId"));
        assertEquals(12.0, goods.getDouble("Price"), 0);
        assertEquals("(10:00-22:00)", goods.getString("SellTimeStr"));
        // The picture path stored is the first upload name the stub server hands out.
        assertEquals("Goods/MainImage/upload1.jpg", goods.getString("MainImage"));
        JSONArray savedFormats = mServer.list("GoodsFormat", "GoodsId", goods.getInt("GoodsId"));
        assertEquals(2, savedFormats.length());
        // Specs are saved in the order given, so index 1 is the second one.
        assertEquals("Chef's 六只", savedFormats.getJSONObject(1).getString("Name"));
        assertEquals("原味、Mom's 香辣", mServer.list("GoodsAttr", "GoodsId", goods.getInt("GoodsId")).getJSONObject(0).getString("Label"));
    }

    @Test
    public void anItemOpensWithWhatItHasAndSavesItBack() throws Exception {
        // The stored row gets Pm_TaoCan 1 and TcUserCount 3 before opening, so the save must carry
        // those loaded values through.
        mServer.find("Goods", "GoodsId", 1).put("Pm_TaoCan", 1).put("TcUserCount", 3);
        mActivity = Robolectric.buildActivity(EditGoodsActivity.class, new Intent().putExtra("GoodsId", 1)).setup().get();
        // layout_box turning visible marks that the loaded goods have been put into the fields.
        TestSupport.waitFor(() -> mActivity.findViewById(R.id.layout_box).getVisibility() == View.VISIBLE);
        assertEquals("招牌牛肉面", ((EditText) mActivity.findViewById(R.id.goods_name_text)).getText().toString());
        assertEquals("招牌面食", ((TextView) mActivity.findViewById(R.id.goods_category_tip)).getText().toString());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.goods_format_more_layout).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.goods_attr_more_layout).getVisibility());

        type(R.id.goods_name_text, "招牌红烧牛肉面");
        mActivity.findViewById(R.id.edit_goods_save_btn).performClick();
        TestSupport.waitFor(mActivity::isFinishing);
        JSONObject goods = mServer.find("Goods", "GoodsId", 1);
        assertEquals("招牌红烧牛肉面", goods.getString("Name"));
        // Only the name was changed, so price, spec rows and the attribute label from the stub
        // data must survive the round trip.
        assertEquals(3, goods.getInt("TcUserCount"));
        assertEquals(18.0, goods.getDouble("Price"), 0);
        assertEquals(2, mServer.list("GoodsFormat", "GoodsId", 1).length());
        assertEquals("不辣、微辣、特辣", mServer.list("GoodsAttr", "GoodsId", 1).getJSONObject(0).getString("Label"));
    }

    @Test
    public void failedRequestsCloseTheLoadingDialog() throws Exception {
        // With the server down while loading, the loading dialog must be hidden after the failed
        // answer.
        mServer.down = true;
        Robolectric.buildActivity(EditGoodsActivity.class, new Intent().putExtra("GoodsId", 1)).setup();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        mServer.down = false;
        mActivity = Robolectric.buildActivity(EditGoodsActivity.class, new Intent().putExtra("GoodsId", 1)).setup().get();
        TestSupport.waitFor(() -> mActivity.findViewById(R.id.layout_box).getVisibility() == View.VISIBLE);
        // This second screen loads with the server up, and the server then goes down so only the
        // save request fails.
        mServer.down = true;
        mActivity.findViewById(R.id.edit_goods_save_btn).performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // saved, then the picture's upload fails (the server goes down before the save's answer
        // is handled on the main looper): the screen closes, as the goods are saved
        mServer.down = false;
        takeCroppedPhoto();
        type(R.id.goods_name_text, "招牌红烧牛肉面");
        mActivity.findViewById(R.id.edit_goods_save_btn).performClick();
        // Polls for up to 1000 × 10 ms, about 10 s, until the row has the new name. Only then does
        // the server go down, so the picture upload that follows is the request that fails.
        for (int i = 0; i < 1000 && !mServer.find("Goods", "GoodsId", 1).optString("Name").equals("招牌红烧牛肉面"); i++) {
            Thread.sleep(10);
        }
        mServer.down = true;
        TestSupport.waitFor(mActivity::isFinishing);
        // The screen still finishes, and its dialog must be hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
