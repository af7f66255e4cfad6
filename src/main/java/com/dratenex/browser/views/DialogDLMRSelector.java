/*
 * Shows a centered list of resolutions or qualities, marks the preselected entry, and reports the
 * picked row's position through Eventer. setData must run before the dialog is shown: the adapter
 * reads datas and index when it binds, and the rows read cber when clicked. onActivityCreated sets
 * up the list with a divider and the adapter. AdapterForList.createHolder builds each row in code
 * and ItemHolder.bind fills it. Picking any row dismisses the dialog and then calls onSelect with
 * that row's index in datas.
 */
package com.dratenex.browser.views;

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
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.dratenex.browser.affairs.sniffer.SnifferResultEntity;

import java.util.ArrayList;

import belderio.CL;
import belderio.CLDialog;

    public class DialogDLMRSelector extends CLDialog {
    private LinearLayout root;
    private RecyclerView recyclerView;
    private DividerItemDecoration div;
    private AdapterForList adapter;


    /**
     * A null list shows no rows; entries appear in list order.
     */
    private ArrayList<SnifferResultEntity.MultiResolution> datas;
    /**
     * The row at this position gets the select_on icon; a value outside the list marks no row.
     */
    private int index;
    private Eventer cber;
    /**
     * The host activity, taken in onActivityCreated and used to build rows and to load the divider
     * drawable.
     */
    private Context cc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root=(LinearLayout)inflater.inflate(R.layout.download_preselector_mr,container);
        recyclerView=(RecyclerView)root.findViewById(R.id.dl_perselector_mr_recyclerview);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cc=getActivity();

        recyclerView.setLayoutManager(new LinearLayoutManager(cc));
        // Kept in a field so onTheme can swap its drawable for the theme's divider color.
        div=new DividerItemDecoration(cc,LinearLayout.VERTICAL);
        recyclerView.addItemDecoration(div);
        adapter=new AdapterForList();
        recyclerView.setAdapter(adapter);
        // Runs last because it needs div and cc, which were set just above.
        onTheme();
    }
    public void onTheme() {
        ThemeBus.ThemeEntity entity= ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        getView().setBackgroundResource(entity.dialogBgRes);
        ((TextView)root.findViewById(R.id.dl_perselector_mr_title)).setTextColor(entity.dialogTextColor);
        div.setDrawable(cc.getResources().getDrawable(entity.divColorRes));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sets the dim behind the window to its maximum.
        dialog.getWindow().getAttributes().dimAmount=(float)1;
        dialog.getWindow().setWindowAnimations(R.style.pop_from_zoom);//设置窗口缩放弹出动画
		dialog.getWindow().getDecorView().setBackground(null);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Holds one row. Its entity and position are rewritten on every bind because rows are
     * recycled.
     */
    private class ItemHolder extends RecyclerView.ViewHolder{
        private LinearLayout root;
        private SnifferResultEntity.MultiResolution entity;
        private int position;
        private ImageView selector;
        private TextView title;
        public ItemHolder(View itemView) {
            super(itemView);
            root =(LinearLayout)itemView;
            root.setOnClickListener(listenerClick);
            // Depends on createHolder adding the TextView first and the ImageView second.
            title=(TextView)root.getChildAt(0);
            selector=(ImageView)root.getChildAt(1);
            // Runs after createHolder set the grey text color, so the theme color replaces it.
            onTheme();
        }

        private View.OnClickListener listenerClick=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogDLMRSelector.this.dismissAllowingStateLoss();
                // position comes from the latest bind, so it is the row's current index in datas.
                if(cber!=null) cber.onSelect(position);
            }
        };

        public void onTheme(){
            ThemeBus.ThemeEntity entity= ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
            title.setTextColor(entity.textColor2);
        }

        public void bind(SnifferResultEntity.MultiResolution _entity,int _position){
            entity=_entity;position=_position;
            // The label uses a 1-based number and prefers resolution, falling back to quality when
            // resolution is null. For example, position 0 with resolution "720p" shows "(1)
            // 720p".
            if(entity.resolution!=null){
                title.setText(String.format("(%d)  %s",position+1,entity.resolution));
            }else{
                title.setText(String.format("(%d)  %s",position+1,entity.quality));
            }
            // Both branches set the icon, so a recycled row never keeps the previous row's mark.
            if(position==index){
                selector.setBackgroundResource(R.drawable.select_on);
            }else{
                selector.setBackgroundResource(R.drawable.select_off);
            }
        }
    }

    private class AdapterForList extends RecyclerView.Adapter<ItemHolder>{
        public AdapterForList(){
        }
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder();
        }

        @Override
        public void onBindViewHolder(ItemHolder itemHolder, int i) {
            itemHolder.bind(datas.get(i),i);
        }

        @Override
        public int getItemCount() {
            return datas==null?0:datas.size();
        }

        private ItemHolder createHolder(){
            // A row is a horizontal, vertically centered LinearLayout that holds a label and then
            // a selection icon.
            LinearLayout ll=new LinearLayout(cc);
            ll.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            ll.setPadding(CL.DipToPix(cc,15),0,CL.DipToPix(cc,15),0);

            TextView tv=new TextView(cc);
            tv.setLayoutParams(CL.GetLLLP(ViewGroup.LayoutParams.WRAP_CONTENT,CL.DipToPix(cc,44),1,0,0,CL.DipToPix(cc,15),0));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(0xFF666666);
            // Long labels are shortened in the middle, so both ends stay visible.
            tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            tv.setTextSize(14);
            ll.addView(tv);

            ImageView iv=new ImageView(cc);
            iv.setLayoutParams(CL.GetLLLP(CL.DipToPix(cc,16),CL.DipToPix(cc,16),0,0,0,0,0));
            // Starts unselected; bind sets the real state.
            iv.setBackgroundResource(R.drawable.select_off);
            ll.addView(iv);

            return new ItemHolder(ll);
        }
    }

    public interface Eventer {
        void onSelect(int position);
    }

    /**
     * Call this before the dialog is shown; only references are stored, and the adapter reads them
     * when it binds.
     */
    public void setData(ArrayList<SnifferResultEntity.MultiResolution> _datas,int _index,Eventer _ev){
        datas=_datas;
        index=_index;
        cber=_ev;
    }
}
