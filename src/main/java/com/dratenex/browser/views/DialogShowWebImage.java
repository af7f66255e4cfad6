/*
 * Shows a web image full-screen in a dialog fragment, with zoom, a share action and a
 * save-to-storage action. onCreateView builds the whole view tree in code, with a centred spinner
 * and a hidden action bar, and onActivityCreated then starts a Glide download of the URL into a
 * cached file. When the download succeeds, the spinner is removed, the bar is shown and the file
 * is kept in imageFile, which saving and tap-to-toggle both need. Saving copies that file into
 * Global.DirPicture after checkSDCard, whose permission request is routed back through a stored
 * callback keyed by a fixed request code.
 */
package com.dratenex.browser.views;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.primary.Global;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import belderio.CL;
import belderio.CLActivity;
import belderio.CLDialog;
import belderio.CLFileSystem;
import belderio.CLToast;
import app.util.CommonUtil;
import belderio.photoview.PhotoView;
import belderio.widget.CLWait;

public class DialogShowWebImage extends CLDialog {
    private FrameLayout flMain;
    private ImageView btnClose,btnShare,btnDownload;
    private PhotoView ivPicture;
    private LinearLayout llBottomBar;
    private CLWait waiter;
    /**
     * One listener serves all four clickable views and tells them apart by reference. Any
     * exception thrown inside it is swallowed, so a failing click simply does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            File target;

            try {
                if (v == btnClose) {
                    // The state-loss variant avoids the exception a normal dismiss throws when the
                    // host has already saved its state.
                    DialogShowWebImage.this.dismissAllowingStateLoss();
                } else if (v == btnShare) {
                    // Shares the URL as text rather than the file, so it works before the download
                    // has finished.
                    CL.ShareText(getActivity(), null, imageUrl);
                    FlurryAnalytics.OnShare("url");
                } else if (v == btnDownload) {
                    // checkSDCard may start a permission prompt and return false. In that case the
                    // user has to tap again once access is granted. imageFile stays null until
                    // onResourceReady runs.
                    if (checkSDCard()==false || imageFile == null || imageFile.exists() == false)
                        return;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true; // obtain information without load image to system
                    // With inJustDecodeBounds set, only the header is read and outMimeType is
                    // filled in. A format the decoder cannot read leaves it null, and the
                    // resulting exception ends the click in the catch below.
                    BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

                    String sesstion = null;
                    String mimeType = options.outMimeType;
                    // Keeps the subtype as the file extension, for example "image/png" gives
                    // "png".
                    if (mimeType.indexOf('/') >= 0)
                        sesstion = mimeType.substring(mimeType.indexOf('/') + 1);

                    // The name comes from the file's content hash, so saving the same image twice
                    // maps to the same target path.
                    String fname = CommonUtil.fileMd5(imageFile);
                    if (sesstion == null) {
                        target = new File(Global.DirPicture, fname);
                    } else {
                        target = new File(Global.DirPicture, fname + "." + sesstion);
                    }
                    // An existing copy is not overwritten, but the success toast still shows.
                    if (target.exists() == false) {
                        CLFileSystem.Copy_File(imageFile, target);
                    }
                    CLToast.Show(getActivity(), getActivity().getString(R.string.str_store_success), false);
                    FlurryAnalytics.OnDownload("picture", sesstion);
                } else if (v == ivPicture) {
                    // Taps before the image has loaded are ignored, so the bar stays as
                    // onResourceReady set it.
                    if (imageFile == null)
                        return;
                    // The close button and the bar are always toggled together, using the close
                    // button's visibility as the current state.
                    if (btnClose.getVisibility() == View.VISIBLE) {
                        btnClose.setVisibility(View.GONE);
                        llBottomBar.setVisibility(View.GONE);
                    } else {
                        btnClose.setVisibility(View.VISIBLE);
                        llBottomBar.setVisibility(View.VISIBLE);
                    }
                }
            }catch(Exception e){}
        }
    };
    /**
     * The file Glide downloaded to. It is set on the UI thread when the download succeeds, and
     * null means nothing has loaded yet.
     */
    private File imageFile;
    /**
     * Read from the "url" argument. Callers must pass an arguments bundle containing it.
     */
    private String imageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These sizes are in dp and are converted to pixels by CL.DipToPix further down, before
        // any view uses them.
        int marginX = 15;
        int btnWidth = 48;
        int marginLR = 8;
        int padding = 14;

        Bundle args = getArguments();
        imageUrl = args.getString("url");

        flMain = new FrameLayout(getActivity());
        flMain.setBackgroundColor(0xFF000000);

        // Added first, so the buttons, bar and spinner added later draw above the image.
        ivPicture = new PhotoView(getActivity());
        ivPicture.setLayoutParams(CL.GetLPMM());
        ivPicture.setOnClickListener(clickListener);
        flMain.addView(ivPicture);

        marginX = CL.DipToPix(getActivity(), marginX);
        btnWidth = CL.DipToPix(getActivity(), btnWidth);
        marginLR = CL.DipToPix(getActivity(), marginLR);
        padding = CL.DipToPix(getActivity(), padding);

        btnClose = new ImageView(getActivity());
        btnClose.setLayoutParams(CL.GetFLLP(btnWidth, btnWidth, Gravity.TOP | Gravity.LEFT, marginLR, marginX, 0, 0));
        btnClose.setBackgroundResource(R.drawable.grey_bound3);
        btnClose.setImageResource(R.mipmap.icon_player_close);
        btnClose.setPadding(padding, padding, padding, padding);
        btnClose.setOnClickListener(clickListener);
        flMain.addView(btnClose);

        llBottomBar = new LinearLayout(getActivity());
        llBottomBar.setOrientation(LinearLayout.VERTICAL);
        llBottomBar.setLayoutParams(CL.GetFLLP(btnWidth, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, marginX, marginLR));
        llBottomBar.setBackgroundResource(R.drawable.grey_bound3);
        // Stays hidden until the download succeeds. If loading fails it never appears.
        llBottomBar.setVisibility(View.GONE);
        flMain.addView(llBottomBar);

        btnShare = new ImageView(getActivity());
        btnShare.setLayoutParams(CL.GetLLLP(LinearLayout.LayoutParams.MATCH_PARENT, btnWidth, 0f, 0, marginLR, 0, marginX));
        btnShare.setImageResource(R.mipmap.icon_share_white);
        btnShare.setPadding(marginLR, marginLR, marginLR, marginLR);
        btnShare.setOnClickListener(clickListener);
        llBottomBar.addView(btnShare);

        btnDownload = new ImageView(getActivity());
        btnDownload.setLayoutParams(CL.GetLLLP(LinearLayout.LayoutParams.MATCH_PARENT, btnWidth, 0f, 0, marginX, 0, marginLR));
        btnDownload.setImageResource(R.mipmap.icon_download_white);
        btnDownload.setPadding(marginLR, marginLR, marginLR, marginLR);
        btnDownload.setOnClickListener(clickListener);
        llBottomBar.addView(btnDownload);

        // Shown while the download runs and removed from the frame once the image is ready. On
        // failure it is left spinning.
        waiter = new CLWait(getActivity());
        waiter.setLayoutParams(CL.GetFLLP(CL.DipToPix(getActivity(), 32), CL.DipToPix(getActivity(), 32), Gravity.CENTER, 0, 0, 0, 0));
        waiter.setColor(0xFFFF0000);
        flMain.addView(waiter);

        return flMain;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The download starts only here, because its callbacks use getActivity() and the views
        // built in onCreateView.
        requestData();
    }

    private void requestData() {
        // download() fetches the URL into a File rather than a bitmap. submit() uses no view
        // target, so results arrive only through this listener. Returning true marks each event as
        // handled.
        Glide.with(this).download(imageUrl).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<File> target, boolean b) {
                // Failure only shows a toast. imageFile stays null, so saving and toggling stay
                // inert.
                CLToast.Show(getActivity(), getActivity().getString(R.string.str_open_picture_failed), false);
                return true;
            }

            @Override
            public boolean onResourceReady(final File file, Object o, Target<File> target, DataSource dataSource, boolean b) {
                // A submit() request may report results off the main thread, so all view changes
                // are posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the fragment has been detached by the time the post
                        // runs.
                        if (isDetached() == false) {
                            waiter.setVisibility(View.GONE);
                            flMain.removeView(waiter);
                            llBottomBar.setVisibility(View.VISIBLE);
                            imageFile = file;
                            // A second Glide request decodes the downloaded file into the zoomable
                            // view.
                            Glide.with(DialogShowWebImage.this).load(file).into(ivPicture);
                        }
                    }
                });
                return true;
            }
        }).submit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomDialog dialog = new CustomDialog(getActivity());
        // The no-title feature has to be requested before content is added, and the fragment adds
        // its view later.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private class CustomDialog extends Dialog {
        public CustomDialog(Context context) {
            super(context);
        }

        @Override
        public void show() {
            super.show();
            // Window attributes are changed after super.show() so that the full-screen size, fill
            // gravity, translucent backdrop and zero padding apply to the window that is now
            // showing.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.LEFT | Gravity.RIGHT | Gravity.TOP | Gravity.BOTTOM;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setBackgroundColor(0x88000000);
            getWindow().getDecorView().setPadding(0,0,0,0);
        }
    }

    /**
     * Returns true when pictures can be written now. It returns false when a permission dialog or
     * prompt has been started instead.
     */
    public boolean checkSDCard() {
        if (Global.IsAndroid10()) {
            return true;
        } else {
            if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
                // Built in advance because it is needed in two cases: when a rationale is due, and
                // after a denial the system will not ask about again. Confirming opens the app's
                // settings page.
                DialogConfirm dlg = new DialogConfirm();
                dlg.setMsgWithCallback(getActivity().getApplicationContext().getString(R.string.str_permission),
                        new DialogConfirm.ConfirmEvent() {
                            @Override
                            public void onConfirm() {
                                goAppSetting();
                            }
                            @Override
                            public void onCancel() {
                            }
                        });
                // A rationale means the user has denied access before, so an explanation is shown
                // instead of the system prompt.
                if (checkPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    dlg.show(getParentFragmentManager(), "perm");
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CLActivity.EventPermissions() {
                        @Override
                        public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                            // A grant only prepares the directories and sends the command. It does
                            // not save the image, so the user has to tap save again.
                            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                if (Global.DirRoot.exists() == false)
                                    Global.DirRoot.mkdir();
                                if (Global.DirMedia.exists() == false)
                                    Global.DirMedia.mkdir();
                                if (Global.DirPicture.exists() == false)
                                    Global.DirPicture.mkdir();
                                if (Global.DirOther.exists() == false)
                                    Global.DirOther.mkdir();
                                if (Global.DirVideoThumbCache.exists() == false)
                                    Global.DirVideoThumbCache.mkdir();
                                if (Global.DirLive.exists() == false)
                                    Global.DirLive.mkdir();
                                ClientIPC.Request(Global.CMD_DOWNLOAD, "restart", null);
                            } else if (!checkPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Denied with no rationale means the system will not prompt again,
                                // so the user is sent to the app settings instead.
                                dlg.show(getParentFragmentManager(), "perm");
                            }
                        }
                    });
                }
                return false;
            }

            // Each mkdir creates a single level, so DirRoot has to exist before its subdirectories
            // are made. This path does not create DirLive, which the grant callback does.
            if (Global.DirRoot.exists()==false)
                Global.DirRoot.mkdir();
            if (Global.DirMedia.exists()==false)
                Global.DirMedia.mkdir();
            if (Global.DirPicture.exists()==false)
                Global.DirPicture.mkdir();
            if (Global.DirOther.exists()==false)
                Global.DirOther.mkdir();
            if (Global.DirVideoThumbCache.exists()==false)
                Global.DirVideoThumbCache.mkdir();
            // Sent on every save while access is already held, not only after a new grant.
            ClientIPC.Request(Global.CMD_DOWNLOAD, "restart", null);
            return true;
        }
    }

    public boolean checkPermission(String permissionStr) {
        // Asks the package manager whether this app's own package holds the permission.
        int permission_check = getActivity().getPackageManager().checkPermission(permissionStr, getActivity().getPackageName());

        if (permission_check == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkPermissionRationale(String permissionStr) {
        // Delegates to the fragment's own rationale check for the given permission.
        return shouldShowRequestPermissionRationale(permissionStr);
    }

    /**
     * There is only one pending slot, so a newer request replaces the callback of an older one.
     */
    private CLActivity.EventPermissions crt_req_permission = null;
    public void requestPermissions(String[] permissions, CLActivity.EventPermissions event) {
        // A null callback makes no request at all.
        if (event == null)
            return;

        crt_req_permission = event;
        // Calls the framework overload that takes an int request code, so the result comes back to
        // onRequestPermissionsResult below.
        requestPermissions(permissions, DialogShowWebImage.REQUEST_PERMISSIONS_ID);
    }
    static private final int REQUEST_PERMISSIONS_ID =  2001;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for other request codes are ignored. The stored callback stays set after it has
        // run.
        if (requestCode == DialogShowWebImage.REQUEST_PERMISSIONS_ID) {
            if (crt_req_permission != null) {
                crt_req_permission.onRequestPermissionsResult(permissions, grantResults);
            }
        }
    }

    public void goAppSetting() {
        // Opens this app's system details page, where the user can grant the permission by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
