/*
 * Contract the homepage uses to drive its quick-start view.
 */
package com.dratenex.browser.layer;

public interface QuickStartInterface {
	public boolean canGoBack();
	public void onResume();
	public void onPause();
	public void onTheme();
}
