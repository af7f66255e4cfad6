/*
 * Holds typed references to the views of the acy_live layout, a LinearLayout root with header,
 * list, container and bottom bar children. Callers get an instance either from inflate, which
 * builds the layout and then delegates to bind, or from bind on a view tree they already have.
 * bind resolves each child by id once, so later access through the public fields needs no lookups.
 * It fails fast on the first missing id rather than returning a partly filled object.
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

public final class AcyLiveBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as the public root field, since bind passes the
   * cast root view for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView headBack;

  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout root;

  private AcyLiveBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout bottomBar,
      @NonNull FrameLayout container, @NonNull ImageView headBack, @NonNull View headDiv,
      @NonNull TextView headTitle, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.container = container;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.recyclerView = recyclerView;
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcyLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcyLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards lets parent supply layout params
    // while the binding still gets the inflated root itself. With attachToParent true and a null
    // parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.acy_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcyLiveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_bar;
      FrameLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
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

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is taken by cast rather than by lookup, because findChildViewById searches only
      // below rootView. A root that is not a LinearLayout throws ClassCastException here.
      LinearLayout root = (LinearLayout) rootView;

      return new AcyLiveBinding((LinearLayout) rootView, bottomBar, container, headBack, headDiv,
          headTitle, recyclerView, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
