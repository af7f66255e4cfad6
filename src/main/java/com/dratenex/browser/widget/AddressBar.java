/*
 * Builds a browser address bar in code: an inner row that takes the spare width and holds a
 * favorite icon, a divider, a tappable title and a refresh/stop button, followed by a download
 * badge button and a live button that both start hidden. A popup menu is inflated once from a
 * layout at construction and shown below the favorite icon on request. Every tap is forwarded to a
 * single Eventer listener after a null check, so taps before setListener do nothing. The status
 * and crtFavStatus fields, set by the host through the status and favorite setters, decide which
 * callback the refresh button fires and which label the menu's favorite item shows.
 */
package com.dratenex.browser.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.utils.ArrowBoundDrawable;

import belderio.CL;
import belderio.CLActivity;

public class AddressBar extends LinearLayout {

    private CLActivity cc;
    public LinearLayout container;
    private FavoriteImageView btnIcon;
    private FrameLayout btnDownload;
    private TextView tvDownload;
    private ImageView btnLive;
    public TextView tvTitle;
    public View divView;
    private ImageView btnSR;//refresh stop

    private Eventer listener;
    /**
     * Stays 0 until setStatusStop (1) or setStatusRefresh (2) is called; while it is 0, tapping
     * the refresh/stop button fires no callback.
     */
    private int status = 0;//stop/refresh
    /**
     * Favorite state last pushed by the host; the menu's favorite item sends its negation, and
     * showMenuPopwindow uses it to pick that item's label.
     */
    private boolean crtFavStatus = false;

    private PopupWindow popupMenu;
    private LinearLayout llMenu;
    private TextView btnFav;
    private TextView btnQuick;
    private TextView btnStoreWebpage;
    private TextView btnShare;
    private TextView btnSearchPage;
    private TextView btnReportUrl;
    private TextView btnWebTranslate;
    /**
     * Background of the popup menu; onTheme sets its colors, and showMenuPopwindow sets its arrow
     * direction each time the menu opens.
     */
    private ArrowBoundDrawable dweMenu;
    public AddressBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // The cast means that inflating this view with a context that is not a CLActivity throws a
        // ClassCastException.
        cc = (CLActivity) ctx;
        init();
    }

    public AddressBar(CLActivity activity) {
        super(activity);
        cc = activity;
        init();
    }

    /**
     * Fires the refresh callback directly, whatever the current status is, so code outside the bar
     * can act as if the button was tapped.
     */
    public void RefreshClick(){
        if(listener != null){
            listener.onRefreshClick();
        }
    }

    public void RefreshStopClick(){
        if(listener != null){
            listener.onStopClick();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The container has WRAP_CONTENT width with weight 1, so it takes whatever width is left
        // after the download and live buttons, which are added later as direct children of the
        // bar.
        addView(container = new LinearLayout(cc));
        container.setLayoutParams(CL.GetLLLP(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1,
                CL.DipToPix(cc, 8),
                CL.DipToPix(cc, 6),
                CL.DipToPix(cc, 10),
                CL.DipToPix(cc, 6)
        ));
        container.setOrientation(HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        //Fav icon
        btnIcon = new FavoriteImageView(cc);
        int btnWH = CL.DipToPix(cc, 34);
        btnIcon.setLayoutParams(CL.GetLLLP(
                btnWH,
                btnWH,
                0,
                CL.DipToPix(cc, 5),
                0,
                CL.DipToPix(cc, 5),
                0
        ));
        // btnWH is reused for padding: 8dp on each side of the 34dp icon leaves an 18dp area for
        // the image.
        btnWH = CL.DipToPix(cc, 8);
        btnIcon.setPadding(btnWH, btnWH, btnWH, btnWH);
        btnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AddressBar.this.listener != null) {
                    AddressBar.this.listener.onIconClick();
                }
            }
        });
        container.addView(btnIcon);
        //divider
        divView = new View(cc);
        divView.setLayoutParams(CL.GetLLLP(
                CL.DipToPix(cc, 1),
                LayoutParams.MATCH_PARENT,
                0,
                CL.DipToPix(cc, 8),
                CL.DipToPix(cc, 8),
                CL.DipToPix(cc, 8),
                CL.DipToPix(cc, 8)
        ));
        divView.setBackgroundResource(R.color.div_color);
        container.addView(divView);
        //TextView
        tvTitle = new TextView(cc);
        // Weight 1 inside the container lets the title absorb the space between the divider and
        // the refresh button, and setSingleLine keeps long titles on one line.
        tvTitle.setLayoutParams(CL.GetLLLP(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT,
                1,
                0,
                CL.DipToPix(cc, 1),
                0,
                0
        ));
        tvTitle.setSingleLine();
        tvTitle.setTextSize(14);
        tvTitle.setIncludeFontPadding(false);
        tvTitle.setPadding(0, 0, 0, 0);
        // The text direction follows the device locale, not the characters in the title.
        tvTitle.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        tvTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tvTitle.setClickable(true);
        tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddressBar.this.listener != null) {
                    AddressBar.this.listener.onClick();
                }
            }
        });
        container.addView(tvTitle);
        //refresh / stop button
        btnSR = new ImageView(cc);
        btnSR.setLayoutParams(CL.GetLLLP(
                CL.DipToPix(cc, 32),
                CL.DipToPix(cc, 32),
                0,
                CL.DipToPix(cc, 8),
                0,
                CL.DipToPix(cc, 2),
                0
        ));
        btnWH = CL.DipToPix(cc, 6);
        btnSR.setPadding(btnWH, btnWH, btnWH, btnWH);
        btnSR.setImageResource(R.mipmap.icon_address_refresh);
        // listenerStopRefresh is a field initializer, and Java runs field initializers before the
        // constructor body, so it is already set when init runs here.
        btnSR.setOnClickListener(listenerStopRefresh);
        container.addView(btnSR);

        // The menu views are created now, even though the PopupWindow is created later, so that
        // onTheme can style them before the menu is first shown.
        llMenu = (LinearLayout) LayoutInflater.from(cc).inflate(R.layout.popmenu_webpage_address_bar, null);
        llMenu.setLayoutParams(CL.GetLP(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dweMenu = new ArrowBoundDrawable(cc);
        llMenu.setBackground(dweMenu);
        btnFav = (TextView) llMenu.findViewById(R.id.address_bar_fav);
        btnFav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // These items exist only inside popupMenu, which showMenuPopwindow creates. The
                // guard makes a click act only while the menu is visible, and it closes the menu
                // before calling the listener.
                if (AddressBar.this.popupMenu.isShowing()) {
                    AddressBar.this.popupMenu.dismiss();
                    if (AddressBar.this.listener != null) {
                        // Sends the toggled state, so when crtFavStatus is true the listener gets
                        // false. crtFavStatus itself is not changed here; only setFavoriteState or
                        // animSetFavoriteState change it.
                        AddressBar.this.listener.onFavoriteClick(!AddressBar.this.crtFavStatus);
                    }
                }
            }
        });
        btnQuick = (TextView) llMenu.findViewById(R.id.address_bar_add_to_quick);
        btnQuick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddressBar.this.popupMenu.isShowing()) {
                    AddressBar.this.popupMenu.dismiss();
                    if (AddressBar.this.listener != null) {
                        AddressBar.this.listener.onAddQuick();
                    }
                }
            }
        });
        btnStoreWebpage = (TextView) llMenu.findViewById(R.id.address_bar_store);
        btnStoreWebpage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddressBar.this.popupMenu.isShowing()) {
                    AddressBar.this.popupMenu.dismiss();
                    if (AddressBar.this.listener != null) {
                        AddressBar.this.listener.onStoreWebpage();
                    }
                }
            }
        });
        btnShare = (TextView) llMenu.findViewById(R.id.share_url);
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddressBar.this.popupMenu.isShowing()) {
                    AddressBar.this.popupMenu.dismiss();
                    if (AddressBar.this.listener != null) {
                        AddressBar.this.listener.onShare();
                    }
                }
            }
        });

        btnSearchPage=(TextView)llMenu.findViewById(R.id.search_page);
        btnSearchPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddressBar.this.popupMenu.isShowing()) {
                    AddressBar.this.popupMenu.dismiss();
                    if (AddressBar.this.listener != null) {
                        AddressBar.this.listener.onSearchPage();
                    }
                }
            }
        });

        btnReportUrl=(TextView)llMenu.findViewById(R.id.website_report_url);
        btnReportUrl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddressBar.this.popupMenu.isShowing()) {
                    AddressBar.this.popupMenu.dismiss();
                    if (AddressBar.this.listener != null) {
                        AddressBar.this.listener.onReportUrl();
                    }
                }
            }
        });

        btnWebTranslate = (TextView) llMenu.findViewById(R.id.website_translate);
        btnWebTranslate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddressBar.this.popupMenu.isShowing()) {
                    AddressBar.this.popupMenu.dismiss();
                    if (AddressBar.this.listener != null) {
                        // The menu item view itself is passed to the listener, unlike the other
                        // menu callbacks, which take no arguments.
                        AddressBar.this.listener.onWebTranslage(btnWebTranslate);
                    }
                }
            }
        });

        //download
        btnDownload = new FrameLayout(cc);
        btnDownload.setLayoutParams(CL.GetLLLP(
                CL.DipToPix(cc, 36),
                CL.DipToPix(cc, 36),
                0,
                0,
                0,
                CL.DipToPix(cc, 12),
                0
        ));
        // Added directly to the bar, to the right of the container, and kept GONE until
        // showDownload receives a positive count.
        btnDownload.setBackgroundResource(R.mipmap.play);
        btnDownload.setVisibility(View.GONE);
        addView(btnDownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddressBar.this.listener != null) {
                    AddressBar.this.listener.onDownloadClick();
                }
            }
        });
        tvDownload = new TextView(cc);
        // The badge is a 14dp square pinned to the top-right corner of the download button, inset
        // by 1dp.
        tvDownload.setLayoutParams(CL.GetFLLP(
                CL.DipToPix(cc, 14),
                CL.DipToPix(cc, 14),
                Gravity.RIGHT | Gravity.TOP,
                0,
                CL.DipToPix(cc, 1),
                CL.DipToPix(cc, 1),
                0
        ));
        tvDownload.setGravity(Gravity.CENTER);
        tvDownload.setBackgroundResource(R.drawable.red_point);
        tvDownload.setTextColor(0xFFFFFFFF);
        tvDownload.setTextSize(11);
        tvDownload.setIncludeFontPadding(false);
        btnDownload.addView(tvDownload);
        //live
        btnLive = new ImageView(cc);
        // Stays GONE until showLive(true) is called.
        addView(btnLive);
        btnLive.setVisibility(View.GONE);
        btnLive.setLayoutParams(CL.GetLLLP(
                CL.DipToPix(cc, 36),
                CL.DipToPix(cc, 36),
                0,
                0,
                0,
                CL.DipToPix(cc, 12),
                0
        ));
        btnLive.setBackgroundResource(R.mipmap.icon_toolbar_live);
        btnLive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddressBar.this.listener != null) {
                    AddressBar.this.listener.onLive();
                }
            }
        });
        // Must run last, because it styles tvTitle, dweMenu, btnSR, divView and the menu children,
        // which all have to exist first.
        onTheme();
    }

    /**
     * Reads the current theme from ThemeBus and applies its colors again, so it can be called
     * whenever the theme changes.
     */
    public void onTheme(){
        ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        tvTitle.setTextColor(entity.textColor);
        dweMenu.setColor(entity.popSolidColor, entity.popEdgeColor);
        btnSR.setBackgroundResource(entity.recyleBtnBgRes);
        divView.setBackgroundColor(entity.divColor);
        //menu items: 1px-high children are dividers
        for(int i = 0; i < llMenu.getChildCount(); i++){
            View child = llMenu.getChildAt(i);
            if(child.getLayoutParams().height == 1){
                llMenu.getChildAt(i).setBackgroundColor(entity.popDivColor);
            }else if(child instanceof TextView){
                ((TextView)child).setTextColor(entity.popFontColor);
                child.setBackgroundResource(entity.listItemBgRes);
            }
        }
    }

    public void showMenuPopwindow() {
        // The PopupWindow is built on the first call and reused after that, so its settings are
        // applied only once.
        if (popupMenu == null) {
            // Being focusable and touchable outside, with a background drawable, lets a tap
            // outside the popup close it.
            popupMenu = new PopupWindow(llMenu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            popupMenu.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            popupMenu.setFocusable(true);
            popupMenu.setOutsideTouchable(true);
            popupMenu.setBackgroundDrawable(new ColorDrawable(0));
        }
        // The favorite label is set again each time the menu opens, so it always matches the
        // latest crtFavStatus.
        if (crtFavStatus) {
            btnFav.setText(cc.getString(R.string.str_cancel_collect));
        } else {
            btnFav.setText(cc.getString(R.string.str_add_collect));
        }
        int[] location = new int[2];
        // location receives the icon's screen coordinates. The popup's y is the icon's top plus
        // its height, so the menu opens just below the icon; for example, an icon at y 120 with
        // height 102 puts the popup at y 222.
        btnIcon.getLocationOnScreen(location);
        // Left-to-right layouts anchor the popup at x 0 with no gravity; right-to-left layouts use
        // TOP|RIGHT, which measures x from the right edge. Both set the arrow offset to 0 and
        // point the arrow up, with a different flag on setDirection.
        if (!cc.isRTL()) {
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, true);
            int xOffset = location[0] + btnIcon.getWidth() / 2;
            dweMenu.setTriangleOffset(0);
            xOffset = dweMenu.getTriangleOffset();
            popupMenu.showAtLocation(btnIcon, Gravity.NO_GRAVITY, 0, location[1] + btnIcon.getHeight());
        } else {
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, false);
            int xOffset = 0;
            dweMenu.setTriangleOffset(xOffset);
            popupMenu.showAtLocation(btnIcon, Gravity.TOP | Gravity.RIGHT, 0, location[1] + btnIcon.getHeight());
        }
    }

    public void setListener(Eventer l) {
        listener = l;
    }

    public void setTitle(String s) {
        // Resets any horizontal scroll left over from a previous long title, so the new text
        // starts from its beginning.
        tvTitle.scrollTo(0, 0);
        tvTitle.setText(s);
    }

    /**
     * The refresh state is also saved through Settings.SetRefresh with the same code 2 used in
     * status.
     */
    public void setStatusRefresh() {
        status = 2;
        btnSR.setImageResource(R.mipmap.icon_address_refresh);
        Settings.SetRefresh(2);
    }

    public void setStatusStop() {
        // The stop state uses code 1, both in status and in Settings.
        status = 1;
        btnSR.setImageResource(R.mipmap.icon_address_stop);
        Settings.SetRefresh(1);
    }

    /**
     * Plays the icon animation, unlike setFavoriteState, which sets the icon at once; both record
     * the state in crtFavStatus.
     */
    public void animSetFavoriteState(boolean flag) {
        if (flag) {
            btnIcon.animateToCheck();
        } else {
            btnIcon.animateToUncheck();
        }
        crtFavStatus = flag;
    }

    public void setFavoriteState(boolean flag) {
        btnIcon.setCheck(flag);
        crtFavStatus = flag;
    }

    public boolean getFavoriteState() {
        return crtFavStatus;
    }

    /**
     * For example, 3 shows "3" at 11sp and 12 shows "9+" at 9sp, while 0 or a negative count hides
     * the button.
     */
    public void showDownload(int num) {
        if (num > 0) {
            btnDownload.setVisibility(View.VISIBLE);
            if (num < 10) {
                tvDownload.setTextSize(11);
                tvDownload.setText(String.valueOf(num));
            } else {
                tvDownload.setTextSize(9);
                tvDownload.setText("9+");
            }
        } else {
            btnDownload.setVisibility(View.GONE);
        }
    }

    public void showLive(boolean show) {
        btnLive.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * True only after showDownload received a positive count and no later call hid the button.
     */
    public boolean isShowDownloadBtn() {
        return btnDownload.getVisibility() == View.VISIBLE;
    }

    /**
     * Picks the callback from status: 1 sends stop and 2 sends refresh.
     */
    private OnClickListener listenerStopRefresh = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (status == 1) {
                if(listener != null)
                    listener.onStopClick();
            } else if (status == 2) {
                if(listener != null)
                    listener.onRefreshClick();
            }
        }
    };

    /**
     * The host's single receiver for every tap in the bar and its menu; each menu callback arrives
     * after the popup has already been closed.
     */
    public interface Eventer {
        void onClick();

        void onIconClick();

        void onFavoriteClick(boolean isFav);

        void onAddQuick();

        void onStopClick();

        void onRefreshClick();

        void onDownloadClick();

        void onLive();

        void onSearchPage();

        void onStoreWebpage();

        void onWebTranslage(TextView textView);

        void onShare();

        void onReportUrl();
    }
}
