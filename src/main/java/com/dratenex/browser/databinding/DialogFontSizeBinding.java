/*
 * Binds the dialog_font_size layout, whose root is a FrameLayout, and exposes its SeekBar and
 * title TextView. inflate creates the layout and hands it to bind. bind requires both views to be
 * present before it constructs the object, so neither field is ever null.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class DialogFontSizeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SeekBar dialogFontSeekbar;

  @NonNull
  public final TextView dialogFontTitle;

  private DialogFontSizeBinding(@NonNull FrameLayout rootView, @NonNull SeekBar dialogFontSeekbar,
      @NonNull TextView dialogFontTitle) {
    this.rootView = rootView;
    this.dialogFontSeekbar = dialogFontSeekbar;
    this.dialogFontTitle = dialogFontTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root carries no layout parameters until some container adds it.
   */
  @NonNull
  public static DialogFontSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent for the addView call.
   */
  @NonNull
  public static DialogFontSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_font_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to FrameLayout, so a view tree rooted in another layout type fails with
   * ClassCastException, only after both lookups succeed.
   */
  @NonNull
  public static DialogFontSizeBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.dialog_font_seekbar;
      SeekBar dialogFontSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (dialogFontSeekbar == null) {
        break missingId;
      }

      id = R.id.dialog_font_title;
      TextView dialogFontTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogFontTitle == null) {
        break missingId;
      }

      return new DialogFontSizeBinding((FrameLayout) rootView, dialogFontSeekbar, dialogFontTitle);
    }
    // Runs only after a break, when id still holds whichever of dialog_font_seekbar or
    // dialog_font_title came back null, checked in that order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
