/*
 * Lets the user flip five stored options from one list. A single click handler tells the rows
 * apart, writes the change into Settings (or straight into the preferences for background play),
 * and then refreshValues re-reads every value into the labels and check boxes. The theme row swaps
 * between full and half layouts and repaints this screen; the JavaScript and background-play rows
 * also broadcast their change.
 */
package com.dratenex.browser.primary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.bus.BackgroundPlayBus;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.databinding.AcyNormalSettingBinding;

/**
 * General settings: the theme's layout (full or half screen, the dark choice kept), the page user
 * agent, JavaScript, do-not-track and background play. Each row writes Settings the way the main
 * menu's toggles do, and open pages hear of it the same way.
 */
public class AcyNormalSetting extends BaseActivity {
    private AcyNormalSettingBinding binding;

    /**
     * One listener serves the back button and all five rows, told apart by view identity;
     * refreshValues runs after every branch, including the back branch.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == binding.headBack) {
                finish();
            } else if (v == binding.btnSettingTheme) {
                // full screen <-> half screen; the dark choice stays as the main menu set it
                boolean half = ThemeBus.GetTheme() == ThemeBus.THEME_HALF_WHITE || ThemeBus.GetTheme() == ThemeBus.THEME_HALF_BLACK;
                boolean dark = Settings.GetDarkStatus();
                // Flips the layout and keeps the dark choice: THEME_WHITE with dark false becomes
                // THEME_HALF_WHITE, and THEME_HALF_BLACK with dark true becomes THEME_BLACK.
                int theme = !half ? (dark ? ThemeBus.THEME_HALF_BLACK : ThemeBus.THEME_HALF_WHITE)
                        : (dark ? ThemeBus.THEME_BLACK : ThemeBus.THEME_WHITE);
                ThemeBus.SendThemeChange(AcyNormalSetting.this, theme);
                // Repaints this screen directly rather than through a ThemeBus listener.
                applyTheme();
            } else if (v == binding.btnSettingUa) {
                Settings.SetUserAgent(Settings.GetUserAgent() == Settings.UserAgent.PC ? Settings.UserAgent.ANDROID : Settings.UserAgent.PC);
            } else if (v == binding.btnDisableJavascript) {
                Settings.SetDisableJavaScript(!Settings.GetDisableJavaScript());
                LocalBroadcastManager.getInstance(AcyNormalSetting.this).sendBroadcast(new Intent(Global.INTENT_SWITCH_JS_STATUS));
            } else if (v == binding.btnDoNotTrack) {
                Settings.SetEnableDNT(!Settings.GetEnableDNT());
            } else if (v == binding.btnSettingPlay) {
                // The broadcast follows the write, so its listeners see the new value.
                SetBackgroundPlayStatus(AcyNormalSetting.this, !Settings.GetBackgroundPlayStatus());
                BackgroundPlayBus.SendSettingChange(AcyNormalSetting.this);
            }
            refreshValues();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AcyNormalSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The back button and the five rows share clickListener.
        View[] rows = {binding.headBack, binding.btnSettingTheme, binding.btnSettingUa, binding.btnDisableJavascript,
                binding.btnDoNotTrack, binding.btnSettingPlay};
        for (View row : rows) {
            row.setOnClickListener(clickListener);
        }
        // the boxes follow their rows, which keep Settings and the box in step
        binding.btnSettingDisableJavascript.setAllowTouch(false);
        binding.btnSettingDoNotTrackCheck.setAllowTouch(false);
        binding.btnSettingPlayCheck.setAllowTouch(false);
        refreshValues();
        applyTheme();
    }

    private void refreshValues() {
        // Every value is re-read from Settings and ThemeBus, so this is the one place the screen's
        // state is shown.
        binding.settingThemeContent.setText(ThemeBus.GetThemeName());
        binding.settingUaContent.setText(Settings.GetUserAgent() == Settings.UserAgent.PC ? "PC" : "Android");
        binding.btnSettingDisableJavascript.setCheck(Settings.GetDisableJavaScript());
        binding.btnSettingDoNotTrackCheck.setCheck(Settings.GetEnableDNT());
        binding.btnSettingPlayCheck.setCheck(Settings.GetBackgroundPlayStatus());
    }

    /**
     * Settings has the reader of background play (GetBackgroundPlayStatus) but no writer; this
     * writes the same key of the same preferences file.
     */
    private static void SetBackgroundPlayStatus(Context context, boolean on) {
        // apply updates the in-memory preferences at once and writes them to disk later.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("background_play", on).apply();
    }

    private void applyTheme() {
        // Colours come from the current theme's entity: rows get its list-item background, titles
        // get textColor, and the two value labels get textColor2.
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        binding.root.setBackgroundColor(theme.bgColor);
        binding.headTitle.setTextColor(theme.textColor);
        binding.headDiv.setBackgroundColor(theme.divColor);
        View[] rows = {binding.btnSettingTheme, binding.btnSettingUa, binding.btnDisableJavascript,
                binding.btnDoNotTrack, binding.btnSettingPlay};
        for (View row : rows) {
            row.setBackgroundResource(theme.listItemBgRes);
        }
        TextView[] texts = {binding.btnSettingThemeText, binding.btnSettingUaText, binding.btnSettingText,
                binding.btnSettingDoNotTrackText, binding.btnSettingPlayText};
        for (TextView text : texts) {
            text.setTextColor(theme.textColor);
        }
        binding.settingThemeContent.setTextColor(theme.textColor2);
        binding.settingUaContent.setTextColor(theme.textColor2);
    }
}
