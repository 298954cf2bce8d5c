// Stand-in for Google Mobile Ads (no ad ever loads), for this project, written from the app's callers.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty view; layout attributes such as app:adSize and app:adUnitId are ignored. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Never loads an ad; the app sets no listener on its banners. */
    public void loadAd(AdRequest request) {
    }
}
