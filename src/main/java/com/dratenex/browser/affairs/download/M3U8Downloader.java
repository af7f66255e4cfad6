/*
 * Downloads an HLS playlist and its media segments into the entity's directory, decrypting AES
 * segments, and joins them into one file named "target". start() launches a Worker thread that
 * fetches the playlist into "om3u8" unless it is already cached, parses it into the data list,
 * reduces it to one DownloadItem per distinct URL and starts walkerCount Meu8DownloaderThread
 * walkers. Walkers pop items from the shared downloadItems queue under SIGNAL, store each segment
 * under its playlist index as file name, and publish speed and progress under SIGNAL2. The walker
 * that stops last verifies the index files and merges them, either by plain concatenation or
 * through an FFmpeg concat. The flags run, delete and isStart and the progress counters are shared
 * by all these threads, and outcomes are reported through DLManager callbacks.
 */
package com.dratenex.browser.affairs.download;

import android.text.TextUtils;

import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.primary.Global;
import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import belderio.CL;
import belderio.CLFileSystem;
import app.util.CommonUtil;

import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.internal.StringUtil;

/**
 * One instance drives one DLEntity; its directory entity.path holds the cached playlist, the
 * temporary and index-named segment files and the merged result, so a later start() resumes from
 * whatever index files already exist.
 */
public class M3U8Downloader implements IDownloader {

    /**
     * Locks the pop from downloadItems and the stopWalkerCount increment. String literals are
     * interned, so every instance of this class locks the same object.
     */
    private final static String SIGNAL = "signal";
    // 同步速度和进度
    private final static String SIGNAL2 = "signal2";


    /**
     * Guards against a second Worker: start() launches one only while this is false, and it is
     * cleared on the stop, failure, delete and completion paths.
     */
    private boolean isStart = false;

    /**
     * A single walker with a 2048-byte copy buffer.
     */
    public M3U8Downloader(DLEntity entity) {
        this.entity = entity;

        MaxWalker = 1;
        bufferSize = 2048;
    }

    /**
     * Keeps the field default buffer of 10240 bytes; mMaxWalker walkers are started per download.
     */
    public M3U8Downloader(DLEntity entity, int mMaxWalker) {
        this.entity = entity;
        MaxWalker = mMaxWalker;
    }
    @Override
    public int getThreadNum() {
        return MaxWalker;
    }

    /**
     * walkerCount copies MaxWalker when the walkers are launched, so a change here applies from
     * the next start() on.
     */
    @Override
    public void setThreadNum(int threadNum) {
        MaxWalker = threadNum;
    }

    @Override
    public void start() {
        // A deleted downloader stays inert and start() returns with no callback. A null entity
        // reports STATE_STOP and error 2001, with null passed as the entity.
        if (delete || entity == null) {
            if(entity == null) {
                crtState = STATE_STOP;
                DLManager.Share().onDLStateChange(entity, crtState);
                DLManager.Share().onDLError(entity, 2001);
            }
            return;
        }
        // Repeated calls while a download is active do nothing; run is raised before the Worker
        // starts because the walkers loop only while it is true.
        if (!isStart) {
            isStart = true;
            run = true;

            // A missing directory path fails at once with error 2001 and clears isStart so start()
            // can be tried again.
            if(entity.path == null) {
                crtState = STATE_STOP;
                DLManager.Share().onDLStateChange(entity, crtState);
                DLManager.Share().onDLError(entity, 2001);
                isStart = false;
                return;
            }

            CL.CLOGI("Eddy start = 1001");
            crtState = STATE_DLING;
            DLManager.Share().onDLStateChange(entity, crtState);
            this.delete = false;
            // All network and disk work happens on the Worker and the walker threads it spawns;
            // start() returns once the DLING state is reported.
            new Worker().start();
        }
    }

    /**
     * While the Worker is still fetching or parsing, it sees run cleared after the parse and
     * reports STATE_STOP itself without starting walkers.
     */
    @Override
    public void stop() {
        // stop() only clears the run flag. Walkers finish their current read and the last one
        // reports state 1002.
        run = false;
    }

    @Override
    public void delete() {
        // Clearing run first makes the walkers leave their loops; delete also stops the Worker
        // before it parses and stops both merge passes between segments.
        run = false;
        this.delete = true;

        // The 200 ms pause gives running threads time to observe the flags before the directory is
        // removed; an interrupt just ends the wait.
        try {
            Thread.sleep(200);
        } catch(Exception ex) { }

        File dir = new File(entity.path);
        if(dir.exists()) {
            // onDLDeleted is sent only when the directory was removed or never existed; if
            // DeleteDir returns false, no callback is sent from here.
            if (CLFileSystem.DeleteDir(dir)) {
                DLManager.Share().onDLDeleted(entity);
            }
        }
        else {
            DLManager.Share().onDLDeleted(entity);
        }
    }

    @Override
    public boolean isRun() {
        return run;
    }

    @Override
    public DLEntity getEntity() {
        return entity;
    }

    @Override
    public int getState() {
        return crtState;
    }

    /**
     * Volatile because walkers and the Worker poll it in their loops while other threads clear it;
     * it doubles as the abort flag when a walker gives up after too many failures.
     */
    private volatile boolean run = false;
    /**
     * Set only by delete(); start() refuses to run afterwards, and the last walker deletes the
     * directory when it finds it set.
     */
    private boolean delete = false;
    private DLEntity entity;

    /**
     * One of the STATE_ constants; returned by getState() and written from the Worker, the walkers
     * and the merge code.
     */
    private int crtState = STATE_STOP;
    /**
     * Size of the read buffer for the playlist and segment downloads.
     */
    private int bufferSize = 1024 * 10;
    private int threadCount = 6;
    /**
     * Number of walker threads started per download.
     */
    private int MaxWalker = 1;

    /**
     * Holds one EXT-X-KEY tag. Every Item parsed after that tag points to the same instance, so
     * the key bytes in data, fetched by a walker, are shared by all of them. seqIv marks a key
     * whose tag had no IV attribute.
     */
    private class Mkey {
        public String url;
        public byte[] iv;
        public boolean seqIv;
        public byte[] data;
    }

    /**
     * One EXTINF entry in playlist order; its position in data is the file name its segment is
     * saved under.
     */
    private class Item {
        public int byteRangeStart = -2;
        public int byteRangeLength;
        public Mkey key;
        public byte[] iv;
        public String url;
        public String referer;
        public String originUrl;
        public String path;
        public Map<String, String> header;
    }

    /**
     * Parsed segments in playlist order, rebuilt by each Worker run and read again by the
     * completeness check and both merges.
     */
    private ArrayList<Item> data = new ArrayList<>();

    /**
     * Prepares a download: builds request headers, obtains the playlist, parses segments and keys,
     * then starts the walkers. An exception anywhere in run() ends in its final catch with
     * STATE_STOP.
     */
    private class Worker extends Thread {

        @Override
        public void run() {
            CL.CLOGI("Eddy meu8downloader begin this = " + this + "====" + crtState);
            try {
                // Clearing keeps a restarted download from appending a second copy of the segment
                // list.
                data.clear();
                File dir = new File(entity.path);
                if(!dir.exists()) {
                    dir.mkdir();
                }

                // A leftover merged file is removed because videoMerge1 skips the whole merge when
                // "target" exists.
                File targetFile = new File(dir, "target");
                if(targetFile.exists()) {
                    targetFile.delete();
                }

                // Stays empty when originUrl is empty; then the playlist request falls back to the
                // settings User-Agent and the referer, and segment requests carry no custom
                // headers.
                Map<String, String> header = new HashMap<>();
                if(entity.originUrl != null && entity.originUrl.length() > 0) {
                    // originUrl holds header entries joined by separator tokens, each as name and
                    // value; a single entry is one pair. Range is always dropped so every request
                    // fetches whole bodies.
                    String[] header_List = CommonUtil.splitString(entity.originUrl,  "[this<>map<>list]", false);
                    if(header_List != null) {
                        if(header_List.length > 1) { // 多联或者大于1
                            for(int i = 0; i < header_List.length; i++) {
                                // Each entry is split into name and value, and a Range entry is
                                // dropped.
                                String[] tmp = CommonUtil.splitString(header_List[i], "[=+v+=]", false);
                                if(tmp[0].compareTo("Range") != 0) {
                                    header.put(tmp[0], tmp[1]);
                                }
                            }
                        }
                        else if (entity.originUrl.contains("[=+v+=]")) {
                            String[] tmp = CommonUtil.splitString(entity.originUrl, "[=+v+=]", false);
                            if(tmp[0].compareTo("Range") != 0) {
                                header.put(tmp[0], tmp[1]);
                            }
                        }
                    }
                }

                // The playlist is cached on disk; when it exists from an earlier run it is not
                // fetched again, so the indices, and with them the index file names of a resumed
                // download, stay the same.
                File om3u8File = new File(dir, "om3u8");
                if (!om3u8File.exists()) {
                    if (!delete) {
                        try {
                            // With parsed headers every one of them is sent; otherwise only the
                            // settings User-Agent and, when set, the referer.
                            if (header.size() > 0) {
                                Request.Builder builder = new Request.Builder();
                                if(header.size() > 0) {
                                    for(Map.Entry<String, String> entry : header.entrySet()) {
                                        builder.header(entry.getKey(), entry.getValue());
                                    }
                                }
                                // Called after the custom headers, so for matching URLs its
                                // User-Agent and Accept-Language replace the ones set above.
                                specialHttpheaderConfig(builder, entity.url);
                                builder.url(entity.url);

                                Response response = DLManager.ShareHttpsClient().newCall(builder.build()).execute();
                                InputStream input = response.body().byteStream();
                                // The response body is streamed into "om3u8" in bufferSize chunks.
                                FileOutputStream output = new FileOutputStream(om3u8File);
                                byte[] buffer = new byte[bufferSize];
                                int len;
                                while ((len = input.read(buffer)) != -1) {
                                    output.write(buffer, 0, len);
                                }
                                output.flush();
                                output.close();
                                response.close();
                            }
                            else {
                                Request.Builder builder = new Request.Builder();
                                builder.header("User-Agent", Settings.GetUserAgent().ua());
                                if(entity.referer != null) {
                                    builder.header("Referer", entity.referer);
                                }
                                specialHttpheaderConfig(builder, entity.url);
                                builder.url(entity.url);

                                Response response = DLManager.ShareHttpsClient().newCall(builder.build()).execute();
                                InputStream input = response.body().byteStream();
                                FileOutputStream output = new FileOutputStream(om3u8File);
                                byte[] buffer = new byte[bufferSize];
                                int len;
                                while ((len = input.read(buffer)) != -1) {
                                    output.write(buffer, 0, len);
                                }
                                output.flush();
                                output.close();
                                response.close();
                            }
                        } catch (Exception e) {
                            isStart = false;
                            run = false;
                            crtState = STATE_STOP;
                            DLManager.Share().onDLStateChange(entity, crtState);
                            DLManager.Share().onDLError(entity, 2003);
                            throw new RuntimeException("download error");
                        }
                    }
                }

                // A delete() during the fetch ends the Worker here without callbacks; the fetch
                // itself is skipped when delete was already set.
                if (delete) {
                    isStart = false;
                    run = false;
                    return;
                }
                String url = entity.url;

                // Without scheme or host, root-relative and relative URIs cannot be resolved, so
                // the download fails with error 2005.
                String scheme = CommonUtil.getScheme2(url);
                if (scheme == null) {
                    isStart = false;
                    run = false;
                    crtState = STATE_STOP;
                    DLManager.Share().onDLStateChange(entity, crtState);
                    DLManager.Share().onDLError(entity, 2005);
                    return;
                }
                String host = CommonUtil.getHost2(url);
                if (host == null) {
                    isStart = false;
                    run = false;
                    crtState = STATE_STOP;
                    DLManager.Share().onDLStateChange(entity, crtState);
                    DLManager.Share().onDLError(entity, 2005);
                    return;
                }

                // Root-relative segment and key URIs keep the playlist's port.
                int port = new java.net.URI(url).getPort();
                String begin = scheme + "://" + host + (port != -1 ? ":" + port : "");
                String end = entity.url.substring(0, entity.url.lastIndexOf('/') + 1);


                String line;
                // 分片地址为空时停止解析
                boolean emptyUrl = false;
                ArrayList<Mkey> keys = new ArrayList<>();
                BufferedReader reader = new BufferedReader(new FileReader(om3u8File));
                Mkey key = null;
                // Tracks the media sequence number of the next segment; it starts at 0 unless
                // EXT-X-MEDIA-SEQUENCE sets it.
                long sequence = 0;
                while ((line = reader.readLine()) != null) {
                    // Tags are matched on a trimmed upper-case copy, while URIs and key attributes
                    // are read from the original lines.
                    String uc_line = line.trim().toUpperCase();

                    if (uc_line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                        // For "#EXT-X-MEDIA-SEQUENCE:42" the text after the colon gives 42; a
                        // non-numeric value throws and ends in the outer catch.
                        sequence = Long.parseLong(uc_line.substring(uc_line.indexOf(":") + 1).trim());

                        continue;
                    }
                    if (uc_line.startsWith("#EXTINF")) {
                        Item item = new Item();
                        item.key = key;
                        if (key != null && key.seqIv) {
                            // The sequence number is written big-endian into the last eight of 16
                            // zero bytes: sequence 42 gives fifteen zero bytes followed by 0x2A.
                            item.iv = ByteBuffer.allocate(16).putLong(8, sequence).array();
                        }
                        // Incremented for every EXTINF, encrypted or not, so numbering stays
                        // aligned with the playlist.
                        sequence++;
                        // The segment URI is taken from the line right after EXTINF; if EXTINF is
                        // the last line, value is null and the trim throws into the outer catch.
                        String value = reader.readLine();

                        // A byte-range line between EXTINF and the URI is skipped and the URI is
                        // read from the line after it; the segment is then requested whole.
                        if (value.trim().startsWith("#EXT-X-BYTERANGE:")) {
                            value = reader.readLine();
                        }

                        item.url = value;

                        if (!TextUtils.isEmpty(item.url)) {
                            // Absolute http and https URIs are kept; a URI starting with "/" gets
                            // begin in front, any other gets the playlist directory end.
                            if (!item.url.toLowerCase().startsWith("http")) {
                                if (!item.url.startsWith("/")) {
                                    item.url = end + item.url;
                                } else {
                                    item.url = begin + item.url;
                                }
                            }
                            if(entity.referer != null) {
                                item.referer = entity.referer;
                            }

                            // All items share the one header map instance; with no originUrl they
                            // keep a null header.
                            if (entity.originUrl != null && entity.originUrl.length() > 0) {
                                item.originUrl = entity.originUrl;
                                item.header = header;
                            }
                        } else {
                            emptyUrl = true;
                            break;
                        }
                        data.add(item);
                        continue;
                    }
                    // The tag is split on commas into attributes; the first carries the method,
                    // and URI and IV are read from the rest.
                    if (uc_line.startsWith("#EXT-X-KEY:")) {
                        // 解析 key
                        String[] keyArr = line.split(",");
                        key = new Mkey();
                        for (String attr : keyArr) {
                            if (attr.startsWith("#EXT-X-KEY:")) {
                                // Only AES-128 and SAMPLE-AES keep the Mkey; any other method,
                                // such as NONE, sets key to null so the following segments are
                                // saved as downloaded.
                                if (attr.toLowerCase().contains("aes-128") || attr.toLowerCase().contains("sample-aes")) {

                                } else {
                                    key = null;
                                    break;
                                }
                                continue;
                            }
                            // The key URI is the text between the first and last double quote and
                            // is resolved against begin or end like segment URIs.
                            if (attr.startsWith("URI=")) {
                                // key path
                                String keyURL = attr.substring(attr.indexOf("\"") + 1, attr.lastIndexOf("\""));
                                if (!keyURL.toLowerCase().startsWith("http")) {
                                    if (!keyURL.startsWith("/")) {
                                        keyURL = end + keyURL;
                                    } else {
                                        keyURL = begin + keyURL;
                                    }
                                }
                                key.url = keyURL;
                            } else if (attr.startsWith("IV=")) {
                                // 计算填充 16个字节0
                                String ivStr = attr.replace("IV=", "");
                                // An attribute such as IV=0x followed by 32 hex digits becomes the
                                // 16-byte array that ivToBytes returns.
                                byte[] iv = ivToBytes(ivStr);
                                key.iv = iv;
                            }
                        }

                        if (key != null && key.iv == null) {
                            // Without an IV attribute each segment uses its media sequence
                            // number as the IV. The zero bytes stay as a placeholder.
                            key.seqIv = true;
                            key.iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                        }

                        keys.add(key);
                        continue;
                    }

                }
                // Nothing parsed: the cached playlist is deleted so the next start() fetches it
                // again, and error 2005 is reported.
                if (data.size() == 0) {
                    om3u8File.delete();
                    isStart = false;
                    run = false;
                    crtState = STATE_STOP;
                    DLManager.Share().onDLStateChange(entity, crtState);
                    DLManager.Share().onDLError(entity, 2005);
                    return;
                }

                // A stop() during fetch or parse lands here; data stays filled but no walker
                // starts.
                if (!run) {
                    isStart = false;
                    crtState = STATE_STOP;
                    DLManager.Share().onDLStateChange(entity, crtState);
                    return;
                }

                // An empty segment URI ends the download: no walkers start, STATE_STOP is reported
                // here and again by the outer catch, with no error code.
                if (emptyUrl) {
                    run = false;
                    crtState = STATE_STOP;
                    DLManager.Share().onDLStateChange(entity, crtState);
                    throw new RuntimeException("download error");
                }

                // Builds the walkers' queue before the counters are reset and the threads start.
                statisticsDownloadTS(data);
                startTime = System.currentTimeMillis();
                lastTime = startTime;
                dlLength.set(0);
                downloadCount.set(0);
                dlProgress = 0;
                dlLengthRatio = "";
                stopWalkerCount = 0;
                // Snapshot of MaxWalker for this run; stopWalkerCount was reset above, so counting
                // of finished walkers starts at zero.
                walkerCount = MaxWalker;
                for(int i = 0; i < walkerCount; i++) {
                    new Thread(new Meu8DownloaderThread(dir)).start();
                }
            }
            catch(Exception ex) {
                // Any exception from header parsing, the playlist fetch, URI parsing or reading
                // the cached playlist ends here with STATE_STOP and isStart cleared, without an
                // error code.
                CL.CLOGI("Eddy m3u8downloader Exception crtState1 = " + crtState);
                CL.CLOGI("Eddy m3u8downloader Exception ex = " + ex.toString());
                isStart = false;
                run = false;
                crtState = STATE_STOP;
                DLManager.Share().onDLStateChange(entity, crtState);
                CL.CLOGI("Eddy m3u8downloader Exception crtState2 = " + crtState);
            }
        }

        /**
         * Keeps only the first Item of each URL and names its file by that Item's index. For URLs
         * A, B, A the queue gets A as "0" and B as "1"; index 2 never gets a file, and the
         * completeness check and both merges skip it, so the repeated segment appears once in the
         * output.
         */
        private void statisticsDownloadTS(ArrayList<Item> tsList) {
            downloadItems = new ArrayList<DownloadItem>();
            HashSet<String> temp = new HashSet<>();
            for (int i = 0; i < tsList.size(); i++) {
                Item item = tsList.get(i);
                if (!temp.contains(item.url)) {
                    temp.add(item.url);
                    DownloadItem di = new DownloadItem();
                    di.url = item.url;
                    di.fileName = String.valueOf(i);
                    di.key = item.key;
                    di.iv = item.iv;

                    di.header = item.header;
                    downloadItems.add(di);
                }
            }
            // Total distinct segments, used as the denominator of dlProgress.
            downloadItemsLength = downloadItems.size();

        }

        /**
         * Fills a 16-byte IV from the right, two hex digits per byte, after dropping a "0x"
         * prefix. "0x0102" gives byte 14 = 0x01 and byte 15 = 0x02 with the first 14 bytes zero; a
         * full 32-digit value fills all 16.
         */
        public byte[] ivToBytes(String iv) {
            int index = 15;
            byte[] byteIv = new byte[index + 1];
            if (iv.startsWith("0x")) {
                iv = iv.substring(2);
            }
            // j walks from the end of the string toward its start in steps of two, while index
            // moves from byte 15 toward byte 0.
            for (int j = iv.length(); j > 0; ) {
                int begin = j - 2;
                String w = begin >= 0 ? iv.substring(begin, j) : String.valueOf(iv.charAt(j));
                byteIv[index--] = (byte) Integer.parseInt(w, 16);
                j = begin;
            }
            return byteIv;
        }

        /**
         * Decrypts inFile with AES-CBC without padding into a file named "temp2" in the same
         * directory, feeding 2048-byte blocks to update() only.
         */
        public File m3u8Decode(File inFile, byte[] keyBytes, byte[] iv) throws Exception {
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher dCipher = Cipher.getInstance("AES/CBC/NoPadding");
            dCipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            FileInputStream in = new FileInputStream(inFile);
            File outFile = new File(inFile.getParent(), "temp2");
            FileOutputStream out = new FileOutputStream(outFile);
            byte[] buff = new byte[2048];
            byte[] b;
            int l;
            while ((l = in.read(buff)) != -1) {
                b = dCipher.update(buff, 0, l);
                out.write(b, 0, b.length);
            }
            in.close();
            out.close();
            return outFile;
        }
    }

    /**
     * A walker: takes DownloadItems from the shared queue until it is empty or run is cleared,
     * downloads and decrypts each into its index file, and then joins the other walkers, where the
     * last one to finish does the final check and merge.
     */
    private class Meu8DownloaderThread extends Thread {

        private File dir;

        private Meu8DownloaderThread(File dir) {
            this.dir = dir;
        }

        @Override
        public void run() {
            // Each pass handles one item; the loop ends when run is cleared, the queue is empty,
            // or delete is set.
            while (run) {
                DownloadItem di = null;
                // The emptiness check and the remove happen under one lock, so no two walkers take
                // the same item.
                synchronized (SIGNAL) {
                    if (!downloadItems.isEmpty())
                        di = downloadItems.remove(0);
                }
                if (di == null) {
                    break;
                }
                // f1, named by the index, marks a finished segment; f2, named by stringMd5 of the
                // URL plus ".ts", receives the raw body first, so a partly written download never
                // looks finished.
                File f1 = new File(dir, di.fileName);

                String fileName = CommonUtil.stringMd5(di.url) + ".ts";
                File f2 = new File(dir, fileName);
                if (!f1.exists()) {//未下载
                    // Retry loop for this one item; it ends with a break after success, after a
                    // stop, or once failCount reaches 100.
                    int failCount = 0;
                    while (run) {
                        try {
                            if (di.key != null) {
                                // The key is fetched once and stored on the shared Mkey, so later
                                // segments under the same EXT-X-KEY reuse the bytes.
                                if (di.key.data == null) {
                                    // 请求key

                                    Request.Builder builder = new Request.Builder();

                                    if(di.header != null && di.header.size() > 0) {
                                        for(Map.Entry<String, String> entry : di.header.entrySet()) {
                                            String key = entry.getKey();
                                            // chrome-proxy and Range are never forwarded to the
                                            // server.
                                            if(!TextUtils.equals(key,  "chrome-proxy") && !TextUtils.equals(key, "Range")) {
                                                builder.header(key, entry.getValue());
                                            }
                                        }
                                    }
                                    // The special headers are chosen by the playlist URL, not by
                                    // the key or segment URL.
                                    specialHttpheaderConfig(builder, entity.url);
                                    builder.url(di.key.url);

                                    Response response = DLManager.ShareHttpsClient().newCall(builder.build()).execute();
                                    // Set to 99, the increment in the catch brings failCount to
                                    // 100, which stops the whole download with error 2003 instead
                                    // of retrying.
                                    if (!response.isSuccessful()) {
                                        // 此类错误不再重试
                                        failCount = 99;
                                        throw new RuntimeException("download key error");
                                    }
                                    failCount = 0;
                                    // The whole response body is taken as key bytes.
                                    byte[] data = response.body().bytes();
                                    di.key.data = data;

                                    response.close();
                                }
                            }

                            // 开始下载ts
                            Request.Builder builder = new Request.Builder();

                            if(di.header != null) {
                                if (di.header.size() > 0) {
                                    for (Map.Entry<String, String> entry : di.header.entrySet()) {
                                        String key = entry.getKey();
                                        if(!TextUtils.equals(key,  "chrome-proxy") && !TextUtils.equals(key, "Range")) {
                                            builder.header(key, entry.getValue());
                                        }
                                    }
                                }
                            }

                            specialHttpheaderConfig(builder, entity.url);
                            builder.url(di.url);

                            Response response = DLManager.ShareHttpsClient().newCall(builder.build()).execute();
                            // A non-success status is turned into a SocketTimeoutException so it
                            // goes through the retry path: wait 100 ms and try again, giving up
                            // after 100 failures in a row.
                            if (!response.isSuccessful()) {
                                throw new SocketTimeoutException();
                            }
                            InputStream inputStream = response.body().byteStream();
                            FileOutputStream outputStream = new FileOutputStream(f2);

                            // 读写及后续处理出错时失败次数从头计算
                            failCount = 0;
                            int length;
                            byte[] buffer = new byte[bufferSize];
                            while ((length = inputStream.read(buffer)) != -1) {
                                // A stop mid-transfer sets failCount to 99, so the catch ends the
                                // download with STATE_STOP and error 2003.
                                if (run)
                                    outputStream.write(buffer, 0, length);
                                else {
                                    // 下载中途停止，按失败处理且不再重试
                                    failCount = 99;
                                    throw new RuntimeException("download file error");
                                }
                            }
                            long last = System.currentTimeMillis();
                            outputStream.flush();
                            outputStream.close();
                            response.close();
                            // If stopped or deleted after the body was complete, the segment is
                            // not moved into place and the loop ends, so it is fetched again on
                            // the next start.
                            if (run && !delete) {
                                File file2 = f2;
                                if (di.key != null) {
                                    // The per-item IV derived from the sequence number takes
                                    // precedence; otherwise the IV from the key tag is used.
                                    file2 = m3u8Decode(f2, di.key.data, di.iv != null ? di.iv : di.key.iv);
                                }
                                // Moving the file onto the index name is the step that marks the
                                // segment as done.
                                if (file2.renameTo(f1)) {
                                    // dlLength counts finished segments and downloadCount adds the
                                    // size of the stored, decrypted file.
                                    long current = dlLength.addAndGet(1);
                                    downloadCount.addAndGet(f1.length());
                                    synchronized (SIGNAL2) {
                                        long lastTime1 = System.currentTimeMillis();
                                        // Speed and progress are published at most once a second.
                                        if (lastTime1 > lastTime + 1000) {
                                            lastTime = lastTime1;
                                            // Bytes divided by seconds since startTime: 3,000,000
                                            // bytes after 4 s gives 750,000 bytes per second.
                                            int bytesPerSecond = (int) (downloadCount.get() / ((lastTime1 - startTime) / 1000f));
                                            dlSpeed = CommonUtil.formatFileSize(bytesPerSecond) +"/S";
                                            current = dlLength.get();

                                            // Fraction of distinct segments done, for example 30
                                            // of 120 gives 0.25.
                                            dlProgress = (float) current / downloadItemsLength;
                                            DLManager.Share().onDLRatioChange(entity, dlProgress, dlSpeed);
                                        }

                                    }
                                } else {
                                    // A failed rename removes the downloaded or decrypted file and
                                    // stops the whole download through the failCount 99 path.
                                    if (file2.exists()) {
                                        file2.delete();
                                    }
                                    // 此类错误不再重试
                                    failCount = 99;
                                    throw new RuntimeException("download file error");
                                }
                                // Leaves the retry loop once the segment is stored.
                                break;
                            }

                            // Reached when run was cleared or delete set after the transfer; the
                            // outer check then ends the walker.
                            break;
                        } catch (Exception e) {
                            // 统计失败次数，过多停止下载任务
                            failCount++;
                            // Exceptions from the key request, the segment request, the copy, the
                            // decryption and the rename path all count here.
                            if (failCount < 100) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e1) {
                                    // An interrupt during the wait clears run, so all walkers
                                    // stop; the last of them then reports STATE_STOP unless delete
                                    // is set.
                                    run = false;
                                    break;
                                }
                            } else {
                                // At 100 failures run is cleared for every walker and error 2003
                                // reported; the other walkers leave after their current step.
                                run = false;
                                crtState = STATE_STOP;
                                DLManager.Share().onDLStateChange(entity, crtState);
                                DLManager.Share().onDLError(entity, 2003);
                                break;
                            }
                        }
                    }
                } else {
                    // The segment already exists from an earlier run: it is counted without
                    // downloading and reported every time, without the one-second limit.
                    synchronized (SIGNAL2) {
                        long lastTime1 = System.currentTimeMillis();
                        lastTime = lastTime1;
                        int bytesPerSecond = (int) (downloadCount.get() / ((lastTime1 - startTime) / 1000f));
                        dlSpeed = CommonUtil.formatFileSize(bytesPerSecond) + "/S";
                        // getAndAdd returns the count before this segment: with 10 segments
                        // already counted, progress is computed from 10 while dlLength becomes 11.
                        // downloadCount is not increased, so speed covers only bytes fetched in
                        // this run.
                        long current = dlLength.getAndAdd(1);
                        dlProgress = (float) current / downloadItemsLength;
                        DLManager.Share().onDLRatioChange(entity, dlProgress, dlSpeed);

                    }
                }
                // Checked after each item so a stop or delete takes effect before the next item is
                // taken.
                if (!run || delete) {
                    break;
                }


            }
            // stopWalkerCount is compared against the number of walkers started. Only the thread
            // that raises it to that value runs the delete, verify and merge steps below.
            synchronized (SIGNAL) {
                // 所有下载线程都停止后才继续处理，否则直接退出
                stopWalkerCount++;
                if (stopWalkerCount != walkerCount) {
                    return;
                }
            }
            // With delete set, the last walker removes the directory and the database row and
            // reports the deletion.
            if (delete) {
                isStart = false;
                if (dir.exists()) {
                    CLFileSystem.DeleteDir(dir);
                    DLDB.Share().delete(entity.id);
                    DLManager.Share().onDLDeleted(entity);
                }
                else {
                    crtState = STATE_STOP;
                    DLManager.Share().onDLDeleted(entity);
                    DLManager.Share().onDLStateChange(entity, crtState);
                }
                return;
            }
            // A stop() or a failure that cleared run ends here with STATE_STOP, before any merge;
            // the index files stay for a resume.
            if (!run) {
                isStart = false;
                crtState = STATE_STOP;
                DLManager.Share().onDLStateChange(entity, crtState);
                return;
            }

            // 验证下载的文件是否完整
            HashSet<String> seen = new HashSet<>();
            // For each index whose URL is seen for the first time, its index file must exist; a
            // repeated URL has no file of its own, since its data is in the file of its first
            // index.
            for (int i = 0, size = data.size(); i < size; i++) {
                Item item = data.get(i);
                File f1 = new File(dir, String.valueOf(i));
                // A missing file means a walker ended without storing it, so the download stops
                // without merging and without an error code.
                if (seen.add(item.url) && !f1.exists()) {
                    isStart = false;
                    crtState = STATE_STOP;
                    DLManager.Share().onDLStateChange(entity, crtState);
                    return;
                }
                long begin = item.byteRangeStart;
            }
            // Global.MobileAdvancedMerge selects the FFmpeg concat; otherwise the index files are
            // appended byte by byte. Both end with a file named "target".
            if (Global.MobileAdvancedMerge) {
                crtState = videoMerge2(dir.getAbsolutePath(), dir.getAbsolutePath());
            }
            else {
                videoMerge1();
            }
        }

        /**
         * Decrypts a downloaded segment into a ".temp2" file named after it in the same
         * directory. update() is used per 2048-byte block and no final call is made.
         */
        private File m3u8Decode(File inFile, byte[] keyBytes, byte[] iv) throws Exception {
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivParameter = new IvParameterSpec(iv);
            Cipher dCipher = Cipher.getInstance("AES/CBC/NoPadding");
            dCipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameter);
            FileInputStream in = new FileInputStream(inFile);
            // The ".temp2" suffix keeps the decrypted output apart from the index-named files
            // until the rename in run().
            File outFile = new File(inFile.getParent(), inFile.getName() + ".temp2");
            FileOutputStream out = new FileOutputStream(outFile);
            byte[] buff = new byte[2048];
            byte[] b;
            int l;
            while ((l = in.read(buff)) != -1) {
                b = dCipher.update(buff, 0, l);
                out.write(b, 0, b.length);
            }
            in.close();
            out.close();
            return outFile;
        }

        /**
         * Appends index files 0 to size-1 in order into "target", skipping indices without a file,
         * then deletes the playlist and the index files and reports completion.
         */
        public void videoMerge1() {
            try {
                File file = new File(dir, "target");
                // If "target" exists nothing happens at all; the Worker deletes that file before
                // each download so the merge runs.
                if(!file.exists()) {
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buff = new byte[1024 * 10];
                    int l;

                    int size = data.size();

                    // delete is checked before every file so a deletion stops the merge between
                    // segments.
                    for (int i = 0; !delete && i < size; i++) {
                        File f1 = new File(dir, String.valueOf(i));
                        if (f1.exists()) {
                            FileInputStream fis = new FileInputStream(f1);
                            while ((l = fis.read(buff)) != -1) {
                                fos.write(buff, 0, l);
                            }
                            fis.close();
                        }
                        // Integer percent of indices processed: i = 50 of size 200 gives 25.
                        entity.progress = i*100/size;
                        crtState = STATE_PACK;
                        DLManager.Share().onMergeStateChange(entity, crtState);

                        CL.CLOGI("Eddy m3u8downloader crtState = " + crtState);
                    }
                    fos.flush();
                    fos.close();
                    // After a deletion the partial target is kept and STATE_STOP reported.
                    if (delete) {
                        run = false;
                        isStart = false;
                        CL.CLOGI("Eddy m3u8downloader return");
                        crtState = STATE_STOP;
                        DLManager.Share().onDLStateChange(entity, crtState);
                        return;
                    }
                    // The playlist cache and index files are removed only after a merge not
                    // interrupted by delete, so a failed merge leaves a download that can be
                    // resumed.
                    File tmp = new File(dir, "om3u8");
                    if (tmp.exists()) {
                        tmp.delete();
                    }

                    for (int i = 0; i < data.size(); i++) {
                        File f1 = new File(dir, String.valueOf(i));
                        if (f1.exists()) {
                            f1.delete();
                        }
                    }
                    isStart = false;
                    crtState = STATE_COMPLETE;
                    DLManager.Share().onDLComplete(entity);
                    CL.CLOGI("Eddy m3u8downloader crtState = " + crtState);
                }

            } catch (Exception e) {
                // An I/O failure while merging reports STATE_STOP; the index files remain.
                isStart = false;
                run = false;
                crtState = STATE_STOP;
                DLManager.Share().onDLStateChange(entity, crtState);
            }
        }

        // 视频合并
        public int videoMerge2(String videoInDir, String outDir) {
            // First rewrites any segment that starts like PNG data into TS via FFmpeg, then lists
            // the numeric files, sorts them, writes a concat list and converts it into target.mp4,
            // which is renamed to "target". The returned state is stored by the caller in
            // crtState.
            entity.state = STATE_PACK;
            entity.progress = 5;
            DLManager.Share().onMergeStateChange(entity, entity.state);

            try {
                int size = data.size();
                // Like videoMerge1, each index is visited in order and a deletion stops the pass.
                for (int i = 0; !delete && i < size; i++) {
                    File tempFile = new File(dir, String.valueOf(i));
                    if (tempFile.exists() == false) {
                        continue;
                    }
                    FileInputStream fis = new FileInputStream(tempFile);
                    byte[] headByte = new byte[32];
                    fis.read(headByte);
                    fis.close();
                    // The first 32 bytes are decoded as text and upper-cased; if "PNG" occurs in
                    // them, the file is converted into a sibling with ".ts" appended to its name.
                    String headStr = new String(headByte).toUpperCase();
                    if (headStr.contains("PNG")) {
                        M3U8Downloader.ChangeFormatToTs(tempFile.getAbsolutePath(), tempFile.getAbsolutePath() + ".ts", null);
                    }
                    // A converted file is moved onto the index name, so the concat list still
                    // refers to the original names.
                    File checkFile = new File(tempFile.getAbsolutePath() + ".ts");
                    if (checkFile.exists()) {
                        checkFile.renameTo(tempFile);
                    }
                }
            } catch (Exception ex) {
                isStart = false;
                crtState = STATE_STOP;
                DLManager.Share().onDLStateChange(entity, crtState);
                return crtState;
            }

            // temp.txt and target.mp4 are written into the same directory as the segments.
            File fvideoInDir = new File(videoInDir);
            String tsTxtUrl = outDir + File.separator + "temp.txt";
            String targetUrl = outDir + File.separator + "target.mp4";
            File[] listFile = fvideoInDir.listFiles();
            List<String> indexList = new ArrayList<>();
            // Here and when no index file is found below, the merge ends with STATE_STOP but is
            // reported through onDLComplete.
            if (listFile == null) {
                isStart = false;
                crtState = STATE_STOP;
                DLManager.Share().onDLComplete(entity);
                return crtState;
            }
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory() == false) {
                    String fileName = listFile[i].getName();
                    // Only all-digit names are index files; the stringMd5-named .ts files,
                    // temp.txt and other leftovers are excluded.
                    if (StringUtil.isNumeric(fileName)) {
                        indexList.add(fileName);
                    }
                }
            }

            if (indexList.size() == 0) {
                isStart = false;
                crtState = STATE_STOP;
                DLManager.Share().onDLComplete(entity);
                return crtState;
            }
            // Names are sorted by numeric value so "10" comes after "9"; a plain string sort would
            // put "10" before "2".
            Collections.sort(indexList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return (int)(Long.valueOf((String) o1) - Long.valueOf((String) o2));
                }
            });

            List<String> tmp = new ArrayList<>();
            for(String value : indexList) {
                tmp.add("file '" + value + "'");
            }
            try {
                // temp.txt lists the segment file names in playback order as the FFmpeg concat
                // input, one "file 'name'" line each.
                CLFileSystem.writeLineFile(tmp, tsTxtUrl);
            } catch (IOException e) {
                isStart = false;
                crtState = STATE_STOP;
                DLManager.Share().onDLComplete(entity);
                return crtState;
            }
            crtState = STATE_PACK;
            DLManager.Share().onMergeStateChange(entity, crtState);
            // An old target.mp4 is removed so its presence after the call comes from this run.
            File delf = new File(targetUrl);
            if (delf.exists()) {
                delf.delete();
            }
            // Callbacks keep entity.progress current: 10 on start, FFmpeg's value while running,
            // -1 on completion; cancel and error only call the base class.
            M3U8Downloader.Ts2Video(tsTxtUrl, targetUrl, new CommonCallBack() {
                @Override
                public void onCancel() {
                    super.onCancel();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    entity.state = STATE_PACK;
                    entity.progress = -1;
                    DLManager.Share().onMergeStateChange(entity, entity.state);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    super.onProgress(progress, progressTime);
                    entity.state = STATE_PACK;
                    entity.progress = progress;
                    DLManager.Share().onMergeStateChange(entity, entity.state);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    entity.state = STATE_PACK;
                    entity.progress = 10;
                    DLManager.Share().onMergeStateChange(entity, entity.state);
                }
            });
            // Success is judged by target.mp4 existing once Ts2Video returns; it is renamed to
            // "target", the same name videoMerge1 produces.
            File targetFile = new File(targetUrl);
            if (targetFile.exists()) {
                if(targetFile.renameTo(new File(targetFile.getParent(), "target"))) {
                    crtState = STATE_COMPLETE;
                    DLManager.Share().onDLStateChange(entity, crtState);
                }
                else {
                    crtState = STATE_STOP;
                }
                // onDLComplete is sent whenever target.mp4 existed, even when the rename failed
                // and the state is STATE_STOP.
                DLManager.Share().onDLComplete(entity);
            }
            else {
                crtState = STATE_STOP;
                DLManager.Share().onDLStateChange(entity, crtState);
            }

            isStart = false;
            return crtState;
        }
    }

    /**
     * One distinct segment URL from the playlist; fileName is the index of its first occurrence,
     * and key and iv come from that Item.
     */
    private class DownloadItem {
        public String url;
        public String fileName;
        public Mkey key;
        public byte[] iv;
        public Map<String, String> header;
    }

    String dlSpeed = "...";    // 下载速度
    private int downloadItemsLength;        // 待下载文件总数
    /**
     * Work queue built by statisticsDownloadTS and drained from the front by the walkers under
     * SIGNAL.
     */
    private ArrayList<DownloadItem> downloadItems;
    private AtomicInteger nIndex = new AtomicInteger(0);
    private AtomicLong dlLength = new AtomicLong(0);    // 已下载文件总数
    private final AtomicLong downloadCount = new AtomicLong(0); // 已下载文件大小
    private float dlProgress;   // 下载进度
    /**
     * Set just before the walkers start; speed is always measured from here.
     */
    private long startTime;
    /**
     * Time of the last speed report, read and written under SIGNAL2.
     */
    private long lastTime;

    private String dlLengthRatio = "";

    /**
     * Compared with walkerCount to detect the last walker, and guarded by SIGNAL.
     */
    private int stopWalkerCount;    // 已停止下载线程的数量
    /**
     * Walkers launched for the current download, fixed in the Worker before they start.
     */
    private int walkerCount;

    private static Pattern cdnUrlPattern = Pattern.compile(".*://.*\\.cfeucdn\\.com/.*");

    /**
     * 为特定网址设置特殊的 http 头
     * @param requestBuilder
     * @param url
     */
    private void specialHttpheaderConfig(Request.Builder requestBuilder, String url) {
        // The override applies only when entity.url matches this pattern for one CDN's "hls2"
        // paths; then a fixed User-Agent and Accept-Language replace any earlier values, and the
        // break makes it happen once.
        Pattern pattern = Pattern.compile(".*://delivery.+\\.akamai-cdn-content\\.com/hls2/.+");
        Matcher arrayMatcher = pattern.matcher(entity.url);
        for(;arrayMatcher.find();) {
            requestBuilder.header("User-Agent","Mozilla/5.0 (Linux; Android 10; Redmi 8A Build/QKQ1.191014.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/105.0.5195.136 Mobile Safari/537.36");
            requestBuilder.header("Accept-Language", "zh-CN,zh;q=0.9,en-US;q=0.8,en;q=0.7");
            break;
        }

    }

    /**
     * Static synchronized, so concat runs from all downloaders and the format changes in
     * ChangeFormatToTs take the same class lock and run one at a time.
     */
    public static synchronized void Ts2Video(String inPath, String outPath, final IFFmpegCallBack callBack) {
        FFmpegCommand.INSTANCE.runCmd(FFmpegUtils.INSTANCE.concatVideo(inPath, outPath), callBack);

    }

    /**
     * With a null callback the command runs without progress reporting; videoMerge2 calls it that
     * way.
     */
    public static synchronized void ChangeFormatToTs(String inPath, String outPath, final IFFmpegCallBack callBack) {
        if(callBack == null) {
            FFmpegCommand.INSTANCE.runCmd(Tools.changeFormatToTs(inPath, outPath));
        }
        else {
            FFmpegCommand.INSTANCE.runCmd(Tools.changeFormatToTs(inPath, outPath), callBack);
        }

    }
}
