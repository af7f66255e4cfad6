package com.dratenex.browser.widget;

import android.content.Context;
import android.widget.ImageView;

import com.dratenex.browser.R;

/**
 * The address bar's bookmark star: icon_fav_ok when the page is a favorite, icon_fav_no when not.
 * The animated setters shrink the icon, swap it and grow it back.
 */
public class FavoriteImageView extends ImageView {
    private static final long HALF_DURATION = 120;

    public FavoriteImageView(Context context) {
        super(context);
        setImageResource(R.mipmap.icon_fav_no);
    }

    public void setCheck(boolean checked) {
        // A running swap is dropped without its end action, so the icon ends as set here, at full
        // size.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setImageResource(checked ? R.mipmap.icon_fav_ok : R.mipmap.icon_fav_no);
    }

    public void animateToCheck() {
        animateTo(true);
    }

    public void animateToUncheck() {
        animateTo(false);
    }

    private void animateTo(final boolean checked) {
        animate().cancel();
        // Two halves of 120 ms, about 240 ms in all. The icon swaps at half size.
        animate().scaleX(0.5f).scaleY(0.5f).setDuration(HALF_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                setImageResource(checked ? R.mipmap.icon_fav_ok : R.mipmap.icon_fav_no);
                animate().scaleX(1f).scaleY(1f).setDuration(HALF_DURATION).withEndAction(null);
            }
        });
    }
}
