/*
 * Feeds a list of ProductBean items to a RecyclerView, one ProductViewHolder per row. Binding
 * stores the bean on the holder so ProductClickListener can read it later, then writes the bean's
 * title, price and description into the row's text views. The adapter keeps the list reference it
 * was given rather than a copy.
 */
package app.billing;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gp.BillingActivity;

import java.util.List;

import model.ProductBean;

public final class ProductAdapter extends RecyclerView.Adapter {
	public final List items;

	public final BillingActivity activity;

	@Override
	public final int getItemCount() {
		return items.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ProductViewHolder viewHolder = ((ProductViewHolder) holder);
		ProductBean bean = (ProductBean) this.items.get(position);
		// Stored on every bind, so a click on a recycled row acts on the bean now shown in it.
		viewHolder.product = bean;
		TextView titleView = viewHolder.titleView;
		titleView.setText(viewHolder.product.title);
		TextView priceView = viewHolder.priceView;
		priceView.setText(viewHolder.product.price);
		// The description goes into periodView, the third text field.
		viewHolder.periodView.setText(((ProductViewHolder) holder).product.description);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		return new ProductViewHolder(activity, inflater, parent);
	}

	public ProductAdapter(BillingActivity activity, List items) {
		super();
		this.activity = activity;
		this.items = items;
	}
}
