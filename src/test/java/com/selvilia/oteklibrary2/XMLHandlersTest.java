/*
 * Feeds XML to the SAX handlers that build dictionary lookup results and bookmark history, and
 * checks the object trees they produce. The parse helper uses a namespace-aware parser, so the
 * handlers receive local element names. The history test writes a Bookmark with SaveToFile and
 * reads it back through a file URI, covering the round trip.
 */
package com.selvilia.oteklibrary2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlersTest {
    static void parse(InputSource source, DefaultHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(source, handler);
    }

    @Test
    public void aLookupDocumentNestsPhrasesAndExamplesUnderTheirPartOfSpeech() throws Exception {
        // The document holds one word with one part of speech. That part of speech has two
        // meanings, one phrase with a translated example, and one example group for a meaning.
        String xml = "<LOOKUPDATA><TOTALWORD>1</TOTALWORD><WORDDATA><WORD1>run</WORD1><TOTALPOS>1</TOTALPOS>"
                + "<POSDATA><POSSTR>v.</POSSTR><MEAN>跑</MEAN><MEAN>經營</MEAN>"
                + "<PHRASEDATA><PHRASE>run out</PHRASE><PHRASE_SENT_AND_TRANS><PHRASEEXAMPLE>We ran out of milk.</PHRASEEXAMPLE>"
                + "<PHRASEEXAMPLEMEAN>我們的牛奶用完了。</PHRASEEXAMPLEMEAN></PHRASE_SENT_AND_TRANS></PHRASEDATA>"
                + "<EXAMPLEDATA><WORDMEAN>跑</WORDMEAN><EXAMPLE_SENT_AND_TRANS><SENTENCE>He runs fast.</SENTENCE>"
                + "<TRANSLATION>他跑得快。</TRANSLATION></EXAMPLE_SENT_AND_TRANS></EXAMPLEDATA></POSDATA></WORDDATA></LOOKUPDATA>";
        DictionaryXMLHandler handler = new DictionaryXMLHandler();
        parse(new InputSource(new StringReader(xml)), handler);
        DictionaryXMLHandler.POSData pos = handler.getLookupDetails().arrayWordData.get(0).arrayPOSData.get(0);
        assertEquals("[跑, 經營]", pos.arrayMean.toString());
        assertEquals("run out", pos.arrayPhraseData.get(0).sPhrase);
        assertEquals("我們的牛奶用完了。", pos.arrayPhraseData.get(0).arrayExample.get(0).sTranslation);
        assertEquals("He runs fast.", pos.arrayExampleData.get(0).arrayExample.get(0).sSentence);
    }

    @Test
    public void aSavedHistoryReadsBackNewestFirstWithARepeatMovedToTheTop() throws Exception {
        Bookmark history = new Bookmark();
        // Apple is added three times, the last time with dictionary index 1 and item 9, and the
        // water entry holds XML special characters.
        history.AddHistoryItem("apple", "", "蘋果", 0, 7);
        history.AddHistoryItem("water <&>", "", "水", 0, 8);
        history.AddHistoryItem("apple", "", "蘋果", 0, 7);
        history.AddHistoryItem("apple", "", "蘋果", 1, 9);
        File file = File.createTempFile("history", ".xml");
        // The first argument is null, so the path alone picks the file.
        history.SaveToFile(null, file.getPath());
        LookupHistoryXMLHandler handler = new LookupHistoryXMLHandler();
        parse(new InputSource(file.toURI().toString()), handler);
        file.delete();
        Bookmark read = handler.getBookmark();
        // Repeating apple with the same dictionary moved it above water instead of adding a row.
        // Apple with dictionary 1 is a separate newest row, so water ends last.
        assertEquals(3, read.arrayItem.size());
        BookmarkItem top = read.arrayItem.get(0), last = read.arrayItem.get(2);
        assertEquals(1, top.iProDictIndex.intValue());
        // The special characters survive being saved and read back.
        assertEquals("water <&>", last.sWord);
        assertEquals("水", last.sTranslation);
        assertEquals(8, last.iItemNumber.intValue());
        assertEquals(3, last.iRecordIndex.intValue());
    }
}
