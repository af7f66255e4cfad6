/*
 * Binds the rule_item layout, a RelativeLayout root holding a clickable row container, a menu
 * image and two text views. inflate builds the tree from the resource and bind looks up the four
 * children by ID in order. bind returns an instance only when all four are found and throws on the
 * first missing one.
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

/** A view binding for {@link RelativeLayout} */
@SuppressWarnings("unchecked")
public final class RuleItemBinding implements ViewBinding {
  /**
   * Root returned by getRoot; this layout exposes no separate field for it.
   */
  @NonNull private final RelativeLayout rootView;

  @NonNull public final LinearLayout btnSettingRule;

  @NonNull public final ImageView imgMenu;

  @NonNull public final TextView txtSettingRuleFileInfo;

  @NonNull public final TextView txtSettingRuleFileName;

  /**
   * Private, so instances come only from bind with every view already found.
   */
  private RuleItemBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout btnSettingRule,
      @NonNull ImageView imgMenu, @NonNull TextView txtSettingRuleFileInfo,
      @NonNull TextView txtSettingRuleFileName) {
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
  public static RuleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RuleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters; adding is done separately below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.rule_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RuleItemBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the lookup in progress, so breaking out leaves it pointing at the
    // first view in this order that is absent.
    missingId: {
      id = R.id.btn_setting_rule;
      LinearLayout btnSettingRule = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingRule == null) {
        break missingId;
      }

      id = R.id.img_menu;
      ImageView imgMenu = ViewBindings.findChildViewById(rootView, id);
      if (imgMenu == null) {
        break missingId;
      }

      id = R.id.txt_setting_rule_file_info;
      TextView txtSettingRuleFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtSettingRuleFileInfo == null) {
        break missingId;
      }

      id = R.id.txt_setting_rule_file_name;
      TextView txtSettingRuleFileName = ViewBindings.findChildViewById(rootView, id);
      if (txtSettingRuleFileName == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a missing child is reported before
      // a root of the wrong type could raise ClassCastException.
      return new RuleItemBinding((RelativeLayout) rootView, btnSettingRule, imgMenu,
          txtSettingRuleFileInfo, txtSettingRuleFileName);
    }
    // The numeric ID is mapped to its resource name only on this failure path, to make the
    // exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
