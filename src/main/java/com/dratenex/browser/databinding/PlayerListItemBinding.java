/*
 * Binds the player_list_item layout: a LinearLayout root holding one ImageView and two TextViews,
 * each required. Both inflate overloads inflate that layout and forward its root to bind. bind
 * finds the three children by id in order and either returns the binding or throws naming the
 * first absent id.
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

public final class PlayerListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView playerListIcon;

  @NonNull
  public final TextView playerListInfo;

  @NonNull
  public final TextView playerListTitle;

  private PlayerListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView playerListIcon, @NonNull TextView playerListInfo,
      @NonNull TextView playerListTitle) {
    this.rootView = rootView;
    this.playerListIcon = playerListIcon;
    this.playerListInfo = playerListInfo;
    this.playerListTitle = playerListTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is not attached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root instead of parent, so bind receives the LinearLayout
    // it casts; parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.player_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // With only player_list_title missing, the icon and info lookups succeed, id ends as
    // R.id.player_list_title, and the message names that id.
    missingId: {
      id = R.id.player_list_icon;
      ImageView playerListIcon = ViewBindings.findChildViewById(rootView, id);
      if (playerListIcon == null) {
        break missingId;
      }

      id = R.id.player_list_info;
      TextView playerListInfo = ViewBindings.findChildViewById(rootView, id);
      if (playerListInfo == null) {
        break missingId;
      }

      id = R.id.player_list_title;
      TextView playerListTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerListTitle == null) {
        break missingId;
      }

      return new PlayerListItemBinding((LinearLayout) rootView, playerListIcon, playerListInfo,
          playerListTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
