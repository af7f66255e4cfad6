/*
 * Binds the half-width quick-start add item, a FrameLayout with two line views, a container
 * FrameLayout and a content LinearLayout. inflate builds the tree and passes it to bind, which
 * finds the four children by id, reuses the root itself as quickStartRoot, and throws naming the
 * first id it cannot find.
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

public final class QuickStartHalfItemAddBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The line is typed as a plain View, so any widget with the horizontal_line id passes the
   * lookup.
   */
  @NonNull
  public final View horizontalLine;

  @NonNull
  public final FrameLayout quickAddContainer;

  @NonNull
  public final LinearLayout quickContent;

  @NonNull
  public final FrameLayout quickStartRoot;

  @NonNull
  public final View vertikalLine;

  private QuickStartHalfItemAddBinding(@NonNull FrameLayout rootView,
      @NonNull View horizontalLine, @NonNull FrameLayout quickAddContainer,
      @NonNull LinearLayout quickContent, @NonNull FrameLayout quickStartRoot,
      @NonNull View vertikalLine) {
    this.rootView = rootView;
    this.horizontalLine = horizontalLine;
    this.quickAddContainer = quickAddContainer;
    this.quickContent = quickContent;
    this.quickStartRoot = quickStartRoot;
    this.vertikalLine = vertikalLine;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickStartHalfItemAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickStartHalfItemAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attachToParent true needs a non-null parent,
    // since the root is added by hand.
    View root = inflater.inflate(R.layout.quick_start_half_item_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickStartHalfItemAddBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.horizontal_line;
      View horizontalLine = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLine == null) {
        break missingId;
      }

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

      // The root is reused without a lookup, so getRoot and quickStartRoot return the same object.
      // A root that is not a FrameLayout throws ClassCastException here, before vertikal_line is
      // checked.
      FrameLayout quickStartRoot = (FrameLayout) rootView;

      id = R.id.vertikal_line;
      View vertikalLine = ViewBindings.findChildViewById(rootView, id);
      if (vertikalLine == null) {
        break missingId;
      }

      return new QuickStartHalfItemAddBinding((FrameLayout) rootView, horizontalLine,
          quickAddContainer, quickContent, quickStartRoot, vertikalLine);
    }
    // For example, if the lines, the container and the content are found but vertikal_line is not,
    // id holds vertikal_line and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
