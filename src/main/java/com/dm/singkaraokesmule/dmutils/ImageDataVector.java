/*
 * Turns a drawable resource ID into a Drawable themed by the context. From API 21 it uses the
 * framework loader; on older versions, which lack native vector drawable support, it uses
 * VectorDrawableCompat. Returns null when the context or its theme is null.
 */
package com.dm.singkaraokesmule.dmutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;

/**
 * A class for get drawable from vector image
 */
public class ImageDataVector {

    public Drawable getDrawable(Context context, Resources resources, int res) {
        if (context != null && context.getTheme() != null) {
            Drawable drawable;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                drawable = resources.getDrawable(res, context.getTheme());
            else {
                drawable = VectorDrawableCompat.create(resources, res, context.getTheme());
            }

            return drawable;
        }

        return null;
    }

}
