/*
 * Blurs a bitmap cheaply to make a soft background. toBlur shrinks the image by vScaleRatio and
 * reads its pixels into one int array. It then runs boxBlur six times, alternating rows and
 * columns over three rounds, and writes the result into a new ARGB_8888 bitmap at the reduced
 * size. Each boxBlur pass writes into a fresh array, so a pass never reads a pixel it has already
 * blurred.
 */
package com.zendatra.shop.plugin;

import android.graphics.Bitmap;

/**
 * 图片模糊：先把图缩小 vScaleRatio 倍，再做三遍盒式模糊（近似高斯模糊），用作店铺头部的背景。
 */
public class FastBlurUtil {
    private static final int RADIUS = 2;

    public static Bitmap toBlur(Bitmap vOriginBitmap, int vScaleRatio) {
        // Integer division gives 0 for an image smaller than vScaleRatio, and the floor of 1 keeps
        // the bitmap and array non-empty; for example, width 3 with ratio 4 gives 1.
        int iWidth = Math.max(1, vOriginBitmap.getWidth() / vScaleRatio);
        int iHeight = Math.max(1, vOriginBitmap.getHeight() / vScaleRatio);
        Bitmap iBitmap = Bitmap.createScaledBitmap(vOriginBitmap, iWidth, iHeight, true);
        int[] iPixels = new int[iWidth * iHeight];
        iBitmap.getPixels(iPixels, 0, iWidth, 0, 0, iWidth, iHeight);
        for (int i = 0; i < 3; i++) {
            // This pass works on rows: each line is iWidth pixels, one apart, and consecutive
            // lines start iWidth apart.
            iPixels = boxBlur(iPixels, iWidth, iHeight, 1, iWidth);
            // This pass works on columns: each line is iHeight pixels, iWidth apart, and
            // consecutive lines start 1 apart.
            iPixels = boxBlur(iPixels, iHeight, iWidth, iWidth, 1);
        }
        Bitmap iBlurBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        iBlurBitmap.setPixels(iPixels, 0, iWidth, 0, 0, iWidth, iHeight);
        return iBlurBitmap;
    }

    /**
     * Averages each pixel with its RADIUS neighbours on either side along one direction: vLength
     * pixels a line, vStep apart, vLines lines vLineStep apart.
     */
    private static int[] boxBlur(int[] vPixels, int vLength, int vLines, int vStep, int vLineStep) {
        int[] iOut = new int[vPixels.length];
        for (int iLine = 0; iLine < vLines; iLine++) {
            int iStart = iLine * vLineStep;
            for (int i = 0; i < vLength; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends of a line, so edge pixels average fewer
                // neighbours; with RADIUS 2, i=0 uses k=0..2 (n=3), while inner pixels use 5.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(vLength - 1, i + RADIUS); k++) {
                    int p = vPixels[iStart + k * vStep];
                    // The unsigned shift keeps alpha in 0..255 even when the sign bit is set.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Each channel's truncated average stays in 0..255, so it fits back into its own
                // byte.
                iOut[iStart + i * vStep] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return iOut;
    }
}
