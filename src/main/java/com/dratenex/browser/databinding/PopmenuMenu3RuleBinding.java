/*
 * Binds the popmenu_menu3_rule layout: a LinearLayout root with two required TextViews and a
 * required plain View. inflate forwards the inflated root to bind, which looks the three children
 * up by id and either builds the binding or throws naming the first absent id.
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

public final class PopmenuMenu3RuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fhMenuDeleteFile;

  @NonNull
  public final TextView fhMenuStopRule;

  /**
   * Plain View type, so any widget class with id fh_view satisfies the lookup.
   */
  @NonNull
  public final View fhView;

  private PopmenuMenu3RuleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fhMenuDeleteFile, @NonNull TextView fhMenuStopRule, @NonNull View fhView) {
    this.rootView = rootView;
    this.fhMenuDeleteFile = fhMenuDeleteFile;
    this.fhMenuStopRule = fhMenuStopRule;
    this.fhView = fhView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopmenuMenu3RuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopmenuMenu3RuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the root, not parent. Attaching
    // happens afterwards via addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.popmenu_menu3_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopmenuMenu3RuleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // If fh_menu_stop_rule is missing, id holds R.id.fh_menu_stop_rule at the break and fh_view is
    // left unchecked.
    missingId: {
      id = R.id.fh_menu_delete_file;
      TextView fhMenuDeleteFile = ViewBindings.findChildViewById(rootView, id);
      if (fhMenuDeleteFile == null) {
        break missingId;
      }

      id = R.id.fh_menu_stop_rule;
      TextView fhMenuStopRule = ViewBindings.findChildViewById(rootView, id);
      if (fhMenuStopRule == null) {
        break missingId;
      }

      id = R.id.fh_view;
      View fhView = ViewBindings.findChildViewById(rootView, id);
      if (fhView == null) {
        break missingId;
      }

      return new PopmenuMenu3RuleBinding((LinearLayout) rootView, fhMenuDeleteFile, fhMenuStopRule,
          fhView);
    }
    // Converts the id to its package:type/entry name so the NullPointerException message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
