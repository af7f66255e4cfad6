/*
 * Binds the search_layer layout, a LinearLayout root that holds a search container, an edit field,
 * icon and clear images, a search image, two divider views and a RecyclerView list. The inflate
 * overloads build the tree and pass it to bind. bind casts the root and then looks up eight
 * children by ID in order, throwing on the first missing one. A returned instance therefore has
 * every field set and non-null.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

/** A view binding for {@link LinearLayout} */
@SuppressWarnings("unchecked")
public final class SearchLayerBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  /**
   * The layout's root ID refers to the root itself, so this field and rootView are the same
   * object.
   */
  @NonNull public final LinearLayout root;

  /**
   * Typed as plain View, so any view class can carry this ID in the layout; the same applies to
   * searchLeftDiv.
   */
  @NonNull public final View searchBottomDiv;

  @NonNull public final ImageView searchClear;

  @NonNull public final LinearLayout searchContainer;

  @NonNull public final EditText searchEdit;

  @NonNull public final ImageView searchIcon;

  @NonNull public final View searchLeftDiv;

  @NonNull public final RecyclerView searchList;

  @NonNull public final ImageView searchSearch;

  private SearchLayerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout root,
      @NonNull View searchBottomDiv, @NonNull ImageView searchClear,
      @NonNull LinearLayout searchContainer, @NonNull EditText searchEdit,
      @NonNull ImageView searchIcon, @NonNull View searchLeftDiv, @NonNull RecyclerView searchList,
      @NonNull ImageView searchSearch) {
    this.rootView = rootView;
    this.root = root;
    this.searchBottomDiv = searchBottomDiv;
    this.searchClear = searchClear;
    this.searchContainer = searchContainer;
    this.searchEdit = searchEdit;
    this.searchIcon = searchIcon;
    this.searchLeftDiv = searchLeftDiv;
    this.searchList = searchList;
    this.searchSearch = searchSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchLayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the root's XML layout parameters are not kept.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchLayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent serves only for layout parameters, and the addView below
    // does the attaching, failing if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.search_layer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchLayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Here the cast happens before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException before any child ID is checked.
      LinearLayout root = (LinearLayout) rootView;

      // From this point each lookup sets id first, so a break leaves id at the first missing view
      // in this sequence, which the code after the block reports.
      id = R.id.search_bottom_div;
      View searchBottomDiv = ViewBindings.findChildViewById(rootView, id);
      if (searchBottomDiv == null) {
        break missingId;
      }

      id = R.id.search_clear;
      ImageView searchClear = ViewBindings.findChildViewById(rootView, id);
      if (searchClear == null) {
        break missingId;
      }

      id = R.id.search_container;
      LinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.search_edit;
      EditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.search_icon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.search_left_div;
      View searchLeftDiv = ViewBindings.findChildViewById(rootView, id);
      if (searchLeftDiv == null) {
        break missingId;
      }

      id = R.id.search_list;
      RecyclerView searchList = ViewBindings.findChildViewById(rootView, id);
      if (searchList == null) {
        break missingId;
      }

      id = R.id.search_search;
      ImageView searchSearch = ViewBindings.findChildViewById(rootView, id);
      if (searchSearch == null) {
        break missingId;
      }

      // rootView is cast a second time here; both casts yield the same object that root already
      // refers to.
      return new SearchLayerBinding((LinearLayout) rootView, root, searchBottomDiv, searchClear,
          searchContainer, searchEdit, searchIcon, searchLeftDiv, searchList, searchSearch);
    }
    // Resolving the resource name lets the exception name the view, for example search_list when
    // the list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
