/*
 * Keeps the app-wide colour theme as one of four integer codes, saves it in the "theme" shared
 * preferences under "style", and spreads changes through a local broadcast. A static cache,
 * CrtTheme, is loaded lazily by GetTheme and updated by SendThemeChange before the broadcast goes
 * out, so readers see the new code at once. Listeners subclass ThemeBus, call register with a
 * context, and receive onThemeChange for each broadcast until they call unregister. Each code maps
 * to a prebuilt ThemeEntity of colours and resource ids, to a style value and display name, and to
 * the quick-start view that is built.
 */
package com.dratenex.browser.affairs.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.layer.MainLayout;
import com.dratenex.browser.layer.QuickStart;
import com.dratenex.browser.layer.QuickStartInterface;
import com.dratenex.browser.layer.QuickStartXbrowser;
import com.dratenex.browser.primary.AcyMain;
import com.dratenex.browser.primary.App;

import belderio.CL;

public class ThemeBus {
    /**
     * The four codes are contiguous, 1001 to 1004, and SendThemeChange range-checks with
     * THEME_WHITE and THEME_HALF_BLACK as the bounds, so a new code outside that span would be
     * rejected there.
     */
    public static int THEME_WHITE = 1001;
    public static int THEME_BLACK = 1002;
    public static int THEME_HALF_WHITE = 1003;
    public static int THEME_HALF_BLACK = 1004;
    /**
     * Context passed to register; non-null means the receiver is currently registered, and
     * unregister uses it to reach the same LocalBroadcastManager.
     */
    private Context cc;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ActionThemeChange)) {
                // A broadcast without the extra is treated as the white theme.
                int theme = intent.getIntExtra("theme", THEME_WHITE);
                onThemeChange(theme);
            }
        }
    };
    /**
     * -1 means not yet loaded from preferences; GetTheme fills it on first use and SendThemeChange
     * overwrites it. It is static, so every instance and caller shares one value.
     */
    private static int CrtTheme = -1;
    /**
     * The only action the receiver listens for, and the one SendThemeChange sends.
     */
    private final static String ActionThemeChange = "action_theme_change";

    // Subclasses override this to react to theme changes
    public void onThemeChange(int theme) {

    }

    /**
     * Registers only on the first call; later calls are ignored while a context is held, even with
     * a different context, until unregister clears it. Going through LocalBroadcastManager means
     * only broadcasts sent within this process arrive, and they are delivered on the main thread.
     */
    public final void register(Context cc) {
        if (this.cc == null) {
            this.cc = cc;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ActionThemeChange);
            LocalBroadcastManager.getInstance(this.cc).registerReceiver(receiver, filter);
        }
    }

    /**
     * Does nothing when not registered, so calling it twice or before register has no effect;
     * clearing cc lets the same instance register again.
     */
    public final void unregister() {
        if (this.cc != null) {
            LocalBroadcastManager.getInstance(this.cc).unregisterReceiver(receiver);
            this.cc = null;
        }
    }

    /**
     * Returns early for codes outside 1001..1004 or equal to the cached code; e.g. with CrtTheme
     * 1001, sending 1001 does nothing, while sending 1003 saves, caches and broadcasts it. If
     * GetTheme has not run yet the cache is still -1, so sending the already stored code still
     * saves and broadcasts.
     */
    public static void SendThemeChange(Context cc, int theme) {
        if (theme < THEME_WHITE || theme > THEME_HALF_BLACK)
            return;
        if (theme == CrtTheme)
            return;

        // With a null context nothing is saved, cached or sent, so the cache keeps its old value.
        if (cc != null) {
            SaveTheme(cc, theme);
            // The cache is set right after apply(), which writes asynchronously, so GetTheme
            // returns the new code without waiting for the disk write.
            CrtTheme = theme;
            Intent intent = new Intent(ActionThemeChange);
            // Receivers read the code under the extra key "theme".
            intent.putExtra("theme", CrtTheme);
            LocalBroadcastManager.getInstance(cc).sendBroadcast(intent);
        }
    }

    /**
     * Reads preferences only while the cache holds -1, defaulting to THEME_WHITE when nothing was
     * saved. The stored value is not range-checked, so an out-of-range code is returned and cached
     * as it is.
     */
    public static int GetTheme() {
        if (CrtTheme == -1) {
            SharedPreferences pf=App.GetContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
            CrtTheme= pf.getInt("style", THEME_WHITE);
        }
        return CrtTheme;
    }

    /**
     * Folds the light and dark variant of each layout into one Settings.ThemeName value; any other
     * code falls back to the default one.
     */
    public static int GetThemeStyle() {
        int theme = GetTheme();
        if(theme == THEME_WHITE || theme == THEME_BLACK) {
            return Settings.ThemeName.DEFAULT_THEME.value();
        }
        else if(theme == THEME_HALF_WHITE || theme == THEME_HALF_BLACK) {
            return Settings.ThemeName.HALFSCREEN_THEME.value();
        }
        return Settings.ThemeName.DEFAULT_THEME.value();
    }

    /**
     * Uses the same pairing as GetThemeStyle, but an unknown code yields null rather than a
     * fallback, so callers must handle null.
     */
    public static String GetThemeName() {
        int theme = GetTheme();
        if(theme == THEME_WHITE || theme == THEME_BLACK) {
            return "Default";
        }
        else if(theme == THEME_HALF_WHITE || theme == THEME_HALF_BLACK) {
            return "Half Screen";
        }
        return null;
    }

    /**
     * Writes the same file and key that GetTheme reads.
     */
    private static void SaveTheme(Context cc, int theme) {
        SharedPreferences pf=cc.getSharedPreferences("theme", Context.MODE_PRIVATE);
        pf.edit().putInt("style", theme).apply();
    }

    /**
     * Immutable bundle of the colours, as ARGB ints, and resource ids that one theme uses. The
     * constructor is private, so only the four presets below exist, and GetThemeEntity hands out
     * those shared instances.
     */
    public static class ThemeEntity {
        public final int divColor;
        public final int divColorRes;
        public final int bgColor;
        public final int listItemBgRes;
        public final int searchBarBgRes;
        public final int searchBarDoneRes;
        public final int quickItemBgRes;
        public final int quickItemIconBgRes;
        public final int quickItemLeftBgRes;
        public final int quickItemRightBgRes;
        public final int mainMenuBgRes;
        public final int mainMenuItemBgRes;
        public final int textColor;
        public final int textColor2;
        /**
         * Holds a colour resource id, not an ARGB value like the other text colours, so it must be
         * resolved through resources before use.
         */
        public final int textFocus;
        public final int textList1;
        public final int textList2;
        public final int mutilBg;
        public final int fhTabFontColorSelect;
        public final int fhTabFontColor;
        public final int popEdgeColor;
        public final int popSolidColor;
        public final int popDivColor;
        public final int popFontColor;
        public final int popViewBG;
        public final int settingDivColor;
        public final int dialogBgRes;
        public final int dialogTextColor;
        public final int dialogBtnColor;
        public final int dialogBtnBgRes;
        public final int dialogEtHintColor;
        public final int dialogEtColor;
        public final int recyleBtnBgRes;
        public final int dialogWaitBgRes;
        public final int dialogMenuBgRes;
        public final int pmrTopBgRes;
        public final int pmrMidBgRes;
        public final int pmrBottomBgRes;
        /**
         * These mask colours are translucent black in the dark sets and fully transparent in the
         * light ones.
         */
        public final int resPictureMaskColor;
        public final int resMediaMaskColor;
        public final int resMediaBarColor;
        public final int newsTextColor1;
        public final int newsTextColor2;
        public final int newsNativeBgColor;
        public final int newsNativeMaskColor;
        public final int snackbarbg;


        /**
         * Every branch assigns every final field, as Java requires for blank finals, so a new
         * field must be set in all four branches.
         */
        private ThemeEntity(int theme) {
            if (theme == THEME_BLACK) {
                bgColor = 0xFF181818;
                divColor = 0xFF323232;
                divColorRes = R.drawable.divider_dddddd_black;
                listItemBgRes = R.drawable.search_list_item_bg_black;

                searchBarBgRes = R.drawable.home_search_box_bg_black;
                searchBarDoneRes = R.drawable.home_done_box_bg_black;
                quickItemBgRes = R.drawable.quick_item_container_black;
                quickItemIconBgRes = R.drawable.quick_item_icon_bg_black;
                quickItemLeftBgRes = R.drawable.quick_item_left_black;
                quickItemRightBgRes = R.drawable.quick_item_right_black;
                mainMenuBgRes = R.drawable.main_menu_bg_black;
                mainMenuItemBgRes = R.drawable.main_menu_item_bg_black;
                textColor = 0xFF707070;
                textColor2 = 0xFF707070;
                textFocus = R.color.color_main;
                textList1 = 0xFF707070;
                textList2 = 0xFF333333;
                mutilBg = 0xFF1C1F29;
                fhTabFontColorSelect = 0xFF707070;
                fhTabFontColor = 0xFF333333;
                popEdgeColor = 0xFF707070;
                popSolidColor = 0xFF1C1F29;
                popDivColor = 0xFF444444;
                popFontColor = 0xFF707070;
                popViewBG=R.drawable.pop_win_bg_black;

                settingDivColor = 0xFF141414;
                dialogBgRes = R.drawable.dialog_bg_black;
                dialogTextColor = 0xFF707070;
                dialogBtnColor = 0xFF888888;
                dialogBtnBgRes = R.drawable.dialog_btn_bg_black;
                dialogEtHintColor = 0xFF888888;
                dialogEtColor = 0xFF707070;
                recyleBtnBgRes = R.drawable.toolbar_click_black;
                dialogWaitBgRes = R.drawable.dialog_wait_black;
                dialogMenuBgRes = R.drawable.dialog_menu_bg_black;
                pmrTopBgRes = R.mipmap.popwindow_right_top_black;
                pmrMidBgRes = R.mipmap.popwindow_right_mid_black;
                pmrBottomBgRes = R.mipmap.popwindow_right_bottom_black;
                // Alpha 0xAA is 170 of 255, about two-thirds opacity, so media stays visible under
                // the dark mask.
                resPictureMaskColor = 0xAA000000;
                resMediaMaskColor = 0xAA000000;
                resMediaBarColor = 0xFF222222;
                newsTextColor1 = 0xFF444444;
                newsTextColor2 = 0xFF333333;
                newsNativeBgColor = 0xFF181818;
                newsNativeMaskColor = 0x99000000;
                snackbarbg = 0x992196F3;
            }
            else if(theme == THEME_WHITE) {
                bgColor = 0xFFFFFFFF;
                divColor = 0xFFDDDDDD;
                divColorRes = R.drawable.divider_dddddd;
                listItemBgRes = R.drawable.search_list_item_bg;

                searchBarBgRes = R.drawable.home_search_box_bg;
                searchBarDoneRes = R.drawable.home_done_box_bg;
                quickItemBgRes = R.drawable.quick_item_container;
                quickItemIconBgRes = R.drawable.quick_item_icon_half_bg;
                quickItemLeftBgRes = R.drawable.quick_item_half_left;
                quickItemRightBgRes = R.drawable.quick_item_half_right;
                mainMenuBgRes = R.drawable.main_menu_bg;
                mainMenuItemBgRes = R.drawable.main_menu_item_bg;
                textColor = 0xFF333333;
                textColor2 = 0xFF666666;
                textFocus = R.color.color_main;
                textList1 = 0xFF333333;
                textList2 = 0xFF888888;
                mutilBg = 0xFFECECEC;
                fhTabFontColorSelect = 0xFF333333;
                fhTabFontColor = 0xFF888888;
                popEdgeColor = 0xFFAAAAAA;
                popSolidColor = 0xFFF0F0F0;
                popDivColor = 0xFFDDDDDD;
                popFontColor = 0xFF333333;
                popViewBG=R.drawable.pop_win_bg_white;
                settingDivColor = 0xFFF8F8F8;
                dialogBgRes= R.drawable.dialog_bg;
                dialogTextColor=0xFF333333;
                dialogBtnColor=0xFF222222;
                dialogBtnBgRes=R.drawable.dialog_btn_bg;
                dialogEtHintColor=0xFFB2B2B2;
                dialogEtColor=0xFF444444;
                recyleBtnBgRes=R.drawable.toolbar_click;
                dialogWaitBgRes = R.drawable.dialog_wait;
                dialogMenuBgRes = R.drawable.dialog_menu_bg;
                pmrTopBgRes = R.mipmap.popwindow_right_top;
                pmrMidBgRes = R.mipmap.popwindow_right_mid;
                pmrBottomBgRes = R.mipmap.popwindow_right_bottom;
                // Zero alpha makes these masks invisible on the white theme.
                resPictureMaskColor = 0x00000000;
                resMediaMaskColor = 0x00000000;
                resMediaBarColor = 0xFFF8F8F8;
                newsTextColor1 = 0xFF333333;
                newsTextColor2 = 0xFF666666;
                newsNativeBgColor = 0xFFFFFFFF;
                newsNativeMaskColor = 0x00FFFFFF;
                snackbarbg = 0x991C1F29;
            }
            else if(theme == THEME_HALF_WHITE) {
                // Half-screen light set; it differs from the white set in the main menu
                // background.
                bgColor = 0xFFFFFFFF;
                divColor = 0xFFDDDDDD;
                divColorRes = R.drawable.divider_dddddd;
                listItemBgRes = R.drawable.search_list_item_bg;

                searchBarBgRes = R.drawable.home_search_box_bg;
                searchBarDoneRes = R.drawable.home_done_box_bg;
                quickItemBgRes = R.drawable.quick_item_container;

                quickItemIconBgRes = R.drawable.quick_item_icon_half_bg;
                quickItemLeftBgRes = R.drawable.quick_item_half_left;
                quickItemRightBgRes = R.drawable.quick_item_half_right;
                mainMenuBgRes = R.drawable.main_menu_half_bg;
                mainMenuItemBgRes = R.drawable.main_menu_item_bg;
                textColor = 0xFF333333;
                textColor2 = 0xFF666666;
                textFocus = R.color.color_main;
                textList1 = 0xFF333333;
                textList2 = 0xFF888888;
                mutilBg = 0xFFECECEC;
                fhTabFontColorSelect = 0xFF333333;
                fhTabFontColor = 0xFF888888;
                popEdgeColor = 0xFFAAAAAA;
                popSolidColor = 0xFFF0F0F0;
                popDivColor = 0xFFDDDDDD;
                popFontColor = 0xFF333333;
                popViewBG=R.drawable.pop_win_bg_white;
                settingDivColor = 0xFFF8F8F8;
                dialogBgRes= R.drawable.dialog_bg;
                dialogTextColor=0xFF333333;
                dialogBtnColor=0xFF222222;
                dialogBtnBgRes=R.drawable.dialog_btn_bg;
                dialogEtHintColor=0xFFB2B2B2;
                dialogEtColor=0xFF444444;
                recyleBtnBgRes=R.drawable.toolbar_click;
                dialogWaitBgRes = R.drawable.dialog_wait;
                dialogMenuBgRes = R.drawable.dialog_menu_bg;
                pmrTopBgRes = R.mipmap.popwindow_right_top;
                pmrMidBgRes = R.mipmap.popwindow_right_mid;
                pmrBottomBgRes = R.mipmap.popwindow_right_bottom;
                resPictureMaskColor = 0x00000000;
                resMediaMaskColor = 0x00000000;
                resMediaBarColor = 0xFFF8F8F8;
                newsTextColor1 = 0xFF333333;
                newsTextColor2 = 0xFF666666;
                newsNativeBgColor = 0xFFFFFFFF;
                newsNativeMaskColor = 0x00FFFFFF;
                snackbarbg = 0x991C1F29;
            }
            else {
                // Reached for THEME_HALF_BLACK and for any other unmatched code. It uses the
                // half-screen quick item backgrounds of the dark set, while its news colours match
                // the light sets.
                bgColor = 0xFF181818;
                divColor = 0xFF323232;
                divColorRes = R.drawable.divider_dddddd_black;
                listItemBgRes = R.drawable.search_list_item_bg_black;

                searchBarBgRes = R.drawable.home_search_box_bg_black;
                searchBarDoneRes = R.drawable.home_done_box_bg_black;
                quickItemBgRes = R.drawable.quick_item_container_black;

                quickItemIconBgRes = R.drawable.quick_item_icon_half_bg_black;
                quickItemLeftBgRes = R.drawable.quick_item_half_left_black;
                quickItemRightBgRes = R.drawable.quick_item_half_right_black;
                mainMenuBgRes = R.drawable.main_menu_bg_black;
                mainMenuItemBgRes = R.drawable.main_menu_item_bg_black;
                textColor = 0xFF707070;
                textColor2 = 0xFF707070;
                textFocus = R.color.color_main;
                textList1 = 0xFF707070;
                textList2 = 0xFF333333;
                mutilBg = 0xFF1C1F29;
                fhTabFontColorSelect = 0xFF707070;
                fhTabFontColor = 0xFF333333;
                popEdgeColor = 0xFF707070;
                popSolidColor = 0xFF1C1F29;
                popDivColor = 0xFF444444;
                popFontColor = 0xFF707070;
                popViewBG=R.drawable.pop_win_bg_black;

                settingDivColor = 0xFF141414;
                dialogBgRes = R.drawable.dialog_bg_black;
                dialogTextColor = 0xFF707070;
                dialogBtnColor = 0xFF888888;
                dialogBtnBgRes = R.drawable.dialog_btn_bg_black;
                dialogEtHintColor = 0xFF888888;
                dialogEtColor = 0xFF707070;
                recyleBtnBgRes = R.drawable.toolbar_click_black;
                dialogWaitBgRes = R.drawable.dialog_wait_black;
                dialogMenuBgRes = R.drawable.dialog_menu_bg_black;
                pmrTopBgRes = R.mipmap.popwindow_right_top_black;
                pmrMidBgRes = R.mipmap.popwindow_right_mid_black;
                pmrBottomBgRes = R.mipmap.popwindow_right_bottom_black;
                resPictureMaskColor = 0xAA000000;
                resMediaMaskColor = 0xAA000000;
                resMediaBarColor = 0xFF222222;
                newsTextColor1 = 0xFF333333;
                newsTextColor2 = 0xFF666666;
                newsNativeBgColor = 0xFFFFFFFF;
                newsNativeMaskColor = 0x00FFFFFF;
                snackbarbg = 0x992196F3;
            }
        }
    }

    /**
     * Unknown codes get the white preset rather than null, unlike GetThemeName and getQuickStart.
     */
    public static ThemeEntity GetThemeEntity(int theme) {
        if (theme == THEME_BLACK) {
            return ThemeBlack;
        }
        else if (theme == THEME_WHITE) {
            return ThemeWhite;
        }else if (theme == THEME_HALF_BLACK) {
            return ThemeHalfBlack;
        }else if(theme == THEME_HALF_WHITE) {
            return ThemeHalfWhite;
        }
        return ThemeWhite;
    }

    //预定义白色主题
    private final static ThemeEntity ThemeWhite = new ThemeEntity(THEME_WHITE);
    //预定义黑色主题
    private final static ThemeEntity ThemeBlack = new ThemeEntity(THEME_BLACK);
    /**
     * These presets are built during class initialisation, after the code fields above, which are
     * not final, have been assigned. Moving them above those fields would build them while every
     * code is still 0, so each preset would match the first branch and get the black set.
     */
    private final static ThemeEntity ThemeHalfWhite = new ThemeEntity(THEME_HALF_WHITE);
    private final static ThemeEntity ThemeHalfBlack = new ThemeEntity(THEME_HALF_BLACK);

    /**
     * Builds a new view on each call: the plain QuickStart for the full themes and a
     * QuickStartXbrowser flagged as half theme for the half-screen ones, both given layout params
     * from CL.GetLPMM. An unknown stored code yields null. GetTheme is read up to four times but
     * only touches preferences on the first load.
     */
    public static QuickStartInterface getQuickStart(AcyMain acyMain, MainLayout mainLayout) {
        if(GetTheme() == THEME_WHITE || GetTheme() == THEME_BLACK) {
            QuickStart quickStart = new QuickStart(acyMain, mainLayout);
            quickStart.setLayoutParams(CL.GetLPMM());
            return quickStart;
        }
        else if(GetTheme() == THEME_HALF_WHITE || GetTheme() == THEME_HALF_BLACK) {
            QuickStartXbrowser quickStartXbrowser = new QuickStartXbrowser(acyMain, mainLayout);
            quickStartXbrowser.setHalfTheme(true);
            quickStartXbrowser.setLayoutParams(CL.GetLPMM());
            return quickStartXbrowser;
        }
        return null;
    }
}
