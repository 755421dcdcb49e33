/*
 * Shows one picture in a dialog, scaled down to fit the screen, and closes when the picture is
 * tapped. The "Category" argument is either a path to an image file or the base name of an image
 * asset. onCreateView reads the arguments and calls showPicture, which decodes the image, sizes
 * the image view and the dialog window, and displays it. onConfigurationChanged runs showPicture
 * again with the stored id so the picture fits the new screen size. If a ResultReceiver was passed
 * under "Receiver", onStop notifies it every time the dialog stops.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.CourseStatisticsData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShowPictureDialogFragment  extends DialogFragment {
    ImageView   imageView;
	Activity saveActivity = null;
	String dialog_title;
    TextView labelTitle;
    Button btnBack;
	CourseStatisticsData m_CourseStatistics;
	
 	float m_ViewWidth;
 	float m_ViewHeight; 	
 	int m_iContentSource;
    int iDisplayLanguage;
    int m_webViewWidth;
    int m_webViewHeight;
    String m_sCategoryID = "";
    ResultReceiver resultReceiver = null;

	public static ShowPictureDialogFragment newInstance() {
		ShowPictureDialogFragment f =  new ShowPictureDialogFragment();
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	}
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String  sCategoryID = "";
		
        View v = inflater.inflate(R.layout.show_picture_dialog, container, false);
		
       	// The title feature must be requested before the dialog's content is set, so it happens
       	// here, during view creation.
       	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
       
        Bundle bundle = getArguments();
        if (bundle != null) {
        	sCategoryID = bundle.getString("Category");
        	// The id is kept in a field so that onConfigurationChanged can show the same picture
        	// again.
        	m_sCategoryID = sCategoryID;
        	
        	if(bundle.containsKey("Receiver"))
        		resultReceiver=bundle.getParcelable("Receiver");
        }
        
        imageView = (ImageView) v.findViewById(R.id.imageView); 
	  	imageView.setOnClickListener(clickImageView);
	  	
	  	// A picture is loaded only when a non-empty id was passed; otherwise the dialog stays
	  	// blank.
	  	if(sCategoryID.length()>0)
	  		showPicture(sCategoryID);
        
        return v;
    } 

	public void onAttach(Activity activity) 
	{    
	    super.onAttach(activity);        
	    // showPicture uses this activity for the screen size, assets and resources, so the
	    // fragment must be attached before any picture is shown.
	    saveActivity = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	} 
	
	@Override
	public void onStop()
	{
		if(resultReceiver!=null){
			Bundle bundle = new Bundle();
   	 
			// Result code 1 with an empty bundle tells the receiver that the dialog has stopped;
			// no data is returned.
			resultReceiver.send(1,bundle);
		}
		super.onStop();
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private void setDialogSize()
	{
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
    	
		setDialogSize();		
	}

	@Override
		public void onConfigurationChanged(Configuration newConfig) {
	     	super.onConfigurationChanged(newConfig);
	     	showPicture(m_sCategoryID);
	}

	private void setListeners()
	{
	}
	
	

  	private android.view.View.OnClickListener clickImageView = new android.view.View.OnClickListener() {                                            
        public void onClick(View paramView)
        {
	  		getDialog().dismiss();
        }             
    };  
    
	private void showPicture(String sCategoryID)
    {
		Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		int screenWidth = screenSize.x;
		// The available area in dp is the screen minus the tab height, and then minus 30 dp on
		// each axis; for example, a 360x640 screen with a 50 dp tab gives a 330x560 view.
		int screenHeight = screenSize.y - XYWordUtilities.m_iTabHeightInDp;

		int viewWidth = screenWidth - 30 ;
		int viewHeight = screenHeight - 30 ;
		
		OtekLib myLib = new OtekLib(saveActivity);

    	try {
    		Bitmap originalImage;
    		InputStream is=null;
    		// The id is treated as a file path only when "files/" appears after its first
    		// character; otherwise the image is read from images/<id>.<extension> in the assets,
    		// and a missing asset returns without showing anything.
    		if(sCategoryID.indexOf("files/")>0){
   				String sImageFile = sCategoryID;
   				File file = new File(sImageFile);
   				is = new FileInputStream(file);
    			
    		}
			else{ 
		    	String sImageFile = String.format("images/%s.%s",sCategoryID,XYWordUtilities.kImageFileNameExtension);
		
		    	try {
					is = saveActivity.getAssets().open(sImageFile);
				} catch (IOException e) {
					return;
				}
			}	
		   	
			originalImage = BitmapFactory.decodeStream(is, null, myLib.getBitmapOptions(1));
			int	width = originalImage.getWidth();
			int	height = originalImage.getHeight();
			float xScale = (float)width / (float)viewWidth;
        	float yScale = (float)height / (float)viewHeight;
        	// The larger of the two ratios decides the scale, and images are only shrunk, never
        	// enlarged; an 800x600 image in a 330x560 view gives scale 2.42 and a size of 330x247.
        	float scale = (xScale > yScale ? xScale : yScale); 
        	if (scale > 1) {
            	width=(int) (width/scale);
            	height=(int) (height/scale);                   	
        	}
			final float density = saveActivity.getResources().getDisplayMetrics().density;
			
			android.view.ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			// The scaled size is treated as dp, so the view width is 10 dp less than the scaled
			// width, converted to pixels. The height keeps the aspect ratio; for example, 330 wide
			// at density 2 gives 640 px, and 640*247/330 gives 479 px.
			layoutParams.width = (int) ((width-10) * density);
			layoutParams.height = layoutParams.width * height / width;  
			imageView.setLayoutParams(layoutParams); 
			Drawable image =  new BitmapDrawable(saveActivity.getResources(), originalImage);
			imageView.setImageDrawable(image);

	       	Window window = getDialog().getWindow();
	        if (window != null) {
	        	// width*height/width is just height in integer arithmetic, so the window is the
	        	// scaled size in dp, 10 dp wider than the image view.
	        	window.setLayout(OtekLib.convDpToPx(saveActivity,width), OtekLib.convDpToPx(saveActivity,width*height/width));
	        	window.setGravity(Gravity.CENTER);
	        }
    		
		} catch (IOException e) {
		}

    }
}
