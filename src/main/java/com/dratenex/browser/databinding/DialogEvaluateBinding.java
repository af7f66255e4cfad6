/*
 * Binds the dialog_evaluate layout, a LinearLayout root with two Buttons and a TextView, to final
 * fields. The inflate overloads create the view tree and pass its root to bind. bind looks up the
 * three children in order and builds the binding when all exist, or throws naming the first one
 * missing.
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

public final class DialogEvaluateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button evaluateCancel;

  @NonNull
  public final TextView evaluateContent;

  @NonNull
  public final Button evaluateOk;

  /**
   * Private, so every instance comes from bind with all three views already found.
   */
  private DialogEvaluateBinding(@NonNull final LinearLayout rootView,
      @NonNull final Button evaluateCancel, @NonNull final TextView evaluateContent,
      @NonNull final Button evaluateOk) {
    this.rootView = rootView;
    this.evaluateCancel = evaluateCancel;
    this.evaluateContent = evaluateContent;
    this.evaluateOk = evaluateOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEvaluateBinding inflate(@NonNull final LayoutInflater inflater) {
    // Produces a detached root with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEvaluateBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToRoot false keeps the returned View as the LinearLayout root that bind casts, whether
    // or not a parent is given.
    final View root = inflater.inflate(R.layout.dialog_evaluate, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEvaluateBinding bind(@NonNull final View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.evaluate_cancel;
      final Button evaluateCancel = ViewBindings.findChildViewById(rootView, id);
      if (evaluateCancel == null) {
        break missingId;
      }

      id = R.id.evaluate_content;
      final TextView evaluateContent = ViewBindings.findChildViewById(rootView, id);
      if (evaluateContent == null) {
        break missingId;
      }

      id = R.id.evaluate_ok;
      final Button evaluateOk = ViewBindings.findChildViewById(rootView, id);
      if (evaluateOk == null) {
        break missingId;
      }

      // The cast accepts only a LinearLayout root, so bind must be given this layout's root.
      return new DialogEvaluateBinding((LinearLayout) rootView, evaluateCancel, evaluateContent,
          evaluateOk);
    }
    // Example: if evaluate_cancel is found but evaluate_content is not, id holds
    // R.id.evaluate_content, the message names it, and evaluate_ok is never searched.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
