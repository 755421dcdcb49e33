/*
 * Words grouped under a letter, with a remark and audio and picture lists held as strings;
 * iEncodeType starts at zero.
 */
package com.selvilia.kkphonicslibrary.data;

public class WordGroup {
    public String sLetter;
    public int iEncodeType; // 說明編碼方式
    public String sWords;
    public String sRemark;
    public String sWordAudios;
    public String sWordPictures;

    public WordGroup () {
        sLetter = "";
        sWords = "";
        sRemark = "";
        sWordAudios = "";
        sWordPictures = "";
    }
}
