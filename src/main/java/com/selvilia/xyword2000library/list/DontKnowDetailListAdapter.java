/*
 * Binds a list of word maps to rows that show a title, a translation and a bookmark button, and
 * lets that button flip each word's bookmark flag. The constructor copies the key and view-ID
 * arrays and prepares two row backgrounds scaled to the row height. A button click goes through
 * lvButtonListener to removeItem, which stores the change, inverts the flag in the map, selects
 * that row and asks the list to redraw. The redraw rebinds the row with the new state and a fresh
 * listener.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.R;
import com.selvilia.xyword2000library.XYWordUtilities;

import java.util.ArrayList;
import java.util.Map;

public class DontKnowDetailListAdapter  extends BaseAdapter {
	
	/**
	 * Held by reference and indexed by list position; removeItem writes the new bookmark flag
	 * straight into these maps.
	 */
	public ArrayList<Map<String, Object>> mItemList;
	private Context mContext;
	
	private int m_iResId;
	private int m_iRowWidth;
	private int m_iRowHeight;
	private int m_iBackgroundResId;
	private int m_iBackgroundSelectedResId;
	private int m_iDataType;
	/**
	 * Items whose subgroup ID is at or above this value hide the bookmark button; zero or less
	 * turns the check off.
	 */
	private int m_iStartDisabledSubgroupID;

	private LayoutInflater mInflater;
	
	/**
	 * The keys go by position: 0 is the title, 1 the translation, 2 an Integer bookmark flag, 3 a
	 * further value passed to setBookmark, and 4 an Integer subgroup ID. View IDs 0 to 2 are the
	 * title TextView, the translation TextView and the bookmark Button.
	 */
	private String[] keyString;
	private int[] valueViewID;
	
	private Drawable m_normalBackgroundDrawable, m_selectedBackgroundDrawable;
	private int m_iTransViewWidth;
	
	public boolean bDataChanged = false;
	/**
	 * -1 means no row draws the selected background.
	 */
	private int m_iSelectedIndex = -1;

	public DontKnowDetailListAdapter(Context c,final ArrayList<Map<String, Object>> itemList, int resource, String[] from, int[] to,
			int rowWidth, int rowHeight, int textViewWidthDp, int transViewWidthDp, int backgroundResId, int backgroundSelectedResId, 
			float imageScaleRatio, int dataType, int iStartDisabledSubgroupID) {

		mItemList = itemList;
		mContext = c;
		
		m_iResId = resource; 
		m_iRowWidth = rowWidth;
		m_iRowHeight = rowHeight;
		m_iBackgroundResId = backgroundResId;
		m_iBackgroundSelectedResId = backgroundSelectedResId;
		m_iDataType = dataType;
		m_iStartDisabledSubgroupID = iStartDisabledSubgroupID;

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.keyString = new String[ from.length ];
		this.valueViewID = new int[to.length];
		System.arraycopy( from, 0, this.keyString, 0, from.length );
		System.arraycopy( to, 0, this.valueViewID, 0, to.length );
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		
		OtekLib mylib = new OtekLib(mContext);
		m_normalBackgroundDrawable = mylib.getTailoredDrawable(mContext, backgroundResId, rowWidth, rowHeight, imageScaleRatio);
		m_selectedBackgroundDrawable = mylib.getTailoredDrawable(mContext, backgroundSelectedResId, rowWidth, rowHeight, imageScaleRatio);
		
		float tailoredImageHeight = m_normalBackgroundDrawable.getIntrinsicHeight();
		// Both drawables are scaled by the ratio taken from the normal one, so they stay the same
		// size; a row height of 60 over an intrinsic height of 40 gives 1.5.
		float scaleRatio = rowHeight / tailoredImageHeight;
		m_normalBackgroundDrawable = mylib.scaleImage(m_normalBackgroundDrawable, (float) scaleRatio);
		m_selectedBackgroundDrawable = mylib.scaleImage(m_selectedBackgroundDrawable, (float) scaleRatio);
		
        // Converts dp to pixels; 100 dp at density 2.0 gives 200 px.
        m_iTransViewWidth = (int) (transViewWidthDp * metrics.density);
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
	 * Keeps the item in the list and toggles its bookmark. inbookmark is the state shown when the
	 * row was bound, so 1 clears the flag to 0 and any other value sets it to 1. Keys 0, 3 and 1
	 * are passed as strings, so none of them may be null.
	 */
	public void removeItem(int position, int inbookmark) {
		
		Map<String, Object> item = mItemList.get( position );
		
		XYWordUtilities.setBookmark(mContext, item.get(keyString[0]).toString(), item.get(keyString[3]).toString(),
				item.get(keyString[1]).toString(), inbookmark);

		if (inbookmark == 1)
			item.put(keyString[2], 0);
		else
			item.put(keyString[2], 1);

		// Selecting the clicked row and notifying redraws it with the selected background and the
		// new flag.
		m_iSelectedIndex = position;
		notifyDataSetChanged();
	}

	private viewHolder holder;
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView != null) {
			holder = (viewHolder) convertView.getTag();

		} else {
			convertView = mInflater.inflate(m_iResId, null);
			holder = new viewHolder( );
			holder.titleView = (TextView) convertView.findViewById(this.valueViewID[0]);
	        holder.translation = (TextView) convertView.findViewById(this.valueViewID[1]);
	        holder.btnBookmark = (Button) convertView.findViewById(this.valueViewID[2]);
			convertView.setTag( holder );		
		}

		Map<String, Object> item = mItemList.get(position);
		if (item != null) {
			String sTitle = (String) item.get( this.keyString[0] );
			holder.titleView.setText(sTitle);
			
			String sTranslation = (String) item.get( this.keyString[1] );

			holder.translation.setText(sTranslation);
			
			// The flag must be an Integer; a missing or differently typed value throws on this
			// unboxing cast.
			int inBookmark = (int) item.get( this.keyString[2] );
			if ( inBookmark == 1 ){
				holder.btnBookmark.setBackground(holder.btnBookmark.getResources().getDrawable(R.drawable.in_bookmark));
		        holder.btnBookmark.setOnClickListener(new lvButtonListener(position, inBookmark));
			}
			else{
				holder.btnBookmark.setBackground(holder.btnBookmark.getResources().getDrawable(R.drawable.not_in_bookmark));
		        holder.btnBookmark.setOnClickListener(new lvButtonListener(position, inBookmark));
			}
			
			// With a threshold of 5, an item in subgroup 7 hides its button and an item in
			// subgroup 3 shows it.
			if (m_iStartDisabledSubgroupID > 0){
				int iSubgroupID = (int) item.get( this.keyString[4] );
				
				if (iSubgroupID >= m_iStartDisabledSubgroupID)
					holder.btnBookmark.setVisibility(View.INVISIBLE);
				else
					holder.btnBookmark.setVisibility(View.VISIBLE);
			}
		}
        
		if ( position == m_iSelectedIndex )
			convertView.setBackground(m_selectedBackgroundDrawable);
		else
			convertView.setBackground(m_normalBackgroundDrawable);
			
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

	
	/**
	 * Carries the row position and the bookmark state fixed at bind time to removeItem.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;
		private int inbookmark;

		lvButtonListener(int pos, int inbook) {
			position = pos;
			inbookmark = inbook;
		}

		@Override
		public void onClick(View v) {
			removeItem(position, inbookmark);
		}
	}

}
