/*
 * Renders category rows from maps, looking up each row's label and ID by the "from" keys. Text
 * after the first "." is shown larger, or the whole label in bookmark mode. Rows from a chosen
 * index onward are greyed out, and one selected row gets a different background. The constructor
 * builds both backgrounds once, scaled to the row height. In delete mode each row shows a button
 * that removes its bookmark from storage first, and then from the shared list.
 */
package com.selvilia.kkphonicslibrary.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.UserDataAccess;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.Map;

public class CategoryListAdapter extends SimpleAdapter {
	/**
	 * The caller's list is stored as is, so removeItem changes it for the caller too.
	 */
	public ArrayList<Map<String,Object>> mAppList;
	public int m_ScreenWidth = 320;
    
    private Context mContext;
    private LayoutInflater mInflater;
    
    /**
     * keyString[0] is the label key and keyString[1] the ID key used when deleting.
     */
    private String[] 	keyString;
    /**
     * valueViewID[0] is the delete button and valueViewID[1] the label view.
     */
    private int[]	valueViewID;
    private int			 m_iRowWidth;
    private int			 m_iLeftIdent;
    private int			 m_iRowHeight;
	private Drawable	 m_normalBackgroundDrawable;
	private Drawable	 m_selectedBackgroundDrawable;
    private int 		 m_iResId;

    private boolean		m_bBookmarkMode = false;
    private boolean		m_bDeleteMode = false;
    private int 		m_iSelectedIndex = -1;
    /**
     * -1 disables no rows; otherwise every row at or after this index is greyed.
     */
    private int 		m_iStartDisabledRowIndex = -1; 

    /**
     * Taken from the first inflated row so accessible rows can be given back their normal colour
     * after a grey bind.
     */
    private int			m_iDefaultTextColor = 0;
    private viewHolder holder;
    
    public CategoryListAdapter( Context c, 	ArrayList<Map<String,Object>> appList, 
    								int resource, 
    								String[] from, int[] to,
    								int rowWidth, int rowHeight, 
    								int backgroundResId, int backgroundSelectedResId,
    								float imageScaleRatio, int iLeftIdent,
    								Boolean bBookmarkMode, Boolean bDeleteMode) {
    	super( c, appList, resource, from, to );
    	
    	mAppList = appList;
        mContext = c;
        m_iResId = resource;
        m_iRowWidth = rowWidth;
        m_iRowHeight = rowHeight;
        
        mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        keyString = new String[from.length];
        valueViewID = new int[to.length];

		System.arraycopy( from, 0, keyString, 0, from.length);
		System.arraycopy( to, 0, valueViewID, 0, to.length);
	    //--- provide background
	    DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager) mContext.getSystemService( Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    display.getMetrics( metrics);

	    // get tailored background for background
	    OtekLib mylib = new OtekLib( mContext);
	    m_normalBackgroundDrawable = mylib.getTailoredDrawable( mContext, backgroundResId, rowWidth, rowHeight, imageScaleRatio);
		m_selectedBackgroundDrawable = mylib.getTailoredDrawable( mContext, backgroundSelectedResId, rowWidth, rowHeight, imageScaleRatio);
		// Both backgrounds are scaled by the ratio of the row height to the normal drawable's
		// height. E.g. 120 / 80 = 1.5.
		float tailoredImageHeight = m_normalBackgroundDrawable.getIntrinsicHeight();
		float scaleRatio = (float)rowHeight / tailoredImageHeight;
		m_normalBackgroundDrawable = mylib.scaleImage( m_normalBackgroundDrawable, scaleRatio);
		m_selectedBackgroundDrawable = mylib.scaleImage( m_selectedBackgroundDrawable, scaleRatio);
		
		m_bDeleteMode = bDeleteMode;
		m_iLeftIdent = iLeftIdent;
		m_bBookmarkMode = bBookmarkMode;
    }

    public int getCount() {
        return mAppList.size();
    }

    public Object getItem( int position ) {
        return mAppList.get( position );
    }

    public long getItemId( int position ) {
        return position;
    }

    public void removeItem(int position) {
    	mAppList.remove( position);
    	
    	notifyDataSetChanged();
    }

    public View getView( int position, View convertView, ViewGroup parent ) {
        if ( convertView != null ) {
        	// Indent, delete visibility and default colour are applied only when a row is
        	// inflated, so recycled rows keep them without repeating the work.
        	holder = (viewHolder)convertView.getTag();
        } else {
        	convertView = mInflater.inflate( m_iResId, null );

        	holder = new viewHolder();
        	holder.btnDelete = (ImageButton) convertView.findViewById(valueViewID[0]);
        	holder.textView1 = (TextView) convertView.findViewById(valueViewID[1]);
			// The indent is added only at inflation; applying it on each bind would grow the left
			// margin every time a view is reused.
			if( m_iLeftIdent > 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.textView1.getLayoutParams();
			    params.setMargins( params.leftMargin + OtekLib.convDpToPx( mContext, m_iLeftIdent), 0, 0, 0);			    
				holder.textView1.setLayoutParams(params);				
    		}

        	if( m_bDeleteMode) {
        		holder.btnDelete.setVisibility( View.VISIBLE);
        	}
        	else {
        		holder.btnDelete.setVisibility( View.GONE);
        	}
        	
			// Read before any bind has greyed this view, so it holds the layout's own colour.
			m_iDefaultTextColor = holder.textView1.getCurrentTextColor();
        	convertView.setTag( holder);
        }

        Map<String, Object> appInfo = (Map<String, Object>)mAppList.get( position );
        if ( appInfo != null ) {
        	final String sText = (String)appInfo.get( keyString[0]);  //this is label string

        	boolean bAccessibleRow = true;
        	// E.g. with a start index of 5, rows 0 to 4 keep the default colour and rows 5 onward
        	// are grey.
        	if( m_iStartDisabledRowIndex >= 0) {
        		if( position >= m_iStartDisabledRowIndex) {
        			bAccessibleRow = false;
        		}
        	}
        	if( bAccessibleRow) {
            	holder.textView1.setTextColor( m_iDefaultTextColor);
        	}
        	else {
            	holder.textView1.setTextColor( 0xFF909090);
            	holder.textView1.setText( sText);	
        	}
        	// The SPANNABLE buffer type makes getText return a Spannable, which setSpan below
        	// needs.
        	holder.textView1.setText( sText, TextView.BufferType.SPANNABLE);
        	Spannable span = null;
        	int iStartOffset = 0;
        	// check hierarchy dot
    		int offset = sText.indexOf( ".", iStartOffset);
    		
    		if( m_bBookmarkMode)
    			offset = -1;
    		
            if( offset >= 0 || m_bBookmarkMode) {
            	span = (Spannable)holder.textView1.getText();
            	span.setSpan(new RelativeSizeSpan(1.3f), offset + 1, sText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            
        	holder.btnDelete.setOnClickListener( new lvButtonListener(position));
        }

        // show selected cell or non-selected cell
		if( position == m_iSelectedIndex) { 
			convertView.setBackground( m_selectedBackgroundDrawable);
		} else {
			convertView.setBackground( m_normalBackgroundDrawable);
		}        	

        return convertView;
    }

	//-- responsible to set selected position
    public void setSelectedPosition( int pos) {
		// Any value is stored; -1, or a position with no row, leaves every row unhighlighted.
		m_iSelectedIndex = pos;		
		notifyDataSetChanged();
	}

    public void setStartDisabledRow( int pos) {
		// No refresh is requested here, so the greying shows at the next bind.
		m_iStartDisabledRowIndex = pos;		
	}

    private class viewHolder {
		ImageButton btnDelete;
    	TextView textView1;
	}

    class lvButtonListener implements View.OnClickListener {
        private int position;
        
        lvButtonListener(int pos) {
            position = pos;
        }
        
        // Handle button click here.
        public void onClick(View v) {
            int vid= v.getId();
            
            // Every delete button comes from valueViewID[0], so comparing with the last bound
            // holder's button ID matches any row's button.
            if (vid == holder.btnDelete.getId()) {
            	//-- take bookmark ID

            	Map<String, Object> appInfo = (Map<String, Object>)mAppList.get( position );
            	if( appInfo != null ) {
	            	final String sID = (String)appInfo.get( keyString[1]);
	            	//-- delete from BookMark    
	    			UserDataAccess userDataAccess = new UserDataAccess( mContext );
	    			
	    			// Storage returns 0 on success; on any other result the row stays in the list.
	    			if( userDataAccess.removeItemFromBookmark( sID) == 0) {
	        			removeItem( position);
				        notifyDataSetChanged();
	    			}
            	}
            }
         }
    }

}
