package com.selvilia.kkphonicslibrary.data;

/*
  包含有字母、簡易問候句的課程資料
 */

public class LessonData {
    public String sID;          // string
    public String sTitle;       // string
    public int    iType;        // integer (0:字母、1:簡易問候句)
    public int    iSoundType;   // integer (0:English)
    public int    iSubSoundType;// integer (1:A、2:B、3:C)
    public int    iOrderIndex;  // integer(表各單元所對應的順序，由0開始計算)
    public int    iNumbering;   // integer(各自計號，新增階段、單字、語法、句型、對話、短語、替換練習時才需要依計號來決定新增順序)

    /**
     * Only the two strings are set here; the int fields stay 0, which reads as type 0 (alphabet)
     * and sound type 0 (English).
     */
    public LessonData () {
        sID = "";
        sTitle = "";
    }
}
