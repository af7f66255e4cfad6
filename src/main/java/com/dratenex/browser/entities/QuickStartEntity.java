/*
 * Quick-start entry with title, url, thumb, resPaht and two index fields.
 */
package com.dratenex.browser.entities;

public class QuickStartEntity {
	public int id;
	public String title,url,thumb,resPaht;
	public int index,movedIndex;
}
