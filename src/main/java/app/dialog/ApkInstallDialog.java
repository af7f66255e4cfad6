/*
 * Shows a small dialog for an APK file on disk. It reads the archive's label, icon and package
 * name, compares its version with any installed copy, and offers either an install button or
 * uninstall and open buttons. onCreateView caches the views, onCreateDialog strips the title and
 * window background, and onActivityCreated wires the buttons and fills them in, so setApkPath must
 * be called before the dialog is shown. A single click listener dismisses the dialog and then
 * starts the matching system activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import java.io.File;

import app.theme.ThemeManager;
import app.util.BaseDialogFragment;

public class ApkInstallDialog extends BaseDialogFragment  {

    /**
     * Taken from getActivity() in onActivityCreated and used later by the click listener to start
     * activities and build the FileProvider URI.
     */
    private Activity activity;
    private String apkPath;
    /**
     * Package name read from the archive; the uninstall and open buttons act on this package, not
     * on the file.
     */
    private String packageName;

    private LinearLayout root;
    private ImageView iconView;
    private TextView titleView;
    private Button installButton;
    private Button uninstallButton;
    private Button openButton;

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        installButton.setOnClickListener(clickListener);
        uninstallButton.setOnClickListener(clickListener);
        openButton.setOnClickListener(clickListener);

        // Kept hidden until the archive has been parsed, so nothing is shown when the path is
        // missing or unreadable and the dialog dismisses itself.
        root.setVisibility(View.GONE);
        // A null path or a file that does not exist dismisses the dialog at once.
        if (null != apkPath && new File(apkPath).exists()) {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (null == info) {
                dismissAllowingStateLoss();
                return;
            }
            // Pointing both source paths at the archive lets loadLabel and loadIcon read resources
            // from the APK that is not yet installed.
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
            String appName = info.applicationInfo.loadLabel(pm).toString();
            Drawable icon = info.applicationInfo.loadIcon(pm);
            packageName = info.packageName;

            // 未安装或已安装版本更低时显示安装按钮
            boolean needInstall = true;
            // getPackageInfo throws when the package is not installed, and the empty catch leaves
            // needInstall true. If it is installed, an installed versionCode of 5 against an
            // archive of 5 shows uninstall and open, while an archive of 6 shows install.
            try {
                PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
                if (null != pInfo) {
                    if (pInfo.versionCode >= info.versionCode) {
                        needInstall = false;
                    }
                }
            } catch (Exception e) {
            }

            root.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
            titleView.setText(appName);
            if (needInstall) {
                installButton.setVisibility(View.VISIBLE);
                uninstallButton.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);
            } else {
                installButton.setVisibility(View.GONE);
                uninstallButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.VISIBLE);
            }
            // Applied last, after the buttons are shown or hidden, because it needs getView() and
            // the cached buttons.
            onTheme();
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackground(null);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_apk, container);
        root = (LinearLayout) view;
        iconView = view.findViewById(R.id.dialog_icon);
        titleView = view.findViewById(R.id.dialog_title);
        installButton = view.findViewById(R.id.dialog_btn_install);
        uninstallButton = view.findViewById(R.id.dialog_btn_uninstall);
        openButton = view.findViewById(R.id.dialog_btn_open);
        return view;
    }

    /**
     * Reads the saved theme each time it runs and recolours the background, the div_one divider
     * and all three buttons; the view must already exist.
     */
    public void onTheme() {
        ThemeManager.ThemeStyle s = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        getView().setBackgroundResource(s.dialogBackground);
        getView().findViewById(R.id.div_one).setBackgroundColor(s.surfaceColor);
        installButton.setTextColor(s.dialogSubtextColor);
        openButton.setTextColor(s.dialogSubtextColor);
        uninstallButton.setTextColor(s.dialogSubtextColor);
        installButton.setBackgroundResource(s.dialogButtonBackground);
        openButton.setBackgroundResource(s.dialogButtonBackground);
        uninstallButton.setBackgroundResource(s.dialogButtonBackground);
    }

    /**
     * Shared by all three buttons. It dismisses first and picks the action by comparing the
     * clicked view with the cached buttons; any failure to start an activity is caught and
     * ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
            if (v == installButton) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The authority is this app's package name plus .fileprovider, and the read grant
                // added below lets the installer open the content URI.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(apkPath));
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity.startActivity(install);
                } catch (Exception e) {
                }
            } else if (v == uninstallButton) {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            } else if (v == openButton) {
                try {
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    };
}
