/*
 * Wraps the view tree of R.layout.holder_live. Both inflate overloads end in bind, which looks up
 * fourteen required child views by id in a fixed order. It then either builds an instance through
 * the private constructor, holding those views and the FrameLayout root in final fields, or throws
 * naming the first id it could not find. Nothing changes after construction, so one instance stays
 * tied to one view tree.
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
import com.dratenex.browser.widget.ProgressBar;

public final class HolderLiveBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same view passed to bind, cast to FrameLayout, so a layout
   * whose root is another class fails in bind with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View divOne;

  @NonNull
  public final LinearLayout liveContainer;

  @NonNull
  public final ImageView liveDel;

  @NonNull
  public final TextView liveDuration;

  @NonNull
  public final ImageView liveIcon;

  @NonNull
  public final TextView liveLength;

  @NonNull
  public final LinearLayout liveMergeLayout;

  @NonNull
  public final TextView liveName;

  @NonNull
  public final LinearLayout liveOpLayout;

  @NonNull
  public final ImageView livePack;

  /**
   * Declared with the app's own ProgressBar class. Because the lookup result is cast on
   * assignment, the view under live_progressbar must be that class or a subclass.
   */
  @NonNull
  public final ProgressBar liveProgressbar;

  @NonNull
  public final ImageView liveRec;

  @NonNull
  public final ImageView liveShare;

  @NonNull
  public final TextView liveTip;

  private HolderLiveBinding(@NonNull FrameLayout rootView, @NonNull View divOne,
      @NonNull LinearLayout liveContainer, @NonNull ImageView liveDel,
      @NonNull TextView liveDuration, @NonNull ImageView liveIcon, @NonNull TextView liveLength,
      @NonNull LinearLayout liveMergeLayout, @NonNull TextView liveName,
      @NonNull LinearLayout liveOpLayout, @NonNull ImageView livePack,
      @NonNull ProgressBar liveProgressbar, @NonNull ImageView liveRec,
      @NonNull ImageView liveShare, @NonNull TextView liveTip) {
    this.rootView = rootView;
    this.divOne = divOne;
    this.liveContainer = liveContainer;
    this.liveDel = liveDel;
    this.liveDuration = liveDuration;
    this.liveIcon = liveIcon;
    this.liveLength = liveLength;
    this.liveMergeLayout = liveMergeLayout;
    this.liveName = liveName;
    this.liveOpLayout = liveOpLayout;
    this.livePack = livePack;
    this.liveProgressbar = liveProgressbar;
    this.liveRec = liveRec;
    this.liveShare = liveShare;
    this.liveTip = liveTip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HolderLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot build layout parameters for the root from the XML, so the
    // caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HolderLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout parameters. Attaching is left to the next step, so the
    // inflater returns the layout root rather than the parent.
    View root = inflater.inflate(R.layout.holder_live, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HolderLiveBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labelled block is the single exit for failure: a successful run returns from inside it,
    // and any null lookup breaks out with id still holding the id that failed. For example, if
    // live_duration is absent, div_one, live_container and live_del are found, and id is
    // R.id.live_duration at the break.
    missingId: {
      id = R.id.div_one;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when nothing matches.
      View divOne = ViewBindings.findChildViewById(rootView, id);
      if (divOne == null) {
        break missingId;
      }

      id = R.id.live_container;
      LinearLayout liveContainer = ViewBindings.findChildViewById(rootView, id);
      if (liveContainer == null) {
        break missingId;
      }

      id = R.id.live_del;
      ImageView liveDel = ViewBindings.findChildViewById(rootView, id);
      if (liveDel == null) {
        break missingId;
      }

      id = R.id.live_duration;
      TextView liveDuration = ViewBindings.findChildViewById(rootView, id);
      if (liveDuration == null) {
        break missingId;
      }

      id = R.id.live_icon;
      ImageView liveIcon = ViewBindings.findChildViewById(rootView, id);
      if (liveIcon == null) {
        break missingId;
      }

      id = R.id.live_length;
      TextView liveLength = ViewBindings.findChildViewById(rootView, id);
      if (liveLength == null) {
        break missingId;
      }

      id = R.id.live_merge_layout;
      LinearLayout liveMergeLayout = ViewBindings.findChildViewById(rootView, id);
      if (liveMergeLayout == null) {
        break missingId;
      }

      id = R.id.live_name;
      TextView liveName = ViewBindings.findChildViewById(rootView, id);
      if (liveName == null) {
        break missingId;
      }

      id = R.id.live_op_layout;
      LinearLayout liveOpLayout = ViewBindings.findChildViewById(rootView, id);
      if (liveOpLayout == null) {
        break missingId;
      }

      id = R.id.live_pack;
      ImageView livePack = ViewBindings.findChildViewById(rootView, id);
      if (livePack == null) {
        break missingId;
      }

      id = R.id.live_progressbar;
      ProgressBar liveProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (liveProgressbar == null) {
        break missingId;
      }

      id = R.id.live_rec;
      ImageView liveRec = ViewBindings.findChildViewById(rootView, id);
      if (liveRec == null) {
        break missingId;
      }

      id = R.id.live_share;
      ImageView liveShare = ViewBindings.findChildViewById(rootView, id);
      if (liveShare == null) {
        break missingId;
      }

      id = R.id.live_tip;
      TextView liveTip = ViewBindings.findChildViewById(rootView, id);
      if (liveTip == null) {
        break missingId;
      }

      return new HolderLiveBinding((FrameLayout) rootView, divOne, liveContainer, liveDel,
          liveDuration, liveIcon, liveLength, liveMergeLayout, liveName, liveOpLayout, livePack,
          liveProgressbar, liveRec, liveShare, liveTip);
    }
    // getResourceName turns the numeric id into its full name in the form package:id/entry, so the
    // message names, for example, com.dratenex.browser:id/live_duration.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
