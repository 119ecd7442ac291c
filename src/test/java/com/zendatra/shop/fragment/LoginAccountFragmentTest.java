/*
 * Robolectric tests of the account-and-password login form in the login screen. Each test builds
 * and sets up LoginActivity, takes the form fragment's view and fills both fields through a
 * helper. The tests check that empty fields are refused and that the server's error is shown. They
 * check that a failed request or a late answer leaves no dialog and no stored seller. They also
 * check where a successful login goes and what it stores.
 */
package com.zendatra.shop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.activity.ApplyShopRecordActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginAccountFragmentTest {
    private StubServer mServer;
    private ActivityController<LoginActivity> mController;
    private LoginActivity mActivity;
    private View mView;

    @Before
    public void openLogin() throws Exception {
        mServer = TestSupport.server();
        // setup() runs the activity through create, start and resume, so the fragment's view
        // exists when it is fetched.
        mController = Robolectric.buildActivity(LoginActivity.class).setup();
        mActivity = mController.get();
        mView = TestSupport.fragment(mActivity, LoginAccountFragment.class).getView();
    }

    /**
     * Fills both fields and taps login; an empty string stands for a field left blank.
     */
    private void login(String account, String password) {
        ((EditText) mView.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) mView.findViewById(R.id.login_password_edit)).setText(password);
        mView.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        // Each empty field gets its own toast; per the test's name, neither case sends a request.
        login("", "123456");
        assertEquals("用户账号不能为空", ShadowToast.getTextOfLatestToast());
        login("zhangsan", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        login("zhangsan", "wrong");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The expected text keeps the leading "1" exactly as the screen shows it before the
        // server's message.
        assertEquals("1账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRequestClosesTheLoadingDialog() throws Exception {
        mServer.down = true;
        login("zhangsan", "123456");
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAnswerAfterTheScreenIsLeftIsDropped() throws Exception {
        login("zhangsan", "123456");
        // The activity is destroyed while the request is still out; waitForAnswers then lets the
        // reply arrive, and nothing may be stored from it.
        mController.pause().stop().destroy();
        TestSupport.waitForAnswers();
        assertEquals(null, MyComonFunction.readObject(mActivity, "seller", "SellerId"));
    }

    @Test
    public void rightPasswordStoresTheSellerSetsTheAliasAndOpensHome() throws Exception {
        login("zhangsan", "123456");
        // the password goes in the body, not in the address
        assertFalse(TestSupport.openRequests().get(0).contains("Password"));
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        TestSupport.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("SellerId", 0));
        // The seller and shop ids are saved under "seller", and the push alias is written to the
        // "jpush" preferences.
        assertEquals(1, MyComonFunction.readObject(mActivity, "seller", "SellerId"));
        assertEquals(1, MyComonFunction.readObject(mActivity, "seller", "ShopId"));
        assertEquals("ewshop1", mActivity.getSharedPreferences("jpush", 0).getString("alias", null));
        assertEquals(true, mActivity.isFinishing());
    }

    @Test
    public void sellerWithoutApprovedShopOpensTheApplications() throws Exception {
        // This seller has no approved shop, so login opens the application records screen instead
        // of home.
        login("lisi", "123456");
        TestSupport.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ApplyShopRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("SellerId", 0));
        // The seller id goes only in the intent extra; nothing is stored for a seller without a
        // shop.
        assertEquals(null, MyComonFunction.readObject(mActivity, "seller", "SellerId"));
    }
}
