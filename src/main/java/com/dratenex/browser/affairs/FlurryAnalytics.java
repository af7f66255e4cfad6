/*
 * Entry points for reporting app events to analytics. Every method here has an empty body, so each
 * call returns without doing anything. This covers setup, activity start and end, and the
 * evaluate, update, playback, quick, share, theme, guide, JavaScript and download events.
 */
package com.dratenex.browser.affairs;

import android.content.Context;

import java.util.HashMap;

public class FlurryAnalytics {

    /**
     * String constants for content type labels; none of the methods here reads them.
     */
    public static final String TypeURL = "url";
    public static final String TypeHistory = "history";
    public static final String TypeFavorite = "favorite";
    public static final String TypeVideo = "video";
    public static final String TypePicture = "picture";
    public static final String TypeMusic = "music";
    public static final String TypeOther = "other";
    public static final String TypeLion = "lion";


    public static void Init(Context context) {
    }

    public static void OnActivityStart(Context context) {
    }

    public static void OnActivityEnd(Context context) {
    }

    public static void OnEvent(String event, HashMap<String, String> params) {
    }

    public static void OnEvent(String event) {
    }

    /**
     * EvaluateHelper calls this, or OnEvaluateServer, once the user returns from the market page.
     */
    public static void OnEvaluate() {
    }

    public static void OnForceUpdate() {
    }

    public static void OnUpdate() {
    }

    public static void OnPlayResource() {
    }

    public static void OnPlayOnline() {
    }

    public static void OnSmallPlay() {
    }

    public static void OnFullPlay() {
    }

    public static void OnQuick(String type) {
    }

    public static void OnShare(String type) {
    }

    public static void OnUseHalfTheme() {
    }

    public static void OnUseDefaultTheme() {
    }

    public static void OnEnterLivePlayer() {
    }

    public static void OnGuideNovice() {
    }


    public static void OnGuideNoviceSetting() {
    }


    public static void OnEvaluateServer() {
    }

    public static void OnDisableJs() {
    }

    public static void OnDownload(String sourcesUrl, String downloadUrl) {
    }

    public static void OnEnterLivePlayer1() {
    }

    public static void OnEnterLivePlayer2() {
    }
}
