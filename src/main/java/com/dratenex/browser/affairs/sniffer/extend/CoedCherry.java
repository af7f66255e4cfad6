/*
 * Claims URLs on the coedcherry video host and fetches them with a browser user agent, the site's
 * referer and an explicit Host header. The asynchronous response goes to DefaultM3u8Sniffer, which
 * decides what media the URL serves. Returns true only when the URL matched and the request was
 * queued.
 */
package com.dratenex.browser.affairs.sniffer.extend;

import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.sniffer.SnifferEntity;
import com.dratenex.browser.affairs.sniffer.SnifferServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CoedCherry implements SnifferServer.WebsiteSniffer {

    private Pattern videoUrlPattern =
            Pattern.compile(".*://video\\.coedcherry\\.com/.*");
    SnifferEntity entity;
    OkHttpClient http = null;

    @Override
    public boolean onWebsiteSniff(OkHttpClient http, String siteName, String site, String url, String viewCode, String cacheDir) {
        Matcher m = videoUrlPattern.matcher(url);

        if (m.find()) {
            // A new entity is made for each matching call, and the callback keeps this same object
            // as its origin.
            entity = new SnifferEntity();
            entity.url = url;
            entity.referer = "https://www.coedcherry.com/";
            entity.title = siteName;
            entity.viewCode = viewCode;

            Request.Builder build = new Request.Builder();
            build.header("User-Agent", Settings.GetUserAgent().ua());
            build.header("Referer", entity.referer);
            build.header("Host", "video.coedcherry.com");
            build.url(url);

            this.http = http;
            Request req = build.build();
            http.newCall(req).enqueue(new DefaultM3u8Sniffer(this.http, entity));

            return true;
        } else {
            return false;
        }
    }
}
