/*
 * Holds the billing screen's state: productsLiveData carries the ProductBean list,
 * subscriptionState signals a subscription, and a static flag records whether any purchase
 * matched. queryProducts builds a client configured with the four product ids and attaches a
 * BillingEventListener, which fills the LiveData. As a lifecycle observer, ON_CREATE registers the
 * network receiver, whose connected events call refreshProducts, and ON_DESTROY unregisters it.
 * purchase uses the client from the last queryProducts, so it throws NullPointerException before
 * any connected network event has arrived.
 */
package app.billing;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.List;

import model.ViewState;

import network.NetworkReceivers;

import y5.c0_2;

public class BillingViewModel extends AndroidViewModel implements LifecycleObserver {
	public MutableLiveData subscriptionState = new MutableLiveData();

	public MutableLiveData productsLiveData = new MutableLiveData();

	public ViewState viewState = new ViewState();

	private Application application;

	private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

	/**
	 * Static, so it is shared by every instance and outlives the view model.
	 */
	private static boolean isSubscribed;

	public static String WEEK_PRODUCT_ID = "test_week";
	public static String MONTH_PRODUCT_ID = "test_month";
	public static String THREE_MONTH_PRODUCT_ID = "test_three_month";
	public static String YEAR_PRODUCT_ID = "green_icon_video_download_year";

	public static String billingPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	private c0_2 billingClient;

	public BillingViewModel(@NonNull Application application) {
		super(application);
		this.application = application;
	}

	/**
	 * These static helpers let BillingEventListener and NetworkChangeReceiver reach private
	 * members.
	 */
	static Application applicationOf(BillingViewModel viewModel) {
		return viewModel.application;
	}

	static void refreshProducts(BillingViewModel viewModel) {
		viewModel.queryProducts();
	}

	static boolean isSubscribedValue() {
		return isSubscribed;
	}

	static void setSubscribed(boolean subscribed) {
		isSubscribed = subscribed;
	}

	public void purchase(Activity activity, String productId) {
		billingClient.b(activity, productId);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
	public void onCreate() {
		NetworkReceivers.register(getApplication(), networkReceiver);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void onResume() {

	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onDestroy() {
		getApplication().unregisterReceiver(networkReceiver);
	}

	private void queryProducts() {
		List products = new ArrayList<>();
		products.add(WEEK_PRODUCT_ID);
		products.add(MONTH_PRODUCT_ID);
		products.add(THREE_MONTH_PRODUCT_ID);
		products.add(YEAR_PRODUCT_ID);

		c0_2 paramsBuilder = new c0_2(this.application, billingPublicKey);
		paramsBuilder.d = products;
		paramsBuilder.h = true;
		paramsBuilder.i = true;
		paramsBuilder.j = true;
		// Each call builds a new client and replaces the previous one; the listener is attached
		// only after it is built.
		billingClient = paramsBuilder.a();

		billingClient.c = new BillingEventListener(this);
	}
}
