/*
 * Binds the popmenu_menu_export layout, a LinearLayout root with one required TextView. inflate
 * passes the inflated root to bind, which returns the binding or throws if that TextView is
 * absent.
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

public final class PopmenuMenuExportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fhMenuExport;

  private PopmenuMenuExportBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fhMenuExport) {
    this.rootView = rootView;
    this.fhMenuExport = fhMenuExport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopmenuMenuExportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopmenuMenuExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the result as the inflated root. parent only supplies layout params and must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.popmenu_menu_export, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopmenuMenuExportBinding bind(@NonNull View rootView) {
    int id = R.id.fh_menu_export;
    TextView fhMenuExport = ViewBindings.findChildViewById(rootView, id);
    // With one required view, a single null check throws with the full resource name of
    // fh_menu_export.
    if (fhMenuExport == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Requires a LinearLayout root; another type throws ClassCastException.
    return new PopmenuMenuExportBinding((LinearLayout) rootView, fhMenuExport);
  }
}
