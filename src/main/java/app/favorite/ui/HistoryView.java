/*
 * Shows browsing history as a list of entries grouped under date rows, with a floating date
 * header, a menu for multi-select delete and clearing, and open, delete and share actions on each
 * entry. The constructor builds the list, empty view and header, then starts HistoryLoader only
 * when the store holds rows. The loader reads all history on a worker thread and posts the result
 * to the main thread, where it flattens entries into the shared items list of date rows and entry
 * rows. The adapter, view holders and click listeners all read and change items, inSelectMode,
 * selectedCount and totalCount, so each deletion updates both the store and these fields before
 * the list is refreshed. Selection mode starts from the menu or a long-press and ends through
 * reloadItems.
 */
package app.favorite.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.primary.AcyFavHistory;

import app.dialog.ConfirmDialog;
import app.favorite.data.HistoryEntity;
import app.theme.ThemeManager;
import app.theme.ThemeManager.ThemeStyle;
import app.util.Callback;
import app.util.Logger;
import app.util.TextViewFactory;
import app.util.TextViewFactory.ColoredView;
import app.util.ToastUtil;
import app.widget.ActionMenuDialog;
import app.widget.ActionMenuDialog.MenuItem;
import app.widget.ArrowBackground;
import app.widget.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryView extends FrameLayout {
    private AcyFavHistory activity;
    /**
     * Bound to the main looper so the loader's result is applied to views and to items on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DividerItemDecoration itemDecoration;
    private HistoryAdapter adapter;
    private FrameLayout selectHeader;
    private ImageView selectIcon;
    private PopupWindow menuPopup;
    private PopupWindow selectAllPopup;
    /**
     * Counts entry rows only, never date rows. It is set from the loaded entry count and lowered
     * on each deletion. It is compared with selectedCount to choose between select all and cancel,
     * and between a full clear and a partial delete.
     */
    private int totalCount = 0;
    /**
     * Counts checked entry rows. Date-row clicks change it only by the number of entries whose
     * state actually flipped, so entries that were already checked are not counted twice.
     */
    private int selectedCount = 0;
    private TextView selectCount;
    /**
     * Read by the adapter when binding check icons and by both holders' click listeners to decide
     * between toggling a row and opening it.
     */
    private boolean inSelectMode = false;
    private DBModel.HistoryModel historyModel = new DBModel.HistoryModel();
    private DateHeader header;
    /**
     * Flat list with each date row followed by its entry rows. It stays null until a load
     * finishes, which is why getItemCount guards against null.
     */
    private ArrayList items;
    private TextView selectAllText;
    private View emptyView;
    private View indicatorDot;
    private HistoryLoader loader = new HistoryLoader();
    private LinearLayout menuLayout;
    private ArrowBackground selectAllBackground;
    private ArrowBackground menuBackground;

    public HistoryView(AcyFavHistory activity) {
        super(activity);
        this.activity = activity;
        // Inflated without a parent, so its layout params are set explicitly before it is added.
        recyclerView = (RecyclerView) LayoutInflater.from(activity).inflate(R.layout.single_recycler_view, null);
        recyclerView.setLayoutParams(Logger.layoutParams(-1, -1, 119, 0, 0, 0, 0));
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        // Field initializers run before the constructor body, so scrollListener and the click
        // listeners used below already exist here.
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);
        // In a FrameLayout later children draw above earlier ones, so the empty view and the date
        // header added next sit over the list.
        addView(recyclerView);
        emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_no_content, null);
        emptyView.setLayoutParams(Logger.matchParent());
        emptyView.setVisibility(GONE);
        addView(emptyView);
        header = new DateHeader();
        header.container.setLayoutParams(Logger.layoutParams(-1, Logger.dp(activity, 44) + 1, 48, 0, 0, 0, 0));
        addView(header.container);
        // Created here but added to the view only while a load runs.
        indicatorDot = new ColoredView(activity, Color.RED);
        indicatorDot.setLayoutParams(Logger.layoutParams(Logger.dp(activity, 40), Logger.dp(activity, 40), 17, 0, 0, 0, 0));
        menuLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popmenu_menu_history, null);
        menuLayout.setLayoutParams(Logger.sizedParams(-2, -2));
        menuLayout.findViewById(R.id.fh_menu_mdel).setOnClickListener(multiSelectClick);
        menuLayout.findViewById(R.id.fh_menu_clear).setOnClickListener(clearClick);
        menuBackground = new ArrowBackground(activity);
        menuBackground.setArrow(ArrowBackground.ArrowDirection.TOP, false);
        menuLayout.setBackground(menuBackground);
        // With an empty store no load is started, items stays null, and only the empty view shows.
        if (historyModel.getCount() == 0) {
            header.container.setVisibility(GONE);
            updateEmptyView(true);
        } else {
            loader.load();
        }
        // Runs last because it touches header, itemDecoration, menuBackground and menuLayout, all
        // of which are created above.
        applyTheme();
    }

    /**
     * Unchecks every row, date rows included, and resets the counter. Requires items to be
     * non-null. selectCount is null until the select header is first inflated, hence the check.
     */
    private void clearSelection() {
        for (int i = 0; i < items.size(); i++) {
            ((HistoryItem) items.get(i)).selected = false;
        }
        selectedCount = 0;
        if (selectCount != null) selectCount.setText("0");
    }

    /**
     * Leaves selection mode, drops all checks, and redraws so the check icons hide. It then either
     * shows the empty state or re-titles the floating header.
     */
    private void reloadItems() {
        inSelectMode = false;
        clearSelection();
        header.container.setVisibility(VISIBLE);
        adapter.notifyDataSetChanged();
        if (items.size() == 0) {
            header.container.setVisibility(GONE);
            updateEmptyView(true);
        } else {
            // Deferred to the next animation frame so the layout manager reports positions for the
            // refreshed list. The activity check avoids touching a finishing activity. The bounds
            // check covers -1 when no row is laid out and a position past the shrunken list.
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        int pos = layoutManager.findFirstVisibleItemPosition();
                        if (pos < 0 || pos > items.size() - 1) {
                            return;
                        }
                        header.setTitle(((HistoryItem) items.get(pos)).title);
                    }
                }
            });
        }
    }

    private void updateEmptyView(boolean visible) {
        emptyView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Pulls colors and divider drawables from the saved theme and applies them to the header, the
     * list dividers and the menu popup contents.
     */
    public void applyTheme() {
        ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        header.container.setBackgroundColor(style.backgroundColor);
        header.divider.setBackground(activity.getResources().getDrawable(style.dividerDrawable));
        itemDecoration.setDrawable(activity.getResources().getDrawable(style.dividerDrawable));
        menuBackground.setColors(style.popWindowSecondaryColor, style.popWindowTextColor);
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            View child = menuLayout.getChildAt(i);
            // Menu children whose layout height is exactly one pixel are treated as dividers, and
            // any other TextView child gets the item text color.
            if (child.getLayoutParams().height == 1) {
                menuLayout.getChildAt(i).setBackgroundColor(style.popWindowDividerColor);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(style.popWindowItemTextColor);
            }
        }
    }

    /**
     * Opens the overflow menu just below the anchor, on the right edge in left-to-right layouts
     * and on the left edge in right-to-left layouts.
     */
    public void showMenu(View anchor) {
        if (menuPopup == null) {
            // Created on the first call and reused on later calls, so the menu layout keeps its
            // listeners and themed colors.
            menuPopup = new PopupWindow(menuLayout, -2, -2, true);
            menuPopup.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            menuPopup.setTouchable(true);
            menuPopup.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        }
        int[] location = new int[2];
        // The vertical offset is the anchor's screen top plus its height. For example, an anchor
        // at y 80 that is 56 pixels tall gives 136, which places the popup just under it.
        anchor.getLocationOnScreen(location);
        if (!activity.isRtlLayout()) {
            menuBackground.setArrow(ArrowBackground.ArrowDirection.TOP, false);
            menuBackground.setOffset(0);
            menuBackground.refresh();
            menuPopup.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, location[1] + anchor.getHeight());
        } else {
            menuBackground.setArrow(ArrowBackground.ArrowDirection.TOP, true);
            menuBackground.setOffset(0);
            menuPopup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, 0, location[1] + anchor.getHeight());
        }
    }

    /**
     * Runs the one-time history load and turns the stored entries into rows.
     */
    private class HistoryLoader {
        // Set once the view is detached; a finished load is then not shown.
        private volatile boolean loaded = false;

        /**
         * Makes any later load call a no-op and is never reset.
         */
        private boolean started = false;

        public void load() {
            if (started) return;
            started = true;
            // The indicator stays on screen until the posted result removes it.
            addView(indicatorDot);
            new Thread() {
                @Override
                public void run() {
                    // The database read runs off the main thread. Only the posted Runnable touches
                    // views, items and the counters.
                    final ArrayList entries = historyModel.getAllHistory();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeView(indicatorDot);
                            // Each load replaces items with a new list. Rows are built from the
                            // entries in the order the store returns them.
                            items = new ArrayList();
                            if (entries != null) {
                                totalCount = entries.size();
                                String time = null;
                                long ts = 0;
                                // A date row is inserted before the first entry of each day.
                                for (int i = 0; i < entries.size(); i++) {
                                    HistoryEntity entry = (HistoryEntity) entries.get(i);
                                    // A new date row starts whenever an entry's exact time differs
                                    // from the previous entry's time. For example, times A, A, B
                                    // give the rows date A, entry, entry, date B, entry.
                                    if (entry.time != ts) {
                                        HistoryItem dateItem = new HistoryItem();
                                        dateItem.type = 1;
                                        time = new SimpleDateFormat("yyyy - MM - dd").format(new Date(entry.time));
                                        dateItem.title = time;
                                        dateItem.time = ts = entry.time;
                                        items.add(dateItem);
                                    }
                                    HistoryItem item = new HistoryItem();
                                    item.type = 0;
                                    // Entry rows carry their group's date string and time, so the
                                    // floating header can title any row and date rows can find
                                    // their entries by time.
                                    item.title = time;
                                    item.time = ts;
                                    item.entry = entry;
                                    items.add(item);
                                }
                            }
                            // The rows are built even when the view is already detached, but the
                            // view updates below are skipped.
                            if (loaded) {
                                return;
                            }
                            if (items.size() == 0) {
                                header.container.setVisibility(GONE);
                                updateEmptyView(true);
                            } else {
                                // The header starts with the first row's title, which is the first
                                // entry's formatted date.
                                header.setTitle(((HistoryItem) items.get(0)).title);
                                header.container.setVisibility(VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Serves rows straight from items, using each row's type as its view type.
     */
    private class HistoryAdapter extends RecyclerView.Adapter {
        private RecyclerView.ViewHolder createIndicatorHolder(Context context) {
            FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.history_indicator, null);
            layout.setLayoutParams(Logger.sizedParams(-1, Logger.dp(activity, 44) + 1));
            DateViewHolder holder = new DateViewHolder(layout);
            return holder;
        }

        private RecyclerView.ViewHolder createItemHolder(Context context) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.history_list_item, null);
            layout.setLayoutParams(Logger.sizedParams(-1, Logger.dp(activity, 60)));
            ItemViewHolder holder = new ItemViewHolder(layout);
            return holder;
        }

        @Override
        public int getItemCount() {
            // Reports no rows until the first load has created items.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // 0 marks an entry row and 1 marks a date row.
            return ((HistoryItem) items.get(position)).type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int type) {
            // The parameter named type is the adapter position, and getItemViewType turns it into
            // 0 or 1.
            int viewType = getItemViewType(type);
            if (viewType == 0) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // Check icon visibility follows inSelectMode on every bind, so a
                // notifyDataSetChanged after switching mode shows or hides all the boxes.
                if (inSelectMode) {
                    itemHolder.checkIcon.setVisibility(VISIBLE);
                } else {
                    itemHolder.checkIcon.setVisibility(GONE);
                }
                itemHolder.bind((HistoryItem) items.get(type));
            } else if (viewType == 1) {
                DateViewHolder dateHolder = (DateViewHolder) holder;
                if (inSelectMode) {
                    dateHolder.checkIcon.setVisibility(VISIBLE);
                } else {
                    dateHolder.checkIcon.setVisibility(GONE);
                }
                dateHolder.bind((HistoryItem) items.get(type));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Types match getItemViewType: 0 builds an entry holder and 1 builds a date holder.
            if (type == 0) {
                return createItemHolder(activity);
            }
            if (type == 1) {
                return createIndicatorHolder(activity);
            }
            return null;
        }
    }

    /**
     * Toggles everything. If fewer than all entries are checked, every row including date rows is
     * checked and the count becomes totalCount. Otherwise every row is unchecked and the count
     * becomes 0.
     */
    private View.OnClickListener selectAllClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectAllPopup != null && selectAllPopup.isShowing()) {
                selectAllPopup.dismiss();
            }
            if (selectedCount < totalCount) {
                for (int i = 0; i < items.size(); i++) {
                    ((HistoryItem) items.get(i)).selected = true;
                }
                selectedCount = totalCount;
            } else {
                for (int i = 0; i < items.size(); i++) {
                    ((HistoryItem) items.get(i)).selected = false;
                }
                selectedCount = 0;
            }
            adapter.notifyDataSetChanged();
            selectCount.setText(String.valueOf(selectedCount));
        }
    };
    /**
     * The select header's icon opens the select-all popup; it does not leave selection mode.
     */
    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSelectAllPopup();
        }
    };
    /**
     * Deletes the checked entries after confirmation. It refuses with a toast when nothing is
     * checked.
     */
    private View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedCount == 0) {
                ToastUtil.show2(activity, activity.getString(R.string.str_please_check), false);
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleAndCallback(activity.getString(R.string.str_confirm_delete) + selectedCount + activity.getString(R.string.str_history_item), new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    // When every entry is checked, the whole store is cleared with one call
                    // instead of building an id list.
                    if (selectedCount == totalCount) {
                        if (!historyModel.clear()) {
                            ToastUtil.show2(activity, activity.getString(R.string.str_delete_failer), false);
                            return;
                        }
                        items.clear();
                        totalCount = 0;
                    } else {
                        // Ids come only from entry rows, because date rows carry no entry.
                        ArrayList<Integer> ids = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            HistoryItem item = (HistoryItem) items.get(i);
                            if (item.selected && item.type == 0) {
                                ids.add(item.entry.id);
                            }
                        }
                        if (!historyModel.delete(ids)) {
                            ToastUtil.show2(activity, activity.getString(R.string.str_delete_failer), false);
                            return;
                        } else {
                            // Removes every checked row, date rows included. The i-- step re-reads
                            // slot i so the element that shifted into it is not skipped. For
                            // example, with dateA checked, e1 checked, dateB and e2, removing
                            // index 0 and then index 0 again leaves dateB and e2, and totalCount
                            // drops by one.
                            for (int i = 0; i < items.size(); i++) {
                                HistoryItem removed = (HistoryItem) items.get(i);
                                if (removed.selected) {
                                    items.remove(i);
                                    i--;
                                    if (removed.type == 0) {
                                        totalCount--;
                                    }
                                }
                            }
                        }
                    }
                    // The action header is hidden before reloadItems leaves selection mode and
                    // redraws.
                    activity.hideActionHeader();
                    reloadItems();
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
     * Requires selectIcon to be set, which happens when multiSelectClick first inflates the select
     * header.
     */
    public void showSelectAllPopup() {
        if (selectAllPopup == null) {
            // The label view and its popup are built once and reused.
            selectAllText = TextViewFactory.createTextView(activity, Logger.defaultFont(), "", 0xFF333333, 15, null);
            selectAllText.setPaddingRelative(Logger.dp(activity, 8), 0, Logger.dp(activity, 8), 0);
            selectAllText.setMinWidth(Logger.dp(activity, 90));
            selectAllText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            selectAllText.setTextDirection(TEXT_DIRECTION_LOCALE);
            selectAllText.setClickable(true);
            selectAllText.setOnClickListener(selectAllClick);
            selectAllPopup = new PopupWindow(selectAllText, -2, Logger.dp(activity, 50), true);
            selectAllPopup.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            selectAllPopup.setTouchable(true);
            selectAllPopup.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        }
        View anchor = selectIcon;
        // Uses the same test as selectAllClick, so the label names the action a tap will take.
        if (selectedCount < totalCount) {
            selectAllText.setText(activity.getString(R.string.str_select_all));
        } else {
            selectAllText.setText(activity.getString(R.string.str_cancel_select_all));
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if (selectAllBackground == null) {
            selectAllBackground = new ArrowBackground(activity);
            selectAllBackground.setArrow(ArrowBackground.ArrowDirection.TOP, true);
        }
        // The arrow background replaces the plain drawable set when the popup was created.
        selectAllPopup.setBackgroundDrawable(selectAllBackground);
        if (!activity.isRtlLayout()) {
            selectAllBackground.setOffset(0);
            selectAllBackground.setArrow(ArrowBackground.ArrowDirection.TOP, true);
            // The popup's top sits at five sixths of the anchor's height. For example, an anchor
            // at y 100 that is 60 pixels tall gives 150.
            selectAllPopup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, 0, location[1] + anchor.getHeight() * 5 / 6);
        } else {
            selectAllBackground.setOffset(0);
            selectAllBackground.setArrow(ArrowBackground.ArrowDirection.TOP, false);
            selectAllPopup.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, location[1] + anchor.getHeight() * 5 / 6);
        }
    }

    /**
     * Enters selection mode. The view argument is never read, which lets the long-press menu call
     * this with null.
     */
    private View.OnClickListener multiSelectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
            }
            // With nothing to select, it shows a toast and stays out of selection mode.
            if (items == null || items.size() == 0) {
                ToastUtil.show2(activity, activity.getString(R.string.str_current_no_action), false);
                return;
            }
            inSelectMode = true;
            // The floating header is hidden during selection, and reloadItems shows it again.
            header.container.setVisibility(GONE);
            adapter.notifyDataSetChanged();
            // The select header is inflated and wired once, then reused on each entry into
            // selection mode.
            if (selectHeader == null) {
                selectHeader = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.menu_favorite_history_del, null);
                selectHeader.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.hideActionHeader();
                        reloadItems();
                    }
                });
                selectIcon = (ImageView) selectHeader.findViewById(R.id.menu_mul_select);
                selectIcon.setOnClickListener(backClick);
                selectCount = (TextView) selectHeader.findViewById(R.id.menu_count);
                selectHeader.findViewById(R.id.menu_delete).setOnClickListener(deleteClick);
            }
            // The activity's callback also runs reloadItems, so leaving the header that way resets
            // the selection as well.
            activity.showActionHeader(selectHeader, new Callback() {
                @Override
                public void onResult() {
                    reloadItems();
                }
            });
        }
    };
    /**
     * Only reachable from the menu shown by showMenu, so menuPopup has already been created when
     * this runs.
     */
    private View.OnClickListener clearClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuPopup.dismiss();
            if (items == null || items.size() == 0) {
                ToastUtil.show2(activity, activity.getString(R.string.str_current_no_action), false);
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleAndCallback(activity.getString(R.string.str_confirm_clean_history), new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    // On success the list is emptied in place and the empty view shown. On failure
                    // the rows and counters are left unchanged.
                    if (historyModel.clear()) {
                        totalCount = 0;
                        items.clear();
                        adapter.notifyDataSetChanged();
                        header.container.setVisibility(GONE);
                        updateEmptyView(true);
                        ToastUtil.show2(activity, activity.getString(R.string.str_clean_success), true);
                    } else {
                        ToastUtil.show2(activity, activity.getString(R.string.str_clean_failed), false);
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
     * One row of the list, either a date row or a history entry.
     */
    private class HistoryItem {
        /**
         * 0 for an entry row, 1 for a date row.
         */
        public int type;
        /**
         * Holds the group's formatted date for both kinds of row, and the floating header shows
         * it.
         */
        public String title;
        public boolean selected;
        /**
         * Holds the group's timestamp and is used to match entries to their date row.
         */
        public long time;
        /**
         * Null for date rows, and set for entry rows.
         */
        public HistoryEntity entry;
    }

    /**
     * Binds a date row. In selection mode a tap checks or unchecks all of its entries.
     */
    private class DateViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkIcon;
        private TextView titleView;
        private HistoryItem item;
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored outside selection mode.
                if (!inSelectMode) return;
                item.selected = !item.selected;
                checkIcon.setImageResource(item.selected ? R.drawable.select_on : R.drawable.select_off);
                // The scan starts at the first entry whose time matches and stops at the first
                // later entry with a different time. It steps over date rows, and sibling counts
                // only entries whose state flipped. For example, with three entries and one
                // already checked, checking the date row adds 2 to selectedCount.
                if (item.selected) {
                    int sibling = 0;
                    boolean started = false;
                    int i = 0;
                    while (i < items.size()) {
                        HistoryItem entry = (HistoryItem) items.get(i);
                        if (entry.type == 0) {
                            if (entry.time == item.time) {
                                started = true;
                                if (!entry.selected) {
                                    sibling++;
                                    entry.selected = true;
                                }
                            } else if (started) {
                                break;
                            }
                        }
                        i++;
                    }
                    selectedCount += sibling;
                    selectCount.setText(String.valueOf(selectedCount));
                } else {
                    int sibling = 0;
                    boolean started = false;
                    int i = 0;
                    while (i < items.size()) {
                        HistoryItem entry = (HistoryItem) items.get(i);
                        if (entry.type == 0) {
                            if (entry.time == item.time) {
                                started = true;
                                if (entry.selected) {
                                    sibling++;
                                    entry.selected = false;
                                }
                            } else if (started) {
                                break;
                            }
                        }
                        i++;
                    }
                    selectedCount -= sibling;
                    selectCount.setText(String.valueOf(selectedCount));
                }
                // A full refresh redraws the check icons of the entries flipped above.
                adapter.notifyDataSetChanged();
            }
        };

        public DateViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
            checkIcon = (ImageView) itemView.findViewById(R.id.history_item_select);
            titleView = (TextView) itemView.findViewById(R.id.history_item_title);
            applyTheme();
        }

        public void bind(HistoryItem item) {
            this.item = item;
            titleView.setText(item.title);
            checkIcon.setImageResource(this.item.selected ? R.drawable.select_on : R.drawable.select_off);
        }

        public void applyTheme() {
            ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
            itemView.setBackgroundColor(style.backgroundColor);
        }
    }

    /**
     * Binds an entry row. A tap toggles its check in selection mode or opens its URL, and a
     * long-press offers per-entry actions.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private ImageView checkIcon;
        private ImageView iconView;
        private TextView titleView;
        private TextView urlView;
        private HistoryItem item;
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inSelectMode) {
                    item.selected = !item.selected;
                    checkIcon.setImageResource(item.selected ? R.drawable.select_on : R.drawable.select_off);
                    // The counter moves by exactly one per toggle of an entry row.
                    selectedCount += item.selected ? 1 : -1;
                    selectCount.setText(String.valueOf(selectedCount));
                    if (!item.selected) {
                        // Unchecking an entry also unchecks its date row.
                        int i = items.indexOf(item);
                        // Walks back from the entry to the nearest date row, which is the row that
                        // heads its group.
                        while (i >= 0) {
                            HistoryItem dateItem = (HistoryItem) items.get(i);
                            if (dateItem.type == 1) {
                                if (dateItem.selected) {
                                    dateItem.selected = false;
                                    adapter.notifyItemChanged(i);
                                }
                                return;
                            }
                            i--;
                        }
                    } else {
                        // Check the date row once every entry of that day is checked.
                        boolean started = false;
                        // Counts the entries sharing this time and how many of them are checked,
                        // stopping at the first later entry with a different time.
                        int matched = 0;
                        int checked = 0;
                        for (int i = 0; i < items.size(); i++) {
                            HistoryItem curr = (HistoryItem) items.get(i);
                            if (curr.type == 0) {
                                if (curr.time == item.time) {
                                    started = true;
                                    matched++;
                                    if (curr.selected) {
                                        checked++;
                                    }
                                } else if (started) {
                                    break;
                                }
                            }
                        }
                        // When every entry of the group is checked, it walks back to the nearest
                        // date row and checks it if it isn't checked already.
                        if (matched == checked) {
                            int i = items.indexOf(item);
                            while (i >= 0) {
                                HistoryItem dateItem = (HistoryItem) items.get(i);
                                if (dateItem.type == 1) {
                                    if (!dateItem.selected) {
                                        dateItem.selected = true;
                                        adapter.notifyItemChanged(i);
                                    }
                                    break;
                                }
                                i--;
                            }
                        }
                    }
                    return;
                }
                // Outside selection mode the URL goes out as a local broadcast for a receiver to
                // open, and this screen finishes.
                Intent intent = new Intent("intent_open_url");
                intent.putExtra("url", item.entry.url);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                activity.finish();
            }
        };
        /**
         * The ids match the menu built in longClickListener: 1 opens, 2 deletes, 3 starts
         * multi-select and 4 shares.
         */
        private ActionMenuDialog.ActionListener menuListener = new ActionMenuDialog.ActionListener() {
            @Override
            public void onAction(ActionMenuDialog dialog, MenuItem menuItem) {
                dialog.dismissAllowingStateLoss();
                int item = menuItem.id;
                if (item == 1) {
                    // Opens the URL the same way a tap does, but leaves this screen open.
                    Intent intent = new Intent("intent_open_url");
                    intent.putExtra("url", ItemViewHolder.this.item.entry.url);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else if (item == 2) {
                    confirmDelete(ItemViewHolder.this.item);
                } else if (item == 3) {
                    multiSelectClick.onClick(null);
                } else if (item == 4) {
                    shareItem(ItemViewHolder.this.item);
                }
            }
        };
        private OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-press does nothing in selection mode and returns false, leaving the event
                // unconsumed.
                if (inSelectMode) {
                    return false;
                }
                ArrayList menuItems = new ArrayList();
                menuItems.add(new MenuItem(1, R.string.str_webview_menu_background_open));
                menuItems.add(new MenuItem(2, R.string.str_delete));
                menuItems.add(new MenuItem(3, R.string.str_multi_select_delete));
                menuItems.add(new MenuItem(4, R.string.str_shared));
                new ActionMenuDialog(ActionMenuDialog.MenuStyle.SIMPLE, menuItems, menuListener).show(activity.getSupportFragmentManager(), "historyMenu");
                return true;
            }
        };

        public ItemViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView;
            root.setOnClickListener(clickListener);
            root.setOnLongClickListener(longClickListener);
            root.setTag(this);
            checkIcon = (ImageView) root.findViewById(R.id.history_item_select);
            iconView = (ImageView) root.findViewById(R.id.history_item_icon);
            titleView = (TextView) root.findViewById(R.id.history_item_title);
            urlView = (TextView) root.findViewById(R.id.history_item_url);
            applyTheme();
        }

        /**
         * Asks for confirmation, then deletes one entry from the store and from items, and drops
         * its date row once the group is empty.
         */
        private void confirmDelete(final HistoryItem item) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleAndCallback(activity.getString(R.string.str_confirm_item), new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    // The store returns a Boolean. Only an explicit false is reported as failure,
                    // and null is handled like success.
                    Boolean res = historyModel.delete(item.entry.id);
                    if (res != null && !res) {
                        ToastUtil.show2(activity, activity.getString(R.string.str_delete_failer), true);
                    } else {
                        totalCount--;
                        // The removal is notified before the list changes so that indexOf still
                        // returns the row's position.
                        adapter.notifyItemRemoved(items.indexOf(item));
                        items.remove(item);
                        HistoryItem dateItem = null;
                        // The scan records the date row with the same time and returns as soon as
                        // an entry with that time remains, leaving that date row in place.
                        for (int i = 0; i < items.size(); i++) {
                            HistoryItem it = (HistoryItem) items.get(i);
                            if (it.type == 1 && it.time == item.time) {
                                dateItem = it;
                            }
                            if (it.type == 0 && it.time == item.time) {
                                return;
                            }
                        }
                        // The day has no entries left, so its date row goes too.
                        if (dateItem != null) {
                            adapter.notifyItemRemoved(items.indexOf(dateItem));
                            items.remove(dateItem);
                            if (items.size() > 0) {
                                // After the date row is removed, the header is re-titled from the
                                // first visible row.
                                int pos = layoutManager.findFirstVisibleItemPosition();
                                header.setTitle(((HistoryItem) items.get(pos)).title);
                            }
                        }
                        // When the last row is gone, the empty state replaces the header.
                        if (items.size() == 0) {
                            header.container.setVisibility(GONE);
                            updateEmptyView(true);
                        }
                        ToastUtil.show2(activity, activity.getString(R.string.str_delete_successs), true);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "historySingleDel");
        }

        private void shareItem(HistoryItem item) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Sets the new-task flag on the send intent; the chooser wrapping it is started from
            // the activity.
            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, item.entry.url);
            String title = item.entry.title;
            // Falls back to the unnamed label when the entry has no title.
            intent.putExtra(Intent.EXTRA_SUBJECT, title == null ? activity.getString(R.string.str_unnamed) : title);
            intent.setType("text/plain");
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.str_shared)));
            FlurryAnalytics.OnShare("history");
        }

        /**
         * Rebinds every field, including the check icon and the favicon, because RecyclerView
         * reuses holders for other rows.
         */
        public void bind(HistoryItem entry) {
            item = entry;
            titleView.setText(entry.entry.title);
            urlView.setText(item.entry.url);
            checkIcon.setImageResource(item.selected ? R.drawable.select_on : R.drawable.select_off);
            ImageLoader.load(activity, item.entry.icon, iconView);
        }

        /**
         * Reads the saved theme when the holder is created, so existing rows pick up a theme
         * change only when they are recreated.
         */
        public void applyTheme() {
            ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
            root.setBackgroundResource(style.searchListItemBackground);
            titleView.setTextColor(style.titleTextColor);
            urlView.setTextColor(style.subtitleTextColor);
        }
    }

    /**
     * Uses the same layout as the date rows, so the floating header matches the row it covers.
     */
    private class DateHeader {
        private FrameLayout container;
        private TextView titleView;
        private View divider;

        public DateHeader() {
            container = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.history_indicator, null);
            titleView = (TextView) container.findViewById(R.id.history_item_title);
            // Adds a one-pixel divider to the header's container.
            divider = TextViewFactory.createDivider(activity, Logger.layoutParams(-1, 1, 80, 0, 0, 0, 0), activity.getResources().getColor(R.color.div_color));
            container.addView(divider);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    /**
     * Keeps the floating header titled with the date of the first visible row and slides it up as
     * the next date row arrives.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            // Positions are -1 when no row is laid out, so nothing is updated.
            if (firstPos == -1 || lastPos == -1) {
                return;
            }
            // Entry rows carry their group's date, so the title is right even when the first
            // visible row is mid-group.
            HistoryItem item = (HistoryItem) items.get(firstPos);
            header.setTitle(item.title);
            // The next date row pushes the floating header up.
            if (firstPos + 1 <= lastPos) {
                if (adapter.getItemViewType(firstPos + 1) == 1) {
                    // The second attached child is taken as the row at firstPos + 1.
                    View sec = recyclerView.getChildAt(1);
                    // While the next date row's top is inside the header, the header is shifted up
                    // by the overlap. For example, with a 133-pixel header and the row's top at
                    // 100, the header moves to -33.
                    if (sec.getTop() > 0 && sec.getTop() < header.container.getHeight()) {
                        header.container.setY(sec.getTop() - header.container.getHeight());
                        return;
                    }
                }
            }
            // Otherwise the header returns to the top.
            header.container.setY(0);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Marks the loader so a load that finishes after detachment builds its rows without
        // touching the views.
        loader.loaded = true;
    }
}
