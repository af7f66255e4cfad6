package com.dratenex.browser.affairs;

import android.text.TextUtils;

import bus.EventBus2;

import app.sniff.SniffManager;

import storage.StoragePaths;

import codec.CallResult;

/**
 * Process-wide singleton that applies bus queries and requests to shared storage settings and the
 * sniff configuration.
 */
public class SMProxy implements EventBus2.MessageListener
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
        if (!TextUtils.isEmpty(tag))
        {
            if (tag.equals("user_agent"))
            {
                Object[] arr = CallResult.decode(erased);
                // The first decoded element must be a String, or the cast throws.
                StoragePaths.userAgent = (String) arr[0];
            }
            else if (tag.equals("mobile_download"))
            {
                // The first decoded element must be a Boolean, or the cast throws.
                StoragePaths.mobileDownload = (Boolean) CallResult.decode(erased)[0];
            }
            else if(tag.equals("mobile_download2"))
            {
                StoragePaths.mobileDownload2 = (Boolean) CallResult.decode(erased)[0];
            }
            else if(tag.equals("m3u8_merge"))
            {
                StoragePaths.m3u8Merge = (Boolean) CallResult.decode(erased)[0];
            }
        }

        return new byte[]{};
    }

    @Override
    public void onRequest(EventBus2.BusMessage message)
    {
        if (message == null)
            return;

        // A "update" message passes the raw data to the sniff manager; "custom_path" decodes it
        // and takes the first element as the path. Other actions are ignored.
        if (TextUtils.equals(message.action, "update"))
        {
            SniffManager.getInstance().parseConfig(message.data);
        }else if(TextUtils.equals(message.action, "custom_path"))
        {
            Object[] arr = CallResult.decode(message.data);
            StoragePaths.setCustomPath((String) arr[0]);
        }
    }

    @Override
    public void onDestroy()
    {

    }

    /**
     * Lazily creates the single instance without synchronisation, so the first call should come
     * from one thread.
     */
    public static SMProxy Share()
    {
        if (Self == null)
            Self = new SMProxy();

        return Self;
    }

}
