/*
 * Stand-in for the FFmpegCommand library's callback (com.coder.ffmpeg), whose native library is
 * not served. FFmpegCommand hands each command to the ffmpeg program of the served
 * org.bytedeco:ffmpeg package and reports through this interface.
 */
package com.coder.ffmpeg.call;

public interface IFFmpegCallBack {
    void onStart();

    /**
     * @param progress percent done, 0-100
     * @param pts      output time reached, in microseconds
     */
    void onProgress(int progress, long pts);

    void onComplete();

    void onError(int code, String msg);

    void onCancel();
}
