/*
 * Runs one download on a Worker thread, which probes the server, plans byte ranges, opens the
 * shared .tmp file once and starts one PartThread for each unfinished range. Each PartThread
 * writes at its own offsets under a lock on that file. Each one counts down a shared
 * CountDownLatch when it ends, however it ends. While it waits on the latch, the Worker wakes once
 * a second to report progress and speed and to save the ranges. It then decides the outcome from
 * the ranges' finished and failed flags. The volatile run flag is the only cancellation signal:
 * stop and delete clear it, and both loops of a PartThread check it.
 */
package com.dratenex.browser.affairs.download;

import android.text.TextUtils;

import com.dratenex.browser.affairs.Settings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util.CommonUtil;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Multi-connection downloader (speed download). The file is split into threadNum byte ranges that
 * are fetched at once into "path.tmp" at their offsets; when all are in, the file is renamed to
 * entity.path and reported complete. The ranges and the bytes each one holds are kept in
 * "path.cfg", so stop and start resume every range where it stopped. A server that does not
 * answer Range with 206 gets one range from 0 (and no resume). States and reports to DLManager
 * are those of SThreadDLer: 1001 running, 1002 stopped, 1003 complete.
 */
public class MThreadDLer implements IDownloader {
    /** Ranges are not made smaller than this. */
    private static final long MIN_PART = 32 * 1024;
    /** Retries of one range after a failed request, 1 s apart, as SThreadDLer. */
    private static final int EXCEPTION_COUNT_MAX = 12;

    private final DLEntity entity;
    private int threadNum;
    /**
     * Written by start() under the lock and by the Worker without it; volatile so getState() on
     * other threads sees the latest value.
     */
    private volatile int state = STATE_STOP;
    /**
     * Shared cancellation flag read by the Worker and every PartThread; once cleared, each fetch
     * returns at its next read.
     */
    private volatile boolean run = false;
    /**
     * Set by delete() and never cleared here, so later stop() calls are ignored and the Worker
     * removes the files instead of finishing.
     */
    private volatile boolean isDelete = false;

    public MThreadDLer(DLEntity entity, int threadNum) {
        this.entity = entity;
        // A zero or negative count becomes 1, which gives a single range.
        this.threadNum = Math.max(1, threadNum);
    }

    public synchronized void start() {
        // Only a stopped downloader starts, so a second call while running starts no second
        // Worker, and a complete one stays complete.
        if (this.state == STATE_STOP) {
            this.state = STATE_DLING;
            // Reported before the Worker exists, so a listener sees the running state before any
            // error or end report.
            DLManager.Share().onDLStateChange(entity, this.state);
            run = true;
            new Worker().start();
        }
    }

    public synchronized void stop() {
        if (isDelete) {
            return;
        }
        // Only clears run; the Worker sees it once its latch opens, saves the ranges and reports
        // the stopped state itself.
        run = false;
    }

    /**
     * When idle the files go here; a running Worker removes them and reports the deletion itself.
     */
    public synchronized void delete() {
        run = false;
        isDelete = true;
        // While running, the Worker checks isDelete only after every PartThread has counted down,
        // so the files are not removed under threads still writing them.
        if (this.state == STATE_STOP || this.state == STATE_COMPLETE) {
            deleteFiles();
            DLManager.Share().onDLDeleted(entity);
        }
    }

    public boolean isRun() {
        return this.run;
    }

    public DLEntity getEntity() {
        return this.entity;
    }

    public int getState() {
        return this.state;
    }

    @Override
    public int getThreadNum() {
        return threadNum;
    }

    /**
     * Applies to the next download started from nothing; a download with saved ranges keeps them.
     */
    @Override
    public void setThreadNum(int num) {
        // Read only by plan() when it splits the file, so a running download is not affected.
        threadNum = Math.max(1, num);
    }

    private File tmpFile() {
        return new File(entity.path + ".tmp");
    }

    private File cfgFile() {
        return new File(entity.path + ".cfg");
    }

    private void deleteFiles() {
        new File(entity.path).delete();
        tmpFile().delete();
        cfgFile().delete();
    }

    /**
     * A request for the entity's url with its headers as SThreadDLer sends them: the header list
     * in originUrl (its Range dropped), else the user agent and referer.
     */
    private Request.Builder newRequest() {
        Request.Builder builder = new Request.Builder().url(entity.url);
        String[] headers = CommonUtil.splitString(entity.originUrl, "[this<>map<>list]", false);
        // Treated as a header list only when there are several pieces, or one piece holding the
        // key-value separator; anything else gets the default headers below.
        if (headers.length > 1 || headers.length == 1 && headers[0].contains("[=+v+=]")) {
            for (String h : headers) {
                String[] kv = CommonUtil.splitString(h, "[=+v+=]", false);
                // Malformed pieces are skipped, and any key containing "range" in any case is
                // dropped, because each PartThread sets its own Range.
                if (kv.length == 2 && !kv[0].toLowerCase().contains("range"))
                    builder.header(kv[0], kv[1]);
            }
        } else {
            builder.header("User-Agent", Settings.GetUserAgent().ua());
            builder.header("Referer", entity.referer != null ? entity.referer : entity.url);
        }
        return builder;
    }

    /** One byte range [start, end) of the file; end -1 is "to the end of the stream". */
    private static class Part {
        /**
         * done counts bytes written from start, so the next byte to fetch is start + done; for
         * example, Part(68266, 136532, 1000) resumes at 69266 and is finished once done reaches
         * 68266.
         */
        long start, end;
        volatile long done;
        volatile boolean finished, failed;

        Part(long start, long end, long done) {
            this.start = start;
            this.end = end;
            this.done = done;
            // A part with end -1 is never finished here; only its PartThread marks it so, at end
            // of stream.
            this.finished = end >= 0 && done >= end - start;
        }
    }

    /**
     * Holds the range list, the probed length and rangeOk for one start; each start() makes a new
     * Worker with a fresh list.
     */
    private class Worker extends Thread {
        private long length;
        private boolean rangeOk;
        private final ArrayList<Part> parts = new ArrayList<>();

        @Override
        public void run() {
            if (TextUtils.isEmpty(entity.path)) {
                DLManager.Share().onDLError(entity, DLManager.ERROR_PATH_INVALID);
                end(STATE_STOP);
                return;
            }
            int error = probe();
            if (error != 0) {
                DLManager.Share().onDLError(entity, error);
                end(STATE_STOP);
                return;
            }
            // A probed length that differs from the entity's is stored and reported; an unknown
            // length (-1) leaves the entity unchanged.
            if (length > 0 && length != entity.length) {
                entity.length = length;
                DLManager.Share().onDLFileLengthChange(entity, length);
            }
            // Fresh ranges start from byte 0, so old partial data and an old range file must not
            // carry over into them.
            if (!plan()) {
                tmpFile().delete();
                cfgFile().delete();
            }

            RandomAccessFile raf;
            try {
                // Mode "rw" creates the .tmp file when it is missing and keeps its bytes when
                // resuming; every PartThread shares this one handle.
                raf = new RandomAccessFile(tmpFile(), "rw");
            } catch (IOException e) {
                DLManager.Share().onDLError(entity, DLManager.ERROR_CREATE_FILE);
                end(STATE_STOP);
                return;
            }
            try {
                // One count per range; ranges already finished in the saved plan count down at
                // once, so the latch opens when the running ones end.
                CountDownLatch latch = new CountDownLatch(parts.size());
                for (Part p : parts) {
                    if (p.finished)
                        latch.countDown();
                    else
                        new PartThread(p, raf, latch).start();
                }
                long last = downloaded(), lastTime = System.currentTimeMillis();
                DLManager.Share().onDLRatioChange(entity, ratio(last), "...");
                // Each one-second timeout reports ratio and speed and rewrites the range file, so
                // the saved offsets lag the data by about a second at most.
                while (!latch.await(1000, TimeUnit.MILLISECONDS)) {
                    long now = downloaded(), nowTime = System.currentTimeMillis();
                    // Bytes since the last tick over the elapsed seconds; for example, 160000
                    // bytes in 1250 ms gives 128000 bytes per second.
                    int speed = (int) ((now - last) / ((nowTime - lastTime) / 1000.0f));
                    last = now;
                    lastTime = nowTime;
                    DLManager.Share().onDLRatioChange(entity, ratio(now), CommonUtil.formatFileSize(speed) + "/S");
                    save();
                }
            } catch (InterruptedException e) {
                // An interrupted wait counts as a stop; clearing run also makes the PartThreads
                // end.
                run = false;
            } finally {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }

            // An empty list never counts as complete; otherwise every range must be finished, and
            // any one failed range marks the run as failed.
            boolean complete = !parts.isEmpty();
            boolean failed = false;
            for (Part p : parts) {
                complete &= p.finished;
                failed |= p.failed;
            }
            // Deletion takes precedence over completion, so a download deleted during its last
            // second leaves no file.
            if (isDelete) {
                deleteFiles();
                state = STATE_STOP;
                DLManager.Share().onDLDeleted(entity);
                run = false;
            } else if (complete) {
                File target = new File(entity.path);
                // Any older file at the target is removed first, since renameTo may fail onto an
                // existing file.
                target.delete();
                if (tmpFile().renameTo(target)) {
                    cfgFile().delete();
                    state = STATE_COMPLETE;
                    DLManager.Share().onDLRatioChange(entity, 1.0f, "...");
                    DLManager.Share().onDLComplete(entity);
                    run = false;
                } else {
                    DLManager.Share().onDLError(entity, DLManager.ERROR_WRITE_FILE);
                    end(STATE_STOP);
                }
            } else {
                // A stopped or failed run keeps its ranges on disk for the next start; a network
                // error is reported only when some range used up its retries.
                save();
                if (failed)
                    DLManager.Share().onDLError(entity, DLManager.ERROR_NETWORK);
                end(STATE_STOP);
            }
        }

        /** State last, run cleared after, so isRun() stays true until the state is reported. */
        private void end(int newState) {
            state = newState;
            DLManager.Share().onDLStateChange(entity, state);
            run = false;
        }

        /**
         * Asks for "bytes=0-" to learn the length and whether ranges are honoured; returns 0 or
         * the DLManager error code.
         */
        private int probe() {
            // The open range "0-" returns the whole file either way, so one request tells both the
            // length and, through a 206, range support; try-with-resources closes the body unread.
            try (Response res = DLManager.ShareHttpsClient().newCall(newRequest().header("Range", "bytes=0-").build()).execute()) {
                if (!res.isSuccessful())
                    return DLManager.ERROR_FAIL;
                // Any other success, 200 included, means ranges are not used.
                rangeOk = res.code() == 206;
                String range = res.header("Content-Range");
                String len = res.header("Content-Length");
                // With a 206, the total is what follows the slash: "bytes 0-204799/204800" gives
                // 204800; with a 200, Content-Length is the total.
                if (rangeOk && range != null && range.lastIndexOf('/') > 0)
                    len = range.substring(range.lastIndexOf('/') + 1).trim();
                try {
                    length = Long.parseLong(len);
                } catch (Exception e) {
                    length = -1;
                }
                // Ranges need a known length, so an unknown one forces a single open-ended range.
                if (length <= 0)
                    rangeOk = false;
                return 0;
            } catch (Exception e) {
                return DLManager.ERROR_NETWORK;
            }
        }

        /** Takes the saved ranges when they fit this file (true), else splits it anew (false). */
        private boolean plan() {
            File cfg = cfgFile();
            // A saved plan is tried only when ranges work and both the range file and the partial
            // data exist.
            if (rangeOk && cfg.exists() && tmpFile().exists()) {
                try (DataInputStream in = new DataInputStream(new FileInputStream(cfg))) {
                    // The file holds the length, the range count, then start, end and done for
                    // each range, as save() writes them; a different length discards the plan.
                    if (in.readLong() == length) {
                        for (int n = in.readInt(); n > 0; n--)
                            parts.add(new Part(in.readLong(), in.readLong(), in.readLong()));
                        return true;
                    }
                } catch (IOException e) {
                    // A truncated or unreadable file drops any ranges read so far, and the code
                    // falls through to a fresh split.
                    parts.clear();
                }
            }
            // Ranges are capped by threadNum and by 32 KB each: 204800 bytes with threadNum 3
            // gives 204800 / 32768 = 6, so 3 ranges; 50000 bytes gives 1.
            int n = rangeOk ? (int) Math.max(1, Math.min(threadNum, length / MIN_PART)) : 1;
            if (n == 1) {
                // A known length bounds the single range, so it still sends a Range header;
                // otherwise -1 reads to the end of the stream.
                parts.add(new Part(0, length > 0 ? length : -1, 0));
                return false;
            }
            // Equal slices, with the remainder on the last: 204800 / 3 = 68266 gives [0,68266),
            // [68266,136532) and [136532,204800).
            long size = length / n;
            for (int i = 0; i < n; i++)
                parts.add(new Part(i * size, i == n - 1 ? length : (i + 1) * size, 0));
            return false;
        }

        private void save() {
            // Without range support nothing is saved, so the next start begins again from byte 0.
            if (!rangeOk)
                return;
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(cfgFile()))) {
                out.writeLong(length);
                out.writeInt(parts.size());
                for (Part p : parts) {
                    out.writeLong(p.start);
                    out.writeLong(p.end);
                    out.writeLong(p.done);
                }
            } catch (IOException e) {
            }
        }

        private long downloaded() {
            long sum = 0;
            for (Part p : parts)
                sum += p.done;
            return sum;
        }

        private float ratio(long done) {
            // Gives 0 while the length is unknown, instead of dividing by zero or a negative.
            return length > 0 ? (float) (done / (double) length) : 0.0f;
        }
    }

    /** Fetches one range into the shared file, retrying from where it stopped. */
    private class PartThread extends Thread {
        private final Part part;
        private final RandomAccessFile raf;
        private final CountDownLatch latch;

        PartThread(Part part, RandomAccessFile raf, CountDownLatch latch) {
            this.part = part;
            this.raf = raf;
            this.latch = latch;
        }

        @Override
        public void run() {
            // Counts consecutive failures; every fetch that returns without throwing resets it.
            int exceptionTimes = 0;
            try {
                // A fetch ends with the range finished, with run cleared, or by throwing; only the
                // last case is retried.
                while (run && !part.finished) {
                    try {
                        fetch();
                        exceptionTimes = 0;
                    } catch (Exception e) {
                        // The 13th failure in a row gives up this range, while the other ranges
                        // keep going.
                        if (++exceptionTimes > EXCEPTION_COUNT_MAX) {
                            part.failed = true;
                            return;
                        }
                        Thread.sleep(1000);
                    }
                }
            } catch (InterruptedException e) {
                part.failed = true;
            } finally {
                // Runs on every exit path, the early return included, so the Worker's latch opens.
                latch.countDown();
            }
        }

        private void fetch() throws IOException {
            long from = part.start + part.done;
            Request.Builder builder = newRequest();
            // For example, start 68266, done 1000 and end 136532 ask for bytes=69266-136531, since
            // the HTTP end is inclusive; with no known end there is nothing to resume from, so
            // done goes back to 0.
            if (part.end >= 0)
                builder.header("Range", "bytes=" + from + "-" + (part.end - 1));
            else
                part.done = 0;
            try (Response res = DLManager.ShareHttpsClient().newCall(builder.build()).execute()) {
                if (!res.isSuccessful())
                    throw new IOException("HTTP " + res.code());
                // A 200 carries the file from byte 0, so the first from bytes are dropped to reach
                // this range's next byte.
                if (res.code() == 200 && part.end >= 0) // the range was ignored: skip to it
                    res.body().source().skip(from);
                InputStream is = res.body().byteStream();
                byte[] buf = new byte[8192];
                long pos = part.start + part.done;
                while (run) {
                    // Reads never cross the range end, so a 200 body that runs past the range is
                    // cut off here; no bytes allowed counts as end of stream.
                    int max = part.end >= 0 ? (int) Math.min(buf.length, part.end - pos) : buf.length;
                    int len = max > 0 ? is.read(buf, 0, max) : -1;
                    if (len == -1)
                        break;
                    // seek and write must happen as one step, because all PartThreads share one
                    // file pointer.
                    synchronized (raf) {
                        raf.seek(pos);
                        raf.write(buf, 0, len);
                    }
                    pos += len;
                    part.done += len;
                }
                // A stream that ends early while still running throws, so run() retries from the
                // new done; after a stop, done is left for the saved plan.
                if (run && (part.end < 0 || pos >= part.end))
                    part.finished = true;
                else if (run)
                    throw new IOException("short range");
            }
        }
    }
}
