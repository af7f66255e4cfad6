/*
 * Shows a seek bar for the saved font size with a percentage label, and saves each new position to
 * Settings as it moves. Positions 0 to 20 map to 50% through 150% in 5% steps, so position 10
 * reads 100%. onCreateView builds the label text, onActivityCreated puts it on the title once the
 * view exists, and the listener receives the raw position.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;

import app.theme.ThemeManager;
import app.theme.ThemeManager.ThemeStyle;
import app.util.BaseDialogFragment;

public class FontSizeDialog extends BaseDialogFragment {
    private TextView titleView;
    private SeekBar seekBar;
    private FontSizeListener listener;
    private String sizeText;

    public FontSizeDialog() {
        super();
    }

    public void setListener(FontSizeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (titleView != null) {
            this.titleView.setText(this.sizeText);
        }
        // 设置主题
        this.onTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackground(null);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Sets the dim behind the dialog window to 0.4.
        dialog.getWindow().getAttributes().dimAmount = 0.4f;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_font_size, container);
        this.titleView = (TextView) view.findViewById(R.id.dialog_font_title);
        this.seekBar = (SeekBar) view.findViewById(R.id.dialog_font_seekbar);
        // The range 0 to 20 matches the label formula of 50 plus 5 per step, in percent.
        this.seekBar.setMax(20);
        int fontSize = Settings.GetFontSize();
        this.sizeText = (50 + fontSize * 5) + "%";
        // The starting position is set before the change listener is attached, so opening the
        // dialog neither writes the setting nor notifies the listener.
        this.seekBar.setProgress(fontSize);
        // 滑动监听
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The size is saved and shown even without a listener, as in a dialog that the
                // system recreated.
                Settings.SetFontSize(progress);
                if (titleView != null) {
                    // The label is rebuilt from the value read back from Settings, not directly
                    // from progress.
                    int fontSize = Settings.GetFontSize();
                    sizeText = (50 + fontSize * 5) + "%";
                    titleView.setText(sizeText);
                }
                if (listener != null) {
                    // The listener receives the seek position, 0 to 20, not the percentage.
                    listener.onFontSizeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return view;
    }

    public void onTheme() {
        ThemeStyle theme = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        // Uses the theme's wait-dialog drawable as this dialog's background; getView() must
        // already exist.
        getView().setBackgroundResource(theme.dialogWaitDrawable);
    }

    public interface FontSizeListener {
        // 当字体大小有变化时
        void onFontSizeChanged(int textZoom);
    }
}
