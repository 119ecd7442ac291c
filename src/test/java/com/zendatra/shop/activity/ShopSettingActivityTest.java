/*
 * Tests the shop settings overview for shop 1, opened and loaded in open before each test. The
 * first test checks the summary texts and the screen each row opens. The second goes through the
 * shop photo path: a camera shot is passed to UCrop for cropping, a crop error becomes a toast,
 * and a good crop is uploaded and announced to home. The third checks the same photo path, plus
 * failed loads and reloads on resume, on both ShopSettingActivity and ShopPrintSettingActivity,
 * which share these view ids.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;
import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopSettingActivityTest {
    /**
     * Server and activity are rebuilt by open before every test.
     */
    private StubServer mServer;
    private ShopSettingActivity mActivity;

    @Before
    public void open() throws Exception {
        mServer = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        mActivity = Robolectric.buildActivity(ShopSettingActivity.class).setup().get();
        // The shop has loaded once the address shows its province, city and district joined by
        // hyphens.
        TestSupport.waitFor(() -> text(R.id.shop_address_text).equals("广东省-深圳市-南山区"));
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a settings row and returns the class name of the activity it starts; each call takes
     * that Intent off the queue, so calls do not see each other's starts.
     */
    private String opens(int row) {
        mActivity.findViewById(row).performClick();
        return shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theOverviewShowsTheShopAndOpensEachSetting() {
        assertEquals("营业中", text(R.id.shop_sell_status_text));
        assertEquals("已设置", text(R.id.shop_announce));
        assertEquals("08:00-14:00、17:00-21:00", text(R.id.shop_sell_time_text));
        // The first phone number, two spaces, then the count of stored numbers.
        assertEquals("13800000001  共2个", text(R.id.shop_phone_text));
        assertEquals(EditShopAnnounceActivity.class.getName(), opens(R.id.shop_announce_btn));
        assertEquals(ShopSellStatusActivity.class.getName(), opens(R.id.shop_sell_status_btn));
        assertEquals(ShopSellTimeActivity.class.getName(), opens(R.id.shop_sell_time_btn));
        assertEquals(EditShopPhoneActivity.class.getName(), opens(R.id.shop_phone_btn));
        assertEquals(ShopActivityActivity.class.getName(), opens(R.id.shop_activity_btn));
        assertEquals(ShopPeiSongActivity.class.getName(), opens(R.id.shop_peisong_btn));
        assertEquals(EditShopShareActivity.class.getName(), opens(R.id.share_btn));
    }

    @Test
    public void anewPhotoIsCroppedUploadedAndAnnounced() throws Exception {
        int[] homeUpdates = {0};
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                homeUpdates[0] += intent.getIntExtra("updType", -1) == 0 ? 1 : 0;
            }
        }, new IntentFilter("com.zendatra.shop.home"));

        // The shot does not upload directly; it starts the UCrop screen for a result.
        TestSupport.takePhoto(mActivity, mActivity.findViewById(R.id.shop_image_btn));
        ShadowActivity.IntentForResult crop = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A crop error result shows its exception message as a toast and uploads nothing.
        shadowOf(mActivity).receiveResult(crop.intent, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalArgumentException("图片太小，无法裁剪")));
        assertEquals("图片太小，无法裁剪", ShadowToast.getTextOfLatestToast());
        // The decoded bytes are written to the file the crop was told to produce, so the RESULT_OK
        // branch finds an image to upload.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        shadowOf(mActivity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // The upload is done once home hears an update with updType 0.
        TestSupport.waitFor(() -> homeUpdates[0] == 1);
        // First upload in this test, so the stub names it upload1.
        assertEquals("Shop/Photo/upload1.jpg", mServer.find("Shop", "ShopId", 1).getString("Photo"));
    }

    @Test
    public void aFailedLoadOrUploadClosesTheDialogAndResumeLoadsAgain() throws Exception {
        // A value without brackets holds no range, so the hours text must come out empty after the
        // reload.
        mServer.find("Shop", "ShopId", 1).put("SellTimeStr", "08:00-14:00");
        // Both settings screens are put through the same steps.
        for (Class<? extends AppCompatActivity> type : Arrays.asList(ShopSettingActivity.class, ShopPrintSettingActivity.class)) {
            mServer.down = true;
            ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(type).setup();
            AppCompatActivity activity = controller.get();
            TestSupport.waitForAnswers();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout).getVisibility());
            // The crop result arrives while the server is down, so the upload fails and must close
            // the dialog.
            TestSupport.takePhoto(activity, activity.findViewById(R.id.shop_image_btn));
            Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
            Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            // TestSupport.picture writes an image file at the crop output path before the result
            // is delivered.
            TestSupport.picture(new File(output.getPath()));
            shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
            TestSupport.waitForAnswers();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            mServer.down = false;
            // Resuming with the server back up reloads the screen, shown by the address text
            // appearing.
            controller.pause().resume();
            TextView address = activity.findViewById(R.id.shop_address_text);
            TestSupport.waitFor(() -> address.getText().toString().equals("广东省-深圳市-南山区"));
            // hours with no range in brackets show no text
            assertEquals("", ((TextView) activity.findViewById(R.id.shop_sell_time_text)).getText().toString());
        }
    }
}
