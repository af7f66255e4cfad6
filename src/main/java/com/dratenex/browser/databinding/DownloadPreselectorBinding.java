/*
 * Exposes the download_preselector layout through typed fields: a root LinearLayout holding three
 * TextViews and a RecyclerView. Callers either inflate the layout with one of the two inflate
 * methods, both of which finish in bind, or hand an already inflated view to bind directly. bind
 * resolves every child before the private constructor runs, so any instance it returns carries no
 * null view. A layout lacking one of the ids fails at bind time instead of at first use.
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

public final class DownloadPreselectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dlPerselectorClear;

  @NonNull
  public final TextView dlPerselectorClose;

  @NonNull
  public final RecyclerView dlPerselectorRecyclerview;

  @NonNull
  public final TextView dlPerselectorTitle;

  private DownloadPreselectorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dlPerselectorClear, @NonNull TextView dlPerselectorClose,
      @NonNull RecyclerView dlPerselectorRecyclerview, @NonNull TextView dlPerselectorTitle) {
    this.rootView = rootView;
    this.dlPerselectorClear = dlPerselectorClear;
    this.dlPerselectorClose = dlPerselectorClose;
    this.dlPerselectorRecyclerview = dlPerselectorRecyclerview;
    this.dlPerselectorTitle = dlPerselectorTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadPreselectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadPreselectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater; the view is added by hand below, while parent
    // still supplies layout params. When attachToParent is true, parent must be non-null, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.download_preselector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadPreselectorBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // id is assigned before each lookup, so after a break it names the view that failed. If both
    // the clear and title views are absent, the message names dl_perselector_clear because it is
    // checked first.
    missingId: {
      id = R.id.dl_perselector_clear;
      TextView dlPerselectorClear = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorClear == null) {
        break missingId;
      }

      id = R.id.dl_perselector_close;
      TextView dlPerselectorClose = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorClose == null) {
        break missingId;
      }

      id = R.id.dl_perselector_recyclerview;
      RecyclerView dlPerselectorRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorRecyclerview == null) {
        break missingId;
      }

      id = R.id.dl_perselector_title;
      TextView dlPerselectorTitle = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorTitle == null) {
        break missingId;
      }

      return new DownloadPreselectorBinding((LinearLayout) rootView, dlPerselectorClear,
          dlPerselectorClose, dlPerselectorRecyclerview, dlPerselectorTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
