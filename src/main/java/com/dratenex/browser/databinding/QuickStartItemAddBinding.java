/*
 * Binds the quick_start_item_add layout, whose FrameLayout root holds an add container and a
 * content column. inflate builds the tree and bind looks up both children by ID, returning an
 * instance only when both are present and throwing otherwise.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

/** A view binding for {@link FrameLayout} */
@SuppressWarnings("unchecked")
public final class QuickStartItemAddBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final FrameLayout quickAddContainer;

  @NonNull public final LinearLayout quickContent;

  /**
   * The root view under its layout ID; it is the same object as rootView.
   */
  @NonNull public final FrameLayout quickStartRoot;

  private QuickStartItemAddBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout quickAddContainer, @NonNull LinearLayout quickContent,
      @NonNull FrameLayout quickStartRoot) {
    this.rootView = rootView;
    this.quickAddContainer = quickAddContainer;
    this.quickContent = quickContent;
    this.quickStartRoot = quickStartRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickStartItemAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickStartItemAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here; adding to it happens on the next line
    // when requested, so a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.quick_start_item_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickStartItemAddBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when quick_add_container is missing the message names it,
    // even if quick_content is also absent.
    missingId: {
      id = R.id.quick_add_container;
      FrameLayout quickAddContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickAddContainer == null) {
        break missingId;
      }

      id = R.id.quick_content;
      LinearLayout quickContent = ViewBindings.findChildViewById(rootView, id);
      if (quickContent == null) {
        break missingId;
      }

      // Taken by casting rather than by lookup, because this ID belongs to the root itself.
      FrameLayout quickStartRoot = (FrameLayout) rootView;

      return new QuickStartItemAddBinding((FrameLayout) rootView, quickAddContainer, quickContent,
          quickStartRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
