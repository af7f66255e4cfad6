/*
 * Gives typed access to the live_render layout, a FrameLayout root holding one TextureRenderView
 * with id render. Both inflate overloads build the view tree and hand its root to bind. bind can
 * also be called on a tree that was already inflated from this layout.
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

import com.dratenex.browser.R;

import belderio.media.TextureRenderView;

public final class LiveRenderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextureRenderView render;

  private LiveRenderBinding(@NonNull FrameLayout rootView, @NonNull TextureRenderView render) {
    this.rootView = rootView;
    this.render = render;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveRenderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveRenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left to the explicit addView below, which throws if attachToParent is true while parent is
    // null.
    View root = inflater.inflate(R.layout.live_render, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveRenderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.render;
      TextureRenderView render = ViewBindings.findChildViewById(rootView, id);
      // A missing render child leaves the block with id still set to R.id.render, so the error
      // below names that view.
      if (render == null) {
        break missingId;
      }

      // The cast needs the layout root to be a FrameLayout; any other root type fails here with
      // ClassCastException.
      return new LiveRenderBinding((FrameLayout) rootView, render);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
