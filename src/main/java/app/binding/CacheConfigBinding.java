/*
 * Holds typed references to the views of the cache and download settings layout, so callers reach
 * them as fields instead of by id. Either inflate overload builds the tree from acy_cache_config
 * and passes its root to bind, which can also take a root inflated elsewhere. bind runs 28 id
 * lookups in a fixed order, casting each result to the type its field declares, and builds the
 * object only when all succeed. The first null result stops the run with a NullPointerException
 * naming that id's resource, and a root that is not a LinearLayout fails with ClassCastException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.browser.R;

import h5.ViewFinder;
import belderio.widget.CLCheckBox;

/**
 * The constructor is private, so instances come only from bind, after each looked-up view has
 * passed its null check.
 */
public final class CacheConfigBinding {
  private final LinearLayout rootView;

  /**
   * Bound from btn_setting_wifi_layout, with wifiCheck from btn_setting_wifi_check and wifiText
   * from btn_setting_wifi_text. The enable_live and m3u8 groups follow the same layout, check box
   * and text pattern.
   */
  public final LinearLayout wifiLayout;

  public final TextView wifiText;

  public final LinearLayout enableLiveLayout;

  public final CLCheckBox enableLiveCheck;

  public final TextView enableLiveText;

  public final CLCheckBox m3u8Check;

  public final LinearLayout m3u8Layout;

  public final TextView m3u8Text;

  /**
   * From btn_multi_thread; multiThreadText and multiThreadValue come from btn_multi_thread_text
   * and btn_multi_thread_text_value.
   */
  public final LinearLayout multiThreadLayout;

  public final TextView multiThreadText;

  public final TextView multiThreadValue;

  /**
   * From btn_setting_cache_path, while cachePathText comes from btn_setting_cache_text, whose id
   * lacks the word path.
   */
  public final LinearLayout cachePathLayout;

  public final TextView cachePathText;

  public final LinearLayout clearLayout;

  public final TextView clearText;

  /**
   * The download group spans six ids starting with btn_setting_download: the row, its text,
   * text_count and tx_max, plus the number row with its text.
   */
  public final LinearLayout downloadLayout;

  public final LinearLayout downloadNumberLayout;

  public final TextView downloadNumberText;

  public final TextView downloadText;

  public final TextView downloadTextCount;

  public final TextView downloadTxMax;

  public final LinearLayout container;

  public final ImageView headBack;

  public final View headDiv;

  public final TextView headTitle;

  /**
   * Both are ImageButtons, from img_vip and img_vip1; the cast fails with ClassCastException if
   * the layout declares another view class for either id.
   */
  public final ImageButton imgVip;

  public final ImageButton imgVip1;

  public final CLCheckBox wifiCheck;

  /**
   * From text_download_path, checked last, so it is named in the error only when all 27 earlier
   * lookups succeeded.
   */
  public final TextView textDownloadPath;

  /**
   * All 30 parameters are positional and 23 are TextView or LinearLayout, so the compiler cannot
   * catch two swapped arguments. bind passes them in this declared order, which differs from its
   * lookup order.
   */
  private CacheConfigBinding(LinearLayout rootView, LinearLayout wifiLayout,
      TextView wifiText, LinearLayout enableLiveLayout,
      CLCheckBox enableLiveCheck, TextView enableLiveText,
      CLCheckBox m3u8Check, LinearLayout m3u8Layout, TextView m3u8Text,
      LinearLayout multiThreadLayout, TextView multiThreadText,
      TextView multiThreadValue, LinearLayout cachePathLayout,
      TextView cachePathText, LinearLayout clearLayout,
      TextView clearText, LinearLayout downloadLayout,
      LinearLayout downloadNumberLayout, TextView downloadNumberText,
      TextView downloadText, TextView downloadTextCount,
      TextView downloadTxMax, LinearLayout container,
      ImageView headBack, View headDiv, TextView headTitle,
      ImageButton imgVip, ImageButton imgVip1, CLCheckBox wifiCheck,
      TextView textDownloadPath) {
    this.rootView = rootView;
    this.wifiLayout = wifiLayout;
    this.wifiText = wifiText;
    this.enableLiveLayout = enableLiveLayout;
    this.enableLiveCheck = enableLiveCheck;
    this.enableLiveText = enableLiveText;
    this.m3u8Check = m3u8Check;
    this.m3u8Layout = m3u8Layout;
    this.m3u8Text = m3u8Text;
    this.multiThreadLayout = multiThreadLayout;
    this.multiThreadText = multiThreadText;
    this.multiThreadValue = multiThreadValue;
    this.cachePathLayout = cachePathLayout;
    this.cachePathText = cachePathText;
    this.clearLayout = clearLayout;
    this.clearText = clearText;
    this.downloadLayout = downloadLayout;
    this.downloadNumberLayout = downloadNumberLayout;
    this.downloadNumberText = downloadNumberText;
    this.downloadText = downloadText;
    this.downloadTextCount = downloadTextCount;
    this.downloadTxMax = downloadTxMax;
    this.container = container;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.imgVip = imgVip;
    this.imgVip1 = imgVip1;
    this.wifiCheck = wifiCheck;
    this.textDownloadPath = textDownloadPath;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CacheConfigBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CacheConfigBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind always sees the layout's own root. When attachToParent
    // is true the root is then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.acy_cache_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CacheConfigBinding bind(View rootView) {
    // On a missing view the block is left with that view's id in "id".
    int id;
    missingId: {
      // Lookups run in alphabetical id order, not field order. For example, if btn_setting_clear
      // and head_title are both missing, the message names btn_setting_clear because it is checked
      // first.
      id = R.id.btn_multi_thread;
      LinearLayout multiThreadLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (multiThreadLayout == null) {
        break missingId;
      }

      id = R.id.btn_multi_thread_text;
      TextView multiThreadText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (multiThreadText == null) {
        break missingId;
      }

      id = R.id.btn_multi_thread_text_value;
      TextView multiThreadValue = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (multiThreadValue == null) {
        break missingId;
      }

      id = R.id.btn_setting_cache_path;
      LinearLayout cachePathLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (cachePathLayout == null) {
        break missingId;
      }

      id = R.id.btn_setting_cache_text;
      TextView cachePathText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (cachePathText == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear;
      LinearLayout clearLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (clearLayout == null) {
        break missingId;
      }

      id = R.id.btn_setting_clear_text;
      TextView clearText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (clearText == null) {
        break missingId;
      }

      id = R.id.btn_setting_download;
      LinearLayout downloadLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (downloadLayout == null) {
        break missingId;
      }

      id = R.id.btn_setting_download_number;
      LinearLayout downloadNumberLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (downloadNumberLayout == null) {
        break missingId;
      }

      id = R.id.btn_setting_download_number_text;
      TextView downloadNumberText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (downloadNumberText == null) {
        break missingId;
      }

      id = R.id.btn_setting_download_text;
      TextView downloadText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (downloadText == null) {
        break missingId;
      }

      id = R.id.btn_setting_download_text_count;
      TextView downloadTextCount = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (downloadTextCount == null) {
        break missingId;
      }

      id = R.id.btn_setting_download_tx_max;
      TextView downloadTxMax = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (downloadTxMax == null) {
        break missingId;
      }

      id = R.id.btn_setting_enable_live;
      LinearLayout enableLiveLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (enableLiveLayout == null) {
        break missingId;
      }

      // The three check boxes are cast to CLCheckBox, so the layout must declare that class or a
      // subclass at these ids.
      id = R.id.btn_setting_enable_live_check;
      CLCheckBox enableLiveCheck = (CLCheckBox) ViewFinder.findChildViewById(rootView, id);
      if (enableLiveCheck == null) {
        break missingId;
      }

      id = R.id.btn_setting_enable_live_text;
      TextView enableLiveText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (enableLiveText == null) {
        break missingId;
      }

      id = R.id.btn_setting_m3u8_check;
      CLCheckBox m3u8Check = (CLCheckBox) ViewFinder.findChildViewById(rootView, id);
      if (m3u8Check == null) {
        break missingId;
      }

      id = R.id.btn_setting_m3u8_layout;
      LinearLayout m3u8Layout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (m3u8Layout == null) {
        break missingId;
      }

      id = R.id.btn_setting_m3u8_text;
      TextView m3u8Text = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (m3u8Text == null) {
        break missingId;
      }

      id = R.id.btn_setting_wifi_check;
      CLCheckBox wifiCheck = (CLCheckBox) ViewFinder.findChildViewById(rootView, id);
      if (wifiCheck == null) {
        break missingId;
      }

      id = R.id.btn_setting_wifi_layout;
      LinearLayout wifiLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (wifiLayout == null) {
        break missingId;
      }

      id = R.id.btn_setting_wifi_text;
      TextView wifiText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (wifiText == null) {
        break missingId;
      }

      // The same header ids are bound by the other bindings in this package; head_div is kept as a
      // plain View, so any view type passes there.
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

      id = R.id.img_vip;
      ImageButton imgVip = (ImageButton) ViewFinder.findChildViewById(rootView, id);
      if (imgVip == null) {
        break missingId;
      }

      id = R.id.img_vip1;
      ImageButton imgVip1 = (ImageButton) ViewFinder.findChildViewById(rootView, id);
      if (imgVip1 == null) {
        break missingId;
      }

      // The root itself, cast again for the constructor's first argument, so container and getRoot
      // return the same object.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.text_download_path;
      TextView textDownloadPath = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (textDownloadPath == null) {
        break missingId;
      }

      return new CacheConfigBinding((LinearLayout) rootView, wifiLayout, wifiText, enableLiveLayout,
          enableLiveCheck, enableLiveText, m3u8Check, m3u8Layout, m3u8Text, multiThreadLayout,
          multiThreadText, multiThreadValue, cachePathLayout, cachePathText, clearLayout, clearText,
          downloadLayout, downloadNumberLayout, downloadNumberText, downloadText, downloadTextCount,
          downloadTxMax, container, headBack, headDiv, headTitle, imgVip, imgVip1, wifiCheck,
          textDownloadPath);
    }
    // Reached only by break, with id still holding the lookup that failed, so the exception names
    // that resource, for example a name ending in id/img_vip1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
