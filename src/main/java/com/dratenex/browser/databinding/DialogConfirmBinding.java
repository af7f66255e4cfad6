/*
 * Binds the dialog_confirm layout, a LinearLayout root with two Buttons and two TextViews, to
 * final fields for the code that shows the dialog. The inflate overloads create the tree and hand
 * its root to bind. bind checks the four children in a fixed order and builds the binding only
 * when all are found; otherwise it throws for the first gap.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class DialogConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogConfirmCancel;

  @NonNull
  public final Button dialogConfirmOk;

  @NonNull
  public final TextView dialogConfirmTitle;

  @NonNull
  public final TextView dialogConfirmTopTitle;

  /**
   * Only bind calls this constructor, after confirming each view is non-null.
   */
  private DialogConfirmBinding(@NonNull final LinearLayout rootView,
      @NonNull final Button dialogConfirmCancel, @NonNull final Button dialogConfirmOk,
      @NonNull final TextView dialogConfirmTitle,
      @NonNull final TextView dialogConfirmTopTitle) {
    this.rootView = rootView;
    this.dialogConfirmCancel = dialogConfirmCancel;
    this.dialogConfirmOk = dialogConfirmOk;
    this.dialogConfirmTitle = dialogConfirmTitle;
    this.dialogConfirmTopTitle = dialogConfirmTopTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmBinding inflate(@NonNull final LayoutInflater inflater) {
    // Returns a detached root with no parent layout parameters, suited to being set as dialog
    // content by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating detached keeps the returned View as the layout root that bind casts.
    final View root = inflater.inflate(R.layout.dialog_confirm, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmBinding bind(@NonNull final View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dialog_confirm_cancel;
      final Button dialogConfirmCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirmCancel == null) {
        break missingId;
      }

      id = R.id.dialog_confirm_ok;
      final Button dialogConfirmOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirmOk == null) {
        break missingId;
      }

      id = R.id.dialog_confirm_title;
      final TextView dialogConfirmTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirmTitle == null) {
        break missingId;
      }

      id = R.id.dialog_confirm_top_title;
      final TextView dialogConfirmTopTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirmTopTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless rootView is a LinearLayout, as this layout's
      // root is.
      return new DialogConfirmBinding((LinearLayout) rootView, dialogConfirmCancel,
          dialogConfirmOk, dialogConfirmTitle, dialogConfirmTopTitle);
    }
    // Example: if dialog_confirm_cancel and dialog_confirm_ok are found but dialog_confirm_title
    // is not, the message names dialog_confirm_title and the top-title lookup is skipped.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
