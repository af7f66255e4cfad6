/*
 * Stand-in for the FFmpegCommand library's command builders (com.coder.ffmpeg), whose native
 * library is not served. The commands it builds are run by FFmpegCommand with the ffmpeg program
 * of the served org.bytedeco:ffmpeg package.
 */
package com.coder.ffmpeg.utils;

public class FFmpegUtils {
    public static final FFmpegUtils INSTANCE = new FFmpegUtils();

    private FFmpegUtils() {
    }

    /**
     * Joins the files named in the concat list input (lines "file 'name'", relative names taken
     * from the list's folder) into output, copying the streams without re-encoding.
     */
    public String[] concatVideo(String input, String output) {
        return new String[]{"ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", input, "-c", "copy", output};
    }
}
