/*
 * Derives cache key names by concatenating identifiers and hashing the text with the project's MD5
 * helper.
 */
package app.download;

import android.text.TextUtils;

import app.util.CommonUtil;

public abstract class CacheKeys {

    /**
     * 哈希键函数，由参数拼接后生成键名
     */
    public static String hashKey(long clipId, long fileId) {
        // Without a separator, clipId 1 with fileId 23 and clipId 12 with fileId 3 both hash
        // "123".
        return CommonUtil.stringMd5(clipId + "" + fileId);
    }
    
    /**
     * 哈希键函数，由参数拼接后生成键名；segmentUrl为空时返回null
     */
    public static String hashSegmentKey(int clipId, int variant, String quality, String segmentUrl, long segmentSize) {
        if (TextUtils.isEmpty(segmentUrl))
            return null;
        return CommonUtil.stringMd5(clipId +"" + variant + quality + segmentUrl + segmentSize);
    }
}
