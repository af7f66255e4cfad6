/*
 * Builds a bottom navigation bar entirely in code. A divider line sits on top, above a horizontal
 * row of five equal-width buttons: back, forward, home, menu and windows. Each button is a
 * clickable FrameLayout whose first child is its icon. The setters depend on that child order. One
 * shared click listener matches the tapped wrapper against the stored button fields and forwards
 * the tap to the ToolbarListener. The menu button also holds a red dot, and the window button
 * holds a tab count and a track icon. A MenuStateBroadcaster, registered only while the view is
 * attached, updates the visibility of the dot and the track icon.
 */
package m6;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;

import app.theme.MenuStateBroadcaster;
import app.util.Logger;
import app.util.TextViewFactory;

public class BottomToolbar extends FrameLayout {

    /**
     * One callback per toolbar button, invoked by clickListener.
     */
    public interface ToolbarListener {
        void onBackClick();
        void onForwardClick();
        void onHomeClick();
        void onMenuClick();
        void onWindowClick();
    }

    private View divider;
    private FrameLayout backButton;
    private FrameLayout forwardButton;
    private FrameLayout homeButton;
    private FrameLayout menuButton;
    private FrameLayout windowButton;
    private View redPoint;
    private ImageView trackIcon;
    private Context context;
    private ToolbarListener listener;
    /**
     * Receives state broadcasts between onAttachedToWindow and onDetachedFromWindow and updates
     * the badge views built in initView.
     */
    private MenuStateBroadcaster modeListener = new MenuStateBroadcaster() {
        @Override
        public void onNavBarMenuChanged(boolean enabled) {
            // GONE removes the dot from layout entirely, while the track icon below uses INVISIBLE
            // and keeps its space.
            redPoint.setVisibility(enabled ? VISIBLE : GONE);
        }

        @Override
        public void onNavBarSpyIconClicked() {
            if (Settings.GetIncognitoStatus()) {
                trackIcon.setVisibility(VISIBLE);
            } else {
                trackIcon.setVisibility(INVISIBLE);
            }
        }
    };

    public BottomToolbar(Context context) {
        super(context);
        // The context must be stored before initView, because every builder method creates its
        // views from this field.
        this.context = context;
        initView();
    }

    /**
     * The wrapper has weight 1.0 so the five buttons split the row width equally. The icon is
     * added as child 0, which setBackStatus, setForwardStatus and setBtnBgRes reach through
     * getChildAt(0).
     */
    private FrameLayout createToolbarButton(int iconRes) {
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.setClickable(true);
        wrapper.setLayoutParams(Logger.weightedLinearParams(-1, -1, 1.0F, 0, 0, 0, 0));

        ImageView icon = new ImageView(context);
        int iconSize = Logger.dpToPx(context, 38);
        int padding = Logger.dpToPx(context, 9);
        icon.setLayoutParams(Logger.frameParams(iconSize, iconSize, 17, 0, 0, 0, 0));
        icon.setBackgroundResource(R.drawable.toolbar_click);
        icon.setImageResource(iconRes);
        icon.setPadding(padding, padding, padding, padding);
        wrapper.addView(icon);

        return wrapper;
    }

    /**
     * Same structure as createToolbarButton, with two more children. The count text is child 1,
     * which setTabCount relies on, and the track icon is child 2.
     */
    private FrameLayout createWindowButton(int iconRes) {
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.setClickable(true);
        wrapper.setLayoutParams(Logger.weightedLinearParams(-1, -1, 1.0F, 0, 0, 0, 0));

        ImageView icon = new ImageView(context);
        int iconSize = Logger.dpToPx(context, 38);
        int padding = Logger.dpToPx(context, 9);
        icon.setLayoutParams(Logger.frameParams(iconSize, iconSize, 17, 0, 0, 0, 0));
        icon.setBackgroundResource(R.drawable.toolbar_click);
        icon.setImageResource(iconRes);
        icon.setPadding(padding, padding, padding, padding);
        wrapper.addView(icon);

        // The count starts at "1" until setTabCount replaces it.
        TextView countText = TextViewFactory.createTextView(context,
                Logger.frameParams(-2, -2, 17, 0, 0, 0, 0),
                "1", 0xff707070, 10.0F, null);
        wrapper.addView(countText);

        // trackIcon is assigned here, so it exists only after createWindowButton has run, which
        // initView does before any broadcast can arrive.
        trackIcon = new ImageView(context);
        int spySize = Logger.dpToPx(context, 13);
        trackIcon.setLayoutParams(Logger.frameParams(spySize, spySize, 3, 56, 18, 0, 0));
        trackIcon.setImageResource(R.mipmap.icon_track_click);
        // The initial visibility follows the incognito setting at build time;
        // onNavBarSpyIconClicked re-reads it later.
        trackIcon.setVisibility(Settings.GetIncognitoStatus() ? VISIBLE : INVISIBLE);
        wrapper.addView(trackIcon);

        return wrapper;
    }

    private void initView() {
        // With splitting off, touches from a second finger are not routed to another button, so
        // two buttons cannot be pressed at once.
        setMotionEventSplittingEnabled(false);
        // Forcing left-to-right keeps back on the left and windows on the right even in
        // right-to-left locales.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        divider = new View(context);
        LayoutParams dividerParams = Logger.frameParams(-1,
                Logger.dpToPx(context, 1), Gravity.TOP, 0, 0, 0, 0);
        divider.setLayoutParams(dividerParams);
        // The divider is added before the container; FrameLayout draws later children on top, so
        // the button row overlaps the divider.
        addView(divider);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        LayoutParams containerParams = Logger.frameParams(-1, -1,
                Gravity.FILL, 0, 0, 0, 0);
        container.setLayoutParams(containerParams);
        addView(container);

        backButton = createToolbarButton(R.mipmap.icon_toolbar_back);
        // The order of these addView calls is the order of the buttons from left to right.
        container.addView(backButton);
        forwardButton = createToolbarButton(R.mipmap.icon_toolbar_forward);
        container.addView(forwardButton);
        homeButton = createToolbarButton(R.mipmap.icon_toolbar_home);
        container.addView(homeButton);
        menuButton = createToolbarButton(R.mipmap.icon_toolbar_menu);
        container.addView(menuButton);
        windowButton = createWindowButton(R.mipmap.icon_toolbar_window);
        container.addView(windowButton);

        // All five wrappers share one listener, which tells them apart by identity.
        backButton.setOnClickListener(clickListener);
        forwardButton.setOnClickListener(clickListener);
        homeButton.setOnClickListener(clickListener);
        menuButton.setOnClickListener(clickListener);
        windowButton.setOnClickListener(clickListener);

        redPoint = new View(context);
        redPoint.setId(R.id.view_red_point);
        int pointSize = Logger.dpToPx(context, 8);
        LayoutParams pointParams = Logger.frameParams(pointSize, pointSize,
                Gravity.CENTER,
                Logger.dpToPx(context, 12), -Logger.dpToPx(context, 12), 0, 0);
        redPoint.setLayoutParams(pointParams);
        redPoint.setBackgroundResource(R.drawable.red_point);
        // The dot is added after the icon, so it is drawn above the icon.
        menuButton.addView(redPoint);
        redPoint.setVisibility(MenuStateBroadcaster.isNavBarMenuEnabled() ? VISIBLE : GONE);
    }

    public void setTabCount(int count) {
        // Child 1 is the count TextView added by createWindowButton; a count of 12 shows "12".
        TextView text = (TextView) windowButton.getChildAt(1);
        text.setText(String.valueOf(count));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach pairs the broadcaster with the view's
        // time on screen.
        modeListener.register(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        modeListener.unregister();
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored until setListener supplies a listener.
            if (listener != null) {
                if (view == backButton) {
                    listener.onBackClick();
                } else if (view == forwardButton) {
                    listener.onForwardClick();
                } else if (view == homeButton) {
                    listener.onHomeClick();
                } else if (view == menuButton) {
                    listener.onMenuClick();
                } else if (view == windowButton) {
                    listener.onWindowClick();
                }
            }
        }
    };

    public void setBackStatus(boolean enabled) {
        if (enabled) {
            // Only the icon's alpha changes, so at 0.2 the dimmed button still responds to clicks.
            backButton.getChildAt(0).setAlpha(1.0F);
        } else {
            backButton.getChildAt(0).setAlpha(0.2F);
        }
    }

    public void setBtnBgRes(int resId) {
        // Replaces the press background that createToolbarButton gave each icon.
        backButton.getChildAt(0).setBackgroundResource(resId);
        forwardButton.getChildAt(0).setBackgroundResource(resId);
        homeButton.getChildAt(0).setBackgroundResource(resId);
        menuButton.getChildAt(0).setBackgroundResource(resId);
        windowButton.getChildAt(0).setBackgroundResource(resId);
    }

    public void setDivColor(int color) {
        divider.setBackgroundColor(color);
    }

    public void setForwardStatus(boolean enabled) {
        if (enabled) {
            forwardButton.getChildAt(0).setAlpha(1.0F);
        } else {
            forwardButton.getChildAt(0).setAlpha(0.2F);
        }
    }

    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }
}
