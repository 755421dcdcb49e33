/*
 * Speaks one text with a chosen text-to-speech engine and returns to the caller when it is done.
 * onCreate reads the text, engine name, language, sub-language and speed from the launching Intent
 * and starts the engine. onInit runs once the engine is ready; it sets the locale and rate and
 * queues the text under a fixed utterance id. When that utterance finishes, the result is
 * RESULT_OK. A failed start or Cancel gives RESULT_CANCELED, and onDestroy shuts the engine down.
 */
package com.selvilia.oteklibrary2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Locale;

public class NextActivity extends Activity implements TextToSpeech.OnInitListener {
    private TextToSpeech myTTS;
    private String sReadText = "";      //reading text
    private int iLanguage;
    private int    iSubLanguage = 0;
    private float   playSpeed = 1.0f;
    /**
     * Texts at least this long get a layout with a Cancel button; shorter ones set no content
     * view, so they have no Cancel button.
     */
    private final int MIN_TEXT_SIZE_TO_STOP = 60;

    public static class TTSEngineInfo {
        public Integer iLanguage = 0;
        public String sEngineName = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();

        // Get the Infromation
        sReadText = bundle.getString("readtext");
        String sEngineName = bundle.getString("engine");
        iLanguage = bundle.getInt("language");
        iSubLanguage = bundle.getInt("sublanguage");
        // Speed falls back to 0.85 when the extra is absent, the same value as
        // OtekConst.kDefaultTTSSpeedRate.
        playSpeed = bundle.getFloat("playspeed", 0.85F);

        // The extras must include "readtext", because this length check needs a non-null string.
        if (sReadText.length() >= MIN_TEXT_SIZE_TO_STOP) {
            setContentView(R.layout.nextactivity);

            Button btnCancel = (Button) findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(clickCancel);
        }

        // Initialize text-to-speech. This is an asynchronous operation.
        // The OnInitListener (second argument) is called after initialization completes.
        myTTS = new TextToSpeech(this,
                                this,        // TextToSpeech.OnInitListener
                                sEngineName);
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED,returnIntent);
            finish();
            return;
        }
        HashMap<String, String> myHashAlarm = new HashMap<>();
        // The id set here must equal the string compared in onDone, or the activity never returns
        // RESULT_OK.
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "end of my tts");

        Locale localeLang = Locale.ENGLISH;
        // Codes are OtekConst language codes: 4 selects Japanese and 1002 selects Chinese; any
        // other code keeps Locale.ENGLISH.
        switch (iLanguage) {
            case OtekConst.JAPANESE_LANGUAGE:  localeLang = Locale.JAPANESE; break;
            case OtekConst.CHINESE_LANGUAGE:  localeLang = Locale.CHINESE; break;
        }

        // Code 1 is English, and the sub-language picks the accent: 0 (OtekConst.AMERICAN_ENGLISH)
        // gives US, and any other value, such as 1, gives UK.
        if (iLanguage == 1) {
            if (iSubLanguage == 0) {
                myTTS.setLanguage(Locale.US);
            } else {
                myTTS.setLanguage(Locale.UK);
            }
        } else {
            myTTS.setLanguage(localeLang);
        }
        //set play speed
        myTTS.setSpeechRate(playSpeed);     //play speed
        myTTS.setOnUtteranceProgressListener(listener);

        myTTS.speak(sReadText, TextToSpeech.QUEUE_ADD, myHashAlarm);
    }

    //responding click action
    private View.OnClickListener clickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {       //Immediate cancel speech
            // Stopping first cuts off any speech that is still playing before the activity closes.
            myTTS.stop();

            //Prepare data Intent
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED,returnIntent);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        myTTS.shutdown();
    }

    UtteranceProgressListener listener = new UtteranceProgressListener() {

        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onError(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            if (utteranceId.compareTo("end of my tts") == 0) {
                //Prepare data Intent
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        }
    };
}
