/*
 * A dialog shows a sniffed live stream's title, an optional resolution picker and two buttons, one
 * to clear and one to download. The caller must pass the entity through setDatas before the dialog
 * is shown, because onActivityCreated dismisses the dialog at once if no entity is set. Choosing a
 * resolution writes multiIndex and realUrl back into that same entity, so the object later given
 * to onDownload carries the user's choice. The download button first runs checkSDCard, which can
 * ask for storage permission and keep the dialog open.
 */
package com.dratenex.browser.views;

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

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.affairs.sniffer.SnifferResultEntity;
import com.dratenex.browser.primary.Global;

import belderio.CLActivity;
import belderio.CLDialog;

public class DialogLiveSelector extends CLDialog {

    private TextView tvTitle;
    private TextView tvContent;
    private LinearLayout mrContainer;
    private TextView tvMr;
    private TextView btnClear;
    private TextView btnOk;

    private LinearLayout llRoot;

    /**
     * Shared with the caller and changed in place: multiIndex and realUrl are overwritten here.
     */
    private SnifferResultEntity data;

    /**
     * Set only in onActivityCreated; checkSDCard reads a string resource through it, so that
     * method relies on this having been assigned.
     */
    private Activity cc;

    private Eventer listener;

    public void setListener(Eventer lis) {
        listener = lis;
    }

    /**
     * The dialog dismisses before the listener runs, and any exception from either step is
     * swallowed.
     */
    private View.OnClickListener listenerClear = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onClear();
                }
            } catch (Exception ignored) {

            }
        }
    };

    private View.OnClickListener listenerOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A false result means permission is still pending, so the dialog stays open and
            // onDownload is not called; the user has to press download again once access is
            // granted.
            if (!checkSDCard()) {
                return;
            }
            try {
                dismissAllowingStateLoss();
                if (listener != null) {
                    // The boolean returned by onDownload is not used here.
                    listener.onDownload(data);
                }
            } catch (Exception ignored) {

            }
        }
    };

    private View.OnClickListener listenerMr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no resolution list the click does nothing; onActivityCreated also hides this
            // container in that case.
            if (data.multiResolutions != null && data.multiResolutions.size() > 0) {
                DialogDLMRSelector dialogDLMRSelector = new DialogDLMRSelector();
                dialogDLMRSelector.setData(data.multiResolutions, data.multiIndex, new DialogDLMRSelector.Eventer() {
                    @Override
                    public void onSelect(int index) {
                        data.multiIndex = index;
                        // The label prefers the resolution text and falls back to quality when
                        // resolution is null.
                        if (data.multiResolutions.get(data.multiIndex).resolution != null) {
                            tvMr.setText(data.multiResolutions.get(data.multiIndex).resolution);
                        } else {
                            tvMr.setText(data.multiResolutions.get(data.multiIndex).quality);
                        }
                        // Keeping realUrl in step with the selected index makes a later download
                        // use the chosen stream.
                        data.realUrl = data.multiResolutions.get(data.multiIndex).url;
                    }
                });
                if (getParentFragmentManager() != null) {
                    dialogDLMRSelector.show(getParentFragmentManager(), "mrselector");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        llRoot = (LinearLayout) inflater.inflate(R.layout.live_preselector, container);
        tvTitle = llRoot.findViewById(R.id.live_title);
        tvContent = llRoot.findViewById(R.id.live_content);
        mrContainer = llRoot.findViewById(R.id.live_mr_container);
        // The whole row is clickable, not only the label inside it.
        mrContainer.setOnClickListener(listenerMr);

        tvMr = mrContainer.findViewById(R.id.live_mr_content);

        btnClear = llRoot.findViewById(R.id.live_clear);
        btnClear.setOnClickListener(listenerClear);
        btnOk = llRoot.findViewById(R.id.live_dl);
        btnOk.setOnClickListener(listenerOk);
        return llRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cc = getActivity();

        // Without an entity there is nothing to show, so the dialog closes itself instead of
        // leaving empty views.
        if (data == null) {
            dismissAllowingStateLoss();
            return;
        }
        if (data.multiResolutions != null && data.multiResolutions.size() > 0) {
            mrContainer.setVisibility(View.VISIBLE);
            // The first label always shows quality, while a later pick in the selector prefers
            // resolution, so the same entry can read differently before and after a choice.
            // multiIndex must already be a valid position in the list.
            tvMr.setText(data.multiResolutions.get(data.multiIndex).quality);
            // realUrl is seeded from the current index so a download without any picker
            // interaction still has a URL.
            data.realUrl = data.multiResolutions.get(data.multiIndex).url;
        } else {
            mrContainer.setVisibility(View.GONE);
        }

        tvContent.setText(data.title);

        // Theming runs last because it needs the bound views and getView().
        onTheme();
    }

    public void onTheme() {
        ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        // The background goes on the root view, and onCreateDialog clears the window's own
        // background so this resource is what shows.
        getView().setBackgroundResource(entity.dialogBgRes);
        tvTitle.setTextColor(entity.dialogTextColor);
        btnClear.setTextColor(entity.dialogBtnColor);
        btnOk.setTextColor(entity.dialogBtnColor);
        btnClear.setBackgroundResource(entity.dialogBtnBgRes);
        btnOk.setBackgroundResource(entity.dialogBtnBgRes);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed whenever the fragment pauses, so it does not outlive the screen
        // going to the background.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed so only the inflated layout is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackground(null);
        return dialog;
    }

    public void setDatas(SnifferResultEntity data) {
        this.data = data;
    }

    /**
     * Returns true when the Android 10 check passes or storage permission is already held, after
     * creating the folders and sending a restart request over IPC. Otherwise it returns false
     * after either showing the confirm dialog or starting a permission request.
     */
    public boolean checkSDCard() {
        if (Global.IsAndroid10()) {
            return true;
        } else {
            CLActivity acy = (CLActivity) getActivity();
            if (!acy.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogConfirm confirm = new DialogConfirm();
                // Confirming sends the user to the app settings screen, and cancelling does
                // nothing.
                confirm.setMsgWithCallback(cc.getString(R.string.str_permission), new DialogConfirm.ConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        acy.goAppSetting();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // When the rationale flag is set, the explanation dialog is shown instead of
                // prompting again.
                if (acy.checkPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    confirm.show(acy.getSupportFragmentManager(), "perm");
                } else {
                    acy.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CLActivity.EventPermissions() {
                        @Override
                        public void onRequestPermissionsResult(String[] permission, int[] result) {
                            // Only a single granted result counts; an empty or denied result skips
                            // folder creation.
                            if (result.length == 1 && result[0] == PackageManager.PERMISSION_GRANTED) {
                                if (!Global.DirRoot.exists()) {
                                    Global.DirRoot.mkdir();
                                }
                                if (!Global.DirMedia.exists()) {
                                    Global.DirMedia.mkdir();
                                }
                                if (!Global.DirPicture.exists()) {
                                    Global.DirPicture.mkdir();
                                }
                                if (!Global.DirOther.exists()) {
                                    Global.DirOther.mkdir();
                                }
                                if (!Global.DirVideoThumbCache.exists()) {
                                    Global.DirVideoThumbCache.mkdir();
                                }
                                if (!Global.DirLive.exists()) {
                                    Global.DirLive.mkdir();
                                }
                                // The same restart request is sent after a grant as on the path
                                // where permission was already held.
                                ClientIPC.Request(Global.CMD_DOWNLOAD, "restart", null);
                            } else if (!acy.checkPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Denied with no rationale means the system will not prompt again,
                                // so the user is sent to the app settings instead.
                                confirm.show(acy.getSupportFragmentManager(), "perm");
                            }
                        }
                    });
                }
                return false;
            }
        }

        // Each folder is created only when missing, so repeated calls are harmless.
        if (!Global.DirRoot.exists()) {
            Global.DirRoot.mkdir();
        }
        if (!Global.DirMedia.exists()) {
            Global.DirMedia.mkdir();
        }
        if (!Global.DirPicture.exists()) {
            Global.DirPicture.mkdir();
        }
        if (!Global.DirOther.exists()) {
            Global.DirOther.mkdir();
        }
        if (!Global.DirVideoThumbCache.exists()) {
            Global.DirVideoThumbCache.mkdir();
        }
        ClientIPC.Request(Global.CMD_DOWNLOAD, "restart", null);
        return true;
    }

    /**
     * onClear fires after the clear button closes the dialog, and onDownload receives the entity
     * with realUrl set to the current choice.
     */
    public interface Eventer {
        void onClear();

        boolean onDownload(SnifferResultEntity data);
    }

}
