/*
 * Lists the recordings SerLive holds and keeps that list current by polling. A main-looper Handler
 * runs ticker, which calls refresh and then reposts itself, from onResume until onPause. refresh
 * rebuilds datas from SerLive.GetLives and rebinds every row, so each HolderLive.bind reads its
 * downloader's state again and the screen keeps no copy of that state. Row buttons act on the
 * holder's current downloader and call refresh at once, or after a DialogConfirm, so a change
 * shows without waiting for the next tick. Stopping goes through the static Over, which
 * AcyLivePlayer also calls.
 */
package com.dratenex.browser.primary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.MenuBus;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.affairs.download.LiveDownloader;
import com.dratenex.browser.databinding.AcyLiveBinding;
import com.dratenex.browser.databinding.HolderLiveBinding;
import com.dratenex.browser.views.DialogConfirm;

import java.util.ArrayList;

import belderio.CL;
import belderio.CLActivity;

/**
 * The live-stream recordings (SerLive), opened from the main menu's live row. Each row shows a
 * recording's thumbnail, title, duration, size and state (recording, paused, stopped, packing),
 * with pause/resume, stop-and-pack, share and delete; tapping a running recording plays it
 * (AcyLivePlayer). The list is read again every second while the screen is in front.
 */
public class AcyLive extends CLActivity {
    /** LiveDownloader.getState() while its worker runs. */
    static final int STATE_RUNNING = 1001;
    /**
     * Period of ticker; each tick rebuilds datas and rebinds every visible row, so a shorter
     * period means more frequent full rebinds.
     */
    private static final long REFRESH_MS = 1000;

    private AcyLiveBinding binding;
    private TextView tvEmpty;
    private final ArrayList<LiveDownloader> datas = new ArrayList<>();
    private final AdapterLive adapter = new AdapterLive();
    /**
     * Bound to the main looper, so ticker's refresh, which touches the adapter and the views,
     * always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reads the list first and then schedules its next run REFRESH_MS later, so the loop continues
     * until the handler's callbacks for it are removed.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AcyLiveBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.headTitle.setText(R.string.str_live_record);
        binding.headBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvEmpty = new TextView(this);
        tvEmpty.setText(R.string.str_tip_visit_live);
        tvEmpty.setGravity(Gravity.CENTER);
        int pad = CL.DipToPix(this, 24);
        tvEmpty.setPadding(pad, pad, pad, pad);
        binding.container.addView(tvEmpty, CL.GetFLLP(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setAdapter(adapter);

        // the main menu's mark for a new recording has been seen
        MenuBus.ShowLiveMenuRedPoint(this, false);
        onTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing any pending tick before running one at once leaves exactly one loop posted, and
        // the list is fresh as soon as the screen shows rather than a second later.
        handler.removeCallbacks(ticker);
        ticker.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is hidden; onResume starts it again.
        handler.removeCallbacks(ticker);
    }

    /** Reads SerLive's recordings again; a recording being deleted is left out at once. */
    private void refresh() {
        // datas is rebuilt from scratch on each call, so it only ever holds SerLive's current
        // entries; a recording that SerLive no longer returns disappears on the next tick.
        datas.clear();
        for (LiveDownloader downloader : SerLive.GetLives()) {
            if (!downloader.isDelete())
                datas.add(downloader);
        }
        // This is a full rebind, not a diff: every visible row re-reads its downloader, which is
        // what moves its duration, size and progress forward.
        adapter.notifyDataSetChanged();
        // The hint added over the list in onCreate shows only while no undeleted recording is
        // left.
        tvEmpty.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onTheme() {
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        binding.root.setBackgroundColor(theme.bgColor);
        binding.headTitle.setTextColor(theme.textColor);
        binding.headDiv.setBackgroundColor(theme.divColor);
        tvEmpty.setTextColor(theme.textColor2);
    }

    /**
     * The action runs only on confirm, followed by an immediate refresh; cancel does nothing.
     */
    private void confirm(String msg, final Runnable action) {
        DialogConfirm dialog = new DialogConfirm();
        dialog.setMsgWithCallback(msg, new DialogConfirm.ConfirmEvent() {
            @Override
            public void onConfirm() {
                action.run();
                refresh();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getSupportFragmentManager(), "live_confirm");
    }

    private class AdapterLive extends RecyclerView.Adapter<HolderLive> {
        @NonNull
        @Override
        public HolderLive onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HolderLive(HolderLiveBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HolderLive holder, int position) {
            // Reached on every refresh, not only while scrolling, so bind must stay cheap.
            holder.bind(datas.get(position));
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * The listeners read data at click time, so they act on whichever recording this holder was
     * last bound to.
     */
    private class HolderLive extends RecyclerView.ViewHolder {
        private final HolderLiveBinding b;
        private LiveDownloader data;
        /**
         * The path of the thumbnail last shown in liveIcon; bind decodes a file only when the path
         * changes, so the once-a-second rebind does not read the file every time.
         */
        private String thumbPath;

        HolderLive(HolderLiveBinding b) {
            super(b.getRoot());
            this.b = b;
            b.liveContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a recording that is running and not packing can be played; tapping a
                    // stopped or packing row does nothing.
                    if (data.getState() == STATE_RUNNING && !data.isPacking())
                        AcyLivePlayer.Start(AcyLive.this, data.getIdent());
                }
            });
            // pause and resume while recording; record again once stopped
            b.liveRec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While running, this toggles pause; in any other state it calls data.start().
                    if (data.getState() == STATE_RUNNING)
                        data.setPause(!data.getPause());
                    else
                        data.start();
                    // Refreshed at once so the icon and the tip change without waiting up to a
                    // second.
                    refresh();
                }
            });
            b.livePack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The downloader is captured at tap time, because the holder may be rebound to
                    // another row before the dialog is confirmed, and data would then point at a
                    // different recording.
                    final LiveDownloader target = data;
                    confirm(getString(R.string.str_close_live), new Runnable() {
                        @Override
                        public void run() {
                            Over(target);
                        }
                    });
                }
            });
            b.liveShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the recording's source URL as text, not the recorded file.
                    CL.ShareText(AcyLive.this, getString(R.string.str_shared), data.getUrl());
                }
            });
            b.liveDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captured for the same reason as in the stop button: data may change before
                    // the user confirms.
                    final LiveDownloader target = data;
                    confirm(getString(R.string.str_confirm_item), new Runnable() {
                        @Override
                        public void run() {
                            target.delete();
                        }
                    });
                }
            });
        }

        void bind(LiveDownloader data) {
            this.data = data;
            // TextUtils.isEmpty treats a null title like an empty one, so either falls back to the
            // URL.
            b.liveName.setText(TextUtils.isEmpty(data.getTitle()) ? data.getUrl() : data.getTitle());
            b.liveDuration.setText(data.getDuration());
            b.liveLength.setText(data.getLength());

            String path = data.getThumbPath();
            // TextUtils.equals accepts nulls, so a recording without a thumbnail gets no decode
            // attempt on each tick.
            if (!TextUtils.equals(path, thumbPath)) {
                thumbPath = path;
                // BitmapFactory.decodeFile returns null for a missing or unreadable file, which
                // then shows the default favicon.
                Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
                if (bitmap != null)
                    b.liveIcon.setImageBitmap(bitmap);
                else
                    b.liveIcon.setImageResource(R.mipmap.icon_favicon_default);
            }

            boolean packing = data.isPacking();
            boolean running = data.getState() == STATE_RUNNING;
            int tip;
            // Packing outranks running: a recording that reports state 1001 while packing shows
            // the packing tip.
            if (packing)
                tip = R.string.str_live_package;
            else if (running)
                tip = data.getPause() ? R.string.str_live_pause : R.string.str_live_record;
            else
                tip = R.string.str_live_stop;
            b.liveTip.setText(tip);

            // While packing, the progress layout replaces the record and stop buttons, so neither
            // can be pressed mid-pack.
            b.liveMergeLayout.setVisibility(packing ? View.VISIBLE : View.GONE);
            b.liveProgressbar.setProgress(data.getProgress());
            b.liveRec.setVisibility(packing ? View.GONE : View.VISIBLE);
            b.livePack.setVisibility(packing ? View.GONE : View.VISIBLE);
            // The icon shows what a tap on liveRec does: record again when stopped, resume when
            // paused, pause while recording.
            if (!running)
                b.liveRec.setImageResource(R.mipmap.icon_record_live);
            else
                b.liveRec.setImageResource(data.getPause() ? R.mipmap.icon_live_start : R.mipmap.icon_live_pause);
        }
    }

    /**
     * Stops a recording and packs it into one video in Global.DirMedia (LiveDownloader.over), on
     * a thread of its own as packing waits for the worker and may run ffmpeg; the recording
     * leaves the list when LiveDownloader reports LiveOver.
     */
    static void Over(final LiveDownloader downloader) {
        // Static and tied to no activity, so the thread keeps running after the calling screen
        // finishes, as AcyLivePlayer does right after calling it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloader.over();
            }
        }, "LiveOver").start();
    }
}
