/*
 * Exposes the views of the acy_private_config layout through public final fields. inflate builds
 * the tree and hands its root to bind. bind finds six child views by ID, stopping with an
 * exception at the first that is null, then casts the root to LinearLayout and calls the private
 * constructor. A returned binding therefore has every field set, with the root stored both
 * privately and as rootLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratenex.browser.R;

import belderio.widget.CLCheckBox;
import views.ViewFinder;

/**
 * The constructor is private, so bind is the only way to obtain an instance.
 */
public final class PrivateConfigBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind casts to CLCheckBox, so another widget type under btn_setting_password_check throws
   * ClassCastException.
   */
  @NonNull
  public final CLCheckBox btnSettingPasswordCheck;

  @NonNull
  public final LinearLayout btnSettingPasswordLayout;

  @NonNull
  public final TextView btnSettingPasswordText;

  @NonNull
  public final ImageView headBack;

  /**
   * A plain View, so no cast is applied to head_div.
   */
  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  /**
   * Same object as the private rootView, assigned by bind without a lookup.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Assigns its arguments unchecked; bind passes it only non-null views.
   */
  private PrivateConfigBinding(@NonNull LinearLayout rootView,
      @NonNull CLCheckBox btnSettingPasswordCheck,
      @NonNull LinearLayout btnSettingPasswordLayout, @NonNull TextView btnSettingPasswordText,
      @NonNull ImageView headBack, @NonNull View headDiv, @NonNull TextView headTitle,
      @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.btnSettingPasswordCheck = btnSettingPasswordCheck;
    this.btnSettingPasswordLayout = btnSettingPasswordLayout;
    this.btnSettingPasswordText = btnSettingPasswordText;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivateConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivateConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. Attaching is done explicitly below, so bind receives
    // the inflated root.
    View root = inflater.inflate(R.layout.acy_private_config, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivateConfigBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing aborts with its resource name.
    int id;
    // Example: if btn_setting_password_text is missing, the check and layout lookups succeed, id
    // stays at R.id.btn_setting_password_text, and the message ends with
    // id/btn_setting_password_text.
    missingId: {
      id = R.id.btn_setting_password_check;
      CLCheckBox btnSettingPasswordCheck = (CLCheckBox) ViewFinder.findView(rootView, id);
      if (btnSettingPasswordCheck == null) {
        break missingId;
      }

      id = R.id.btn_setting_password_layout;
      LinearLayout btnSettingPasswordLayout = (LinearLayout) ViewFinder.findView(rootView, id);
      if (btnSettingPasswordLayout == null) {
        break missingId;
      }

      id = R.id.btn_setting_password_text;
      TextView btnSettingPasswordText = (TextView) ViewFinder.findView(rootView, id);
      if (btnSettingPasswordText == null) {
        break missingId;
      }

      id = R.id.head_back;
      ImageView headBack = (ImageView) ViewFinder.findView(rootView, id);
      if (headBack == null) {
        break missingId;
      }

      id = R.id.head_div;
      View headDiv = ViewFinder.findView(rootView, id);
      if (headDiv == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = (TextView) ViewFinder.findView(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      // Runs only after all six lookups succeed; a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new PrivateConfigBinding((LinearLayout) rootView, btnSettingPasswordCheck,
          btnSettingPasswordLayout, btnSettingPasswordText, headBack, headDiv, headTitle,
          rootLayout);
    }
    // getResourceName turns the failing numeric ID into its package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
