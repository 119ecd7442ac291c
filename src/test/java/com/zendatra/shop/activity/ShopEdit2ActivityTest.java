/*
 * Runs the second shop-editing step under Robolectric against a StubServer. The steps are picking
 * an area in a three-level SelectAddressWindow, typing the detail address, and uploading a
 * shop-front photo and an interior photo through the camera. The last step is setting a map point
 * returned by MapActivity. Saving writes these to Shop 4 and starts ShopEdit3Activity. Each test
 * first sets the shared mActivity field, which the save and openAddressWindow helpers read. The
 * other tests check that failures close the LoadingRedDialog, that a closed address window drops
 * late answers, and that a pending photo and an open window survive recreation.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.entity.Shop;
import com.zendatra.shop.plugin.LoadingRedDialog;
import com.zendatra.shop.server.StubServer;
import com.zendatra.shop.window.SelectAddressWindow;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopEdit2ActivityTest {
    /**
     * The activity under test; it is reassigned after each recreate so the helpers act on the live
     * instance.
     */
    private ShopEdit2Activity mActivity;

    /**
     * Clicks save and asserts the toast. The order of calls in the first test shows the checks run
     * area, detail address, front photo, then interior photo.
     */
    private void save(String expectedToast) {
        mActivity.findViewById(R.id.shop_edit_add_btn).performClick();
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the first row of the window's visible list once it has loaded. */
    private static void tapFirst(RecyclerView list) throws Exception {
        // The visibility check makes the helper skip a level whose list is not yet shown, and the
        // child check waits until its rows have loaded.
        TestSupport.waitFor(() -> list.getVisibility() == android.view.View.VISIBLE && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
    }

    /** The address window, opened from the screen. */
    private SelectAddressWindow openAddressWindow() {
        // Idling the looper commits the fragment transaction so the window can be found by its
        // tag.
        mActivity.findViewById(R.id.shop_edit_select_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (SelectAddressWindow) mActivity.getSupportFragmentManager().findFragmentByTag("ShopEdit2Activity");
    }

    /**
     * Checks every dialog shown so far, not only the latest one, so a LoadingRedDialog left open
     * behind a later dialog still fails the test; other dialog types are ignored.
     */
    private static void assertNoLoadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingRedDialog) {
                assertFalse(dialog.isShowing());
            }
        }
    }

    @Test
    public void areaAddressPhotosAndMapPointAreCheckedPickedAndSaved() throws Exception {
        StubServer server = TestSupport.server();
        // CAMERA is granted so that the photo buttons go straight to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mActivity = Robolectric.buildActivity(ShopEdit2Activity.class, new Intent().putExtra("ShopId", 4)).setup().get();
        TestSupport.waitFor(() -> mActivity.findViewById(R.id.layout_box).getVisibility() == android.view.View.VISIBLE);

        save("请先选择区域");
        mActivity.findViewById(R.id.shop_edit_select_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectAddressWindow window = (SelectAddressWindow) mActivity.getSupportFragmentManager()
                .findFragmentByTag("ShopEdit2Activity");
        tapFirst(window.getView().findViewById(R.id.detail_select_address_viewpager01));
        tapFirst(window.getView().findViewById(R.id.detail_select_address_viewpager02));
        tapFirst(window.getView().findViewById(R.id.detail_select_address_viewpager03));
        // Taking the first row at each level builds the area text from the three names joined by
        // hyphens.
        assertEquals("广东省-深圳市-南山区", ((TextView) mActivity.findViewById(R.id.shop_edit_area_text)).getText().toString());

        save("请先填写详细地址");
        ((EditText) mActivity.findViewById(R.id.shop_edit_address_detail)).setText("海德三道8号");

        save("请先上传门脸图");
        Button faceBtn = mActivity.findViewById(R.id.shop_edit_add_face_img);
        // After the upload the button label changes, which is the signal the test waits on, and a
        // success toast is shown.
        TestSupport.takePhoto(mActivity, faceBtn);
        TestSupport.waitFor(() -> faceBtn.getText().toString().equals("重新上传"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // the uploaded photo full screen
        mActivity.findViewById(R.id.shop_edit_add_face_img_view).performClick();
        Intent show = shadowOf(mActivity).getNextStartedActivity();
        ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class, show).setup().get();
        // The viewer gets a full URL built from the server base and the uploaded path, while the
        // server record keeps only the relative path (see ShopInPhoto below).
        assertEquals("http://www.shop.example/app/Shop/ShopFacePhoto/upload1.jpg", show.getStringExtra("BigImages"));
        assertEquals(1, ((ViewPager) images.findViewById(R.id.vp_photos)).getAdapter().getCount());
        assertEquals("1", ((TextView) images.findViewById(R.id.goodsimages_sum_text)).getText().toString());
        ViewPager pages = images.findViewById(R.id.vp_photos);
        // An ACTION_UP on the only page is treated as a tap and closes the viewer.
        pages.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(true, images.isFinishing());

        save("请先上传店内环境图");
        Button inBtn = mActivity.findViewById(R.id.shop_edit_add_wj_img);
        TestSupport.takePhoto(mActivity, inBtn);
        TestSupport.waitFor(() -> inBtn.getText().toString().equals("重新上传"));

        // the map point, handed back by MapActivity
        mActivity.findViewById(R.id.shop_edit_get_lng_lat_btn).performClick();
        // The map screen is not run; its answer is fed back through receiveResult with a Shop that
        // carries the point, the located flag and an address.
        Intent mapIntent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), mapIntent.getComponent().getClassName());
        Shop point = new Shop();
        point.Lng = 114.05;
        point.Lat = 22.54;
        point.Pm_DingWei = 1;
        point.DingWeiAddress = "福田";
        shadowOf(mActivity).receiveResult(mapIntent, Activity.RESULT_OK, new Intent().putExtra("Shop", point));
        assertEquals("已添加商铺地图标记", ((TextView) mActivity.findViewById(R.id.shop_edit_get_lng_lat_btn)).getText().toString());

        mActivity.findViewById(R.id.shop_edit_add_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ShopEdit3Activity.class.getName(), next.getComponent().getClassName());
        // The save writes every collected value to Shop 4 and sets Pm_FinishStep2 to 1.
        JSONObject shop = server.find("Shop", "ShopId", 4);
        assertEquals("广东省-深圳市-南山区", shop.getString("AddressStr"));
        assertEquals("海德三道8号", shop.getString("AddressDetailStr"));
        assertEquals("Shop/ShopInPhoto/upload2.jpg", shop.getString("ShopInPhoto"));
        assertEquals(114.05, shop.getDouble("Lng"), 1e-9);
        assertEquals(1, shop.getInt("Pm_DingWei"));
        assertEquals(1, shop.getInt("Pm_FinishStep2"));
    }

    @Test
    public void failedRequestsCloseTheLoadingDialog() throws Exception {
        StubServer server = TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Shop 1 loads while the server is up, and then both the save and a photo upload fail
        // against the down server.
        mActivity = Robolectric.buildActivity(ShopEdit2Activity.class, new Intent().putExtra("ShopId", 1)).setup().get();
        TestSupport.waitFor(() -> mActivity.findViewById(R.id.layout_box).getVisibility() == View.VISIBLE);
        server.down = true;
        mActivity.findViewById(R.id.shop_edit_add_btn).performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.takePhoto(mActivity, mActivity.findViewById(R.id.shop_edit_add_face_img));
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The load of shop 4 fails, so the form is still shown but has no area, and the save stops
        // at the first check.
        mActivity = Robolectric.buildActivity(ShopEdit2Activity.class, new Intent().putExtra("ShopId", 4)).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.layout_box).getVisibility());
        save("请先选择区域");
    }

    @Test
    public void theAddressWindowDropsAnswersAfterItIsClosedAndClosesItsLoadingOnFailure() throws Exception {
        StubServer server = TestSupport.server();
        mActivity = Robolectric.buildActivity(ShopEdit2Activity.class, new Intent().putExtra("ShopId", 4)).setup().get();
        TestSupport.waitFor(() -> mActivity.findViewById(R.id.layout_box).getVisibility() == View.VISIBLE);
        // closed (back on the loading dialog, then the close button) while the cities load
        SelectAddressWindow window = openAddressWindow();
        tapFirst(window.getView().findViewById(R.id.detail_select_address_viewpager01));
        // The city load started by the province tap is still pending when its loading dialog is
        // cancelled. executePendingTransactions then removes the window at once, so that city
        // answer arrives after the window is gone and must be ignored.
        ShadowDialog.getLatestDialog().cancel();
        window.getView().findViewById(R.id.oncebuy_close_btn).performClick();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        TestSupport.waitForAnswers();

        // In a fresh window the cities load normally, and then the district request fails on the
        // down server.
        window = openAddressWindow();
        RecyclerView provinces = window.getView().findViewById(R.id.detail_select_address_viewpager01);
        tapFirst(provinces);
        TestSupport.waitForAnswers();
        server.down = true;
        tapFirst(window.getView().findViewById(R.id.detail_select_address_viewpager02));
        TestSupport.waitForAnswers();
        assertNoLoadingShown();
        // Going back to the first tab and picking a province again makes the city request fail as
        // well.
        window.getView().findViewById(R.id.detail_select_address_tab01).performClick();
        tapFirst(provinces);
        TestSupport.waitForAnswers();
        assertNoLoadingShown();
        window.getView().findViewById(R.id.oncebuy_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A window opened while the server is down fails its very first province load and must not
        // leave a loading dialog up.
        openAddressWindow();
        TestSupport.waitForAnswers();
        assertNoLoadingShown();
    }

    @Test
    public void aPhotoBeingTakenAndAnOpenAddressWindowOutliveTheScreenBeingMadeAgain() throws Exception {
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ShopEdit2Activity> controller =
                Robolectric.buildActivity(ShopEdit2Activity.class, new Intent().putExtra("ShopId", 4)).setup();
        mActivity = controller.get();
        TestSupport.waitFor(() -> mActivity.findViewById(R.id.layout_box).getVisibility() == View.VISIBLE);
        // The camera intent carries the output file URI, and a picture is written there before
        // recreation. The new instance must still know that path to upload the photo.
        Intent capture = TestSupport.startCamera(mActivity, mActivity.findViewById(R.id.shop_edit_add_face_img));
        TestSupport.picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        controller.recreate();
        mActivity = controller.get();
        // The result carries no data, so the photo can only come from the output file chosen
        // before recreation.
        shadowOf(mActivity).receiveResult(capture, Activity.RESULT_OK, null);
        Button faceBtn = mActivity.findViewById(R.id.shop_edit_add_face_img);
        TestSupport.waitFor(() -> faceBtn.getText().toString().equals("重新上传"));

        openAddressWindow();
        controller.recreate();
        mActivity = controller.get();
        // The restored window is found again by tag on the new activity, and its three picks must
        // reach the new screen's area text.
        View window = mActivity.getSupportFragmentManager().findFragmentByTag("ShopEdit2Activity").getView();
        tapFirst(window.findViewById(R.id.detail_select_address_viewpager01));
        tapFirst(window.findViewById(R.id.detail_select_address_viewpager02));
        tapFirst(window.findViewById(R.id.detail_select_address_viewpager03));
        assertEquals("广东省-深圳市-南山区", ((TextView) mActivity.findViewById(R.id.shop_edit_area_text)).getText().toString());
    }
}
