/*
 * Binds the search_list_item layout, whose LinearLayout root has no child views exposed. inflate
 * creates the root and bind only wraps it.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dratenex.browser.R;

/** A view binding for {@link LinearLayout} */
@SuppressWarnings("unchecked")
public final class SearchListItemBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  private SearchListItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchListItemBinding bind(@NonNull View rootView) {
    // Unlike bindings with child lookups, nothing here would touch rootView before storing it, so
    // this explicit check keeps a null root from producing a binding with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The only check on the view type is this cast, which throws ClassCastException if the root is
    // not a LinearLayout.
    return new SearchListItemBinding((LinearLayout) rootView);
  }
}
