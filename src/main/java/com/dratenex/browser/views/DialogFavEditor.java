/*
 * Shows a dialog for editing one stored favorite's title and URL, and for choosing, adding or
 * deleting a favorite folder from a wrapping grid of name chips. The caller passes the favorite
 * with setEditData before the view is created, and can also pass a folder id to hide with
 * setCurrentFavoriteFolder and a listener with setEventListener. onActivityCreated then fills the
 * fields, builds the folder list and applies the theme. Pressing OK validates the text, writes
 * changes through DBModel.FavoriteModel, copies them into the passed favorite, broadcasts the new
 * URL and reports the selected folder through onSubmit, while folder additions and deletions are
 * written through DBModel.FavDirModel as they happen.
 */
package com.dratenex.browser.views;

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

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.entities.FavDir;
import com.dratenex.browser.entities.Favorite;

import java.util.ArrayList;

import belderio.CL;
import belderio.CLDialog;
import belderio.CLToast;
import app.util.CommonUtil;

public class DialogFavEditor extends CLDialog {

    /**
     * OK handler. An empty URL shakes the field and stops. When neither title nor URL differs from
     * the favorite, no validation or update happens, but onSubmit still reports the selected
     * folder. Otherwise the typed URL must pass isWebUrl, and its ensureHttpScheme form must not
     * belong to another favorite, before the row is updated.
     */
    private View.OnClickListener listenerBtnOk=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title=etTitle.getText().toString().trim();
            String url=etUrl.getText().toString().trim();
            if(TextUtils.isEmpty(url)) {
                etUrl.startAnimation(animShake);
                CLToast.Show(v.getContext(),v.getContext().getString(R.string.str_add_favorite_not_empty),true);
                return;
            }
            boolean editup=false;
            // When the text is unchanged, a dismissal is started here, yet the method keeps
            // running down to onSubmit below.
            if(!title.equals(entity.title)||!url.equals(entity.url)) editup=true;
            else dismissAllowingStateLoss();
            String fixUrl= CommonUtil.ensureHttpScheme(url);
            // The check uses the URL as typed, not fixUrl, and it only blocks when something
            // changed.
            boolean wasWeb=CommonUtil.isWebUrl(url);
            if(editup&&!wasWeb) {
                CLToast.Show(v.getContext(),v.getContext().getString(R.string.str_url_invalid),true);
                return;
            }
            DBModel.FavoriteModel model=new DBModel.FavoriteModel();
            // isExists returns a Boolean; the test below treats null like false.
            Boolean state=model.isExists(fixUrl);
            // A hit on fixUrl only blocks when it differs from this favorite's own stored URL, so
            // changing just the title is allowed. In the blocking case the field is rewritten with
            // fixUrl.
            if(editup&&!fixUrl.equals(entity.url)&&state!=null&&state){
                etUrl.setText(fixUrl);
                CLToast.Show(getActivity(),getActivity().getString(R.string.str_add_favorite_url_exist),true);
                return;
            }
            if(editup){
                Favorite fav=new Favorite();
                fav.id=entity.id;
                fav.title=title;
                fav.url=fixUrl;
                fav.thumb=CommonUtil.getScheme2(fixUrl)+"://"+CommonUtil.getHost2(fixUrl)+"/favicon.ico";
                state=model.update(fav);
                // Only a successful update copies the new values into the caller's Favorite object
                // and broadcasts intent_favorite_state_update with the URL. A failure shows a
                // toast, but the dialog still reports and closes below.
                if(state!=null&&state){
                    entity.title=fav.title;
                    entity.url=fav.url;
                    entity.thumb=fav.thumb;
                    Intent nextStep=new Intent("intent_favorite_state_update");
                    nextStep.putExtra("url",fixUrl);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(nextStep);
                }else CLToast.Show(getActivity(),getActivity().getString(R.string.str_edit_failed),true);
            }
            // crtSelect is null when no chip is selected, and the listener then gets null.
            if(cber!=null) cber.onSubmit(crtSelect==null?null:crtSelect.dirEntity);
            dismissAllowingStateLoss();
        }
    };
    private View.OnClickListener listenerBtnCancel=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
        }
    };

    /**
     * Host activity, captured in onCreate; used for resources, dp conversion and the fragment
     * manager that shows the folder name input.
     */
    private FragmentActivity cc;
    private EditText etTitle;
    private EditText etUrl;
    private RecyclerView rvList;
    private Button btnOk,btnCancel;
    private Animation animShake;
    /**
     * Favorite being edited; set by setEditData and changed in place after a successful save.
     */
    private Favorite entity;
    /**
     * Id of the folder left out of the folder list; 0 unless setCurrentFavoriteFolder was called.
     */
    private int crtFavFolderId;
    /**
     * Optional listener; every call site checks it for null.
     */
    private Eventer cber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cc=getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.editor_favorite,container);
        etTitle=(EditText)view.findViewById(R.id.fav_editor_title);
        etUrl=(EditText)view.findViewById(R.id.fav_editor_url);
        rvList=(RecyclerView)view.findViewById(R.id.dialog_recyclerview);
        btnOk=(Button)view.findViewById(R.id.fav_editor_ok);
        btnCancel=(Button)view.findViewById(R.id.fav_editor_cancel);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // entity must be set through setEditData before the view is created. A dialog restored
        // without it is closed.
        if(entity==null){
            dismissAllowingStateLoss();
            return;
        }
        etTitle.setText(entity.title);
        etUrl.setText(entity.url);
        btnOk.setOnClickListener(listenerBtnOk);
        btnCancel.setOnClickListener(listenerBtnCancel);
        animShake= AnimationUtils.loadAnimation(getActivity(),R.anim.editor_shake);
        initList();
        onTheme();
    }

    /**
     * Reads the current theme's colors and backgrounds from ThemeBus and applies them to the root,
     * header, fields and buttons. It calls getView, so it can only run after onCreateView has
     * returned a view.
     */
    public void onTheme() {
        ThemeBus.ThemeEntity entity=ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        getView().setBackgroundResource(entity.dialogBgRes);
        ((TextView)getView().findViewById(R.id.head_title)).setTextColor(entity.dialogTextColor);
        etTitle.setHintTextColor(entity.dialogEtHintColor);
        etTitle.setTextColor(entity.dialogEtColor);
        etUrl.setHintTextColor(entity.dialogEtHintColor);
        etUrl.setTextColor(entity.dialogEtColor);
        btnOk.setTextColor(entity.dialogBtnColor);
        btnCancel.setTextColor(entity.dialogBtnColor);
        btnOk.setBackgroundResource(entity.dialogBtnBgRes);
        btnCancel.setBackgroundResource(entity.dialogBtnBgRes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog= super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the removed title bar, clearing the decor background leaves only the
        // layout's own background, set in onTheme, visible.
        dialog.getWindow().getDecorView().setBackground(null);
        return dialog;
    }

    /**
     * Must be called before the dialog's view is created; the same object is later changed in
     * place by a successful save.
     */
    public void setEditData(Favorite entity){
        this.entity=entity;
    }

    public void setCurrentFavoriteFolder(int folderId){
        this.crtFavFolderId=folderId;
    }

    public void setEventListener(Eventer eventer){
        this.cber=eventer;
    }

    /**
     * onAddFolder follows a successful folder insert, onDelFolder follows a deleteWithFavorite
     * that returned true, and onSubmit carries the selected folder, or null, when OK finishes.
     */
    public interface Eventer{
        void onAddFolder(FavDir newFolder);
        void onDelFolder(FavDir delFolder);
        void onSubmit(FavDir changedFolder);
    }

    //region Folder list
    private DBModel.FavDirModel model=new DBModel.FavDirModel();
    private GridLayoutManager manager;
    private AdapterForFolder adapter;
    /**
     * One entry per folder chip, in display order; the adapter shows one extra cell after them for
     * the add button.
     */
    private ArrayList<ItemEntity> datas;
    /**
     * Title view from a detached copy of the chip layout, kept so its Paint measures names with
     * the chip's own text style.
     */
    private TextView measureTv;
    /**
     * The selected chip, at most one; also the folder passed to onSubmit.
     */
    private ItemEntity crtSelect;
    /**
     * Pixel sizes set in initList: text padding per chip, extra width for the delete icon, and the
     * fixed width of the add cell.
     */
    private int cellPadding,folderIconWidth,addHolderWidth;
    /**
     * Width in pixels of one grid column, set on layout change; 0 until then.
     */
    private float spanWidth;
    /**
     * Target column width, 10dp in pixels; the column count is derived from it.
     */
    private int spanUnit;

    /**
     * Builds the chip data from all FavDirModel folders, with the default folder put first, minus
     * the first one whose id equals crtFavFolderId, and measures each name. Folders loaded here
     * keep isCanDel false, so only folders added in this dialog show a delete button. The grid
     * starts with one column until the layout listener knows the width.
     */
    private void initList(){
        spanUnit=CL.DipToPix(cc,10);
        folderIconWidth=CL.DipToPix(cc,32);
        cellPadding=CL.DipToPix(cc,18);
        addHolderWidth=CL.DipToPix(cc,72);
        ArrayList<FavDir> source=model.getAll();
        FavDir def=FavDir.GetDefaultDir(cc);
        source.add(0,def);
        // Only the first matching id is removed, and the default folder can be the one dropped.
        for(int i=0;i<source.size();i++){
            if(source.get(i).id==crtFavFolderId){
                source.remove(i);
                break;
            }
        }
        datas=new ArrayList<>();
        View tmpl=LayoutInflater.from(cc).inflate(R.layout.add_favorite_holder_dir, null);
        measureTv=(TextView)tmpl.findViewById(R.id.holder_dir_title);
        Paint paint=measureTv.getPaint();
        for(int i=0;i<source.size();i++){
            FavDir dir=source.get(i);
            ItemEntity item=new ItemEntity();
            item.dirEntity=dir;
            item.stringWidth=paint.measureText(dir.name);
            datas.add(item);
        }
        rvList.setItemAnimator(new DefaultItemAnimator());
        manager=new GridLayoutManager(cc,1);
        manager.setSpanSizeLookup(lookup);
        adapter=new AdapterForFolder();
        rvList.setLayoutManager(manager);
        rvList.setAdapter(adapter);
        rvList.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Turns a chip's pixel width into a column count, rounded up at one decimal. For example, len
     * 95 with spanWidth 30 gives (int)31.6=31, so 3 columns plus 1 for the remainder, 4 in all; a
     * ratio of 3.05 gives 30 and stays at 3. Folder chips are capped at the column count; the add
     * cell is not.
     */
    private GridLayoutManager.SpanSizeLookup lookup=new GridLayoutManager.SpanSizeLookup(){
        @Override
        public int getSpanSize(int position) {
            // Before the first layout change spanWidth is 0, and every position gets span 0.
            if(!(spanWidth>0)) return 0;
            if(position==adapter.getItemCount()-1){
                int span=(int)((addHolderWidth/spanWidth)*10);
                return span/10+(span%10>0?1:0);
            }
            ItemEntity item=datas.get(position);
            float len=item.stringWidth+cellPadding;
            if(item.isCanDel) len+=folderIconWidth;
            int span=(int)((len/spanWidth)*10);
            return Math.min(span/10+(span%10>0?1:0),manager.getSpanCount());
        }
    };
    private View.OnLayoutChangeListener layoutChangeListener=new View.OnLayoutChangeListener(){
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width=rvList.getWidth();
            // Column count is the width divided by spanUnit, rounded up, at least 1. For example,
            // width 1000 with spanUnit 30 gives 33 plus 1, so 34 columns of 1000/34, about 29.4
            // pixels each. spanWidth is recomputed only when that count changes.
            int count=Math.max(1,width/spanUnit+(width%spanUnit>0?1:0));
            if(manager.getSpanCount()!=count){
                spanWidth=width/(count+.0f);
                manager.setSpanCount(count);
                // A layout request follows the new span count 30 ms later, so spans are measured
                // again with the new spanWidth.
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
     * Per-chip state: the folder, the selection flag, whether the delete button shows and adds
     * icon width, and the measured name width.
     */
    private class ItemEntity {
        public FavDir dirEntity;
        public boolean isSelect;
        public boolean isCanDel;
        public float stringWidth;
    }

    /**
     * Holder for the trailing add cell; a click opens DialogInput to ask for a new folder name.
     */
    private class HolderAdd extends RecyclerView.ViewHolder {
        private FrameLayout btnAdd;

        private View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInput inputer=new DialogInput();
                inputer.setInputListener(new DialogInput.InputEvent() {
                    @Override
                    public void onInput(String inputText) {
                        // Empty names are ignored, and names FavDirModel already has only show a
                        // toast; nothing is inserted in either case.
                        if(TextUtils.isEmpty(inputText)) return;
                        if(model.isExists(inputText)){
                            CLToast.Show(cc,cc.getString(R.string.str_dialog_folder_name_exist),true);
                            return;
                        }
                        FavDir entity=model.insert(inputText);
                        // A failed insert returns null and leaves the list unchanged.
                        if(entity!=null) {
                            ItemEntity item = new ItemEntity();
                            item.dirEntity = entity;
                            item.stringWidth = measureTv.getPaint().measureText(entity.name);
                            item.isCanDel = true;
                            datas.add(item);
                            // Clears the previously selected chip before marking the new one, so
                            // at most one stays selected. The new chip is at the end of datas,
                            // just before the add cell, which is why notifyItemInserted gets
                            // datas.size()-1.
                            for(int i=0;i<datas.size();i++){
                                ItemEntity last=datas.get(i);
                                if(last.isSelect){
                                    last.isSelect=false;
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                            item.isSelect=true;
                            adapter.notifyItemInserted(datas.size()-1);
                            crtSelect=item;
                            if(cber!=null) cber.onAddFolder(entity);
                        }
                    }
                    @Override
                    public void onCancel(String inputText) {

                    }
                });
                inputer.show(cc.getSupportFragmentManager(),"inputer");
            }
        };

        public HolderAdd(View itemView) {
            super(itemView);
            btnAdd=(FrameLayout)itemView.findViewById(R.id.holder_dir_add);
            btnAdd.setOnClickListener(clickListener);
        }
    }

    /**
     * Holder for one folder chip: tapping the name toggles selection, and tapping the delete icon
     * removes a deletable chip.
     */
    private class HolderFolder extends RecyclerView.ViewHolder {
        private ItemEntity entity;
        private ImageView btnDel;
        private TextView tvTitle;

        private View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v==tvTitle){
                    // Selecting a new chip first unselects crtSelect and redraws both positions;
                    // tapping the selected chip clears crtSelect, so onSubmit then gets null.
                    if(!entity.isSelect){
                        if(crtSelect!=null) {
                            crtSelect.isSelect=false;
                            adapter.notifyItemChanged(datas.indexOf(crtSelect));
                        }
                        entity.isSelect=true;
                        crtSelect=entity;
                        adapter.notifyItemChanged(datas.indexOf(entity));
                    }else{
                        entity.isSelect=false;
                        crtSelect=null;
                        adapter.notifyItemChanged(datas.indexOf(entity));
                    }
                }else if(v==btnDel&&entity.isCanDel){
                    if(entity.isSelect){
                        entity.isSelect=false;
                        crtSelect=null;
                        // The index is taken before datas.remove, since indexOf returns -1 once
                        // the entry is gone.
                        adapter.notifyItemRemoved(datas.indexOf(entity));
                        datas.remove(entity);
                    }else{
                        adapter.notifyItemRemoved(datas.indexOf(entity));
                        datas.remove(entity);
                    }
                    // deleteWithFavorite is called with the folder id only when a listener is set.
                    // The chip leaves the list either way, and onDelFolder fires only when that
                    // call returns true.
                    if(cber!=null){
                        if(model.deleteWithFavorite(entity.dirEntity.id)) cber.onDelFolder(entity.dirEntity);
                    }
                }
            }
        };

        public HolderFolder(View itemView) {
            super(itemView);
            btnDel=(ImageView)itemView.findViewById(R.id.holder_dir_del);
            tvTitle=(TextView)itemView.findViewById(R.id.holder_dir_title);
            tvTitle.setOnClickListener(clickListener);
            btnDel.setOnClickListener(clickListener);
        }

        /**
         * Shows the name, the selection background when selected, and the delete icon only for
         * deletable chips, matching the extra width the span lookup adds for them.
         */
        public void bind(ItemEntity  entity){
            this.entity=entity;
            tvTitle.setText(entity.dirEntity.name);
            if(this.entity.isSelect){
                tvTitle.setBackgroundResource(R.drawable.add_folder_select);
            }else{
                tvTitle.setBackground(null);
            }
            if(this.entity.isCanDel) btnDel.setVisibility(View.VISIBLE);
            else btnDel.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over datas with one more position at the end. That last position has view type 1 and
     * shows the add cell; all others are type 0 folder chips bound from datas at the same index.
     */
    private class AdapterForFolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            if(position==getItemCount()-1) return 1;
            else return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType==1){
                View view= LayoutInflater.from(cc).inflate(R.layout.add_favorite_holder_add,parent,false);
                return new HolderAdd(view);
            }else{
                View view= LayoutInflater.from(cc).inflate(R.layout.add_favorite_holder_dir,parent,false);
                return new HolderFolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof HolderFolder) ((HolderFolder) holder).bind(datas.get(position));
        }

        @Override
        public int getItemCount() {
            // A null datas before initList gives no items at all, not even the add cell.
            return datas==null?0:datas.size()+1;
        }
    }
    //endregion
}
