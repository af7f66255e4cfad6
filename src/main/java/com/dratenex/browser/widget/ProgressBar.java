package com.dratenex.browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dratenex.browser.R;

/**
 * A thin bar filled from the start edge to progress percent (0..100) in the main color. At 100 it
 * draws nothing, so a page-load bar disappears once the page has loaded; callers that want it
 * gone earlier set its visibility.
 */
public class ProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;

    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.color_main));
        paint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress) {
        // Out-of-range values clamp, e.g. 150 becomes 100.
        progress = Math.max(0, Math.min(100, progress));
        // Redraws only on a change.
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At 0 there is nothing to fill. At 100 the bar hides itself.
        if (progress <= 0 || progress >= 100) {
            return;
        }
        // For example width 400 and progress 25 fill 100 px.
        float filled = getWidth() * progress / 100f;
        // Right-to-left layouts fill from the right edge.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            canvas.drawRect(getWidth() - filled, 0, getWidth(), getHeight(), paint);
        } else {
            canvas.drawRect(0, 0, filled, getHeight(), paint);
        }
    }
}
