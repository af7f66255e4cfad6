/*
 * Shows the bookmarks stored under one favorite directory as a list page inside a ListContainer,
 * and lets the user open, share, edit, move, delete and drag-reorder them. The constructor loads
 * the directory's favorites through DBModel into displayedItems, which backs FavoriteAdapter; each
 * FavoriteItemHolder reads menuType on bind to decide whether its drag handle or its checkbox
 * shows. The more-menu popup switches menuType into sort, delete or move mode and slides in a
 * matching header menu, while selection lives in each FavListItem's checked flag plus the
 * selectedCount tally. Edits go to DBModel first, and a result reported as failure shows a toast
 * and returns before the lists are touched. Otherwise displayedItems, the shared allItems list and
 * directory counts are updated, followed by changeListener.onChanged() and, for deletions, a local
 * broadcast.
 */
package app.favorite.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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
import com.bumptech.glide.Glide;

import app.dialog.ConfirmDialog;
import app.dialog.FavoriteEditorDialog;
import app.dialog.FavoriteMoverDialog;
import app.favorite.Favorite;
import app.favorite.FavDir;
import app.favorite.FavListItem;
import app.theme.ThemeManager;
import app.util.Callback;
import app.util.Logger;
import app.util.TextViewFactory;
import app.util.ToastUtil;
import app.webview.ListContainer;
import app.widget.ActionMenuDialog;
import app.widget.ArrowBackground;

import java.util.ArrayList;
import java.util.Collections;

// Favorite sub-page that shows the bookmarks under a directory.
public class FavoriteSubView extends LinearLayout implements ListContainer.PageBackListener {
    // Menu state types.
    private final int sortType = 1;
    /**
     * Together with sortType these are the values menuType takes. The value 0, restored by
     * resetMenuState, is the normal browsing mode, in which a row tap opens the bookmark and a
     * long press shows the action menu.
     */
    private final int deleteType = 2;
    private final int moveType = 3;

    /**
     * Container hosting this page; onBack asks it to remove this view when no edit mode is active.
     */
    private ListContainer callback;
    /**
     * The constructor casts its Context to this type, so the view can only be built with that
     * activity. It supplies strings, the fragment manager for every dialog, and the right-to-left
     * check used when placing popups.
     */
    private AcyFavHistory activity;
    /**
     * Notified after directory counts or allItems change so the owner of those lists can refresh.
     */
    private Callback changeListener;

    /**
     * Directory whose bookmarks are shown. Its id selects the favorites to load and is passed to
     * the mover and editor dialogs, and its count is adjusted after single deletes and moves.
     */
    private FavDir currentDir;

    private ImageView backButton;
    private ImageView menuButton;
    private TextView titleView;

    /**
     * Holds whichever edit-mode header menu is active; showHeaderMenu swaps its single child in
     * and hideHeaderMenu slides it out.
     */
    private FrameLayout headerMenuContainer;
    private RecyclerView recyclerView;
    private View emptyView;
    private DividerItemDecoration dividerDecoration;

    private FavoriteAdapter adapter;
    private ItemTouchHelper touchHelper;
    /**
     * Directory-side database access: bulk delete and both move operations go through it.
     */
    private DBModel.FavDirModel dirModel = new DBModel.FavDirModel();
    /**
     * Favorite-side database access: loads one directory's list, deletes a single favorite and
     * persists drag reordering.
     */
    private DBModel.FavoriteModel favoriteModel = new DBModel.FavoriteModel();

    private LinearLayout popupContent;
    /**
     * Arrow-shaped background of the more-menu; its arrow side and colours are changed by
     * showMoreMenu and applyTheme.
     */
    private ArrowBackground popupBackground;
    private PopupWindow moreMenuPopup;
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;

    /**
     * The caller's list object itself, since the constructor stores the reference. It mixes type-1
     * folder entries, which carry dir, with type-0 bookmark entries, which carry favorite, and
     * this view edits it when folders are added or deleted, when folder counts change, or when
     * bookmarks move to the directory with id 0.
     */
    private ArrayList allItems;
    /**
     * Type-0 entries for the bookmarks of currentDir in display order. It backs FavoriteAdapter,
     * so each structural change here is followed by an adapter notification.
     */
    private ArrayList displayedItems = new ArrayList();

    /**
     * Current mode. Holders read it on every bind, so after it changes the adapter is notified to
     * make drag handles and checkboxes appear or disappear.
     */
    private int menuType = 0;
    /**
     * Count of checked entries in displayedItems. Row taps, select-all and clearSelection keep it
     * in step, and it is written into the count label of the delete or move header menu.
     */
    private int selectedCount = 0;

    /**
     * The three header menus are inflated on first use in setMenuType and reused afterwards.
     */
    private FrameLayout moveMenuLayout;
    private FrameLayout deleteMenuLayout;
    private FrameLayout sortMenuLayout;

    /**
     * Popup holding the select-all / cancel-all text, built once on first use by
     * showSelectAllPopup.
     */
    private PopupWindow callMoveItem;
    /**
     * Count label inside the move header menu.
     */
    private TextView callShareItem;
    private TextView selectAllText;
    private ArrowBackground selectAllBackground;
    /**
     * Select trigger icon inside the move header menu, also the anchor for the select-all popup in
     * move mode.
     */
    private ImageView callDeleteItem;
    /**
     * Count label inside the delete header menu.
     */
    private TextView deleteCountView;
    /**
     * Select trigger icon inside the delete header menu, and the select-all popup's anchor in
     * delete mode.
     */
    private ImageView deleteSelectAll;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBack();
        }
    };

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMoreMenu(menuButton);
        }
    };

    /**
     * Bound to each row's drag handle. On the first touch of a gesture it takes the holder stored
     * in the handle's tag and hands it to touchHelper.B. It returns true for every event, so the
     * handle consumes its whole gesture.
     */
    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The tag is set in the FavoriteItemHolder constructor, so this cast holds for
                // every handle created there.
                FavoriteItemHolder holder = (FavoriteItemHolder) v.getTag();
                touchHelper.B(holder);
            }
            return true;
        }
    };

    /**
     * Bulk delete from the delete header menu. With nothing checked it only shows a toast;
     * otherwise it asks for confirmation, naming how many rows are checked.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedCount == 0) {
                ToastUtil.show2(activity, activity.getString(R.string.str_please_check), false);
                return;
            }

            ConfirmDialog dialog = new ConfirmDialog();

            // Count the checked items.
            int selectedFavs = 0;
            // The number shown is recounted from the checked flags rather than taken from
            // selectedCount.
            for (int i = 0; i < displayedItems.size(); i++) {
                FavListItem item = (FavListItem) displayedItems.get(i);
                if (item.checked) {
                    selectedFavs++;
                }
            }

            StringBuilder message = new StringBuilder();
            // With three checked rows, the message reads as the confirm-delete string, then 3,
            // then the bookmark string.
            if (selectedFavs > 0) {
                message.append(activity.getString(R.string.str_confirm_delete));
                message.append(selectedFavs);
                message.append(activity.getString(R.string.str_confirm_bookmark));
            }

            dialog.setTitleAndCallback(message.toString(), new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    // Ids are collected from the checked flags at the moment the user confirms.
                    ArrayList<Integer> ids = new ArrayList();
                    for (int i = 0; i < displayedItems.size(); i++) {
                        FavListItem item = (FavListItem) displayedItems.get(i);
                        if (item.checked) {
                            ids.add(Integer.valueOf(item.favorite.id));
                        }
                    }

                    // Deletes by id list, passing null as the directory argument. A null or false
                    // result is treated as failure and leaves every list and check untouched.
                    Boolean deleted = dirModel.deleteWithFavorite(null, ids);
                    if (deleted == null || !deleted) {
                        ToastUtil.show2(activity, activity.getString(R.string.str_delete_failer), true);
                        return;
                    }

                    // Remove from displayed items.
                    for (int i = 0; i < displayedItems.size(); i++) {
                        FavListItem item = (FavListItem) displayedItems.get(i);
                        if (item.checked) {
                            // Stepping i back after a removal makes the next pass look at the
                            // element that slid into this slot. For example, with checked rows at
                            // 1 and 2, removing 1 moves the old row 2 down to index 1, which is
                            // examined next.
                            displayedItems.remove(i);
                            i--;
                        }
                    }

                    // Update the folder count in the directory list.
                    for (int i = 0; i < allItems.size(); i++) {
                        FavListItem item = (FavListItem) allItems.get(i);
                        // Only the folder entry for currentDir is touched, and it takes the number
                        // of rows left. For example, 7 bookmarks with 3 deleted leave a count of
                        // 4.
                        if (item.type == 1 && item.dir.id == currentDir.id) {
                            item.dir.count = displayedItems.size();
                            break;
                        }
                    }

                    if (changeListener != null) {
                        changeListener.onChanged();
                    }

                    // The header is hidden first. resetMenuState then clears the flags and count
                    // labels, returns to mode 0, redraws the list and shows the empty view if no
                    // rows remain.
                    hideHeaderMenu();
                    resetMenuState();

                    // Tell other views to refresh.
                    Intent intent = new Intent("intent_favorite_state_update");
                    // A local broadcast under this action lets other registered components refresh
                    // their favorite state.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                    ToastUtil.show2(activity, activity.getString(R.string.str_delete_successs), true);
                }

                @Override
                public void onCancel() {

                }
            });

            dialog.show(activity.getSupportFragmentManager(), "mutilDelete");
        }
    };

    /**
     * Bulk move from the move header menu. It refuses with a toast when nothing is checked;
     * otherwise it opens the mover with the single flag false, so the chosen directory reaches
     * moveSelectedToDir.
     */
    private View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedCount == 0) {
                ToastUtil.show2(activity, activity.getString(R.string.str_please_check), false);
                return;
            }

            FavoriteMoverDialog dialog = new FavoriteMoverDialog();
            dialog.setCurrentDirId(currentDir.id);
            dialog.setListener(new FavoriteMoveCallback(false, null));
            dialog.show(activity.getSupportFragmentManager(), "multMover");
        }
    };

    /**
     * Runs when the select-all popup text is tapped. The popup is dismissed, then selection
     * toggles between all checked and none checked: with 5 rows and 2 checked, every row is
     * checked and the count becomes 5; with 5 of 5 checked, all are cleared and the count becomes
     * 0. The active header's count label is updated and the whole list is redrawn so every
     * checkbox icon matches.
     */
    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callMoveItem != null && callMoveItem.isShowing()) {
                callMoveItem.dismiss();
            }

            if (menuType == deleteType) {
                if (selectedCount < displayedItems.size()) {
                    // Select all.
                    selectedCount = 0;
                    for (int i = 0; i < displayedItems.size(); i++) {
                        FavListItem item = (FavListItem) displayedItems.get(i);
                        item.checked = true;
                        selectedCount++;
                    }
                    selectedCount = displayedItems.size();
                } else {
                    // Deselect all.
                    for (int i = 0; i < displayedItems.size(); i++) {
                        FavListItem item = (FavListItem) displayedItems.get(i);
                        item.checked = false;
                    }
                    selectedCount = 0;
                }
                deleteCountView.setText(String.valueOf(selectedCount));
            } else if (menuType == moveType) {
                if (selectedCount < displayedItems.size()) {
                    selectedCount = 0;
                    for (int i = 0; i < displayedItems.size(); i++) {
                        FavListItem item = (FavListItem) displayedItems.get(i);
                        item.checked = true;
                        selectedCount++;
                    }
                } else {
                    for (int i = 0; i < displayedItems.size(); i++) {
                        FavListItem item = (FavListItem) displayedItems.get(i);
                        item.checked = false;
                    }
                    selectedCount = 0;
                }
                callShareItem.setText(String.valueOf(selectedCount));
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Both the move and delete triggers open the same popup; showSelectAllPopup picks the anchor
     * from menuType.
     */
    private View.OnClickListener moveSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSelectAllPopup();
        }
    };

    private View.OnClickListener deleteSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSelectAllPopup();
        }
    };

    /**
     * Handles the three more-menu entries. The popup is dismissed first. With no bookmarks a toast
     * is shown and no mode is entered, so the edit modes are only entered while at least one row
     * is listed.
     */
    private View.OnClickListener popupMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            moreMenuPopup.dismiss();
            if (displayedItems.size() == 0) {
                ToastUtil.show2(activity, activity.getString(R.string.str_current_no_action), false);
                return;
            }
            if (v.getId() == R.id.fh_menu_order) {
                setMenuType(sortType);
            } else if (v.getId() == R.id.fh_menu_mdel) {
                setMenuType(deleteType);
            } else if (v.getId() == R.id.fh_menu_mmove) {
                setMenuType(moveType);
            }
        }
    };

    /**
     * Builds the page for dir. It inflates the layout into this view, wires the header buttons,
     * and sets up the list with divider, adapter and drag helper. It then prepares the more-menu
     * popup and the slide animations, and finally loads the directory's favorites and applies the
     * theme.
     */
    public FavoriteSubView(Context context, ListContainer container, FavDir dir, ArrayList arrayList, Callback callback) {
        super(context);
        this.callback = container;
        activity = (AcyFavHistory) context;
        changeListener = callback;
        currentDir = dir;
        // Stores the reference to the caller's list, so every change made here is shared with the
        // caller.
        allItems = arrayList;

        setBackgroundColor(-1);
        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating with this view as parent attaches the layout's children, so the findViewById
        // calls below search them.
        inflater.inflate(R.layout.favorite_sub, this);

        backButton = (ImageView) findViewById(R.id.fav_sub_back);
        menuButton = (ImageView) findViewById(R.id.fav_sub_menu);
        titleView = (TextView) findViewById(R.id.fav_sub_title);

        headerMenuContainer = (FrameLayout) findViewById(R.id.fav_sub_header_menu);
        recyclerView = (RecyclerView) findViewById(R.id.fav_sub_recyclerview);
        emptyView = findViewById(R.id.fav_sub_empty);

        backButton.setOnClickListener(backClickListener);
        menuButton.setOnClickListener(moreClickListener);

        titleView.setText(currentDir.name);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Kept in a field so applyTheme can replace its drawable with the theme's divider.
        dividerDecoration = new DividerItemDecoration(activity, 1);
        recyclerView.addItemDecoration(dividerDecoration);

        adapter = new FavoriteAdapter();
        recyclerView.setAdapter(adapter);

        // Touch helper for drag and drop.
        touchHelper = new ItemTouchHelper(new FavoriteDragCallback());
        // Attaching the helper lets the drag callback reorder rows; the drag itself is fed from
        // the handle's touch listener.
        touchHelper.attachToRecyclerView(recyclerView);

        // Build the more-menu popup.
        popupContent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popmenu_sub_favorite, null);
        // The popup content is inflated without a parent, so layout params are set explicitly
        // here.
        popupContent.setLayoutParams(Logger.defaultParams());
        popupContent.findViewById(R.id.fh_menu_order).setOnClickListener(popupMenuClickListener);
        popupContent.findViewById(R.id.fh_menu_mdel).setOnClickListener(popupMenuClickListener);
        popupContent.findViewById(R.id.fh_menu_mmove).setOnClickListener(popupMenuClickListener);

        popupBackground = new ArrowBackground(activity);
        popupBackground.setArrow(ArrowBackground.ArrowDirection.TOP, false);
        popupContent.setBackground(popupBackground);

        // The cast requires the animation resources to define translate animations; they are
        // reused for every show and hide of the header menu.
        slideInAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(activity, R.anim.header_menu_from_top);
        slideOutAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(activity, R.anim.header_menu_leave_top);

        // Load bookmarks for the chosen directory.
        ArrayList favIds = favoriteModel.getFavsByDir(currentDir.id);
        for (int i = 0; i < favIds.size(); i++) {
            Favorite fav = (Favorite) favIds.get(i);
            FavListItem item = new FavListItem();
            item.type = 0;
            item.favorite = fav;
            displayedItems.add(item);
        }

        // Only an empty load shows the placeholder here; later removals show it through
        // resetMenuState or the delete and move paths.
        if (favIds.size() == 0) {
            setEmptyVisible(true);
        }

        // Runs last because it touches dividerDecoration, popupBackground and popupContent, which
        // are only created above.
        applyTheme();
    }

    // Clear the checked state of every item and reset the count labels.
    private void clearSelection() {
        for (int i = 0; i < displayedItems.size(); i++) {
            FavListItem item = (FavListItem) displayedItems.get(i);
            item.checked = false;
        }
        selectedCount = 0;
        // The count labels exist only after the delete or move menu has been inflated at least
        // once, hence the null checks.
        if (deleteCountView != null) {
            deleteCountView.setText("0");
        }
        if (callShareItem != null) {
            callShareItem.setText("0");
        }
    }

    // Leave the current edit menu mode and refresh the list.
    private void resetMenuState() {
        // Checked flags are cleared only when leaving a selection mode; leaving sort mode only
        // redraws the rows without their drag handles.
        if (menuType == deleteType || menuType == moveType) {
            clearSelection();
        }
        menuType = 0;
        // Every visible holder rebinds in mode 0, hiding checkboxes and drag handles.
        adapter.notifyDataSetChanged();

        if (displayedItems.size() == 0) {
            setEmptyVisible(true);
        }
    }

    private void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? VISIBLE : GONE);
    }

    // Send a broadcast so the quick-launch bar can add this bookmark.
    private void addToQuickLaunch(Favorite fav) {
        // Sends the bookmark's title and url as extras on a local broadcast; whatever registers
        // for this action performs the addition.
        Intent intent = new Intent("intent_add_quick_from_history_favorite");
        intent.putExtra("title", fav.title);
        intent.putExtra("url", fav.url);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    // Confirm and delete a single bookmark.
    private void deleteItemWithConfirm(final FavListItem item) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitleAndCallback(activity.getString(R.string.str_confirm_delete_fav), new ConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                // Deletes by the favorite's id once the user confirms; a false result stops with a
                // failure toast.
                Boolean deleted = favoriteModel.delete(item.favorite.id);
                if (deleted != null && !deleted) {
                    ToastUtil.show2(activity, activity.getString(R.string.str_delete_failer), true);
                    return;
                }

                // The in-memory count of currentDir is decremented directly rather than recomputed
                // from the list.
                currentDir.count--;
                if (changeListener != null) {
                    changeListener.onChanged();
                }

                // With more than one row, the position is read before removal, because indexOf
                // returns -1 once the item is gone. The last remaining row takes the full-refresh
                // branch instead, which also shows the empty view.
                if (displayedItems.size() > 1) {
                    adapter.notifyItemRemoved(displayedItems.indexOf(item));
                    displayedItems.remove(item);
                } else {
                    displayedItems.remove(item);
                    adapter.notifyDataSetChanged();
                    if (displayedItems.size() == 0) {
                        setEmptyVisible(true);
                    }
                }

                Intent intent = new Intent("intent_favorite_state_update");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                ToastUtil.show2(activity, activity.getString(R.string.str_delete_successs), true);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(activity.getSupportFragmentManager(), "singleDel");
    }

    // Share the bookmark through the platform share sheet.
    private void shareFavorite(Favorite fav) {
        // Builds a plain-text send intent with the URL as text and the title as subject, using the
        // unnamed string when the title is null. It shows the platform chooser and then records an
        // analytics share event labelled favorite.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setFlags(268435456);
        intent.putExtra("android.intent.extra.TEXT", fav.url);
        String title = fav.title;
        if (title == null) {
            title = activity.getString(R.string.str_unnamed);
        }
        intent.putExtra("android.intent.extra.SUBJECT", title);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.str_shared)));
        FlurryAnalytics.OnShare("favorite");
    }

    // Show the directory picker to move a single bookmark.
    private void showMoveDialog(FavListItem item) {
        // Single move: the callback gets the single flag true and this row's item, so the chosen
        // directory goes to moveSingleToDir.
        FavoriteMoverDialog dialog = new FavoriteMoverDialog();
        dialog.setCurrentDirId(currentDir.id);
        dialog.setListener(new FavoriteMoveCallback(true, item));
        dialog.show(activity.getSupportFragmentManager(), "singleMover");
    }

    // Switch into a specific edit mode and show its header menu.
    private void setMenuType(int type) {
        // menuType is set before the notify calls below so rows rebind in the new mode.
        menuType = type;

        if (type == sortType) {
            adapter.notifyDataSetChanged();
            // Each header menu is inflated on first use and cached. Its back button hides the
            // header and returns to mode 0.
            if (sortMenuLayout == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                sortMenuLayout = (FrameLayout) inflater.inflate(R.layout.menu_favorite_history_sort, null);
                sortMenuLayout.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vv) {
                        hideHeaderMenu();
                        resetMenuState();
                    }
                });
            }
            showHeaderMenu(sortMenuLayout);
        } else if (type == deleteType) {
            adapter.notifyDataSetChanged();
            if (deleteMenuLayout == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                deleteMenuLayout = (FrameLayout) inflater.inflate(R.layout.menu_favorite_history_del, null);
                deleteMenuLayout.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideHeaderMenu();
                        resetMenuState();
                    }
                });

                // These views exist only once the delete menu has been inflated, which is why
                // clearSelection null-checks deleteCountView.
                deleteSelectAll = (ImageView) deleteMenuLayout.findViewById(R.id.menu_mul_select);
                deleteSelectAll.setOnClickListener(deleteSelectListener);
                deleteCountView = (TextView) deleteMenuLayout.findViewById(R.id.menu_count);
                deleteMenuLayout.findViewById(R.id.menu_delete).setOnClickListener(deleteClickListener);
            }
            showHeaderMenu(deleteMenuLayout);
        } else if (type == moveType) {
            adapter.notifyDataSetChanged();
            if (moveMenuLayout == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                moveMenuLayout = (FrameLayout) inflater.inflate(R.layout.menu_favorite_history_move, null);
                moveMenuLayout.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideHeaderMenu();
                        resetMenuState();
                    }
                });

                // In the move menu, the select trigger is kept in callDeleteItem and the count
                // label in callShareItem. The select-all listener and popup both rely on these two
                // fields.
                callDeleteItem = (ImageView) moveMenuLayout.findViewById(R.id.menu_mul_select);
                callDeleteItem.setOnClickListener(moveSelectListener);
                callShareItem = (TextView) moveMenuLayout.findViewById(R.id.menu_count);
                moveMenuLayout.findViewById(R.id.menu_transfer).setOnClickListener(moveClickListener);
            }
            showHeaderMenu(moveMenuLayout);
        }
    }

    // Slide the current header menu out.
    public void hideHeaderMenu() {
        headerMenuContainer.startAnimation(slideOutAnimation);
        headerMenuContainer.setVisibility(GONE);
    }

    /**
     * Reads the saved theme and recolours the page, the header container, the buttons, the title,
     * the header divider, the list divider and the more-menu popup.
     */
    public void applyTheme() {
        ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());

        setBackgroundColor(style.backgroundColor);
        headerMenuContainer.setBackgroundColor(style.backgroundColor);

        backButton.setBackgroundResource(style.dialogButtonBackground);
        menuButton.setBackgroundResource(style.dialogButtonBackground);

        // Looked up again by id; it is the same view as titleView.
        TextView titleTv = (TextView) findViewById(R.id.fav_sub_title);
        titleTv.setTextColor(style.mainMenuTextColor);

        View divider = findViewById(R.id.head_div);
        divider.setBackgroundColor(style.surfaceColor);

        dividerDecoration.setDrawable(activity.getResources().getDrawable(style.dividerDrawable));

        popupBackground.setColors(style.popWindowSecondaryColor, style.popWindowTextColor);

        // Children whose layout height is exactly 1 pixel are treated as separators and get the
        // divider colour; other TextView children get the item text colour.
        for (int i = 0; i < popupContent.getChildCount(); i++) {
            View child = popupContent.getChildAt(i);
            if (child.getLayoutParams().height == 1) {
                popupContent.getChildAt(i).setBackgroundColor(style.popWindowDividerColor);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(style.popWindowItemTextColor);
            }
        }
    }

    /**
     * Creates the focusable popup once and reuses it. Each call places the popup just under the
     * anchor's bottom edge on screen, swapping the arrow flag and the horizontal gravity for
     * right-to-left layouts. For example, an anchor at screen y 120 with height 56 puts the popup
     * top at 176.
     */
    public void showMoreMenu(View anchor) {
        if (moreMenuPopup == null) {
            moreMenuPopup = new PopupWindow(popupContent, -2, -2, true);
            moreMenuPopup.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            moreMenuPopup.setTouchable(true);
            // Zero alpha makes this background fully transparent; the ArrowBackground on
            // popupContent draws the visible shape.
            moreMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        if (!activity.isRtl()) {
            popupBackground.setArrow(ArrowBackground.ArrowDirection.TOP, false);
            popupBackground.setOffset(0);
            popupBackground.refresh();
            moreMenuPopup.showAtLocation(anchor, 53, 0, location[1] + anchor.getHeight());
        } else {
            popupBackground.setArrow(ArrowBackground.ArrowDirection.TOP, true);
            popupBackground.setOffset(0);
            moreMenuPopup.showAtLocation(anchor, 51, 0, location[1] + anchor.getHeight());
        }
    }

    /**
     * Clearing the container before adding keeps only one cached header menu attached. It also
     * lets a menu shown earlier be added again without still having a parent.
     */
    public void showHeaderMenu(View view) {
        headerMenuContainer.removeAllViews();
        headerMenuContainer.addView(view);
        headerMenuContainer.setVisibility(VISIBLE);
        headerMenuContainer.startAnimation(slideInAnimation);
    }

    // Show the select-all popup anchored near the current trigger icon.
    public void showSelectAllPopup() {
        // Only delete and move modes set an anchor below, so any other mode returns before the
        // anchor could stay null.
        if (menuType != deleteType && menuType != moveType) {
            return;
        }

        // Built once: a clickable text view, at least 90dp wide with 8dp side padding, inside a
        // focusable popup 50dp high whose click goes to selectAllClickListener.
        if (callMoveItem == null) {
            selectAllText = TextViewFactory.createTextView(activity, Logger.defaultParams(), "",
                    0xFF333333, 15.0F, null);
            selectAllText.setPaddingRelative(Logger.dp2px(activity, 8), 0, Logger.dp2px(activity, 8), 0);
            selectAllText.setMinWidth(Logger.dp2px(activity, 90));
            selectAllText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            selectAllText.setTextDirection(5);
            selectAllText.setClickable(true);
            selectAllText.setOnClickListener(selectAllClickListener);
            callMoveItem = new PopupWindow(selectAllText, -2, Logger.dp2px(activity, 50), true);
            callMoveItem.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            callMoveItem.setTouchable(true);
            callMoveItem.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        }

        View anchor = null;
        if (menuType == deleteType) {
            anchor = deleteSelectAll;
        } else if (menuType == moveType) {
            anchor = callDeleteItem;
        }

        // The label names what a tap will do. With 4 rows and 4 checked it offers to cancel all;
        // with 3 of 4 checked it offers to select all.
        if (selectedCount < displayedItems.size()) {
            selectAllText.setText(activity.getString(R.string.str_select_all));
        } else {
            selectAllText.setText(activity.getString(R.string.str_cancel_select_all));
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        if (selectAllBackground == null) {
            selectAllBackground = new ArrowBackground(activity);
        }
        // The arrow background replaces the transparent one set at creation, on every show.
        callMoveItem.setBackgroundDrawable(selectAllBackground);

        if (!activity.isRtl()) {
            selectAllBackground.setOffset(0);
            selectAllBackground.setArrow(ArrowBackground.ArrowDirection.TOP, true);
            // The popup top sits five sixths of the way down the anchor. An anchor at y 200 with
            // height 48 gives 200 + 240/6 = 240.
            callMoveItem.showAtLocation(anchor, 51, 0,
                    location[1] + (anchor.getHeight() * 5) / 6);
        } else {
            selectAllBackground.setOffset(0);
            selectAllBackground.setArrow(ArrowBackground.ArrowDirection.TOP, false);
            callMoveItem.showAtLocation(anchor, 53, 0,
                    location[1] + (anchor.getHeight() * 5) / 6);
        }
    }

    /**
     * Returns true in both branches. In an edit mode it only closes the header menu and clears the
     * selection; otherwise it asks the container to remove this page.
     */
    @Override
    public boolean onBack() {
        // Leaves edit mode first; otherwise asks the container to remove this page.
        if (menuType != 0) {
            hideHeaderMenu();
            resetMenuState();
            clearSelection();
            return true;
        }
        callback.removePage(this, true);
        return true;
    }

    /**
     * The page show, hide and destroy hooks do no work for this view.
     */
    @Override
    public void onPageShow() {

    }

    @Override
    public void onPageHide() {

    }

    @Override
    public void onPageDestroy() {

    }

    // Drag-and-drop callback for reordering bookmarks inside the list.
    private class FavoriteDragCallback extends ItemTouchHelper.Callback {
        /**
         * Returns true for any pair of holders.
         */
        @Override
        public boolean a(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return ItemTouchHelper.Callback.t(3, 0);
        }

        /**
         * Dims the row to half opacity for action state 2; clearView puts the opacity back to 1
         * when the interaction ends.
         */
        @Override
        public void A(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.A(viewHolder, actionState);
            if (actionState == 2) {
                viewHolder.itemView.setAlpha(0.5f);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(0xFFFFFF);
            viewHolder.itemView.setAlpha(1.0f);
        }

        @Override
        public boolean r() {
            return false;
        }

        /**
         * Persists the swap with favoriteModel.changeDequence before touching the list; if that
         * returns false, nothing moves. Otherwise the entry is shifted one step at a time: from 1
         * to 3 the loop swaps (1,2) then (2,3), so the dragged entry lands at 3, the two it passed
         * move up by one, and this matches notifyItemMoved(1, 3).
         */
        @Override
        public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            FavoriteItemHolder from = (FavoriteItemHolder) source;
            FavoriteItemHolder to = (FavoriteItemHolder) target;
            boolean swapped = favoriteModel.changeDequence(from.item.favorite, to.item.favorite);
            if (!swapped) {
                return false;
            }

            // Positions are read from the holders after the database call and before any swap.
            int fromIdx = source.getAdapterPosition();
            int toIdx = target.getAdapterPosition();
            if (fromIdx < toIdx) {
                for (int i = fromIdx; i < toIdx; i++) {
                    Collections.swap(displayedItems, i, i + 1);
                }
            } else {
                for (int i = fromIdx; i > toIdx; i--) {
                    Collections.swap(displayedItems, i, i - 1);
                }
            }

            recyclerView.getAdapter().notifyItemMoved(fromIdx, toIdx);
            return true;
        }

        @Override
        public void B(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    // Bridges directory callbacks coming back from the mover dialog.
    private class FavoriteMoveCallback implements FavoriteMoverDialog.FavDirListener {
        /**
         * Set at construction. True routes the dialog's choice to moveSingleToDir with item; false
         * routes it to moveSelectedToDir over the checked rows.
         */
        public boolean isSingle = false;
        public FavListItem item;

        public FavoriteMoveCallback(boolean single, FavListItem item) {
            isSingle = single;
            this.item = item;
        }

        /**
         * A null target means no directory was picked, and only the row is redrawn. Otherwise the
         * database move returns an index, or null on failure. On success the row leaves
         * displayedItems, the target's folder entry in allItems gains one, and currentDir.count
         * becomes the number of rows left.
         */
        public void moveSingleToDir(FavDir targetDir) {
            if (targetDir != null) {
                Integer insertIndex = dirModel.singleFavoriteMoveToDir(item.favorite.id, targetDir.id);
                if (insertIndex != null) {
                    ToastUtil.show2(activity, activity.getString(R.string.str_transfer_success), true);
                    displayedItems.remove(item);

                    // For target id 0 the item is placed into allItems before the first type-1
                    // entry, with a sequence one above the returned index; an index of 4 gives
                    // sequence 5.
                    if (targetDir.id == 0) {
                        for (int i = 0; i < allItems.size(); i++) {
                            FavListItem folder = (FavListItem) allItems.get(i);
                            if (folder.type == 1) {
                                item.favorite.sequence = insertIndex.intValue() + 1;
                                allItems.add(i, item);
                                break;
                            }
                            if (i == allItems.size() - 1) {
                                item.favorite.sequence = insertIndex.intValue() + 1;
                                allItems.add(item);
                            }
                        }
                    } else {
                        for (int i = 0; i < allItems.size(); i++) {
                            FavListItem folder = (FavListItem) allItems.get(i);
                            if (folder.type == 1 && folder.dir.id == targetDir.id) {
                                folder.dir.count += 1;
                                break;
                            }
                        }
                    }

                    // Recomputed from the list rather than decremented.
                    currentDir.count = displayedItems.size();
                    adapter.notifyDataSetChanged();
                    changeListener.onChanged();
                    if (displayedItems.size() == 0) {
                        setEmptyVisible(true);
                    }
                } else {
                    ToastUtil.show2(activity, activity.getString(R.string.str_transfer_failer), true);
                }
            } else {
                adapter.notifyItemChanged(displayedItems.indexOf(item));
            }
        }

        /**
         * Sends the ids of all checked type-0 rows in one database call; a null result shows a
         * failure toast and leaves lists and checks as they were. On success each checked row is
         * unchecked, counted in moved and removed from displayedItems. The source and target
         * folder entries in allItems are then shifted by moved: 3 moved from a folder of 10 into
         * one of 2 give 7 and 5.
         */
        public void moveSelectedToDir(FavDir targetDir) {
            ArrayList<Integer> selectedIds = new ArrayList();

            for (int i = 0; i < displayedItems.size(); i++) {
                FavListItem item = (FavListItem) displayedItems.get(i);
                if (item.checked && item.type == 0) {
                    selectedIds.add(Integer.valueOf(item.favorite.id));
                }
            }

            Integer insertIndex = dirModel.favoriteMoveToDir(selectedIds, targetDir.id);
            if (insertIndex != null) {
                ToastUtil.show2(activity, activity.getString(R.string.str_transfer_success), true);
                int moved = 0;
                int offset = 0;

                for (int i = 0; i < displayedItems.size(); i++) {
                    FavListItem item = (FavListItem) displayedItems.get(i);
                    if (item.checked) {
                        item.checked = false;
                        moved++;

                        // With target id 0, the removed entries go into allItems ahead of the
                        // first type-1 entry, taking sequences insertIndex, insertIndex+1 and so
                        // on through offset.
                        if (targetDir.id == 0) {
                            for (int j = 0; j < allItems.size(); j++) {
                                FavListItem folder = (FavListItem) allItems.get(j);
                                if (folder.type == 1) {
                                    FavListItem favItem = (FavListItem) displayedItems.remove(i);
                                    favItem.favorite.sequence = insertIndex.intValue() + offset;
                                    offset++;
                                    allItems.add(j, favItem);
                                    break;
                                }
                                if (j == allItems.size() - 1) {
                                    FavListItem favItem = (FavListItem) displayedItems.remove(i);
                                    favItem.favorite.sequence = insertIndex.intValue() + offset;
                                    offset++;
                                    allItems.add(favItem);
                                    i--;
                                }
                            }
                        } else {
                            displayedItems.remove(i);
                        }

                        // Re-evaluate the same index since the list shifted.
                        i--;
                    }
                }

                for (int i = 0; i < allItems.size(); i++) {
                    FavListItem folder = (FavListItem) allItems.get(i);
                    if (folder.type == 1 && folder.dir.id == currentDir.id) {
                        folder.dir.count -= moved;
                        break;
                    }
                }

                for (int i = 0; i < allItems.size(); i++) {
                    FavListItem folder = (FavListItem) allItems.get(i);
                    if (folder.type == 1 && folder.dir.id == targetDir.id) {
                        folder.dir.count += moved;
                        break;
                    }
                }

                if (changeListener != null) {
                    changeListener.onChanged();
                }
                // resetMenuState runs before hideHeaderMenu here, the reverse of the delete path;
                // both end in mode 0 with the header hidden.
                resetMenuState();
                hideHeaderMenu();
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.show2(activity, activity.getString(R.string.str_transfer_failer), true);
            }
        }

        @Override
        public void onDirSelected(FavDir dir) {
            if (isSingle) {
                moveSingleToDir(dir);
            } else {
                moveSelectedToDir(dir);
            }
        }

        /**
         * Mirrors a directory deleted from inside the mover dialog: its folder entry is dropped
         * from allItems and the caller is told. An id with no matching entry changes nothing and
         * sends no notification.
         */
        @Override
        public void onDirDeleted(FavDir dir) {
            for (int i = 0; i < allItems.size(); i++) {
                FavListItem item = (FavListItem) allItems.get(i);
                if (item.type == 1 && item.dir.id == dir.id) {
                    allItems.remove(i);
                    changeListener.onChanged();
                    break;
                }
            }
        }

        /**
         * Mirrors a directory created in the dialog by appending a type-1 entry to the end of
         * allItems.
         */
        @Override
        public void onDirAdded(FavDir dir) {
            FavListItem item = new FavListItem();
            item.type = 1;
            item.dir = dir;
            allItems.add(item);
            changeListener.onChanged();
        }
    }

    // List of bookmarks inside this directory.
    private class FavoriteAdapter extends RecyclerView.Adapter {
        public FavoriteAdapter() {
        }

        /**
         * Each row is inflated without a parent and given explicit params with a fixed height of
         * 60dp.
         */
        private FavoriteItemHolder createItemView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.favorite_list_item, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, Logger.dp2px(activity, 60)));
            return new FavoriteItemHolder(view);
        }

        public void bindHolder(FavoriteItemHolder holder, int position) {
            holder.bind((FavListItem) displayedItems.get(position));
        }

        @Override
        public FavoriteItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(activity);
        }

        @Override
        public int getItemCount() {
            if (displayedItems == null) {
                return 0;
            }
            return displayedItems.size();
        }

        /**
         * Returns the entry's type, which is 0 for every entry this view puts into displayedItems.
         */
        @Override
        public int getItemViewType(int position) {
            return ((FavListItem) displayedItems.get(position)).type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FavoriteItemHolder) holder, position);
        }
    }

    // ViewHolder for a single bookmark row.
    private class FavoriteItemHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootView;
        private ImageView selectIcon;
        private ImageView iconView;
        private TextView titleView;
        private TextView urlView;
        private ImageView orderHandle;

        private FavListItem item;

        /**
         * In delete or move mode, a tap flips the row's checked flag, redraws only this row's
         * icon, and moves selectedCount by one, e.g. 2 becomes 3 when checking. In normal mode it
         * broadcasts the URL to open and finishes the activity.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuType == deleteType || menuType == moveType) {
                    item.checked = !item.checked;
                    selectIcon.setImageResource(item.checked ? R.drawable.select_on : R.drawable.select_off);
                    selectedCount = selectedCount + (item.checked ? 1 : -1);
                    if (menuType == deleteType) {
                        deleteCountView.setText(String.valueOf(selectedCount));
                    } else if (menuType == moveType) {
                        callShareItem.setText(String.valueOf(selectedCount));
                    }
                    return;
                }

                // Normal mode: open the bookmark.
                Intent intent = new Intent("intent_open_url");
                intent.putExtra("url", item.favorite.url);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                activity.finish();
            }
        };

        /**
         * Handles the editor dialog's directory choice with the same steps as moveSingleToDir,
         * using getAdapterPosition for the redraw when no directory is chosen. Its folder-added
         * and folder-deleted callbacks mirror the change into allItems and notify the caller.
         */
        private FavoriteEditorDialog.FavoriteEditorListener editorCallback = new FavoriteEditorDialog.FavoriteEditorListener() {
            @Override
            public void onDirSelected(FavDir targetDir) {
                if (targetDir == null) {
                    adapter.notifyItemChanged(getAdapterPosition());
                    return;
                }

                Integer insertIndex = dirModel.singleFavoriteMoveToDir(item.favorite.id, targetDir.id);
                if (insertIndex == null) {
                    ToastUtil.show2(activity, activity.getString(R.string.str_transfer_failer), true);
                    return;
                }

                ToastUtil.show2(activity, activity.getString(R.string.str_transfer_success), true);
                displayedItems.remove(item);

                // The target id 0 branch inserts the item before the first folder entry with a
                // sequence one above the returned index; other targets only gain one in their
                // folder count.
                if (targetDir.id == 0) {
                    for (int i = 0; i < allItems.size(); i++) {
                        FavListItem folder = (FavListItem) allItems.get(i);
                        if (folder.type == 1) {
                            item.favorite.sequence = insertIndex.intValue() + 1;
                            allItems.add(i, item);
                            break;
                        }
                        if (i == allItems.size() - 1) {
                            item.favorite.sequence = insertIndex.intValue() + 1;
                            allItems.add(item);
                        }
                    }
                } else {
                    for (int i = 0; i < allItems.size(); i++) {
                        FavListItem folder = (FavListItem) allItems.get(i);
                        if (folder.type == 1 && folder.dir.id == targetDir.id) {
                            folder.dir.count += 1;
                            break;
                        }
                    }
                }

                currentDir.count = displayedItems.size();
                adapter.notifyDataSetChanged();
                changeListener.onChanged();
                if (displayedItems.size() == 0) {
                    setEmptyVisible(true);
                }
            }

            @Override
            public void onDirDeleted(FavDir dir) {
                for (int i = 0; i < allItems.size(); i++) {
                    FavListItem fitem = (FavListItem) allItems.get(i);
                    if (fitem.type == 1 && fitem.dir.id == dir.id) {
                        allItems.remove(i);
                        changeListener.onChanged();
                        break;
                    }
                }
            }

            @Override
            public void onDirAdded(FavDir dir) {
                FavListItem fitem = new FavListItem();
                fitem.type = 1;
                fitem.dir = dir;
                allItems.add(fitem);
                changeListener.onChanged();
            }
        };

        /**
         * Acts only in mode 0; in any edit mode it returns false and leaves the long press
         * unhandled. Menu ids 1 to 6 lead to background open, move, edit, delete, add to quick
         * launch and share, and the dialog is dismissed after any choice.
         */
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (menuType == 0) {
                    ArrayList<ActionMenuDialog.MenuItem> menuItems = new ArrayList();
                    menuItems.add(new ActionMenuDialog.MenuItem(1, R.string.str_webview_menu_background_open));
                    menuItems.add(new ActionMenuDialog.MenuItem(2, R.string.str_transfer));
                    menuItems.add(new ActionMenuDialog.MenuItem(3, R.string.str_edit));
                    menuItems.add(new ActionMenuDialog.MenuItem(4, R.string.str_delete));
                    menuItems.add(new ActionMenuDialog.MenuItem(5, R.string.str_add_to_quick));
                    menuItems.add(new ActionMenuDialog.MenuItem(6, R.string.str_shared));

                    ActionMenuDialog dialog = new ActionMenuDialog(
                            ActionMenuDialog.MenuStyle.SIMPLE, menuItems,
                            new ActionMenuDialog.ActionListener() {
                        @Override
                        public void onItemClick(ActionMenuDialog dig, ActionMenuDialog.MenuItem menuItem) {
                            int id = menuItem.id;
                            if (id == 1) {
                                // Unlike a normal tap, this sends the open request without
                                // finishing the activity.
                                Intent intent = new Intent("intent_open_url");
                                intent.putExtra("url", item.favorite.url);
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            } else if (id == 2) {
                                showMoveDialog(item);
                            } else if (id == 3) {
                                // The editor gets the current folder id and the favorite, and
                                // reports directory changes back through editorCallback.
                                FavoriteEditorDialog editor = new FavoriteEditorDialog();
                                editor.setFolderId(currentDir.id);
                                editor.setFavorite(item.favorite);
                                editor.setListener(editorCallback);
                                editor.show(activity.getSupportFragmentManager(), "favoriteEditor");
                            } else if (id == 4) {
                                deleteItemWithConfirm(item);
                            } else if (id == 5) {
                                addToQuickLaunch(item.favorite);
                            } else if (id == 6) {
                                shareFavorite(item.favorite);
                            }

                            dig.dismissAllowingStateLoss();
                        }
                    });
                    dialog.show(activity.getSupportFragmentManager(), "favMenu");
                    return true;
                }
                return false;
            }
        };

        /**
         * Tags both the root and the drag handle with this holder so dragTouchListener can find
         * it. Listeners are wired once here, while bind changes only the content.
         */
        public FavoriteItemHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView;
            rootView.setTag(this);

            selectIcon = (ImageView) rootView.findViewById(R.id.fav_item_select);
            iconView = (ImageView) rootView.findViewById(R.id.fav_item_icon);
            titleView = (TextView) rootView.findViewById(R.id.fav_item_title);
            urlView = (TextView) rootView.findViewById(R.id.fav_item_url);
            orderHandle = (ImageView) rootView.findViewById(R.id.fav_item_order);
            orderHandle.setTag(this);
            orderHandle.setOnTouchListener(dragTouchListener);

            rootView.setOnClickListener(itemClickListener);
            rootView.setOnLongClickListener(longClickListener);

            applyTheme();
        }

        /**
         * Applied once when the holder is created, not on every bind.
         */
        public void applyTheme() {
            ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
            rootView.setBackgroundResource(style.searchListItemBackground);
            titleView.setTextColor(style.titleTextColor);
            urlView.setTextColor(style.subtitleTextColor);
        }

        /**
         * Shows the unnamed string when the title is null or only whitespace, and loads the icon
         * with Glide. Because recycled views keep their old state, it sets the drag handle and
         * checkbox visibility explicitly on each bind.
         */
        public void bind(FavListItem listItem) {
            item = listItem;

            String title = item.favorite.title;
            if (title == null || title.trim().equals("")) {
                titleView.setText(activity.getString(R.string.str_unnamed));
            } else {
                titleView.setText(item.favorite.title);
            }

            urlView.setText(item.favorite.url);
            Glide.with(activity).load(item.favorite.icon).into(iconView);

            // Show the drag handle only while in order mode.
            if (menuType == sortType) {
                orderHandle.setVisibility(VISIBLE);
                // The touch listener is attached and removed together with the handle's
                // visibility, so dragging starts only in sort mode.
                orderHandle.setOnTouchListener(dragTouchListener);
            } else {
                orderHandle.setVisibility(GONE);
                orderHandle.setOnTouchListener(null);
            }

            // Show the checkbox in multi-select modes.
            if (menuType == deleteType || menuType == moveType) {
                selectIcon.setVisibility(VISIBLE);
                // The icon mirrors the entry's checked flag, so rows scrolled back into view keep
                // their selection.
                selectIcon.setImageResource(item.checked ? R.drawable.select_on : R.drawable.select_off);
            } else {
                selectIcon.setVisibility(GONE);
            }
        }
    }
}
