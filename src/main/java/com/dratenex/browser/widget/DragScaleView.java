package com.dratenex.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Image button of the player that can also be dragged (the full-screen / resize handle). A touch
 * that stays within the touch slop is a tap; once the finger passes the slop, each move is
 * reported as the distance since the previous move, in screen pixels, so the owner can resize
 * itself while the button moves with it.
 */
public class DragScaleView extends ImageView {

    /** Listener of PlayerView. */
    public interface DragListener {
        void onTap();

        void onDrag(float dx, float dy);

        /** End of every gesture; dragged tells whether it moved past the touch slop. */
        void onDragEnd(boolean dragged);
    }

    /** Listener of Render. */
    public interface EventListener {
        void onDrag(float dx, float dy);

        /** true when a finger goes down, false when the gesture ends. */
        void onTouch(boolean touched);

        void onClick();
    }

    private DragListener dragListener;
    private EventListener eventListener;

    /**
     * Pixels, scaled to the screen density.
     */
    private float touchSlop;
    private float lastX, lastY;
    private boolean dragged;

    public DragScaleView(Context context) {
        super(context);
        init(context);
    }

    public DragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setListener(DragListener listener) {
        dragListener = listener;
    }

    public void setListener(EventListener listener) {
        eventListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled view behaves as a plain ImageView and tells no listener.
        if (!isEnabled()) {
            return super.onTouchEvent(ev);
        }
        // Raw coordinates: the view itself moves while its owner is resized.
        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // Each gesture starts as a tap until it passes the slop.
                dragged = false;
                setPressed(true);
                if (eventListener != null) {
                    eventListener.onTouch(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragged) {
                    // Within the slop on both axes, lastX/lastY are left at the down point, so the
                    // slop is measured from where the finger landed, not from the previous move.
                    if (Math.abs(x - lastX) <= touchSlop && Math.abs(y - lastY) <= touchSlop) {
                        break;
                    }
                    // The drag starts here, from this point, so the owner does not jump by the slop.
                    dragged = true;
                    // No longer shown pressed, and a scrolling parent can't take over the gesture
                    // from here on.
                    setPressed(false);
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    // For example lastX 100 and x 112 give dx 12. The owner adds each step to its
                    // size.
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (dragListener != null) {
                        dragListener.onDrag(dx, dy);
                    }
                    if (eventListener != null) {
                        eventListener.onDrag(dx, dy);
                    }
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            // Cancel ends the gesture the same way, so onTouch(false) and onDragEnd always come,
            // but only an undragged UP is a click.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (eventListener != null) {
                    eventListener.onTouch(false);
                }
                if (dragListener != null) {
                    dragListener.onDragEnd(dragged);
                }
                if (!dragged && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // Every event is taken so the rest of the gesture keeps coming here.
        return true;
    }

    /** A tap, also the accessibility click: tells the listeners after any OnClickListener. */
    @Override
    public boolean performClick() {
        // Runs any OnClickListener first. Its result is not used.
        super.performClick();
        if (dragListener != null) {
            dragListener.onTap();
        }
        if (eventListener != null) {
            eventListener.onClick();
        }
        return true;
    }
}
