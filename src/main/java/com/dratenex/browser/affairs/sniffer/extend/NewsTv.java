/*
 * Picks out media requests to one CDN host, fetches each again with the browser's user agent and
 * the page as Referer, and classifies what comes back. onWebsiteSniff filters URLs by the pattern
 * and queues an asynchronous OkHttp call whose ParserCallback reads the first 32 bytes. An HLS
 * playlist is buffered and parsed for variant streams and segment count, and may be fetched a
 * second time, synchronously, to tell live from on-demand. Other bodies are typed by magic bytes
 * or by Content-Type. Each accepted result goes through ServerIPC under the caller's viewCode;
 * failures and unknown types send nothing.
 */
package com.dratenex.browser.affairs.sniffer.extend;

import android.text.TextUtils;

import com.dratenex.browser.affairs.Settings;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.CommonUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NewsTv implements SnifferServer.WebsiteSniffer {
  /**
   * Request entity of the latest matching sniff; each match replaces it, while every
   * ParserCallback keeps its own reference in origin.
   */
  SnifferEntity entity;
  private Pattern p;

  /**
   * Client passed in on the latest match; it is set only in onWebsiteSniff.
   */
  OkHttpClient http = null;

  public NewsTv(){
    super();
    // With find() and the surrounding .*, any URL containing "://" followed by this host and a
    // slash matches, whatever the scheme or path.
    p = Pattern.compile(".*://wowza-vod-f2\\.edge-global\\.akamai.tvb.com/.*");
  }

  /**
   * Returns true as soon as the request for a matching URL is queued, before any result exists;
   * false means nothing was queued.
   */
  @Override
  public boolean onWebsiteSniff(OkHttpClient textHttp, String title, String desc, String url, String viewCode,String pageUrl) {

    Matcher m=p.matcher(url);
    if(m.find()){
      entity=new SnifferEntity();
      entity.url=url;
      // The page URL becomes the Referer of this request and, through the outer field, of the
      // live-check request too.
      entity.referer = pageUrl;
      entity.title = title;
      entity.viewCode=viewCode;


      Request.Builder builder = new Request.Builder();
      builder.header("User-Agent", Settings.GetUserAgent().ua());
      builder.header("Referer", entity.referer);
      builder.url(entity.url);

      // Kept in a field and also handed to the callback, which needs the client for the
      // synchronous second playlist fetch.
      http= textHttp;
      Call c = http.newCall(builder.build());
      c.enqueue(new ParserCallback(http,entity));
      return true;
    }
    return false;

  }

  /**
   * OkHttp calls onResponse on a dispatcher thread, so the blocking execute() used for the live
   * check runs off the caller's thread.
   */
  private class ParserCallback implements Callback {
    OkHttpClient http;
    public SnifferEntity origin;

    public ParserCallback(OkHttpClient http, SnifferEntity origin) {
      this.http = http;
      this.origin = origin;
    }

    /**
     * A network failure is swallowed, so the caller gets no IPC reply for this URL.
     */
    @Override
    public void onFailure(Call call, IOException e) {
      //do nothing
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      try {
        if (response.isSuccessful()) {
          // URL of the final request after any redirects; this URL, not origin.url, drives the
          // .m3u8 test and the resolution of relative playlist entries.
          final String realUrl = response.request().url().toString();
          String header = response.header("content-length");
          // Stays -1 when content-length is absent or empty; a non-numeric header throws, and the
          // outer catch drops the result.
          long len = -1;
          if (!TextUtils.isEmpty(header)) {
            len = Long.parseLong(header);
          }
          String type = response.header("Content-Type");

          InputStream is = response.body().byteStream();
          // A single read of up to 32 bytes sniffs the type; it can return fewer bytes, so rlen
          // decides the branches below.
          byte[] head = new byte[32];
          int rlen = is.read(head);
          // Treated as HLS only when the sniffed bytes contain #EXTM3U and the final URL contains
          // .m3u8 in any case, e.g. .../Playlist.M3U8?x=1 qualifies.
          if (rlen > 0 && (new String(head)).contains("#EXTM3U") && (realUrl != null && realUrl.toLowerCase().contains(".m3u8"))) {
            // The whole playlist is buffered in memory, starting with the head already read, so
            // the parse below sees it from its first byte.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(head);
            byte[] buffer = new byte[1024 * 4];
            // 得到字节流
            int bytes = -1;
            while ((bytes = is.read(buffer)) != -1) {
              bos.write(buffer, 0, bytes);
            }
            bos.flush();
            byte[] headBytes = bos.toByteArray();
            bos.close();
            // Closing here releases the first connection before the blocking second playlist
            // request below.
            response.close();

            ByteArrayInputStream sbi = new ByteArrayInputStream(headBytes);
            BufferedReader br = new BufferedReader(new InputStreamReader(sbi));
            String line;
            // Tags count only after a line that equals #EXTM3U once uppercased; a header with
            // trailing spaces leaves every later tag ignored.
            boolean isFirst = true;
            SnifferResultEntity entity = new SnifferResultEntity();
            String scheme = CommonUtil.getScheme2(realUrl);
            String host = CommonUtil.getHost2(realUrl);
            String path = realUrl.substring(0, realUrl.lastIndexOf("/playlist.m3u8") + 1);//去掉文件名后
            // Scheme and host only, used for variant URIs that start with a slash.
            String baseUrl = scheme + "://" + host;

            while ((line = br.readLine()) != null) {
              String newLine = line.toUpperCase();
              if (TextUtils.equals(newLine, "#EXTM3U")) { //#EXTM3U
                if (isFirst) {
                  isFirst = false;
                }
              } else if (!isFirst && newLine.startsWith("#EXT-X-STREAM-INF")) { //分辨率标签
                SnifferResultEntity.MultiResolution res = new SnifferResultEntity.MultiResolution();
                // Attributes come from the uppercased line, so PROGRAM-ID=1,BANDWIDTH=800000
                // yields quality BANDWIDTH=800000; a tag without BANDWIDTH leaves quality unset.
                String i = newLine.substring(newLine.indexOf(":") + 1);
                String[] ss = i.split(",");
                if (ss.length > 0) {
                  for (int j = 0; j < ss.length; ++j) {
                    if (ss[j].startsWith("BANDWIDTH")) {
                      res.quality = ss[j];
                      break;
                    }
                  }
                }
                // The variant URI is taken from the very next raw line, so its case is kept,
                // whatever that line holds.
                line = br.readLine();
                if (line != null) { //地址
                  res.url = line;
                  // Absolute URIs are kept; /v/x.m3u8 becomes baseUrl plus /v/x.m3u8, while x.m3u8
                  // becomes path plus x.m3u8.
                  if (!res.url.startsWith("http")) {
                    if (!res.url.startsWith("/")) {
                      res.url = path + res.url;
                    } else {
                      res.url = baseUrl + res.url;
                    }
                  }
                }
                // Created lazily, so multiResolutions stays null for a playlist without variants.
                if (entity.multiResolutions == null) {
                  entity.multiResolutions = new ArrayList<SnifferResultEntity.MultiResolution>();
                }
                entity.multiResolutions.add(res);
              } else if (!isFirst && newLine.startsWith("#EXTINF")) { //分片文件标签
                // length counts #EXTINF tags, i.e. segments, not bytes; three segments give length
                // 3.
                ++entity.length;
              } else if (!isFirst && newLine.startsWith("#EXT-X-ENDLIST")) { //结束标签
                // Breaking leaves line non-null, which skips the live check below.
                break;
              }
            }

            // This also runs for a master playlist without the end tag. A single variant is folded
            // into realUrl; with several, the first variant is the one fetched.
            if (line == null) { //未遇到结束标签：重新请求播放列表，判断是否为直播
              entity.originUrl = origin.url;
              entity.realUrl = realUrl;
              entity.referer = origin.referer;
              if (entity.multiResolutions != null && entity.multiResolutions.size() == 1) {
                entity.realUrl = entity.multiResolutions.get(0).url;
                entity.multiResolutions = null;
              }
              String checkUrl = entity.realUrl;
              if (entity.multiResolutions != null) {
                checkUrl = entity.multiResolutions.get(0).url;
              }
              Request.Builder builder = new Request.Builder();
              builder.header("User-Agent", Settings.GetUserAgent().ua());
              // The Referer comes from the enclosing sniffer's entity field, not from origin.
              builder.header("Referer", NewsTv.this.entity.referer);
              builder.header("Host", CommonUtil.getHost2(checkUrl));
              builder.url(checkUrl);
              // Blocks this callback thread; a network error or a missing body throws into the
              // outer catch, and nothing is reported.
              byte[] playlist = http.newCall(builder.build()).execute().body().bytes();
              // No end tag in the refetched playlist marks a live stream, reported with category
              // 2004 and no ident or lengthString before returning; otherwise control falls
              // through to the on-demand report.
              if (playlist != null && playlist.length > 0 && !new String(playlist).contains("#EXT-X-ENDLIST")) {
                origin.title= CommonUtil.removeForbiddenChars(origin.title);
                if(!CommonUtil.isValidFileName(origin.title)){
                  origin.title=CommonUtil.removeIllegalChars(origin.title);
                }
                entity.title = origin.title;
                entity.format = 1001;
                entity.type = 101;
                entity.category = 2004;
                ServerIPC.Response(1001, origin.viewCode, SnifferResultEntity.AssembleEntity(entity));
                return;
              }
            }

            entity.originUrl = origin.url;
            entity.referer = origin.referer;
            // Null only when the live check was skipped; after a live check that found the end
            // tag, realUrl may already hold the single variant's URL.
            if (entity.realUrl == null) {
              entity.realUrl = realUrl;
            }
            // Cleaning writes back into origin.title; removeIllegalChars runs only when the first
            // pass still fails isValidFileName.
            origin.title= CommonUtil.removeForbiddenChars(origin.title);
            if(!CommonUtil.isValidFileName(origin.title)){
              origin.title=CommonUtil.removeIllegalChars(origin.title);
            }
            entity.title = origin.title;
            entity.format = 1001;
            entity.type = 101;
            // On-demand HLS: lengthString is the segment count as text, e.g. "3", and ident is
            // built from the same count.
            entity.category = 2002;
            entity.lengthString = String.valueOf(entity.length);
            entity.ident = DLUtils.CreateIdent(entity.type, entity.category, entity.title, entity.realUrl, entity.length);
            ServerIPC.Response(1001, origin.viewCode, SnifferResultEntity.AssembleEntity(entity));
          } else if (rlen == 32 && len != -1) {
            //video & audio
            response.close();
            // This branch needs a full 32-byte read and a known content-length; SnifferUtils names
            // a format from those bytes.
            final String format = SnifferUtils.ParseVideoAudioFormat(head);
            int formatIdx = StructUtils.GetFormatByString(format);
            // An index of 0 or less means the bytes were not recognised, and nothing is sent.
            if (formatIdx > 0) {
              SnifferResultEntity entity = new SnifferResultEntity();
              entity.originUrl = origin.url;
              entity.referer = origin.referer;
              entity.realUrl = realUrl;
              origin.title=CommonUtil.removeForbiddenChars(origin.title);
              if(!CommonUtil.isValidFileName(origin.title)){
                origin.title=CommonUtil.removeIllegalChars(origin.title);
              }
              entity.title = origin.title;
              entity.length = len;
              entity.lengthString = CommonUtil.formatFileSize(entity.length);
              entity.format = formatIdx;
              // Type follows the index range with exclusive bounds: 1005 gives 101, 1150 gives
              // 102, and 1100 or 2001 give 106.
              if (entity.format > 1000 && entity.format < 1100) {
                entity.type = 101;
              } else if (entity.format > 1100 && entity.format < 1200) {
                entity.type = 102;
              } else {
                entity.type = 106;
              }
              entity.category = 2001;
              entity.ident = DLUtils.CreateIdent(entity.type, entity.format, entity.title, entity.realUrl, entity.length);
              ServerIPC.Response(1001, origin.viewCode, SnifferResultEntity.AssembleEntity(entity));
            }
          } else {
            response.close();
            // Fallback for short reads or unknown length, judged by Content-Type alone; every
            // branch below overwrites this initial value.
            String format = "audio/aac";
            if (type != null && type.equals("audio/acc")) {
              format = "audio/acc";
            } else if (type != null && type.equals("audio/aac")) {
              format = "audio/aac";
            } else if ((type != null && type.equals("audio/mpeg")) ||
              (type != null && type.equals("application/octet-stream") && response.request().url().toString().contains(".mp3"))) {
              // A generic octet-stream counts as MPEG audio only when the final URL contains .mp3.
              format = "audio/mpeg";
            } else {
              format = "";
            }
            // Any other or missing Content-Type ends the callback without a reply.
            if (TextUtils.isEmpty(format)) {
              return;
            }
            int formatIdx = StructUtils.GetFormatByString(format);
            if (formatIdx > 0) {
              SnifferResultEntity entity = new SnifferResultEntity();
              entity.originUrl = origin.url;
              entity.realUrl = realUrl;
              entity.referer = origin.referer;
              origin.title=CommonUtil.removeForbiddenChars(origin.title);
              if(!CommonUtil.isValidFileName(origin.title)){
                origin.title=CommonUtil.removeIllegalChars(origin.title);
              }
              entity.title = origin.title;
              // len can still be -1 here when the server sent no content-length.
              entity.length = len;
              entity.lengthString = CommonUtil.formatFileSize(entity.length);
              entity.format = formatIdx;
              if (entity.format > 1000 && entity.format < 1100) {
                entity.type = 101;
              } else if (entity.format > 1100 && entity.format < 1200) {
                entity.type = 102;
              } else {
                entity.type = 106;
              }
              entity.category = 2001;
              entity.ident = DLUtils.CreateIdent(entity.type, entity.format, entity.title, entity.realUrl, entity.length);
              ServerIPC.Response(1001, origin.viewCode, SnifferResultEntity.AssembleEntity(entity));
            }
          }
        }
      } catch (Exception e) {
      } finally {
        // Closes the response on every path, including the early returns and the swallowed
        // exceptions.
        response.close();
      }
    }
  }
}
