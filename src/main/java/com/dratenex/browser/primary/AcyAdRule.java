/*
 * Lists the hosts rule files kept in Global.DirRoot, with a "Default" entry on top, and lets the
 * user import, view, pause or delete them. onCreate binds the views, builds two popup menus and
 * starts a deferred scan. scanRules merges the directory listing with the stored AdRuleModel
 * records into RuleFile objects held in rules, which RuleAdapter renders. The per-item menus share
 * menu2, whose tag carries the RuleFile the user picked; the delete, view and pause listeners read
 * it back from there. Each change to a rule updates AdRuleModel and calls ADBlock.Reload before
 * the list is redrawn, so the blocker and the screen agree.
 */
package com.dratenex.browser.primary;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.AdRule;
import com.dratenex.browser.affairs.AdRuleModel;
import com.dratenex.browser.affairs.Settings;

import com.dratenex.browser.databinding.AcyAdRuleFileBinding;
import com.dratenex.browser.utils.ArrowBoundDrawable;
import com.dratenex.browser.views.DialogWait;
import com.sphelper.SPHelper;

import app.dialog.ConfirmDialog;
import app.theme.ThemeManager;
import belderio.CL;
import belderio.CLFileSystem;
import belderio.adblock.ADBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @defgroup rules Ad-Block规则
 * @ingroup ad_block
 * \page AcyAdRule Ad-Block规则(hosts)
 * Ad-Block规则(hosts)
 *
 */

public class AcyAdRule extends BaseActivity {

    /**@ingroup rules
     * @brief 活动资源
     */
    private BaseActivity activity;

    /**
     * These views come from the binding in bindViews and stay null until onCreate has called it,
     * so nothing may touch them earlier.
     */
    private ImageView backButton;
    private TextView titleView;
    private View divider;
    private ImageView moreButton;
    private ImageView tipCloseButton;
    private View tipView;
    /**
     * Besides showing the list, recyclerView's message queue is used by startLoad to defer the
     * scan.
     */
    private RecyclerView recyclerView;
    /**
     * The adapter reads rules live through getRules, so any change to that list must be followed
     * by notifyDataSetChanged or the rows and the data drift apart.
     */
    private RuleAdapter adapter;
    /**
     * Holds the popup from the last showPopupMenu call; every menu listener dismisses it before
     * acting, and a new window replaces it on each call.
     */
    private PopupWindow popupWindow;
    /**
     * menu1 carries the import item and is opened from the more button; menu2 is the shared
     * per-item menu with delete, view and pause items.
     */
    private LinearLayout menu1;
    private LinearLayout menu2;
    private ArrowBoundDrawable menuBackground;
    private ArrowBoundDrawable menu2Background;

    /**
     * The more button opens menu1 only while this ratio lies in 0 to 0.1 or 0.9 to 0.99; it starts
     * at 0, which lies inside the first range.
     */
    private float scrollRatio = 0.0f;

    /**@ingroup rules
     * @brief 规则信息列表
     */
    private ArrayList rules = null;

    /**
     * Shown while scanRules runs and dismissed by onRulesLoaded.
     */
    private DialogWait waitDialog;

/**@ingroup rules
 * @brief 导入按钮点击事件
 */
    private View.OnClickListener importListener = new FileImportListener(this);
/**@ingroup rules
 * @brief 删除文件点击事件
 */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        // The target file is read from menu2's tag, which the row's menu button set just before
        // the popup opened; nothing is changed until the user confirms.
        @Override
        public void onClick(View view) {
            getPopupWindow(AcyAdRule.this).dismiss();
            final RuleFile ruleFile = (RuleFile) getMenu2(AcyAdRule.this).getTag();
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitleAndCallback(getActivity(AcyAdRule.this).getString(R.string.str_confirm_item), new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    // The file is deleted from disk, from the stored rules and from the list, and
                    // the blocker no longer reads it.
                    CLFileSystem.DeleteFile(getActivity(AcyAdRule.this), ruleFile.getPath());
                    // Only the name is filled in, the same form scanRules uses to drop the records
                    // of files that are gone.
                    AdRuleModel.delete(new AdRule(ruleFile.getName(), null, null));
                    ADBlock.Reload(getActivity(AcyAdRule.this));
                    // RuleFile has no equals of its own, so remove matches this exact object, the
                    // one taken from the tag.
                    getRules(AcyAdRule.this).remove(ruleFile);
                    getAdapter(AcyAdRule.this).notifyDataSetChanged();
                }

                @Override
                public void onCancel() {
                }
            });
            // The tag string only names the dialog in the fragment manager.
            confirmDialog.show(getActivity(AcyAdRule.this).getSupportFragmentManager(), "quick_delete");
        }
    };
    /**@ingroup rules
     * @brief 浏览文件点击事件
     */
    private View.OnClickListener viewUrlListener = new View.OnClickListener() {
        // Hands the rule file to another app as a content URI built by the FileProvider whose
        // authority is the package name plus ".fileprovider", so no raw file path leaves the app.
        @Override
        public void onClick(View view) {
            getPopupWindow(AcyAdRule.this).dismiss();
            RuleFile ruleFile = (RuleFile) getMenu2(AcyAdRule.this).getTag();
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setDataAndType(FileProvider.getUriForFile(getActivity(AcyAdRule.this), getActivity(AcyAdRule.this).getPackageName() + ".fileprovider", new File(ruleFile.getPath())), "file/*.txt");
            intent.addFlags(1);
            intent.addCategory("android.intent.category.OPENABLE");
            AcyAdRule.this.startActivityForResult(intent, 1);
        }
    };
    /**@ingroup rules
     * @brief 暂停文件点击事件
     */
    private View.OnClickListener stopRuleListener = new View.OnClickListener() {
        // Toggles status between 0 (active) and 1 (paused). The menu text is then set to the
        // action the next tap would take, so pausing a rule makes it read "start rule".
        public void onClick(View view) {
            getPopupWindow(AcyAdRule.this).dismiss();
            RuleFile ruleFile = (RuleFile) getMenu2(AcyAdRule.this).getTag();
            TextView stopRuleText = (TextView) getMenu2(AcyAdRule.this).findViewById(R.id.fh_menu_stop_rule);
            if (ruleFile.getStatus() == 0) {
                ruleFile.setStatus(1);
                getMenu2(AcyAdRule.this).findViewById(R.id.fh_menu_stop_rule).setOnClickListener(AcyAdRule.this.stopRuleListener);
                stopRuleText.setText(getActivity(AcyAdRule.this).getString(R.string.str_start_rule));
            } else {
                ruleFile.setStatus(0);
                getMenu2(AcyAdRule.this).findViewById(R.id.fh_menu_stop_rule).setOnClickListener(AcyAdRule.this.stopRuleListener);
                stopRuleText.setText(getActivity(AcyAdRule.this).getString(R.string.str_stop_rule));
            }
            // replace stores the new status under this file's name and path. That lets the next
            // scan restore the paused state, and the blocker, reloaded after it, reads it.
            AdRuleModel.replace(new AdRule(ruleFile.getName(), ruleFile.getPath(), Integer.valueOf(ruleFile.getStatus())));
            ADBlock.Reload(getActivity(AcyAdRule.this));
            // Redrawing lets bind update the paint flag of the name for the new status.
            getAdapter(AcyAdRule.this).notifyDataSetChanged();
        }
    };
    /**@ingroup rules
     * @brief 主界面点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // The handler checks the clicked view by identity against the back, more and tip close
        // buttons; any other view, or null, does nothing.
        public void onClick(View v) {
            if (v!=null){
                if (v==getBackButton(AcyAdRule.this)){
                    AcyAdRule.this.finish();
                    return;
                }
                if (v==getMoreButton(AcyAdRule.this)){
                    // For example, a ratio of 0.05 or 0.95 opens the menu, while 0.5 or 1.0 leaves
                    // the tap ignored.
                    if ((getScrollRatio(AcyAdRule.this) >= 0.0f && getScrollRatio(AcyAdRule.this) <= 0.1f) || (getScrollRatio(AcyAdRule.this) >= 0.9f && getScrollRatio(AcyAdRule.this) <= 0.99f)) {
                        // menu1 is offset by the more button's height, so it opens just below the
                        // button.
                        AcyAdRule.this.showPopupMenu(getMoreButton(AcyAdRule.this), getMenu1(AcyAdRule.this), getMenuBackground(AcyAdRule.this), getMoreButton(AcyAdRule.this).getHeight());
                        return;
                    }
                    return;
                }
                if (v==getTipCloseButton(AcyAdRule.this)){
                    getTipView(AcyAdRule.this).setVisibility(8);
                    // Saving the choice makes onCreate hide the tip on later visits instead of
                    // wiring up the close button.
                    Settings.SetCloseRuleTip(true);
                    return;
                }
                return;
            }
        }
    };

    /**@ingroup rules
     * @brief 初始化界面资源并发起数据获取
     */
    private void startLoad() {
        // Without a root directory nothing is scanned and rules stays null, which the adapter
        // shows as an empty list.
        if (Global.DirRoot == null)
            return;
        waitDialog = new DialogWait();
        waitDialog.show(activity.getSupportFragmentManager(), "wait");
        // The scan is posted to the main thread's queue rather than run inline, so onCreate
        // returns first. It still runs on the main thread.
        recyclerView.post(() -> {
            onRulesLoaded();
        });
    }

    /**
     * The whole list is replaced by a fresh scan. dismissAllowingStateLoss still closes the dialog
     * if the activity state has already been saved.
     */
    private void onRulesLoaded() {
        rules = scanRules(Global.DirRoot.getAbsolutePath());
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismissAllowingStateLoss();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * These static accessors give the anonymous listeners, the adapter and FileImportListener in
     * the same package one way to reach the private fields. Each returns the live object, so
     * changes made through it change the screen's state.
     */
    static RuleAdapter getAdapter(AcyAdRule rule) {
        return rule.adapter;
    }

    static ImageView getBackButton(AcyAdRule rule) {
        return rule.backButton;
    }

    static ImageView getMoreButton(AcyAdRule rule) {
        return rule.moreButton;
    }

    static BaseActivity getActivity(AcyAdRule rule) {
        return rule.activity;
    }

    static ArrayList getRules(AcyAdRule rule) {
        return rule.rules;
    }

    static ArrowBoundDrawable getMenuBackground(AcyAdRule rule) {
        return rule.menuBackground;
    }

    static ArrowBoundDrawable getMenu2Background(AcyAdRule rule) {
        return rule.menu2Background;
    }

    static ImageView getTipCloseButton(AcyAdRule rule) {
        return rule.tipCloseButton;
    }

    static View getTipView(AcyAdRule rule) {
        return rule.tipView;
    }

    static View.OnClickListener getStopRuleListener(AcyAdRule rule) {
        return rule.stopRuleListener;
    }

    static LinearLayout getMenu1(AcyAdRule rule) {
        return rule.menu1;
    }

    static LinearLayout getMenu2(AcyAdRule rule) {
        return rule.menu2;
    }

    static float getScrollRatio(AcyAdRule rule) {
        return rule.scrollRatio;
    }

    static PopupWindow getPopupWindow(AcyAdRule rule) {
        return rule.popupWindow;
    }

    /**@ingroup rules
     * @brief 获取本地所有规则文件
     */
    public ArrayList scanRules(String str) {
        // Any Default_Host file in the root is deleted first. Then every plain file in the
        // directory str is paired with its stored status.
        String stringBuilder = Global.DirRoot.getAbsolutePath() +
                File.separator + "Default_Host";
        File file = new File(stringBuilder);
        if (file.exists()) {
            file.delete();
        }
        List<AdRule> rules = AdRuleModel.getAllRule();
        ArrayList arrayList;
        File file2;
        Map hashMap;
        // The map from file name to stored status also works as a to-do list. Each name that
        // matches a file is removed, so the names left at the end are records whose files are
        // gone. For example, records a.txt→1 and b.txt→0 with files a.txt and c.txt give a.txt
        // paused, c.txt at 0, and leave b.txt over.
        if (rules != null) {
            hashMap = new HashMap();
            for (AdRule rule : rules) {
                hashMap.put(rule.getFilename(), rule.getUsestatus());
            }
        } else {
            hashMap = null;
        }
        arrayList = new ArrayList();
        file2 = new File(str);
        File[] listFiles = file2.listFiles();
        // If the directory cannot be listed, the result is an empty list with no Default entry.
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                File file3 = listFiles[i];
                if (file3 != null && !file3.isDirectory()) {
                    // The parameter str is reused here, first for the name and then for the
                    // readable size text.
                    str = file3.getName();
                    if (str != null) {
                        str = CLFileSystem.readableFileSize(file3.length());
                        RuleFile ruleFile = new RuleFile();
                        ruleFile.setName(file3.getName());
                        ruleFile.setInfo(str);
                        ruleFile.setPath(file3.getAbsolutePath());
                        // A file with no record starts at status 0 (active). With no records at
                        // all the map is null and every file gets 0.
                        if (hashMap != null) {
                            Integer num = (Integer) hashMap.get(file3.getName());
                            if (num != null) {
                                ruleFile.setStatus(num.intValue());
                                hashMap.remove(file3.getName());
                            } else {
                                ruleFile.setStatus(0);
                            }
                        } else {
                            ruleFile.setStatus(0);
                        }
                        arrayList.add(ruleFile);
                    }
                }
            }
            // 删除已不存在文件的规则记录
            if (hashMap != null && hashMap.size() > 0) {
                for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                    AdRuleModel.delete(new AdRule((String) entry.getKey(), null, null));
                }
            }
            SPHelper.put(activity, "host", "Default_Host", Global.DirRoot.getAbsolutePath());
            try {
                // The Default entry goes in at index 0, so the adapter gives it its own view type.
                // It points at Default_Host in the root and keeps the default status 0. Any
                // exception while building it just leaves the entry out.
                RuleFile ruleFile2 = new RuleFile();
                ruleFile2.setName("Default");
                stringBuilder = Global.DirRoot.getAbsolutePath() + File.separator + "Default_Host";
                ruleFile2.setInfo(CLFileSystem.readableFileSize(new File(stringBuilder).length()));
                ruleFile2.setPath(stringBuilder);
                arrayList.add(0, ruleFile2);
            } catch (Exception e) {
            }
        }
        return arrayList;
    }

    /**
     * Must run before any field it sets is used; onCreate calls it right after setContentView.
     */
    protected void bindViews(AcyAdRuleFileBinding binding) {
        backButton = binding.headBack;
        titleView = binding.headTitle;
        divider = binding.headDiv;
        moreButton = binding.fhMenu;
        tipCloseButton = binding.hostTipClose;
        tipView = binding.hostTipLayout;
        recyclerView = binding.ruleList;
    }

    /**
     * Colours come from the saved theme. The method needs menu1, menu2 and both arrow backgrounds
     * already built, which onCreate does before calling it.
     */
    public void applyTheme() {
        ThemeManager.ThemeStyle theme = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        findViewById(R.id.root).setBackgroundColor(theme.backgroundColor);
        titleView.setTextColor(theme.mainMenuTextColor);
        divider.setBackgroundColor(theme.surfaceColor);
        backButton.setBackgroundResource(theme.dialogButtonBackground);
        menuBackground.setColor(theme.popWindowSecondaryColor, theme.popWindowTextColor);
        menu2Background.setColor(theme.popWindowSecondaryColor, theme.popWindowTextColor);
        // A menu child whose layout height is exactly 1 is treated as a divider line and gets the
        // divider colour; any other TextView gets the item text colour.
        for (int i = 0; i < menu1.getChildCount(); i++) {
            View childAt = menu1.getChildAt(i);
            if (childAt.getLayoutParams().height == 1) {
                menu1.getChildAt(i).setBackgroundColor(theme.popWindowDividerColor);
            } else if (childAt instanceof TextView) {
                ((TextView) childAt).setTextColor(theme.popWindowItemTextColor);
            }
        }
        for (int i = 0; i < menu2.getChildCount(); i++) {
            View childAt = menu2.getChildAt(i);
            if (childAt.getLayoutParams().height == 1) {
                menu2.getChildAt(i).setBackgroundColor(theme.popWindowDividerColor);
            } else if (childAt instanceof TextView) {
                ((TextView) childAt).setTextColor(theme.popWindowItemTextColor);
            }
        }
    }

    /**
     * Builds a new focusable PopupWindow on each call and stores it in popupWindow for the
     * listeners to dismiss. The popup's top is placed at the anchor's screen y plus yoff: the more
     * button passes its height so menu1 sits below it, and row menus pass 0 so menu2 starts level
     * with the row's button.
     */
    public void showPopupMenu(View anchorView, View contentView, ArrowBoundDrawable background, int yoff) {
        popupWindow = new PopupWindow(contentView, -2, -2, true);
        popupWindow.setAnimationStyle(R.style.popwindow_scale_from_left_top);
        popupWindow.setTouchable(true);
        // 16777215 is 0x00FFFFFF, which has zero alpha and so is fully transparent. Setting a
        // background drawable lets an outside touch dismiss the popup, while the ArrowBoundDrawable
        // still shows through.
        popupWindow.setBackgroundDrawable(new ColorDrawable(16777215));
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // isMenuAtStart picks the side. The arrow flag and the gravity passed to showAtLocation
        // differ between the two cases, and the x offset is 0 in both.
        if (isMenuAtStart()) {
            background.setDirection(ArrowBoundDrawable.Direction.TOP, true);
            background.setTriangleOffset(0);
            popupWindow.showAtLocation(anchorView, 8388659, 0, location[1] + yoff);
            return;
        }
        background.setDirection(ArrowBoundDrawable.Direction.TOP, false);
        background.setTriangleOffset(0);
        background.invalidateSelf();
        popupWindow.showAtLocation(anchorView, 53, 0, location[1] + yoff);
    }

    /**@ingroup rules
     * @brief RecyclerView的适配器
     */
    public class RuleAdapter extends RecyclerView.Adapter {
        private DefaultRuleViewHolder createDefaultHolder(Context context, ViewGroup viewGroup) {
            return new DefaultRuleViewHolder(LayoutInflater.from(context).inflate(R.layout.rule_item, viewGroup, false));
        }

        private RuleViewHolder createRuleHolder(Context context, ViewGroup viewGroup) {
            return new RuleViewHolder(LayoutInflater.from(context).inflate(R.layout.rule_item, viewGroup, false));
        }

        public int getItemCount() {
            return getRules(AcyAdRule.this) == null ? 0 : getRules(AcyAdRule.this).size();
        }

        /**
         * Position 0, which scanRules fills with the Default entry, gets view type 1 and every
         * other position gets 0. onCreateViewHolder and onBindViewHolder rely on this pairing for
         * their casts.
         */
        public int getItemViewType(int i) {
            return i == 0 ? 1 : 0;
        }

        /**
         * Each item's position is written into its RuleFile before the row is bound.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (getItemViewType(i) == 1) {
                RuleFile.setPosition((RuleFile) getRules(AcyAdRule.this).get(i), i);
                ((DefaultRuleViewHolder) viewHolder).bind((RuleFile) getRules(AcyAdRule.this).get(i));
                return;
            }
            RuleFile.setPosition((RuleFile) getRules(AcyAdRule.this).get(i), i);
            ((RuleViewHolder) viewHolder).bind((RuleFile) getRules(AcyAdRule.this).get(i));
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 1) {
                return createDefaultHolder(getActivity(AcyAdRule.this), viewGroup);
            }
            return createRuleHolder(getActivity(AcyAdRule.this), viewGroup);
        }

        /**@ingroup rules
         * @brief 第一个Item的ViewHolder
         */
        class DefaultRuleViewHolder extends RecyclerView.ViewHolder {
            /**
             * The holder keeps the RuleFile it last bound, so its menu click acts on the current
             * item even after the view is recycled.
             */
            RuleFile rule;
            TextView infoView;
            TextView nameView;
            ImageView menuButton;

            public DefaultRuleViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.txt_setting_rule_file_name);
                infoView = (TextView) view.findViewById(R.id.txt_setting_rule_file_info);
                menuButton = (ImageView) view.findViewById(R.id.img_menu);
                menuButton.setOnClickListener(clickListener);
            }

            public void bind(RuleFile ruleFile) {
                rule = ruleFile;
                nameView.setText(ruleFile.getName());
                // Status 1 (paused) sets the name's paint flags to 16. Any other status clears bit
                // 16, so a recycled view does not keep the paused look.
                if (rule.getStatus() == 1) {
                    nameView.getPaint().setFlags(16);
                } else {
                    nameView.setPaintFlags(nameView.getPaintFlags() & (~16));
                }
                infoView.setText(rule.getInfo());
            }

            /**
             * The holder's current RuleFile is stored as menu2's tag before the menu opens. For
             * the Default entry the delete and pause items are hidden.
             */
            private View.OnClickListener clickListener = new View.OnClickListener () {
                @Override
                public void onClick(View view) {
                    getMenu2(AcyAdRule.this).setTag(rule);
                    TextView stopRuleText = (TextView) getMenu2(AcyAdRule.this).findViewById(R.id.fh_menu_stop_rule);
                    getMenu2(AcyAdRule.this).findViewById(R.id.fh_menu_delete_file).setVisibility(View.GONE);
                    getMenu2(AcyAdRule.this).findViewById(R.id.fh_menu_stop_rule).setVisibility(View.GONE);
                    if (rule.getStatus() == 1) {
                        stopRuleText.setText(getActivity(AcyAdRule.this).getString(R.string.str_start_rule));
                    } else {
                        stopRuleText.setText(getActivity(AcyAdRule.this).getString(R.string.str_stop_rule));
                    }
                    showPopupMenu(view, getMenu2(AcyAdRule.this), getMenu2Background(AcyAdRule.this), 0);
                }
            };
        }
        /**@ingroup rules
         * @brief 其他Item的ViewHolder
         */
        class RuleViewHolder extends RecyclerView.ViewHolder {
            /**
             * Same role as in the Default holder: the last bound RuleFile, read by the menu click.
             */
            RuleFile rule;
            TextView infoView;
            TextView nameView;
            ImageView menuButton;

            public RuleViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.txt_setting_rule_file_name);
                infoView = (TextView) itemView.findViewById(R.id.txt_setting_rule_file_info);
                menuButton = (ImageView) itemView.findViewById(R.id.img_menu);
                menuButton.setOnClickListener(clickListener);
            }

            public void bind(RuleFile ruleFile) {
                rule = ruleFile;
                nameView.setText(ruleFile.getName());
                if (rule.getStatus() == 1) {
                    nameView.getPaint().setFlags(16);
                } else {
                    nameView.setPaintFlags(nameView.getPaintFlags() & (~16));
                }
                infoView.setText(rule.getInfo());
            }

            /**
             * Works like the Default holder's handler, but shows delete and pause again. menu2 is
             * shared, so those items may still be hidden from an earlier Default menu.
             */
            private View.OnClickListener clickListener = new View.OnClickListener () {
                @Override
                public void onClick(View view) {
                    getMenu2(AcyAdRule.this).setTag(rule);
                    TextView stopRuleText = (TextView) getMenu2(AcyAdRule.this).findViewById(R.id.fh_menu_stop_rule);
                    getMenu2(AcyAdRule.this).findViewById(R.id.fh_menu_delete_file).setVisibility(View.VISIBLE);
                    getMenu2(AcyAdRule.this).findViewById(R.id.fh_menu_stop_rule).setVisibility(View.VISIBLE);
                    if (rule.getStatus() == 1) {
                        stopRuleText.setText(getActivity(AcyAdRule.this).getString(R.string.str_start_rule));
                    } else {
                        stopRuleText.setText(getActivity(AcyAdRule.this).getString(R.string.str_stop_rule));
                    }
                    showPopupMenu(view, getMenu2(AcyAdRule.this), getMenu2Background(AcyAdRule.this), 0);
                }
            };
        }
    }

    /**@ingroup rules
     * @brief 规则文件信息
     */
    public static class RuleFile {
        /**
         * status 0 means active and 1 paused; info holds the readable size text; path is the
         * absolute file path that the delete and view actions use.
         */
        private String path;
        private String name;
        private String info;
        private int position;
        private int status;

        /**
         * The adapter calls this to record the row index on each bind.
         */
        static void setPosition(RuleFile ruleFile, int position) {
            ruleFile.storePosition(position);
        }

        private void storePosition(int position) {
            this.position = position;
        }

        public String getInfo() {
            return info;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public int getStatus() {
            return status;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // activity must be set first, because the menus and listeners reach it through
        // getActivity.
        activity = this;
        AcyAdRuleFileBinding binding = AcyAdRuleFileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bindViews(binding);
        LinearLayoutManager linear = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linear);
        adapter = new RuleAdapter();
        recyclerView.setAdapter(adapter);
        //初始化第一个菜单
        menu1 = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popmenu_menu_rule, null);
        menu1.setLayoutParams(CL.GetLP(-2, -2));
        // Only the import item is wired here; FileImportListener handles that tap.
        menu1.findViewById(R.id.fh_menu_import_file).setOnClickListener(importListener);
        menuBackground = new ArrowBoundDrawable(activity);
        menuBackground.setDirection(ArrowBoundDrawable.Direction.TOP, false);
        menu1.setBackground(menuBackground);
        //初始化第二个菜单栏
        menu2 = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popmenu_menu2_rule, null);
        menu2.setLayoutParams(CL.GetLP(-2, -2));
        menu2.findViewById(R.id.fh_menu_delete_file).setOnClickListener(deleteListener);
        menu2.findViewById(R.id.fh_menu_view_url).setOnClickListener(viewUrlListener);
        // menu2's three items get their listeners once here; the rows only change their visibility
        // and text before opening the menu.
        menu2.findViewById(R.id.fh_menu_stop_rule).setOnClickListener(stopRuleListener);
        menu2Background = new ArrowBoundDrawable(activity);
        menu2Background.setDirection(ArrowBoundDrawable.Direction.TOP, false);
        menu2.setBackground(menu2Background);

        /**
         * 各个View点击响应
         */
        backButton.setOnClickListener(clickListener);
        moreButton.setClickable(true);
        moreButton.setOnClickListener(clickListener);
        // The close listener is attached only while the tip is still shown; once the tip has been
        // closed, it is hidden straight away.
        if (!Settings.GetCloseRuleTip()) {
            tipCloseButton.setOnClickListener(clickListener);
        } else {
            tipView.setVisibility(8);
        }
        // applyTheme runs after both menus exist. startLoad runs last, so the scan finds the
        // adapter and recyclerView ready.
        applyTheme();
        startLoad();
    }
}
