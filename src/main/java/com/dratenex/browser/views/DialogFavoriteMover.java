/*
 * Lets the user pick a target favorites folder from a wrapping grid of folder chips, and reports
 * the choice through Eventer.onSubmit when OK is pressed. initList loads every folder from
 * DBModel.FavDirModel, puts the default folder first, drops the folder whose id was passed to
 * setCurrentFavoriteFolder, and measures each name so the span lookup can size each chip by its
 * text. Whenever the RecyclerView's layout changes, the grid's span count is rebuilt from its
 * width in 10dp units. The holders share datas and crtSelect: tapping a title keeps at most one
 * item selected, the delete button removes a folder from the database and the list, and the
 * trailing add tile creates a folder through DialogInput and selects it. setCurrentFavoriteFolder
 * must be called before the dialog's activity is created, because initList reads the id there.
 */
package com.dratenex.browser.views;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.entities.FavDir;

import java.util.ArrayList;

import belderio.CL;
import belderio.CLDialog;
import belderio.CLToast;

public class DialogFavoriteMover extends CLDialog {

    /**
     * Host activity, set in onActivityCreated and used for dp conversion, inflation, toasts and
     * showing the input dialog.
     */
    private FragmentActivity cc;
    private RecyclerView rvList;
    private Button btnOk;
    private Button btnCancel;
    /**
     * OK reports the selected folder only when one is selected; with no selection it just closes
     * the dialog, the same as Cancel.
     */
    private View.OnClickListener listenerBtnOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cber != null && crtSelect != null){
                cber.onSubmit(crtSelect.dirEntity);
            }
            dismissAllowingStateLoss();
        }
    };
    private View.OnClickListener listenerBtnCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
        }
    };
    private AdapterForFolder adapter;
    /**
     * Database access for folders: listing, existence check, insert and delete, used by initList
     * and the holders.
     */
    private DBModel.FavDirModel model = new DBModel.FavDirModel();
    /**
     * One entry per folder chip, in display order; the adapter adds one extra position after these
     * for the add tile.
     */
    private ArrayList<ItemEntity> datas;
    /**
     * The single selected item, or null. Every selection path clears the old flag first, so no two
     * items are ever selected at once.
     */
    private ItemEntity crtSelect;
    /**
     * Starts with one span; layoutChangeListener replaces the count once the list has a real
     * width.
     */
    private GridLayoutManager manager;

    /**
     * Callbacks to the host: the chosen folder on OK, plus each folder deleted or created inside
     * the dialog.
     */
    public interface Eventer{
        void onSubmit(FavDir selected);
        void onDelFolder(FavDir item);
        void onAddFolder(FavDir item);
    }

    private Eventer cber;
    /**
     * Id of the folder left out of the choices; it must be set before initList runs.
     */
    private int crtFavFolderId;
    private int spanUnit;//spanCount unit. every 10dp is a unit.
    private float spanWidth;//every span width;
    private int folderIconWidth;//del button's width
    /**
     * Horizontal space of 18dp added to every folder chip's text width when its spans are
     * computed.
     */
    private int cellPadding;
    private int addHolderWidth;//add item layout's width
    /**
     * Kept after initList so that folders created from the add tile are measured with the same
     * Paint as the first ones.
     */
    private TextView measureTv;

    public void setCurrentFavoriteFolder(int entity) {
        crtFavFolderId = entity;
    }

    public void setEventListener(Eventer cb){
        this.cber = cb;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_mover,container);
        rvList = view.findViewById(R.id.dialog_recyclerview);
        btnCancel = view.findViewById(R.id.dialog_cancel);
        btnOk = view.findViewById(R.id.dialog_ok);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // cc must be set before initList, which uses it for dp conversion and inflation; onTheme
        // runs last because it reads the views.
        cc = getActivity();
        initList();
        btnOk.setOnClickListener(listenerBtnOk);
        btnCancel.setOnClickListener(listenerBtnCancel);
        onTheme();
    }

    /**
     * Colors come from the theme currently selected in ThemeBus; it reads getView(), so it only
     * works after the view exists.
     */
    public void onTheme(){
        ThemeBus.ThemeEntity themeEntity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        getView().setBackgroundResource(themeEntity.dialogBgRes);
        TextView tvTitle = getView().findViewById(R.id.head_title);
        tvTitle.setTextColor(themeEntity.dialogTextColor);
        btnOk.setTextColor(themeEntity.dialogBtnColor);
        btnCancel.setTextColor(themeEntity.dialogBtnColor);
        btnOk.setBackgroundResource(themeEntity.dialogBtnBgRes);
        btnCancel.setBackgroundResource(themeEntity.dialogBtnBgRes);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing the decor background leaves only the themed background that onTheme puts on the
        // layout.
        d.getWindow().getDecorView().setBackground(null);
        return d;
    }

    private void initList(){
        spanUnit = CL.DipToPix(cc,10);
        folderIconWidth=CL.DipToPix(cc,32);
        cellPadding = CL.DipToPix(cc,18);
        addHolderWidth = CL.DipToPix(cc,72);
        // The default folder goes in at index 0, ahead of the stored folders.
        ArrayList<FavDir> favDirs = model.getAll();
        FavDir favDefault = FavDir.GetDefaultDir(cc);
        favDirs.add(0,favDefault);
        //remove self
        for (int i = 0; i < favDirs.size(); i++) {
            if (favDirs.get(i).id == crtFavFolderId){
                favDirs.remove(i);
                // Only the first folder with a matching id is removed, and that includes the
                // default folder if its id matches.
                break;
            }
        }
        datas = new ArrayList<>();
        // Inflating the folder holder layout without a parent yields a never-shown title view
        // whose Paint matches the visible chips.
        View parent = LayoutInflater.from(cc).inflate(R.layout.add_favorite_holder_dir,null);
        measureTv = parent.findViewById(R.id.holder_dir_title);
        Paint tvPaint = measureTv.getPaint();
        for (int i = 0; i < favDirs.size(); i++) {
            FavDir item = favDirs.get(i);
            // Loaded folders keep isCanDel false, so their delete button stays hidden; only
            // folders created in this dialog get one.
            ItemEntity itemEntity = new ItemEntity();
            itemEntity.dirEntity = item;
            //计算item文字的宽度
            itemEntity.stringWidth = tvPaint.measureText(item.name);
            datas.add(itemEntity);
        }

        rvList.setItemAnimator(new DefaultItemAnimator());
        manager = new GridLayoutManager(cc,1);
        // The lookup returns 0 until spanWidth is known, and the layout listener below supplies
        // that width.
        manager.setSpanSizeLookup(lookup);
        adapter = new AdapterForFolder();
        rvList.setLayoutManager(manager);
        rvList.setAdapter(adapter);

        //RecyclerView在显示之前没有宽度，且计算太麻烦。
        //但可以通过获取LayoutChange事件之前的宽度当作未来的宽度来设置Layout
        // 同时也不会因为第一次==0而不触发reflash，并且不会因为宽度的改变而引起无限循环LayoutChange
        rvList.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * 主要作用： 每一次布局发生变化，就重新设置RecyclerView的兼容
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The span count is the width in spanUnit steps, rounded up, with a minimum of 1.
            // Example: a 1000px list with a 30px unit gives 33 + 1 = 34 spans of about 29.4px
            // each.
            int rvWidth = rvList.getWidth();
            int spanCount = Math.max(1, rvWidth / spanUnit + (rvWidth % spanUnit > 0 ? 1 : 0));
            // Only react when the count really changes, so setting the span count cannot start an
            // endless chain of layout changes. A first pass at width 0 keeps at least 1 span, so
            // nothing is applied until a real width is seen.
            if (manager.getSpanCount() != spanCount){
                // spanWidth changes only together with the span count, so the lookup always
                // divides by the width of one current span.
                spanWidth = ((float)rvWidth)/spanCount;
                manager.setSpanCount(spanCount);
                // The relayout is posted 30 ms later instead of being requested inside this layout
                // callback, so it runs after the current pass has finished.
                rvList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manager.requestLayout();
                    }
                },30);
            }
        }
    };

    /**
     * Folder List adapter
     */
    private class AdapterForFolder extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public int getItemViewType(int position) {
            // The add tile always sits at position datas.size(), one past the last folder.
            if (position == getItemCount() - 1){
                return 1;//last is add item
            }
            return 0;//default item
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item;
            if (viewType == 1){
                item = LayoutInflater.from(cc).inflate(R.layout.add_favorite_holder_add,parent,false);
                return new HolderAdd(item);
            }
            item = LayoutInflater.from(cc).inflate(R.layout.add_favorite_holder_dir,parent,false);
            return new HolderFolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // HolderAdd carries no per-position data, so only folder holders are bound.
            if (holder instanceof HolderFolder){
                HolderFolder hd = (HolderFolder) holder;
                ItemEntity e = datas.get(position);
                hd.bind(e);
            }
        }

        @Override
        public int getItemCount() {
            // While datas is still null, nothing is shown, not even the add tile.
            return datas == null ? 0 : datas.size() + 1;//+1 for add item
        }
    }

    /**
     * Folder list item's holder
     */
    private class HolderFolder extends RecyclerView.ViewHolder{
        private ImageView btnDel;//folder item has a del button.
        private TextView tvTitle;//Folder item name textview; Supposed to could be clicked.
        /**
         * The item currently bound to this holder; the click listener acts on it, so a reused
         * holder always affects the item it shows.
         */
        private ItemEntity entity;

        public HolderFolder(View item) {
            super(item);
            btnDel = item.findViewById(R.id.holder_dir_del);
            tvTitle = item.findViewById(R.id.holder_dir_title);
            tvTitle.setOnClickListener(clickListener);
            btnDel.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new choice first clears and redraws the previous one. Tapping the already
                // selected item clears crtSelect, so OK then submits nothing.
                if (v == tvTitle){
                    //item点击，标记为选中，否则标记为未选中
                    if (!entity.isSelect){
                        if (crtSelect != null){
                            crtSelect.isSelect = false;
                            adapter.notifyItemChanged(datas.indexOf(crtSelect));
                        }
                        entity.isSelect = true;
                        crtSelect = entity;
                        adapter.notifyItemChanged(datas.indexOf(entity));
                    }else{
                        entity.isSelect = false;
                        crtSelect = null;
                        adapter.notifyItemChanged(datas.indexOf(entity));
                    }
                }else if (v == btnDel){
                    if(entity.isCanDel) {
                        // The list changes only if the database delete succeeds; otherwise nothing
                        // is removed and no callback fires.
                        if (model.deleteWithFavorite(entity.dirEntity.id)) {
                            // Deleting the selected item also clears crtSelect, so OK cannot
                            // submit the removed folder. Both branches take the index before
                            // datas.remove, because indexOf gives -1 once the item is gone.
                            if (entity.isSelect) {
                                entity.isSelect = false;
                                crtSelect = null;
                                adapter.notifyItemRemoved(datas.indexOf(entity));
                                datas.remove(entity);
                            } else {
                                adapter.notifyItemRemoved(datas.indexOf(entity));
                                datas.remove(entity);
                            }

                            if (cber != null){
                                cber.onDelFolder(entity.dirEntity);
                            }
                        }

                    }
                }
            }
        };

        public void bind(ItemEntity e){
            entity = e;
            tvTitle.setText(e.dirEntity.name);

            // Selection is drawn as the title's background, and bind resets it each time because
            // holders are reused.
            if (entity.isSelect){
                tvTitle.setBackgroundResource(R.drawable.add_folder_select);
            }else{
                tvTitle.setBackground(null);
            }

            if (entity.isCanDel){
                btnDel.setVisibility(View.VISIBLE);
            }else {
                btnDel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The trailing add tile: a tap opens DialogInput and turns the entered name into a new,
     * selected folder.
     */
    private class HolderAdd extends RecyclerView.ViewHolder{
        private FrameLayout btnAdd;

        public HolderAdd(View item) {
            super(item);
            btnAdd = item.findViewById(R.id.holder_dir_add);
            btnAdd.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInput dialogInput = new DialogInput();
                dialogInput.setInputListener(new DialogInput.InputEvent() {
                    @Override
                    public void onInput(String folderName) {
                        // An empty name is ignored, and a name that already exists shows a toast;
                        // in both cases the input dialog still closes with nothing added.
                        if (TextUtils.isEmpty(folderName)){
                            return;
                        }
                        if (model.isExists(folderName)) {
                            CLToast.Show(cc, cc.getString(R.string.str_dialog_folder_name_exist), true);
                            return;
                        }
                        FavDir dir = model.insert(folderName);
                        // If insert returns null, the list stays unchanged and no callback fires.
                        if (dir != null){
                            ItemEntity item = new ItemEntity();
                            item.dirEntity = dir;
                            item.stringWidth = measureTv.getPaint().measureText(dir.name);
                            item.isCanDel = true;
                            // Appending to datas places the new folder just before the add tile,
                            // which moves down one position.
                            datas.add(item);//insert a new folder to list.

                            //寻找取消之前已选中的
                            for (int i = 0; i < datas.size(); i++) {
                                ItemEntity itemEntity = datas.get(i);
                                if (itemEntity.isSelect){
                                    //unselect
                                    itemEntity.isSelect = false;
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                            item.isSelect = true;
                            // Position datas.size() - 1 is the new folder, since the add tile now
                            // sits at datas.size().
                            adapter.notifyItemInserted(datas.size() - 1);
                            crtSelect = item;
                            if (cber != null){
                                cber.onAddFolder(dir);
                            }
                        }
                    }

                    @Override
                    public void onCancel(String inputStr) {

                    }
                });
                // Each tap creates a fresh DialogInput under the same fragment tag.
                dialogInput.show(cc.getSupportFragmentManager(), "inputer");
            }
        };

    }

    /**
     * Each chip's pixel width is divided by spanWidth and rounded up in tenths. With 29.4px spans,
     * the 216px add tile gives 73 tenths, so 7 + 1 = 8 spans; a 100px name plus 54px padding gives
     * 52 tenths, so 6 spans.
     */
    private GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            if (spanWidth > 0){
                if (position == adapter.getItemCount() - 1){
                    //最后一个是添加Item，不需要计算文字宽度
                    int fixSpan = (int) (addHolderWidth / spanWidth * 10f);
                    return fixSpan / 10 + (fixSpan % 10 > 0 ? 1 : 0);
                }
                ItemEntity e = datas.get(position);
                float holderWidth = e.stringWidth + cellPadding;

                if (e.isCanDel){
                    holderWidth += folderIconWidth;//only deletable folders show the del button.
                }
                // Same tenths rounding as the add item. Any leftover fraction adds one more span,
                // capped at the full row width.
                int fixSpan = (int) (holderWidth / spanWidth * 10f);
                return Math.min(fixSpan / 10 + (fixSpan % 10 > 0 ? 1 : 0), manager.getSpanCount());
            }
            // Before the first width is measured, spanWidth is 0 and every position gets 0.
            return 0;
        }
    };

    /**
     * entity of item;
     */
    private class ItemEntity{
        public FavDir dirEntity;//Folder Entity
        public boolean isSelect;//Is select now.
        public boolean isCanDel;//Can Be Deleted?
        public float stringWidth;//measured title text width in px
    }
}
