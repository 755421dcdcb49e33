package com.selvilia.oteklibrary2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds which installed TTS engines support each requested locale. It binds each engine in turn
 * and reports through the handler once every engine has been checked.
 */
public class MyTTSManager implements TextToSpeech.OnInitListener {
    private TextToSpeech mTts;          //TTS engine
    private List<TextToSpeech.EngineInfo> listInstalledEngines;         //Installed enginename list
    private ArrayList<Locale> listLanguageToDetect = new ArrayList<Locale>();       // The list of languages to detect
    private int currEnginesIndex;
    private int initTTSEngine = 0;
    private Context myCntext;          // declare activity context

    private Handler initHandler = null;

    public ArrayList<MyTTSEngineInfo> listEngineInfo = new ArrayList<MyTTSEngineInfo>();        //The detection result per language

    public static class MyTTSEngineInfo     {          // The engine information class
        public Locale  locale;                          // Which language
        public ArrayList<String>  arrayEngineName = new ArrayList<String>();     //engines supporting the language
    }

    //The initialize function
    public void initMyTTS(Context context, Handler iHandler, List<Locale>  listLanguage) {
        // Clearing first lets the manager be initialised again. listEngineInfo stays index-aligned
        // with listLanguageToDetect, one entry per locale.
        listLanguageToDetect.clear();
        listEngineInfo.clear();
        for (int i = 0; i < listLanguage.size(); i++) {
            listLanguageToDetect.add(listLanguage.get(i));

            MyTTSEngineInfo engineInfo = new MyTTSEngineInfo();
            engineInfo.locale = listLanguage.get(i);
            listEngineInfo.add(engineInfo);
        }

        myCntext = context;

        initHandler = iHandler;

        initTTSEngine = 0;
        //list installed engine of the users and save it into array
        mTts = new TextToSpeech(myCntext, null);

        // A temporary instance is created only to list the installed engines, and is shut down
        // right after.
        listInstalledEngines = mTts.getEngines();

        mTts.stop();
        mTts.shutdown();

        // If no engines are installed, onInit never runs its check and the handler is never
        // notified.
        if (listInstalledEngines.size() > 0) {
            initTTSEngine = 1;
            currEnginesIndex = 0;
            // Binding the first engine starts the onInit chain. Each callback checks one engine.
            mTts = new TextToSpeech(myCntext, this, listInstalledEngines.get(currEnginesIndex).name);
        }
    }

    @Override
    public void onInit(int status) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (initTTSEngine != 1) {
            return;
        }

        String sInitEngine = listInstalledEngines.get(currEnginesIndex).name;       // The current engine name
        for (int i = 0; status == TextToSpeech.SUCCESS && i < listLanguageToDetect.size(); i++) {
            // The index i matches listEngineInfo, because both lists were filled in the same
            // order.
            int TTSAvailable = mTts.isLanguageAvailable(listLanguageToDetect.get(i));

            if (TTSAvailable == TextToSpeech.LANG_MISSING_DATA) {
            } else if (TTSAvailable == TextToSpeech.LANG_NOT_SUPPORTED) {
            } else if (TTSAvailable >= TextToSpeech.LANG_AVAILABLE) {
                MyTTSEngineInfo engineInfo = listEngineInfo.get(i);
                engineInfo.arrayEngineName.add(listInstalledEngines.get(currEnginesIndex).name);
            }
        }

        //process next one
        if (currEnginesIndex == (listInstalledEngines.size() - 1)) {
            //complete the process
           initTTSEngine = 0;
           mTts.stop();
           mTts.shutdown();
            //call back to inform the engine is complete
            if (initHandler != null){
                Message message = new Message();
                message.arg1 = 1;
                initHandler.sendMessage(message);
            }
            return;
        } else {
            //follow process
            currEnginesIndex++;
            mTts.stop();
            mTts.shutdown();
            mTts = new TextToSpeech(myCntext, this, listInstalledEngines.get(currEnginesIndex).name);
        }
    }
}
