/*
 * Binds a list of string-keyed maps to inflated rows. Each row shows a title, a translation only
 * when the data type is 2, and a bookmark button whose background shows a 0/1 flag. Keys and view
 * ids are used by index: key 0 is the title, key 1 the translation, key 2 the flag and key 3 an
 * extra value passed on when toggling; view ids 0, 1 and 2 are the title, translation and button.
 * removeItem toggles a row's flag through XYWordUtilities and refreshes, and getView redraws the
 * button from that flag.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.xyword2000library.R;
import com.selvilia.xyword2000library.XYWordUtilities;

import java.util.ArrayList;
import java.util.Map;

public class BookmarkListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    public ArrayList<Map<String, Object>> mItemList;
    private Context mContext;
	private int m_iResId;
	private int m_iDataType;
	private int m_iRowHeight;
	private int m_iRowWidth;
	private int m_iBackgroundResId;
	private int m_iBackgroundSelectedResId;
	private String[] keyString;
	private int[] valueViewID;
	private viewHolder holder;
	public boolean bDataChanged = false;
	private int m_iSelectedIndex = -1;
	
	/**
	 * The key and view-id arrays are copied, so later edits to the caller's arrays do not change
	 * the bindings; from needs at least four entries for removeItem and to at least three for
	 * getView.
	 */
	public BookmarkListAdapter(Context c, ArrayList<Map<String, Object>> itemList,int resource, String[] from, int[] to, int rowWidth, int rowHeight,int backgroundResId, int backgroundSelectedResId, int dataType ) {
		mItemList = itemList;
		mContext = c;
		m_iResId = resource;
		m_iRowWidth = rowWidth;
		m_iRowHeight=rowHeight;
		m_iBackgroundResId = backgroundResId;
		m_iBackgroundSelectedResId = backgroundSelectedResId;
		
		m_iDataType = dataType;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		keyString = new String[from.length];
		valueViewID = new int[to.length]; 
		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, valueViewID, 0, to.length);
	}
		
	public int getCount() {
        return mItemList.size();
    }
    
    public Object getItem(int position) {
        return mItemList.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
	
    /**
     * Keeps the row and toggles its bookmark: it saves the title, key-3 value, translation and
     * current flag through setBookmark, then stores the opposite flag, so inbookmark 1 leaves 0
     * and any other value leaves 1.
     */
    public void removeItem(final int position,int inbookmark) {
    	Map<String, Object> item = mItemList.get(position);
		XYWordUtilities.setBookmark(mContext, item.get(keyString[0]).toString(),item.get(keyString[3]).toString(),item.get(keyString[1]).toString(),inbookmark);
		if(inbookmark == 1){
			item.put(keyString[2],0);
		}else{
			item.put(keyString[2],1);
		}
    	
		m_iSelectedIndex = position;
		
        notifyDataSetChanged();	
    }
    
	public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView != null){
        	// Recycled rows reuse the holder stored in their tag, which skips the findViewById
        	// lookups.
        	holder = (viewHolder)convertView.getTag();
        }else{
        	convertView = mInflater.inflate(m_iResId,null);
        	
			holder = new viewHolder();			
			holder.titleView = (TextView)convertView.findViewById(valueViewID[0]);	
			
			// Outside data type 2 the translation view is never looked up, so holder.translation
			// stays null and the binding below must keep the same check.
			if (m_iDataType == 2) {
				holder.translation = (TextView)convertView.findViewById(valueViewID[1]);				
			}
			
			holder.btnBookmark = (Button)convertView.findViewById(valueViewID[2]);
			
			convertView.setTag(holder);
        }
        
        Map<String, Object> item=mItemList.get(position);
        if(item != null){
        	final String sTitle = (String) item.get(keyString[0]);
        	holder.titleView.setText(sTitle);
        	
        	if (m_iDataType == 2 ) {
        		final String sTranslation = (String) item.get(keyString[1]);
            	holder.translation.setText(sTranslation);
			}
        	
        	// the flag may be stored as a String or, after removeItem, as an Integer
        	final String sBookmark = String.valueOf(item.get(keyString[2]));
        	// The flag must be numeric: a stored String "1" or Integer 1 both become 1 and show
        	// memorized_mark, while any other number shows unmemorized_mark.
        	int inBookmark = Integer.valueOf(sBookmark);
        	if(inBookmark==1){
				holder.btnBookmark.setBackground(holder.btnBookmark.getResources().getDrawable(R.drawable.memorized_mark));
			}else{
				holder.btnBookmark.setBackground(holder.btnBookmark.getResources().getDrawable(R.drawable.unmemorized_mark));
			}
        }
        
        return convertView;
    }
		
    public void setSelectedPosition(int pos) {	      	
    	m_iSelectedIndex = pos;
    	notifyDataSetChanged();
    }	

    private class viewHolder {
    	TextView titleView;
    	
    	TextView translation;
    	
    	Button btnBookmark;    	
    }
    
    class lvButtonListener implements View.OnClickListener {		
		private int position;
		private int inbookmark;
		lvButtonListener(int pos,int inbook) {
			position = pos;
			inbookmark = inbook;
		}
		
		public void onClick(View v) {
			removeItem(position, inbookmark);
		}		
	}
}
