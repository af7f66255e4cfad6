/*
 * Wraps the inflated layout_my tree: a FrameLayout root holding top and bottom bars, three tab
 * frames with two ImageViews each, a CanStopViewPager and an IndicateForPageView. The two inflate
 * overloads inflate the layout and pass the root to bind. bind searches for nineteen children by
 * id in a fixed order and either builds the binding from all of them or throws on the first one
 * missing. The root is stored twice, in the private rootView returned by getRoot and in the public
 * root field, and both name the same FrameLayout.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;
import com.dratenex.browser.views.CanStopViewPager;
import com.dratenex.browser.widget.IndicateForPageView;

public final class LayoutMyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View headDiv;

  @NonNull
  public final FrameLayout headLayer;

  @NonNull
  public final ImageView myBack;

  @NonNull
  public final FrameLayout myBottomBar;

  @NonNull
  public final LinearLayout myBottomBarParent;

  @NonNull
  public final IndicateForPageView myIndicate;

  @NonNull
  public final ImageView myMenu;

  @NonNull
  public final FrameLayout myTabMedia;

  @NonNull
  public final ImageView myTabMedia1;

  @NonNull
  public final ImageView myTabMedia2;

  @NonNull
  public final FrameLayout myTabOther;

  @NonNull
  public final ImageView myTabOther1;

  @NonNull
  public final ImageView myTabOther2;

  @NonNull
  public final FrameLayout myTabPicture;

  @NonNull
  public final ImageView myTabPicture1;

  @NonNull
  public final ImageView myTabPicture2;

  @NonNull
  public final FrameLayout myTopBar;

  /**
   * This is the root itself, not a child; bind fills it from the root cast rather than from an id
   * lookup.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final CanStopViewPager viewpager;

  /**
   * Takes the root plus twenty views in field order. bind supplies rootView for both the first
   * argument and root, so the two are one object.
   */
  private LayoutMyBinding(@NonNull FrameLayout rootView, @NonNull View headDiv,
      @NonNull FrameLayout headLayer, @NonNull ImageView myBack, @NonNull FrameLayout myBottomBar,
      @NonNull LinearLayout myBottomBarParent, @NonNull IndicateForPageView myIndicate,
      @NonNull ImageView myMenu, @NonNull FrameLayout myTabMedia, @NonNull ImageView myTabMedia1,
      @NonNull ImageView myTabMedia2, @NonNull FrameLayout myTabOther,
      @NonNull ImageView myTabOther1, @NonNull ImageView myTabOther2,
      @NonNull FrameLayout myTabPicture, @NonNull ImageView myTabPicture1,
      @NonNull ImageView myTabPicture2, @NonNull FrameLayout myTopBar, @NonNull FrameLayout root,
      @NonNull LinearLayout topBar, @NonNull CanStopViewPager viewpager) {
    this.rootView = rootView;
    this.headDiv = headDiv;
    this.headLayer = headLayer;
    this.myBack = myBack;
    this.myBottomBar = myBottomBar;
    this.myBottomBarParent = myBottomBarParent;
    this.myIndicate = myIndicate;
    this.myMenu = myMenu;
    this.myTabMedia = myTabMedia;
    this.myTabMedia1 = myTabMedia1;
    this.myTabMedia2 = myTabMedia2;
    this.myTabOther = myTabOther;
    this.myTabOther1 = myTabOther1;
    this.myTabOther2 = myTabOther2;
    this.myTabPicture = myTabPicture;
    this.myTabPicture1 = myTabPicture1;
    this.myTabPicture2 = myTabPicture2;
    this.myTopBar = myTopBar;
    this.root = root;
    this.topBar = topBar;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Attaching is left to addView below, so bind
    // sees the same root whether it is attached or not. attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_my, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMyBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id to report.
    int id;
    // Every break leaves id at the lookup that failed, and control falls to the throw after the
    // block. Only a full run reaches the return inside it.
    missingId: {
      id = R.id.head_div;
      View headDiv = ViewBindings.findChildViewById(rootView, id);
      if (headDiv == null) {
        break missingId;
      }

      id = R.id.head_layer;
      FrameLayout headLayer = ViewBindings.findChildViewById(rootView, id);
      if (headLayer == null) {
        break missingId;
      }

      id = R.id.my_back;
      ImageView myBack = ViewBindings.findChildViewById(rootView, id);
      if (myBack == null) {
        break missingId;
      }

      id = R.id.my_bottom_bar;
      FrameLayout myBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (myBottomBar == null) {
        break missingId;
      }

      id = R.id.my_bottom_bar_parent;
      LinearLayout myBottomBarParent = ViewBindings.findChildViewById(rootView, id);
      if (myBottomBarParent == null) {
        break missingId;
      }

      id = R.id.my_indicate;
      // The found view is assigned directly to IndicateForPageView. A view under this id of any
      // other type fails here with ClassCastException instead of the missing-view error.
      IndicateForPageView myIndicate = ViewBindings.findChildViewById(rootView, id);
      if (myIndicate == null) {
        break missingId;
      }

      id = R.id.my_menu;
      ImageView myMenu = ViewBindings.findChildViewById(rootView, id);
      if (myMenu == null) {
        break missingId;
      }

      id = R.id.my_tab_media;
      FrameLayout myTabMedia = ViewBindings.findChildViewById(rootView, id);
      if (myTabMedia == null) {
        break missingId;
      }

      id = R.id.my_tab_media1;
      ImageView myTabMedia1 = ViewBindings.findChildViewById(rootView, id);
      if (myTabMedia1 == null) {
        break missingId;
      }

      id = R.id.my_tab_media2;
      ImageView myTabMedia2 = ViewBindings.findChildViewById(rootView, id);
      if (myTabMedia2 == null) {
        break missingId;
      }

      id = R.id.my_tab_other;
      FrameLayout myTabOther = ViewBindings.findChildViewById(rootView, id);
      if (myTabOther == null) {
        break missingId;
      }

      id = R.id.my_tab_other1;
      ImageView myTabOther1 = ViewBindings.findChildViewById(rootView, id);
      if (myTabOther1 == null) {
        break missingId;
      }

      id = R.id.my_tab_other2;
      ImageView myTabOther2 = ViewBindings.findChildViewById(rootView, id);
      if (myTabOther2 == null) {
        break missingId;
      }

      id = R.id.my_tab_picture;
      FrameLayout myTabPicture = ViewBindings.findChildViewById(rootView, id);
      if (myTabPicture == null) {
        break missingId;
      }

      id = R.id.my_tab_picture1;
      ImageView myTabPicture1 = ViewBindings.findChildViewById(rootView, id);
      if (myTabPicture1 == null) {
        break missingId;
      }

      id = R.id.my_tab_picture2;
      ImageView myTabPicture2 = ViewBindings.findChildViewById(rootView, id);
      if (myTabPicture2 == null) {
        break missingId;
      }

      id = R.id.my_top_bar;
      FrameLayout myTopBar = ViewBindings.findChildViewById(rootView, id);
      if (myTopBar == null) {
        break missingId;
      }

      // Unlike the other lookups, this cast sits mid-sequence, after my_top_bar and before
      // top_bar. A root that is not a FrameLayout throws ClassCastException here before top_bar
      // and viewpager are searched. The cast leaves id unchanged.
      FrameLayout root = (FrameLayout) rootView;

      // Order decides the message: if top_bar and viewpager are both absent, id stops at top_bar
      // and the exception names only that one.
      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.viewpager;
      CanStopViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The same rootView fills both the first parameter, cast again, and the local root, so
      // getRoot() and the root field return one object.
      return new LayoutMyBinding((FrameLayout) rootView, headDiv, headLayer, myBack, myBottomBar,
          myBottomBarParent, myIndicate, myMenu, myTabMedia, myTabMedia1, myTabMedia2, myTabOther,
          myTabOther1, myTabOther2, myTabPicture, myTabPicture1, myTabPicture2, myTopBar, root,
          topBar, viewpager);
    }
    // Reached only after a break. getResourceName turns the int still held in id into its
    // package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
