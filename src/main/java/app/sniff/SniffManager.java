/*
 * Receives media requests over an event bus, works out which ones point at downloadable video or
 * playlists, and sends the findings back on the same bus. onRequest decodes each incoming message
 * into a ViewEntity and queues it in pendingTasks, waking the single SniffWorker thread. The
 * worker takes tasks oldest-first, drops any that match the regex filter set by parseConfig, and
 * offers the rest to each loaded Probe in turn. URLs no probe accepts and that are not ignored are
 * fetched asynchronously, and StreamCallback parses HLS playlists or detects the content type
 * before replying. The OkHttp client is shared by probes, the worker and the callbacks.
 */
package app.sniff;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.download.CacheKeys;
import app.download.DownloadManager;
import app.event.EventBus2;
import app.util.CommonUtil;
import app.util.Logger;

import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.StructUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazily created singleton; the only message type it reacts to is 1001, and the other listener
 * callbacks do nothing.
 */
public class SniffManager implements EventBus2.MessageListener {

    /**
     * Set on the first getInstance call and reused for the life of the process.
     */
    private static SniffManager instance;
    /**
     * Background consumer of pendingTasks, started once from the constructor.
     */
    private SniffWorker worker;

    /** URL 过滤配置（true=过滤，false=不过滤） */
    private boolean filterEnabled;
    /** 过滤 URL 列表 */
    private ArrayList<Pattern> filterPatterns;
    
    /** 注册的所有Probe */
    private ArrayList<Probe> probes = new ArrayList<Probe>();
    /** 待处理的任务 */
    private ArrayList<ViewEntity> pendingTasks = new ArrayList<ViewEntity>();
    /** 共享的 HTTP 客户端，供所有 Probe 使用 */
    private OkHttpClient client = DownloadManager.getUnsafeClient();
   
    /**
     * Loads probes before starting the worker, so the list is complete by the time tryProbes
     * iterates over it.
     */
    private SniffManager() {
        // 执行健康检查
        ProbeFactory.runHealthCheck();
        
        // 使用工厂加载
        probes.addAll(ProbeFactory.createProbes());
        Logger.log("嗅探器服务器初始化完成，已加载 " + probes.size() + " 个嗅探器");
        
        // Field initializers such as pendingTasks and client have already run at this point, so
        // the new thread never sees them unset.
        worker = new SniffWorker();
        worker.start();
    }

    /**
     * The first call pays for the health check, probe loading and thread start; later calls return
     * the same object.
     */
    public static SniffManager getInstance() {
        if (instance == null)
            instance = new SniffManager();
        return instance;
    }

    /**
     * Builds a SnifferEntity for a direct media file and sends it to the view identified by
     * vme.viewCode. The title is cleaned on vme itself, so the caller's entity is changed too. The
     * type comes from the format code: a code strictly between 1000 and 1100, such as 1050, gives
     * 101; one between 1100 and 1200 gives 102; anything else, including exactly 1100 or 1200,
     * gives 106.
     */
    private void deliver(ViewEntity vme, String url, long length, int flags) {
        SnifferEntity sme = new SnifferEntity();
        sme.originalUrl = vme.tag;
        sme.redirectUrl = url;
        sme.userAgent = vme.category;
        vme.title = CommonUtil.removeForbiddenChars(vme.title);
        if (!CommonUtil.isValidFileName(vme.title))
            vme.title = CommonUtil.removeIllegalChars(vme.title);
        sme.title = vme.title;
        sme.length = length;
        // cookie carries a readable size string made from the byte length, not a cookie header.
        sme.cookie = CommonUtil.formatFileSize(sme.length);
        sme.flags = flags;
        // 按格式编号所在区间确定类型
        if (flags > 1000 && flags < 1100)
            sme.type = 101;
        else if (flags > 1100 && flags < 1200)
            sme.type = 102;
        else
            sme.type = 106;
        sme.category = 2001;
        // referer holds the key returned by CacheKeys.hashSegmentKey from type, flags, title, URL
        // and length, so the same file yields the same key.
        sme.referer = CacheKeys.hashSegmentKey(sme.type, sme.flags, sme.title, sme.redirectUrl, sme.length);
        EventBus2.send(1001, vme.viewCode, SnifferEntity.assemble(sme));
    }

    /**
     * 解析过滤配置
     * 服务端返回格式：
     * {
     *   "switch_download_filter": true,
     *   "download_filter_website": [
     *     {"website": ".*?www\\.google\\.com.*?"},
     *     {"website": ".*?www\\.baidu\\.com.*?"}
     *   ]
     * }
     * @param response 服务端响应的字节数组
     */
    public void parseConfig(byte[] response) {
        // Any parse failure is swallowed, including a missing or non-boolean switch and an invalid
        // regex; the previous filter settings then stay in force.
        try {
            String responseStr = new String(response, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(responseStr);
            
            // 解析开关状态
            boolean enabled = jsonObject.getBoolean("switch_download_filter");
            
            // 解析过滤 URL 列表
            JSONArray filterArray = jsonObject.optJSONArray("download_filter_website");
            // Built in a local list and only published once every entry has compiled, so a bad
            // pattern never leaves a half-filled list.
            ArrayList<Pattern> patterns = new ArrayList<>();
            
            if (filterArray != null) {
                for (int i = 0; i < filterArray.length(); i++) {
                    JSONObject item = filterArray.getJSONObject(i);
                    String website = item.optString("website");
                    if (!TextUtils.isEmpty(website)) {
                        Pattern pattern = Pattern.compile(website);
                        patterns.add(pattern);
                    }
                }
            }
            
            // Patterns are assigned before the switch, so when the worker sees filterEnabled true
            // a matching pattern list is already in place.
            this.filterPatterns = patterns;
            this.filterEnabled = enabled;
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onRequest(EventBus2.BusMessage params) {
        // Only type 1001 messages are queued; the message's data field becomes viewCode, which is
        // used later to address the reply.
        if (params.type == 1001) {
            ViewEntity vme = ViewEntity.decode(params.payload);
            vme.viewCode = params.data;
            // Adding to the queue and notifyAll happen under the same monitor the worker waits on,
            // so a wakeup cannot be missed between its empty check and wait().
            synchronized (pendingTasks) {
                pendingTasks.add(vme);
                pendingTasks.notifyAll();
            }
        }
    }

    @Override
    public void onEvent(int id) {
    }

    @Override
    public byte[] onQuery(int id, String path, byte[] params) {
        // Always answers with an empty array.
        return new byte[0];
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Single consumer thread: it classifies one queued URL at a time, and the network work for the
     * fallback path continues in StreamCallback on OkHttp's threads.
     */
    private class SniffWorker extends Thread {       
        /**
         * Returns true for URLs not worth fetching: empty text, loopback addresses, a fixed set of
         * host fragments, and static page assets such as images, scripts, styles and HTML.
         * Matching is done on the lowercased URL.
         */
        private boolean isIgnoredUrl(String endsWithLowerCase) {
            String lowerCase = endsWithLowerCase.toLowerCase();
            if(TextUtils.isEmpty(lowerCase))
                return true;
            
            //判断是不是本地ip
            if(lowerCase.startsWith("http://127.0.0.1"))
                return true;
            if(lowerCase.startsWith("https://127.0.0.1"))
                return true;


            if (lowerCase.contains("youtube")
                    || lowerCase.contains("googleusercontent")
                    || lowerCase.contains("googlevideo.")
                    || lowerCase.contains("https://encrypted")
                    || lowerCase.endsWith(".jpg")
                    || lowerCase.endsWith(".jpeg")
                    || lowerCase.endsWith(".png")
                    || lowerCase.endsWith(".gif")
                    || lowerCase.endsWith(".ico")
                    || lowerCase.endsWith(".js")
                    || lowerCase.endsWith(".css")
                    || lowerCase.endsWith(".htm")
                    || lowerCase.endsWith(".html")
                    || lowerCase.endsWith(".shtml")
            ){
                return true;
            }
            
            String extension = MimeTypeMap.getFileExtensionFromUrl(lowerCase);

            if (!TextUtils.isEmpty(extension)) {
                extension = extension.toLowerCase();
                if (extension.equals("png")
                        || extension.equals("jpg")
                        || extension.equals("jpeg")
                        || extension.equals("gif")
                        || extension.equals("ico")
                        || extension.equals("js")
                        || extension.equals("json")
                        || extension.equals("css")
                        || extension.equals("htm")
                        || extension.equals("html")
                        || extension.equals("shtml")
                      )
                    return true;
                // A URL with a known extension outside the list, or with no extension at all, is
                // kept for probing by HTTP.
                return false;
            }else {
                return false;
            }
        }
        
        /**
         * 遍历所有 Probe，找到能处理该 URL 的第一个并完成处理
         * 
         * @return true 表示已成功处理，false 表示所有 Probe 都不能处理
         */
        private boolean tryProbes(String title, String tag, String url, String referer, String viewCode) {
            // Holds the hard-coded host fragments whose handling is logged step by step; this flag
            // affects only logging, not which probe runs.
            boolean isFacebookUrl = url != null && (url.contains("facebook.com") || url.contains("fbcdn.net"));
            
            if (isFacebookUrl) {
                Logger.log("🔍 检测到Facebook URL: " + url);
                Logger.log("   - 标题: " + title);
                Logger.log("   - 来源: " + tag);
                Logger.log("   - Referer: " + referer);
                Logger.log("   - 可用嗅探器数量: " + probes.size());
            }
            
            // 遍历所有Probe，找到第一个能处理的
            for (int i = 0; i < probes.size(); i++) {
                Probe probe = probes.get(i);
                if (isFacebookUrl) {
                    Logger.log("   - 尝试嗅探器 " + (i+1) + ": " + probe.getClass().getSimpleName());
                }
                
                // Probes are tried in the order the factory returned them, and the first non-null
                // result wins, so order decides which probe handles a URL that several could
                // accept.
                SnifferEntity sme = probe.probe(url, title, referer, viewCode, client);
                if (sme != null) {
                    // The probe's entity is sent as it is, without the title cleanup that deliver
                    // and StreamCallback apply.
                    EventBus2.send(1001, viewCode, SnifferEntity.assemble(sme));
                    return true;
                }
            }
            if (isFacebookUrl) {
                Logger.log("   ❌ 没有嗅探器能处理这个Facebook URL");
            }
            return false;
        }
        
        @Override
        public void run() {
            // The loop never exits; every exception, including an interrupt during wait(), is
            // swallowed so that one bad task cannot stop later ones.
            while (true) {
                try {
                    ViewEntity entity;
                    synchronized (pendingTasks) {
                        if (pendingTasks.isEmpty()) {
                            // After waking, control goes back to the top and re-checks emptiness,
                            // which also covers spurious wakeups.
                            pendingTasks.wait();
                            continue;
                        }
                        // Removing index 0 gives first-in, first-out order.
                        entity = pendingTasks.remove(0);
                    }

                    Logger.log("begin url = " + entity.url);

                    // URL 过滤检查
                    if (filterEnabled && filterPatterns != null && isFiltered(filterPatterns, entity.url))
                        continue;

                    // 遍历所有 Probe，找到能处理该 URL 的第一个
                    boolean handled = tryProbes(entity.title, entity.tag, entity.url, entity.category, entity.viewCode);
                    // Filtered URLs are skipped before any probe sees them, and a URL a probe has
                    // handled is never fetched again here.
                    if (handled)
                        continue;
                    
                    // 所有 Probe 都不能处理
                    if (isIgnoredUrl(entity.url)) {
                        // Only URLs that no probe accepted and that are not ignored by this check
                        // go on to a direct HTTP request.
                        continue;
                    }

                    // 视频流处理逻辑
                    Logger.log("DevTag url = " + entity.url);
                    // tag carries request headers encoded as separator-joined key/value pairs;
                    // category is used as the Referer.
                    Map<String, String> headerMap = new HashMap<String, String>();
                    if (entity.tag != null && entity.tag.length() > 0) {
                        // Headers are only parsed when the split yields more than one entry, so a
                        // tag with a single pair produces a request with no extra headers.
                        String[] headerArray = CommonUtil.splitString(entity.tag, "[this<>map<>list]", false);
                        if (headerArray.length > 1) {
                            for (int index1 = 0; index1 < headerArray.length; index1++) {
                                String[] headerPair = CommonUtil.splitString(headerArray[index1], "[=+v+=]", false);
                                headerMap.put(headerPair[0], headerPair[1]);
                            }
                        }
                        Request.Builder builder = new Request.Builder();
                        if (headerMap.size() > 0) {
                            Iterator<Entry<String, String>> it = headerMap.entrySet().iterator();
                            while (it.hasNext()) {
                                Entry<String, String> header = it.next();
                                // Range is dropped so the server returns the whole resource from
                                // its first byte, which the 64-byte sniff and the Content-Length
                                // reading in StreamCallback depend on.
                                if (TextUtils.equals(header.getKey(), "chrome-proxy") || TextUtils.equals(header.getKey(), "Range"))
                                    continue;
                                builder.addHeader(header.getKey(), header.getValue());
                            }
                        }
                        Logger.log("Referer url = " + entity.category);
                        builder.url(entity.url);
                        // Asynchronous: the worker moves straight on to the next task while the
                        // response is handled in StreamCallback.
                        client.newCall(builder.build()).enqueue(new StreamCallback(entity));
                    } else {
                        // Without a header tag, the default user agent and the page in category as
                        // Referer are sent instead.
                        Request.Builder builder = new Request.Builder();
                        builder.header("User-Agent", Settings.GetUserAgent().ua());
                        builder.header("Referer", entity.category);
                        builder.url(entity.url);
                        client.newCall(builder.build()).enqueue(new StreamCallback(entity));
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Inspects the response to one fallback request and, if it recognizes media, sends one 1001
     * message for the original ViewEntity. Failures and non-2xx responses produce no message.
     */
    private class StreamCallback implements Callback {
        public ViewEntity request;
        public StreamCallback(ViewEntity request) {
            this.request = request;
        }
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                if (response.isSuccessful()) {
                    String realUrl = response.request().url().toString();
                    Logger.log("DevTag realUrl = " + realUrl);
                    String urlRedirect;
                    String userAgent;
                    // contentLength is -1 when the server gives no length, which decides the
                    // branch below.
                    long contentLength = response.body().contentLength();
                    String contentType = response.header("Content-Type");
                    InputStream inputStream = response.body().byteStream();
                    // Only the first read, of at most 64 bytes, is used to detect a playlist by
                    // the "#EXTM3U" marker.
                    byte[] readBuffer = new byte[64];
                    int readLength = inputStream.read(readBuffer);
                    if (readLength > 0 && new String(readBuffer).contains("#EXTM3U")
                            && realUrl != null) {
                        // For a playlist, the already-read bytes and the rest of the stream are
                        // collected in memory before parsing line by line.
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        outputStream.write(readBuffer);
                        byte[] loopByte = new byte[4096];
                        while ((readLength = inputStream.read(loopByte)) != -1)
                            outputStream.write(loopByte, 0, readLength);
                        outputStream.flush();
                        byte[] applicationData = outputStream.toByteArray();
                        outputStream.close();
                        response.close();
                        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
                                new ByteArrayInputStream(applicationData)));
                        String nextRow, uppercaseNextRow;
                        // preliminary becomes 1 at the first "#EXTM3U" line; tags that come before
                        // it are ignored.
                        int preliminary = 0;
                        boolean endList = false;
                        SnifferEntity sme = new SnifferEntity();
                        okhttp3.HttpUrl httpUrl = response.request().url();
                        // Origin used for root-relative references: scheme and host, plus ":port"
                        // only when the port differs from the scheme default, e.g. ":8443" is kept
                        // for https but 443 is not.
                        String protocol = CommonUtil.getScheme(realUrl) + "://" + CommonUtil.getHost(realUrl) + (httpUrl.port() != okhttp3.HttpUrl.defaultPort(httpUrl.scheme()) ? ":" + httpUrl.port() : "");
                        String method = realUrl.substring(0, realUrl.lastIndexOf('/') + 1);
                        while ((nextRow = bufferReader.readLine()) != null) {
                            uppercaseNextRow = nextRow.toUpperCase();
                            if (TextUtils.equals(uppercaseNextRow, "#EXTM3U")) {
                                if (preliminary == 0)
                                    preliminary = 1;
                            } else if (preliminary != 0 && uppercaseNextRow.startsWith("#EXT-X-STREAM-INF")) {
                                // Each variant line adds one MultiResolution, with its attributes
                                // read from the text after the first colon, split on commas.
                                SnifferEntity.MultiResolution nm = new SnifferEntity.MultiResolution();
                                
                                // 解析 #EXT-X-STREAM-INF 行的属性
                                String bandwidth = null;
                                String resolution = null;
                                String codecs = null;
                                String frameRate = null;
                                String audio = null;
                                
                                String[] params = nextRow.substring(nextRow.indexOf(":") + 1).split(",");
                                for (int index2 = 0; index2 < params.length; index2++) {
                                    String param = params[index2].trim();
                                    if (param.startsWith("BANDWIDTH=")) {
                                        bandwidth = param.substring("BANDWIDTH=".length());
                                        nm.type = "BANDWIDTH=" + bandwidth;
                                    } else if (param.startsWith("RESOLUTION=")) {
                                        resolution = param.substring("RESOLUTION=".length());
                                        nm.tag = "RESOLUTION=" + resolution;
                                    } else if (param.startsWith("CODECS=")) {
                                        codecs = param.substring("CODECS=".length()).replace("\"", "");
                                    } else if (param.startsWith("FRAME-RATE=")) {
                                        frameRate = param.substring("FRAME-RATE=".length());
                                    } else if (param.startsWith("AUDIO=")) {
                                        audio = param.substring("AUDIO=".length()).replace("\"", "");
                                    }
                                }
                                
                                // 解析视频编码类型
                                boolean isH264 = codecs != null && codecs.contains("avc1");
                                // H.265 takes precedence over H.264 when building the label.
                                boolean isH265 = codecs != null && (codecs.contains("hvc1"));
                                
                                // 在复合类型字段中包含编码信息
                                StringBuilder typeBuilder = new StringBuilder();
                                if (resolution != null) {
                                    typeBuilder.append(resolution.replace("RESOLUTION=", ""));
                                }
                                if (frameRate != null) {
                                    typeBuilder.append("@").append(frameRate).append("fps");
                                }
                                if (bandwidth != null) {
                                    // 将码率转换为更易读的格式（Mbps）
                                    long bitrate = Long.parseLong(bandwidth);
                                    // BANDWIDTH is in bits per second: 2500000 becomes "
                                    // (2.5Mbps)". A non-numeric value throws here and ends the
                                    // whole callback.
                                    typeBuilder.append(" (").append(String.format("%.1fMbps", bitrate / 1000000.0)).append(")");
                                }
                                if (isH265) {
                                    typeBuilder.append(" [H.265]");
                                } else if (isH264) {
                                    typeBuilder.append(" [H.264]");
                                }
                                
                                // Replaces the "BANDWIDTH=" value stored earlier with the
                                // composite label, e.g. "1280x720@30fps (2.5Mbps) [H.264]".
                                nm.type = typeBuilder.toString();

                                // 输出详细的调试信息
                                Logger.log("🎬 发现视频流: " + nm.type + 
                                    (codecs != null ? " 编码:" + codecs : "") +
                                    (audio != null ? " 音频:" + audio : ""));
                                
                                // 下一行为播放列表地址
                                String playlistLine = bufferReader.readLine();
                                // The variant URI is read from the line right after the tag;
                                // relative paths are resolved against the playlist directory, and
                                // paths starting with "/" against the origin.
                                if (playlistLine != null) {
                                    nm.resolution = playlistLine;
                                    // 处理相对地址
                                    if (!nm.resolution.startsWith("http")) {
                                        if (!nm.resolution.startsWith("/"))
                                            nm.resolution = method + nm.resolution;
                                        else
                                            nm.resolution = protocol + nm.resolution;
                                    }
                                }
                                
                                if (sme.resolutions == null)
                                    sme.resolutions = new ArrayList<SnifferEntity.MultiResolution>();
                                sme.resolutions.add(nm);
                            } else if (preliminary != 0 && uppercaseNextRow.startsWith("#EXTINF")) {
                                // For a media playlist, length counts segments (#EXTINF lines),
                                // not bytes.
                                sme.length += 1;
                            } else if (preliminary != 0 && uppercaseNextRow.startsWith("#EXT-X-ENDLIST")) {
                                // Reaching the end tag means the playlist is complete, so the live
                                // check below is skipped.
                                endList = true;
                                break;
                            } else if (preliminary != 0 && uppercaseNextRow.startsWith("#EXT-X-MAP:")) {
                                // indexOf returns -1 when "URI=\"" is missing, which makes index1
                                // equal to 4; the index1 >= 5 check rejects that case.
                                int index1 = uppercaseNextRow.indexOf("URI=\"") + 5;
                                int index2 = uppercaseNextRow.indexOf("\"", index1);
                                if (index1 >= 5 && index2 > index1) {
                                    sme.ext = nextRow.substring(index1, index2);
                                    // 处理相对地址
                                    if (!uppercaseNextRow.startsWith("HTTP", index1))
                                        sme.ext = sme.ext.startsWith("/") ? protocol + sme.ext : method + sme.ext;
                                }
                            }
                        }
                        
                        // 没有结束标记时，请求播放列表判断是否为直播流
                        if (!endList) {
                            // No end tag was seen, so this is either a master playlist or a live
                            // media playlist; one more fetch decides which.
                            sme.originalUrl = request.tag;
                            sme.redirectUrl = realUrl;
                            sme.userAgent = request.category;
                            // A single variant is promoted to the main URL and the variant list is
                            // dropped, so only real choices are offered.
                            if (sme.resolutions != null && sme.resolutions.size() == 1) {
                                sme.redirectUrl = sme.resolutions.get(0).resolution;
                                sme.resolutions = null;
                            }
                            urlRedirect = sme.redirectUrl;
                            // With several variants, only the first is fetched to decide whether
                            // the stream is live.
                            if (sme.resolutions != null)
                                urlRedirect = sme.resolutions.get(0).resolution;
                            Request.Builder builder = new Request.Builder();
                            Map<String, String> headerMap = new HashMap<String, String>();
                            if (sme.originalUrl != null && sme.originalUrl.length() > 0) {
                                String[] headerArray = CommonUtil.splitString(sme.originalUrl, "[this<>map<>list]", false);
                                if (headerArray.length > 1) {
                                    for (int index1 = 0; index1 < headerArray.length; index1++) {
                                        String[] headerPair = CommonUtil.splitString(headerArray[index1], "[=+v+=]", false);
                                        headerMap.put(headerPair[0], headerPair[1]);
                                    }
                                }
                                if (headerMap.size() > 0) {
                                    Iterator<Entry<String, String>> it = headerMap
                                            .entrySet().iterator();
                                    while (it.hasNext()) {
                                        Entry<String, String> header = it.next();
                                        builder.header(header.getKey(), header.getValue());
                                    }
                                }
                            } else {
                                builder.header("User-Agent",
                                        Settings.GetUserAgent().ua());
                                builder.header("Referer", sme.userAgent);
                            }
                            builder.url(urlRedirect);
                            // Synchronous call made on the callback's own thread; if it does not
                            // succeed, nothing is sent for this request.
                            Response responseRedirect = client.newCall(builder.build()).execute();
                            if (!responseRedirect.isSuccessful())
                                return;
                            byte[] video = responseRedirect.body().bytes();
                            // A fetched playlist that lacks the end tag is reported as a live
                            // stream (category 2004), without a segment count or cache key.
                            if (video != null && video.length > 0
                                    && !new String(video).contains("#EXT-X-ENDLIST")) {
                                request.title = CommonUtil.removeForbiddenChars(request.title);
                                if (!CommonUtil.isValidFileName(request.title))
                                    request.title = CommonUtil.removeIllegalChars(request.title);
                                sme.title = request.title;
                                sme.flags = 1001;
                                sme.type = 101;
                                sme.category = 2004;
                                EventBus2.send(1001, request.viewCode,
                                        SnifferEntity.assemble(sme));
                                return;
                            }
                        }
                        // Reached for a complete playlist, or for a variant playlist whose fetched
                        // copy does end: reported as category 2002 with the segment count.
                        sme.originalUrl = request.tag;
                        if (sme.redirectUrl == null)
                            sme.redirectUrl = realUrl;
                        request.title = CommonUtil.removeForbiddenChars(request.title);
                        if (!CommonUtil.isValidFileName(request.title))
                            request.title = CommonUtil.removeIllegalChars(request.title);
                        sme.title = request.title;
                        sme.flags = 1001;
                        sme.type = 101;
                        sme.category = 2002;
                        // cookie carries the segment count as text, e.g. "120" for 120 #EXTINF
                        // lines.
                        sme.cookie = String.valueOf(sme.length);
                        // Unlike deliver, this key is computed from category rather than flags.
                        sme.referer = CacheKeys.hashSegmentKey(sme.type, sme.category, sme.title, sme.redirectUrl, sme.length);
                        EventBus2.send(1001, request.viewCode,
                                SnifferEntity.assemble(sme));
                        return;
                    } else if (readLength > 0
                            && contentLength != -1) {
                        // Known length and at least one byte read: the Content-Type is tried
                        // first, and the sniffed bytes are used only when it gives nothing usable.
                        response.close();
                        userAgent = ContentTypeDetector.fromContentType(contentType, realUrl);
                        if (userAgent == null || userAgent.equals("unknow"))
                            userAgent = ContentTypeDetector.fromContent(readBuffer);
                        // Only a positive format code leads to delivery; otherwise the response is
                        // dropped silently.
                        int infix = StructUtils.GetFormatByString(userAgent);
                        if (infix > 0)
                            deliver(request, realUrl, contentLength, infix);
                        return;
                    } else {
                        // No length or no bytes read: only the Content-Type is used, and deliver
                        // receives -1 as the length when the server sent none.
                        response.close();
                        userAgent = ContentTypeDetector.fromContentType(contentType, realUrl);
                        if (userAgent != null && !userAgent.equals("unknow")) {
                            int infix = StructUtils.GetFormatByString(userAgent);
                            if (infix > 0)
                                deliver(request, realUrl, contentLength, infix);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查 URL 是否应该被过滤
     * @param patterns 过滤正则表达式列表
     * @param url 需要检查的 URL
     * @return true 表示应该过滤（跳过），false 表示不过滤（继续处理）
     */
    private boolean isFiltered(ArrayList<Pattern> patterns, String url) {
        // With no patterns, nothing is filtered.
        if (patterns == null || patterns.isEmpty()) {
            return false; // 没有配置过滤规则，不过滤
        }
        
        // 遍历所有正则表达式，只要匹配到任何一个就返回 true（需要过滤）
        for (Pattern pattern : patterns) {
            // find() matches anywhere in the URL, so a pattern need not cover the whole string;
            // the first match is enough to skip the task.
            if (pattern.matcher(url).find()) {
                return true; // 匹配到过滤规则，需要过滤
            }
        }
        
        return false; // 没有匹配任何过滤规则，不过滤
    }
}
