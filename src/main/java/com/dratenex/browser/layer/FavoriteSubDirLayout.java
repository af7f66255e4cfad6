/*
 * Shows the bookmarks stored in one folder as a list page inside a CLFlipper, with a normal mode
 * and three edit modes (reorder, multi-select delete, multi-select move) tracked in crtType, where
 * 0 means normal. The constructor reads the folder's bookmarks from DBModel.FavoriteModel into
 * datas, and AdapterForList with HolderFavorite renders each entry by reading crtType at bind
 * time. Every edit first writes through the DB models and only on success updates datas, the
 * folder's count, and globalDatas, the list shared with the parent page in which type 1 entries
 * are folders. After that it calls cberRefresh so the parent redraws. Mode changes must go through
 * setMenuType, and leaving a mode must go through goNormal, because both rebind the whole list so
 * handles and checkboxes appear or disappear.
 */
package com.dratenex.browser.layer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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
import com.dratenex.browser.views.DialogConfirm;
import com.dratenex.browser.views.DialogFavEditor;
import com.dratenex.browser.views.DialogFavoriteMover;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

import belderio.CL;
import belderio.CLCB;
import belderio.CLController;
import belderio.CLToast;
import belderio.widget.CLFlipper;

/**
 * 收藏页面的子文件夹视图实现
 */
public class FavoriteSubDirLayout extends LinearLayout implements CLFlipper.Eventer{

    private LinearLayout llMenu;
    private ImageView btnBack;
    private ImageView btnMenu;
    private TextView tvTitle;
    private FrameLayout flMenu;
    /**
     * Hosting activity, cast from the constructor's context, so the constructor throws
     * ClassCastException unless it runs inside AcyFavHistory; it supplies strings, the fragment
     * manager for dialogs, the RTL check and finish().
     */
    private AcyFavHistory cc;

    private RecyclerView list;
    private View flEmpty;
    private AdapterForList adapter;
    private ItemTouchHelper itemTouchHelper;
    private DividerItemDecoration div;
    /**
     * Page container; onBack asks it to return to the previous page.
     */
    private CLFlipper flipper;
    /**
     * Folder being shown; its id scopes DB queries and dialogs, and its count is kept equal to the
     * rows left after deletes and moves.
     */
    private FavDir data;
    /**
     * List owned by the parent page, mixing bookmarks (type 0) and folders (type 1, with dir set);
     * this class edits it in place, then calls cberRefresh.
     */
    private ArrayList<FavListItem> globalDatas;
    private CLCB.CB cberRefresh;

    /**
     * Mode values stored in crtType; 0, the default int value, is the normal browsing mode.
     */
    private final int Type_order=1, Type_mutil_del=2, Type_mutil_move=3;
    private int crtType;

    private DBModel.FavDirModel modelFavDir = new DBModel.FavDirModel();
    private DBModel.FavoriteModel modelFavorite = new DBModel.FavoriteModel();
    /**
     * Rows shown by the adapter, in display order; every row built here is type 0, and uiSelected
     * marks it in the multi-select modes.
     */
    private ArrayList<FavListItem> datas = new ArrayList<>();
    private FrameLayout flMenuFavOrder;//书签排序顶层菜单
    private FrameLayout llMenuFavDel;//多选删除顶层菜单
    private FrameLayout llMenuFavMove;//多选移动顶层菜单
    private TextView tvDelNumber;
    private TextView tvMoveNumber;
    private ImageView btnMulSelectDel;
    private ImageView btnMulSelectMove;
    private PopupWindow popupMenu,popupSelectAll;
    private TextView tvSelectAll;

    private ArrowBoundDrawable dweMenu;
    private ArrowBoundDrawable dweSelectAll;
    private TranslateAnimation animIn;
    private TranslateAnimation animOut;
    /**
     * Running count of selected rows; row taps change it by one, select-all sets it to 0 or
     * datas.size(), and epistrophySeleted resets it.
     */
    private int mutilSelectCount=0;

    public FavoriteSubDirLayout(Context context, CLFlipper flipper, FavDir data, ArrayList<FavListItem> globalDatas, CLCB.CB cberRefresh) {
        super(context);
        // Context must be the AcyFavHistory activity; the parent list and refresh callback passed
        // in are edited and invoked later by the dialogs' callbacks.
        this.cc = (AcyFavHistory) context;
        this.flipper = flipper;
        this.data = data;
        this.globalDatas = globalDatas;
        this.cberRefresh = cberRefresh;

        setBackgroundColor(0xFFFFFFFF);
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as root attaches the layout's header, list and empty view directly
        // under this LinearLayout, so the findViewById calls below can find them.
        LayoutInflater.from(cc).inflate(R.layout.favorite_sub,this);

        btnBack = (ImageView) findViewById(R.id.fav_sub_back);
        btnMenu = (ImageView) findViewById(R.id.fav_sub_menu);
        tvTitle = (TextView) findViewById(R.id.fav_sub_title);
        flMenu = (FrameLayout) findViewById(R.id.fav_sub_header_menu);
        list = (RecyclerView) findViewById(R.id.fav_sub_recyclerview);
        flEmpty = findViewById(R.id.fav_sub_empty);

        btnBack.setOnClickListener(listenerBack);
        btnMenu.setOnClickListener(listenerMenu);

        tvTitle.setText(this.data.name);

        list.setLayoutManager(new LinearLayoutManager(cc));
        div = new DividerItemDecoration(cc,DividerItemDecoration.VERTICAL);
        list.addItemDecoration(div);
        adapter = new AdapterForList();
        list.setAdapter(adapter);

        // Drag-to-reorder comes only from this helper; FavTouchHelper disables long-press drags,
        // so drags start from the row handle's touch listener.
        itemTouchHelper = new ItemTouchHelper(new FavTouchHelper());
        itemTouchHelper.attachToRecyclerView(list);

        //初始化弹出菜单对象
        llMenu = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popmenu_sub_favorite,null);
        llMenu.setLayoutParams(CL.GetLPWW());
        llMenu.findViewById(R.id.fh_menu_order).setOnClickListener(listenerPopmenu);
        llMenu.findViewById(R.id.fh_menu_mdel).setOnClickListener(listenerPopmenu);
        llMenu.findViewById(R.id.fh_menu_mmove).setOnClickListener(listenerPopmenu);

        dweMenu = new ArrowBoundDrawable(cc);
        dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, false);
        llMenu.setBackground(dweMenu);

        animIn = (TranslateAnimation) AnimationUtils.loadAnimation(cc,R.anim.header_menu_from_top);
        animOut = (TranslateAnimation) AnimationUtils.loadAnimation(cc,R.anim.header_menu_leave_top);

        //加载数据
        ArrayList<Favorite> favorites = modelFavorite.getFavsByDir(this.data.id);
        // Each stored bookmark becomes a type 0 row with uiSelected left false, in the order
        // getFavsByDir returns them.
        for(int i=0;i<favorites.size();i++){
            Favorite fav = favorites.get(i);
            FavListItem item = new FavListItem();
            item.type = 0;
            item.fav = fav;

            datas.add(item);
        }
        // An empty folder shows the placeholder at once; the action menu then refuses to enter any
        // edit mode.
        if(favorites.size()==0) showNoContent(true);

        // Runs last because it styles div and dweMenu, which must already exist.
        onTheme();
    }

    //页面切换时响应
    @Override
    public void onResumeBegin() {}
    @Override
    public void onResumeEnd() {}
    @Override
    public void onHideOver() {}
    //处理返回事件
    @Override
    public boolean onBack() {
        // In any edit mode the first back press only leaves that mode, clearing the selection and
        // counters, and stays on this page.
        if(crtType!=0){
            hideMenuBar();
            goNormal();
            epistrophySeleted();
            return true;
        }
        //否则返回到上一页
        flipper.goPreviously(this,true);
        return true;
    }

    //重新渲染主题
    public void onTheme(){
        // Colors come from the current theme entity; calling this again after a theme switch
        // repaints the header, divider and popup menu.
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());

        setBackgroundColor(theme.bgColor);
        flMenu.setBackgroundColor(theme.bgColor);

        btnBack.setBackgroundResource(theme.dialogBtnBgRes);
        btnMenu.setBackgroundResource(theme.dialogBtnBgRes);

        ((TextView)findViewById(R.id.fav_sub_title)).setTextColor(theme.textColor);
        findViewById(R.id.head_div).setBackgroundColor(theme.divColor);

        // The divider drawable is swapped for the theme's divider resource, so the rows'
        // separators follow the theme as well.
        div.setDrawable(cc.getResources().getDrawable(theme.divColorRes));

        dweMenu.setColor(theme.popSolidColor,theme.popEdgeColor);

        // Children of the popup menu that are exactly 1 px high are painted as divider lines;
        // other TextView children get the popup font color.
        for(int i=0;i<llMenu.getChildCount();i++){
            View v = llMenu.getChildAt(i);
            if(v.getLayoutParams().height==1){
                llMenu.getChildAt(i).setBackgroundColor(theme.popDivColor);
            }else if(v instanceof TextView){
                ((TextView)v).setTextColor(theme.popFontColor);
            }
        }
    }

    private View.OnClickListener listenerBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBack();
        }
    };

    private View.OnClickListener listenerMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFavPopwindow(btnMenu);
        }
    };

    /**
     * Builds the popup once, focusable so it takes touches and closes on outside taps. The
     * ColorDrawable color has zero alpha, so that background draws nothing visible.
     */
    public void showFavPopwindow(View anchor) {

        if(popupMenu==null){
            popupMenu = new PopupWindow(llMenu, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            popupMenu.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            popupMenu.setTouchable(true);
            popupMenu.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        }

        int loc[] = new int[2];
        anchor.getLocationOnScreen(loc);

        // x is 0 against the right edge in LTR or the left edge in RTL, so the popup sits at the
        // screen side; y starts at the anchor's bottom, e.g. anchor top 100 px with height 48
        // gives y 148.
        if(!cc.isRTL()){
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, false);
            dweMenu.setTriangleOffset(0);
            int shift = dweMenu.getTriangleOffset();
            popupMenu.showAtLocation(anchor, Gravity.TOP|Gravity.RIGHT,0, loc[1] + anchor.getHeight());
        }else{
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, true);
            dweMenu.setTriangleOffset(0);
            popupMenu.showAtLocation(anchor, Gravity.TOP|Gravity.LEFT,0, loc[1] + anchor.getHeight());
        }
    }

    private View.OnClickListener listenerPopmenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup closes before any action; with no rows, every action is refused with a
            // toast and crtType stays unchanged.
            popupMenu.dismiss();
            if(datas.size()==0){
                CLToast.Show(cc,cc.getString(R.string.str_current_no_action),false);
                return;
            }

            //书签排序
            if(v.getId()==R.id.fh_menu_order){
                setMenuType(Type_order);
            }
            //多选删除
            else if(v.getId()==R.id.fh_menu_mdel){
                setMenuType(Type_mutil_del);
            }
            //多选移动
            else if(v.getId()==R.id.fh_menu_mmove){
                setMenuType(Type_mutil_move);
            }
        }
    };
    /**
     * crtType is set before each notifyDataSetChanged so the rebinding rows already see the new
     * mode and show handles or checkboxes; each top bar is inflated only on first use and reused
     * later.
     */
    private void setMenuType(int type){
        crtType = type;
        //如果是排序
        if(type==Type_order){
            adapter.notifyDataSetChanged();

            if(flMenuFavOrder==null){
                flMenuFavOrder = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.menu_favorite_history_sort,null);
                // The bar's back button leaves the mode the same way onBack does: the bar animates
                // out, then the rows rebind in normal mode.
                flMenuFavOrder.findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideMenuBar();
                        goNormal();
                    }
                });
            }

            showMenuBar(flMenuFavOrder);
        }
        //否则就是批量多选删除
        else if(type==Type_mutil_del){
            adapter.notifyDataSetChanged();

            if(llMenuFavDel==null){
                llMenuFavDel = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.menu_favorite_history_del,null);
                llMenuFavDel.findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideMenuBar();
                        goNormal();
                    }
                });
                // The select-all button and counter label are cached in fields, since
                // listenerAllSelect, the row taps and epistrophySeleted update them.
                btnMulSelectDel = (ImageView) llMenuFavDel.findViewById(R.id.menu_mul_select);
                btnMulSelectDel.setOnClickListener(listenerMutilDeleteAllSelect);

                tvDelNumber = (TextView) llMenuFavDel.findViewById(R.id.menu_count);
                llMenuFavDel.findViewById(R.id.menu_delete).setOnClickListener(listenerMutilDelete);
            }

            showMenuBar(llMenuFavDel);
        }
        //否则就是批量多选移动
        else if(type==Type_mutil_move){
            adapter.notifyDataSetChanged();

            if(llMenuFavMove==null){
                llMenuFavMove = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.menu_favorite_history_move,null);
                llMenuFavMove.findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideMenuBar();
                        goNormal();
                    }
                });
                btnMulSelectMove = (ImageView) llMenuFavMove.findViewById(R.id.menu_mul_select);
                btnMulSelectMove.setOnClickListener(listenerMutilMoveAllSelect);

                tvMoveNumber = (TextView) llMenuFavMove.findViewById(R.id.menu_count);
                llMenuFavMove.findViewById(R.id.menu_transfer).setOnClickListener(listenerMutilMove);
            }

            showMenuBar(llMenuFavMove);
        }
    }
    /**
     * flMenu holds one bar at a time, so the previous bar is removed before the new one slides in
     * from the top.
     */
    public void showMenuBar(View v){
        flMenu.removeAllViews();
        flMenu.addView(v);
        flMenu.setVisibility(View.VISIBLE);
        flMenu.startAnimation(animIn);
    }
    /**
     * The leave animation starts first and the view is set GONE right after.
     */
    public void hideMenuBar(){
        flMenu.startAnimation(animOut);
        flMenu.setVisibility(View.GONE);
    }
    /**
     * Selection flags are cleared only when leaving a multi-select mode; the full rebind then
     * hides handles and checkboxes, and the placeholder appears if the last rows were removed.
     */
    private void goNormal(){
        if(crtType==Type_mutil_del || crtType==Type_mutil_move) epistrophySeleted();
        crtType = 0;
        adapter.notifyDataSetChanged();
        if(datas.size()==0) showNoContent(true);
    }

    /**
     * Clears every row's selection flag and resets both counter labels, touching a label only if
     * its bar has been inflated already.
     */
    private void epistrophySeleted(){
        for(int i=0;i <datas.size();i++) datas.get(i).uiSelected = false;
        mutilSelectCount = 0;
        if(tvDelNumber!=null) tvDelNumber.setText("0");
        if(tvMoveNumber!=null) tvMoveNumber.setText("0");
    }

    //是否显示无内容的占框
    private void showNoContent(boolean state){
        // Toggles the empty-folder placeholder view.
        flEmpty.setVisibility(state ? VISIBLE : GONE);
    }

    /**
     * Single-bookmark move: the dialog gets the current folder id and reports back through
     * CBForMoverEventer in single mode, which is handed the row to move.
     */
    private void showSingleMoverDialog(FavListItem item){
        DialogFavoriteMover dialog = new DialogFavoriteMover();
        dialog.setCurrentFavoriteFolder(data.id);
        dialog.setEventListener(new CBForMoverEventer(true,item));
        dialog.show(cc.getSupportFragmentManager(),"singleMover");
    }

    /**
     * Asks for confirmation, then deletes one bookmark and updates the folder count, the parent
     * page and the list.
     */
    private void showSingleFavDeleter(final FavListItem item){
        DialogConfirm dialog = new DialogConfirm();
        dialog.setMsgWithCallback(cc.getString(R.string.str_confirm_delete_fav), new DialogConfirm.ConfirmEvent() {
            @Override
            public void onCancel() {}
            @Override
            public void onConfirm() {
                // Only an explicit false aborts here; a null result from delete is treated as
                // success.
                Boolean result = modelFavorite.delete(item.fav.id);
                if(result!=null && !result){
                    CLToast.Show(cc,cc.getString(R.string.str_delete_failer),true);
                    return;
                }

                // The count is lowered before the callback so the parent redraws with the new
                // value.
                data.count--;
                //回调通信到父视图
                if(cberRefresh!=null) cberRefresh.onCB();

                // The position is read and notifyItemRemoved is called before the row leaves
                // datas, so the adapter sees the old position. The last row instead takes a full
                // refresh and shows the placeholder.
                if(datas.size()>1){
                    adapter.notifyItemRemoved(datas.indexOf(item));
                    datas.remove(item);
                }else{
                    datas.remove(item);
                    adapter.notifyDataSetChanged();
                    if(datas.size()==0) showNoContent(true);
                }
                // Local broadcast so other screens listening for this action can update their
                // bookmark state.
                LocalBroadcastManager.getInstance(cc).sendBroadcast(new Intent("intent_favorite_state_update"));
                CLToast.Show(cc,cc.getString(R.string.str_delete_successs),true);
            }
        });

        dialog.show(cc.getSupportFragmentManager(),"singleDel");
    }

    //将当前选择的收藏加入为快捷方式
    private void showSingleFavAddLaunch(Favorite fav){
        Intent iten = new Intent("intent_add_quick_from_history_favorite");
        iten.putExtra("title",fav.title);
        iten.putExtra("url",fav.url);
        LocalBroadcastManager.getInstance(cc).sendBroadcast(iten);
    }

    //分享当前选择的收藏链接
    private void showSingleFavShare(Favorite fav){
        // NEW_TASK is set on the share intent; the chooser lets the user pick the target app, and
        // a null title falls back to the unnamed label as subject.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(Intent.EXTRA_TEXT, fav.url);
        i.putExtra(Intent.EXTRA_SUBJECT,fav.title==null ? cc.getString(R.string.str_unnamed) : fav.title);
        i.setType("text/plain");
        cc.startActivity(Intent.createChooser(i,cc.getString(R.string.str_shared)));

        // Records a share event tagged as coming from favorites.
        FlurryAnalytics.OnShare("favorite");
    }

    /**
     * Works only in the two multi-select modes. A one-entry popup is built on first use, 50 dp
     * high, and anchored to the select button of the bar in use.
     */
    public void showPopwindowSelectAll(){
        if(crtType==Type_mutil_del || crtType==Type_mutil_move){
            if(popupSelectAll==null){
                tvSelectAll = CLController.GetTextView(cc, CL.GetLPWW(), "", 0xFF333333, 15, null);
                tvSelectAll.setPaddingRelative(CL.DipToPix(cc,8),0,CL.DipToPix(cc,8),0);
                tvSelectAll.setMinWidth(CL.DipToPix(cc,90));
                tvSelectAll.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                tvSelectAll.setTextDirection(View.TEXT_DIRECTION_LOCALE);
                tvSelectAll.setClickable(true);
                tvSelectAll.setOnClickListener(listenerAllSelect);

                popupSelectAll = new PopupWindow(tvSelectAll, ViewGroup.LayoutParams.WRAP_CONTENT,CL.DipToPix(cc,50),true);
                popupSelectAll.setAnimationStyle(R.style.popwindow_scale_from_left_top);
                popupSelectAll.setTouchable(true);
                popupSelectAll.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
            }

            View anchor = null;
            if(crtType==Type_mutil_del) anchor = btnMulSelectDel;
            else if(crtType==Type_mutil_move) anchor = btnMulSelectMove;

            // The label offers select-all until every row is selected; e.g. 2 of 3 selected shows
            // select-all, and 3 of 3 shows cancel.
            if(mutilSelectCount < datas.size()) tvSelectAll.setText(cc.getString(R.string.str_select_all));
            else tvSelectAll.setText(cc.getString(R.string.str_cancel_select_all));

            int loc[] = new int[2];
            anchor.getLocationOnScreen(loc);

            if(dweSelectAll==null) dweSelectAll = new ArrowBoundDrawable(cc);
            // The arrow drawable replaces the background set at creation on every show, so it can
            // be re-pointed for LTR or RTL.
            popupSelectAll.setBackgroundDrawable(dweSelectAll);

            if(!cc.isRTL()) {
                dweSelectAll.setTriangleOffset(0);
                dweSelectAll.setDirection(ArrowBoundDrawable.Direction.TOP,true);
                // y lands at five sixths of the anchor's height, so the popup's top overlaps the
                // button a little; e.g. anchor top 200 px and height 48 gives y 240.
                popupSelectAll.showAtLocation(anchor, Gravity.TOP|Gravity.LEFT, 0, loc[1] + anchor.getHeight()*5/6);
            }else {
                dweSelectAll.setTriangleOffset(0);
                dweSelectAll.setDirection(ArrowBoundDrawable.Direction.TOP, false);
                popupSelectAll.showAtLocation(anchor, Gravity.TOP|Gravity.RIGHT, 0, loc[1] + anchor.getHeight()*5/6);
            }
        }
    }

    /**
     * Toggles all rows: if some rows are unselected, all become selected; if all are selected, all
     * are cleared. The counter ends at datas.size() or 0.
     */
    private View.OnClickListener listenerAllSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(popupSelectAll!=null && popupSelectAll.isShowing()) {
                popupSelectAll.dismiss();
            }
            if(crtType==Type_mutil_del) {
                if (mutilSelectCount < datas.size()) {
                    mutilSelectCount = 0;
                    for (int i = 0; i < datas.size(); i++) {
                        datas.get(i).uiSelected = true;
                        mutilSelectCount++;
                    }
                    mutilSelectCount = datas.size();
                } else {
                    for (int i = 0; i < datas.size(); i++) datas.get(i).uiSelected = false;
                    mutilSelectCount = 0;
                }
                // Each mode has its own counter label, so the branch updates only the one visible
                // in the current bar.
                tvDelNumber.setText(String.valueOf(mutilSelectCount));
            }else if(crtType==Type_mutil_move) {
                if (mutilSelectCount < datas.size()) {
                    mutilSelectCount = 0;
                    for (int i = 0; i < datas.size(); i++) {
                        datas.get(i).uiSelected = true;
                        mutilSelectCount++;
                    }
                } else {
                    for (int i = 0; i < datas.size(); i++) datas.get(i).uiSelected = false;
                    mutilSelectCount = 0;
                }
                tvMoveNumber.setText(String.valueOf(mutilSelectCount));
            }
            // Full rebind so every row's checkbox image follows the new flags.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Both bars' select-all buttons open the same popup; showPopwindowSelectAll picks the anchor
     * from crtType.
     */
    private View.OnClickListener listenerMutilDeleteAllSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPopwindowSelectAll();
        }
    };

    private View.OnClickListener listenerMutilMoveAllSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPopwindowSelectAll();
        }
    };

    /**
     * Deletes every selected bookmark after confirmation; nothing happens but a toast when the
     * counter is 0.
     */
    private View.OnClickListener listenerMutilDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mutilSelectCount == 0) {
                CLToast.Show(cc, cc.getString(R.string.str_please_check), false);
                return;
            }
            final DialogConfirm dialog = new DialogConfirm();

            // The confirm text counts the selected flags directly, e.g. 3 selected builds the
            // delete prefix, then "3", then the bookmark suffix.
            int count = 0;
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).uiSelected) count++;
            }
            StringBuilder msg = new StringBuilder();
            if (count > 0) {
                msg.append(cc.getString(R.string.str_confirm_delete));
                msg.append(count);
                msg.append(cc.getString(R.string.str_confirm_bookmark));
            }

            dialog.setMsgWithCallback(msg.toString(), new DialogConfirm.ConfirmEvent() {
                public void onCancel() {
                }

                public void onConfirm() {
                    //提取所有选中的IDs
                    ArrayList<Integer> ids = new ArrayList<>();
                    for (int i = 0; i < datas.size(); i++) {
                        FavListItem item = datas.get(i);
                        if (item.uiSelected) ids.add(item.fav.id);
                    }

                    // Unlike the single delete, both a null and a false result count as failure
                    // here; the rows stay untouched on failure.
                    Boolean result = modelFavDir.deleteWithFavorite(null,ids);
                    if(result==null || !result){
                        CLToast.Show(cc,cc.getString(R.string.str_delete_failer),true);
                        return;
                    }else{
                        // Stepping i back after each removal keeps the next row from being
                        // skipped; e.g. [A*, B*, C] removes A at 0, then B at 0 again, and keeps
                        // C.
                        for(int i=0;i<datas.size();i++){
                            if(datas.get(i).uiSelected) {
                                datas.remove(i);
                                i--;
                            }
                        }
                        // The first folder entry in the parent list with this folder's id gets the
                        // remaining row count.
                        for(int i=0;i<globalDatas.size();i++){
                            FavListItem item = globalDatas.get(i);
                            if(item.type==1 && item.dir.id==data.id){
                                item.dir.count = datas.size();
                                break;
                            }
                        }
                    }

                    //回调父视图刷新数据
                    if (cberRefresh != null) cberRefresh.onCB();

                    // Leaves multi-delete mode; goNormal clears flags only on the rows that remain
                    // and shows the placeholder if none are left.
                    hideMenuBar();
                    goNormal();
                    LocalBroadcastManager.getInstance(cc).sendBroadcast(new Intent("intent_favorite_state_update"));
                    CLToast.Show(cc,cc.getString(R.string.str_delete_successs),true);
                }

            });
            dialog.show(cc.getSupportFragmentManager(), "mutilDelete");
        }
    };

    //多选移动的确认按钮控制函数
    private View.OnClickListener listenerMutilMove = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mutilSelectCount == 0) {
                CLToast.Show(cc, cc.getString(R.string.str_please_check), false);
                return;
            }

            DialogFavoriteMover dialog = new DialogFavoriteMover();
            dialog.setCurrentFavoriteFolder(data.id);
            dialog.setEventListener(new CBForMoverEventer(false,null));
            dialog.show(cc.getSupportFragmentManager(), "multMover");
        }
    };

    //移动对话框的回调处理（单项或多选）
    private class CBForMoverEventer implements DialogFavoriteMover.Eventer{
        public boolean isSingle = false;
        public FavListItem singleEntity = null;

        public CBForMoverEventer(boolean isSingle,FavListItem singleEntity){
            this.isSingle = isSingle;
            this.singleEntity = singleEntity;
        }

        @Override
        public void onAddFolder(FavDir dir) {
            FavListItem fav = new FavListItem();
            fav.type = 1;
            fav.dir = dir;
            globalDatas.add(fav);
            cberRefresh.onCB();
        }

        @Override
        public void onDelFolder(FavDir dir) {
            for(int i=0;i<globalDatas.size();i++){
                FavListItem item = globalDatas.get(i);
                if(item.type==1 && item.dir.id==dir.id){
                    globalDatas.remove(i);
                    cberRefresh.onCB();
                    break;
                }
            }
        }

        @Override
        public void onSubmit(FavDir dir) {
            if(isSingle) onSubmitSingle(dir);
            else onSubmitMult(dir);
        }

        /**
         * A null folder means the picker closed without a choice, so only the row is rebound.
         * Otherwise singleFavoriteMoveToDir returns an index, or null on failure.
         */
        public void onSubmitSingle(FavDir dir){
            if(dir!=null){
                Integer index = modelFavDir.singleFavoriteMoveToDir(singleEntity.fav.id,dir.id);
                if(index!=null){
                    CLToast.Show(cc,cc.getString(R.string.str_transfer_success),true);
                    //把自己从当前移置其他文件夹
                    datas.remove(singleEntity);
                    // Target id 0 is handled as the level globalDatas lists directly: the bookmark
                    // is inserted before the first folder entry with index+1. With no folders it
                    // goes at the end; if globalDatas is empty, neither branch runs and nothing is
                    // inserted there.
                    if(dir.id==0){
                        for(int i=0;i<globalDatas.size();i++){
                            //插入到第一个文件夹之前
                            if(globalDatas.get(i).type==1){
                                singleEntity.fav.index = index+1;
                                globalDatas.add(i,singleEntity);
                                break;
                            }
                            //否则就表示没有文件夹，所以就直接插往同级关系的末尾
                            if(i==globalDatas.size()-1){
                                singleEntity.fav.index = index+1;
                                globalDatas.add(singleEntity);
                            }
                        }
                    }else{
                        // For a target folder, only that folder's count in the parent list is
                        // raised by one.
                        for(int i=0;i<globalDatas.size();i++){
                            FavListItem item = globalDatas.get(i);
                            if(item.type==1 && item.dir.id==dir.id){
                                item.dir.count++;
                                break;
                            }
                        }
                    }
                    // The shown folder's count becomes the number of rows left after the removal.
                    data.count = datas.size();

                    adapter.notifyDataSetChanged();
                    cberRefresh.onCB();

                    if(datas.size()==0) showNoContent(true);
                }else{
                    CLToast.Show(cc,cc.getString(R.string.str_transfer_failer),true);
                }
            }else{
                //处理选择文件夹回退
                adapter.notifyItemChanged(datas.indexOf(singleEntity));
            }
        }

        /**
         * Moves every selected type 0 row. favoriteMoveToDir returns a base index, or null on
         * failure, in which case only a toast is shown.
         */
        public void onSubmitMult(FavDir dir){
            final ArrayList<Integer> ids = new ArrayList<>();
            int count = 0;
            for(int i=0;i<datas.size();i++){
                FavListItem item = datas.get(i);
                if(item.uiSelected && item.type==0) ids.add(item.fav.id);
            }

            Integer index = modelFavDir.favoriteMoveToDir(ids,dir.id);
            if(index!=null){
                CLToast.Show(cc,cc.getString(R.string.str_transfer_success),true);

                // sub numbers the moved rows 0, 1, 2, and each is inserted before the first folder
                // entry, so they keep their order. E.g. base 10 and parent [x, D]: A (10) gives
                // [x, A, D], then B (11) gives [x, A, B, D].
                int sub = 0;
                for(int i=0;i<datas.size();i++){
                    FavListItem item = datas.get(i);
                    if(item.uiSelected){
                        item.uiSelected = false;
                        // count is raised for every selected row, whatever the target, and is
                        // applied below to the source and target folder counts.
                        count++;

                        if(dir.id==0){
                            for(int j=0;j<globalDatas.size();j++){
                                if(globalDatas.get(j).type==1){
                                    item = datas.remove(i);
                                    item.fav.index = index+sub;
                                    sub++;
                                    globalDatas.add(j,item);
                                    i--;
                                    break;
                                }
                                if(j==globalDatas.size()-1){
                                    item = datas.remove(i);
                                    item.fav.index = index+sub;
                                    sub++;
                                    globalDatas.add(item);
                                    i--;
                                }
                            }
                        }else{
                            // For a folder target the row just leaves datas; i steps back so the
                            // row that slides into this slot is still checked.
                            datas.remove(i);
                            i--;
                        }
                    }
                }
                //修改来源的记录信息
                for(int i=0;i<globalDatas.size();i++){
                    FavListItem item = globalDatas.get(i);
                    if(item.type==1 && item.dir.id==data.id){
                        item.dir.count -= count;
                        break;
                    }
                }
                //修改目标的记录信息
                for(int i=0;i<globalDatas.size();i++){
                    FavListItem item = globalDatas.get(i);
                    if(item.type==1 && item.dir.id==dir.id){
                        item.dir.count += count;
                        break;
                    }
                }
                if(cberRefresh!=null) cberRefresh.onCB();

                // Flags were already cleared in the loop above; goNormal shows the placeholder if
                // the folder is now empty.
                goNormal();
                hideMenuBar();
                adapter.notifyDataSetChanged();
            }
            else CLToast.Show(cc,cc.getString(R.string.str_transfer_failer),true);

        }
    }


    /**
     * Pressing a row's handle starts the drag immediately, using the holder stored in the handle's
     * tag. Returning true consumes every touch on the handle.
     */
    private View.OnTouchListener listenerToucherFavorite = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    HolderFavorite vh = (HolderFavorite) v.getTag();
                    itemTouchHelper.startDrag(vh);
                    break;
            }

            return true;
        }
    };

    /**
     * One bookmark row; crtData is the row bound last and is read by its click, long-press and
     * editor callbacks.
     */
    private class HolderFavorite extends RecyclerView.ViewHolder{

        private LinearLayout llContainer;

        private ImageView btnSelect;
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvUrl;
        private ImageView btnOrder;

        private FavListItem crtData;

        public HolderFavorite(View itemView) {
            super(itemView);

            llContainer = (LinearLayout) itemView;
            // Both the container and the handle carry the holder as their tag, so shared listeners
            // can find it from the view.
            llContainer.setTag(this);
            btnSelect = (ImageView) llContainer.findViewById(R.id.fav_item_select);
            ivIcon = (ImageView) llContainer.findViewById(R.id.fav_item_icon);
            tvTitle = (TextView) llContainer.findViewById(R.id.fav_item_title);
            tvUrl = (TextView) llContainer.findViewById(R.id.fav_item_url);
            btnOrder = (ImageView) llContainer.findViewById(R.id.fav_item_order);
            btnOrder.setTag(this);
            btnOrder.setOnTouchListener(listenerToucherFavorite);
            llContainer.setOnClickListener(listenerClick);
            llContainer.setOnLongClickListener(listenerClickLong);

            // The theme is applied only when the holder is created; setData changes content and
            // mode widgets, not colors.
            onTheme();
        }
        public void onTheme(){
            ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());

            llContainer.setBackgroundResource(theme.listItemBgRes);
            tvTitle.setTextColor(theme.textList1);
            tvUrl.setTextColor(theme.textList2);
        }
        public void setData(FavListItem data){
            crtData = data;
            // Null, empty or whitespace-only titles show the unnamed label; Glide loads the
            // thumbnail into the icon view.
            if(crtData.fav.title==null || crtData.fav.title.trim().equals("")){
                tvTitle.setText(cc.getString(R.string.str_unnamed));
            }else{
                tvTitle.setText(crtData.fav.title);
            }
            tvUrl.setText(crtData.fav.url);
            Glide.with(cc).load(crtData.fav.thumb).into(ivIcon);

            // The handle is visible and draggable only in reorder mode; in other modes its touch
            // listener is removed so it cannot start drags.
            if(crtType==Type_order){
                btnOrder.setVisibility(View.VISIBLE);
                btnOrder.setOnTouchListener(listenerToucherFavorite);
            }else{
                btnOrder.setVisibility(View.GONE);
                btnOrder.setOnTouchListener(null);
            }

            // The checkbox shows only in the multi-select modes, with its image taken from the
            // row's flag.
            if(crtType==Type_mutil_del || crtType==Type_mutil_move){
                btnSelect.setVisibility(View.VISIBLE);
                btnSelect.setImageResource(crtData.uiSelected ? R.drawable.select_on : R.drawable.select_off);
            }else{
                btnSelect.setVisibility(View.GONE);
            }
        }

        private OnClickListener listenerClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the multi-select modes, a tap opens the bookmark through a local
                // broadcast and closes the activity; in those modes it toggles the row instead.
                if(crtType!=Type_mutil_move && crtType!=Type_mutil_del){
                    Intent intent = new Intent("intent_open_url");
                    intent.putExtra("url",crtData.fav.url);
                    LocalBroadcastManager.getInstance(cc).sendBroadcast(intent);

                    cc.finish();
                }else{
                    crtData.uiSelected = !crtData.uiSelected;
                    btnSelect.setImageResource(crtData.uiSelected ? R.drawable.select_on : R.drawable.select_off);

                    // The counter moves by one in step with the flag, and only the current mode's
                    // label is refreshed.
                    mutilSelectCount += crtData.uiSelected ? 1 : -1;
                    if(crtType==Type_mutil_del) tvDelNumber.setText(String.valueOf(mutilSelectCount));
                    else if(crtType==Type_mutil_move) tvMoveNumber.setText(String.valueOf(mutilSelectCount));
                }
            }
        };

        private OnLongClickListener listenerClickLong = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The context menu is offered only in normal mode; in edit modes false is returned
                // so the long press is not consumed.
                if(crtType==0) {
                    ArrayList<DialogMenu.Item> items = new ArrayList<>();
                    items.add(new DialogMenu.Item(1, R.string.str_webview_menu_background_open));
                    items.add(new DialogMenu.Item(2, R.string.str_transfer));
                    items.add(new DialogMenu.Item(3, R.string.str_edit));
                    items.add(new DialogMenu.Item(4, R.string.str_delete));
                    items.add(new DialogMenu.Item(5, R.string.str_add_to_quick));
                    items.add(new DialogMenu.Item(6, R.string.str_shared));
                    new DialogMenu(DialogMenu.Style.SIMPLE, items, new DialogMenu.MenuEvent() {
                        @Override
                        public void onItemClick(DialogMenu dialog, final DialogMenu.Item item) {
                            // Item 1 opens the url by broadcast but keeps this page open, unlike a
                            // plain tap, which also finishes the activity.
                            if (item.id == 1) {
                                Intent intent = new Intent("intent_open_url");
                                intent.putExtra("url", crtData.fav.url);
                                LocalBroadcastManager.getInstance(cc).sendBroadcast(intent);
                            } else if (item.id == 2) {
                                showSingleMoverDialog(crtData);
                            } else if (item.id == 3) {
                                //编辑操作
                                DialogFavEditor dialogEditor = new DialogFavEditor();
                                dialogEditor.setCurrentFavoriteFolder(data.id);
                                dialogEditor.setEditData(crtData.fav);
                                dialogEditor.setEventListener(listenerEditor);
                                dialogEditor.show(cc.getSupportFragmentManager(), "favoriteEditor");
                            } else if (item.id == 4) {//删除操作（单个删除）
                                //删除时的视图同步操作
                                showSingleFavDeleter(crtData);
                            }
                            //加入快捷方式
                            else if (item.id == 5) {
                                showSingleFavAddLaunch(crtData.fav);
                            }
                            //分享链接
                            else if (item.id == 6) {
                                showSingleFavShare(crtData.fav);
                            }

                            // The menu is dismissed after every item, even one with no matching
                            // action.
                            dialog.dismissAllowingStateLoss();
                        }
                    }).show(cc.getSupportFragmentManager(), "favMenu");

                    return true;
                }else{
                    return false;
                }
            }
        };
        /**
         * Editor callbacks; folder add and delete update the parent list just as CBForMoverEventer
         * does.
         */
        private DialogFavEditor.Eventer listenerEditor = new DialogFavEditor.Eventer() {
            @Override
            public void onAddFolder(FavDir folder) {
                FavListItem fav = new FavListItem();
                fav.type = 1;
                fav.dir = folder;

                globalDatas.add(fav);

                cberRefresh.onCB();
            }

            @Override
            public void onDelFolder(FavDir folder) {
                for(int i=0;i<globalDatas.size();i++){
                    FavListItem item = globalDatas.get(i);
                    if(item.type==1 && item.dir.id==folder.id){
                        globalDatas.remove(i);
                        cberRefresh.onCB();
                        break;
                    }
                }
            }

            @Override
            public void onSubmit(FavDir entity) {
                // A folder from the editor moves the bookmark with the same list and count updates
                // as onSubmitSingle; a null folder only rebinds this holder's current adapter
                // position.
                if(entity!=null){
                    Integer index = modelFavDir.singleFavoriteMoveToDir(crtData.fav.id,entity.id);
                    if(index!=null){
                        CLToast.Show(cc,cc.getString(R.string.str_transfer_success),true);
                        //把自己从当前移置其他文件夹
                        datas.remove(crtData);
                        if(entity.id==0){
                            for(int i=0;i<globalDatas.size();i++){
                                //插入到第一个文件夹之前
                                if(globalDatas.get(i).type==1){
                                    crtData.fav.index = index+1;
                                    globalDatas.add(i,crtData);
                                    break;
                                }
                                //否则就表示没有文件夹，所以就直接插往同级关系的末尾
                                if(i==globalDatas.size()-1){
                                    crtData.fav.index = index+1;
                                    globalDatas.add(crtData);
                                }
                            }
                        }else{
                            for(int i=0;i<globalDatas.size();i++){
                                FavListItem item = globalDatas.get(i);
                                if(item.type==1 && item.dir.id==entity.id){
                                    item.dir.count++;
                                    break;
                                }
                            }
                        }
                        data.count = datas.size();

                        adapter.notifyDataSetChanged();
                        cberRefresh.onCB();

                        if(datas.size()==0) showNoContent(true);
                    }else{
                        CLToast.Show(cc,cc.getString(R.string.str_transfer_failer),true);
                    }
                }else{
                    //处理选择文件夹回退
                    adapter.notifyItemChanged(HolderFavorite.this.getAdapterPosition());
                }
            }
        };
    }

    /**
     * Rows report their item type as the view type, but every type gets the same HolderFavorite.
     */
    private class AdapterForList extends RecyclerView.Adapter<HolderFavorite>{
        @Override
        public int getItemViewType(int position) {
            FavListItem item = datas.get(position);
            return item.type;
        }

        @Override
        public HolderFavorite onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolderFavorite(cc);
        }

        @Override
        public void onBindViewHolder(HolderFavorite holder, int position) {
            holder.setData(datas.get(position));
        }

        @Override
        public int getItemCount() {
            // With no list, the adapter reports zero rows.
            if(datas==null) return 0;
            return datas.size();
        }

        //使用代码的方式创建一个Favorite数据项视图Holder
        private HolderFavorite createHolderFavorite(Context context){
            LinearLayout llItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.favorite_list_item,null);
            llItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CL.DipToPix(cc,60)));

            return new HolderFavorite(llItem);
        }
    }

    /**
     * Allows vertical dragging only; swiping is disabled by passing 0 as the swipe flags.
     */
    private class FavTouchHelper extends ItemTouchHelper.Callback{
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            HolderFavorite from = (HolderFavorite) source;
            HolderFavorite to = (HolderFavorite) target;

            // The DB order is swapped first; if changeDequence fails, false leaves the list as it
            // is.
            if(!modelFavorite.changeDequence(from.crtData.fav,to.crtData.fav)) return false;

            // Adjacent swaps move the dragged row to the target slot and shift the rows in
            // between; e.g. [A, B, C, D] from 1 to 3 becomes [A, C, B, D], then [A, C, D, B].
            int fp = source.getAdapterPosition(), tp = target.getAdapterPosition();
            if (fp < tp) {
                for (int i = fp; i < tp; i++) {
                    Collections.swap(datas, i, i + 1);
                }
            } else {
                for (int i = fp; i > tp; i--) {
                    Collections.swap(datas, i, i - 1);
                }
            }
            recyclerView.getAdapter().notifyItemMoved(fp, tp);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // The dragged row turns half transparent while it is dragged.
            if(actionState==ItemTouchHelper.ACTION_STATE_DRAG){
                viewHolder.itemView.setAlpha(0.5f);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // After the drop the row gets full opacity back; the background color has zero alpha,
            // so it paints nothing.
            viewHolder.itemView.setBackgroundColor(0xFFFFFF);
            viewHolder.itemView.setAlpha(1f);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long presses stay free for the context menu; drags start only from the handle's
            // touch listener.
            return false;
        }
    }
}
