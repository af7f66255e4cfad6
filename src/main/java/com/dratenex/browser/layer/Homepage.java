/*
 * Homepage panel of a window. It hosts the theme's quick-start view and forwards resume, pause,
 * back and theme events to it.
 */
package com.dratenex.browser.layer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.primary.AcyMain;

import belderio.widget.CLFlipper;

public class Homepage extends FrameLayout implements CLFlipper.Eventer {
	private AcyMain cc;
	private MainLayout root;

	private QuickStartInterface llContent;

	public Homepage(AcyMain cc, MainLayout root) {
		super(cc);
		this.cc = cc;
		this.root = root;
		init();
	}

	private void init() {
		onTheme();
	}

	/**
	 * Each theme change removes the current quick-start view and adds a fresh one from ThemeBus
	 * for this window. The returned object is cast to LinearLayout, so it must be one.
	 */
	public void onTheme() {
		int theme = ThemeBus.GetTheme();
		setBackgroundColor(ThemeBus.GetThemeEntity(theme).bgColor);
		
		removeView((View)llContent);
		llContent = ThemeBus.getQuickStart(cc,root);
		addView((LinearLayout)llContent);
		llContent.onTheme();
	}

	@Override
	public void onHideOver() {
		llContent.canGoBack();
	}

	@Override
	public void onResumeBegin() {
		llContent.onResume();
	}

	@Override
	public void onResumeEnd() {
	}

	@Override
	public boolean onBack() {
		// Back is reported as handled only when the quick-start view consumed it.
		if (llContent.canGoBack())
			return true;
		return false;
	}

	public void onResume() {
		if (llContent != null)
			llContent.onResume();
	}

	public void onPause() {
		if (llContent != null)
			llContent.onPause();
	}
}
