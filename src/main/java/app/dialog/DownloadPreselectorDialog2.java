/*
 * Shows a dialog that lists sniffed video and music entries and turns a chosen entry into a
 * download request. Each row's buttons play, delete or download the entry. Downloading goes
 * through a storage-permission check and a mobile-network warning, and video rows also go through
 * a speed menu gated by subscription, trial count, ads or billing. Every path that starts a
 * download builds a DownloadEntry, removes the row from the shared items list, posts the entry as
 * bytes on the EventBus, enables the download menus and reports analytics. Rewarded ads finish
 * asynchronously, so the row's item is copied into the dialog's currentItem first, and
 * onUserEarnedReward then starts the download from there.
 */
package app.dialog;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.CMProxy;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.GoogleAdmob;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.StructUtils;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;

import gp.BillingActivity;

import app.download.CacheKeys;
import app.download.DownloadEntry;
import app.event.EventBus;
import app.menu.ActionMenuDialog;
import app.sniff.SnifferEntity;
import app.storage.StoragePaths;
import app.theme.MenuStateBroadcaster;
import app.theme.ThemeManager;
import app.util.BaseDialogFragment;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Random;

import belderio.CLActivity;

/**
 * Acts as the reward listener for both rewarded ad types, so a download that waits on an ad is
 * started by onUserEarnedReward rather than by the row that asked for it.
 */
public class DownloadPreselectorDialog2 extends BaseDialogFragment implements OnUserEarnedRewardListener {

    /**
     * Passed in through the constructor and used for strings, inflation and ad display. It is
     * available before the fragment is attached, which is why the view holders rely on it instead
     * of requireActivity().
     */
    private FragmentActivity activity;
    private TextView titleView;
    private TextView clearButton;
    private TextView closeButton;
    private LinearLayout rootView;
    private RecyclerView recyclerView;
    private PreselectorAdapter adapter;
    /**
     * A raw list of SnifferEntity objects. It is stored as given by setItems, so the removals and
     * clear done here change the caller's list too.
     */
    private ArrayList items;
    private PreselectorListener listener;
    /**
     * The entry a rewarded ad will download. A video row copies its own item here just before
     * showing an ad, because onUserEarnedReward receives no entry.
     */
    private SnifferEntity currentItem;
    /**
     * Set true when a reward is earned and cleared when the reward download finishes or the speed
     * menu reopens. While it is true, neither rewarded ad is shown again.
     */
    private boolean rewardPending = false;
    private Handler handler = new Handler();
    private belderio.widget.KProgressHUD.d_2 progressHud;
    /**
     * Removes any other queued copies of itself before hiding, so one hide runs even if
     * scheduleHideProgress was called more than once.
     */
    private Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(hideProgressRunnable);
            hideProgress();
        }
    };

    /**
     * Sends one analytics event per started download, picking the category from queueIndex. For
     * example, queueIndex 101 with playlistIndex 2002 reports ("video", "m3u8"). queueIndex 101
     * with another playlistIndex reports the format string of status, and 102 reports "music" with
     * that format string. Any other queueIndex, or a null entry, reports nothing.
     */
    private void reportDownloadStats(DownloadEntry entry) {
        if (entry == null) return;
        if (entry.queueIndex == 101) {
            if (entry.playlistIndex == 2002) {
                FlurryAnalytics.OnDownload("video", "m3u8");
            } else {
                String flurryKey = StructUtils.GetStringByFormat(entry.status, true);
                FlurryAnalytics.OnDownload("video", flurryKey);
            }
        } else if (entry.queueIndex == 102) {
            String flurryKey = StructUtils.GetStringByFormat(entry.status, true);
            FlurryAnalytics.OnDownload("music", flurryKey);
        }
    }

    /**
     * Serves rows from the dialog's items list, choosing the holder class from each entry's type.
     */
    private class PreselectorAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            // Maps entry type 101 to view type 1001 (video holder) and 102 to 1002 (music holder).
            // Both holders inflate the same row layout.
            SnifferEntity item = (SnifferEntity) items.get(position);
            if (item.type == 101) {
                return 1001;
            } else if (item.type == 102) {
                return 1002;
            }
            return -1;
        }

        @Override
        public PreselectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PreselectorViewHolder holder = null;
            switch (viewType) {
                case 1001: {
                    holder = new VideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.download_preselector_item, parent, false));
                } break;
                case 1002: {
                    holder = new MusicViewHolder(LayoutInflater.from(activity).inflate(R.layout.download_preselector_item, parent, false));
                    break;
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PreselectorViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter can be attached in onActivityCreated
            // before setItems has been called.
            return items != null ? items.size() : 0;
        }

        public void bindItem(PreselectorViewHolder holder, int position) {
            holder.bind(position);
        }
    }

    /**
     * Base class for both row kinds, so the adapter binds either one through bind(position).
     */
    private abstract class PreselectorViewHolder extends RecyclerView.ViewHolder {
        public PreselectorViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    /**
     * A video row. Besides play, download and delete, its info area opens a resolution picker, and
     * its download goes through the speed menu.
     */
    private class VideoViewHolder extends PreselectorViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView typeView;
        private TextView lengthText;
        private ImageView lengthIcon;
        private LinearLayout infoLayout;
        private ImageView playButton;
        private ImageView downloadButton;
        private ImageView deleteButton;
        /**
         * Set on each bind. It is separate from the dialog's currentItem, which is only copied
         * from this just before an ad is shown.
         */
        private SnifferEntity currentItem;
        private View divider;

        public VideoViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.dl_perselector_item_icon);
            titleView = itemView.findViewById(R.id.dl_perselector_item_title);
            typeView = itemView.findViewById(R.id.dl_perselector_item_type);
            infoLayout = itemView.findViewById(R.id.dl_perselector_item_info);
            lengthText = itemView.findViewById(R.id.dl_perselector_item_length_text);
            lengthIcon = itemView.findViewById(R.id.dl_perselector_item_length_icon);
            playButton = itemView.findViewById(R.id.dl_perselector_item_play);
            downloadButton = itemView.findViewById(R.id.dl_perselector_item_download);
            deleteButton = itemView.findViewById(R.id.dl_perselector_item_delete);
            divider = itemView.findViewById(R.id.div_one);
            infoLayout.setOnClickListener(clickListener);
            playButton.setOnClickListener(clickListener);
            downloadButton.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);
            // Colours are applied once, at creation. A recycled holder keeps the theme that was
            // active when it was built.
            applyTheme();
        }

        @Override
        public void bind(int position) {
            currentItem = (SnifferEntity) items.get(position);
            icon.setImageResource(R.mipmap.icon_hint_video);
            titleView.setText(currentItem.title);
            // Category 2002 is labelled "M3U8". Other categories show the format string derived
            // from flags.
            if(currentItem.category == 2002) {
                typeView.setText("M3U8");
            } else {
                typeView.setText(StructUtils.GetStringByFormat(currentItem.flags, true));
            }
            // With resolutions, the text shows the selected index plus one, so index 0 shows
            // "(1)", and the picker icon is visible. Without them, the text shows the item's
            // cookie field and the icon is hidden.
            if (currentItem.resolutions != null && currentItem.resolutions.size() > 0) {
                lengthText.setText(String.format("(%d)", currentItem.resolutionCount + 1));
                lengthIcon.setVisibility(View.VISIBLE);
            } else {
                lengthText.setText(currentItem.cookie);
                lengthIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Builds a two-item menu: the speed option, whose label and variant depend on the current
         * state, and the normal-speed option. Choosing speed starts download mode 1 and normal
         * speed starts mode 2. Clearing rewardPending here lets a new rewarded ad be shown for
         * this row.
         */
        private void showSpeedDialog() {
            rewardPending = false;
            showSpeedTip();
            ArrayList<ActionMenuDialog.MenuItem> menuItems = new ArrayList<ActionMenuDialog.MenuItem>();
            // The speed label is chosen in priority order: subscribed, then trials left, then a
            // loaded rewarded ad, rewarded interstitial or interstitial, and otherwise billing.
            // Variants 1 to 5 match the item.variant values handled in onAction.
            int tryTimes = Settings.GetTrialCount();
            if(Settings.GetSubscriptioned()) {
                menuItems.add(new ActionMenuDialog.MenuItem(0, activity.getString(R.string.str_speed_download), 0));
            } else {
                if(tryTimes > 0) {
                    menuItems.add(new ActionMenuDialog.MenuItem(0, activity.getString(R.string.str_speed_download) + "(" + activity.getString(R.string.str_try_download) + String.valueOf(tryTimes) + ")", 1));
                } else if (GoogleAdmob.rewardedAd != null) {
                    menuItems.add(new ActionMenuDialog.MenuItem(0, activity.getString(R.string.str_speed_download) + "(" + activity.getString(R.string.str_have_vip) + ")", 2));
                } else if (GoogleAdmob.rewardInterstitialAd != null) {
                    menuItems.add(new ActionMenuDialog.MenuItem(0, activity.getString(R.string.str_speed_download) + "(" + activity.getString(R.string.str_have_vip) + ")", 3));
                } else if (GoogleAdmob.interstitialAd != null) {
                    menuItems.add(new ActionMenuDialog.MenuItem(0, activity.getString(R.string.str_speed_download) + "(" + activity.getString(R.string.str_have_vip) + ")", 4));
                } else {
                    menuItems.add(new ActionMenuDialog.MenuItem(0, activity.getString(R.string.str_speed_download) + "(" + activity.getString(R.string.str_vip) + ")", 5));
                }
            }
            menuItems.add(new ActionMenuDialog.MenuItem(1, activity.getString(R.string.str_normal_speed_download)));
            ActionMenuDialog dialog = new ActionMenuDialog(ActionMenuDialog.MenuStyle.SIMPLE, menuItems, new ActionMenuDialog.ActionListener() {
                @Override
                public void onAction(ActionMenuDialog dialogFragment, ActionMenuDialog.MenuItem item) {
                    if(!Logger.isEnabled()) return;
                    dialogFragment.dismissAllowingStateLoss();
                    switch (item.type) {
                        case 0: {
                            // Subscription and trial count are read again at tap time rather than
                            // trusting the label, and one trial is used up before the download
                            // starts.
                            if(Settings.GetSubscriptioned()) {
                                CMProxy.SendDisableMobileDownloadHint();
                                startDownload(1);
                            } else {
                                if(Settings.GetTrialCount() > 0) {
                                    Settings.SetTrialCount(Settings.GetTrialCount() - 1);
                                    CMProxy.SendDisableMobileDownloadHint();
                                    startDownload(1);
                                } else if(item.variant == 2) {
                                    showRewardTip();
                                } else if(item.variant == 3) {
                                    // The rewarded interstitial is shown only if no reward is
                                    // pending and the ad loaded. The download itself starts later,
                                    // in onUserEarnedReward, using the item copied here.
                                    if (!rewardPending && GoogleAdmob.rewardInterstitialAd != null && !GoogleAdmob.rewardedInterstitialAdLoadFailed) {
                                        DownloadPreselectorDialog2.this.currentItem = VideoViewHolder.this.currentItem;
                                        GoogleAdmob.cur_entity = VideoViewHolder.this.currentItem;
                                        GoogleAdmob.rewardInterstitialAd.show(activity, DownloadPreselectorDialog2.this);
                                    }
                                } else if(item.variant == 4) {
                                    DownloadPreselectorDialog2.this.currentItem = VideoViewHolder.this.currentItem;
                                    // The download starts right after the interstitial is shown,
                                    // without waiting for it to close. A progress hide is also
                                    // queued for 30 seconds later.
                                    scheduleHideProgress();
                                    InterstitialAd interstitialAd = GoogleAdmob.interstitialAd;
                                    if(interstitialAd != null) {
                                        interstitialAd.show(activity);
                                    }
                                    CMProxy.SendDisableMobileDownloadHint();
                                    startDownload(1);
                                } else if(item.variant == 5) {
                                    // With no subscription, no trials and no ad loaded, the speed
                                    // option opens the billing screen instead of downloading.
                                    Intent i = new Intent(activity, BillingActivity.class);
                                    activity.startActivity(i);
                                }
                            }
                        } break;
                        case 1: {
                            CMProxy.SendDisableMobileDownloadHint();
                            startDownload(2);
                        } break;
                    }
                }
            });
            dialog.setSelectedIndex(0);
            // show can throw IllegalStateException once the activity has saved its state. The
            // exception is printed and the menu is not shown.
            try {
                dialog.show(requireActivity().getSupportFragmentManager(), "speed_download");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the speed hint until the user confirms it once, which stores 1 so it is not shown
         * again. Cancel is hidden, so confirm is the only button.
         */
        private void showSpeedTip() {
            if(Settings.GetMp4ThreadTip() == 0) {
                ConfirmDialog tipDlg = new ConfirmDialog();
                tipDlg.setTitleAndCallback(activity.getString(R.string.str_have_speed_tip), new ConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        tipDlg.dismissAndSignal();
                        Settings.SetMp4ThreadTip(1);
                    }

                    @Override
                    public void onCancel() {
                        tipDlg.dismissAndSignal();
                    }
                });
                tipDlg.setCancelVisible(false);
                tipDlg.showAndBlock(activity.getSupportFragmentManager(), "confirm");
            }
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.dl_perselector_item_info) {
                    // The resolution picker opens only when the entry has resolutions. The chosen
                    // index is written back to the entry, so startDownload later reads that
                    // resolution.
                    if(currentItem.resolutions != null && currentItem.resolutions.size() > 0) {
                        DownloadPreselectorDialog selector = new DownloadPreselectorDialog();
                        selector.setData(currentItem.resolutions, currentItem.resolutionCount, new DownloadPreselectorDialog.SelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                currentItem.resolutionCount = index;
                                lengthText.setText(String.format("(%d)", currentItem.resolutionCount + 1));
                            }
                        });
                        selector.show(getParentFragmentManager(), "mrselector");
                    }
                } else if(v.getId() == R.id.dl_perselector_item_play) {
                    if(listener != null) {
                        listener.onItemPlay(currentItem);
                    }
                } else if(v.getId() == R.id.dl_perselector_item_download) {
                    // When permission is not yet available, the request runs asynchronously and
                    // this tap does nothing, so the user has to tap again once access is granted.
                    if(ensureStoragePermission() == false) {
                        return;
                    }
                    // The mobile-network warning appears only when mobile downloads are off, the
                    // hint is on and getNetworkType returns 2. Confirming continues to the speed
                    // menu, and cancelling drops the tap.
                    if (StoragePaths.mobileDownloadAllowed == false && StoragePaths.mobileHintEnabled &&
                            Logger.getNetworkType(activity) == 2) {
                        ConfirmDialog dlg = new ConfirmDialog();
                        dlg.setTitleAndCallback(activity.getString(R.string.str_mobile_network_tips), new ConfirmDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                showSpeedDialog();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        dlg.show(getActivity().getSupportFragmentManager(), "wifi_confirm");
                    } else {
                        showSpeedDialog();
                    }
                } else if(v.getId() == R.id.dl_perselector_item_delete) {
                    // Deleting only removes the row locally. An emptied list dismisses the dialog
                    // only when a listener is set, and the listener is told the new count.
                    items.remove(currentItem);
                    adapter.notifyDataSetChanged();
                    if(listener != null) {
                        if(items.size() == 0) {
                            dismissAllowingStateLoss();
                        }
                        listener.onCountChanged(items.size());
                    }
                }
            }
        };

        /**
         * Starts a download of this row's item directly, as used by the subscription, trial,
         * interstitial and normal-speed paths. bitrate carries the menu choice: 1 for speed, 2 for
         * normal.
         */
        public void startDownload(int bitrate) {
            try {
                DownloadEntry entry = new DownloadEntry();
                entry.programDate = currentItem.userAgent;
                entry.queueIndex = currentItem.type;
                // nextInt(99999) + 1 gives 1 to 99999. A title "clip" becomes "clip_8#0#8#8#_"
                // followed by that number, for example "clip_8#0#8#8#_4217". Because this name
                // feeds hashSegmentKey, downloading the same entry twice usually gets a different
                // localPath.
                int extra = new Random().nextInt(99999) + 1;
                entry.extinfLine = currentItem.title + "_8#0#8#8#_" + String.valueOf(extra);
                entry.status = currentItem.flags;
                entry.playlistIndex = currentItem.category;
                entry.mediaSequence = currentItem.originalUrl;
                entry.bitrate = bitrate;
                if(currentItem.resolutions != null && currentItem.resolutions.size() > 0) {
                    // resolutionCount is used as the index of the selected resolution, whose URL
                    // replaces redirectUrl.
                    entry.uriPath = ((SnifferEntity.Resolution) currentItem.resolutions.get(currentItem.resolutionCount)).resolution;
                } else {
                    entry.uriPath = currentItem.redirectUrl;
                }
                entry.fileSize = currentItem.length;
                entry.localPath = CacheKeys.hashSegmentKey(entry.queueIndex, entry.status, entry.extinfLine, entry.uriPath, entry.fileSize);
                // The row is removed before the event is posted. If building the entry throws, the
                // row stays and the catch only refreshes the list.
                items.remove(currentItem);
                adapter.notifyDataSetChanged();
                if(listener != null) {
                    if(items.size() == 0) {
                        dismissAllowingStateLoss();
                    }
                    listener.onCountChanged(items.size());
                }
                EventBus.post(1002, "add_download", DownloadEntry.toBytes(entry));
                MenuStateBroadcaster.setNavBarMenuEnabled(activity, true);
                MenuStateBroadcaster.setDownloadMenuEnabled(activity, true);
                reportDownloadStats(entry);
            } catch (Exception e) {
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        public void applyTheme() {
            ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
            titleView.setTextColor(style.mainMenuTextColor);
            divider.setBackgroundColor(style.surfaceColor);
        }

        /**
         * Explains the rewarded ad, then shows it on confirm if no reward is pending and the ad
         * loaded. The item is copied to the dialog first so onUserEarnedReward downloads the right
         * entry.
         */
        public void showRewardTip() {
            ConfirmDialog dlg = new ConfirmDialog();
            dlg.setTopTitle(activity.getString(R.string.str_reward_tip_title));
            dlg.setTitleAndCallback(activity.getString(R.string.str_reward_tip_content), new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    dlg.dismissAndSignal();
                    if (!rewardPending && GoogleAdmob.rewardedAd != null && !GoogleAdmob.rewardedAdLoadFailed) {
                        Logger.debug("Rowan showTipDialog");
                        if(GoogleAdmob.rewardedAd != null) {
                            DownloadPreselectorDialog2.this.currentItem = VideoViewHolder.this.currentItem;
                            GoogleAdmob.cur_entity = VideoViewHolder.this.currentItem;
                            GoogleAdmob.rewardedAd.show(activity, DownloadPreselectorDialog2.this);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    dlg.dismissAndSignal();
                }
            });
            dlg.showAndBlock(activity.getSupportFragmentManager(), "tip");
        }
    }

    /**
     * A music row with play, download and delete only. It has no info click, no resolution picker
     * and no speed menu, so a download starts straight away.
     */
    private class MusicViewHolder extends PreselectorViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView typeView;
        private TextView lengthText;
        private ImageView lengthIcon;
        private ImageView playButton;
        private ImageView downloadButton;
        private ImageView deleteButton;
        private SnifferEntity currentItem;
        private View divider;

        public MusicViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.dl_perselector_item_icon);
            titleView = itemView.findViewById(R.id.dl_perselector_item_title);
            typeView = itemView.findViewById(R.id.dl_perselector_item_type);
            lengthText = itemView.findViewById(R.id.dl_perselector_item_length_text);
            lengthIcon = itemView.findViewById(R.id.dl_perselector_item_length_icon);
            playButton = itemView.findViewById(R.id.dl_perselector_item_play);
            downloadButton = itemView.findViewById(R.id.dl_perselector_item_download);
            deleteButton = itemView.findViewById(R.id.dl_perselector_item_delete);
            divider = itemView.findViewById(R.id.div_one);
            downloadButton.setOnClickListener(clickListener);
            playButton.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);
            applyTheme();
        }

        @Override
        public void bind(int position) {
            currentItem = (SnifferEntity) items.get(position);
            icon.setImageResource(R.mipmap.icon_hint_music);
            titleView.setText(currentItem.title);
            typeView.setText(StructUtils.GetStringByFormat(currentItem.flags, true));
            // Music rows always show the cookie field text and hide the resolution icon, even when
            // resolutions exist.
            lengthText.setText(currentItem.cookie);
            lengthIcon.setVisibility(View.GONE);
        }

        /**
         * Like the video download, but the title is used unchanged, with no random suffix, no
         * programDate and no bitrate. localPath is hashed from playlistIndex rather than status.
         */
        private void downloadCurrent() {
            try {
                DownloadEntry entry = new DownloadEntry();
                entry.queueIndex = currentItem.type;
                entry.extinfLine = currentItem.title;
                entry.status = currentItem.flags;
                entry.playlistIndex = currentItem.category;
                entry.mediaSequence = currentItem.originalUrl;
                if(currentItem.resolutions != null && currentItem.resolutions.size() > 0) {
                    entry.uriPath = ((SnifferEntity.Resolution) currentItem.resolutions.get(currentItem.resolutionCount)).resolution;
                } else {
                    entry.uriPath = currentItem.redirectUrl;
                }
                entry.fileSize = currentItem.length;
                entry.localPath = CacheKeys.hashSegmentKey(entry.queueIndex, entry.playlistIndex, entry.extinfLine, entry.uriPath, entry.fileSize);
                items.remove(currentItem);
                adapter.notifyDataSetChanged();
                if(listener != null) {
                    if(items.size() == 0) {
                        dismissAllowingStateLoss();
                    }
                    listener.onCountChanged(items.size());
                }
                EventBus.post(1002, "add_download", DownloadEntry.toBytes(entry));
                MenuStateBroadcaster.setNavBarMenuEnabled(activity, true);
                MenuStateBroadcaster.setDownloadMenuEnabled(activity, true);
                reportDownloadStats(entry);
            } catch (Exception e) {
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.dl_perselector_item_download) {
                    if(ensureStoragePermission() == false) {
                        return;
                    }
                    // On the mobile-network warning, confirming sends the hint-disable message
                    // itself before downloading, since this path has no speed menu to send it.
                    if (StoragePaths.mobileDownloadAllowed == false && StoragePaths.mobileHintEnabled &&
                            Logger.getNetworkType(activity) == 2) {
                        ConfirmDialog dlg = new ConfirmDialog();
                        dlg.setTitleAndCallback(activity.getString(R.string.str_mobile_network_tips), new ConfirmDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                CMProxy.SendDisableMobileDownloadHint();
                                downloadCurrent();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        dlg.show(getActivity().getSupportFragmentManager(), "wifi_confirm");
                    }
                    else {
                        downloadCurrent();
                    }
                } else if(v.getId() == R.id.dl_perselector_item_delete) {
                    items.remove(currentItem);
                    adapter.notifyDataSetChanged();
                    if(listener != null) {
                        if(items.size() == 0) {
                            dismissAllowingStateLoss();
                        }
                        listener.onCountChanged(items.size());
                    }
                } else if(v.getId() == R.id.dl_perselector_item_play) {
                    if(listener != null) {
                        listener.onItemPlay(currentItem);
                    }
                }
            }
        };

        public void applyTheme() {
            ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
            titleView.setTextColor(style.mainMenuTextColor);
            divider.setBackgroundColor(style.surfaceColor);
        }
    }

    /**
     * Keeps the activity reference so rows can inflate views and read strings before the fragment
     * is attached.
     */
    public DownloadPreselectorDialog2(FragmentActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Returns true when storage is usable, after making sure the app folders exist. Otherwise it
     * returns false straight away and handles permission asynchronously: it shows a rationale
     * dialog when the system asks for one, or else requests permission. After a grant it creates
     * the folders and posts "restart".
     */
    public boolean ensureStoragePermission() {
        if(StoragePaths.isReady()) return true;

        final CLActivity clActivity = (CLActivity)getActivity();
        // A missing or not-yet-ready storage setup with permission already held is fixed here by
        // creating any missing folders, after which the caller may proceed.
        if(!clActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if(clActivity.shouldShowPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ConfirmDialog cfm = new ConfirmDialog();
                cfm.setTitleAndCallback(activity.getString(R.string.str_permission), new ConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        clActivity.requestPermissionAgain();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                cfm.show(clActivity.getSupportFragmentManager(), "perm");
            }
            else {
                clActivity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new CLActivity.PermissionResultCallback() {
                    @Override
                    public void onPermissionResult(String[] permissions, int[] results) {
                        // Counts as granted only when exactly one result comes back and it is
                        // PERMISSION_GRANTED.
                        if(results.length == 1 && results[0] == PackageManager.PERMISSION_GRANTED) {
                            if(!StoragePaths.baseDir.exists()) StoragePaths.baseDir.mkdir();
                            if(!StoragePaths.downloadDir.exists()) StoragePaths.downloadDir.mkdir();
                            if(!StoragePaths.musicDir.exists()) StoragePaths.musicDir.mkdir();
                            if(!StoragePaths.videoDir.exists()) StoragePaths.videoDir.mkdir();
                            if(!StoragePaths.tempDir.exists()) StoragePaths.tempDir.mkdir();
                            if(!StoragePaths.cacheDir.exists()) StoragePaths.cacheDir.mkdir();
                            EventBus.post(1002, "restart", null);
                        }
                        else if(!clActivity.shouldShowPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Denied with no rationale means the system will not prompt again, so
                            // the user is sent to the app settings instead.
                            ConfirmDialog cfm = new ConfirmDialog();
                            cfm.setTitleAndCallback(activity.getString(R.string.str_permission), new ConfirmDialog.Callback() {
                                @Override
                                public void onConfirm() {
                                    clActivity.openAppSettings();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            cfm.show(clActivity.getSupportFragmentManager(), "perm");
                        }
                    }
                });
            }
            return false;
        }
        else {
            if(!StoragePaths.baseDir.exists()) StoragePaths.baseDir.mkdir();
            if(!StoragePaths.downloadDir.exists()) StoragePaths.downloadDir.mkdir();
            if(!StoragePaths.musicDir.exists()) StoragePaths.musicDir.mkdir();
            if(!StoragePaths.videoDir.exists()) StoragePaths.videoDir.mkdir();
            if(!StoragePaths.tempDir.exists()) StoragePaths.tempDir.mkdir();
            EventBus.post(1002, "restart", null);
            return true;
        }
    }

    /**
     * Starts the download for a reward: it uses the dialog's currentItem that a row copied in
     * before showing the ad. The title gets no random suffix here. rewardPending is cleared only
     * on success, so an exception leaves rewarded ads blocked until the speed menu is rebuilt.
     */
    public void startDownload(int bitrate) {
        try {
            DownloadEntry entry = new DownloadEntry();
            entry.programDate = currentItem.userAgent;
            entry.queueIndex = currentItem.type;
            entry.extinfLine = currentItem.title;
            entry.status = currentItem.flags;
            entry.playlistIndex = currentItem.category;
            entry.mediaSequence = currentItem.originalUrl;
            entry.bitrate = bitrate;
            if (currentItem.resolutions != null && currentItem.resolutions.size() > 0) {
                entry.uriPath = ((SnifferEntity.Resolution) currentItem.resolutions.get(currentItem.resolutionCount)).resolution;
            } else {
                entry.uriPath = currentItem.redirectUrl;
            }
            entry.fileSize = currentItem.length;
            entry.localPath = CacheKeys.hashSegmentKey(entry.queueIndex, entry.status, entry.extinfLine, entry.uriPath, entry.fileSize);
            items.remove(currentItem);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                if (items.size() == 0) {
                    dismissAllowingStateLoss();
                }
                listener.onCountChanged(items.size());
            }
            EventBus.post(1002, "add_download", DownloadEntry.toBytes(entry));
            MenuStateBroadcaster.setNavBarMenuEnabled(activity, true);
            MenuStateBroadcaster.setDownloadMenuEnabled(activity, true);
            reportDownloadStats(entry);
            rewardPending = false;
        } catch (Exception e) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter is created here, after onCreateView has set up recyclerView. onTheme needs
     * getView(), so it has to run after the view exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new PreselectorAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        onTheme();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog ret = super.onCreateDialog(savedInstanceState);
        // Drops the title bar and the window background so only the themed layout background from
        // onTheme is visible.
        ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ret.getWindow().getDecorView().setBackground(null);
        return ret;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.download_preselector, container);
        titleView = rootView.findViewById(R.id.dl_perselector_title);
        recyclerView = rootView.findViewById(R.id.dl_perselector_recyclerview);
        clearButton = rootView.findViewById(R.id.dl_perselector_clear);
        clearButton.setOnClickListener(clearClickListener);
        closeButton = rootView.findViewById(R.id.dl_perselector_close);
        closeButton.setOnClickListener(closeClickListener);
        return (View) rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The dialog is dismissed whenever the fragment pauses, so it never comes back after the app
     * returns from the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissAllowingStateLoss();
    }

    /**
     * Recolours the dialog frame and its two buttons from the saved theme. Rows colour themselves
     * when their holders are created.
     */
    public void onTheme() {
        ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        getView().setBackgroundResource(style.dialogBackground);
        titleView.setTextColor(style.dialogTextColor);
        clearButton.setTextColor(style.dialogSubtextColor);
        closeButton.setTextColor(style.dialogSubtextColor);
        clearButton.setBackgroundResource(style.dialogButtonBackground);
        closeButton.setBackgroundResource(style.dialogButtonBackground);
    }

    /**
     * Called when the user earns an ad reward. It marks the reward as pending and starts speed
     * download mode 1 for the item stored in currentItem.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem item) {
        rewardPending = true;
        CMProxy.SendDisableMobileDownloadHint();
        startDownload(1);
    }

    public void hideProgress() {
        Logger.debug("Rowan hideWait");
        if(progressHud != null) {
            progressHud.i();
        }
    }

    /**
     * Queues a hide for 30000 ms, that is 30 seconds, later.
     */
    public void scheduleHideProgress() {
        if(handler != null) {
            handler.postDelayed(hideProgressRunnable, 30000);
        }
    }

    public void refreshList() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes only if the adapter already exists. If it is set earlier, onActivityCreated binds
     * the list when it attaches the adapter.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void setListener(PreselectorListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the caller to learn the remaining row count after a delete, download or
     * clear, and to handle play taps.
     */
    public interface PreselectorListener {
        public void onCountChanged(int count);
        public void onItemPlay(SnifferEntity entity);
    }

    /**
     * Clears every entry, dismisses the dialog and reports 0. If clearing throws, for example on a
     * null list, the catch still dismisses and reports 0.
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                items.clear();
                adapter.notifyDataSetChanged();
                dismissAllowingStateLoss();
                if(listener != null) {
                    listener.onCountChanged(0);
                }
            } catch (Exception e) {
                dismissAllowingStateLoss();
                if(listener != null) {
                    listener.onCountChanged(0);
                }
            }
        }
    };

    /**
     * Closing leaves the items list unchanged and does not call the listener.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
        }
    };

}
