/*
 * Wraps the favorites popup menu layout in a holder that finds its four TextView entries and its
 * LinearLayout root once, so callers never look up ids themselves. Both inflate overloads build
 * the view tree and pass it to bind. bind checks each required child in a fixed order, then either
 * builds the holder or throws an exception naming the first id it could not find.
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

public final class PopmenuMenuFavoriteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fhMenuAddFolder;

  @NonNull
  public final TextView fhMenuMdel;

  @NonNull
  public final TextView fhMenuMmove;

  @NonNull
  public final TextView fhMenuOrder;

  private PopmenuMenuFavoriteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fhMenuAddFolder, @NonNull TextView fhMenuMdel,
      @NonNull TextView fhMenuMmove, @NonNull TextView fhMenuOrder) {
    this.rootView = rootView;
    this.fhMenuAddFolder = fhMenuAddFolder;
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
  public static PopmenuMenuFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, so callers that need them
    // must use the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopmenuMenuFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.popmenu_menu_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopmenuMenuFavoriteBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fh_menu_add_folder;
      TextView fhMenuAddFolder = ViewBindings.findChildViewById(rootView, id);
      if (fhMenuAddFolder == null) {
        break missingId;
      }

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

      // The cast expects the layout's top element to be a LinearLayout; any other type fails with
      // ClassCastException, not the missing-view exception.
      return new PopmenuMenuFavoriteBinding((LinearLayout) rootView, fhMenuAddFolder, fhMenuMdel,
          fhMenuMmove, fhMenuOrder);
    }
    // Only a break reaches this line, so id still holds the lookup that returned null. For
    // example, if the add-folder entry exists but fh_menu_mdel does not, the message names
    // fh_menu_mdel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
