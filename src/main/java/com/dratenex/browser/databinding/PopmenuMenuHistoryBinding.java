/*
 * Binds the history popup menu layout to a holder with three TextView entries, a plain View
 * divider and a LinearLayout root. inflate builds the tree and passes it to bind. bind looks up
 * the four children in a fixed order and stops at the first one it cannot find, so it never
 * returns a partly filled holder.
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

public final class PopmenuMenuHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fhMenuClear;

  @NonNull
  public final TextView fhMenuExport;

  @NonNull
  public final TextView fhMenuMdel;

  @NonNull
  public final View vDivExport;

  private PopmenuMenuHistoryBinding(@NonNull LinearLayout rootView, @NonNull TextView fhMenuClear,
      @NonNull TextView fhMenuExport, @NonNull TextView fhMenuMdel, @NonNull View vDivExport) {
    this.rootView = rootView;
    this.fhMenuClear = fhMenuClear;
    this.fhMenuExport = fhMenuExport;
    this.fhMenuMdel = fhMenuMdel;
    this.vDivExport = vDivExport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopmenuMenuHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopmenuMenuHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is added by hand afterwards, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.popmenu_menu_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopmenuMenuHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fh_menu_clear;
      TextView fhMenuClear = ViewBindings.findChildViewById(rootView, id);
      if (fhMenuClear == null) {
        break missingId;
      }

      id = R.id.fh_menu_export;
      TextView fhMenuExport = ViewBindings.findChildViewById(rootView, id);
      if (fhMenuExport == null) {
        break missingId;
      }

      id = R.id.fh_menu_mdel;
      TextView fhMenuMdel = ViewBindings.findChildViewById(rootView, id);
      if (fhMenuMdel == null) {
        break missingId;
      }

      id = R.id.v_div_export;
      // The divider is typed as View, not TextView, so any widget with this id passes the lookup.
      View vDivExport = ViewBindings.findChildViewById(rootView, id);
      if (vDivExport == null) {
        break missingId;
      }

      return new PopmenuMenuHistoryBinding((LinearLayout) rootView, fhMenuClear, fhMenuExport,
          fhMenuMdel, vDivExport);
    }
    // id is still set to the lookup that failed. For example, with clear, export and mdel found
    // but v_div_export missing, the message names v_div_export.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
