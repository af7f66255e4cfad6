/*
 * Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK, not available
 * here): the error an ad load reports. GoogleAdmob builds one for every load, since no ad loads.
 */
package com.google.android.gms.ads;

/**
 * This stub is not an AdError subclass, unlike the SDK's LoadAdError.
 */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
