// Stand-in for Google Mobile Ads (no ad ever loads), for this project, written from the app's callers.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Does nothing: there is no ad service to start. */
    public static void initialize(Context context, String appId) {
    }
}
