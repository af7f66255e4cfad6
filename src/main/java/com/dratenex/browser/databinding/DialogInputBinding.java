/*
 * Binds the dialog_input layout, which has a title, an EditText editor and two ImageViews used as
 * close and OK controls under a LinearLayout root. inflate builds the tree and hands it to bind.
 * bind finds all four views before calling the private constructor, so every public field of a
 * returned instance is set and non-null.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class DialogInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The close and OK controls are ImageViews rather than Buttons, so what they show comes from an
   * image, not a text label.
   */
  @NonNull
  public final ImageView dialogInputClose;

  @NonNull
  public final EditText dialogInputEditor;

  @NonNull
  public final ImageView dialogInputOk;

  @NonNull
  public final TextView dialogInputTitle;

  private DialogInputBinding(@NonNull LinearLayout rootView, @NonNull ImageView dialogInputClose,
      @NonNull EditText dialogInputEditor, @NonNull ImageView dialogInputOk,
      @NonNull TextView dialogInputTitle) {
    this.rootView = rootView;
    this.dialogInputClose = dialogInputClose;
    this.dialogInputEditor = dialogInputEditor;
    this.dialogInputOk = dialogInputOk;
    this.dialogInputTitle = dialogInputTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent; the root is sized by parent's layout parameters
   * but attached only on request.
   */
  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order close, editor, ok, title. For example, a layout missing
   * dialog_input_ok and dialog_input_title passes two lookups and breaks on the third, so the
   * message names only dialog_input_ok.
   */
  @NonNull
  public static DialogInputBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dialog_input_close;
      ImageView dialogInputClose = ViewBindings.findChildViewById(rootView, id);
      if (dialogInputClose == null) {
        break missingId;
      }

      id = R.id.dialog_input_editor;
      EditText dialogInputEditor = ViewBindings.findChildViewById(rootView, id);
      if (dialogInputEditor == null) {
        break missingId;
      }

      id = R.id.dialog_input_ok;
      ImageView dialogInputOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogInputOk == null) {
        break missingId;
      }

      id = R.id.dialog_input_title;
      TextView dialogInputTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogInputTitle == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException here.
      return new DialogInputBinding((LinearLayout) rootView, dialogInputClose, dialogInputEditor,
          dialogInputOk, dialogInputTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
