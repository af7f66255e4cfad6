/*
 * Shows an ad in full screen. The constructor adds a root frame to the parent, builds an
 * AdContainerView that lays out the landscape config with this object as its callback target, and
 * puts an optional background image directly beneath the root. createLayoutParams fits the custom
 * config's aspect ratio into a given area. addOverlayView rebuilds at most one text or image
 * control, and a tap on it closes the ad through the hub. The d_2 callbacks forward playback
 * actions to the playback controller's ad controller, three of them only while its closed flag is
 * unset.
 */
package ad.overlay;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import adcore.EnumMapper;
import adcore.Logger;
import adcore.PlayRunnable;

import adview.AdContainerView;
import adview.AdEventSender;
import adview.OverlayRootView;
import adview.ViewHelper;

import com.five_corp.ad.internal.layouter.d_2;

import fullscreen.ImageSource;

import hub.AdHub;

import image.ImageLoader;

import layoutconfig.LayoutConfig;

import overlayconfig.LayoutSpecBlock;
import overlayconfig.SizeSpec;
import overlayconfig.TextSpec;

import playback.LogListener;
import playback.PlaybackSurface;
import playback.SeekInfo;

import resources.ResourceSource;

import tracking.ViewTracker;

import java.util.HashSet;

public final class FullScreenOverlay implements d_2 {
    /**
     * Holds the views placed by addOverlayView. Each call detaches and clears them first, so
     * repeated calls replace the control instead of stacking copies.
     */
    public final HashSet<View> addedViews = new HashSet<>();
    public final FrameLayout rootLayout;
    public final Activity activity;
    public final AdLayoutParams layoutParams;
    public final PlaybackSurface surface;
    /**
     * The d_2 callbacks below read its closed flag and its ad controller.
     */
    public final ImageSource playbackController;
    public final AdContainerView subLayouter;
    public ImageView imageView;
    /**
     * Taken from the ad resources and used only for image-type controls.
     */
    public final ImageLoader imageBitmapLoader;
    public final AdHub adEventSink;

    static {
        FullScreenOverlay.class.toString();
    }

    public FullScreenOverlay(
            OverlayRootView parent,
            final Activity activity,
            PlaybackSurface surface,
            final AdHub adEventSink,
            final AdEventSender closeButtonView,
            final ResourceSource adResources,
            final AdLayoutParams layoutParams,
            final ImageSource playbackController,
            final ViewTracker viewTracker,
            OverlayCallbacks callbacks) {
        this.rootLayout = new FrameLayout(activity);
        this.activity = activity;
        this.layoutParams = layoutParams;
        this.surface = surface;
        this.playbackController = playbackController;

        // Passes this overlay as the callback target and null where a background path would go,
        // together with the landscape config, which AdLayoutParams has already filled from the
        // portrait config when it was missing.
        this.subLayouter = new AdContainerView(
                activity, adEventSink, closeButtonView, this, adResources, null, viewTracker,
                this.layoutParams.landscapeConfig, callbacks);

        this.imageView = new ImageView(activity);

        this.imageBitmapLoader = adResources.imageLoader;

        this.adEventSink = adEventSink;

        // The root must be in the parent before the background is inserted, because the insert
        // position is taken from the root's index.
        parent.addView(this.rootLayout);

        // A null drawable means no background, and no extra view is added.
        final BitmapDrawable bmpDrawable = DrawableHelper
                .loadDrawable(adResources.backgroundPath, activity.getResources(), adEventSink);
        if (bmpDrawable != null) {
            final FrameLayout backgroundView = new FrameLayout(activity);
            backgroundView.setClickable(false);
            backgroundView.setFocusable(false);
            backgroundView.setBackground(bmpDrawable);
            // Inserting at the root's current index pushes the root up by one, so the background
            // is drawn directly beneath it.
            parent.addView(backgroundView, parent.indexOfChild(this.rootLayout));
        }
    }

    /**
     * Fits a centred box with the custom config's aspect ratio inside w by h, comparing cross
     * products instead of dividing. Example: a 16x9 config in a 1080x1920 area gives 9*1080=9720 <
     * 16*1920=30720, so the width is fixed at 1080 and the height is 9*1080/16=607 after integer
     * division. Without a custom config the result is a 0x0 box.
     */
    public final FrameLayout.LayoutParams createLayoutParams(final int w, final int h) {
        final LayoutConfig layoutConfig = this.subLayouter.getCustomLayoutConfig();
        if (layoutConfig == null) {
            return new FrameLayout.LayoutParams(0, 0);
        }
        if (layoutConfig.height * w < layoutConfig.width * h) {
            // smaller aspect ratio, so fix w.
            return new FrameLayout.LayoutParams(w, layoutConfig.height * w / layoutConfig.width, Gravity.CENTER);
        } else {
            // larger aspect ratio, so fix h.
            return new FrameLayout.LayoutParams(layoutConfig.width * h / layoutConfig.height, h, Gravity.CENTER);
        }
    }

    /**
     * Rebuilds the overlay control from the mute spec: a text badge for mapped type 0 or a loaded
     * image for mapped type 1. It sizes the control from w and the current orientation, places it
     * by the spec's gravity and adds it to the root layout. A null spec, a missing style or image,
     * or any other type leaves nothing added after the old views are removed.
     */
    public final void addOverlayView(final int w) {
        for (final View child : this.addedViews) {
            ViewHelper.removeFromParent(child);
        }
        this.addedViews.clear();
        final LayoutSpecBlock muteSpec = this.layoutParams.mute;
        if (muteSpec != null) {
            final Activity parent = this.activity;
            final View child;
            final ImageLoader loader = this.imageBitmapLoader;
            final TextSpec content = muteSpec.content;
            // The mapped type selects the kind of view. Unknown values fall to the default branch
            // and produce no view.
            switch (EnumMapper.map(content.type)) {
                case 0:
                    if (content.style != null) {
                        TextView tv = new TextView(parent);
                        tv.setText(content.style.text);
                        tv.setTextColor(ViewHelper.parseColor(content.style.textColor));
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(ViewHelper.parseColor(content.style.backgroundColor));
                        gd.setCornerRadius(5);
                        // The one-pixel border reuses the text colour, so the outline matches the
                        // label.
                        gd.setStroke(1, ViewHelper.parseColor(content.style.textColor));
                        ViewHelper.setBackground(tv, gd);
                        tv.setGravity(Gravity.CENTER);
                        child = tv;
                    } else {
                        child = null;
                    }
                    break;
                case 1:
                    if (content.image != null) {
                        child = loader.load(parent, content.image);
                    } else {
                        child = null;
                    }
                    break;
                default:
                    child = null;
                    break;
            }
            if (child != null) {
                // Every tap on the control goes to onCloseClicked.
                child.setOnClickListener(this::onCloseClicked);
                final SizeSpec size = muteSpec.size;
                final int w_constraint;
                final int h_constraint;
                final int gravity = muteSpec.gravity;
                // Orientation is read from the surface's context, not from the activity.
                if (this.surface.context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    // Height is a fraction of the computed width, not of the screen height.
                    // Example: w=1080, portraitWidth 0.1 and portraitHeight 1.0 give (int)108.0 =
                    // 108, so the control is 108x108.
                    w_constraint = (int)(w * size.portraitWidth);
                    h_constraint = (int)(w_constraint * size.portraitHeight);
                } else {
                    w_constraint = (int)(w * size.landscapeWidth);
                    h_constraint = (int)(w_constraint * size.landscapeHeight);
                }
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w_constraint, h_constraint);
                // Mapped values 1 to 9 pick a corner, an edge centre or the centre. Any other
                // value leaves the params' gravity untouched.
                switch (EnumMapper.map(gravity)) {
                    case 1:
                        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        break;
                    case 2:
                        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                        break;
                    case 3:
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        break;
                    case 4:
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        break;
                    case 5:
                        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        break;
                    case 6:
                        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        break;
                    case 7:
                        layoutParams.gravity = Gravity.CENTER;
                        break;
                    case 8:
                        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        break;
                    case 9:
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        break;
                    default:
                        break;
                }
                // Recorded before it is added, so the next call can find and detach it.
                this.addedViews.add(child);
                child.setLayoutParams(layoutParams);
                this.rootLayout.addView(child);
            }
        }
    }

    /**
     * Asks the hub to close the ad. Any Throwable is caught, and its stack trace is logged at
     * level 6 to each hub listener instead of propagating out of the click handler.
     */
    public final void onCloseClicked(View v) {
        try {
            this.adEventSink.close();
        } catch (Throwable e) {
            final String stackTrace = Log.getStackTraceString(e);
            for (final Object item : this.adEventSink.listeners) {
                final LogListener listener = (LogListener) item;
                Logger.log(6, listener.source, stackTrace, listener.target);
            }
        }
    }

    @Override
    public final void d() {
        final ImageSource controller = this.playbackController;
        if (!controller.closed.get()) {
            final com.five_corp.ad.a_2 ad = controller.adController;
            final ImageSource activeController = ad.w;
            if (activeController != null) {
                activeController.reset();
                final int currentPositionMs = ad.h.getCurrentPositionMs();
                ad.h.f();
                ad.o.C(currentPositionMs, ad.u);
            }
        }
    }

    @Override
    public final void e() {
        final ImageSource controller = this.playbackController;
        final boolean autoPlay = this.layoutParams.autoPlay;
        for (final Object item : controller.adHub.listeners) {
            final LogListener listener = (LogListener) item;
            Logger.log(4, listener.source, "PLAY_IN_FULLSCREEN feature is currently not "
                    + "supported (ResizableFullScreen).", listener.target);
        }
        if (!controller.closed.get()) {
            final com.five_corp.ad.a_2 ad = controller.adController;
            if (ad.w != null) {
                ad.o();
                if (autoPlay) {
                    ad.d.post(new PlayRunnable(ad));
                }
            }
        }
    }

    @Override
    public final void a() {
        final ImageSource controller = this.playbackController;
        final boolean autoPlay = this.layoutParams.autoPlay;
        if (!controller.closed.get()) {
            final com.five_corp.ad.a_2 ad = controller.adController;
            if (ad.w != null) {
                ad.o();
                if (autoPlay) {
                    ad.d.post(new PlayRunnable(ad));
                }
            }
        }
    }

    @Override
    public final void a(SeekInfo f) {
        final com.five_corp.ad.a_2 ad = this.playbackController.adController;
        ad.c(ad.h.getCurrentPositionMs(), f);
    }

    @Override
    public final void c() {
        this.playbackController.adController.j();
    }
}
