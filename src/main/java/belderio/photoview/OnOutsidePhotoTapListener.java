/*
 * Single-method callback that is handed the ImageView involved.
 */
package belderio.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {

    void onOutsidePhotoTap(ImageView imageView);
}
