/*
 * Binds the layout_my layout, whose root is a FrameLayout, to typed fields covering a top bar, a
 * bottom bar, a page indicator, a pager and three tab frames with two icons each. Either inflate
 * overload inflates the layout and passes the root to bind, or a caller can pass an existing root
 * to bind directly. bind makes nineteen id lookups in a fixed order, aborting with a
 * NullPointerException that names the first id found absent. It then hands all views to the
 * private constructor, whose parameter order differs from the lookup order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratenex.browser.R;
import com.dratenex.browser.views.CanStopViewPager;
import com.dratenex.browser.widget.IndicateForPageView;

import util.ViewFinder;

public final class LayoutMyBinding {
    /**
     * Holds the same view as container, exposed through getRoot.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final FrameLayout bottomBar;

    @NonNull
    public final LinearLayout bottomBarParent;

    /**
     * The root cast to FrameLayout, not a view found by id.
     */
    @NonNull
    public final FrameLayout container;

    @NonNull
    public final IndicateForPageView indicator;

    @NonNull
    public final View headDivider;

    @NonNull
    public final FrameLayout headLayer;

    @NonNull
    public final FrameLayout myTopBar;

    @NonNull
    public final ImageView menuButton;

    /**
     * Each of the three tab frames has two ImageView companions, found by the tab's id with 1 and
     * 2 appended.
     */
    @NonNull
    public final FrameLayout mediaTab;

    @NonNull
    public final ImageView mediaTabIcon1;

    @NonNull
    public final ImageView mediaTabIcon2;

    @NonNull
    public final FrameLayout otherTab;

    @NonNull
    public final ImageView otherTabIcon1;

    @NonNull
    public final ImageView otherTabIcon2;

    @NonNull
    public final FrameLayout pictureTab;

    @NonNull
    public final ImageView pictureTabIcon1;

    @NonNull
    public final ImageView pictureTabIcon2;

    @NonNull
    public final LinearLayout topBar;

    @NonNull
    public final CanStopViewPager viewPager;

    /**
     * Private, so the only way in is bind, which guarantees that none of the twenty-one arguments
     * is null.
     */
    private LayoutMyBinding(@NonNull FrameLayout rootView, @NonNull ImageView backButton,
        @NonNull FrameLayout bottomBar, @NonNull LinearLayout bottomBarParent,
        @NonNull FrameLayout container, @NonNull IndicateForPageView indicator,
        @NonNull View headDivider, @NonNull FrameLayout headLayer, @NonNull FrameLayout myTopBar,
        @NonNull ImageView menuButton, @NonNull FrameLayout mediaTab,
        @NonNull ImageView mediaTabIcon1, @NonNull ImageView mediaTabIcon2,
        @NonNull FrameLayout otherTab, @NonNull ImageView otherTabIcon1,
        @NonNull ImageView otherTabIcon2, @NonNull FrameLayout pictureTab,
        @NonNull ImageView pictureTabIcon1, @NonNull ImageView pictureTabIcon2,
        @NonNull LinearLayout topBar, @NonNull CanStopViewPager viewPager) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.bottomBar = bottomBar;
        this.bottomBarParent = bottomBarParent;
        this.container = container;
        this.indicator = indicator;
        this.headDivider = headDivider;
        this.headLayer = headLayer;
        this.myTopBar = myTopBar;
        this.menuButton = menuButton;
        this.mediaTab = mediaTab;
        this.mediaTabIcon1 = mediaTabIcon1;
        this.mediaTabIcon2 = mediaTabIcon2;
        this.otherTab = otherTab;
        this.otherTabIcon1 = otherTabIcon1;
        this.otherTabIcon2 = otherTabIcon2;
        this.pictureTab = pictureTab;
        this.pictureTabIcon1 = pictureTabIcon1;
        this.pictureTabIcon2 = pictureTabIcon2;
        this.topBar = topBar;
        this.viewPager = viewPager;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMyBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is supplied, so the root gets no layout params from a parent and the caller
        // must attach it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutMyBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can create layout params for it, while attachToRoot
        // stays false and attaching is done by the addView below. attachToParent true therefore
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.layout_my, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutMyBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // The labeled block lets any failed lookup leave with a single break. Because id is
        // reassigned before every lookup, it identifies the failing view: if my_tab_other1 is
        // missing, the lookups up to my_tab_other succeed and the message names my_tab_other1.
        missingId: {
            id = R.id.head_div;
            View headDivider = ViewFinder.findView(rootView, id);
            if (headDivider == null) {
                break missingId;
            }

            id = R.id.head_layer;
            FrameLayout headLayer = ViewFinder.findView(rootView, id);
            if (headLayer == null) {
                break missingId;
            }

            id = R.id.my_back;
            ImageView backButton = ViewFinder.findView(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.my_bottom_bar;
            FrameLayout bottomBar = ViewFinder.findView(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.my_bottom_bar_parent;
            LinearLayout bottomBarParent = ViewFinder.findView(rootView, id);
            if (bottomBarParent == null) {
                break missingId;
            }

            id = R.id.my_indicate;
            IndicateForPageView indicator = ViewFinder.findView(rootView, id);
            if (indicator == null) {
                break missingId;
            }

            id = R.id.my_menu;
            ImageView menuButton = ViewFinder.findView(rootView, id);
            if (menuButton == null) {
                break missingId;
            }

            id = R.id.my_tab_media;
            FrameLayout mediaTab = ViewFinder.findView(rootView, id);
            if (mediaTab == null) {
                break missingId;
            }

            id = R.id.my_tab_media1;
            ImageView mediaTabIcon1 = ViewFinder.findView(rootView, id);
            if (mediaTabIcon1 == null) {
                break missingId;
            }

            id = R.id.my_tab_media2;
            ImageView mediaTabIcon2 = ViewFinder.findView(rootView, id);
            if (mediaTabIcon2 == null) {
                break missingId;
            }

            id = R.id.my_tab_other;
            FrameLayout otherTab = ViewFinder.findView(rootView, id);
            if (otherTab == null) {
                break missingId;
            }

            id = R.id.my_tab_other1;
            ImageView otherTabIcon1 = ViewFinder.findView(rootView, id);
            if (otherTabIcon1 == null) {
                break missingId;
            }

            id = R.id.my_tab_other2;
            ImageView otherTabIcon2 = ViewFinder.findView(rootView, id);
            if (otherTabIcon2 == null) {
                break missingId;
            }

            id = R.id.my_tab_picture;
            FrameLayout pictureTab = ViewFinder.findView(rootView, id);
            if (pictureTab == null) {
                break missingId;
            }

            id = R.id.my_tab_picture1;
            ImageView pictureTabIcon1 = ViewFinder.findView(rootView, id);
            if (pictureTabIcon1 == null) {
                break missingId;
            }

            id = R.id.my_tab_picture2;
            ImageView pictureTabIcon2 = ViewFinder.findView(rootView, id);
            if (pictureTabIcon2 == null) {
                break missingId;
            }

            id = R.id.my_top_bar;
            FrameLayout myTopBar = ViewFinder.findView(rootView, id);
            if (myTopBar == null) {
                break missingId;
            }

            // This cast sits between the my_top_bar and top_bar lookups, so a root that is not a
            // FrameLayout throws ClassCastException before top_bar and viewpager are checked.
            FrameLayout container = (FrameLayout) rootView;

            id = R.id.top_bar;
            LinearLayout topBar = ViewFinder.findView(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            id = R.id.viewpager;
            CanStopViewPager viewPager = ViewFinder.findView(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order, not the lookup order. Eight
            // parameters are ImageViews and eight are FrameLayouts, so two same-typed arguments
            // placed in each other's positions would still compile and silently bind the wrong
            // views.
            return new LayoutMyBinding((FrameLayout) rootView, backButton, bottomBar, bottomBarParent,
                container, indicator, headDivider, headLayer, myTopBar, menuButton, mediaTab,
                mediaTabIcon1, mediaTabIcon2, otherTab, otherTabIcon1, otherTabIcon2, pictureTab,
                pictureTabIcon1, pictureTabIcon2, topBar, viewPager);
        }
        // Only a break reaches here, so id holds the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
