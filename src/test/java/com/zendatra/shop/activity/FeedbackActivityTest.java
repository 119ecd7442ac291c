/*
 * Robolectric tests for the feedback screen, with seller and shop ids of 1 saved before each test
 * opens it. The first test checks the validation toasts in order. The others pick pictures through
 * the gallery picker into the image list, whose extra row is the add tile, remove one row, and
 * count the rows. The last test then sends the feedback and reads the saved row from the stub
 * server.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private StubServer mServer;
    private FeedbackActivity mActivity;

    @Before
    public void open() throws Exception {
        mServer = TestSupport.server();
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "SellerId", 1);
        MyComonFunction.saveObject(RuntimeEnvironment.getApplication(), "seller", "ShopId", 1);
        mActivity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    /**
     * Taps send and checks the latest toast; each call checks one validation step.
     */
    private void save(String toast) {
        mActivity.findViewById(R.id.save_feedback_btn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachMissingFieldIsNamedBeforeSending() {
        save("请选择反馈类型");
        // Tapping the first TextView in the type layout picks that type, and the edit hint changes
        // to that type's text.
        TextView type = TestSupport.find(mActivity.findViewById(R.id.feedback_type_wraplayout), TextView.class);
        type.performClick();
        assertEquals("请提供问题出现的日期、具体时段、详细订单序号，以便我们帮你快速解决问题",
                ((EditText) mActivity.findViewById(R.id.feedback_edit)).getHint().toString());
        save("请填写反馈内容");
        ((EditText) mActivity.findViewById(R.id.feedback_edit)).setText("新订单没有响铃");
        save("请填写手机号码");
    }

    /** Taps the add tile, first of the list, and picks the named pictures in the device's picker. */
    private RecyclerView pick(String... names) throws Exception {
        RecyclerView images = mActivity.findViewById(R.id.feedback_image_recyclerview);
        TestSupport.row(images, 0).findViewById(R.id.add_img_btn).performClick();
        // The picker start is recorded on the application, so its intent is read from the
        // application's shadow rather than the activity's.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The picker activity is built from that intent, and its own gallery request is then
        // answered with the picked files.
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, picker).setup().get();
        Intent gallery = shadowOf(select).getNextStartedActivity();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The first URI creates the ClipData and the rest are added to it, so names must not be
        // empty or names[0] throws. Each file is written by TestSupport.picture in the app's
        // external files folder.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(new File(TestSupport.picture(new File(dir, names[0])))));
        for (int i = 1; i < names.length; i++) {
            picked.addItem(new ClipData.Item(Uri.fromFile(new File(TestSupport.picture(new File(dir, names[i]))))));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, result);
        return images;
    }

    @Test
    public void removingOneOfFourPhotosKeepsASingleAddTile() throws Exception {
        RecyclerView images = pick("a.png", "b.png", "c.png", "d.png");
        // Four photos plus the add tile give five rows. After one removal there are four rows,
        // three photos and one tile, not a second tile.
        assertEquals(5, images.getAdapter().getItemCount());
        TestSupport.row(images, 0).findViewById(R.id.remove_image_btn).performClick();
        assertEquals(4, images.getAdapter().getItemCount());
    }

    @Test
    public void feedbackIsSentWithThePickedPhotos() throws Exception {
        RecyclerView images = pick("a.png", "b.png");
        // Two photos plus the add tile give three rows.
        assertEquals(3, images.getAdapter().getItemCount());
        TestSupport.row(images, 0).findViewById(R.id.remove_image_btn).performClick();
        assertEquals(2, images.getAdapter().getItemCount());

        TestSupport.find(mActivity.findViewById(R.id.feedback_type_wraplayout), TextView.class).performClick();
        ((EditText) mActivity.findViewById(R.id.feedback_edit)).setText("新订单没有响铃");
        ((EditText) mActivity.findViewById(R.id.phone_edit)).setText("13800000001");
        mActivity.findViewById(R.id.save_feedback_btn).performClick();
        TestSupport.waitFor(mActivity::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The saved Type is the label of the first type tile. Photos holds only the one remaining
        // upload's path, since the removed photo is not sent.
        JSONObject feedback = mServer.list("Feedback", "SellerId", 1).getJSONObject(0);
        assertEquals("来单不响", feedback.getString("Type"));
        assertEquals("Feedback/upload1.jpg", feedback.getString("Photos"));
    }
}
