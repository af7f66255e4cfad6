/*
 * Binds the video_layer layout: player controls like those of VideoLayer2Binding, plus several
 * further views. These are a close button, a masker image, a placeholder image, left and right
 * time labels, a list button, and a LinearLayout container holding a RecyclerView. The layout also
 * has a FrameLayout container, a DragScaleView at player_full_small and a CLWait at player_wait.
 * inflate adds the layout to the given parent and binds against that parent. bind resolves all
 * eighteen children by id or throws a NullPointerException naming the first missing one.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;
import com.dratenex.browser.widget.DragScaleView;

import belderio.media.TextureRenderView;
import belderio.media.VideoProgress;
import belderio.widget.CLWait;

public final class VideoLayerBinding implements ViewBinding {
  /**
   * A plain View, since it is the parent given to inflate or the view given to bind, not a view
   * from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final VideoProgress majorProgress;

  @NonNull
  public final ImageView masker;

  @NonNull
  public final ImageView playerBack;

  @NonNull
  public final LinearLayout playerBottomBar;

  @NonNull
  public final ImageView playerBtnList;

  @NonNull
  public final ImageView playerClose;

  @NonNull
  public final LinearLayout playerContainerList;

  /**
   * Found by id like the other children, unlike the container fields in SearchWebTxtBinding and
   * SnackbarViewBinding, which are the root itself.
   */
  @NonNull
  public final FrameLayout playerContainerRoot;

  /**
   * Declared as DragScaleView, while the same id is an ImageView in VideoLayer2Binding; the layout
   * here must provide a DragScaleView.
   */
  @NonNull
  public final DragScaleView playerFullSmall;

  @NonNull
  public final RecyclerView playerList;

  @NonNull
  public final ImageView playerMusicPlaceholder;

  @NonNull
  public final TextView playerTimeLeft;

  @NonNull
  public final TextView playerTimeRight;

  @NonNull
  public final TextView playerTitle;

  @NonNull
  public final LinearLayout playerTopBar;

  /**
   * The wait view is a CLWait here but a plain ImageView in VideoLayer2Binding, so code written
   * against one binding's player_wait does not fit the other.
   */
  @NonNull
  public final CLWait playerWait;

  @NonNull
  public final TextureRenderView render;

  private VideoLayerBinding(@NonNull View rootView, @NonNull ImageView btnPlayPause,
      @NonNull VideoProgress majorProgress, @NonNull ImageView masker,
      @NonNull ImageView playerBack, @NonNull LinearLayout playerBottomBar,
      @NonNull ImageView playerBtnList, @NonNull ImageView playerClose,
      @NonNull LinearLayout playerContainerList, @NonNull FrameLayout playerContainerRoot,
      @NonNull DragScaleView playerFullSmall, @NonNull RecyclerView playerList,
      @NonNull ImageView playerMusicPlaceholder, @NonNull TextView playerTimeLeft,
      @NonNull TextView playerTimeRight, @NonNull TextView playerTitle,
      @NonNull LinearLayout playerTopBar, @NonNull CLWait playerWait,
      @NonNull TextureRenderView render) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.majorProgress = majorProgress;
    this.masker = masker;
    this.playerBack = playerBack;
    this.playerBottomBar = playerBottomBar;
    this.playerBtnList = playerBtnList;
    this.playerClose = playerClose;
    this.playerContainerList = playerContainerList;
    this.playerContainerRoot = playerContainerRoot;
    this.playerFullSmall = playerFullSmall;
    this.playerList = playerList;
    this.playerMusicPlaceholder = playerMusicPlaceholder;
    this.playerTimeLeft = playerTimeLeft;
    this.playerTimeRight = playerTimeRight;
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
  public static VideoLayerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent with a named exception, since @NonNull does not stop one at run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, inflate adds the new views to parent and returns
    // parent, so nothing needs keeping from the call.
    inflater.inflate(R.layout.video_layer, parent);
    // Binding against parent means each lookup searches all of parent's children, including any
    // views that were in parent before this call.
    return bind(parent);
  }

  @NonNull
  public static VideoLayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Eighteen lookups run in field order, and each sets id first, so a break out of the block
    // leaves the missing view's id for the message below. If both player_title and render are
    // absent, only player_title is reported, since it is looked up first.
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

      id = R.id.masker;
      ImageView masker = ViewBindings.findChildViewById(rootView, id);
      if (masker == null) {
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

      id = R.id.player_btn_list;
      ImageView playerBtnList = ViewBindings.findChildViewById(rootView, id);
      if (playerBtnList == null) {
        break missingId;
      }

      id = R.id.player_close;
      ImageView playerClose = ViewBindings.findChildViewById(rootView, id);
      if (playerClose == null) {
        break missingId;
      }

      id = R.id.player_container_list;
      LinearLayout playerContainerList = ViewBindings.findChildViewById(rootView, id);
      if (playerContainerList == null) {
        break missingId;
      }

      id = R.id.player_container_root;
      FrameLayout playerContainerRoot = ViewBindings.findChildViewById(rootView, id);
      if (playerContainerRoot == null) {
        break missingId;
      }

      id = R.id.player_full_small;
      DragScaleView playerFullSmall = ViewBindings.findChildViewById(rootView, id);
      if (playerFullSmall == null) {
        break missingId;
      }

      id = R.id.player_list;
      // The list is only found here; this binding sets no adapter or layout manager on it.
      RecyclerView playerList = ViewBindings.findChildViewById(rootView, id);
      if (playerList == null) {
        break missingId;
      }

      id = R.id.player_music_placeholder;
      ImageView playerMusicPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (playerMusicPlaceholder == null) {
        break missingId;
      }

      id = R.id.player_time_left;
      TextView playerTimeLeft = ViewBindings.findChildViewById(rootView, id);
      if (playerTimeLeft == null) {
        break missingId;
      }

      id = R.id.player_time_right;
      TextView playerTimeRight = ViewBindings.findChildViewById(rootView, id);
      if (playerTimeRight == null) {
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
      CLWait playerWait = ViewBindings.findChildViewById(rootView, id);
      if (playerWait == null) {
        break missingId;
      }

      id = R.id.render;
      // Last lookup: a layout missing only render passes the seventeen earlier checks and then
      // fails here, naming render.
      TextureRenderView render = ViewBindings.findChildViewById(rootView, id);
      if (render == null) {
        break missingId;
      }

      // All eighteen views are non-null by now, matching the @NonNull fields.
      return new VideoLayerBinding(rootView, btnPlayPause, majorProgress, masker, playerBack,
          playerBottomBar, playerBtnList, playerClose, playerContainerList, playerContainerRoot,
          playerFullSmall, playerList, playerMusicPlaceholder, playerTimeLeft, playerTimeRight,
          playerTitle, playerTopBar, playerWait, render);
    }
    // getResourceName maps the numeric id back to its full resource name, so the message says
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
