/*
 * Shows a full-width text entry pane at the bottom of the screen with a title, an editor, a close
 * icon and a confirm icon, and reports the text through InputCallback. The setters store text,
 * hint and title and also apply them if the views already exist, and onActivityCreated applies the
 * stored values, so they can be set before show. Confirm reports onInputConfirmed and close
 * reports onInputClosed, then each clears the callback. Any dismissal while the callback is still
 * set, such as back or a tap outside, reports onInputClosed from onDismiss.
 */
package app.dialog;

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

import com.dratenex.browser.R;

import app.theme.ThemeManager;
import app.theme.ThemeManager.ThemeStyle;
import app.util.BaseDialogFragment;

public class InputDialog extends BaseDialogFragment {
    private ImageView closeButton;
    private ImageView okButton;
    private TextView titleView;
    private EditText editor;
    private String text;
    private String hint;
    private String title;
    private InputCallback callback;

    public void setText(String text) {
        this.text = text;
        if (editor != null) {
            editor.setText(text);
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (editor != null) {
            this.editor.setHint(hint);
        }
    }

    public void setInputCallback(InputCallback callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            this.titleView.setText(title);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.titleView.setText(this.title);
        this.editor.setText(this.text);
        this.editor.setHint(this.hint);
        this.closeButton.setOnClickListener(this.closeListener);
        this.okButton.setOnClickListener(this.okListener);
        // After a 100 ms delay a synthetic touch down and up at (1, 1) is fed to the editor so it
        // takes focus as if tapped, then the cursor moves to the end of any preset text. The
        // detached check skips this if the fragment has left its activity in the meantime.
        this.editor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    long timeStamp = System.currentTimeMillis();
                    //触发点击事件
                    editor.onTouchEvent(MotionEvent.obtain(timeStamp, timeStamp, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
                    editor.onTouchEvent(MotionEvent.obtain(timeStamp, timeStamp + 30, MotionEvent.ACTION_UP, 1f, 1f, 0));
                    if (!TextUtils.isEmpty(InputDialog.this.text)) {
                        editor.setSelection(InputDialog.this.text.length());
                    }
                }
            }
        }, 100);
        // 设置主题
        this.onTheme();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Slides in with the pop_from_bottom window animation; the null backgrounds and zero decor
        // padding let the root view span the full width with its own themed background.
        dialog.getWindow().setWindowAnimations(R.style.pop_from_bottom);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().getDecorView().setBackground(null);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_input, container);
        this.titleView = (TextView) view.findViewById(R.id.dialog_input_title);
        this.editor = (EditText) view.findViewById(R.id.dialog_input_editor);
        this.closeButton = (ImageView) view.findViewById(R.id.dialog_input_close);
        this.okButton = (ImageView) view.findViewById(R.id.dialog_input_ok);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports the editor's current text as closed for any dismissal while the callback is
        // still set.
        if (callback != null) callback.onInputClosed(this.editor.getText().toString());
    }

    public void onTheme() {
        ThemeStyle theme = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        getView().setBackgroundResource(theme.dialogBackground);
        this.titleView.setTextColor(theme.dialogTextColor);
        this.editor.setHintTextColor(theme.dialogButtonTextColor);
        this.editor.setTextColor(theme.dialogHintColor);
        this.okButton.setBackgroundResource(theme.toolbarClickBackground);
        this.closeButton.setBackgroundResource(theme.toolbarClickBackground);
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.onInputClosed(editor.getText().toString());
                // Clearing the callback after this one report keeps any later onDismiss from
                // reporting the same text again.
                callback = null;
            }
        }
    };
    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.onInputConfirmed(editor.getText().toString());
                // Confirmed text goes only to onInputConfirmed, empty or not; the callback is then
                // cleared as on close.
                callback = null;
            }
        }
    };

    /**
     * Each method receives the editor's text as it stood when the dialog was confirmed, closed or
     * dismissed.
     */
    public interface InputCallback {
        // 取消回调
        void onInputClosed(String text);

        // 确定回调
        void onInputConfirmed(String text);
    }
}
