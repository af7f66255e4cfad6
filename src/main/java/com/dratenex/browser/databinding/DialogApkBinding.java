/*
 * Holds typed references to the seven views of the dialog_apk layout under its LinearLayout root:
 * a FrameLayout bar, three Buttons, an ImageView, a TextView and a plain View. inflate builds the
 * tree, optionally attaches it, then calls bind. bind finds each view by ID in a fixed sequence
 * and, once all seven are found, passes them to the private constructor in that order. A binding
 * therefore exists only when every required view is present.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class DialogApkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout dialogBottomBar;

  @NonNull
  public final Button dialogBtnInstall;

  @NonNull
  public final Button dialogBtnOpen;

  @NonNull
  public final Button dialogBtnUninstall;

  @NonNull
  public final ImageView dialogIcon;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Typed as plain View, so a widget of any class with this ID satisfies the lookup. For the other
   * fields, a view of the wrong class under the right ID fails with ClassCastException at the
   * assignment in bind.
   */
  @NonNull
  public final View divOne;

  /**
   * Private, so instances come only from bind, which has already rejected every null argument.
   */
  private DialogApkBinding(@NonNull final LinearLayout rootView,
      @NonNull final FrameLayout dialogBottomBar, @NonNull final Button dialogBtnInstall,
      @NonNull final Button dialogBtnOpen, @NonNull final Button dialogBtnUninstall,
      @NonNull final ImageView dialogIcon, @NonNull final TextView dialogTitle,
      @NonNull final View divOne) {
    this.rootView = rootView;
    this.dialogBottomBar = dialogBottomBar;
    this.dialogBtnInstall = dialogBtnInstall;
    this.dialogBtnOpen = dialogBtnOpen;
    this.dialogBtnUninstall = dialogBtnUninstall;
    this.dialogIcon = dialogIcon;
    this.dialogTitle = dialogTitle;
    this.divOne = divOne;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogApkBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogApkBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToRoot stays false so inflate returns the LinearLayout root for bind; any attaching
    // happens just below.
    final View root = inflater.inflate(R.layout.dialog_apk, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here, so callers must
      // supply a parent whenever they ask for attachment.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogApkBinding bind(@NonNull final View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dialog_bottom_bar;
      final FrameLayout dialogBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (dialogBottomBar == null) {
        break missingId;
      }

      id = R.id.dialog_btn_install;
      final Button dialogBtnInstall = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnInstall == null) {
        break missingId;
      }

      id = R.id.dialog_btn_open;
      final Button dialogBtnOpen = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnOpen == null) {
        break missingId;
      }

      id = R.id.dialog_btn_uninstall;
      final Button dialogBtnUninstall = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnUninstall == null) {
        break missingId;
      }

      id = R.id.dialog_icon;
      final ImageView dialogIcon = ViewBindings.findChildViewById(rootView, id);
      if (dialogIcon == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      final TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.div_one;
      final View divOne = ViewBindings.findChildViewById(rootView, id);
      if (divOne == null) {
        break missingId;
      }

      // The LinearLayout cast restricts bind to this layout's root view.
      return new DialogApkBinding((LinearLayout) rootView, dialogBottomBar, dialogBtnInstall,
          dialogBtnOpen, dialogBtnUninstall, dialogIcon, dialogTitle, divOne);
    }
    // Example: if the bottom bar and all three buttons are found but dialog_icon is missing,
    // control reaches here with id equal to R.id.dialog_icon. dialog_title and div_one are never
    // searched.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
