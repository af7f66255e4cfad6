/*
 * Gives typed access to the acy_normal_setting layout, a LinearLayout with a header and rows named
 * for JavaScript, do-not-track, play, theme and ua settings, three of them paired with a
 * CLCheckBox. inflate builds the tree without attaching it, attaches it on request, and hands it
 * to bind. bind walks nineteen required ids in alphabetical order of field name and takes the root
 * by cast. It returns a binding only when all nineteen are present and otherwise throws with the
 * name of the first one not found. The binding keeps no state beyond these final references.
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

public final class AcyNormalSettingBinding implements ViewBinding {
  /**
   * Top view returned by getRoot; bind stores the same object in root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnDisableJavascript;

  @NonNull
  public final LinearLayout btnDoNotTrack;

  /**
   * btnSettingDisableJavascript is a CLCheckBox, while btnDisableJavascript is a LinearLayout;
   * they have separate ids and both must exist.
   */
  @NonNull
  public final CLCheckBox btnSettingDisableJavascript;

  @NonNull
  public final CLCheckBox btnSettingDoNotTrackCheck;

  @NonNull
  public final TextView btnSettingDoNotTrackText;

  @NonNull
  public final LinearLayout btnSettingPlay;

  @NonNull
  public final CLCheckBox btnSettingPlayCheck;

  @NonNull
  public final TextView btnSettingPlayText;

  @NonNull
  public final TextView btnSettingText;

  @NonNull
  public final LinearLayout btnSettingTheme;

  @NonNull
  public final TextView btnSettingThemeText;

  @NonNull
  public final LinearLayout btnSettingUa;

  @NonNull
  public final TextView btnSettingUaText;

  @NonNull
  public final ImageView headBack;

  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView settingThemeContent;

  @NonNull
  public final TextView settingUaContent;

  /**
   * Typed as plain View, so a view of any class with this id binds without a cast failure.
   */
  @NonNull
  public final View themeRedpoint;

  /**
   * Private, so instances come only from bind, which has already checked that each argument is
   * non-null.
   */
  private AcyNormalSettingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnDisableJavascript, @NonNull LinearLayout btnDoNotTrack,
      @NonNull CLCheckBox btnSettingDisableJavascript,
      @NonNull CLCheckBox btnSettingDoNotTrackCheck, @NonNull TextView btnSettingDoNotTrackText,
      @NonNull LinearLayout btnSettingPlay, @NonNull CLCheckBox btnSettingPlayCheck,
      @NonNull TextView btnSettingPlayText, @NonNull TextView btnSettingText,
      @NonNull LinearLayout btnSettingTheme, @NonNull TextView btnSettingThemeText,
      @NonNull LinearLayout btnSettingUa, @NonNull TextView btnSettingUaText,
      @NonNull ImageView headBack, @NonNull View headDiv, @NonNull TextView headTitle,
      @NonNull LinearLayout root, @NonNull TextView settingThemeContent,
      @NonNull TextView settingUaContent, @NonNull View themeRedpoint) {
    this.rootView = rootView;
    this.btnDisableJavascript = btnDisableJavascript;
    this.btnDoNotTrack = btnDoNotTrack;
    this.btnSettingDisableJavascript = btnSettingDisableJavascript;
    this.btnSettingDoNotTrackCheck = btnSettingDoNotTrackCheck;
    this.btnSettingDoNotTrackText = btnSettingDoNotTrackText;
    this.btnSettingPlay = btnSettingPlay;
    this.btnSettingPlayCheck = btnSettingPlayCheck;
    this.btnSettingPlayText = btnSettingPlayText;
    this.btnSettingText = btnSettingText;
    this.btnSettingTheme = btnSettingTheme;
    this.btnSettingThemeText = btnSettingThemeText;
    this.btnSettingUa = btnSettingUa;
    this.btnSettingUaText = btnSettingUaText;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.root = root;
    this.settingThemeContent = settingThemeContent;
    this.settingUaContent = settingUaContent;
    this.themeRedpoint = themeRedpoint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcyNormalSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcyNormalSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Built detached so the returned binding wraps this layout's own root. With attachToParent
    // true the caller must pass a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.acy_normal_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcyNormalSettingBinding bind(@NonNull View rootView) {
    // Carries the current lookup id out of the labeled block, so the error after it can name the
    // absent view.
    int id;
    missingId: {
      id = R.id.btn_disable_javascript;
      // Each lookup searches the descendants of rootView. A view with the id but of another class
      // throws ClassCastException at this assignment instead of the missing-view error.
      LinearLayout btnDisableJavascript = ViewBindings.findChildViewById(rootView, id);
      if (btnDisableJavascript == null) {
        break missingId;
      }

      id = R.id.btn_do_not_track;
      LinearLayout btnDoNotTrack = ViewBindings.findChildViewById(rootView, id);
      if (btnDoNotTrack == null) {
        break missingId;
      }

      id = R.id.btn_setting_disable_javascript;
      CLCheckBox btnSettingDisableJavascript = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingDisableJavascript == null) {
        break missingId;
      }

      id = R.id.btn_setting_do_not_track_check;
      CLCheckBox btnSettingDoNotTrackCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingDoNotTrackCheck == null) {
        break missingId;
      }

      id = R.id.btn_setting_do_not_track_text;
      TextView btnSettingDoNotTrackText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingDoNotTrackText == null) {
        break missingId;
      }

      id = R.id.btn_setting_play;
      LinearLayout btnSettingPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingPlay == null) {
        break missingId;
      }

      id = R.id.btn_setting_play_check;
      CLCheckBox btnSettingPlayCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingPlayCheck == null) {
        break missingId;
      }

      id = R.id.btn_setting_play_text;
      TextView btnSettingPlayText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingPlayText == null) {
        break missingId;
      }

      // btn_setting_text is looked up separately from the per-setting text ids; removing it from
      // the layout breaks binding of the whole screen, not only this field.
      id = R.id.btn_setting_text;
      TextView btnSettingText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingText == null) {
        break missingId;
      }

      id = R.id.btn_setting_theme;
      LinearLayout btnSettingTheme = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingTheme == null) {
        break missingId;
      }

      id = R.id.btn_setting_theme_text;
      TextView btnSettingThemeText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingThemeText == null) {
        break missingId;
      }

      id = R.id.btn_setting_ua;
      LinearLayout btnSettingUa = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingUa == null) {
        break missingId;
      }

      id = R.id.btn_setting_ua_text;
      TextView btnSettingUaText = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingUaText == null) {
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

      // The root is cast rather than searched for, since the lookup helper never matches rootView
      // itself. The cast runs before the last three lookups, so a wrong root type shows up as
      // ClassCastException even if those ids are also missing.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.setting_theme_content;
      TextView settingThemeContent = ViewBindings.findChildViewById(rootView, id);
      if (settingThemeContent == null) {
        break missingId;
      }

      id = R.id.setting_ua_content;
      TextView settingUaContent = ViewBindings.findChildViewById(rootView, id);
      if (settingUaContent == null) {
        break missingId;
      }

      // Last lookup. For example, a layout lacking only theme_redpoint passes eighteen checks,
      // leaves id at R.id.theme_redpoint and throws with that name.
      id = R.id.theme_redpoint;
      View themeRedpoint = ViewBindings.findChildViewById(rootView, id);
      if (themeRedpoint == null) {
        break missingId;
      }

      // Arguments follow the field order exactly; the cast rootView and root are the same object,
      // passed twice.
      return new AcyNormalSettingBinding((LinearLayout) rootView, btnDisableJavascript,
          btnDoNotTrack, btnSettingDisableJavascript, btnSettingDoNotTrackCheck,
          btnSettingDoNotTrackText, btnSettingPlay, btnSettingPlayCheck, btnSettingPlayText,
          btnSettingText, btnSettingTheme, btnSettingThemeText, btnSettingUa, btnSettingUaText,
          headBack, headDiv, headTitle, root, settingThemeContent, settingUaContent, themeRedpoint);
    }
    // getResourceName turns the numeric id into its full resource name, such as
    // package:id/head_title, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
