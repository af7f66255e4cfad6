/*
 * Handles the import item of the rule screen's first menu: it opens the system file picker, copies
 * the picked file into Global.DirRoot and registers it as an active rule. onClick dismisses the
 * popup and calls pickFile, which on a result hands a local file path to importFile through a
 * Consumer. importFile then stores the rule, reloads the blocker and appends a RuleFile to the
 * screen's list through AcyAdRule's static accessors.
 */
package com.dratenex.browser.primary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.AdRule;
import com.dratenex.browser.affairs.AdRuleModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

import belderio.CL;
import belderio.CLFileSystem;
import belderio.CLToast;
import belderio.adblock.ADBlock;

/**@ingroup rules
 * @brief 文件导入类
 */
class FileImportListener implements View.OnClickListener {

    /**
     * The request code is passed together with the callback to BaseActivity's
     * startActivityForResult.
     */
    private static final int REQUEST_PICK_FILE = 4001;

    /**
     * The screen whose popup, list and adapter this listener changes.
     */
    final AcyAdRule rule;

    FileImportListener(AcyAdRule rule) {
        this.rule = rule;
    }

    @Override
    public void onClick(View v) {
        AcyAdRule.getPopupWindow(this.rule).dismiss();
        // Boolean.FALSE asks the picker for a single file.
        pickFile(
                AcyAdRule.getActivity(this.rule),
                Boolean.FALSE,
                fileName -> importFile((String) fileName)
        );
    }

    private void importFile(String path) {
        // The copy keeps the source file's name inside the root directory. The new RuleFile is
        // appended after the Default entry and the existing rows, and its status is left at 0.
        File file = new File(path);
        if (file.exists()) {
            final File file2 = new File(Global.DirRoot.getAbsolutePath() + File.separator + file.getName());
            CLFileSystem.Copy_File(file, file2);
            String name = file2.getName();
            String length = CLFileSystem.readableFileSize(file2.length());
            // A new import starts at status 0 (active); its record makes the blocker read it.
            AdRuleModel.replace(new AdRule(name, file2.getAbsolutePath(), 0));
            ADBlock.Reload(AcyAdRule.getActivity(this.rule));
            AcyAdRule.RuleFile ruleFile = new AcyAdRule.RuleFile();
            ruleFile.setName(name);
            ruleFile.setInfo(length);
            ruleFile.setPath(file2.getAbsolutePath());
            AcyAdRule.getRules(this.rule).add(ruleFile);
            AcyAdRule.getAdapter(this.rule).notifyDataSetChanged();
            CLToast.Show(AcyAdRule.getActivity(this.rule), AcyAdRule.getActivity(this.rule).getString(R.string.str_file_copy) + Global.DirRoot, true);
            return;
        }
        // A missing source file ends with a failure toast and changes nothing.
        CLToast.Show(AcyAdRule.getActivity(this.rule), AcyAdRule.getActivity(this.rule).getString(R.string.str_delete_failer), true);
    }

    /**
     * Asks the system's file picker (GET_CONTENT) for a file and hands picked the path of a
     * readable copy of it, under the file's own name. A picked file that can't be read gives a
     * path where no file is, which importFile refuses.
     */
    private static void pickFile(final BaseActivity activity, Boolean multiple, final Consumer<Object> picked) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple.booleanValue());
        try {
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.str_choose_app)), REQUEST_PICK_FILE, new BaseActivity.EventResult() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    // A file URI already names a readable path and is passed on as it is; any
                    // other scheme is copied into the cache directory first.
                    if ("file".equals(uri.getScheme())) {
                        picked.accept(uri.getPath());
                        return;
                    }
                    File copy = new File(activity.getCacheDir(), displayName(activity, uri));
                    try (InputStream in = activity.getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(copy)) {
                        byte[] buf = new byte[8192];
                        int n;
                        // The data is copied in 8192-byte chunks until read returns no more bytes.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } catch (Exception ex) {
                        // A failed copy is removed, so importFile sees no file and shows its
                        // failure toast.
                        copy.delete();
                    }
                    // The cache copy is deleted once the consumer returns, so importFile must
                    // finish its own copy within that call, as it does.
                    picked.accept(copy.getAbsolutePath());
                    copy.delete();
                }
            });
        } catch (ActivityNotFoundException ex) {
            // no file picker on this device: nothing to import from
            CL.CLOGE("pickFile", ex);
        }
    }

    /**
     * The name comes from the provider's DISPLAY_NAME column, or else from the URI's last path
     * segment.
     */
    private static String displayName(Activity activity, Uri uri) {
        String name = null;
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception ex) {
            name = null;
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        // getName strips any directory part, so the copy stays inside the cache directory. For
        // example, a last segment "primary:Download/hosts.txt" becomes "hosts.txt", and no name at
        // all becomes "rules.txt".
        return name == null || name.isEmpty() ? "rules.txt" : new File(name).getName();
    }
}
