/*
 * Tests the step-4 signer and bank screen: field checks in order, bank choice through the
 * SelectBankWindow fragment, and the final submit. The submit test empties a shop that arrives
 * filled in and refills the fields one by one. Each save click should stop at the first missing
 * field, so the expected toasts follow the screen's check order. Other tests check that the
 * loading dialog closes when the stub server is down, and that an open bank window still delivers
 * its pick after the activity is recreated.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.server.StubServer;
import com.zendatra.shop.window.SelectBankWindow;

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
public class ShopEdit4ActivityTest {

    /**
     * Sets an EditText by id; empty text is how the test makes a field count as missing.
     */
    private static void type(ShopEdit4Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signerAndBankAreCheckedThenTheApplicationIsSubmitted() throws Exception {
        StubServer server = TestSupport.server();
        // Kept in a one-element array so the anonymous receiver can increment it.
        int[] broadcasts = {0};
        // Counts com.zendatra.shop.upshop broadcasts; the submit should send exactly one.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("com.zendatra.shop.upshop"));
        // shop 6 was refused: it comes back filled in, and is emptied here field by field
        ShopEdit4Activity activity = Robolectric.buildActivity(ShopEdit4Activity.class, new Intent().putExtra("ShopId", 6)).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.layout_box).getVisibility() == View.VISIBLE);
        View save = activity.findViewById(R.id.shop_edit_add_btn);
        // These four fields are emptied together so that each later save click fails on exactly
        // one of them.
        int[] fields = {R.id.shop_edit_user_name_edit, R.id.shop_edit_idcard_edit, R.id.shop_edit_bank_no_edit,
                R.id.shop_edit_bank_phone_edit};
        for (int field : fields) {
            type(activity, field, "");
        }
        save.performClick();
        assertEquals("请填写签约人姓名", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.shop_edit_user_name_edit, "王五");
        save.performClick();
        assertEquals("请填写身份证号码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.shop_edit_idcard_edit, "440300199202023456");
        save.performClick();
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());

        // Opening the bank picker adds a fragment; idling the main looper lets the fragment
        // transaction run before it is looked up.
        activity.findViewById(R.id.shop_edit_select_bank_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The window is found by the tag ShopEdit4Activity, which the activity uses when showing
        // it.
        SelectBankWindow window = (SelectBankWindow) activity.getSupportFragmentManager().findFragmentByTag("ShopEdit4Activity");
        RecyclerView banks = window.getView().findViewById(R.id.select_bank_list);
        // The bank list fills asynchronously from the stub; three rows are expected before the
        // third is clicked.
        TestSupport.waitFor(() -> banks.getChildCount() == 3);
        // Clicking row 2 picks 招商银行, and the saved BankId is 3 below, so the list order matches
        // the stub's bank ids offset by one.
        banks.getChildAt(2).performClick();
        assertEquals("招商银行", ((TextView) activity.findViewById(R.id.shop_edit_bank_text)).getText().toString());

        save.performClick();
        assertEquals("请填写银行卡号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.shop_edit_bank_no_edit, "6225880000000002");
        save.performClick();
        assertEquals("请填写银行预留手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.shop_edit_bank_phone_edit, "13900000003");
        save.performClick();

        // The activity finishes only after the server accepts the submit, so this waits for the
        // request to answer.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(1, broadcasts[0]);
        JSONObject shop = server.find("Shop", "ShopId", 6);
        assertEquals(3, shop.getInt("BankId"));
        assertEquals("王五", shop.getString("UserName"));
        assertEquals("submitted for review again", 1, shop.getInt("Status"));
    }

    @Test
    public void failedRequestsCloseTheLoadingDialog() throws Exception {
        StubServer server = TestSupport.server();
        ShopEdit4Activity activity = Robolectric.buildActivity(ShopEdit4Activity.class, new Intent().putExtra("ShopId", 1)).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.layout_box).getVisibility() == View.VISIBLE);
        // The stub goes down only after the first load succeeded, so the save click is the request
        // that fails.
        server.down = true;
        activity.findViewById(R.id.shop_edit_add_btn).performClick();
        // waitForAnswers lets the failed request's callback run before the dialog state is read.
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Built with the server still down, so this time the initial load fails and the form must
        // still be shown.
        ShopEdit4Activity failed = Robolectric.buildActivity(ShopEdit4Activity.class, new Intent().putExtra("ShopId", 1)).setup().get();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.layout_box).getVisibility());
    }

    @Test
    public void anOpenBankWindowStillPicksAfterTheScreenIsMadeAgain() throws Exception {
        TestSupport.server();
        // ShopId 0 opens the screen without a stored shop; only the bank list is needed here.
        ActivityController<ShopEdit4Activity> controller = Robolectric.buildActivity(ShopEdit4Activity.class,
                new Intent().putExtra("ShopId", 0)).setup();
        controller.get().findViewById(R.id.shop_edit_select_bank_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity; the fragment manager restores the bank
        // window under the same tag in the new instance.
        controller.recreate();
        ShopEdit4Activity activity = controller.get();
        // The list is looked up again from the recreated activity, because views from the first
        // instance are gone.
        RecyclerView banks = activity.getSupportFragmentManager().findFragmentByTag("ShopEdit4Activity").getView()
                .findViewById(R.id.select_bank_list);
        TestSupport.waitFor(() -> banks.getChildCount() == 3);
        banks.getChildAt(2).performClick();
        // The pick must reach the new activity's bank text, not the destroyed one.
        assertEquals("招商银行", ((TextView) activity.findViewById(R.id.shop_edit_bank_text)).getText().toString());
    }
}
