/*
 * Wraps a public list of word numbers that starts empty, so callers can add to it at once.
 */
package com.selvilia.xyword2000library.data;

import java.util.ArrayList;
import java.util.List;

public class WordNumbersData {
    public List<Integer> arrayWordNumber;

    public WordNumbersData() {
        arrayWordNumber = new ArrayList<Integer>();
    }
}
