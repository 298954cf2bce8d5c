// Stand-in for Google Mobile Ads (no ad ever loads), for this project, written from the app's callers.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
