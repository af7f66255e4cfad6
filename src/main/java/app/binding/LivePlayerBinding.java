/*
 * Gives typed access to the views of acy_live_player, whose root is a FrameLayout rather than a
 * LinearLayout. The inflate overloads build the view tree and call bind. bind looks up ten child
 * views by ID, casts each to its declared type and hands them, with the root, to the private
 * constructor. A missing view or a view of the wrong type raises an exception, so a returned
 * binding has every field set. The root object is held twice, in rootView and rootLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratenex.browser.R;

import belderio.widget.CLWait;
import views.ViewFinder;

public final class LivePlayerBinding {
  /**
   * Returned by getRoot as a FrameLayout, so the layout's root must stay a FrameLayout for bind's
   * casts to succeed.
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

  /**
   * Assigned from the root itself in bind, not looked up by ID.
   */
  @NonNull
  public final FrameLayout rootLayout;

  /**
   * Unlike the other child lookups, bind resolves this one after the root cast.
   */
  @NonNull
  public final CLWait viewWait;

  private LivePlayerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bottomBar,
      @NonNull ImageView btnLiveOver, @NonNull ImageView btnLiveStart, @NonNull ImageView headBack,
      @NonNull TextView headTitle, @NonNull LinearLayout layoutTxt, @NonNull TextView liveDone,
      @NonNull TextView liveDuration, @NonNull TextView liveLength,
      @NonNull FrameLayout rootLayout, @NonNull CLWait viewWait) {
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
    this.rootLayout = rootLayout;
    this.viewWait = viewWait;
  }

  /**
   * The return type is FrameLayout, not the LinearLayout used by the other bindings in this
   * package.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LivePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LivePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching happens below, so bind sees the inflated root.
    View root = inflater.inflate(R.layout.acy_live_player, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LivePlayerBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing aborts with its resource name.
    int id;
    // Example: with every view present except live_done, six lookups pass, id is left at
    // R.id.live_done, and the message ends with id/live_done.
    missingId: {
      id = R.id.bottom_bar;
      FrameLayout bottomBar = (FrameLayout) ViewFinder.findView(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_live_over;
      ImageView btnLiveOver = (ImageView) ViewFinder.findView(rootView, id);
      if (btnLiveOver == null) {
        break missingId;
      }

      id = R.id.btn_live_start;
      ImageView btnLiveStart = (ImageView) ViewFinder.findView(rootView, id);
      if (btnLiveStart == null) {
        break missingId;
      }

      id = R.id.head_back;
      ImageView headBack = (ImageView) ViewFinder.findView(rootView, id);
      if (headBack == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = (TextView) ViewFinder.findView(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      id = R.id.layout_txt;
      LinearLayout layoutTxt = (LinearLayout) ViewFinder.findView(rootView, id);
      if (layoutTxt == null) {
        break missingId;
      }

      id = R.id.live_done;
      TextView liveDone = (TextView) ViewFinder.findView(rootView, id);
      if (liveDone == null) {
        break missingId;
      }

      id = R.id.live_duration;
      TextView liveDuration = (TextView) ViewFinder.findView(rootView, id);
      if (liveDuration == null) {
        break missingId;
      }

      id = R.id.live_length;
      TextView liveLength = (TextView) ViewFinder.findView(rootView, id);
      if (liveLength == null) {
        break missingId;
      }

      // The root cast sits between the live_length and view_wait lookups. A wrong root type
      // therefore throws ClassCastException even when view_wait is also missing, and reordering
      // these steps changes which error is reported.
      FrameLayout rootLayout = (FrameLayout) rootView;

      id = R.id.view_wait;
      CLWait viewWait = (CLWait) ViewFinder.findView(rootView, id);
      if (viewWait == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as rootLayout.
      return new LivePlayerBinding((FrameLayout) rootView, bottomBar, btnLiveOver, btnLiveStart,
          headBack, headTitle, layoutTxt, liveDone, liveDuration, liveLength, rootLayout,
          viewWait);
    }
    // Uses the ID recorded just before the failed lookup's break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
