/*
 * Recognises YouTube watch-page URLs, asks the video-info endpoint about the video id taken from
 * the URL, and turns the streams it lists into one sniffer result sent back through ServerIPC.
 * onWebsiteSniff decides right away whether it handles the URL and returns before any data
 * arrives. Reading the body and parse_json run later in the OkHttp callback.
 * getVideoIdFromYoutubeUrl supplies the id that keys the request. parse_json fills a single
 * SnifferResultEntity whose multiResolutions list gets one entry per stream format that carries a
 * URL.
 */
package com.dratenex.browser.affairs.sniffer.extend;

import android.os.Environment;

import androidx.annotation.NonNull;

import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.download.DLManager;
import com.dratenex.browser.affairs.download.DLUtils;
import com.dratenex.browser.affairs.ipc.ServerIPC;
import com.dratenex.browser.affairs.sniffer.SnifferResultEntity;
import com.dratenex.browser.affairs.sniffer.SnifferServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.CommonUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Youtube implements SnifferServer.WebsiteSniffer {

    /**
     * Unescaped dots match any character, and find() lets the match start anywhere, so any URL
     * containing youtube.com/watch? plus at least one more character passes.
     */
    private Pattern youtubeWatchPattern = Pattern.compile(".*.youtube.com/watch\\?.+");

    /**
     * Returns true as soon as the request is queued, before any result exists; false means the URL
     * is not a watch page or no video id could be extracted from it.
     */
    @Override
    public boolean onWebsiteSniff(OkHttpClient client, String suggestFileName, String suggestCategory, String originUrl, String viewCode, String referer) {
        if (youtubeWatchPattern.matcher(originUrl).find()) {
            String video_id = getVideoIdFromYoutubeUrl(originUrl);
            if (video_id == null) {
                return false;
            }
            // Only the video id varies; every other query parameter is fixed.
            String getinfo_url = "https://www.youtube.com/get_video_info?video_id=" + video_id
                    + "&el=embedded&ps=default&eurl=&gl=US&hl=en";

            Request.Builder rb = new Request.Builder();
            rb.header("User-Agent", Settings.GetUserAgent().ua());
            rb.url(getinfo_url);

            // The request goes through DLManager's shared client rather than the client passed in.
            client = DLManager.ShareHttpsClient();

            // enqueue returns at once and the callbacks run on an OkHttp worker thread, so
            // parse_json and the IPC reply happen off the caller's thread; a network failure sends
            // no reply.
            client.newCall(rb.build()).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // A non-2xx reply ends here without any result being sent.
                    if (!response.isSuccessful())
                        return;

                    try {
                        InputStream is = response.body().byteStream();

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();


                        // Copies the body in 8 KiB chunks until read returns -1 at end of stream,
                        // holding the whole document in memory.
                        byte[] readBytes = new byte[8 * 1024];
                        int size = 0;

                        while ((size = is.read(readBytes)) != -1) {
                            bos.write(readBytes, 0, size);
                        }

                        is.close();
                        response.close();

                        bos.flush();
                        byte[] info = bos.toByteArray();
                        bos.close();
                        // The collected bytes are decoded as UTF-8; any exception while reading or
                        // parsing is swallowed, so no result is sent.
                        String metainfo_str = new String(info, "utf8");
                        parse_json(suggestFileName, originUrl, viewCode, referer, metainfo_str);
                    } catch (Exception e) {

                    }
                }
            });

            return true;
        }

        return false;
    }


    // The response is a URL-encoded query string; "player_response" carries the JSON with the stream list.
    private void parse_json(String suggestFileName, String originUrl, String viewCode, String referer, String json) throws IOException {
        // Splits the form-encoded body into key=value pairs and decodes each value on its own, so
        // encoded & or = inside a value cannot be mistaken for a separator.
        String[] raw = json.split("&");

        URLDecoder.decode(json, "utf8");

        SnifferResultEntity result = new SnifferResultEntity();
        result.multiResolutions = new ArrayList<>();

        for (int l = 0; l < raw.length; l++) {
            // Keys are matched by prefix and the value is everything after the first '='. For
            // example, title=My%20Video gives "My Video".
            if (raw[l].startsWith("title")) {
                String title = raw[l];
                int start_equal = title.indexOf('=');
                result.title = URLDecoder.decode(title.substring(start_equal + 1), "utf8");
            } else if (raw[l].startsWith("thumbnail_url")) {
                String thumb = raw[l];
                int start_equal = thumb.indexOf('=');
                result.thumb = URLDecoder.decode(thumb.substring(start_equal + 1), "utf8");
            } else if (raw[l].startsWith("player_response")) {
                String player_resp = raw[l];
                int start_equal = player_resp.indexOf('=');

                // Decoding yields JSON whose streamingData.formats array lists the streams.
                String playInfo =URLDecoder.decode(player_resp.substring(start_equal + 1), "utf8");

                try {
                    // A JSON error, such as a missing streamingData, is logged and keeps whatever
                    // entries were added before it.
                    JSONObject object = new JSONObject(playInfo);

                    object = object.getJSONObject("streamingData");

                    object.getString("expiresInSeconds");

                    JSONArray streams = object.getJSONArray("formats");
                    for (int i = 0; i < streams.length(); i++) {
                        SnifferResultEntity.MultiResolution mr = new SnifferResultEntity.MultiResolution();
                        object = (JSONObject) streams.get(i);

                        if (object.has("url"))
                            mr.url = object.getString("url");

                        if (object.has("qualityLabel"))
                            mr.quality = object.getString("qualityLabel");

                        // contentLength arrives as a string, for example "1048576", which becomes
                        // 1048576L; a non-numeric value throws and ends the loop through the
                        // catch.
                        if (object.has("contentLength"))
                            mr.length = Long.valueOf(object.getString("contentLength"));

                        // Formats without a url are skipped, so every list entry has a direct URL.
                        if (mr.url != null)
                            result.multiResolutions.add(mr);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Both URLs fall back to the watch-page URL when unset.
        if (result.originUrl == null)
            result.originUrl = originUrl;

        if (result.realUrl == null)
            result.realUrl = originUrl;

        // Forbidden characters are removed first, and illegal ones only if the name is still
        // invalid; with no suggestion a random UUID is used as the name.
        if (suggestFileName != null) {
            String ft = CommonUtil.removeForbiddenChars(suggestFileName);
            if (!CommonUtil.isValidFileName(ft))
                ft = CommonUtil.removeIllegalChars(ft);

            suggestFileName = ft;
        } else {
            suggestFileName = UUID.randomUUID().toString();
        }

        result.title = suggestFileName;
        result.format = 1001;
        result.type = 101;
        result.category = 2003;
        result.referer = referer;
        result.lengthString = "Unknow";
        // ident depends on type, category, title, realUrl and length, so it must be computed after
        // those fields are assigned.
        result.ident = DLUtils.CreateIdent(result.type, result.category, result.title, result.realUrl, result.length);
        // Sends the assembled entity for the view identified by viewCode under message code 1001.
        ServerIPC.Response(1001, viewCode, SnifferResultEntity.AssembleEntity(result));
    }

    public String getVideoIdFromYoutubeUrl(String url) {
        String pattern = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    private void saveAsFileWriter(String content) {
        FileWriter fwriter = null;
        try {
            File base = new File(Environment.getExternalStorageDirectory(), "Lion");
            File logFile = new File(base, "media/1.txt");
            // 使用true，将字节流写入文件尾部
            fwriter = new FileWriter(logFile, true);
            fwriter.write(content);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                fwriter.flush();
                fwriter.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
