/*
 * Shows a bottom-anchored confirmation sheet with three toggleable rows (history, search records,
 * cookies) and clears whichever are checked when the user confirms. onCreateView inflates and
 * finds the views. onActivityCreated then wires the buttons, applies the title stored by
 * setTitleAndCallback, creates the two database models and applies the theme, so onTheme and the
 * listeners rely on those fields being set first. Tapping a row flips its check box. Confirm
 * dismisses, clears each checked item, then calls onConfirm, while cancel dismisses and calls
 * onCancel.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;

import app.theme.ThemeManager;
import app.util.BaseDialogFragment;
import belderio.widget.CLCheckBox;

public class ClearDataDialog extends BaseDialogFragment {
    /**
     * Receives the outcome; both methods are called after the dialog has already been asked to
     * dismiss.
     */
    public interface ClearCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * Kept so a title set before the view exists can still be applied in onActivityCreated.
     */
    private String title;
    private Button okButton;
    private Button cancelButton;
    private TextView titleView;

    // 各个清理项
    protected View clearHistoryView;
    protected View clearSearchView;
    protected View clearCookieView;

    protected CLCheckBox historyCheck;
    protected CLCheckBox searchCheck;
    protected CLCheckBox cookieCheck;

    private DBModel.HistoryModel historyModel;
    private DBModel.SearchModel searchModel;

    /**
     * While null, both buttons only dismiss the dialog and no callback method runs.
     */
    private ClearCallback callback;

    // setTitleAndCallback 之前不清理任何数据
    public void setTitleAndCallback(String title, ClearCallback callback) {
        this.title = title;
        // titleView is null until onCreateView runs, so an early call only stores the title and
        // onActivityCreated applies it later.
        if (titleView != null) {
            titleView.setText(title);
        }
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cancelButton.setOnClickListener(cancelListener);
        okButton.setOnClickListener(confirmListener);
        titleView.setText(title);
        // The models are created here, after the view exists, and only confirmListener uses them.
        historyModel = new DBModel.HistoryModel();
        searchModel = new DBModel.SearchModel();
        onTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to come before the window's content is set, which is why it is done
        // here in onCreateDialog rather than later.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.pop_from_bottom);
        // Clearing the decor background lets the inflated layout show its own themed background,
        // and gravity BOTTOM pins the sheet to the screen's lower edge.
        dialog.getWindow().getDecorView().setBackground(null);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_exit_clean_confirm, container);

        cancelButton = view.findViewById(R.id.dialog_confirm_cancel);
        okButton = view.findViewById(R.id.dialog_confirm_ok);
        titleView = view.findViewById(R.id.dialog_confirm_title);

        clearHistoryView = view.findViewById(R.id.btn_clear_history);
        clearSearchView = view.findViewById(R.id.btn_clear_search);
        clearCookieView = view.findViewById(R.id.btn_clear_cookie);

        clearHistoryView.setOnClickListener(rowClickListener);
        clearSearchView.setOnClickListener(rowClickListener);
        clearCookieView.setOnClickListener(rowClickListener);

        historyCheck = view.findViewById(R.id.btn_clear_history_check);
        searchCheck = view.findViewById(R.id.btn_clear_search_check);
        cookieCheck = view.findViewById(R.id.btn_clear_cookie_check);

        // Touch on the boxes themselves is switched off; rowClickListener flips them when their
        // row is tapped.
        historyCheck.setAllowTouch(false);
        searchCheck.setAllowTouch(false);
        cookieCheck.setAllowTouch(false);

        return view;
    }

    /**
     * Must run after onCreateView, since it reads getView() and the button fields; the three row
     * labels are looked up by id on each call.
     */
    public void onTheme() {
        ThemeManager.ThemeStyle t = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        View container = getView();
        container.setBackgroundResource(t.dialogBackground);
        titleView.setTextColor(t.dialogTextColor);
        okButton.setTextColor(t.dialogSubtextColor);
        cancelButton.setTextColor(t.dialogSubtextColor);
        okButton.setBackgroundResource(t.dialogButtonBackground);
        cancelButton.setBackgroundResource(t.dialogButtonBackground);
        TextView h = container.findViewById(R.id.btn_clear_history_text);
        h.setTextColor(t.mainMenuTextColor);
        TextView s = container.findViewById(R.id.btn_clear_search_text);
        s.setTextColor(t.mainMenuTextColor);
        TextView c = container.findViewById(R.id.btn_clear_cookies_text);
        c.setTextColor(t.mainMenuTextColor);
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
            if (null != callback) {
                callback.onCancel();
            }
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed before clearing, so the clearing work runs while it is going
            // away; the data is cleared only when a callback is present.
            dismissAllowingStateLoss();
            if (null != callback) {
                // Each item is handled on its own, so with no box checked nothing is removed but
                // onConfirm still fires.
                if (null != historyCheck && historyCheck.getCheck()) {
                    historyModel.clear();
                }
                if (null != searchCheck && searchCheck.getCheck()) {
                    searchModel.clear();
                }
                if (null != cookieCheck && cookieCheck.getCheck()) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    // No result callback is passed to removeAllCookies, and flush writes the
                    // cookie store's current state to storage.
                    cookieManager.removeAllCookies(null);
                    cookieManager.flush();
                }
                callback.onConfirm();
            }
        }
    };

    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view is matched by identity against the three row views; any other view
            // is ignored.
            if (v == clearHistoryView && null != historyCheck) {
                historyCheck.setCheck(!historyCheck.getCheck());
            } else if (v == clearSearchView && null != searchCheck) {
                searchCheck.setCheck(!searchCheck.getCheck());
            } else if (v == clearCookieView && null != cookieCheck) {
                cookieCheck.setCheck(!cookieCheck.getCheck());
            }
        }
    };
}
