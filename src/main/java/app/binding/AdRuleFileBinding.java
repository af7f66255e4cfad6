/*
 * Binds the ad rule file screen: header parts, a closable tip area, a RecyclerView, and an
 * embedded editor block with its own binding. bind looks up each required child of the root by id
 * in turn. For the add_edit child, it hands that subtree to QuickEditorBinding.bind so its views
 * are held in headerBinding. The first missing id ends the lookup with a NullPointerException
 * giving its resource name, and the root must be a LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;

import h5.ViewFinder;

public final class AdRuleFileBinding {
  private final LinearLayout rootView;

  public final LinearLayout container;

  /**
   * Nested binding over the add_edit subtree, not over the whole screen; the editor's views are
   * reached through this field.
   */
  public final QuickEditorBinding headerBinding;

  public final ImageView fhMenu;

  public final ImageView headBack;

  public final View headDiv;

  public final TextView headTitle;

  public final ImageView hostTipClose;

  public final RelativeLayout hostTipLayout;

  public final RecyclerView ruleList;

  private AdRuleFileBinding(LinearLayout rootView, LinearLayout container,
      QuickEditorBinding headerBinding, ImageView fhMenu, ImageView headBack, View headDiv,
      TextView headTitle, ImageView hostTipClose,
      RelativeLayout hostTipLayout, RecyclerView ruleList) {
    this.rootView = rootView;
    this.container = container;
    this.headerBinding = headerBinding;
    this.fhMenu = fhMenu;
    this.headBack = headBack;
    this.headDiv = headDiv;
    this.headTitle = headTitle;
    this.hostTipClose = hostTipClose;
    this.hostTipLayout = hostTipLayout;
    this.ruleList = ruleList;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdRuleFileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdRuleFileBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; attachment, if asked for, happens on the next
    // lines and needs parent to be non-null.
    View root = inflater.inflate(R.layout.acy_ad_rule_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdRuleFileBinding bind(View rootView) {
    // On a missing view the block is left with that view's id in "id".
    int id;
    missingId: {
      id = R.id.add_edit;
      View addEdit = ViewFinder.findChildViewById(rootView, id);
      if (addEdit == null) {
        break missingId;
      }
      // Runs only after add_edit is found, so it never receives null from this method. Anything it
      // throws is not caught here and leaves bind without the missing-id message.
      QuickEditorBinding headerBinding = QuickEditorBinding.bind(addEdit);

      id = R.id.fh_menu;
      ImageView fhMenu = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (fhMenu == null) {
        break missingId;
      }

      id = R.id.head_back;
      ImageView headBack = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (headBack == null) {
        break missingId;
      }

      id = R.id.head_div;
      View headDiv = ViewFinder.findChildViewById(rootView, id);
      if (headDiv == null) {
        break missingId;
      }

      id = R.id.head_title;
      TextView headTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (headTitle == null) {
        break missingId;
      }

      id = R.id.host_tip_close;
      ImageView hostTipClose = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (hostTipClose == null) {
        break missingId;
      }

      id = R.id.host_tip_layout;
      // The tip area and its close image are both required, so a layout lacking either fails here
      // even if the tip is never shown.
      RelativeLayout hostTipLayout = (RelativeLayout) ViewFinder.findChildViewById(rootView, id);
      if (hostTipLayout == null) {
        break missingId;
      }

      // Same object as the root; the cast throws ClassCastException if the layout root is another
      // view type.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.rule_list;
      RecyclerView ruleList = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
      if (ruleList == null) {
        break missingId;
      }

      return new AdRuleFileBinding((LinearLayout) rootView, container, headerBinding, fhMenu,
          headBack, headDiv, headTitle, hostTipClose, hostTipLayout, ruleList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
