package belderio;

import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs: a DialogFragment whose window spans the screen's width; subclasses
 * give the view, position and animation.
 */
public class CLDialog extends DialogFragment {
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // This is set in onStart because the window exists only once the dialog is created.
            // The height wraps the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
