/*
 * A FrameLayout that builds the playback screen for a PlayerEngine and reacts to its
 * PlayerCallback events. The screen has a TextureView render surface, a play/pause button, top and
 * bottom bars, a seekable progress bar, a loading indicator and a slide-in playlist. The Surface
 * made when the texture becomes available goes to the SurfaceListener registered through
 * attachSurfaceCallback, and it is detached when the texture is destroyed. State codes from
 * onPlayerState drive the loader, keep-screen-on and the play/pause icon, while the inner Handler
 * hides controls after 4 s and refreshes progress every 500 ms. Three screen modes change touch
 * handling, and static fields keep the playlist, the chosen items and the last captured frame
 * shared across instances.
 */
package belderio.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.entities.ResourceEntity;
import com.dratenex.browser.widget.DragScaleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import belderio.CL;
import belderio.widget.CLWait;

import media.player.PlayerEngine;
import media.player.SurfaceListener;

import app.util.CommonUtil;

public class PlayerView extends FrameLayout implements PlayerCallback {
	
	/**
	 * Built by the field initializer with the no-argument Handler constructor, so it runs on the
	 * looper of the thread that creates the view. Message 10 hides the controls; message 11
	 * refreshes time and progress and re-posts itself while controls are shown.
	 */
	private class PlayerHandler extends Handler {

		/**
		 * setControlsVisible(true) may queue a hide message when playing, and the removeMessages
		 * call after it cancels that, so controls stay up while the progress bar is dragged until
		 * scheduleAutoHide runs again.
		 */
		public void showControlsNow() {
			controlsVisible = true;
			setControlsVisible(controlsVisible);
			removeMessages(10);
		}

		/**
		 * Clears hide and progress messages together; used on reset, on the paused state and on
		 * detach so no queued message touches the views afterwards.
		 */
		public void cancelPendingMessages() {
			removeCallbacksAndMessages(null);
		}

		/**
		 * Removing first keeps at most one hide message queued, so each call restarts the full
		 * four-second timer.
		 */
		public void scheduleAutoHide() {
			removeMessages(10);
			sendEmptyMessageDelayed(10, 4000);
		}

		public void startProgressUpdates() {
			updateProgressNow();
		}

		/**
		 * Removing message 11 before posting keeps a single progress chain; without it every call
		 * would start another 500 ms loop running in parallel.
		 */
		public void updateProgressNow() {
			removeMessages(11);
			progressBar.setMajor(player.getProgress());
			sendEmptyMessageDelayed(11, 500);
		}

		@Override
		public void handleMessage(Message message) {

			if (message.what == 10) {
				// Only the flag and the views change here; setControlsVisible returns early when
				// the player is stopped.
				controlsVisible = false;
				setControlsVisible(controlsVisible);
			} else if (message.what == 11) {
				// 进度条更新
				if (controlsVisible) {
					if (!progressDragging) {
						// 进度条非拖动状态才更新
						timeLeftView.setText(formatTime(player.getCurrentPosition()));
						progressBar.setMajor(player.getProgress());
					}
					// Re-posting happens only while controls are visible, so hiding them ends the
					// loop; setControlsVisible(true) starts it again through updateProgressNow
					// when playing.
					sendEmptyMessageDelayed(11, 500);
				}
			}
		}
	}
	
	/**
	 * 当前播放列表
	 */
	public static ArrayList playList = null;

	/**
	 * Item last chosen from a playlist row, set by the row click handler.
	 */
	public static ResourceEntity lastItem = null;

	/**
	 * 当前播放文件
	 */
	public static ResourceEntity currentItem = null;

	public static int counter = 0;

	public static boolean started = false;

	/**
	 * Whether the current source is an http(s) address; PlayerEngine sets it on each open.
	 */
	public static boolean onlinePlayback = false;

	/**
	 * 当前媒体是否有视频画面
	 */
	public static boolean hasVideo = false;

	/**
	 * 上一次播放画面截图，可能不存在
	 */
	public static Bitmap lastScreen = null;

	/**
	 * Holds NORMAL_SCREEN, FULL_SCREEN or SMALL_SCREEN; starts at normal and is changed only by
	 * the enter...Screen methods.
	 */
	private int screenMode = 0;

	private Activity activity = null;

	private String title = null;

	private PlayerEngine player = null;

	private RecyclerView playListView = null;
	private PlayListAdapter playListAdapter = null;

	private FrameLayout playListContainerRoot = null;
	private LinearLayout playListContainerList = null;
	private TextureRenderView renderView = null;
	private Animation playListShow = null;

	private boolean controlsVisible = false;

	private SurfaceListener surfaceListener = null;

	private ImageView musicView = null;
	private ImageView maskerView = null;

	private Surface surface = null;
	/**
	 * Set to -1 by applyVideoLayout until onVideoSizeChanged delivers the real size.
	 */
	private int videoWidth;
	private int videoHeight;

	private LinearLayout topBar = null;
	private LinearLayout bottomBar = null;

	private ImageView stateView = null;
	private ImageView backView = null;
	private ImageView closeView = null;

	private TextView timeLeftView = null;
	private TextView timeRightView = null;

	private TextView titleView = null;
	private ImageView listBtnView = null;

	private DragScaleView fullView = null;
	private CLWait waitView = null;

	/**
	 * Given by setBarHeights; they bound the vertical range the small window may be dragged or
	 * pushed into.
	 */
	private int topBarHeight = 0;
	private int bottomBarHeight = 0;

	/**
	 * Snapshot taken by saveState and applied by restoreBackground; saveState always stores colour
	 * 0 and id -1, so restoring takes the colour branch.
	 */
	private float savedAlpha = 1;
	private int savedBckColor = 0;
	private int savedBckId = -1;
	private int savedMusicState = View.GONE;

	/**
	 * Raw screen coordinates of the gesture origin in small mode; moved to the point where the
	 * slop was crossed so the view does not jump by the slop distance.
	 */
	private float down_x, down_y;
	/**
	 * Platform scaled touch slop; moving farther than this on either axis turns a small-mode touch
	 * into a drag.
	 */
	private float touch_slop;

	/**
	 * True once the current small-mode gesture passed the slop; decides whether ACTION_UP counts
	 * as a tap.
	 */
	private boolean m_dragged = false;
	/**
	 * View position when the drag began; each move sets position to this plus the finger offset
	 * from down_x/down_y.
	 */
	private float start_x, start_y;

	private PlayerCallback.PlayerEventListener listener = null;

	private VideoProgress progressBar;

	/**
	 * Set by the progress bar listener; while true the handler leaves the time text and bar to the
	 * drag callbacks.
	 */
	private boolean progressDragging = false;
	
	private PlayerHandler handler = new PlayerHandler();
	
	/**
	 * initViews runs before player is assigned; the listeners it installs read player only later,
	 * on user input or player callbacks.
	 */
	public PlayerView(Activity act, PlayerEngine plr) {
		super(act);
		initViews(act);
		player = plr;
	}

	/**
	 * Gives h:mm:ss from one hour up, else mm:ss; minutes and seconds are zero-padded, hours are
	 * not. For example 3725000 ms gives hour 1, min 125000/60000 = 2, sec 5000/1000 = 5, so
	 * "1:02:05", and 65000 ms gives "01:05".
	 */
	private String formatTime(int millisecond) {

		StringBuffer result = new StringBuffer();
		int hour = millisecond / (1000 * 60 * 60);
		if (hour > 0) {
			result.append(hour);
			result.append(':');
		}

		int min = millisecond % (1000 * 60 * 60) / (1000 * 60);
		if (min < 10) {
			result.append(0);
			result.append(min);
			result.append(':');
		} else {
			result.append(min);
			result.append(':');
		}

		int sec = millisecond % (1000 * 60) / 1000;
		if (sec < 10) {
			result.append(0);
			result.append(sec);
		} else {
			result.append(sec);
		}

		return result.toString();
	}

	// 初始化视图
	private void initViews(Activity act) {

		// Stored first because the inflater, the animation and the list setup below all use this
		// activity.
		activity = act;

		setBackgroundColor(Color.TRANSPARENT);
		// Inflates into this FrameLayout itself, so every findViewById below searches the children
		// of video_layer.
		LayoutInflater.from(activity).inflate(R.layout.video_layer, this);

		// 渲染器
		renderView = (TextureRenderView) findViewById(R.id.render);
		renderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				// A new Surface wraps the texture each time it becomes available; a listener
				// registered later gets it as the return value of attachSurfaceCallback instead.
				surface = new Surface(surfaceTexture);

				if (surfaceListener != null) {
					surfaceListener.onSurfaceAttached(surface);
				}

			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
				// Detach is reported only when a surface had been created; returning true lets the
				// TextureView release the SurfaceTexture itself.
				if (surface != null) {
					if (surfaceListener != null) {
						surfaceListener.onSurfaceDetached();
					}

				}
				surface = null;
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

			}
		});
		musicView = (ImageView) findViewById(R.id.player_music_placeholder);

		maskerView = (ImageView) findViewById(R.id.masker);

		stateView = (ImageView) findViewById(R.id.btn_play_pause);
		stateView.setOnClickListener(clickListener);

		waitView = (CLWait) findViewById(R.id.player_wait);

		topBar = (LinearLayout) findViewById(R.id.player_top_bar);
		backView = (ImageView) findViewById(R.id.player_back);
		closeView = (ImageView) findViewById(R.id.player_close);

		titleView = (TextView) findViewById(R.id.player_title);
		listBtnView = (ImageView) findViewById(R.id.player_btn_list);
		playListContainerRoot = (FrameLayout) findViewById(R.id.player_container_root);
		playListContainerRoot.setOnClickListener(clickListener);
		playListContainerList = (LinearLayout) findViewById(R.id.player_container_list);
		playListView = (RecyclerView) findViewById(R.id.player_list);
		listBtnView.setOnClickListener(clickListener);

		// Loaded once and replayed each time the list panel opens.
		playListShow = AnimationUtils.loadAnimation(activity, R.anim.player_list);

		playListAdapter = new PlayListAdapter();
		playListView.setLayoutManager(new LinearLayoutManager(activity));
		DividerItemDecoration listDecoration = new DividerItemDecoration(activity,
			DividerItemDecoration.VERTICAL);
		listDecoration.setDrawable(activity.getResources().getDrawable(R.drawable.divider_dddddd));
		playListView.addItemDecoration(listDecoration);
		playListView.setAdapter(playListAdapter);

		bottomBar = (LinearLayout) findViewById(R.id.player_bottom_bar);

		fullView = (DragScaleView) findViewById(R.id.player_full_small);
		fullView.setListener(dragListener);
		timeLeftView = (TextView) findViewById(R.id.player_time_left);
		timeRightView = (TextView) findViewById(R.id.player_time_right);

		progressBar = (VideoProgress) findViewById(R.id.major_progress);
		progressBar.setListener(new VideoProgress.VideoProgressListener() {

			@Override
			public void onProgressChanged(float progress) {
				// While dragging, controls are forced up without auto-hide and the left label
				// shows the target time: fraction 0.25 on a 200000 ms duration shows "00:50". A
				// duration of 0 or less leaves the label unchanged.
				handler.showControlsNow();
				int duration = player.getDuration();
				if (duration > 0) {
					timeLeftView.setText(formatTime((int) (duration * progress)));
				}
			}

			@Override
			public void onProgressStopped(float progress) {
				// The seek happens only on release; auto-hide restarts only when not paused, so a
				// paused player keeps its controls on screen.
				player.seekToFraction(progress);
				if (!player.isPaused()) {
					handler.scheduleAutoHide();
				}
			}

			@Override
			public void onDraggingChanged(boolean draggingNow) {
				progressDragging = draggingNow;
			}
		});

		backView.setOnClickListener(clickListener);
		closeView.setOnClickListener(clickListener);
		

		// Read from the platform configuration so the drag threshold scales with screen density.
		touch_slop = ViewConfiguration.get(act).getScaledTouchSlop();
	}

	private boolean hasPlayList() {
		// Null and empty both count as no list, which keeps the list button hidden.
		return playList != null && playList.size() > 0;
	}

	private void saveState() {
		// Captures render alpha and music placeholder visibility before applyVideoLayout changes
		// them, so restoreBackground can put them back after an error.
		savedAlpha = renderView.getAlpha();

		// dBackground不返回，直接设置为0
		savedBckColor = 0;
		savedBckId = -1;

		savedMusicState = musicView.getVisibility();
	}

	private void resetControls() {
		// Puts the UI in the stopped look: play icon, top bar shown, loader and bottom bar hidden,
		// zero progress. controlsVisible becomes true so the next tap hides them; the background
		// is not restored here.
		handler.cancelPendingMessages();

		stateView.setVisibility(VISIBLE);
		stateView.setImageResource(R.mipmap.icon_player_play);

		topBar.setVisibility(VISIBLE);
		waitView.setVisibility(GONE);

		progressBar.setMajor(0);
		bottomBar.setVisibility(GONE);

		if (isFullScreen() && hasPlayList()) {
			listBtnView.setVisibility(VISIBLE);
		}

		controlsVisible = true;
	}

	private void resetControlsAndRestore() {
		// Same reset as resetControls, followed by restoreBackground to undo what the last
		// applyVideoLayout changed; called from onError.
		handler.cancelPendingMessages();

		stateView.setVisibility(VISIBLE);
		stateView.setImageResource(R.mipmap.icon_player_play);

		topBar.setVisibility(VISIBLE);
		waitView.setVisibility(GONE);

		progressBar.setMajor(0);
		bottomBar.setVisibility(GONE);

		if (isFullScreen() && hasPlayList()) {
			listBtnView.setVisibility(VISIBLE);
		}

		controlsVisible = true;

		restoreBackground();
	}
	
	private void setLoadingVisible(boolean visible) {
		
		// Visibility is compared first so repeated calls do not set the same value again.
		if (visible) {
			if (waitView.getVisibility() != VISIBLE) {
				waitView.setVisibility(VISIBLE);
			}
		} else {
			if (waitView.getVisibility() != GONE) {
				waitView.setVisibility(GONE);
			}
		}
	}

	@SuppressLint("NewApi")
	private void setControlsVisible(boolean visible) {
		// A null or stopped player leaves the views untouched, so the stopped look set by
		// resetControls stays on screen.
		if (player == null || player.isStopped()) {
			return;
		}
		// 根状态设置子控件的状态
		if (visible) {
			stateView.setVisibility(VISIBLE);
			topBar.setVisibility(VISIBLE);
			// The list button appears only in full screen with a non-empty playlist.
			if (isFullScreen() && hasPlayList()) {
				listBtnView.setVisibility(VISIBLE);
			}
			bottomBar.setVisibility(VISIBLE);

			// Only while playing are the progress loop and the four-second hide started; when
			// paused the controls stay until toggled.
			if (!player.isPaused()) {
				// 没有在播放，不进行隐藏
				handler.updateProgressNow();
				handler.scheduleAutoHide();
			}
		} else {
			stateView.setVisibility(GONE);
			// Outside full screen the list button is left alone; enterNormalScreen and
			// enterSmallScreen already hide it.
			if (isFullScreen()) {
				listBtnView.setVisibility(GONE);
			}
			topBar.setVisibility(GONE);
			bottomBar.setVisibility(GONE);
		}
	}

	/**
	 * One listener serves the play/pause button, back, close, list button and list backdrop,
	 * telling them apart by the clicked view.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		public void onClick(View v) {

			if (v == stateView) {

				// A stopped player is reloaded instead of started; otherwise the button toggles
				// between pause and start2.
				if (player.isStopped()) {
					// 在进入播放状态失败之后，可以重新来
					player.reload();

				} else {
					if (player.isPlaying()) {
						player.pause();
					} else {
						player.start2();
					}
				}

			} else if (v == backView) {

				// In full screen, back asks the listener to leave full screen; in normal or small
				// mode it asks to leave the player view. dragListener.onTap repeats this
				// branching.
				if (screenMode == FULL_SCREEN) {

					// 全屏按钮隐藏
					backView.setVisibility(GONE);
					listBtnView.setVisibility(GONE);
					if (listener != null) {
						listener.exitFullScreen();
					}

				} else {// 已经是小屏幕，或者正常屏幕，直接退出
					backView.setVisibility(VISIBLE);
					if (hasPlayList()) {
						listBtnView.setVisibility(VISIBLE);
					}
					if (listener != null) {
						listener.exitPlayView();
					}
				}

			} else if (v == closeView) {

				// 关闭
				currentItem = null;
				// Order is: clear currentItem, hide this view, stop the player with stop2, then
				// tell the listener.
				setVisibility(GONE);
				releasePlayer();
				if (listener != null) {
					listener.closePlayView();
				}

			} else if (v == listBtnView) {

				// 播放列表打开
				playListContainerRoot.setVisibility(VISIBLE);
				// The root is made visible first so the slide animation on the inner list is seen.
				playListContainerList.startAnimation(playListShow);
				// 更新打开时和关闭时的选中状态
				for (int i = 0; playList != null && i < playList.size(); i++) {
					((ResourceEntity) playList.get(i)).uiSelected = false;
				}
				// Every entry is unflagged, then only currentItem is flagged, and
				// notifyDataSetChanged repaints the rows with the new highlight.
				if (currentItem != null) {
					currentItem.uiSelected = true;
				}
				playListAdapter.notifyDataSetChanged();

			} else if (v == playListContainerRoot) {

				// 播放列表关闭
				playListContainerRoot.setVisibility(GONE);

			}

		}

	};

	/**
	 * Values held by screenMode.
	 */
	public static final int NORMAL_SCREEN = 0;
	public static final int FULL_SCREEN = 1;
	public static final int SMALL_SCREEN = 2;

	public boolean isFullScreen() {
		return screenMode == FULL_SCREEN;
	}

	public boolean isNormalScreen() {
		return screenMode == NORMAL_SCREEN;
	}

	public boolean isSmallScreen() {
		return screenMode == SMALL_SCREEN;
	}

	/**
	 * 界面渲染用的，切换反视频界面
	 * @param hasVideo 是否有真的视频文件
	 */
	public void applyVideoLayout(boolean hasVideo) {

		// Saving comes before any change so restoreBackground can undo this call; the video size
		// is reset until onVideoSizeChanged reports it.
		saveState();
		videoHeight = videoWidth = -1;

		if (hasVideo) {
			PlayerView.hasVideo = true;
			// Full and small modes put black behind the video; normal mode stays transparent.
			if (PlayerView.this.isFullScreen() || PlayerView.this.isSmallScreen()) {
				setBackgroundColor(Color.BLACK);
			} else {
				setBackgroundColor(Color.TRANSPARENT);
			}
			musicView.setVisibility(GONE);
		} else {
			PlayerView.hasVideo = false;
			setBackgroundResource(R.drawable.player_bg);
			musicView.setVisibility(VISIBLE);
		}

		// The render view stays invisible until onInfo reports rendering start, which sets alpha
		// to 1 and a black background.
		renderView.setAlpha(0);
	}

	/**
	 * 捕捉当前帧
	 */
	public void captureFrame() {

		// Works only when playing or paused. The player is paused, the old frame is cleared from
		// the masker before being recycled so the ImageView never holds a recycled bitmap, then a
		// new copy is read from the TextureView, which can be null.
		if (!player.isPlaying() && !player.isPaused())
			return;
		else {
			player.pause();

			if (lastScreen != null && !lastScreen.isRecycled()) {
				maskerView.setImageBitmap(null);
				lastScreen.recycle();
				lastScreen = null;
			}

			lastScreen = getRenderFrame();
		}

	}

	/**
	 * 显示当前帧
	 */
	public void showCapturedFrame() {
		// Only a present and unrecycled frame is shown; otherwise the masker is left as it is.
		if (lastScreen != null && !lastScreen.isRecycled()) {
			maskerView.setImageBitmap(lastScreen);
			maskerView.setVisibility(VISIBLE);
		}
	}

	public void releasePlayer() {
		player.stop2();
	}

	public void restoreBackground() {
		// Because saveState always stores -1 as the id, the colour branch runs and sets colour 0.
		renderView.setAlpha(savedAlpha);
		if (savedBckId != -1) {
			setBackgroundResource(savedBckId);
		} else {
			setBackgroundColor(savedBckColor);
		}
		musicView.setVisibility(savedMusicState);
	}

	/**
	 * 进入全屏
	 */
	public void enterFullScreen() {
		// setControlsVisible runs before screenMode changes, so its list-button check still sees
		// the previous mode.
		setControlsVisible(true);
		screenMode = FULL_SCREEN;
		// Black only when the current media has video; otherwise the background chosen by
		// applyVideoLayout stays.
		if (hasVideo)
			setBackgroundColor(Color.BLACK);
		fullView.setImageResource(R.mipmap.icon_player_screen_normal);
		timeLeftView.setVisibility(View.VISIBLE);
		timeRightView.setVisibility(View.VISIBLE);
		FlurryAnalytics.OnFullPlay();
	}

	/**
	 * 进入正常窗口模式
	 */
	public void enterNormalScreen() {

		setControlsVisible(true);

		this.screenMode = NORMAL_SCREEN;

		// Leaving full screen hides the list button and closes the panel if it was open.
		listBtnView.setVisibility(View.GONE);
		playListContainerRoot.setVisibility(View.GONE);

		fullView.setImageResource(R.mipmap.icon_player_screen_full);
		timeLeftView.setVisibility(View.VISIBLE);
		timeRightView.setVisibility(View.VISIBLE);
	}

	/**
	 * 进入小窗口模式
	 */
	public void enterSmallScreen() {

		setControlsVisible(true);

		this.screenMode = SMALL_SCREEN;

		listBtnView.setVisibility(View.GONE);
		playListContainerRoot.setVisibility(View.GONE);

		fullView.setImageResource(R.mipmap.icon_player_screen_full_drag);
		// Small mode hides both time labels; the other two modes show them again.
		timeLeftView.setVisibility(GONE);
		timeRightView.setVisibility(GONE);

		if (hasVideo)
			setBackgroundColor(Color.BLACK);

		FlurryAnalytics.OnSmallPlay();
	}

	/**
	 * 显示上一次绘制的画面
	 */
	@SuppressWarnings("deprecation")
	public void showMasker() {

		// Shows lastScreen over the render view when it is still usable, otherwise clears and
		// hides the masker; any exception while setting the bitmap falls back to clearing it.
		try {
			if (lastScreen != null && !lastScreen.isRecycled()) {
				maskerView.setImageBitmap(lastScreen);
				maskerView.setVisibility(VISIBLE);
			} else {
				maskerView.setImageBitmap(null);
				maskerView.setVisibility(GONE);
			}

		} catch (Exception e) {
			CL.CLOGE("设置Masker Bitmap时发生错误（可能已被回收）", e);
			try {
				maskerView.setImageBitmap(null);
				maskerView.setVisibility(GONE);
			} catch (Exception e2) {
			}

		}

	}

	public void simulateCloseClick() {
		// Runs the same close path as a real tap on the close button.
		clickListener.onClick(closeView);
	}

	/**
	 * Attached to fullView in initViews; a tap switches out of full screen or out of the player
	 * view, and a drag resizes the small window.
	 */
	private DragScaleView.DragListener dragListener = new DragScaleView.DragListener() {

		@Override
		public void onTap() {
			if (PlayerView.this.screenMode == FULL_SCREEN) {

				// 全屏按钮隐藏
				backView.setVisibility(GONE);
				listBtnView.setVisibility(GONE);
				if (listener != null) {
					listener.exitFullScreen();
				}

			} else {// 已经是小屏幕，或者正常屏幕，直接退出
				backView.setVisibility(VISIBLE);
				if (hasPlayList()) {
					listBtnView.setVisibility(VISIBLE);
				}
				if (listener != null) {
					listener.exitPlayView();
				}
			}
		}

		@Override
		public void onDrag(float delta_x, float delta_y) {
			// Resizing only happens in small mode and keeps 16:9. The larger delta axis drives it:
			// a 400-wide view dragged with dx 40 becomes 440 wide and 247 high, since 440*9/16 =
			// 247.5 is truncated.
			if (screenMode != SMALL_SCREEN) {
				return;
			}
			ViewGroup.LayoutParams params = PlayerView.this
					.getLayoutParams();

			if (Math.abs(delta_x) > Math.abs(delta_y)) {
				float newWidth = PlayerView.this.getWidth() + delta_x;
				params.width = (int) newWidth;
				params.height = (int) (newWidth * 9f / 16f);
			} else {
				float newHeight = PlayerView.this.getHeight() + delta_y;
				params.height = (int) newHeight;
				params.width = (int) (newHeight * 16f / 9f);
			}

			// 不要太小，且不要过宽高界
			int[] temp = { ((ViewGroup) PlayerView.this.getParent()).getWidth(),
					((ViewGroup) PlayerView.this.getParent()).getHeight() };
			// Width is capped at the shorter parent side and floored at that side / 2.2; in a
			// 1080x1920 parent the width stays between 490 and 1080.
			int least = temp[0] < temp[1] ? temp[0] : temp[1];
			if (params.width > least) {
				params.width = least;
				params.height = (int) (least * 9f / 16f);
			}

			float minWidth = least / 2.2f;
			if (params.width < minWidth) {
				params.width = (int) minWidth;
				params.height = (int) (minWidth * 9f / 16f);
			}

			// 不要过界
			float newRight = PlayerView.this.getWidth() + PlayerView.this.getX();
			float newBottom = PlayerView.this.getHeight()
					+ PlayerView.this.getY();
			if (newRight > temp[0]) {
				PlayerView.this.setX(temp[0] - PlayerView.this.getWidth());
			}
			if (newBottom > temp[1] - bottomBarHeight) {
				PlayerView.this
						.setY(temp[1] - PlayerView.this.getHeight() - bottomBarHeight);
			} else if (newBottom < topBarHeight) {
				PlayerView.this.setY(topBarHeight);
			}

			PlayerView.this.setLayoutParams(params);
		}

		@Override
		public void onDragEnd(boolean drag) {

		}
	};

	/**
	 * Accepts the listener but keeps no reference to it.
	 */
	public void setFisrtRenderListener(PlayerCallback.RenderCallback listener) {
    }

	@Override
	public Surface attachSurfaceCallback(SurfaceListener callback) {
		// Returns null when the texture is not yet available; the listener then gets the surface
		// later through onSurfaceAttached.
		surfaceListener = callback;
		return surface;
	}

	public void setPlayerListener(PlayerEventListener listener) {
		this.listener = listener;
	}

	/**
	 * @param top
	 *            本控件顶部停靠的栏目高度
	 * @param bottom
	 *            本控件底部停靠的栏目高度
	 */
	public void setBarHeights(int top, int bottom) {
		topBarHeight = top;
		bottomBarHeight = bottom;
	}

	public void onSmallDragEnd() {
		// Only in full screen does this act, taking the same exit path as a tap on fullView.
		if (screenMode == FULL_SCREEN) {
			dragListener.onTap();
		}
	}

	private class PlayListViewHolder extends
			RecyclerView.ViewHolder {

		private LinearLayout root = null;
		private ImageView icon = null;
		private TextView title = null;
		private TextView info = null;
		private ResourceEntity item = null;

		/**
		 * Each holder builds its click handler once; the handler reads the item bound most
		 * recently, so rows recycled by RecyclerView play the right entry.
		 */
		public PlayListViewHolder(View v) {
			super(v);
			root = (LinearLayout) v;
			icon = (ImageView) root.findViewById(R.id.player_list_icon);
			title = (TextView) root.findViewById(R.id.player_list_title);
			info = (TextView) root.findViewById(R.id.player_list_info);

			root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (playListContainerRoot.getVisibility() == VISIBLE) {
						playListContainerRoot.setVisibility(GONE);
					}

					// Headers for the source come from originUrl, split once into segments and
					// each segment again into key and value; a single segment adds nothing, so a
					// plain URL gives an empty map.
					Map map = new HashMap();
					if (item.data.originUrl != null
							&& item.data.originUrl.length() > 0) {
						String[] temp = CommonUtil.splitString(
								item.data.originUrl, "[this<>map<>list]", false);
						if (temp.length > 1) {
							for (int i = 0; i < temp.length; i++) {
								String[] temp1 = CommonUtil
										.splitString(temp[i], "[=+v+=]",
												false);
								map.put(temp1[0], temp1[1]);
							}
						}
					}

					// The new source is set before the title, listener and layout are updated.
					player.setSource(item.data.path,
							map);
					PlayerView.this.setTitle(item.data.name);

					if (listener != null) {
						listener.onPlayListItem(item);
					}

					// Types 11 and 12 get the music layout; every other type gets the video
					// layout.
					if (item.type != 12
							&& item.type != 11) {// 影音
						applyVideoLayout(true);
					} else {// 音频
						applyVideoLayout(false);
					}

					lastItem = item;
					// Only the flags move here; the rows are repainted the next time the list
					// button opens the panel.
					if (currentItem != null) {
						currentItem.uiSelected = false;
					}
					currentItem = item;
				}
			});// end of onClickListener

		}// end of constructor

		public void bind(ResourceEntity item) {
			this.item = item;
			// Row background shows uiSelected; only type 2 gets the video icon, every other type
			// the music icon; the info text is the formatted data.length.
			title.setText(item.data.name);
			if (this.item.uiSelected) {// 当前正在播放的项目
				root.setBackgroundColor(0xffdddddd);
			} else {
				root.setBackgroundColor(Color.TRANSPARENT);
			}

			if (this.item.type == 2) {// 影音
				icon.setImageResource(R.mipmap.icon_hint_video);
			} else {// 音频
				icon.setImageResource(R.mipmap.icon_hint_music);
			}
			info.setText(CommonUtil
					.formatFileSize(this.item.data.length));
		}
	}

	/**
	 * Reads the static playList directly, so setPlayList notifies it after replacing the list.
	 */
	private class PlayListAdapter extends
			RecyclerView.Adapter<PlayListViewHolder> {

		@Override
		public PlayListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater
					.from(activity).inflate(R.layout.player_list_item, parent, false);
			PlayListViewHolder holder = new PlayListViewHolder(v);
			return holder;
		}

		@Override
		public void onBindViewHolder(PlayListViewHolder holder, int position) {
			holder.bind((ResourceEntity) playList.get(position));
		}

		@Override
		public int getItemCount() {
			if (playList == null) {
				return 0;
			}
			return playList.size();
		}

	}

	@Override
	public void releaseRender() {
		// Stops the player, then resets the controls; unlike onError, the saved background is not
		// restored.
		player.stop2();
		resetControls();
	}

	public void setPlayList(ArrayList pl) {
		// Null or empty lists are stored as given; otherwise a new list keeps only types 2 and 12,
		// so types [2, 5, 12, 11] keep the first and third. The caller's list is left unchanged.
		if (pl == null || pl.isEmpty()) {
			playList = pl;
		} else {
			// 过滤出影音和音频显示在列表上
			playList = new ArrayList();
			for (int i = 0; i < pl.size(); i++) {
				ResourceEntity li = (ResourceEntity) pl.get(i);
				if (li.type == 2
						|| li.type == 12) {
					playList.add(li);
				}
			}
		}

		if (playListAdapter != null) {
			playListAdapter.notifyDataSetChanged();
		}
	}

	public int getBottomBarHeight() {
		return bottomBarHeight;
	}

	public Bitmap getRenderFrame() {
		// Each call copies the current TextureView frame into a new bitmap, or returns null
		// without a render view.
		if (renderView != null)
			return renderView.getBitmap();
		else
			return null;
	}

	public int getTopBarHeight() {
		return topBarHeight;
	}

	public int getVideoHeight() {
		// Without video this reports height 0; with video it is -1 until onVideoSizeChanged runs.
		if (!hasVideo)
			return 0;
		else
			return videoHeight;
	}

	public int getVideoWidth() {
		// Without video this reports width 1; with video it is -1 until onVideoSizeChanged runs.
		if (!hasVideo)
			return 1;
		else
			return videoWidth;
	}

	// 接口实现
	@Override
	public void onBufferingUpdate(int percent) {
	}

	@Override
	public void onCompletion() {
	}

	@Override
	public void onError(String msg) {
		// Brings back the stopped look and the background saved before the failed load.
		resetControlsAndRestore();
	}

	@Override
	public void onInfo(int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
			setBackgroundColor(Color.BLACK);
			// First rendered frame: the render view, hidden by applyVideoLayout, becomes opaque on
			// a black background.
			renderView.setAlpha(1);
			break;
		}
		}
	}

	@Override
	public void onSeekComplete(int mSeconds) {
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void onTimedText(TimedText text) {
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		renderView.setVideoSize(videoWidth, videoHeight);

		// In full screen, landscape is requested when wider and portrait when taller, only if not
		// already requested; square sizes change nothing.
		if (screenMode == FULL_SCREEN) {
			if (videoWidth > videoHeight) {// 切换横屏
				if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					return;
				}
			} else if (videoHeight > videoWidth) {// 切换竖屏
				if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					return;
				}
			}
		}
	}

	public void setTitle(String t) {
		title = t;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public void onPlayerState(int e) {

		// 3001 and 3004 keep the screen on; 3008 and 3005 let it turn off.
		if (e == 3001) {
			setKeepScreenOn(true);
		} else if (e == 3008) {
			setKeepScreenOn(false);
		} else if (e == 3002) {
			// The flag is set as well so a later tap toggles from shown; the play button is hidden
			// behind the loader.
			controlsVisible = true; // 需要状态切换
			setControlsVisible(true);
			stateView.setVisibility(GONE);
			setLoadingVisible(true);
		} else if (e == 3003) {

			// Times and progress are filled before start2, so the labels are right when playback
			// begins.
			timeLeftView.setText(formatTime(player.getCurrentPosition()));
			timeRightView.setText(formatTime(player.getDuration()));
			progressBar.setMajor(player.getProgress());
			
			player.start2();
			setLoadingVisible(false);
			

		} else if (e == 3004) {
			setKeepScreenOn(true);
			setLoadingVisible(false);

			// Playback has started, so the masker and the captured frame are released; the icon
			// turns to pause and the hide timer and progress loop begin.
			maskerView.setVisibility(GONE);
			maskerView.setImageBitmap(null);
			if (lastScreen != null && !lastScreen.isRecycled()) {
				lastScreen.recycle();
				lastScreen = null;
			}
			
			handler.scheduleAutoHide();
			stateView.setImageResource(R.mipmap.icon_player_pause);
			handler.startProgressUpdates();

		} else if (e == 3005) {

			setKeepScreenOn(false);
			setLoadingVisible(false);
			
			// Both timers stop, so a paused view keeps its controls and its last progress.
			handler.cancelPendingMessages();
			controlsVisible = true;// 需要状态切换

			setControlsVisible(true);
			stateView.setImageResource(R.mipmap.icon_player_play);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Normal mode toggles on ACTION_DOWN and returns false, so the gesture is not consumed and
		// later events of it do not come here. Full mode toggles on up or cancel and consumes
		// everything; small mode toggles only when no drag happened.
		if (screenMode == NORMAL_SCREEN) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				controlsVisible = !controlsVisible;
				setControlsVisible(controlsVisible);
			}
			return false;
		}
		if (screenMode == FULL_SCREEN) {
			int action = ev.getAction();

			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				controlsVisible = !controlsVisible;
				setControlsVisible(controlsVisible);
			}
			return true;
		} else if (screenMode == SMALL_SCREEN) {
			int action = ev.getAction();
			float x = ev.getRawX();
			float y = ev.getRawY();

			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				if (!m_dragged) {// 不是拖动敌行为，应该是点击事件
					controlsVisible = !controlsVisible;
					setControlsVisible(controlsVisible);
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				down_x = x;
				down_y = y;
				m_dragged = false;

			} else if (action == MotionEvent.ACTION_MOVE) {
				if (!m_dragged) {
					float dx = Math.abs(x - down_x);
					float dy = Math.abs(y - down_y);
					// On crossing the slop the origin moves to the current point, so the first
					// drag step starts from zero offset.
					if (dx > touch_slop || dy > touch_slop) {
						m_dragged = true;
						down_x = x;
						down_y = y;
						start_x = getX();
						start_y = getY();
					}

				} else {
					// 进行视图移动
					float offset_x = x - down_x;
					float offset_y = y - down_y;
					float new_x = start_x + offset_x;
					float new_y = start_y + offset_y;

					float containerWidth = ((ViewGroup) this.getParent())
							.getWidth();
					float containerHeight = ((ViewGroup) this.getParent())
							.getHeight();

					// 不要过界
					if (new_x < 0) {
						new_x = 0;
					} else if ((new_x + this.getWidth()) > containerWidth) {
						new_x = containerWidth - this.getWidth();
					}

					if (new_y < topBarHeight) {
						new_y = topBarHeight;
					} else if ((new_y + this.getHeight()) > (containerHeight - bottomBarHeight)) {
						new_y = containerHeight - bottomBarHeight
								- this.getHeight();
					}
					this.setX(new_x);
					this.setY(new_y);
				}
			}

			return true;
		}
		return false;
	}

    @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes pending hide and progress messages so the handler does not update views of a
		// detached player.
		handler.cancelPendingMessages();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Called for changes of this view or its ancestors; on becoming visible, back and list
		// buttons show only in full screen, the list button only with a playlist.
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE) {
			if (isFullScreen()) {
				backView.setVisibility(VISIBLE);
				if (hasPlayList()) {
					listBtnView.setVisibility(VISIBLE);
				}
			} else {
				backView.setVisibility(GONE);
				listBtnView.setVisibility(GONE);
			}
		}
	}

}
