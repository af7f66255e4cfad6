package belderio.widget.KProgressHUD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.dratenex.browser.R;
import com.dratenex.browser.databinding.KprogresshudHudBinding;

import belderio.widget.CLWait;

/**
 * Modal progress HUD: the kprogresshud_hud layout, with a spinner in its container, shown in a
 * borderless Dialog over the given (Activity) context. Build once, then show()/dismiss() as often
 * as needed.
 */
public class KProgressHUD {
    public enum Style {
        /** an endless spinner, no progress value */
        SPIN_INDETERMINATE
    }

    private final Context context;
    /**
     * Only one style exists, so this value does not change what is built.
     */
    private Style style = Style.SPIN_INDETERMINATE;
    private boolean cancellable = true;
    private Dialog dialog;

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    /** false: the back key and a touch outside do not close the HUD. */
    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        // This updates a HUD that is already built; show() applies the flag again anyway.
        if (dialog != null) {
            dialog.setCancelable(cancellable);
        }
        return this;
    }

    public KProgressHUD show() {
        // Repeated show() calls on a visible HUD do nothing.
        if (isShowing())
            return this;
        // A Dialog needs a live window; a finishing Activity would throw on show().
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))
            return this;
        // The dialog and its inflated content are built on first show and then reused.
        if (dialog == null)
            dialog = buildDialog();
        // Applied on each show, because setCancellable may run before the dialog exists.
        dialog.setCancelable(cancellable);
        // Touch-outside cancelling is only set here, so a later setCancellable takes effect for it
        // at the next show.
        dialog.setCanceledOnTouchOutside(cancellable);
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (!isShowing())
            return;
        // Only IllegalArgumentException is swallowed; the dialog may stay referenced but is no
        // longer shown.
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the window of its Activity is already gone
        }
    }

    private Dialog buildDialog() {
        Dialog dlg = new Dialog(context);
        // requestWindowFeature must come before setContentView, or the dialog throws.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        KprogresshudHudBinding binding = KprogresshudHudBinding.inflate(LayoutInflater.from(context));
        float d = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * d);
        // 16 dp of padding around the spinner, inside the rounded background.
        binding.getRoot().setPadding(pad, pad, pad, pad);
        binding.container.addView(createIndicator(d));
        // No label texts are set by the callers: the empty lines are hidden.
        binding.label.setVisibility(View.GONE);
        binding.detailsLabel.setVisibility(View.GONE);
        dlg.setContentView(binding.getRoot(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = dlg.getWindow();
        if (window != null) {
            // A transparent window with no dimming shows only the rounded layout and leaves the
            // screen behind undarkened.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        return dlg;
    }

    private View createIndicator(float density) {
        // SPIN_INDETERMINATE is the only style.
        CLWait spinner = new CLWait(context);
        spinner.setColor(ContextCompat.getColor(context, R.color.kprogresshud_grey_color));
        // A 40 dp square, centred in the container.
        int size = (int) (40 * density);
        spinner.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return spinner;
    }
}
