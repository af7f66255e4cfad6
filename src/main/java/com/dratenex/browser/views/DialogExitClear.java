/*
 * Shows a bottom-anchored exit dialog where the user ticks which of history, search records and
 * cookies to erase before confirming. Each row's click toggles its own check box, and direct touch
 * on the boxes is switched off, so the rows are how the boxes change. On OK the dialog dismisses,
 * erases each ticked category, then calls onConfirm. Cancel dismisses and calls onCancel without
 * erasing anything. setMsgWithCallback supplies the message and callback, and erasing happens only
 * when a callback was given.
 */
package com.dratenex.browser.views;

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
import com.dratenex.browser.affairs.bus.ThemeBus;

import belderio.CLDialog;
import belderio.widget.CLCheckBox;

public class DialogExitClear extends CLDialog {
    private Button btnCancel;
    private Button btnOK;
    private TextView tvMsg;

    /**
     * The row views that take the taps; each one toggles the matching check box.
     */
    protected View btnHistory,btnSearch,btnCookie;
    protected CLCheckBox check_history,check_search,check_cookie;

    private String message;
    private ConfirmEvent cber;
    /**
     * Created in onActivityCreated, which is also where OK is wired, so they exist before OK can
     * be pressed.
     */
    private DBModel.HistoryModel modelHistory;
    private DBModel.SearchModel modelSearch;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vAll =  inflater.inflate(R.layout.dialog_exit_clean_confirm,container);
        btnCancel = (Button)vAll.findViewById(R.id.dialog_confirm_cancel);
        btnOK = (Button)vAll.findViewById(R.id.dialog_confirm_ok);
        tvMsg = (TextView)vAll.findViewById(R.id.dialog_confirm_title);
        btnHistory=(View)vAll.findViewById(R.id.btn_clear_history);
        btnSearch=(View)vAll.findViewById(R.id.btn_clear_search);
        btnCookie=(View)vAll.findViewById(R.id.btn_clear_cookie);
        btnHistory.setOnClickListener(listenerClick);
        btnSearch.setOnClickListener(listenerClick);
        btnCookie.setOnClickListener(listenerClick);
        check_history=(CLCheckBox)vAll.findViewById(R.id.btn_clear_history_check);
        check_search=(CLCheckBox)vAll.findViewById(R.id.btn_clear_search_check);
        check_cookie=(CLCheckBox)vAll.findViewById(R.id.btn_clear_cookie_check);
        // Touches on the boxes themselves are disabled, so each row's listener is what flips them.
        check_history.setAllowTouch(false);
        check_search.setAllowTouch(false);
        check_cookie.setAllowTouch(false);

        return vAll;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnCancel.setOnClickListener(listenerCancel);
        btnOK.setOnClickListener(listenerOK);
        // Applies the text stored before the view existed; later calls to setMsgWithCallback set
        // tvMsg directly.
        tvMsg.setText(message);
        modelHistory=new DBModel.HistoryModel();
        modelSearch=new DBModel.SearchModel();
        onTheme();
    }
    public void onTheme() {
        ThemeBus.ThemeEntity entity= ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        // Requires the view to exist; the three row labels use the general text color rather than
        // the dialog text color.
        getView().setBackgroundResource(entity.dialogBgRes);
        tvMsg.setTextColor(entity.dialogTextColor);
        btnOK.setTextColor(entity.dialogBtnColor);
        btnCancel.setTextColor(entity.dialogBtnColor);
        btnOK.setBackgroundResource(entity.dialogBtnBgRes);
        btnCancel.setBackgroundResource(entity.dialogBtnBgRes);
        ((TextView)getView().findViewById(R.id.btn_clear_history_text)).setTextColor(entity.textColor);
        ((TextView)getView().findViewById(R.id.btn_clear_search_text)).setTextColor(entity.textColor);
        ((TextView)getView().findViewById(R.id.btn_clear_cookies_text)).setTextColor(entity.textColor);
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

    public void setMsgWithCallback(String msg,ConfirmEvent ce){
        message=msg;
        // Updates the view at once only if it has already been built; otherwise onActivityCreated
        // picks up message.
        if(tvMsg!=null) tvMsg.setText(message);
        cber=ce;
    }

    private View.OnClickListener listenerCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogExitClear.this.dismissAllowingStateLoss();
            if (cber != null)
                cber.onCancel();

        }
    };
    private View.OnClickListener listenerOK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogExitClear.this.dismissAllowingStateLoss();
            // All erasing sits inside this check, so with no callback OK only dismisses the
            // dialog.
            if (cber != null){
                // Each category is checked on its own, so any mix of the three can be cleared,
                // including none.
                if(check_history!=null&&check_history.getCheck()) modelHistory.clear();
                if(check_search!=null&&check_search.getCheck()) modelSearch.clear();
                if(check_cookie!=null&&check_cookie.getCheck()){
                    CookieManager cman=CookieManager.getInstance();
                    // With a null callback there is no notice when removal finishes; flush then
                    // asks the cookie store to write its state to storage.
                    cman.removeAllCookies(null);
                    cman.flush();
                }
                // Called after the clear calls for the ticked categories have been issued.
                cber.onConfirm();
            }

        }
    };

    private View.OnClickListener listenerClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped row is matched by reference and its box is inverted; taps on any other
            // view do nothing.
            if(view==btnHistory&&check_history!=null){
                check_history.setCheck(!check_history.getCheck());
            }else if(view==btnSearch&&check_search!=null){
                check_search.setCheck(!check_search.getCheck());
            }else if(view==btnCookie&&check_cookie!=null){
                check_cookie.setCheck(!check_cookie.getCheck());
            }
        }
    };

    public interface  ConfirmEvent{
        void onConfirm();
        void onCancel();
    }
}
