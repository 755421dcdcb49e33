/*
 * Word detail text plus its appearance position, which defaults to zero.
 */
package com.selvilia.kkphonicslibrary.data;

public class PhonetWordData {
    public String sWordDetail;
    public int iWordAppearPosition;

    public PhonetWordData () {
        sWordDetail = "";
    }
}
