/*
 * Lets the user rename an existing favorites folder in a dialog prefilled with its current name.
 * setFolder must be called before onActivityCreated, which reads folder.name. onCreateView finds
 * the views, then onActivityCreated fills the field, wires the buttons, loads the shake animation
 * and applies the theme. Confirming checks the trimmed name and looks for a duplicate in the
 * database, writes the new name through DBModel.FavDirModel, updates the passed folder object in
 * place and notifies the callback.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;

import app.favorite.FavDir;
import app.theme.ThemeManager;
import app.util.BaseDialogFragment;
import app.util.Callback;
import app.util.ToastUtil;

public class FavDirEditDialog extends BaseDialogFragment {

    private EditText titleEdit;
    private Button okButton;
    private Button cancelButton;
    /**
     * Shared with the caller; okListener writes the new name back into this same object.
     */
    private FavDir folder;
    private Callback callback;
    private Animation shakeAnimation;

    public void setFolder(FavDir folder) { this.folder = folder; }

    public void setCallback(Callback callback) { this.callback = callback; }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleEdit.setText(folder.name);
        // Puts the cursor after the prefilled name.
        titleEdit.setSelection(titleEdit.getText().length());

        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);

        // Loaded once and reused for each rejected input.
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.editor_shake);
        onTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackground(null);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_fav_dir, container);

        titleEdit = view.findViewById(R.id.fav_editor_title);
        okButton = view.findViewById(R.id.fav_editor_ok);
        cancelButton = view.findViewById(R.id.fav_editor_cancel);

        return view;
    }

    public void onTheme() {
        ThemeManager.ThemeStyle t = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        View container = getView();
        container.setBackgroundResource(t.dialogBackground);
        TextView titleText = container.findViewById(R.id.head_title);
        titleText.setTextColor(t.dialogTextColor);
        titleEdit.setHintTextColor(t.dialogHintColor);
        titleEdit.setTextColor(t.dialogEditTextColor);
        okButton.setTextColor(t.dialogSubtextColor);
        cancelButton.setTextColor(t.dialogSubtextColor);
        okButton.setBackgroundResource(t.dialogButtonBackground);
        cancelButton.setBackgroundResource(t.dialogButtonBackground);
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
        }
    };

    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String title = titleEdit.getText().toString().trim();
            // An unchanged name closes the dialog without a database check, so keeping the current
            // name never triggers the duplicate-name error.
            if (title.equals(folder.name)) {
                dismissAllowingStateLoss();
                return;
            }

            // Trimming first means a name of only spaces counts as empty; the field shakes and a
            // toast explains, leaving the dialog open.
            if (TextUtils.isEmpty(title)) {
                titleEdit.startAnimation(shakeAnimation);
                ToastUtil.show2(v.getContext(), v.getContext().getString(R.string.str_name_not_empty), true);
                return;
            }
            final DBModel.FavDirModel favDirModel = new DBModel.FavDirModel();

            // A title already used by another folder is rejected the same way, and the dialog
            // stays open for another try.
            if (favDirModel.isExists(title)) {
                titleEdit.startAnimation(shakeAnimation);
                ToastUtil.show2(getActivity(), v.getContext().getString(R.string.str_name_exist), true);
                return;
            }

            // A fresh FavDir carrying only the id and the new name is passed to update, and the
            // caller's folder is changed only after update returns.
            FavDir newFolder = new FavDir();
            newFolder.id = folder.id;
            newFolder.name = title;

            if (!favDirModel.update(newFolder)) {
                ToastUtil.show2(getActivity(), v.getContext().getString(R.string.str_edit_failed), true);
            }
            folder.name = newFolder.name;
            // The callback is optional; without one, the rename still happens and the dialog
            // closes.
            if (null != callback) {
                callback.onCallback();
            }
            dismissAllowingStateLoss();
        }
    };
}
