/*
 * Renders bookmark rows for a ListView, each with a kana line, a pinyin line, an optional delete
 * button and an optional kana-type label. The row background marks the selected position. The
 * constructor prepares two background drawables once, scaled to the row height, and getView swaps
 * between them on every bind. A delete tap removes the bookmark from storage through
 * UserDataAccess. Only when that succeeds is the row dropped from the list, which the adapter
 * shares with its caller.
 */
package com.selvilia.kkphonicslibrary.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.UserDataAccess;
import com.selvilia.kkphonicslibrary.data.BookmarkItem;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;

public class BookmarkListAdapter extends BaseAdapter {
	/**
	 * The list passed in by the caller is stored as is, so removeItem and removeAll change the
	 * caller's list as well.
	 */
	public ArrayList<BookmarkItem> mAppList;
    private Context mContext;
    private LayoutInflater mInflater;
    
    /**
     * Order matters: [0] kana label, [1] pinyin label, [2] delete button, [3] kana-type label. At
     * least four IDs are needed.
     */
    private int[]	valueViewID;
    /**
     * Holds whichever row was bound last. lvButtonListener only reads its delete button ID, which
     * is the same for every row.
     */
    private buttonViewHolder holder;    

    /**
     * Set by any removal so callers can tell that the bookmarks were edited.
     */
    public boolean bDataChanged = false;
    private boolean	m_bDeleteMode = false;
    private boolean	m_bShowKanaType = true;
    /**
     * -1 means no row is highlighted.
     */
    private int m_iSelectedRow = -1;
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;

    public int	m_iResId;

    public BookmarkListAdapter( Context c, 	ArrayList<BookmarkItem> appList, 
    								int resource, 
    								int[] to, Boolean bDeleteMode,
    								int rowWidth, int rowHeight, 
    								int backgroundResId, int backgroundSelectedResId,
    								float imageScaleRatio,
    								boolean bShowKanaType) {
    	mAppList = appList;
        mContext = c;
        m_iResId = resource;
        m_bDeleteMode = bDeleteMode;
        m_bShowKanaType = bShowKanaType;
        
        mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        valueViewID = new int[to.length];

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
		
		// Both drawables use the normal one's height for the ratio, so they scale by the same
		// factor. E.g. a tailored height of 100 and a row height of 60 give 0.6.
		float tailoredImageHeight = m_normalBackgroundDrawable.getIntrinsicHeight();
		float scaleRatio = (float)rowHeight / tailoredImageHeight;
		m_normalBackgroundDrawable = mylib.scaleImage( m_normalBackgroundDrawable, scaleRatio);
		m_selectedBackgroundDrawable = mylib.scaleImage( m_selectedBackgroundDrawable, scaleRatio);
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
		bDataChanged = true;
    }

    public void removeAll() {
		mAppList.clear();
		notifyDataSetChanged();
		bDataChanged = true;
    }


    
	//-- responsible to set selected position
    public void setSelectedPosition( int pos) {
		// A position past the end is ignored; -1 is accepted and clears the highlight.
		if( pos < mAppList.size() ) {
			m_iSelectedRow = pos;
			notifyDataSetChanged();
		}
	}

	public View getView( final int position, View convertView, ViewGroup parent ) {
        if ( convertView != null ) {
        	// A recycled row keeps the visibility set when it was inflated; the delete and
        	// kana-type modes are fixed for the adapter's lifetime.
        	holder = (buttonViewHolder)convertView.getTag();
        } else {
            convertView = mInflater.inflate( m_iResId, null );

            holder = new buttonViewHolder();
            holder.labelKana	= convertView.findViewById( valueViewID[ 0]);
            holder.labelPinyin	= convertView.findViewById( valueViewID[ 1]);
            holder.btnDelete 	= convertView.findViewById( valueViewID[ 2]);
            holder.labelKanaType = convertView.findViewById( valueViewID[ 3]);
            
        	if( m_bDeleteMode) {
        		holder.btnDelete.setVisibility( View.VISIBLE);
        	}
        	else {
        		holder.btnDelete.setVisibility( View.GONE);
        	}
        	if( m_bShowKanaType ) {
        		holder.labelKanaType.setVisibility( View.VISIBLE);
        	}
        	else {
        		holder.labelKanaType.setVisibility( View.INVISIBLE);
        	}
        	convertView.setTag( holder );
        }

        final BookmarkItem appInfo = (BookmarkItem)mAppList.get( position );
        if ( appInfo != null ) {
        	// sKana must hold at least two ";;"-separated parts. E.g. "あ;;a" with counterpart "ア"
        	// shows "あ, ア" above "a".
        	String[] listItem = OtekLib.OtekStringSplit( appInfo.sKana, ";;");

        	String ss = "";
        	if( appInfo.sCounterpartKana.length() > 0) {
        		ss = String.format( "%s, %s", listItem[ 0], appInfo.sCounterpartKana);
        	}
        	else {
        		ss = listItem[ 0];
        	}
        	
        	holder.labelKana.setText( ss);
        	holder.labelPinyin.setText( listItem[ 1]);
        	
        	// A new listener per bind captures this row's current position.
        	holder.btnDelete.setOnClickListener( new lvButtonListener(position));
        }

        // show selected cell or non-selected cell
		if( position == m_iSelectedRow) { 
			// Both branches set a background because a recycled row may still carry the highlight
			// of another position.
			convertView.setBackground( m_selectedBackgroundDrawable);
		} else {
			convertView.setBackground( m_normalBackgroundDrawable);
		}        	

        return convertView;
    }


    private class buttonViewHolder {
		TextView labelKana;
    	TextView labelPinyin;
		ImageButton btnDelete;
		TextView labelKanaType;
    }

    class lvButtonListener implements View.OnClickListener {
        private int position;
        
        lvButtonListener(int pos) {
            position = pos;
        }
        
        public void onClick(View v) {
            int vid= v.getId();
        
            if (vid == holder.btnDelete.getId()) {
            	//-- delete from BookMark    
    			final BookmarkItem bookmarkItem = mAppList.get( position);
    			UserDataAccess myDataAccess = new UserDataAccess( mContext);
    			// A return value of 0 from storage means success, and only then is the row removed
    			// from the list.
    			if( myDataAccess.removeItemFromBookmark( bookmarkItem.sKanaID) == 0) {
                	removeItem(position);
    			}

    			// The selection is cleared after every delete tap, because removing a row shifts
    			// the positions that follow it.
    			m_iSelectedRow = -1;
			    notifyDataSetChanged();
            }
         }
    }
}
