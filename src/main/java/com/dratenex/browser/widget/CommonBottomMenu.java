/*
 * Builds a menu dialog anchored at the bottom of the screen from a vertical LinearLayout, which
 * callers fill with items before showing it. Text items store a string id in their tag; tapping
 * one passes that id to the Eventer and closes the dialog. The dialog is created on the first
 * showDialog call and uses llRoot as its content view.
 */
package com.dratenex.browser.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.browser.R;

import belderio.CL;
import belderio.CLController;

public class CommonBottomMenu {
    private Activity cc;
    private Eventer eventer;
    private LinearLayout llRoot;
    private Dialoger dialog;
    public CommonBottomMenu(Activity context, Eventer e) {
        cc = context;
        eventer = e;
        llRoot = new LinearLayout(cc);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        llRoot.setBackgroundColor(0xFFF1F1F1);
    }

    /**
     * Each item is a 48dp-high tappable row with centered grey text and a 1px divider. Duplicating
     * the parent's state lets the text follow the row's pressed state.
     */
    private View getCommonMenuItem(String txt) {
        FrameLayout fl = new FrameLayout(cc);
        fl.setClickable(true);
        fl.setLayoutParams(CL.GetLP(
            LinearLayout.LayoutParams.MATCH_PARENT,
            CL.DipToPix(cc, 48)
        ));

        TextView tv = CLController.GetTextView(cc, CL.GetFLLP(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER,
            0, 0, 0, 0
        ), txt, 0xFF333333, 14, null);
        tv.setDuplicateParentStateEnabled(true);
        fl.addView(tv);

        View div = CLController.GetDivider(cc, CL.GetLP(
            LinearLayout.LayoutParams.MATCH_PARENT,
            1
        ), 0xFF888888);
        fl.addView(div);
        fl.setOnClickListener(listenerClick);
        return fl;
    }

    public void addCommonMenuItem(String id, String txt) {
        View v = getCommonMenuItem(txt);
        v.setTag(id);
        llRoot.addView(v);
    }

    /**
     * The cancel row only closes the dialog: it has no tag, and its own click listener replaces
     * listenerClick, so the Eventer is never called.
     */
    public void addCommonCancelItem() {
        String txt = cc.getString(R.string.str_cancel);
        View v = getCommonMenuItem(txt);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonBottomMenu.this.dialog.dismiss();
            }
        });
        llRoot.addView(v);
    }

    /**
     * The id goes into the tag, but no click listener is attached, so taps are handled only by
     * whatever listener the view already has.
     */
    public void addCustomMenuItem(String id, View v) {
        v.setTag(id);
        v.setLayoutParams(CL.GetLLLP(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            0, 0, 0, 0, 0
        ));
        llRoot.addView(v);
    }

    public void addCustomMenuItem(View v) {
        v.setLayoutParams(CL.GetLLLP(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            0, 0, 0, 0, 0
        ));
        llRoot.addView(v);
    }

    public void showDialog() {
        // The same dialog and llRoot are reused on every call, so items added after the first show
        // still appear in it.
        if (dialog == null) {
            dialog = new Dialoger(cc);
        }
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private View.OnClickListener listenerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            // A view without a String tag fires no callback, but the dialog is still closed.
            if (obj != null && (obj instanceof String) && eventer != null) {
                eventer.onClick((String) obj);
            }
            dialog.dismiss();
        }
    };

    public interface Eventer {
        public void onClick(String id);
    }

    private class Dialoger extends Dialog {
        public Dialoger(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The window feature is requested before setContentView, as Android requires.
            getWindow().requestFeature(1);
            setContentView(llRoot);
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Wrap-content size, bottom gravity and a 0.6 dim behind make the menu a sheet
            // attached to the bottom edge.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = 0.6F;
            window.setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setWindowAnimations(R.style.pop_from_bottom);
            // A transparent background and zero padding on the decor view let llRoot's own
            // background reach the window edges.
            getWindow().getDecorView().setBackgroundColor(0);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
        }
    }
}
