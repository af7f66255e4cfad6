/*
 * Shows the browser's main menu as a dialog anchored to the bottom of the screen. It holds a
 * header with settings, back and exit controls, an optional list of promoted apps, and a two-page
 * ViewPager of toggle buttons whose pages the inner adapter inflates on demand. Every button
 * shares one click listener that maps the tapped view to a MenuListener callback, so the host must
 * call setListener before taps do anything. onCreateView builds the fixed parts; onActivityCreated
 * wires the pager, registers for red-dot updates and applies the theme; onDestroyView unregisters.
 * Toggle icons are read from Settings once, when each page is built.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.UpdateClient;

import java.util.ArrayList;

import androidx.appcompat.view.ContextThemeWrapper;

import app.theme.MenuStateBroadcaster;
import app.theme.ThemeManager;
import app.util.BaseDialogFragment;
import app.util.Logger;

public class MainMenuDialog extends BaseDialogFragment {
    private LinearLayout rootView;
    private LinearLayout adContainer;
    private ViewPager viewPager;
    /**
     * Number of pager pages, fixed at 2 by the constructor. It sets the adapter count, the
     * offscreen limit and whether the guide points are shown.
     */
    private int pageCount;

    /**
     * Page indicator dots; pageListener paints the dot for the selected page in the main color and
     * the other dot in the no-focus color.
     */
    private View guidePointOne;
    private View guidePointTwo;

    // Submenu 1
    private FrameLayout bookmarkButton;
    /**
     * These views, like bookmarkButton above, are assigned only when createMenu1 runs for pager
     * page 0, so they stay null until then.
     */
    private FrameLayout downloadButton;
    private View downloadRedPoint;
    private FrameLayout fullscreenButton;
    private ImageView fullscreenIcon;
    private FrameLayout incognitoButton;
    private ImageView incognitoIcon;
    private FrameLayout noPictureButton;
    private ImageView noPictureIcon;
    private FrameLayout darkButton;
    private ImageView darkIcon;
    private FrameLayout refreshButton;
    private ImageView refreshIcon;
    private FrameLayout liveButton;
    private View liveRedPoint;

    // Submenu 2
    private FrameLayout jsButton;
    /**
     * jsButton above and the fields down to uaButton are assigned by createMenu2 when the pager
     * builds page 1.
     */
    private ImageView jsIcon;

    private FrameLayout webpageButton;
    private FrameLayout adButton;
    private ImageView adIcon;
    private FrameLayout fontButton;
    private ImageView fontSizeIcon;
    private FrameLayout uaButton;

    /**
     * Header controls found in initViews, so they are available as soon as the view exists, unlike
     * the submenu fields.
     */
    private RelativeLayout backButton;
    private ImageView exitImage;
    private FrameLayout settingButton;
    private View settingRedPoint;
    private View headDivider;
    /**
     * Host activity captured in onCreate; createAdItem, the submenu builders and pageListener use
     * it as their context.
     */
    private Activity activity;

    /**
     * One callback per menu action; clickListener calls at most one per tap, and onLiveClick fires
     * only while the remote live switch is on.
     */
    public interface MenuListener {
        void onClose();

        void onNoPictureClick();
        void onFullscreenClick();
        void onIncognitoClick();
        void onDarkClick();
        void onJsClick();
        void onAdClick();

        void onWebpageClick();
        void onBookmarkClick();
        void onRefreshClick();
        void onDownloadClick();
        void onUaClick();
        void onFontClick();
        void onExitClick();
        void onLiveClick();

        void onSettingClick();
    }

    /**
     * Set through setListener; while it is null, taps on menu buttons are ignored.
     */
    private MenuListener listener;

    /**
     * After it is registered in onActivityCreated, it shows or hides the red dot matching each
     * menu-state change; onDestroyView unregisters it.
     */
    private MenuStateBroadcaster updateListener = new MenuStateBroadcaster() {
        @Override
        public void onDownloadMenuChanged(boolean visible) {
            getDownloadRedPoint(MainMenuDialog.this).setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onLiveMenuChanged(boolean visible) {
            getLiveRedPoint(MainMenuDialog.this).setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onSettingMenuChanged(boolean visible) {
            getSettingRedPoint(MainMenuDialog.this).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Fragments need a public no-argument constructor; this one fixes the page count at two.
     */
    public MainMenuDialog() {
        this.pageCount = 2;
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An offscreen limit equal to the page count keeps both pages attached once built, so the
        // fields filled from them stay tied to live views.
        viewPager.setOffscreenPageLimit(pageCount);
        viewPager.addOnPageChangeListener(pageListener);
        // Setting the adapter leads the pager to call instantiateItem, which runs createMenu1 and
        // createMenu2 and fills the submenu fields.
        viewPager.setAdapter(new SubmenuPagerAdapter());
        // Registered against the host activity here and unregistered in onDestroyView, so red-dot
        // updates are handled only while the view exists.
        updateListener.register(getActivity());
        // Select the first page once the pager is on screen
        viewPager.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                // The call runs on a later animation frame, so the fragment may be detached by
                // then; the check skips the page change in that case.
                if (false == isDetached()) {
                    getViewPager(MainMenuDialog.this).setCurrentItem(0);
                }
            }
        });

        // The setting dot starts from the broadcaster's state and is then forced visible while
        // Settings.GetSettingHint returns false, whatever that state was.
        settingRedPoint.setVisibility(MenuStateBroadcaster.isSettingMenuEnabled() ? View.VISIBLE : View.GONE);

        if (!Settings.GetSettingHint()) {
            settingRedPoint.setVisibility(View.VISIBLE);
        }

        // The theme is applied last, after initViews has created rootView, headDivider and the
        // promoted-app rows that onTheme recolors.
        onTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog gets its content, which happens
        // only after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.pop_from_bottom);
        // Clearing both decor and window backgrounds and the decor padding lets the inflated
        // layout draw its own background edge to edge.
        dialog.getWindow().getDecorView().setBackground(null);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Bottom gravity together with the pop_from_bottom animation makes the menu slide up from
        // the bottom edge of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews assigns rootView and every header field, so it must run before rootView is
        // returned.
        initViews(inflater, container);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        updateListener.unregister();
    }

    /**
     * Recolors the root, the header divider and every promoted-app row using the style for the
     * saved theme.
     */
    public void onTheme() {
        ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        rootView.setBackgroundResource(style.mainMenuBackground);
        headDivider.setBackgroundColor(style.surfaceColor);


        // Children of the ad container alternate between the RelativeLayout rows built by
        // createAdItem and plain 1dp dividers. Rows get their text recolored; dividers get the
        // surface color.
        int count = adContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = adContainer.getChildAt(i);
            if (v instanceof RelativeLayout) {
                RelativeLayout adContainer = (RelativeLayout) v;
                // In a row, index 0 is the icon, and indexes 1 and 2 are the two TextViews that
                // createAdItem adds after it, in that order.
                TextView adDesc = (TextView) adContainer.getChildAt(1);
                TextView adDescAlpha = (TextView) adContainer.getChildAt(2);
                adDesc.setTextColor(style.mainMenuTextColor);
                adDescAlpha.setTextColor(style.mainMenuTextColor);
            } else {
                v.setBackgroundColor(style.surfaceColor);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are dropped entirely unless Logger.isEnabled returns true.
            if (!Logger.isEnabled()) {
                return;
            }

            if (null == listener) {
                return;
            }

            // Views are matched by identity against the stored button fields; a view that matches
            // none falls through with no callback.
            if (view == bookmarkButton) {
                listener.onBookmarkClick();
            }
            else if (view == downloadButton) {
                listener.onDownloadClick();
            }
            else if (view == webpageButton) {
                listener.onWebpageClick();
            }
            else if (view == adButton) {
                listener.onAdClick();
            }
            else if (view == fullscreenButton) {
                listener.onFullscreenClick();
            }
            else if (view == incognitoButton) {
                listener.onIncognitoClick();
            }
            else if (view == noPictureButton) {
                listener.onNoPictureClick();
            }
            else if (view == settingButton) {
                listener.onSettingClick();
            }
            else if (view == darkButton) {
                listener.onDarkClick();
            }
            else if (view == refreshButton) {
                listener.onRefreshClick();
            }
            else if (view == jsButton) {
                listener.onJsClick();
            }
            else if (view == backButton) {
                listener.onClose();
            }
            else if (view == uaButton) {
                listener.onUaClick();
            }
            else if (view == exitImage) {
                listener.onExitClick();
            }
            else if (view == fontButton) {
                listener.onFontClick();
            }
            else if (view == liveButton) {
                // The live entry forwards the tap only while UpdateClient's live switch is on;
                // otherwise the tap is swallowed.
                boolean visible = UpdateClient.Share().getLiveSwitch();
                if (visible) {
                    listener.onLiveClick();
                }
            }
        }
    };

    /**
     * Both guide points are reset to the no-focus color before the selected page's point is
     * painted in the main color; a position other than 0 or 1 leaves both unfocused.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            getGuidePointOne(MainMenuDialog.this).setBackgroundColor(
                    getActivity2(MainMenuDialog.this).getResources().getColor(R.color.color_viewpager_no_focus));
            getGuidePointTwo(MainMenuDialog.this).setBackgroundColor(
                    getActivity2(MainMenuDialog.this).getResources().getColor(R.color.color_viewpager_no_focus));

            if (position == 0) {
                getGuidePointOne(MainMenuDialog.this).setBackgroundColor(
                        getActivity2(MainMenuDialog.this).getResources().getColor(R.color.color_main));
            } else if (position == 1) {
                getGuidePointTwo(MainMenuDialog.this).setBackgroundColor(
                        getActivity2(MainMenuDialog.this).getResources().getColor(R.color.color_main));
            }
        }
    };

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = (LinearLayout)inflater.inflate(R.layout.main_menu_viewpage, container);
        adContainer = rootView.findViewById(R.id.ad_view);
        // Promoted apps show only when the remote ad switch is on, the user has no subscription
        // and the run count is above 20, that is, from the 21st run.
        long run_count = Settings.GetRunCount();

        if (UpdateClient.Share().getSwitchAd() && !Settings.GetSubscriptioned() && run_count > 20) {
            ArrayList<UpdateClient.ApkInfo> apks = UpdateClient.Share().getApks();

            // Ids are handed out per app: the row's two TextViews get startId+1 and startId+2, and
            // the row itself gets lastId+1. The first app gets 101, 102 and row 1001; the second
            // gets 103, 104 and row 1002. The two ranges stay apart for up to 450 apps.
            int startId = 100;
            int lastId = 1000;
            for(UpdateClient.ApkInfo apk : apks) {
                // packName is captured by the click listener below, which opens this package's
                // store details page through an ACTION_VIEW intent.
                final String packName = apk.getPack_name();
                String title = apk.getTitle();
                String imageUrl = apk.getImage();

                View view = createAdItem(startId+1, startId+2, title, imageUrl);
                startId += 2;
                lastId++;
                view.setId(lastId);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity2(MainMenuDialog.this).startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packName)));
                    }
                });
                adContainer.addView(view);

                // A 1dp divider is added after every app row, so rows and dividers alternate in
                // the container, which onTheme depends on.
                View div = new View(activity);
                RelativeLayout.LayoutParams divParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Logger.dpToPx(activity, 1));
                divParam.addRule(RelativeLayout.BELOW, lastId);
                adContainer.addView(div, divParam);
            }

            // The container is shown only when at least the ad conditions held; with an empty app
            // list it is visible but holds no rows.
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        guidePointOne = rootView.findViewById(R.id.guide_point_one);
        guidePointTwo = rootView.findViewById(R.id.guide_point_two);

        // With one page or fewer the indicator dots are hidden; the constructor's two pages keep
        // them visible.
        if(pageCount <= 1){
            guidePointOne.setVisibility(View.INVISIBLE);
            guidePointTwo.setVisibility(View.INVISIBLE);
        }

        settingButton = (FrameLayout)rootView.findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(clickListener);

        backButton = (RelativeLayout)rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        exitImage = (ImageView)rootView.findViewById(R.id.image_exit);
        exitImage.setOnClickListener(clickListener);

        // The setting dot lives inside the setting button, so it is looked up from that view
        // rather than from the root.
        this.settingRedPoint = this.settingButton.findViewById(R.id.btn_setting_redpoint);
        headDivider = rootView.findViewById(R.id.head_div);
    }

    /**
     * Builds one 48dp-high promoted-app row: a 48dp icon loaded by Glide, an attribution-styled
     * TextView with nameId, and the centered title with descId. They are added in that order,
     * which fixes the child indexes onTheme reads.
     */
    private RelativeLayout createAdItem(int nameId, int descId, String name, String imageUrl) {
        RelativeLayout view = new RelativeLayout(activity);
        // LinearLayout params are used because the row is added to the LinearLayout ad container.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Logger.dpToPx(activity, 48)));

        ImageView img = new ImageView(activity);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(Logger.dpToPx(activity, 48), Logger.dpToPx(activity, 48));
        layout.addRule(RelativeLayout.ALIGN_PARENT_START);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setPadding(Logger.dpToPx(activity, 4), Logger.dpToPx(activity, 4),
                Logger.dpToPx(activity, 4), Logger.dpToPx(activity, 4));
        view.addView(img, layout);
        img.setTag(null);
        Glide.with(activity).load(imageUrl).into(img);

        TextView textAlpha = new TextView(new ContextThemeWrapper(activity, R.style.AppTheme_AdAttribution));
        textAlpha.setId(nameId);
        view.addView(textAlpha);

        layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView curtext = new TextView(activity);
        curtext.setText(name);
        curtext.setId(descId);
        curtext.setGravity(Gravity.CENTER);
        curtext.setPadding(0, Logger.dpToPx(activity, 0), 0, Logger.dpToPx(activity, 0));
        view.addView(curtext, layout);
        return view;
    }

    /**
     * Inflates the first pager page and stores its buttons in fields for clickListener. Each
     * toggle icon shows its click variant when the matching Settings flag is on, and the live
     * button is hidden when live is closed in Settings.
     */
    private View createMenu1() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.main_submenu1, null);

        bookmarkButton = (FrameLayout)layout.findViewById(R.id.btn_markbook);

        downloadButton = (FrameLayout)layout.findViewById(R.id.btn_download);
        downloadRedPoint = downloadButton.findViewById(R.id.btn_download_redpoint);
        // The download dot starts from the broadcaster's current state; later changes arrive
        // through updateListener.
        downloadRedPoint.setVisibility(MenuStateBroadcaster.isDownloadMenuEnabled() ? View.VISIBLE : View.GONE);

        fullscreenButton = (FrameLayout)layout.findViewById(R.id.btn_fullscreen);
        fullscreenIcon = (ImageView)fullscreenButton.findViewById(R.id.btn_fullscreen_icon);
        // Icons are looked up inside their buttons and may be absent, hence the null checks; the
        // buttons themselves are not checked.
        if (null != fullscreenIcon) {
            boolean status = Settings.GetFullscreenStatus();
            fullscreenIcon.setImageResource(status ? R.mipmap.icon_fullscreen_click : R.mipmap.icon_fullscreen);
        }

        incognitoButton = (FrameLayout)layout.findViewById(R.id.btn_track);
        incognitoIcon = (ImageView)incognitoButton.findViewById(R.id.btn_track_icon);
        if (null != incognitoIcon) {
            boolean status = Settings.GetIncognitoStatus();
            incognitoIcon.setImageResource(status ? R.mipmap.icon_track_click : R.mipmap.icon_track);
        }

        noPictureButton = (FrameLayout)layout.findViewById(R.id.btn_image);
        noPictureIcon = (ImageView)noPictureButton.findViewById(R.id.btn_image_icon);
        if (null != noPictureIcon) {
            boolean status = Settings.GetNoPictureStatus();
            noPictureIcon.setImageResource(status ? R.mipmap.icon_nopicture_click : R.mipmap.icon_nopicture);
        }


        darkButton = (FrameLayout)layout.findViewById(R.id.btn_dark);
        darkIcon = (ImageView)layout.findViewById(R.id.btn_dark_icon);
        if (null != darkIcon) {
            boolean status = Settings.GetDarkStatus();

            darkIcon.setImageResource(status ? R.mipmap.icon_dark_click : R.mipmap.icon_dark);
        }

        refreshButton = (FrameLayout) layout.findViewById(R.id.btn_refresh);
        refreshIcon = (ImageView)layout.findViewById(R.id.image_refresh);
        bookmarkButton.setOnClickListener(this.clickListener);
        downloadButton.setOnClickListener(this.clickListener);
        fullscreenButton.setOnClickListener(this.clickListener);
        incognitoButton.setOnClickListener(this.clickListener);
        noPictureButton.setOnClickListener(this.clickListener);
        darkButton.setOnClickListener(this.clickListener);
        refreshButton.setOnClickListener(this.clickListener);

        liveButton = (FrameLayout)layout.findViewById(R.id.btn_live);
        boolean closeLive = Settings.GetCloseLive();
        if (closeLive) {
            liveButton.setVisibility(View.GONE);
        }
        liveRedPoint = layout.findViewById(R.id.btn_live_redpoint);
        liveRedPoint.setVisibility(MenuStateBroadcaster.isLiveMenuEnabled() ? View.VISIBLE : View.GONE);
        liveButton.setOnClickListener(this.clickListener);

        return layout;
    }

    /**
     * Inflates the second page the same way. The ad icon shows its click variant when no-ad is on,
     * and the JS icon shows the disabled image when JavaScript is turned off.
     */
    private View createMenu2() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.main_submenu2, null);

        jsButton = (FrameLayout)layout.findViewById(R.id.btn_js);
        jsIcon = (ImageView)layout.findViewById(R.id.btn_js_icon);
        webpageButton = (FrameLayout)layout.findViewById(R.id.btn_webpage);


        adButton = (FrameLayout) layout.findViewById(R.id.btn_ad);
        adIcon = (ImageView) adButton.findViewById(R.id.btn_ad_icon);
        fontButton = (FrameLayout)layout.findViewById(R.id.btn_font);

        fontSizeIcon = (ImageView) adButton.findViewById(R.id.btn_font_size);

        if (null != adIcon) {
            boolean status = Settings.GetNoAdStatus();
            adIcon.setImageResource(status ? R.mipmap.icon_ad_click : R.mipmap.icon_ad);
        }

        if (null != jsIcon) {
            boolean status = Settings.GetDisableJavaScript();
            jsIcon.setImageResource(status ? R.mipmap.icon_disable_js : R.mipmap.icon_enable_js);
        }

        uaButton = (FrameLayout)layout.findViewById(R.id.btn_ua);

        adButton.setOnClickListener(this.clickListener);
        webpageButton.setOnClickListener(this.clickListener);
        jsButton.setOnClickListener(this.clickListener);
        fontButton.setOnClickListener(this.clickListener);
        uaButton.setOnClickListener(this.clickListener);
        return layout;
    }

    /**
     * Static accessors through which the anonymous listeners and the adapter reach the dialog's
     * fields and page builders.
     */
    private static View getLiveRedPoint(MainMenuDialog dialog) {
        return dialog.liveRedPoint;
    }

    private static View getSettingRedPoint(MainMenuDialog dialog) {
        return dialog.settingRedPoint;
    }

    private static View getMenu1View(MainMenuDialog dialog) {
        return dialog.createMenu1();
    }

    private static View getMenu2View(MainMenuDialog dialog) {
        return dialog.createMenu2();
    }

    private static Activity getActivity2(MainMenuDialog dialog) {
        return dialog.activity;
    }

    private static ViewPager getViewPager(MainMenuDialog dialog) {
        return dialog.viewPager;
    }

    private static int getPageCount(MainMenuDialog dailog) {
        return dailog.pageCount;
    }

    private static View getGuidePointOne(MainMenuDialog dialog) {
        return dialog.guidePointOne;
    }

    private static View getGuidePointTwo(MainMenuDialog dialog) {
        return dialog.guidePointTwo;
    }

    private static View getDownloadRedPoint(MainMenuDialog dialog) {
        return dialog.downloadRedPoint;
    }

    /**
     * Builds pages lazily; the object returned for each page is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    private class SubmenuPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getPageCount(MainMenuDialog.this);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;

            // Position 0 builds the first submenu and position 1 the second; each call inflates a
            // fresh view and overwrites that page's fields.
            if (position == 0) {
                view = getMenu1View(MainMenuDialog.this);
            } else if (position == 1) {
                view = getMenu2View(MainMenuDialog.this);
            }

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
