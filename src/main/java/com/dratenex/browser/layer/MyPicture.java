/*
 * Lists the image files found in Global.DirPicture as a three-column grid. It also offers
 * multi-select delete, clear-all and, when Global.IsAndroid10() is true, export to a folder the
 * user picks. Attaching the view starts a background scan. The scan builds DLEntity items,
 * attaches share URLs looked up in the share table by a size-and-time key, rewrites that table and
 * posts the items to the UI thread. The adapter, the holders, the delete flows and the Album
 * viewer all work on the same datas list. The host must forward back presses to onBack and call
 * onDestroy so a running scan can stop early.
 */
package com.dratenex.browser.layer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.affairs.download.DLEntity;
import com.dratenex.browser.primary.AcyMy;
import com.dratenex.browser.primary.Global;
import com.dratenex.browser.utils.ArrowBoundDrawable;
import com.dratenex.browser.utils.DialogMenu;
import com.dratenex.browser.views.Album;
import com.dratenex.browser.views.DialogConfirm;
import com.dratenex.browser.views.DialogExport;
import com.dratenex.browser.views.DialogWait;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.Result;
import com.yzq.zxinglibrary.decode.DecodeImgCallback;
import com.yzq.zxinglibrary.decode.DecodeImgThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import belderio.CL;
import belderio.CLActivity;
import belderio.CLController;
import belderio.CLToast;
import app.util.CommonUtil;
import belderio.media.Manager;
import belderio.media.Render;

/**
 * All state lives in this view. It relies on the AcyMy activity for the menu bar, the fragment
 * manager, activity results, permission checks and RTL detection.
 */
public class MyPicture extends FrameLayout{
    private AcyMy cc;
    private RecyclerView rvList;
    private GridLayoutManager layoutManager;
    private PictureAdapter adapter;
    private View mEmpty;
    /**
     * Backing list for the adapter. Each DLEntity carries its own selection flag (uiSelected), and
     * UI-thread code changes the list before calling a notify method.
     */
    private ArrayList<DLEntity> datas = new ArrayList<>();
    /**
     * Gap between cells in pixels, set to 2dp in the constructor. The item decoration reads it
     * only when offsets are computed during layout.
     */
    private int space;
    /**
     * Cell height, derived so three cells and two gaps span the shorter screen side. For example,
     * with a shorter side of 1080 px and a space of 6 px, this is (1080 - 12) / 3 = 356.0.
     */
    private float itemHeight;
    private RequestOptions options;
    private LinearLayout llMenu;
    private ArrowBoundDrawable dweMenu;
    private PopupWindow popupMenu;
    private DBModel.ShareModel shareModel = new DBModel.ShareModel();
    private FrameLayout llMenuDel;
    private ImageView btnMulSelectDel;
    /**
     * Number of entries whose uiSelected is true. onChangSelect, listenerAllSelect and goNormal
     * keep it in step, and tvDelNumber shows it.
     */
    private int mutilSelectCount;
    private PopupWindow popupSelectAll;
    private TextView tvSelectAll;
    private TextView tvDelNumber;
    /**
     * While true, bind shows the selection icon and a tap toggles selection instead of opening the
     * album viewer.
     */
    private boolean isMutilDeleteState;
    private DialogWait dialogWait;
    public MyPicture(final AcyMy cc){
        super(cc);

        this.cc = cc;

        // The view is inflated with no parent, so its layout params are set explicitly on the next
        // line.
        rvList = (RecyclerView) LayoutInflater.from(cc).inflate(R.layout.single_recycler_view,null);
        rvList.setLayoutParams(CL.GetLPMM());
        layoutManager = new GridLayoutManager(this.cc,3);
        rvList.setLayoutManager(layoutManager);
        // Each cell gets a left and a bottom inset of space, except the first column, which gets
        // no left inset. The list's own padding supplies the outer left edge. For example,
        // position 4 (4 % 3 = 1) gets left = space, while position 3 gets left = 0.
        rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = space;
                outRect.bottom = space;
                int index = parent.getChildLayoutPosition(view);
                if(index%3 == 0)
                    outRect.left = 0;
            }
        });
        adapter = new PictureAdapter();
        rvList.setAdapter(adapter);
        addView(rvList);

        //no content tips
        {
            // Added after rvList, so when visible it draws above the grid. It stays GONE until a
            // scan or a delete leaves datas empty.
            mEmpty = LayoutInflater.from(this.cc).inflate(R.layout.empty_no_content,this,false);
            mEmpty.setVisibility(View.GONE);
            addView(mEmpty);
        }

        space = CL.DipToPix(this.cc, 2);
        int[] pair = CL.GetScreenSize(this.cc);
        int w = pair[0];
        int h = pair[1];
        // Using the shorter screen side keeps the cell height the same in landscape and in
        // portrait.
        int size = w < h ? w : h;
        itemHeight = (size - space * 2)/ 3.0f;
        // The bottom padding is 0 because the decoration already adds a bottom gap under every
        // cell.
        rvList.setPadding(space,space,space,0);

        // centerCrop makes every image fill its fixed-height cell.
        options = new RequestOptions().centerCrop();

        {
            llMenu = (LinearLayout) LayoutInflater.from(this.cc).inflate(R.layout.popmenu_menu_history,null);
            llMenu.setLayoutParams(CL.GetLP(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            llMenu.findViewById(R.id.fh_menu_mdel).setOnClickListener(listenerMenuMuilDel);
            llMenu.findViewById(R.id.fh_menu_clear).setOnClickListener(listenerMenuClear);
            // The export item is wired only when Global.IsAndroid10() is true. Otherwise the item
            // and its divider are hidden.
            if(Global.IsAndroid10())
                llMenu.findViewById(R.id.fh_menu_export).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(popupMenu != null && popupMenu.isShowing())
                                popupMenu.dismiss();
                        // The user picks a directory tree. Request code 333 is passed together
                        // with the callback that handles the result.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        cc.startActivityForResult(intent, 333, new CLActivity.EventResult() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                if (resultCode != Activity.RESULT_OK || data == null)
                                    return;
                                Uri uri = data.getData();
                                DocumentFile documentFile = DocumentFile.fromTreeUri(cc, uri);
                                // Export stops silently unless the chosen tree is an existing,
                                // writable directory.
                                if (documentFile == null || !documentFile.exists() || !documentFile.isDirectory() || !documentFile.canWrite())
                                    return;
                                ArrayList<File> files = new ArrayList<>();
                                // The export set comes straight from the directory listing, not
                                // from datas. It therefore includes every regular file, whatever
                                // its extension, and skips subdirectories.
                                File[] fileList = Global.DirPicture.listFiles();
                                if(fileList == null || fileList.length == 0)
                                    return;
                                for (int i = 0; i < fileList.length; i++) {
                                    File file = fileList[i];
                                    if (file.isFile())
                                        files.add(file);
                                }
                                if (files.isEmpty())
                                    return;
                                // DialogExport receives the target folder and the file list, and
                                // is shown as a fragment dialog.
                                DialogExport export = new DialogExport();
                                export.setData(documentFile, files);
                                export.show(cc.getSupportFragmentManager(), "dialog_export");
                            }
                        });
                    }
                });
            else {
                llMenu.findViewById(R.id.v_div_export).setVisibility(GONE);
                llMenu.findViewById(R.id.fh_menu_export).setVisibility(GONE);
            }

            dweMenu = new ArrowBoundDrawable(this.cc);
            llMenu.setBackground(dweMenu);
        }
        dialogWait = new DialogWait();
        // onTheme is called last because it colours the children of llMenu and dweMenu, both built
        // above.
        onTheme();
    }
    /**
     * Colours the popup menu from the current theme. A direct child whose layout height is exactly
     * 1 px is treated as a divider and gets the divider colour. Any other TextView gets the font
     * colour.
     */
    public void onTheme(){
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        dweMenu.setColor(theme.popSolidColor,theme.popEdgeColor);
        for (int i = 0; i < llMenu.getChildCount(); i++) {
            View v = llMenu.getChildAt(i);
            if(v.getLayoutParams().height == 1){
                llMenu.getChildAt(i).setBackgroundColor(theme.popDivColor);
                continue;
            }
            if(v instanceof TextView)
                ((TextView) v).setTextColor(theme.popFontColor);
        }
        // When the theme defines a mask colour, a full-size frame in that colour is added as the
        // last child, so it draws over both the grid and the empty view.
        if(theme.resPictureMaskColor != 0){
            FrameLayout fl = new FrameLayout(this.cc);
            fl.setLayoutParams(CL.GetLPMM());
            fl.setBackgroundColor(theme.resPictureMaskColor);
            addView(fl);
        }
    }

    /**
     * Scanning starts each time the view is attached, and scan itself refuses to start a second
     * time.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scan();
    }

    /**
     * The popup is created on the first call, focusable and with a transparent background
     * drawable. It is shown below the anchor at y = anchor top on screen + anchor height; for
     * example, a top of 100 and a height of 48 give y = 148. It is pinned to the right edge in LTR
     * and the left edge in RTL, and the second argument to setDirection switches with the layout
     * direction.
     */
    public void showPictureMenu(View v) {
        if (popupMenu == null) {
            popupMenu = new PopupWindow(llMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupMenu.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            popupMenu.setTouchable(true);
            popupMenu.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        }
        int[] pair = new int[2];
        v.getLocationOnScreen(pair);
        if (!cc.isRTL()) {
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, false);
            dweMenu.setTriangleOffset(0);
            dweMenu.getTriangleOffset();
            popupMenu.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, pair[1] + (v.getHeight()));
        } else {
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, true);
            dweMenu.setTriangleOffset(0);
            popupMenu.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, pair[1] + (v.getHeight()));
        }
    }
    /**
     * Enters multi-select mode. With nothing loaded it only shows a toast. Otherwise it sets the
     * flag, rebinds every cell so the selection icons appear, and hands the delete bar to
     * cc.showMenuBar.
     */
    private OnClickListener listenerMenuMuilDel = new OnClickListener(){
        @Override
        public void onClick(View v) {
            if(popupMenu != null && popupMenu.isShowing())
                popupMenu.dismiss();

            if(adapter == null || datas == null || datas.size() == 0) {
                CLToast.Show(cc,cc.getString(R.string.str_current_no_action),false);
                return;
            }

            isMutilDeleteState = true;
            adapter.notifyDataSetChanged();
            // The bar is inflated once and reused. btnMulSelectDel and tvDelNumber are set only
            // here, and goNormal and the select handlers depend on them. Those handlers are
            // reachable only after this branch has run.
            if(llMenuDel == null){
                llMenuDel = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.menu_favorite_history_del,null);
                llMenuDel.findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cc.hideMenuBar();
                        goNormal();
                    }
                });
                btnMulSelectDel =(ImageView) llMenuDel.findViewById(R.id.menu_mul_select);
                btnMulSelectDel.setOnClickListener(listenerMutilDeleteAllSelect);
                tvDelNumber = (TextView) llMenuDel.findViewById(R.id.menu_count);
                llMenuDel.findViewById(R.id.menu_delete).setOnClickListener(listenerMutilDelete);
            }
            cc.showMenuBar(llMenuDel);
        }
    };

    /**
     * Leaves multi-select mode: clears every uiSelected flag, resets the count and its label, and
     * rebinds so the selection icons disappear. Hiding the menu bar is left to the callers.
     */
    private void goNormal() {
        isMutilDeleteState = false;

        if(adapter != null) {
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).uiSelected = false;
            }
            mutilSelectCount = 0;
            tvDelNumber.setText(String.valueOf(mutilSelectCount));
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Shows a small popup under the select-all button. It reads "select all" while fewer than all
     * items are selected and "cancel select all" once every item is. The popup and its text view
     * are built on the first tap.
     */
    private OnClickListener listenerMutilDeleteAllSelect = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if(adapter == null || datas == null || datas.size() == 0)
                return;

            if(popupSelectAll == null){
                tvSelectAll = CLController.GetTextView(cc, CL.GetLPWW()
                        ,"",0xFF333333,15,null);
                tvSelectAll.setPaddingRelative(CL.DipToPix(cc,8),0,CL.DipToPix(cc,8),0);
                tvSelectAll.setMinWidth(CL.DipToPix(cc,90));
                tvSelectAll.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                tvSelectAll.setTextDirection(View.TEXT_DIRECTION_LOCALE);
                tvSelectAll.setClickable(true);
                tvSelectAll.setOnClickListener(listenerAllSelect);

                popupSelectAll = new PopupWindow(tvSelectAll, ViewGroup.LayoutParams.WRAP_CONTENT,CL.DipToPix(cc,50),true);
                popupSelectAll.setAnimationStyle(R.style.popwindow_scale_from_left_top);
                popupSelectAll.setTouchable(true);
                popupSelectAll.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            }
            View av = btnMulSelectDel;
            if(mutilSelectCount < datas.size())
                tvSelectAll.setText(cc.getString(R.string.str_select_all));
            else
                tvSelectAll.setText(cc.getString(R.string.str_cancel_select_all));
            int[] pair = new int[2];
            av.getLocationOnScreen(pair);
            {
                if (dweSelectAll == null)
                    dweSelectAll = new ArrowBoundDrawable(cc);
                popupSelectAll.setBackgroundDrawable(dweSelectAll);
                if (!cc.isRTL()) {
                    dweSelectAll.setTriangleOffset(0);
                    dweSelectAll.setDirection(ArrowBoundDrawable.Direction.TOP, true);
                    // Anchoring at 5/6 of the button height lets the popup overlap the button's
                    // bottom edge; for example, a 48 px button gives an offset of 40 px.
                    popupSelectAll.showAtLocation(av, Gravity.TOP | Gravity.LEFT, 0, pair[1] + (av.getHeight() * 5 / 6));
                } else {
                    dweSelectAll.setTriangleOffset(0);
                    dweSelectAll.setDirection(ArrowBoundDrawable.Direction.TOP, false);
                    popupSelectAll.showAtLocation(av, Gravity.TOP | Gravity.RIGHT, 0, pair[1] + (av.getHeight() * 5 / 6));
                }
            }
        }
    };

    /**
     * Arrow background for the select-all popup, created on first use and reused afterwards.
     */
    private ArrowBoundDrawable dweSelectAll;
    /**
     * Toggles between selecting all and selecting none, and keeps the count equal to the number of
     * selected entries. For example, with 5 items and 3 selected, one tap selects all 5 (count 5),
     * and a second tap clears them (count 0).
     */
    private OnClickListener listenerAllSelect = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if(adapter == null || datas == null || datas.size() == 0) {
                return;
            }

            if(popupSelectAll != null && popupSelectAll.isShowing())
                popupSelectAll.dismiss();

            if(mutilSelectCount < datas.size()) {
                for (int i = 0; i < datas.size(); i++)
                    datas.get(i).uiSelected = true;

                mutilSelectCount = datas.size();
            } else {
                    for (int i = 0; i < datas.size(); i++)
                        datas.get(i).uiSelected = false;
                    mutilSelectCount = 0;
            }

            adapter.notifyDataSetChanged();
            tvDelNumber.setText(String.valueOf(mutilSelectCount));
        }
    };
    /**
     * Deletes the selected pictures after confirmation. The prompt joins two strings around the
     * current count. File deletion runs on a new thread behind the wait dialog, and the list is
     * pruned on the UI thread.
     */
    private OnClickListener listenerMutilDelete = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if(mutilSelectCount == 0){
                CLToast.Show(cc,cc.getString(R.string.str_please_check),false);
                return;
            }

            DialogConfirm dialogConfirm = new DialogConfirm();
            dialogConfirm.setMsgWithCallback(cc.getString(R.string.str_confirm_delete) + mutilSelectCount + cc.getString(R.string.str_picture_item), new DialogConfirm.ConfirmEvent() {
                @Override
                public void onConfirm() {
                    dialogWait.show(cc.getSupportFragmentManager(),"wait");
                    new Thread(){
                        @Override
                        public void run() {
                            try {


                                // The worker thread only reads datas. Later, the UI step removes
                                // entries by their uiSelected flag, not by whether the file was
                                // actually deleted.
                                for (int i = 0; i < datas.size(); i++) {
                                    DLEntity entity = datas.get(i);
                                    if(!entity.uiSelected)
                                        continue;
                                    if(TextUtils.isEmpty(entity.path))
                                        continue;
                                    File file = new File(entity.path);
                                    if(!file.exists())
                                        continue;
                                    file.delete();
                                }

                                cc.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if(dialogWait != null && dialogWait.isShow()){
                                            dialogWait.dismissAllowingStateLoss();
                                        }
                                        // The i-- after each remove makes the loop look next at
                                        // the element that shifted into slot i. For example, with
                                        // [A*, B*, C], removing A sets i back to -1, so B, now at
                                        // 0, is checked next.
                                        for (int i = 0; i < datas.size(); i++) {
                                            if(datas.get(i).uiSelected) {
                                                datas.remove(i);
                                                i--;
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        if(datas == null || datas.size() == 0){
                                            mEmpty.setVisibility(View.VISIBLE);
                                        }
                                        // The bar is hidden before goNormal clears the flags and
                                        // the count, so the grid returns to normal browsing.
                                        cc.hideMenuBar();
                                        goNormal();
                                        CLToast.Show(cc,cc.getString(R.string.str_delete_successs),true);
                                    }
                                });
                            }catch (Exception e){
                                // On an exception, datas is left as it was. The mode is still
                                // exited and a failure toast is shown.
                                cc.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if(dialogWait != null && dialogWait.isShow()){
                                            dialogWait.dismissAllowingStateLoss();
                                        }
                                        cc.hideMenuBar();
                                        goNormal();
                                        CLToast.Show(cc,cc.getString(R.string.str_delete_failer),false);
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
            dialogConfirm.show(cc.getSupportFragmentManager(),"mutilDelete");
        }
    };
    /**
     * Deletes the file behind every item in datas after confirmation, ignoring any selection, then
     * empties the list. This listener is reachable only from llMenu, which is shown through
     * popupMenu, so popupMenu is already built here.
     */
    private OnClickListener listenerMenuClear = new OnClickListener(){
        @Override
        public void onClick(View v) {

            popupMenu.dismiss();

            if(adapter == null || datas == null || datas.size() == 0){
                CLToast.Show(cc,cc.getString(R.string.str_current_no_action),false);
                return;
            }
            DialogConfirm dialogConfirm = new DialogConfirm();
            dialogConfirm.setMsgWithCallback(cc.getString(R.string.str_confirm_clean_picture), new DialogConfirm.ConfirmEvent() {
                @Override
                public void onConfirm() {
                    dialogWait.show(cc.getSupportFragmentManager(),"wait");
                    new Thread(){
                        @Override
                        public void run() {
                            try {

                                for (int i = 0; i < datas.size(); i++) {
                                    DLEntity entity = datas.get(i);
                                    if(TextUtils.isEmpty(entity.path))
                                        continue;
                                    File file = new File(entity.path);
                                    if(!file.exists())
                                        continue;
                                    file.delete();
                                }

                                cc.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if(dialogWait != null && dialogWait.isShow()){
                                            dialogWait.dismissAllowingStateLoss();
                                        }
                                        // On success the whole list is cleared at once, and the
                                        // empty view is shown.
                                        datas.clear();
                                        adapter.notifyDataSetChanged();
                                        mEmpty.setVisibility(View.VISIBLE);
                                        CLToast.Show(cc,cc.getString(R.string.str_clean_success),true);
                                    }
                                });
                            }catch (Exception e){
                                cc.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if(dialogWait != null && dialogWait.isShow()){
                                            dialogWait.dismissAllowingStateLoss();
                                        }
                                        CLToast.Show(cc,cc.getString(R.string.str_clean_failed),false);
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
            dialogConfirm.show(cc.getSupportFragmentManager(),"mutilDelete");
        }
    };

    /**
     * The full-screen viewer fragment while it is open, and null otherwise. The viewer's onBack
     * callback and this view's onBack both remove it and set it back to null.
     */
    private Album album;
    /**
     * Before the viewer opens, pauses media playback when the shared player's render view is
     * visible and playing.
     */
    private void showAlbum(){
        Render render = (Render) Manager.ShareOne().getRender();
        if(render != null && render.getVisibility() == VISIBLE){
            if(Manager.ShareOne().isPlaying())
                Manager.ShareOne().pause();
        }
    }
    /**
     * One grid cell. The btnTouch view receives both taps and long presses. The entity field is
     * replaced on each bind, so the listeners always act on the item currently shown.
     */
    private class PictureHolder extends RecyclerView.ViewHolder{
        private FrameLayout flRoot;
        private ImageView ivPicture;
        private DLEntity entity;
        private ImageView ivSelect;
        private View btnTouch;
        public PictureHolder(FrameLayout flRoot) {
            super(flRoot);
            this.flRoot = flRoot;
            this.ivPicture = this.flRoot.findViewById(R.id.holder_picture);
            this.ivSelect = this.flRoot.findViewById(R.id.holder_item_select);
            btnTouch = this.flRoot.findViewById(R.id.holder_touch);
            this.btnTouch.setOnClickListener(this.listenerClick);
            this.btnTouch.setOnLongClickListener(listenerLongClick);
        }
        /**
         * The selection icon appears only in multi-select mode and reflects uiSelected. Glide
         * loads the file at entity.path as a bitmap with the shared centerCrop options.
         */
        public void bind(DLEntity entity){
            this.entity = entity;

            if(isMutilDeleteState) {
                this.ivSelect.setVisibility(VISIBLE);
                this.ivSelect.setImageResource(this.entity.uiSelected?R.drawable.select_on:R.drawable.select_off);
            } else
                this.ivSelect.setVisibility(GONE);
            Glide.with(cc).asBitmap()
                    .load(new File(this.entity.path)).apply(options)
                    .into(this.ivPicture);
        }

        /**
         * Builds a menu with the ids 1 open, 2 delete, 3 share and 4 identify QR code. Id 5, copy
         * URL, is added only when the scan found a share URL for this file. Each id maps to one
         * branch below.
         */
        private View.OnLongClickListener listenerLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ArrayList<DialogMenu.Item> items = new ArrayList<>();
                items.add(new DialogMenu.Item(1,R.string.str_open));
                items.add(new DialogMenu.Item(2,R.string.str_delete));
                items.add(new DialogMenu.Item(3,R.string.str_shared));
                items.add(new DialogMenu.Item(4,R.string.str_identify_the_qr_code));
                if(PictureHolder.this.entity.url != null)
                    items.add(new DialogMenu.Item(5,R.string.str_webview_menu_copy_url));
                DialogMenu dialogMenu = new DialogMenu(DialogMenu.Style.SIMPLE, items, new DialogMenu.MenuEvent() {
                    @Override
                    public void onItemClick(DialogMenu menu, DialogMenu.Item item) {
                        menu.dismissAllowingStateLoss();
                        if(item.id == 1){
                            listenerClick.onClick(btnTouch);
                        }else if(item.id == 2){
                            DialogConfirm confirm = new DialogConfirm();
                            confirm.setMsgWithCallback(cc.getString(R.string.str_confirm_item), new DialogConfirm.ConfirmEvent() {
                                @Override
                                public void onConfirm() {
                                    // The index is read before the removal so notifyItemRemoved
                                    // gets the old position. The file is then deleted on the UI
                                    // thread.
                                    int index = MyPicture.this.datas.indexOf(PictureHolder.this.entity);
                                    MyPicture.this.datas.remove(PictureHolder.this.entity);
                                    MyPicture.this.adapter.notifyItemRemoved(index);
                                    File file = new File(PictureHolder.this.entity.path);
                                    if(file.exists())
                                        file.delete();
                                    if(MyPicture.this.datas == null || MyPicture.this.datas.size() == 0){
                                        MyPicture.this.mEmpty.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            confirm.show(MyPicture.this.cc.getSupportFragmentManager(),"del_dialog");
                        }else if(item.id == 3){
                            // On Android N and later, the file is shared as a FileProvider content
                            // URI, using the package name plus ".fileprovider" as authority, and
                            // read access is granted. On older versions it is shared as a plain
                            // file URI.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MyPicture.this.cc, MyPicture.this.cc.getPackageName() + ".fileprovider", new File(PictureHolder.this.entity.path)));
                            } else {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(PictureHolder.this.entity.path)));
                            }
                            Intent intent2 = Intent.createChooser(intent, MyPicture.this.cc.getString(R.string.str_choose_app));
                            MyPicture.this.cc.startActivity(intent2);
                            FlurryAnalytics.OnShare("picture");
                        } else if(item.id == 4){
                            // Decodes a QR code from the image file. On success it sends the text
                            // in a local broadcast (action "intent_scan_result", extra
                            // "camera_scan") and finishes the activity; on failure it shows a
                            // toast. Calling run() directly performs the decode on the thread
                            // handling the menu click.
                            new DecodeImgThread(PictureHolder.this.entity.path, new DecodeImgCallback() {
                                @Override
                                public void onImageDecodeSuccess(Result result) {
                                    Intent intent = new Intent("intent_scan_result");
                                    intent.putExtra("camera_scan", result.getText());
                                    LocalBroadcastManager.getInstance(cc).sendBroadcast(intent);
                                    cc.finish();
                                }

                                @Override
                                public void onImageDecodeFailed() {
                                    Toast.makeText(cc,R.string.scan_failed_tip,Toast.LENGTH_SHORT).show();
                                }
                            }).run();
                        } else if(item.id == 5){
                            // Copies the share URL that the scan attached to this entity.
                            CommonUtil.copyToClipboard(cc,PictureHolder.this.entity.url);
                            CLToast.Show(cc,cc.getString(R.string.str_already_copy_clipboard),false);
                        }
                    }
                });
                dialogMenu.show(cc.getSupportFragmentManager(),"picture_long_click");
                return true;
            }
        };
        /**
         * Acts only on taps from btnTouch. In multi-select mode a tap toggles selection. Otherwise
         * it opens an Album over datas, starting at this entity's index, and adds it to the
         * R.id.root container.
         */
        private OnClickListener listenerClick = new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(v == PictureHolder.this.btnTouch){
                    if(isMutilDeleteState){
                        this.onChangSelect();
                    }else {
                        showAlbum();
                        // The viewer receives the same datas list. Its onDel callback only
                        // refreshes the grid and the empty view and does not change datas itself.
                        MyPicture.this.album = new Album(datas,datas.indexOf(PictureHolder.this.entity), new Album.EventListener() {
                            @Override
                            public void onBack(int index) {
                                if(MyPicture.this.album != null && MyPicture.this.album.isVisible()){
                                    cc.getSupportFragmentManager().beginTransaction()
                                            .remove(MyPicture.this.album)
                                            .commitAllowingStateLoss();
                                    MyPicture.this.album = null;
                                }
                                // After the viewer closes, the grid scrolls to the last index the
                                // viewer reported.
                                rvList.smoothScrollToPosition(index);
                            }

                            @Override
                            public void onDel() {
                                adapter.notifyDataSetChanged();

                                if(datas == null || datas.size() == 0){
                                    mEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        cc.getSupportFragmentManager().beginTransaction()
                                .add(R.id.root, MyPicture.this.album)
                                .show(MyPicture.this.album)
                                .commitAllowingStateLoss();
                    }
                }
            }

            // Flips this entity's flag and updates the icon directly, without a rebind. It then
            // moves the count by +1 or -1, so the count always matches the number of selected
            // entries.
            private void onChangSelect(){
                PictureHolder.this.entity.uiSelected = !PictureHolder.this.entity.uiSelected;
                PictureHolder.this.ivSelect.setImageResource(PictureHolder.this.entity.uiSelected?R.drawable.select_on:R.drawable.select_off);
                mutilSelectCount += PictureHolder.this.entity.uiSelected ? 1 : -1;
                tvDelNumber.setText(String.valueOf(mutilSelectCount));

            }
        };
    }
    private class PictureAdapter extends RecyclerView.Adapter<PictureHolder>{

        @NonNull @Override
        public PictureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder();
        }

        @Override
        public void onBindViewHolder(@NonNull PictureHolder holder, int position) {
            holder.bind(datas.get(position));
        }

        @Override
        public int getItemCount() {
            if(datas == null)
                return 0;
            return datas.size();
        }
        /**
         * Each cell fills its column's width and has the fixed height itemHeight, truncated to
         * int; for example, 356.0 becomes 356.
         */
        private PictureHolder createHolder() {
            FrameLayout fl = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.holder_picture,null);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int)itemHeight);
            fl.setLayoutParams(lp);
            return new PictureHolder(fl);
        }
    }
    /**
     * Set by the first successful scan() and never cleared here, so the scanner runs at most once
     * per instance. It is volatile because the UI thread writes it and other threads can read it.
     */
    private volatile boolean isScan = false;
    /**
     * Set by onDestroy on the UI thread and read by the scanner thread, which checks it in the
     * loop, before rewriting the table and before posting.
     */
    private volatile boolean isStopScan = false;
    /**
     * Reads the type-3 share records, then walks the listing from its last element to its first.
     * It keeps files whose lowercased name ends in a known image extension and attaches any share
     * URL matching each file's key. The share table is then rewritten, and the results are
     * appended to datas on the UI thread.
     */
    private Runnable scaner = new Runnable() {
        @Override
        public void run() {

            HashMap<String, String> shareMap = shareModel.getShareList(new int[]{3});
            HashMap<String, String> newShareMap = new HashMap<>(10);
            File[] files = Global.DirPicture.listFiles();
            final ArrayList<DLEntity> arr = new ArrayList<>();

            if (files != null && files.length > 0) {

                // Checking isStopScan here lets onDestroy cut the loop short. A partial result
                // leaves the share table untouched, and the UI update is then skipped.
                for (int i = files.length - 1; !isStopScan && i >= 0; i--) {
                    File file = files[i];

                    if (file.isDirectory())
                        continue;

                    String name = file.getName();
                    // Lowercasing lets names such as "PHOTO.JPG" match the lowercase extensions
                    // below.
                    name = name.toLowerCase();
                    if (
                            name.endsWith(".png")
                                    || name.endsWith(".jpg")
                                    || name.endsWith(".jpeg")
                                    || name.endsWith(".webp")
                                    || name.endsWith(".gif")
                                    || name.endsWith(".bmp")
                    ) {
                        DLEntity entity = new DLEntity();
                        entity.path = file.getAbsolutePath();
                        File fs = new File(entity.path);
                        // share records are keyed by file size and modification time
                        String key = String.valueOf(fs.length()) + "_" + fs.lastModified();
                        entity.url = shareMap == null ? null : shareMap.get(key);
                        arr.add(entity);

                        // Only entries that found a URL go into newShareMap, so the rewritten
                        // table keeps records only for files still present in the directory.
                        if (entity.url == null)
                            continue;

                        newShareMap.put(key, entity.url);
                    }
                }
            }

            if (isStopScan)
                return;

            // All type-3 records are deleted and then reinserted from newShareMap, which drops
            // records whose file was not found in this scan.
            shareModel.deleteFromType(new int[]{3});

            for (Map.Entry<String, String> entry : newShareMap.entrySet()) {
                String key = entry.getKey();
                String url = entry.getValue();
                shareModel.insert(key, url, 3);
            }

            if (isStopScan)
                return;

            // post runs the update on the UI thread. The scanned items are appended to datas, and
            // the empty view is shown only when nothing was found.
            post(new Runnable() {
                @Override
                public void run() {
                    datas.addAll(arr);
                    adapter.notifyDataSetChanged();
                    if(datas == null || datas.size() == 0){
                        mEmpty.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };
    /**
     * Returns without scanning when Global.IsAndroid10() is false and the write-storage permission
     * is missing. Because isScan is still false then, a later call can start the scan once
     * permission is granted.
     */
    public void scan(){
         if(
                 !Global.IsAndroid10() &&
                 !cc.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return;
        }

        if(isScan)
            return;
        isScan = true;
        new Thread(scaner).start();
    }

    /**
     * Returns true when it handled the back press. It first leaves multi-select mode. Failing
     * that, it closes an open viewer and scrolls the grid to the viewer's current item. It returns
     * false when there is nothing to close.
     */
    public boolean onBack(){

        if(isMutilDeleteState) {
            goNormal();
            return true;
        }

        if(album == null || !album.isVisible())
            return false;

        int index = album.getCurrentItemIndex();
        rvList.smoothScrollToPosition(index);

        cc.getSupportFragmentManager().beginTransaction()
                .remove(album)
                .commitAllowingStateLoss();
        album = null;
        return true;
    }

    /**
     * Only raises the stop flag. A scan that has already passed its last check will still post its
     * results.
     */
    public void onDestroy() {
        isStopScan = true;
    }
}
