/*
 * Builds a start-page panel: a header that flips between a search bar and a done bar, above a grid
 * of shortcut tiles backed by QuickItem objects read from the quick model. A long press on a tile
 * enters edit mode. The adapter then drops the trailing add tile, and the tiles show delete and
 * edit buttons. Two animators start together, one flipping the header and one driving
 * animFraction, which rescales every tile. In edit mode a touch on a tile starts a drag, and
 * DragCallback stores the new order when the drag ends. Each change to the list sends a broadcast
 * tagged with this view's hash code; an instance that receives another sender's broadcast sets
 * pendingRefresh and reloads on onResume.
 */
package app.favorite.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.affairs.GoogleAdmob;
import com.dratenex.browser.affairs.QuickBroadcast;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.primary.AcyMain;

import app.theme.BackgroundManager;
import app.util.Logger;
import app.util.PathSelectListener;
import app.util.TextViewFactory;
import app.util.ToastUtil;
import app.dialog.ConfirmDialog;
import app.dialog.QuickEditorDialog;
import app.favorite.QuickItem;
import app.image.ImageLoader;

import gp.BillingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

public class QuickStartView2 extends LinearLayout implements QuickPanel, GoogleAdmob.NativeEventer
{
    /**
     * Hosting activity, used as the context for views and dialogs, to open the search panel and to
     * start the billing screen.
     */
    private AcyMain activity;
    /**
     * Opens the URL of a clicked tile or of a chosen search result.
     */
    private BrowserWindow host;
    private LinearLayout searchBar;
    private LinearLayout doneBar;
    private RecyclerView recyclerView;
    private QuickAdapter adapter;
    private ItemTouchHelper touchHelper;
    private GridLayoutManager gridManager;
    /**
     * Holds QuickItem objects in display order. loadQuicks reads the items on a worker thread
     * and fills this list on the main thread; every change happens on the main thread.
     */
    private ArrayList items = new ArrayList();
    /**
     * Added as the last child of this vertical layout, below the grid; this class puts nothing
     * into it.
     */
    FrameLayout overlayContainer;
    private FrameLayout wrapper;
    /**
     * Storage for shortcuts: loadQuicks reads from it, the delete listener removes rows, and
     * DragCallback writes the new order to it.
     */
    private DBModel.QuickModel quickModel = new DBModel.QuickModel();
    /**
     * Edit-mode flag. It changes the adapter's item count and view types, what bind shows, and
     * whether clicks on tiles and on the add tile are ignored.
     */
    private boolean editing = false;
    /**
     * Set when another instance reports a change; onResume reloads and clears it, so a hidden
     * panel does not reload on every broadcast.
     */
    private boolean pendingRefresh = false;
    /**
     * Tile animation state: 1.0 in normal mode, 0.0 fully in edit mode. ItemHolder.applyScale
     * turns it into button and content scales; new tiles read it at bind time.
     */
    private float animFraction = 1.0f;
    private Handler handler = new Handler();

    /**
     * Listener for collapseAnimator. It pins animFraction to 1.0 at the start and to 0.0 at the
     * end. A cancel snaps it back to 1.0, the normal look, instead of leaving a half-scaled grid.
     */
    private Animator.AnimatorListener collapseListener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationStart(Animator animation)
        {
            animFraction = 1.0f;
            applyAnimFraction();
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            animFraction = 0.0f;
            applyAnimFraction();
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
            animFraction = 1.0f;
            applyAnimFraction();
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
    };

    /**
     * Copies collapseAnimator's value, running from 1 down to 0, into animFraction each frame and
     * rescales the tiles now on screen.
     */
    private ValueAnimator.AnimatorUpdateListener collapseUpdateListener = new ValueAnimator.AnimatorUpdateListener()
    {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator)
        {
            animFraction = (float) valueAnimator.getAnimatedValue();
            applyAnimFraction();
        }
    };

    /**
     * Which header face is showing: true means the search bar. It is toggled once per
     * expandAnimator run, at the end or on cancel, so the next run flips the other way.
     */
    private boolean normalMode = true;

    private Animator.AnimatorListener expandListener = new Animator.AnimatorListener()
    {
        // Makes the face being flipped away from the visible one before rotation begins, in case
        // visibility drifted from normalMode.
        @Override
        public void onAnimationStart(Animator animation)
        {
            if (normalMode)
            {
                searchBar.setVisibility(VISIBLE);
                doneBar.setVisibility(GONE);
            }
            else
            {
                searchBar.setVisibility(GONE);
                doneBar.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            if (normalMode)
            {
                normalMode = false;
            }
            else
            {
                normalMode = true;
            }
            searchBar.setScaleX(1.0f);
            searchBar.setScaleY(1.0f);

            doneBar.setScaleX(1.0f);
            doneBar.setScaleY(1.0f);

            searchBar.setRotationX(0.0f);
            doneBar.setRotationX(0.0f);
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
            if (normalMode)
            {
                normalMode = false;
            }
            else
            {
                normalMode = true;
            }
            searchBar.setScaleX(1.0f);
            searchBar.setScaleY(1.0f);

            doneBar.setScaleX(1.0f);
            doneBar.setScaleY(1.0f);

            searchBar.setRotationX(0.0f);
            doneBar.setRotationX(0.0f);
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
    };

    /**
     * expandAnimator runs 0→1 over 400 ms and flips the header; collapseAnimator runs 1→0 over 400
     * ms and drives animFraction. Only expandAnimator is checked to block header, done and back
     * actions.
     */
    private ValueAnimator expandAnimator, collapseAnimator;

    // Flips the header between the search bar and the done bar
    private ValueAnimator.AnimatorUpdateListener expandUpdateListener = new ValueAnimator.AnimatorUpdateListener()
    {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator)
        {
            // Scale dips to 87% at the midpoint and returns: at 0 it is 0.87+0.13·1 = 1.0, at 0.25
            // it is 0.935, at 0.5 it is 0.87, at 0.75 it is 0.935, and at 1 it is 1.0.
            float animatedValue = (float) valueAnimator.getAnimatedValue();
            // The bars swap visibility from the halfway point, where each has turned 90° or 270°,
            // edge-on to the viewer.
            if (animatedValue >= 0.5)
            {
                if (normalMode)
                {
                    searchBar.setVisibility(GONE);
                    doneBar.setVisibility(VISIBLE);
                }
                else
                {
                    searchBar.setVisibility(VISIBLE);
                    doneBar.setVisibility(GONE);
                }
            }
            float scale = 0.0f;
            if (animatedValue <= 0.5)
            {
                scale = 0.87f + 0.13f * (1.0f - animatedValue / 0.5f);
            }
            else
            {
                scale = 0.87f + (animatedValue - 0.5f) / 0.5f * 0.13f;
            }
            searchBar.setScaleX(scale);
            searchBar.setScaleY(scale);

            doneBar.setScaleX(scale);
            doneBar.setScaleY(scale);

            // Leaving normal mode, the search bar turns 0→180° while the done bar turns 180→360°.
            // Going back, the done bar turns 360→180° and the search bar turns 180→0°. The end
            // listener zeroes both.
            if (normalMode)
            {
                searchBar.setRotationX(animatedValue * 180.0f);
                doneBar.setRotationX(animatedValue * 180.0f + 180.0f);
            }
            else
            {
                doneBar.setRotationX(360.0f - animatedValue * 180.0f);
                searchBar.setRotationX(180.0f - animatedValue * 180.0f);
            }
        }
    };

    /**
     * Receiver for quick-update broadcasts; it is bound only while this view is attached to a
     * window.
     */
    private QuickBroadcast broadcast;
    /**
     * View handed in through onAdded; it is hidden once a broadcast arrives while Settings reports
     * a subscription.
     */
    private View addedView;
    /**
     * Last orientation seen by the layout listener. It starts undefined, so the first layout
     * always counts as a change and triggers a rebind.
     */
    private int savedOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Sets 5 columns in portrait and 6 in landscape; any other orientation value keeps the current
     * count, which starts at 4 from the constructor. Tiles are rebound only when the orientation
     * differs from the saved one. The rebind is posted 30 ms later rather than run inside the
     * layout callback.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            int orientation = activity.getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                gridManager.setSpanCount(5);
            }
            else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                gridManager.setSpanCount(6);
            }
            if (savedOrientation != orientation)
            {
                savedOrientation = orientation;
                recyclerView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        adapter.notifyDataSetChanged();
                    }
                }, 30);
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Outside edit mode touches pass through untouched, so normal clicks and long presses
            // work.
            if (!editing)
            {
                return false;
            }

            // A drag starts on finger down because DragCallback turns off long-press dragging. The
            // holder comes from the tag ItemHolder put on its root view. Returning false lets
            // click handling go on.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                ItemHolder holder = (ItemHolder) v.getTag();
                touchHelper.startDrag(holder);
            }
            return false;
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            // Enters edit mode once. Rebinding removes the add tile and shows the buttons, and
            // both animators start together. Returning true consumes the long press even when
            // already editing, so no click follows it.
            if (!editing)
            {
                editing = true;
                adapter.notifyDataSetChanged();
                expandAnimator.start();
                collapseAnimator.start();
            }
            return true;
        }
    };

    private QuickBroadcast.Eventer broadcastEventer = new QuickBroadcast.Eventer()
    {
        @Override
        public void onUpdate(int sender)
        {
            // A broadcast from any other instance marks the list stale; this view's own broadcasts
            // are ignored. The reload waits for onResume.
            if (sender != QuickStartView2.this.hashCode())
            {
                pendingRefresh = true;
            }
            else if (sender == -1)
            {
                pendingRefresh = true;
            }
            // Once a subscription is reported, the view given to onAdded is hidden.
            if (Settings.GetSubscriptioned())
            {
                if (addedView != null)
                {
                    addedView.setVisibility(GONE);
                }
            }
        }
    };

    /**
     * orderChanged collects every onMove of one drag, so the order is written to storage once, in
     * clearView, not per step.
     */
    private class DragCallback extends ItemTouchHelper.Callback
    {
        private boolean orderChanged = false;

        /**
         * Drags start only from touchListener, and only in edit mode.
         */
        @Override
        public boolean isLongPressDragEnabled()
        {
            return false;
        }

        /**
         * Dims the dragged tile to 0.3 while it hovers over a target; returning true allows
         * dropping on any tile.
         */
        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
        {
            viewHolder.itemView.setAlpha(0.3f);
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
        {
            super.onSelectedChanged(viewHolder, actionState);
            // Dims the tile to 0.6 when it is picked up for a drag.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
            {
                viewHolder.itemView.setAlpha(0.6f);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            // After the drop the tile is shown at full opacity. If anything moved, the whole
            // list's order is saved and one broadcast is sent for the drag.
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1.0f);

            if (orderChanged)
            {
                quickModel.changeDequence(items);
                orderChanged = false;

                QuickBroadcast.SendQuickUpdateBroadcast(activity, (int) QuickStartView2.this.hashCode());
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState)
        {

        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            // Swipe flags are 0, so tiles can only be dragged, never swiped away.
            return makeMovementFlags(15, 0);
        }

        // Moves the item step by step, swapping the stored order values along the way
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
        {
            // Worked example with A(10) B(20) C(30) D(40) and B dragged from 1 to 3. The first
            // step swaps B and C and their orders, giving A C B D. The second gives A C D B. The
            // order values 10, 20, 30, 40 stay with the positions.
            orderChanged = true;
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();
            if (fromPos < toPos)
            {
                for (int i = fromPos; i < toPos; i++)
                {
                    QuickItem _f1 = (QuickItem) items.get(i);
                    QuickItem _f2 = (QuickItem) items.get((i + 1));
                    int order = _f1.order;
                    _f1.order = _f2.order;
                    _f2.order = order;
                    Collections.swap(items, i, (i + 1));
                }
            }
            else
            {
                for (int i = fromPos; i > toPos; i--)
                {
                    QuickItem _f1 = (QuickItem) items.get(i);
                    QuickItem _f2 = (QuickItem) items.get((i - 1));
                    int order = _f1.order;
                    _f1.order = _f2.order;
                    _f2.order = order;
                    Collections.swap(items, i, (i - 1));
                }
            }
            // One move notification covers the whole range, from the start position to the target.
            adapter.notifyItemMoved(fromPos, toPos);
            return true;
        }
    }

    /**
     * Maps view types to layouts: 0 builds a normal tile, 2 the ad tile layout, and any other type
     * the add tile. Item holders and add holders share BaseHolder.
     */
    private class QuickAdapter extends RecyclerView.Adapter
    {
        private ItemHolder createAdItemHolder(Context context, ViewGroup parent)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.quick_start_item_ad, parent, false);
            ItemHolder holder = new ItemHolder(view);
            return holder;
        }

        private AddHolder createAddHolder(Context context, ViewGroup parent)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.quick_start_item_add, parent, false);
            AddHolder holder = new AddHolder(view);
            return holder;
        }

        private ItemHolder createItemHolder(Context context, ViewGroup parent)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.quick_start_item, parent, false);
            ItemHolder holder = new ItemHolder(view);
            return holder;
        }

        // Outside edit mode one extra cell holds the add button
        @Override
        public int getItemCount()
        {
            // Example: with 3 items the count is 4 in normal mode, the extra cell being the add
            // tile, and 3 while editing.
            if (!editing)
            {
                if (items == null)
                {
                    return 1;
                }
                return items.size() + 1;
            }
            else
            {
                if (items == null)
                {
                    return 0;
                }
                return items.size();
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            if (!editing)
            {
                // The last position holds the add tile, type 1, only in normal mode; every other
                // cell gets the default type 0. Example: with 3 items position 3 is type 1.
                if (position == getItemCount() - 1)
                {
                    return 1;
                }
                else
                {
                    return super.getItemViewType(position);
                }
            }
            else
            {
                return super.getItemViewType(position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Because the add tile is always last, a tile's adapter position is also its index in
            // items.
            if (holder instanceof ItemHolder)
            {
                QuickItem item = (QuickItem) items.get(position);
                ((ItemHolder) holder).bind(item);
            }
            else if (holder instanceof AddHolder)
            {
                ((AddHolder) holder).bind(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == 0)
            {
                return createItemHolder(activity, parent);
            }
            if (viewType == 2)
            {
                return createAdItemHolder(activity, parent);
            }
            return createAddHolder(activity, parent);
        }
    }

    public abstract class BaseHolder extends RecyclerView.ViewHolder
    {
        public BaseHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * One shortcut tile. Its root view carries the holder as a tag so touchListener can find it
     * for dragging.
     */
    private class ItemHolder extends BaseHolder
    {
        private FrameLayout rootView;
        private FrameLayout bgContainer;
        private LinearLayout contentLayout;
        private FrameLayout containerView;
        private ImageView iconView;
        private TextView titleView;
        private QuickItem item;
        private ImageView deleteButton, editButton;

        private View.OnClickListener itemClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps do nothing in edit mode, so a tap does not fire during a drag.
                if (editing)
                {
                    return;
                }

                // The "jump" URL opens the billing activity in place of a page; any other URL
                // opens in the host.
                boolean isPower = item.url.compareTo("jump") == 0;
                if (isPower)
                {
                    Intent intent = new Intent(activity, BillingActivity.class);
                    activity.openActivity(intent);
                }
                else
                {
                    host.openUrl(item.url, true);
                }
            }
        };
        private View.OnClickListener deleteClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitleAndCallback(activity.getString(R.string.str_confirm_item), new ConfirmDialog.Callback()
                {
                    @Override
                    public void onConfirm()
                    {
                        // Acts only if the storage delete succeeds. The index is looked up while
                        // the item is still in the list, then the item is removed.
                        if (quickModel.delete(item.id))
                        {
                            adapter.notifyItemRemoved(items.indexOf(item));
                            items.remove(item);

                            // Deleting the last tile ends edit mode at once. animFraction snaps to
                            // 1 and only the header flips back, so the empty grid shows the add
                            // tile again.
                            if (items == null || items.isEmpty())
                            {
                                if (editing)
                                {
                                    editing = false;
                                    animFraction = 1.0f;
                                    adapter.notifyDataSetChanged();
                                    expandAnimator.start();
                                }
                            }
                            QuickBroadcast.SendQuickUpdateBroadcast(activity, (int) QuickStartView2.this.hashCode());
                            FlurryAnalytics.OnQuick("del");
                        }
                        else
                        {
                            // On failure the list and grid stay as they were and a toast reports
                            // it.
                            ToastUtil.show2(activity, activity.getString(R.string.str_delete_failer), true);
                        }
                    }

                    @Override
                    public void onCancel()
                    {
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "quick_delete");
            }
        };
        private View.OnClickListener editClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog gets this tile's item to edit; only onQuickChanged does anything
                // here.
                QuickEditorDialog dialog = new QuickEditorDialog();
                dialog.setFavorite(item);
                dialog.setCallback(new QuickEditorDialog.PickerListener()
                {
                    @Override
                    public void onQuickAdded(QuickItem item)
                    {

                    }

                    @Override
                    public void onQuickChanged(QuickItem item)
                    {
                        if (item != null)
                        {
                            // The tile is found with indexOf, so only an item equal to one in the
                            // list is rebound and broadcast; an unmatched item is ignored.
                            int index = items.indexOf(item);
                            if (index != -1)
                            {
                                adapter.notifyItemChanged(index);
                                QuickBroadcast.SendQuickUpdateBroadcast(activity, (int) QuickStartView2.this.hashCode());
                            }
                        }
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "dialog_quick");
            }
        };

        public ItemHolder(View itemView)
        {
            super(itemView);
            rootView = itemView.findViewById(R.id.quick_start_root);
            containerView = itemView.findViewById(R.id.quick_start_container);
            // Touch, long-click and click all go through the root, which is tagged with the holder
            // for touchListener.
            rootView.setOnTouchListener(touchListener);
            rootView.setLongClickable(true);
            rootView.setOnLongClickListener(longClickListener);
            rootView.setOnClickListener(itemClickListener);
            rootView.setTag(this);

            bgContainer = itemView.findViewById(R.id.quick_content_bg_container);
            contentLayout = itemView.findViewById(R.id.quick_content);
            iconView = itemView.findViewById(R.id.quick_start_icon);
            titleView = itemView.findViewById(R.id.quick_start_title);
            deleteButton = itemView.findViewById(R.id.quick_start_deler);
            editButton = itemView.findViewById(R.id.quick_start_editor);
            // Listeners are wired only when the layout has a delete button; the edit button is
            // taken to be present whenever the delete button is.
            if (deleteButton != null)
            {
                deleteButton.setOnClickListener(deleteClickListener);
                editButton.setOnClickListener(editClickListener);
            }
        }

        public void bind(Object object)
        {
            item = (QuickItem) object;
            applyTheme();
            // In edit mode ordinary tiles show delete and edit; the "jump" tile hides them and
            // loses its container background, so it cannot be deleted or edited.
            if (editing)
            {
                if (item.url.compareTo("jump") != 0)
                {
                    deleteButton.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    containerView.setBackground(null);
                    if (deleteButton != null)
                    {
                        deleteButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                containerView.setBackground(null);
                if (deleteButton != null)
                {
                    deleteButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                }
            }
            // Scales a fresh or recycled tile from the current animFraction so it matches tiles
            // already animating.
            applyScale(animFraction);
            titleView.setText(item.title);
            // Uses fallbackIcon when the item has no icon of its own.
            if (item.icon != null)
            {
                ImageLoader.load(activity, item.icon, iconView);
            }
            else
            {
                ImageLoader.load(activity, item.fallbackIcon, iconView);
            }
        }

        public void applyTheme()
        {
            // Reads the saved theme on every bind, so a rebind from the outer applyTheme picks up
            // a new theme. The container background is set only in edit mode; bind clears it
            // otherwise.
            BackgroundManager.Config _c = BackgroundManager.getBgConfig(BackgroundManager.getSavedBg());
            bgContainer.setBackgroundResource(_c.quickItemIconBackground);
            if (deleteButton != null)
            {
                deleteButton.setBackgroundResource(_c.quickItemLeft);
                editButton.setBackgroundResource(_c.quickItemRight);
            }
            if (editing)
            {
                containerView.setBackgroundResource(_c.quickItemContainer);
            }
        }

        public void applyScale(float fraction)
        {
            // At fraction 1 the buttons scale to 1−1.0 = 0 and the content to 1.0. At 0 the
            // buttons reach 0.9 and the content 0.68. At 0.5 they are 0.45 and 0.84.
            float deleteScale = fraction * 0.9f + 0.1f;
            deleteScale = 1.0f - deleteScale;
            float jumpScale = fraction * 0.32f + 0.68f;
            if (deleteButton != null)
            {
                deleteButton.setScaleX(deleteScale);
                deleteButton.setScaleY(deleteScale);

                editButton.setScaleX(deleteScale);
                editButton.setScaleY(deleteScale);
            }
            contentLayout.setScaleX(jumpScale);
            contentLayout.setScaleY(jumpScale);
        }
    }

    /**
     * The trailing add tile, present only outside edit mode; its background follows the saved
     * theme.
     */
    private class AddHolder extends BaseHolder
    {
        private FrameLayout rootView, addContainer;

        public AddHolder(View itemView)
        {
            super(itemView);
            rootView = itemView.findViewById(R.id.quick_start_root);
            addContainer = itemView.findViewById(R.id.quick_add_container);
            rootView.setOnClickListener(addClickListener);
        }

        public void bind(Object object)
        {
            applyTheme();
        }

        public void applyTheme()
        {
            BackgroundManager.Config _c = BackgroundManager.getBgConfig(BackgroundManager.getSavedBg());
            addContainer.setBackgroundResource(_c.quickItemIconBackground);
        }

        private View.OnClickListener addClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignored in edit mode; the adapter does not show this tile then.
                if (editing)
                {
                    return;
                }
                QuickEditorDialog dialog = new QuickEditorDialog();
                dialog.setCallback(new QuickEditorDialog.PickerListener()
                {
                    @Override
                    public void onQuickAdded(QuickItem item)
                    {
                        // The new item goes at index size−1, where the add tile was; the add tile
                        // shifts one cell right.
                        items.add(item);
                        adapter.notifyItemInserted((items.size() - 1));
                        QuickBroadcast.SendQuickUpdateBroadcast(activity, (int) QuickStartView2.this.hashCode());
                    }

                    @Override
                    public void onQuickChanged(QuickItem item)
                    {

                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "dialog_quick");
            }
        };
    }

    public QuickStartView2(AcyMain activity, BrowserWindow host)
    {
        // The activity also serves as the ActivityHost used for scanning.
        super(activity);
        this.activity = activity;
        this.host = host;
        this.navigator = activity;
        setOrientation(LinearLayout.VERTICAL);
        int padding = Logger.dp(activity, 12);
        setPadding(padding, 0, padding, 0);
        {
            wrapper = new FrameLayout(activity);
            LayoutParams _p = Logger.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, Logger.dp(activity, 52), 0, 0, Logger.dp(activity, 28), 0, Logger.dp(activity, 21));
            wrapper.setLayoutParams(_p);
            addView(wrapper);

            expandAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            expandAnimator.setDuration(400);
            expandAnimator.addListener(expandListener);
            expandAnimator.addUpdateListener(expandUpdateListener);

            collapseAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            collapseAnimator.setDuration(400);
            collapseAnimator.addListener(collapseListener);
            collapseAnimator.addUpdateListener(collapseUpdateListener);
        }
        {
            // Search bar: icon, "Search" label and a scan button. A tap on the bar outside the
            // scan button opens the search panel.
            searchBar = new LinearLayout(activity);
            searchBar.setLayoutParams(Logger.matchParams());

            int iconWidth = Logger.dp(activity, 34);
            int iconHeight = iconWidth;
            LayoutParams iconParams = Logger.gravityParams(iconWidth, iconHeight, 0, Gravity.CENTER, Logger.dp(activity, 10), 0, 0, 0);
            iconView = new ImageView(activity);
            iconView.setLayoutParams(iconParams);
            iconView.setAlpha(0.8f);
            iconView.setImageResource(R.mipmap.icon_lion);
            searchBar.addView(iconView);

            LayoutParams queryParams = Logger.gravityParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1, Gravity.CENTER, 0, 0, Logger.dp(activity, 7), 0);
            searchLabel = TextViewFactory.createTextView(activity, queryParams, "Search", 0xFF707070, 16.0f, null);
            searchLabel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            searchBar.addView(searchLabel);

            int scanWidth = Logger.dp(activity, 34);
            int scanHeight = scanWidth;
            LayoutParams scanParams = Logger.gravityParams(scanWidth, scanHeight, 0, Gravity.CENTER, 0, 0, Logger.dp(activity, 12), 0);
            scanButton = TextViewFactory.createImageView(activity, scanParams, null, null);
            scanButton.setImageResource(R.mipmap.icon_scan);
            int scanPadding = Logger.dp(activity, 7);
            scanButton.setPadding(scanPadding, scanPadding, scanPadding, scanPadding);
            scanButton.setOnClickListener(scanClickListener);
            searchBar.addView(scanButton);

            wrapper.addView(searchBar);

            searchBar.setClickable(true);
            searchBar.setOnClickListener(headerClickListener);
        }
        {
            // The done bar starts hidden and is shown by the header flip; a tap on it leaves edit
            // mode.
            doneBar = new LinearLayout(activity);
            doneBar.setLayoutParams(Logger.matchParams());
            doneBar.setGravity(Gravity.CENTER);
            doneBar.setVisibility(GONE);

            LayoutParams doneParams = Logger.wrapParams();
            TextView doneText = TextViewFactory.createTextView(activity, doneParams, activity.getString(R.string.str_quick_done), 0xFF707070, 16.0f, null);
            doneBar.addView(doneText);

            wrapper.addView(doneBar);
            doneBar.setOnClickListener(doneClickListener);
        }
        {
            recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutParams(Logger.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2, 0, 0, 0, 0));
            recyclerView.setPadding(0, 0, 0, Logger.dp(activity, 8));
            addView(recyclerView);

            // The grid starts at 4 columns until the layout listener sets 5 or 6.
            gridManager = new GridLayoutManager(activity, 4);
            recyclerView.setLayoutManager(gridManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            touchHelper = new ItemTouchHelper(new DragCallback());
            touchHelper.attachToRecyclerView(recyclerView);
            recyclerView.addOnLayoutChangeListener(layoutChangeListener);

            // The adapter is created after the grid manager and touch helper. reloadQuicks runs
            // last, so adapter is set when it notifies.
            adapter = new QuickAdapter();
            recyclerView.setAdapter(adapter);
        }

        overlayContainer = new FrameLayout(activity);
        addView(overlayContainer);

        // Created here but bound only in onAttachedToWindow.
        broadcast = new QuickBroadcast(activity, broadcastEventer);
        reloadQuicks();
    }

    /**
     * The list is cleared at once on the calling thread and the adapter is told. The items are
     * read on a worker thread and the list is refilled on the main thread.
     */
    protected void reloadQuicks()
    {
        // Clearing first leaves the grid showing only the add tile until the worker's result is
        // posted. Each call starts a new single-thread executor.
        items.clear();
        refreshAdapter();
        Executors.newSingleThreadExecutor().execute(() ->
        {
            loadQuicks();
        });
    }

    private void loadQuicks()
    {
        // Runs on the worker thread, so it only reads storage and builds a new list; items is
        // touched only inside the posted block.
        ArrayList<QuickItem> _items = quickModel.getQuicks();
        ArrayList<QuickItem> _loaded = new ArrayList<>();
        for (QuickItem _f : _items)
        {
            // With a subscription the "jump" item is left out, so the billing tile disappears;
            // otherwise every stored item is kept.
            if (Settings.GetSubscriptioned())
            {
                if (!"jump".equals(_f.url))
                {
                    _loaded.add(_f);
                }
            }
            else
            {
                _loaded.add(_f);
            }
        }
        // Replaces the whole list on the main thread, where every other change to items also
        // happens.
        new Handler(Looper.getMainLooper()).post(() ->
        {
            items.clear();
            items.addAll(_loaded);
            refreshAdapter();
        });
    }

    private void refreshAdapter()
    {
        // Guards against use before the adapter exists.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    private void applyAnimFraction()
    {
        // Only tiles now attached are rescaled; tiles bound later take animFraction in bind.
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++)
        {
            ItemHolder holder = (ItemHolder) recyclerView.getChildAt(i).getTag();
            if (holder != null)
            {
                holder.applyScale(animFraction);
            }
        }
    }

    @Override
    public void applyTheme()
    {
        // Header backgrounds change at once; tiles pick up the theme when the adapter rebinds
        // them.
        BackgroundManager.Config _c = BackgroundManager.getBgConfig(BackgroundManager.getSavedBg());
        searchBar.setBackgroundResource(_c.searchBoxBackground);
        doneBar.setBackgroundResource(_c.doneBoxBackground);
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean canGoBack()
    {
        // Returning true consumes the back press. A back press during a header flip is swallowed.
        if (expandAnimator.isRunning())
        {
            return true;
        }
        // Leaves edit mode like the done bar: animFraction snaps to 1 without reversing
        // collapseAnimator, and only the header flips back.
        if (editing)
        {
            editing = false;
            animFraction = 1.0f;
            adapter.notifyDataSetChanged();
            expandAnimator.start();
            return true;
        }
        return false;
    }

    @Override
    public void onAdded(View view)
    {
        try
        {
            // A null view clears the reference; a non-null one is shown with the theme's
            // background color.
            this.addedView = view;
            if (view != null)
            {
                BackgroundManager.Config _c = BackgroundManager.getBgConfig(BackgroundManager.getSavedBg());
                this.addedView.setVisibility(VISIBLE);
                this.addedView.setBackgroundColor(_c.backgroundColor);
            }
        }
        catch (ClassCastException e)
        {
            Logger.log("QuickStart onAdded ClassCastException: " + e.getMessage());
            this.addedView = null;
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        // The broadcast receiver is bound only while this view is attached to a window.
        super.onAttachedToWindow();
        broadcast.bind();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        broadcast.unBind();
    }

    @Override
    public void onPause()
    {
        // Cancelling first lets the cancel listeners run. Their toggles are then overwritten by
        // the explicit reset to normal mode below.
        if (expandAnimator.isRunning())
        {
            expandAnimator.cancel();
        }
        if (collapseAnimator.isRunning())
        {
            collapseAnimator.cancel();
        }
        searchBar.setVisibility(VISIBLE);
        doneBar.setVisibility(GONE);

        normalMode = true;
        editing = false;
        animFraction = 1.0f;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume()
    {
        // Reloads only after another instance changed the shortcuts while this one was not the
        // sender.
        if (pendingRefresh)
        {
            reloadQuicks();
            pendingRefresh = false;
        }
    }

    /**
     * Receives a string from the search panel, opens it in the host and closes the panel.
     */
    private PathSelectListener searchCallback = new PathSelectListener()
    {
        @Override
        public void onSelect(Object object)
        {
            select((String) object);
        }

        public void select(String path)
        {
            host.openUrl(path, true);
            activity.hideSearchPanel();
        }
    };

    private View.OnClickListener headerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Ignored during a header flip. The callback is registered before the panel opens so
            // the chosen path comes back here.
            if (!expandAnimator.isRunning())
            {
                activity.setSearchListener(searchCallback);
                activity.showSearchPanel(null);
            }
        }
    };
    /**
     * Set in the constructor from the activity; it gives access to scanning.
     */
    private ActivityHost navigator;

    private View.OnClickListener scanClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (navigator != null)
            {
                navigator.startScan();
            }
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Ignored during a header flip, which also keeps normalMode and the header face in
            // step.
            if (expandAnimator.isRunning())
            {
                return;
            }
            if (editing)
            {
                editing = false;
                animFraction = 1.0f;
                adapter.notifyDataSetChanged();
                expandAnimator.start();
            }
        }
    };
    /**
     * Header views created in the constructor; the label's text is the fixed string "Search".
     */
    private ImageView iconView;
    private TextView searchLabel;
    private ImageView scanButton;
}
