package com.dratenex.browser.affairs.sniffer;

import android.text.TextUtils;

import belderio.clipc.IPCParamsTool;

public class SnifferEntity {
	
	/**
	 * viewCode: identifies the view this entity belongs to.
	 */
	public String viewCode;
	/**
	 * url: The video url.
	 */
	public String url;
	/**
	 * title: the title/name of this video. 
	 */
	public String title;
	/**
	 * referer: the referer. 
	 */
	public String referer;
	/**
	 * originUrl: The original video url.
	 */
	public String originUrl;
	
	@Override
	public String toString() {
		return "viewCode:" + viewCode + " url:" + url + " title:" + title;
	}
	
	/**
	 * Serializes the four fields in the order url, title, referer, originUrl, which ParseEntity
	 * reads back by position. viewCode is never included. Returns null without building bytes when
	 * url is null or empty.
	 */
	public static byte[] AssembleEntity(String url, String title, String referer, String originUrl) {
		if(TextUtils.isEmpty(url)) return null;
		
		return IPCParamsTool.AssembleParams( url,  title,  referer,  originUrl);
	}
	
	/**
	 * Fills fields from positional indices 0 to 3, so the order must match AssembleEntity. Returns
	 * null for null input or when ParseParams yields null.
	 */
	public static SnifferEntity ParseEntity(byte[] b) {
		if(b != null) {
			Object[] o = IPCParamsTool.ParseParams(b);
			if(o != null) {
				SnifferEntity ent = new SnifferEntity();
				ent.url = (String) o[0];
				ent.title = (String) o[1];
				ent.referer = (String) o[2];
				ent.originUrl = (String) o[3];
				
				return ent;
			}
		}
		
		return null;
	}
	
}
