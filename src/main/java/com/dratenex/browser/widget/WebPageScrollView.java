/*
 * Slides the first child, used as a search bar, up and down by 48dp in response to vertical
 * swipes, while the fullscreen setting or setSlideEnable allows it. onInterceptTouchEvent only
 * observes touches: it records the finger-down point, and on finger-up it compares the vertical
 * travel with the system touch slop to pick a direction. processSearchBarAnim starts a Scroller
 * run for that direction. A main-looper Handler then steps the run, rewriting the bar's top margin
 * on each message until the Scroller finishes. immediateShow sets the same margins without
 * animation and keeps the direction state in step with them.
 */
package com.dratenex.browser.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dratenex.browser.affairs.Settings;

import belderio.CL;

public class WebPageScrollView extends RelativeLayout {
	private View mSearchBar;
	private PointF mDownPoint = new PointF();
	/**
	 * ori is 0 for no swipe, 1 for an upward swipe (bar moves up) and 2 for a downward swipe.
	 * oriCopy holds the last direction acted on.
	 */
	private int ori = 0;
	private int oriCopy = 0;
	private int mTouchSlopUp = 0;
	private int mTouchSlopDown = 0;
	private int mBarHeight;
	private boolean isEnable;
	/**
	 * Set to true when the bar starts moving up to -48dp, and to false when it starts moving back
	 * to 0, not when either animation ends.
	 */
	private boolean isExhibition = false;
	private boolean isMoving = false;
	private Scroller scroller;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1000) {
				// Each message applies the Scroller's current y as the bar's top margin. isMoving
				// clears only once the Scroller reports completion.
				if (scroller.computeScrollOffset()) {
					int y = scroller.getCurrY();
					RelativeLayout.LayoutParams lp = (LayoutParams) mSearchBar.getLayoutParams();
					lp.setMargins(0, y, 0, 0);
					mSearchBar.setLayoutParams(lp);
					// The message is re-sent with no delay, so one step runs per main-loop turn
					// until the scroll ends.
					handler.sendEmptyMessage(1000);
				} else {
					isMoving = false;
				}
			}
		}
	};

	public WebPageScrollView(Context c) {
		super(c);
		init();
	}

	public WebPageScrollView(Context c, AttributeSet attrs) {
		super(c, attrs);
		init();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing pending messages stops the step loop once the view leaves the window.
		handler.removeCallbacksAndMessages(null);
	}

	private void init() {
		// Starts from the fullscreen setting; setSlideEnable can change it later.
		isEnable = Settings.GetFullscreenStatus();
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		int touchSlop = configuration.getScaledTouchSlop();
		// The slops are signed so one travel value can be tested against both: above +slop is
		// upward, below -slop is downward.
		mTouchSlopUp = -touchSlop;
		mTouchSlopDown = touchSlop;
		mBarHeight = CL.DipToPix(getContext(), 48);
		scroller = new Scroller(getContext());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnable) {
			return super.onInterceptTouchEvent(ev);
		}
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownPoint.x = x;
			mDownPoint.y = y;
			// ori is reset on every new gesture, so a tap with no travel beyond the slop triggers
			// nothing.
			ori = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_UP:
			float moveY = y - mDownPoint.y;
			// translateY is positive when the finger moved up. Example: with a slop of 24, down at
			// y 500 and up at y 450 give translateY 50, which is over 24, so ori becomes 1.
			float translateY = -moveY;
			if (translateY > mTouchSlopDown) {
				ori = 1;
				processSearchBarAnim();
			} else if (translateY < mTouchSlopUp) {
				ori = 2;
				processSearchBarAnim();
			}
			break;

		}
		// Always defers to RelativeLayout, so children still receive the whole gesture.
		return super.onInterceptTouchEvent(ev);
	}

	private void processSearchBarAnim() {
		// Needs at least two children; child 0 is treated as the bar.
		if (getChildCount() > 1) {
			mSearchBar = getChildAt(0);// searchBar控件

			if (ori == 1) {
				// oriCopy blocks repeated swipes in the same direction from restarting the scroll
				// until the opposite direction has been handled. It is updated even when the
				// position check below skips the scroll.
				if (oriCopy != 1) {
					oriCopy = 1;
					if (mSearchBar.getY() > -mBarHeight) {
						// Scrolls from 0 to -mBarHeight over 800ms; the handler turns each step
						// into a top margin.
						scroller.startScroll(0, 0, 0, -mBarHeight, 800);
						isExhibition = true;
						onExhibition(true);
						isMoving = true;
						// Any pending step is removed first so only one loop drives the margin.
						handler.removeMessages(1000);
						handler.sendEmptyMessage(1000);
					}
				}
			} else if (ori == 2) {
				if (oriCopy != 2) {
					oriCopy = 2;
					if (mSearchBar.getY() < 0) {
						// Reverses the upward run: -mBarHeight back to 0 over 800ms.
						scroller.startScroll(0, -mBarHeight, 0, mBarHeight, 800);
						isExhibition = false;
						onExhibition(false);
						isMoving = true;
						handler.removeMessages(1000);
						handler.sendEmptyMessage(1000);
					}
				}
			}
		}
	}

	public void setSlideEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public boolean isExhibition() {
		return isExhibition;
	}

	public boolean isMoving() {
		return isMoving;
	}

	public void autoSmoothShow(boolean isShow) {
		// Acts only when the bar is up for a show, or down for a hide, and the oriCopy guard in
		// processSearchBarAnim still applies.
		if (isShow) {
			if (isExhibition) {
				ori = 2;
				processSearchBarAnim();
			}
		} else {
			if (!isExhibition) {
				ori = 1;
				processSearchBarAnim();
			}
		}
	}

	/**
	 * Jumps without animation; mSearchBar is taken from child 0 here if no animation has set it yet.
	 */
	public void immediateShow(boolean isShow) {
		if (mSearchBar == null && getChildCount() > 1) {
			mSearchBar = getChildAt(0);
		}
		if (mSearchBar == null) {
			return;
		}
		// Setting ori and oriCopy along with the margin means a later swipe in the same direction
		// will not re-run the animation.
		if (isShow) {
			if (isExhibition) {
				isExhibition = false;
				ori = 2;
				oriCopy = 2;
				LayoutParams lp = (LayoutParams) mSearchBar.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
				mSearchBar.setLayoutParams(lp);
			}
		} else {
			if (!isExhibition) {
				isExhibition = true;
				ori = 1;
				oriCopy = 1;
				LayoutParams lp = (LayoutParams) mSearchBar.getLayoutParams();
				lp.setMargins(0, -mBarHeight, 0, 0);
				mSearchBar.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Called when each animation starts, with true when the bar begins moving up. The body is
	 * empty here, and it is public so subclasses can override it.
	 */
	public void onExhibition(boolean isShow) {

	}
}
