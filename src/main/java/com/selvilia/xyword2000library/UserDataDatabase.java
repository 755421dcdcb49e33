/*
 * Prepares the user databases by copying prepackaged SQLite files from the app assets into the
 * user database directory when they cannot be opened there. The helper's own onCreate and
 * onUpgrade do nothing, so the schema and data come from the copied files. Callers construct the
 * helper, which also sets the static DB_NAME, and then call createDataBase. createDataBase handles
 * two databases independently, each checked with checkDataBase and copied with copyDataBase if
 * missing.
 */
package com.selvilia.xyword2000library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.selvilia.oteklibrary2.FileLib;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UserDataDatabase extends SQLiteOpenHelper{ 
     public String FILE_PATH ; 
     private static String DB_NAME_SRC = "userdata.sqlite.mp3";
     
    private static String DB_NAME="userdata.db";

    private final Context myContext;
	private int m_iCurAPIVersion;

    public UserDataDatabase(Context context) {
    	 
    	// The database name passed to the helper is the engine's user database path, at version 1;
    	// the empty onUpgrade means a version change would run no migration.
    	super(context, MyEngine.m_sUserDBPath, null, 1);
    	 
        this.myContext = context;
        // DB_NAME is static, so each construction overwrites it for every instance, and
        // createDataBase checks and copies under this name.
        DB_NAME = MyEngine.m_sUserDBPath;
        m_iCurAPIVersion = android.os.Build.VERSION.SDK_INT;
        context.getFilesDir();
        // From API 8, FILE_PATH is the files directory with a trailing slash; earlier versions
        // build it from the package name under /data/data.
        if(m_iCurAPIVersion >= 8){
	        String ss = context.getFilesDir().getPath();
	        int i = ss.lastIndexOf("/");
	        ss= ss.substring(0, i);
	        
	       	 String sExternalDataDir = FileLib.getExternalDataFileDir(context);
	       	 if(sExternalDataDir.length()>0)
	       		sExternalDataDir=sExternalDataDir+"/";
	       	 	
    		FILE_PATH= context.getFilesDir().getPath() + "/";
        }else	
        	FILE_PATH="/data/data/" + context.getPackageName() + "/files/" ; 
    }    
    	
    
    /**
     * Any IOException during copying is rethrown as an Error.
     */
    public void createDataBase() throws IOException{
    	try{
        	boolean dbExist = checkDataBase(DB_NAME);
        	if(!dbExist){
        		// Opening through the helper creates the databases folder; the copy then replaces its empty file.
        		getReadableDatabase().close();
        		copyDataBase(DB_NAME_SRC,DB_NAME);
        	}
        	
        	// The second database is checked and copied independently of the first, so each one is
        	// restored only when it is missing.
        	dbExist = checkDataBase("MyDatas.sqlite");
        	if(!dbExist){
        		copyDataBase("MyDatas.sqlite.mp3","MyDatas.sqlite");
        	}     	
    	}
        catch(IOException e){
    		throw new Error("Error copying database");  
        }
    }
     
    /**
     * A database counts as present only if it opens read-only. Any SQLiteException, from a missing
     * or unreadable file, returns false, and the caller then overwrites the file with the asset
     * copy.
     */
    public boolean checkDataBase(String sDBNameInStorage){
    	
    	 SQLiteDatabase checkDB = null;
     	 try{         
             String myPath = XYWordUtilities.m_sUserDBPath + "/" + sDBNameInStorage;
            
             checkDB = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READONLY);
             
     	 }
     	 
         catch(SQLiteException e){ 
         }
    
         if(checkDB != null){
     
             checkDB.close();
     
         }
    
         return checkDB == null ? false : true;
    }
    
    private void copyDataBase(String sDBNameInAssets, String sDBNameInStorage) throws IOException{

         InputStream myInput = myContext.getAssets().open(sDBNameInAssets);
 
         String outFileName = XYWordUtilities.m_sUserDBPath + "/" +sDBNameInStorage;
 
         OutputStream myOutput = new FileOutputStream(outFileName);
         
         // The copy uses a 650 KB buffer and loops until read returns -1 at the end of the asset.
         int bufSize = 1024*650;
         byte[] buffer = new byte[bufSize];
         int length;
         while ((length = myInput.read(buffer))>0){
             myOutput.write(buffer, 0, length);
         }
 
         myOutput.flush();
         myOutput.close();
         myInput.close();
    }

	/**
	 * Left empty because the tables come from the copied database file rather than being created
	 * here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
    
}
