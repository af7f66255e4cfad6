/*
 * Packs a view's fields into bytes through CallResult.encode and rebuilds a ViewEntity from
 * CallResult.decode output.
 */
package app.sniff;

import android.text.TextUtils;

import app.codec.CallResult;

public class ViewEntity {
	public String viewCode;
	public String tag;
	
	public String url;
	public String title;
	public String category;
	
	
	public static byte[] encode(String viewCode, String tag, String url, String title){
	    byte[] data = null;
	    // A null or empty viewCode gives null without encoding.
	    if(!TextUtils.isEmpty(viewCode)) {
            data = CallResult.encode(viewCode, tag, url, title);
        }
	    return data;
	}
	
	public static ViewEntity decode(byte[] data){
	    ViewEntity entity = null;
	    if(data != null) {
            Object[] objs = CallResult.decode(data);
            if(objs != null) {
                entity = new ViewEntity();
                // Elements are read by position 0 to 3 as url, title, category and tag; viewCode
                // is not restored and stays null.
                entity.url = (String)objs[0];
                entity.title = (String)objs[1];
                entity.category = (String)objs[2];
                entity.tag = (String)objs[3];
            }
        }
	    return entity;
	}
	
	public String toString(){
	    return "viewCode:" + viewCode + " url:" + url + " title:" + title;
	}
}
