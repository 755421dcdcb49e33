/*
 * Header row of a sectioned list, holding a title, a section index and a category ID; isSection
 * returns true.
 */
package com.selvilia.kkphonicslibrary.list;

public class SectionItem implements Item {
    private final String title;
    public final int section_index;
    public final int iCategoryID;
    
    /**
     * A title-only header gets section index -1 and category ID 0.
     */
    public SectionItem( String title) {
        this.title			= title;
        section_index		= -1;
        iCategoryID			= 0;
    }

    public SectionItem( int i_section_index, String title, int iCategoryID) {
    	this.section_index	= i_section_index;
        this.title			= title;
        this.iCategoryID 	= iCategoryID;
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
