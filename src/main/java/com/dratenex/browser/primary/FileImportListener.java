package com.dratenex.browser.primary;

import android.view.View;

import com.dratenex.browser.R;

import storage.StoragePaths;
import app.util.FileUtils;
import app.util.ToastUtil;

import java.io.File;

/**@ingroup rules
 * @brief 文件导入类
 */
class FileImportListener implements View.OnClickListener {

    final AcyAdRule rule;

    FileImportListener(AcyAdRule rule) {
        this.rule = rule;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before the picker opens. The popup field was set when menu1 was
        // shown.
        AcyAdRule.getPopupWindow(this.rule).dismiss();
        FileUtils.pickFile(
                AcyAdRule.getActivity(this.rule),
                Boolean.FALSE,
                fileName -> importFile((String) fileName)
        );
    }

    private void importFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // The copy keeps the source's file name. A file with the same name in the host
            // directory is replaced, yet the list gains a second row for it.
            final File file2 = new File(StoragePaths.hostDir.getAbsolutePath() + File.separator + file.getName());
            FileUtils.copyFile(file, file2);
            String name = file2.getName();
            String length = FileUtils.formatSize(file2.length());
            // A new import starts at status 0 (active). No model record is written until its
            // status is toggled.
            AcyAdRule.RuleFile ruleFile = new AcyAdRule.RuleFile();
            ruleFile.setName(name);
            ruleFile.setInfo(length);
            ruleFile.setPath(file2.getAbsolutePath());
            AcyAdRule.getRules(this.rule).add(ruleFile);
            AcyAdRule.getAdapter(this.rule).notifyDataSetChanged();
            ToastUtil.show(AcyAdRule.getActivity(this.rule), AcyAdRule.getActivity(this.rule).getString(R.string.str_file_copy) + StoragePaths.hostDir, true);
            return;
        }
        ToastUtil.show(AcyAdRule.getActivity(this.rule), AcyAdRule.getActivity(this.rule).getString(R.string.str_delete_failer), true);
    }
}
