/*
 * Binds the main_submenu1 layout, a LinearLayout root holding twenty-four required child views, to
 * typed public fields. Most entries come as a FrameLayout container plus an ImageView icon, a
 * TextView label, a plain View dot, or a mix of these. The inflate overloads create the layout and
 * pass its root to bind. bind resolves every child by id in one fixed sequence and builds the
 * binding only when all of them exist. Otherwise it throws with the first id that failed.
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

public final class MainSubmenu1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The dark entry is split into container, icon and label fields, so callers can change the icon
   * or text without searching inside the container.
   */
  @NonNull
  public final FrameLayout btnDark;

  @NonNull
  public final ImageView btnDarkIcon;

  @NonNull
  public final TextView btnDarkText;

  @NonNull
  public final FrameLayout btnDownload;

  /**
   * Typed as plain View rather than a widget subclass, so only generic View operations such as
   * visibility are available without a cast.
   */
  @NonNull
  public final View btnDownloadRedpoint;

  @NonNull
  public final TextView btnDownloadText;

  @NonNull
  public final FrameLayout btnFullscreen;

  @NonNull
  public final ImageView btnFullscreenIcon;

  @NonNull
  public final TextView btnFullscreenText;

  @NonNull
  public final FrameLayout btnImage;

  @NonNull
  public final ImageView btnImageIcon;

  @NonNull
  public final TextView btnImageText;

  @NonNull
  public final FrameLayout btnLive;

  @NonNull
  public final ImageView btnLiveIcon;

  @NonNull
  public final View btnLiveRedpoint;

  @NonNull
  public final TextView btnLiveText;

  /**
   * The markbook, download and refresh entries expose a container and label but no icon field. The
   * refresh icon is the separate imageRefresh field.
   */
  @NonNull
  public final FrameLayout btnMarkbook;

  @NonNull
  public final TextView btnMarkbookText;

  @NonNull
  public final FrameLayout btnRefresh;

  @NonNull
  public final TextView btnRefreshText;

  @NonNull
  public final FrameLayout btnTrack;

  @NonNull
  public final ImageView btnTrackIcon;

  @NonNull
  public final TextView btnTrackText;

  @NonNull
  public final ImageView imageRefresh;

  /**
   * The constructor is private and reached only from bind after all twenty-four lookups succeeded,
   * so every field set here is non-null.
   */
  private MainSubmenu1Binding(@NonNull LinearLayout rootView, @NonNull FrameLayout btnDark,
      @NonNull ImageView btnDarkIcon, @NonNull TextView btnDarkText,
      @NonNull FrameLayout btnDownload, @NonNull View btnDownloadRedpoint,
      @NonNull TextView btnDownloadText, @NonNull FrameLayout btnFullscreen,
      @NonNull ImageView btnFullscreenIcon, @NonNull TextView btnFullscreenText,
      @NonNull FrameLayout btnImage, @NonNull ImageView btnImageIcon,
      @NonNull TextView btnImageText, @NonNull FrameLayout btnLive,
      @NonNull ImageView btnLiveIcon, @NonNull View btnLiveRedpoint,
      @NonNull TextView btnLiveText, @NonNull FrameLayout btnMarkbook,
      @NonNull TextView btnMarkbookText, @NonNull FrameLayout btnRefresh,
      @NonNull TextView btnRefreshText, @NonNull FrameLayout btnTrack,
      @NonNull ImageView btnTrackIcon, @NonNull TextView btnTrackText,
      @NonNull ImageView imageRefresh) {
    this.rootView = rootView;
    this.btnDark = btnDark;
    this.btnDarkIcon = btnDarkIcon;
    this.btnDarkText = btnDarkText;
    this.btnDownload = btnDownload;
    this.btnDownloadRedpoint = btnDownloadRedpoint;
    this.btnDownloadText = btnDownloadText;
    this.btnFullscreen = btnFullscreen;
    this.btnFullscreenIcon = btnFullscreenIcon;
    this.btnFullscreenText = btnFullscreenText;
    this.btnImage = btnImage;
    this.btnImageIcon = btnImageIcon;
    this.btnImageText = btnImageText;
    this.btnLive = btnLive;
    this.btnLiveIcon = btnLiveIcon;
    this.btnLiveRedpoint = btnLiveRedpoint;
    this.btnLiveText = btnLiveText;
    this.btnMarkbook = btnMarkbook;
    this.btnMarkbookText = btnMarkbookText;
    this.btnRefresh = btnRefresh;
    this.btnRefreshText = btnRefreshText;
    this.btnTrack = btnTrack;
    this.btnTrackIcon = btnTrackIcon;
    this.btnTrackText = btnTrackText;
    this.imageRefresh = imageRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainSubmenu1Binding inflate(@NonNull LayoutInflater inflater) {
    // The resulting root is unattached and has no parent layout params applied; the caller must
    // add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSubmenu1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only shapes the root's layout params. The
    // conditional addView below does the attaching and throws if parent is null while
    // attachToParent is true.
    View root = inflater.inflate(R.layout.main_submenu1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSubmenu1Binding bind(@NonNull View rootView) {
    int id;
    // The labeled block turns every failed lookup into one shared exit. Because id is assigned
    // before each search, it always holds the id that came back null when the break runs.
    missingId: {
      id = R.id.btn_dark;
      FrameLayout btnDark = ViewBindings.findChildViewById(rootView, id);
      if (btnDark == null) {
        break missingId;
      }

      id = R.id.btn_dark_icon;
      ImageView btnDarkIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnDarkIcon == null) {
        break missingId;
      }

      id = R.id.btn_dark_text;
      TextView btnDarkText = ViewBindings.findChildViewById(rootView, id);
      if (btnDarkText == null) {
        break missingId;
      }

      id = R.id.btn_download;
      FrameLayout btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_download_redpoint;
      View btnDownloadRedpoint = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadRedpoint == null) {
        break missingId;
      }

      id = R.id.btn_download_text;
      TextView btnDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadText == null) {
        break missingId;
      }

      id = R.id.btn_fullscreen;
      FrameLayout btnFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreen == null) {
        break missingId;
      }

      id = R.id.btn_fullscreen_icon;
      ImageView btnFullscreenIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreenIcon == null) {
        break missingId;
      }

      id = R.id.btn_fullscreen_text;
      TextView btnFullscreenText = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreenText == null) {
        break missingId;
      }

      id = R.id.btn_image;
      FrameLayout btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btn_image_icon;
      ImageView btnImageIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnImageIcon == null) {
        break missingId;
      }

      id = R.id.btn_image_text;
      TextView btnImageText = ViewBindings.findChildViewById(rootView, id);
      if (btnImageText == null) {
        break missingId;
      }

      // Lookups run in the listed order, so the first absent view decides the error. If
      // btn_live_icon were absent, the thirteen lookups from btn_dark through btn_live would
      // succeed and the fourteenth would fail. The message would then name btn_live_icon, and the
      // later views would not be searched.
      id = R.id.btn_live;
      FrameLayout btnLive = ViewBindings.findChildViewById(rootView, id);
      if (btnLive == null) {
        break missingId;
      }

      id = R.id.btn_live_icon;
      ImageView btnLiveIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveIcon == null) {
        break missingId;
      }

      id = R.id.btn_live_redpoint;
      View btnLiveRedpoint = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveRedpoint == null) {
        break missingId;
      }

      id = R.id.btn_live_text;
      TextView btnLiveText = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveText == null) {
        break missingId;
      }

      id = R.id.btn_markbook;
      FrameLayout btnMarkbook = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkbook == null) {
        break missingId;
      }

      id = R.id.btn_markbook_text;
      TextView btnMarkbookText = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkbookText == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      FrameLayout btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_refresh_text;
      TextView btnRefreshText = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshText == null) {
        break missingId;
      }

      id = R.id.btn_track;
      FrameLayout btnTrack = ViewBindings.findChildViewById(rootView, id);
      if (btnTrack == null) {
        break missingId;
      }

      id = R.id.btn_track_icon;
      ImageView btnTrackIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnTrackIcon == null) {
        break missingId;
      }

      id = R.id.btn_track_text;
      TextView btnTrackText = ViewBindings.findChildViewById(rootView, id);
      if (btnTrackText == null) {
        break missingId;
      }

      // This is the last of the twenty-four lookups. Reaching the constructor call means every
      // earlier lookup returned a view.
      id = R.id.image_refresh;
      ImageView imageRefresh = ViewBindings.findChildViewById(rootView, id);
      if (imageRefresh == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; a different root type fails here
      // with ClassCastException.
      return new MainSubmenu1Binding((LinearLayout) rootView, btnDark, btnDarkIcon, btnDarkText,
          btnDownload, btnDownloadRedpoint, btnDownloadText, btnFullscreen, btnFullscreenIcon,
          btnFullscreenText, btnImage, btnImageIcon, btnImageText, btnLive, btnLiveIcon,
          btnLiveRedpoint, btnLiveText, btnMarkbook, btnMarkbookText, btnRefresh, btnRefreshText,
          btnTrack, btnTrackIcon, btnTrackText, imageRefresh);
    }
    // The id is an R constant, so the name resolves and the message ends with the resource type
    // and entry, such as id/btn_live_icon.
    String missingId = rootView.getResources().getResourceName(id);
    // Layout mismatches surface as NullPointerException, so callers that want to handle them must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
