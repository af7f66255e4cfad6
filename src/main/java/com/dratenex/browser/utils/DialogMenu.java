/*
 * Shows a list menu dialog anchored to the bottom of the window, with a cancel button. The
 * constructor stores the style, items and listener. onCreateView inflates the root, item container
 * and cancel button. onActivityCreated wires the cancel button to dismiss, inflates one row per
 * item, and then applies theme colours. Tapping a row passes the dialog and its Item to the
 * listener. selectIndex picks one row to colour with the theme's focus colour.
 */
package com.dratenex.browser.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.bus.ThemeBus;

import java.util.ArrayList;

import belderio.CLDialog;

public class DialogMenu extends CLDialog {

    private Context cc;
    private Style itemStyle = Style.SIMPLE;
    private MenuEvent listener;
    private ArrayList<Item> items;
    private LinearLayout root,container;
    private TextView btnCancel;
    private int selectIndex =-1;

    /**
     * Leaves items and listener null, so initItem adds no rows and onTheme skips row colouring.
     */
    public DialogMenu(){

    }

    /**
     * A null style keeps SIMPLE. The list is kept by reference, so later changes to it affect rows
     * built afterwards.
     */
    public DialogMenu(Style style, ArrayList<Item> child_items,MenuEvent l){
        if(style!=null){
            itemStyle = style;
        }
        items = child_items;
        listener=l;
    }

    public static class Item{
        public int id;
        /**
         * -1 means no string resource; initItem then shows title instead.
         */
        public int titleId=-1;
        public String title;
        /**
         * Filled in by initItem with the inflated row, one per item.
         */
        private View view;
        /**
         * Integer carried back to the listener with the item; no use is made of it inside this
         * class.
         */
        public int tag;

        public Item(int _id, String _title){
            id = _id;
            title=_title;
        }

        public Item(int _id, String _title,int _tag){
            id = _id;
            title=_title;
            tag=_tag;
        }

        public Item(int _id, int _title){
            id = _id;
            titleId=_title;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the container and cancel views found here are used by
        // initItem and onTheme.
        root = (LinearLayout) inflater.inflate(R.layout.dialog_menu_bottom,null);
        this.container =root.findViewById(R.id.dialog_menu_container);
        this.btnCancel = root.findViewById(R.id.dialog_menu_cancel);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });


        // Rows must be added before onTheme, because onTheme colours the container's existing
        // children.
        initItem();
        onTheme();

    }

    /**
     * Public so colours can be reapplied after a theme change. It needs root and container, which
     * exist only after onCreateView.
     */
    public void onTheme() {

        ThemeBus.ThemeEntity t = ThemeBus.GetThemeEntity(ThemeBus.GetTheme());
        root.setBackgroundResource(t.dialogMenuBgRes);


        if(itemStyle == Style.SIMPLE){
            if(items!=null&&!items.isEmpty()){
                // The child index is compared with selectIndex, so the index refers to row order
                // as added by initItem. Example: selectIndex 2 gives the third row the focus
                // colour and the others textColor.
                for(int i=0;i<container.getChildCount();i++){
                    View v = container.getChildAt(i);
                    TextView title = v.findViewById(R.id.dialog_menu_item_title);
                    if(title!=null){
                        if(selectIndex==-1){
                            title.setTextColor(t.textColor);
                        }else if(selectIndex == i){
                            // textFocus is resolved through resources as a colour resource id,
                            // whereas textColor is applied directly as a colour value.
                            title.setTextColor(root.getResources().getColor(t.textFocus));
                        }else{
                            title.setTextColor(t.textColor);
                        }
                    }

                    View middle_div = v.findViewById(R.id.dialog_menu_item_div);
                    if(middle_div != null){
                        middle_div.setBackgroundColor(t.popDivColor);
                    }
                }

            }
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex){
        // Only stores the index; row colours change on the next onTheme call.
        this.selectIndex = selectIndex;
    }

    private void initItem(){
        int layout_res_id = R.layout.dialog_menu_item_simple;
        switch (itemStyle){
            case SIMPLE:
                layout_res_id = R.layout.dialog_menu_item_simple;
                break;
            default:
                break;
        }

        if(items!=null&&!items.isEmpty()){
            for(int i=0;i<items.size();i++){
                final Item item = items.get(i);
                // Inflated against the container for layout params but not attached (false);
                // addView below attaches it.
                item.view = LayoutInflater.from(getActivity()).inflate(layout_res_id,container,false);
                if(itemStyle == Style.SIMPLE){
                    TextView title = item.view.findViewById(R.id.dialog_menu_item_title);
                    if(item.titleId!=-1){
                        title.setText(item.titleId);
                    }else{
                        title.setText(item.title);
                    }

                    // The first row gets the top background and every later row the middle one.
                    if(i==0){
                        item.view.setBackgroundResource(R.drawable.dialog_menu_bottom_top);
                    }else{
                        item.view.setBackgroundResource(R.drawable.dialog_menu_bottom_middle);
                    }

                    // The captured final item lets each row report its own Item.
                    item.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(listener!=null){
                                listener.onItemClick(DialogMenu.this,item);
                            }
                        }
                    });
                }
                container.addView(item.view);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog's content is installed, which
        // is why it is done here, before the dialog is returned.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setWindowAnimations(R.style.pop_from_bottom);
        d.getWindow().setBackgroundDrawable(null);
        d.getWindow().getDecorView().setBackground(null);
        // The width is written directly into the window's attribute object, so the window wraps
        // its content horizontally while gravity keeps it at the bottom.
        d.getWindow().getAttributes().width  = ViewGroup.LayoutParams.WRAP_CONTENT;
        d.getWindow().setGravity(Gravity.BOTTOM);
        return d;
    }

    public enum Style{
        SIMPLE
    }
    public interface MenuEvent{
        /**
         * The dialog is passed along so the handler can dismiss it or read its selection.
         */
        void onItemClick(DialogMenu d,Item item);
    }
}
