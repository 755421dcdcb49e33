/*
 * Immutable list entry that holds its section and item indices, a title, a subtitle and a progress
 * value; it always reports itself as a non-section row.
 */
package com.selvilia.xyword2000library.list;

public class EntryItem implements Item{
    
    public final String title;
    public final String subtitle;
    public final int item_progress;
    public final int item_index;
    public final int section_index;
    
    public EntryItem(int i_section_index, int i_item_index, String title, String subtitle, int progress) {
    	this.section_index = i_section_index;
        this.item_index = i_item_index;
        this.title = title;
        this.subtitle = subtitle;
        this.item_progress = progress;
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
