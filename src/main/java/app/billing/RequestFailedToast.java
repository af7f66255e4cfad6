/*
 * When run, shows a long toast with a fixed failure message in the given activity.
 */
package app.billing;

import android.widget.Toast;

import gp.BillingActivity;

public final class RequestFailedToast implements Runnable {
	public final BillingActivity activity;

	public RequestFailedToast(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		String message = "Request Failed!!!!!";
		Toast toast = Toast.makeText(this.activity, message, Toast.LENGTH_LONG);
		toast.show();
	}
}
