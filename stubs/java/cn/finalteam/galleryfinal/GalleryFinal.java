/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal), a picture picker no registry serves. It
 * hands the picking to the device's own picture picker (ACTION_GET_CONTENT) through
 * PhotoSelectActivity, copies each picked picture to a file of the app, and answers the pictures
 * selected before plus the new ones, up to the maximum.
 */
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    static Context sContext;
    static int sRequestCode;
    static FunctionConfig sConfig;
    static OnHanlderResultCallback sCallback;

    /** The application context the picker starts from; called once by the application. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        sRequestCode = requestCode;
        sConfig = config;
        sCallback = callback;
        sContext.startActivity(new Intent(sContext, PhotoSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
