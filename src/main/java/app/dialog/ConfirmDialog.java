/*
 * Bottom-anchored confirmation dialog with an optional top title, a title and cancel/OK buttons
 * that report to a Callback. Besides a normal show, showAndBlock shows it and then runs a nested
 * message loop. That loop ends only when dismissAndSignal posts a message, whose handler throws to
 * break out of Looper.loop(). The handler for that signal is created inside showAndBlock, so
 * dismissAndSignal must come after it. The buttons themselves dismiss the dialog and call the
 * callback.
 */
package app.dialog;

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

import app.theme.ThemeManager;
import belderio.CLDialog;

public class ConfirmDialog extends CLDialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Every message it receives throws, and the exception unwinds out of the nested Looper.loop()
     * in showAndBlock, where it is caught.
     */
    static class BlockingHandler extends Handler {
        // 抛出异常以跳出 Looper.loop()
        @Override
        public void handleMessage(Message msg) {
            throw new RuntimeException();
        }
    }

    private TextView topTitleView;
    private TextView titleView;
    private Button cancelButton;
    private Button okButton;

    private Callback callback;
    private String title;
    private String topTitle;

    private boolean cancelVisible = true;
    /**
     * Value returned by showAndBlock once the nested loop ends, boxed as an Integer.
     */
    private int result;

    /**
     * Created in showAndBlock on the calling thread's looper; dismissAndSignal posts to it.
     */
    private Handler handler;

    public ConfirmDialog() {
    }

    public void setCancelVisible(boolean vis) {
        cancelVisible = vis;
    }

    /**
     * Stores the title for onActivityCreated and also updates the view directly if it has already
     * been created.
     */
    public void setTitleAndCallback(String title, Callback callback) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
        this.callback = callback;
    }

    /**
     * Shows the top title and sets its text only when the view already exists; before that the
     * text is just stored.
     */
    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
        if (topTitleView != null) {
            topTitleView.setVisibility(View.VISIBLE);
            topTitleView.setText(this.topTitle);
        }
    }

    /**
     * Dismisses the dialog and sends the message that ends the nested loop; handler is null unless
     * showAndBlock has already run.
     */
    public void dismissAndSignal() {
        dismiss();
        handler.sendEmptyMessage(0);
    }

    /**
     * Keeps the caller inside a nested message loop that still processes events, so the dialog
     * stays responsive. It returns only after the loop is broken by an exception.
     */
    public Object showAndBlock(FragmentManager manager, String tag) {
        super.show(manager, tag);

        // 进入嵌套消息循环，直到 dismissAndSignal() 发送消息使其抛出异常退出
        try {
            Looper.getMainLooper();
            handler = new BlockingHandler();
            Looper.loop();
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateDialog; the dialog is made non-cancelable so only the buttons close
        // it.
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

        titleView.setText(title);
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
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container);
        topTitleView = view.findViewById(R.id.dialog_confirm_top_title);
        titleView = view.findViewById(R.id.dialog_confirm_title);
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
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.onCancel();
            }
        }
    };

    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.onConfirm();
            }
        }
    };
}
