/*
 * Shows the browsing history as a scrolling list grouped by day, with a floating day label, a
 * popup menu, and a mode for selecting and deleting many entries at once. The constructor builds
 * the list, the empty placeholder and the floating label. If the history model reports any rows,
 * DataLoader reads every entry on a background thread and posts back to the main thread. There it
 * builds `datas`: a flat list in which a header row (type 1) comes before each run of entries
 * (type 0) that share a day value. The scroll listener, the adapter and the click listeners all
 * read and change `datas`, along with `historyCount`, `mutilSelectCount` and `isMutilDeleteState`.
 * goNormal is the single path back from selection mode to normal browsing.
 */
package com.dratenex.browser.layer;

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
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.entities.History;
import com.dratenex.browser.primary.AcyFavHistory;
import com.dratenex.browser.utils.ArrowBoundDrawable;
import com.dratenex.browser.utils.DialogMenu;
import com.dratenex.browser.utils.GlideUtils;
import com.dratenex.browser.views.DialogConfirm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import belderio.CL;
import belderio.CLCB;
import belderio.CLController;
import belderio.CLToast;

/**
 * A FrameLayout whose children are added in this order: the list, the empty placeholder, then the
 * floating day label. Later children draw on top, so the label sits over the list. The spinner is
 * added only while a load is running.
 */
public class HistoryListLayout extends FrameLayout {
    /**
     * Bound to the main looper so the loader's worker thread can hand its results back to the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AcyFavHistory cc;
    private RecyclerView lv;
    private AdapterForList adapter;
    /**
     * Flat rows for the adapter: each day header is followed by that day's entries. It stays null
     * until the first load finishes; getItemCount treats null as zero rows.
     */
    private ArrayList<HistoryEntity> datas;
    private LinearLayoutManager layoutManager;
    private DividerItemDecoration div;
    private ViewIndicator indicator;
    private View flEmpty;
    private LinearLayout llMenu;
    private ArrowBoundDrawable dweMenu;
    private ArrowBoundDrawable dweSelectAll;
    private PopupWindow popupMenu;
    private PopupWindow popupSelectAll;
    private TextView tvSelectAll;

    private View waiter;
    private FrameLayout llMenuFavDel;
    private TextView tvDelNumber;
    private ImageView btnMulSelectDel;

    /**
     * Counts only history entries (type 0), never headers. It is compared with mutilSelectCount to
     * choose between "select all" and "cancel select all".
     */
    private int historyCount = 0;
    /**
     * Number of selected entries, excluding headers. Entry clicks, header clicks and select-all
     * change it; epistrophySeleted resets it to zero.
     */
    private int mutilSelectCount = 0;
    /**
     * While true, every row shows a checkbox and a tap toggles selection instead of opening the
     * URL.
     */
    private boolean isMutilDeleteState = false;
    private TextView btnDelete;

    private DBModel.HistoryModel modelHistory = new DBModel.HistoryModel();
    private DataLoader loader = new DataLoader();

    public HistoryListLayout(AcyFavHistory cc) {
        super(cc);
        this.cc = cc;

        // Inflated without a parent, so layout params are set by hand on the next lines.
        lv = (RecyclerView) LayoutInflater.from(cc).inflate(R.layout.single_recycler_view, null);
        FrameLayout.LayoutParams fllp = CL.GetFLLP(-1, -1, Gravity.FILL, 0, 0, 0, 0);
        lv.setLayoutParams(fllp);

        layoutManager = new LinearLayoutManager(this.cc);
        lv.setLayoutManager(layoutManager);

        div = new DividerItemDecoration(this.cc, DividerItemDecoration.VERTICAL);
        lv.addItemDecoration(div);
        lv.addOnScrollListener(listenerScroller);

        adapter = new AdapterForList();
        lv.setAdapter(adapter);
        addView(lv);


        flEmpty = LayoutInflater.from(this.cc).inflate(R.layout.empty_no_content, null);
        flEmpty.setLayoutParams(CL.GetLPMM());
        flEmpty.setVisibility(View.GONE);
        addView(flEmpty);


        indicator = new ViewIndicator();
        // 44dp plus one pixel is the same height createIndicatorHolder gives a header row. The
        // overlay therefore covers a header exactly, and the push-up arithmetic in the scroll
        // listener lines up.
        indicator.root.setLayoutParams(CL.GetFLLP(-1, CL.DipToPix(this.cc, 44) + 1, Gravity.TOP, 0, 0, 0, 0));
        addView(indicator.root);

        // Created here but only attached while DataLoader.load is running.
        waiter = new CLController.Waiter(this.cc, Color.RED);
        waiter.setLayoutParams(CL.GetFLLP(CL.DipToPix(cc, 40), CL.DipToPix(cc, 40), Gravity.CENTER, 0, 0, 0, 0));

        llMenu = (LinearLayout) LayoutInflater.from(cc).inflate(R.layout.popmenu_menu_history, null);
        llMenu.setLayoutParams(CL.GetLP(-2, -2));
        llMenu.findViewById(R.id.fh_menu_mdel).setOnClickListener(listenerMenuMuilDel);
        llMenu.findViewById(R.id.fh_menu_clear).setOnClickListener(listenerMenuClear);
        // The export item and its divider are hidden, so the popup offers only multi-delete and
        // clear.
        llMenu.findViewById(R.id.v_div_export).setVisibility(View.GONE);
        llMenu.findViewById(R.id.fh_menu_export).setVisibility(View.GONE);

        dweMenu = new ArrowBoundDrawable(this.cc);
        dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, false);
        llMenu.setBackground(dweMenu);


        // The count is checked right away so an empty history skips the background load and shows
        // the placeholder.
        int count = modelHistory.getCount();
        if (count == 0) {
            indicator.root.setVisibility(GONE);
            showNoContent(true);
        } else {
            loader.load();
        }

        // Runs last because it colours the label, the list divider, the menu drawable and the menu
        // children, all of which must already exist.
        onTheme();
    }

    /**
     * Colours only views that exist now. List rows colour themselves in their holder constructors,
     * so rows created later pick up whatever theme is current when they are made.
     */
    public void onTheme() {
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());

        this.indicator.root.setBackgroundColor(theme.bgColor);
        this.indicator.div.setBackground(this.cc.getResources().getDrawable(theme.divColorRes));
        this.div.setDrawable(this.cc.getResources().getDrawable(theme.divColorRes));

        this.dweMenu.setColor(theme.popSolidColor, theme.popEdgeColor);
        for (int i = 0; i < this.llMenu.getChildCount(); i++) {
            View x = this.llMenu.getChildAt(i);
            // Menu children with a layout height of exactly one are treated as dividers and get
            // the divider colour. Other TextViews get the popup font colour.
            if (x.getLayoutParams().height == 1)
                this.llMenu.getChildAt(i).setBackgroundColor(theme.popDivColor);
            else if (x instanceof TextView)
                ((TextView) x).setTextColor(theme.popFontColor);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tells the loader's posted runnable not to update views once this layout has left the
        // window.
        loader.abandon = true;
    }

    /**
     * Keeps the floating label in step with the list as it scrolls.
     */
    private RecyclerView.OnScrollListener listenerScroller = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Either position is -1 when no row is laid out; the early return covers that case.
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (first == -1 || last == -1)
                return;

            // Every entry stores its day's title as well as every header, so the label is correct
            // whether the top row is a header or an entry.
            indicator.showIndicator(datas.get(first).title);

            // the next day header pushes the floating indicator up as it scrolls in
            if (first + 1 <= last && adapter.getItemViewType(first + 1) == 1) {
                // Child 1 of the RecyclerView is taken to be the view for row first + 1, the
                // incoming header. This local named indicator is that header view; the overlay is
                // reached through HistoryListLayout.this. For example, with an overlay 133px high
                // and the header's top at 80px, the overlay moves to y = 80 - 133 = -53. It then
                // sits 53px above the list, so the header appears to push it out.
                View indicator = recyclerView.getChildAt(1);
                if (indicator.getTop() > 0 && indicator.getTop() < HistoryListLayout.this.indicator.root.getHeight())
                    HistoryListLayout.this.indicator.root.setY(indicator.getTop() - HistoryListLayout.this.indicator.root.getHeight());
                else
                    HistoryListLayout.this.indicator.root.setY(0);
            } else
                HistoryListLayout.this.indicator.root.setY(0);
        }
    };

    /**
     * Opens the history popup just below the anchor view `v`. The popup is built on first use and
     * reused afterwards.
     */
    public void showHistoryMenu(View v) {
        if (popupMenu == null) {
            popupMenu = new PopupWindow(llMenu, -2, -2, true);
            popupMenu.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            popupMenu.setTouchable(true);
            popupMenu.setBackgroundDrawable(new ColorDrawable(16777215));
        }

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        if (!this.cc.isRTL()) {
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, false);
            dweMenu.setTriangleOffset(0);
            dweMenu.getTriangleOffset();
            // y is the anchor's screen top plus its height, so the popup opens right under it. An
            // anchor at 72px that is 48px tall gives y = 120. Left-to-right layouts pin the popup
            // to the right edge; right-to-left layouts pin it to the left and flip the arrow.
            popupMenu.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, location[1] + v.getHeight());
        } else {
            dweMenu.setDirection(ArrowBoundDrawable.Direction.TOP, true);
            dweMenu.setTriangleOffset(0);
            popupMenu.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, location[1] + v.getHeight());
        }
    }

    /**
     * Opens the one-item popup below the select button in the deletion bar. btnMulSelectDel is
     * only assigned when that bar is inflated, and this popup is only opened from that button's
     * listener.
     */
    public void showPopwindowSelectAll() {


        if (popupSelectAll == null) {
            tvSelectAll = CLController.GetTextView(cc, CL.GetLPWW(), "", -13421773, 15, null);
            tvSelectAll.setPaddingRelative(CL.DipToPix(cc, 8), 0, CL.DipToPix(cc, 8), 0);
            tvSelectAll.setMinWidth(CL.DipToPix(cc, 90));
            tvSelectAll.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tvSelectAll.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            tvSelectAll.setClickable(true);
            tvSelectAll.setOnClickListener(listenerAllSelect);

            popupSelectAll = new PopupWindow(tvSelectAll, -2, CL.DipToPix(cc, 50), true);
            popupSelectAll.setAnimationStyle(R.style.popwindow_scale_from_left_top);
            popupSelectAll.setTouchable(true);
            popupSelectAll.setBackgroundDrawable(new ColorDrawable(16777215));
        }

        View anchor = btnMulSelectDel;
        // The label depends on whether every entry is already selected.
        if (mutilSelectCount < historyCount)
            tvSelectAll.setText(cc.getString(R.string.str_select_all));
        else
            tvSelectAll.setText(cc.getString(R.string.str_cancel_select_all));


        int[] location = new int[2];
        anchor.getLocationOnScreen(location);


        if (dweSelectAll == null) {
            dweSelectAll = new ArrowBoundDrawable(cc);
            dweSelectAll.setDirection(ArrowBoundDrawable.Direction.TOP, true);
        }
        // This drawable replaces the ColorDrawable given at creation every time the popup is
        // shown.
        popupSelectAll.setBackgroundDrawable(dweSelectAll);


        if (!cc.isRTL()) {
            dweSelectAll.setTriangleOffset(0);
            dweSelectAll.setDirection(ArrowBoundDrawable.Direction.TOP, true);
            // Opens at five sixths of the anchor's height below its top, so it overlaps the
            // anchor's bottom edge a little. A 48px anchor gives an offset of 40px.
            popupSelectAll.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, location[1] + anchor.getHeight() * 5 / 6);
        } else {
            dweSelectAll.setTriangleOffset(0);
            dweSelectAll.setDirection(ArrowBoundDrawable.Direction.TOP, false);
            popupSelectAll.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, location[1] + anchor.getHeight() * 5 / 6);
        }
    }

    /**
     * Toggles between all rows selected and none. Headers are flagged too, but the count is set to
     * historyCount, which excludes them. For example, two days with three entries each make 8
     * rows, and the count becomes 6.
     */
    private View.OnClickListener listenerAllSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popupSelectAll != null && popupSelectAll.isShowing())
                popupSelectAll.dismiss();

            if (mutilSelectCount < historyCount) {
                for (int i = 0; i < datas.size(); i++)
                    datas.get(i).uiSelected = true;

                mutilSelectCount = historyCount;
            } else {
                for (int i = 0; i < datas.size(); i++)
                    datas.get(i).uiSelected = false;

                mutilSelectCount = 0;
            }
            adapter.notifyDataSetChanged();
            tvDelNumber.setText(String.valueOf(mutilSelectCount));
        }
    };
    private View.OnClickListener listenerMutilDeleteAllSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPopwindowSelectAll();
        }
    };
    private View.OnClickListener listenerMutilDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With nothing selected, a toast is shown and no dialog opens.
            if (mutilSelectCount == 0) {
                CLToast.Show(cc, cc.getString(R.string.str_please_check), false);
                return;
            }

            DialogConfirm diaC = new DialogConfirm();
            // The prompt is built as confirm text, then the count, then the item-word string.
            diaC.setMsgWithCallback(cc.getString(R.string.str_confirm_delete) + mutilSelectCount + cc.getString(R.string.str_history_item), new DialogConfirm.ConfirmEvent() {
                @Override
                public void onConfirm() {
                    // When every entry is selected, the whole table is cleared with one call
                    // instead of deleting by id. On failure the method returns and the list and
                    // selection stay as they were.
                    if (mutilSelectCount == historyCount) {
                        if (!modelHistory.clear()) {
                            CLToast.Show(cc, cc.getString(R.string.str_delete_failer), false);
                            return;
                        }
                        datas.clear();
                        historyCount = 0;
                    } else {
                        // Only entries have a history id; selected headers are skipped when
                        // collecting ids.
                        ArrayList<Integer> delids = new ArrayList<>();
                        for (int i = 0; i < datas.size(); i++) {
                            HistoryEntity x = datas.get(i);
                            if (x.uiSelected && x.type == 0)
                                delids.add(x.history.id);
                        }

                        if (!modelHistory.delete(delids)) {
                            CLToast.Show(cc, cc.getString(R.string.str_delete_failer), false);
                            return;
                        }

                        // Removes selected headers as well as entries. The click handlers keep a
                        // header selected only while all of its day's entries are, so a header
                        // leaves together with its day. i is stepped back after each removal
                        // because the next row shifts into slot i. For example, [H, A, B] with H
                        // and A selected leaves [B].
                        for (int i = 0; i < datas.size(); i++) {
                            if (datas.get(i).uiSelected) {
                                // day headers are not counted as history entries
                                if (datas.get(i).type == 0)
                                    historyCount--;
                                datas.remove(i);
                                i--;
                            }
                        }
                    }
                    cc.hideMenuBar();
                    // goNormal rebinds the list and switches to the empty placeholder if nothing
                    // is left.
                    goNormal();
                    CLToast.Show(cc, cc.getString(R.string.str_delete_successs), true);
                }

                @Override
                public void onCancel() {
                }
            });
            diaC.show(cc.getSupportFragmentManager(), "mutilDelete");
        }
    };
    /**
     * Enters selection mode. It is also called with a null view from the long-press menu, which is
     * possible because the view argument is never read.
     */
    private View.OnClickListener listenerMenuMuilDel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popupMenu != null && popupMenu.isShowing())
                popupMenu.dismiss();

            if (datas == null || datas.size() == 0) {
                CLToast.Show(cc, cc.getString(R.string.str_current_no_action), false);
                return;
            }
            isMutilDeleteState = true;
            // The floating label stays hidden while selecting; goNormal shows it again.
            indicator.root.setVisibility(GONE);
            adapter.notifyDataSetChanged();

            // The deletion bar is inflated once and reused. Its button and counter are stored in
            // fields that the select-all and delete listeners rely on, so those fields stay null
            // until this first runs.
            if (llMenuFavDel == null) {
                llMenuFavDel = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.menu_favorite_history_del, null);
                llMenuFavDel.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cc.hideMenuBar();
                        goNormal();
                    }
                });
                btnMulSelectDel = (ImageView) llMenuFavDel.findViewById(R.id.menu_mul_select);
                btnMulSelectDel.setOnClickListener(listenerMutilDeleteAllSelect);
                tvDelNumber = (TextView) llMenuFavDel.findViewById(R.id.menu_count);
                llMenuFavDel.findViewById(R.id.menu_delete).setOnClickListener(listenerMutilDelete);
            }
            // goNormal is passed both as the back-button action and as the callback handed to
            // showMenuBar.
            cc.showMenuBar(llMenuFavDel, new CLCB.CB() {
                @Override
                public void onCB() {
                    goNormal();
                }
            });
        }
    };
    /**
     * Clears all history after confirmation. The popup is dismissed directly because this listener
     * belongs to a view inside it.
     */
    private View.OnClickListener listenerMenuClear = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupMenu.dismiss();
            if (datas == null || datas.size() == 0) {
                CLToast.Show(cc, cc.getString(R.string.str_current_no_action), false);
                return;
            }
            DialogConfirm diaC = new DialogConfirm();
            diaC.setMsgWithCallback(cc.getString(R.string.str_confirm_clean_history), new DialogConfirm.ConfirmEvent() {
                @Override
                public void onConfirm() {
                    // On success the counter, rows, label and placeholder are updated together. On
                    // failure only a toast is shown and the list is left as it was.
                    if (modelHistory.clear()) {
                        historyCount = 0;
                        datas.clear();
                        adapter.notifyDataSetChanged();

                        indicator.root.setVisibility(GONE);
                        showNoContent(true);
                        CLToast.Show(cc, cc.getString(R.string.str_clean_success), true);
                    } else
                        CLToast.Show(cc, cc.getString(R.string.str_clean_failed), false);
                }

                @Override
                public void onCancel() {
                }
            });
            diaC.show(cc.getSupportFragmentManager(), "mutilDelete");
        }
    };

    //Tools start
    private void goNormal() {
        isMutilDeleteState = false;
        epistrophySeleted();
        indicator.root.setVisibility(VISIBLE);
        adapter.notifyDataSetChanged();

        if (datas.size() == 0) {
            indicator.root.setVisibility(GONE);
            showNoContent(true);
        } else {
            // Deferred to the next animation frame so the layout manager reports positions after
            // the rebind. The runnable checks that the activity is still alive and that the
            // position is within `datas` before reading it.
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    if (cc.isFinishing() || cc.isDestroyed())
                        return;
                    int first = layoutManager.findFirstVisibleItemPosition();
                    if (first < 0 || first > datas.size() - 1)
                        return;

                    indicator.showIndicator(datas.get(first).title);
                }
            });
        }
    }

    /**
     * Clears every row's flag and zeroes the counter. tvDelNumber is null until the deletion bar
     * has been inflated, hence the check.
     */
    private void epistrophySeleted() {
        for (int i = 0; i < datas.size(); i++)
            datas.get(i).uiSelected = false;

        mutilSelectCount = 0;
        if (tvDelNumber != null)
            tvDelNumber.setText("0");
    }

    private void showNoContent(boolean capable) {
        flEmpty.setVisibility(capable ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads history off the main thread. `loading` is set and never cleared, so load does its work
     * at most once per layout, and later calls return at once.
     */
    private class DataLoader {
        private volatile boolean abandon = false;
        private boolean loading = false;

        public void load() {
            if (loading)
                return;
            loading = true;
            // The spinner shows while the worker thread runs; the posted runnable removes it.
            addView(waiter);

            new Thread() {
                @Override
                public void run() {
                    // Only the database read runs on the worker thread. Building `datas` and
                    // touching any view happens inside the handler post, on the main thread.
                    final ArrayList<History> histories = modelHistory.getAllHistory();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeView(waiter);
                            datas = new ArrayList<>();
                            // A null result leaves `datas` empty, which leads to the placeholder
                            // below.
                            if (histories != null) {
                                historyCount = histories.size();
                                long temp = 0;
                                String interval = null;
                                // a header row is inserted whenever the day changes
                                for (int i = 0; i < histories.size(); i++) {
                                    History history = histories.get(i);
                                    if (history.day != temp) {
                                        HistoryEntity item = new HistoryEntity();
                                        item.type = 1;
                                        // The day value is formatted as four-digit year, month and
                                        // day separated by " - ", using the default locale and
                                        // time zone.
                                        item.title = new SimpleDateFormat("yyyy - MM - dd").format(new Date(history.day));
                                        interval = item.title;
                                        // A header and its entries carry the same ident. The click
                                        // handlers and single delete match days by this value.
                                        temp = item.ident = history.day;
                                        datas.add(item);
                                    }
                                    HistoryEntity item = new HistoryEntity();
                                    item.type = 0;
                                    item.title = interval;
                                    item.ident = temp;
                                    item.history = history;
                                    datas.add(item);
                                }
                            }

                            // Checked after `datas` is built but before any view changes, so a
                            // detached layout is left untouched.
                            if (abandon)
                                return;
                            if (datas.size() == 0) {
                                indicator.root.setVisibility(GONE);
                                showNoContent(true);
                            } else {
                                indicator.showIndicator(datas.get(0).title);
                                indicator.root.setVisibility(VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }.start();
        }
    }
    //Tools end
    //Inner Class start

    private class ViewIndicator {
        private FrameLayout root;
        private TextView tvMsg;
        private View div;

        public ViewIndicator() {
            this.root = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.history_indicator, null);
            this.tvMsg = (TextView) this.root.findViewById(R.id.history_item_title);

            this.div = CLController.GetDivider(
                    cc,
                    CL.GetFLLP(-1, 1, Gravity.BOTTOM, 0, 0, 0, 0),
                    cc.getResources().getColor(R.color.div_color));
            this.root.addView(this.div);
        }

        public void showIndicator(String text) {
            this.tvMsg.setText(text);
        }
    }

    /**
     * Row type 0 is a history entry and type 1 is a day header, read directly from
     * HistoryEntity.type.
     */
    private class AdapterForList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return datas.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) return createItemHolder(cc);
            if (viewType == 1) return createIndicatorHolder(cc);
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                HolderItem hh = (HolderItem) holder;
                // Checkbox visibility is set on every bind, so recycled holders follow the current
                // mode after notifyDataSetChanged.
                if (isMutilDeleteState)
                    hh.btnSelect.setVisibility(View.VISIBLE);
                else
                    hh.btnSelect.setVisibility(View.GONE);
                hh.bind(datas.get(position));
            } else if (type == 1) {
                HolderIndicator hi = (HolderIndicator) holder;
                if (isMutilDeleteState)
                    hi.btnSelect.setVisibility(View.VISIBLE);
                else
                    hi.btnSelect.setVisibility(View.GONE);
                hi.bind(datas.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        private HolderItem createItemHolder(Context cc) {
            LinearLayout item = (LinearLayout) LayoutInflater.from(cc).inflate(R.layout.history_list_item, null);
            // Entry rows are a fixed 60dp tall.
            item.setLayoutParams(CL.GetLP(-1, CL.DipToPix(HistoryListLayout.this.cc, 60)));
            return new HolderItem(item);
        }

        private HolderIndicator createIndicatorHolder(Context cc) {
            FrameLayout item = (FrameLayout) LayoutInflater.from(cc).inflate(R.layout.history_indicator, null);
            // Header rows are 44dp plus one pixel, matching the floating label.
            item.setLayoutParams(CL.GetLP(-1, CL.DipToPix(HistoryListLayout.this.cc, 44) + 1));
            return new HolderIndicator(item);
        }
    }

    /**
     * Holds one history entry row. The holder stores the entity it is bound to, so its listeners
     * act on whichever entry the row shows at click time.
     */
    private class HolderItem extends RecyclerView.ViewHolder {
        private LinearLayout llRoot;
        private TextView tvTitle;
        private TextView tvUrl;
        private ImageView ivIcon;
        private ImageView btnSelect;
        private HistoryEntity data;

        public HolderItem(View v) {
            super(v);
            llRoot = (LinearLayout) v;
            llRoot.setOnClickListener(this.listenerClick);
            llRoot.setOnLongClickListener(this.listenerLongClick);
            llRoot.setTag(this);
            btnSelect = (ImageView) llRoot.findViewById(R.id.history_item_select);
            ivIcon = (ImageView) llRoot.findViewById(R.id.history_item_icon);
            tvTitle = (TextView) llRoot.findViewById(R.id.history_item_title);
            tvUrl = (TextView) llRoot.findViewById(R.id.history_item_url);

            this.onTheme();
        }

        public void onTheme() {
            ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            llRoot.setBackgroundResource(theme.listItemBgRes);
            tvTitle.setTextColor(theme.textList1);
            tvUrl.setTextColor(theme.textList2);
        }

        /**
         * The ids match the items built in listenerLongClick: 1 broadcasts the URL to be opened
         * without closing the activity, 2 asks to delete this entry, 3 enters selection mode, 4
         * shares the URL.
         */
        private DialogMenu.MenuEvent cberHistoryMenu = new DialogMenu.MenuEvent() {
            @Override
            public void onItemClick(DialogMenu dialog, DialogMenu.Item item) {
                dialog.dismissAllowingStateLoss();
                if (item.id == 1) {
                    Intent it = new Intent("intent_open_url");
                    it.putExtra("url", data.history.url);
                    LocalBroadcastManager.getInstance(cc).sendBroadcast(it);
                } else if (item.id == 2)
                    showSingleHistoryDeleter(data);
                else if (item.id == 3) {
                    listenerMenuMuilDel.onClick(null);
                } else if (item.id == 4) {
                    showSingleHistoryShare(data);
                }
            }
        };

        /**
         * Sends the URL as plain text through the system chooser. An unnamed string is used as the
         * subject when the title is null, and an analytics share event is logged.
         */
        private void showSingleHistoryShare(HistoryEntity data) {
            Intent itSend = new Intent(Intent.ACTION_SEND);
            itSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            itSend.putExtra(Intent.EXTRA_TEXT, data.history.url);
            itSend.putExtra(Intent.EXTRA_SUBJECT, data.history.title == null ? cc.getString(R.string.str_unnamed) : data.history.title);
            itSend.setType("text/plain");
            cc.startActivity(Intent.createChooser(itSend, cc.getString(R.string.str_shared)));
            FlurryAnalytics.OnShare("history");
        }

        private View.OnLongClickListener listenerLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false in selection mode leaves the long press unconsumed, and no menu
                // opens.
                if (isMutilDeleteState)
                    return false;

                ArrayList<DialogMenu.Item> items = new ArrayList<>();
                items.add(new DialogMenu.Item(1, R.string.str_webview_menu_background_open));
                items.add(new DialogMenu.Item(2, R.string.str_delete));
                items.add(new DialogMenu.Item(3, R.string.str_multi_select_delete));
                items.add(new DialogMenu.Item(4, R.string.str_shared));
                DialogMenu dia = new DialogMenu(DialogMenu.Style.SIMPLE, items, cberHistoryMenu);
                dia.show(cc.getSupportFragmentManager(), "historyMenu");
                return true;
            }
        };

        private View.OnClickListener listenerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap toggles this entry, updates the counter, then keeps the
                // day header's checkbox consistent.
                if (isMutilDeleteState) {
                    data.uiSelected = !data.uiSelected;
                    btnSelect.setImageResource(data.uiSelected ? R.drawable.select_on : R.drawable.select_off);
                    mutilSelectCount += data.uiSelected ? 1 : -1;
                    tvDelNumber.setText(String.valueOf(mutilSelectCount));

                    if (data.uiSelected == false) {
                        // Headers come before their entries, so walking backwards from this row
                        // reaches this day's header first. Unselecting any entry unselects that
                        // header.
                        int index = datas.indexOf(data);
                        for (int i = index; i >= 0; i--) {
                            HistoryEntity he = datas.get(i);
                            if (he.type == 1) {
                                if (he.uiSelected) {
                                    he.uiSelected = false;
                                    adapter.notifyItemChanged(i);
                                }
                                break;
                            }
                        }
                    } else {
                        // select the day header once every entry of that day is selected
                        boolean find = false;
                        int sameHistoryCount = 0;
                        int sameHistoryCountSelected = 0;
                        // Counts this day's entries and how many are selected. The scan stops at
                        // the first entry of another day after the run, since a day's entries are
                        // contiguous. For example, three entries with two already selected, plus
                        // this one, gives 3 == 3, so the header is selected.
                        for (int i = 0; i < datas.size(); i++) {
                            HistoryEntity he = datas.get(i);
                            if (he.type == 0) {
                                if (he.ident == data.ident) {
                                    find = true;
                                    sameHistoryCount++;
                                    if (he.uiSelected)
                                        sameHistoryCountSelected++;
                                } else if (find)
                                    break;
                            }
                        }
                        if (sameHistoryCount != sameHistoryCountSelected)
                            return;

                        int index = datas.indexOf(data);
                        for (int i = index; i >= 0; i--) {
                            HistoryEntity he = datas.get(i);
                            if (he.type == 1) {
                                if (!he.uiSelected) {
                                    he.uiSelected = true;
                                    // Only the header is redrawn through the adapter; this row's
                                    // icon was already set directly above.
                                    adapter.notifyItemChanged(i);
                                }
                                break;
                            }
                        }
                    }

                    return;
                }

                // Outside selection mode, a tap broadcasts the URL to open and closes the history
                // screen.
                Intent it = new Intent("intent_open_url");
                it.putExtra("url", data.history.url);
                LocalBroadcastManager.getInstance(cc).sendBroadcast(it);
                cc.finish();
            }
        };

        /**
         * Deletes one entry after confirmation, and removes its day header too if the day becomes
         * empty.
         */
        private void showSingleHistoryDeleter(final HistoryEntity item) {
            DialogConfirm diaC = new DialogConfirm();
            diaC.setMsgWithCallback(cc.getString(R.string.str_confirm_item), new DialogConfirm.ConfirmEvent() {
                @Override
                public void onConfirm() {
                    Boolean ret = modelHistory.delete(item.history.id);
                    // A null result counts as success; only an explicit false aborts with a toast.
                    if (ret != null && !ret) {
                        CLToast.Show(cc, cc.getString(R.string.str_delete_failer), true);
                        return;
                    }

                    historyCount--;
                    int index = datas.indexOf(item);
                    adapter.notifyItemRemoved(index);
                    datas.remove(item);

                    // drop the day header when its last entry is gone
                    HistoryEntity title = null;
                    // Returns early as soon as another entry with the same day is found, leaving
                    // the header in place. Otherwise `title` ends up as the day's header, which is
                    // removed next.
                    for (int i = 0; i < datas.size(); i++) {
                        HistoryEntity he = datas.get(i);
                        if (he.type == 1 && he.ident == item.ident)
                            title = he;
                        if (he.type == 0 && he.ident == item.ident)
                            return;
                    }

                    if (title != null) {
                        index = datas.indexOf(title);
                        adapter.notifyItemRemoved(index);
                        datas.remove(title);

                        if (datas.size() > 0) {
                            // The label text is refreshed because removing a header can change
                            // which day is at the top.
                            int first = layoutManager.findFirstVisibleItemPosition();
                            indicator.showIndicator(datas.get(first).title);
                        }
                    }

                    // If this was the last row, the label is hidden and the placeholder shown.
                    if (datas.size() == 0) {
                        indicator.root.setVisibility(GONE);
                        showNoContent(true);
                    }
                    CLToast.Show(cc, cc.getString(R.string.str_delete_successs), true);
                }

                @Override
                public void onCancel() {
                }
            });
            diaC.show(cc.getSupportFragmentManager(), "historySingleDel");
        }

        /**
         * Stores the entity so the click and menu listeners act on the row currently shown. The
         * favicon loads asynchronously from the stored thumbnail reference.
         */
        public void bind(HistoryEntity data) {
            this.data = data;
            tvTitle.setText(data.history.title);
            tvUrl.setText(this.data.history.url);
            btnSelect.setImageResource(this.data.uiSelected ? R.drawable.select_on : R.drawable.select_off);
            GlideUtils.LoadQuickIcon(cc, data.history.thumb, ivIcon);
        }
    }

    /**
     * Holds one day header row. Its taps do nothing outside selection mode.
     */
    private class HolderIndicator extends RecyclerView.ViewHolder {
        private HistoryEntity data;
        private TextView tvIndicator;
        private ImageView btnSelect;

        public HolderIndicator(View v) {
            super(v);
            v.setOnClickListener(this.listenerClick);
            btnSelect = (ImageView) v.findViewById(R.id.history_item_select);
            tvIndicator = (TextView) v.findViewById(R.id.history_item_title);

            this.onTheme();
        }

        public void bind(HistoryEntity data) {
            this.data = data;
            tvIndicator.setText(data.title);
            btnSelect.setImageResource(this.data.uiSelected ? R.drawable.select_on : R.drawable.select_off);
        }

        public void onTheme() {
            ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            itemView.setBackgroundColor(theme.bgColor);
        }

        private View.OnClickListener listenerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMutilDeleteState) {
                    data.uiSelected = !data.uiSelected;
                    btnSelect.setImageResource(data.uiSelected ? R.drawable.select_on : R.drawable.select_off);
                    // Selecting a header selects every entry of that day and adds only the newly
                    // selected ones to the count. For example, four entries with one already
                    // selected adds three. Unselecting subtracts only those that were selected.
                    if (data.uiSelected) {
                        boolean find = false;
                        int selectCount = 0;
                        for (int i = 0; i < datas.size(); i++) {
                            HistoryEntity he = datas.get(i);
                            if (he.type == 0) {
                                if (he.ident == data.ident) {
                                    find = true;
                                    if (!he.uiSelected) {
                                        selectCount++;
                                        he.uiSelected = true;
                                    }
                                } else if (find)
                                    break;
                            }
                        }

                        mutilSelectCount += selectCount;
                        tvDelNumber.setText(String.valueOf(mutilSelectCount));
                    } else {
                        boolean find = false;
                        int selectCount = 0;
                        for (int i = 0; i < datas.size(); i++) {
                            HistoryEntity he = datas.get(i);
                            if (he.type == 0) {
                                if (he.ident == data.ident) {
                                    find = true;
                                    if (he.uiSelected) {
                                        selectCount++;
                                        he.uiSelected = false;
                                    }
                                } else if (find)
                                    break;
                            }
                        }

                        mutilSelectCount -= selectCount;
                        tvDelNumber.setText(String.valueOf(mutilSelectCount));
                    }
                    // A full rebind is used because the toggled entries may be spread across many
                    // rows.
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * One list row. Type 0 rows carry a History; type 1 headers leave it null. `ident` is the day
     * value shared by a header and its entries, `title` is the formatted day text on both, and
     * `uiSelected` is the selection flag used in selection mode.
     */
    private class HistoryEntity {
        public int type;
        public long ident;
        public String title;
        public History history;
        public boolean uiSelected;
    }
    //Inner Class end
}
