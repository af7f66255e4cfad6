/*
 * Lets the user add a new quick-access entry or edit an existing one as a name and URL pair, saved
 * through DBModel.QuickModel. Callers pass the item to edit with setFavorite, or leave it null for
 * add mode, and set a PickerListener before showing. onCreateView finds the views, and
 * onActivityCreated fills them and hooks up the buttons. The OK handler normalizes and checks the
 * input, rejects duplicate URLs, writes to the database, reports the stored item through the
 * callback and then dismisses.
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

import androidx.annotation.NonNull;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;

import app.model.QuickItem;
import app.theme.ThemeManager;
import app.util.BaseDialogFragment;
import app.util.CommonUtil;
import app.util.ToastUtil;

public class QuickEditorDialog extends BaseDialogFragment {
    private EditText nameInput;
    private EditText urlInput;
    private TextView title;


    private Button cancelButton;
    private Button okButton;
    private Animation shakeAnimation;

    /**
     * Set in onActivityCreated from whether favorite was null; chooses between insert and update
     * in okClickListener.
     */
    private boolean isNewFavorite;
    /**
     * Item being edited; in add mode it is replaced by the item returned from insert, which is
     * null when the insert failed.
     */
    private QuickItem favorite;
    private PickerListener callback;

    public interface PickerListener {
        public void onFavoriteAdded(QuickItem favorite);
        public void onFavoriteUpdated(QuickItem favorite);
    }

    public QuickEditorDialog() {
    }

    /**
     * Must be called before onActivityCreated to take effect; leaving it null opens the dialog in
     * add mode.
     */
    public void setFavorite(QuickItem favorite) {
        this.favorite = favorite;
    }

    public void setCallback(PickerListener callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null == favorite) {
            isNewFavorite = true;
            title.setText(getActivity().getString(R.string.str_add_new_fast));
            nameInput.setText("");
            urlInput.setText("");
        }
        else {
            isNewFavorite = false;
            title.setText(getActivity().getString(R.string.str_edit_fast));
            nameInput.setText(favorite.name);
            urlInput.setText(favorite.url);
        }

        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        // Loaded here and played on the URL field when that field is left empty.
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.editor_shake);

        onTheme();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackground(null);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.editor_quick, container);
        title = (TextView) rootView.findViewById(R.id.quick_add_edit_title);
        nameInput = (EditText) rootView.findViewById(R.id.quick_editor_title);
        urlInput = (EditText) rootView.findViewById(R.id.quick_editor_url);
        cancelButton = (Button) rootView.findViewById(R.id.quick_editor_cancel);
        okButton = (Button) rootView.findViewById(R.id.quick_editor_ok);
        return rootView;
    }


    public void onTheme() {
        ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        getView().setBackgroundResource(style.dialogBackground);
        title.setTextColor(style.dialogTextColor);
        nameInput.setHintTextColor(style.dialogButtonTextColor);
        nameInput.setTextColor(style.dialogHintColor);
        urlInput.setHintTextColor(style.dialogButtonTextColor);
        urlInput.setTextColor(style.dialogHintColor);
        okButton.setTextColor(style.dialogSubtextColor);
        cancelButton.setTextColor(style.dialogSubtextColor);
        okButton.setBackgroundResource(style.dialogButtonBackground);
        cancelButton.setBackgroundResource(style.dialogButtonBackground);
    }

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both inputs are trimmed, so entries made only of whitespace count as empty.
            String _name = getNameInput(QuickEditorDialog.this).getText().toString().trim();
            String _url = getUrlInput(QuickEditorDialog.this).getText().toString().trim();

            // 未发生改动
            if (!isNewFavorite(QuickEditorDialog.this)
                    && TextUtils.equals(getFavorite(QuickEditorDialog.this).name, _name)
                    && TextUtils.equals(getFavorite(QuickEditorDialog.this).url, _url)) {
                // The comparison uses the trimmed input before any scheme is added, so only an
                // exact match with the stored values skips the save.
                dismissAllowingStateLoss();
                return;
            }

            // An empty name is replaced by a default label rather than rejected, while an empty
            // URL keeps the dialog open.
            if (TextUtils.isEmpty(_name)) {
                _name = getActivity().getResources().getString(R.string.str_noname);
            }

            if (TextUtils.isEmpty(_url)) {
                getUrlInput(QuickEditorDialog.this).startAnimation(getShakeAnimation(QuickEditorDialog.this));
                ToastUtil.show2(view.getContext(), view.getContext().getString(R.string.str_add_favorite_not_empty), true);
                return;
            }

            // The scheme is ensured before validation and before the duplicate check, so the
            // database lookup sees the same form that gets stored.
            _url = CommonUtil.ensureHttpScheme(_url);

            if (!CommonUtil.isWebUrl(_url)) {
                ToastUtil.show2(view.getContext(), view.getContext().getString(R.string.str_add_favorite_input_url_invalid), true);
                return;
            }
            DBModel.QuickModel quickModel = new DBModel.QuickModel();

            if(isNewFavorite(QuickEditorDialog.this)) {
                // 添加新书签
                if (quickModel.isExists(_url)) {
                    // The normalized URL is written back so the user sees the form that matched
                    // the existing entry.
                    getUrlInput(QuickEditorDialog.this).setText(_url);
                    ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_add_favorite_url_exist), true);
                    return;
                }

                String iconUrl = CommonUtil.getScheme2(_url)+"://"+CommonUtil.getHost2(_url) + "/favicon.ico";
                // The insert result replaces favorite, so a null result takes the failure branch
                // below.
                assignFavorite(QuickEditorDialog.this,quickModel.insert(_name, _url,iconUrl));
                if (null != getFavorite(QuickEditorDialog.this)) {
                    if (null != getCallback(QuickEditorDialog.this)) {
                        getCallback(QuickEditorDialog.this).onFavoriteAdded(getFavorite(QuickEditorDialog.this));

                    }
                    FlurryAnalytics.OnQuick("add");
                }
                else {
                    ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_add_failed), true);
                }

                // The dialog closes after an add attempt whether or not the insert succeeded.
                dismissAllowingStateLoss();
                return;
            }


            // When the URL is unchanged, the duplicate check is skipped, since it would otherwise
            // match this very entry.
            if (!_url.equals(getFavorite(QuickEditorDialog.this).url)) {
                // url发生了变化，需要判断与数据库已存在的书签是否重复
                boolean isExists = quickModel.isExists(_url);
                if (isExists) {
                    getUrlInput(QuickEditorDialog.this).setText(_url);
                    ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_add_favorite_url_exist), true);
                    return;
                }
            }

            QuickItem item = new QuickItem();
            item.id = getFavorite(QuickEditorDialog.this).id;
            item.name = _name;
            item.url = _url;
            // In edit mode the icon URL always uses the http scheme, whatever scheme the entered
            // URL has.
            item.iconUrl = "http://"+CommonUtil.getHost2(_url)+"/favicon.ico";
            Boolean updated = quickModel.update(item);
            // update returns a boxed Boolean; null is treated as failure, just like false.
            if (null != updated && updated) {
                // The held item is updated in place, so the object passed to onFavoriteUpdated
                // carries the new values.
                getFavorite(QuickEditorDialog.this).name = item.name;
                getFavorite(QuickEditorDialog.this).url = item.url;
                getFavorite(QuickEditorDialog.this).iconUrl = item.iconUrl;
                if (null != getCallback(QuickEditorDialog.this)) {

                    getCallback(QuickEditorDialog.this).onFavoriteUpdated(getFavorite(QuickEditorDialog.this));
                }

                FlurryAnalytics.OnQuick("edit");
            }
            else {
                ToastUtil.show2(getActivity(), getActivity().getString(R.string.str_edit_failed), true);
            }

            dismissAllowingStateLoss();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancel closes without saving anything or calling the callback.
            dismissAllowingStateLoss();
        }
    };

    /**
     * Static accessors that let the anonymous click listeners reach the dialog's private fields.
     */
    private static PickerListener getCallback(QuickEditorDialog dialog) {
        return dialog.callback;
    }

    private static QuickItem getFavorite(QuickEditorDialog dialog) {
        return dialog.favorite;
    }

    private static EditText getNameInput(QuickEditorDialog dialog) {
        return dialog.nameInput;
    }

    private static EditText getUrlInput(QuickEditorDialog dialog) {
        return dialog.urlInput;
    }

    private static Animation getShakeAnimation(QuickEditorDialog dialog) {
        return dialog.shakeAnimation;
    }

    private static boolean isNewFavorite(QuickEditorDialog dialog) {
        return dialog.isNewFavorite;
    }

    private static void assignFavorite(QuickEditorDialog dialog, QuickItem favorite){
        dialog.favorite=favorite;
    }
}
