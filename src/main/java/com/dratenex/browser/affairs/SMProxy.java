/*
 * Handles ServerIPC calls that carry settings into Global fields or to the sniffer server, through
 * one shared instance. onQuery and onRequest decode the byte payload with IPCParamsTool where
 * needed and use only its first element, while onEvent and onDestroy do nothing.
 */
package com.dratenex.browser.affairs;

import android.text.TextUtils;

import com.dratenex.browser.affairs.ipc.ServerIPC;

import com.dratenex.browser.affairs.sniffer.SnifferServer;

import com.dratenex.browser.primary.Global;

import belderio.clipc.IPCParamsTool;

public class SMProxy implements ServerIPC.Proxy
{
    private SMProxy()
    {

    }

    private static SMProxy Self = null;

    @Override
    public void onEvent(int from)
    {

    }

    @Override
    public byte[] onQuery(int from, String tag, byte[] erased)
    {
        // Each known tag writes the first decoded value into one Global field; an empty or unknown
        // tag changes nothing. The value's runtime type must match the cast, or a
        // ClassCastException is thrown.
        if (!TextUtils.isEmpty(tag))
        {
            if (tag.equals("user_agent"))
            {
                Object[] arr = IPCParamsTool.ParseParams(erased);
                Global.UaAndroid = (String) arr[0];
            }
            else if (tag.equals("mobile_download"))
            {
                Global.MobileDownloadSwitch = (Boolean) IPCParamsTool.ParseParams(erased)[0];
            }
            else if(tag.equals("mobile_download2"))
            {
                Global.MobileDownloadHint = (Boolean) IPCParamsTool.ParseParams(erased)[0];
            }
            else if(tag.equals("m3u8_merge"))
            {
                Global.MobileAdvancedMerge = (Boolean) IPCParamsTool.ParseParams(erased)[0];
            }
        }

        // An empty array is returned for every tag, so callers get no data back.
        return new byte[]{};
    }

    @Override
    public void onRequest(ServerIPC.RequestInfo message)
    {
        if (message == null)
            return;

        // A "update" message passes the raw data to the sniffer server; "custom_path" decodes it
        // and takes the first element as the path. Other actions are ignored.
        if (TextUtils.equals(message.act, "update"))
        {
            SnifferServer.Share().updateFilterSwitch(message.data);
        }else if(TextUtils.equals(message.act, "custom_path"))
        {
            Object[] arr = IPCParamsTool.ParseParams(message.data);
            Global.CommonInitPath((String) arr[0]);
        }
    }

    @Override
    public void onDestroy()
    {

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static SMProxy Share()
    {
        if (Self == null)
            Self = new SMProxy();

        return Self;
    }

}
