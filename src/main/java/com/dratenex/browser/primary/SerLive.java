package com.dratenex.browser.primary;

import android.content.Context;
import android.text.TextUtils;

import com.dratenex.browser.affairs.download.LiveDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import belderio.CL;
import okhttp3.OkHttpClient;

/**
 * Keeps the live-stream recordings of the app process: one LiveDownloader per stream address.
 * <p>
 * A recording runs until its stream ends (or storage runs short); then a watcher has it packed
 * into one video (LiveDownloader.over), and LiveDownloader reports the end through LiveOver,
 * which frees the address for a new recording. Recordings left over from an earlier run (a
 * "live..." folder under Global.DirLive) are packed the same way at launch.
 */
public class SerLive
{
    /** LiveDownloader.getState() while no worker runs. */
    private static final int STATE_STOPPED = 1002;
    private static final long WATCH_INTERVAL_MS = 1000;

    private static final Object LOCK = new Object();
    /** Stream address → its recording. */
    private static final LinkedHashMap<String, LiveDownloader> lives = new LinkedHashMap<>();
    /** Recordings whose packing has been started. */
    private static final HashSet<LiveDownloader> ending = new HashSet<>();
    private static Thread watcher = null;
    private static OkHttpClient httpsClient = null;

    public static void Luanch(Context cc)
    {
        ShareHttpsClient();
        packLeftovers();
    }

    public static boolean IsLinkExist(String url)
    {
        if (TextUtils.isEmpty(url))
            return false;
        synchronized (LOCK) {
            return lives.containsKey(url);
        }
    }

    /** Starts recording the stream at url, unless it is being recorded already. */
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
            while (new File(Global.DirLive, "live" + stamp).exists())
                stamp++;
            LiveDownloader downloader;
            try {
                downloader = new LiveDownloader(String.valueOf(stamp), title == null ? "" : title, url);
            } catch (Exception e) {
                CL.CLOGE("SerLive: cannot record " + url, e);
                return;
            }
            if (downloader.getRootDir() == null) {
                CL.CLOGI("SerLive: cannot create the folder for " + url);
                return;
            }
            lives.put(url, downloader);
            downloader.start();
            watch();
        }
    }

    /** Called by LiveDownloader once a recording is packed or deleted. */
    public static void LiveOver(String ident)
    {
        synchronized (LOCK) {
            Iterator<Map.Entry<String, LiveDownloader>> it = lives.entrySet().iterator();
            while (it.hasNext()) {
                LiveDownloader downloader = it.next().getValue();
                if (TextUtils.equals(ident, downloader.getIdent())) {
                    it.remove();
                    ending.remove(downloader);
                }
            }
        }
    }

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

    private static void packLeftovers()
    {
        if (Global.DirLive == null)
            return;
        File[] dirs = Global.DirLive.listFiles();
        if (dirs == null)
            return;
        synchronized (LOCK) {
            for (File dir : dirs) {
                if (!dir.isDirectory() || !dir.getName().startsWith("live") || !new File(dir, "config").exists())
                    continue;
                try {
                    LiveDownloader downloader = new LiveDownloader(dir);
                    if (TextUtils.isEmpty(downloader.getUrl()) || lives.containsKey(downloader.getUrl()))
                        continue;
                    lives.put(downloader.getUrl(), downloader);
                } catch (Exception e) {
                    CL.CLOGE("SerLive: unreadable recording " + dir.getName(), e);
                }
            }
            if (!lives.isEmpty())
                watch();
        }
    }

    /** Starts the watcher if it is not running. Call with LOCK held. */
    private static void watch()
    {
        if (watcher != null)
            return;
        watcher = new Thread(SerLive::watchLoop, "SerLive");
        watcher.start();
    }

    /**
     * Once a recording's worker has stopped, starts its packing; once packing is over and the
     * recording has not reported LiveOver (nothing to pack, no space, an error), drops it.
     */
    private static void watchLoop()
    {
        while (true) {
            ArrayList<LiveDownloader> toPack = new ArrayList<>();
            synchronized (LOCK) {
                Iterator<Map.Entry<String, LiveDownloader>> it = lives.entrySet().iterator();
                while (it.hasNext()) {
                    LiveDownloader downloader = it.next().getValue();
                    if (ending.contains(downloader)) {
                        if (!downloader.isPacking()) {
                            it.remove();
                            ending.remove(downloader);
                        }
                    } else if (!downloader.isDelete() && downloader.getState() == STATE_STOPPED) {
                        ending.add(downloader);
                        toPack.add(downloader);
                    }
                }
                if (lives.isEmpty()) {
                    watcher = null;
                    return;
                }
            }
            for (LiveDownloader downloader : toPack)
                downloader.over();
            try {
                Thread.sleep(WATCH_INTERVAL_MS);
            } catch (InterruptedException e) {
                synchronized (LOCK) {
                    watcher = null;
                }
                return;
            }
        }
    }
}
