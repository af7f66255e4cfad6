/*
 * Stand-in for the FFmpegCommand library's empty callback (com.coder.ffmpeg), whose native library
 * is not served. The work goes to the ffmpeg program of the served org.bytedeco:ffmpeg package.
 */
package com.coder.ffmpeg.call;

/**
 * Does nothing on every event; callers override the ones they need.
 */
public class CommonCallBack implements IFFmpegCallBack {
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int progress, long pts) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(int code, String msg) {
    }

    @Override
    public void onCancel() {
    }
}
