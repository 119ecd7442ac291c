/*
 * Tests the cloud printer settings. The automatic printing switch is reached from the user tab of
 * the home screen. A printer is bound by scanning its code in a Robolectric-run scanner fed a
 * camera picture. The tests also cover the back button of the scan screen and loading dialogs that
 * close when the stub is down. mServer is the stub shared by every test, and @Before logs in as
 * shop 1 on it.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.fragment.HomeUserFragment;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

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
public class PrintSettingActivityTest {
    private StubServer mServer;

    @Before
    public void login() throws Exception {
        mServer = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
    }

    /** The scanner, given a picture by the camera, answers the printer screen. */
    private static void scan(PrintDetailActivity detail, Bitmap picture) {
        // The print button starts the scanner for a result, so the request code and intent can be
        // taken from the shadow.
        detail.findViewById(R.id.print_btn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
        // Built from the detail screen's intent, the scanner starts a camera activity on setup.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivity();
        // The picture is fed back as the camera's "data" extra, which the scanner decodes in place
        // of a real capture.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // Whatever the scanner set as its result is delivered back to the detail screen as the
        // answer to its scan request.
        shadowOf(detail).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void automaticPrintingIsSwitchedOnFromTheMeTabAndAPrinterBoundElsewhereShowsOnReturn() throws Exception {
        HomeActivity home = TestSupport.openHome();
        home.findViewById(R.id.main_tab_4).performClick();
        // Idling commits the fragment switch, so the user fragment's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.fragment(home, HomeUserFragment.class).getView().findViewById(R.id.cloud_print_btn).performClick();
        // Only create() runs here, so the later start().resume() acts as the return to this
        // screen.
        org.robolectric.android.controller.ActivityController<PrintSettingActivity> controller =
                Robolectric.buildActivity(PrintSettingActivity.class, shadowOf(home).getNextStartedActivity()).create();
        PrintSettingActivity activity = controller.get();
        TextView printer = activity.findViewById(R.id.print_name);
        // Once the load finishes, the shop with no bound printer shows the "no printer" label.
        TestSupport.waitFor(() -> printer.getText().toString().equals("未添加打印机"));
        ((Switch) activity.findViewById(R.id.auto_print_switch)).setChecked(true);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, mServer.find("Shop", "ShopId", 1).getInt("Pm_AutoPrint"));
        activity.findViewById(R.id.add_print_btn).performClick();
        assertEquals(PrintDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Device 2 is bound to shop 1 directly on the stub, as if done from another screen.
        mServer.find("Device", "DeviceId", 2).put("ShopId", 1);
        controller.start().resume();
        // Resuming loads the printer again, so the device bound meanwhile now shows by name.
        TestSupport.waitFor(() -> printer.getText().toString().equals("云打印机GP-80B"));
        // The switch stays on after the reload because the save earlier reached the stub.
        assertEquals(true, ((Switch) activity.findViewById(R.id.auto_print_switch)).isChecked());
    }

    @Test
    public void aCloudPrinterIsBoundFromItsScannedCode() throws Exception {
        PrintDetailActivity detail = Robolectric.buildActivity(PrintDetailActivity.class).setup().get();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A plain white bitmap holds no code, so decoding fails and a toast is shown.
        blank.eraseColor(Color.WHITE);
        scan(detail, blank);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());

        // CodeUtils.createImage draws a QR code of the device's code, which the stub maps to
        // device 2.
        scan(detail, CodeUtils.createImage("GP80B-0002", 300, 300, null));
        TextView name = detail.findViewById(R.id.print_name);
        TestSupport.waitFor(() -> name.getText().toString().equals("云打印机GP-80B"));
        assertEquals("更换打印机", ((TextView) detail.findViewById(R.id.print_btn)).getText().toString());
        // The binding is stored on the stub: device 2 now belongs to shop 1.
        assertEquals(1, mServer.find("Device", "DeviceId", 2).getInt("ShopId"));
    }

    @Test
    public void theScanScreenGoesBack() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.back_btn).performClick();
        assertEquals(true, scan.isFinishing());
    }

    @Test
    public void aFailedLoadOrSaveClosesTheDialogAndLeavesTheSwitchToTheUser() throws Exception {
        // The stub is down before the screen is built, so the first load fails.
        mServer.down = true;
        PrintSettingActivity activity = Robolectric.buildActivity(PrintSettingActivity.class).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        mServer.down = false;
        Switch auto = activity.findViewById(R.id.auto_print_switch);
        auto.setChecked(true);
        TestSupport.waitForAnswers();
        assertEquals(1, mServer.find("Shop", "ShopId", 1).optInt("Pm_AutoPrint"));
        // a save that fails puts the switch back, and sends nothing more
        mServer.down = true;
        auto.setChecked(false);
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failed save put the switch back to checked.
        assertTrue(auto.isChecked());
    }

    @Test
    public void failedRequestsCloseThePrinterScreensDialog() throws Exception {
        mServer.down = true;
        PrintDetailActivity detail = Robolectric.buildActivity(PrintDetailActivity.class).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the stub still down, binding the scanned printer fails, and the dialog it showed
        // must still close.
        scan(detail, CodeUtils.createImage("GP80B-0002", 300, 300, null));
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
