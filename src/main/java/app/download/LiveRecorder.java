/*
 * Records a live HLS stream into its own directory and turns the result into a video file. A
 * Downloader thread fetches the playlist again and again. It uses a key window to pick out
 * segments it has not seen, downloads them on a four-thread pool, and adds their duration and size
 * into counters that are saved to a small record file. When resume() is called, recording ends and
 * the code waits for state to reach 1002. It then either concatenates the numbered segment files
 * or hands them to FFmpegMerger, whose callbacks fall back from one merge method to the next and
 * finally to plain concatenation. pause() instead waits for the same state and deletes the
 * directory. The segments list is guarded by lock, while the volatile flags recording, saving and
 * cancelled, together with state, let the caller threads, the downloader, the pool and the merge
 * callbacks hand control to one another.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.primary.App;
import com.dratenex.browser.primary.SerLive;

import net.HttpRequest;
import net.HttpResponse;
import storage.StoragePaths;
import app.theme.MenuStateBroadcaster;
import app.util.CommonUtil;
import app.util.FileUtils;
import app.util.Logger;
import app.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DownloadTask methods are mapped onto recording as follows: start() begins fetching, resume()
 * ends the recording and saves it, pause() cancels it and deletes everything, and getReferer()
 * returns a playlist of recent segments for playback while recording.
 */
public class LiveRecorder implements DownloadTask {
    /**
     * Monitor for the segments list and for the final state reset at the end of Downloader.run(),
     * so that readers such as getReferer() and needsAdvancedMerge() never see the list while it is
     * being trimmed.
     */
    private final String lock = "signal";
    /**
     * Copy buffer size for HTTP bodies in fetchPlaylist and downloadExtmap, 4 × 1024 = 4096 bytes.
     */
    private int bufferSize = 4 * 1024;
    // 1001 while the downloader thread runs, 1002 once it has stopped
    private int state = 1002;
    /**
     * Number given to the next new segment, which becomes its file name N.ts in segmentDir. It
     * starts at 1, is persisted by saveRecord and restored by loadRecord. It is also bumped once
     * at the end of each run, so a run that stops at nextId 8 leaves 8 unused and the next run
     * starts at 9. packSegments skips such gaps.
     */
    private int nextId = 1;
    /**
     * Set by resume() and cleared when packing or merging ends on any path. isCompleted() reports
     * it, and a second resume() returns at once while it is set.
     */
    private volatile boolean saving;
    /**
     * Loop condition for the downloader. It is cleared by stop(), by resume(), by the disk and
     * memory check, and in the final reset of run().
     */
    private volatile boolean recording;
    /**
     * Only written by setResumable and read by isPaused. Nothing else in this class looks at it.
     */
    private volatile boolean paused;
    /**
     * Set once by pause(). After that start() refuses to run, and isComplete() reports it.
     */
    private volatile boolean cancelled;
    /**
     * Seconds of recorded media, summed from each successfully handled segment that is not
     * disposable. It is persisted in the record file.
     */
    private double duration;
    /**
     * Bytes recorded. Each handled segment adds its own size plus the init file size, so two
     * 1000-byte segments with a 500-byte extmapUrl.ts add 3000.
     */
    private long totalBytes;
    /**
     * Stream identifier. It comes from the first constructor or from the config file, and pause()
     * and the merge paths pass it to SerLive.removeLive.
     */
    private String liveId;
    private String title;
    private String url;
    /**
     * Per-stream directory, named "live" plus the identifier under StoragePaths.liveDir. It holds
     * config, record, thumb and the download subdirectory.
     */
    private File dir;
    /**
     * The "download" subdirectory. It receives N.ts segment files, extmapUrl.ts, the dltemp
     * download file, and the temp.txt and target.mp4 files of the merge.
     */
    private File segmentDir;
    /**
     * Holds nextId, duration and totalBytes as text, so that a recorder rebuilt from the directory
     * can continue numbering and counting.
     */
    private File recordFile;
    /**
     * PNG thumbnail inside dir. It is null while no usable thumbnail exists, and generateThumb
     * treats null as a reason to try again.
     */
    private File thumbFile;
    /**
     * String form of segmentDir's path, passed to mergeSegments as both its source and output
     * directory.
     */
    private String downloadPath;
    /**
     * Non-null only while a Downloader thread owns the recording. run() clears it under lock as
     * its last step.
     */
    private Downloader downloader;
    /**
     * Fixed pool of four threads for segment downloads. stop() shuts it down, and start() rebuilds
     * it.
     */
    private ExecutorService pool;
    /**
     * Keys of segments already queued, used for membership tests. It is kept the same size as
     * recentKeys.
     */
    private HashSet seenKeys = new HashSet();
    /**
     * The same keys in insertion order. When it grows too large, the oldest key is removed here
     * and from seenKeys.
     */
    private LinkedList recentKeys = new LinkedList();
    /**
     * Recently handled segments, at most 18, in handling order and guarded by lock. getReferer()
     * and needsAdvancedMerge() read it, and it is cleared when the downloader stops.
     */
    private ArrayList segments = new ArrayList();
    /**
     * Percentage shown while packSegments writes the concatenated file. It is volatile because
     * getProgress() is read from other threads.
     */
    private volatile int progress;
    private String lastPlaylistId; // playlist id of the previous fetch
    /**
     * 200<<20 is 200 × 1,048,576 = 209,715,200 bytes. It is compared with the usable space on the
     * volume that holds dir.
     */
    private final long MAX_DISK = 200<<20;     // minimum free disk space, 200MB
    /**
     * 100<<20 = 104,857,600 bytes of heap that must remain below Runtime.maxMemory().
     */
    private final long MIN_FREE_MEMORY = 100<<20; // minimum free memory, 100MB
    /**
     * Compared with used heap divided by maxMemory. For example, 450 MB used of 512 MB gives about
     * 0.88, which is over the limit.
     */
    private final double MAX_MEMORY_USAGE = 0.85; // maximum memory usage ratio, 85%

    /**
     * Starts a new recording. It writes ident, title and url as JSON to dir/config so that the
     * File constructor can rebuild this recorder later.
     */
    public LiveRecorder(String ident, String title, String url) throws IOException, JSONException {
        File dir = new File(StoragePaths.liveDir, "live" + ident);
        // mkdir returns false if the directory already exists or cannot be created. In that case
        // the constructor returns before any field is assigned, so dir, title, url and segmentDir
        // stay null.
        if (!dir.mkdir()) {
            return;
        }
        File record = new File(dir, "config");

        // Every field that the second constructor reads back with getString is written here. If
        // any is missing, that constructor gives up on the whole config.
        JSONObject config = new JSONObject();
        config.put("ident", ident);
        config.put("title", title);
        config.put("url", url);
        // Opened with append false, so an existing config is replaced rather than extended.
        FileOutputStream os = new FileOutputStream(record, false);
        os.write(config.toString().getBytes(StandardCharsets.UTF_8));
        os.flush();
        os.close();

        this.dir = dir;
        this.liveId = ident;
        Logger.log("DEVXX lives.size12=" + this.liveId);
        this.title = title;
        this.url = url;
        // segmentDir is created here because run() stops at once if it does not exist.
        segmentDir = new File(this.dir, "download");
        if (!segmentDir.exists()) {
            segmentDir.mkdir();
        }
        recordFile = new File(this.dir, "record");
        // No thumbnail yet. The first successful segment lets generateThumb try to make one.
        thumbFile = null;
        // Built by string concatenation of dir's path, so it stays equal to segmentDir's path.
        this.downloadPath = this.dir + "/download";
    }

    /**
     * Rebuilds a recorder from an existing directory. Paths are set at once. The identifier, title
     * and url are set only inside the readAsync callback, and the counters only after that through
     * loadRecord, so they stay null or zero until those callbacks run.
     */
    public LiveRecorder(File dir) {
        this.dir = dir;
        Logger.log("DEVXX dir1=" + this.dir);
        File f = dir;
        Logger.log("DEVXX dir2=" + f.getAbsolutePath());
        downloadPath = this.dir + "/download";
        // When dir does not exist, segmentDir stays null and no subdirectory is created.
        if (dir.exists()) {
            segmentDir = new File(dir, "download");
            if (!segmentDir.exists()) {
                segmentDir.mkdir();
            }
        }
        recordFile = new File(dir, "record");
        // A thumb path that points to no file is replaced by null, so generateThumb will try to
        // create it.
        thumbFile = new File(dir, "thumb");
        if (!thumbFile.exists()) {
            thumbFile = null;
        }
        File record = new File(dir, "config");
        if (record.exists()) {
            // Any failure to read the config is ignored by onError, and the recorder keeps null
            // identifier, title and url.
            FileUtils.readAsync(record, new FileUtils.Callback() {
                @Override
                public void onSuccess(byte[] data) {
                    if (data != null) {
                        try {
                            JSONObject config = new JSONObject(new String(data, StandardCharsets.UTF_8));
                            liveId = config.getString("ident");
                            title = config.getString("title");
                            url = config.getString("url");
                            Logger.log("DEVXX lives.size1234=" + liveId);
                        } catch (Exception ex) {
                            return;
                        }
                        // The counters are restored only after the config parsed, so nextId
                        // continues from the saved value instead of restarting at 1 and
                        // overwriting 1.ts onward.
                        if (recordFile.exists()) {
                            loadRecord();
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Always 0 for this task type.
     */
    @Override
    public int getId() {
        return 0;
    }

    @Override
    public String getDuration() {
        // Whole seconds are kept before conversion to milliseconds. For example, 12.7 s becomes 12
        // and then 12000 ms.
        return CommonUtil.formatDuration(((int) duration) * 1000);
    }

    @Override
    public String getLength() {
        return CommonUtil.formatFileSize(totalBytes);
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * True once pause() has cancelled and begun deleting the recording.
     */
    @Override
    public boolean isComplete() {
        return cancelled;
    }

    /**
     * Returns an HLS playlist text for the newest segments, or null when not recording or nothing
     * has been handled yet. Each entry is the directory name, a slash and sequence.ts, so the
     * paths are relative to the directory that holds dir.
     */
    @Override
    public String getReferer() {
        if (!recording) {
            return null;
        }
        try {
            Thread.sleep(500);
        } catch (Exception ex) {
        }
        synchronized (lock) {
            // Checked again under lock, because the downloader may have cleared or trimmed the
            // list during the sleep.
            if (segments.isEmpty()) {
                return null;
            }
            // playlist of the last (up to) 10 downloaded segments
            StringBuilder m3u8 = new StringBuilder();
            float targetDuration = 0.0F;
            int seq = -1;
            // At most the last 10 entries are listed. With the list at its cap of 18, i runs from
            // 8 to 17.
            for (int i = segments.size() > 10 ? segments.size() - 10 : 0; i < segments.size(); i++) {
                Segment seg = (Segment) segments.get(i);
                if (seq == -1) {
                    seq = seg.sequence;
                }
                // The target duration is the longest segment rounded up. For example, durations
                // 2.0, 3.2 and 2.5 give #EXT-X-TARGETDURATION:4.
                targetDuration = seg.duration > targetDuration ? seg.duration : targetDuration;
                m3u8.append(seg.extinf);
                m3u8.append("\n");
                // Only the directory's last path element is written, not its full path.
                m3u8.append(this.dir.getName());
                m3u8.append("/");
                m3u8.append(seg.sequence);
                m3u8.append(".ts");
                if (i < segments.size() - 1) {
                    m3u8.append("\n");
                }
            }
            // The media sequence is the sequence number of the first listed segment. No end tag is
            // written, so the playlist stays open like a live one.
            return "#EXTM3U\n"
                    + "#EXT-X-VERSION:3\n"
                    + "#EXT-X-ALLOW-CACHE:YES\n"
                    + "#EXT-X-MEDIA-SEQUENCE:" + seq + "\n"
                    + "#EXT-X-TARGETDURATION:" + (int) Math.ceil(targetDuration)
                    + "\n" + "#EXT-X-DISCONTINUITY"
                    + "\n" + m3u8.toString();
        }
    }

    /**
     * Returns the thumbnail's absolute path, or null if none has been written or the file has
     * since been removed.
     */
    @Override
    public String getOriginUrl() {
        if (thumbFile != null && thumbFile.exists()) {
            return thumbFile.getAbsolutePath();
        }
        return null;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    /**
     * Ignored: state changes only through start() and the downloader thread.
     */
    @Override
    public void setState(int state) {
    }

    /**
     * Reports saving, which is true from resume() until the pack or merge ends.
     */
    @Override
    public boolean isCompleted() {
        return saving;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * Always false for this task type.
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public String getIdentifier() {
        Logger.log("DEVXX lives.size123=" + this.liveId);
        return this.liveId;
    }

    /**
     * Stores the flag in paused, which only isPaused() reads.
     */
    @Override
    public void setResumable(boolean z) {
        this.paused = z;
    }

    @Override
    public File getFile() {
        return this.dir;
    }

    /**
     * Cancels the recording for good and removes its files. start() then refuses to run, stop()
     * ends the loop and shuts down the pool on this thread, and a helper thread waits for the
     * downloader to stop before deleting dir and unregistering the stream.
     */
    @Override
    public void pause() {
        // A second call finds cancelled already set and does nothing, so the directory is deleted
        // at most once from here.
        if (cancelled) {
            return;
        }
        cancelled = true;
        stop();
        new Thread() {
            @Override
            public void run() {
                // state starts at 1002 and becomes 1001 only while a Downloader runs. If recording
                // never started, the delete proceeds at once. Otherwise it polls every 200 ms
                // until run() finishes its last step.
                while (state != 1002) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception ex) {
                    }
                }
                // Deleting only after the downloader stopped means no segment download or
                // saveRecord call writes into a directory that is being removed.
                FileUtils.delete(dir);
                SerLive.removeLive(liveId);
            }
        }.start();
    }


    /**
     * Ends the recording and saves it as a video. Both branches do their work on a new thread that
     * polls every 200 ms until the downloader has reached state 1002, so the caller does not
     * block.
     */
    @Override
    public void resume() {
        if (saving) {
            return;
        }
        // saving guards against a second merge and is reported through isCompleted(). Clearing
        // recording makes the downloader loop exit. Both paths wait for state 1002 before merging.
        saving = true;
        recording = false;
        
        // The setting chooses between the FFmpegMerger path in mergeSegments and plain
        // concatenation in packSegments. Concatenation is also the last fallback of the merge
        // path.
        boolean adMerge = Settings.GetIsM3U8AdVancedMerge();
        if (adMerge) {
            // advanced merge is enabled
            new Thread() {
                @Override
                public void run() {
                    while (state != 1002) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception ex) {
                        }
                    }
                    runAdvancedMerge();
                }
            }.start();
        } else {
            // wait for the downloader to stop, then concatenate the segments
            new Thread() {
                @Override
                public void run() {
                    while (state != 1002) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception ex) {
                        }
                    }
                    runPack();
                    // Reset here only for the concatenation path. On the merge path it is reset by
                    // the merge callbacks or when the merge returns early.
                    saving = false;
                }
            }.start();
        }
    }

    /**
     * Passes downloadPath as both arguments, so temp.txt and target.mp4 are written inside
     * segmentDir next to the segments.
     */
    public void runAdvancedMerge() {
        mergeSegments(downloadPath, downloadPath);
    }

    private void runPack(){
        packSegments();
    }

    /**
     * Clears recording so the downloader loop and its result wait loop exit at their next check.
     * The pool is then given up to 10 seconds to finish queued downloads before shutdownNow
     * interrupts them. The wait blocks the calling thread.
     */
    @Override
    public void stop() {
        recording = false;
        if (pool != null && !pool.isShutdown()) {
            pool.shutdown();
            try {
                if (!pool.awaitTermination(10, TimeUnit.SECONDS)) {
                    pool.shutdownNow();
                }
            } catch (InterruptedException ex) {
                // The interrupt flag is set again because the catch consumed it, so callers can
                // still see that this thread was interrupted.
                pool.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Begins or continues recording. It has no effect after pause(), and it has no effect on the
     * thread while a Downloader is still running, apart from setting recording back to true.
     */
    @Override
    public void start() {
        if (cancelled) {
            return;
        }
        recording = true;
        // A new Downloader is created only when the previous one has cleared the field at the end
        // of its run, so at most one runs at a time. The pool is rebuilt because stop() shuts it
        // down for good.
        // recreate the thread pool if it has been shut down
        if (pool == null || pool.isShutdown()) {
            pool = Executors.newFixedThreadPool(4);
        }
        if (downloader == null) {
            // state is set before the thread starts, so a pause() or resume() waiting on 1002
            // cannot slip through in the moment before run() begins.
            state = 1001;
            downloader = new Downloader();
            downloader.start();
        }
    }

    /**
     * Thread that owns the recording loop. It fetches the playlist, queues unseen segments on the
     * pool, handles the results in order, follows rendition report URLs, and resets the shared
     * state when it ends.
     */
    private class Downloader extends Thread {
        /**
         * Copies a Segment into the handler's type, the reverse of the copy in fetchPlaylist.
         * duration goes to startTime, sequence to index and order to sequence, so the handler gets
         * the nextId number as index.
         */
        private SegmentHandler.Segment toEntity(Segment segment) {
            SegmentHandler.Segment entity = new SegmentHandler.Segment();
            entity.index = segment.sequence;
            entity.url = segment.url;
            entity.startTime = segment.duration;
            entity.label = segment.extinf;
            entity.sequence = segment.order;
            entity.isPart = segment.lowLatency;
            entity.isPreload = segment.hint;
            entity.mouflonFile = segment.mouflonFile;
            entity.mouflonRef = segment.mouflonRef;
            return entity;
        }

        /**
         * Downloads the playlist's init file to segmentDir/extmapUrl.ts, with up to six attempts
         * 500 ms apart. It returns true if an attempt succeeded. A success on the third try breaks
         * with retry 2 and returns true, while six failures end with retry 6 and return false.
         */
        private boolean downloadExtmap(String url) {
            int retry = 0;
            do {
                try {
                    HttpRequest.Builder req = new HttpRequest.Builder();
                    req.url(url);
                    HttpResponse resp = SerLive.getHttpClient().newCall(req.build()).execute();
                    // Non-success responses are turned into exceptions so that they share the
                    // retry path with network errors.
                    if (!resp.isSuccessful()) {
                        resp.close();
                        throw new RuntimeException();
                    }
                    InputStream in = null;
                    File file = new File(segmentDir, "dltemp");
                    FileOutputStream out = null;
                    // The body goes to dltemp first. Only a complete copy is renamed to
                    // extmapUrl.ts, whose existence downloadSegments takes to mean the init file
                    // is present.
                    try {
                        in = resp.body().byteStream();
                        out = new FileOutputStream(file, false);
                        byte[] temp = new byte[bufferSize];
                        int read;
                        while ((read = in.read(temp)) != -1) {
                            out.write(temp, 0, read);
                        }
                        out.flush();
                        out.close();
                    } finally {
                        // Closing in finally releases the stream and the response even when the
                        // copy fails. A second close of an already closed stream is caught and
                        // ignored.
                        if (out != null) {
                            try { out.close(); } catch (Exception ignored) { }
                        }
                        if (in != null) {
                            try { in.close(); } catch (Exception ignored) { }
                        }
                        resp.close();
                    }
                    if (!file.exists()) {
                        throw new RuntimeException();
                    }
                    if (!file.renameTo(new File(segmentDir, "extmapUrl.ts"))) {
                        throw new RuntimeException();
                    }
                    // Leaves the loop without incrementing, so retry stays below 6 and the method
                    // reports success.
                    break;
                } catch (Exception ex) {
                }
                // Any exception in the attempt, including a failed rename, falls through to here
                // and counts as one failed try.
                retry++;
                Logger.delay(500);
            } while (retry < 6);
            return retry < 6;
        }

        /**
         * Downloads a batch of new segments in parallel and then handles the results one by one on
         * this thread, in the order they were submitted. Because of this, the counters, the record
         * file, the thumbnail and the segments list are only changed by the downloader thread.
         */
        private void downloadSegments(Playlist playlist, List<Segment> segments) {
            Logger.log("\ud83d\ude80 [ASYNC_DEBUG] \u5f00\u59cb\u5f02\u6b65\u4e0b\u8f7d\uff0c\u7247\u6bb5\u6570\u91cf: " + segments.size());
            Logger.log("\ud83d\ude80 [ASYNC_DEBUG] \u4e0b\u8f7d\u76ee\u5f55: " + segmentDir.getAbsolutePath());
            
            // After stop() has shut down the pool, submitting would be rejected, so the batch is
            // dropped instead.
            if (pool == null || pool.isShutdown()) {
                Logger.log("\u274c [ASYNC_DEBUG] \u4e0b\u8f7d\u7ebf\u7a0b\u6c60\u672a\u521d\u59cb\u5316\u6216\u5df2\u5173\u95ed");
                return;
            }
            
            File extmapFile = new File(segmentDir, "extmapUrl.ts");
            Logger.log("\ud83d\udd27 [ASYNC_DEBUG] \u68c0\u67e5extmap\u6587\u4ef6: " + extmapFile.getAbsolutePath());
            // The init file is fetched only once per directory: after it exists, later batches and
            // later runs reuse it.
            if (!extmapFile.exists() && playlist.mapUri != null) {
                Logger.log("\ud83d\udd27 [ASYNC_DEBUG] \u4e0b\u8f7dextmap\u6587\u4ef6");
                downloadExtmap(playlist.mapUri);
            }
            
            long extmapSize = 0;
            // The init file's size is given to every result of this batch, and handleResult adds
            // it to totalBytes once per counted segment.
            if (extmapFile.exists()) {
                extmapSize = extmapFile.length();
                Logger.log("\ud83d\udd27 [ASYNC_DEBUG] extmap\u6587\u4ef6\u5927\u5c0f: " + extmapSize);
            } else {
                Logger.log("\u26a0\ufe0f [ASYNC_DEBUG] extmap\u6587\u4ef6\u4e0d\u5b58\u5728");
            }

            List<Future<SegmentResult>> futures = new ArrayList<>();
            final long finalExtmapSize = extmapSize;
            // One handler, chosen from the current playlist URL, downloads every segment in the
            // batch.
            SegmentHandler handler = ProcessorRegistry.getProcessor(url);
            final SegmentHandler finalHandler = handler;

            for (Segment segment : segments) {
                Logger.log("\ud83d\udce4 [ASYNC_DEBUG] \u63d0\u4ea4\u4e0b\u8f7d\u4efb\u52a1 - ID: " + segment.sequence + ", URL: " + segment.url);
                Future<SegmentResult> future = pool.submit(() -> downloadSegment(segment, finalHandler, finalExtmapSize));
                futures.add(future);
            }

            Logger.log("\u23f3 [ASYNC_DEBUG] \u7b49\u5f85\u6240\u6709\u4e0b\u8f7d\u4efb\u52a1\u5b8c\u6210\uff0c\u4efb\u52a1\u6570\u91cf: " + futures.size());
            // Waiting in submission order keeps handling in playlist order, even when later
            // segments finish first.
            for (int i = 0; i < futures.size(); i++) {
                // Once recording is cleared, the remaining results are never handled. Their
                // duration and size are not counted, and they are not added to segments.
                if (!recording) {
                    Logger.log("\u26a0\ufe0f [ASYNC_DEBUG] \u5f55\u5236\u5df2\u505c\u6b62\uff0c\u8df3\u51fa\u7b49\u5f85\u5faa\u73af");
                    break;
                }
                try {
                    Future<SegmentResult> future = futures.get(i);
                    Logger.log("\u23f3 [ASYNC_DEBUG] \u7b49\u5f85\u4efb\u52a1 " + (i + 1) + "/" + futures.size() + " \u5b8c\u6210");
                    // downloadSegment catches its own exceptions, so this catch only sees failures
                    // of get itself, such as interruption or cancellation after shutdownNow.
                    SegmentResult result = future.get();
                    Logger.log("\u2705 [ASYNC_DEBUG] \u4efb\u52a1 " + (i + 1) + " \u5b8c\u6210\uff0c\u5f00\u59cb\u5904\u7406\u7ed3\u679c - ID: " + result.segment.sequence);
                    handleResult(result);
                } catch (Exception ex) {
                    Logger.log("\u274c [ASYNC_DEBUG] \u83b7\u53d6\u4e0b\u8f7d\u7ed3\u679c\u5f02\u5e38\uff0c\u4efb\u52a1 " + (i + 1) + ": " + ex.getMessage());
                }
            }
            Logger.log("\ud83c\udf89 [ASYNC_DEBUG] \u6240\u6709\u4e0b\u8f7d\u4efb\u52a1\u5904\u7406\u5b8c\u6210");
        }

        /**
         * Runs on a pool thread. The handler writes the segment into segmentDir and sets
         * entity.byteSize, and that size is returned in the result. An exception gives a failed
         * result of size 0 and is never thrown to the waiting loop.
         */
        private SegmentResult downloadSegment(Segment segment, SegmentHandler handler, long extmapSize) {
            try {
                Logger.log("\ud83d\udd04 [ASYNC_DEBUG] \u5f00\u59cb\u4e0b\u8f7d\u7247\u6bb5 - ID: " + segment.sequence + ", \u7ebf\u7a0b: " + Thread.currentThread().getName());
                SegmentHandler.Segment entity = toEntity(segment);
                
                boolean success = handler.downloadSegment(entity, segmentDir);
                Logger.log("\ud83d\udcca [ASYNC_DEBUG] \u4e0b\u8f7d\u5b8c\u6210 - ID: " + segment.sequence + ", \u6210\u529f: " + success + ", \u5927\u5c0f: " + entity.byteSize);
                
                return new SegmentResult(segment, success, entity.byteSize, extmapSize);
            } catch (Exception ex) {
                Logger.log("\u274c [ASYNC_DEBUG] \u7247\u6bb5\u4e0b\u8f7d\u5f02\u5e38 - ID: " + segment.sequence + ", URL: " + segment.url + ", \u9519\u8bef: " + ex.getMessage());
                return new SegmentResult(segment, false, 0, extmapSize);
            }
        }

        /**
         * Applies one finished download on the downloader thread. On success it updates the
         * counters, tries to make the thumbnail, persists the record and appends the segment to
         * the bounded list. A failed result changes nothing.
         */
        private void handleResult(SegmentResult result) {
            Logger.log("\ud83d\udd04 [ASYNC_DEBUG] \u5904\u7406\u4e0b\u8f7d\u7ed3\u679c - ID: " + result.segment.sequence + ", \u6210\u529f: " + result.success);
            
            if (result.success) {
                // Disposable segments are still listed and shown in getReferer, but they add
                // nothing to duration or totalBytes.
                if (!result.segment.disposable) {
                    duration += result.segment.duration;
                    // For example, extmapSize 500 and size 200000 add 200500 to totalBytes.
                    totalBytes += (result.extmapSize + result.size);
                    result.segment.size = result.size;
                    Logger.log("\ud83d\udcca [ASYNC_DEBUG] \u7edf\u8ba1\u66f4\u65b0 - ID: " + result.segment.sequence + ", \u65f6\u957f: " + result.segment.duration + ", \u5927\u5c0f: " + result.size);
                }
                
                // Used only for logging, so a missing file does not stop the segment from being
                // counted.
                File segmentFile = new File(segmentDir, result.segment.sequence + ".ts");
                Logger.log("\ud83d\udcc1 [ASYNC_DEBUG] \u68c0\u67e5\u7247\u6bb5\u6587\u4ef6 - \u8def\u5f84: " + segmentFile.getAbsolutePath() + ", \u5b58\u5728: " + segmentFile.exists() + ", \u5927\u5c0f: " + (segmentFile.exists() ? segmentFile.length() : 0));
                
                Logger.log("\ud83d\uddbc\ufe0f [ASYNC_DEBUG] \u5f00\u59cb\u751f\u6210\u7f29\u7565\u56fe - ID: " + result.segment.sequence);
                // Called after every successful segment. It does real work only until a thumbnail
                // file exists.
                generateThumb(result.segment);
                Logger.log("\ud83d\udcdd [ASYNC_DEBUG] \u5199\u5165\u8bb0\u5f55 - ID: " + result.segment.sequence);
                // Written after every segment, so a recorder rebuilt after a crash resumes from
                // the last handled segment's counts and numbering.
                saveRecord();
                
                synchronized (lock) {
                    Logger.log("\ud83d\udccb [ASYNC_DEBUG] \u6dfb\u52a0\u5230\u4e0b\u8f7d\u5217\u8868 - ID: " + result.segment.sequence + ", \u5f53\u524d\u5217\u8868\u5927\u5c0f: " + segments.size());
                    segments.add(result.segment);
                    // keep only the latest 18 segments in the list
                    while (segments.size() > 18) {
                        // Trimming to 18 happens under lock. The oldest entries are removed first,
                        // and only disposable ones also have their file deleted. Other files stay
                        // on disk for the later pack or merge.
                        final Segment old = (Segment) segments.get(0);
                        Logger.log("\ud83d\uddd1\ufe0f [ASYNC_DEBUG] \u6e05\u7406\u65e7\u6587\u4ef6 - ID: " + old.sequence + ", disable: " + old.disposable);
                        if (old.disposable) {
                            File oldFile = new File(segmentDir, old.sequence + ".ts");
                            Logger.log("\ud83d\uddd1\ufe0f [ASYNC_DEBUG] \u5220\u9664\u6682\u505c\u6587\u4ef6 - \u8def\u5f84: " + oldFile.getAbsolutePath() + ", \u5b58\u5728: " + oldFile.exists());
                            if (oldFile.exists()) {
                                boolean deleted = oldFile.delete();
                                Logger.log("\ud83d\uddd1\ufe0f [ASYNC_DEBUG] \u5220\u9664\u7ed3\u679c: " + deleted);
                            }
                        }
                        // Removing index 0 each time keeps the newest 18 in order. For example, a
                        // 19th add removes exactly one.
                        segments.remove(0);
                    }
                    Logger.log("\ud83d\udccb [ASYNC_DEBUG] \u4e0b\u8f7d\u5217\u8868\u66f4\u65b0\u5b8c\u6210\uff0c\u5f53\u524d\u5927\u5c0f: " + segments.size());
                }
                Logger.log("\u2705 [ASYNC_DEBUG] \u7247\u6bb5\u5904\u7406\u6210\u529f: " + result.segment.url);
            } else {
                Logger.log("\u274c [ASYNC_DEBUG] \u7247\u6bb5\u4e0b\u8f7d\u5931\u8d25: " + result.segment.url);
            }
        }

        /**
         * Immutable carrier for a pool task's outcome. It has the original Segment, a success
         * flag, the bytes the handler reported and the init file size at the time of submission.
         */
        private static class SegmentResult {
            final Segment segment;
            final boolean success;
            final long size;
            final long extmapSize;

            SegmentResult(Segment segment, boolean success, long size, long extmapSize) {
                this.segment = segment;
                this.success = success;
                this.size = size;
                this.extmapSize = extmapSize;
            }
        }

        /**
         * Fetches the playlist at url and returns it parsed, numbered, deduplicated and sorted, or
         * null. It makes up to six attempts 500 ms apart and gives up early if recording is
         * cleared or the sleep is interrupted.
         */
        private Playlist fetchPlaylist(String url) {
            int retry = 0;
            Playlist entity = null;
            do {
                try {
                    Logger.log("\ud83c\udf10 [REQUEST] \u5c1d\u8bd5\u7b2c " + (retry + 1) + " \u6b21\u8bf7\u6c42: " + url);
                    HttpRequest.Builder req = new HttpRequest.Builder();
                    req.url(url);
                    
                    // The handler is chosen by URL on every attempt, so a rendition report URL may
                    // be parsed by a different handler than the original URL.
                    SegmentHandler handler = ProcessorRegistry.getProcessor(url);
                    HttpResponse resp = SerLive.getHttpClient().newCall(req.build()).execute();
                    
                    // HTTP errors are thrown into the catch so they are counted and retried like
                    // I/O failures.
                    if (!resp.isSuccessful()) {
                        String errorMsg = "HTTP\u9519\u8bef: " + resp.code() + " " + resp.message();
                        Logger.log("\u274c [REQUEST] " + errorMsg + " - URL: " + url);
                        resp.close();
                        throw new RuntimeException(errorMsg);
                    }
                    Logger.log("\u2705 [REQUEST] HTTP\u54cd\u5e94\u6210\u529f: " + resp.code());
                    
                    // The whole playlist body is read into memory before parsing.
                    InputStream in = resp.body().byteStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] temp = new byte[bufferSize];
                    int read;
                    while ((read = in.read(temp)) != -1) {
                        out.write(temp, 0, read);
                    }
                    out.flush();
                    out.close();
                    resp.close();
                    
                    // If CommonUtil cannot extract a scheme or a host, the method returns null
                    // right away, without the remaining retries.
                    String status = CommonUtil.getScheme2(url);
                    if (status == null) {
                        return null;
                    }
                    status = CommonUtil.getHost2(url);
                    if (status == null) {
                        return null;
                    }
                    
                    entity = new Playlist();
                    String uri = url.substring(0, url.lastIndexOf('/') + 1);
                    String content = new String(out.toByteArray());
                    Logger.log("\ud83d\udcc4 [REQUEST] M3U8\u5185\u5bb9\u957f\u5ea6: " + content.length() + " \u5b57\u7b26");
                    Logger.log("\ud83d\udcc4 [REQUEST] M3U8\u5185\u5bb9\u9884\u89c8: " + (content.length() > 200 ? content.substring(0, 200) + "..." : content));
                    
                    // Leading whitespace is allowed, but the text must start with #EXTM3U.
                    // Anything else, such as an HTML error page with status 200, counts as a
                    // failed attempt.
                    if (!content.trim().startsWith("#EXTM3U")) {
                        Logger.log("\u274c [REQUEST] \u65e0\u6548\u7684M3U8\u5185\u5bb9\uff0c\u4e0d\u4ee5#EXTM3U\u5f00\u5934");
                        throw new RuntimeException("\u65e0\u6548\u7684M3U8\u5185\u5bb9\u683c\u5f0f");
                    }
                    
                    SegmentHandler.Playlist info = handler.parsePlaylist(content, url);
                    
                    if (info == null) {
                        Logger.log("\u274c [REQUEST] M3U8\u89e3\u6790\u5931\u8d25\uff0chandler.parseM3U8\u8fd4\u56denull");
                        throw new RuntimeException("M3U8\u89e3\u6790\u5931\u8d25");
                    }
                    
                    Logger.log("\u2705 [REQUEST] M3U8\u89e3\u6790\u6210\u529f\uff0c\u7247\u6bb5\u6570: " + info.segments.size());
                    
                    // The handler's fields go into Playlist fields with other names: header into
                    // version, version into targetDuration, extInfo into mediaSequence,
                    // mediaSequence into playlistId and so on. run() therefore compares the
                    // handler's mediaSequence value when it reads playlistId.
                    entity.version = info.header;
                    entity.targetDuration = info.version;
                    entity.mediaSequence = info.extInfo;
                    entity.playlistId = info.mediaSequence;
                    entity.partHoldBack = info.targetDuration;
                    entity.partTarget = info.preloadHint;
                    entity.mapUri = info.mapUri;
                    entity.totalDuration = info.totalDuration;
                    entity.nextUrl = info.renditionReportUrl;
                    
                    if (info.renditionReportUrl != null) {
                        Logger.log("\ud83d\udd04 [LiveDownloader] M3U8Info\u4e2d\u53d1\u73b0nextSegmentUrl: " + info.renditionReportUrl);
                        Logger.log("\ud83d\udd04 [LiveDownloader] \u5df2\u4f20\u9012\u5230LiveEntity.nextSegmentUrl: " + entity.nextUrl);
                    } else {
                        Logger.log("\u26a0\ufe0f [LiveDownloader] M3U8Info.nextSegmentUrl\u4e3a\u7a7a\uff0c\u53ef\u80fd\u6ca1\u6709RENDITION-REPORT\u6807\u7b7e");
                    }
                    // These numbers are temporary. run() replaces sequence with nextId for every
                    // segment it queues. The handler's own sequence goes into order, which
                    // optimizePlaylist sorts by.
                    entity.segments.clear();
                    for (SegmentHandler.Segment seg : (List<SegmentHandler.Segment>) info.segments) {
                        Segment segment = new Segment();
                        segment.url = seg.url;
                        segment.duration = seg.startTime;
                        segment.extinf = seg.label;
                        segment.order = seg.sequence;
                        segment.lowLatency = seg.isPart;
                        segment.hint = seg.isPreload;
                        segment.mouflonFile = seg.mouflonFile;
                        segment.mouflonRef = seg.mouflonRef;
                        // A MAP entry gets 0, and other entries get the list size plus one. For
                        // example, MAP, A, B become 0, 2 and 3, while A, B without a MAP become 1
                        // and 2.
                        if (seg.isMap) {
                            segment.sequence = 0; // the MAP init segment always gets id 0
                            Logger.log("\ud83d\uddfa\ufe0f \u68c0\u6d4b\u5230MAP\u521d\u59cb\u5316\u7247\u6bb5\uff0c\u8bbe\u7f6eID=0");
                        } else {
                            segment.sequence = entity.segments.size() + 1;
                        }
                        entity.segments.add(segment);
                    }
                    Logger.log("\ud83d\udcca \u65b0\u6846\u67b6M3U8\u4e00\u6b21\u6027\u89e3\u6790\u5b8c\u6210\uff0c\u5171" + entity.segments.size() + "\u4e2a\u7247\u6bb5\uff0c\u603b\u65f6\u957f" + entity.totalDuration + "\u79d2");

                    // optimizePlaylist drops repeated keys and sorts by order, so run() sees each
                    // key at most once per fetch.
                    Playlist optimized = optimizePlaylist(entity);
                    Logger.log("\u2705 \u7247\u6bb5\u4f18\u5316\u5b8c\u6210\uff0c\u6700\u7ec8" + optimized.segments.size() + "\u4e2a\u7247\u6bb5\uff0c\u603b\u65f6\u957f" + optimized.totalDuration + "\u79d2");
                    return optimized;
                } catch (Exception ex) {
                    // Every exception, including the deliberate ones above, counts as one attempt.
                    // The sixth failure skips the sleep and the loop ends.
                    retry++;
                    Logger.log("\u274c [REQUEST] \u7b2c " + retry + " \u6b21\u8bf7\u6c42\u5931\u8d25: " + ex.getClass().getSimpleName() + " - " + ex.getMessage());
                    Logger.log("\u274c [REQUEST] \u5931\u8d25\u7684URL: " + url);
                    if (retry < 6) {
                        Logger.log("\ud83d\udd04 [REQUEST] \u7b49\u5f85500ms\u540e\u91cd\u8bd5...");
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            } while (recording && retry < 6);
            // Reached after six failures, after recording was cleared, or after an interrupted
            // sleep. run() counts the null as one consecutive failure.
            Logger.log("\u274c [REQUEST] \u6240\u6709\u91cd\u8bd5\u90fd\u5931\u8d25\uff0c\u8fd4\u56denull - URL: " + url);
            return null;
        }

        /**
         * Makes the PNG thumbnail once, from segment file 5.ts whichever segment is passed in. It
         * returns true only when a thumbnail path is set afterwards. Locking on the recorder keeps
         * two calls from writing the thumbnail at once.
         */
        private boolean generateThumb(Segment segment) {
            synchronized (LiveRecorder.this) {
                // A null thumbFile always goes on to try. A set thumbFile returns early if the
                // file exists, or if the file is missing and the segment number is below 2.
                if (thumbFile == null) {
                } else {
                    if (thumbFile.exists()) {
                        return false;
                    } else {
                        if (segment.sequence < 2) {
                            return false;
                        }
                    }
                }
                Logger.log("NBB getThumb in = " + segment.sequence);
                
                // the thumbnail is taken from segment 5
                File thumbSource = new File(segmentDir, "5.ts");
                // Until the fifth numbered segment has been written, nothing is generated and
                // later segments keep retrying.
                if (!thumbSource.exists()) {
                    return false;
                }
                // The passed segment's size is overwritten with the length of 5.ts.
                segment.size = thumbSource.length();
                
                Bitmap bitmap = ThumbnailGenerator.generateThumbnail(thumbSource.getAbsolutePath(), 512);
                if (bitmap == null || bitmap.isRecycled()) {
                } else {
                    try {
                        // thumbFile is set before writing, so a failed compression sets it back to
                        // null and a later segment tries again.
                        thumbFile = new File(dir, "thumb");
                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(thumbFile))) {
                            thumbFile = null;
                        }
                    } catch (Exception ex) {
                        thumbFile = null;
                    }
                    // Recycling frees the bitmap's pixel memory as soon as the PNG is written,
                    // rather than waiting for garbage collection.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                Logger.log("NBB getThumb out = " + segment.sequence);
                // False when the generator returned null or a recycled bitmap, because thumbFile
                // is then still null.
                return thumbFile != null;
            }
        }

        /**
         * Main recording loop. It ends when recording is cleared, after three consecutive
         * failures, or on an interrupted sleep. In every case the final block resets the shared
         * state under lock, so pause() and resume() can go on.
         */
        @Override
        public void run() {
            // A segmentDir that was set but does not exist ends the run at once. The state is
            // reset the same way as after a normal run, but nothing is saved.
            if (segmentDir == null || segmentDir.exists()) {
            } else {
                synchronized (lock) {
                    recording = false;
                    downloader = null;
                    state = 1002;
                }
                return;
            }
            Logger.log("\ud83d\udcfa[LL-HLS] dirDownload=" + segmentDir);
            try {
                Playlist entity;
                // The playlist URL at the start of this run. Failed rendition report switches fall
                // back to it.
                String originalUrl = url; // kept for falling back
                // Counts null fetches and failed rendition report tests in a row. A successful
                // fetch sets it back to 0, and the third failure ends the loop.
                int failureCount = 0; // consecutive failures
                
                while (recording) {
                    Logger.log("\ud83c\udf10 [LL-HLS] \u5f00\u59cb\u8bf7\u6c42 M3U8: " + url);
                    entity = fetchPlaylist(url);
                    if (entity != null) {
                        failureCount = 0;
                        Logger.log("\u2705 [LL-HLS] M3U8 \u89e3\u6790\u6210\u529f\uff0c\u7247\u6bb5\u6570: " + entity.segments.size() + ", nextSegmentUrl: " + (entity.nextUrl != null ? entity.nextUrl : "null"));
                        if (entity.segments.size() > 0) {
                            // skip a playlist whose id did not change since the last fetch and whose
                            // last segment was already seen
                            if (!TextUtils.isEmpty(entity.playlistId)) {
                                // Skips an unchanged playlist: same playlistId as the last fetch
                                // and newest key already seen. The loop sleeps 1 s and fetches
                                // again without checking the rendition report.
                                if (lastPlaylistId != null && TextUtils.equals(lastPlaylistId, entity.playlistId)
                                        && seenKeys.contains(((Segment) entity.segments.get(entity.segments.size() - 1)).buildKey())) {
                                    // An interruption here throws out of the loop into the outer
                                    // catch, which skips the cleanup of segments and goes straight
                                    // to the final reset.
                                    Thread.sleep(1000);
                                    continue;
                                }
                                // Updated only for playlists that go on to be processed, so a
                                // skipped fetch never replaces it.
                                lastPlaylistId = entity.playlistId;
                            } else {
                                Logger.log("\ud83d\udcfa [LL-HLS] \u68c0\u6d4b\u5230\u65e0\u5e8f\u5217\u53f7\u7684 M3U8\uff0c\u76f4\u63a5\u5904\u7406\u7247\u6bb5");
                            }

                            List<Segment> segmentsToDownload = new ArrayList<>();
                            // recording is checked before every entry, so stop() or resume() cut
                            // the pass short.
                            for (int i = 0; recording && i < entity.segments.size(); i++) {
                                // A disk or heap shortage ends the whole recording. The segments
                                // already collected are still passed to downloadSegments, but its
                                // wait loop sees recording false and handles none of them.
                                if (isMemoryNotEnough()) {
                                    recording = false;
                                    Logger.log("\ud83d\udcfa [LL-HLS] isMemoryNotEnough");
                                    break;
                                }
                                Segment segment = (Segment) entity.segments.get(i);
                                // Entries without a url are left out of the key window and never
                                // downloaded.
                                if (segment.url != null) {
                                    // Keys are built after fetchPlaylist has numbered the
                                    // playlist's segments 1..n. For a segment without MOUFLON
                                    // values the key is the url alone, so the same URL at a new
                                    // position is not counted as new. buildKey
                                    // caches the key, so reassigning sequence below does not
                                    // change it.
                                    String key = segment.buildKey();
                                    // download each segment only once, remembering the last 1000 keys
                                    if (!seenKeys.contains(key)) {
                                        seenKeys.add(key);
                                        recentKeys.add(key);
                                        // The window is trimmed once it reaches 1000. Adding the
                                        // 1000th key removes the oldest, so 999 keys stay
                                        // remembered.
                                        while (recentKeys.size() >= 1000) {
                                            String oldKey = (String) recentKeys.removeFirst();
                                            seenKeys.remove(oldKey);
                                        }
                                        // A number unique across all fetches and runs replaces the
                                        // per-fetch position, so files from different playlists
                                        // never share a name. Since nextId starts at 1, a MAP
                                        // entry's 0 is replaced too.
                                        segment.sequence = nextId++;

                                        segmentsToDownload.add(segment);
                                    }
                                }
                            }

                            // A fetch with no new keys downloads nothing but still reaches the
                            // rendition report check below.
                            if (!segmentsToDownload.isEmpty()) {
                                downloadSegments(entity, segmentsToDownload);
                            }

                            Logger.log("\ud83d\udd0d [LL-HLS] \u68c0\u67e5RENDITION-REPORT - entity.nextSegmentUrl: " + (entity.nextUrl != null ? entity.nextUrl : "null"));
                            // A rendition report URL that differs from the current one is tested
                            // with a second fetch. If that fetch has segments, the loop continues
                            // with the new url, fetching it again at the top, and the test result
                            // itself is not used.
                            if (entity.nextUrl != null && !entity.nextUrl.isEmpty()) {
                                Logger.log("\u2705 [LL-HLS] \u53d1\u73b0\u5b8c\u6574\u7684nextSegmentUrl: " + entity.nextUrl);
                                if (!entity.nextUrl.equals(url)) {
                                    Logger.log("\ud83d\udd04 [LL-HLS] \u68c0\u6d4b\u5230RENDITION-REPORT\uff0c\u5207\u6362\u5230\u4e0b\u4e00\u4e2a\u7247\u6bb5: " + entity.nextUrl);
                                    url = entity.nextUrl;
                                    Logger.log("\ud83c\udf10 [LL-HLS] \u5c1d\u8bd5RENDITION-REPORT URL: " + url);
                                    
                                    // try the new URL right away, fall back to the original one if it fails
                                    Playlist testEntity = fetchPlaylist(url);
                                    if (testEntity != null && testEntity.segments.size() > 0) {
                                        Logger.log("\u2705 [LL-HLS] RENDITION-REPORT URL\u6210\u529f\uff0c\u7ee7\u7eed\u4f7f\u7528");
                                        failureCount = 0;
                                        continue;
                                    } else {
                                        // A failed test counts as a consecutive failure. The third
                                        // ends recording, and otherwise the loop goes back to the
                                        // original URL after a 2 s wait.
                                        failureCount++;
                                        Logger.log("\u274c [LL-HLS] RENDITION-REPORT URL\u5931\u8d25 (\u7b2c" + failureCount + "\u6b21)\uff0c\u56de\u9000\u5230\u539f\u59cbURL");
                                        if (failureCount >= 3) {
                                            Logger.log("\u26a0\ufe0f [LL-HLS] \u8fde\u7eed\u5931\u8d25\u6b21\u6570\u8fc7\u591a\uff0c\u53ef\u80fd\u76f4\u64ad\u5df2\u7ed3\u675f");
                                            break;
                                        }
                                        url = originalUrl;
                                        
                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                            break;
                                        }
                                    }
                                } else {
                                    Logger.log("\u26a0\ufe0f [LL-HLS] nextSegmentUrl\u4e0e\u5f53\u524dURL\u76f8\u540c\uff0c\u8df3\u8fc7");
                                }
                            } else {
                                Logger.log("\u26a0\ufe0f [LL-HLS] entity.nextSegmentUrl\u4e3a\u7a7a\uff0c\u8df3\u8fc7RENDITION-REPORT\u5904\u7406");
                            }
                        } else {
                            Logger.log("\u26a0\ufe0f [LL-HLS] M3U8 \u89e3\u6790\u6210\u529f\u4f46\u65e0\u7247\u6bb5\uff0c\u7247\u6bb5\u6570: 0");
                        }
                        
                    } else {
                        // fetchPlaylist returned null after its own retries. Three such results in
                        // a row, each up to six attempts 500 ms apart, end the loop. Otherwise the
                        // loop returns to the original URL and waits 3 s.
                        failureCount++;
                        Logger.log("\u274c [LL-HLS] M3U8 \u8bf7\u6c42\u5931\u8d25 - entity \u4e3a null (\u7b2c" + failureCount + "\u6b21)");
                        Logger.log("\u274c [LL-HLS] \u5931\u8d25\u7684 URL: " + url);
                        Logger.log("\u274c [LL-HLS] \u53ef\u80fd\u539f\u56e0: 1) \u7f51\u7edc\u95ee\u9898 2) URL\u8fc7\u671f 3) \u670d\u52a1\u5668\u9519\u8bef 4) \u76f4\u64ad\u7ed3\u675f");
                        
                        // Three null playlists in a row end the loop. Each fetchPlaylist call has
                        // already made up to six attempts 500ms apart. failureCount resets after
                        // every successful fetch.
                        if (failureCount >= 3) {
                            Logger.log("\u26a0\ufe0f [LL-HLS] \u8fde\u7eed\u5931\u8d25\u6b21\u6570\u8fc7\u591a\uff0c\u505c\u6b62\u5f55\u5236");
                            break;
                        }
                        
                        if (!url.equals(originalUrl)) {
                            Logger.log("\ud83d\udd04 [LL-HLS] \u56de\u9000\u5230\u539f\u59cbURL\u91cd\u8bd5: " + originalUrl);
                            url = originalUrl;
                        }
                        
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                // After the loop, every listed segment is removed, and disposable ones also have
                // their file deleted. Other segment files stay for packing or merging.
                synchronized (lock) {
                    while (segments.size() > 0) {
                        Segment segment = (Segment) segments.get(0);
                        if (segment.disposable) {
                            File file = new File(segmentDir, segment.sequence + ".ts");
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        segments.remove(0);
                    }
                }
            } catch (Exception ex) {
                // Errors here, including an interrupted sleep at the unchanged playlist check, end
                // the loop without the cleanup above. The final block still runs.
                Logger.log("\u26a0\ufe0f [LL-HLS] live download error:" + ex.toString());
            }
            // The reset happens under lock and in this order: downloader is cleared so start() can
            // make a new one, and state 1002 releases pause() and resume(). Clearing segments at
            // this point also empties the list that needsAdvancedMerge later checks.
            synchronized (lock) {
                recording = false;
                downloader = null;
                state = 1002;
                segments.clear();
                // Leaves one number unused at every stop. For example, 15 becomes 16, and
                // saveRecord persists 16 so a restarted run begins there.
                nextId++;
                saveRecord();
            }
        }
    }

    /**
     * Concatenates the numbered segment files, with the init file first, into one file, moves it
     * to the video directory as liveTIMESTAMP.mp4, and then deletes the recording directory. It
     * returns early, keeping the directory, when either directory is missing, space is short, or
     * writing or moving fails.
     */
    private void packSegments() {
        if (dir == null || !dir.exists()) {
            Logger.log("doPack: exit1");
            return;
        }
        if (segmentDir == null || !segmentDir.exists()) {
            Logger.log("doPack: exit2");
            return;
        }
        File extmapUrl = new File(segmentDir, "extmapUrl.ts");
        // list() gives every name in segmentDir, including extmapUrl.ts, dltemp and merge
        // leftovers. Only names like 7.ts are counted below.
        String[] storefs = segmentDir.list();
        Logger.log("doPack: storefs.length = " + storefs.length);
        if (storefs.length <= 0) {
            return;
        }
        List fl = new ArrayList();
        List f = null;
        int num = 1;
        long size = 0;
        boolean flag = true;
        int total = 0;
        for (String name : storefs) {
            // The pattern excludes 0.ts, names with leading zeros and non-.ts files. For example,
            // 12.ts counts, while 0.ts and extmapUrl.ts do not.
            if (name.matches("[1-9][0-9]*\\.ts")) {
                total++;
            }
        }
        // collect the numbered segments in order, preceded by the init segment
        for (int i = 0; i < total; ) {
            // num climbs from 1 and skips missing numbers without advancing i, so gaps left by
            // nextId bumps are stepped over until total existing files are collected. For example,
            // files 1, 2 and 4 end with num at 5.
            File file = new File(segmentDir, (num++) + ".ts");
            if (!file.exists()) {
                continue;
            }
            if (f == null) {
                f = new ArrayList();
            }
            // The init file is added once, before the first numbered file, and its size counts
            // toward the space check.
            if (extmapUrl.exists() && flag) {
                flag = false;
                size += extmapUrl.length();
                f.add(extmapUrl.getName());
            }
            size += file.length();
            f.add(file.getName());
            i++;
        }
        // Only a list of two or more names is queued. With fewer, fl stays empty and the write
        // loop is skipped.
        if (f != null && f.size() > 1) {
            fl.add(f);
            f = null;
        }
        // Requires three times the total input size to be free on dir's volume. For example, 300
        // MB of segments needs 900 MB usable, or the method shows a no-space toast and keeps
        // everything.
        if (size * 3 > dir.getUsableSpace()) {
            Context context = App.getAppContext();
            if (context != null) {
                ToastUtil.show2(context, context.getString(R.string.str_tip_sdcard_no_space), true);
            } else {
                Log.w("LiveDownloader", "Context is null, cannot show toast for sdcard no space in isMemoryNotEnough");
            }
            return;
        }
        setProgress(5);
        for (int j = 0; fl != null && j < fl.size(); j++) {
            f = (List) fl.get(j);
            try {
                File target = new File(dir, "target");
                // Written to dir/target first and renamed only when complete, so the video
                // directory never holds a partial file.
                FileOutputStream os = new FileOutputStream(target);
                byte[] bytes = new byte[16 * 1024];
                int count = f.size();
                for (int i = 0; i < count; i++) {
                    File file = new File(segmentDir, (String) f.get(i));
                    InputStream is = new FileInputStream(file);
                    int read;
                    while ((read = is.read(bytes)) != -1) {
                        os.write(bytes, 0, read);
                    }
                    is.close();
                    // Progress is set after each input. With four inputs it goes 0, 25, 50, 75,
                    // and it follows the initial 5.
                    setProgress((100 * i) / count);
                }
                os.flush();
                os.close();
                File videoFile = new File(StoragePaths.videoDir, "live" + System.currentTimeMillis() + ".mp4");
                // If the rename fails, the method returns with target and the segments left in
                // dir.
                if (target.renameTo(videoFile)) {
                    MenuStateBroadcaster.setNavBarMenuEnabled(App.getAppContext(), true);
                    MenuStateBroadcaster.setDownloadMenuEnabled(App.getAppContext(), true);
                    ToastUtil.show2(App.getAppContext(), App.getAppContext().getString(R.string.str_store_success), true);
                } else {
                    Logger.log("doPack: exit3");
                    return;
                }
            } catch (Exception ex) {
                Logger.log("doPack live server package error:" + ex.toString());
                return;
            }
        }
        // Reached once every queued list was written and moved, or when none was queued. It
        // removes dir with all segment files and unregisters the stream.
        FileUtils.delete(dir);
        SerLive.removeLive(liveId);
        Logger.log("doPack: exit4");
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Returns a copy of the playlist whose segments have distinct keys, with the first occurrence
     * kept and entries with empty urls dropped, sorted by order. Header fields are copied
     * unchanged, and a null or empty playlist is returned as it is.
     */
    private Playlist optimizePlaylist(Playlist entity) {
        if (entity == null || entity.segments == null || entity.segments.isEmpty()) {
            return entity;
        }
        Playlist clean = new Playlist();
        clean.version = entity.version;
        clean.targetDuration = entity.targetDuration;
        clean.mediaSequence = entity.mediaSequence;
        clean.playlistId = entity.playlistId;
        clean.partHoldBack = entity.partHoldBack;
        clean.partTarget = entity.partTarget;
        clean.mapUri = entity.mapUri;
        clean.nextUrl = entity.nextUrl;
        clean.totalDuration = entity.totalDuration;
        // A fresh list, so the input playlist's segments are not changed by the filtering and
        // sorting.
        clean.segments = new ArrayList();

        // drop segments with the same key, keeping the first one
        Map<String, Segment> map = new HashMap<>();
        for (Segment segment : (List<Segment>) entity.segments) {
            if (segment.url == null || segment.url.isEmpty()) {
                continue;
            }
            // buildKey caches the key on the Segment, so run() later reuses this same key for the
            // seen window.
            String key = segment.buildKey();
            if (!map.containsKey(key)) {
                map.put(key, segment);
                Logger.log("\u2795 \u6dfb\u52a0\u552f\u4e00\u7247\u6bb5: " + segment.url + " (\u552f\u4e00\u6807\u8bc6: " + key.substring(key.lastIndexOf("#") + 1) +
                        ", \u65f6\u957f: " + segment.duration + "s)");
            } else {
                Logger.log("\u23ed\ufe0f \u8df3\u8fc7\u771f\u6b63\u91cd\u590d\u7684\u7247\u6bb5: " + key.substring(key.lastIndexOf("#") + 1));
            }
        }

        // totalDuration starts from the copied header value and each kept duration is added to it.
        // For example, a parsed total of 10 with three kept 2 s segments gives 16.
        for (Segment segment : map.values()) {
            clean.segments.add(segment);
            clean.totalDuration += segment.duration;
        }

        // HashMap iteration order is not defined, so sorting by the handler's order restores
        // playlist order. Entries with equal order stay in map order, because the sort is stable.
        clean.segments.sort((Comparator<Segment>) (s1, s2) -> Integer.compare(s1.order, s2.order));

        Logger.log("\ud83c\udfaf \u4f18\u5316\u7ed3\u679c: " + entity.segments.size() + " \u2192 " + clean.segments.size() + " \u7247\u6bb5");
        return clean;
    }
    
    /**
     * Formats a byte count for display.
     */
    private String formatBytes(long bytes) {
        // Each step divides by the unit as a double and prints one decimal. For example, 1536
        // gives "1.5 KB" and 5242880 gives "5.0 MB". 1024*1024*1024 is 1073741824, which still
        // fits in an int.
        if (bytes < 1024) return bytes + " B";
        else if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
        else if (bytes < 1024 * 1024 * 1024) return String.format("%.1f MB", bytes / (1024.0 * 1024));
        else return String.format("%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }

    /**
     * Builds a file list from segmentDir and starts one FFmpegMerger run, whose callback finishes
     * the save. Every early exit clears saving itself, because no callback will.
     */
    public void mergeSegments(String firstResultPath, String secondResultPath) {
        File firstPath = new File(firstResultPath);
        // The list file and target.mp4 are placed in the output directory. runAdvancedMerge passes
        // segmentDir for both.
        String filelistPath = secondResultPath + File.separator + "temp.txt";
        File secondPath = new File(secondResultPath, "target");
        String target = secondResultPath + File.separator + "target.mp4";
        // listFiles returns null when the directory is missing or unreadable. That ends the save
        // at once and keeps the directory.
        if (firstPath.listFiles() != null) {
            // The list is always built from segmentDir, whichever source path was passed, with
            // Integer.MAX_VALUE as the limit.
            List<File> filteredFiles = HlsMergeOptimizer.buildSegmentList(segmentDir, Integer.MAX_VALUE);
                    
            if (filteredFiles.size() != 0) {
                if (!HlsMergeOptimizer.validateFileList(filteredFiles)) {
                    saving = false;
                    return;
                }
                
                try {
                    // The selected files are passed to FileUtils.mergeFiles together with the
                    // temp.txt path. An I/O error ends the save and keeps the segments.
                    FileUtils.mergeFiles(filteredFiles, filelistPath);
                } catch (IOException e) {
                    saving = false;
                    return;
                }
                
                // An old target.mp4 from an earlier attempt is removed before the merger writes a
                // new one.
                File targetFile = new File(target);
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                
                // Three possible strategies: a dedicated LL-HLS merge for one CDN host, and the
                // standard merge, which is chosen both when advanced merging is needed for other
                // hosts and when it is not. Only the callbacks differ in how they fall back.
                if (needsAdvancedMerge()) {
                    Logger.log("\ud83d\ude80 \u68c0\u6d4b\u5230\u590d\u6742M3U8\u683c\u5f0f\uff0c\u4f7f\u7528\u9ad8\u7ea7\u5408\u5e76\u65b9\u6848");
                    // DoppioCdn LL-HLS streams get a dedicated merge
                    boolean isDoppioCdn = url != null && url.toLowerCase().contains("doppiocdn.org");
                    
                    if (isDoppioCdn) {
                        Logger.log("\ud83c\udfaf \u68c0\u6d4b\u5230DoppioCdn LL-HLS\uff0c\u4f7f\u7528\u4e13\u7528\u5408\u5e76\u7b56\u7565");
                        FFmpegMerger.mergeLlHls(filelistPath, target, 
                            createDoppioCallback(target, dir, filelistPath));
                    } else {
                        FFmpegMerger.mergeStandard(filelistPath, target, 
                            createStandardCallback(target, dir, filelistPath));
                    }
                } else {
                    Logger.log("\ud83d\udcc1 \u4f7f\u7528\u6807\u51c6\u5408\u5e76\u65b9\u6848");
                    FFmpegMerger.mergeStandard(filelistPath, target, 
                        createStandardCallback(target, dir, filelistPath));
                }
            } else {
                saving = false;
            }
        } else {
            saving = false;
        }
    }
    
    /**
     * Tells whether the recording needs the advanced merge (LL-HLS and similar formats).
     */
    private boolean needsAdvancedMerge() {
        // Returns true at the first check that matches, in order: URL keywords, segment file sizes
        // and count, then markers on listed segments. Any exception during the checks gives false,
        // which means the standard merge.
        try {
            // 1. URL check
            if (url != null) {
                String lowerUrl = url.toLowerCase();
                if (lowerUrl.contains("doppiocdn.org") || 
                    lowerUrl.contains("lowlatency") || 
                    lowerUrl.contains("ll-hls") ||
                    lowerUrl.contains("mouflon")) {
                    Logger.log("\ud83c\udfaf URL\u7279\u5f81\u68c0\u6d4b\uff1a\u53d1\u73b0\u590d\u6742\u683c\u5f0f\u57df\u540d\u6216\u5173\u952e\u8bcd");
                    return true;
                }
            }
            
            // 2. segment files check: many small segments or very many segments
            if (segmentDir != null && segmentDir.exists()) {
                // All names ending in .ts except extmapUrl.ts are counted, including 0.ts if
                // present.
                File[] tsFiles = segmentDir.listFiles();
                if (tsFiles != null) {
                    int totalSegments = 0;
                    int smallSegments = 0;
                    
                    for (File file : tsFiles) {
                        if (file.getName().endsWith(".ts") && !file.getName().equals("extmapUrl.ts")) {
                            totalSegments++;
                            // 100 * 1024 = 102400 bytes.
                            if (file.length() < 100 * 1024) { // smaller than 100KB
                                smallSegments++;
                            }
                        }
                    }
                    
                    // more than 70% small segments
                    if (totalSegments > 0 && (smallSegments * 1.0 / totalSegments) > 0.7) {
                        // The ratio must be strictly above 0.7. For example, 8 small files out of
                        // 10 gives 0.8 and selects the advanced merge, while 7 out of 10 gives 0.7
                        // and goes on.
                        Logger.log("\ud83d\udd0d \u7247\u6bb5\u7279\u5f81\u68c0\u6d4b\uff1a\u53d1\u73b0\u5927\u91cf\u5c0f\u7247\u6bb5\uff0c\u7591\u4f3cLL-HLS\u683c\u5f0f");
                        return true;
                    }
                    
                    // Reached only when small files are 70% or less. More than 1000 segment files
                    // also select it.
                    if (totalSegments > 1000) {
                        Logger.log("\ud83d\udcca \u7247\u6bb5\u6570\u91cf\u68c0\u6d4b\uff1a\u53d1\u73b0\u5927\u91cf\u7247\u6bb5(" + totalSegments + "\u4e2a)\uff0c\u4f7f\u7528\u9ad8\u7ea7\u5408\u5e76");
                        return true;
                    }
                }
            }
            
            // 3. segment markers check: MOUFLON or LL-HLS parts
            synchronized (lock) {
                // Read under lock because the downloader trims and clears this list.
                if (segments != null && !segments.isEmpty()) {
                    for (Segment segment : (List<Segment>) segments) {
                        if (segment.mouflonFile != null || 
                            segment.mouflonRef != null || 
                            segment.lowLatency) {
                            Logger.log("\ud83d\udd10 LiveInfo\u7279\u5f81\u68c0\u6d4b\uff1a\u53d1\u73b0MOUFLON\u8ba4\u8bc1\u6216LL-HLS\u6807\u8bb0");
                            return true;
                        }
                    }
                }
            }
            
            Logger.log("\u2705 \u7279\u5f81\u68c0\u6d4b\u5b8c\u6210\uff1a\u672a\u53d1\u73b0\u590d\u6742\u683c\u5f0f\u7279\u5f81\uff0c\u4f7f\u7528\u6807\u51c6\u5408\u5e76");
            // No check matched, so the standard merge is used with no LL-HLS-specific handling.
            return false;
            
        } catch (Exception e) {
            Logger.log("\u26a0\ufe0f \u7279\u5f81\u68c0\u6d4b\u5f02\u5e38\uff0c\u56de\u9000\u5230\u6807\u51c6\u5408\u5e76: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Callback for the DoppioCdn LL-HLS merge.
     */
    private PlaybackCallback createDoppioCallback(String target, File sourceFile, String filelistPath) {
        // Finishes the LL-HLS merge. On success the merged file is renamed to the title-based name
        // and dir is removed. On an empty result or an error, a copy of the largest segment is
        // saved instead and dir is kept. saving is cleared on every path.
        return new PlaybackCallback() {
            @Override
            public void onStart() {
                Logger.log("\u26a0\ufe0f DEV_MERGE DoppioCdn LL-HLS\u5408\u5e76\u88ab\u53d6\u6d88");
                // onStart is treated as cancellation here: saving is cleared and dir is kept,
                // unlike the standard chain, which deletes it.
                saving = false;
            }
            
            @Override
            public void onStop() {
                Logger.log("\u2705 DEV_MERGE DoppioCdn LL-HLS\u5408\u5e76\u6210\u529f: " + target);
                File mergedFile = new File(target);
                // An empty output counts as a failure, just like a missing one.
                if (mergedFile.exists() && mergedFile.length() > 0) {
                    Logger.log("\ud83d\udcca DEV_MERGE LL-HLS\u5408\u5e76\u6587\u4ef6\u5927\u5c0f: " + (mergedFile.length() / 1024 / 1024) + " MB");
                    
                    File videoFile = titledVideoFile();
                    // If the rename fails, dir and target.mp4 are both kept.
                    if (mergedFile.renameTo(videoFile)) {
                        Logger.log("\ud83d\udcc1 DEV_MERGE LL-HLS\u6587\u4ef6\u79fb\u52a8\u6210\u529f: " + videoFile.getAbsolutePath());
                    } else {
                        saving = false;
                        return;
                    }
                    
                    // dir is deleted only when the merged file is non-empty and was moved. On the
                    // fallback path the directory is kept.
                    FileUtils.delete(sourceFile);
                    SerLive.removeLive(liveId);
                    saving = false;
                } else {
                    Logger.log("\u274c DEV_MERGE LL-HLS\u5408\u5e76\u6587\u4ef6\u9a8c\u8bc1\u5931\u8d25");
                    Logger.log("\u274c DEV_MERGE DoppioCdn LL-HLS\u5408\u5e76\u5931\u8d25\uff0c\u5c1d\u8bd5\u5907\u9009\u65b9\u6848");
                    // fallback: copy the largest segment
                    try {
                        // The lambda's dir parameter is segmentDir, not the recorder's dir field.
                        File[] segmentFiles = segmentDir.listFiles((dir, name) -> name.endsWith(".ts") && !name.equals("extmapUrl.ts"));
                        if (segmentFiles != null && segmentFiles.length > 0) {
                            // largest first
                            Arrays.sort(segmentFiles, (a, b) -> Long.compare(b.length(), a.length()));
                            File largestSegment = segmentFiles[0];
                            
                            File videoFile = titledVideoFile();
                            // The stream is unregistered only when the copy succeeds. Either way
                            // the directory and its segments stay.
                            if (FileUtils.copyFile(largestSegment, videoFile)) {
                                Logger.log("\u26a0\ufe0f DEV_MERGE LL-HLS\u5907\u9009\u65b9\u6848\u6210\u529f\uff1a\u590d\u5236\u6700\u5927\u7247\u6bb5 " + largestSegment.getName());
                                SerLive.removeLive(liveId);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.log("\u274c DEV_MERGE LL-HLS\u5907\u9009\u65b9\u6848\u4e5f\u5931\u8d25: " + ex.getMessage());
                    }
                    saving = false;
                }
            }
            
            // Same fallback as an empty result in onStop. saving is cleared whether or not a
            // segment could be copied.
            @Override
            public void onError(int errno, String errmsg) {
                Logger.log("\u274c DEV_MERGE DoppioCdn LL-HLS\u5408\u5e76\u5931\u8d25: " + errno + " " + errmsg);
                Logger.log("\u274c DEV_MERGE DoppioCdn LL-HLS\u5408\u5e76\u5931\u8d25\uff0c\u5c1d\u8bd5\u5907\u9009\u65b9\u6848");
                
                // fallback: copy the largest segment
                try {
                    File[] segmentFiles = segmentDir.listFiles((dir, name) -> name.endsWith(".ts") && !name.equals("extmapUrl.ts"));
                    if (segmentFiles != null && segmentFiles.length > 0) {
                        // largest first
                        Arrays.sort(segmentFiles, (a, b) -> Long.compare(b.length(), a.length()));
                        File largestSegment = segmentFiles[0];
                        
                        File videoFile = titledVideoFile();
                        if (FileUtils.copyFile(largestSegment, videoFile)) {
                            Logger.log("\u26a0\ufe0f DEV_MERGE LL-HLS\u5907\u9009\u65b9\u6848\u6210\u529f\uff1a\u590d\u5236\u6700\u5927\u7247\u6bb5 " + largestSegment.getName());
                            SerLive.removeLive(liveId);
                        }
                    }
                } catch (Exception ex) {
                    Logger.log("\u274c DEV_MERGE LL-HLS\u5907\u9009\u65b9\u6848\u4e5f\u5931\u8d25: " + ex.getMessage());
                }
                saving = false;
            }
        };
    }
    
    /**
     * Video file in the video directory named after the stream title.
     */
    private File titledVideoFile() {
        // getName strips any path part of the title. For example, "a/b" gives "b.mp4", and a null
        // title gives "null.mp4".
        String name = new File(title + ".mp4").getName();
        return new File(StoragePaths.videoDir, name);
    }

    /**
     * Callback for the standard merge; on failure it tries the compatible merge.
     */
    private PlaybackCallback createStandardCallback(String target, File sourceFile, String filelistPath) {
        // First step of the merge chain. A successful stop goes to onVideoMerged, an error starts
        // the compatible merge with the same list and target, and onStart, treated as
        // cancellation, deletes the recording through onAllMergeFailed.
        return new PlaybackCallback() {
            @Override
            public void onStart() {
                Logger.log("\u26a0\ufe0f \u6807\u51c6\u5408\u5e76\u88ab\u53d6\u6d88");
                onAllMergeFailed(sourceFile);
            }

            @Override
            public void onStop() {
                Logger.log("\u2705 \u6807\u51c6\u5408\u5e76\u6210\u529f: " + target);
                onVideoMerged(target, sourceFile);
            }

            @Override
            public void onError(int errno, String errmsg) {
                Logger.log("\u274c \u6807\u51c6\u5408\u5e76\u5931\u8d25: " + errmsg + "\uff0c\u5c1d\u8bd5\u517c\u5bb9\u6027\u5408\u5e76");
                FFmpegMerger.mergeCompatible(filelistPath, target, createCompatCallback(target, sourceFile, filelistPath));
            }
        };
    }

    private void saveRecord() {
        try {
            // The file is opened without append, so each call replaces the whole record.
            FileOutputStream os = new FileOutputStream(recordFile);
            // Stored as nextId$duration$totalBytes. For example, "42$123.5$10485760". Write errors
            // are ignored.
            os.write((nextId + "$" + duration + "$" + totalBytes).getBytes());
            os.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Restores the three counters written by saveRecord. The dollar sign is escaped because split
     * takes a regex.
     */
    private void loadRecord() {
        FileUtils.readAsync(recordFile, new FileUtils.Callback() {
            @Override
            public void onSuccess(byte[] data) {
                if (data != null) {
                    // For "42$123.5$10485760" the fields are nextId 42, duration 123.5 and
                    // totalBytes 10485760. A malformed record throws inside this callback.
                    String[] arr = (new String(data)).split("\\$");
                    nextId = Integer.parseInt(arr[0]);
                    duration = Double.parseDouble(arr[1]);
                    totalBytes = Long.parseLong(arr[2]);
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed read is turned into an unchecked exception instead of leaving the
                // counters at zero without any sign.
                throw new RuntimeException();
            }
        });
    }
    
    /**
     * Callback for the compatible merge; on failure it tries the ultra-stable merge.
     */
    private PlaybackCallback createCompatCallback(String target, File sourceFile, String filelistPath) {
        // Second step of the chain. Success goes to onVideoMerged, an error goes on to the
        // ultra-stable merge, and onStart deletes the recording.
        return new PlaybackCallback() {
            @Override
            public void onStart() {
                Logger.log("\u26a0\ufe0f \u517c\u5bb9\u6027\u5408\u5e76\u88ab\u53d6\u6d88");
                onAllMergeFailed(sourceFile);
            }

            @Override
            public void onStop() {
                Logger.log("\u2705 \u517c\u5bb9\u6027\u5408\u5e76\u6210\u529f: " + target);
                onVideoMerged(target, sourceFile);
            }

            @Override
            public void onError(int errno, String errmsg) {
                Logger.log("\u274c \u517c\u5bb9\u6027\u5408\u5e76\u5931\u8d25: " + errmsg + "\uff0c\u5c1d\u8bd5\u8d85\u7ea7\u7a33\u5b9a\u5408\u5e76");
                FFmpegMerger.mergeUltraStable(filelistPath, target, createSuperStableCallback(target, sourceFile));
            }
        };
    }

    /**
     * Callback for the ultra-stable merge; on failure it falls back to plain concatenation.
     */
    private PlaybackCallback createSuperStableCallback(String target, File sourceFile) {
        // Last merge step. An error here turns to plain concatenation, which does not use the list
        // file.
        return new PlaybackCallback() {
            @Override
            public void onStart() {
                Logger.log("\u26a0\ufe0f \u8d85\u7ea7\u7a33\u5b9a\u5408\u5e76\u88ab\u53d6\u6d88");
                onAllMergeFailed(sourceFile);
            }

            @Override
            public void onStop() {
                Logger.log("\u2705 \u8d85\u7ea7\u7a33\u5b9a\u5408\u5e76\u6210\u529f: " + target);
                onVideoMerged(target, sourceFile);
            }

            @Override
            public void onError(int errno, String errmsg) {
                Logger.log("\u274c \u8d85\u7ea7\u7a33\u5b9a\u5408\u5e76\u4e5f\u5931\u8d25: " + errmsg + "\uff0c\u5c1d\u8bd5\u76f4\u63a5\u62fc\u63a5");
                concatFallback(sourceFile);
            }
        };
    }

    /**
     * Last fallback: concatenate the segments directly.
     */
    private void concatFallback(File sourceFile) {
        // The final fallback: the same packing as the non-merge path in resume(). It can still
        // keep the directory if space is short or the move fails.
        Logger.log("\ud83d\udd04 \u4f7f\u7528\u6700\u7ec8\u56de\u9000\u65b9\u6848\uff1a\u76f4\u63a5\u62fc\u63a5");
        // Runs packSegments on its own thread, after the merge attempts. Like resume(), it then
        // resets saving.
        new Thread(() -> { runPack(); saving = false; }).start();
    }

    /**
     * Moves the merged video to the video directory.
     */
    private void onVideoMerged(String target, File sourceFile) {
        // Moves target.mp4 into the video directory under a timestamped name, announces success,
        // and removes the recording. A failed rename keeps everything and only clears saving.
        File targetFile = new File(target);
        if (targetFile.exists() && targetFile.length() > 0) {
            // The timestamp name is liveMILLIS.mp4, the same pattern packSegments uses, not the
            // title-based name of the LL-HLS path.
            File videoFile = new File(StoragePaths.videoDir, "live" + System.currentTimeMillis() + ".mp4");
            if (targetFile.renameTo(videoFile)) {
                Logger.log("\u2705 \u89c6\u9891\u5408\u5e76\u5e76\u8f6c\u5b58\u6210\u529f: " + videoFile.getAbsolutePath());
                
                MenuStateBroadcaster.setNavBarMenuEnabled(App.getAppContext(), true);
                MenuStateBroadcaster.setDownloadMenuEnabled(App.getAppContext(), true);
                ToastUtil.show2(App.getAppContext(), App.getAppContext().getString(R.string.str_store_success), true);
            } else {
                Logger.log("\u274c \u89c6\u9891\u8f6c\u5b58\u5931\u8d25");
                saving = false;
                return;
            }
        } else {
            // A missing or empty output only writes a log line and then falls through to the same
            // cleanup as a success.
            Logger.log("\u274c \u5408\u5e76\u7684\u6587\u4ef6\u4e0d\u5b58\u5728\u6216\u4e3a\u7a7a");
        }

        // The source directory is deleted and saving is cleared even when the merged file was empty.
        FileUtils.delete(sourceFile);
        SerLive.removeLive(liveId);
        saving = false;
    }

    /**
     * Called when no merge has succeeded.
     */
    private void onAllMergeFailed(File sourceFile) {
        // Ends a cancelled merge by removing the directory with all its segments and unregistering
        // the stream, so nothing of the recording is kept.
        Logger.log("\u274c \u6240\u6709\u5408\u5e76\u65b9\u6848\u90fd\u5931\u8d25\u4e86");
        FileUtils.delete(sourceFile);
        SerLive.removeLive(liveId);
        saving = false;
    }

    /**
     * Reports whether recording should stop for lack of disk space or heap, and shows a toast when
     * it should. run() checks it before every playlist entry.
     */
    private boolean isMemoryNotEnough() {
        boolean diskFull = false;
        boolean memoryLow = false;
        
        // 1. disk space
        if (dir.exists()) {
            // The disk check is skipped when dir no longer exists.
            long free = dir.getUsableSpace();
            if (free < MAX_DISK) {
                diskFull = true;
                Logger.log("\u26a0\ufe0f [MEMORY] \u78c1\u76d8\u7a7a\u95f4\u4e0d\u8db3: " + formatBytes(free) + " < " + formatBytes(MAX_DISK));
            }
        }
        
        // 2. heap usage
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        // Used heap is total minus free, and the remaining headroom is measured against maxMemory.
        // For example, max 512 MB, total 400 MB and free 50 MB give 350 MB used and 162 MB
        // available.
        long usedMemory = totalMemory - freeMemory;
        long availableMemory = maxMemory - usedMemory;
        
        // For the same numbers, 350 / 512 ≈ 0.68, which is under 0.85, so only the headroom check
        // could flag this case.
        double memoryUsageRatio = (double) usedMemory / maxMemory;
        
        // Either condition is enough. For example, 90 MB of headroom fails even at a low ratio.
        if (availableMemory < MIN_FREE_MEMORY || memoryUsageRatio > MAX_MEMORY_USAGE) {
            memoryLow = true;
            Logger.log("\u26a0\ufe0f [MEMORY] \u5185\u5b58\u4e0d\u8db3:");
            Logger.log("  - \u53ef\u7528\u5185\u5b58: " + formatBytes(availableMemory) + " < " + formatBytes(MIN_FREE_MEMORY));
            Logger.log("  - \u5185\u5b58\u4f7f\u7528\u7387: " + String.format("%.1f%%", memoryUsageRatio * 100) + " > " + String.format("%.1f%%", MAX_MEMORY_USAGE * 100));
            Logger.log("  - \u6700\u5927\u5185\u5b58: " + formatBytes(maxMemory));
            Logger.log("  - \u5df2\u7528\u5185\u5b58: " + formatBytes(usedMemory));
        }
        
        if (diskFull || memoryLow) {
            Context context = App.getAppContext();
            if (context != null) {
                // When both are short, only the disk message is shown.
                if (diskFull) {
                    ToastUtil.show2(context, context.getString(R.string.str_tip_sdcard_no_space), true);
                } else {
                    ToastUtil.show2(context, "\u5185\u5b58\u4e0d\u8db3\uff0c\u5f55\u5236\u53ef\u80fd\u4e0d\u7a33\u5b9a", true);
                }
            } else {
                Log.w("LiveDownloader", "Context is null, cannot show resource warning toast");
            }
            // Any shortage returns true. run() then sets recording to false, which ends the
            // recording.
            return true;
        }
        
        return false;
    }

    /**
     * One playlist entry as this recorder tracks it. It is an inner class, so each instance also
     * holds its LiveRecorder.
     */
    private class Segment {
        /**
         * Seconds from the handler's startTime. It is summed into the recorder's duration and used
         * for the target duration in getReferer.
         */
        public float duration;
        /**
         * Text that getReferer writes above each entry's path.
         */
        public String extinf;
        /**
         * Disposable entries are left out of the counters, and their files are deleted when they
         * leave the segments list.
         */
        public boolean disposable;
        /**
         * File number: the position given by fetchPlaylist, and then nextId once run() queues the
         * entry. The file is named sequence.ts.
         */
        public int sequence;
        public String url;
        public long size;
        public boolean lowLatency; // low-latency HLS #EXT-X-PART
        public boolean hint; // low-latency HLS #EXT-X-PRELOAD-HINT
        /**
         * The handler's own sequence value, used only for sorting in optimizePlaylist.
         */
        public int order; // sort order
        public String mouflonFile; // MOUFLON-FILE parameter
        public String mouflonRef; // MOUFLON-REF parameter
        /**
         * Set on the first buildKey call and returned unchanged after that.
         */
        public String key; // cached unique key
        
        /**
         * Builds the segment's unique key: url#MOUFLON_FILE:..., url#MOUFLON_REF:... or the url alone.
         */
        public String buildKey() {
            // The cache means that changing url or the MOUFLON fields after the first call does
            // not change the key.
            if (key != null) return key;
            
            // MOUFLON_FILE takes precedence over MOUFLON_REF, and either one is added to the url
            // in the key.
            if (mouflonFile != null && !mouflonFile.isEmpty()) {
                // For example, url "u" and mouflonFile "f" give "u#MOUFLON_FILE:f". With both
                // fields empty, the key is just "u".
                key = url + "#MOUFLON_FILE:" + mouflonFile;
            } else if (mouflonRef != null && !mouflonRef.isEmpty()) {
                key = url + "#MOUFLON_REF:" + mouflonRef;
            } else {
                key = url;
            }
            
            return key;
        }
    }

    /**
     * A parsed playlist as used by the downloader. The handler's fields are stored here under the
     * names chosen in fetchPlaylist, so for example playlistId holds the handler's mediaSequence.
     */
    private class Playlist {
        public float totalDuration;
        public String version;
        public String targetDuration;
        public String mediaSequence;
        /**
         * run() compares this value between fetches to skip a playlist that has not changed.
         */
        public String playlistId;
        public String partHoldBack;
        public String partTarget;
        public String mapUri;
        public String nextUrl; // URL from #EXT-X-RENDITION-REPORT
        /**
         * Holds Segment objects in a raw list. Callers cast each element.
         */
        public ArrayList segments = new ArrayList();;
    }
}
