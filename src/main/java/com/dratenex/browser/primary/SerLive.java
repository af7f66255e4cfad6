package com.dratenex.browser.primary;

import android.content.Context;
import android.text.TextUtils;

import com.dratenex.browser.affairs.download.LiveDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import belderio.CL;
import okhttp3.OkHttpClient;

/**
 * The live-stream recordings of the app process: one LiveDownloader per stream address, and one
 * OkHttpClient that they all share.
 * <p>
 * A recording stays listed (and its address refused for a new one) from AddDownload until
 * LiveDownloader reports through LiveOver that it has been packed into a video or deleted.
 * Recordings of an earlier run (the "live..." folders under Global.DirLive) are listed again at
 * launch, stopped, so they can be resumed, packed or deleted from the live screen.
 */
public class SerLive
{
    /**
     * Guards lives. The shared client has its own guard, the class monitor of ShareHttpsClient.
     */
    private static final Object LOCK = new Object();
    /** Stream address → its recording, oldest first. */
    private static final LinkedHashMap<String, LiveDownloader> lives = new LinkedHashMap<>();
    private static OkHttpClient httpsClient = null;

    /**
     * Rebuilds the list from the folders on disk. Recordings listed before are dropped from the
     * list and not otherwise touched. The shared client is built first.
     */
    public static void Luanch(Context cc)
    {
        ShareHttpsClient();
        synchronized (LOCK) {
            lives.clear();
            // listFiles gives null for a missing or unreadable folder, and the list then stays
            // empty.
            File[] dirs = Global.DirLive == null ? null : Global.DirLive.listFiles();
            if (dirs == null)
                return;
            for (File dir : dirs) {
                // Only "live..." folders holding a config file are read.
                if (!dir.isDirectory() || !dir.getName().startsWith("live") || !new File(dir, "config").exists())
                    continue;
                try {
                    LiveDownloader downloader = new LiveDownloader(dir);
                    // A folder with no address, or with an address already listed, is skipped, so
                    // the first of two folders for one stream in listFiles order wins.
                    if (!TextUtils.isEmpty(downloader.getUrl()) && !lives.containsKey(downloader.getUrl()))
                        lives.put(downloader.getUrl(), downloader);
                } catch (Exception e) {
                    // One unreadable folder is logged and skipped so the others still load.
                    CL.CLOGE("SerLive: unreadable recording " + dir.getName(), e);
                }
            }
        }
    }

    /** True while the stream at url has a recording (running, paused, stopped or packing). */
    public static boolean IsLinkExist(String url)
    {
        if (TextUtils.isEmpty(url))
            return false;
        synchronized (LOCK) {
            return lives.containsKey(url);
        }
    }

    /** Starts recording the stream at url, unless it has a recording already. */
    public static void AddDownload(String title, String url)
    {
        if (TextUtils.isEmpty(url) || Global.DirLive == null)
            return;
        synchronized (LOCK) {
            if (lives.containsKey(url)) {
                CL.CLOGI("SerLive: already recording " + url);
                return;
            }
            if (!Global.DirLive.exists())
                Global.DirLive.mkdirs();
            // The folder "live"+ident must be new, or LiveDownloader leaves itself unset.
            long stamp = System.currentTimeMillis();
            // Steps past taken names, e.g. with live5000 present the next try is live5001.
            while (new File(Global.DirLive, "live" + stamp).exists())
                stamp++;
            LiveDownloader downloader;
            try {
                downloader = new LiveDownloader(String.valueOf(stamp), title == null ? "" : title, url);
            } catch (Exception e) {
                CL.CLOGE("SerLive: cannot record " + url, e);
                return;
            }
            // No folder means nothing is listed, so the same address can be tried again.
            if (downloader.getRootDir() == null) {
                CL.CLOGI("SerLive: cannot create the folder for " + url);
                return;
            }
            // Listed before start, inside the lock, so IsLinkExist refuses the address from here
            // on.
            lives.put(url, downloader);
            downloader.start();
        }
    }

    /** Called by LiveDownloader once a recording is packed or deleted: it leaves the list. */
    public static void LiveOver(String ident)
    {
        synchronized (LOCK) {
            Iterator<Map.Entry<String, LiveDownloader>> it = lives.entrySet().iterator();
            while (it.hasNext()) {
                // Removes every entry with this ident. An unknown ident changes nothing.
                if (TextUtils.equals(ident, it.next().getValue().getIdent()))
                    it.remove();
            }
        }
    }

    /** The recordings, oldest first. */
    public static ArrayList<LiveDownloader> GetLives()
    {
        synchronized (LOCK) {
            // A copy, so callers can iterate while recordings are added or removed.
            return new ArrayList<>(lives.values());
        }
    }

    /** The recording with this ident, or null once it is over. */
    public static LiveDownloader GetLive(String ident)
    {
        synchronized (LOCK) {
            for (LiveDownloader downloader : lives.values()) {
                if (TextUtils.equals(ident, downloader.getIdent()))
                    return downloader;
            }
        }
        return null;
    }

    /**
     * Built once and shared: 15 s to connect, 30 s per read, redirects followed, including between
     * http and https.
     */
    public static synchronized OkHttpClient ShareHttpsClient()
    {
        if (httpsClient == null) {
            httpsClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .build();
        }
        return httpsClient;
    }
}
