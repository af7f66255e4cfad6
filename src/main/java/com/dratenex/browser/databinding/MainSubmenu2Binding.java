/*
 * Binds the main_submenu2 layout, a LinearLayout root, to thirteen typed fields. These are
 * FrameLayout containers for the ad, font, js, ua and webpage entries, plus their ImageView icons,
 * TextView labels and a plain View dot. The inflate overloads create the layout and pass its root
 * to bind. bind resolves each child by id in a fixed sequence and either returns the finished
 * binding or throws, naming the first id not found.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class MainSubmenu2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout btnAd;

  @NonNull
  public final ImageView btnAdIcon;

  @NonNull
  public final TextView btnAdText;

  @NonNull
  public final FrameLayout btnFont;

  /**
   * Font and ua expose their containers plus one ImageView each but no label; webpage exposes a
   * label but no icon.
   */
  @NonNull
  public final ImageView btnFontSize;

  @NonNull
  public final ImageView btnImageUa;

  @NonNull
  public final FrameLayout btnJs;

  @NonNull
  public final ImageView btnJsIcon;

  /**
   * Typed as plain View, so callers can use only generic View methods such as visibility without a
   * cast.
   */
  @NonNull
  public final View btnJsRedpoint;

  @NonNull
  public final TextView btnJsText;

  @NonNull
  public final FrameLayout btnUa;

  @NonNull
  public final FrameLayout btnWebpage;

  @NonNull
  public final TextView btnWebpageText;

  /**
   * Only bind calls this constructor, after all thirteen lookups returned views, so none of these
   * fields is null.
   */
  private MainSubmenu2Binding(@NonNull LinearLayout rootView, @NonNull FrameLayout btnAd,
      @NonNull ImageView btnAdIcon, @NonNull TextView btnAdText, @NonNull FrameLayout btnFont,
      @NonNull ImageView btnFontSize, @NonNull ImageView btnImageUa, @NonNull FrameLayout btnJs,
      @NonNull ImageView btnJsIcon, @NonNull View btnJsRedpoint, @NonNull TextView btnJsText,
      @NonNull FrameLayout btnUa, @NonNull FrameLayout btnWebpage,
      @NonNull TextView btnWebpageText) {
    this.rootView = rootView;
    this.btnAd = btnAd;
    this.btnAdIcon = btnAdIcon;
    this.btnAdText = btnAdText;
    this.btnFont = btnFont;
    this.btnFontSize = btnFontSize;
    this.btnImageUa = btnImageUa;
    this.btnJs = btnJs;
    this.btnJsIcon = btnJsIcon;
    this.btnJsRedpoint = btnJsRedpoint;
    this.btnJsText = btnJsText;
    this.btnUa = btnUa;
    this.btnWebpage = btnWebpage;
    this.btnWebpageText = btnWebpageText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainSubmenu2Binding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no container layout params and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSubmenu2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params because attachToRoot is false. The addView
    // below attaches it, and it throws when parent is null but attachToParent is true.
    View root = inflater.inflate(R.layout.main_submenu2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSubmenu2Binding bind(@NonNull View rootView) {
    int id;
    // id is written before every search, so on a failed lookup the break exits with id naming the
    // absent view. For example, if btn_js_redpoint were absent, eight lookups would succeed and
    // the ninth would stop the search. The message would name btn_js_redpoint, and btn_js_text,
    // btn_ua and the webpage views would not be checked.
    missingId: {
      id = R.id.btn_ad;
      FrameLayout btnAd = ViewBindings.findChildViewById(rootView, id);
      if (btnAd == null) {
        break missingId;
      }

      id = R.id.btn_ad_icon;
      ImageView btnAdIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnAdIcon == null) {
        break missingId;
      }

      id = R.id.btn_ad_text;
      TextView btnAdText = ViewBindings.findChildViewById(rootView, id);
      if (btnAdText == null) {
        break missingId;
      }

      id = R.id.btn_font;
      FrameLayout btnFont = ViewBindings.findChildViewById(rootView, id);
      if (btnFont == null) {
        break missingId;
      }

      id = R.id.btn_font_size;
      ImageView btnFontSize = ViewBindings.findChildViewById(rootView, id);
      if (btnFontSize == null) {
        break missingId;
      }

      id = R.id.btn_image_ua;
      ImageView btnImageUa = ViewBindings.findChildViewById(rootView, id);
      if (btnImageUa == null) {
        break missingId;
      }

      id = R.id.btn_js;
      FrameLayout btnJs = ViewBindings.findChildViewById(rootView, id);
      if (btnJs == null) {
        break missingId;
      }

      id = R.id.btn_js_icon;
      ImageView btnJsIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnJsIcon == null) {
        break missingId;
      }

      id = R.id.btn_js_redpoint;
      View btnJsRedpoint = ViewBindings.findChildViewById(rootView, id);
      if (btnJsRedpoint == null) {
        break missingId;
      }

      id = R.id.btn_js_text;
      TextView btnJsText = ViewBindings.findChildViewById(rootView, id);
      if (btnJsText == null) {
        break missingId;
      }

      id = R.id.btn_ua;
      FrameLayout btnUa = ViewBindings.findChildViewById(rootView, id);
      if (btnUa == null) {
        break missingId;
      }

      id = R.id.btn_webpage;
      FrameLayout btnWebpage = ViewBindings.findChildViewById(rootView, id);
      if (btnWebpage == null) {
        break missingId;
      }

      id = R.id.btn_webpage_text;
      TextView btnWebpageText = ViewBindings.findChildViewById(rootView, id);
      if (btnWebpageText == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; a different root type fails here with
      // ClassCastException.
      return new MainSubmenu2Binding((LinearLayout) rootView, btnAd, btnAdIcon, btnAdText, btnFont,
          btnFontSize, btnImageUa, btnJs, btnJsIcon, btnJsRedpoint, btnJsText, btnUa, btnWebpage,
          btnWebpageText);
    }
    // Resolves the stored id to its resource name, so the message states which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
