/*
 * Stored bookmark record with title, URL, thumbnail, folder and position.
 */
package com.dratenex.browser.entities;

public class Favorite {
	public int id;
	public String title;
	public String url;
	public String thumb;
	public long dir;
	public int index;
}
