/*
 * Binds the views of the favorite_history layout: two tab labels, a page indicator, a pager, and a
 * header bar with back and menu buttons. Callers inflate through either inflate overload or pass
 * an existing root to bind. bind checks nine ids in a fixed order and stops at the first one that
 * is absent, reporting its resource name in a NullPointerException. On success the constructor
 * stores every view, and the root LinearLayout is kept twice, as the private root and as
 * container.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratenex.browser.R;
import com.dratenex.browser.views.CanStopViewPager;
import com.dratenex.browser.widget.IndicateForPageView;

import util.ViewFinder;

public final class FavoriteHistoryBinding {
    /**
     * Returned by getRoot; it refers to the same view as container.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final IndicateForPageView indicator;

    @NonNull
    public final TextView favoriteTab;

    @NonNull
    public final TextView historyTab;

    @NonNull
    public final CanStopViewPager viewPager;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final View divider;

    @NonNull
    public final FrameLayout headerBar;

    @NonNull
    public final FrameLayout headerMenu;

    @NonNull
    public final ImageView menuButton;

    @NonNull
    public final LinearLayout container;

    /**
     * Reached only from bind, so every argument is non-null by the time it is stored.
     */
    private FavoriteHistoryBinding(@NonNull LinearLayout rootView,
        @NonNull IndicateForPageView indicator, @NonNull TextView favoriteTab,
        @NonNull TextView historyTab, @NonNull CanStopViewPager viewPager,
        @NonNull ImageView backButton, @NonNull View divider, @NonNull FrameLayout headerBar,
        @NonNull FrameLayout headerMenu, @NonNull ImageView menuButton,
        @NonNull LinearLayout container) {
        this.rootView = rootView;
        this.indicator = indicator;
        this.favoriteTab = favoriteTab;
        this.historyTab = historyTab;
        this.viewPager = viewPager;
        this.backButton = backButton;
        this.divider = divider;
        this.headerBar = headerBar;
        this.headerMenu = headerMenu;
        this.menuButton = menuButton;
        this.container = container;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FavoriteHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the returned root has no parent layout
        // params until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FavoriteHistoryBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when attachToParent is true; the parent is used
        // only for layout params, and attaching happens explicitly afterwards. A null parent with
        // attachToParent true would fail at addView.
        View root = inflater.inflate(R.layout.favorite_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FavoriteHistoryBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Each lookup overwrites id before it runs, so a break leaves id at the view that failed.
        // For example, if fh_back is missing, the four earlier lookups succeed, the break exits
        // here, and the error names fh_back.
        missingId: {
            id = R.id.fav_history_indicate;
            IndicateForPageView indicator = ViewFinder.findView(rootView, id);
            if (indicator == null) {
                break missingId;
            }

            id = R.id.fav_history_tab_favorite;
            TextView favoriteTab = ViewFinder.findView(rootView, id);
            if (favoriteTab == null) {
                break missingId;
            }

            id = R.id.fav_history_tab_history;
            TextView historyTab = ViewFinder.findView(rootView, id);
            if (historyTab == null) {
                break missingId;
            }

            id = R.id.fav_history_viewpage;
            // The lookup is generic, so the view type comes from the local variable's declared
            // type.
            CanStopViewPager viewPager = ViewFinder.findView(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            id = R.id.fh_back;
            ImageView backButton = ViewFinder.findView(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.fh_div;
            View divider = ViewFinder.findView(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.fh_header_bar;
            FrameLayout headerBar = ViewFinder.findView(rootView, id);
            if (headerBar == null) {
                break missingId;
            }

            id = R.id.fh_header_menu;
            FrameLayout headerMenu = ViewFinder.findView(rootView, id);
            if (headerMenu == null) {
                break missingId;
            }

            id = R.id.fh_menu;
            ImageView menuButton = ViewFinder.findView(rootView, id);
            if (menuButton == null) {
                break missingId;
            }

            // Cast of the root itself, so a layout whose root is not a LinearLayout fails here
            // with ClassCastException rather than with the missing-view message.
            LinearLayout container = (LinearLayout) rootView;

            return new FavoriteHistoryBinding((LinearLayout) rootView, indicator, favoriteTab,
                historyTab, viewPager, backButton, divider, headerBar, headerMenu, menuButton,
                container);
        }
        // Reached only through a break, since a successful pass returns from inside the block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
