/*
 * Builds a full-width menu dialog anchored to the bottom of the screen. It holds a two-page
 * ViewPager of toggle and action buttons, an optional list of promoted app cards, and a header
 * with setting, close and exit buttons. init builds the header and the promo cards when the view
 * is created. onActivityCreated then attaches the pager adapter, whose createOne and createTwo
 * inflate and bind each page, and registers menuBus for red-point updates until onDestroyView
 * unregisters it. Every button click passes through listenerClick to the Eventer given to
 * setListener, while onTheme recolors the container, the header divider and the promo cards from
 * the current ThemeBus entry.
 */
package com.dratenex.browser.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.UpdateClient;
import com.dratenex.browser.affairs.UpdateClient.ApkInfo;
import com.dratenex.browser.affairs.bus.MenuBus;
import com.dratenex.browser.affairs.bus.ThemeBus;
import com.bumptech.glide.Glide;

import belderio.CL;
import belderio.CLDialog;

public class DialogMainMenu extends CLDialog {

	/**
	 * Captured in onCreate and used as the context for building the pages and promo cards and for
	 * resolving colors, so all of those must run after onCreate.
	 */
	private Activity activity;
	private LinearLayout llMain,topllMain;
	private LinearLayout iAdView;
	private ViewPager iViewPager;
	private ImageView iconImage,iconTrack,iconAD,iconDrak,iconFullscreen,iconRefresh,iconJs,iconFont;
	private View pointOne,pointTwo;
	private View headdiv;
	/**
	 * listenerClick compares clicked views against these fields by identity. The fields that live
	 * on pager pages stay null until that page is instantiated, so an unbuilt button simply never
	 * matches.
	 */
	private FrameLayout btnMarkbook,btnDownload,btnWebpage,btnAD,btnFullscreen,btnTrack,btnSetting,btnDark,btnRefresh,btnJs,btnUa,btnFont,btnImage;
	private FrameLayout btnLive;
	private View rpDownload,rpLive,rpSetting;
	private RelativeLayout btnClose;
	private FrameLayout btnexit;

	/**
	 * Receives every forwarded click. It stays null until setListener is called, and while it is
	 * null all clicks are dropped.
	 */
	private Eventer listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		init(inflater,container);

		return llMain;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setting the limit to pageNum (2) keeps both pages attached once they are built. The
		// adapter is therefore never asked to destroy a page, and the button fields keep pointing
		// at live views.
		iViewPager.setOffscreenPageLimit(pageNum);
		iViewPager.addOnPageChangeListener(listenerViewpager);
		
		iViewPager.setAdapter(new AdapterForMainMenu());
		
		// Pairs with the unregister call in onDestroyView, so red-point callbacks reach only views
		// that still exist.
		menuBus.register(getActivity());
		
		// Selects page 0 on the next animation frame, after the adapter has been attached. The
		// isDetached check skips this if the fragment was detached in between.
		iViewPager.postOnAnimation(new Runnable() {
			
			@Override
			public void run() {
				
				if(isDetached())return;
				
				iViewPager.setCurrentItem(0);
			}
		});
		
		rpSetting.setVisibility(MenuBus.IsShowSettingMenuRedPoint() ? View.VISIBLE : View.GONE);
		
		// Runs after the MenuBus check on purpose: while the setting-hint flag is false, it forces
		// the red point visible whatever MenuBus reported.
		if(Settings.GetSettingHint() == false)rpSetting.setVisibility(View.VISIBLE);
		
		onTheme();
	}

	public void onTheme(){

		int current = ThemeBus.GetTheme();
		ThemeBus.ThemeEntity te = ThemeBus.GetThemeEntity(current);

		llMain.setBackgroundResource(te.mainMenuBgRes);
		headdiv.setBackgroundColor(te.divColor);

		// Relies on the structure init builds. Each promo card is a RelativeLayout whose children
		// are image (0), attribution text (1) and title (2); every other child is a divider. With
		// two apps the children are card, divider, card, divider, so count is 4.
		int count = iAdView.getChildCount();
		for (int i = 0 ; i<count; i++){
			View v = iAdView.getChildAt(i);

			if(v instanceof RelativeLayout){
				RelativeLayout r = (RelativeLayout) v;

				TextView t1 = (TextView)r.getChildAt(1);
				t1.setTextColor(te.textColor);

				TextView t2 = (TextView)r.getChildAt(2);
				t2.setTextColor(te.textColor);
			}else{
				v.setBackgroundColor(te.divColor);
			}
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		menuBus.unregister();
	}
	
	/**
	 * Builds one 48dp-tall promo card. Its child order (image, then attribution, then title) must
	 * stay as it is, because onTheme reads children 1 and 2 as TextViews.
	 */
	private RelativeLayout get_ad_btn(int iconId,int titleId,String title,String image){
		RelativeLayout l = new RelativeLayout(activity);
		
		l.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CL.DipToPix(activity, 48)));
		
		ImageView iv = new ImageView(activity);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CL.DipToPix(activity, 48), CL.DipToPix(activity, 48));
		lp.addRule(RelativeLayout.ALIGN_PARENT_START);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		l.setPadding(CL.DipToPix(activity, 4), CL.DipToPix(activity, 4), CL.DipToPix(activity, 4), CL.DipToPix(activity, 4));
		l.addView(iv, lp);
		
		iv.setTag(null);
		// Glide fetches the image URL and fills the 48dp square icon on the left edge of the card.
		Glide.with(activity).load(image).into(iv);
		
		TextView at = new TextView(new ContextThemeWrapper(activity,R.style.AppTheme_AdAttribution));		
		at.setId(iconId);
		l.addView(at);
		
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title spans the full card width with
		// its text centered.
		lp = new RelativeLayout.LayoutParams(-1, -2);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		TextView tt = new TextView(activity);
		tt.setText(title);
		tt.setId(titleId);
		tt.setGravity(Gravity.CENTER);
		tt.setPadding(0, CL.DipToPix(activity, 0), 0, CL.DipToPix(activity, 0));
		
		l.addView(tt, lp);
		
		return l;
	}

	private void init(LayoutInflater inflater, ViewGroup container) {
		llMain = (LinearLayout) inflater.inflate(R.layout.main_menu_viewpage, container);

		iAdView = (LinearLayout) llMain.findViewById(R.id.ad_view);
		
		long count = Settings.GetRunCount();
		
		// Promo cards appear only when the remote ad switch is on, the user has no subscription,
		// and the run count exceeds 20, so the 21st run is the first that can show them.
		if (UpdateClient.Share().getSwitchAd() && !Settings.GetSubscriptioned() && count > 20) {
			
			// Each card takes two text ids and one card id. The first card gets 101 and 102 with
			// card id 1001, the second gets 103 and 104 with card id 1002, and so on, so ids never
			// repeat within the list.
			int i=100;
			int id=1000;
			
			for (ApkInfo apk : UpdateClient.Share().getApks()) {
				
				String pack = apk.getPack_name();
				String title = apk.getTitle();
				String image = apk.getImage();
				
				RelativeLayout card = get_ad_btn(++i, ++i, title, image);
				
				card.setId(++id);
				card.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Opens the Play Store details page for the captured package name.
						activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+pack)));
					}
				});
				
				iAdView.addView(card);
				
				// Adds a 1dp divider after each card. Its color is set later, when onTheme gives
				// non-card children divColor.
				View div = new View(activity);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,  CL.DipToPix(activity, 1));
				
				lp.addRule(RelativeLayout.BELOW, card.getId());
				
				iAdView.addView(div,lp);
				
			}
			
			iAdView.setVisibility(View.VISIBLE);
		}else{
			iAdView.setVisibility(View.GONE);
		}

		iViewPager = (ViewPager) llMain.findViewById(R.id.viewpager);

		pointOne = llMain.findViewById(R.id.guide_point_one);
		pointTwo = llMain.findViewById(R.id.guide_point_two);
		
		// The page dots mean nothing with a single page, so they are hidden.
		if (pageNum <= 1) {
			pointOne.setVisibility(View.INVISIBLE);
			pointTwo.setVisibility(View.INVISIBLE);
		}
		
		btnSetting = (FrameLayout) llMain.findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(listenerClick);
		
		btnClose = (RelativeLayout) llMain.findViewById(R.id.btn_back);
		btnClose.setOnClickListener(listenerClick);
		
		btnexit = (FrameLayout) llMain.findViewById(R.id.btn_exit);
		btnexit.setOnClickListener(listenerClick);
		
		rpSetting = btnSetting.findViewById(R.id.btn_setting_redpoint);
		
		headdiv = llMain.findViewById(R.id.head_div);
		
		
	}

	public void setListener(Eventer listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		
		// Runs here because requesting a window feature must happen before the window content is
		// set.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setWindowAnimations(R.style.pop_from_bottom); // 添加动画
		
		// Clearing both backgrounds and the decor padding lets the menu layout, which onTheme
		// sets, reach the screen edges.
		window.getDecorView().setBackground(null);
		window.setBackgroundDrawable(null);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		
		// Combined with MATCH_PARENT width and the pop_from_bottom animation, this makes the
		// dialog appear as a bottom sheet.
		window.setGravity(Gravity.BOTTOM);
		
		return dialog;
	}
	
	/**
	 * Serves the two fixed menu pages. getCount returns pageNum, so only positions 0 and 1 are
	 * requested.
	 */
	private class AdapterForMainMenu extends PagerAdapter{

		@Override
		public int getCount() {

			return pageNum;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			// Each page view is its own key, because instantiateItem returns the view it adds.
			return view == object;
		}
		

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			View view = null;
			
			if(position == 0){
				view = createOne();
				
			}else if(position == 1){
				view = createTwo();
			}
			
			container.addView(view);
			
			return view;
		}
	}

	private OnClickListener listenerClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// When CL.DoOnce() returns false the click is ignored before the listener is even
			// checked.
			if (!CL.DoOnce()) {
				return;
			}

			if (listener == null) {
				return;
			}

			if (v == btnMarkbook) {
				listener.onFavClick();
			} else if (v == btnDownload) {
				listener.onMyClick();
			} else if (v == btnWebpage) {
				listener.onWebStoreClick();
			} else if (v == btnAD) {
				listener.onAdClick();
			} else if (v == btnFullscreen) {
				listener.onFullScreenClick();
			} else if (v == btnTrack) {
				listener.onTrackClick();
			} else if (v == btnImage) {
				listener.onImageClick();
			} else if (v == btnSetting) {
				listener.onSettingClick();
			} else if (v == btnDark) {
				listener.onDarkClick();
			} else if (v == btnRefresh) {
				listener.onRefresh();
			} else if (v == btnJs) {
				listener.onJavascript();
			} else if(v == btnClose){
				listener.onClose();
			} else if(v == btnUa){
				listener.onOpenUa();
			} else if(v == btnexit){
				listener.onExitApp();
			} else if(v == btnFont){
				listener.onFontSize();
			} else if(v == btnLive){
				// A Live click is forwarded only while the UpdateClient live switch is on;
				// otherwise it does nothing.
				if(UpdateClient.Share().getLiveSwitch()){
					listener.onLive();
				}
			}

		}
	};
	
	private OnPageChangeListener listenerViewpager = new SimpleOnPageChangeListener(){

		@Override
		public void onPageSelected(int position) {
			// Resets both dots to the unfocused color and then highlights the selected one. Any
			// position other than 0 or 1 leaves both dots unfocused.
			pointOne.setBackgroundColor(activity.getResources().getColor(R.color.color_viewpager_no_focus));
			pointTwo.setBackgroundColor(activity.getResources().getColor(R.color.color_viewpager_no_focus));
			if(position == 0){
				pointOne.setBackgroundColor(activity.getResources().getColor(R.color.color_main));
			}else if(position == 1){
				pointTwo.setBackgroundColor(activity.getResources().getColor(R.color.color_main));
			}
		}
		
	};
	
	/**
	 * Toggles the red points. rpLive and rpDownload are assigned in createOne, so these two
	 * callbacks depend on page 0 having been built.
	 */
	private MenuBus menuBus = new MenuBus() {
		
		@Override
		public void onActionSettingMenu(boolean flag) {
			rpSetting.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
		
		@Override
		public void onActionLiveMenu(boolean flag) {
			rpLive.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
		
		@Override
		public void onActionDownloadMenu(boolean flag) {
			rpDownload.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
	};

	/**
	 * Callbacks for each menu action, all called from listenerClick on the UI thread; the host
	 * decides what each action does.
	 */
	public interface Eventer {
		void onAdClick();

		void onFavClick();

		void onMyClick();

		void onWebStoreClick();

		void onFullScreenClick();

		void onRefresh();

		void onTrackClick();

		void onImageClick();

		void onDarkClick();

		void onJavascript();

		void onSettingClick();
		
		void onClose();
		
		void onOpenUa();
		
		void onExitApp();
		
		void onFontSize();
		
		void onLive();
	}

	/**
	 * Drives the adapter count, the offscreen page limit and whether the page dots are shown.
	 */
	private int pageNum = 2;

	/**
	 * Inflates page 0, binds its buttons to listenerClick, and sets each toggle icon and red point
	 * from the stored state at the time the page is built.
	 */
	private View createOne() {
		
		LinearLayout llOne = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.main_submenu1, null);
		
		btnMarkbook = (FrameLayout) llOne.findViewById(R.id.btn_markbook);
		
		btnDownload = (FrameLayout) llOne.findViewById(R.id.btn_download);
		rpDownload = btnDownload.findViewById(R.id.btn_download_redpoint);
		rpDownload.setVisibility(MenuBus.IsShowDownloadMenuRedPoint() ? View.VISIBLE : View.GONE);
		
		btnFullscreen = (FrameLayout) llOne.findViewById(R.id.btn_fullscreen);
		
		iconFullscreen = (ImageView)btnFullscreen.findViewById(R.id.btn_fullscreen_icon);
		// Each icon lookup is optional. When the icon is found, it shows the "click" variant while
		// the matching setting is on.
		if(iconFullscreen != null){
			boolean status = Settings.GetFullscreenStatus();
			iconFullscreen.setImageResource(status ? R.mipmap.icon_fullscreen_click : R.mipmap.icon_fullscreen);
		}
		
		btnTrack = (FrameLayout) llOne.findViewById(R.id.btn_track);
		
		iconTrack = (ImageView)btnTrack.findViewById(R.id.btn_track_icon);
		if(iconTrack != null){
			boolean status = Settings.GetIncognitoStatus();
			iconTrack.setImageResource(status ? R.mipmap.icon_track_click : R.mipmap.icon_track);
		}
		
		btnImage = (FrameLayout)llOne.findViewById(R.id.btn_image);
		iconImage = (ImageView)btnImage.findViewById(R.id.btn_image_icon);
		if(iconImage != null){
			boolean status = Settings.GetNoPictureStatus();
			iconImage.setImageResource(status ? R.mipmap.icon_nopicture_click : R.mipmap.icon_nopicture);
		}
		
		btnDark = (FrameLayout) llOne.findViewById(R.id.btn_dark);
		// Looked up in the whole page rather than inside btnDark, unlike the other icons.
		iconDrak = (ImageView)llOne.findViewById(R.id.btn_dark_icon);
		if(iconDrak != null){
			boolean status = Settings.GetDarkStatus();
			iconDrak.setImageResource(status ? R.mipmap.icon_dark_click : R.mipmap.icon_dark);
		}
		
		btnRefresh = (FrameLayout)llOne.findViewById(R.id.btn_refresh);
		iconRefresh = (ImageView)llOne.findViewById(R.id.image_refresh);
		
		btnMarkbook.setOnClickListener(listenerClick);
		btnDownload.setOnClickListener(listenerClick);
		btnFullscreen.setOnClickListener(listenerClick);
		btnTrack.setOnClickListener(listenerClick);
		btnImage.setOnClickListener(listenerClick);
		btnDark.setOnClickListener(listenerClick);
		btnRefresh.setOnClickListener(listenerClick);
		
		btnLive = (FrameLayout)llOne.findViewById(R.id.btn_live);
		
		// The Live button is hidden when GetCloseLive is true, but it is still bound, so showing
		// it again needs no extra wiring.
		if(Settings.GetCloseLive()){
			btnLive.setVisibility(View.GONE);
		}
		
		rpLive = llOne.findViewById(R.id.btn_live_redpoint);
		rpLive.setVisibility(MenuBus.IsShowLiveMenuRedPoint() ? View.VISIBLE : View.GONE);
		
		btnLive.setOnClickListener(listenerClick);

		return llOne;
	}

	/**
	 * Inflates page 1 and binds its buttons. Only the ad and JavaScript icons reflect stored
	 * settings here.
	 */
	private View createTwo() {
		
		LinearLayout llTwo = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.main_submenu2, null);
		
		btnJs = (FrameLayout) llTwo.findViewById(R.id.btn_js);
		iconJs = (ImageView)llTwo.findViewById(R.id.btn_js_icon);
		
		btnWebpage = (FrameLayout) llTwo.findViewById(R.id.btn_webpage);
		btnAD = (FrameLayout) llTwo.findViewById(R.id.btn_ad);
		iconAD = (ImageView) btnAD.findViewById(R.id.btn_ad_icon);
		
		btnFont = (FrameLayout) llTwo.findViewById(R.id.btn_font);
		iconFont = (ImageView) btnAD.findViewById(R.id.btn_font_size);
		
		if(iconAD != null){
			boolean status = Settings.GetNoAdStatus();
			iconAD.setImageResource(status ? R.mipmap.icon_ad_click : R.mipmap.icon_ad);
		}
		
		if(iconJs != null){
			boolean status = Settings.GetDisableJavaScript();
			// Shows the disable_js icon while JavaScript is turned off, and the enable_js icon
			// otherwise.
			iconJs.setImageResource(status ? R.mipmap.icon_disable_js : R.mipmap.icon_enable_js);
		}
		
		btnUa = (FrameLayout) llTwo.findViewById(R.id.btn_ua);
		
		btnAD.setOnClickListener(listenerClick);
		btnWebpage.setOnClickListener(listenerClick);
		btnJs.setOnClickListener(listenerClick);
		btnFont.setOnClickListener(listenerClick);
		btnUa.setOnClickListener(listenerClick);
		
		return llTwo;
	}
}
