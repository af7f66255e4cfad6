/*
 * Manager passes this to FetchRender so the view can swap its Surface later.
 */
package belderio.media;

import android.view.Surface;

/**
 * 提供TextureView的生命事件回调接口
 */
public interface IPlayerSurface {
	void setSurfaceWhenAvailable(Surface surface);
	void invalidSurfaceWhenDestroyed();
}
