/*
 * Turns HLS playlist text into a SegmentHandler.Playlist and downloads single segments to disk.
 * parsePlaylist reads the text line by line and keeps header tags verbatim. It builds segments
 * from EXTINF, PART and PRELOAD-HINT entries, makes their URLs absolute with resolveUrl against
 * the playlist URL, and hands pending MOUFLON file and ref values to the next segment it adds.
 * downloadSegment calls applyHeaders, fetches the segment's url through the client from
 * SerLive.getHttpClient() and streams it into a temporary file in outputDir, then renames that
 * file to the segment id with a .ts suffix. Failed attempts are retried, up to three in all.
 */
package app.download;

import com.dratenex.browser.primary.SerLive;

import app.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import th.e0_2;
import th.g0_2;

/**
 * 默认M3U8处理器
 * 实现标准的M3U8协议处理，不包含特殊处理逻辑
 */
public class M3u8Processor implements SegmentHandler {
    
    private String lastUrl = null;
    
    /**
     * 解析相对URL为完整URL
     * @param url 相对URL
     * @param scheme 协议
     * @param domain 域名
     * @param basePath 基础路径
     * @return 完整URL
     */
    private String resolveUrl(String url, String scheme, String domain, String basePath) {
        // Any URL beginning with "http" counts as absolute, including https; a root-relative path
        // reuses the playlist's scheme, host and port, and anything else is appended
        // to the playlist directory.
        if (url.startsWith("http")) {
            return url;
        } else if (url.startsWith("/")) {
            // A root-relative path keeps the playlist's scheme and host:port but replaces its
            // whole path, while '1.ts' or 'sub/1.ts' is appended after the playlist's last slash.
            return scheme + "://" + domain + url;
        } else {
            return basePath + url;
        }
    }
    
    /**
     * 提取域名
     * @param url M3U8文件URL
     * @return 域名
     */
    private String extractHost(String url) {
        try {
            // Only an http or https prefix is removed; the host ends at the first '/' (47), and
            // ':' (58) is dropped only when it is the last character, so ':8080' survives.
            String domain = url.replaceFirst("^https?://", "");
            int slashIndex = domain.indexOf(47);
            if (slashIndex > 0) {
                domain = domain.substring(0, slashIndex);
            }
            int colonIndex = domain.lastIndexOf(58);
            if (colonIndex > 0 && colonIndex == domain.length() - 1) {
                domain = domain.substring(0, colonIndex);
            }
            return domain;
        } catch (Exception ex) {
            // Any exception, such as one from a null url, yields 'localhost'.
            return "localhost";
        }
    }
    
    /**
     * 提取协议
     * @param url M3U8文件URL
     * @return 协议（http或https）
     */
    private String extractScheme(String url) {
        // Everything before the first '://' is the scheme; with none, or with '://' at position 0,
        // it falls back to https.
        int protocolIndex = url.indexOf("://");
        if (protocolIndex > 0) {
            return url.substring(0, protocolIndex);
        }
        return "https"; // 默认协议
    }
    
    /**
     * 解析EXTINF行
     * @param line EXTINF行
     * @param index 片段索引
     * @return 视频片段对象，解析失败返回null
     */
    private SegmentHandler.Segment parseExtinf(String line, int index) {
        try {
            // Positions are found in the trimmed, upper-cased copy but applied to line itself.
            String extinfContent = line.trim().toUpperCase();
            float duration = 0.0f;
            
            if (extinfContent.contains(",")) {
                int startIndex = extinfContent.indexOf(":");
                // With a comma, the number lies between the first ':' and the last ',', so
                // '#EXTINF:4.000,' gives 4.0.
                int endIndex = extinfContent.lastIndexOf(",");
                String durationStr = line.substring(startIndex + 1, endIndex);
                duration = Float.parseFloat(durationStr);
            } else {
                int startIndex = extinfContent.indexOf(":");
                // Without a comma everything after ':' must be the number, so '#EXTINF:6' gives
                // 6.0.
                String durationStr = line.substring(startIndex + 1);
                duration = Float.parseFloat(durationStr);
            }
            
            // url stays unset here; parsePlaylist fills it from the line after the tag.
            SegmentHandler.Segment segment = new SegmentHandler.Segment();
            segment.duration = duration;
            segment.extinfLine = line;
            segment.index = index;
            segment.isPart = false;
            segment.isPreloadHint = false;
            return segment;
        } catch (Exception ex) {
            // A bad number, or a line without ':', logs and returns null; parsePlaylist still
            // advances the index.
            Logger.log("❌ 解析EXTINF片段失败: " + ex.getMessage());
            return null;
        }
    }
    
    /**
     * 解析PART行
     * @param line PART行
     * @param index 片段索引
     * @return 视频片段对象，解析失败返回null
     */
    private SegmentHandler.Segment parsePart(String line, int index) {
        try {
            // 格式: #EXT-X-PART:DURATION=0.500,URI="video_part001.ts"
            String partContent = line.substring(12); // 移除 "#EXT-X-PART:" 前缀
            
            // 提取时长
            float duration = 0.5f; // 默认时长
            if (partContent.contains("DURATION=")) {
                // Adding 9 skips 'DURATION=' itself; the value ends at the next comma, else the
                // next space, else the line end, so 'DURATION=0.333,URI=...' gives 0.333.
                int startIndex = partContent.indexOf("DURATION=") + 9;
                int endIndex = partContent.indexOf(",", startIndex);
                if (endIndex == -1) {
                    endIndex = partContent.indexOf(" ", startIndex);
                }
                if (endIndex == -1) {
                    endIndex = partContent.length();
                }
                try {
                    String durationStr = partContent.substring(startIndex, endIndex);
                    duration = Float.parseFloat(durationStr);
                } catch (NumberFormatException e) {
                    // 使用默认时长
                }
            }
            
            // 提取URI
            String partUri = null;
            // Only a double-quoted URI is recognized; an empty one leaves partUri null, so the
            // line yields no segment.
            if (partContent.contains("URI=\"")) {
                int startIndex = partContent.indexOf("URI=\"") + 5;
                int endIndex = partContent.indexOf("\"", startIndex);
                if (endIndex > startIndex) {
                    partUri = partContent.substring(startIndex, endIndex);
                }
            }
            
            if (partUri != null) {
                SegmentHandler.Segment segment = new SegmentHandler.Segment();
                segment.url = partUri; // 设置URI
                segment.duration = duration;
                segment.extinfLine = "#EXTINF:" + duration + ","; // 生成标准的EXTINF行
                segment.index = index;
                segment.isPart = true; // 标记为PART片段
                segment.isPreloadHint = false;
                return segment;
            }
        } catch (Exception ex) {
            Logger.log("❌ 解析PART片段失败: " + ex.getMessage());
        }
        return null;
    }
    
    /**
     * 解析PRELOAD-HINT行
     * @param line PRELOAD-HINT行
     * @param index 片段索引
     * @return 视频片段对象，解析失败返回null
     */
    private SegmentHandler.Segment parsePreloadHint(String line, int index) {
        try {
            // 格式: #EXT-X-PRELOAD-HINT:TYPE=PART,URI="..."
            String hintContent = line.substring(20); // 移除 "#EXT-X-PRELOAD-HINT:" 前缀
            
            // 提取URI
            String preloadUri = null;
            // TYPE is not checked, so any hint with a non-empty quoted URI becomes a segment with
            // the fixed 0.5 s duration.
            if (hintContent.contains("URI=\"")) {
                int startIndex = hintContent.indexOf("URI=\"") + 5;
                int endIndex = hintContent.indexOf("\"", startIndex);
                if (endIndex > startIndex) {
                    preloadUri = hintContent.substring(startIndex, endIndex);
                }
            }
            
            if (preloadUri != null) {
                SegmentHandler.Segment segment = new SegmentHandler.Segment();
                segment.url = preloadUri; // 设置URI
                segment.duration = 0.5f; // PRELOAD-HINT默认时长
                segment.extinfLine = "#EXTINF:0.500,"; // 生成标准的EXTINF行
                segment.index = index;
                segment.isPart = false;
                segment.isPreloadHint = true; // 标记为PRELOAD-HINT片段
                return segment;
            }
        } catch (Exception ex) {
            Logger.log("❌ 解析PRELOAD-HINT片段失败: " + ex.getMessage());
        }
        return null;
    }
    
    @Override
    public SegmentHandler.Playlist parsePlaylist(String playlistContent, String playlistUrl) {
        SegmentHandler.Playlist playlist = new SegmentHandler.Playlist();
        ArrayList<SegmentHandler.Segment> segments = new ArrayList<>();
        
        try {
            BufferedReader reader = new BufferedReader(new StringReader(playlistContent));
            String scheme = extractScheme(playlistUrl);
            String domain = extractHost(playlistUrl);
            // basePath keeps the URL up to and including its last '/' (47); with no slash,
            // lastIndexOf gives -1 and basePath is empty, so relative URIs stay as written.
            String basePath = playlistUrl.substring(0, playlistUrl.lastIndexOf(47) + 1);
            String mouflonFileId = null; // 存储MOUFLON标签信息，附加到下一个片段
            String mouflonDqUrl = null;
            
            String line;
            int segmentIndex = 0;
            while ((line = reader.readLine()) != null) {
                // Tags are matched by prefix on the trimmed, upper-cased line; lines matching no
                // branch, including URI lines not consumed by an EXTINF, are ignored.
                String upperLine = line.trim().toUpperCase();
                
                // This and the following header fields keep the original line verbatim, and a
                // repeated tag overwrites the earlier one.
                if (upperLine.startsWith("#EXTM3U")) {
                    // M3U8文件标识
                    playlist.header = line;
                    
                    Logger.log("🔧 发现M3U8标识: " + line);
                } else if (upperLine.startsWith("#EXT-X-VERSION")) {
                    // 版本信息
                    playlist.version = line;
                    
                    Logger.log("🔧 发现版本信息: " + line);
                } else if (upperLine.startsWith("#EXT-X-TARGETDURATION")) {
                    // 目标时长
                    playlist.targetDuration = line;
                    
                    Logger.log("🔧 发现目标时长: " + line);
                } else if (upperLine.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                    // 媒体序列
                    playlist.mediaSequence = line;
                    
                    Logger.log("🔧 发现媒体序列: " + line);
                } else if (upperLine.startsWith("#EXT-X-ALLOW-CACHE")) {
                    // 允许缓存
                    playlist.allowCache = line;
                    
                    Logger.log("🔧 发现缓存设置: " + line);
                } else if (upperLine.startsWith("#EXT-X-DISCONTINUITY")) {
                    // 不连续标记
                    playlist.discontinuity = line;
                    
                    Logger.log("🔧 发现不连续标记: " + line);
                } else if (upperLine.startsWith("#EXT-X-MAP")) {
                    // 地图信息
                    String m3u8Identifier = "URI=\"";
                    // The map URL is the quoted URI attribute, resolved against the playlist like
                    // segment URLs.
                    int quoteIndex = upperLine.indexOf(m3u8Identifier);
                    int endQuote = upperLine.indexOf("\"", quoteIndex + m3u8Identifier.length());
                    // A missing URI gives indexOf -1 and an empty one fails the second test;
                    // indices from the upper-cased trimmed copy are applied to line.trim(), which
                    // has the same length, so the URI keeps its case.
                    if (quoteIndex > 0 && endQuote > quoteIndex + m3u8Identifier.length()) {
                        playlist.mapUrl = resolveUrl(line.trim().substring(quoteIndex + m3u8Identifier.length(), endQuote), scheme, domain, basePath);
                    }
                    
                    Logger.log("🔧 发现MAP信息: " + line);
                } else if (upperLine.startsWith("#EXT-X-PROGRAM-DATE-TIME")) {
                    // 程序时间
                    Logger.log("🔧 发现程序时间: " + line);
                } else if (upperLine.startsWith("#EXT-X-MOUFLON:FILE:")) {
                    // MOUFLON标签
                    mouflonFileId = line.substring(20); // 移除 "#EXT-X-MOUFLON:FILE:" 前缀
                    // Only the first 20 characters reach the log; the full value waits until the
                    // next segment is added.
                    Logger.log("🔧 发现MOUFLON FILE: " + mouflonFileId.substring(0, Math.min(20, mouflonFileId.length())) + "...");
                } else if (upperLine.startsWith("#EXT-X-MOUFLON:EXT-REF:")) {
                    // MOUFLON REF标签
                    mouflonDqUrl = line.substring(23); // 移除 "#EXT-X-MOUFLON:EXT-REF:" 前缀
                    Logger.log("🔧 发现MOUFLON REF: " + mouflonDqUrl.substring(0, Math.min(20, mouflonDqUrl.length())) + "...");
                } else if (upperLine.startsWith("#EXT-X-PRELOAD-HINT:")) {
                    // PRELOAD-HINT and PART carry their own URI, so no following line is read;
                    // pending MOUFLON values move to the segment and are cleared only if one was
                    // added.
                    SegmentHandler.Segment segment = parsePreloadHint(line, segmentIndex);
                    if (segment != null) {
                        segment.url = resolveUrl(segment.url, scheme, domain, basePath);
                        segment.mouflonFile = mouflonFileId;
                        segment.mouflonRef = mouflonDqUrl;
                        segments.add(segment);
                        Logger.log("✅ 添加PRELOAD片段: " + segment.url + " (时长: " + segment.duration + "s)");
                        mouflonFileId = null;
                        mouflonDqUrl = null;
                    }
                    // 无论解析是否成功，索引都递增
                    segmentIndex++;
                } else if (upperLine.startsWith("#EXT-X-PART:")) {
                    SegmentHandler.Segment segment = parsePart(line, segmentIndex);
                    if (segment != null) {
                        segment.url = resolveUrl(segment.url, scheme, domain, basePath);
                        segment.mouflonFile = mouflonFileId;
                        segment.mouflonRef = mouflonDqUrl;
                        segments.add(segment);
                        Logger.log("✅ 添加PART片段: " + segment.url + " (时长: " + segment.duration + "s)");
                        mouflonFileId = null;
                        mouflonDqUrl = null;
                    }
                    // Same rule as above: the index advances even when parsePart returns null.
                    segmentIndex++;
                }
                // 处理标准#EXTINF行
                else if (upperLine.startsWith("#EXTINF")) {
                    SegmentHandler.Segment segment = parseExtinf(line, segmentIndex);
                    if (segment != null) {
                        // 读取下一行获取视频URI
                        String nextLine = reader.readLine();
                        // 跳过可能的PROGRAM-DATE-TIME行
                        if (nextLine != null && nextLine.trim().toUpperCase().startsWith("#EXT-X-PROGRAM-DATE-TIME")) {
                            // Only one PROGRAM-DATE-TIME line is skipped, and only when it comes
                            // directly after EXTINF.
                            nextLine = reader.readLine();
                        }
                        // 跳过可能的MOUFLON标签行
                        while (nextLine != null && nextLine.trim().toUpperCase().startsWith("#EXT-X-MOUFLON:FILE:")) {
                            // 记录MOUFLON标签但不处理，只解析URI
                            Logger.log("🔧 跳过MOUFLON FILE标签");
                            // MOUFLON FILE lines reached here are discarded, not stored, so they
                            // attach to neither this nor a later segment.
                            nextLine = reader.readLine();
                        }
                        // A missing next line or another tag drops the EXTINF; the line read here
                        // is consumed either way, so a tag in that position bypasses the branches
                        // above.
                        if (nextLine != null && !nextLine.startsWith("#")) {
                            // 转换为完整URL
                            String videoUri = nextLine.trim();
                            String resolvedUri = resolveUrl(videoUri, scheme, domain, basePath);
                            segment.url = resolvedUri;
                            // 如果有MOUFLON标签，添加到segment中
                            segment.mouflonFile = mouflonFileId;
                            segment.mouflonRef = mouflonDqUrl;
                            segments.add(segment);
                            // 清除MOUFLON标签信息
                            mouflonFileId = null;
                            mouflonDqUrl = null;
                            
                            Logger.log("✅ 添加标准片段: " + segment.url + " (时长: " + segment.duration + "s)");
                        }
                    }
                    // The index advances per EXTINF even without a segment, so after one dropped
                    // EXTINF the next segment gets index 1, not 0.
                    segmentIndex++;
                }
            }
            
            // Segments are attached only here, so an exception mid-parse returns a playlist
            // without any of them.
            playlist.segments = segments;
            
            // 计算总时长
            for (SegmentHandler.Segment segment : segments) {
                // Preload hints add their 0.5 s default: two 4.0 s EXTINF segments plus one hint
                // total 8.5.
                playlist.totalDuration += segment.duration;
            }
            
            Logger.log("📊 默认处理器解析完成，共" + segments.size() + "个片段，总时长" + playlist.totalDuration + "秒");
            
        } catch (Exception ex) {
            // Errors are logged and swallowed; callers get the playlist object even on failure.
            Logger.log("❌ 默认M3U8解析失败: " + ex.getMessage());
        }
        
        return playlist;
    }
    
    @Override
    public boolean downloadSegment(SegmentHandler.Segment segment, File outputDir) {
        // 生成唯一的临时文件名
        String tempFileName = "dltemp_" + System.currentTimeMillis() + "_" + (int)(Math.random() * 10000);
        File tempFile = new File(outputDir, tempFileName);
        
        Logger.log("🔄 [DOWNLOAD_DEBUG] 开始下载片段 - ID: " + segment.id + ", 临时文件: " + tempFileName);
        
        // 重试机制
        int retryCount = 0;
        // At most three attempts; 404 and 403 stop early, and other failures are retried after a
        // growing pause.
        while (retryCount < 3) {
            try {
                
                // 构建下载请求
                e0_2.a_2 requestBuilder = new e0_2.a_2();
                requestBuilder.u(segment.url);
                // applyHeaders receives requestBuilder before b() is called on it, so a subclass
                // overriding it can act per URL; here it only logs.
                applyHeaders(requestBuilder, segment.url);
                
                // 执行下载
                g0_2 response = SerLive.getHttpClient().a(requestBuilder.b()).execute();
                if (!response.U()) {
                    String error = "HTTP错误: " + response.r() + " " + response.Y();
                    Logger.log("❌ 下载片段失败: " + error + ", URL: " + segment.url);
                    response.close();
                    // 对于404和403错误，不重试，直接返回
                    if (response.r() == 404 || response.r() == 403) {
                        Logger.log("⚠️ 片段不存在或被拒绝，跳过: " + response.r());
                        return false;
                    }
                    throw new RuntimeException(error);
                }
                
                // 写入临时文件
                InputStream inputStream = null;
                // Streams and the response are closed in every case before the next attempt.
                FileOutputStream outputStream = null;
                // Counted only for the completion log.
                long downloadedBytes = 0;
                try {
                    inputStream = response.m().byteStream();
                    // append is false, so a retry rewrites the temp file from the start instead of
                    // extending partial data.
                    outputStream = new FileOutputStream(tempFile, false);
                    
                    // 使用缓冲区读取数据
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        downloadedBytes += bytesRead;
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
                
                // 验证临时文件
                if (tempFile.exists() && outputDir != null) {
                    // The final name is segment.id plus '.ts', whatever the URL's extension.
                    File targetFile = new File(outputDir, segment.id + ".ts");
                    
                    Logger.log("📁 [DOWNLOAD_DEBUG] 重命名文件 - 从: " + tempFile.getAbsolutePath() + " 到: " + targetFile.getAbsolutePath());
                    Logger.log("📁 [DOWNLOAD_DEBUG] 临时文件状态 - 存在: " + tempFile.exists() + ", 大小: " + tempFile.length());
                    
                    // renameTo reports failure by returning false, so it is turned into an
                    // exception to reach the retry path; the stored size comes from the renamed
                    // file.
                    if (tempFile.renameTo(targetFile)) {
                        segment.size = targetFile.length();
                        Logger.log("✅ [DOWNLOAD_DEBUG] 文件重命名成功 - ID: " + segment.id + ", 最终大小: " + segment.size);
                    } else {
                        Logger.log("❌ [DOWNLOAD_DEBUG] 文件重命名失败 - ID: " + segment.id);
                        throw new RuntimeException("文件重命名失败");
                    }
                } else {
                    Logger.log("❌ [DOWNLOAD_DEBUG] 临时文件不存在或目录为空 - 临时文件存在: " + tempFile.exists() + ", 目录: " + (outputDir != null ? outputDir.getAbsolutePath() : "null"));
                    throw new RuntimeException("临时文件不存在或目录为空");
                }
                
                Logger.log("✅ [DOWNLOAD_DEBUG] 片段下载完成 - ID: " + segment.id + ", 文件: " + tempFile.getName() + " (" + downloadedBytes + " bytes)");
                return true;
                
            } catch (Exception e) {
                retryCount++;
                
                Logger.log("❌ 下载片段失败 (尝试 " + retryCount + "/3): " + e.getMessage());
                if (retryCount >= 3) {
                    Logger.log("❌ 片段下载最终失败: " + segment.url);
                    return false;
                }
                try {
                    // Pauses 1000 ms times the attempt count: 1 s after the first failure, 2 s
                    // after the second; the third returns before sleeping.
                    Thread.sleep(retryCount * 1000);
                } catch (InterruptedException ie) {
                    // Restoring the interrupt flag lets callers see it; break ends the loop, which
                    // can only exit this way, so the method returns false.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        
        return false;
    }
    
    @Override
    public String getName() {
        // A fixed display name, independent of the playlist.
        return "默认M3U8处理器";
    }
    
    /**
     * 应用请求头
     * @param builder HTTP请求构建器
     * @param url 请求URL
     */
    public void applyHeaders(e0_2.a_2 builder, String url) {
        // 默认M3U8处理器使用通用请求头，不添加特殊请求头
        Logger.log("🌐 使用默认请求头配置");
    }
}
