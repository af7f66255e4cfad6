/*
 * Starts a purchase of the bean bound to its row when the row is clicked. A row with no bean bound
 * yet, or whose bean is marked subscribed, does nothing. The purchase goes through the static
 * BillingActivity.billingViewModel, using the product id from the bean's product details.
 */
package app.billing;

import android.view.View;

import com.android.billingclient.api.ProductDetails;

import gp.BillingActivity;

import model.ProductBean;

public final class ProductClickListener implements View.OnClickListener {
	public final ProductViewHolder holder;

	public ProductClickListener(ProductViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View view) {
		ProductViewHolder holder = this.holder;
		ProductBean bean = this.holder.product;
		if (bean != null && !bean.subscribed) {
			ProductDetails subItem = bean.productDetails;
			BillingActivity.billingViewModel.purchase(holder.activity, subItem.getProductId());
		}
	}
}
