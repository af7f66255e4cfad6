/*
 * Shows a bottom-anchored prompt with a title, a multi-line text field and Cancel and OK buttons,
 * and reports the result through an InputCallback. The only way to get an instance is create,
 * which stores the callback; callers then chain setButtonLabels and showWithText. Confirming sends
 * the text to onConfirm, Cancel sends a -1 result, and any dismissal also sends a 0 result with
 * the current text through the dismiss listener.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dratenex.browser.R;

import belderio.CL;

public class InputDialog extends Dialog {
	private Context context;
	private TextView titleView;
	private EditText inputField;
	private LinearLayout root;
	private TextViewFactory.ThemedButton cancelButton;
	private TextViewFactory.ThemedButton okButton;
	private InputCallback callback;

	/**
	 * Builds the whole view tree here, so the setters below can change it before onCreate attaches
	 * it.
	 */
	private InputDialog(Context context){
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Tapping the dimmed area outside the content closes the prompt.
		root.setClickable(true);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dismiss();
			}
		});

		ScrollView scroll = new ScrollView(context);
		// The empty scroll view has weight 1 and takes all the free height, which pushes the
		// content panel to the bottom.
		scroll.setLayoutParams(CL.GetLLLP(-1,-2,1,0,0,0,0));
		root.addView(scroll);

		LinearLayout content = new LinearLayout(context);
		content.setLayoutParams(CL.GetLLLP(-1,-2,0,0,0,0,0));
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xfff8f8f8);
		// Being clickable, the content consumes taps so they do not reach the root and dismiss the
		// prompt.
		content.setClickable(true);
		root.addView(content);

		View divider = TextViewFactory.createDivider(context,CL.GetLLLP(-1,1,0,0,0,0,0),0xffe2e2e2);
		content.addView(divider);

		LinearLayout buttonRow = new LinearLayout(context);
		buttonRow.setLayoutParams(CL.GetLLLP(-1,-2,0,0,0,0,0));
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonRow.setGravity(Gravity.CENTER_VERTICAL);
		buttonRow.setClickable(true);
		content.addView(buttonRow);

		cancelButton = TextViewFactory.createButton(context,CL.GetLP(-2,CL.DipToPix(context,40)), context.getString(R.string.str_cancel),15,0xff007aff,0xff1058a7, new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dismiss();
				// Cancel reports -1 with no text; the dismiss listener still runs and reports 0 as
				// well.
				if(callback != null) callback.onResult(-1,null);
			}
		});
		cancelButton.setBackgroundColors(0xffffff,0xffd2d2d2);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setPadding(CL.DipToPix(context,18),0,CL.DipToPix(context,26),0);
		buttonRow.addView(cancelButton);

		titleView = new TextView(context);
		titleView.setLayoutParams(CL.GetLLLP(-2,-2,1,0,0,0,0));
		titleView.setTextSize(16);
		titleView.setTextColor(0xff555555);
		titleView.setGravity(Gravity.CENTER);
		buttonRow.addView(titleView);

		okButton = TextViewFactory.createButton(context,CL.GetLP(-2,CL.DipToPix(context,40)),context.getString(R.string.str_ok),15,0xff007aff,0xff1058a7, new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dismiss();
				// The dialog is closed before onConfirm runs, and its return value is ignored.
				if(callback != null) callback.onConfirm(inputField.getText().toString());
			}
		});
		okButton.setBackgroundColors(0xffffff,0xffd2d2d2);
		okButton.setGravity(Gravity.CENTER);
		okButton.setPadding(CL.DipToPix(context,26),0,CL.DipToPix(context,18),0);
		buttonRow.addView(okButton);

		inputField = new EditText(context);
		inputField.setLayoutParams(CL.GetLLLP(-1,-2,0,CL.DipToPix(context,18),CL.DipToPix(context,2),CL.DipToPix(context,18),CL.DipToPix(context,12)));
		inputField.setPadding(CL.DipToPix(context,3),CL.DipToPix(context,5),CL.DipToPix(context,3),CL.DipToPix(context,5));
		inputField.setBackgroundColor(0xffffffff);
		inputField.setTextSize(14);
		inputField.setTextColor(0xff000000);
		inputField.setGravity(Gravity.TOP | Gravity.LEFT);
		content.addView(inputField);

		// Runs on every dismissal, including OK, Cancel and taps outside, and passes the text as
		// it is at that moment.
		this.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog){
				if(callback != null) callback.onResult(0,inputField.getText().toString());
			}
		});
	}

	/**
	 * Two minimum lines give the field room for longer input.
	 */
	public static InputDialog create(Context context,InputCallback callback){
		InputDialog instance = new InputDialog(context);
		instance.inputField.setMinLines(2);
		instance.callback = callback;
		return instance;
	}

	/**
	 * A null label leaves that button's default text.
	 */
	public InputDialog setButtonLabels(String ok,String cancel){
		if(ok != null) okButton.setText(ok);
		if(cancel != null) cancelButton.setText(cancel);
		return this;
	}

	public void showWithText(String title,String initialText,String hint){
		titleView.setText(title);
		inputField.setText(initialText);
		// Puts the cursor after the initial text so typing appends to it.
		inputField.setSelection(inputField.getText().length());
		inputField.setHint(hint);
		// Calls the base show so the overriding show below does not clear the text just set.
		super.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims what lies behind the prompt to 60% darkness.
		lp.dimAmount = 0.6f;
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.pop_from_bottom);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(root);
	}

	/**
	 * A plain show starts with an empty field.
	 */
	@Override
	public void show(){
		inputField.setText("");
		super.show();
	}
}
