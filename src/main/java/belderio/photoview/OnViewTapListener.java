package belderio.photoview;

import android.view.View;

/**
 * Receives taps anywhere on the view, given in view coordinates.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on a ImageView.
     */
    void onViewTap(View view, float x, float y);
}
