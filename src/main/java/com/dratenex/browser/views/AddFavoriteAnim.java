/*
 * Plays a two-phase "add to favorites" animation over the screen. First a snapshot of the web view
 * shrinks toward its own center while a yellow square grows there; then the square flies along a
 * curve into the favorite button, after which the view removes itself and fires the callback.
 * calculationAnimation must be called before the first draw, because that draw reads the two views
 * it stores. Each draw advances the state (first scale, then path length) and calls invalidate, so
 * the pace is set by frame count, not by time. While shown, the view holds focus and swallows key
 * events.
 */
package com.dratenex.browser.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import belderio.CL;
import belderio.CLCB;

public class AddFavoriteAnim extends View {
    /**
     * 第一次显示此view是为true，onLayout与onAttachedToWindow都可能触发
     */
    private boolean isFirstDraw = true;
    /**
     * Half of CL.DipToPix(getContext(), 32), used as the half-width of the yellow square.
     */
    private int favWHhalf = 0;
    private Bitmap bitmap;
    private Rect bitmapSrc = new Rect();
    private RectF bitmapDest =  new RectF();
    private Rect btnFavBound = new Rect();
    private Rect webviewBound = new Rect();
    private int[] location = new int[2];
    /**
     * Shrink progress starts at 0.01 and grows by 0.036 per frame, so the first phase lasts 28
     * frames: 0.982 still passes the <=1 check and becomes 1.018.
     */
    private float scale = 0.01f;
    private Paint paint;
    private View btnFav;
    private View webView;
    private CLCB.CB cber;

    private Path path;
    private PathMeasure pathMeasure = new PathMeasure();
    private float[] pLocation = new float[2];
    /**
     * Distance along the path where the square is drawn; calculationAnimation resets it to 0, so
     * the first path frame sits at the web view's center.
     */
    private float pCrtLength = 0;
    private float pBaseStep = 0;
    /**
     * The distance is pBaseStep*times², and times grows by 0.18 per frame, so the square speeds
     * up: 1, then about 1.39, then 1.85 steps.
     */
    private float times = 1;

    public AddFavoriteAnim(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Focusable and clickable so this view takes the keys (see dispatchKeyEvent) and the
        // touches instead of the views beneath it.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);

        favWHhalf = CL.DipToPix(getContext(), 32)/2;
        pBaseStep = CL.DipToPix(getContext(), 4);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
        // Attaching restarts the shrink phase. pCrtLength is not reset here; only
        // calculationAnimation resets it.
        isFirstDraw = true;
        scale = 0.01f;
        times = 1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap();
        scale = 0.01f;
        times = 1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed) {
            // A layout change forces the bounds and path to be recomputed on the next draw; any
            // snapshot still held is reused.
            isFirstDraw = true;
        }
    }

    private void recycleBitmap() {
        if(bitmap!=null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Stores the source view, the target button and the callback, and rearms the first-draw setup.
     */
    public void calculationAnimation(View btn, View view, CLCB.CB finishBack) {
        isFirstDraw = true;
        pCrtLength = 0;
        btnFav = btn;
        webView = view;
        cber = finishBack;
    }

    private void calculation() {
        webView.setDrawingCacheEnabled(true);
        // The snapshot is taken only when none is held. It is copied out of the drawing cache, and
        // its full size becomes the source rectangle.
        if(bitmap==null) {
            Bitmap bt = webView.getDrawingCache();
            bitmap = Bitmap.createBitmap(bt);
            bt.recycle();
            webView.setDrawingCacheEnabled(false);
            bitmapSrc.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        int mm[] = new int[2];
        // Both bounds are read in screen coordinates here; draw then shifts them.
        btnFav.getLocationOnScreen(mm);
        btnFavBound.set(mm[0], mm[1], mm[0]+btnFav.getWidth(), mm[1]+btnFav.getHeight());
        webView.getLocationOnScreen(mm);
        webviewBound.set(mm[0], mm[1], mm[0]+webView.getWidth(), mm[1]+webView.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        if(isFirstDraw) {
            isFirstDraw = false;
            calculation();

            // Subtracts this view's position in its window from both rectangles, so the bounds
            // line up with this canvas.
            getLocationInWindow(location);
            btnFavBound.set(btnFavBound.left-location[0], btnFavBound.top-location[1], btnFavBound.right-location[0], btnFavBound.bottom-location[1]);
            webviewBound.set(webviewBound.left-location[0], webviewBound.top-location[1], webviewBound.right-location[0], webviewBound.bottom-location[1]);

            float xp1 = (webviewBound.right-webviewBound.left)/2.0f+webviewBound.left;
            float yp1 = (webviewBound.bottom-webviewBound.top)/2.0f+webviewBound.top;
            float xa2 = (btnFavBound.right-btnFavBound.left)/2.0f+btnFavBound.left;
            float ya2 = (btnFavBound.bottom-btnFavBound.top)/2.0f+btnFavBound.top;
            path = new Path();
            path.moveTo(xp1, yp1);
            // Quadratic curve from the web view's center to the button's center. The control point
            // scales the start by 0.9 in x and 1.6 in y, so a start of (540, 900) bends through
            // (486, 1440).
            path.quadTo(xp1*0.9f, yp1*1.6f, xa2, ya2);
            pathMeasure.setPath(path, false);
        }

        if(scale<=1) {
            scale += 0.036f;
            if(scale<0.96f) {
                // Each side is inset by half of scale times the size. At scale 0.5, a
                // 1000-pixel-wide snapshot is drawn 500 wide around the same center.
                float xpanding = (webviewBound.right-webviewBound.left)*scale/2;
                float ypanding = (webviewBound.bottom-webviewBound.top)*scale/2;
                bitmapDest.set(webviewBound.left+xpanding, webviewBound.top+ypanding, webviewBound.right-xpanding, webviewBound.bottom-ypanding);
                canvas.drawBitmap(bitmap, bitmapSrc, bitmapDest, null);
            } else {
                // Once scale reaches 0.96 the snapshot is freed; recycleBitmap acts only while a
                // bitmap is held.
                recycleBitmap();
            }

            if(scale>0.6f) {
                float xp1 = (webviewBound.right-webviewBound.left)/2.0f+webviewBound.left;
                float yp1 = (webviewBound.bottom-webviewBound.top)/2.0f+webviewBound.top;
                // v runs from 0 at scale 0.6 to 1 at scale 1. Scale 0.8 gives v = 0.5, a square
                // half its final size, so the square reaches the size used on the path.
                float v = 1.0f-(1-scale)/0.4f;
                float wh = favWHhalf*v;
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(xp1-wh, yp1-wh, xp1+wh, yp1+wh, paint);
            }
            this.invalidate();
        } else {
            // Stops once the distance passes the curve length, so the last square drawn may fall
            // short of the exact end point.
            if(pCrtLength<=pathMeasure.getLength()) {
                pathMeasure.getPosTan (pCrtLength, pLocation, null);
                float xp1 = pLocation[0];
                float yp1 = pLocation[1];
                int wh = favWHhalf;

                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(xp1-wh, yp1-wh, xp1+wh, yp1+wh, paint);

                pCrtLength = pBaseStep*(times*times);
                times = times+0.18f;
                this.invalidate();
            } else {
                ((ViewGroup)getParent()).removeView(this);

                // After the view has removed itself from its parent, calls onCB on the stored
                // callback if one was given.
                if(cber!=null) {
                    cber.onCB();
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true for every key event, so keys, including Back, are consumed here while the
        // animation runs.
        return true;
    }
}
