/*
 * Bottom-anchored confirmation dialog with a title, a checkbox and cancel/OK buttons that reports
 * the choice through a Callback. setContent supplies the texts and callback before showing.
 * onCreateView caches the views, and onActivityCreated fills them, applies the theme and makes the
 * dialog closable only through the buttons. Each button dismisses the dialog and then calls the
 * callback with this instance, so the callback can still read isChecked().
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dratenex.browser.R;

import app.theme.ThemeManager;
import app.util.BaseDialogFragment;

public class ConfirmCheckDialog extends BaseDialogFragment {

    public interface Callback {

        void onCancel(ConfirmCheckDialog selfDialog);

        void onConfirm(ConfirmCheckDialog selfDialog);
    }

    private String titleText;
    private String checkText;
    private Callback callback;
    /**
     * Set to this in onActivityCreated and passed to the callback; it is null before that point.
     */
    private ConfirmCheckDialog selfDialog;

    private TextView titleView;
    private AppCompatCheckBox checkBox;
    private Button cancelButton;
    private Button okButton;
    /**
     * When false, onActivityCreated hides the cancel button.
     */
    private boolean cancelVisible = true;

    /**
     * Returns false until onCreateView has cached the checkbox.
     */
    public boolean isChecked() {
        if (null != checkBox) {
            return checkBox.isChecked();
        } else {
            return false;
        }
    }

    public void setContent(String title, String check, Callback callback) {
        this.titleText = title;
        this.checkText = check;
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateDialog, so the non-cancelable settings below override the
        // touch-outside setting made there.
        super.onActivityCreated(savedInstanceState);
        //禁止点击外部消失窗体
        getDialog().setCanceledOnTouchOutside(false);
        //禁止返回键关闭窗体
        getDialog().setCancelable(false);

        cancelButton.setOnClickListener(cancelListener);
        if (!cancelVisible) {
            cancelButton.setVisibility(View.GONE);
        }
        okButton.setOnClickListener(okListener);

        titleView.setText(titleText);
        checkBox.setText(checkText);
        // Assigned before any click can reach the listeners, which pass it to the callback.
        selfDialog = this;
        onTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //设置内容区在底部
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.pop_from_bottom);
        dialog.getWindow().getDecorView().setBackground(null);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        //设置点击对话框之外的地方是否可以关闭窗口
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_check, container);
        titleView = view.findViewById(R.id.dialog_confirm_title);
        checkBox = view.findViewById(R.id.dialog_confirm_check);
        cancelButton = view.findViewById(R.id.dialog_confirm_cancel);
        okButton = view.findViewById(R.id.dialog_confirm_ok);
        return view;
    }

    public void onTheme() {
        ThemeManager.ThemeStyle s = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        getView().setBackgroundResource(s.dialogBackground);
        titleView.setTextColor(s.dialogTextColor);
        okButton.setTextColor(s.dialogSubtextColor);
        cancelButton.setTextColor(s.dialogSubtextColor);
        okButton.setBackgroundResource(s.dialogButtonBackground);
        cancelButton.setBackgroundResource(s.dialogButtonBackground);
        checkBox.setTextColor(s.dialogTextColor);
    }

    /**
     * Dismisses before calling back, so the callback runs while the dialog is already closing; the
     * callback may be null and is then skipped.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.onCancel(selfDialog);
            }
        }
    };

    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.onConfirm(selfDialog);
            }
        }
    };
}
