/*
 * Binds the ad filter settings layout: two LinearLayout entries with their text views, two premium
 * images, and the header with back image, divider and title. inflate creates the view tree from
 * acy_ad_filter_setting and passes its root to bind. bind fetches the eleven required children by
 * id and casts each to its expected type. It fails on the first absent child with a
 * NullPointerException carrying that id's resource name, and a root that is not a LinearLayout
 * fails with ClassCastException at the cast.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.browser.R;

import h5.ViewFinder;

public final class AdFilterSettingBinding {
  private final LinearLayout rootView;

  /**
   * Bound from id btn_setting_ad_custom, while ruleButton comes from btn_setting_rule.
   */
  public final LinearLayout adCustomButton;

  /**
   * Bound from id setting_ad_content, while adCustomText comes from txt_setting_ad_custom. Field
   * names differ from the ids, so check bind before renaming either.
   */
  public final TextView adContentText;

  public final TextView adCustomText;

  public final LinearLayout container;

  public final ImageView headBack;

  public final View headDiv;

  public final TextView headTitle;

  public final ImageView premium1;

  public final ImageView premium2;

  public final LinearLayout ruleButton;

  /**
   * From setting_rule_content; ruleFileText comes from txt_setting_rule_file.
   */
  public final TextView ruleContentText;

  public final TextView ruleFileText;

  private AdFilterSettingBinding(LinearLayout rootView,
      LinearLayout adCustomButton, TextView adContentText,
      TextView adCustomText, LinearLayout container, ImageView headBack,
      View headDiv, TextView headTitle, ImageView premium1, ImageView premium2,
      LinearLayout ruleButton, TextView ruleContentText, TextView ruleFileText) {
    this.rootView = rootView;
    this.adCustomButton = adCustomButton;
    this.adContentText = adContentText;
    this.adCustomText = adCustomText;
    this.container = container;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.premium1 = premium1;
    this.premium2 = premium2;
    this.ruleButton = ruleButton;
    this.ruleContentText = ruleContentText;
    this.ruleFileText = ruleFileText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdFilterSettingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdFilterSettingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches on its own. When attachToParent is true the root is added to parent
    // afterwards, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.acy_ad_filter_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdFilterSettingBinding bind(View rootView) {
    // On a missing view the block is left with that view's id in "id".
    int id;
    // Lookup order is alphabetical by id, so with both premium1 and head_back absent the error
    // names btn order's first hit, head_back.
    missingId: {
      id = R.id.btn_setting_ad_custom;
      LinearLayout btnSettingAdCustom = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (btnSettingAdCustom == null) {
        break missingId;
      }

      id = R.id.btn_setting_rule;
      LinearLayout btnSettingRule = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (btnSettingRule == null) {
        break missingId;
      }

      id = R.id.head_back;
      ImageView headBack = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (headBack == null) {
        break missingId;
      }

      id = R.id.head_div;
      View headDiv = ViewFinder.findChildViewById(rootView, id);
      if (headDiv == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      id = R.id.premium1;
      ImageView premium1 = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (premium1 == null) {
        break missingId;
      }

      id = R.id.premium2;
      ImageView premium2 = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (premium2 == null) {
        break missingId;
      }

      LinearLayout container = (LinearLayout) rootView;

      id = R.id.setting_ad_content;
      TextView settingAdContent = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (settingAdContent == null) {
        break missingId;
      }

      id = R.id.setting_rule_content;
      TextView settingRuleContent = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (settingRuleContent == null) {
        break missingId;
      }

      id = R.id.txt_setting_ad_custom;
      TextView txtSettingAdCustom = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (txtSettingAdCustom == null) {
        break missingId;
      }

      id = R.id.txt_setting_rule_file;
      TextView txtSettingRuleFile = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (txtSettingRuleFile == null) {
        break missingId;
      }

      // Arguments are positional and several share a type (five TextViews, four LinearLayouts), so
      // a swap here compiles but wires a field to the wrong view. The order must match the
      // constructor, not the lookup order above.
      return new AdFilterSettingBinding((LinearLayout) rootView, btnSettingAdCustom,
          settingAdContent, txtSettingAdCustom, container, headBack, headDiv, headTitle,
          premium1, premium2, btnSettingRule, settingRuleContent, txtSettingRuleFile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
