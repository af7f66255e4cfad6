/*
 * Factories for the plain views the layers build in code, plus Waiter, a self-animating busy ring.
 * The factories set layout params, content and an optional click listener, and keep nothing
 * between calls. Waiter drives its own animation: each onDraw draws one frame, advances the step
 * and schedules the next redraw, as long as the view is visible and attached.
 */
package belderio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** Factories for the plain views that the layers build in code. */
public class CLController {
    public static TextView GetTextView(Context context, ViewGroup.LayoutParams lp, String text, int color, int sizeSp, View.OnClickListener listener) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(lp);
        tv.setText(text);
        tv.setTextColor(color);
        // The one-argument setTextSize takes its value in sp.
        tv.setTextSize(sizeSp);
        if (listener != null) {
            tv.setOnClickListener(listener);
        }
        return tv;
    }

    /**
     * resId is boxed so that null can mean "no image".
     */
    public static ImageView GetImageView(Context context, ViewGroup.LayoutParams lp, Integer resId, View.OnClickListener listener) {
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(lp);
        if (resId != null) {
            iv.setImageResource(resId);
        }
        if (listener != null) {
            iv.setOnClickListener(listener);
        }
        return iv;
    }

    public static View GetDivider(Context context, ViewGroup.LayoutParams lp, int color) {
        View div = new View(context);
        div.setLayoutParams(lp);
        div.setBackgroundColor(color);
        return div;
    }

    /** A busy indicator: a ring of dots turning while it is shown. */
    public static class Waiter extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int step = 0;

        public Waiter(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            // The ring's radius is three quarters of half the smaller side, and each dot's radius
            // is a fifth of that.
            float r = Math.min(cx, cy) * 0.75f;
            for (int i = 0; i < 8; i++) {
                double a = Math.PI * 2 * i / 8;
                // Dot i gets ((i + step) % 8 + 1) / 8 of full opacity. At step 0, dot 0 has alpha
                // 255 * 1 / 8 = 31 and dot 7 has 255. Each frame shifts the brightest dot back by
                // one place.
                paint.setAlpha(255 * ((i + step) % 8 + 1) / 8);
                canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), r / 5, paint);
            }
            step = (step + 1) % 8;
            // Hiding or detaching the view stops the 100 ms redraw loop, because no further frame
            // gets posted.
            if (getVisibility() == VISIBLE && isAttachedToWindow()) {
                postInvalidateDelayed(100);
            }
        }
    }
}
