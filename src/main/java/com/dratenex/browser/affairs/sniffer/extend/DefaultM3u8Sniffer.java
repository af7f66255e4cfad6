/*
 * Classifies the response to a sniffed URL and reports one media result over IPC, tagged with
 * origin.viewCode. It reads the first 32 body bytes. If they contain "#EXTM3U", the whole playlist
 * is read and scanned for variant streams, segment count and an end tag; a playlist without the
 * end tag is fetched again, using the first variant if there are several, to tell a live stream
 * (category 2004) from a finished one (2002). Otherwise a full 32-byte read plus a known
 * Content-Length leads to format detection from those bytes, falling back to Content-Type. Shorter
 * reads or a missing length use Content-Type only. Every reported result cleans origin.title in
 * place first.
 */
package com.dratenex.browser.affairs.sniffer.extend;

import android.text.TextUtils;

import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.StructUtils;
import com.dratenex.browser.affairs.download.DLUtils;
import com.dratenex.browser.affairs.ipc.ServerIPC;
import com.dratenex.browser.affairs.sniffer.SnifferEntity;
import com.dratenex.browser.affairs.sniffer.SnifferResultEntity;
import com.dratenex.browser.affairs.sniffer.SnifferUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import belderio.CL;
import app.util.CommonUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DefaultM3u8Sniffer implements Callback {

    /**
     * Shared with the sniffer that created it; its title is overwritten with the cleaned version
     * whenever a result is sent.
     */
    public SnifferEntity origin;
    /**
     * Reused for the synchronous second playlist request.
     */
    OkHttpClient http;

    public DefaultM3u8Sniffer(OkHttpClient http, SnifferEntity entity) {
        this.http = http;
        this.origin = entity;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Any exception, from parsing, I/O or IPC, is caught below and ends handling with no
        // result sent.
        try {
            if (response.isSuccessful()) {
                // This is the URL of the final request after OkHttp follows redirects, so it may
                // differ from the URL asked for; relative playlist entries are resolved against
                // it.
                String realUrl = response.request().url().toString();
                CL.CLOGI("realUrl = " + realUrl);
                // len stays -1 when the header is absent, which keeps the binary branch from
                // running. A non-numeric value throws and ends handling in the outer catch.
                long len = -1L;
                String size = response.header("content-length");
                if (!TextUtils.isEmpty(size)) {
                    len = Long.parseLong(size);
                }
                String contentType = response.header("Content-Type");
                InputStream input = response.body().byteStream();

                byte[] m3u8data = new byte[32];

                // One read may return fewer than 32 bytes even for a longer body; the binary
                // branch runs only when exactly 32 came back.
                int m3u8len = input.read(m3u8data); //  判断是否为M3U8文件
                if (m3u8len > 0 && new String(m3u8data).contains("#EXTM3U") && (null != realUrl)) {   //  这个可能是一个M3U8
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The head already read goes first, so the buffer holds the playlist from its
                    // start.
                    baos.write(m3u8data);

                    byte[] buffer = new byte[4096];
                    int readTemp = -1;
                    while ((readTemp = input.read(buffer)) != -1) {
                        baos.write(buffer, 0, readTemp);
                    }
                    baos.flush();
                    m3u8data = baos.toByteArray();
                    baos.close();
                    // The body is fully consumed here, so the connection is released before the
                    // possible second request.
                    response.close();
                    //  让我们来读取一下它
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(m3u8data)));
                    boolean headerTag = false;
                    SnifferResultEntity entity = new SnifferResultEntity();
                    // Base for root-relative entries ("/x.m3u8"): scheme, host and port, with no
                    // path.
                    okhttp3.HttpUrl httpUrl = response.request().url();
                    // The port is appended only when it differs from the scheme's default: 8080 on
                    // http adds ":8080", while 443 on https adds nothing.
                    String urlPrefix = CommonUtil.getScheme2(realUrl) + "://" + CommonUtil.getHost2(realUrl) + (httpUrl.port() != okhttp3.HttpUrl.defaultPort(httpUrl.scheme()) ? ":" + httpUrl.port() : "");
                    String temp = realUrl.substring(0, realUrl.lastIndexOf('/') + 1);
                    String line = null;
                    boolean endList = false;
                    while ((line = reader.readLine()) != null) {
                        // Tags are compared upper-cased so their case does not matter; URL lines
                        // are taken from the raw line instead.
                        String tmpLine = line.toUpperCase();
                        // Only a line exactly equal to "#EXTM3U" sets headerTag; until then no tag
                        // is counted and every line is skipped.
                        if (TextUtils.equals(tmpLine, "#EXTM3U")) {    //  第一行是#EXTM3U，也就可以基本认定它是一个M3U8文件了
                            if (!headerTag) headerTag = true;
                            continue;
                        }
                        if (headerTag && tmpLine.startsWith("#EXT-X-STREAM-INF")) {  //  M3U8中的多个资源
                            SnifferResultEntity.MultiResolution resolution = new SnifferResultEntity.MultiResolution();
                            // Example: "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360"
                            // splits into two parts and quality becomes "BANDWIDTH=800000".
                            // Without a BANDWIDTH part, quality keeps its default.
                            String[] qualities = tmpLine.substring(tmpLine.indexOf(":") + 1).split(",");
                            if (qualities.length > 0) {
                                for (int i = 0; i < qualities.length; i++) {
                                    if (qualities[i].startsWith("BANDWIDTH")) {   //  带宽
                                        resolution.quality = qualities[i];
                                        break;
                                    }
                                }
                            }
                            //  下面一行是Url
                            line = reader.readLine();   //  下一行就是Url
                            // If the tag is the last line, the variant is still added, without a
                            // URL.
                            if (line != null) {
                                resolution.url = line;
                                if (!resolution.url.startsWith("http")) {   //  地址不是http开头
                                    if (!resolution.url.startsWith("/")) {  //  相对地址
                                        resolution.url = temp + resolution.url;
                                    } else {    //  绝对地址
                                        resolution.url = urlPrefix + resolution.url;
                                    }
                                }
                            }
                            if (null == entity.multiResolutions) {
                                entity.multiResolutions = new ArrayList<>();
                            }
                            entity.multiResolutions.add(resolution);
                            continue;
                        }
                        if (headerTag) {
                            // entity.length counts #EXTINF tags, i.e. segments, not bytes or
                            // seconds.
                            if (tmpLine.startsWith("#EXTINF")) {    // 从这里可以看到 M3U8列表长度
                                entity.length = entity.length + 1;
                                continue;
                            }
                            // Parsing stops at the end tag; endList then skips the second request
                            // and goes straight to the finished-playlist result.
                            if (tmpLine.startsWith("#EXT-X-ENDLIST")) {
                                endList = true;
                                break;
                            }
                        }
                        continue;
                    }

                    // Without an end tag the playlist is either live or a master list of variants,
                    // so a second fetch decides.
                    if (!endList) {    //  列表中没有结束标记，再请求一次以判断是否为直播
                        entity.originUrl = origin.originUrl;
                        entity.realUrl = realUrl;
                        entity.referer = origin.referer;

                        // A single variant collapses into realUrl and the list is dropped; with
                        // two or more the list is kept and the first variant is probed.
                        if (null != entity.multiResolutions && entity.multiResolutions.size() == 1) {
                            entity.realUrl = entity.multiResolutions.get(0).url;
                            entity.multiResolutions = null;
                        }

                        String exchangeUrl = null;

                        exchangeUrl = entity.realUrl;
                        if (null != entity.multiResolutions) {
                            exchangeUrl = entity.multiResolutions.get(0).url;
                        }
                        Request.Builder builder = new Request.Builder();
                        Map<String, String> headerArray = new HashMap<>();
                        // originUrl is read as a header list: entries separated by
                        // "[this<>map<>list]", each key and value by "[=+v+=]". For example
                        // "User-Agent[=+v+=]X[this<>map<>list]Referer[=+v+=]Y" yields two headers,
                        // and a lone "Referer[=+v+=]Y" yields one.
                        if (null != entity.originUrl && entity.originUrl.length() > 0) {
                            String[] tempArray = CommonUtil.splitString(entity.originUrl, "[this<>map<>list]", false);
                            if (null != tempArray) {
                                if (tempArray.length > 1) {
                                    for (int i = 0; i < tempArray.length; i++) {
                                        String[] headerItem = CommonUtil.splitString(tempArray[i], "[=+v+=]", false);
                                        headerArray.put(headerItem[0], headerItem[1]);
                                    }
                                } else if (entity.originUrl.contains("[=+v+=]")) {
                                    String[] headerItem = CommonUtil.splitString(entity.originUrl, "[=+v+=]", false);
                                    headerArray.put(headerItem[0], headerItem[1]);
                                }
                            }
                            if (headerArray.size() > 0) {
                                for (Map.Entry<String, String> header : headerArray.entrySet()) {
                                    builder.header(header.getKey(), header.getValue());
                                }
                            }
                        }
                        // The default user agent and referer are used only when originUrl supplied
                        // no headers.
                        if (headerArray.isEmpty()) {
                            builder.header("User-Agent", Settings.GetUserAgent().ua());
                            if (null != entity.referer) {
                                builder.header("Referer", entity.referer);
                            }
                        }
                        builder.url(exchangeUrl);
                        Request m3u8Request = builder.build();
                        // A blocking call on the callback thread; this callback waits for the
                        // second response before reporting.
                        Response m3u8Response = http.newCall(m3u8Request).execute();  //  为了判断是否为VOD，我还是解析了它吧
                        // A failed second request ends handling with no result.
                        if (!m3u8Response.isSuccessful()) {
                            m3u8Response.close();
                            return;
                        }

                        byte[] nextData = m3u8Response.body().bytes();
                        // If the second body still lacks the end tag, the stream is reported as
                        // live, without length string or ident. An empty body or one with the end
                        // tag falls through to the finished result below.
                        if (null != nextData && nextData.length > 0 && !new String(nextData).contains("#EXT-X-ENDLIST")) {
                            origin.title = CommonUtil.removeForbiddenChars(origin.title);
                            if (!CommonUtil.isValidFileName(origin.title)) {
                                origin.title = CommonUtil.removeIllegalChars(origin.title);
                            }

                            entity.title = origin.title;
                            entity.format = 1001;
                            entity.type = 101;
                            entity.category = 2004;

                            byte[] json = SnifferResultEntity.AssembleEntity(entity);
                            ServerIPC.Response(1001, origin.viewCode, json);
                            return;
                        }
                    }

                    // Reached when the first pass found the end tag or the second fetch showed
                    // one; a realUrl set by the single-variant collapse is kept.
                    entity.originUrl = origin.originUrl;
                    entity.referer = origin.referer;
                    if (null == entity.realUrl) {
                        entity.realUrl = realUrl;
                    }
                    origin.title = CommonUtil.removeForbiddenChars(origin.title);
                    if (!CommonUtil.isValidFileName(origin.title)) {
                        origin.title = CommonUtil.removeIllegalChars(origin.title);
                    }

                    entity.title = origin.title;
                    entity.format = 1001;
                    entity.type = 101;
                    entity.category = 2002;
                    // The length string is the segment count as text, e.g. 120 #EXTINF lines give
                    // "120".
                    entity.lengthString = String.valueOf(entity.length);
                    // This ident takes the category as its second argument, where the byte-sniffed
                    // branches pass the format.
                    entity.ident = DLUtils.CreateIdent(entity.type, entity.category, entity.title, entity.realUrl, entity.length);

                    byte[] json = SnifferResultEntity.AssembleEntity(entity);
                    ServerIPC.Response(1001, origin.viewCode, json);
                } else if (m3u8len == 32 && len != -1L) {
                    //  这里使用二进制格式来解析多媒体资源
                    response.close();
                    // The format is detected from the 32 head bytes; GetFormatByString gives a
                    // value above zero only for a known format.
                    String format = SnifferUtils.ParseVideoAudioFormat(m3u8data);
                    int formatId = StructUtils.GetFormatByString(format);
                    if (formatId > 0) {
                        SnifferResultEntity entity = new SnifferResultEntity();
                        entity.originUrl = origin.originUrl;
                        entity.referer = origin.referer;
                        entity.realUrl = realUrl;
                        origin.title = CommonUtil.removeForbiddenChars(origin.title);
                        if (!CommonUtil.isValidFileName(origin.title)) {
                            origin.title = CommonUtil.removeIllegalChars(origin.title);
                        }
                        entity.title = origin.title;
                        entity.length = len;
                        entity.lengthString = CommonUtil.formatFileSize(entity.length);
                        entity.format = formatId;
                        // Type follows the format range: 1001 to 1099 gives 101, 1101 to 1199
                        // gives 102, and anything else, including exactly 1100, gives 106.
                        if (entity.format > 1000 && entity.format < 1100) {
                            entity.type = 101;
                        } else if (entity.format > 1100 && entity.format < 1200) {
                            entity.type = 102;
                        } else {
                            entity.type = 106;
                        }
                        // Category 2001 marks a direct file whose byte length is known.
                        entity.category = 2001;

                        entity.ident = DLUtils.CreateIdent(entity.type, entity.format, entity.title, entity.realUrl, entity.length);

                        byte[] json = SnifferResultEntity.AssembleEntity(entity);
                        ServerIPC.Response(1001, origin.viewCode, json);
                    } else {
                        response.close();

                        // The head bytes did not give a known format, so Content-Type decides
                        // instead.
                        String resource = "";

                        // Content-Type must match exactly; only video/mp4 is compared ignoring
                        // case. "application/octet-stream" with ".mp3" in the URL counts as
                        // audio/mpeg, and every other case uses the format string detected from
                        // the bytes.
                        if (null != contentType && contentType.equals("audio/acc")) {
                            resource = "audio/acc";
                        } else if (null != contentType && contentType.equals("audio/aac")) {
                            resource = "audio/aac";
                        } else if (null != contentType && contentType.equals("audio/mpeg")) {
                            resource = "audio/mpeg";
                        } else if (null != contentType && contentType.equals("application/octet-stream")) {
                            // The request object is still readable after the response was closed;
                            // only the body is released.
                            if (response.request().url().toString().contains(".mp3")) {
                                resource = "audio/mpeg";
                            } else {
                                resource = format;
                            }
                        } else if (null != contentType && contentType.toLowerCase().equals("video/mp4")) {
                            resource = "video/mp4";
                        } else {
                            resource = format;
                        }
                        // Nothing identified means no result is sent.
                        if (TextUtils.isEmpty(resource)) {
                            return;
                        }
                        int formatInt = StructUtils.GetFormatByString(resource);
                        if (formatInt > 0) {
                            SnifferResultEntity entity = new SnifferResultEntity();
                            entity.originUrl = origin.originUrl;
                            entity.realUrl = realUrl;
                            entity.referer = origin.referer;
                            origin.title = CommonUtil.removeForbiddenChars(origin.title);
                            if (!CommonUtil.isValidFileName(origin.title)) {
                                origin.title = CommonUtil.removeIllegalChars(origin.title);
                            }
                            entity.title = origin.title;
                            entity.length = len;
                            entity.lengthString = CommonUtil.formatFileSize(entity.length);
                            entity.format = formatInt;
                            if (entity.format > 1000 && entity.format < 1100) {
                                entity.type = 101;
                            } else if (entity.format > 1100 && entity.format < 1200) {
                                entity.type = 102;
                            } else {
                                entity.type = 106;
                            }
                            entity.category = 2001;

                            entity.ident = DLUtils.CreateIdent(entity.type, entity.format, entity.title, entity.realUrl, entity.length);

                            byte[] json = SnifferResultEntity.AssembleEntity(entity);
                            ServerIPC.Response(1001, origin.viewCode, json);
                        }
                    }
                } else {
                    // Third path, for a short first read or an unknown length: only Content-Type
                    // is used. Unlike the branch above, video/mp4 is not matched and the detected
                    // format is not a fallback.
                    response.close();

                    String resource = "";

                    if (null != contentType && contentType.equals("audio/acc")) {
                        resource = "audio/acc";
                    } else if (null != contentType && contentType.equals("audio/aac")) {
                        resource = "audio/aac";
                    } else if (null != contentType && contentType.equals("audio/mpeg")) {
                        resource = "audio/mpeg";
                    } else if (null != contentType && contentType.equals("application/octet-stream")) {
                        if (response.request().url().toString().contains(".mp3")) {
                            resource = "audio/mpeg";
                        }
                    }
                    if (TextUtils.isEmpty(resource)) {
                        return;
                    }
                    int formatInt = StructUtils.GetFormatByString(resource);
                    if (formatInt > 0) {
                        SnifferResultEntity entity = new SnifferResultEntity();
                        entity.originUrl = origin.originUrl;
                        entity.realUrl = realUrl;
                        entity.referer = origin.referer;
                        origin.title = CommonUtil.removeForbiddenChars(origin.title);
                        if (!CommonUtil.isValidFileName(origin.title)) {
                            origin.title = CommonUtil.removeIllegalChars(origin.title);
                        }
                        entity.title = origin.title;
                        // len may still be -1 here, when Content-Length was missing; it is passed
                        // on unchanged to formatFileSize and the ident.
                        entity.length = len;
                        entity.lengthString = CommonUtil.formatFileSize(entity.length);
                        entity.format = formatInt;
                        if (entity.format > 1000 && entity.format < 1100) {
                            entity.type = 101;
                        } else if (entity.format > 1100 && entity.format < 1200) {
                            entity.type = 102;
                        } else {
                            entity.type = 106;
                        }
                        entity.category = 2001;

                        entity.ident = DLUtils.CreateIdent(entity.type, entity.format, entity.title, entity.realUrl, entity.length);

                        byte[] json = SnifferResultEntity.AssembleEntity(entity);
                        ServerIPC.Response(1001, origin.viewCode, json);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, including the early returns and exceptions; on most paths the
            // response was already closed above.
            response.close();
        }
    }
}
