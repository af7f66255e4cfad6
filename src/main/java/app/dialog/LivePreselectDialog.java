/*
 * Shows a sniffed media item before download: its title, an optional resolution choice, and clear
 * and download buttons. The caller sets the entity and callback before showing the dialog.
 * onCreateView inflates the layout and wires the listeners, and onActivityCreated fills the views
 * from the entity, or dismisses if none was set, then applies the theme. Picking a resolution
 * writes resolutionCount and redirectUrl back onto the same entity, so onConfirm receives the
 * edited object. Download only proceeds once checkStorageAndPrepare returns true, and any pause
 * dismisses the dialog.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dratenex.browser.R;

import app.bus.EventBus;
import app.sniff.SnifferEntity;
import app.storage.StoragePaths;
import app.theme.ThemeManager;
import app.util.BaseDialogFragment;
import belderio.CLActivity;

public class LivePreselectDialog extends BaseDialogFragment {
    /**
     * Set through setPreselector before showing. It is edited in place by the resolution selector,
     * so the caller's own reference sees the chosen resolution too.
     */
    private SnifferEntity preselector;
    /**
     * Assigned only in onActivityCreated; checkStorageAndPrepare reads a string through it, so
     * that method relies on onActivityCreated having run.
     */
    private Activity activity;
    private LinearLayout container;
    private TextView titleView;
    private TextView contentView, clearView, dlView;
    private LinearLayout mrContainer;
    private TextView mrContent;
    private PreselectCallback callback;

    private View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Dismisses first, then notifies the callback; any exception from either step is
                // swallowed.
                dismissAllowingStateLoss();
                if (callback != null)
                    callback.onClear();
            } catch (Exception e) {

            }
        }
    };

    private View.OnClickListener dlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When storage is not ready this returns false, so the dialog stays open and onConfirm
            // is not called; the user has to tap again after the permission flow completes.
            if (checkStorageAndPrepare()) {
                try {
                    dismissAllowingStateLoss();
                    if (null != callback) {
                        callback.onConfirm(preselector);
                    }
                } catch (Exception e) {

                }
            }
        }
    };

    private View.OnClickListener mrClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same guard as in onActivityCreated: with no resolutions the row is hidden, and taps
            // do nothing.
            if (preselector.resolutions != null && preselector.resolutions.size() > 0) {
                DownloadPreselectorDialog s = new DownloadPreselectorDialog();
                s.setData(preselector.resolutions, preselector.resolutionCount, new DownloadPreselectorDialog.SelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        // The selected index becomes the entity's resolutionCount. The label
                        // prefers the item's tag and falls back to its url; for example, picking
                        // index 2 whose tag is null shows item 2's url. redirectUrl takes that
                        // item's resolution field.
                        preselector.resolutionCount = index;
                        if (preselector.resolutions.get(preselector.resolutionCount).tag != null) {
                            mrContent.setText(preselector.resolutions.get(preselector.resolutionCount).tag);
                        } else {
                            mrContent.setText(preselector.resolutions.get(preselector.resolutionCount).url);
                        }
                        preselector.redirectUrl = preselector.resolutions.get(preselector.resolutionCount).resolution;
                    }
                });
                if (getParentFragmentManager() != null)
                    s.show(getParentFragmentManager(), "mrselector");
            }
        }
    };

    /**
     * Implemented by the caller; onConfirm receives the entity with any resolution choice already
     * applied.
     */
    public interface PreselectCallback {
        boolean onConfirm(SnifferEntity content);

        void onClear();
    }

    // Returns true when storage can be written; otherwise asks for the write permission and returns false.
    public boolean checkStorageAndPrepare() {
        if (StoragePaths.isAvailable()) {
            return true;
        }
        // The cast requires the hosting activity to be a CLActivity.
        final CLActivity clActivity = (CLActivity) getActivity();
        if (!clActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Built once so it can be shown both when a rationale is due and after a later denial;
            // confirming opens the app settings.
            ConfirmDialog confirm = new ConfirmDialog();
            confirm.setTitleAndCallback(activity.getString(R.string.str_permission), new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    clActivity.openAppSettings();
                }

                @Override
                public void onCancel() {

                }
            });
            // When a rationale is due, the explanation dialog is shown instead of asking the
            // system directly.
            if (clActivity.shouldShowPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                confirm.show(clActivity.getSupportFragmentManager(), "perm");
            } else {
                clActivity.requestPermissionsWithCallback(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CLActivity.PermissionResultCallback() {
                    @Override
                    public void onPermissionResult(String[] permissions, int[] paramResults) {
                        // If request is cancelled, the result arrays are empty.
                        if (paramResults.length == 1 && paramResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // On grant, every storage directory that does not yet exist is
                            // created, and an event with code 1002 and "restart" is posted.
                            if (!StoragePaths.rootDir.exists())
                                StoragePaths.rootDir.mkdir();
                            if (!StoragePaths.cacheDir.exists())
                                StoragePaths.cacheDir.mkdir();
                            if (!StoragePaths.downloadDir.exists())
                                StoragePaths.downloadDir.mkdir();
                            if (!StoragePaths.mediaDir.exists())
                                StoragePaths.mediaDir.mkdir();
                            if (!StoragePaths.tempDir.exists())
                                StoragePaths.tempDir.mkdir();
                            if (!StoragePaths.logDir.exists())
                                StoragePaths.logDir.mkdir();
                            EventBus.post(1002, "restart", null);
                        } else if (!clActivity.shouldShowPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Denied with no rationale means the system will not prompt again, so
                            // the user is sent to the app settings instead.
                            confirm.show(clActivity.getSupportFragmentManager(), "perm");
                        }
                    }
                });
            }
            // Returns false on every path without the permission, even if it is granted later,
            // because the result arrives asynchronously through the callback.
            return false;
        } else {
            // Permission is held but storage was reported unavailable, so the directories are
            // created here, the restart event is posted, and the download is allowed to go ahead.
            if (!StoragePaths.rootDir.exists())
                StoragePaths.rootDir.mkdir();
            if (!StoragePaths.cacheDir.exists())
                StoragePaths.cacheDir.mkdir();
            if (!StoragePaths.downloadDir.exists())
                StoragePaths.downloadDir.mkdir();
            if (!StoragePaths.mediaDir.exists())
                StoragePaths.mediaDir.mkdir();
            if (!StoragePaths.tempDir.exists())
                StoragePaths.tempDir.mkdir();
            EventBus.post(1002, "restart", null);
            return true;
        }
    }

    public void setPreselector(SnifferEntity e) {
        preselector = e;
    }

    public void setCallback(PreselectCallback c) {
        callback = c;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // With no entity there is nothing to show, so the dialog closes itself.
        if (preselector == null) {
            dismissAllowingStateLoss();
            return;
        } else {
            // resolutionCount must be a valid index into resolutions. The initial label always
            // shows the url, while a later selection prefers the tag.
            if (preselector.resolutions != null && preselector.resolutions.size() > 0) {
                mrContainer.setVisibility(View.VISIBLE);
                mrContent.setText(preselector.resolutions.get(preselector.resolutionCount).url);
                preselector.redirectUrl = preselector.resolutions.get(preselector.resolutionCount).resolution;
            } else {
                mrContainer.setVisibility(View.GONE);
            }
            contentView.setText(preselector.title);
        }
        onTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Drops the default title and clears the window's decor background, so that only the
        // themed layout background set in onTheme is visible.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // hide the default title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackground(null);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the returned view is a LinearLayout; the listeners wired here expect
        // preselector to be set by the time they fire.
        this.container = (LinearLayout) inflater.inflate(R.layout.live_preselector, container);
        titleView = (TextView) this.container.findViewById(R.id.live_title);
        contentView = (TextView) this.container.findViewById(R.id.live_content);
        mrContainer = (LinearLayout) this.container.findViewById(R.id.live_mr_container);
        mrContainer.setOnClickListener(mrClickListener);
        mrContent = (TextView) mrContainer.findViewById(R.id.live_mr_content);
        clearView = this.container.findViewById(R.id.live_clear);
        clearView.setOnClickListener(clearListener);
        dlView = this.container.findViewById(R.id.live_dl);
        dlView.setOnClickListener(dlListener);

        return this.container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause closes the dialog; the state-loss variant avoids failing if state has already
        // been saved.
        dismissAllowingStateLoss();
    }

    /**
     * Reads the saved theme and recolours the title, buttons and background. getView must be
     * non-null, so this only works after onCreateView; contentView and mrContent are not restyled.
     */
    public void onTheme() {
        int themeId = ThemeManager.getSavedTheme();
        ThemeManager.ThemeStyle themeStyle = ThemeManager.styleFor(themeId);
        getView().setBackgroundResource(themeStyle.dialogBackground);

        titleView.setTextColor(themeStyle.dialogTextColor);
        clearView.setTextColor(themeStyle.dialogSubtextColor);
        dlView.setTextColor(themeStyle.dialogSubtextColor);
        clearView.setBackgroundResource(themeStyle.dialogButtonBackground);
        dlView.setBackgroundResource(themeStyle.dialogButtonBackground);
    }
}
