// Stand-in for Google Mobile Ads (not served here): no ad server, only what the app calls.
package com.google.android.gms.ads;

public class RequestConfiguration {

    public static class Builder {
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
