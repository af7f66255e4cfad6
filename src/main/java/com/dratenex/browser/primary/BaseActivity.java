package com.dratenex.browser.primary;

import belderio.CLActivity;

/**
 * Base of the secondary screens (AcyMy, AcyCacheConfig, AcyCleanData, AcyAdRule). The
 * permission, result and layout-direction helpers come from CLActivity.
 */
public class BaseActivity extends CLActivity {

    /**
     * True when the header's menu button, and so the popup it opens, sits on the left side of
     * the screen, as it does in right-to-left layouts.
     */
    public boolean isMenuAtStart() {
        // The menu side follows the layout direction alone, as CLActivity's isRTL reports it.
        return isRTL();
    }
}
