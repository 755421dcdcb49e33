/*
 * Groups a dialog's title, an optional scene picture ID and its ordered sentences, with the list
 * starting empty rather than null.
 */
package com.selvilia.kkphonicslibrary.data;

import java.util.ArrayList;
import java.util.List;

public class DialogData {
    public String m_sTitle;

    public String m_sPictureID; // 情境圖，只有首句資料才會有，這樣後面才會只在對話框首行顯示情境圖，後面對話句子就算有也不會顯示

    public List<SentenceData> arraySentence;

    public DialogData () {
        m_sTitle = "";
        m_sPictureID = "";

        arraySentence = new ArrayList<SentenceData>();
    }
}
