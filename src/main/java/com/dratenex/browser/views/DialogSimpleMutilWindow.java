/*
 * Shows the caller's list of T items as cards (title, thumbnail, selected marker) in a
 * bottom-anchored, dimmed dialog, with buttons for a new item, clear all, and close. The dialog
 * never adds or removes list elements itself; clicks and deletes are passed to an Eventer, and the
 * adapter reads the shared list live. While attached, it listens for local
 * "intent_update_screenshot" broadcasts and redraws the card whose element hash code equals the
 * "tag" extra. Detaching recycles and nulls every thumbnail bitmap, so the caller must supply
 * fresh ones before the next show.
 */
package com.dratenex.browser.views;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.layer.MainLayout;
import com.dratenex.browser.widget.RoundImageView;

import java.util.ArrayList;

import belderio.CL;

/**
 * T must extend MainLayout because cards read its uiThumb, uiSelected and getCurrentTitle(), and
 * the dialog writes uiThumb.
 */
public class DialogSimpleMutilWindow<T extends MainLayout> extends Dialog
{
	private Context cc;
	private LinearLayout llRoot;
	private View div;
	private RecyclerView listView;
	private FrameLayout btnNewWindow;
	private AdapterForWindow adapter;
	/**
	 * Same list object the caller passed in, not a copy, so adapter positions follow whatever the
	 * caller does to it.
	 */
	private ArrayList<T> datas;
	private Eventer listener;
	private ReceiverForWebviewChange receiverForWebviewChange;
	private int gridHeight = 0;
	private int currentOrientation = 0;
	private boolean isLayoutFull = true;
	private Handler handler;
	
	public DialogSimpleMutilWindow(Context context, ArrayList<T> datas, Eventer eventer)
	{
		// The translucent no-title theme leaves appearance to the window attributes set in
		// onCreate.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		cc = context;
		this.datas = datas;
		listener = eventer;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Bound to the main looper so the delayed scroll touches the RecyclerView on the UI
		// thread.
		handler = new Handler(Looper.getMainLooper());
		setContentView(R.layout.mutil_window);
		setCanceledOnTouchOutside(true);
		// Window sits at the bottom, sized to its content, with the area behind dimmed to half.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		lp.gravity = Gravity.BOTTOM;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Clearing decor padding lets the content reach the screen edges.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		llRoot = (LinearLayout) findViewById(R.id.mutil_window_root);
		listView = (RecyclerView) findViewById(R.id.mutil_list);
		btnNewWindow = (FrameLayout) findViewById(R.id.mutil_btn_add);
		btnNewWindow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(listener != null)
					listener.onCreateNew();
			}
		});
		div = findViewById(R.id.mutil_div);
		findViewById(R.id.mutil_btn_close).setOnClickListener(listenerBack);
		findViewById(R.id.mutil_bottom_bar).setOnClickListener(listenerBack);
		findViewById(R.id.mutil_btn_clear).setOnClickListener(listenerClearAll);
		receiverForWebviewChange = new ReceiverForWebviewChange();
		LinearLayoutManager lm = new LinearLayoutManager(cc);
		lm.setOrientation(LinearLayoutManager.VERTICAL);
		// Items fill from the bottom, so a short list sits against the bottom of the sheet rather
		// than the top.
		lm.setStackFromEnd(true);
		listView.setLayoutManager(lm);
		listView.addItemDecoration(new MutilWindowDecoration());
		listView.setItemAnimator(new DefaultItemAnimator());
		adapter = new AdapterForWindow();
		listView.setAdapter(adapter);
	}
	
	@Override
	public void show()
	{
		super.show();
		// Removing first means repeated show() calls leave one pending scroll; the 50 ms delay
		// lets the list lay out before scrolling.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 50);
	}
	
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Locks on the shared list so the caller can guard its own changes with the same
			// monitor; with 5 items this scrolls to position 4, the last card.
			synchronized(datas)
			{
				int len = datas.size();
				int position = len - 1;
				listView.scrollToPosition(position);
			}
		}
	};
	
	/**
	 * Re-reads the current theme on each call, so it can be invoked again after a theme switch.
	 */
	public void onTheme()
	{
		ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
		findViewById(R.id.mutil_bottom_bar).setBackgroundColor(theme.bgColor);
		llRoot.setBackgroundColor(theme.bgColor);
		div.setBackgroundColor(theme.divColor);
		btnNewWindow.setBackgroundResource(theme.dialogBtnBgRes);
		findViewById(R.id.mutil_btn_close).setBackgroundResource(theme.dialogBtnBgRes);
		findViewById(R.id.mutil_btn_add).setBackgroundResource(theme.dialogBtnBgRes);
		findViewById(R.id.mutil_btn_clear).setBackgroundResource(theme.dialogBtnBgRes);
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Theme, receiver and a full rebind run on every attach so cards reflect list changes made
		// while the dialog was hidden.
		onTheme();
		receiverForWebviewChange.bind(cc);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Unregistering here pairs with the bind in onAttachedToWindow; thumbnails are then freed
		// for every item, including those never shown.
		receiverForWebviewChange.unbind(cc);
		for(int i = 0; i < datas.size(); ++i)
		{
			T data = datas.get(i);
			if(data.uiThumb != null && !data.uiThumb.isRecycled())
			{
				data.uiThumb.recycle();
			}
			data.uiThumb = null;
		}
		// Cancels a scroll still pending from show() so it does not run after the window is gone.
		handler.removeCallbacks(runnable);
	}
	
	private View.OnLayoutChangeListener listenerLayoutChange = new View.OnLayoutChangeListener()
	{
		@Override
		public void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB)
		{
			int w = r - l;
			int o = DialogSimpleMutilWindow.this.cc.getResources().getConfiguration().orientation;
			if(o == Configuration.ORIENTATION_PORTRAIT)
				gridHeight = (int) (w / 1.2f * 0.618f);
			else if(o == Configuration.ORIENTATION_LANDSCAPE)
				gridHeight = (int) (w / 3 * 0.618f);
			if(currentOrientation != o)
			{
				currentOrientation = o;
				listView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						adapter.notifyDataSetChanged();
					}
				}, 60);
			}
			
			int aw = DialogSimpleMutilWindow.this.llRoot.getHeight();
			int bw = DialogSimpleMutilWindow.this.btnNewWindow.getHeight();
			int recy = DialogSimpleMutilWindow.this.listView.computeVerticalScrollRange();
			if(aw - bw > recy && isLayoutFull)
			{
				isLayoutFull = false;
				listView.setLayoutParams(CL.GetLLLP(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0, 0, 0, 0));
			}
			else if(aw - bw <= recy && !isLayoutFull)
			{
				isLayoutFull = true;
				listView.setLayoutParams(CL.GetLLLP(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, 0, 0, 0, 0));
			}
		}
	};
	
	private class MutilWindowDecoration extends RecyclerView.ItemDecoration
	{
		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
		{
		}
		
		@Override
		public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
		{
		}
		
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
		{
			// The same padding on all four sides, so neighbouring cards end up two paddings apart.
			int padding = cc.getResources().getDimensionPixelSize(R.dimen.mutilwindow_item_padding);
			outRect.set(padding, padding, padding, padding);
		}
	}
	
	private class MutilWindowHolder extends RecyclerView.ViewHolder
	{
		public RelativeLayout rlRoot;
		public RoundImageView imgBg;
		public ImageView btnDelete;
		public TextView tvTitle;
		public View vSelected;
		/**
		 * Reassigned on each bind because holders are reused for different list positions.
		 */
		public T data;
		
		public MutilWindowHolder(View v)
		{
			super(v);
			rlRoot = (RelativeLayout)v;
			imgBg = (RoundImageView) rlRoot.findViewById(R.id.mutil_item_bg);
			btnDelete = (ImageView) rlRoot.findViewById(R.id.mutil_item_delete);
			tvTitle = (TextView) rlRoot.findViewById(R.id.mutil_item_title);
			vSelected = rlRoot.findViewById(R.id.mutil_item_seleted);
			
			rlRoot.setOnClickListener(listenerItemClick);
			btnDelete.setOnClickListener(listenerItemDelete);
		}
		
		public void setData(T data)
		{
			this.data = data;
			tvTitle.setText(data.getCurrentTitle());
			imgBg.setImageBitmap(data.uiThumb);
			if(this.data.uiSelected)
				vSelected.setVisibility(View.VISIBLE);
			else
				vSelected.setVisibility(View.GONE);
			// Refreshed per bind so a reused card picks up the current text colour.
			onTheme();
		}
		
		public void onTheme()
		{
			ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
			tvTitle.setTextColor(theme.textColor);
		}
		
		private View.OnClickListener listenerItemClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog closes before the listener hears of the click.
				dismiss();
				if(listener != null)
					listener.onItemClick(data);
			}
		};
		
		private View.OnClickListener listenerItemDelete = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Position is found by equals() on the shared list and announced to the adapter
				// before the listener is told; the thumbnail is freed only when a listener exists,
				// and the image view is cleared first so it does not draw a recycled bitmap.
				int idx = datas.indexOf(data);
				adapter.notifyItemRemoved(idx);
				if(listener != null)
				{
					listener.onItemDelete(data);
					if(data.uiThumb != null)
					{
						imgBg.setImageBitmap(null);
						data.uiThumb.recycle();
						data.uiThumb = null;
					}
				}
			}
		};
	}
	
	private class AdapterForWindow extends RecyclerView.Adapter<MutilWindowHolder>
	{
		@Override
		public MutilWindowHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(cc).inflate(R.layout.mutil_window_item2, parent, false);
			return new MutilWindowHolder(rl);
		}
		
		@Override
		public void onBindViewHolder(MutilWindowHolder holder, int position)
		{
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.rlRoot.getLayoutParams();
			holder.rlRoot.setLayoutParams(lp);
			holder.setData(datas.get(position));
		}
		
		@Override
		public int getItemCount()
		{
			// A null list is treated as empty.
			return datas == null ? 0 : datas.size();
		}
	}
	
	private class ReceiverForWebviewChange extends BroadcastReceiver
	{
		private IntentFilter filter = new IntentFilter("intent_update_screenshot");
		
		public void bind(Context context)
		{
			LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
		}
		
		public void unbind(Context context)
		{
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing "tag" extra yields -1 and is ignored. Matching uses hashCode, first hit
			// only: if tag is 12345 and the element at index 2 hashes to 12345, card 2 is rebound
			// with that element's current uiThumb.
			if(intent.getAction().equals("intent_update_screenshot"))
			{
				int i = intent.getIntExtra("tag", -1);
				if(i == -1)
					return;
				for(int j = 0; j < datas.size(); ++j)
				{
					if(datas.get(j).hashCode() == i)
					{
						adapter.notifyItemChanged(j);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Callbacks for the dialog's actions; item callbacks receive the element bound to the clicked
	 * card.
	 */
	public interface Eventer<T>
	{
		void onCreateNew();
		
		void onItemClick(T t);
		
		void onItemDelete(T t);
		
		void onClearAll();
	}
	
	/**
	 * Shared by the close button and the bottom bar; both only dismiss.
	 */
	private View.OnClickListener listenerBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			dismiss();
		}
	};
	
	private View.OnClickListener listenerClearAll = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Dismisses before asking the listener to clear, so the emptied list is not drawn in
			// this dialog.
			dismiss();
			if(listener != null)
				listener.onClearAll();
		}
	};
}
