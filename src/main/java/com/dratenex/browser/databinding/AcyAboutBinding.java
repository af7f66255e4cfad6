/*
 * Binds the views of the acy_about layout to typed fields. inflate builds the view tree, adds it
 * to the parent only when asked, and passes it to bind. bind looks up each required child by id
 * and either returns a fully populated binding or throws naming the first id it could not find, so
 * every public field is non-null once an instance exists.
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

/**
 * Instances come only from bind, which checks every view before calling the private constructor.
 */
public final class AcyAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView headBack;

  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  /**
   * Same object as rootView, the layout's top-level LinearLayout, exposed as a field under its id.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView tvPrivate;

  @NonNull
  public final TextView tvVersion;

  private AcyAboutBinding(@NonNull LinearLayout rootView, @NonNull ImageView headBack,
      @NonNull View headDiv, @NonNull TextView headTitle, @NonNull LinearLayout root,
      @NonNull TextView tvPrivate, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.root = root;
    this.tvPrivate = tvPrivate;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcyAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcyAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater, so parent only supplies layout params; attaching is
    // done by the addView below. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.acy_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcyAboutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.head_back;
      ImageView headBack = ViewBindings.findChildViewById(rootView, id);
      if (headBack == null) {
        break missingId;
      }

      id = R.id.head_div;
      View headDiv = ViewBindings.findChildViewById(rootView, id);
      if (headDiv == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = ViewBindings.findChildViewById(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      // The root needs no lookup. The cast throws ClassCastException if the layout's top view is
      // not a LinearLayout.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.tv_private;
      TextView tvPrivate = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivate == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      return new AcyAboutBinding((LinearLayout) rootView, headBack, headDiv, headTitle, root,
          tvPrivate, tvVersion);
    }
    // Reached only through break, with id still holding the failed lookup; getResourceName turns
    // it into a readable name such as package:id/head_title for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
