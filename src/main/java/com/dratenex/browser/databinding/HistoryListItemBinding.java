/*
 * Binds the four children of one history_list_item row: an icon, a select image, a title and a URL
 * text, under a LinearLayout root. inflate creates the row, optionally adds it to a parent, and
 * passes its root to bind. bind resolves the children by id in a fixed order and either returns a
 * complete holder or throws naming the first missing view.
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

public final class HistoryListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView historyItemIcon;

  @NonNull
  public final ImageView historyItemSelect;

  @NonNull
  public final TextView historyItemTitle;

  @NonNull
  public final TextView historyItemUrl;

  private HistoryListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView historyItemIcon,
      @NonNull ImageView historyItemSelect, @NonNull TextView historyItemTitle,
      @NonNull TextView historyItemUrl) {
    this.rootView = rootView;
    this.historyItemIcon = historyItemIcon;
    this.historyItemSelect = historyItemSelect;
    this.historyItemTitle = historyItemTitle;
    this.historyItemUrl = historyItemUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the row is neither attached nor given layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the row's own root is returned. A parent passed here only supplies
    // layout parameters until the addView below.
    View root = inflater.inflate(R.layout.history_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryListItemBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    // Each lookup stores its id first, so a null result breaks out with id naming that view.
    // Example: if history_item_icon and history_item_select exist but history_item_title does not,
    // the message names history_item_title.
    missingId: {
      id = R.id.history_item_icon;
      ImageView historyItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyItemIcon == null) {
        break missingId;
      }

      id = R.id.history_item_select;
      ImageView historyItemSelect = ViewBindings.findChildViewById(rootView, id);
      if (historyItemSelect == null) {
        break missingId;
      }

      id = R.id.history_item_title;
      TextView historyItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyItemTitle == null) {
        break missingId;
      }

      id = R.id.history_item_url;
      TextView historyItemUrl = ViewBindings.findChildViewById(rootView, id);
      if (historyItemUrl == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException after all
      // four children were found.
      return new HistoryListItemBinding((LinearLayout) rootView, historyItemIcon, historyItemSelect,
          historyItemTitle, historyItemUrl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
