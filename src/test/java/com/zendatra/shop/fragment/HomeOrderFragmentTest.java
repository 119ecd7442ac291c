package com.zendatra.shop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.activity.HomeActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeOrderFragmentTest {

    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void ordersAreListedByStateAndDay() throws Exception {
        TestSupport.server();
        HomeActivity home = TestSupport.openHome();
        RecyclerView first = TestSupport.page(home, "OrderType", 1);
        TestSupport.waitFor(() -> rows(first) == 5);
        // the orders are still there after a visit to another home tab
        home.findViewById(R.id.main_tab_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.main_tab_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, first.isShown());
        ViewPager pager = home.findViewById(R.id.viewPager_1);
        pager.setCurrentItem(1);
        RecyclerView done = TestSupport.page(home, "OrderType", 2);
        TestSupport.waitFor(() -> rows(done) == 1);
        pager.setCurrentItem(2);
        RecyclerView cancelled = TestSupport.page(home, "OrderType", 3);
        TestSupport.waitFor(() -> rows(cancelled) == 1);

        // yesterday: only the order finished then
        pager.setCurrentItem(1);
        home.findViewById(R.id.select_data_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("OrderTime");
        assertNotNull(picker);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        HomeOrderFragment orders = TestSupport.fragment(home, HomeOrderFragment.class);
        orders.onDateSet(picker, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        TestSupport.waitFor(() -> rows(done) == 1 && ((TextView) done.getChildAt(0).findViewById(R.id.user_name))
                .getText().toString().equals("卫东"));
        assertEquals(String.format("%02d-%02d", yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH)),
                ((TextView) home.findViewById(R.id.data_text)).getText().toString());
    }
}
