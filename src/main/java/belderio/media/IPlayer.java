/*
 * Callbacks a view implements so Manager can drive it and forward player status, info, errors,
 * size, subtitles, buffering, completion and audio focus; the nested interfaces carry first-frame
 * and screen-mode events.
 */
package belderio.media;

import android.media.TimedText;
import android.view.Surface;

import com.dratenex.browser.entities.ResourceEntity;

public interface IPlayer {
	Surface FetchRender(IPlayerSurface callback);
	void onStatusChange(int status);
	void onInfo(int what, int extra);
	void onError(String error);
	void onVideoSizeChanged(int width, int height);
	void onTimedText(TimedText text);
	void onBuffering(int percent);
	/**
	 * Manager sends this when a new start tears down a running player; the natural end of playback
	 * arrives as onAutoCompletion.
	 */
	void onCompletion();
	void onAutoCompletion();
	void OnAudioFocusChange(int phase);
	
	public static interface OnFirstRender{
		void onFirstRender();
	}
	
	public static interface OnPlayEvent{
		void onTriggerUI(boolean isShow);
		void onFullScreen();
		void onSmallScreen();
		void onCloseScreen();
		void onPlayerChangeSource(ResourceEntity source);
	}
}
