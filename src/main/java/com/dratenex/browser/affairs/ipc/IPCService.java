package com.dratenex.browser.affairs.ipc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import com.dratenex.browser.affairs.SMProxy;
import com.dratenex.browser.affairs.download.DLManager;
import com.dratenex.browser.affairs.sniffer.SnifferServer;
import com.dratenex.browser.primary.Global;

/**
 * The download and sniff server, in its own process ":server". ClientIPC binds to it; it hosts
 * DLManager, SnifferServer and SMProxy behind ServerIPC and tells them of connectivity changes.
 */
public class IPCService extends Service {

    @SuppressWarnings("deprecation")
    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky state delivered at registration is no change.
            if (isInitialStickyBroadcast())
                return;
            ServerIPC.PostEvent(ServerIPC.EVENT_NETWORK);
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        // Every proxy is registered here in onCreate, before onBind hands out the binder. No
        // client request can arrive before its proxy exists.
        Global.ServerInit(this);

        DLManager.Init(this);
        ServerIPC.RegisterProxy(Global.CMD_DOWNLOAD, DLManager.Share());
        ServerIPC.RegisterProxy(Global.CMD_SNIFFER, SnifferServer.Share());
        ServerIPC.RegisterProxy(Global.CMD_MSG, SMProxy.Share());

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // RECEIVER_NOT_EXPORTED exists from API 33. Older versions take the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(netReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(netReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return ServerIPC.GetBinder();
    }

    @Override
    public void onDestroy() {
        // The receiver goes first, so no network event is posted while the proxies are being
        // destroyed.
        unregisterReceiver(netReceiver);
        ServerIPC.Destroy();
        super.onDestroy();
    }
}
