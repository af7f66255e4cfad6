/*
 * History record holding page title, URL, timestamp, thumbnail, day and count.
 */
package com.dratenex.browser.entities;

public class History {
	public int id;
	public long day;
	public int count;
	
	public String title;
	public String url;
	public String timestamp;
	public String thumb;
}
