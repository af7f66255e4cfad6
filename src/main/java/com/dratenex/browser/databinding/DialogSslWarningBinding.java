/*
 * Binds the dialog_ssl_warning layout, exposing its single "don't ask again" CheckBox under a
 * LinearLayout root. inflate creates the layout and passes it to bind. bind constructs the object
 * only after finding that check box.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class DialogSslWarningBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBoxDontAskAgain;

  private DialogSslWarningBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkBoxDontAskAgain) {
    this.rootView = rootView;
    this.checkBoxDontAskAgain = checkBoxDontAskAgain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSslWarningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent for the addView call below.
   */
  @NonNull
  public static DialogSslWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_ssl_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSslWarningBinding bind(@NonNull View rootView) {
    // With only one view to find, the null check and the throw sit inline instead of in a labelled
    // block; the message always names checkBoxDontAskAgain.
    int id = R.id.checkBoxDontAskAgain;
    CheckBox checkBoxDontAskAgain = ViewBindings.findChildViewById(rootView, id);
    if (checkBoxDontAskAgain == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires a LinearLayout root; any other root type throws ClassCastException here.
    return new DialogSslWarningBinding((LinearLayout) rootView, checkBoxDontAskAgain);
  }
}
