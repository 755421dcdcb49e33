/*
 * Loads the translation-language setup from a private SharedPreferences file and the app's
 * resources, and fills the public fields for callers to read afterward. ReadEngineSetting must run
 * before the fields mean anything. It first picks the saved language and checks it against a
 * resource list. It then resolves per-language resources whose names are built as "lang" plus the
 * language number plus a suffix. Finally it maps the saved translation and lookup dictionary
 * numbers to names and paths, falling back to the general dictionary when a number is zero or
 * unknown.
 */
package com.selvilia.oteklibrary2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class EngineSetting {
	public Integer iTransLang = 0;
	/**
	 * Zero here and in iLookupDictIndex means the general dictionary; a positive value is a
	 * specialized dictionary number from the language's prodict_indexes array.
	 */
	public Integer iDictIndex = 0;
	public Integer iLookupDictIndex = 0;
	public String sTransLangName = "";
	public String sShortTransLangName = "";
	public String sTransDictName = "";
	public String sLookupDictName = "";
	public String sDictTransLangName = "";
	public String sBasicDictPath = "";
	public String sCounterPartBasicDictPath = "";
	public String sEnginePath = "";
	public String sProDictPath = "";
	public String sLookupProDictPath = "";
	public Integer iCounterPartTransLang = 0;
	public String sCounterPartEnginePath = "";
	
	public void ReadEngineSetting(Activity activity, String sPreferencesFile, 
			Integer iDefaultTransLang) {
		String sKey;
		SharedPreferences settings = activity.getSharedPreferences(sPreferencesFile,
				Activity.MODE_PRIVATE);
		iTransLang = settings.getInt("TransLang", iDefaultTransLang);
		
		Resources res = activity.getResources();
		
		int [] arrayTransLang = res.getIntArray(R.array.translanguages);
		int index = 0;
		// Finds the saved language's position in translanguages; that position indexes the
		// parallel name arrays below. If the saved value 5 is absent from {1, 2, 3}, the loop ends
		// with index 3, so the check below falls back to position 0 and language 1.
		for (index = 0; index < arrayTransLang.length; index++) {
			if (iTransLang == arrayTransLang[index])
				break;
		}
		if (index >= arrayTransLang.length) {
			index = 0;
			iTransLang = arrayTransLang[0];
		}

		sKey = "lang" + iTransLang.toString() + "_enginepath";
		// getIdentifier returns 0 when no resource has this name, and getString then throws
		// Resources.NotFoundException, so every language in translanguages needs each of these
		// lang-prefixed resources.
		int resId = res.getIdentifier(sKey, "string", activity.getPackageName());
		sEnginePath = res.getString(resId);
		
		String [] arrayLangName = res.getStringArray(R.array.translangnames);
		sTransLangName = arrayLangName[index];
		sShortTransLangName = res.getStringArray(R.array.short_translangnames)[index];

		sDictTransLangName = res.getStringArray(R.array.dict_translangnames)[index];

		sKey = "lang" + iTransLang.toString() + "_basicdictpath";
		resId = res.getIdentifier(sKey, "string", activity.getPackageName());
		sBasicDictPath = res.getString(resId);
		
		sKey = "lang" + iTransLang.toString() + "_counterpartlang";
		resId = res.getIdentifier(sKey, "integer", activity.getPackageName());
		iCounterPartTransLang = res.getInteger(resId);
		
		// The counterpart engine path is looked up with the counterpart language number, so that
		// language also needs its own lang-prefixed enginepath string.
		sKey = "lang" + iCounterPartTransLang.toString() + "_enginepath";
		resId = res.getIdentifier(sKey, "string", activity.getPackageName());
		sCounterPartEnginePath = res.getString(resId);

		sKey = "lang" + iTransLang.toString() + "_counterpartbasicdictpath";
		resId = res.getIdentifier(sKey, "string", activity.getPackageName());
		sCounterPartBasicDictPath = res.getString(resId);
		
		sKey = "lang" + iTransLang.toString() + "_prodict_names";
		resId = res.getIdentifier(sKey, "array", activity.getPackageName());
		// The three prodict arrays are parallel: the position where a number is found in
		// prodict_indexes selects the display name and relative path at the same position.
		String [] arrayProDictName= res.getStringArray(resId);

		sKey = "lang" + iTransLang.toString() + "_prodict_paths";
		resId = res.getIdentifier(sKey, "array", activity.getPackageName());
		String [] arrayProDictPath= res.getStringArray(resId);

		sKey = "lang" + iTransLang.toString() + "_prodict_indexes";
		resId = res.getIdentifier(sKey, "array", activity.getPackageName());
		int [] arrayProDictIndex = res.getIntArray(resId);

		sKey = "lang" + iTransLang.toString() + "_enginepath";
		resId = res.getIdentifier(sKey, "string", activity.getPackageName());
		String sEnginePath = res.getString(resId);
		
		sKey = "TransLang" + iTransLang.toString() + "DictIndex1";
		iDictIndex = settings.getInt(sKey, 0);

		// A saved number that matches no entry is reset to 0, which the next block turns into the
		// general dictionary name; in that case sProDictPath keeps whatever value it held before.
		if (iDictIndex > 0) {
			for (index = 0; index < arrayProDictIndex.length; index++) {
				if (iDictIndex == arrayProDictIndex[index]) {
				    sTransDictName = arrayProDictName[index];
				    // The path joins the engine path, a slash and the relative path, so "a" and
				    // "b" give "a/b".
				    sProDictPath = sEnginePath + "/" + arrayProDictPath[index];
				    break;
				}
			}
			if (index >= arrayProDictIndex.length)
				iDictIndex = 0;
		}
		
		if (iDictIndex <= 0) {
			sTransDictName = res.getString(R.string.generaldict);
		}

		// The lookup dictionary is stored under its own key and resolved the same way, so
		// translation and lookup can use different dictionaries of the same language.
		sKey = "LookupLang" + iTransLang.toString() + "LastDictIndex";
		iLookupDictIndex = settings.getInt(sKey, 0);
		if (iLookupDictIndex > 0) {
			for (index = 0; index < arrayProDictIndex.length; index++) {
				if (iLookupDictIndex == arrayProDictIndex[index]) {
				    sLookupDictName = arrayProDictName[index];
				    sLookupProDictPath = sEnginePath + "/" + arrayProDictPath[index];
				    break;
				}
			}
			if (index >= arrayProDictIndex.length)
				iLookupDictIndex = 0;
		}
		
		if (iLookupDictIndex <= 0) {
			sLookupDictName = res.getString(R.string.generaldict);
		}
	}
}
