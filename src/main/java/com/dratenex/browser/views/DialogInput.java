/*
 * A full-width dialog anchored to the bottom of the screen, with a title, a text field, and OK and
 * close buttons, that reports the typed text through InputEvent. Title, content and hint may be
 * set before the views exist: the setters store them and onActivityCreated applies them. OK sends
 * onInput and close sends onCancel, and each then clears the listener so that onDismiss does not
 * send onCancel a second time. Any other dismissal reaches the listener only through onDismiss. A
 * synthetic tap 100 ms after setup focuses the field and moves the cursor past any preset text.
 */
package com.dratenex.browser.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;

import belderio.CLDialog;

public class DialogInput extends CLDialog {
    private TextView tvTitle;
    private EditText etContent;
    private ImageView btnCancel;
    private ImageView btnOK;
    private String content;
    private String hint;
    private String title;
    public interface InputEvent{
        void onInput(String content);
        void onCancel(String content);
    }
    private InputEvent listener;

    public void setTitle(String msg){
        title = msg;
        if (tvTitle != null){
            tvTitle.setText(title);
        }
    }
    public void setContent(String msg){
        this.content = msg;
        if (etContent != null){
            etContent.setText(content);
        }
    }
    public void setHintText(String msg){
        this.hint = msg;
        if (etContent != null){
            etContent.setHint(msg);
        }
    }
    public void setInputListener(InputEvent listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_input,container);
        tvTitle = view.findViewById(R.id.dialog_input_title);
        etContent = view.findViewById(R.id.dialog_input_editor);
        btnCancel = view.findViewById(R.id.dialog_input_close);
        btnOK = view.findViewById(R.id.dialog_input_ok);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvTitle.setText(title);
        etContent.setText(content);
        etContent.setHint(hint);
        btnCancel.setOnClickListener(listenerCancel);
        btnOK.setOnClickListener(listenerOK);
        // The tap runs 100 ms after setup and is skipped if the fragment has been detached by
        // then.
        etContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDetached()){
                    return;
                }
                long mills = System.currentTimeMillis();
                // simulate touch on the EditText
                etContent.onTouchEvent(MotionEvent.obtain(mills, mills,
                        MotionEvent.ACTION_DOWN, 1.0f, 1.0f, 0));
                // The up event is stamped 30 ms after the down, at the same point (1,1), so the
                // pair reads as one short tap.
                etContent.onTouchEvent(MotionEvent.obtain(mills, mills + 30,
                        MotionEvent.ACTION_UP, 1.0f, 1.0f, 0));
                // The cursor goes after the preset content; with no content there is nothing to
                // move past.
                if (!TextUtils.isEmpty(content)) {
                    etContent.setSelection(content.length());
                }
            }
        },100);

        onTheme();
    }

    public void onTheme(){
        ThemeBus.ThemeEntity themeEntity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        View parent = getView();
        parent.setBackgroundResource(themeEntity.dialogBgRes);
        tvTitle.setTextColor(themeEntity.dialogTextColor);
        etContent.setHintTextColor(themeEntity.dialogEtHintColor);
        etContent.setTextColor(themeEntity.dialogEtColor);
        // Both image buttons share the theme's button background.
        btnOK.setBackgroundResource(themeEntity.recyleBtnBgRes);
        btnCancel.setBackgroundResource(themeEntity.recyleBtnBgRes);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This also runs after OK or close, but those clear the listener first, so only other
        // dismissals report here.
        if (listener != null){
            listener.onCancel(etContent.getText().toString());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Slides in with the pop_from_bottom style and spans the full width at the bottom edge,
        // with no window padding or background around the layout.
        d.getWindow().setWindowAnimations(R.style.pop_from_bottom); // add animation
        d.getWindow().setBackgroundDrawable(null);
        d.getWindow().getDecorView().setBackground(null);
        d.getWindow().getDecorView().setPadding(0,0,0,0);
        d.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        d.getWindow().setGravity(Gravity.BOTTOM);
        return d;
    }

    private View.OnClickListener listenerCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null){
                listener.onCancel(etContent.getText().toString());
                // Clearing the listener keeps onDismiss from sending a second onCancel.
                listener = null;
            }
            dismissAllowingStateLoss();
        }
    };

    private View.OnClickListener listenerOK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null){
                listener.onInput(etContent.getText().toString());
                // The listener is cleared here as in cancel, so the dismissal that follows sends
                // no onCancel after onInput.
                listener = null;
            }
            dismissAllowingStateLoss();
        }
    };
}
