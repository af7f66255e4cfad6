/*
 * Draws a rounded-rectangle bubble with a triangular arrow on its top or right edge. The fill uses
 * colorBG and the outline uses colorEdge. Setters only store values. draw() rebuilds the shared
 * Path from the current bounds and fields on every call, choosing the branch from directionMajor
 * and then from isLeftToRight (TOP) or isTopToBottom (RIGHT). For LEFT or BOTTOM the switch builds
 * nothing, so the path left by the previous draw is painted again. getPadding reports insets that
 * keep content clear of the arrow side and the corners.
 */
package com.dratenex.browser.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import belderio.CL;

public class ArrowBoundDrawable extends Drawable {


    //config arg
    public enum Direction{
        LEFT,TOP,RIGHT,BOTTOM
    }


    private int triangleHeight;
    private int triangleWidth;
    private int radius;
    private int strokeWidth;
    private int triangleOffset;

    private int colorBG=0xffffffff;
    private int colorEdge= 0xffaaaaaa;

    private Direction directionMajor= Direction.TOP;
    private boolean isLeftToRight = true;
    private boolean isTopToBottom= true;

    private Paint paint;
    private Path path;

    /**
     * Every size is set here through CL.DipToPix from 0 dp, and triangleOffset starts at 0. draw
     * and getPadding read these fields on each call.
     */
    public ArrowBoundDrawable(Context mContext) {
        super();
        triangleHeight = CL.DipToPix(mContext, 0);
        triangleWidth  = CL.DipToPix(mContext, 0);
        radius = CL.DipToPix(mContext, 0);
        strokeWidth = CL.DipToPix(mContext, 0);
        triangleOffset= 0;

        // One Paint and one Path are reused by every draw call, which avoids allocating during
        // drawing.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
    }

    /**
     * set the direction of drawable(with left(top) orientation)
     * @param direction
     */
    public void setDirection(Direction direction, boolean isLeftToRight ){
        // Only isLeftToRight changes here, so use this with TOP; setDirection2 is the counterpart
        // for RIGHT.
        this.directionMajor =direction;
        this.isLeftToRight=isLeftToRight;
    }

    /**
     * Only isTopToBottom changes here, leaving isLeftToRight as it was.
     */
    public void setDirection2(Direction direction, boolean isTopToBottom ){
        this.directionMajor =direction;
        this.isTopToBottom = isTopToBottom;
    }

    public void setColor(int color_bg , int color_edge){
        this.colorBG =color_bg;
        this.colorEdge=color_edge;
    }

    /**
     * set the offset of triangle,from the left or top
     * @param offset the offset value
     */
    public void setTriangleOffset(int offset){
        // The offset is the distance from the start edge to the arrow's centre. It is raised to at
        // least radius*2 + triangleWidth/2 so the arrow base clears the corner curve. Example:
        // radius 8, width 20 gives a minimum of 26, so 10 becomes 26; in the TOP left-to-right
        // case the base then starts at x = 16+strokeWidth, past the corner, which ends at
        // strokeWidth+8.
        this.triangleOffset = offset;

        if(offset < this.radius * 2 + this.triangleWidth / 2)
            this.triangleOffset = this.radius * 2 + this.triangleWidth / 2;
    }

    public int getTriangleOffset(){
        return this.triangleOffset;
    }

    @Override
    public void draw(Canvas canvas) {
        // center is the inset applied on every side. The outline runs strokeWidth inside the
        // bounds, so the stroke, which is centred on the path, stays inside the bounds.
        int realWidth =  this.getBounds().width();
        int realHeight = this.getBounds().height();
        int center = strokeWidth;

        switch (directionMajor){
            case TOP:
                if(isLeftToRight){
                    // Left base corner of the arrow. Example: offset 26, width 20, stroke 2 gives
                    // 18, so the tip is at x 28, y 2, the right base is at x 38, and the body's
                    // top edge sits at y 2+triangleHeight.
                    int startPointx = triangleOffset - this.triangleWidth / 2 + this.strokeWidth;
                    int startPointy = this.strokeWidth;

                    path.reset();

                    // The arrow is traced first (left base, tip, right base). The path then runs
                    // clockwise along the top, right side, bottom and left side; every corner is a
                    // quadTo whose control point is the sharp corner and whose endpoints lie
                    // radius away.
                    path.moveTo(startPointx,
                            startPointy + this.triangleHeight);
                    path.lineTo(startPointx + this.triangleWidth / 2 ,
                            center);
                    path.lineTo(startPointx + this.triangleWidth,
                            startPointy + this.triangleHeight);

                    //分三段计算，从左到右
                    path.lineTo(realWidth - center - this.radius ,
                            startPointy + this.triangleHeight);
                    //绘制连接点位
                    path.quadTo(realWidth - center,
                            startPointy + this.triangleHeight ,
                            realWidth - center,
                            startPointy + this.triangleHeight + this.radius);
                    //绘制右边边界线
                    path.lineTo(realWidth - center,
                            realHeight - center - this.radius);

                    //绘制右下角点位
                    path.quadTo(realWidth - center,
                            realHeight - center ,
                            realWidth - center - this.radius,
                            realHeight - center );

                    //绘制底部边界线
                    path.lineTo(center + this.radius ,
                            realHeight - center);
                    //绘制左下角点位
                    path.quadTo(center,
                            realHeight - center ,
                            center,
                            realHeight - center - this.radius);
                    //绘制左边边界线
                    path.lineTo(center ,
                            startPointy + this.triangleHeight + this.radius);
                    //绘制左上角点位
                    path.quadTo(center,
                            startPointy + this.triangleHeight ,
                            center+radius,
                            startPointy + this.triangleHeight);

                    // close() adds the straight segment from the end of the top-left corner back
                    // to the arrow's left base, which forms the top edge left of the arrow.
                    path.close();
                }else{
                    int startPointy = this.strokeWidth;

                    path.reset();

                    //分三段计算，从右往左
                    path.moveTo(realWidth - center - this.triangleWidth - (triangleOffset - this.triangleWidth / 2),
                            startPointy + this.triangleHeight);
                    path.lineTo(realWidth - center - this.triangleWidth - (triangleOffset - this.triangleWidth / 2) + this.triangleWidth / 2 ,
                            center);
                    path.lineTo(realWidth - center - (triangleOffset - this.triangleWidth / 2),
                            startPointy + this.triangleHeight);

                    //分三段计算，从左到右
                    path.lineTo(realWidth - center - this.radius ,
                            startPointy + this.triangleHeight);
                    //绘制连接点位
                    path.quadTo(realWidth - center,
                            startPointy + this.triangleHeight ,
                            realWidth - center,
                            startPointy + this.triangleHeight + this.radius);
                    //绘制右边边界线
                    path.lineTo(realWidth - center,
                            realHeight - center - this.radius);

                    //绘制右下角点位
                    path.quadTo(realWidth - center,
                            realHeight - center ,
                            realWidth - center - this.radius,
                            realHeight - center );

                    //绘制底部边界线
                    path.lineTo(center + this.radius ,
                            realHeight - center);
                    //绘制左下角点位
                    path.quadTo(center,
                            realHeight - center ,
                            center,
                            realHeight - center - this.radius);
                    //绘制左边边界线
                    path.lineTo(center ,
                            startPointy + this.triangleHeight + this.radius);
                    //绘制左上角点位
                    path.quadTo(center,
                            startPointy + this.triangleHeight ,
                            center+radius,
                            startPointy + this.triangleHeight);
                    path.close();
                }

                break;
            case RIGHT:
                if(isTopToBottom){
                    // startPointx is the body's right edge; the tip reaches triangleHeight further
                    // out, at realWidth-strokeWidth.
                    int startPointx = realWidth - this.triangleHeight - this.strokeWidth;
                    // Unlike TOP, the arrow vertices are shifted down by radius below. Example:
                    // offset 26, width 20, stroke 2, radius 8 gives startPointy 18, base ends at y
                    // 26 and 46, and the tip at y 36.
                    int startPointy = triangleOffset - this.triangleWidth / 2 + this.strokeWidth;

                    path.reset();

                    //绘制三角形
                    path.moveTo(startPointx,
                            startPointy + this.radius);
                    // The tip lies on the vertical centre of the base, triangleHeight to the right
                    // of the body edge.
                    path.lineTo(startPointx + this.triangleHeight,
                            startPointy + this.triangleWidth / 2 + this.radius);
                    path.lineTo(startPointx,
                            startPointy + this.triangleWidth + this.radius);

                    //绘制右边界线
                    path.lineTo(startPointx,
                            realHeight - center - this.radius);
                    //绘制右下角点位
                    path.quadTo(startPointx,
                            realHeight - center ,
                            startPointx-this.radius,
                            realHeight - center );

                    //绘制底部边界线
                    path.lineTo(center + this.radius,
                            realHeight - center);
                    //绘制左下角点位
                    path.quadTo(center,
                            realHeight - center,
                            center ,
                            realHeight - center - this.radius);
                    //绘制左边边界线
                    path.lineTo(center,
                            center+this.radius);
                    //绘制左上角点位
                    path.quadTo(center,
                            center ,
                            center+this.radius,
                            center );

                    //绘制顶部边界线
                    path.lineTo(startPointx - this.radius,
                            center);

                    //绘制右上角点位
                    path.quadTo(startPointx,
                            center,
                            startPointx,
                            center + this.radius);
                    // Returns to the arrow's first base corner so the right edge above the arrow
                    // is closed explicitly before close().
                    path.lineTo(startPointx,
                            startPointy + this.radius);

                    path.close();
                }else{
                    int startPointx = realWidth - this.triangleHeight - this.strokeWidth;
                    // The offset counts from the bottom. The vertex expression below reduces to
                    // startPointy-center-radius. Example: height 100, offset 26, width 20, stroke
                    // 2, radius 8 gives startPointy 84, arrow base ends at y 74 and 54, and the
                    // tip at y 64.
                    int startPointy = realHeight - triangleOffset + this.triangleWidth / 2;

                    path.reset();

                    //绘制三角形
                    path.moveTo(startPointx,
                            realHeight - center - this.radius - (realHeight - startPointy));
                    // Vertices run upward here, which is the reverse order of the top-to-bottom
                    // branch, so the outline continues up the right side and around
                    // counter-clockwise.
                    path.lineTo(startPointx + this.triangleHeight,
                            realHeight - center - this.radius - (realHeight - startPointy) - this.triangleWidth / 2);
                    path.lineTo(startPointx,
                            realHeight - center - this.radius - (realHeight - startPointy) - this.triangleWidth);

                    //绘制右边界线
                    path.lineTo(startPointx,
                            this.radius + center);
                    //绘制右上角点位
                    path.quadTo(startPointx,
                            center ,
                            startPointx-this.radius,
                            center );

                    //绘制顶部边界线
                    path.lineTo(center + this.radius,
                            center);
                    //绘制左上角点位
                    path.quadTo(center,
                            center,
                            center ,
                            this.radius+center);
                    //绘制左边边界线
                    path.lineTo(center,
                            realHeight-center-this.radius);
                    //绘制左下角点位
                    path.quadTo(center,
                            realHeight-center ,
                            center+this.radius,
                            realHeight-center );

                    //绘制底部边界线
                    path.lineTo(startPointx - this.radius,
                            realHeight-center);

                    //绘制右下角点位
                    path.quadTo(startPointx,
                            center,
                            startPointx,
                            realHeight - center - this.radius);
                    path.lineTo(startPointx,
                            realHeight - center - this.radius - (realHeight - startPointy));

                    path.close();
                }
                break;
        }

        // The same path is filled first and stroked second, so the edge colour draws over the fill
        // boundary.
        paint.setColor(colorBG);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path,paint);

        paint.setColor(colorEdge);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path,paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent because pixels outside the rounded shape and the arrow are left
        // unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean getPadding(Rect padding) {
        switch (directionMajor){
            case TOP:
                // The side inset is strokeWidth*2 - strokeWidth/2 + 1. Examples: stroke 2 gives 4
                // and stroke 3 gives 6. The arrow side gets triangleHeight + radius and the bottom
                // gets radius.
                padding.set(strokeWidth * 2 - strokeWidth / 2 + 1,
                        triangleHeight + radius,
                        strokeWidth * 2 - strokeWidth / 2 + 1,
                        radius);
                break;
            case RIGHT:
                // For RIGHT the arrow's extra inset moves to the right side, and the top uses the
                // same stroke-based inset as the left.
                padding.set(strokeWidth * 2 - strokeWidth / 2 + 1,
                        strokeWidth * 2 - strokeWidth / 2 + 1,
                        triangleHeight + radius,
                        radius);
                break;
            // LEFT and BOTTOM leave the padding rect untouched, yet true is still returned below.
            case LEFT:
                break;
            case BOTTOM:
                break;
        }

        return true;
    }
}
