/*
 * Wraps the inflated layout_guide_use tree, a FrameLayout root holding four guide point views and
 * a ViewPager, in an object whose final fields hold each child. Either inflate overload builds the
 * tree and ends in bind, and bind can also be called on a tree inflated elsewhere. bind looks up
 * every child before building the object, so a returned binding never has a null field. The first
 * absent id stops the work with a NullPointerException naming that id.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.dratenex.browser.R;

public final class LayoutGuideUseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View guidePointFour;

  @NonNull
  public final View guidePointOne;

  @NonNull
  public final View guidePointThree;

  @NonNull
  public final View guidePointTwo;

  @NonNull
  public final ViewPager viewpager;

  private LayoutGuideUseBinding(@NonNull FrameLayout rootView, @NonNull View guidePointFour,
      @NonNull View guidePointOne, @NonNull View guidePointThree, @NonNull View guidePointTwo,
      @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.guidePointFour = guidePointFour;
    this.guidePointOne = guidePointOne;
    this.guidePointThree = guidePointThree;
    this.guidePointTwo = guidePointTwo;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGuideUseBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGuideUseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only so the root's layout params suit it. Attaching is
    // always false here and is done by addView when asked, so bind runs on the same root either
    // way. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_guide_use, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGuideUseBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id to report.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the id that was not
    // found. Success returns inside the block, so the code after it runs only on failure.
    missingId: {
      // Lookups run in a fixed order and stop at the first miss. For example, if guide_point_one
      // and viewpager are both absent, the message names guide_point_one and viewpager is never
      // searched.
      id = R.id.guide_point_Four;
      View guidePointFour = ViewBindings.findChildViewById(rootView, id);
      if (guidePointFour == null) {
        break missingId;
      }

      id = R.id.guide_point_one;
      View guidePointOne = ViewBindings.findChildViewById(rootView, id);
      if (guidePointOne == null) {
        break missingId;
      }

      id = R.id.guide_point_three;
      View guidePointThree = ViewBindings.findChildViewById(rootView, id);
      if (guidePointThree == null) {
        break missingId;
      }

      id = R.id.guide_point_two;
      View guidePointTwo = ViewBindings.findChildViewById(rootView, id);
      if (guidePointTwo == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      return new LayoutGuideUseBinding((FrameLayout) rootView, guidePointFour, guidePointOne,
          guidePointThree, guidePointTwo, viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
