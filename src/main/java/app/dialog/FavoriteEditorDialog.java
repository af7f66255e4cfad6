/*
 * Lets the user edit a saved favorite's title and URL and choose a folder for it, all in one
 * dialog. The caller sets the favorite, its current folder id and a listener before the dialog is
 * shown. When the activity is created, the dialog fills in the fields, loads the folders and lays
 * them out as a flowing grid. In that grid each chip spans as many narrow columns as its text
 * needs, and a final "add" cell creates new folders. Confirming checks the URL and writes any
 * change to the database. It then broadcasts the change and reports the chosen folder, which may
 * be null, to the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;
import app.util.BaseDialogFragment;
import app.util.CommonUtil;
import app.util.Logger;
import app.util.ToastUtil;
import app.favorite.FavDir;
import app.favorite.Favorite;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;

import java.util.ArrayList;

/**
 * 收藏夹编辑对话框
 */
public class FavoriteEditorDialog extends BaseDialogFragment
{
    /**
     * 收藏夹编辑监听器
     */
    public static interface FavoriteEditorListener
    {
        /**
         * 选中分组事件
         * @param dir
         */
        public void onDirSelected(FavDir dir);

        /**
         * 删除收藏分组事件
         * @param dir
         */
        public void onDirDeleted(FavDir dir);

        /**
         * 添加收藏分组事件
         * @param dir
         */
        public void onDirAdded(FavDir dir);
    }

    /**
     * 收藏夹文件夹选项目
     */
    private class DirItem
    {
        /**
         * 收藏文件夹数据
         */
        public FavDir folder;
        /**
         * 是否显示删除按钮
         */
        public boolean showDelete;
        /**
         * 是否选中状态
         */
        public boolean selected;
        /**
         * 文件夹名称文字宽度
         */
        public float textWidth;
    }

    /**
     * 收藏夹文件夹适配器
     */
    private class DirAdapter extends RecyclerView.Adapter
    {
        /**
         * Before setupDirList runs, the list is null and the grid shows nothing. After that the
         * count is one more than the folders, because the last cell is always the add button, so
         * an empty folder list still shows one cell.
         */
        @Override
        public int getItemCount()
        {
            if(dirItems == null)
            {
                return 0;
            }
            else
            {
                return dirItems.size() + 1;
            }
        }

        /**
         * The last position gets type 1 (the add button) and every other position gets type 0 (a
         * folder chip). onCreateViewHolder and spanLookup both depend on this split.
         */
        @Override
        public int getItemViewType(int position)
        {
            if(position == getItemCount() - 1)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // 显示末尾的添加按钮
            if(viewType == 1)
            {
                View addView = LayoutInflater.from(activity).inflate(
                                    R.layout.add_favorite_holder_add,
                                    parent,
                                    false);
                return new AddDirViewHolder(addView);
            }

            // 显示文件夹
            View vh = LayoutInflater.from(activity).inflate(
                                    R.layout.add_favorite_holder_dir,
                                    parent,
                                    false);
            return new DirViewHolder(vh);
        }

        /**
         * Only folder holders carry data; the add holder is static and needs no binding.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if(holder instanceof DirViewHolder)
            {
                ((DirViewHolder) holder).bind(dirItems.get(position));
            }
        }
    }

    /**
     * 收藏夹目录显示holder
     */
    private class DirViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The holder keeps its current DirItem so the shared click listener knows which entry to
         * change; it is reassigned on every bind as views are recycled.
         */
        private ImageView deleteIcon;
        private TextView titleView;
        private DirItem item;

        /**
         * 构造函数
         * @param view
         */
        public DirViewHolder(View view)
        {
            // Field initializers run right after super(), so clickListener is already non-null
            // when it is attached below.
            super(view);
            deleteIcon = (ImageView) view.findViewById(R.id.holder_dir_del);
            titleView = (TextView) view.findViewById(R.id.holder_dir_title);
            titleView.setOnClickListener(clickListener);
            deleteIcon.setOnClickListener(clickListener);
        }

        /**
         * 绑定布局和数据
         * @param dirItem
         */
        public void bind(DirItem dirItem)
        {
            // Rebinding sets both the background and the delete icon in every case, so a recycled
            // view never keeps another item's selection or icon state.
            item = dirItem;
            titleView.setText(dirItem.folder.name);

            if(item.selected == true)
            {
                titleView.setBackgroundResource(R.drawable.add_folder_select);
            }
            else
            {
                titleView.setBackground(null);
            }

            if(item.showDelete == true)
            {
                deleteIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                deleteIcon.setVisibility(View.GONE);
            }
        }

        /**
         * 点击事件监听器
         */
        private View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap on the title toggles selection. The rule kept here is that at most one
                // item is selected and selectedDir always points to it. The old item is therefore
                // cleared and redrawn before the new one is marked.
                if (v == titleView)
                {
                    if (item.selected == false)
                    {
                        // 设置新选中项
                        if (selectedDir != null)
                        {
                            selectedDir.selected = false;
                            adapter.notifyItemChanged(dirItems.indexOf(selectedDir));
                        }

                        item.selected = true;
                        selectedDir = item;
                        adapter.notifyItemChanged(dirItems.indexOf(item));
                    }
                    else
                    {
                        // 取消选中
                        item.selected = false;
                        selectedDir = null;
                        adapter.notifyItemChanged(dirItems.indexOf(item));
                    }
                }
                else if (v == deleteIcon)
                {
                    // Only items created during this dialog have showDelete set, so only those
                    // folders can be deleted here. Folders loaded in setupDirList keep the default
                    // false.
                    if (item.showDelete == true)
                    {
                        if (item.selected == true)
                        {
                            item.selected = false;
                            selectedDir = null;
                            // The index is read before the item is removed from dirItems; after
                            // removal indexOf would return -1 and the adapter would be told about
                            // the wrong position.
                            adapter.notifyItemRemoved(dirItems.indexOf(item));
                            dirItems.remove(item);
                        }
                        else
                        {
                            adapter.notifyItemRemoved(dirItems.indexOf(item));
                            dirItems.remove(item);
                        }

                        // 删除文件夹
                        if(listener != null)
                        {
                            // The database delete, which also removes the folder's favorites by
                            // its id, runs only inside the listener check. onDirDeleted fires only
                            // when the delete reports success.
                            boolean ret = dirModel.deleteWithFavorite(item.folder.id);
                            if(ret)
                            {
                                listener.onDirDeleted(item.folder);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * 添加目录holder
     */
    private class AddDirViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * This holder only launches the name prompt; it keeps no per-item state.
         */
        private FrameLayout addView;

        /**
         * 构造函数
         * @param view
         */
        public AddDirViewHolder(View view)
        {
            super(view);
            addView = (FrameLayout) view.findViewById(R.id.holder_dir_add);
            addView.setOnClickListener(addClickListener);
        }

        /**
         * 点击事件监听器
         */
        private View.OnClickListener addClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputDialog dialog = new InputDialog();
                dialog.setInputCallback(new InputDialog.InputCallback()
                {
                    @Override
                    public void onInputConfirmed(String dirName)
                    {
                        // An empty name is ignored silently, and an existing name shows a toast
                        // and adds nothing.
                        if(TextUtils.isEmpty(dirName) == false)
                        {
                            // 判断是否已经添加
                            if(dirModel.isExists(dirName))
                            {
                                ToastUtil.show2(activity,
                                                activity.getString(R.string.str_dialog_folder_name_exist),
                                                true);
                            }
                            else
                            {
                                // 插入新文件夹
                                FavDir folder = dirModel.insert(dirName);
                                // A null result from insert leaves the list and the selection
                                // untouched.
                                if(folder != null)
                                {
                                    DirItem newItem = new DirItem();
                                    newItem.folder = folder;
                                    // The new item's text width is measured with the same hidden
                                    // view's paint as the loaded items, so spanLookup sizes it
                                    // consistently.
                                    newItem.textWidth = measureView.getPaint().measureText(folder.name);
                                    newItem.showDelete = true;

                                    // 插入新项目，取消其他项选中状态，选中新项目
                                    dirItems.add(newItem);
                                    // Because at most one item is selected, the loop stops at the
                                    // first selected entry it finds. That entry is redrawn at its
                                    // own index before the new item is announced.
                                    for(int i = 0; i < dirItems.size(); i++)
                                    {
                                        DirItem di = dirItems.get(i);
                                        if(di.selected == true)
                                        {
                                            di.selected = false;
                                            adapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }

                                    newItem.selected = true;
                                    // The new item sits at dirItems.size() - 1, which was the add
                                    // button's position, so the add button moves one step to the
                                    // end.
                                    adapter.notifyItemInserted(dirItems.size() - 1);
                                    selectedDir = newItem;

                                    if(listener != null)
                                    {
                                        listener.onDirAdded(folder);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onInputClosed(String dirName)
                    {
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "inputer");
            }
        };
    }

    /**
     * 最小列宽
     */
    private int minColumnWidth;
    /**
     * 列宽度
     */
    private float columnWidthPx;
    /**
     * 用于计算文字宽度的view
     */
    private TextView measureView;
    /**
     * 删除图标和item的padding
     */
    private int deletePadding;
    /**
     * item的最左和最右padding
     */
    private int itemPadding;
    /**
     * 加号按钮宽度
     */
    private int addButtonWidth;

    /**
     * 收藏的标题
     */
    private EditText titleEdit;
    /**
     * 收藏的URL
     */
    private EditText urlEdit;
    /**
     * 确定按钮
     */
    private Button okButton;
    /**
     * 取消按钮
     */
    private Button cancelButton;
    /**
     * 收藏夹DIR布局
     */
    private RecyclerView recyclerView;
    /**
     * dir的网格布局管理
     */
    private GridLayoutManager layoutManager;
    /**
     * dir适配器
     */
    private DirAdapter adapter;
    /**
     * 文件夹列表选择事件监听器
     */
    private FavoriteEditorListener listener;
    /**
     * 项目集合
     */
    private ArrayList<DirItem> dirItems;
    /**
     * 编辑的收藏
     */
    private Favorite favorite;
    /**
     * 收藏的父级目录
     */
    private int folderId;
    /**
     * 收藏的持有activity
     */
    private FragmentActivity activity;
    /**
     * URL输入框抖动动画
     */
    private Animation shakeAnimation;
    /**
     * 收藏夹文件夹模型
     */
    private DBModel.FavDirModel dirModel = new DBModel.FavDirModel();
    /**
     * 当前选中文件夹
     */
    private DirItem selectedDir;

    /**
     * 设置文件夹目录显示
     */
    private void setupDirList()
    {
        // 计算分组目录计算参数
        minColumnWidth = Logger.dip2px(activity, 10);
        // These pixel sizes feed spanLookup: chip padding, the extra room for the delete icon, and
        // the add button width. minColumnWidth sets how narrow each grid column is.
        deletePadding = Logger.dip2px(activity, 32);
        itemPadding = Logger.dip2px(activity, 18);
        addButtonWidth = Logger.dip2px(activity, 72);

        // 获取收藏夹分组
        ArrayList<FavDir> dirs = dirModel.getAll();
        // The default folder is put at position 0 of the list returned by getAll. It can be
        // filtered out just like a stored folder when its id matches folderId.
        dirs.add(0, FavDir.createDefault(activity));

        // 排除收藏的父级目录
        for(int i = 0; i < dirs.size(); i++)
        {
            // The folder the favorite already sits in is dropped from the choices, since picking
            // it again would not move anything. Only the first match is removed.
            if(dirs.get(i).id == folderId)
            {
                dirs.remove(i);
                break;
            }
        }

        dirItems = new ArrayList<DirItem>();

        // 创建用于计算文字宽度的View
        LayoutInflater inflater = LayoutInflater.from(activity);
        // This view is inflated with no parent and never shown; only its title TextView's Paint is
        // used, so measured widths match the real chip font.
        View view = inflater.inflate(R.layout.add_favorite_holder_dir, null);
        measureView = (TextView) view.findViewById(R.id.holder_dir_title);
        Paint paint = measureView.getPaint();

        // 执行项目创建
        for(int i = 0; i < dirs.size(); i++)
        {
            FavDir favDir = dirs.get(i);
            DirItem item = new DirItem();

            item.folder = favDir;
            item.textWidth = paint.measureText(favDir.name);
            dirItems.add(item);
        }

        // 创建布局管理器和适配器
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The grid starts with one span; layoutChangeListener replaces this with the real column
        // count once the RecyclerView has a width.
        layoutManager = new GridLayoutManager(activity, 1);
        layoutManager.setSpanSizeLookup(spanLookup);
        adapter = new DirAdapter();

        // 设置layoutmanager和适配器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The layout listener is added last so the first real layout pass, with the adapter
        // already set, triggers the span count calculation.
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * 确定按钮点击监听器
     */
    private View.OnClickListener okClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both fields are trimmed, so spaces alone count as empty and the comparisons below
            // ignore surrounding whitespace.
            String title = titleEdit.getText().toString().trim();
            String url = urlEdit.getText().toString().trim();
            boolean updated = true;

            // 检查是否修改了标题和链接
            if(TextUtils.isEmpty(url))
            {
                urlEdit.startAnimation(shakeAnimation);
                ToastUtil.show2(v.getContext(),
                                v.getContext().getString(R.string.str_add_favorite_not_empty), true);
                return;
            }
            else if(title.equals(favorite.title) && url.equals(favorite.url))
            {
                dismissAllowingStateLoss();
                updated = false;
            }

            // 校验的是用户输入的原始链接
            boolean isWebUrl = CommonUtil.isWebUrl(url);
            url = CommonUtil.ensureHttpScheme(url);
            if (updated == true && isWebUrl == false)
            {
                // url不合法
                ToastUtil.show2(v.getContext(),
                                v.getContext().getString(R.string.str_url_invalid),
                                true);
                return;
            }

            // 判断是否存在相同链接的收藏
            DBModel.FavoriteModel favoriteModel = new DBModel.FavoriteModel();
            Boolean exist = favoriteModel.isExists(url);
            // A duplicate only blocks saving when the normalized URL differs from the favorite's
            // own stored URL. This lets an unchanged URL pass even though it exists in the
            // database. A null result from isExists counts as not existing.
            if((updated == true) && !url.equals(favorite.url)
                && ((exist != null && exist == true)))
            {
                // 显示规范化后的URL
                urlEdit.setText(url);
                ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_add_favorite_url_exist), true);
            }
            else
            {
                if(updated == true)
                {
                    Favorite newFav = new Favorite();
                    newFav.id = favorite.id;
                    newFav.title = title;
                    newFav.url = url;
                    // The icon URL is rebuilt from the new URL's scheme and host followed by
                    // "/favicon.ico", so any path or query in the URL is dropped.
                    newFav.iconUrl = CommonUtil.getScheme2(url) + "://" + CommonUtil.getHost2(url) + "/favicon.ico";
                    Boolean ret = favoriteModel.update(newFav);
                    if(ret != null && ret == true)
                    {
                        // The caller's Favorite object is updated in place only after the database
                        // update succeeds, so on failure it keeps its old values.
                        favorite.title = newFav.title;
                        favorite.url = newFav.url;
                        favorite.iconUrl = newFav.iconUrl;

                        // 发送广播
                        Intent favChange = new Intent("intent_favorite_state_update");
                        // Local broadcast receivers get the normalized URL under the extra key
                        // "url".
                        favChange.putExtra("url", url);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(favChange);
                    }
                    else
                    {
                        ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_edit_failed), true);
                    }
                }

                // This runs whether the update succeeded, failed or was skipped. The listener
                // receives null when no folder is selected, including when the user never tapped
                // one.
                if(listener != null)
                {
                    listener.onDirSelected(selectedDir == null ? null : selectedDir.folder);
                }
                dismissAllowingStateLoss();
            }
        }
    };

    /**
     * 取消按钮点击监听器
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dismissAllowingStateLoss();
        }
    };

    /**
     * 宽度等于内容的网格布局管理
     */
    private GridLayoutManager.SpanSizeLookup spanLookup = new GridLayoutManager.SpanSizeLookup()
    {
        @Override
        public int getSpanSize(int position)
        {
            // Before the first layout columnWidthPx is 0, so every cell reports span 0 until
            // layoutChangeListener sets a real width.
            if(columnWidthPx > 0)
            {
                if(position == adapter.getItemCount() - 1)
                {
                    // The add button's width is divided by the column width and scaled by ten,
                    // which rounds up in tenths of a column. For example, with columns 10 px wide
                    // and the button 72 px, this gives 72, so 7 plus 1 is 8 spans. Any part
                    // smaller than a tenth of a column is dropped.
                    int packageColumnCount = (int) (addButtonWidth / columnWidthPx * 10f);
                    return packageColumnCount / 10 + ((packageColumnCount % 10) > 0 ? 1 : 0);
                }
                else
                {
                    DirItem item = dirItems.get(position);
                    // A chip's width is its measured text plus side padding, plus deletePadding
                    // when the delete icon shows; the same rounding then turns it into whole
                    // columns.
                    float itemWidth = item.textWidth + itemPadding;

                    // 有删除图标则添加删除图标宽度
                    if(item.showDelete == true)
                    {
                        itemWidth += deletePadding;
                    }

                    // 计算应该占用的单元格
                    int packageColumnCount = (int) (itemWidth / columnWidthPx * 10f);
                    // For a chip 100.5 px wide with 10 px columns, the scaled value is 100, so the
                    // chip takes 10 spans and the extra 0.5 px is dropped.
                    int spanSize = packageColumnCount / 10 + ((packageColumnCount % 10) > 0 ? 1 : 0);
                    // 占用的单元格不超过网格总列数
                    return Math.min(spanSize, layoutManager.getSpanCount());
                }
            }
            else
            {
                return 0;
            }
        }
    };

    /**
     * 测量完成后调整宽度
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                    int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            int width = recyclerView.getWidth();
            // This is the width divided by minColumnWidth, rounded up, and never less than 1. For
            // example, 305 px with 10 px columns gives 30 plus 1, so 31 spans. A width of 0 still
            // yields 1, which avoids a zero span count.
            int newSpanCount = Math.max(1, width / minColumnWidth + (width % minColumnWidth > 0 ? 1 : 0));

            // 仅当需要重新计算宽度时
            if(layoutManager.getSpanCount() != newSpanCount)
            {
                // With 305 px and 31 spans each column is about 9.84 px wide; spanLookup divides
                // chip widths by this value.
                columnWidthPx = (float) width / (float) newSpanCount;
                layoutManager.setSpanCount(newSpanCount);
                // The layout is requested again after a short delay, so the spans computed with
                // the new column width are applied outside the current layout pass.
                recyclerView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        layoutManager.requestLayout();
                    }
                }, 30);
            }
        }
    };

    /**
     * 设置收藏夹点击监听器
     * @param listener
     */
    public void setListener(FavoriteEditorListener listener)
    {
        this.listener = listener;
    }

    /**
     * favorite must have been set through setFavorite before this runs, because its title and URL
     * are read right away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        titleEdit.setText(favorite.title);
        urlEdit.setText(favorite.url);
        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        // 加载效果
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.editor_shake);

        // 设置文件夹列表
        setupDirList();

        // 设置主题样式
        onTheme();
    }

    /**
     * The host activity is stored here and used for inflating, measuring and showing the name
     * prompt; the fragment must be attached to a FragmentActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The title bar is removed and the window's default background cleared, so only the
        // layout's own background, set in onTheme, is visible.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackground(null);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The views found here are used in onActivityCreated and onTheme, which both run after
        // this method.
        View view = inflater.inflate(R.layout.editor_favorite, container);
        titleEdit = (EditText) view.findViewById(R.id.fav_editor_title);
        urlEdit = (EditText) view.findViewById(R.id.fav_editor_url);
        recyclerView = (RecyclerView) view.findViewById(R.id.dialog_recyclerview);
        okButton = (Button) view.findViewById(R.id.fav_editor_ok);
        cancelButton = (Button) view.findViewById(R.id.fav_editor_cancel);
        return view;
    }

    /**
     * This needs the view to exist, because it calls getView and uses the bound fields; it applies
     * colors from the saved theme's style.
     */
    public void onTheme()
    {
        ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());

        getView().setBackgroundResource(style.dialogBackground);
        ((TextView) getView().findViewById(R.id.head_title)).setTextColor(style.dialogTextColor);
        titleEdit.setHintTextColor(style.dialogButtonTextColor);
        titleEdit.setTextColor(style.dialogHintColor);
        urlEdit.setHintTextColor(style.dialogButtonTextColor);
        urlEdit.setTextColor(style.dialogHintColor);
        okButton.setTextColor(style.dialogSubtextColor);
        cancelButton.setTextColor(style.dialogSubtextColor);
        okButton.setBackgroundResource(style.dialogButtonBackground);
        cancelButton.setBackgroundResource(style.dialogButtonBackground);
    }

    /**
     * 设置文件夹id
     * @param folderId
     */
    public void setFolderId(int folderId)
    {
        this.folderId = folderId;
    }

    /**
     * 设置收藏
     * @param favorite
     */
    public void setFavorite(Favorite favorite)
    {
        this.favorite = favorite;
    }
}
