/*
 * Holds a section and row pair, both starting at zero.
 */
package com.selvilia.oteklibrary2.data;

public class IndexPath {
    public Integer section;
    public Integer row;

    public IndexPath() {
        super();
        section = 0;
        row = 0;
    }

}
