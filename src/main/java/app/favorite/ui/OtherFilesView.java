/*
 * Lists the files found directly in StoragePaths.downloadDir together with download tasks handed
 * in through setDownloadData, in one RecyclerView whose rows are ListItem objects wrapping a
 * DownloadEntry. Attaching to a window starts a background scan that wraps each file as a viewType
 * 22 row, rebuilds the type 4 share records from the files it finds, and appends the rows on the
 * UI thread, while setDownloadData puts viewType 21 rows at the front. The dataLoaded flag joins
 * the two sources: whichever finishes first only sets it, and the second decides whether the empty
 * view appears. A popup menu offers export, clear-all and a multi-select mode, and updateItem
 * pushes progress and state changes into the visible download rows.
 */
package app.favorite.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.CMProxy;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.primary.AcyMy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import belderio.CLActivity;
import belderio.widget.DLView;

import f0.a_2;
import app.theme.ThemeManager;
import app.download.DownloadEntry;
import event.EventBus;
import model.ListItem;
import app.dialog.ApkInstallDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ExportDialog;
import app.dialog.InputDialog;
import app.dialog.LoadingDialog;
import call.CallResult;
import storage.StoragePaths;
import ui.PopupMenu;
import app.util.CommonUtil;
import app.util.Logger;
import app.util.TextViewFactory;
import app.util.ToastUtil;
import widget.ArrowBackground;

/**
 * 显示下载目录中的文件以及下载任务的列表视图。
 */
public class OtherFilesView extends FrameLayout {

    /**
     * Raw list of ListItem rows shared by the adapter, the scan callback, the holders and the
     * delete workers. Download rows are always inserted at the front and scanned file rows
     * appended at the end, so downloads come first whichever source finishes first.
     */
    private ArrayList items;
    /**
     * Host activity; it supplies the permission check, runOnUiThread, the fragment manager for
     * dialogs, the menu bar used in select mode and the routing of folder-picker results.
     */
    private AcyMy activity;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Reads rows through getItems and picks the holder class from each row's viewType.
     */
    private OtherFilesAdapter adapter;
    /**
     * Empty-state view stacked over the list and hidden at start; the loaders and the delete paths
     * make it visible when the list ends up with no rows.
     */
    private View emptyView;
    /**
     * Content of popupMenu; its children are TextView entries and one-pixel-high dividers, which
     * applyTheme tells apart by height.
     */
    private LinearLayout historyMenu;
    /**
     * Created on the first showPopupMenu call and reused afterwards, so it is null until then.
     */
    private PopupWindow popupMenu;
    // 多选相关的内容
    private FrameLayout multiDeleteMenu;
    /**
     * Select-all icon in the multi-select bar; it anchors the select-all popup.
     */
    private ImageView selectIcon;
    /**
     * Shows selectedCount; it stays null until the multi-select bar is first built, so everything
     * that writes to it runs only after multiSelectListener has fired.
     */
    private TextView selectedCountView;
    /**
     * Running count of selected rows, moved by plus or minus one on each toggle, set to the list
     * size by select-all and back to zero by resetSelection.
     */
    private int selectedCount;
    /**
     * When true, row clicks toggle selection and rows show their check image instead of acting on
     * the file.
     */
    private boolean selectMode;
    // 当前选择的全部的内容
    private PopupWindow selectAllPopup;
    private TextView selectAllText;
    // 箭头背景
    private ArrowBackground menuBackground;
    private ArrowBackground selectAllBackground;
    // 用于共享的数据库操作
    private DBModel.ShareModel shareModel;
    // 进度对话框
    private LoadingDialog progressDialog;
    // 表明内容是否已经显示出来了
    private boolean dataLoaded;

    /**
     * Builds the list, the empty view and the history menu, and wires menu entries to listener
     * fields; the theme is applied last because applyTheme needs menuBackground already created.
     */
    public OtherFilesView(AcyMy context) {
        super(context);
        items = new ArrayList();
        shareModel = new DBModel.ShareModel();
        activity = context;
        // Inflated without a parent, so its layout parameters are set explicitly on the next line.
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.single_recycler_view, null);
        recyclerView.setLayoutParams(Logger.matchParentParams());
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OtherFilesAdapter();
        recyclerView.setAdapter(adapter);
        addView(recyclerView);

        // 布局一个emptyView
        emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_no_content, this, false);
        emptyView.setVisibility(GONE);
        addView(emptyView);

        // 历史记录中的监听器
        historyMenu = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popmenu_menu_history, null);
        historyMenu.setLayoutParams(Logger.sizeParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Field initializers run before the constructor body, so these listener fields are already
        // set here.
        historyMenu.findViewById(R.id.fh_menu_mdel).setOnClickListener(multiSelectListener);
        historyMenu.findViewById(R.id.fh_menu_clear).setOnClickListener(clearListener);
        // The export entry is wired only when exporting is supported; otherwise the entry and its
        // divider are hidden.
        if (StoragePaths.canExport()) {
            historyMenu.findViewById(R.id.fh_menu_export).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the menu before the system folder picker opens.
                    if (popupMenu != null && popupMenu.isShowing()) {
                        popupMenu.dismiss();
                    }

                    // The user picks a folder; the result comes back through the activity's
                    // listener registered with request code 333.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    activity.startActivityForResult(intent, 333, new CLActivity.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data4Else) {
                            if (resultCode == Activity.RESULT_OK && data4Else != null) {
                                Uri treeUri = data4Else.getData();
                                a_2 pickedDir = a_2.e(getActivity(), treeUri);
                                // The picked folder is used only when wrapping it succeeds and all
                                // three checks on it pass; otherwise nothing happens and no
                                // message is shown.
                                if (pickedDir != null && pickedDir.c() && pickedDir.h() && pickedDir.a()) {
                                    // 进行导出操作
                                    ArrayList input = new ArrayList();
                                    // Lists the folder again instead of reading items, so export
                                    // includes every plain file on disk, skips subdirectories and
                                    // ignores download rows.
                                    File[] children = StoragePaths.downloadDir.listFiles();
                                    if (children != null && children.length != 0) {
                                        for (int i = 0; i < children.length; ++i) {
                                            File item = children[i];
                                            if (item.isFile()) {
                                                input.add(item);
                                            }
                                        }
                                    } else {
                                        // An empty or unreadable download folder ends the export
                                        // without a message.
                                        return;
                                    }

                                    // A folder that holds only subdirectories leaves input empty,
                                    // so no dialog opens.
                                    if (!input.isEmpty()) {
                                        // 弹出导出对话框
                                        ExportDialog dialog = new ExportDialog();
                                        dialog.setData(pickedDir, input);
                                        dialog.show(getActivity().getSupportFragmentManager(), "dialog_export");
                                    }
                                }
                            }
                        }
                    });
                }
            });
        } else {
            historyMenu.findViewById(R.id.v_div_export).setVisibility(GONE);
            historyMenu.findViewById(R.id.fh_menu_export).setVisibility(GONE);
        }
        // Starting direction only; showPopupMenu sets it again each time the menu opens.
        menuBackground = new ArrowBackground(context);
        menuBackground.setDirection(ArrowBackground.ArrowDirection.TOP, false);
        historyMenu.setBackground(menuBackground);

        progressDialog = new LoadingDialog();
        applyTheme();
    }

    /**
     * Leaves select mode, clears the selected flag of every row, zeroes the count and rebinds all
     * rows; it does not hide the menu bar, which callers do themselves.
     */
    private void resetSelection() {
        selectMode = false;
        if (adapter != null) {
            for (int i = 0; i < items.size(); ++i) {
                ((ListItem)items.get(i)).entry.selected = false;
            }
            selectedCount = 0;
            // selectedCountView must already exist here; it does because select mode is only
            // entered through multiSelectListener, which builds the bar in the same click.
            selectedCountView.setText(String.valueOf(0));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the back press was used up to leave select mode, false when the caller
     * should handle it.
     */
    public boolean handleBack() {
        if (selectMode) {
            resetSelection();
            return true;
        }

        return false;
    }

    /**
     * Written by destroy on the caller's thread and read by the scan thread between files, so
     * volatile makes the change visible there.
     */
    private volatile boolean destroyed = false;

    /**
     * Stops a running scan at its next check: the loop ends, the share records are left untouched
     * and no rows are posted to the UI.
     */
    public void destroy() {
        destroyed = true;
    }


    /**
     * Repaints only the history menu; row holders take the theme once when they are created.
     */
    public void applyTheme() {
        ThemeManager.StyleSet themeStyle = ThemeManager.styleFor(ThemeManager.getSavedTheme());

        menuBackground.setColors(themeStyle.popWindowSecondaryColor, themeStyle.popWindowTextColor);
        for (int i = 0; i < historyMenu.getChildCount(); ++i) {
            View child = historyMenu.getChildAt(i);
            // Dividers are recognised by a layout height of exactly one pixel; other TextView
            // children get the item text colour.
            if (child.getLayoutParams().height == 1) {
                historyMenu.getChildAt(i).setBackgroundColor(themeStyle.popWindowDividerColor);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(themeStyle.popWindowItemTextColor);
            }
        }
    }

    /**
     * Set when the first scan starts and not cleared in this class, so later startScan calls do
     * not start another thread.
     */
    private volatile boolean scanning = false;

    /**
     * Scans only when exporting is supported or the write-storage permission is held; without
     * either, no scan runs and the scan side never sets dataLoaded.
     */
    public void startScan() {
        if (StoragePaths.canExport() || activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (!scanning) {
                scanning = true;
                new Thread(scanRunnable).start();
            }
        }
    }

    /**
     * Runs on its own thread: reads share records, wraps each file as a row, rewrites the share
     * table, then hands the rows to the UI thread.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            // 首先，获取到当前的共享数据
            final HashMap<String, String> shares = shareModel.getShareList(new int[]{4});
            // Collects only the records matched by a file still present, so it can replace the
            // table afterwards.
            HashMap<String, String> existedShare = new HashMap<>(10);
            File[] files = StoragePaths.downloadDir.listFiles();
            final ArrayList<ListItem> scanned = new ArrayList<>();
            if (files != null && files.length > 0) {
                // Walks files from last to first, so rows appear in the reverse of listFiles
                // order, and checks the destroyed flag before each file.
                for (int i = files.length - 1; !isDestroyed() && i >= 0; --i) {
                    File f = files[i];
                    if (f.isDirectory()) {
                        continue;
                    }

                    // 现在我将其包装成为一个DownloadEntry的去显示
                    DownloadEntry entry = new DownloadEntry();
                    entry.remoteName = f.getAbsolutePath();
                    entry.extinfLine = f.getName();
                    entry.fileSize = f.length();
                    entry.lastModified = f.lastModified();
                    ListItem item = new ListItem();
                    item.viewType = 22;
                    item.entry = entry;

                    // Key is the file length and modification time joined by an underscore; a
                    // 2048-byte file with lastModified 5000 gives 2048_5000, and two files with
                    // equal size and time share one key and so one address.
                    File target = new File(entry.remoteName);
                    // 用于查询分享的网址的键
                    String key = String.valueOf(target.length()) + "_" + String.valueOf(target.lastModified());

                    // 看看这个文件是否已经分享过了
                    entry.uriPath = shares == null ? null : shares.get(key);
                    // 添加到待显示集合中去
                    scanned.add(item);
                    // 用于移除没有分享的文件记录
                    if (entry.uriPath != null) {
                        existedShare.put(key, entry.uriPath);
                    }
                }
            }

            // Returning here skips the table rewrite and the UI update after destroy.
            if (isDestroyed()) {
                return;
            }

            // 删除掉所有的记录
            shareModel.deleteFromType(new int[]{4});

            // 重新添加已经分享过的文件的
            Iterator<Map.Entry<String, String>> itor = existedShare.entrySet().iterator();
            while (itor.hasNext()) {
                Map.Entry<String, String> it = itor.next();
                String key = it.getKey();
                String uri = it.getValue();
                shareModel.insert(key, uri, 4);
            }

            // 内容已经被扫描完毕了，将该扫描得到的内容添加到现有内容中去
            if (!isDestroyed()) {
                // The list and adapter are changed only on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appended after any download rows that setDownloadData already put at the
                        // front.
                        items.addAll(scanned);
                        adapter.notifyDataSetChanged();

                        // 说明历史内容完全初始化完毕
                        if (isDataLoaded()) {
                            // 检查items中是否有内容，没有就显示emptyView
                            if (items != null && items.size() != 0) {
                                return;
                            }

                            emptyView.setVisibility(VISIBLE);
                        } else {
                            // 另一方尚未完成，先标记本方已完成
                            setDataLoaded(true);
                        }
                    }
                });
            }
        }
    };

    /**
     * 目标文件已经被添加到网络下载列表中去了，接下来需要更新其状态。
     */
    public void updateItem(DownloadEntry target, String type) {
        if (target == null) {
            // A null entry is logged with the message type and ignored.
            Logger.log("MyOther updateDownloadItem: entity is null, msg=" + type);
            return;
        }

        // 定位更新参数
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();
        // Both positions are -1 when no row is laid out, and then nothing is updated.
        if (firstPos != -1 && lastPos != -1) {
            for (int i = firstPos; i <= lastPos; ++i) {
                OtherFileViewHolder holder = (OtherFileViewHolder) recyclerView.findViewHolderForLayoutPosition(i);
                if (holder == null) {
                    continue;
                }
                ListItem listItem = holder.item;
                if (listItem != null && listItem.entry != null && listItem.entry.sequence == target.sequence) {
                    // type is compared with equals, so a null type throws once a matching row is
                    // found.
                    if (type.equals("progress")) {
                        if (holder instanceof DownloadViewHolder) {
                            DownloadViewHolder dvh = (DownloadViewHolder) holder;
                            dvh.updateProgress(target.duration, target.tag);
                        }
                    } else if (type.equals("state")) {
                        if (holder instanceof DownloadViewHolder) {
                            DownloadViewHolder dvh = (DownloadViewHolder) holder;
                            // For 1001 or 1002 the speed text becomes "..." and the state is
                            // stored and drawn; for 1003 the row turns into a file row; any other
                            // value changes nothing.
                            if (target.retryCount == 1001 || target.retryCount == 1002) {
                                // 刚刚触发下载，不需要考虑是否需要切换成为已完成的下载列表
                                dvh.updateProgress(target.duration, "...");
                                dvh.updateState(target.retryCount);
                            } else if (target.retryCount == 1003) {
                                // 移除到已完成列表中去
                                listItem = dvh.item;
                                // listItem is the same object as dvh.item; switching viewType to
                                // 22 and copying name, path, address and state turns the download
                                // row into a file row in place.
                                listItem.viewType = 22;
                                listItem.entry.extinfLine = target.extinfLine;
                                listItem.entry.remoteName = target.remoteName;
                                listItem.entry.uriPath = target.uriPath;
                                listItem.entry.retryCount = target.retryCount;
                                listItem.entry.isPreload = true;
                                // A full refresh makes getItemViewType report 22, so the row is
                                // rebuilt with FileViewHolder.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Called on every attach; the scanning flag lets only the first call start a thread.
        startScan();
    }

    /**
     * 将下载任务添加到列表的前面。
     */
    public void setDownloadData(ArrayList<DownloadEntry> items) {
        // Walking backwards while inserting at index 0 keeps the input order: input A, B, C
        // inserts C, then B before it, then A, giving A, B, C at the front.
        for (int i = items.size() - 1; i >= 0; --i) {
            DownloadEntry entry = items.get(i);
            ListItem item = new ListItem();
            item.viewType = 21;
            item.entry = entry;
            this.items.add(0, item);
        }
        adapter.notifyDataSetChanged();

        // Same handshake as the scan callback: if the scan finished first this side checks for an
        // empty list, otherwise it only marks itself done.
        if (dataLoaded) {
            // 检查items中是否有内容，没有就显示emptyView
            if (this.items == null || this.items.size() == 0) {
                emptyView.setVisibility(VISIBLE);
            }
        } else {
            dataLoaded = true;
        }
    }

    /**
     * Private accessors through which the inner holders and the anonymous listeners reach the
     * outer fields.
     */
    private boolean isDestroyed() {
        return destroyed;
    }
    private boolean isDataLoaded() {
        return dataLoaded;
    }
    private boolean isSelectMode() {
        return selectMode;
    }
    private TextView getSelectedCountView() {
        return selectedCountView;
    }
    private TextView getSelectAllText() {
        return selectAllText;
    }
    private AcyMy getActivity() {
        return activity;
    }
    private ArrayList getItems() {
        return items;
    }
    private int getSelectedCount() {
        return selectedCount;
    }
    private DBModel.ShareModel getShareModel() {
        return shareModel;
    }
    private LoadingDialog getProgressDialog() {
        return progressDialog;
    }
    private View getEmptyView() {
        return emptyView;
    }
    private FrameLayout getMultiDeleteMenu() {
        return multiDeleteMenu;
    }
    private OtherFilesAdapter getAdapter() {
        return adapter;
    }
    private RecyclerView getRecyclerView() {
        return recyclerView;
    }
    private PopupWindow getPopupMenu() {
        return popupMenu;
    }
    private PopupWindow getSelectAllPopup() {
        return selectAllPopup;
    }
    private ImageView getSelectIcon() {
        return selectIcon;
    }
    private ArrowBackground getSelectAllBackground() {
        return selectAllBackground;
    }
    private void setDataLoaded(boolean val) {
        dataLoaded = val;
    }
    private void setSelectMode(boolean val) {
        selectMode = val;
    }
    private void setSelectIcon(ImageView val) {
        selectIcon = val;
    }
    private void setSelectAllText(TextView val) {
        selectAllText = val;
    }
    private void setSelectAllBackground(ArrowBackground val) {
        selectAllBackground = val;
    }
    private void setSelectAllPopup(PopupWindow val) {
        selectAllPopup = val;
    }
    private void setSelectedCount(int val) {
        selectedCount = val;
    }
    private void setSelectedCountView(TextView val) {
        selectedCountView = val;
    }
    private void setMultiDeleteMenu(FrameLayout val) {
        multiDeleteMenu = val;
    }
    /**
     * These return listener fields at click time, after all field initializers have run, so they
     * are never null when used.
     */
    private View.OnClickListener getSelectAllListener() {
        return selectAllListener;
    }
    private View.OnClickListener getToggleSelectListener() {
        return toggleSelectListener;
    }
    private View.OnClickListener getDeleteListener() {
        return deleteSelectedListener;
    }
    /**
     * Maps each ListItem to a holder by its viewType and delegates binding to the holder.
     */
    private class OtherFilesAdapter extends RecyclerView.Adapter {

        @Override
        public OtherFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(viewType, parent);
        }

        /**
         * viewType 21 gets a DownloadViewHolder and 22 a FileViewHolder, both from the
         * holder_other layout; any other value returns null.
         */
        private OtherFileViewHolder createHolder(int viewType, ViewGroup parent) {
            OtherFileViewHolder holder = null;
            if (viewType == 21) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.holder_other, parent, false);
                holder = new DownloadViewHolder(view);
            } else if (viewType == 22) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.holder_other, parent, false);
                holder = new FileViewHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((OtherFileViewHolder) holder, position);
        }

        /**
         * Each holder subclass fills its row its own way from the item at this position.
         */
        public void bindHolder(OtherFileViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            if (OtherFilesView.this.getItems() == null) {
                return 0;
            }
            return OtherFilesView.this.getItems().size();
        }

        @Override
        public int getItemViewType(int position) {
            // viewType is read from the row each time, so updateItem can change it in place and a
            // refresh picks up the new holder type.
            return ((ListItem)(OtherFilesView.this.getItems().get(position))).viewType;
        }
    }

    /**
     * 显示分享的文件相关信息的ViewHolder。
     *
     */
    private abstract class OtherFileViewHolder extends RecyclerView.ViewHolder {

        FrameLayout root;
        LinearLayout container;
        TextView nameView;
        TextView dateView;
        TextView lengthView;
        ImageView selectView;
        ImageView menuView;

        ListItem item;

        public OtherFileViewHolder(View itemView) {
            super(itemView);
            // The inflated root must be a FrameLayout containing the ids looked up below.
            root = (FrameLayout) itemView;
            container = (LinearLayout) root.findViewById(R.id.other_container);
            nameView = (TextView) root.findViewById(R.id.other_name);
            dateView = (TextView) root.findViewById(R.id.other_date);
            lengthView = (TextView) root.findViewById(R.id.other_length);
            selectView = (ImageView) root.findViewById(R.id.other_select);
            menuView = (ImageView) root.findViewById(R.id.other_menu);
        }

        /**
         * Implementations must assign item before any listener of the holder runs.
         */
        public abstract void bind(int position);
    }

    /**
     * 已下载的文件类型
     */
    private class FileViewHolder extends OtherFileViewHolder {

        public FileViewHolder(View itemView) {
            super(itemView);
            // 设置基础的监听器
            root.setOnClickListener(itemClickListener);
            menuView.setOnClickListener(itemClickListener);

            // Theme colours are applied once when the holder is created, not on each bind.
            applyTheme();
        }

        @Override
        public void bind(int position) {
            ListItem target = (ListItem) getItems().get(position);
            item = target;
            nameView.setText(target.entry.extinfLine);
            lengthView.setText(CommonUtil.formatFileSize(item.entry.fileSize));

            // A zero modification time is replaced with the current time and written back to the
            // entry, so later binds show the same date.
            if (item.entry.lastModified == 0) {
                item.entry.lastModified = System.currentTimeMillis();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy - MM - dd");
            dateView.setText(sdf.format(new Date(item.entry.lastModified)));

            // In select mode the menu icon is hidden and the check image shows this row's selected
            // flag.
            if (isSelectMode()) {
                menuView.setVisibility(GONE);
                selectView.setVisibility(VISIBLE);
                selectView.setImageResource(item.entry.selected ? R.drawable.select_on : R.drawable.select_off);
            } else {
                menuView.setVisibility(VISIBLE);
                selectView.setVisibility(GONE);
            }
        }

        public void applyTheme() {
            ThemeManager.StyleSet themeStyle = ThemeManager.styleFor(ThemeManager.getSavedTheme());
            root.findViewById(R.id.div_one).setBackgroundColor(themeStyle.surfaceColor);
            nameView.setTextColor(themeStyle.mainMenuTextColor);
            menuView.setBackgroundResource(themeStyle.toolbarClickBackground);
        }

        /**
         * In select mode any click toggles selection; otherwise the row opens the file and the
         * menu icon opens the action menu.
         */
        private View.OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == null) {
                    return;
                }
                if (isSelectMode()) {
                    item.entry.selected = !item.entry.selected;
                    selectView.setImageResource(item.entry.selected ? R.drawable.select_on : R.drawable.select_off);

                    // The count moves with the toggle: with two rows selected, selecting one more
                    // shows 3, and clearing it again shows 2.
                    setSelectedCount(getSelectedCount() + (item.entry.selected ? 1 : -1));
                    getSelectedCountView().setText(String.valueOf(getSelectedCount()));
                } else {
                    if (v == root) {
                        // 打开文件
                        if (item.entry.extinfLine.endsWith(".apk")) {
                            ApkInstallDialog dialog = new ApkInstallDialog();
                            dialog.setApkPath(FileViewHolder.this.item.entry.remoteName);
                            dialog.show(getActivity().getSupportFragmentManager(), "dialog_apk");
                        } else {
                            // 根据扩展名确定MIME类型
                            String ext = MimeTypeMap.getFileExtensionFromUrl(item.entry.extinfLine);
                            String type = MimeTypeMap.getSingleton().hasExtension(ext) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) : "*/*";
                            Intent intent = new Intent();
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            // The authority is the package name plus .fileprovider; FileProvider
                            // throws IllegalArgumentException if no provider with that authority
                            // covers this file's path.
                            Uri option = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getPackageName() + ".fileprovider",
                                    new File(item.entry.remoteName));
                            intent.setDataAndType(option, type);
                            // Grants the chosen app read access to the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // A chooser is always shown, even when one app could handle the type.
                            Intent choose = Intent.createChooser(intent, getActivity().getString(R.string.str_choose_app));
                            getActivity().startActivity(choose);
                        }
                    } else if (v == menuView) {
                        // Items 1 to 3 are always shown; 4 appears only when the file has a shared
                        // address and 5 only when exporting is supported.
                        PopupMenu popupMenu = new PopupMenu();
                        popupMenu.addItem(1, getActivity().getString(R.string.str_delete));
                        popupMenu.addItem(2, getActivity().getString(R.string.str_rename));
                        popupMenu.addItem(3, getActivity().getString(R.string.str_shared));
                        if (item.entry.uriPath != null) {
                            popupMenu.addItem(4, getActivity().getString(R.string.str_webview_menu_copy_url));
                        }
                        if (StoragePaths.canExport()) {
                            popupMenu.addItem(5, getActivity().getString(R.string.str_export));
                        }
                        popupMenu.setListener(menuListener);

                        // The menu aligns to the right in left-to-right layouts and to the left
                        // otherwise.
                        if (!getActivity().isRightToLeft()) {
                            popupMenu.showAt(getRecyclerView(), menuView, Gravity.RIGHT | Gravity.TOP, 0, 0);
                        } else {
                            popupMenu.showAt(getRecyclerView(), menuView, Gravity.LEFT | Gravity.TOP, 0, 0);
                        }
                    }
                }
            }
        };

        /**
         * Handles the action menu of a file row by item id.
         */
        private PopupMenu.MenuListener menuListener = new PopupMenu.MenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == 1) {
                    // 删除
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitleAndCallback(getActivity().getString(R.string.str_confirm_item), new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            // 删除该项
                            File toDel = new File(item.entry.remoteName);
                            if (toDel.exists() && toDel.delete()) {
                                // 删除成功
                                getAdapter().notifyItemRemoved(getItems().indexOf(item));;
                                getItems().remove(item);
                            }

                            // Runs even when deletion failed, so the empty view is shown only if
                            // the list really is empty.
                            if (OtherFilesView.this.getItems() == null || OtherFilesView.this.getItems().size() == 0) {
                                getEmptyView().setVisibility(VISIBLE);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getActivity().getSupportFragmentManager(), "dialog_del");
                } else if (id == 2) {
                    // 改名
                    InputDialog dialog = new InputDialog();
                    dialog.setTitle(getActivity().getString(R.string.str_rename));
                    // Pre-fills the dialog with the current file name.
                    dialog.setText(item.entry.extinfLine);
                    dialog.setInputCallback(renameListener);
                    dialog.show(getActivity().getSupportFragmentManager(), "res_rename");
                } else if (id == 3) {
                    // 分享
                    // 执行分享操作
                    String shareText = null;
                    if (item.entry.uriPath != null) {
                        shareText = item.entry.uriPath + "[[[" + getActivity().getString(R.string.str_sharing) + "  " + "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "]]]";
                    } else {
                        shareText = getActivity().getString(R.string.str_sharing) + "  " + "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    }
                    Logger.share(getActivity(), "", shareText);
                    FlurryAnalytics.OnShare("other");
                } else if (id == 4) {
                    // Option 4 is only added when uriPath is set, so the copied text is not null
                    // here.
                    CommonUtil.copyToClipboard(getActivity(), item.entry.uriPath);
                    ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_already_copy_clipboard), false);
                } else if (id == 5) {
                    // Same folder-picker flow as the menu's export, but only this row's file is
                    // passed to the dialog.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    activity.startActivityForResult(intent, 333, new CLActivity.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data4Else) {
                            if (resultCode == Activity.RESULT_OK && data4Else != null) {
                                Uri treeUri = data4Else.getData();
                                a_2 pickedDir = a_2.e(getActivity(), treeUri);
                                if (pickedDir != null && pickedDir.c() && pickedDir.h() && pickedDir.a()) {
                                    // 进行导出操作
                                    ArrayList input = new ArrayList();
                                    input.add(new File(item.entry.remoteName));
                                    // 弹出导出对话框
                                    ExportDialog dialog = new ExportDialog();
                                    dialog.setData(pickedDir, input);
                                    dialog.show(getActivity().getSupportFragmentManager(), "dialog_export");
                                }
                            }
                        }
                    });

                }
            }
        };

        /**
         * Renames the file inside the download folder and updates the row on success.
         */
        private InputDialog.InputCallback renameListener = new InputDialog.InputCallback() {
            @Override
            public void onInputConfirmed(String text) {
                // An empty name or the current name ends the rename with no message.
                if (TextUtils.isEmpty(text) || TextUtils.equals(text, item.entry.extinfLine)) {
                    return;
                }

                // 确定文件的改名
                final String oldName = FileViewHolder.this.item.entry.extinfLine;
                // Both paths are built from downloadDir and a name, not from remoteName.
                File oldFile = new File(StoragePaths.downloadDir, oldName);
                File targetFile = new File(StoragePaths.downloadDir, text);
                // An existing file with the new name stops the rename with a message.
                if (targetFile.exists()) {
                    // 要改成的名字被占用了
                    ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_file_name_exist), true);
                    return;
                }

                // When the old file is missing or renameTo fails, the row is left unchanged and no
                // message is shown.
                if (oldFile.exists() && oldFile.renameTo(targetFile)) {
                    // 重命名成功之后，更新条目中的文件名和路径
                    item.entry.extinfLine = text;
                    item.entry.remoteName = targetFile.getAbsolutePath();
                    FileViewHolder.this.nameView.setText(item.entry.extinfLine);
                }
            }

            @Override
            public void onInputClosed(String text) {

            }
        };
    }

    /**
     * 正在下载的文件相关类型
     */
    private class DownloadViewHolder extends OtherFileViewHolder {

        public DLView downloadView;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            // Adds a 40dp square DLView just before the container's last child.
            int size = Logger.dp(root.getContext(), 40);
            downloadView = new DLView(root.getContext());
            downloadView.setLayoutParams(Logger.marginParams(size, size, 0, Logger.dp(root.getContext(), 8), 0, Logger.dp(root.getContext(), 3), 0));
            container.addView(downloadView, container.getChildCount() - 1);
            downloadView.setEventer(downloadListener);
            root.setOnClickListener(itemClickListener);
            menuView.setOnClickListener(itemClickListener);

            applyTheme();
        }

        /**
         * Stores progress and speed in the entry so a later bind restores them, then draws them.
         */
        public void updateProgress(float progress, String speed) {
            this.item.entry.duration = progress;
            this.item.entry.tag = speed;
            this.downloadView.setProgress(progress, speed);
        }

        /**
         * Any state is stored, but only 1001, 1002 and 1004 change the DLView; 1003, for example,
         * is kept in the entry only.
         */
        public void updateState(int state) {
            this.item.entry.retryCount = state;
            if (state == 1001) {
                this.downloadView.setState(1001);
            } else if (state == 1002) {
                this.downloadView.setState(1002);
            } else if (state == 1004) {
                this.downloadView.setState(1004);
            }
        }

        @Override
        public void bind(int position) {
            ListItem target = (ListItem) getItems().get(position);
            item = target;
            nameView.setText(target.entry.extinfLine);
            lengthView.setText(CommonUtil.formatFileSize(item.entry.fileSize));

            // Same date handling as file rows: a zero time becomes the current time and is stored.
            if (item.entry.lastModified == 0) {
                item.entry.lastModified = System.currentTimeMillis();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy - MM - dd");
            dateView.setText(sdf.format(new Date(item.entry.lastModified)));

            // For any other state value the DLView keeps whatever it last showed, possibly from an
            // earlier row this holder displayed.
            int state = target.entry.retryCount;
            if (state == 1001) {
                this.downloadView.setState(1001);
            } else if (state == 1002) {
                this.downloadView.setState(1002);
            } else if (state == 1004) {
                this.downloadView.setState(1004);
            }
            this.downloadView.setProgress(target.entry.duration, target.entry.tag);

            // Unlike file rows, the menu icon stays visible in select mode.
            if (isSelectMode()) {
                selectView.setVisibility(VISIBLE);
                selectView.setImageResource(item.entry.selected ? R.drawable.select_on : R.drawable.select_off);
            } else {
                selectView.setVisibility(GONE);
            }
        }

        public void applyTheme() {
            ThemeManager.StyleSet themeStyle = ThemeManager.styleFor(ThemeManager.getSavedTheme());
            root.findViewById(R.id.div_one).setBackgroundColor(themeStyle.surfaceColor);
            nameView.setTextColor(themeStyle.mainMenuTextColor);
        }

        /**
         * Handles the action menu of a download row by item id.
         */
        private PopupMenu.MenuListener menuListener = new PopupMenu.MenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == 1) {
                    // 删除
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitleAndCallback(getActivity().getString(R.string.str_confirm_item), new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            // 删除该项
                            Object[] ret = CallResult.unpack(EventBus.request(1002, "delete", DownloadEntry.toBytes(item.entry)));
                            if (ret != null && ret.length == 1 && (ret[0] instanceof Integer) && ((Integer)ret[0]) == 200) {
                                // 删除实体和通知下载器删除该下载任务都成功了
                                getAdapter().notifyItemRemoved(getItems().indexOf(item));;
                                getItems().remove(item);

                                if (OtherFilesView.this.getItems() == null || OtherFilesView.this.getItems().size() == 0) {
                                    getEmptyView().setVisibility(VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getActivity().getSupportFragmentManager(), "confirm");
                } else if (id == 3) {
                    // 执行分享操作
                    String shareText = null;
                    if (item.entry.uriPath != null) {
                        shareText = item.entry.uriPath + "[[[" + getActivity().getString(R.string.str_sharing) + "  " + "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "]]]";
                    } else {
                        shareText = getActivity().getString(R.string.str_sharing) + "  " + "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    }
                    Logger.share(getActivity(), "", shareText);
                    FlurryAnalytics.OnShare("url");
                } else if (id == 4) {
                    CommonUtil.copyToClipboard(getActivity(), item.entry.uriPath);
                    ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_already_copy_clipboard), false);
                }
            }
        };

        /**
         * Reacts to DLView events: 1004 is ignored, 1002 starts the download after network checks,
         * 1001 stops it.
         */
        private DLView.Eventer downloadListener = new DLView.Eventer() {
            @Override
            public void onEvent(int type) {
                if (type == 1004) {
                    return;
                }
                if (type == 1002) {
                    // 检查网络状态
                    if (AcyMy.showNoNetworkTip(getActivity())) {
                        return;
                    }

                    // 使用移动网络时提醒用户
                    if (!StoragePaths.hintDismissed && StoragePaths.wifiOnlyDownload && Logger.networkType(getActivity()) == 2) {
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitleAndCallback(getActivity().getString(R.string.str_mobile_network_tips), new ConfirmDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                CMProxy.SendDisableMobileDownloadHint();
                                EventBus.post(1002, "start_download", DownloadEntry.toBytes(item.entry));
                                // Set right after posting, without waiting for a reply from the
                                // download side.
                                item.entry.retryCount = 1004;
                                downloadView.setState(1004);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show(getActivity().getSupportFragmentManager(), "wifi_confirm");
                        return;
                    }

                    EventBus.post(1002, "start_download", DownloadEntry.toBytes(item.entry));
                } else if (type == 1001) {
                    EventBus.post(1002, "stop_download", DownloadEntry.toBytes(item.entry));
                }

                // Reached after a start or stop post and by any event type other than 1004 that
                // returned nothing earlier; the state is set to 1004 in the entry and the view.
                item.entry.retryCount = 1004;
                downloadView.setState(1004);
            }
        };

        /**
         * In select mode any click toggles selection; otherwise only the menu icon acts and a
         * click on the row itself does nothing.
         */
        private OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == null) {
                    return;
                }
                if (isSelectMode()) {
                    item.entry.selected = !item.entry.selected;
                    selectView.setImageResource(item.entry.selected ? R.drawable.select_on : R.drawable.select_off);

                    setSelectedCount(getSelectedCount() + (item.entry.selected ? 1 : -1));
                    getSelectedCountView().setText(String.valueOf(getSelectedCount()));
                } else {
                    if (v != root && v == menuView) {
                        // Download rows get delete, share and, when an address exists, copy; there
                        // is no rename or export.
                        PopupMenu popupMenu = new PopupMenu();
                        popupMenu.addItem(1, getActivity().getString(R.string.str_delete));
                        popupMenu.addItem(3, getActivity().getString(R.string.str_shared));
                        if (item.entry.uriPath != null) {
                            popupMenu.addItem(4, getActivity().getString(R.string.str_webview_menu_copy_url));
                        }
                        popupMenu.setListener(menuListener);

                        if (!getActivity().isRightToLeft()) {
                            popupMenu.showAt(getRecyclerView(), menuView, Gravity.RIGHT | Gravity.TOP, 0, 0);
                        } else {
                            popupMenu.showAt(getRecyclerView(), menuView, Gravity.LEFT | Gravity.TOP, 0, 0);
                        }
                    }
                }
            }
        };
    }

    /**
     * 清空菜单项的监听器
     */
    private OnClickListener clearListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reached only from the history menu, which exists once showPopupMenu has run.
            getPopupMenu().dismiss();

            // An empty list gets a message instead of a confirmation.
            if (getAdapter() == null || getItems() == null || getItems().size() == 0) {
                ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_current_no_action), false);
                return;
            }

            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleAndCallback(getActivity().getString(R.string.str_confirm_clean_file), new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    // 先显示进度等待框
                    getProgressDialog().show(getActivity().getSupportFragmentManager(), "wait");

                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Every entry has its file or task deleted, and on success the
                                // whole list is cleared; entries with
                                // viewType 21 go through the download service and the rest are
                                // deleted from disk. The list is read from this worker thread
                                // while the UI thread may change it.
                                for (int i = 0; i < getItems().size(); ++i) {
                                    ListItem item = (ListItem) getItems().get(i);
                                    DownloadEntry toDel = item.entry;
                                    // Rows with an empty path are not deleted from disk, yet they
                                    // are still cleared from the list on success.
                                    if (!TextUtils.isEmpty(toDel.remoteName)) {
                                        // 删除下载的本地文件
                                        if (item.viewType == 21) {
                                            EventBus.request(1002, "delete", DownloadEntry.toBytes(toDel));
                                        } else {
                                            File toKep = new File(item.entry.remoteName);
                                            if (toKep.exists()) {
                                                // The result of delete is not checked, so a file
                                                // that stays on disk is still dropped from the list.
                                                toKep.delete();
                                            }
                                        }
                                    }
                                }

                                // On success every row is removed regardless of individual
                                // results; list and view change only on the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getProgressDialog() != null && getProgressDialog().isShowing()) {
                                            // dismissAllowingStateLoss avoids an exception when
                                            // the activity state was already saved.
                                            getProgressDialog().dismissAllowingStateLoss();
                                        }
                                        getItems().clear();
                                        getAdapter().notifyDataSetChanged();
                                        getEmptyView().setVisibility(VISIBLE);
                                        ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_clean_success), true);
                                    }
                                });
                            } catch (Exception e) {
                                // On an exception the list stays as it was, although files deleted
                                // before it remain deleted.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getProgressDialog() != null && getProgressDialog().isShowing()) {
                                            getProgressDialog().dismissAllowingStateLoss();
                                        }
                                        ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_clean_failed), false);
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
            dialog.show(getActivity().getSupportFragmentManager(), "mutilDelete");
        }
    };
    /**
     * Enters select mode, rebinds all rows to show check images and shows the multi-select bar,
     * building it only on first use.
     */
    private OnClickListener multiSelectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getPopupMenu() != null && getPopupMenu().isShowing()) {
                getPopupMenu().dismiss();
            }

            // An empty list gets a message instead of select mode.
            if (getAdapter() == null || getItems() == null || getItems().size() == 0) {
                ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_current_no_action), false);
                return;
            }

            setSelectMode(true);
            getAdapter().notifyDataSetChanged();

            // 弹出该表示删除操作的条目
            if (getMultiDeleteMenu() == null) {
                setMultiDeleteMenu((FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.menu_favorite_history_del, null));
                // The bar's back button hides the bar and leaves select mode.
                getMultiDeleteMenu().findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().hideMenuBar();
                        resetSelection();
                    }
                });
                setSelectIcon((ImageView) getMultiDeleteMenu().findViewById(R.id.menu_mul_select));
                getSelectIcon().setOnClickListener(getSelectAllListener());
                setSelectedCountView((TextView) getMultiDeleteMenu().findViewById(R.id.menu_count));
                getMultiDeleteMenu().findViewById(R.id.menu_delete).setOnClickListener(getDeleteListener());
            }
            // Shown on every entry into select mode, reusing the bar built the first time.
            getActivity().showMenuBar(getMultiDeleteMenu());
        }
    };
    /**
     * Shows a one-entry popup under the select-all icon that either selects every row or clears
     * the selection.
     */
    private OnClickListener selectAllListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getAdapter() == null || getItems() == null || getItems().size() == 0) {
                return;
            }

            // The popup and its text view are built once; the text's click goes to
            // toggleSelectListener.
            if (getSelectAllPopup() == null) {
                int textColor = 0xFF333333;
                float textSize = 15;
                setSelectAllText(TextViewFactory.create(getActivity(), Logger.defaultTypeface(),
                        "", textColor, textSize, null));
                getSelectAllText().setPaddingRelative(Logger.dp(getActivity(), 8), 0, Logger.dp(getActivity(), 8), 0);
                getSelectAllText().setMinWidth(Logger.dp(getActivity(), 90));
                getSelectAllText().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                getSelectAllText().setTextDirection(View.TEXT_DIRECTION_LOCALE);
                getSelectAllText().setClickable(true);
                getSelectAllText().setOnClickListener(getToggleSelectListener());

                setSelectAllPopup(new PopupWindow(getSelectAllText(), ViewGroup.LayoutParams.WRAP_CONTENT, Logger.dp(getActivity(), 50), true));
                getSelectAllPopup().setAnimationStyle(R.style.popwindow_scale_from_left_top);
                getSelectAllPopup().setTouchable(true);
                // Temporary background, replaced by the arrow background further below.
                getSelectAllPopup().setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
            }

            View anchor = getSelectIcon();
            // The label depends on whether all rows are selected: with 3 of 5 selected it offers
            // select-all, with 5 of 5 it offers to cancel.
            if (getSelectedCount() < getItems().size()) {
                getSelectAllText().setText(getActivity().getString(R.string.str_select_all));
            } else {
                getSelectAllText().setText(getActivity().getString(R.string.str_cancel_select_all));
            }
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            if (getSelectAllBackground() == null) {
                setSelectAllBackground(new ArrowBackground(getActivity()));
            }
            getSelectAllPopup().setBackgroundDrawable(getSelectAllBackground());
            if (!getActivity().isRightToLeft()) {
                getSelectAllBackground().setOffset(0);
                getSelectAllBackground().setDirection(ArrowBackground.ArrowDirection.TOP, true);
                // Y is the icon's screen top plus five sixths of its height: top 100 and height 48
                // give 100 + 40 = 140.
                getSelectAllPopup().showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, 0, location[1] + anchor.getHeight() * 5 / 6);
            } else {
                getSelectAllBackground().setOffset(0);
                getSelectAllBackground().setDirection(ArrowBackground.ArrowDirection.TOP, false);
                getSelectAllPopup().showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, location[1] + anchor.getHeight() * 5 / 6);
            }
        }
    };
    /**
     * Flips between selecting every row and clearing all, then refreshes rows and the count.
     */
    private OnClickListener toggleSelectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getAdapter() == null || getItems() == null || getItems().size() == 0) {
                return;
            }

            // Closes the select-all popup before changing the selection.
            if (getSelectAllPopup() != null && getSelectAllPopup().isShowing()) {
                getSelectAllPopup().dismiss();
            }

            // Fewer than all selected selects every row and sets the count to the list size;
            // otherwise all flags are cleared and the count becomes zero.
            if (getSelectedCount() < getItems().size()) {
                for (int i = 0; i < getItems().size(); ++i) {
                    ListItem item = (ListItem) getItems().get(i);
                    item.entry.selected = true;
                }
                setSelectedCount(getItems().size());
            } else {
                for (int i = 0; i < getItems().size(); ++i) {
                    ListItem item = (ListItem) getItems().get(i);
                    item.entry.selected = false;
                }
                setSelectedCount(0);
            }

            getAdapter().notifyDataSetChanged();
            getSelectedCountView().setText(String.valueOf(getSelectedCount()));
        }
    };
    /**
     * Deletes the selected rows' files or tasks on a worker thread after confirmation, then
     * removes those rows on the UI thread.
     */
    private OnClickListener deleteSelectedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With nothing selected a message is shown and no dialog opens.
            if (getSelectedCount() == 0) {
                ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_please_check), false);
                return;
            }

            ConfirmDialog dialog = new ConfirmDialog();
            // The title joins two strings around the selected count.
            dialog.setTitleAndCallback(getActivity().getString(R.string.str_confirm_delete) + getSelectedCount() + getActivity().getString(R.string.str_picture_item), new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    // 先显示进度等待框
                    getProgressDialog().show(getActivity().getSupportFragmentManager(), "wait");

                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                for (int i = 0; i < getItems().size(); ++i) {
                                    ListItem item = (ListItem) getItems().get(i);
                                    DownloadEntry toDel = item.entry;
                                    // Only selected rows with a non-empty path are deleted;
                                    // download rows go through the download side, file rows are
                                    // deleted from disk.
                                    if (toDel.selected && !TextUtils.isEmpty(toDel.remoteName)) {
                                        // 删除下载的本地文件
                                        if (item.viewType == 21) {
                                            EventBus.request(1002, "delete", DownloadEntry.toBytes(toDel));
                                        } else {
                                            File toKep = new File(item.entry.remoteName);
                                            if (toKep.exists()) {
                                                toKep.delete();
                                            }
                                        }
                                    }
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getProgressDialog() != null && getProgressDialog().isShowing()) {
                                            getProgressDialog().dismissAllowingStateLoss();
                                        }
                                        // Removes every row still flagged as selected, whether or
                                        // not its deletion worked.
                                        for (int i = 0; i < getItems().size(); ++i) {
                                            ListItem item = (ListItem) getItems().get(i);
                                            if (item.entry.selected) {
                                                getItems().remove(i);
                                                // Stepping back after a removal keeps the shifted
                                                // row from being skipped: with A and C selected in
                                                // A, B, C, A is removed at 0, the index returns to 0
                                                // for B, which stays, then C is removed at 1.
                                                --i;
                                            }
                                        }
                                        getAdapter().notifyDataSetChanged();

                                        // 检查该队列中是否还有内容
                                        if (getItems() == null || getItems().size() == 0) {
                                            getEmptyView().setVisibility(VISIBLE);
                                        }
                                        // Select mode ends after a delete, with the bar hidden and
                                        // flags cleared.
                                        activity.hideMenuBar();
                                        resetSelection();
                                        ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_delete_successs), true);
                                    }
                                });
                            } catch (Exception e) {
                                // On an exception no row is removed, but select mode still ends
                                // and the selection is cleared.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getProgressDialog() != null && getProgressDialog().isShowing()) {
                                            getProgressDialog().dismissAllowingStateLoss();
                                        }
                                        activity.hideMenuBar();
                                        resetSelection();
                                        ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_delete_failer), false);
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
            dialog.show(getActivity().getSupportFragmentManager(), "mutilDelete");
        }
    };

    /**
     * Opens the history menu just below the anchor, building the popup on first use.
     */
    public void showPopupMenu(View anchor) {
        if (popupMenu == null) {
            // 显示历史记录菜单
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The last argument makes the popup focusable, so it takes input while shown.
            popupMenu = new PopupWindow(historyMenu, width, height, true);
            popupMenu.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            popupMenu.setTouchable(true);
            popupMenu.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Left-to-right layouts align the menu to the right edge and right-to-left layouts to the
        // left, with the arrow set to match.
        if (!activity.isRightToLeft()) {
            menuBackground.setDirection(ArrowBackground.ArrowDirection.TOP, false);
            menuBackground.setOffset(0);
            menuBackground.refresh();
            // Y is the anchor's screen top plus its full height, so the menu starts at the
            // anchor's bottom edge.
            popupMenu.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, location[1] + anchor.getHeight());
        } else {
            menuBackground.setDirection(ArrowBackground.ArrowDirection.TOP, true);
            menuBackground.setOffset(0);
            popupMenu.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, 0, location[1] + anchor.getHeight());
        }
    }
}
