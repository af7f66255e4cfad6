/*
 * Binds the search_word_item layout: a LinearLayout root holding a text view for the word and an
 * image view for deleting it. inflate builds the layout and passes its root to bind, which finds
 * both children by id or throws a NullPointerException naming the id it could not find.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class SearchWordItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView searchWordContent;

  @NonNull
  public final ImageView searchWordDel;

  private SearchWordItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView searchWordContent, @NonNull ImageView searchWordDel) {
    this.rootView = rootView;
    this.searchWordContent = searchWordContent;
    this.searchWordDel = searchWordDel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchWordItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchWordItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here; attaching happens below, so a
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.search_word_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchWordItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and stop at the first miss; only that id is reported, even if
    // later ones are absent too.
    missingId: {
      id = R.id.search_word_content;
      TextView searchWordContent = ViewBindings.findChildViewById(rootView, id);
      if (searchWordContent == null) {
        break missingId;
      }

      id = R.id.search_word_del;
      ImageView searchWordDel = ViewBindings.findChildViewById(rootView, id);
      if (searchWordDel == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if it is not a LinearLayout.
      return new SearchWordItemBinding((LinearLayout) rootView, searchWordContent, searchWordDel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
