/*
 * Plays one URL through a MediaPlayer drawn onto a TextureRenderView inflated from a layout. It
 * reports completion, errors, buffering, the first rendered frame and video size to an optional
 * Listener. The player and the Surface can become ready in either order: setSource attaches a
 * Surface that already exists, and onSurfaceTextureAvailable attaches a new Surface to a player
 * that already exists, so whichever arrives second does the wiring. Each setSource call replaces
 * the previous player, and playback starts by itself once asynchronous preparation finishes. An
 * error or release2 releases the player and nulls the field.
 */
package media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import app.util.Logger;

import com.dratenex.browser.R;

import belderio.media.TextureRenderView;

public class LiveRender {

	private Context context;

	private FrameLayout container;

	private TextureRenderView renderView;

	private MediaPlayer mediaPlayer;

	/**
	 * Null until the texture is first available, and null again after it is destroyed; setSource
	 * attaches it only when it is set.
	 */
	private Surface surface;

	private boolean prepared;

	private Listener listener;

	private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {

			// A fresh Surface wraps each new texture and goes to the current player straight away,
			// if one exists.
			surface = new Surface(texture);

			if (mediaPlayer != null) {
				mediaPlayer.setSurface(surface);
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
			surface = null;
			// Returning true lets the TextureView release the texture itself once this returns.
			return true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture texture) {
		}
	};

	private OnPreparedListener preparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer player) {
			prepared = true;

			// Nothing else calls start, so playback begins here as soon as prepareAsync completes.
			mediaPlayer.start();
		}
	};

	private OnBufferingUpdateListener bufferingListener = new OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			//缓冲更新
		}
	};

	private OnCompletionListener completionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (listener != null) {
				listener.onCompletion2();
			}
		}
	};

	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// 清空播放器
			if (mediaPlayer != null) {
				// stop can throw IllegalStateException from the error state. It is swallowed so
				// that release still runs, and the null field makes the next setSource build a new
				// player.
				try {
					mediaPlayer.stop();
				} catch (IllegalStateException e) {}
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if (listener != null) {
				listener.onError2();
			}

			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	};

	private OnInfoListener infoListener = new OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// The not-playing codes are matched only to be ignored; buffering start and end become
			// onBuffering(true) and onBuffering(false).
			if (what == MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING || what == MediaPlayer.MEDIA_INFO_AUDIO_NOT_PLAYING) {
				// audio or video track not playing
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				if (listener != null) {
					listener.onBuffering(true);
				}
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				if (listener != null) {
					listener.onBuffering(false);
				}
			} else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				if (listener != null) {
					listener.onRenderStart();
				}
			}

			return false;
		}
	};

	private OnSeekCompleteListener seekListener = new OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {

		}
	};

	private OnVideoSizeChangedListener videoSizeListener = new OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// The render view receives the new dimensions before the listener is told.
			renderView.setVideoSize(width, height);

			if (listener != null) {
				listener.onVideoSizeChanged2(width, height);
			}
		}
	};

	private OnAudioFocusChangeListener audioFocusListener = new OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focus) {

		}
	};

	public LiveRender(Context context) {
		this.context = context;

		// Inflated without a parent; the caller places the container it gets from getView.
		this.container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.live_render, null);

		this.renderView = (TextureRenderView) container.findViewById(R.id.render);
		this.renderView.setSurfaceTextureListener(surfaceListener);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public View getView() {
		return container;
	}

	public void setSource(String url) {
		try {
			// If stop throws here, the outer catch logs it and no new player is created.
			if(mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			mediaPlayer = new MediaPlayer();
			
			configurePlayer();

			mediaPlayer.setDataSource(url);

			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setOnInfoListener(infoListener);
			mediaPlayer.setOnSeekCompleteListener(seekListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

			// If there is no Surface yet, onSurfaceTextureAvailable attaches one later.
			if (surface != null) {
				mediaPlayer.setSurface(surface);
			}

			requestAudioFocus2();

			// Returns at once; preparedListener starts playback when preparation finishes.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Any failure is only logged; the listener is not told.
			Logger.log("live render error:"+e.toString());
		}
	}

	/**
	 * Leaves the view and the Surface intact, so setSource can be called again afterwards.
	 */
	public void release2() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void configurePlayer() {
		// Failures here are logged and ignored, so setSource carries on with the player's
		// defaults.
		try {
			// 设置音频流类型
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			//锁屏也能播放
			mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

			//保持屏幕常亮
			mediaPlayer.setScreenOnWhilePlaying(true);

			Logger.log("MediaPlayer基础兼容性配置完成");
		}
		catch (Exception e) {
			Logger.log("配置MediaPlayer兼容性参数失败: " + e.getMessage());
		}
	}

	private void requestAudioFocus2() {
		// Focus is requested on every setSource, for STREAM_MUSIC with AUDIOFOCUS_GAIN; focus
		// changes reach a listener that does nothing.
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		manager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * Receives events from the player listeners above; onError2 arrives after the player has
	 * already been released.
	 */
	public interface Listener {
		public void onVideoSizeChanged2(int width, int height);

		public void onCompletion2();

		public void onError2();

		public void onBuffering(boolean value);

		public void onRenderStart();
	}
}
