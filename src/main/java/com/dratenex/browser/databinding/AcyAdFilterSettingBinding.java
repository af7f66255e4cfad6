/*
 * Binds the acy_ad_filter_setting layout to typed fields: two clickable LinearLayout rows, the
 * shared header views, two ImageViews and four TextViews. inflate creates the tree without
 * attaching it, optionally adds it to a parent, and then calls bind. bind checks eleven children
 * one after another and throws for the first missing one, so a returned binding never has a null
 * field. The lookup order decides which id gets reported when several are absent.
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

/**
 * Holds a reference to each view the layout requires; nothing here changes them after
 * construction.
 */
public final class AcyAdFilterSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as LinearLayout, so the layout element with this id must be a LinearLayout or a
   * subclass.
   */
  @NonNull
  public final LinearLayout btnSettingAdCustom;

  @NonNull
  public final LinearLayout btnSettingRule;

  @NonNull
  public final ImageView headBack;

  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  @NonNull
  public final ImageView premium1;

  @NonNull
  public final ImageView premium2;

  /**
   * Same object as rootView; the top-level view doubles as the element with the root id.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView settingAdContent;

  @NonNull
  public final TextView settingRuleContent;

  @NonNull
  public final TextView txtSettingAdCustom;

  @NonNull
  public final TextView txtSettingRuleFile;

  /**
   * Takes the views in the same order they are checked in bind, with root inserted in its
   * alphabetical position.
   */
  private AcyAdFilterSettingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnSettingAdCustom, @NonNull LinearLayout btnSettingRule,
      @NonNull ImageView headBack, @NonNull View headDiv, @NonNull TextView headTitle,
      @NonNull ImageView premium1, @NonNull ImageView premium2, @NonNull LinearLayout root,
      @NonNull TextView settingAdContent, @NonNull TextView settingRuleContent,
      @NonNull TextView txtSettingAdCustom, @NonNull TextView txtSettingRuleFile) {
    this.rootView = rootView;
    this.btnSettingAdCustom = btnSettingAdCustom;
    this.btnSettingRule = btnSettingRule;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.premium1 = premium1;
    this.premium2 = premium2;
    this.root = root;
    this.settingAdContent = settingAdContent;
    this.settingRuleContent = settingRuleContent;
    this.txtSettingAdCustom = txtSettingAdCustom;
    this.txtSettingRuleFile = txtSettingRuleFile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcyAdFilterSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcyAdFilterSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the inflated root rather than the parent, which
    // bind needs; attaching happens next through addView. When attachToParent is true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.acy_ad_filter_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcyAdFilterSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // findChildViewById searches the descendants of rootView, and its result is assigned to the
      // declared view type, so a view with this id but an unrelated class fails with
      // ClassCastException instead of the missing-view error.
      id = R.id.btn_setting_ad_custom;
      LinearLayout btnSettingAdCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingAdCustom == null) {
        break missingId;
      }

      id = R.id.btn_setting_rule;
      LinearLayout btnSettingRule = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingRule == null) {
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

      id = R.id.premium1;
      ImageView premium1 = ViewBindings.findChildViewById(rootView, id);
      if (premium1 == null) {
        break missingId;
      }

      id = R.id.premium2;
      ImageView premium2 = ViewBindings.findChildViewById(rootView, id);
      if (premium2 == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so the check cannot fail here except by
      // ClassCastException.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.setting_ad_content;
      TextView settingAdContent = ViewBindings.findChildViewById(rootView, id);
      if (settingAdContent == null) {
        break missingId;
      }

      id = R.id.setting_rule_content;
      TextView settingRuleContent = ViewBindings.findChildViewById(rootView, id);
      if (settingRuleContent == null) {
        break missingId;
      }

      id = R.id.txt_setting_ad_custom;
      TextView txtSettingAdCustom = ViewBindings.findChildViewById(rootView, id);
      if (txtSettingAdCustom == null) {
        break missingId;
      }

      id = R.id.txt_setting_rule_file;
      TextView txtSettingRuleFile = ViewBindings.findChildViewById(rootView, id);
      if (txtSettingRuleFile == null) {
        break missingId;
      }

      return new AcyAdFilterSettingBinding((LinearLayout) rootView, btnSettingAdCustom,
          btnSettingRule, headBack, headDiv, headTitle, premium1, premium2, root, settingAdContent,
          settingRuleContent, txtSettingAdCustom, txtSettingRuleFile);
    }
    // Only reached after a break; id names the first view not found, for example R.id.premium2 if
    // everything before it was present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
