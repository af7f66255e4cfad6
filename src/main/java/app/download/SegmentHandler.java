package app.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 片段处理器接口
 * 定义不同CDN站点的M3U8解析和下载策略
 */
public interface SegmentHandler {

    /**
     * 片段信息（支持普通、MAP和PART类型）
     */
    class Segment {
        public String url;
        public int sequence;
        public float startTime;      // 开始时间戳
        public long byteSize;         // 大小

        public boolean isMap;
        public boolean isPart;        // 是否是EXT-X-PART
        public boolean isPreload;     // 是否是PRELOAD-HINT

        public int index;

        public String label;

        public String mouflonFile;
        public String mouflonRef;
    }

    /**
     * 播放列表信息（分离每个字段）
     */
    class Playlist {
        public String header;          // #EXTM3U
        public String version;         // #EXT-X-VERSION:6
        public float totalDuration;
        public String targetDuration; // #EXT-X-TARGETDURATION:1
        public String mediaSequence;  // #EXT-X-MEDIA-SEQUENCE:90284
        public String mapUri;          // 初始化段URL
        public String renditionReportUrl;

        public String preloadHint;

        public String extInfo;
        public List<Segment> segments = new ArrayList<>();
    }

    /**
     * 解析M3U8播放列表（包含所有片段类型）
     */
    Playlist parsePlaylist(String content, String baseUrl);

    /**
     * 下载单个片段（支持普通、MAP和PART片段）
     */
    boolean downloadSegment(Segment segment, File cacheDir);

    /**
     * 获取处理器名称
     */
    String getName();
}
