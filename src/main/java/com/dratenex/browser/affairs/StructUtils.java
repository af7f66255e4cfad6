package com.dratenex.browser.affairs;

import java.util.Locale;

/**
 * Maps media format names (the MIME-like strings of SnifferUtils and Content-Type headers) to the
 * format codes of SnifferResultEntity and DLEntity, and back. Video codes lie in 1001..1099 and
 * audio codes in 1101..1199, which is how the sniffers derive type 101 or 102; m3u8 streams use
 * 1001 because they are merged into mp4.
 */
public class StructUtils {
    private static final int FORMAT_UNKNOWN = 0;

    // code, name, file extension
    private static final Object[][] FORMATS = {
            {1001, "video/mp4", "mp4"},
            {1002, "video/3gpp", "3gp"},
            {1003, "video/flv", "flv"},
            {1004, "video/mkv", "mkv"},
            {1005, "video/webm", "webm"},
            {1101, "audio/mp3", "mp3"},
            {1102, "audio/m4a", "m4a"},
            {1103, "audio/aac", "aac"},
            {1104, "audio/ogg", "ogg"},
            {1105, "audio/flac", "flac"},
            {1106, "audio/wav", "wav"},
    };

    // other names of the formats above
    private static final String[][] ALIASES = {
            {"audio/mpeg", "audio/mp3"},
            {"audio/acc", "audio/aac"},
            {"video/3gp", "video/3gpp"},
            {"video/x-flv", "video/flv"},
            {"video/x-matroska", "video/mkv"},
            {"audio/x-wav", "audio/wav"},
    };

    /**
     * Returns the format code of a name such as "video/mp4" or "audio/mpeg", or FORMAT_UNKNOWN
     * (0) for null, "unknow" and anything not listed; callers keep only codes above 0.
     */
    public static int GetFormatByString(String name) {
        if (name == null) {
            return FORMAT_UNKNOWN;
        }
        String s = name.trim().toLowerCase(Locale.US);
        for (String[] alias : ALIASES) {
            if (alias[0].equals(s)) {
                s = alias[1];
                break;
            }
        }
        for (Object[] f : FORMATS) {
            if (f[1].equals(s)) {
                return (Integer) f[0];
            }
        }
        return FORMAT_UNKNOWN;
    }

    /**
     * With suffix true, the file extension of a format code ("mp4"), used for file names and
     * labels; with false, its name as GetFormatByString reads it ("video/mp4"). An unknown code
     * gives "" or "unknow".
     */
    public static String GetStringByFormat(int format, boolean suffix) {
        for (Object[] f : FORMATS) {
            if ((Integer) f[0] == format) {
                return (String) (suffix ? f[2] : f[1]);
            }
        }
        return suffix ? "" : "unknow";
    }
}
