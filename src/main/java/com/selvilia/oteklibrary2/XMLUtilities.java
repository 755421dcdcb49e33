/*
 * Two helpers for XmlPullParser loops: one skips an element with all its children, the other reads
 * an element's text.
 */
package com.selvilia.oteklibrary2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Pull-parser helpers: each starts on a START_TAG and leaves the parser on its END_TAG. */
public class XMLUtilities {

	public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		if (parser.getEventType() != XmlPullParser.START_TAG)
			throw new IllegalStateException();

		// depth counts open elements, starting at 1 for the current tag, so the loop ends on its
		// matching END_TAG; for <a><b/></a> it goes 1, 2, 1, 0.
		int depth = 1;
		while (depth != 0)
		{
			switch (parser.next())
			{
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	public static String readElemntText(XmlPullParser parser, String sNameSpace, String sTag) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, sNameSpace, sTag);
		String sText = "";
		// An empty element goes straight to END_TAG, and the method returns "".
		if (parser.next() == XmlPullParser.TEXT)
		{
			sText = parser.getText();
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, sNameSpace, sTag);
		return sText;
	}
}
