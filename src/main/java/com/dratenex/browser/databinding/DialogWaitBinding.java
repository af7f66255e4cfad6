/*
 * Binds the dialog_wait layout, a FrameLayout root holding a CLWait view and a title TextView.
 * inflate creates the layout and hands it to bind. bind finds both views before calling the
 * private constructor, so both public fields are non-null.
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

import belderio.widget.CLWait;

public final class DialogWaitBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CLWait dialogWait;

  @NonNull
  public final TextView dialogWaitTitle;

  private DialogWaitBinding(@NonNull FrameLayout rootView, @NonNull CLWait dialogWait,
      @NonNull TextView dialogWaitTitle) {
    this.rootView = rootView;
    this.dialogWait = dialogWait;
    this.dialogWaitTitle = dialogWaitTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWaitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent; either way, parent supplies the root's layout
   * parameters.
   */
  @NonNull
  public static DialogWaitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_wait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * dialog_wait is searched first, so if both views are missing the exception names that id. The
   * final cast needs a FrameLayout root.
   */
  @NonNull
  public static DialogWaitBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dialog_wait;
      CLWait dialogWait = ViewBindings.findChildViewById(rootView, id);
      if (dialogWait == null) {
        break missingId;
      }

      id = R.id.dialog_wait_title;
      TextView dialogWaitTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogWaitTitle == null) {
        break missingId;
      }

      return new DialogWaitBinding((FrameLayout) rootView, dialogWait, dialogWaitTitle);
    }
    // Reached only after a break, with id still holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
