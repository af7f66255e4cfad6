/*
 * Copies a list of local files into a writable document-tree directory on a background thread
 * while this dialog shows progress, then closes itself. setData must supply the directory and
 * files before the dialog is shown, since onActivityCreated starts the copy at once. The worker
 * thread posts progress text and the final dismiss through a main-looper Handler. The cancel
 * button shares the isCancel flag with the worker loop, which stops before the next file.
 */
package com.dratenex.browser.views;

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

import androidx.documentfile.provider.DocumentFile;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import belderio.CLDialog;

public class DialogExport extends CLDialog {
    /**
     * Files to export, in copy order; set by setData and read by the worker thread.
     */
    private ArrayList<File> data;
    private DocumentFile dir;
    private Activity activity;
    private Handler handler;
    private boolean isCancel;

    private TextView tvMsg;
    private Button btnCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_export, container);
        tvMsg = v.findViewById(R.id.tv_msg);
        btnCancel = v.findViewById(R.id.dialog_btn_cancel);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here so that the worker thread can post UI updates back to the main thread.
        handler = new Handler(Looper.getMainLooper());
        activity = getActivity();
        btnCancel.setOnClickListener(clickListener);
        onTheme();
        // Runs after the views and click listener exist, because the worker thread writes to
        // tvMsg.
        copyFiles();
    }

    public void onTheme() {
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        getView().setBackgroundResource(theme.dialogBgRes);
        btnCancel.setTextColor(theme.dialogBtnColor);
        btnCancel.setBackgroundResource(theme.dialogBtnBgRes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().getDecorView().setBackground(null);
        // The back key and outside touches cannot close the dialog, so only the cancel button or
        // finishing the copy dismisses it.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    private void copyFiles() {
        // Missing data, an empty list, or a directory that is absent, not a directory or not
        // writable closes the dialog at once without copying.
        if (data == null || data.isEmpty() || dir == null || !dir.isDirectory() || !dir.canWrite()) {
            dismissAllowingStateLoss();
            return;
        }

        new Thread() {
            @Override
            public void run() {
                final int size = data.size();
                // isCancel is tested before each file, so a cancel lets the file being copied
                // finish and stops only the files after it.
                for (int i = 0; !isCancel && i < data.size(); ++i) {
                    final int pos = i + 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, the 3rd of 4 files gives 3 / 4 * 100 = 75, shown as
                            // "3/4" and "75%".
                            float percent = (float)pos / size * 100f;
                            tvMsg.setText(pos + "/" + size + "       " + (int)percent + "%");
                        }
                    });
                    final File file = data.get(i);
                    if (file.exists()) {
                        DocumentFile df = dir.findFile(file.getName());
                        // A file is skipped only if a document with the same name already exists
                        // and has the same byte length; otherwise a new document is created and
                        // written.
                        if (df == null || !df.exists() || df.length() != file.length()) {
                            df = dir.createFile("*/*", file.getName());
                            try {
                                FileInputStream fis = new FileInputStream(file);
                                OutputStream stream = activity.getContentResolver().openOutputStream(df.getUri());
                                int len;
                                byte[] bs = new byte[16 * 1024];
                                while ((len = fis.read(bs)) != -1) {
                                    stream.write(bs, 0, len);
                                }
                                fis.close();
                                stream.close();
                            } catch (Exception ignored) {}
                        }
                    }
                }
                // Posted to the main thread so that the dialog is dismissed after every queued
                // progress update.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                });
            }
        }.start();
    }

    public void setData(DocumentFile dir, ArrayList<File> data) {
        this.dir = dir;
        this.data = data;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
            // Dismissing does not stop the worker; this flag ends its loop at the next file
            // boundary.
            isCancel = true;
        }
    };
}
