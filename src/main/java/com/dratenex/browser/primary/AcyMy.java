/*
 * Hosts a three-page screen (media, picture and other downloads) in a ViewPager, with a tab
 * header, an overlaid shared media player, an optional bottom banner-ad bar and a pop-in header
 * menu. onCreate binds the views, shows a spinner and posts setup to the main looper:
 * setupMediaPlayer builds the player, pages and adapter, then updateResourceBanner and applyTheme
 * run, and a background thread registers the IPC download proxy and the update listener.
 * Instantiating the media and other pages sends get_list requests, and messageListener routes the
 * replies and later update_dl messages to those pages. In right-to-left layouts the page order is
 * mirrored, so every index-based branch has a second case. finish and onDestroy release the shared
 * player manager.
 */
package com.dratenex.browser.primary;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.GoogleAdmob;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.UpdateClient;
import com.dratenex.browser.views.CanStopViewPager;
import com.dratenex.browser.widget.IndicateForPageView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import com.dratenex.browser.affairs.download.DLEntity;
import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.databinding.LayoutMyBinding;
import com.dratenex.browser.layer.MyMedia;
import com.dratenex.browser.layer.MyOther;
import com.dratenex.browser.layer.MyPicture;

import app.dialog.ConfirmDialog;
import app.theme.MenuStateBroadcaster;
import app.theme.ThemeManager;
import app.util.ToastUtil;

import belderio.CL;
import belderio.CLActivity;
import belderio.media.Manager;
import belderio.media.Render;
import belderio.widget.KProgressHUD.KProgressHUD;

/**
 * Implements GoogleAdmob.CallBackLoaded so the banner loader can report back through AdLoaded and
 * AdLoadError.
 */
public class AcyMy extends BaseActivity implements GoogleAdmob.CallBackLoaded {

   private ImageView actionButton;
   private ImageView backButton;
   /**
    * Static, and set to the newest instance in onCreate. It is used as the context for MyMedia,
    * the progress HUD, banner dimensions and MenuStateBroadcaster.
    */
   private static CLActivity activity;

   private FrameLayout bannerContainer;
   private IndicateForPageView tabIndicator;
   private AdView bannerAd;
   private View contentBackground;
   private FrameLayout container;
   private KProgressHUD progressHud;
   private MainPagerAdapter pagerAdapter;


   private MyMedia mediaPage;
   private MyPicture picturePage;
   private MyOther otherPage;
   private Render mediaPlayerView;

   private FrameLayout menuBar;
   private FrameLayout mediaTab;
   private FrameLayout pictureTab;
   private FrameLayout otherTab;
   private ImageView mediaIconNormal;
   private ImageView mediaIconSelected;
   private ImageView pictureIconNormal;
   private ImageView pictureIconSelected;
   private ImageView otherIconNormal;
   private ImageView otherIconSelected;




   private CanStopViewPager viewPager;
   private LinearLayout resourceBannerBar;
   /**
    * Becomes true in setupMediaPlayer and false in onDestroy. messageListener drops every response
    * while it is false.
    */
   private volatile boolean ready = false;

   /**
    * Scale of the selected tab; unselected tabs sit at 1.0, and during a swipe the two tabs
    * involved are interpolated between these values.
    */
   private float tabScaleFactor = 1.44f;
    /**
     * Re-evaluates the banner bar whenever UpdateClient fires. It is registered on the background
     * thread in onCreate and unregistered in onDestroy.
     */
    private UpdateClient.UpdateEvent updateListener = new UpdateClient.UpdateEvent() {
        @Override
        public void onEvent() {
            updateResourceBanner();
        }
    };


    /**
     * Both animations are loaded only at the end of setupMediaPlayer; showMenuBar and hideMenuBar
     * use them.
     */
    private TranslateAnimation menuEnterAnimation;
    private TranslateAnimation menuExitAnimation;

   /**
    * Needs bindViews to have run first, since it dereferences the container, tabs, indicator and
    * pager. It leaves the UI with the media tab shown as selected and all three pages attached.
    */
   private void setupMediaPlayer() {
      // Releases whatever the shared Manager held before a new Render is created and attached to
      // it.
      Manager.ShareOne().release();
      
      this.mediaPlayerView = new Render(this, Manager.ShareOne());

      
      
      // Full width, content height, no margins; the player is layered over the pager inside the
      // root container.
      ViewGroup.LayoutParams params = CL.GetFLLP(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT,
              119,
              0, 0, 0, 0
      );
      this.mediaPlayerView.setLayoutParams(params);
      // Starts hidden. The scroll and page-select handlers move it or call onShow and onHide only
      // while it is VISIBLE.
      this.mediaPlayerView.setVisibility(View.GONE);
      
      Manager.ShareOne().setRender(this.mediaPlayerView);
      
      this.container.addView(this.mediaPlayerView);
      
      // One indicator segment per page, at full width while no swipe is in progress.
      this.tabIndicator.setSegment(3);
      this.tabIndicator.setIndicateWidthRatio(1.0f);
      // Initial selected look for the media tab: scaled up, selected icon opaque and normal icon
      // transparent; picture and other are reset to rest.
      this.mediaTab.setScaleX(this.tabScaleFactor);
      this.mediaTab.setScaleY(this.tabScaleFactor);
      this.mediaIconNormal.setImageAlpha(0);
      this.mediaIconSelected.setImageAlpha(255);
      this.pictureTab.setScaleX(1.0f);
      this.pictureTab.setScaleY(1.0f);
      this.pictureIconNormal.setImageAlpha(255);
      this.pictureIconSelected.setImageAlpha(0);
      this.otherTab.setScaleX(1.0f);
      this.otherTab.setScaleY(1.0f);
      this.otherIconNormal.setImageAlpha(255);
      this.otherIconSelected.setImageAlpha(0);
      
      // The media page is built with the static activity reference, which onCreate has just set to
      // this instance; the other pages use this directly.
      this.mediaPage = new MyMedia(AcyMy.activity);
      this.picturePage = new MyPicture(this);
      this.otherPage = new MyOther(this);

      // Set before the adapter is attached, because instantiating pages sends get_list requests
      // and the replies are discarded while ready is false.
      this.ready = true;
      this.pagerAdapter = new MainPagerAdapter();
      // With three pages and a limit of 3, every page stays instantiated once created, so each
      // page's get_list request runs when it is first added.
      this.viewPager.setOffscreenPageLimit(3);
      this.viewPager.addOnPageChangeListener(this.pageChangeListener);
      this.viewPager.setAdapter(this.pagerAdapter);

      // In RTL layouts the page order is reversed: media is page 2, other is page 0.
      if (isRTL()) {
         this.viewPager.setCurrentItem(2);
      }

      this.mediaTab.setOnClickListener(this.tabClickListener);
      this.pictureTab.setOnClickListener(this.tabClickListener);
      this.otherTab.setOnClickListener(this.tabClickListener);
      
      // Media is the page shown first, and its action menu exists only on Android 10, so on older
      // systems the button starts hidden.
      if (!Global.IsAndroid10()) {
         this.actionButton.setVisibility(View.GONE);
      }

      // Maps the current page to that page's menu. In LTR, 0 is media and 2 is other; in RTL the
      // two swap, and picture is 1 in both. On pre-Android 10 the media index matches no branch,
      // so nothing opens. Example: RTL with currentItem 0 opens the other page's menu.
      this.actionButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            int currentItem = AcyMy.this.viewPager.getCurrentItem();
            if (!AcyMy.this.isRTL()) {
               if (Global.IsAndroid10() && currentItem == 0) {
                  AcyMy.this.mediaPage.showMediaMenu(AcyMy.this.actionButton);
               } else if (currentItem == 1) {
                  AcyMy.this.picturePage.showPictureMenu(AcyMy.this.actionButton);
               } else if (currentItem == 2) {
                  AcyMy.this.otherPage.showOtherMenu(AcyMy.this.actionButton);
               }
            } else {
               if (Global.IsAndroid10() && currentItem == 2) {
                  AcyMy.this.mediaPage.showMediaMenu(AcyMy.this.actionButton);
               } else if (currentItem == 1) {
                  AcyMy.this.picturePage.showPictureMenu(AcyMy.this.actionButton);
               } else if (currentItem == 0) {
                  AcyMy.this.otherPage.showOtherMenu(AcyMy.this.actionButton);
               }
            }
         }
      });
      
      this.backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            AcyMy.this.finish();
         }
      });

      // The casts require both anim resources to inflate to TranslateAnimation.
      this.menuEnterAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.header_menu_from_top);
      this.menuExitAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.header_menu_leave_top);
   }

   /**
    * One-time tip dialog with only a confirm button. Confirming stores status 1, and onCreate
    * shows the dialog only while GetFirstTipStatus() is 0.
    */
   private void showExportTipDialog() {
      ConfirmDialog dialog = new ConfirmDialog();
      dialog.setTitleAndCallback(getApplicationContext().getString(R.string.str_export_tip), new ConfirmDialog.Callback() {
         @Override
         public void onConfirm() {
            Settings.SetFirstTipStatus(1);
            dialog.dismissAndSignal();
         }

         @Override
         public void onCancel() {
         }
      });
      dialog.setCancelVisible(false);
      dialog.showAndBlock(this.getSupportFragmentManager(), "tip");
   }

    /**
     * Drives the header while the pager moves: tab scale and icon alpha during swipes, and
     * page-visibility callbacks and action-button visibility once a page settles.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
            // The ratio is 1 at offset 0, falls to 0 at offset 0.5 and returns to 1 at offset 1,
            // so the indicator shrinks to nothing mid-swipe and then grows back.
            AcyMy.this.tabIndicator.setIndicateWidthRatio(Math.abs(positionOffset - 0.5f) / 0.5f);
            AcyMy.this.tabIndicator.updateIndicator(position, positionOffset);
            // position is the page on the left edge and positionOffset is the fraction scrolled
            // toward position + 1. With offset 0.25 and factor 1.44: currentScale = 1.11,
            // nextScale = 1.33, currentAlpha = 63.75 and nextAlpha = 191.25. The tab at position
            // receives the "next" values and shrinks and fades out, while the tab at position + 1
            // receives the "current" values and grows in.
            float scaleRange = AcyMy.this.tabScaleFactor - 1.0f;
            float currentScale = 1.0f + (scaleRange * positionOffset);
            float nextScale = 1.0f + (scaleRange * (1.0f - positionOffset));
            float currentAlpha = positionOffset * 255.0f;
            float nextAlpha = (1.0f - positionOffset) * 255.0f;
            if (!AcyMy.this.isRTL()) {
               if (position == 0) {
                  AcyMy.this.mediaTab.setScaleX(nextScale);
                  AcyMy.this.mediaTab.setScaleY(nextScale);
                  AcyMy.this.mediaIconNormal.setImageAlpha((int) (255.0f - nextAlpha));
                  AcyMy.this.mediaIconSelected.setImageAlpha((int) nextAlpha);
                  AcyMy.this.pictureTab.setScaleX(currentScale);
                  AcyMy.this.pictureTab.setScaleY(currentScale);
                  AcyMy.this.pictureIconNormal.setImageAlpha((int) (255.0f - currentAlpha));
                  AcyMy.this.pictureIconSelected.setImageAlpha((int) currentAlpha);
                  // The tab not involved in a swipe from page 0 to page 1 is pinned at its rest
                  // state.
                  AcyMy.this.otherTab.setScaleX(1.0f);
                  AcyMy.this.otherTab.setScaleY(1.0f);
                  AcyMy.this.otherIconNormal.setImageAlpha(255);
                  AcyMy.this.otherIconSelected.setImageAlpha(0);
               } else if (position == 1) {
                  AcyMy.this.pictureTab.setScaleX(nextScale);
                  AcyMy.this.pictureTab.setScaleY(nextScale);
                  AcyMy.this.pictureIconNormal.setImageAlpha((int) (255.0f - nextAlpha));
                  AcyMy.this.pictureIconSelected.setImageAlpha((int) nextAlpha);
                  AcyMy.this.otherTab.setScaleX(currentScale);
                  AcyMy.this.otherTab.setScaleY(currentScale);
                  // Same values as currentAlpha, written out inline.
                  AcyMy.this.otherIconNormal.setImageAlpha((int) (255.0f - positionOffset * 255.0f));
                  AcyMy.this.otherIconSelected.setImageAlpha((int) (positionOffset * 255.0f));
                  AcyMy.this.mediaTab.setScaleX(1.0f);
                  AcyMy.this.mediaTab.setScaleY(1.0f);
                  AcyMy.this.mediaIconNormal.setImageAlpha(255);
                  AcyMy.this.mediaIconSelected.setImageAlpha(0);
               }
               // When swiping away from the media page, a normal-screen player is shifted left by
               // offsetPixels so it moves with the page.
               if (position == 0 && AcyMy.this.mediaPlayerView.getVisibility() == View.VISIBLE && AcyMy.this.mediaPlayerView.isNormalScreen()) {
                  AcyMy.this.mediaPlayerView.setX((float) (-offsetPixels));
               }
            } else {
               // The RTL page order is other (0), picture (1), media (2); the same interpolation
               // is applied to those tabs.
               if (position == 0) {
                  AcyMy.this.mediaTab.setScaleX(1.0f);
                  AcyMy.this.mediaTab.setScaleY(1.0f);
                  AcyMy.this.mediaIconNormal.setImageAlpha(255);
                  AcyMy.this.mediaIconSelected.setImageAlpha(0);
                  AcyMy.this.otherTab.setScaleX(nextScale);
                  AcyMy.this.otherTab.setScaleY(nextScale);
                  AcyMy.this.otherIconNormal.setImageAlpha((int) (255.0f - nextAlpha));
                  AcyMy.this.otherIconSelected.setImageAlpha((int) nextAlpha);
                  AcyMy.this.pictureTab.setScaleX(currentScale);
                  AcyMy.this.pictureTab.setScaleY(currentScale);
                  AcyMy.this.pictureIconNormal.setImageAlpha((int) (255.0f - currentAlpha));
                  AcyMy.this.pictureIconSelected.setImageAlpha((int) currentAlpha);
               } else if (position == 1) {
                  AcyMy.this.otherTab.setScaleX(1.0f);
                  AcyMy.this.otherTab.setScaleY(1.0f);
                  AcyMy.this.otherIconNormal.setImageAlpha(255);
                  AcyMy.this.otherIconSelected.setImageAlpha(0);
                  AcyMy.this.pictureTab.setScaleX(nextScale);
                  AcyMy.this.pictureTab.setScaleY(nextScale);
                  AcyMy.this.pictureIconNormal.setImageAlpha((int) (255.0f - nextAlpha));
                  AcyMy.this.pictureIconSelected.setImageAlpha((int) nextAlpha);
                  AcyMy.this.mediaTab.setScaleX(currentScale);
                  AcyMy.this.mediaTab.setScaleY(currentScale);
                  AcyMy.this.mediaIconNormal.setImageAlpha((int) (255.0f - currentAlpha));
                  AcyMy.this.mediaIconSelected.setImageAlpha((int) currentAlpha);
               }

               // In RTL, media is page 2, reached from position 1. The player's X starts at the
               // pager width (off-screen right) and reaches 0 as the swipe completes. Example:
               // width 1080 and offsetPixels 270 give X = 810.
               if (position == 1 && AcyMy.this.mediaPlayerView.getVisibility() == View.VISIBLE && AcyMy.this.mediaPlayerView.isNormalScreen()) {
                  AcyMy.this.mediaPlayerView.setX((float) (viewPager.getWidth() - offsetPixels));
               }
            }
         }

         @Override
         public void onPageSelected(int position) {
            if (!isRTL()) {
               if (position == 0) {
                  AcyMy.this.mediaPage.isCurrentShow = true;
                  if (Global.IsAndroid10()) {
                     AcyMy.this.actionButton.setVisibility(View.VISIBLE);
                  } else {
                     AcyMy.this.actionButton.setVisibility(View.GONE);
                  }
               } else {
                  AcyMy.this.mediaPage.isCurrentShow = false;
                  AcyMy.this.actionButton.setVisibility(View.VISIBLE);
               }
            } else if (position == 2) {
               AcyMy.this.mediaPage.isCurrentShow = true;
               AcyMy.this.actionButton.setVisibility(Global.IsAndroid10() ? View.VISIBLE : View.GONE);
            } else {
               AcyMy.this.mediaPage.isCurrentShow = false;
               AcyMy.this.actionButton.setVisibility(View.VISIBLE);
            }

            // Only a visible player is notified. Leaving media while in normal screen calls
            // onHide, and landing on media calls onShow; any other combination makes no call.
            if (AcyMy.this.mediaPlayerView.getVisibility() == View.VISIBLE) {
               if (!isRTL()) {
                  if (position != 0 && AcyMy.this.mediaPlayerView.isNormalScreen()) {
                     AcyMy.this.mediaPage.onHide();
                     return;
                  } else if (position == 0) {
                     AcyMy.this.mediaPage.onShow();
                     return;
                  } else {
                     return;
                  }
               } else if (position != 2 && AcyMy.this.mediaPlayerView.isNormalScreen()) {
                  AcyMy.this.mediaPage.onHide();
                  return;
               } else if (position == 2) {
                  AcyMy.this.mediaPage.onShow();
                  return;
               } else {
                  return;
               }
            }
            return;

         }

         @Override
         public void onPageScrollStateChanged(int i) {
         }
      };

   /**
    * Resets all three tabs to rest and hides the action button, then jumps without animation to
    * the clicked tab's page and marks that tab selected.
    */
   private View.OnClickListener tabClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         AcyMy.this.actionButton.setVisibility(View.GONE);
         AcyMy.this.otherTab.setScaleX(1.0f);
         AcyMy.this.otherTab.setScaleY(1.0f);
         AcyMy.this.otherIconNormal.setImageAlpha(255);
         AcyMy.this.otherIconSelected.setImageAlpha(0);
         AcyMy.this.mediaTab.setScaleX(1.0f);
         AcyMy.this.mediaTab.setScaleY(1.0f);
         AcyMy.this.mediaIconNormal.setImageAlpha(255);
         AcyMy.this.mediaIconSelected.setImageAlpha(0);
         AcyMy.this.pictureTab.setScaleX(1.0f);
         AcyMy.this.pictureTab.setScaleY(1.0f);
         AcyMy.this.pictureIconNormal.setImageAlpha(255);
         AcyMy.this.pictureIconSelected.setImageAlpha(0);
         int id = v.getId();
         if (id == R.id.my_tab_media) {
            if (Global.IsAndroid10()) {
               AcyMy.this.actionButton.setVisibility(View.VISIBLE);
            }
            if (!isRTL()) {
               AcyMy.this.viewPager.setCurrentItem(0, false);
            } else {
               // ViewPager clamps an index past the last page to the last page, so 3 lands on page
               // 2, which is media in RTL.
               AcyMy.this.viewPager.setCurrentItem(3, false);
            }
            AcyMy.this.mediaTab.setScaleX(AcyMy.this.tabScaleFactor);
            AcyMy.this.mediaTab.setScaleY(AcyMy.this.tabScaleFactor);
            AcyMy.this.mediaIconNormal.setImageAlpha(0);
            AcyMy.this.mediaIconSelected.setImageAlpha(255);
            return;
         } else if (id == R.id.my_tab_picture) {
            AcyMy.this.actionButton.setVisibility(View.VISIBLE);
            // Picture is index 1 in both directions, so it has no RTL branch.
            AcyMy.this.viewPager.setCurrentItem(1, false);
            AcyMy.this.pictureTab.setScaleX(AcyMy.this.tabScaleFactor);
            AcyMy.this.pictureTab.setScaleY(AcyMy.this.tabScaleFactor);
            AcyMy.this.pictureIconNormal.setImageAlpha(0);
            AcyMy.this.pictureIconSelected.setImageAlpha(255);
            return;
         } else if (id == R.id.my_tab_other) {
            AcyMy.this.actionButton.setVisibility(View.VISIBLE);
            
            if (!isRTL()) {
               AcyMy.this.viewPager.setCurrentItem(2, false);
            } else {
               AcyMy.this.viewPager.setCurrentItem(0, false);
            }
            AcyMy.this.otherTab.setScaleX(AcyMy.this.tabScaleFactor);
            AcyMy.this.otherTab.setScaleY(AcyMy.this.tabScaleFactor);
            AcyMy.this.otherIconNormal.setImageAlpha(0);
            AcyMy.this.otherIconSelected.setImageAlpha(255);
            return;
         } else {
            return;
         }
      }
   };

    /**
     * Receives replies on the download command channel. Responses with an empty action, arriving
     * while the activity is finishing or destroyed, or arriving before setup are discarded.
     * update_dl messages carry one entity, routed by type to the media page (101, 102) or the
     * other page (106); other types are ignored. get_list messages carry a whole list for one
     * page.
     */
    private ClientIPC.Proxy messageListener = new ClientIPC.Proxy() {
        @Override
        public void onResponse(int msgWhat, String msgAction, byte[] msgValue) {
            if (!TextUtils.isEmpty(msgAction)) {
                if (AcyMy.this.isFinishing() || AcyMy.this.isDestroyed()) {
                    CL.CLOGI("AcyMy onResponse: Activity is finishing or destroyed, ignoring callback");
                    return;
                }
                if (!AcyMy.this.ready || AcyMy.this.mediaPage == null || AcyMy.this.otherPage == null) {
                    CL.CLOGI("AcyMy onResponse: UI components not initialized yet, ignoring callback");
                    return;
                }
                if (msgAction.startsWith("update_dl:")) {
                    // Keeps the text after the first colon; for "update_dl:abc" the page receives
                    // "abc" together with the entity.
                    String s = msgAction.substring(msgAction.indexOf(':') + 1);
                    DLEntity dLEntity = DLEntity.Parse(msgValue);

                    if (dLEntity == null) {
                        CL.CLOGI("AcyMy onResponse: DLEntity.Parse returned null for update_dl, msg=" + s);
                        return;
                    }

                    switch (dLEntity.type) {
                    case 101:
                    case 102:
                        if (AcyMy.this.mediaPage != null) {
                            CL.CLOGI("[FG-DL] 🚀 entity.state = " + dLEntity.state+ "act = " + msgAction);
                            AcyMy.this.mediaPage.updateDownloadItem(dLEntity, s);
                        }
                        break;
                    case 106:
                        if (AcyMy.this.otherPage != null) {
                            CL.CLOGI("[FG-DL] 🚀 entity.state = " + dLEntity.state+ "act = " + msgAction);
                            AcyMy.this.otherPage.updateDownloadItem(dLEntity, s);
                        }
                        break;
                        }
                        return;

                } else if (msgValue != null && msgAction.startsWith("get_list:")) {
                    // "get_list:media" gives "media". This matches the request strings sent from
                    // the adapter's c() and a().
                    String s2 = msgAction.substring(msgAction.indexOf(':') + 1);

                  if (s2.equals("media")) {
                     if (AcyMy.this.mediaPage != null) {
                        AcyMy.this.mediaPage.setDownloadData(DLEntity.ParseArrayList(msgValue));
                     }
                  } else if (s2.equals("other")) {
                     if (AcyMy.this.otherPage != null) {
                        AcyMy.this.otherPage.setDownloadData(DLEntity.ParseArrayList(msgValue));
                     }
                  }
               }
            }
         }
    };

   /**
    * Main-looper handler used to defer setup in onCreate and to delay the tip dialog.
    */
   private Handler mainHandler = new Handler(Looper.getMainLooper());

  
   
   /**
    * Serves the three page views created in setupMediaPlayer rather than building new ones. c()
    * and a() also request their page's download list each time they are called; b() sends nothing.
    */
   private class MainPagerAdapter extends PagerAdapter {
      private MyMedia c() {
         ClientIPC.Request(Global.CMD_DOWNLOAD, "get_list:media", null);
         return AcyMy.this.mediaPage;
      }

      private MyPicture b() {
         return AcyMy.this.picturePage;
      }

      private MyOther a() {
         ClientIPC.Request(Global.CMD_DOWNLOAD, "get_list:other", null);
         return AcyMy.this.otherPage;
      }

      @Override
      public int getCount() {
         return 3;
      }

      @Override
      public boolean isViewFromObject(View view, Object obj) {
         // Each page is both the view and its key object, so identity comparison is enough.
         return view == obj;
      }

      @Override
      public Object instantiateItem(ViewGroup vg, int index) {
         View view;
         // LTR maps 0, 1, 2 to media, picture, other. RTL maps 2 to media and 1 to picture, and
         // any other index falls to other.
         if (!AcyMy.this.isRTL()) {
            if (index == 0) {
               view = c();
            } else if (index == 1) {
               view = b();
            } else {
               view = a();
            }
            vg.addView(view);
            return view;
         } else if (index == 2) {
            view = c();
         } else if (index == 1) {
            view = b();
         } else {
            view = a();
         }
         vg.addView(view);
         return view;
      }
   }
   
   /**
    * Returns true when GetNetWorkState reports 0, after showing a toast; true means there is no
    * network, so callers should not start the download.
    */
   public static boolean CheckNetworkBeforeDownload(Context context) {
      boolean noNetwork = CL.GetNetWorkState(context) == 0;
      if (noNetwork) {
         ToastUtil.show2(context, context.getString(R.string.str_download_network_none_tips), true);
      }
      return noNetwork;
   }

   /**
    * Plays the exit animation while hiding the bar, and undoes the setStop(true) applied by
    * showMenuBar.
    */
   public void hideMenuBar() {
      menuBar.startAnimation(menuExitAnimation);
      menuBar.setVisibility(View.GONE);
      viewPager.setStop(false);
   }

   /**
    * The HUD is created on the first call, non-cancellable and using the static activity as
    * context, and is reused afterwards. onResume dismisses it, so the spinner shown from onCreate
    * lasts until the first resume.
    */
   public void showProgress() {
      if (this.progressHud == null) {
         this.progressHud = KProgressHUD.create(activity)
               .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
         this.progressHud.setCancellable(false);
      }
      if (this.progressHud != null) {
         this.progressHud.show();
      }
   }

   public void hideProgress() {
      if (this.progressHud != null) {
         this.progressHud.dismiss();
      }
   }


   /**
    * Copies binding views into fields; every other method relies on these, so this must run before
    * setup, theming or banner updates.
    */
   protected void bindViews(LayoutMyBinding binding) {
      this.container = binding.root;

      this.backButton = binding.myBack;
      this.actionButton = binding.myMenu;
      this.menuBar = binding.headLayer;
      
      this.bannerContainer = binding.myBottomBar;
      
      this.mediaTab = binding.myTabMedia;
      this.pictureTab = binding.myTabPicture;
      this.otherTab = binding.myTabOther;
      
      this.mediaIconNormal = binding.myTabMedia1;
      this.mediaIconSelected = binding.myTabMedia2;
      this.pictureIconNormal = binding.myTabPicture1;
      this.pictureIconSelected = binding.myTabPicture2;
      this.otherIconNormal = binding.myTabOther1;
      this.otherIconSelected = binding.myTabOther2;
      this.contentBackground = binding.headDiv;
      this.tabIndicator = binding.myIndicate;
      this.viewPager = binding.viewpager;
      this.resourceBannerBar = binding.myBottomBarParent;


   }

   
      /**
       * Called from the setup in onCreate and from updateListener. With the switch on and the bar
       * hidden, it shows the bar, raises the pager's bottom margin by the bar height, tells the
       * player about the bar, clamps a floating player, and creates the banner once. With the
       * switch on and the bar already visible, nothing changes. With the switch off, the bar is
       * hidden and all margins return to 0.
       */
      private void updateResourceBanner() {
      if (UpdateClient.Share().getResourceBannerSwitch()) {
         if (this.resourceBannerBar.getVisibility() != View.VISIBLE) {
            this.resourceBannerBar.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.viewPager.getLayoutParams();
            int bottomBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.resource_bottom_bar_height);
            layoutParams.bottomMargin = bottomBarHeight;
            this.viewPager.setLayoutParams(layoutParams);
            if (mediaPlayerView != null) {
               mediaPlayerView.setTopBottomBarHeight(0, bottomBarHeight);
            }
            // Keep the floating player inside the area above the banner bar.
            if (mediaPlayerView != null && mediaPlayerView.getVisibility() == View.VISIBLE && mediaPlayerView.isSmallScreen()) {
               float currentX = mediaPlayerView.getX();
               float currentY = mediaPlayerView.getY();
               float containerWidth = container.getWidth();
               float containerHeight = container.getHeight();
               // Example with a 1080x1920 container, a 150 px bar and a 400x300 player at (800,
               // 1700): X exceeds the right edge and becomes 680, and Y exceeds 1770 and becomes
               // 1470. Negative coordinates are set to 0.
               float targetX = currentX < 0 ? 0 : (currentX + mediaPlayerView.getWidth() > containerWidth ? containerWidth - mediaPlayerView.getWidth() : currentX);
               float targetY = currentY < 0 ? 0 : (currentY + mediaPlayerView.getHeight() > containerHeight - bottomBarHeight ? containerHeight - bottomBarHeight - mediaPlayerView.getHeight() : currentY);
               mediaPlayerView.setX(targetX);
               mediaPlayerView.setY(targetY);
            }

            if (bannerAd == null) {
               // Only the first call creates the banner. If the loader returns null, the bar and
               // margins are reverted to the no-banner layout.
               bannerAd = GoogleAdmob.GetResourceBanner(activity, this);
               if (bannerAd != null) {
                  bannerContainer.addView(bannerAd, CL.GetFLLP(
                     ViewGroup.LayoutParams.MATCH_PARENT,
                     ViewGroup.LayoutParams.WRAP_CONTENT,
                     Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                     0, 0, 0, 0
                  ));
               } else {
                  resourceBannerBar.setVisibility(View.GONE);
                  FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
                  layoutParams2.bottomMargin = 0;
                  viewPager.setLayoutParams(layoutParams2);
                  if (mediaPlayerView != null) {
                     mediaPlayerView.setTopBottomBarHeight(0, 0);
                  }
               }
            }
         }
      } else {
         resourceBannerBar.setVisibility(View.GONE);
         FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.viewPager.getLayoutParams();
         layoutParams.bottomMargin = 0;
         this.viewPager.setLayoutParams(layoutParams);
         if (mediaPlayerView != null) {
            mediaPlayerView.setTopBottomBarHeight(0, 0);
         }
      }
   }
   

   /**
    * Reads the saved theme on each call and applies its colors and button backgrounds to the root,
    * header and buttons.
    */
   public void applyTheme() {
      ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
      this.container.setBackgroundColor(style.backgroundColor);
      this.menuBar.setBackgroundColor(style.backgroundColor);
      this.contentBackground.setBackgroundColor(style.surfaceColor);
      this.backButton.setBackgroundResource(style.dialogButtonBackground);
      this.actionButton.setBackgroundResource(style.dialogButtonBackground);
   }

   /**
    * Banner-loader callback: it makes the bar visible and attaches bannerAd to the banner
    * container.
    */
   @Override
   public void AdLoaded() {
      resourceBannerBar.setVisibility(View.VISIBLE);

      bannerContainer.addView(bannerAd, CL.GetFLLP(
         ViewGroup.LayoutParams.MATCH_PARENT,
         ViewGroup.LayoutParams.WRAP_CONTENT,
         Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
         0,0,0,0
         ));
   }

   @Override
   public void AdLoadError(LoadAdError error) {
   }

   /**
    * super.finish() runs first, then the shared player is settled. With Render.closeOnExit set, an
    * unreleased player is released and, once isRelease() reports true, the paused item is cleared.
    * Otherwise the current position is saved to Render.playerPuasePosition before release.
    */
   @Override
   public void finish() {
      super.finish();
      if (!Manager.ShareOne().isRelease() && Render.closeOnExit) {
         Manager.ShareOne().release();
      }
      if (Manager.ShareOne().isRelease()) {
         Render.playerPauseItem = null;
      }
      if (!Manager.ShareOne().isRelease()) {
         Render.playerPuasePosition = Manager.ShareOne().getCurrentPosition();
         Manager.ShareOne().release();
      }
   }

   /**
    * Hiding the header menu does not consume the press. Next, the picture and other pages may
    * consume it, then a fullscreen player leaves fullscreen; only when none of these applies does
    * default back handling run.
    */
   @Override
   public void onBackPressed() {
      if (menuBar.getVisibility() == View.VISIBLE) {
         hideMenuBar();
      }
      if (picturePage.onBack()) {
         return;
      }
      if (otherPage.onBack()) {
         return;
      }
      if (mediaPlayerView != null && mediaPlayerView.getVisibility() == View.VISIBLE && mediaPlayerView.isFullScreen()) {
         mediaPlayerView.triggerFullScreen();
         return;
      }
      super.onBackPressed();
   }

   /**
    * Sets the static activity reference before anything else uses it, and posts the heavier setup
    * so it runs on a later main-loop turn while the spinner is visible.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      activity = this;
      LayoutMyBinding binding = LayoutMyBinding.inflate(getLayoutInflater());
      setContentView(binding.getRoot());
      bindViews(binding);
      showProgress();
      mainHandler.post(new Runnable() {


         @Override
         public void run() {


            setupMediaPlayer();
            updateResourceBanner();
            applyTheme();

            // IPC registration and update-listener registration run off the main thread; any
            // exception is only logged. The tip dialog is posted back to the UI with a 30 ms delay
            // on Android 10 while the tip status is still 0.
            new Thread(() -> {
               try {
                  ClientIPC.RegisterProxy(Global.CMD_DOWNLOAD, messageListener);
                  updateListener.register();

                  runOnUiThread(() -> {
                     if (Global.IsAndroid10() && Settings.GetFirstTipStatus() == 0) {
                        mainHandler.postDelayed(() -> showExportTipDialog(), 30);
                     }
                  });
               } catch (Exception e) {
                  Log.e("AcyMy", "onCreate background init error", e);
               }
            }).start();

            // The nav-bar menu is disabled only when there is no pending update and the live menu
            // is off; the download menu is disabled unconditionally.
            if (!UpdateClient.Share().isHaveUpdate() && !MenuStateBroadcaster.isLiveMenuEnabled()) {
               MenuStateBroadcaster.setNavBarMenuEnabled(activity, false);
            }
            MenuStateBroadcaster.setDownloadMenuEnabled(activity, false);
            
         }
      });


   }


   /**
    * ready is cleared before the pages are torn down, so any responses still arriving are dropped;
    * afterwards the pages and banner are destroyed, the proxy is unregistered and the shared
    * player is released.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      updateListener.unregister();

      this.ready = false;
      if (this.mediaPage != null) {
         this.mediaPage.onDestroy();
      }
      if (this.picturePage != null) {
         this.picturePage.onDestroy();
      }
      if (this.otherPage != null) {
         this.otherPage.onDestroy();
      }
      if (this.bannerAd != null) {
         this.bannerAd.destroy();
      }
      ClientIPC.UnregisterProxy(Global.CMD_DOWNLOAD, this.messageListener);


      Manager.ShareOne().release();

   }


   /**
    * The player is paused unless background play is enabled; the banner is paused in every case.
    */
   @Override
   protected void onPause() {
      super.onPause();
      if (mediaPlayerView != null && !Settings.GetBackgroundPlayStatus()) {
         mediaPlayerView.onActivityPause();
      }
      if (bannerAd != null) {
         bannerAd.pause();
      }
   }

   /**
    * Before Android 10, a missing storage write permission finishes the activity. Otherwise the
    * player and banner resume and the spinner from onCreate is dismissed.
    */
   @Override
   protected void onResume() {
      super.onResume();
      if (!Global.IsAndroid10() && !this.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
         finish();
      }
      if (mediaPlayerView != null) {
         mediaPlayerView.onActivityResume();
      }
      if (bannerAd != null) {
         bannerAd.resume();
      }
      hideProgress();      
   }

   /**
    * A null view is ignored. Otherwise the header's contents are replaced with the given view, the
    * enter animation plays, and setStop(true) is applied until hideMenuBar undoes it.
    */
   public void showMenuBar(View view) {
      if (view == null) {
         return;
      }
      menuBar.removeAllViews();
      menuBar.addView(view);
      menuBar.setVisibility(View.VISIBLE);
      menuBar.startAnimation(menuEnterAnimation);
      viewPager.setStop(true);
   }
}
