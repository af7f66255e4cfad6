package com.dratenex.browser.affairs.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dratenex.browser.IPCClient;
import com.dratenex.browser.IPCServer;
import com.dratenex.browser.primary.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import belderio.CL;
import belderio.CLCB;

/**
 * App-process end of the link to the download and sniff server (IPCService in ":server").
 * Requests are one-way, queries wait for the server's answer, and server responses reach the
 * Proxy objects registered for their command number, always on the main thread.
 */
public class ClientIPC {

    public interface Proxy {
        void onResponse(int code, String tag, byte[] data);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor. Each list is copy-on-write, so dispatch can walk it outside the
     * lock, and a proxy may unregister itself from inside onResponse.
     */
    private static final HashMap<Integer, CopyOnWriteArrayList<Proxy>> proxies = new HashMap<>();
    // Requests made while the server is not connected; sent in order once it is.
    private static final ArrayList<ServerIPC.RequestInfo> pending = new ArrayList<>();
    private static final Object lock = new Object();
    /**
     * Volatile so that Query can read it without the lock. Only code holding lock changes it.
     */
    private static volatile IPCServer server;

    /**
     * Called by the server on a Binder thread (or on the caller's thread in one process); the
     * response is handed to the main thread so proxies may touch views.
     */
    private static final IPCClient.Stub client = new IPCClient.Stub() {
        @Override
        public void onResponse(final int who, final String cmd, final byte[] loadData) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(who, cmd, loadData);
                }
            });
        }
    };

    /**
     * Runs on the main thread. The command number arrives as `who`. A response for a command with
     * no registered list is dropped.
     */
    private static void dispatch(int cmd, String tag, byte[] data) {
        CopyOnWriteArrayList<Proxy> list;
        synchronized (proxies) {
            list = proxies.get(cmd);
        }
        if (list == null)
            return;
        for (Proxy proxy : list) {
            proxy.onResponse(cmd, tag, data);
        }
    }

    /**
     * Binds to IPCService (starting it if needed). onConnected runs on the main thread each time
     * the server is connected, so also after the server process was restarted.
     */
    public static void StartServer(final CLCB.CB onConnected) {
        Context context = App.GetContext();
        Intent intent = new Intent(context, IPCService.class);
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IPCServer remote = IPCServer.Stub.asInterface(binder);
                if (remote == null) {
                    CL.CLOGI("ClientIPC: no server binder");
                    return;
                }
                try {
                    // The client is registered before the pending requests go out, so their
                    // responses already have a client to reach.
                    remote.registeClient(client);
                } catch (RemoteException e) {
                    CL.CLOGE("ClientIPC registeClient", e);
                    return;
                }
                // The queue is flushed under the same lock Request takes. A Request made meanwhile
                // waits and cannot overtake older queued requests.
                synchronized (lock) {
                    server = remote;
                    for (ServerIPC.RequestInfo info : pending) {
                        send(remote, info.cmd, info.act, info.data);
                    }
                    pending.clear();
                }
                // Runs only after the queue has been flushed.
                if (onConnected != null)
                    onConnected.onCB();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The binding stays; the system reconnects when the server process is back.
                synchronized (lock) {
                    // Until the next connect, Request queues again and Query returns null.
                    server = null;
                }
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** One-way request; held back until the server is connected. */
    public static void Request(int cmd, String act, byte[] data) {
        synchronized (lock) {
            // Requests queue without limit while the server is away.
            if (server == null) {
                ServerIPC.RequestInfo info = new ServerIPC.RequestInfo();
                info.cmd = cmd;
                info.act = act;
                info.data = data;
                pending.add(info);
                return;
            }
            send(server, cmd, act, data);
        }
    }

    /**
     * A failed send is logged and lost. It is not put back on pending.
     */
    private static void send(IPCServer remote, int cmd, String act, byte[] data) {
        try {
            remote.request(cmd, act, data);
        } catch (RemoteException e) {
            CL.CLOGE("ClientIPC request " + act, e);
        } catch (RuntimeException e) {
            // Across processes the contract reads the array back into data; a null data fails
            // that read after the server has taken the request.
            CL.CLOGE("ClientIPC request " + act, e);
        }
    }

    /** Synchronous query; null when the server is not connected or the call fails. */
    public static byte[] Query(int cmd, String act, byte[] data) {
        // Read once, so a disconnect during the call cannot turn it into null mid-call. Queries
        // are not queued: null while disconnected.
        IPCServer remote = server;
        if (remote == null)
            return null;
        try {
            return remote.query(cmd, act, data);
        } catch (RemoteException e) {
            CL.CLOGE("ClientIPC query " + act, e);
        } catch (RuntimeException e) {
            CL.CLOGE("ClientIPC query " + act, e);
        }
        return null;
    }

    public static void RegisterProxy(int cmd, Proxy proxy) {
        // A null proxy is ignored. The same proxy registered twice for one command is kept once.
        if (proxy == null)
            return;
        synchronized (proxies) {
            CopyOnWriteArrayList<Proxy> list = proxies.get(cmd);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                proxies.put(cmd, list);
            }
            list.addIfAbsent(proxy);
        }
    }

    public static void UnregisterProxy(int cmd, Proxy proxy) {
        synchronized (proxies) {
            CopyOnWriteArrayList<Proxy> list = proxies.get(cmd);
            // The emptied list stays in the map.
            if (list != null)
                list.remove(proxy);
        }
    }
}
