/*
 * Record holding a search entry's url, title, id and thumbnail.
 */
package com.dratenex.browser.entities;

public class SearchEntity {
	public String url;
	public String title;
	public int id;
	public String thumb;
}
