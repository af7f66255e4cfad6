package belderio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

/**
 * Download button of a list row: a ring showing the progress, an icon for the state, and the
 * speed under the ring while it runs. A tap hands the shown state to the Eventer.
 * States (the view's own codes; callers map DLEntity.state onto them):
 * 1001 stopped, a tap starts; 1002 waiting for the service, a tap does nothing; 1003 running, a tap
 * stops. Any other code is drawn as waiting.
 */
public class DLView extends View {
    public interface Eventer {
        void onClick(int state);
    }

    /**
     * The view's own state codes, passed back unchanged through Eventer.onClick.
     */
    private static final int STATE_STOPPED = 1001;
    private static final int STATE_WAITING = 1002;
    private static final int STATE_RUNNING = 1003;

    private static final int COLOR_MAIN = 0xff0075a9;
    private static final int COLOR_TRACK = 0xffdddddd;
    private static final int COLOR_WAIT = 0xff9e9e9e;

    private Eventer eventer;
    private int state = STATE_STOPPED;
    private float progress;
    private String speed;

    private Paint paint;
    private Paint textPaint;
    private RectF rect;
    private Path path;

    public DLView(Context context) {
        super(context);
        float d = getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity follows the user's font scale, so the speed text grows with it.
        textPaint.setTextSize(8 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(COLOR_MAIN);
        rect = new RectF();
        path = new Path();
        int pad = (int) (2 * d);
        setPadding(pad, pad, pad, pad);
        // The state is read at tap time, so the caller gets the last setState value and decides
        // what to do.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventer != null)
                    eventer.onClick(state);
            }
        });
    }

    public void setEventer(Eventer eventer) {
        this.eventer = eventer;
    }

    /**
     * The code is not checked; any code other than 1001 or 1003 is drawn as waiting.
     */
    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /**
     * @param progress fraction done, 0..1
     * @param speed    text shown under the ring while running, e.g. "1.2MB/s"
     */
    public void updateProgress(float progress, String speed) {
        // Clamped to 0..1, so the arc never sweeps more than a full circle.
        if (progress < 0) progress = 0;
        else if (progress > 1) progress = 1;
        this.progress = progress;
        this.speed = speed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - getPaddingRight() - left;
        float h = getHeight() - getPaddingBottom() - top;
        if (w <= 0 || h <= 0)
            return;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textH = fm.descent - fm.ascent;
        // The bottom line is kept for the speed, so the ring does not move when the speed shows.
        float size = Math.min(w, h - textH);
        // When the view is too short for a text line, the ring uses the full height and the speed
        // text may overlap it.
        if (size <= 0)
            size = Math.min(w, h);
        // The stroke is at least 2 px; a size of 56 gives 4.
        float stroke = Math.max(2f, size / 14f);
        // The radius is inset by a full stroke, so the stroke, which is centred on the circle,
        // stays inside.
        float r = size / 2f - stroke;
        float cx = left + w / 2f;
        // The ring is placed from the top, not centred, so the text line stays free at the bottom.
        float cy = top + size / 2f;

        // One Paint is shared by all shapes, so the style and colour are set again before each
        // draw.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(COLOR_TRACK);
        canvas.drawCircle(cx, cy, r, paint);
        // Nothing is drawn at 0; the arc starts at 12 o'clock and runs clockwise, so 0.25 sweeps
        // 90 degrees.
        if (progress > 0) {
            paint.setColor(state == STATE_WAITING ? COLOR_WAIT : COLOR_MAIN);
            rect.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(rect, -90, 360 * progress, false, paint);
        }

        float ir = r * 0.45f;
        if (state == STATE_RUNNING) {
            // pause bars
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_MAIN);
            // Each bar is 0.5 ir wide, with the outer edges at plus and minus 0.8 ir from the
            // centre.
            float bw = ir * 0.5f;
            rect.set(cx - ir * 0.8f, cy - ir, cx - ir * 0.8f + bw, cy + ir);
            canvas.drawRect(rect, paint);
            rect.set(cx + ir * 0.8f - bw, cy - ir, cx + ir * 0.8f, cy + ir);
            canvas.drawRect(rect, paint);
            if (!TextUtils.isEmpty(speed)) {
                // The baseline is placed at the bottom minus the descent, so descenders end at the
                // content edge.
                canvas.drawText(speed, cx, top + h - fm.descent, textPaint);
            }
        } else if (state == STATE_STOPPED) {
            // download arrow
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(COLOR_MAIN);
            canvas.drawLine(cx, cy - ir, cx, cy + ir, paint);
            path.reset();
            path.moveTo(cx - ir * 0.7f, cy + ir * 0.3f);
            path.lineTo(cx, cy + ir);
            path.lineTo(cx + ir * 0.7f, cy + ir * 0.3f);
            canvas.drawPath(path, paint);
        } else {
            // waiting: three grey dots
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_WAIT);
            float dr = stroke * 0.8f;
            canvas.drawCircle(cx - ir, cy, dr, paint);
            canvas.drawCircle(cx, cy, dr, paint);
            canvas.drawCircle(cx + ir, cy, dr, paint);
        }
    }
}
