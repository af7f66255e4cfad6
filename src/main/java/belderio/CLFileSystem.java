/*
 * File helpers: a stream copy, recursive and media-aware deletes, whole-file reads and line
 * writes, extension checks and size formatting. Failures show up as return values rather than
 * exceptions, except in writeLineFile. The extension checks share hasExtension, which lowercases
 * the name, drops any query string and compares the text after the last dot with the lists below.
 */
package belderio;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/** File helpers. */
public class CLFileSystem {
    /**
     * Entries are lowercase and without a dot, because hasExtension compares them against exactly
     * that form.
     */
    private static final String[] VIDEO = {"mp4", "m3u8", "ts", "3gp", "mkv", "webm", "flv", "avi", "mov", "wmv", "m4v", "mpg", "mpeg", "rmvb"};
    private static final String[] AUDIO = {"mp3", "m4a", "aac", "wav", "ogg", "flac", "wma", "amr", "opus"};

    /** Copies src over dst; returns false when it could not. */
    public static boolean Copy_File(File src, File dst) {
        // Try-with-resources closes both streams even on failure. Opening dst truncates any
        // existing file, and a missing src also ends in false.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException ex) {
            CL.CLOGE("Copy_File", ex);
            return false;
        }
    }

    /** Deletes a folder with everything in it (or a plain file). */
    public static boolean DeleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, so the method then just deletes it. The results
        // for the children are ignored, so false only shows that dir itself stayed.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteDir(child);
            }
        }
        return dir.delete();
    }

    /** Deletes a file and tells the media store it is gone. */
    public static boolean DeleteFile(Context context, String path) {
        boolean ok = new File(path).delete();
        // The media scan runs whether or not the delete succeeded.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        return ok;
    }

    /** The whole file, or null when it can't be read. */
    public static byte[] ReadTextFile(File file) {
        try {
            // Returns raw bytes with no charset decoding.
            return Files.readAllBytes(file.toPath());
        } catch (IOException ex) {
            return null;
        }
    }

    /** Writes each string as one line. */
    public static void writeLineFile(List<String> lines, String path) throws IOException {
        // Overwrites the file, and every line, including the last, ends with "\n".
        try (Writer w = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                w.write(line);
                w.write("\n");
            }
        }
    }

    public static boolean isVideo(String name) {
        return hasExtension(name, VIDEO);
    }

    public static boolean isAudio(String name) {
        return hasExtension(name, AUDIO);
    }

    private static boolean hasExtension(String name, String[] exts) {
        if (name == null) {
            return false;
        }
        String path = name.toLowerCase(Locale.ROOT);
        // Cutting at '?' lets URLs match, so "a/b.mp4?x=1" gives "mp4". A name like "dir.v/file"
        // yields "v/file", which matches no extension.
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = path.substring(dot + 1);
        for (String e : exts) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** 1536 gives "1.5 KB". */
    public static String readableFileSize(long size) {
        // Sizes of zero or below return early, which also keeps log10 away from 0.
        if (size <= 0) {
            return "0 B";
        }
        final String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The group is floor(log base 1024 of size), capped at TB. For 1536, that is about 1.06,
        // giving 1, and 1536 / 1024 = 1.5 gives "1.5 KB". For 1023 the group is 0, giving "1,023
        // B" with the default locale's separator.
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }
}
