/*
 * Holds process-wide static path strings and a tablet flag, plus a singleton created on the first
 * call to the synchronized getInstance.
 */
package com.selvilia.xyword2000library;

public class MyEngine {
	private static MyEngine mInstance = null;

	public static String		m_sWordDBPath = "";
	public static String		m_sDataFilesDir = "";
	public static String		m_sUserDBPath = "";
	public static String		m_sCoursesDBPath = "";

	public static int m_isTablet =0;

	protected MyEngine() {

	}

	public static synchronized MyEngine getInstance() {

		if(null == mInstance){
			mInstance = new MyEngine();

		}
		return mInstance;
	}
}
