/*
 * Binds the views of favorite_list_item_dir. This row has a folder container and a folder count
 * text, plus the icon, order, select and title views whose ids it shares with favorite_list_item,
 * but it has no URL view. inflate builds the row and passes its root to bind. bind resolves all
 * six children by id and returns a holder, or throws naming the first one missing. Because the ids
 * are shared, lookups written against the common favItem ids find the same view types in either
 * row.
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

public final class FavoriteListItemDirBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout favItemFolderContainer;

  @NonNull
  public final TextView favItemFolderCount;

  @NonNull
  public final ImageView favItemIcon;

  @NonNull
  public final ImageView favItemOrder;

  @NonNull
  public final ImageView favItemSelect;

  @NonNull
  public final TextView favItemTitle;

  private FavoriteListItemDirBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout favItemFolderContainer, @NonNull TextView favItemFolderCount,
      @NonNull ImageView favItemIcon, @NonNull ImageView favItemOrder,
      @NonNull ImageView favItemSelect, @NonNull TextView favItemTitle) {
    this.rootView = rootView;
    this.favItemFolderContainer = favItemFolderContainer;
    this.favItemFolderCount = favItemFolderCount;
    this.favItemIcon = favItemIcon;
    this.favItemOrder = favItemOrder;
    this.favItemSelect = favItemSelect;
    this.favItemTitle = favItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteListItemDirBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row is neither attached nor given layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteListItemDirBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only for layout parameters. The explicit addView below does the
    // attaching, so the method still returns the row and not the parent.
    View root = inflater.inflate(R.layout.favorite_list_item_dir, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteListItemDirBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    // Checks run in constructor order, starting with the folder container. id is updated before
    // each lookup, so on a break it still identifies the missing child for the message below.
    missingId: {
      id = R.id.fav_item_folder_container;
      LinearLayout favItemFolderContainer = ViewBindings.findChildViewById(rootView, id);
      if (favItemFolderContainer == null) {
        break missingId;
      }

      id = R.id.fav_item_folder_count;
      TextView favItemFolderCount = ViewBindings.findChildViewById(rootView, id);
      if (favItemFolderCount == null) {
        break missingId;
      }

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

      // Requires the row's root to be a LinearLayout; otherwise the cast throws
      // ClassCastException.
      return new FavoriteListItemDirBinding((LinearLayout) rootView, favItemFolderContainer,
          favItemFolderCount, favItemIcon, favItemOrder, favItemSelect, favItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
