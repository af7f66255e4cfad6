package belderio.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView that shows its drawable fitted and centred, zooms on pinch and double tap, and pans
 * while zoomed. The image is placed with a Matrix (scale type MATRIX); any new drawable (e.g.
 * Glide's thumbnail, then the full image) resets the zoom. A single tap goes to the
 * OnClickListener.
 */
public class PhotoView extends ImageView {

    /**
     * Scales are of suppMatrix, relative to the fitted size: 1 is fitted and 4 is four times that.
     * EPS absorbs float drift in comparisons against these values.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.5f;
    private static final float MAX_SCALE = 4.0f;
    private static final float EPS = 0.01f;
    private static final long ZOOM_DURATION = 200;

    // baseMatrix fits the drawable into the view; suppMatrix holds the user's zoom and pan.
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * drawMatrix is baseMatrix followed by suppMatrix and is rebuilt on each use. values is
     * scratch space for getScale.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ValueAnimator animator;

    public PhotoView(Context context) {
        super(context);
        // The matrix placement only takes effect with scale type MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        // The two listeners are field initializers. They run after super() and before this body,
        // so they are already set here although declared below.
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setOnDoubleTapListener(gestureListener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The reset runs after super, so the fit and hasImage use the new drawable.
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is rebuilt. The user's zoom in suppMatrix is
        // kept and then clamped again.
        updateBaseMatrix();
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drawable without a positive intrinsic size gets plain ImageView touch handling.
        if (!hasImage())
            return super.onTouchEvent(ev);
        ViewParent parent = getParent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running double-tap zoom where it is.
            if (animator != null)
                animator.cancel();
            // At rest the parent (e.g. a ViewPager) may take horizontal swipes; zoomed, we pan.
            if (parent != null)
                parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + EPS);
        }
        // The scale detector goes first, so onScroll already sees isInProgress for this event
        // during a pinch.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // Always consumes the event, so the view keeps getting the rest of the gesture.
        return true;
    }

    /** Width and height of the area the drawable is drawn in (inside the padding). */
    private float contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private boolean hasImage() {
        Drawable d = getDrawable();
        // Drawables without an intrinsic size, such as a colour, count as no image because there
        // is nothing to fit.
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // suppMatrix only gets uniform postScale and postTranslate, so MSCALE_X is the zoom.
        return values[Matrix.MSCALE_X];
    }

    private void resetMatrix() {
        // Called by ImageView's constructor before the fields of this class exist.
        if (suppMatrix == null)
            return;
        if (animator != null)
            animator.cancel();
        suppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    /** Fits the drawable inside the view, centred, keeping its aspect ratio. */
    private void updateBaseMatrix() {
        baseMatrix.reset();
        // Left as identity until there is both a drawable and a laid-out size; onSizeChanged fits
        // it later.
        if (!hasImage() || contentWidth() <= 0 || contentHeight() <= 0)
            return;
        Drawable d = getDrawable();
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, contentWidth(), contentHeight());
        // E.g. a 2000x1000 image in 1000x1000 content scales by 0.5 and is drawn at 1000x500,
        // shifted down 250.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /** Keeps the image inside the view (centred when smaller), then shows the result. */
    private void applyMatrix() {
        if (hasImage()) {
            RectF r = getDisplayRect();
            float w = contentWidth();
            float h = contentHeight();
            float dx = 0, dy = 0;
            // Per axis: an image smaller than the content is centred, and a larger one may leave
            // no gap at either edge. E.g. 1200 wide in 1000 with left at 50 gives dx -50.
            if (r.width() <= w)
                dx = (w - r.width()) / 2 - r.left;
            else if (r.left > 0)
                dx = -r.left;
            else if (r.right < w)
                dx = w - r.right;
            if (r.height() <= h)
                dy = (h - r.height()) / 2 - r.top;
            else if (r.top > 0)
                dy = -r.top;
            else if (r.bottom < h)
                dy = h - r.bottom;
            // The correction is stored in suppMatrix, so later gestures start from the clamped
            // position.
            suppMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** Bounds of the drawable as drawn, in content coordinates. */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /** Scales by factor around (fx, fy), keeping the total scale within MIN..MAX. */
    private void scaleBy(float factor, float fx, float fy) {
        float scale = getScale();
        // The resulting scale is clamped, then factor is recomputed so the scale lands exactly on
        // it. E.g. at 3.5, a pinch of 1.5 is cut to 4/3.5 ≈ 1.14.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        suppMatrix.postScale(factor, factor, fx, fy);
        applyMatrix();
    }

    private void animateScaleTo(final float target, final float fx, final float fy) {
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofFloat(getScale(), target);
        animator.setDuration(ZOOM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float next = (Float) animation.getAnimatedValue();
                // scaleBy takes a relative factor, so the absolute animated value is divided by
                // the current scale.
                scaleBy(next / getScale(), fx, fy);
            }
        });
        animator.start();
    }

    private final ScaleGestureDetector.OnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            ViewParent parent = getParent();
            if (parent != null)
                parent.requestDisallowInterceptTouchEvent(true);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            if (Float.isNaN(factor) || Float.isInfinite(factor))
                return false;
            // The focus is shifted into content coordinates, the space the matrices work in.
            scaleBy(factor, detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
            return true;
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets GestureDetector go on to report the taps and scrolls
            // that follow.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed means no second tap followed, so a double tap never also clicks.
            performClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Zooms in to MID_SCALE at the tap, or back out to the fitted size.
            float target = getScale() < MID_SCALE - EPS ? MID_SCALE : MIN_SCALE;
            animateScaleTo(target, e.getX() - getPaddingLeft(), e.getY() - getPaddingTop());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            ViewParent parent = getParent();
            if (scaleDetector.isInProgress())
                return false;
            // When not zoomed, nothing pans and the parent gets the gesture back, e.g. for paging.
            if (getScale() <= MIN_SCALE + EPS) {
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(false);
                return false;
            }
            // The distances are the previous minus the current position, so they are negated to
            // move with the finger.
            suppMatrix.postTranslate(-distanceX, -distanceY);
            applyMatrix();
            // Once the image's edge is reached in a mostly horizontal drag, let the parent page.
            RectF r = getDisplayRect();
            // 1px of slack covers float rounding after clamping. distanceX < 0 is a drag to the
            // right, which hands over at the left edge.
            boolean atEdge = (distanceX < 0 && r.left >= -1) || (distanceX > 0 && r.right <= contentWidth() + 1);
            if (atEdge && Math.abs(distanceX) > Math.abs(distanceY) && parent != null)
                parent.requestDisallowInterceptTouchEvent(false);
            return true;
        }
    };
}
