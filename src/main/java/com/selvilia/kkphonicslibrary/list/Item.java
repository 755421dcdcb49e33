/*
 * Common type for sectioned-list rows, telling headers from entries and giving each row's section
 * index.
 */
package com.selvilia.kkphonicslibrary.list;

public interface Item {
	 public boolean isSection();
	 public int get_section_index();
}
