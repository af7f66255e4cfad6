/*
 * Claims media delivery URLs under an hls2 path and fetches each one with a fixed mobile browser
 * user agent and Accept-Language. ParserCallback classifies the response from its first read of up
 * to 32 bytes. If those bytes contain an HLS header and the final URL names an .m3u8 file, it is a
 * playlist whose variant streams are resolved and collected. A full 32-byte read with a known
 * Content-Length is matched against media signatures. Anything else falls back to a few audio
 * Content-Types. Each recognised case builds one SnifferResultEntity from the stored page entity
 * and sends it over ServerIPC under the page's view code.
 */
package com.dratenex.browser.affairs.sniffer.extend;

import android.text.TextUtils;

import com.dratenex.browser.affairs.StructUtils;
import com.dratenex.browser.affairs.download.DLUtils;
import com.dratenex.browser.affairs.ipc.ServerIPC;
import com.dratenex.browser.affairs.sniffer.SnifferEntity;
import com.dratenex.browser.affairs.sniffer.SnifferResultEntity;
import com.dratenex.browser.affairs.sniffer.SnifferServer;
import com.dratenex.browser.affairs.sniffer.SnifferUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.util.CommonUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Xshr implements SnifferServer.WebsiteSniffer {
    /**
     * Both fields are replaced on every claimed URL. Each request's callback keeps its own
     * references, so pending responses are not affected.
     */
    SnifferEntity entity;
    private OkHttpClient http;
    private Pattern hlsPattern = Pattern.compile(".*://delivery.+\\.akamai-cdn-content\\.com/hls2/.+");

    @Override
    public boolean onWebsiteSniff(OkHttpClient okHttpClient, String title, String body, String url, String viewCode, String referer) {
        if (hlsPattern.matcher(url).find()) {
            entity = new SnifferEntity();
            entity.url = url;
            entity.referer = referer;
            entity.title = title;
            entity.viewCode = viewCode;

            Request.Builder builder = new Request.Builder();
            builder.header("User-Agent", "Mozilla/5.0 (Linux; Android 10; Redmi 8A Build/QKQ1.191014.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/105.0.5195.136 Mobile Safari/537.36");
            builder.header("Accept-Language", "zh-CN,zh;q=0.9,en-US;q=0.8,en;q=0.7");
            builder.url(url);

            http = okHttpClient;
            http.newCall(builder.build()).enqueue(new ParserCallback(http, entity));

            return true;
        } else {
            return false;
        }
    }

    private class ParserCallback implements Callback {
        OkHttpClient http;
        public SnifferEntity origin;

        public ParserCallback(OkHttpClient client, SnifferEntity entity) {
            http = client;
            origin = entity;
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                if (response.isSuccessful()) {
                    // OkHttp follows redirects, so this is the URL of the final request, and
                    // relative playlist URIs are resolved against it.
                    String lastUrl = response.request().url().toString();
                    long length;
                    // A missing header gives -1, which keeps the response out of the signature
                    // branch. A non-numeric value throws NumberFormatException and the catch ends
                    // the attempt.
                    String len = response.header("content-length");
                    if (!TextUtils.isEmpty(len)) {
                        length = Long.parseLong(len);
                    } else {
                        length = -1;
                    }

                    String type = response.header("Content-Type");

                    InputStream inputSteam = response.body().byteStream();
                    byte[] buffer = new byte[32];
                    // A single read of up to 32 bytes, so count may be less than 32, or -1 on an
                    // empty body. The branch chosen below depends on it.
                    int count = inputSteam.read(buffer);
                    // new String decodes all 32 buffer bytes, not just count, and the final URL
                    // must also contain ".m3u8" in any case before the body is treated as a
                    // playlist.
                    if (count > 0 && new String(buffer).contains("#EXTM3U") && lastUrl != null && lastUrl.toLowerCase().contains(".m3u8")) {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // The peeked bytes are written first, so the buffered copy starts at the
                        // beginning of the playlist.
                        outputStream.write(buffer);
                        byte[] bytes = new byte[4096];
                        int bCount;
                        while ((bCount = inputSteam.read(bytes)) != -1) {
                            outputStream.write(bytes, 0, bCount);
                        }
                        outputStream.flush();
                        byte[] allBuffer = outputStream.toByteArray();
                        outputStream.close();
                        response.close();

                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(allBuffer);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(byteArrayInputStream));

                        SnifferResultEntity rinfo = new SnifferResultEntity();
                        int isAppendInfo = 0;
                        // Scheme and host only, used for URIs that start with "/".
                        String hostName = CommonUtil.getScheme2(lastUrl) + "://" + CommonUtil.getHost2(lastUrl);
                        String hostPath = lastUrl.substring(0, lastUrl.lastIndexOf("/playlist.m3u8") + 1);

                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Tags are matched in upper case. As a result, the quality text taken
                            // from this copy is upper case too.
                            String flag = line.toUpperCase();

                            if (TextUtils.equals(flag, "#EXTM3U")) {
                                // Tags are read only after an #EXTM3U line has been seen, so lines
                                // before the header are ignored.
                                if (isAppendInfo == 0) {
                                    isAppendInfo = 1;
                                }
                            } else {
                                if (isAppendInfo != 0) {
                                    if (flag.startsWith("#EXT-X-STREAM-INF")) {
                                        SnifferResultEntity.MultiResolution subFile = new SnifferResultEntity.MultiResolution();
                                        // The attribute list after the first colon is split on
                                        // commas. The first entry starting with BANDWIDTH becomes
                                        // the quality, for example "BANDWIDTH=1280000". A variant
                                        // with no BANDWIDTH keeps its default quality.
                                        String attribute = flag.substring(flag.indexOf(":") + 1);
                                        String[] attributes = attribute.split(",");
                                        if (attributes.length > 0) {
                                            for (int i = 0; i < attributes.length; i++) {
                                                if (attributes[i].startsWith("BANDWIDTH")) {
                                                    subFile.quality = attributes[i];
                                                    break;
                                                }
                                            }
                                        }

                                        line = reader.readLine();
                                        if (line != null) {
                                            subFile.url = line;
                                            if (!subFile.url.startsWith("http")) {
                                                if (!subFile.url.startsWith("/")) {
                                                    subFile.url = hostPath + subFile.url;
                                                } else {
                                                    subFile.url = hostName + subFile.url;
                                                }
                                            }
                                        }
                                        if (rinfo.multiResolutions == null) {
                                            rinfo.multiResolutions = new ArrayList<>();
                                        }
                                        rinfo.multiResolutions.add(subFile);

                                    } else if (flag.startsWith("#EXTINF")) {
                                        // In a media playlist, length ends up as the number of
                                        // #EXTINF segments, for example 12. It is not a byte
                                        // count.
                                        rinfo.length++;
                                    } else if (flag.startsWith("#EXT-X-ENDLIST")) {
                                        // #EXT-X-ENDLIST ends the scan, so anything after it is
                                        // not read.
                                        break;
                                    }
                                }
                            }
                        }

                        rinfo.originUrl = origin.url;
                        rinfo.referer = origin.referer;
                        // Nothing in the loop sets realUrl, so it takes the final playlist URL.
                        if (rinfo.realUrl == null) {
                            rinfo.realUrl = lastUrl;
                        }
                        // The title is cleaned in place on the shared entity. Forbidden characters
                        // go first, and illegal characters only if the name is still invalid.
                        origin.title =
                                CommonUtil.removeForbiddenChars(origin.title);
                        if (!CommonUtil.isValidFileName(origin.title)) {
                            origin.title =
                                    CommonUtil.removeIllegalChars(origin.title);
                        }

                        rinfo.title = origin.title;
                        rinfo.format = 1001;
                        rinfo.type = 101;
                        rinfo.category = 2002;
                        // The segment count as text, for example "12".
                        rinfo.lengthString = String.valueOf(rinfo.length);
                        rinfo.ident = DLUtils.CreateIdent(rinfo.type, rinfo.category, rinfo.title, rinfo.realUrl, rinfo.length);
                        // Replaces the originUrl set above with the two request headers encoded as
                        // text. Each name and value are joined by "[=+v+=]", and the pairs are
                        // joined by "[this<>map<>list]".
                        rinfo.originUrl = new StringBuffer().append("User-Agent").append("[=+v+=]").append("Mozilla/5.0 (Linux; Android 10; Redmi 8A Build/QKQ1.191014.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/105.0.5195.136 Mobile Safari/537.36").append("[this<>map<>list]").append("Accept-Language").append("[=+v+=]").append("zh-CN,zh;q=0.9,en-US;q=0.8,en;q=0.7").toString();

                        ServerIPC.Response(1001, origin.viewCode, SnifferResultEntity.AssembleEntity(rinfo));
                    } else if (count == 32 && length != -1) {
                        // The response is closed before the signature is parsed, because the
                        // peeked buffer is all this branch needs.
                        response.close();
                        int format = StructUtils.GetFormatByString(SnifferUtils.ParseVideoAudioFormat(buffer));
                        if (format > 0) {
                            SnifferResultEntity rinfo = new SnifferResultEntity();
                            rinfo.originUrl = origin.url;
                            rinfo.referer = origin.referer;
                            rinfo.realUrl = lastUrl;
                            origin.title =
                                    CommonUtil.removeForbiddenChars(origin.title);
                            if (!CommonUtil.isValidFileName(origin.title)) {
                                origin.title =
                                        CommonUtil.removeIllegalChars(origin.title);
                            }
                            rinfo.title = origin.title;
                            rinfo.length = length;
                            rinfo.lengthString = CommonUtil.formatFileSize(rinfo.length);
                            rinfo.format = format;
                            // The type comes from the format range. Formats 1001–1099 give 101 and
                            // 1101–1199 give 102. Every other value gives 106, including exactly
                            // 1000 and 1100: 1050 gives 101, 1100 gives 106.
                            if (rinfo.format > 1000
                                    && rinfo.format < 1100) {
                                rinfo.type = 101;
                            } else if (rinfo.format > 1100 && rinfo.format < 1200) {
                                rinfo.type = 102;
                            } else {
                                rinfo.type = 106;
                            }
                            rinfo.category = 2001;
                            rinfo.ident = DLUtils.CreateIdent(rinfo.type, rinfo.format, rinfo.title, rinfo.realUrl, rinfo.length);

                            ServerIPC.Response(1001, origin.viewCode, SnifferResultEntity.AssembleEntity(rinfo));
                        }
                    } else {
                        response.close();
                        String mimeType = "";
                        if (type != null && type.equals("audio/acc")) {
                            mimeType = "audio/acc";
                        } else if (type != null && type.equals("audio/aac")) {
                            mimeType = "audio/aac";
                        } else if ((type != null && type.equals("audio/mpeg"))
                                || (type != null && type.equals("application/octet-stream")
                                && response.request().url().toString().contains(".mp3"))) {
                            mimeType = "audio/mpeg";
                        }

                        // If no audio type matched, the method returns and the finally block still
                        // closes the response.
                        if (TextUtils.isEmpty(mimeType)) {
                            return;
                        }

                        int format = StructUtils.GetFormatByString(mimeType);
                        if (format > 0) {
                            SnifferResultEntity rinfo = new SnifferResultEntity();
                            rinfo.originUrl = origin.url;
                            rinfo.realUrl = lastUrl;
                            rinfo.referer = origin.referer;
                            origin.title =
                                    CommonUtil.removeForbiddenChars(origin.title);
                            if (!CommonUtil.isValidFileName(origin.title)) {
                                origin.title =
                                        CommonUtil.removeIllegalChars(origin.title);
                            }
                            rinfo.title = origin.title;
                            // length may be -1 here when Content-Length was absent, and that value
                            // is passed to formatFileSize.
                            rinfo.length = length;
                            rinfo.lengthString = CommonUtil.formatFileSize(rinfo.length);
                            rinfo.format = format;
                            if (rinfo.format > 1000
                                    && rinfo.format < 1100) {
                                rinfo.type = 101;
                            } else if (rinfo.format > 1100 && rinfo.format < 1200) {
                                rinfo.type = 102;
                            } else {
                                rinfo.type = 106;
                            }
                            rinfo.category = 2001;
                            rinfo.ident = DLUtils.CreateIdent(rinfo.type, rinfo.format, rinfo.title, rinfo.realUrl, rinfo.length);

                            ServerIPC.Response(1001, origin.viewCode, SnifferResultEntity.AssembleEntity(rinfo));
                        }
                    }
                }



            } catch (Exception ignored) {

            } finally {
                // Closes on every path, after the branches above may already have closed it, and
                // after any swallowed exception.
                response.close();
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {

        }
    }
}
