/*
 * Opened through Start with a recording's ident. onCreate looks the downloader up in SerLive and
 * finishes at once if it is missing or has no root folder. It then pauses the shared media
 * players, points the process-wide LiveProxy at this recording through the static playing list,
 * and posts player, which asks LiveRender to play the proxy's playlist URL. While the screen is in
 * front, ticker refreshes the bar every second, and updateStatus cancels replays once the
 * recording no longer runs. Render errors and completions post player again after RETRY_MS, so
 * playback keeps following new segments.
 */
package com.dratenex.browser.primary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.download.LiveDownloader;
import com.dratenex.browser.affairs.download.LiveProxy;
import com.dratenex.browser.databinding.AcyLivePlayerBinding;
import com.dratenex.browser.views.DialogConfirm;

import java.util.ArrayList;

import belderio.CLActivity;
import belderio.media.LiveRender;
import belderio.media.Manager;

/**
 * Plays one running recording as it is being recorded: LiveProxy serves the recording's latest
 * segments as a local HLS playlist, and LiveRender plays that. The bar shows the recording's
 * duration and size, pauses or resumes the recording, and stops it (packing it into a video).
 */
public class AcyLivePlayer extends CLActivity {
    private static final String EXTRA_IDENT = "ident";
    private static final long REFRESH_MS = 1000;
    /**
     * The delay before player runs again after LiveRender reports an error or completion; it paces
     * the retries while the recording has no segments yet.
     */
    private static final long RETRY_MS = 1000;

    /** The local server: one per process, as its port is fixed; it serves the recording played. */
    private static LiveProxy proxy;
    /**
     * Handed to LiveProxy when the proxy is created; onCreate refills this same object in place,
     * under its own lock, so the list the proxy was given holds only the current screen's
     * recording.
     */
    private static final ArrayList<LiveDownloader> playing = new ArrayList<>();

    private AcyLivePlayerBinding binding;
    private LiveDownloader downloader;
    private LiveRender render;
    private String playUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * onCreate uses the ident to find the downloader in SerLive; AcyLive passes it from a running
     * row.
     */
    public static void Start(Context cc, String ident) {
        Intent intent = new Intent(cc, AcyLivePlayer.class);
        intent.putExtra(EXTRA_IDENT, ident);
        cc.startActivity(intent);
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateStatus();
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    /** Plays (again): the playlist is empty until the first segments are in, or after an error. */
    private final Runnable player = new Runnable() {
        @Override
        public void run() {
            // Checked when the runnable fires, not when it is posted, so a retry that comes after
            // the recording has stopped, packed or been deleted does nothing, and the retry loop
            // ends there.
            if (isRunning()) {
                // The wait view stays until LiveRender reports the first frame or the end of
                // buffering.
                binding.viewWait.setVisibility(View.VISIBLE);
                render.play(playUrl);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AcyLivePlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        downloader = SerLive.GetLive(getIntent().getStringExtra(EXTRA_IDENT));
        // Without a downloader or its root folder there is nothing to serve, so the screen closes
        // before render is built.
        if (downloader == null || downloader.getRootDir() == null) {
            finish();
            return;
        }

        binding.headTitle.setText(TextUtils.isEmpty(downloader.getTitle()) ? downloader.getUrl() : downloader.getTitle());
        binding.headBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.btnLiveStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause toggle acts only while running; updateStatus runs either way, so the
                // buttons hide if the recording stopped in the meantime.
                if (isRunning())
                    downloader.setPause(!downloader.getPause());
                updateStatus();
            }
        });
        binding.btnLiveOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogConfirm dialog = new DialogConfirm();
                dialog.setMsgWithCallback(getString(R.string.str_close_live), new DialogConfirm.ConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        // Packing runs on Over's own thread, so finish does not wait for it.
                        AcyLive.Over(downloader);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show(getSupportFragmentManager(), "live_confirm");
            }
        });

        render = new LiveRender(this);
        render.setListener(listenerRender);
        binding.root.addView(render.getContainer(), 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // only this one sounds: the app's shared players stop where they are
        Manager.ShareOne().pause();
        Manager.ShareTwo().pause();

        // Only the first screen in the process creates and starts the proxy; later screens only
        // replace the single entry of the list it was built with.
        synchronized (playing) {
            playing.clear();
            playing.add(downloader);
            if (proxy == null) {
                proxy = new LiveProxy(playing, null);
                proxy.start();
            }
        }
        // LiveProxy answers "/<folder>.m3u8" with the playlist, "/<folder>/<n>.ts" with a segment
        playUrl = proxy.getProxyUrl(downloader.getRootDir().getAbsolutePath()) + ".m3u8";
        // Posted rather than called, so play starts after onCreate has returned.
        handler.post(player);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (downloader == null)
            return;
        // Removing any pending tick before running one keeps exactly one status loop posted.
        handler.removeCallbacks(ticker);
        ticker.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(ticker);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears ticker, player and any pending retry, so none of them runs against a released
        // render.
        handler.removeCallbacksAndMessages(null);
        // render is still null when onCreate finished early.
        if (render != null)
            render.release();
    }

    private boolean isRunning() {
        // Packing or deletion counts as not running even while the state is still 1001, which
        // hides the controls and stops replays.
        return downloader.getState() == AcyLive.STATE_RUNNING && !downloader.isPacking() && !downloader.isDelete();
    }

    private void updateStatus() {
        binding.liveDuration.setText(downloader.getDuration());
        binding.liveLength.setText(downloader.getLength());
        boolean running = isRunning();
        binding.btnLiveStart.setVisibility(running ? View.VISIBLE : View.GONE);
        binding.btnLiveStart.setImageResource(downloader.getPause() ? R.mipmap.icon_live_start : R.mipmap.icon_live_pause);
        binding.btnLiveOver.setVisibility(running ? View.VISIBLE : View.GONE);
        if (!running) {
            // the recording has stopped: nothing more comes to play
            binding.liveDone.setVisibility(View.VISIBLE);
            binding.liveDone.setText(downloader.isPacking() ? R.string.str_live_package : R.string.str_live_stop);
            binding.viewWait.setVisibility(View.GONE);
            // This cancels a pending retry; player also checks isRunning itself, so a retry that
            // still fires does nothing.
            handler.removeCallbacks(player);
        }
    }

    private final LiveRender.EventListener listenerRender = new LiveRender.EventListener() {
        @Override
        public void onLiveBuffing(boolean isBuffering) {
            binding.viewWait.setVisibility(isBuffering ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onError() {
            // Removing first keeps a single retry pending when an error and a completion arrive
            // close together.
            handler.removeCallbacks(player);
            handler.postDelayed(player, RETRY_MS);
        }

        @Override
        public void onLiveCompletion() {
            handler.removeCallbacks(player);
            handler.postDelayed(player, RETRY_MS);
        }

        @Override
        public void onVideoSize(int width, int height) {
        }

        @Override
        public void onFirstFrame() {
            binding.viewWait.setVisibility(View.GONE);
        }
    };
}
