/*
 * Wraps LocalBroadcastManager for an in-app update signal: the static senders post the
 * ActionUpdate action, optionally with an int "master" extra, and each instance forwards received
 * updates to its Eventer. An instance hears nothing until bind registers its receiver; unBind
 * removes that registration.
 */
package com.dratenex.browser.affairs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class QuickBroadcast
{
    public static final String ActionUpdate = "quick_action_update";

    public static int CLOSE_AD = 100;

    public interface Eventer
    {
        void onUpdate(int master);
    }


    private Eventer eventer;
    private LocalBroadcastManager lbm;

    public QuickBroadcast(Context ctx, Eventer eventer)
    {
        this.eventer = eventer;
        lbm = LocalBroadcastManager.getInstance(ctx);
    }


    // 要发布广播的时候, 调下这个
    public static void SendQuickUpdateBroadcast(Context ctx, int master)
    {
        Intent intent = new Intent(ActionUpdate);
        intent.putExtra("master", master);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void SendQuickUpdateBroadcast(Context ctx)
    {
        // Sent without a "master" extra, so onUpdate receives -1.
        Intent intent = new Intent(ActionUpdate);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public void bind()
    {
        IntentFilter intent = new IntentFilter();
        intent.addAction(ActionUpdate);
        lbm.registerReceiver(receiver, intent);
    }

    public void unBind()
    {
        lbm.unregisterReceiver(receiver);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action == null)
                return;

            // Other actions, and updates arriving with no eventer set, are ignored.
            if (action.equals(ActionUpdate) && eventer != null)
            {
                eventer.onUpdate(intent.getIntExtra("master", -1));
            }
        }
    };
}
