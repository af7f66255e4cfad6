/*
 * Shows a dialog listing sniffed media results, where the user can play, delete or download each
 * row. Video rows can pick a resolution and go through a speed-download menu that depends on
 * subscription, trial count or available ads; music rows download directly. Each download builds a
 * DLEntity, sends it over ClientIPC as "add_download", removes the row from the shared list and
 * reports the remaining count to the Eventer. The dialog closes once the list is empty. The reward
 * path keeps shared state: cur_entity and bEarned are set before an ad is shown and read by
 * onUserEarnedReward.
 */
package com.dratenex.browser.views;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.CMProxy;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.GoogleAdmob;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.StructUtils;
import com.dratenex.browser.affairs.bus.MenuBus;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.affairs.download.DLEntity;
import com.dratenex.browser.affairs.download.DLUtils;
import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.affairs.sniffer.SnifferResultEntity;
import com.dratenex.browser.primary.Global;
import com.dratenex.browser.utils.DialogMenu;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import gp.BillingActivity;

import java.util.ArrayList;
import java.util.Random;

import belderio.CL;
import belderio.CLActivity;
import belderio.CLDialog;
import belderio.widget.KProgressHUD.KProgressHUD;

/**
 * The dialog is its own reward listener: VideoHolder passes DialogDLSelector.this to the rewarded
 * ad show calls, so rewards come back through onUserEarnedReward on this instance.
 */
public class DialogDLSelector extends CLDialog implements OnUserEarnedRewardListener
{
    /**
     * Callbacks to the host. onPlay fires when a row's play button is tapped. onCount receives the
     * number of rows left after each removal, and 0 after a clear.
     */
    public interface Eventer
    {
        void onPlay(SnifferResultEntity entity);
        void onCount(int count);
    }

    /**
     * RecyclerView view types chosen in getItemViewType from the entity type: 101 maps to
     * TYPE_VIDEO and 102 maps to TYPE_MUSIC.
     */
    private static final int TYPE_VIDEO = 1001;
    private static final int TYPE_MUSIC = 1002;

    /**
     * Host activity, used for inflating rows, reading strings, showing ads and dialogs, and as the
     * context for MenuBus and network checks.
     */
    private FragmentActivity cc;
    /**
     * Becomes true when a reward is granted. It is cleared at the end of the outer download(int)
     * and whenever the speed-download menu opens. While it is true, the rewarded-ad paths return
     * early, so one reward does not start a second ad.
     */
    private boolean bEarned = false;

    private LinearLayout llRoot;
    private TextView tvTitle;
    private RecyclerView rvList;
    private TextView btnClear, btnClose;


    private Eventer listener;
    private AdapterForPreselector adapter;
    private ArrayList<SnifferResultEntity> datas;
    private KProgressHUD hud;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog. It is used
     * only to post the delayed HUD hide.
     */
    private Handler handler = new Handler();

    /**
     * Row targeted by the outer download(int). VideoHolder sets it before showing an ad, and the
     * reward callback reads it later, possibly after the list has changed.
     */
    private SnifferResultEntity cur_entity;

    public DialogDLSelector(FragmentActivity cc)
    {
        this.cc = cc;
    }

    /**
     * Called by the ad SDK when a reward is granted. It marks the grant, turns off the
     * mobile-network hint and starts a threadType 1 download of cur_entity.
     */
    @Override
    public void onUserEarnedReward(RewardItem item)
    {
        bEarned = true;
        CMProxy.SendDisableMobileDownloadHint();
        download(1);

    }

    private Runnable runnable1 = new Runnable(){
        @Override
        public void run() {
            // Removes any other pending copies of this runnable before hiding, so only one delayed
            // hide stays active.
            handler.removeCallbacks(runnable1);


            hideWait();

        }
    };

    /**
     * Schedules hideWait 30000 ms (30 s) later. The interstitial branch of the speed menu calls
     * it.
     */
    public void hideWaitTask()
    {
        if (handler != null)
        {
            handler.postDelayed(runnable1, 30000);
        }
    }

    public void showWait()
    {
        CL.CLOGI("Eddy showWait");
        // The HUD is created once and reused on later calls. It is not cancellable, so the back
        // key cannot close it; only hideWait does.
        if(hud == null)
        {
            hud = KProgressHUD.create(cc).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            hud.setCancellable(false);
        }
        if(hud != null)
        {
            hud.show();
        }

    }

    public void hideWait()
    {
        CL.CLOGI("Eddy hideWait");
        // Does nothing if showWait never created the HUD.
        if(hud != null)
        {
            hud.dismiss();
        }
    }

    /**
     * Accessors that let the host read or reset the reward flag from outside the dialog.
     */
    public boolean isbEarned() {
        return bEarned;
    }

    public void setbEarned(boolean bEarned) {
        this.bEarned = bEarned;
    }

    public void setCur_entity(SnifferResultEntity cur_entity)
    {
        this.cur_entity = cur_entity;
    }

    /**
     * Builds a DLEntity from cur_entity and queues it. threadType is 1 on the speed and reward
     * paths and 2 on the normal-speed path. The row is then removed and the count is reported. If
     * cur_entity is null or multiIndex is out of range, the exception lands in the catch below:
     * nothing is queued and the list stays as it was.
     */
    public void download(int threadType)
    {
        try {
            DLEntity entity = new DLEntity();
            entity.referer = cur_entity.referer;
            entity.type = cur_entity.type;
            entity.name = cur_entity.title;
            entity.format = cur_entity.format;
            entity.category = cur_entity.category;
            entity.originUrl = cur_entity.originUrl;
            entity.threadType = threadType;

            // With alternate resolutions, the URL comes from the entry at multiIndex. For example,
            // three entries with multiIndex 2 pick the third entry's url. Without them, realUrl is
            // used.
            if (cur_entity.multiResolutions != null && cur_entity.multiResolutions.size() > 0) {
                entity.url = cur_entity.multiResolutions.get(cur_entity.multiIndex).url;
            } else {
                entity.url = cur_entity.realUrl;
            }

            entity.length = cur_entity.length;

            // The ident is built from type, format, name, url and length, so it must be computed
            // after all of those fields are filled in.
            entity.ident = DLUtils.CreateIdent(entity.type, entity.format, entity.name, entity.url, entity.length);

            // Removes the row before the IPC request. If the request throws afterwards, the row is
            // already gone, and the catch only refreshes the adapter.
            datas.remove(cur_entity);
            adapter.notifyDataSetChanged();

            if (listener != null) {
                // The dialog closes when the last row goes. Both the close and the count report
                // happen only when a listener is set.
                if (datas.size() == 0) {
                    dismissAllowingStateLoss();
                }

                listener.onCount(datas.size());
            }

            // Sends the serialized entity to the download side. The red points then mark the nav
            // bar and the download menu as having something new.
            ClientIPC.Request(Global.CMD_DOWNLOAD, "add_download", DLEntity.Assemble(entity));
            MenuBus.ShowNavBottomBarMenuRedPoint(cc, true);
            MenuBus.ShowDownloadMenuRedPoint(cc, true);

            downloadStatistics(entity);
            // Clears the reward flag only after a successful queue, so a later ad can grant again.
            bEarned = false;

        }catch (Exception e)
        {
            // Any failure, for example a null list or entity, is swallowed here. Only the adapter
            // is refreshed so the rows match datas.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    public void setListener(Eventer listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast assumes the root of download_preselector is a LinearLayout. The clear and close
        // buttons are wired here, and their listeners live at the end of the class.
        llRoot = (LinearLayout) inflater.inflate(R.layout.download_preselector, container);
        tvTitle = llRoot.findViewById(R.id.dl_perselector_title);
        rvList = llRoot.findViewById(R.id.dl_perselector_recyclerview);
        btnClear = llRoot.findViewById(R.id.dl_perselector_clear);
        btnClear.setOnClickListener(listenerClear);
        btnClose = llRoot.findViewById(R.id.dl_perselector_close);
        btnClose.setOnClickListener(listenerClose);

        return llRoot;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created only here, after the views exist. A setDatas call made earlier
        // just stores the list, and the adapter reads it when it binds.
        adapter = new AdapterForPreselector();
        rvList.setLayoutManager(new LinearLayoutManager(cc));
        rvList.setAdapter(adapter);

        onTheme();
    }

    /**
     * Applies the current theme's dialog colours and backgrounds. It needs a created view, because
     * getView() and the text views must already be set.
     */
    public void onTheme()
    {
        ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());

        getView().setBackgroundResource(entity.dialogBgRes);

        tvTitle.setTextColor(entity.dialogTextColor);
        btnClear.setTextColor(entity.dialogBtnColor);
        btnClose.setTextColor(entity.dialogBtnColor);

        btnClear.setBackgroundResource(entity.dialogBtnBgRes);
        btnClose.setBackgroundResource(entity.dialogBtnBgRes);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The dialog does not outlive a pause. Allowing state loss avoids the exception that a
        // normal dismiss throws after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title and the decor background, so the themed background set in onTheme is
        // the only visible frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackground(null);

        return dialog;
    }

    /**
     * For the host to call after adding items to the list it passed to setDatas. The adapter reads
     * that same list object.
     */
    public void notifyAddNewDownloadItem()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the caller's list reference as is. Removals and clears made here change the caller's
     * list too.
     */
    public void setDatas(ArrayList<SnifferResultEntity> datas)
    {
        this.datas = datas;
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when downloading may go ahead. From Android 10 on it returns true without
     * checking permission or creating directories. Otherwise, a missing write permission makes it
     * return false at once while a prompt is shown, so the user has to tap download again after
     * granting.
     */
    public boolean checkSDCard()
    {
        if (Global.IsAndroid10())
        {
            return true;
        }

        CLActivity acy = (CLActivity) getActivity();

        if (!acy.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            DialogConfirm confirm = new DialogConfirm();
            confirm.setMsgWithCallback(cc.getString(R.string.str_permission), new DialogConfirm.ConfirmEvent() {
                @Override
                public void onConfirm() {
                    acy.goAppSetting();
                }

                @Override
                public void onCancel() {

                }
            });
            // A true rationale means the user denied before. The confirm dialog is shown, and
            // confirming opens the app settings page through goAppSetting.
            if (acy.checkPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                confirm.show(acy.getSupportFragmentManager(), "perm");
            }
            else
            {
                acy.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CLActivity.EventPermissions() {
                    @Override
                    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                        // Only one permission is requested, so exactly one result is expected. An
                        // empty result, as when the request is interrupted, does nothing.
                        if (grantResults.length == 1)
                        {
                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                            {
                                // After the grant, each directory is created if it is missing, and
                                // then the download side is asked to restart so it can use them.
                                if(!Global.DirRoot.exists())
                                {
                                    Global.DirRoot.mkdir();
                                }

                                if(!Global.DirMedia.exists())
                                {
                                    Global.DirMedia.mkdir();
                                }

                                if(!Global.DirPicture.exists())
                                {
                                    Global.DirPicture.mkdir();
                                }

                                if(!Global.DirOther.exists())
                                {
                                    Global.DirOther.mkdir();
                                }

                                if(!Global.DirVideoThumbCache.exists())
                                {
                                    Global.DirVideoThumbCache.mkdir();
                                }

                                if(!Global.DirLive.exists())
                                {
                                    Global.DirLive.mkdir();
                                }

                                ClientIPC.Request(Global.CMD_DOWNLOAD, "restart", null);
                            }
                            else if (!acy.checkPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                // Denied with no rationale means the system will not prompt again,
                                // so the user is sent to the app settings instead.
                                confirm.show(acy.getSupportFragmentManager(), "perm");
                            }
                        }
                    }
                });
            }
            return false;
        }

        // File.mkdir creates only the last path element. Creating DirRoot first matters if the
        // other directories sit inside it.
        if(!Global.DirRoot.exists())
        {
            Global.DirRoot.mkdir();
        }

        if(!Global.DirMedia.exists())
        {
            Global.DirMedia.mkdir();
        }

        if(!Global.DirPicture.exists())
        {
            Global.DirPicture.mkdir();
        }

        if(!Global.DirOther.exists())
        {
            Global.DirOther.mkdir();
        }

        if(!Global.DirVideoThumbCache.exists())
        {
            Global.DirVideoThumbCache.mkdir();
        }

        // The restart request is sent on every successful check, which means on every download tap
        // made while permission is held.
        ClientIPC.Request(Global.CMD_DOWNLOAD, "restart", null);
        return true;
    }

    /**
     * Reports a download to analytics. Type 101 counts as video, category 2002 is reported as
     * "m3u8" whatever its format, and type 102 counts as music. Other types are not reported.
     */
    private void downloadStatistics(DLEntity entity)
    {
        if (entity != null)
        {
            if (entity.type == 101)
            {
                if (entity.category == 2002)
                {
                    FlurryAnalytics.OnDownload("video", "m3u8");
                }
                else
                {
                    FlurryAnalytics.OnDownload("video", StructUtils.GetStringByFormat(entity.format, true));
                }
            }
            else if (entity.type == 102)
            {
                FlurryAnalytics.OnDownload("music", StructUtils.GetStringByFormat(entity.format, true));
            }
        }
    }

    /**
     * Reads the outer datas field directly on every call. getItemCount returns 0 while datas is
     * null.
     */
    private class AdapterForPreselector extends RecyclerView.Adapter<DownloadItemHolder>
    {
        @Override
        public int getItemViewType(int position)
        {
            // The view type depends only on each entity's type field. Any value other than 101 or
            // 102 yields -1.
            SnifferResultEntity entity = datas.get(position);
            if (entity.type == 101)
            {
                return TYPE_VIDEO;
            }
            else if (entity.type == 102)
            {
                return TYPE_MUSIC;
            }
            else
            {
                return -1;
            }
        }

        @Override
        public DownloadItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            DownloadItemHolder holder = null;
            View view = null;

            // Both row kinds inflate the same item layout. Only the holder subclass differs, and
            // it decides how the row binds and which buttons respond.
            switch (viewType)
            {
                case TYPE_VIDEO:
                {
                    view = LayoutInflater.from(cc).inflate(R.layout.download_preselector_item, parent, false);
                    holder = new VideoHolder(view);
                }break;
                case TYPE_MUSIC:
                {
                    view = LayoutInflater.from(cc).inflate(R.layout.download_preselector_item, parent, false);
                    holder = new MusicHolder(view);
                }break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(DownloadItemHolder holder, int position)
        {
            // The base holder's bind is empty, so each subclass provides the actual binding.
            holder.bind(position);
        }

        @Override
        public int getItemCount()
        {
            return datas == null? 0 : datas.size();
        }
    }

    private class DownloadItemHolder extends RecyclerView.ViewHolder
    {
        public DownloadItemHolder(View itemView)
        {
            super(itemView);
        }

        public void bind(int position)
        {

        }
    }

    /**
     * Holder for music rows. Tapping download queues the file at once, with no resolution choice
     * and no speed menu.
     */
    private class MusicHolder extends DownloadItemHolder
    {
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvType;
        private TextView tvMultiResolution;
        private ImageView ivMultiResolution;

        private ImageView btnPlay;
        private ImageView btnDownload;
        private ImageView btnDelete;
        private View div;

        /**
         * One listener serves the download, play and delete buttons and tells them apart by view
         * id.
         */
        private View.OnClickListener listenerClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v.getId() == R.id.dl_perselector_item_download)
                {
                    // Stops when the storage check fails. The permission prompt, if any, was
                    // already started inside checkSDCard.
                    if(!checkSDCard())
                    {
                        return;
                    }

                    // Asks for confirmation only when the mobile-download switch is off, the hint
                    // is enabled and the network state is 2. Confirming turns the hint off before
                    // downloading; cancelling does nothing.
                    if (Global.MobileDownloadSwitch == false && Global.MobileDownloadHint && CL.GetNetWorkState(cc) == 2) // 2g 3g 4g  感觉用 2就可以区分了
                    {
                        DialogConfirm confirm = new DialogConfirm();
                        confirm.setMsgWithCallback(cc.getString(R.string.str_mobile_network_tips), new DialogConfirm.ConfirmEvent() {
                            @Override
                            public void onConfirm() {
                                CMProxy.SendDisableMobileDownloadHint();
                                download();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        confirm.show(getActivity().getSupportFragmentManager(), "wifi_confirm");
                    }
                    else
                    {
                        download();
                    }
                }
                else if (v.getId() == R.id.dl_perselector_item_delete)
                {
                    // ArrayList.remove(Object) drops the first element equal to the bound entity.
                    // The dialog closes and the count is reported just as in the download path.
                    datas.remove(entity);
                    adapter.notifyDataSetChanged();

                    if (listener != null)
                    {
                        if (datas.size() == 0)
                        {
                            dismissAllowingStateLoss();
                        }

                        listener.onCount(datas.size());
                    }
                }
                else if (v.getId() == R.id.dl_perselector_item_play)
                {
                    if (listener != null)
                    {
                        // The host receives the bound entity itself, not a copy.
                        listener.onPlay(entity);
                    }
                }
            }
        };

        /**
         * Set in bind. Because holders are recycled, the handlers always act on the row currently
         * bound to this holder.
         */
        private SnifferResultEntity entity;

        public MusicHolder(View itemView)
        {
            super(itemView);

            ivIcon = itemView.findViewById(R.id.dl_perselector_item_icon);
            tvTitle = itemView.findViewById(R.id.dl_perselector_item_title);
            tvType = itemView.findViewById(R.id.dl_perselector_item_type);
            tvMultiResolution = itemView.findViewById(R.id.dl_perselector_item_length_text);
            ivMultiResolution = itemView.findViewById(R.id.dl_perselector_item_length_icon);
            btnPlay = itemView.findViewById(R.id.dl_perselector_item_play);
            btnDownload = itemView.findViewById(R.id.dl_perselector_item_download);
            btnDelete = itemView.findViewById(R.id.dl_perselector_item_delete);

            div = itemView.findViewById(R.id.div_one);

            btnDownload.setOnClickListener(listenerClick);
            btnPlay.setOnClickListener(listenerClick);
            btnDelete.setOnClickListener(listenerClick);

            // The theme is applied once when the holder is built, so colours change for existing
            // holders only when they are recreated.
            onTheme();
        }

        /**
         * Queues the bound music entity. It copies type, name, format, category and origin URL,
         * picks the URL the same way as the outer download, then removes the row, reports the
         * count, sends "add_download" and records analytics.
         */
        private void download()
        {
            try {
                DLEntity entity = new DLEntity();

                entity.type = this.entity.type;
                entity.name = this.entity.title;
                entity.format = this.entity.format;
                entity.category = this.entity.category;
                entity.originUrl = this.entity.originUrl;

                // Uses the chosen resolution's url when alternates exist; otherwise it uses
                // realUrl.
                if (this.entity.multiResolutions != null && this.entity.multiResolutions.size() > 0) {
                    entity.url = this.entity.multiResolutions.get(this.entity.multiIndex).url;
                } else {
                    entity.url = this.entity.realUrl;
                }

                entity.length = this.entity.length;

                entity.ident = DLUtils.CreateIdent(entity.type, entity.format, entity.name, entity.url, entity.length);

                datas.remove(this.entity);
                adapter.notifyDataSetChanged();

                if (listener != null) {
                    if (datas.size() == 0) {
                        dismissAllowingStateLoss();
                    }

                    listener.onCount(datas.size());
                }

                ClientIPC.Request(Global.CMD_DOWNLOAD, "add_download", DLEntity.Assemble(entity));
                MenuBus.ShowNavBottomBarMenuRedPoint(cc, true);
                MenuBus.ShowDownloadMenuRedPoint(cc, true);

                downloadStatistics(entity);

            }catch (Exception e)
            {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        public void onTheme()
        {
            ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());

            tvTitle.setTextColor(entity.textColor);

            div.setBackgroundColor(entity.divColor);
        }

        /**
         * Shows the music icon, the title and the format label. The size text fills the resolution
         * slot, and the resolution arrow stays hidden.
         */
        @Override
        public void bind(int position)
        {
            entity = datas.get(position);

            ivIcon.setImageResource(R.mipmap.icon_hint_music);
            tvTitle.setText(entity.title);

            tvType.setText(StructUtils.GetStringByFormat(entity.format, true));
            tvMultiResolution.setText(entity.lengthString);
            ivMultiResolution.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for video rows. It adds resolution picking and routes downloads through the speed
     * menu, which may involve a trial, an ad or billing.
     */
    private class VideoHolder extends DownloadItemHolder
    {
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvType;
        private TextView tvMultiResolution;
        private ImageView ivMultiResolution;
        private LinearLayout btnMultiResolution;
        private ImageView btnPlay;
        private ImageView btnDownload;
        private ImageView btnDelete;
        private View div;

        private View.OnClickListener listenerClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v.getId() == R.id.dl_perselector_item_info)
                {
                    // The picker opens only when alternate resolutions exist. onSelect writes
                    // multiIndex straight into the shared entity, so a later download uses that
                    // URL. The label is 1-based, so index 0 shows "(1)".
                    if (entity.multiResolutions != null && entity.multiResolutions.size() > 0)
                    {
                        DialogDLMRSelector selector = new DialogDLMRSelector();
                        selector.setData(entity.multiResolutions, entity.multiIndex, new DialogDLMRSelector.Eventer() {
                            @Override
                            public void onSelect(int index) {
                                entity.multiIndex = index;
                                tvMultiResolution.setText(String.format("(%d)", entity.multiIndex + 1));
                            }
                        });

                        if (getParentFragmentManager() != null)
                        {
                            // getParentFragmentManager belongs to the outer dialog, so the picker
                            // is shown in the same manager as this dialog.
                            selector.show(getParentFragmentManager(), "mrselector");
                        }
                    }
                }
                else if (v.getId() == R.id.dl_perselector_item_delete)
                {
                    datas.remove(entity);
                    adapter.notifyDataSetChanged();

                    if (listener != null)
                    {
                        if (datas.size() == 0)
                        {
                            dismissAllowingStateLoss();
                        }

                        listener.onCount(datas.size());
                    }
                }
                else if (v.getId() == R.id.dl_perselector_item_download)
                {
                    // Video downloads go through the same storage and mobile-network checks as
                    // music, but they end in showBottomMenu instead of an immediate download.
                    if(!checkSDCard())
                    {
                        return;
                    }

                    // 这里加一个判定，如果非WIFI
                    if (Global.MobileDownloadSwitch == false && Global.MobileDownloadHint && CL.GetNetWorkState(cc) == 2) // 2g 3g 4g  感觉用 2就可以区分了
                    {
                        DialogConfirm confirm = new DialogConfirm();
                        confirm.setMsgWithCallback(cc.getString(R.string.str_mobile_network_tips), new DialogConfirm.ConfirmEvent() {
                            @Override
                            public void onConfirm() {
                                showBottomMenu();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        confirm.show(getActivity().getSupportFragmentManager(), "wifi_confirm");
                    }
                    else
                    {
                        showBottomMenu();
                    }

                }
                else if (v.getId() == R.id.dl_perselector_item_play)
                {
                    if (listener != null)
                    {
                        listener.onPlay(entity);
                    }
                }
            }
        };

        private SnifferResultEntity entity;

        /**
         * Explains the reward and, on confirm, shows the rewarded ad. It returns early if a reward
         * is already granted, or if the ad is missing or failed to load. cur_entity and
         * GoogleAdmob.cur_entity are set first, so the reward callback downloads this row.
         */
        public void showTipDialog()
        {
            DialogConfirm confirm = new DialogConfirm();
            confirm.setTitle(cc.getString(R.string.str_reward_tip_title));
            confirm.setMsgWithCallback(cc.getString(R.string.str_reward_tip_content), new DialogConfirm.ConfirmEvent() {
                @Override
                public void onConfirm()
                {
                    confirm.finishDialog();
                    if (bEarned == true)
                    {
                        return;
                    }

                    if (GoogleAdmob.rewardedAd == null || GoogleAdmob.rewardedAdLoadFailed == true)
                    {
                        return;
                    }

                    {
                        CL.CLOGI("Eddy showTipDialog");

                        if (GoogleAdmob.rewardedAd != null)
                        {
                            cur_entity = entity;
                            GoogleAdmob.cur_entity = entity;

                            GoogleAdmob.rewardedAd.show(cc, DialogDLSelector.this);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    confirm.finishDialog();
                }
            });

            confirm.showDialog(cc.getSupportFragmentManager(), "tip");
        }

        /**
         * Shows the speed tip while the stored flag is 0. Only confirming stores 1, so cancelling
         * makes the tip appear again next time. setCancelState(false) keeps it from being
         * dismissed without a choice.
         */
        private void showThreadTip()
        {
            if (Settings.GetMp4ThreadTip() == 0)
            {
                DialogConfirm confirm = new DialogConfirm();
                confirm.setMsgWithCallback(cc.getString(R.string.str_have_speed_tip), new DialogConfirm.ConfirmEvent() {
                    @Override
                    public void onCancel() {

                        confirm.finishDialog();
                    }

                    @Override
                    public void onConfirm() {

                        confirm.finishDialog();
                        Settings.SetMp4ThreadTip(1);
                    }
                });
                confirm.setCancelState(false);
                confirm.showDialog(cc.getSupportFragmentManager(), "confirm");
            }
        }

        /**
         * Resets the reward flag and builds two items: id 0 for speed download and id 1 for normal
         * download. The id 0 tag comes from the first true condition, in order: subscribed gives
         * 0, trials left gives 1, rewarded ad gives 2, rewarded interstitial gives 3, interstitial
         * gives 4, and anything else gives 5. For example, an unsubscribed user with trialCount 3
         * sees the trial label ending in 3, with tag 1.
         */
        private void showBottomMenu()
        {
            bEarned = false;
            showThreadTip();

            ArrayList<DialogMenu.Item> items = new ArrayList<>();

            int trialCount = Settings.GetTrialCount();
            if (Settings.GetSubscriptioned())
            {
                items.add(new DialogMenu.Item(0, cc.getString(R.string.str_speed_download), 0));
            }
            else if (trialCount > 0)
            {
                items.add(new DialogMenu.Item(0, cc.getString(R.string.str_speed_download) + "(" + cc.getString(R.string.str_try_download) + String.valueOf(trialCount) + ")", 1));
            }
            else if (GoogleAdmob.rewardedAd != null)
            {
                items.add(new DialogMenu.Item(0, cc.getString(R.string.str_speed_download) + "(" + cc.getString(R.string.str_have_vip) + ")", 2));
            }
            else if (GoogleAdmob.rewardInterstitialAd != null)
            {
                items.add(new DialogMenu.Item(0, cc.getString(R.string.str_speed_download) + "(" + cc.getString(R.string.str_have_vip) + ")", 3));
            }
            else if (GoogleAdmob.interstitialAd != null)
            {
                items.add(new DialogMenu.Item(0, cc.getString(R.string.str_speed_download) + "(" + cc.getString(R.string.str_have_vip) + ")", 4));
            }
            else
            {
                items.add(new DialogMenu.Item(0, cc.getString(R.string.str_speed_download) + "(" + cc.getString(R.string.str_vip) + ")", 5));
            }

            items.add(new DialogMenu.Item(1, cc.getString(R.string.str_normal_speed_download)));

            DialogMenu menu = new DialogMenu(DialogMenu.Style.SIMPLE, items, new DialogMenu.MenuEvent()
            {
                @Override
                public void onItemClick(DialogMenu menu, DialogMenu.Item item)
                {
                    menu.dismissAllowingStateLoss();

                    // Subscription and trials are checked again at click time instead of being
                    // read from the tag. download(1) here resolves to VideoHolder.download, which
                    // uses the bound entity.
                    if (item.id == 0)
                    {
                        if (Settings.GetSubscriptioned())
                        {
                            CMProxy.SendDisableMobileDownloadHint();
                            download(1);
                        }
                        else if (Settings.GetTrialCount() > 0)
                        {
                            // Uses up one trial before downloading; a count of 3 becomes 2.
                            Settings.SetTrialCount(Settings.GetTrialCount() - 1);
                            CMProxy.SendDisableMobileDownloadHint();
                            download(1);
                        }
                        else if (item.tag == 2) // rewarded Ad
                        {
                            showTipDialog();
                        }
                        else if (item.tag == 3) // rewarded interstitial Ad
                        {
                            // Same guards as the rewarded path. The row is stored in cur_entity so
                            // the reward callback's outer download can find it.
                            if (bEarned == true)
                            {
                                return;
                            }

                            if (GoogleAdmob.rewardInterstitialAd == null || GoogleAdmob.rewardedInterstitialAdLoadFailed == true)
                            {
                                return;
                            }

                            cur_entity = entity;
                            GoogleAdmob.cur_entity = entity;

                            GoogleAdmob.rewardInterstitialAd.show(cc, DialogDLSelector.this);
                        }
                        else if (item.tag == 4)
                        {
                            // The interstitial is shown and the download starts right away,
                            // without waiting for the ad. hideWaitTask schedules the HUD hide 30 s
                            // later.
                            cur_entity = entity;

                            hideWaitTask();

                            if (GoogleAdmob.interstitialAd != null)
                            {
                                GoogleAdmob.interstitialAd.show(cc);
                            }

                            CMProxy.SendDisableMobileDownloadHint();
                            download(1);
                        }
                        else if (item.tag == 5)
                        {
                            // Opens the billing screen only. No download is queued on this path.
                            Intent intent = new Intent(cc, BillingActivity.class);
                            cc.startActivity(intent);
                        }
                    }
                    else if (item.id == 1)
                    {
                        CMProxy.SendDisableMobileDownloadHint();
                        // Normal speed uses threadType 2 and needs no gate.
                        download(2);
                    }
                }
            });

            // Preselects the first item, which is the speed option.
            menu.setSelectIndex(0);
            menu.show(getActivity().getSupportFragmentManager(), "speed_download");
        }

        public VideoHolder(View itemView)
        {
            super(itemView);

            ivIcon = itemView.findViewById(R.id.dl_perselector_item_icon);
            tvTitle = itemView.findViewById(R.id.dl_perselector_item_title);
            tvType = itemView.findViewById(R.id.dl_perselector_item_type);
            btnMultiResolution = itemView.findViewById(R.id.dl_perselector_item_info);
            tvMultiResolution = itemView.findViewById(R.id.dl_perselector_item_length_text);
            ivMultiResolution = itemView.findViewById(R.id.dl_perselector_item_length_icon);

            btnPlay = itemView.findViewById(R.id.dl_perselector_item_play);
            btnDownload = itemView.findViewById(R.id.dl_perselector_item_download);
            btnDelete = itemView.findViewById(R.id.dl_perselector_item_delete);

            div = itemView.findViewById(R.id.div_one);

            btnMultiResolution.setOnClickListener(listenerClick);
            btnPlay.setOnClickListener(listenerClick);
            btnDownload.setOnClickListener(listenerClick);
            btnDelete.setOnClickListener(listenerClick);

            onTheme();
        }

        /**
         * Queues the bound video entity the same way as the outer download, except that it takes
         * the entity from this holder and does not reset bEarned.
         */
        public void download(int threadType)
        {
            try {
                DLEntity entity = new DLEntity();

                entity.referer = this.entity.referer;
                entity.type = this.entity.type;

                Random random = new Random();

                // nextInt(99999) returns 0 to 99998, so the suffix runs from 1 to 99999. For
                // example, title "clip" becomes "clip4821". Since the name goes into the ident,
                // repeated downloads of the same URL usually get different idents.
                int randomPostfix = random.nextInt(99999) + 1;

                entity.name = this.entity.title + String.valueOf(randomPostfix);
                entity.format = this.entity.format;
                entity.category = this.entity.category;
                entity.originUrl = this.entity.originUrl;
                entity.threadType = threadType;

                if (this.entity.multiResolutions != null && this.entity.multiResolutions.size() > 0) {
                    entity.url = this.entity.multiResolutions.get(this.entity.multiIndex).url;
                } else {
                    entity.url = this.entity.realUrl;
                }

                entity.length = this.entity.length;

                entity.ident = DLUtils.CreateIdent(entity.type, entity.format, entity.name, entity.url, entity.length);

                datas.remove(this.entity);
                adapter.notifyDataSetChanged();

                if (listener != null) {
                    if (datas.size() == 0) {
                        dismissAllowingStateLoss();
                    }

                    listener.onCount(datas.size());
                }

                ClientIPC.Request(Global.CMD_DOWNLOAD, "add_download", DLEntity.Assemble(entity));

                MenuBus.ShowNavBottomBarMenuRedPoint(cc, true);
                MenuBus.ShowDownloadMenuRedPoint(cc, true);

                downloadStatistics(entity);
            }catch (Exception e)
            {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        public void onTheme()
        {
            ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());

            tvTitle.setTextColor(entity.textColor);

            div.setBackgroundColor(entity.divColor);
        }

        @Override
        public void bind(int position)
        {
            entity = datas.get(position);

            ivIcon.setImageResource(R.mipmap.icon_hint_video);
            tvTitle.setText(entity.title);

            // Category 2002 is labelled "M3U8", matching downloadStatistics. Other videos show
            // their format string.
            if (entity.category == 2002)
            {
                tvType.setText("M3U8");
            }
            else
            {
                tvType.setText(StructUtils.GetStringByFormat(entity.format, true));
            }

            // With alternates, the slot shows the 1-based index of the chosen resolution and the
            // arrow appears. Without them, it shows the size text and hides the arrow.
            if (entity.multiResolutions != null && entity.multiResolutions.size() > 0)
            {
                tvMultiResolution.setText(String.format("(%d)", entity.multiIndex + 1));
                ivMultiResolution.setVisibility(View.VISIBLE);
            }
            else
            {
                tvMultiResolution.setText(entity.lengthString);
                ivMultiResolution.setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener listenerClear = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Empties the shared list, closes the dialog and reports 0. If the list or adapter is
            // null, the catch still closes the dialog and reports 0, so the host count never stays
            // stale.
            try {
                datas.clear();
                adapter.notifyDataSetChanged();
                dismissAllowingStateLoss();

                if (listener != null) {
                    listener.onCount(0);
                }
            }catch (Exception e)
            {
                dismissAllowingStateLoss();

                if (listener != null)
                {
                    listener.onCount(0);
                }
            }
        }
    };

    private View.OnClickListener listenerClose = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dismissAllowingStateLoss();
        }
    };

    public void initAd()
    {
    }
}
