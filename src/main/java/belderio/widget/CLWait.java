package belderio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dratenex.browser.R;

/**
 * Loading spinner: a ring of points in the point colour whose brightest point turns round.
 * It animates only while it is drawn, so a hidden (GONE/INVISIBLE) or detached spinner costs nothing.
 */
public class CLWait extends View {
    private static final int POINTS = 10;
    private static final long STEP_MS = 90;

    private Paint paint;
    private int color = 0xff0075a9;

    public CLWait(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public CLWait(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The TypedArray must be recycled; the finally block does this even if reading the colour
        // throws.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CLWait);
        try {
            color = ta.getColor(R.styleable.CLWait_point_color, color);
        } finally {
            ta.recycle();
        }
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0)
            return;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float dotR = size / 12f;
        // Inset by one point radius, so the outermost points stay inside the view.
        float ringR = size / 2f - dotR;
        // The head moves one point per 90 ms, a full turn every 900 ms, and is derived from
        // uptime, so no animation state is stored.
        int head = (int) ((SystemClock.uptimeMillis() / STEP_MS) % POINTS);
        // The alpha of the point colour is the upper bound, so a translucent colour stays
        // translucent.
        int baseAlpha = color >>> 24;
        for (int i = 0; i < POINTS; i++) {
            // The head point is fully opaque; the ones behind it fade out.
            int behind = (head - i + POINTS) % POINTS;
            float fade = 1f - behind / (float) POINTS;
            paint.setColor(color);
            // setAlpha comes after setColor, which would reset it; the 0.15 floor keeps the tail
            // visible.
            paint.setAlpha((int) (baseAlpha * Math.max(0.15f, fade)));
            // Minus pi/2 puts point 0 at the top; with y pointing down, the points go clockwise.
            double a = 2 * Math.PI * i / POINTS - Math.PI / 2;
            canvas.drawCircle(cx + (float) (ringR * Math.cos(a)), cy + (float) (ringR * Math.sin(a)),
                    dotR * (0.6f + 0.4f * fade), paint);
        }
        // Next frame; no drawing (hidden or detached view) means no further frames.
        postInvalidateDelayed(STEP_MS);
    }
}
