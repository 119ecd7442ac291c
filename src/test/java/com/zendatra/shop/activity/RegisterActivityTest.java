/*
 * Walks through the two-step registration reached from the login screen. Step one asks the stub
 * for a code for a phone, types it in, and the pager moves to step two. Step two sends an account
 * and password and, on success, opens the application records screen for the new seller and
 * finishes. Also checked: a phone retyped during the countdown sends no new request, the countdown
 * stops once the screen is destroyed, a taken account is refused, and a failed request closes the
 * dialog.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.fragment.Register1Fragment;
import com.zendatra.shop.fragment.Register2Fragment;
import com.zendatra.shop.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private StubServer mServer;
    /**
     * The controller is kept so a test can drive pause, stop and destroy after registering.
     */
    private ActivityController<RegisterActivity> mController;
    private RegisterActivity mActivity;

    @Before
    public void openRegistration() throws Exception {
        mServer = TestSupport.server();
        // Registration is opened through the login screen's button, so that link is checked too.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_btn).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        mController = Robolectric.buildActivity(RegisterActivity.class, next).setup();
        mActivity = mController.get();
    }

    /** Step 1: code for the phone, then the pager moves on to step 2. */
    private View passStep1(String phone) throws Exception {
        View step1 = TestSupport.fragment(mActivity, Register1Fragment.class).getView();
        ((EditText) step1.findViewById(R.id.register_phone_edit)).setText(phone);
        step1.findViewById(R.id.register_getcode_btn).performClick();
        // A countdown suffix on the button shows the code request was accepted and the timer
        // started.
        TestSupport.waitFor(() -> ((android.widget.Button) step1.findViewById(R.id.register_getcode_btn))
                .getText().toString().endsWith("s后重试"));
        ((EditText) step1.findViewById(R.id.register_code_edit)).setText(mServer.codeFor(phone));
        step1.findViewById(R.id.register_next_btn).performClick();
        // Item 1 of the pager is step two.
        TestSupport.waitFor(() -> mActivity.mViewPaper.getCurrentItem() == 1);
        return TestSupport.fragment(mActivity, Register2Fragment.class).getView();
    }

    private void register(View step2, String account) {
        ((EditText) step2.findViewById(R.id.register_account_edit)).setText(account);
        ((EditText) step2.findViewById(R.id.register_password_edit)).setText("654321");
        step2.findViewById(R.id.register_btn).performClick();
    }

    @Test
    public void registersInTwoStepsAndLandsOnTheApplications() throws Exception {
        View step2 = passStep1("13900000009");
        assertEquals("13900000009", mActivity.mPhone);
        // the phone edited back to 11 digits during the countdown doesn't enable the code button
        View step1 = TestSupport.fragment(mActivity, Register1Fragment.class).getView();
        android.widget.Button getCode = step1.findViewById(R.id.register_getcode_btn);
        ((EditText) step1.findViewById(R.id.register_phone_edit)).setText("1390000000");
        ((EditText) step1.findViewById(R.id.register_phone_edit)).setText("13900000009");
        getCode.performClick();
        // No request is open, so the tap on the code button sent nothing.
        assertEquals(0, TestSupport.openRequests().size());
        register(step2, "wangwu");
        TestSupport.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ApplyShopRecordActivity.class.getName(), next.getComponent().getClassName());
        // The stub gives the new seller id 3, which is passed on to the records screen.
        assertEquals(3, next.getIntExtra("SellerId", 0));
        assertEquals(true, mActivity.isFinishing());
        // once the screen is gone, its countdown stops
        mController.pause().stop().destroy();
        String left = getCode.getText().toString();
        // Real time passes and the looper is idled afterwards; an unchanged label shows the
        // countdown was stopped when the screen was destroyed.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, getCode.getText().toString());
    }

    @Test
    public void aTakenAccountIsRefusedAndAFailedRequestClosesTheDialog() throws Exception {
        View step2 = passStep1("13900000009");
        register(step2, "zhangsan");
        // A taken account is refused with a toast and no next screen is started.
        TestSupport.waitFor(() -> "3该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
        // With the stub down, a second attempt fails, and its dialog must still close.
        mServer.down = true;
        register(step2, "wangwu");
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
