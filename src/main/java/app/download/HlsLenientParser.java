/*
 * Cleans M3U8 playlist text before it is parsed: sanitize strips #EXT-X-MOUFLON lines and https
 * lines ending in .mp4, rewrites low-latency partial segments, then removes blank lines.
 * convertLlHlsParts walks the lines once, buffering converted #EXT-X-PART entries and
 * #EXT-X-PRELOAD-HINT lines until an #EXTINF shows they belong to a finished segment, at which
 * point they are discarded. Whatever is still buffered after the last full segment is appended at
 * the end. The extract helpers read attributes by plain substring search rather than a full
 * attribute parser.
 */
package app.download;

import app.util.Logger;

import upstream.ParsingLoadable;

/**
 * 宽容事前容错方案：M3U8解析和清洗
 * 
 * 工作原理：
 * 1. 使用正则表达式清洗M3U8内容，移除CDN专有标签（如EXT-X-MOUFLON）
 * 2. 过滤掉以.mp4结尾的https URL行
 * 
 * 增强功能：
 * - LL-HLS低延时支持：将尚无完整分片的EXT-X-PART转换为标准HLS格式，EXT-X-PRELOAD-HINT原样保留
 * - 详细日志：记录转换统计信息，方便调试和监控
 */
public abstract class HlsLenientParser implements ParsingLoadable.Parser {
    
    /**
     * 清洗M3U8内容，移除CDN专有标签和无效行
     * @param raw 原始M3U8内容
     * @return 清洗后的M3U8内容
     */
    public static String sanitize(String raw) {
        // 1) 丢掉专有标签和.mp4 URL
        String s = raw
            // 移除 #EXT-X-MOUFLON 标签
            .replaceAll("(?m)^#EXT-X-MOUFLON:.*$", "")
            // 移除以 .mp4 结尾的 https URL 行
            .replaceAll("(?m)^https://[^\\s]*\\.mp4\\s*$", "");
        
        // 2) LL-HLS支持：转换EXT-X-PART为标准#EXTINF格式
        s = convertLlHlsParts(s);
        
        // 3) 移除空行
        s = s.replaceAll("(?m)^\\s*$\\n", "");
        
        // The counts split on \n, so they mix removals with lines added by conversion, where one
        // part becomes two lines. Example: one MOUFLON line dropped and one part converted leaves
        // the count unchanged, so removed is 0 and nothing is logged.
        int originalLines = raw.split("\n").length;
        int cleanedLines = s.split("\n").length;
        int removed = originalLines - cleanedLines;
        if (removed > 0) {
            Logger.info("[LENIENT_PARSER] 🔧 过滤掉 " + removed + " 行专有标签和问题URL");
        }
        
        return s;
    }
    
    /**
     * 将LL-HLS中尚无完整分片的EXT-X-PART转换为标准HLS格式，EXT-X-PRELOAD-HINT原样保留
     * @param content M3U8内容
     * @return 转换后的标准HLS格式内容
     */
    private static String convertLlHlsParts(String content) {
        // Any exception during conversion returns the input unchanged, and sanitize still goes on
        // to remove blank lines.
        try {
            StringBuilder result = new StringBuilder();
            // 转换后的分片暂存于此；遇到所属完整分片的#EXTINF时丢弃，避免重复
            StringBuilder pendingParts = new StringBuilder();
            int pendingCount = 0;
            // Splitting on \n alone keeps a trailing \r on CRLF lines; matching uses the trimmed
            // line while output keeps the original, so the \r survives.
            String[] lines = content.split("\n");
            int convertedCount = 0;
            
            for (String line : lines) {
                String trimmedLine = line.trim();
                
                // Example: #EXT-X-PART:DURATION=0.5,URI="a.ts" followed by #EXTINF:2.0, is
                // buffered and then dropped; if the playlist ends after that part instead, the
                // output gains #EXTINF:0.5, and a.ts at its end.
                if (trimmedLine.startsWith("#EXT-X-PART:")) {
                    // 转换EXT-X-PART: #EXT-X-PART:DURATION=0.5,URI="part-0.ts"
                    // 为标准HLS: #EXTINF:0.5,\npart-0.ts
                    String duration = extractDuration(trimmedLine);
                    String uri = extractUri(trimmedLine);
                    
                    // extractDuration never returns null, so only a missing or empty URI keeps the
                    // original line; that line goes straight to result and is never discarded.
                    if (duration != null && uri != null) {
                        pendingParts.append("#EXTINF:").append(duration).append(",\n");
                        pendingParts.append(uri).append("\n");
                        pendingCount++;
                        Logger.info("[LENIENT_PARSER] 🔄 转换EXT-X-PART: " + uri + " (时长: " + duration + "s)");
                    } else {
                        // 如果解析失败，保留原行
                        result.append(line).append("\n");
                    }
                    
                } else if (trimmedLine.startsWith("#EXT-X-PRELOAD-HINT:")) {
                    // EXT-X-PRELOAD-HINT: #EXT-X-PRELOAD-HINT:TYPE=PART,URI="next-part.ts"
                    // 指向尚未发布的资源（也可能是初始化分段），原样保留，不作为媒体分片
                    String uri = extractPreloadHintUri(trimmedLine);
                    if (uri != null) {
                        Logger.info("[LENIENT_PARSER] 🔄 保留EXT-X-PRELOAD-HINT: " + uri);
                    }
                    // Hints go into the same buffer, so a hint before an #EXTINF is dropped with
                    // the parts; the extracted URI is used only for logging.
                    pendingParts.append(line).append("\n");
                    
                } else {
                    if (trimmedLine.startsWith("#EXTINF:")) {
                        // 完整分片已包含此前列出的分片，丢弃它们
                        pendingParts.setLength(0);
                        pendingCount = 0;
                    }
                    // 保留其他所有行
                    result.append(line).append("\n");
                }
            }
            // Leftover parts follow every line already in result, including tags that came after
            // them in the input.
            result.append(pendingParts);
            // Counts only the parts that survived to the end, not every #EXT-X-PART seen.
            convertedCount += pendingCount;
            
            if (convertedCount > 0) {
                Logger.info("[LENIENT_PARSER] ✅ LL-HLS转换完成，转换了 " + convertedCount + " 个分片");
            }
            
            return result.toString();
            
        } catch (Exception e) {
            Logger.info("[LENIENT_PARSER] ❌ LL-HLS转换失败: " + e.getMessage());
            // 转换失败时返回原始内容
            return content;
        }
    }
    
    /**
     * 从EXT-X-PART行中提取DURATION值
     * @param line EXT-X-PART行
     * @return DURATION值，如果没有DURATION或解析失败返回"0.500"
     */
    private static String extractDuration(String line) {
        // Example: in DURATION=0.33334,URI="a.ts" the value starts 9 characters past the match,
        // the length of DURATION=, and ends at the next comma, giving 0.33334; with no comma it
        // stops at a space or the line end.
        try {
            if (line.contains("DURATION=")) {
                int start = line.indexOf("DURATION=") + 9;
                int end = line.indexOf(",", start);
                if (end == -1) {
                    end = line.indexOf(" ", start);
                }
                return line.substring(start, end == -1 ? line.length() : end);
            }
        } catch (Exception e) {
            Logger.info("[LENIENT_PARSER] ⚠️ 提取DURATION失败: " + e.getMessage());
        }
        return "0.500"; // 默认0.5秒
    }
    
    /**
     * 从EXT-X-PART行中提取URI值
     * @param line EXT-X-PART行
     * @return URI值，如果解析失败返回null
     */
    private static String extractUri(String line) {
        try {
            if (line.contains("URI=\"")) {
                // Offset 5 skips URI=". Example: URI="part-0.ts" yields part-0.ts; URI="" gives
                // end equal to start and returns null.
                int start = line.indexOf("URI=\"") + 5;
                int end = line.indexOf("\"", start);
                if (end > start) {
                    return line.substring(start, end);
                }
            }
        } catch (Exception e) {
            Logger.info("[LENIENT_PARSER] ⚠️ 提取URI失败: " + e.getMessage());
        }
        return null;
    }
    
    /**
     * 从EXT-X-PRELOAD-HINT行中提取URI值
     * @param line EXT-X-PRELOAD-HINT行
     * @return URI值，如果解析失败返回null
     */
    private static String extractPreloadHintUri(String line) {
        try {
            if (line.contains("URI=\"")) {
                int start = line.indexOf("URI=\"") + 5;
                int end = line.indexOf("\"", start);
                if (end > start) {
                    return line.substring(start, end);
                }
            }
        } catch (Exception e) {
            Logger.info("[LENIENT_PARSER] ⚠️ 提取PRELOAD-HINT URI失败: " + e.getMessage());
        }
        return null;
    }
}
