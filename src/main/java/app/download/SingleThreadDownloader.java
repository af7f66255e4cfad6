/*
 * Downloads one DownloadEntry on a background thread into the file named by task.remoteName, and
 * reports state, progress, speed, completion and errors to the DownloadManager singleton. start()
 * moves state from 1002 to 1001 and launches DownloadThread. stop() only clears running, so the
 * thread ends and reports its own final state; pause() also sets finished, so the thread deletes
 * the file and record instead. The thread first sends a probe request: without a content-length
 * value it streams the body from offset zero, and with one it resumes from the file's current
 * length using a Range value. The running, finished, state, progress and speed fields are shared
 * between the caller's thread and DownloadThread.
 */
package app.download;

import android.text.TextUtils;

import app.util.CommonUtil;
import app.util.Logger;

import com.dratenex.browser.affairs.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import th.e0_2;
import th.g0_2;

/**
 * Only state, running, start, stop and pause carry behaviour; the other interface methods return
 * fixed values or do nothing.
 */
public class SingleThreadDownloader implements app.download.DownloadTask {

    // 下载状态
    private int state = 1002;

    // 优化参数
    private final int bufferSize = 64 * 1024; // 64KB缓冲区
    /**
     * Progress throttle for the unknown-length loop only; the known-length loop uses a fixed 1000
     * ms instead.
     */
    private final long updateIntervalMs = 2000; // 2秒更新一次
    /**
     * Read loops and retry loops keep going only while this is true; stop() and pause() clear it
     * to end them.
     */
    private boolean running = false;
    /**
     * Set only by pause(); once true, the thread deletes the file and the download record instead
     * of reporting completion or state 1002.
     */
    private boolean finished = false;
    /**
     * Fraction downloadedBytes / task.fileSize that is passed to onDLRatioChange.
     */
    private float progress;
    /**
     * Bytes per second over the last sampling window.
     */
    private int speed;
    private DownloadEntry task;

    // 重试相关字段
    private volatile int retryCount = 0;
    /**
     * Limit of the inner request retries in the unknown-length path; the constructor raises it to
     * 5 for large files.
     */
    private volatile int maxRetries = 3; // 单线程模式的最大重试次数

    // 性能优化字段
    private volatile long lastProgressUpdateTime = 0;

    // 速度计算变量
    private int bytesSinceSpeedSample;
    /**
     * Start of the current speed window; speed is bytesSinceSpeedSample divided by the seconds
     * elapsed since this time.
     */
    private long speedSampleTime;
    /**
     * Throttle timestamp for the known-length loop, reset at the start of every attempt.
     */
    private long lastUiUpdateTime;
    /**
     * Bytes written in the current attempt; the resume loop seeds it from the file's existing
     * length.
     */
    private long downloadedBytes;

    /**
     * A null task or a fileSize of 0 or less skips the size check and keeps 3 retries.
     */
    public SingleThreadDownloader(DownloadEntry task) {
        this.task = task;

        // 根据文件大小调整重试策略
        if (task != null && task.fileSize > 0) {
            long fileSize = task.fileSize;
            // Integer division in whole MB: 62914560 bytes gives 60, so maxRetries becomes 5;
            // 53000000 bytes gives 50, which is not above 50, so it stays 3.
            long sizeMB = fileSize / (1024 * 1024);

            // 对于大文件，增加重试次数
            if (sizeMB > 50) { // 50MB以上
                maxRetries = 5;
            }

            Logger.log("SThreadDLer初始化：单线程模式, 文件大小=" + CommonUtil.formatFileSize(fileSize) +
                    ", 最大重试=" + maxRetries);
        }
    }

    @Override
    public String getUrl() {
        // Returns a fixed empty string and not a value from task.
        return "";
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Ignores its argument; state changes only in start() and inside DownloadThread.
     */
    @Override
    public void setState(int state) {

    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isCompleted() {
        // Always false, even after the thread has set state 1003.
        return false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void setResumable(boolean b) {

    }

    @Override
    public void resume() {

    }

    @Override
    public File getFile() {
        // Returns null; the target file path is task.remoteName.
        return null;
    }

    /**
     * 结束下载；未在下载中时直接删除文件和下载记录
     */
    @Override
    public synchronized void pause() {
        // Clearing running ends any read loop, and finished makes the thread clean up rather than
        // report.
        running = false;
        finished = true;

        // In state 1001 the download thread deletes the file and record itself once it sees
        // finished; in 1002 or 1003 the deletion is done here.
        if (this.state == 1002 ||
                this.state == 1003) {
            // 删除下载文件
            File f = new File(task.remoteName);
            if (f.exists()) {
                f.delete();
            }
            DownloadManager.getInstance().deleteDownload(this.task);

        }
    }

    @Override
    public String getIdentifier() {
        return "";
    }

    @Override
    public String getLength() {
        return "";
    }


    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public String getDuration() {
        return "";
    }


    @Override
    public String getReferer() {
        return "";
    }

    @Override
    public String getOriginUrl() {
        return "";
    }

    /**
     * 启动
     */
    @Override
    public synchronized void start() {
        // Only a task in state 1002 is launched, so a second start() during state 1001 creates no
        // second thread.
        if (this.state == 1002) {
            this.state = 1001;
            // The manager sees state 1001 before the thread starts and can report progress.
            DownloadManager.getInstance().updateState(task, this.state);

            running = true;
            // downloadedBytes is not reset here because the thread recomputes it at the start of
            // each attempt.
            progress = 0;
            speed = 0;
            bytesSinceSpeedSample = 0;
            new DownloadThread().start();
        }
    }

    /**
     * 停止
     */
    @Override
    public synchronized void stop() {
        if (finished) {
            return;
        }
        running = false;
    }

    /**
     * Runs a single download: probe request, then either the unknown-length loop or the resume
     * loop, then one final report through DownloadManager.
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {
            // Filled once from task.mediaSequence and reused by the resume loop to rebuild its
            // request.
            Map<String, String> headers = new HashMap<>();
            String[] headerSpl;
            // Without a target path, error 2001 is reported and the task returns to 1002 so that
            // it can be started again.
            if (TextUtils.isEmpty(task.remoteName)) { //获取缓存路径失败
                DownloadManager.getInstance().onDLError(task, 2001);
                running = false;
                state = 1002;
                DownloadManager.getInstance().updateState(task, state);
                return;
            }

            File fd;
            try {

                e0_2.a_2 builder = new e0_2.a_2();
                // mediaSequence holds pairs separated by "[this<>map<>list]", each split into key
                // and value by "[=+v+=]"; the map is filled only when the first split gives more
                // than one piece.
                if (task.mediaSequence != null && task.mediaSequence.length() > 0) {
                    headerSpl = CommonUtil.splitString(task.mediaSequence, "[this<>map<>list]", false);
                    if (headerSpl.length > 1) {
                        String[] tmp;
                        for (int i = 0; i < headerSpl.length; i++) {
                            tmp = CommonUtil.splitString(headerSpl[i], "[=+v+=]", false);
                            headers.put(tmp[0], tmp[1]);
                        }
                    }

                    if (headers.size() > 0) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            String key = entry.getKey();
                            String cache = entry.getValue();
                            // Keys containing "Range" (case-sensitive) pass only if the value
                            // splits on "=" into two parts and the second starts with "0", e.g.
                            // "bytes=0-" passes and "bytes=500-" is dropped, so the probe never
                            // starts mid-file.
                            if (key.contains("Range")) {
                                String[] ss = cache.split("=");
                                if (ss.length != 2) {
                                    continue;
                                } else {
                                    if (!ss[1].startsWith("0")) {
                                        continue;
                                    }
                                }
                            }
                            builder.n(key, cache);
                        }
                    }
                } else {
                    // With no mediaSequence, the configured user agent and a Referer are passed
                    // instead: programDate when set, otherwise the download URL itself.
                    builder.n("User-Agent", Settings.GetUserAgent().ua());
                    if (attempts < 6) {
                        if (task.programDate != null) {
                            builder.n("Referer", task.programDate);
                        } else {
                            builder.n("Referer", task.uriPath);
                        }
                    } else {
                        builder.n("Referer", task.uriPath);
                    }
                }
                builder.u(task.uriPath);

                // The probe response supplies responseCode, the content-length value and the
                // content type that choose the branch below.
                g0_2 response = DownloadManager.getUnsafeClient().a(builder.b()).execute();
                responseCode = response.r();
                String ctLen = response.G("content-length");
                String contentType = response.G("Content-Type");
                if (contentType == null) {
                    contentType = "";
                }
                // An absent or empty length continues only for the listed content types; any other
                // type ends at 1002 with no error callback.
                if (TextUtils.isEmpty(ctLen)) {
                    if (!(contentType.equals("audio/acc") || contentType.equals("audio/aac")
                            || contentType.equals("audio/mpeg") || contentType.contains("text/html;"))) {
                        running = false;
                        state = 1002;
                        DownloadManager.getInstance().updateState(task, state);
                        response.close();
                        return;
                    } else {
                        // Without a known length nothing can resume, so each attempt reopens the
                        // file with append false and overwrites it from the start.
                        fd = new File(task.remoteName);
                        boolean completed = false;

                        // 长度未知：读取到流结束为止
                        while (running && attempts <= maxAttempts) {
                            try (FileOutputStream fos = new FileOutputStream(fd, false)) {
                                downloadedBytes = 0;
                                // 更新进度
                                if (attempts == 0) {
                                    progress = (float) ((double) downloadedBytes / task.fileSize);
                                    DownloadManager.getInstance().onDLRatioChange(task, progress, "...");
                                }

                                // 重置测速时间
                                speedSampleTime = System.currentTimeMillis();
                                lastUiUpdateTime = speedSampleTime;
                                // The request is rebuilt on every attempt, and here mediaSequence
                                // Range values are passed unfiltered, unlike in the probe.
                                e0_2.a_2 ntb = new e0_2.a_2();
                                Map<String, String> ntHeaders = new HashMap<>();
                                if (task.mediaSequence != null && task.mediaSequence.length() > 0) {
                                    headerSpl = CommonUtil.splitString(task.mediaSequence, "[this<>map<>list]", false);
                                    if (headerSpl.length > 1) {
                                        String[] tmp;
                                        for (int i = 0; i < headerSpl.length; i++) {
                                            tmp = CommonUtil.splitString(headerSpl[i], "[=+v+=]", false);
                                            ntHeaders.put(tmp[0], tmp[1]);
                                        }
                                    }
                                    if (ntHeaders.size() > 0) {
                                        for (Map.Entry<String, String> entry : ntHeaders.entrySet()) {
                                            ntb.n(entry.getKey(), entry.getValue());
                                        }
                                    }
                                } else {
                                    ntb.n("User-Agent", Settings.GetUserAgent().ua());
                                    if (task.programDate == null) {
                                        ntb.n("Referer", task.uriPath);
                                    } else {
                                        ntb.n("Referer", task.programDate);
                                    }
                                }
                                ntb.u(task.uriPath);

                                // 请求失败时按递增间隔重试
                                g0_2 nr = null;
                                // Failed requests are retried after tries * 2000 ms: with
                                // maxRetries 3, the waits are 2 s and then 4 s, and the third
                                // failure is rethrown to the outer catch, which counts one
                                // attempt.
                                int tries = 0;
                                while (tries < maxRetries && running) {
                                    try {
                                        nr = DownloadManager.getUnsafeClient().a(ntb.b()).execute();
                                        if (!nr.U()) {
                                            throw new IOException("HTTP错误: " + nr.r());
                                        }
                                        break;
                                    } catch (IOException e) {
                                        tries++;
                                        retryCount++;
                                        Logger.log("SThreadDLer下载重试 " + tries + "/" + maxRetries + ": " + e.getMessage());
                                        if (tries >= maxRetries) {
                                            throw e;
                                        }
                                        try {
                                            Thread.sleep(tries * 2000);
                                        } catch (InterruptedException ie) {
                                            Thread.currentThread().interrupt();
                                            // After an interrupt, run() returns at once and skips
                                            // the final state report; try-with-resources still
                                            // closes the file.
                                            return;
                                        }
                                    }
                                }

                                // nr is still null when running was cleared before any request
                                // succeeded.
                                if (nr == null || !running) {
                                    break;
                                }

                                InputStream is = nr.m().byteStream();
                                byte[] buffer = new byte[bufferSize];
                                int read;
                                while (running && (read = is.read(buffer)) != -1) {
                                    // 写入缓冲区
                                    fos.write(buffer, 0, read);

                                    // 更新统计数据
                                    bytesSinceSpeedSample += read;
                                    downloadedBytes += read;

                                    // 限制UI更新频率
                                    long currentTime = System.currentTimeMillis();
                                    // lastProgressUpdateTime is not reset between attempts, so the
                                    // first update after a retry can come sooner than 2 s after
                                    // the new speed window opened.
                                    if (currentTime - lastProgressUpdateTime >= updateIntervalMs) {
                                        // 计算速度
                                        long timeDelta = currentTime - speedSampleTime;
                                        speedSampleTime = currentTime;
                                        // Example: 3000000 bytes over a 2000 ms window gives
                                        // 3000000 / 2.0 = 1500000 bytes per second.
                                        speed = (int) (bytesSinceSpeedSample / (timeDelta / 1000.0f));
                                        bytesSinceSpeedSample = 0;

                                        // 更新UI
                                        lastProgressUpdateTime = currentTime;
                                        progress = (float) ((double) downloadedBytes / task.fileSize);
                                        String speedText = CommonUtil.formatFileSize(speed) + "/S";
                                        // The retry count is appended to the speed text so that it
                                        // is visible in the UI.
                                        if (retryCount > 0) {
                                            speedText = speedText + " (错误:" + retryCount + ")";
                                        }
                                        DownloadManager.getInstance().onDLRatioChange(task, progress, speedText);
                                    }
                                }
                                nr.close();
                                attempts = 0;
                                // completed is true only when the stream reached its end while
                                // still running; clearing running afterwards ends the outer loop.
                                completed = running;
                                running = false;
                            } catch (Exception e) {
                                // attempts counts failed passes: the 13th failure exceeds
                                // maxAttempts 12, reports error 2003 and ends the loop, which then
                                // reports 1002.
                                attempts++;
                                retryCount++; // 增加重试计数
                                Logger.log("SThreadDLer下载异常 " + attempts + "/" + maxAttempts + ": " + e.getClass().getSimpleName() + " - " + e.getMessage());
                                if (attempts > maxAttempts) {
                                    Logger.log("SThreadDLer达到最大异常次数，停止下载");
                                    DownloadManager.getInstance().onDLError(task, 2003);
                                }
                                // 等待一段时间再重试
                                try {
                                    // Fixed one-second pause before the next attempt.
                                    Thread.sleep(1000);
                                } catch (Exception ex) {
                                    // 忽略中断异常
                                }
                                // 如果已经停止下载，退出循环
                                if (finished) {
                                    break;
                                }
                            }
                        }

                        // 下载完成或停止
                        if (!finished && completed) {
                            state = 1003;
                            DownloadManager.getInstance().onDLRatioChange(task, 1.0f, "...");
                            DownloadManager.getInstance().onDLComplete(task);
                        } else if (!finished) {
                            state = 1002;
                            DownloadManager.getInstance().updateState(task, state);
                        } else {
                            state = 1002;
                            if (fd.exists()) {
                                fd.delete();
                            }
                            DownloadManager.getInstance().deleteDownload(task);
                        }
                        running = false;
                        return;
                    }
                } else {
                    // A non-numeric length throws NumberFormatException, which the catch below
                    // turns into error 2003.
                    long tmpLen = Long.parseLong(ctLen);
                    contentLength = tmpLen;
                    // The probe body is not used; it only gives the length, and the transfer is
                    // done by new requests in the loop below.
                    response.close();
                    // A positive length that differs from the stored size replaces task.fileSize,
                    // and the manager is told the new length.
                    if (tmpLen > 0 && (tmpLen != task.fileSize)) {
                        task.fileSize = tmpLen;
                        DownloadManager.getInstance().updateLength(task, task.fileSize);
                    }
                    fd = new File(task.remoteName);
                }
            } catch (Exception e) {
                // Any probe failure reports error 2003 and returns the task to 1002.
                DownloadManager.getInstance().onDLError(task, 2003);
                running = false;
                state = 1002;
                DownloadManager.getInstance().updateState(task, state);
                return;
            }

            // 断点续传下载，失败时重试
            while (running && attempts <= maxAttempts) {
                // Opened in append mode so that bytes kept from earlier runs stay and new data
                // follows them.
                try (FileOutputStream fos = new FileOutputStream(fd, true)) {
                    // 检查已下载的字节数
                    downloadedBytes = fd.length();

                    // 计算剩余字节
                    long remainBytes = task.fileSize - downloadedBytes;
                    // An already complete file is reported at once, and run() returns before the
                    // final report block.
                    if (remainBytes <= 0) {
                        state = 1003;
                        DownloadManager.getInstance().onDLComplete(task);
                        return;
                    }

                    // 更新进度
                    if (attempts == 0) {
                        progress = (float)((double) downloadedBytes / task.fileSize);
                        DownloadManager.getInstance().onDLRatioChange(task, progress, "...");
                    }

                    // 重置测速时间
                    speedSampleTime = System.currentTimeMillis();
                    lastUiUpdateTime = speedSampleTime;
                    e0_2.a_2 ntb = new e0_2.a_2();
                    // With custom headers, any key containing "range" (any case) is rewritten to
                    // the resume offset, e.g. 1048576 bytes on disk gives "bytes=1048576-"; if no
                    // such key exists, one Range pair is added.
                    if (task.mediaSequence != null && task.mediaSequence.length() > 0 && headers.size() > 0) {
                        boolean hasRange = false;
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            String key = entry.getKey();
                            String cache = entry.getValue();
                            if (key.toLowerCase().contains("range")) {
                                hasRange = true;
                                if (downloadedBytes != 0) {
                                    cache = "bytes=" + downloadedBytes + "-";
                                }
                            }
                            ntb.n(key, cache);
                        }
                        if (!hasRange && downloadedBytes != 0) {
                            ntb.n("Range", "bytes=" + downloadedBytes + "-");
                        }
                    } else {
                        ntb.n("User-Agent", Settings.GetUserAgent().ua());
                        // Without custom headers, a Range value is always sent, "bytes=0-" for an
                        // empty file.
                        ntb.n("Range", "bytes=" + downloadedBytes + "-");
                        if (task.programDate == null) {
                            ntb.n("Referer", task.uriPath);
                        } else {
                            ntb.n("Referer", task.programDate);
                        }
                    }

                    ntb.u(task.uriPath);
                    // A failing U() check closes the response and throws, so it counts as one
                    // failed attempt.
                    g0_2 nr = DownloadManager.getUnsafeClient().a(ntb.b()).execute();
                    if (!nr.U()) {
                        int code = nr.r();
                        nr.close();
                        throw new IOException("HTTP错误: " + code);
                    }
                    // When bytes exist but r() is not 206, the file is truncated to zero and
                    // counting restarts, since appending writes go to the new end of the file.
                    if (downloadedBytes > 0 && nr.r() != 206) {
                        fos.getChannel().truncate(0);
                        downloadedBytes = 0;
                    }
                    InputStream is = nr.m().byteStream();
                    // 8KB缓冲区
                    byte[] buffer = new byte[8 * 1024];
                    int read = -1;
                    while (running && (read = is.read(buffer)) != -1) {
                        // 写入缓冲区
                        fos.write(buffer, 0, read);

                        // 更新统计数据
                        bytesSinceSpeedSample += read;
                        downloadedBytes += read;

                        // 限制UI更新频率
                        long currentTime = System.currentTimeMillis();
                        // Throttles progress callbacks to about one per second, using
                        // lastUiUpdateTime, which was reset at the start of this attempt.
                        if (currentTime - lastUiUpdateTime >= 1000) {
                            // 计算速度
                            long timeDelta = currentTime - speedSampleTime;
                            speedSampleTime = currentTime;
                            speed = (int)(bytesSinceSpeedSample / (timeDelta / 1000.0f));
                            bytesSinceSpeedSample = 0;

                            // 更新UI
                            lastUiUpdateTime = currentTime;
                            progress = (float) ((double) downloadedBytes / task.fileSize);
                            DownloadManager.getInstance()
                                    .onDLRatioChange(task, progress, CommonUtil.formatFileSize(speed) + "/S");
                        }
                    }

                    // 检查是否完成
                    if (running && read == -1 && downloadedBytes != task.fileSize
                            && task.fileSize - downloadedBytes < 2 * 1024) {
                        // 剩余不足2KB，视为已下载完成
                        downloadedBytes = task.fileSize;
                    } else {
                        nr.close();
                        attempts = 0;
                    }
                    // Any pass that got through the read loop ends the retry loop; only exceptions
                    // cause another pass, so an early end of stream with more missing finishes at
                    // 1002.
                    break;
                } catch (Exception e) {
                    // Past 12 failures, error 2003 is reported and the loop condition ends
                    // retries.
                    attempts++;
                    if (attempts > maxAttempts) {
                        DownloadManager.getInstance().onDLError(task, 2003);
                    }
                    // 等待一段时间再重试
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        // 忽略中断异常
                    }
                    // 如果已经停止下载，退出循环
                    if (finished) {
                        break;
                    }
                }
            }

            // 下载完成或停止
            if (!finished) {
                // Completion needs an exact byte count, which the 2 KB tolerance above may have
                // set.
                if (downloadedBytes == task.fileSize) {
                    state = 1003;
                    DownloadManager.getInstance().onDLRatioChange(task, 1.0f, "...");
                    DownloadManager.getInstance().onDLComplete(task);
                } else {
                    state = 1002;
                    DownloadManager.getInstance().updateState(task, state);
                }
            } else {
                // pause() was called during the transfer, so the partial file and the record are
                // both removed.
                state = 1002;
                if (fd.exists()) {
                    fd.delete();
                }
                DownloadManager.getInstance().deleteDownload(task);
            }
            // Cleared on every path that reaches this point, so isRunning() reports false once the
            // thread has reported its outcome.
            running = false;
        }

        /**
         * Failed passes since the last successful stream; with maxAttempts 12 the loops allow at
         * most 13 passes in a row.
         */
        private int attempts = 0;
        private int maxAttempts = 12;
        /**
         * Recorded from the probe: its r() value and the parsed content-length.
         */
        private int responseCode = 0;
        private long contentLength = 0;

    }
}
