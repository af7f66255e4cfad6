/*
 * Holds typed references to the views of the favorite_history screen, so callers can reach them
 * without repeated id lookups. The two inflate overloads both end in bind, and bind can also be
 * called directly on a root that was inflated elsewhere. bind finds each required child by id, in
 * a fixed order, and builds the holder only when every one is present. If a child is missing, it
 * throws an exception naming the first missing id. All fields are final, so a binding stays tied
 * to the view tree it was built from.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;
import com.dratenex.browser.views.CanStopViewPager;
import com.dratenex.browser.widget.IndicateForPageView;

/**
 * The root is a LinearLayout, and getRoot returns it with that type, so callers need no cast.
 */
public final class FavoriteHistoryBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IndicateForPageView favHistoryIndicate;

  @NonNull
  public final TextView favHistoryTabFavorite;

  @NonNull
  public final TextView favHistoryTabHistory;

  @NonNull
  public final CanStopViewPager favHistoryViewpage;

  @NonNull
  public final ImageView fhBack;

  @NonNull
  public final View fhDiv;

  @NonNull
  public final FrameLayout fhHeaderBar;

  @NonNull
  public final FrameLayout fhHeaderMenu;

  @NonNull
  public final ImageView fhMenu;

  /**
   * Not looked up by id: bind stores the root view itself here, so fhRoot and getRoot() are the
   * same object.
   */
  @NonNull
  public final LinearLayout fhRoot;

  private FavoriteHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull IndicateForPageView favHistoryIndicate, @NonNull TextView favHistoryTabFavorite,
      @NonNull TextView favHistoryTabHistory, @NonNull CanStopViewPager favHistoryViewpage,
      @NonNull ImageView fhBack, @NonNull View fhDiv, @NonNull FrameLayout fhHeaderBar,
      @NonNull FrameLayout fhHeaderMenu, @NonNull ImageView fhMenu, @NonNull LinearLayout fhRoot) {
    this.rootView = rootView;
    this.favHistoryIndicate = favHistoryIndicate;
    this.favHistoryTabFavorite = favHistoryTabFavorite;
    this.favHistoryTabHistory = favHistoryTabHistory;
    this.favHistoryViewpage = favHistoryViewpage;
    this.fhBack = fhBack;
    this.fhDiv = fhDiv;
    this.fhHeaderBar = fhHeaderBar;
    this.fhHeaderMenu = fhHeaderMenu;
    this.fhMenu = fhMenu;
    this.fhRoot = fhRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means nothing is attached, and the layout root has no parent to resolve its
    // layout parameters against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true. The parent only supplies layout
    // parameters, and attaching is done by the addView below. This keeps the return value the
    // inflated root and not parent.
    View root = inflater.inflate(R.layout.favorite_history, parent, false);
    // attachToParent set to true with a null parent fails at addView with a NullPointerException,
    // so a parent is required whenever attaching is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteHistoryBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    // Each failed lookup leaves this labeled block straight for the error path below. id is set
    // before every lookup, so it always names the view that was not found. Example: if
    // fav_history_indicate is found but fav_history_tab_favorite is not, the block exits with id
    // holding the tab's id.
    missingId: {
      id = R.id.fav_history_indicate;
      IndicateForPageView favHistoryIndicate = ViewBindings.findChildViewById(rootView, id);
      if (favHistoryIndicate == null) {
        break missingId;
      }

      id = R.id.fav_history_tab_favorite;
      TextView favHistoryTabFavorite = ViewBindings.findChildViewById(rootView, id);
      if (favHistoryTabFavorite == null) {
        break missingId;
      }

      id = R.id.fav_history_tab_history;
      TextView favHistoryTabHistory = ViewBindings.findChildViewById(rootView, id);
      if (favHistoryTabHistory == null) {
        break missingId;
      }

      id = R.id.fav_history_viewpage;
      CanStopViewPager favHistoryViewpage = ViewBindings.findChildViewById(rootView, id);
      if (favHistoryViewpage == null) {
        break missingId;
      }

      id = R.id.fh_back;
      ImageView fhBack = ViewBindings.findChildViewById(rootView, id);
      if (fhBack == null) {
        break missingId;
      }

      id = R.id.fh_div;
      View fhDiv = ViewBindings.findChildViewById(rootView, id);
      if (fhDiv == null) {
        break missingId;
      }

      id = R.id.fh_header_bar;
      FrameLayout fhHeaderBar = ViewBindings.findChildViewById(rootView, id);
      if (fhHeaderBar == null) {
        break missingId;
      }

      id = R.id.fh_header_menu;
      FrameLayout fhHeaderMenu = ViewBindings.findChildViewById(rootView, id);
      if (fhHeaderMenu == null) {
        break missingId;
      }

      id = R.id.fh_menu;
      ImageView fhMenu = ViewBindings.findChildViewById(rootView, id);
      if (fhMenu == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout, even after every child was
      // found.
      LinearLayout fhRoot = (LinearLayout) rootView;

      return new FavoriteHistoryBinding((LinearLayout) rootView, favHistoryIndicate,
          favHistoryTabFavorite, favHistoryTabHistory, favHistoryViewpage, fhBack, fhDiv,
          fhHeaderBar, fhHeaderMenu, fhMenu, fhRoot);
    }
    // getResourceName turns the numeric id into its resource name, so the message says which view
    // is missing rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
