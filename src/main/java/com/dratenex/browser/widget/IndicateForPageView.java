package com.dratenex.browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dratenex.browser.R;

/**
 * The bar under a pager's tabs: the view is cut into one segment per page, and the bar sits under
 * the current page's segment, following the swipe (page + offset). Pages count from the left, as
 * the pager's do. The bar's width is the segment's width times the ratio, centred in the segment.
 */
public class IndicateForPageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int segment = 1;
    private float widthRatio = 1f;
    private int page = 0;
    private float offset = 0f;

    public IndicateForPageView(Context context) {
        this(context, null);
    }

    public IndicateForPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.color_main));
    }

    public void setSegment(int segment) {
        // At least one segment, so onDraw never divides by zero.
        this.segment = Math.max(1, segment);
        invalidate();
    }

    public void setIndicateWidthRatio(float ratio) {
        // Kept within 0..1. At 0 the bar has no width.
        this.widthRatio = Math.max(0f, Math.min(1f, ratio));
        invalidate();
    }

    /**
     * offset is the pager's 0..1 fraction of the way to page + 1.
     */
    public void updateIndicator(int page, float offset) {
        this.page = page;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float segWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) segment;
        float barWidth = segWidth * widthRatio;
        // For example width 300, no padding, 3 segments, ratio 0.5, page 1, offset 0.5: segment
        // 100, bar 50, left 100·1.5 + 25 = 175, so the bar spans 175..225.
        float left = getPaddingLeft() + (page + offset) * segWidth + (segWidth - barWidth) / 2;
        canvas.drawRect(left, getPaddingTop(), left + barWidth, getHeight() - getPaddingBottom(), paint);
    }
}
