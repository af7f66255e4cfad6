/*
 * Holds a list of integer-labelled menu entries and shows them in a PopupWindow. On each show it
 * builds a vertical list of text rows with dividers between them and measures the list. It then
 * places the list centered on rootView's vertical middle, clamped to anchorView's on-screen
 * bounds. Tapping a row dismisses the window and passes that row's value to the MenuListener.
 * Items accumulate across addItem calls and are rebuilt into new views on every show.
 */
package m6;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratenex.browser.R;

import app.theme.ThemeManager;
import app.util.Logger;

import java.util.ArrayList;

public class PopupMenu {

    /**
     * Attached to each row as its view tag, so the click handler can recover the value without
     * keeping an index.
     */
    private class PopupItem {
        public int value;
        public String label;
    }

    public interface MenuListener {
        void onItemSelected(int i);
    }

    private MenuListener listener;
    private PopupWindow popupWindow;
    /**
     * Insertion order is display order; duplicates are kept as separate rows.
     */
    private ArrayList items = new ArrayList();
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The window is dismissed and released before the listener runs, so the listener can
            // open another menu.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            Object tag = v.getTag();
            if (tag instanceof PopupItem) {
                PopupItem item = (PopupItem) tag;
                if (listener != null) {
                    listener.onItemSelected(item.value);
                }
            }
        }
    };

    public void addItem(int value, String label) {
        PopupItem item = new PopupItem();
        item.value = value;
        item.label = label;
        items.add(item);
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public void show(View anchorView, View rootView, int gravity, int xOffset, int yOffset) {
        // Colors are read from the saved theme on every show, so theme changes apply the next time
        // the menu opens.
        ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());

        Context context = anchorView.getContext();
        LinearLayout menuList = new LinearLayout(context);
        menuList.setOrientation(LinearLayout.VERTICAL);

        int itemHeight = Logger.dpToPx(context, 40);
        for (int i = 0; i < items.size(); i++) {
            PopupItem item = (PopupItem) items.get(i);
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams params = Logger.linearParams(-2, itemHeight);
            textView.setLayoutParams(params);
            textView.setMinWidth(Logger.dpToPx(context, 140));
            textView.setBackgroundResource(R.drawable.search_list_item_bg);
            textView.setPaddingRelative(Logger.dpToPx(context, 16), 0,
                    Logger.dpToPx(context, 16), 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(14.0F);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(style.mainMenuTextColor);
            textView.setText(item.label);
            textView.setTag(item);
            menuList.addView(textView);
            textView.setOnClickListener(itemClickListener);

            // Dividers go only between rows, so n items give n-1 one-pixel dividers.
            if (i != items.size() - 1) {
                View divider = new View(context);
                LinearLayout.LayoutParams divParams = Logger.linearParams(-1, 1);
                divider.setLayoutParams(divParams);
                divider.setBackgroundColor(style.surfaceColor);
                menuList.addView(divider);
            }
        }

        // A measure spec of 0 is UNSPECIFIED, which yields the list's natural height before it is
        // in any window.
        menuList.measure(0, 0);
        int menuHeight = menuList.getMeasuredHeight();

        int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        int anchorH = anchorView.getHeight();

        // Center the menu on rootView vertically, then keep it inside anchorView's bounds
        int[] rootLoc = new int[2];
        rootView.getLocationOnScreen(rootLoc);
        int centerY = rootLoc[1] + rootView.getHeight() / 2;
        // The horizontal position is rootView's width plus xOffset and ignores the anchor.
        int finalX = rootView.getWidth() + xOffset;
        int menuCenterTop = centerY - menuHeight / 2;
        int menuCenterBottom = centerY + menuHeight / 2;
        int finalY = 0;

        // Example: a root at 0 with height 2000 gives centerY 1000. A 400-tall menu then spans 800
        // to 1200. With an anchor from 200 to 1800 it fits, so finalY is 800+yOffset.
        if (menuCenterTop > anchorLoc[1] && menuCenterBottom < anchorLoc[1] + anchorH) {
            menuList.setBackgroundColor(style.popWindowSecondaryColor);
            finalY = centerY + yOffset - menuHeight / 2;
        } else if (menuCenterTop < anchorLoc[1]) {
            menuList.setBackgroundColor(style.popWindowSecondaryColor);
            // When the centered menu would start above the anchor, its top is placed 18 dp
            // (converted through Logger.dpToPx) above centerY.
            finalY = centerY + yOffset - Logger.dpToPx(context, 18);
        } else if (menuCenterBottom > anchorLoc[1] + anchorH) {
            menuList.setBackgroundColor(style.popWindowSecondaryColor);
            // When it would run past the anchor's bottom, its bottom is placed 18 dp below
            // centerY.
            finalY = centerY + yOffset - menuHeight + Logger.dpToPx(context, 18);
        }

        // Final clamp: a finalY of 100 with the anchor top at 200 becomes 200, and an overflowing
        // bottom is pulled back to end at the anchor's bottom.
        if (finalY < anchorLoc[1]) {
            finalY = anchorLoc[1];
        } else if (finalY + menuHeight > anchorLoc[1] + anchorH) {
            finalY = anchorLoc[1] + anchorH - menuHeight;
        }

        popupWindow = new PopupWindow(menuList,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A transparent background drawable lets outside touches dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAtLocation(rootView, gravity, finalX, finalY);
    }
}
