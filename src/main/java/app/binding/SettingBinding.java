/*
 * Binds the acy_setting screen's views: header widgets, two dividers and a set of setting rows,
 * each row a LinearLayout with one or more TextViews. Callers inflate through either inflate
 * overload or pass a root to bind. bind performs twenty-five id lookups in a fixed order and
 * throws a NullPointerException naming the first id that yields null. On success, the private
 * constructor receives all views plus the root, which is stored both as rootView and as container.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratenex.browser.R;

import util.ViewFinder;

public final class SettingBinding {
    /**
     * The same view as container; reachable only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout aboutLayout;

    @NonNull
    public final TextView aboutText;

    @NonNull
    public final LinearLayout adLayout;

    @NonNull
    public final TextView adText;

    /**
     * Declared next to adText but passed near the end of the constructor call, after container;
     * field order and parameter order differ here.
     */
    @NonNull
    public final TextView adContent;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final LinearLayout downloadLayout;

    @NonNull
    public final TextView downloadText;

    @NonNull
    public final LinearLayout feedbackLayout;

    @NonNull
    public final TextView feedbackText;

    @NonNull
    public final LinearLayout generalLayout;

    @NonNull
    public final TextView generalContent;

    @NonNull
    public final TextView generalText;

    @NonNull
    public final View divOne;

    @NonNull
    public final View divTwo;

    @NonNull
    public final ImageView headBack;

    @NonNull
    public final View headDiv;

    @NonNull
    public final TextView headTitle;

    @NonNull
    public final LinearLayout shareLayout;

    @NonNull
    public final TextView shareText;

    @NonNull
    public final LinearLayout updateLayout;

    @NonNull
    public final TextView updateText;

    /**
     * Belongs with updateLayout, which therefore has two TextViews, while vipLayout has none of
     * its own.
     */
    @NonNull
    public final TextView updateVip;

    @NonNull
    public final LinearLayout useLayout;

    @NonNull
    public final TextView useText;

    @NonNull
    public final LinearLayout vipLayout;

    /**
     * Private, with twenty-seven parameters: twelve TextViews, eleven LinearLayouts, three plain
     * Views and one ImageView. bind must match this order exactly, because same-typed arguments in
     * swapped positions would compile and bind the wrong views.
     */
    private SettingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout aboutLayout,
        @NonNull TextView aboutText, @NonNull LinearLayout adLayout, @NonNull TextView adText,
        @NonNull LinearLayout downloadLayout, @NonNull TextView downloadText,
        @NonNull LinearLayout feedbackLayout, @NonNull TextView feedbackText,
        @NonNull LinearLayout generalLayout, @NonNull TextView generalText,
        @NonNull LinearLayout shareLayout, @NonNull TextView shareText,
        @NonNull LinearLayout updateLayout, @NonNull TextView updateText,
        @NonNull TextView updateVip, @NonNull LinearLayout useLayout, @NonNull TextView useText,
        @NonNull LinearLayout vipLayout, @NonNull View divOne, @NonNull View divTwo,
        @NonNull ImageView headBack, @NonNull View headDiv, @NonNull TextView headTitle,
        @NonNull LinearLayout container, @NonNull TextView adContent,
        @NonNull TextView generalContent) {
        this.rootView = rootView;
        this.aboutLayout = aboutLayout;
        this.aboutText = aboutText;
        this.adLayout = adLayout;
        this.adText = adText;
        this.downloadLayout = downloadLayout;
        this.downloadText = downloadText;
        this.feedbackLayout = feedbackLayout;
        this.feedbackText = feedbackText;
        this.generalLayout = generalLayout;
        this.generalText = generalText;
        this.shareLayout = shareLayout;
        this.shareText = shareText;
        this.updateLayout = updateLayout;
        this.updateText = updateText;
        this.updateVip = updateVip;
        this.useLayout = useLayout;
        this.useText = useText;
        this.vipLayout = vipLayout;
        this.divOne = divOne;
        this.divTwo = divTwo;
        this.headBack = headBack;
        this.headDiv = headDiv;
        this.headTitle = headTitle;
        this.container = container;
        this.adContent = adContent;
        this.generalContent = generalContent;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching; the caller owns placing the root in a
        // hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false; the parent, when given, only shapes the layout params, and
        // the addView below does the attaching. That branch needs a non-null parent.
        View root = inflater.inflate(R.layout.acy_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // A failing lookup breaks out of this block past the return, and id keeps the value of the
        // view that failed. For example, if btn_setting_update_vip is absent, fourteen lookups
        // succeed first and the message names btn_setting_update_vip.
        missingId: {
            id = R.id.btn_setting_about;
            LinearLayout aboutLayout = ViewFinder.findView(rootView, id);
            if (aboutLayout == null) {
                break missingId;
            }

            id = R.id.btn_setting_about_text;
            TextView aboutText = ViewFinder.findView(rootView, id);
            if (aboutText == null) {
                break missingId;
            }

            id = R.id.btn_setting_ad;
            LinearLayout adLayout = ViewFinder.findView(rootView, id);
            if (adLayout == null) {
                break missingId;
            }

            id = R.id.btn_setting_ad_text;
            TextView adText = ViewFinder.findView(rootView, id);
            if (adText == null) {
                break missingId;
            }

            id = R.id.btn_setting_download;
            LinearLayout downloadLayout = ViewFinder.findView(rootView, id);
            if (downloadLayout == null) {
                break missingId;
            }

            id = R.id.btn_setting_download_text;
            TextView downloadText = ViewFinder.findView(rootView, id);
            if (downloadText == null) {
                break missingId;
            }

            id = R.id.btn_setting_feedback;
            LinearLayout feedbackLayout = ViewFinder.findView(rootView, id);
            if (feedbackLayout == null) {
                break missingId;
            }

            id = R.id.btn_setting_feedback_text;
            TextView feedbackText = ViewFinder.findView(rootView, id);
            if (feedbackText == null) {
                break missingId;
            }

            id = R.id.btn_setting_general;
            LinearLayout generalLayout = ViewFinder.findView(rootView, id);
            if (generalLayout == null) {
                break missingId;
            }

            id = R.id.btn_setting_general_text;
            TextView generalText = ViewFinder.findView(rootView, id);
            if (generalText == null) {
                break missingId;
            }

            id = R.id.btn_setting_share;
            LinearLayout shareLayout = ViewFinder.findView(rootView, id);
            if (shareLayout == null) {
                break missingId;
            }

            id = R.id.btn_setting_share_text;
            TextView shareText = ViewFinder.findView(rootView, id);
            if (shareText == null) {
                break missingId;
            }

            id = R.id.btn_setting_update;
            LinearLayout updateLayout = ViewFinder.findView(rootView, id);
            if (updateLayout == null) {
                break missingId;
            }

            id = R.id.btn_setting_update_text;
            TextView updateText = ViewFinder.findView(rootView, id);
            if (updateText == null) {
                break missingId;
            }

            id = R.id.btn_setting_update_vip;
            TextView updateVip = ViewFinder.findView(rootView, id);
            if (updateVip == null) {
                break missingId;
            }

            id = R.id.btn_setting_use;
            LinearLayout useLayout = ViewFinder.findView(rootView, id);
            if (useLayout == null) {
                break missingId;
            }

            id = R.id.btn_setting_use_text;
            TextView useText = ViewFinder.findView(rootView, id);
            if (useText == null) {
                break missingId;
            }

            id = R.id.btn_setting_vip;
            LinearLayout vipLayout = ViewFinder.findView(rootView, id);
            if (vipLayout == null) {
                break missingId;
            }

            // The two dividers and the head views are looked up as plain View, ImageView and
            // TextView, with no row layout around them.
            id = R.id.div_one;
            View divOne = ViewFinder.findView(rootView, id);
            if (divOne == null) {
                break missingId;
            }

            id = R.id.div_two;
            View divTwo = ViewFinder.findView(rootView, id);
            if (divTwo == null) {
                break missingId;
            }

            id = R.id.head_back;
            ImageView headBack = ViewFinder.findView(rootView, id);
            if (headBack == null) {
                break missingId;
            }

            // These head_div and head_title id constants are the same ones AddFavoriteBinding
            // uses, because R.id values are shared across layouts.
            id = R.id.head_div;
            View headDiv = ViewFinder.findView(rootView, id);
            if (headDiv == null) {
                break missingId;
            }

            id = R.id.head_title;
            TextView headTitle = ViewFinder.findView(rootView, id);
            if (headTitle == null) {
                break missingId;
            }

            // The root cast happens before the last two lookups, so a root that is not a
            // LinearLayout throws ClassCastException even if setting_ad_content or
            // setting_general_content is also missing.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.setting_ad_content;
            TextView adContent = ViewFinder.findView(rootView, id);
            if (adContent == null) {
                break missingId;
            }

            id = R.id.setting_general_content;
            TextView generalContent = ViewFinder.findView(rootView, id);
            if (generalContent == null) {
                break missingId;
            }

            // adContent and generalContent come last here, matching their place at the end of the
            // constructor's parameter list.
            return new SettingBinding((LinearLayout) rootView, aboutLayout, aboutText, adLayout,
                adText, downloadLayout, downloadText, feedbackLayout, feedbackText, generalLayout,
                generalText, shareLayout, shareText, updateLayout, updateText, updateVip, useLayout,
                useText, vipLayout, divOne, divTwo, headBack, headDiv, headTitle, container, adContent,
                generalContent);
        }
        // Reached only after a break, turning id into a resource name for the NullPointerException
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
