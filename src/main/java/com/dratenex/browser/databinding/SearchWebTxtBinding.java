/*
 * Holds typed references to the views of the search_web_txt layout: a LinearLayout root with an
 * edit field, three image buttons and a text view. Either inflate overload builds the layout and
 * hands its root to bind. bind looks up each child by id and fails fast with a
 * NullPointerException naming the first id it cannot find. A caller may also call bind directly on
 * a view it inflated itself.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class SearchWebTxtBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonClose;

  @NonNull
  public final TextView findCount;

  /**
   * Same object as rootView: bind casts the root itself into this field instead of looking it up
   * by id.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ImageButton searchBack;

  @NonNull
  public final EditText searchEdit;

  @NonNull
  public final ImageButton searchPre;

  private SearchWebTxtBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonClose,
      @NonNull TextView findCount, @NonNull LinearLayout root, @NonNull ImageButton searchBack,
      @NonNull EditText searchEdit, @NonNull ImageButton searchPre) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.findCount = findCount;
    this.root = root;
    this.searchBack = searchBack;
    this.searchEdit = searchEdit;
    this.searchPre = searchPre;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchWebTxtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchWebTxtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent supply layout parameters without adding
    // the view. The add happens below, and only when asked; if attachToParent is true and parent
    // is null, addView throws.
    View root = inflater.inflate(R.layout.search_web_txt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchWebTxtBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup, so when a lookup returns null and the block is
    // left, id still names the missing view. For example, a layout without find_count leaves id at
    // R.id.find_count.
    missingId: {
      id = R.id.button_close;
      ImageButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.find_count;
      TextView findCount = ViewBindings.findChildViewById(rootView, id);
      if (findCount == null) {
        break missingId;
      }

      LinearLayout root = (LinearLayout) rootView;

      id = R.id.search_back;
      ImageButton searchBack = ViewBindings.findChildViewById(rootView, id);
      if (searchBack == null) {
        break missingId;
      }

      id = R.id.search_edit;
      EditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.search_pre;
      ImageButton searchPre = ViewBindings.findChildViewById(rootView, id);
      if (searchPre == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new SearchWebTxtBinding((LinearLayout) rootView, buttonClose, findCount, root,
          searchBack, searchEdit, searchPre);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
