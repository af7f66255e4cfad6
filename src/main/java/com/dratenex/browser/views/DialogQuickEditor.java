/*
 * Shows a dialog for adding or editing a quick-start entry with a title and a URL, validates the
 * input and saves it through DBModel.QuickModel before reporting to an Eventer. setEditData
 * chooses the mode: a null entity at onActivityCreated means add, and otherwise the fields are
 * prefilled for editing. onCreateView inflates and finds the views, and onActivityCreated fills
 * them, wires the buttons and applies the theme. The OK listener does the trimming, validation,
 * duplicate checks and the insert or update.
 */
package com.dratenex.browser.views;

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
import androidx.annotation.Nullable;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.entities.QuickStartEntity;

import belderio.CLDialog;
import belderio.CLToast;
import app.util.CommonUtil;

public class DialogQuickEditor extends CLDialog {
    public interface Eventer {
        void onAdd(QuickStartEntity entity);

        void onEdit(QuickStartEntity entity);
    }

    private TextView tvTitle;
    private EditText etTitle;
    private EditText etUrl;
    private Button btnOk;
    private Button btnCancel;

    /**
     * Fixed once in onActivityCreated; the OK listener branches on it.
     */
    private boolean isAdd;
    /**
     * In edit mode this is the caller's object, updated in place on success. In add mode it stays
     * null until insert returns the new entry.
     */
    private QuickStartEntity entity;
    private Eventer cber;
    private Animation animShake;

    /**
     * Only takes effect if called before onActivityCreated; passing null or never calling it
     * selects add mode.
     */
    public void setEditData(QuickStartEntity qe) {
        this.entity = qe;
    }

    /**
     * Read when OK is clicked, so it may be set at any time before that; null skips the callbacks.
     */
    public void setEventListener(Eventer eventListener) {
        this.cber = eventListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_quick, container);
        tvTitle = view.findViewById(R.id.quick_add_edit_title);
        etTitle = view.findViewById(R.id.quick_editor_title);
        etUrl = view.findViewById(R.id.quick_editor_url);
        btnCancel = view.findViewById(R.id.quick_editor_cancel);
        btnOk = view.findViewById(R.id.quick_editor_ok);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null == entity) {
            isAdd = true;
            tvTitle.setText(getActivity().getString(R.string.str_add_new_fast));
            etTitle.setText("");
            etUrl.setText("");
        } else {
            isAdd = false;
            tvTitle.setText(getActivity().getString(R.string.str_edit_fast));
            etTitle.setText(entity.title);
            etUrl.setText(entity.url);
        }

        btnOk.setOnClickListener(listenerBtnOk);
        btnCancel.setOnClickListener(listenerBtnCancel);

        // Loaded here and played on the URL field when the URL is left empty.
        animShake = AnimationUtils.loadAnimation(getActivity(), R.anim.editor_shake);

        onTheme();
    }

    public void onTheme() {
        ThemeBus.ThemeEntity entity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        // The themed background goes on the content view, while onCreateDialog clears the window's
        // decor background.
        getView().setBackgroundResource(entity.dialogBgRes);
        tvTitle.setTextColor(entity.dialogTextColor);
        etTitle.setHintTextColor(entity.dialogEtHintColor);
        etTitle.setTextColor(entity.dialogEtColor);
        etUrl.setHintTextColor(entity.dialogEtHintColor);
        etUrl.setTextColor(entity.dialogEtColor);
        btnOk.setTextColor(entity.dialogBtnColor);
        btnCancel.setTextColor(entity.dialogBtnColor);
        btnOk.setBackgroundResource(entity.dialogBtnBgRes);
        btnCancel.setBackgroundResource(entity.dialogBtnBgRes);
    }

    private View.OnClickListener listenerBtnOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = etTitle.getText().toString().trim();
            String url = etUrl.getText().toString().trim();

            // In edit mode, trimmed input equal to the stored title and URL closes the dialog with
            // no database call or callback. For example, stored "News" and typed " News " count as
            // unchanged.
            if (!isAdd && TextUtils.equals(entity.title, title) && TextUtils.equals(entity.url, url)) {
                dismissAllowingStateLoss();
                return;
            }

            // An empty title falls back to a default name, whereas an empty URL is rejected and
            // keeps the dialog open.
            if (TextUtils.isEmpty(title)) {
                title = getActivity().getResources().getString(R.string.str_noname);
            }

            if (TextUtils.isEmpty(url)) {
                etUrl.startAnimation(animShake);
                CLToast.Show(v.getContext(), v.getContext().getString(R.string.str_add_favorite_not_empty), true);
                return;
            }

            // The scheme is added first and assigned back to url, so validation, the duplicate
            // check and the stored value all use the normalized form. An invalid URL keeps the
            // dialog open.
            if (!CommonUtil.isWebUrl(url = CommonUtil.ensureHttpScheme(url))) {
                CLToast.Show(v.getContext(), v.getContext().getString(R.string.str_add_favorite_input_url_invalid), true);
                return;
            }

            DBModel.QuickModel model = new DBModel.QuickModel();

            if (isAdd) {
                // On a duplicate, the normalized URL is written back to the field so the user sees
                // the form that was checked.
                if (model.isExists(url)) {
                    etUrl.setText(url);
                    CLToast.Show(getActivity(), getActivity().getString(R.string.str_add_favorite_url_exist), true);
                    return;
                }

                //fixed url with icon host
                String thumb = CommonUtil.getScheme2(url) + "://" + CommonUtil.getHost2(url) + "/favicon.ico";

                // The entry returned by insert replaces entity. onAdd and the analytics event run
                // only when it is non-null, and the dialog closes either way.
                entity = model.insert(title, url, thumb);

                if (null != entity) {
                    if (null != cber) {
                        cber.onAdd(entity);
                    }
                    FlurryAnalytics.OnQuick("add");
                } else {
                    CLToast.Show(getActivity(), getActivity().getString(R.string.str_add_failed), true);
                }
                dismissAllowingStateLoss();
            } else {
                // The duplicate check runs only when the URL changed, so saving an entry under its
                // own URL is allowed.
                if (!url.equals(entity.url) && model.isExists(url)) {
                    etUrl.setText(url);
                    CLToast.Show(getActivity(), getActivity().getString(R.string.str_add_favorite_url_exist), true);
                    return;
                }

                QuickStartEntity newentity = new QuickStartEntity();
                newentity.id = entity.id;
                newentity.title = title;
                newentity.url = url;
                newentity.thumb = "http://" + CommonUtil.getHost2(url) + "/favicon.ico";
                Boolean r = model.update(newentity);
                // A null result counts as failure. On success the values are copied onto the
                // original entity, so holders of that reference see them before onEdit is called.
                if (null != r && r) {
                    entity.title = newentity.title;
                    entity.url = newentity.url;
                    entity.thumb = newentity.thumb;
                    if (null != cber) {
                        cber.onEdit(entity);
                    }
                    FlurryAnalytics.OnQuick("edit");
                } else {
                    CLToast.Show(getActivity(), getActivity().getString(R.string.str_edit_failed), true);
                }
                dismissAllowingStateLoss();
            }
        }
    };

    private View.OnClickListener listenerBtnCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before any content is set, which holds on this
        // freshly created dialog. Clearing the decor background leaves the themed view background
        // as the only one drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackground(null);
        return dialog;
    }
}
