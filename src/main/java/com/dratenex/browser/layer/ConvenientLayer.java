/*
 * Full-screen overlay for flipping through the open windows as cards in a ViewPager, with a
 * transformer that scales and turns each card. setAllWindows must supply the list before the layer
 * is attached. onAttachedToWindow then sizes the bitmap slots, adds the pager, installs the
 * adapter and jumps to the selected window. Slots are recycled as pages are destroyed and on
 * detach, and onSeleted returns the window under the current page.
 */
package com.dratenex.browser.layer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import belderio.CL;
import belderio.CLController;

public class ConvenientLayer extends FrameLayout {
	private ViewPager vp;
	private AdapterForGallery adapter;
	private Activity cc;
	private ArrayList<MainLayout> datas;

	private Bitmap[] bitmaps;

	public ConvenientLayer(Activity cc) {
		super(cc);
		this.cc = cc;
		// Child clipping is turned off here and on the pager, so neighbouring cards can show in
		// the margins that onLayout leaves around the pager.
		this.setClipChildren(false);
		this.setMotionEventSplittingEnabled(false);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setBackgroundColor(0xaa000000);

		vp = new ViewPager(cc);
		vp.setClipChildren(false);
		// Keeps up to three pages built on each side of the current one, so the cards visible in
		// the margins already exist.
		vp.setOffscreenPageLimit(3);
		vp.setPageTransformer(true, new MyTransformation());

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		vp.setLayoutParams(lp);
		adapter = new AdapterForGallery();
	}

	public void goLeft() {
		int index = vp.getCurrentItem();
		if (index > 0) {
			vp.setCurrentItem(index - 1, true);
		}
	}

	public void goRight() {
		int index = vp.getCurrentItem();
		if (index < adapter.getCount() - 1) {
			vp.setCurrentItem(index + 1, true);
		}
	}

	public MainLayout onSeleted() {
		return datas.get(vp.getCurrentItem());
	}

	public void setAllWindows(ArrayList<MainLayout> datas) {
		this.datas = datas;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.requestFocus();
		if (datas != null) {
			// The slots are allocated before setAdapter because ItemView.bind indexes into this
			// array as soon as pages are instantiated.
			bitmaps = new Bitmap[datas.size()];
			addView(vp);
			vp.setAdapter(adapter);
			for (int i = 0; i < datas.size(); i++) {
				// Only the first selected window is used; if none is selected, the pager stays on
				// page 0.
				if (datas.get(i).uiSelected == true) {
					vp.setCurrentItem(i, false);
					break;
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the pager lets a later attach add it again, since a view that still has a
		// parent cannot be added.
		removeView(vp);
		if (bitmaps != null) {
			int len = bitmaps.length;
			for (int i = 0; i < len; i++) {
				if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
					bitmaps[i].recycle();
					bitmaps[i] = null;
				}
			}
		}
		bitmaps = null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Landscape uses CL.DipToPix of 160 for the sides and 13 for top and bottom; portrait uses
		// 90 and 140.
		if (changed) {
			if (this.getWidth() > this.getHeight()) {
				LayoutParams vp_lp = (LayoutParams) vp.getLayoutParams();
				int sp_x = CL.DipToPix(cc, 160), sp_y = CL.DipToPix(cc, 13);
				vp_lp.setMargins(sp_x, sp_y, sp_x, sp_y);
				vp.setLayoutParams(vp_lp);
			} else {
				LayoutParams vp_lp = (LayoutParams) vp.getLayoutParams();
				int sp_x = CL.DipToPix(cc, 90), sp_y = CL.DipToPix(cc, 140);
				vp_lp.setMargins(sp_x, sp_y, sp_x, sp_y);
				vp.setLayoutParams(vp_lp);
			}
		}
	}

	public class MyTransformation implements ViewPager.PageTransformer {
		private float MIN_SCALE = 0.76f;

		@Override
		public void transformPage(View page, float position) {
			// Example: at position 0.1 a card scales to 0.9 and turns 2.2 degrees. From 0.24
			// outward the scale stays at 0.76, and at position 1 the card turns 22 degrees.
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			page.setScaleX(scaleFactor);
			page.setScaleY(scaleFactor);
			page.setRotationY( position*22f);
		}
	}

	private class ItemView extends FrameLayout {
		private ImageView iv;
		private TextView tv;
		private MainLayout data;

		public ItemView(Context context) {
			super(context);

			iv = new ImageView(context);
			iv.setLayoutParams(CL.GetLPMM());
			iv.setBackgroundColor(0xff888888);
			this.addView(iv);

			tv = CLController.GetTextView(context,
					CL.GetFLLP(-1, -2, Gravity.TOP, CL.DipToPix(context, 6),
							CL.DipToPix(context, 12), CL.DipToPix(context, 6), 0),
					"", 0xff000000, 16, null);
			this.addView(tv);
		}

		public void bind(MainLayout data, int index) {
			this.data = data;
			this.iv.setImageBitmap(null);
			if (bitmaps[index] != null) {
				this.iv.setImageBitmap(bitmaps[index]);
			} else {
				this.iv.setImageBitmap(bitmaps[index]);
			}
			this.tv.setText(this.data.getCurrentTitle());
		}
	}

	private class AdapterForGallery extends PagerAdapter {
		@Override
		public int getCount() {
			// This is zero until a list is set, so no pages are shown without data.
			return datas == null ? 0 : datas.size();
		}

		public void destroyItem(ViewGroup paramViewGroup, int paramInt,
				Object paramObject) {
			ItemView iv = (ItemView) paramObject;
			iv.iv.setImageBitmap(null);
			// The guards cover a layer already detached, where the slots are null, and an index
			// beyond the slot count.
			if(bitmaps!=null&&paramInt<bitmaps.length&&bitmaps[paramInt] != null&&!bitmaps[paramInt].isRecycled()){
				bitmaps[paramInt].recycle();
				bitmaps[paramInt]=null;
			}
			paramViewGroup.removeView(iv);
		}

		public Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
			ItemView iv = new ItemView(cc);
			iv.bind(datas.get(paramInt), paramInt);
			paramViewGroup.addView(iv);
			return iv;
		}

		public boolean isViewFromObject(View paramView, Object paramObject) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return paramView == paramObject;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event is consumed without being dispatched to the children, so neither the
		// pager nor the cards receive key presses.
		return true;
	}
}
