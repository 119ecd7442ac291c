/*
 * Runs the comment screen under Robolectric against a StubServer, with ShopId 1 stored. The screen
 * is a ViewPager with one fragment per status tab, and each tab lists its comments. The tab helper
 * selects a page and finds the matching list, and the reply helper drives the reply dialog for one
 * row. The first test checks the rows on each tab, the full-screen picture intent, the refusal of
 * a blank reply, and that a saved reply updates both the row and the server's ShopComment record.
 * The second test checks that a failed first load closes the loading dialog.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopCommentActivityTest {

    /**
     * Finds the list inside the fragment whose "Status" argument equals the selected page index.
     * The search is repeated inside the condition because that fragment or its view may not exist
     * yet. The method returns only once the adapter holds exactly `rows` items, so every call also
     * asserts the count for that tab.
     */
    private static RecyclerView tab(ShopCommentActivity activity, int status, int rows) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(status);
        // A one-element array lets the lambda hand the found list back out.
        RecyclerView[] list = {null};
        TestSupport.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getArguments() != null && f.getArguments().getInt("Status") == status && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.list);
                }
            }
            return list[0] != null && list[0].getAdapter().getItemCount() == rows;
        });
        return list[0];
    }

    /**
     * Opens the reply dialog for the row, types into the first EditText found in the dialog window
     * and presses the positive button. It then idles the main looper so that posted work, such as
     * a toast, runs before the caller asserts.
     */
    private static void reply(View row, String text) {
        row.findViewById(R.id.reply_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commentsAreReadPerTabAndAnswered() throws Exception {
        StubServer server = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        ShopCommentActivity activity = Robolectric.buildActivity(ShopCommentActivity.class).setup().get();
        RecyclerView all = tab(activity, 0, 3);
        // The reply text is shown after a fixed merchant-reply label, and the same prefix is
        // expected after a new reply is saved.
        assertEquals("商家回复：谢谢惠顾", ((TextView) TestSupport.row(all, 0).findViewById(R.id.reply_content)).getText().toString());

        // a comment picture opens full screen, at the tapped picture
        RecyclerView images = TestSupport.row(all, 0).findViewById(R.id.image_list);
        // Tapping the second picture (index 1) sends every picture URL of that comment as one
        // comma-joined string, and sends 1 as CurrentItem so the viewer opens on the tapped
        // picture.
        TestSupport.row(images, 1).findViewById(R.id.image).performClick();
        Intent big = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.shop.example/images/c1.jpg,http://www.shop.example/images/c2.jpg", big.getStringExtra("BigImages"));
        assertEquals(1, big.getIntExtra("CurrentItem", 0));

        // Only the row count is checked here: the third tab (status 2) holds one comment.
        tab(activity, 2, 1);
        RecyclerView unanswered = tab(activity, 1, 2);
        // The reply is two spaces only and is refused as empty, so blank text counts as no reply.
        reply(TestSupport.row(unanswered, 0), "  ");
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        reply(TestSupport.row(unanswered, 0), "下次多给您加面");
        TestSupport.waitFor(() -> ((TextView) TestSupport.row(unanswered, 0).findViewById(R.id.reply_content))
                .getText().toString().equals("商家回复：下次多给您加面"));
        // The first unanswered row is ShopCommentId 2, and a saved reply sets its Pm_Reply flag to
        // 1.
        assertEquals(1, server.find("ShopComment", "ShopCommentId", 2).getInt("Pm_Reply"));
        assertEquals("下次多给您加面", server.find("ShopComment", "ShopCommentId", 2).getString("ReplyContent"));
        // the redrawn row keeps one spacing for its pictures
        assertEquals(1, ((RecyclerView) TestSupport.row(unanswered, 0).findViewById(R.id.image_list)).getItemDecorationCount());
    }

    @Test
    public void aFailedListClosesTheLoadingDialog() throws Exception {
        // The server is down before the screen is built, so the first tab load fails.
        TestSupport.server().down = true;
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        Robolectric.buildActivity(ShopCommentActivity.class).setup();
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
