/*
 * Dialog for renaming a favourite directory: it shows the current name, checks the new one, and
 * saves it through DBModel.FavDirModel. setEditData must be called before the dialog is created,
 * because onActivityCreated reads entity.name. When OK leads to a save, the passed FavDir object
 * has its name changed in place and the optional callback is invoked so that the caller can
 * refresh. Invalid input keeps the dialog open, shakes the field and shows a toast.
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

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.entities.FavDir;

import belderio.CLCB;
import belderio.CLDialog;
import belderio.CLToast;

public class DialogFavDirEditor extends CLDialog {
    private FavDir entity;
    /**
     * Optional; when set, it is invoked after a save attempt and before the dialog closes.
     */
    private CLCB.CB cber;

    private EditText etTitle;
    private Button btnOk;
    private Button btnCancel;
    private Animation animShake;

    public void setEditData(FavDir entity) {
        this.entity = entity;
    }

    public void setEventListener(CLCB.CB cber) {
        this.cber = cber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.editor_fav_dir, container);
        etTitle = v.findViewById(R.id.fav_editor_title);
        btnOk = v.findViewById(R.id.fav_editor_ok);
        btnCancel = v.findViewById(R.id.fav_editor_cancel);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        etTitle.setText(entity.name);
        // Puts the cursor after the last character so the user can edit the name straight away.
        etTitle.setSelection(etTitle.getText().length());
        btnOk.setOnClickListener(listenerBtnOk);
        btnCancel.setOnClickListener(listenerBtnCancel);
        animShake = AnimationUtils.loadAnimation(getActivity(), R.anim.editor_shake);
        onTheme();
    }

    public void onTheme() {
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        getView().setBackgroundResource(theme.dialogBgRes);
        ((TextView)getView().findViewById(R.id.head_title)).setTextColor(theme.dialogTextColor);
        etTitle.setHintTextColor(theme.dialogEtHintColor);
        etTitle.setTextColor(theme.dialogEtColor);
        btnOk.setTextColor(theme.dialogBtnColor);
        btnCancel.setTextColor(theme.dialogBtnColor);
        btnOk.setBackgroundResource(theme.dialogBtnBgRes);
        btnCancel.setBackgroundResource(theme.dialogBtnBgRes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().getDecorView().setBackground(null);
        return dlg;
    }

    private View.OnClickListener listenerBtnOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Surrounding spaces are dropped, so "  Work " is checked and stored as "Work".
            String title = etTitle.getText().toString().trim();
            // An unchanged name closes the dialog without touching the database, which also
            // prevents the existence check from rejecting the entity's own name.
            if (title.equals(entity.name)) {
                dismissAllowingStateLoss();
                return;
            }

            if (TextUtils.isEmpty(title)) {
                etTitle.startAnimation(animShake);
                CLToast.Show(v.getContext(), v.getContext().getString(R.string.str_name_not_empty), true);
                return;
            }

            DBModel.FavDirModel model = new DBModel.FavDirModel();
            // A name that another favourite directory already uses is rejected the same way as an
            // empty one.
            if (model.isExists(title)) {
                etTitle.startAnimation(animShake);
                CLToast.Show(getActivity(), v.getContext().getString(R.string.str_name_exist), true);
                return;
            }

            // Only the id and new name are handed to update, which leaves the caller's entity
            // unchanged until the next step.
            FavDir entity2 = new FavDir();
            entity2.id = entity.id;
            entity2.name = title;
            boolean ok = model.update(entity2);
            if (!ok) {
                CLToast.Show(getActivity(), v.getContext().getString(R.string.str_edit_failed), true);
            }
            // This runs whether or not update succeeded; a failure only adds a toast.
            entity.name = entity2.name;
            if (cber != null) {
                cber.onCB();
            }
            dismissAllowingStateLoss();
        }
    };
    private View.OnClickListener listenerBtnCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
        }
    };
}
