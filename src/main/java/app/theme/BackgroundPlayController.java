/*
 * Carries an in-process background-play signal. The static sendBackgroundPlay posts an intent
 * through LocalBroadcastManager, and every registered subclass instance gets onBackgroundPlay for
 * it. An instance hears nothing until register is called and stops after unregister. The stored
 * context doubles as the registered flag.
 */
package app.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class BackgroundPlayController {

    private static final String ACTION = "action_background_play";

    public abstract void onBackgroundPlay();

    private Context context;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ACTION)) {
                onBackgroundPlay();
            }
        }
    };

    public static void sendBackgroundPlay(Context context) {
        // A null context sends nothing and throws nothing.
        if (context == null)
            return;
        Intent intent = new Intent(ACTION);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public final void register(Context context) {
        // A second register call while registered is ignored, so the receiver is never added
        // twice; call unregister first to switch contexts.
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
            context = null;
        }
    }
}
