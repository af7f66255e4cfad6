/*
 * Schedules a prompt asking the user to rate the app in the market, counting only time the
 * activity spends in the foreground. A Timer runs EvaluateTask after delay; onPause cancels the
 * task and subtracts the elapsed time, and onResume reschedules the remainder. The task shows
 * DialogEvaluate on the UI thread. Cancelling retries later via again. OK opens the market page,
 * and the next onResume decides, from how long the user was away, whether to record the rating as
 * done in Settings. Callers forward the activity's onPause, onResume and onDestroy.
 */
package com.dratenex.browser.affairs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.theme.ThemeManager;

import com.dratenex.browser.R;

import java.util.Timer;
import java.util.TimerTask;

import belderio.CLActivity;

import belderio.CLDialog;

public class EvaluateHelper {

    private final long Time_First = 30 * 60 * 1000;
    private long Time_Again = 60 * 60 * 1000;
    private long startTime;
    /**
     * Foreground time still to wait before the prompt; it is set to 0 once the dialog is shown,
     * which stops onPause and onResume from rescheduling.
     */
    private long delay;

    /**
     * Set when OK launched the market; onPause and onResume read it to measure the time spent
     * away.
     */
    private boolean isGotoMarket;
    private long gotoMarketTime;

    /**
     * True once startServerCommand has run, so completion is stored as the server-requested rating
     * rather than the local one.
     */
    private boolean startServer;

    private Timer timer;
    private EvaluateTask task;

    private CLActivity cc;

    /**
     * A timer exists only while the local rating is not yet recorded; without one, onPause and
     * onResume skip the local prompt.
     */
    public EvaluateHelper(CLActivity cc) {
        this.cc = cc;
        if (!Settings.GetEvaluateStatus()) {
            timer = new Timer("evaluate");
            delay = Time_First;
        }
    }

    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            task = null;
        }
    }

    /**
     * Stops the pending task and charges the elapsed foreground time to delay. Example: with delay
     * 1,800,000 and a pause after 600,000 ms, 1,200,000 is left for the next onResume.
     */
    public void onPause() {
        if (timer != null && task != null && delay > 0 && !Settings.GetEvaluateStatus()) {
            task.cancel();
            task = null;
            timer.purge();

            long duration = System.currentTimeMillis() - startTime;
            if (duration > 0) {
                delay -= duration;
            }
        }

        if (timer != null && isGotoMarket) {
            gotoMarketTime = System.currentTimeMillis();
        }
    }

    public void onResume() {
        if (timer != null && task == null
                && delay > 0 && !Settings.GetEvaluateStatus()) {
            startTime = System.currentTimeMillis();
            task = new EvaluateTask();
            timer.schedule(task, delay);
        }

        if (isGotoMarket && gotoMarketTime > 0) {
            isGotoMarket = false;
            long duration = System.currentTimeMillis() - gotoMarketTime;

            // Being away 2 seconds or more counts as having visited the market: the timer is
            // dropped for good and the matching status is saved. A quicker return is treated like
            // a cancel and retried.
            if (duration >= 2000) {
                timer.cancel();
                timer = null;
                task = null;
                if (startServer) {
                    Settings.SetEvaluateServerOver();
                    FlurryAnalytics.OnEvaluateServer();
                } else {
                    Settings.SetEvaluateOver();
                    FlurryAnalytics.OnEvaluate();
                }
            } else {
                again();
            }
        }
    }

    /**
     * Acts only when no timer exists, meaning the constructor found the local rating recorded or
     * the timer was cancelled. It then starts a 30-minute countdown at once, unless the
     * server-requested rating is already recorded.
     */
    public void startServerCommand() {
        if (timer == null) {
            startServer = true;
            if (!Settings.GetEvaluateServerStatus()) {
                timer = new Timer("evaluate");
                delay = Time_First;
                startTime = System.currentTimeMillis();
                task = new EvaluateTask();
                timer.schedule(task, delay);
            }
        }
    }

    /**
     * Time_Again starts at 3,600,000, above Time_First, so the increment always trips the reset
     * and every retry waits 3,600,000 ms. The timer is recreated if an earlier cancel cleared it.
     */
    private void again() {
        ++Time_Again;
        if (Time_Again >= Time_First) {
            Time_Again = 60 * 60 * 1000;
        }
        delay = Time_Again;
        startTime = System.currentTimeMillis();
        task = new EvaluateTask();
        if (timer == null) {
            timer = new Timer("evaluate");
        }
        timer.schedule(task, delay);
    }

    /**
     * Fires on the Timer thread, so the dialog work is posted to the activity's UI thread.
     */
    private class EvaluateTask extends TimerTask {

        @Override
        public void run() {
            if (cc != null) {
                cc.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zero delay marks the prompt as shown, so lifecycle calls don't schedule
                        // it again until again sets a new delay.
                        delay = 0;
                        final DialogEvaluate evaluate = new DialogEvaluate();
                        evaluate.setListener(new DialogEvaluate.EventListener() {
                            @Override
                            public void onCancel() {
                                isGotoMarket = false;
                                again();
                            }

                            @Override
                            public void onOK() {
                                isGotoMarket = true;
                                try {
                                    Uri uri = Uri.parse("market://details?id=" + cc.getPackageName());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    cc.startActivity(intent);
                                } catch (Exception e) {
                                    // No app could open the market link, so the prompt is dropped
                                    // for this helper's lifetime without saving any status.
                                    isGotoMarket = false;
                                    timer.cancel();
                                    timer = null;
                                    task = null;
                                    return;
                                }
                            }
                        });
                        try {
                            // If showing throws, the exception is ignored and no retry is
                            // scheduled, since delay is already 0.
                            evaluate.show(cc.getSupportFragmentManager(), "evaluate");
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    public static class DialogEvaluate extends CLDialog {

        private TextView tvContent;
        private Button btnCancel;
        private Button btnOk;
        /**
         * Tells onDismiss that a button closed the dialog, so the listener is not notified twice.
         */
        private boolean dismissForButton;

        private EventListener listener;
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissForButton = true;
                dismissAllowingStateLoss();

                if (v == btnOk) {
                    if (listener != null) {
                        listener.onOK();
                    }
                } else if (v == btnCancel) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }
        };

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_evaluate, container);
            tvContent = (TextView) view.findViewById(R.id.evaluate_content);
            btnCancel = (Button) view.findViewById(R.id.evaluate_cancel);
            btnOk = (Button) view.findViewById(R.id.evaluate_ok);
            return view;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Drops the title bar and clears the window background so only the layout's own themed
            // background shows.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            View decorView = window.getDecorView();
            decorView.setBackground(null);
            return dialog;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            btnCancel.setOnClickListener(clickListener);
            btnOk.setOnClickListener(clickListener);
            onTheme();
        }

        /**
         * Any other dismissal, such as back or a touch outside, counts as a cancel and so
         * schedules a retry.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (!dismissForButton) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }


        /**
         * Needs the view from onCreateView, so it is only valid from onActivityCreated on.
         */
        public void onTheme() {
            ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
            View view = getView();
            view.setBackgroundResource(style.dialogBackground);
            tvContent.setTextColor(style.dialogTextColor);
            btnCancel.setTextColor(style.dialogSubtextColor);
            btnOk.setBackgroundResource(style.dialogButtonBackground);
            btnCancel.setBackgroundResource(style.dialogButtonBackground);
        }

        public void setListener(EventListener listener) {
            this.listener = listener;
        }

        public interface EventListener {
            public void onOK();

            public void onCancel();
        }
    }


}
