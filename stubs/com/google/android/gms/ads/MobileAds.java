// Stand-in for Google Mobile Ads (not served here): no ad server, only what the app calls.
package com.google.android.gms.ads;

public class MobileAds {

    /** Nothing to configure: there is no ad server. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
