/*
 * Wraps the add_favorite_holder_add layout, whose FrameLayout top element contains a further
 * FrameLayout with ID holder_dir_add. bind resolves that single child or throws.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class AddFavoriteHolderAddBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A separate object from rootView, found by ID below the top view.
   */
  @NonNull
  public final FrameLayout holderDirAdd;

  private AddFavoriteHolderAddBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout holderDirAdd) {
    this.rootView = rootView;
    this.holderDirAdd = holderDirAdd;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddFavoriteHolderAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddFavoriteHolderAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation. attachToParent true adds the view afterwards and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.add_favorite_holder_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddFavoriteHolderAddBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only lookup, so any missing-ID message names holder_dir_add.
      id = R.id.holder_dir_add;
      FrameLayout holderDirAdd = ViewBindings.findChildViewById(rootView, id);
      if (holderDirAdd == null) {
        break missingId;
      }

      // Requires the top element to be a FrameLayout, or the cast throws ClassCastException.
      return new AddFavoriteHolderAddBinding((FrameLayout) rootView, holderDirAdd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
