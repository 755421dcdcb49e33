/*
 * Lists bookmarks by name with a delete button, shown only when the adapter is built in delete
 * mode, and draws each row's background from a normal or selected drawable scaled to a fixed
 * height. The delete button opens a confirmation dialog. On OK the bookmark is deleted through
 * UserDataAccess and dropped from the list when that call returns 0. The first remaining bookmark
 * then becomes both the highlighted row and the current bookmark stored through XYWordUtilities.
 * removeItem and removeAll set bDataChanged after each removal.
 */
package com.selvilia.xyword2000library.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.R;
import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.XYWordUtilities;
import com.selvilia.xyword2000library.data.BookmarkData;

import java.io.InputStream;
import java.util.ArrayList;

public class BookmarkSettingListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
    public ArrayList<BookmarkData> mAppList;
    private Context mContext;
	public int m_iResId;
	private int[] valueViewID;	
	private buttonViewHolder holder;
	public boolean bDataChanged = false; 
	private boolean m_bDeleteMode = false;
	private int m_iSelectedRow = -1;
	
	/**
	 * Delete-mode visibility is applied only when a row is first inflated; because the mode is
	 * fixed here, recycled rows keep the right state. The view-id array needs the name view at 0
	 * and the delete button at 1.
	 */
	public BookmarkSettingListAdapter(Context c, ArrayList<BookmarkData> appList,int resource, int[] to, Boolean bDeleteMode) {
		mAppList = appList;
		mContext = c;
		m_iResId = resource;
		m_bDeleteMode = bDeleteMode;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		valueViewID = new int[to.length]; 
		System.arraycopy(to, 0, valueViewID, 0, to.length);
	}
	
	public int getCount() {
        return mAppList.size();
    }
    
    public Object getItem(int position) {
        return mAppList.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }

    public void removeItem(final int position) {    	
    	mAppList.remove(position);
        notifyDataSetChanged();	
        bDataChanged = true;
    }
    public void removeAll() {    	
    	mAppList.clear();
        notifyDataSetChanged();	
        bDataChanged = true;
    }
    
    public void setSelectedPosition(int pos) {
    	// Only positions below the list size are taken: -1 passes the check and leaves no row
    	// highlighted, while a position at or past the end is ignored without a refresh.
    	if(pos < mAppList.size()){
	    	m_iSelectedRow = pos;
	    	notifyDataSetChanged();
    	}
	}
    
	public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView != null){
        	holder = (buttonViewHolder)convertView.getTag();
        }else{
			convertView = mInflater.inflate(m_iResId,null);
			
			holder = new buttonViewHolder();
        	holder.labelName = (TextView)convertView.findViewById(valueViewID[0]);
        	holder.btnDelete = (ImageButton)convertView.findViewById(valueViewID[1]);
        	
        	if(m_bDeleteMode){
        		holder.btnDelete.setVisibility(View.VISIBLE);
        	}else{
        		holder.btnDelete.setVisibility(View.GONE);
        	}
			convertView.setTag(holder);
        }
        BookmarkData appInfo = mAppList.get(position);
        if(appInfo != null){
        	String sName = appInfo.get_sName();
        	holder.labelName.setText(sName);
        	
        	// A fresh listener on each bind ties the button to the row's current position, since
        	// recycled views move between positions.
        	holder.btnDelete.setOnClickListener(new lvButtonListener(position));
        }
        int iBackgroundResId;
        if(position == m_iSelectedRow)
        	iBackgroundResId = R.drawable.bookmark_setting_rowbkground_selected;
        else
        	iBackgroundResId = R.drawable.bookmark_setting_rowbkground;

        // scale the row background to a fixed height
        InputStream is = mContext.getResources().openRawResource(iBackgroundResId);
        Bitmap b = BitmapFactory.decodeStream(is);
        // The ratio is the fixed height over the decoded image height, so a 100-pixel-tall image
        // gives 50 / 100 = 0.5, which is passed with the drawable to OtekLib.scaleImage.
        float originalImgHeight = b.getHeight();
        OtekLib mylib = new OtekLib(mContext);
        float DefaultHeight = (float) 50.0;
        float scaleRatio = DefaultHeight / originalImgHeight; 
        Drawable d = mylib.scaleImage(mContext.getResources().getDrawable(iBackgroundResId), scaleRatio);
        convertView.setBackground(d);
        
        return convertView;
    }

	private class buttonViewHolder {
    	TextView labelName;
    	ImageButton btnDelete;    	
    }
    
    class lvButtonListener implements View.OnClickListener {		
		private int position;
		
		lvButtonListener(int pos) {
			position = pos;
		}
		
		public void onClick(final View v) {  
			int vid = v.getId();
			// Every row's delete button is inflated with the same view id, so comparing against
			// the last-bound holder's id matches the delete button of any row.
			if(vid == holder.btnDelete.getId()){
	            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(v.getContext());
				MyAlertDialog.setTitle("");
				MyAlertDialog.setMessage(v.getResources().getString(R.string.suretodeletethisbookmark));
		        
		        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// OK and Cancel share this listener, so only the positive button acts and
		            	// Cancel just closes the dialog.
		            	if(which == DialogInterface.BUTTON_POSITIVE){
		            		BookmarkData bookmarkData = mAppList.get(position);
		            		// A bookmark whose table has this fixed name is refused with a toast
		            		// and left in place.
		            		if(bookmarkData.get_sTable().compareTo("Table9999_99_99_99_99_99") == 0){
		            			//cannot delete the system bookmark.	
		            			Toast.makeText(mContext, mContext.getResources().getString(R.string.cannotdeletesysbookmark), Toast.LENGTH_LONG).show();
		            		}else{
		                		UserDataAccess myDataAccess = new UserDataAccess(mContext);							
								// The row is removed only when deleteBookmark returns 0, but the
								// current-bookmark reset below runs either way.
								if(myDataAccess.deleteBookmark(bookmarkData.get_sName(), bookmarkData.get_sTable()) == 0){
									removeItem(position);
								}
								
								// Selection falls back to the first remaining bookmark, or to -1
								// with an empty name when the list is now empty.
								String sNewCurBookmarkName = "";
								m_iSelectedRow =-1;
								if(mAppList.size() > 0){
									BookmarkData tempData = mAppList.get(0);	
			    					sNewCurBookmarkName = tempData.get_sName();
									m_iSelectedRow =0;
								}
								
								XYWordUtilities.setCurBookmarkName(mContext, sNewCurBookmarkName);
								notifyDataSetChanged();								
		            		}
		        		}	        	  	    						
		              }
		            };

				  MyAlertDialog.setPositiveButton(v.getResources().getString(R.string.ok),  OkClick);
				  MyAlertDialog.setNegativeButton(v.getResources().getString(R.string.cancel),  OkClick);
	              MyAlertDialog.show(); 
			}
		}		
	}
}
