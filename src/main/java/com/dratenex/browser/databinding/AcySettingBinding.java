/*
 * Holds typed references to the views of the acy_setting layout, so callers reach the settings
 * rows, their labels, the header and the dividers without doing their own lookups. Callers get an
 * instance from inflate, which builds the layout and passes it to bind, or they call bind directly
 * on a view they already inflated. bind resolves each ID in a fixed order and either returns a
 * fully populated object or throws. No field can therefore be null after construction. The object
 * keeps no other state, and the views themselves hold all display data.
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
 * Every public field is final and is set once in the private constructor, so a binding always
 * mirrors the one hierarchy it was built from.
 */
public final class AcySettingBinding implements ViewBinding {
  /**
   * The inflated top-level view, returned by getRoot. bind casts it to LinearLayout, so a layout
   * whose top element has any other type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Most btn_setting_ fields come in pairs: a LinearLayout for the row and a TextView for its
   * label. btnSettingUpdateVip is a TextView with no container field, and btnSettingVip is a
   * container with no label field.
   */
  @NonNull
  public final LinearLayout btnSettingAbout;

  @NonNull
  public final TextView btnSettingAboutText;

  @NonNull
  public final LinearLayout btnSettingAd;

  @NonNull
  public final TextView btnSettingAdText;

  @NonNull
  public final LinearLayout btnSettingDownload;

  @NonNull
  public final TextView btnSettingDownloadText;

  @NonNull
  public final LinearLayout btnSettingFeedback;

  @NonNull
  public final TextView btnSettingFeedbackText;

  @NonNull
  public final LinearLayout btnSettingGeneral;

  @NonNull
  public final TextView btnSettingGeneralText;

  @NonNull
  public final LinearLayout btnSettingShare;

  @NonNull
  public final TextView btnSettingShareText;

  @NonNull
  public final LinearLayout btnSettingUpdate;

  @NonNull
  public final TextView btnSettingUpdateText;

  @NonNull
  public final TextView btnSettingUpdateVip;

  @NonNull
  public final LinearLayout btnSettingUse;

  @NonNull
  public final TextView btnSettingUseText;

  @NonNull
  public final LinearLayout btnSettingVip;

  @NonNull
  public final View divOne;

  @NonNull
  public final View divTwo;

  @NonNull
  public final ImageView headBack;

  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  /**
   * Same object as rootView, stored under a second public name. bind fills it by casting rootView,
   * not by an ID lookup.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView settingAdContent;

  @NonNull
  public final TextView settingGeneralContent;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument was
   * found. The constructor itself stores the arguments without checks.
   */
  private AcySettingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnSettingAbout,
      @NonNull TextView btnSettingAboutText, @NonNull LinearLayout btnSettingAd,
      @NonNull TextView btnSettingAdText, @NonNull LinearLayout btnSettingDownload,
      @NonNull TextView btnSettingDownloadText, @NonNull LinearLayout btnSettingFeedback,
      @NonNull TextView btnSettingFeedbackText, @NonNull LinearLayout btnSettingGeneral,
      @NonNull TextView btnSettingGeneralText, @NonNull LinearLayout btnSettingShare,
      @NonNull TextView btnSettingShareText, @NonNull LinearLayout btnSettingUpdate,
      @NonNull TextView btnSettingUpdateText, @NonNull TextView btnSettingUpdateVip,
      @NonNull LinearLayout btnSettingUse, @NonNull TextView btnSettingUseText,
      @NonNull LinearLayout btnSettingVip, @NonNull View divOne, @NonNull View divTwo,
      @NonNull ImageView headBack, @NonNull View headDiv, @NonNull TextView headTitle,
      @NonNull LinearLayout root, @NonNull TextView settingAdContent,
      @NonNull TextView settingGeneralContent) {
    this.rootView = rootView;
    this.btnSettingAbout = btnSettingAbout;
    this.btnSettingAboutText = btnSettingAboutText;
    this.btnSettingAd = btnSettingAd;
    this.btnSettingAdText = btnSettingAdText;
    this.btnSettingDownload = btnSettingDownload;
    this.btnSettingDownloadText = btnSettingDownloadText;
    this.btnSettingFeedback = btnSettingFeedback;
    this.btnSettingFeedbackText = btnSettingFeedbackText;
    this.btnSettingGeneral = btnSettingGeneral;
    this.btnSettingGeneralText = btnSettingGeneralText;
    this.btnSettingShare = btnSettingShare;
    this.btnSettingShareText = btnSettingShareText;
    this.btnSettingUpdate = btnSettingUpdate;
    this.btnSettingUpdateText = btnSettingUpdateText;
    this.btnSettingUpdateVip = btnSettingUpdateVip;
    this.btnSettingUse = btnSettingUse;
    this.btnSettingUseText = btnSettingUseText;
    this.btnSettingVip = btnSettingVip;
    this.divOne = divOne;
    this.divTwo = divTwo;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.root = root;
    this.settingAdContent = settingAdContent;
    this.settingGeneralContent = settingGeneralContent;
  }

  /**
   * Implements ViewBinding and returns the same object as the public root field.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the top element's layout_ attributes have no parent to build LayoutParams
   * from, so they are dropped. Nothing is attached, and the caller places the view itself.
   */
  @NonNull
  public static AcySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand afterwards, while parent still lets the inflater
    // build LayoutParams for the top element. Passing attachToParent true with a null parent
    // throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.acy_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing ID throws only after the view has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static AcySettingBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, so after a break it names the view that
    // was not found.
    int id;
    // The labeled block takes the place of nested ifs. Any failed lookup breaks out to the throw
    // below, and reaching the return means every view was found.
    missingId: {
      id = R.id.btn_setting_about;
      // Lookups run in this fixed order and stop at the first miss. If head_back and
      // setting_ad_content were both absent, the message would name only head_back.
      LinearLayout btnSettingAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingAbout == null) {
        break missingId;
      }

      id = R.id.btn_setting_about_text;
      TextView btnSettingAboutText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingAboutText == null) {
        break missingId;
      }

      id = R.id.btn_setting_ad;
      LinearLayout btnSettingAd = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingAd == null) {
        break missingId;
      }

      id = R.id.btn_setting_ad_text;
      TextView btnSettingAdText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingAdText == null) {
        break missingId;
      }

      id = R.id.btn_setting_download;
      LinearLayout btnSettingDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingDownload == null) {
        break missingId;
      }

      id = R.id.btn_setting_download_text;
      TextView btnSettingDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingDownloadText == null) {
        break missingId;
      }

      id = R.id.btn_setting_feedback;
      LinearLayout btnSettingFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingFeedback == null) {
        break missingId;
      }

      id = R.id.btn_setting_feedback_text;
      TextView btnSettingFeedbackText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingFeedbackText == null) {
        break missingId;
      }

      id = R.id.btn_setting_general;
      LinearLayout btnSettingGeneral = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingGeneral == null) {
        break missingId;
      }

      id = R.id.btn_setting_general_text;
      TextView btnSettingGeneralText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingGeneralText == null) {
        break missingId;
      }

      id = R.id.btn_setting_share;
      LinearLayout btnSettingShare = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingShare == null) {
        break missingId;
      }

      id = R.id.btn_setting_share_text;
      TextView btnSettingShareText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingShareText == null) {
        break missingId;
      }

      id = R.id.btn_setting_update;
      LinearLayout btnSettingUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingUpdate == null) {
        break missingId;
      }

      id = R.id.btn_setting_update_text;
      TextView btnSettingUpdateText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingUpdateText == null) {
        break missingId;
      }

      id = R.id.btn_setting_update_vip;
      // The generic lookup casts to the declared type, so a view with this ID that is not a
      // TextView throws ClassCastException instead of producing the missing-ID message.
      TextView btnSettingUpdateVip = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingUpdateVip == null) {
        break missingId;
      }

      id = R.id.btn_setting_use;
      LinearLayout btnSettingUse = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingUse == null) {
        break missingId;
      }

      id = R.id.btn_setting_use_text;
      TextView btnSettingUseText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingUseText == null) {
        break missingId;
      }

      id = R.id.btn_setting_vip;
      LinearLayout btnSettingVip = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingVip == null) {
        break missingId;
      }

      id = R.id.div_one;
      View divOne = ViewBindings.findChildViewById(rootView, id);
      if (divOne == null) {
        break missingId;
      }

      id = R.id.div_two;
      View divTwo = ViewBindings.findChildViewById(rootView, id);
      if (divTwo == null) {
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

      // Not a lookup: the top view is cast and reused, and id stays at head_title until the next
      // assignment. A failed cast here escapes as ClassCastException rather than reaching the
      // missing-ID message.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.setting_ad_content;
      TextView settingAdContent = ViewBindings.findChildViewById(rootView, id);
      if (settingAdContent == null) {
        break missingId;
      }

      id = R.id.setting_general_content;
      TextView settingGeneralContent = ViewBindings.findChildViewById(rootView, id);
      if (settingGeneralContent == null) {
        break missingId;
      }

      // The cast is repeated for the rootView argument, so rootView and root end up as the same
      // object.
      return new AcySettingBinding((LinearLayout) rootView, btnSettingAbout, btnSettingAboutText,
          btnSettingAd, btnSettingAdText, btnSettingDownload, btnSettingDownloadText,
          btnSettingFeedback, btnSettingFeedbackText, btnSettingGeneral, btnSettingGeneralText,
          btnSettingShare, btnSettingShareText, btnSettingUpdate, btnSettingUpdateText,
          btnSettingUpdateVip, btnSettingUse, btnSettingUseText, btnSettingVip, divOne, divTwo,
          headBack, headDiv, headTitle, root, settingAdContent, settingGeneralContent);
    }
    // getResourceName returns the ID in package:type/entry form, so the message points at the
    // exact entry, for example one ending in id/head_title.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never hold a binding with an empty field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
