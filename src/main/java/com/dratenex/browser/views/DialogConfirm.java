/*
 * Shows a bottom-anchored yes/no dialog with an optional title and custom button words, and
 * reports the press through ConfirmEvent; it can also be used as a blocking call. showDialog shows
 * the fragment and then runs a nested Looper.loop on the calling thread. A caller can store a
 * value with setResult and then call finishDialog, whose message makes SynHandler throw. The
 * exception ends the loop inside the catch, and showDialog returns result. Button words and
 * setCancelState must be set before the dialog is shown, because onActivityCreated applies them
 * once.
 */
package com.dratenex.browser.views;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;

import belderio.CLDialog;

public class DialogConfirm extends CLDialog {
    private TextView tvTitle;
    private TextView tvMsg;
    private Button btnCancel;
    private Button btnOK;

    private String title;
    private String message;
	private String str_ok;
	private String str_cancel;
    private ConfirmEvent cber;
    private int result;
	/**
	 * When false at onActivityCreated, the Cancel button is hidden.
	 */
	private boolean bCancel = true;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View vAll =  inflater.inflate(R.layout.dialog_confirm,container);
		tvTitle = (TextView)vAll.findViewById(R.id.dialog_confirm_top_title);
		tvMsg = (TextView)vAll.findViewById(R.id.dialog_confirm_title);
		btnCancel = (Button)vAll.findViewById(R.id.dialog_confirm_cancel);
		btnOK = (Button)vAll.findViewById(R.id.dialog_confirm_ok);

		return vAll;
	}

	public void setOkTxt(String msg)
	{
		str_ok = msg;
	}

	public void setCancelTxt(String msg)
	{
		str_cancel = msg;
	}
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These settings replace the defaults from onCreateDialog, so only the buttons close the
		// dialog.
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);
		btnCancel.setOnClickListener(listenerCancel);
		if(!bCancel) btnCancel.setVisibility(View.GONE);
		btnOK.setOnClickListener(listenerOK);
		// Custom button words, when set before showing, replace the layout's.
		if (str_ok != null) btnOK.setText(str_ok);
		if (str_cancel != null) btnCancel.setText(str_cancel);
		tvMsg.setText(message);
		onTheme();
	}
	public void onTheme() {
		ThemeBus.ThemeEntity entity= ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
		getView().setBackgroundResource(entity.dialogBgRes);
		tvMsg.setTextColor(entity.dialogTextColor);
		btnOK.setTextColor(entity.dialogBtnColor);
		btnCancel.setTextColor(entity.dialogBtnColor);
		btnOK.setBackgroundResource(entity.dialogBtnBgRes);
		btnCancel.setBackgroundResource(entity.dialogBtnBgRes);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) { 
		Dialog dialog=super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.pop_from_bottom);//设置窗口底部滑入弹出动画
		dialog.getWindow().getDecorView().setBackground(null);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}


	public DialogConfirm() {

	}
	/**
	 * Works before or after the view exists: the text is stored for onActivityCreated, and it is
	 * applied at once if tvMsg is already bound.
	 */
	public void setMsgWithCallback(String msg, ConfirmEvent ce) {
		message = msg;
		if (tvMsg != null)
			tvMsg.setText(message);
		cber = ce;
	}
	/**
	 * Stores the text; when the view is already bound, it also makes the title row visible and
	 * fills it.
	 */
	public void setTitle(String txt) {
		title = txt;
		if (tvTitle != null) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
	}
    public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public interface  ConfirmEvent{
    	void onConfirm();
    	void onCancel();
	}
	private View.OnClickListener listenerCancel = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Dismisses before the callback and tolerates a host whose state is already saved.
			DialogConfirm.this.dismissAllowingStateLoss();
			if (cber != null)
				cber.onCancel();
			
		}
    };
    private View.OnClickListener listenerOK = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DialogConfirm.this.dismissAllowingStateLoss();
			if (cber != null)
				cber.onConfirm();
			
		}
    };
    
    
    
    /**
     * 显示提示框
     * */
	public Object showDialog( FragmentManager manager ,String tag){
		// show only commits the fragment transaction. The nested loop below keeps dispatching
		// messages, so the dialog still appears and responds while this call has not returned.
		super.show(manager, tag);
		try {
			Looper.getMainLooper();
			// The no-argument Handler binds to the calling thread's Looper, which is the loop
			// started next, so finishDialog's message is handled inside it.
			mHandler = new SynHandler();
			// 阻塞在消息循环中，直到 finishDialog 通过 SynHandler 抛出异常跳出
			Looper.loop();
		} catch (Exception e) {

		}
		// Boxed as an Integer; it stays 0 unless setResult ran before the loop ended.
		return result;
	}

	private  Handler mHandler;

	/**
	 * 有销毁操作的方法，请使用此方法结束
	 */
	public void finishDialog()
	{
		// The empty message is handled inside the nested loop, where SynHandler throws to end
		// showDialog.
		dismiss();
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * 设置是否允许取消
	 */
	public void setCancelState(boolean bOperate)
	{
		bCancel= bOperate;
	}

	static class SynHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// The exception carries no data; it only serves as the signal for the loop in
			// showDialog to exit.
			throw new RuntimeException();
		}
	}
}
