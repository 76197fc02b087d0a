// Replacement for the BeAmazingToday list library (not served): a small working version with only what the app calls.
package com.yalantis.beamazingtoday.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtil {

    /** The Avenir font shipped in the app's assets. */
    public static Typeface getAvenirTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Avenir.ttf");
    }
}
