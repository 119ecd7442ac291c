/*
 * Stand-in for lib_zxing (com.uuzuche.lib_zxing), which no registry serves: QR pictures made by
 * ZXing's core library, with an optional logo in the middle.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class CodeUtils {

    /** A width x height QR picture of text, or null when text can't be encoded. */
    public static Bitmap createImage(String text, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // high error correction, so the logo over the middle still leaves it readable
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int side = Math.min(width, height) / 5;
            new Canvas(bitmap).drawBitmap(logo, null,
                    new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2), null);
        }
        return bitmap;
    }
}
