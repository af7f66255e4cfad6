/*
 * Binds the video_layer2 layout: several image views, a title text, two LinearLayout bars, a
 * VideoProgress and a TextureRenderView. Unlike the bindings built on a parent-less inflate,
 * inflate here needs a parent. The layout is inflated into that parent, and the parent itself
 * becomes the binding's root. bind then searches that root for each view and throws a
 * NullPointerException naming the first id it cannot find.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

import belderio.media.TextureRenderView;
import belderio.media.VideoProgress;

public final class VideoLayer2Binding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever parent was passed to inflate, or whatever
   * view was passed to bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final VideoProgress majorProgress;

  @NonNull
  public final ImageView playerBack;

  @NonNull
  public final LinearLayout playerBottomBar;

  @NonNull
  public final ImageView playerFullSmall;

  @NonNull
  public final TextView playerTitle;

  @NonNull
  public final LinearLayout playerTopBar;

  @NonNull
  public final ImageView playerWait;

  @NonNull
  public final TextureRenderView render;

  private VideoLayer2Binding(@NonNull View rootView, @NonNull ImageView btnPlayPause,
      @NonNull VideoProgress majorProgress, @NonNull ImageView playerBack,
      @NonNull LinearLayout playerBottomBar, @NonNull ImageView playerFullSmall,
      @NonNull TextView playerTitle, @NonNull LinearLayout playerTopBar,
      @NonNull ImageView playerWait, @NonNull TextureRenderView render) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.majorProgress = majorProgress;
    this.playerBack = playerBack;
    this.playerBottomBar = playerBottomBar;
    this.playerFullSmall = playerFullSmall;
    this.playerTitle = playerTitle;
    this.playerTopBar = playerTopBar;
    this.playerWait = playerWait;
    this.render = render;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoLayer2Binding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is only an annotation, so a null parent is rejected here with a named exception
    // before inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent, so its return value is not kept;
    // bind then reads the views back out of parent.
    inflater.inflate(R.layout.video_layer2, parent);
    // Because parent is the root, lookups search everything in parent, not only the views just
    // added.
    return bind(parent);
  }

  @NonNull
  public static VideoLayer2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Nine lookups run in field order. id is set before each one, so a miss leaves the block with
    // that id still in place for the message.
    missingId: {
      id = R.id.btn_play_pause;
      ImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.major_progress;
      VideoProgress majorProgress = ViewBindings.findChildViewById(rootView, id);
      if (majorProgress == null) {
        break missingId;
      }

      id = R.id.player_back;
      ImageView playerBack = ViewBindings.findChildViewById(rootView, id);
      if (playerBack == null) {
        break missingId;
      }

      id = R.id.player_bottom_bar;
      LinearLayout playerBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (playerBottomBar == null) {
        break missingId;
      }

      id = R.id.player_full_small;
      ImageView playerFullSmall = ViewBindings.findChildViewById(rootView, id);
      if (playerFullSmall == null) {
        break missingId;
      }

      id = R.id.player_title;
      TextView playerTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerTitle == null) {
        break missingId;
      }

      id = R.id.player_top_bar;
      LinearLayout playerTopBar = ViewBindings.findChildViewById(rootView, id);
      if (playerTopBar == null) {
        break missingId;
      }

      id = R.id.player_wait;
      ImageView playerWait = ViewBindings.findChildViewById(rootView, id);
      if (playerWait == null) {
        break missingId;
      }

      id = R.id.render;
      // The lookup casts to the declared type, so a view with this id of another type fails with
      // ClassCastException rather than this method's NullPointerException.
      TextureRenderView render = ViewBindings.findChildViewById(rootView, id);
      if (render == null) {
        break missingId;
      }

      return new VideoLayer2Binding(rootView, btnPlayPause, majorProgress, playerBack,
          playerBottomBar, playerFullSmall, playerTitle, playerTopBar, playerWait, render);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
