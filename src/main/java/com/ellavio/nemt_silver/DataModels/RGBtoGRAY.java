package com.ellavio.nemt_silver.DataModels;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a photo into shades of gray before it is uploaded.
 */
public class RGBtoGRAY {

    /**
     * Returns a new bitmap of the same size whose pixels are the luminance of the original's,
     * keeping their alpha. The original is left as it is.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        int[] pixels = new int[width * height];
        bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int gray = (int) (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c));
            pixels[i] = Color.argb(Color.alpha(c), gray, gray, gray);
        }
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmpGrayscale.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmpGrayscale;
    }
}
