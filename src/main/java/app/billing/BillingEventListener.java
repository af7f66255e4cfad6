/*
 * Turns billing callbacks into updates of BillingViewModel's LiveData. e builds a fresh
 * ProductBean list from product details and publishes it on productsLiveData. d and k walk a
 * purchase list, match each purchase's id against the beans already held there, and rewrite the
 * matching beans in place. Both then set productsLiveData again to the same list so observers
 * rebind, and they clear subscriptionState once the static subscribed flag is set. d and k rely on
 * e having already published a non-null list.
 */
package app.billing;

import androidx.lifecycle.MutableLiveData;

import bf.a_2;
import bf.b_2;
import bf.c_2;

import com.android.billingclient.api.ProductDetails;

import eddy.gplibrary.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.BillingLog;

import model.ProductBean;

import y5.c0_2;
import y5.d0_2;

public final class BillingEventListener implements d0_2 {
	public final BillingViewModel viewModel;

	public BillingEventListener(BillingViewModel viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public final void b(c0_2 client, a_2 result) {
		// Only logs field a of the result; no state changes here.
		BillingLog.log(result.a);
	}

	@Override
	public final void d(List list) {
		Iterator purchaseIterator = ((List) list).iterator();

		while (purchaseIterator.hasNext()) {
			b_2 purchase = (b_2) purchaseIterator.next();
			String productId = purchase.a;
			ProductDetails productDetails = purchase.c.c;
			// The list is read again for each purchase; if productsLiveData was never set,
			// getValue returns null and this line throws NullPointerException.
			Iterator beanIterator = ((List) this.viewModel.productsLiveData.getValue()).iterator();

			while (beanIterator.hasNext()) {
				ProductBean productBean = (ProductBean) beanIterator.next();
				if (productBean.productId.equals(productId)) {
					// The flag is static, so one match marks it for every BillingViewModel
					// instance.
					BillingViewModel.setSubscribed(true);
					// The formatted price is replaced by a string resource, so this bean loses its
					// price until e rebuilds the list.
					productBean.price = BillingViewModel.applicationOf(viewModel).getString(R.string.str_subed);
					productBean.subscribed = true;
					String fullTitle = productDetails.getTitle();
					// Keep only the part of the title before the first "("
					String title = fullTitle.contains("(") ? fullTitle.substring(0, fullTitle.indexOf("(")) : fullTitle;
					productBean.title = title;
					productBean.description = productDetails.getDescription();
				}
			}
		}

		// The beans were changed in place, so setting the same list object again is what makes
		// observers see the change.
		MutableLiveData liveData = this.viewModel.productsLiveData;
		Object value = this.viewModel.productsLiveData.getValue();
		liveData.setValue((List) value);
		if (BillingViewModel.isSubscribedValue()) {
			// A null value is used only as a change signal for observers of subscriptionState.
			this.viewModel.subscriptionState.setValue(null);
		}
	}

	@Override
	public final void c(b_2 item) {
	}

	@Override
	public final void e(List list) {
		ArrayList<ProductBean> products = new ArrayList();
		Iterator productIterator = ((List) list).iterator();

		while (productIterator.hasNext()) {
			c_2 productInfo = (c_2) productIterator.next();
			ProductDetails details = productInfo.c;
			ProductBean productBean = new ProductBean();
			productBean.productId = details.getProductId();
			productBean.subscribed = false;
			// Takes the first pricing phase of the first subscription offer; a product with no
			// offer details or an empty offer list makes this line throw.
			productBean.price = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) details.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
			String fullTitle = details.getTitle();
			// Example: the title "Monthly (My App)" becomes "Monthly ", keeping the trailing
			// space.
			String title = fullTitle.contains("(") ? fullTitle.substring(0, fullTitle.indexOf("(")) : fullTitle;
			productBean.title = title;
			productBean.description = details.getDescription();
			productBean.productDetails = details;
			products.add(productBean);
		}
		MutableLiveData<ArrayList<ProductBean>> liveData = viewModel.productsLiveData;
		// Replaces the whole list, discarding any subscribed state set earlier by d or k.
		liveData.setValue(products);
	}

	/**
	 * Same matching as d, except the bean's subscribed field is left unchanged, so
	 * ProductClickListener still lets that row start a purchase.
	 */
	@Override
	public final void k(List list) {
		Iterator purchaseIterator = ((List) list).iterator();

		while (purchaseIterator.hasNext()) {
			b_2 purchase = (b_2) purchaseIterator.next();
			String productId = purchase.a;
			ProductDetails productDetails = purchase.c.c;
			Iterator beanIterator = ((List) this.viewModel.productsLiveData.getValue()).iterator();

			while (beanIterator.hasNext()) {
				ProductBean productBean = (ProductBean) beanIterator.next();
				if (productBean.productId.equals(productId)) {
					BillingViewModel.setSubscribed(true);
					productBean.price = BillingViewModel.applicationOf(viewModel).getString(R.string.str_subed);
					String fullTitle = productDetails.getTitle();
					String title = fullTitle.contains("(") ? fullTitle.substring(0, fullTitle.indexOf("(")) : fullTitle;
					productBean.title = title;
					productBean.description = productDetails.getDescription();
				}
			}
		}

		MutableLiveData liveData = this.viewModel.productsLiveData;
		Object value = this.viewModel.productsLiveData.getValue();
		liveData.setValue((List) value);
		if (BillingViewModel.isSubscribedValue()) {
			this.viewModel.subscriptionState.setValue(null);
		}
	}

	@Override
	public final void l(b_2 item) {

	}
}
