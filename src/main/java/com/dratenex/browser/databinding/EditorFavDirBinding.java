/*
 * Maps the editor_fav_dir layout onto typed fields: a root LinearLayout with two Buttons, an
 * EditText and a TextView. The inflate methods create the view tree and pass it to bind, which is
 * the single path to the private constructor. Since bind looks up and checks each child first,
 * every public field is non-null on any instance.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class EditorFavDirBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button favEditorCancel;

  @NonNull
  public final Button favEditorOk;

  @NonNull
  public final EditText favEditorTitle;

  @NonNull
  public final TextView headTitle;

  private EditorFavDirBinding(@NonNull LinearLayout rootView, @NonNull Button favEditorCancel,
      @NonNull Button favEditorOk, @NonNull EditText favEditorTitle, @NonNull TextView headTitle) {
    this.rootView = rootView;
    this.favEditorCancel = favEditorCancel;
    this.favEditorOk = favEditorOk;
    this.favEditorTitle = favEditorTitle;
    this.headTitle = headTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorFavDirBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is a detached root inflated without layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorFavDirBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below, so the inflater only uses parent for layout params;
    // parent must not be null if attachToParent is true.
    View root = inflater.inflate(R.layout.editor_fav_dir, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorFavDirBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // fav_editor_cancel is checked first and head_title last; when several ids are missing, the
    // message names the earliest of them in that order.
    missingId: {
      id = R.id.fav_editor_cancel;
      Button favEditorCancel = ViewBindings.findChildViewById(rootView, id);
      if (favEditorCancel == null) {
        break missingId;
      }

      id = R.id.fav_editor_ok;
      Button favEditorOk = ViewBindings.findChildViewById(rootView, id);
      if (favEditorOk == null) {
        break missingId;
      }

      id = R.id.fav_editor_title;
      EditText favEditorTitle = ViewBindings.findChildViewById(rootView, id);
      if (favEditorTitle == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = ViewBindings.findChildViewById(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      return new EditorFavDirBinding((LinearLayout) rootView, favEditorCancel, favEditorOk,
          favEditorTitle, headTitle);
    }
    // getResourceName gives the full name of the failing id, for instance one ending in
    // id/head_title, which becomes the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
