/*
 * Keeps typed references to the views of the quick_start_half_item layout, whose FrameLayout root
 * holds a content column, a background container, an icon, a title, a text and two image views.
 * Callers can then reach these views without repeated ID lookups. The inflate overloads build the
 * tree from the layout resource and pass it to bind. bind resolves each child by ID and either
 * returns a complete instance or throws on the first view it cannot find. After construction every
 * field is final and non-null.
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
public final class QuickStartHalfItemBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, as the ViewBinding interface requires; it is the same object as
   * quickStartRoot.
   */
  @NonNull private final FrameLayout rootView;

  @NonNull public final LinearLayout quickContent;

  @NonNull public final FrameLayout quickContentBgContainer;

  @NonNull public final FrameLayout quickStartContainer;

  @NonNull public final ImageView quickStartDeler;

  @NonNull public final ImageView quickStartEditor;

  @NonNull public final ImageView quickStartIcon;

  @NonNull public final FrameLayout quickStartRoot;

  @NonNull public final TextView quickStartText;

  @NonNull public final TextView quickStartTitle;

  /**
   * Private so that only bind creates instances, which ensures each argument was found before it
   * is stored.
   */
  private QuickStartHalfItemBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout quickContent, @NonNull FrameLayout quickContentBgContainer,
      @NonNull FrameLayout quickStartContainer, @NonNull ImageView quickStartDeler,
      @NonNull ImageView quickStartEditor, @NonNull ImageView quickStartIcon,
      @NonNull FrameLayout quickStartRoot, @NonNull TextView quickStartText,
      @NonNull TextView quickStartTitle) {
    this.rootView = rootView;
    this.quickContent = quickContent;
    this.quickContentBgContainer = quickContentBgContainer;
    this.quickStartContainer = quickStartContainer;
    this.quickStartDeler = quickStartDeler;
    this.quickStartEditor = quickStartEditor;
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
  public static QuickStartHalfItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the layout parameters the root declares in XML; use the
    // three-argument overload when they matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickStartHalfItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach; parent is passed only so the root's layout parameters
    // are built for it, and attaching is done by addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.quick_start_half_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickStartHalfItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first view
    // that was not found in this order, and control skips to the throw after the block.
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

      id = R.id.quick_start_deler;
      ImageView quickStartDeler = ViewBindings.findChildViewById(rootView, id);
      if (quickStartDeler == null) {
        break missingId;
      }

      id = R.id.quick_start_editor;
      ImageView quickStartEditor = ViewBindings.findChildViewById(rootView, id);
      if (quickStartEditor == null) {
        break missingId;
      }

      id = R.id.quick_start_icon;
      ImageView quickStartIcon = ViewBindings.findChildViewById(rootView, id);
      if (quickStartIcon == null) {
        break missingId;
      }

      // The quick_start_root ID names the inflated root itself, so it is taken by casting rootView
      // rather than by a child lookup; a root that is not a FrameLayout fails here with
      // ClassCastException.
      FrameLayout quickStartRoot = (FrameLayout) rootView;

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

      return new QuickStartHalfItemBinding((FrameLayout) rootView, quickContent,
          quickContentBgContainer, quickStartContainer, quickStartDeler, quickStartEditor,
          quickStartIcon, quickStartRoot, quickStartText, quickStartTitle);
    }
    // Reached only through a break; turning the numeric ID into its resource name makes the
    // message name the missing view, so a layout without quick_start_text reports that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
