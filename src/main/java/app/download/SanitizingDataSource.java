/*
 * Wraps another DataSource so that playlist responses are cleaned before anything downstream reads
 * them. For a URI ending in .m3u8 or containing .m3u8?, open reads the whole upstream response,
 * gunzips it when it begins with the gzip magic bytes, runs HlsLenientParser.sanitize and keeps
 * the UTF-8 result in memory; read then serves those bytes. Any other URI passes straight through
 * to the upstream. Each open sets the sanitized flag for its request, close drops the in-memory
 * copy and closes the upstream, and getUri and transfer listeners are delegated unchanged.
 */
package app.download;

import android.net.Uri;

import datasource.DataSource;
import datasource.DataSpec;
import datasource.TransferListener;

import app.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * 宽容事前容错方案：数据源包装器
 * 在打开数据源后，提前清洗M3U8内容，避免污染后续流程
 * 
 * 工作原理：
 * 1. 检测DataSpec URI是否为M3U8文件（.m3u8后缀或含.m3u8?）
 * 2. 读取完整的响应并清洗内容
 * 3. 将清洗后的内容提供给下游处理器
 */
public class SanitizingDataSource implements DataSource {
    
    private final DataSource upstream;
    /**
     * In-memory bytes served instead of the upstream; null for pass-through requests and after
     * close.
     */
    private InputStream sanitizedStream;
    /**
     * When true and sanitizedStream is set, read takes bytes from sanitizedStream.
     */
    private boolean sanitized;
    private long sanitizedLength;
    
    /**
     * Lets callers that build sources from a factory get this wrapper around every source the
     * upstream factory creates.
     */
    public static class SanitizingDataSourceFactory implements DataSource.Factory {
        private final DataSource.Factory upstream;
        
        public SanitizingDataSourceFactory(DataSource.Factory upstream) {
            this.upstream = upstream;
        }
        
        @Override
        public DataSource createDataSource() {
            return new SanitizingDataSource(upstream.createDataSource());
        }
    }
    
    private SanitizingDataSource(DataSource upstream) {
        this.upstream = upstream;
        this.sanitizedStream = null;
        this.sanitized = false;
        this.sanitizedLength = 0L;
    }
    
    @Override
    public void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }
    
    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // 检查是否为M3U8文件
        String uriString = dataSpec.uri.toString();
        boolean isM3u8 = uriString.endsWith(".m3u8") || uriString.contains(".m3u8?");
        sanitized = isM3u8;
        // The upstream is always opened first; for playlists its reported length is replaced by
        // the cleaned length.
        long originalLength = upstream.open(dataSpec);
        
        // 如果不是M3U8文件，直接透传
        if (!isM3u8) {
            Logger.info("[SANITIZING_DS] 📡 非M3U8请求，直接透传: " + uriString);
            return originalLength;
        }
        
        Logger.info("[SANITIZING_DS] 🔍 检测到M3U8请求，准备清洗: " + uriString);
        
        // 读取并清洗M3U8内容
        byte[] rawData = null;
        try {
            // 读取完整的M3U8内容
            rawData = readAll();
            Logger.info("[SANITIZING_DS] 📄 原始数据长度: " + rawData.length + " bytes");
            
            // 检测并处理GZIP压缩（GZIP魔数 0x1f 0x8b）
            String raw;
            // Checks the two gzip magic bytes; a body shorter than two bytes is treated as plain
            // text.
            if (rawData.length >= 2 && rawData[0] == 0x1f && rawData[1] == (byte) 0x8b) {
                Logger.info("[SANITIZING_DS] 🔍 检测到GZIP压缩数据，开始解压缩");
                try {
                    // gunzip returns null instead of throwing; that null then fails in the log
                    // call below, which lands in this catch, so unreadable gzip is decoded as raw
                    // UTF-8.
                    raw = gunzip(rawData);
                    Logger.info("[SANITIZING_DS] ✅ GZIP解压缩成功，内容长度: " + raw.length() + " 字符");
                } catch (Exception e) {
                    Logger.info("[SANITIZING_DS] ❌ GZIP解压缩失败: " + e.getMessage());
                    // 如果解压缩失败，尝试直接解码
                    raw = new String(rawData, StandardCharsets.UTF_8);
                }
            } else {
                // 普通文本数据，直接解码
                raw = new String(rawData, StandardCharsets.UTF_8);
                Logger.info("[SANITIZING_DS] 📄 直接解码，内容长度: " + raw.length() + " 字符");
            }
            
            // 记录原始M3U8内容的前100个字符用于调试
            if (raw.length() > 0) {
                Logger.info("[SANITIZING_DS] 📄 M3U8内容预览: " + raw.substring(0, Math.min(100, raw.length())));
            }
            
            // 清洗M3U8内容
            String clean = HlsLenientParser.sanitize(raw);
            Logger.info("[SANITIZING_DS] ✅ 清洗后M3U8内容长度: " + clean.length() + " 字符");
            
            // 创建清洗后的内容流
            byte[] cleanedBytes = clean.getBytes(StandardCharsets.UTF_8);
            sanitizedStream = new ByteArrayInputStream(cleanedBytes);
            // The cleaned length can differ from the upstream's. Example: dropping one
            // 40-character MOUFLON line and its newline from a 1200-byte body, with nothing else
            // changed, gives 1159.
            sanitizedLength = cleanedBytes.length;
            
            // 返回清洗后的内容长度
            return sanitizedLength;
            
        } catch (Exception e) {
            Logger.info("[SANITIZING_DS] ❌ M3U8清洗失败，回退到原始流: " + e.getMessage());
            // After this fallback, reads serve the original bytes buffered by readAll, or go
            // to the upstream if reading did not complete.
            if (rawData != null) {
                sanitizedStream = new ByteArrayInputStream(rawData);
                return originalLength;
            }
            sanitized = false;
            return originalLength;
        }
    }
    
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // 优先返回清洗后的数据
        if (sanitized && sanitizedStream != null) {
            // ByteArrayInputStream returns -1 when exhausted, the same end marker readAll waits
            // for from the upstream.
            return sanitizedStream.read(buffer, offset, length);
        }
        // 否则返回原始数据
        return upstream.read(buffer, offset, length);
    }
    
    @Override
    public Uri getUri() {
        return upstream.getUri();
    }
    
    @Override
    public void close() throws IOException {
        // The sanitized flag is left as is here; the next open sets it again.
        if (sanitizedStream != null) {
            sanitizedStream.close();
            sanitizedStream = null;
        }
        upstream.close();
    }
    
    /**
     * 读取流中的所有数据
     * @return 完整的数据字节数组
     * @throws IOException 如果读取失败
     */
    private byte[] readAll() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] tmp = new byte[8192];
        int n;
        // Reads 8 KB at a time until the upstream returns -1.
        while ((n = upstream.read(tmp, 0, tmp.length)) != -1) {
            buffer.write(tmp, 0, n);
        }
        return buffer.toByteArray();
    }
    
    /**
     * 解压缩GZIP数据
     * @param data GZIP压缩的字节数组
     * @return 解压缩后的字符串，失败时返回null
     */
    private String gunzip(byte[] data) {
        // Decodes the decompressed bytes as UTF-8; any failure is logged and yields null.
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            GZIPInputStream gis = new GZIPInputStream(bis);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            
            while ((len = gis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            
            gis.close();
            bis.close();
            return bos.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            Logger.info("[SANITIZING_DS] ❌ GZIP解压缩异常: " + e.getMessage());
            return null;
        }
    }
}
