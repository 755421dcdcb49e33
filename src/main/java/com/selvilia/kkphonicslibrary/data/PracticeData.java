/*
 * One multiple-choice practice question: category codes, dialog text, options, media IDs and
 * answer state. The correct choice is stored both as authored and as it falls after the options
 * are shuffled.
 */
package com.selvilia.kkphonicslibrary.data;

public class PracticeData {
    public int iPracticeNumber;        // 題目編號 (只用在狀態記錄)
    public int iMainCategory;
    public int iSubCategory;
    public int iCorrectAnswer;         // 正確選項(Ａ~Ｄ) : 每次取出時都要再按照此值去取得實際對應的答案
    public int iRandomizedAnswer;      // 亂數後的正確選項(Ａ~Ｄ) : 每次取出時都要再按照此值去取得實際對應的答案
    public int iMyAnswer;              // 答案選項
    public String sDialog;             // 題目
    public String sOptions;            // 選項(00~03)
    public String sRandomizedOptionIndexes;    // 亂數後的選項順序號碼陣列 : 如3, 2, 1, 0、1, 2, 0, 3，默認為 0, 1, 2, 3 可跟原來的正確答案順序做對應運算

    public String sAudioID;             // 音檔
    public String sPictureID;           // 圖像

    public PracticeData () {
        iPracticeNumber = 0;        // 題目編號
        iMainCategory = 0;
        iSubCategory = 0;

        iCorrectAnswer = 0;         // 正確選項(Ａ~Ｄ)
        iRandomizedAnswer = 0;
        iMyAnswer = 0;

        sDialog = "";
        sOptions = "";
        sRandomizedOptionIndexes = "";

        sAudioID = "";
        sPictureID = "";
    }

    /**
     * Copies the question content and its correct answer but not iRandomizedAnswer, iMyAnswer or
     * sRandomizedOptionIndexes, so the copy keeps its own shuffle and reply; strings are shared
     * rather than copied, since String is immutable.
     */
    public void duplicateFromPracticeData (PracticeData inputData) {
        iMainCategory = inputData.iMainCategory;
        iSubCategory = inputData.iSubCategory;
        iPracticeNumber = inputData.iPracticeNumber; // 題目編號 (只用在狀態記錄)
        iCorrectAnswer = inputData.iCorrectAnswer;            // 正確選項(Ａ~Ｄ)

        sDialog = inputData.sDialog;
        sOptions = inputData.sOptions;

        sAudioID = inputData.sAudioID;
        sPictureID = inputData.sPictureID;
    }
}
