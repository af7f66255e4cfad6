/*
 * Maps touches on the bar to a fraction of the track and reports them to up to two listeners, one
 * of each listener type. onTouchEvent turns the finger's x into a fraction with fractionAt. moveTo
 * stores that fraction, redraws and reports it. setDragging tracks whether a finger is down and
 * reports each change once. onDraw insets the track by thumbRadius on both sides, so the thumb
 * never leaves the view and lines up with fractionAt.
 */
package belderio.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Seek bar of the players: a thin track, the played part and a round thumb.
 * setMajor sets the played fraction (0..1). Touching it reports the finger's fraction while it
 * moves and, on release, the fraction to seek to. While a finger is on it, setMajor is ignored so
 * the thumb stays under the finger.
 */
public class VideoProgress extends View {
    /** Listener of Render and StreamRender. */
    public interface ProgressListener {
        /** the finger moved to fraction p */
        void onProgressMove(float p);
        /** the finger was lifted at fraction p: seek there */
        void onProgressClick(float p);
        /** a finger went down (true) or up/away (false) */
        void onProgressTouch(boolean onTouch);
    }

    /** Listener of PlayerView; the same events under other names. */
    public interface VideoProgressListener {
        void onProgressChanged(float progress);
        void onProgressStopped(float progress);
        void onDraggingChanged(boolean draggingNow);
    }

    private static final int COLOR_TRACK = 0x66ffffff;
    private static final int COLOR_MAJOR = 0xff0075a9;
    private static final int COLOR_THUMB = 0xffffffff;

    private ProgressListener progressListener;
    private VideoProgressListener videoProgressListener;

    private Paint paint;
    private RectF rect;
    /**
     * Played fraction, kept within 0..1 by clamp in both setMajor and fractionAt; onDraw places
     * the thumb at this share of the track.
     */
    private float major;
    /**
     * True from ACTION_DOWN until UP or CANCEL; it blocks setMajor and draws the thumb at full
     * size.
     */
    private boolean dragging;

    public VideoProgress(Context context) {
        this(context, null);
    }

    public VideoProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
    }

    public void setListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setListener(VideoProgressListener listener) {
        videoProgressListener = listener;
    }

    public void setMajor(float p) {
        if (dragging)
            return;
        major = clamp(p);
        invalidate();
    }

    private static float clamp(float p) {
        // NaN and negatives become 0 and values above 1 become 1, e.g. 1.3 gives 1 and -0.2 gives
        // 0.
        if (Float.isNaN(p) || p < 0) return 0;
        return p > 1 ? 1 : p;
    }

    private float thumbRadius() {
        // The radius is capped at 7dp, or half the height on a shorter view; e.g. at density 2
        // with height 10 it is 5.
        return Math.min(getHeight() / 2f, 7 * getResources().getDisplayMetrics().density);
    }

    /** Fraction of the track under x; the track runs between the thumb's two end positions. */
    private float fractionAt(float x) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        // E.g. width 300, no padding, radius 7: left is 7 and width is 286, so x = 150 gives (150
        // - 7) / 286 = 0.5.
        float width = getWidth() - getPaddingRight() - r - left;
        // A view too narrow for the thumb gives no track; returning 0 avoids dividing by zero or a
        // negative width.
        if (width <= 0)
            return 0;
        return clamp((x - left) / width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float p = fractionAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                ViewParent parent = getParent();
                // Stops a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                setDragging(true);
                moveTo(p);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                // A MOVE while not dragging, e.g. after a CANCEL, is ignored.
                if (dragging)
                    moveTo(p);
                return true;
            case MotionEvent.ACTION_UP:
                // The seek is reported before setDragging(false), so listeners get the final
                // fraction while the drag still counts as active.
                if (dragging) {
                    major = p;
                    invalidate();
                    if (progressListener != null)
                        progressListener.onProgressClick(p);
                    if (videoProgressListener != null)
                        videoProgressListener.onProgressStopped(p);
                    setDragging(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL ends the drag without a seek; major stays at the last moved fraction
                // until the next setMajor.
                setDragging(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float p) {
        major = p;
        invalidate();
        if (progressListener != null)
            progressListener.onProgressMove(p);
        if (videoProgressListener != null)
            videoProgressListener.onProgressChanged(p);
    }

    private void setDragging(boolean on) {
        // Repeated calls with the same state notify no one, e.g. a CANCEL after an idle bar sends
        // nothing.
        if (dragging == on)
            return;
        dragging = on;
        if (progressListener != null)
            progressListener.onProgressTouch(on);
        if (videoProgressListener != null)
            videoProgressListener.onDraggingChanged(on);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (24 * d) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        if (right <= left)
            return;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Half the track's thickness: 1.5dp, and never under 1px.
        float half = Math.max(1f, 1.5f * getResources().getDisplayMetrics().density);
        // This is the inverse of fractionAt, so the thumb is drawn right under the finger.
        float x = left + (right - left) * major;

        paint.setColor(COLOR_TRACK);
        rect.set(left, cy - half, right, cy + half);
        canvas.drawRoundRect(rect, half, half, paint);
        paint.setColor(COLOR_MAJOR);
        rect.set(left, cy - half, x, cy + half);
        canvas.drawRoundRect(rect, half, half, paint);
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(x, cy, dragging ? r : r * 0.75f, paint);
    }
}
