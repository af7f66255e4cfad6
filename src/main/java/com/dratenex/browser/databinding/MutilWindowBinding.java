/*
 * Binds the mutil_window layout, whose LinearLayout root contains two FrameLayouts, two
 * ImageViews, a plain View and a RecyclerView. bind looks these up by id in declaration order.
 * Both inflate overloads go through bind, which fails fast with a NullPointerException naming the
 * first absent id, so a returned instance has every field non-null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class MutilWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout mutilBottomBar;

  @NonNull
  public final FrameLayout mutilBtnAdd;

  @NonNull
  public final ImageView mutilBtnClear;

  @NonNull
  public final ImageView mutilBtnClose;

  /**
   * Typed as plain View, so any widget class in the layout satisfies this lookup.
   */
  @NonNull
  public final View mutilDiv;

  /**
   * Nothing here sets an adapter or layout manager on this RecyclerView.
   */
  @NonNull
  public final RecyclerView mutilList;

  @NonNull
  public final LinearLayout mutilWindowRoot;

  private MutilWindowBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout mutilBottomBar, @NonNull FrameLayout mutilBtnAdd,
      @NonNull ImageView mutilBtnClear, @NonNull ImageView mutilBtnClose, @NonNull View mutilDiv,
      @NonNull RecyclerView mutilList, @NonNull LinearLayout mutilWindowRoot) {
    this.rootView = rootView;
    this.mutilBottomBar = mutilBottomBar;
    this.mutilBtnAdd = mutilBtnAdd;
    this.mutilBtnClear = mutilBtnClear;
    this.mutilBtnClose = mutilBtnClose;
    this.mutilDiv = mutilDiv;
    this.mutilList = mutilList;
    this.mutilWindowRoot = mutilWindowRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MutilWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MutilWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the LinearLayout root, not parent;
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.mutil_window, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which therefore requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MutilWindowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // For example, if mutil_div is absent, the four earlier lookups succeed and id is then
    // R.id.mutil_div. The break lands on the throw with that id, leaving mutil_list unchecked.
    missingId: {
      id = R.id.mutil_bottom_bar;
      FrameLayout mutilBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (mutilBottomBar == null) {
        break missingId;
      }

      id = R.id.mutil_btn_add;
      FrameLayout mutilBtnAdd = ViewBindings.findChildViewById(rootView, id);
      if (mutilBtnAdd == null) {
        break missingId;
      }

      id = R.id.mutil_btn_clear;
      ImageView mutilBtnClear = ViewBindings.findChildViewById(rootView, id);
      if (mutilBtnClear == null) {
        break missingId;
      }

      id = R.id.mutil_btn_close;
      ImageView mutilBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (mutilBtnClose == null) {
        break missingId;
      }

      id = R.id.mutil_div;
      View mutilDiv = ViewBindings.findChildViewById(rootView, id);
      if (mutilDiv == null) {
        break missingId;
      }

      id = R.id.mutil_list;
      RecyclerView mutilList = ViewBindings.findChildViewById(rootView, id);
      if (mutilList == null) {
        break missingId;
      }

      // No lookup is needed: mutilWindowRoot is the root view itself cast to LinearLayout, so it
      // and getRoot return the same object.
      LinearLayout mutilWindowRoot = (LinearLayout) rootView;

      return new MutilWindowBinding((LinearLayout) rootView, mutilBottomBar, mutilBtnAdd,
          mutilBtnClear, mutilBtnClose, mutilDiv, mutilList, mutilWindowRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
