/*
 * Gives typed access to the add_favorite layout: a header with back button, title, divider and
 * container, two text editors, a RecyclerView list and a submit image. inflate builds the layout
 * and then calls bind, which resolves eight IDs in a fixed order and throws on the first one
 * absent. The root field is filled from the top view itself rather than by lookup. All fields are
 * final and set once, so the object mirrors the inflated hierarchy.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class AddFavoriteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addFavBack;

  @NonNull
  public final EditText addFavEditorTitle;

  @NonNull
  public final EditText addFavEditorUrl;

  /**
   * Only the RecyclerView reference is held. No adapter or layout manager is set here, so the list
   * shows nothing until the caller supplies them.
   */
  @NonNull
  public final RecyclerView addFavList;

  @NonNull
  public final ImageView addFavSubmit;

  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  @NonNull
  public final FrameLayout headerContainer;

  /**
   * Same object as rootView; bind fills it by a cast, not by an ID lookup.
   */
  @NonNull
  public final LinearLayout root;

  private AddFavoriteBinding(@NonNull LinearLayout rootView, @NonNull ImageView addFavBack,
      @NonNull EditText addFavEditorTitle, @NonNull EditText addFavEditorUrl,
      @NonNull RecyclerView addFavList, @NonNull ImageView addFavSubmit, @NonNull View headDiv,
      @NonNull TextView headTitle, @NonNull FrameLayout headerContainer,
      @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.addFavBack = addFavBack;
    this.addFavEditorTitle = addFavEditorTitle;
    this.addFavEditorUrl = addFavEditorUrl;
    this.addFavList = addFavList;
    this.addFavSubmit = addFavSubmit;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.headerContainer = headerContainer;
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching and adds the view afterwards, so attachToParent true
    // requires a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.add_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddFavoriteBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the throw below, so the return is reached only when all eight
    // views exist.
    missingId: {
      id = R.id.add_fav_back;
      ImageView addFavBack = ViewBindings.findChildViewById(rootView, id);
      if (addFavBack == null) {
        break missingId;
      }

      id = R.id.add_fav_editor_title;
      EditText addFavEditorTitle = ViewBindings.findChildViewById(rootView, id);
      if (addFavEditorTitle == null) {
        break missingId;
      }

      id = R.id.add_fav_editor_url;
      EditText addFavEditorUrl = ViewBindings.findChildViewById(rootView, id);
      if (addFavEditorUrl == null) {
        break missingId;
      }

      id = R.id.add_fav_list;
      RecyclerView addFavList = ViewBindings.findChildViewById(rootView, id);
      if (addFavList == null) {
        break missingId;
      }

      id = R.id.add_fav_submit;
      ImageView addFavSubmit = ViewBindings.findChildViewById(rootView, id);
      if (addFavSubmit == null) {
        break missingId;
      }

      id = R.id.head_div;
      View headDiv = ViewBindings.findChildViewById(rootView, id);
      if (headDiv == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = ViewBindings.findChildViewById(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      id = R.id.header_container;
      FrameLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      // A ClassCastException from this cast escapes directly instead of reaching the missing-ID
      // message.
      LinearLayout root = (LinearLayout) rootView;

      return new AddFavoriteBinding((LinearLayout) rootView, addFavBack, addFavEditorTitle,
          addFavEditorUrl, addFavList, addFavSubmit, headDiv, headTitle, headerContainer, root);
    }
    // Example: a layout that lacks header_container but holds the other seven reaches here with id
    // set to R.id.header_container, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
