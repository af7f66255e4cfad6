/*
 * Wraps R.layout.holder_video. The inflate overloads create the tree, and bind resolves eight
 * required children by id in declaration order, then stores them with the LinearLayout root in
 * final fields. The field set and id names match the music holder binding, but the views come from
 * holder_video. A missing id stops binding with a NullPointerException that names it.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class HolderVideoBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the incoming view to LinearLayout, so getRoot returns
   * exactly the view bind received.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout holderBottomBar;

  @NonNull
  public final FrameLayout holderContainer;

  @NonNull
  public final ImageView holderCover;

  @NonNull
  public final TextView holderDate;

  @NonNull
  public final TextView holderInfo;

  @NonNull
  public final ImageView holderMenu;

  @NonNull
  public final ImageView holderPlay;

  @NonNull
  public final TextView holderTitle;

  private HolderVideoBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout holderBottomBar, @NonNull FrameLayout holderContainer,
      @NonNull ImageView holderCover, @NonNull TextView holderDate, @NonNull TextView holderInfo,
      @NonNull ImageView holderMenu, @NonNull ImageView holderPlay, @NonNull TextView holderTitle) {
    this.rootView = rootView;
    this.holderBottomBar = holderBottomBar;
    this.holderContainer = holderContainer;
    this.holderCover = holderCover;
    this.holderDate = holderDate;
    this.holderInfo = holderInfo;
    this.holderMenu = holderMenu;
    this.holderPlay = holderPlay;
    this.holderTitle = holderTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HolderVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the caller to add the returned root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HolderVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the inflater returns the layout root itself. The attach,
    // if wanted, is done separately with addView.
    View root = inflater.inflate(R.layout.holder_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HolderVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Control reaches the code after this block only through a break, with id set to the first id
    // whose lookup returned null. For example, a missing holder_info breaks after the first four
    // lookups succeed, with id equal to R.id.holder_info.
    missingId: {
      id = R.id.holder_bottom_bar;
      // Searches below rootView, not the root itself, and returns null when no descendant has the
      // id.
      FrameLayout holderBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (holderBottomBar == null) {
        break missingId;
      }

      id = R.id.holder_container;
      FrameLayout holderContainer = ViewBindings.findChildViewById(rootView, id);
      if (holderContainer == null) {
        break missingId;
      }

      id = R.id.holder_cover;
      ImageView holderCover = ViewBindings.findChildViewById(rootView, id);
      if (holderCover == null) {
        break missingId;
      }

      id = R.id.holder_date;
      TextView holderDate = ViewBindings.findChildViewById(rootView, id);
      if (holderDate == null) {
        break missingId;
      }

      id = R.id.holder_info;
      TextView holderInfo = ViewBindings.findChildViewById(rootView, id);
      if (holderInfo == null) {
        break missingId;
      }

      id = R.id.holder_menu;
      ImageView holderMenu = ViewBindings.findChildViewById(rootView, id);
      if (holderMenu == null) {
        break missingId;
      }

      id = R.id.holder_play;
      ImageView holderPlay = ViewBindings.findChildViewById(rootView, id);
      if (holderPlay == null) {
        break missingId;
      }

      id = R.id.holder_title;
      TextView holderTitle = ViewBindings.findChildViewById(rootView, id);
      if (holderTitle == null) {
        break missingId;
      }

      return new HolderVideoBinding((LinearLayout) rootView, holderBottomBar, holderContainer,
          holderCover, holderDate, holderInfo, holderMenu, holderPlay, holderTitle);
    }
    // Resolves the numeric id into its full name, such as com.dratenex.browser:id/holder_info, for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
