/*
 * Builds a bottom navigation bar in code: a 1dp divider along the top and a left-to-right row of
 * five equal-width buttons for back, forward, home, menu and window. All five buttons share one
 * click listener that compares the clicked view against the button fields and forwards to the
 * matching EventListener callback. While the bar is attached to a window, a MenuBus subscription
 * toggles the red dot on the menu button and the incognito icon on the window button. Callers then
 * drive state through setBackStatus, setForwardStatus and updateWindowCount, and styling through
 * setDivColor and setBtnBgRes.
 */
package com.dratenex.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.bus.MenuBus;

import belderio.CL;
import belderio.CLController;

public class NavBottomBar extends FrameLayout {
    private Context cc;
    private ImageView spy;
    private View div;
    /**
     * Each button is a FrameLayout wrapper whose child 0 is the icon ImageView; setBtnBgRes and
     * the status setters depend on that index. The window wrapper also holds the count TextView at
     * index 1 and the spy icon at index 2.
     */
    private FrameLayout btnBack,btnForward,btnHome,btnMenu,btnWindow;
    private EventListener listener;
    private View rpMenu;

    /**
     * Both callbacks use rpMenu and spy, which initUI creates from the constructor, so they
     * already exist when onAttachedToWindow registers the bus.
     */
    private MenuBus menuBus=new MenuBus() {
        @Override
        public void onActionNavBarMenu(boolean isShow) {
            rpMenu.setVisibility(isShow?VISIBLE:GONE);
        }

        @Override
        public void onActionSpyIcon() {
            if (Settings.GetIncognitoStatus()){
                spy.setVisibility(VISIBLE);
            }
            else {
                spy.setVisibility(INVISIBLE);
            }
        }
    };

    public NavBottomBar(Context context) {
        super(context);
        cc=context;
        initUI();
    }

    public NavBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        cc=context;
        initUI();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The unregister in onDetachedFromWindow pairs with this call, so the subscription lasts
        // only while the view is attached.
        menuBus.register(cc);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        menuBus.unregister();
    }

    private void initUI(){
        // With splitting disabled, every pointer goes to the child touched first, so a second
        // finger cannot press another button while one is held.
        setMotionEventSplittingEnabled(false);
        // Forcing LTR keeps back on the left and forward on the right, even when the locale lays
        // out right to left.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);

        div=new View(cc);
        // A value of -1 equals the platform's MATCH_PARENT, so the divider spans the full width at
        // 1dp tall.
        div.setLayoutParams(CL.GetFLLP(-1,CL.DipToPix(cc,1),Gravity.TOP,0,0,0,0));
        addView(div);

        LinearLayout nav=new LinearLayout(cc);
        nav.setOrientation(LinearLayout.HORIZONTAL);
        nav.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        nav.setLayoutParams(CL.GetFLLP(-1,-1, Gravity.FILL,0,0,0,0));
        addView(nav);

        // The addView order below sets the on-screen order. The window button is built by
        // getImageWindow because it also needs the counter and the spy icon.
        btnBack=getImageButton(R.mipmap.icon_toolbar_back);
        btnForward=getImageButton(R.mipmap.icon_toolbar_forward);
        btnHome=getImageButton(R.mipmap.icon_toolbar_home);
        btnMenu=getImageButton(R.mipmap.icon_toolbar_menu);
        btnWindow=getImageWindow(R.mipmap.icon_toolbar_window);

        nav.addView(btnBack);
        nav.addView(btnForward);
        nav.addView(btnHome);
        nav.addView(btnMenu);
        nav.addView(btnWindow);

        // One shared listener serves all five buttons; onClick tells them apart by comparing view
        // identity.
        btnBack.setOnClickListener(listenerBtnClick);
        btnForward.setOnClickListener(listenerBtnClick);
        btnHome.setOnClickListener(listenerBtnClick);
        btnMenu.setOnClickListener(listenerBtnClick);
        btnWindow.setOnClickListener(listenerBtnClick);

        // The dot takes its initial visibility from MenuBus state, and later changes arrive
        // through onActionNavBarMenu.
        rpMenu=new View(cc);
        rpMenu.setId(R.id.view_red_point);
        int whr=CL.DipToPix(cc,8);
        // The 8dp square is centered in the menu wrapper, then offset by the 12dp and -12dp values
        // passed to CL.GetFLLP.
        rpMenu.setLayoutParams(CL.GetFLLP(whr,whr,Gravity.CENTER,CL.DipToPix(cc,12),-CL.DipToPix(cc,12),0,0));
        rpMenu.setBackgroundResource(R.drawable.red_point);
        btnMenu.addView(rpMenu);
        rpMenu.setVisibility(MenuBus.IsShowNavBottomBarMenuRedPoint()?VISIBLE:GONE);
    }

    public void setDivColor(int color){
        div.setBackgroundColor(color);
    }
    public void setBtnBgRes(int res){
        // This changes the icon child's background, not the wrapper's, and replaces the
        // toolbar_click background set when the button was built.
        btnBack.getChildAt(0).setBackgroundResource(res);
        btnForward.getChildAt(0).setBackgroundResource(res);
        btnHome.getChildAt(0).setBackgroundResource(res);
        btnMenu.getChildAt(0).setBackgroundResource(res);
        btnWindow.getChildAt(0).setBackgroundResource(res);
    }
    private FrameLayout getImageButton(int resIcon){
        FrameLayout fl=new FrameLayout(cc);
        fl.setClickable(true);
        // Each wrapper gets weight 1, so the five buttons split the row into equal slots.
        fl.setLayoutParams(CL.GetLLLP(-1,-1,1,0,0,0,0));

        ImageView iv=new ImageView(cc);
        // A 38dp box with 9dp padding on each side leaves 38 - 2*9 = 20dp for the icon image.
        int dip38 = CL.DipToPix(cc, 38);
        iv.setLayoutParams(CL.GetFLLP(dip38,dip38,Gravity.CENTER,0,0,0,0));
        iv.setBackgroundResource(R.drawable.toolbar_click);
        int pad=CL.DipToPix(cc,9);
        iv.setImageResource(resIcon);
        iv.setPadding(pad,pad,pad,pad);
        fl.addView(iv);

        return fl;
    }
    private FrameLayout getImageWindow(int resIcon){
        FrameLayout fl=new FrameLayout(cc);
        fl.setClickable(true);
        fl.setLayoutParams(CL.GetLLLP(-1,-1,1,0,0,0,0));
        ImageView iv=new ImageView(cc);
        int dip38 = CL.DipToPix(cc, 38);
        iv.setLayoutParams(CL.GetFLLP(dip38,dip38,Gravity.CENTER,0,0,0,0));
        iv.setBackgroundResource(R.drawable.toolbar_click);
        int pad=CL.DipToPix(cc,9);
        iv.setImageResource(resIcon);
        iv.setPadding(pad,pad,pad,pad);
        fl.addView(iv);

        // The counter starts at "1" and is centered over the window icon. As child 1, it is the
        // view that updateWindowCount looks up.
        TextView tv= CLController.GetTextView(cc,CL.GetFLLP(-2,-2,Gravity.CENTER,0,0,0,0),"1",0xff707070,10,null);
        fl.addView(tv);

        // spy is assigned only here, and getImageWindow is called once, so the field always refers
        // to the window button's icon.
        spy=new ImageView(cc);
        int whr=CL.DipToPix(cc,13);
        spy.setLayoutParams(CL.GetFLLP(whr,whr,Gravity.LEFT,56,18,0,0));
        spy.setImageResource(R.mipmap.icon_track_click);
        spy.setVisibility(Settings.GetIncognitoStatus()?VISIBLE:INVISIBLE);
        fl.addView(spy);

        return fl;
    }
    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public void setBackStatus(boolean isUsable){
        // Only the icon's alpha changes, to 20% when not usable. The wrapper stays clickable, so
        // onClickBack still fires while the button is dimmed.
        if (isUsable){
            btnBack.getChildAt(0).setAlpha(1);
        }else {
            btnBack.getChildAt(0).setAlpha(0.2f);
        }
    }
    public void setForwardStatus(boolean isUsable){
        if (isUsable){
            btnForward.getChildAt(0).setAlpha(1);
        }else {
            btnForward.getChildAt(0).setAlpha(0.2f);
        }
    }
    public void updateWindowCount(int count){
        // The cast relies on child 1 of btnWindow being the TextView added in getImageWindow.
        TextView tvNum=(TextView) btnWindow.getChildAt(1);
        tvNum.setText(String.valueOf(count));
    }

    private View.OnClickListener listenerBtnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that happen before setListener is called are dropped.
            if (listener==null)return;

            if (v==btnBack)listener.onClickBack();
            else if (v==btnForward)listener.onClickForward();
            else if (v==btnHome)listener.onClickHome();
            else if (v==btnMenu)listener.onClickMenu();
            else if (v==btnWindow)listener.onClickWindow();
        }
    };

    public interface EventListener{
        public void onClickBack();
        public void onClickForward();
        public void onClickHome();
        public void onClickMenu();
        public void onClickWindow();
    }
}
