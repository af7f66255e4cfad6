/*
 * Wraps the inflated layout_guide_use_item tree, a FrameLayout root with three ImageViews and two
 * TextViews, so callers reach each child through a typed final field. inflate builds the tree and
 * hands it to bind, and bind can also be used alone on an existing tree. All five children are
 * required: bind returns only after finding every one. Otherwise it throws a NullPointerException
 * naming the first missing id.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class LayoutGuideUseItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView guideArrowLeft;

  @NonNull
  public final ImageView guideArrowRight;

  @NonNull
  public final ImageView guideImage;

  @NonNull
  public final TextView guideOver;

  @NonNull
  public final TextView guideText;

  private LayoutGuideUseItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView guideArrowLeft, @NonNull ImageView guideArrowRight,
      @NonNull ImageView guideImage, @NonNull TextView guideOver, @NonNull TextView guideText) {
    this.rootView = rootView;
    this.guideArrowLeft = guideArrowLeft;
    this.guideArrowRight = guideArrowRight;
    this.guideImage = guideImage;
    this.guideOver = guideOver;
    this.guideText = guideText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGuideUseItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, so the returned root is not yet in any
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGuideUseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_guide_use_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGuideUseItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id to report.
    int id;
    missingId: {
      id = R.id.guide_arrow_left;
      // The lookup is generic, so its result is assigned as ImageView with no visible cast. A view
      // with this id but of another type fails with ClassCastException at this assignment and
      // never reaches the null check.
      ImageView guideArrowLeft = ViewBindings.findChildViewById(rootView, id);
      if (guideArrowLeft == null) {
        break missingId;
      }

      id = R.id.guide_arrow_right;
      ImageView guideArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (guideArrowRight == null) {
        break missingId;
      }

      id = R.id.guide_image;
      ImageView guideImage = ViewBindings.findChildViewById(rootView, id);
      if (guideImage == null) {
        break missingId;
      }

      id = R.id.guide_over;
      TextView guideOver = ViewBindings.findChildViewById(rootView, id);
      if (guideOver == null) {
        break missingId;
      }

      id = R.id.guide_text;
      TextView guideText = ViewBindings.findChildViewById(rootView, id);
      if (guideText == null) {
        break missingId;
      }

      // The root cast runs only after all five lookups succeed. A root that is not a FrameLayout
      // throws ClassCastException here rather than the missing-view error.
      return new LayoutGuideUseItemBinding((FrameLayout) rootView, guideArrowLeft, guideArrowRight,
          guideImage, guideOver, guideText);
    }
    // getResourceName expands the int id to its full package:id/entry name, giving a message such
    // as "Missing required view with ID: package:id/guide_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
