// Stand-in for Google Mobile Ads (not served here): no ad server, only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** Height in dp of an anchored banner on a phone. */
    private static final int BANNER_HEIGHT = 50;
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The width asked for, in dp, at a banner's height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, BANNER_HEIGHT);
    }
}
