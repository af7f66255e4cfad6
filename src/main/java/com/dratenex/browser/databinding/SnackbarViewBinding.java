/*
 * Binds the snackbar_view layout: a RelativeLayout root with an icon, a content text, and two text
 * buttons inside a LinearLayout container. inflate creates the layout and passes the root to bind.
 * bind finds each child by id in a fixed order and throws a NullPointerException naming the first
 * id that is missing. The binding only holds references and sets no text or listeners.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class SnackbarViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView snackbarBtn1;

  @NonNull
  public final TextView snackbarBtn2;

  @NonNull
  public final LinearLayout snackbarBtnContainer;

  /**
   * Refers to the root itself, the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout snackbarContainer;

  @NonNull
  public final TextView snackbarContent;

  @NonNull
  public final ImageView snackbarIcon;

  private SnackbarViewBinding(@NonNull RelativeLayout rootView, @NonNull TextView snackbarBtn1,
      @NonNull TextView snackbarBtn2, @NonNull LinearLayout snackbarBtnContainer,
      @NonNull RelativeLayout snackbarContainer, @NonNull TextView snackbarContent,
      @NonNull ImageView snackbarIcon) {
    this.rootView = rootView;
    this.snackbarBtn1 = snackbarBtn1;
    this.snackbarBtn2 = snackbarBtn2;
    this.snackbarBtnContainer = snackbarBtnContainer;
    this.snackbarContainer = snackbarContainer;
    this.snackbarContent = snackbarContent;
    this.snackbarIcon = snackbarIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackbarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackbarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only lends layout parameters. addView below attaches
    // the view, and it fails on a null parent.
    View root = inflater.inflate(R.layout.snackbar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnackbarViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before every lookup, so leaving the block through break keeps the missing
    // view's id for the message. For example, a layout with no snackbar_icon ends with id equal to
    // R.id.snackbar_icon.
    missingId: {
      id = R.id.snackbar_btn1;
      TextView snackbarBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (snackbarBtn1 == null) {
        break missingId;
      }

      id = R.id.snackbar_btn2;
      TextView snackbarBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (snackbarBtn2 == null) {
        break missingId;
      }

      id = R.id.snackbar_btn_container;
      LinearLayout snackbarBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (snackbarBtnContainer == null) {
        break missingId;
      }

      // No lookup here: the container is the root view, which must be a RelativeLayout or the cast
      // throws ClassCastException.
      RelativeLayout snackbarContainer = (RelativeLayout) rootView;

      id = R.id.snackbar_content;
      TextView snackbarContent = ViewBindings.findChildViewById(rootView, id);
      if (snackbarContent == null) {
        break missingId;
      }

      id = R.id.snackbar_icon;
      ImageView snackbarIcon = ViewBindings.findChildViewById(rootView, id);
      if (snackbarIcon == null) {
        break missingId;
      }

      return new SnackbarViewBinding((RelativeLayout) rootView, snackbarBtn1, snackbarBtn2,
          snackbarBtnContainer, snackbarContainer, snackbarContent, snackbarIcon);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the exception
    // names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
