/*
 * Holds direct references to the views of the dialog_exit_clean_confirm layout. These are a title,
 * Cancel and OK buttons, and three rows for cookies, history and search, each made of a
 * LinearLayout container, a CLCheckBox and a TextView. Callers get an instance from inflate, which
 * builds the layout and hands its root to bind, or from bind alone for a view tree that already
 * exists. bind looks up all twelve child views and only then calls the private constructor, so
 * every public field of a returned instance is non-null and fixed for the life of the object.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

import belderio.widget.CLCheckBox;

public final class DialogExitCleanConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Cookie row: the container, its check box and its label are each found by their own id anywhere
   * under the root, not by position inside this LinearLayout.
   */
  @NonNull
  public final LinearLayout btnClearCookie;

  @NonNull
  public final CLCheckBox btnClearCookieCheck;

  @NonNull
  public final TextView btnClearCookiesText;

  @NonNull
  public final LinearLayout btnClearHistory;

  @NonNull
  public final CLCheckBox btnClearHistoryCheck;

  @NonNull
  public final TextView btnClearHistoryText;

  @NonNull
  public final LinearLayout btnClearSearch;

  @NonNull
  public final CLCheckBox btnClearSearchCheck;

  @NonNull
  public final TextView btnClearSearchText;

  @NonNull
  public final Button dialogConfirmCancel;

  @NonNull
  public final Button dialogConfirmOk;

  @NonNull
  public final TextView dialogConfirmTitle;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; it stores each
   * argument as given.
   */
  private DialogExitCleanConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnClearCookie, @NonNull CLCheckBox btnClearCookieCheck,
      @NonNull TextView btnClearCookiesText, @NonNull LinearLayout btnClearHistory,
      @NonNull CLCheckBox btnClearHistoryCheck, @NonNull TextView btnClearHistoryText,
      @NonNull LinearLayout btnClearSearch, @NonNull CLCheckBox btnClearSearchCheck,
      @NonNull TextView btnClearSearchText, @NonNull Button dialogConfirmCancel,
      @NonNull Button dialogConfirmOk, @NonNull TextView dialogConfirmTitle) {
    this.rootView = rootView;
    this.btnClearCookie = btnClearCookie;
    this.btnClearCookieCheck = btnClearCookieCheck;
    this.btnClearCookiesText = btnClearCookiesText;
    this.btnClearHistory = btnClearHistory;
    this.btnClearHistoryCheck = btnClearHistoryCheck;
    this.btnClearHistoryText = btnClearHistoryText;
    this.btnClearSearch = btnClearSearch;
    this.btnClearSearchCheck = btnClearSearchCheck;
    this.btnClearSearchText = btnClearSearchText;
    this.dialogConfirmCancel = dialogConfirmCancel;
    this.dialogConfirmOk = dialogConfirmOk;
    this.dialogConfirmTitle = dialogConfirmTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout parameters from a container and is left
   * detached.
   */
  @NonNull
  public static DialogExitCleanConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because the root is then added with addView.
   */
  @NonNull
  public static DialogExitCleanConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent while passing false lets the inflater build the root's layout parameters
    // from parent but leaves attaching to the check below.
    View root = inflater.inflate(R.layout.dialog_exit_clean_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches for each required view under rootView in field order and builds the binding only when
   * all twelve exist. For example, if btn_clear_history_check is absent, the first four lookups
   * pass and the fifth breaks out. The exception then names that id, and the remaining views are
   * never searched.
   */
  @NonNull
  public static DialogExitCleanConfirmBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_clear_cookie;
      LinearLayout btnClearCookie = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCookie == null) {
        break missingId;
      }

      id = R.id.btn_clear_cookie_check;
      CLCheckBox btnClearCookieCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCookieCheck == null) {
        break missingId;
      }

      id = R.id.btn_clear_cookies_text;
      TextView btnClearCookiesText = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCookiesText == null) {
        break missingId;
      }

      id = R.id.btn_clear_history;
      LinearLayout btnClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnClearHistory == null) {
        break missingId;
      }

      id = R.id.btn_clear_history_check;
      CLCheckBox btnClearHistoryCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnClearHistoryCheck == null) {
        break missingId;
      }

      id = R.id.btn_clear_history_text;
      TextView btnClearHistoryText = ViewBindings.findChildViewById(rootView, id);
      if (btnClearHistoryText == null) {
        break missingId;
      }

      id = R.id.btn_clear_search;
      LinearLayout btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.btn_clear_search_check;
      CLCheckBox btnClearSearchCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearchCheck == null) {
        break missingId;
      }

      id = R.id.btn_clear_search_text;
      TextView btnClearSearchText = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearchText == null) {
        break missingId;
      }

      id = R.id.dialog_confirm_cancel;
      Button dialogConfirmCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirmCancel == null) {
        break missingId;
      }

      id = R.id.dialog_confirm_ok;
      Button dialogConfirmOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirmOk == null) {
        break missingId;
      }

      id = R.id.dialog_confirm_title;
      TextView dialogConfirmTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirmTitle == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException here,
      // only after every lookup has passed.
      return new DialogExitCleanConfirmBinding((LinearLayout) rootView, btnClearCookie,
          btnClearCookieCheck, btnClearCookiesText, btnClearHistory, btnClearHistoryCheck,
          btnClearHistoryText, btnClearSearch, btnClearSearchCheck, btnClearSearchText,
          dialogConfirmCancel, dialogConfirmOk, dialogConfirmTitle);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows the
    // layout entry rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers of bind see a NullPointerException, not a more specific type, for a layout that
    // lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
