/*
 * Binds the views of the favorite_mover layout: a title text, a RecyclerView and two buttons, held
 * under a LinearLayout root. Callers obtain the holder through inflate or bind. Both paths go
 * through bind, which finds the four children by id and fails fast with the name of the first
 * missing one.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class FavoriteMoverBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogCancel;

  @NonNull
  public final Button dialogOk;

  @NonNull
  public final RecyclerView dialogRecyclerview;

  @NonNull
  public final TextView headTitle;

  private FavoriteMoverBinding(@NonNull LinearLayout rootView, @NonNull Button dialogCancel,
      @NonNull Button dialogOk, @NonNull RecyclerView dialogRecyclerview,
      @NonNull TextView headTitle) {
    this.rootView = rootView;
    this.dialogCancel = dialogCancel;
    this.dialogOk = dialogOk;
    this.dialogRecyclerview = dialogRecyclerview;
    this.headTitle = headTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteMoverBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout without a parent, so it is not attached anywhere and its root takes no
    // layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteMoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so this call returns the inflated root. Attaching, if wanted, is
    // done just below.
    View root = inflater.inflate(R.layout.favorite_mover, parent, false);
    // Passing true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteMoverBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error message.
    int id;
    // id is assigned before each lookup, so when any lookup returns null the break leaves id
    // naming that view. Example: if dialog_cancel and dialog_ok are found but dialog_recyclerview
    // is not, the message names dialog_recyclerview.
    missingId: {
      id = R.id.dialog_cancel;
      Button dialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogCancel == null) {
        break missingId;
      }

      id = R.id.dialog_ok;
      Button dialogOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogOk == null) {
        break missingId;
      }

      id = R.id.dialog_recyclerview;
      RecyclerView dialogRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (dialogRecyclerview == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = ViewBindings.findChildViewById(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new FavoriteMoverBinding((LinearLayout) rootView, dialogCancel, dialogOk,
          dialogRecyclerview, headTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
