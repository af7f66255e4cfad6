/*
 * Owns the app's theme choice: an id from 1001 to 1004 stored under key "style" in the "theme"
 * preferences and cached in a static field. setTheme checks the range, saves the id, updates the
 * cache and then posts a local broadcast. Each registered subclass instance gets onThemeChanged
 * with the new id and can look up its colors and drawables with styleFor. The four ThemeStyle
 * bundles are built once during class initialization, and the saved theme also picks which
 * quick-start panel createView builds, with the light and dark ids of each family sharing one
 * panel type.
 */
package app.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.primary.AcyMain;
import com.dratenex.browser.primary.App;

import com.dratenex.browser.layer.MainLayout;
import com.dratenex.browser.layer.QuickStart;
import com.dratenex.browser.layer.QuickStartInterface;
import com.dratenex.browser.layer.QuickStartXbrowser;

import belderio.CL;

public abstract class ThemeManager {

    /**
     * Immutable set of theme values. Every field whose name ends in Color holds a literal ARGB
     * color except accentColor. Every other field holds a resource id, so it must be resolved
     * through Resources or passed to a method that takes an id.
     */
    public static class ThemeStyle {
        public final int backgroundColor;
        public final int surfaceColor;

        public final int dividerDrawable;
        public final int searchListItemBackground;
        public final int searchBoxBackground;
        public final int doneBoxBackground;
        public final int quickItemContainer;
        public final int quickItemIconBackground;
        public final int quickItemLeft;
        public final int quickItemRight;

        public final int mainMenuBackground;
        public final int mainMenuItemBackground;
        public final int mainMenuTextColor;
        public final int mainMenuTextSecondaryColor;

        /**
         * Unlike its neighbours, this is a color resource id, the same in all four themes, not an
         * ARGB value.
         */
        public final int accentColor;
        public final int titleTextColor;
        public final int subtitleTextColor;
        public final int hintTextColor;

        public final int quickItemTextColor;
        public final int quickItemSubtextColor;

        public final int popWindowTextColor;
        public final int popWindowSecondaryColor;
        public final int popWindowDividerColor;
        public final int popWindowItemTextColor;
        public final int popWindowBackground;
        public final int popWindowPressedColor;

        public final int toolbarClickBackground;

        public final int dialogBackground;
        public final int dialogTextColor;
        public final int dialogSubtextColor;
        public final int dialogButtonBackground;
        public final int dialogButtonTextColor;
        public final int dialogHintColor;
        public final int dialogWaitDrawable;
        public final int dialogMenuBackground;

        public final int popWindowRightTopIcon;
        public final int popWindowRightMidIcon;
        public final int popWindowRightBottomIcon;

        public final int shadowStartColor;
        public final int shadowEndColor;

        public final int toastBackgroundColor;
        public final int toastTextColor;

        public final int navIconColor;
        public final int statusBarColor;

        public final int overlayColor;
        public final int scrimColor;

        // Read by SearchLayer; each equals an existing field of the same theme.
        public final int buttonBackground;
        public final int dividerColor;
        public final int editTextColor;
        public final int menuBackgroundColor;
        public final int menuBorderColor;
        public final int menuDividerColor;

        /**
         * Picks values by comparing against the THEME_ ints, which must already be set when this
         * runs. THEME_HALF_DARK has no branch of its own: it, and any unknown value, takes the
         * final else.
         */
        private ThemeStyle(int type) {
            if (type == THEME_DARK) {
                backgroundColor = 0xFF181818;
                surfaceColor = 0xFF323232;

                dividerDrawable = R.drawable.divider_dddddd_black;
                searchListItemBackground = R.drawable.search_list_item_bg_black;
                searchBoxBackground = R.drawable.home_search_box_bg_black;
                doneBoxBackground = R.drawable.home_done_box_bg_black;
                quickItemContainer = R.drawable.quick_item_container_black;
                quickItemIconBackground = R.drawable.quick_item_icon_bg_black;
                quickItemLeft = R.drawable.quick_item_left_black;
                quickItemRight = R.drawable.quick_item_right_black;

                mainMenuBackground = R.drawable.main_menu_bg_black;
                mainMenuItemBackground = R.drawable.main_menu_item_bg_black;
                mainMenuTextColor = 0xFF707070;
                mainMenuTextSecondaryColor = 0xFF707070;

                accentColor = R.color.color_main;
                titleTextColor = 0xFF707070;
                subtitleTextColor = 0xFF333333;
                hintTextColor = 0xFF1C1F29;

                quickItemTextColor = 0xFF707070;
                quickItemSubtextColor = 0xFF333333;

                popWindowTextColor = 0xFF707070;
                popWindowSecondaryColor = 0xFF1C1F29;
                popWindowDividerColor = 0xFF444444;
                popWindowItemTextColor = 0xFF707070;
                popWindowBackground = R.drawable.pop_win_bg_black;
                popWindowPressedColor = 0xFF141414;

                toolbarClickBackground = R.drawable.toolbar_click_black;

                dialogBackground = R.drawable.dialog_bg_black;
                dialogTextColor = 0xFF707070;
                dialogSubtextColor = 0xFF888888;
                dialogButtonBackground = R.drawable.dialog_btn_bg_black;
                dialogButtonTextColor = 0xFF888888;
                dialogHintColor = 0xFF707070;
                dialogWaitDrawable = R.drawable.dialog_wait_black;
                dialogMenuBackground = R.drawable.dialog_menu_bg_black;

                popWindowRightTopIcon = R.mipmap.popwindow_right_top_black;
                popWindowRightMidIcon = R.mipmap.popwindow_right_mid_black;
                popWindowRightBottomIcon = R.mipmap.popwindow_right_bottom_black;

                shadowStartColor = 0xAA000000;
                shadowEndColor = 0xAA000000;

                toastBackgroundColor = 0xFF222222;
                toastTextColor = 0xFF444444;

                navIconColor = 0xFF333333;
                statusBarColor = 0xFF181818;
                overlayColor = 0x99000000;
                scrimColor = 0x992196F3;
            } else if (type == THEME_DEFAULT) {
                backgroundColor = 0xFFFFFFFF;
                surfaceColor = 0xFFDDDDDD;

                dividerDrawable = R.drawable.divider_dddddd;
                searchListItemBackground = R.drawable.search_list_item_bg;
                searchBoxBackground = R.drawable.home_search_box_bg;
                doneBoxBackground = R.drawable.home_done_box_bg;
                quickItemContainer = R.drawable.quick_item_container;
                quickItemIconBackground = R.drawable.quick_item_icon_half_bg;
                quickItemLeft = R.drawable.quick_item_half_left;
                quickItemRight = R.drawable.quick_item_half_right;

                mainMenuBackground = R.drawable.main_menu_bg;
                mainMenuItemBackground = R.drawable.main_menu_item_bg;
                mainMenuTextColor = 0xFF333333;
                mainMenuTextSecondaryColor = 0xFF666666;

                accentColor = R.color.color_main;
                titleTextColor = 0xFF333333;
                subtitleTextColor = 0xFF888888;
                hintTextColor = 0xFFECECEC;

                quickItemTextColor = 0xFF333333;
                quickItemSubtextColor = 0xFF888888;

                popWindowTextColor = 0xFFAAAAAA;
                popWindowSecondaryColor = 0xFFF0F0F0;
                popWindowDividerColor = 0xFFDDDDDD;
                popWindowItemTextColor = 0xFF333333;
                popWindowBackground = R.drawable.pop_win_bg_white;
                popWindowPressedColor = 0xFFF8F8F8;

                toolbarClickBackground = R.drawable.toolbar_click;

                dialogBackground = R.drawable.dialog_bg;
                dialogTextColor = 0xFF333333;
                dialogSubtextColor = 0xFF222222;
                dialogButtonBackground = R.drawable.dialog_btn_bg;
                dialogButtonTextColor = 0xFFB2B2B2;
                dialogHintColor = 0xFF444444;
                dialogWaitDrawable = R.drawable.dialog_wait;
                dialogMenuBackground = R.drawable.dialog_menu_bg;

                popWindowRightTopIcon = R.mipmap.popwindow_right_top;
                popWindowRightMidIcon = R.mipmap.popwindow_right_mid;
                popWindowRightBottomIcon = R.mipmap.popwindow_right_bottom;

                shadowStartColor = 0x00000000;
                shadowEndColor = 0x00000000;

                toastBackgroundColor = 0xFFF8F8F8;
                toastTextColor = 0xFF333333;

                navIconColor = 0xFF666666;
                statusBarColor = 0xFFFFFFFF;
                overlayColor = 0x00FFFFFF;
                scrimColor = 0x991C1F29;
            } else if (type == THEME_HALF_LIGHT) {
                backgroundColor = 0xFFFFFFFF;
                surfaceColor = 0xFFDDDDDD;

                dividerDrawable = R.drawable.divider_dddddd;
                searchListItemBackground = R.drawable.search_list_item_bg;
                searchBoxBackground = R.drawable.home_search_box_bg;
                doneBoxBackground = R.drawable.home_done_box_bg;
                quickItemContainer = R.drawable.quick_item_container;
                quickItemIconBackground = R.drawable.quick_item_icon_half_bg;
                quickItemLeft = R.drawable.quick_item_half_left;
                quickItemRight = R.drawable.quick_item_half_right;

                mainMenuBackground = R.drawable.main_menu_half_bg;
                mainMenuItemBackground = R.drawable.main_menu_item_bg;
                mainMenuTextColor = 0xFF333333;
                mainMenuTextSecondaryColor = 0xFF666666;

                accentColor = R.color.color_main;
                titleTextColor = 0xFF333333;
                subtitleTextColor = 0xFF888888;
                hintTextColor = 0xFFECECEC;

                quickItemTextColor = 0xFF333333;
                quickItemSubtextColor = 0xFF888888;

                popWindowTextColor = 0xFFAAAAAA;
                popWindowSecondaryColor = 0xFFF0F0F0;
                popWindowDividerColor = 0xFFDDDDDD;
                popWindowItemTextColor = 0xFF333333;
                popWindowBackground = R.drawable.pop_win_bg_white;
                popWindowPressedColor = 0xFFF8F8F8;

                toolbarClickBackground = R.drawable.toolbar_click;

                dialogBackground = R.drawable.dialog_bg;
                dialogTextColor = 0xFF333333;
                dialogSubtextColor = 0xFF222222;
                dialogButtonBackground = R.drawable.dialog_btn_bg;
                dialogButtonTextColor = 0xFFB2B2B2;
                dialogHintColor = 0xFF444444;
                dialogWaitDrawable = R.drawable.dialog_wait;
                dialogMenuBackground = R.drawable.dialog_menu_bg;

                popWindowRightTopIcon = R.mipmap.popwindow_right_top;
                popWindowRightMidIcon = R.mipmap.popwindow_right_mid;
                popWindowRightBottomIcon = R.mipmap.popwindow_right_bottom;

                shadowStartColor = 0x00000000;
                shadowEndColor = 0x00000000;

                toastBackgroundColor = 0xFFF8F8F8;
                toastTextColor = 0xFF333333;

                navIconColor = 0xFF666666;
                statusBarColor = 0xFFFFFFFF;
                overlayColor = 0x00FFFFFF;
                scrimColor = 0x991C1F29;
            } else {
                backgroundColor = 0xFF181818;
                surfaceColor = 0xFF323232;

                dividerDrawable = R.drawable.divider_dddddd_black;
                searchListItemBackground = R.drawable.search_list_item_bg_black;
                searchBoxBackground = R.drawable.home_search_box_bg_black;
                doneBoxBackground = R.drawable.home_done_box_bg_black;
                quickItemContainer = R.drawable.quick_item_container_black;
                quickItemIconBackground = R.drawable.quick_item_icon_half_bg_black;
                quickItemLeft = R.drawable.quick_item_half_left_black;
                quickItemRight = R.drawable.quick_item_half_right_black;

                mainMenuBackground = R.drawable.main_menu_bg_black;
                mainMenuItemBackground = R.drawable.main_menu_item_bg_black;
                mainMenuTextColor = 0xFF707070;
                mainMenuTextSecondaryColor = 0xFF707070;

                accentColor = R.color.color_main;
                titleTextColor = 0xFF707070;
                subtitleTextColor = 0xFF333333;
                hintTextColor = 0xFF1C1F29;

                quickItemTextColor = 0xFF707070;
                quickItemSubtextColor = 0xFF333333;

                popWindowTextColor = 0xFF707070;
                popWindowSecondaryColor = 0xFF1C1F29;
                popWindowDividerColor = 0xFF444444;
                popWindowItemTextColor = 0xFF707070;
                popWindowBackground = R.drawable.pop_win_bg_black;
                popWindowPressedColor = 0xFF141414;

                toolbarClickBackground = R.drawable.toolbar_click_black;

                dialogBackground = R.drawable.dialog_bg_black;
                dialogTextColor = 0xFF707070;
                dialogSubtextColor = 0xFF888888;
                dialogButtonBackground = R.drawable.dialog_btn_bg_black;
                dialogButtonTextColor = 0xFF888888;
                dialogHintColor = 0xFF707070;
                dialogWaitDrawable = R.drawable.dialog_wait_black;
                dialogMenuBackground = R.drawable.dialog_menu_bg_black;

                popWindowRightTopIcon = R.mipmap.popwindow_right_top_black;
                popWindowRightMidIcon = R.mipmap.popwindow_right_mid_black;
                popWindowRightBottomIcon = R.mipmap.popwindow_right_bottom_black;

                shadowStartColor = 0xAA000000;
                shadowEndColor = 0xAA000000;

                toastBackgroundColor = 0xFF222222;
                toastTextColor = 0xFF333333;

                navIconColor = 0xFF666666;
                statusBarColor = 0xFFFFFFFF;
                overlayColor = 0x00FFFFFF;
                scrimColor = 0x992196F3;
            }

            // Assigned after the if chain so each final field gets exactly one assignment
            // whichever branch ran, copying that branch's value. For example, for THEME_DARK
            // dividerColor becomes surfaceColor 0xFF323232 and menuBackgroundColor becomes
            // popWindowSecondaryColor 0xFF1C1F29.
            buttonBackground = toolbarClickBackground;
            dividerColor = surfaceColor;
            editTextColor = titleTextColor;
            menuBackgroundColor = popWindowSecondaryColor;
            menuBorderColor = popWindowTextColor;
            menuDividerColor = popWindowDividerColor;
        }
    }

    /**
     * Theme ids. setTheme's range check needs THEME_DEFAULT lowest and THEME_HALF_DARK highest.
     * These are also the values written to preferences, so changing a number leaves previously
     * saved ids unrecognised.
     */
    public static int THEME_DEFAULT = 1001;
    public static int THEME_DARK = 1002;
    public static int THEME_HALF_LIGHT = 1003;
    public static int THEME_HALF_DARK = 1004;

    /**
     * -1 means not loaded yet; getSavedTheme replaces it on first use, and setTheme replaces it
     * afterwards. A stored value outside 1001–1004 is cached as is.
     */
    private static int currentTheme = -1;

    /**
     * Built during static initialization, after the THEME_ ints above, because static fields
     * initialize in text order. If these were moved above them, every constructor call would see 0
     * and all four styles would come from the final else branch. styleFor hands out these shared
     * instances.
     */
    private static final ThemeStyle lightStyle = new ThemeStyle(THEME_DEFAULT);
    private static final ThemeStyle darkStyle = new ThemeStyle(THEME_DARK);
    private static final ThemeStyle halfLightStyle = new ThemeStyle(THEME_HALF_LIGHT);
    private static final ThemeStyle halfDarkStyle = new ThemeStyle(THEME_HALF_DARK);

    /**
     * Loads the theme lazily through App.GetContext(). Later calls return the cached value, which
     * setTheme keeps current.
     */
    public static int getSavedTheme() {
        if (currentTheme == -1) {
            // Same file and key that saveTheme writes; with nothing saved yet, the theme is
            // THEME_DEFAULT.
            SharedPreferences sp = App.GetContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
            currentTheme = sp.getInt("style", THEME_DEFAULT);
        }
        return currentTheme;
    }

    /**
     * Maps each light/dark pair to one label; for example, THEME_HALF_DARK (1004) gives "Half
     * Screen". An id outside the four gives null.
     */
    public static String getThemeName() {
        int theme = getSavedTheme();

        if (theme == THEME_DEFAULT || theme == THEME_DARK)
            return "Default";
        if (theme == THEME_HALF_LIGHT || theme == THEME_HALF_DARK)
            return "Half Screen";

        return null;
    }

    /**
     * Same grouping as getThemeName, but it returns a Settings.ThemeName value, and an unknown id
     * falls back to the default entry instead of null.
     */
    public static int getThemeNameId() {
        int theme = getSavedTheme();

        if (theme == THEME_DEFAULT || theme == THEME_DARK)
            return Settings.ThemeName.DEFAULT_THEME.value();
        if (theme == THEME_HALF_LIGHT || theme == THEME_HALF_DARK)
            return Settings.ThemeName.HALFSCREEN_THEME.value();

        return Settings.ThemeName.DEFAULT_THEME.value();
    }

    /**
     * Never returns null: an unknown id, including the -1 sentinel, gets the light style.
     */
    public static ThemeStyle styleFor(int type) {
        if (type == THEME_DARK)
            return darkStyle;
        if (type == THEME_DEFAULT)
            return lightStyle;
        if (type == THEME_HALF_DARK)
            return halfDarkStyle;
        if (type == THEME_HALF_LIGHT)
            return halfLightStyle;
        return lightStyle;
    }

    /**
     * LocalBroadcastManager.sendBroadcast queues delivery on the main thread. Because setTheme
     * caches the id before broadcasting, getSavedTheme already reflects it when this runs, unless
     * another setTheme call came in between.
     */
    public abstract void onThemeChanged(int newTheme);

    private static final String ACTION = "action_theme_change";

    private Context context;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only ACTION, so this is a guard; TextUtils.equals also tolerates a
            // null action.
            if (TextUtils.equals(intent.getAction(), ACTION)) {
                // setTheme always puts this extra; the THEME_DEFAULT fallback only matters for an
                // intent sent without it.
                int newTheme = intent.getIntExtra("theme", THEME_DEFAULT);
                onThemeChanged(newTheme);
            }
        }
    };

    public final void register(Context context) {
        // One registration per instance; calls while registered are ignored, so call unregister
        // before registering with a different context.
        if (this.context == null) {
            this.context = context;

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION);
            LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, filter);
        }
    }

    public final void unregister() {
        if (this.context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            // Clearing the context marks the instance unregistered and drops its reference to the
            // context.
            context = null;
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after sees the new value.
     */
    private static void saveTheme(Context context, int newTheme) {
        context.getSharedPreferences("theme", Context.MODE_PRIVATE).edit().putInt("style", newTheme).apply();
    }

    public static void setTheme(Context context, int newTheme) {
        // Ids outside THEME_DEFAULT..THEME_HALF_DARK, such as 1000 or 1005, are ignored; every id
        // inside that range is one of the four.
        if (newTheme < THEME_DEFAULT || newTheme > THEME_HALF_DARK)
            return;

        // Does nothing for the current theme or a null context. Before anything has loaded the
        // cache, currentTheme is still -1, so any valid id passes and is saved and broadcast even
        // if it equals the stored one.
        if (newTheme == currentTheme || context == null)
            return;

        // Persist first, then cache, then broadcast. For example, setTheme(ctx, 1002) from 1001
        // stores 1002, makes getSavedTheme return 1002, and sends the extra theme=1002.
        saveTheme(context, newTheme);
        currentTheme = newTheme;

        Intent intent = new Intent(ACTION);
        intent.putExtra("theme", currentTheme);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Builds the quick-start panel for the saved theme family: QuickStart for THEME_DEFAULT and
     * THEME_DARK, and QuickStartXbrowser for the half-screen pair. The casts to View throw
     * ClassCastException if either class is not a View.
     */
    public static QuickStartInterface createView(AcyMain activity, MainLayout browser) {
        QuickStartInterface pannel = null;

        // getSavedTheme is cached after its first call, so the repeated calls here read the same
        // value.
        if (getSavedTheme() == THEME_DEFAULT || getSavedTheme() == THEME_DARK) {
            pannel = new QuickStart(activity, browser);
            ((View) pannel).setLayoutParams(CL.GetLPMM());
        } else if (getSavedTheme() == THEME_HALF_LIGHT || getSavedTheme() == THEME_HALF_DARK) {
            // Half-screen themes reuse the quick start view in its half-height mode.
            pannel = new QuickStartXbrowser(activity, browser);
            ((QuickStartXbrowser) pannel).setHalfTheme(true);
            ((View) pannel).setLayoutParams(CL.GetLPMM());
        }

        // Null when the saved id is none of the four, so callers must handle a missing panel.
        return pannel;
    }
}
