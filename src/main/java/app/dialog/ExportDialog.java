/*
 * Copies a list of local files into a destination held as an f0.a_2 and shows progress text in a
 * dialog that back presses and outside taps cannot close. setData must be called before the
 * fragment is shown. onActivityCreated creates a main-thread Handler, wires cancel, themes the
 * view and calls startCopy, which ends at once when there is nothing to copy or docFile fails its
 * checks. The copy runs on a background thread that posts every text update through the Handler.
 * Cancel sets a flag the thread checks between chunks, and the dialog closes itself two seconds
 * after the final message.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dratenex.browser.R;

import app.theme.ThemeManager;
import app.util.BaseDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ExportDialog extends BaseDialogFragment {

    private Activity activity;
    private Button cancelButton;
    private TextView messageView;
    private Handler handler;

    private f0.a_2 docFile;
    private ArrayList<File> files;
    /**
     * Set on the UI thread by cancelListener and read by the copy loops before each file and each
     * 64 KB chunk.
     */
    private boolean cancelled;

    /**
     * Reset and updated by the copy thread, then read by the summary posted to the main thread.
     */
    private int successCount = 0;
    private int failCount = 0;
    /**
     * Set when the copy thread starts; calcSpeed and the summary measure elapsed time from it.
     */
    private long startTime;

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal is immediate; the flag only stops the copy at the next check, and the
            // thread still posts its final text.
            dismissAllowingStateLoss();
            cancelled = true;
        }
    };

    /**
     * Averages over the whole run: 3,145,728 bytes after 1,500 ms gives 2,097,152 B/s, shown as
     * "2.0 MB/s". Zero or negative elapsed time returns a placeholder instead of dividing by zero.
     */
    private String calcSpeed(long bytesCopied, long currentTime) {
        long elapsedMs = currentTime - startTime;
        if (elapsedMs <= 0) {
            return "计算中...";
        }
        double bytesPerSecond = bytesCopied / (elapsedMs / 1000.0);
        return formatSize((long) bytesPerSecond) + "/s";
    }

    private void startCopy() {
        // Nothing is copied when the list is missing or empty, or when docFile is null or fails
        // h() or a(); the dialog just closes.
        if (null == files || files.isEmpty() || null == docFile || !docFile.h() || !docFile.a()) {
            this.dismissAllowingStateLoss();
            return;
        }

        new Thread() {
            @Override
            public void run() {
                startTime = System.currentTimeMillis();

                int totalCount = files.size();
                successCount = 0;
                failCount = 0;

                // Only files that exist count toward the total, and that total is the base for
                // every overall percentage.
                long totalSize = 0;
                for (File f : files) {
                    if (f.exists()) {
                        totalSize += f.length();
                    }
                }
                final long totalBytes = totalSize;

                final int finalTotalCount = totalCount;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setText("准备拷贝 " + finalTotalCount + " 个文件 ("
                            + formatSize(totalBytes) + ")...");
                    }
                });

                long bytesCopied = 0;
                // Index i also advances over missing and skipped files, so the "file n/total"
                // label follows list position.
                for (int i = 0; i < files.size() && !cancelled; i++) {
                    File f = files.get(i);
                    if (!f.exists()) {
                        continue;
                    }

                    // 目标目录中已存在同样大小的文件则跳过
                    f0.a_2 existing = docFile.d(f.getName());
                    // A file that takes this branch still adds its length to bytesCopied so the
                    // overall percentage keeps pace, but it is not counted in successCount.
                    if (null != existing && existing.c() && existing.i() == f.length()) {
                        bytesCopied += f.length();
                        final int progress = i + 1;
                        // For example, 3 MB already counted out of a 12 MB total gives 25%; a zero
                        // total shows 100%.
                        final int totalProgress = totalSize > 0 ? (int) (100 * bytesCopied / totalSize) : 100;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                messageView.setText("文件 " + progress + "/" + finalTotalCount +
                                    " (已存在) " + totalProgress + "%");
                            }
                        });
                        continue;
                    }

                    f0.a_2 dest = docFile.b("*/*", f.getName());
                    // When b() returns null the file is skipped without counting as a success or a
                    // failure.
                    if (null == dest) {
                        continue;
                    }

                    try {
                        FileInputStream fis = new FileInputStream(f);
                        OutputStream fos = activity.getContentResolver().openOutputStream(dest.g());

                        long fileCopied = 0;
                        long fileTotal = f.length();
                        // Reads in 64 KB chunks until end of file or until cancelled.
                        byte[] buf = new byte[65536];
                        int len;
                        long lastUpdateTime = System.currentTimeMillis();

                        while ((len = fis.read(buf)) != -1 && !cancelled) {
                            fos.write(buf, 0, len);
                            fileCopied += len;

                            long now = System.currentTimeMillis();
                            // 每 500 毫秒或本文件拷贝完毕时刷新进度
                            if (now - lastUpdateTime >= 500 || fileCopied >= fileTotal) {
                                long overallCopied = bytesCopied + fileCopied;
                                final int progress = i + 1;
                                // For example, 2 MB copied of an 8 MB file gives 25%, and with 6
                                // MB done earlier out of 24 MB overall, totalPercent is 33.
                                final int filePercent = (int) (100 * fileCopied / fileTotal);
                                final int totalPercent = (int) (100 * overallCopied / totalBytes);
                                final String speed = calcSpeed(overallCopied, now);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        messageView.setText("文件 " + progress + "/" + finalTotalCount +
                                            " (" + filePercent + "%) 总进度 " + totalPercent + "%\n" + speed);
                                    }
                                });
                                // Resetting the timer here limits posts to at most one per 500 ms,
                                // apart from the last chunk of each file.
                                lastUpdateTime = now;
                            }
                        }

                        fis.close();
                        fos.close();
                        // The file's planned length, not the bytes read, is added, keeping
                        // bytesCopied aligned with totalBytes.
                        bytesCopied += fileTotal;
                        successCount++;
                    } catch (final Exception e) {
                        // A failed file still adds its full length so later percentages stay
                        // consistent, and its error text stays visible for one second before the
                        // next file.
                        bytesCopied += f.length();
                        failCount++;
                        final int progress = i + 1;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                messageView.setText("文件 " + progress + "/" + finalTotalCount +
                                    " 拷贝失败: " + f.getName() + "\n错误: " + (e.getMessage() == null ? "未知错误" : e.getMessage()));
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            // Restores the interrupt flag and leaves the loop; the final message
                            // is still posted.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }

                final long finalBytes = totalBytes;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The average speed divides totalBytes, which includes skipped and failed
                        // files, by the whole elapsed time.
                        if (!cancelled) {
                            long totalTime = System.currentTimeMillis() - startTime;
                            String timeStr = formatDuration(totalTime);
                            String speed = calcSpeed(finalBytes, System.currentTimeMillis());
                            String summary = "拷贝完成！\n" +
                                "成功: " + successCount + " 个文件\n" +
                                "失败: " + failCount + " 个文件\n" +
                                "总时间: " + timeStr + "\n" +
                                "平均速度: " + speed;
                            messageView.setText(summary);
                        } else {
                            messageView.setText("拷贝已取消");
                        }
                        // Closes the dialog two seconds later whether the copy finished or was
                        // cancelled.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissAllowingStateLoss();
                            }
                        }, 2000);
                    }
                });
            }
        }.start();
    }

    /**
     * Uses binary units with one decimal: 1536 gives "1.5 KB" and 5,242,880 gives "5.0 MB".
     */
    private String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
        if (bytes < 1024 * 1024 * 1024) return String.format("%.1f MB", bytes / (1024.0 * 1024));
        return String.format("%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }

    /**
     * Truncates to whole seconds: 3,725,000 ms is 3725 s, shown as 1 hour 2 minutes with the
     * leftover seconds dropped.
     */
    private String formatDuration(long ms) {
        long sec = ms / 1000;
        if (sec < 60) return sec + " 秒";
        if (sec < 3600) return (sec / 60) + " 分 " + (sec % 60) + " 秒";
        return (sec / 3600) + " 小时 " + ((sec % 3600) / 60) + " 分";
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound to the main looper so the copy thread can update messageView through it.
        handler = new Handler(Looper.getMainLooper());
        activity = getActivity();
        cancelButton.setOnClickListener(cancelListener);
        onTheme();
        // Runs last because the copy thread posts to the handler and writes to messageView, both
        // set above.
        startCopy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackground(null);
        // Back presses and outside taps cannot close the dialog, so before the copy ends the
        // cancel button is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_export, container);

        messageView = view.findViewById(R.id.tv_msg);
        cancelButton = view.findViewById(R.id.dialog_btn_cancel);

        return view;
    }

    public void onTheme() {
        ThemeManager.ThemeStyle t = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        View container = getView();
        container.setBackgroundResource(t.dialogBackground);
        cancelButton.setTextColor(t.dialogSubtextColor);
        cancelButton.setBackgroundResource(t.dialogButtonBackground);
    }

    /**
     * Must be called before the dialog is shown; the list reference is kept as given and iterated
     * by the copy thread.
     */
    public void setData(f0.a_2 docFile, ArrayList<File> files) {
        this.docFile = docFile;
        this.files = files;
    }

}
