/*
 * Robolectric test of the home screen's shop tab against the stub server. It waits for today's
 * figures to load and checks the order count, the takings and the unread-comment badge. It then
 * checks which screen each of three buttons opens. Finally it marks the remaining comments as
 * replied and sends the home broadcast, then waits for the badge to hide.
 */
package com.zendatra.shop.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.activity.GoodsMessageActivity;
import com.zendatra.shop.activity.HomeActivity;
import com.zendatra.shop.activity.ShopCommentActivity;
import com.zendatra.shop.activity.ShopCouponActivity;
import com.zendatra.shop.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeShopFragmentTest {

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the button and returns the class name of the activity it started;
     * getNextStartedActivity removes the intent it returns, so each call sees only the start
     * caused by its own click.
     */
    private static String opens(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void todaysFiguresAndTheWaysToGoodsCouponsAndComments() throws Exception {
        StubServer server = TestSupport.server();
        HomeActivity home = TestSupport.openHome();
        home.findViewById(R.id.main_tab_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for a count that is neither empty nor "0", so the checks below see loaded figures
        // and not the view's initial text.
        TestSupport.waitFor(() -> !text(home, R.id.today_order_count).isEmpty() && !text(home, R.id.today_order_count).equals("0"));
        // ten orders paid today and not cancelled, worth 27 + 28 + ... + 36
        assertEquals("10", text(home, R.id.today_order_count));
        // The ten amounts 27 through 36 sum to (27 + 36) × 10 / 2 = 315, shown with two decimals.
        assertEquals("315.00", text(home, R.id.today_money));
        // Two comments still lack a reply, so the badge shows 2 and is visible.
        assertEquals("2", text(home, R.id.new_message_count));
        assertEquals(View.VISIBLE, home.findViewById(R.id.new_message_count).getVisibility());

        assertEquals(GoodsMessageActivity.class.getName(), opens(home, R.id.get_goods_message_btn));
        assertEquals(ShopCouponActivity.class.getName(), opens(home, R.id.shop_coupon_btn));
        assertEquals(ShopCommentActivity.class.getName(), opens(home, R.id.shop_comment_btn));

        // once every comment is answered, a shop change reloads the tab and the badge goes
        server.find("ShopComment", "ShopCommentId", 2).put("Pm_Reply", 1);
        server.find("ShopComment", "ShopCommentId", 3).put("Pm_Reply", 1);
        home.sendBroadcast(new Intent("com.zendatra.shop.home").putExtra("updType", 0));
        TestSupport.waitFor(() -> home.findViewById(R.id.new_message_count).getVisibility() == View.GONE);
    }
}
