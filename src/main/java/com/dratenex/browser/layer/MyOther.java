/*
 * Shows the files found in Global.DirOther, together with download entries supplied by the host
 * activity, in one RecyclerView backed by the shared datas list; DLHolder binds rows of type 21
 * and FileHolder binds rows of type 22. Two sources fill that list independently: setDownloadData
 * puts download rows at the front, and a background scan started on attach appends file rows and
 * re-links each file to a stored share URL by its size and modification time. A popup opened
 * through showOtherMenu leads into multi-select deletion, clearing everything, and, from Android
 * 10, exporting the directory to a document tree the user picks. Selection mode is shared state:
 * the holders, the select-all popup and the delete bar all change isMutilDeleteState,
 * mutilSelectCount and each row's uiSelected flag, and goNormal resets them together. From a row's
 * own menu, a download row is deleted through ClientIPC, while a file row is deleted, renamed,
 * opened or exported directly.
 */
package com.dratenex.browser.layer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.CMProxy;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.affairs.download.DLEntity;
import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.entities.ResourceEntity;
import com.dratenex.browser.primary.AcyMy;
import com.dratenex.browser.primary.Global;
import com.dratenex.browser.utils.ArrowBoundDrawable;
import com.dratenex.browser.views.DialogApk;
import com.dratenex.browser.views.DialogConfirm;
import com.dratenex.browser.views.DialogExport;
import com.dratenex.browser.views.DialogInput;
import com.dratenex.browser.views.DialogWait;
import com.dratenex.browser.widget.PopMenuRight;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import belderio.CL;
import belderio.CLActivity;
import belderio.CLController;
import belderio.CLToast;
import app.util.CommonUtil;
import belderio.clipc.IPCParamsTool;
import belderio.widget.DLView;

public class MyOther extends FrameLayout {
    private AcyMy cc;
    private RecyclerView rvList;
    private LinearLayoutManager layoutManager;
    private AdapterForList adapter;
    private View mEmpty;
    /**
     * Holds both kinds of row, and the ResourceEntity type field chooses the holder. Holders
     * change these items in place (state, progress, name, path, uiSelected), so a later rebind
     * shows what an earlier event wrote.
     */
    private ArrayList<ResourceEntity> datas = new ArrayList<>();
    private PopupWindow popupMenu, popupSelectAll;
    private ImageView btnMulSelectDel;
    /**
     * isRecHalf is set by whichever of setDownloadData or the scan result arrives first. Only the
     * second arrival may show the empty view, so one source alone never declares the list empty.
     */
    private boolean isMutilDeleteState, isRecHalf;
    /**
     * Kept in step with the uiSelected flags: a row tap adds or subtracts 1, select-all sets it to
     * datas.size() or 0, and goNormal sets it to 0. Comparing it with datas.size() decides between
     * "select all" and "cancel select all".
     */
    private int mutilSelectCount;
    private FrameLayout llMenuDel;
    private TextView tvDelNumber, tvSelectAll;
    private ArrowBoundDrawable dweMenu, dweSelectAll;
    /**
     * Share-link table access; the scan reads the type 4 rows and then rewrites them.
     */
    private DBModel.ShareModel shareModel = new DBModel.ShareModel();
    private DialogWait dialogWait;
    private LinearLayout llMenu;
    /**
     * Stacks the list and the empty view in this FrameLayout, with the empty view added second so
     * it draws over the list. The history-style menu layout is inflated once here and reused by
     * every showOtherMenu call. onTheme runs last because it needs dweMenu and llMenu to exist.
     */
    public MyOther(AcyMy c){
        super(c);
        cc = c;
        rvList = (RecyclerView) LayoutInflater.from(c).inflate(R.layout.single_recycler_view,null);
        rvList.setLayoutParams(CL.GetLPMM());
        layoutManager = new LinearLayoutManager(cc);
        rvList.setLayoutManager(layoutManager);
        adapter = new AdapterForList();
        rvList.setAdapter(adapter);
        addView(rvList);
        // Inflating against this with attachToRoot false gives the view FrameLayout layout params;
        // addView below then attaches it.
        mEmpty = LayoutInflater.from(cc).inflate(R.layout.empty_no_content,this,false);
        mEmpty.setVisibility(GONE);
        addView(mEmpty);

        llMenu = (LinearLayout) LayoutInflater.from(cc).inflate(R.layout.popmenu_menu_history,null);
        llMenu.setLayoutParams(CL.GetLP(-1,-1));
        llMenu.findViewById(R.id.fh_menu_mdel).setOnClickListener(listenerMenuMuilDel);
        llMenu.findViewById(R.id.fh_menu_clear).setOnClickListener(listenerMenuClear);
        // Export works through a document tree picker, which this code offers only from Android
        // 10. On older versions both the export item and its divider are hidden, so no stray
        // separator is left in the menu.
        if(Global.IsAndroid10()){
            llMenu.findViewById(R.id.fh_menu_export).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the menu before handing control to the system picker, which answers
                    // through the callback registered with code 333.
                    if(popupMenu != null && popupMenu.isShowing()){
                        popupMenu.dismiss();
                    }
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    cc.startActivityForResult(intent, 333, new CLActivity.EventResult() {
                        @Override
                        public void onActivityResult(int requestCode, Intent data) {
                            if(requestCode != Activity.RESULT_OK || data == null){
                                return;
                            }
                            Uri treeUri = data.getData();
                            DocumentFile documentFile = DocumentFile.fromTreeUri(cc,treeUri);
                            // If the picked tree cannot be resolved, or it is not an existing
                            // writable directory, the callback returns without showing anything.
                            if(documentFile == null || !documentFile.exists() || !documentFile.isDirectory() || !documentFile.canWrite()){
                                return;
                            }
                            ArrayList<File> files = new ArrayList<>();
                            // Reads the list from disk rather than from datas. Only regular files
                            // now in DirOther are exported; subdirectories are skipped, and so is
                            // a download row whose file is not in that directory.
                            File[] fs = Global.DirOther.listFiles();
                            if(fs == null || fs.length == 0){
                                return;
                            }
                            for(int i = 0; i < fs.length; i++){
                                File f = fs[i];
                                if(f.isFile()){
                                    files.add(f);
                                }
                            }
                            // For example, a directory that holds only subfolders yields an empty
                            // list, and no export dialog appears.
                            if(files.isEmpty()){
                                return;
                            }
                            DialogExport dialogExport = new DialogExport();
                            dialogExport.setData(documentFile,files);
                            dialogExport.show(cc.getSupportFragmentManager(),"dialog_export");
                        }
                    });
                }
            });
        } else {
            llMenu.findViewById(R.id.v_div_export).setVisibility(GONE);
            llMenu.findViewById(R.id.fh_menu_export).setVisibility(GONE);
        }

        // One arrow-bordered background serves the menu. onTheme sets its colours, and
        // showOtherMenu sets its direction again each time the menu opens.
        dweMenu = new ArrowBoundDrawable(cc);
        dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP,false);
        llMenu.setBackground(dweMenu);
        dialogWait = new DialogWait();
        onTheme();
    }
    /**
     * Recolours only the popup menu; each row holder themes itself when it is created. A child
     * whose layout height is exactly 1 pixel counts as a divider and gets the divider colour. Any
     * other TextView gets the font colour, and other view types are left as they are.
     */
    public void onTheme(){
        int theme = ThemeBus.GetTheme();
        ThemeBus.ThemeEntity themeEntity = ThemeBus.GetThemeEntity(theme);
        dweMenu.setColor(themeEntity.popSolidColor,themeEntity.popEdgeColor);
        for(int i = 0; i < llMenu.getChildCount(); i++){
            View child = llMenu.getChildAt(i);
            if(child.getLayoutParams().height == 1){
                llMenu.getChildAt(i).setBackgroundColor(themeEntity.popDivColor);
            }else if(child instanceof TextView){
                ((TextView)child).setTextColor(themeEntity.popFontColor);
            }
        }
    }
    /**
     * Walks the given list from last to first and inserts each row at index 0, so the downloads
     * keep their given order and sit ahead of the rows already present. For example, [A, B]
     * inserts B, then A, giving [A, B, files...]. Each call adds rows, and nothing here removes
     * rows added by an earlier call.
     */
    public void setDownloadData(ArrayList<DLEntity> downloading){
        for(int i = downloading.size()- 1; i >= 0; i--){
            DLEntity entity = downloading.get(i);
            ResourceEntity temp = new ResourceEntity();
            temp.type = 21;
            temp.data = entity;
            datas.add(0,temp);
        }
        adapter.notifyDataSetChanged();

        // Same two-source handshake as at the end of the scan: the first arrival only sets the
        // flag, and the second checks for emptiness.
        if(isRecHalf){
            if(datas == null || datas.size() == 0){
                mEmpty.setVisibility(View.VISIBLE);
            }
        }else {
            isRecHalf = true;
        }
    }
    /**
     * Updates only rows that are laid out, between the first and last visible positions. An
     * off-screen download row receives nothing here and shows whatever its entity holds when it is
     * bound later. change is expected to be "progress" or "state"; any other value matches no
     * branch.
     */
    public void updateDownloadItem(DLEntity entity,String change){
        //判断当前显示的item的范围
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // Nothing is laid out yet, so there is no holder to update.
        if(first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION){

        }else {
            for(int i = first; i <= last; i++){
                //轮训所有 如果id对应 就刷新
                BaseHolder holder = (BaseHolder) rvList.findViewHolderForLayoutPosition(i);
                if(holder == null){
                    continue;
                }
                // Rows are matched by download id against the entity that bind last stored in the
                // holder. A holder that has never been bound, or that belongs to another row, is
                // skipped.
                if(holder.entity == null || holder.entity.data == null || holder.entity.data.id != entity.id){
                    continue;
                }
                if(change.equals("progress")){
                    if(holder instanceof DLHolder){
                        DLHolder dlHolder = (DLHolder) holder;
                        dlHolder.updateProgress(entity.progress,entity.speed);
                    }
                }else if(change.equals("state")){
                    if(holder instanceof DLHolder){
                        DLHolder dlHolder = (DLHolder) holder;
                        // States 1001 and 1002 update the view in place, and the speed text
                        // becomes "..." until the next progress event. State 1003 turns the row
                        // into a file row in place. Other states are not handled here.
                        if(entity.state == 1001 || entity.state == 1002){
                            dlHolder.updateProgress(entity.progress,"...");
                            dlHolder.updateState(entity.state);
                        }else if(entity.state == 1003){
                            //完成状态比较特殊 
                            dlHolder.entity.type = 22;
                            // After the type is switched to 22 and the final name, path and url
                            // are copied, notifyDataSetChanged makes getItemViewType report 22, so
                            // the adapter rebinds this position with a FileHolder.
                            dlHolder.entity.data.name = entity.name;
                            dlHolder.entity.data.path = entity.path;
                            dlHolder.entity.data.url = entity.url;
                            dlHolder.entity.data.state = entity.state;
                            dlHolder.entity.data.complete = true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Stops at the first holder whose id matches, whatever the change type was.
                break;
            }
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, but scan starts at most one scan thread for this instance.
        scan();
    }

    /**
     * Returns true when the back press was used to leave selection mode, and false otherwise so
     * the caller can handle it.
     */
    public boolean onBack(){
        if(isMutilDeleteState){
            goNormal();
            return true;
        }
        return false;
    }

    /**
     * Refuses with a toast on an empty list. Otherwise it turns on selection mode and rebinds
     * every row so the select icons appear. The delete bar is inflated once, on first use, and
     * reused; goNormal writes to tvDelNumber, and every path into goNormal comes after this has
     * run.
     */
    private View.OnClickListener listenerMenuMuilDel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(popupMenu != null && popupMenu.isShowing()){
                popupMenu.dismiss();
            }
            if(adapter == null || datas == null || datas.size() == 0){
                CLToast.Show(cc,cc.getString(R.string.str_current_no_action),false);
                return ;
            }
            isMutilDeleteState = true;
            adapter.notifyDataSetChanged();
            if(llMenuDel == null){
                llMenuDel = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.menu_favorite_history_del,null);
                llMenuDel.findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides the bar before resetting, so the bar does not outlive selection
                        // mode.
                        cc.hideMenuBar();
                        goNormal();
                    }
                });
                btnMulSelectDel = llMenuDel.findViewById(R.id.menu_mul_select);
                btnMulSelectDel.setOnClickListener(listenerMutilDeleteAllSelect);
                tvDelNumber = llMenuDel.findViewById(R.id.menu_count);
                llMenuDel.findViewById(R.id.menu_delete).setOnClickListener(listenerMutilDelete);
            }
            cc.showMenuBar(llMenuDel);
        }
    };
    private View.OnClickListener listenerMenuClear = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This listener is reachable only from the menu inside popupMenu, and showOtherMenu
            // creates popupMenu before showing it.
            popupMenu.dismiss();

                if(adapter == null || datas == null || datas.size() == 0){
                    CLToast.Show(cc,cc.getString(R.string.str_current_no_action),false);
                    return;
                }
                DialogConfirm confirm = new DialogConfirm();
                String msg = cc.getString(R.string.str_confirm_clean_file);
                confirm.setMsgWithCallback(msg, new DialogConfirm.ConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        dialogWait.show(cc.getSupportFragmentManager(),"wait");
                        // Deletes on a worker thread while the wait dialog is showing. A download
                        // row is deleted through a download IPC "delete" query. Any other row has
                        // its file removed from disk if the file exists. Rows with an empty path
                        // are skipped.
                        new Thread(){
                            public void run(){
                                try{
                                    for(int i = 0; i < datas.size(); i++){
                                        ResourceEntity res = datas.get(i);
                                        if(TextUtils.isEmpty(res.data.path)){
                                            continue;
                                        }
                                        if(res.type == 21){
                                            ClientIPC.Query(Global.CMD_DOWNLOAD, "delete", DLEntity.Assemble(res.data));
                                        }else {
                                            File file = new File(res.data.path);
                                            if(file.exists()){
                                                file.delete();
                                            }
                                        }
                                    }
                                    cc.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(dialogWait != null && dialogWait.isShow()){
                                                dialogWait.dismissAllowingStateLoss();
                                            }
                                            // Runs back on the UI thread and clears every row,
                                            // including rows skipped for an empty path and files
                                            // whose delete call returned false.
                                            datas.clear();
                                            adapter.notifyDataSetChanged();
                                            mEmpty.setVisibility(VISIBLE);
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
                confirm.show(cc.getSupportFragmentManager(),"mutilDelete");
        }
    };
    //多选删除 映像全选按钮
    private View.OnClickListener listenerMutilDeleteAllSelect = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing on an empty list. The popup is one clickable TextView in a focusable
            // PopupWindow 50dp tall, built once and reused.
            if(adapter == null || datas == null || datas.size() == 0){
                return ;
            }
            if(popupSelectAll == null){
                tvSelectAll = CLController.GetTextView(cc, CL.GetLPWW(),"",0xff333333,15,null);
                tvSelectAll.setPaddingRelative(CL.DipToPix(cc,8),0,CL.DipToPix(cc,8),0);
                tvSelectAll.setMinWidth(CL.DipToPix(cc,90));
                tvSelectAll.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                tvSelectAll.setTextDirection(View.TEXT_DIRECTION_LOCALE);
                tvSelectAll.setClickable(true);
                tvSelectAll.setOnClickListener(listenerAllSelect);
                popupSelectAll = new PopupWindow(tvSelectAll,ViewGroup.LayoutParams.WRAP_CONTENT,CL.DipToPix(cc,50),true);
                popupSelectAll.setAnimationStyle(R.style.popwindow_scale_from_left_top);
                popupSelectAll.setTouchable(true);
                popupSelectAll.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            }
            View anchor = btnMulSelectDel;
            // The label is based on the current count. Anything short of the full count offers
            // "select all"; a full selection offers "cancel select all".
            if(mutilSelectCount < datas.size()){
                tvSelectAll.setText(cc.getString(R.string.str_select_all));
            }else {
                tvSelectAll.setText(cc.getString(R.string.str_cancel_select_all));
            }
            // The popup's y is the anchor's screen top plus five sixths of its height, so the
            // arrow overlaps the lower part of the button. For example, top 100 and height 48 give
            // 100 + 40 = 140. It sits at the left screen edge in left-to-right layouts and at the
            // right edge in right-to-left layouts.
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            if(dweSelectAll == null){
                dweSelectAll = new ArrowBoundDrawable(cc);
            }
            // The transparent ColorDrawable set at creation is replaced here by the arrow
            // drawable, which is created once and then reused.
            popupSelectAll.setBackgroundDrawable(dweSelectAll);
            if(!cc.isRTL()){
                dweSelectAll.setTriangleOffset(0);
                dweSelectAll.setDirection(ArrowBoundDrawable.Direction.TOP,true);
                popupSelectAll.showAtLocation(anchor,Gravity.TOP | Gravity.LEFT,0,location[1] + anchor.getHeight() * 5 / 6);
            }else {
                dweSelectAll.setTriangleOffset(0);
                dweSelectAll.setDirection(ArrowBoundDrawable.Direction.TOP,false);
                popupSelectAll.showAtLocation(anchor,Gravity.TOP | Gravity.RIGHT,0,location[1] + anchor.getHeight() * 5 / 6);
            }
        }
    };

    //多选删除 删除按钮监听
    private View.OnClickListener listenerMutilDelete = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With nothing selected, it only asks the user to pick rows.
            if(mutilSelectCount == 0){
                CLToast.Show(cc,cc.getString(R.string.str_please_check),false);
                return ;
            }
            // Message is the confirm prefix, then the count, then the item suffix; for example 3
            // selected rows put "3" between the two strings.
            String msg = cc.getString(R.string.str_confirm_delete) + mutilSelectCount + cc.getString(R.string.str_picture_item);
            DialogConfirm confirm = new DialogConfirm();
            confirm.setMsgWithCallback(msg, new DialogConfirm.ConfirmEvent() {
                @Override
                public void onConfirm() {
                    dialogWait.show(cc.getSupportFragmentManager(),"wait");
                    new Thread(){
                        public void run(){
                            try{
                                // Same deletion rule as clear-all, applied only to rows whose
                                // uiSelected is set: IPC for download rows and a direct file
                                // delete for the others.
                                for(int i = 0; i < datas.size(); i++){
                                    ResourceEntity res = datas.get(i);
                                    if(!res.data.uiSelected){
                                        continue;
                                    }
                                    if(TextUtils.isEmpty(res.data.path)){
                                        continue;
                                    }
                                    if(res.type == 21){
                                        ClientIPC.Query(Global.CMD_DOWNLOAD, "delete", DLEntity.Assemble(res.data));
                                    }else {
                                        File file = new File(res.data.path);
                                        if(file.exists()){
                                            file.delete();
                                        }
                                    }
                                }
                                cc.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(dialogWait != null && dialogWait.isShow()){
                                            dialogWait.dismissAllowingStateLoss();
                                        }
                                        // Removes selected rows in place. After each removal, i--
                                        // re-checks the slot the next row shifted into. For
                                        // example, [sel, sel, keep]: i=0 removes, giving [sel,
                                        // keep]; i returns to 0 and removes again, giving [keep];
                                        // i=0 then keeps it.
                                        for(int i = 0; i < datas.size(); i++){
                                            if(datas.get(i).data.uiSelected){
                                                datas.remove(i);
                                                i--;
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        if(datas == null || datas.size() == 0){
                                            mEmpty.setVisibility(VISIBLE);
                                        }
                                        // Both success and failure leave selection mode through
                                        // the bar and goNormal. On failure no row is removed, and
                                        // the selection flags are cleared.
                                        cc.hideMenuBar();
                                        goNormal();
                                        CLToast.Show(cc,cc.getString(R.string.str_delete_successs),true);
                                    }
                                });
                            }catch (Exception e){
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
            confirm.show(cc.getSupportFragmentManager(),"mutilDelete");
        }
    };

    //多选删除 全选监听
    private View.OnClickListener listenerAllSelect = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing on an empty list, so the count can never be set to 0 rows as "all".
            if(adapter == null || datas == null || datas.size() == 0){
                return ;
            }
            if(popupSelectAll != null && popupSelectAll.isShowing()){
                popupSelectAll.dismiss();
            }

            // A partial selection becomes a full one. For example, 2 of 5 selected gives all 5 and
            // a count of 5; a second tap clears all 5 and sets the count to 0.
            if(mutilSelectCount < datas.size()){//全选
                for(int i = 0; i < datas.size(); i++){
                    datas.get(i).data.uiSelected = true;
                }
                mutilSelectCount = datas.size();

            }else {//全不选
                for(int i = 0; i < datas.size(); i++){
                    datas.get(i).data.uiSelected = false;
                }
                mutilSelectCount = 0;
            }
            adapter.notifyDataSetChanged();
            tvDelNumber.setText(String.valueOf(mutilSelectCount));
        }
    };

    /**
     * The popup wraps the llMenu built in the constructor and is created on the first call. It
     * opens just below the anchor (screen top plus height), at the right edge in left-to-right
     * layouts and at the left edge in right-to-left layouts, and the arrow direction is set again
     * for the side in use.
     */
    public void showOtherMenu(View anchor){
        if(popupMenu == null){
            popupMenu = new PopupWindow(llMenu,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            popupMenu.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            popupMenu.setTouchable(true);
            popupMenu.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if(!cc.isRTL()){
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP,false);
            dweMenu.setTriangleOffset(0);
            int ito = dweMenu.getTriangleOffset();
            popupMenu.showAtLocation(anchor,Gravity.TOP | Gravity.RIGHT,0,location[1] + anchor.getHeight());
        }else {
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP,true);
            dweMenu.setTriangleOffset(0);
            popupMenu.showAtLocation(anchor,Gravity.TOP | Gravity.LEFT,0,location[1] + anchor.getHeight());
        }
    }

    /**
     * Leaves selection mode and clears every row's uiSelected flag and the counter. It writes to
     * tvDelNumber, which exists only once the delete bar has been inflated; each caller of this
     * method is reached after that point.
     */
    private void goNormal(){
        isMutilDeleteState = false;
        if(adapter != null){
            for(int i = 0; i < datas.size(); i++){
                datas.get(i).data.uiSelected = false;
            }
            mutilSelectCount = 0;
            tvDelNumber.setText(String.valueOf(0));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each row's type field is used directly as the view type.
     */
    private class AdapterForList extends RecyclerView.Adapter<BaseHolder> {
        @Override
        public int getItemViewType(int position) {
            int type = datas.get(position).type;
            return type;
        }

        @Override
        public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Holder creation depends only on the view type; the data is attached later by bind.
            return createHolder(viewType,parent);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        /**
         * Only types 21 and 22 have a holder, and any other value returns null, so every row put
         * into datas must carry one of these two types.
         */
        private BaseHolder createHolder(int viewType,ViewGroup parent){
            if(viewType == 21){
                View child = LayoutInflater.from(cc).inflate(R.layout.holder_other,parent,false);
                return new DLHolder(child);
            }else if(viewType == 22){
                View child = LayoutInflater.from(cc).inflate(R.layout.holder_other,parent,false);
                return new FileHolder(child);
            }
            return null;
        }
    }

    /**
     * Before Android 10, without storage permission the scan is skipped and isScan stays false, so
     * a later attach can try again. From Android 10 DirOther is app storage and needs none.
     */
    public void scan(){
        if(!Global.IsAndroid10() && !cc.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return ;
        }
        // isScan is set on the UI thread before the thread starts and is never cleared. Repeated
        // attaches therefore start no second scan, and each instance scans at most once after
        // permission is available.
        if(!isScan){
            isScan = true;
            new Thread(scaner).start();
        }
    }
    /**
     * Volatile because the UI thread writes these flags and the scan thread reads them.
     */
    private volatile boolean isScan = false , isStopScan = false;
    /**
     * Only asks the scan to stop. The scan checks the flag between files, before rewriting share
     * rows and before publishing, so a stopped scan adds nothing to datas.
     */
    public void onDestroy(){
        isStopScan = true;
    }
    private Runnable scaner = new Runnable() {
        @Override
        public void run() {
            //先查询分享数据库
            HashMap<String,String> shareHashs = shareModel.getShareList(new int[]{4});
            // Collects only the share links whose files still exist, so they can be written back
            // after the old rows are removed.
            HashMap<String,String> nowShareHashs = new HashMap<>(10);
            File[] files = Global.DirOther.listFiles();
            ArrayList<ResourceEntity> others = new ArrayList<>();
            if(files != null && files.length > 0){
                // Files are taken from the end of the listFiles array, so row order is the reverse
                // of whatever order the platform returns, which the API does not define.
                for(int i = files.length - 1; i >= 0; i--){
                    if(isStopScan){
                        break;
                    }
                    File file = files[i];
                    if(file.isDirectory()){
                        continue;
                    }
                    DLEntity entity = new DLEntity();
                    entity.path = file.getAbsolutePath();
                    entity.name = file.getName();
                    entity.length = file.length();
                    entity.date = file.lastModified();

                    ResourceEntity temp = new ResourceEntity();
                    temp.type = 22;
                    temp.data = entity;
                    File of = new File(entity.path);
                    // Builds a key from the file size and modification time rather than the name.
                    // For example, 2048 bytes modified at 1000 ms gives "2048_1000". A rename
                    // keeps the link, but rewriting the content loses it.
                    String key = of.length() + "_" + of.lastModified();
                    if(shareHashs != null){
                        entity.url = shareHashs.get(key);
                    }else {
                        entity.url = null;
                    }
                    others.add(temp);
                    if(entity.url != null){
                        nowShareHashs.put(key,entity.url);
                    }
                }
            }
            if(isStopScan){
                return;
            }
            // All type-4 share rows are deleted and only the matched ones written back, so links
            // for removed files disappear; a stopped scan returns above and leaves them untouched.
            shareModel.deleteFromType(new int[]{4});
            Iterator<Map.Entry<String, String>> iterator = nowShareHashs.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, String> next = iterator.next();
                String key = next.getKey();
                String url = next.getValue();
                shareModel.insert(key,url,4);
            }

            if(isStopScan){
                return;
            }
            // Publishes on the UI thread. addAll appends after any download rows that
            // setDownloadData has already placed at the front.
            cc.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    datas.addAll(others);
                    adapter.notifyDataSetChanged();
                    // Same handshake as setDownloadData: the first arrival only sets the flag, and
                    // the later one shows the empty view if nothing arrived.
                    if(isRecHalf){
                        if(datas == null || datas.size() == 0){
                            mEmpty.setVisibility(View.VISIBLE);
                        }
                    }else {
                        isRecHalf = true;
                    }
                }
            });
        }
    };

    /**
     * Holds the view lookups shared by both row layouts. entity is the row that bind last
     * attached, and click handlers and updateDownloadItem read it. The base bind does nothing;
     * each subclass fills in the row.
     */
    private class BaseHolder extends RecyclerView.ViewHolder{
        ResourceEntity entity;
        FrameLayout root;
        LinearLayout container;
        TextView tvName, tvDate, tvLength;
        ImageView ivSelect, ivMenu;
        public BaseHolder(View v) {
            super(v);
            root = (FrameLayout) v;
            container = root.findViewById(R.id.other_container);
            tvName = root.findViewById(R.id.other_name);
            tvDate = root.findViewById(R.id.other_date);
            tvLength = root.findViewById(R.id.other_length);
            ivSelect = root.findViewById(R.id.other_select);
            ivMenu = root.findViewById(R.id.other_menu);
        }
        public void bind(int position){

        }
    }

    private class DLHolder extends BaseHolder{
        public DLView dlView;
        public DLHolder(View v) {
            super(v);
            // Adds a 40dp progress view to the shared row layout, with start and end margins of
            // 8dp and 3dp.
            int dp_40 = CL.DipToPix(root.getContext(),40);
            dlView = new DLView(root.getContext());
            dlView.setLayoutParams(CL.GetLLLP(dp_40,dp_40,0.0f,CL.DipToPix(root.getContext(),8),0,CL.DipToPix(root.getContext(),3),0));
            // Inserted at childCount - 1, which puts it just before the container's last child
            // instead of after it.
            container.addView(dlView,container.getChildCount() - 1);
            dlView.setEventer(eventer);
            root.setOnClickListener(clickListener);
            ivMenu.setOnClickListener(clickListener);
            onTheme();
        }

        /**
         * Sets only the divider and name colours from the current theme.
         */
        public void onTheme(){
            int theme = ThemeBus.GetTheme();
            ThemeBus.ThemeEntity themeEntity = ThemeBus.GetThemeEntity(theme);
            root.findViewById(R.id.div_one).setBackgroundColor(themeEntity.divColor);
            tvName.setTextColor(themeEntity.textColor);
        }

        public void bind(int position){
            entity = datas.get(position);
            tvName.setText(entity.data.name);
            tvLength.setText(CommonUtil.formatFileSize(entity.data.length));
            // A zero date is replaced with the current time and stored back in the entity, so
            // later binds of this row show the same date.
            if(entity.data.date == 0){
                entity.data.date = System.currentTimeMillis();
            }
            // The pattern puts spaces around the dashes; for example, a date would show as 2024 -
            // 03 - 05.
            SimpleDateFormat format = new SimpleDateFormat("yyyy - MM - dd");
            tvDate.setText(format.format(new Date(entity.data.date)));

            // The entity state and the DLView state use different numbers: entity 1001 maps to
            // view 1003, 1002 to 1001, and 1004 to 1002. For any other value setState is not
            // called.
            if(entity.data.state == 1001){
                //空闲
                dlView.setState(1003);
            }else if(entity.data.state == 1002){
                //下载中
                dlView.setState(1001);
            }else if(entity.data.state == 1004){
                //停止
                dlView.setState(1002);
            }
            dlView.updateProgress(entity.data.progress,entity.data.speed);
            //根据是否在多选模式决定下载状态的显示
            if(isMutilDeleteState){
                ivSelect.setVisibility(VISIBLE);
                ivSelect.setImageResource(entity.data.uiSelected ? R.drawable.select_on : R.drawable.select_off);
            }else {
                ivSelect.setVisibility(GONE);
            }
        }

        /**
         * In selection mode, a tap on the row or its menu button toggles the row and changes the
         * count by one. Outside selection mode, a row tap does nothing, and the menu button opens
         * a popup with delete and share, plus copy link when the row has a url.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == null){
                    return;
                }
                if(isMutilDeleteState){
                    entity.data.uiSelected = !entity.data.uiSelected;
                    ivSelect.setImageResource(entity.data.uiSelected ? R.drawable.select_on : R.drawable.select_off);
                    mutilSelectCount = mutilSelectCount + (entity.data.uiSelected ? 1 : -1);
                    tvDelNumber.setText(String.valueOf(mutilSelectCount));
                }else {
                    if(view == root){

                    }else if(view == ivMenu){
                        PopMenuRight popMenu = new PopMenuRight();
                        popMenu.addTextMenuItem(1,cc.getString(R.string.str_delete));
                        popMenu.addTextMenuItem(3,cc.getString(R.string.str_shared));
                        if(entity.data.url != null){
                            popMenu.addTextMenuItem(4,cc.getString(R.string.str_webview_menu_copy_url));
                        }
                        popMenu.setListener(menuListener);
                        if(!cc.isRTL()){
                            popMenu.show(rvList,ivMenu,Gravity.TOP | Gravity.RIGHT,0,0);
                        }else {
                            popMenu.show(rvList,ivMenu,Gravity.TOP | Gravity.LEFT,0,0);
                        }
                    }
                }
            }
        };
        /**
         * Menu ids match those added in clickListener: 1 delete, 3 share, 4 copy link.
         */
        private PopMenuRight.EventListener menuListener = new PopMenuRight.EventListener() {
            @Override
            public void onClick(int menuId) {
                if(menuId == 1){
                    DialogConfirm confirm = new DialogConfirm();
                    confirm.setMsgWithCallback(cc.getString(R.string.str_confirm_item), new DialogConfirm.ConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            // Queries the download service synchronously on the UI thread. The row
                            // is removed only when the reply parses to exactly one Integer equal
                            // to 200; any other reply leaves the list unchanged.
                            byte[] ret = ClientIPC.Query(Global.CMD_DOWNLOAD, "delete", DLEntity.Assemble(entity.data));
                            Object[] params = IPCParamsTool.ParseParams(ret);
                            if (params == null || params.length != 1) {
                                return;
                            }
                            Object param = params[0];
                            if (!(param instanceof Integer) || ((int) param) != 200) {
                                return;
                            }
                            // The index is looked up before the removal, because afterwards
                            // indexOf would no longer find the entity.
                            adapter.notifyItemRemoved(datas.indexOf(entity));
                            datas.remove(entity);
                            if(datas == null || datas.size() == 0){
                                mEmpty.setVisibility(View.VISIBLE);
                            }

                        }
                        @Override
                        public void onCancel() {

                        }
                    });
                    confirm.show(cc.getSupportFragmentManager(),"confirm");
                }else if(menuId == 3){
                    String msg;
                    if(entity.data.url != null){
                        // With a url, the message is the url followed by the sharing text and this
                        // package's store link inside triple brackets. Without one, it is only the
                        // text and the link.
                        msg = entity.data.url + "[[["+ cc.getString(R.string.str_sharing) +"  http://play.google.com/store/apps/details?id=" + cc.getPackageName() + "]]]";
                    }else {
                        msg = cc.getString(R.string.str_sharing) +"  http://play.google.com/store/apps/details?id=" + cc.getPackageName();
                    }
                    CL.ShareText(cc, "", msg);
                    FlurryAnalytics.OnShare("url");
                }else if(menuId == 4){
                    CommonUtil.copyToClipboard(cc,entity.data.url);
                    CLToast.Show(cc,cc.getString(R.string.str_already_copy_clipboard),false);
                }
            }
        };

        /**
         * Writes into the shared entity as well as the view, so a rebind after scrolling shows the
         * same progress and speed.
         */
        public void updateProgress(float progress,String speed){
            entity.data.progress = progress;
            entity.data.speed = speed;
            dlView.updateProgress(entity.data.progress,entity.data.speed);
        }
        /**
         * Uses the same entity-to-view state mapping as bind, and stores the new state first.
         */
        public void updateState(int state){
            entity.data.state = state;
            if(entity.data.state == 1001){
                //空闲
                dlView.setState(1003);
            }else if(entity.data.state == 1002){
                //下载中
                dlView.setState(1001);
            }else if(entity.data.state == 1004){
                //停止
                dlView.setState(1002);
            }
        }

        /**
         * newState is the state the view asks to move to: 1002 is ignored, 1001 starts a download,
         * and 1003 stops one. After a start or stop request the row is marked 1004 and the view is
         * set to 1002 at once, without waiting for the service.
         */
        private DLView.Eventer eventer = new DLView.Eventer() {
            @Override
            public void onClick(int newState) {
                if(newState == 1002){
                    return;
                }
                if(newState == 1001){
                    // If this check returns true, handling ends, with no request and no state
                    // change.
                    boolean connect = AcyMy.CheckNetworkBeforeDownload(cc);
                    if(connect){
                        return;
                    }
                    //没打开开关 允许弹窗 网络类型为移动网络
                    if(!Global.MobileDownloadSwitch && Global.MobileDownloadHint && CL.GetNetWorkState(cc) == 2){
                        DialogConfirm confirm = new DialogConfirm();
                        confirm.setMsgWithCallback(cc.getString(R.string.str_mobile_network_tips), new DialogConfirm.ConfirmEvent() {
                            @Override
                            public void onConfirm() {
                                //发送歇菜弹窗的消息
                                CMProxy.SendDisableMobileDownloadHint();
                                //发送下载
                                ClientIPC.Request(Global.CMD_DOWNLOAD,"start_download", DLEntity.Assemble(entity.data));
                                entity.data.state = 1004;
                                dlView.setState(1002);
                            }
                            @Override
                            public void onCancel() {

                            }
                        });
                        confirm.show(cc.getSupportFragmentManager(),"wifi_confirm");
                        // Returns so the immediate start below does not also run. The state change
                        // happens in onConfirm, and cancelling leaves the row as it was.
                        return;
                    }
                    //开关打开 直接下载
                    ClientIPC.Request(Global.CMD_DOWNLOAD,"start_download", DLEntity.Assemble(entity.data));
                }else if(newState == 1003){
                    ClientIPC.Request(Global.CMD_DOWNLOAD,"stop_download", DLEntity.Assemble(entity.data));
                }
                entity.data.state = 1004;
                dlView.setState(1002);
            }
        };
    }
    /**
     * Row for a file on disk, with delete, rename, share, copy link and export actions in its
     * menu.
     */
    private class FileHolder extends BaseHolder{
        public FileHolder(View v) {
            super(v);
            root.setOnClickListener(clickListener);
            ivMenu.setOnClickListener(clickListener);
            onTheme();
        }
        /**
         * Besides the colours DLHolder sets, this also gives the menu button the theme's
         * background resource.
         */
        public void onTheme(){
            int theme = ThemeBus.GetTheme();
            ThemeBus.ThemeEntity themeEntity = ThemeBus.GetThemeEntity(theme);
            root.findViewById(R.id.div_one).setBackgroundColor(themeEntity.divColor);
            tvName.setTextColor(themeEntity.textColor);
            ivMenu.setBackgroundResource(themeEntity.recyleBtnBgRes);
        }
        public void bind(int position){
            entity = datas.get(position);
            tvName.setText(entity.data.name);
            tvLength.setText(CommonUtil.formatFileSize(entity.data.length));
            if(entity.data.date == 0){
                entity.data.date = System.currentTimeMillis();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy - MM - dd");
            tvDate.setText(format.format(new Date(entity.data.date)));
            // In selection mode the menu button is hidden and the select icon takes its place;
            // otherwise the reverse.
            if(isMutilDeleteState){
                ivMenu.setVisibility(GONE);
                ivSelect.setVisibility(VISIBLE);
                ivSelect.setImageResource(entity.data.uiSelected ? R.drawable.select_on : R.drawable.select_off);
            }else {
                ivMenu.setVisibility(VISIBLE);
                ivSelect.setVisibility(GONE);
            }
        }

        private View.OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == null){
                    return ;
                }
                // In selection mode, a tap on the row or the menu toggles the row and changes the
                // count by one. Outside it, a row tap opens the file, and the menu button shows
                // the row actions.
                if(isMutilDeleteState){
                    entity.data.uiSelected = !entity.data.uiSelected;
                    ivSelect.setImageResource(entity.data.uiSelected ? R.drawable.select_on : R.drawable.select_off);
                    mutilSelectCount = mutilSelectCount + (entity.data.uiSelected ? 1 : -1);
                    tvDelNumber.setText(String.valueOf(mutilSelectCount));
                }else {
                    if(view == root){
                        // A name ending in ".apk" goes to the APK dialog with its path. Every
                        // other file is offered to other apps through a chooser.
                        if(entity.data.name.endsWith(".apk")){
                            DialogApk dialogApk = new DialogApk();
                            dialogApk.setPath(entity.data.path);
                            dialogApk.show(cc.getSupportFragmentManager(),"dialog_apk");
                        }else {
                            String extension = MimeTypeMap.getFileExtensionFromUrl(entity.data.name);
                            String type = "*/*";
                            if(MimeTypeMap.getSingleton().hasExtension(extension)){
                                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            }
                            Intent intent = new Intent();
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            // From Android N, the file is shared through a FileProvider URI with
                            // authority package name + ".fileprovider", plus a read grant. Older
                            // versions pass a plain file URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri authority = FileProvider.getUriForFile(cc, cc.getPackageName()+".fileprovider", new File(entity.data.path));
                                intent.setDataAndType(authority, type);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                intent.setDataAndType(Uri.fromFile(new File(entity.data.path)), type);
                            }
                            cc.startActivity(Intent.createChooser(intent,cc.getString(R.string.str_choose_app)));
                        }
                    }else if(view == ivMenu){
                        // Ids: 1 delete, 2 rename, 3 share, 4 copy link (only with a url), 5
                        // export (only from Android 10). The handler below switches on these
                        // values.
                        PopMenuRight popMenu = new PopMenuRight();
                        popMenu.addTextMenuItem(1,cc.getString(R.string.str_delete));
                        popMenu.addTextMenuItem(2,cc.getString(R.string.str_rename));
                        popMenu.addTextMenuItem(3,cc.getString(R.string.str_shared));
                        if(entity.data.url != null){
                            popMenu.addTextMenuItem(4,cc.getString(R.string.str_webview_menu_copy_url));
                        }
                        if(Global.IsAndroid10()){
                            popMenu.addTextMenuItem(5,cc.getString(R.string.str_export));
                        }
                        popMenu.setListener(menuListener);
                        if(!cc.isRTL()){
                            popMenu.show(rvList,ivMenu,Gravity.TOP | Gravity.RIGHT,0,0);
                        }else {
                            popMenu.show(rvList,ivMenu,Gravity.TOP | Gravity.LEFT,0,0);
                        }
                    }
                }
            }
        };
        private PopMenuRight.EventListener menuListener = new PopMenuRight.EventListener() {
            @Override
            public void onClick(int menuId) {
                if(menuId == 1){
                    //删除
                    String msg = cc.getString(R.string.str_confirm_item);
                    DialogConfirm confirm = new DialogConfirm();
                    confirm.setMsgWithCallback(msg, new DialogConfirm.ConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            // Deletes on the UI thread. The row is removed only when the file
                            // existed and delete returned true; otherwise it stays listed and no
                            // message is shown.
                            File file = new File(entity.data.path);
                            if(file.exists()){
                                if(file.delete()){
                                    adapter.notifyItemRemoved(datas.indexOf((entity)));
                                    datas.remove(entity);
                                }
                            }
                            // Checked after every attempt, so the empty view also appears when the
                            // row was already the last one.
                            if(datas == null || datas.size() == 0){
                                mEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                        @Override
                        public void onCancel() {

                        }
                    });
                    confirm.show(cc.getSupportFragmentManager(),"dialog_del");
                }else if(menuId == 2){
                    // The dialog opens with the current name, and renameListener applies the
                    // result.
                    DialogInput dlg = new DialogInput();
                    dlg.setTitle(cc.getString(R.string.str_rename));
                    dlg.setContent(entity.data.name);
                    dlg.setInputListener(renameListener);
                    dlg.show(cc.getSupportFragmentManager(),"res_rename");
                }else if(menuId == 3){
                    String msg;
                    if(entity.data.url != null){
                        msg = entity.data.url + "[[["+ cc.getString(R.string.str_sharing) +"  http://play.google.com/store/apps/details?id=" + cc.getPackageName() + "]]]";
                    }else {
                        msg = cc.getString(R.string.str_sharing) +"  http://play.google.com/store/apps/details?id=" + cc.getPackageName();
                    }
                    CL.ShareText(cc, "", msg);
                    // Sends the share event to analytics, tagged "other" here and "url" for
                    // download rows.
                    FlurryAnalytics.OnShare("other");
                }else if(menuId == 4){
                    CommonUtil.copyToClipboard(cc,entity.data.url);
                    CLToast.Show(cc,cc.getString(R.string.str_already_copy_clipboard),false);
                }else if(menuId == 5){
                    //导出
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    cc.startActivityForResult(intent, 333, new CLActivity.EventResult() {
                        @Override
                        public void onActivityResult(int requestCode, Intent data) {
                            if(requestCode != Activity.RESULT_OK || data == null){
                                return;
                            }
                            Uri treeUri = data.getData();
                            DocumentFile documentFile = DocumentFile.fromTreeUri(cc,treeUri);
                            if(documentFile == null || !documentFile.exists() || !documentFile.isDirectory() || !documentFile.canWrite()){
                                return;
                            }
                            // Export from a row sends only this row's file, through the same
                            // picker checks as the menu-wide export.
                            ArrayList<File> files = new ArrayList<>();
                            files.add(new File(entity.data.path));

                            DialogExport dialogExport = new DialogExport();
                            dialogExport.setData(documentFile,files);
                            dialogExport.show(cc.getSupportFragmentManager(),"dialog_export");
                        }
                    });
                }
            }
        };
        private DialogInput.InputEvent renameListener = new DialogInput.InputEvent() {
            @Override
            public void onInput(String content) {
                // Ignores an empty name or an unchanged one.
                if(TextUtils.isEmpty(content) || TextUtils.equals(content,entity.data.name)){
                    return;
                }
                String orginName = entity.data.name;
                // Both paths are rebuilt from DirOther and the names, not from entity.data.path.
                // For example, renaming "a.txt" to "b.txt" moves DirOther/a.txt to DirOther/b.txt.
                File originF = new File(Global.DirOther,orginName);
                File newF = new File(Global.DirOther,content);
                // An existing target is refused with a toast. A missing source or a failed
                // renameTo returns silently and leaves the row unchanged.
                if(newF.exists()){
                    CLToast.Show(cc,cc.getString(R.string.str_file_name_exist),true);
                    return;
                }
                if(!originF.exists()){
                    return;
                }
                if(!originF.renameTo(newF)){
                    return;
                }
                // Only the entity and this holder's name label are updated; no adapter notify is
                // sent, and the next bind reads the new name and path from the entity.
                entity.data.name = content;
                entity.data.path = newF.getAbsolutePath();
                tvName.setText(entity.data.name);
            }
            @Override
            public void onCancel(String content) {

            }
        };
    }
}
