/*
 * Per-attempt answer record: the shuffled correct choice, the chosen answer and the shuffled
 * option order, starting at zero and empty.
 */
package com.selvilia.kkphonicslibrary.data;

// 記錄答題結果
public class PracticeUserData {
    public int iRandomizedAnswer;               // 本次題目亂數後的正確答案
    public int iMyAnswer;                       // 本次答題時我的答案
    public String sRandomizedOptionIndexes;     // 本次題目亂數後的選項順序號碼值

    public PracticeUserData () {
        iMyAnswer = 0;
        iRandomizedAnswer = 0;
        sRandomizedOptionIndexes = "";
    }
}
