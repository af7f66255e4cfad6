/*
 * Stand-in for androidx.viewbinding:viewbinding (Google Maven only, not served here): the
 * interface that the generated binding classes in com.dratenex.browser.databinding implement.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
