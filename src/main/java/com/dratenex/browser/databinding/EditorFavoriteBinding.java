/*
 * Provides typed access to the editor_favorite layout: a RecyclerView, two Buttons, two EditTexts
 * and a TextView under a root LinearLayout. It uses the same ids fav_editor_cancel, fav_editor_ok,
 * fav_editor_title and head_title as the editor_fav_dir binding, and adds dialog_recyclerview and
 * fav_editor_url. Instances come only from bind, directly or through inflate, and bind checks all
 * six children before constructing, so no public field is null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class EditorFavoriteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView dialogRecyclerview;

  @NonNull
  public final Button favEditorCancel;

  @NonNull
  public final Button favEditorOk;

  @NonNull
  public final EditText favEditorTitle;

  @NonNull
  public final EditText favEditorUrl;

  @NonNull
  public final TextView headTitle;

  private EditorFavoriteBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView dialogRecyclerview, @NonNull Button favEditorCancel,
      @NonNull Button favEditorOk, @NonNull EditText favEditorTitle, @NonNull EditText favEditorUrl,
      @NonNull TextView headTitle) {
    this.rootView = rootView;
    this.dialogRecyclerview = dialogRecyclerview;
    this.favEditorCancel = favEditorCancel;
    this.favEditorOk = favEditorOk;
    this.favEditorTitle = favEditorTitle;
    this.favEditorUrl = favEditorUrl;
    this.headTitle = headTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root inflated with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; addView below does it when requested, and that path
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.editor_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorFavoriteBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Each id is stored before its lookup so the code after the block knows which one failed. With
    // dialog_recyclerview and fav_editor_url both missing, the report names dialog_recyclerview,
    // since it is looked up first.
    missingId: {
      id = R.id.dialog_recyclerview;
      RecyclerView dialogRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (dialogRecyclerview == null) {
        break missingId;
      }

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

      id = R.id.fav_editor_url;
      EditText favEditorUrl = ViewBindings.findChildViewById(rootView, id);
      if (favEditorUrl == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = ViewBindings.findChildViewById(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new EditorFavoriteBinding((LinearLayout) rootView, dialogRecyclerview, favEditorCancel,
          favEditorOk, favEditorTitle, favEditorUrl, headTitle);
    }
    // getResourceName can itself throw Resources.NotFoundException if the id is unknown to the
    // root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
