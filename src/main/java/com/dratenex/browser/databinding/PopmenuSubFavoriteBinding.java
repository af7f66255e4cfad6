/*
 * Binds the favorites sub-menu layout to a holder with three TextView entries (delete, move and
 * order) and a LinearLayout root. It carries the same three ids as the favorites menu binding but
 * no add-folder entry. inflate builds the tree and passes it to bind, which resolves the three ids
 * in order and throws on the first one it cannot find.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class PopmenuSubFavoriteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fhMenuMdel;

  @NonNull
  public final TextView fhMenuMmove;

  @NonNull
  public final TextView fhMenuOrder;

  private PopmenuSubFavoriteBinding(@NonNull LinearLayout rootView, @NonNull TextView fhMenuMdel,
      @NonNull TextView fhMenuMmove, @NonNull TextView fhMenuOrder) {
    this.rootView = rootView;
    this.fhMenuMdel = fhMenuMdel;
    this.fhMenuMmove = fhMenuMmove;
    this.fhMenuOrder = fhMenuOrder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopmenuSubFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopmenuSubFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachToParent true needs a non-null parent because
    // the root is added by hand.
    View root = inflater.inflate(R.layout.popmenu_sub_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopmenuSubFavoriteBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches within rootView, so the same ids used in other
      // menu layouts do not clash here.
      id = R.id.fh_menu_mdel;
      TextView fhMenuMdel = ViewBindings.findChildViewById(rootView, id);
      if (fhMenuMdel == null) {
        break missingId;
      }

      id = R.id.fh_menu_mmove;
      TextView fhMenuMmove = ViewBindings.findChildViewById(rootView, id);
      if (fhMenuMmove == null) {
        break missingId;
      }

      id = R.id.fh_menu_order;
      TextView fhMenuOrder = ViewBindings.findChildViewById(rootView, id);
      if (fhMenuOrder == null) {
        break missingId;
      }

      // The cast expects a LinearLayout at the top of the layout; any other root type throws
      // ClassCastException here.
      return new PopmenuSubFavoriteBinding((LinearLayout) rootView, fhMenuMdel, fhMenuMmove,
          fhMenuOrder);
    }
    // For example, if fh_menu_mdel and fh_menu_mmove are found but fh_menu_order is not, id holds
    // fh_menu_order and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
