/*
 * A selectable, non-header row of a sectioned list, holding its section and item indexes, its
 * title and a pro_version_only value; isSection returns false.
 */
package com.selvilia.kkphonicslibrary.list;

public class EntryItem implements Item{
    public final String title;
    public final int section_index;
    public final int item_index;
    public int		pro_version_only;
    
    public EntryItem( int i_section_index, int i_item_index, String title, int pro_version_only) {
    	this.section_index = i_section_index;
    	this.item_index = i_item_index;
    	
    	this.title = title;
    	this.pro_version_only = pro_version_only;
    }

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public int get_section_index() {
		return section_index;
	}

	
}
