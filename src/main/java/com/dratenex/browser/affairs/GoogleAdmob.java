package com.dratenex.browser.affairs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dratenex.browser.affairs.sniffer.SnifferResultEntity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import belderio.CL;
import belderio.CLCB;

/**
 * The app's wrapper over Google Mobile Ads: the rewarded, rewarded-interstitial and interstitial
 * ads that unlock the speed download and live recording, the resource banner of AcyMy and the
 * native ad under the quick-start tiles.
 * <p>
 * The SDK here is a stand-in (stubs/com/google/android/gms/ads) that never has an ad. So every
 * load ends in failure: the ad fields stay null, the failed flags are set, and the callbacks the
 * callers registered hear of it on the main thread, after the load call has returned, as the SDK
 * would report. The callers then take their "no ad" paths.
 */
public class GoogleAdmob
{
    /** Flag of onCBShowedFullScreen/onCBDismissedFullScreen for the rewarded ad. */
    public static final int AD_FULL_SCREEN_DISMISSED = 1;
    /** Flag of onCBShowedFullScreen/onCBDismissedFullScreen for the rewarded interstitial ad. */
    public static final int AD_REWARD_INITERTITIAL_FULL_SCREEN_DISMISSED = 2;

    /** The SDK's "no fill" error code (AdRequest.ERROR_CODE_NO_FILL). */
    private static final int ERROR_NO_FILL = 3;
    /**
     * Message carried by every load error reported from this class.
     */
    private static final String ERROR_MSG = "No ad: Google Mobile Ads is not part of this build";

    public static RewardedAd rewardedAd = null;
    public static RewardedInterstitialAd rewardInterstitialAd = null;
    public static InterstitialAd interstitialAd = null;
    public static boolean rewardedAdLoadFailed = false;
    public static boolean rewardedInterstitialAdLoadFailed = false;
    /** The download entity parked by DialogDLSelector while its rewarded ad shows. */
    public static SnifferResultEntity cur_entity = null;

    /**
     * Single receiver: setCB replaces the previous one and null silences the reports.
     */
    private static CLCB.CBADTF cb = null;
    /**
     * Posting to the main looper runs callbacks on the main thread, and only after the current
     * call has returned, even when called from the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The rewarded ad of LoadRewardMulti. */
    private RewardedAd reward = null;

    public interface CallBackLoaded
    {
        void AdLoaded();
        void AdLoadError(LoadAdError error);
    }

    public interface NativeEventer
    {
        void onAdded(View view);
    }

    /** The receiver of load and full-screen events of LoadReward and LoadRewardInterstitial. */
    public static void setCB(CLCB.CBADTF callback)
    {
        cb = callback;
    }

    public static void LoadReward(Activity activity)
    {
        // The field is cleared and the flag set before the report is posted, so the callback
        // already sees them.
        rewardedAd = null;
        rewardedAdLoadFailed = true;
        ReportLoadFail("reward");
    }

    public static void LoadRewardInterstitial(Activity activity)
    {
        rewardInterstitialAd = null;
        rewardedInterstitialAdLoadFailed = true;
        ReportLoadFail("reward interstitial");
    }

    /**
     * Returns the banner view to place, or null when there is none; here always null, and
     * loaded.AdLoadError follows.
     */
    public static AdView GetResourceBanner(Activity activity, CallBackLoaded loaded)
    {
        LoadAdError error = NoFill();
        CL.CLOGI("GoogleAdmob banner: " + error.getMessage());
        if (loaded != null) {
            // Posted, not called, so the caller gets the null return before AdLoadError runs.
            mainHandler.post(() -> loaded.AdLoadError(error));
        }
        return null;
    }

    /**
     * Puts a native ad into container and hands its view to eventer.onAdded. With no ad, the
     * container stays empty and onAdded is not called.
     */
    public static void Get_Native_Ad(Activity activity, FrameLayout container, NativeEventer eventer)
    {
        // No view is added and eventer is never called.
        CL.CLOGI("GoogleAdmob native: " + ERROR_MSG);
    }

    /** Loads a rewarded ad for this instance; the result goes to callback with identify. */
    public void LoadRewardMulti(Activity activity, CLCB.CBIDENTIFY<Integer> callback, Integer identify)
    {
        // Per-instance, so several loads can run side by side without touching the static ads.
        reward = null;
        LoadAdError error = NoFill();
        CL.CLOGI("GoogleAdmob reward multi: " + error.getMessage());
        if (callback != null) {
            // identify is handed back so the caller can tell which of its loads failed.
            mainHandler.post(() -> callback.onCBFail(identify, error.getCode(), error.getMessage()));
        }
    }

    public RewardedAd getReward()
    {
        return reward;
    }

    public void setReward(RewardedAd ad)
    {
        reward = ad;
    }

    private static LoadAdError NoFill()
    {
        // Code 3 is the SDK's no-fill code.
        return new LoadAdError(ERROR_NO_FILL, ERROR_MSG);
    }

    private static void ReportLoadFail(String kind)
    {
        LoadAdError error = NoFill();
        CL.CLOGI("GoogleAdmob " + kind + ": " + error.getMessage());
        // The receiver is taken now; a setCB before the post runs does not redirect this report.
        CLCB.CBADTF target = cb;
        if (target != null) {
            mainHandler.post(() -> target.onCBADLoadFail(error.getCode(), error.getMessage()));
        }
    }
}
