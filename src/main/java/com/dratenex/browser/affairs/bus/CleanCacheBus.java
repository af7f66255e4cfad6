/*
 * Sends and receives one in-process broadcast with no payload through LocalBroadcastManager.
 * SendActionClear posts it. Each registered instance routes the broadcast to onActionClear, which
 * subclasses override, until unregister removes the receiver.
 */
package com.dratenex.browser.affairs.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CleanCacheBus {
    private static final String ActionClearCache = "action_clear_cache";
    
    /**
     * A null context sends nothing; the broadcast carries only the action, with no extras.
     */
    public static void SendActionClear(Context cc) {
        if (cc != null) {
            Intent intentHitBottom = new Intent(ActionClearCache);
            LocalBroadcastManager.getInstance(cc)
                    .sendBroadcast(intentHitBottom);
        }

    }

    private Context cc;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action,ActionClearCache)) {
                onActionClear();
            }
        }
    };

    /**
     * Registers at most once: the context is kept only on the first call, and unregister uses it
     * again.
     */
    public final void register(Context context) {
        if (cc == null) {
            cc = context;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ActionClearCache);
            LocalBroadcastManager.getInstance(cc)
                    .registerReceiver(receiver, filter);
        }
    }

    /**
     * Clearing cc after unregistering allows a later register call to subscribe again.
     */
    public final void unregister() {
        if (cc != null) {
            LocalBroadcastManager.getInstance(cc)
                    .unregisterReceiver(receiver);
            cc = null;
        }
    }

    /**
     * Called from the receiver for each clear broadcast; it does nothing unless a subclass
     * overrides it.
     */
    public void onActionClear() {

    }

}
