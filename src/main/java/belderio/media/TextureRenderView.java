package belderio.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that the players draw into. Once the video size is known (setVideoSize), it
 * measures itself to the largest size of the video's aspect ratio that fits the space given.
 */
public class TextureRenderView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public TextureRenderView(Context context) {
        super(context);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int w, int h) {
        // An unchanged size is skipped, so repeated reports of the same size cost no layout pass.
        if (w == videoWidth && h == videoHeight)
            return;
        videoWidth = w;
        videoHeight = h;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a positive size is known, it measures like a plain TextureView.
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        if (wMode == MeasureSpec.UNSPECIFIED && hMode == MeasureSpec.UNSPECIFIED) {
            width = videoWidth;
            height = videoHeight;
        } else if (hMode == MeasureSpec.UNSPECIFIED) {
            // Only the height is free: keep the width and derive the height. The product is done
            // in long so width * videoHeight cannot overflow int.
            height = (int) ((long) width * videoHeight / videoWidth);
        } else if (wMode == MeasureSpec.UNSPECIFIED) {
            width = (int) ((long) height * videoWidth / videoHeight);
        } else if ((long) videoWidth * height > (long) width * videoHeight) {
            // video wider than the space: full width, less height
            height = (int) ((long) width * videoHeight / videoWidth);
        } else {
            // video taller than the space: full height, less width
            width = (int) ((long) height * videoWidth / videoHeight);
        }
        // E.g. a 1920x1080 video in an exact 1080x1920 space is wider, so it measures 1080x607
        // (1080*1080/1920, truncated).
        setMeasuredDimension(width, height);
    }
}
