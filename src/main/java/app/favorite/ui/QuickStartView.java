/*
 * Builds a scrollable quick-start panel made of a native-ad slot, a divider, a bar that flips
 * between a search box and a Done button, and a grid of saved shortcuts. Shortcuts are read from
 * DBModel.QuickModel on a background thread and handed to the main thread. The adapter decides
 * which tiles to show from the shared items list and the canEdit flag. A long press enters edit
 * mode: the trailing add tile disappears, the bar flips, and each tile's delete and edit buttons
 * grow as progress falls. Done, back, deleting the last item, or onPause leaves edit mode.
 * Reorders, edits, additions and deletions are sent through QuickBroadcast tagged with this view's
 * hash code, and other instances reload when they next resume.
 */
package app.favorite.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ConfirmDialog;
import app.dialog.QuickEditorDialog;
import app.favorite.model.QuickItem;
import app.image.ImageLoader;
import app.storage.StoragePaths;
import app.theme.ThemeManager;
import app.util.Logger;
import app.util.PathSelectListener;
import app.util.TextViewFactory;
import app.util.ToastUtil;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.GoogleAdmob;
import com.dratenex.browser.affairs.QuickBroadcast;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.primary.AcyMain;

import gp.BillingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * Shortcut panel that implements QuickPanel lifecycle hooks and receives the native ad view
 * through GoogleAdmob.NativeEventer.onAdded.
 */
public class QuickStartView extends LinearLayout implements QuickPanel, GoogleAdmob.NativeEventer {
    /**
     * A shortcut whose url equals this key opens BillingActivity instead of a page. Subscribers
     * have it filtered out during loading, and it never shows delete or edit buttons.
     */
    private static final String ADD_JUMP_KEY = "jump";

    /**
     * Filled by GoogleAdmob.Get_Native_Ad. The ad view it returns is kept in adView so theme
     * changes and subscription broadcasts can restyle or hide it.
     */
    private FrameLayout adContainer;
    private FrameLayout adView;
    /**
     * Shared between the adapter, drag, add and delete code. It is only refilled on the main
     * thread, after loadQuicks posts back.
     */
    private ArrayList<QuickItem> items;
    private DBModel.QuickModel quickModel;
    private Random random = new Random();
    private final AcyMain activity;
    private final BrowserWindow host;
    private ActivityHost hostActivity;
    /**
     * Edit-mode switch. It changes the item count (the add tile is dropped), button visibility,
     * whether taps open links, and whether touches start drags.
     */
    private boolean canEdit = false;
    private boolean isHalf = false;
    /**
     * Set by broadcasts from other instances and consumed in onResume, so a reload happens at most
     * once per resume.
     */
    private boolean needsRefresh = false;

    // 半屏view
    private final RecyclerView recyclerView;
    private final LinearLayout searchContainer;
    private final LinearLayout doneContainer;
    private final FrameLayout bottomContainer;
    private QuickAdapter adapter;
    /**
     * Grid span count in portrait. Landscape uses 6 instead, as set by layoutChangeListener.
     */
    private static int columnCount = 5;

    private ItemTouchHelper touchHelper;
    private GridLayoutManager layoutManager;
    private QuickBroadcast quickBroadcast;

    private ImageView search_icon;
    private TextView searchText;
    private ImageView scanBtn;

    // 编辑状态
    private float progress = 1.0f;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view. It is
     * used to post the ad load after the constructor finishes.
     */
    private Handler handler = new Handler();
    /**
     * Seven letter-icon colours. bind picks one with random.nextInt(7), so a letter tile may
     * change colour on every rebind.
     */
    private int[] colors = new int[]{Color.parseColor("#ee6666CC"), Color.parseColor("#ee9933ff"), Color.parseColor("#eeff6666"), Color.parseColor("#ee0099cc"), Color.parseColor("#ee66cc99"), Color.parseColor("#eeffcc99"), Color.parseColor("#ee009966")};
    /**
     * Runs from 1 to 0 over 400 ms. It is started only on entering edit mode and drives progress
     * for the delete and edit buttons.
     */
    private ValueAnimator shrinkAnimator;
    /**
     * Start and cancel put progress at 1, which is button scale 0. End puts it at 0, which is
     * scale 0.9. Each change is pushed to the visible tiles at once.
     */
    private Animator.AnimatorListener shrinkListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            progress = 1.0f;
            updateItemScales();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            progress = 0.0f;
            updateItemScales();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            progress = 1.0f;
            updateItemScales();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    /**
     * Copies each animated value into progress and rescales every attached tile. Tiles bound later
     * pick up the same progress in bind.
     */
    private ValueAnimator.AnimatorUpdateListener shrinkUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progress = (float) animation.getAnimatedValue();
            updateItemScales();
        }
    };

    /**
     * Children are added in vertical order: ad slot, divider, action bar, grid. The animators are
     * built before any listener that could start them is attached.
     */
    public QuickStartView(AcyMain activity, BrowserWindow host) {
        super(activity);
        this.activity = activity;
        this.host = host;
        hostActivity = activity;
        this.setOrientation(VERTICAL);
        this.setPadding(Logger.dp(activity, 10), 0, Logger.dp(activity, 10), 0);
        this.setLayoutParams(Logger.matchParams());
        // Both the ad slot and the grid get weight 1 with a zero height, so they share the
        // leftover height.
        this.addView(this.adContainer = new FrameLayout(activity));
        this.adContainer.setLayoutParams(Logger.linearParams(-1, 0, 1.0f, 0, Logger.dp(activity, 10), 0, 0));

        // 分隔线
        LinearLayout line = new LinearLayout(activity);
        // The divider is 16 raw pixels high. -1 is MATCH_PARENT.
        LinearLayout.LayoutParams params = new LayoutParams(-1, 16);
        line.setLayoutParams(params);
        line.setBackgroundColor(getResources().getColor(R.color.toastDefaultColor));
        addView(line);

        // 搜索/完成 操作栏
        this.bottomContainer = new FrameLayout(activity);
        params = (LayoutParams) Logger.linearParams(LayoutParams.MATCH_PARENT, Logger.dp(activity, 52), 0.0f, 0, Logger.dp(activity, 28), 0, Logger.dp(activity, 1));
        // The weight is set after the params are built. These params are replaced whenever
        // setHalfTheme or layoutChangeListener runs.
        params.weight = 1;
        bottomContainer.setLayoutParams(params);
        bottomContainer.setBackgroundColor(0x88);
        addView(bottomContainer);

        // Goes from 0 to 1 over 400 ms. Both flip listeners read showFront to decide which way the
        // bar turns.
        flipAnimator = ValueAnimator.ofFloat(0, 1);
        flipAnimator.setDuration(400);
        flipAnimator.addListener(flipListener);
        flipAnimator.addUpdateListener(flipUpdateListener);

        // Counts down from 1 to 0, which makes applyScale grow the buttons from 0 to 0.9.
        shrinkAnimator = ValueAnimator.ofFloat(1, 0);
        shrinkAnimator.setDuration(400);
        shrinkAnimator.addListener(shrinkListener);
        shrinkAnimator.addUpdateListener(shrinkUpdateListener);

        // 搜索容器
        searchContainer = new LinearLayout(activity);
        searchContainer.setBackgroundColor(0x1010);
        searchContainer.setLayoutParams(Logger.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, Logger.dp(activity, 15), 0, Logger.dp(activity, 15), 0));

        search_icon = new ImageView(activity);
        search_icon.setLayoutParams(Logger.gravityParams(Logger.dp(activity, 34), Logger.dp(activity, 34), 0.0f, Gravity.CENTER, Logger.dp(activity, 10), 0, 0, 0));
        search_icon.setAlpha(0.8f);
        search_icon.setImageResource(R.mipmap.icon_lion);
        searchContainer.addView(search_icon);

        // The text is only a label. Taps on the whole container go to clickListener.
        this.searchText = TextViewFactory.createTextView(activity, Logger.gravityParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER, 0, 0, Logger.dp(activity, 7), 0), "Search", 0xFF707070, 16, null);
        searchText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        searchContainer.addView(this.searchText);

        this.scanBtn = TextViewFactory.createImageView(activity, Logger.gravityParams(Logger.dp(activity, 34), Logger.dp(activity, 34), 0.0f, Gravity.CENTER, 0, 0, Logger.dp(activity, 12), 0), null, null);
        scanBtn.setImageResource(R.mipmap.icon_scan);
        scanBtn.setPadding(Logger.dp(activity, 7), Logger.dp(activity, 7), Logger.dp(activity, 7), Logger.dp(activity, 7));
        scanBtn.setOnClickListener(scanClickListener);
        searchContainer.addView(scanBtn);
        bottomContainer.addView(searchContainer);
        bottomContainer.setBackgroundColor(0x11FFFF);
        searchContainer.setClickable(true);
        // Opens the path selector. clickListener ignores taps while the bar is flipping.
        searchContainer.setOnClickListener(clickListener);

        // done 区域
        doneContainer = new LinearLayout(activity);
        doneContainer.setLayoutParams(Logger.matchParams());
        doneContainer.setGravity(Gravity.CENTER);
        // Hidden until a flip into edit mode reveals it halfway through the rotation.
        doneContainer.setVisibility(View.GONE);
        TextView doneTxt = TextViewFactory.createTextView(activity, Logger.wrapParams(), activity.getString(R.string.str_quick_done), 0xFF707070, 16.0f, null);
        doneContainer.addView(doneTxt);
        bottomContainer.addView(doneContainer);
        doneContainer.setOnClickListener(doneClickListener);

        // 网格RecyclerView
        this.recyclerView = new RecyclerView(this.activity);
        // Zero height with weight 1, so the grid takes its share of space next to the ad slot.
        this.recyclerView.setLayoutParams(Logger.linearParams(LayoutParams.MATCH_PARENT, 0, 1.0f, Logger.dp(activity, 12), 0, Logger.dp(activity, 12), 0));
        this.recyclerView.setBackgroundColor(0x110011);
        this.addView(recyclerView);
        // The span count starts at columnCount and is reset on each layout change depending on
        // orientation.
        this.layoutManager = new GridLayoutManager(activity, columnCount);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());

        // 拖拽回调
        touchHelper = new ItemTouchHelper(new DragCallback());
        touchHelper.attachToRecyclerView(this.recyclerView);
        // Runs on every layout change of the grid to update the span count and bar params, and to
        // schedule a refresh when the orientation changes.
        this.recyclerView.addOnLayoutChangeListener(layoutChangeListener);

        this.adapter = new QuickAdapter();
        this.recyclerView.setAdapter(adapter);

        // The receiver is registered in onAttachedToWindow and released in onDetachedFromWindow.
        this.quickBroadcast = new QuickBroadcast(activity, broadcastEventer);

        // init data
        quickModel = new DBModel.QuickModel();
        items = new ArrayList<>();
        canEdit = false;
        // The adapter must already be set here, because reloadQuicks notifies it straight away.
        reloadQuicks();

        // Posted so the ad request runs after construction returns, on the handler's looper.
        handler.post(() -> {
            loadNativeAd();
        });
    }

    /**
     * The list is cleared on the calling thread. The shortcuts are then read on a new background
     * thread, and the list is refilled and the adapter notified once that thread posts back to the
     * main looper.
     */
    protected void reloadQuicks() {
        // Clearing first leaves only the add tile (or nothing in edit mode) on screen until the
        // background load posts back.
        items.clear();
        notifyAdapter();
        Executors.newSingleThreadExecutor().execute(() -> {
            loadQuicks();
        });
    }

    /**
     * Full refresh. The null check keeps this callable even if the adapter has not been assigned
     * yet.
     */
    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs off the main thread and collects into a local list. Filling the shared items list and
     * the adapter notification are posted to the main thread.
     */
    private void loadQuicks() {
        // Runs on the executor thread. Results go into a local list, so items is never touched off
        // the main thread.
        ArrayList<QuickItem> quicks = quickModel.getQuicks();
        ArrayList<QuickItem> loaded = new ArrayList<>();
        for (QuickItem quick : quicks) {
            // Example: with stored urls [a, jump, b], a subscriber gets [a, b] and anyone else
            // gets all three.
            if (Settings.GetSubscriptioned()) {
                if (!ADD_JUMP_KEY.equals(quick.url)) {
                    loaded.add(quick);
                }
            } else {
                loaded.add(quick);
            }
        }
        // Clearing again before addAll replaces whatever the list held when the post arrives,
        // rather than appending to it.
        new Handler(Looper.getMainLooper()).post(() -> {
            items.clear();
            items.addAll(loaded);
            notifyAdapter();
        });
    }

    /**
     * Passes this view as the NativeEventer, so the loaded ad arrives in onAdded.
     */
    private void loadNativeAd() {
        GoogleAdmob.Get_Native_Ad(this.activity, this.adContainer, this);
    }

    /**
     * Only attached children are visited. Tiles bound later take progress in bind. Children
     * without a QuickItemHolder tag, such as the add tile, are skipped.
     */
    public void updateItemScales() {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            QuickItemHolder holder = (QuickItemHolder) child.getTag();
            if (holder != null) {
                holder.applyScale(progress);
            }
        }
    }

    /**
     * Outside edit mode the last position is the add tile (type 1), and every other position is a
     * shortcut (type 0). Example: 3 items gives 4 positions, and position 3 is type 1. In edit
     * mode there are 3 positions, all type 0.
     */
    private class QuickAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            if (canEdit) {
                return 0;
            } else {
                if (position == getItemCount() - 1) {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            if (canEdit) {
                if (items == null) {
                    return 0;
                }
                return items.size();
            }
            if (items == null) {
                return 1;
            }
            return items.size() + 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Shortcut positions map one-to-one to items indices. The add tile only re-applies its
            // theme colours.
            if (holder instanceof QuickItemHolder) {
                QuickItem item = items.get(position);
                ((QuickItemHolder) holder).bind(item);
            } else if (holder instanceof AddItemHolder) {
                ((AddItemHolder) holder).bindAd(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 0 inflates a shortcut tile. Type 2 inflates the ad layout wrapped in the same
            // shortcut holder. Any other type, including 1, inflates the add tile.
            if (viewType == 0) {
                return createQuickHolder(activity, parent);
            } else if (viewType == 2) {
                return createAdHolder(activity, parent);
            } else {
                return createAddItemHolder(activity, parent);
            }
        }

        private AddItemHolder createAddItemHolder(AcyMain activity, ViewGroup parent) {
            View view = LayoutInflater.from(activity).inflate(R.layout.quick_start_half_item_add, parent, false);
            return new AddItemHolder(view);
        }

        private QuickItemHolder createQuickHolder(AcyMain activity, ViewGroup parent) {
            View view = LayoutInflater.from(activity).inflate(R.layout.quick_start_half_item, parent, false);
            QuickItemHolder adHolder = new QuickItemHolder(view);
            return adHolder;
        }

        private QuickItemHolder createAdHolder(AcyMain activity, ViewGroup parent) {
            View view = LayoutInflater.from(activity).inflate(R.layout.quick_start_half_item_ad, parent, false);
            QuickItemHolder adHolder = new QuickItemHolder(view);
            return adHolder;
        }
    }

    /**
     * Allows drags in four directions and no swipes. dirty records whether any move happened since
     * the last release, so the order is saved only when it actually changed.
     */
    private class DragCallback extends ItemTouchHelper.Callback {

        private boolean dirty = false;

        @Override
        public boolean isLongPressDragEnabled() {
            // Returning false keeps a long press free to switch into edit mode. touchListener
            // starts drags by hand instead.
            return false;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // The view holder is non-null in the drag state. It stays at 0.6 alpha until clearView
            // restores it.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.setAlpha(0.6f); // 透明度变化
            }
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Moves the item by adjacent swaps, exchanging order values so each slot keeps its
            // order number. Example: A(10), B(20), C(30) dragged from 0 to 2 becomes B(10), C(20),
            // A(30).
            dirty = true;
            int fromPosition = viewHolder.getAdapterPosition();
            int targetPosition = target.getAdapterPosition();
            if (fromPosition < targetPosition) {
                // 向下拖拽：从 fromPosition 到 targetPosition
                for (int i = fromPosition; i < targetPosition; i++) {
                    QuickItem fromStartItem = items.get(i);
                    QuickItem toStartItem = items.get(i + 1);
                    int oldOrder = fromStartItem.order;
                    fromStartItem.order = toStartItem.order;
                    toStartItem.order = oldOrder;
                    Collections.swap(items, i, i + 1);
                }
            } else {
                // 向上拖拽：从 fromPosition 到 targetPosition
                for (int i = fromPosition; i > targetPosition; i--) {
                    QuickItem fromStartItem = items.get(i);
                    QuickItem toStartItem = items.get(i - 1);
                    int oldOrder = fromStartItem.order;
                    fromStartItem.order = toStartItem.order;
                    toStartItem.order = oldOrder;
                    Collections.swap(items, i, i - 1);
                }
            }
            // update layout
            adapter.notifyItemMoved(fromPosition, targetPosition);
            return true;
        }

        @Override
        public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
            // Called for each candidate target during a drag. clearView puts the alpha back to 1
            // when the drag ends.
            current.itemView.setAlpha(0.3f); // 被覆盖项半透明
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // do nothing
        }

        // 拖拽结束时保存数据库
        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1.0f); // 恢复透明度

            // 保存数据库
            if (dirty) {
                // The order is saved once per drag release, not on every move. The broadcast
                // carries this view's hash so its own onUpdate does not flag a reload.
                quickModel.changeDequence(items); // 持久化顺序
                dirty = false;
                // 通知UI刷新
                QuickBroadcast.SendQuickUpdateBroadcast(activity, QuickStartView.this.hashCode());
            }
        }
    }

    /**
     * Shared base type for the two tile holders. It adds nothing to RecyclerView.ViewHolder.
     */
    public abstract class BaseQuickHolder extends RecyclerView.ViewHolder {
        public BaseQuickHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds one shortcut tile. Delete and edit buttons are looked up and may be absent, so every
     * use checks deleteBtn, and editBtn is assumed present whenever deleteBtn is.
     */
    private class QuickItemHolder extends BaseQuickHolder {
        private QuickItem item;
        private FrameLayout contentBgContainer;
        private LinearLayout contentView;
        private ImageView deleteBtn;
        private ImageView editBtn;
        private ImageView iconView;
        private TextView textView;
        private TextView titleView;
        private FrameLayout rootView;
        private FrameLayout containerView;

        public QuickItemHolder(@NonNull View itemView) {
            super(itemView);
            rootView = (FrameLayout) itemView.findViewById(R.id.quick_start_root);
            containerView = (FrameLayout) itemView.findViewById(R.id.quick_start_container);
            // setTag(this) lets touchListener and updateItemScales get the holder back from the
            // view.
            rootView.setOnTouchListener(touchListener);
            rootView.setLongClickable(true);
            rootView.setOnLongClickListener(longClickListener);
            rootView.setOnClickListener(itemClickListener);
            rootView.setTag(this);

            contentBgContainer = (FrameLayout) itemView.findViewById(R.id.quick_content_bg_container);
            contentView = (LinearLayout) itemView.findViewById(R.id.quick_content);
            iconView = (ImageView) itemView.findViewById(R.id.quick_start_icon);
            textView = (TextView) itemView.findViewById(R.id.quick_start_text);
            titleView = (TextView) itemView.findViewById(R.id.quick_start_title);
            deleteBtn = (ImageView) itemView.findViewById(R.id.quick_start_deler);
            editBtn = (ImageView) itemView.findViewById(R.id.quick_start_editor);
            if (deleteBtn != null) {
                deleteBtn.setOnClickListener(deleteListener);
                editBtn.setOnClickListener(editListener);
            }
        }

        private View.OnClickListener itemClickListener = (view) -> {
            // Taps are ignored in edit mode, so dragging a tile cannot open it.
            if (canEdit) return;
            if (item.url.compareTo(ADD_JUMP_KEY) == 0) {
                activity.startIntent(new Intent(activity, BillingActivity.class));
            } else {
                host.openUrl(item.url, true);
            }
        };

        private View.OnClickListener deleteListener = (view) -> {
            // Nothing is deleted until the user confirms.
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleAndCallback(activity.getString(R.string.str_confirm_item), new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    boolean ok = quickModel.delete(item.id);
                    if (ok) {
                        // The index is taken before removal, because indexOf would return -1 once
                        // the item is gone.
                        adapter.notifyItemRemoved(items.indexOf(item));
                        items.remove(item);
                        // Removing the last item while editing leaves edit mode. The item count
                        // switches to include the add tile, so it is announced as inserted at
                        // position 0, and the bar flips back to search.
                        if ((items == null || items.isEmpty()) && canEdit) {
                            canEdit = false;
                            StoragePaths.quickEditMode = false;
                            progress = 1.0f;
                            adapter.notifyItemInserted(items.size());
                            flipAnimator.start();
                        }
                        // Other instances learn of the deletion through the broadcast, and the
                        // analytics event follows.
                        QuickBroadcast.SendQuickUpdateBroadcast(activity, QuickStartView.this.hashCode());
                        FlurryAnalytics.OnQuick("del");
                    } else {
                        // If the database delete fails, the list and grid are left unchanged.
                        ToastUtil.show2(activity, activity.getString(R.string.str_delete_failer), true);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "quick_delete");
        };
        private View.OnClickListener editListener = (view) -> {
            QuickEditorDialog dialog = new QuickEditorDialog();
            // The dialog gets the bound item. onUpdated finds the returned item with indexOf,
            // which uses QuickItem.equals, and refreshes only that slot. An item that is not found
            // is ignored.
            dialog.setFavorite(this.item);
            dialog.setCallback(new QuickEditorDialog.PickerListener() {
                @Override
                public void onUpdated(QuickItem bookmark) {
                    if (null != bookmark) {
                        int index = items.indexOf(bookmark);
                        if (index != -1) {
                            adapter.notifyItemChanged(index);
                            QuickBroadcast.SendQuickUpdateBroadcast(activity, QuickStartView.this.hashCode());
                        }
                    }
                }

                @Override
                public void onAdded(QuickItem item) {
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "dialog_quick");
        };

        /**
         * Precondition: the title must be non-empty, because substring(0, 1) needs at least one
         * character for the letter icon.
         */
        public void bind(Object item) {
            this.item = (QuickItem) item;
            applyBackground();
            // Buttons show only in edit mode, only when the layout has them, and never for the
            // jump entry.
            if (canEdit && deleteBtn != null && this.item.url.compareTo(ADD_JUMP_KEY) != 0) {
                deleteBtn.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.VISIBLE);
            } else {
                containerView.setBackground(null);
                if (deleteBtn != null) {
                    deleteBtn.setVisibility(View.GONE);
                    editBtn.setVisibility(View.GONE);
                }
            }
            // Newly bound tiles take the current progress, so tiles scrolled in mid-animation
            // match the ones already on screen.
            applyScale(progress);
            titleView.setText(this.item.title);
            // A new random colour is picked on every bind. It is only used when there is no
            // iconPath.
            int bgColor = colors[random.nextInt(7)];
            String c = this.item.title.substring(0, 1);
            // A non-null iconPath loads an image. Otherwise the first title character is shown as
            // a coloured letter tile.
            if (null != this.item.iconPath) {
                ImageLoader.load(activity, this.item.iconPath, iconView);
                textView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                ImageLoader.showLetterIcon(bgColor, c, textView);
            }
        }

        public void applyBackground() {
            // The theme is read on every bind, so the notifyDataSetChanged in applyTheme is enough
            // to restyle the buttons.
            ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
            if (deleteBtn != null) {
                deleteBtn.setBackgroundResource(style.quickItemLeft);
                editBtn.setBackgroundResource(style.quickItemRight);
            }
        }

        public void applyScale(float progress) {
            // Worked values: progress 1 gives scale 0, 0.5 gives 0.45, and 0 gives 0.9. Outside
            // edit mode progress is reset to 1, so the buttons sit at zero scale.
            float scale = 1.0f - (0.1f + 0.9f * progress);
            if (deleteBtn != null) {
                deleteBtn.setScaleX(scale);
                deleteBtn.setScaleY(scale);
                editBtn.setScaleX(scale);
                editBtn.setScaleY(scale);
            }
        }
    }

    /**
     * The trailing plus tile. It exists only outside edit mode, and tapping it opens the editor
     * for a new shortcut.
     */
    private class AddItemHolder extends BaseQuickHolder {
        private FrameLayout rootView;
        private FrameLayout addContainer;

        public AddItemHolder(@NonNull View itemView) {
            super(itemView);
            rootView = (FrameLayout) itemView.findViewById(R.id.quick_start_root);
            addContainer = itemView.findViewById(R.id.quick_add_container);
            rootView.setOnClickListener(addClickListener);
        }

        public void bindAd(Object item) {
            applyDarkTheme();
        }


        /**
         * Colours both plus-sign line backgrounds grey in dark mode and black otherwise. Only
         * GradientDrawable backgrounds are changed.
         */
        public void applyDarkTheme() {
            ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
            boolean isDark = Settings.GetDarkStatus();
            View horizontal = addContainer.findViewById(R.id.horizontal_line);
            View vertical = addContainer.findViewById(R.id.vertikal_line);
            String color = isDark ? "#707070" : "#000000";
            Drawable horizontalDraw = horizontal.getBackground();
            Drawable verticalDraw = vertical.getBackground();
            if (horizontalDraw instanceof GradientDrawable) {
                ((GradientDrawable) horizontalDraw).setColor(Color.parseColor(color));
            }

            if (verticalDraw instanceof GradientDrawable) {
                ((GradientDrawable) verticalDraw).setColor(Color.parseColor(color));
            }
        }

        private View.OnClickListener addClickListener = (view) -> {
            QuickEditorDialog dialog = new QuickEditorDialog();
            dialog.setCallback(new QuickEditorDialog.PickerListener() {
                @Override
                public void onUpdated(QuickItem bookmark) {
                }

                @Override
                public void onAdded(QuickItem item) {
                    // The add tile exists only outside edit mode, so inserting at the old add-tile
                    // index pushes that tile one slot further down.
                    items.add(item);
                    adapter.notifyItemInserted(items.size() - 1);
                    QuickBroadcast.SendQuickUpdateBroadcast(activity, QuickStartView.this.hashCode());
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "dialog_quick");
        };
    }


    // 是否是 正面
    private boolean showFront = true;
    // 翻转动画器
    private ValueAnimator flipAnimator;
    // 翻转回调
    private Animator.AnimatorListener flipListener = new Animator.AnimatorListener() {
        // Before any rotation, the side that is currently in front is made visible.
        @Override
        public void onAnimationStart(Animator animation) {
            if (showFront) {
                searchContainer.setVisibility(View.VISIBLE);
                doneContainer.setVisibility(View.GONE);
            } else {
                searchContainer.setVisibility(View.GONE);
                doneContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Toggling showFront at the end makes the next run turn the other way. Scale and
            // rotation are reset so both views rest flat.
            if (showFront) {
                showFront = false;
            } else {
                showFront = true;
            }
            // 重置缩放
            searchContainer.setScaleX(1.0f);
            searchContainer.setScaleY(1.0f);
            doneContainer.setScaleX(1.0f);
            doneContainer.setScaleY(1.0f);
            // 清除旋转角
            searchContainer.setRotationX(0);
            doneContainer.setRotationX(0);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Animator.cancel calls onAnimationCancel and then onAnimationEnd, so a cancelled flip
            // toggles showFront twice. onPause sets showFront afterwards anyway.
            if (showFront) {
                showFront = false;
            } else {
                showFront = true;
            }
            // 重置缩放
            searchContainer.setScaleX(1.0f);
            searchContainer.setScaleY(1.0f);
            doneContainer.setScaleX(1.0f);
            doneContainer.setScaleY(1.0f);
            // 清除旋转角
            searchContainer.setRotationX(0);
            doneContainer.setRotationX(0);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    // 翻转动画
    private ValueAnimator.AnimatorUpdateListener flipUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The visibility swap happens at value 0.5, when both views are edge-on at 90 and 270
            // degrees, so the hidden side appears unseen.
            float value = (float) animation.getAnimatedValue();
            if (value >= 0.5f) {
                if (showFront) {
                    // 当动画进行到一半时交换可见性
                    searchContainer.setVisibility(View.GONE);
                    doneContainer.setVisibility(View.VISIBLE);
                } else {
                    searchContainer.setVisibility(View.VISIBLE);
                    doneContainer.setVisibility(View.GONE);
                }
            }
            // 整体缩放效果 (中间缩小到 0.87)
            float scale;
            // Worked values: 0.25 gives 1 - 0.5*0.13 = 0.935, 0.5 gives 0.87, and 0.75 gives 0.935
            // again.
            if (value <= 0.5f) {
                // 前半段: 1.0 → 0.87
                scale = 1.0f - (value / 0.5f) * (1.0f - 0.87f);
            } else {
                // 后半段: 0.87 → 1.0
                scale = 0.87f + ((value - 0.5f) / 0.5f) * (1.0f - 0.87f);
            }
            searchContainer.setScaleX(scale);
            searchContainer.setScaleY(scale);
            doneContainer.setScaleX(scale);
            doneContainer.setScaleY(scale);

            // 两个视图的旋转
            if (showFront) {
                searchContainer.setRotationX(value * 180f);
                doneContainer.setRotationX(value * 180f + 180f);
            } else {
                doneContainer.setRotationX(360f - value * 180f);
                searchContainer.setRotationX(180f - value * 180f);
            }
        }
    };

    /**
     * Reloads are deferred to onResume rather than done here. Each broadcast also hides the ad
     * once the user is subscribed.
     */
    private QuickBroadcast.Eventer broadcastEventer = new QuickBroadcast.Eventer() {
        @Override
        public void onUpdate(int code) {
            // Broadcasts tagged with this view's own hash do not set the flag, unless the code is
            // -1.
            if (code != QuickStartView.this.hashCode()) {
                needsRefresh = true;
            } else if (code == -1) {
                needsRefresh = true;
            }
            if (Settings.GetSubscriptioned() && adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onAdded(View adView) {
        // The ad view is cast to FrameLayout and given the theme background so it matches the
        // panel.
        this.adView = (FrameLayout) adView;
        if (this.adView != null) {
            ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
            this.adView.setVisibility(View.VISIBLE);
            this.adView.setBackgroundColor(style.backgroundColor);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Receiving updates is tied to window attachment, paired with unBind on detach.
        quickBroadcast.bind();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        quickBroadcast.unBind();
    }

    @Override
    public void onPause() {
        // 停止动画
        if (this.flipAnimator.isRunning()) {
            // Cancelling fires the listeners, which reset scale and rotation. The lines below then
            // force the search side and normal mode.
            this.flipAnimator.cancel();
        }
        if (this.shrinkAnimator.isRunning()) {
            this.shrinkAnimator.cancel();
        }
        // VISIBLE / GONE设置
        searchContainer.setVisibility(View.VISIBLE);
        doneContainer.setVisibility(View.GONE);
        showFront = true;
        // 清理编辑模式
        canEdit = false;
        StoragePaths.quickEditMode = false;
        progress = 1.0f;
        // A full refresh brings back the add tile and hides the buttons after canEdit is cleared.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // Reloads only when another instance reported a change while this one was inactive.
        if (needsRefresh) {
            reloadQuicks();
            needsRefresh = false;
        }
    }

    // 半屏模式开关
    public void setHalfTheme(Boolean isHalfTheme) {
        this.isHalf = isHalfTheme;
        Point displayCorrectSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(displayCorrectSize);
        int actualHeight = displayCorrectSize.y;
        int targetHeight = actualHeight / 2;
        if (targetHeight < Logger.dp(activity, 256)) {
            Logger.dp(activity, 256);
        } else {
            Logger.dp(activity, 256);
        }
        // Only the horizontal margin depends on isHalf: 0 in half mode, Logger.dp of 28 otherwise.
        // Height and bottom margin stay fixed.
        int horizonMagin = (isHalf ? 0 : Logger.dp(activity, 28));
        bottomContainer.setLayoutParams(Logger.linearParams(LayoutParams.MATCH_PARENT, Logger.dp(activity, 52), 0.0f, 0, horizonMagin, 0, Logger.dp(activity, 21)));
    }

    // 应用主题
    @Override
    public void applyTheme() {
        // 应用主题样式
        ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        // Bar backgrounds come from the saved theme. The full notify below re-runs bind, so each
        // tile also re-applies its theme.
        searchContainer.setBackgroundResource(style.searchBoxBackground);
        doneContainer.setBackgroundResource(style.doneBoxBackground);

        if (adView != null) {
            adView.setBackgroundColor(style.backgroundColor);
        }

        // 更新当前视图
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean canGoBack() {
        // Returning true consumes back, so a press during a flip is swallowed rather than passed
        // on.
        if (flipAnimator.isRunning()) {
            return true;
        }
        // Back leaves edit mode instead of leaving the panel. false lets the caller handle back
        // normally.
        if (canEdit) {
            canEdit = false;
            StoragePaths.quickEditMode = false;
            progress = 1.0f;
            adapter.notifyDataSetChanged();
            flipAnimator.start();
            return true;
        }
        return false;
    }

    private View.OnLayoutChangeListener layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        // Runs on every layout change of the grid. Portrait uses columnCount spans and the isHalf
        // margin. Landscape uses 6 spans and the Logger.dp 28 margin.
        int orientation = QuickStartView.this.activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setSpanCount(columnCount);
            Point displayCorrectSize = new Point();
            QuickStartView.this.activity.getWindowManager().getDefaultDisplay().getRealSize(displayCorrectSize);
            int actualHeight = displayCorrectSize.y;
            int targetHeight = actualHeight / 2;
            if (targetHeight < Logger.dp(QuickStartView.this.activity, 256)) {
                Logger.dp(QuickStartView.this.activity, 256);
            } else {
                Logger.dp(QuickStartView.this.activity, 256);
            }
            int horizonMagin = (isHalf ? 0 : Logger.dp(QuickStartView.this.activity, 28));
            QuickStartView.this.bottomContainer.setLayoutParams(Logger.linearParams(LayoutParams.MATCH_PARENT, Logger.dp(QuickStartView.this.activity, 52), 0.0f, 0, horizonMagin, 0, Logger.dp(QuickStartView.this.activity, 21)));
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setSpanCount(6);
            QuickStartView.this.bottomContainer.setLayoutParams(Logger.linearParams(LayoutParams.MATCH_PARENT, Logger.dp(QuickStartView.this.activity, 52), 0.0f, 0, Logger.dp(QuickStartView.this.activity, 28), 0, Logger.dp(QuickStartView.this.activity, 21)));
        }
        // Inside this lambda, this is QuickStartView, so the comparison uses the orientation
        // field. The refresh is posted rather than called, so it runs after the current layout
        // pass.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            QuickStartView.this.recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 30);
        }
    };

    /**
     * Starts as undefined so the first layout always schedules one refresh.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;



    /**
     * Acts only in edit mode. ACTION_DOWN starts a drag for the tagged holder. Returning false
     * lets click and long-click handling continue.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!canEdit) return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                QuickItemHolder holder = (QuickItemHolder) v.getTag();
                touchHelper.startDrag(holder);
            }
            return false;
        }
    };

    /**
     * Enters edit mode only once. The long press is always consumed, even while already editing.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!canEdit) {
                canEdit = true;
                StoragePaths.quickEditMode = true;
                adapter.notifyDataSetChanged();
                flipAnimator.start();
                shrinkAnimator.start();
            }
            return true;
        }
    };

    private View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Scanning is delegated to the host activity set in the constructor.
            if (hostActivity != null) {
                hostActivity.startScan();
            }
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while the bar is flipping or when not editing, so the flip direction stays
            // in step with edit mode.
            if (flipAnimator.isRunning()) return;
            if (!canEdit) return;
            canEdit = false;
            StoragePaths.quickEditMode = false;
            progress = 1.0f;
            adapter.notifyDataSetChanged();
            flipAnimator.start();
        }
    };

    // 搜索栏回调
    private PathSelectListener searchCallback = new PathSelectListener() {
        // The selector returns the chosen path as a String. It opens in the host window and the
        // quick start is hidden.
        @Override
        public void onPathSelected(Object data) {
            selectPath((String) data);
        }

        public void selectPath(String url) {
            host.openUrl(url, true);
            activity.hideQuickStart();
        }
    };

    private View.OnClickListener clickListener = (view) -> {
        // Ignored mid-flip. Otherwise it opens the path selector with searchCallback and then
        // clears any pending path.
        if (flipAnimator.isRunning()) return;
        QuickStartView.this.activity.showPathSelector(searchCallback);
        QuickStartView.this.activity.clearPendingPath(null);
    };

}
