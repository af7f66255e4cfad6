/*
 * Binds the custom_rule_item layout, a RelativeLayout root with a LinearLayout, an ImageView and
 * two TextViews, to final fields so code can fill and wire them without calling findViewById.
 * inflate produces the tree and delegates to bind. bind resolves the four children in order and
 * either constructs the binding or throws for the first one missing.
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

public final class CustomRuleItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout btnSettingRule;

  @NonNull
  public final ImageView imgMenu;

  @NonNull
  public final TextView txtSettingRuleFileInfo;

  @NonNull
  public final TextView txtSettingRuleFileName;

  private CustomRuleItemBinding(@NonNull final RelativeLayout rootView,
      @NonNull final LinearLayout btnSettingRule, @NonNull final ImageView imgMenu,
      @NonNull final TextView txtSettingRuleFileInfo,
      @NonNull final TextView txtSettingRuleFileName) {
    this.rootView = rootView;
    this.btnSettingRule = btnSettingRule;
    this.imgMenu = imgMenu;
    this.txtSettingRuleFileInfo = txtSettingRuleFileInfo;
    this.txtSettingRuleFileName = txtSettingRuleFileName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomRuleItemBinding inflate(@NonNull final LayoutInflater inflater) {
    // This overload matches a null parent with false, so the root comes back unattached and
    // without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomRuleItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.custom_rule_item, parent, false);
    // Adding the root by hand after a detached inflate gives the same attached tree as
    // attachToRoot true, while bind still receives the layout root rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomRuleItemBinding bind(@NonNull final View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_setting_rule;
      final LinearLayout btnSettingRule = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingRule == null) {
        break missingId;
      }

      id = R.id.img_menu;
      final ImageView imgMenu = ViewBindings.findChildViewById(rootView, id);
      if (imgMenu == null) {
        break missingId;
      }

      id = R.id.txt_setting_rule_file_info;
      final TextView txtSettingRuleFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtSettingRuleFileInfo == null) {
        break missingId;
      }

      id = R.id.txt_setting_rule_file_name;
      final TextView txtSettingRuleFileName = ViewBindings.findChildViewById(rootView, id);
      if (txtSettingRuleFileName == null) {
        break missingId;
      }

      // The RelativeLayout cast means bind only accepts this layout's root. A view of another
      // class fails with ClassCastException even when all four children exist.
      return new CustomRuleItemBinding((RelativeLayout) rootView, btnSettingRule, imgMenu,
          txtSettingRuleFileInfo, txtSettingRuleFileName);
    }
    // getResourceName turns the int ID into its package:type/entry form for the message. For
    // example, the message ends in id/img_menu when that lookup returned null.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
