/*
 * Downloads one DLEntity over HTTP on a single background thread and reports progress, errors and
 * state changes to DLManager. start launches a Worker that first sends a probe request to learn
 * the Content-Length. It then appends to the file at entity.path, asking for the rest with a Range
 * from the current file size, so a paused download resumes where it stopped. When no length is
 * given, a few audio and HTML content types are streamed from the start until the stream ends.
 * stop and delete only clear the shared run flag (delete also sets isDelete); the Worker checks
 * these between reads and, on exit, reports completion, a pause or a deletion, retrying failed
 * transfers after a one-second sleep up to a fixed count.
 */
package com.dratenex.browser.affairs.download;

import android.text.TextUtils;

import com.dratenex.browser.affairs.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.util.CommonUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class SThreadDLer implements IDownloader {
    private DLEntity entity = null;
    /**
     * Written by start and by the Worker thread; start acts only when this is STATE_STOP, so
     * calling start again during a download does nothing.
     */
    private int state = STATE_STOP;

    /**
     * Fraction of entity.length already in the file, recomputed at each progress report.
     */
    private float dlProgress = 0.0f;
    /**
     * Bytes per second over the last report window.
     */
    private int dlSpeed = 0;
    /**
     * Bytes in the file so far; in the unknown-length path it counts only bytes written in the
     * current attempt.
     */
    private long dlFileLength = 0;
    /**
     * Bytes received since the last progress report, cleared after each report so the speed covers
     * one window only.
     */
    private int dlDownLength = 0;
    /**
     * Start of the current speed window, reset at each report.
     */
    private long startTime;
    private long lastUpdateTime;
    /**
     * Set by start and cleared by stop, delete and the Worker; the Worker's read loops test it
     * before each buffer, so clearing it ends a transfer after at most one more read.
     */
    private boolean run = false;
    /**
     * Once set, stop is ignored and the Worker deletes the partial file and calls onDLDeleted when
     * it exits.
     */
    private boolean isDelete = false;


    public SThreadDLer(DLEntity entity) {
        this.entity = entity;
    }


    /**
     * Resets the counters before the Worker starts, because they persist on this object between
     * downloads; the state change is reported before any network work begins.
     */
    public synchronized void start() {
        if (this.state == STATE_STOP) {
            this.state = STATE_DLING;
            DLManager.Share().onDLStateChange(entity, this.state);
            run = true;
            dlProgress = 0.0f;
            dlSpeed = 0;
            dlDownLength = 0;
            new Worker().start();
        }

    }

    /**
     * Only asks the Worker to finish; the Worker sets STATE_STOP and reports it after its current
     * read returns.
     */
    public synchronized void stop() {
        if (isDelete) {
            return;
        }
        run = false;
    }

    /**
     * If no Worker is transferring (paused or complete), the file is removed here at once; during
     * a download the Worker's exit path removes it instead, after it sees run cleared and isDelete
     * set.
     */
    public synchronized void delete() {
        run = false;
        isDelete = true;
        if (this.state == STATE_STOP || this.state == STATE_COMPLETE) {//暂停或已完成状态，需删除文件
            File f = new File(entity.path);
            if (f.exists()) {
                f.delete();
            }
            DLManager.Share().onDLDeleted(entity);
        }
    }


    public boolean isRun() {
        return this.run;
    }

    public DLEntity getEntity() {
        return this.entity;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Always one Worker thread per download, so the count is reported as 0 and setThreadNum
     * ignores its argument.
     */
    @Override
    public int getThreadNum() {
        return 0;
    }

    @Override
    public void setThreadNum(int threadNum) {

    }


    /**
     * Created fresh by each start, so its retry counter always begins at 0.
     */
    private class Worker extends Thread {
        /**
         * Failed attempts since the last successful pass; reset to 0 after a pass ends cleanly.
         */
        private int exceptionTimes = 0;
        /**
         * Attempts are retried while exceptionTimes is at most this, so up to 13 attempts are made
         * in all.
         */
        private int excepton_count_max = 12;
        /**
         * Status and Content-Length of the probe response.
         */
        private int rsp_code = 0;
        private long rsp_length = 0;

        @Override
        public void run() {


            // Headers parsed from originUrl; the resume loop reuses this map on every attempt, so
            // custom headers also go out on retries.
            Map<String, String> map = new HashMap<String, String>();


            // Without a target path nothing can be written: reports error 2001 and ends paused.
            if (TextUtils.isEmpty(entity.path)) {
                DLManager.Share().onDLError(entity, 2001);
                run = false;
                state = STATE_STOP;
                DLManager.Share().onDLStateChange(entity, state);
                return;
            }


            // Any exception in the probe, including a NumberFormatException from a non-numeric
            // Content-Length, ends with error 2003 and STATE_STOP.
            try {

                Request.Builder requestBuilder = new Request.Builder();

                // A non-empty originUrl carries a header list: entries are separated by
                // "[this<>map<>list]" and each key and value by "[=+v+=]"; a single entry is one
                // pair. With no header parsed, the app's User-Agent and the referer are sent.
                if (entity.originUrl != null && entity.originUrl.length() > 0) {
                    String orgHeader = entity.originUrl;

                    // A repeated key overwrites the earlier entry in the map, so the last value
                    // wins.
                    String[] headers = CommonUtil.splitString(orgHeader, "[this<>map<>list]", false);
                    if (headers != null) {
                        String[] header;
                        if (headers.length > 1) {//多个高级字段
                            for (int i = 0; i < headers.length; i++) {
                                header = CommonUtil.splitString(headers[i], "[=+v+=]", false);
                                map.put(header[0], header[1]);
                            }
                        } else if (entity.originUrl.contains("[=+v+=]")) {//单个高级字段
                            header = CommonUtil.splitString(entity.originUrl, "[=+v+=]", false);
                            if (header != null) {
                                map.put(header[0], header[1]);
                            }
                        }
                    }


                    if (map.size() > 0) {
                        Set<Map.Entry<String, String>> set = map.entrySet();
                        Iterator<Map.Entry<String, String>> it = set.iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            String key = entry.getKey();
                            String value = entry.getValue();

                            // Case-sensitive match here: "bytes=0-" splits into "bytes" and "0-"
                            // and is sent, "bytes=500-" is skipped, and a lowercase "range" key is
                            // sent whatever its value.
                            if (key.contains("Range")) {//只保留从0开始的Range，其它的忽略
                                String[] range = value.split("=");
                                if (range.length != 2 || !range[1].startsWith("0")) {
                                    continue;
                                }
                            }
                            requestBuilder.header(key, value);
                        }
                    }

                }
                // Map empty means no custom headers were parsed, so the default User-Agent and
                // Referer (referer if set, else the download URL) are used.
                if (map.isEmpty()) {
                    requestBuilder.header("User-Agent", Settings.GetUserAgent().ua());
                    if (exceptionTimes < 6) {//前6次使用referer
                        if (entity.referer != null)
                            requestBuilder.header("Referer", entity.referer);
                        else
                            requestBuilder.header("Referer", entity.url);
                    } else {
                        requestBuilder.header("Referer", entity.url);
                    }
                }
                requestBuilder.url(entity.url);
                Request request = requestBuilder.build();

                Call call = DLManager.ShareHttpsClient().newCall(request);

                // Blocks the Worker thread until response headers arrive.
                Response res = call.execute();

                rsp_code = res.code();
                String contentLength = res.header("content-length");
                String contentType = res.header("Content-Type");
                if (contentType == null) {
                    contentType = "";
                }

                // With a length the probe body is closed unread; only a positive length that
                // differs from the stored one updates entity.length, so "0" leaves it unchanged.
                if (!TextUtils.isEmpty(contentLength)) {

                    long len = Long.parseLong(contentLength);
                    rsp_length = len;
                    res.close();
                    if (len > 0 && len != entity.length) {
                        entity.length = len;
                        DLManager.Share().onDLFileLengthChange(entity, len);
                    }

                } else {

                    // Exact matches for the audio types; "text/html; charset=utf-8" matches
                    // through the semicolon but a bare "text/html" does not and falls through to
                    // the stop branch.
                    if (contentType.equals("audio/acc") ||
                            contentType.equals("audio/aac") ||
                            contentType.equals("audio/mpeg") ||
                            contentType.contains("text/html;")) {
                        // 长度未知：一直读到流结束，结束即视为完成
                        final File dlFile = new File(entity.path);
                        boolean done = false;

                        // Each pass makes one full request; the loop exits on a clean end (run
                        // cleared), on stop or delete, or after too many failures.
                        while (run && exceptionTimes <= excepton_count_max) {

                            try {
                                FileOutputStream fos = null;
                                try {
                                    // Opened without append, so every attempt rewrites the file
                                    // from byte 0; without a known length no Range is requested.
                                    fos = new FileOutputStream(dlFile, false);
                                    dlFileLength = 0;

                                    // Progress is reported only on the first attempt, so retries
                                    // do not reset the shown value.
                                    if (exceptionTimes == 0) {
                                        dlProgress = (float) (dlFileLength / (double) entity.length);
                                        DLManager.Share().onDLRatioChange(entity, dlProgress, "...");
                                    }

                                    startTime = System.currentTimeMillis();
                                    lastUpdateTime = startTime;

                                    Request.Builder requestBuilder2 = new Request.Builder();
                                    Map<String, String> map2 = new HashMap<String, String>();
                                    if (entity.originUrl != null && entity.originUrl.length() > 0) {
                                        // Headers are parsed again here and sent without the Range
                                        // filtering used for the probe.
                                        String[] headers2 = CommonUtil.splitString(entity.originUrl, "[this<>map<>list]", false);
                                        if (headers2 != null) {
                                            String[] header;
                                            if (headers2.length > 1) {//多个高级字段
                                                for (int i = 0; i < headers2.length; i++) {
                                                    header = CommonUtil.splitString(headers2[i], "[=+v+=]", false);
                                                    map2.put(header[0], header[1]);
                                                }
                                            } else if (entity.originUrl.contains("[=+v+=]")) {//单个高级字段
                                                header = CommonUtil.splitString(entity.originUrl, "[=+v+=]", false);
                                                map2.put(header[0], header[1]);
                                            }
                                        }

                                        if (map2.size() > 0) {
                                            Set<Map.Entry<String, String>> set = map2.entrySet();
                                            Iterator<Map.Entry<String, String>> it = set.iterator();
                                            while (it.hasNext()) {
                                                Map.Entry<String, String> entry = it.next();
                                                requestBuilder2.header(entry.getKey(), entry.getValue());
                                            }
                                        }
                                    }
                                    if (map2.isEmpty()) {
                                        requestBuilder2.header("User-Agent", Settings.GetUserAgent().ua());
                                        if (entity.referer != null) {
                                            requestBuilder2.header("Referer", entity.referer);
                                        } else {
                                            requestBuilder2.header("Referer", entity.url);
                                        }
                                    }

                                    requestBuilder2.url(entity.url);
                                    Request request2 = requestBuilder2.build();

                                    Call call2 = DLManager.ShareHttpsClient().newCall(request2);
                                    Response res2 = call2.execute();
                                    // A non-2xx status is turned into an exception so it counts as
                                    // a failed attempt and is retried.
                                    if (!res2.isSuccessful()) {
                                        res2.close();
                                        throw new IOException("HTTP " + res2.code());
                                    }

                                    InputStream is = res2.body().byteStream();

                                    byte[] buf = new byte[8192];

                                    while (run) {
                                        int len2 = is.read(buf);
                                        if (len2 == -1) {//下载结束
                                            break;
                                        } else {
                                            fos.write(buf, 0, len2);
                                            dlDownLength += len2;
                                            dlFileLength += len2;

                                            long currTime = System.currentTimeMillis();
                                            // Example: 3,000,000 bytes received over 1,500 ms
                                            // gives 3,000,000 / 1.5 = 2,000,000 bytes per second;
                                            // since the window is at least 1000 ms, the divisor is
                                            // never zero.
                                            if (currTime - lastUpdateTime >= 1000) {//每秒更新一次UI
                                                long costTime = currTime - startTime;

                                                startTime = currTime;
                                                dlSpeed = (int) (dlDownLength / (costTime / 1000.0f));
                                                dlDownLength = 0;
                                                lastUpdateTime = currTime;
                                                dlProgress = (float) (dlFileLength / (double) entity.length);
                                                DLManager.Share().onDLRatioChange(entity, dlProgress, CommonUtil.formatFileSize(dlSpeed) + "/S");
                                            }

                                        }
                                    }//while(run) end

                                    res2.close();
                                    exceptionTimes = 0;
                                    // A finished stream clears run, so the outer loop ends and the
                                    // download is reported complete; a stop leaves it paused.
                                    done = run;
                                    run = false;

                                } finally {
                                    if (fos != null)
                                        fos.close();
                                }

                            } catch (Exception ex) {
                                // Trace: failures raise this to 1 through 13; on the thirteenth,
                                // 13 > 12 reports error 2003 once and the loop condition then ends
                                // the retries.
                                exceptionTimes++;

                                if (exceptionTimes > excepton_count_max) {
                                    DLManager.Share().onDLError(entity, 2003);
                                }

                                try {
                                    // Waits a second between attempts so a failing server is not
                                    // retried in a tight loop.
                                    Thread.sleep(1000);
                                } catch (Exception e) {

                                }

                                // A delete during the wait ends retrying at once so the file can
                                // be removed below.
                                if (isDelete) {
                                    break;
                                }

                            }
                        }
                        // Reached after normal end, stop() or too many errors. Only a normal end is
                        // reported as complete, since the true size is unknown.
                        if (!isDelete && done) {
                            state = STATE_COMPLETE;
                            DLManager.Share().onDLRatioChange(entity, 1.0f, "...");
                            DLManager.Share().onDLComplete(entity);

                        } else if (!isDelete) {
                            // Stopped by the user or out of retries: the download is reported as
                            // paused.
                            state = STATE_STOP;
                            DLManager.Share().onDLStateChange(entity, state);
                        } else {//下载未完成而取消，需删除文件
                            state = STATE_STOP;
                            if (dlFile.exists()) dlFile.delete();
                            DLManager.Share().onDLDeleted(entity);
                        }

                        run = false;

                        return;

                    } else {

                        // Other content types without a length are not downloaded; the state goes
                        // back to paused without an error report.
                        run = false;
                        state = STATE_STOP;
                        DLManager.Share().onDLStateChange(entity, state);
                        res.close();
                        return;
                    }

                }

            } catch (Exception ex) {
                DLManager.Share().onDLError(entity, 2003);
                run = false;
                state = STATE_STOP;
                DLManager.Share().onDLStateChange(entity, state);
                return;
            }


            // Known-length path: each pass continues from whatever the file already holds.
            final File dlFile = new File(entity.path);
            while (run && exceptionTimes <= excepton_count_max) {

                try {
                    FileOutputStream fos = null;
                    try {

                        // Appending and taking the file size as dlFileLength gives the resume
                        // offset for the Range header.
                        fos = new FileOutputStream(dlFile, true);
                        dlFileLength = dlFile.length();

                        // Example: entity.length 5,000 and a 5,000-byte file give 0 and complete
                        // at once without any request; the same holds when entity.length is 0.
                        if ((entity.length - dlFileLength) <= 0) { //结束
                            state = STATE_COMPLETE;
                            DLManager.Share().onDLComplete(entity);
                            return;
                        }

                        if (exceptionTimes == 0) {
                            dlProgress = (float) (dlFileLength / (double) entity.length);
                            DLManager.Share().onDLRatioChange(entity, dlProgress, "...");
                        }

                        startTime = System.currentTimeMillis();
                        lastUpdateTime = startTime;

                        Request.Builder requestBuilder2 = new Request.Builder();
                        String orgHeader2 = entity.originUrl;
                        // With custom headers, a Range entry is sent as given for an empty file
                        // and rewritten to resume otherwise, e.g. "bytes=40960-" for a 40,960-byte
                        // file; no default User-Agent or Referer is added.
                        if (orgHeader2 != null && entity.originUrl.length() > 0 && map.size() > 0) {

                            Set<Map.Entry<String, String>> set = map.entrySet();
                            Iterator<Map.Entry<String, String>> it = set.iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, String> entry = it.next();
                                String key = entry.getKey();
                                String value = entry.getValue();

                                if (key.toLowerCase().contains("range")) {
                                    if (dlFileLength == 0) {//首次下载
                                        requestBuilder2.header(key, value);

                                    } else {
                                        requestBuilder2.header(key, "bytes=" + dlFileLength + "-");

                                    }
                                } else {
                                    requestBuilder2.header(key, value);
                                }

                            }

                        } else {
                            // Default headers always include a Range from the file size, which is
                            // "bytes=0-" for an empty file.
                            requestBuilder2.header("User-Agent", Settings.GetUserAgent().ua());
                            requestBuilder2.header("Range", "bytes=" + dlFileLength + "-");
                            if (entity.referer == null) {
                                requestBuilder2.header("Referer", entity.url);
                            } else {
                                requestBuilder2.header("Referer", entity.referer);
                            }
                        }

                        requestBuilder2.url(entity.url);
                        Request request2 = requestBuilder2.build();

                        Call call2 = DLManager.ShareHttpsClient().newCall(request2);
                        Response res2 = call2.execute();
                        if (!res2.isSuccessful()) {
                            res2.close();
                            throw new IOException("HTTP " + res2.code());
                        }
                        // A status other than 206 with data already on disk means the server
                        // ignored the Range and sent the whole body, so the file is truncated and
                        // counting starts at 0 to avoid appending a second copy.
                        if (res2.code() != 206 && dlFileLength > 0) {//服务器返回完整内容，从头写入
                            fos.close();
                            fos = new FileOutputStream(dlFile, false);
                            dlFileLength = 0;
                        }

                        InputStream is = res2.body().byteStream();

                        byte[] buf = new byte[8192];

                        // Kept outside the read loop so the check below can tell whether the
                        // stream reached its end or the loop stopped because run was cleared.
                        int len2 = -1;
                        while (run) {
                            len2 = is.read(buf);
                            if (len2 == -1) {//下载结束
                                break;
                            } else {
                                fos.write(buf, 0, len2);
                                dlDownLength += len2;
                                dlFileLength += len2;

                                long currTime = System.currentTimeMillis();
                                if (currTime - lastUpdateTime >= 1000) {//每秒更新一次UI
                                    long costTime = currTime - startTime;

                                    startTime = currTime;
                                    dlSpeed = (int) (dlDownLength / (costTime / 1000.0f));
                                    dlDownLength = 0;
                                    lastUpdateTime = currTime;
                                    dlProgress = (float) (dlFileLength / (double) entity.length);
                                    DLManager.Share().onDLRatioChange(entity, dlProgress, CommonUtil.formatFileSize(dlSpeed) + "/S");
                                }

                            }
                        }//while(run) end

                        // 只差不到2048字节时视为已下载完整
                        if (run && len2 == -1 && dlFileLength != entity.length && (entity.length - dlFileLength) < 2048) {
                            // Example: entity.length 1,000,000 and 998,500 bytes on disk leave
                            // 1,500 short, under 2048, so the length is set equal and the download
                            // counts as complete; 3,000 short would not.
                            dlFileLength = entity.length;
                        } else {
                            // Reached when the stream ended exactly at the expected length, ended
                            // short by at least 2048 bytes, or run was cleared mid-read.
                            res2.close();
                            exceptionTimes = 0;
                        }


                    } finally {
                        if (fos != null)
                            fos.close();
                    }

                    // A pass that throws nothing leaves the loop after one request; only
                    // exceptions lead to another attempt.
                    break;

                } catch (Exception ex) {
                    // Same retry rule as the streaming path: up to 13 attempts, each failure
                    // followed by a one-second wait, with error 2003 after the last.
                    exceptionTimes++;

                    if (exceptionTimes > excepton_count_max) {
                        DLManager.Share().onDLError(entity, 2003);
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }

                    if (isDelete) {
                        break;
                    }

                }
            }//while end
            // Complete only when the byte count matches entity.length; a stop, too many failures
            // or a short stream leaves the download paused so start can resume it.
            if (!isDelete) {
                if (dlFileLength == entity.length) {

                    state = STATE_COMPLETE;
                    DLManager.Share().onDLRatioChange(entity, 1.0f, "...");
                    DLManager.Share().onDLComplete(entity);

                } else {
                    state = STATE_STOP;
                    DLManager.Share().onDLStateChange(entity, state);

                }

            } else {//下载未完成而取消，需删除文件
                // Delete arrived while the Worker was active, so the partial file is removed here
                // rather than in delete.
                state = STATE_STOP;
                if (dlFile.exists()) dlFile.delete();
                DLManager.Share().onDLDeleted(entity);
            }

            // Cleared last so isRun reports false once the Worker has finished its final
            // reporting.
            run = false;

        }//end run

    }

}
