/*
 * Binds the acy_private_config layout, a LinearLayout with a header and one password row made of a
 * CLCheckBox, a text view and their LinearLayout container. inflate creates the view tree
 * detached, adds it to parent when asked, and passes it to bind. bind resolves six ids and the
 * cast root in one pass. Binding succeeds only when all six are present; the first absent id ends
 * the pass with a NullPointerException naming it.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

import belderio.widget.CLCheckBox;

public final class AcyPrivateConfigBinding implements ViewBinding {
  /**
   * Returned by getRoot and also stored as root, both referring to the inflated top view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CLCheckBox btnSettingPasswordCheck;

  @NonNull
  public final LinearLayout btnSettingPasswordLayout;

  @NonNull
  public final TextView btnSettingPasswordText;

  @NonNull
  public final ImageView headBack;

  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  @NonNull
  public final LinearLayout root;

  private AcyPrivateConfigBinding(@NonNull LinearLayout rootView,
      @NonNull CLCheckBox btnSettingPasswordCheck,
      @NonNull LinearLayout btnSettingPasswordLayout, @NonNull TextView btnSettingPasswordText,
      @NonNull ImageView headBack, @NonNull View headDiv, @NonNull TextView headTitle,
      @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.btnSettingPasswordCheck = btnSettingPasswordCheck;
    this.btnSettingPasswordLayout = btnSettingPasswordLayout;
    this.btnSettingPasswordText = btnSettingPasswordText;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcyPrivateConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcyPrivateConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then calling addView gives the same attached result while bind still
    // receives this layout's root. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.acy_private_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcyPrivateConfigBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order matters only for error reporting: if both the check box and head_title are missing,
      // the message names btn_setting_password_check.
      id = R.id.btn_setting_password_check;
      CLCheckBox btnSettingPasswordCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingPasswordCheck == null) {
        break missingId;
      }

      id = R.id.btn_setting_password_layout;
      LinearLayout btnSettingPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingPasswordLayout == null) {
        break missingId;
      }

      id = R.id.btn_setting_password_text;
      TextView btnSettingPasswordText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingPasswordText == null) {
        break missingId;
      }

      id = R.id.head_back;
      ImageView headBack = ViewBindings.findChildViewById(rootView, id);
      if (headBack == null) {
        break missingId;
      }

      id = R.id.head_div;
      View headDiv = ViewBindings.findChildViewById(rootView, id);
      if (headDiv == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = ViewBindings.findChildViewById(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      // Taken by cast because findChildViewById skips rootView itself. A root of another type
      // throws ClassCastException here, after all six lookups have passed.
      LinearLayout root = (LinearLayout) rootView;

      return new AcyPrivateConfigBinding((LinearLayout) rootView, btnSettingPasswordCheck,
          btnSettingPasswordLayout, btnSettingPasswordText, headBack, headDiv, headTitle, root);
    }
    // id still holds whichever lookup failed, so the thrown message carries its full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
