/*
 * Exercises the translation engine held by MyEngine through two sessions in one test. The first is
 * English to Traditional Chinese and the second is Japanese, each started from its data folder.
 * Each session follows the order StartSession, OpenEngine on the default thread id, use,
 * CloseEngine, EndSession. Most calls return a status, 0 on success here, and write their text
 * into StringBuffers the caller supplies. Lookups write XML, which the parse helper turns into the
 * first WordData through DictionaryXMLHandler.
 */
package com.selvilia.otektranslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvilia.oteklibrary2.DictionaryXMLHandler;
import com.selvilia.oteklibrary2.MyEngine;
import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;
import org.xml.sax.InputSource;

public class OtekTransEngineTest {
    /**
     * Every engine call in the test uses this one thread id.
     */
    static final int ID = OtekConst.DEFAULT_THREADID;

    static DictionaryXMLHandler.WordData parse(StringBuffer lookup) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        DictionaryXMLHandler handler = new DictionaryXMLHandler();
        factory.newSAXParser().parse(new InputSource(new StringReader(lookup.toString())), handler);
        return handler.getLookupDetails().arrayWordData.get(0);
    }

    @Test
    public void englishAndJapaneseSessionsTranslateLookUpAndClose() throws Exception {
        // Called for its effect, after which the engine is read from MyEngine's static field.
        MyEngine.getInstance();
        OtekTransEngine engine = MyEngine.engine;
        // The last argument, 1, is the language code, and the Japanese session passes 5.
        assertEquals(0, engine.StartSession("stubs/native/engtch", "", "stubs/native/engtch", "", 0, 1));
        assertEquals(0, engine.OpenEngine(ID));
        StringBuffer out = new StringBuffer();
        assertEquals(0, engine.TranslateSentence(ID, "I read a book.", out, 1000));
        assertEquals("[EngChi] I read a book.", out.toString());
        // A word found in the dictionary returns 0 and writes lookup XML, while a word not found
        // returns 1.
        assertEquals(0, engine.LookupDictionary(ID, "book", "", 0, 0, 0, 0, 0, 1, out, 1));
        DictionaryXMLHandler.WordData word = parse(out);
        assertEquals("book", word.sWord1);
        assertEquals("[書, 書本]", word.arrayPOSData.get(0).arrayMean.toString());
        assertEquals(1, engine.LookupDictionary(ID, "pencil", "", 0, 0, 0, 0, 0, 1, out, 1));
        StringBuffer list = new StringBuffer();
        // The return value is the number of matches, and the list has one word per line, each
        // ending in a newline.
        assertEquals(2, engine.LookupPrefix(ID, "s", 0, 0, 10, 1000, list));
        assertEquals("school\nstudy\n", list.toString());
        StringBuffer before = new StringBuffer(), after = new StringBuffer();
        // With a neighbour count of 2, before receives the two preceding words, one per line.
        assertEquals(0, engine.SearchWordWithNeighborWords(ID, "read", "", 0, 0, 0, before, after, 1000, 2, 0));
        assertEquals("book\ncomputer\n", before.toString());
        assertEquals("du2 shu1", engine.ChineseStrToPinyin(ID, "讀書", 0, 0));
        assertEquals("study", engine.NormalizeEnglishWord("Studies"));
        // Chinese input counts as the reverse direction, and the reverse language is then 3. After
        // EndSession it reads 0.
        assertTrue(engine.CheckIfReverseTransLang("老師"));
        assertEquals(3, engine.GetReverseTransLang());
        int[] first = new int[4], length = new int[4];
        // Two sentences are found in the 18 characters. The second starts at offset 8 and spans 10
        // characters, from You through the closing !.
        assertEquals(2, engine.ExtractSentenceWM(ID, "I read. You study!", 18, first, length, 0));
        assertEquals(8, first[1]);
        assertEquals(10, length[1]);
        // CloseEngine removes the professional dictionaries until the engine has none left
        assertEquals(0, engine.SetProfDictPath(ID, "engtch/computer.dic", 1));
        assertEquals(0, engine.SetProfDictPath(ID, "engtch/medicine.dic", 2));
        engine.CloseEngine(ID);
        assertEquals(1, engine.RemoveProfDictPath(ID, 0));
        engine.EndSession();
        assertEquals(0, engine.GetReverseTransLang());

        assertEquals(0, engine.StartSession("stubs/native/jpntch", "", "", "", 0, 5));
        assertEquals(0, engine.OpenEngine(ID));
        StringBuffer tagged = new StringBuffer();
        // For this input the tagged source comes back as the plain source.
        assertEquals(0, engine.TranslateParagraphsAndTagSource(ID, "先生は本を読む。", out, 1000, tagged, 1000, 0));
        assertEquals("[JpnChi] 先生は本を読む。", out.toString());
        assertEquals("先生は本を読む。", tagged.toString());
        out = new StringBuffer();
        assertEquals(0, engine.LookupExactWord(ID, "先生", "", 0, 0, 0, 0, 1, out, 5));
        word = parse(out);
        assertEquals("せんせい", word.sWord2);
        assertEquals("[老師]", word.arrayPOSData.get(0).arrayMean.toString());
        // The same word looked up with language 1 in the Japanese session returns 517 instead of
        // 0.
        assertEquals(517, engine.LookupExactWord(ID, "先生", "", 0, 0, 0, 0, 1, out, 1));
        // IsKanzi gives 1 for kanji and 0 for kana.
        assertEquals(1, engine.IsKanzi("本", 5));
        assertEquals(0, engine.IsKanzi("ほん", 5));
        assertFalse(engine.CheckIfReverseTransLang("先生は本を読む。"));
        // Voiced kana lose their marks and small tsu becomes full size: ぼ becomes ほ, ば and ぱ
        // become は, and っ becomes つ.
        assertEquals("ほんはつはい", engine.normalizeToJapaneseKeyword("ぼんばっぱい"));
        engine.CloseEngine(ID);
        engine.EndSession();
    }
}
