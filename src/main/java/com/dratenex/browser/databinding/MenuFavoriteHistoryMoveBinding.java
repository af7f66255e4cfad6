/*
 * Holds final references to the four child views of the menu_favorite_history_move layout, whose
 * root is a FrameLayout, so callers reach them without repeated id lookups. Both inflate overloads
 * end in bind, which resolves the children by id in a fixed order. bind then either returns an
 * instance with every field set or throws, naming the first id it could not find.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class MenuFavoriteHistoryMoveBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView menuBack;

  @NonNull
  public final TextView menuCount;

  @NonNull
  public final ImageView menuMulSelect;

  @NonNull
  public final Button menuTransfer;

  private MenuFavoriteHistoryMoveBinding(@NonNull FrameLayout rootView, @NonNull ImageView menuBack,
      @NonNull TextView menuCount, @NonNull ImageView menuMulSelect,
      @NonNull Button menuTransfer) {
    this.rootView = rootView;
    this.menuBack = menuBack;
    this.menuCount = menuCount;
    this.menuMulSelect = menuMulSelect;
    this.menuTransfer = menuTransfer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuFavoriteHistoryMoveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuFavoriteHistoryMoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, so parent only supplies layout params
    // for the root. The call therefore returns the inflated root itself, which bind needs, rather
    // than parent.
    View root = inflater.inflate(R.layout.menu_favorite_history_move, parent, false);
    // A true attachToParent with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuFavoriteHistoryMoveBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.menu_back;
      ImageView menuBack = ViewBindings.findChildViewById(rootView, id);
      if (menuBack == null) {
        break missingId;
      }

      id = R.id.menu_count;
      TextView menuCount = ViewBindings.findChildViewById(rootView, id);
      if (menuCount == null) {
        break missingId;
      }

      id = R.id.menu_mul_select;
      ImageView menuMulSelect = ViewBindings.findChildViewById(rootView, id);
      if (menuMulSelect == null) {
        break missingId;
      }

      id = R.id.menu_transfer;
      Button menuTransfer = ViewBindings.findChildViewById(rootView, id);
      if (menuTransfer == null) {
        break missingId;
      }

      // Assumes the layout root is a FrameLayout; any other root type throws ClassCastException
      // here.
      return new MenuFavoriteHistoryMoveBinding((FrameLayout) rootView, menuBack, menuCount,
          menuMulSelect, menuTransfer);
    }
    // Turns the numeric id into its package:type/entry resource name, so a layout lacking
    // menu_transfer fails with a message ending in id/menu_transfer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
