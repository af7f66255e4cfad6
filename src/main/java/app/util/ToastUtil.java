/*
 * Shows a centered toast from any thread by posting to the main looper. The previously shown toast
 * is cancelled first, so only the newest message stays on screen.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public abstract class ToastUtil {

	private static Toast toast;
	private static Handler handler;

	static {
		handler = new Handler(Looper.getMainLooper());
	}

	static Toast getToast() {
		return toast;
	}

	static void setToast(Toast t) {
		toast = t;
	}

	/**
	 * 支持在非主线程中调用
	 * 
	 * @param message
	 * @param longDuration
	 *            是否使用Toast.LENGTH_LONG显示消息
	 */
	public static void show2(final Context context, final String message,
			final boolean longDuration) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (getToast() != null)
					getToast().cancel();
				// Created with empty text and filled by setText afterwards; the reference is saved
				// so that the next call can cancel it.
				setToast(Toast.makeText(context, "",
						longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
				getToast().setText(message);
				getToast().setGravity(Gravity.CENTER, 0, 0);
				getToast().show();
			}
		});
	}

}
