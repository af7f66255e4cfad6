/*
 * Tracks activity and process lifecycle events: the constructor registers this instance both as
 * activity lifecycle callbacks and as a process lifecycle observer. Each resume and the pause that
 * follows it add foreground seconds to Settings, and the process ON_START handler compares that
 * total against a configured threshold and the subscription flag.
 */
package app.startup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.primary.App;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Wall-clock time of the latest resume, shared by every activity because it is static; the
     * next pause reads it.
     */
    public static long resumeTimeMillis = 0;
    private final App app;
    private Activity currentActivity;
    private AppOpenAd appOpenAd = null;
    private long adLoadTime = 0;

    public static boolean mainActivityDestroyed = false;
    /**
     * Raised on each resume and lowered on each pause.
     */
    public static int startedActivityCount = 0;

    public AppOpenManager(App app) {
        this.app = app;
        app.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override public void onActivityCreated(Activity a, Bundle b) {
        if (a.getClass().getSimpleName().equals("AcyMain")) mainActivityDestroyed = false;
    }

    @Override public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        startedActivityCount++;
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override public void onActivityPaused(Activity activity) {
        startedActivityCount--;
        // Only whole seconds are added because integer division drops the remainder: a 2500 ms
        // visit adds 2 and a 999 ms visit adds 0.
        long elapsedMillis = System.currentTimeMillis() - resumeTimeMillis;
        Settings.SetRunTime(Settings.GetRunTime() + elapsedMillis / 1000);
    }

    @Override public void onActivityStopped(Activity activity) { }

    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }

    @Override public void onActivityDestroyed(Activity a) {
        currentActivity = null;
        if (a.getClass().getSimpleName().equals("AcyMain")) mainActivityDestroyed = true;
    }

    @OnLifecycleEvent (Lifecycle.Event.ON_START) public void onStart() {
        // Logs only once the accumulated run time has reached the configured threshold and no
        // subscription is recorded.
        if (Settings.GetRunTime() >= Settings.GetServerRunTimeConfig() && !Settings.GetSubscriptioned()) {
            Log.d("AppOpenManager", "onStart");
        }
    }
}
