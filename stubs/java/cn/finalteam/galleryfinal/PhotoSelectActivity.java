/*
 * Stand-in for GalleryFinal's picker screen (see GalleryFinal): it asks the device's picture
 * picker for pictures, copies each one to the app's cache and answers the callback.
 */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Needs GalleryFinal.openGalleryMuti to set the shared config and callback first. Opens the
 * device's picker, allowing several picks only when the maximum exceeds one. Each pick is copied
 * to a cache file and appended to earlier selections, up to the maximum. A cancelled pick finishes
 * with no callback.
 */
public class PhotoSelectActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, GalleryFinal.sConfig.maxSize > 1);
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK && resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            List<PhotoInfo> result = new ArrayList<>(GalleryFinal.sConfig.selected);
            try {
                for (Uri uri : uris) {
                    if (result.size() < GalleryFinal.sConfig.maxSize) {
                        PhotoInfo photo = new PhotoInfo();
                        photo.setPhotoPath(copy(uri));
                        result.add(photo);
                    }
                }
                GalleryFinal.sCallback.onHanlderSuccess(GalleryFinal.sRequestCode, result);
            } catch (IOException e) {
                GalleryFinal.sCallback.onHanlderFailure(GalleryFinal.sRequestCode, "图片读取失败");
            }
        }
        finish();
    }

    private String copy(Uri uri) throws IOException {
        File dir = new File(getCacheDir(), "galleryfinal");
        dir.mkdirs();
        File file = new File(dir, System.nanoTime() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }
}
