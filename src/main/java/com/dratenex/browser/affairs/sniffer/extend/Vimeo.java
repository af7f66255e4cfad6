/*
 * Recognises three kinds of player URL and turns each into a list of downloadable MP4 qualities.
 * Config endpoints are fetched and their whole body is used as JSON. Autoplay and plain player
 * pages are fetched and scanned for a "var config" line, and the object literal on that line is
 * cut out as JSON. Every route ends in parseJson, which collects the progressive MP4 entries and,
 * if there are any, sends one SnifferResultEntity over ServerIPC under the page's view code. All
 * requests are asynchronous, so onWebsiteSniff returns before any parsing happens.
 */
package com.dratenex.browser.affairs.sniffer.extend;

import android.text.TextUtils;

import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.download.DLUtils;
import com.dratenex.browser.affairs.ipc.ServerIPC;
import com.dratenex.browser.affairs.sniffer.SnifferResultEntity;
import com.dratenex.browser.affairs.sniffer.SnifferServer;

import java.io.BufferedReader;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Vimeo  implements SnifferServer.WebsiteSniffer {
    /**
     * The patterns overlap: every config URL and every autoplay URL also matches playerPattern.
     * This is why onWebsiteSniff tests config first, then autoplay, then player. A config URL
     * ending in "?autoplay=1" is therefore handled as config.
     */
    private Pattern configPattern = Pattern.compile(".*://player\\.vimeo\\.com/video/.*/config\\?.+");
    private Pattern playerPattern = Pattern.compile(".*://player\\.vimeo\\.com/video/.+");
    private Pattern autoplayPattern = Pattern.compile(".*://player\\.vimeo\\.com/video/.*\\?autoplay=1");

    @Override
    public boolean onWebsiteSniff(OkHttpClient okHttpClient, String title, String body, String url, String viewCode, String referer) {
        // Config endpoints answer with the JSON itself, so the body is buffered whole instead of
        // being scanned line by line.
        if (configPattern.matcher(url).find()) {
            Request.Builder builder = new Request.Builder();
            builder.header("User-Agent", Settings.GetUserAgent().ua());
            builder.url(url);

            Call call = okHttpClient.newCall(builder.build());
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        return;
                    }

                    try {
                        InputStream is = response.body().byteStream();
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int len = 0;
                        // Copies the body in 8 KB chunks until read returns -1, so the whole
                        // response is held in memory before it is decoded.
                        while ( (len = is.read(buffer)) != -1 ){
                            outputStream.write(buffer, 0, len);
                        }
                        is.close();
                        response.close();

                        outputStream.flush();
                        byte[] data = outputStream.toByteArray();
                        outputStream.close();

                        // Any failure from here on is swallowed by the empty catch, including
                        // invalid JSON or a missing key thrown from parseJson. That page then
                        // simply yields no result.
                        String json = new String(data, "utf8");
                        parseJson(title, url, viewCode, referer, json);


                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });
            return true;
        } else if (autoplayPattern.matcher(url).find()) {
            Request.Builder builder = new Request.Builder();
            builder.header("User-Agent", Settings.GetUserAgent().ua());
            // This branch sends a fixed Referer instead of the referer passed in, and decodes the
            // page as GB2312 below.
            builder.header("Referer", "https://pr.inversapub.com/");
            builder.url(url);

            Call call = okHttpClient.newCall(builder.build());
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        return;
                    }

                    try {
                        InputStreamReader reader = new InputStreamReader(response.body().byteStream(), "GB2312");
                        BufferedReader bufferedReader = new BufferedReader(reader);
                        String line;

                        String json = null;
                        // Only the first line starting with "var config" is used. The JSON runs
                        // from its first "{" to its last "}" inclusive, so `var config =
                        // {"a":{"b":1}};` yields `{"a":{"b":1}}`. A line with no brace makes
                        // substring throw, and the catch drops it.
                        while ((line = bufferedReader.readLine()) != null) {
                            line = line.trim();
                            if (line.startsWith("var config")) {
                                json = line.substring(line.indexOf("{"), line.lastIndexOf("}") + 1);
                                break;
                            }
                        }
                        response.close();
                        reader.close();
                        bufferedReader.close();

                        // When no config line was found, json stays null and nothing is reported.
                        if (!TextUtils.isEmpty(json)) {
                            parseJson(title, url, viewCode, referer, json);
                        }


                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });
            return true;
        } else if (playerPattern.matcher(url).find()) {
            // Same scan as the autoplay branch, but with no Referer header, and the reader uses
            // the platform's default charset.
            Request.Builder builder = new Request.Builder();
            builder.header("User-Agent", Settings.GetUserAgent().ua());
            builder.url(url);

            Call call = okHttpClient.newCall(builder.build());
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        return;
                    }

                    try {
                        InputStreamReader reader = new InputStreamReader(response.body().byteStream());
                        BufferedReader bufferedReader = new BufferedReader(reader);
                        String line;

                        String json = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            line = line.trim();
                            if (line.startsWith("var config")) {
                                json = line.substring(line.indexOf("{"), line.lastIndexOf("}") + 1);
                                break;
                            }
                        }
                        response.close();
                        reader.close();
                        bufferedReader.close();

                        if (!TextUtils.isEmpty(json)) {
                            parseJson(title, url, viewCode, referer, json);
                        }


                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks request → files → progressive. getJSONObject and getJSONArray throw if a key is
     * missing, so the caller's catch ends the attempt. Entries are kept in array order and only
     * when mime is exactly "video/mp4": two mp4 entries with quality "720p" and "360p" give two
     * MultiResolution items in that order. session carries the view code that routes the reply.
     */
    private void parseJson(String title, String url, String session, String refer, String json) throws Exception {
        SnifferResultEntity info = new SnifferResultEntity();
        info.multiResolutions = new ArrayList<>();

        // extract download information from the json
        JSONObject jsonObject = new JSONObject(json);
        JSONObject jsonObjectRequest = jsonObject.getJSONObject("request");
        JSONObject jsonObjectRequestFiles = jsonObjectRequest.getJSONObject("files");
        JSONArray jsonArray = jsonObjectRequestFiles.getJSONArray("progressive");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);
                if (objectItem.getString("mime").equals("video/mp4")) {
                    SnifferResultEntity.MultiResolution item = new SnifferResultEntity.MultiResolution();
                    item.url = objectItem.getString("url");
                    item.quality = objectItem.getString("quality");
                    info.multiResolutions.add(item);
                }
            }
        }

        // A config with no MP4 entries sends nothing. realUrl is set to the page or config URL,
        // and the per-quality file URLs live only in multiResolutions.
        if (info.multiResolutions.size() > 0) {
            info.originUrl = url;
            info.realUrl = url;
            info.referer = refer;

            // Forbidden characters are always stripped first. The second, illegal-character pass
            // runs only if the result still fails the file-name check.
            String goodTitle = CommonUtil.removeForbiddenChars(title);
            if (!CommonUtil.isValidFileName(goodTitle)) {
                goodTitle = CommonUtil.removeIllegalChars(goodTitle);
            }
            info.title = goodTitle;
            info.format = 1001;
            info.type = 101;
            info.category = 2003;
            info.lengthString = "Unknow";
            // length is never assigned in this method, so CreateIdent receives the entity's
            // initial length value together with the cleaned title and realUrl.
            info.ident = DLUtils.CreateIdent(info.type, info.category, info.title, info.realUrl, info.length);

            ServerIPC.Response(1001, session, SnifferResultEntity.AssembleEntity(info));
        }
    }
}
