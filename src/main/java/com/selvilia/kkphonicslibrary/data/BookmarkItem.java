/*
 * Mutable record for one bookmarked kana: its text, ID, counterpart form and two int type codes,
 * all starting empty or zero.
 */
package com.selvilia.kkphonicslibrary.data;

public class BookmarkItem {
    public String sKana;
    public String sKanaID;
    public String sCounterpartKana;       // 片假名、漢字、長音
    public int iKanaType;   // 標準類型 (清音、濁音、半濁音、拗音、拗濁音)
    public int iSubSoundType; // (平假名、片假名、漢字、長音)

    public BookmarkItem () {
        sKana = "";
        sKanaID = "";
        sCounterpartKana = "";
        iKanaType = 0;
        iSubSoundType = 0;
    }
}
