/*
 * Re-queries products whenever a broadcast arrives while the device reports an active, connected
 * network; broadcasts without a connection do nothing.
 */
package app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChangeReceiver extends BroadcastReceiver {
	public final BillingViewModel viewModel;

	public NetworkChangeReceiver(BillingViewModel viewModel) {
		super();
		this.viewModel = viewModel;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// getSystemService can return null, and then no refresh happens.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				BillingViewModel.refreshProducts(this.viewModel);
			}
		}
	}
}
