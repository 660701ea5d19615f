/*
 * Scales a bitmap to the screen width while keeping its aspect ratio; returns null when no context
 * was given.
 */
package com.dm.singkaraokesmule.dmutils;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageResize {

    private final Context context;

    public ImageResize(Context context) {
        this.context = context;
    }

    public Bitmap matchWidth(Bitmap image) {
        Bitmap bitmap = null;
        if (context != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            // GET SCREEN DIMENSIONS
            GlobalDataUtils globalUtils = new GlobalDataUtils(context);
            int screenWidth = globalUtils.getScreenWidth();
            // FORMULA
            float ratio = (float) screenWidth / width;
            int screenHeight = (int) (height * ratio);
            // CONVERT ORIGINAL IMAGE
            bitmap = Bitmap.createScaledBitmap(image, screenWidth, screenHeight, true);
        }
        return bitmap;
    }
}
