/*
 * Holds one note's text in a public field that starts as an empty string.
 */
package com.selvilia.xyword2000library.data;

public class MyNoteData {

	public String sNote ="";
	
}
