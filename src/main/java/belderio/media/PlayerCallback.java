package belderio.media;

import android.media.TimedText;
import android.view.Surface;

import com.dratenex.browser.entities.ResourceEntity;

import media.player.SurfaceListener;

/**
 * What a player view (PlayerView) offers to the playback engine: its surface, and the engine's
 * events. The nested interfaces are the view's own listeners.
 */
public interface PlayerCallback {
    /** Listener of PlayerView for the user's actions on it. */
    interface PlayerEventListener {
        /**
         * Three separate exits, each with its own callback: close the view, leave full screen,
         * leave the play view.
         */
        void closePlayView();
        void exitFullScreen();
        void exitPlayView();
        /** an item of the play list was picked and starts playing */
        void onPlayListItem(ResourceEntity item);
    }

    /** Listener for the first rendered frame (PlayerView.setFisrtRenderListener). */
    interface RenderCallback {
    }

    /**
     * Sets the callback that gets the surface when it is made or torn down; returns the current
     * surface, or null if there is none yet.
     */
    Surface attachSurfaceCallback(SurfaceListener callback);

    /** Stops playback and resets the view. */
    void releaseRender();

    void onBufferingUpdate(int percent);

    void onCompletion();

    void onError(String msg);

    /** MediaPlayer info code, e.g. MEDIA_INFO_VIDEO_RENDERING_START */
    void onInfo(int what, int extra);

    void onSeekComplete(int mSeconds);

    void onTimedText(TimedText text);

    /**
     * Size of the video as the engine reports it. A view can pass it on, e.g. to
     * TextureRenderView.setVideoSize, to keep the aspect ratio.
     */
    void onVideoSizeChanged(int width, int height);

    /** engine state code (PlayerEngine: 3001 opening … 3008 stopped) */
    void onPlayerState(int state);

    /** AudioManager focus change; the view ignores it unless it overrides this. */
    default void onAudioFocusChange(int focusChange) {
    }
}
