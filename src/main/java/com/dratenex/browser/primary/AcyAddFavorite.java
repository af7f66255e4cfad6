/*
 * Shows a form prefilled from the intent extras, and below it a folder list whose first row is the
 * default folder and whose last row adds a folder. crtSelect always points at the single row with
 * isSelect set; select moves it and refreshes both rows. Submitting checks the title and the
 * address, refuses a saved address, inserts the favorite under the chosen folder's id, broadcasts
 * the address and closes the screen.
 */
package com.dratenex.browser.primary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.databinding.AddFavoriteBinding;
import com.dratenex.browser.databinding.AddFavoriteHolderAddBinding;
import com.dratenex.browser.databinding.AddFavoriteHolderDirBinding;
import com.dratenex.browser.entities.FavDir;
import com.dratenex.browser.entities.Favorite;
import com.dratenex.browser.views.DialogConfirm;
import com.dratenex.browser.views.DialogInput;

import java.util.ArrayList;

import app.util.CommonUtil;
import belderio.CLActivity;
import belderio.CLToast;

/**
 * Bookmarks a page: its title and address, and the folder it goes in (the default folder, a
 * saved one or one made here). Saving tells the page's star through "intent_favorite_state_update".
 */
public class AcyAddFavorite extends CLActivity {
    /**
     * Extra keys written by StartAddFavorite and read in onCreate.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    private AddFavoriteBinding binding;
    private Animation animShake;
    private final DBModel.FavDirModel modelFavDir = new DBModel.FavDirModel();
    private final DBModel.FavoriteModel modelFavorite = new DBModel.FavoriteModel();
    /**
     * Folder rows in display order; the adapter adds one more row after them for adding a folder.
     */
    private final ArrayList<ItemEntity> datas = new ArrayList<>();
    /**
     * Never null after onCreate, because the default folder row is always present and chosen
     * first.
     */
    private ItemEntity crtSelect;
    private AdapterForFolder adapter;

    /**
     * A context that is not an activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK for
     * Android to start an activity from it.
     */
    public static void StartAddFavorite(Context context, String title, String url) {
        Intent intent = new Intent(context, AcyAddFavorite.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AddFavoriteBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        animShake = AnimationUtils.loadAnimation(this, R.anim.editor_shake);

        binding.headTitle.setText(R.string.str_bookmark);
        binding.addFavEditorTitle.setHint(R.string.str_hint_input_title);
        binding.addFavEditorUrl.setHint(R.string.str_hint_input_url);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Missing extras leave the fields empty rather than failing.
        binding.addFavEditorTitle.setText(title == null ? "" : title);
        binding.addFavEditorUrl.setText(url == null ? "" : url);

        // the default folder first, then the saved ones; the default one is chosen at the start
        ArrayList<FavDir> dirs = modelFavDir.getAll();
        // The default folder has id 0, which the insert below stores as its dir; deleting a
        // selected folder falls back to this row.
        dirs.add(0, FavDir.GetDefaultDir(this));
        for (FavDir dir : dirs) {
            ItemEntity item = new ItemEntity();
            item.dirEntity = dir;
            datas.add(item);
        }
        crtSelect = datas.get(0);
        crtSelect.isSelect = true;

        adapter = new AdapterForFolder();
        binding.addFavList.setLayoutManager(new LinearLayoutManager(this));
        binding.addFavList.setAdapter(adapter);

        binding.addFavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.addFavSubmit.setOnClickListener(listenerSubmit);
        onTheme();
    }

    private void onTheme() {
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        binding.root.setBackgroundColor(theme.bgColor);
        binding.headTitle.setTextColor(theme.textColor);
        binding.headDiv.setBackgroundColor(theme.divColor);
        binding.addFavEditorTitle.setTextColor(theme.dialogEtColor);
        binding.addFavEditorTitle.setHintTextColor(theme.dialogEtHintColor);
        binding.addFavEditorUrl.setTextColor(theme.dialogEtColor);
        binding.addFavEditorUrl.setHintTextColor(theme.dialogEtHintColor);
    }

    /**
     * Title and address must both be given (as the favorite editor asks), the address must be a
     * web address not saved yet; the favorite then goes at the end of the chosen folder.
     */
    private final View.OnClickListener listenerSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = binding.addFavEditorTitle.getText().toString().trim();
            String url = binding.addFavEditorUrl.getText().toString().trim();
            // When both are empty, the title field shakes.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                (TextUtils.isEmpty(title) ? binding.addFavEditorTitle : binding.addFavEditorUrl).startAnimation(animShake);
                CLToast.Show(AcyAddFavorite.this, getString(R.string.str_add_favorite_not_empty), true);
                return;
            }
            if (!CommonUtil.isWebUrl(url)) {
                binding.addFavEditorUrl.startAnimation(animShake);
                CLToast.Show(AcyAddFavorite.this, getString(R.string.str_add_favorite_input_url_invalid), true);
                return;
            }
            // The normalized address is used for the lookup, the insert and the broadcast.
            String fixUrl = CommonUtil.ensureHttpScheme(url);
            // isExists returns a Boolean; null counts as not saved.
            Boolean exists = modelFavorite.isExists(fixUrl);
            if (exists != null && exists) {
                // The field shows the normalized form, so the user sees which address is already
                // saved.
                binding.addFavEditorUrl.setText(fixUrl);
                CLToast.Show(AcyAddFavorite.this, getString(R.string.str_add_favorite_url_exist), true);
                return;
            }
            // The icon address is the site's root /favicon.ico, built from getScheme2 and getHost2
            // of the address.
            String thumb = CommonUtil.getScheme2(fixUrl) + "://" + CommonUtil.getHost2(fixUrl) + "/favicon.ico";
            // A null result means the insert failed, and the screen stays open.
            Favorite favorite = modelFavorite.insert(crtSelect.dirEntity.id, title, fixUrl, thumb);
            if (favorite == null) {
                CLToast.Show(AcyAddFavorite.this, getString(R.string.str_add_failed), true);
                return;
            }
            // Carries the address, so a listener can tell which page's star to update.
            Intent intent = new Intent(Global.INTENT_FAVORITE_STATE_UPDATE);
            intent.putExtra("url", fixUrl);
            LocalBroadcastManager.getInstance(AcyAddFavorite.this).sendBroadcast(intent);
            CLToast.Show(AcyAddFavorite.this, getString(R.string.str_add_success), false);
            finish();
        }
    };

    private void select(ItemEntity item) {
        // Reselecting the current row would otherwise clear and then set the same flag for
        // nothing.
        if (crtSelect == item) {
            return;
        }
        // The old row is cleared and redrawn before the new one is set, keeping exactly one row
        // selected.
        crtSelect.isSelect = false;
        adapter.notifyItemChanged(datas.indexOf(crtSelect));
        item.isSelect = true;
        crtSelect = item;
        adapter.notifyItemChanged(datas.indexOf(item));
    }

    /** A new folder by name: empty and taken names are refused; the new folder is chosen. */
    private void showFolderInput() {
        DialogInput input = new DialogInput();
        input.setTitle(getString(R.string.str_add_Fav_Folder));
        input.setHintText(getString(R.string.str_dialog_please_input_folder));
        input.setInputListener(new DialogInput.InputEvent() {
            @Override
            public void onInput(String content) {
                // A null content is treated as empty, so it is refused like a blank name.
                String name = content == null ? "" : content.trim();
                if (TextUtils.isEmpty(name)) {
                    CLToast.Show(AcyAddFavorite.this, getString(R.string.str_dialog_folder_name_not_empty), true);
                    return;
                }
                // Names are checked against saved folders before inserting, so no two folders
                // share a name.
                if (modelFavDir.isExists(name)) {
                    CLToast.Show(AcyAddFavorite.this, getString(R.string.str_dialog_folder_name_exist), true);
                    return;
                }
                FavDir dir = modelFavDir.insert(name);
                if (dir == null) {
                    CLToast.Show(AcyAddFavorite.this, getString(R.string.str_dialog_folder_oper_failed), true);
                    return;
                }
                ItemEntity item = new ItemEntity();
                item.dirEntity = dir;
                // Only folders made on this screen are marked deletable; saved ones loaded in
                // onCreate are not.
                item.isCanDel = true;
                datas.add(item);
                // The new folder takes the add row's old position, and the add row moves to
                // datas.size().
                adapter.notifyItemInserted(datas.size() - 1);
                // It is selected after it is added, so indexOf finds it when its row is redrawn.
                select(item);
                binding.addFavList.scrollToPosition(datas.size() - 1);
            }

            @Override
            public void onCancel(String content) {
            }
        });
        input.show(getSupportFragmentManager(), "addFolder");
    }

    /** Only a folder made on this screen can be taken back (it holds nothing yet). */
    private void showFolderDeleter(final ItemEntity item) {
        DialogConfirm confirm = new DialogConfirm();
        confirm.setMsgWithCallback(getString(R.string.str_are_you_delete_folder), new DialogConfirm.ConfirmEvent() {
            @Override
            public void onConfirm() {
                // A null or false result is taken as failure, and the row stays.
                Boolean ok = modelFavDir.deleteWithFavorite(item.dirEntity.id);
                if (ok == null || !ok) {
                    CLToast.Show(AcyAddFavorite.this, getString(R.string.str_delete_failer), true);
                    return;
                }
                // The default row is chosen while the folder is still in datas, so
                // indexOf(crtSelect) in select finds the old row.
                if (item == crtSelect) {
                    select(datas.get(0));
                }
                // Looked up again rather than kept, since inserts may have moved the row.
                int index = datas.indexOf(item);
                datas.remove(index);
                adapter.notifyItemRemoved(index);
            }

            @Override
            public void onCancel() {
            }
        });
        confirm.show(getSupportFragmentManager(), "delFolder");
    }

    private static class ItemEntity {
        public FavDir dirEntity;
        public boolean isSelect;
        public boolean isCanDel;
    }

    private class HolderFolder extends RecyclerView.ViewHolder {
        private final AddFavoriteHolderDirBinding holder;
        private ItemEntity entity;

        HolderFolder(AddFavoriteHolderDirBinding holder) {
            super(holder.getRoot());
            this.holder = holder;
            holder.holderDirTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(entity);
                }
            });
            holder.holderDirDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete button is hidden on other rows; this check refuses them anyway.
                    if (entity.isCanDel) {
                        showFolderDeleter(entity);
                    }
                }
            });
        }

        void bind(ItemEntity entity) {
            this.entity = entity;
            holder.holderDirTitle.setText(entity.dirEntity.name);
            if (entity.isSelect) {
                holder.holderDirTitle.setBackgroundResource(R.drawable.add_folder_select);
            } else {
                // The highlight is cleared explicitly, since recycled views keep their old
                // background.
                holder.holderDirTitle.setBackground(null);
            }
            holder.holderDirDel.setVisibility(entity.isCanDel ? View.VISIBLE : View.GONE);
        }
    }

    private class HolderAdd extends RecyclerView.ViewHolder {
        HolderAdd(AddFavoriteHolderAddBinding holder) {
            super(holder.getRoot());
            holder.holderDirAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFolderInput();
                }
            });
        }
    }

    /** The folders, then one row that adds a folder. */
    private class AdapterForFolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // The position just past the folders is the add row (type 1); every other position is
            // a folder (type 0).
            return position == datas.size() ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                holder = new HolderAdd(AddFavoriteHolderAddBinding.inflate(getLayoutInflater(), parent, false));
            } else {
                holder = new HolderFolder(AddFavoriteHolderDirBinding.inflate(getLayoutInflater(), parent, false));
            }
            // one row per folder, as high as its content
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The add row shows nothing that depends on data, so only folder rows are bound.
            if (holder instanceof HolderFolder) {
                ((HolderFolder) holder).bind(datas.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // One row more than the folders, for the add row.
            return datas.size() + 1;
        }
    }
}
