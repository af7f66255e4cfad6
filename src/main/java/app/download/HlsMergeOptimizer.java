/*
 * Builds the ordered list of absolute paths to merge from a download directory: an optional
 * non-empty extmapUrl.ts first, then numbered segments 1.ts, 2.ts and onward up to the highest
 * number found by a pre-scan of the directory. Gaps in the numbering and empty files are skipped
 * rather than ending the build. validateFileList checks a list for emptiness and for where the
 * bare name extmapUrl.ts appears, and formatFileSize only formats sizes for logging.
 */
package app.download;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * HLS合并优化器
 * 专门优化大量TS片段的合并性能
 */
public abstract class HlsMergeOptimizer {
    
    /**
     * 构建文件列表
     */
    public static List buildSegmentList(File downloadDir, int maxSegments) {
        // Holds absolute path strings; this same list, possibly empty, is what every return hands
        // back.
        List segmentFiles = new ArrayList<>();
        
        if (!downloadDir.exists() || !downloadDir.isDirectory()) {
            Log.e("HLSMergeOptimizer", "❌ 下载目录不存在或不是目录: " + downloadDir.getAbsolutePath());
            return segmentFiles;
        }
        
        // 首先检查是否有初始化段
        File extmapFile = new File(downloadDir, "extmapUrl.ts");
        // A zero-length extmapUrl.ts counts as absent, so it is neither added nor logged with a
        // size.
        boolean hasInitSegment = extmapFile.exists() && extmapFile.length() > 0;
        
        if (hasInitSegment) {
            // 初始化段必须放在最前面
            segmentFiles.add(extmapFile.getAbsolutePath());
            Log.i("HLSMergeOptimizer", "✅ 添加初始化段: " + extmapFile.getName() + 
                  " (大小: " + formatFileSize(extmapFile.length()) + ")");
        } else {
            Log.w("HLSMergeOptimizer", "⚠️ 未找到初始化段文件，可能是 TS 格式而非 fMP4");
        }
        
        // 根据目录最大索引扫描ts文件,允许跳过丢失的包
        int successCount = 0;  // 成功添加的文件数
        int currentIndex = 1;  // 从1开始扫描
        int skippedCount = 0;  // 自上一个存在的文件以来连续丢失的包数量
        
        // The upper bound comes from the directory listing: for 1.ts, 2.ts and 4.ts it is 4, and
        // index 3 is simply skipped. If the listing returns null the bound is 0 and no media
        // segment is added.
        int actualMaxIndex = findMaxSegmentIndex(downloadDir);
        
        Log.i("HLSMergeOptimizer", "🔍 开始扫描媒体片段...");
        
        // 循环扫描,直到目录最大索引,或成功片段数达到maxSegments
        Log.i("HLSMergeOptimizer", "📊 目录最大索引: " + actualMaxIndex + ", 限制最大片段: " + maxSegments);
        
        // maxSegments caps media segments only, so with an init segment the list can hold
        // maxSegments + 1 entries. Example: 1.ts, 2.ts and 4.ts with maxSegments 2 give 1.ts and
        // 2.ts, and the loop stops with currentIndex at 3.
        while (currentIndex <= actualMaxIndex && successCount < maxSegments) {
            File segmentFile = new File(downloadDir, currentIndex + ".ts");
            
            if (segmentFile.exists()) {
                // An empty file still counts as present: it resets skippedCount but is neither
                // added nor counted against maxSegments.
                if (segmentFile.length() > 0) {  // 确保文件不为空
                    segmentFiles.add(segmentFile.getAbsolutePath());
                    successCount++;
                    
                    // 每1000个片段记录一次进度
                    if (successCount % 1000 == 0) {
                        Log.i("HLSMergeOptimizer", "📈 已扫描 " + successCount + " 个片段，当前索引: " + currentIndex);
                    }
                } else {
                    Log.w("HLSMergeOptimizer", "⚠️ 跳过空文件: " + segmentFile.getName());
                }
                skippedCount = 0;  // 重置跳过计数
            } else {
                // 文件不存在,可能是丢失包,跳过继续
                skippedCount++;
            }
            
            currentIndex++;
        }
        
        Log.i("HLSMergeOptimizer", "📊 文件列表构建完成:");
        Log.i("HLSMergeOptimizer", "  - 初始化段: " + (hasInitSegment ? "1个" : "0个"));
        Log.i("HLSMergeOptimizer", "  - 媒体片段: " + successCount + "个");
        Log.i("HLSMergeOptimizer", "  - 总文件数: " + segmentFiles.size() + "个");
        Log.i("HLSMergeOptimizer", "  - 扫描范围: 1 ~ " + actualMaxIndex + " (实际最大索引)");
        Log.i("HLSMergeOptimizer", "  - 最终索引: " + (currentIndex - 1));
        // skippedCount here is the run of missing indexes after the last present file the loop
        // reached.
        Log.i("HLSMergeOptimizer", "  - 丢失包数: " + skippedCount + "个 (已跳过)");
        Log.i("HLSMergeOptimizer", "  - 片段限制: " + maxSegments + "个 (maxSegments)");
        
        if (successCount >= 10000) {
            Log.w("HLSMergeOptimizer", "⚠️ 检测到大量片段(" + successCount + "个)，建议考虑分批合并以优化性能");
        }
        
        return segmentFiles;
    }
    
    /**
     * 查找最大的片段索引号
     */
    private static int findMaxSegmentIndex(File downloadDir) {
        try {
            File[] files = downloadDir.listFiles();
            if (files == null) {
                Log.w("HLSMergeOptimizer", "⚠️ 目录为空或无法访问: " + downloadDir.getAbsolutePath());
                return 0;
            }
            
            Log.i("HLSMergeOptimizer", "🔍 预扫描目录，总文件数: " + files.length);
            
            int maxIndex = 0;
            for (File file : files) {
                String filename = file.getName();
                // extmapUrl.ts is handled separately as the init segment, and 0.ts is left out to
                // match the scan starting at 1.
                if (filename.equals("extmapUrl.ts") || filename.equals("0.ts")) {
                    continue; // 跳过初始化段和索引0
                }
                
                if (filename.endsWith(".ts") && file.isFile()) {
                    try {
                        // Only names whose part before the last ".ts" parses as an int count:
                        // "12.ts" gives 12, while "a.ts" or an out-of-range number throws and is
                        // ignored, and a negative number never beats the starting 0.
                        String indexStr = filename.substring(0, filename.lastIndexOf(".ts"));
                        int index = Integer.parseInt(indexStr);
                        if (index > maxIndex) {
                            maxIndex = index;
                        }
                    } catch (NumberFormatException e) {
                        // 不是数字格式的文件名，忽略
                    }
                }
            }
            
            Log.i("HLSMergeOptimizer", "📊 预扫描完成，找到最大索引: " + maxIndex);
            return maxIndex;
            
        } catch (Exception e) {
            Log.e("HLSMergeOptimizer", "❌ 预扫描目录失败: " + e.getMessage());
            // On any unexpected failure the scan range becomes indexes 1 to 1000.
            return 1000; // 出错时默认返回1000
        }
    }
    
    /**
     * 格式化文件大小
     */
    private static String formatFileSize(long bytes) {
        // Units step by 1024: 512 gives "512 B", 1536 gives "1.5 KB" and 3145728 gives "3.0 MB".
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format("%.1f KB", bytes / 1024.0);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
        } else {
            return String.format("%.1f GB", bytes / (1024.0 * 1024.0 * 1024.0));
        }
    }
    
    /**
     * 验证生成的文件列表(允许索引不连续)
     */
    public static boolean validateFileList(List segmentFiles) {
        if (segmentFiles.isEmpty()) {
            Log.e("HLSMergeOptimizer", "❌ 文件列表为空");
            return false;
        }
        
        // 检查初始化段是否在正确位置
        boolean hasInitAtStart = false;
        int initCount = 0;
        for (int i = 0; i < segmentFiles.size(); i++) {
            String path = (String) segmentFiles.get(i);
            // Each entry is cast to String and compared with the bare name as a whole string.
            if ("extmapUrl.ts".equals(path)) {
                initCount++;
                if (i == 0) {
                    hasInitAtStart = true;
                }
            }
        }
        
        // More than one match fails, a single match must sit at index 0, and no match at all is
        // accepted.
        if (initCount > 1) {
            Log.e("HLSMergeOptimizer", "❌ 初始化段重复出现 " + initCount + " 次！");
            return false;
        }
        
        if (initCount == 1 && !hasInitAtStart) {
            Log.e("HLSMergeOptimizer", "❌ 初始化段不在开头位置，当前位置: " + 
                  segmentFiles.indexOf("extmapUrl.ts"));
            return false;
        }
        
        Log.i("HLSMergeOptimizer", "✅ 文件列表验证通过");
        return true;
    }
}
