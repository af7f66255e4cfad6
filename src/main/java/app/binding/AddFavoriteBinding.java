/*
 * Holds typed references to the views of the add_favorite layout so callers can reach each one
 * without repeating lookups. Both inflate overloads end in bind, and a caller that already has an
 * inflated root can call bind directly. bind looks up each required id under the root in a fixed
 * order and throws at the first lookup that yields null, naming that id. Only when every lookup
 * succeeds is an instance built. The root must be a LinearLayout, and it is stored both as the
 * private root and as the public container field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;

import util.ViewFinder;

public final class AddFavoriteBinding {
    /**
     * The same object as container, exposed only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final EditText titleEditor;

    @NonNull
    public final EditText urlEditor;

    @NonNull
    public final RecyclerView favList;

    @NonNull
    public final ImageView submitButton;

    @NonNull
    public final View headDivider;

    @NonNull
    public final TextView headTitle;

    @NonNull
    public final FrameLayout headerContainer;

    @NonNull
    public final LinearLayout container;

    /**
     * Private so that instances come only from bind, which has already checked every argument for
     * null.
     */
    private AddFavoriteBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
        @NonNull EditText titleEditor, @NonNull EditText urlEditor, @NonNull RecyclerView favList,
        @NonNull ImageView submitButton, @NonNull View headDivider, @NonNull TextView headTitle,
        @NonNull FrameLayout headerContainer, @NonNull LinearLayout container) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.titleEditor = titleEditor;
        this.urlEditor = urlEditor;
        this.favList = favList;
        this.submitButton = submitButton;
        this.headDivider = headDivider;
        this.headTitle = headTitle;
        this.headerContainer = headerContainer;
        this.container = container;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AddFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing no parent means the root gets no layout params from a parent and is attached
        // nowhere, so the caller must add it to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AddFavoriteBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only so the inflater can build matching layout params, and attaching
        // is left to the explicit addView below. With attachToParent true, parent must therefore
        // be non-null.
        View root = inflater.inflate(R.layout.add_favorite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AddFavoriteBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // A failed lookup breaks out of this labeled block, which skips the return and falls
        // through to the throw. For example, if add_fav_editor_url is absent, the back button and
        // title lookups pass and id still holds the url editor's id when the message is built.
        missingId: {
            id = R.id.add_fav_back;
            ImageView backButton = ViewFinder.findView(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.add_fav_editor_title;
            EditText titleEditor = ViewFinder.findView(rootView, id);
            if (titleEditor == null) {
                break missingId;
            }

            id = R.id.add_fav_editor_url;
            EditText urlEditor = ViewFinder.findView(rootView, id);
            if (urlEditor == null) {
                break missingId;
            }

            id = R.id.add_fav_list;
            RecyclerView favList = ViewFinder.findView(rootView, id);
            if (favList == null) {
                break missingId;
            }

            id = R.id.add_fav_submit;
            ImageView submitButton = ViewFinder.findView(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = R.id.head_div;
            View headDivider = ViewFinder.findView(rootView, id);
            if (headDivider == null) {
                break missingId;
            }

            id = R.id.head_title;
            TextView headTitle = ViewFinder.findView(rootView, id);
            if (headTitle == null) {
                break missingId;
            }

            id = R.id.header_container;
            FrameLayout headerContainer = ViewFinder.findView(rootView, id);
            if (headerContainer == null) {
                break missingId;
            }

            // The container is the root itself, so this cast, like the one in the constructor
            // call, throws ClassCastException when the layout's root is not a LinearLayout.
            LinearLayout container = (LinearLayout) rootView;

            return new AddFavoriteBinding((LinearLayout) rootView, backButton, titleEditor, urlEditor,
                favList, submitButton, headDivider, headTitle, headerContainer, container);
        }
        // getResourceName turns the last id tried into its package:type/entry form, so the message
        // names the exact view that was missing rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
