/*
 * Holds typed references to the views of the acy_clean_data layout, so callers need no per-view
 * lookups or casts. Either inflate overload builds the view tree and hands its root to bind. bind
 * resolves nineteen child IDs in a fixed order and passes them, with the root twice, to the
 * private constructor. Every field is final and set only there, so a returned binding never points
 * at a different view. A missing child, or a root that is not a LinearLayout, stops construction
 * with an exception, so no half-filled binding can exist.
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
import belderio.widget.CLWait;
import views.ViewFinder;

/**
 * Instances come only from bind, because the constructor is private; callers read the public
 * fields directly.
 */
public final class CleanDataBinding {
  /**
   * Same object as rootLayout; kept private and exposed through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clearCacheText;

  @NonNull
  public final TextView clearCookiesText;

  @NonNull
  public final TextView clearHistoryText;

  @NonNull
  public final TextView clearSearchText;

  @NonNull
  public final LinearLayout exitTipLayout;

  @NonNull
  public final TextView exitTipText;

  @NonNull
  public final LinearLayout settingClearCacheLayout;

  @NonNull
  public final TextView settingClearCacheContent;

  /**
   * Typed as the CLWait widget; bind casts the found view to it, so a different view type under
   * this ID fails with ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final CLWait settingClearCacheWait;

  @NonNull
  public final LinearLayout settingClearCookiesLayout;

  @NonNull
  public final LinearLayout settingClearHistoryLayout;

  @NonNull
  public final TextView settingClearHistoryContent;

  @NonNull
  public final LinearLayout settingClearSearchLayout;

  @NonNull
  public final TextView settingClearSearchContent;

  /**
   * bind casts the view found under btn_setting_exit_tip to CLCheckBox, so any other widget type
   * there throws ClassCastException.
   */
  @NonNull
  public final CLCheckBox settingExitTipCheck;

  /**
   * Held as a plain View, so bind applies no cast and accepts any view type under div_one.
   */
  @NonNull
  public final View divOne;

  @NonNull
  public final ImageView headBack;

  /**
   * Also a plain View; head_div is only null-checked, never cast.
   */
  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  /**
   * Not looked up by ID: bind assigns the root view itself, so this field and getRoot() return the
   * same LinearLayout.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Stores its arguments without checks, because bind calls it only after every argument has
   * passed its null test.
   */
  private CleanDataBinding(@NonNull LinearLayout rootView, @NonNull TextView clearCacheText,
      @NonNull TextView clearCookiesText, @NonNull TextView clearHistoryText,
      @NonNull TextView clearSearchText, @NonNull LinearLayout exitTipLayout,
      @NonNull TextView exitTipText, @NonNull LinearLayout settingClearCacheLayout,
      @NonNull TextView settingClearCacheContent, @NonNull CLWait settingClearCacheWait,
      @NonNull LinearLayout settingClearCookiesLayout,
      @NonNull LinearLayout settingClearHistoryLayout,
      @NonNull TextView settingClearHistoryContent, @NonNull LinearLayout settingClearSearchLayout,
      @NonNull TextView settingClearSearchContent, @NonNull CLCheckBox settingExitTipCheck,
      @NonNull View divOne, @NonNull ImageView headBack, @NonNull View headDiv,
      @NonNull TextView headTitle, @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.clearCacheText = clearCacheText;
    this.clearCookiesText = clearCookiesText;
    this.clearHistoryText = clearHistoryText;
    this.clearSearchText = clearSearchText;
    this.exitTipLayout = exitTipLayout;
    this.exitTipText = exitTipText;
    this.settingClearCacheLayout = settingClearCacheLayout;
    this.settingClearCacheContent = settingClearCacheContent;
    this.settingClearCacheWait = settingClearCacheWait;
    this.settingClearCookiesLayout = settingClearCookiesLayout;
    this.settingClearHistoryLayout = settingClearHistoryLayout;
    this.settingClearHistoryContent = settingClearHistoryContent;
    this.settingClearSearchLayout = settingClearSearchLayout;
    this.settingClearSearchContent = settingClearSearchContent;
    this.settingExitTipCheck = settingExitTipCheck;
    this.divOne = divOne;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.rootLayout = rootLayout;
  }

  /**
   * Returns the top LinearLayout of the layout, the view to place on screen or into a container.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, no container supplies layout params for the root, and the caller must attach
   * it later.
   */
  @NonNull
  public static CleanDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CleanDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A given parent only supplies layout params, and attaching
    // is done explicitly below, so bind always receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.acy_clean_data, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can be called directly on a root that is already inflated, not only through inflate. It never
   * returns null: it either returns a full binding or throws.
   */
  @NonNull
  public static CleanDataBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing aborts with its resource name.
    int id;
    // The labeled block lets each failed lookup break straight to the throw below, skipping the
    // return, while id still holds the ID last tried. Example: if btn_clear_cookies_text is
    // absent, the first lookup succeeds, id is left at R.id.btn_clear_cookies_text, and the
    // message ends with id/btn_clear_cookies_text.
    missingId: {
      id = R.id.btn_clear_cache_text;
      TextView clearCacheText = (TextView) ViewFinder.findView(rootView, id);
      if (clearCacheText == null) {
        break missingId;
      }

      id = R.id.btn_clear_cookies_text;
      TextView clearCookiesText = (TextView) ViewFinder.findView(rootView, id);
      if (clearCookiesText == null) {
        break missingId;
      }

      id = R.id.btn_clear_history_text;
      TextView clearHistoryText = (TextView) ViewFinder.findView(rootView, id);
      if (clearHistoryText == null) {
        break missingId;
      }

      id = R.id.btn_clear_search_text;
      TextView clearSearchText = (TextView) ViewFinder.findView(rootView, id);
      if (clearSearchText == null) {
        break missingId;
      }

      id = R.id.btn_exit_tip;
      LinearLayout exitTipLayout = (LinearLayout) ViewFinder.findView(rootView, id);
      if (exitTipLayout == null) {
        break missingId;
      }

      id = R.id.btn_exit_tip_text;
      TextView exitTipText = (TextView) ViewFinder.findView(rootView, id);
      if (exitTipText == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_cache;
      LinearLayout settingClearCacheLayout = (LinearLayout) ViewFinder.findView(rootView, id);
      if (settingClearCacheLayout == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_cache_content;
      TextView settingClearCacheContent = (TextView) ViewFinder.findView(rootView, id);
      if (settingClearCacheContent == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_cache_wait;
      CLWait settingClearCacheWait = (CLWait) ViewFinder.findView(rootView, id);
      if (settingClearCacheWait == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_cookies;
      LinearLayout settingClearCookiesLayout = (LinearLayout) ViewFinder.findView(rootView, id);
      if (settingClearCookiesLayout == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_history;
      LinearLayout settingClearHistoryLayout = (LinearLayout) ViewFinder.findView(rootView, id);
      if (settingClearHistoryLayout == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_history_content;
      TextView settingClearHistoryContent = (TextView) ViewFinder.findView(rootView, id);
      if (settingClearHistoryContent == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_search;
      LinearLayout settingClearSearchLayout = (LinearLayout) ViewFinder.findView(rootView, id);
      if (settingClearSearchLayout == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_search_content;
      TextView settingClearSearchContent = (TextView) ViewFinder.findView(rootView, id);
      if (settingClearSearchContent == null) {
        break missingId;
      }

      id = R.id.btn_setting_exit_tip;
      CLCheckBox settingExitTipCheck = (CLCheckBox) ViewFinder.findView(rootView, id);
      if (settingExitTipCheck == null) {
        break missingId;
      }

      id = R.id.div_one;
      View divOne = ViewFinder.findView(rootView, id);
      if (divOne == null) {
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

      // The root is cast, not looked up. A root that is not a LinearLayout throws
      // ClassCastException here, but only after all nineteen lookups have passed.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // The root is passed twice, as rootView and as rootLayout.
      return new CleanDataBinding((LinearLayout) rootView, clearCacheText, clearCookiesText,
          clearHistoryText, clearSearchText, exitTipLayout, exitTipText, settingClearCacheLayout,
          settingClearCacheContent, settingClearCacheWait, settingClearCookiesLayout,
          settingClearHistoryLayout, settingClearHistoryContent, settingClearSearchLayout,
          settingClearSearchContent, settingExitTipCheck, divOne, headBack, headDiv, headTitle,
          rootLayout);
    }
    // Reached only through a break. getResourceName turns the numeric ID into package:type/entry
    // text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers catching failures must expect NullPointerException for a missing view and
    // ClassCastException for a wrong view or root type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
