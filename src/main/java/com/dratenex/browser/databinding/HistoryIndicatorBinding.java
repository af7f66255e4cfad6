/*
 * Binds the two children of history_indicator, a select image and a title text, under a
 * FrameLayout root. inflate creates the layout and passes its root to bind. bind finds both
 * children by id and returns the holder, or throws naming the first one missing.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class HistoryIndicatorBinding implements ViewBinding {
  /**
   * Kept as a FrameLayout so getRoot returns that type without a cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView historyItemSelect;

  @NonNull
  public final TextView historyItemTitle;

  private HistoryIndicatorBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView historyItemSelect, @NonNull TextView historyItemTitle) {
    this.rootView = rootView;
    this.historyItemSelect = historyItemSelect;
    this.historyItemTitle = historyItemTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Any parent only provides layout parameters. Attaching is done by addView below, and only
    // when requested; a null parent with attachToParent set to true fails there.
    View root = inflater.inflate(R.layout.history_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryIndicatorBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    // history_item_select is checked before history_item_title. If both are missing, only the
    // select id appears in the message, because id is set before each lookup and the block exits
    // at the first miss.
    missingId: {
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

      // Throws ClassCastException unless the root is a FrameLayout.
      return new HistoryIndicatorBinding((FrameLayout) rootView, historyItemSelect, historyItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
