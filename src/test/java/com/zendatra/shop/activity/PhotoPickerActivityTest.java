/*
 * Writes two pictures under the DCIM folder, one a minute older than the other and one in a
 * subfolder. It opens the picker in multi-select mode with at most one picture and the camera tile
 * hidden. Then it checks that both pictures are listed, that a second pick is refused with a
 * toast, and that committing returns only the first pick.
 */
package com.zendatra.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.photopicker.ImageConfig;
import com.zendatra.shop.photopicker.SelectModel;
import com.zendatra.shop.photopicker.intent.PhotoPickerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    @Test
    public void picturesArePickedUpToTheMaximum() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // TestSupport.picture writes an image at the given file and returns its path.
        String older = TestSupport.picture(new File(dcim, "Camera/a.jpg"));
        // Backdating one file makes the order deterministic: the newer picture is listed first, so
        // row 0 is b.png.
        new File(older).setLastModified(System.currentTimeMillis() - 60000);
        String newer = TestSupport.picture(new File(dcim, "b.png"));

        PhotoPickerIntent intent = new PhotoPickerIntent(RuntimeEnvironment.getApplication());
        intent.setShowCamera(false);
        // One as the maximum together with MULTI mode means the second tap in this test goes over
        // the limit.
        intent.setMaxTotal(1);
        intent.setSelectModel(SelectModel.MULTI);
        intent.setSelectedPaths(new ArrayList<String>());
        intent.setImageConfig(new ImageConfig());
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        assertEquals(View.GONE, picker.findViewById(R.id.camera_btn).getVisibility());
        RecyclerView photos = picker.findViewById(R.id.photo_recyclerview);
        // With the camera tile hidden, the adapter holds just the two pictures, including the one
        // in the Camera subfolder.
        assertEquals(2, photos.getAdapter().getItemCount());

        TestSupport.row(photos, 0).performClick();
        // The second pick goes over the maximum of 1, so it is refused with a toast and row 0
        // stays the only selection.
        TestSupport.row(photos, 1).performClick();
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.commit_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result lists only the newer path, the picture in row 0.
        assertEquals(Arrays.asList(newer), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
