/*
 * Robolectric tests of the home screen's "me" tab. Before each test, setup opens home against the
 * stub server, switches to tab 4 and waits for the shop name to load. The tests then check the
 * profile texts and the screen each menu entry starts, and that logout clears the stored seller
 * and the push alias. Other tests cover the five-tap sound, the update dialog, and rebuilding the
 * tabs after another shop is chosen. The last test checks that a failed load still closes the
 * loading dialog.
 */
package com.zendatra.shop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.activity.FeedbackActivity;
import com.zendatra.shop.activity.HelpActivity;
import com.zendatra.shop.activity.HomeActivity;
import com.zendatra.shop.activity.ImagesActivity;
import com.zendatra.shop.activity.LoginActivity;
import com.zendatra.shop.activity.OrderSettingActivity;
import com.zendatra.shop.activity.PrintSettingActivity;
import com.zendatra.shop.activity.QrcodeActivity;
import com.zendatra.shop.activity.ShopChangeActivity;
import com.zendatra.shop.activity.ShopSellStatusActivity;
import com.zendatra.shop.activity.ShopSettingActivity;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.myprinter.SettingActivity;
import com.zendatra.shop.server.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeUserFragmentTest {
    private StubServer mServer;
    private HomeActivity mHome;
    /**
     * Root view of the tab fragment; ids are looked up inside it so they resolve within this tab.
     */
    private View mTab;

    @Before
    public void openMeTab() throws Exception {
        mServer = TestSupport.server();
        mHome = TestSupport.openHome();
        mHome.findViewById(R.id.main_tab_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is fetched only after the tab click, because that click is what shows it.
        mTab = TestSupport.fragment(mHome, HomeUserFragment.class).getView();
        // Every test starts after the profile has loaded, so later checks don't race the first
        // request.
        TestSupport.waitFor(() -> text(R.id.seller_shop_name).equals("张三小吃"));
    }

    private String text(int id) {
        return ((TextView) mTab.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent started by the click, or null if the click started nothing; each call
     * removes that intent from the shadow.
     */
    private Intent tap(int id) {
        mTab.findViewById(id).performClick();
        return shadowOf(mHome).getNextStartedActivity();
    }

    @Test
    public void theProfileShowsAndEachMenuEntryOpensItsScreen() {
        assertEquals("zhangsan", text(R.id.shop_account_text));
        assertEquals("营业中", text(R.id.shop_sell_status_text));
        assertEquals("1.0", text(R.id.version_name));
        Intent photo = tap(R.id.user_shop_img);
        assertEquals(ImagesActivity.class.getName(), photo.getComponent().getClassName());
        // The shop photo's address reaches the image screen in the "BigImages" extra.
        assertEquals("http://www.shop-host.example/app/Shop/Photo/shop1.jpg", photo.getStringExtra("BigImages"));
        // The two arrays are paired by index, so a new entry needs its button and its screen added
        // at the same position.
        int[] buttons = {R.id.shop_sell_status_btn, R.id.get_shop_message_btn, R.id.shop_qrcode, R.id.order_setting_btn,
                R.id.print_setting_btn, R.id.cloud_print_btn, R.id.feedback_btn, R.id.shop_help_btn, R.id.shop_change_btn};
        Class<?>[] screens = {ShopSellStatusActivity.class, ShopSettingActivity.class, QrcodeActivity.class,
                OrderSettingActivity.class, SettingActivity.class, PrintSettingActivity.class, FeedbackActivity.class, HelpActivity.class, ShopChangeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i].getName(), tap(buttons[i]).getComponent().getClassName());
        }
    }

    @Test
    public void loggingOutForgetsTheSellerAndItsPushAlias() {
        Context app = RuntimeEnvironment.getApplication();
        // The alias is set first, so the null check below shows that logout removed it from the
        // "jpush" preferences.
        JPushInterface.setAlias(app, 1, "ewshop1");
        mTab.findViewById(R.id.user_logout_btn).performClick();
        // Logout only acts after the confirm button in the dialog it shows is pressed.
        TestSupport.clickInLatestDialog("确定退出");
        assertNull(MyComonFunction.readObject(app, "seller", "SellerId"));
        assertNull(MyComonFunction.readObject(app, "seller", "ShopId"));
        assertNull(app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, mHome.isFinishing());
    }

    @Test
    public void fiveQuickTapsOnTheTitlePlayTheOrderSound() {
        List<Object> played = new ArrayList<>();
        // The provider records each media source the player is given and reports media 300 ms long
        // that prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        // a series slower than 3 s plays nothing, and the next quick five still count
        for (int i = 0; i < 5; i++) {
            mTab.findViewById(R.id.my_manger).performClick();
            // The clock moves 1 s after each of the first four taps, so the five taps land at 0,
            // 1, 2, 3 and 4 s, spanning more than 3 s; the last gap of 4 s starts a fresh series.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(i == 4 ? 4 : 1));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        // Four taps with no time between them are not enough; only the fifth within 3 s shows the
        // toast.
        for (int i = 0; i < 4; i++) {
            mTab.findViewById(R.id.my_manger).performClick();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        mTab.findViewById(R.id.my_manger).performClick();
        assertEquals("您已在[3000]ms内连续点击【5】次了！！！", ShadowToast.getTextOfLatestToast());
        // Exactly one sound source was played, for the one series that qualified.
        assertEquals(1, played.size());
    }

    @Test
    public void theUpdateCheckOffersTheNewerVersion() throws Exception {
        mTab.findViewById(R.id.upd_app_btn).performClick();
        // The update check is answered asynchronously, so the test waits until an AlertDialog is
        // the latest dialog before reading its texts.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(true, TestSupport.textsOf(ShadowDialog.getLatestDialog()).contains("修复已知问题，提升接单速度。"));
    }

    @Test
    public void anotherShopChosenRebuildsTheTabsForIt() throws Exception {
        // Keeps the current order page, so its identity can be compared after the shop change.
        RecyclerView orders = TestSupport.page(mHome, "OrderType", 1);
        // The shop change screen is built from the intent the menu tap started, so it receives the
        // same extras.
        ShopChangeActivity change = Robolectric.buildActivity(ShopChangeActivity.class, tap(R.id.shop_change_btn)).setup().get();
        RecyclerView shops = change.findViewById(R.id.shop_change_list);
        // At least two shop rows must be attached before the second one, at index 1, can be
        // clicked.
        TestSupport.waitFor(() -> shops.getChildCount() > 1);
        shops.getChildAt(1).performClick();
        TestSupport.waitFor(change::isFinishing);

        // Pausing and resuming home stands for returning to it from the shop change screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mHome);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mHome);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is fetched again because the tabs are rebuilt; the view stored during setup
        // no longer belongs to the shown tab.
        View tab = TestSupport.fragment(mHome, HomeUserFragment.class).getView();
        TestSupport.waitFor(() -> ((TextView) tab.findViewById(R.id.seller_shop_name)).getText().toString().equals("张三水果"));
        mHome.findViewById(R.id.main_tab_1).performClick();
        // A different list instance on the first order page shows that the order tab was rebuilt
        // and not just refreshed.
        assertNotSame(orders, TestSupport.page(mHome, "OrderType", 1));
    }

    @Test
    public void aFailedLoadClosesTheLoadingDialog() throws Exception {
        // With the stub set to fail, a second home screen is opened, and its "me" tab load is
        // expected to fail.
        mServer.down = true;
        TestSupport.openHome().findViewById(R.id.main_tab_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitForAnswers();
        // The latest dialog here is the loading dialog, and it must be closed once the failed
        // answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
