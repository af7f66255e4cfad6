/*
 * Produces a video thumbnail bitmap of a requested pixel size, or null. generateThumbnail checks
 * that the file exists and is non-empty, tries the File-and-Size ThumbnailUtils API on Android 10+
 * or the older kind-based API below it, and if that yields null or throws, extracts a frame near
 * time zero with MediaMetadataRetriever and scales it. The three generators each catch their own
 * exceptions and return null, which lets the caller move on to the fallback.
 */
package app.download;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import java.io.File;

/**
 * 视频缩略图生成工具类
 * 根据Android版本选择缩略图API
 */
public abstract class ThumbnailGenerator {
    private static final String TAG = "ModernThumbnail";
    
    /**
     * 缩放Bitmap到指定尺寸（等比例缩放）
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int targetSize) {
        // Fits the bitmap inside a targetSize square keeping its aspect ratio: 1920x1080 at 256
        // gives scales 0.133 and 0.237, takes 0.133, and returns 256x144.
        if (bitmap == null) return null;
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        // 计算缩放比例，保持宽高比
        float scaleX = (float) targetSize / width;
        float scaleY = (float) targetSize / height;
        float scale = Math.min(scaleX, scaleY);
        
        int newWidth = Math.round(width * scale);
        int newHeight = Math.round(height * scale);
        
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        
        // 如果创建了新的Bitmap，回收原始的
        if (scaled != bitmap) {
            // The input is recycled when a new bitmap is made, so callers must not use the bitmap
            // they passed in afterwards.
            bitmap.recycle();
        }
        
        return scaled;
    }
    
    /**
     * 兼容API生成缩略图 - 使用传统API
     * 用于Android 10以下
     */
    @SuppressWarnings("deprecation")
    private static Bitmap createLegacyThumbnail(String videoPath, int size) {
        try {
            // 根据尺寸选择合适的类型
            int kind = size <= 96 
                ? MediaStore.Images.Thumbnails.MICRO_KIND 
                : MediaStore.Images.Thumbnails.MINI_KIND;
            
            // Sizes up to 96 pick MICRO_KIND, larger ones MINI_KIND.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
            
            // 如果生成的缩略图尺寸不符合要求，进行缩放
            if (bitmap != null && (bitmap.getWidth() != size || bitmap.getHeight() != size)) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                return scaled;
            }
            
            return bitmap;
        } catch (Exception e) {
            Log.w(TAG, "兼容API生成缩略图失败: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * 使用MediaMetadataRetriever提取帧图像作为兜底方案
     * 适用于所有Android版本
     */
    private static Bitmap extractFrameThumbnail(String videoPath, int size) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            
            // 提取第一帧
            Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            
            // Time 0 is in microseconds, and OPTION_CLOSEST_SYNC takes the sync frame nearest it,
            // which decodes without earlier frames.
            if (frame != null) {
                // 等比例缩放到目标尺寸
                return scaleBitmap(frame, size);
            }
            
            Log.w(TAG, "MediaMetadataRetriever 无法获取帧");
            return null;
        } catch (Exception e) {
            Log.e(TAG, "MediaMetadataRetriever 生成缩略图失败: " + e.getMessage());
            return null;
        } finally {
            // Runs in finally so the retriever is released after a frame, a null frame or an
            // exception alike.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Log.w(TAG, "释放 MediaMetadataRetriever 失败: " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * 使用 createVideoThumbnail API 生成缩略图
     * 仅Android 10+ 可用，其他版本返回null
     */
    private static Bitmap createModernThumbnail(String videoPath, int size) {
        // The version check repeats the caller's so this method returns null instead of calling an
        // API absent below API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用新API
            try {
                Size targetSize = new Size(size, size);
                return ThumbnailUtils.createVideoThumbnail(
                    new File(videoPath), 
                    targetSize,
                    null  // CancellationSignal
                );
            } catch (Exception e) {
                // IOException from the API, as for a file it cannot decode, ends here as null so
                // generateThumbnail falls back to frame extraction.
                Log.w(TAG, "新API生成缩略图失败，尝试备用方法: " + e.getMessage());
                return null;
            }
        } else {
            // Android 10 以下不支持该API
            return null;
        }
    }
    
    /**
     * 生成视频缩略图
     * 自动根据API级别选择方法
     *
     * @param videoPath 视频文件路径
     * @param size 缩略图尺寸（像素）
     * @return 缩略图Bitmap，失败返回null
     */
    public static Bitmap generateThumbnail(String videoPath, int size) {
        if (videoPath == null || videoPath.isEmpty()) {
            Log.w(TAG, "视频路径为空");
            return null;
        }
        
        File videoFile = new File(videoPath);
        // A zero-length file is rejected before any decoder is tried.
        if (!videoFile.exists() || videoFile.length() == 0) {
            Log.w(TAG, "视频文件不存在或为空: " + videoPath);
            return null;
        }
        
        try {
            Bitmap result;
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ 使用新API
                result = createModernThumbnail(videoPath, size);
            } else {
                // Android 10 以下使用兼容API
                result = createLegacyThumbnail(videoPath, size);
            }
            
            // A null result moves on to frame extraction, so up to two methods run per call.
            return result != null ? result : extractFrameThumbnail(videoPath, size);
        } catch (Exception e) {
            // Both branches catch their own exceptions and return null; a null result from them
            // is sent to the same fallback above.
            Log.e(TAG, "生成缩略图失败: " + e.getMessage());
            // 兜底方案：使用MediaMetadataRetriever
            return extractFrameThumbnail(videoPath, size);
        }
    }
}
