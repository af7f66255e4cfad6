/*
 * Binds the address-bar popup of a web page, a LinearLayout of seven TextView entries, to a holder
 * with one public final field per entry. inflate builds the tree and passes it to bind. Before
 * each lookup, bind sets id, so the single throw after the block can report which view failed.
 * Either all seven are found and a holder is built, or an exception is thrown and nothing is
 * returned.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class PopmenuWebpageAddressBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressBarAddToQuick;

  @NonNull
  public final TextView addressBarFav;

  @NonNull
  public final TextView addressBarStore;

  @NonNull
  public final TextView searchPage;

  @NonNull
  public final TextView shareUrl;

  @NonNull
  public final TextView websiteReportUrl;

  @NonNull
  public final TextView websiteTranslate;

  /**
   * The constructor is private, so only bind can create a holder, and every instance has passed
   * all seven null checks.
   */
  private PopmenuWebpageAddressBarBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addressBarAddToQuick, @NonNull TextView addressBarFav,
      @NonNull TextView addressBarStore, @NonNull TextView searchPage, @NonNull TextView shareUrl,
      @NonNull TextView websiteReportUrl, @NonNull TextView websiteTranslate) {
    this.rootView = rootView;
    this.addressBarAddToQuick = addressBarAddToQuick;
    this.addressBarFav = addressBarFav;
    this.addressBarStore = addressBarStore;
    this.searchPage = searchPage;
    this.shareUrl = shareUrl;
    this.websiteReportUrl = websiteReportUrl;
    this.websiteTranslate = websiteTranslate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopmenuWebpageAddressBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopmenuWebpageAddressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the root is added by hand afterwards, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.popmenu_webpage_address_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopmenuWebpageAddressBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Setting id before each lookup is what lets the code after the block know which view
      // failed. A new lookup needs the same assignment first, or the message would name the id
      // before it.
      id = R.id.address_bar_add_to_quick;
      TextView addressBarAddToQuick = ViewBindings.findChildViewById(rootView, id);
      if (addressBarAddToQuick == null) {
        break missingId;
      }

      id = R.id.address_bar_fav;
      TextView addressBarFav = ViewBindings.findChildViewById(rootView, id);
      if (addressBarFav == null) {
        break missingId;
      }

      id = R.id.address_bar_store;
      TextView addressBarStore = ViewBindings.findChildViewById(rootView, id);
      if (addressBarStore == null) {
        break missingId;
      }

      id = R.id.search_page;
      TextView searchPage = ViewBindings.findChildViewById(rootView, id);
      if (searchPage == null) {
        break missingId;
      }

      id = R.id.share_url;
      TextView shareUrl = ViewBindings.findChildViewById(rootView, id);
      if (shareUrl == null) {
        break missingId;
      }

      id = R.id.website_report_url;
      TextView websiteReportUrl = ViewBindings.findChildViewById(rootView, id);
      if (websiteReportUrl == null) {
        break missingId;
      }

      id = R.id.website_translate;
      TextView websiteTranslate = ViewBindings.findChildViewById(rootView, id);
      if (websiteTranslate == null) {
        break missingId;
      }

      // The cast expects a LinearLayout at the top of the layout; any other root type throws
      // ClassCastException instead of the missing-view exception.
      return new PopmenuWebpageAddressBarBinding((LinearLayout) rootView, addressBarAddToQuick,
          addressBarFav, addressBarStore, searchPage, shareUrl, websiteReportUrl, websiteTranslate);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, a
    // missing share_url gives a message ending in that full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
