/*
 * Wraps the add_favorite_holder_dir layout, whose root is a FrameLayout holding an ImageView and a
 * TextView, so callers can use final fields instead of repeated ID lookups. Either inflate
 * overload builds the view tree and passes its root to bind. bind finds both children by ID and
 * builds the binding, or throws if either is absent. bind can also be called directly on a view
 * already inflated from this layout.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class AddFavoriteHolderDirBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView holderDirDel;

  @NonNull
  public final TextView holderDirTitle;

  private AddFavoriteHolderDirBinding(@NonNull final FrameLayout rootView,
      @NonNull final ImageView holderDirDel, @NonNull final TextView holderDirTitle) {
    this.rootView = rootView;
    this.holderDirDel = holderDirDel;
    this.holderDirTitle = holderDirTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddFavoriteHolderDirBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddFavoriteHolderDirBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters generated for that parent.
    // Attaching is left to the next step, so attachToParent true requires a non-null parent.
    final View root = inflater.inflate(R.layout.add_favorite_holder_dir, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddFavoriteHolderDirBinding bind(@NonNull final View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.holder_dir_del;
      final ImageView holderDirDel = ViewBindings.findChildViewById(rootView, id);
      if (holderDirDel == null) {
        break missingId;
      }

      id = R.id.holder_dir_title;
      final TextView holderDirTitle = ViewBindings.findChildViewById(rootView, id);
      if (holderDirTitle == null) {
        break missingId;
      }

      // The cast requires rootView to be the layout's FrameLayout root; any other view class
      // raises ClassCastException here, even when both children exist.
      return new AddFavoriteHolderDirBinding((FrameLayout) rootView, holderDirDel, holderDirTitle);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
