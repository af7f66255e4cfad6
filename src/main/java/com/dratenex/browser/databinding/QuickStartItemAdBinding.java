/*
 * Binds the quick_start_item_ad layout, a FrameLayout root with a content column, a background
 * container, an icon and a title, so callers can use typed fields instead of finding views by ID.
 * Both inflate overloads end in bind, which checks five child IDs in a fixed order and throws on
 * the first one absent. Because the constructor is private, every instance has all fields set and
 * non-null.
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

/** A view binding for {@link FrameLayout} */
@SuppressWarnings("unchecked")
public final class QuickStartItemAdBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final LinearLayout quickContent;

  @NonNull public final FrameLayout quickContentBgContainer;

  @NonNull public final FrameLayout quickStartContainer;

  @NonNull public final ImageView quickStartIcon;

  /**
   * Refers to the same view as rootView, because the root carries this ID.
   */
  @NonNull public final FrameLayout quickStartRoot;

  @NonNull public final TextView quickStartTitle;

  private QuickStartItemAdBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout quickContent, @NonNull FrameLayout quickContentBgContainer,
      @NonNull FrameLayout quickStartContainer, @NonNull ImageView quickStartIcon,
      @NonNull FrameLayout quickStartRoot, @NonNull TextView quickStartTitle) {
    this.rootView = rootView;
    this.quickContent = quickContent;
    this.quickContentBgContainer = quickContentBgContainer;
    this.quickStartContainer = quickStartContainer;
    this.quickStartIcon = quickStartIcon;
    this.quickStartRoot = quickStartRoot;
    this.quickStartTitle = quickStartTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickStartItemAdBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's XML layout parameters are dropped and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickStartItemAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView rather than the inflater, so the view is always bound after it
    // has been added; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.quick_start_item_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickStartItemAdBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block means a lookup returned null, and id still holds that lookup's ID,
    // so the error names exactly the first missing view.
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

      // The root is its own quick_start_root view, so a cast replaces a search; this throws
      // ClassCastException if the layout's root is not a FrameLayout.
      FrameLayout quickStartRoot = (FrameLayout) rootView;

      id = R.id.quick_start_title;
      TextView quickStartTitle = ViewBindings.findChildViewById(rootView, id);
      if (quickStartTitle == null) {
        break missingId;
      }

      return new QuickStartItemAdBinding((FrameLayout) rootView, quickContent,
          quickContentBgContainer, quickStartContainer, quickStartIcon, quickStartRoot,
          quickStartTitle);
    }
    // The resource name is resolved only on failure, which keeps the successful path free of
    // resource-name lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
