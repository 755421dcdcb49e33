/*
 * Lets list rows tell section headers from entries and report their section.
 */
package com.selvilia.xyword2000library.list;

public interface Item {
	
	public boolean isSection();
	
	public int get_section_index();
}
