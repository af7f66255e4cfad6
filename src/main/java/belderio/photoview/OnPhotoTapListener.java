package belderio.photoview;

import android.widget.ImageView;

/**
 * Receives taps that land on the displayed drawable itself.
 */
public interface OnPhotoTapListener {

    /**
     * Register an implementation to hear about images getting tapped and the
     * location of those taps
     */
    void onPhotoTap(ImageView view, float x, float y);

}
