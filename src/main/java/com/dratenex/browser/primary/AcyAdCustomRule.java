/*
 * The list mirrors AdCustomRuleModel and is refilled by load after every write through changed.
 * The editor panel is part of this screen's layout: showEditor records the edited rule in editing,
 * and saveEditor reads it back. One popup menu view is inflated once and reused for every row, and
 * its tag carries the rule that the stop and delete buttons act on.
 */
package com.dratenex.browser.primary;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.AdCustomRule;
import com.dratenex.browser.affairs.AdCustomRuleModel;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.databinding.AcyAdRuleFileBinding;
import com.dratenex.browser.databinding.CustomRuleItemBinding;
import com.dratenex.browser.databinding.PopmenuMenu3RuleBinding;
import com.dratenex.browser.utils.ArrowBoundDrawable;
import com.dratenex.browser.views.DialogConfirm;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import belderio.CL;
import belderio.CLToast;
import belderio.adblock.ADBlock;

/**
 * Custom ad rules: hosts the user blocks by hand, kept in AdCustomRuleModel. The header's menu
 * button opens the editor (add_edit) for a new rule, a row opens it for that rule, and a row's
 * menu pauses, restarts or deletes it. Every change reloads the blocker.
 */
public class AcyAdCustomRule extends BaseActivity {
    /** The filename column of a custom rule: the rules come from no file. */
    private static final String FILE_NAME = "custom";
    private static final Pattern HOST = Pattern.compile("^[a-z0-9-]+(\\.[a-z0-9-]+)+$");

    private AcyAdRuleFileBinding binding;
    /**
     * Data of RuleAdapter; replaced as a whole by load.
     */
    private final ArrayList<AdCustomRule> rules = new ArrayList<>();
    private final RuleAdapter adapter = new RuleAdapter();
    /**
     * Inflated once and reused for each row's popup, so its tag must be set before every show.
     */
    private PopmenuMenu3RuleBinding menu;
    private ArrowBoundDrawable menuBackground;
    private PopupWindow popupWindow;
    /** The rule the editor changes, null while it adds a new one. */
    private AdCustomRule editing;

    /**
     * One listener serves the header, the editor and the popup; it tells the buttons apart by view
     * identity.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == binding.headBack) {
                finish();
            } else if (v == binding.fhMenu) {
                showEditor(null);
            } else if (v == binding.addEdit.imageClose || v == binding.addEdit.quickEditorCancel) {
                hideEditor();
            } else if (v == binding.addEdit.quickEditorOk) {
                saveEditor();
            } else if (v == menu.fhMenuStopRule) {
                // The popup is closed before the rule changes, so the list reload is not hidden
                // behind it.
                popupWindow.dismiss();
                AdCustomRule rule = (AdCustomRule) menu.getRoot().getTag();
                // 0 is active, 1 paused, as ADBlock reads them
                AdCustomRuleModel.replace(new AdCustomRule(rule.getFilename(), rule.getCustomrule(), rule.getUsestatus() == 0 ? 1 : 0));
                changed();
            } else if (v == menu.fhMenuDeleteFile) {
                popupWindow.dismiss();
                // The rule is captured now, so the confirm callback deletes it even if the menu's
                // tag changes meanwhile.
                final AdCustomRule rule = (AdCustomRule) menu.getRoot().getTag();
                DialogConfirm confirm = new DialogConfirm();
                confirm.setMsgWithCallback(getString(R.string.str_confirm_item), new DialogConfirm.ConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        // Only the host is given, so the delete matches the rule by host alone.
                        AdCustomRuleModel.delete(new AdCustomRule(null, rule.getCustomrule(), null));
                        changed();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                confirm.show(getSupportFragmentManager(), "rule_delete");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AcyAdRuleFileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The acy_ad_rule_file layout is reused here; its host tip is hidden and only the title
        // changes.
        binding.headTitle.setText(R.string.str_custom_rule);
        binding.hostTipLayout.setVisibility(View.GONE);
        binding.headBack.setOnClickListener(clickListener);
        binding.fhMenu.setOnClickListener(clickListener);
        binding.addEdit.imageClose.setOnClickListener(clickListener);
        binding.addEdit.quickEditorCancel.setOnClickListener(clickListener);
        binding.addEdit.quickEditorOk.setOnClickListener(clickListener);
        binding.ruleList.setLayoutManager(new LinearLayoutManager(this));
        binding.ruleList.setAdapter(adapter);

        menu = PopmenuMenu3RuleBinding.inflate(getLayoutInflater());
        menu.getRoot().setLayoutParams(CL.GetLP(-2, -2));
        menu.fhMenuStopRule.setOnClickListener(clickListener);
        menu.fhMenuDeleteFile.setOnClickListener(clickListener);
        menuBackground = new ArrowBoundDrawable(this);
        // The arrow points up toward the button the popup drops from; its side follows
        // isMenuAtStart.
        menuBackground.setDirection(ArrowBoundDrawable.Direction.TOP, !isMenuAtStart());
        menu.getRoot().setBackground(menuBackground);

        // Must come after menuBackground is created, since applyTheme colors it; load then fills
        // the list.
        applyTheme();
        load();
    }

    private void load() {
        rules.clear();
        rules.addAll(AdCustomRuleModel.getAllRCustomule());
        adapter.notifyDataSetChanged();
    }

    /** The blocker reads the rules again and the list shows them. */
    private void changed() {
        ADBlock.Reload(this);
        load();
    }

    private void showEditor(AdCustomRule rule) {
        // Null marks an add; saveEditor relies on this to choose between add and edit.
        editing = rule;
        binding.addEdit.quickAddEditTitle.setText(rule == null ? R.string.str_newrule : R.string.str_edit);
        binding.addEdit.customRuleEditorUrl.setText(rule == null ? "" : rule.getCustomrule());
        binding.addEdit.getRoot().setVisibility(View.VISIBLE);
        binding.addEdit.customRuleEditorUrl.requestFocus();
    }

    private void hideEditor() {
        binding.addEdit.getRoot().setVisibility(View.GONE);
        // The keyboard is hidden as well, since the edit field may still have focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(binding.addEdit.customRuleEditorUrl.getWindowToken(), 0);
        }
    }

    private void saveEditor() {
        String host = ParseRule(binding.addEdit.customRuleEditorUrl.getText().toString());
        if (host == null) {
            CLToast.Show(this, getString(R.string.str_url_invalid), false);
            return;
        }
        // Changing only case or spacing is no rename: " A.com" parses to "a.com", as before.
        boolean renamed = editing != null && !host.equals(editing.getCustomrule());
        // The duplicate check runs only for a new host; saving an edited rule unchanged would
        // otherwise find itself and be refused.
        if ((editing == null || renamed) && !AdCustomRuleModel.query(new AdCustomRule(null, host, null)).isEmpty()) {
            CLToast.Show(this, getString(R.string.str_url_exist), false);
            return;
        }
        if (renamed) {
            // A renamed rule is deleted under its old host first, so no stale entry is left
            // behind.
            AdCustomRuleModel.delete(new AdCustomRule(null, editing.getCustomrule(), null));
        }
        // An edited rule keeps its paused or active state; a new one starts active (0).
        AdCustomRuleModel.replace(new AdCustomRule(FILE_NAME, host, editing == null ? 0 : editing.getUsestatus()));
        hideEditor();
        changed();
    }

    /**
     * The host a rule blocks: the typed text itself, or the host of a typed address, lower-cased.
     * Null when that is no host name (the blocker matches whole host names).
     */
    static String ParseRule(String text) {
        // Without null, trim would throw.
        if (text == null) {
            return null;
        }
        String host = text.trim().toLowerCase(Locale.ROOT);
        if (host.contains("://")) {
            host = Uri.parse(host).getHost();
        } else if (host.indexOf('/') >= 0) {
            // "ads.example.com/path" is cut to "ads.example.com"; "a.com:8080/x" becomes
            // "a.com:8080" and then fails HOST.
            host = host.substring(0, host.indexOf('/'));
        }
        return !TextUtils.isEmpty(host) && HOST.matcher(host).matches() ? host : null;
    }

    private void showMenu(View anchor, AdCustomRule rule) {
        // The menu buttons read this tag to know which rule to act on.
        menu.getRoot().setTag(rule);
        // A paused rule (1) offers to start; any other status offers to stop.
        menu.fhMenuStopRule.setText(rule.getUsestatus() == 1 ? R.string.str_start_rule : R.string.str_stop_rule);
        // The shared view may still hang in an earlier popup, and a view can have only one parent.
        if (menu.getRoot().getParent() != null) {
            ((ViewGroup) menu.getRoot().getParent()).removeView(menu.getRoot());
        }
        // A new window each time, sized to its content and focusable, so the back key reaches it.
        popupWindow = new PopupWindow(menu.getRoot(), -2, -2, true);
        popupWindow.setAnimationStyle(R.style.popwindow_scale_from_left_top);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        popupWindow.showAsDropDown(anchor);
    }

    private void applyTheme() {
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        binding.root.setBackgroundColor(theme.bgColor);
        binding.headTitle.setTextColor(theme.textColor);
        binding.headDiv.setBackgroundColor(theme.divColor);
        menuBackground.setColor(theme.popSolidColor, theme.popEdgeColor);
        menu.fhMenuStopRule.setTextColor(theme.popFontColor);
        menu.fhMenuDeleteFile.setTextColor(theme.popFontColor);
        menu.fhView.setBackgroundColor(theme.popDivColor);
    }

    /**
     * Backed directly by rules, so it must be notified after every change to it.
     */
    private class RuleAdapter extends RecyclerView.Adapter<RuleHolder> {
        @Override
        public RuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RuleHolder(CustomRuleItemBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(RuleHolder holder, int position) {
            holder.bind(rules.get(position));
        }

        @Override
        public int getItemCount() {
            return rules.size();
        }
    }

    private class RuleHolder extends RecyclerView.ViewHolder {
        private final CustomRuleItemBinding item;
        private AdCustomRule rule;

        RuleHolder(CustomRuleItemBinding item) {
            super(item.getRoot());
            this.item = item;
            item.txtSettingRuleFileInfo.setVisibility(View.GONE);
            // Both listeners read the holder's rule field when clicked, so a recycled holder acts
            // on the row it currently shows.
            item.btnSettingRule.setOnClickListener(v -> showEditor(rule));
            item.imgMenu.setOnClickListener(v -> showMenu(v, rule));
        }

        void bind(AdCustomRule rule) {
            this.rule = rule;
            item.txtSettingRuleFileName.setText(rule.getCustomrule());
            // a paused rule is struck through, as paused rule files are
            int flags = item.txtSettingRuleFileName.getPaintFlags();
            item.txtSettingRuleFileName.setPaintFlags(rule.getUsestatus() == 1 ? flags | Paint.STRIKE_THRU_TEXT_FLAG
                    : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
            // The theme is read on each bind, so rows bound later pick up the current theme.
            ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            item.txtSettingRuleFileName.setTextColor(theme.textColor);
            item.btnSettingRule.setBackgroundResource(theme.listItemBgRes);
        }
    }
}
