/*
 * Connects the editor_quick layout to typed fields: a title TextView, two Buttons and two
 * EditTexts under a root LinearLayout. The inflate methods build the view tree and hand it to
 * bind, and bind alone calls the private constructor after confirming each child exists. An
 * instance therefore never holds a null view, and a layout missing one of the five ids fails once,
 * in bind.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class EditorQuickBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView quickAddEditTitle;

  @NonNull
  public final Button quickEditorCancel;

  @NonNull
  public final Button quickEditorOk;

  @NonNull
  public final EditText quickEditorTitle;

  @NonNull
  public final EditText quickEditorUrl;

  /**
   * Private, so that only bind, with its checks, can build an instance.
   */
  private EditorQuickBinding(@NonNull LinearLayout rootView, @NonNull TextView quickAddEditTitle,
      @NonNull Button quickEditorCancel, @NonNull Button quickEditorOk,
      @NonNull EditText quickEditorTitle, @NonNull EditText quickEditorUrl) {
    this.rootView = rootView;
    this.quickAddEditTitle = quickAddEditTitle;
    this.quickEditorCancel = quickEditorCancel;
    this.quickEditorOk = quickEditorOk;
    this.quickEditorTitle = quickEditorTitle;
    this.quickEditorUrl = quickEditorUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorQuickBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is left unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorQuickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the root is attached by addView when attachToParent is
    // true, which fails unless parent is non-null.
    View root = inflater.inflate(R.layout.editor_quick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorQuickBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // quick_add_edit_title is looked up first and quick_editor_url last. If the layout lacked both
    // EditTexts, the exception would name quick_editor_title.
    missingId: {
      id = R.id.quick_add_edit_title;
      TextView quickAddEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (quickAddEditTitle == null) {
        break missingId;
      }

      id = R.id.quick_editor_cancel;
      Button quickEditorCancel = ViewBindings.findChildViewById(rootView, id);
      if (quickEditorCancel == null) {
        break missingId;
      }

      id = R.id.quick_editor_ok;
      Button quickEditorOk = ViewBindings.findChildViewById(rootView, id);
      if (quickEditorOk == null) {
        break missingId;
      }

      id = R.id.quick_editor_title;
      EditText quickEditorTitle = ViewBindings.findChildViewById(rootView, id);
      if (quickEditorTitle == null) {
        break missingId;
      }

      id = R.id.quick_editor_url;
      EditText quickEditorUrl = ViewBindings.findChildViewById(rootView, id);
      if (quickEditorUrl == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout and throws ClassCastException otherwise.
      return new EditorQuickBinding((LinearLayout) rootView, quickAddEditTitle, quickEditorCancel,
          quickEditorOk, quickEditorTitle, quickEditorUrl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
