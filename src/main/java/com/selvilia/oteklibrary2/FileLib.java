/*
 * Reads text from the app's assets or from a file in its external or internal data directory,
 * checks for and moves files, and copies a stream into a file. Reading goes through two private
 * readAllText overloads. The InputStream one, used for assets, drops a leading byte order mark.
 * The FileInputStream one, which Java overload resolution picks for data files, keeps it. Failures
 * are logged or printed and become an empty string or a -1 return rather than being thrown.
 */
package com.selvilia.oteklibrary2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class FileLib {

	private static final String TAG = "AssetsHelper";
	private static final int BUFFER_SIZE = 65536;
	/**
	 * Context used for asset access and for the internal files directory; the static methods take
	 * their own context instead.
	 */
	private Context m_context;
		
	public FileLib(Context context) {
		m_context = context;
	}
	
	/**
	 * Returns the whole asset as text decoded with the platform default charset, or an empty
	 * string if opening or reading fails; the finally block closes the stream on both paths.
	 */
	public String readAllTextFromFileInAssets(String fileName) {
		InputStream stream = null;
		try {

			stream = m_context.getAssets().open(fileName);
			return readAllText(stream);

		} catch (IOException e) {
			Log.e(TAG, "Error on asset reading.", e);
		} finally {
			closeStream(stream);
		}

		return "";
	}

	private static String readAllText(InputStream stream) throws IOException {
		final Reader reader = new InputStreamReader(stream);
		final char[] buffer = new char[BUFFER_SIZE];
		final StringBuilder out = new StringBuilder();

		int readCount;
		// read returns -1 at the end of the stream, which ends the loop; the 65536-char buffer
		// only bounds each chunk, not the size of the text.
		while ((readCount = reader.read(buffer, 0, buffer.length)) > 0) {
				out.append(buffer, 0, readCount);
		}
		
		// Strip a leading byte order mark
		String sResult = out.toString();
		if (sResult.length() > 0) {
			char [] cclist = sResult.toCharArray();
			// A U+FEFF first character is a byte order mark carried into the decoded text, so it
			// is removed.
			if (cclist[0] == 0xfeff)
				sResult = sResult.substring(1);		
		}
		return sResult;
	}

	private static void closeStream(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.e(TAG, "Error on asset reading.", e);
			}
		}
	}
	
	/**
	 * Returns the app-specific external files directory, or an empty string when the medium is
	 * removed or any exception occurs, including one caused by a null from getExternalFilesDir.
	 * Builds before FROYO assemble the equivalent path by hand.
	 */
	public static String getExternalDataFileDir(Context context) {
		String sSDFilesDir = "";
		try {
		    String state = Environment.getExternalStorageState();
		    if (Environment.MEDIA_REMOVED.equals(state)) {
		      sSDFilesDir = "";
		    } else
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		    		File sdDataDir = context.getExternalFilesDir(null);
		    		sSDFilesDir = sdDataDir.getAbsolutePath();
		    	} else {
		    		File sdDir = new File(Environment.getExternalStorageDirectory() + 
	    					"/Android/data/" + context.getPackageName());
		    		sSDFilesDir = sdDir.getAbsolutePath();
		    	}
		} catch (Exception e) {}		

		return sSDFilesDir;
		    
	}
	
	public String readTextFromExternalDataFile(String fileName) {
	
		String sText = "";
		FileInputStream fileIS = null;
		try {
			// An empty external directory makes the read fall back to the internal files
			// directory, so a file is looked for in only one of the two places.
			String sMyDataFilesDir =  getExternalDataFileDir(m_context);
			if (sMyDataFilesDir.length() <= 0)
				sMyDataFilesDir = m_context.getFilesDir().getPath();
			String FILESPATH = sMyDataFilesDir + "/";

			File f = new File(FILESPATH + fileName);
			// A missing file yields an empty string, the same result as a read error.
			if (!f.exists())
				return sText;
			fileIS = new FileInputStream(f);
			
			sText = readAllText(fileIS);
		    
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(fileIS);
		}            

		return sText;
	}
	
	private static String readAllText(FileInputStream stream)	throws IOException {
		final BufferedReader buf = 
				new BufferedReader(new InputStreamReader(stream)); 
		final char[] buffer = new char[BUFFER_SIZE];
		final StringBuilder out = new StringBuilder();

		int readCount;
		while ((readCount = buf.read(buffer, 0, buffer.length)) > 0) {
			out.append(buffer, 0, readCount);
		}
		
		return out.toString();
	}
	
	private static void closeStream(FileInputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.e(TAG, "Error on asset reading.", e);
			}
		}
	}
	
	public static Boolean isFileExsist(String filepath)
	{
		File file = new File(filepath);
		return file.exists();
	}
	
	/**
	 * Moves inputPath+inputFile to outputPath+inputFile, so both paths need their trailing
	 * separator. An existing target is deleted first, and the source's modification time is set on
	 * the moved file. Returns 0 on success and -1 if the source is missing or the rename fails.
	 */
	public int moveFile(String inputPath, String inputFile, String outputPath) {
		int iRetCode = -1;
		
    	File sourceLocation = new File(inputPath + inputFile); 
    	if (sourceLocation.exists()) {
    		File targetLocation = new File (outputPath + inputFile);
    		if (targetLocation.exists()) {
    			targetLocation.delete();
    		}
    		long lastModifiedDate = sourceLocation.lastModified();
    		try {
    			if(sourceLocation.renameTo(targetLocation)) {
    				 File targetLocation1 = new File (outputPath + inputFile);
    				targetLocation1.setLastModified(lastModifiedDate);
        			iRetCode = 0;
    			}
    		} catch (NullPointerException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return iRetCode;
	}

  	/**
  	 * Copies the stream into the file in 60 KB chunks, replacing any existing file; the input
  	 * stream is left open for the caller, and errors are only logged.
  	 */
  	public void InputStreamToFile(InputStream in, String file) {
		try {	    
			OutputStream out = new FileOutputStream(new File(file));

			// Transfer bytes from in to out
			byte[] buf = new byte[60 * 1024];
			int len;
			while ((len = in.read(buf)) != -1) {
			    out.write(buf, 0, len);
			}
			
			out.close();
			
		} catch (Exception e) {
			Log.e("MainActivity", "InputStreamToFile exception: " + e.getMessage());
		}	    
	}
}
