/*
 * Wraps R.layout.holder_picture. Inflate builds the tree, and bind looks up three required
 * children: two ImageViews and a plain View. It stores them with the FrameLayout root in final
 * fields, and throws naming the first id it fails to find.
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

public final class HolderPictureBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView holderItemSelect;

  @NonNull
  public final ImageView holderPicture;

  /**
   * Typed as View, so the lookup accepts whatever class the layout puts under holder_touch.
   */
  @NonNull
  public final View holderTouch;

  private HolderPictureBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView holderItemSelect, @NonNull ImageView holderPicture,
      @NonNull View holderTouch) {
    this.rootView = rootView;
    this.holderItemSelect = holderItemSelect;
    this.holderPicture = holderPicture;
    this.holderTouch = holderTouch;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HolderPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HolderPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only informs the root's layout parameters; any attaching happens below and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.holder_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HolderPictureBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in the order holder_item_select, holder_picture, holder_touch. The break after
    // the first null leaves id set to that entry for the message below.
    missingId: {
      id = R.id.holder_item_select;
      ImageView holderItemSelect = ViewBindings.findChildViewById(rootView, id);
      if (holderItemSelect == null) {
        break missingId;
      }

      id = R.id.holder_picture;
      ImageView holderPicture = ViewBindings.findChildViewById(rootView, id);
      if (holderPicture == null) {
        break missingId;
      }

      id = R.id.holder_touch;
      View holderTouch = ViewBindings.findChildViewById(rootView, id);
      if (holderTouch == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the bound view is not a FrameLayout.
      return new HolderPictureBinding((FrameLayout) rootView, holderItemSelect, holderPicture,
          holderTouch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
