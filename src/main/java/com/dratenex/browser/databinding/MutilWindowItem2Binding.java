/*
 * Binds the mutil_window_item2 layout, a RelativeLayout root with five required children,
 * including a RoundImageView from the app's widget package and an ImageView with id web_icon.
 * inflate creates the layout and hands its root to bind, which checks the children in order. bind
 * either builds the binding or throws naming the first missing id; the private constructor only
 * stores the references.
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

public final class MutilWindowItem2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoundImageView mutilItemBg;

  @NonNull
  public final ImageView mutilItemDelete;

  /**
   * Declared as plain View, so the lookup succeeds whatever widget class carries
   * mutil_item_seleted.
   */
  @NonNull
  public final View mutilItemSeleted;

  @NonNull
  public final TextView mutilItemTitle;

  @NonNull
  public final ImageView webIcon;

  private MutilWindowItem2Binding(@NonNull RelativeLayout rootView,
      @NonNull RoundImageView mutilItemBg, @NonNull ImageView mutilItemDelete,
      @NonNull View mutilItemSeleted, @NonNull TextView mutilItemTitle,
      @NonNull ImageView webIcon) {
    this.rootView = rootView;
    this.mutilItemBg = mutilItemBg;
    this.mutilItemDelete = mutilItemDelete;
    this.mutilItemSeleted = mutilItemSeleted;
    this.mutilItemTitle = mutilItemTitle;
    this.webIcon = webIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MutilWindowItem2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MutilWindowItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the RelativeLayout root, which bind requires.
    // parent only contributes layout params and must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.mutil_window_item2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MutilWindowItem2Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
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

      // web_icon is checked last, so when it and an earlier child are both absent the message
      // names the earlier one.
      id = R.id.web_icon;
      ImageView webIcon = ViewBindings.findChildViewById(rootView, id);
      if (webIcon == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; otherwise ClassCastException is
      // thrown.
      return new MutilWindowItem2Binding((RelativeLayout) rootView, mutilItemBg, mutilItemDelete,
          mutilItemSeleted, mutilItemTitle, webIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
