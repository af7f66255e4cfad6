/*
 * Sends and receives one in-process broadcast with no payload. SendSettingChange posts it through
 * LocalBroadcastManager. An instance that has called register gets onSettingChange for each such
 * broadcast until it calls unregister.
 */
package com.dratenex.browser.affairs.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BackgroundPlayBus {
    private static final String ActionBackgroudPlay = "action_background_play";

    /**
     * Does nothing for a null context; otherwise every registered instance in this process gets
     * the broadcast.
     */
    public static void SendSettingChange(Context cc) {
        if (cc != null) {
            Intent intentHitBottom = new Intent(ActionBackgroudPlay);
            LocalBroadcastManager.getInstance(cc)
                    .sendBroadcast(intentHitBottom);
        }
    }

    private Context cc;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action,ActionBackgroudPlay)) {
                onSettingChange();
            }
        }
    };
    public final void register(Context context) {
        // cc doubles as the registered flag, so a second register call is ignored until unregister
        // clears it.
        if (cc == null) {
            cc = context;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ActionBackgroudPlay);
            LocalBroadcastManager.getInstance(cc)
                    .registerReceiver(receiver, filter);
        }
    }

    public final void unregister() {
        // Skips the call when nothing was registered; clearing cc afterwards lets the instance
        // register again.
        if (cc != null) {
            LocalBroadcastManager.getInstance(cc)
                    .unregisterReceiver(receiver);
            cc = null;
        }
    }

    /**
     * Empty here and runs on each matching broadcast, so a subclass overrides it to react.
     */
    public void onSettingChange() { }
}
