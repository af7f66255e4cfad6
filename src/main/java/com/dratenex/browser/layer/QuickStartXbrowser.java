/*
 * Builds a vertical quick-start panel: an ad slot on top, a header that flips between a search bar
 * and a Done button, and a grid of saved shortcut tiles that ends in an add tile. Tiles are loaded
 * from DBModel.QuickModel into datas, which the adapter, the drag helper and the edit dialogs all
 * read and change. A long press enters edit mode, which shows delete and edit badges on each tile,
 * drops the add tile and allows dragging. The order is written back to the model when a drag ends.
 * Two value animators share state with the adapter: animHeader flips the header and animItem
 * scales the badges in, while isEditState decides both the item count and the view types. Each
 * change is announced through QuickBroadcast, tagged with this view's hashCode, so other instances
 * mark themselves stale and reload on their next onResume.
 */
package com.dratenex.browser.layer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.dratenex.browser.primary.Global;
import com.dratenex.browser.utils.GlideUtils;
import com.dratenex.browser.views.DialogConfirm;
import com.dratenex.browser.views.DialogQuickEditor;

import gp.BillingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.stream.Collectors;

import belderio.CL;
import belderio.CLActivity;
import belderio.CLCB;
import belderio.CLController;
import belderio.CLToast;

/**
 * Also acts as the GoogleAdmob native-ad receiver, so the loaded ad view comes back through
 * onAdded and is kept for later theme changes.
 */
public class QuickStartXbrowser extends LinearLayout implements QuickStartInterface, GoogleAdmob.NativeEventer {

    /**
     * Span count used in portrait; the layout listener switches to 6 columns in landscape and back
     * to this value in portrait.
     */
    private static int gridCount = 5;
    private LinearLayout native_view;
    private AcyMain cc;
    private MainLayout root;
    /**
     * Assigned from cc in the constructor and used only by the scan button.
     */
    private InterfaceCheckPermission callback;
    private CLActivity.EventPermissions crt_req_permission;
    private FrameLayout fl_ad;
    private FrameLayout flHeader;
    private ValueAnimator animHeader,animItem;
    private LinearLayout flSearcher;
    private ImageView ivIcon;
    private TextView tvSeracher;
    private ImageView mScanBtn;
    private LinearLayout llDone;
    private RecyclerView rvList;
    private GridLayoutManager glm;
    private ItemTouchHelper itemTouchHelper;
    private CTMAdapter adapter;
    private QuickBroadcast broadcaster;
    /**
     * Source of the tile list and the target of deletes and reorders; the edit dialogs are handed
     * entities from datas.
     */
    private DBModel.QuickModel quickModel = new DBModel.QuickModel();
    /**
     * Null until the runnable posted from the constructor runs, so getItemCount handles null.
     * Adapter positions match indices here except for the trailing add tile shown outside edit
     * mode.
     */
    private ArrayList<QuickStartEntity> datas;
    /**
     * Drives the adapter: in edit mode, badges show, the add tile is removed and touches start
     * drags.
     */
    private boolean isEditState = false;
    /**
     * Set by broadcasts from other instances; onResume then reloads datas once and clears it.
     */
    private boolean wasChanged = false;
    /**
     * A new color is drawn on every bind, so a letter tile may change color whenever it is
     * rebound.
     */
    private Random random = new Random();

    public QuickStartXbrowser(AcyMain cc, MainLayout root) {
        super(cc);
        this.cc = cc;
        this.root = root;
        // The assignment compiles only because AcyMain implements InterfaceCheckPermission.
        this.callback = cc;

        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(CL.DipToPix(cc, 12), 0, CL.DipToPix(cc, 12), 0);
        this.setLayoutParams(CL.GetLPMM());

        //Ad
        fl_ad = new FrameLayout(this.cc);
        // Added first so the native ad sits above the header. GoogleAdmob fills it later, from the
        // runnable posted at the end of the constructor.
        fl_ad.setLayoutParams(CL.GetLLLP(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                2.0f, 0, CL.DipToPix(cc, 10), 0, 0));
        addView(fl_ad);

        flHeader = new FrameLayout(cc);
        flHeader.setLayoutParams(CL.GetLLLP(
                ViewGroup.LayoutParams.MATCH_PARENT,
                CL.DipToPix(cc, 52),
                0, 0, CL.DipToPix(cc, 28), 0, CL.DipToPix(cc, 21)));
        addView(flHeader);
        // Runs 0 to 1 over 400 ms. The update listener swaps search bar and Done at the midpoint,
        // and the end and cancel listeners flip isAnimShowOrderDone.
        animHeader = ValueAnimator.ofFloat(0.0f, 1.0f);
        animHeader.setDuration(400);
        animHeader.addListener(listenerAnimHeader);
        animHeader.addUpdateListener(listenerAnimHeaderUpdate);
        // Runs 1 to 0 so the badges grow. Through setRenderAnimation, 1 gives a badge scale of 0
        // and 0 gives 0.9.
        animItem = ValueAnimator.ofFloat(1.0f, 0.0f);
        animItem.setDuration(400);
        animItem.addListener(listenerAnimItem);
        animItem.addUpdateListener(listenerAnimItemUpdate);

        //Search
        flSearcher = new LinearLayout(cc);
        flSearcher.setLayoutParams(CL.GetLLLP(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                0, CL.DipToPix(cc, 15), 0, CL.DipToPix(cc, 15), 0));
        ivIcon = new ImageView(cc);
        ivIcon.setLayoutParams(CL.GetLLLP(
                CL.DipToPix(cc, 34),
                CL.DipToPix(cc, 34),
                0, Gravity.CENTER, CL.DipToPix(cc, 10), 0, 0, 0));
        ivIcon.setAlpha(0.8f);
        ivIcon.setImageResource(R.mipmap.icon_lion);
        flSearcher.addView(ivIcon);
        tvSeracher = CLController.GetTextView(cc, CL.GetLLLP(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                1, Gravity.CENTER, 0, 0, CL.DipToPix(cc, 7), 0),
                "Search", 0xFF707070, 16, null);
        tvSeracher.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        flSearcher.addView(tvSeracher);
        mScanBtn = CLController.GetImageView(cc, CL.GetLLLP(
                CL.DipToPix(cc, 34),
                CL.DipToPix(cc, 34),
                0, Gravity.CENTER, 0, 0, CL.DipToPix(cc, 12), 0),
                null, null);
        mScanBtn.setImageResource(R.mipmap.icon_scan);
        mScanBtn.setPadding(CL.DipToPix(cc, 7), CL.DipToPix(cc, 7), CL.DipToPix(cc, 7), CL.DipToPix(cc, 7));
        // Scanning is handed to callback, which is cc cast to InterfaceCheckPermission.
        mScanBtn.setOnClickListener(listenerScan);
        flSearcher.addView(mScanBtn);
        this.flHeader.addView(flSearcher);
        flSearcher.setClickable(true);
        // The whole bar is clickable. The listener ignores taps while animHeader is running, so a
        // tap mid-flip does nothing.
        flSearcher.setOnClickListener(listenerSearcher);

        //Done
        llDone = new LinearLayout(cc);
        llDone.setLayoutParams(CL.GetLPMM());
        llDone.setGravity(Gravity.CENTER);
        // Hidden at first; the header animator makes it visible in place of the search bar when
        // edit mode starts.
        llDone.setVisibility(View.GONE);
        llDone.addView(CLController.GetTextView(cc, CL.GetLPWW(), cc.getString(R.string.str_quick_done), 0xFF707070, 16, null));
        this.flHeader.addView(llDone);
        llDone.setOnClickListener(listenerDone);

        //List
        rvList = new RecyclerView(cc);
        rvList.setLayoutParams(CL.GetLLLP(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                2.0f, CL.DipToPix(cc, 12), 0, CL.DipToPix(cc, 12), 0));
        rvList.setPadding(0, 0, 0, CL.DipToPix(cc, 8));
        addView(rvList);
        glm = new GridLayoutManager(cc, gridCount);
        rvList.setLayoutManager(glm);
        rvList.setItemAnimator(new DefaultItemAnimator());
        // FavTouchHelper turns off long-press dragging, so drags begin only from listenerToucher
        // on ACTION_DOWN during edit mode.
        itemTouchHelper = new ItemTouchHelper(new FavTouchHelper());
        itemTouchHelper.attachToRecyclerView(rvList);
        // Runs on every layout of the list to pick the span count and header margin for the
        // current orientation.
        rvList.addOnLayoutChangeListener(listenerLayoutChange);
        adapter = new CTMAdapter();
        rvList.setAdapter(adapter);

        //Events
        this.broadcaster = new QuickBroadcast(this.cc, listenerBroadcast);


        // handler and the listener fields are declared further down, but Java runs field
        // initializers before the constructor body, so they are already set here. Posting defers
        // the database read and ad request until after construction. Until the runnable runs,
        // datas is null and the adapter reports only the add tile.
        handler.post(() -> {
            datas = (ArrayList<QuickStartEntity>) quickModel.getQuicks().stream().filter(quickStartEntity -> {
                // When subscribed, entries whose url is "jump" are dropped. Those are the tiles
                // that open BillingActivity on click, so a subscriber never sees them.
                if ( Settings.GetSubscriptioned()){
                    return quickStartEntity.url.compareTo("jump") != 0;
                }else {
                    return true;
                }
            }).collect(Collectors.toList());
            // Requested after the data load in the same runnable; the ad view arrives later
            // through onAdded.
            GoogleAdmob.Get_Native_Ad(this.cc, this.fl_ad, this);
        });
    }

    private boolean mHalfMode;
    /**
     * The Boolean is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setHalfTheme(Boolean halfModel){
        this.mHalfMode = halfModel;

        int headerSpace;
        {
            Point screenRealSize = new android.graphics.Point();
            cc.getWindowManager().getDefaultDisplay().getRealSize(screenRealSize);
            int halfScreenHeight = screenRealSize.y/2;
            if (halfScreenHeight<CL.DipToPix(cc, 256)){
                headerSpace = CL.DipToPix(cc, 256);
            }else {
                headerSpace = CL.DipToPix(cc, 256);
            }
        }

        // This assignment is the header margin actually applied: 0 in half mode, 28 dp otherwise.
        // The layout listener repeats the same choice in portrait, so the setting survives later
        // layouts, while landscape always uses 28 dp.
        headerSpace = mHalfMode ? 0 : CL.DipToPix(cc, 28);
        // Same header parameters as in the constructor except for the headerSpace argument.
        this.flHeader.setLayoutParams(CL.GetLLLP(
                ViewGroup.LayoutParams.MATCH_PARENT,
                CL.DipToPix(cc, 52),
                0, 0, headerSpace, 0, CL.DipToPix(cc, 21)));
    }

    // ********************************************************************************************* AD
    @Override
    public void onAdded(View adView) {
        // The cast assumes GoogleAdmob hands back a LinearLayout; a null view is skipped and
        // native_view stays null.
        native_view = (LinearLayout) adView;
        if (native_view != null) {
            ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            native_view.setVisibility(View.VISIBLE);
            // Uses the current theme background so the ad blends in; onTheme repaints it on later
            // theme changes.
            native_view.setBackgroundColor(theme.bgColor);
        }
    }

    // ********************************************************************************************* SystemEvent

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unBind in onDetachedFromWindow, so broadcasts arrive only while the view is
        // attached.
        this.broadcaster.bind();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.broadcaster.unBind();
    }

// ************************************************************************************************* Interface

    @Override
    public void onResume() {
        // Reloads straight from quickModel.getQuicks() and rebinds the whole grid. The flag is
        // reset so the next resume does not reload again without a new broadcast.
        if (wasChanged) {
            datas = quickModel.getQuicks();
            adapter.notifyDataSetChanged();
            wasChanged = false;
        }
    }

    @Override
    public void onPause() {
        // Cancelling fires each animator's cancel listener: the header one flips
        // isAnimShowOrderDone and the item one sets animItemValue to 1. The fields are reset to
        // known values afterwards, so this order matters.
        if (animHeader.isRunning()) {
            animHeader.cancel();
        }
        if (animItem.isRunning()) {
            animItem.cancel();
        }
        // Forces the header back to the search-bar face whatever point the flip had reached,
        // matching isAnimShowOrderDone = true below.
        flSearcher.setVisibility(VISIBLE);
        llDone.setVisibility(GONE);
        isAnimShowOrderDone = true;
        isEditState = false;
        Global.bQuickStartEdit = false;

        animItemValue = 1f;
        // Rebinding with isEditState false hides the badges and brings back the add tile, since
        // getItemCount grows by one.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true when back is consumed here. While the header is flipping, the press is
     * swallowed; in edit mode it leaves edit mode and flips back to the search bar; otherwise the
     * caller handles back.
     */
    @Override
    public boolean canGoBack() {
        if (animHeader.isRunning()) {
            return true;
        } else if (isEditState) {
            isEditState = false;
            Global.bQuickStartEdit = false;
            // Value 1 gives badges scale 0, so any holder bound during the exit shows no badge.
            animItemValue = 1f;
            adapter.notifyDataSetChanged();
            animHeader.start();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTheme() {
        ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        // The search bar and Done backgrounds come from the theme entity; the adapter rebind lets
        // each holder repaint its badges.
        flSearcher.setBackgroundResource(theme.searchBarBgRes);
        llDone.setBackgroundResource(theme.searchBarDoneRes);
        if (native_view != null) {
            native_view.setBackgroundColor(theme.bgColor);
        }
        // Guarded because the adapter field is assigned late in the constructor.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

// ************************************************************************************************* Animator

    private int[] colorArray = new int[]{
            Color.parseColor("#ee6666CC"),
            Color.parseColor("#ee9933ff"),
            Color.parseColor("#eeff6666"),
            Color.parseColor("#ee0099cc"),
            Color.parseColor("#ee66cc99"),
            Color.parseColor("#eeffcc99"),
            Color.parseColor("#ee009966")
    };
    /**
     * Shared between animItem and the adapter, so holders bound mid-animation pick up the current
     * badge scale in bind.
     */
    private float animItemValue = 1f;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this view. The
     * constructor uses it to defer the data load.
     */
    private Handler handler = new Handler();
    private Animator.AnimatorListener listenerAnimItem = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animator) {
            // Start and cancel both set 1, badges hidden; end sets 0, badges shown at full 0.9
            // scale.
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
    private ValueAnimator.AnimatorUpdateListener listenerAnimItemUpdate = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Each frame stores the animated value and pushes it to every visible holder.
            animItemValue = (float) valueAnimator.getAnimatedValue();
            renderAnimation();
        }

    };

    public void renderAnimation() {
        // Only visible children are walked; holders bound later read animItemValue in bind. A
        // holder is found through the tag its root view stores, and views with no tag are skipped.
        for (int i = 0; i < rvList.getChildCount(); i++) {
            ItemHolder holder = (ItemHolder) rvList.getChildAt(i).getTag();
            if (holder != null) {
                holder.setRenderAnimation(animItemValue);
            }
        }
    }

    /**
     * True while the search bar is the resting face, so the next flip reveals Done; false while
     * Done is resting. It is flipped at the end or cancel of each header animation.
     */
    private boolean isAnimShowOrderDone = true;
    private Animator.AnimatorListener listenerAnimHeader = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animator) {
            // Makes sure the starting face is the one visible before rotation begins, whichever
            // state the header is in.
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
            // The flip has finished, so the resting face is now the other one.
            if (isAnimShowOrderDone) {
                isAnimShowOrderDone = false;
            } else {
                isAnimShowOrderDone = true;
            }
            // Clears the scale and rotation left by the last frame so the visible face sits flat.
            flSearcher.setScaleX(1);
            flSearcher.setScaleY(1);
            llDone.setScaleX(1);
            llDone.setScaleY(1);
            flSearcher.setRotationX(0);
            llDone.setRotationX(0);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // A cancelled flip still counts as done here, so callers such as onPause set the flag
            // again afterwards.
            if (isAnimShowOrderDone) {
                isAnimShowOrderDone = false;
            } else {
                isAnimShowOrderDone = true;
            }
            flSearcher.setScaleX(1);
            flSearcher.setScaleY(1);
            llDone.setScaleX(1);
            llDone.setScaleY(1);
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

            // Faces swap at the halfway point, when both are turned edge-on at 90 degrees, so the
            // switch is not visible.
            if (value >= 0.5f) {
                if (isAnimShowOrderDone) {
                    flSearcher.setVisibility(GONE);
                    llDone.setVisibility(VISIBLE);
                } else {
                    flSearcher.setVisibility(VISIBLE);
                    llDone.setVisibility(GONE);
                }
            }

            float scale;
            // Scale dips from 1 to 0.87 at the midpoint and comes back to 1. For example, value
            // 0.25 gives 1 - 0.5 * 0.13 = 0.935, and value 0.75 gives 0.87 + 0.5 * 0.13 = 0.935.
            if (value <= 0.5f) {
                scale = 1 - (value / 0.5f) * 0.13f;
            } else {
                scale = 0.87f + ((value - 0.5f) / 0.5f) * 0.13f;
            }

            flSearcher.setScaleX(scale);
            flSearcher.setScaleY(scale);
            llDone.setScaleX(scale);
            llDone.setScaleY(scale);

            // Going to Done, the search bar turns from 0 to 180 degrees while Done turns from 180
            // to 360. Going back, the two run in reverse, so the front face always ends at a full
            // turn.
            if (isAnimShowOrderDone) {
                flSearcher.setRotationX(value * 180f);
                llDone.setRotationX(180f + value * 180f);
            } else {
                llDone.setRotationX(360 - (value * 180f));
                flSearcher.setRotationX(180f - value * 180f);
            }
        }

    };

// ************************************************************************************************* LOGIC

    private int currentOrientation = Configuration.ORIENTATION_UNDEFINED;
    private View.OnLayoutChangeListener listenerLayoutChange = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int headerSpace;
            int orientation = cc.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses gridCount columns and a margin that depends on mHalfMode.
                glm.setSpanCount(gridCount);
                Point screenRealSize = new android.graphics.Point();
                cc.getWindowManager().getDefaultDisplay().getRealSize(screenRealSize);
                int halfScreenHeight = screenRealSize.y/2;
                if (halfScreenHeight<CL.DipToPix(cc, 256)){
                    headerSpace = CL.DipToPix(cc, 256);

                }else {
                    headerSpace = CL.DipToPix(cc, 256);
                }

                headerSpace = mHalfMode ? 0 : CL.DipToPix(cc, 28);

                flHeader.setLayoutParams(CL.GetLLLP(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        CL.DipToPix(cc, 52),
                        0, 0, headerSpace, 0, CL.DipToPix(cc, 21)));
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape uses six columns and always the 28 dp margin, whatever mHalfMode is.
                glm.setSpanCount(6);
                flHeader.setLayoutParams(CL.GetLLLP(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        CL.DipToPix(cc, 52),
                        0, 0, CL.DipToPix(cc, 28), 0, CL.DipToPix(cc, 21)));
            }

            // currentOrientation starts UNDEFINED, so the first layout with a known orientation
            // also schedules a full rebind. The rebind is posted 30 ms later instead of running
            // inside the layout pass, so the new span count is already in effect.
            if (currentOrientation != orientation) {
                currentOrientation = orientation;
                rvList.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }

                }, 30);
            }
        }

    };

    /**
     * Set on each item root. Outside edit mode it does nothing. It returns false in every case, so
     * click and long-click still receive the touch.
     */
    private View.OnTouchListener listenerToucher = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (!isEditState) {
                return false;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ItemHolder fh = (ItemHolder) view.getTag();
                // Starts the drag as soon as the finger goes down, because FavTouchHelper disables
                // long-press dragging.
                itemTouchHelper.startDrag(fh);
            }
            return false;
        }

    };
    private View.OnLongClickListener listenerLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            // Only enters edit mode once; repeated long presses during edit mode are still
            // consumed by returning true.
            if (!isEditState) {
                isEditState = true;
                Global.bQuickStartEdit = true;
                // Rebinds before the animations start. The count drops by one as the add tile
                // goes, badges become visible, and animItem then grows them from scale 0 to 0.9.
                adapter.notifyDataSetChanged();
                animHeader.start();
                animItem.start();
            }
            return true;
        }

    };

    private QuickBroadcast.Eventer listenerBroadcast = new QuickBroadcast.Eventer() {

        @Override
        public void onUpdate(int flag) {
            // A broadcast from another instance marks this one stale for the next onResume. A
            // broadcast carrying this view's own hashCode is skipped unless that code is -1.
            if (flag != QuickStartXbrowser.this.hashCode()) {
                QuickStartXbrowser.this.wasChanged = true;
            } else if (flag == -1) {
                QuickStartXbrowser.this.wasChanged = true;
            }
            // After any update, a subscribed user no longer sees the native ad, if one was loaded.
            if ( Settings.GetSubscriptioned()){
                if ( native_view != null)
                    native_view.setVisibility(GONE);
            }
        }

    };
    /**
     * Handed to the searcher opened from the search bar. The chosen keyword is loaded through
     * root, then the searcher is closed.
     */
    private CLCB.CBO<String> cberSearch = new CLCB.CBO<String>() {

        @Override
        public void onCB(String keyword) {
            QuickStartXbrowser.this.root.goWebpage(keyword, true);
            QuickStartXbrowser.this.cc.closeSearcher();
        }

    };
    private View.OnClickListener listenerSearcher = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!animHeader.isRunning()) {
                QuickStartXbrowser.this.cc.showSearcher(cberSearch);
                // Passing null into updateSearchUrl runs as soon as the searcher is shown.
                QuickStartXbrowser.this.cc.updateSearchUrl(null);
            }
        }

    };
    private View.OnClickListener listenerScan = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.doScan();
            }
        }
    };
    private View.OnClickListener listenerDone = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Same exit as canGoBack's edit branch, but ignored while the header is still
            // flipping, so Done cannot start a second flip.
            if (!animHeader.isRunning()) {
                if (isEditState) {
                    isEditState = false;
                    Global.bQuickStartEdit = false;
                    animItemValue = 1f;
                    adapter.notifyDataSetChanged();
                    animHeader.start();
                }
            }
        }

    };

// ************************************************************************************************* ItemTouchHelper

    private class FavTouchHelper extends ItemTouchHelper.Callback {

        /**
         * Set by any move during a drag and consumed in clearView, so the model is written only
         * once per drag, and only when the order changed.
         */
        private boolean isNeedOrder = false;
        @Override
        public boolean isLongPressDragEnabled() {
            // Dragging is started by hand from listenerToucher, so only edit mode allows it.
            return false;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // All four directions are allowed for dragging, and swipe flags are 0, so onSwiped
            // does nothing.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            isNeedOrder = true;
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    QuickStartEntity entity1 = datas.get(i);
                    QuickStartEntity entity2 = datas.get(i + 1);
                    int movedIndex = entity1.movedIndex;
                    entity1.movedIndex = entity2.movedIndex;
                    entity2.movedIndex = movedIndex;
                    Collections.swap(datas, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    QuickStartEntity entity1 = datas.get(i);
                    QuickStartEntity entity2 = datas.get(i - 1);
                    int movedIndex = entity1.movedIndex;
                    entity1.movedIndex = entity2.movedIndex;
                    entity2.movedIndex = movedIndex;
                    Collections.swap(datas, i, i - 1);
                }
            }
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
            // Called while the dragged view hovers over targets, dimming it to 0.3; clearView
            // restores full opacity.
            current.itemView.setAlpha(0.3f);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // viewHolder is null when the state returns to idle, so it is only dereferenced for
            // the drag state.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.setAlpha(0.6f);
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1.0f);
            // Writes the new order once the drag ends and tells other instances; this instance
            // skips its own broadcast by hashCode.
            if (isNeedOrder) {
                quickModel.changeDequence(datas);
                isNeedOrder = false;
                QuickBroadcast.SendQuickUpdateBroadcast(cc, QuickStartXbrowser.this.hashCode());
            }
        }

    }

// ************************************************************************************************* RecyclerView

    private class ItemHolder extends RecyclerView.ViewHolder {

        /**
         * The badge and icon views are looked up by id. The badges can be absent, so every use
         * checks ivDeler against null.
         */
        private FrameLayout flRoot;
        private FrameLayout flContainer;
        private FrameLayout containerIcon;
        private LinearLayout llContent;
        private ImageView ivIcon;
        private TextView ivText;
        private TextView tvTitle;
        private ImageView ivDeler;
        private ImageView ivEditor;
        private QuickStartEntity data;

        public ItemHolder(View itemView) {
            super(itemView);
            this.flRoot = (FrameLayout) itemView.findViewById(R.id.quick_start_root);
            this.flContainer = (FrameLayout) itemView.findViewById(R.id.quick_start_container);
            // The touch, long-click and click listeners share one root, so a press can open a
            // page, enter edit mode or start a drag, depending on isEditState.
            this.flRoot.setOnTouchListener(listenerToucher);
            this.flRoot.setLongClickable(true);
            this.flRoot.setOnLongClickListener(listenerLongClick);
            this.flRoot.setOnClickListener(listenerClick);
            // The tag lets renderAnimation and listenerToucher get from a view back to its holder.
            this.flRoot.setTag(this);

            this.containerIcon = (FrameLayout)itemView.findViewById(R.id.quick_content_bg_container);
            this.llContent = itemView.findViewById(R.id.quick_content);
            this.ivIcon = (ImageView) itemView.findViewById(R.id.quick_start_icon);
            this.ivText = ( TextView) itemView.findViewById(R.id.quick_start_text);
            this.tvTitle = (TextView) itemView.findViewById(R.id.quick_start_title);
            this.ivDeler = (ImageView) itemView.findViewById(R.id.quick_start_deler);
            this.ivEditor = (ImageView) itemView.findViewById(R.id.quick_start_editor);
            // The edit badge is assumed to exist whenever the delete badge does, since only
            // ivDeler is checked.
            if (ivDeler != null) {
                this.ivDeler.setOnClickListener(listenerDel);
                this.ivEditor.setOnClickListener(listenerEdit);
            }

        }

        public void bind(QuickStartEntity entity) {
            this.data = entity;

            onTheme();

            // The container background is cleared only outside edit mode.
            if (isEditState && ivDeler != null) {
                ivDeler.setVisibility(View.VISIBLE);
                ivEditor.setVisibility(View.VISIBLE);
            } else {
                flContainer.setBackground(null);
                if (ivDeler != null) {
                    ivDeler.setVisibility(View.GONE);
                    ivEditor.setVisibility(View.GONE);
                }
            }
            // Picks up the current animation value, so a holder bound during animItem matches the
            // visible ones.
            setRenderAnimation(animItemValue);
            tvTitle.setText(this.data.title);
            // nextInt(7) yields 0 to 6, matching the seven entries of colorArray.
            int colorIndex = random.nextInt(7);
            int color = colorArray[colorIndex];
            // Takes the first character as the tile letter, so an empty title throws here.
            String firstChar = this.data.title.substring(0,1);


            // A stored icon path is loaded with Glide; with no path, the tile shows the title's
            // first letter on the random color.
            if ( this.data.resPaht != null){
                GlideUtils.LoadQuickIcon(cc,this.data.resPaht,ivIcon);
                ivText.setVisibility(GONE);
                ivIcon.setVisibility(VISIBLE);
            }else {
                ivIcon.setVisibility(GONE);
                ivText.setVisibility(VISIBLE);
                GlideUtils.LoadQuickIconFormColor(color,firstChar,ivText);
            }


        }
        public void onTheme(){

            ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());

            if (ivDeler != null) {
                ivDeler.setBackgroundResource(theme.quickItemLeftBgRes);
                ivEditor.setBackgroundResource(theme.quickItemRightBgRes);
            }
        }

        public void setRenderAnimation(float value) {
            // Maps the animation value to the badge scale 1 - (0.1 + value * 0.9). For example,
            // value 1 gives 0, value 0.5 gives 0.45, and value 0 gives 0.9.
            float scale = 0.1f + value * 0.9f;
            if (ivDeler != null) {
                ivDeler.setScaleX(1 - scale);
                ivDeler.setScaleY(1 - scale);
                ivEditor.setScaleX(1 - scale);
                ivEditor.setScaleY(1 - scale);
            }
        }

        private View.OnClickListener listenerClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // compareTo returning 0 means the url equals "jump", which opens BillingActivity;
                // any other url is loaded as a page through root.
                if (data.url.compareTo("jump") ==0){
                    cc.launchIntent(new Intent(cc, BillingActivity.class));

                }else {
                    root.goWebpage(data.url, true);
                }
            }

        };

        private View.OnClickListener listenerDel = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogConfirm dc = new DialogConfirm();
                dc.setMsgWithCallback(cc.getString(R.string.str_confirm_item), new DialogConfirm.ConfirmEvent() {

                    @Override
                    public void onConfirm() {
                        // Removes the row only if the model reports the delete succeeded;
                        // otherwise a toast is shown and the list stays unchanged.
                        if (quickModel.delete(data.id)) {
                            // indexOf is taken before remove, because afterwards the entity is no
                            // longer in the list.
                            adapter.notifyItemRemoved(datas.indexOf(data));
                            datas.remove(data);

                            // Deleting the last tile in edit mode leaves edit mode. The count goes
                            // from 0 to 1 for the returning add tile, hence notifyItemInserted(0),
                            // and the header flips back.
                            if ((datas == null || datas.isEmpty()) && isEditState) {
                                isEditState = false;
                                adapter.notifyItemInserted(0);
                                Global.bQuickStartEdit = false;
                                animItemValue = 1f;
                                animHeader.start();
                            }
                            // Other instances reload on resume; FlurryAnalytics records the
                            // delete.
                            QuickBroadcast.SendQuickUpdateBroadcast(cc, QuickStartXbrowser.this.hashCode());
                            FlurryAnalytics.OnQuick("del");
                        } else {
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
                DialogQuickEditor df = new DialogQuickEditor();
                // The dialog receives this holder's entity, and onEdit looks up its position in
                // datas again.
                df.setEditData(data);
                df.setEventListener(new DialogQuickEditor.Eventer() {

                    @Override
                    public void onAdd(QuickStartEntity entity) {
                    }

                    @Override
                    public void onEdit(QuickStartEntity entity) {
                        if (entity != null) {
                            // indexOf finds the edited entity's current row, and -1 skips the
                            // refresh when it is no longer in the list.
                            int position = datas.indexOf(entity);
                            if (position != -1) {
                                adapter.notifyItemChanged(position);
                                QuickBroadcast.SendQuickUpdateBroadcast(cc, QuickStartXbrowser.this.hashCode());
                            }
                        }
                    }

                });
                df.show(cc.getSupportFragmentManager(), "dialog_quick");
            }

        };

    }

    private class AddHolder extends RecyclerView.ViewHolder {

        private FrameLayout flRoot;
        private FrameLayout flContainer;

        public AddHolder(View itemView) {
            super(itemView);
            this.flRoot = (FrameLayout) itemView.findViewById(R.id.quick_start_root);
            this.flContainer = (FrameLayout) itemView.findViewById(R.id.quick_add_container);
            // The add tile's click opens an empty editor; new entries come back through onAdd.
            this.flRoot.setOnClickListener(listenerClick);

        }

        public void bind() {
            onTheme();
        }

        public void onTheme(){
            ThemeBus.ThemeEntity theme = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());

            // The plus-sign lines are gray in dark mode and black otherwise. They are recolored
            // only when their backgrounds are GradientDrawable.
            boolean isDarkStatus = Settings.GetDarkStatus();

            View horizontalLine = flContainer.findViewById(R.id.horizontal_line);
            View vertikalLine = flContainer.findViewById(R.id.vertikal_line);
            String lineColorHank = isDarkStatus ? "#707070" : "#000000";
            Drawable horizontalBackground = horizontalLine.getBackground();
            Drawable vertikalBackground = vertikalLine.getBackground();
            if ( horizontalBackground instanceof GradientDrawable){
                ((GradientDrawable)horizontalBackground).setColor(Color.parseColor(lineColorHank));
            }
            if ( vertikalBackground instanceof  GradientDrawable){
                ((GradientDrawable)vertikalBackground).setColor(Color.parseColor(lineColorHank));
            }

        }

        private View.OnClickListener listenerClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogQuickEditor df = new DialogQuickEditor();
                df.setEventListener(new DialogQuickEditor.Eventer() {

                    @Override
                    public void onAdd(QuickStartEntity entity) {
                        // The add tile only exists outside edit mode, where it is last, so the new
                        // row takes its old position. For example, with 3 items and the add tile
                        // at 3, datas grows to 4, the row is inserted at 3 and the add tile moves
                        // to 4.
                        datas.add(entity);
                        adapter.notifyItemInserted(datas.size() - 1);
                        QuickBroadcast.SendQuickUpdateBroadcast(cc, QuickStartXbrowser.this.hashCode());
                    }

                    @Override
                    public void onEdit(QuickStartEntity entity) {
                    }

                });
                df.show(cc.getSupportFragmentManager(), "dialog_quick");
            }

        };

    }

    private class CTMAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // Type 0 inflates a normal tile and type 2 an ad-layout tile, both as ItemHolder; any
            // other type inflates the add tile.
            if (type == 0) {
                return createItemHolder(cc, viewGroup);
            }else if (type == 2) {
                return createAdHolder(cc, viewGroup);
            } else {
                return createAddHolder(cc, viewGroup);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The view type is read again here, so the holder cast always matches what
            // onCreateViewHolder built for that type.
            int type = getItemViewType(i);
            if (type == 0) {
                ((ItemHolder) viewHolder).bind(datas.get(i));
            } else if (type == 1) {
                ((AddHolder) viewHolder).bind();
            }else if (type == 2) {
                ((ItemHolder) viewHolder).bind(datas.get(i));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Outside edit mode the last cell is the "add" button
            if (!isEditState && position == ( getItemCount() - 1) ) {
                // getItemViewType returns only 0 or 1, and 1 only for the last position outside
                // edit mode.
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getItemCount() {
            // Outside edit mode there is one extra cell for the add tile, so a null or empty list
            // still shows it. In edit mode only the entries are counted.
            if (!isEditState) {
               if ( datas == null){
                   return 1;
               }else {
                   return  datas.size() +1 ;
               }
            } else {
                if ( datas == null){
                    return 0;
                }else {
                    return datas.size();
                }
            }
        }

        /**
         * Same holder class as a normal tile, only a different layout is inflated.
         */
        private ItemHolder createAdHolder(Context context, ViewGroup viewGroup) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.quick_start_half_item_ad, viewGroup, false);
            return new ItemHolder(itemView);
        }

        private ItemHolder createItemHolder(Context context, ViewGroup viewGroup) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.quick_start_half_item, viewGroup, false);
            return new ItemHolder(itemView);
        }

        private AddHolder createAddHolder(Context context, ViewGroup viewGroup) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.quick_start_half_item_add, viewGroup, false);
            return new AddHolder(itemView);
        }

    }

}
