/*
 * Binds the mutil_window_item layout: a RelativeLayout root with four required children, a
 * RoundImageView, an ImageView, a plain View and a TextView. Callers either inflate through the
 * two inflate overloads or pass an existing root to bind. Both paths end in bind, which looks the
 * children up by id in a fixed order and throws if any is absent.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;
import com.dratenex.browser.widget.RoundImageView;

public final class MutilWindowItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoundImageView mutilItemBg;

  @NonNull
  public final ImageView mutilItemDelete;

  @NonNull
  public final View mutilItemSeleted;

  @NonNull
  public final TextView mutilItemTitle;

  private MutilWindowItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RoundImageView mutilItemBg, @NonNull ImageView mutilItemDelete,
      @NonNull View mutilItemSeleted, @NonNull TextView mutilItemTitle) {
    this.rootView = rootView;
    this.mutilItemBg = mutilItemBg;
    this.mutilItemDelete = mutilItemDelete;
    this.mutilItemSeleted = mutilItemSeleted;
    this.mutilItemTitle = mutilItemTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MutilWindowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MutilWindowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the result is the root, not parent. Attaching, when asked,
    // happens next through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.mutil_window_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MutilWindowItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Example: a root holding mutil_item_bg and mutil_item_delete but no mutil_item_seleted passes
    // two checks, sets id to R.id.mutil_item_seleted and breaks. mutil_item_title is never looked
    // up.
    missingId: {
      id = R.id.mutil_item_bg;
      RoundImageView mutilItemBg = ViewBindings.findChildViewById(rootView, id);
      if (mutilItemBg == null) {
        break missingId;
      }

      id = R.id.mutil_item_delete;
      ImageView mutilItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (mutilItemDelete == null) {
        break missingId;
      }

      id = R.id.mutil_item_seleted;
      View mutilItemSeleted = ViewBindings.findChildViewById(rootView, id);
      if (mutilItemSeleted == null) {
        break missingId;
      }

      id = R.id.mutil_item_title;
      TextView mutilItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (mutilItemTitle == null) {
        break missingId;
      }

      // Casting to RelativeLayout fails with ClassCastException if the layout root is another
      // type.
      return new MutilWindowItemBinding((RelativeLayout) rootView, mutilItemBg, mutilItemDelete,
          mutilItemSeleted, mutilItemTitle);
    }
    // getResourceName turns the id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
