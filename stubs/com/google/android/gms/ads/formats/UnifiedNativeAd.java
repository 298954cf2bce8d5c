// Stand-in for Google Mobile Ads (no ad ever loads), for this project, written from the app's callers.
package com.google.android.gms.ads.formats;

/** A native ad; none is ever created by this stand-in. */
public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
