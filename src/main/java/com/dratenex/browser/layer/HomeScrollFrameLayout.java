package com.dratenex.browser.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The main screen's content frame (acy_main `content`), which holds the home page.
 */
public class HomeScrollFrameLayout extends FrameLayout {

    /**
     * Only the layout-inflation constructor exists, so this view is created from XML.
     */
    public HomeScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
