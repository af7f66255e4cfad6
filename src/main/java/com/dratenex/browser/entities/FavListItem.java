/*
 * List row wrapping either a favorite or a folder, chosen by type, plus selection state.
 */
package com.dratenex.browser.entities;

public class FavListItem {
	public static final int TYPE_FAV=0;
	public static final int TYPE_DIR=1;
	
	public int type=0;
	public FavDir dir = null;
	public Favorite fav = null;
	public boolean uiSelected =false;
}
