/*
 * Shows one picture in a title-less dialog, scaled down to fit the screen, and closes it when the
 * picture is tapped. onAttach saves the host activity, and showPicture reads screen size, assets
 * and resources from it, so onAttach must run before any picture is loaded. onCreateView reads the
 * "Category" argument and calls showPicture. onConfigurationChanged calls showPicture again with
 * the saved ID so the picture is re-fitted after a rotation.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.CourseStatisticsData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShowPictureDialogFragment extends DialogFragment implements View.OnClickListener{
	String dialog_title;
	ImageView imageView;
	CourseStatisticsData m_CourseStatistics;

	TextView labelTitle;
	Button btnBack;
    float m_ViewWidth;
    float m_ViewHeight;
    int m_iContentSource;
    int m_webViewWidth;		int m_webViewHeight;
    int iPhoneScreenType;
    int iDisplayLanguage;

    /**
     * Set in onAttach and used by showPicture for screen size, assets, resources and dp-to-pixel
     * conversion.
     */
    Activity saveActivity = null;
    /**
     * Kept so onConfigurationChanged can reload the same picture.
     */
    String	m_sCategoryID = "";

    public static ShowPictureDialogFragment newInstance() {
    	ShowPictureDialogFragment f = new ShowPictureDialogFragment();

    	return f;
    }

    @Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
            					Bundle savedInstanceState) {
    	String sCategoryID = "";
        View v = inflater.inflate(R.layout.show_picture_dialog, container, false);
        // Window features have to be requested before the dialog's content is set, which is why
        // this runs during view creation rather than in showPicture.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    	Bundle bundle = getArguments();

        if( bundle != null) {
        	sCategoryID = bundle.getString( "Category");
        	m_sCategoryID = sCategoryID;
        }

        imageView = v.findViewById(R.id.imageView);
        imageView.setOnClickListener(this);

    	// With no argument bundle the ID stays empty and the dialog opens without a picture.
    	if( sCategoryID.length() > 0) {
    		showPicture( sCategoryID);		    		
    	}
        
        return v;
    }
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	  }
	  
     @Override 
     public void onAttach( Activity activity) {
    	 super.onAttach( activity);
    	 
    	 saveActivity = activity;
    	 
     }

   
     @Override public void onDetach() {
    	 super.onDetach();
    	 
     }
	  
	 @Override public void onDestroy() {		 
		 super.onDestroy();
	 }
	  
	  private void setDialogSize() {
	  }
	  
	   @Override public void onResume() {
	     super.onResume();
	     setDialogSize();
	  	  }
	     

	  
	 @Override    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);	        

	        // The screen size changes on rotation, so the fitting is redone from scratch.
	        showPicture(m_sCategoryID);
	 }

	 private void setListeners() {
		}

	  @Override
	  public void onClick( View v) {
		  final int viewId = v.getId();

		  // Tapping the picture is the way to close the dialog.
		  if( viewId == R.id.imageView) {
			  getDialog().dismiss();
		  }

	  }

	private void showPicture( String sCategoryID) {
		Point p = OtekLib.getScreenSizeInDp( saveActivity);

		int screenWidth = p.x;
		// The tab bar height is taken off so the picture does not run under it.
		int screenHeight = p.y - Utilities.m_iTabHeightInDp;

		// Leaves a 30 dp margin around the picture, e.g. a 360 dp wide screen gives a 330 dp wide
		// area.
		int viewWidth  = screenWidth - 30;
		int viewHeight = screenHeight - 30;

		OtekLib myLib = new OtekLib( saveActivity);

		int scaleSize = 1;
		
		try {
            String sImageFile;
            InputStream is;
            // An ID containing "files/" after its first character is opened as a file path; e.g.
            // "A1" instead loads the asset "images/A1.jpg". An ID that begins with "files/" is
            // treated as an asset name.
            if( sCategoryID.indexOf("files/") > 0 ) {
            	sImageFile = sCategoryID;
            	
            	File file = new File( sImageFile);

            	is = new FileInputStream(file);
            }
            else {
            	sImageFile = String.format("images/%s.jpg", sCategoryID);            
    			is = saveActivity.getAssets().open(sImageFile);
            }
		    
			Bitmap originalImage = BitmapFactory.decodeStream( is, null, myLib.getBitmapOptions(scaleSize));
			// If decoding fails, nothing is shown and the dialog keeps its layout size.
			if( originalImage == null) {
				return;
			}

			int width = originalImage.getWidth();
			int height = originalImage.getHeight();
			// Example: an 800x600 image in a 330x560 area gives ratios 2.42 and 1.07. The larger
			// ratio wins, so the image becomes 330x247 and fits in both directions.
			float ratioWidth = ((float)width)/((float)viewWidth);
			float ratioHeight = ((float)height)/((float)viewHeight);

			// shrink the image to fit the available view area
			float newRatio = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;
			// Pictures already smaller than the area keep their own size, because there is no
			// enlarging.
			if( newRatio > 1) {
				width  = (int)((float)width/newRatio);
				height = (int)((float)height/newRatio);
			}

		    float dpi = saveActivity.getResources().getDisplayMetrics().density;
		    
			ViewGroup.LayoutParams layout = (ViewGroup.LayoutParams)imageView.getLayoutParams();
			// The dp width, less 10, is turned into pixels with the screen density, and the height
			// follows the picture's aspect ratio. E.g. 330 dp at density 2 gives 640 px wide and
			// 640*247/330 = 479 px high.
			layout.width = (int) ((width - 10) * dpi);		
			layout.height = layout.width * height / width;
			imageView.setLayoutParams(layout);

		    Drawable image = new BitmapDrawable(saveActivity.getResources(), originalImage);
		    imageView.setImageDrawable( image);

		    Window window = getDialog().getWindow();
		    if( window != null) {
				// The window is sized from the same dp values, converted to pixels, and kept
				// centred.
				window.setLayout( OtekLib.convDpToPx( saveActivity, width), 
		                OtekLib.convDpToPx( saveActivity, ( width*height)/width));
			    window.setGravity( Gravity.CENTER);
		    }
		} catch (IOException e) {
		}		
	}

}
