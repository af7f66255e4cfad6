/*
 * Binds the acy_clean_data layout's views to typed final fields. The inflate overloads inflate the
 * layout and pass its root to bind, which finds each required child by id in sequence and builds
 * the binding only after all lookups succeed. A missing child ends binding with a
 * NullPointerException carrying that child's resource name, so a built instance has no null
 * fields. getRoot and the public root field return the same LinearLayout.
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
import belderio.widget.CLWait;

/**
 * Every field is final and assigned once in the constructor, so an instance reflects exactly the
 * views found when bind ran.
 */
public final class AcyCleanDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnClearCacheText;

  @NonNull
  public final TextView btnClearCookiesText;

  @NonNull
  public final TextView btnClearHistoryText;

  @NonNull
  public final TextView btnClearSearchText;

  @NonNull
  public final LinearLayout btnExitTip;

  @NonNull
  public final TextView btnExitTipText;

  /**
   * By name, this row goes with a content TextView and a CLWait view, but each is found
   * separately. The binding only exposes them and sets no visibility or state.
   */
  @NonNull
  public final LinearLayout btnSettingClearCache;

  @NonNull
  public final TextView btnSettingClearCacheContent;

  @NonNull
  public final CLWait btnSettingClearCacheWait;

  @NonNull
  public final LinearLayout btnSettingClearCookies;

  @NonNull
  public final LinearLayout btnSettingClearHistory;

  @NonNull
  public final TextView btnSettingClearHistoryContent;

  @NonNull
  public final LinearLayout btnSettingClearSearch;

  @NonNull
  public final TextView btnSettingClearSearchContent;

  /**
   * Found independently of the btnExitTip row and its text, so any link between the checkbox and
   * that row is made outside this class.
   */
  @NonNull
  public final CLCheckBox btnSettingExitTip;

  @NonNull
  public final View divOne;

  @NonNull
  public final ImageView headBack;

  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  /**
   * Same object as rootView, obtained by a cast because findChildViewById searches only
   * descendants.
   */
  @NonNull
  public final LinearLayout root;

  /**
   * Only bind calls this, after checking each view. Many parameters share the TextView or
   * LinearLayout type, so the order must match the call in bind or fields would be silently
   * swapped.
   */
  private AcyCleanDataBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClearCacheText,
      @NonNull TextView btnClearCookiesText, @NonNull TextView btnClearHistoryText,
      @NonNull TextView btnClearSearchText, @NonNull LinearLayout btnExitTip,
      @NonNull TextView btnExitTipText, @NonNull LinearLayout btnSettingClearCache,
      @NonNull TextView btnSettingClearCacheContent, @NonNull CLWait btnSettingClearCacheWait,
      @NonNull LinearLayout btnSettingClearCookies, @NonNull LinearLayout btnSettingClearHistory,
      @NonNull TextView btnSettingClearHistoryContent, @NonNull LinearLayout btnSettingClearSearch,
      @NonNull TextView btnSettingClearSearchContent, @NonNull CLCheckBox btnSettingExitTip,
      @NonNull View divOne, @NonNull ImageView headBack, @NonNull View headDiv,
      @NonNull TextView headTitle, @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.btnClearCacheText = btnClearCacheText;
    this.btnClearCookiesText = btnClearCookiesText;
    this.btnClearHistoryText = btnClearHistoryText;
    this.btnClearSearchText = btnClearSearchText;
    this.btnExitTip = btnExitTip;
    this.btnExitTipText = btnExitTipText;
    this.btnSettingClearCache = btnSettingClearCache;
    this.btnSettingClearCacheContent = btnSettingClearCacheContent;
    this.btnSettingClearCacheWait = btnSettingClearCacheWait;
    this.btnSettingClearCookies = btnSettingClearCookies;
    this.btnSettingClearHistory = btnSettingClearHistory;
    this.btnSettingClearHistoryContent = btnSettingClearHistoryContent;
    this.btnSettingClearSearch = btnSettingClearSearch;
    this.btnSettingClearSearchContent = btnSettingClearSearchContent;
    this.btnSettingExitTip = btnSettingExitTip;
    this.divOne = divOne;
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
  public static AcyCleanDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcyCleanDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params while attachToRoot stays false. Attachment, if requested,
    // follows explicitly and requires a non-null parent.
    View root = inflater.inflate(R.layout.acy_clean_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child throws with the view already attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static AcyCleanDataBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported after the block.
    int id;
    // A break skips the return and falls through to the throw, with id set to the first absent
    // view. For example, if div_one is missing, the fifteen lookups before it succeed, id stays at
    // R.id.div_one, and head_back onward are never searched.
    missingId: {
      id = R.id.btn_clear_cache_text;
      TextView btnClearCacheText = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCacheText == null) {
        break missingId;
      }

      id = R.id.btn_clear_cookies_text;
      TextView btnClearCookiesText = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCookiesText == null) {
        break missingId;
      }

      id = R.id.btn_clear_history_text;
      TextView btnClearHistoryText = ViewBindings.findChildViewById(rootView, id);
      if (btnClearHistoryText == null) {
        break missingId;
      }

      id = R.id.btn_clear_search_text;
      TextView btnClearSearchText = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearchText == null) {
        break missingId;
      }

      id = R.id.btn_exit_tip;
      LinearLayout btnExitTip = ViewBindings.findChildViewById(rootView, id);
      if (btnExitTip == null) {
        break missingId;
      }

      id = R.id.btn_exit_tip_text;
      TextView btnExitTipText = ViewBindings.findChildViewById(rootView, id);
      if (btnExitTipText == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_cache;
      LinearLayout btnSettingClearCache = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingClearCache == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_cache_content;
      TextView btnSettingClearCacheContent = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingClearCacheContent == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_cache_wait;
      CLWait btnSettingClearCacheWait = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingClearCacheWait == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_cookies;
      LinearLayout btnSettingClearCookies = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingClearCookies == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_history;
      LinearLayout btnSettingClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingClearHistory == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_history_content;
      TextView btnSettingClearHistoryContent = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingClearHistoryContent == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_search;
      LinearLayout btnSettingClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingClearSearch == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_search_content;
      TextView btnSettingClearSearchContent = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingClearSearchContent == null) {
        break missingId;
      }

      id = R.id.btn_setting_exit_tip;
      CLCheckBox btnSettingExitTip = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingExitTip == null) {
        break missingId;
      }

      id = R.id.div_one;
      View divOne = ViewBindings.findChildViewById(rootView, id);
      if (divOne == null) {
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

      // The cast runs after every lookup here, so a root that is not a LinearLayout throws
      // ClassCastException only when all children are present.
      LinearLayout root = (LinearLayout) rootView;

      return new AcyCleanDataBinding((LinearLayout) rootView, btnClearCacheText,
          btnClearCookiesText, btnClearHistoryText, btnClearSearchText, btnExitTip, btnExitTipText,
          btnSettingClearCache, btnSettingClearCacheContent, btnSettingClearCacheWait,
          btnSettingClearCookies, btnSettingClearHistory, btnSettingClearHistoryContent,
          btnSettingClearSearch, btnSettingClearSearchContent, btnSettingExitTip, divOne, headBack,
          headDiv, headTitle, root);
    }
    // Converts the id into its package:type/entry resource name so the exception identifies which
    // layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
