/*
 * Binds the searcher list popup, a ScrollView holding a LinearLayout container and nine included
 * rows, each wrapped in its own SearchListItemBinding. inflate builds the tree and passes it to
 * bind. For each row, bind finds the included root by id and binds it straight away through
 * SearchListItemBinding.bind, so callers reach a row's inner views through fields such as
 * searcherGoogle. Lookups follow a fixed order, and the first id that cannot be found stops the
 * whole binding with an exception naming it, so no partly filled holder is returned.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class PopmenuSearcherListBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * This is found by id as a child; the root itself is the ScrollView.
   */
  @NonNull
  public final LinearLayout container;

  /**
   * Each searcher field holds a nested binding object, not the row view, so the row's own views
   * are reached through it.
   */
  @NonNull
  public final SearchListItemBinding searcherAsk;

  @NonNull
  public final SearchListItemBinding searcherBaidu;

  @NonNull
  public final SearchListItemBinding searcherBing;

  @NonNull
  public final SearchListItemBinding searcherDuckduckgo;

  @NonNull
  public final SearchListItemBinding searcherGoogle;

  @NonNull
  public final SearchListItemBinding searcherQwant;

  @NonNull
  public final SearchListItemBinding searcherStartpage;

  @NonNull
  public final SearchListItemBinding searcherYahoo;

  @NonNull
  public final SearchListItemBinding searcherYandex;

  private PopmenuSearcherListBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout container, @NonNull SearchListItemBinding searcherAsk,
      @NonNull SearchListItemBinding searcherBaidu, @NonNull SearchListItemBinding searcherBing,
      @NonNull SearchListItemBinding searcherDuckduckgo,
      @NonNull SearchListItemBinding searcherGoogle, @NonNull SearchListItemBinding searcherQwant,
      @NonNull SearchListItemBinding searcherStartpage, @NonNull SearchListItemBinding searcherYahoo,
      @NonNull SearchListItemBinding searcherYandex) {
    this.rootView = rootView;
    this.container = container;
    this.searcherAsk = searcherAsk;
    this.searcherBaidu = searcherBaidu;
    this.searcherBing = searcherBing;
    this.searcherDuckduckgo = searcherDuckduckgo;
    this.searcherGoogle = searcherGoogle;
    this.searcherQwant = searcherQwant;
    this.searcherStartpage = searcherStartpage;
    this.searcherYahoo = searcherYahoo;
    this.searcherYandex = searcherYandex;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopmenuSearcherListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopmenuSearcherListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the root is added by hand, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.popmenu_searcher_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopmenuSearcherListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.searcher_ask;
      // The row is looked up as a plain View because the next step binds it through its own
      // binding class instead of casting it.
      View searcherAsk = ViewBindings.findChildViewById(rootView, id);
      if (searcherAsk == null) {
        break missingId;
      }
      // Each nested bind runs before the next lookup, so by the time a later id is found missing,
      // the earlier rows are already bound. Any exception thrown inside SearchListItemBinding.bind
      // leaves this method directly and never reaches the missing-id message below.
      SearchListItemBinding binding_searcherAsk = SearchListItemBinding.bind(searcherAsk);

      id = R.id.searcher_baidu;
      View searcherBaidu = ViewBindings.findChildViewById(rootView, id);
      if (searcherBaidu == null) {
        break missingId;
      }
      SearchListItemBinding binding_searcherBaidu = SearchListItemBinding.bind(searcherBaidu);

      id = R.id.searcher_bing;
      View searcherBing = ViewBindings.findChildViewById(rootView, id);
      if (searcherBing == null) {
        break missingId;
      }
      SearchListItemBinding binding_searcherBing = SearchListItemBinding.bind(searcherBing);

      id = R.id.searcher_duckduckgo;
      View searcherDuckduckgo = ViewBindings.findChildViewById(rootView, id);
      if (searcherDuckduckgo == null) {
        break missingId;
      }
      SearchListItemBinding binding_searcherDuckduckgo = SearchListItemBinding.bind(searcherDuckduckgo);

      id = R.id.searcher_google;
      View searcherGoogle = ViewBindings.findChildViewById(rootView, id);
      if (searcherGoogle == null) {
        break missingId;
      }
      SearchListItemBinding binding_searcherGoogle = SearchListItemBinding.bind(searcherGoogle);

      id = R.id.searcher_qwant;
      View searcherQwant = ViewBindings.findChildViewById(rootView, id);
      if (searcherQwant == null) {
        break missingId;
      }
      SearchListItemBinding binding_searcherQwant = SearchListItemBinding.bind(searcherQwant);

      id = R.id.searcher_startpage;
      View searcherStartpage = ViewBindings.findChildViewById(rootView, id);
      if (searcherStartpage == null) {
        break missingId;
      }
      SearchListItemBinding binding_searcherStartpage = SearchListItemBinding.bind(searcherStartpage);

      id = R.id.searcher_yahoo;
      View searcherYahoo = ViewBindings.findChildViewById(rootView, id);
      if (searcherYahoo == null) {
        break missingId;
      }
      SearchListItemBinding binding_searcherYahoo = SearchListItemBinding.bind(searcherYahoo);

      id = R.id.searcher_yandex;
      View searcherYandex = ViewBindings.findChildViewById(rootView, id);
      if (searcherYandex == null) {
        break missingId;
      }
      SearchListItemBinding binding_searcherYandex = SearchListItemBinding.bind(searcherYandex);

      // The ScrollView cast expects that type at the top of the layout. The nine nested bindings
      // must be passed in the constructor's parameter order, since they all share one type and a
      // swap would still compile.
      return new PopmenuSearcherListBinding((ScrollView) rootView, container,
          binding_searcherAsk, binding_searcherBaidu, binding_searcherBing,
          binding_searcherDuckduckgo, binding_searcherGoogle, binding_searcherQwant,
          binding_searcherStartpage, binding_searcherYahoo, binding_searcherYandex);
    }
    // For example, if every view up to searcher_qwant exists but searcher_startpage does not, id
    // holds searcher_startpage. The six row bindings already built (ask through qwant) are then
    // dropped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
