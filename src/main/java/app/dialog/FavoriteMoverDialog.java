/*
 * Shows the favorite folders as a grid of chips for picking a destination folder, with an add cell
 * at the end and delete icons, and reports the pick, additions and deletions through
 * FavDirListener. initDirs runs from onActivityCreated, after onCreateView has found the views,
 * and builds DirItem entries whose measured text widths drive spanSizeLookup. The layout-change
 * listener turns the RecyclerView width into a span count and a per-span pixel width, spanUnit,
 * which the lookup divides by. The click handlers share dirItems, selectedItem and the adapter so
 * that one item at a time is selected. setCurrentDirId must be called before the dialog is shown,
 * because initDirs reads it once.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;

import favorite.FavDir;
import app.theme.ThemeManager;
import app.theme.ThemeManager.ThemeStyle;
import app.util.BaseDialogFragment;
import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;

public class FavoriteMoverDialog extends BaseDialogFragment {
    private Button okButton;
    private Button cancelButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private FragmentActivity activity;
    private FavDirListener listener;
    private DirAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Holds DirItem objects in display order; the adapter shows one extra cell, the add button,
     * after the last of them.
     */
    private ArrayList dirItems;
    /**
     * The selected item, or null; the confirm button reports its dir.
     */
    private DirItem selectedItem;
    private DBModel.FavDirModel dirModel = new DBModel.FavDirModel();
    /**
     * Pixel width of one grid span, set by layoutChangeListener; it stays 0 until the first span
     * count change, and the lookup returns 0 while it does.
     */
    private float spanUnit;
    private int paddingSmall, paddingMedium, paddingLarge, addItemWidth;
    /**
     * Id of the folder the favorite is already in; initDirs leaves that folder out of the choices.
     */
    private int currentDirId;

    public FavoriteMoverDialog() {
        super();
    }

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirming with nothing selected reports nothing; the dialog closes in either case.
            if (listener != null) {
                if (selectedItem != null) {
                    listener.onDirSelected(selectedItem.dir);
                }
            }
            dismissAllowingStateLoss();
        }
    };
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
        }
    };

    /**
     * Requires activity, recyclerView and currentDirId to be set. The default folder is put first,
     * then the first folder whose id equals currentDirId is dropped, so the current folder cannot
     * be picked as the target.
     */
    private void initDirs() {
        paddingSmall = Logger.toPixels(activity, 10);
        paddingLarge = Logger.toPixels(activity, 32);
        paddingMedium = Logger.toPixels(activity, 18);
        addItemWidth = Logger.toPixels(activity, 72);
        ArrayList<FavDir> dirs = this.dirModel.getAll();
        dirs.add(0, FavDir.defaultDir(activity));
        for (int i = 0; i < dirs.size(); i++) {
            if (dirs.get(i).id == this.currentDirId) {
                dirs.remove(i);
                break;
            }
        }
        this.dirItems = new ArrayList<DirItem>();
        // A detached holder view is inflated only to borrow its title TextView's Paint, so
        // measured widths match the text style of the real cells; the same titleView later
        // measures names added through the add cell.
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View view = inflater.inflate(R.layout.add_favorite_holder_dir, null);
        this.titleView = (TextView) view.findViewById(R.id.holder_dir_title);
        Paint paint = titleView.getPaint();
        for (int i = 0; i < dirs.size(); i++) {
            FavDir dir = dirs.get(i);
            // Items built here keep deletable false, so only folders added while the dialog is
            // open show a delete icon.
            DirItem item = new DirItem();
            item.dir = dir;
            item.textWidth = paint.measureText(dir.name);
            this.dirItems.add(item);
        }
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with one span; layoutChangeListener replaces the count once the width is known.
        this.layoutManager = new GridLayoutManager(this.activity, 1);
        this.layoutManager.setSpanSizeLookup(this.spanSizeLookup);
        this.adapter = new DirAdapter();
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnLayoutChangeListener(this.layoutChangeListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity must be set before initDirs, which converts dp and inflates layouts with it.
        this.activity = getActivity();
        this.initDirs();
        this.okButton.setOnClickListener(this.confirmListener);
        this.cancelButton.setOnClickListener(this.cancelListener);
        // 设置主题
        this.onTheme();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With the window background removed, the themed background that onTheme puts on the root
        // view is the one that shows.
        dialog.getWindow().getDecorView().setBackground(null);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_mover, container);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.dialog_recyclerview);
        this.cancelButton = (Button) view.findViewById(R.id.dialog_cancel);
        this.okButton = (Button) view.findViewById(R.id.dialog_ok);
        return view;
    }

    public void onTheme() {
        ThemeStyle theme = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        // getView() must be non-null here, which holds once onCreateView has returned.
        getView().setBackgroundResource(theme.dialogBackground);
        ((TextView) getView().findViewById(R.id.head_title)).setTextColor(theme.dialogTextColor);
        this.okButton.setTextColor(theme.dialogSubtextColor);
        this.cancelButton.setTextColor(theme.dialogSubtextColor);
        this.okButton.setBackgroundResource(theme.dialogButtonBackground);
        this.cancelButton.setBackgroundResource(theme.dialogButtonBackground);
    }

    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // Span size is the cell's pixel width divided by spanUnit, rounded up by tenths: the
            // quotient is scaled by 10 and truncated, and any nonzero tenth adds one span. With
            // spanUnit 9.84 and addItemWidth 72, 72 / 9.84 = 7.32, size = 73, giving 7 + 1 = 8
            // spans; a quotient of 7.05 gives size 70 and stays at 7.
            if (spanUnit > 0) {
                // The last position is the add cell; its span is not capped by the span count,
                // unlike folder cells.
                if (position == adapter.getItemCount() - 1) {
                    int size = (int) ((addItemWidth / spanUnit) * 10);
                    return (size / 10 + (size % 10 > 0 ? 1 : 0));
                } else {
                    DirItem item = ((DirItem) dirItems.get(position));
                    // A folder cell needs its text width plus paddingMedium, and paddingLarge more
                    // when its delete icon is visible; the result is capped at the full row of
                    // spans.
                    float textWidth = item.textWidth + paddingMedium;
                    if (item.deletable) {
                        textWidth += paddingLarge;
                    }
                    int size = (int) ((textWidth / spanUnit) * 10);
                    return Math.min(size / 10 + (size % 10 > 0 ? 1 : 0), layoutManager.getSpanCount());
                }
            }
            return 0;
        }
    };
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            int measureWidth = recyclerView.getWidth();
            // Span count is the width divided by paddingSmall, rounded up, and at least 1, so each
            // span is at most paddingSmall wide. A width of 305 with paddingSmall 10 gives 30
            // remainder 5, so 31 spans and spanUnit 305 / 31 ≈ 9.84. A width of 0 gives 1, equal
            // to the starting count, so spanUnit stays 0.
            int spanCount = Math.max(1, (measureWidth / paddingSmall) + ((measureWidth % paddingSmall > 0) ? 1 : 0));
            // Acting only when the count changes keeps the relayout below from repeating on every
            // layout change.
            if (layoutManager.getSpanCount() != spanCount) {
                spanUnit = ((float) measureWidth) / spanCount;
                layoutManager.setSpanCount(spanCount);
                // The relayout is posted with a 30 ms delay instead of being requested inside this
                // callback, which runs during a layout pass.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.requestLayout();
                    }
                }, 30);
            }
        }
    };

    // 目录单元
    private class DirItem {
        public FavDir dir;
        // 文本长度
        public float textWidth;
        // 是否被选中
        public boolean selected;
        // 可否删除
        public boolean deletable;
    }

    public void setCurrentDirId(int id) {
        this.currentDirId = id;
    }

    public void setListener(FavDirListener listener) {
        this.listener = listener;
    }

    // 目录列表
    private class DirAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // One more than the folder count for the add cell; 0 before initDirs has built the
            // list.
            return dirItems == null ? 0 : dirItems.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // 添加按钮
            return position == getItemCount() - 1 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The add cell has no per-position data, so only folder holders are bound.
            if (holder instanceof DirHolder) {
                ((DirHolder) holder).bind((DirItem) dirItems.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                // 添加按钮
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.add_favorite_holder_add, parent, false);
                return new AddHolder(view);
            } else {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.add_favorite_holder_dir, parent, false);
                return new DirHolder(view);
            }
        }
    }

    /**
     * Holder for the add cell; a tap opens an InputDialog for a new folder name, and only its
     * confirm callback acts.
     */
    private class AddHolder extends RecyclerView.ViewHolder {
        private FrameLayout addView;

        public AddHolder(View itemView) {
            super(itemView);
            this.addView = (FrameLayout) itemView.findViewById(R.id.holder_dir_add);
            this.addView.setOnClickListener(this.addListener);
        }

        private View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog dialog = new InputDialog();
                dialog.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onInputClosed(String text) {

                    }

                    @Override
                    public void onInputConfirmed(String text) {
                        // Empty text does nothing; a name dirModel already has shows a toast and
                        // stops before inserting.
                        if (!TextUtils.isEmpty(text)) {
                            // 查重
                            if (dirModel.isExists(text)) {
                                ToastUtil.show2(activity, activity.getString(R.string.str_dialog_folder_name_exist), true);
                                return;
                            }
                            // 入库
                            FavDir dir = dirModel.insert(text);
                            // A null result from insert leaves the list and the selection
                            // unchanged.
                            if (dir != null) {
                                DirItem item = new DirItem();
                                item.dir = dir;
                                item.textWidth = titleView.getPaint().measureText(dir.name);
                                // Folders added here are deletable, so their cell is wider by
                                // paddingLarge.
                                item.deletable = true;
                                // 添加子项
                                dirItems.add(item);
                                // Clears the previous selection so the new folder becomes the
                                // selected one; the scan stops at the first selected item it
                                // finds.
                                for (int i = 0; i < dirItems.size(); i++) {
                                    DirItem item2 = (DirItem) dirItems.get(i);
                                    if (item2.selected) {
                                        item2.selected = false;
                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                                // 当前项选中
                                item.selected = true;
                                // dirItems.size() - 1 is the new item's position, since it was
                                // appended.
                                adapter.notifyItemInserted(dirItems.size() - 1);
                                selectedItem = item;
                                // 回调监听
                                if (listener != null) {
                                    listener.onDirAdded(dir);
                                }
                            }
                        }
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "inputer");
            }
        };
    }

    /**
     * Holder for one folder cell; bind sets item and the click listener reads it, so a click acts
     * on whatever item the holder was last bound to.
     */
    private class DirHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView deleteView;
        private DirItem item;

        public DirHolder(View itemView) {
            super(itemView);
            this.deleteView = (ImageView) itemView.findViewById(R.id.holder_dir_del);
            this.titleView = (TextView) itemView.findViewById(R.id.holder_dir_title);
            this.titleView.setOnClickListener(this.clickListener);
            this.deleteView.setOnClickListener(this.clickListener);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the title toggles selection: selecting clears the previous selectedItem
                // and refreshes its cell, and tapping the selected item again leaves nothing
                // selected.
                if (v == titleView) {
                    // 切换选中状态
                    if (!item.selected) {
                        // 取消前一个选中项
                        if (selectedItem != null) {
                            selectedItem.selected = false;
                            adapter.notifyItemChanged(dirItems.indexOf(selectedItem));
                        }
                        item.selected = true;
                        selectedItem = item;
                        adapter.notifyItemChanged(dirItems.indexOf(item));
                    } else {
                        item.selected = false;
                        selectedItem = null;
                        adapter.notifyItemChanged(dirItems.indexOf(item));
                    }
                } else if (v == deleteView) {
                    if (item.deletable) {
                        // 删除相关联的记录
                        boolean result = dirModel.deleteWithFavorite(item.dir.id);
                        if (result) {
                            if (item.selected) {
                                item.selected = false;
                                selectedItem = null;
                                // The position is taken before removal because indexOf returns -1
                                // once the item is gone from the list.
                                adapter.notifyItemRemoved(dirItems.indexOf(item));
                                dirItems.remove(item);
                            } else {
                                adapter.notifyItemRemoved(dirItems.indexOf(item));
                                dirItems.remove(item);
                            }
                            // 回调监听
                            if (listener != null)
                                listener.onDirDeleted(item.dir);
                        }
                    }
                }
            }
        };

        /**
         * Runs again for each position a reused cell is bound to, so both the selected and
         * unselected backgrounds and both icon states are set every time.
         */
        public void bind(DirItem item) {
            this.item = item;
            this.titleView.setText(item.dir.name);
            if (this.item.selected) {
                this.titleView.setBackgroundResource(R.drawable.add_folder_select);
            } else {
                this.titleView.setBackground(null);
            }
            if (this.item.deletable) {
                this.deleteView.setVisibility(View.VISIBLE);
            } else {
                this.deleteView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called on confirm with a selection, after a successful deletion and after a successful
     * addition.
     */
    public interface FavDirListener {
        // 确认选择目录时
        void onDirSelected(FavDir currentDir);

        // 目录被删除时
        void onDirDeleted(FavDir currentDir);

        // 目录被添加时
        void onDirAdded(FavDir newDir);
    }
}
