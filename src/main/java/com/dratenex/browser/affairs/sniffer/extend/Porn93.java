/*
 * Picks out requests to one CDN host and fetches them again with a fixed Referer, leaving parsing
 * and reporting to DefaultM3u8Sniffer.
 */
package com.dratenex.browser.affairs.sniffer.extend;

import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.sniffer.SnifferEntity;
import com.dratenex.browser.affairs.sniffer.SnifferServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Porn93 implements SnifferServer.WebsiteSniffer{
  SnifferEntity entity;
  private Pattern p;

  OkHttpClient http=null;

  public Porn93(){
    super();
    // Any scheme and path on this single host match.
    p =Pattern.compile(".*://cdn\\.porn93\\.xyz/.*");
  }
  @Override
  public boolean onWebsiteSniff(OkHttpClient textHttp, String title, String desc, String url, String viewCode,String pageUrl) {
    Matcher m=p.matcher(url);
    if(m.find()){
      entity=new SnifferEntity();
      entity.url=url;
      // Always the site root, whatever pageUrl was.
      entity.referer="https://porn93.xyz/";
      entity.title = title;
      entity.viewCode=viewCode;

      Request.Builder builder=new Request.Builder();
      builder.header("User-Agent", Settings.GetUserAgent().ua());
      builder.header("Referer",entity.referer);
      builder.url(entity.url);

      this.http=textHttp;
      // The client and the new entity go to DefaultM3u8Sniffer as the callback; returning true
      // only means the call was queued.
      this.http.newCall(builder.build()).enqueue(new DefaultM3u8Sniffer(this.http,entity));
      return true;
    }
    return false;
  }

}
