/*
 * Joins a concat list of downloaded media pieces into one MP4 by handing FFmpeg argument arrays to
 * FFmpegCommand.runCmd. It offers four paths: full re-encode, stream-copy remux, a minimal copy,
 * and a two-step fMP4 path that first byte-joins the init file and the segments, then rewrites the
 * result with FFmpeg. Each public entry validates the list, builds arguments and calls
 * executeCommand. executeCommand registers a MergeTask under a generated id in a shared static map
 * and relays FFmpeg callbacks to the PlaybackCallback. Callbacks read the task's cancelled flag
 * before relaying, and the error, complete and cancel callbacks remove the task from the map.
 */
package app.download;

import android.util.Log;

import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 现代化 FFmpeg 视频合并工具
 */
public abstract class FFmpegMerger {


    private static final String TAG = "ModernFFmpeg";
    // 存储活跃的合并任务
    private static final Map<String, MergeTask> tasks = new ConcurrentHashMap<>();
    /**
     * Gives each id a distinct suffix, so two tasks started in the same millisecond on different
     * threads still get different ids.
     */
    private static final AtomicLong idCounter = new AtomicLong(0);

    /**
     * 合并任务信息
     */
    private static class MergeTask {
        String taskId;
        String outputPath;
        PlaybackCallback listener;
        long startTime;
        /**
         * Set by executeCommand to the thread that called it, which is the caller of the public
         * merge method.
         */
        Thread thread;
        /**
         * Volatile so that a write from one thread is seen by the FFmpeg callbacks, which read it
         * before relaying anything to the listener.
         */
        volatile boolean cancelled = false;

        MergeTask(String taskId, String outputPath, PlaybackCallback listener) {
            this.taskId = taskId;
            this.outputPath = outputPath;
            this.listener = listener;
            this.startTime = System.currentTimeMillis();
        }
    }

    /**
     * 获取活跃任务表
     */
    static Map<String, MergeTask> getTasks(){
        // Returns the live shared map, not a copy, so removals made through it change the state
        // that every callback sees.
        return tasks;
    }

    /**
     * 清理任务记录
     */
    static void finishTask(String taskId) {
        // Callbacks end a task through this, so finishing and cleanup share one path that is
        // harmless to repeat.
        cleanupTask(taskId);
    }


    private static String generateTaskId() {
        // Millisecond clock plus counter, e.g. a clock of 1700 and a third call give
        // "ffmpeg_1700_3"; the counter alone keeps ids unique.
        return "ffmpeg_" + System.currentTimeMillis() + "_" + idCounter.incrementAndGet();
    }

    /**
     * 构建兼容性命令
     */
    private static String[] buildCompatArgs(String inputList, String outputFile) {
        // Re-encodes everything into H.264 baseline level 3.1 with yuv420p video and stereo 44.1
        // kHz AAC at 96k audio. "-safe 0" lets the concat demuxer accept absolute and unusual
        // paths, and "-y" overwrites an existing output.
        return new String[]{
                "-y",
                "-loglevel", "error",
                "-f", "concat",
                "-safe", "0",
                "-i", inputList,
                "-c:v", "libx264",
                "-preset", "ultrafast",
                "-crf", "28",
                "-profile:v", "baseline",
                "-level", "3.1",
                "-pix_fmt", "yuv420p",
                "-c:a", "aac",
                "-ar", "44100",
                "-ac", "2",
                "-b:a", "96k",
                "-avoid_negative_ts", "make_zero",
                outputFile
        };
    }

    /**
     * 构建重新封装命令
     */
    private static String[] buildRemuxArgs(String inputList, String outputFile) {
        // Stream-copies without re-encoding. genpts rebuilds missing timestamps, faststart moves
        // the index to the file start, and the larger muxing queue and probe sizes help with
        // irregular input.
        return new String[]{
                "-y",
                "-loglevel", "error",
                "-f", "concat",
                "-safe", "0",
                "-fflags", "+genpts",
                "-i", inputList,
                "-c", "copy",
                "-avoid_negative_ts", "make_zero",
                "-max_muxing_queue_size", "1024",
                "-movflags", "+faststart",
                "-fflags", "+discardcorrupt",
                "-probesize", "32M",
                "-analyzeduration", "10M",
                outputFile
        };
    }

    /**
     * 构建直接复制命令
     */
    private static String[] buildCopyArgs(String inputList, String outputFile) {
        // Stream-copy with the fewest options and all FFmpeg logging silenced, so failures show
        // only through the callbacks.
        return new String[]{
                "-y",
                "-loglevel", "quiet",
                "-f", "concat",
                "-safe", "0",
                "-i", inputList,
                "-c", "copy",
                "-avoid_negative_ts", "make_zero",
                outputFile
        };
    }

    /**
     * 清理任务记录
     */
    private static void cleanupTask(String taskId) {
        // remove returns null when the id is absent, so calling this twice, or for a task never
        // registered, only skips the log line.
        MergeTask task = tasks.remove(taskId);
        if (task != null) {
            Log.i(TAG, "🧹 清理任务: " + taskId);
        }
    }

    /**
     * 兼容性合并 - 重新编码
     */
    public static String mergeCompatible(String inputList, String outputFile, PlaybackCallback listener) {
        // The id is created before validation and returned on every path, even when no task was
        // ever registered under it.
        String taskId = generateTaskId();
        Log.i(TAG, "开始兼容性合并任务 [" + taskId + "]: " + inputList + " -> " + outputFile);

        try {
            // 验证输入文件
            if (!validateInputs(inputList)) {
                if (listener != null) {
                    listener.onError(-1, "输入文件验证失败");
                }
                // Validation failed before executeCommand ran, so nothing is in the task map and
                // no cleanup is needed.
                return taskId;
            }

            // 构建兼容性命令
            String[] cmd = buildCompatArgs(inputList, outputFile);
            Log.i(TAG, "执行兼容性命令 [" + taskId + "]: " + String.join(" ", cmd));

            // Registers the task and starts FFmpeg; this method catches its own exceptions, so the
            // catch below sees only errors from the steps before it.
            executeCommand(cmd, listener, taskId, outputFile);
            return taskId;

        } catch (Exception e) {
            Log.e(TAG, "兼容性合并任务异常 [" + taskId + "]: " + e.getMessage());
            if (listener != null) {
                listener.onError(-1, "兼容性合并任务异常: " + e.getMessage());
            }
            // Removal is a no-op here unless the task had already been registered.
            cleanupTask(taskId);
            return taskId;
        }
    }

    /**
     * LL-HLS fMP4 专用合并
     * 分两步：1. 创建 fragmented MP4，2. 转换为可拖动 MP4
     */
    public static void mergeLlHls(String inputList, String outputFile, PlaybackCallback listener) {
        String taskId = generateTaskId();
        Log.i(TAG, "🎯 EDDY_MERGE 开始 LL-HLS fMP4 两步合并 [" + taskId + "]: " + inputList + " -> " + outputFile);

        try {
            // 验证输入文件
            if (!validateInputs(inputList)) {
                if (listener != null) {
                    listener.onError(-1, "输入文件验证失败");
                }
                return;
            }

            // 第一步：创建临时的 fragmented MP4
            String tempFragmentedFile = outputFile.replace(".mp4", "_fragmented.mp4");

            // The temp name comes from the output name, e.g. "/d/out.mp4" becomes
            // "/d/out_fragmented.mp4". Step 1 writes it without FFmpeg.
            boolean step1Success = createFragmentedMp4(inputList, tempFragmentedFile);
            if (!step1Success) {
                Log.e(TAG, "❌ EDDY_MERGE Step 1 失败: fragmented MP4 创建失败");
                // Drops whatever partial temp output step 1 left before reporting the error.
                new File(tempFragmentedFile).delete();
                if (listener != null) {
                    listener.onError(-1, "fragmented MP4 创建失败");
                }
                return;
            }

            Log.i(TAG, "✅ EDDY_MERGE Step 1 完成: fragmented MP4 创建成功");

            // 第二步：转换为可拖动的 MP4
            // convertToMp4 returns once ffmpeg has ended, so the temp file is no longer needed.
            convertToMp4(tempFragmentedFile, outputFile, listener, taskId);
            new File(tempFragmentedFile).delete();

        } catch (Exception e) {
            Log.e(TAG, "EDDY_MERGE LL-HLS fMP4 合并异常 [" + taskId + "]: " + e.getMessage());
            if (listener != null) {
                listener.onError(-1, "EDDY_MERGE LL-HLS fMP4 合并异常: " + e.getMessage());
            }
            // Removes the task if step 2 had already registered it under this id.
            cleanupTask(taskId);
        }
    }

    /**
     * Step 1: 创建 fragmented MP4 (手动拼接初始化文件与片段)
     */
    private static boolean createFragmentedMp4(String inputList, String outputFile) {
        Log.i(TAG, "🔧 EDDY_MERGE Step 1: 开始创建 fragmented MP4");

        try {
            // 读取文件列表
            List<String> fileList = readConcatList(inputList);
            // readConcatList also returns an empty list when the file can't be read, so both cases
            // stop here.
            if (fileList.isEmpty()) {
                Log.e(TAG, "❌ EDDY_MERGE 文件列表为空");
                return false;
            }

            // 找到初始化文件和片段文件
            String initFile = null;
            List<String> segmentFiles = new ArrayList<>();

            // Any path containing "init" or "extmapUrl" counts as the init file. If several match,
            // the last one wins, and the earlier ones are left out of the segment list.
            for (String file : fileList) {
                if (file.contains("init") || file.contains("extmapUrl")) {
                    initFile = file;
                    Log.i(TAG, "🗺️ EDDY_MERGE 找到初始化文件: " + file);
                } else {
                    segmentFiles.add(file);
                }
            }

            if (initFile == null) {
                Log.w(TAG, "⚠️ EDDY_MERGE 未找到初始化文件，使用第一个文件作为初始化文件");
                // With no match, the first listed file becomes the init file and the rest, in
                // order, become segments. subList is a view of fileList, which is not changed
                // afterwards.
                initFile = fileList.get(0);
                segmentFiles = fileList.subList(1, fileList.size());
            }

            // 第一步：复制初始化文件作为基础
            File initFileObj = new File(initFile);
            File outputFileObj = new File(outputFile);

            // copyFile creates or truncates the output, so the result always starts with exactly
            // the init file's bytes.
            if (!copyFile(initFileObj, outputFileObj)) {
                Log.e(TAG, "❌ EDDY_MERGE 复制初始化文件失败");
                return false;
            }

            Log.i(TAG, "✅ EDDY_MERGE 初始化文件复制完成: " + initFileObj.length() + " bytes");

            // 第二步：逐个追加媒体片段
            try (FileOutputStream fos = new FileOutputStream(outputFileObj, true)) {
                // The output is reopened in append mode, so the init bytes stay and each segment's
                // bytes follow in list order. The buffer is shared across segments.
                byte[] buffer = new byte[8192];
                for (String segmentFile : segmentFiles) {
                    File segment = new File(segmentFile);
                    // A missing segment is skipped rather than failing the join; an existing empty
                    // segment adds nothing.
                    if (!segment.exists()) {
                        Log.w(TAG, "⚠️ EDDY_MERGE 片段文件不存在，跳过: " + segmentFile);
                        continue;
                    }

                    try (FileInputStream fis = new FileInputStream(segment)) {
                        int bytesRead;
                        while ((bytesRead = fis.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                        }
                    }

                    Log.d(TAG, "📎EDDY_MERGE 追加片段: " + segment.getName() + " (" + segment.length() + " bytes)");
                }
            }

            Log.i(TAG, "✅ EDDY_MERGE fragmented MP4 创建完成: " + outputFileObj.length() + " bytes");
            return true;

        } catch (Exception e) {
            Log.e(TAG, "❌ EDDY_MERGE 创建 fragmented MP4 失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * 复制文件的辅助方法
     */
    private static boolean copyFile(File source, File target) {
        try (FileInputStream fis = new FileInputStream(source);
             FileOutputStream fos = new FileOutputStream(target)) {

            // The target is opened without append, so an old file is overwritten from the start.
            // Any IOException, including a missing source, gives false.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            return true;

        } catch (IOException e) {
            Log.e(TAG, "❌ 文件复制失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * Step 2: 转换为可拖动的 MP4
     */
    private static void convertToMp4(String inputFile, String outputFile, PlaybackCallback listener, String taskId) {
        Log.i(TAG, "🔧 EDDY_MERGE Step 2: 转换为可拖动的 MP4 (PRELOAD-HINT优化)");

        // Takes the single joined file as input, not a concat list. Streams are copied while
        // timestamps are regenerated and DTS is ignored, and faststart+frag_keyframe sets the moov
        // placement and keyframe fragmenting.
        String[] cmd = {
                "-y",
                "-loglevel", "error",
                "-i", inputFile,

                // 视频流处理
                "-c", "copy",                    // 保持无损复制
                "-avoid_negative_ts", "make_zero", // 修复时间戳问题
                "-fflags", "+genpts+igndts",      // 重新生成时间戳，忽略DTS

                // MP4拖动优化
                "-movflags", "faststart+frag_keyframe", // faststart将moov移到前 + 关键帧分片
                "-max_muxing_queue_size", "1024",  // 增大复用队列

                // 时间同步
                "-vsync", "cfr",                   // 恒定帧率
                "-r", "30",                        // 输出帧率 30

                outputFile
        };

        Log.i(TAG, "EDDY_MERGE 执行 Step 2 命令 [" + taskId + "]: " + String.join(" ", cmd));
        // Reuses the caller's task id, so the two steps are tracked as one task and the listener
        // gets the final callbacks.
        executeCommand(cmd, listener, taskId, outputFile);
    }
    /**
     * 重新封装 - 用于普通合并
     */
    public static String remux(String inputList, String outputFile, PlaybackCallback listener) {
        // Same flow as mergeCompatible, but it uses the stream-copy remux arguments and passes the
        // raw exception message to the listener.
        String taskId = generateTaskId();
        try {

            if (!validateInputs(inputList)) {
                if (listener != null) listener.onError(-1, "输入文件验证失败");
                return taskId;
            }

            String[] cmd = buildRemuxArgs(inputList, outputFile);
            Log.i(TAG, "执行命令 [" + taskId + "]: " + String.join(" ", cmd));

            executeCommand(cmd, listener, taskId, outputFile);
            return taskId;
        } catch (Exception e) {
            Log.e(TAG, "现代化 FFmpeg 执行失败 [" + taskId + "]: " + e.getMessage());
            if (listener != null) {
                listener.onError(-1, e.getMessage());
            }
            cleanupTask(taskId);
            return taskId;
        }
    }

    public static void remuxQuietly(String inputList, String outputFile, PlaybackCallback listener) {
        // Runs remux with the same remux arguments and ignores the returned task id.
        remux(inputList, outputFile, listener);
    }

    /**
     * 超级稳定合并 - 直接使用concat格式
     */
    public static String mergeUltraStable(String inputList, String outputFile, PlaybackCallback listener) {
        // Same flow as the other entries, but it uses buildCopyArgs, which has the fewest options
        // and no FFmpeg log output.
        String taskId = generateTaskId();
        Log.i(TAG, "开始超级稳定合并任务 [" + taskId + "]: " + inputList + " -> " + outputFile);

        try {
            // 验证输入文件
            if (!validateInputs(inputList)) {
                if (listener != null) {
                    listener.onError(-1, "输入文件验证失败");
                }
                return taskId;
            }

            // 直接使用concat格式复制流
            String[] cmd = buildCopyArgs(inputList, outputFile);
            Log.i(TAG, "执行超级稳定命令 [" + taskId + "]: " + String.join(" ", cmd));

            executeCommand(cmd, listener, taskId, outputFile);
            return taskId;

        } catch (Exception e) {
            Log.e(TAG, "超级稳定合并任务异常 [" + taskId + "]: " + e.getMessage());
            if (listener != null) {
                listener.onError(-1, "超级稳定合并任务异常: " + e.getMessage());
            }
            cleanupTask(taskId);
            return taskId;
        }
    }

    /**
     * 读取文件列表
     */
    private static List<String> readConcatList(String listPath) {
        List<String> files = new ArrayList<>();

        try (BufferedReader reader = new BufferedReader(new FileReader(listPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Only lines of the exact form file '...' are kept, after trimming. The path is
                // the text between the quotes, e.g. "file 'a.m4s'" gives "a.m4s". Double-quoted or
                // unquoted lines are ignored.
                if (!line.isEmpty() && line.startsWith("file '") && line.endsWith("'")) {
                    // 提取文件路径
                    // A relative path is taken from the list's folder, as validateInputs takes it.
                    String filePath = line.substring(6, line.length() - 1);
                    if (!new File(filePath).isAbsolute()) filePath = new File(new File(listPath).getParentFile(), filePath).getPath();
                    // For example, list /data/m/list.txt with "a.m4s" yields /data/m/a.m4s;
                    // absolute paths are kept as written.
                    files.add(filePath);
                }
            }
        } catch (IOException e) {
            // A read error is only logged, and the lines collected before it are still returned.
            Log.e(TAG, "❌ 读取文件列表失败: " + e.getMessage());
        }

        return files;
    }

    /**
     * 执行 FFmpeg 命令的通用方法
     */
    private static void executeCommand(String[] cmd, PlaybackCallback listener, String taskId, String outputFile) {
        try {
            // The task is put in the map before runCmd so that every callback can look it up by id
            // and read its cancelled flag.
            MergeTask task = new MergeTask(taskId, outputFile, listener);
            task.thread = Thread.currentThread(); // 记录当前线程
            tasks.put(taskId, task);

            Log.i(TAG, "🚀 EDDY_MERGE 启动FFmpeg任务 [" + taskId + "]: " + String.join(" ", cmd));
            Log.i(TAG, "📊 EDDY_MERGE 当前活跃任务数: " + tasks.size());

            // 使用FFmpegCommand.runCmd来应用回调
            FFmpegCommand.runCmd(cmd, new IFFmpegCallBack() {
                @Override
                    public void onStart() {
                        // A null lookup, such as a task already removed, counts as not cancelled,
                        // so the listener is still called.
                        MergeTask currentTask = getTasks().get(taskId);
                        if (currentTask != null && currentTask.cancelled) {
                            Log.i(TAG, "⚠️ EDDY_MERGE 任务已被取消，跳过开始回调 [" + taskId + "]");
                            return;
                        }
                        Log.i(TAG, "▶️ EDDY_MERGE FFmpeg 开始执行 [" + taskId + "]");
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }

                @Override
                public void onProgress(int progress, long state) {
                    // The same cancelled check applies to each progress update; cancelled progress
                    // is logged at debug level only.
                    MergeTask currentTask = getTasks().get(taskId);
                    if (currentTask != null && currentTask.cancelled) {
                        Log.d(TAG, "⚠️ EDDY_MERGE 任务已被取消，跳过进度回调 [" + taskId + "]");
                        return;
                    }
                    Log.d(TAG, "📈 EDDY_MERGE FFmpeg 进度 [" + taskId + "]: " + progress + "%");
                    if (listener != null) {
                        listener.onProgress(progress, state);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    MergeTask currentTask = getTasks().get(taskId);
                    if (currentTask != null && currentTask.cancelled) {
                        Log.i(TAG, "⚠️ EDDY_MERGE 任务已被取消，跳过错误回调 [" + taskId + "]");
                        // Even a cancelled task is removed here, so an ended task does not stay in
                        // the map.
                        finishTask(taskId);
                        return;
                    }
                    Log.e(TAG, "❌ EDDY_MERGE FFmpegCommand 合并失败 [" + taskId + "]: " + errorCode + " " + errorMsg);
                    if (listener != null) {
                        listener.onError(errorCode, errorMsg);
                    }
                    // Removal happens after the listener is told, so the listener can still find
                    // the task in the map.
                    finishTask(taskId);
                }

                @Override
                public void onComplete() {
                    // Same pattern as onError: check cancelled, relay only if it is not set, then
                    // always remove the task.
                    MergeTask currentTask = getTasks().get(taskId);
                    if (currentTask != null && currentTask.cancelled) {
                        Log.i(TAG, "⚠️ EDDY_MERGE 任务已被取消，跳过完成回调 [" + taskId + "]");
                        finishTask(taskId);
                        return;
                    }
                    Log.i(TAG, "✅ EDDY_MERGE FFmpegCommand 合并成功 [" + taskId + "]");
                    if (listener != null) {
                        listener.onStop();
                    }
                    finishTask(taskId);
                }

                @Override
                public void onCancel() {
                    Log.i(TAG, "🛑 EDDY_MERGE FFmpeg 执行被取消 [" + taskId + "]");
                    if (listener != null) {
                        listener.onStart();
                    }
                    // This callback does not check the cancelled flag; it always relays to the
                    // listener and removes the task.
                    finishTask(taskId);
                }
            });

        } catch (Exception e) {
            // Covers exceptions thrown while registering or starting the command. The listener
            // gets code -1 and the task registered just above is removed.
            Log.e(TAG, "EDDY_MERGE FFmpegCommand 执行异常 [" + taskId + "]: " + e.getMessage());
            if (listener != null) {
                listener.onError(-1, e.getMessage());
            }
            cleanupTask(taskId);
        }
    }

    /**
     * 验证输入文件
     */
    private static boolean validateInputs(String inputList) {
        try {
            File listFile = new File(inputList);
            if (!listFile.exists()) {
                Log.e(TAG, "输入文件不存在: " + inputList);
                return false;
            }

            // The base for relative paths. If the list path has no parent this is null, and new
            // File(null, path) then resolves against the working directory.
            File listDir = listFile.getParentFile(); // 文件列表所在目录

            List<String> lines = Files.readAllLines(Paths.get(inputList));
            Log.i(TAG, "文件列表包含 " + lines.size() + " 行");

            int validFiles = 0;
            for (String line : lines) {
                line = line.trim();
                // Accepts any "file " line, quoted or not. For example, file "a.ts" gives "a.ts"
                // after the trim and the removal of all single and double quotes.
                if (line.startsWith("file ")) {
                    String filePath = line.substring(5).trim();

                    // 去掉可能存在的引号
                    filePath = filePath.replace("'", "").replace("\"", "");

                    // Logs the path as written in the list; the line below decides whether it is
                    // joined to the list's folder.
                    Log.d(TAG, "原始文件路径: [" + filePath + "]");

                    // 判断是否为绝对路径
                    File file;
                    if (new File(filePath).isAbsolute()) {
                        // 直接使用提供的绝对路径，不做拼接
                        file = new File(filePath);
                        Log.d(TAG, "使用绝对路径: [" + filePath + "]");
                    } else {
                        // 将相对路径拼接到列表目录
                        file = new File(listDir, filePath);
                        Log.d(TAG, "转换为绝对路径: [" + file.getAbsolutePath() + "]");
                    }

                    // A file counts only if it exists and is non-empty; a missing file reports
                    // length 0 in the log.
                    if (file.exists() && file.length() > 0) {
                        validFiles++;
                        Log.d(TAG, "✅ 有效文件: " + file.getAbsolutePath() + " (" + file.length() + " bytes)");
                    } else {
                        Log.w(TAG, "❌ 无效文件: " + file.getAbsolutePath() + " (存在: " + file.exists() + ", 大小: " + file.length() + ")");
                    }
                } else if (!line.isEmpty()) {
                    Log.d(TAG, "跳过非文件行: [" + line + "]");
                }
            }

            Log.i(TAG, "有效文件数量: " + validFiles + "/" + lines.size());
            // One usable file is enough, e.g. 3 file lines with 1 empty still pass. Lines that
            // aren't file lines, and blank lines, count in lines.size() but never in validFiles.
            return validFiles > 0;

        } catch (Exception e) {
            Log.e(TAG, "验证输入文件失败: " + e.getMessage());
            // Any exception, such as an unreadable list, makes validation fail instead of reaching
            // the caller.
            return false;
        }
    }

}
