// Stand-in for Google Play services' ads (not served here), written from this app's callers: no ad is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
