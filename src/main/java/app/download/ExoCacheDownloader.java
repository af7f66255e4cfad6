package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.exoplayer.w_2;

import b2.t_2;

import com.dratenex.browser.primary.App;
import com.dratenex.browser.primary.SerLive;

import storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.util.FileUtils;
import app.util.Logger;

import r2.n_2;

import u1.p_2;
import u1.v_2;

/**
 * 基于ExoPlayer原生缓存的Live下载器
 * 通过ExoPlayer后台播放将HLS分片写入缓存目录，打包时将缓存文件复制为TS分片
 * 
 * 工作流程：
 * 1. ExoPlayer静音后台播放Live M3U8，分片自动写入缓存
 * 2. 监控线程定期统计缓存目录大小作为进度
 * 3. 停止时暂停播放，打包时将缓存中的.exo文件复制为.ts分片
 * 4. 生成合并列表文件（MP4合并尚未实现），最后清理临时文件
 */
public class ExoCacheDownloader implements DownloadTask {
    
    // 基础信息
    private String ident;           // 主播标识
    private String title;           // 直播标题
    private String url;             // 流地址（M3U8）
    
    // ExoPlayer组件
    private Context context;
    private Handler mainHandler;
    private w_2 player;
    private t_2 segmentCache;
    private File exoCacheDir;       // ExoPlayer缓存目录
    private String referer;         // 参考网址
    
    // 状态管理
    private volatile boolean running = false;
    private volatile boolean stopped = false;
    private volatile boolean done = false;
    private volatile boolean packing = false;
    private volatile int progress = 0;
    private volatile int state = 1002;
    private volatile long length = 0;
    
    // 路径管理
    private File liveDir;
    
    // 单线程执行器，用于后台操作
    private Executor executor;
    
    /**
     * 构造函数 - 新建下载（ident、title、url、referer）
     */
    public ExoCacheDownloader(String ident, String title, String url, String referer) {
        this.ident = ident;
        this.title = title;
        this.url = url;
        this.context = App.getContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
        this.referer = referer;
        
        // 创建目录
        liveDir = new File(StoragePaths.liveRoot, "live" + ident);
        if (!liveDir.exists()) {
            liveDir.mkdirs();
        }
        
        // 创建ExoPlayer缓存目录
        exoCacheDir = new File(liveDir, "exo_cache");
        if (!exoCacheDir.exists()) {
            exoCacheDir.mkdirs();
        }
        Logger.log("[EXOPLAYER_CACHE] 🚀 创建ExoPlayer缓存下载器: " + title);
        // The player is built while the constructor runs, on whatever thread creates this object,
        // but it is later used only through mainHandler.
        initPlayer();
    }

    
    
    /**
     * 将.exo缓存文件复制为TS分片
     */
    private void convertExoToTs() {
        Logger.log("[EXOPLAYER_CACHE] 🔄 开始读取.exo缓存文件并转换为TS");
        
        File segmentsDir = new File(liveDir, "segments");
        if (!segmentsDir.exists()) {
            segmentsDir.mkdirs();
        }
        
        try {
            // 获取所有.exo文件
            List<File> foundExoFiles = new ArrayList<>();
            collectExoFiles(exoCacheDir, foundExoFiles);
            File[] exoFiles = foundExoFiles.toArray(new File[0]);
            
            if (exoFiles == null || exoFiles.length == 0) {
                Logger.log("[EXOPLAYER_CACHE] ⚠️ 缓存目录中没有找到.exo文件");
                return;
            }
            
            Logger.log("[EXOPLAYER_CACHE] 📁 找到 " + exoFiles.length + " 个.exo缓存文件");
            
            // 按文件名排序，确保分片顺序正确
            Arrays.sort(exoFiles, (a, b) -> {
                long[] ka = exoSortKey(a);
                long[] kb = exoSortKey(b);
                int c = Long.compare(ka[0], kb[0]);
                if (c == 0) {
                    c = Long.compare(ka[1], kb[1]);
                }
                return c != 0 ? c : a.getName().compareTo(b.getName());
            });
            
            int segmentIndex = 0;
            for (File exoFile : exoFiles) {
                try {
                    // 生成TS文件名
                    String tsFileName = String.format("segment_%03d.ts", segmentIndex);
                    File tsFile = new File(segmentsDir, tsFileName);
                    
                    // 失败的分片也占用一个序号
                    segmentIndex++;
                    
                    // 直接复制.exo文件为TS文件
                    copyExoSegment(exoFile, tsFile);
                    
                    Logger.log("[EXOPLAYER_CACHE] ✅ 转换完成: " + exoFile.getName() + " -> " + 
                            tsFileName + " (" + tsFile.length() + " bytes)");
                    
                } catch (Exception e) {
                    Logger.log("[EXOPLAYER_CACHE] ❌ 转换失败: " + exoFile.getName() + " - " + e.getMessage());
                }
            }
            
            Logger.log("[EXOPLAYER_CACHE] ✅ .exo到TS转换完成，共转换 " + segmentIndex + " 个文件");
            
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_CACHE] ❌ .exo到TS转换异常: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 递归收集目录及子目录中的.exo文件
     */
    private void collectExoFiles(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                collectExoFiles(f, out);
            } else if (f.getName().endsWith(".exo")) {
                out.add(f);
            }
        }
    }
    
    /**
     * 从.exo文件名中解析数字id和偏移量，用于排序
     */
    private long[] exoSortKey(File f) {
        String[] parts = f.getName().split("\\.");
        try {
            return new long[]{Long.parseLong(parts[0]), Long.parseLong(parts[1])};
        } catch (RuntimeException e) {
            return new long[]{Long.MAX_VALUE, Long.MAX_VALUE};
        }
    }
    
    /**
     * 复制.exo缓存分片文件为TS文件
     */
    private void copyExoSegment(File exoFile, File tsFile) throws IOException {
        try {
            // 直接复制文件
            FileUtils.copy(exoFile, tsFile);
            
            if (tsFile.exists() && tsFile.length() > 0) {
                Logger.log("[EXOPLAYER_CACHE] ✅ 直接复制成功: " + tsFile.length() + " bytes");
                return;
            }
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_CACHE] ⚠️ 直接复制失败: " + e.getMessage());
        }
        
        // 如果复制失败或结果为空，创建空文件占位
        try {
            tsFile.createNewFile();
            Logger.log("[EXOPLAYER_CACHE] ⚠️ 创建空文件占位: " + exoFile.getName());
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_CACHE] ❌ 创建占位文件失败: " + e.getMessage());
            throw new IOException("无法处理.exo文件", e);
        }
    }
    
    /**
     * 从JSON字符串中提取字段值（简单实现）
     */
    private String extractJsonValue(String json, String key) {
        // This only matches a quoted string value with no space after the colon, and it stops at
        // the first quote, so escaped quotes inside a value cut it short. If the key is missing,
        // the result is an empty string.
        String searchKey = "\"" + key + "\":\"";
        int start = json.indexOf(searchKey);
        if (start == -1) return "";
        
        start += searchKey.length();
        int end = json.indexOf("\"", start);
        if (end == -1) return "";
        
        return json.substring(start, end);
    }
    
    /**
     * 启动ExoPlayer后台播放（用于缓存分片）
     */
    private void startBackgroundPlayback() {
        try {
            running = true;
            stopped = false;
            state = 1001;
            Logger.log("[EXOPLAYER_CACHE] 🎵 开始后台播放Live M3U8: " + url);
            String finalUrl = url;

            // 强制选择720p的手动构造URL逻辑
            if (url.contains("master/") && url.contains("_auto.m3u8")) {
                // 将 _auto 替换为 _720p，并改变domain为media-hls，以此直接请求720p流
                finalUrl = url.replace("master/", "")
                               .replace("_auto.m3u8", "_720p.m3u8")
                               .replace("edge-hls.doppiocdn.org/hls/", "media-hls.doppiocdn.org/b-hls-10/");
                Logger.log("[EXOPLAYER_CACHE] 🎯 强制选择720p: " + finalUrl);
            }
            
            // 构建MediaItem
            p_2 mediaItem = p_2.c(finalUrl);
            
            // 添加播放状态监听器
            player.h(new u1.x_2.d_2() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    switch (playbackState) {
                        case 2: // 缓冲中
                            Logger.log("[EXOPLAYER_CACHE] 🔄 正在缓存分片...");
                            break;
                        case 3: // 就绪
                            Logger.log("[EXOPLAYER_CACHE] ✅ 分片缓存就绪，继续播放");
                            break;
                        case 4: // 结束
                            Logger.log("[EXOPLAYER_CACHE] 🏁 播放结束");
                            break;
                    }
                }
                
                @Override
                public void onPlayerError(v_2 error) {
                    Logger.log("[EXOPLAYER_CACHE] ❌ 播放错误: " + error.getMessage());
                    Throwable cause = error.getCause();
                    if (cause instanceof a2.t_2) {
                        a2.t_2 httpEx = (a2.t_2) cause;
                        Logger.log("[EXOPLAYER_CACHE] HTTP " + httpEx.d + " url=" + httpEx.b.a);
                    } else if (cause != null) {
                        Logger.log("[EXOPLAYER_CACHE] cause=" + cause.getClass().getSimpleName() + ": " + cause.getMessage());
                    }
                }
            });
            
            // 设置媒体源并开始播放
            player.s(mediaItem);
            player.prepare();
            player.setVolume(0f);
            player.c(1f);
            player.play();
            
            Logger.log("[EXOPLAYER_CACHE] ✅ ExoPlayer后台播放已启动: " + title);
            
            // 启动进度监控线程
            startMonitor();
            
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_CACHE] ❌ 后台播放启动失败: " + e.getMessage());
            e.printStackTrace();
            state = 1002;
            running = false;
        }
    }
    
    /**
     * 初始化ExoPlayer相关组件
     */
    private void initPlayer() {
        try {
            // 缓存使用的数据库提供者
            z1.c_2 databaseProvider = new z1.c_2(context);
            
            // 创建缓存实例
            segmentCache = new t_2(
                exoCacheDir,
                new b2.r_2(),
                databaseProvider
            );
            
            // 配置HTTP数据源工厂（带Referer等请求头）
            c2.a_2.b_2 httpDataSourceFactory = new c2.a_2.b_2(
                SerLive.getHttpClient()
            );
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 18_5 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/18.5 Mobile/15E148 Safari/604.1");
            headers.put("Accept", "*/*");
            headers.put("Origin", "https://zh.stripchat.global");
            // The referer is null when the object is built by the directory constructor, because
            // that path never assigns it.
            if (referer != null) {
                headers.put("Referer", referer);
            }
            headers.put("Sec-Fetch-Site", "cross-site");
            headers.put("Sec-Fetch-Mode", "cors");
            headers.put("Sec-Fetch-Dest", "empty");
            headers.put("Accept-Encoding", "gzip, deflate, br, zstd");
            headers.put("Accept-Language", "zh-CN,zh;q=0.9");
            headers.put("Pragma", "no-cache");
            headers.put("Cache-Control", "no-cache");
            headers.put("Priority", "u=1, i");
            headers.put("Sec-Ch-Ua", "\"Chromium\";v=\"130\", \"Google Chrome\";v=\"130\", \"Not?A_Brand\";v=\"99\"");
            headers.put("Sec-Ch-Ua-Mobile", "?0");
            headers.put("Sec-Ch-Ua-Platform", "\"macOS\"");
            httpDataSourceFactory.b(headers);
            
            // 包装HTTP数据源工厂
            SanitizingDataSource.Factory sanitizingDataSourceFactory = new SanitizingDataSource.Factory(httpDataSourceFactory);

            // 创建缓存数据源工厂
            b2.c_2.c_3 cacheDataSourceFactory = 
                new b2.c_2.c_3()
                    .g(segmentCache)
                    .k(sanitizingDataSourceFactory)
                    .j(2);
            n_2 trackSelector = new n_2(context);
            
            // 限制视频尺寸范围并优先H.264
            trackSelector.e0(
                  trackSelector
                  .J()
                  .f()
                  .k0(1920, 1080)
                  .l0(854, 480)
                  .m0("video/avc")
                  .J()
            );
           
            
            // 创建ExoPlayer实例
            o2.r_2 mediaSourceFactory =  new o2.r_2(cacheDataSourceFactory); 
            
             
            player =
            new w_2.b_2(context)
            .i(trackSelector)
            .h(mediaSourceFactory)
            .g();
     

            
           
            Logger.log("[EXOPLAYER_CACHE] ✅ ExoPlayer后台播放组件初始化完成（已启用GZIP解压缩、标签过滤、Referer头、优选480p+码率）");
      
            
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_CACHE] ❌ 初始化ExoPlayer组件失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 释放ExoPlayer资源
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }
    
    /**
     * 暂停ExoPlayer（主线程操作）
     */
    private void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }
    
    /**
     * 在后台线程中执行打包操作
     */
    private void packInBackground() {
        // The order matters: the .exo files are copied to segments, the list is built from those
        // segments, and then cleanTempFiles deletes both the segments and the cache. It does so
        // only once the MP4 exists; without it the task fails and the recording is kept.
        try {
            convertExoToTs();
            concatSegments();
            if (!new File(StoragePaths.videoDir, title + ".mp4").exists()) {
                throw new IllegalStateException("no MP4 was written");
            }
            cleanTempFiles();
            
            // 更新状态
            packing = false;
            done = true;
            state = 1003;
            Logger.log("[EXOPLAYER_CACHE] ✅ 打包完成: " + title);
            
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_CACHE] ❌ 打包失败: " + e.getMessage());
            packing = false;
            state = 1002;
        }
    }
    
    /**
     * 启动播放任务（在主线程中执行）
     */
    private void startPlaybackTask() {
        startBackgroundPlayback();
    }
    
    /**
     * 监控缓存进度
     * 此监控线程只读取文件大小，不访问ExoPlayer
     */
    private void monitorCacheProgress() {
        Logger.log("[EXOPLAYER_CACHE] 📊 启动缓存监控线程");
        
        // The loop ends once running becomes false. A thread still sleeping can run for up to 5
        // seconds more before it sees the change.
        while (running && !Thread.currentThread().isInterrupted()) {
            try {
                // 只更新进度，不访问ExoPlayer方法
                updateProgress();
                
                // 每5秒更新一次进度
                Thread.sleep(5000);
                
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the executor thread keeps its interrupted
                // status after the loop exits.
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                Logger.log("[EXOPLAYER_CACHE] ⚠️ 缓存监控异常: " + e.getMessage());
            }
        }
        
        Logger.log("[EXOPLAYER_CACHE] 📊 缓存监控线程结束");
    }
    
    /**
     * 在主线程中暂停播放
     */
    private void pausePlaybackOnMain() {
        if (player != null) {
            player.pause();
        }
    }
    
    /**
     * 合并TS文件为MP4
     * 目前只生成合并列表文件，实际合并尚未实现
     */
    private void concatSegments() {
        Logger.log("[EXOPLAYER_CACHE] 🔗 开始合并TS文件为MP4");
        
        try {
            // 收集TS分片
            File segmentsDir = new File(liveDir, "segments");
            File[] tsFiles = segmentsDir.listFiles((dir, name) -> name.endsWith(".ts"));
            
            if (tsFiles == null || tsFiles.length == 0) {
                Logger.log("[EXOPLAYER_CACHE] ⚠️ 未找到TS文件进行合并");
                return;
            }
            
            // 对TS文件按文件名排序（确保segment_000, segment_001...的顺序）
            Arrays.sort(tsFiles, (a, b) -> a.getName().compareTo(b.getName()));
            
            // 创建合并列表文件（FFmpeg concat格式）
            File concatListFile = new File(liveDir, "concat_list.txt");
            StringBuilder listContent = new StringBuilder();
            
            for (File tsFile : tsFiles) {
                // Each line uses the form file '<absolute path>'. A path that contains a single
                // quote would break this quoting.
                listContent.append("file '").append(tsFile.getAbsolutePath()).append("'\n");
            }
            
            // 写入合并列表文件
            try {
                FileOutputStream fos = new FileOutputStream(concatListFile);
                fos.write(listContent.toString().getBytes(StandardCharsets.UTF_8));
                fos.close();
            } catch (Exception e) {
                Logger.log("[EXOPLAYER_CACHE] ❌ 写入合并列表失败: " + e.getMessage());
                return;
            }
            
            // 目标MP4文件（尚未写入）
            File outputMp4 = new File(StoragePaths.videoDir, title + ".mp4");
            
            Logger.log("[EXOPLAYER_CACHE] ⚠️ FFmpeg合并功能待完善，暂时跳过");
            Logger.log("[EXOPLAYER_CACHE] 📁 TS文件已保存在: " + segmentsDir.getAbsolutePath());
        
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_CACHE] ❌ 合并异常: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 启动监控线程
     */
    private void startMonitor() {
        executor.execute(this::monitorCacheProgress);
    }
    
    /**
     * 更新下载进度和文件信息
     */
    private void updateProgress() {
        try {
            if (exoCacheDir.exists()) {
                long totalSize = computeSize(exoCacheDir);
                this.length = totalSize;
                
                // 以缓存的MB数作为进度，最多99
                this.progress = (int) Math.min(99, totalSize/ 1024 / 1024);
                
                if (totalSize > 0) {
                    Logger.log("[EXOPLAYER_CACHE] 📊 缓存进度: " + (totalSize / 1024) / 1024 + " MB");
                }
            }
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_CACHE] ⚠️ 更新进度失败: " + e.getMessage());
        }
    }
    
    /**
     * 计算目录大小
     */
    private long computeSize(File dir) {
        long size = 0;
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        size += file.length();
                    } else if (file.isDirectory()) {
                        // Recursion includes files in subdirectories, so the total covers the
                        // whole cache tree.
                        size += computeSize(file);
                    }
                }
            }
        }
        return size;
    }
    
    /**
     * 清理临时文件
     */
    private void cleanTempFiles() {
        Logger.log("[EXOPLAYER_CACHE] 🧹 清理临时文件");
        
        try {
            // 清理TS分片文件夹
            File segmentsDir = new File(liveDir, "segments");
            if (segmentsDir.exists()) {
                FileUtils.deleteRecursively(segmentsDir);
            }
            
            // 清理合并列表文件
            File concatListFile = new File(liveDir, "concat_list.txt");
            if (concatListFile.exists()) {
                concatListFile.delete();
            }
            
            // 清理ExoPlayer缓存文件夹
            if (exoCacheDir.exists()) {
                FileUtils.deleteRecursively(exoCacheDir);
            }
            
            Logger.log("[EXOPLAYER_CACHE] ✅ 临时文件清理完成");
            
        } catch (Exception e) {
            Logger.log("[EXOPLAYER_CACHE] ⚠️ 清理临时文件失败: " + e.getMessage());
        }
    }
    
    /**
     * Deletes the whole task: playback stops, done is set, the player is released on the main
     * thread, and the entire live directory is removed, including any segments not yet packed.
     */
    @Override
    public void pause() {
        Logger.log("[EXOPLAYER_CACHE] 🗑️ 删除ExoPlayer缓存下载: " + title);
        stop();
        done = true;
        mainHandler.post(this::releasePlayer);
        // 释放ExoPlayer缓存
        if (segmentCache != null) {
            try {
                segmentCache.w();
            } catch (Exception e) {
                Logger.log("[EXOPLAYER_CACHE] ⚠️ 清理缓存失败: " + e.getMessage());
            }
        }
        
        // 删除Live目录
        if (liveDir.exists()) {
            FileUtils.deleteRecursively(liveDir);
        }
    }
    
    @Override
    public boolean isRunning() {
        return running;
    }
    
    @Override
    public void setResumable(boolean resumable) {
        // Only a true argument acts: it stops playback. Passing false leaves the task unchanged.
        if (resumable) {
            stop();
        }
    }
    
    @Override
    public boolean isPaused() {
        return stopped;
    }
    
    @Override
    public File getFile() {
        return liveDir;
    }
    
    /**
     * Reports the packing flag, not the done flag, so this is true from the start of resume()
     * until packInBackground ends, and false again after a finished pack.
     */
    @Override
    public boolean isCompleted() {
        return packing;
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
        return String.valueOf(length);
    }
    
    @Override
    public int getState() {
        return state;
    }
    
    @Override
    public void setState(int newState) {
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
     * Starts packing rather than resuming playback. The player is paused on the main thread, and
     * the file work runs on a new thread, so the two steps are not ordered: copying may begin
     * while the pause is still queued.
     */
    @Override
    public void resume() {
        Logger.log("[EXOPLAYER_CACHE] 📦 开始打包ExoPlayer缓存下载: " + title);
        packing = true;
        state = 1005;
        
        // 在主线程中暂停ExoPlayer
        mainHandler.post(this::pausePlayer);
        
        // 在后台线程中执行打包操作
        new Thread(this::packInBackground).start();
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
        return done;
    }
    
    @Override
    public String getReferer() {
        // Returns the stream URL, not the referer passed to the constructor, so callers rebuilding
        // a task from this value get the M3U8 address in the referer slot.
        return this.url;
    }
    
    @Override
    public String getOriginUrl() {
        return "";
    }
    
    // ==================== 控制方法 ====================
    
    /**
     * 启动后台播放缓存
     */
    @Override
    public void start() {
        // This check runs before the post, so two quick calls both pass it. running only becomes
        // true once startBackgroundPlayback runs on the main thread.
        if (running) {
            Logger.log("[EXOPLAYER_CACHE] ⚠️ 下载已在运行中");
            return;
        }
        
        Logger.log("[EXOPLAYER_CACHE] ▶️ 开始ExoPlayer后台缓存: " + title);
        
        // 在主线程中启动ExoPlayer
        mainHandler.post(this::startPlaybackTask);
    }
    
    /**
     * 停止播放
     */
    @Override
    public void stop() {
        Logger.log("[EXOPLAYER_CACHE] ⏹️ 停止ExoPlayer缓存下载: " + title);
        // Clearing running ends the monitor loop, and the pause is posted because the player must
        // be used from the main thread.
        running = false;
        stopped = true;
        state = 1002;
        
        // 在主线程中暂停ExoPlayer
        mainHandler.post(this::pausePlaybackOnMain);
    }
    
    /**
     * 构造函数 - 从现有liveDir恢复
     */
    public ExoCacheDownloader(File liveDir) {
        this.liveDir = liveDir;
        this.context = App.getContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
        
        // 创建ExoPlayer缓存目录
        exoCacheDir = new File(liveDir, "exo_cache");
        if (!exoCacheDir.exists()) {
            exoCacheDir.mkdirs();
        }
        
        // 尝试从config文件恢复基本信息
        File configFile = new File(liveDir, "config");
        if (configFile.exists()) {
            try {
                byte[] configData = FileUtils.readBytes(configFile);
                String configStr = new String(configData, StandardCharsets.UTF_8);
                
                // Fields missing from the config become empty strings, not the fallback values
                // below. Those fallbacks apply only when the file is absent or cannot be read.
                ident = extractJsonValue(configStr, "ident");
                title = extractJsonValue(configStr, "title");
                url = extractJsonValue(configStr, "url");
                
                Logger.log("[EXOPLAYER_CACHE] 🔄 从目录恢复ExoPlayer缓存下载器: " + title);
            } catch (Exception e) {
                Logger.log("[EXOPLAYER_CACHE] ❌ 读取配置文件失败: " + e.getMessage());
                // 从目录名提取
                ident = liveDir.getName().replace("live", "");
                title = "未知标题";
                url = "";
            }
        } else {
            // 从目录名提取
            ident = liveDir.getName().replace("live", "");
            title = "未知标题";
            url = "";
        }
        initPlayer();
    }
}
