/*
 * Binds the dialog_menu_item_simple layout, a FrameLayout root holding a divider View and a title
 * TextView. inflate creates the layout and hands it to bind. bind checks both views exist before
 * calling the private constructor, so neither field is null.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class DialogMenuItemSimpleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so any widget class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View dialogMenuItemDiv;

  @NonNull
  public final TextView dialogMenuItemTitle;

  private DialogMenuItemSimpleBinding(@NonNull FrameLayout rootView,
      @NonNull View dialogMenuItemDiv, @NonNull TextView dialogMenuItemTitle) {
    this.rootView = rootView;
    this.dialogMenuItemDiv = dialogMenuItemDiv;
    this.dialogMenuItemTitle = dialogMenuItemTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMenuItemSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent; the root takes layout parameters from parent
   * in either case.
   */
  @NonNull
  public static DialogMenuItemSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_menu_item_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMenuItemSimpleBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dialog_menu_item_div;
      View dialogMenuItemDiv = ViewBindings.findChildViewById(rootView, id);
      if (dialogMenuItemDiv == null) {
        break missingId;
      }

      id = R.id.dialog_menu_item_title;
      // Unlike the divider, this lookup expects a TextView; a view of another class with this id
      // fails with ClassCastException on assignment instead of returning null.
      TextView dialogMenuItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogMenuItemTitle == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root, so a tree rooted in another layout type throws here.
      return new DialogMenuItemSimpleBinding((FrameLayout) rootView, dialogMenuItemDiv,
          dialogMenuItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
