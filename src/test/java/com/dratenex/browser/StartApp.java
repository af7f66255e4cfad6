package com.dratenex.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;
import android.widget.TextView;

import com.dratenex.browser.affairs.ipc.IPCService;
import com.dratenex.browser.primary.AcyMain;

import belderio.CL;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the app in its host, Robolectric: App from the manifest, the server Service bound as
 * the system would bind it, AcyMain resumed. Prints what the screen shows and saves a PNG of it
 * to target/screen.png, drawn as a 1080x1920 phone screen (xxhdpi) draws it.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    /**
     * Each test is a new start of the app, but Robolectric keeps the app's static fields from the
     * test before: the tap debounce's last time would then lie in this test's future.
     */
    private static void freshStatics() {
        try {
            Field last = CL.class.getDeclaredField("lastDoOnce");
            last.setAccessible(true);
            // At -1000 the last tap lies before any clock time of this test, so the first tap is
            // not taken as a repeat.
            last.setLong(null, -1000);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The host's part of binding: App bound the server Service while Robolectric created it, so
     * the Service is created here and its binder handed to that bind call's connection.
     */
    public static void bindServer() {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), IPCService.class);
        // This is the binder the Service would hand to the system for a bind.
        IBinder binder = Robolectric.buildService(IPCService.class).create().get().onBind(null);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Later bindService calls for this component get this binder.
        app.setComponentNameAndServiceForBindService(name, binder);
        // Bind calls that App posted run first, so their connections are listed below.
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection connection : app.getBoundServiceConnections()) {
            // Connections made before the binder was registered are told by hand, as the system
            // would tell them.
            connection.onServiceConnected(name, binder);
        }
        // Work that onServiceConnected posted runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ActivityController<AcyMain> start() {
        // Statics are reset and the server is bound before AcyMain is created, so its startup sees
        // both.
        freshStatics();
        bindServer();
        ActivityController<AcyMain> controller = Robolectric.buildActivity(AcyMain.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * A screen's frames as a device draws them: view animations (the page flip) advance only
     * while the window is drawn, so this lays out and draws the window, lets a second pass, and
     * draws again. Returns the last frame.
     */
    public static Bitmap drawFrames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The size is 360x640 dp at xxhdpi (3x), which gives 1080x1920 px and matches the @Config
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // On the first pass the animations start; the second pass draws them after a second has
        // passed.
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            setDrawingTime(root);
            root.draw(new Canvas(bitmap));
            // The main looper's clock moves a second, so posted callbacks and timed steps run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            endFlips(root);
        }
        return bitmap;
    }

    /**
     * Robolectric's ViewAnimator flips pages without their animations; a device plays the page's
     * in-animation to its end, which tells the app (CLFlipper) the new page is shown. This plays
     * each pending one to its end through the public Animation API.
     */
    private static void endFlips(View view) {
        if (view instanceof ViewAnimator) {
            Animation in = ((ViewAnimator) view).getInAnimation();
            if (in != null && !in.hasEnded()) {
                // An animation must be initialized before getTransformation; the view's own size
                // serves as both child and parent.
                in.initialize(view.getWidth(), view.getHeight(), view.getWidth(), view.getHeight());
                in.setStartTime(0);
                // With a start time of 0, a time past the duration makes this call end the
                // animation and fire its end listener.
                in.getTransformation(in.getDuration() + 1, new Transformation());
                // Whatever the end listener posted runs here.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endFlips(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The frame time that ViewRootImpl gives a device's draw pass; view animations run on it. */
    private static void setDrawingTime(View root) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            Field time = info.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            // Robolectric's uptime is the clock that idleFor advances, so the animations see time
            // move between passes.
            time.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Test
    public void run() throws Exception {
        AcyMain acy = start().get();
        Bitmap bitmap = drawFrames(acy);
        View root = acy.getWindow().getDecorView();
        print(root, "");
        // The path is relative to the working directory, which is the module root under Maven.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }

    static void print(View view, String indent) {
        // Invisible and gone views are left out, along with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with no id (View.NO_ID is -1) get no "#" part.
        String id = view.getId() > 0 ? " #" + idName(view) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            // Ids that have no resource entry, such as ones generated at run time, print as
            // numbers.
            return String.valueOf(view.getId());
        }
    }
}
