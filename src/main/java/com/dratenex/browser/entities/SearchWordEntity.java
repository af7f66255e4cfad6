/*
 * Record pairing an id with a stored search word.
 */
package com.dratenex.browser.entities;

public class SearchWordEntity {
	public int id;
	public String word;
}
