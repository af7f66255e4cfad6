/*
 * Collects the views of the acy_main layout, rooted at a ConstraintLayout, into final public
 * fields, including the project's HomeScrollFrameLayout and SearchLayer views. inflate creates the
 * view tree detached, optionally adds it to a parent, and passes it to bind. bind checks each
 * required id in turn and either returns a fully populated binding or throws on the first absent
 * view. Callers reach the top view through getRoot or the equivalent root1 field.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;
import com.dratenex.browser.layer.HomeScrollFrameLayout;
import com.dratenex.browser.layer.SearchLayer;

public final class AcyMainBinding implements ViewBinding {
  /**
   * Same object as root1; getRoot returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adviewParent;

  @NonNull
  public final LinearLayout btnGuide;

  @NonNull
  public final HomeScrollFrameLayout content;

  @NonNull
  public final FrameLayout forceUpdate;

  @NonNull
  public final TextView forceUpdateContent;

  @NonNull
  public final FrameLayout mutilRoot;

  /**
   * Unlike root in the other bindings here, this is a child FrameLayout with id root, not the
   * layout's top view, which is root1.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ConstraintLayout root1;

  @NonNull
  public final SearchLayer search;

  private AcyMainBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout adviewParent,
      @NonNull LinearLayout btnGuide, @NonNull HomeScrollFrameLayout content,
      @NonNull FrameLayout forceUpdate, @NonNull TextView forceUpdateContent,
      @NonNull FrameLayout mutilRoot, @NonNull FrameLayout root, @NonNull ConstraintLayout root1,
      @NonNull SearchLayer search) {
    this.rootView = rootView;
    this.adviewParent = adviewParent;
    this.btnGuide = btnGuide;
    this.content = content;
    this.forceUpdate = forceUpdate;
    this.forceUpdateContent = forceUpdateContent;
    this.mutilRoot = mutilRoot;
    this.root = root;
    this.root1 = root1;
    this.search = search;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcyMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcyMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps inflate from attaching, so parent only contributes layout params.
    // Attachment, if asked for, is done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.acy_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcyMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order shown and only the first missing id is reported, so a layout
      // lacking both adview_parent and search names adview_parent.
      id = R.id.adview_parent;
      LinearLayout adviewParent = ViewBindings.findChildViewById(rootView, id);
      if (adviewParent == null) {
        break missingId;
      }

      id = R.id.btn_guide;
      LinearLayout btnGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnGuide == null) {
        break missingId;
      }

      id = R.id.content;
      HomeScrollFrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.force_update;
      FrameLayout forceUpdate = ViewBindings.findChildViewById(rootView, id);
      if (forceUpdate == null) {
        break missingId;
      }

      id = R.id.force_update_content;
      TextView forceUpdateContent = ViewBindings.findChildViewById(rootView, id);
      if (forceUpdateContent == null) {
        break missingId;
      }

      id = R.id.mutil_root;
      FrameLayout mutilRoot = ViewBindings.findChildViewById(rootView, id);
      if (mutilRoot == null) {
        break missingId;
      }

      // findChildViewById does not match rootView itself, so this lookup needs a descendant whose
      // id is root. It fails if only the top view carries that id.
      id = R.id.root;
      FrameLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      // Obtained by cast because the top view is never found by lookup. This cast comes before the
      // search check, so a root that is not a ConstraintLayout throws ClassCastException first.
      ConstraintLayout root1 = (ConstraintLayout) rootView;

      id = R.id.search;
      SearchLayer search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      return new AcyMainBinding((ConstraintLayout) rootView, adviewParent, btnGuide, content,
          forceUpdate, forceUpdateContent, mutilRoot, root, root1, search);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
