/*
 * Drives the help screen against the stub backend that TestSupport.server() starts. The test waits
 * for the title list to load and taps one row with a synthetic down/up pair. It then builds the
 * article screen from the intent that tap started and checks the URL its WebView loaded, so the
 * help id picked by the tap must carry through both screens.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void aTappedTitleOpensItsArticle() throws Exception {
        TestSupport.server();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = help.findViewById(R.id.help_recyclerview);
        // The list is filled asynchronously from the stub, so the test polls until four rows are
        // bound before it reads any of them.
        TestSupport.waitFor(() -> list.getChildCount() == 4);
        assertEquals("如何修改营业时间", ((TextView) list.getChildAt(2).findViewById(R.id.help_text)).getText().toString());

        // a tap: down and up on the third title
        View row = list.getChildAt(2);
        float x = row.getWidth() / 2f;
        // The event goes to the list, not the row, so y is the row's top plus half its height in
        // list coordinates; x is half the row's width.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click is delivered through the main looper, so it is idled before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent article = shadowOf(help).getNextStartedActivity();
        // The row at index 2 carries help id 3 in the stub's data; 0 is only the default when the
        // extra is missing.
        assertEquals(3, article.getIntExtra("HelpId", 0));

        HelpContentActivity content = Robolectric.buildActivity(HelpContentActivity.class, article).setup().get();
        String url = shadowOf((WebView) content.findViewById(R.id.helpcontent_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("a=getHelpContent") && url.contains("HelpId=3"));
    }
}
