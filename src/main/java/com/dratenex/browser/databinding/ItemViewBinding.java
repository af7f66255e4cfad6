/*
 * Wraps R.layout.item_view, whose RelativeLayout root also serves as itemViewContainer. bind looks
 * up only the close button by id and throws naming button_close if it is absent.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class ItemViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton buttonClose;

  /**
   * Same object as rootView; bind assigns it from the cast root rather than from a lookup.
   */
  @NonNull
  public final RelativeLayout itemViewContainer;

  private ItemViewBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton buttonClose, @NonNull RelativeLayout itemViewContainer) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.itemViewContainer = itemViewContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent, if any, only guides the root's layout parameters. Adding to it is done below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.button_close;
      AppCompatImageButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      // The container is the root itself, which findChildViewById would not match because it
      // searches only below rootView, so it is taken by a cast instead.
      RelativeLayout itemViewContainer = (RelativeLayout) rootView;

      // Both casts fail with ClassCastException unless the bound view is a RelativeLayout.
      return new ItemViewBinding((RelativeLayout) rootView, buttonClose, itemViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
