package com.dratenex.browser.affairs;

import android.text.TextUtils;

import com.dratenex.browser.affairs.ipc.ClientIPC;

import com.dratenex.browser.primary.Global;

import belderio.clipc.IPCParamsTool;

/**
 * Keeps Global.MobileDownloadHint in step with the "mobile_download2" message on ClientIPC.
 */
public class CMProxy implements ClientIPC.Proxy {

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
        Global.MobileDownloadHint = false;
        // The local flag is set before sending, so this process sees false at once, whatever the
        // delivery delay. A query, because SMProxy takes "mobile_download2" in onQuery.
        ClientIPC.Query(Global.CMD_MSG, "mobile_download2", IPCParamsTool.AssembleParams(false));
    }

    @Override
    public void onResponse(int request, String messageId, byte[] hit) {
        if (!TextUtils.isEmpty(messageId)) {
            if (messageId.equals("mobile_download2")) {
                Object[] p = IPCParamsTool.ParseParams(hit);
                // Payload is expected to decode with a Boolean first element, as encoded by
                // SendDisableMobileDownloadHint.
                Global.MobileDownloadHint = (Boolean) p[0];
            }
        }
    }
}
