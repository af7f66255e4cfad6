/*
 * Claims any page URL that contains the text "fff" and copies the page's URL, referer, title and
 * view code into a SnifferEntity. It then starts an asynchronous GET for that URL with the
 * configured user agent and the page's referer. ParserCallback gets the response on OkHttp's
 * thread, checks for success and closes the body, and nothing is reported back.
 */
package com.dratenex.browser.affairs.sniffer.extend;

import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.sniffer.SnifferEntity;
import com.dratenex.browser.affairs.sniffer.SnifferServer;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Tastez implements SnifferServer.WebsiteSniffer {
    
    SnifferEntity entity;
    OkHttpClient http = null;
    
    private Pattern placeholderPattern = Pattern.compile("fff");
    
    @Override
    public boolean onWebsiteSniff(OkHttpClient okHttpClient, String title, String body, String url, String viewCode, String referer) {

        // find() searches anywhere in the URL, so "fff" can sit in any part of it.
        if (placeholderPattern.matcher(url).find()) {

            entity = new SnifferEntity();
            entity.url = url;
            entity.referer = referer;
            entity.title = title;
            entity.viewCode = viewCode;

            Request.Builder builder = new Request.Builder();
            builder.header("User-Agent", Settings.GetUserAgent().ua());
            builder.header("Referer", entity.referer);
            builder.url(url);

            http = okHttpClient;
            // The callback receives this call's client and entity, so a later sniff that replaces
            // the fields does not change a request already in flight.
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


                }



            } catch (Exception ignored) {

            } finally {
                // Runs on every path, including a thrown exception, so the response is always
                // released.
                response.close();
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {

        }
    }
}
