/*
 * Keeps four process-wide menu on/off flags and announces each change, plus a spy-icon click
 * event, over LocalBroadcastManager. A static setter stores its flag, then broadcasts the same
 * value if it is given a context; registered subclass instances receive it in the matching
 * on...Changed callback. The static getters read the stored flags directly, so code that never
 * registers can still poll the state. The flags live only in memory and start out false.
 */
package app.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class MenuStateBroadcaster {

    private static final String ACTION_NAV_BAR = "action_nav_bar_menu";
    private static final String ACTION_DOWNLOAD = "action_download_menu";
    private static final String ACTION_SETTING = "action_setting_menu";
    private static final String ACTION_NAV_BAR_SPY_ICON = "action_nav_bar_spy_icon";
    private static final String ACTION_LIVE = "action_live_menu";
    /**
     * Extra key for the boolean carried by the four menu actions; the spy-icon action carries no
     * extra.
     */
    private static final String KEY_SWITCH = "switch";

    /**
     * Static, so one value is shared by every instance and caller; each is changed only by its
     * setter below.
     */
    private static boolean navBarMenuEnabled;
    private static boolean downloadMenuEnabled;
    private static boolean settingMenuEnabled;
    private static boolean liveMenuEnabled;

    /**
     * The callbacks do nothing by default, so a subclass overrides only the events it cares about.
     */
    public void onNavBarMenuChanged(boolean enabled) {
    }

    public void onDownloadMenuChanged(boolean enabled) {
    }

    public void onSettingMenuChanged(boolean enabled) {
    }

    public void onLiveMenuChanged(boolean enabled) {
    }

    public void onNavBarSpyIconClicked() {
    }

    public static boolean isNavBarMenuEnabled() {
        return navBarMenuEnabled;
    }

    public static boolean isDownloadMenuEnabled() {
        return downloadMenuEnabled;
    }

    public static boolean isSettingMenuEnabled() {
        return settingMenuEnabled;
    }

    public static boolean isLiveMenuEnabled() {
        return liveMenuEnabled;
    }

    private Context context;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits exactly these five actions, so each delivered intent matches one
            // case.
            switch (intent.getAction()) {
                case ACTION_NAV_BAR:
                    // A missing extra reads as false; the setters always include it.
                    onNavBarMenuChanged(intent.getBooleanExtra(KEY_SWITCH, false));
                    break;

                case ACTION_DOWNLOAD:
                    onDownloadMenuChanged(intent.getBooleanExtra(KEY_SWITCH, false));
                    break;

                case ACTION_SETTING:
                    onSettingMenuChanged(intent.getBooleanExtra(KEY_SWITCH, false));
                    break;

                case ACTION_LIVE:
                    onLiveMenuChanged(intent.getBooleanExtra(KEY_SWITCH, false));
                    break;

                case ACTION_NAV_BAR_SPY_ICON:
                    onNavBarSpyIconClicked();
                    break;
            }
        }
    };

    public final void register(Context context) {
        // Registers once; later calls while registered are ignored, even with a different context.
        if (this.context == null) {
            this.context = context;

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_NAV_BAR);
            filter.addAction(ACTION_DOWNLOAD);
            filter.addAction(ACTION_SETTING);
            filter.addAction(ACTION_NAV_BAR_SPY_ICON);
            filter.addAction(ACTION_LIVE);
            LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, filter);
        }
    }

    public final void unregister() {
        if (this.context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            // Nulling the context marks the instance unregistered, so register works again.
            context = null;
        }
    }

    public static void setNavBarMenuEnabled(Context context, boolean enabled) {
        // The flag is stored before the context check, so a null context still updates what
        // isNavBarMenuEnabled returns but notifies no receiver. The broadcast goes out even when
        // the value is unchanged; for example, two calls with true deliver
        // onNavBarMenuChanged(true) twice to each registered instance.
        navBarMenuEnabled = enabled;

        if (context != null) {
            Intent intent = new Intent(ACTION_NAV_BAR);
            intent.putExtra(KEY_SWITCH, navBarMenuEnabled);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public static void setDownloadMenuEnabled(Context context, boolean enabled) {
        downloadMenuEnabled = enabled;

        if (context != null) {
            Intent intent = new Intent(ACTION_DOWNLOAD);
            intent.putExtra(KEY_SWITCH, downloadMenuEnabled);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public static void setSettingMenuEnabled(Context context, boolean enabled) {
        settingMenuEnabled = enabled;

        if (context != null) {
            Intent intent = new Intent(ACTION_SETTING);
            intent.putExtra(KEY_SWITCH, settingMenuEnabled);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public static void setLiveMenuEnabled(Context context, boolean enabled) {
        liveMenuEnabled = enabled;

        if (context != null) {
            Intent intent = new Intent(ACTION_LIVE);
            intent.putExtra(KEY_SWITCH, liveMenuEnabled);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * A bare event with no stored state: receivers get onNavBarSpyIconClicked, and a null context
     * sends nothing.
     */
    public static void sendNavBarSpyIcon(Context context) {
        if (context == null)
            return;

        Intent intent = new Intent(ACTION_NAV_BAR_SPY_ICON);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }
}
