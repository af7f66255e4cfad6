/*
 * Records a live HLS stream into a working folder and later turns the saved pieces into one video
 * file. start() runs recordLive on a one-thread executor. Each round, fetchPlaylist reads the
 * playlist and tries up to three ways to parse it; then either downloadExoSegment saves every
 * listed piece under "segments", or parseManually saves the pieces itself through
 * downloadLlHlsSegments and returns null. The volatile flags downloading and paused are shared
 * between caller threads and the recording thread, and either one ends the loop. resume() stops
 * recording and runs mergeSegments on a new thread, which joins the pieces with FFmpeg (or, with
 * no segments folder, uses cache files) and deletes the working folder, while a config file in
 * that folder lets the File constructor rebuild a downloader.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import b2.t_2;

import com.dratenex.browser.primary.App;
import com.dratenex.browser.primary.SerLive;

import j2.j_2;
import j2.k_2;

import app.storage.StoragePaths;

import app.util.FileUtils;
import app.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import u1.p_2;

/**
 * HLS直播下载器
 * 支持M3U8列表解析和TS文件下载
 */

public class HlsLiveDownloader implements DownloadTask {
    /**
     * Read by the recording loop and set from caller threads; the loop in recordLive runs only
     * while this is true and paused is false.
     */
    private volatile boolean downloading = false;
    /**
     * Set through setResumable; stop() sets it true, so a stopped task reports as paused. start()
     * clears it again.
     */
    private volatile boolean paused = false;
    /**
     * Set only by pause(); once true, start() returns without doing anything, so the object cannot
     * record again.
     */
    private volatile boolean finished = false;
    /**
     * True from resume() until mergeSegments ends, whether it succeeds or throws; a second
     * resume() during that time returns at once, and isCompleted reports this flag.
     */
    private volatile boolean packaging = false;
    /**
     * Working folder holding "config", "segments", "hls_cache" and the FFmpeg list file; it is
     * deleted after merging or by pause().
     */
    private File dir; // 下载目录
    private String ident;
    private String title;
    private String url;

    private Context context;
    /**
     * Holds the count of pieces saved in recordLive, or, for manual downloads, ten per saved piece
     * capped at 90.
     */
    private volatile int progress = 0;
    /**
     * Reported by getState; set to 1001 after each saved piece and on start, 1002 after stop,
     * pause or a failed run, and 1005 while packaging. setState ignores its argument.
     */
    private volatile int state = 1002;
    /**
     * Sum of bytes written by both download paths; updated only on the recording thread and
     * returned by getLength as a decimal string.
     */
    private volatile long totalBytes = 0;
    /**
     * Next number for manual piece names (segment_N.mp4); it keeps growing across playlist rounds,
     * so names do not repeat within one object.
     */
    private volatile int segmentCount = 0;
    /**
     * URLs already saved by downloadLlHlsSegments; because this is a field, a piece listed again
     * in a later round is skipped rather than saved under a new number. Only the recording thread
     * touches it.
     */
    private final Set<String> manualSegmentUrls = new HashSet<>();
    private Handler handler;
    /**
     * One worker thread, so a recordLive run queued by a second start() waits until the previous
     * run has returned.
     */
    private Executor executor;
    /**
     * Stays null if initDownloader throws, and start() then refuses to run.
     */
    private i2.a_2 downloader; // HlsDownloader

    /**
     * Set in initDownloader over the hls_cache folder; pause() calls w() on it before deleting the
     * working folder.
     */
    private t_2 cache; // 缓存实例

    public HlsLiveDownloader(String ident, String title, String url) {
        this.ident = ident;
        this.title = title;
        this.url = url;
        this.context = App.getContext();
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();

        // 创建下载目录
        this.dir = new File(StoragePaths.workDir, "live" + ident);
        // Created before saveConfig and initDownloader, which both write inside this folder.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // 保存配置信息
        saveConfig();

        // 初始化HlsDownloader
        initDownloader();
        Logger.log("[EXOPLAYER_HLS] ✅ 创建ExoPlayer HLS下载器: " + title);
    }

    /**
     * 查找ExoPlayer缓存文件
     */
    private File[] findCacheFiles() {
        // Expects hls_cache to hold folders named by whole numbers. It returns null when hls_cache
        // is missing and an empty array when no usable folder is found; the caller treats both
        // results the same way.
        File cacheDir = new File(dir, "hls_cache");
        if (!cacheDir.exists()) {
            return null;
        }

        Logger.log("[EXOPLAYER_HLS] 🔍 扫描ExoPlayer缓存目录: " + cacheDir.getAbsolutePath());
        Logger.log("[EXOPLAYER_HLS] 📋 查找格式如 '0.0.1757841616571.v3.exo' 的缓存文件");

        // 分片按顺序排列
        List<File> allExoFiles = new ArrayList<>();
        // A TreeMap keyed by folder number yields files in numeric order, so folder 10 follows 9
        // rather than 1.
        Map<Integer, File> segmentFiles = new TreeMap<>(); // 按数字排序

        // 遍历所有子目录（0, 1, 2, ...）
        File[] subDirs = cacheDir.listFiles();
        if (subDirs != null) {
            for (File subDir : subDirs) {
                if (subDir.isDirectory()) {
                    try {
                        // A folder whose name is not a whole number throws here and is skipped by
                        // the catch below.
                        int segmentIndex = Integer.parseInt(subDir.getName());
                        Logger.log("[EXOPLAYER_HLS] 📁 发现分片目录: " + segmentIndex);

                        // 在每个分片目录中查找.exo文件
                        File[] exoFiles = subDir.listFiles((dir, name) -> name.endsWith(".exo"));
                        if (exoFiles != null && exoFiles.length > 0) {
                            // 选择最大的.exo文件
                            File largestFile = exoFiles[0];
                            for (File f : exoFiles) {
                                if (f.length() > largestFile.length()) {
                                    largestFile = f;
                                }
                            }

                            segmentFiles.put(segmentIndex, largestFile);
                            Logger.log("[EXOPLAYER_HLS] ✅ 分片 " + segmentIndex + ": " + largestFile.getName() +
                                    " (" + (largestFile.length() / 1024) + " KB)");

                            // 显示该目录中所有.exo文件的信息
                            for (File f : exoFiles) {
                                Logger.log("[EXOPLAYER_HLS] 📄   - " + f.getName() + " (" + (f.length() / 1024) + " KB)");
                            }
                        } else {
                            Logger.log("[EXOPLAYER_HLS] ⚠️ 分片 " + segmentIndex + ": 目录为空或无.exo文件");
                        }
                    } catch (NumberFormatException e) {
                        Logger.log("[EXOPLAYER_HLS] 🔧 跳过非数字目录: " + subDir.getName());
                    }
                }
            }
        }

        // 按顺序构建最终的文件列表
        for (Map.Entry<Integer, File> entry : segmentFiles.entrySet()) {
            allExoFiles.add(entry.getValue());
        }

        Logger.log("[EXOPLAYER_HLS] 📊 找到 " + allExoFiles.size() + " 个有效分片文件");

        // 显示分片顺序信息
        if (!segmentFiles.isEmpty()) {
            // Reports gaps between the smallest and largest number; for folders 0, 1 and 3 it logs
            // [2]. Gaps are only logged, and the files are still returned in order 0, 1, 3.
            int minSegment = Collections.min(segmentFiles.keySet());
            int maxSegment = Collections.max(segmentFiles.keySet());
            List<Integer> missingSegments = new ArrayList<>();
            for (int i = minSegment; i <= maxSegment; i++) {
                if (!segmentFiles.containsKey(i)) {
                    missingSegments.add(i);
                }
            }
            if (!missingSegments.isEmpty()) {
                Logger.log("[EXOPLAYER_HLS] ⚠️ 缺失的分片: " + missingSegments.toString());
            }
        }

        return allExoFiles.toArray(new File[0]);
    }

    /**
     * 获取最大的文件
     */
    private File largestFile(File[] files) {
        // Returns null for a null or empty array; with equal sizes the earliest file is kept.
        if (files == null || files.length == 0)
            return null;

        File largest = files[0];
        for (File file : files) {
            if (file.length() > largest.length()) {
                largest = file;
            }
        }
        return largest;
    }

    /**
     * 使用ExoPlayer原生HlsPlaylist解析
     */
    private j_2 fetchPlaylist() {
        // Returns a parsed j_2, or null when the body does not start with #EXTM3U, when reading
        // throws, or when parseManually was used. In that last case the pieces are already saved,
        // so recordLive just waits and fetches again.
        try {
            // 使用OkHttp数据源
            c2.a_2.b_2 baseFactory = new c2.a_2.b_2(SerLive.getHttpClient());

            // 设置自定义HTTP头
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent",
                    "Mozilla/5.0 (iPhone; CPU iPhone OS 18_5 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/18.5 Mobile/15E148 Safari/604.1");
            headers.put("Accept", "*/*");
            headers.put("Origin", "https://zh.stripchat.global");
            headers.put("Sec-Fetch-Site", "cross-site");
            headers.put("Sec-Fetch-Mode", "cors");
            headers.put("Sec-Fetch-Dest", "empty");
            headers.put("Accept-Language", "zh-CN,zh;q=0.9");
            headers.put("Pragma", "no-cache");
            headers.put("Cache-Control", "no-cache");
            headers.put("Priority", "u=1, i");
            baseFactory.b(headers);
            SanitizingDataSource.SanitizingDataSourceFactory httpDataSourceFactory = new SanitizingDataSource.SanitizingDataSourceFactory(
                    baseFactory);

            // 使用ExoPlayer的播放列表解析器
            j_2 playlist;
            k_2 parser = new k_2();

            // 先获取原始内容
            a2.g_2 rawDataSource = httpDataSourceFactory.createDataSource();
            rawDataSource.a(new a2.k_2(Uri.parse(url)));

            Logger.log("[EXOPLAYER_HLS] 🔧 使用SanitizingDataSource获取M3U8，确保GZIP解压缩和标签过滤");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead;

            // The whole body is read into memory in 8 KB reads until read returns -1, so the same
            // bytes can be handed to more than one parse attempt below.
            while ((bytesRead = rawDataSource.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }

            rawDataSource.close();
            byte[] originalData = baos.toByteArray();
            String originalContent = new String(originalData, "UTF-8");

            Logger.log(
                    "[EXOPLAYER_HLS] 📄 SanitizingDataSource处理后的M3U8内容长度: " + originalData.length + " bytes");
            Logger.log("[EXOPLAYER_HLS] 📄 M3U8内容预览: "
                    + originalContent.substring(0, Math.min(100, originalContent.length())));

            // Leading whitespace is trimmed before the check; a body without the #EXTM3U header is
            // logged in full and null is returned without any parse attempt.
            if (!originalContent.trim().startsWith("#EXTM3U")) {
                Logger.log("[EXOPLAYER_HLS] ❌ SanitizingDataSource处理后内容仍不是有效的M3U8格式");
                Logger.log("[EXOPLAYER_HLS] 📄 完整内容: " + originalContent);
                return null;
            }

            // Three attempts run in order: the raw bytes, then the text after
            // HlsLenientParser.sanitize, then parseManually on the raw text. Each later step runs
            // only if the one before it threw.
            try {
                // 方案1：直接使用原始内容解析
                ByteArrayInputStream bais = new ByteArrayInputStream(originalData);
                playlist = parser.parse(Uri.parse(url), bais);
                Logger.log("[EXOPLAYER_HLS] ✅ 成功使用ExoPlayer解析LL-HLS播放列表");
            } catch (Exception parseError) {
                Logger.log("[EXOPLAYER_HLS] ⚠️ ExoPlayer解析LL-HLS失败: " + parseError.getMessage());
                Logger.log("[EXOPLAYER_HLS] 🔄 使用方案3：预处理M3U8内容，过滤EXT-X-MOUFLON标签");

                String filteredContent = HlsLenientParser.sanitize(originalContent);

                try {
                    ByteArrayInputStream filteredBuffer = new ByteArrayInputStream(
                            filteredContent.getBytes("UTF-8"));
                    playlist = parser.parse(Uri.parse(url), filteredBuffer);
                    Logger.log("[EXOPLAYER_HLS] ✅ 成功使用过滤后的M3U8内容解析播放列表");
                } catch (Exception filterError) {
                    Logger.log("[EXOPLAYER_HLS] ❌ 过滤后仍然解析失败: " + filterError.getMessage());

                    // 方案2：尝试手动解析LL-HLS格式
                    Logger.log("[EXOPLAYER_HLS] 🔄 尝试手动解析LL-HLS格式");
                    // parseManually saves the pieces it finds and returns null, so this path
                    // always ends with a null playlist.
                    playlist = parseManually(originalContent, url);
                }
            }

            return playlist; // 返回播放列表供主循环处理
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ❌ ExoPlayer HlsPlaylist解析失败: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    private void initDownloader() {
        // Any exception here is logged and leaves downloader null, which makes start() return
        // without recording; cache may already be set if the failure came later in this block.
        try {
            // 创建缓存目录
            File cacheDir = new File(dir, "hls_cache");
            // hls_cache is the folder findCacheFiles reads when no segments folder exists at merge
            // time.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // 创建ExoPlayer缓存
            z1.c_2 databaseProvider = new z1.c_2(context);
            cache = new t_2(cacheDir, new b2.r_2(), databaseProvider);

            // 使用OkHttp数据源
            c2.a_2.b_2 baseFactory = new c2.a_2.b_2(SerLive.getHttpClient());

            // 设置自定义HTTP头
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent",
                    "Mozilla/5.0 (iPhone; CPU iPhone OS 18_5 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/18.5 Mobile/15E148 Safari/604.1");
            headers.put("Accept", "*/*");
            headers.put("Origin", "https://zh.stripchat.global");
            headers.put("Sec-Fetch-Site", "cross-site");
            headers.put("Sec-Fetch-Mode", "cors");
            headers.put("Sec-Fetch-Dest", "empty");
            headers.put("Accept-Encoding", "gzip, deflate, br, zstd");
            headers.put("Accept-Language", "zh-CN,zh;q=0.9");
            headers.put("Pragma", "no-cache");
            headers.put("Cache-Control", "no-cache");
            headers.put("Priority", "u=1, i");
            baseFactory.b(headers);

            Logger.log("[EXOPLAYER_HLS] 🔧 使用HTTP/2支持的OkHttp客户端（解决418错误的关键）");
            Logger.log("[EXOPLAYER_HLS] ⏱️ 当前超时配置：连接20秒，读取10秒（来自ShareHttpsClient）");
            // 包装SanitizingDataSource过滤标签
            SanitizingDataSource.SanitizingDataSourceFactory httpDataSourceFactory = new SanitizingDataSource.SanitizingDataSourceFactory(
                    baseFactory);

            // 创建HlsDownloader
            b2.c_2.c_3 downloaderConstructorHelper = new b2.c_2.c_3()
                    .g(cache)
                    .k(httpDataSourceFactory)
                    .i(null)
                    .j(6);
            // 从URL构建MediaItem
            p_2 mediaItem = p_2.c(url);

            // Built from the stream URL given to the constructor or loaded from config; recordLive
            // calls d(null) on it at the start of each round.
            downloader = new i2.a_2.b_2(downloaderConstructorHelper).a(mediaItem);
            Logger.log("[EXOPLAYER_HLS] 🔧 HlsDownloader使用SanitizingDataSource过滤标签，确保HTTP/2传递");
            Logger.log("[EXOPLAYER_HLS] 🔧 HlsDownloader已配置Doppiocdn专用HTTP头");
            Logger.log("[EXOPLAYER_HLS] ✅ HlsDownloader初始化完成");
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ❌ 初始化HlsDownloader失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 合并segments目录中的TS分片为MP4
     */
    private void mergeSegments() {
        // Runs on its own thread started by resume(); every path, including exceptions, ends with
        // packaging cleared.
        try {
            Logger.log("[EXOPLAYER_HLS] 🔧 开始Live M3U8合并处理");

            // 处理segments目录里的.ts文件
            File segmentsDir = new File(dir, "segments");
            // getName keeps only the last path part of title plus ".mp4", so a title such as "a/b"
            // writes b.mp4 directly inside videoDir.
            File outputFile = new File(StoragePaths.videoDir, new File(title + ".mp4").getName());

            if (segmentsDir.exists() && segmentsDir.isDirectory()) {
                // Picks up both the .ts files from downloadExoSegment and the .mp4 pieces from
                // downloadLlHlsSegments, including init.mp4.
                File[] tsFiles = segmentsDir.listFiles((d, name) -> name.endsWith(".ts") || name.endsWith(".mp4"));

                // Two names that both start with segment_ and differ in length are ordered by
                // length, and all other pairs by plain string order. So segment_9.mp4 (13
                // characters) comes before segment_10.mp4 (14), and init.mp4 sorts before every
                // segment_ name because 'i' precedes 's'.
                if (tsFiles != null && tsFiles.length > 0) {
                    // 按文件名排序合并，segment_N按编号排序
                    Arrays.sort(tsFiles, (a, b) -> a.getName().startsWith("segment_") && b.getName().startsWith("segment_")
                            && a.getName().length() != b.getName().length()
                            ? a.getName().length() - b.getName().length() : a.getName().compareTo(b.getName()));
                    Logger.log("[EXOPLAYER_HLS] 📋 找到 " + tsFiles.length + " 个TS文件，开始合并");

                    // 使用FFmpeg合并
                    boolean success = mergeWithFfmpeg(tsFiles, outputFile);

                    if (success) {
                        // The task is removed from SerLive only after a merge that FFmpeg reports
                        // as done and that leaves a non-empty file.
                        SerLive.remove(ident);
                        Logger.log("[EXOPLAYER_HLS] ✅ Live M3U8合并完成: " + outputFile.getAbsolutePath());
                        Logger.log("[EXOPLAYER_HLS] 📊 输出文件大小: " + (outputFile.length() / 1024 / 1024) + " MB");
                    } else {
                        Logger.log("[EXOPLAYER_HLS] ❌ Live M3U8合并失败，尝试备选方案");
                        // 备选方案：复制最大的单个文件
                        File largest = largestFile(tsFiles);
                        if (largest != null) {
                            FileUtils.copy(largest, outputFile);
                            Logger.log("[EXOPLAYER_HLS] ⚠️ 已复制最大TS文件作为输出");
                        }
                    }
                } else {
                    Logger.log("[EXOPLAYER_HLS] ⚠️ segments目录中没有TS文件");
                }
            } else {
                Logger.log("[EXOPLAYER_HLS] ⚠️ segments目录不存在，尝试ExoPlayer缓存文件");
                // 尝试查找ExoPlayer缓存文件
                File[] cacheFiles = findCacheFiles();
                if (cacheFiles != null && cacheFiles.length > 0) {
                    Logger.log("[EXOPLAYER_HLS] 🔧 使用 " + cacheFiles.length + " 个ExoPlayer缓存文件");

                    // 尝试解析和合并ExoPlayer缓存文件
                    boolean success = mergeExoFiles(cacheFiles, outputFile);
                    if (success) {
                        Logger.log("[EXOPLAYER_HLS] ✅ ExoPlayer缓存文件合并成功");
                    }
                }
            }

            // 清理原始目录
            if (dir.exists()) {
                // Reached after every path above, whether or not an output file was written, so
                // all saved pieces are deleted here.
                FileUtils.delete(dir);
                Logger.log("[EXOPLAYER_HLS] 🗑️ 清理下载目录完成");
            }

            packaging = false;

        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ❌ Live M3U8打包失败: " + e.getMessage());
            e.printStackTrace();
            packaging = false;
        }
    }

    /**
     * 加载配置
     */
    private void loadConfig() {
        // Reads the file written by saveConfig. If the file is missing, ident, title and url stay
        // null, and if a key is missing that field becomes an empty string. Only three keys are
        // read, so "type" is ignored.
        try {
            File configFile = new File(dir, "config");
            if (configFile.exists()) {
                FileInputStream fis = new FileInputStream(configFile);
                // The whole file is read with a single read call into a buffer sized from its
                // length.
                byte[] data = new byte[(int) configFile.length()];
                fis.read(data);
                fis.close();
                String json = new String(data);
                // 简单的JSON解析
                this.ident = extractConfigValue(json, "ident");
                this.title = extractConfigValue(json, "title");
                this.url = extractConfigValue(json, "url");
            }
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ⚠️ 加载配置失败: " + e.getMessage());
        }
    }

    /**
     * 合并ExoPlayer .exo缓存文件为完整的视频文件
     */
    private boolean mergeExoFiles(File[] exoFiles, File outputFile) {
        // Tries three ways in order and stops at the first one that returns true:
        // readFromExoCache, then extractRawTs, then a byte-for-byte copy of the largest file.
        // Returns false when an exception is thrown or the array is empty.
        try {
            Logger.log("[EXOPLAYER_HLS] 🔧 开始处理ExoPlayer .exo缓存文件");
            Logger.log("[EXOPLAYER_HLS] ⚠️ .exo文件是ExoPlayer专有格式，需要通过缓存API读取");

            // 先尝试通过缓存API读取
            boolean success = readFromExoCache(exoFiles, outputFile);
            if (success) {
                return true;
            }

            // 备选方案：尝试提取原始数据
            Logger.log("[EXOPLAYER_HLS] 🔄 尝试从.exo文件中提取原始数据");
            success = extractRawTs(exoFiles, outputFile);
            if (success) {
                return true;
            }

            // 最后备选：复制最大的文件
            Logger.log("[EXOPLAYER_HLS] ⚠️ 无法正确处理.exo文件，使用备选方案");
            // extractRawTs may have left an empty output file behind; opening it again here
            // overwrites it.
            File largest = largestFile(exoFiles);
            if (largest != null) {
                FileInputStream fis = new FileInputStream(largest);
                FileOutputStream fos = new FileOutputStream(outputFile);

                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }

                fis.close();
                fos.close();
                Logger.log("[EXOPLAYER_HLS] ⚠️ 已复制最大的.exo文件作为备选: " + (outputFile.length() / 1024 / 1024) + " MB");
                return true;
            }

            return false;

        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ❌ 处理.exo文件失败: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 使用FFmpeg合并TS文件
     */
    private boolean mergeWithFfmpeg(File[] tsFiles, File outputFile) {
        try {
            Logger.log("[EXOPLAYER_HLS] 🔧 使用FFmpeg合并 " + tsFiles.length + " 个TS分片");

            // 创建TS文件列表
            File listFile = new File(dir, "segments_list.txt");
            FileWriter writer = new FileWriter(listFile);

            // Writes one line per piece in the given order, in the form file '<absolute path>'
            // that FFmpeg's concat demuxer reads; backslashes become forward slashes.
            for (File tsFile : tsFiles) {
                // 按照FFMPEG格式写入路径
                writer.write("file '" + tsFile.getAbsolutePath().replace("\\", "/") + "'\n");
            }
            writer.close();

            Logger.log("[EXOPLAYER_HLS] 📝 创建文件列表: " + listFile.getAbsolutePath());

            // 调用FFmpeg合并
            String listFilePath = listFile.getAbsolutePath();
            String outputFilePath = outputFile.getAbsolutePath();

            // 使用回调机制等待 FFmpeg 完成
            final Object lock = new Object();
            final boolean[] successResult = { false };
            final boolean[] completed = { false };

            // onStop records success and onStart records failure; either one marks completion and
            // wakes the waiting loop below.
            FFmpegMerger.remuxQuietly(listFilePath, outputFilePath, new PlaybackCallback() {
                @Override
                public void onStart() {
                    Logger.log("[EXOPLAYER_HLS] ❌ FFmpeg合并被取消");
                    synchronized (lock) {
                        successResult[0] = false;
                        completed[0] = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onStop() {
                    Logger.log("[EXOPLAYER_HLS] ✅ FFmpeg合并完成");
                    synchronized (lock) {
                        successResult[0] = true;
                        completed[0] = true;
                        lock.notifyAll();
                    }
                }
            });

            // 等待 FFmpeg 完成（最多60秒）
            synchronized (lock) {
                long timeout = 60000;
                long startTime = System.currentTimeMillis();
                // The remaining time is recomputed after each wake, so spurious wakeups do not
                // stretch the 60 second limit. If the callback already fired before this block,
                // completed is true and no wait happens. On timeout or interrupt the loop exits
                // with completed still false.
                while (!completed[0]) {
                    long remaining = timeout - (System.currentTimeMillis() - startTime);
                    if (remaining <= 0) {
                        Logger.log("[EXOPLAYER_HLS] ⏰ FFmpeg合并超时(60秒)");
                        break;
                    }
                    try {
                        lock.wait(remaining);
                    } catch (InterruptedException e) {
                        Logger.log("[EXOPLAYER_HLS] ⚠️ FFmpeg合并等待被中断");
                        // Restores the interrupt flag so the calling thread can still see it after
                        // this method returns.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            // Success needs a completion signal, a success signal and a non-empty output file; a
            // timeout gives false even if FFmpeg finishes later.
            boolean success = completed[0] && successResult[0] && outputFile.exists() && outputFile.length() > 0;
            Logger.log("[EXOPLAYER_HLS] 📊 FFmpeg合并结果: " + (success ? "成功" : "失败") +
                    " (完成: " + completed[0] + ", 结果: " + successResult[0] + ", 文件存在: " + outputFile.exists() +
                    ", 文件大小: " + outputFile.length() + ")");

            // 清理列表文件
            if (listFile.exists()) {
                listFile.delete();
            }

            return success;

        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ❌ FFmpeg合并异常: " + e.getMessage());
            return false;
        }
    }

    /**
     * 手动解析LL-HLS格式
     */
    private j_2 parseManually(String content, String baseUrl) {
        // Collects piece URLs in playlist order, downloads them at once through
        // downloadLlHlsSegments, and returns null whether that succeeds or fails.
        try {
            Logger.log("[EXOPLAYER_HLS] 🔧 开始手动解析LL-HLS格式");

            List<String> segmentUrls = new ArrayList<>();
            String initSegmentUrl = null;
            // Splits on \n only; the trim below removes a trailing \r from each line.
            String[] lines = content.split("\n");

            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();

                // The EXT-X-MAP URI becomes the init piece, and if several appear the last one
                // wins. MOUFLON FILE lines are read but never added to the list.
                if (line.startsWith("#EXT-X-MAP:")) {
                    // 提取MAP初始化段
                    initSegmentUrl = extractUri(line);
                    Logger.log("[EXOPLAYER_HLS] 🗺️ 找到MAP初始化段: " + initSegmentUrl);
                } else if (line.startsWith("#EXT-X-MOUFLON:FILE:")) {
                    // MOUFLON FILE标签
                    String mouflonFile = line.substring("#EXT-X-MOUFLON:FILE:".length());
                    // 不添加到分片列表
                } else if (line.startsWith("#EXT-X-PRELOAD-HINT:")) {
                    // LL-HLS预加载提示
                    String hintUri = extractUri(line);
                    // A PRELOAD-HINT or PART line whose URI attribute is missing or unterminated
                    // gets null from extractUri and adds nothing.
                    if (hintUri != null) {
                        segmentUrls.add(hintUri);
                        Logger.log("[EXOPLAYER_HLS] 🚀 添加PRELOAD-HINT分片: " + hintUri);
                    }
                } else if (line.startsWith("#EXT-X-PART:")) {
                    // LL-HLS部分段
                    String partUri = extractUri(line);
                    if (partUri != null) {
                        segmentUrls.add(partUri);
                        Logger.log("[EXOPLAYER_HLS] 📦 添加PART分片: " + partUri);
                    }
                } else if (line.startsWith("#EXTINF:")) {
                    // 标准分片
                    if (i + 1 < lines.length) {
                        // The URL line must directly follow #EXTINF; a tag or the end of the text
                        // in between means no piece is added. The URL may be relative, and
                        // downloadFile resolves it.
                        String nextLine = lines[i + 1].trim();
                        if (!nextLine.startsWith("#")) {
                            segmentUrls.add(nextLine);
                            Logger.log("[EXOPLAYER_HLS] 📺 添加EXTINF分片: " + nextLine);
                        }
                    }
                }
            }

            Logger.log("[EXOPLAYER_HLS] ✅ 手动解析完成，找到 " + segmentUrls.size() + " 个分片");

            // 下载这些分片
            downloadLlHlsSegments(segmentUrls, initSegmentUrl);

            // 分片已直接下载，返回null
            return null;

        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ❌ 手动解析LL-HLS失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 录制Live M3U8
     * 轮询播放列表并下载新的分片
     */
    private void recordLive() {
        // Loops until downloading is cleared or paused is set. Each round fetches the playlist,
        // saves pieces not seen before, and waits 3 seconds, or 5 seconds after an error or a null
        // playlist.
        try {
            Logger.log("[EXOPLAYER_HLS] 🚀 开始真正的ExoPlayer Live M3U8录制: " + url);
            Logger.log("[EXOPLAYER_HLS] 📁 下载目录: " + dir.getAbsolutePath());

            // 创建segments目录
            File segmentsDir = new File(dir, "segments");
            if (!segmentsDir.exists()) {
                segmentsDir.mkdirs();
            }

            // Local to this run, so a later start() begins with an empty set; downloadExoSegment
            // still skips files that are already on disk.
            Set<String> downloadedSegments = new HashSet<>();
            int segmentIndex = 0;

            while (downloading && !paused) {
                try {
                    Logger.log("[EXOPLAYER_HLS] 🔄 使用ExoPlayer解析HLS播放列表: " + url);

                    j_2 playlist;
                    try {
                        // 使用HlsDownloader重新下载播放列表
                        downloader.d(null);
                        Logger.log("[EXOPLAYER_HLS] ✅ hlsDownloader.download: ");

                        // 获取并解析播放列表
                        playlist = fetchPlaylist();
                    } catch (Exception e) {
                        Logger.log("[EXOPLAYER_HLS] ⚠️ ExoPlayer HlsPlaylist获取失败: " + e.getMessage());
                        Thread.sleep(5000);
                        continue;
                    }

                    // A null result also follows a manual download by parseManually, so that
                    // round's pieces are already saved.
                    if (playlist == null) {
                        Logger.log("[EXOPLAYER_HLS] ⚠️ HlsPlaylist为空，等待重试");
                        Thread.sleep(5000);
                        continue;
                    }

                    // Only a j2.f_2 result is walked; any other result type is logged and the
                    // round is retried after 3 seconds with nothing saved.
                    if (playlist instanceof j2.f_2) {
                        j2.f_2 livePlaylist = (j2.f_2) playlist;
                        Logger.log("[EXOPLAYER_HLS] 📋 ExoPlayer解析到 " + livePlaylist.r.size() + " 个分片");
                        Logger.log("[EXOPLAYER_HLS] 📊 序列号: " + livePlaylist.k + ", 目标时长: " + livePlaylist.m);

                        for (j2.f_2.f_3 segment : livePlaylist.r) {
                            // The flags are rechecked before each piece, so stop() takes effect
                            // without waiting for the whole list to finish.
                            if (!downloading || paused) {
                                break;
                            }

                            String segmentUrl = segment.a;

                            // 检查是否已下载
                            if (downloadedSegments.contains(segmentUrl)) {
                                continue;
                            }

                            // 使用ExoPlayer兼容的方式下载分片
                            boolean success = downloadExoSegment(segment, segmentsDir);
                            if (success) {
                                downloadedSegments.add(segmentUrl);
                                segmentIndex++;
                                // progress becomes the count of pieces saved in this run, not a
                                // percentage.
                                progress = segmentIndex;
                                state = 1001;

                                // segment.c is divided by 1,000,000 to give the seconds shown in
                                // the log.
                                Logger.log("[EXOPLAYER_HLS] ✅ ExoPlayer下载分片 " + segmentIndex + ": " +
                                        segmentUrl.substring(segmentUrl.lastIndexOf('/') + 1) +
                                        " (时长: " + (segment.c / 1_000_000.0) + "s)");
                            } else {
                                Logger.log("[EXOPLAYER_HLS] ❌ ExoPlayer分片下载失败: " + segmentUrl);
                            }
                        }

                    } else {
                        // Master Playlist或其他类型
                        Logger.log("[EXOPLAYER_HLS] 📺 检测到非Media Playlist: " + playlist.getClass().getSimpleName());
                        Logger.log("[EXOPLAYER_HLS] ⚠️ 需要进一步处理或选择码率");
                        Thread.sleep(3000);
                        continue;
                    }

                    // 等待下一轮更新
                    Thread.sleep(3000); // 3秒间隔

                } catch (InterruptedException e) {
                    Logger.log("[EXOPLAYER_HLS] 🛑 ExoPlayer Live录制被中断");
                    // An interrupt during a sleep ends the loop and leaves state as it was.
                    break;
                } catch (Exception e) {
                    Logger.log("[EXOPLAYER_HLS] ❌ ExoPlayer轮询异常: " + e.getMessage());
                    e.printStackTrace();
                    // An interrupt during this sleep is not caught by the inner handlers; it
                    // reaches the outer catch, which sets state 1002 and clears downloading.
                    Thread.sleep(5000);
                }
            }

            Logger.log("[EXOPLAYER_HLS] 🏁 ExoPlayer Live M3U8录制结束，共下载 " + segmentIndex + " 个分片");

        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ❌ ExoPlayer Live M3U8录制失败: " + e.getMessage());
            e.printStackTrace();
            state = 1002;
            downloading = false;
        }
    }

    /**
     * 保存配置
     */
    private void saveConfig() {
        // Values are concatenated without escaping, in the exact "key": "value" spacing that
        // extractConfigValue searches for; both writing and reading use the platform default
        // charset.
        try {
            File configFile = new File(dir, "config");
            String config = "{\n" +
                    "  \"ident\": \"" + ident + "\",\n" +
                    "  \"title\": \"" + title + "\",\n" +
                    "  \"url\": \"" + url + "\",\n" +
                    "  \"type\": \"exoplayer_hls\"\n" +
                    "}";

            FileOutputStream fos = new FileOutputStream(configFile);
            fos.write(config.getBytes());
            fos.close();
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ⚠️ 保存配置失败: " + e.getMessage());
        }
    }

    /**
     * 使用ExoPlayer兼容的方式下载分片
     */
    private boolean downloadExoSegment(j2.f_2.f_3 segment, File segmentsDir) {
        try {
            // A relative URI is joined to the playlist URL up to and including its last '/': with
            // a playlist at .../live/index.m3u8 and a segment a.ts, the request goes to
            // .../live/a.ts.
            String segmentUrl = segment.a;

            // 处理相对URL，转换为绝对URL
            if (!segmentUrl.startsWith("http://") && !segmentUrl.startsWith("https://")) {
                // 这是相对URL，需要基于播放列表URL拼接
                String baseUrl = url.substring(0, url.lastIndexOf('/') + 1);
                segmentUrl = baseUrl + segmentUrl;
                Logger.log("[EXOPLAYER_HLS] 🔧 拼接相对URL: " + segment.a + " -> " + segmentUrl);
            }

            // 生成文件名
            String fileName = segmentUrl.substring(segmentUrl.lastIndexOf('/') + 1);
            // The file name is the last path part without its query string, and a name with no dot
            // gets .ts; for example, seg12?t=5 becomes seg12.ts.
            if (fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }
            if (!fileName.contains(".")) {
                fileName += ".ts";
            }

            File segmentFile = new File(segmentsDir, fileName);

            // 检查是否已下载
            if (segmentFile.exists()) {
                // An existing file counts as done and returns true without any request, so pieces
                // saved by an earlier run are not fetched again.
                return true;
            }

            // 使用OkHttp数据源下载分片
            c2.a_2.b_2 baseFactory = new c2.a_2.b_2(SerLive.getHttpClient());

            // 设置自定义HTTP头
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent",
                    "Mozilla/5.0 (iPhone; CPU iPhone OS 18_5 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/18.5 Mobile/15E148 Safari/604.1");
            headers.put("Accept", "*/*");
            headers.put("Origin", "https://zh.stripchat.global");
            headers.put("Sec-Fetch-Site", "cross-site");
            headers.put("Sec-Fetch-Mode", "cors");
            headers.put("Sec-Fetch-Dest", "empty");
            headers.put("Accept-Encoding", "gzip, deflate, br, zstd");
            headers.put("Accept-Language", "zh-CN,zh;q=0.9");
            headers.put("Pragma", "no-cache");
            headers.put("Cache-Control", "no-cache");
            headers.put("Priority", "u=1, i");
            // Referer is the playlist URL; unlike fetchPlaylist, this request does not go through
            // the SanitizingDataSource wrapper.
            headers.put("Referer", url);
            baseFactory.b(headers);
            c2.a_2 dataSource = baseFactory.createDataSource();
            dataSource.a(new a2.k_2(Uri.parse(segmentUrl)));

            // 写入文件
            FileOutputStream fos = new FileOutputStream(segmentFile);
            byte[] buffer = new byte[8192];
            int bytesRead;
            long fileSize = 0;

            // Copied in 8 KB reads until -1; the byte count is added to totalBytes only after the
            // copy completes.
            while ((bytesRead = dataSource.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, bytesRead);
                fileSize += bytesRead;
            }

            fos.close();
            dataSource.close();

            totalBytes += fileSize;
            Logger.log("[EXOPLAYER_HLS] 📊 ExoPlayer分片大小: " + fileSize + " bytes, 总大小: " + totalBytes + " bytes");

            return true;

        } catch (Exception e) {
            // Returns false on any exception; recordLive then leaves the URI unmarked, so it is
            // tried again in the next round.
            Logger.log("[EXOPLAYER_HLS] ❌ ExoPlayer分片下载异常: " + e.getMessage() + ", URL: " + segment.a);
            return false;
        }
    }

    /**
     * 下载LL-HLS分片
     */
    private void downloadLlHlsSegments(List<String> segmentUrls, String initSegmentUrl) {
        try {
            Logger.log("[EXOPLAYER_HLS] 🚀 开始下载LL-HLS分片，共 " + segmentUrls.size() + " 个");

            File segmentsDir = new File(dir, "segments");
            if (!segmentsDir.exists()) {
                segmentsDir.mkdirs();
            }

            // 首先下载初始化段（如果有）
            if (initSegmentUrl != null) {
                // init.mp4 is fetched again on every call that found a map tag, overwriting the
                // earlier copy, and its size is not added to totalBytes.
                File initFile = new File(segmentsDir, "init.mp4");
                downloadFile(initSegmentUrl, initFile);
            }

            // 下载所有分片
            int downloadedCount = 0;
            for (String segmentUrl : segmentUrls) {
                // URLs already saved in earlier rounds are skipped, so numbering continues only
                // for new pieces.
                if (manualSegmentUrls.contains(segmentUrl)) {
                    continue;
                }
                // Named from segmentCount, which rises only on success, so a failed piece's number
                // is reused by the next piece.
                String fileName = "segment_" + segmentCount + ".mp4";
                File segmentFile = new File(segmentsDir, fileName);

                boolean success = downloadFile(segmentUrl, segmentFile);
                if (success) {
                    manualSegmentUrls.add(segmentUrl);
                    downloadedCount++;
                    segmentCount++;
                    totalBytes += segmentFile.length();
                    // Ten points per piece saved in this call, capped at 90: four pieces give 40,
                    // and twelve give 90.
                    progress = Math.min(90, downloadedCount * 10); // 简单的进度计算

                    Logger.log("[EXOPLAYER_HLS] 📈 下载进度: " + downloadedCount + "/" + segmentUrls.size());
                }

                // 检查是否被停止
                if (!downloading || paused) {
                    break;
                }
            }

            Logger.log("[EXOPLAYER_HLS] ✅ LL-HLS分片下载完成，共下载 " + downloadedCount + " 个分片");

        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ❌ LL-HLS分片下载失败: " + e.getMessage());
        }
    }

    /**
     * 下载单个文件
     */
    private boolean downloadFile(String fileUrl, File targetFile) {
        // Sends fewer headers than downloadExoSegment and returns false on any exception, leaving
        // whatever was already written in targetFile.
        try {
            // 使用OkHttp数据源下载文件
            c2.a_2.b_2 baseFactory = new c2.a_2.b_2(SerLive.getHttpClient());
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 18_5 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/18.5 Mobile/15E148 Safari/604.1");
            headers.put("Accept", "*/*");
            headers.put("Origin", "https://zh.stripchat.global");
            headers.put("Referer", url);
            baseFactory.b(headers);
            c2.a_2 dataSource = baseFactory.createDataSource();
            // Relative URIs are resolved with java.net.URI rules, so "../" and leading "/" forms
            // work: for a playlist at /live/a/index.m3u8, "../x.mp4" becomes /live/x.mp4.
            if (!fileUrl.startsWith("http://") && !fileUrl.startsWith("https://")) {
                fileUrl = java.net.URI.create(url).resolve(fileUrl).toString();
            }
            dataSource.a(new a2.k_2(Uri.parse(fileUrl)));

            FileOutputStream fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[8192];
            int bytesRead;

            while ((bytesRead = dataSource.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }

            fos.close();
            dataSource.close();

            Logger.log("[EXOPLAYER_HLS] ✅ 分片下载成功: " + targetFile.getName() + " (" + targetFile.length() + " bytes)");
            return true;

        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ❌ 分片下载失败: " + fileUrl + " - " + e.getMessage());
            return false;
        }
    }

    /**
     * 通过ExoPlayer缓存API读取数据
     */
    private boolean readFromExoCache(File[] exoFiles, File outputFile) {
        try {
            Logger.log("[EXOPLAYER_HLS] 🔧 尝试通过ExoPlayer缓存API读取数据");

            if (cache == null) {
                Logger.log("[EXOPLAYER_HLS] ⚠️ 缓存实例不可用");
                return false;
            }

            Logger.log("[EXOPLAYER_HLS] ⚠️ 缓存API方法需要更多的上下文信息");
            return false;

        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ❌ 缓存API读取失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * 从配置文件中提取值
     */
    private String extractConfigValue(String json, String key) {
        // Finds the first "key": " and returns the text up to the next double quote; for {"title":
        // "Show"} with key title it returns Show. Returns an empty string when the key or the
        // closing quote is missing.
        String pattern = "\"" + key + "\": \"";
        int start = json.indexOf(pattern);
        if (start == -1)
            return "";
        start += pattern.length();
        int end = json.indexOf("\"", start);
        if (end == -1)
            return "";
        return json.substring(start, end);
    }

    /**
     * 从.exo文件中提取原始TS数据
     */
    private boolean extractRawTs(File[] exoFiles, File outputFile) {
        // Appends every file into one output, each one starting at its first 0x47 byte, and
        // returns true when the output ends up non-empty.
        try {
            Logger.log("[EXOPLAYER_HLS] 🔧 尝试从.exo文件提取原始数据");

            // 创建单个输出文件
            FileOutputStream fos = new FileOutputStream(outputFile);

            // TS同步字节
            final byte TS_SYNC_BYTE = 0x47;

            for (int i = 0; i < exoFiles.length; i++) {
                File exoFile = exoFiles[i];
                Logger.log("[EXOPLAYER_HLS] 📝 处理 " + (i + 1) + "/" + exoFiles.length + ": " + exoFile.getName());

                FileInputStream fis = new FileInputStream(exoFile);
                byte[] buffer = new byte[8192];
                int bytesRead;
                boolean foundTsData = false;

                // Only the first 0x47 in a chunk marks the start. If that byte sits at offset 12
                // of the first 8 KB chunk, bytes 0-11 are dropped and everything from offset 12 on
                // is written.
                while ((bytesRead = fis.read(buffer)) != -1) {
                    // 寻找TS同步字节序列 0x47 (每188字节重复)
                    int startOffset = 0;
                    boolean foundSync = false;

                    // 在缓冲区中寻找TS同步字节
                    for (int j = 0; j < bytesRead; j++) {
                        if ((buffer[j] & 0xFF) == TS_SYNC_BYTE) {
                            if (!foundSync) {
                                startOffset = j;
                                foundSync = true;
                                Logger.log("[EXOPLAYER_HLS] ✅ 在偏移 " + startOffset + " 处找到TS同步字节");
                            }
                        }
                    }

                    // Once a start is found, the rest of the file is copied unchanged and the
                    // outer loop ends; a file with no 0x47 byte adds nothing to the output.
                    if (foundSync) {
                        // 写入从同步字节开始的数据
                        fos.write(buffer, startOffset, bytesRead - startOffset);
                        foundTsData = true;

                        // 继续读取后续数据
                        while ((bytesRead = fis.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                        }
                        break;
                    }
                }

                fis.close();

                if (!foundTsData) {
                    Logger.log("[EXOPLAYER_HLS] ⚠️ 在 " + exoFile.getName() + " 中未找到TS数据");
                }
            }

            fos.close();

            if (outputFile.length() > 0) {
                Logger.log("[EXOPLAYER_HLS] ✅ 原始数据提取完成: " + (outputFile.length() / 1024 / 1024) + " MB");
                return true;
            } else {
                Logger.log("[EXOPLAYER_HLS] ❌ 未提取到有效数据");
                return false;
            }

        } catch (Exception e) {
            Logger.log("[EXOPLAYER_HLS] ❌ 原始数据提取失败: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 从标签行中提取URI属性值
     */
    private String extractUri(String line) {
        // 支持格式如: URI="path" 或 URI="path.mp4"
        String uriPrefix = "URI=\"";
        // Returns the text between the first URI=" and the next quote, for example p1.mp4 from
        // #EXT-X-PART:DURATION=0.5,URI="p1.mp4", or null if either mark is missing.
        int start = line.indexOf(uriPrefix);
        if (start != -1) {
            start += uriPrefix.length();
            int end = line.indexOf("\"", start);
            if (end != -1) {
                return line.substring(start, end);
            }
        }
        return null;
    }

    @Override
    public void pause() {

        // Stops recording, calls w() on the cache, deletes the working folder and drops the task
        // from SerLive; finished then blocks any later start().
        Logger.log("[EXOPLAYER_HLS] 🗑️ 删除HLS下载: " + title);
        stop();
        if (cache != null) {
            try {
                // A failure here is only logged, and deleting the folder still goes ahead.
                cache.w();
            } catch (Exception e) {
                Logger.log("[EXOPLAYER_HLS] ⚠️ 清理缓存失败: " + e.getMessage());
            }
        }
        if (dir != null && dir.exists()) {
            FileUtils.delete(dir);
        }
        SerLive.remove(ident);
        finished = true;
        state = 1002;
    }

    @Override
    public boolean isRunning() {
        return downloading;
    }

    @Override
    public void setResumable(boolean resumable) {
        // The argument becomes paused directly. Setting true ends the recordLive loop at its next
        // check, while setting false alone does not start a new loop.
        this.paused = resumable;
        Logger.log("[EXOPLAYER_HLS] " + (resumable ? "⏸️ 暂停" : "▶️ 继续") + "HLS下载: " + title);
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public File getFile() {
        return dir;
    }

    @Override
    public boolean isCompleted() {
        // Returns packaging, which is true only while a merge started by resume() is running.
        return packaging;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public String getDuration() {
        return "";
    }

    @Override
    public String getLength() {
        // totalBytes as a decimal count of bytes.
        return totalBytes + "";
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setState(int state) {

    }

    @Override
    public void resume() {
        // Returning here keeps a second call from starting a second merge on the same folder.
        if (packaging) {
            return;
        }
        // 停止下载并打包
        stop();

        Logger.log("[EXOPLAYER_HLS] 📦 开始打包HLS下载文件: " + title);
        packaging = true;
        state = 1005;

        try {
            // Waits 3 seconds on the caller's thread before merging, giving the recording thread
            // time to see the cleared flags, which it checks between pieces and after each sleep.
            // An interrupt during the wait is swallowed.
            Thread.sleep(3000);
        } catch (Exception e) {
        }
        // 合并TS分片为MP4
        new Thread(this::mergeSegments).start();
    }

    @Override
    public String getIdentifier() {
        return ident;
    }

    @Override
    public int getId() {
        return 1;
    }

    @Override
    public boolean isComplete() {
        return finished;
    }

    @Override
    public String getReferer() {
        // The playlist URL doubles as the referer, matching the Referer header that piece requests
        // send.
        return url;
    }

    @Override
    public String getOriginUrl() {
        return "";
    }

    @Override
    public void start() {
        // Does nothing while a run is active, after pause() has set finished, or when
        // initDownloader left downloader null.
        if (downloading || finished || downloader == null) {
            return;
        }

        Logger.log("[EXOPLAYER_HLS] 🚀 开始HLS下载: " + title);
        downloading = true;
        paused = false;
        // The flags are set before the run is queued, so recordLive's first loop check sees them.
        state = 1001;

        // 在后台线程录制
        executor.execute(this::recordLive);
        Logger.log("[EXOPLAYER_HLS] ✅ HLS下载已启动");
    }

    @Override
    public void stop() {
        Logger.log("[EXOPLAYER_HLS] ⏹️ 停止HLS下载: " + title);
        // Clearing downloading and setting paused each end the recordLive loop at its next check;
        // the executor thread is kept for a later start().
        downloading = false;
        setResumable(true);
        state = 1002;
    }

    // 从磁盘恢复的构造函数
    public HlsLiveDownloader(File dir) {
        // Uses the given folder as is and does not call saveConfig; if config is missing there,
        // title and url are still null when initDownloader runs.
        this.dir = dir;
        this.context = App.getContext();
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();

        // 加载配置
        loadConfig();
        // 初始化HlsDownloader
        initDownloader();

        Logger.log("[EXOPLAYER_HLS] ✅ 恢复ExoPlayer HLS下载器: " + title);
    }
};
