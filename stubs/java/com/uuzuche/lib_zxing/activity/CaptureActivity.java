/*
 * Stand-in for lib_zxing (com.uuzuche.lib_zxing), which no registry serves: the scanner screen.
 * It asks the camera for one picture and decodes the QR code in it with ZXing's core library,
 * answering result_type 1 with the text in result_string, or result_type 2 when there is none.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {
    private static final int TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && data != null) {
            Bitmap picture = (Bitmap) data.getExtras().get("data");
            Intent result = new Intent();
            try {
                int[] pixels = new int[picture.getWidth() * picture.getHeight()];
                picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
                result.putExtra("result_type", 1).putExtra("result_string", text);
            } catch (Exception e) {
                result.putExtra("result_type", 2).putExtra("result_string", "");
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
