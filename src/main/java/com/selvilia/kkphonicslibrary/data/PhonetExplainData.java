package com.selvilia.kkphonicslibrary.data;

/**
 * Every string starts empty, never null, so fields not filled for a given subtype read as "".
 */
public class PhonetExplainData {
    public String sID;                  // string 編號
    public String sPronounceMethod;     // 發音方式

    /**
     * Starts at 0, which means hiragana in the list above.
     */
    public int iSubType;                // integer 詳細資料類型 (0:平假名, 1:片假名, 2:拗音, 3:促音長音撥音, 4:英文字母, 5:英文發音規則, 6:日語檢定, 7:camTalk)
    public String sTongue;              // string  單字清音：舌頭位置
    public String sMouth;               // string  單字清音：嘴巴位置
    public String sLips;                // string  單字清音：唇形，半開半閉...
    public String sCord;                // string  單字清音：聲帶震動與否
    public String sPortion;             // string  單字清音：拗音用語，給開母音的方法
    public String sWay;                 // string  單字清音：發音方法
    public String sMemorizeMethod;      // string  單字清音：表示此字母該如何記住(解釋)
    public String sPrefix;              // string  拗音、撥音、促音、長音：開頭子音
    public String sMiddle;              // string  拗音的小字 (有時候會不是 や ゆ or よ)
    public String sSuffix;              // string  撥音、促音、長音 : 結尾母音
    public String sLocationExplain;     // string  拗音、撥音、促音、長音 : 各該音順在五十音圖中如何記憶的位置解釋
    public String sMouthPicture;        // string  : 嘴型圖像 (部分)
    public String sLipPicture;          // string  : 唇型圖像 (部分)
    /**
     * A value of "a、b" splits on 、 into two audio IDs; an empty string holds none.
     */
    public String sWordAudios;          // string  : 單字發音檔(部分)，用「、」來區隔開各個聲音檔
    public String sWordPictures;        // string  : 吸引學習者/助記圖像 (部分)，用「、」來區隔開各個圖像

    public PhonetExplainData () {
        iSubType = 0;
        sID = "";
        sPronounceMethod = "";

        sTongue = "";
        sMouth = "";
        sLips = "";
        sCord = "";
        sPortion = "";
        sWay = "";
        sMemorizeMethod = "";
        sPrefix = "";
        sMiddle = "";
        sSuffix = "";
        sLocationExplain = "";

        sMouthPicture = "";
        sLipPicture = "";

        sWordAudios = "";
        sWordPictures = "";
    }
}
