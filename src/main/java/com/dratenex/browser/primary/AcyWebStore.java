/*
 * Lists the saved .mht archives newest first and lets the user open or delete them. load rebuilds
 * datas from the folder and refreshes the adapter. The holders read datas and the shared fields
 * isMutilDeleteState and mutilSelectCount, which goMutilDelete, goNormal and the row taps keep in
 * step with each Item's uiSelected. Deletion runs only after DialogConfirm is confirmed; it then
 * returns to normal mode and reloads from disk, so the list shows the files that remain.
 */
package com.dratenex.browser.primary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.databinding.LayoutWebstoreBinding;
import com.dratenex.browser.databinding.LayoutWebstoreItemBinding;
import com.dratenex.browser.views.DialogConfirm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import belderio.CLActivity;
import belderio.CLToast;

/**
 * The saved pages: the .mht web archives that Webpage.onStoreWebpage writes to Global.DirWebStore,
 * newest first. Tapping one asks the browser (Global.INTENT_OPEN_MHT, extra "path") to open it and
 * closes; the header menu turns on select mode, whose bar deletes the selected files.
 */
public class AcyWebStore extends CLActivity {
    private LayoutWebstoreBinding binding;
    /**
     * Rows in display order; the adapter and holders index into this same list, so every change to
     * it must be followed by a notify call.
     */
    private final ArrayList<Item> datas = new ArrayList<>();
    private final AdapterWebStore adapter = new AdapterWebStore();
    /**
     * Row time pattern: year, month and day separated by spaced dashes, then 24-hour hours and
     * minutes, in the default locale.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy - MM - dd HH:mm");

    /**
     * isMutilDeleteState is true in select mode; mutilSelectCount must equal the number of Items
     * with uiSelected set, because select-all, the counter and delete all read it instead of
     * counting.
     */
    private boolean isMutilDeleteState;
    private int mutilSelectCount;
    /**
     * Both are created by the first goMutilDelete and reused after that; tvDelNumber shows
     * mutilSelectCount.
     */
    private View llMenuDel;
    private TextView tvDelNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LayoutWebstoreBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.headTitle.setText(R.string.menu_webpage);
        binding.headBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.headMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header menu toggles: in select mode it leaves; otherwise it tries to enter,
                // which shows a toast and does nothing when the list is empty.
                if (isMutilDeleteState)
                    goNormal();
                else
                    goMutilDelete();
            }
        });

        binding.commonRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.commonRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        binding.commonRecyclerView.setAdapter(adapter);

        // load runs only here and after a delete, so archives saved while this screen is open show
        // up only after it is reopened.
        load();
        onTheme();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode and clears the marks; only a second back closes the
        // screen.
        if (isMutilDeleteState) {
            goNormal();
            return;
        }
        super.onBackPressed();
    }

    /** Reads the archives again, newest first, and shows the empty view when there are none. */
    private void load() {
        datas.clear();
        // A missing folder or a failed listing both leave datas empty, which shows the empty view.
        File[] files = Global.DirWebStore == null ? null : Global.DirWebStore.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only plain files ending exactly in lower-case ".mht" count, so "notes.MHT" is
                // skipped; this check is what makes Item's substring safe to call.
                if (f.isFile() && f.getName().endsWith(".mht"))
                    datas.add(new Item(f));
            }
        }
        Collections.sort(datas, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                // The arguments are reversed for descending order: a file changed at time 200
                // sorts before one changed at 100.
                return Long.compare(b.time, a.time);
            }
        });
        adapter.notifyDataSetChanged();
        binding.commonEmpty.getRoot().setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onTheme() {
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        binding.root.setBackgroundColor(theme.bgColor);
        binding.headTitle.setTextColor(theme.textColor);
        binding.headDiv.setBackgroundColor(theme.divColor);
    }

    /** Select mode: every row shows its mark and the delete bar covers the header. */
    private void goMutilDelete() {
        // With nothing to select, the mode is refused with a toast and the flags stay untouched.
        if (datas.isEmpty()) {
            CLToast.Show(this, getString(R.string.str_current_no_action), false);
            return;
        }
        if (llMenuDel == null) {
            // Inflated against headLayer without attaching, then added once at the end of this
            // block; later calls only show headLayer again.
            llMenuDel = LayoutInflater.from(this).inflate(R.layout.menu_favorite_history_del, binding.headLayer, false);
            llMenuDel.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goNormal();
                }
            });
            llMenuDel.findViewById(R.id.menu_mul_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select-all toggles: with 2 of 5 marked, 2 < 5, so all five become marked and
                    // the count is 5; pressing again with 5 of 5 clears every mark and sets 0.
                    boolean all = mutilSelectCount < datas.size();
                    for (Item x : datas)
                        x.uiSelected = all;
                    mutilSelectCount = all ? datas.size() : 0;
                    tvDelNumber.setText(String.valueOf(mutilSelectCount));
                    adapter.notifyDataSetChanged();
                }
            });
            llMenuDel.findViewById(R.id.menu_delete).setOnClickListener(listenerMutilDelete);
            tvDelNumber = (TextView) llMenuDel.findViewById(R.id.menu_count);
            binding.headLayer.addView(llMenuDel);
        }
        isMutilDeleteState = true;
        // The count restarts at zero, which matches the items because goNormal clears every
        // uiSelected on the way out.
        mutilSelectCount = 0;
        tvDelNumber.setText("0");
        binding.headLayer.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void goNormal() {
        // Clears every mark as well as both fields so the next select mode starts empty, and the
        // rebind hides each row's mark.
        isMutilDeleteState = false;
        mutilSelectCount = 0;
        for (Item x : datas)
            x.uiSelected = false;
        binding.headLayer.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    private final View.OnClickListener listenerMutilDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With nothing selected, a toast asks the user to check items and no dialog opens.
            if (mutilSelectCount == 0) {
                CLToast.Show(AcyWebStore.this, getString(R.string.str_please_check), false);
                return;
            }
            DialogConfirm diaC = new DialogConfirm();
            // The message joins str_confirm_delete, the count and str_mht_item with no separators,
            // so any spacing has to be in those strings.
            diaC.setMsgWithCallback(getString(R.string.str_confirm_delete) + mutilSelectCount + getString(R.string.str_mht_item), new DialogConfirm.ConfirmEvent() {
                @Override
                public void onConfirm() {
                    boolean ok = true;
                    for (Item x : datas) {
                        // A failed delete counts as a failure only if the file still exists, so a
                        // file already gone is not reported; one real failure turns the final
                        // toast into str_delete_failer.
                        if (x.uiSelected && !x.file.delete() && x.file.exists())
                            ok = false;
                    }
                    // goNormal clears the marks and the count before load re-reads the folder:
                    // deleted files drop out, and a file that could not be deleted comes back
                    // unmarked.
                    goNormal();
                    load();
                    CLToast.Show(AcyWebStore.this, getString(ok ? R.string.str_delete_successs : R.string.str_delete_failer), false);
                }

                @Override
                public void onCancel() {
                }
            });
            diaC.show(getSupportFragmentManager(), "webstoreDelete");
        }
    };

    private static class Item {
        final File file;
        final String title;
        final long time;
        boolean uiSelected;

        /**
         * time is read once from lastModified, so sorting uses the value seen at load time.
         */
        Item(File file) {
            this.file = file;
            String name = file.getName();
            // Strips the four-character ".mht" suffix, so "page.mht" shows as "page"; load only
            // builds Items for names that end in it.
            this.title = name.substring(0, name.length() - ".mht".length());
            this.time = file.lastModified();
        }
    }

    private class AdapterWebStore extends RecyclerView.Adapter<HolderItem> {
        @NonNull
        @Override
        public HolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HolderItem(LayoutWebstoreItemBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HolderItem holder, int position) {
            holder.bind(datas.get(position));
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    private class HolderItem extends RecyclerView.ViewHolder {
        private final LayoutWebstoreItemBinding b;
        private Item data;

        HolderItem(LayoutWebstoreItemBinding b) {
            super(b.getRoot());
            this.b = b;
            // Theme colours are applied once per holder, when it is created, not in bind.
            ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            b.getRoot().setBackgroundResource(theme.listItemBgRes);
            b.webstoreItemTitle.setTextColor(theme.textList1);
            b.webstoreItemTime.setTextColor(theme.textList2);
            b.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode a tap flips the mark and moves the count up or down by one,
                    // keeping mutilSelectCount equal to the marked rows, then redraws only this
                    // row.
                    if (isMutilDeleteState) {
                        data.uiSelected = !data.uiSelected;
                        mutilSelectCount += data.uiSelected ? 1 : -1;
                        tvDelNumber.setText(String.valueOf(mutilSelectCount));
                        bind(data);
                        return;
                    }
                    // LocalBroadcastManager delivers only inside this app process, to receivers
                    // registered for Global.INTENT_OPEN_MHT; the screen finishes right after
                    // sending.
                    Intent it = new Intent(Global.INTENT_OPEN_MHT);
                    it.putExtra("path", data.file.getAbsolutePath());
                    LocalBroadcastManager.getInstance(AcyWebStore.this).sendBroadcast(it);
                    finish();
                }
            });
        }

        void bind(Item data) {
            this.data = data;
            b.webstoreItemTitle.setText(data.title);
            b.webstoreItemTime.setText(format.format(new Date(data.time)));
            // The mark's visibility follows the mode and its image follows uiSelected, so every
            // notify after a mode change redraws both.
            b.webstoreItemSelect.setVisibility(isMutilDeleteState ? View.VISIBLE : View.GONE);
            b.webstoreItemSelect.setImageResource(data.uiSelected ? R.drawable.select_on : R.drawable.select_off);
        }
    }
}
