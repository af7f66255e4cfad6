/*
 * Binds the main_menu_viewpage layout, whose root is a LinearLayout, to one typed field per
 * required child view. The inflate overloads create the layout and pass its root to bind. bind
 * looks up each child by id in a fixed order. It then either constructs the binding with all nine
 * children or throws, naming the first id it could not find.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.dratenex.browser.R;

public final class MainMenuViewpageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout adView;

  @NonNull
  public final RelativeLayout btnBack;

  @NonNull
  public final FrameLayout btnExit;

  @NonNull
  public final FrameLayout btnSetting;

  /**
   * This field and the three below it are typed as plain View, so callers get only generic View
   * methods, such as visibility changes, without a cast.
   */
  @NonNull
  public final View btnSettingRedpoint;

  @NonNull
  public final View guidePointOne;

  @NonNull
  public final View guidePointTwo;

  @NonNull
  public final View headDiv;

  @NonNull
  public final ViewPager viewpager;

  /**
   * Only bind calls this constructor, and only after every lookup returned non-null, so each
   * public field refers to a real view.
   */
  private MainMenuViewpageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout adView,
      @NonNull RelativeLayout btnBack, @NonNull FrameLayout btnExit,
      @NonNull FrameLayout btnSetting, @NonNull View btnSettingRedpoint,
      @NonNull View guidePointOne, @NonNull View guidePointTwo, @NonNull View headDiv,
      @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.adView = adView;
    this.btnBack = btnBack;
    this.btnExit = btnExit;
    this.btnSetting = btnSetting;
    this.btnSettingRedpoint = btnSettingRedpoint;
    this.guidePointOne = guidePointOne;
    this.guidePointTwo = guidePointTwo;
    this.headDiv = headDiv;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainMenuViewpageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no container to build layout params from, so the root comes
    // back detached and the caller sizes it when adding it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainMenuViewpageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, because attachToRoot stays false. The addView
    // below does the attaching, and it throws if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.main_menu_viewpage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainMenuViewpageBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so when a search returns null and the break leaves
    // the block, id still holds the view that was absent. If btn_back and head_div were both
    // absent, the search would stop at btn_back. The message would name only btn_back, and
    // head_div would never be checked.
    missingId: {
      id = R.id.ad_view;
      LinearLayout adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.btn_back;
      RelativeLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_exit;
      FrameLayout btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btn_setting;
      FrameLayout btnSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSetting == null) {
        break missingId;
      }

      id = R.id.btn_setting_redpoint;
      View btnSettingRedpoint = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingRedpoint == null) {
        break missingId;
      }

      id = R.id.guide_point_one;
      View guidePointOne = ViewBindings.findChildViewById(rootView, id);
      if (guidePointOne == null) {
        break missingId;
      }

      id = R.id.guide_point_two;
      View guidePointTwo = ViewBindings.findChildViewById(rootView, id);
      if (guidePointTwo == null) {
        break missingId;
      }

      id = R.id.head_div;
      View headDiv = ViewBindings.findChildViewById(rootView, id);
      if (headDiv == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The cast expects a LinearLayout root; binding another view type that contains these ids
      // fails here with ClassCastException.
      return new MainMenuViewpageBinding((LinearLayout) rootView, adView, btnBack, btnExit,
          btnSetting, btnSettingRedpoint, guidePointOne, guidePointTwo, headDiv, viewpager);
    }
    // The id comes from R, so the name lookup resolves and the message carries the resource type
    // and entry, such as id/btn_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
