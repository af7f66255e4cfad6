/*
 * Stand-in for com.google.android.gms.ads.nativead.NativeAdView (Google Mobile Ads SDK, not
 * available here): the root of layout ad_unified (AdUnifiedBinding). A plain FrameLayout; no
 * native ad is ever bound to it.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
