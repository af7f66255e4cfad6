/*
 * Shows the installed version name under a themed header; the back button closes the screen.
 */
package com.dratenex.browser.primary;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.databinding.AcyAboutBinding;

/**
 * About: the app's name and version.
 */
public class AcyAbout extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AcyAboutBinding binding = AcyAboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.headBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String version = "";
        try {
            // versionName may be null; the line below then shows nothing instead of "vnull".
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always there
        }
        binding.tvVersion.setText(version == null ? "" : "v" + version);

        // The theme is read once at creation, so a theme change shows only when the screen is
        // opened again.
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        binding.root.setBackgroundColor(theme.bgColor);
        binding.headTitle.setTextColor(theme.textColor);
        binding.headDiv.setBackgroundColor(theme.divColor);
        binding.tvVersion.setTextColor(theme.textColor2);
    }
}
