/*
 * Shows the top level of the bookmarks as a RecyclerView: the favorites stored in folder 0 come
 * first, then the folder rows, and an empty view appears when there are none. The crtType field
 * switches between normal browsing, drag reordering, multi-select delete and multi-select move.
 * Each holder's setData reads that field to decide which handles and checkboxes to show, and
 * setMenuType and goNormal enter and leave the modes through bars shown in the host activity.
 * Selection state lives in each FavListItem.uiSelected plus two counters, which the row clicks,
 * select-all, delete and move handlers keep in step. Changes made here go through the DBModel
 * models first, and the in-memory rows and adapter change only when the call reports success (the
 * single deletes also accept null), with some changes announced by local broadcast.
 */
package com.dratenex.browser.layer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.entities.FavDir;
import com.dratenex.browser.entities.FavListItem;
import com.dratenex.browser.entities.Favorite;
import com.dratenex.browser.primary.AcyFavHistory;
import com.dratenex.browser.utils.ArrowBoundDrawable;
import com.dratenex.browser.utils.DialogMenu;
import com.dratenex.browser.utils.GlideUtils;
import com.dratenex.browser.views.DialogConfirm;
import com.dratenex.browser.views.DialogFavDirEditor;
import com.dratenex.browser.views.DialogFavEditor;
import com.dratenex.browser.views.DialogFavoriteMover;
import com.dratenex.browser.views.DialogInput;

import java.util.ArrayList;
import java.util.Collections;

import belderio.CL;
import belderio.CLCB;
import belderio.CLController;
import belderio.CLToast;

public class FavoriteListLayout extends FrameLayout {
    /**
     * The hosting activity. The constructor casts the context to it, so this layout only works
     * inside AcyFavHistory, which supplies the fragment manager, the page flipper, the menu bar,
     * the RTL check and finish.
     */
    private AcyFavHistory cc;
    
    private RecyclerView list;
    private DividerItemDecoration div;
    private View flEmpty;
    /**
     * Backing rows for the adapter, shared by every holder and handler. Type 0 rows carry fav and
     * type 1 rows carry dir. Favorites are loaded before folders and new folders are appended at
     * the end, so favorites stay ahead of folders; the reduced item count in move mode depends on
     * that order.
     */
    private ArrayList<FavListItem> datas = new ArrayList<FavListItem>();
    /**
     * Database access for favorites and folders. The layout creates these models itself, and each
     * call's result decides whether the in-memory rows change.
     */
    private DBModel.FavoriteModel modelFavorite = new DBModel.FavoriteModel();
    private DBModel.FavDirModel modelFavDir = new DBModel.FavDirModel();
    private AdapterForList adapter;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Created on the first showFavMenu around llMenu and reused after that.
     */
    private PopupWindow popupMenu;
    private LinearLayout llMenu;
    private ArrowBoundDrawable dweMenu;
    /**
     * The three menu bars and their controls are inflated by setMenuType the first time each mode
     * is entered. Until then the count labels are null, which is why epistrophySeleted checks
     * them.
     */
    private FrameLayout flMenuFavOrder;
    private FrameLayout llMenuFavDel;
    private ImageView btnMulSelectDel;
    private TextView tvDelNumber;
    private FrameLayout llMenuFavMove;
    private ImageView btnMulSelectMove;
    private TextView tvMoveNumber;
    /**
     * The select-all popup pieces are built lazily by showPopwindowSelectAll.
     */
    private ArrowBoundDrawable dweSelectAll;
    private TextView tvSelectAll;
    private PopupWindow popupSelectAll;

    /**
     * 0 is normal browsing; any other value is one of the three Type_ constants below. Holders
     * read this field on every bind, so after it changes the adapter must rebind the rows for the
     * change to show.
     */
    private int crtType = 0;
    public static final int Type_order = 1;
    public static final int Type_mutil_del = 2;
    public static final int Type_mutil_move = 3;
    
    public FavoriteListLayout(Context context) {
        super(context);
        this.cc = (AcyFavHistory)context;
        
        // Inflated with no parent, so the root's own layout params are dropped. Full-size params
        // (-1 is MATCH_PARENT) are set here before the view is added.
        list = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.single_recycler_view,null);
        list.setLayoutParams(CL.GetFLLP(-1, -1, Gravity.FILL, 0, 0, 0, 0));
        list.setLayoutManager(new LinearLayoutManager(cc));
        div = new DividerItemDecoration(cc, DividerItemDecoration.VERTICAL);
        list.addItemDecoration(div);
        adapter = new AdapterForList();
        list.setAdapter(adapter);
        // Long-press dragging is turned off in FavTouchHelper, so a drag starts only from the
        // order handles' touch listeners, which call startDrag on this helper.
        itemTouchHelper = new ItemTouchHelper(new FavTouchHelper());

        itemTouchHelper.attachToRecyclerView(list);
        addView(list);
        
        flEmpty = LayoutInflater.from(cc).inflate(R.layout.empty_no_content,null);
        flEmpty.setLayoutParams(CL.GetLPMM());
        flEmpty.setVisibility(GONE);
        addView(flEmpty);
        
        // Favorites whose folder is 0 come first, then every folder from getAll. The row type, 0
        // for a favorite and 1 for a folder, is also the adapter's view type.
        ArrayList<Favorite> favRoots = modelFavorite.getFavsByDir(0);
        ArrayList<FavDir> favDirRoots = modelFavDir.getAll();
        for(int i=0;i<favRoots.size();i++){
            Favorite f = favRoots.get(i);
            FavListItem entity = new FavListItem();
            entity.fav = f;
            entity.type = 0;
            datas.add(entity);
        }
        for(int i=0;i<favDirRoots.size();i++){
            FavDir d = favDirRoots.get(i);
            FavListItem entity = new FavListItem();
            entity.dir = d;
            entity.type = 1;
            datas.add(entity);
        }
        // The popup's content is built now, while the PopupWindow itself is created on the first
        // showFavMenu. All four entries route to listenerMenu.
        llMenu = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popmenu_menu_favorite,null);
        llMenu.setLayoutParams(CL.GetLP(-2, -2));
        llMenu.findViewById(R.id.fh_menu_order).setOnClickListener(listenerMenu);
        llMenu.findViewById(R.id.fh_menu_mdel).setOnClickListener(listenerMenu);
        llMenu.findViewById(R.id.fh_menu_mmove).setOnClickListener(listenerMenu);
        llMenu.findViewById(R.id.fh_menu_add_folder).setOnClickListener(listenerMenu);
        dweMenu = new ArrowBoundDrawable(cc);
        llMenu.setBackground(dweMenu);

        // The empty view is shown here, in goNormal and after the last row is deleted. Only the
        // add-folder path hides it again.
        if(datas.size()==0){
            showNoContent(true);
        }
        
        // This has to run last because it styles the divider and the menu drawable created above.
        onTheme();
    }
    /**
     * Recolors the list divider, the popup menu's background and its children. Menu children
     * exactly 1 pixel high are treated as separator lines and filled with the divider color; other
     * TextView children get the font color. Rows that are already bound keep the colors each
     * holder set in its constructor.
     */
    public void onTheme() {
        ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        div.setDrawable(cc.getResources().getDrawable(entity.divColorRes));

        dweMenu.setColor(entity.popSolidColor, entity.popEdgeColor);

        for (int i = 0; i < llMenu.getChildCount(); i++) {
            View child = llMenu.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp.height == 1) {
                llMenu.getChildAt(i).setBackgroundColor(entity.popDivColor);
            } else if (child instanceof TextView) {
                TextView tv = (TextView) child;
                tv.setTextColor(entity.popFontColor);
            }
        }
    }

    
    //===========list

    //favorite item holder start
    private abstract class CustomHolder extends RecyclerView.ViewHolder{
        public CustomHolder(View v) {
            super(v);
        }
        /**
         * Binds one row. Implementations also read crtType here to decide which controls to show,
         * so a mode change takes effect only after the rows are rebound.
         */
        public abstract void setData(FavListItem entity);
    }

    //holder of favorite dir start-------------------------------------------
    private class HolderDir extends CustomHolder{
        /**
         * Folder row. The holder is stored as the tag of both the row and its order handle, so
         * listeners can get back to it.
         */
        private LinearLayout llContainer;
        private ImageView btnSelect;
        private TextView tvTitle;
        private LinearLayout llCount;
        private TextView tvCount;
        private ImageView btnOrder;

        /**
         * The entry bound last. The click, menu and drag code all act on it, so setData must have
         * run before any of them fire.
         */
        private FavListItem data;

        public HolderDir(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView;
            llContainer.setTag(this);
            btnSelect = (ImageView) llContainer.findViewById(R.id.fav_item_select);
            tvTitle = (TextView) llContainer.findViewById(R.id.fav_item_title);
            llCount = (LinearLayout) llContainer.findViewById(R.id.fav_item_folder_container);
            tvCount = (TextView) llContainer.findViewById(R.id.fav_item_folder_count);
            btnOrder = (ImageView) llContainer.findViewById(R.id.fav_item_order);
            btnOrder.setTag(this);
            llContainer.setOnClickListener(listenerClick);
            llContainer.setOnLongClickListener(listenerClickLong);
            onTheme();
        }

        public void onTheme() {
            ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            llContainer.setBackgroundResource(entity.listItemBgRes);
            tvTitle.setTextColor(entity.textList1);
        }

        @Override
        public void setData(FavListItem e) {
            this.data = e;
            tvTitle.setText(e.dir.name);
            // The in-memory number of favorites in the folder. Moves made from this screen add to
            // it directly instead of reloading it.
            tvCount.setText(String.valueOf(data.dir.count));

            // The touch listener is attached only in order mode and removed in every other mode,
            // so the hidden handle cannot start a drag.
            if(crtType == Type_order){
                btnOrder.setVisibility(VISIBLE);
                btnOrder.setOnTouchListener(listenerToucherDir);
            }else {
                btnOrder.setVisibility(GONE);
                btnOrder.setOnTouchListener(null);
            }

            // Folder rows get a checkbox only in delete mode. In move mode they have no checkbox,
            // and they usually fall beyond the reduced item count anyway.
            if(crtType == Type_mutil_del){
                btnSelect.setVisibility(VISIBLE);
                btnSelect.setImageResource(data.uiSelected ? R.drawable.select_on:R.drawable.select_off);
            }else{
                btnSelect.setVisibility(GONE);
            }

            // The favorite count is shown only in normal mode.
            if(crtType == 0 ){
                llCount.setVisibility(VISIBLE);
            }else {
                llCount.setVisibility(GONE);
            }
        }

        private View.OnClickListener listenerClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode a click toggles the selection. mutilSelectCount counts rows,
                // while mutilDeleteMoveCount grows by the folder's favorite count, the same way
                // the delete confirmation counts a folder's contents. For example, selecting a
                // folder that holds 5 favorites adds 1 and 5.
                if(crtType == Type_mutil_del) {
                    data.uiSelected = !data.uiSelected;
                    btnSelect.setImageResource(data.uiSelected ? R.drawable.select_on : R.drawable.select_off);
                    mutilDeleteMoveCount += (data.uiSelected?(data.dir.count):(-data.dir.count));
                    mutilSelectCount += (data.uiSelected?(1):(-1));
                    tvDelNumber.setText(String.valueOf(mutilSelectCount));
                }else{
                    // In every other mode, order and move included, a click opens the folder one
                    // page deeper in the activity's flipper. The shared datas list is handed over,
                    // and the callback rebinds this list so any changes made there to the shared
                    // rows appear here.
                    cc.getFilpper().goNext(new FavoriteSubDirLayout(cc, cc.getFilpper(), data.dir, datas, new CLCB.CB() {
                        @Override
                        public void onCB() {
                            adapter.notifyDataSetChanged();
                        }
                    }));
                }
            }
        };
        private View.OnLongClickListener listenerClickLong = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only normal mode offers the context menu. Returning false in other modes leaves
                // the long press unhandled.
                if(crtType != 0)return false;

                ArrayList<DialogMenu.Item> items = new ArrayList<DialogMenu.Item>();
                items.add(new DialogMenu.Item(1, R.string.str_edit));
                items.add(new DialogMenu.Item(2, R.string.str_delete));
                DialogMenu menu = new DialogMenu(DialogMenu.Style.SIMPLE, items, listenerMenu);
                menu.show(cc.getSupportFragmentManager(), "dirMenu");

                return true;
            }
        };
        /**
         * This field hides the layout's own listenerMenu, so inside this holder the name refers to
         * this dialog handler. Item 1 edits the folder and item 2 deletes it.
         */
        private DialogMenu.MenuEvent listenerMenu = new DialogMenu.MenuEvent() {
            @Override
            public void onItemClick(DialogMenu dm, DialogMenu.Item item) {
                // The menu closes before either follow-up dialog opens.
                dm.dismissAllowingStateLoss();
                if(item.id == 1){
                    DialogFavDirEditor editor = new DialogFavDirEditor();
                    editor.setEditData(data.dir);
                    editor.setEventListener(new CLCB.CB() {
                        @Override
                        public void onCB() {
                            // Redraws this row at its adapter position as it stands when the
                            // editor calls back, not when the menu was opened.
                            adapter.notifyItemChanged(getAdapterPosition());
                        }
                    });
                    editor.show(cc.getSupportFragmentManager(),"favDirEditor");
                }else if(item.id == 2){
                    showSingleDirDeleter(data);
                }
            }
        };
    }
    //holder of favorite dir end-------------------------------------------


    //holder of favorite item start-------------------------------------------
    private class HolderFavorite extends CustomHolder{
        /**
         * Favorite row. Like the folder row, it tags both the row and the order handle with this
         * holder.
         */
        private LinearLayout llContainer;
        private ImageView btnSelect;
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvUrl;
        private ImageView btnOrder;

        /**
         * The entry bound last. The click, menu, editor callbacks and drag code all read it.
         */
        private FavListItem data;

        public HolderFavorite(final View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView;
            llContainer.setTag(this);
            btnSelect = (ImageView) llContainer.findViewById(R.id.fav_item_select);
            ivIcon = (ImageView) llContainer.findViewById(R.id.fav_item_icon);
            tvTitle = (TextView) llContainer.findViewById(R.id.fav_item_title);
            tvUrl = (TextView) llContainer.findViewById(R.id.fav_item_url);
            btnOrder = (ImageView) llContainer.findViewById(R.id.fav_item_order);
            btnOrder.setTag(this);
            // Set here and again in setData, which also clears it outside order mode.
            btnOrder.setOnTouchListener(listenerToucherFavorite);

            llContainer.setOnClickListener(listenerClick);
            llContainer.setOnLongClickListener(listenerClickLong);

            onTheme();
        }
        public void onTheme() {
            ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            llContainer.setBackgroundResource(entity.listItemBgRes);
            tvTitle.setTextColor(entity.textList1);
            tvUrl.setTextColor(entity.textList2);
        }
        @Override
        public void setData(FavListItem e) {
            this.data = e;
            // A null title, or one that is only whitespace, shows the unnamed label instead.
            if(data.fav.title!=null && !data.fav.title.trim().equals("")) {
                tvTitle.setText(data.fav.title);
            }else{
                tvTitle.setText(cc.getString(R.string.str_unnamed));
            }
            tvUrl.setText(data.fav.url);
            GlideUtils.LoadQuickIcon(cc, data.fav.thumb, ivIcon);

            if(crtType == Type_order){
                btnOrder.setVisibility(VISIBLE);
                btnOrder.setOnTouchListener(listenerToucherFavorite);
            }else {
                btnOrder.setVisibility(GONE);
                btnOrder.setOnTouchListener(null);
            }

            // Favorite rows take part in both delete and move selection.
            if(crtType == Type_mutil_del || crtType == Type_mutil_move){
                btnSelect.setVisibility(VISIBLE);
                btnSelect.setImageResource(data.uiSelected ? R.drawable.select_on:R.drawable.select_off);
            }else{
                btnSelect.setVisibility(GONE);
            }
        }

        private View.OnClickListener listenerClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A favorite adds or removes 1 on both counters, so the two counters stay equal in
                // move mode. The number is written to the label of whichever bar is active.
                if(crtType == Type_mutil_del || crtType == Type_mutil_move) {
                    data.uiSelected = !data.uiSelected;
                    btnSelect.setImageResource(data.uiSelected ? R.drawable.select_on : R.drawable.select_off);
                    mutilDeleteMoveCount += (data.uiSelected?(1):(-1));
                    mutilSelectCount += (data.uiSelected?(1):(-1));
                    if(crtType == Type_mutil_del)
                        tvDelNumber.setText(String.valueOf(mutilSelectCount));
                    else if(crtType == Type_mutil_move)
                        tvMoveNumber.setText(String.valueOf(mutilSelectCount));
                }else{
                    //open.
                    Intent intent = new Intent("intent_open_url");
                    // Outside the selection modes, a click sends the url in a local
                    // intent_open_url broadcast and then finishes the activity.
                    intent.putExtra("url", data.fav.url);
                    LocalBroadcastManager.getInstance(cc).sendBroadcast(intent);
                    //close self.
                    cc.finish();
                }
            }
        };
        private View.OnLongClickListener listenerClickLong = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only normal mode offers the context menu.
                if(crtType != 0)return false;

                ArrayList<DialogMenu.Item> items = new ArrayList<DialogMenu.Item>();
                // The ids map to the branches below: 1 opens the page, 2 moves it, 3 edits it, 4
                // deletes it, 5 broadcasts it for the quick list and 6 shares it.
                items.add(new DialogMenu.Item(1, R.string.str_webview_menu_background_open));
                items.add(new DialogMenu.Item(2, R.string.str_transfer));
                items.add(new DialogMenu.Item(3, R.string.str_edit));
                items.add(new DialogMenu.Item(4, R.string.str_delete));
                items.add(new DialogMenu.Item(5, R.string.str_add_to_quick));
                items.add(new DialogMenu.Item(6, R.string.str_shared));
                DialogMenu menu = new DialogMenu(DialogMenu.Style.SIMPLE, items, new DialogMenu.MenuEvent() {
                    @Override
                    public void onItemClick(DialogMenu dm, DialogMenu.Item item) {
                        // Unlike a plain click, item 1 sends the open broadcast and leaves the
                        // activity running.
                        if(item.id == 1){
                            //open.
                            Intent intent = new Intent("intent_open_url");
                            intent.putExtra("url", data.fav.url);
                            LocalBroadcastManager.getInstance(cc).sendBroadcast(intent);
                        }else if(item.id == 2){
                            showSingleMoverDialog(data);
                        }else if(item.id == 3){
                            DialogFavEditor editor = new DialogFavEditor();
                            // The editor is told the favorite lives in folder 0, and its results
                            // come back through listenerEditor.
                            editor.setCurrentFavoriteFolder(0);
                            editor.setEditData(data.fav);
                            editor.setEventListener(listenerEditor);
                            editor.show(cc.getSupportFragmentManager(),"favoriteEditor");
                        }else if(item.id == 4){
                            showSingleFavDeleter(data);
                        }else if(item.id == 5){
                            showSingleFavAddLaunch(data.fav);
                        }else if(item.id == 6){
                            showSingleFavShare(data.fav);
                        }
                        // This menu closes after the chosen action has started, while the folder
                        // menu closes first.
                        dm.dismissAllowingStateLoss();
                    }
                });
                menu.show(cc.getSupportFragmentManager(), "favMenu");
                return true;
            }
        };
        /**
         * Mirrors into this list the folder and move changes made in the editor dialog.
         */
        private DialogFavEditor.Eventer listenerEditor = new DialogFavEditor.Eventer() {
            @Override
            public void onDelFolder(FavDir favDir) {
                // The editor is opened only from normal mode, where every row is shown, so index i
                // in datas is also the adapter position that is notified.
                for(int i=0;i<datas.size();i++){
                    FavListItem innerData = datas.get(i);
                    if(innerData.type == 1){
                        if(innerData.dir.id == favDir.id){
                            adapter.notifyItemRemoved(i);
                            datas.remove(i);
                            break;
                        }
                    }
                }
            }
            @Override
            public void onAddFolder(FavDir newDir) {
                FavListItem entity = new FavListItem();
                entity.type = 1;
                entity.dir = newDir;
                // A folder created from the editor is appended, which keeps folders after the
                // favorites.
                datas.add(entity);
                adapter.notifyItemInserted(datas.size()-1);
            }
            @Override
            public void onSubmit(FavDir favDir) {
                // A non-null folder is treated as a move target. The move is written first; only
                // on success is this row dropped, and the matching folder row's in-memory count
                // goes up by 1. A null folder just redraws this row.
                if(favDir != null) {
                    if (modelFavDir.singleFavoriteMoveToDir(data.fav.id, favDir.id) != null) {
                        CLToast.Show(cc, cc.getString(R.string.str_transfer_success), true);
                        datas.remove(data);
                        for (int i = 0; i < datas.size(); i++) {
                            FavListItem entity = datas.get(i);
                            if (entity.type == 1 && entity.dir.id == favDir.id) {
                                entity.dir.count += 1;
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        CLToast.Show(cc, cc.getString(R.string.str_transfer_failer), true);
                    }
                }else{
                    adapter.notifyItemChanged(getAdapterPosition());
                }
            }
        };
    }
    //holder of favorite item end-------------------------------------------
    private class AdapterForList extends RecyclerView.Adapter<CustomHolder> {
        /**
         * The view type is the row type, so 0 builds a favorite holder and any other value builds
         * a folder holder.
         */
        @Override
        public int getItemViewType(int position) {
            FavListItem entity = datas.get(position);
            return entity.type;
        }
        @Override
        public CustomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return createHolderFavorite(cc);
            }
            return createHolderDir(cc);
        }
        @Override
        public void onBindViewHolder(CustomHolder holder, int position) {
            FavListItem entity = datas.get(position);
            holder.setData(entity);
        }
        @Override
        public int getItemCount() {
            // In move mode only the favorite rows in datas are counted, so folders listed after
            // them are not shown.
            if(datas == null) return 0;
            // For example, rows [fav, fav, dir] give a count of 2, so binding stops at position 1
            // and no holder is made for the folder.
            if(crtType == Type_mutil_move){
                int count = 0;
                for(int i=0;i<datas.size();i++) if(datas.get(i).type == 0) count++;
                return count;
            }else{
                return datas.size();
            }
        }
        private FavoriteListLayout.HolderFavorite createHolderFavorite(Context cc) {
            LinearLayout item = (LinearLayout) LayoutInflater.from(cc).inflate(R.layout.favorite_list_item,null);
            // Rows are inflated without a parent, so the width is set to MATCH_PARENT here and the
            // height is fixed at 60dp converted to pixels.
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CL.DipToPix(cc, 60)));
            return new HolderFavorite(item);
        }
        private FavoriteListLayout.HolderDir createHolderDir(Context cc) {
            LinearLayout item = (LinearLayout) LayoutInflater.from(cc).inflate(R.layout.favorite_list_item_dir,null);
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CL.DipToPix(cc, 60)));
            return new HolderDir(item);
        }

    }

    /**
     * Starts a drag as soon as the handle is pressed, using the holder taken from the tag set in
     * the holder's constructor. Returning true consumes every event on the handle, so the handle
     * keeps the whole gesture.
     */
    private View.OnTouchListener listenerToucherFavorite = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                HolderFavorite h = (HolderFavorite) v.getTag();
                itemTouchHelper.startDrag(h);
            }
            return true;
        }
    };
    /**
     * Does the same for folder rows; the tag holds a HolderDir.
     */
    private View.OnTouchListener listenerToucherDir = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                HolderDir h = (HolderDir) v.getTag();
                itemTouchHelper.startDrag(h);
            }
            return true;
        }
    };

    //ui start

    private View.OnClickListener listenerMenu = new OnClickListener() {
        // The popup closes on every choice. Order and delete modes are refused with a toast when
        // there are no rows.
        @Override
        public void onClick(View v) {
            popupMenu.dismiss();
            if (v.getId() == R.id.fh_menu_order) {
                if (datas.size() == 0) {
                    CLToast.Show(cc, cc.getString(R.string.str_current_no_action), false);
                    return;
                }
                setMenuType(Type_order);
            } else if (v.getId() == R.id.fh_menu_mdel) {
                if (datas.size() == 0) {
                    CLToast.Show(cc, cc.getString(R.string.str_current_no_action), false);
                    return;
                }
                setMenuType(Type_mutil_del);
            } else if (v.getId() == R.id.fh_menu_mmove) {
                //only folders at this level: nothing to move.
                for (int i = 0; i < datas.size() && datas.get(i).type != 0; i++) {
                    // The loop keeps going only while rows are folders, so reaching the last index
                    // this way means there is no favorite to move. For example, [dir, dir] shows
                    // the toast at i = 1, while [dir, fav] stops at the favorite and enters move
                    // mode.
                    if (i == datas.size() - 1) {
                        CLToast.Show(cc, cc.getString(R.string.str_there_are_no_favorites_for_the_current_directory), true);
                        return;
                    }
                }
                setMenuType(Type_mutil_move);
            } else if (v.getId() == R.id.fh_menu_add_folder) {
                DialogInput input = new DialogInput();
                input.setTitle(cc.getString(R.string.str_dialog_add_folder));
                input.setHintText(cc.getString(R.string.str_dialog_please_input_folder));
                input.setInputListener(new DialogInput.InputEvent() {
                    @Override
                    public void onInput(String s) {
                        // Empty input is ignored. A name that already exists is rejected before
                        // insert, and insert returning null is reported as a failure.
                        if (TextUtils.isEmpty(s)) return;
                        DBModel.FavDirModel model = new DBModel.FavDirModel();
                        if (model.isExists(s)) {
                            CLToast.Show(cc, cc.getString(R.string.str_dialog_folder_name_exist), true);
                            return;
                        }
                        FavDir dir = model.insert(s);
                        if (dir == null) {
                            CLToast.Show(cc, cc.getString(R.string.str_dialog_folder_oper_failed), true);
                        } else {
                            FavListItem entity = new FavListItem();
                            entity.type = 1;
                            entity.dir = dir;
                            // The new folder is appended and scrolled into view, and the empty
                            // view is hidden if it was showing.
                            datas.add(entity);
                            adapter.notifyItemInserted(datas.size() - 1);
                            list.smoothScrollToPosition(datas.size() - 1);
                            if (flEmpty.getVisibility() == VISIBLE) {
                                showNoContent(false);
                            }
                        }
                    }

                    @Override
                    public void onCancel(String s) {
                    }
                });
                input.show(cc.getSupportFragmentManager(), "addFolder");
            }
        }
    };

    /**
     * Sets the mode, rebinds every row so handles or checkboxes appear, and shows the matching bar
     * in the activity's menu bar. Each bar is inflated once and reused after that. Its back button
     * hides the bar and returns to normal mode, and the callback passed to showMenuBar also calls
     * goNormal.
     */
    private void setMenuType(int type) {
        this.crtType = type;
        if(type == Type_order) {
            adapter.notifyDataSetChanged();
            if(flMenuFavOrder == null){
                flMenuFavOrder = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.menu_favorite_history_sort, null);
                flMenuFavOrder.findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cc.hideMenuBar();
                        goNormal();
                    }
                });
            }
            cc.showMenuBar(flMenuFavOrder, new CLCB.CB() {
                @Override
                public void onCB() {
                    goNormal();
                }
            });
        }else if(type == Type_mutil_del) {
            adapter.notifyDataSetChanged();
            if(llMenuFavDel == null){
                llMenuFavDel = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.menu_favorite_history_del, null);
                llMenuFavDel.findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cc.hideMenuBar();
                        goNormal();
                    }
                });
                // The select-all button and the count label are kept in fields: the select-all
                // popup anchors to the button, and the click and select-all handlers write to the
                // label.
                btnMulSelectDel = (ImageView) llMenuFavDel.findViewById(R.id.menu_mul_select);
                btnMulSelectDel.setOnClickListener(listenerMutilDeleteAllSelect);
                tvDelNumber = (TextView) llMenuFavDel.findViewById(R.id.menu_count);
                llMenuFavDel.findViewById(R.id.menu_delete).setOnClickListener(listenerMutilDelete);
            }
            cc.showMenuBar(llMenuFavDel, new CLCB.CB() {
                @Override
                public void onCB() {
                    goNormal();
                }
            });
        }else if(type == Type_mutil_move) {
            adapter.notifyDataSetChanged();
            if(llMenuFavMove == null){
                llMenuFavMove = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.menu_favorite_history_move, null);
                llMenuFavMove.findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cc.hideMenuBar();
                        goNormal();
                    }
                });
                // The same set of fields as the delete bar, here feeding the move path; the
                // transfer button opens the mover through listenerMutilMove.
                btnMulSelectMove = (ImageView) llMenuFavMove.findViewById(R.id.menu_mul_select);
                btnMulSelectMove.setOnClickListener(listenerMutilMoveAllSelect);
                tvMoveNumber = (TextView) llMenuFavMove.findViewById(R.id.menu_count);
                llMenuFavMove.findViewById(R.id.menu_transfer).setOnClickListener(listenerMutilMove);
            }
            cc.showMenuBar(llMenuFavMove, new CLCB.CB() {
                @Override
                public void onCB() {
                    goNormal();
                }
            });
        }
    }
    /**
     * Clears the selections only when leaving a selection mode, then goes back to mode 0 and
     * rebinds. It can show the empty view but never hides it.
     */
    private void goNormal(){
        if(crtType == Type_mutil_del||crtType == Type_mutil_move){
            epistrophySeleted();
        }
        crtType = 0;
        adapter.notifyDataSetChanged();
        if(datas.size()==0){
            showNoContent(true);
        }
    }
    /**
     * Clears every row's selection and both counters, and resets whichever count labels have been
     * created.
     */
    private void epistrophySeleted() {
        for(int i=0;i<datas.size();i++) {
            FavListItem entity = datas.get(i);
            entity.uiSelected = false;
        }
        mutilDeleteMoveCount = 0;
        mutilSelectCount = 0;
        if(tvDelNumber!=null) tvDelNumber.setText("0");
        if(tvMoveNumber!=null) tvMoveNumber.setText("0");
    }
    private void showNoContent(boolean b) {
        flEmpty.setVisibility(b?VISIBLE:GONE);
    }

    /**
     * Creates the popup around llMenu on first use, as focusable through the last constructor
     * argument, and reuses it afterwards.
     */
    public void showFavMenu(View anchor) {
        if(popupMenu == null){
            popupMenu = new PopupWindow(llMenu,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            popupMenu.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            popupMenu.setTouchable(true);
            popupMenu.setBackgroundDrawable(new ColorDrawable(0xffffff));
        }
        // The vertical offset is the anchor's screen top plus its height, which puts the menu just
        // below the anchor; an anchor at y = 120 with height 56 gives 176. The menu is pinned to
        // the right edge in left-to-right layouts and to the left edge in right-to-left ones, with
        // the arrow flag flipped to match.
        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);
        if (!cc.isRTL()) {
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, false);
            dweMenu.setTriangleOffset(0);
            dweMenu.getTriangleOffset();
            int offsetY = xy[1] + anchor.getHeight();
            popupMenu.showAtLocation(anchor,Gravity.RIGHT|Gravity.TOP,0,offsetY);
        } else {
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, true);
            dweMenu.setTriangleOffset(0);
            int offsetY = xy[1] + anchor.getHeight();
            popupMenu.showAtLocation(anchor,Gravity.LEFT|Gravity.TOP,0,offsetY);
        }
    }
    /**
     * Works only in a selection mode. The label offers select all while fewer rows are selected
     * than can be, and offers to cancel otherwise.
     */
    public void showPopwindowSelectAll() {
        if (crtType != Type_mutil_del && crtType != Type_mutil_move) {
            return;
        }
        if (popupSelectAll == null) {
            tvSelectAll = CLController.GetTextView(cc, CL.GetLPWW(), "", 0xff333333, 15, null);
            tvSelectAll.setPaddingRelative(CL.DipToPix(cc, 8), 0, CL.DipToPix(cc, 8), 0);
            tvSelectAll.setMinWidth(CL.DipToPix(cc, 90));
            tvSelectAll.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tvSelectAll.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            tvSelectAll.setClickable(true);
            tvSelectAll.setOnClickListener(listenerAllSelect);
            popupSelectAll = new PopupWindow(tvSelectAll, ViewGroup.LayoutParams.WRAP_CONTENT, CL.DipToPix(cc, 50), true);
            popupSelectAll.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            popupSelectAll.setTouchable(true);
            popupSelectAll.setBackgroundDrawable(new ColorDrawable(0xffffff));
        }
        View anchor;
        Integer count;
        if (crtType == Type_mutil_del) {
            anchor = btnMulSelectDel;
            // Delete mode compares the selection against every row, folders included.
            if (mutilSelectCount < datas.size()) {
                tvSelectAll.setText(cc.getString(R.string.str_select_all));
            } else {
                tvSelectAll.setText(cc.getString(R.string.str_cancel_select_all));
            }
        } else if (crtType == Type_mutil_move) {
            anchor = btnMulSelectMove;
            // Move mode compares against the database count of favorites in folder 0, with null
            // read as 0, because only favorite rows can be selected there.
            count = modelFavorite.getFavoriteSizeByDir(0);
            if(count==null)count=0;
            if (mutilSelectCount < count) {
                tvSelectAll.setText(cc.getString(R.string.str_select_all));
            } else {
                tvSelectAll.setText(cc.getString(R.string.str_cancel_select_all));
            }
        } else {
            return;
        }
        // The popup sits at the anchor's screen top plus five sixths of its height, overlapping
        // the anchor's lower edge. With integer math, a height of 48 gives 40, so an anchor at 100
        // puts the popup at 140. It opens on the opposite side from showFavMenu: left in
        // left-to-right layouts and right in right-to-left ones.
        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);
        if (dweSelectAll == null) {
            dweSelectAll = new ArrowBoundDrawable(cc);
        }
        // The arrow drawable is made once and replaces the plain background set when the popup was
        // created.
        popupSelectAll.setBackgroundDrawable(dweSelectAll);
        if (!cc.isRTL()) {
            dweSelectAll.setTriangleOffset(0);
            dweSelectAll.setDirection(ArrowBoundDrawable.Direction.TOP, true);
            popupSelectAll.showAtLocation(anchor,Gravity.LEFT|Gravity.TOP,0,(xy[1] + anchor.getHeight() * 5 / 6));
        } else {
            dweSelectAll.setTriangleOffset(0);
            dweSelectAll.setDirection(ArrowBoundDrawable.Direction.TOP, false);
            popupSelectAll.showAtLocation(anchor,Gravity.RIGHT|Gravity.TOP,0,(xy[1] + anchor.getHeight() * 5 / 6));
        }
    }

    //=======================================dialog confirm
    private int mutilDeleteMoveCount = 0;
    /**
     * This counts selected rows and drives the visible numbers and the empty-selection checks.
     * mutilDeleteMoveCount, declared just above, counts the favorites affected, with a selected
     * folder adding its favorite count in delete mode. epistrophySeleted resets both.
     */
    private int mutilSelectCount = 0;
    private View.OnClickListener listenerMutilDelete = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mutilSelectCount == 0) {
                CLToast.Show(cc, cc.getString(R.string.str_please_check), false);
                return;
            }
            // Counts the selected folders and the favorites to be deleted, including each selected
            // folder's contents. For example, folders holding 3 and 4 favorites plus 1 selected
            // favorite give 2 folders and 8 favorites in the message.
            int folderDeleteCount = 0;
            int innerFavoriteDeleteCount = 0;
            for (int i = 0; i < datas.size(); i++) {
                FavListItem entity = datas.get(i);
                if (!entity.uiSelected) {
                } else if (entity.type == 1) {
                    folderDeleteCount += 1;
                    innerFavoriteDeleteCount += entity.dir.count;
                } else if (entity.type == 0) {
                    innerFavoriteDeleteCount += 1;
                }
            }
            StringBuilder b = new StringBuilder();
            if (folderDeleteCount > 0) {
                b.append(cc.getString(R.string.str_confirm_delete));
                b.append(folderDeleteCount);
                b.append(cc.getString(R.string.str_confirm_bookmark_folder));
            }
            if (innerFavoriteDeleteCount > 0) {
                b.append("\n"+cc.getString(R.string.str_confirm_delete));
                b.append(innerFavoriteDeleteCount);
                b.append(cc.getString(R.string.str_confirm_bookmark));
            }
            DialogConfirm dw = new DialogConfirm();
            dw.setMsgWithCallback(b.toString(), new DialogConfirm.ConfirmEvent() {
                @Override
                public void onConfirm() {
                    ArrayList<Integer> favIds = new ArrayList<>();
                    ArrayList<Integer> dirIds = new ArrayList<>();
                    for (int i = 0; i < datas.size(); i++) {
                        FavListItem entity = datas.get(i);
                        if (!entity.uiSelected) {
                            continue;
                        }
                        if (entity.type == 0) {
                            favIds.add(entity.fav.id);
                        }else if(entity.type == 1) {
                            dirIds.add(entity.dir.id);
                        }

                    }
                    // Both id lists go in one call, and here a null result counts as a failure.
                    Boolean ok = modelFavDir.deleteWithFavorite(dirIds, favIds);
                    if (ok!=null && ok) {
                        // The loop walks forward while removing, so i steps back after each
                        // removal; otherwise the row that slid into slot i would be skipped.
                        for (int i = 0; i < datas.size(); i++) {
                            FavListItem entity = datas.get(i);
                            if (entity.uiSelected) {
                                datas.remove(i);
                                i -= 1;
                            }
                        }
                        // goNormal then clears the rest of the selection state, rebinds and shows
                        // the empty view if no rows are left, and the change is announced with
                        // intent_favorite_state_update.
                        cc.hideMenuBar();
                        goNormal();
                        LocalBroadcastManager.getInstance(cc).sendBroadcast(new Intent("intent_favorite_state_update"));
                        CLToast.Show(cc, cc.getString(R.string.str_delete_successs), true);
                    } else {
                        CLToast.Show(cc, cc.getString(R.string.str_delete_failer), true);
                    }
                }
                @Override
                public void onCancel() {
                }
            });
            dw.show(cc.getSupportFragmentManager(), "mutilDelete");
        }
    };
    private View.OnClickListener listenerAllSelect = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(popupSelectAll!=null && popupSelectAll.isShowing()){
                popupSelectAll.dismiss();
            }

            if (crtType == Type_mutil_del) {
                // Select all marks every row and rebuilds both counters from zero instead of
                // adding to them, so rows picked earlier are not counted twice.
                if (mutilSelectCount < datas.size()) {
                    mutilDeleteMoveCount = 0;
                    mutilSelectCount = 0;
                    for (int i = 0; i < datas.size(); i++) {
                        FavListItem e = datas.get(i);
                        e.uiSelected = true;
                        if (e.type == 0) {
                            mutilDeleteMoveCount += 1;
                        } else if (e.type == 1) {
                            mutilDeleteMoveCount += e.dir.count;
                        }
                    }
                    mutilSelectCount = datas.size();
                } else {
                    for (int i = 0; i < datas.size(); i++) {
                        FavListItem e = datas.get(i);
                        e.uiSelected = false;
                    }
                    mutilDeleteMoveCount = 0;
                    mutilSelectCount = 0;
                }
                tvDelNumber.setText(String.valueOf(mutilSelectCount));
            }else if(crtType == Type_mutil_move){
                // In move mode the total comes from the database (the favorites in folder 0), and
                // select all marks only the favorite rows. Deselecting clears every row.
                Integer f = modelFavorite.getFavoriteSizeByDir(0);
                int favCount = (f==null)?(0):(f);
                if (mutilSelectCount < favCount) {
                    mutilDeleteMoveCount = 0;
                    mutilSelectCount = 0;
                    for (int i = 0; i < datas.size(); i++) {
                        FavListItem e = datas.get(i);
                        if (e.type == 0) {
                            e.uiSelected = true;
                            mutilDeleteMoveCount += 1;
                            mutilSelectCount += 1;
                        }
                    }
                } else {
                    for (int i = 0; i < datas.size(); i++) {
                        FavListItem e = datas.get(i);
                        e.uiSelected = false;
                    }
                    mutilDeleteMoveCount = 0;
                    mutilSelectCount = 0;
                }
                // Shows mutilDeleteMoveCount, which equals mutilSelectCount in move mode because
                // each favorite adds 1 to both.
                tvMoveNumber.setText(String.valueOf(mutilDeleteMoveCount));
            }
            // A full rebind redraws every checkbox after the bulk change.
            adapter.notifyDataSetChanged();
        }
    };
//=======================================dialog move folder.
    private View.OnClickListener listenerMutilMove = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moving needs at least one selected row; otherwise only a toast is shown.
            if (mutilSelectCount == 0) {
                CLToast.Show(cc, cc.getString(R.string.str_please_check), false);
                return;
            }
            showMutilMoverDialog();
        }
    };
    private View.OnClickListener listenerMutilDeleteAllSelect = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showPopwindowSelectAll();
        }
    };
    private View.OnClickListener listenerMutilMoveAllSelect = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showPopwindowSelectAll();
        }
    };
    /**
     * Opens the mover for the multi-select path; its results go to a CBForMoverEventer built with
     * isSingle false.
     */
    private void showMutilMoverDialog() {
        DialogFavoriteMover mover = new DialogFavoriteMover();
        mover.setCurrentFavoriteFolder(0);
        mover.setEventListener(new CBForMoverEventer(false, null));
        mover.show(cc.getSupportFragmentManager(), "multMover");
    }
    /**
     * Receives the mover dialog's results for the single-favorite path (isSingle with
     * singleEntity) and for the multi-select path. Folders created or deleted inside the dialog
     * are mirrored into datas in both cases.
     */
    private class CBForMoverEventer implements DialogFavoriteMover.Eventer{
        public boolean isSingle;
        public FavListItem singleEntity;
        public CBForMoverEventer(boolean isSingle, FavListItem entity){
            this.isSingle = isSingle;
            this.singleEntity = entity;
        }
        @Override
        public void onSubmit(FavDir favDir) {
            if(isSingle){
                onSubmitSingle(favDir);
            }else{
                onSubmitMult(favDir);
            }
        }
        @Override
        public void onAddFolder(FavDir newDir) {
            FavListItem entity = new FavListItem();
            entity.type = 1;
            entity.dir = newDir;
            datas.add(entity);
            // In move mode the item count ignores folder rows, so an insertion notice would not
            // match the count. The row appears at the next full rebind.
            if(crtType != Type_mutil_move) adapter.notifyItemInserted(datas.size()-1);
        }
        @Override
        public void onDelFolder(FavDir favDir) {
            for(int i=0;i<datas.size();i++){
                FavListItem innerData = datas.get(i);
                if(innerData.type == 1){
                    if(innerData.dir.id == favDir.id){
                        // The row is removed from datas in every mode; the removal is announced
                        // only when the item count includes folders.
                        if(crtType != Type_mutil_move) adapter.notifyItemRemoved(i);
                        datas.remove(i);
                        break;
                    }
                }
            }
        }
        /**
         * Moves all selected favorite rows in one model call, reading a non-null result as
         * success. favDir is used without a null check.
         */
        public void onSubmitMult(FavDir favDir){
            ArrayList<Integer> favIds = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                FavListItem entity = datas.get(i);
                if (entity.uiSelected && entity.type == 0) {
                    favIds.add(entity.fav.id);
                }
            }

            if (modelFavDir.favoriteMoveToDir(favIds,favDir.id) != null) {
                CLToast.Show(cc, cc.getString(R.string.str_transfer_success), true);
                // counter records how many rows were removed, so the target folder's in-memory
                // count goes up by exactly that many. For example, moving 3 favorites into a
                // folder showing 2 leaves it showing 5.
                int counter = 0;
                for (int i = 0; i < datas.size(); i++) {
                    FavListItem e = datas.get(i);
                    if (e.uiSelected && e.type == 0) {
                        counter += 1;
                        datas.remove(i);
                        i -= 1;
                    }
                }

                for (int i = 0; i < datas.size(); i++) {
                    FavListItem e = datas.get(i);
                    if (e.type == 1 && e.dir.id == favDir.id) {
                        e.dir.count += counter;
                        break;
                    }
                }
                // goNormal resets the selection and the mode before the bar is hidden, and the
                // list is rebound once more afterwards.
                goNormal();
                cc.hideMenuBar();
                adapter.notifyDataSetChanged();
            } else {
                CLToast.Show(cc, cc.getString(R.string.str_transfer_failer), true);
            }
        }
        /**
         * Moves the one favorite picked from the context menu. On success the row leaves datas and
         * the target folder's in-memory count goes up by 1.
         */
        public void onSubmitSingle(FavDir favDir){
            if(modelFavDir.singleFavoriteMoveToDir(singleEntity.fav.id, favDir.id) != null){
                CLToast.Show(cc, cc.getString(R.string.str_transfer_success), true);
                datas.remove(singleEntity);
                for (int i = 0; i < datas.size(); i++) {
                    FavListItem entity = datas.get(i);
                    if (entity.type == 1 && entity.dir.id == favDir.id) {
                        entity.dir.count += 1;
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }else{
                CLToast.Show(cc, cc.getString(R.string.str_transfer_failer), true);
            }
        }
    }

    //==========================dialog single move.
    private void showSingleMoverDialog(FavListItem entity) {
        // Opens the mover for a single favorite, passing the row so the eventer knows what to
        // remove on success.
        DialogFavoriteMover mover = new DialogFavoriteMover();
        mover.setCurrentFavoriteFolder(0);
        mover.setEventListener(new CBForMoverEventer(true, entity));
        mover.show(cc.getSupportFragmentManager(), "singleMover");
    }
    /**
     * Deletes one favorite after confirmation. A null result from the model is treated as success
     * here.
     */
    private void showSingleFavDeleter(FavListItem entity){
        DialogConfirm confirm = new DialogConfirm();
        confirm.setMsgWithCallback(cc.getString(R.string.str_confirm_delete_fav), new DialogConfirm.ConfirmEvent() {
            @Override
            public void onConfirm() {
                Boolean ok = modelFavorite.delete(entity.fav.id);
                if(ok==null || ok) {
                    // While other rows remain, the removal is notified at the row's index taken
                    // before it is dropped. Removing the last row instead does a full rebind and
                    // shows the empty view.
                    if (datas.size() > 1) {
                        adapter.notifyItemRemoved(datas.indexOf(entity));
                        datas.remove(entity);
                    } else {
                        datas.remove(entity);
                        adapter.notifyDataSetChanged();
                        if (datas.size() == 0) {
                            showNoContent(true);
                        }
                    }
                    // Announces the change with intent_favorite_state_update, just as the
                    // multi-delete path does.
                    LocalBroadcastManager.getInstance(cc).sendBroadcast(new Intent("intent_favorite_state_update"));
                    CLToast.Show(cc, cc.getString(R.string.str_delete_successs), true);
                }else{
                    CLToast.Show(cc, cc.getString(R.string.str_delete_failer), true);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        confirm.show(cc.getSupportFragmentManager(),"warning");
    }
    /**
     * Passes the title and url on through a local broadcast; nothing is stored by this layout.
     */
    private void showSingleFavAddLaunch(Favorite favorite) {
        Intent intent = new Intent("intent_add_quick_from_history_favorite");
        intent.putExtra("title",favorite.title);
        intent.putExtra("url",favorite.url);
        LocalBroadcastManager.getInstance(cc).sendBroadcast(intent);
    }
    /**
     * Shares the url as plain text through the system chooser. The subject is the title, or the
     * unnamed label when the title is null (a blank title goes through as it is). Afterwards a
     * share event is recorded through FlurryAnalytics.
     */
    private void showSingleFavShare(Favorite favorite) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, favorite.url);
        intent.putExtra(Intent.EXTRA_SUBJECT, ((favorite.title==null)?(cc.getString(R.string.str_unnamed)):(favorite.title)));
        intent.setType("text/plain");
        cc.startActivity(Intent.createChooser(intent, cc.getString(R.string.str_shared)));
        FlurryAnalytics.OnShare("favorite");
    }
    /**
     * Confirms, then calls deleteWithFavorite with the folder id. A null result counts as success,
     * and the row removal follows the same rules as showSingleFavDeleter.
     */
    private void showSingleDirDeleter(FavListItem entity){
        DialogConfirm confirm = new DialogConfirm();
        confirm.setMsgWithCallback(cc.getString(R.string.str_confirm_delete_folder_fav), new DialogConfirm.ConfirmEvent() {
            @Override
            public void onConfirm() {
                Boolean ok = modelFavDir.deleteWithFavorite(entity.dir.id);
                if(ok==null || ok) {
                    if (datas.size() > 1) {
                        adapter.notifyItemRemoved(datas.indexOf(entity));
                        datas.remove(entity);
                    } else {
                        datas.remove(entity);
                        adapter.notifyDataSetChanged();
                        if (datas.size() == 0) {
                            showNoContent(true);
                        }
                    }
                    LocalBroadcastManager.getInstance(cc).sendBroadcast(new Intent("intent_favorite_state_update"));
                    CLToast.Show(cc, cc.getString(R.string.str_delete_successs), true);
                }else{
                    CLToast.Show(cc, cc.getString(R.string.str_delete_failer), true);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        confirm.show(cc.getSupportFragmentManager(),"warning");
    }

    //recyclerview drag moved start------------------------------------
    private class FavTouchHelper extends ItemTouchHelper.Callback {
        /**
         * Vertical dragging only; the 0 turns swiping off.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN, 0);
        }
        @Override
        public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder target) {
            // The new order is saved before the list changes. If the model refuses, returning
            // false tells ItemTouchHelper the move did not happen. The casts on target rely on
            // canDropOver allowing only rows of the same type.
            if(vh.getItemViewType() == 0){
                //user favorite dequence changed.
                boolean ok = modelFavorite.changeDequence(((HolderFavorite)vh).data.fav, ((HolderFavorite)target).data.fav);
                if(!ok)return false;
            }
            else if(vh.getItemViewType() == 1){
                //user favorite folder dequence changed.
                boolean ok = modelFavDir.changeDequence(((HolderDir)vh).data.dir, ((HolderDir)target).data.dir);
                if(!ok)return false;
            }

            // Adjacent swaps carry the dragged row to the target slot while the rows between shift
            // by one. For example, moving from 1 to 4 swaps (1,2), (2,3) and (3,4).
            int fromPosition = vh.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(datas, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(datas, i, i - 1);
                }
            }
            // The positions read before the swaps are the ones the adapter is told about.
            rv.getAdapter().notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // Favorites and folders can't be mixed. Over a wrong-type target the dragged row turns
            // opaque red; over a valid one it gets 0xffffff, which has zero alpha and so is
            // transparent.
            if(current.getItemViewType() == target.getItemViewType()){
                current.itemView.setBackgroundColor(0xffffff);
                return true;
            }else{
                current.itemView.setBackgroundColor(0xffff0000);
                return false;
            }
        }
        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start only from the order handles, whose touch listeners call startDrag.
            return false;
        }
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // The row being dragged is drawn at half opacity.
            if(actionState == ItemTouchHelper.ACTION_STATE_DRAG){
                viewHolder.itemView.setAlpha(0.5f);
            }
        }
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // After a drop or cancel the row returns to the transparent background color and full
            // opacity.
            viewHolder.itemView.setBackgroundColor(0xffffff);
            viewHolder.itemView.setAlpha(1);
        }
    }
    //recyclerview drag moved end------------------------------------
}
