/*
 * Binds the add_favdir_item layout, a LinearLayout with a name label and a selector image, into
 * final fields after inflate or an inflation done elsewhere.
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

public final class AddFavdirItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addFavdirItemName;

  @NonNull
  public final ImageView addFavdirItemSelector;

  /**
   * Private; only bind constructs it, after both lookups have succeeded.
   */
  private AddFavdirItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addFavdirItemName, @NonNull ImageView addFavdirItemSelector) {
    this.rootView = rootView;
    this.addFavdirItemName = addFavdirItemName;
    this.addFavdirItemSelector = addFavdirItemSelector;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddFavdirItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddFavdirItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false. Attaching happens through addView below only when asked,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.add_favdir_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddFavdirItemBinding bind(@NonNull View rootView) {
    int id;
    // Two lookups run in order, and the first miss breaks to the throw with id naming that view.
    // If neither exists, only add_favdir_item_name is reported.
    missingId: {
      id = R.id.add_favdir_item_name;
      TextView addFavdirItemName = ViewBindings.findChildViewById(rootView, id);
      if (addFavdirItemName == null) {
        break missingId;
      }

      id = R.id.add_favdir_item_selector;
      ImageView addFavdirItemSelector = ViewBindings.findChildViewById(rootView, id);
      if (addFavdirItemSelector == null) {
        break missingId;
      }

      // The top view must be a LinearLayout, or this cast throws ClassCastException.
      return new AddFavdirItemBinding((LinearLayout) rootView, addFavdirItemName,
          addFavdirItemSelector);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
