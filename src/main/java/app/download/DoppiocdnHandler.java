package app.download;

import com.dratenex.browser.primary.SerLive;

import app.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import http.HttpRequest;
import http.HttpResponse;

/**
 * Doppiocdn CDN专用处理器
 */
public class DoppiocdnHandler implements SegmentHandler {

    @Override
    public String getName() {
        return "DoppiocdnHandler";
    }

    @Override
    public Playlist parsePlaylist(String content, String baseUrl) {
        Logger.log("🎯 [DoppiocdnHandler] 开始完整解析Doppiocdn M3U8 - 支持所有片段类型");

        Playlist playlist = new Playlist();
        playlist.segments = new ArrayList<>();

        try {
            BufferedReader reader = new BufferedReader(new StringReader(content));
            String line;

            int partIndex=0;

            String currentMouflonFile = null;
            String currentMouflonRef = null;
            
            while ((line = reader.readLine()) != null) {
                line = line.trim();

                if (line.startsWith("#EXTM3U")) {
                    playlist.header = line;
                } else if (line.startsWith("#EXT-X-VERSION:")) {
                    playlist.version = line;
                } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                    playlist.targetDuration = line;
                } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                    playlist.mediaSequence = line;
                }  else if (line.startsWith("#EXT-X-MAP:")) {
                    playlist.mapUri = parseMapUri(line);
                    Logger.log("🗺️ [DoppiocdnHandler] 找到MAP初始化段: " + playlist.mapUri);

                    if (playlist.mapUri != null) {
                        Segment mapSegment = new Segment();
                        mapSegment.url = playlist.mapUri;
                        mapSegment.startTime = 0.0f;
                        mapSegment.sequence = -1;
                        mapSegment.isMap = true;
                        mapSegment.index = 0;
                        playlist.segments.add(0, mapSegment);
                        Logger.log("🗺️ [DoppiocdnHandler] 添加MAP初始化段到下载列表");
                    }
                } else if (line.startsWith("#EXT-X-MOUFLON:FILE:")) {
                    currentMouflonFile = line.substring(20);
                    Logger.log("🔐 [DoppiocdnHandler] 发现MOUFLON FILE: " + currentMouflonFile.substring(0, Math.min(20, currentMouflonFile.length())) + "...");
                } else if (line.startsWith("#EXT-X-MOUFLON:EXT-REF:")) {
                    currentMouflonRef = line.substring(23);
                    Logger.log("🔐 [DoppiocdnHandler] 发现MOUFLON REF: " + currentMouflonRef.substring(0, Math.min(20, currentMouflonRef.length())) + "...");
                } else if (line.startsWith("#EXT-X-RENDITION-REPORT:")) {
                    Logger.log("🔄 [DoppiocdnHandler] 检测到RENDITION-REPORT标签: " + line);

                    if (playlist.renditionReportUrl == null) {
                        String params = line.substring("#EXT-X-RENDITION-REPORT:".length());
                        String uri = parseRenditionUri(params);
                        int lastMsn = parseLastMsn(params);
                        int lastPart = parseLastPart(params);

                        if (uri != null && lastMsn >= 0 && lastPart >= 0) {
                            String currentResolution = extractUrlResolution(baseUrl);
                            String targetResolution = extractResolution(uri);

                            if (currentResolution != null && currentResolution.equals(targetResolution)) {
                                int nextMsn = lastMsn + 1;
                                int nextPart = lastPart + 1;
                                playlist.renditionReportUrl = buildNextUrl(baseUrl, nextMsn, nextPart);
                                Logger.log("✅ [DoppiocdnHandler] 同分辨率(" + currentResolution + ")下一个片段URL: " + playlist.renditionReportUrl);
                            } else {
                                Logger.log("⚠️ [DoppiocdnHandler] 跳过不同分辨率的RENDITION-REPORT: " + targetResolution + " vs " + currentResolution);
                            }
                        } else {
                            Logger.log("❌ [DoppiocdnHandler] 提取RENDITION-REPORT参数失败: " + params);
                        }
                    } else {
                        Logger.log("⚠️ [DoppiocdnHandler] 跳过额外的RENDITION-REPORT（已有同分辨率URL）");
                    }


                }
                else if (line.startsWith("#EXT-X-PART:")) {
                    // EXT-X-PART 不加入下载列表

                } else if (line.startsWith("#EXTINF")) {

                    // 标准片段不加入下载列表，跳过其后的MOUFLON FILE行和URL行
                    String nextLine = reader.readLine();

                    while(nextLine !=null && nextLine.trim().toUpperCase().startsWith("#EXT-X-MOUFLON:FILE:")){
                        nextLine = reader.readLine();
                    }

                } else if (line.startsWith("#EXT-X-PRELOAD-HINT:") && line.contains("TYPE=PART")) {
                    // Chrome预加载片段
                    Segment preloadSegment = new Segment();
                    preloadSegment.isPreload = true;
                    preloadSegment.startTime = 0.5f;
                    preloadSegment.url = parseMapUri(line);
                    preloadSegment.sequence = partIndex++;

                    // 设置Mouflon字段
                    preloadSegment.mouflonFile = currentMouflonFile;
                    preloadSegment.mouflonRef = currentMouflonRef;

                    if (preloadSegment.url != null) {
                        playlist.segments.add(preloadSegment);
                        Logger.log("🚀 [DoppiocdnHandler] 添加PRELOAD片段（Chrome实际下载）: " + preloadSegment.url);
                    }

                    // 重置状态
                    currentMouflonFile = null;
                    currentMouflonRef = null;

                }
            }

            Logger.log("✅ [DoppiocdnHandler] M3U8解析完成，共提取了 " + playlist.segments.size() + " 个片段，总时长 " + playlist.totalDuration + "秒");

        } catch (Exception e) {
            Logger.log("❌ [DoppiocdnHandler] M3U8解析失败: " + e.getMessage());
        }

        return playlist;
    }

    /**
     * 解析LAST-MSN参数
     */
    private int parseLastMsn(String params) {
        try {
            int startIndex = params.indexOf("LAST-MSN=");
            if (startIndex != -1) {
                startIndex += "LAST-MSN=".length();
                int endIndex = params.indexOf(',', startIndex);
                if (endIndex == -1) {
                    endIndex = params.length();
                }
                String msnStr = params.substring(startIndex, endIndex).trim();
                return Integer.parseInt(msnStr);
            }
        } catch (Exception e) {
            Logger.log("⚠️ [DoppiocdnHandler] 提取LAST-MSN失败: " + e.getMessage());
        }
        return -1;
    }

    /**
     * 解析LAST-PART参数
     */
    private int parseLastPart(String params) {
        try {
            int startIndex = params.indexOf("LAST-PART=");
            if (startIndex != -1) {
                startIndex += "LAST-PART=".length();
                int endIndex = params.indexOf(',', startIndex);
                if (endIndex == -1) {
                    endIndex = params.length();
                }
                String partStr = params.substring(startIndex, endIndex).trim();
                return Integer.parseInt(partStr);
            }
        } catch (Exception e) {
            Logger.log("⚠️ [DoppiocdnHandler] 提取LAST-PART失败: " + e.getMessage());
        }
        return -1;
    }

    /**
     * 解析RENDITION-REPORT中的URI（支持无引号格式）
     */
    private String parseRenditionUri(String params) {
        try {
            int startIndex = params.indexOf("URI=");
            if (startIndex != -1) {
                startIndex += 4; // 跳过 "URI="

                // 检查是否有引号
                if (startIndex < params.length() && params.charAt(startIndex) == '"') {
                    // 有引号的格式
                    startIndex++;
                    int endIndex = params.indexOf('"', startIndex);
                    if (endIndex != -1) {
                        return params.substring(startIndex, endIndex);
                    }
                } else {
                    // 无引号格式，提取到逗号或行尾
                    int endIndex = params.indexOf(',', startIndex);
                    if (endIndex == -1) {
                        endIndex = params.length();
                    }
                    String uri = params.substring(startIndex, endIndex);
                    return uri.trim();
                }
            }
        } catch (Exception e) {
            Logger.log("❌ [DoppiocdnHandler] 解析RENDITION-REPORT URI失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 从URI中提取分辨率（如 720p）
     */
    private String extractResolution(String uri) {
        try {
            if (uri != null && uri.contains("p.m3u8")) {
                int idx = uri.indexOf("p.m3u8");
                if (idx > 0) {
                    int start = idx - 1;
                    while (start >= 0 && Character.isDigit(uri.charAt(start))) {
                        start--;
                    }
                    start++;
                    // 返回如 "720p"
                    return uri.substring(start, idx + 1);
                }
            }
        } catch (Exception e) {
            Logger.log("⚠️ [DoppiocdnHandler] 提取URI分辨率失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 从当前请求URL中提取分辨率（如 720p）
     */
    private String extractUrlResolution(String baseUrl) {
        try {
            String fileName = baseUrl.substring(baseUrl.lastIndexOf('/') + 1);
            if (fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }

            int idx = fileName.indexOf("p.m3u8");
            if (idx > 0) {
                int start = idx - 1;
                while (start >= 0 && Character.isDigit(fileName.charAt(start))) {
                    start--;
                }
                start++;
                // 返回如 "720p"
                return fileName.substring(start, idx + 1);
            }
        } catch (Exception e) {
            Logger.log("⚠️ [DoppiocdnHandler] 提取URL分辨率失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 构建下一个片段的简单URL
     * 格式：原始URL?_HLS_msn=X&_HLS_part=Y
     */
    private String buildNextUrl(String baseUrl, int nextMsn, int nextPart) {
        try {
            String nextUrl;

            // 如果已经有 _HLS_msn 参数，替换它
            if (baseUrl.contains("_HLS_msn=")) {
                nextUrl = baseUrl.replaceAll("_HLS_msn=\\d+", "_HLS_msn=" + nextMsn);
            } else {
                // 没有则添加
                String separator = baseUrl.contains("?") ? "&" : "?";
                nextUrl = baseUrl + separator + "_HLS_msn=" + nextMsn;
            }

            // 替换或添加 _HLS_part 参数
            if (nextUrl.contains("_HLS_part=")) {
                nextUrl = nextUrl.replaceAll("_HLS_part=\\d+", "_HLS_part=" + nextPart);
            } else {
                nextUrl = nextUrl + "&_HLS_part=" + nextPart;
            }

            return nextUrl;
        } catch (Exception e) {
            Logger.log("❌ [DoppiocdnHandler] 构建简单下一个URL失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 获取LL-HLS PART片段的下载URL（原样返回片段URL）
     */
    private String resolveUrl(Segment segment) {
        try {
            String partUrl = segment.url;

            // 如果URL已经是绝对URL，直接使用
            if (partUrl.startsWith("http://") || partUrl.startsWith("https://")) {
                Logger.log("✅ [DoppiocdnHandler] EXT-X-PART使用绝对URL: " + partUrl);
                return partUrl;
            }

            Logger.log("✅ [DoppiocdnHandler] EXT-X-PART URL构建完成: " + partUrl);
            return partUrl;

        } catch (Exception e) {
            Logger.log("❌ [DoppiocdnHandler] 构建LL-HLS URL失败: " + e.getMessage() + "，使用原始URL");
            return segment.url;
        }
    }

    @Override
    public boolean downloadSegment(Segment segment, File cacheDir) {
        Logger.log("📥 [DoppiocdnHandler] 开始下载片段: " + segment.url + " (类型: " + getSegmentTypeName(segment) + ")");

        // 对于EXT-X-PART，解析下载URL
        String downloadUrl = segment.url;
        if (segment.isPart && !segment.isPreload) {
            downloadUrl = resolveUrl(segment);
            Logger.log("🔧 [DoppiocdnHandler] LL-HLS PART URL转换: " + segment.url + " -> " + downloadUrl);
        }

        // 使用临时文件名下载
        String tempFileName = "dltemp_doppio_" + System.currentTimeMillis() + "_" + (int)(Math.random() * 10000);
        File tempFile = new File(cacheDir, tempFileName);
        int retryCount = 0;

        Logger.log("🚀 [DoppiocdnHandler] 开始下载" + getSegmentTypeName(segment) + "片段 - ID: " + segment.index + ", URL: " + downloadUrl);

        while (true) {
            try {
                HttpRequest.Builder requestBuilder = new HttpRequest.Builder();
                requestBuilder.url(downloadUrl);
                applyHeaders(requestBuilder, segment.url);

                HttpRequest request = requestBuilder.build();
                HttpResponse response = SerLive.getHttpClient().newCall(request).execute();

                if (!response.isSuccessful()) {
                    int code = response.code();
                    String message = response.message();
                    String url1 = response.request().url().toString();

                    String error = "HTTP错误: " + code + " " + message + " " + url1;
                    Logger.log("❌ [DoppiocdnHandler] 下载失败: " + error);

                    response.close();

                    // 404 或 403 直接跳过
                    if (code == 404 || code == 403) {
                        Logger.log("⚠️ [DoppiocdnHandler] 片段不存在或被拒绝，跳过: " + code);
                        return false;
                    }

                    throw new RuntimeException(error);
                }

                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                long totalBytes = 0;
                try {
                    inputStream = response.body().byteStream();
                    outputStream = new FileOutputStream(tempFile, false);
                    byte[] buffer = new byte[16384]; // 16KB缓冲区
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        totalBytes += bytesRead;
                    }

                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                } finally {
                    if (outputStream != null) {
                        try { outputStream.close(); } catch (Exception ignored) { }
                    }
                    if (inputStream != null) {
                        try { inputStream.close(); } catch (Exception ignored) { }
                    }
                    response.close();
                }

                // 下载成功，将临时文件重命名为目标文件名
                if (!tempFile.exists() || cacheDir == null) {
                    Logger.log("❌ [DoppiocdnHandler] 临时文件不存在");
                    throw new RuntimeException("临时文件不存在");
                }

                File targetFile;
                if (segment.isMap) {
                    targetFile = new File(cacheDir, "extmapUrl.ts");
                } else {
                    targetFile = new File(cacheDir, segment.index+".ts");
                }

                Logger.log("📁 [DoppiocdnHandler] 重命名文件: " + tempFileName + " -> " + targetFile.getName());

                if (tempFile.renameTo(targetFile)) {
                    segment.byteSize = targetFile.length();
                    Logger.log("✅ [DoppiocdnHandler] " + getSegmentTypeName(segment) + "片段下载成功: " + targetFile.getName() + " (" + totalBytes + " bytes)");
                    return true;
                } else {
                    Logger.log("❌ [DoppiocdnHandler] 文件重命名失败");
                    throw new RuntimeException("文件重命名失败");
                }

            } catch (Exception e) {
                Logger.log("❌ [DoppiocdnHandler] 下载失败 (尝试 " + (retryCount + 1) + "/3): " + e.getMessage());

                retryCount++;
                if (retryCount >= 3) {
                    Logger.log("❌ [DoppiocdnHandler] 片段下载最终失败: " + segment.url);
                    return false;
                }

                try {
                    Thread.sleep(1000 * retryCount);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }

                if (retryCount >= 3) {
                    break;
                }
            }
        }

        return false;
    }

    public void applyHeaders(HttpRequest.Builder builder, String baseUrl) {
        builder.header("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 18_5 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/18.5 Mobile/15E148 Safari/604.1");
        builder.header("Accept", "*/*");
        builder.header("Origin", "https://zh.stripchat.global");
        builder.header("Referer", "https://zh.stripchat.global/");
        builder.header("Sec-Fetch-Site", "cross-site");
        builder.header("Sec-Fetch-Mode", "cors");
        builder.header("Sec-Fetch-Dest", "empty");

        builder.header("Accept-Encoding", "gzip, deflate, br, zstd");
        builder.header("Accept-Language", "zh-CN,zh;q=0.9");
        builder.header("Pragma", "no-cache");
        builder.header("Cache-Control", "no-cache");
        builder.header("Priority", "u=1, i");

        Logger.log("🔧 [DoppiocdnHandler] 配置Doppiocdn请求头完成（包含Priority）");
    }

    /**
     * 获取片段类型名称用于日志
     */
    private String getSegmentTypeName(Segment segment) {
        if (segment.isPreload) {
            return "PRELOAD-HINT";
        } else if (segment.isPart) {
            return "EXT-X-PART";
        } else if (segment.isMap) {
            return "EXT-X-MAP";
        } else {
            return "EXTINF";
        }
    }


    /**
     * 解析EXT-X-MAP中的URI
     */
    private String parseMapUri(String mapLine) {
        String prefix = "URI=\"";
        int startIndex = mapLine.indexOf(prefix);
        if (startIndex != -1) {
            startIndex += prefix.length();
            int endIndex = mapLine.indexOf("\"", startIndex);
            if (endIndex != -1) {
                return mapLine.substring(startIndex, endIndex);
            }
        }
        return null;
    }
}
