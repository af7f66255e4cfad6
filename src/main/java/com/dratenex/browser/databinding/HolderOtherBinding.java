/*
 * Wraps R.layout.holder_other. The inflate overloads build the tree and pass its FrameLayout root
 * to bind. bind finds seven required child views by id and stores them with the root in final
 * fields. A missing child stops binding with a NullPointerException naming the first absent id in
 * lookup order.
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

public final class HolderOtherBinding implements ViewBinding {
  /**
   * Handed back by getRoot; bind casts the incoming view to FrameLayout before storing it here.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as a plain View, so any view class under div_one satisfies the lookup.
   */
  @NonNull
  public final View divOne;

  @NonNull
  public final LinearLayout otherContainer;

  @NonNull
  public final TextView otherDate;

  @NonNull
  public final TextView otherLength;

  @NonNull
  public final ImageView otherMenu;

  @NonNull
  public final TextView otherName;

  @NonNull
  public final ImageView otherSelect;

  private HolderOtherBinding(@NonNull FrameLayout rootView, @NonNull View divOne,
      @NonNull LinearLayout otherContainer, @NonNull TextView otherDate,
      @NonNull TextView otherLength, @NonNull ImageView otherMenu, @NonNull TextView otherName,
      @NonNull ImageView otherSelect) {
    this.rootView = rootView;
    this.divOne = divOne;
    this.otherContainer = otherContainer;
    this.otherDate = otherDate;
    this.otherLength = otherLength;
    this.otherMenu = otherMenu;
    this.otherName = otherName;
    this.otherSelect = otherSelect;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HolderOtherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HolderOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches. When attachToParent is true the root is added
    // explicitly, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.holder_other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HolderOtherBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A null lookup breaks out here with id holding the id just searched. Reaching the end of the
    // block means every field was found and the method has already returned.
    missingId: {
      id = R.id.div_one;
      // findChildViewById searches rootView's descendants only and gives null when none has the
      // id.
      View divOne = ViewBindings.findChildViewById(rootView, id);
      if (divOne == null) {
        break missingId;
      }

      id = R.id.other_container;
      LinearLayout otherContainer = ViewBindings.findChildViewById(rootView, id);
      if (otherContainer == null) {
        break missingId;
      }

      id = R.id.other_date;
      TextView otherDate = ViewBindings.findChildViewById(rootView, id);
      if (otherDate == null) {
        break missingId;
      }

      id = R.id.other_length;
      TextView otherLength = ViewBindings.findChildViewById(rootView, id);
      if (otherLength == null) {
        break missingId;
      }

      id = R.id.other_menu;
      ImageView otherMenu = ViewBindings.findChildViewById(rootView, id);
      if (otherMenu == null) {
        break missingId;
      }

      id = R.id.other_name;
      TextView otherName = ViewBindings.findChildViewById(rootView, id);
      if (otherName == null) {
        break missingId;
      }

      id = R.id.other_select;
      ImageView otherSelect = ViewBindings.findChildViewById(rootView, id);
      if (otherSelect == null) {
        break missingId;
      }

      return new HolderOtherBinding((FrameLayout) rootView, divOne, otherContainer, otherDate,
          otherLength, otherMenu, otherName, otherSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName, such as
    // com.dratenex.browser:id/other_menu when other_menu is the first id not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
