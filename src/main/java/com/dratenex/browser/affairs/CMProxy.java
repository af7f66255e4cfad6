package com.dratenex.browser.affairs;

import android.text.TextUtils;

import d6.EventBus;

import j6.StoragePaths;

import nh.CallResult;

/**
 * Keeps StoragePaths.mobileDownloadAllowed in step with the "mobile_download2" message on
 * EventBus.
 */
public class CMProxy implements EventBus.MessageListener {

    private static CMProxy Self;

    private CMProxy() {
    }

    /**
     * Lazy singleton without locking; two threads calling at once may each build an instance.
     */
    public static CMProxy Share() {
        if (Self == null) {
            Self = new CMProxy();
        }
        return Self;
    }

    public static void SendDisableMobileDownloadHint() {
        StoragePaths.mobileDownloadAllowed = false;
        // The local flag is set before sending, so this process sees false at once, whatever the
        // delivery delay.
        EventBus.sendMessage(1003, "mobile_download2", CallResult.encode(false));
    }

    @Override
    public void onResponse(int request, String messageId, byte[] hit) {
        if (!TextUtils.isEmpty(messageId)) {
            if (messageId.equals("mobile_download2")) {
                Object[] p = CallResult.decode(hit);
                // Payload is expected to decode with a Boolean first element, as encoded by
                // SendDisableMobileDownloadHint.
                StoragePaths.mobileDownloadAllowed = (Boolean) p[0];
            }
        }
    }
}
