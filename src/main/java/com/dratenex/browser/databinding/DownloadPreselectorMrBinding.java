/*
 * Wraps the download_preselector_mr layout, a root LinearLayout with a RecyclerView and a title
 * TextView. Both inflate methods end in bind, and bind is the only caller of the private
 * constructor, so each returned instance holds two non-null children.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class DownloadPreselectorMrBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView dlPerselectorMrRecyclerview;

  @NonNull
  public final TextView dlPerselectorMrTitle;

  private DownloadPreselectorMrBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView dlPerselectorMrRecyclerview, @NonNull TextView dlPerselectorMrTitle) {
    this.rootView = rootView;
    this.dlPerselectorMrRecyclerview = dlPerselectorMrRecyclerview;
    this.dlPerselectorMrTitle = dlPerselectorMrTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadPreselectorMrBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadPreselectorMrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below rather than by the inflater; it requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.download_preselector_mr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadPreselectorMrBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // The RecyclerView is checked before the title, so when both ids are missing the exception
    // names dl_perselector_mr_recyclerview.
    missingId: {
      id = R.id.dl_perselector_mr_recyclerview;
      RecyclerView dlPerselectorMrRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorMrRecyclerview == null) {
        break missingId;
      }

      id = R.id.dl_perselector_mr_title;
      TextView dlPerselectorMrTitle = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorMrTitle == null) {
        break missingId;
      }

      // Casting to LinearLayout throws ClassCastException if the given root is some other view
      // class.
      return new DownloadPreselectorMrBinding((LinearLayout) rootView, dlPerselectorMrRecyclerview,
          dlPerselectorMrTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
