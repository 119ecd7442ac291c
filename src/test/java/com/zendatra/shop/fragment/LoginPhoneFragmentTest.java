/*
 * Robolectric tests of the phone-and-code login form. The stub server produces the code, and
 * codeFor reads it back, so the test can log in with the code that was really issued. The tests
 * cover refusing a short phone number and the countdown on the get-code button. They also cover
 * stopping that countdown and dropping the answer once the screen is destroyed, and showing the
 * server's error for a wrong code.
 */
package com.zendatra.shop.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.activity.HomeActivity;
import com.zendatra.shop.activity.LoginActivity;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginPhoneFragmentTest {
    private StubServer mServer;
    private ActivityController<LoginActivity> mController;
    private LoginActivity mActivity;
    private View mView;

    @Before
    public void openLogin() throws Exception {
        mServer = TestSupport.server();
        mController = Robolectric.buildActivity(LoginActivity.class).setup();
        mActivity = mController.get();
        mView = TestSupport.fragment(mActivity, LoginPhoneFragment.class).getView();
    }

    private void login(String phone, String code) {
        ((EditText) mView.findViewById(R.id.login_phone_edit)).setText(phone);
        ((EditText) mView.findViewById(R.id.login_code_edit)).setText(code);
        mView.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void theCodeTheServerMadeLogsIn() throws Exception {
        Button getCode = mView.findViewById(R.id.login_getcode_btn);
        ((EditText) mView.findViewById(R.id.login_phone_edit)).setText("1380000000");
        getCode.performClick();
        assertEquals(null, mServer.codeFor("1380000000"));

        ((EditText) mView.findViewById(R.id.login_phone_edit)).setText("13800000001");
        getCode.performClick();
        // The button's label ends with the countdown suffix while the countdown runs.
        TestSupport.waitFor(() -> getCode.getText().toString().endsWith("s后重试"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // the phone edited back to 11 digits during the countdown doesn't enable the button
        ((EditText) mView.findViewById(R.id.login_phone_edit)).setText("1380000000");
        ((EditText) mView.findViewById(R.id.login_phone_edit)).setText("13800000001");
        getCode.performClick();
        assertEquals(0, TestSupport.openRequests().size());

        // Logs in with the code the stub generated for this number.
        login("13800000001", mServer.codeFor("13800000001"));
        TestSupport.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, MyComonFunction.readObject(mActivity, "seller", "ShopId"));
    }

    @Test
    public void leavingStopsTheCountdownAndDropsTheLateAnswer() throws Exception {
        Button getCode = mView.findViewById(R.id.login_getcode_btn);
        ((EditText) mView.findViewById(R.id.login_phone_edit)).setText("13800000001");
        getCode.performClick();
        TestSupport.waitFor(() -> getCode.getText().toString().endsWith("s后重试"));
        login("13800000001", mServer.codeFor("13800000001"));
        // The screen is destroyed after the login request went out but before its answer arrives.
        mController.pause().stop().destroy();
        TestSupport.waitForAnswers();
        String left = getCode.getText().toString();
        // Waits more than a second and then runs queued main-thread work; a label that hasn't
        // changed shows that the countdown stopped with the screen.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, getCode.getText().toString());
    }

    @Test
    public void aWrongCodeShowsTheServersError() throws Exception {
        login("13800000001", "000000");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("1验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code starts no activity, so no login went through.
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
    }
}
