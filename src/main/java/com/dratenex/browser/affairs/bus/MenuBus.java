/*
 * Carries red-point visibility for four menus, plus a spy-icon refresh signal, between components
 * of one process. Each static Show... method stores the flag in a static field. Then, when given a
 * context, it broadcasts the flag under its own action with a "switch" extra. The IsShow...
 * getters read the stored flag back. An instance registers one receiver for all five actions and
 * routes each broadcast to its on... hook, which subclasses override.
 */
package com.dratenex.browser.affairs.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MenuBus {
    private static final String ActionNavBarMenu = "action_nav_bar_menu";
    private static final String ActionDownloadMenu = "action_download_menu";
    private static final String ActionSettingMenu = "action_setting_menu";
    private static final String ActionNavBarSpyIcon = "action_nav_bar_spy_icon";

    private static final String ActionLiveMenu = "action_live_menu";

    /**
     * These static flags are shared by every caller in the process and hold the last value passed
     * to the matching Show... method.
     */
    private static boolean showBottomBarMenuRedPoint = false;
    private static boolean showDownloadMenuRedPoint = false;
    private static boolean showLiveMenuRedPoint = false;
    private static boolean showSettingMenuRedPoint = false;

    public static void ShowNavBottomBarMenuRedPoint(Context cc, boolean redPointVisible) {
        // The flag is stored before the null check. IsShowNavBottomBarMenuRedPoint therefore
        // reflects the call even when no context is given and nothing is broadcast.
        showBottomBarMenuRedPoint = redPointVisible;

        if (cc != null) {
            Intent intentHitBottom = new Intent(ActionNavBarMenu);
            // Receivers read this extra as the visibility value; a missing extra reads as false.
            intentHitBottom.putExtra("switch", showBottomBarMenuRedPoint);
            LocalBroadcastManager.getInstance(cc)
                    .sendBroadcast(intentHitBottom);
        }
    }

    public static boolean IsShowNavBottomBarMenuRedPoint() {
        return showBottomBarMenuRedPoint;
    }

    public static void ShowDownloadMenuRedPoint(Context cc, boolean redPointVisible) {
        showDownloadMenuRedPoint = redPointVisible;

        if (cc != null) {
            Intent intentHitBottom = new Intent(ActionDownloadMenu);
            intentHitBottom.putExtra("switch", showDownloadMenuRedPoint);
            LocalBroadcastManager.getInstance(cc)
                    .sendBroadcast(intentHitBottom);
        }
    }

    public static boolean IsShowDownloadMenuRedPoint() {
        return showDownloadMenuRedPoint;
    }

    public static void ShowLiveMenuRedPoint(Context cc, boolean redPointVisible) {
        showLiveMenuRedPoint = redPointVisible;

        if (cc != null) {
            Intent intentHitBottom = new Intent(ActionLiveMenu);
            intentHitBottom.putExtra("switch", showLiveMenuRedPoint);
            LocalBroadcastManager.getInstance(cc)
                    .sendBroadcast(intentHitBottom);
        }
    }

    public static boolean IsShowLiveMenuRedPoint() {
        return showLiveMenuRedPoint;
    }

    public static void ShowSettingMenuRedPoint(Context cc, boolean redPointVisible) {
        showSettingMenuRedPoint = redPointVisible;

        if (cc != null) {
            Intent intentHitBottom = new Intent(ActionSettingMenu);
            intentHitBottom.putExtra("switch", showSettingMenuRedPoint);
            LocalBroadcastManager.getInstance(cc)
                    .sendBroadcast(intentHitBottom);
        }
    }

    /**
     * Unlike the Show... methods, this broadcast has no extra and stores no state; receivers only
     * get onActionSpyIcon.
     */
    public static void RefreshSpyStatus(Context cc) {
        if (cc != null) {
            Intent intentHitBottom = new Intent(ActionNavBarSpyIcon);
            LocalBroadcastManager.getInstance(cc)
                    .sendBroadcast(intentHitBottom);
        }
    }

    public static boolean IsShowSettingMenuRedPoint() {
        return showSettingMenuRedPoint;
    }

    private Context cc;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every case matches an action added to the filter in register, so only those five
            // actions reach this switch.
            switch (action) {
                case ActionNavBarMenu:
                    // Defaults to false when the extra is absent, so a broadcast without it passes
                    // false to the hook.
                    onActionNavBarMenu(intent.getBooleanExtra("switch", false));
                    break;
                case ActionDownloadMenu:
                    onActionDownloadMenu(intent.getBooleanExtra("switch", false));
                    break;
                case ActionSettingMenu:
                    onActionSettingMenu(intent.getBooleanExtra("switch", false));
                    break;
                case ActionLiveMenu:
                    onActionLiveMenu(intent.getBooleanExtra("switch", false));
                    break;
                case ActionNavBarSpyIcon:
                    onActionSpyIcon();
                    break;
            }
        }
    };

    public final void register(Context context) {
        // Registration happens once per instance; further calls are ignored until unregister sets
        // cc back to null.
        if (cc == null) {
            cc = context;
            IntentFilter filter = new IntentFilter();
            // All five actions share one receiver, so a single unregister call removes every
            // subscription.
            filter.addAction(ActionNavBarMenu);
            filter.addAction(ActionDownloadMenu);
            filter.addAction(ActionSettingMenu);
            filter.addAction(ActionNavBarSpyIcon);
            filter.addAction(ActionLiveMenu);
            LocalBroadcastManager.getInstance(cc)
                    .registerReceiver(receiver, filter);
        }
    }

    public final void unregister() {
        if (cc != null) {
            LocalBroadcastManager.getInstance(cc)
                    .unregisterReceiver(receiver);
            cc = null;
        }
    }

    /**
     * Each on... hook is empty here and runs on the main thread when a broadcast is delivered; a
     * subclass overrides the ones it needs.
     */
    public void onActionNavBarMenu(boolean redPointVisible) {

    }

    public void onActionDownloadMenu(boolean redPointVisible) {

    }

    public void onActionLiveMenu(boolean redPointVisible) {

    }

    public void onActionSettingMenu(boolean redPointVisible) {

    }

    public void onActionSpyIcon() {

    }
}
