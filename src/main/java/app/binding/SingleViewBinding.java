/*
 * Wraps a layout whose only bound view is its LinearLayout root, so bind just checks for null and
 * casts.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class SingleViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private SingleViewBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SingleViewBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced at runtime, so this check catches null explicitly; a root that
        // is not a LinearLayout still fails at the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new SingleViewBinding((LinearLayout) rootView);
    }
}
