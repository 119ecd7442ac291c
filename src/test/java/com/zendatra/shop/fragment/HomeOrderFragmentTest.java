/*
 * Robolectric tests drive the home screen's order tab against the stub server that TestSupport
 * starts. Each order page is a RecyclerView looked up by the key "OrderType" and a page number. A
 * test waits until a page's adapter reaches an expected row count, then switches ViewPager pages
 * or home tabs, or picks a day through the date picker. The second test changes the stored shop
 * and sends the home broadcast, then checks that each tab reloads the page it is showing. After
 * each click the main looper is idled, so posted UI work runs before the next check.
 */
package com.zendatra.shop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.activity.HomeActivity;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeOrderFragmentTest {

    /**
     * Counts adapter items rather than attached child views, so rows that are not yet laid out
     * still count.
     */
    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void ordersAreListedByStateAndDay() throws Exception {
        // The stub server is started before the activity opens, so the first order load is
        // answered by it.
        TestSupport.server();
        HomeActivity home = TestSupport.openHome();
        RecyclerView first = TestSupport.page(home, "OrderType", 1);
        // waitFor keeps checking until the condition holds; the stub data gives five orders on the
        // first page.
        TestSupport.waitFor(() -> rows(first) == 5);
        // the orders are still there after a visit to another home tab
        home.findViewById(R.id.main_tab_2).performClick();
        // Idling runs the tab switch's posted work before the next click, so going back to tab 1
        // finds the same list still attached.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.main_tab_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, first.isShown());
        ViewPager pager = home.findViewById(R.id.viewPager_1);
        pager.setCurrentItem(1);
        // The second page is only looked up after the pager moves to it; the stub data gives it
        // one order.
        RecyclerView done = TestSupport.page(home, "OrderType", 2);
        TestSupport.waitFor(() -> rows(done) == 1);
        pager.setCurrentItem(2);
        RecyclerView cancelled = TestSupport.page(home, "OrderType", 3);
        TestSupport.waitFor(() -> rows(cancelled) == 1);

        // yesterday: only the order finished then
        pager.setCurrentItem(1);
        home.findViewById(R.id.select_data_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found in the activity's framework FragmentManager, not the support one,
        // under the tag "OrderTime".
        DatePickerDialog picker = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("OrderTime");
        assertNotNull(picker);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        HomeOrderFragment orders = TestSupport.fragment(home, HomeOrderFragment.class);
        // onDateSet is called directly instead of tapping inside the picker; Calendar.MONTH is
        // zero-based and is passed unchanged, as the picker itself passes it.
        orders.onDateSet(picker, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // The row count alone would already be 1 before the reload, so the check also waits for
        // the user name of the order finished on that day.
        TestSupport.waitFor(() -> rows(done) == 1 && ((TextView) done.getChildAt(0).findViewById(R.id.user_name))
                .getText().toString().equals("卫东"));
        // The header shows month-day with two digits each, and MONTH needs +1: for 5 March,
        // Calendar.MONTH is 2, giving "03-05".
        assertEquals(String.format("%02d-%02d", yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH)),
                ((TextView) home.findViewById(R.id.data_text)).getText().toString());
    }

    @Test
    public void afterAShopChangeTheOrderAndDealTabsRefreshTheirShownPages() throws Exception {
        StubServer server = TestSupport.server();
        HomeActivity home = TestSupport.openHome();
        RecyclerView first = TestSupport.page(home, "OrderType", 1);
        TestSupport.waitFor(() -> rows(first) == 5);
        // the first page of each tab is left two pages behind
        ((ViewPager) home.findViewById(R.id.viewPager_1)).setCurrentItem(2, false);
        home.findViewById(R.id.main_tab_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.page(home, "DealType", 1);
        ((ViewPager) home.findViewById(R.id.home_deal_viewPager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Storing shop 3 under "seller" and then pausing and resuming the activity is how the home
        // screen is made to pick up the new shop.
        MyComonFunction.saveObject(home, "seller", "ShopId", 3);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        shadowOf(Looper.getMainLooper()).idle();
        // Lets the reloads started by the resume finish before the server data changes, so they
        // can't be mistaken for the broadcast's reload.
        TestSupport.waitForAnswers();

        // shop 3 gets a new order, then one in progress; each tab reloads the page it shows
        server.find("Order", "OrderId", 1).put("ShopId", 3);
        // The deal tab is showing when this broadcast goes out, so its first page is expected to
        // reload to that one order.
        home.sendBroadcast(new Intent("com.zendatra.shop.home").putExtra("updType", 1).putExtra("RefreshIndex", 0));
        RecyclerView fresh = TestSupport.page(home, "DealType", 1);
        TestSupport.waitFor(() -> rows(fresh) == 1);
        home.findViewById(R.id.main_tab_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitForAnswers();
        server.find("Order", "OrderId", 4).put("ShopId", 3);
        // With the order tab shown again and order 4 moved to shop 3, this broadcast must bring
        // the order tab's first page down to one row.
        home.sendBroadcast(new Intent("com.zendatra.shop.home").putExtra("updType", 2));
        RecyclerView going = TestSupport.page(home, "OrderType", 1);
        TestSupport.waitFor(() -> rows(going) == 1);
    }
}
