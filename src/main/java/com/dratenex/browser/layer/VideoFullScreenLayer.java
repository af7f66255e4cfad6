/*
 * Holder for a full-screen video view. It takes focus when created so it receives key events, and
 * it turns a released Back key into the supplied callback.
 */
package com.dratenex.browser.layer;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import belderio.CLCB;

public class VideoFullScreenLayer extends FrameLayout {
	private CLCB.CB cberBack;

	public VideoFullScreenLayer(Context context,CLCB.CB cberBack) {
		super(context);
		this.cberBack=cberBack;
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of Back is handled and consumed. The press and all other keys go
		// through normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void onBack() {
		if(cberBack!=null)
			cberBack.onCB();
	}
}
