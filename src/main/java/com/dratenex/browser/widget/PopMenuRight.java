/*
 * Shows a popup list of text items next to a parent view and reports which item was tapped. Items
 * accumulate through addTextMenuItem. Each show call then builds a new themed LinearLayout of
 * rows, measures it, and places a new PopupWindow. The window sits just right of the parent
 * horizontally, and vertically around the parent's center, kept within the anchor's vertical span.
 * A tap on a row dismisses the popup and passes the row's id to the EventListener.
 */
package com.dratenex.browser.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;

import java.util.ArrayList;

import belderio.CL;

public class PopMenuRight {
    /**
     * Items are never removed, so every show call lists all items added so far. Duplicate ids are
     * allowed, and each row reports its own id.
     */
    private ArrayList<Item> items=new ArrayList<>();
    private PopupWindow pop;
    private EventListener listener;

    public void addTextMenuItem(int id,String menuText){
        Item item =new Item();
        item.id=id;
        item.menuText=menuText;
        items.add(item);
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public void show(View anchor,View parent,int gravity,int xOff,int yOff){
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());

        Context cc=anchor.getContext();

        LinearLayout ll=new LinearLayout(cc);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Each row is 40dp tall and at least 140dp wide, with text cut off with an ellipsis on a
        // single line.
        int itemHei=CL.DipToPix(cc,40);
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            TextView tv=new TextView(cc);
            tv.setLayoutParams(CL.GetLP(-2,itemHei));
            tv.setMinWidth(CL.DipToPix(cc,140));
            tv.setBackgroundResource(R.drawable.search_list_item_bg);
            tv.setPaddingRelative(CL.DipToPix(cc,16),0,CL.DipToPix(cc,16),0);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextSize(14);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(theme.textColor);
            tv.setText(item.menuText);
            tv.setTag(item);
            ll.addView(tv);
            tv.setOnClickListener(clickListener);

            // Dividers go only between rows, so n items give n-1 dividers.
            if (i!=items.size() -1){
                View div=new View(cc);
                div.setLayoutParams(CL.GetLP(-1,1));
                div.setBackgroundColor(theme.divColor);
                ll.addView(div);
            }
        }
        // A MeasureSpec of 0 is UNSPECIFIED, so this yields the list's natural height before it is
        // shown; the placement below needs that height.
        ll.measure(0,0);
        int hei = ll.getMeasuredHeight();

        int[] anchorPos=new int[2];
        anchor.getLocationOnScreen(anchorPos);
        int anchorHei = anchor.getHeight();
        // x depends only on the parent's width and xOff, not on the anchor.
        int xPop = parent.getWidth() + xOff;
        int[] parentPos=new int[2];
        parent.getLocationOnScreen(parentPos);
        // yPop is the parent's vertical center in screen coordinates.
        int yPop=parentPos[1]+parent.getHeight()/2;
        int y=0;

        // Three placements are possible: centered on yPop, top about 18dp above yPop, or bottom
        // about 18dp below it. Example: anchor top 100 and height 1000, parent top 1000 and height
        // 80 give yPop 1040. With hei 400 and yOff 0, the bottom would reach 1240, past 1100, so
        // the third branch runs. At 3x density, y = 1040 - 400 + 54 = 694.
        if (yPop-hei/2>anchorPos[1]&&yPop+hei/2<anchorPos[1]+anchorHei){
            ll.setBackgroundColor(theme.popSolidColor);
            y=yPop+yOff-hei/2;
        }else if (yPop-hei/2<anchorPos[1]){
            ll.setBackgroundColor(theme.popSolidColor);
            y=yPop+yOff-CL.DipToPix(cc,18);
        }else if (yPop+hei/2>anchorPos[1]+anchorHei){
            ll.setBackgroundColor(theme.popSolidColor);
            y=yPop+yOff-hei+CL.DipToPix(cc,18);
        }

        // Clamping keeps the popup inside the anchor's span. If hei exceeds the anchor height, the
        // first clamp aligns the top, and the bottom overflows.
        if (y<anchorPos[1])y=anchorPos[1];
        else if(y+hei>anchorPos[1]+anchorHei)y=anchorPos[1]+anchorHei-hei;

        // A value of -2 equals WRAP_CONTENT, so the window takes the measured list size.
        pop=new PopupWindow(ll,-2,-2);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.showAtLocation(parent,gravity,xPop,y);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed and cleared before the listener runs, so the callback may
            // call show again.
            if (pop!=null&&pop.isShowing()){
                pop.dismiss();
                pop=null;
            }
            Object tag = v.getTag();
            if (tag instanceof Item) {
                Item item=(Item)tag;
                if (listener!=null)listener.onClick(item.id);
            }
        }
    };

    private class Item{
        public int id;
        public String menuText;
    }

    public interface EventListener{
        public void onClick(int id);
    }
}
