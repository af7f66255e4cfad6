/*
 * Wraps the five views of an editor layout rooted in a LinearLayout: a URL field, a close icon, a
 * title and cancel and OK buttons. There are no inflate methods, so the caller inflates the layout
 * itself and passes the root to bind. bind checks each id in turn and throws at the first one
 * missing.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dratenex.browser.R;

import util.ViewFinder;

public final class QuickEditorBinding {
    /**
     * Returned by getRoot; here it is not duplicated into a container field.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText urlEditor;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final Button okButton;

    /**
     * Private; bind is the sole path, and it has already rejected null views.
     */
    private QuickEditorBinding(@NonNull LinearLayout rootView, @NonNull EditText urlEditor,
        @NonNull ImageView closeButton, @NonNull TextView titleText, @NonNull Button cancelButton,
        @NonNull Button okButton) {
        this.rootView = rootView;
        this.urlEditor = urlEditor;
        this.closeButton = closeButton;
        this.titleText = titleText;
        this.cancelButton = cancelButton;
        this.okButton = okButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static QuickEditorBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // A break leaves the block with id naming the failed lookup. For example, if
        // quick_editor_ok is absent, the four earlier lookups pass and the error names
        // quick_editor_ok.
        missingId: {
            id = R.id.custom_rule_editor_url;
            EditText urlEditor = ViewFinder.findView(rootView, id);
            if (urlEditor == null) {
                break missingId;
            }

            id = R.id.image_close;
            ImageView closeButton = ViewFinder.findView(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.quick_add_edit_title;
            TextView titleText = ViewFinder.findView(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.quick_editor_cancel;
            Button cancelButton = ViewFinder.findView(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.quick_editor_ok;
            Button okButton = ViewFinder.findView(rootView, id);
            if (okButton == null) {
                break missingId;
            }

            // The root is cast only here, after all lookups, so a wrong root type surfaces as
            // ClassCastException only when every id was found.
            return new QuickEditorBinding((LinearLayout) rootView, urlEditor, closeButton, titleText,
                cancelButton, okButton);
        }
        // Resolves the integer id to its resource name so the error message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
