/*
 * Wraps the acy_normal_setting layout in an object whose public final fields reference its views,
 * so callers skip repeated lookups and casts. inflate creates the tree, optionally adds it to a
 * parent, and passes the root to bind. bind resolves nineteen child IDs in a fixed order, checking
 * each for null, and forwards them with the root to the private constructor. The root must be a
 * LinearLayout and every ID must resolve; otherwise an exception is thrown and no instance exists.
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
import views.ViewFinder;

/**
 * Instances are created only by bind through the private constructor, and the fields are final, so
 * a binding stays tied to the views it was built with.
 */
public final class NormalSettingBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields follow the alphabetical order of their IDs, the same order used by the constructor
   * parameters and by the lookups in bind; keeping the three in step avoids mismatched arguments.
   */
  @NonNull
  public final LinearLayout btnDisableJavascript;

  @NonNull
  public final LinearLayout btnDoNotTrack;

  /**
   * bind casts the view found here to CLCheckBox, so a different widget under this ID throws
   * ClassCastException.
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

  /**
   * A plain View, so head_div is only null-checked and never cast.
   */
  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  /**
   * Not found by ID: bind assigns the root itself, so this field and getRoot() return the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView settingThemeContent;

  @NonNull
  public final TextView settingUaContent;

  /**
   * A plain View, so bind accepts any view type under theme_redpoint without a cast.
   */
  @NonNull
  public final View themeRedpoint;

  /**
   * No checks are made here; bind calls this only after every argument has passed its null test.
   */
  private NormalSettingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnDisableJavascript, @NonNull LinearLayout btnDoNotTrack,
      @NonNull CLCheckBox btnSettingDisableJavascript,
      @NonNull CLCheckBox btnSettingDoNotTrackCheck, @NonNull TextView btnSettingDoNotTrackText,
      @NonNull LinearLayout btnSettingPlay, @NonNull CLCheckBox btnSettingPlayCheck,
      @NonNull TextView btnSettingPlayText, @NonNull TextView btnSettingText,
      @NonNull LinearLayout btnSettingTheme, @NonNull TextView btnSettingThemeText,
      @NonNull LinearLayout btnSettingUa, @NonNull TextView btnSettingUaText,
      @NonNull ImageView headBack, @NonNull View headDiv, @NonNull TextView headTitle,
      @NonNull LinearLayout rootLayout, @NonNull TextView settingThemeContent,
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
    this.rootLayout = rootLayout;
    this.settingThemeContent = settingThemeContent;
    this.settingUaContent = settingUaContent;
    this.themeRedpoint = themeRedpoint;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NormalSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NormalSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params. Attaching is done explicitly below, so bind is given the
    // inflated root and not the parent.
    View root = inflater.inflate(R.layout.acy_normal_setting, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a root inflated elsewhere. It throws at the first missing ID and never returns
   * null.
   */
  @NonNull
  public static NormalSettingBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing aborts with its resource name.
    int id;
    // Example: if theme_redpoint is the only absent view, all eighteen earlier lookups and the
    // root cast pass. The break then leaves id at R.id.theme_redpoint, and the message ends with
    // id/theme_redpoint.
    missingId: {
      id = R.id.btn_disable_javascript;
      LinearLayout btnDisableJavascript = (LinearLayout) ViewFinder.findView(rootView, id);
      if (btnDisableJavascript == null) {
        break missingId;
      }

      id = R.id.btn_do_not_track;
      LinearLayout btnDoNotTrack = (LinearLayout) ViewFinder.findView(rootView, id);
      if (btnDoNotTrack == null) {
        break missingId;
      }

      id = R.id.btn_setting_disable_javascript;
      CLCheckBox btnSettingDisableJavascript = (CLCheckBox) ViewFinder.findView(rootView, id);
      if (btnSettingDisableJavascript == null) {
        break missingId;
      }

      id = R.id.btn_setting_do_not_track_check;
      CLCheckBox btnSettingDoNotTrackCheck = (CLCheckBox) ViewFinder.findView(rootView, id);
      if (btnSettingDoNotTrackCheck == null) {
        break missingId;
      }

      id = R.id.btn_setting_do_not_track_text;
      TextView btnSettingDoNotTrackText = (TextView) ViewFinder.findView(rootView, id);
      if (btnSettingDoNotTrackText == null) {
        break missingId;
      }

      id = R.id.btn_setting_play;
      LinearLayout btnSettingPlay = (LinearLayout) ViewFinder.findView(rootView, id);
      if (btnSettingPlay == null) {
        break missingId;
      }

      id = R.id.btn_setting_play_check;
      CLCheckBox btnSettingPlayCheck = (CLCheckBox) ViewFinder.findView(rootView, id);
      if (btnSettingPlayCheck == null) {
        break missingId;
      }

      id = R.id.btn_setting_play_text;
      TextView btnSettingPlayText = (TextView) ViewFinder.findView(rootView, id);
      if (btnSettingPlayText == null) {
        break missingId;
      }

      id = R.id.btn_setting_text;
      TextView btnSettingText = (TextView) ViewFinder.findView(rootView, id);
      if (btnSettingText == null) {
        break missingId;
      }

      id = R.id.btn_setting_theme;
      LinearLayout btnSettingTheme = (LinearLayout) ViewFinder.findView(rootView, id);
      if (btnSettingTheme == null) {
        break missingId;
      }

      id = R.id.btn_setting_theme_text;
      TextView btnSettingThemeText = (TextView) ViewFinder.findView(rootView, id);
      if (btnSettingThemeText == null) {
        break missingId;
      }

      id = R.id.btn_setting_ua;
      LinearLayout btnSettingUa = (LinearLayout) ViewFinder.findView(rootView, id);
      if (btnSettingUa == null) {
        break missingId;
      }

      id = R.id.btn_setting_ua_text;
      TextView btnSettingUaText = (TextView) ViewFinder.findView(rootView, id);
      if (btnSettingUaText == null) {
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

      // The root cast sits mid-sequence, so a root that is not a LinearLayout throws
      // ClassCastException before setting_theme_content, setting_ua_content and theme_redpoint are
      // checked.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.setting_theme_content;
      TextView settingThemeContent = (TextView) ViewFinder.findView(rootView, id);
      if (settingThemeContent == null) {
        break missingId;
      }

      id = R.id.setting_ua_content;
      TextView settingUaContent = (TextView) ViewFinder.findView(rootView, id);
      if (settingUaContent == null) {
        break missingId;
      }

      id = R.id.theme_redpoint;
      View themeRedpoint = ViewFinder.findView(rootView, id);
      if (themeRedpoint == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as rootLayout.
      return new NormalSettingBinding((LinearLayout) rootView, btnDisableJavascript,
          btnDoNotTrack, btnSettingDisableJavascript, btnSettingDoNotTrackCheck,
          btnSettingDoNotTrackText, btnSettingPlay, btnSettingPlayCheck, btnSettingPlayText,
          btnSettingText, btnSettingTheme, btnSettingThemeText, btnSettingUa, btnSettingUaText,
          headBack, headDiv, headTitle, rootLayout, settingThemeContent, settingUaContent,
          themeRedpoint);
    }
    // Reached only by a break; getResourceName gives the failing ID's full package:type/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see NullPointerException for a missing view and ClassCastException for a wrong root
    // or view type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
