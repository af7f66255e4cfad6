/*
 * Binds the half-width quick-start ad item, a FrameLayout whose children include a content
 * LinearLayout, two inner FrameLayouts, an icon and two text views. inflate builds the tree and
 * passes it to bind, which finds each child by id in order and throws on the first one it cannot
 * find. The root is exposed twice, through getRoot and through quickStartRoot, and both refer to
 * the same FrameLayout object.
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

public final class QuickStartHalfItemAdBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout quickContent;

  @NonNull
  public final FrameLayout quickContentBgContainer;

  @NonNull
  public final FrameLayout quickStartContainer;

  @NonNull
  public final ImageView quickStartIcon;

  /**
   * This is the root itself, not a child found by id, so it is never missing.
   */
  @NonNull
  public final FrameLayout quickStartRoot;

  @NonNull
  public final TextView quickStartText;

  @NonNull
  public final TextView quickStartTitle;

  private QuickStartHalfItemAdBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout quickContent, @NonNull FrameLayout quickContentBgContainer,
      @NonNull FrameLayout quickStartContainer, @NonNull ImageView quickStartIcon,
      @NonNull FrameLayout quickStartRoot, @NonNull TextView quickStartText,
      @NonNull TextView quickStartTitle) {
    this.rootView = rootView;
    this.quickContent = quickContent;
    this.quickContentBgContainer = quickContentBgContainer;
    this.quickStartContainer = quickStartContainer;
    this.quickStartIcon = quickStartIcon;
    this.quickStartRoot = quickStartRoot;
    this.quickStartText = quickStartText;
    this.quickStartTitle = quickStartTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickStartHalfItemAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickStartHalfItemAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachToParent true needs a non-null parent, since
    // the root is added by hand.
    View root = inflater.inflate(R.layout.quick_start_half_item_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickStartHalfItemAdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.quick_content;
      LinearLayout quickContent = ViewBindings.findChildViewById(rootView, id);
      if (quickContent == null) {
        break missingId;
      }

      id = R.id.quick_content_bg_container;
      FrameLayout quickContentBgContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickContentBgContainer == null) {
        break missingId;
      }

      id = R.id.quick_start_container;
      FrameLayout quickStartContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickStartContainer == null) {
        break missingId;
      }

      id = R.id.quick_start_icon;
      ImageView quickStartIcon = ViewBindings.findChildViewById(rootView, id);
      if (quickStartIcon == null) {
        break missingId;
      }

      // There is no lookup here, because the root plays this role; the root is cast and reused. id
      // stays at quick_start_icon, which does no harm because no break comes before the next
      // assignment.
      FrameLayout quickStartRoot = (FrameLayout) rootView;

      // id is set again here, so a missing text or title view still reports its own id, not the
      // icon's.
      id = R.id.quick_start_text;
      TextView quickStartText = ViewBindings.findChildViewById(rootView, id);
      if (quickStartText == null) {
        break missingId;
      }

      id = R.id.quick_start_title;
      TextView quickStartTitle = ViewBindings.findChildViewById(rootView, id);
      if (quickStartTitle == null) {
        break missingId;
      }

      // The root was already cast once for quickStartRoot, so a root that is not a FrameLayout
      // fails at that earlier cast, before the text lookups run.
      return new QuickStartHalfItemAdBinding((FrameLayout) rootView, quickContent,
          quickContentBgContainer, quickStartContainer, quickStartIcon, quickStartRoot,
          quickStartText, quickStartTitle);
    }
    // For example, if every view up to quick_start_text exists but quick_start_title does not, id
    // holds quick_start_title and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
