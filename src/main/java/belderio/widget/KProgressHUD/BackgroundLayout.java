/*
 * Rounds a LinearLayout's corners from its constructor: an outline provider reports a rounded
 * rectangle the size of the view, and clipping to that outline trims the background and children
 * alike.
 */
package belderio.widget.KProgressHUD;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * Root of the HUD (layout kprogresshud_hud): a LinearLayout whose background and content are
 * clipped to rounded corners.
 */
public class BackgroundLayout extends LinearLayout {
    private static final float CORNER_DP = 10;

    public BackgroundLayout(Context context) {
        this(context, null);
    }

    public BackgroundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Worked out once in pixels, e.g. 10 dp at density 2 gives 20 px.
        final float radius = CORNER_DP * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's current size, so the outline follows any later resize.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
