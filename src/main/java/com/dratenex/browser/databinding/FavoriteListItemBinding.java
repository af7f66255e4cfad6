/*
 * Binds the five child views of one favorite_list_item row: an icon image, an order image, a
 * select image, a title text and a URL text. inflate creates the row, optionally adds it to a
 * parent, and hands its root to bind. bind resolves each child by id and either returns a holder
 * with all five or throws, naming the first id it could not find.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class FavoriteListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView favItemIcon;

  @NonNull
  public final ImageView favItemOrder;

  @NonNull
  public final ImageView favItemSelect;

  @NonNull
  public final TextView favItemTitle;

  @NonNull
  public final TextView favItemUrl;

  private FavoriteListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView favItemIcon,
      @NonNull ImageView favItemOrder, @NonNull ImageView favItemSelect,
      @NonNull TextView favItemTitle, @NonNull TextView favItemUrl) {
    this.rootView = rootView;
    this.favItemIcon = favItemIcon;
    this.favItemOrder = favItemOrder;
    this.favItemSelect = favItemSelect;
    this.favItemTitle = favItemTitle;
    this.favItemUrl = favItemUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root's layout parameters are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Any parent only supplies layout parameters here. Attaching happens separately, so the method
    // can still return the row's own root.
    View root = inflater.inflate(R.layout.favorite_list_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteListItemBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    // Lookups run in field order and stop at the first miss. id always holds the id just searched
    // for, so the exception below names exactly that view.
    missingId: {
      id = R.id.fav_item_icon;
      ImageView favItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (favItemIcon == null) {
        break missingId;
      }

      id = R.id.fav_item_order;
      ImageView favItemOrder = ViewBindings.findChildViewById(rootView, id);
      if (favItemOrder == null) {
        break missingId;
      }

      id = R.id.fav_item_select;
      ImageView favItemSelect = ViewBindings.findChildViewById(rootView, id);
      if (favItemSelect == null) {
        break missingId;
      }

      id = R.id.fav_item_title;
      TextView favItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (favItemTitle == null) {
        break missingId;
      }

      id = R.id.fav_item_url;
      TextView favItemUrl = ViewBindings.findChildViewById(rootView, id);
      if (favItemUrl == null) {
        break missingId;
      }

      // The row root must be a LinearLayout; any other root type throws ClassCastException here,
      // even after all five children were found.
      return new FavoriteListItemBinding((LinearLayout) rootView, favItemIcon, favItemOrder,
          favItemSelect, favItemTitle, favItemUrl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
