/*
 * Binds the menu_favorite_history_sort layout, a FrameLayout root with one required ImageView
 * child found by id. The two inflate overloads inflate the layout and pass its root to bind, which
 * returns the binding or throws if the child is missing.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class MenuFavoriteHistorySortBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView menuBack;

  private MenuFavoriteHistorySortBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView menuBack) {
    this.rootView = rootView;
    this.menuBack = menuBack;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuFavoriteHistorySortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuFavoriteHistorySortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the inflated root rather than parent. parent, if
    // given, only shapes the root's layout params, and a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.menu_favorite_history_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuFavoriteHistorySortBinding bind(@NonNull View rootView) {
    int id = R.id.menu_back;
    ImageView menuBack = ViewBindings.findChildViewById(rootView, id);
    // With one required view a plain null check is enough; the message carries the full resource
    // name of menu_back.
    if (menuBack == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new MenuFavoriteHistorySortBinding((FrameLayout) rootView, menuBack);
  }
}
