/*
 * Binds the dialog_confirm_check layout: a LinearLayout root with two Buttons, an
 * AppCompatCheckBox and a TextView, exposed as final fields. inflate builds the tree, attaches it
 * only on request, and calls bind. bind looks up each child by ID in order and either returns a
 * complete binding or throws naming the first view not found.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class DialogConfirmCheckBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogConfirmCancel;

  /**
   * The lookup for this field is assigned to AppCompatCheckBox, so the view with this ID must be
   * that class or a subclass. Otherwise ClassCastException is raised in bind.
   */
  @NonNull
  public final AppCompatCheckBox dialogConfirmCheck;

  @NonNull
  public final Button dialogConfirmOk;

  @NonNull
  public final TextView dialogConfirmTitle;

  /**
   * Reachable only through bind, which supplies all four views non-null.
   */
  private DialogConfirmCheckBinding(@NonNull final LinearLayout rootView,
      @NonNull final Button dialogConfirmCancel,
      @NonNull final AppCompatCheckBox dialogConfirmCheck, @NonNull final Button dialogConfirmOk,
      @NonNull final TextView dialogConfirmTitle) {
    this.rootView = rootView;
    this.dialogConfirmCancel = dialogConfirmCancel;
    this.dialogConfirmCheck = dialogConfirmCheck;
    this.dialogConfirmOk = dialogConfirmOk;
    this.dialogConfirmTitle = dialogConfirmTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmCheckBinding inflate(@NonNull final LayoutInflater inflater) {
    // Shortcut for a null parent and no attachment, so the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmCheckBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here. The inflate result stays the
    // layout root because attachToRoot is false.
    final View root = inflater.inflate(R.layout.dialog_confirm_check, parent, false);
    if (attachToParent) {
      // Adding after inflation keeps the inflate-then-bind order the same in both cases. A null
      // parent with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmCheckBinding bind(@NonNull final View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dialog_confirm_cancel;
      final Button dialogConfirmCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirmCancel == null) {
        break missingId;
      }

      id = R.id.dialog_confirm_check;
      final AppCompatCheckBox dialogConfirmCheck = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirmCheck == null) {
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

      // Casting limits bind to a LinearLayout root, the root class of this layout.
      return new DialogConfirmCheckBinding((LinearLayout) rootView, dialogConfirmCancel,
          dialogConfirmCheck, dialogConfirmOk, dialogConfirmTitle);
    }
    // Example: if the cancel button and the check box are found but dialog_confirm_ok is absent,
    // the message names dialog_confirm_ok and the title is never searched.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
