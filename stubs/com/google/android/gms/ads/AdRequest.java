// Stand-in for Google Play services' ads (not served here), written from this app's callers: no ad is shown.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        /** Names a test device; the stand-in has nothing to do with it. */
        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
