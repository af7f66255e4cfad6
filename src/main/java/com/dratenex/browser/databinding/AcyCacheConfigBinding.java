/*
 * Binds the acy_cache_config layout's views to typed final fields, so callers reach each view
 * without repeated lookups. Either inflate overload inflates the layout and hands its root to
 * bind. bind looks up each required child by id in a fixed order and calls the private constructor
 * only once every lookup has succeeded. The first absent view stops binding with a
 * NullPointerException naming that view's resource, so a constructed instance never holds a null
 * field. The root is reachable two ways, through getRoot and through the public root field, and
 * both hold the same LinearLayout.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

import belderio.widget.CLCheckBox;

/**
 * Every field is final and assigned once in the constructor, so an instance reflects exactly the
 * views found when bind ran.
 */
public final class AcyCacheConfigBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to LinearLayout; this is what getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field and the view fields after it are found with ViewBindings.findChildViewById under
   * rootView, so each refers to a descendant of the root, never to the root itself.
   */
  @NonNull
  public final LinearLayout btnMultiThread;

  @NonNull
  public final TextView btnMultiThreadText;

  @NonNull
  public final TextView btnMultiThreadTextValue;

  @NonNull
  public final LinearLayout btnSettingCachePath;

  @NonNull
  public final TextView btnSettingCacheText;

  @NonNull
  public final LinearLayout btnSettingClear;

  @NonNull
  public final TextView btnSettingClearText;

  @NonNull
  public final LinearLayout btnSettingDownload;

  @NonNull
  public final LinearLayout btnSettingDownloadNumber;

  @NonNull
  public final TextView btnSettingDownloadNumberText;

  @NonNull
  public final TextView btnSettingDownloadText;

  @NonNull
  public final TextView btnSettingDownloadTextCount;

  @NonNull
  public final TextView btnSettingDownloadTxMax;

  @NonNull
  public final LinearLayout btnSettingEnableLive;

  /**
   * The three CLCheckBox fields (live, m3u8, wifi) each sit beside a LinearLayout and a TextView
   * with a matching name, but each is found separately. The binding does not link them, so any
   * click or checked-state wiring between a row and its checkbox is left to the caller.
   */
  @NonNull
  public final CLCheckBox btnSettingEnableLiveCheck;

  @NonNull
  public final TextView btnSettingEnableLiveText;

  @NonNull
  public final CLCheckBox btnSettingM3u8Check;

  @NonNull
  public final LinearLayout btnSettingM3u8Layout;

  @NonNull
  public final TextView btnSettingM3u8Text;

  @NonNull
  public final CLCheckBox btnSettingWifiCheck;

  @NonNull
  public final LinearLayout btnSettingWifiLayout;

  @NonNull
  public final TextView btnSettingWifiText;

  @NonNull
  public final ImageView headBack;

  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  /**
   * imgVip and imgVip1 are two distinct ImageButton lookups, and bind succeeds only if both are
   * present.
   */
  @NonNull
  public final ImageButton imgVip;

  @NonNull
  public final ImageButton imgVip1;

  /**
   * Same object as rootView, exposed publicly. It is obtained by a cast rather than a lookup
   * because findChildViewById searches only below the view it is given.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView textDownloadPath;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null. The argument order must match the call in bind exactly, because many parameters share
   * the TextView or LinearLayout type and a swap would still compile.
   */
  private AcyCacheConfigBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnMultiThread, @NonNull TextView btnMultiThreadText,
      @NonNull TextView btnMultiThreadTextValue, @NonNull LinearLayout btnSettingCachePath,
      @NonNull TextView btnSettingCacheText, @NonNull LinearLayout btnSettingClear,
      @NonNull TextView btnSettingClearText, @NonNull LinearLayout btnSettingDownload,
      @NonNull LinearLayout btnSettingDownloadNumber,
      @NonNull TextView btnSettingDownloadNumberText, @NonNull TextView btnSettingDownloadText,
      @NonNull TextView btnSettingDownloadTextCount, @NonNull TextView btnSettingDownloadTxMax,
      @NonNull LinearLayout btnSettingEnableLive, @NonNull CLCheckBox btnSettingEnableLiveCheck,
      @NonNull TextView btnSettingEnableLiveText, @NonNull CLCheckBox btnSettingM3u8Check,
      @NonNull LinearLayout btnSettingM3u8Layout, @NonNull TextView btnSettingM3u8Text,
      @NonNull CLCheckBox btnSettingWifiCheck, @NonNull LinearLayout btnSettingWifiLayout,
      @NonNull TextView btnSettingWifiText, @NonNull ImageView headBack, @NonNull View headDiv,
      @NonNull TextView headTitle, @NonNull ImageButton imgVip, @NonNull ImageButton imgVip1,
      @NonNull LinearLayout root, @NonNull TextView textDownloadPath) {
    this.rootView = rootView;
    this.btnMultiThread = btnMultiThread;
    this.btnMultiThreadText = btnMultiThreadText;
    this.btnMultiThreadTextValue = btnMultiThreadTextValue;
    this.btnSettingCachePath = btnSettingCachePath;
    this.btnSettingCacheText = btnSettingCacheText;
    this.btnSettingClear = btnSettingClear;
    this.btnSettingClearText = btnSettingClearText;
    this.btnSettingDownload = btnSettingDownload;
    this.btnSettingDownloadNumber = btnSettingDownloadNumber;
    this.btnSettingDownloadNumberText = btnSettingDownloadNumberText;
    this.btnSettingDownloadText = btnSettingDownloadText;
    this.btnSettingDownloadTextCount = btnSettingDownloadTextCount;
    this.btnSettingDownloadTxMax = btnSettingDownloadTxMax;
    this.btnSettingEnableLive = btnSettingEnableLive;
    this.btnSettingEnableLiveCheck = btnSettingEnableLiveCheck;
    this.btnSettingEnableLiveText = btnSettingEnableLiveText;
    this.btnSettingM3u8Check = btnSettingM3u8Check;
    this.btnSettingM3u8Layout = btnSettingM3u8Layout;
    this.btnSettingM3u8Text = btnSettingM3u8Text;
    this.btnSettingWifiCheck = btnSettingWifiCheck;
    this.btnSettingWifiLayout = btnSettingWifiLayout;
    this.btnSettingWifiText = btnSettingWifiText;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.imgVip = imgVip;
    this.imgVip1 = imgVip1;
    this.root = root;
    this.textDownloadPath = textDownloadPath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcyCacheConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcyCacheConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets LayoutInflater build layout params
    // from parent without adding the view; attachment, if requested, is then done explicitly
    // below.
    View root = inflater.inflate(R.layout.acy_cache_config, parent, false);
    // When attachToParent is true, parent must be non-null. The view is added before bind runs, so
    // a missing child still throws with the view already inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcyCacheConfigBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported after the block.
    int id;
    // Each break leaves this labeled block and skips the return, so falling out of the block
    // always means a lookup returned null and id names that view. Lookups stop at the first null:
    // if btn_setting_clear is absent, the five lookups before it succeed, id is left at
    // R.id.btn_setting_clear, and no later id is checked.
    missingId: {
      id = R.id.btn_multi_thread;
      LinearLayout btnMultiThread = ViewBindings.findChildViewById(rootView, id);
      if (btnMultiThread == null) {
        break missingId;
      }

      id = R.id.btn_multi_thread_text;
      TextView btnMultiThreadText = ViewBindings.findChildViewById(rootView, id);
      if (btnMultiThreadText == null) {
        break missingId;
      }

      id = R.id.btn_multi_thread_text_value;
      TextView btnMultiThreadTextValue = ViewBindings.findChildViewById(rootView, id);
      if (btnMultiThreadTextValue == null) {
        break missingId;
      }

      id = R.id.btn_setting_cache_path;
      LinearLayout btnSettingCachePath = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingCachePath == null) {
        break missingId;
      }

      id = R.id.btn_setting_cache_text;
      TextView btnSettingCacheText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingCacheText == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear;
      LinearLayout btnSettingClear = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingClear == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_text;
      TextView btnSettingClearText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingClearText == null) {
        break missingId;
      }

      id = R.id.btn_setting_download;
      LinearLayout btnSettingDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingDownload == null) {
        break missingId;
      }

      id = R.id.btn_setting_download_number;
      LinearLayout btnSettingDownloadNumber = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingDownloadNumber == null) {
        break missingId;
      }

      id = R.id.btn_setting_download_number_text;
      TextView btnSettingDownloadNumberText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingDownloadNumberText == null) {
        break missingId;
      }

      id = R.id.btn_setting_download_text;
      TextView btnSettingDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingDownloadText == null) {
        break missingId;
      }

      id = R.id.btn_setting_download_text_count;
      TextView btnSettingDownloadTextCount = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingDownloadTextCount == null) {
        break missingId;
      }

      id = R.id.btn_setting_download_tx_max;
      TextView btnSettingDownloadTxMax = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingDownloadTxMax == null) {
        break missingId;
      }

      id = R.id.btn_setting_enable_live;
      LinearLayout btnSettingEnableLive = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingEnableLive == null) {
        break missingId;
      }

      id = R.id.btn_setting_enable_live_check;
      CLCheckBox btnSettingEnableLiveCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingEnableLiveCheck == null) {
        break missingId;
      }

      id = R.id.btn_setting_enable_live_text;
      TextView btnSettingEnableLiveText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingEnableLiveText == null) {
        break missingId;
      }

      id = R.id.btn_setting_m3u8_check;
      CLCheckBox btnSettingM3u8Check = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingM3u8Check == null) {
        break missingId;
      }

      id = R.id.btn_setting_m3u8_layout;
      LinearLayout btnSettingM3u8Layout = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingM3u8Layout == null) {
        break missingId;
      }

      id = R.id.btn_setting_m3u8_text;
      TextView btnSettingM3u8Text = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingM3u8Text == null) {
        break missingId;
      }

      id = R.id.btn_setting_wifi_check;
      CLCheckBox btnSettingWifiCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingWifiCheck == null) {
        break missingId;
      }

      id = R.id.btn_setting_wifi_layout;
      LinearLayout btnSettingWifiLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingWifiLayout == null) {
        break missingId;
      }

      id = R.id.btn_setting_wifi_text;
      TextView btnSettingWifiText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingWifiText == null) {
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

      id = R.id.img_vip;
      ImageButton imgVip = ViewBindings.findChildViewById(rootView, id);
      if (imgVip == null) {
        break missingId;
      }

      id = R.id.img_vip1;
      ImageButton imgVip1 = ViewBindings.findChildViewById(rootView, id);
      if (imgVip1 == null) {
        break missingId;
      }

      // The cast happens before text_download_path is looked up, so a root that is not a
      // LinearLayout fails with ClassCastException even when that later view is also missing.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.text_download_path;
      TextView textDownloadPath = ViewBindings.findChildViewById(rootView, id);
      if (textDownloadPath == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. rootView is cast again here, giving the same
      // object as root.
      return new AcyCacheConfigBinding((LinearLayout) rootView, btnMultiThread, btnMultiThreadText,
          btnMultiThreadTextValue, btnSettingCachePath, btnSettingCacheText, btnSettingClear,
          btnSettingClearText, btnSettingDownload, btnSettingDownloadNumber,
          btnSettingDownloadNumberText, btnSettingDownloadText, btnSettingDownloadTextCount,
          btnSettingDownloadTxMax, btnSettingEnableLive, btnSettingEnableLiveCheck,
          btnSettingEnableLiveText, btnSettingM3u8Check, btnSettingM3u8Layout, btnSettingM3u8Text,
          btnSettingWifiCheck, btnSettingWifiLayout, btnSettingWifiText, headBack, headDiv,
          headTitle, imgVip, imgVip1, root, textDownloadPath);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // points at the layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
