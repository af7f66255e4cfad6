/*
 * Centered list dialog that lets the user pick one of several resolutions of a sniffed resource
 * and reports the chosen index. setData supplies the list, the currently selected index and a
 * listener before showing. onActivityCreated attaches a vertical layout manager, a divider and the
 * adapter, then themes them. The adapter builds each row in code. ItemHolder labels the row with
 * its number and tag or URL, marks the selected row, and on click dismisses the dialog and passes
 * its position to the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;

import java.util.ArrayList;

import app.sniff.SnifferEntity;
import app.theme.ThemeManager;
import app.util.BaseDialogFragment;
import app.util.Logger;

public class DownloadPreselectorDialog extends BaseDialogFragment {

    public interface SelectListener {
        void onItemSelected(int position);
    }

    private Context context;
    private LinearLayout root;
    private RecyclerView recyclerView;
    /**
     * Kept as a field so onTheme can swap its divider drawable.
     */
    private DividerItemDecoration decoration;
    private ItemAdapter adapter;

    private SelectListener selectListener;
    /**
     * Untyped list whose elements are cast to SnifferEntity.MultiResolution when bound; any other
     * element type fails with a ClassCastException in bindItem.
     */
    private ArrayList items;
    /**
     * Row index drawn with the select_on mark; if the index is out of range, no row is marked.
     */
    private int selectedIndex;

    public void setData(ArrayList items, int selectedIndex, SelectListener listener) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.selectListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        final LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);

        decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        // Called after decoration is created, since onTheme sets the divider drawable on it.
        onTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A dim amount of 1 fully darkens the content behind the window.
        dialog.getWindow().getAttributes().dimAmount = 1f;
        dialog.getWindow().setWindowAnimations(R.style.pop_from_zoom);
        dialog.getWindow().getDecorView().setBackground(null);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (LinearLayout) inflater.inflate(R.layout.download_preselector_mr, container);
        recyclerView = root.findViewById(R.id.dl_perselector_mr_recyclerview);
        return root;
    }

    public void onTheme() {
        ThemeManager.ThemeStyle s = ThemeManager.styleFor(ThemeManager.getSavedTheme());
        getView().setBackgroundResource(s.dialogBackground);
        ((TextView) root.findViewById(R.id.dl_perselector_mr_title)).setTextColor(s.dialogTextColor);
        // Resolves the theme's divider drawable through the context that onActivityCreated set.
        decoration.setDrawable(context.getResources().getDrawable(s.dividerDrawable));
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        private LinearLayout rowLayout;
        private TextView labelView;
        private ImageView checkView;

        private SnifferEntity.MultiResolution item;
        /**
         * Position from the last bind; the click listener reports this value, so a recycled holder
         * reports the row it currently shows.
         */
        private int position;

        public ItemHolder(View view) {
            super(view);
            this.rowLayout = (LinearLayout) view;
            this.rowLayout.setOnClickListener(clickListener);
            // Relies on createItemHolder adding the label first and the check image second.
            this.labelView = (TextView)rowLayout.getChildAt(0);
            this.checkView = (ImageView)rowLayout.getChildAt(1);
            // Replaces the fixed grey text colour set in createItemHolder with the theme colour.
            applyTheme();
        }

        /**
         * Numbers rows from one: position 0 with tag 720p reads "(1)  720p", and a null tag falls
         * back to the item's URL.
         */
        public void bind(SnifferEntity.MultiResolution item, int position) {
            this.item = item;
            this.position = position;
            if (null != this.item.tag) {
                this.labelView.setText(String.format("(%d)  %s", position + 1, this.item.tag));
            } else {
                this.labelView.setText(String.format("(%d)  %s", position + 1, this.item.url));
            }
            // Each bind sets one of the two marks, so a recycled row never keeps a stale
            // selection.
            if (position == selectedIndex) {
                this.checkView.setBackgroundResource(R.drawable.select_on);
            } else {
                this.checkView.setBackgroundResource(R.drawable.select_off);
            }
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (selectListener != null) {
                    selectListener.onItemSelected(position);
                }
            }
        };

        public void applyTheme() {
            ThemeManager.ThemeStyle s = ThemeManager.styleFor(ThemeManager.getSavedTheme());
            this.labelView.setTextColor(s.mainMenuTextSecondaryColor);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder();
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty dialog rather than an error.
            return (null == items) ? 0 : items.size();
        }

        /**
         * Builds a horizontal row with a label that takes the spare width and shortens long text
         * in the middle, followed by a small check image that starts unselected.
         */
        private ItemHolder createItemHolder() {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER_VERTICAL);
            rowLayout.setPadding(Logger.dpToPx(context, 15), 0, Logger.dpToPx(context, 15), 0);

            TextView labelView = new TextView(context);
            labelView.setLayoutParams(Logger.linearParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, Logger.dpToPx(context, 44), 1.0f, 0, 0, Logger.dpToPx(context, 15), 0));
            labelView.setGravity(Gravity.CENTER_VERTICAL);
            labelView.setTextColor(0xFF666666);
            labelView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            labelView.setTextSize(14);
            rowLayout.addView(labelView);

            ImageView checkView = new ImageView(context);
            checkView.setLayoutParams(Logger.linearParams(
                    Logger.dpToPx(context, 16), Logger.dpToPx(context, 16), 0.0f, 0, 0, 0, 0));
            checkView.setBackgroundResource(R.drawable.select_off);
            rowLayout.addView(checkView);

            return new ItemHolder(rowLayout);
        }

        private void bindItem(ItemHolder holder, int position) {
            holder.bind((SnifferEntity.MultiResolution) items.get(position), position);
        }
    }
}
