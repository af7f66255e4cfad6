/*
 * Inflates one product row, looks up its three text views and attaches a ProductClickListener to
 * the whole row. product stays null until ProductAdapter binds a bean, and ProductClickListener
 * checks for that null before purchasing.
 */
package app.billing;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eddy.gplibrary.R;

import gp.BillingActivity;

import model.ProductBean;

public final class ProductViewHolder extends RecyclerView.ViewHolder {
	public ProductBean product;
	public final TextView titleView;
	public final TextView priceView;
	public final TextView periodView;

	public final BillingActivity activity;

	public ProductViewHolder(BillingActivity activity, LayoutInflater inflater, ViewGroup parent) {
		super(inflater.inflate(R.layout.simple_item_1, parent, false));
		this.activity = activity;
		this.titleView = (TextView) this.itemView.findViewById(R.id.time_id);
		this.priceView = (TextView) this.itemView.findViewById(R.id.price_id);
		// periodView receives the bean's description in ProductAdapter.
		this.periodView = (TextView) this.itemView.findViewById(R.id.time_id2);
		this.itemView.setOnClickListener(new ProductClickListener(this));
	}
}
