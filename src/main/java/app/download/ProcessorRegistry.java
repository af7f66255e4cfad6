/*
 * Chooses a SegmentHandler for a URL by its host. A static map, filled through register when the
 * class loads, is read by getProcessor. getProcessor extracts the lowercase host and tries an
 * exact key first. It then tries any key that contains the host or is contained in it, and
 * otherwise falls back to one shared M3u8Processor. Because register lowercases keys, lookups line
 * up with the lowercased hosts that extractHost returns.
 */
package app.download;

import app.util.Logger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * M3U8处理器工厂类
 * 负责根据URL的域名/Host返回对应的处理器
 */
public abstract class ProcessorRegistry {
    /**
     * Raw map from lowercase host key to SegmentHandler; it is initialized before the static
     * block, so the registrations there can write into it.
     */
    private static final Map processors = new HashMap();
    /**
     * One instance is shared by every URL that has no matching host.
     */
    private static final M3u8Processor defaultProcessor = new M3u8Processor();

    // 初始化时注册各种处理器
    static {
        // 注册doppiocdn.org的处理器
        register("doppiocdn.org", new DoppiocdnHandler());
        register("media-hls.doppiocdn.org", new DoppiocdnHandler());

        Logger.log("🔧 M3U8处理器工厂初始化完成");
    }

    /**
     * 提取URL的Host部分
     */
    private static String extractHost(String url) {
        try {
            // 移除协议部分
            String withoutProtocol = url.replaceFirst("^https?://", "");

            // 截取到第一个/或?之前的部分
            int slashIndex = withoutProtocol.indexOf('/');
            int questionIndex = withoutProtocol.indexOf('?');

            int endIndex = withoutProtocol.length();
            if (slashIndex != -1) {
                endIndex = Math.min(endIndex, slashIndex);
            }
            if (questionIndex != -1) {
                endIndex = Math.min(endIndex, questionIndex);
            }

            String host = withoutProtocol.substring(0, endIndex);

            // 移除端口部分
            int colonIndex = host.lastIndexOf(':');
            if (colonIndex != -1) {
                host = host.substring(0, colonIndex);
            }

            return host.toLowerCase();
        } catch (Exception e) {
            Logger.log("❌ 提取域名失败: " + url + ", 错误: " + e.getMessage());
            // Null tells getProcessor to fall back to the default handler.
            return null;
        }
    }

    /**
     * 根据URL获取对应的处理器
     */
    public static SegmentHandler getProcessor(String url) {
        if (url == null || url.isEmpty()) {
            Logger.log("🔧 使用默认处理器: URL为空");
            return defaultProcessor;
        }

        String host = extractHost(url);
        if (host == null) {
            Logger.log("🔧 使用默认处理器: 无法提取域名");
            return defaultProcessor;
        }

        // 查找完全匹配的处理器
        SegmentHandler processor = (SegmentHandler)processors.get(host);
        if (processor != null) {
            Logger.log("🎯 使用特定处理器: " + host + " -> " + processor.getName());
            return processor;
        }

        // 查找部分匹配的处理器：Host与已注册的键互相包含即可
        Iterator entries = processors.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            // The match works in both directions: "cdn1.doppiocdn.org" contains the key
            // "doppiocdn.org". The first entry found in HashMap iteration order wins.
            if (host.contains((String)entry.getKey()) ||
                ((String)entry.getKey()).contains(host)) {
                SegmentHandler matchedProcessor = (SegmentHandler)entry.getValue();
                Logger.log("🎯 使用部分匹配处理器: " + host + " -> " + matchedProcessor.getName());
                return matchedProcessor;
            }
        }

        // 使用默认处理器
        Logger.log("🔧 使用默认处理器: " + host);
        return defaultProcessor;
    }

    /**
     * 注册新的处理器
     */
    public static void register(String host, SegmentHandler processor) {
        // Registering the same host again replaces the earlier handler.
        processors.put(host.toLowerCase(), processor);
        Logger.log("🎯 注册M3U8处理器: " + host + " -> " + processor.getName());
    }
}
