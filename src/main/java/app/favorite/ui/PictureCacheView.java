/*
 * Shows the image files in the app's picture directory as a three-column grid inside a
 * FrameLayout, with an empty-state view and an optional theme overlay on top. When the view is
 * first attached, one background scan builds DownloadEntry items. The scan rebuilds the type-3
 * share records, keyed by file size and modification time, and posts the finished list to the UI
 * thread. The shared pictures list and each entry's flagW field drive both the adapter and
 * multi-select mode, while selectedCount tracks how many entries are flagged. The menu opened by
 * showMenu leads to multi-select delete, clear-all and, on scoped storage, export to a folder the
 * user picks.
 */
package app.favorite.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.primary.AcyMy;
import com.bumptech.glide.Glide;

import barcode.ScanResult;
import app.dialog.ConfirmDialog;
import app.dialog.ExportDialog;
import app.dialog.LoadingDialog;
import app.dialog.PictureDetailFragment;
import documents.TreeDocument;
import app.download.DownloadEntry;
import imageload.ImageRequestOptions;
import belderio.CLActivity;
import belderio.media.PlayerView;
import media.player.PlayerEngine;
import popup.ActionMenuDialog;
import popup.ArrowBackground;
import qrcode.QrScanCallback;
import qrcode.QrScanTask;
import storage.StoragePaths;
import app.theme.ThemeManager;
import app.util.CommonUtil;
import app.util.Logger;
import app.util.TextViewFactory;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PictureCacheView extends FrameLayout {
    private AcyMy activity;
    private RecyclerView recyclerView;
    private PictureHistoryAdapter adapter;
    private View emptyView;
    private ArrowBackground popupBackground;
    private ArrowBackground menuBackground;
    /**
     * Holds DownloadEntry items in display order. The adapter, selection, deletion and the detail
     * fragment all work on this one list object, and the fragment receives it by reference rather
     * than as a separate list.
     */
    private ArrayList pictures = new ArrayList<>();//所有文件
    private DBModel.ShareModel shareModel = new DBModel.ShareModel();//share数据库
    private PictureDetailFragment pictureDetailFragment;
    private GridLayoutManager gridLayoutManager;
    /**
     * Gap between cells in pixels, set to 2dp in the constructor. The item decoration reads this
     * field at layout time, so it sees the value even though the decoration is added before the
     * assignment.
     */
    private int itemsize;
    /**
     * Height of each grid cell in pixels, derived from the shorter screen side in the constructor.
     */
    private float itemsizef;
    private ImageRequestOptions imageRequestOptions;
    private LinearLayout menulayout;
    private PopupWindow menupopup;
    private PopupWindow selectallpopup;
    private ImageView selectarrow;
    private TextView selectalltext;
    private TextView mutilseldipcount;
    private boolean inSelectMode;

    public PictureCacheView(@NonNull AcyMy context) {
        super(context);
        activity = context;
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.single_recycler_view, null);
        recyclerView.setLayoutParams(Logger.matchParentParams());
        gridLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Each cell gets an itemsize gap on its left and bottom. Cells in the first column
        // (positions 0, 3, 6, …) get no left gap because the RecyclerView's own left padding
        // already provides it.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = itemsize;
                outRect.bottom = itemsize;
                if (parent.getChildLayoutPosition(view) % 3 == 0) {
                    outRect.left = 0;
                }
            }
        });
        adapter = new PictureHistoryAdapter();
        recyclerView.setAdapter(adapter);
        addView(recyclerView);

        emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_no_content, this, false);
        emptyView.setVisibility(GONE);
        addView(emptyView);
        itemsize = Logger.dp2px(activity, 2);
        int[] screensize = Logger.screenSize(activity);
        //根据屏幕较小边计算单元格大小
        int pictureboxsize = screensize[0] < screensize[1] ? screensize[0] : screensize[1];
        itemsizef = ((float) (pictureboxsize - itemsize * 2)) / 3;
        // The bottom padding is 0 because every cell already carries a bottom offset from the
        // decoration.
        recyclerView.setPadding(itemsize, itemsize, itemsize, 0);
        imageRequestOptions = new ImageRequestOptions().centerCrop();


        menulayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popmenu_menu_history, null);
        menulayout.setLayoutParams(Logger.layoutParams(-2, -2));
        menulayout.findViewById(R.id.fh_menu_mdel).setOnClickListener(multiSelectListener);
        menulayout.findViewById(R.id.fh_menu_clear).setOnClickListener(clearListener);
        // The export entry is wired only on scoped storage; otherwise the entry and its divider
        // are hidden.
        if (StoragePaths.isScopedStorage()) {
            menulayout.findViewById(R.id.fh_menu_export).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menupopup != null && menupopup.isShowing())
                        menupopup.dismiss();
                    // Lets the user choose a folder through the system document-tree picker, using
                    // request code 333. The result callback treats -1 (Activity.RESULT_OK) with
                    // non-null data as success.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    activity.startForResult(intent, 333, new CLActivity.ActivityResultListener() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            if (resultCode == -1 && data != null) {
                                Uri treeuri = data.getData();
                                TreeDocument dir = TreeDocument.fromTree(activity, treeuri);
                                // Returns silently if the chosen folder cannot be resolved, is not
                                // a writable directory, or if the picture directory holds no plain
                                // files.
                                if (dir == null || !dir.exists() || !dir.isDirectory() || !dir.canWrite()) {
                                    return;
                                }

                                ArrayList picturefiles = new ArrayList();

                                // Unlike the background scan, this collects every plain file
                                // whatever its extension, and skips subdirectories.
                                File[] files = StoragePaths.pictureDir.listFiles();
                                if (files == null || files.length == 0) {
                                    return;
                                }
                                for (int i = 0; i < files.length; i++) {
                                    File file = files[i];
                                    if (file.isFile()) {
                                        picturefiles.add(file);
                                    }
                                }
                                if (picturefiles.isEmpty()) {
                                    return;
                                }
                                ExportDialog exportDialog = new ExportDialog();
                                exportDialog.setExportData(dir, picturefiles);
                                exportDialog.show(activity.getSupportFragmentManager(), "dialog_export");
                            }
                        }
                    });
                }
            });
        } else {
            menulayout.findViewById(R.id.v_div_export).setVisibility(GONE);
            menulayout.findViewById(R.id.fh_menu_export).setVisibility(GONE);
        }
        menuBackground = new ArrowBackground(activity);
        menulayout.setBackground(menuBackground);
        loadingDialog = new LoadingDialog();
        applyTheme();
    }

    /**
     * Enters multi-select mode from the popup menu. The selection bar is inflated on the first use
     * and reused after that, and its back, select-all and delete controls are wired at that point.
     */
    private OnClickListener multiSelectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menupopup != null && menupopup.isShowing())
                menupopup.dismiss();
            if (adapter == null || pictures == null || pictures.size() == 0) {
                ToastUtil.show2(activity, activity.getString(R.string.str_current_no_action), false);
                return;
            }
            // The flag is set before the refresh so that bind() shows a selection icon on every
            // visible cell.
            inSelectMode = true;
            adapter.notifyDataSetChanged();
            if (menubarhistorymulselect == null) {
                menubarhistorymulselect = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.menu_favorite_history_del, null);
                menubarhistorymulselect.findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.hideMenuBar();
                        resetSelectState();
                    }
                });
                selectarrow = menubarhistorymulselect.findViewById(R.id.menu_mul_select);
                selectarrow.setOnClickListener(selectAllPopupListener);
                mutilseldipcount = menubarhistorymulselect.findViewById(R.id.menu_count);
                menubarhistorymulselect.findViewById(R.id.menu_delete).setOnClickListener(deleteListener);
            }
            activity.showMenuBar(menubarhistorymulselect);
        }
    };

    /**
     * Clears flagW on every entry and resets the counter. It writes to mutilseldipcount, which
     * exists only after multiSelectListener has inflated the selection bar, so callers reach this
     * only after select mode has been entered.
     */
    private void resetSelectState() {
        inSelectMode = false;
        if (adapter != null) {
            for (int i = 0; i < pictures.size(); i++) {
                DownloadEntry entry = (DownloadEntry) pictures.get(i);
                entry.flagW = false;
            }
            selectedCount = 0;
            mutilseldipcount.setText(String.valueOf(selectedCount));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a small popup under the select-all arrow. Its single text view is built on first use.
     * The label reads "select all" while fewer than all pictures are flagged, and "cancel select
     * all" otherwise.
     */
    private OnClickListener selectAllPopupListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapter == null || pictures == null || pictures.size() == 0)
                return;
            View anchor = selectarrow;
            if (selectallpopup == null) {
                selectalltext = TextViewFactory.create(activity, Logger.wrapContentParams(), "", 0xff333333, 15f, null);
                selectalltext.setPaddingRelative(Logger.dp2px(activity, 8), 0, Logger.dp2px(activity, 8), 0);
                selectalltext.setMinWidth(Logger.dp2px(activity, 90));
                selectalltext.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                selectalltext.setTextDirection(TEXT_DIRECTION_LOCALE);
                selectalltext.setClickable(true);
                selectalltext.setOnClickListener(selectAllToggleListener);
                selectallpopup = new PopupWindow(selectalltext, ViewGroup.LayoutParams.WRAP_CONTENT, Logger.dp2px(activity, 50), true);
                selectallpopup.setAnimationStyle(R.style.popwindow_scale_from_left_top);
                selectallpopup.setTouchable(true);
                selectallpopup.setBackgroundDrawable(new ColorDrawable(0xffffff));
            }

            if (selectedCount < pictures.size())
                selectalltext.setText(activity.getString(R.string.str_select_all));
            else
                selectalltext.setText(activity.getString(R.string.str_cancel_select_all));

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            if (popupBackground == null)
                popupBackground = new ArrowBackground(activity);
            selectallpopup.setBackgroundDrawable(popupBackground);

            if (!activity.isRightToLeft()) {
                popupBackground.setArrowOffset(0);
                popupBackground.setArrow(ArrowBackground.Direction.TOP, true);
                // The popup's top edge sits five-sixths of the way down the anchor. For example,
                // an anchor at y = 100 with a height of 60 puts the popup at y = 150. It is
                // aligned to the left screen edge, or to the right edge in right-to-left layouts.
                selectallpopup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, location[1] + anchor.getHeight() * 5 / 6);
            } else {
                popupBackground.setArrowOffset(0);
                popupBackground.setArrow(ArrowBackground.Direction.TOP, false);
                selectallpopup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, location[1] + anchor.getHeight() * 5 / 6);
            }
        }
    };
    /**
     * Toggles between all and none. With 5 pictures and 3 flagged, one tap flags all 5 and sets
     * the count to 5; the next tap clears all and sets it to 0.
     */
    private OnClickListener selectAllToggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapter == null || pictures == null || pictures.size() == 0)
                return;
            if (selectallpopup != null && selectallpopup.isShowing()) {
                selectallpopup.dismiss();
            }
            if (selectedCount < pictures.size()) {
                //变成全选
                for (int i = 0; i < pictures.size(); i++) {
                    DownloadEntry entry = (DownloadEntry) pictures.get(i);
                    entry.flagW = true;
                }
                selectedCount = pictures.size();
            } else {
                //变成全不选
                for (int i = 0; i < pictures.size(); i++) {
                    DownloadEntry entry = (DownloadEntry) pictures.get(i);
                    entry.flagW = false;
                }
                selectedCount = 0;
            }
            adapter.notifyDataSetChanged();
            mutilseldipcount.setText(String.valueOf(selectedCount));
        }
    };

    private FrameLayout menubarhistorymulselect;
    private LoadingDialog loadingDialog;
    /**
     * Deletes the flagged pictures after confirmation. The dialog title joins the count between
     * two strings, and nothing happens while the count is 0.
     */
    private View.OnClickListener deleteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedCount == 0) {
                ToastUtil.show2(activity, activity.getString(R.string.str_please_check), false);
                return;
            }
            ConfirmDialog confirm = new ConfirmDialog();
            confirm.setTitleAndCallback(activity.getString(R.string.str_confirm_delete) + selectedCount + activity.getString(R.string.str_picture_item), new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    loadingDialog.show(activity.getSupportFragmentManager(), "wait");
                    // File deletion runs on a worker thread while the loading dialog is shown;
                    // list and view changes are posted back to the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                for (int i = 0; i < pictures.size(); i++) {
                                    DownloadEntry entry = (DownloadEntry) pictures.get(i);
                                    // Only entries that are flagged and have a non-empty path are
                                    // touched, and files that no longer exist are skipped.
                                    if (entry.flagW && !TextUtils.isEmpty(entry.remoteName)) {
                                        File file = new File(entry.remoteName);
                                        if (!file.exists())
                                            continue;
                                        file.delete();
                                    }
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null && loadingDialog.isShowing())
                                            loadingDialog.dismissAllowingStateLoss();
                                        //调整item
                                        for (int i = 0; i < pictures.size(); ) {
                                            DownloadEntry nentry = (DownloadEntry) pictures.get(i);
                                            if (nentry.flagW) {
                                                pictures.remove(i);
                                                i--;
                                            }
                                            i++;
                                        }
                                        adapter.notifyDataSetChanged();
                                        if (pictures == null || pictures.size() == 0)
                                            emptyView.setVisibility(VISIBLE);
                                        // Leaves select mode and hides the selection bar after the
                                        // list has been adjusted.
                                        activity.hideMenuBar();
                                        resetSelectState();
                                        ToastUtil.show2(activity, activity.getString(R.string.str_delete_successs), true);
                                    }
                                });
                            } catch (Exception e) {
                                // On an exception the list is left unchanged, but select mode is
                                // still left and a failure toast is shown.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null && loadingDialog.isShowing())
                                            loadingDialog.dismissAllowingStateLoss();
                                        activity.hideMenuBar();
                                        resetSelectState();
                                        ToastUtil.show2(activity, activity.getString(R.string.str_delete_failer), false);
                                    }
                                });
                            }
                        }
                    }.start();
                }

                @Override
                public void onCancel() {

                }
            });
            confirm.show(activity.getSupportFragmentManager(), "mutilDelete");
        }
    };

    /**
     * Deletes the file of every listed picture after confirmation, then empties the list and shows
     * the empty view. It is reached only from the popup menu, so menupopup already exists when
     * dismiss() is called.
     */
    private OnClickListener clearListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the popup menu before anything else, including the early return for an
            // empty list.
            menupopup.dismiss();
            if (adapter == null || pictures == null || pictures.size() == 0) {
                ToastUtil.show2(activity, activity.getString(R.string.str_current_no_action), false);
                return;
            }
            ConfirmDialog confirm = new ConfirmDialog();
            confirm.setTitleAndCallback(activity.getString(R.string.str_confirm_clean_picture), new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    loadingDialog.show(activity.getSupportFragmentManager(), "wait");
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Entries with an empty path or a missing file are skipped; the
                                // list is still cleared completely afterwards.
                                for (int i = 0; i < pictures.size(); i++) {
                                    DownloadEntry entry = (DownloadEntry) pictures.get(i);
                                    if (!TextUtils.isEmpty(entry.remoteName)) {
                                        File file = new File(entry.remoteName);
                                        if (!file.exists())
                                            continue;
                                        file.delete();
                                    }
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null && loadingDialog.isShowing())
                                            loadingDialog.dismissAllowingStateLoss();
                                        //调整item
                                        pictures.clear();
                                        adapter.notifyDataSetChanged();
                                        emptyView.setVisibility(VISIBLE);
                                        ToastUtil.show2(activity, activity.getString(R.string.str_clean_success), true);
                                    }
                                });
                            } catch (Exception e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null && loadingDialog.isShowing())
                                            loadingDialog.dismissAllowingStateLoss();
                                        ToastUtil.show2(activity, activity.getString(R.string.str_clean_failed), false);
                                    }
                                });
                            }
                        }
                    }.start();
                }

                @Override
                public void onCancel() {

                }
            });
            confirm.show(activity.getSupportFragmentManager(), "mutilDelete");
        }
    };

    /**
     * scanStarted makes loading happen at most once per view instance. scanStopped lets
     * stopScanning() end the worker early. Both are volatile because they are written on the UI
     * thread and read on the worker.
     */
    private volatile boolean scanStarted = false;
    private volatile boolean scanStopped = false;

    /**
     * Runs on a worker thread. It lists the picture directory from the last array element to the
     * first, keeps files whose lowercased name ends in a known image extension, and attaches any
     * saved share URI. It then replaces all type-3 share records with only those that still match
     * a current file, which drops records for files that are gone.
     */
    private Runnable loadPicturesRunnable = new Runnable() {
        @Override
        public void run() {
            //从数据库读取share记录
            Map shares = shareModel.getShareList(new int[]{3});
            //创建shares-map用以重新写入
            Map index = new HashMap(10);
            File[] files = StoragePaths.pictureDir.listFiles();
            ArrayList entrys = new ArrayList<DownloadEntry>();
            if (files != null && files.length > 0) {
                // The loop also checks scanStopped, so stopScanning() ends the scan at the next
                // file.
                for (int j = files.length - 1; !scanStopped && j >= 0; j--) {
                    File ofile = files[j];
                    if (ofile.isDirectory()) continue;
                    String fn = ofile.getName().toLowerCase();
                    if (fn.endsWith(".png") ||
                            fn.endsWith(".jpg") ||
                            fn.endsWith(".jpeg") ||
                            fn.endsWith(".webp") ||
                            fn.endsWith(".gif") ||
                            fn.endsWith(".bmp")) {
                        DownloadEntry entry = new DownloadEntry();
                        entry.remoteName = ofile.getAbsolutePath();
                        File from = new File(entry.remoteName);
                        // The record key combines byte size and modification time. For example, a
                        // 20480-byte file with lastModified 123456 gives the key "20480_123456". A
                        // file that is renamed without other changes keeps its key.
                        String key = String.valueOf(from.length()) + "_" + String.valueOf(from.lastModified());
                        //如果已经存在相关记录，直接手动读取,否则为空
                        entry.uriPath = (String) ((shares != null && shares.containsKey(key)) ? shares.get(key) : null);
                        entrys.add(entry);
                        //将分享记录加入Map
                        if (entry.uriPath != null)
                            index.put(key, entry.uriPath);
                    }
                }
            }
            // The stop flag is checked before the records are rewritten and again before the UI
            // update, so a stopped scan leaves both the stored records and the grid untouched.
            if (scanStopped)
                return;
            //删除此类分享记录
            shareModel.deleteFromType(new int[]{3});
            //重新写入分享记录
            for (Object entry : index.entrySet()) {
                Map.Entry entryset = (Map.Entry) entry;
                String key = (String) entryset.getKey();
                String value = (String) entryset.getValue();
                shareModel.insert(key, value, 3);
            }
            if (scanStopped)
                return;
            // The list is filled on the UI thread through post(). It starts empty because loading
            // runs at most once, so addAll gives the scan order.
            post(new Runnable() {
                @Override
                public void run() {
                    pictures.addAll(entrys);
                    adapter.notifyDataSetChanged();
                    if (pictures != null && pictures.size() != 0)
                        return;
                    emptyView.setVisibility(VISIBLE);
                }
            });
        }
    };

    /**
     * Pauses playback only when the shared player's view exists, is visible and is currently
     * playing; otherwise it does nothing.
     */
    private void pauseActivePlayer() {
        PlayerView pv = (PlayerView) PlayerEngine.getInstance().getView();
        if (pv == null || pv.getVisibility() != VISIBLE || !PlayerEngine.getInstance().isPlaying())
            return;
        PlayerEngine.getInstance().pause();
    }

    /**
     * Returns true when the back press was consumed. Select mode is left first. Otherwise, if the
     * detail fragment is visible, the grid scrolls to the picture it was showing and the fragment
     * is removed. It returns false when neither applies.
     */
    public boolean handleBackPressed() {
        if (inSelectMode) {
            resetSelectState();
            return true;
        }
        if (pictureDetailFragment == null || !pictureDetailFragment.isVisible())
            return false;
        int index = pictureDetailFragment.getCurrentIndex();
        recyclerView.smoothScrollToPosition(index);
        activity.getSupportFragmentManager()
                .beginTransaction()
                .m(pictureDetailFragment)
                .h();
        pictureDetailFragment = null;
        return true;
    }

    /**
     * Only sets the flag, which the worker checks between files and before its later steps.
     * scanStarted stays true, so a later startLoading() call will not scan again.
     */
    public void stopScanning() {
        scanStopped = true;
    }

    /**
     * Colors the menu's 1px-high children as dividers and its TextViews as text. A non-zero mask
     * color puts an overlay view on top of the grid, in place of the one from the last run.
     */
    private View maskView;

    public void applyTheme() {
        // Runs from the constructor once menuBackground and menulayout exist, and can be called
        // again to restyle after a theme change.
        ThemeManager.ThemeStyle theme = ThemeManager.getStyle(ThemeManager.currentTheme());
        menuBackground.setColors(theme.popupColor, theme.popupStrokeColor);
        for (int i = 0; i < menulayout.getChildCount(); i++) {
            View v = menulayout.getChildAt(i);
            // Dividers are recognised only by a layout height of exactly 1. Children that are
            // neither dividers nor TextViews keep their colors.
            if (v.getLayoutParams().height == 1) {
                menulayout.getChildAt(i).setBackgroundColor(theme.dividerColor);
                continue;
            }
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(theme.textColor);
                continue;
            }
        }
        // The old overlay is removed first so that repeated theme changes never stack overlays.
        if (maskView != null) removeView(maskView);
        maskView = null;
        if (theme.maskColor != 0) {
            View hide = new FrameLayout(activity);
            hide.setLayoutParams(Logger.matchParentParams());
            hide.setBackgroundColor(theme.maskColor);
            addView(hide);
            maskView = hide;
        }
    }

    /**
     * Reads the shared pictures list directly. Every cell is as wide as its span and has a fixed
     * height of itemsizef, truncated to an int.
     */
    private class PictureHistoryAdapter extends RecyclerView.Adapter<PictureHistoryHolder> {

        @Override
        public PictureHistoryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            FrameLayout root = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.holder_picture, null);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) itemsizef);
            root.setLayoutParams(params);
            return new PictureHistoryHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull PictureHistoryHolder pictureHistoryHolder, int i) {
            pictureHistoryHolder.bind((DownloadEntry) pictures.get(i));
        }

        @Override
        public int getItemCount() {
            return pictures == null ? 0 : pictures.size();
        }
    }

    /**
     * Starts the one-time background scan. Without scoped storage it needs the write-storage
     * permission and returns before setting scanStarted, so a later call, for example after the
     * permission is granted, can still load.
     */
    public void startLoading() {
        //依赖存储权限
        if (!StoragePaths.isScopedStorage()) {
            if (!activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                return;
        }
        //防止二次加载
        if (scanStarted)
            return;
        // The flag is set on the calling thread before the worker starts, so a second call from
        // the UI thread returns early.
        scanStarted = true;
        new Thread(loadPicturesRunnable).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoading();
    }

    /**
     * Number of entries whose flagW is true. It is changed by the per-cell toggle, by select-all
     * and by resetSelectState, and shown in the selection bar.
     */
    private int selectedCount;

    /**
     * Binds one grid cell. Clicks and long clicks go to the transparent touch view, and both
     * listeners act on the entry that was most recently bound.
     */
    private class PictureHistoryHolder extends RecyclerView.ViewHolder {

        private FrameLayout rootlayout;
        private ImageView image;
        private ImageView selectimage;
        private View touch;

        public PictureHistoryHolder(@NonNull FrameLayout itemView) {
            super(itemView);
            rootlayout = itemView;
            image = rootlayout.findViewById(R.id.holder_picture);
            selectimage = rootlayout.findViewById(R.id.holder_item_select);
            touch = rootlayout.findViewById(R.id.holder_touch);
            touch.setOnClickListener(clickListener);
            touch.setOnLongClickListener(longClickListener);
        }

        /**
         * The selection icon shows only in select mode and reflects flagW. The image is loaded
         * from the file path with center-crop options.
         */
        public void bind(DownloadEntry entry) {
            this.entry = entry;
            if (inSelectMode) {
                selectimage.setVisibility(VISIBLE);
                selectimage.setImageResource(entry.flagW ? R.drawable.select_on : R.drawable.select_off);
            } else
                selectimage.setVisibility(GONE);
            Glide.with(activity)
                    .b()
                    .load(new File(this.entry.remoteName))
                    .b(imageRequestOptions)
                    .into(image);
        }

        private DownloadEntry entry;
        /**
         * In select mode a tap flips the entry's flag, swaps the icon and moves the count by +1 or
         * −1. Otherwise it pauses any active video and opens the detail fragment on the shared
         * list at this entry's index.
         */
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == touch) {
                    if (inSelectMode) {
                        entry.flagW = !entry.flagW;
                        //切换图标
                        selectimage.setImageResource(entry.flagW ? R.drawable.select_on : R.drawable.select_off);
                        //选中项目计数
                        selectedCount += entry.flagW ? 1 : -1;
                        //计数器并改变计数图标
                        mutilseldipcount.setText(String.valueOf(selectedCount));
                    } else {
                        //暂停正在播放的视频
                        pauseActivePlayer();
                        pictureDetailFragment = new PictureDetailFragment(pictures, pictures.indexOf(entry), new PictureDetailFragment.DetailListener() {

                            @Override
                            public void onListChanged() {
                                adapter.notifyDataSetChanged();
                                if (pictures != null && pictures.size() != 0)
                                    return;
                                emptyView.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onClose(int index) {
                                if (pictureDetailFragment != null && pictureDetailFragment.isVisible()) {
                                    activity.getSupportFragmentManager()
                                            .beginTransaction()
                                            .m(pictureDetailFragment)
                                            .h();
                                    pictureDetailFragment = null;
                                }
                                recyclerView.smoothScrollToPosition(index);
                            }
                        });
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .b(R.id.root, pictureDetailFragment)
                                .q(pictureDetailFragment)
                                .h();
                    }
                }
            }
        };

        /**
         * Offers open (1), delete (2), share (3) and QR scan (4), plus copy-URL (5) only when the
         * scan found a saved share URI for this file. Returning true consumes the long press so
         * that no click follows.
         */
        private OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ArrayList items = new ArrayList();
                items.add(new ActionMenuDialog.MenuItem(1, R.string.str_open));
                items.add(new ActionMenuDialog.MenuItem(2, R.string.str_delete));
                items.add(new ActionMenuDialog.MenuItem(3, R.string.str_shared));
                //识别图片二维码
                items.add(new ActionMenuDialog.MenuItem(4, R.string.str_identify_the_qr_code));
                if (entry.uriPath != null) {
                    items.add(new ActionMenuDialog.MenuItem(5, R.string.str_webview_menu_copy_url));
                }
                ActionMenuDialog actionMenuDialog = new ActionMenuDialog(ActionMenuDialog.MenuStyle.SIMPLE, items, new ActionMenuDialog.ActionListener() {
                    @Override
                    public void onItemClick(ActionMenuDialog dialog, ActionMenuDialog.MenuItem item) {
                        dialog.dismissAllowingStateLoss();
                        switch (item.id) {
                            case 1:
                                // Reuses the tap handler, so in select mode "open" toggles the
                                // selection instead of opening the picture.
                                clickListener.onClick(touch);
                                break;
                            case 2:
                                //删除
                                ConfirmDialog confirm = new ConfirmDialog();
                                confirm.setTitleAndCallback(activity.getString(R.string.str_confirm_item), new ConfirmDialog.Callback() {
                                    @Override
                                    public void onConfirm() {
                                        // The index is taken before removal so that
                                        // notifyItemRemoved can animate the right cell. The file
                                        // is then deleted on the UI thread if it still exists.
                                        int index = pictures.indexOf(entry);
                                        pictures.remove(entry);
                                        adapter.notifyItemRemoved(index);
                                        File file = new File(entry.remoteName);
                                        if (file.exists())
                                            file.delete();
                                        if (pictures == null || pictures.size() == 0)
                                            emptyView.setVisibility(VISIBLE);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                confirm.show(activity.getSupportFragmentManager(), "del_dialog");
                                break;
                            case 3:
                                //分享
                                Intent shareintent = new Intent();
                                shareintent.setAction(Intent.ACTION_SEND);
                                shareintent.setType("image/*");
                                shareintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Shares the file through a FileProvider content URI whose
                                // authority is the package name plus ".fileprovider". The read
                                // grant flag lets the receiving app open it.
                                shareintent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(entry.remoteName)));
                                Intent chooser = Intent.createChooser(shareintent, activity.getString(R.string.str_choose_app));
                                activity.startActivity(chooser);
                                //记录分享次数
                                FlurryAnalytics.OnShare("picture");
                                break;
                            case 4:
                                // run() is called directly rather than through a Thread. On
                                // success the decoded text is sent as a local broadcast
                                // "intent_scan_result" with the extra "camera_scan", and the
                                // activity is finished.
                                new QrScanTask(entry.remoteName, new QrScanCallback() {
                                    @Override
                                    public void onFailed() {
                                        Toast.makeText(activity, R.string.scan_failed_tip, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(ScanResult scanResult) {
                                        Intent intent = new Intent("intent_scan_result");
                                        intent.putExtra("camera_scan", scanResult.getText());
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                        activity.finish();
                                    }
                                }).run();
                                break;
                            case 5:
                                // Copies the saved share URI that the scan matched to this file.
                                CommonUtil.copyToClipboard(activity, entry.uriPath);
                                ToastUtil.show2(activity, activity.getString(R.string.str_already_copy_clipboard), false);
                                break;
                        }
                    }
                });
                actionMenuDialog.show(activity.getSupportFragmentManager(), "picture_long_click");
                return true;
            }
        };
    }

    /**
     * Shows the history menu just below the anchor, at y = anchor top + anchor height. The popup
     * is built once and reused. It is aligned to the right screen edge in left-to-right layouts
     * and to the left edge in right-to-left layouts.
     */
    public void showMenu(View anchor) {
        if (menupopup == null) {
            menupopup = new PopupWindow(menulayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            menupopup.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            menupopup.setTouchable(true);
            menupopup.setBackgroundDrawable(new ColorDrawable(0xffffff));
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if (!activity.isRightToLeft()) {
            //从右往左
            menuBackground.setArrow(ArrowBackground.Direction.TOP, false);
            menuBackground.setArrowOffset(0);
            menuBackground.refresh();
            menupopup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, location[1] + anchor.getHeight());
        } else {
            //从左往右
            menuBackground.setArrow(ArrowBackground.Direction.TOP, true);
            menuBackground.setArrowOffset(0);
            menupopup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, location[1] + anchor.getHeight());
        }
    }
}
