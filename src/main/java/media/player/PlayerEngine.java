/*
 * Runs media playback for two lazily created engines, getInstance and getSharedInstance, which
 * share a static application context. init must set that context before any source is opened,
 * because player configuration and audio focus use it. Each setSource variant stores the url,
 * headers, start position and error callback, then open reports 3001. handleAction(ACTION_OPEN)
 * then tears down any old player and, only while a view is attached, builds a new one in
 * openSource and prepares it asynchronously. preparedListener starts playback unless pause() has
 * set 3005 in the meantime, then seeks to the start position. start2, pause and stop2 go through
 * handleAction, which checks the state code before touching the player.
 */
package media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.media.TimedText;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;

import com.dratenex.browser.affairs.FlurryAnalytics;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import belderio.media.PlayerCallback;
import belderio.media.PlayerView;

/**
 * Wraps one MediaPlayer with an integer state code and forwards events to a weakly held
 * PlayerCallback.
 */
public class PlayerEngine {

	private static Context appContext;

	/**
	 * Two independent engines, each with its own player, state and view.
	 */
	private static PlayerEngine sharedInstance;
	private static PlayerEngine instance;

	/**
	 * Starts empty, so every get() returns null and events are dropped until setView supplies a
	 * view.
	 */
	private WeakReference viewRef = new WeakReference(null);
	private ErrorCallback errorCallback;
	/**
	 * When non-empty, handed to setDataSource(Context, Uri, Map) instead of the plain url.
	 */
	private HashMap headers = new HashMap();

	private boolean prepared;
	private int duration;
	private String url;
	/**
	 * Milliseconds, passed to seekTo after preparation; 0 means no seek.
	 */
	private long startPosition;

	private final int ACTION_OPEN = 1001;
	private final int ACTION_PAUSE = 1002;
	private final int ACTION_START = 1003;
	private final int ACTION_NOTIFY = 1004;
	private final int ACTION_STOP = 1005;

	private MediaPlayer mediaPlayer;
	/**
	 * Begins at 3008, the value isStopped tests for, so start2 and pause do nothing until a source
	 * is opened.
	 */
	private int state = 3008;

	private OnPreparedListener preparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			duration = mp.getDuration();
			prepared = true;
			// A pause() during preparation leaves 3005 here. The prepared player is then not
			// started until start2 resumes it through the 3005 branch of ACTION_START.
			if (state != 3005) {
				setState(3003);
				mediaPlayer.start();
				setState(3004);
			}

			// Runs even when paused; for example, setSourceAt(url, 90000, cb) seeks to 90 s once
			// prepared.
			if (startPosition > 0) mediaPlayer.seekTo((int) startPosition);
		}
	};

	private OnBufferingUpdateListener bufferingListener = new OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer player, int percent) {
			PlayerCallback view = (PlayerCallback) viewRef.get();
			if (view != null) {
				view.onBufferingUpdate(percent);
			}
		}
	};

	private OnCompletionListener completionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			PlayerCallback view = (PlayerCallback) viewRef.get();
			if (view != null) {
				view.onCompletion();
			}
		}
	};

	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// 清空播放器
			if (mediaPlayer != null) {
				// stop may throw IllegalStateException in the error state. Swallowing it keeps
				// release running, and the null field makes later calls skip the player.
				try {
					mediaPlayer.stop();
				} catch (IllegalStateException e) {}
				mediaPlayer.release();
				mediaPlayer = null;
			}

			setState(3008);

			String err = buildErrorMessage(what, extra);

			PlayerCallback view = (PlayerCallback) viewRef.get();
			if (view != null) {
				view.onError(err);
			}

			if (errorCallback != null) {
				errorCallback.onError3(err);
			}

			// Returning true marks the error as handled, so the completion listener is not also
			// called.
			return true;
		}
	};

	private OnInfoListener infoListener = new OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			PlayerCallback view = (PlayerCallback) viewRef.get();
			if (view != null) {
				view.onInfo(what, extra);
			}

			return true;
		}
	};

	private OnSeekCompleteListener seekListener = new OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			PlayerCallback view = (PlayerCallback) viewRef.get();
			if (view != null) {
				// Seek completion is reported to the view as 3007 without changing this engine's
				// own state.
				view.onPlayerState(3007);
			}
		}
	};

	private OnVideoSizeChangedListener videoSizeListener = new OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			PlayerCallback view = (PlayerCallback) viewRef.get();
			if (view != null) {
				view.onVideoSizeChanged(width, height);
			}
		}
	};

	private OnTimedTextListener timedTextListener = new OnTimedTextListener() {
		@Override
		public void onTimedText(MediaPlayer mp, TimedText text) {
			PlayerCallback view = (PlayerCallback) viewRef.get();
			if (view != null) {
				view.onTimedText(text);
			}
		}
	};

	private SurfaceListener surfaceCallback = new SurfaceListener() {
		@Override
		public void onSurfaceAttached(Surface surface) {
			// Ignored once stopped, so a Surface arriving after stop2 is not attached.
			if (mediaPlayer != null && state != 3008) {
				mediaPlayer.setSurface(surface);
			}
		}

		@Override
		public void onSurfaceDetached() {

		}
	};

	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focus) {
			PlayerCallback view = (PlayerCallback) viewRef.get();
			if (view != null) {
				view.onAudioFocusChange(focus);
			}
		}
	};

	public interface ErrorCallback {

		public void onError3(String message);
	}

	private PlayerEngine() {
	}

	private void open() {
		setState(3001);

		handleAction(ACTION_OPEN);
	}

	/**
	 * Every state change is pushed to the view straight away when one is attached.
	 */
	private void setState(int value) {
		state = value;

		PlayerCallback view = (PlayerCallback) viewRef.get();
		if (view != null) {
			view.onPlayerState(state);
		}
	}

	public static void init(Context context) {
		if (context == null) {
			throw new RuntimeException("Manager can't init!");
		}

		// Only the application context is kept, so the static field does not hold the caller's
		// context.
		appContext = context.getApplicationContext();
	}

	public static PlayerEngine getInstance() {
		if (instance == null) {
			instance = new PlayerEngine();
		}

		return instance;
	}

	public static PlayerEngine getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new PlayerEngine();
		}

		return sharedInstance;
	}

	private void configurePlayer() {
		try {
			// 设置音频流类型
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			//锁屏也能播放
			mediaPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);

			//保持屏幕常亮
			mediaPlayer.setScreenOnWhilePlaying(true);

			Log.i("MediaPlayer", "基础兼容性配置完成");
		}
		catch (Exception e) {
			Log.w("MediaPlayer", "配置兼容性参数失败: " + e.getMessage());
		}
	}

	/**
	 * Joins one text for what and one for extra; unlisted codes appear as numbers. For
	 * what=MEDIA_ERROR_UNKNOWN and extra=MEDIA_ERROR_IO, the result is 播放错误 - 未知错误, IO错误(文件或网络问题).
	 */
	private String buildErrorMessage(int what, int extra) {
		StringBuilder error = new StringBuilder();
		error.append("播放错误 - ");

		// 主要错误类型
		switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				error.append("媒体服务器死亡");
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				error.append("未知错误");
				break;
			default:
				error.append("错误类型:").append(what);
		}

		error.append(", ");

		// 次要错误代码
		switch (extra) {
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				error.append("不支持的媒体格式");
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				error.append("媒体格式错误");
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				error.append("IO错误(文件或网络问题)");
				break;
			case Integer.MIN_VALUE:
				error.append("底层系统错误");
				break;
			case -110: // MEDIA_ERROR_TIMED_OUT
				error.append("操作超时");
				break;
			default:
				error.append("额外错误代码:").append(extra);
		}

		return error.toString();
	}

	/**
	 * 处理各种操作
	 * @param action 各种操作标志
	 */
	private void handleAction(int action) {
		switch (action) {
			case ACTION_OPEN:
				// Reset first, so getProgress and seekToFraction refuse to work while the source
				// reopens.
				prepared = false;
				duration = 0;

				// The view sees onCompletion and then 3008 for the old player, but only if one
				// existed.
				if (mediaPlayer != null) {
					try {
						mediaPlayer.stop();
					} catch (IllegalStateException e) {}
					mediaPlayer.release();
					mediaPlayer = null;

					PlayerCallback view = (PlayerCallback) viewRef.get();
					if (view != null) {
						view.onCompletion();
					}

					setState(3008);
				}

				// With no view attached, nothing is opened and the state stays at 3001, or at 3008
				// after a teardown. A reload after setView opens it.
				PlayerCallback view = (PlayerCallback) viewRef.get();
				if (view != null) {
					if (openSource()) {
						setState(3002);
					}
					else {
						setState(3008);
					}
				}
				break;

			case ACTION_PAUSE:
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				break;

			case ACTION_START:
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					// Resumes a player left in 3005 or 3007; the second check starts one still at
					// 3003.
					if (state == 3005 || state == 3007) {
						mediaPlayer.start();
						setState(3004);
					}
				}

				if (mediaPlayer != null && state == 3003) {
					mediaPlayer.start();
					setState(3004);
				}
				break;

			case ACTION_NOTIFY:
				// Reports 3006 to the view without changing the stored state.
				if (mediaPlayer != null && (state == 3004 || state == 3005)) {
					PlayerCallback view1 = (PlayerCallback) viewRef.get();
					if (view1 != null) {
						view1.onPlayerState(3006);
					}
				}
				break;

			case ACTION_STOP:
				if (mediaPlayer != null) {
					try {
						mediaPlayer.stop();
					} catch (IllegalStateException e) {}
					mediaPlayer.release();
					duration = 0;
					mediaPlayer = null;

					// stop2 has already written 3008 without notifying anyone; this setState tells
					// the view, but only when a player existed.
					setState(3008);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Returns true once prepareAsync has been queued, and false after reporting the exception to
	 * the view and to the ErrorCallback.
	 */
	private boolean openSource() {
		try {
			Uri uri = Uri.parse(url);

			mediaPlayer = new MediaPlayer();

			configurePlayer();
			// headers must not be null: size() would throw, and the catch below would report it as
			// an error.
			if (headers.size() > 0) {
				// The header-taking setDataSource is looked up by reflection and called with the
				// application context.
				Method method = mediaPlayer.getClass().getMethod("setDataSource", Context.class, Uri.class, Map.class);
				method.invoke(mediaPlayer, appContext, uri, headers);
			}
			else {
				mediaPlayer.setDataSource(url);
			}

			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setOnInfoListener(infoListener);
			mediaPlayer.setOnSeekCompleteListener(seekListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			mediaPlayer.setOnTimedTextListener(timedTextListener);
			// The caller has already checked that the view is non-null; attachSurfaceCallback also
			// registers surfaceCallback for later Surfaces.
			mediaPlayer.setSurface(((PlayerCallback) viewRef.get()).attachSurfaceCallback(surfaceCallback));

			requestAudioFocus3();

			// Any url beginning with http, https included, sets PlayerView's static online flag,
			// which also picks the analytics event below.
			if (url.startsWith("http"))
				PlayerView.onlinePlayback = true;
			else
				PlayerView.onlinePlayback = false;

			mediaPlayer.prepareAsync();

			if (PlayerView.onlinePlayback)
				FlurryAnalytics.OnPlayOnline();
			else
				FlurryAnalytics.OnPlayResource();

			return true;
		}
		catch (Exception e) {
			setState(3008);

			String err = e.toString();

			PlayerCallback view = (PlayerCallback) viewRef.get();
			if (view != null) {
				view.onError(err);
			}

			if (errorCallback != null) {
				errorCallback.onError3(err);
			}

			return false;
		}
	}

	private void requestAudioFocus3() {
		AudioManager manager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		manager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	public void start2() {
		if (isStopped()) return;
		handleAction(ACTION_START);
	}

	public void pause() {
		if (isStopped()) return;
		// Setting 3005 before pausing also stops a preparation still in flight from starting
		// playback by itself.
		setState(3005);
		handleAction(ACTION_PAUSE);
	}

	/**
	 * Reopens with the stored url, headers, start position and error callback.
	 */
	public void reload() {
		open();
	}

	public void stop2() {
		state = 3008;
		handleAction(ACTION_STOP);
	}

	public void seekToFraction(float fraction) {
		// Out-of-range fractions are ignored. With a duration of 200000 and a fraction of 0.25,
		// this seeks to 50000.
		if (mediaPlayer != null && prepared && fraction >= 0f && fraction <= 1f && state != 3008) {
			mediaPlayer.seekTo((int) (duration * fraction));
		}
	}

	public void setView(PlayerCallback value) {
		// Clearing first means a null argument leaves the engine with no view.
		viewRef.clear();
		if (value != null) {
			viewRef = new WeakReference(value);
			if (mediaPlayer != null) {
				// A new view receives the current player's output and at once learns the current
				// state.
				mediaPlayer.setSurface(value.attachSurfaceCallback(surfaceCallback));
			}
			value.onPlayerState(state);
		}
	}

	public void setSource(String url, Map headers) {
		this.url = url;
		// The cast accepts a HashMap or null; any other Map type throws ClassCastException.
		this.headers = (HashMap) headers;
		this.startPosition = 0;

		// This variant drops any callback set by an earlier call.
		this.errorCallback = null;

		open();
	}

	public void setSourceWithCallback(String url, Map headers, ErrorCallback callback) {
		this.url = url;
		this.headers = (HashMap) headers;
		this.startPosition = 0;

		this.errorCallback = callback;

		open();
	}

	/**
	 * Keeps whatever headers the previous call set.
	 */
	public void setSourceAt(String url, long position, ErrorCallback callback) {
		this.url = url;
		this.startPosition = position;
		this.errorCallback = callback;

		open();
	}

	public int getCurrentPosition() {
		if (mediaPlayer != null) {
			try {
				return mediaPlayer.getCurrentPosition();
			}
			catch (Exception e) {
				// Any exception from the player, such as an illegal state, reads as 0.
				return 0;
			}
		}

		return 0;
	}

	public int getDuration() {
		return (int) duration;
	}

	public float getProgress() {
		try {
			if (mediaPlayer != null && prepared && state != 3008) {
				// Current position divided by the cached duration: at 30000 of 120000, this gives
				// 0.25.
				return (mediaPlayer.getCurrentPosition() / (float) duration);
			}
		}
		catch (Exception e) {

		}

		return 0f;
	}

	public PlayerCallback getView() {
		return (PlayerCallback) viewRef.get();
	}

	public boolean isPaused() {
		return state == 3005;
	}

	public boolean isPlaying() {
		// Asks the player itself, so a paused or still-preparing player reports false.
		if (mediaPlayer != null && state != 3008) {
			return mediaPlayer.isPlaying();
		}

		return false;
	}

	public boolean isStopped() {
		return state == 3008;
	}
}
