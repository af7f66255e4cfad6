/*
 * Binds the dialog_menu_bottom layout, a LinearLayout root holding a cancel TextView and a
 * LinearLayout container. inflate creates the layout and hands it to bind. bind finds both views
 * before constructing the object, so both public fields are non-null for its lifetime.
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

public final class DialogMenuBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogMenuCancel;

  /**
   * Typed as LinearLayout, so ViewGroup methods such as addView can be called on it directly; the
   * binding puts no children in it.
   */
  @NonNull
  public final LinearLayout dialogMenuContainer;

  private DialogMenuBottomBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogMenuCancel, @NonNull LinearLayout dialogMenuContainer) {
    this.rootView = rootView;
    this.dialogMenuCancel = dialogMenuCancel;
    this.dialogMenuContainer = dialogMenuContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMenuBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent for the addView call below.
   */
  @NonNull
  public static DialogMenuBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_menu_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * dialog_menu_cancel is searched first, so if both views are missing the exception names that
   * id. The final cast needs a LinearLayout root.
   */
  @NonNull
  public static DialogMenuBottomBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dialog_menu_cancel;
      TextView dialogMenuCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogMenuCancel == null) {
        break missingId;
      }

      id = R.id.dialog_menu_container;
      LinearLayout dialogMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogMenuContainer == null) {
        break missingId;
      }

      return new DialogMenuBottomBinding((LinearLayout) rootView, dialogMenuCancel,
          dialogMenuContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
