/*
 * Binds the menu_favorite_history_del layout, whose root is a FrameLayout, to four typed views:
 * two ImageViews, a TextView and a Button. The inflate overloads create the layout and pass its
 * root to bind. bind looks up the four children in order and either returns the binding or throws,
 * naming the first one not found.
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

public final class MenuFavoriteHistoryDelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView menuBack;

  @NonNull
  public final TextView menuCount;

  @NonNull
  public final Button menuDelete;

  @NonNull
  public final ImageView menuMulSelect;

  /**
   * Reached only from bind after all four lookups succeeded, so every field is non-null.
   */
  private MenuFavoriteHistoryDelBinding(@NonNull FrameLayout rootView, @NonNull ImageView menuBack,
      @NonNull TextView menuCount, @NonNull Button menuDelete, @NonNull ImageView menuMulSelect) {
    this.rootView = rootView;
    this.menuBack = menuBack;
    this.menuCount = menuCount;
    this.menuDelete = menuDelete;
    this.menuMulSelect = menuMulSelect;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuFavoriteHistoryDelBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached root with no parent layout params applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuFavoriteHistoryDelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that attaching happens only through the addView below. That call
    // throws if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.menu_favorite_history_del, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuFavoriteHistoryDelBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a failed lookup exits with id naming the absent view. If
    // menu_count and menu_delete were both absent, only menu_count would be reported, since the
    // search stops there.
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

      id = R.id.menu_delete;
      Button menuDelete = ViewBindings.findChildViewById(rootView, id);
      if (menuDelete == null) {
        break missingId;
      }

      id = R.id.menu_mul_select;
      ImageView menuMulSelect = ViewBindings.findChildViewById(rootView, id);
      if (menuMulSelect == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; any other root type fails here with
      // ClassCastException.
      return new MenuFavoriteHistoryDelBinding((FrameLayout) rootView, menuBack, menuCount,
          menuDelete, menuMulSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Layout mismatches surface as NullPointerException carrying the resource name, not as a
    // resources exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
