/*
 * Shows the top level of the favorites list in a RecyclerView with an empty placeholder: favorites
 * whose folder id is 0, then every folder. From here the user can open, edit, share, delete, move
 * and drag-reorder entries. One int, menuType, drives every row binding and click handler: 0 is
 * normal browsing, 1 shows drag handles, 2 is multi-select for deletion, and 3 is multi-select of
 * favorites for moving. setMenuType enters a mode and shows its bar through the activity, and
 * exitMenuMode returns to 0. The shared items list is the adapter's data, so each database call
 * through the two DB models is followed by an in-place edit of items and an adapter notify.
 */
package app.favorite.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.primary.AcyFavHistory;

import java.util.ArrayList;
import java.util.Collections;

import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog.ConfirmCallback;
import app.dialog.FavDirEditDialog;
import app.dialog.FavoriteEditorDialog;
import app.dialog.FavoriteEditorDialog.FavoriteEditorListener;
import app.dialog.FavoriteMoverDialog;
import app.dialog.FavoriteMoverDialog.FavDirListener;
import app.dialog.InputDialog;
import app.dialog.InputDialog.InputCallback;
import model.FavDir;
import model.FavListItem;
import model.Favorite;
import app.theme.ThemeManager;
import app.theme.ThemeManager.ThemeStyle;
import util.Callback;
import app.util.Logger;
import app.util.TextViewFactory;
import app.util.ToastUtil;
import widget.ActionMenuDialog;
import widget.ActionMenuDialog.ActionListener;
import widget.ActionMenuDialog.MenuItem;
import widget.ArrowBackground;
import widget.ImageLoader;

/**
 * The context passed in must be an AcyFavHistory, because the constructor casts it and every
 * dialog, menu bar and broadcast goes through that activity.
 */
public class FavoriteHistoryView extends FrameLayout {
    private RecyclerView recyclerView;
    private FavoriteAdapter adapter;
    private DividerItemDecoration divider;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Host activity, used for resources, the fragment manager of every dialog, the view stack for
     * opening folders, the menu bar, and RTL checks.
     */
    private AcyFavHistory activity;
    private View emptyView;

    // item type 0: favorite, item type 1: folder
    private ArrayList<FavListItem> items = new ArrayList<>();

    /**
     * The same two model instances serve loading, deletion, moves and reordering, except the
     * add-folder dialog, which makes its own FavDirModel.
     */
    private DBModel.FavDirModel dirModel = new DBModel.FavDirModel();
    private DBModel.FavoriteModel favoriteModel = new DBModel.FavoriteModel();

    private LinearLayout popMenu;
    private ArrowBackground popMenuBackground;
    private PopupWindow menuPopup;

    /**
     * Current mode: 0 normal, 1 sort, 2 delete-select, 3 move-select. Set only by setMenuType and
     * reset to 0 by exitMenuMode, and read by bind and the click handlers.
     */
    private int menuType = 0;

    private FrameLayout sortMenu;
    private FrameLayout deleteMenu;
    private FrameLayout moveMenu;

    private ImageView deleteSelectIcon;
    private TextView deleteCount;
    private ImageView moveSelectIcon;
    private TextView moveCount;

    /**
     * Counts favorites covered by the selection: a selected folder adds its dir.count and a
     * selected favorite adds 1. For example, one folder holding 5 plus two favorites gives 7.
     */
    private int selectedTotal = 0;
    /**
     * Counts selected rows regardless of type; this is the number shown in the delete and move
     * bars and compared with list sizes for select-all.
     */
    private int selectedItems = 0;
    private PopupWindow selectAllPopup;
    private ArrowBackground selectAllBackground;
    private TextView selectAllText;

    public FavoriteHistoryView(Context context) {
        super(context);
        // Throws ClassCastException if the view is built with any other context.
        activity = (AcyFavHistory) context;

        recyclerView = (RecyclerView) LayoutInflater.from(context)
                .inflate(R.layout.single_recycler_view, null);
        // Fills the whole frame so that the recycler and the empty view overlap.
        recyclerView.setLayoutParams(Logger.frameParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.FILL, 0, 0, 0, 0));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);

        adapter = new FavoriteAdapter();
        recyclerView.setAdapter(adapter);

        // Reordering goes through DragCallback. The drag handles' touch listeners hand row holders
        // to this helper.
        itemTouchHelper = new ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);

        addView(recyclerView);

        // Added after the recycler, so FrameLayout draws it on top whenever it is visible.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_no_content, null);
        emptyView.setLayoutParams(Logger.emptyParams());
        emptyView.setVisibility(View.GONE);

        addView(emptyView);

        // 测量数据查询耗时
        long startTime = System.currentTimeMillis();
        // Folder id 0 is the level this view shows; moves, select-all and the move-mode row count
        // all use the same id.
        ArrayList<Favorite> favorites = favoriteModel.getFavsByDir(0);
        ArrayList<FavDir> dirs = dirModel.getAll();
        long queryTime = System.currentTimeMillis() - startTime;
        if (queryTime > 100) {
            Logger.log("⚠️ 收藏夹数据查询耗时过长: " + queryTime + "ms，可能导致ANR");
        } else {
            Logger.log("📊 收藏夹数据查询耗时: " + queryTime + "ms");
        }

        // Favorites are appended first, so after loading every favorite row sits above every
        // folder row until a drag or an insert changes that.
        for (int i = 0; i < favorites.size(); i++) {
            Favorite f = favorites.get(i);

            FavListItem fli = new FavListItem();
            fli.favorite = f;
            fli.type = 0;
            items.add(fli);
        }

        // Folders follow in the order getAll returns them; each row keeps a reference to the same
        // FavDir, so later count edits show directly.
        for (int i = 0; i < dirs.size(); i++) {
            FavDir fd = dirs.get(i);

            FavListItem fli = new FavListItem();
            fli.dir = fd;
            fli.type = 1;
            items.add(fli);
        }


        // Popup content is inflated once here, and all of its actions route to menuClickListener,
        // which tells them apart by view id.
        popMenu = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popmenu_menu_favorite, null);
        popMenu.setLayoutParams(Logger.wrapParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        popMenu.findViewById(R.id.fh_menu_order).setOnClickListener(menuClickListener);
        popMenu.findViewById(R.id.fh_menu_mdel).setOnClickListener(menuClickListener);
        popMenu.findViewById(R.id.fh_menu_mmove).setOnClickListener(menuClickListener);

        popMenu.findViewById(R.id.fh_menu_add_folder).setOnClickListener(menuClickListener);
        popMenuBackground = new ArrowBackground(activity);
        popMenu.setBackground(popMenuBackground);

        // The empty view starts GONE, so it only needs showing when both queries returned nothing.
        if (items.size() == 0) {
            setEmptyVisible(true);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Runs last because it needs divider, popMenu and popMenuBackground, which are all created
        // above.
        applyTheme();
    }

    /**
     * Reads the saved theme on each call and recolors the divider and the popup menu; the rows
     * theme themselves in their holders.
     */
    public void applyTheme() {
        ThemeStyle style = ThemeManager
                .styleFor(ThemeManager.getSavedTheme());
        divider.setDrawable(
                activity.getResources().getDrawable(style.dividerDrawable));
        popMenuBackground.setColors(style.popWindowSecondaryColor, style.popWindowTextColor);
        for (int i = 0; i < popMenu.getChildCount(); i++) {
            View v = popMenu.getChildAt(i);
            // Children laid out exactly 1px high are treated as separator lines and get the
            // divider color; other TextView children get the item text color.
            if (v.getLayoutParams().height == 1) {
                popMenu.getChildAt(i).setBackgroundColor(style.popWindowDividerColor);
            } else if (v instanceof TextView) {
                ((TextView)v).setTextColor(style.popWindowItemTextColor);
            }
        }
    }

    /**
     * Adapter over the outer items list; the view type is the item's type field, so each row gets
     * the holder matching its kind.
     */
    private class FavoriteAdapter extends RecyclerView.Adapter {

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 gives a favorite row, and any other value gives a folder row.
            if (viewType == 0) {
                return createFavViewHolder(activity);
            } else {
                return createDirViewHolder(activity);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseViewHolder bvh = (BaseViewHolder)holder;
            // Binding is delegated to the holder, so the menuType-dependent layout logic lives in
            // each holder's bind.
            bvh.bind(items.get(position));
        }

        /**
         * Both row kinds use a fixed 60dp height and full width, because inflating with a null
         * parent leaves them without layout params.
         */
        private DirViewHolder createDirViewHolder(Context c) {
            LinearLayout root = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.favorite_list_item_dir, null);
            root.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Logger.dpToPx(activity, 60)));
            DirViewHolder dvh = new DirViewHolder(root);
            return dvh;
        }

        private FavViewHolder createFavViewHolder(Context c) {
            LinearLayout root = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.favorite_list_item, null);
            root.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Logger.dpToPx(activity, 60)));
            FavViewHolder fvh = new FavViewHolder(root);
            return fvh;
        }

        @Override
        public int getItemCount() {
            if ( items == null) return 0;
            // In move mode the count is the database count of favorites in folder 0 rather than
            // items.size(); a null count is treated as 0.
            if ( menuType ==3 ){
                Integer len = favoriteModel.getFavoriteSizeByDir(0);
                if (len == null) return 0;
                return len;
            }
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0 for favorites and 1 for folders, which selects the holder in
            // onCreateViewHolder and is compared in DragCallback.
            FavListItem item = items.get(position);

            return item.type;
        }
    }

    /**
     * Common base so that onBindViewHolder can bind either row kind through one cast.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(FavListItem item);

    }

    /**
     * Folder row. It shows the name and the favorite count and, depending on menuType, a drag
     * handle or a select icon; a tap either toggles selection or opens the folder.
     */
    private class DirViewHolder extends BaseViewHolder {
        private LinearLayout root;
        private ImageView selectIcon;
        private TextView titleView;
        private LinearLayout folderContainer;
        private TextView folderCountView;
        private ImageView orderIcon;

        private FavListItem item;

        public DirViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView;
            // Root and handle are tagged with the holder so that listeners receiving only a View
            // can get back to it.
            root.setTag(this);

            selectIcon = (ImageView) root.findViewById(R.id.fav_item_select);
            titleView = (TextView) root.findViewById(R.id.fav_item_title);
            folderContainer = (LinearLayout) root.findViewById(R.id.fav_item_folder_container);
            folderCountView = (TextView) root.findViewById(R.id.fav_item_folder_count);
            orderIcon = (ImageView) root.findViewById(R.id.fav_item_order);
            // dirTouchListener reads this tag to find the holder when a drag starts on the handle.
            orderIcon.setTag(this);

            root.setOnClickListener(clickListener);
            root.setOnLongClickListener(longClickListener);

            applyTheme();
        }

        public void applyTheme() {
            ThemeStyle style = ThemeManager
                    .styleFor(ThemeManager.getSavedTheme());
            root.setBackgroundResource(style.searchListItemBackground);
            titleView.setTextColor(style.titleTextColor);
        }

        /**
         * Called on every rebind, including the full refresh after each mode change, so every
         * visibility below is set explicitly for each mode.
         */
        @Override
        public void bind(FavListItem item) {
            this.item = item;
            titleView.setText(item.dir.name);
            folderCountView.setText(String.valueOf(this.item.dir.count));
            // The drag handle and its touch listener exist only in sort mode; clearing the
            // listener elsewhere keeps recycled rows from reacting.
            if (menuType == 1 ) {
                orderIcon.setVisibility(VISIBLE);
                orderIcon.setOnTouchListener(dirTouchListener);
            } else {
                orderIcon.setVisibility(GONE);
                orderIcon.setOnTouchListener(null);
            }

            // Folders are selectable only in delete mode; in move mode only favorites carry select
            // icons.
            if (menuType == 2) {
                selectIcon.setVisibility(VISIBLE);
                selectIcon.setImageResource(this.item.selected ? R.drawable.select_on : R.drawable.select_off);
            } else {
                selectIcon.setVisibility(GONE);
            }

            // The count badge is shown only in normal mode.
            if (menuType == 0 ) {
                folderContainer.setVisibility(VISIBLE);
            } else {
                folderContainer.setVisibility(GONE);
            }
        }

        /**
         * Assigned while the holder is constructed, so it refers to whichever item was bound most
         * recently.
         */
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuType == 2) {
                    item.selected = (!item.selected);
                    selectIcon.setImageResource(item.selected ? R.drawable.select_on : R.drawable.select_off);

                    // A folder adds or removes its whole count. For example, selecting a folder
                    // with count 4 raises selectedTotal by 4 and selectedItems by 1.
                    selectedTotal += item.selected ? item.dir.count : -item.dir.count;
                    selectedItems += item.selected ? 1: -1;
                    // Only the delete bar counter is touched, because folder selection happens
                    // only in mode 2.
                    deleteCount.setText(String.valueOf(selectedItems));

                    return;
                }

                // In every mode except 2, a tap pushes a FavoriteSubView for this folder, sharing
                // items, and refreshes the whole list when the callback fires.
                activity.getViewStack()
                        .push(new FavoriteSubView(activity, activity.getViewStack(),item.dir, items, new Callback() {
                            @Override
                            public void onDone() {
                                adapter.notifyDataSetChanged();
                            }
                        }));
            }
        };

        /**
         * Handles the folder long-press menu: id 1 edits the folder, id 2 asks to delete it.
         */
        private ActionListener actionListener = new ActionListener() {
            @Override
            public void onAction(ActionMenuDialog dialog, MenuItem mi) {
                // The menu is dismissed before acting, so the edit or confirm dialog opens with no
                // menu underneath.
                dialog.dismissAllowingStateLoss();

                switch (mi.id) {
                    case 1:
                        FavDirEditDialog dialog2 = new FavDirEditDialog();
                        dialog2.setFolder(item.dir);
                        dialog2.setCallback(new Callback() {
                            @Override
                            public void onDone() {
                                // Only this row is rebound after an edit, which picks up a changed
                                // name or count.
                                adapter.notifyItemChanged(getAdapterPosition());
                            }
                        });

                        dialog2.show(activity.getSupportFragmentManager(), "favDirEditor");
                        break;
                    case 2:
                        confirmDeleteFolder(item);
                        break;
                }
            }
        };

        /**
         * Long-press works only in normal mode; returning false elsewhere leaves the event
         * unconsumed.
         */
        private OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (menuType != 0) return false;

                ArrayList<MenuItem> menuItems = new ArrayList<>();
                menuItems.add(new MenuItem(1, R.string.str_edit));
                menuItems.add(new MenuItem(2, R.string.str_delete));

                ActionMenuDialog dialog = new ActionMenuDialog(ActionMenuDialog.MenuStyle.SIMPLE, 
                        menuItems, actionListener);
                dialog.show(activity.getSupportFragmentManager(), "dirMenu");

                return true;
            }
        };
    }

    /**
     * Favorite row. It shows the title, URL and icon; a tap opens the URL or toggles selection
     * depending on menuType.
     */
    private class FavViewHolder extends BaseViewHolder {
        private LinearLayout root;
        private ImageView selectIcon;
        private ImageView iconView;
        private TextView titleView;
        private TextView urlView;
        private ImageView orderIcon;

        private FavListItem item;

        public FavViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView;
            root.setTag(this);

            selectIcon = (ImageView) root.findViewById(R.id.fav_item_select);
            iconView = (ImageView) root.findViewById(R.id.fav_item_icon);
            titleView = (TextView) root.findViewById(R.id.fav_item_title);
            urlView = (TextView) root.findViewById(R.id.fav_item_url);
            orderIcon = (ImageView) root.findViewById(R.id.fav_item_order);
            orderIcon.setTag(this);

            // Set here and then set or cleared again by bind according to the mode.
            orderIcon.setOnTouchListener(favTouchListener);

            root.setOnClickListener(clickListener);
            root.setOnLongClickListener(longClickListener);

            applyTheme();
        }

        public void applyTheme() {
            ThemeStyle style = ThemeManager
                    .styleFor(ThemeManager.getSavedTheme());
            root.setBackgroundResource(style.searchListItemBackground);
            titleView.setTextColor(style.titleTextColor);
            urlView.setTextColor(style.subtitleTextColor);
        }

        /**
         * Rebound after each mode change and each list refresh; handle and select icon visibility
         * follow menuType.
         */
        @Override
        public void bind(FavListItem item) {
            this.item = item;
            // Null, empty and whitespace-only titles all show the unnamed placeholder string.
            if (this.item.favorite.title == null || this.item.favorite.title.trim().equals("")) {
                titleView.setText(activity.getString(R.string.str_unnamed));
            } else {
                titleView.setText(this.item.favorite.title);
            }
            urlView.setText(this.item.favorite.url);
            ImageLoader.load(activity, this.item.favorite.icon, iconView);

            if (menuType == 1 ) {
                orderIcon.setVisibility(VISIBLE);
                orderIcon.setOnTouchListener(favTouchListener);
            } else {
                orderIcon.setVisibility(GONE);
                orderIcon.setOnTouchListener(null);
            }

            // Favorites can be selected in both delete mode and move mode.
            if (menuType == 2 || menuType ==3) {
                selectIcon.setVisibility(VISIBLE);
                selectIcon.setImageResource(this.item.selected ? R.drawable.select_on : R.drawable.select_off);
            } else {
                selectIcon.setVisibility(GONE);
            }
        }

        /**
         * Outside modes 2 and 3, including sort mode, a tap opens the favorite.
         */
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening works by a local broadcast carrying the URL; the activity then finishes,
                // and the receiver is expected to load it.
                if (menuType != 2 && menuType !=3) {
                    Intent i = new Intent("intent_open_url");
                    i.putExtra("url", item.favorite.url);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(i);

                    activity.finish();
                    return;
                }

                item.selected = (!item.selected);
                selectIcon.setImageResource(item.selected ? R.drawable.select_on : R.drawable.select_off);

                // A favorite always counts as one in both totals, unlike a folder.
                selectedTotal += item.selected ? 1: -1;
                selectedItems += item.selected ? 1: -1;
                // The active bar's counter is updated; only one of deleteCount and moveCount is on
                // screen at a time.
                if (menuType == 2)
                    deleteCount.setText(String.valueOf(selectedItems));
                else if (menuType ==3)
                    moveCount.setText(String.valueOf(selectedItems));
            }
        };

        /**
         * Listener for the edit dialog opened from the long-press menu; it receives folder
         * choices, deletions and additions made inside that dialog.
         */
        private FavoriteEditorListener moveListener = new FavoriteEditorListener() {
            @Override
            public void onDirSelected(FavDir dir) {
                // A null folder means no move took place, so only this row is rebound to show
                // edits.
                if (dir != null) {
                    if (dirModel.singleFavoriteMoveToDir(item.favorite.id, dir.id) != null) {
                        ToastUtil.show2(activity, activity.getString(R.string.str_transfer_success), true);

                        // After a successful move the row leaves this level and the first folder
                        // with the target id gains one in its count.
                        items.remove(item);
                        for (int i = 0; i < items.size(); i++) {
                            FavListItem fli = items.get(i);

                            if (fli.type == 1 && fli.dir.id == dir.id) {
                                fli.dir.count += 1;
                                break;
                            }
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show2(activity, activity.getString(R.string.str_transfer_failer), true);
                    }
                } else {
                    adapter.notifyItemChanged(getAdapterPosition());
                }
            }

            // Removes the first folder row with this id. The adapter is notified at that index
            // before the list entry is removed.
            @Override
            public void onDirDeleted(FavDir dir) {
                for (int i = 0; i < items.size(); i++) {
                    FavListItem n = items.get(i);
                    if (n.type == 1 && n.dir.id == dir.id) {
                        adapter.notifyItemRemoved(i);
                        items.remove(i);
                        break;
                    }
                }
            }

            // New folders go to the end of the list, after all existing rows.
            @Override
            public void onDirAdded(FavDir dir) {
                FavListItem fli = new FavListItem();
                fli.type = 1;
                fli.dir = dir;

                items.add(fli);

                adapter.notifyItemInserted(items.size() -1);
            }
        };

        /**
         * Builds the six-entry favorite menu only in normal mode; the ids are matched in the
         * switch below.
         */
        private OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (menuType != 0) return false;

                ArrayList<MenuItem> menuItems = new ArrayList<>();
                menuItems.add(new MenuItem(1, R.string.str_webview_menu_background_open));
                menuItems.add(new MenuItem(2, R.string.str_transfer));
                menuItems.add(new MenuItem(3, R.string.str_edit));
                menuItems.add(new MenuItem(4, R.string.str_delete));
                menuItems.add(new MenuItem(5, R.string.str_add_to_quick));
                menuItems.add(new MenuItem(6, R.string.str_shared));

                // Unlike the folder menu, this one is dismissed after the chosen action has run.
                ActionMenuDialog dialog = new ActionMenuDialog(ActionMenuDialog.MenuStyle.SIMPLE, menuItems, new ActionListener() {
                    @Override
                    public void onAction(ActionMenuDialog dialog, MenuItem mi) {
                        switch (mi.id) {
                            case 1:
                                // Sends the same open-URL broadcast as a tap but leaves the
                                // activity open.
                                Intent i = new Intent("intent_open_url");
                                i.putExtra("url", item.favorite.url);
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                                break;
                            case 2:
                                showSingleMover(item);
                                break;
                            case 3:
                                // Folder id 0 tells the editor that the favorite currently sits at
                                // this level.
                                FavoriteEditorDialog dialog2 = new FavoriteEditorDialog();
                                dialog2.setFolderId(0);
                                dialog2.setFavorite(item.favorite);
                                dialog2.setListener(moveListener);
                                dialog2.show(activity.getSupportFragmentManager(), "favoriteEditor");
                                break;
                            case 4:
                                confirmDeleteFavorite(item);
                                break;
                            case 5:
                                addQuickFromFavorite(item.favorite);
                                break;
                            case 6:
                                shareFavorite(item.favorite);
                                break;
                        }
                        dialog.dismissAllowingStateLoss();
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "favMenu");

                return true;
            }
        };
    }

    /**
     * Resets every item's flag and both counters, and zeroes whichever bar counters have already
     * been inflated.
     */
    private void clearSelection() {
        for (int i =0; i< items.size(); i++) {
            items.get(i).selected = false;
        }
        selectedTotal = 0;
        selectedItems = 0;

        // The bar views are null until their mode has been entered at least once.
        if (deleteCount != null) {
            deleteCount.setText("0");
        }
        if (moveCount != null) {
            moveCount.setText("0");
        }
    }

    /**
     * Return path from every mode: selection is cleared only for modes 2 and 3, and the full
     * refresh hides handles and select icons.
     */
    private void exitMenuMode() {
        if (menuType == 2 || menuType == 3) clearSelection();
        menuType = 0;
        adapter.notifyDataSetChanged();
        // Shows the placeholder if deletions or moves emptied the list; the placeholder is not
        // hidden here when items remain.
        if (items.size() == 0) {
            setEmptyVisible(true);
        }
    }

    /**
     * Multi-move dialog from folder 0. MoveCallback with isSingle false moves every selected
     * favorite.
     */
    private void showMoveDialog() {
        FavoriteMoverDialog dialog2 = new FavoriteMoverDialog();
        dialog2.setCurrentDirId(0);
        dialog2.setListener(new MoveCallback(false, null));

        dialog2.show(activity.getSupportFragmentManager(), "multMover");
    }

    /**
     * Stores the mode, then for modes 1 to 3 refreshes all rows and shows that mode's bar. Other
     * values are only stored.
     */
    private void setMenuType(int type) {
        menuType = type;

        if (menuType == 1) {
            // The refresh has to follow the assignment above so that bind sees the new mode.
            adapter.notifyDataSetChanged();

            // Each bar is inflated and wired once, then reused on later entries into the same
            // mode.
            if (sortMenu == null) {
                sortMenu = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.menu_favorite_history_sort, null);

                sortMenu.findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideMenuBar();
                        exitMenuMode();
                    }
                });
            }

            // The activity calls this callback when it closes the bar itself, so both exit routes
            // end in exitMenuMode.
            activity.showMenuBar(sortMenu, new Callback() {
                @Override
                public void onDone() {
                    exitMenuMode();
                }
            });

            return;
        } else if (menuType == 2) {
            adapter.notifyDataSetChanged();

            if (deleteMenu == null) {
                deleteMenu = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.menu_favorite_history_del, null);

                deleteMenu.findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideMenuBar();
                        exitMenuMode();
                    }
                });

                // deleteSelectIcon is also the anchor for the select-all popup in delete mode.
                deleteSelectIcon = (ImageView) deleteMenu.findViewById(R.id.menu_mul_select);
                deleteSelectIcon.setOnClickListener(deleteSelectClickListener);

                deleteCount = (TextView) deleteMenu.findViewById(R.id.menu_count);

                deleteMenu.findViewById(R.id.menu_delete).setOnClickListener(deleteClickListener);
            }

            activity.showMenuBar(deleteMenu, new Callback() {
                @Override
                public void onDone() {
                    exitMenuMode();
                }
            });

            return;
        } else if ( menuType==3){
            // Move mode follows the same pattern with its own bar, counter and anchor icon.
            adapter.notifyDataSetChanged();

            if (moveMenu == null) {
                moveMenu = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.menu_favorite_history_move, null);

                moveMenu.findViewById(R.id.menu_back).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.hideMenuBar();
                        exitMenuMode();
                    }
                });

                moveSelectIcon = (ImageView) moveMenu.findViewById(R.id.menu_mul_select);
                moveSelectIcon.setOnClickListener(moveSelectClickListener);

                moveCount = (TextView) moveMenu.findViewById(R.id.menu_count);

                moveMenu.findViewById(R.id.menu_transfer).setOnClickListener(transferClickListener);
            }

            activity.showMenuBar(moveMenu, new Callback() {
                @Override
                public void onDone() {
                    exitMenuMode();
                }
            });
            return;
        }
    }

    /**
     * Confirms, then deletes the folder through dirModel and updates the list and the empty view.
     */
    private void confirmDeleteFolder(final FavListItem item) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitleAndCallback(activity.getString(R.string.str_confirm_delete_folder_fav),   new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Only an explicit false counts as failure; a null result takes the success path.
                Boolean del = dirModel.deleteWithFavorite(item.dir.id);

                if (del != null && !del) {
                    ToastUtil.show2(activity, activity.getString(R.string.str_delete_failer), true);
                    return;
                }

                // With several rows the removal is animated at the item's index; removing the last
                // row needs a full refresh and the placeholder.
                if (items.size() > 1) {
                    adapter.notifyItemRemoved(items.indexOf(item));
                    items.remove(item);
                } else {
                    items.remove(item);
                    adapter.notifyDataSetChanged();
                    if (items.size() == 0) {
                        setEmptyVisible(true);
                    }
                }

                // Tells local receivers that favorite data changed.
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
                Intent i = new Intent("intent_favorite_state_update");
                lbm.sendBroadcast(i);

                ToastUtil.show2(activity, activity.getString(R.string.str_delete_successs), true);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(activity.getSupportFragmentManager(), "warning");
    }

    private void setEmptyVisible(boolean vis) {
        emptyView.setVisibility(vis ? VISIBLE : GONE);
    }

    /**
     * Same flow as confirmDeleteFolder, but deletes one favorite through favoriteModel.
     */
    private void confirmDeleteFavorite(FavListItem item2) {
        final FavListItem item = item2;
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitleAndCallback(activity.getString(R.string.str_confirm_delete_fav),   new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // As with folders, only a false result aborts; null counts as success.
                Boolean del = favoriteModel.delete(item.favorite.id);

                if (del != null && !del) {
                    ToastUtil.show2(activity, activity.getString(R.string.str_delete_failer), true);
                    return;
                }

                // Same split: an animated removal when other rows remain, otherwise a refresh and
                // the empty view.
                if (items.size() > 1) {
                    adapter.notifyItemRemoved(items.indexOf(item));
                    items.remove(item);
                } else {
                    items.remove(item);
                    adapter.notifyDataSetChanged();
                    if (items.size() == 0) {
                        setEmptyVisible(true);
                    }
                }

                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
                Intent i = new Intent("intent_favorite_state_update");
                lbm.sendBroadcast(i);

                ToastUtil.show2(activity, activity.getString(R.string.str_delete_successs), true);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(activity.getSupportFragmentManager(), "warning");
    }

    /**
     * Hands title and URL to a local receiver through a broadcast; nothing is written to the
     * database here.
     */
    private void addQuickFromFavorite(Favorite favorite2) {
        Favorite favorite = favorite2;
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
        Intent i = new Intent("intent_add_quick_from_history_favorite");

        i.putExtra("title", favorite.title);
        i.putExtra("url", favorite.url);

        lbm.sendBroadcast(i);
    }

    /**
     * Opens the system chooser to send the URL as plain text, with the title as subject.
     */
    private void shareFavorite(Favorite favorite) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Sets the new-task flag on the inner intent; the chooser itself is started from the
        // activity.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT,  favorite.url);
        String title = favorite.title;
        // Only a null title is replaced, so an empty or blank title is sent as it is.
        if (title == null) {
            title = activity.getString(R.string.str_unnamed);
        }
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        sendIntent.setType("text/plain");
        Context context = activity;
        context.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.str_shared)));

        // Records the share event under the favorite label.
        FlurryAnalytics.OnShare("favorite");
    }

    /**
     * Single-move dialog for one favorite; MoveCallback with isSingle true moves just this item.
     */
    private void showSingleMover(FavListItem item2) {
        final FavListItem item = item2;
        FavoriteMoverDialog dialog = new FavoriteMoverDialog();
        dialog.setCurrentDirId(0);
        dialog.setListener(new MoveCallback(true, item));
        dialog.show(activity.getSupportFragmentManager(), "singleMover");
    }

    /**
     * Handles the four popup actions: sort, multi-delete, multi-move and add folder.
     */
    private OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup is closed first, so each action starts with it gone, including the ones
            // that end in a toast.
            menuPopup.dismiss();

            if (view.getId() == R.id.fh_menu_order) {
                // Sort and delete modes need at least one row of either type.
                if (items.size() == 0) {
                    ToastUtil.show2(activity,activity.getString(R.string.str_current_no_action), false);
                    return;
                }
                setMenuType(1);
            } else if (view.getId() == R.id.fh_menu_mdel) {
                if (items.size() == 0) {
                    ToastUtil.show2(activity,activity.getString(R.string.str_current_no_action), false);
                    return;
                }
                setMenuType(2);
            } else if (view.getId() == R.id.fh_menu_mmove) {
                // Move mode needs a favorite: the loop stops at the first type 0 row, and it shows
                // the toast only when the last index is reached without one. With an empty list
                // the loop body never runs and move mode is entered.
                int size = items.size();
                int i = 0;
                for(i=0; i<size; i++){
                    FavListItem item = items.get(i);
                    if(item.type == 0) break;
                    else if( i == size-1){
                        ToastUtil.show2(activity,activity.getString(R.string.str_there_are_no_favorites_for_the_current_directory), true);
                        return;
                    }
                }
                setMenuType(3);


            }  else if (view.getId() == R.id.fh_menu_add_folder) {
                // Prompts for a folder name and creates the folder at the end of the list.
                InputDialog dialog = new InputDialog();
                dialog.setTitle(activity.getString(R.string.str_dialog_add_folder));
                dialog.setHint(activity.getString(R.string.str_dialog_please_input_folder));
                dialog.setInputCallback(new InputCallback() {
                    @Override
                    public void onInputConfirmed(String result) {
                        // An empty result is ignored without feedback.
                        if (!TextUtils.isEmpty(result)) {
                            DBModel.FavDirModel dm = new DBModel.FavDirModel();

                            // Duplicate names are refused before any insert.
                            if (dm.isExists(result)) {
                                ToastUtil.show2(activity,activity.getString(R.string.str_dialog_folder_name_exist), true);
                                return;
                            }

                            // insert returns the new FavDir, and null on failure.
                            FavDir fd = dm.insert(result);

                            if (fd == null) {
                                ToastUtil.show2(activity,activity.getString(R.string.str_dialog_folder_oper_failed), true);
                                return;
                            }

                            FavListItem item = new FavListItem();
                            item.type = 1;
                            item.dir = fd;

                            // Appended, announced and scrolled to, so that the new folder at the
                            // bottom is visible.
                            items.add(item);
                            adapter.notifyItemInserted(items.size() -1);
                            recyclerView.smoothScrollToPosition(items.size() -1);

                            // The first folder added to an empty list has to hide the placeholder.
                            if (emptyView.getVisibility() == VISIBLE) {
                                setEmptyVisible(false);
                            }
                        }
                    }

                    @Override
                    public void onInputClosed(String result) {

                    }
                });

                dialog.show(activity.getSupportFragmentManager(), "addFolder");
            }
        }
    };

    /**
     * Shows the action popup below the given anchor view; the PopupWindow is created once and
     * reused.
     */
    public void showMenuPopup(View relative) {
        if (menuPopup == null) {
            // Focusable, so touches outside dismiss it, with a background drawable set so that
            // dismissal can happen.
            menuPopup = new PopupWindow(popMenu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            menuPopup.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            menuPopup.setTouchable(true);

            menuPopup.setBackgroundDrawable(new ColorDrawable(0xffffff));
        }

        int[] location = new int[2] ;
        relative.getLocationOnScreen(location);

        // Aligned to the screen's right edge in LTR and the left edge in RTL, with the arrow flag
        // switched to match.
        if (!activity.isRtl()) {
            popMenuBackground.setArrow(ArrowBackground.ArrowDirection.TOP, false);
            popMenuBackground.setOffset(0);
            popMenuBackground.invalidate();
            // y is the anchor's bottom on screen. For example, an anchor at y 100 with height 56
            // places the popup at 156.
            menuPopup.showAtLocation( relative, Gravity.TOP | Gravity.RIGHT, 0, location[1] + relative.getHeight());

        } else {
            popMenuBackground.setArrow(ArrowBackground.ArrowDirection.TOP, true);
            popMenuBackground.setOffset(0);
            menuPopup.showAtLocation(relative, Gravity.TOP | Gravity.LEFT, 0, location[1] + relative.getHeight());
        }
    }
    /**
     * Touch on a folder's drag handle: on ACTION_DOWN the holder tagged on the handle is passed to
     * itemTouchHelper.B.
     */
    private OnTouchListener dirTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                DirViewHolder holder = (DirViewHolder)view.getTag();
                itemTouchHelper.B(holder);
            }

            // Returning true consumes every event on the handle, so it never reaches the row's
            // click listeners.
            return true;
        }
    };

    /**
     * Same as dirTouchListener for favorite rows; the cast matches the holder type that set the
     * tag.
     */
    private OnTouchListener favTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                FavViewHolder holder = (FavViewHolder)view.getTag();
                itemTouchHelper.B(holder);
            }

            return true;
        }
    };

    /**
     * Callback for itemTouchHelper. It allows vertical dragging only, persists each step through
     * the models, and mirrors it in items.
     */
    private class DragCallback extends ItemTouchHelper.Callback {
        /**
         * Returns false unconditionally.
         */
        @Override
        public boolean r() {
            return false;
        }

        /**
         * Rejects a target of the other row type and marks the dragged row with a solid color; a
         * same-type target restores the transparent background and is accepted.
         */
        @Override
        public boolean a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (viewHolder.getItemViewType() != target.getItemViewType()) {
                viewHolder.itemView.setBackgroundColor(0xffff0000);
                return false;
            }

            viewHolder.itemView.setBackgroundColor(0x00ffffff);
            return true;
        }

        /**
         * Passes UP and DOWN with 0 for the other direction set to t, so rows can only move
         * vertically.
         */
        @Override
        public int k(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.Callback.t(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            return  dragFlags;
        }

        /**
         * Calls super, then halves the row's alpha while the state is a drag, so the lifted row
         * stands out.
         */
        @Override
        public void A(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.A(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.setAlpha(0.5f);
            }
        }

        /**
         * Empty body, so this call has no effect here.
         */
        @Override
        public void B(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        /**
         * Swaps the two entries' order in the database first. If that fails, nothing in items
         * changes and false is returned.
         */
        @Override
        public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Both holders share a type because a() rejects mixed pairs, so the casts below match.
            if (viewHolder.getItemViewType() == 0) {
                DBModel.FavoriteModel fm = favoriteModel;

                if (!fm.changeDequence(((FavViewHolder)viewHolder).item.favorite,
                        ((FavViewHolder)target).item.favorite)) {
                    return false;
                }
            } else if (viewHolder.getItemViewType() == 1) {
                DBModel.FavDirModel dm = dirModel;

                if (!dm.changeDequence(((DirViewHolder)viewHolder).item.dir,
                        ((DirViewHolder)target).item.dir)) {
                    return false;
                }
            }

            // Positions are read after the database step and before the list is edited.
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();

            // Adjacent swaps shift the row one step at a time. For example, from 1 to 3 swaps
            // (1,2) then (2,3): the row lands at 3 and the rows that were at 2 and 3 move up by
            // one.
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            // A single move notification matches the net effect of the swaps.
            recyclerView.getAdapter().notifyItemMoved(from, to);
            return true;
        }

        /**
         * Calls super, then restores the transparent background and full alpha that were changed
         * during the drag.
         */
        @Override
        public void c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.c(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(0x00ffffff);
            viewHolder.itemView.setAlpha(1.0f);
        }
    }

    /**
     * Shows a select-all or deselect-all popup under the bar's select icon in modes 2 and 3; it
     * returns at once in other modes.
     */
    public void showSelectAllPopup() {
        if (menuType != 2 && menuType !=3) return;

        View relative =null;
        // The text view and popup are built once and reused; the label is set again below on each
        // show.
        if (selectAllPopup == null) {
            selectAllText = TextViewFactory.createTextView(activity,  Logger.defaultTypeface(),
                    "",
                    0xff333333,  15,  null);
            selectAllText.setPaddingRelative(Logger.dpToPx(activity,8), 0, Logger.dpToPx(activity,8), 0);
            selectAllText.setMinWidth(Logger.dpToPx(activity,90));
            selectAllText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            selectAllText.setTextDirection(TEXT_DIRECTION_LOCALE);
            selectAllText.setClickable(true);
            selectAllText.setOnClickListener(selectAllClickListener);

            // init popwindow
            selectAllPopup = new PopupWindow(selectAllText, LayoutParams.WRAP_CONTENT, Logger.dpToPx(activity,50), true);
            selectAllPopup.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            selectAllPopup.setTouchable(true);
            selectAllPopup.setBackgroundDrawable(new ColorDrawable(0xffffff));

        }

        // Delete mode offers select-all until selectedItems reaches the number of rows, and
        // deselect-all after that.
        if (menuType == 2) {
            relative = deleteSelectIcon;
            if (selectedItems < items.size()) {
                selectAllText.setText(activity.getString(R.string.str_select_all));
            }else {
                selectAllText.setText(activity.getString(R.string.str_cancel_select_all));
            }
        } else if (menuType ==3) {
            // Move mode compares against the database count of favorites in folder 0, since only
            // favorites can be selected there.
            relative = moveSelectIcon;
            Integer favoriteSizeByDir = favoriteModel.getFavoriteSizeByDir(0);
            int len = favoriteSizeByDir == null ? 0 : favoriteSizeByDir;
            if (selectedItems < len) {
                selectAllText.setText(activity.getString(R.string.str_select_all));
            }else {
                selectAllText.setText(activity.getString(R.string.str_cancel_select_all));
            }
        }

        int[] location = new int[2] ;
        // relative is non-null here: the guard above allows only modes 2 and 3, and each of them
        // assigns its bar icon.
        relative.getLocationOnScreen(location);

        if (selectAllBackground == null) {
            selectAllBackground = new ArrowBackground(activity);
        }

        // Replaces the plain background set at creation with the arrow background, which is also
        // created only once.
        selectAllPopup.setBackgroundDrawable(selectAllBackground);

        if (!activity.isRtl()) {
            selectAllBackground.setOffset(0);
            selectAllBackground.setArrow(ArrowBackground.ArrowDirection.TOP, true);
            // y sits at five sixths of the icon's height. For example, an icon at y 200 with
            // height 48 gives 200 + 240 / 6 = 240.
            selectAllPopup.showAtLocation( relative, Gravity.TOP | Gravity.LEFT, 0, location[1] + relative.getHeight() * 5 / 6);
        } else {
            selectAllBackground.setOffset(0);
            selectAllBackground.setArrow(ArrowBackground.ArrowDirection.TOP, false);
            selectAllPopup.showAtLocation( relative, Gravity.TOP | Gravity.RIGHT, 0, location[1] + relative.getHeight() * 5 / 6);

        }
    }

    /**
     * Applies the choice shown in the popup, recomputes both counters from scratch, and refreshes
     * all rows.
     */
    private OnClickListener selectAllClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (selectAllPopup != null && selectAllPopup.isShowing()) {
                selectAllPopup.dismiss();
            }

            if (menuType == 2) {
                // Select-all in delete mode marks every row. For example, 3 favorites plus one
                // folder of count 5 gives selectedTotal 8 and selectedItems 4.
                if (selectedItems < items.size()) {
                    selectedTotal = 0;
                    selectedItems = 0;

                    for (int i = 0; i < items.size(); i++) {
                        FavListItem lt = items.get(i);
                        lt.selected = true;

                        // Folders add their contained count, which matches the per-tap rule in
                        // DirViewHolder.
                        if (lt.type == 0) selectedTotal += 1;
                        else if (lt.type == 1) selectedTotal += lt.dir.count;

                    }

                    selectedItems = items.size();
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        FavListItem lt = items.get(i);
                        lt.selected = false;
                    }

                    selectedTotal = 0;
                    selectedItems = 0;
                }

                deleteCount.setText(String.valueOf(selectedItems));
            } else if (menuType == 3) {
                // In move mode select-all marks only favorites, so folders stay unselected and out
                // of both counters.
                Integer sizeByDir = favoriteModel.getFavoriteSizeByDir(0);
                int favoriteSizeByDir = sizeByDir == null ? 0 : sizeByDir;
                if (selectedItems < favoriteSizeByDir) {
                    selectedTotal = 0;
                    selectedItems = 0;

                    for (int i = 0; i < items.size(); i++) {
                        FavListItem lt = items.get(i);

                        if (lt.type == 0) {
                            lt.selected = true;
                            selectedTotal += 1;
                            selectedItems += 1;
                        }
                    }
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        FavListItem lt = items.get(i);
                        lt.selected = false;
                    }

                    selectedTotal = 0;
                    selectedItems = 0;
                }
                // The move counter here shows selectedTotal, which equals selectedItems in this
                // branch because every selected row is a favorite.
                moveCount.setText(String.valueOf(selectedTotal));
            }

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Confirms and deletes every selected row in one database call, then leaves delete mode.
     */
    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing selected only produces a hint toast.
            if (selectedItems == 0) {
                ToastUtil.show2(activity, activity.getString(R.string.str_please_check), false);
                return;
            }

            // Builds the counts for the dialog text; a selected folder counts once as a folder and
            // adds its favorites. For example, 1 folder of 4 plus 2 favorites gives 1 folder and 6
            // favorites.
            int dirsCount = 0, favsCount = 0;

            for (int i = 0; i < items.size(); i++) {
                FavListItem fli = items.get(i);

                if (fli.selected) {
                    if (fli.type == 1) {
                        dirsCount ++;
                        favsCount +=fli.dir.count;
                    } else if (fli.type == 0) {
                        favsCount ++;
                    }
                }
            }

            // Each line appears only when its count is positive; the favorites line starts with a
            // newline even when it is the first line.
            StringBuilder sb = new StringBuilder();
            if (dirsCount > 0) {
                sb.append(activity.getString(R.string.str_confirm_delete));
                sb.append(dirsCount);
                sb.append(activity.getString(R.string.str_confirm_bookmark_folder));
            }

            if (favsCount > 0) {
                sb.append("\n" + activity.getString(R.string.str_confirm_delete));
                sb.append(favsCount);
                sb.append(activity.getString(R.string.str_confirm_bookmark));
            }

            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleAndCallback(sb.toString(), new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Ids are gathered again when confirmed, so the selection at that moment is
                    // what gets deleted.
                    ArrayList<Integer> dirIds = new ArrayList<>();
                    ArrayList<Integer> favIds = new ArrayList<>();

                    for (int i = 0; i < items.size(); i++) {
                        FavListItem fli = items.get(i);

                        if (fli.selected) {
                            if (fli.type == 1) {
                                dirIds.add(fli.dir.id);
                            } else if (fli.type == 0) {
                                favIds.add(fli.favorite.id);
                            }
                        }
                    }

                    DBModel.FavDirModel dm = dirModel;
                    // Unlike the single deletions, only an explicit true counts as success here.
                    Boolean del = dm.deleteWithFavorite(dirIds, favIds);

                    if (del != null && del) {

                        // Stepping i back after each removal keeps the element that shifted into
                        // slot i from being skipped.
                        for (int i = 0; i < items.size(); i++) {
                            FavListItem fli = items.get(i);

                            if (fli.selected) {
                                items.remove(i);
                                i--;
                            }
                        }
                        // After the bar is hidden, exitMenuMode clears the remaining flags,
                        // refreshes, and shows the placeholder if nothing is left.
                        activity.hideMenuBar();
                        exitMenuMode();

                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
                        Intent i = new Intent("intent_favorite_state_update");
                        lbm.sendBroadcast(i);

                        ToastUtil.show2(activity, activity.getString(R.string.str_delete_successs), true);

                    } else {
                        ToastUtil.show2(activity, activity.getString(R.string.str_delete_failer), true);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show(activity.getSupportFragmentManager(), "mutilDelete");
        }
    };

    /**
     * Both bar select icons open the same popup; showSelectAllPopup uses menuType to choose the
     * anchor and the label.
     */
    private OnClickListener deleteSelectClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showSelectAllPopup();
        }

    };

    private OnClickListener moveSelectClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showSelectAllPopup();
        }
    };

    /**
     * Opens the folder picker only when at least one favorite is selected.
     */
    private OnClickListener transferClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (selectedItems == 0) {
                ToastUtil.show2(activity, activity.getString(R.string.str_please_check), false);
                return;
            }

            showMoveDialog();
        }
    };

    /**
     * Result handler for FavoriteMoverDialog: isSingle chooses between moving item alone and
     * moving every selected favorite, and folder additions or deletions in the dialog are mirrored
     * in items.
     */
    private class MoveCallback implements FavDirListener {
        public boolean isSingle;
        public FavListItem item;

        public MoveCallback(boolean ds, FavListItem item) {
            isSingle = ds;
            this.item = item;
        }

        @Override
        public void onDirSelected(FavDir dir) {
            if (isSingle) {
                moveSingleToDir(dir);
            } else {
                moveMultipleToDir(dir);
            }
        }

        /**
         * item must be non-null on this path; showSingleMover always supplies it.
         */
        public void moveSingleToDir(FavDir dir) {
            if (dirModel.singleFavoriteMoveToDir(item.favorite.id, dir.id) != null) {
                ToastUtil.show2(activity, activity.getString(R.string.str_transfer_success), true);

                items.remove(item);

                for (int i = 0; i < items.size(); i++) {
                    FavListItem fli = items.get(i);

                    if (fli.type == 1 && fli.dir.id == dir.id) {
                        fli.dir.count ++;
                        break;
                    }
                }

                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.show2(activity, activity.getString(R.string.str_transfer_failer), true);
            }
        }

        /**
         * Gathers the ids of selected favorites; selected folders are not part of a move.
         */
        public void moveMultipleToDir(FavDir dir) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                FavListItem fli = items.get(i);
                if (fli.selected && fli.type == 0) {
                    ids.add(fli.favorite.id);
                }
            }

            // A non-null result from the database call is treated as success.
            if (dirModel.favoriteMoveToDir(ids, dir.id) != null) {
                ToastUtil.show2(activity, activity.getString(R.string.str_transfer_success), true);
                // remove member from the old
                int removeCount = 0;
                // Removes the moved rows with the same index step-back as in delete, and counts
                // them.
                for (int i = 0; i < items.size(); i++) {
                    FavListItem fli = items.get(i);
                    if (fli.selected && fli.type == 0) {
                        removeCount ++;
                        items.remove(i);
                        i--;
                    }
                }

                // The first folder with the target id gains the number moved. For example, moving
                // 3 favorites raises its count by 3.
                for (int i = 0; i < items.size(); i++) {
                    FavListItem fli = items.get(i);
                    if (fli.type == 1) {
                        if (fli.dir.id == dir.id) {
                            fli.dir.count += removeCount;
                            break;
                        }
                    }
                }
                // Clears selection and resets the mode before the bar is hidden.
                exitMenuMode();
                activity.hideMenuBar();
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.show2(activity, activity.getString(R.string.str_transfer_failer), true);
            }
        }

        /**
         * Same removal as the editor listener's onDirDeleted: notify at the index, then remove the
         * entry.
         */
        @Override
        public void onDirDeleted(FavDir dir) {
            for (int i = 0; i < items.size(); i++) {
                FavListItem fli = items.get(i);
                if (fli.type == 1 && fli.dir.id == dir.id) {
                    adapter.notifyItemRemoved(i);
                    items.remove(i);
                    break;
                }
            }
        }

        /**
         * A folder created inside the mover dialog is appended at the end of this level's list.
         */
        @Override
        public void onDirAdded(FavDir dir) {
            FavListItem fli = new FavListItem();
            fli.type = 1;
            fli.dir = dir;

            items.add(fli);
            adapter.notifyItemInserted(items.size()-1);
        }
    }
}
