package com.dratenex.browser.entities;

import android.content.Context;

import com.dratenex.browser.R;

/**
 * Favorite folder (favdir row); count is the number of favorites in it.
 */
public class FavDir {
	public int id;
	public String name;
	public int sequence;
	public int count;

	/**
	 * The top level, which has no favdir row: favorites in it have dir 0.
	 */
	public static FavDir GetDefaultDir(Context cc) {
		// sequence and count stay 0 for the top level.
		FavDir dir = new FavDir();
		dir.id = 0;
		dir.name = cc.getString(R.string.default_folder);
		return dir;
	}
}
