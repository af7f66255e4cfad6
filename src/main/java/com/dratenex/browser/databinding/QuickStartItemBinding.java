/*
 * Keeps typed references to the quick_start_item layout, a FrameLayout root with a content column,
 * a background container, an icon, a title and two image views. Unlike the half item there is no
 * text view. The inflate overloads create the view tree and delegate to bind, which resolves the
 * seven children in a fixed order. bind produces an instance only when all seven are present;
 * otherwise it throws a NullPointerException naming the first one missing. All fields are final
 * and non-null once construction completes.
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
public final class QuickStartItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; also stored as quickStartRoot, since the layout's root carries that ID.
   */
  @NonNull private final FrameLayout rootView;

  @NonNull public final LinearLayout quickContent;

  @NonNull public final FrameLayout quickContentBgContainer;

  @NonNull public final FrameLayout quickStartContainer;

  @NonNull public final ImageView quickStartDeler;

  @NonNull public final ImageView quickStartEditor;

  @NonNull public final ImageView quickStartIcon;

  @NonNull public final FrameLayout quickStartRoot;

  @NonNull public final TextView quickStartTitle;

  /**
   * Reachable only from bind, so no field can be null after construction.
   */
  private QuickStartItemBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout quickContent,
      @NonNull FrameLayout quickContentBgContainer, @NonNull FrameLayout quickStartContainer,
      @NonNull ImageView quickStartDeler, @NonNull ImageView quickStartEditor,
      @NonNull ImageView quickStartIcon, @NonNull FrameLayout quickStartRoot,
      @NonNull TextView quickStartTitle) {
    this.rootView = rootView;
    this.quickContent = quickContent;
    this.quickContentBgContainer = quickContentBgContainer;
    this.quickStartContainer = quickStartContainer;
    this.quickStartDeler = quickStartDeler;
    this.quickStartEditor = quickStartEditor;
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
  public static QuickStartItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that inflates a detached root with no parent, so the XML layout parameters
    // of the root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickStartItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation rather than through the inflater, so the
    // returned binding is the same whether or not the view was added; a null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.quick_start_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickStartItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single exit for every failed lookup: id is assigned before each
    // search, so at the throw it identifies the first ID in this sequence whose view was not
    // found.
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

      // No search is needed for the root's own ID; the cast fails with ClassCastException if the
      // layout root is not a FrameLayout.
      FrameLayout quickStartRoot = (FrameLayout) rootView;

      id = R.id.quick_start_title;
      TextView quickStartTitle = ViewBindings.findChildViewById(rootView, id);
      if (quickStartTitle == null) {
        break missingId;
      }

      return new QuickStartItemBinding((FrameLayout) rootView, quickContent, quickContentBgContainer,
          quickStartContainer, quickStartDeler, quickStartEditor, quickStartIcon, quickStartRoot,
          quickStartTitle);
    }
    // Only reached after a break; converting id to its resource name turns a missing
    // quick_start_icon, for example, into a message that names it rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
