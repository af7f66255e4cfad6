/*
 * Slides this layout's first child up by slideOffset to collapse it, and back to a zero top margin
 * to expand it. The trigger can be a vertical swipe, read in onInterceptTouchEvent, or a call to
 * animateTo or snapTo. Swipes and animateTo set state and call startAnimation, which starts the
 * Scroller. The main-looper handler then steps the scroll by reposting message 1000, writing each
 * Y into the child's top margin. collapsed and appliedState are shared by the animated and the
 * immediate paths. Nothing happens unless the layout has more than one child.
 */
package m6;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dratenex.browser.affairs.Settings;

import app.util.Logger;

public abstract class BaseTabView extends RelativeLayout {

    public BaseTabView(Context context) {
        super(context);
        init();
    }

    /**
     * Swipes are only acted on while this is true; it starts from Settings.GetFullscreenStatus()
     * and can be changed through setSlideEnable.
     */
    private boolean slideEnabled;
    private PointF touchStart = new PointF();
    private int state = 0;//0:none 1:up 2:down
    /**
     * Last direction startAnimation acted on, so a repeated request for the same direction does
     * nothing until the opposite one is handled.
     */
    private int appliedState = 0;
    /**
     * The two thresholds are the scaled touch slop, negated for downward swipes, so small finger
     * drifts within the slop are ignored.
     */
    private int swipeDownThreshold = 0;
    private int swipeUpThreshold = 0;
    private int slideOffset;
    private View contentView;
    private Scroller scroller;
    private boolean collapsed = false;
    private boolean animating = false;
    // Steps the scroller and moves the content view's top margin until the scroll ends
    private Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                // computeScrollOffset returns false once the 800 ms scroll has finished, which
                // ends the message chain.
                if (scroller.computeScrollOffset()) {
                    int currY = scroller.getCurrY();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            contentView.getLayoutParams();
                    params.setMargins(0, currY, 0, 0);
                    contentView.setLayoutParams(params);
                    // Reposting message 1000 on each step keeps the animation running one margin
                    // update at a time.
                    animationHandler.sendEmptyMessage(1000);
                } else {
                    animating = false;
                }
            }
        }
    };

    private void init() {
        slideEnabled = Settings.GetFullscreenStatus();
        int threshold = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        swipeDownThreshold = -threshold;
        swipeUpThreshold = threshold;
        slideOffset = Logger.dpToPx(getContext(), 48);
        scroller = new Scroller(getContext());
    }

    private void startAnimation() {
        // Child 0 is treated as the content to slide.
        if (getChildCount() > 1) {
            contentView = getChildAt(0);
            if (state == 1 && appliedState != 1) {
                appliedState = 1;
                // Only animates if the child is not already fully up; with a slideOffset of 144,
                // the scroll runs Y from 0 to -144.
                if (contentView.getY() > -slideOffset) {
                    scroller.startScroll(0, 0, 0, -slideOffset, 800);
                    collapsed = true;
                    onSlideStateChanged(true);
                    animating = true;
                    // Clearing queued step messages first keeps a single chain of updates running,
                    // even when a previous animation is still in progress.
                    animationHandler.removeMessages(1000);
                    animationHandler.sendEmptyMessage(1000);
                    return;
                }
            }
            if (state == 2 && appliedState != 2) {
                appliedState = 2;
                if (contentView.getY() < 0) {
                    // Runs the reverse scroll, from -slideOffset back up to 0.
                    scroller.startScroll(0, -slideOffset, 0, slideOffset, 800);
                    collapsed = false;
                    onSlideStateChanged(false);
                    animating = true;
                    animationHandler.removeMessages(1000);
                    animationHandler.sendEmptyMessage(1000);
                    return;
                }
            }
        }
    }

    /**
     * Requests a transition only when it would change collapsed; the animation itself is decided
     * in startAnimation.
     */
    public void animateTo(boolean expand) {
        if (expand) {
            if (collapsed) {
                state = 2;
                startAnimation();
            }
        } else if (!collapsed) {
            state = 1;
            startAnimation();
        }
    }

    /**
     * Applies the final margin at once without calling onSlideStateChanged. It also sets state and
     * appliedState, so a later swipe in the same direction does not re-animate.
     */
    public void snapTo(boolean expand) {
        if (getChildCount() <= 1) {
            return;
        }
        contentView = getChildAt(0);
        if (expand) {
            if (collapsed) {
                collapsed = false;
                state = 2;
                appliedState = 2;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        contentView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                contentView.setLayoutParams(layoutParams);
            }
        } else if (!collapsed) {
            collapsed = true;
            state = 1;
            appliedState = 1;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    contentView.getLayoutParams();
            layoutParams.setMargins(0, -slideOffset, 0, 0);
            contentView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending step messages so the handler stops updating the child once the view is
        // detached.
        animationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            int action = ev.getAction();
            float x = ev.getX();
            float y = ev.getY();
            if (action == MotionEvent.ACTION_DOWN) {
                touchStart.x = x;
                touchStart.y = y;
                // Each new gesture clears the requested direction before the finger lifts.
                state = 0;
            } else if (action == MotionEvent.ACTION_MOVE) {
            } else if (action == MotionEvent.ACTION_UP) {
                // Positive deltaY means the finger moved up. With a slop of 24, down at y=500 and
                // up at 450 gives 50, which collapses; up at 530 gives -30, which expands.
                float deltaY = touchStart.y - y;
                if (deltaY > (float) swipeUpThreshold) {
                    state = 1;
                    startAnimation();
                } else if (deltaY < (float) swipeDownThreshold) {
                    state = 2;
                    startAnimation();
                }
            }
            // The gesture is only observed, and the intercept decision is left to RelativeLayout,
            // so children still receive the touch.
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Called when an animated transition starts, with true for collapsing and false for expanding.
     */
    public abstract void onSlideStateChanged(boolean isCollapsed);

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setSlideEnable(boolean enabled) {
        slideEnabled = enabled;
    }
}
