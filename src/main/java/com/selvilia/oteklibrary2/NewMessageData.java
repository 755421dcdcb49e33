/*
 * A plain holder: its fields start empty or zero and are filled directly, with no checks.
 */
package com.selvilia.oteklibrary2;

/** One new message from the message service, as OtekLib.extractMessageDataFromXml reads it. */
public class NewMessageData {
	public String m_sMessage = "";
	public String m_sValidData = "";
	public String m_sPostDate = "";
	public int m_iAppliedVersion = 0;
}
