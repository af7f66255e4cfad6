/*
 * Wraps the inflated live_preselector tree, a LinearLayout root with one ImageView, five TextViews
 * and a nested LinearLayout container, giving each a typed final field. The inflate overloads
 * create the tree and pass it to bind, which can also be used on its own. bind resolves all seven
 * children by id before constructing anything, so the constructor never gets a partly filled set.
 * The first absent id ends the search with a NullPointerException carrying that id's resource
 * name.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class LivePreselectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dlPerselectorItemLengthIcon;

  @NonNull
  public final TextView liveClear;

  @NonNull
  public final TextView liveContent;

  @NonNull
  public final TextView liveDl;

  /**
   * Held as its own field; liveMrContent is found by a separate search from the root, not through
   * this field.
   */
  @NonNull
  public final LinearLayout liveMrContainer;

  @NonNull
  public final TextView liveMrContent;

  @NonNull
  public final TextView liveTitle;

  private LivePreselectorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dlPerselectorItemLengthIcon, @NonNull TextView liveClear,
      @NonNull TextView liveContent, @NonNull TextView liveDl,
      @NonNull LinearLayout liveMrContainer, @NonNull TextView liveMrContent,
      @NonNull TextView liveTitle) {
    this.rootView = rootView;
    this.dlPerselectorItemLengthIcon = dlPerselectorItemLengthIcon;
    this.liveClear = liveClear;
    this.liveContent = liveContent;
    this.liveDl = liveDl;
    this.liveMrContainer = liveMrContainer;
    this.liveMrContent = liveMrContent;
    this.liveTitle = liveTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LivePreselectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attach, so the caller must add getRoot() to a hierarchy
    // itself if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LivePreselectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_preselector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LivePreselectorBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id to report.
    int id;
    // Every lookup sets id before searching, so the value left after a break is the one not found.
    // Success returns inside the block and never reaches the throw.
    missingId: {
      // First of seven lookups in a fixed order. For example, if live_dl is absent, the search
      // stops at the fourth lookup and the three after it are never tried.
      id = R.id.dl_perselector_item_length_icon;
      ImageView dlPerselectorItemLengthIcon = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorItemLengthIcon == null) {
        break missingId;
      }

      id = R.id.live_clear;
      TextView liveClear = ViewBindings.findChildViewById(rootView, id);
      if (liveClear == null) {
        break missingId;
      }

      id = R.id.live_content;
      TextView liveContent = ViewBindings.findChildViewById(rootView, id);
      if (liveContent == null) {
        break missingId;
      }

      id = R.id.live_dl;
      TextView liveDl = ViewBindings.findChildViewById(rootView, id);
      if (liveDl == null) {
        break missingId;
      }

      id = R.id.live_mr_container;
      LinearLayout liveMrContainer = ViewBindings.findChildViewById(rootView, id);
      if (liveMrContainer == null) {
        break missingId;
      }

      id = R.id.live_mr_content;
      TextView liveMrContent = ViewBindings.findChildViewById(rootView, id);
      if (liveMrContent == null) {
        break missingId;
      }

      id = R.id.live_title;
      TextView liveTitle = ViewBindings.findChildViewById(rootView, id);
      if (liveTitle == null) {
        break missingId;
      }

      return new LivePreselectorBinding((LinearLayout) rootView, dlPerselectorItemLengthIcon,
          liveClear, liveContent, liveDl, liveMrContainer, liveMrContent, liveTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException rather than a resource error. It carries
    // the name from getResourceName, such as package:id/live_title.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
