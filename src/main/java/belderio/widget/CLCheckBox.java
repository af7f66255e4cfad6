package belderio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch: a rounded track with a round knob, blue with the knob on the right when checked,
 * grey with the knob on the left when not.
 * A tap toggles it and then runs the click listener, unless setAllowTouch(false): the touch then
 * goes to the parent row, which toggles the box itself through setCheck.
 */
public class CLCheckBox extends View {
    private static final int COLOR_ON = 0xff0075a9;
    private static final int COLOR_OFF = 0xffbdbdbd;
    private static final int COLOR_KNOB = 0xffffffff;

    private Paint paint;
    private RectF rect;
    private boolean checked;
    private boolean allowTouch = true;

    public CLCheckBox(Context context) {
        this(context, null);
    }

    public CLCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        setClickable(true);
    }

    public boolean getCheck() {
        return checked;
    }

    public void setCheck(boolean check) {
        // Same value returns early, so setting the current state does not trigger a redraw.
        if (checked == check)
            return;
        checked = check;
        invalidate();
    }

    /** false: taps are not taken; they reach the parent (the whole setting row). */
    public void setAllowTouch(boolean allow) {
        allowTouch = allow;
        // Clickability follows allowTouch, so a box that does not take touches is not a click
        // target either.
        setClickable(allow);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the whole gesture, so the touch goes on to the parent row.
        if (!allowTouch)
            return false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // The flip happens before super.performClick, so the click listener already reads the new
        // state from getCheck.
        if (allowTouch)
            setCheck(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Default size is 48x28 dp; resolveSize lets an exact or smaller size from the parent win.
        setMeasuredDimension(resolveSize((int) (48 * d), widthMeasureSpec),
                resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - getPaddingRight() - left;
        float h = getHeight() - getPaddingBottom() - top;
        if (w <= 0 || h <= 0)
            return;
        // The track is at most twice as wide as high, centred in the view.
        float th = Math.min(h, w / 1.6f);
        // Example: a 96x56 px area gives th = min(56, 60) = 56 and tw = min(96, 112) = 96.
        float tw = Math.min(w, th * 2f);
        float tl = left + (w - tw) / 2f;
        float tt = top + (h - th) / 2f;
        float r = th / 2f;
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        rect.set(tl, tt, tl + tw, tt + th);
        canvas.drawRoundRect(rect, r, r, paint);

        float knobR = r * 0.8f;
        // The knob centre is one track radius from the end, so it sits in the rounded cap; its
        // radius of 0.8r leaves a coloured rim.
        float cx = checked ? tl + tw - r : tl + r;
        paint.setColor(COLOR_KNOB);
        canvas.drawCircle(cx, tt + r, knobR, paint);
    }
}
