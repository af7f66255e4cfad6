package com.dratenex.browser.affairs.ipc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dratenex.browser.IPCClient;
import com.dratenex.browser.IPCServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import belderio.CL;

/**
 * Server-process end of the link: one Proxy per command number (DLManager, SnifferServer,
 * SMProxy). Requests and events run in arrival order on one worker thread, queries run on the
 * calling Binder thread and answer at once, and Response sends to every registered client.
 */
public class ServerIPC {
    /** Connectivity changed (sent by IPCService); DLManager stops downloads on mobile data. */
    public static final int EVENT_NETWORK = 100;

    /**
     * onEvent and onRequest run on the single worker thread. onQuery runs on a Binder thread and
     * may overlap them. onDestroy runs on the thread that calls Destroy.
     */
    public interface Proxy {
        void onEvent(int event);

        void onRequest(RequestInfo info);

        byte[] onQuery(int cmd, String act, byte[] data);

        void onDestroy();
    }

    public static class RequestInfo {
        public int cmd;
        public String act;
        public byte[] data;
    }

    /**
     * Insertion order, so events and Destroy reach proxies in registration order. One proxy per
     * command: registering again replaces it. Guarded by its own monitor.
     */
    private static final LinkedHashMap<Integer, Proxy> proxies = new LinkedHashMap<>();
    private static final RemoteCallbackList<IPCClient> clients = new RemoteCallbackList<>();
    /**
     * Created on first use by GetWorker.
     */
    private static Handler worker;

    private static final IPCServer.Stub binder = new IPCServer.Stub() {
        @Override
        public void registeClient(IPCClient client) {
            if (client != null)
                clients.register(client);
        }

        @Override
        public void request(int cmd, String act, byte[] data) {
            // Unknown commands are dropped. The call is one-way, so the client hears nothing.
            final Proxy proxy = GetProxy(cmd);
            if (proxy == null)
                return;
            // Copied now, because the Binder call returns before the worker runs it.
            final RequestInfo info = new RequestInfo();
            info.cmd = cmd;
            info.act = act;
            info.data = data;
            // One thread keeps requests from all clients, plus events, in arrival order, off the
            // Binder pool.
            GetWorker().post(new Runnable() {
                @Override
                public void run() {
                    // Caught so that one failing request does not end the worker thread.
                    try {
                        proxy.onRequest(info);
                    } catch (Exception e) {
                        CL.CLOGE("ServerIPC request " + info.act, e);
                    }
                }
            });
        }

        @Override
        public byte[] query(int cmd, String act, byte[] data) {
            Proxy proxy = GetProxy(cmd);
            if (proxy == null)
                return null;
            try {
                // Answered on the Binder thread, possibly while the worker runs a request for the
                // same proxy.
                return proxy.onQuery(cmd, act, data);
            } catch (Exception e) {
                CL.CLOGE("ServerIPC query " + act, e);
                return null;
            }
        }
    };

    /**
     * Synchronized so that two Binder threads cannot each start a thread.
     */
    private static synchronized Handler GetWorker() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("ServerIPC");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }

    private static Proxy GetProxy(int cmd) {
        synchronized (proxies) {
            return proxies.get(cmd);
        }
    }

    /** The binder IPCService returns from onBind. */
    public static IBinder GetBinder() {
        return binder;
    }

    public static void RegisterProxy(int cmd, Proxy proxy) {
        synchronized (proxies) {
            proxies.put(cmd, proxy);
        }
    }

    /** Sends to every connected client; dead clients are dropped by RemoteCallbackList. */
    public static void Response(int cmd, String tag, byte[] data) {
        // RemoteCallbackList allows one broadcast at a time. Callers on different threads are
        // serialized here.
        synchronized (clients) {
            int n = clients.beginBroadcast();
            try {
                for (int i = 0; i < n; i++) {
                    try {
                        clients.getBroadcastItem(i).onResponse(cmd, tag, data);
                    } catch (RemoteException e) {
                        CL.CLOGE("ServerIPC response " + tag, e);
                    } catch (RuntimeException e) {
                        // Across processes the contract reads the array back into data; a null
                        // data fails that read after the client has taken the response.
                        CL.CLOGE("ServerIPC response " + tag, e);
                    }
                }
            } finally {
                // Always paired with beginBroadcast, or the next broadcast fails.
                clients.finishBroadcast();
            }
        }
    }

    /** Hands an event to every proxy, on the worker thread in order with the requests. */
    public static void PostEvent(final int event) {
        final ArrayList<Proxy> list;
        synchronized (proxies) {
            // Snapshot taken at post time: a proxy registered later misses this event.
            list = new ArrayList<>(proxies.values());
        }
        GetWorker().post(new Runnable() {
            @Override
            public void run() {
                for (Proxy proxy : list) {
                    try {
                        proxy.onEvent(event);
                    } catch (Exception e) {
                        CL.CLOGE("ServerIPC event " + event, e);
                    }
                }
            }
        });
    }

    /** Calls every proxy's onDestroy and forgets them; a new IPCService registers them again. */
    public static void Destroy() {
        final ArrayList<Proxy> list;
        synchronized (proxies) {
            list = new ArrayList<>(proxies.values());
            // From here on, GetProxy returns null, so new requests and queries are dropped.
            proxies.clear();
        }
        for (Proxy proxy : list) {
            proxy.onDestroy();
        }
    }
}
