/*
 * Downloads an HLS playlist and its media segments into the folder entity.remoteName, then joins
 * them into one file named target. start() launches PlaylistThread, which fetches the playlist
 * once into om3u8 and parses segments, keys, IVs and byte ranges, then takes one of two paths:
 * byte-range playlists are fetched range by range on that same thread and concatenated, while
 * plain playlists become a deduplicated task queue that SegmentWorker threads drain in parallel.
 * The workers share the queue, the counters and the running and cancelled flags, and the last
 * worker to exit checks that every segment file exists and runs the merge, by direct concatenation
 * or through FFmpegMerger as StoragePaths.useFfmpegMerge selects. Progress and state codes go to
 * DownloadManager throughout: 1001 on start, 1005 while merging, 1003 on completion and 1002 on
 * failure or stop.
 */
package app.download;

import android.text.TextUtils;

import app.util.CommonUtil;
import app.util.FileUtils;
import app.util.Logger;

import com.dratenex.browser.affairs.Settings;

import config.StoragePaths;

import files.TsFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import th.e0_2;
import th.g0_2;

public class M3u8Downloader implements DownloadTask{

    /**
     * Cleared by pause() and stop(). Workers poll it between buffer reads and between tasks, and a
     * worker that exits while it is false skips the merge; volatile makes the change visible to
     * those threads without a lock.
     */
    private volatile boolean running = false;
    /**
     * Every parsed segment in playlist order, repeated URLs included. PlaylistThread fills it, and
     * workers read it only after it is complete, for the completeness check and the merges; an
     * index in this list is the name of that segment's file.
     */
    private ArrayList segments;
    /**
     * Per-URL tasks built by buildTasks. Workers remove from its head while holding the lock on
     * the "signal" string, so each task goes to one worker.
     */
    private ArrayList taskQueue;
    /**
     * Number of workers launched, set before any of them starts; the worker whose exit makes
     * finishedThreads equal to this value runs the final check and merge.
     */
    private AtomicInteger activeCount;
    /**
     * Segments finished so far, including files already on disk from an earlier run; divided by
     * segmentCount to give the progress ratio.
     */
    private AtomicLong completedCount;
    /**
     * Time of the last progress report, read and written under the "signal2" lock; reports from
     * fresh downloads are throttled to one per second.
     */
    private long lastUpdateTime;
    /**
     * Workers that have left their task loop, incremented under the "signal" lock.
     */
    private int finishedThreads;
    /**
     * Number of unique segment URLs and the denominator of the worker progress ratio; for URLs a,
     * b, a, c it is 3 while segments holds 4.
     */
    private int segmentCount;
    /**
     * Set when workers launch; the reported speed is downloadedBytes divided by the seconds since
     * this time.
     */
    private long startTime;
    private float progress;
    private String statusText = "";

    
    /**
     * Set only by pause(). Once true, start() returns at once, the playlist thread stops after its
     * fetch, and the last worker deletes the download folder instead of merging.
     */
    private boolean cancelled = false;

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void setResumable(boolean z) {
    }

    @Override
    public void pause() {
        // Both flags are set so that workers stop reading and the last one to exit takes the
        // cancelled branch.
        this.running = false;
        this.cancelled = true;
        try {
            // Gives worker threads a moment to see the flags before their folder is removed;
            // nothing here waits for them to actually exit.
            Thread.sleep(200);
        } catch (Exception e) {
        }
        // The download record is removed when the folder is already gone or was deleted; if
        // deleteDir fails, the record stays.
        File file = new File(this.entity.remoteName);
        if (!file.exists()) {
            DownloadManager.getInstance().deleteDownload(this.entity);
        } else if (FileUtils.deleteDir(file)) {
            DownloadManager.getInstance().deleteDownload(this.entity);
        }
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public boolean isCompleted() {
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
    public String getLength() {
        return "";
    }

    private static Pattern cdnPattern = Pattern.compile(".*://.*\\.cfeucdn\\.com/.*");
    /**
     * Returned by getState; stays 1002 until start() stores 1001.
     */
    private int state = 1002;
    /**
     * Guards start() against launching a second playlist thread. Failure and stop paths clear it
     * so start() can run again, unless cancelled is set.
     */
    private boolean started = false;
    /**
     * The download record: remoteName is the working folder, uriPath the playlist address,
     * programDate is sent as Referer, and mediaSequence holds a packed header string that
     * PlaylistThread splits into name and value pairs.
     */
    private DownloadEntry entity;

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    /**
     * 增强的RangeSegment类，存储完整的片段信息
     */
    private static class RangeSegment {
        /**
         * Copies what one byte-range request needs from a parsed Segment, so requests can be built
         * without looking back at segments.
         */
        String url;
        String range;
        KeyInfo keyInfo;          // 密钥信息
        String referer;           // Referer头
        String origin;            // Origin头
        Map headers;              // 其他请求头
        long offset;              // 偏移量
        long length;              // 长度
        double weight;            // 权重

        RangeSegment(Segment segment) {
            this.url = segment.url;
            // The range is turned into text as length@offset and split back by parseRange, so
            // length and offset end up equal to the Segment's; 1000 bytes at 2000 give
            // "1000@2000", length 1000 and offset 2000.
            this.range = segment.length + "@" + segment.offset;
            this.weight = 0.0;
            // 保存片段的完整信息
            this.keyInfo = segment.keyInfo;
            this.referer = segment.referer;
            // headerText is the packed header string from the entity; applyRequestHeaders tries to
            // read it as a URL for the Origin header and only logs when that fails.
            this.origin = segment.headerText;
            // The same map object that PlaylistThread attaches to every segment, so it is shared
            // rather than held per segment.
            this.headers = segment.headers;
            parseRange();
        }

        private void parseRange() {
            // Text with no @ or with more than one @ leaves length and offset at 0; the
            // constructor always passes exactly one @.
            if (range != null && range.contains("@")) {
                String[] parts = range.split("@");
                if (parts.length == 2) {
                    this.length = Long.parseLong(parts[0]);
                    this.offset = Long.parseLong(parts[1]);
                }
            }
        }
    }

    /**
     * 设置请求头信息（Referer、Origin 等安全头部）
     */
    private void applyRequestHeaders(e0_2.a_2 requestBuilder, RangeSegment segment) {
        // Headers are applied in a fixed order: the segment's own map without Range, a default
        // User-Agent when the map had none, Referer, Origin, three fixed headers, and last
        // applyAkamaiHeaders, which matches on the playlist address rather than segment.url. Range
        // is left out because the caller sets its own byte range.
        boolean hasUserAgent = false;

        // 首先应用现有的headers（除了Range头）
        if (segment.headers != null && !segment.headers.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = segment.headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with a null key or value or an empty key are skipped; both name checks
                // ignore case, so "user-agent" also counts as a User-Agent.
                if (key != null && value != null && !key.isEmpty()) {
                    // 跳过Range头，因为我们要设置自己的Range
                    if (!key.equalsIgnoreCase("Range")) {
                        requestBuilder.n(key, value);
                        if (key.equalsIgnoreCase("User-Agent")) {
                            hasUserAgent = true;
                        }
                        Logger.log("🔧 设置Header: " + key + " = " + value);
                    }
                }
            }
        }

        // 补充默认头
        if (!hasUserAgent) {
            requestBuilder.n("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/105.0.0.0 Mobile Safari/537.36");
        }

        if (segment.referer != null && !segment.referer.isEmpty()) {
            requestBuilder.n("Referer", segment.referer);
            Logger.log("🔧 设置Referer: " + segment.referer);
        }

        if (segment.origin != null && !segment.origin.isEmpty()) {
            try {
                URL originUrl = new URL(segment.origin);
                String originHeader = originUrl.getProtocol() + "://" + originUrl.getHost();
                if (originUrl.getPort() != -1 && originUrl.getPort() != 80 && originUrl.getPort() != 443) {
                    originHeader += ":" + originUrl.getPort();
                }

                requestBuilder.n("Origin", originHeader);
                Logger.log("🔧 设置Origin: " + originHeader);
            } catch (Exception e) {
                Logger.log("⚠️ 无法解析originUrl: " + segment.origin);
            }
        }


        requestBuilder.n("Accept", "*/*");
        // identity asks the server not to compress the body, so the bytes written to disk match
        // the requested length that resumeFromIndex later compares file sizes against.
        requestBuilder.n("Accept-Encoding", "identity");
        requestBuilder.n("Connection", "keep-alive");

        // 应用 Akamai 头
        applyAkamaiHeaders(requestBuilder, segment.url);
    }

    /**
     * 智能BYTERANGE下载实现（支持失败重试）
     */
    private boolean downloadByteRange(ArrayList segments) {
        // Runs on the playlist thread. The steps run in order and the first failure returns false:
        // init section, range list, range downloads, merge. A single range that fails does not
        // fail the run; only a stop during the loop or a merge that writes nothing does.
        Logger.log("🎯 开始BYTERANGE格式M3U8下载，片段数: " + segments.size());

        try {
            // 1. 首先下载MAP初始化段（如果存在）
            if (mapUri != null && mapByteRange != null) {
                // The init section is fetched only when the map tag gave both a URI and a
                // BYTERANGE; a map with a URI alone is not downloaded here.
                if (!downloadMapInit()) {
                    Logger.log("❌ MAP初始化段下载失败");
                    return false;
                }
            }

            // 2. 构建增强的片段信息列表，包含完整的请求信息
            buildRangeSegments(segments);

            // 3. 下载所有片段
            if (!downloadRangeSegments()) {
                // downloadRangeSegments returns false only when running was cleared in its loop.
                Logger.log("❌ BYTERANGE片段下载失败");
                return false;
            }

            // 4. 合并所有片段
            if (!mergeByteRange()) {
                Logger.log("❌ BYTERANGE片段合并失败");
                return false;
            }

            Logger.log("✅ BYTERANGE格式M3U8下载完成");
            return true;

        } catch (Exception e) {
            // Runtime errors, for instance a number that does not parse, end here as a failed
            // download instead of escaping the playlist thread.
            Logger.log("❌ BYTERANGE下载异常: " + e.getMessage());
            return false;
        }
    }

    /**
     * Filled by buildRangeSegments. Index i in this list is the file segment_ followed by i padded
     * to four digits, so its order ties together the download, resume and merge loops.
     */
    private ArrayList<RangeSegment> rangeSegments = new ArrayList<RangeSegment>();  // 增强的片段信息列表


    /**
     * 构建增强的RangeSegment列表
     */
    private void buildRangeSegments(ArrayList segments) {
        // Cleared first so a second call does not append to an earlier list; prevUrl and
        // nextOffset carry the end of the last kept range forward.
        rangeSegments.clear();
        String prevUrl = null;
        long nextOffset = 0;
        Iterator iterator = segments.iterator();
        while (iterator.hasNext()) {
            Segment segment = (Segment) iterator.next();

            // offset -1 (no @) continues right after the previous range of the same URL.
            if (segment.offset == -1 && segment.url.equals(prevUrl)) {
                // Example: URL A with 1000@0, then URL A with length 500 and no offset; nextOffset
                // is 1000, so the second range becomes 500@1000. The Segment itself is updated,
                // not only the copy made below.
                segment.offset = (int) nextOffset;
            }

            // Only segments with an offset are kept. offset -1 with no earlier range of the same
            // URL and -2 (unparsed or failed) are dropped, and so are zero lengths.
            if (segment.offset >= 0 && segment.length > 0) {
                RangeSegment rangeSegment = new RangeSegment(segment);

                rangeSegments.add(rangeSegment);
                prevUrl = segment.url;
                // Example: 500 bytes at offset 1000 put the next continuation at 1500.
                nextOffset = (long) segment.offset + segment.length;

                Logger.log("📋 收集片段 " + rangeSegments.size() +
                        ": URL=" + segment.url +
                        ", Range=" + segment.length+"@"+segment.offset +
                        ", Referer=" + (segment.referer != null ? segment.referer : "null") +
                        ", Headers=" + (segment.headers != null ? segment.headers.size() : 0) + "个");
            }
        }

        Logger.log("📋 收集到 " + rangeSegments.size() + " 个BYTERANGE片段");
    }

    /**
     * 下载MAP初始化段
     */
    private boolean downloadMapInit() {
        // Fetches the byte range named by mapByteRange from mapUri and stores it whole in memory
        // before writing it to disk.
        try {
            Logger.log("📥 开始下载MAP初始化段: " + mapUri + ", 范围: " + mapByteRange);

            // 解析范围信息
            String[] parts = mapByteRange.split("@");
            // mapByteRange must have the form length@offset; without @ the parts[1] lookup throws
            // and the method returns false, which fails the whole byte-range download.
            long length = Long.parseLong(parts[0]);
            long offset = Long.parseLong(parts[1]);
            // HTTP byte ranges are inclusive at both ends, hence the minus one: 2000 bytes at
            // offset 0 request bytes=0-1999.
            long endOffset = offset + length - 1;

            // 构建完整URL
            String fullUrl = mapUri;
            // The parser leaves the map URI as written, unlike segment URLs, so a relative one is
            // joined here to the directory of the playlist address.
            if (!mapUri.startsWith("http")) {
                String basePath = entity.uriPath;
                fullUrl = basePath.substring(0, basePath.lastIndexOf("/") + 1) + mapUri;
            }

            // 直接构建HTTP请求
            e0_2.a_2 builder = new e0_2.a_2().u(fullUrl);
            builder.n("Range", "bytes=" + offset + "-" + endOffset);
            builder.n("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36");

            // Goes through DownloadManager.getRangeClient, the same client used for the segment
            // ranges, not the one that fetched the playlist.
            g0_2 response = DownloadManager.getRangeClient().a(builder.b()).execute();
            if (response.U()) {
                // Saved as map_init.tmp in the working folder, where mergeByteRange looks for it
                // and writes it ahead of the ranges.
                File mapFile = new File(new File(entity.remoteName), "map_init.tmp");
                FileOutputStream fos = new FileOutputStream(mapFile);
                byte[] data = response.m().bytes();
                fos.write(data);
                fos.close();

                Logger.log("✅ MAP初始化段下载完成: " + mapFile.length() + " bytes");
                return true;
            } else {
                Logger.log("❌ MAP初始化段下载失败: " + response.r());
                return false;
            }

        } catch (Exception e) {
            Logger.log("❌ MAP初始化段下载异常: " + e.getMessage());
            return false;
        }
    }


    /**
     * 下载BYTERANGE片段（顺序下载，支持失败重试）
     */
    private boolean downloadRangeSegments() {
        // Fetches the ranges one after another on the calling thread, starting at the first index
        // resumeFromIndex finds incomplete; threads and the adaptive fields play no part here.
        Logger.log("📥 开始下载BYTERANGE片段，共 " + rangeSegments.size() + " 个");

        // 检查已下载的片段，实现断点续传
        int startIndex = resumeFromIndex();

        // Every file is already complete, so progress is reported once and nothing is fetched; 12
        // of 12 give 100 and a ratio of 1.0.
        if (startIndex >= rangeSegments.size()) {
            Logger.log("✅ 所有ByteRange片段已下载完成，无需重新下载");
            // 更新进度信息
            int progressPercent = (int) (startIndex * 100.0 / rangeSegments.size());
            String statusInfo = "下载中... (" + startIndex + "/" + rangeSegments.size() + ")";
            DownloadManager.getInstance().onDLRatioChange(entity, (float) progressPercent / 100F, statusInfo);
            return true;
        }

        Logger.log("🚀 从片段 " + startIndex + " 开始下载，剩余 " + (rangeSegments.size() - startIndex) + " 个片段");

        // Indexes below startIndex are not requested again; their files were checked for the exact
        // expected size.
        for (int i = startIndex; i < rangeSegments.size(); i++) {
            RangeSegment segment = rangeSegments.get(i);

            // 失败的片段会被跳过，继续下载下一个片段
            downloadRangeSegment(segment, i);

            // 更新进度
            int progressPercent = (int) ((i + 1) * 100.0 / rangeSegments.size());
            // Example: after index 4 of 10, (4 + 1) * 100 / 10 = 50, reported as 0.5 with status
            // "5/10". The ratio advances even when that range failed.
            String statusInfo = (i + 1) + "/" + rangeSegments.size();
            DownloadManager.getInstance().onDLRatioChange(entity, (float) progressPercent / 100F, statusInfo);

            // 检查暂停状态
            if (!running) {
                // The stop check follows the progress report, so the range in flight finishes or
                // runs out of attempts first.
                Logger.log("⏹️ 下载被用户停止");
                return false;
            }
        }

        Logger.log("✅ ByteRange片段下载完成");
        return true;
    }

    /**
     * 下载单个BYTERANGE段（增强版，支持完整请求信息和重试机制）
     */
    private boolean downloadRangeSegment(RangeSegment segment, int index) {
        // 构建完整URL
        String fullUrl = segment.url;
        // Segment URLs are already absolute after parsing, so this join only matters for a URL not
        // starting with http.
        if (!segment.url.startsWith("http")) {
            String basePath = entity.uriPath;
            fullUrl = basePath.substring(0, basePath.lastIndexOf("/") + 1) + segment.url;
        }

        // 片段文件直接存放在下载目录（entity.remoteName）
        File tempFile = new File(new File(entity.remoteName), "segment_" + String.format("%04d", index) + ".tmp");
        // Up to three attempts. The file name pads the index to four digits, the same form
        // resumeFromIndex and mergeByteRange build; index 10000 and above simply get five digits.
        int maxRetries = 3;
        String lastError = null;

        for (int retries = 0; retries < maxRetries; retries++) {

            try {
                Logger.log("📥 下载片段 " + index + " (尝试 " + (retries + 1) + "/" + maxRetries + "): " + fullUrl);

                // 构建HTTP请求
                e0_2.a_2 builder = new e0_2.a_2().u(fullUrl);

                // 设置Range头
                long endOffset = segment.offset + segment.length - 1;
                // Same inclusive form as the init section: length 500 at offset 1000 becomes
                // bytes=1000-1499.
                builder.n("Range", "bytes=" + segment.offset + "-" + endOffset);

                // 使用公共方法设置请求头（Referer、Origin等）
                applyRequestHeaders(builder, segment);

                // 执行下载
                g0_2 response = DownloadManager.getRangeClient().a(builder.b()).execute();

                // When U() returns true the whole body is read into memory and written at once,
                // replacing any partial file left by an earlier attempt or run.
                if (response.U()) {
                    // 保存数据
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    byte[] data = response.m().bytes();
                    fos.write(data);
                    fos.close();
                    response.close();

                    Logger.log("✅ 片段 " + index + " 下载完成: " + tempFile.length() + " bytes" +
                            (retries > 0 ? " (重试 " + retries + " 次后成功)" : ""));
                    return true;
                } else {
                    response.close();
                    lastError = "HTTP错误: " + response.r() + " " + response.Y();
                    Logger.log("❌ 片段 " + index + " 下载失败: " + lastError);

                    // 对于404、403等错误，不需要重试
                    if (response.r() == 404 || response.r() == 403 || response.r() == 410) {
                        // 404, 403 and 410 end the attempts at once, without a backoff wait.
                        Logger.log("⚠️ 片段 " + index + " 不存在或被拒绝 (" + response.r() + ")，跳过重试");
                        break;
                    }
                }

                // No wait after the last attempt. Waits are (1 << 0) * 100 = 100 ms after the
                // first attempt and (1 << 1) * 100 = 200 ms after the second.
                if (retries < maxRetries - 1) {
                    // 指数退避：100ms, 200ms
                    int waitMs = (1 << retries) * 100;
                    Logger.log("⏳ 等待 " + waitMs + "ms 后重试...");
                    Thread.sleep(waitMs);
                }

            } catch (Exception e) {
                lastError = e.getMessage();
                Logger.log("❌ 片段 " + index + " 下载异常 (尝试 " + (retries + 1) + "): " + lastError);

                if (retries < maxRetries - 1) {
                    int waitMs = (1 << retries) * 100;
                    try {
                        Logger.log("⏳ 异常后等待 " + waitMs + "ms 后重试...");
                        Thread.sleep(waitMs);
                    } catch (InterruptedException ie) {
                        // The interrupt flag is restored for code further up and the attempts
                        // stop.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }

        // 重试失败，记录但不阻塞
        Logger.log("⚠️ 片段 " + index + " 经过 " + maxRetries + " 次重试后仍然失败，跳过该片段继续下载");
        // The caller does not check this result; the missing file only shows up in mergeByteRange,
        // which skips it.
        return false;
    }


    /**
     * 检查是否为BYTERANGE格式且准备就绪
     */
    private boolean isByteRangeReady() {
        // Requires byteRangeMode plus some sign of ranges. On the first call rangeSegments is
        // still empty, so the answer comes from mapUri or from any segment whose offset differs
        // from the -2 default; -1 continuation offsets count too.
        return byteRangeMode && (mapUri != null || !rangeSegments.isEmpty() || hasByteRangeSegments());
    }

    private boolean hasByteRangeSegments() {
        for (int i = 0; i < segments.size(); i++) {
            if (((Segment) segments.get(i)).offset != -2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在后台线程执行手动合并
     */
    private void mergeManually(File downloadDir) {
        // Runs on the thread started by triggerMerge; exceptions are logged so that thread ends
        // without propagating them.
        try {
            mergeSegments(downloadDir);
        } catch (Exception e) {
            Logger.log("❌ 手动触发合并失败: " + e.getMessage());
        }
    }

    /**
     * 手动触发合并方法
     */
    public synchronized void triggerMerge() {
        // Merges whatever numbered segment files are in the folder without downloading anything.
        // The merge runs on a new thread and this method returns at once, so synchronized covers
        // only the checks and the thread start, not the merges themselves.
        if (entity == null) {
            Logger.log("❌ 无法手动触发合并：entity为空");
            return;
        }

        File downloadDir = new File(entity.remoteName);
        if (!downloadDir.exists()) {
            Logger.log("❌ 无法手动触发合并：下载目录不存在 " + downloadDir.getAbsolutePath());
            return;
        }

        Logger.log("🔧 手动触发M3U8合并流程: " + entity.extinfLine);

        // 手动触发合并
        try {
            new Thread(() -> {
                mergeManually(downloadDir);
            }).start();
        } catch (Exception e) {
            Logger.log("❌ 手动触发合并异常: " + e.getMessage());
        }
    }

    /**
     * 合并BYTERANGE格式的片段
     */
    private boolean mergeByteRange() {
        // Joins the init section and the range files into target in list order, deleting each
        // temporary file as it is copied.
        try {
            Logger.log("🔗 开始合并BYTERANGE片段");

            // The output opens before any input is checked, and a previous target is overwritten.
            File targetFile = new File(entity.remoteName, "target");
            FileOutputStream fos = new FileOutputStream(targetFile);

            // 1. 首先写入MAP初始化段
            File mapFile = new File(new File(entity.remoteName), "map_init.tmp");
            // Written first so the init section leads the output; its file is deleted once copied.
            if (mapFile.exists()) {
                byte[] mapData = FileUtils.readBytes(mapFile);
                fos.write(mapData);
                mapFile.delete(); // 用完删除
                Logger.log("📝 写入MAP初始化段: " + mapData.length + " bytes");
            }

            // 2. 按顺序写入所有片段
            int writtenCount = 0;
            // Indexes follow rangeSegments, so the output keeps playlist order. Files missing
            // after failed ranges are skipped and not counted in writtenCount.
            for (int i = 0; i < rangeSegments.size(); i++) {
                File segmentFile = new File(entity.remoteName, "segment_" + String.format("%04d", i) + ".tmp");
                if (segmentFile.exists()) {
                    byte[] segmentData = FileUtils.readBytes(segmentFile);
                    fos.write(segmentData);
                    // Each temp file is deleted right after copying, so a later resume finds none
                    // and fetches every range again.
                    segmentFile.delete(); // 用完删除
                    writtenCount++;

                    Logger.log("📝 写入片段 " + i + ": " + segmentData.length + " bytes");
                } else {
                    Logger.log("⚠️ 片段文件不存在，跳过: segment_" + String.format("%04d", i) + ".tmp");
                }
            }

            fos.close();

            // 3. 验证文件
            if (targetFile.exists() && targetFile.length() > 0) {
                // A non-empty target counts as success even when some ranges were skipped; the log
                // line shows written against total.
                Logger.log("✅ BYTERANGE片段合并完成: " + targetFile.getAbsolutePath());
                Logger.log("📊 合并统计: 写入 " + writtenCount + "/" + rangeSegments.size() +
                        " 个片段，文件大小: " + targetFile.length() + " bytes");

                return true;
            } else {
                Logger.log("❌ 合并验证失败: 文件不存在或大小为0");
                return false;
            }

        } catch (Exception e) {
            Logger.log("❌ BYTERANGE片段合并异常: " + e.getMessage());
            return false;
        }
    }

    /**
     * 解析BYTERANGE信息
     * 支持格式：1000 或 1000@0
     */
    private void parseByteRange(Segment segment, String byteRange) {
        // "1000@0" gives length 1000 and offset 0; "500" gives length 500 and offset -1.
        try {
            if (byteRange.contains("@")) {
                String[] parts = byteRange.split("@");
                // Parsed as int, so a length or offset above Integer.MAX_VALUE throws and the
                // catch sets the offset to -2, which makes buildRangeSegments drop the segment.
                segment.length = Integer.parseInt(parts[0]);
                segment.offset = Integer.parseInt(parts[1]);
            } else {
                segment.length = Integer.parseInt(byteRange);
                // -1 marks a range that continues from the previous one. buildRangeSegments places
                // it right after the previous range of the same URL.
                segment.offset = -1; // 表示连续读取
            }

            Logger.log("📏 解析BYTERANGE: 长度=" + segment.length + ", 偏移=" + segment.offset);
        } catch (Exception e) {
            Logger.log("❌ BYTERANGE解析失败: " + e.getMessage());
            segment.offset = -2; // 表示解析失败
        }
    }


    /**
     * 解析#EXT-X-MAP标签的属性部分
     * 格式：URI="init.mp4",BYTERANGE="2000@0"
     */
    private void parseMapTag(String mapTag) {
        // Takes the text after #EXT-X-MAP: and splits its attributes on commas. The substrings
        // skip URI plus equals plus quote (5 characters) or BYTERANGE plus equals plus quote (11)
        // and drop the last character, so both values are expected in double quotes. An attribute
        // that is absent leaves the earlier value in place.
        String[] parts = mapTag.split(",");
        for (String part : parts) {
            part = part.trim();
            if (part.startsWith("URI=")) {
                // 提取URI，去掉引号
                mapUri = part.substring(5, part.length() - 1);
            } else if (part.startsWith("BYTERANGE=")) {
                mapByteRange = part.substring(11, part.length() - 1);
            }
        }
        Logger.log("🗺️ MAP解析结果 - URI: " + mapUri + ", BYTERANGE: " + mapByteRange);
    }

    /**
     * 自适应线程调整：根据采样结果测速并在多线程测试阶段结束时检查降级
     */
    private void adaptThreads() {
        // Runs inside a worker's "signal2" block, at most once a second after a successful
        // segment. Phase 1 measures a base speed and moves to phase 2 with three threads; phase 2,
        // after at least three samples, measures again and calls checkDegrade, which ends sampling
        // by setting phase 3.
        if (adaptive) {
            int currentPhase = this.phase;
            if (currentPhase < 3) {
                if (currentPhase == 1 && sampleCount >= 3) {
                    long currentTime = System.currentTimeMillis();
                    long elapsed = currentTime - phaseStart;
                    if (elapsed > 0 && bytesSampled > 0) {
                        // Speed is bytes per millisecond by integer division, and times 1000 gives
                        // bytes per second: 3,000,000 bytes over 1,500 ms give 2000, shown as a
                        // size of 2,000,000 per second.
                        baseSpeed = bytesSampled / elapsed;
                        Logger.log("单线程基准速度: " + CommonUtil.formatFileSize(baseSpeed * 1000L) + "/s");
                        this.phase = 2;
                        // Changing threads does not start more workers for the current run;
                        // activeCount still counts those already launched.
                        threads = 3;
                        sampleCount = 0;
                        bytesSampled = 0;
                        failCount = 0;
                        successCount = 0;
                        phaseStart = currentTime;
                        Logger.log("开始多线程测试阶段，线程数: 3");
                    }
                } else if (currentPhase == 2 && sampleCount >= 3) {
                    long elapsed = System.currentTimeMillis() - phaseStart;
                    if (elapsed > 0 && bytesSampled > 0) {
                        concurrentSpeed = bytesSampled / elapsed;
                        Logger.log("多线程测试速度: " + CommonUtil.formatFileSize(concurrentSpeed * 1000L) + "/s");
                        // Reached once, because checkDegrade sets phase 3 and later calls do
                        // nothing.
                        checkDegrade();
                    }
                }
            }
        }
    }

    /**
     * 根据错误率决定是否降低线程数
     */
    private void checkDegrade() {
        // Phase 3 is set first, so no further samples are recorded whatever the outcome.
        this.phase = 3;
        int success = this.successCount;
        int fail = this.failCount;
        double errorRate;
        if (success + fail > 0) {
            // Example: 7 successes and 2 failures give 2/9, about 22.2%, which lands in the middle
            // band below.
            errorRate = (double) fail / (success + fail);
        } else {
            errorRate = 0.0;
        }
        double errorPercent = 100.0 * errorRate;
        Logger.log("降级保护检测 - 错误率: " + String.format("%.1f", errorPercent)
                + "%, 成功: " + this.successCount + ", 失败: " + this.failCount);
        if (errorRate > 0.3) {
            int oldThreads = threads;
            // Above 30% the count drops to one thread; 4 successes and 2 failures, 33.3%, end
            // here.
            threads = 1;
            threadLimit = 1;
            Logger.log("⚠️ 检测到高错误率(" + String.format("%.1f", errorPercent) + "%)，付费用户多线程("
                    + oldThreads + ")降级到单线程保护");
            return;
        }
        if (errorRate > 0.15) {
            int oldThreads = threads;
            // Between 15% and 30% the count is halved by integer division but kept at least 1: 3
            // becomes 1 and 6 becomes 3. Workers already running keep going.
            threads = Math.max(1, oldThreads / 2);
            threadLimit = threads;
            Logger.log("⚠️ 检测到中等错误率(" + String.format("%.1f", errorPercent)
                    + "%)，付费用户多线程从" + oldThreads + "降级到" + threads);
            return;
        }
        Logger.log("✅ 多线程工作正常，保持" + threads + "个线程");
    }

    /**
     * 在自适应检测阶段记录一次片段下载结果
     */
    private void recordSample(long bytes, long time, boolean success) {
        // Counts every attempt while sampling is active. Failures add zero bytes, so they raise
        // the error rate without changing bytesSampled.
        if (adaptive && phase < 3) {
            sampleCount++;
            bytesSampled += bytes;
            if (success) {
                successCount++;
                return;
            }
            failCount++;
        }
    }


    // FFmpeg合并
    private int mergeWithFfmpeg(String folder, String targetTs) {
        // Called from mergeSegments with the folder path as both arguments. It collects files
        // whose names are all digits, orders them by numeric value and writes one file line per
        // segment into temp.txt, the line form of FFmpeg's concat list, then passes that list to
        // FFmpegMerger.remuxQuietly.
        try {

            entity.retryCount = 1005;
            entity.duration = 5;
            DownloadManager.getInstance().saveState(entity, entity.retryCount);

            File downloadFolder = new File(folder);

            // temp.txt 为 FFmpeg 合并用的文件列表
            String inputFile = targetTs + File.separator + "temp.txt";
            File finalFile = new File(targetTs, "target");

            if (finalFile.exists()) {
                finalFile.delete();
            }

            File[] filesInFolder = downloadFolder.listFiles();
            ArrayList<String> tsFiles = new ArrayList<String>();
            if (filesInFolder == null) {
                Logger.log("❌ FFmpeg智能合并：无法读取目录");
                // A folder that cannot be listed ends with 1002, and onDLComplete is still called.
                this.state = 1002;
                DownloadManager.getInstance().onDLComplete(this.entity);
                return this.state;
            }
            // Only plain files with all-digit names qualify, so om3u8, temp.txt, target and the
            // temporary download and .dec files are left out.
            for (int i = 0; i < filesInFolder.length; i++) {
                if (filesInFolder[i].isFile()) {
                    String name2 = filesInFolder[i].getName();
                    if (name2.matches("\\d+")) {
                        tsFiles.add(name2);
                    }
                }
            }
            // Sorting compares numeric values, not text, so 10 comes after 9; every name here is
            // all digits, so Long.parseLong accepts it unless it is too long for a long.
            if (tsFiles.size() != 0) {
                // 按片段序号升序排序
                Collections.sort(tsFiles, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj2) {
                        return (int) (Long.parseLong((String) obj) - Long.parseLong((String) obj2));
                    }
                });
                ArrayList<String> lines = new ArrayList<String>();
                Iterator fileIterator = tsFiles.iterator();
                while (fileIterator.hasNext()) {
                    String itemName = (String) fileIterator.next();
                    // Each line names its segment by absolute path inside single quotes.
                    lines.add(
                            "file '"
                                    + downloadFolder.getAbsolutePath()
                                    + File.separator + itemName
                                    + "'"
                    );
                }

                try {
                    FileUtils.writeLines(lines, inputFile);
                    this.state = 1005;
                    DownloadManager.getInstance().saveState(this.entity, this.state);
                    Logger.log("🔧 FFmpeg智能合并：开始合并 " + tsFiles.size() + " 个文件");

                    // 删除已存在的目标文件
                    File outputFileObj = new File(targetTs);
                    if (outputFileObj.exists()) {
                        outputFileObj.delete();
                    }
                    // The callbacks only store values on the entity: onProgress writes the
                    // reported progress into duration, onComplete writes 10 and onStop writes -1,
                    // each saved with retryCount 1005.
                    FFmpegMerger.remuxQuietly(inputFile, targetTs, new PlaybackCallback(){
                        @Override
                        public void onStop() {
                            super.onStop();
                            entity.retryCount = 1005;
                            entity.duration = -1;
                            DownloadManager.getInstance().saveState(entity, entity.retryCount);
                            Logger.log("🔧 FFmpeg智能合并回调：完成");
                        }

                        @Override
                        public void onError(int error, String msg) {
                            super.onError(error, msg);
                            Logger.log("❌ FFmpeg智能合并回调：错误 " + error + " " + msg);
                        }

                        @Override
                        public void onProgress(int progress, long crtTime) {
                            super.onProgress(progress, crtTime);
                            entity.retryCount = 1005;
                            entity.duration = (float) progress;
                            DownloadManager.getInstance().saveState(entity, entity.retryCount);

                            // 实时更新进度
                            if (progress % 10 == 0) {
                                Logger.log("🔧 FFmpeg智能合并进度: " + progress + "%");
                            }
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            entity.retryCount = 1005;
                            entity.duration = 10;
                            DownloadManager.getInstance().saveState(entity, entity.retryCount);
                            Logger.log("🔧 FFmpeg智能合并回调：开始");
                        }

                    });
                    File outputFileObj2 = new File(targetTs);
                    if (outputFileObj2.exists()) {
                        // 输出文件重命名为target
                        File targetFile = new File(outputFileObj2.getParent(), "target");
                        if (outputFileObj2.renameTo(targetFile)) {
                            Logger.log("✅ FFmpeg智能合并成功");
                            this.state = 1003;
                            DownloadManager.getInstance().updateState(entity, this.state);
                        } else {
                            Logger.log("❌ FFmpeg智能合并：文件重命名失败");
                            this.state = 1002;
                        }
                        DownloadManager.getInstance().onDLComplete(this.entity);
                    } else {
                        Logger.log("❌ FFmpeg智能合并：输出文件不存在");
                        this.state = 1002;
                        DownloadManager.getInstance().onDLComplete(this.entity);
                    }
                } catch (IOException e) {
                    Logger.log("❌ FFmpeg智能合并：写入文件列表失败 " + e.getMessage());
                    this.state = 1002;
                    DownloadManager.getInstance().onDLComplete(this.entity);
                    return this.state;
                }
            } else {
                Logger.log("❌ FFmpeg智能合并：没有找到TS文件");
                this.state = 1002;
                DownloadManager.getInstance().onDLComplete(this.entity);
            }
            return this.state;
        }
        catch (Exception e) {
            Logger.log("❌ FFmpeg智能合并异常: " + e.getMessage());
            e.printStackTrace();
            this.state = 1002;
            DownloadManager.getInstance().updateState(entity, this.state);
        }
        return this.state;
    }

    /**
     * 手动合并：根据设置选择FFmpeg合并或直接拼接
     */
    private void mergeSegments(File folder) {

        try {
            // Returns without changing state when the folder is missing, cannot be listed or holds
            // no all-digit names. Otherwise it stores 1005 and picks the merge path from
            // StoragePaths.useFfmpegMerge.
            Logger.log("🔧 开始执行手动合并逻辑");

            // 检查目录是否存在
            if (!folder.exists()) {
                Logger.log("❌ 下载目录不存在: " + folder.getAbsolutePath());
                return;
            }

            // 获取目录中的所有文件
            File[] files = folder.listFiles();
            if (files == null) {
                Logger.log("❌ 无法读取下载目录");
                return;
            }

            int tsFileCount = 0;
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().matches("\\d+")) {
                    tsFileCount++;
                }
            }

            Logger.log("📊 找到 " + tsFileCount + " 个TS片段文件");

            if (tsFileCount == 0) {
                Logger.log("❌ 没有找到TS片段文件");
                return;
            }

            // 更新状态为合并中
            this.state = 1005;
            Logger.log("⚠️ [FG-PROGRESS ] RowanT state19: =" + this.entity.retryCount);
            DownloadManager.getInstance().updateState(this.entity, this.state);

            Logger.log("🔧 合并模式: " + (StoragePaths.useFfmpegMerge ? "FFmpeg智能合并" : "直接拼接合并"));

            // 使用合并开关来决定合并方式
            if (StoragePaths.useFfmpegMerge) {
                // 使用FFmpeg智能合并（支持格式转换）
                Logger.log("🔄 开始FFmpeg智能合并...");
                int ffmpegResult = mergeWithFfmpeg(folder.getAbsolutePath(), folder.getAbsolutePath());
                Logger.log("🔧 FFmpeg智能合并结果: " + ffmpegResult);

                // Only a result of 1003 counts as success; any other code stores 1002.
                if (ffmpegResult == 1003) {
                    Logger.log("✅ 手动合并成功完成");
                    this.state = 1003;
                    Logger.log("⚠️ [FG-PROGRESS ] RowanT state20: =" + this.entity.retryCount);
                    DownloadManager.getInstance().updateState(entity, this.state);
                    DownloadManager.getInstance().onDLComplete(entity);
                } else {
                    Logger.log("❌ 手动合并失败，结果码: " + ffmpegResult);
                    this.state = 1002;
                    DownloadManager.getInstance().updateState(entity, this.state);
                }

            } else {
                // 使用简单直接拼接合并（不进行格式转换）
                Logger.log("🔄 开始直接拼接合并...");
                mergeDirectly(folder);
            }

        } catch (Exception e) {
            Logger.log("❌ 手动合并异常: " + e.getMessage());
            e.printStackTrace();
            this.state = 1002;
            DownloadManager.getInstance().updateState(entity, this.state);
        }
    }

    /**
     * 直接拼接合并（不进行FFmpeg处理）
     */
    private void mergeDirectly(File folder) {
        // Concatenates the all-digit files in numeric order into target without any format
        // conversion, saving progress after each one.
        try {
            File targetFile = new File(folder, "target");

            // An existing target is taken as a finished merge and reported complete without
            // reading any segment.
            if (targetFile.exists()) {
                Logger.log("✅ 目标文件已存在，直接拼接合并完成");
                this.state = 1003;
                DownloadManager.getInstance().onDLComplete(entity);
                return;
            }

            // 创建输出流
            FileOutputStream fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[10240];

            // 扫描并排序TS文件
            File[] files = folder.listFiles();
            if (files == null) {
                Logger.log("❌ 无法读取目录文件");
                this.state = 1002;
                DownloadManager.getInstance().updateState(entity, this.state);
                return;
            }

            // 收集并排序TS文件
            ArrayList<Integer> segmentNumbers = new ArrayList<Integer>();
            for (int i = 0; i < files.length; i++) {
                // Names that are all digits but too large for an int fail parseInt and are skipped
                // by the catch.
                if (files[i].getName().matches("\\d+")) {
                    try {
                        int segmentNum = Integer.parseInt(files[i].getName());
                        segmentNumbers.add(segmentNum);
                    } catch (NumberFormatException e) {
                        // 忽略无法解析的文件名
                    }
                }
            }

            // 按数字顺序排序
            Collections.sort(segmentNumbers);

            int totalSegments = segmentNumbers.size();
            Logger.log("🔧 直接拼接合并：找到 " + totalSegments + " 个TS片段");

            if (totalSegments == 0) {
                Logger.log("❌ 没有找到TS片段文件");
                this.state = 1002;
                DownloadManager.getInstance().updateState(entity, this.state);
                return;
            }

            // 按顺序拼接文件
            for (int i = 0; i < totalSegments; i++) {
                int segmentNumber = segmentNumbers.get(i);
                File segmentFile = new File(folder, String.valueOf(segmentNumber));

                if (segmentFile.exists()) {
                    FileInputStream fis = new FileInputStream(segmentFile);
                    int bytesRead;

                    while ((bytesRead = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }

                    fis.close();
                }

                // 更新进度
                int progress = i * 100 / totalSegments;
                // Progress counts the segments before this one: with 4 segments the saved values
                // are 0, 25, 50 and 75, and 100 is never saved here.
                entity.duration = progress;
                this.state = 1005;
                DownloadManager.getInstance().saveState(entity, this.state);

                // 实时更新进度
                if (i % 10 == 0) {
                    Logger.log("🔧 直接拼接进度: " + entity.duration + "% (" + (i + 1) + "/" + totalSegments + ")");
                }
            }

            // Completion stores 1003 on this object and calls onDLComplete; unlike the failure
            // paths it does not call updateState.
            fos.flush();
            fos.close();
            Logger.log("✅ 直接拼接合并完成");
            this.state = 1003;
            DownloadManager.getInstance().onDLComplete(entity);

        } catch (Exception e) {
            Logger.log("❌ 直接拼接合并异常: " + e.getMessage());
            e.printStackTrace();
            this.state = 1002;
            DownloadManager.getInstance().updateState(entity, this.state);
        }
    }


    /**
     * Bytes of segments finished in this run; files found already on disk add nothing, so the
     * speed reflects new downloads only.
     */
    private final AtomicLong downloadedBytes = new AtomicLong(0);

    /**
     * The last formatted speed, a size followed by /S, sent with each progress report.
     */
    String speedText = "...";

    // 多线程下载相关字段
    private int threads = 1;
    /**
     * Read buffer size for the playlist and segment bodies; each constructor replaces this
     * default.
     */
    private int bufferSize = 10240;
    private int maxThreads = 6;
    /**
     * Both constructors set 0, so no pause follows a segment unless this is changed.
     */
    private int delayMs = 0; // 每个片段下载完成后的延迟
    /**
     * True only when the two-argument constructor gets more than one thread; setState turns it
     * off.
     */
    private boolean adaptive; // 是否启用自适应优化
    /**
     * 0 from the one-argument constructor and 2 or 3 from the other; sampling and speed checks
     * happen only below 3.
     */
    private int phase; // 自适应优化阶段
    private int threadLimit = -1; // 线程数上限
    private long baseSpeed; // 基准速度
    private long concurrentSpeed; // 并发速度
    private long[] speedSamples = new long[5]; // 速度采样
    private int sampleIndex;
    /**
     * Samples taken in the current phase; adaptThreads acts once there are at least three.
     */
    private int sampleCount;
    private long bytesSampled;
    private int failCount;
    private int successCount;
    private long phaseStart;

    /**
     * Set by an #EXT-X-MAP tag or an #EXT-X-BYTERANGE line; together with isByteRangeReady it
     * selects the sequential range path.
     */
    private boolean byteRangeMode = false;     // 是否为BYTERANGE格式
    /**
     * Both come from parseMapTag; mapUri may be relative and is resolved in downloadMapInit.
     */
    private String mapUri = null;             // MAP初始化段URI
    private String mapByteRange = null;       // MAP初始化段范围

    @Override
    public void resume() {

    }

    /**
     * One #EXT-X-KEY entry, shared by every segment that follows it until the next key tag.
     * keyBytes starts null and is filled by the first worker that needs it; later tasks with the
     * same key reuse it.
     */
    private class KeyInfo {
        public byte[] iv;
        /**
         * True when the tag had no IV attribute; segments then get their own IV from sequenceIv,
         * and iv holds the all-zero fallback.
         */
        public boolean ivFromSequence;
        public byte[] keyBytes;
        public String uri;
    }

    /**
     * One parsed media segment. iv is set only when its key takes IVs from the sequence; otherwise
     * decryption uses the key's iv.
     */
    private class Segment {
        public KeyInfo keyInfo;
        public byte[] iv;
        public String referer;
        public String headerText;
        public String url;

        public Map headers;
        public int length; // BYTERANGE长度
        /**
         * -2 when the segment had no BYTERANGE or its range failed to parse, -1 when the range had
         * no @, otherwise the byte offset.
         */
        public int offset; // BYTERANGE偏移量

        public Segment() {
            this.offset = -2; // 默认值表示未解析
        }
    }

    /**
     * Work item for one worker: fileName is the segment's index in segments, and key, iv and
     * headers are the segment's own references, not copies.
     */
    private class SegmentTask {
        public KeyInfo key;
        public byte[] iv;
        public String url;
        public String fileName;
        public Map headers;
    }

    @Override
    public void setState(int i) {
        // threads is also what getId returns. Changing it while workers run does not change the
        // number of launched workers counted at exit.
        this.threads = i;

        // 用户手动设置线程数时，禁用自适应优化
        if (this.adaptive) {
            Logger.log("手动设置线程数，禁用自适应: " + i);
            this.adaptive = false;
            this.phase = 3;
            this.threadLimit = i;
        }
    }

    @Override
    public int getId() {
        return threads;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getIdentifier() {
        return "";
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public String getReferer() {
        return "";
    }

    @Override
    public String getOriginUrl() {
        return "";
    }

    @Override
    public void start() {
        // A cancelled downloader does not start again. A null entity is reported as error 2001
        // with state 1002.
        if(cancelled || entity == null) {
            if( entity == null) {
                this.state = 1002;
                Logger.log("⚠️ [FG-PROGRESS ] RowanT state16: =null");
                DownloadManager.getInstance().updateState(entity, this.state);
                DownloadManager.getInstance().onDLError(entity , 2001);
            }
            return;
        }

        // A second call while a run is active does nothing.
        if (started == true) {
            return;
        }
        started = true;
        this.running = true;

        // Without a working folder nothing can be written, so error 2001 is reported and started
        // is cleared so a later call can try again.
        if (this.entity.remoteName == null) {
            this.state = 1002;
            Logger.log("⚠️ [FG-PROGRESS ] RowanT state17: =" + this.entity.retryCount);
            DownloadManager.getInstance().updateState(entity, this.state);
            DownloadManager.getInstance().onDLError(entity , 2001);
            started = false;
            return;
        }
        else {
            Logger.log("Rowan start = 1001");
            this.state = 1001;
            Logger.log("⚠️ [FG-PROGRESS ] RowanT state18: =" + this.entity.retryCount);
            DownloadManager.getInstance().updateState(entity, this.state);
        }

        cancelled = false;
        // All network work happens on this thread, and start() returns straight away.
        new PlaylistThread().start();
    }

    @Override
    public void stop() {
        // 停止下载
        started = false;
        // Workers notice at their next buffer read or task; the last one to exit then stores 1002
        // and skips the merge. Segment files already written stay on disk for the next start.
        running = false;
    }

    /**
     * Fetches and parses the playlist, then either runs the byte-range download to its end on this
     * thread or launches the workers and returns. Exceptions reaching the outer catch store state
     * 1002.
     */
    private class PlaylistThread extends Thread {
        private PlaylistThread() {
        }

        /**
         * 构建 SegmentTask 任务队列
         */
        private void buildTasks(ArrayList segments) {
            // A new queue replaces any earlier one, and a URL seen before is skipped so it is
            // downloaded once.
            taskQueue = new ArrayList();
            Set<String> seen = new HashSet<String>();
            for(int i = 0; i < segments.size(); i++) {
                Segment segment = (Segment) segments.get(i);
                if(!seen.contains(segment.url)) {
                    seen.add(segment.url);
                    SegmentTask task = new SegmentTask();
                    task.url = segment.url;
                    // The file name is the index in the full segments list, not the position in
                    // taskQueue. After a duplicate URL is skipped, names have a gap. For example,
                    // URLs a, b, a, c give files 0, 1 and 3. The completeness check loops over
                    // every index of segments and skips index 2, as its URL repeats an earlier one.
                    task.fileName = String.valueOf(i);
                    task.key = segment.keyInfo;
                    task.iv = segment.iv;
                    task.headers = segment.headers;
                    taskQueue.add(task);
                }
            }

            // 获取总片段数
            segmentCount = taskQueue.size();
        }


        /**
         * Turns the hex IV attribute into 16 bytes, filling from the last byte backward two digits
         * at a time, so a short value is padded with leading zeros: 0x1A2B sets byte 15 to 0x2B
         * and byte 14 to 0x1A. An odd digit count takes the first digit alone, so ABC gives 0x0A
         * then 0xBC; more than 32 digits push j below zero and throw.
         */
        public byte[] hexToBytes(String hexString) {
            byte[] retArr = new byte[16];
            if (hexString.startsWith("0x")) {
                hexString = hexString.substring(2);
            }
            int nLen = hexString.length();
            int j = 15; // 从末尾开始反向填充
            int i = nLen;
            while (i > 0) {
                i -= 2; // 每次向前取两个字符
                String strSegment = "";
                if (i >= 0) {
                    strSegment = hexString.substring(i, i + 2);
                } else {
                    strSegment = String.valueOf(hexString.charAt(i + 1));
                }
                byte b = (byte) Integer.parseInt(strSegment, 16);
                retArr[j] = b;
                j = j - 1;
            }

            return retArr;
        }

        private byte[] sequenceIv(long sequence) {
            // Writes the sequence number big-endian into bytes 8 to 15 and leaves bytes 0 to 7
            // zero, the HLS rule for a key with no IV; 258 gives 0x01 in byte 14 and 0x02 in byte
            // 15.
            byte[] iv = new byte[16];
            for (int i = 15; i >= 8; i--) {
                iv[i] = (byte) sequence;
                sequence >>>= 8;
            }
            return iv;
        }


        @Override
        public void run() {
            Logger.log("Rowan meu8downloader begin this = " + this + "====" + state);
            try {
                // Cleared so that a second start parses afresh instead of appending.
                segments.clear();

                // 直接使用父目录（entity.remoteName），不创建子目录
                final File downloadFolder = new File(entity.remoteName);
                // mkdir creates only the last folder level, so the parent must already exist.
                if (!downloadFolder.exists()) downloadFolder.mkdir();
                File targetFile = new File(downloadFolder, "target");
                // A target from an earlier run is removed, because mergeToTarget does nothing
                // while one exists.
                if (targetFile.exists()) {
                    targetFile.delete();
                }

                // Holds the saved request headers; the same map object is later attached to every
                // segment and task.
                Map others = new HashMap();
                // The packed string is split into entries and each entry into name and value. The
                // entries are used only when there are at least two, and a Range entry is left
                // out.
                if (entity.mediaSequence != null && entity.mediaSequence.length() > 0) {
                    String[] allHeader = CommonUtil.splitString(entity.mediaSequence, "[this<>map<>list]", false);
                    if (allHeader.length > 1) {
                        for (int i = 0; i < allHeader.length; i++) {
                            String[] strHeader = CommonUtil.splitString(allHeader[i], "[=+v+=]", false);
                            if (strHeader[0].compareTo("Range") != 0) others.put(strHeader[0], strHeader[1]);
                        }
                    }
                }
                File omRefFile = new File(downloadFolder, "om3u8");
                InputStream inStream = null;
                FileOutputStream out = null;
                // The playlist is fetched only when om3u8 is not on disk, so a restart reuses the
                // saved copy and gets the same segment list and file indexes.
                if (!omRefFile.exists() && !cancelled) try {

                    // With saved headers only those headers are sent; otherwise the user agent
                    // from Settings and, when present, the programDate Referer are sent.
                    if (others.size() > 0) {
                        e0_2.a_2 builder = new e0_2.a_2();
                        if (others.size() > 0) {
                            Iterator iterator2 = others.entrySet().iterator();
                            while (iterator2.hasNext()) {
                                Map.Entry entry = (Map.Entry) iterator2.next();
                                builder.n((String) entry.getKey(), (String) entry.getValue());
                            }
                        }

                        // 确保Akamai等CDN的特殊头被正确设置
                        applyAkamaiHeaders(builder, entity.uriPath);

                        builder.u(entity.uriPath);

                        // Uses getClient, whereas the byte-range requests go through
                        // getRangeClient.
                        g0_2 response = DownloadManager.getClient().a(builder.b()).execute();
                        inStream = response.m().byteStream();
                        out = new FileOutputStream(omRefFile);
                        byte[] buffer = new byte[bufferSize];
                        while (true) {
                            int length = inStream.read(buffer);
                            if (length == -1) {
                                break;
                            }
                            out.write(buffer, 0, length);
                        }
                        out.flush();

                        out.close();
                        response.close();
                    } else {
                        e0_2.a_2 builder = new e0_2.a_2();
                        builder.n("User-Agent", Settings.GetUserAgent().ua());
                        if (entity.programDate != null) builder.n("Referer", entity.programDate);

                        // 确保Akamai等CDN的特殊头被正确设置
                        applyAkamaiHeaders(builder, entity.uriPath);

                        builder.u(entity.uriPath);

                        g0_2 response = DownloadManager.getClient().a(builder.b()).execute();
                        inStream = response.m().byteStream();
                        out = new FileOutputStream(omRefFile);
                        byte[] buffer = new byte[bufferSize];
                        while (true) {
                            int length = inStream.read(buffer);
                            if (length == -1) {
                                break;
                            }
                            out.write(buffer, 0, length);
                        }
                        out.flush();
                        out.close();
                        response.close();
                    }
                } catch (Exception ex1) {
                    // A failed fetch reports error 2003; the thrown exception then lands in the
                    // outer catch, which stores 1002 again.
                    started = false;
                    running = false;
                    state = 1002;
                    Logger.log("⚠️ [FG-PROGRESS ] RowanT state6: =" + entity.retryCount);
                    DownloadManager.getInstance().updateState(entity, state);

                    DownloadManager.getInstance().onDLError(entity , 2003);
                    throw new RuntimeException("download error");
                }

                // A pause during the fetch stops here, before any parsing.
                if (cancelled) {
                    started = false;
                    running = false;
                    return;
                }

                // Both helper results must be non-null; they form baseUrl, which resolves
                // root-relative paths, while basePath below resolves other relative paths.
                String schemeAndHost = CommonUtil.getScheme2(entity.uriPath);
                if (schemeAndHost == null) {
                    started = false;
                    running = false;
                    state = 1002;
                    Logger.log("⚠️ [FG-PROGRESS ] RowanT state7: =" + entity.retryCount);
                    DownloadManager.getInstance().updateState(entity, state);
                    DownloadManager.getInstance().onDLError(entity , 2005);
                    return;
                }
                String host = CommonUtil.getHost2(entity.uriPath);
                if (host == null) {
                    started = false;
                    running = false;
                    state = 1002;
                    Logger.log("⚠️ [FG-PROGRESS ] RowanT state8: =" + entity.retryCount);
                    DownloadManager.getInstance().updateState(entity, state);
                    DownloadManager.getInstance().onDLError(entity , 2005);
                    return;
                }
                String baseUrl = schemeAndHost + "://" + host;
                // Everything up to and including the last slash of the playlist address, so a
                // relative a/1.ts resolves against the playlist's own directory.
                String basePath = entity.uriPath.substring(0, entity.uriPath.lastIndexOf('/') + 1);
                ArrayList keyList = new ArrayList();
                // Set only when the reader runs out of lines; leaving the loop through the
                // empty-URL break keeps it false.
                boolean reachedEnd = false;
                // The key in force: each #EXT-X-KEY replaces it and each #EXTINF segment takes the
                // current one.
                KeyInfo currKey = null;
                // Stays 0 unless #EXT-X-MEDIA-SEQUENCE appears, and the tag must come before the
                // segments to affect their IVs, since each IV is computed as its segment is read.
                long mediaSequence = 0;
                BufferedReader bufferedReader = new BufferedReader(new FileReader(omRefFile));
                while (true) {
                    String lineStr = bufferedReader.readLine();
                    if (lineStr == null) {
                        reachedEnd = true;
                        break;
                    }
                    // 标签判断用大写，内容取原始行
                    String upperLine = lineStr.trim().toUpperCase();
                    if (upperLine.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                        // The media sequence value only sets the default IV. File names always
                        // start at index 0.
                        String num = lineStr.substring(upperLine.indexOf(":") + 1);
                        try {
                            mediaSequence = Long.parseLong(num.trim());
                        } catch (NumberFormatException e) {
                        }
                    } else if (!upperLine.startsWith("#EXTINF")) {
                        // 检测BYTERANGE格式的M3U8
                        if (upperLine.startsWith("#EXT-X-MAP:")) {
                            // A map tag alone is enough to switch to byte-range mode.
                            byteRangeMode = true;
                            String mapInfo = lineStr.substring(lineStr.indexOf(":") + 1);
                            parseMapTag(mapInfo);
                            Logger.log("🗺️ 检测到MAP初始化段: " + mapInfo);
                        } else if (upperLine.startsWith("#EXT-X-KEY:")) {
                            // Attributes are taken by splitting on commas, and the first part
                            // carries METHOD. A method other than AES-128 or SAMPLE-AES clears
                            // currKey, so the segments after it are downloaded without decryption.
                            String[] parts = lineStr.split(",");
                            currKey = new KeyInfo();
                            for (int i = 0; i < parts.length; i++) {
                                String crtParts = parts[i];
                                if (crtParts.startsWith("#EXT-X-KEY:")) {
                                    if (crtParts.toLowerCase().contains("aes-128") || crtParts.toLowerCase().contains("sample-aes")) {
                                    } else {
                                        currKey = null;
                                        break;
                                    }
                                } else if (crtParts.startsWith("URI=")) {
                                    // The URI is the text between the first and last double quote
                                    // of that part; relative values are resolved like segment
                                    // URLs.
                                    String uri = crtParts.substring(crtParts.indexOf("\"") + 1, crtParts.lastIndexOf("\""));
                                    if (!uri.toLowerCase().startsWith("http")) {
                                        if (!uri.startsWith("/")) uri = basePath + uri;
                                        else uri = baseUrl + uri;
                                    }

                                    currKey.uri = uri;
                                } else if (crtParts.startsWith("IV=")) {
                                    // The hex value goes through hexToBytes, and that IV is then
                                    // used for every segment under this key.
                                    currKey.iv = hexToBytes(crtParts.replace("IV=", ""));
                                }
                            }
                            if (currKey != null && currKey.iv == null) {
                                // When a key tag has no IV attribute, each segment uses its media
                                // sequence number as IV. The 16-byte zero IV is the fallback.
                                currKey.ivFromSequence = true;
                                currKey.iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                            }
                            keyList.add(currKey);
                        }
                    } else {
                        // Each #EXTINF starts a segment that takes the key in force at this point.
                        Segment segment = new Segment();
                        segment.keyInfo = currKey;
                        if (currKey != null && currKey.ivFromSequence) {
                            // segments.size() is this segment's index before it is added, so the
                            // IV is the media sequence plus the index: sequence 100 and the third
                            // segment give an IV built from 102.
                            segment.iv = sequenceIv(mediaSequence + segments.size());
                        }

                        // The line after #EXTINF is the URL, or a BYTERANGE tag with the URL on
                        // the line after that.
                        String url = bufferedReader.readLine();
                        String byteRangeLine = null;

                        // 处理BYTERANGE格式
                        if (url.trim().startsWith("#EXT-X-BYTERANGE:")) {
                            byteRangeMode = true;
                            byteRangeLine = url.trim().substring("#EXT-X-BYTERANGE:".length());
                            Logger.log("🔍 检测到BYTERANGE格式M3U8，片段范围: " + byteRangeLine);
                            // The actual URL follows the BYTERANGE line.
                            url = bufferedReader.readLine(); // 读取实际的URL
                        }

                        segment.url = url;
                        // An empty URL line stops parsing with reachedEnd still false, and the
                        // download then fails below.
                        if (TextUtils.isEmpty(url)) {
                            break;
                        }
                        if (!segment.url.toLowerCase().startsWith("http")) {
                            if (!segment.url.startsWith("/")) {
                                segment.url = basePath + segment.url;
                            } else {
                                segment.url = baseUrl + segment.url;
                            }
                        }

                        // Each segment keeps the Referer and the shared header map so the
                        // byte-range path can rebuild its requests from them.
                        if (entity.programDate != null) segment.referer = entity.programDate;
                        if (entity.mediaSequence != null && entity.mediaSequence.length() > 0) {
                            segment.headerText = entity.mediaSequence;
                            segment.headers = others;
                        }

                        // 解析BYTERANGE信息
                        if (byteRangeLine != null) {
                            // Only segments with a BYTERANGE line get a length and offset; the
                            // rest keep -2.
                            parseByteRange(segment, byteRangeLine);
                        }

                        segments.add(segment);
                    }
                }

                // With no segments the saved playlist is deleted, so the next start fetches it
                // again, and error 2005 is reported.
                if (segments.size() == 0) {
                    omRefFile.delete();
                    running = false;
                    state = 1002;
                    Logger.log("⚠️ [FG-PROGRESS ] RowanT state9: =" + entity.retryCount);
                    DownloadManager.getInstance().updateState(entity, state);
                    DownloadManager.getInstance().onDLError(entity , 2005);
                    return;
                }
                // A stop during parsing ends here with 1002 and no error callback.
                if (!running) {
                    state = 1002;
                    Logger.log("⚠️ [FG-PROGRESS ] RowanT state10: =" + entity.retryCount);
                    DownloadManager.getInstance().updateState(entity, state);
                    return;
                }
                if (!reachedEnd) {
                    // 片段URL缺失，播放列表不完整
                    running = false;
                    state = 1002;
                    Logger.log("⚠️ [FG-PROGRESS ] RowanT state11: =" + entity.retryCount);
                    DownloadManager.getInstance().updateState(entity, state);
                    throw new RuntimeException("download error");
                }

                {
                    // The task queue is built on both paths; the byte-range path then reads
                    // segments directly and does not take tasks from the queue.
                    buildTasks(segments);

                    // 检查是否为BYTERANGE格式
                    if (isByteRangeReady()) {
                        Logger.log("🎯 检测到BYTERANGE格式M3U8，使用专门的下载流程");

                        // BYTERANGE格式下载
                        boolean byteRangeSuccess = downloadByteRange(segments);

                        // This path ends the thread with started cleared; a failure stores 1002
                        // without an error callback.
                        if (byteRangeSuccess) {
                            state = 1003;
                            Logger.log("⚠️ [FG-PROGRESS ] RowanT state12: =" + entity.retryCount);
                            DownloadManager.getInstance().updateState(entity, state);
                            DownloadManager.getInstance().onDLComplete(entity);
                            Logger.log("✅ BYTERANGE格式M3U8下载完成");
                        } else {
                            state = 1002;
                            Logger.log("⚠️ [FG-PROGRESS ] RowanT state13: =" + entity.retryCount);
                            DownloadManager.getInstance().updateState(entity, state);
                            Logger.log("❌ BYTERANGE格式M3U8下载失败");
                        }

                        started = false;
                        return;
                    }

                    // 传统TS格式下载流程
                    startTime = System.currentTimeMillis();
                    lastUpdateTime = startTime;
                    // Counters are reset before any worker starts, since workers add to them
                    // straight away.
                    completedCount.set(0);
                    downloadedBytes.set(0);
                    progress = 0;
                    statusText = "";

                    // 计数器清0
                    finishedThreads = 0;

                    // 初始化自适应优化
                    if (adaptive && phase < 3) {
                        Logger.log("开始自适应检测，当前阶段: " + phase + ", 线程数: " + threads);
                    }

                    // 启动下载线程
                    int workerCount = threads;
                    // Set before the first worker starts; a worker that finished before the count
                    // was set could not tell whether it was the last.
                    activeCount.set(workerCount);
                    // The worker count is read once here, and all of them drain the same queue.
                    for (int i = 0; i < workerCount; i++) {
                        new Thread(new SegmentWorker(downloadFolder)).start();
                    }

                }

            } catch (Exception ex) {
                // Parse and reader errors and the RuntimeExceptions thrown above all end here with
                // state 1002.
                Logger.log("Rowan m3u8downloader Exception crtState1 = " + state);
                Logger.log("Rowan m3u8downloader Exception ex = " + ex.toString());
                running = false;
                state = 1002;
                Logger.log("⚠️ [FG-PROGRESS ] RowanT state14: =" + entity.retryCount);
                DownloadManager.getInstance().updateState(entity, state);
                Logger.log("Rowan m3u8downloader Exception crtState2 = " + state);
            }
        }
    }

    /**
     * Drains taskQueue, downloading, decrypting and renaming each segment to its index name; the
     * last worker to exit checks completeness and merges.
     */
    private class SegmentWorker extends Thread {
        private File directory;

        private SegmentWorker(File directory) {
            this.directory = directory;
        }

        /**
         * Decrypts with AES/CBC/NoPadding into a sibling file named after the input with .dec
         * appended, reading 2048 bytes at a time; mode 2 is Cipher.DECRYPT_MODE. A key of invalid
         * AES length makes init throw, and the worker's catch treats that as a failed attempt.
         */
        private File decryptFile(File file, byte[] key, byte[] iv) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            IvParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(2, secretKeySpec, paramSpec);
            FileInputStream fi = new FileInputStream(file);
            File decFile = new File(file.getParent(), file.getName() + ".dec");
            FileOutputStream fo = new FileOutputStream(decFile);
            byte[] buffer = new byte[2048];
            while (true) {
                int length = fi.read(buffer);
                if (length == -1) {
                    break;
                }
                byte[] decBytes = cipher.update(buffer, 0, length);
                fo.write(decBytes, 0, decBytes.length);
            }
            fi.close();
            fo.close();
            return decFile;
        }


        /**
         * Concatenates files 0 to segments.size() - 1 into target in index order, then deletes
         * om3u8 and the segment files and reports completion. Indexes with no file, such as
         * repeated URLs, add nothing.
         */
        public void mergeToTarget() {

            try {
                File targetFile = new File(directory, "target");
                // Skipped entirely when target exists; run() deletes any old target before
                // downloading, so normally it does not.
                if (!targetFile.exists()) {
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[10240];


                    // 按片段顺序拼接并更新合并进度
                    int segmentCount = segments.size();

                    for (int i = 0; i < segmentCount; i++) {
                        // A pause stops the copying; the partial target stays and state becomes
                        // 1002 below.
                        if (cancelled) {
                            break;
                        }
                        File seg = new File(directory, String.valueOf(i));
                        if (seg.exists()) {
                            FileInputStream fis = new FileInputStream(seg);
                            int length;
                            while ((length = fis.read(buffer)) != -1) {
                                fos.write(buffer, 0, length);
                            }
                            fis.close();
                        }

                        // Progress counts the segments before this one: 5 segments save 0, 20, 40,
                        // 60 and 80.
                        entity.duration = i * 100 / segmentCount;
                        state = 1005;
                        DownloadManager.getInstance().saveState(entity, state);

                        Logger.log("Rowan m3u8downloader crtState = " + state);
                    }
                    fos.flush();
                    fos.close();

                    if (cancelled) {
                        running = false;
                        started = false;
                        Logger.log("Rowan m3u8downloader return");
                        state = 1002;
                        Logger.log("⚠️ [FG-PROGRESS ] RowanT state4: =" + entity.retryCount);
                        DownloadManager.getInstance().updateState(entity, state);
                        return;
                    }

                    // Deleting om3u8 means a later download into this folder fetches the playlist
                    // again.
                    File omFile = new File(directory, "om3u8");
                    if (omFile.exists())
                        omFile.delete();
                    for (int i = 0; i < segments.size(); i++) {
                        File fi = new File(directory, String.valueOf(i));
                        if (fi.exists()) {
                            fi.delete();
                        }
                    }

                    started = false;
                    state = 1003;
                    DownloadManager.getInstance().onDLComplete(entity);
                    Logger.log("Rowan m3u8downloader crtState = " + state);
                }
            } catch (Exception ex) {
                // An I/O error clears the flags and stores 1002; the segment files stay for
                // another attempt.
                started = false;
                running = false;
                state = 1002;
                Logger.log("⚠️ [FG-PROGRESS ] RowanT stat5: =" + entity.retryCount);
                DownloadManager.getInstance().updateState(entity, state);
            }

        }

        /**
         * First pass: each numbered file whose first 32 bytes contain the text PNG is remuxed to
         * the same name plus .ts, which is then renamed over the original. Second pass: names
         * accepted by TsFiles.isSegmentName are sorted numerically and written one per line to
         * temp.txt, which is remuxed into target.mp4; onStop renames that file to target and
         * reports completion.
         */
        public int mergeWithFfmpeg(String folder, String targetTs) {
            entity.retryCount = 1005;
            entity.duration = 5;
            DownloadManager.getInstance().saveState(entity, entity.retryCount);

            try {
                int segmentCount = segments.size();

                for (int i = 0; i < segmentCount; i++) {
                    if (cancelled) {
                        break;
                    }
                    File seg = new File(directory, String.valueOf(i));
                    if (seg.exists()) {
                        // Only the first 32 bytes are checked, turned into text with the platform
                        // charset; a shorter file leaves the rest of the array zero.
                        byte[] data = new byte[32];
                        FileInputStream fis = new FileInputStream(seg);
                        fis.read(data);
                        fis.close();

                        // 伪装成PNG的片段先转换为TS
                        if ((new String(data)).toUpperCase().contains("PNG")) {
                            String originPath = seg.getAbsolutePath();
                            String newPath = seg.getAbsolutePath() + ".ts";
                            FFmpegMerger.remuxQuietly(originPath, newPath, new PlaybackCallback() {
                                @Override
                                public void onStop() {
                                    super.onStop();
                                    Logger.log("✅ 格式转换完成: " + newPath);
                                }

                                @Override
                                public void onError(int error, String msg) {
                                    super.onError(error, msg);
                                    Logger.log("❌ 格式转换失败: " + error + " " + msg);
                                }
                            });
                        }

                        File tsFile = new File(seg.getAbsolutePath() + ".ts");
                        // The converted file replaces the original under the same index name, so
                        // later steps see one file per index.
                        if (tsFile.exists()) tsFile.renameTo(seg);
                    }
                }
            } catch (Exception e) {
                // An I/O error in the first pass returns -1 without touching started; the caller
                // stores -1 as state.
                return -1;
            }

            File downloadFolder = new File(folder);

            String inputFile = targetTs + File.separator + "temp.txt";
            File finalFile = new File(targetTs, "target");
            String targetMp4 = targetTs + File.separator + "target.mp4";

            File[] filesInFolder = downloadFolder.listFiles();
            ArrayList<String> tsFiles = new ArrayList<String>();
            if (filesInFolder == null) {
                started = false;
                state = 1002;
                DownloadManager.getInstance().onDLComplete(entity);
                return state;
            }
            for (int i = 0; i < filesInFolder.length; i++) {
                if (!filesInFolder[i].isDirectory()) {
                    String name2 = filesInFolder[i].getName();
                    if (TsFiles.isSegmentName(name2)) {
                        tsFiles.add(name2);
                    }
                }
            }
            // The sort parses each name with Long.parseLong, so every accepted name must be a
            // number in range.
            if (tsFiles.size() != 0) {
                // 按片段序号升序排序
                Collections.sort(tsFiles, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj2) {
                        return (int) (Long.parseLong((String) obj) - Long.parseLong((String) obj2));
                    }
                });
                ArrayList<String> lines = new ArrayList<String>();
                Iterator fileIterator = tsFiles.iterator();
                while (fileIterator.hasNext()) {
                    String itemName = (String) fileIterator.next();
                    lines.add(itemName);
                }

                try {
                    FileUtils.writeLines(lines, inputFile);
                    state = 1005;
                    DownloadManager.getInstance().saveState(entity, state);

                    // 删除已存在的目标文件
                    File mp4FileObj = new File(targetMp4);
                    if (mp4FileObj.exists()) {
                        mp4FileObj.delete();
                    }
                    FFmpegMerger.remuxQuietly(inputFile, targetMp4, new PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onStop() {
                                    super.onStop();
                                    entity.retryCount = 1005;
                                    entity.duration = -1;
                                    DownloadManager.getInstance().saveState(entity, entity.retryCount);

                                    File mp4FileObj = new File(targetMp4);
                                    // Completion is reported only when target.mp4 exists at stop
                                    // time; if the rename fails, state becomes 1002 but
                                    // onDLComplete is still called.
                                    if (mp4FileObj.exists()){

                                        File targetFile = new File(mp4FileObj.getParent(), "target");
                                        if(mp4FileObj.renameTo(targetFile)) {
                                            state = 1003;
                                            DownloadManager.getInstance().updateState(entity, state);
                                        } else {
                                            state = 1002;
                                        }
                                        DownloadManager.getInstance().onDLComplete(entity);
                                    }
                                }

                                @Override
                                public void onError(int error, String msg) {
                                    super.onError(error, msg);
                                }

                                @Override
                                public void onProgress(int progress, long crtTime) {
                                    super.onProgress(progress, crtTime);
                                    entity.retryCount = 1005;
                                    entity.duration = (float) progress;
                                    DownloadManager.getInstance().saveState(entity, entity.retryCount);
                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    entity.retryCount = 1005;
                                    entity.duration = 10;
                                    DownloadManager.getInstance().saveState(entity, entity.retryCount);
                                }

                            });


                } catch (IOException e) {
                    started = false;
                    state = 1002;
                    DownloadManager.getInstance().onDLComplete(entity);
                    return state;
                }
            } else {
                started = false;
                state = 1002;
                DownloadManager.getInstance().onDLComplete(entity);
                return state;
            }

            // The returned value is whatever state held when remuxQuietly returned, 1005 unless a
            // callback had already changed it.
            started = false;
            return state;
        }

        @Override
        public void run() {
            // Each pass takes one task; the loop also ends when the queue is empty or after a stop
            // or pause.
            while (running) {
                // 同步获取任务
                SegmentTask segmentTask = null;
                // A string literal is interned, so all workers lock the same object and remove(0)
                // hands each task to one worker.
                synchronized ("signal") {
                    if (!taskQueue.isEmpty()) {
                        segmentTask = (SegmentTask) taskQueue.remove(0);
                    }
                }

                if (null == segmentTask) {
                    // 没有任务了
                    break;
                }

                File ts = new File(directory, segmentTask.fileName);
                // The body goes to a temp file named by CommonUtil.stringMd5 of the URL, and only
                // a complete, decrypted file is renamed to the index name, so an index file on
                // disk means a finished segment.
                File temp = new File(directory, CommonUtil.stringMd5(segmentTask.url) + ".ts");

                // A file from an earlier run counts as done without any request.
                if (!ts.exists()) {
                    // 开始下载
                    long downloadStartTime = System.currentTimeMillis();
                    // Give-up counter: 100 consecutive failed attempts end this segment, and
                    // setting it to 99 before a failure makes that attempt the last.
                    int tryCount = 0;
                    while (running) {
                        try {
                            // The key is fetched once per KeyInfo and kept in keyBytes, which
                            // every later segment using that key shares.
                            if (segmentTask.key != null && segmentTask.key.keyBytes == null) {

                                // The same saved headers as the segment request, without
                                // chrome-proxy and Range.
                                e0_2.a_2 builder = new e0_2.a_2();
                                if (segmentTask.headers != null && segmentTask.headers.size() > 0) {
                                    Iterator iterator = segmentTask.headers.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry entry = (Map.Entry) iterator.next();
                                        if (!TextUtils.equals((CharSequence) entry.getKey(), "chrome-proxy") && !TextUtils.equals((CharSequence) entry.getKey(), "Range"))
                                            builder.n((String) entry.getKey(), (String) entry.getValue());
                                    }
                                }

                                // 确保Akamai等CDN的特殊头被正确设置
                                applyAkamaiHeaders(builder, entity.uriPath);

                                builder.u(segmentTask.key.uri);

                                g0_2 response = DownloadManager.getClient().a(builder.b()).execute();
                                // When U() returns false the key is not fetched again: 99 plus the
                                // increment after the catch reaches 100 and the segment is
                                // abandoned.
                                if (!response.U()) {
                                    // 密钥下载失败，不再重试
                                    tryCount = 99;
                                    throw new RuntimeException("download key error");
                                }
                                tryCount = 0;
                                segmentTask.key.keyBytes = response.m().bytes();
                                response.close();
                            }

                            e0_2.a_2 builder = new e0_2.a_2();
                            if (segmentTask.headers != null && segmentTask.headers.size() > 0) {
                                Iterator iterator = segmentTask.headers.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iterator.next();
                                    if (!TextUtils.equals((CharSequence) entry.getKey(), "chrome-proxy") && !TextUtils.equals((CharSequence) entry.getKey(), "Range"))
                                        builder.n((String) entry.getKey(), (String) entry.getValue());
                                }
                            }

                            // 确保Akamai等CDN的特殊头被正确设置
                            applyAkamaiHeaders(builder, entity.uriPath);

                            builder.u(segmentTask.url);
                            g0_2 response = DownloadManager.getClient().a(builder.b()).execute();
                            if (!response.U()) {
                                // Thrown only to reach the retry path, so the count and the 100 ms
                                // wait apply as for any other failure.
                                throw new SocketTimeoutException();
                            }
                            InputStream in = response.m().byteStream();
                            FileOutputStream out = new FileOutputStream(temp);
                            // 从读取数据开始，出错时重试计数重新开始
                            tryCount = 0;
                            byte[] buffer = new byte[bufferSize];
                            boolean interrupted = false;
                            while (true) {
                                int length = in.read(buffer);
                                if (length == -1) {
                                    break;
                                }
                                // Checked on every buffer, so a stop ends even a large segment
                                // quickly; the partial temp file is left on disk.
                                if (!running) {
                                    interrupted = true;
                                    break;
                                }
                                out.write(buffer, 0, length);
                            }

                            // An interrupted segment is abandoned: 99 plus the increment below
                            // gives 100.
                            if (interrupted) {
                                // 下载中途被停止，放弃该片段
                                tryCount = 99;
                            } else {
                                long downloadEndTime = System.currentTimeMillis();

                                out.flush();
                                out.close();
                                response.close();

                                // A stop after the body was saved leaves the temp file unrenamed,
                                // so the segment is downloaded again next time.
                                if (!running || cancelled) {
                                    break;//停止下载
                                }

                                // 下载完成，需要时先解密
                                if (segmentTask.key != null) {
                                    // Decryption writes to a file named after temp in the same
                                    // folder. temp is then reassigned to that file, so the
                                    // renameTo below moves the decrypted data into place.
                                    File decryptedFile = decryptFile(temp, segmentTask.key.keyBytes, segmentTask.iv != null ? segmentTask.iv : segmentTask.key.iv);
                                    temp = decryptedFile;
                                }

                                // Renaming to the index name marks the segment complete; resumed
                                // runs and the completeness check both look only for that name.
                                if (temp.renameTo(ts)) {
                                    // 记录片段下载完成
                                    completedCount.addAndGet(1);
                                    // Measured after the rename, so a decrypted segment counts at
                                    // its decrypted size.
                                    downloadedBytes.addAndGet(ts.length());
                                    long downloadTimeForSample = System.currentTimeMillis() - downloadStartTime;
                                    recordSample(ts.length(), downloadTimeForSample, true);

                                    // 片段间延迟
                                    if (delayMs > 0) {
                                        try {
                                            Logger.log("🐌 片段下载完成，延迟 " + delayMs + "ms: " + ts.getName());
                                            Thread.sleep(delayMs);
                                        } catch (InterruptedException ie) {
                                            Thread.currentThread().interrupt();
                                            Logger.log("🐌 下载延迟被中断");
                                        }
                                    }

                                    // 同步更新进度
                                    synchronized ("signal2") {
                                        // lastUpdateTime is shared, so reports come at most once a
                                        // second across all workers. Example: 5,000,000 bytes
                                        // after 4 seconds give 1,250,000 per second, and 30 of 120
                                        // segments give a progress of 0.25.
                                        long currentTime = System.currentTimeMillis();
                                        // 进度更新间隔为1秒
                                        if (currentTime > lastUpdateTime + 1000) {
                                            // 更新最后更新时间
                                            lastUpdateTime = currentTime;
                                            // 计算下载速度
                                            int speed = (int) (downloadedBytes.get() / ((currentTime - startTime) / 1000f));

                                            speedText =  CommonUtil.formatFileSize(speed) + "/S";
                                            // 计算下载进度
                                            long completed = completedCount.get();
                                            progress = (float) completed / segmentCount;
                                            DownloadManager.getInstance().onDLRatioChange(entity, progress, speedText);

                                            // The adaptive checks ride on the same throttle, so
                                            // they also run at most once a second.
                                            adaptThreads();
                                        }

                                    }

                                    break;//下载完成，跳出重试循环
                                }

                                // The rename failed: the temp file is removed, error 2004 is
                                // reported and every worker is told to stop.
                                if (temp.exists()) {
                                    temp.delete();
                                }

                                // 重命名失败，结束下载
                                try {
                                    DownloadManager.getInstance().onDLError(entity, 2004);
                                    started = false;
                                    running = false;
                                    state = 1002;
                                    Logger.log("⚠️ [FG-PROGRESS ] RowanT state: =" + entity.retryCount);
                                    DownloadManager.getInstance().updateState(entity, state);
                                    // This worker returns before the finished count at the end of
                                    // run, so it is never added to finishedThreads.
                                    return;
                                } catch (Exception e2) {
                                    tryCount = 99;
                                }
                            }
                        } catch (Exception e) {
                            // 可能是网络抖动，稍后重试
                        }

                        // 记录下载失败（下载时间为0，因为下载失败）
                        tryCount++;
                        // Each failed attempt also counts as a failure sample while adaptive
                        // sampling runs.
                        recordSample(0, 0, false);
                        if (tryCount >= 100) {
                            break;
                        }
                        // 稍等一会，再试
                        try {
                            // A fixed 100 ms between attempts; an interrupted sleep stops the
                            // whole download and returns before the finished count.
                            Thread.sleep(100);
                        } catch (Exception e2) {
                            started = false;
                            running = false;
                            return;
                        }
                    }

                } else {
                    // 已经下载成功了：更新完成数量
                    synchronized ("signal2") {
                        // Files already on disk report at once, without the one-second throttle.
                        // getAndAdd returns the count before adding, so the first such file of a
                        // fresh run reports 0.
                        long currentTime = System.currentTimeMillis();
                        lastUpdateTime = currentTime;
                        // 计算下载速度
                        int speed = (int) (downloadedBytes.get() / ((currentTime - startTime) / 1000f));

                        speedText = CommonUtil.formatFileSize(speed) + "/S";
                        // 计算下载进度
                        long completed = completedCount.getAndAdd(1);
                        progress = (float) completed / segmentCount;
                        DownloadManager.getInstance().onDLRatioChange(entity, progress, speedText);
                    }
                }

                // 检查继续执行条件
                if (!running || cancelled) {
                    break;
                }
            }

            // 同步检查所有线程是否完成
            synchronized ("signal") {
                // Only the worker whose increment makes finishedThreads equal the number of
                // workers launched carries on to the integrity check and merge. Later changes to
                // threads do not affect this.
                finishedThreads++;
                if (finishedThreads != activeCount.get()) {
                    // 还有线程未完成，由最后一个线程执行后续逻辑
                    return;
                }
            }

            // 到此，所有线程完成；检查是否被取消
            if (cancelled) {
                // After a pause the last worker removes the folder, the database row keyed by
                // entity.sequence and the download record.
                started = false;

                if (directory.exists()) {
                    FileUtils.deleteDir(directory);

                    DownloadDatabase.getInstance().delete(entity.sequence);
                    DownloadManager.getInstance().deleteDownload(entity);
                } else {
                    // The folder is already gone, as when pause() deleted it first; only the
                    // record is removed and 1002 is stored.
                    state = 1002;
                    DownloadManager.getInstance().deleteDownload(entity);
                    Logger.log("⚠️ [FG-PROGRESS ] RowanT state15: =" + entity.retryCount);
                    DownloadManager.getInstance().updateState(entity, state);
                }

                return;
            }

            // 下载被停止时不进入合并
            if (!running) {
                // A stop keeps the segment files on disk, so a later start skips them.
                Logger.log("❌ M3U8下载被中断，停止合并流程");
                started = false;
                state = 1002;
                Logger.log("⚠️ [FG-PROGRESS ] RowanT state2: =" + entity.retryCount);
                DownloadManager.getInstance().updateState(entity, state);
                return;
            }

            // 检查所有M3U8片段是否完整
            Logger.log("🔍 开始检查M3U8片段完整性，总片段数: " + segments.size());

            // 只检查是否有缺失的片段文件
            int missingSegments = 0;
            // Segment files are named 0..n-1 after index. A failed segment stops the merge. An
            // index whose URL repeats an earlier one has no file of its own and is skipped.
            Set<String> checkedUrls = new HashSet<String>();
            for (int i = 0; i < segments.size(); i++) {
                Segment segment = (Segment) segments.get(i);
                if (!checkedUrls.add(segment.url)) {
                    continue;
                }
                File tempFile = new File(directory, i + ".ts");
                File segmentFile = new File(directory, String.valueOf(i));
                
                if (!segmentFile.exists()) {
                    missingSegments++;
                    Logger.log("❌ 缺失TS片段: " + i + " (文件: " + segmentFile.getAbsolutePath() + ")");
                    
                    // The folder listing is logged once, at the first missing file.
                    if (missingSegments == 1) {
                        // 第一个缺失的片段，输出详细信息
                        Logger.log("📁 下载目录: " + directory.getAbsolutePath());
                        Logger.log("📊 目录文件列表:");
                        File[] files = directory.listFiles();
                        if (files != null) {
                            for (File f : files) {
                                Logger.log("  - " + f.getName() + " (" + f.length() + " bytes)");
                            }
                        }
                    }
                }
            }
            
            // Any missing segment fails the run with 1002 and no error callback; the files that
            // exist stay for another attempt.
            if (missingSegments > 0) {
                Logger.log("❌ M3U8片段检查失败: 缺失 " + missingSegments + " 个片段，无法进入合并流程");
                started = false;
                state = 1002;
                Logger.log("⚠️ [FG-PROGRESS ] RowanT state3: =" + entity.retryCount);
                DownloadManager.getInstance().updateState(entity, state);
                return;
            }
            
            Logger.log("✅ M3U8片段完整性检查通过，开始合并流程");

            // 根据合并开关选择合并方式
            Logger.log("🔧 合并模式: " + (StoragePaths.useFfmpegMerge ? "FFmpeg智能合并" : "直接拼接合并"));

            if (!StoragePaths.useFfmpegMerge) {
                // 使用直接拼接合并（不进行格式转换）
                Logger.log("🔄 开始直接拼接合并...");
                // mergeToTarget stores 1003 and reports completion itself.
                mergeToTarget();
            } else {
                // 使用FFmpeg智能合并（支持格式转换）
                Logger.log("🔄 开始FFmpeg智能合并...");
                // The returned code becomes state: -1 after a first-pass error, 1002 when no
                // segment names were found or the list could not be written, otherwise the value
                // state held when remuxQuietly returned.
                state = mergeWithFfmpeg(directory.getAbsolutePath(), directory.getAbsolutePath());
            }
        }

    }

    /**
     * Single-thread setup with a 2048-byte buffer; phase 0 has no effect because adaptive is
     * false.
     */
    public M3u8Downloader(DownloadEntry downloadEntry) {
        this.segments = new ArrayList();
        this.activeCount = new AtomicInteger(0);
        this.completedCount = new AtomicLong(0);
        this.entity = downloadEntry;

        // 单线程下载
        this.threads = 1;
        this.bufferSize = 2048;
        this.delayMs = 0;
        this.adaptive = false;
        this.phase = 0;
        Logger.log("M3U8下载器初始化：单线程模式，测试延迟=" + delayMs + "ms");
    }

    /**
     * A thread count below 1 is raised to 1. More than one thread turns on adaptive sampling in
     * phase 2, skipping the base-speed phase, so the first three samples decide whether
     * checkDegrade lowers the count; 4 threads start with threadLimit 4 and phaseStart set to now.
     */
    public M3u8Downloader(DownloadEntry downloadEntry, int threads) {
        this.segments = new ArrayList();
        this.activeCount = new AtomicInteger(0);
        this.completedCount = new AtomicLong(0);
        this.entity = downloadEntry;
        this.threads = Math.max(1, threads);
        this.bufferSize = 32768;

        // 根据线程数决定是否启用自适应
        if (threads > 1) {
            this.adaptive = true;  // 只有线程数>1时才启用自适应
            this.phase = 2;
            this.threadLimit = threads;
            this.phaseStart = System.currentTimeMillis();
            Logger.log("M3U8付费用户多线程模式: " + threads + "，启用智能降级保护");
        } else {
            // 单线程直接进入完成阶段
            this.adaptive = false;
            this.phase = 3;
            this.threadLimit = 1;
            Logger.log("M3U8付费用户单线程模式");
        }
    }


    /**
     * Walks the range files from index 0 and returns the first index that needs fetching; a file
     * counts as done only when its size equals the range length. Example: files 0 and 1 hold their
     * expected 500 bytes and file 2 has 300 of 500, so file 2 is deleted and 2 is returned. Files
     * after the first gap are not checked and are fetched again.
     */
    private int resumeFromIndex() {
        Logger.log("🔍 检查已下载的ByteRange片段，实现断点续传...");

        int skippedCount = 0;       // 跳过的完整片段数
        int invalidCount = 0;       // 删除的不完整片段数
        int startIndex = 0;         // 需要开始下载的片段索引

        // 检查每个片段的下载状态
        for (int i = 0; i < rangeSegments.size(); i++) {
            File tempFile = new File(entity.remoteName, "segment_" + String.format("%04d", i) + ".tmp");
            RangeSegment segment = rangeSegments.get(i);

            // The walk stops at the first missing file even if later files exist.
            if (!tempFile.exists()) {
                // 文件不存在，从此处开始下载
                Logger.log("📄 片段 " + i + " 不存在，从此处开始下载");
                startIndex = i;
                break;
            }

            long fileSize = tempFile.length();
            long expectedSize = segment.length;

            if (fileSize == expectedSize && fileSize > 0) {
                // 片段完整，跳过
                skippedCount++;
                startIndex = i + 1;  // 下一个片段开始下载
                Logger.log("✅ 片段 " + i + " 已完整下载，跳过 (" + fileSize + " bytes)");

                // 继续检查下一个片段
                continue;
            } else {
                // 片段不完整或大小为0，删除并标记开始下载点
                boolean deleted = tempFile.delete();
                if (deleted) {
                    Logger.log("🗑️ 删除不完整片段 " + i + " (文件大小: " + fileSize + ", 期望大小: " + expectedSize + ")");
                    invalidCount++;
                } else {
                    Logger.log("⚠️ 无法删除不完整片段 " + i + "，将覆盖下载");
                }
                startIndex = i;
                break;  // 发现不完整片段，停止检查，从此处开始下载
            }
        }

        // 统计信息输出
        if (skippedCount > 0 || invalidCount > 0) {
            Logger.log("📊 断点续传统计: 跳过 " + skippedCount + " 个完整片段, 删除 " + invalidCount + " 个不完整片段");
            Logger.log("🚀 从片段 " + startIndex + " 开始下载 (剩余 " + (rangeSegments.size() - startIndex) + " 个)");
        } else {
            Logger.log("🆕 没有已下载的片段，从头开始下载");
        }

        // Equals the list size when every file is complete, and 0 for an empty list.
        return startIndex;
    }


    /**
     * 应用 Akamai CDN 的特殊头（按下载地址判断）
     */
    private void applyAkamaiHeaders(e0_2.a_2 builder, String baseUrl) {
        // Tests the playlist address entity.uriPath against a CDN host pattern; the baseUrl
        // argument is not read. On a match every request of this download, playlist, key and
        // segments alike, gets the fixed user agent and language headers.
        Pattern pattern = Pattern.compile(".*://delivery.+\\.akamai-cdn-content\\.com/hls2/.+");

        if (pattern.matcher(entity.uriPath).find()) {
            builder.n("User-Agent", "Mozilla/5.0 (Linux; Android 10; Redmi 8A Build/QKQ1.191014.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/105.0.5195.136 Mobile Safari/537.36");
            builder.n("Accept-Language", "zh-CN,zh;q=0.9,en-US;q=0.8,en;q=0.7");
        }
    }


}
