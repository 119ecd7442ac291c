/*
 * Drives the step-3 shop edit screen against the stub server, checking that saving is refused one
 * toast at a time until a contact name and all four photos are present. It then checks that the
 * save stores them and moves on to the step-4 screen. Camera permission is granted before the
 * activity is built so the photo buttons can capture. Each photo is uploaded only after the save
 * click that complains about it, because the screen checks the photos in the same order as the
 * buttons array.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopEdit3ActivityTest {

    @Test
    public void contactAndFourPhotosAreCheckedUploadedAndSaved() throws Exception {
        StubServer server = TestSupport.server();
        // Granted before the activity is set up, so that TestSupport.takePhoto can go through the
        // camera path on each upload button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShopEdit3Activity activity = Robolectric.buildActivity(ShopEdit3Activity.class, new Intent().putExtra("ShopId", 4)).setup().get();
        // The form is used only once layout_box is visible; waitFor polls until the activity's
        // startup work has shown it.
        TestSupport.waitFor(() -> activity.findViewById(R.id.layout_box).getVisibility() == View.VISIBLE);
        View save = activity.findViewById(R.id.shop_edit_add_btn);

        save.performClick();
        assertEquals("请填写联系人", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.shop_edit_linkman_edit)).setText("张三");
        int[] buttons = {R.id.shop_edit_add_business_img, R.id.shop_edit_add_permit_img,
                R.id.shop_edit_add_idcard_img, R.id.shop_edit_add_idcard_back_img};
        String[] tips = {"请先上传营业执照", "请先上传许可证", "请先上传身份证正面照", "请先上传身份证反面照"};
        // Each pass clicks save with photo i still missing, so the latest toast must be tips[i];
        // uploading through buttons[i] then moves the check on to the next photo.
        for (int i = 0; i < 4; i++) {
            save.performClick();
            assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
            Button upload = activity.findViewById(buttons[i]);
            TestSupport.takePhoto(activity, upload);
            // The button text changing to 重新上传 marks that upload as finished; the next save click
            // would otherwise race it.
            TestSupport.waitFor(() -> upload.getText().toString().equals("重新上传"));
        }

        save.performClick();
        // Starting the next screen happens after the save request answers, so the test polls for
        // it rather than checking right after the click.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopEdit4Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("ShopId", 0));
        JSONObject shop = server.find("Shop", "ShopId", 4);
        assertEquals("张三", shop.getString("Linkman"));
        // Stored paths carry the stub's upload counter: the permit was the second photo taken
        // (upload2) and the ID card back the fourth (upload4).
        assertEquals("Shop/PermitPhoto/upload2.jpg", shop.getString("PermitPhoto"));
        assertEquals("Shop/IDCardBackPhoto/upload4.jpg", shop.getString("IDCardBackPhoto"));
        assertEquals(1, shop.getInt("Pm_FinishStep3"));
    }
}
