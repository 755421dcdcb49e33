package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.PhonetExplainData;
import com.selvilia.kkphonicslibrary.data.PhonetLesson;
import com.selvilia.kkphonicslibrary.data.PhonetWordData;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import java.util.ArrayList;
import java.util.List;

/**
 * Tablet detail fragment; this method builds lesson HTML from resource templates and fills
 * arrayReadIndex with one "audio^^indicator^^table" entry per readable item, in page order.
 */
public class ContentDetailTabletFragment extends Fragment implements DataPassListener {
	
	int m_iCurSentIndex;
	int m_iDisplayMode;
	List<String> arrayReadIndex;
	PhonetLesson m_phonetLesson;
	Activity saveActivity;
	
	/**
	 * Builds the HTML content for the phonetic explanation view of a lesson.
	 */
	private String prepareExplainViewContent()
	{
		// The read list and the current sentence index are reset so that rebuilding the page never
		// keeps entries from an earlier build; -1 means no sentence is selected yet.
		arrayReadIndex.clear();
		m_iCurSentIndex=-1;
		// Temporary picture files are numbered from 1 and the counter goes up once per image
		// written, so each image in this page gets its own file number.
		int iTempPictureCount = 1;
		
		StringBuilder sWebContent = new StringBuilder("");
		
		PhonetExplainData explainData = new PhonetExplainData();
    	DataAccess myDataAccess = new DataAccess(saveActivity);
    	
    	myDataAccess.readPhonetExplainData(m_phonetLesson.sPhonetID, explainData);
    	    	    	
    	String sMidHtml = "";
    	String sBottomHtml = "";
    	String sTemplate = "";
    	
    	sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm", saveActivity);
    	String ss2 = String.format(getString(R.string.PronounceMethodAboutKey), m_phonetLesson.sPhonet);
    	ss2 = sTemplate.replace("%lessontitle", ss2);
    	
    	sWebContent.append(ss2);
    	    	
    	// Handle the pronounce explanation
    	if(explainData.sLipPicture.length()>0)
    		sTemplate = OtekLib.getTextFromFileInResource("templates/pronounce-method-template.htm", saveActivity);
    	else
    		sTemplate = OtekLib.getTextFromFileInResource("templates/pronounce-method-no-lip-picture-template.htm", saveActivity);
    	
    	sMidHtml = sTemplate.replace("%title", getString(R.string.PronounceMethodKey));
    	
    	String sTarget="";
    	String sPictureID1 = "";
    	String sAudioID = "";
    	// Translated text is stored as "^^"-separated variants: index 0 is the default, 1 is used
    	// for language 3 and 2 for language 4. A field with fewer than three parts throws
    	// ArrayIndexOutOfBoundsException for those languages.
    	String[] listItem = OtekLib.OtekStringSplit(explainData.sPronounceMethod, "^^");
    	switch(Utilities.m_iTransLanguage)
		{
			case 3:
				sTarget = listItem[1];
				// The mouth picture name gets a language suffix, for example "m1" becomes "m1_cn"
				// for language 3 and "m1_jp" for language 4.
				sPictureID1 = explainData.sMouthPicture + "_cn";
				break;
			case 4:
				sTarget = listItem[2];
				sPictureID1 = explainData.sMouthPicture + "_jp";
				break;
			default:
				sTarget = listItem[0];
				sPictureID1 = explainData.sMouthPicture;
				break;
		}
    	
    	// Text wrapped in "((" and "))" is shown in brown. Each marker is replaced on its own, so
    	// an unmatched "((" leaves an unclosed font tag.
    	sTarget = sTarget.replace("((", "<font color=\"brown\">");
    	sTarget = sTarget.replace("))", "</font>");
    	sMidHtml = sMidHtml.replace("%method", sTarget);
    	
    	sMidHtml = sMidHtml.replace("%pic1", sPictureID1);
    	
    	sAudioID = m_phonetLesson.sPhonetID;
    	sMidHtml = sMidHtml.replace("%vid", sAudioID);
    	    	
    	int iTableIndex = 0;
    	String sTableID = String.format("table-%d", iTableIndex);
    	
    	String sIndicatorID = "";
    	
    	sMidHtml = sMidHtml.replace("%tableid", sTableID);
    	
    	// The first read entry is the lesson sound itself. Its indicator is empty and it points at
    	// table-0, so every word entry that follows starts at read index 1.
    	String sTemp = String.format("%s^^%s^^%s", sAudioID, sIndicatorID, sTableID);
    	arrayReadIndex.add(sTemp);
    	
    	// table-0 belongs to the pronounce section, so word tables are numbered from table-1.
    	iTableIndex++;
    	    	
    	String sTemp2 = "";
    	String sMethodTitle = "";
    	
    	// This template is reused for each position section. Each section starts from a fresh
    	// copy, so its "%title" and "%text" are still there to replace.
    	String sMethodPart = OtekLib.getTextFromFileInResource("templates/mouse-position-template.htm", saveActivity);
    	
    	String sPartMethod = "";
    	
    	// Each position section is added only when its field is not empty, and sections are joined
    	// in this fixed order: tongue, mouth, lips, cord, portion, way.
    	if(explainData.sTongue.length()>0)
    	{
    		sMethodTitle = sMethodPart.replace("%title", getString(R.string.TonguePositionKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sTongue, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTemp2 = listItem[1];
    				break;
    			case 4:
    				sTemp2 = listItem[2];
    				break;
    			default:
    				sTemp2 = listItem[0];
    				break;
    		}
    		
    		sMethodTitle = sMethodTitle.replace("%text", sTemp2);
    		sPartMethod = sPartMethod + sMethodTitle;
    	}
    	if(explainData.sMouth.length()>0)
    	{
    		sMethodTitle = sMethodPart.replace("%title", getString(R.string.MouthShapeKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sMouth, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTemp2 = listItem[1];
    				break;
    			case 4:
    				sTemp2 = listItem[2];
    				break;
    			default:
    				sTemp2 = listItem[0];
    				break;
    		}
    		sMethodTitle = sMethodTitle.replace("%text", sTemp2);
    		sPartMethod = sPartMethod + sMethodTitle;
    	}
    	if(explainData.sLips.length()>0)
    	{
    		sMethodTitle = sMethodPart.replace("%title", getString(R.string.LipShapeKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sLips, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTemp2 = listItem[1];
    				break;
    			case 4:
    				sTemp2 = listItem[2];
    				break;
    			default:
    				sTemp2 = listItem[0];
    				break;
    		}
    		sMethodTitle = sMethodTitle.replace("%text", sTemp2);
    		sPartMethod = sPartMethod + sMethodTitle;
    	}
    	if(explainData.sCord.length()>0)
    	{
    		sMethodTitle = sMethodPart.replace("%title", getString(R.string.VocalCordKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sCord, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTemp2 = listItem[1];
    				break;
    			case 4:
    				sTemp2 = listItem[2];
    				break;
    			default:
    				sTemp2 = listItem[0];
    				break;
    		}
    		sMethodTitle = sMethodTitle.replace("%text", sTemp2);
    		sPartMethod = sPartMethod + sMethodTitle;
    	}
    	if(explainData.sPortion.length()>0)
    	{
    		sMethodTitle = sMethodPart.replace("%title", getString(R.string.MouthPortionKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sPortion, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTemp2 = listItem[1];
    				break;
    			case 4:
    				sTemp2 = listItem[2];
    				break;
    			default:
    				sTemp2 = listItem[0];
    				break;
    		}
    		sMethodTitle = sMethodTitle.replace("%text", sTemp2);
    		sPartMethod = sPartMethod + sMethodTitle;
    	}
    	if(explainData.sWay.length()>0)
    	{
    		sMethodTitle = sMethodPart.replace("%title", getString(R.string.PronounceWayKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sWay, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTemp2 = listItem[1];
    				break;
    			case 4:
    				sTemp2 = listItem[2];
    				break;
    			default:
    				sTemp2 = listItem[0];
    				break;
    		}
    		
    		sMethodTitle = sMethodTitle.replace("%text", sTemp2);
    		sPartMethod = sPartMethod + sMethodTitle;
    	}
    	
    	sMidHtml = sMidHtml.replace("%mouseposition", sPartMethod);
    	
    	// Display the lip picture
    	String sLipPicturePath = myDataAccess.readImageToLocalTemporaryFile(explainData.sLipPicture, iTempPictureCount);
    	iTempPictureCount++;
		sMidHtml = sMidHtml.replace("%pic2", sLipPicturePath);
    	
    	sWebContent.append(sMidHtml);
    	
    	if(explainData.sMemorizeMethod.length()>0)
    	{
    		// Fill the tips item
    		sTemplate = OtekLib.getTextFromFileInResource("templates/memorize-method-template.htm", saveActivity);
    		sTemplate = sTemplate.replace("%title", getString(R.string.MemorizeMethodKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sMemorizeMethod, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTarget = listItem[1];
    				break;
    			case 4:
    				sTarget = listItem[2];
    				break;
    			default:
    				sTarget = listItem[0];
    				break;
    		}
    		// In the memorize text "||" is a line break, and it is replaced before the colour
    		// markers are.
    		sTarget = sTarget.replace("||", "<br/>");
    		sTarget = sTarget.replace("((", "<font color=\"brown\">");
        	sTarget = sTarget.replace("))", "</font>");
    		
    		sTemplate = sTemplate.replace("%text", sTarget);
    		
    		sWebContent.append(sTemplate);
    	}
    	
    	// Words are collected with their position, 1 = prefix, 2 = middle, 3 = suffix, in that
    	// order. Their index in this list is also their index into the "||"-separated audio and
    	// picture lists.
    	List<PhonetWordData> arrayWordData = new ArrayList<PhonetWordData>();
    	if(explainData.sPrefix.length()>0)
    	{
    		listItem = OtekLib.OtekStringSplit(explainData.sPrefix, "||");
    		for(int i=0; i<listItem.length; i++)
    		{
    			PhonetWordData wordData = new PhonetWordData();
    			wordData.iWordAppearPosition = 1;
    			wordData.sWordDetail = listItem[i];

    			arrayWordData.add(wordData);
    		}
    	}
    	if(explainData.sMiddle.length()>0)
    	{
    		listItem = OtekLib.OtekStringSplit(explainData.sMiddle, "||");
    		for(int i=0; i<listItem.length; i++)
    		{
    			PhonetWordData wordData = new PhonetWordData();
    			wordData.iWordAppearPosition = 2;
    			wordData.sWordDetail = listItem[i];

    			arrayWordData.add(wordData);
    		}
    	}
    	if(explainData.sSuffix.length()>0)
    	{
    		listItem = OtekLib.OtekStringSplit(explainData.sSuffix, "||");
    		for(int i=0; i<listItem.length; i++)
    		{
    			PhonetWordData wordData = new PhonetWordData();
    			wordData.iWordAppearPosition = 3;
    			wordData.sWordDetail = listItem[i];

    			arrayWordData.add(wordData);
    		}
    	}
    	
    	// Three words per table row
    	int ii = arrayWordData.size() / 3;
    	if(arrayWordData.size() % 3 != 0)
    		ii++;
    	
    	// When there are fewer audio or picture entries than words, the extra words get an empty
    	// voice or picture instead of an error.
    	String[] listWordAudio = OtekLib.OtekStringSplit(explainData.sWordAudios, "||");
    	String[] listWordPicture = OtekLib.OtekStringSplit(explainData.sWordPictures, "||");
    	
    	int index=0;
    	
    	for(int jj=0; jj<ii; jj++)
    	{
    		String sWordPosTemplate = "";
    		// The words left over decide the template. One or two left means this is the last row
    		// and it uses the 1- or 2-word layout; three or more use the 3-word layout.
    		if(arrayWordData.size()-index==1)
    			sWordPosTemplate = OtekLib.getTextFromFileInResource("templates/word-position-template-1-ipad.htm", saveActivity);
    		else if(arrayWordData.size()-index==2)
    			sWordPosTemplate = OtekLib.getTextFromFileInResource("templates/word-position-template-2-ipad.htm", saveActivity);
    		else
    			sWordPosTemplate = OtekLib.getTextFromFileInResource("templates/word-position-template-3-ipad.htm", saveActivity);
    		
    		if(m_iDisplayMode == 2)		// No position class in display mode 2
    			sWordPosTemplate = sWordPosTemplate.replace("%posclass", "");
    		else
    			sWordPosTemplate = sWordPosTemplate.replace("%posclass", "WORD_POS");
    		
			// "%indicator_width" is always filled with 12.
			sWordPosTemplate = sWordPosTemplate.replace("%indicator_width", "12");
			    		
    		// Word 1
    		PhonetWordData wordData_1 = arrayWordData.get(index);
    		String sTitle, sClass1;
    		
    		if(wordData_1.iWordAppearPosition==1)
    		{
    			sTitle = getString(R.string.AppearAtPrefixKey);
    			sClass1 = "word_prefix";
    		}
    		else if(wordData_1.iWordAppearPosition==2)
    		{
    			sTitle = getString(R.string.AppearAtMiddleKey);
    			sClass1 = "word_middle";
    		}
    		else
    		{
    			sTitle = getString(R.string.AppearAtSuffixKey);
    			sClass1 = "word_suffix";
    		}
    		
    		sWordPosTemplate = sWordPosTemplate.replace("%header1", sTitle);
    		sWordPosTemplate = sWordPosTemplate.replace("%headerclass1", sClass1);
    		
    		sTarget = wordData_1.sWordDetail;
    		// Word detail is "##"-separated: 0 is the word, 1 is the part of speech (language
    		// variants split by "^^"), 2 is the translation (also by "^^"), and 3 is the phonetic.
    		// All four parts must be present.
    		listItem = OtekLib.OtekStringSplit(sTarget, "##");
    		String sVoice = "";
    		
    		if(index<listWordAudio.length)
    			sVoice = listWordAudio[index];
    		
    		String sPicture = "";
    		if(index<listWordPicture.length)
    			sPicture = listWordPicture[index];
    		
    		sTableID = String.format("table-%d", iTableIndex);
    		sWordPosTemplate = sWordPosTemplate.replace("%tableid", sTableID);
    		
    		// Indicator IDs are numbered from 1 by word index, for example word index 0 gives
    		// "indicator-1".
    		sIndicatorID = String.format("indicator-%d", index+1);
    		sWordPosTemplate = sWordPosTemplate.replace("%indicator1", sIndicatorID);
    		// The clip ID passed to the page holds arrayReadIndex.size() taken before the add
    		// below, so it equals the position of this word's own entry in arrayReadIndex. Both
    		// lines must stay in this order.
    		sTemp = String.format("%s^^%s^^%d", sVoice, sIndicatorID, arrayReadIndex.size());
    		sWordPosTemplate = sWordPosTemplate.replace("%vid1", sTemp);

    		String sTableRead = String.format("%s^^%s^^%s", sVoice, sIndicatorID, sTableID);
    		arrayReadIndex.add(sTableRead);
    		
    		sLipPicturePath = "";
    		// This checks sPictureID1, the mouth picture name set above, and not this word's own
    		// picture. It always has at least the language suffix when translation is 3 or 4, so
    		// word pictures are normally written.
    		if(sPictureID1.length()>0)
    		{
    			sLipPicturePath = myDataAccess.readImageToLocalTemporaryFile(sPicture, iTempPictureCount);
    			iTempPictureCount++;
    		}
			sWordPosTemplate = sWordPosTemplate.replace("%pic1", sLipPicturePath);
    		
    		sTarget = listItem[0];
    		sTarget = sTarget.replace("((", "<font color=\"brown\">");
    		sTarget = sTarget.replace("))", "</font>");
    		
    		sWordPosTemplate = sWordPosTemplate.replace("%word1", sTarget);

    		sTarget = listItem[3];
    		sTarget = sTarget.replace("((", "<font color=\"brown\">");
    		sTarget = sTarget.replace("))", "</font>");
    		sWordPosTemplate = sWordPosTemplate.replace("%phonet1", sTarget);
    		
    		// Part of speech in the translation language
    		sTarget = listItem[1];
    		String[] listSubItem = OtekLib.OtekStringSplit(sTarget, "^^");
    		
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTarget = listSubItem[1];
    				break;
    			case 4:
    				sTarget = listSubItem[2];
    				break;
    			default:
    				sTarget = listSubItem[0];
    				break;
    		}
    		
    		if(m_iDisplayMode==2)	// Hidden in display mode 2
    			sWordPosTemplate = sWordPosTemplate.replace("%pos1", "");
    		else
    			sWordPosTemplate = sWordPosTemplate.replace("%pos1", sTarget);
    		
    		sTarget = listItem[2];
    		listSubItem = OtekLib.OtekStringSplit(sTarget, "^^");
    		
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTarget = listSubItem[1];
    				break;
    			case 4:
    				sTarget = listSubItem[2];
    				break;
    			default:
    				sTarget = listSubItem[0];
    				break;
    		}
    		
    		if(m_iDisplayMode==2)	// Hidden in display mode 2
    			sWordPosTemplate = sWordPosTemplate.replace("%trans1", "");
    		else
    			sWordPosTemplate = sWordPosTemplate.replace("%trans1", sTarget);
    		
    		// ----------  Word 2 ----------
    		index++;
    		if(index<arrayWordData.size())
    		{
    			PhonetWordData wordData_2 = arrayWordData.get(index);
        		String sClass2;
        		
        		if(wordData_2.iWordAppearPosition==1)
        		{
        			sTitle = getString(R.string.AppearAtPrefixKey);
        			sClass2 = "word_prefix";
        		}
        		else if(wordData_2.iWordAppearPosition==2)
        		{
        			sTitle = getString(R.string.AppearAtMiddleKey);
        			sClass2 = "word_middle";
        		}
        		else
        		{
        			sTitle = getString(R.string.AppearAtSuffixKey);
        			sClass2 = "word_suffix";
        		}
        		
        		sWordPosTemplate = sWordPosTemplate.replace("%header2", sTitle);
        		sWordPosTemplate = sWordPosTemplate.replace("%headerclass2", sClass2);

        		sTarget = wordData_2.sWordDetail;
        		
        		listItem = OtekLib.OtekStringSplit(sTarget, "##");
        		sVoice = "";
        		if(index<listWordAudio.length)
        			sVoice = listWordAudio[index];
        		
        		sPicture = "";
        		if(index<listWordPicture.length)
        			sPicture = listWordPicture[index];
        		
        		sIndicatorID = String.format("indicator-%d", index+1);
        		sWordPosTemplate = sWordPosTemplate.replace("%indicator2", sIndicatorID);
        		sTemp = String.format("%s^^%s^^%d", sVoice, sIndicatorID, arrayReadIndex.size());
        		sWordPosTemplate = sWordPosTemplate.replace("%vid2", sTemp);

        		sTableRead = String.format("%s^^%s^^%s", sVoice, sIndicatorID, sTableID);
        		arrayReadIndex.add(sTableRead);
        		
        		sLipPicturePath = "";
        		if(sPictureID1.length()>0)
        		{
        			sLipPicturePath = myDataAccess.readImageToLocalTemporaryFile(sPicture, iTempPictureCount);
        			iTempPictureCount++;
        		}
    			sWordPosTemplate = sWordPosTemplate.replace("%pic2", sLipPicturePath);
        		
        		sTarget = listItem[0];
        		sTarget = sTarget.replace("((", "<font color=\"brown\">");
        		sTarget = sTarget.replace("))", "</font>");
        		
        		sWordPosTemplate = sWordPosTemplate.replace("%word2", sTarget);

        		sTarget = listItem[3];
        		sTarget = sTarget.replace("((", "<font color=\"brown\">");
        		sTarget = sTarget.replace("))", "</font>");
        		sWordPosTemplate = sWordPosTemplate.replace("%phonet2", sTarget);
        		
        		// Part of speech in the translation language
        		sTarget = listItem[1];
        		listSubItem = OtekLib.OtekStringSplit(sTarget, "^^");
        		
        		switch(Utilities.m_iTransLanguage)
        		{
        			case 3:
        				sTarget = listSubItem[1];
        				break;
        			case 4:
        				sTarget = listSubItem[2];
        				break;
        			default:
        				sTarget = listSubItem[0];
        				break;
        		}
        		
        		if(m_iDisplayMode==2)	// Hidden in display mode 2
        			sWordPosTemplate = sWordPosTemplate.replace("%pos2", "");
        		else
        			sWordPosTemplate = sWordPosTemplate.replace("%pos2", sTarget);
        		
        		sTarget = listItem[2];
        		listSubItem = OtekLib.OtekStringSplit(sTarget, "^^");
        		
        		switch(Utilities.m_iTransLanguage)
        		{
        			case 3:
        				sTarget = listSubItem[1];
        				break;
        			case 4:
        				sTarget = listSubItem[2];
        				break;
        			default:
        				sTarget = listSubItem[0];
        				break;
        		}
        		
        		if(m_iDisplayMode==2)	// Hidden in display mode 2
        			sWordPosTemplate = sWordPosTemplate.replace("%trans2", "");
        		else
        			sWordPosTemplate = sWordPosTemplate.replace("%trans2", sTarget);
    		
        		// ---------- Word 3 -----------
        		index++;
        		if(index<arrayWordData.size())
        		{
        			PhonetWordData wordData_3 = arrayWordData.get(index);
            		String sClass3;
            		
            		if(wordData_3.iWordAppearPosition==1)
            		{
            			sTitle = getString(R.string.AppearAtPrefixKey);
            			sClass3 = "word_prefix";
            		}
            		else if(wordData_3.iWordAppearPosition==2)
            		{
            			sTitle = getString(R.string.AppearAtMiddleKey);
            			sClass3 = "word_middle";
            		}
            		else
            		{
            			sTitle = getString(R.string.AppearAtSuffixKey);
            			sClass3 = "word_suffix";
            		}
            		
            		sWordPosTemplate = sWordPosTemplate.replace("%header3", sTitle);
            		sWordPosTemplate = sWordPosTemplate.replace("%headerclass3", sClass3);
            		sTarget = wordData_3.sWordDetail;
            		
            		listItem = OtekLib.OtekStringSplit(sTarget, "##");
            		sVoice = "";
            		if(index<listWordAudio.length)
            			sVoice = listWordAudio[index];
            		
            		sPicture = "";
            		if(index<listWordPicture.length)
            			sPicture = listWordPicture[index];
            		
            		sIndicatorID = String.format("indicator-%d", index+1);
            		sWordPosTemplate = sWordPosTemplate.replace("%indicator3", sIndicatorID);
            		sTemp = String.format("%s^^%s^^%d", sVoice, sIndicatorID, arrayReadIndex.size());
            		sWordPosTemplate = sWordPosTemplate.replace("%vid3", sTemp);

            		sTableRead = String.format("%s^^%s^^%s", sVoice, sIndicatorID, sTableID);
            		arrayReadIndex.add(sTableRead);
            		
            		sLipPicturePath = "";
            		if(sPictureID1.length()>0)
            		{
            			sLipPicturePath = myDataAccess.readImageToLocalTemporaryFile(sPicture, iTempPictureCount);
            			iTempPictureCount++;
            		}
        			sWordPosTemplate = sWordPosTemplate.replace("%pic3", sLipPicturePath);
            		
            		sTarget = listItem[0];
            		sTarget = sTarget.replace("((", "<font color=\"brown\">");
            		sTarget = sTarget.replace("))", "</font>");
            		
            		sWordPosTemplate = sWordPosTemplate.replace("%word3", sTarget);

            		sTarget = listItem[3];
            		sTarget = sTarget.replace("((", "<font color=\"brown\">");
            		sTarget = sTarget.replace("))", "</font>");
            		sWordPosTemplate = sWordPosTemplate.replace("%phonet3", sTarget);
            		
            		// Part of speech in the translation language
            		sTarget = listItem[1];
            		listSubItem = OtekLib.OtekStringSplit(sTarget, "^^");
            		
            		switch(Utilities.m_iTransLanguage)
            		{
            			case 3:
            				sTarget = listSubItem[1];
            				break;
            			case 4:
            				sTarget = listSubItem[2];
            				break;
            			default:
            				sTarget = listSubItem[0];
            				break;
            		}
    	    		
            		if(m_iDisplayMode==2)	// Hidden in display mode 2
            			sWordPosTemplate = sWordPosTemplate.replace("%pos3", "");
            		else
            			sWordPosTemplate = sWordPosTemplate.replace("%pos3", sTarget);
    	    		
    	    		sTarget = listItem[2];
    	    		listSubItem = OtekLib.OtekStringSplit(sTarget, "^^");
    	    		
    	    		switch(Utilities.m_iTransLanguage)
    	    		{
    	    			case 3:
    	    				sTarget = listSubItem[1];
    	    				break;
    	    			case 4:
    	    				sTarget = listSubItem[2];
    	    				break;
    	    			default:
    	    				sTarget = listSubItem[0];
    	    				break;
    	    		}
    	    		
    	    		if(m_iDisplayMode==2)	// Hidden in display mode 2
    	    			sWordPosTemplate = sWordPosTemplate.replace("%trans3", "");
    	    		else
    	    			sWordPosTemplate = sWordPosTemplate.replace("%trans3", sTarget);
    	    		
    	    		// This moves past word 3, so the next row starts at the next unused word. When
    	    		// a row ends early, index already equals the list size and the loop stops.
    	    		index++;
        		}
    		}
    		
    		sWebContent.append(sWordPosTemplate);
			
			// Each row gets its own table ID, and its words' read entries refer to that table.
			iTableIndex++;
    	}
    	
		// Add the spelling hint part
    	if(explainData.sLocationExplain.length()>0)
    	{
			sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-remark-template.htm", saveActivity);
    		
			listItem = OtekLib.OtekStringSplit(explainData.sLocationExplain, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTarget = listItem[1];
    				break;
    			case 4:
    				sTarget = listItem[2];
    				break;
    			default:
    				sTarget = listItem[0];
    				break;
    		}
    		
    		sTarget = sTarget.replace("((", "<font color=\"brown\">");
    		sTarget = sTarget.replace("))", "</font>");
    		
    		sTemplate = sTemplate.replace("%title", sTarget);
    		
    		sWebContent.append(sTemplate);
    		
    	}
    	// getBottomTemplateHtml closes the page and must be appended last.
    	sBottomHtml = this.getBottomTemplateHtml();
    	
    	sWebContent.append(sBottomHtml);
		
		return sWebContent.toString();
	}
}
