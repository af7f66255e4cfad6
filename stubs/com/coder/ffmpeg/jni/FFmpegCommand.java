/*
 * Stand-in for the FFmpegCommand library's JNI entry (com.coder.ffmpeg), whose native library is
 * not served. Each command goes to the ffmpeg program of the served org.bytedeco:ffmpeg package
 * (Loader.load(ffmpeg.class) gives its path), run as a child process.
 */
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.IFFmpegCallBack;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCommand {
    public static final FFmpegCommand INSTANCE = new FFmpegCommand();

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    private static String program;

    private FFmpegCommand() {
    }

    /**
     * Runs cmd (cmd[0] is "ffmpeg") and waits for it. Returns ffmpeg's exit code, 0 on success, or
     * -1 when the program could not be started.
     */
    public int runCmd(String[] cmd) {
        return run(cmd, null);
    }

    /**
     * Runs cmd and waits for it, telling cb onStart, onProgress while ffmpeg writes (when the
     * input's duration is known), then onComplete on exit code 0 or onError(code, last log lines).
     */
    public void runCmd(String[] cmd, IFFmpegCallBack cb) {
        run(cmd, cb);
    }

    private static synchronized String program() {
        if (program == null) {
            program = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
        }
        return program;
    }

    private int run(String[] cmd, IFFmpegCallBack cb) {
        List<String> args = new ArrayList<>();
        Process process;
        try {
            args.add(program());
            // Progress goes to stdout as key=value lines; the log stays on stderr.
            args.add("-nostdin");
            args.add("-nostats");
            args.add("-progress");
            args.add("pipe:1");
            for (int i = 1; i < cmd.length; i++) {
                args.add(cmd[i]);
            }
            process = new ProcessBuilder(args).start();
        } catch (Throwable e) {
            if (cb != null) {
                cb.onError(-1, String.valueOf(e));
            }
            return -1;
        }
        if (cb != null) {
            cb.onStart();
        }

        final ArrayDeque<String> log = new ArrayDeque<>();
        final long[] durationUs = {0};
        final Process p = process;
        Thread errReader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    synchronized (log) {
                        Matcher m = DURATION.matcher(line);
                        if (durationUs[0] == 0 && m.find()) {
                            durationUs[0] = (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                                    + Double.parseDouble(m.group(3))) * 1000000);
                        }
                        log.add(line);
                        if (log.size() > 8) {
                            log.poll();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        });
        errReader.start();

        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (cb == null || !line.startsWith("out_time_us=")) {
                    continue;
                }
                long us;
                long total;
                try {
                    us = Long.parseLong(line.substring(12).trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                synchronized (log) {
                    total = durationUs[0];
                }
                if (total > 0 && us >= 0) {
                    cb.onProgress((int) Math.min(100, us * 100 / total), us);
                }
            }
        } catch (Exception ignored) {
        }

        int code;
        try {
            code = p.waitFor();
            errReader.join();
        } catch (InterruptedException e) {
            p.destroy();
            Thread.currentThread().interrupt();
            if (cb != null) {
                cb.onCancel();
            }
            return -1;
        }
        if (cb != null) {
            if (code == 0) {
                cb.onComplete();
            } else {
                synchronized (log) {
                    cb.onError(code, String.join("\n", log));
                }
            }
        }
        return code;
    }
}
