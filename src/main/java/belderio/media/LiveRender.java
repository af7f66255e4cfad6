/*
 * Plays one URL into a TextureView inflated from a layout and reports buffering, errors,
 * completion, video size and the first frame to one EventListener. The Surface and the MediaPlayer
 * are created independently, and whichever arrives second attaches the surface, so play may be
 * called before the texture is ready. Each play call discards the previous player, and playback
 * begins on its own as soon as asynchronous preparation finishes.
 */
package belderio.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.dratenex.browser.R;

import belderio.CL;

public class LiveRender {
	private FrameLayout container;
	private TextureRenderView render;
	private Context cc;
	private EventListener listener;
	private MediaPlayer mediaPlayer;
	private boolean isPrepared;
	/**
	 * Wraps the current SurfaceTexture; it is null until the texture is available and again after
	 * it is destroyed.
	 */
	private Surface surfacer;
	
	public LiveRender(Context cc){
		this.cc = cc;
		// Inflated without a parent, so the caller must add getContainer() to its own view
		// hierarchy.
		container = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.live_render, null);
		render = (TextureRenderView) container.findViewById(R.id.render);
		render.setSurfaceTextureListener(listenerSurfaceTexture);
	}
	
	public void setListener(EventListener listener){
		this.listener = listener;
	}
	
	public View getContainer(){
		return container;
	}
	
	/**
	 * Setup failures are only logged; the listener hears nothing and preparation never begins.
	 */
	public void play(String url){
		try {
			// Stops and frees any earlier player so one LiveRender never holds two players at
			// once.
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnPreparedListener(listenerPrepared);
			mediaPlayer.setOnBufferingUpdateListener(listenerBuffering);
			mediaPlayer.setOnCompletionListener(listenerCompletion);
			mediaPlayer.setOnErrorListener(listenerError);
			mediaPlayer.setOnInfoListener(listenerInfo);
			mediaPlayer.setOnSeekCompleteListener(listenerSeekComplete);
			mediaPlayer.setOnVideoSizeChangedListener(listenerVideoSizeChanged);
			// If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
			// later.
			if(surfacer != null)
				mediaPlayer.setSurface(surfacer);
			mountAudio();
			// Returns at once; listenerPrepared starts playback when preparation completes.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			CL.CLOGI("live render error:" + e.toString());
		}
	}
	
	/**
	 * Does nothing when no player exists, so a second call has no further effect.
	 */
	public void release(){
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	private void mountAudio(){
		AudioManager audio = (AudioManager) cc.getSystemService(Context.AUDIO_SERVICE);
		// Requests lasting music focus; the focus listener ignores every change, and this class
		// never abandons focus.
		audio.requestAudioFocus(listenerAudio, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
	
	private TextureView.SurfaceTextureListener listenerSurfaceTexture = new TextureView.SurfaceTextureListener() {
		public void onSurfaceTextureUpdated(SurfaceTexture texture) {}
		public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width,int height) {}
		
		public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
			surfacer = null;
			// Returning true lets the TextureView release the SurfaceTexture itself.
			return true;
		}
		
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			// Hands the new surface to a player that already exists; otherwise play attaches it
			// when it creates one.
			surfacer = new Surface(surface);
			if(mediaPlayer != null){
				mediaPlayer.setSurface(surfacer);
			}
		}
	};
	
	private MediaPlayer.OnPreparedListener listenerPrepared = new MediaPlayer.OnPreparedListener() {
	    public void onPrepared(MediaPlayer mp) {
	    	isPrepared = true;
			mediaPlayer.start();
	    }
	};
	
	private MediaPlayer.OnBufferingUpdateListener listenerBuffering = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			
		}
	};
	
	private MediaPlayer.OnCompletionListener listenerCompletion = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if(listener != null)
				listener.onLiveCompletion();
		}
	};
	
	private MediaPlayer.OnErrorListener listenerError = new MediaPlayer.OnErrorListener() {
	    public boolean onError(MediaPlayer mp, int what, int extra) {
	    	// stop can throw IllegalStateException while the player is in the error state, so it
	    	// is caught and release still runs.
	    	if(mediaPlayer != null){
	    		try {
	    			mediaPlayer.stop();
	    		} catch (IllegalStateException e) {
	    			CL.CLOGI("live render stop error:" + e.toString());
	    		}
	    		mediaPlayer.release();
	    		mediaPlayer = null;
	    	}
	    	if(listener != null)
	    		listener.onError();
	        // Returning true marks the error handled, so MediaPlayer does not also call the
	        // completion listener.
	        return true;
	    }
	};
	
	private MediaPlayer.OnInfoListener listenerInfo = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Only buffering start and end and first-frame rendering reach the listener; every
			// other info code is dropped.
			switch(what){
			case MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING:
				break;
			case MediaPlayer.MEDIA_INFO_AUDIO_NOT_PLAYING:
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				if(listener != null)
					listener.onLiveBuffing(true);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				if(listener != null)
					listener.onLiveBuffing(false);
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				if(listener != null)
					listener.onFirstFrame();
				break;
			}
	        return false;
	    }
	};
	
	private MediaPlayer.OnSeekCompleteListener listenerSeekComplete = new MediaPlayer.OnSeekCompleteListener() {
	    public void onSeekComplete(MediaPlayer mp) {
	    	
	    }
	};
	
	private MediaPlayer.OnVideoSizeChangedListener listenerVideoSizeChanged = new MediaPlayer.OnVideoSizeChangedListener() {
	    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	    	render.setVideoSize(width, height);
	    	if(listener != null)
	    		listener.onVideoSize(width, height);
	    }
	};
	
	private AudioManager.OnAudioFocusChangeListener listenerAudio = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			
		}
	};
	
	/**
	 * onLiveBuffing(true) and onLiveBuffing(false) bracket each stall; by the time onError arrives
	 * the player has already been released.
	 */
	public static interface EventListener{
		void onLiveBuffing(boolean isBuffering);
		void onError();
		void onLiveCompletion();
		void onVideoSize(int width, int height);
		void onFirstFrame();
	}
}
