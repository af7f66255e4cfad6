/*
 * Binds the views of the about screen's layout into one object of typed fields. Either inflate
 * overload builds the layout and hands its root to bind. bind looks up each required child by id
 * and builds the object only if every lookup succeeds; a missing one raises a NullPointerException
 * naming its resource. The root must be a LinearLayout, and it serves both as the root and as the
 * container field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.browser.R;

import h5.ViewFinder;

public final class AboutBinding {
  private final LinearLayout rootView;

  /**
   * The same object as rootView, since bind casts the root for both.
   */
  public final LinearLayout container;

  public final ImageView headBack;

  public final View headDiv;

  public final TextView headTitle;

  public final TextView tvPrivate;

  public final TextView tvVersion;

  private AboutBinding(LinearLayout rootView, LinearLayout container,
      ImageView headBack, View headDiv, TextView headTitle,
      TextView tvPrivate, TextView tvVersion) {
    this.rootView = rootView;
    this.container = container;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.tvPrivate = tvPrivate;
    this.tvVersion = tvVersion;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AboutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AboutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout params from it without
    // adding the view. The add is done by hand below, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.acy_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AboutBinding bind(View rootView) {
    // On a missing view the block is left with that view's id in "id".
    int id;
    // Lookups go in id order and stop at the first miss, so if both head_title and tv_version are
    // absent the message names head_title.
    missingId: {
      id = R.id.head_back;
      ImageView headBack = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (headBack == null) {
        break missingId;
      }

      id = R.id.head_div;
      View headDiv = ViewFinder.findChildViewById(rootView, id);
      if (headDiv == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      LinearLayout container = (LinearLayout) rootView;

      id = R.id.tv_private;
      TextView tvPrivate = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvPrivate == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      return new AboutBinding((LinearLayout) rootView, container, headBack, headDiv, headTitle,
          tvPrivate, tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
