/*
 * Shows one list of media: rows for downloads handed in through setDownloadData and rows for video
 * and audio files that a background scan finds in Global.DirMedia, all kept in datas and shown by
 * one RecyclerView. updateDownloadItem patches rows as download events arrive, and it turns a
 * finished download into a file row. A single shared player (Render from Manager.ShareOne()) is
 * laid over the list and follows the row whose entity is crtPlayItem. It sits inline over that row
 * in normal mode, becomes a corner window in small mode when the row scrolls away or the view
 * hides, and fills its parent in full mode; the scroll listener, the adapter's attach and detach
 * hooks, onShow, onHide and fullSmallListener move it between these. The download button and the
 * row menus start, stop or delete downloads over ClientIPC, and file rows can also be renamed,
 * deleted or exported. The empty view waits until both the download data and the scan have
 * reported, which isRecHalf tracks.
 */
package com.dratenex.browser.layer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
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

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.CMProxy;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.affairs.download.DLEntity;
import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.entities.ResourceEntity;
import com.dratenex.browser.primary.AcyMy;
import com.dratenex.browser.primary.Global;
import com.dratenex.browser.utils.ArrowBoundDrawable;
import com.dratenex.browser.utils.GlideUtils;
import com.dratenex.browser.utils.SystemUtil;
import com.dratenex.browser.views.DialogConfirm;
import com.dratenex.browser.views.DialogExport;
import com.dratenex.browser.views.DialogInput;
import com.dratenex.browser.widget.PopMenuRight;
import com.dratenex.browser.widget.ProgressBar;
import com.sphelper.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import belderio.CL;
import belderio.CLActivity;
import belderio.CLToast;
import app.util.CommonUtil;
import belderio.clipc.IPCParamsTool;
import belderio.media.IPlayer;
import belderio.media.Manager;
import belderio.media.Render;
import belderio.widget.CLWait;
import belderio.widget.DLView;

/**
 * Children stack in the order they are added: the list first, then the empty view over it, then
 * the wait spinner centred on top. If the theme asks for it, onTheme adds a mask last. This class
 * never adds the player as a child; it reaches it through Manager.ShareOne().getRender() and moves
 * it by changing its layout params and X/Y.
 */
public class MyMedia extends FrameLayout {
    /**
     * The hosting activity. It supplies resources and the window whose top and bottom bars are
     * raised, and it shows dialogs. It also sets orientation and receives the activity-result
     * callback used for exports.
     */
    private CLActivity cc;
    private RecyclerView rvList;
    private AdapterForList adapter;
    private LinearLayoutManager layoutManager;

    private View mEmpty;
    private CLWait waiter;
    private PopupWindow popupMenu;
    private LinearLayout llMenu;
    private ArrowBoundDrawable dweMenu;

    /**
     * The adapter's backing list, one entry per row in display order. It is only changed on the UI
     * thread; the scan thread builds its own list and merges it through runOnUiThread. Holders
     * keep a reference to their entity, so edits a holder makes to entity.data are also seen
     * through this list.
     */
    private ArrayList<ResourceEntity> datas = new ArrayList<>();
    /**
     * The entity the shared player is showing, or null when nothing is playing. It is matched
     * against holder.entity by reference (==), which is how the list finds the row the player
     * should sit on.
     */
    private ResourceEntity crtPlayItem;
    /**
     * Row heights, set once in the constructor. Video rows are 16:9 of the short screen side and
     * music rows are half that. The player takes the same height when it is placed inline over a
     * row.
     */
    private int videoItemHeight, musicItemHeight;
    /**
     * Pixel height of the top bar. offsetPlayerY adds it to a row's Y when placing the player over
     * that row.
     */
    private int topBarheight;
    /**
     * Store of share links. The scan reads it for types 1 and 2 and rewrites it at the end. Keys
     * are the file length and modification time joined by an underscore.
     */
    private DBModel.ShareModel shareModel = new DBModel.ShareModel();
    /**
     * scan() sets this before the thread starts, and nothing in this class clears it, so at most
     * one scan thread runs per instance.
     */
    private volatile boolean isScan = false;

    /**
     * onDestroy sets this on the UI thread and the scan thread reads it between files, hence
     * volatile. Once it is set, the scan adds no more files, leaves the share store as it was and
     * only removes the spinner.
     */
    private volatile boolean isStopScan = false;
    /**
     * Read by onShow. When it is false and the player is visible, the player stays in small mode
     * instead of moving back over its row.
     */
    public boolean isCurrentShow = true;
    /**
     * Two sources fill the list: setDownloadData and the scan. Whichever finishes first only sets
     * this flag. The second sees it set and shows the empty view if datas is still empty, so
     * neither path shows the empty view before both have reported.
     */
    private boolean isRecHalf = false;

    /**
     * Builds the list, the empty view, the export popup content and the spinner, then sizes and
     * hooks the shared player. onTheme is called last because it colours dweMenu and the children
     * of llMenu, which are both created above.
     */
    public MyMedia(CLActivity context) {
        super(context);
        cc = context;
        int[] scr = CL.GetScreenSize(cc);
        // Example: on a 1080 x 2340 screen the short side is 1080, so videoItemHeight = 1080 * 9 /
        // 16 = 607 (607.5 truncated) and musicItemHeight = 303.
        videoItemHeight = (int)(Math.min(scr[0], scr[1]) * 9f / 16f);
        musicItemHeight = videoItemHeight / 2;
        topBarheight = cc.getResources().getDimensionPixelSize(R.dimen.top_bar_height);

        // The shared player starts at video-row height and reports full, small and close events to
        // fullSmallListener. The download holders set this listener again when they start
        // playback.
        Render render = ((Render) Manager.ShareOne().getRender());
        render.getLayoutParams().height = videoItemHeight;
        render.setPlayerListener(fullSmallListener);
        // Raises the bottom bar and then the top bar to the top of their parent's z-order. The
        // small-screen and normal-screen paths repeat this each time the player moves.
        cc.getWindow().getDecorView().findViewById(R.id.my_bottom_bar).bringToFront();
        cc.getWindow().getDecorView().findViewById(R.id.my_top_bar).bringToFront();

        //list
        rvList = (RecyclerView)LayoutInflater.from(cc).inflate(R.layout.single_recycler_view,null);
        // The list fills this layout, and scrollListener keeps an inline player aligned with its
        // row while the list scrolls.
        rvList.setLayoutParams(CL.GetLPMM());
        rvList.addOnScrollListener(scrollListener);
        layoutManager = new LinearLayoutManager(cc);
        rvList.setLayoutManager(layoutManager);
        adapter = new AdapterForList();
        rvList.setAdapter(adapter);
        addView(rvList);

        // Inflated against this layout for its params but not attached, then added by hand after
        // the list so it draws over it. It starts hidden and is shown only once the list is known
        // to be empty.
        mEmpty = LayoutInflater.from(cc).inflate(R.layout.empty_no_content, this, false);
        mEmpty.setVisibility(GONE);
        addView(mEmpty);

        //popup menu
        llMenu = (LinearLayout)LayoutInflater.from(cc).inflate(R.layout.popmenu_menu_export, null);
        // The popup content wraps its size in both directions (-2 is WRAP_CONTENT).
        llMenu.setLayoutParams(CL.GetLP(-2,-2));
        // Export all: dismisses the popup and asks the user for a document tree. If a writable
        // directory comes back, every plain file directly inside Global.DirMedia goes to
        // DialogExport. Subdirectories are skipped, and nothing happens when there are no files.
        llMenu.findViewById(R.id.fh_menu_export).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupMenu != null && popupMenu.isShowing())
                    popupMenu.dismiss();

                // ACTION_OPEN_DOCUMENT_TREE lets the user pick a folder through the Storage Access
                // Framework. The result arrives in the callback below under request code 333.
                Intent writeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                cc.startActivityForResult(writeIntent, 333, new CLActivity.EventResult() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && null != data) {
                            Uri uri = data.getData();
                            DocumentFile toDoc = DocumentFile.fromTreeUri(cc, uri);
                            // The picked tree must exist, be a directory and be writable;
                            // otherwise the export is dropped without a message.
                            if (toDoc != null && toDoc.exists() && toDoc.isDirectory() && toDoc.canWrite()) {
                                ArrayList<File> allFiles = new ArrayList<>();
                                // listFiles returns null when the directory cannot be read, and
                                // that case is treated like an empty folder.
                                File[] fs = Global.DirMedia.listFiles();
                                if (fs == null || fs.length == 0) return;

                                for (int i=0;i<fs.length;i++) {
                                    File f = fs[i];
                                    if (f.isFile())
                                        allFiles.add(f);
                                }
                                if (allFiles.isEmpty()) return;

                                DialogExport dialog = new DialogExport();
                                dialog.setData(toDoc, allFiles);
                                dialog.show(cc.getSupportFragmentManager(), "dialog_export");
                            }
                        }
                    }
                });
            }
        });

        // The popup background draws the box and its arrow. onTheme sets its colours and
        // showMediaMenu sets its arrow direction.
        dweMenu = new ArrowBoundDrawable(cc);
        llMenu.setBackground(dweMenu);

        //wait
        waiter = new CLWait(cc);
        waiter.setColor(Color.RED);
        // A 44dp square spinner centred over the list. The scan hides it and removes it when it
        // finishes.
        addView(waiter,new FrameLayout.LayoutParams(CL.DipToPix(cc,44),CL.DipToPix(cc,44),Gravity.CENTER));

        onTheme();
    }

    /**
     * Shows the export menu just below v. The PopupWindow is created on first use and reused after
     * that, so its content llMenu keeps the colours onTheme gave it.
     */
    public void showMediaMenu(View v) {
        if (null == popupMenu) {
            popupMenu = new PopupWindow(llMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupMenu.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            popupMenu.setTouchable(true);
            // As an int, 0xFFFFFF has a zero alpha byte, so this background is fully transparent;
            // it only gives the window a non-null background.
            popupMenu.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        }

        // Screen coordinates of v. The popup's top goes at v's bottom edge: a view at y = 100 with
        // height 48 puts the popup at y = 148. It sits flush right in left-to-right layouts and
        // flush left in right-to-left ones.
        int[] xyLoc = new int[2];
        v.getLocationOnScreen(xyLoc);
        if (!cc.isRTL()) {
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, false);
            dweMenu.setTriangleOffset(0);
            dweMenu.getTriangleOffset();
            popupMenu.showAtLocation(v, Gravity.TOP|Gravity.RIGHT,0, xyLoc[1]+v.getHeight());
        } else {
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, true);
            dweMenu.setTriangleOffset(0);
            popupMenu.showAtLocation(v, Gravity.TOP|Gravity.LEFT,0, xyLoc[1]+v.getHeight());
        }
    }

    /**
     * Applies the current theme to the popup colours, the menu divider and text colours, an
     * optional mask over the whole view, and the top bar background.
     */
    public void onTheme() {
        ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        dweMenu.setColor(entity.popSolidColor, entity.popEdgeColor);

        for (int i=0;i<llMenu.getChildCount();i++) {
            View view = llMenu.getChildAt(i);
            // Children exactly 1 px tall count as dividers and take the divider colour. Any other
            // TextView takes the font colour, and other views are left alone.
            if (view.getLayoutParams().height == 1) {
                llMenu.getChildAt(i).setBackgroundColor(entity.popDivColor);
            } else if (view instanceof TextView) {
                ((TextView)view).setTextColor(entity.popFontColor);
            }
        }
        // A non-zero mask colour adds a full-size FrameLayout as the last child, so it draws over
        // the list, the empty view and the spinner.
        if (entity.resMediaMaskColor != 0) {
            FrameLayout mask = new FrameLayout(cc);
            mask.setLayoutParams(CL.GetLPMM());
            mask.setBackgroundColor(entity.resMediaMaskColor);
            addView(mask);
        }
        cc.getWindow().getDecorView().findViewById(R.id.my_top_bar).setBackgroundColor(entity.bgColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach asks for a scan. scan() starts at most one thread per instance, so
        // reattaching does not rescan.
        scan();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    /**
     * Receives the shared player's mode changes. Full screen stretches the player over its parent.
     * Small screen restores the bars and orientation, then lets onShow decide where the player
     * belongs. Close restores the play icons and clears crtPlayItem.
     */
    private IPlayer.OnPlayEvent fullSmallListener = new IPlayer.OnPlayEvent() {
        @Override
        public void onFullScreen() {
            // The player is fetched again on each event rather than cached, and the event is
            // ignored when there is no player.
            Render render = (Render)Manager.ShareOne().getRender();
            if (render != null) {
                CL.SetFullScreen(cc, true);
                // Landscape is requested only for videos wider than they are tall. Portrait or
                // square videos go full screen in the current orientation.
                if (render.getVideoWidth() > render.getVideoHeight()) {
                    cc.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                render.screenToFull();
                render.bringToFront();
                // Full screen is done by making the player match its parent and moving it to 0,0.
                // onShow or toSmallWH later restores the inline size and position.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) render.getLayoutParams();
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                render.setX(0);
                render.setY(0);
                render.requestLayout();
            }
        }

        @Override
        public void onSmallScreen() {
            Render render = (Render)Manager.ShareOne().getRender();
            if (render != null) {
                // The bars are raised again before leaving full screen, so they draw above the
                // player once it shrinks.
                cc.getWindow().getDecorView().findViewById(R.id.my_bottom_bar).bringToFront();
                cc.getWindow().getDecorView().findViewById(R.id.my_top_bar).bringToFront();
                // Full screen is turned off only if the window still has SYSTEM_UI_FLAG_FULLSCREEN
                // set, and portrait is requested only if the orientation differs.
                if ((cc.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                    CL.SetFullScreen(cc, false);
                }
                if (cc.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    cc.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // onShow runs on a later message, so it reads row positions after the orientation
                // and fullscreen changes above have been handled.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onShow();
                    }
                });
            }
        }

        @Override
        public void onCloseScreen() {
            // Every attached row gets its play icon back. Rows that are off screen show it again
            // when they are reattached, in onViewAttachedToWindow.
            if (null != crtPlayItem) {
                //关闭播放后恢复所有播放按钮
                int childCount = rvList.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View cView = rvList.getChildAt(i);
                    View vOfPlay = cView.findViewById(R.id.holder_play);
                    if (vOfPlay != null) vOfPlay.setVisibility(VISIBLE);
                }
            }
            // With crtPlayItem null, onShow hides the player and the scroll listener stops moving
            // it.
            crtPlayItem = null;
            CL.SetFullScreen(cc, false);
            if (cc.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                cc.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void onTriggerUI(boolean isShow) {
        }

        @Override
        public void onPlayerChangeSource(ResourceEntity entity) {
            // Keeps crtPlayItem on the entity the player moved to by itself, so row matching in
            // onShow, the scroll listener and the adapter hooks follows the new item.
            crtPlayItem = entity;
            //播放器播放到下一个/上一个
        }
    };
    /**
     * Replaces datas with one row per download, keeping the input order. It walks the input from
     * the end and inserts each row at index 0, so input [A, B, C] ends as [A, B, C]. The clear
     * drops any rows already in datas, including file rows from a finished scan.
     */
    public void setDownloadData(ArrayList<DLEntity> datas) {
        this.datas.clear();
        for (int i=datas.size()-1;i>=0;i--) {
            DLEntity data = datas.get(i);
            ResourceEntity entity = new ResourceEntity();
            // Download type 101 gives row type 1 (video layout) and 102 gives 11 (music layout).
            // Any other type leaves entity.type unset here.
            if(data.type == 101)
                entity.type=1;
            else if(data.type == 102)
                entity.type=11;
            // An entry in state 1005 or 1001 whose thread is not running is rewritten to 1002
            // before display. The write goes into the caller's DLEntity object.
            if (data.state == 1005 && !data.isThreadRun)
                data.state = 1002;
            else if (data.state == 1001 && !data.isThreadRun)
                data.state = 1002;

            entity.data = data;
            // The row holds the caller's DLEntity object, so later field updates made through the
            // row change that same object.
            this.datas.add(0,entity);
            CL.CLOGI("Eddy setDownloadData = this"+this.toString()+"==="+entity.data.state);
        }
        adapter.notifyDataSetChanged();
        // Empty-view handshake with the scan (see isRecHalf): only the later of the two callers
        // may show the empty view.
        if(isRecHalf) {
            if (null == this.datas || this.datas.size() == 0) {
                mEmpty.setVisibility(VISIBLE);
            }
        }else{
            isRecHalf = true;
        }
    }
    /**
     * Applies one download event to the row with the same id. That row, if any, gets state,
     * length, progress, speed and thumb copied. A finished download (state 1003) becomes a file
     * row and refreshes the whole list. Any other event updates only the matching visible holder,
     * chosen by the type string: progress, thumb, length or state.
     */
    public void updateDownloadItem(DLEntity data,String type) {

        BaseHolder baseHolder = null;
        CL.CLOGI("Eddy MyMedia updateDownloadItem entity.type ="+data.type);
        CL.CLOGI("Eddy MyMedia updateDownloadItem entity.state ="+data.state);
        CL.CLOGI("Eddy MyMedia updateDownloadItem msg ="+type);

        for (int i=0;i<datas.size();i++) {
            ResourceEntity entity = datas.get(i);
            if ( null == entity.data) continue;
            // Only rows with download data are compared by id, and only the first match is
            // updated.
            if ( entity.data.id != data.id ) continue;

            //更新
            entity.data.state = data.state;
            entity.data.length = data.length;
            entity.data.progress = data.progress;
            entity.data.speed = data.speed;
            entity.data.thumb = data.thumb;

            //下载完成
            if (data.state == 1003) {
                // A finished download turns into a file row: type 1 becomes 2 and 11 becomes 12,
                // so the adapter rebuilds it with VFileHolder or AFileHolder. Name and path take
                // their final values from the event.
                if (entity.type == 1) entity.type = 2;
                else if (entity.type == 11) entity.type = 12;
                entity.data.name = data.name;
                entity.data.path = data.path;
                entity.data.complete = true;

                // A full refresh lets the adapter create a holder of the row's new view type.
                adapter.notifyDataSetChanged();

                //删除已经完成的正在播放条目
                Render render = ((Render) Manager.ShareOne().getRender());
                // The player's own list is refreshed with the new rows. If the finished row was
                // playing, crtPlayItem is cleared and playback is closed.
                if (render != null) {
                    render.updatePlayerList(datas);
                    if (crtPlayItem == entity) {
                        crtPlayItem = null;
                        render.close();
                    }
                }
                CL.CLOGI("Eddy MyMedia updateDownloadItem return1");
                return;
            }
            CL.CLOGI("Eddy MyMedia updateDownloadItem break");
            // Only the first row with the id is touched. An event whose id is not in the list
            // still reaches the visible-holder pass below, which then finds nothing.
            break;
        }

        // The holder pass covers only rows that are laid out. Rows off screen pick up the copied
        // fields the next time they are bound.
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        if (start == RecyclerView.NO_POSITION || end == RecyclerView.NO_POSITION) {
            CL.CLOGI("Eddy MyMedia updateDownloadItem return2");
            return;
        }

        for (;start<=end;start++) {
            // A position without a holder is skipped. The entity and data checks only log, then
            // skip.
            baseHolder = (BaseHolder)rvList.findViewHolderForLayoutPosition(start);
            if (baseHolder == null) continue;
            if ( baseHolder.entity == null)
                CL.CLOGI("Eddy MyMedia baseHolder.entity null");
            if ( baseHolder.entity.data == null)
                CL.CLOGI("Eddy MyMedia baseHolder.entity.data null");
            if ( baseHolder.entity == null || baseHolder.entity.data == null
                    || baseHolder.entity.data.id != data.id ) continue;

            // progress: only the numbers in the DLView change. The type string must match exactly,
            // and unknown types change nothing on screen.
            if (type.equals("progress")) {
                if (baseHolder instanceof DLVHolder) {
                    ((DLVHolder)baseHolder).updateProgress(data.progress, data.speed);
                } else if (baseHolder instanceof DLAHolder) {
                    ((DLAHolder)baseHolder).updateProgress(data.progress, data.speed);
                }
            } else if (type.equals("thumb")) {
                // thumb: only video download rows load a cover, and their progress is refreshed
                // along with it.
                if (baseHolder instanceof DLVHolder) {
                    DLVHolder holder = ((DLVHolder)baseHolder);
                    holder.updateProgress(data.progress, data.speed);
                    baseHolder.entity.data.thumb = data.thumb;
                    GlideUtils.LoadVideoThumb(cc, data.thumb, holder.cover);
                }
            } else if (type.equals("length")) {
                // length: shows the new size, or blank text for category 2002.
                if (baseHolder instanceof DLVHolder) {
                    ((DLVHolder)baseHolder).updateLength();
                } else if (baseHolder instanceof DLAHolder) {
                    ((DLAHolder)baseHolder).updateLength();
                }
            } else if (type.equals("state")) {
                // state: for 1001 and 1002 the speed text becomes "..." and the button state is
                // remapped. For 1005 the video row swaps the DLView for the tip text and the thin
                // progress bar. Audio rows ignore 1005.
                if (baseHolder instanceof DLVHolder) {
                    DLVHolder holder = ((DLVHolder)baseHolder);
                    CL.CLOGI("Eddy updateDownloadItem = " +data.state);
                    if(data.state == 1001 || data.state == 1002){
                        holder.entity.data.threadType = data.threadType;
                        holder.updateProgress(data.progress,"...");
                        holder.updateState(data.state);
                    }else if(data.state == 1005){
                        CL.CLOGI("Eddy MyMedia entity.progress "+data.progress );
                        holder.showDlView(false);
                        holder.showPackTip(true);
                        // Example: progress 42.7 shows the bar at 42, because the cast truncates
                        // the float. Progress of exactly 0 hides the bar.
                        if(data.progress != 0)
                            holder.setProgress((int)data.progress);
                        else
                            holder.setProgressVisable(false);
                    }
                } else if (baseHolder instanceof DLAHolder) {
                    DLAHolder holder = ((DLAHolder)baseHolder);
                    if(data.state == 1001 || data.state == 1002) {
                        holder.updateProgress(data.progress, "...");
                        holder.updateState(data.state);
                    }
                }
            }
            CL.CLOGI("Eddy MyMedia baseHolder.entity break2");
            // The loop stops after the first holder with the id.
            break;
        }
    }

    /**
     * Starts the one-off background scan of Global.DirMedia. Without Global.IsAndroid10() the
     * WRITE_EXTERNAL_STORAGE permission is required. If it is missing, the call returns without
     * setting isScan, so a later attach can try again.
     */
    public void scan() {
        if (!Global.IsAndroid10() && !cc.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) return;

        if (!isScan) {
            isScan = true;
            new Thread(scaner).start();
        }
    }

    /**
     * Only asks the scan thread to stop. The thread checks the flag between files and after its
     * loop, so a file already being processed, thumbnail included, still finishes.
     */
    public void onDestroy() {
        isStopScan = true;
    }

    /**
     * Moves a visible player into the corner window when this view is hidden. A player in normal
     * mode is switched to small mode first; toSmallWH then sizes and places it whatever its mode.
     */
    public void onHide() {
        Render render = ((Render) Manager.ShareOne().getRender());

        if (render != null && render.getVisibility() == VISIBLE) {
            if (render.isNormalScreen()) render.screenToSmall();
            toSmallWH(render);
        }
    }

    /**
     * Places the player for the current state. It is hidden when nothing is playing and small when
     * this view is not the current one. Otherwise it goes over the playing row if that row is laid
     * out, and small if it is not.
     */
    public void onShow() {
        Render render = ((Render) Manager.ShareOne().getRender());

        // With nothing playing, a visible player is hidden rather than closed.
        if (null == crtPlayItem) {
            if (null != render && render.getVisibility() == VISIBLE)
                render.setVisibility(GONE);
            return;
        }

        // When isCurrentShow is false, the player is resized only if it is not already small, so
        // repeated calls leave a small player where it is.
        if (null != render && render.getVisibility() == VISIBLE && !isCurrentShow) {
            if (!render.isSmallScreen()) {
                render.screenToSmall();
                toSmallWH(render);
            }
            return;
        }
        if (null != render && render.getVisibility() == VISIBLE) {
            BaseHolder baseHolder = null;
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            if (start != RecyclerView.NO_POSITION || end != RecyclerView.NO_POSITION) {
                // Walks the laid-out rows for the one whose entity is crtPlayItem. baseHolder is
                // reset to null on each miss, so after the loop it holds either the match or null.
                for (; start <= end; start++) {
                    baseHolder = (BaseHolder) rvList.findViewHolderForLayoutPosition(start);
                    if (baseHolder == null)
                        continue;
                    if (baseHolder.entity != null && baseHolder.entity == crtPlayItem)
                        break;
                    baseHolder = null;
                }
            }
            //正在播放的条目可见时回到条目位置，否则转为小窗
            if (null != baseHolder) {
                // The playing row is visible. The player returns to normal mode at full width,
                // with its height set by row type (video height for 1 and 2, music height for 11
                // and 12), aligned to the row's Y.
                render.screenToNormal();
                toNormalWH(render);

                FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams)render.getLayoutParams();
                rl.width = FrameLayout.LayoutParams.MATCH_PARENT;
                if (baseHolder.entity.type == 1 || baseHolder.entity.type == 2)
                    rl.height = videoItemHeight;
                else if (baseHolder.entity.type == 11 || baseHolder.entity.type == 12)
                    rl.height = musicItemHeight;
                render.setX(0);
                render.setY(baseHolder.offsetPlayerY());
                render.requestLayout();
            } else {
                // The playing row is not laid out, so the player becomes the corner window unless
                // it already is one.
                if (!render.isSmallScreen()) {
                    render.screenToSmall();
                    toSmallWH(render);
                }
            }
        }
    }

    /**
     * Sizes and places the corner window. Width is screen width / 2.2 and height is 9/16 of that,
     * so a 1080 px screen gives 490 x 276. It is pinned to the bottom right of the player's parent
     * and lifted by the player's bottom bar height: in a 1080 x 2000 parent, X = 590 and Y = 2000
     * - 276 - bar.
     */
    private void toSmallWH(Render render) {
        float width = CL.GetScreenWidth(cc) / 2.2f;
        float height = width * 9f / 16f;
        FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) render.getLayoutParams();
        rl.width = (int) width;
        rl.height = (int) height;

        // Reads the parent's measured size, which is zero before its first layout.
        float maxX = ((ViewGroup) render.getParent()).getWidth();
        float maxY = ((ViewGroup) render.getParent()).getHeight();
        render.setX(maxX - rl.width);
        render.setY(maxY - rl.height - render.getBottomBarHeight());
        render.requestLayout();
        // The player goes on top of its siblings, then the bottom bar goes on top of that, so
        // where they share a parent the bar stays above the window.
        render.bringToFront();
        cc.getWindow().getDecorView().findViewById(R.id.my_bottom_bar).bringToFront();
    }

    /**
     * Only re-raises the bars; callers set the player's size and position themselves.
     */
    private void toNormalWH(Render render) {
        cc.getWindow().getDecorView().findViewById(R.id.my_bottom_bar).bringToFront();
        cc.getWindow().getDecorView().findViewById(R.id.my_top_bar).bringToFront();
    }

    /**
     * Common base for the four row holders. It keeps the bound entity, which the adapter hooks,
     * the scroll listener and onShow compare with crtPlayItem.
     */
    private abstract class BaseHolder extends RecyclerView.ViewHolder{
        public ResourceEntity entity;
        public int[] xy = new int[2];

        public BaseHolder(View itemView) {
            super(itemView);
        }

        /**
         * The default bind only records the entity; the subclasses override it to fill their
         * views.
         */
        public void bind(ResourceEntity entity) {
            this.entity = entity;
            //这里不要刷新到界面
        }

        /**
         * Y for the player when it sits over this row: the row's Y inside the list plus the top
         * bar height. A row at 350 px with a 168 px top bar gives 518. A row partly scrolled above
         * the list has a negative Y, and the player follows it.
         */
        public int offsetPlayerY() {
            return (int) itemView.getY()+topBarheight;
        }
    }

    /**
     * Row for a video download (type 1). It uses the layout's cover and title plus a DLView button
     * added at run time. In state 1005, a tip text with a thin progress bar takes the button's
     * place.
     */
    private class DLVHolder extends BaseHolder {
        private LinearLayout root;
        private FrameLayout container;
        private ImageView cover;
        private ImageView btnPlay;
        private TextView tvTitle;
        private FrameLayout bottomBar;
        private TextView tvDate;
        private TextView tvInfo;
        private ImageView btnMenu;

        /**
         * dlView, txPackTip and progressBar are created in code and added to container, not
         * inflated.
         */
        private DLView dlView;
        private TextView txPackTip;
        private ProgressBar progressBar;

        /**
         * Makes the bar visible before setting its value, so any progress update also reveals it.
         */
        public void setProgress(int value) {
            if(progressBar != null) {
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(value);
            }

        }
        public void setProgressVisable(boolean progressVisable) {
            if(progressBar == null)
                return;
            if(progressVisable){
                progressBar.setVisibility(VISIBLE);
            }else{
                progressBar.setVisibility(GONE);
            }
        }

        private void showDlView(boolean show) {
            if (dlView == null)
                return;
            if (show) {
                dlView.setVisibility(VISIBLE);
            } else {
                dlView.setVisibility(GONE);
            }
        }

        private void showPackTip(boolean show) {
            if (txPackTip == null)
                return;
            if (show) {
                txPackTip.setVisibility(VISIBLE);
                txPackTip.setText(cc.getString(R.string.str_live_package));
            } else {
                txPackTip.setVisibility(GONE);
            }
        }
        /**
         * Finds the layout views by id, then adds the download button, the thin progress bar and
         * the tip text to container in that order, so the tip draws above the bar.
         */
        public DLVHolder(View view) {
            super(view);
            root = (LinearLayout)view;
            container = root.findViewById(R.id.holder_container);
            cover = root.findViewById(R.id.holder_cover);
            btnPlay =  root.findViewById(R.id.holder_play);
            tvTitle = root.findViewById(R.id.holder_title);
            bottomBar = root.findViewById(R.id.holder_bottom_bar);
            tvDate = root.findViewById(R.id.holder_date);
            tvInfo = root.findViewById(R.id.holder_info);
            btnMenu = root.findViewById(R.id.holder_menu);

            dlView = new DLView(root.getContext());
            int wh = CL.DipToPix(root.getContext(),50);
            // The button is 50dp square and vertically centred at the right, with a 12dp right
            // margin.
            dlView.setLayoutParams(CL.GetFLLP(wh,wh, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0,0,CL.DipToPix(root.getContext(),12),0));
            container.addView(dlView);

            int w = 0, h;
            // The tip and the bar share a width measured from the tip text: text 100 px wide gives
            // w = 120 px. The tip's height is the font's top-to-bottom span plus 8 px.
            int progressHeight = CL.DipToPix(cc, 4);
            txPackTip = new TextView(cc);
            txPackTip.setText(cc.getString(R.string.str_live_package));
            txPackTip.setTextColor(Color.BLACK);
            txPackTip.setBackgroundColor(0xFFdddddd);
            Paint.FontMetrics fontMetrics = txPackTip.getPaint().getFontMetrics();
            h = (int) (fontMetrics.bottom - fontMetrics.top) + 8;
            w = (int) txPackTip.getPaint().measureText(cc.getString(R.string.str_live_package)) + 20;

            progressBar = new ProgressBar(cc);
            // The bar is 4dp tall at the bottom right, 10dp from the right edge and 10 px from the
            // bottom.
            progressBar.setLayoutParams(CL.GetFLLP(w,progressHeight, Gravity.RIGHT | Gravity.BOTTOM, 0,0,
                    CL.DipToPix(root.getContext(),10),10));
            progressBar.setProgress(0);
            progressBar.setVisibility(GONE);
            container.addView(progressBar);
            // The tip sits just above the bar: its bottom margin is the bar height plus 10 px. At
            // density 3, 4dp is 12 px, which gives 22 px.
            txPackTip.setLayoutParams(CL.GetFLLP(w,h, Gravity.RIGHT | Gravity.BOTTOM, 0,0,
                    CL.DipToPix(root.getContext(),10),progressBar.getLayoutParams().height+10)  );
            txPackTip.setGravity(Gravity.CENTER);
            txPackTip.setVisibility(GONE);
            container.addView(txPackTip);

            // The DLView starts and stops the download through eventer. A tap on the cover area
            // plays the row and the menu button opens the row menu, both through clickListener.
            dlView.setEventer(eventer);
            container.setOnClickListener(clickListener);
            btnMenu.setOnClickListener(clickListener);
            onTheme();
        }

        /**
         * Colours the bottom strip and the date and info text from the current theme. It runs only
         * in the constructor, so only holders created after a theme change pick up the new
         * colours.
         */
        private void onTheme() {
            ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            root.findViewById(R.id.holder_bottom_bar).setBackgroundColor(entity.resMediaBarColor);
            tvDate.setTextColor(entity.textColor);
            tvInfo.setTextColor(entity.textColor2);
        }

        @Override
        public void bind(ResourceEntity entity) {
            // Fills the row from entity.data. The button state code differs from the data state
            // code: data 1001 shows button state 1003, 1002 shows 1001, and 1004 shows 1002. The
            // eventer below receives the button code.
            this.entity = entity;
            tvTitle.setText(this.entity.data.name);
            if (this.entity.data.state == 1001) {
                showDlView(true);
                dlView.setState(1003);
                showPackTip(false);
                setProgressVisable(false);
            }
            else if (this.entity.data.state == 1002) {
                showDlView(true);
                dlView.setState(1001);
                showPackTip(false);
                setProgressVisable(false);
            }
            else if (this.entity.data.state == 1004) {
                showDlView(true);
                dlView.setState(1002);
                showPackTip(false);
                setProgressVisable(false);
            }
            else if(this.entity.data.state == 1005){
                // State 1005 hides the button and shows the tip. The progress bar stays as
                // updateDownloadItem last set it.
                showDlView(false);
                showPackTip(true);
            }
            dlView.updateProgress(this.entity.data.progress,this.entity.data.speed);

            // The cover is cleared first, so a recycled holder does not keep the previous row's
            // thumbnail while a new one loads or when there is none.
            cover.setImageDrawable(null);
            cover.setImageBitmap(null);
            cover.setBackground(null);
            if (!TextUtils.isEmpty(this.entity.data.thumb)) {
                GlideUtils.LoadVideoThumb(cc, this.entity.data.thumb, cover);
            }
            // A missing date is replaced with the current time and written back into the data, so
            // the row keeps that date on later binds.
            if (this.entity.data.date == 0)
                this.entity.data.date = System.currentTimeMillis();
            // Formats with the device's default time zone, as four-digit year, month and day
            // separated by dots.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            tvDate.setText(formatter.format(new Date(this.entity.data.date)));
            // Category 2002 shows no size; every other category shows the formatted length.
            if (this.entity.data.category != 2002) {
                tvInfo.setText(CommonUtil.formatFileSize(this.entity.data.length));
            } else {
                tvInfo.setText("");
            }

            // Each bind shows the play icon again; the click handler hides it on the row that
            // starts playing.
            btnPlay.setVisibility(VISIBLE);
        }

        /**
         * Stores the values in the shared data before drawing them, so a rebind shows the same
         * progress.
         */
        public void updateProgress(float progress,String speed) {
            this.entity.data.progress = progress;
            this.entity.data.speed = speed;
            dlView.updateProgress(this.entity.data.progress,this.entity.data.speed);
        }

        public void updateLength() {
            if (this.entity.data.category != 2002) {
                tvInfo.setText(CommonUtil.formatFileSize(this.entity.data.length));
            } else {
                tvInfo.setText("");
            }
        }

        /**
         * Writes the state into the data and remaps it for the button as bind does. States other
         * than 1001, 1002 and 1004 leave the button as it was.
         */
        public void updateState(int state) {
            this.entity.data.state = state;
            if (this.entity.data.state == 1001) {
                dlView.setState(1003);
            }
            else if (this.entity.data.state == 1002) {
                dlView.setState(1001);
            }
            else if (this.entity.data.state == 1004) {
                dlView.setState(1002);
            }
        }

        /**
         * Handles taps on the download button and receives the button's state code. Taps are
         * ignored while this row is playing. 1002 does nothing, 1001 starts the download and 1003
         * stops it. After a start or stop request, the data goes to 1004 and the button to 1002 at
         * once, without waiting for a reply.
         */
        private DLView.Eventer eventer = new DLView.Eventer() {
            @Override
            public void onClick(int state) {
                if (crtPlayItem == entity) return;

                if (state == 1002) {
                    //等待操作无效
                    return;
                } else if (state == 1001) {
                    // When CheckNetworkBeforeDownload returns true, the start ends here and the
                    // state stays as it was.
                    if (AcyMy.CheckNetworkBeforeDownload(cc)) return;


                    // On network state 2, with the mobile switch off and the hint still on, the
                    // start waits for the user. The method returns at once and the confirm
                    // callback does the rest.
                    if (!Global.MobileDownloadSwitch && Global.MobileDownloadHint && CL.GetNetWorkState(cc) == 2) {

                        DialogConfirm dlg = new DialogConfirm();
                        dlg.setMsgWithCallback(cc.getString(R.string.str_mobile_network_tips), new DialogConfirm.ConfirmEvent() {
                            @Override
                            public void onConfirm() {
                                // Confirming also asks to stop showing the hint, then runs the
                                // same limit check and start.
                                CMProxy.SendDisableMobileDownloadHint();
                                // Asks the download side how many downloads of this type it
                                // counts. The first element of the reply is cast to int.
                                Object[] ping = IPCParamsTool.ParseParams(ClientIPC.Query(Global.CMD_DOWNLOAD,"query_download_max", IPCParamsTool.AssembleParams(entity.data.type)));
                                int nq = (int) ping[0];
                                // The limit is download_max + 1, and download_max defaults to 4,
                                // so a count of 5 or more is refused with a toast: count 4 passes
                                // and count 5 does not. A refused start leaves the state
                                // unchanged.
                                if (nq >= SPHelper.getInt("download_max", 4) + 1) {
                                    CLToast.Show(cc, cc.getString(R.string.str_download_max_tip), true);
                                    return;
                                }
                                ClientIPC.Request(Global.CMD_DOWNLOAD, "start_download", DLEntity.Assemble(entity.data));
                                // The confirm path sets the waiting state itself, because the
                                // outer method has already returned.
                                entity.data.state = 1004;
                                dlView.setState(1002);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        dlg.show(cc.getSupportFragmentManager(), "wifi_confirm");
                        return;
                    }
                    Object[] ping = IPCParamsTool.ParseParams(ClientIPC.Query(Global.CMD_DOWNLOAD,"query_download_max", IPCParamsTool.AssembleParams(entity.data.type)));
                    int nq = (int) ping[0];
                    if (nq >= SPHelper.getInt("download_max", 4) + 1) {
                        CLToast.Show(cc, cc.getString(R.string.str_download_max_tip), true);
                        return;
                    }
                    ClientIPC.Request(Global.CMD_DOWNLOAD, "start_download", DLEntity.Assemble(entity.data));
                } else if (state == 1003) {
                    // Stop is sent with no confirmation or limit check.
                    ClientIPC.Request(Global.CMD_DOWNLOAD, "stop_download", DLEntity.Assemble(entity.data));
                }
                //立即切换为等待状态
                entity.data.state = 1004;
                dlView.setState(1002);
            }
        };

        /**
         * Row menu actions for a video download: 1 deletes, 3 shares, 4 copies the link, and 5
         * sends change_download.
         */
        private PopMenuRight.EventListener menuListener = new PopMenuRight.EventListener() {
            @Override
            public void onClick(int id) {
                if (id == 1) {
                    DialogConfirm dlg = new DialogConfirm();
                    dlg.setMsgWithCallback(cc.getString(R.string.str_confirm_item), new DialogConfirm.ConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            // The download side does the deletion. The row is removed only when
                            // the reply is exactly one Integer equal to 200; otherwise nothing
                            // changes.
                            Object[] rs = IPCParamsTool.ParseParams(ClientIPC.Query(Global.CMD_DOWNLOAD,"delete", DLEntity.Assemble(entity.data)));
                            if (rs != null && rs.length == 1 && rs[0] instanceof Integer && ((int)rs[0]) == 200) {
                                datas.remove(entity);
                                adapter.notifyDataSetChanged();
                                // The cached thumbnail is looked up as a child of
                                // Global.DirVideoThumbCache named by entity.data.thumb.
                                if(null != entity.data && null != entity.data.thumb){
                                    File f = new File(Global.DirVideoThumbCache, entity.data.thumb);
                                    if(f.exists())
                                        f.delete();
                                }
                                // Removing the last row shows the empty view directly, without the
                                // isRecHalf handshake.
                                if (null == datas || datas.size() == 0) {
                                    mEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dlg.show(cc.getSupportFragmentManager(), "confirm");
                } else if (id == 3) {
                    // With a link, the text is the link followed by the sharing text and an app
                    // link built from the package name, both inside [[[ and ]]]. Without a link,
                    // only the sharing text and app link are sent.
                    String txt = "";
                    if (null != entity.data.url) {
                        txt = entity.data.url + "[[[" + cc.getString(R.string.str_sharing) + "  http://play.google.com/store/apps/details?id=" + cc.getPackageName() + "]]]";
                    } else {
                        txt = cc.getString(R.string.str_sharing)+"  http://play.google.com/store/apps/details?id=" + cc.getPackageName();
                    }
                    CL.ShareText(cc, "", txt);
                    FlurryAnalytics.OnShare("url");
                } else if ( id == 4) {
                    // Item 4 is only offered when url is non-null.
                    CommonUtil.copyToClipboard(cc, entity.data.url);
                    CLToast.Show(cc, cc.getString(R.string.str_already_copy_clipboard), false);
                } else if (id == 5) {
                    // The reply is ignored and the row is not changed here; later download events
                    // update it.
                    ClientIPC.Query(Global.CMD_DOWNLOAD, "change_download", DLEntity.Assemble(entity.data));
                }
            }
        };

        /**
         * A tap on the cover starts playing this row inline; a tap on the menu button opens the
         * row menu.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == container) {
                    // Tapping the row that is already playing does nothing, so playback does not
                    // restart.
                    if (crtPlayItem == entity) return;

                    crtPlayItem = entity;
                    Render rr = ((Render) Manager.ShareOne().getRender());
                    if (rr != null) {
                        // The player switches to normal mode, takes full width at video-row
                        // height, becomes visible and is then aligned to this row's Y.
                        rr.screenToNormal();
                        toNormalWH(rr);
                        rr.setPlayerListener(fullSmallListener);

                        FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams)rr.getLayoutParams();
                        rl.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        rl.height = videoItemHeight;
                        rr.setX(0);
                        rr.requestLayout();
                        rr.setVisibility(VISIBLE);
                        rr.setY(offsetPlayerY());

                        rr.setTitle(entity.data.name);
                        Map<String,String> listHead = new HashMap<>();
                        if (null != entity.data.originUrl && entity.data.originUrl.length() > 0) {
                            // originUrl holds header pairs, split first on "[this<>map<>list]" and
                            // then each on "[=+v+=]"; a single entry is one pair. A pair with no
                            // separator in a list leaves vs without a second element.
                            String[] defs = CommonUtil.splitString(entity.data.originUrl, "[this<>map<>list]", false);
                            // Example: "Referer[=+v+=]a[this<>map<>list]Cookie[=+v+=]b" splits
                            // into two entries and gives the map {Referer=a, Cookie=b}.
                            if (defs != null) {
                                if (defs.length > 1) {
                                    for (int i = 0; i < defs.length; i++) {
                                        String[] vs = CommonUtil.splitString(defs[i], "[=+v+=]", false);
                                        listHead.put(vs[0], vs[1]);
                                    }
                                } else if (entity.data.originUrl.contains("[=+v+=]")) {
                                    String[] vs = CommonUtil.splitString(entity.data.originUrl, "[=+v+=]", false);
                                    listHead.put(vs[0], vs[1]);
                                }
                            }
                        }
                        // Download rows play from data.url, while file rows play from data.path.
                        Manager.ShareOne().start(entity.data.url, listHead);
                        // The video holders pass true here and the two music holders pass false.
                        rr.notifyStartPlay(true);
                        // After a start, both static fields of Render point at this row's entity.
                        Render.playerPauseItem = entity;
                        Render.crtPlayerListItem = entity;
                        // The local cc shadows the activity field inside this block. It holds the
                        // number of attached rows, each of which gets its play icon back before
                        // this row's icon is hidden.
                        int cc = rvList.getChildCount();
                        for (int i=0;i<cc;i++) {
                            View clearPlay = rvList.getChildAt(i).findViewById(R.id.holder_play);
                            if (null != clearPlay) clearPlay.setVisibility(VISIBLE);
                        }
                        btnPlay.setVisibility(GONE);
                    }
                } else if (view==btnMenu) {
                    PopMenuRight pop = new PopMenuRight();
                    pop.addTextMenuItem(1, cc.getString(R.string.str_delete));
                    pop.addTextMenuItem(3, cc.getString(R.string.str_shared));
                    if(null != entity.data.url)
                        pop.addTextMenuItem(4, cc.getString(R.string.str_webview_menu_copy_url));
                    // Item 5 appears only when threadType is non-zero, the category is not 2002
                    // and Settings.GetSubscriptioned() is true. Its label depends on whether
                    // threadType is 1.
                    if (entity.data.threadType != 0 && entity.data.category != 2002 && Settings.GetSubscriptioned()) {
                        String text = (entity.data.threadType == 1) ? cc.getResources().getString(R.string.str_open_thread_download) : cc.getResources().getString(R.string.str_open_multi_download);
                        pop.addTextMenuItem(5, text);
                    }
                    pop.setListener(menuListener);
                    // The menu opens at the top right of the button in left-to-right layouts and
                    // at the top left otherwise.
                    if (!cc.isRTL()) {
                        pop.show(rvList, btnMenu, Gravity.TOP | Gravity.RIGHT , 0, 0);
                    } else {
                        pop.show(rvList, btnMenu, Gravity.TOP | Gravity.LEFT, 0, 0);
                    }
                }
            }
        };
    }

    /**
     * Row for a local video file (type 2), from the scan or from a finished download. Its menu can
     * delete, rename, share, copy the link, send a report and export, and playback uses the file
     * path.
     */
    private class VFileHolder extends BaseHolder {
        private LinearLayout root;
        private FrameLayout container;
        private ImageView cover;
        private ImageView btnPlay;
        private TextView tvTitle;
        private FrameLayout bottomBar;
        private TextView tvDate;
        private TextView tvInfo;
        private ImageView btnMenu;

        /**
         * Unlike the download rows it adds no DLView, so a tap on the cover only plays.
         */
        public VFileHolder(View view) {
            super(view);
            root = (LinearLayout)view;
            container = root.findViewById(R.id.holder_container);
            cover = root.findViewById(R.id.holder_cover);
            btnPlay =  root.findViewById(R.id.holder_play);
            tvTitle = root.findViewById(R.id.holder_title);
            bottomBar = root.findViewById(R.id.holder_bottom_bar);
            tvDate = root.findViewById(R.id.holder_date);
            tvInfo = root.findViewById(R.id.holder_info);
            btnMenu = root.findViewById(R.id.holder_menu);

            container.setOnClickListener(clickListener);
            btnMenu.setOnClickListener(clickListener);
            onTheme();
        }

        private void onTheme() {
            ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            root.findViewById(R.id.holder_bottom_bar).setBackgroundColor(entity.resMediaBarColor);
            tvDate.setTextColor(entity.textColor);
            tvInfo.setTextColor(entity.textColor2);
        }

        @Override
        public void bind(ResourceEntity entity) {
            this.entity = entity;
            tvTitle.setText(this.entity.data.name);

            cover.setImageDrawable(null);
            cover.setImageBitmap(null);
            cover.setBackground(null);
            // File rows from the scan carry the absolute path of their cached thumbnail in thumb.
            GlideUtils.LoadVideoThumb(cc, this.entity.data.thumb, cover);
            if (this.entity.data.date == 0)
                this.entity.data.date = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            tvDate.setText(formatter.format(new Date(this.entity.data.date)));
            // Always shows the size; this holder has no category check.
            tvInfo.setText(CommonUtil.formatFileSize(this.entity.data.length));

            btnPlay.setVisibility(VISIBLE);
        }

        /**
         * Menu actions for a video file: 1 deletes, 2 renames, 3 shares, 4 copies the link, 5
         * sends a report by mail, and 6 exports.
         */
        private PopMenuRight.EventListener menuListener = new PopMenuRight.EventListener() {
            @Override
            public void onClick(int id) {
                if (id == 1) {
                    DialogConfirm dlg = new DialogConfirm();
                    dlg.setMsgWithCallback(cc.getString(R.string.str_confirm_item), new DialogConfirm.ConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            // The file is deleted if present, and the row is removed whether or
                            // not the delete succeeds.
                            File f = new File(entity.data.path);
                            if (f.exists()) f.delete();
                            datas.remove(entity);
                            adapter.notifyDataSetChanged();

                            // The player's list is refreshed. If this row was playing and the
                            // player is visible, playback is closed.
                            Render render = ((Render) Manager.ShareOne().getRender());
                            if (render != null) {
                                render.updatePlayerList(datas);
                                if (crtPlayItem == entity
                                        && render.getVisibility() == VISIBLE) {
                                    render.close();
                                }
                            }
                            if(null != entity.data && null != entity.data.thumb){
                                File file = new File(Global.DirVideoThumbCache, entity.data.thumb);
                                if(file.exists())
                                    file.delete();
                            }
                            if (null == datas || datas.size() == 0) {
                                mEmpty.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dlg.show(cc.getSupportFragmentManager(), "dialog_del");
                } else if (id == 2) {
                    // The rename dialog starts with the name minus its extension: clip.mp4 shows
                    // clip.
                    String orgName = entity.data.name.subSequence(0, entity.data.name.lastIndexOf('.')).toString();

                    DialogInput dlg = new DialogInput();
                    dlg.setTitle(cc.getString(R.string.str_rename));
                    dlg.setContent(orgName);
                    dlg.setInputListener(renameListener);
                    dlg.show(cc.getSupportFragmentManager(), "res_rename");
                } else if (id == 3) {
                    String txt = "";
                    if (null != entity.data.url) {
                        txt = entity.data.url + "[[[" + cc.getString(R.string.str_sharing) + "  http://play.google.com/store/apps/details?id=" + cc.getPackageName() + "]]]";
                    } else {
                        txt = cc.getString(R.string.str_sharing)+"  http://play.google.com/store/apps/details?id=" + cc.getPackageName();
                    }
                    CL.ShareText(cc, "", txt);
                    FlurryAnalytics.OnShare("video");
                } else if (id == 4) {
                    CommonUtil.copyToClipboard(cc, entity.data.url);
                    CLToast.Show(cc, cc.getString(R.string.str_already_copy_clipboard), false);
                } else if (id == 5) {
                    // Builds a report with the link, the referer and the device language, version,
                    // model and brand, and lets the user pick an app through a chooser.
                    String toShare = entity.data.url;
                    String toReferer = entity.data.referer;
                    Intent it = new Intent(Intent.ACTION_SEND);
                    it.setType("text/plain");
                    it.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                    it.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    it.putExtra(Intent.EXTRA_TEXT, "url = " + toShare + " \n" + "y_url = " + toReferer + " \n" + "language = " + SystemUtil.getSystemLanguage() + " \n" + "version = " + SystemUtil.getSystemVersion() + " \n" + "model = " + SystemUtil.getSystemModel() + " \n" + "Brand = " + SystemUtil.getDeviceBrand() + " \n" + "content = " + cc.getString(R.string.str_report_url));
                    cc.startActivity(Intent.createChooser(it, cc.getString(R.string.str_setting_feedback_choose_hint)));
                } else if (id == 6) {
                    // Exports this one file, with the same folder pick and checks as the
                    // export-all popup, but the list holds only data.path.
                    Intent writeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    cc.startActivityForResult(writeIntent, 333, new CLActivity.EventResult() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK && null != data) {
                                Uri uri = data.getData();
                                DocumentFile toDoc = DocumentFile.fromTreeUri(cc, uri);
                                if (toDoc != null && toDoc.exists() && toDoc.isDirectory() && toDoc.canWrite()) {
                                    ArrayList<File> allFiles = new ArrayList<>();
                                    allFiles.add(new File(entity.data.path));

                                    DialogExport dialog = new DialogExport();
                                    dialog.setData(toDoc, allFiles);
                                    dialog.show(cc.getSupportFragmentManager(), "dialog_export");
                                }
                            }
                        }
                    });
                }
            }
        };
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == container) {
                    // Tapping the row that is already playing does nothing.
                    if (crtPlayItem == entity) return;

                    crtPlayItem = entity;
                    Render render = ((Render) Manager.ShareOne().getRender());
                    if (render != null) {
                        render.screenToNormal();
                        toNormalWH(render);

                        FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams)render.getLayoutParams();
                        rl.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        rl.height = videoItemHeight;
                        render.setX(0);
                        render.requestLayout();
                        render.setTitle(entity.data.name);
                        render.setVisibility(VISIBLE);
                        // Y is set last, after the player is made visible.
                        render.setY(offsetPlayerY());

                        // Headers are parsed from originUrl the same way as in the download row.
                        Map<String,String> listHead = new HashMap<>();
                        if (null != entity.data.originUrl && entity.data.originUrl.length() > 0) {
                            String[] defs = CommonUtil.splitString(entity.data.originUrl, "[this<>map<>list]", false);
                            if (defs != null) {
                                if (defs.length > 1) {
                                    for (int i = 0; i < defs.length; i++) {
                                        String[] vs = CommonUtil.splitString(defs[i], "[=+v+=]", false);
                                        listHead.put(vs[0], vs[1]);
                                    }
                                } else if (entity.data.originUrl.contains("[=+v+=]")) {
                                    String[] vs = CommonUtil.splitString(entity.data.originUrl, "[=+v+=]", false);
                                    listHead.put(vs[0], vs[1]);
                                }
                            }
                        }
                        // File rows play from the local path, and headers from originUrl are still
                        // passed.
                        Manager.ShareOne().start(entity.data.path, listHead);
                        render.notifyStartPlay(true);
                        Render.playerPauseItem = entity;
                        Render.crtPlayerListItem = entity;
                        int cc = rvList.getChildCount();
                        for (int i=0;i<cc;i++) {
                            View clearPlay = rvList.getChildAt(i).findViewById(R.id.holder_play);
                            if (null != clearPlay) clearPlay.setVisibility(VISIBLE);
                        }
                        btnPlay.setVisibility(GONE);
                    }
                } else if (view==btnMenu) {
                    PopMenuRight pop = new PopMenuRight();
                    pop.addTextMenuItem(1, cc.getString(R.string.str_delete));
                    pop.addTextMenuItem(2, cc.getString(R.string.str_rename));
                    pop.addTextMenuItem(3, cc.getString(R.string.str_shared));
                    // Copy link and report need a link, so items 4 and 5 are added only when url
                    // is non-null. Export (6) needs Global.IsAndroid10().
                    if (null != entity.data.url) {
                        pop.addTextMenuItem(4, cc.getString(R.string.str_webview_menu_copy_url));
                        pop.addTextMenuItem(5, cc.getString(R.string.str_setting_feedback));
                    }
                    if (Global.IsAndroid10())
                        pop.addTextMenuItem(6, cc.getString(R.string.str_export));
                    pop.setListener(menuListener);
                    if (!cc.isRTL()) {
                        pop.show(rvList, btnMenu, Gravity.TOP | Gravity.RIGHT , 0, 0);
                    } else {
                        pop.show(rvList, btnMenu, Gravity.TOP | Gravity.LEFT, 0, 0);
                    }
                }
            }
        };

        /**
         * Renames the file inside Global.DirMedia and keeps the old extension. Empty input or an
         * unchanged base name does nothing.
         */
        private DialogInput.InputEvent renameListener = new DialogInput.InputEvent() {
            @Override
            public void onInput(String newName) {
                String orgName = entity.data.name.subSequence(0, entity.data.name.lastIndexOf('.')).toString();
                if (!TextUtils.isEmpty(newName) && !TextUtils.equals(newName, orgName)) {
                    String orgFullName = entity.data.name;
                    // Example: name clip.mp4 with input trip gives trip.mp4. The extension is
                    // taken from the last dot, so clip.v2.mp4 renamed to a keeps .mp4.
                    newName = newName+""+entity.data.name.substring(entity.data.name.lastIndexOf('.'));

                    // Both files are resolved in Global.DirMedia by name, not from data.path.
                    File org = new File(Global.DirMedia, orgFullName);
                    File target = new File(Global.DirMedia, newName);

                    // An existing target name is refused with a toast; otherwise the entity's name
                    // and path are updated only if the rename works.
                    if (target.exists()) {
                        CLToast.Show(cc, cc.getString(R.string.str_file_name_exist), true);
                    } else if (org.exists() && org.renameTo(target)) {
                        entity.data.name = newName;
                        entity.data.path = target.getAbsolutePath();
                        tvTitle.setText(entity.data.name);
                    }
                }
            }

            @Override
            public void onCancel(String text) {

            }
        };
    }

    /**
     * Row for a local audio file (type 12). It loads no cover and its bind does not reset the play
     * icon. Its menu can delete, rename, share, copy the link and export.
     */
    private class AFileHolder extends BaseHolder {
        private LinearLayout root;
        private FrameLayout container;
        private ImageView cover;
        private ImageView btnPlay;
        private TextView tvTitle;
        private FrameLayout bottomBar;
        private TextView tvDate;
        private TextView tvInfo;
        private ImageView btnMenu;

        public AFileHolder(View view) {
            super(view);
            root = (LinearLayout)view;
            container = root.findViewById(R.id.holder_container);
            cover = root.findViewById(R.id.holder_cover);
            btnPlay =  root.findViewById(R.id.holder_play);
            tvTitle = root.findViewById(R.id.holder_title);
            bottomBar = root.findViewById(R.id.holder_bottom_bar);
            tvDate = root.findViewById(R.id.holder_date);
            tvInfo = root.findViewById(R.id.holder_info);
            btnMenu = root.findViewById(R.id.holder_menu);

            container.setOnClickListener(clickListener);
            btnMenu.setOnClickListener(clickListener);
            onTheme();
        }

        private void onTheme() {
            ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            root.findViewById(R.id.holder_bottom_bar).setBackgroundColor(entity.resMediaBarColor);
            tvDate.setTextColor(entity.textColor);
            tvInfo.setTextColor(entity.textColor2);
        }

        @Override
        public void bind(ResourceEntity entity) {
            this.entity = entity;
            tvTitle.setText(this.entity.data.name);

            if (this.entity.data.date == 0)
                this.entity.data.date = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            tvDate.setText(formatter.format(new Date(this.entity.data.date)));
            tvInfo.setText(CommonUtil.formatFileSize(this.entity.data.length));
        }

        private PopMenuRight.EventListener menuListener = new PopMenuRight.EventListener() {
            @Override
            public void onClick(int id) {
                if (id == 1) {
                    DialogConfirm dlg = new DialogConfirm();
                    dlg.setMsgWithCallback(cc.getString(R.string.str_confirm_item), new DialogConfirm.ConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            // Here the row is removed only when the file existed and was deleted;
                            // otherwise the dialog closes with nothing changed.
                            File f = new File(entity.data.path);
                            if (f.exists() && f.delete()) {
                                datas.remove(entity);
                                adapter.notifyDataSetChanged();

                                Render render = ((Render) Manager.ShareOne().getRender());
                                if (render != null) {
                                    render.updatePlayerList(datas);
                                    if (crtPlayItem == entity
                                            && render.getVisibility() == VISIBLE) {
                                        render.close();
                                    }
                                }
                                if(null != entity.data && null != entity.data.thumb){
                                    File file = new File(Global.DirVideoThumbCache, entity.data.thumb);
                                    if(file.exists())
                                        file.delete();
                                }
                                if (null == datas || datas.size() == 0) {
                                    mEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dlg.show(cc.getSupportFragmentManager(), "dialog_del");
                } else if (id == 2) {
                    // Same rename flow as the video file row.
                    String orgName = entity.data.name.subSequence(0, entity.data.name.lastIndexOf('.')).toString();

                    DialogInput dlg = new DialogInput();
                    dlg.setTitle(cc.getString(R.string.str_rename));
                    dlg.setContent(orgName);
                    dlg.setInputListener(renameListener);
                    dlg.show(cc.getSupportFragmentManager(), "res_rename");
                } else if (id == 3) {
                    String txt = "";
                    if (null != entity.data.url) {
                        txt = entity.data.url + "[[[" + cc.getString(R.string.str_sharing) + "  http://play.google.com/store/apps/details?id=" + cc.getPackageName() + "]]]";
                    } else {
                        txt = cc.getString(R.string.str_sharing)+"  http://play.google.com/store/apps/details?id=" + cc.getPackageName();
                    }
                    CL.ShareText(cc, "", txt);
                    FlurryAnalytics.OnShare("music");
                } else if (id == 4) {
                    CommonUtil.copyToClipboard(cc, entity.data.url);
                    CLToast.Show(cc, cc.getString(R.string.str_already_copy_clipboard), false);
                } else if (id == 6) {
                    // Exports only this file, after the same checks on the picked folder.
                    Intent writeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    cc.startActivityForResult(writeIntent, 333, new CLActivity.EventResult() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK && null != data) {
                                Uri uri = data.getData();
                                DocumentFile toDoc = DocumentFile.fromTreeUri(cc, uri);
                                if (toDoc != null && toDoc.exists() && toDoc.isDirectory() && toDoc.canWrite()) {
                                    ArrayList<File> allFiles = new ArrayList<>();
                                    allFiles.add(new File(entity.data.path));

                                    DialogExport dialog = new DialogExport();
                                    dialog.setData(toDoc, allFiles);
                                    dialog.show(cc.getSupportFragmentManager(), "dialog_export");
                                }
                            }
                        }
                    });
                }
            }
        };
        /**
         * Plays the file inline at music-row height with notifyStartPlay(false). This holder does
         * not set the player listener again.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == container) {
                    if (crtPlayItem == entity) return;

                    crtPlayItem = entity;
                    final Render render = ((Render) Manager.ShareOne().getRender());
                    if (render != null) {
                        render.screenToNormal();
                        toNormalWH(render);
                        render.setTitle(entity.data.name);

                        FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams)render.getLayoutParams();
                        rl.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        rl.height = musicItemHeight;
                        render.setX(0);
                        render.requestLayout();
                        render.setVisibility(VISIBLE);
                        render.setY(offsetPlayerY());

                        Map<String,String> listHead = new HashMap<>();
                        if (null != entity.data.originUrl && entity.data.originUrl.length() > 0) {
                            String[] defs = CommonUtil.splitString(entity.data.originUrl, "[this<>map<>list]", false);
                            if (defs != null) {
                                if (defs.length > 1) {
                                    for (int i = 0; i < defs.length; i++) {
                                        String[] vs = CommonUtil.splitString(defs[i], "[=+v+=]", false);
                                        listHead.put(vs[0], vs[1]);
                                    }
                                } else if (entity.data.originUrl.contains("[=+v+=]")) {
                                    String[] vs = CommonUtil.splitString(entity.data.originUrl, "[=+v+=]", false);
                                    listHead.put(vs[0], vs[1]);
                                }
                            }
                        }
                        Manager.ShareOne().start(entity.data.path, listHead);
                        render.notifyStartPlay(false);
                        Render.playerPauseItem = entity;
                        Render.crtPlayerListItem = entity;
                        int cc = rvList.getChildCount();
                        for (int i=0;i<cc;i++) {
                            View clearPlay = rvList.getChildAt(i).findViewById(R.id.holder_play);
                            if (null != clearPlay) clearPlay.setVisibility(VISIBLE);
                        }
                        btnPlay.setVisibility(GONE);
                    }
                } else if (view == btnMenu) {
                    PopMenuRight pop = new PopMenuRight();
                    pop.addTextMenuItem(1, cc.getString(R.string.str_delete));
                    pop.addTextMenuItem(2, cc.getString(R.string.str_rename));
                    pop.addTextMenuItem(3, cc.getString(R.string.str_shared));
                    if(null != entity.data.url)
                        pop.addTextMenuItem(4, cc.getString(R.string.str_webview_menu_copy_url));
                    // Export needs Global.IsAndroid10(). Audio rows have no report item.
                    if(Global.IsAndroid10())
                    pop.addTextMenuItem(6, cc.getString(R.string.str_export));
                    pop.setListener(menuListener);
                    if (!cc.isRTL()) {
                        pop.show(rvList, btnMenu, Gravity.TOP | Gravity.RIGHT , 0, 0);
                    } else {
                        pop.show(rvList, btnMenu, Gravity.TOP | Gravity.LEFT, 0, 0);
                    }
                }
            }
        };

        /**
         * Same rules as the video rename: the extension is kept, an existing name is refused with
         * a toast, and the entity changes only after renameTo succeeds.
         */
        private DialogInput.InputEvent renameListener = new DialogInput.InputEvent() {
            @Override
            public void onInput(String newName) {
                String orgName = entity.data.name.subSequence(0, entity.data.name.lastIndexOf('.')).toString();
                if (!TextUtils.isEmpty(newName) && !TextUtils.equals(newName, orgName)) {
                    String orgFullName = entity.data.name;
                    newName = newName+""+entity.data.name.substring(entity.data.name.lastIndexOf('.'));

                    File org = new File(Global.DirMedia, orgFullName);
                    File target = new File(Global.DirMedia, newName);
                    if (target.exists()) {
                        CLToast.Show(cc, cc.getString(R.string.str_file_name_exist), true);
                    } else {
                        if (org.exists() && org.renameTo(target)) {
                            entity.data.name = newName;
                            entity.data.path = target.getAbsolutePath();
                            tvTitle.setText(entity.data.name);
                        }
                    }
                }
            }

            @Override
            public void onCancel(String text) {
            }
        };
    }

    /**
     * Row for an audio download (type 11). It has the DLView button but no tip text or thin
     * progress bar, so state 1005 has no display of its own here.
     */
    private class DLAHolder extends BaseHolder {
        private LinearLayout root;
        private FrameLayout container;
        private ImageView cover;
        private ImageView btnPlay;
        private TextView tvTitle;
        private FrameLayout bottomBar;
        private TextView tvDate;
        private TextView tvInfo;
        private ImageView btnMenu;

        private DLView dlView;

        public DLAHolder(View view) {
            super(view);
            root = (LinearLayout)view;
            container = root.findViewById(R.id.holder_container);
            cover = root.findViewById(R.id.holder_cover);
            btnPlay =  root.findViewById(R.id.holder_play);
            tvTitle = root.findViewById(R.id.holder_title);
            bottomBar = root.findViewById(R.id.holder_bottom_bar);
            tvDate = root.findViewById(R.id.holder_date);
            tvInfo = root.findViewById(R.id.holder_info);
            btnMenu = root.findViewById(R.id.holder_menu);

            dlView = new DLView(root.getContext());
            int wh = CL.DipToPix(root.getContext(), 50);
            dlView.setLayoutParams(CL.GetFLLP(wh,wh, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0,0,CL.DipToPix(root.getContext(),12),0));
            container.addView(dlView);

            dlView.setEventer(eventer);
            container.setOnClickListener(clickListener);
            btnMenu.setOnClickListener(clickListener);
            onTheme();
        }

        private void onTheme() {
            ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            root.findViewById(R.id.holder_bottom_bar).setBackgroundColor(entity.resMediaBarColor);
            tvDate.setTextColor(entity.textColor);
            tvInfo.setTextColor(entity.textColor2);
        }

        /**
         * Same state mapping as the video download row, without the 1005 branch and without a
         * cover.
         */
        @Override
        public void bind(ResourceEntity entity) {
            this.entity = entity;
            tvTitle.setText(this.entity.data.name);
            if (this.entity.data.state == 1001) {
                dlView.setState(1003);
            }
            else if (this.entity.data.state == 1002) {
                dlView.setState(1001);
            }
            else if (this.entity.data.state == 1004) {
                dlView.setState(1002);
            }
            dlView.updateProgress(this.entity.data.progress,this.entity.data.speed);

            if (this.entity.data.date == 0)
                this.entity.data.date = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            tvDate.setText(formatter.format(new Date(this.entity.data.date)));
            if (this.entity.data.category != 2002) {
                tvInfo.setText(CommonUtil.formatFileSize(this.entity.data.length));
            } else {
                tvInfo.setText("");
            }
        }

        public void updateProgress(float progress,String speed) {
            this.entity.data.progress = progress;
            this.entity.data.speed = speed;
            dlView.updateProgress(this.entity.data.progress,this.entity.data.speed);
        }

        public void updateLength() {
            if (this.entity.data.category != 2002) {
                tvInfo.setText(CommonUtil.formatFileSize(this.entity.data.length));
            } else {
                tvInfo.setText("");
            }
        }

        public void updateState(int state) {
            this.entity.data.state = state;
            if (this.entity.data.state == 1001) {
                dlView.setState(1003);
            }
            else if (this.entity.data.state == 1002) {
                dlView.setState(1001);
            }
            else if (this.entity.data.state == 1004) {
                dlView.setState(1002);
            }
        }

        /**
         * Same start and stop rules as the video download row: ignored while playing, 1002
         * ignored, limit download_max + 1, and the waiting state set at once.
         */
        private DLView.Eventer eventer = new DLView.Eventer() {
            @Override
            public void onClick(int state) {
                if (crtPlayItem == entity) return;

                if (state == 1002) {
                    //等待操作无效
                    return;
                } else if (state == 1001) {
                    if (AcyMy.CheckNetworkBeforeDownload(cc)) return;


                    if (!Global.MobileDownloadSwitch && Global.MobileDownloadHint && CL.GetNetWorkState(cc) == 2) {

                        DialogConfirm dlg = new DialogConfirm();
                        dlg.setMsgWithCallback(cc.getString(R.string.str_mobile_network_tips), new DialogConfirm.ConfirmEvent() {
                            @Override
                            public void onConfirm() {
                                CMProxy.SendDisableMobileDownloadHint();

                                Object[] ping = IPCParamsTool.ParseParams(ClientIPC.Query(Global.CMD_DOWNLOAD,"query_download_max", IPCParamsTool.AssembleParams(entity.data.type)));
                                int nq = (int) ping[0];
                                if (nq >= SPHelper.getInt("download_max", 4) + 1) {
                                    CLToast.Show(cc, cc.getString(R.string.str_download_max_tip), true);
                                    return;
                                }
                                ClientIPC.Request(Global.CMD_DOWNLOAD, "start_download", DLEntity.Assemble(entity.data));
                                entity.data.state = 1004;
                                dlView.setState(1002);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        dlg.show(cc.getSupportFragmentManager(), "wifi_confirm");
                        return;
                    }

                    Object[] ping = IPCParamsTool.ParseParams(ClientIPC.Query(Global.CMD_DOWNLOAD,"query_download_max", IPCParamsTool.AssembleParams(entity.data.type)));
                    int nq = (int) ping[0];
                    if (nq >= SPHelper.getInt("download_max", 4) + 1) {
                        CLToast.Show(cc, cc.getString(R.string.str_download_max_tip), true);
                        return;
                    }
                    ClientIPC.Request(Global.CMD_DOWNLOAD, "start_download", DLEntity.Assemble(entity.data));
                } else if (state == 1003) {
                    ClientIPC.Request(Global.CMD_DOWNLOAD, "stop_download", DLEntity.Assemble(entity.data));
                }
                //立即切换为等待状态
                entity.data.state = 1004;
                dlView.setState(1002);
            }
        };

        /**
         * Menu for audio downloads: 1 deletes through the download side, 3 shares and 4 copies the
         * link. A successful delete removes the row but leaves the thumbnail cache and the empty
         * view as they are.
         */
        private PopMenuRight.EventListener menuListener = new PopMenuRight.EventListener() {
            @Override
            public void onClick(int id) {
                if (id == 1) {
                    DialogConfirm dlg = new DialogConfirm();
                    dlg.setMsgWithCallback(cc.getString(R.string.str_confirm_item), new DialogConfirm.ConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            Object[] rs = IPCParamsTool.ParseParams(ClientIPC.Query(Global.CMD_DOWNLOAD,"delete", DLEntity.Assemble(entity.data)));
                            if (rs != null && rs.length == 1 && rs[0] instanceof Integer && ((int)rs[0]) == 200) {
                                datas.remove(entity);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dlg.show(cc.getSupportFragmentManager(), "confirm");
                } else if (id == 3) {
                    String txt = "";
                    if (null != entity.data.url) {
                        txt = entity.data.url + "[[[" + cc.getString(R.string.str_sharing) + "  http://play.google.com/store/apps/details?id=" + cc.getPackageName() + "]]]";
                    } else {
                        txt = cc.getString(R.string.str_sharing)+"  http://play.google.com/store/apps/details?id=" + cc.getPackageName();
                    }
                    CL.ShareText(cc, "", txt);
                    FlurryAnalytics.OnShare("url");
                } else if ( id == 4) {
                    CommonUtil.copyToClipboard(cc, entity.data.url);
                    CLToast.Show(cc, cc.getString(R.string.str_already_copy_clipboard), false);
                }
            }
        };

        /**
         * Plays the download's url inline at music-row height and sets fullSmallListener on the
         * player again.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == container) {
                    if (crtPlayItem == entity) return;

                    crtPlayItem = entity;
                    final Render render = ((Render) Manager.ShareOne().getRender());
                    if (render != null) {
                        render.screenToNormal();
                        toNormalWH(render);

                        FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams)render.getLayoutParams();
                        rl.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        rl.height = musicItemHeight;
                        render.setX(0);
                        render.requestLayout();
                        render.setVisibility(VISIBLE);
                        render.setY(offsetPlayerY());

                        render.setPlayerListener(fullSmallListener);
                        render.setTitle(entity.data.name);
                        Map<String,String> listHead = new HashMap<>();
                        if (null != entity.data.originUrl && entity.data.originUrl.length() > 0) {
                            String[] defs = CommonUtil.splitString(entity.data.originUrl, "[this<>map<>list]", false);
                            if (defs != null) {
                                if (defs.length > 1) {
                                    for (int i = 0; i < defs.length; i++) {
                                        String[] vs = CommonUtil.splitString(defs[i], "[=+v+=]", false);
                                        listHead.put(vs[0], vs[1]);
                                    }
                                } else if (entity.data.originUrl.contains("[=+v+=]")) {
                                    String[] vs = CommonUtil.splitString(entity.data.originUrl, "[=+v+=]", false);
                                    listHead.put(vs[0], vs[1]);
                                }
                            }
                        }
                        Manager.ShareOne().start(entity.data.url, listHead);
                        render.notifyStartPlay(false);
                        Render.playerPauseItem = entity;
                        Render.crtPlayerListItem = entity;
                        int cc = rvList.getChildCount();
                        for (int i=0;i<cc;i++) {
                            View clearPlay = rvList.getChildAt(i).findViewById(R.id.holder_play);
                            if (null != clearPlay) clearPlay.setVisibility(VISIBLE);
                        }
                        btnPlay.setVisibility(GONE);
                    }
                } else if (view==btnMenu) {
                    PopMenuRight pop = new PopMenuRight();
                    pop.addTextMenuItem(1, cc.getString(R.string.str_delete));
                    pop.addTextMenuItem(3, cc.getString(R.string.str_shared));
                    if(null != entity.data.url)
                        pop.addTextMenuItem(4, cc.getString(R.string.str_webview_menu_copy_url));
                    pop.setListener(menuListener);
                    if (!cc.isRTL()) {
                        pop.show(rvList, btnMenu, Gravity.TOP | Gravity.RIGHT , 0, 0);
                    } else {
                        pop.show(rvList, btnMenu, Gravity.TOP | Gravity.LEFT, 0, 0);
                    }
                }
            }
        };
    }

    /**
     * Keeps an inline player on top of the playing row while the list scrolls.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

        }

        // Acts only in normal mode with something playing; small and full screen are left alone.
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            Render render = ((Render) Manager.ShareOne().getRender());
            //未播放或不在正常屏状态
            if (render == null || !render.isNormalScreen() || crtPlayItem == null) return;

            BaseHolder baseHolder = null;
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            // When no row is laid out there is nothing to align.
            if (start == RecyclerView.NO_POSITION && end == RecyclerView.NO_POSITION)
                return;

            for (;start<=end;start++) {
                baseHolder = (BaseHolder)recyclerView.findViewHolderForLayoutPosition(start);
                if (baseHolder == null)
                    continue;
                if (baseHolder.entity != null && baseHolder.entity == crtPlayItem)
                    break;
                baseHolder = null;
            }
            // If the playing row is not laid out, the player stays where it is;
            // onViewDetachedFromWindow switches it to small mode.
            if (null == baseHolder) return;

            // Only Y moves, following the row's offset: scrolling the row up 40 px moves the
            // player up 40 px.
            render.setY(baseHolder.offsetPlayerY());
        }
    };

    /**
     * Runs on its own thread. It lists Global.DirMedia, builds rows for known video and audio
     * extensions, creates missing video thumbnails and rebuilds the share link store. It then
     * merges the rows into datas on the UI thread.
     */
    private Runnable scaner = new Runnable() {
        @Override
        public void run() {
            // Saved share links for types 1 and 2, keyed by length_lastModified; the map may be
            // null.
            HashMap<String, String> shareList = shareModel.getShareList(new int[]{1, 2});
            HashMap<String, String> newResShareList = new HashMap<>();
            HashMap<String, String> newAudioShareList = new HashMap<>();

            // Only the top level of the folder is read, and directories found there are skipped
            // below.
            File[] allFiles = Global.DirMedia.listFiles();
            // With nothing in the folder, the UI part only removes the spinner and does the
            // empty-view handshake; no rows are added.
            if (null == allFiles || allFiles.length == 0) {
                cc.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity is going away, the spinner is only hidden, not removed.
                        if (cc.isDestroyed() || cc.isFinishing()){
                            waiter.setVisibility(GONE);
                            return;
                        }
                        waiter.setVisibility(GONE);
                        // The spinner is removed on a later message rather than right away.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                MyMedia.this.removeView(waiter);
                            }
                        });
                        if (isRecHalf) {
                            if (null == datas || datas.size() == 0) {
                                mEmpty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            isRecHalf = true;
                        }
                    }
                });
                return;
            }
            // Newest first by modification time; files with equal times compare as equal.
            Arrays.sort(allFiles, new Comparator<File>() {
                @Override
                public int compare(File source, File target) {
                    return Long.compare(target.lastModified(), source.lastModified());
                }
            });

            // Rows are collected here, off the UI thread, and datas is touched only inside
            // runOnUiThread.
            final ArrayList<ResourceEntity> toAdd = new ArrayList<ResourceEntity>();
            if (allFiles.length > 0) {
                // isStopScan is checked before every file, so a stop takes effect between files.
                for (int i=0;!isStopScan && i<allFiles.length;i++) {
                    File f = allFiles[i];
                    if(f.isDirectory()){
                        continue;
                    }
                    // Extension matching ignores case, so MOVIE.MP4 counts as video. Files with
                    // other extensions get no row.
                    String fn = f.getName().toLowerCase();
                    if (fn.endsWith(".mp4") || fn.endsWith(".3gp") || fn.endsWith(".3gpp") || fn.endsWith(".ts") || fn.endsWith(".mkv") || fn.endsWith(".webm")) {
                        DLEntity entity = new DLEntity();
                        entity.name = f.getName();
                        entity.path = f.getAbsolutePath();
                        entity.length = f.length();
                        entity.date = f.lastModified();

                        // The cache name is "v" + lastModified + length: modified at 123 with
                        // length 5000 gives v1235000. The path is stored even when no thumbnail
                        // can be made.
                        File thumb = new File(Global.DirVideoThumbCache, "v" + f.lastModified() + f.length());
                        entity.thumb = thumb.getAbsolutePath();
                        if (!thumb.exists()) {
                            // A thumbnail is made only when the cache file is missing. A video
                            // that yields no frame gets no file and is tried again on the next
                            // scan.
                            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(entity.path, MediaStore.Video.Thumbnails.MINI_KIND);
                            if (bmp != null && (!bmp.isRecycled())) {
                                // On a write failure the row is listed without its cover and
                                // the scan goes on.
                                try (FileOutputStream out = new FileOutputStream(thumb)) {
                                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                                } catch (Exception e) {
                                } finally {
                                    // The bitmap is recycled after writing, whether or not the
                                    // write worked.
                                    if (!bmp.isRecycled())
                                        bmp.recycle();
                                }
                            }
                        }

                        // Video files become type 2 rows, so they use VFileHolder.
                        ResourceEntity re = new ResourceEntity();
                        re.type = 2;
                        re.data = entity;

                        File nf = new File(entity.path);
                        // The share key is length + "_" + lastModified: 5000 bytes modified at 123
                        // gives 5000_123. A link saved under that key is attached to the row and
                        // kept for the rewrite below.
                        String shareKey = nf.length() + "_" + nf.lastModified();
                        entity.url = (null != shareList) ? shareList.get(shareKey) : null;
                        toAdd.add(re);
                        if (null != entity.url) newResShareList.put(shareKey, entity.url);
                    } else if (fn.endsWith(".mp3") || fn.endsWith(".m4a") || fn.endsWith(".ogg") || fn.endsWith(".wav") || fn.endsWith(".aac") || fn.endsWith(".flac")) {
                        DLEntity entity = new DLEntity();
                        entity.name = f.getName();
                        entity.path = f.getAbsolutePath();
                        entity.length = f.length();
                        entity.date = f.lastModified();

                        ResourceEntity re = new ResourceEntity();
                        // Audio files become type 12 rows with no thumbnail.
                        re.type = 12;
                        re.data = entity;

                        File nf = new File(entity.path);
                        String shareKey = nf.length() + "_" + nf.lastModified();
                        entity.url = (null != shareList) ? shareList.get(shareKey) : null;
                        toAdd.add(re);
                        // Audio links go to their own map because they are saved under type 2,
                        // while video links are saved under type 1.
                        if (null != entity.url) newAudioShareList.put(shareKey, entity.url);
                    }
                }
            }
            // Links for types 1 and 2 are replaced with only those of files found in this scan, so
            // links of deleted files are dropped. A stopped scan leaves them untouched.
            if (!isStopScan) {
                shareModel.deleteFromType(new int[]{1, 2});
                for (Map.Entry<String, String> entry : newResShareList.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    shareModel.insert(key, value, 1);
                }
                for (Map.Entry<String, String> entry : newAudioShareList.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    shareModel.insert(key, value, 2);
                }
            }
            // A stop after the loop only clears the spinner, and the collected rows are thrown
            // away.
            if (isStopScan) {
                cc.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cc.isDestroyed() || cc.isFinishing()){
                            waiter.setVisibility(GONE);
                            return;
                        }
                        waiter.setVisibility(GONE);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                MyMedia.this.removeView(waiter);
                            }
                        });
                    }
                });
                return;
            }
            cc.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cc.isDestroyed() || cc.isFinishing()){
                        waiter.setVisibility(GONE);
                        return;
                    }
                    waiter.setVisibility(GONE);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            MyMedia.this.removeView(waiter);
                        }
                    });
					CL.CLOGI("Eddy datas data = "+datas.size());
                    for(int i =0;i<datas.size();i++){
                        CL.CLOGI("Eddy datas data state i= "+i+"==="+datas.get(i).data.state);
                    }
                    // File rows go after any download rows already in datas.
                    datas.addAll(toAdd);
                    adapter.notifyDataSetChanged();

                    // The player's static list is replaced with the file rows only; download rows
                    // are not in it.
                    Render.playerDatas = new ArrayList<>();
                    Render.playerDatas.addAll(toAdd);

                    if(isRecHalf) {
                        if (null == datas || datas.size() == 0) {
                            mEmpty.setVisibility(View.VISIBLE);
                        }
                    }else{
                        isRecHalf = true;
                    }
                }
            });
        }
    };

    /**
     * Adapter over datas. The row type is the view type, so each of 1, 2, 11 and 12 gets its own
     * holder class.
     */
    private class AdapterForList extends RecyclerView.Adapter<BaseHolder> {
        @Override
        public int getItemViewType(int position) {
            return datas.get(position).type;
        }

        @NonNull
        @Override
        public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return createDLHolder(viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
            // bind is also called again from onViewAttachedToWindow.
            holder.bind(datas.get(position));
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull BaseHolder holder) {
            // When the playing row leaves the window while the player is inline, the player
            // becomes the corner window.
            Render render = ((Render) Manager.ShareOne().getRender());
            if (null != render && null != crtPlayItem
                    && render.isNormalScreen())
            {
                if (null != holder.entity && holder.entity == crtPlayItem) {
                    render.screenToSmall();
                    toSmallWH(render);
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull BaseHolder holder) {
            // When the playing row comes back while the player is in the corner, the player
            // returns to normal mode over that row, with its height set by row type.
            Render render = ((Render) Manager.ShareOne().getRender());
            if (null != render && null != crtPlayItem
                    && render.isSmallScreen())
            {
                if (null != holder.entity &&  holder.entity == crtPlayItem) {
                    render.screenToNormal();
                    toNormalWH(render);

                    FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) render.getLayoutParams();
                    rl.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    if (holder.entity.type == 1 || holder.entity.type == 2)
                        rl.height = videoItemHeight;
                    else if (holder.entity.type == 11 || holder.entity.type == 12)
                        rl.height = musicItemHeight;
                    render.setX(0);
                    render.setY(holder.offsetPlayerY());
                    render.requestLayout();
                }
            }
            // Every row shows its play icon again when attached, including the playing one.
            View vOfPlay = holder.itemView.findViewById(R.id.holder_play);
            if (null != vOfPlay) vOfPlay.setVisibility(VISIBLE);
            // Rebinds from the row's layout position on each attach, after the player has been
            // placed.
            holder.bind(datas.get(holder.getLayoutPosition()));//方法重写之后一定要绑定
        }

        @Override
        public int getItemCount() {
            if (datas == null) return 0;
            return datas.size();
        }

        @Override
        public void onViewRecycled(@NonNull BaseHolder holder) {
            super.onViewRecycled(holder);
        }

        /**
         * Type 1 gives DLVHolder and 2 gives VFileHolder, both on the video layout at
         * videoItemHeight. Type 11 gives DLAHolder and 12 gives AFileHolder, both on the music
         * layout at musicItemHeight. Each root is full width with wrapped height (-1, -2).
         */
        private BaseHolder createDLHolder(int type) {
            if (type == 1) {
                View v = LayoutInflater.from(cc).inflate(R.layout.holder_video, null);
                DLVHolder holder = new DLVHolder(v);
                holder.root.setLayoutParams(new RecyclerView.LayoutParams(-1,-2));
                holder.container.setLayoutParams(new LinearLayout.LayoutParams(-1,videoItemHeight));
                return holder;
            } else if(type == 2){
                View v = LayoutInflater.from(cc).inflate(R.layout.holder_video,null);
                VFileHolder holder = new VFileHolder(v);
                holder.root.setLayoutParams(new RecyclerView.LayoutParams(-1,-2));
                holder.container.setLayoutParams(new LinearLayout.LayoutParams(-1,videoItemHeight));
                return holder;
            } else if (type == 11) {
                View v = LayoutInflater.from(cc).inflate(R.layout.holder_music, null);
                DLAHolder holder = new DLAHolder(v);
                holder.root.setLayoutParams(new RecyclerView.LayoutParams(-1,-2));
                holder.container.setLayoutParams(new LinearLayout.LayoutParams(-1,musicItemHeight));
                return holder;
            } else if (type == 12) {
                View v = LayoutInflater.from(cc).inflate(R.layout.holder_music, null);
                AFileHolder holder = new AFileHolder(v);
                holder.root.setLayoutParams(new RecyclerView.LayoutParams(-1,-2));
                holder.container.setLayoutParams(new LinearLayout.LayoutParams(-1,musicItemHeight));
                return holder;
            }
            return null;
        }
    }
}
