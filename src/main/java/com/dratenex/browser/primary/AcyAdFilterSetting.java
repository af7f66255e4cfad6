/*
 * Entry screen of ad filtering: its two rows open AcyAdRule and AcyAdCustomRule. Each row shows
 * how many entries its model returns.
 */
package com.dratenex.browser.primary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dratenex.browser.affairs.AdCustomRuleModel;
import com.dratenex.browser.affairs.AdRuleModel;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.databinding.AcyAdFilterSettingBinding;

/**
 * Ad filter settings: the rule files (AcyAdRule) and the custom rules (AcyAdCustomRule), each
 * row with the number of rules it holds.
 */
public class AcyAdFilterSetting extends BaseActivity {
    private AcyAdFilterSettingBinding binding;

    /**
     * Buttons are told apart by view identity; the two rows only start their screens, and counts
     * are not passed back.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == binding.headBack) {
                finish();
            } else if (v == binding.btnSettingRule) {
                startActivity(new Intent(AcyAdFilterSetting.this, AcyAdRule.class));
            } else if (v == binding.btnSettingAdCustom) {
                startActivity(new Intent(AcyAdFilterSetting.this, AcyAdCustomRule.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AcyAdFilterSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.headBack.setOnClickListener(clickListener);
        binding.btnSettingRule.setOnClickListener(clickListener);
        binding.btnSettingAdCustom.setOnClickListener(clickListener);
        applyTheme();
    }

    /**
     * The counts are reread on every resume, so edits made in either child screen show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        binding.settingRuleContent.setText(String.valueOf(AdRuleModel.getAllRule().size()));
        binding.settingAdContent.setText(String.valueOf(AdCustomRuleModel.getAllRCustomule().size()));
    }

    /**
     * Colors are applied once at creation.
     */
    private void applyTheme() {
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        binding.root.setBackgroundColor(theme.bgColor);
        binding.headTitle.setTextColor(theme.textColor);
        binding.headDiv.setBackgroundColor(theme.divColor);
        binding.btnSettingRule.setBackgroundResource(theme.listItemBgRes);
        binding.btnSettingAdCustom.setBackgroundResource(theme.listItemBgRes);
        binding.txtSettingRuleFile.setTextColor(theme.textColor);
        binding.txtSettingAdCustom.setTextColor(theme.textColor);
        binding.settingRuleContent.setTextColor(theme.textColor2);
        binding.settingAdContent.setTextColor(theme.textColor2);
    }
}
