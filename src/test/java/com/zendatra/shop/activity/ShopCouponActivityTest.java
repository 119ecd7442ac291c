/*
 * Runs the coupon list and the coupon editor under Robolectric against a StubServer, with ShopId 1
 * stored. The first test checks how the two loaded coupons are shown. It then adds a coupon
 * through an editor started with CouponId 0, checking the required fields in order, picking both
 * dates, and checking the new server record. After that it resumes the list to reload it, edits
 * coupon 1 and checks that only the name changed. The second test checks that failed list, load
 * and save requests close the loading dialog. It also checks that the empty publish-count and
 * valid-days fields stop a save only while their switches are off. The editor is built by hand
 * from the intent the list started.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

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
public class ShopCouponActivityTest {

    /**
     * Reads the text of the TextView with the given id inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The click shows a DatePickerDialog fragment under `tag`, and idling the looper commits it so
     * the lookup by tag finds it. onDateSet is called directly as if the user had chosen the date.
     * The month is zero-based, so (2027, 0, 2) becomes "2027-01-02". The picker is dismissed and
     * the looper idled so that the next picker starts clean.
     */
    private static void pickDate(ShopCouponEditActivity editor, int button, String tag, int y, int m, int d) {
        editor.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) editor.getFragmentManager().findFragmentByTag(tag);
        editor.onDateSet(picker, y, m, d);
        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void couponsAreListedAddedAndEdited() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        ActivityController<ShopCouponActivity> controller = Robolectric.buildActivity(ShopCouponActivity.class).setup();
        ShopCouponActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.coupon_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The title joins the coupon name with a count suffix: a limited coupon shows its publish
        // count, such as 100, and an unlimited one shows a different suffix.
        assertEquals("新店开业券(发放100张)", text(TestSupport.row(list, 0), R.id.coupon_coupontypename));
        assertEquals("回头客券(无限发放)", text(TestSupport.row(list, 1), R.id.coupon_coupontypename));
        // The minimum price is printed as a double, so 20 appears as "20.0".
        assertEquals("满20.0可用", text(TestSupport.row(list, 1), R.id.coupon_orderminprice));

        // a new coupon
        activity.findViewById(R.id.coupon_add_btn).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        // CouponId 0 marks a new coupon; the -1 default makes a missing extra fail instead of
        // passing as 0.
        assertEquals(0, add.getIntExtra("CouponId", -1));
        ShopCouponEditActivity editor = Robolectric.buildActivity(ShopCouponEditActivity.class, add).setup().get();
        View save = editor.findViewById(R.id.edit_coupon_save_btn);
        // The three clicks show that the editor checks the name first, then the minimum price,
        // then the discount amount, and stops at the first empty one.
        save.performClick();
        assertEquals("优惠券名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.coupon_name_edit)).setText("周末券");
        save.performClick();
        assertEquals("满多少元可用不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.coupon_MinPrice_edit)).setText("50");
        save.performClick();
        assertEquals("优惠金额不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.coupon_Price_edit)).setText("8");
        ((EditText) editor.findViewById(R.id.coupon_PublishCount_edit)).setText("200");
        pickDate(editor, R.id.coupon_StartTime_btn, "BeginTime", 2027, 0, 2);
        // Month 1 is February, so the end date is saved as 2027-02-28.
        pickDate(editor, R.id.coupon_EndTime_btn, "EndTime", 2027, 1, 28);
        save.performClick();
        TestSupport.waitFor(editor::isFinishing);
        // The stub server gives the new coupon id 3, the next id after the two seeded coupons.
        JSONObject coupon = server.find("Coupon", "CouponId", 3);
        assertEquals("周末券", coupon.getString("Name"));
        assertEquals(200, coupon.getInt("PublishCount"));
        assertEquals("2027-01-02", coupon.getString("StartTime"));
        assertEquals("2027-02-28", coupon.getString("EndTime"));

        // back on the list, which reloads; then the first one is edited
        controller.pause().resume();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        TestSupport.row(list, 0).findViewById(R.id.coupon_edit_btn).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        ShopCouponEditActivity editor2 = Robolectric.buildActivity(ShopCouponEditActivity.class, edit).setup().get();
        EditText name = editor2.findViewById(R.id.coupon_name_edit);
        // The editor fills the form after its load answer arrives; typing before that would be
        // overwritten, so the test first checks that the loaded name is shown.
        TestSupport.waitFor(() -> name.getText().toString().equals("新店开业券"));
        name.setText("开业大酬宾");
        editor2.findViewById(R.id.edit_coupon_save_btn).performClick();
        TestSupport.waitFor(editor2::isFinishing);
        assertEquals("开业大酬宾", server.find("Coupon", "CouponId", 1).getString("Name"));
        // PublishCount was not touched and is saved back with its loaded value of 100.
        assertEquals(100, server.find("Coupon", "CouponId", 1).getInt("PublishCount"));
    }

    @Test
    public void failedRequestsCloseTheDialogAndEmptyCountsAreAskedForOnlyWhenShown() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        // The server is down before setup, so the first list load fails and must close its dialog.
        server.down = true;
        ActivityController<ShopCouponActivity> controller = Robolectric.buildActivity(ShopCouponActivity.class).setup();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the server back, resuming reloads the list and the two coupons appear.
        server.down = false;
        controller.pause().resume();
        RecyclerView list = controller.get().findViewById(R.id.coupon_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);

        server.down = true;
        // Coupon 1 is opened directly, and its load fails because the server is down again.
        Intent edit = new Intent(controller.get(), ShopCouponEditActivity.class).putExtra("CouponId", 1);
        ShopCouponEditActivity editor = Robolectric.buildActivity(ShopCouponEditActivity.class, edit).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The form stays visible after a failed load, so the fields can still be filled by hand.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_box).getVisibility());
        ((EditText) editor.findViewById(R.id.coupon_name_edit)).setText("周末券");
        ((EditText) editor.findViewById(R.id.coupon_MinPrice_edit)).setText("50");
        ((EditText) editor.findViewById(R.id.coupon_Price_edit)).setText("8");
        ((EditText) editor.findViewById(R.id.coupon_PublishCount_edit)).setText("");
        ((EditText) editor.findViewById(R.id.coupon_UseDay_edit)).setText("");
        View save = editor.findViewById(R.id.edit_coupon_save_btn);
        save.performClick();
        assertEquals("发放数量不能为空", ShadowToast.getTextOfLatestToast());
        ((Switch) editor.findViewById(R.id.coupon_limit_switch)).setChecked(true);
        save.performClick();
        assertEquals("有效天数不能为空", ShadowToast.getTextOfLatestToast());
        ((Switch) editor.findViewById(R.id.coupoon_UseTime_switch)).setChecked(true);
        save.performClick();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
