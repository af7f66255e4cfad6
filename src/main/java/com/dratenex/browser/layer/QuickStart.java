/*
 * A home-screen panel of shortcut tiles. It has a header that flips between a search bar and a
 * Done button, a grid of shortcuts read from DBModel.QuickModel, and a native ad container below
 * them. A long press on a tile enters edit state: the header flips, tiles shrink, delete and edit
 * badges grow in, and tiles can be dragged to reorder. The adapter, holders and animators all read
 * the shared fields datas, isEditState, animItemValue and isAnimShowOrderDone. Each change is
 * saved through quickModel and broadcast with this view's hashCode, so other instances set
 * wasChanged and reload in onResume.
 */
package com.dratenex.browser.layer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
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
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.entities.QuickStartEntity;
import com.dratenex.browser.primary.AcyMain;
import com.dratenex.browser.utils.GlideUtils;
import com.dratenex.browser.views.DialogConfirm;
import com.dratenex.browser.views.DialogQuickEditor;

import gp.BillingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Collectors;

import belderio.CL;
import belderio.CLActivity;
import belderio.CLCB;
import belderio.CLController;
import belderio.CLToast;

public class QuickStart extends LinearLayout implements QuickStartInterface, GoogleAdmob.NativeEventer {
    // view types used by the adapter
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADD = 1;
    /**
     * TYPE_AD is mapped in onCreateViewHolder and onBindViewHolder, but getItemViewType returns
     * only TYPE_ITEM or TYPE_ADD.
     */
    private static final int TYPE_AD = 2;

    /**
     * Shortcuts in display order; drags reorder this list in place. It stays null until the posted
     * load in the constructor runs, and the adapter's item count allows for that.
     */
    private ArrayList<QuickStartEntity> datas;
    private FrameLayout flHeader;
    private LinearLayout flSearcher;
    private LinearLayout llDone;
    private ImageView mScanBtn;
    private RecyclerView rvList;
    /**
     * Runs 0 to 1 and flips the header; the same animator is reused in both directions, with
     * isAnimShowOrderDone choosing the direction.
     */
    private ValueAnimator animHeader;
    /**
     * Runs 1 to 0 and shrinks tile content while the edit badges grow, through animItemValue and
     * renderAnimation.
     */
    private ValueAnimator animItem;
    private QuickBroadcast broadcaster;
    private DBModel.QuickModel quickModel = new DBModel.QuickModel();
    private InterfaceCheckPermission callback;
    /**
     * In edit state the adapter shows only shortcut tiles with badges and drops the trailing add
     * tile; the touch listener also starts drags only in this state.
     */
    private boolean isEditState = false;
    /**
     * Set when another QuickStart instance broadcasts a change; onResume reloads from the model
     * and clears it.
     */
    private boolean wasChanged = false;
    /**
     * Item animation progress: 1 is the normal layout and 0 is the full edit layout;
     * setRenderAnimation turns it into scales.
     */
    private float animItemValue = 1f;
    private ImageView ivIcon;
    private TextView tvSeracher;
    private GridLayoutManager glm;
    private MainLayout root;
    private AcyMain cc;
    private CLActivity.EventPermissions crt_req_permission;

    // ************************** handler **************************
    private Handler handler = new Handler();
    private CTMAdapter adapter;

    /**
     * At start the value is reset to 1 and at end it is set to 0. Cancel restores 1, so tiles go
     * back to the normal layout when onPause cancels the animation midway.
     */
    private Animator.AnimatorListener listenerAnimItem = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            animItemValue = 1f;
            renderAnimation();
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animItemValue = 0f;
            renderAnimation();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            animItemValue = 1f;
            renderAnimation();
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * Copies each animated value into animItemValue and re-renders every attached tile at that
     * progress.
     */
    private ValueAnimator.AnimatorUpdateListener listenerAnimItemUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float value = (float) valueAnimator.getAnimatedValue();
            animItemValue = value;
            renderAnimation();
        }
    };

    /**
     * True means the next header flip goes from search bar to Done. It starts true to match llDone
     * being hidden, and the end and cancel callbacks toggle it, so a long press flips forward and
     * Done or Back flips back.
     */
    private boolean isAnimShowOrderDone = true;
    private Animator.AnimatorListener listenerAnimHeader = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // Makes sure the side the flip starts from is the visible one, in case visibility was
            // changed outside the animation.
            if (isAnimShowOrderDone) {
                flSearcher.setVisibility(VISIBLE);
                llDone.setVisibility(GONE);
            } else {
                flSearcher.setVisibility(GONE);
                llDone.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Reverses the direction for the next run. Cancel toggles it too, which is why onPause
            // sets it back to true afterwards.
            if (isAnimShowOrderDone)
                isAnimShowOrderDone = false;
            else
                isAnimShowOrderDone = true;
            // Leaves both panels flat and at full size, so the one left visible shows normally
            // after the flip.
            flSearcher.setScaleX(1f);
            flSearcher.setScaleY(1f);
            llDone.setScaleX(1f);
            llDone.setScaleY(1f);
            flSearcher.setRotationX(0);
            llDone.setRotationX(0);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (isAnimShowOrderDone)
                isAnimShowOrderDone = false;
            else
                isAnimShowOrderDone = true;
            flSearcher.setScaleX(1f);
            flSearcher.setScaleY(1f);
            llDone.setScaleX(1f);
            llDone.setScaleY(1f);
            flSearcher.setRotationX(0);
            llDone.setRotationX(0);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    private ValueAnimator.AnimatorUpdateListener listenerAnimHeaderUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float value = (float) valueAnimator.getAnimatedValue();
            // At the halfway point both panels are edge-on, so the visible side is swapped there.
            // For example, at 0.5 going forward, flSearcher is at 90 degrees and llDone at 270.
            if (value >= 0.5f) {
                if (isAnimShowOrderDone) {
                    flSearcher.setVisibility(GONE);
                    llDone.setVisibility(VISIBLE);
                } else {
                    flSearcher.setVisibility(VISIBLE);
                    llDone.setVisibility(GONE);
                }
            }

            float scaleValue;
            // Scale dips to 0.87 at the midpoint and returns to 1, giving a push-back effect; at
            // 0.25 and at 0.75 it is 0.935.
            if (value <= 0.5f) {
                scaleValue = (1 - 0.13f * (value / 0.5f));
            } else
                scaleValue = (0.87f + 0.13f * ((value - 0.5f) / 0.5f));
            flSearcher.setScaleX(scaleValue);
            flSearcher.setScaleY(scaleValue);
            llDone.setScaleX(scaleValue);
            llDone.setScaleY(scaleValue);

            // Going forward, the search bar turns 0 to 180 and Done turns 180 to 360, ending
            // face-on. Going back, Done turns 360 to 180 and the search bar turns 180 to 0.
            if (isAnimShowOrderDone) {
                flSearcher.setRotationX(value * 180);
                llDone.setRotationX(180 + value * 180);
            } else {
                llDone.setRotationX(360 - value * 180);
                flSearcher.setRotationX(180 - value * 180);
            }
        }
    };

    // ************************** ad **************************
    private LinearLayout native_view;
    /**
     * Container where GoogleAdmob places the native ad; it is added as the last child, below the
     * grid.
     */
    FrameLayout fl_ad;

    // ************************** listener **************************
    private int currentOrientation = 0;
    /**
     * Sets the grid to 5 columns in portrait and 6 in landscape; any other orientation keeps the
     * current count, which starts at 4. Only a real change of orientation triggers a full rebind,
     * posted 30 ms later so it runs outside this layout callback.
     */
    private OnLayoutChangeListener listenerLayoutChange = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
            int ori = cc.getResources().getConfiguration().orientation;
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                glm.setSpanCount(5);
            } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                glm.setSpanCount(6);
            }
            if (currentOrientation != ori) {
                currentOrientation = ori;
                rvList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 30);
            }
        }
    };

    private ItemTouchHelper itemTouchHelper;
    /**
     * In edit state a finger going down on a tile starts a drag at once, because FavTouchHelper
     * turns off long-press dragging. It returns false so click and long-click handling still see
     * the event; the holder comes from the tag set in the ItemHolder constructor.
     */
    private View.OnTouchListener listenerToucher = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (!isEditState) return false;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                QuickStart.ItemHolder holder = (ItemHolder) view.getTag();
                itemTouchHelper.startDrag(holder);
            }
            return false;
        }
    };

    /**
     * Enters edit state only once; repeated long presses in edit state do nothing. The rebind
     * shows the badges and removes the add tile, then both animations start together. Returning
     * true consumes the press, so no click follows.
     */
    private OnLongClickListener listenerLongClick = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (!isEditState) {
                isEditState = true;
                adapter.notifyDataSetChanged();
                animHeader.start();
                animItem.start();
            }
            return true;
        }
    };

    /**
     * Broadcasts from other instances mark the list as stale. This instance's own broadcasts carry
     * its hashCode and are skipped, since it has already updated its list. Once a subscription is
     * active, the native ad is hidden.
     */
    private QuickBroadcast.Eventer listenerBroadcast = new QuickBroadcast.Eventer() {
        @Override
        public void onUpdate(int hashcode) {
            if (hashcode != QuickStart.this.hashCode())
                wasChanged = true;
            else if (hashcode == -1)
                wasChanged = true;

            if (Settings.GetSubscriptioned() && native_view != null) {
                native_view.setVisibility(GONE);
            }
        }
    };

    /**
     * Receives the text entered in the searcher, opens it as a page in root and closes the
     * searcher.
     */
    private CLCB.CBO<String> cberSearch = new CLCB.CBO<String>() {
        @Override
        public void onCB(String searchStr) {
            root.goWebpage(searchStr, true);
            cc.closeSearcher();
        }
    };

    private OnClickListener listenerSearcher = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored while the header is flipping, so the searcher cannot open mid-flip,
            // including from the Done side.
            if (!animHeader.isRunning()) {
                cc.showSearcher(cberSearch);
                cc.updateSearchUrl(null);
            }
        }
    };

    private OnClickListener listenerScan = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // callback is the AcyMain passed to the constructor; the scan request is forwarded to
            // it.
            if (callback != null)
                callback.doScan();
        }
    };

    private View.OnClickListener listenerDone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Leaves edit state with no reverse item animation: animItemValue jumps to 1 and only
            // the header flips back. The guard stops a second tap from starting another flip.
            if (!animHeader.isRunning() && isEditState) {
                isEditState = false;
                animItemValue = 1;
                adapter.notifyDataSetChanged();
                animHeader.start();
            }
        }
    };

    /**
     * Builds the header, grid and ad container, then defers the data load and ad request. The
     * context must be an AcyMain, because it also serves as the scan callback.
     */
    public QuickStart(AcyMain context, MainLayout _root) {
        super(context);
        this.cc = context;
        this.root = _root;
        this.callback = context;
        setOrientation(VERTICAL);
        setPadding(CL.DipToPix(context, 12), 0, CL.DipToPix(context, 12), 0);

        // * header
        flHeader = new FrameLayout(context);
        flHeader.setLayoutParams(CL.GetLLLP(LayoutParams.MATCH_PARENT, CL.DipToPix(context, 52), 0, 0, CL.DipToPix(context, 28), 0, CL.DipToPix(context, 21)));
        addView(flHeader);

        animHeader = ValueAnimator.ofFloat(0, 1);
        animHeader.setDuration(400);
        animHeader.addListener(listenerAnimHeader);
        animHeader.addUpdateListener(listenerAnimHeaderUpdate);

        animItem = ValueAnimator.ofFloat(1, 0);
        animItem.setDuration(400);
        animItem.addListener(listenerAnimItem);
        animItem.addUpdateListener(listenerAnimItemUpdate);

        flSearcher = new LinearLayout(context);
        flSearcher.setLayoutParams(CL.GetLPMM());

        ivIcon = new ImageView(context);
        ivIcon.setLayoutParams(CL.GetLLLP(CL.DipToPix(context, 34), CL.DipToPix(context, 34), 0, Gravity.CENTER, CL.DipToPix(context, 10), 0, 0, 0));
        ivIcon.setAlpha(0.8f);
        ivIcon.setImageResource(R.mipmap.icon_lion);
        flSearcher.addView(ivIcon);

        tvSeracher = CLController.GetTextView(context, CL.GetLLLP(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1, Gravity.CENTER, 0, 0, CL.DipToPix(context, 7), 0), "Search", 0xFF707070, 16, null);
        tvSeracher.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        flSearcher.addView(tvSeracher);

        mScanBtn = CLController.GetImageView(context, CL.GetLLLP(CL.DipToPix(context, 34), CL.DipToPix(context, 34), 0, Gravity.CENTER, 0, 0, CL.DipToPix(context, 12), 0), null, null);
        mScanBtn.setImageResource(R.mipmap.icon_scan);
        mScanBtn.setPadding(CL.DipToPix(context, 7), CL.DipToPix(context, 7), CL.DipToPix(context, 7), CL.DipToPix(context, 7));
        mScanBtn.setOnClickListener(listenerScan);
        flSearcher.addView(mScanBtn);

        flHeader.addView(flSearcher);
        flSearcher.setClickable(true);
        flSearcher.setOnClickListener(listenerSearcher);

        llDone = new LinearLayout(context);
        llDone.setLayoutParams(CL.GetLPMM());
        llDone.setGravity(Gravity.CENTER);
        // Done starts hidden to match isAnimShowOrderDone starting as true.
        llDone.setVisibility(GONE);
        llDone.addView(CLController.GetTextView(context, CL.GetLPWW(), context.getString(R.string.str_quick_done), 0xFF707070, 16, null));
        flHeader.addView(llDone);
        llDone.setOnClickListener(listenerDone);

        // * recycler_view
        rvList = new RecyclerView(context);
        rvList.setLayoutParams(CL.GetLLLP(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2, 0, 0, 0, 0));
        rvList.setPadding(0, 0, 0, CL.DipToPix(context, 8));
        addView(rvList);
        // The starting column count of 4 is replaced by 5 or 6 on the first layout pass through
        // listenerLayoutChange.
        glm = new GridLayoutManager(context, 4);
        rvList.setLayoutManager(glm);
        rvList.setItemAnimator(new DefaultItemAnimator());
        // Drag-to-reorder is handled by FavTouchHelper; drags are started manually from
        // listenerToucher.
        itemTouchHelper = new ItemTouchHelper(new FavTouchHelper());
        itemTouchHelper.attachToRecyclerView(rvList);
        rvList.addOnLayoutChangeListener(listenerLayoutChange);
        adapter = new CTMAdapter();
        rvList.setAdapter(adapter);

        // ************************** ad **************************
        fl_ad = new FrameLayout(cc);
        addView(fl_ad);

        broadcaster = new QuickBroadcast(context, listenerBroadcast);
        // Posted to the main-thread handler, so the load runs after the constructor returns. Until
        // then datas is null and the adapter shows only the add tile, a count of 1.
        handler.post(() -> {
            // subscribers don't get the "jump" (billing) entry
            datas = (ArrayList<QuickStartEntity>) quickModel.getQuicks().stream()
                    .filter(entity -> {
                        if (Settings.GetSubscriptioned())
                            return entity.url.compareTo("jump") != 0;
                        return true;
                    })
                    .collect(Collectors.toList());

            // The ad request reports back through onAdded with the view it placed in fl_ad.
            GoogleAdmob.Get_Native_Ad(cc, fl_ad, this);
        });
    }

    /**
     * Shows the delivered native view with the current theme's background. A null view leaves
     * native_view null, so the subscription check in the broadcast listener then skips hiding.
     */
    @Override
    public void onAdded(View view) {
        native_view = (LinearLayout) view;
        if (native_view != null) {
            ThemeBus.ThemeEntity tEntity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            native_view.setVisibility(VISIBLE);
            native_view.setBackgroundColor(tEntity.bgColor);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Broadcasts are received only while this view is attached; onDetachedFromWindow unbinds
        // the matching receiver.
        super.onAttachedToWindow();
        broadcaster.bind();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        broadcaster.unBind();
    }

    @Override
    public void onResume() {
        // Reloads from the model only when another instance reported a change; updates made here
        // have already changed datas directly.
        if (wasChanged) {
            datas = quickModel.getQuicks();
            adapter.notifyDataSetChanged();
            wasChanged = false;
        }
    }

    @Override
    public void onPause() {
        // Returns the panel to its normal state on pause. Cancelling animHeader toggles
        // isAnimShowOrderDone through its listener, so it is forced back to true below, matching
        // the search bar being shown.
        if (animHeader.isRunning()) animHeader.cancel();
        if (animItem.isRunning()) animItem.cancel();
        flSearcher.setVisibility(VISIBLE);
        llDone.setVisibility(GONE);
        isAnimShowOrderDone = true;
        isEditState = false;
        animItemValue = 1;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean canGoBack() {
        // Back is consumed while the header flips and when leaving edit state; returning false
        // lets the caller handle Back.
        if (animHeader.isRunning()) return true;
        if (isEditState) {
            isEditState = false;
            animItemValue = 1;
            adapter.notifyDataSetChanged();
            animHeader.start();
            return true;
        }
        return false;
    }

    public void renderAnimation() {
        // Touches only the views attached to the RecyclerView. Rows bound later take the current
        // value from bind, which calls setRenderAnimation.
        for (int i = 0; i < rvList.getChildCount(); i++) {
            View v = rvList.getChildAt(i);
            ItemHolder holder = (ItemHolder) v.getTag();
            if (holder != null) {
                holder.setRenderAnimation(animItemValue);
            }
        }
    }

    @Override
    public void onTheme() {
        // Rethemes the header now; tiles rebind and rethemes themselves through their own onTheme.
        ThemeBus.ThemeEntity tEntity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());

        flSearcher.setBackgroundResource(tEntity.searchBarBgRes);
        llDone.setBackgroundResource(tEntity.searchBarDoneRes);

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    // ******************************** inner class ********************************
    private class CTMAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than TYPE_ITEM and TYPE_AD gets the add tile.
            if (viewType == TYPE_ITEM) {
                return createItemHolder(cc, parent);
            }
            if (viewType == TYPE_AD)
                return createAdHolder(cc, parent);
            return createAddHolder(cc, parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_ITEM) {
                ItemHolder itemHolder = (ItemHolder) holder;
                itemHolder.bind(datas.get(position));
            } else if (viewType == TYPE_ADD) {
                AddHolder addHolder = (AddHolder) holder;
                addHolder.bind();
            } else if (viewType == TYPE_AD) {
                ItemHolder adHolder = (ItemHolder) holder;
                adHolder.bind(datas.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // In normal mode the last position is the add tile. With 3 shortcuts, positions 0 to 2
            // are tiles and 3 is the add tile; in edit mode positions 0 to 2 are all tiles.
            if (!isEditState && position == getItemCount() - 1)
                return TYPE_ADD;
            return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // Edit mode counts only shortcuts; normal mode adds one slot for the add tile, so a
            // null list still shows that tile.
            if (isEditState) {
                if (datas == null) return 0;
                return datas.size();
            }
            if (datas == null) return 1;
            return datas.size() + 1;
        }

        private ItemHolder createAdHolder(Context context, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.quick_start_item_ad, parent, false);
            return new ItemHolder(v);
        }

        private ItemHolder createItemHolder(Context context, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.quick_start_item, parent, false);
            return new ItemHolder(v);
        }

        private QuickStart.AddHolder createAddHolder(Context context, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.quick_start_item_add, parent, false);
            return new QuickStart.AddHolder(v);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private FrameLayout flRoot;
        private QuickStartEntity data;
        private LinearLayout llContent;
        private FrameLayout containerIcon;
        private ImageView ivIcon;
        private TextView tvTitle;
        private ImageView ivDeler;
        private ImageView ivEditor;
        private FrameLayout flContainer;

        /**
         * Tags the root with this holder for listenerToucher and renderAnimation. Badge listeners
         * are wired only when the layout has a delete badge, with ivEditor expected alongside it.
         */
        public ItemHolder(View itemView) {
            super(itemView);

            flRoot = (FrameLayout) itemView.findViewById(R.id.quick_start_root);
            flContainer = (FrameLayout) itemView.findViewById(R.id.quick_start_container);
            flRoot.setOnTouchListener(listenerToucher);
            flRoot.setLongClickable(true);
            flRoot.setOnLongClickListener(listenerLongClick);
            flRoot.setOnClickListener(listenerClick);
            flRoot.setTag(this);

            containerIcon = (FrameLayout) itemView.findViewById(R.id.quick_content_bg_container);
            llContent = (LinearLayout) itemView.findViewById(R.id.quick_content);
            ivIcon = (ImageView) itemView.findViewById(R.id.quick_start_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.quick_start_title);
            ivDeler = (ImageView) itemView.findViewById(R.id.quick_start_deler);
            ivEditor = (ImageView) itemView.findViewById(R.id.quick_start_editor);

            if (ivDeler != null) {
                ivDeler.setOnClickListener(listenerDel);
                ivEditor.setOnClickListener(listenerEdit);
            }
        }

        /**
         * Rebinds theme, badge visibility and animation progress on every bind, because recycled
         * holders may carry state from the other mode.
         */
        public void bind(QuickStartEntity entity) {
            this.data = entity;
            onTheme();
            if (isEditState) {
                ivDeler.setVisibility(VISIBLE);
                ivEditor.setVisibility(VISIBLE);
            } else {
                // Clears the edit-mode container background that onTheme sets only in edit state.
                flContainer.setBackground(null);
                if (ivDeler != null) {
                    ivDeler.setVisibility(GONE);
                    ivEditor.setVisibility(GONE);
                }
            }
            // Applies the current progress, so a row bound mid-animation matches the rows around
            // it.
            setRenderAnimation(animItemValue);
            tvTitle.setText(this.data.title);
            // The icon comes from resPaht when it is set; otherwise it comes from thumb.
            if (this.data.resPaht != null) {
                GlideUtils.LoadQuickIcon(cc, this.data.resPaht, ivIcon);
            } else {
                GlideUtils.LoadQuickIcon(cc, this.data.thumb, ivIcon);
            }
        }

        public void onTheme() {
            ThemeBus.ThemeEntity tEntity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            containerIcon.setBackgroundResource(tEntity.quickItemIconBgRes);
            if (ivDeler != null) {
                ivDeler.setBackgroundResource(tEntity.quickItemLeftBgRes);
                ivEditor.setBackgroundResource(tEntity.quickItemRightBgRes);
            }
            if (isEditState) flContainer.setBackgroundResource(tEntity.quickItemBgRes);
        }

        public void setRenderAnimation(float value) {
            // At value 1, badges scale to 0 and content to 1. At 0, badges reach 0.9 and content
            // 0.68. At 0.5, badges are 0.45 and content 0.84.
            float scaleValue = 1 - (value * 0.9f + 0.1f);
            float itemScale = (0.68f + 0.32f * value);
            if (ivDeler != null) {
                ivDeler.setScaleX(scaleValue);
                ivDeler.setScaleY(scaleValue);
                ivEditor.setScaleX(scaleValue);
                ivEditor.setScaleY(scaleValue);
            }
            llContent.setScaleX(itemScale);
            llContent.setScaleY(itemScale);
        }

        private View.OnClickListener listenerClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "jump" entry opens BillingActivity; every other entry opens its url in root.
                if (data.url.compareTo("jump") == 0) {
                    Intent int_buy = new Intent(cc, BillingActivity.class);
                    cc.launchIntent(int_buy);
                } else {
                    root.goWebpage(data.url, true);
                }
            }
        };

        private View.OnClickListener listenerDel = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After confirmation the entity is deleted by id first. The row index is taken
                // with indexOf before removal from datas, because it would be lost afterwards.
                // Deleting the last shortcut in edit state leaves edit state. The broadcast tells
                // other instances to reload.
                DialogConfirm dc = new DialogConfirm();
                dc.setMsgWithCallback(cc.getString(R.string.str_confirm_item), new DialogConfirm.ConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        boolean ret = quickModel.delete(data.id);
                        if (ret) {
                            adapter.notifyItemRemoved(datas.indexOf(data));
                            datas.remove(data);

                            if ((datas == null || datas.isEmpty()) && isEditState) {
                                isEditState = false;
                                animItemValue = 1;
                                adapter.notifyDataSetChanged();
                                animHeader.start();
                            }
                            QuickBroadcast.SendQuickUpdateBroadcast(cc, QuickStart.this.hashCode());
                            FlurryAnalytics.OnQuick("del");
                        } else {
                            // When the model reports failure, datas and the grid are left as they
                            // were and a toast is shown.
                            CLToast.Show(cc, cc.getString(R.string.str_delete_failer), true);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dc.show(cc.getSupportFragmentManager(), "quick_delete");
            }
        };

        private View.OnClickListener listenerEdit = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the entity itself. onEdit finds its row with List.indexOf, which
                // uses the entity's equals, and refreshes only that row; an entity not found gives
                // -1 and is ignored.
                DialogQuickEditor d = new DialogQuickEditor();
                d.setEditData(data);
                d.setEventListener(new DialogQuickEditor.Eventer() {
                    @Override
                    public void onAdd(QuickStartEntity mData) {

                    }

                    @Override
                    public void onEdit(QuickStartEntity mData) {
                        if (mData != null) {
                            int sIdx = datas.indexOf(mData);
                            if (sIdx != -1) {
                                adapter.notifyItemChanged(sIdx);
                                QuickBroadcast.SendQuickUpdateBroadcast(cc, QuickStart.this.hashCode());
                            }
                        }
                    }
                });
                d.show(cc.getSupportFragmentManager(), "dialog_quick");
            }
        };
    }

    private class AddHolder extends RecyclerView.ViewHolder {
        private FrameLayout flRoot;
        private FrameLayout flContainer;

        public AddHolder(View itemView) {
            super(itemView);
            flRoot = (FrameLayout) itemView.findViewById(R.id.quick_start_root);
            flContainer = (FrameLayout) itemView.findViewById(R.id.quick_add_container);
            // Opens the editor in add mode. The new shortcut is appended, and its insert is
            // reported at the last data index, which was the add tile's position, so the add tile
            // moves one slot later.
            flRoot.setOnClickListener(listenerClick);

        }

        public void bind() {
            onTheme();
        }

        public void onTheme() {
            ThemeBus.ThemeEntity tEntity = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            flContainer.setBackgroundResource(tEntity.quickItemIconBgRes);
        }

        private View.OnClickListener listenerClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only onAdd matters here, since no edit data is passed to the dialog.
                DialogQuickEditor d = new DialogQuickEditor();
                d.setEventListener(new DialogQuickEditor.Eventer() {
                    @Override
                    public void onAdd(QuickStartEntity mData) {
                        datas.add(mData);
                        adapter.notifyItemInserted(datas.size() - 1);
                        QuickBroadcast.SendQuickUpdateBroadcast(cc, QuickStart.this.hashCode());
                    }

                    @Override
                    public void onEdit(QuickStartEntity mData) {
                    }
                });
                d.show(cc.getSupportFragmentManager(), "dialog_quick");
            }
        };
    }

    /**
     * Handles drag-only reordering, with swiping unused. isNeedOrder records whether any move
     * happened in the current gesture, so the new order is saved once on drop instead of at each
     * step.
     */
    private class FavTouchHelper extends ItemTouchHelper.Callback {
        private boolean isNeedOrder = false;

        @Override
        public boolean isLongPressDragEnabled() {
            // Long press is kept for entering edit state; drags start from listenerToucher
            // instead.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Tiles can be dragged in all four grid directions; 0 turns swiping off.
            return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            isNeedOrder = true;
            // Moves the item one slot at a time, swapping list slots and movedIndex values
            // together so each slot keeps its sort index. Dragging from 1 to 3 swaps (1,2) then
            // (2,3): the dragged item lands at 3, and the items at 2 and 3 shift to 1 and 2.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    QuickStartEntity mdata = datas.get(i);
                    QuickStartEntity mtarget = datas.get(i + 1);
                    int oldIdx = mdata.movedIndex;
                    mdata.movedIndex = mtarget.movedIndex;
                    mtarget.movedIndex = oldIdx;
                    Collections.swap(datas, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    QuickStartEntity mdata = datas.get(i);
                    QuickStartEntity mtarget = datas.get(i - 1);
                    int oldIdx = mdata.movedIndex;
                    mdata.movedIndex = mtarget.movedIndex;
                    mtarget.movedIndex = oldIdx;
                    Collections.swap(datas, i, i - 1);
                }
            }
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // Dims the dragged tile while it passes over a drop target, after it was dimmed to 0.6
            // when the drag started.
            current.itemView.setAlpha(0.3f);
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // Marks the picked-up tile while a drag is active.
                viewHolder.itemView.setAlpha(0.6f);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Restores full opacity after the drop. When a move happened, the whole reordered list
            // goes to the model, and other instances are told to reload.
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1f);

            if (isNeedOrder) {
                quickModel.changeDequence(datas);
                isNeedOrder = false;
                QuickBroadcast.SendQuickUpdateBroadcast(cc, QuickStart.this.hashCode());
            }
        }
    }
}
