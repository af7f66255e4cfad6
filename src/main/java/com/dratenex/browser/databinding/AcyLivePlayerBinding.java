/*
 * Binds the acy_live_player layout, whose FrameLayout root holds a header, two image buttons,
 * three text views, a text row and a CLWait view. inflate builds the layout and hands the result
 * to bind. bind looks up each child by id in a fixed order and packs them into one object with
 * final fields. A missing child aborts binding with a NullPointerException naming that id, so a
 * returned instance has every field set.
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

import belderio.widget.CLWait;

public final class AcyLivePlayerBinding implements ViewBinding {
  /**
   * Root of the inflated tree; bind passes the same cast object as the public root field.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final ImageView btnLiveOver;

  @NonNull
  public final ImageView btnLiveStart;

  @NonNull
  public final ImageView headBack;

  @NonNull
  public final TextView headTitle;

  @NonNull
  public final LinearLayout layoutTxt;

  @NonNull
  public final TextView liveDone;

  @NonNull
  public final TextView liveDuration;

  @NonNull
  public final TextView liveLength;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final CLWait viewWait;

  private AcyLivePlayerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bottomBar,
      @NonNull ImageView btnLiveOver, @NonNull ImageView btnLiveStart, @NonNull ImageView headBack,
      @NonNull TextView headTitle, @NonNull LinearLayout layoutTxt, @NonNull TextView liveDone,
      @NonNull TextView liveDuration, @NonNull TextView liveLength, @NonNull FrameLayout root,
      @NonNull CLWait viewWait) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnLiveOver = btnLiveOver;
    this.btnLiveStart = btnLiveStart;
    this.headBack = headBack;
    this.headTitle = headTitle;
    this.layoutTxt = layoutTxt;
    this.liveDone = liveDone;
    this.liveDuration = liveDuration;
    this.liveLength = liveLength;
    this.root = root;
    this.viewWait = viewWait;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcyLivePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcyLivePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is built detached and only added to parent afterwards, so bind receives the
    // layout's own root, not parent. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.acy_live_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcyLivePlayerBinding bind(@NonNull View rootView) {
    // id is updated before each lookup so that, when the labeled block is left early, it still
    // holds the id that was not found.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      // findChildViewById returns a generic type, so a view found with this id but of another
      // class fails here with ClassCastException rather than returning null.
      FrameLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_live_over;
      ImageView btnLiveOver = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveOver == null) {
        break missingId;
      }

      id = R.id.btn_live_start;
      ImageView btnLiveStart = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveStart == null) {
        break missingId;
      }

      id = R.id.head_back;
      ImageView headBack = ViewBindings.findChildViewById(rootView, id);
      if (headBack == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = ViewBindings.findChildViewById(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      id = R.id.layout_txt;
      LinearLayout layoutTxt = ViewBindings.findChildViewById(rootView, id);
      if (layoutTxt == null) {
        break missingId;
      }

      id = R.id.live_done;
      TextView liveDone = ViewBindings.findChildViewById(rootView, id);
      if (liveDone == null) {
        break missingId;
      }

      id = R.id.live_duration;
      TextView liveDuration = ViewBindings.findChildViewById(rootView, id);
      if (liveDuration == null) {
        break missingId;
      }

      id = R.id.live_length;
      TextView liveLength = ViewBindings.findChildViewById(rootView, id);
      if (liveLength == null) {
        break missingId;
      }

      // The cast runs before view_wait is checked, so a root that is not a FrameLayout gives
      // ClassCastException even when view_wait is also absent.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.view_wait;
      CLWait viewWait = ViewBindings.findChildViewById(rootView, id);
      if (viewWait == null) {
        break missingId;
      }

      return new AcyLivePlayerBinding((FrameLayout) rootView, bottomBar, btnLiveOver, btnLiveStart,
          headBack, headTitle, layoutTxt, liveDone, liveDuration, liveLength, root, viewWait);
    }
    // Example: if live_done is missing, the six earlier lookups succeed and id is left at
    // R.id.live_done. The message then ends with that resource's full name, such as
    // package:id/live_done.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
