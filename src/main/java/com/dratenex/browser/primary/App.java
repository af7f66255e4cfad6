package com.dratenex.browser.primary;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

/**
 * The Application. The app's own process runs Global.ClientInit; the download and sniff server
 * runs in the ":server" process, where IPCService runs Global.ServerInit instead.
 */
public class App extends Application {
    /**
     * Set in onCreate. It is null before the Application has been created.
     */
    private static Context context;

    public static Context GetContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The ":server" process skips client setup.
        if (!isServerProcess()) {
            Global.ClientInit(this);
        }
    }

    private boolean isServerProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // If the process list is unavailable, the process counts as the client, so ClientInit
        // runs.
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                // The process is found by its own pid, and its name is matched by the ":server"
                // suffix.
                return info.processName.endsWith(":server");
            }
        }
        return false;
    }
}
