/*
 * Shows a full-screen translucent dialog that lists the given MainLayout items as a grid of
 * thumbnail cards, and reports taps, deletes, clear-all and new-window requests to an Eventer.
 * onCreate builds the views, adapter and broadcast receiver. onAttachedToWindow themes the views,
 * starts listening for intent_update_screenshot and, 60 ms later, broadcasts
 * intent_need_screenshot with need=true. onDetachedFromWindow sends need=false, stops listening
 * and recycles every thumbnail. A layout-change listener sets card height and column count from
 * the list width and orientation, and the receiver refreshes the card whose layout hashCode
 * matches the broadcast tag.
 */
package com.dratenex.browser.views;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.layer.MainLayout;
import com.dratenex.browser.widget.RoundImageView;

import java.util.ArrayList;

import belderio.CL;

/**
 * The data list is kept as the caller passed it, so the adapter reads the caller's own list. T is
 * bounded by MainLayout because cards read uiThumb, uiSelected and getCurrentTitle().
 */
public class DialogMutilWindow<T extends MainLayout> extends Dialog {
    /**
     * onItemClick and onClearAll are called after the dialog is dismissed, while onItemDelete and
     * onCreateNew leave it open.
     */
    public interface Eventer<T> {
        void onItemClick(T data);

        void onItemDelete(T data);

        void onClearAll();

        void onCreateNew();
    }

    private RecyclerView listView;
    private FrameLayout btnNewWindow;
    private GridLayoutManager glm;
    private LinearLayout llRoot;
    private View div;
    /**
     * Card height in pixels, applied to each card in onBindViewHolder; it stays 0 until the first
     * layout pass computes it.
     */
    private int gridHeight = 0;
    /**
     * Starts at 0, which matches neither ORIENTATION_PORTRAIT (1) nor ORIENTATION_LANDSCAPE (2),
     * so the first layout pass always schedules a full rebind.
     */
    private int currentOrientation = 0;
    /**
     * Records which of the two list layout params is in place, so they are only replaced when the
     * content crosses the available height.
     */
    private boolean isLayoutFull = true;

    private Handler handler;

    private Context cc;
    /**
     * May be null; every call site checks it before use.
     */
    private Eventer listener;
    private ArrayList<T> datas;
    private AdapterForWindow adapter;

    public DialogMutilWindow(@NonNull Context context,
                             ArrayList<T> data,
                             Eventer listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.cc = context;
        this.datas = data;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Main-looper handler used only for the delayed screenshot request in onAttachedToWindow.
        this.handler = new Handler(Looper.getMainLooper());

        setContentView(R.layout.mutil_window);

        llRoot = findViewById(R.id.mutil_window_root);

        listView = findViewById(R.id.mutil_list);

        btnNewWindow = findViewById(R.id.mutil_btn_add);
        btnNewWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCreateNew();
                }
            }
        });

        div = findViewById(R.id.mutil_div);

        findViewById(R.id.mutil_btn_close).setOnClickListener(listenerBack);
        findViewById(R.id.mutil_bottom_bar).setOnClickListener(listenerBack);
        findViewById(R.id.mutil_btn_clear).setOnClickListener(listenerClearAll);

        // Created here but registered only between onAttachedToWindow and onDetachedFromWindow.
        receiverForWebviewChange = new ReceiverForWebviewChange();

        // Starts at two columns; the layout listener switches it to three in landscape.
        glm = new GridLayoutManager(cc, 2);
        listView.setLayoutManager(glm);
        listView.addItemDecoration(new MutilWindowDecoration());
        listView.setItemAnimator(new DefaultItemAnimator());
        adapter = new AdapterForWindow();
        listView.setAdapter(adapter);

        // Sizes are recomputed from the list's real width on every layout pass, not fixed here.
        listView.addOnLayoutChangeListener(listenerLayoutChange);
    }

    /**
     * Reads the current theme on each call, and runs on every attach, so reopening the dialog
     * picks up a theme change. It needs the views found in onCreate.
     */
    public void onTheme() {
        ThemeBus.ThemeEntity te = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        findViewById(R.id.mutil_bottom_bar).setBackgroundColor(te.bgColor);
        llRoot.setBackgroundColor(te.mutilBg);
        div.setBackgroundColor(te.divColor);
        btnNewWindow.setBackgroundResource(te.dialogBtnBgRes);
        findViewById(R.id.mutil_btn_close).setBackgroundResource(te.dialogBtnBgRes);
        findViewById(R.id.mutil_btn_add).setBackgroundResource(te.dialogBtnBgRes);
        findViewById(R.id.mutil_btn_clear).setBackgroundResource(te.dialogBtnBgRes);
    }

    private ReceiverForWebviewChange receiverForWebviewChange;

    private class ReceiverForWebviewChange extends BroadcastReceiver {
        private IntentFilter filter = new IntentFilter("intent_update_screenshot");

        public ReceiverForWebviewChange() {
        }

        public void bind(Context context) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        }

        public void unbind(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "intent_update_screenshot": {
                    // -1 is the default for a missing extra, so an intent without a tag is
                    // ignored.
                    int tag = intent.getIntExtra("tag", -1);
                    if (tag == -1) {
                        return;
                    }

                    int index = -1;
                    // Linear search for the first layout whose hashCode equals the tag. If the
                    // layout is no longer in the list, nothing is refreshed. notifyItemChanged
                    // rebinds the card, and setData then reads that layout's current uiThumb.
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).hashCode() == tag) {
                            index = i;
                            break;
                        }
                    }

                    if (index == -1) {
                        return;
                    }

                    adapter.notifyItemChanged(index);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        onTheme();
        // Registered on each attach and unregistered on each detach, so there is one registration
        // per showing.
        receiverForWebviewChange.bind(cc);
        // Rebinds every card, so changes made to the list or the thumbnails since the last showing
        // appear.
        adapter.notifyDataSetChanged();
        // Runs 60 ms after attach. sendBroadcastSync delivers to the registered local receivers on
        // this thread before it returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("intent_need_screenshot");
                intent.putExtra("need", true);
                LocalBroadcastManager.getInstance(cc).sendBroadcastSync(intent);
            }
        }, 60);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        receiverForWebviewChange.unbind(cc);

        // Unlike the request on attach, this one is sent asynchronously and delivered later on the
        // main looper.
        Intent intent = new Intent("intent_need_screenshot");
        intent.putExtra("need", false);
        LocalBroadcastManager.getInstance(cc).sendBroadcast(intent);
        // Each thumbnail is recycled and nulled, so on the next showing a card has no image until
        // a fresh screenshot arrives through the receiver.
        for (int i = 0; i < datas.size(); i++) {
            MainLayout ml = datas.get(i);
            if (null != ml.uiThumb && !ml.uiThumb.isRecycled()) {
                ml.uiThumb.recycle();
            }
            ml.uiThumb = null;
        }
    }

    private class MutilWindowDecoration extends RecyclerView.ItemDecoration {
        public MutilWindowDecoration() {
            super();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The same padding is set on all four sides, so the gap between two neighbouring cards
            // is 2p.
            int p = cc.getResources().getDimensionPixelSize(R.dimen.mutilwindow_item_padding);
            outRect.set(p, p, p, p);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        }
    }

    private class AdapterForWindow extends RecyclerView.Adapter<MutilWindowHolder> {
        @NonNull
        @Override
        public MutilWindowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(cc).inflate(R.layout.mutil_window_item, parent, false);
            return new MutilWindowHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MutilWindowHolder holder, int position) {
            // Height is set on every bind, so cards rebound after an orientation change take the
            // new gridHeight.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.rlRoot.getLayoutParams();
            lp.height = gridHeight;
            holder.rlRoot.setLayoutParams(lp);
            holder.setData(datas.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty grid rather than an exception here.
            return null == datas ? 0 : datas.size();
        }

    }

    private View.OnLayoutChangeListener listenerLayoutChange = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int w;
            w = right - left;

            int so = cc.getResources().getConfiguration().orientation;
            // Portrait example: w=1080 gives 1080/1.2=900, then ×0.618=556.2, so cards are 556 px
            // in 2 columns. Landscape example: w=1920 gives 1920/3=640 (integer division), then
            // ×0.618=395.52, so cards are 395 px in 3 columns. Any other orientation leaves both
            // the height and the column count unchanged.
            if (so == Configuration.ORIENTATION_PORTRAIT) {
                gridHeight = (int) ((w / 1.2f) * 0.618f);
                glm.setSpanCount(2);
            } else if (so == Configuration.ORIENTATION_LANDSCAPE) {
                gridHeight = (int) ((w / 3) * 0.618f);
                glm.setSpanCount(3);
            }

            // On an orientation change the full rebind is posted 30 ms later rather than run
            // inside this callback. This is what applies the new gridHeight to cards that are
            // already bound.
            if (currentOrientation != so) {
                currentOrientation = so;
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 30);
            }

            // Available room is the root height minus the add button height, compared with the
            // total scroll range of the list content. Shorter content gets the params with 0 as
            // the fifth argument, and content that fills or overflows gets the ones with 1. The
            // flag keeps the params from being reset, and the list from being relaid out, on every
            // callback.
            int rootHeight = llRoot.getHeight() - btnNewWindow.getHeight();
            int llHeight = listView.computeVerticalScrollRange();
            if (rootHeight > llHeight && isLayoutFull) {
                isLayoutFull = false;
                listView.setLayoutParams(CL.GetLLLP(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0));
            } else if (rootHeight <= llHeight && !isLayoutFull) {
                isLayoutFull = true;
                listView.setLayoutParams(CL.GetLLLP(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, 0, 0, 0, 0));
            }
        }
    };

    private class MutilWindowHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlRoot;
        public RoundImageView imgBg;
        public ImageView btnDelete;
        public TextView tvTitle;
        /**
         * The item last bound to this holder. Click listeners read it at click time, so a recycled
         * holder acts on its current item.
         */
        public T data;
        public View vSelected;

        private View.OnClickListener listenerItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onItemClick(data);
                }
            }
        };

        private View.OnClickListener listenerItemDelete = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal is notified at the item's current index before the listener hears of
                // it. Nothing here removes the item from datas, so that is left to onItemDelete.
                adapter.notifyItemRemoved(datas.indexOf(data));
                if (null != listener) {
                    listener.onItemDelete(data);

                    //To avoid lead oom, free memory here
                    if (null != data.uiThumb) {
                        // The image view is cleared before recycling, so it no longer references
                        // the bitmap. This only happens when a listener is set.
                        imgBg.setImageBitmap(null);
                        data.uiThumb.recycle();
                        data.uiThumb = null;
                    }
                }
            }
        };

        public MutilWindowHolder(@NonNull View itemView) {
            super(itemView);
            rlRoot = (RelativeLayout) itemView;
            imgBg = rlRoot.findViewById(R.id.mutil_item_bg);
            btnDelete = rlRoot.findViewById(R.id.mutil_item_delete);
            tvTitle = rlRoot.findViewById(R.id.mutil_item_title);
            vSelected = rlRoot.findViewById(R.id.mutil_item_seleted);
            rlRoot.setOnClickListener(listenerItemClick);
            btnDelete.setOnClickListener(listenerItemDelete);
        }

        public void setData(T data) {
            this.data = data;
            tvTitle.setText(this.data.getCurrentTitle());
            imgBg.setImageBitmap(this.data.uiThumb);
            // The selection marker is shown only for a layout flagged uiSelected, and hidden with
            // GONE otherwise.
            if (this.data.uiSelected) {
                vSelected.setVisibility(View.VISIBLE);
            } else {
                vSelected.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the close button and the bottom bar; it only dismisses.
     */
    private View.OnClickListener listenerBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Dismisses first, then leaves all clearing to the listener; the dialog does not touch datas
     * itself.
     */
    private View.OnClickListener listenerClearAll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (null != listener) {
                listener.onClearAll();
            }
        }
    };
}
