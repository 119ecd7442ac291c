package com.zendatra.shop.my;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes local pictures at a size fit for upload.
 */
public class BitmapUtils {
    private static final int MAX_SIDE = 1280;

    /**
     * The picture at vFilePath, scaled down by a power of two until its longer side is at most
     * MAX_SIDE pixels.
     */
    public static Bitmap getImage(String vFilePath) {
        BitmapFactory.Options iOptions = new BitmapFactory.Options();
        iOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(vFilePath, iOptions);
        int iSampleSize = 1;
        while (Math.max(iOptions.outWidth, iOptions.outHeight) / iSampleSize > MAX_SIDE) {
            iSampleSize *= 2;
        }
        iOptions.inJustDecodeBounds = false;
        iOptions.inSampleSize = iSampleSize;
        return BitmapFactory.decodeFile(vFilePath, iOptions);
    }
}
