/*
 * Controls one MediaPlayer per instance; ShareOne and ShareTwo return two independent process-wide
 * instances that share the application Context, which Init must set first. A caller attaches an
 * IPlayer with setRender, held only weakly, and then calls start, which tears down any previous
 * player, builds a new one drawing to the render's Surface and prepares it asynchronously. Status
 * moves through START, PREPARE and PREPARED; pause and resume set PAUSE or PLAYING, and release or
 * an error sets RELEASE. Every change made through setStatus is pushed to the render, and the
 * MediaPlayer callbacks forward their events to the render while it is still reachable.
 */
package belderio.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.view.Surface;

import com.dratenex.browser.affairs.FlurryAnalytics;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放器控制器：播放状态切换、异常回调等
 */

public class Manager {
	/**
	 * initPlayer and mountAudio use this context, so without Init they throw, and the failure is
	 * reported through onError.
	 */
	private static Context cc;
	private static Manager instanceOne;
	private static Manager instanceTwo;
	
	private boolean isPrepared;
	private int duration;
	private final int CMD_START = 1001;
	private final int CMD_PAUSE = 1002;
	private final int CMD_RESUME = 1003;
	private final int CMD_SEEK = 1004;
	private final int CMD_RELEASE = 1005;
	private String dataSourcePath;
	/**
	 * Weak, so this manager does not keep a destroyed view alive; once the view is collected,
	 * events stop and start builds no player.
	 */
	private WeakReference<IPlayer> listener = new WeakReference<IPlayer>(null);
	private MediaPlayer player;
	/**
	 * Starts at RELEASE, so pause and resume are ignored before the first start.
	 */
	private int status = STATUS_RELEASE;
	public static final int STATUS_START = 3001;
	public static final int STATUS_PREPARE = 3002;
	public static final int STATUS_PREPARED = 3003;
	public static final int STATUS_PLAYING = 3004;
	public static final int STATUS_PAUSE = 3005;
	public static final int STATUS_SEEKING = 3006;
	public static final int STATUS_SEEK_COMPLETE = 3007;
	public static final int STATUS_RELEASE = 3008;
	/**
	 * Milliseconds to seek to once preparation completes; start resets it to 0.
	 */
	private long startWithSeek;
	private HashMap<String, String> playHeaders = new HashMap<String, String>();
	
	private Manager(){
		
	}
	
	public static void Init(Context cc){
		if(cc == null)
			throw new RuntimeException("Manager can't init!");
		Manager.cc = cc.getApplicationContext();
	}
	
	public static Manager ShareOne(){
		if(instanceOne == null)
			instanceOne = new Manager();
		return instanceOne;
	}
	
	public static Manager ShareTwo(){
		if(instanceTwo == null)
			instanceTwo = new Manager();
		return instanceTwo;
	}
	
	/**
	 * Clears the old reference first, so passing null detaches the render and stops all events. A
	 * new render receives the live player's surface and the current status right away.
	 */
	public void setRender(IPlayer render){
		listener.clear();
		if(render != null){
			listener = new WeakReference<IPlayer>(render);
			if(player != null){
				player.setSurface(render.FetchRender(cberForSurface));
			}
			render.onStatusChange(status);
		}
	}
	
	public IPlayer getRender(){
		return listener.get();
	}
	
	public void start(String pathOfPlay, Map<String, String> headers){
		dataSourcePath = pathOfPlay;
		// An empty map makes initPlayer use the plain setDataSource(String) path.
		playHeaders = (HashMap<String, String>) headers;
		startWithSeek = 0;
		playerStart();
	}
	
	/**
	 * Keeps whatever headers the last start set; ms is applied by a seek after preparation.
	 */
	public void startWithSeek(String pathOfPlay, long ms){
		dataSourcePath = pathOfPlay;
		startWithSeek = ms;
		playerStart();
	}
	
	public void restart(){
		playerStart();
	}
	
	private void playerStart(){
		// If no render is attached, CMD_START builds no player and the status stays at START.
		setStatus(STATUS_START);
		handleMessage(CMD_START);
	}
	
	public void pause(){
		if(isRelease())
			return;
		// Setting PAUSE before the command also matters during preparation, because
		// listenerPrepared then skips its automatic start.
		setStatus(STATUS_PAUSE);
		handleMessage(CMD_PAUSE);
	}
	
	public void resume(){
		if(isRelease())
			return;
		handleMessage(CMD_RESUME);
	}
	
	public void release(){
		// Assigned without notifying; the render hears RELEASE only if a player existed and
		// CMD_RELEASE tears it down.
		status = STATUS_RELEASE;
		handleMessage(CMD_RELEASE);
	}
	
	public int getDuration(){
		return duration;
	}
	
	public int getCurrentPosition(){
		int position = 0;
		if(player != null){
			try {
				position = player.getCurrentPosition();
			} catch (Exception e) {}
		}
		return position;
	}
	
	public String getCurrentPlayPath(){
		return dataSourcePath;
	}
	
	/**
	 * Fraction played, e.g. 30000 ms of a 120000 ms clip gives 0.25; the result is 0 before
	 * preparation, after release, or if the player throws.
	 */
	public float getPlayPositionScale(){
		float p = 0.0f;
		try {
			if(player != null && isPrepared && status != STATUS_RELEASE){
				p = (float) player.getCurrentPosition() / (float) duration;
			}
		} catch (Exception e) {
			p = 0.0f;
		}
		return p;
	}
	
	public void seekTo(int toPosition){
		if(player == null || !isPrepared || toPosition < 0 || status == STATUS_RELEASE)
			return;
		player.seekTo(toPosition);
	}
	
	/**
	 * Inverse of getPlayPositionScale: 0.25 on a 120000 ms clip seeks to 30000 ms; values outside
	 * 0 to 1 are ignored.
	 */
	public void seekTo(float scale){
		if(player == null || !isPrepared || scale < 0.0f || scale > 1.0f || status == STATUS_RELEASE)
			return;
		player.seekTo((int) ((float) duration * scale));
	}
	
	public boolean isPlaying(){
		if(player != null && status != STATUS_RELEASE)
			return player.isPlaying();
		return false;
	}
	
	public boolean isPause(){
		return status == STATUS_PAUSE;
	}
	
	public boolean isRelease(){
		return status == STATUS_RELEASE;
	}
	
	private void handleMessage(int requirement){
		switch (requirement) {
		// An existing player is stopped (stop may throw in some states, hence the catch) and
		// released, and the render sees onCompletion and then RELEASE before the new player is
		// built.
		case CMD_START:
			isPrepared = false;
			duration = 0;
			if(player != null){
				try {
					player.stop();
				} catch (Exception e) {}
				player.release();
				player = null;
				if(listener.get() != null){
					listener.get().onCompletion();
				}
				setStatus(STATUS_RELEASE);
			}
			if(listener.get() != null){
				if(initPlayer()){
					setStatus(STATUS_PREPARE);
				}else{
					setStatus(STATUS_RELEASE);
				}
			}
			break;
		case CMD_PAUSE:
			if(player != null && player.isPlaying()){
				player.pause();
			}
			break;
		case CMD_RESUME:
			// Resumes a paused or seek-completed player, or starts one whose status is still
			// PREPARED.
			if((player != null && !player.isPlaying()
					&& (status == STATUS_PAUSE || status == STATUS_SEEK_COMPLETE))){
				player.start();
				setStatus(STATUS_PLAYING);
			}else if((player != null && status == STATUS_PREPARED)){
				player.start();
				setStatus(STATUS_PLAYING);
			}
			break;
		case CMD_RELEASE:
			// isPrepared is left unchanged, but the RELEASE status makes seekTo and
			// getPlayPositionScale ignore it.
			if(player != null){
				try {
					player.stop();
				} catch (Exception e) {}
				player.release();
				duration = 0;
				player = null;
				setStatus(STATUS_RELEASE);
			}
			break;
		case CMD_SEEK:
			if(player != null && (status == STATUS_PLAYING || status == STATUS_PAUSE) && listener.get() != null)
				listener.get().onStatusChange(STATUS_SEEKING);
		}
	}
	
	private void setStatus(int newStatus){
		status = newStatus;
		if(listener.get() != null)
			listener.get().onStatusChange(status);
	}
	
	private MediaPlayer.OnPreparedListener listenerPrepared = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
        	// Both getPlayPositionScale and seekTo(float) scale by this duration.
        	duration = mp.getDuration();
        	isPrepared = true;
        	// Playback starts by itself unless paused during preparation; the seek happens after
        	// start so the position applies to the running stream.
        	if(status != STATUS_PAUSE){
        		setStatus(STATUS_PREPARED);
        		player.start();
        	}
        	if(startWithSeek > 0){
        		player.seekTo((int) startWithSeek);
        	}
        }
	};
	private MediaPlayer.OnBufferingUpdateListener listenerBuffering = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        	if(listener.get() != null)
        		listener.get().onBuffering(percent);
        }
	};
	private MediaPlayer.OnCompletionListener listenerCompletion = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
        	if(listener.get() != null)
        		listener.get().onAutoCompletion();
        }
	};
	private MediaPlayer.OnErrorListener listenerError = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Releases the failed player and reports RELEASE before the error text, in the form
            // "player error:what/extra".
            if(player != null){
            	try {
            		player.stop();
            	} catch (Exception e) {}
            	player.release();
            	player = null;
            }
            setStatus(STATUS_RELEASE);
            if(listener.get() != null)
            	listener.get().onError("player error:" + what + "/" + extra);
            // True marks the error handled, so MediaPlayer does not also call listenerCompletion.
            return true;
        }
	};
	private MediaPlayer.OnInfoListener listenerInfo = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if(listener.get() != null)
				listener.get().onInfo(what, extra);
	        return true;
	    }
	};
	private MediaPlayer.OnSeekCompleteListener listenerSeekComplete = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if(listener.get() != null)
				listener.get().onStatusChange(STATUS_SEEK_COMPLETE);
		}
	};
	private MediaPlayer.OnVideoSizeChangedListener listenerVideoSizeChanged = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if(listener.get() != null)
				listener.get().onVideoSizeChanged(width, height);
		}
	};
	
	private MediaPlayer.OnTimedTextListener listenerTimeText = new MediaPlayer.OnTimedTextListener() {
		public void onTimedText(MediaPlayer mp, TimedText text) {
			if(listener.get() != null)
				listener.get().onTimedText(text);
		}
	};
	
	private IPlayerSurface cberForSurface = new IPlayerSurface() {
		public void setSurfaceWhenAvailable(Surface surfacer) {
			if(player != null && status != STATUS_RELEASE){
				player.setSurface(surfacer);
			}
		}
		
		public void invalidSurfaceWhenDestroyed() {
			
		}
	};
	
	/**
	 * Returns false after reporting onError when any setup step throws, including when Init was
	 * never called.
	 */
	private boolean initPlayer(){
		try {
			Uri dataSource = Uri.parse(dataSourcePath);
			player = new MediaPlayer();
			// With headers, the three-argument setDataSource(Context, Uri, Map) is called by
			// reflection; without headers, the path string is used directly.
			if(playHeaders.size() > 0){
				Method methodCreator = player.getClass().getMethod("setDataSource", Context.class, Uri.class, Map.class);
				methodCreator.invoke(player, cc, dataSource, playHeaders);
			}else{
				player.setDataSource(dataSourcePath);
			}
			player.setOnPreparedListener(listenerPrepared);
			player.setOnBufferingUpdateListener(listenerBuffering);
			player.setOnCompletionListener(listenerCompletion);
			player.setOnErrorListener(listenerError);
			player.setOnInfoListener(listenerInfo);
			player.setOnSeekCompleteListener(listenerSeekComplete);
			player.setOnVideoSizeChangedListener(listenerVideoSizeChanged);
			player.setOnTimedTextListener(listenerTimeText);
			// CMD_START only calls this method while a render is attached, so the render supplies
			// the surface here.
			player.setSurface(listener.get().FetchRender(cberForSurface));
			mountAudio();
			// A path starting with "http" sets Render.isStream, which also selects the analytics
			// event logged below.
			if(dataSourcePath.startsWith("http"))
				Render.isStream = true;
			else
				Render.isStream = false;
			player.prepareAsync();
			if(Render.isStream)
				FlurryAnalytics.OnPlayOnline();
			else
				FlurryAnalytics.OnPlayResource();
			return true;
		} catch (Exception e) {
			setStatus(STATUS_RELEASE);
    		if(listener.get() != null)
    			listener.get().onError(e.toString());
		}
		return false;
	}
	
	private void mountAudio(){
		AudioManager audio = (AudioManager) cc.getSystemService(Context.AUDIO_SERVICE);
		audio.requestAudioFocus(listenerAudio, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
	
	/**
	 * Focus changes pass straight to the render and are left to it to act on.
	 */
	private AudioManager.OnAudioFocusChangeListener listenerAudio = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			if(listener.get() != null){
				IPlayer render = listener.get();
				render.OnAudioFocusChange(focusChange);
			}
		}
	};
}
