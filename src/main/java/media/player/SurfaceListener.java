/*
 * Callbacks that tell a player when a view's Surface is attached or detached.
 */
package media.player;

import android.view.Surface;

public interface SurfaceListener {

	public void onSurfaceAttached(Surface surface);

	public void onSurfaceDetached();
}
