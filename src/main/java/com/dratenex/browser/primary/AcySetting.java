/*
 * Builds the settings hub: one shared click listener sends each row to its sub-screen, a dialog,
 * the share text, a feedback mail or the store page. onCreate inflates the binding, registers that
 * listener and paints the theme colours once. onResume then refreshes the row texts and the
 * visibility of the premium row, its divider and the update marker each time the screen comes to
 * the front. openStore and the share row both use storeUrl for the web address of the app's store
 * page.
 */
package com.dratenex.browser.primary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.UpdateClient;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.databinding.AcySettingBinding;
import com.dratenex.browser.utils.SystemUtil;
import com.dratenex.browser.views.GuideNovice;

import belderio.CL;
import gp.BillingActivity;

/**
 * The settings hub, opened from the main menu: general, ad filter and download settings, the
 * guide, sharing the app, feedback, the update notice, the premium screen and about.
 */
public class AcySetting extends BaseActivity {
    /**
     * Recipient that sendFeedback puts in EXTRA_EMAIL.
     */
    private static final String FEEDBACK_MAIL = "feedback@example.com";

    /**
     * Set in onCreate before any listener or onResume can read it; every method here reaches views
     * only through it.
     */
    private AcySettingBinding binding;

    /**
     * One listener serves all ten views registered in onCreate and tells them apart by identity,
     * so a new row does nothing on tap until it is both registered there and given a branch here.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == binding.headBack) {
                finish();
            } else if (v == binding.btnSettingGeneral) {
                startActivity(new Intent(AcySetting.this, AcyNormalSetting.class));
            } else if (v == binding.btnSettingAd) {
                startActivity(new Intent(AcySetting.this, AcyAdFilterSetting.class));
            } else if (v == binding.btnSettingDownload) {
                startActivity(new Intent(AcySetting.this, AcyCacheConfig.class));
            } else if (v == binding.btnSettingAbout) {
                startActivity(new Intent(AcySetting.this, AcyAbout.class));
            } else if (v == binding.btnSettingUse) {
                // The guide opens as a dialog fragment tagged "guide" over this screen, not as a
                // new activity.
                new GuideNovice().show(getSupportFragmentManager(), "guide");
            } else if (v == binding.btnSettingShare) {
                // The text passed is the str_sharing string, two spaces, then the web store
                // address from storeUrl, with str_setting_share as the title.
                CL.ShareText(AcySetting.this, getString(R.string.str_setting_share),
                        getString(R.string.str_sharing) + "  " + storeUrl());
            } else if (v == binding.btnSettingFeedback) {
                sendFeedback();
            } else if (v == binding.btnSettingUpdate) {
                openStore();
            } else if (v == binding.btnSettingVip) {
                // billing answers "not paid" here; a subscription would hide this row
                startActivity(new Intent(AcySetting.this, BillingActivity.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AcySettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // headBack is registered here but is not among the rows that applyTheme recolours.
        View[] rows = {binding.headBack, binding.btnSettingGeneral, binding.btnSettingAd, binding.btnSettingDownload,
                binding.btnSettingAbout, binding.btnSettingUse, binding.btnSettingShare, binding.btnSettingFeedback,
                binding.btnSettingUpdate, binding.btnSettingVip};
        for (View row : rows) {
            row.setOnClickListener(clickListener);
        }
        applyTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the sub-screens change what the rows show
        binding.settingAdContent.setText(Settings.GetNoAdStatus() ? R.string.tip_menu_ad_on : R.string.tip_menu_ad_off);
        binding.settingGeneralContent.setText(ThemeBus.GetThemeName());
        binding.btnSettingVip.setVisibility(Settings.GetSubscriptioned() ? View.GONE : View.VISIBLE);
        // divOne copies the premium row's visibility, GONE or VISIBLE, so the two appear and
        // vanish together.
        binding.divOne.setVisibility(binding.btnSettingVip.getVisibility());
        // The marker on the update row shows only while UpdateClient reports an update; tapping
        // the row calls openStore either way.
        binding.btnSettingUpdateVip.setVisibility(UpdateClient.Share().isHaveUpdate() ? View.VISIBLE : View.GONE);
    }

    /**
     * Colours come from the current theme once, at creation; unlike the texts in onResume they are
     * not refreshed when the screen returns.
     */
    private void applyTheme() {
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        binding.root.setBackgroundColor(theme.bgColor);
        binding.headTitle.setTextColor(theme.textColor);
        binding.headDiv.setBackgroundColor(theme.divColor);
        binding.divOne.setBackgroundColor(theme.settingDivColor);
        binding.divTwo.setBackgroundColor(theme.settingDivColor);
        View[] rows = {binding.btnSettingGeneral, binding.btnSettingAd, binding.btnSettingDownload, binding.btnSettingAbout,
                binding.btnSettingUse, binding.btnSettingShare, binding.btnSettingFeedback, binding.btnSettingUpdate,
                binding.btnSettingVip};
        for (View row : rows) {
            row.setBackgroundResource(theme.listItemBgRes);
        }
        // Eight labels get the main text colour; the premium row has no label in this list, and
        // the two value texts below get the secondary colour.
        TextView[] texts = {binding.btnSettingGeneralText, binding.btnSettingAdText, binding.btnSettingDownloadText,
                binding.btnSettingAboutText, binding.btnSettingUseText, binding.btnSettingShareText,
                binding.btnSettingFeedbackText, binding.btnSettingUpdateText};
        for (TextView text : texts) {
            text.setTextColor(theme.textColor);
        }
        binding.settingAdContent.setTextColor(theme.textColor2);
        binding.settingGeneralContent.setTextColor(theme.textColor2);
    }

    /**
     * Built from the package name; the share text and openStore's fallback both use it.
     */
    private String storeUrl() {
        return "http://play.google.com/store/apps/details?id=" + getPackageName();
    }

    /** The app's page in the store app, or on the web when there is no store app. */
    private void openStore() {
        try {
            // The market: scheme is tried first; if no app handles it, the web address is tried,
            // and if nothing takes that either, the error goes to CL.CLOGE and nothing opens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException noStore) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl())));
            } catch (ActivityNotFoundException noBrowser) {
                CL.CLOGE("openStore", noBrowser);
            }
        }
    }

    /** A mail to the developers with the device's details, as a page report sends them. */
    private void sendFeedback() {
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setType("text/plain");
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_MAIL});
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_setting_feedback));
        // The body gives language, Android version, model and brand, one per line, and ends with
        // "content = " so the user's own text follows it.
        mail.putExtra(Intent.EXTRA_TEXT, "language = " + SystemUtil.getSystemLanguage()
                + " \nversion = " + SystemUtil.getSystemVersion()
                + " \nmodel = " + SystemUtil.getSystemModel()
                + " \nBrand = " + SystemUtil.getDeviceBrand() + " \ncontent = ");
        // The chooser lets the user pick the app; any app that accepts ACTION_SEND with text/plain
        // may be offered, not only mail clients.
        startActivity(Intent.createChooser(mail, getString(R.string.str_setting_feedback_choose_hint)));
    }
}
