/*
 * Maps a LayoutConfig, designed at the config's width and height, onto the container's real pixel
 * size. layoutChildren sorts the positioned elements by z-order, then reuses a cached view or
 * builds a new one for each visible element and places it with margins scaled to the container.
 * Touches reach onTap, which scales layout element boxes the same way to find the topmost visible
 * one, and its mapped type picks an action on the hub, the d_2 callbacks or the sound controllers.
 * Which elements count as visible is decided by isVisibleFor against the shared viewport state.
 * The view cache survives between passes until updateLayoutConfig swaps the config and empties it.
 */
package ad.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adcore.EnumMapper;

import adview.AdContainerView;
import adview.AdEventSender;
import adview.ImageLayoutView;
import adview.ImageListView;
import adview.TouchListener;
import adview.ViewHelper;
import adview.WebViewBinder;

import asset.ImageRef;

import com.five_corp.ad.internal.layouter.d_2;

import hub.AdHub;

import layoutconfig.LayoutConfig;
import layoutconfig.LayoutElement;
import layoutconfig.PositionedElement;
import layoutconfig.VisibilityCondition;
import layoutconfig.VisibilityRange;

import resources.ResourceSource;

import sound.SoundController;
import sound.SoundState;

import tracking.ViewTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class OverlayLayout implements com.five_corp.ad.internal.layouter.i_2 {

    public int currentWidth;
    public int currentHeight;

    // Key is a ref to the original object from the layout config (used for identity).
    public final HashMap<PositionedElement, View> viewCache = new HashMap<>();

    /**
     * Receives the element views from layoutChildren and the close button from
     * attachTouchHandling.
     */
    public final AdContainer container;
    public final Context context;
    public final Handler handler;
    public final AdHub adHub;
    public final AdEventSender closeButtonView;
    public final d_2 overlayCallbacks;
    public final ResourceSource adResources;
    public final ViewTracker viewTracker;

    /**
     * Replaced by updateLayoutConfig. Its width and height are the design size that every scale
     * factor divides by.
     */
    public LayoutConfig layoutConfig;
    /**
     * Taken from the shared callbacks at construction. Both the layout pass and tap hit-testing
     * filter elements through it.
     */
    public ViewportState viewport;

    public OverlayLayout(
            AdContainerView parent, Context context, AdHub adHub,
            final AdEventSender closeButtonView, d_2 overlayCallbacks,
            ResourceSource adResources, String backgroundImagePath,
            final ViewTracker viewTracker,
            LayoutConfig layoutConfig,
            OverlayCallbacks callbacks) {
        this.container = new AdContainer(this, context);
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());

        this.adHub = adHub;
        this.closeButtonView = closeButtonView;
        this.overlayCallbacks = overlayCallbacks;
        this.adResources = adResources;
        this.viewTracker = viewTracker;
        this.layoutConfig = layoutConfig;
        // register this layout with the shared callbacks and take over the current viewport.
        callbacks.overlayLayouts.add(this);
        this.viewport = callbacks.viewport;

        // The container is added before the background view, and the background is inserted just
        // below the container in the parent.
        parent.addView(container);

        // A null drawable means no background view is created.
        final BitmapDrawable bmpDrawable = DrawableHelper.loadDrawable(
                backgroundImagePath, context.getResources(), adHub);
        if (bmpDrawable != null) {
            // The background view goes to the parent, not to the container, and is neither
            // clickable nor focusable.
            final FrameLayout backgroundView = new FrameLayout(context);
            backgroundView.setClickable(false);
            backgroundView.setFocusable(false);
            backgroundView.setBackground(bmpDrawable);
            // Inserting at the container's index pushes the container up by one, so the background
            // is drawn directly beneath it.
            parent.addView(backgroundView, parent.indexOfChild(container));
        }
    }

    /**
     * Makes the container clickable and sends its touches to onTap through a TouchListener, then
     * moves the close button into the container if it is elsewhere. layoutChildren only uses the
     * close button for a mapped type 2 element once the button sits in the container, so this call
     * decides whether that element can show. If the container has no size yet, the relayout here
     * returns at once, and a later pass with real sizes is needed.
     */
    public final void attachTouchHandling() {
        container.getParent();
        container.setClickable(true);
        container.setOnTouchListener(new TouchListener(this.context, this::onTap, adHub));
        container.setBackgroundColor(0x00000000);

        if (closeButtonView.getParent() != this.container) {
            // add the close button to the container.
            ViewHelper.removeFromParent(closeButtonView);
            this.container.addView(closeButtonView);
            // re-run the layout pass since the children of the container changed.
            layoutChildren(this.container.getWidth(), this.container.getHeight());
        }
    }

    /**
     * Scales each visible layout element's box from config units to container pixels and keeps the
     * match with the highest zOrder. On equal zOrder the earlier element stays, and points on an
     * edge count as inside. Example: a 320-wide config in a 640-wide container gives xScale 2.0,
     * so an element at left 10 with width 50 covers x from 20 to 120. Returns null when no element
     * matches.
     */
    public final LayoutElement findTappedAd(final float tx, final float ty) {
        final double xScale = (double)container.getWidth() / this.layoutConfig.width;
        final double yScale = (double)container.getHeight() / this.layoutConfig.height;

        LayoutElement globalTarget = null;
        for (final Object element : this.layoutConfig.layoutElements) {
            final LayoutElement ad = (LayoutElement) element;
            if (!isVisibleFor(this.viewport, ad.visibility)) {
                continue;
            }

            if (!((xScale * ad.left <= tx && tx <= xScale * (ad.left + ad.width)) &&
                    (yScale * ad.top <= ty && ty <= yScale * (ad.top + ad.height)))) {
                continue;
            }

            if (globalTarget == null) {
                globalTarget = ad;
            } else {
                if (globalTarget.zOrder < ad.zOrder) {
                    globalTarget = ad;
                }
            }
        }
        return globalTarget;
    }

    /**
     * Taps that hit no visible element are ignored. Otherwise the mapped type of the topmost
     * element picks the action.
     */
    public final void onTap(float tx, float ty) {
        LayoutElement tappedAd = findTappedAd(tx, ty);
        if (tappedAd == null) {
            return;
        }

        // the element type decides the action of the tap.
        switch (EnumMapper.map(tappedAd.type)) {
            case 1:
                // Calls h.g() on every ad instance in the hub.
                for (final Object adInstance : this.adHub.adInstances) {
                    ((com.five_corp.ad.a_2) adInstance).h.g();
                }
                break;
            case 2:
                this.overlayCallbacks.a();
                return;
            case 3:
                this.overlayCallbacks.e();
                return;
            case 4:
                // For each sound ad instance, sets the button part of the state to 2 when the
                // output is not audible and to 3 when it is. The app, system and device parts are
                // kept from the current state.
                for (final Object adInstance : this.adHub.soundAdInstances) {
                    SoundController soundController = ((com.five_corp.ad.a_2) adInstance).n;
                    boolean isAudible = soundController.getOutput().isAudible();
                    final SoundState state;
                    final ArrayList<Object> listeners;
                    synchronized (soundController.lock) {
                        final SoundState current = soundController.state;
                        final int buttonState = !isAudible ? 2 : 3;
                        state = soundController.state = new SoundState(
                                buttonState, current.appState, current.systemState, current.deviceState);
                        // Copying the listener list under the lock gives a snapshot that later
                        // changes to the list cannot disturb while it is iterated.
                        listeners = new ArrayList<>(soundController.listeners);
                    }
                    // notify the copied listeners outside of the lock.
                    for (final Object listener : listeners) {
                        ((com.five_corp.ad.a_2) listener).f(state);
                    }
                }
                break;
            case 5:
                this.overlayCallbacks.d();
                return;
            case 6:
                this.adHub.close();
                return;
            case 7:
                // Without a click URL the tap does nothing.
                if (tappedAd.clickUrl != null) {
                    this.adHub.openUrl(tappedAd.clickUrl);
                    return;
                }
                break;
            case 8:
                this.overlayCallbacks.c();
                return;
            default:
                break;
        }
    }

    /**
     * Builds or updates one view per visible positioned element inside a newWidth by newHeight
     * container. Hidden elements are detached but kept in viewCache, so they come back unchanged
     * when they become visible again. A zero width or height returns at once, since there is
     * nothing to scale to.
     */
    public final void layoutChildren(final int newWidth, final int newHeight) {
        if (newWidth == 0 || newHeight == 0) {
            return;
        }

        // Sort the elements by z-order so that each `addView` call adds the view over the previous view.
        final LayoutConfig currentConfig = this.layoutConfig;
        // Sorts the config's own list in place, so the order persists on that config across
        // passes.
        Collections.sort(currentConfig.positionedElements, new ZOrderComparator());

        // childIndex counts the views handled so far. It is the index the next view should have if
        // the container order already matches z-order.
        int childIndex = 0;
        boolean isZIndexChanged = false;
        for (final Object element : currentConfig.positionedElements) {
            final PositionedElement ed = (PositionedElement) element;
            View newChild = this.viewCache.get(ed);
            if (!OverlayLayout.isVisibleFor(this.viewport, ed.visibility)) {
                ViewHelper.removeFromParent(newChild);
                continue;
            }

            // If this ad is not found in the viewCache, then we make a new child view.
            if (newChild == null) {
                // An unhandled mapped type, or a spec missing its sub-data, leaves newChild null.
                // Such an element is skipped and not cached, so it is tried again on the next
                // pass.
                switch (EnumMapper.map(ed.spec.type)) {
                    case 0:
                        // text element
                        if (ed.spec.text != null) {
                            // Turns <br> markers into line breaks. Any gravity outside the three
                            // mapped values throws instead of picking a default.
                            final String text = ed.spec.text.text.replace("<br>", "\n");
                            final int androidGravity;
                            switch (EnumMapper.map(ed.spec.text.gravity)) {
                                case 0:
                                    androidGravity = Gravity.CENTER;
                                    break;
                                case 1:
                                    androidGravity = Gravity.START;
                                    break;
                                case 2:
                                    androidGravity = Gravity.END;
                                    break;
                                default:
                                    final int gravity = ed.spec.text.gravity;
                                    throw new RuntimeException("Unsupported gravity ".concat(
                                            gravity != 1 ? gravity != 2 ? gravity != 3 ? "null" : "END" : "START" : "CENTER"));
                            }
                            final TextView textView = new TextView(this.context);
                            textView.setText(text);
                            textView.setTextColor(ViewHelper.parseColor(ed.spec.text.textColor));
                            if (ed.spec.text.bold) {
                                textView.setTypeface(Typeface.DEFAULT_BOLD);
                            }
                            final GradientDrawable background = new GradientDrawable();
                            background.setColor(ViewHelper.parseColor(ed.spec.text.backgroundColor));
                            background.setCornerRadius(5.0f);
                            if (ed.spec.text.hasBorder) {
                                background.setStroke(1, ViewHelper.parseColor(ed.spec.text.textColor));
                            }
                            ViewHelper.setBackground(textView, background);
                            textView.setGravity(androidGravity);
                            newChild = textView;
                        }
                        break;
                    case 1:
                        // image element
                        if (ed.spec.image != null) {
                            // FIT_XY stretches the image to the element's scaled box, ignoring its
                            // aspect ratio.
                            newChild = this.adResources.imageLoader.load(this.context, ed.spec.image);
                            ((ImageView)newChild).setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        break;
                    case 2:
                        // The shared close button is used only after attachTouchHandling has moved
                        // it into the container. Before that, the element gets no view on this
                        // pass.
                        if (this.closeButtonView.getParent() == container) {
                            newChild = closeButtonView;
                        }
                        break;
                    case 3:
                        if (ed.spec.webContent != null) {
                            newChild = new WebView(this.context);
                            WebViewBinder.bind(
                                    (WebView)newChild, adResources.webViewConfig, ed.spec.webContent, this);
                            // hide scroll bars
                            newChild.setVerticalScrollBarEnabled(false);
                            newChild.setHorizontalScrollBarEnabled(false);
                            newChild.setBackgroundColor(Color.TRANSPARENT);
                            newChild.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        if (ed.spec.children != null) {
                            if (ed.spec.children.elements.size() > 0) {
                                newChild = new FrameLayout(this.context);
                                // Nested elements are laid out into a new FrameLayout by
                                // ChildrenLayouter. An empty child list yields no view.
                                new ChildrenLayouter(this, ed.spec.children, (FrameLayout)newChild).run();
                            } else {
                                newChild = null;
                            }
                        }
                        break;
                    case 5:
                        if (ed.spec.imageList != null) {
                            newChild = new ImageListView(this.context, this.adResources.imageLoader, ed.spec.imageList);
                        }
                        break;
                    case 6:
                        if (ed.spec.imageLayout != null) {
                            newChild = new ImageLayoutView(
                                    this.context, ed.spec.imageLayout, this.adResources.assets.imageCache, this.adHub);
                        }
                        break;

                    case 7:
                        if (ed.spec.scrollContent != null) {
                            final HorizontalScrollView scrollView = new HorizontalScrollView(this.context);
                            newChild = scrollView;
                            if (ed.spec.scrollContent.backgroundColor != null) {
                                scrollView.setBackgroundColor(ViewHelper.parseColor(ed.spec.scrollContent.backgroundColor));
                            }
                            // create a linear layout child in the horizontal scroll view
                            final LinearLayout linearLayout = new LinearLayout(this.context);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            scrollView.addView(linearLayout, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            // add images one by one to the linear layout
                            boolean isFirst = true;
                            for (final Object imageItem : ed.spec.scrollContent.images) {
                                final ImageRef imageRef = (ImageRef) imageItem;
                                final ImageView imageViewChild
                                        = this.adResources.imageLoader.load(this.context, imageRef);
                                imageViewChild.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageViewChild.setAdjustViewBounds(true);
                                // the first child image does not need a left margin

                                final LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                if (isFirst) {
                                    isFirst = false;
                                } else {
                                    // Every image after the first is set 16 pixels apart from the
                                    // one before it. This margin is not scaled with the container.
                                    imageViewLayoutParams.leftMargin = 16;
                                }
                                linearLayout.addView(imageViewChild, imageViewLayoutParams);
                            }
                        }
                        break;

                    case 8:
                        final ResourceSource resources = adResources;
                        // The close image comes from the shared assets. When it is null, the
                        // element gets no view.
                        final ImageRef image = resources.assets.closeImage;
                        if (image != null) {
                            newChild = resources.imageLoader.load(this.context, image);
                        }
                        break;

                    default:
                        break;
                }

                // cache the new view and notify the view tracker about it.
                if (newChild != null) {
                    // Elements whose raw type is 3 are neither cached nor tracked, so a fresh view
                    // is built for them on every pass.
                    if (ed.spec.type != 3) {
                        this.viewCache.put(ed, newChild);
                        this.viewTracker.track(newChild);
                    }
                }
            }

            // Add the child or update its layout params.
            if (newChild != null) {
                // Integer math multiplies before dividing to keep precision. Example: width 100 in
                // a 320-wide config on a 1080-pixel container gives 100*1080/320 = 337, with the
                // .5 truncated. Margins scale the same way.
                final int newWidthRel = ed.width * newWidth / currentConfig.width;
                final int newHeightRel = ed.height * newHeight / currentConfig.height;

                if (ed.spec.type == 1) {
                    TextView textView = (TextView)newChild;
                    Float fs = null;
                    if (ed.spec.text == null) {
                        continue;
                    }
                    Integer originalFontSize = ed.spec.text.textSize;
                    if (originalFontSize != null) {
                        fs = (float) originalFontSize.intValue() * newWidth / currentConfig.width;
                    }
                    if (fs != null) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs);
                    }
                }

                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        newWidthRel, newHeightRel);
                layoutParams.leftMargin = ed.x * newWidth / currentConfig.width;
                layoutParams.topMargin = ed.y * newHeight / currentConfig.height;
                // A view not yet in the container is added with the new params. A view already
                // there goes to the update branch.
                if (ed.spec.type != 3
                        && newChild.getParent() != container) {
                    this.container.addView(newChild, layoutParams);
                } else {
                    // update layout dimensions.
                    final FrameLayout.LayoutParams oldLayoutParams
                            = (FrameLayout.LayoutParams)newChild.getLayoutParams();
                    // Params are reapplied only when something changed, so an unchanged view does
                    // not request a new layout.
                    if (layoutParams.width != oldLayoutParams.width ||
                            layoutParams.height != oldLayoutParams.height ||
                            layoutParams.leftMargin != oldLayoutParams.leftMargin ||
                            layoutParams.topMargin != oldLayoutParams.topMargin) {
                        newChild.setLayoutParams(layoutParams);
                    }
                    // update z index. once a child is out of order, it and every later child
                    // is brought to the front in the sorted order.
                    if (!isZIndexChanged && this.container.indexOfChild(newChild) != childIndex) {
                        isZIndexChanged = true;
                    }
                    if (isZIndexChanged) {
                        this.container.bringChildToFront(newChild);
                    }
                }
                childIndex++;
            }
        }
    }

    /**
     * A null condition means always visible. Otherwise the range check, the audible check and the
     * muted check must all pass, and an unknown mapped value in any of them hides the element.
     */
    public static boolean isVisibleFor(ViewportState viewport, VisibilityCondition visibility) {
        if (visibility == null) {
            return true;
        }
        final VisibilityRange range = visibility.range;
        boolean visible;
        switch (EnumMapper.map(range.type)) {
            case 0: visible = true; break;
            case 1: visible = viewport.isFocused; break;
            case 2: visible = !viewport.isFocused; break;
            // With a start and an end, visibleSize must lie in [start, end) while unfocused, so
            // start 100 and end 300 show at 299 but not at 300. With only a start, reaching it or
            // being focused is enough. With no start the element is hidden.
            case 3:
                if (range.start == null) {
                    visible = false;
                } else if (range.end != null) {
                    visible = range.start <= viewport.visibleSize
                            && viewport.visibleSize < range.end
                            && !viewport.isFocused;
                } else {
                    visible = range.start <= viewport.visibleSize
                            || viewport.isFocused;
                }
                break;
            // Unlike the open-ended window above, focus does not satisfy this case: the start must
            // be reached while unfocused.
            case 4:
                visible = (range.start != null
                        && range.start <= viewport.visibleSize
                        && !viewport.isFocused);
                break;
            default: visible = false; break;
        }
        if (!visible) {
            return false;
        }
        switch (EnumMapper.map(visibility.audible)) {
            case 0: visible = true; break;
            case 1: visible = viewport.isAudible; break;
            case 2: visible = !viewport.isAudible; break;
            default: visible = false; break;
        }
        if (!visible) {
            return false;
        }
        switch (EnumMapper.map(visibility.muted)) {
            case 0: visible = true; break;
            case 1: visible = viewport.isMuted; break;
            case 2: visible = !viewport.isMuted; break;
            default: visible = false; break;
        }
        return visible;
    }

    /**
     * Swaps in the new config, then detaches and forgets every cached view, so the next
     * layoutChildren builds fresh views for it. It does not start a layout pass itself.
     */
    public final void updateLayoutConfig(final LayoutConfig newConfig) {
        this.container.isInLayout();

        this.layoutConfig = newConfig;

        // clear the view cache.
        for (Map.Entry<PositionedElement, View> entry : this.viewCache.entrySet()) {
            ViewHelper.removeFromParent(entry.getValue());
        }
        this.viewCache.clear();
    }
}
