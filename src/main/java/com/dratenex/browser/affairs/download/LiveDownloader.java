/*
 * Records an HLS live stream by polling its playlist on a background Worker thread, saving each
 * new segment as a numbered .ts file in a per-stream directory, and later merging those files into
 * one video in Global.DirMedia. One constructor reopens an existing stream from its config and
 * record files; the other creates a new directory and writes the config. start() launches the
 * Worker, which repeatedly calls request(), then download() and downloadExtMap() for unseen
 * segments, updating dlUrls, dlList and the record file. stop() only clears run; over() and
 * delete() wait until status returns to 1002 before merging or removing the directory.
 * getCurrentM3u8 reads dlList under the same SIGNAL lock the Worker uses.
 */
package com.dratenex.browser.affairs.download;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.MenuBus;
import com.dratenex.browser.primary.App;
import com.dratenex.browser.primary.Global;
import com.dratenex.browser.primary.SerLive;
import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import belderio.CL;
import belderio.CLFileSystem;
import belderio.CLToast;
import app.util.CommonUtil;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LiveDownloader {
    /**
     * Lock for dlList and for the run, worker and status reset; a string literal is interned, so
     * every LiveDownloader instance locks the same object.
     */
    private final String SIGNAL = "signal";
    /**
     * Chunk size for reading HTTP bodies in request(), download() and downloadExtMap().
     */
    private int bufferSize = 4096;
    private Worker worker;
    private String url;
    private String ident;
    private String title;
    private File thumb;
    private File dir;
    private File dirDownload;
    private File record;
    private volatile boolean run;
    private volatile boolean pause;
    /**
     * Set to 1001 when start() creates a Worker and back to 1002 when the Worker ends; over() and
     * delete() poll for 1002 before touching the files.
     */
    private int status = 1002;
    /**
     * Next segment number; readRecord restores it, and the Worker adds one more on exit, so a
     * restarted session leaves a gap in numbering that the merge loops skip.
     */
    private int lastId = 1;
    /**
     * Recently seen segment URLs, used to avoid downloading the same segment twice across polls.
     */
    private ArrayList<String> dlUrls = new ArrayList<>();
    /**
     * Most recent downloaded segments, at most 18, shared with getCurrentM3u8 under SIGNAL.
     */
    private ArrayList<LiveInfo> dlList = new ArrayList<>();
    /**
     * Last #EXT-X-MEDIA-SEQUENCE line seen, compared with each new poll to spot an unchanged
     * playlist.
     */
    private String lastSequence;
    /**
     * Running totals persisted by writeRecord; segments marked disable are not added.
     */
    private double totalDuration;
    private long totalLength;
    private volatile boolean delete;
    private volatile boolean isPacking;
    private volatile int progress;
    /**
     * Usable bytes below this make isMemoryNotEnough stop the Worker.
     */
    private final long MinLength = 209715200L;
    private String downloadPath;
    /**
     * Reopens a stream directory: the download folder is created only when the directory exists,
     * thumb stays null unless a thumb file is present, and ident, title and url stay null without
     * a readable config. readRecord runs only after the config is parsed, and its or the JSON
     * parser's exceptions propagate to the caller.
     */
    public LiveDownloader(File dir) throws Exception {
        this.dir = dir;
        downloadPath = dir + "/download";
        if (this.dir.exists())
        {
            dirDownload = new File(this.dir, "download");
            if (!dirDownload.exists())
                dirDownload.mkdir();
        }

        record = new File(this.dir, "record");
        thumb = new File(this.dir, "thumb");
        if (!thumb.exists())
            thumb = null;
        File config = new File(this.dir, "config");
        if (config.exists()) {
            byte[] data = CLFileSystem.ReadTextFile(config);
            if (data != null) {
                JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
                this.ident = json.getString("ident");
                this.title = json.getString("title");
                this.url = json.getString("url");
                if (record.exists()) {
                    readRecord();
                }//if-2
            }//if-1
        }//if-outside
    }
    /**
     * Only a directory newly created here gets a config and initialized fields; if live<ident>
     * already exists, mkdir returns false and this constructor leaves every field at its default,
     * including dir and url.
     */
    public LiveDownloader(String ident, String title, String url) throws Exception {
        File dir = new File(Global.DirLive, "live" + ident);
        if (dir.mkdir()) {//new
            File config = new File(dir, "config");
            JSONObject json = new JSONObject();
            json.put("ident", ident);
            json.put("title", title);
            json.put("url", url);

            // The JSON written here is what the File constructor reads back with getString for
            // ident, title and url.
            FileOutputStream stream = new FileOutputStream(config, false);
            stream.write(json.toString().getBytes(StandardCharsets.UTF_8));
            stream.flush();
            stream.close();

            this.dir = dir;
            this.ident = ident;
            this.title = title;
            this.url = url;
            this.dirDownload = new File(this.dir, "download");
            if (!dirDownload.exists())
                dirDownload.mkdir();
            this.record = new File(this.dir, "record");
            this.thumb = null;
            this.downloadPath = dir + "/download";
        }
    }
    /**
     * Ignored once delete() has been called. If a Worker still exists, only run is set, which lets
     * a Worker that has not yet seen run go false keep going instead of starting a second one.
     */
    public void start() {
        if (delete)
            return;
        run = true;
        if (worker == null) {
            status = 1001;
            worker = new Worker();
            worker.start();
        }
    }

    /**
     * Read by request() while parsing: segments listed while paused are still downloaded but
     * marked disable, left out of the totals, and their files removed when they leave dlList.
     */
    public void setPause(boolean pause)
    {
        this.pause=pause;
    }
    public boolean getPause()
    {
        return pause;
    }
    //stop（停止下载，但不进行打包）
    public void stop() {
        run = false;
    }
    /**
     * delete
     * stop and delete
     */
    public void delete() {
        if (delete)
            return;
        delete = true;
        stop();

        new Thread() {
            public void run() {
                while (true) {
                    if (status == 1002)
                        break;
                    try {
                        Thread.sleep(200L);
                    } catch (Exception e) {
                    }
                }//while
                CLFileSystem.DeleteDir(dir);
                SerLive.LiveOver(ident);
            }
        }.start();
    }

    /**
     * over
     * stop and bind the package
     */
    public void over() {
        if (isPacking) {
            return;
        }
        isPacking = true;
        run = false;
        // The FFmpeg path can start at once when the Worker is already idle; otherwise both paths
        // wait on a thread.
        if (Global.MobileAdvancedMerge && status == 1002){

            dopack2();
        }else {
            new Thread() {
                public void run() {
                    while (true) {
                        if (status == 1002)
                            break;
                        try {
                            Thread.sleep(200L);
                        } catch (Exception e) {
                        }
                    }//while
                    // The flag is read again after waiting. doPack is synchronous, so isPacking is
                    // cleared right after it; dopack2 clears it in its own early returns and
                    // callbacks.
                    if (!Global.MobileAdvancedMerge) {
                        doPack();
                        isPacking = false;
                    } else {
                        dopack2();
                    }
                }
            }.start();
        }

    }
    public boolean isPacking() {
        return isPacking;
    }
    public void setPacking(Boolean b){
        isPacking = b;
    }
    public boolean isDelete() {
        return delete;
    }
    public int getState() {
        return status;
    }
    public String getIdent() {
        return ident;
    }
    public String getTitle() {
        return title;
    }
    public String getUrl() {
        return url;
    }
    public File getRootDir() {
        return dir;
    }
    /**
     * The cast applies before the multiplication, so fractional seconds are dropped: 125.7 s
     * becomes 125000 ms.
     */
    public String getDuration() {
        return CommonUtil.formatDuration((int)totalDuration * 1000);
    }
    public String getLength() {
        return CommonUtil.formatFileSize(totalLength);
    }
    public String getThumbPath() {
        if (thumb != null && thumb.exists())
            return thumb.getAbsolutePath();
        return null;
    }//getThumbPath
    /**
     * Returns null unless the Worker is running. After a 500 ms pause, it builds a playlist from
     * at most the last ten entries of dlList under SIGNAL, with MEDIA-SEQUENCE set to the first
     * listed entry's id and TARGETDURATION set to the longest entry rounded up.
     */
    public String getCurrentM3u8() {
        if (!run)
            return null;
        try {
            Thread.sleep(500);
        } catch (Exception e) {}
        synchronized (SIGNAL) {
            if (!dlList.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                int startIndex = 0;
                // With 18 entries the loop starts at index 8 and lists indexes 8 to 17.
                if (dlList.size() > 10)
                    startIndex = dlList.size() - 10;
                int maxId = -1;
                LiveInfo info;
                float maxTime = 0;
                for (int i = startIndex; i < dlList.size(); i++) {
                    info = dlList.get(i);
                    // Only the first iteration sets this, so it holds the id of the oldest listed
                    // segment, not the largest.
                    if (maxId == -1)
                        maxId = info.id;
                    if (info.time > maxTime)
                        maxTime = info.time;
                    // Each entry is the upper-cased EXTINF line kept by request(), followed by a
                    // path made of the stream directory's name and the segment id.
                    sb.append(info.extinfo).append("\n")
                            .append(dir.getName()).append("/").append(info.id).append(".ts");
                    if (i < dlList.size() - 1)
                        sb.append("\n");
                }//for
                return "#EXTM3U"
                        + "\n#EXT-X-VERSION:3"
                        + "\n#EXT-X-ALLOW-CACHE:YES"
                        + "\n#EXT-X-MEDIA-SEQUENCE:" + maxId
                        + "\n#EXT-X-TARGETDURATION:" + (int)Math.ceil(maxTime)
                        + "\n#EXT-X-DISCONTINUITY"
                        + "\n" + sb.toString();
            }//if
        }//synchronized
        return null;
    }//getCurrentM3u8


    /**
     * doPack
     * bind package and delete download file
     */
    private void doPack() {
        if (dir == null || !dir.exists())
        {
            CL.CLOGI("doPack: exit1");
            return;
        }

        if (dirDownload == null || !dirDownload.exists())
        {
            CL.CLOGI("doPack: exit2");
            return;
        }

        File extmapFile = new File(dirDownload, "extmapUrl.ts");
        String[] storefs = dirDownload.list();
        CL.CLOGI("doPack: storefs.length = " + storefs.length);
        if (storefs.length > 0) {
            List<ArrayList<String>> limitList = new ArrayList<>();
            int lastId = 0;
            for (String name : storefs) {
                // Only purely numeric names count, so dltemp, extmapUrl.ts and other files never
                // raise lastId.
                if (name.matches("\\d+\\.ts"))
                    lastId = Math.max(lastId, Integer.parseInt(name.substring(0, name.length() - 3)));
            }
            long length = 0;
            File file;
            ArrayList<String> list = null;
            // Segments are gathered from 1.ts up to the last one; a missing id (a failed download
            // or a deleted paused segment) is skipped. extmapUrl.ts is prepended before every
            // segment, so its size is counted once per segment.
            for (int id = 1; id <= lastId; id++) {
                file = new File(dirDownload, id + ".ts");
                if (!file.exists())
                    continue;
                if (list == null)
                    list = new ArrayList<>();
                if (extmapFile.exists()) {
                    length += extmapFile.length();
                    list.add(extmapFile.getName());
                }//if-declare
                length += file.length();
                list.add(file.getName());
            }//for
            // A list of one file, for example a lone 1.ts with no extmapUrl.ts, is not merged.
            if (list != null)
                if (list.size() > 1)
                    limitList.add(list);
            // Requires three times the total size free: 500 MB of segments needs 1.5 GB usable.
            if (dir.getUsableSpace() < length * 3) {
                CLToast.Show(App.GetContext(), App.GetContext().getString(R.string.str_tip_sdcard_no_space), true);
                return;
            }//if
            // Progress starts at 5, then is set to j*100/total before each next file; with 40
            // files it reads 0 after the first and 25 after the eleventh.
            setProgress(5);
            if (limitList.size() > 0) {
                for (int i = 0; i < limitList.size(); i++) {
                    list = limitList.get(i);
                    try {
                        File storefile = new File(dir, "target");
                        FileOutputStream sout = new FileOutputStream(storefile);
                        FileInputStream sin;
                        byte[] buffer = new byte[1024 * 16];
                        int total = list.size();
                        int len;
                        for (int j = 0; j < total; j++) {
                            file = new File(dirDownload, list.get(j));
                            sin = new FileInputStream(file);
                            while (true) {
                                len = sin.read(buffer);
                                if (len == -1)
                                    break;
                                sout.write(buffer, 0, len);
                            }
                            sin.close();
                            setProgress(j * 100 / total);
                        }//for
                        sout.flush();
                        sout.close();
                        // The millisecond timestamp gives each merged file a distinct name in
                        // Global.DirMedia.
                        File target = new File(Global.DirMedia, "live" + System.currentTimeMillis() + ".mp4");
                        // When the rename fails the method returns before the deletion below, so
                        // both the segments and dir/target remain.
                        if (storefile.renameTo(target)) {
                            MenuBus.ShowNavBottomBarMenuRedPoint(App.GetContext(), true);
                            MenuBus.ShowDownloadMenuRedPoint(App.GetContext(), true);
                            CLToast.Show(App.GetContext(), App.GetContext().getString(R.string.str_store_success), true);
                        }//if-rename
                        else {
                            CL.CLOGI("doPack: exit3");
                            return;
                        }

                    } catch (Exception e) {
                        // A read or write failure also returns before the deletion, keeping the
                        // segments.
                        CL.CLOGI("doPack live server package error:" + e.toString());
                        return;
                    }
                }//for all
            }//if-limitlist

            //这里进行，关于的文件和记录删除
            CLFileSystem.DeleteDir(dir);
            SerLive.LiveOver(ident);
            CL.CLOGI("doPack: exit4");
        }//if-length
    }

    /**
     * Both the input and output folders are the download directory, so temp.txt and target.mp4 sit
     * next to the segments.
     */
    public void dopack2()
    {
        videoMerge2(downloadPath, downloadPath);
    }
    /**
     * Merges through FFmpeg: it writes temp.txt listing "file 'name'" lines for extmapUrl.ts and
     * the numbered segments in order, deletes any earlier target.mp4, and runs a concat command.
     * Only onComplete, after target.mp4 has been renamed into Global.DirMedia, deletes the stream
     * directory; every other outcome just clears isPacking.
     */
    public void videoMerge2(String inputPath, String targetPath) {


        //输入的文件夹，下载的TS文件夹路径
        File fileDir = new File(inputPath);
        //临时文件地址
        String inputFilePath = targetPath + File.separator + "temp.txt";
        File tempFile = new File(targetPath, "target");
        String outVideoFile = targetPath + File.separator + "target.mp4";
        //获取文件列表
        File[] sFileList = fileDir.listFiles();
        //lists：文件名
        List<String> lists = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory; the merge is
        // abandoned.
        if (sFileList == null) {
            isPacking = false;
            return;
        }

        File declareFile = new File(dirDownload, "extmapUrl.ts");
        int fileLength = sFileList.length;
        if (declareFile.exists())
            fileLength--;
        int id = 1;
        File file;
        int maxId = 0;
        for (File f : sFileList) {
            String n = f.getName();
            if (n.matches("\\d+\\.ts"))
                maxId = Math.max(maxId, Integer.parseInt(n.substring(0, n.length() - 3)));
        }
        // As in doPack, a missing id is skipped and ids 1 up to the highest numbered segment are
        // tried. When extmapUrl.ts exists it is listed once per loop pass, even on passes whose
        // segment is missing.
        for (int i = 0; i < maxId; i++) {
            // With maxId 3, a map file present and 2.ts missing, the list becomes map, 1.ts, map,
            // map, 3.ts.
            if (declareFile.exists())
                lists.add("file '" + declareFile.getName() + "'");
            // id starts at 1 and is advanced separately from i, so pass i looks for segment i+1.
            file = new File(dirDownload, id + ".ts");
            id++;
            if (file.exists()) {
                lists.add("file '" + file.getName() + "'");
            }
        }
        // Empty only when there is neither a map file nor any numbered segment.
        if (lists.size() == 0)
        {
            isPacking = false;
            return;
        }

        try {
            // Names are written without folders, so they refer to files beside temp.txt in the
            // download directory.
            CLFileSystem.writeLineFile(lists, inputFilePath);
        } catch (IOException e) {
            isPacking = false;
            return;
        }
        // Removing an earlier output keeps a leftover target.mp4 from being taken as this run's
        // result.
        File file1 = new File(outVideoFile);
        if (file1.exists()) {
            file1.delete();
        }
        Ts2Video(inputFilePath, outVideoFile, new CommonCallBack() {
            @Override
            public void onCancel() {
                super.onCancel();
                // Cancellation and errors leave the segments and temp.txt in place, so over() can
                // try again.
                isPacking = false;


            }

            @Override
            public void onComplete() {
                super.onComplete();

                File targetFile = new File(outVideoFile);
                // If the output is missing or the rename fails, the segments are kept and only
                // isPacking is cleared.
                if (targetFile.exists()) {
                    File target = new File(Global.DirMedia, "live" + System.currentTimeMillis() + ".mp4");
                    if (targetFile.renameTo(target)) {
                        MenuBus.ShowNavBottomBarMenuRedPoint(App.GetContext(), true);
                        MenuBus.ShowDownloadMenuRedPoint(App.GetContext(), true);
                        // Segments are removed only once the merged file has been kept.
                        CLFileSystem.DeleteDir(new File(dir.getAbsolutePath()));
                        SerLive.LiveOver(ident);
                    }//if-rename
                }
                isPacking = false;
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                isPacking = false;

            }

            @Override
            public void onProgress(int progress, long progressTime) {
                super.onProgress(progress, progressTime);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * Being static and synchronized, calls from all instances are serialized while the command is
     * submitted; the command itself comes from FFmpegUtils.concatVideo with the list file and
     * output path.
     */
    public synchronized static void Ts2Video(String input, String output, IFFmpegCallBack callback) {
        FFmpegCommand.INSTANCE.runCmd(FFmpegUtils.INSTANCE.concatVideo(input, output),callback);
    }

    /**
     * Stores "lastId$totalDuration$totalLength", for example "12$95.5$3145728", overwriting the
     * file; write failures are ignored.
     */
    private void writeRecord() {
        try {
            FileOutputStream out = new FileOutputStream(record);
            String content = lastId +"$"+ totalDuration +"$"+ totalLength;
            out.write(content.getBytes());
            out.close();
        } catch (Exception e) {}
    }
    /**
     * Splits on an escaped $ because split takes a regex; "12$95.5$3145728" restores lastId 12,
     * 95.5 s and 3145728 bytes. A missing or malformed file throws, which aborts the File
     * constructor.
     */
    private void readRecord() {
        byte[] data = CLFileSystem.ReadTextFile(record);
        if (data == null)
            throw new RuntimeException();
        String content = new String(data);
        String[] items = content.split("\\$");
        lastId = Integer.parseInt(items[0]);
        totalDuration = Double.parseDouble(items[1]);
        totalLength = Long.parseLong(items[2]);
    }

    /**
     * Shows the no-space toast and returns true when usable space is below MinLength; returns
     * false if the directory no longer exists.
     */
    private boolean isMemoryNotEnough() {
        if (dir.exists()) {
            long memory = dir.getUsableSpace();
            if (memory < MinLength) {
                CLToast.Show(App.GetContext(), App.GetContext().getString(R.string.str_tip_sdcard_no_space), true);
                return true;
            }//if
        }//if
        return false;
    }//IsMemoryNotEnough

    /**
     * The polling loop: fetch and parse the playlist, skip it if nothing changed, then download
     * each unseen segment, update totals and the record, and keep dlList trimmed. Any break or
     * exception ends in the same reset under SIGNAL, which sets status back to 1002 for over() and
     * delete().
     */
    private class Worker extends Thread {
        @Override
        public void run() {
            // Without the download folder no segment can be saved, so state is reset and the
            // thread ends at once.
            if (!dirDownload.exists()) {
                synchronized (SIGNAL) {
                    run = false;
                    worker = null;
                    status = 1002;
                }//synchronized
                return ;
            }//if
            //mainprocess
            try {
                // The loop ends when run is cleared, request() gives up, or a playlist lacks a
                // MEDIA-SEQUENCE line or any segments.
                do {
                    if (!run)
                        break;
                    LiveEntity entity = request(url);
                    if (entity == null)
                        break;
                    if (TextUtils.isEmpty(entity.extsequence))
                        break;
                    if (entity.items.size() <= 0)
                        break;
                    // A playlist whose MEDIA-SEQUENCE line has not changed and whose last item was
                    // already seen carries nothing new; the worker waits one second and polls again
                    // instead of re-reading the same items.
                    if (lastSequence != null)
                        if (TextUtils.equals(lastSequence, entity.extsequence)
                                && dlUrls.contains(entity.items.get(entity.items.size() - 1).url)) {
                            Thread.sleep(1000L);
                            continue;
                        }//if
                    lastSequence = entity.extsequence;
                    int keepUrls = Math.max(30, entity.items.size() + 1);
                    for (int i = 0; run && i < entity.items.size(); i++) {
                        // Space is checked before every segment, so a full disk stops recording
                        // mid-playlist.
                        if (isMemoryNotEnough()) {
                            run = false;
                            break;
                        }//if
                        LiveInfo info = entity.items.get(i);
                        if (info.url == null)
                            continue;
                        File extmapFile;
                        long extmapLen;
                        boolean mustQuit = false;
                        // A segment URL already in the window is skipped; this is the main guard
                        // against duplicates between polls.
                        for (int j = 0; j < dlUrls.size(); j++) {
                            if (info.url.equals(dlUrls.get(j))) {
                                mustQuit = true;
                                break;
                            }//if
                        }//for-dlUrls
                        if (mustQuit)
                            continue;
                        dlUrls.add(info.url);
                        // The last 29 URLs, or as many as the playlist holds if more, are
                        // remembered. A segment that reappears after dropping out of this window
                        // would be downloaded again.
                        while (dlUrls.size() >= keepUrls)
                            dlUrls.remove(0);
                        extmapFile = new File(dirDownload, "extmapUrl.ts");
                        // Only a playlist with an EXT-X-MAP has a map to fetch; without this check
                        // each segment first spent six failed attempts (3 s) on a null address.
                        if (!extmapFile.exists() && !TextUtils.isEmpty(entity.extmapString)) {
                            downloadExtMap(entity.extmapString);
                        }//if
                        // The map's size is added to totalLength for every segment because both
                        // merge paths place the map before each segment.
                        extmapLen = extmapFile.exists() ? extmapFile.length() : 0;
                        // The id is taken before the download so the file gets its number; a
                        // failed download still consumes it, leaving a gap the merges skip.
                        info.id = lastId++;
                        if (download(info)) {
                            if (!info.disable) {
                                totalDuration += info.time;
                                totalLength += (extmapLen + info.length);
                            }//if-dis
                            // Saving after each segment lets the File constructor resume numbering
                            // and totals after a restart.
                            writeRecord();
                            synchronized (SIGNAL) {
                                dlList.add(info);
                                //只保留最近18个片段的记录，移除更早的记录时删除其中已暂停片段的文件
                                while (dlList.size() > 18) {
                                    LiveInfo _info = dlList.get(0);
                                    if (_info.disable) {
                                        File file = new File(dirDownload, _info.id + ".ts");
                                        if (file.exists())
                                            file.delete();
                                    }//if
                                    dlList.remove(0);
                                }//while
                            }//synchronized
                        } else {
                            // Removing the failed item shifts the next one into index i, and the
                            // decrement keeps it from being skipped.
                            entity.items.remove(info);
                            i--;
                        }//if-2
                    }//for-items
                } while (true);
                // On a normal stop, files of paused segments still held in dlList are deleted,
                // since the trimming above only handles those pushed out.
                synchronized (SIGNAL) {
                    while (dlList.size() > 0) {
                        LiveInfo info = dlList.get(0);
                        if (info.disable) {
                            File file = new File(dirDownload, info.id + ".ts");
                            if (file.exists())
                                file.delete();
                        }//if
                        dlList.remove(0);
                    }//while
                }//synchronized
            } catch (Exception e) {
                // Errors such as an interrupted sleep are only logged; the cleanup below still
                // runs.
                CL.CLOGI("live download error:" + e.toString());
            }//try

            synchronized (SIGNAL) {
                run = false;
                worker = null;
                status = 1002;
                dlList.clear();
                // Bumping lastId before saving means a restarted session never reuses the last id
                // handed out.
                lastId++;
                writeRecord();
            }//synchronized
        }//run

        /**
         * Fetches the EXT-X-MAP file up to six times, calling CL.DebugSleep(500L) after each
         * failure. Data goes to dltemp and is renamed to extmapUrl.ts only when complete, so the
         * final name never holds a partial file; the caller checks for that file rather than the
         * result.
         */
        private boolean downloadExtMap(String url) {
            Request.Builder builder;
            Response response;
            InputStream iStream;
            FileOutputStream oStream;
            byte[] buffer;
            int amount, count = 0;
            do {
                try {
                    builder = new Request.Builder();
                    builder.url(url);
                    response = SerLive.ShareHttpsClient().newCall(builder.build()).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new RuntimeException();
                    }
                    iStream = response.body().byteStream();
                    File temp = new File(dirDownload, "dltemp");
                    oStream = new FileOutputStream(temp, false);
                    buffer = new byte[bufferSize];
                    while (true) {
                        amount = iStream.read(buffer);
                        if (amount == -1)
                            break;
                        oStream.write(buffer, 0, amount);
                    }//while
                    response.close();
                    oStream.flush();
                    oStream.close();
                    if (!temp.exists())
                        throw new RuntimeException();
                    File dest = new File(dirDownload, "extmapUrl.ts");
                    if (!temp.renameTo(dest))
                        throw new RuntimeException();
                    break;
                } catch (Exception e) {//catch
                    count++;
                    CL.DebugSleep(500L);
                }//try
            } while (count < 6);
            // Success breaks out with count between 0 and 5, so the result is true; six failures
            // give false.
            return count < 6;
        }//downloadExtMap
        /**
         * Downloads one segment with the same six attempts and temp-then-rename steps, saving it
         * as <id>.ts and recording its size. While no thumbnail exists, it joins the previous two
         * segments with this one and extracts a frame into dir/thumb.
         */
        private boolean download(LiveInfo info) {
            Request.Builder builder;
            Response response;
            InputStream iStream;
            FileOutputStream oStream;
            byte[] buffer;
            int amount, count = 0;
            do {
                try {
                    builder = new Request.Builder();
                    builder.url(info.url);
                    response = SerLive.ShareHttpsClient().newCall(builder.build()).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new RuntimeException();
                    }
                    iStream = response.body().byteStream();
                    File temp = new File(dirDownload, "dltemp");
                    oStream = new FileOutputStream(temp, false);
                    buffer = new byte[bufferSize];
                    while (true) {
                        amount = iStream.read(buffer);
                        if (amount == -1)
                            break;
                        oStream.write(buffer, 0, amount);
                    }//while
                    response.close();
                    oStream.flush();
                    oStream.close();
                    if (!temp.exists())
                        throw new RuntimeException();
                    File dest = new File(dirDownload, info.id + ".ts");
                    if (!temp.renameTo(dest))
                        throw new RuntimeException();
                    info.length = dest.length();
                    //start create thumb if not exists
                    if (thumb == null || !thumb.exists()) {
                        // For id 7 this uses 5.ts, 6.ts and 7.ts; all three must exist, so a gap
                        // from a failed download delays the thumbnail.
                        File file1 = new File(dirDownload, (info.id - 2) + ".ts");
                        File file2 = new File(dirDownload, (info.id - 1) + ".ts");
                        File file3 = new File(dirDownload, info.id + ".ts");
                        if (file1.exists() && file2.exists() && file3.exists()) {
                            File temp1 = new File(dir, "tempthumb");
                            File[] _files = new File[]{file1, file2, file3};
                            try {
                                FileOutputStream _o = new FileOutputStream(temp1);
                                FileInputStream _i;
                                byte[] _buffer = new byte[1024 * 16];
                                int _len;
                                for (int i = 0; i < _files.length; i++) {
                                    _i = new FileInputStream(_files[i]);
                                    while (true) {
                                        _len = _i.read(_buffer);
                                        if (_len == -1)
                                            break;
                                        _o.write(_buffer, 0, _len);
                                    }
                                    _i.close();
                                }//for
                                _o.flush();
                                _o.close();
                            } catch (Exception e) {}
                            if (temp1.exists()) {
                                // Kind 1 is Android's MINI_KIND; the joined segments give the
                                // extractor more data than a single short segment would.
                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(temp1.getAbsolutePath(), 1);
                                if (bitmap != null) {
                                    if (!bitmap.isRecycled()) {
                                        try {
                                            File _file = new File(dir, "thumb");
                                            // thumb is set before compressing so a failed or
                                            // throwing compress can reset it to null and a later
                                            // segment tries again.
                                            thumb = _file;
                                            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                                    new FileOutputStream(_file))) {
                                                thumb = null;
                                            }//if
                                        } catch (Exception e) {
                                            thumb = null;
                                        }//try
                                        if (!bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }//if
                                    }//if
                                }//if
                                // The joined temporary file is removed whether or not a thumbnail
                                // was produced.
                                temp1.delete();
                            }//if-temp1
                        }//if-file1
                    }//if-create
                    //end
                    break;
                } catch (Exception e) {
                    count++;
                    CL.DebugSleep(500L);
                }//try
            } while (count < 6);
            return count < 6;
        }//download
        /**
         * Fetches and parses the playlist, retrying up to six times with no pause and stopping
         * early once run is cleared; it returns null after the retries. An unreadable scheme or
         * host returns null at once without retrying, which ends the Worker.
         */
        private LiveEntity request(String url) {
            Request.Builder builder;
            Response response;
            InputStream stream;
            ByteArrayOutputStream bytesStream;
            byte[] buffer;
            int amount, count = 0;
            do {
                try {
                    builder = new Request.Builder();
                    builder.url(url);
                    response = SerLive.ShareHttpsClient().newCall(builder.build()).execute();
                    stream = response.body().byteStream();
                    bytesStream = new ByteArrayOutputStream();
                    buffer = new byte[bufferSize];
                    while (true) {
                        amount = stream.read(buffer);
                        if (amount == -1)
                            break;
                        bytesStream.write(buffer, 0, amount);
                    }//while
                    bytesStream.flush();
                    bytesStream.close();
                    response.close();
                    //GetUrlScheme and GetUrlHost------------------
                    String scheme = CommonUtil.getScheme2(url);
                    if (scheme == null)
                        return null;
                    String host = CommonUtil.getHost2(url);
                    if (host == null)
                        return null;
                    //---------------------------------------------
                    LiveEntity entity = new LiveEntity();

                    // Root-relative part URIs keep the playlist's port.
                    int port = new java.net.URI(url).getPort();
                    String host_scheme = scheme + "://" + host + (port != -1 ? ":" + port : "");
                    // Everything up to and including the last '/', used as the base for plain
                    // relative segment names.
                    String host_index = url.substring(0, url.lastIndexOf('/') + 1);
                    String _line, _up;
                    // The body is decoded with the platform's default charset.
                    BufferedReader reader = new BufferedReader(
                            new StringReader(new String(bytesStream.toByteArray())));
                    LiveInfo info;
                    while ((_line = reader.readLine()) != null) {
                        // Tags are matched on a trimmed, upper-cased copy, so lower-case tags are
                        // recognized too.
                        _up = _line.trim().toUpperCase();
                        if (_up.startsWith("#EXTM3U")) {
                            entity.extm3u = _line;
                        }//if-#extm3u
                        else if (_up.startsWith("#EXT-X-MAP")) {
                            // Takes the text from the first "HTTP" up to the next double quote in
                            // the line; without "HTTP" the quoted URI value is taken and resolved
                            // against the playlist address. The indexes come from the upper-cased
                            // copy but are applied to the original line, which has the same length.
                            int idx1 = _up.indexOf("HTTP");
                            int idx2 = _up.indexOf("\"", idx1);
                            if (idx1 < 0) {
                                // For #EXT-X-MAP:URI="init.mp4" there is no HTTP, so idx1 lands
                                // after URI=" and idx2 on the closing quote, giving init.mp4,
                                // which is then resolved against the playlist URL.
                                idx1 = _up.indexOf("URI=\"") + 5;
                                idx2 = _up.indexOf("\"", idx1);
                            }
                            entity.extmapString = _line.substring(idx1, idx2);
                            if (!entity.extmapString.toLowerCase().startsWith("http"))
                                entity.extmapString = new java.net.URI(url).resolve(entity.extmapString).toString();
                        }//if-#ext-x-map
                        else if (_up.startsWith("#EXT-X-VERSION")) {
                            entity.extversion = _line;
                        }//if-#ext-x-version
                        else if (_up.startsWith("#EXT-X-ALLOW-CACHE")) {
                            entity.extcache = _line;
                        }//if-#ext-x-allow-cache
                        else if (_up.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                            entity.extsequence = _line;
                        }//if-#ext-x-media-sequence
                        else if (_up.startsWith("#EXT-X-TARGETDURATION")) {
                            entity.exttargetduration = _line;
                        }//if-#ext-x-targetduration
                        else if (_up.startsWith("#EXT-X-DISCONTINUITY")) {
                            entity.extdiscontinuity = _line;
                        }//if-#ext-x-discontinuity
                        else if (_up.startsWith("#EXTINF")) {
                            info = new LiveInfo();
                            // The upper-cased line is kept and later copied into getCurrentM3u8's
                            // output.
                            info.extinfo = _up;
                            //get info.time
                            if (_up.contains(",")) {
                                // The duration lies between the first ':' and the last ',';
                                // #EXTINF:6.006, gives 6.006 and #EXTINF:4.0,live gives 4.0.
                                int idx1 = _up.indexOf(":");
                                int idx2 = _up.lastIndexOf(",");
                                info.time = Float.parseFloat(_line.substring(idx1 + 1, idx2));
                            }//if-1
                            else {
                                int idx1 = _up.indexOf(":");
                                info.time = Float.parseFloat(_line.substring(idx1 + 1));
                            }//else-1
                            entity.time += info.time;
                            if (pause) {
                                info.disable = true;
                            }
                            // The line after EXTINF is the segment URI, with one PROGRAM-DATE-TIME
                            // line skipped. Absolute http URIs are kept, names starting with / get
                            // host_scheme, and others get host_index, so seg5.ts under .../live/
                            // becomes .../live/seg5.ts.
                            String _next = reader.readLine();
                            if (_next.startsWith("#EXT-X-PROGRAM-DATE-TIME")) {
                                _next = reader.readLine();
                            }//if
                            if (!TextUtils.isEmpty(_next)) {
                                if (!_next.startsWith("http")) {
                                    if (!_next.startsWith("/"))
                                        info.url = host_index + _next;
                                    else
                                        info.url = host_scheme + _next;
                                }//if
                                else {
                                    info.url = _next;
                                }//else
                                // Items without a URI line are dropped, so items keeps playlist
                                // order with a URL on each.
                                entity.items.add(info);
                            }//if
                        }//if-#extinf
                    }//while
                    return entity;
                } catch (Exception e) {//catch
                    // Network and parse errors count as attempts; once run is false, retrying
                    // stops and null ends the Worker.
                    count++;
                    if (!run)
                        break;
                }//try
            } while (count < 6);
            return null;
        }//request
    }//Worker

    /**
     * One segment: id is assigned by the Worker, length by download(), and disable reflects pause
     * when the playlist was parsed.
     */
    private class LiveInfo {
        public String url;
        public String extinfo;
        public float time;
        public long length;
        public boolean disable;
        public int id;
    }
    /**
     * One parsed playlist: extsequence drives change detection, extmapString the map download, and
     * items the segments in playlist order.
     */
    private class LiveEntity {
        public String extm3u;
        public String extmapString;
        public String extversion;
        public String extcache;
        public String extsequence;
        public String exttargetduration;
        public String extdiscontinuity;
        public ArrayList<LiveInfo> items = new ArrayList<>();

        public float time;
    }


    /**
     * Only doPack updates this value; the FFmpeg path leaves it unchanged.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
