/*
 * Pins down the shared helpers with concrete inputs: zipping and unzipping, string splitting and
 * mark stripping, voice ID shifting, display language by locale, Japanese ruby markup, asset and
 * external-storage reads, scaled drawables, and the engine setting read from preferences. Each
 * test builds its own inputs, such as files in a temporary folder or values in a preference file,
 * and the default locale is put back after the loop that changes it.
 */
package com.selvilia.oteklibrary2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The rules of the shared helpers that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipFlattensEntryNamesAndUnzipKeepsEntriesInsideItsFolder() throws Exception {
        // The two files sit in different folders, but zip stores them under their bare names, so
        // they unzip side by side.
        File a = new File(folder.newFolder("a"), "words.txt"), b = new File(folder.newFolder("b"), "notes.txt");
        Files.write(a.toPath(), "apple".getBytes());
        Files.write(b.toPath(), "pear".getBytes());
        File zip = new File(folder.getRoot(), "data.zip");
        new ZipManager().zip(new File[] {a, b}, zip.getPath());
        // This archive is built by hand with three entries: one whose name climbs out of the
        // target, one directory entry, and one file inside that directory.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "bad.zip")))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/kept.txt"));
            out.write(2);
        }
        File target = new File(folder.getRoot(), "out");
        new ZipManager().unzip(zip.getPath(), target.getPath());
        new ZipManager().unzip(new File(folder.getRoot(), "bad.zip").getPath(), target.getPath());
        assertEquals("apple", new String(Files.readAllBytes(new File(target, "words.txt").toPath())));
        assertEquals("pear", new String(Files.readAllBytes(new File(target, "notes.txt").toPath())));
        assertTrue(new File(target, "sub/kept.txt").exists());
        // The climbing entry is not written next to the target folder, while the nested file is
        // kept.
        assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void textRules() {
        // Split keeps empty fields, both leading and trailing, and matches a multi-character
        // separator as a whole. An empty input gives one empty field.
        assertArrayEquals(new String[] {"a", "", "b", ""}, OtekLib.OtekStringSplit("a,,b,", ","));
        assertArrayEquals(new String[] {"", "a", "b"}, OtekLib.OtekStringSplit("||a||b", "||"));
        assertArrayEquals(new String[] {""}, OtekLib.OtekStringSplit("", ","));
        assertEquals("1a2b1", OtekLib.decodeVoiceID("0a1b2", 0));
        assertEquals("2`1c3", OtekLib.decodeVoiceID("0a1b2", 1));
        // With -1 the ID comes back unchanged.
        assertEquals("0a1b2", OtekLib.decodeVoiceID("0a1b2", -1));
        OtekLib lib = new OtekLib(RuntimeEnvironment.getApplication());
        // Each marked span is dropped together with its marks, and true also lowercases the
        // result. In x<a<b> the span runs from the last opening mark before the closing one, so
        // only <b> goes and the earlier < stays.
        assertEquals("Run fast now", lib.removeTextWithingMarks("Run <b>fast</b> now", "<", ">", false));
        assertEquals("ab<c", lib.removeTextWithingMarks("A[X]B<C", "[", "]", true));
        assertEquals("x<a", lib.removeTextWithingMarks("x<a<b>", "<", ">", false));
        Locale saved = Locale.getDefault();
        // These are the language codes expected per default locale: Traditional Chinese 2,
        // Simplified Chinese 3, Japanese 4, US English 1.
        int[] expected = {2, 3, 4, 1};
        Locale[] locales = {Locale.TAIWAN, Locale.SIMPLIFIED_CHINESE, Locale.JAPAN, Locale.US};
        for (int i = 0; i < locales.length; i++) {
            Locale.setDefault(locales[i]);
            assertEquals(expected[i], lib.getDisplayLanguage());
        }
        // The default locale is process-wide, so it is restored for later tests.
        Locale.setDefault(saved);
        OtekJapaneseLib japanese = new OtekJapaneseLib();
        // Kanji between <K> tags become the rb part and the reading between the given reading tags
        // becomes the rt part. Text after them stays as it was.
        assertEquals("<ruby><rb class=\"rb\">学校</rb><rt class=\"rt\">がっこう</rt></ruby>に行く",
                japanese.setRubyTagToJapaneseText("<K>学校</K><R>がっこう</R>に行く", "<R>", "</R>", "rb", "rt", false));
        // An enclosing <T> span stays outside the ruby and is also repeated around the kanji
        // inside rb.
        assertEquals("<T><ruby><rb class=\"rb\"><T>本</T></rb><rt class=\"rt\">ほん</rt></ruby></T>", japanese.setRubyTagToJapaneseText("<T><K>本</K><R>ほん</R></T>", "<R>", "</R>", "rb", "rt", false));
        // Each kana run holding a small kana (ょ, っ) is wrapped in a ruby with a span of the given
        // class, while は between them stays plain.
        assertEquals("<ruby><span class=\"sk\">きょう</span></ruby>は<ruby><span class=\"sk\">きって</span></ruby>", japanese.setRubyTagToTextWithSmallKanaCharacter("きょうはきって", "sk"));
    }

    @Test
    public void filesAssetsAndTailoredImages() {
        Context context = RuntimeEnvironment.getApplication();
        FileLib files = new FileLib(context);
        // Assets are read as text, and a missing asset yields an empty string.
        assertTrue(files.readAllTextFromFileInAssets("pad/about.htm").contains("%webwidth"));
        assertEquals("", files.readAllTextFromFileInAssets("missing.htm"));
        // Without mounted storage the external data folder is an empty string. When storage is
        // mounted, it is the app's external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", FileLib.getExternalDataFileDir(context));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(context.getExternalFilesDir(null).getPath(), FileLib.getExternalDataFileDir(context));
        // A request for 11 by 7 at factor 1f yields 10 by 6, so the drawable does not simply take
        // the requested size.
        Drawable image = new OtekLib(context).getTailoredDrawable(context, android.R.drawable.star_big_on, 11, 7, 1f);
        assertEquals(10, image.getIntrinsicWidth());
        assertEquals(6, image.getIntrinsicHeight());
    }

    @Test
    public void engineSettingFollowsTheStoredLanguageAndDictionaries() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stores language 5, dictionary index 1 for its first professional slot, and a last lookup
        // index of 9.
        activity.getSharedPreferences("EnginePrefs", 0).edit().putInt("TransLang", 5)
                .putInt("TransLang5DictIndex1", 1).putInt("LookupLang5LastDictIndex", 9).commit();
        EngineSetting setting = new EngineSetting();
        setting.ReadEngineSetting(activity, "EnginePrefs", 1);
        assertEquals(5, setting.iTransLang.intValue());
        assertEquals("Japanese to Traditional Chinese", setting.sTransLangName);
        assertEquals("jpntch", setting.sBasicDictPath);
        assertEquals(7, setting.iCounterPartTransLang.intValue());
        assertEquals("Computer science", setting.sTransDictName);
        assertEquals("jpntch/computer.dic", setting.sProDictPath);
        // The stored lookup index 9 is read back as 0, the general dictionary.
        assertEquals(0, setting.iLookupDictIndex.intValue());
        assertEquals("General dictionary", setting.sLookupDictName);

        // A stored language 9 is read back as language 1, English to Traditional Chinese.
        activity.getSharedPreferences("EnginePrefs", 0).edit().putInt("TransLang", 9).commit();
        setting.ReadEngineSetting(activity, "EnginePrefs", 1);
        assertEquals(1, setting.iTransLang.intValue());
        assertEquals("En-TC", setting.sShortTransLangName);
        assertEquals("engtch", setting.sCounterPartEnginePath);
    }
}
