/*
 * Tests speech through the platform TextToSpeech as shadowed by Robolectric, in two places:
 * NextActivity reading text from its intent and finishing with a result, and MyTTSManager probing
 * which installed engines can speak each locale. Neither does anything until an engine reports
 * success, so engineInitialised takes the most recently created engine and calls its init listener
 * with SUCCESS by hand. Because it always picks the latest instance, each call must follow the
 * code that created that engine.
 */
package com.selvilia.oteklibrary2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechTest {
    static ShadowTextToSpeech engineInitialised() {
        ShadowTextToSpeech tts = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /**
     * The extras carry the text to read, the language and sublanguage codes, and playspeed as a
     * float.
     */
    static Activity speak(String text, int language, int sublanguage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextActivity.class)
                .putExtra("readtext", text).putExtra("language", language).putExtra("sublanguage", sublanguage).putExtra("playspeed", 1.2f);
        return Robolectric.buildActivity(NextActivity.class, intent).setup().get();
    }

    @Test
    public void nextActivitySpeaksTheTextAndFinishesWhenDoneOrCancelled() {
        Activity activity = speak("Good morning", 1, 1);
        // A short text gets no Cancel button.
        assertNull(activity.findViewById(R.id.btnCancel));
        ShadowTextToSpeech tts = engineInitialised();
        assertEquals("Good morning", tts.getLastSpokenText());
        // Language 1 with sublanguage 1 selects UK English.
        assertEquals(Locale.UK, tts.getCurrentLanguage());
        // Completing the utterance with this id finishes the activity with RESULT_OK.
        tts.getUtteranceProgressListener().onDone("end of my tts");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // This text is long enough that the screen includes a Cancel button.
        String longText = "This text is long enough to show the Cancel button while it is read aloud.";
        activity = speak(longText, OtekConst.JAPANESE_LANGUAGE, 0);
        tts = engineInitialised();
        assertEquals(Locale.JAPANESE, tts.getCurrentLanguage());
        // Cancel stops the engine and finishes with RESULT_CANCELED.
        activity.findViewById(R.id.btnCancel).performClick();
        assertTrue(tts.isStopped());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myTTSManagerFindsWhichInstalledEnginesSpeakEachLanguage() {
        // Registers two engine services for the TTS service intent, so the manager finds two
        // engines to probe.
        for (String name : new String[] {"com.example.tts.one", "com.example.tts.two"}) {
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = name;
            info.serviceInfo.name = name + ".Service";
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), info);
        }
        // Only US English is reported as available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        final ArrayList<Integer> done = new ArrayList<>();
        MyTTSManager manager = new MyTTSManager();
        // The handler records arg1 of each message the manager sends.
        manager.initMyTTS(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                done.add(msg.arg1);
            }
        }, Arrays.asList(Locale.US, Locale.JAPANESE));
        // Initialises each engine once, in creation order.
        engineInitialised();
        engineInitialised();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After both engines are initialised and the looper drains, exactly one message has
        // arrived, with arg1 1.
        assertEquals(Arrays.asList(1), done);
        // Both engines are listed for US English, in registration order, and none for Japanese.
        assertEquals(Arrays.asList("com.example.tts.one", "com.example.tts.two"), manager.listEngineInfo.get(0).arrayEngineName);
        assertTrue(manager.listEngineInfo.get(1).arrayEngineName.isEmpty());
    }
}
