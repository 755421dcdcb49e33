/*
 * Turns marked-up Japanese text into HTML ruby markup. setRubyTagToJapaneseText walks the text one
 * segment at a time. Each <K>...</K> word that is followed by the caller's kana start and end tags
 * becomes a ruby element. When the flag is set, the plain stretches between these words go to
 * setRubyTagToPureKanaText, which wraps each run of text outside tags in a styled ruby span.
 * setRubyTagToTextWithSmallKanaCharacter feeds the same wrapper with the stretch around each run
 * of the small kana that ifSmallKanaCharacter accepts.
 */
package com.selvilia.oteklibrary2;

public class OtekJapaneseLib {
    /**
     * Returns sText unchanged unless it contains <K> or <k>. Example with the flag off, start tag
     * "[", end tag "]" and classes r and t: "a<K>X</K>[x]b" becomes "a<ruby><rb
     * class="r">X</rb><rt class="t">x</rt></ruby>b". If no end tag follows a <K>, the rest is
     * appended unconverted.
     */
    public String setRubyTagToJapaneseText(String sText, String sKanaStartTag, String sKanaEndTag, String sRBStyleClass, String sRTStyleClass, boolean bSetRubyToPureKana){
        if (sText.contains("<K>") || sText.contains("<k>")) {
            int iKanaEndTagLength = sKanaEndTag.length();
            String sRBTag = String.format("<ruby><rb class=\"%s\">", sRBStyleClass);
            String sRTTag = String.format("</rb><rt class=\"%s\">", sRTStyleClass);
            // Matches the closing kanji tag only when the kana start tag directly follows it; that
            // pair becomes the boundary between rb and rt.
            String sReplacingKanaStart = String.format("</K>%s", sKanaStartTag);
            int offset;
            StringBuilder newString = new StringBuilder("");
            // Tags are upper-cased first so the searches below need only one spelling; the
            // caller's kana start and end tags are not normalised.
            String sRemainingString = sText.replace("<k>", "<K>").replace("</k>", "</K>").replace("<break>", "<BREAK>");
            while (true) {
                offset = sRemainingString.indexOf("<K>");
                if (offset < 0) {
                    // No more <K> tags: add the rest as it is
                    if (bSetRubyToPureKana) {
                        // The remainder is both reference and target, so every text run in it is
                        // wrapped; <BREAK> markers are then dropped, whereas with the flag off
                        // they stay in the output.
                        sRemainingString = setRubyTagToPureKanaText(sRemainingString, sRemainingString, sRBStyleClass).replace("<BREAK>", "");
                    }
                    newString.append(sRemainingString);
                    break;
                }
                //At First, check offset > 0, if yes, extract from offset=0 to add into newString
                if (offset > 0) {
                    String subString = sRemainingString.substring(0, offset);
                    if (bSetRubyToPureKana) {
                        // subString is a prefix of sRemainingString, which the wrapper requires
                        // because it reads characters from the reference string at subString's
                        // indices.
                        subString = setRubyTagToPureKanaText(sRemainingString, subString, sRBStyleClass).replace("<BREAK>", "");
                        newString.append(subString);
                    } else {
                        newString.append(subString);
                    }
                    sRemainingString = sRemainingString.substring(offset);
                }
                //Then find the End KanaTag, and replace all <k> to <rubyTag>
                if ((offset = sRemainingString.indexOf(sKanaEndTag)) >= 0) {
                    String subString = sRemainingString.substring(0, offset + iKanaEndTagLength);
                    boolean bIsTargetWord = false;
                    int ii = offset + iKanaEndTagLength;
                    // If the three characters right after the end tag read "</T", the word sits
                    // inside a T element, and the kanji text gets its own <T>...</T> inside rb.
                    // The length test keeps charAt in bounds.
                    if (sRemainingString.length()>=ii+3) {
                        if (sRemainingString.charAt(ii) == '<'){
                            if (sRemainingString.charAt(ii+1) == '/') {
                                if (sRemainingString.charAt(ii+2) == 'T') {
                                    bIsTargetWord = true;
                                }
                            }
                        }
                    }

                    if (bIsTargetWord) {
                        String ss = sRBTag+"<T>";
                        subString = subString.replace("<K>", ss);
                        ss = "</T>" + sRTTag;
                        subString = subString.replace(sReplacingKanaStart, ss);
                    } else {
                        subString = subString.replace("<K>", sRBTag);
                        subString = subString.replace(sReplacingKanaStart, sRTTag);
                    }
                    subString = subString.replace(sKanaEndTag, "</rt></ruby>");
                    newString.append(subString);
                    //Now as we find </kanaEndTag>, we will remove the </kanaEndTag> to avoid the duplicated Ruby setting for the remaings with "<k>" tag
                    if (offset + iKanaEndTagLength >= sRemainingString.length()) break;
                    sRemainingString = sRemainingString.substring(offset + sKanaEndTag.length());
                } else {
                    newString.append(sRemainingString);
                    break;
                }
            }
            sText = newString.toString();
        }
        return sText;
    }

    /**
     * Returns true only for the eight chars listed below and false for any other char.
     */
    public boolean ifSmallKanaCharacter(char charcode) {
        boolean bIsSmallKanaCharacter = false;
        // small tsu, ya, yu and yo in hiragana and katakana
        if (charcode == '\u3063' || charcode == '\u30C3' || charcode == '\u3083' || charcode == '\u3085' || charcode=='\u3087' ||
                charcode=='\u30E3' || charcode == '\u30E5' || charcode=='\u30E7'){
            bIsSmallKanaCharacter = true;
        }
        return bIsSmallKanaCharacter;
    }


    /**
     * Wraps each run of consecutive accepted small kana, together with the character before it and
     * the one after it, in a ruby span, and copies everything else as it is. Example: for "abXc"
     * with X a small kana, "a" is copied and "bXc" is wrapped. A run at the start of the remaining
     * text has no character before it and is copied unchanged.
     */
    public String setRubyTagToTextWithSmallKanaCharacter(String sText, String sRBStyleClass){
        String sNewText = "";
        String sRemainingText = sText;
        while (true) {
            char[] cclist = sRemainingText.toCharArray();
            int offset = 0;
            while (offset < cclist.length) {
                char ccc = cclist[offset];
                boolean bIsSmallKanaCh = ifSmallKanaCharacter(ccc);
                if (!bIsSmallKanaCh) {
                    offset++;
                    continue;
                } else {
                    break;
                }
            }
            if (offset >= cclist.length) {
                sNewText +=sRemainingText;
                break;
            } else {
                int offset2 = offset+1;
                while (offset2 < cclist.length) {
                    boolean bIsSmallKanaCh = ifSmallKanaCharacter(cclist[offset2]);
                    if (bIsSmallKanaCh) {
                        offset2++;
                    } else {
                        break;
                    }
                }
                if (offset == 0) {
                    sNewText += sRemainingText.substring(0, offset2);
                    if (offset2 < cclist.length) {
                        sRemainingText = sRemainingText.substring(offset2);
                    } else {
                        break;
                    }
                } else {
                    sNewText += sRemainingText.substring(0, offset-1);
                    String subStringToSetRuby;
                    if (offset2 >= cclist.length) {
                        subStringToSetRuby =  sRemainingText.substring(offset-1, offset2);
                    } else {
                        // Includes one character past the run when there is one, which is why the
                        // remainder resumes at offset2 + 1.
                        subStringToSetRuby = sRemainingText.substring(offset-1, offset2+1);
                    }
                    String sReferenceText = sRemainingText.substring(offset-1);
                    String ss = setRubyTagToPureKanaText(sReferenceText, subStringToSetRuby, sRBStyleClass );
                    sNewText +=ss;
                    if (offset2 < cclist.length) {
                        sRemainingText = sRemainingText.substring(offset2+1);
                    } else {
                        break;
                    }
                }
            }
        }
        return sNewText;
    }

    /**
     * Wraps each text run between tags in subString in an opening ruby span and "</span></ruby>".
     * It works backwards so that insertions never shift indices still to be visited. Characters
     * are read from sRemainingString, so subString must match its start. Example: "ab" gives
     * "<ruby><span class="c">ab</span></ruby>"; a one-character string comes back unchanged
     * because the loop stops at index 0.
     */
    public String setRubyTagToPureKanaText(String sRemainingString, String subString, String sRBStyleClass){
        String newSubString= subString;
        String sRubyTag = "<ruby><span class=\""+sRBStyleClass+"\">";
        int iIndex = subString.length()-1;
        while (true) {
            // A '>' marks a tag's end: step back to its '<', and if another tag ends right before
            // it, loop again to skip that one too.
            if (iIndex > 0 && sRemainingString.charAt(iIndex) == '>') {
                // skip back over the tag ending here
                iIndex--;
                while (iIndex >= 0 && sRemainingString.charAt(iIndex) != '<') {
                    iIndex--;
                }
                if (iIndex <= 0) {
                    continue;
                }
                if (sRemainingString.charAt(iIndex - 1) == '>') {
                    iIndex--;
                    continue;
                }
            }
            if (iIndex <= 0) {
                break;
            }
            String ss, ss2;
            // On the first pass the index is still the last character, so the closing tag goes at
            // the very end; otherwise it goes just before the '<' found above.
            if (iIndex == subString.length() - 1) {
                newSubString += "</span></ruby>";
            } else {
                ss = newSubString.substring(0, iIndex);
                ss2 = newSubString.substring(iIndex);
                newSubString = ss + "</span></ruby>" + ss2;
            }
            iIndex--;
            // Walks back to the previous '>' or to -1; one step forward is then the run's first
            // character, where the opening tag goes.
            while (iIndex >= 0 && sRemainingString.charAt(iIndex) != '>') {
                iIndex--;
            }
            iIndex++;
            ss = newSubString.substring(0, iIndex);
            ss2 = newSubString.substring(iIndex);
            newSubString = ss + sRubyTag + ss2;
            iIndex--;
            if (iIndex < 0) break;
        }
        return newSubString;
    }
}
