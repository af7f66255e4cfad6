/*
 * Binds the acy_ad_rule_file layout, which includes a nested editor layout besides header views, a
 * tip bar and a RecyclerView. inflate builds the tree without attaching it, optionally adds it to
 * a parent, and hands it to bind. bind resolves each id in turn and delegates the included editor
 * to EditorCustomRuleBinding.bind. It either returns a binding with every field set or throws
 * naming the first missing id.
 */
package com.dratenex.browser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dratenex.browser.R;

public final class AcyAdRuleFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the nested binding of the included editor, not its raw View, so the editor's own
   * children are reached through this field.
   */
  @NonNull
  public final EditorCustomRuleBinding addEdit;

  @NonNull
  public final ImageView fhMenu;

  @NonNull
  public final ImageView headBack;

  @NonNull
  public final View headDiv;

  @NonNull
  public final TextView headTitle;

  @NonNull
  public final ImageView hostTipClose;

  @NonNull
  public final RelativeLayout hostTipLayout;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final LinearLayout root;

  /**
   * Only located here; the adapter and layout manager must be set by the caller before the list
   * shows items.
   */
  @NonNull
  public final RecyclerView ruleList;

  private AcyAdRuleFileBinding(@NonNull LinearLayout rootView,
      @NonNull EditorCustomRuleBinding addEdit, @NonNull ImageView fhMenu,
      @NonNull ImageView headBack, @NonNull View headDiv, @NonNull TextView headTitle,
      @NonNull ImageView hostTipClose, @NonNull RelativeLayout hostTipLayout,
      @NonNull LinearLayout root, @NonNull RecyclerView ruleList) {
    this.rootView = rootView;
    this.addEdit = addEdit;
    this.fhMenu = fhMenu;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.hostTipClose = hostTipClose;
    this.hostTipLayout = hostTipLayout;
    this.root = root;
    this.ruleList = ruleList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcyAdRuleFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves attaching to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcyAdRuleFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is the layout root; addView attaches it
    // only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.acy_ad_rule_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcyAdRuleFileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.add_edit;
      // Looked up as a plain View because it is the root of an included layout, which is then
      // bound by its own binding class.
      View addEdit = ViewBindings.findChildViewById(rootView, id);
      if (addEdit == null) {
        break missingId;
      }
      // The nested bind runs before the remaining ids are checked, so the editor's contents are
      // resolved even if a later id turns out to be missing.
      EditorCustomRuleBinding binding_addEdit = EditorCustomRuleBinding.bind(addEdit);

      id = R.id.fh_menu;
      ImageView fhMenu = ViewBindings.findChildViewById(rootView, id);
      if (fhMenu == null) {
        break missingId;
      }

      id = R.id.head_back;
      ImageView headBack = ViewBindings.findChildViewById(rootView, id);
      if (headBack == null) {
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

      id = R.id.host_tip_close;
      ImageView hostTipClose = ViewBindings.findChildViewById(rootView, id);
      if (hostTipClose == null) {
        break missingId;
      }

      id = R.id.host_tip_layout;
      RelativeLayout hostTipLayout = ViewBindings.findChildViewById(rootView, id);
      if (hostTipLayout == null) {
        break missingId;
      }

      // Cast without lookup; throws ClassCastException if the top view is not a LinearLayout.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.rule_list;
      RecyclerView ruleList = ViewBindings.findChildViewById(rootView, id);
      if (ruleList == null) {
        break missingId;
      }

      return new AcyAdRuleFileBinding((LinearLayout) rootView, binding_addEdit, fhMenu, headBack,
          headDiv, headTitle, hostTipClose, hostTipLayout, root, ruleList);
    }
    // Reached only via break, with id holding the first id that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
