/*
 * A non-cancelable wait dialog fragment, built on CLDialog, with an optional message in an
 * untitled, centered window dimmed at 0.4. The message may be set before or after the view exists:
 * setMessage stores it and updates the text view only once it is inflated, while onActivityCreated
 * applies whatever was stored. A null or empty message hides the text view instead of showing
 * blank text.
 */
package com.dratenex.browser.views;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;

import belderio.CLDialog;

public class DialogWait extends CLDialog
{
	private TextView tvMsg;
	private String message;
	
	public DialogWait()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Back presses and outside taps cannot dismiss it; only code can close it.
		setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.dialog_wait, container);
		tvMsg = (TextView) v.findViewById(R.id.dialog_wait_title);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Applies a message stored by setMessage before the view existed.
		if(!TextUtils.isEmpty(message))
		{
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(message);
		}
		else
		{
			tvMsg.setVisibility(View.GONE);
		}
		onTheme();
	}
	
	public void onTheme()
	{
		ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
		// Needs the fragment's view, so it can only run after onCreateView.
		getView().setBackgroundResource(theme.dialogWaitBgRes);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog d = super.onCreateDialog(savedInstanceState);
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// With the decor background removed, the themed background set in onTheme is the only
		// visible frame.
		d.getWindow().getDecorView().setBackground(null);
		d.getWindow().setGravity(Gravity.CENTER);
		d.getWindow().getAttributes().dimAmount = 0.4f;
		return d;
	}
	
	public boolean isShow()
	{
		return getDialog().isShowing();
	}
	
	/**
	 * Like isShow, but false instead of throwing before the dialog exists or after it is gone.
	 */
	public boolean isShowing()
	{
		return getDialog() != null && getDialog().isShowing();
	}
	
	public void setMessage(String message)
	{
		this.message = message;
		// Before onCreateView tvMsg is null, so only the stored value changes and
		// onActivityCreated shows it later.
		if(tvMsg != null)
		{
			if(TextUtils.isEmpty(message))
				tvMsg.setVisibility(View.GONE);
			else
			{
				tvMsg.setVisibility(View.VISIBLE);
				tvMsg.setText(this.message);
			}
		}
	}
}
