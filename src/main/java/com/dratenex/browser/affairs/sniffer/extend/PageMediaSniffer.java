/*
 * Subclasses pass a site name, and onWebsiteSniff claims any URL whose lower-cased host contains
 * it, unless the path ends in a static-file extension. A claimed URL is fetched asynchronously
 * with the headers from build. PageCallback then either hands the answer on to DefaultM3u8Sniffer
 * or scrapes the HTML and enqueues one more request per media address it finds. The only state an
 * instance keeps is the final site name; the patterns are static and compiled once.
 */
package com.dratenex.browser.affairs.sniffer.extend;

import android.text.TextUtils;

import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.sniffer.SnifferEntity;
import com.dratenex.browser.affairs.sniffer.SnifferServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared part of the sniffers that read one site's pages. A URL whose host contains the site's
 * name is fetched. An HTML page is searched for video/source src and for .mp4/.m3u8 URLs, and each
 * one found is probed by DefaultM3u8Sniffer, which reports it. Anything else the site answers (the
 * media itself) goes straight to DefaultM3u8Sniffer.
 */
abstract class PageMediaSniffer implements SnifferServer.WebsiteSniffer {

    private static final Pattern mediaPattern =
            Pattern.compile("https?://[^\"'\\s<>()\\\\]+?\\.(?:mp4|m3u8)(?:\\?[^\"'\\s<>()\\\\]*)?", Pattern.CASE_INSENSITIVE);

    // Scripts, styles, images and fonts of the site are left to the generic filter.
    private static final Pattern staticPattern =
            Pattern.compile("\\.(?:js|css|png|jpe?g|gif|ico|svg|webp|woff2?|ttf)$", Pattern.CASE_INSENSITIVE);

    /**
     * The name is compared with the lower-cased host by contains, so it must be given in lower
     * case, and any host holding it (subdomains too) matches.
     */
    private final String siteName;

    PageMediaSniffer(String siteName) {
        this.siteName = siteName;
    }

    @Override
    public boolean onWebsiteSniff(OkHttpClient http, String title, String originUrl, String url, String viewCode, String referer) {
        HttpUrl u = HttpUrl.parse(url);
        // The host is checked first, then the encoded path, which excludes the query:
        // "/app.js?v=1" has the path "/app.js" and is still left alone. Returning false lets other
        // sniffers take the URL.
        if (u == null || !u.host().toLowerCase().contains(siteName) || staticPattern.matcher(u.encodedPath()).find()) {
            return false;
        }

        // The caller's title, referer and viewCode travel with the request, so a non-HTML answer
        // can be reported with them.
        SnifferEntity page = new SnifferEntity();
        page.url = url;
        page.referer = referer;
        page.title = title;
        page.viewCode = viewCode;

        // The fetch is only enqueued, so true claims the URL before its content is known; results
        // arrive later on OkHttp's callback thread.
        http.newCall(build(url, referer)).enqueue(new PageCallback(http, page));
        return true;
    }

    /**
     * Both the page and each media address are requested with the browser's user agent; Referer is
     * omitted when none is known.
     */
    private static Request build(String url, String referer) {
        Request.Builder builder = new Request.Builder();
        builder.header("User-Agent", Settings.GetUserAgent().ua());
        if (referer != null) {
            builder.header("Referer", referer);
        }
        builder.url(url);
        return builder.build();
    }

    private static class PageCallback implements Callback {
        OkHttpClient http;
        SnifferEntity page;

        PageCallback(OkHttpClient http, SnifferEntity page) {
            this.http = http;
            this.page = page;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                String type = response.header("Content-Type");
                // A failed answer, or one with no or non-HTML Content-Type, is passed on with its
                // body still unread, and this callback does not touch it again.
                if (!response.isSuccessful() || type == null || !type.toLowerCase().contains("html")) {
                    new DefaultM3u8Sniffer(http, page).onResponse(call, response);
                    return;
                }
                // This is the URL after redirects; it resolves relative src values and becomes the
                // referer of every media request.
                String pageUrl = response.request().url().toString();
                // The whole body is read into memory before parsing; any exception from here on is
                // swallowed by the catch below, so a bad page just yields nothing.
                String html = response.body().string();
                response.close();

                Document doc = Jsoup.parse(html, pageUrl);
                // Insertion order is kept and duplicates dropped: tag sources come first, then
                // text matches, and an address found both ways is probed once.
                Set<String> found = new LinkedHashSet<>();
                for (Element e : doc.select("video[src], source[src]")) {
                    // Jsoup's absUrl gives an empty string when src cannot be made absolute; the
                    // http check below drops it.
                    found.add(e.absUrl("src"));
                }
                // Player settings in scripts often write "\/" for "/".
                Matcher m = mediaPattern.matcher(html.replace("\\/", "/"));
                while (m.find()) {
                    found.add(m.group());
                }

                // The page's own title is used only when the caller gave none.
                String title = TextUtils.isEmpty(page.title) ? doc.title() : page.title;
                for (String media : found) {
                    // Drops empty results and schemes such as blob: or data:, which cannot be
                    // requested.
                    if (!media.startsWith("http")) {
                        continue;
                    }
                    SnifferEntity entity = new SnifferEntity();
                    entity.url = media;
                    entity.referer = pageUrl;
                    entity.title = title;
                    entity.viewCode = page.viewCode;
                    // Each address gets its own request, probed independently, with the page as
                    // referer.
                    http.newCall(build(media, pageUrl)).enqueue(new DefaultM3u8Sniffer(http, entity));
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * A network failure ends the sniff without a report.
         */
        @Override
        public void onFailure(Call call, IOException e) {
        }
    }
}
