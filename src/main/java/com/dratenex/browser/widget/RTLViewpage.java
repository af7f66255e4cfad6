package com.dratenex.browser.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the picture viewer (Album). Pages run in the list's order in every layout
 * direction: the callers address a page by its index in their data list (getCurrentItem() picks
 * the entry to share or delete), so the pager keeps index and list position the same.
 */
public class RTLViewpage extends ViewPager {

    /**
     * No layout-direction handling: page 0 is always the first list entry, whatever the direction.
     */
    public RTLViewpage(Context context) {
        super(context);
    }

    public RTLViewpage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
