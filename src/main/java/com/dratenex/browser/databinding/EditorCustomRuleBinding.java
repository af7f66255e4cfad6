/*
 * Holds typed references into the editor_custom_rule layout: an EditText, an ImageView, a TextView
 * and two Buttons under a root LinearLayout. Callers reach it through bind, either directly with a
 * view they inflated or through the inflate methods, which inflate the layout and then bind it.
 * Because bind checks all five children before the private constructor runs, the public fields are
 * never null once an instance exists. The class keeps no state besides these view references.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class EditorCustomRuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText customRuleEditorUrl;

  @NonNull
  public final ImageView imageClose;

  @NonNull
  public final TextView quickAddEditTitle;

  @NonNull
  public final Button quickEditorCancel;

  @NonNull
  public final Button quickEditorOk;

  private EditorCustomRuleBinding(@NonNull LinearLayout rootView,
      @NonNull EditText customRuleEditorUrl, @NonNull ImageView imageClose,
      @NonNull TextView quickAddEditTitle, @NonNull Button quickEditorCancel,
      @NonNull Button quickEditorOk) {
    this.rootView = rootView;
    this.customRuleEditorUrl = customRuleEditorUrl;
    this.imageClose = imageClose;
    this.quickAddEditTitle = quickAddEditTitle;
    this.quickEditorCancel = quickEditorCancel;
    this.quickEditorOk = quickEditorOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorCustomRuleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is inflated without container layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorCustomRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only shapes layout params here; the root joins it through addView, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.editor_custom_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorCustomRuleBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Lookups run in field order, starting at custom_rule_editor_url, and the first absent id ends
    // the block. If image_close and quick_editor_ok were both missing, only image_close would be
    // reported.
    missingId: {
      id = R.id.custom_rule_editor_url;
      EditText customRuleEditorUrl = ViewBindings.findChildViewById(rootView, id);
      if (customRuleEditorUrl == null) {
        break missingId;
      }

      id = R.id.image_close;
      ImageView imageClose = ViewBindings.findChildViewById(rootView, id);
      if (imageClose == null) {
        break missingId;
      }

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

      // Throws ClassCastException when the root passed to bind is not a LinearLayout.
      return new EditorCustomRuleBinding((LinearLayout) rootView, customRuleEditorUrl, imageClose,
          quickAddEditTitle, quickEditorCancel, quickEditorOk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
