/*
 * Wraps the inflated layout_webstore tree: a LinearLayout root with a header (back, menu, title,
 * divider), a RecyclerView, a container frame and an included empty-content layout. inflate
 * produces the tree and passes it to bind, which finds every child in a fixed order. bind throws a
 * NullPointerException naming the first absent id. The included layout is not kept as a raw view:
 * its view goes to EmptyNoContentBinding.bind, and that nested binding is what commonEmpty holds.
 * The root is stored both as rootView and as the public root field.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class LayoutWebstoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding for the included layout, so its children are reached through commonEmpty's own
   * fields rather than through this class.
   */
  @NonNull
  public final EmptyNoContentBinding commonEmpty;

  @NonNull
  public final RecyclerView commonRecyclerView;

  @NonNull
  public final ImageView headBack;

  @NonNull
  public final View headDiv;

  @NonNull
  public final FrameLayout headLayer;

  @NonNull
  public final ImageView headMenu;

  @NonNull
  public final TextView headTitle;

  /**
   * Same LinearLayout as rootView, exposed publicly; it is set from the root cast, not from an id
   * search.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final FrameLayout webstoreContainer;

  private LayoutWebstoreBinding(@NonNull LinearLayout rootView,
      @NonNull EmptyNoContentBinding commonEmpty, @NonNull RecyclerView commonRecyclerView,
      @NonNull ImageView headBack, @NonNull View headDiv, @NonNull FrameLayout headLayer,
      @NonNull ImageView headMenu, @NonNull TextView headTitle, @NonNull LinearLayout root,
      @NonNull FrameLayout webstoreContainer) {
    this.rootView = rootView;
    this.commonEmpty = commonEmpty;
    this.commonRecyclerView = commonRecyclerView;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headLayer = headLayer;
    this.headMenu = headMenu;
    this.headTitle = headTitle;
    this.root = root;
    this.webstoreContainer = webstoreContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebstoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebstoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_webstore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebstoreBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id to report.
    int id;
    missingId: {
      id = R.id.common_empty;
      View commonEmpty = ViewBindings.findChildViewById(rootView, id);
      if (commonEmpty == null) {
        break missingId;
      }
      // The nested bind runs as soon as the included view is found, before the remaining lookups.
      // Anything it throws leaves this method directly, so it is not reported through id.
      EmptyNoContentBinding binding_commonEmpty = EmptyNoContentBinding.bind(commonEmpty);

      id = R.id.common_recycler_view;
      RecyclerView commonRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (commonRecyclerView == null) {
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

      id = R.id.head_layer;
      FrameLayout headLayer = ViewBindings.findChildViewById(rootView, id);
      if (headLayer == null) {
        break missingId;
      }

      id = R.id.head_menu;
      ImageView headMenu = ViewBindings.findChildViewById(rootView, id);
      if (headMenu == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = ViewBindings.findChildViewById(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      // This cast falls after head_title and before webstore_container. A root that is not a
      // LinearLayout throws ClassCastException here, and webstore_container is never searched.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.webstore_container;
      FrameLayout webstoreContainer = ViewBindings.findChildViewById(rootView, id);
      if (webstoreContainer == null) {
        break missingId;
      }

      // Passes the nested binding, not the raw common_empty view, which served only to build it.
      return new LayoutWebstoreBinding((LinearLayout) rootView, binding_commonEmpty,
          commonRecyclerView, headBack, headDiv, headLayer, headMenu, headTitle, root,
          webstoreContainer);
    }
    // Reached only by a break, so id names the lookup that failed. For example, it is head_menu
    // when the menu image is absent, and nothing after it was searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
