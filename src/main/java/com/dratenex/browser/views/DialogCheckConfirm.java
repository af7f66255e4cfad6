/*
 * Shows a bottom-anchored confirmation dialog with a message, one check box and OK/Cancel buttons,
 * and reports the press through ConfirmEvent. The caller sets the texts and callback with
 * setMsgWithCallback, and can hide Cancel with setCancelState, before the dialog is shown, because
 * onActivityCreated copies those fields into the views only once. Either button dismisses the
 * dialog first and then calls back with the dialog itself. The handler can still read isChecked at
 * that point, since checkTitle keeps its reference after dismissal.
 */
package com.dratenex.browser.views;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;

import belderio.CLDialog;

public class DialogCheckConfirm extends CLDialog {
    private TextView tvMsg;
    private AppCompatCheckBox checkTitle;
    private Button btnCancel;
    private Button btnOK;
    private String message;
    private String str_check_title;
    /**
     * Receives button presses; when null, a press only dismisses the dialog.
     */
    private ConfirmEvent cber;
    private int result;
    /**
     * Read once in onActivityCreated; false hides the Cancel button, leaving OK as the only way
     * out.
     */
    private boolean bCancel = true;
    /**
     * Set in onActivityCreated and passed to the callbacks, so the anonymous listeners can hand
     * out the outer dialog.
     */
    private DialogCheckConfirm myself;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vAll =  inflater.inflate(R.layout.dialog_confirm_check,container);
        tvMsg = (TextView)vAll.findViewById(R.id.dialog_confirm_title);
        checkTitle = (AppCompatCheckBox) vAll.findViewById(R.id.dialog_confirm_check);
        btnCancel = (Button)vAll.findViewById(R.id.dialog_confirm_cancel);
        btnOK = (Button)vAll.findViewById(R.id.dialog_confirm_ok);
        return vAll;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateDialog, so these false settings replace its outside-touch true,
        // and only the two buttons can close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);
        btnCancel.setOnClickListener(listenerCancel);
        if(!bCancel) btnCancel.setVisibility(View.GONE);
        btnOK.setOnClickListener(listenerOK);
        tvMsg.setText(message);
        checkTitle.setText(str_check_title);
        myself = this;
        onTheme();
    }

    /**
     * Returns false until onCreateView has bound the check box; after that it reads the box's live
     * state, even after dismissal.
     */
    public boolean isChecked(){
        if(checkTitle != null)
            return checkTitle.isChecked();
        return false;
    }
    /**
     * Uses getView(), so it must only run once the view exists; all colors and backgrounds come
     * from the entity for the current theme.
     */
    public void onTheme() {
        ThemeBus.ThemeEntity entity= ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        getView().setBackgroundResource(entity.dialogBgRes);
        tvMsg.setTextColor(entity.dialogTextColor);
        btnOK.setTextColor(entity.dialogBtnColor);
        btnCancel.setTextColor(entity.dialogBtnColor);
        btnOK.setBackgroundResource(entity.dialogBtnBgRes);
        btnCancel.setBackgroundResource(entity.dialogBtnBgRes);
        checkTitle.setTextColor(entity.dialogTextColor);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) { 
		Dialog dialog=super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.pop_from_bottom);//设置窗口底部滑入弹出动画
		dialog.getWindow().getDecorView().setBackground(null);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// Superseded once onActivityCreated sets outside touch and cancel to false.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public DialogCheckConfirm() {

	}
    public void setMsgWithCallback(String msg,String checks, ConfirmEvent ce) {
        message = msg;
        str_check_title = checks;
        cber = ce;
    }
    public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	private View.OnClickListener listenerCancel = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Dismissal comes before the callback and allows state loss, so a press after the host
			// has saved its state does not throw.
			DialogCheckConfirm.this.dismissAllowingStateLoss();
			if (cber != null)
				cber.onCancel(myself);

		}
	};
	private View.OnClickListener listenerOK = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DialogCheckConfirm.this.dismissAllowingStateLoss();
			if (cber != null)
				cber.onConfirm(myself);

		}
	};
    public boolean getCheckStatus()
    {
        if(checkTitle != null)
            return checkTitle.isChecked();
        return false;
    }

	/**
	 * Posted to only by finishDialog, and only when it is non-null.
	 */
	private Handler mHandler;

	/**
	 * 有销毁操作的方法，请使用此方法结束
	 */
	public void finishDialog()
	{
		dismiss();
		if (mHandler != null)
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
			// Throwing here unwinds whichever Looper loop delivered the message, which is how a
			// blocking loop can be ended.
			throw new RuntimeException();
		}
	}

	public interface ConfirmEvent{
		void onConfirm(DialogCheckConfirm dlg);
        void onCancel(DialogCheckConfirm dlg);
	}
}
