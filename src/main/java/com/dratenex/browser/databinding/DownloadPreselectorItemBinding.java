/*
 * Binds the download_preselector_item layout, whose root LinearLayout holds ten required child
 * views: five ImageViews, three TextViews, a nested LinearLayout and one untyped View. Instances
 * come only from bind, reached either directly with an inflated view or through either inflate
 * method. Every field is resolved and checked before construction, so callers may use the fields
 * without null checks. The binding holds these view references and no other state.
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

public final class DownloadPreselectorItemBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout; bind casts the incoming view to this type, so a root of
   * another class fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so bind accepts any widget class under div_one as long as the id exists.
   */
  @NonNull
  public final View divOne;

  @NonNull
  public final ImageView dlPerselectorItemDelete;

  @NonNull
  public final ImageView dlPerselectorItemDownload;

  @NonNull
  public final ImageView dlPerselectorItemIcon;

  @NonNull
  public final LinearLayout dlPerselectorItemInfo;

  @NonNull
  public final ImageView dlPerselectorItemLengthIcon;

  @NonNull
  public final TextView dlPerselectorItemLengthText;

  @NonNull
  public final ImageView dlPerselectorItemPlay;

  @NonNull
  public final TextView dlPerselectorItemTitle;

  @NonNull
  public final TextView dlPerselectorItemType;

  private DownloadPreselectorItemBinding(@NonNull LinearLayout rootView, @NonNull View divOne,
      @NonNull ImageView dlPerselectorItemDelete, @NonNull ImageView dlPerselectorItemDownload,
      @NonNull ImageView dlPerselectorItemIcon, @NonNull LinearLayout dlPerselectorItemInfo,
      @NonNull ImageView dlPerselectorItemLengthIcon, @NonNull TextView dlPerselectorItemLengthText,
      @NonNull ImageView dlPerselectorItemPlay, @NonNull TextView dlPerselectorItemTitle,
      @NonNull TextView dlPerselectorItemType) {
    this.rootView = rootView;
    this.divOne = divOne;
    this.dlPerselectorItemDelete = dlPerselectorItemDelete;
    this.dlPerselectorItemDownload = dlPerselectorItemDownload;
    this.dlPerselectorItemIcon = dlPerselectorItemIcon;
    this.dlPerselectorItemInfo = dlPerselectorItemInfo;
    this.dlPerselectorItemLengthIcon = dlPerselectorItemLengthIcon;
    this.dlPerselectorItemLengthText = dlPerselectorItemLengthText;
    this.dlPerselectorItemPlay = dlPerselectorItemPlay;
    this.dlPerselectorItemTitle = dlPerselectorItemTitle;
    this.dlPerselectorItemType = dlPerselectorItemType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadPreselectorItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching; the root is inflated
    // without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadPreselectorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching happens through addView only when asked, and that
    // call needs a non-null parent.
    View root = inflater.inflate(R.layout.download_preselector_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadPreselectorItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      id = R.id.div_one;
      View divOne = ViewBindings.findChildViewById(rootView, id);
      if (divOne == null) {
        break missingId;
      }

      id = R.id.dl_perselector_item_delete;
      // findChildViewById is generic, so the type of each local decides the cast. A view of a
      // non-matching class under an id, such as a TextView at dl_perselector_item_delete, throws
      // ClassCastException here rather than reaching the missing-id report.
      ImageView dlPerselectorItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorItemDelete == null) {
        break missingId;
      }

      id = R.id.dl_perselector_item_download;
      ImageView dlPerselectorItemDownload = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorItemDownload == null) {
        break missingId;
      }

      id = R.id.dl_perselector_item_icon;
      ImageView dlPerselectorItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorItemIcon == null) {
        break missingId;
      }

      id = R.id.dl_perselector_item_info;
      LinearLayout dlPerselectorItemInfo = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorItemInfo == null) {
        break missingId;
      }

      id = R.id.dl_perselector_item_length_icon;
      ImageView dlPerselectorItemLengthIcon = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorItemLengthIcon == null) {
        break missingId;
      }

      id = R.id.dl_perselector_item_length_text;
      TextView dlPerselectorItemLengthText = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorItemLengthText == null) {
        break missingId;
      }

      id = R.id.dl_perselector_item_play;
      ImageView dlPerselectorItemPlay = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorItemPlay == null) {
        break missingId;
      }

      id = R.id.dl_perselector_item_title;
      TextView dlPerselectorItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorItemTitle == null) {
        break missingId;
      }

      id = R.id.dl_perselector_item_type;
      TextView dlPerselectorItemType = ViewBindings.findChildViewById(rootView, id);
      if (dlPerselectorItemType == null) {
        break missingId;
      }

      return new DownloadPreselectorItemBinding((LinearLayout) rootView, divOne,
          dlPerselectorItemDelete, dlPerselectorItemDownload, dlPerselectorItemIcon,
          dlPerselectorItemInfo, dlPerselectorItemLengthIcon, dlPerselectorItemLengthText,
          dlPerselectorItemPlay, dlPerselectorItemTitle, dlPerselectorItemType);
    }
    // Turns the failing id back into its full resource name for the message, for example one
    // ending in id/dl_perselector_item_play when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
