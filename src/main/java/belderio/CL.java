/*
 * Stateless static helpers used across the app. Logging goes under one tag, and pixel conversions
 * and screen sizes come from the given context's display metrics. Layout-param factories take
 * sizes and margins in pixels. The only shared mutable state is the DoOnce timestamp, which is
 * read and written under the class lock so that taps from any thread share one debounce window.
 */
package belderio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Static helpers shared by the whole app: logging, unit conversion, screen size, layout-param
 * factories, network state and a few activity shortcuts.
 */
public class CL {
    /**
     * Every log line from CLOGI and CLOGE carries this tag.
     */
    private static final String TAG = "belderio";

    /**
     * Read once when the class loads.
     */
    public static final int SDK = Build.VERSION.SDK_INT;

    // network states returned by GetNetWorkState
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;

    private static final long DO_ONCE_INTERVAL = 500;
    /**
     * Starting one interval in the past makes the first DoOnce pass. Even at elapsed time 0, the
     * gap is 0 - (-500) = 500, which is not under 500.
     */
    private static long lastDoOnce = -DO_ONCE_INTERVAL;

    public static void CLOGI(String msg) {
        // String.valueOf turns a null msg into the text "null" before logging.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void CLOGE(String msg, Exception ex) {
        Log.e(TAG, String.valueOf(msg), ex);
    }

    public static float GetDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int DipToPix(Context context, int dip) {
        // applyDimension multiplies by density and the cast truncates. For example, 10 dip at
        // density 2.625 gives 26.25, which becomes 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int SpToPix(Context context, int sp) {
        // Unlike dip, sp also follows the user's font scale.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int GetFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so their difference is the glyph height without
        // leading. The result rounds up: ascent -11.2 and descent 2.9 give 14.1, which becomes 15.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static int GetScreenWidth(Context context) {
        // These are the resource metrics' widths and heights, which can leave out system
        // decorations. GetScreenSize reads the real metrics instead.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int GetScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Returns {width, height} of the whole display in pixels. */
    public static int[] GetScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics measures the whole display, including the areas of the system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static ViewGroup.LayoutParams GetLP(int w, int h) {
        return new ViewGroup.LayoutParams(w, h);
    }

    public static ViewGroup.LayoutParams GetLPMM() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static ViewGroup.LayoutParams GetLPWW() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Margins are applied as raw pixels, so dip values need DipToPix first.
     */
    public static FrameLayout.LayoutParams GetFLLP(int w, int h, int gravity, int l, int t, int r, int b) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, gravity);
        lp.setMargins(l, t, r, b);
        return lp;
    }

    public static LinearLayout.LayoutParams GetLLLP(int w, int h, float weight, int l, int t, int r, int b) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h, weight);
        lp.setMargins(l, t, r, b);
        return lp;
    }

    /**
     * The overload with the extra gravity argument builds the same params and then sets the
     * child's gravity within the LinearLayout.
     */
    public static LinearLayout.LayoutParams GetLLLP(int w, int h, float weight, int gravity, int l, int t, int r, int b) {
        LinearLayout.LayoutParams lp = GetLLLP(w, h, weight, l, t, r, b);
        lp.gravity = gravity;
        return lp;
    }

    /** 0: no connection, 1: wifi or another non-mobile network, 2: mobile data. */
    @SuppressWarnings("deprecation")
    public static int GetNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        // Any connected type other than mobile, including ethernet, is reported as NET_WIFI.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NET_MOBILE : NET_WIFI;
    }

    /** Hides or shows the status bar; the decor's SYSTEM_UI_FLAG_FULLSCREEN says which. */
    @SuppressWarnings("deprecation")
    public static void SetFullScreen(Activity activity, boolean full) {
        View decor = activity.getWindow().getDecorView();
        if (full) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // OR and AND-NOT touch only the fullscreen bit, leaving the decor's other system UI
            // flags as they were.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static void ShareText(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The title serves as both the message subject and the chooser's heading.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /** Tap debounce: true at most once per half second. */
    public static synchronized boolean DoOnce() {
        long now = SystemClock.elapsedRealtime();
        // A rejected call leaves lastDoOnce unchanged, so the window is not extended. For example,
        // calls at 1000, 1300 and 1500 ms return true, false, true, since 1500 - 1000 = 500 is not
        // under 500.
        if (now >= lastDoOnce && now - lastDoOnce < DO_ONCE_INTERVAL) {
            return false;
        }
        lastDoOnce = now;
        return true;
    }

    public static void DebugSleep(long ms) {
        try {
            // An interrupt ends the sleep early and is swallowed.
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
