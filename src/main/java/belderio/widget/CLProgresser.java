/*
 * Draws a rounded progress bar: a gray pill as the background, the major fraction as the same pill
 * clipped to that share of the width, and optionally the minor fraction as a thin strip along the
 * bottom edge. set_progress clamps both values and requests a redraw through postInvalidate.
 */
package belderio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Rounded progress bar with a major value and an optional minor value
 */

public class CLProgresser extends View {
    private int color_bg;
    private int color_major;
    private int color_minor;
    private Paint paint;
    private RectF rect;
    private float v_major;
    private float v_minor;
    private boolean show_minor;

    public CLProgresser(Context context) {
        super(context);
        color_bg=Color.GRAY;
        color_major=0xff0075a9;
        color_minor=0xffc0d62d;
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        rect=new RectF();
    }

    /**
     * The minor strip is drawn only after this is set true; it starts false.
     */
    public void set_show_minor(boolean x) {
        this.show_minor = x;
    }

    /**
     * Clamps to 0..1, e.g. 1.4 is stored as 1 and -0.2 as 0.
     */
    public void set_progress(float major, float minor){
        v_major=major;
        v_minor=minor;
        if(major<0)v_major=0;
        else if(major>1)v_major=1;
        if(minor<0)v_minor=0;
        else if(minor>1)v_minor=1;
        postInvalidate();
    }
    public float get_process_major(){
        return v_major;
    }
    public float get_process_minor(){
        return v_minor;
    }
    @Override
    public void draw(Canvas canvas) {
        int w=getWidth();
        float h=getHeight();
        // A radius of half the height makes both ends semicircular.
        float r=h/2f;
        //bkg
        paint.setColor(color_bg);
        rect.set(0,0,w,h);
        canvas.drawRoundRect(rect,r,r,paint);
        //major
        if(v_major>0){
            canvas.save();
            paint.setColor(color_major);
            // Clipping the full pill keeps its left end round and cuts the right straight; width
            // 200 at 0.25 fills 50 px.
            canvas.clipRect(0,0,w*v_major,h);
            canvas.drawRoundRect(rect,r,r,paint);
            canvas.restore();
        }
        //minor
        if(show_minor && v_minor>0){
            canvas.save();
            paint.setColor(color_minor);
            // The clip starts at 86% of the height, so height 50 shows only rows 43 to 50.
            canvas.clipRect(0,0.86f*h,w*v_minor,h);
            canvas.drawRoundRect(rect,r,r,paint);
            canvas.restore();
        }
    }
}
