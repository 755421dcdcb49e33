/*
 * Builds a nested lookup result tree from SAX parse events for dictionary XML. startElement either
 * creates a container object (word, part of speech, phrase, example, sentence pair) and appends it
 * to the tree, or records which value element is open in currentElement. characters accumulates
 * that element's text into currentValue, and endElement routes the text to a LookupDetails setter
 * chosen by currentElement, then clears both. Each setter writes into the most recently added
 * container at its level, so the XML must open every container before the values that belong to
 * it. Call getLookupDetails after parsing finishes to get the result.
 */
package com.selvilia.oteklibrary2;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DictionaryXMLHandler extends DefaultHandler {
    /**
     * Codes for the value elements whose text is captured. Each non-zero code picks one case in
     * endElement, and 0 means no value element is open.
     */
    final int WORD1_ELEMENT = 1;
    final int WORD2_ELEMENT = 2;
    final int TOTALPOS_ELEMENT = 3;
    final int SYNONYM_ELEMENT = 4;
    final int ANTONYM_ELEMENT = 5;
    final int TENSEFORM_ELEMENT = 6;
    final int TOTALMEAN_ELEMENT = 7;
    final int POSSTR_ELEMENT = 8;
    final int EPOSSTR_ELEMENT = 9;
    final int MEAN_ELEMENT = 10;
    final int PHRASE_ELEMENT = 11;
    final int PHRASEMEAN_ELEMENT = 12;
    final int PHRASEEXAMPLE_ELEMENT = 13;
    final int PHRASEEXAMPLEMEAN_ELEMENT = 14;
    final int DERIVATIVE_ELEMENT = 15;
    final int PLURALFORM_ELEMENT = 16;
    final int DETAILDATA_ELEMENT = 17;
    final int WORDMEAN_ELEMENT = 18;
    final int SENTENCE_ELEMENT = 19;
    final int TRANSLATION_ELEMENT = 20;
    final int TOTALWORD_ELEMENT = 21;
    final int PINYIN_ELEMENT = 22;
    final int ACCENT_ELEMENT = 23;
    final int POSVALUE_ELEMENT = 24;
    /**
     * Value-element code set by startElement and read by characters and endElement. It goes back
     * to 0 at every end tag, so text between tags is ignored, such as whitespace between
     * containers.
     */
    int currentElement = 0;
    /**
     * Text gathered for the open value element. It is appended to rather than replaced because the
     * parser may deliver one element's text in several chunks.
     */
    String currentValue = "";
    /**
     * Root of the result tree. It stays null until a LOOKUPDATA start tag is seen, so any
     * container or value element that comes before one fails with a NullPointerException.
     */
    private LookupDetails details = null;

    /**
     * Returns the tree built by the last parse. It is null if no LOOKUPDATA element was parsed.
     */
    public LookupDetails getLookupDetails() {
        return details;
    }

    /**
     * Names are matched on localName only. A container tag appends a fresh object to the tree at
     * once, and the object's fields are filled by later value tags. A value tag only sets
     * currentElement, and its text is stored when it ends. Tags not listed here change nothing.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // A new root is created each time, so reusing the handler for another document, or a
        // second LOOKUPDATA, drops what was collected before.
        if (localName.equals("LOOKUPDATA"))
            details = new LookupDetails();
        else if (localName.equals("TOTALWORD"))
            currentElement = TOTALWORD_ELEMENT;
        else if (localName.equals("WORDDATA")) {
            // From here on, word-level setters target this entry, because addWordData increments
            // TotalDictWord.
            WordData wordData = new WordData();
            details.addWordData(wordData);
        } else if (localName.equals("WORD1"))
            currentElement = WORD1_ELEMENT;
        else if (localName.equals("WORD2"))
            currentElement = WORD2_ELEMENT;
        else if (localName.equals("TOTALPOS"))
            currentElement = TOTALPOS_ELEMENT;
        else if (localName.equals("SYNONYM"))
            currentElement = SYNONYM_ELEMENT;
        else if (localName.equals("ANTONYM"))
            currentElement = ANTONYM_ELEMENT;
        else if (localName.equals("TENSEFORM"))
            currentElement = TENSEFORM_ELEMENT;
        else if (localName.equals("PLURALFORM"))
            currentElement = PLURALFORM_ELEMENT;
        else if (localName.equals("DERIVATIVE"))
            currentElement = DERIVATIVE_ELEMENT;
        else if (localName.equals("POSDATA")) {
            // Added to the current word's part-of-speech list. Later POS-level values go to this
            // last entry.
            POSData posData = new POSData();
            details.addPOSData(posData);
        } else if (localName.equals("TOTALMEAN"))
            currentElement = TOTALMEAN_ELEMENT;
        else if (localName.equals("POSSTR"))
            currentElement = POSSTR_ELEMENT;
        else if (localName.equals("EPOSSTR"))
            currentElement = EPOSSTR_ELEMENT;
        else if (localName.equals("DETAILDATA"))
            currentElement = DETAILDATA_ELEMENT;
        else if (localName.equals("MEAN"))
            currentElement = MEAN_ELEMENT;
        else if (localName.equals("PHRASEDATA")) {
            // Attached to the newest part of speech of the newest word. PHRASE and PHRASEMEAN then
            // fill it.
            PhraseData phraseData = new PhraseData();
            details.addPhraseData(phraseData);
        } else if (localName.equals("PHRASE"))
            currentElement = PHRASE_ELEMENT;
        else if (localName.equals("PHRASEMEAN"))
            currentElement = PHRASEMEAN_ELEMENT;
        else if (localName.equals("PHRASEEXAMPLE"))
            currentElement = PHRASEEXAMPLE_ELEMENT;
        else if (localName.equals("PHRASEEXAMPLEMEAN"))
            currentElement = PHRASEEXAMPLEMEAN_ELEMENT;
        else if (localName.equals("EXAMPLEDATA")) {
            // Attached to the newest part of speech. WORDMEAN and EXAMPLE_SENT_AND_TRANS then
            // refer to it.
            ExampleData exampleData = new ExampleData();
            details.addExampleData(exampleData);
        } else if (localName.equals("WORDMEAN"))
            currentElement = WORDMEAN_ELEMENT;
        else if (localName.equals("SENTENCE"))
            currentElement = SENTENCE_ELEMENT;
        else if (localName.equals("TRANSLATION"))
            currentElement = TRANSLATION_ELEMENT;
        else if (localName.equals("PINYIN"))
            currentElement = PINYIN_ELEMENT;
        else if (localName.equals("ACCENT"))
            currentElement = ACCENT_ELEMENT;
        else if (localName.equals("PHRASE_SENT_AND_TRANS")) {
            // An empty sentence pair added to the newest phrase. PHRASEEXAMPLE and
            // PHRASEEXAMPLEMEAN fill its two fields.
            SentenceAndTranslation phraseSentAndTrans = new SentenceAndTranslation();
            details.addPhraseSentAndTrans(phraseSentAndTrans);
        } else if (localName.equals("EXAMPLE_SENT_AND_TRANS")) {
            // An empty sentence pair added to the newest example group. SENTENCE and TRANSLATION
            // fill its two fields.
            SentenceAndTranslation exampleSentAndTrans = new SentenceAndTranslation();
            details.addExampleSentAndTrans(exampleSentAndTrans);
        } else if (localName.equals("POSVALUE"))
            currentElement = POSVALUE_ELEMENT;
    }

    /**
     * Runs for every end tag, including container ends. Those find currentElement already 0 from
     * the end of the previous value tag, so they fall through to default and store nothing.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Each case hands the collected text to the matching LookupDetails setter. The setter
        // resolves the target by walking to the last item at each level.
        switch (currentElement) {
            case WORD1_ELEMENT:
                details.setWord1(currentValue);
                break;
            case WORD2_ELEMENT:
                details.setWord2(currentValue);
                break;
            case TOTALPOS_ELEMENT:
                // Numeric fields go through Integer.parseInt, which throws NumberFormatException
                // for text that is not a plain integer, including an empty element. For example,
                // "3" stores 3, but " 3" with surrounding whitespace throws.
                details.setTotalPOS(Integer.parseInt(currentValue));
                break;
            case POSVALUE_ELEMENT:
                details.setPOSValue(Integer.parseInt(currentValue));
                break;
            case SYNONYM_ELEMENT:
                details.setSynonym(currentValue);
                break;
            case ANTONYM_ELEMENT:
                details.setAntonym(currentValue);
                break;
            case TENSEFORM_ELEMENT:
                details.setTenseForm(currentValue);
                break;
            case PLURALFORM_ELEMENT:
                details.setPluralForm(currentValue);
                break;
            case DERIVATIVE_ELEMENT:
                details.setDerivative(currentValue);
                break;
            case TOTALMEAN_ELEMENT:
                details.setTotalMean(Integer.parseInt(currentValue));
                break;
            case POSSTR_ELEMENT:
                details.setPOSStr(currentValue);
                break;
            case EPOSSTR_ELEMENT:
                details.setEPOSStr(currentValue);
                break;
            case DETAILDATA_ELEMENT:
                details.setDetailMeaning(currentValue);
                break;
            case MEAN_ELEMENT:
                // Unlike the other text fields, each MEAN element appends a new entry to the
                // current POS meaning list instead of overwriting one value.
                details.setMeaning(currentValue);
                break;
            case PHRASE_ELEMENT:
                details.setPhrase(currentValue);
                break;
            case PHRASEMEAN_ELEMENT:
                details.setPhraseMean(currentValue);
                break;
            case PHRASEEXAMPLE_ELEMENT:
                details.setPhraseExample(currentValue);
                break;
            case PHRASEEXAMPLEMEAN_ELEMENT:
                details.setPhraseExampleMean(currentValue);
                break;
            case WORDMEAN_ELEMENT:
                details.setExampleWordMean(currentValue);
                break;
            case SENTENCE_ELEMENT:
                details.setExampleSentence(currentValue);
                break;
            case TRANSLATION_ELEMENT:
                details.setExampleTranslation(currentValue);
                break;
            case TOTALWORD_ELEMENT:
                // Assigned straight to the root field with no setter, so it belongs to the whole
                // lookup and not to any one word.
                details.TotalWord = Integer.parseInt(currentValue);
                break;
            case PINYIN_ELEMENT:
                details.setPinyin(currentValue);
                break;
            case ACCENT_ELEMENT:
                details.setAccent(currentValue);
                break;
            default:
                break;
        }
        // Clearing both values here ensures the next value element starts from empty text, and
        // that stray text after this tag is not collected.
        currentElement = 0;
        currentValue = "";
    }

    /**
     * The parser may call this several times for one element, for example around entity
     * references, so the chunks are joined in order.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text is only collected while inside a known value element
        if (currentElement != 0)
            currentValue += new String(ch, start, length);
    }

    /**
     * One example sentence with its translation. Both fields stay null until their elements are
     * parsed.
     */
    public class SentenceAndTranslation {
        public String sSentence;
        public String sTranslation;
    }

    /**
     * A word meaning together with the example sentence pairs that illustrate it.
     */
    public class ExampleData {
        public String sWordMean = "";
        public ArrayList<SentenceAndTranslation> arrayExample = new ArrayList<SentenceAndTranslation>();
    }

    /**
     * A phrase, its meaning, and the phrase's example sentence pairs.
     */
    public class PhraseData {
        public String sPhrase = "";
        public String sPhraseMean = "";
        public ArrayList<SentenceAndTranslation> arrayExample = new ArrayList<SentenceAndTranslation>();
    }

    /**
     * One part of speech of a word. It holds its numeric value, labels, meanings in document
     * order, and phrase and example groups.
     */
    public class POSData {
        public int iPOSValue = 0;
        public int TotalMean = 0;
        public String sPOSStr = "";
        public String sEngPOSStr = "";
        public String sDetailMeaning = "";
        /**
         * One entry per MEAN element, in the order they appear.
         */
        public ArrayList<String> arrayMean = new ArrayList<String>();
        public ArrayList<PhraseData> arrayPhraseData = new ArrayList<PhraseData>();
        public ArrayList<ExampleData> arrayExampleData = new ArrayList<ExampleData>();
    }

    /**
     * One looked-up word: its forms and related words, plus its parts of speech in document order.
     */
    public class WordData {
        public String sWord1 = "";
        public String sWord2 = "";
        public String sSynonym = "";
        public String sAntonym = "";
        public String sTenseForm = "";
        public String sPluralForm = "";
        public String sDerivative = "";
        public String sPinyin = "";
        public String sAccent = "";
        /**
         * No element in the handler writes these two, so after parsing they keep their empty
         * default.
         */
        public String sWordSound = "";
        public String sMyNote = "";
        /**
         * Taken from TOTALPOS as declared in the XML. It is not derived from arrayPOSData.size(),
         * so the two can differ.
         */
        public int TotalPOS = 0;
        public ArrayList<POSData> arrayPOSData = new ArrayList<POSData>();
    }

    /**
     * Root of the result. Its setters address the tree by position rather than by id: always the
     * last word, then that word's last part of speech, then its last phrase or example group, then
     * that group's last sentence pair.
     */
    public class LookupDetails {
        /**
         * Kept equal to arrayWordData.size() by addWordData. Setters use TotalDictWord - 1 as the
         * current word index. For example, after three WORDDATA tags it is 3 and setters write to
         * index 2.
         */
        public int TotalDictWord = 0;
        /**
         * Parsed from TOTALWORD. It is separate from TotalDictWord, which counts the word entries
         * actually present.
         */
        public int TotalWord = 0;
        public ArrayList<WordData> arrayWordData = new ArrayList<WordData>();

        /**
         * The only path in this class that grows arrayWordData, and it increments the counter
         * together with the add so the current index stays right.
         */
        public void addWordData(WordData wordData) {
            arrayWordData.add(wordData);
            TotalDictWord++;
        }

        /**
         * With no WordData added yet, TotalDictWord is 0 and get(-1) throws
         * IndexOutOfBoundsException. The same holds for every word-level setter.
         */
        public void setWord1(String sWord) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            wordData.sWord1 = sWord;
        }

        public void setWord2(String sWord) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            wordData.sWord2 = sWord;
        }

        public void setTotalPOS(int iTotalPOS) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            wordData.TotalPOS = iTotalPOS;
        }

        public void setSynonym(String sSynonym) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            wordData.sSynonym = sSynonym;
        }

        public void setAntonym(String sAntonym) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            wordData.sAntonym = sAntonym;
        }

        public void setTenseForm(String sTenseForm) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            wordData.sTenseForm = sTenseForm;
        }

        public void setPluralForm(String sPluralForm) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            wordData.sPluralForm = sPluralForm;
        }

        public void setDerivative(String sDerivative) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            wordData.sDerivative = sDerivative;
        }

        public void setPinyin(String sPinyin) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            wordData.sPinyin = sPinyin;
        }

        public void setAccent(String sAccent) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            wordData.sAccent = sAccent;
        }

        public void addPOSData(POSData posData) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            wordData.arrayPOSData.add(posData);
        }

        /**
         * POS-level setters use size() - 1 of the current word's list. If that word has no POSDATA
         * yet, the index is -1 and get throws.
         */
        public void setTotalMean(int iTotalMean) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            posData.TotalMean = iTotalMean;
        }

        public void setPOSValue(int iPOSValue) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            posData.iPOSValue = iPOSValue;
        }

        public void setPOSStr(String sPOSStr) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            posData.sPOSStr = sPOSStr;
        }

        public void setEPOSStr(String sEPOSStr) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            posData.sEngPOSStr = sEPOSStr;
        }

        public void setDetailMeaning(String sDetailMeaning) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            posData.sDetailMeaning = sDetailMeaning;
        }

        /**
         * Appends rather than sets, so repeated calls collect all meanings of the current part of
         * speech in order.
         */
        public void setMeaning(String sMeaning) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            posData.arrayMean.add(sMeaning);
        }

        /**
         * Goes down two levels, to the last word and then its last part of speech, before
         * appending. So a PHRASEDATA tag that comes before any POSDATA in the current word throws.
         */
        public void addPhraseData(PhraseData phraseData) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            posData.arrayPhraseData.add(phraseData);
        }

        public void setPhrase(String sPhrase) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            int iCurPhraseDataIndex = posData.arrayPhraseData.size() - 1;
            PhraseData phraseData = posData.arrayPhraseData.get(iCurPhraseDataIndex);
            phraseData.sPhrase = sPhrase;
        }

        public void setPhraseMean(String sPhraseMean) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            int iCurPhraseDataIndex = posData.arrayPhraseData.size() - 1;
            PhraseData phraseData = posData.arrayPhraseData.get(iCurPhraseDataIndex);
            phraseData.sPhraseMean = sPhraseMean;
        }

        /**
         * The sentence pair is added empty. setPhraseExample and setPhraseExampleMean fill this
         * same last pair, so they must come after it.
         */
        public void addPhraseSentAndTrans(SentenceAndTranslation phraseSentAndTrans) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            int iCurPhraseDataIndex = posData.arrayPhraseData.size() - 1;
            PhraseData phraseData = posData.arrayPhraseData.get(iCurPhraseDataIndex);
            phraseData.arrayExample.add(phraseSentAndTrans);
        }

        /**
         * Walks down four levels: word, POS, phrase, sentence pair. A missing container at any
         * level gives index -1 and an IndexOutOfBoundsException.
         */
        public void setPhraseExample(String sPhraseExample) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            int iCurPhraseDataIndex = posData.arrayPhraseData.size() - 1;
            PhraseData phraseData = posData.arrayPhraseData.get(iCurPhraseDataIndex);
            int iCurPhraseExampleIndex = phraseData.arrayExample.size() - 1;
            SentenceAndTranslation sentAndTrans = phraseData.arrayExample.get(iCurPhraseExampleIndex);
            sentAndTrans.sSentence = sPhraseExample;
        }

        public void setPhraseExampleMean(String sPhraseExampleMean) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            int iCurPhraseDataIndex = posData.arrayPhraseData.size() - 1;
            PhraseData phraseData = posData.arrayPhraseData.get(iCurPhraseDataIndex);
            int iCurPhraseExampleIndex = phraseData.arrayExample.size() - 1;
            SentenceAndTranslation sentAndTrans = phraseData.arrayExample.get(iCurPhraseExampleIndex);
            sentAndTrans.sTranslation = sPhraseExampleMean;
        }

        /**
         * Example groups live in a list separate from phrases, so phrase and example setters each
         * track their own last item within the same part of speech.
         */
        public void addExampleData(ExampleData exampleData) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            posData.arrayExampleData.add(exampleData);
        }

        public void setExampleWordMean(String sExampleWordMean) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            int iCurExampleDataIndex = posData.arrayExampleData.size() - 1;
            ExampleData exampleData = posData.arrayExampleData.get(iCurExampleDataIndex);
            exampleData.sWordMean = sExampleWordMean;
        }

        public void addExampleSentAndTrans(SentenceAndTranslation exampleSentAndTrans) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            int iCurExampleDataIndex = posData.arrayExampleData.size() - 1;
            ExampleData exampleData = posData.arrayExampleData.get(iCurExampleDataIndex);
            exampleData.arrayExample.add(exampleSentAndTrans);
        }

        /**
         * Writes to the last pair of the last example group. For example, with two
         * EXAMPLE_SENT_AND_TRANS entries in the current group, both sentence and translation go to
         * index 1.
         */
        public void setExampleSentence(String sSentence) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            int iCurExampleDataIndex = posData.arrayExampleData.size() - 1;
            ExampleData exampleData = posData.arrayExampleData.get(iCurExampleDataIndex);
            int iCurExampleSentIndex = exampleData.arrayExample.size() - 1;
            SentenceAndTranslation sentAndTrans = exampleData.arrayExample.get(iCurExampleSentIndex);
            sentAndTrans.sSentence = sSentence;
        }

        public void setExampleTranslation(String sTranslation) {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            int iCurPOSIndex = wordData.arrayPOSData.size() - 1;
            POSData posData = wordData.arrayPOSData.get(iCurPOSIndex);
            int iCurExampleDataIndex = posData.arrayExampleData.size() - 1;
            ExampleData exampleData = posData.arrayExampleData.get(iCurExampleDataIndex);
            int iCurExampleSentIndex = exampleData.arrayExample.size() - 1;
            SentenceAndTranslation sentAndTrans = exampleData.arrayExample.get(iCurExampleSentIndex);
            sentAndTrans.sTranslation = sTranslation;
        }

        /**
         * Returns how many parts of speech the newest word currently holds, based on the list size
         * rather than the declared TotalPOS. It throws if no word has been added.
         */
        public int getCurrentPOSNo() {
            WordData wordData = arrayWordData.get(TotalDictWord - 1);
            return wordData.arrayPOSData.size();
        }
    }
}
