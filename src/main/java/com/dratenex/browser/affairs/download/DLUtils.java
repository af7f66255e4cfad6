/*
 * Builds identifiers by MD5-hashing the decimal concatenation of the given values through
 * CommonUtil.stringMd5.
 */
package com.dratenex.browser.affairs.download;

import android.text.TextUtils;

import app.util.CommonUtil;

public class DLUtils {
/**
 * 根据Length和Date生成文件验证码
 *  */
	public static String CreateFileIdent(long length, long date) {
		// For length 2048 and date 17 the hashed text is "204817".
		return CommonUtil.stringMd5(""+length+date);
	}
	public static String CreateIdent(int id, int type, String name, String url, long date) {
		if(TextUtils.isEmpty(url))
			return null;
		return CommonUtil.stringMd5(""+id+type+name+url+date);
	}
}
