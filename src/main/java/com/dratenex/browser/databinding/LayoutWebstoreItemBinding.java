/*
 * Wraps the inflated layout_webstore_item tree, a LinearLayout root with one ImageView and two
 * TextViews, exposing each as a final field. inflate creates the tree and bind resolves the three
 * children by id. bind returns only when all three are found; otherwise it throws a
 * NullPointerException carrying the first missing id's resource name. The root is reached through
 * getRoot.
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

public final class LayoutWebstoreItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView webstoreItemSelect;

  @NonNull
  public final TextView webstoreItemTime;

  @NonNull
  public final TextView webstoreItemTitle;

  private LayoutWebstoreItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView webstoreItemSelect, @NonNull TextView webstoreItemTime,
      @NonNull TextView webstoreItemTitle) {
    this.rootView = rootView;
    this.webstoreItemSelect = webstoreItemSelect;
    this.webstoreItemTime = webstoreItemTime;
    this.webstoreItemTitle = webstoreItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebstoreItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebstoreItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent gives the root layout params for that parent, but the root stays detached
    // unless attachToParent leads to addView. attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.layout_webstore_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebstoreItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id to report.
    int id;
    // The three lookups run in the order select, time, title, and a break at any one skips the
    // rest. With time and title both missing, the message names only webstore_item_time.
    missingId: {
      id = R.id.webstore_item_select;
      ImageView webstoreItemSelect = ViewBindings.findChildViewById(rootView, id);
      if (webstoreItemSelect == null) {
        break missingId;
      }

      id = R.id.webstore_item_time;
      TextView webstoreItemTime = ViewBindings.findChildViewById(rootView, id);
      if (webstoreItemTime == null) {
        break missingId;
      }

      id = R.id.webstore_item_title;
      TextView webstoreItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (webstoreItemTitle == null) {
        break missingId;
      }

      // The cast runs last, so a root that is not a LinearLayout fails with ClassCastException
      // only after all three children were found.
      return new LayoutWebstoreItemBinding((LinearLayout) rootView, webstoreItemSelect,
          webstoreItemTime, webstoreItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
