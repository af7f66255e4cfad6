/*
 * Reads the APK file given through setPath and shows its label and icon with the actions that fit.
 * Install is offered when the package is missing or older than the file; otherwise uninstall and
 * open are offered. All checks run in onActivityCreated, which dismisses the dialog when the file
 * is absent or cannot be parsed as a package. Each button dismisses the dialog first, then starts
 * the system activity for its action and ignores any exception from starting it. Theme colors come
 * from ThemeBus through onTheme.
 */
package com.dratenex.browser.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;

import java.io.File;

import belderio.CLDialog;

public class DialogApk extends CLDialog {
    private Activity cc;
    private LinearLayout llContainer;
    private ImageView ivIcon;
    private TextView tvTitle;
    private Button btnInstall;
    private Button btnUninstall;
    private Button btnOpen;

    /**
     * Holds the package name read from the archive; it is used for the uninstall Uri and the
     * launch intent.
     */
    private String appName;
    /**
     * Path of the APK file. It must be set before the dialog is shown, because onActivityCreated
     * reads it.
     */
    private String path;

    public void setPath(String p) {
        path = p;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogLayout = inflater.inflate(R.layout.dialog_apk, container);
        llContainer = (LinearLayout)dialogLayout;
        ivIcon = (ImageView)(dialogLayout.findViewById(R.id.dialog_icon));
        tvTitle = (TextView)(dialogLayout.findViewById(R.id.dialog_title));
        btnInstall = (Button)dialogLayout.findViewById(R.id.dialog_btn_install);
        btnUninstall = (Button)dialogLayout.findViewById(R.id.dialog_btn_uninstall);
        btnOpen = (Button)dialogLayout.findViewById(R.id.dialog_btn_open);

        return dialogLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cc = getActivity();
        btnInstall.setOnClickListener(clickListener);
        btnUninstall.setOnClickListener(clickListener);
        btnOpen.setOnClickListener(clickListener);

        // The content stays hidden until the archive has been read, so a dialog that dismisses
        // itself never shows an empty layout.
        llContainer.setVisibility(View.GONE);
        if(path==null || !new File(path).exists()) {
            this.dismissAllowingStateLoss();
            return;
        }

        PackageManager pm = cc.getPackageManager();
        // Returns null when the file cannot be read as a package, and that also closes the dialog.
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if(info==null) {
            this.dismissAllowingStateLoss();
            return;
        }

        // Pointing both source paths at the file lets loadLabel and loadIcon read resources from
        // the uninstalled archive.
        info.applicationInfo.sourceDir       = path;
        info.applicationInfo.publicSourceDir = path;
        String appname = info.applicationInfo.loadLabel(pm).toString();
        Drawable icon     = info.applicationInfo.loadIcon(pm);

        appName = info.packageName;

        // Starts true; if the package is not installed, getPackageInfo throws and the catch leaves
        // it set. Install is skipped only when the installed versionCode is at least the file's:
        // installed 12 with file 10 shows uninstall and open, while installed 9 with file 10 shows
        // install.
        boolean needInstall = true;
        try{
            PackageInfo curpi = pm.getPackageInfo(info.packageName, 0);
            if(curpi!=null && curpi.versionCode>=info.versionCode) {
                // info已经安装
                needInstall = false;
            }
        }catch (Exception e){
        }

        llContainer.setVisibility(View.VISIBLE);
        ivIcon.setImageDrawable(icon);
        tvTitle.setText(appname);
        if(needInstall) {
            btnInstall.setVisibility(View.VISIBLE);
            btnUninstall.setVisibility(View.GONE);
            btnOpen.setVisibility(View.GONE);
        } else {
            btnInstall.setVisibility(View.GONE);
            btnUninstall.setVisibility(View.VISIBLE);
            btnOpen.setVisibility(View.VISIBLE);
        }

        onTheme();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses before acting, so the dialog closes even when the intent fails.
            DialogApk.this.dismissAllowingStateLoss();
            if(v==btnInstall) {
                Intent intentinstall = new Intent(Intent.ACTION_VIEW);
                intentinstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From API 24 the installer gets a content Uri from the FileProvider, with
                // authority package name plus ".fileprovider" and a read grant; older versions
                // pass the file Uri.
                if(Build.VERSION.SDK_INT>=24) {
                    intentinstall.setDataAndType(
                            FileProvider.getUriForFile(cc, cc.getPackageName()+".fileprovider", new File(path)),
                            "application/vnd.android.package-archive");
                    intentinstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intentinstall.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                }
                try {
                    cc.startActivity(intentinstall);
                } catch (Exception e) {
                }
            } else if(v==btnUninstall) {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                // The package: scheme with the stored package name targets the installed app, not
                // the file.
                Uri data = Uri.parse("package:" + appName);
                intent.setData(data);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    cc.startActivity(intent);
                } catch (Exception e) {
                }
            } else if(v==btnOpen) {
                try {
                    // Any exception while getting or starting the launch intent is caught and
                    // ignored.
                    Intent intent = cc.getPackageManager().getLaunchIntentForPackage(appName);
                    cc.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Applies the current theme's dialog background, divider color, and button text color and
     * background. It needs the view and buttons from onCreateView, so it is called at the end of
     * onActivityCreated.
     */
    public void onTheme() {
        ThemeBus.ThemeEntity te = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        this.getView().setBackgroundResource(te.dialogBgRes);
        this.getView().findViewById(R.id.div_one).setBackgroundColor(te.divColor);
        btnInstall.setTextColor(te.dialogBtnColor);
        btnOpen.setTextColor(te.dialogBtnColor);
        btnUninstall.setTextColor(te.dialogBtnColor);
        btnInstall.setBackgroundResource(te.dialogBtnBgRes);
        btnOpen.setBackgroundResource(te.dialogBtnBgRes);
        btnUninstall.setBackgroundResource(te.dialogBtnBgRes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar and the decor background, so only the inflated layout with its
        // themed background is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackground(null);

        return dialog;
    }
}
