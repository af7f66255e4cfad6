/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, play-services-ads,
 * not available here): the banner view AcyMy holds and pauses, resumes and destroys with its
 * activity. No ad is ever loaded into it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * This stub extends View, while the SDK's AdView is a ViewGroup.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
