/*
 * Binds the views of favorite_sub, which include a nested EmptyNoContentBinding for its
 * empty-state child. Unlike the other bindings, it can only be inflated into a required parent.
 * The layout's views are added directly under that parent, and the parent becomes the root that
 * bind searches and getRoot returns. bind resolves every child by id, wraps the empty-state child
 * in its own binding, and throws naming the first missing id.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class FavoriteSubBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever parent was passed to inflate, not a view from
   * this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView favSubBack;

  /**
   * A binding rather than a view: bind wraps the fav_sub_empty child, so its inner views are
   * reached through this field.
   */
  @NonNull
  public final EmptyNoContentBinding favSubEmpty;

  @NonNull
  public final FrameLayout favSubHeaderBar;

  @NonNull
  public final FrameLayout favSubHeaderMenu;

  @NonNull
  public final ImageView favSubMenu;

  @NonNull
  public final RecyclerView favSubRecyclerview;

  @NonNull
  public final TextView favSubTitle;

  @NonNull
  public final View headDiv;

  private FavoriteSubBinding(@NonNull View rootView, @NonNull ImageView favSubBack,
      @NonNull EmptyNoContentBinding favSubEmpty, @NonNull FrameLayout favSubHeaderBar,
      @NonNull FrameLayout favSubHeaderMenu, @NonNull ImageView favSubMenu,
      @NonNull RecyclerView favSubRecyclerview, @NonNull TextView favSubTitle,
      @NonNull View headDiv) {
    this.rootView = rootView;
    this.favSubBack = favSubBack;
    this.favSubEmpty = favSubEmpty;
    this.favSubHeaderBar = favSubHeaderBar;
    this.favSubHeaderMenu = favSubHeaderMenu;
    this.favSubMenu = favSubMenu;
    this.favSubRecyclerview = favSubRecyclerview;
    this.favSubTitle = favSubTitle;
    this.headDiv = headDiv;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteSubBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required, because the inflated views have no root of their own to be returned
    // without it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null parent adds the inflated views to parent. For that
    // reason there is no attachToParent flag and no separate addView.
    inflater.inflate(R.layout.favorite_sub, parent);
    // Binds on parent, not on the return value of inflate, so that parent becomes the root of this
    // binding.
    return bind(parent);
  }

  @NonNull
  public static FavoriteSubBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    // id is set before each lookup, so on any break it names the view that was missing. The
    // empty-state child is checked the same way as the others before it is wrapped.
    missingId: {
      id = R.id.fav_sub_back;
      ImageView favSubBack = ViewBindings.findChildViewById(rootView, id);
      if (favSubBack == null) {
        break missingId;
      }

      id = R.id.fav_sub_empty;
      View favSubEmpty = ViewBindings.findChildViewById(rootView, id);
      if (favSubEmpty == null) {
        break missingId;
      }
      // The nested binding is built only after fav_sub_empty is known to exist. This happens
      // before the remaining lookups, so any exception that EmptyNoContentBinding.bind may throw
      // comes first.
      EmptyNoContentBinding binding_favSubEmpty = EmptyNoContentBinding.bind(favSubEmpty);

      id = R.id.fav_sub_header_bar;
      FrameLayout favSubHeaderBar = ViewBindings.findChildViewById(rootView, id);
      if (favSubHeaderBar == null) {
        break missingId;
      }

      id = R.id.fav_sub_header_menu;
      FrameLayout favSubHeaderMenu = ViewBindings.findChildViewById(rootView, id);
      if (favSubHeaderMenu == null) {
        break missingId;
      }

      id = R.id.fav_sub_menu;
      ImageView favSubMenu = ViewBindings.findChildViewById(rootView, id);
      if (favSubMenu == null) {
        break missingId;
      }

      id = R.id.fav_sub_recyclerview;
      RecyclerView favSubRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (favSubRecyclerview == null) {
        break missingId;
      }

      id = R.id.fav_sub_title;
      TextView favSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (favSubTitle == null) {
        break missingId;
      }

      id = R.id.head_div;
      View headDiv = ViewBindings.findChildViewById(rootView, id);
      if (headDiv == null) {
        break missingId;
      }

      // No cast is needed here, since the root is kept as a plain View.
      return new FavoriteSubBinding(rootView, favSubBack, binding_favSubEmpty, favSubHeaderBar,
          favSubHeaderMenu, favSubMenu, favSubRecyclerview, favSubTitle, headDiv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
