/*
 * A list row that always answers isSection true and carries a fixed title; its section index never
 * changes after construction.
 */
package com.selvilia.xyword2000library.list;

/**
 * Section header row; a header made from a title alone belongs to no section (index -1).
 */
public class SectionItem implements Item {
    private final String title;
    public final int section_index;

    public SectionItem( String title) {
        this.title			= title;
        section_index		= -1;
    }

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	@Override
	public int get_section_index() {
		return section_index;
	}

}
