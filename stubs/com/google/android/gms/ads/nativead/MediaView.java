/*
 * Stand-in for com.google.android.gms.ads.nativead.MediaView (Google Mobile Ads SDK, not
 * available here): the media slot in layout ad_unified (AdUnifiedBinding). A plain FrameLayout
 * that never shows ad media.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
