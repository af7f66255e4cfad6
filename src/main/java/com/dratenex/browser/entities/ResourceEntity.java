/*
 * Download-list row wrapping a DLEntity with a selection flag. Type codes come in pairs for each
 * category, DLING and FILE: 1/2 video, 11/12 music, 21/22 other.
 */
package com.dratenex.browser.entities;

import com.dratenex.browser.affairs.download.DLEntity;

public class ResourceEntity {
	public static final int TYPE_VIDEO_DLING =1;
	public static final int TYPE_VIDEO_FILE =2;
	
	public static final int TYPE_MUSIC_DLING =11;
	public static final int TYPE_MUSIC_FILE =12;
	
	public static final int TYPE_OTHER_DLING =21;
	public static final int TYPE_OTHER_FILE =22;
	
	public int type =0;
	public DLEntity data = null;
	public boolean uiSelected =false;
}
