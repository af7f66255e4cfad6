/*
 * Binds the search_result_item layout, a LinearLayout root holding two images and two text views
 * for a title and a URL. inflate builds the tree from the resource and passes it to bind. bind
 * looks up the four children in order and returns a complete instance, or throws on the first one
 * that is missing.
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

/** A view binding for {@link LinearLayout} */
@SuppressWarnings("unchecked")
public final class SearchResultItemBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final ImageView searchItemEditUrl;

  @NonNull public final ImageView searchItemIcon;

  @NonNull public final TextView searchItemTitle;

  @NonNull public final TextView searchItemUrl;

  private SearchResultItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView searchItemEditUrl, @NonNull ImageView searchItemIcon,
      @NonNull TextView searchItemTitle, @NonNull TextView searchItemUrl) {
    this.rootView = rootView;
    this.searchItemEditUrl = searchItemEditUrl;
    this.searchItemIcon = searchItemIcon;
    this.searchItemTitle = searchItemTitle;
    this.searchItemUrl = searchItemUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Single-argument form: no parent, no attachment, and the root's XML layout parameters are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView after inflation rather than by the inflater; with
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.search_result_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultItemBinding bind(@NonNull View rootView) {
    int id;
    // Before each search id is set to the ID being searched, so a break exits with id naming the
    // first of the four views not found.
    missingId: {
      id = R.id.search_item_edit_url;
      ImageView searchItemEditUrl = ViewBindings.findChildViewById(rootView, id);
      if (searchItemEditUrl == null) {
        break missingId;
      }

      id = R.id.search_item_icon;
      ImageView searchItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchItemIcon == null) {
        break missingId;
      }

      id = R.id.search_item_title;
      TextView searchItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchItemTitle == null) {
        break missingId;
      }

      id = R.id.search_item_url;
      TextView searchItemUrl = ViewBindings.findChildViewById(rootView, id);
      if (searchItemUrl == null) {
        break missingId;
      }

      // The root is cast only after the children are found, so a root that is not a LinearLayout
      // throws ClassCastException here and not earlier.
      return new SearchResultItemBinding((LinearLayout) rootView, searchItemEditUrl,
          searchItemIcon, searchItemTitle, searchItemUrl);
    }
    // On failure the numeric ID is resolved to its resource name, so a layout missing
    // search_item_url reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
