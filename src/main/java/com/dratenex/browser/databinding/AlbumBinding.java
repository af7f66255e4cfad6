/*
 * Gives typed access to the five views of the album layout under its FrameLayout root: an
 * RTLViewpage, three ImageViews and a LinearLayout. The inflate overloads build the view tree and
 * pass its root to bind. bind looks up the five views in a fixed order and returns a binding
 * holding all of them, or throws naming the first one it could not find. The fields are final and
 * set once, so a binding always refers to the tree it was built from.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;
import com.dratenex.browser.widget.RTLViewpage;

public final class AlbumBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RTLViewpage albumViewpager;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnDel;

  @NonNull
  public final ImageView btnShare;

  @NonNull
  public final LinearLayout container;

  private AlbumBinding(@NonNull final FrameLayout rootView,
      @NonNull final RTLViewpage albumViewpager, @NonNull final ImageView btnBack,
      @NonNull final ImageView btnDel, @NonNull final ImageView btnShare,
      @NonNull final LinearLayout container) {
    this.rootView = rootView;
    this.albumViewpager = albumViewpager;
    this.btnBack = btnBack;
    this.btnDel = btnDel;
    this.btnShare = btnShare;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumBinding inflate(@NonNull final LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout parameters and stays detached until
    // the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing attachToRoot false makes inflate return the layout root itself, which bind needs.
    // With true, inflate would return the parent instead.
    final View root = inflater.inflate(R.layout.album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumBinding bind(@NonNull final View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.album_viewpager;
      final RTLViewpage albumViewpager = ViewBindings.findChildViewById(rootView, id);
      if (albumViewpager == null) {
        break missingId;
      }

      id = R.id.btn_back;
      final ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_del;
      final ImageView btnDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDel == null) {
        break missingId;
      }

      id = R.id.btn_share;
      final ImageView btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.container;
      final LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      return new AlbumBinding((FrameLayout) rootView, albumViewpager, btnBack, btnDel, btnShare,
          container);
    }
    // Example: if album_viewpager and btn_back are found but btn_del is not, id still holds
    // R.id.btn_del, so the message names it. The btn_share and container lookups never run.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
