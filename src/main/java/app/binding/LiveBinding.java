/*
 * Binds the acy_live layout to typed fields. The inflate overloads create the view tree and pass
 * its root to bind, which finds six child views by ID in order and builds the instance through the
 * private constructor. The root LinearLayout is stored both as the private root and as rootLayout.
 * Construction throws on the first absent view, so every field of a returned binding is set.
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
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;

import views.ViewFinder;

public final class LiveBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView headBack;

  /**
   * A plain View, so bind applies no cast to head_div and accepts any view type under that ID.
   */
  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  /**
   * bind casts to the androidx RecyclerView, so another view type under recycler_view fails with
   * ClassCastException.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Not found by ID; bind assigns the root itself, so this is the same object getRoot() returns.
   */
  @NonNull
  public final LinearLayout rootLayout;

  private LiveBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout bottomBar,
      @NonNull FrameLayout container, @NonNull ImageView headBack, @NonNull View headDiv,
      @NonNull TextView headTitle, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.container = container;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.recyclerView = recyclerView;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only lends layout params. Attaching is done separately, so bind gets the inflated
    // root and not the parent.
    View root = inflater.inflate(R.layout.acy_live, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing aborts with its resource name.
    int id;
    // Example: if the bottom_bar lookup returns null, the break leaves id at R.id.bottom_bar and
    // the message names id/bottom_bar.
    missingId: {
      id = R.id.bottom_bar;
      FrameLayout bottomBar = (FrameLayout) ViewFinder.findView(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = (FrameLayout) ViewFinder.findView(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.head_back;
      ImageView headBack = (ImageView) ViewFinder.findView(rootView, id);
      if (headBack == null) {
        break missingId;
      }

      id = R.id.head_div;
      View headDiv = ViewFinder.findView(rootView, id);
      if (headDiv == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = (TextView) ViewFinder.findView(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewFinder.findView(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // This cast runs after the six lookups, so a root that is not a LinearLayout throws
      // ClassCastException only once every child has been found.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new LiveBinding((LinearLayout) rootView, bottomBar, container, headBack, headDiv,
          headTitle, recyclerView, rootLayout);
    }
    // getResourceName turns the ID that failed into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
