/*
 * Provides Android helper routines for the host app: locale and screen queries, decoding, scaling
 * and cropping of raw-resource bitmaps, string helpers (literal split, tag stripping, kana
 * shifting, a character-swap encoding), conversion of dictionary markup into HTML links and
 * highlights, pinyin tone conversion, HTML head templating, a store link, and parsing of a message
 * XML feed. Instance methods that read m_context depend on the constructor's Context, while the
 * static ones take their own. DigitTonePinyinToSymbolTone normalizes tone digits and then asks
 * GetReplaceSymbol to find a suffix in ToneSymbolTable. convertDictTagToLink calls
 * removeTextWithingMarks to strip inner tags from link targets, and extractMessageDataFromXml
 * passes the Messages element to readMessageDataEntry.
 */
package com.selvilia.oteklibrary2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OtekLib {
	/**
	 * Context given at construction and read by getLanguageName, getOrientation, scaleImage,
	 * getStatusBarHeight and isTablet, so those methods need it to be non-null; the other helpers
	 * use a Context passed as an argument.
	 */
	private Context m_context;
	
	/**
	 * Pairs a syllable ending that finishes in a tone digit with one replacement character.
	 * DigitTonePinyinToSymbolTone puts that character in place of the ending's first letter and
	 * drops the trailing digit, so a matched "ang1" becomes the character followed by "ng".
	 */
	class TONE_SYMBOL_INFO
	{
		 public String suffix_str = "";
		 public char symbol_character;
		 
		 public TONE_SYMBOL_INFO(String SuffixStr, char SymbolCharacter)
		 {
			 suffix_str = SuffixStr;
			 symbol_character = SymbolCharacter;
		 }
	}
	
	/**
	 * GetReplaceSymbol searches this table in order and takes the first ending that closes the
	 * syllable, so longer endings must stay ahead of shorter ones. For "hang2" the entry "ang2" is
	 * reached before "a2"; putting "a2" first would replace the wrong letter in a syllable such as
	 * "hang2" only if it also ended the text, but it would change which entry wins for endings
	 * like "er2" versus "e2".
	 */
	TONE_SYMBOL_INFO[] ToneSymbolTable = new TONE_SYMBOL_INFO[]
	{
		new TONE_SYMBOL_INFO("ang1", (char)0x0101),
		new TONE_SYMBOL_INFO("ang2", (char)0x00E1),
		new TONE_SYMBOL_INFO("ang3", (char)0x0103),
		new TONE_SYMBOL_INFO("ang4", (char)0x00E0),
		new TONE_SYMBOL_INFO("eng1", (char)0x0113),
		new TONE_SYMBOL_INFO("eng2", (char)0x00E9),
		new TONE_SYMBOL_INFO("eng3", (char)0x0115),
		new TONE_SYMBOL_INFO("eng4", (char)0x00E8),
		new TONE_SYMBOL_INFO("ing1", (char)0x012B),
		new TONE_SYMBOL_INFO("ing2", (char)0x00ED),
		new TONE_SYMBOL_INFO("ing3", (char)0x012D),
		new TONE_SYMBOL_INFO("ing4", (char)0x00EC),
		new TONE_SYMBOL_INFO("ong1",(char) 0x014D),
		new TONE_SYMBOL_INFO("ong2", (char)0x00F3),
		new TONE_SYMBOL_INFO("ong3", (char)0x014F),
		new TONE_SYMBOL_INFO("ong4", (char)0x00F2),
		new TONE_SYMBOL_INFO("an1", (char)0x0101),
		new TONE_SYMBOL_INFO("an2", (char)0x00E1),
		new TONE_SYMBOL_INFO("an3", (char)0x0103),
		new TONE_SYMBOL_INFO("an4", (char)0x00E0),
		new TONE_SYMBOL_INFO("en1", (char)0x0113),
		new TONE_SYMBOL_INFO("en2", (char)0x00E9),
		new TONE_SYMBOL_INFO("en3", (char)0x0115),
		new TONE_SYMBOL_INFO("en4", (char)0x00E8),
		new TONE_SYMBOL_INFO("en5", (char)0x0117),
		new TONE_SYMBOL_INFO("in1", (char)0x012B),
		new TONE_SYMBOL_INFO("in2", (char)0x00ED),
		new TONE_SYMBOL_INFO("in3", (char)0x012D),
		new TONE_SYMBOL_INFO("in4", (char)0x00EC),
		new TONE_SYMBOL_INFO("un1", (char)0x016B),
		new TONE_SYMBOL_INFO("un2", (char)0x00FA),
		new TONE_SYMBOL_INFO("un3", (char)0x016D),
		new TONE_SYMBOL_INFO("un4", (char)0x00F9),
		new TONE_SYMBOL_INFO("er2", (char)0x00E9),
		new TONE_SYMBOL_INFO("er3", (char)0x0115),
		new TONE_SYMBOL_INFO("er4", (char)0x00E8),
		new TONE_SYMBOL_INFO("a1", (char)0x0101),
		new TONE_SYMBOL_INFO("e1", (char)0x0113),
		new TONE_SYMBOL_INFO("i1", (char)0x012B),
		new TONE_SYMBOL_INFO("o1", (char)0x014D),
		new TONE_SYMBOL_INFO("u1", (char)0x016B),
		new TONE_SYMBOL_INFO("a2", (char)0x00E1),
		new TONE_SYMBOL_INFO("e2", (char)0x00E9),
		new TONE_SYMBOL_INFO("i2", (char)0x00ED),
		new TONE_SYMBOL_INFO("o2", (char)0x00F3),
		new TONE_SYMBOL_INFO("u2", (char)0x00FA),
		new TONE_SYMBOL_INFO("a3", (char)0x0103),
		new TONE_SYMBOL_INFO("e3", (char)0x0115),
		new TONE_SYMBOL_INFO("i3", (char)0x012D),
		new TONE_SYMBOL_INFO("o3", (char)0x014F),
		new TONE_SYMBOL_INFO("u3", (char)0x016D),
		new TONE_SYMBOL_INFO("a4", (char)0x00E0),
		new TONE_SYMBOL_INFO("e4", (char)0x00E8),
		new TONE_SYMBOL_INFO("i4", (char)0x00EC),
		new TONE_SYMBOL_INFO("o4", (char)0x00F2),
		new TONE_SYMBOL_INFO("u4", (char)0x00F9),
		new TONE_SYMBOL_INFO("a5", (char)0x0227),
		new TONE_SYMBOL_INFO("e5", (char)0x0117),
		new TONE_SYMBOL_INFO("i5", (char)0x00A1),
		new TONE_SYMBOL_INFO("o5", (char)0x022F),
	};
	
	public OtekLib(Context context)
	{
		m_context = context;
	}
		
	/**
	 * Maps the default locale string, lowercased, to a code by substring tests: 1 when nothing
	 * else matches, 2 for anything containing "zh", 3 when it also contains "cn" or "hans", and 4
	 * for "ja". For example, "zh_CN" gives 3 and "zh_TW" gives 2.
	 */
	public int getDisplayLanguage()
	{
		int iDispLanguage = 1;
		
		String sDispLang = Locale.getDefault().toString();
		sDispLang = sDispLang.toLowerCase();
		
		if(sDispLang.contains("zh"))
		{
			iDispLanguage = 2;
			
			if(sDispLang.contains("cn") || sDispLang.contains("hans"))
				iDispLanguage = 3;
		}
		else if(sDispLang.contains("ja"))
			iDispLanguage = 4;
		
		return iDispLanguage;
	}
	
	/**
	 * Returns a localized name from string resources for codes 1, 1002 and 4 only; every other
	 * code yields an empty string.
	 */
	public String getLanguageName(int iLanguage)
	{
		String sLanguageName = "";
		
		switch(iLanguage)
		{
		case 1:
		{
			sLanguageName = m_context.getResources().getString(R.string.english);
			break;
		}
		case 1002:
		{
			sLanguageName = m_context.getResources().getString(R.string.chinese);
			break;
		}
		case 4:
		{
			sLanguageName = m_context.getResources().getString(R.string.japanese);
			break;
		}
		}
		
		return sLanguageName;
	}
	
	/**
	 * Decides orientation from the default display's current pixel size rather than from the
	 * configuration: wider than tall is landscape, and anything else, including a square display,
	 * is portrait.
	 */
	public int getOrientation()
	{
		DisplayMetrics dm = new DisplayMetrics();
		 
		WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		Point size = new Point();
		display.getSize(size);
		
		int ScreenWidth = size.x;
		int ScreenHeight = size.y;
		
		int orientation = Configuration.ORIENTATION_PORTRAIT;
		
			if(ScreenWidth > ScreenHeight)
			 orientation = Configuration.ORIENTATION_LANDSCAPE;
	
		return orientation;
	}
	
	/**
	 * Copies the text but drops tag-like runs: a '<' followed by 'R', 'S', 'K', '/' or '>' skips
	 * through the next '>', while any other '<' is kept as text. For "a<S:x>b" the scan jumps from
	 * index 1 to the '>' at index 5 and continue moves past it, giving "ab". With no closing '>',
	 * the rest of the text is dropped.
	 */
	public String removeHTMLTagFromString(String sOriginalString)
	{
		int i=0;
		int StrLen = sOriginalString.length();
		StringBuffer unichar_str = new StringBuffer("");
		int j=0;
		
		for(i=0; i<StrLen; i++)
		{
			if(sOriginalString.charAt(i) == '<')
			{
				char char_code = sOriginalString.charAt(i+1);
				
				if(char_code == 'R' || char_code == 'S' || char_code == '>' || char_code == '/' || char_code == 'K')
				{
					 // Starting on the '>' itself for "<>", or just past the tag letter otherwise,
					 // lets a short tag such as "<S>" end on its own '>' and not on a later one.
					 if(char_code == '>')
						 i++;
					 else
						 i+=2;
					 
					 for(; i<StrLen; i++)
					 {
						 if(sOriginalString.charAt(i) == '>')
							 break;
					 }
					 
					 continue;
				}
			}
			
			unichar_str.append(sOriginalString.charAt(i));
			j++;
		}
		
		String newtring = unichar_str.toString();
		return newtring;
	}
	
	/**
	 * Picks a reading language from the index and translation language. Index 0 gives 1 for
	 * languages 1 or 2 and 4 for 5 or 6; index 1 gives 2 for 1 or 5 and 3 for 2 or 6. Any other
	 * pair, such as (0, 3) or (2, 1), returns 99.
	 */
	public int getReadLanguage(int iReadLanguageIndex, int iAppTransLanguage)
	{
		int iReadLanguage = 99;
		
		switch(iReadLanguageIndex)
		{
		case 0:
		{
			switch(iAppTransLanguage)
			{
			case 1:
			case 2:
			{
				iReadLanguage = 1;
				break;
			}
			case 5:
			case 6:
			{
				iReadLanguage = 4;
				break;
			}
			}
			break;
		}
		case 1:
		{
			switch(iAppTransLanguage)
			{
			case 1:
			case 5:
			{
				iReadLanguage = 2;
				break;
			}
			case 2:
			case 6:
			{
				iReadLanguage = 3;
				break;
			}
			}
			break;
		}
		}
		
		return iReadLanguage;
	}
	
	/**
	 * Only BitmapDrawable inputs are resized; null or any other Drawable type comes back as the
	 * same object. The target size is the intrinsic size times scaleFactor, rounded, so 100 x 50
	 * at 1.5 gives 150 x 75. Filtering is off, so pixels are sampled without smoothing.
	 */
	public Drawable scaleImage (Drawable image, float scaleFactor)
	{
		Drawable result = image;
		
	      if ((image != null) && image instanceof BitmapDrawable)
	      {
	    		Bitmap b = ((BitmapDrawable)image).getBitmap();
	            int sizeX = Math.round(image.getIntrinsicWidth() * scaleFactor);
	            int sizeY = Math.round(image.getIntrinsicHeight() * scaleFactor);
	            Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);

	            Drawable scaledDrawable = new BitmapDrawable(m_context.getResources(), bitmapResized);
	            result = scaledDrawable;
	  	}

	     return result;
	}
	
	/**
	 * Cuts a vertical band out of the centre and joins the left and right remainders side by side.
	 * An odd removeWidth is rounded up so both sides are equal: width 100 with removeWidth 5
	 * removes 6, keeps 47 columns from each edge, takes the right piece from x = 53, and returns a
	 * 94-wide bitmap. A non-positive removeWidth, or one not smaller than the width, returns the
	 * input object.
	 */
	public Bitmap removeImageMiddlePart(Bitmap originalImage, int removeWidth)
	{
		if(removeWidth <= 0.0)
		{}
		else
		{
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();
			int adjustedRemoveWidth = removeWidth;
			
			// For a positive count, x - (x/2)*2 is the remainder of division by 2, so one is added
			// exactly when the count is odd.
			if(adjustedRemoveWidth-(adjustedRemoveWidth/2)*2 > 0)
				adjustedRemoveWidth++;
			
			if(width > adjustedRemoveWidth)
			{
				int subpartWidth = (width-adjustedRemoveWidth)/2;
				Bitmap imageLeft = Bitmap.createBitmap(originalImage, 0,0, subpartWidth, height, null, false);
				Bitmap imageRight = Bitmap.createBitmap(originalImage, width-subpartWidth,0, subpartWidth, height, null, false);

				Bitmap newImage = Bitmap.createBitmap(width-adjustedRemoveWidth, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(newImage);
				canvas.drawBitmap(imageLeft, 0, 0, null);
				canvas.drawBitmap(imageRight, imageLeft.getWidth(), 0, null);
				
				originalImage = newImage;
			}
		}
		
		return originalImage;
	}
	
	/**
	 * Same as removeImageMiddlePart but along the height, stacking equal top and bottom strips.
	 * Height 200 with removeHeight 7 removes 8 rows and keeps 96 from the top and 96 from y = 104
	 * in a 192-row bitmap.
	 */
	public Bitmap removeImageMiddlePartVertical(Bitmap originalImage, int removeHeight)
	{
		if(removeHeight <= 0.0)
		{}
		else
		{
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();
			int adjustedRemoveHeight = removeHeight;
			
			if(adjustedRemoveHeight-(adjustedRemoveHeight/2)*2 > 0)
				adjustedRemoveHeight++;
			
			if(height > adjustedRemoveHeight)
			{
				int subpartHeight = (height-adjustedRemoveHeight)/2;
				Bitmap imageUpper = Bitmap.createBitmap(originalImage, 0,0, width, subpartHeight, null, false);
				Bitmap imageLower = Bitmap.createBitmap(originalImage, 0, height-subpartHeight, width, subpartHeight, null, false);

				Bitmap newImage = Bitmap.createBitmap(width, height-adjustedRemoveHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(newImage);
				canvas.drawBitmap(imageUpper, 0, 0, null);
				canvas.drawBitmap(imageLower, 0, imageUpper.getHeight(), null);
				
				originalImage = newImage;
			}
		}
		
		return originalImage;
	}
	
	/**
	 * Builds decode options with the given inSampleSize, a 16 KB temporary buffer, and the
	 * purgeable and input-shareable flags set. A scale of 1 decodes at full size, while 2 halves
	 * each dimension.
	 */
	public BitmapFactory.Options getBitmapOptions(int scale)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize=scale;
		options.inTempStorage = new byte[16*1024];
		
		return options;
	}
	
	/**
	 * Decodes the raw resource at full size through getBitmapOptions(1) and wraps it using the
	 * passed context's resources, not m_context.
	 */
	public Drawable getDrawable(Context context, int iResourceId)
	{
		InputStream is = context.getResources().openRawResource(iResourceId);
		Bitmap originalImage = BitmapFactory.decodeStream(is, null, getBitmapOptions(1));
		Drawable d = new BitmapDrawable(context.getResources(), originalImage);
		
		return d;
	}
	
	//The image will be scaled down first by the imageScaleRatio, then crop to desired width and height from position x,y
	//e.g. to get 480 x 240 part from 1500 x 750 image,
	//1. scale down the original by a ratio of 3.125
	//2. at coordinate x=0, y=0 in the scaled down image, crop 480 x 240 portion of image to return as drawable
	public Drawable cropImage(Context context, int ResourceId, int x, int y, int width, int height, float imageScaleRatio)
	{
		InputStream is = context.getResources().openRawResource(ResourceId);
		Bitmap originalImage = BitmapFactory.decodeStream(is, null, getBitmapOptions(1));
		
		int widthOriginal = originalImage.getWidth();
		int heightOriginal = originalImage.getHeight();
		
		int scaledX = Math.round(widthOriginal / imageScaleRatio);
		int scaledY = Math.round(heightOriginal / imageScaleRatio);
		
		Bitmap bitmapResized = Bitmap.createScaledBitmap(originalImage, scaledX, scaledY, true);
		// createScaledBitmap can return the source object when the size is unchanged, so the
		// source is recycled only when a new bitmap was made; recycling a shared object would
		// break the crop that follows.
		if (originalImage != bitmapResized) {
			originalImage.recycle();
			System.gc();
		}
		
		// The crop is clipped to end at the scaled edge. With a 480-wide scaled image, x = 400 and
		// width 200, only 80 columns are taken. x and y are not clamped, so they must lie inside
		// the scaled image or createBitmap throws.
		int iCropWidth = width;
		if(scaledX - x < width) 
			iCropWidth = scaledX - x;
		int iCropHeight = height;
		if(scaledY - y < height)
			iCropHeight = scaledY - y;

		Bitmap cropImage = Bitmap.createBitmap(bitmapResized, x, y, iCropWidth, iCropHeight, null, false);
		if (bitmapResized != cropImage) {
			bitmapResized.recycle();
			System.gc();
		}
	
		Drawable d = new BitmapDrawable(context.getResources(), cropImage);
		return d;
	}
		
	/**
	 * Scales the resource down by scaleRatio as cropImage does, then builds the result from the
	 * four corners of the scaled image, cutting the middle out in both directions. widthDp and
	 * heightDp are compared directly with pixel sizes. A 600 x 400 scaled image with a 300 x 300
	 * target gives 150 x 150 corners and a 300 x 300 result. A side no larger than the target
	 * keeps its own size, rounded down to even, so 201 becomes 200.
	 */
	public Drawable getTailoredDrawable(Context context, int ResourceId, int widthDp, int heightDp, float scaleRatio)
	{
		InputStream is = context.getResources().openRawResource(ResourceId);
		Bitmap originalImage = BitmapFactory.decodeStream(is, null, getBitmapOptions(1));
		
		int widthOriginal = originalImage.getWidth();
		int heightOriginal = originalImage.getHeight();
		
		int scaledX = Math.round(widthOriginal / scaleRatio);
		int scaledY = Math.round(heightOriginal / scaleRatio);
		
		Bitmap bitmapResized = Bitmap.createScaledBitmap(originalImage, scaledX, scaledY, true);
		
		// As in cropImage, the source is recycled only when scaling produced a different bitmap.
		if(originalImage!=bitmapResized)
			originalImage.recycle();
		
		int subPartWidth;
		int subPartHeight;
		if(scaledX <= widthDp)
			subPartWidth = scaledX/2;
		else
			subPartWidth = widthDp/2;
		
		if(scaledY <=heightDp)
			subPartHeight = scaledY/2;
		else
			subPartHeight = heightDp/2;
				
		Bitmap newImage = Bitmap.createBitmap(subPartWidth*2, subPartHeight*2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newImage);
		
		// The four copies fill the quadrants in this order: top-left, top-right taken from x =
		// scaledX - subPartWidth, bottom-left, and bottom-right.
		Bitmap subImage = Bitmap.createBitmap(bitmapResized, 0, 0, subPartWidth, subPartHeight, null, false);
		canvas.drawBitmap(subImage, 0, 0, null);

		subImage = Bitmap.createBitmap(bitmapResized, scaledX-subPartWidth, 0, subPartWidth, subPartHeight, null, false);
		canvas.drawBitmap(subImage, subPartWidth, 0, null);

		subImage = Bitmap.createBitmap(bitmapResized, 0, scaledY-subPartHeight, subPartWidth, subPartHeight, null, false);
		canvas.drawBitmap(subImage, 0, subPartHeight, null);

		subImage = Bitmap.createBitmap(bitmapResized, scaledX-subPartWidth, scaledY - subPartHeight, subPartWidth, subPartHeight, null, false);
		canvas.drawBitmap(subImage, subPartWidth, subPartHeight, null);
		
		subImage.recycle();
		System.gc();
		
		Drawable d = new BitmapDrawable(context.getResources(), newImage);
		
		return d;
	}
	
	/**
	 * Converts dp to pixels through TypedValue.applyDimension with the display density, then
	 * truncates toward zero: 10 dp at density 1.5 gives 15, and 10.5 dp gives 15.75, which
	 * truncates to 15. A null context returns -1.
	 */
	public static int convDpToPx(Context context, float dp) {
	   if (context == null) {
	     return -1;
	   }
	   Resources r = context.getResources();
	   DisplayMetrics metrics = r.getDisplayMetrics();
	   int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	    
	   return px;
	}
	
	/**
	 * Inverse of convDpToPx without rounding: 15 px at density 1.5 gives 10.0. A null context
	 * returns -1.
	 */
	public static float convPxToDp(Context context, int px) {
		   if (context == null) {
		       return -1;
		   }
		   
		   DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		   float dp = px / (metrics.density);
		   
		   return dp;
	}
	
	/**
	 * Reports the default display size in dp, truncating each side after dividing by density, and
	 * reuses the Point filled by getSize. For example, 1080 x 1920 px at density 3 gives 360 x
	 * 640.
	 */
	public static Point getScreenSizeInDp(Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		
		Point size = new Point();
		display.getSize(size);
		
		int ScreenWidth = (int)(size.x/metrics.density);
		int ScreenHeight = (int)(size.y/metrics.density);
		
		size.x = ScreenWidth;
		size.y = ScreenHeight;
		
		return size;
	}
	
	/**
	 * Splits on a literal, non-regex separator and keeps empty fields in every position: "a,,b"
	 * gives ["a","","b"], ",a" gives ["","a"], and "a," gives ["a",""]. Empty text yields a
	 * one-element array holding "". The separator must be non-empty, because an empty one is found
	 * at index 0 every time and the loop never advances.
	 */
	public static String[] OtekStringSplit(String sText, String sSeperator)
	{
		String[] listString;
		
		if(sText.length()>0)
		{
			ArrayList<String> list = new ArrayList<String>();
			String sRemainingText = sText;
			int SeperatorLen = sSeperator.length();
			
			while(true)
			{
				int index = sRemainingText.indexOf(sSeperator);
				
				if(index < 0)
					break;
				
				if(index == 0)
					list.add("");
				else
					list.add(sRemainingText.substring(0, index));
				
				// When the separator ends the text, the else branch records the trailing empty
				// field and clears the remainder, so the check after the loop adds nothing more.
				if(index+SeperatorLen < sRemainingText.length())
				{
					sRemainingText = sRemainingText.substring(index+SeperatorLen);
				}
				else
				{
					if(index+SeperatorLen == sRemainingText.length())
						list.add("");
					
					sRemainingText = "";
					break;
				}
			}
			
			if(sRemainingText.length() > 0)
			{
				list.add(sRemainingText);
			}
	
			listString = new String[list.size()];
			for(int i=0; i<list.size(); i++)
			{
				listString[i] = (String)list.get(i);
			}
		}
		else
		{
			listString = new String[] {""};
		}
		
		return listString;
	}
	
	/**
	 * Copies the first iStartOffset chars unchanged. Then, within each full block of
	 * iCharCountPerUnit chars, it swaps the chars at the two in-block indexes, and a shorter tail
	 * block is copied as is. "ABCDEFGHIJ" with offset 0, unit 4 and indexes 1 and 3 gives
	 * "ADCBEHGFIJ". Because a swap undoes itself, the same call restores the text. Text shorter
	 * than one unit is returned unchanged.
	 */
	public static String encodeText(String sText, int iStartOffset, int iCharCountPerUnit, int ExchangeCharIndex1, int ExchangeCharIndex2)
	{
		String sNewText = sText;
		
		if(sText.length() >= iCharCountPerUnit)
		{
			int StrLen = sText.length();
			char[] unichar_str = new char[StrLen];
			int offset;
			
			for(offset=0; offset<iStartOffset; offset++)
				unichar_str[offset] = sText.charAt(offset);
			
			while(offset < StrLen)
			{
				if((StrLen - offset) >= iCharCountPerUnit)
				{
					for(int subIndex=0; subIndex<iCharCountPerUnit; subIndex++)
					{
						if(subIndex == ExchangeCharIndex1)
							unichar_str[offset+subIndex] = sText.charAt(offset+ExchangeCharIndex2);
						else if(subIndex == ExchangeCharIndex2)
							unichar_str[offset+subIndex] = sText.charAt(offset+ExchangeCharIndex1);
						else
							unichar_str[offset+subIndex] = sText.charAt(offset+subIndex);
					}
					
					offset += iCharCountPerUnit;
				}
				else
				{
					for(;offset<StrLen; offset++)
						unichar_str[offset] = sText.charAt(offset);
					
					break;
				}
			}
			
			sNewText = new String(unichar_str);
		}
		
		return sNewText;
	}
	
	/**
	 * Upper-cases only an ASCII a-z first letter by subtracting 32, so 'a' (97) becomes 'A' (65).
	 * Other first characters and the rest of the word are kept. Null and empty input are returned
	 * unchanged.
	 */
	public String CapitalizeWord(String sWord)
	{
		int wordLength = (sWord == null) ? 0 : sWord.length();

		if((null != sWord) && (0 != wordLength))
		{
		   StringBuffer sOutput = new StringBuffer("");
		   char Chr = sWord.charAt(0);

		   if(Chr>='a' && Chr<='z')
		    Chr -=32;

		   sOutput.append(Chr);

		   if(wordLength > 1)
			  sOutput.append(sWord.substring(1));;

		   sWord = sOutput.toString();
		}

		return sWord;
	}
	
	/**
	 * Tests only the first character against the range 0x30A1 to 0x30FF; sWord must be non-empty.
	 */
	public boolean IsKataKana(String sWord)
	{
	   char Chr = sWord.charAt(0);

	   return	(Chr>=(char)0x30A1 && Chr<=(char)0x30FF); 
	}

	/**
	 * Subtracts 96 from each char in 0x30A1 to 0x30F6, so 0x30A2 becomes 0x3042, and copies every
	 * other char unchanged.
	 */
	public String KatakanaToHiragana(String sInput)
	{
		int i=0;
		char Chr=0;
	
	   StringBuffer sOutput = new StringBuffer("");
	
	   for(i=0; i<sInput.length(); i++)
	   {
	      Chr = sInput.charAt(i);
	
	      if(Chr>=(char)0x30A1 && Chr<=(char)0x30F6)
	        Chr -= (char)96;
	
	      sOutput.append(Chr);
	   }
	
		return sOutput.toString();
	}

	/**
	 * Adds 96 to each char in 0x3041 to 0x3093. KatakanaToHiragana produces up to 0x3096, so
	 * 0x3094 to 0x3096 pass through here unchanged and are not shifted back.
	 */
	public String HiraganaToKatakana(String sInput)
	{
		int i=0;
		char Chr=0;
	
	   StringBuffer sOutput = new StringBuffer("");
	
	   for(i=0; i<sInput.length(); i++)
	   {
	      Chr = sInput.charAt(i);
	
	      if(Chr>=(char)0x3041 && Chr<=(char)0x3093)
	        Chr += (char)96;
	
	      sOutput.append(Chr);
	   }
	
		return sOutput.toString();
	}
	
	/**
	 * Turns dictionary marks into anchors. A bare form, "<S>word</S>" (or "<>word</>" when
	 * iDictDirection is not 1), becomes an anchor whose href is "S:" plus the word with inner tags
	 * removed and lowercased by removeTextWithingMarks. A colon form, "<S:target>text</S>" (or
	 * "<R:...>...</R>"), uses the target as the href. For example, "see <S>Run</S> now" with class
	 * c gives see <a href="S:run" class="c">Run</a> now. If a closing mark is missing, the loop
	 * stops and the rest of the text is dropped.
	 */
	public String convertDictTagToLink(String sOriginalText, int iDictDirection, String sStyleClass)
	{
		String newString = "";
		
		String sLinkTagPrefix = "<a href=\"";
		
		String sRemainingString = sOriginalText;
		
		while(true)
		{
			int foundRangeIndex;
			int foundRange2Index;
			
			if(iDictDirection == 1)
			{
				foundRangeIndex = sRemainingString.indexOf("<S:");
				foundRange2Index = sRemainingString.indexOf("<S>");
			}
			else
			{
				foundRangeIndex = sRemainingString.indexOf("<R:");
				foundRange2Index = sRemainingString.indexOf("<>");
			}
			
			if(foundRangeIndex >= 0 || foundRange2Index >= 0)
			{
				// Whichever opening form appears first is handled in this pass; when the colon
				// form is absent, the bare form is taken.
				if((foundRange2Index >=0 && foundRange2Index < foundRangeIndex) || foundRangeIndex < 0)
				{
					String subString = sRemainingString.substring(0,  foundRange2Index);
					newString += subString;
					newString += sLinkTagPrefix;
					
					if(iDictDirection == 1)
						sRemainingString = sRemainingString.substring(foundRange2Index+3);
					else
						sRemainingString = sRemainingString.substring(foundRange2Index+2);
					
					if(iDictDirection == 1)
						foundRange2Index = sRemainingString.indexOf("</S>");
					else
						foundRange2Index = sRemainingString.indexOf("</>");
					
					if(foundRange2Index >= 0)
					{
						if(iDictDirection == 1)
							newString += "S:";
						else
							newString += "R:";
						
						// sWord keeps its inner markup for display, while the href gets the
						// stripped, lowercased copy.
						String sWord = sRemainingString.substring(0, foundRange2Index);
						String ss = removeTextWithingMarks(sWord, "<", ">", true);
						newString += ss;
						newString += "\" class=\"";
						newString += sStyleClass;
						newString += "\">";
						newString += sWord;
						newString += "</a>";
						
						if(foundRange2Index < sRemainingString.length()-1)
						{
							if(iDictDirection == 1)
								sRemainingString = sRemainingString.substring(foundRange2Index+4);
							else
								sRemainingString = sRemainingString.substring(foundRange2Index+3);
						}
						else
						{
							break;
						}
					}
					else
					{
						break;
					}
				}
				else
				{
					String subString = sRemainingString.substring(0,  foundRangeIndex);
					newString += subString;
					newString += sLinkTagPrefix;
					
					if(iDictDirection == 1)
						newString += "S:";
					else
						newString += "R:";
					
					if(foundRangeIndex < sRemainingString.length()-1)
					{
						// Skipping three chars passes the "<S:" or "<R:" prefix, so the text up to
						// the next '>' is the link target.
						sRemainingString = sRemainingString.substring(foundRangeIndex+3);
						
						foundRangeIndex = sRemainingString.indexOf(">");
						if(foundRangeIndex >= 0)
						{
							String sLinkWord = sRemainingString.substring(0, foundRangeIndex);
							newString += sLinkWord;
							newString += "\" class=\"";
							newString += sStyleClass;
							newString += "\">";

							if(foundRangeIndex < sRemainingString.length()-1)
							{
								sRemainingString = sRemainingString.substring(foundRangeIndex+1);
								
								if(iDictDirection == 1)
									foundRangeIndex = sRemainingString.indexOf("</S>");
								else
									foundRangeIndex = sRemainingString.indexOf("</R>");
								
								if(foundRangeIndex >= 0)
								{
									String sWord = sRemainingString.substring(0, foundRangeIndex);
									newString += sWord;
									newString += "</a>";

									if(foundRangeIndex < sRemainingString.length()-1)
										sRemainingString = sRemainingString.substring(foundRangeIndex+4);
									else
										break;
								}
								else
								{
									break;
								}
							}
							else
							{
								break;
							}
						}
						else
						{
							break;
						}
					}
					else
					{
						break;
					}
				}
			}
			else
			{
				newString += sRemainingString;
				break;
			}
		}
		
		return newString;
	}
	
	/**
	 * Removes each span that runs from the last left mark before a right mark through that right
	 * mark; text between an earlier unmatched left mark and that span is kept. "a<b>c<d>e" gives
	 * "ace", and "x<a<b>y" gives "x<ay". A right mark with no left mark stays, and a left mark
	 * with no later right mark leaves the rest as is. When bCaseIndependent is true, the whole
	 * result is lowercased. The left mark must be non-empty, or the inner search never advances.
	 */
	public String removeTextWithingMarks(String sText, String sLeftMark, String sRightMark, boolean bCaseIndependent)
	{
		String sNormalizedText;
		String sNormalizedLeftMark;
		String sNormalizedRightMark;
		
		if(bCaseIndependent)
		{
			sNormalizedText = sText.toLowerCase();;
			sNormalizedLeftMark = sLeftMark.toLowerCase();
			sNormalizedRightMark = sRightMark.toLowerCase();
		}
		else
		{
			sNormalizedText = sText;;
			sNormalizedLeftMark = sLeftMark;
			sNormalizedRightMark = sRightMark;
		}
		
		int LeftMarkLen = sNormalizedLeftMark.length();
		int RightMarkLen = sNormalizedRightMark.length();
		String newString = "";
		
		String sRemainingString = sNormalizedText;
		
		while(true)
		{
			int foundRangeIndex = sRemainingString.indexOf(sNormalizedLeftMark);
			
			if(foundRangeIndex >= 0)
			{
				String subString = sRemainingString.substring(0,  foundRangeIndex);
				newString += subString;
				sRemainingString = sRemainingString.substring(foundRangeIndex);
				
				// The search starts past the left mark so that marks which share characters cannot
				// match the opening mark itself.
				int foundRange2Index = sRemainingString.indexOf(sNormalizedRightMark, LeftMarkLen);
				if(foundRange2Index >= 0)
				{			
					String ss = sRemainingString.substring(0, foundRange2Index+sNormalizedRightMark.length());
					int StartIndex = LeftMarkLen;
					
					// Steps forward over every further left mark inside the span; StartIndex -
					// LeftMarkLen then lands on the last one, and only from there to the right
					// mark is removed.
					while(true)
					{
						int foundRange3Index = ss.indexOf(sNormalizedLeftMark, StartIndex);
						if(foundRange3Index <= 0)
							break;
						
						StartIndex = foundRange3Index+LeftMarkLen;
					}
					
					subString = sRemainingString.substring(0,  StartIndex-LeftMarkLen);
					newString += subString;
					
					if(foundRange2Index+RightMarkLen < sRemainingString.length())
						sRemainingString = sRemainingString.substring(foundRange2Index+RightMarkLen);
					else
						break;
				}
				else	// no right mark found
				{
					newString += sRemainingString;
					break;
				}
			}
			else
			{
				newString += sRemainingString;
				break;
			}
		}
		
		return newString;
	}
	
	public int SetTargetWordColor(String pText, String pTargetWords, int iSourceLanguage, StringBuffer pNewText, int iTransLang)
	{
		int iRetCode = 0;
		int i=0;
		int j=0;
		int TotalTargetWords = 0;
		String[] TargetWordArray = new String[12];
		int len;
		int new_len = 0;
		String pwszBuf;
		String ColorTag = "<font color=\"brown\">";
		String EndTag = "</font>";
		StringBuffer wszBuf = new StringBuffer();
		
		len = pTargetWords.length();
		char charcode;
		int word_len = 0;
		
		for(i=0; i<len; i++)
		{
			charcode = (char)pTargetWords.charAt(i);
			
			if(charcode == ',')
			{
				boolean bAddToList = true;
				if(word_len < 2)
					bAddToList = false;
				
				if(bAddToList)
				{
					TargetWordArray[TotalTargetWords] = wszBuf.toString();
					TotalTargetWords++;
				}
				
				if(i+1 < len && pTargetWords.charAt(i+1) == ' ')
					i++;
				
				wszBuf.delete(0, word_len);
				word_len = 0;
			}
			else
			{
				wszBuf.append(charcode);
				word_len++;
			}
		}
		
		if(word_len > 0)
		{
			boolean bAddToList = true;
			if(word_len < 2)
				bAddToList = false;
			
			if(bAddToList)
			{
				TargetWordArray[TotalTargetWords] = wszBuf.toString();
				TotalTargetWords++;
			}
		}
		
		if(TotalTargetWords == 0)
		{
			pNewText.append(pText);
			return 0;
		}
		
		int ColorTag_len = ColorTag.length();
		int EndTag_len = EndTag.length();
		
		len = pText.length();
		
		for(i=0; i<len; i++)
		{
			boolean TargetWordFound = false;
			int save_i = i;
			
			// Codes 60, 83, 82, 47 and 62 are '<', 'S', 'R', '/' and '>'. The short marks "<S>",
			// "<R>", "</>", "</S>", "</R>" and "<>" are copied whole, and each branch decrements i
			// to offset the loop's own i++.
			if((int)pText.charAt(i) == 60 && ((int)pText.charAt(i+1) == 83 || (int)pText.charAt(i+1) == 82 || (int)pText.charAt(i+1) == 47) && (int)pText.charAt(i+2) == 62)
			{
				i += 3;
				String ss = pText.substring(save_i, i);
				pNewText.append(ss);
				
				new_len += i-save_i;
				i--;
				continue;
			}
			else if((int)pText.charAt(i) == 60 && (int)pText.charAt(i+1) == 47 && ((int)pText.charAt(i+2) == 83 || (int)pText.charAt(i+2) == 82) && (int)pText.charAt(i+3) == 62)
			{
				i += 4;
				String ss = pText.substring(save_i, i);
				pNewText.append(ss);
				
				new_len += i-save_i;
				i--;
				continue;
			}
			else if((int)pText.charAt(i) == 60 && (int)pText.charAt(i+1) == 62)
			{
				i += 2;
				String ss = pText.substring(save_i, i);
				pNewText.append(ss);
				
				new_len += i-save_i;
				i--;
				continue;
			}
			
			if((int)pText.charAt(i) == 60 && (int)pText.charAt(i+1) == 83)
			{
				// For a longer "<S..." or "<R..." tag, i jumps past its '>'. If no '>' is found
				// before len - 2, i stays put and the '<' falls through to word matching.
				for(int k=i+2; k<len-2; k++)
				{
					if((int)pText.charAt(k) == 62)
					{
						i = k+1;
						break;
					}
				}
			}
			else if((int)pText.charAt(i) == 60 && (int)pText.charAt(i+1) == 82)
			{
				for(int k=i+2; k<len-2; k++)
				{
					if((int)pText.charAt(k) == 62)
					{
						i = k+1;
						break;
					}
				}
			}
			
			if(i > save_i)
			{
				String ss = pText.substring(save_i, i);
				pNewText.append(ss);
				
				new_len += i-save_i;
				i--;
				continue;
			}
			
			// The candidate text is cut at the next dictionary mark, so a target word cannot match
			// across a tag boundary.
			pwszBuf = pText.substring(i);
			
			j=pwszBuf.length();
			for(int index=0; index<j; index++)
			{
				if((int)pwszBuf.charAt(index) == 60 && ((int)pwszBuf.charAt(index+1) == 83 || (int)pwszBuf.charAt(index+1) == 62 || (int)pwszBuf.charAt(index+1) == 82 || (int)pwszBuf.charAt(index+1) == 47))
				{
					pwszBuf = pwszBuf.substring(0, index);
					break;
				}
			}
			
			for(j=0; j<TotalTargetWords; j++)
			{
				word_len = TargetWordArray[j].length();
				
				if(pwszBuf.length() >= word_len)
				{
					String ss = pwszBuf.substring(0, word_len);
					
					if(ss.compareToIgnoreCase(TargetWordArray[j]) == 0)
					{
						TargetWordFound = true;
						
						switch(iSourceLanguage)
						{
						// Only source language 1 rejects matches touching an ASCII letter on
						// either side, so "run" inside "running" is skipped. Other languages
						// accept any prefix match.
						case 1:
						{
							if(i > 0)
							{
								charcode = pText.charAt(i-1);
								if((charcode >= 'a' && charcode <= 'z') || (charcode >= 'A' && charcode <= 'Z'))
									TargetWordFound = false;
							}
							
							if(TargetWordFound && i+word_len < len)
							{
								charcode = pText.charAt(i+word_len);
								if((charcode >= 'a' && charcode <= 'z') || (charcode >= 'A' && charcode <= 'Z'))
									TargetWordFound = false;
							}
							break;
						}
						}
					}
				}
				
				if(TargetWordFound)
					break;
			}
			
			if(TargetWordFound)
			{
				pNewText.append(ColorTag);
				new_len += ColorTag_len;
				
				// The copied text keeps pText's own case, even though matching ignored case.
				String ss = pText.substring(i, i+word_len);
				pNewText.append(ss);

				new_len += word_len;
				
				pNewText.append(EndTag);
				new_len += EndTag_len;
				
				if(iRetCode != 0)
					return 528;
				
				// Skips the rest of the matched word; the loop's increment covers its last char.
				i += word_len-1;
			}
			else
			{
				pNewText.append(pText.charAt(i));
				new_len++;
			}
		}
		
		return iRetCode;
	}
	
	/**
	 * Uses iLeftMargin for both the left and right margins and passes an empty root CSS name, so
	 * the %rootcss placeholder is left in place.
	 */
	public String CreateHtmlHead(Context context, Integer webViewWidth, Integer webViewHeight, Integer FontSize, Integer iLeftMargin, Integer iTopMargin, Integer iBottomMargin, String sHeaderTemplateFile, String sCSSPrefix, String sBackgroundImage)
	{
		return CreateHtmlHead(context, webViewWidth, webViewHeight, FontSize, iLeftMargin, iLeftMargin, iTopMargin, iBottomMargin, sHeaderTemplateFile, sCSSPrefix, sBackgroundImage, "");
	}
	
	/**
	 * Reads the template from assets through FileLib and replaces each placeholder everywhere it
	 * appears. The CSS name is the prefix plus the font size, so prefix "style" with size 16 gives
	 * "style16". An empty sRootCSSName leaves %rootcss untouched.
	 */
	public String CreateHtmlHead(Context context, Integer webViewWidth, Integer webViewHeight, Integer FontSize, Integer iLeftMargin, Integer iRightMargin, Integer iTopMargin, Integer iBottomMargin, String sHeaderTemplateFile, String sCSSPrefix, String sBackgroundImage, String sRootCSSName)
	{
		String sCSSName = sCSSPrefix+FontSize.toString();
		
		FileLib flib = new FileLib(context);
		String sHtmlHead = flib.readAllTextFromFileInAssets(sHeaderTemplateFile);
			
		sHtmlHead = sHtmlHead.replace("%leftmargin", iLeftMargin.toString());
		sHtmlHead = sHtmlHead.replace("%rightmargin", iRightMargin.toString());
		sHtmlHead = sHtmlHead.replace("%topmargin", iTopMargin.toString());
		sHtmlHead = sHtmlHead.replace("%bottommargin", iBottomMargin.toString());
		sHtmlHead = sHtmlHead.replace("%width", webViewWidth.toString());
		sHtmlHead = sHtmlHead.replace("%height", webViewHeight.toString());
		sHtmlHead = sHtmlHead.replace("%background", sBackgroundImage);
		
		if(sRootCSSName.length() > 0)
			sHtmlHead = sHtmlHead.replace("%rootcss", sRootCSSName);
		
		sHtmlHead = sHtmlHead.replace("%css", sCSSName);
		
		return sHtmlHead;
	}
	
	/**
	 * Works in two passes. The first copies the text into pwszBuf so that every letter run ends in
	 * a digit. The second walks pwszBuf and rewrites each letter-and-digit run ending in 1 to 4.
	 * For "ni3 hao3", the first pass changes nothing; the second matches "i3" and "o3", replaces
	 * those letters with their table characters and drops the digits. Runs with no matching suffix
	 * keep their digit.
	 */
	public String DigitTonePinyinToSymbolTone(String pPinyinStr)
	{
		int i;
		int j;
		int OldStrLen;
		StringBuilder pSymbolTonePinyinStr;
		StringBuilder ReplaceSymbol;
		StringBuilder pwszBuf;
		char CharCode;
		
		OldStrLen = pPinyinStr.length();
		
		if(OldStrLen == 0)
			return "";
		
		ReplaceSymbol = new StringBuilder();

		pwszBuf = new StringBuilder();
		
		for(i=0; i<OldStrLen; i++)
		{
			CharCode = pPinyinStr.charAt(i);
			
			if((CharCode >= 'a' && CharCode <= 'z') || (CharCode >= 'A' && CharCode <= 'Z'))
			{
				for(j=i+1; j<OldStrLen; j++)
				{
					CharCode = pPinyinStr.charAt(j);
					
					if( (CharCode >= 'a' && CharCode <= 'z') || (CharCode >= 'A' && CharCode <= 'Z'))
						continue;
					
					// A run followed by 1-4 keeps its digit. A run followed by '5' loses the
					// digit, so the second pass leaves it unmarked. Any other following character
					// gets a '1' inserted before it, so "ma," becomes "ma1,".
					if(CharCode >= '1' && CharCode <= '5')
					{
						if(CharCode == '5')		//digit 5 is ignored for tone symbol translation
						{
							pwszBuf.append(pPinyinStr.substring(i, j));
						}
						else
							pwszBuf.append(pPinyinStr.substring(i, j+1));
					}
					else
					{
						pwszBuf.append(pPinyinStr.substring(i, j));
						pwszBuf.append('1');
						pwszBuf.append(CharCode);
					}
					
					break;
				}
				
				// A run that reaches the end of the text has no digit after it. The final char is
				// then a letter, so '1' is always appended, and "ma" becomes "ma1".
				if(j >= OldStrLen)
				{
					pwszBuf.append(pPinyinStr.substring(i, j));
					
					if(pPinyinStr.charAt(OldStrLen-1) < '2' || pPinyinStr.charAt(OldStrLen-1) > '5')
						pwszBuf.append('1');
				}
				
				// Setting i to j makes the loop's i++ skip the char already handled, which is how
				// a following '5' gets dropped.
				i = j;
			}
			else
			{
				pwszBuf.append(CharCode);
			}
		}

		OldStrLen = pwszBuf.length();
		
		pSymbolTonePinyinStr = new StringBuilder();
			
		// Whitespace is copied as is. Any other char starts a run of letters and digits that ends
		// at the first other character or at the end of the buffer.
		for(i=0; i<OldStrLen; i++)
		{
			if(pwszBuf.charAt(i) == ' ' || pwszBuf.charAt(i) == '\t')
			{
				pSymbolTonePinyinStr.append(pwszBuf.charAt(i));
			}
			else
			{
				for(j=i; j<OldStrLen; j++)
				{
					CharCode = pwszBuf.charAt(j);
					
					if((CharCode >= 'a' && CharCode <= 'z') || (CharCode >= 'A' && CharCode <= 'Z') || (CharCode >= '0' && CharCode <= '9') )
					{
						pSymbolTonePinyinStr.append(pwszBuf.charAt(j));
						continue;
					}
					
					if(j > 0 && (pwszBuf.charAt(j-1) >= '1' && pwszBuf.charAt(j-1) <= '4'))
					   {
						    // The run is pwszBuf from i to j. Its last j - i chars were just
						    // appended to the output, so the matched suffix also sits at the end
						    // of pSymbolTonePinyinStr.
						    int match_len = GetReplaceSymbol(pwszBuf.substring(i), j-i, ReplaceSymbol);
						    
						    if(match_len > 0)
						    {
						    	String ss = pSymbolTonePinyinStr.substring(pSymbolTonePinyinStr.length()-match_len);
						    
						    	
						        if(ss.indexOf("a5") == 0	|| ss.indexOf("o5") == 0)
						        {
						        	pSymbolTonePinyinStr.deleteCharAt(pSymbolTonePinyinStr.length()-1);
						        	pSymbolTonePinyinStr.append('\u02d9');
						        }
						        else
						        {
						        	// Replaces the suffix's first letter with the table character,
						        	// then removes the digit now at the end: "hao3" becomes "ha",
						        	// the character, with no digit.
						        	int replaceOffset = pSymbolTonePinyinStr.length()-match_len;
						        	
						        	pSymbolTonePinyinStr.deleteCharAt(replaceOffset);
						        	pSymbolTonePinyinStr.insert(replaceOffset, ReplaceSymbol);
						        	pSymbolTonePinyinStr.deleteCharAt(pSymbolTonePinyinStr.length()-1);
						        }
						    }
					   }
					
					pSymbolTonePinyinStr.append(pwszBuf.charAt(j));
					
					break;
				}
				
				if(j >= OldStrLen)
				{
					// The final run has no delimiter after it, so the same replacement runs here,
					// keyed on the buffer's last char.
					if(pwszBuf.charAt(j-1) >= '1' && pwszBuf.charAt(j-1) <= '4' )
					   {
						    int match_len = GetReplaceSymbol(pwszBuf.substring(i), j-i, ReplaceSymbol);
						    
						    if(match_len > 0)
						    {
						    	String ss = pSymbolTonePinyinStr.substring(pSymbolTonePinyinStr.length()-match_len);
						    	
						        if(ss.indexOf("a5") == 0	|| ss.indexOf("o5") == 0)
						        {
						        	pSymbolTonePinyinStr.deleteCharAt(pSymbolTonePinyinStr.length()-1);
						        	pSymbolTonePinyinStr.append('\u02d9');
						        }
						        else
						        {
						        	int replaceOffset = pSymbolTonePinyinStr.length()-match_len;
						        	
						        	pSymbolTonePinyinStr.deleteCharAt(replaceOffset);
						        	pSymbolTonePinyinStr.insert(replaceOffset, ReplaceSymbol);
						        	pSymbolTonePinyinStr.deleteCharAt(pSymbolTonePinyinStr.length()-1);
						        }
						    }
					   }
					
					break;
				}
				
				i = j;
			}
		}
		
		return pSymbolTonePinyinStr.toString();
	}
	
	/**
	 * Clears ReplaceSymbol, lowercases the first Pinyin_len chars, and takes the first table entry
	 * whose suffix ends them. It returns that suffix length and leaves the entry's character in
	 * ReplaceSymbol. With no match it returns 0 and leaves ReplaceSymbol empty, as for "xyz1".
	 * Upper-case input therefore gets the table's character unchanged.
	 */
	int GetReplaceSymbol(String pPinyin, int Pinyin_len, StringBuilder ReplaceSymbol)
	{
		int i;
		int match_len=0;
		
		ReplaceSymbol.delete(0, ReplaceSymbol.length());
		
		String sPinyin = pPinyin.substring(0, Pinyin_len).toLowerCase();
		
		for(i=0; i<ToneSymbolTable.length; i++)
		{
			String sSuffix = ToneSymbolTable[i].suffix_str;
			int	sfx_len = sSuffix.length();
			
			if(Pinyin_len >= sfx_len && sPinyin.indexOf(sSuffix) == Pinyin_len - sfx_len)
			{
				match_len = sfx_len;
				ReplaceSymbol.append(ToneSymbolTable[i].symbol_character);
				
				break;
			}
		}
		
		return match_len;
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension by name and divides the pixel size by
	 * density, truncating, so 72 px at density 3 gives 24. Returns 0 when the resource id is not
	 * found.
	 */
	public int getStatusBarHeight() {
		  int result = 0;
		  int resourceId = m_context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		  
		  if(resourceId > 0)
		  {
			  result = m_context.getResources().getDimensionPixelSize(resourceId);
			  float density = m_context.getResources().getDisplayMetrics().density;
			  
			  result = (int)(result/density);
		  }
		  
		  return result;
	}
	
	/**
	 * Returns 1 when the diagonal, computed as pixel size over densityDpi, exceeds 6.5, and 0
	 * otherwise. For example, 1200 x 1920 px at 240 dpi gives sqrt(5^2 + 8^2), about 9.4, so the
	 * result is 1.
	 */
	public int isTablet()
	{
		int isTab = 0;
		
		DisplayMetrics metrics = new DisplayMetrics();
		 
		WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		
		double h = metrics.heightPixels,				// screen height
	           w = metrics.widthPixels,				// screen width
	           d = metrics.densityDpi;					// screen density

	    if (Math.sqrt(Math.pow((h/d), 2) + Math.pow((w/d), 2)) > 6.5 ){
	        //This device is a tablet.
	    	isTab = 1;
	    }
	    
	    return isTab;
	}
	
	/**
	 * Shifts each character by an amount set by type and position. Type 0 adds 1 to the first
	 * char, leaves the second, and then cycles +1, 0, -1, +1 from index 2; type 1 uses +2 and -1
	 * for the first two, then 0, +1, +1, -1. Type 0 turns "ABCDEF" into "BBDDDG". Type -1 or input
	 * shorter than 2 returns the input. Any other type leaves the array zero-filled, which trim()
	 * reduces to an empty string.
	 */
	public static String decodeVoiceID(String sEncodedVoiceID, int iEncodeType)
	{
		String sDecodedVoiceID;
		
		if(iEncodeType != -1 && sEncodedVoiceID.length() >= 2)
		{
			char [] unichar_id = sEncodedVoiceID.toCharArray();
			char firstchar = (char)unichar_id[0];
			char secondchar = (char)unichar_id[1];
			
			int StrLen = sEncodedVoiceID.length();
			// The array is one char longer than the input; its trailing zero char is removed by
			// trim() along with any leading or trailing chars at or below a space.
			char[] unichar_str = new char[StrLen+1];
			
			switch(iEncodeType)
			{
			case 0:
			{
				unichar_str[0] = (char)(firstchar + 1);				// 1 step +
				unichar_str[1] = (char)(secondchar + 0);				// not change
				
				for(int i=2; i<StrLen; i++)
				{
					char charcode = unichar_id[i];
					
					int jj = (i - 2) % 4;
					
					switch(jj)
					{
					case 0:	//	0,4,8,...
						unichar_str[i] = (char)(charcode+1);
						break;

					case 1: //	1,5,9,...
						unichar_str[i] = (char)(charcode+0);
						break;

					case 2: //	2,6,10,...
						unichar_str[i] = (char)(charcode-1);
						break;

					case 3: //	3,7,11,...
						unichar_str[i] = (char)(charcode+1);
						break;
					}
				}
				
				break;
			}
			
			case 1:
			{
				unichar_str[0] = (char)(firstchar + 2);				// 2 steps +
				unichar_str[1] = (char)(secondchar - 1);				// 1 step -
				
				for(int i=2; i<StrLen; i++)
				{
					char charcode = unichar_id[i];
					
					int jj = (i - 2) % 4;
					
					switch(jj)
					{
					case 0:	//	0,4,8,...
						unichar_str[i] = (char)(charcode+0);
						break;

					case 1: //	1,5,9,...
						unichar_str[i] = (char)(charcode+1);
						break;

					case 2: //	2,6,10,...
						unichar_str[i] = (char)(charcode+1);
						break;

					case 3: //	3,7,11,...
						unichar_str[i] = (char)(charcode-1);
						break;
					}
				}
				
				break;
			}
			}
			
			sDecodedVoiceID = new String(unichar_str);
			sEncodedVoiceID = sDecodedVoiceID.trim();
		}
		
		return sEncodedVoiceID;
	}
	
	/**
	 * Reads the whole asset into a buffer sized by available(), decodes it with the platform
	 * default charset, and strips a leading byte-order mark 0xFEFF. On IOException the stack trace
	 * is printed and an empty string is returned.
	 */
	public static String getTextFromFileInResource(String fileName, Context myContext)
	{
		String str="";
		
		try
		{
			InputStream is = myContext.getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			str = new String(buffer);
			
			if(str.length() > 0)
			{
				if( str.toCharArray()[0] == 0xFEFF)
					str = str.substring(1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	/**
	 * Opens the store details page for the package with an ACTION_VIEW intent; if no activity can
	 * handle the URI, a long toast is shown and no exception escapes.
	 */
	public void purchaseFullVersion(Context myContext, String sFullVersionPackageName)
	{
		Uri uri = Uri.parse("market://details?id=" + sFullVersionPackageName);
    	
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		
		try
		{
			myContext.startActivity(myAppLinkToMarket);
			
		} catch (ActivityNotFoundException e) {
			
			Toast.makeText(myContext, "You don't have Google Play installed", Toast.LENGTH_LONG)
			.show();
		}
	}
	
	public NewMessageData extractMessageDataFromXml(String sXml)
	{
		NewMessageData messageData = new NewMessageData();
		
		StringReader stringReader;
		
		try {
			try {
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				
				stringReader = new StringReader(sXml);
				parser.setInput(stringReader);
				
				// The two next() calls move from the document start onto the root start tag and
				// then into its content, so the loop walks the root's children and stops at the
				// next END_TAG at that level. This relies on the root start tag being the first
				// event.
				int eventType = parser.next();
				eventType = parser.next();

				while(eventType != XmlPullParser.END_TAG)
				{
					if( parser.getEventType() == XmlPullParser.START_TAG)
					{
						String name = parser.getName();

						if(name.equals("Messages"))
						{
							// Any parser or other exception is swallowed, so the caller gets
							// whatever fields were filled before the failure, possibly none.
							readMessageDataEntry(parser, "http://tempuri.org/", messageData);
						}
						else
						{
							XMLUtilities.skip(parser);	
						}
					}
						
					eventType = parser.next();
				}
				
			} catch (XmlPullParserException e) {
				
			}
			catch (Exception e)
			{
				
			}
		}
		finally
		{
			
		}
		
		return messageData;
	}

	/**
	 * Reads the children of the current element until its end tag, storing the Message, ValidDate
	 * and PostDate text and parsing AppliedVersion as an int. A later duplicate child overwrites
	 * an earlier one. A non-numeric AppliedVersion throws NumberFormatException, which
	 * extractMessageDataFromXml swallows.
	 */
	public void readMessageDataEntry(XmlPullParser parser, String sNameSpace, NewMessageData messageData) throws XmlPullParserException, IOException
	{
		int eventType = parser.next();

		while(eventType != XmlPullParser.END_TAG)
		{
			if( parser.getEventType() == XmlPullParser.START_TAG)
			{
				String name = parser.getName();
		
				if(name.equals("Message"))
				{
					String sMessage=XMLUtilities.readElemntText(parser, sNameSpace, "Message");
					
					messageData.m_sMessage = sMessage;
				}
				else if(name.equals("ValidDate"))
				{
					String sValidDate=XMLUtilities.readElemntText(parser, sNameSpace, "ValidDate");
					
					messageData.m_sValidData = sValidDate;
				}
				else if(name.equals("PostDate"))
				{
					String sPostDate=XMLUtilities.readElemntText(parser, sNameSpace, "PostDate");
					
					messageData.m_sPostDate = sPostDate;
				}
				else if(name.equals("AppliedVersion"))
				{
					String ss=XMLUtilities.readElemntText(parser, sNameSpace, "AppliedVersion");
					
					messageData.m_iAppliedVersion = Integer.parseInt(ss);
				}
				else
				{
					XMLUtilities.skip(parser);
				}
			}
					
			eventType = parser.next();
		}
	}
	
	/**
	 * Decodes the full bitmap just to read its width and height.
	 */
	public Point getImageSize(Context context, int iResId)
	{
		Point size = new Point();
		
		InputStream is = context.getResources().openRawResource(iResId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, getBitmapOptions(1));
		
		size.x=bitmap.getWidth();
		size.y=bitmap.getHeight();
		
		return size;
	}
	
	public long getAvailableSpaceInBytes()
	{
	    long availableSpace = -1L;
	    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    // Both factors are long, so the product of available blocks and block size does not wrap
	    // on large volumes.
	    availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	
	    return availableSpace;
	}
	
	/**
	 * Buckets the default display width in dp, truncated: up to 375 gives 2, 376 to 410 gives 3,
	 * and above 410 gives 4. For example, 1080 px at density 2.625 is 411 dp, which gives 4.
	 */
	public int getiPhoneScreenSizeType(Context context)
	{
		
		int iScreenSizeType=2;
		
		DisplayMetrics metrics = new DisplayMetrics();
		 
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		
		Point size = new Point();
		display.getSize(size);
		
		int ScreenWidth = size.x;
		int ScreenWidthInDp = (int)(ScreenWidth/metrics.density);
		
		if(ScreenWidthInDp > 375)
		{	// iphone 6 width=375dp
			iScreenSizeType=3;
			
			if(ScreenWidthInDp > 410)
			{
				iScreenSizeType=4;
			}
		}
		
		return iScreenSizeType;
	}
	
	/**
	 * Maps a three-letter import extension, compared in lower case, to an app package name;
	 * unknown extensions give an empty string.
	 */
	public String getAppPackageNameFromImportFileExtension(String sFileExtension)
	{
		String sAppPackageName = "";
		
		String sProcessedFileExtension = sFileExtension.toLowerCase();
		
		if(sProcessedFileExtension.compareTo("w1t") == 0)
			sAppPackageName = "com.selvilia.ivyword2000tch";
		else if(sProcessedFileExtension.compareTo("w1s") == 0)
			sAppPackageName = "com.selvilia.ivyword2000sch";
		else if(sProcessedFileExtension.compareTo("w2t") == 0)
			sAppPackageName = "com.selvilia.ivyword4500tch";
		else if(sProcessedFileExtension.compareTo("w2s") == 0)
			sAppPackageName = "com.selvilia.ivyword4500sch";
		else if(sProcessedFileExtension.compareTo("w3t") == 0)
			sAppPackageName = "com.selvilia.ivyword7000tch";
		else if(sProcessedFileExtension.compareTo("w3s") == 0)
			sAppPackageName = "com.selvilia.ivyword7000sch";
		else if(sProcessedFileExtension.compareTo("etc") == 0)
			sAppPackageName = "com.selvilia.transwhizengtch";
		else if(sProcessedFileExtension.compareTo("esc") == 0)
			sAppPackageName = "com.selvilia.transwhizengsch";
		else if(sProcessedFileExtension.compareTo("jtc") == 0)
			sAppPackageName = "com.selvilia.transwhizjpntch";
		else if(sProcessedFileExtension.compareTo("jsc") == 0)
			sAppPackageName = "com.selvilia.transwhizjpnsch";
		
		return sAppPackageName;
	}
	
	/**
	 * Climbs the parent fragments recursively and returns the topmost one, or the fragment itself
	 * when it has no parent; fragment must be non-null.
	 */
	public static Fragment getRootParentFragment(Fragment fragment) {
	    Fragment parent = fragment.getParentFragment();
	    if (parent != null) {
	        return getRootParentFragment(parent);
	    } else {
	        return fragment;
	    }
	}
}
