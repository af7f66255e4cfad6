/*
 * Lets any code ask every registered instance to clear its cache: sendClearCache posts a local
 * broadcast, and the receiver calls the subclass's onClearCache. Registration state lives in the
 * context field, so register does nothing while already registered and unregister does nothing
 * while not registered.
 */
package app.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class CacheClearController {

    private static final String ACTION = "action_clear_cache";

    public abstract void onClearCache();

    private Context context;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so the check is a guard; any other action is
            // ignored.
            if (TextUtils.equals(intent.getAction(), ACTION))
                onClearCache();
        }
    };

    public static void sendClearCache(Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(ACTION);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public final void register(Context context) {
        if (this.context == null) {
            this.context = context;

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION);
            LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, filter);
        }
    }

    public final void unregister() {
        if (this.context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            // Clearing the context lets the same instance register again later.
            this.context = null;
        }
    }
}
