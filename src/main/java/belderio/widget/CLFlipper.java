/*
 * Manages a stack of page views in a ViewFlipper. goNext pushes a page with a slide in from the
 * right, and goPreviously goes back with a slide in from the left, optionally removing the page it
 * leaves. Pages that implement Eventer get onResumeBegin when a transition starts, then
 * onResumeEnd and onHideOver from the listener on the incoming animation when it ends.
 * isInAnimation is set at the start of each animated transition and cleared by that listener;
 * while set, touches are intercepted and back presses are swallowed. stateNext tells the listener
 * which direction just finished.
 */
package belderio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import belderio.CLCB;

/**
 * top container to manage all pages, just like a NavigationController in iOS
 */
public class CLFlipper extends ViewFlipper{

/**
 * Optional callbacks a page view can implement; the flipper calls them around transitions and when
 * back is released.
 */
public interface Eventer {
    boolean onBack();
    void onResumeBegin();//do one-time work here
    void onResumeEnd();//do something computing heavy here
    void onHideOver();//do some release here
}


    /**
     * Returns v's immediate parent when it is a CLFlipper, otherwise null, including for a null v;
     * ancestors further up are not searched, and the unchecked cast means a wrong T fails only at
     * the caller's assignment.
     */
    public static <T extends CLFlipper> T FetchFlipper(View v)
    {
        if(v!=null) {
            ViewParent p = v.getParent();
            if (p!=null && p instanceof CLFlipper){
                return (T)p;
            }
        }
        return null;
    }
    /**
     * True from the start of an animated push or pop until the incoming animation ends.
     */
    private boolean isInAnimation;
    /**
     * Direction of the latest transition, true after goNext and false after goPreviously, read by
     * the animation listener.
     */
    private boolean stateNext;
    public    Handler handler= new Handler(Looper.getMainLooper());
    /**
     * Last resort on back release; when null and nothing else handled back, the key is reported
     * unhandled.
     */
    public CLCB.CB cbBack;
    /**
     * Records a back key down so that an up without a down seen here is passed on instead of
     * firing back.
     */
    private  boolean isBackDown=false;
    private TranslateAnimation animLeftIn ;
    private TranslateAnimation animRightIn ;
    private TranslateAnimation animOutLeft ;
    private TranslateAnimation animOutRight ;
    public CLFlipper(Context context,CLCB.CB cbBack) {
        super(context);
        this.cbBack=cbBack;
        this.setMotionEventSplittingEnabled(false);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Focus lets back key events reach dispatchKeyEvent.
        this.requestFocus();
        animLeftIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0f);
        animLeftIn.setDuration(300);
        // Only the two in-animations carry the listener, so the end of a transition is detected
        // from the incoming page.
        animLeftIn.setAnimationListener(listenerAnim);

        animRightIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0f);
        animRightIn.setDuration(300);
        animRightIn.setAnimationListener(listenerAnim);

        // Out-animations have no listener; their end triggers no callbacks.
        animOutLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animOutLeft.setDuration(300);


        animOutRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animOutRight.setDuration(300);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true during a transition keeps every touch away from the children.
        return isInAnimation || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN ) { // only absorb up event
                isBackDown=true;
                return false;
            }
            else if(event.getAction() == KeyEvent.ACTION_UP && isBackDown)//fire back on key up
            {
                isBackDown=false;
                // Back released mid-transition is consumed and does nothing.
                if(isInAnimation)
                    return true;
                if(this.getChildCount()>0) {
                    View x = this.getCurrentView();
                    // The page's onBack result is returned as is, so a false from it still skips
                    // onKeyBack and cbBack.
                    if (x instanceof Eventer) {
                        return ((Eventer) x).onBack();
                    }
                }
                if(onKeyBack())
                    return true;
                if(cbBack==null)
                    return false;
                else {
                    cbBack.onCB();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Refuses null and views owned by another parent. The first page is added and shown without
     * animation and gets both resume callbacks at once; later pushes animate, and showNext moves
     * to the child after the current one.
     */
    public boolean goNext(View widget) {
        if(widget==null || widget.getParent()!=null && widget.getParent()!=this)
            return false;
        stopFlipping();
        if (this.getChildCount() == 0) {
            this.addView(widget);
            if (widget instanceof Eventer) {
                ((Eventer) widget).onResumeBegin();
                ((Eventer) widget).onResumeEnd();
            }
            return true;
        }
        View cur = this.getCurrentView();
        if (cur == widget)
            return false;
        // Set before showNext so touches are blocked even before the animation's start callback
        // runs.
        isInAnimation = true;
        if (widget instanceof Eventer) {
            ((Eventer) widget).onResumeBegin();
        }
        if (widget.getParent() == null)
            this.addView(widget);
        setInAnimation(animRightIn);
        setOutAnimation(animOutLeft);
        this.showNext();
        stateNext=true;
        return true;
    }

    /**
     * Acts only when widget is the page on screen and returns false otherwise; the newly shown
     * page gets onResumeBegin now and onResumeEnd when the slide ends.
     */
    public boolean goPreviously(View widget, boolean TORemoveView) {
        if (getCurrentView() == widget) {
            stopFlipping();
            isInAnimation=true;
            setInAnimation(animLeftIn);
            setOutAnimation(animOutRight);
            showPrevious();
            if(TORemoveView)
                removeView(widget);
            stateNext=false;
            View cur=getCurrentView();
            if(cur instanceof  Eventer){
                ((Eventer) cur).onResumeBegin();
            }
            return true;
        }
        return false;
    }

    private Animation.AnimationListener listenerAnim=new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isInAnimation=true;
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            isInAnimation=false;
            // Clearing the animations makes later flips that do not set them again unanimated.
            CLFlipper.this.setInAnimation(null);
            CLFlipper.this.setOutAnimation(null);
            if( CLFlipper.this.getChildCount()>0) {
                // After a push, the last child gets onResumeEnd and the second last gets
                // onHideOver; with three children, index 1 is hidden and index 2 resumed.
                if(stateNext &&  CLFlipper.this.getChildCount()>1){
                    View widget=CLFlipper.this.getChildAt( CLFlipper.this.getChildCount() - 2);
                    if(widget instanceof Eventer)
                        ((Eventer) widget).onHideOver();

                    widget= CLFlipper.this.getChildAt( CLFlipper.this.getChildCount() - 1);
                    if(widget instanceof Eventer)
                        ((Eventer) widget).onResumeEnd();
                }
                else if(!stateNext &&  CLFlipper.this.getChildCount()>0) {
                    View cur = CLFlipper.this.getCurrentView();
                    View widget;
                    if(cur instanceof Eventer)
                        ((Eventer) cur).onResumeEnd();

                    // After a pop, the child just after the current one gets onHideOver; e.g.
                    // current at 0 of 2 children hides index 1, while a current last child hides
                    // none.
                    int idx=CLFlipper.this.indexOfChild(cur);
                    if(++idx>CLFlipper.this.getChildCount()-1)
                        return;
                    widget=CLFlipper.this.getChildAt(idx);
                    if(widget instanceof Eventer)
                        ((Eventer) widget).onHideOver();
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Subclass hook; returning true consumes back before cbBack is tried.
     */
    public boolean onKeyBack() {
        return false;

    }
}
