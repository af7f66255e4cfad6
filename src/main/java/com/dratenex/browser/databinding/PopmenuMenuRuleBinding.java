/*
 * Binds the rule popup menu layout, whose only required child is the import-file TextView, to a
 * holder with a LinearLayout root. inflate builds the tree and passes it to bind, which throws if
 * that child cannot be found.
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

public final class PopmenuMenuRuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fhMenuImportFile;

  private PopmenuMenuRuleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fhMenuImportFile) {
    this.rootView = rootView;
    this.fhMenuImportFile = fhMenuImportFile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopmenuMenuRuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopmenuMenuRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attachToParent true needs a non-null parent
    // because the root is added by hand.
    View root = inflater.inflate(R.layout.popmenu_menu_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopmenuMenuRuleBinding bind(@NonNull View rootView) {
    // With one required view, a single null check is enough, and id already holds the right value
    // for the message.
    int id = R.id.fh_menu_import_file;
    TextView fhMenuImportFile = ViewBindings.findChildViewById(rootView, id);
    if (fhMenuImportFile == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast expects a LinearLayout at the top of the layout; any other root type throws
    // ClassCastException here.
    return new PopmenuMenuRuleBinding((LinearLayout) rootView, fhMenuImportFile);
  }
}
