/*
 * Shows a seek bar for font size, where progress 0 to 20 maps to 50% through 150% in steps of 5%.
 * The bar starts at the value stored in Settings, and each move saves the new value, updates the
 * percentage label and, if a callback is set, calls the Eventer.
 */
package com.dratenex.browser.views;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.bus.ThemeBus;

import belderio.CLDialog;

public class DialogFontSize extends CLDialog {
    private TextView tvMsg;
    private SeekBar seekBar;
    private String message;

    public interface Eventer{
        void onPositonChanger(int position);
    }

    private Eventer event;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dialog can be cancelled
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_font_size,container);
        tvMsg = view.findViewById(R.id.dialog_font_title);
        seekBar = view.findViewById(R.id.dialog_font_seekbar);
        // Progress 10 reads as 50 + 50 = 100%, because the int sum is formed before "%" is
        // appended.
        seekBar.setMax(20);
        int p = Settings.GetFontSize();
        message = 50 + (p * 5) + "%";
        seekBar.setProgress(p);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The size is saved and shown even without a callback, as in a dialog that the
                // system recreated.
                Settings.SetFontSize(i);
                if (tvMsg != null){
                    // The label reads the value back from Settings instead of using i, so it shows
                    // what was actually stored.
                    int p = Settings.GetFontSize();
                    message = 50 + (p * 5) + "%";
                    tvMsg.setText(message);
                }
                if (event != null)
                    event.onPositonChanger(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Puts the percentage prepared in onCreateView on the label once the dialog is set up.
        if (tvMsg != null) {
            tvMsg.setText(message);
        }
        onTheme();
    }

    public void onTheme(){
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        // Only the background is themed, using the wait-dialog resource; the title keeps the
        // layout's own colors.
        getView().setBackgroundResource(theme.dialogWaitBgRes);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().getDecorView().setBackground(null);
        d.getWindow().setGravity(Gravity.CENTER);
        // Centers the dialog and dims the content behind it by 0.4. The cleared decor background
        // leaves only the layout's themed background visible.
        d.getWindow().getAttributes().dimAmount = 0.4f;
        return d;
    }

    public boolean isShow(){
        return getDialog().isShowing();
    }

    public void setSeekbarCallback(Eventer evt){
        event = evt;
    }

    /**
     *
     * @param msg empty will hide
     */
    public void setMessage(String msg){
        message = msg;
        // Before the view exists, only the field changes.
        if (tvMsg != null){
            if (TextUtils.isEmpty(msg)){
                tvMsg.setVisibility(View.GONE);
            }else {
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setText(message);
            }
        }
    }

}
