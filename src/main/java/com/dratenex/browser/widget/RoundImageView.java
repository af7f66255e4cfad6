package com.dratenex.browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image with rounded corners (the tab thumbnails of the window switcher).
 * The corners follow the image as placed by the scale type, not the view's bounds, so a fitted
 * image that leaves bars is rounded too.
 */
public class RoundImageView extends ImageView {
    private static final int RADIUS_DP = 6;

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 6 dp, e.g. 18 px at density 3.
        radius = RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        // With no drawable or empty bounds there is no image rect to round, so it draws unclipped.
        if (d == null || d.getBounds().isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        // Where the image lands in view coordinates: its bounds through the image matrix, shifted
        // by the padding, cut to what ImageView itself shows.
        rect.set(d.getBounds());
        // mapRect gives the bounding box after scale and translate, the only transforms the scale
        // types use.
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        boolean visible;
        if (getCropToPadding()) {
            visible = rect.intersect(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        } else {
            // intersect shrinks rect to the overlap and is false when nothing of the image is on
            // screen.
            visible = rect.intersect(0, 0, getWidth(), getHeight());
        }
        if (!visible) {
            return;
        }
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Saved and restored, so the clip ends with this image.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
