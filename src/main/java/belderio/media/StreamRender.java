/*
 * Renders video into a TextureView and draws the player controls over it: a play/pause button, a
 * wait icon, top and bottom bars and a progress bar. It reacts to player events through IPlayer
 * and onStatusChange. The shared isTrigger flag records whether the control panel is shown.
 * triggerUI, the click and progress listeners and the inner UIHandler all read and write it.
 * UIHandler schedules a 4-second auto-hide and a 500 ms progress poll against Manager.ShareTwo().
 * The Surface is created when the texture becomes available and is cleared when the texture is
 * destroyed, and an IPlayerSurface callback registered through FetchRender is told about both
 * events.
 */
package belderio.media;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.browser.R;

/**
 *	视频渲染层
 *
 */
public class StreamRender extends FrameLayout implements IPlayer {

	private ImageView iconWait;
	private TextureRenderView render;
	private ImageView btnPlay;
	private LinearLayout layoutTop;
	private LinearLayout layoutBottom;

	private TextView tvTitle;
	private ImageView btnBack;
	
	private VideoProgress majorProgress;
	
	/**
	 * True while the control panel is meant to be visible; the progress poll in handleMessage
	 * keeps rescheduling itself only while this is set.
	 */
	private boolean isTrigger;
	private Activity cc;
	
	/**
	 * Wraps the TextureView's SurfaceTexture; null before onSurfaceTextureAvailable runs and again
	 * after onSurfaceTextureDestroyed.
	 */
	private Surface surfacer;
	
	public StreamRender(Activity context) {
		super(context);
		init(context);
	}

	public StreamRender(Activity context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StreamRender(Activity context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Activity context) {
		this.cc = context;
		
		setBackgroundColor(Color.BLACK);
		// Taps on the layer itself fall through to the last branch of listenerClick and toggle the
		// panel.
		setOnClickListener(listenerClick);
		
		// Inflation must come before every findViewById below; each cast assumes the layout
		// declares that id with the matching view type.
		LayoutInflater.from(cc).inflate(R.layout.video_layer2, this);
		render = (TextureRenderView) findViewById(R.id.render);
		render.setSurfaceTextureListener(listenerSurfaceTexture);
		
		btnPlay = (ImageView) findViewById(R.id.btn_play_pause);
		btnPlay.setOnClickListener(listenerClick);
		iconWait = (ImageView) findViewById(R.id.player_wait);
		
		layoutTop = (LinearLayout) findViewById(R.id.player_top_bar);
		btnBack = (ImageView) findViewById(R.id.player_back);
		tvTitle = (TextView)  findViewById(R.id.player_title);
		
		layoutBottom = (LinearLayout) findViewById(R.id.player_bottom_bar);
		majorProgress = (VideoProgress) findViewById(R.id.major_progress);
		majorProgress.setListener(progressListener);
		
		
		btnBack.setOnClickListener(listenerClick);
	}
	public void setTitle(String title){
		if (tvTitle!=null)
			tvTitle.setText(title);
	}
	
	/*
	 * 设置画面首次渲染监听
	 */
	private OnFirstRender cberOnFirstRender;
	/**
	 * The listener fires at most once, because onInfo clears it after the first rendered frame.
	 */
	public void setFisrtRenderListener(OnFirstRender cb){
		cberOnFirstRender = cb;
	}
	private OnPlayEvent playEventer;
	public void setPlayerListener(OnPlayEvent e){
		playEventer = e;
	}
	
	/*
	 * 获取当前画面帧
	 */
	public Bitmap getRenderFrame(){
		if (render!=null)
			return render.getBitmap();
		else
			return null;
	}
	
	@Override
	public void onStatusChange(int currentStatus) {
		// The screen is kept on while playing, and 3008 and 3005 release it again.
		if (currentStatus==3001) {//----开始播放
			setKeepScreenOn(true);
			
		}else if (currentStatus==3008) {//----播放结束
			setKeepScreenOn(false);
			
		}else if (currentStatus==3002) {//----首次缓冲
			// The panel is shown but the play button is hidden, so during first buffering only the
			// bars and the wait icon are visible.
			isTrigger = true;
			triggerUI(isTrigger);
			btnPlay.setVisibility(View.GONE);
			showWait(true);
			
		}else if (currentStatus==3003) {//----缓冲完毕
			
		}else if (currentStatus==3004) {//----隐藏等待提示并开始刷新进度
			setKeepScreenOn(true);
			showWait(false);
			// The 4-second hide is armed before the 500 ms progress poll starts, so the bar
			// updates until the panel hides and then the poll lapses.
			handler.hideUiDelay();
			
			btnPlay.setBackgroundColor(Color.RED);
			handler.resumeDelay();
		}else if (currentStatus==3005) {//----停止刷新并常显控制面板
			setKeepScreenOn(false);
			// This drops both the pending hide and the pending progress tick, so the panel stays
			// up until the user taps.
			handler.cancelDelay();
			isTrigger = true;
			triggerUI(isTrigger);
			btnPlay.setBackgroundColor(Color.BLUE);
			
		}

	}
	
	/**
	 * 片源缓冲提示loading,加载完成后隐藏
	 * @param show
	 */
	private void showWait(boolean show){
		if (show&&iconWait.getVisibility()!=View.VISIBLE) {
			iconWait.setVisibility(View.VISIBLE);
		}else if(!show&&iconWait.getVisibility()!=View.GONE){
			iconWait.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 播放完成处理
	 */
	private void showComplete(){
		// Clearing every pending message stops a queued auto-hide from removing the completion
		// state; setting isTrigger to true means the next tap on the layer hides the panel.
		handler.removeCallbacksAndMessages(null);
		
		btnPlay.setVisibility(View.VISIBLE);
		btnPlay.setBackgroundColor(Color.BLUE);
		
		layoutTop.setVisibility(View.VISIBLE);
		
		majorProgress.setMajor(0);
		
		layoutBottom.setVisibility(View.GONE);
		
		isTrigger = true;
	}
	
	/**
	 * 播放报错
	 */
	private void showError(){
		handler.removeCallbacksAndMessages(null);
		
		btnPlay.setVisibility(View.VISIBLE);
		btnPlay.setBackgroundColor(Color.BLUE);
		
		layoutTop.setVisibility(View.VISIBLE);
		
		majorProgress.setMajor(0);
		
		layoutBottom.setVisibility(View.GONE);
		
		isTrigger = true;
	}
	
	/*
	 * 点击监听
	 */
	private OnClickListener listenerClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Manager manager = Manager.ShareTwo();
			if (v == btnPlay) {
				// A released player is restarted; otherwise the button toggles between pause and
				// resume according to isPlaying.
				if (manager.isRelease()) {
					manager.restart();
				} else if (manager.isPlaying()) {
					manager.pause();
				} else {
					manager.resume();
				}
			} else if (v == btnBack) {
				if (playEventer != null) {
					playEventer.onCloseScreen();
				}
			} else {
				// Any other view, which here is the layer itself, flips the panel's visibility.
				isTrigger = !isTrigger;
				triggerUI(isTrigger);
			}
		}
	};

	
	/*
	 * 进度条监听
	 */
	private VideoProgress.ProgressListener progressListener = new VideoProgress.ProgressListener() {

		@Override
		public void onProgressMove(float p) {
			// While the thumb is dragged the panel is pinned, and a click re-arms the 4-second
			// hide.
			handler.alwaysShowUI();
		}

		@Override
		public void onProgressTouch(boolean down) {
		}

		@Override
		public void onProgressClick(float p) {
			handler.hideUiDelay();
		}
	};
	
	/**
	 * Handler's no-argument constructor binds to the Looper of the thread that builds this view,
	 * so the view must be constructed on a thread that has a Looper.
	 */
	private UIHandler handler = new UIHandler();
	
	/*
	 * 控制面板状态开关
	 */
	private void triggerUI(boolean trigger) {
		int visibility = trigger ? View.VISIBLE : View.GONE;
		btnPlay.setVisibility(visibility);
		layoutTop.setVisibility(visibility);
		layoutBottom.setVisibility(visibility);
		// Showing the panel during playback restarts the progress poll and the auto-hide. Hiding
		// it cancels nothing, because the next poll tick sees isTrigger false and stops.
		if (trigger && Manager.ShareTwo().isPlaying()) {
			handler.updateProgress();
			handler.hideUiDelay();
		}
	}
	
	private class UIHandler extends Handler{
		private final static int MSG_TRIGGER = 10;
		private final static int MSG_UPPROGRESS = 11;
		
		public void hideUiDelay(){
			// Removing the pending message first makes repeated calls restart the 4-second
			// countdown instead of queuing several hides.
			removeMessages(MSG_TRIGGER);
			sendEmptyMessageDelayed(MSG_TRIGGER, 4000);
		}
		
		public void alwaysShowUI(){
			// Shows the panel if it is hidden, and drops any pending hide either way.
			if (!isTrigger) {
				isTrigger = true;
				triggerUI(isTrigger);
			}
			removeMessages(MSG_TRIGGER);
		}
		
		public void updateProgress(){
			// This keeps at most one progress tick queued, so it does not start a second 500 ms
			// chain.
			removeMessages(MSG_UPPROGRESS);
			sendEmptyMessageDelayed(MSG_UPPROGRESS, 500);
		}
		
		public void cancelDelay(){
			removeCallbacksAndMessages(null);
		}
		
		public void resumeDelay(){
			updateProgress();
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==MSG_TRIGGER) {//----隐藏控制面板
				isTrigger = false;
				triggerUI(isTrigger);
			}else if(msg.what==MSG_UPPROGRESS){//----进度更新
				if (isTrigger) {
					// The value passed to setMajor comes from the shared Manager on each tick, and
					// the next tick is queued only while the panel is shown.
					majorProgress.setMajor(Manager.ShareTwo().getPlayPositionScale());
					sendEmptyMessageDelayed(MSG_UPPROGRESS, 500);
				}
			}
		}
		
		
	}
	
	/**
	 * 包装一个Surface句柄
	 * 
	 */
	private IPlayerSurface cberSurface;
	@Override
	public Surface FetchRender(IPlayerSurface surfaceCallback){
		// The callback is stored so that later surface creation and destruction reach the player.
		// The returned Surface is null if the texture is not ready yet, and the player then
		// receives it through setSurfaceWhenAvailable.
		this.cberSurface = surfaceCallback;
		return surfacer;
	}
	
	private TextureView.SurfaceTextureListener listenerSurfaceTexture = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			
		}
		
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// The player is told only when a surface had actually been created.
			if (surfacer!=null&&cberSurface!=null) 
				cberSurface.invalidSurfaceWhenDestroyed();
			surfacer = null;
			// Returning true lets the TextureView release the SurfaceTexture itself after this
			// call.
			return true;
		}
		
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			surfacer = new Surface(surface);
			if (cberSurface!=null) 
				cberSurface.setSurfaceWhenAvailable(surfacer);
			
		}
		
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			
		}
	};

	//-------------------------------------------------
	// IPlayer
	@Override
	public void onAutoCompletion() {
		// Automatic completion shows the finished-state panel, whereas onCompletion does nothing.
		showComplete();
	}

	@Override
	public void onCompletion() {
		
	}

	@Override
	public void onBuffering(int percent) {
		
	}

	@Override
	public void onError(String error) {
		showError();
	}

	
	@Override
	public void OnAudioFocusChange(int focusChange) {
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		render.setVideoSize(width, height);
		// Orientation follows the video's shape. For example, 1920x1080 requests sensor landscape
		// and 720x1280 requests portrait, while a square video leaves it unchanged. Checking the
		// current value avoids requesting the same orientation again.
		if (width>height&&cc.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			cc.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else if (height>width&&cc.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			cc.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onTimedText(TimedText text) {
		
	}

	@Override
	public void onInfo(int what ,int extra) {
		// On the first rendered frame the render view is made fully opaque.
		if (what==MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			setBackgroundColor(Color.BLACK);
			render.setAlpha(1);
			if (cberOnFirstRender!=null) {
				cberOnFirstRender.onFirstRender();
				cberOnFirstRender = null;
			}
		}
	}

	/**
	 * 释放资源
	 */
	public void release(){
		
	}
	

}
