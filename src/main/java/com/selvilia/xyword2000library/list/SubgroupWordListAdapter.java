/*
 * Adapts a list of word items into list rows that each show a title and a memorized or unmemorized
 * mark, with one row highlighted as selected. The constructor copies the two child view ids and
 * prebuilds normal and selected backgrounds scaled to the row height. getView reuses a row through
 * a holder kept as its tag, or inflates a new one, then binds the item and picks the background.
 * setSelectedPosition stores the highlighted index and refreshes the visible rows.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.R;

import java.util.ArrayList;

public class SubgroupWordListAdapter extends BaseAdapter {
	public  boolean bDataChanged = false;
	private int m_iRowWidth;
	private int m_iRowHeight;
	private int m_iBackgroundResId;
	private int m_iBackgroundSelectedResId; 
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    private int m_iSelectedIndex = -1;

    private ArrayList<Item> items;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Shared by all getView calls and overwritten at the start of each, so it is only meaningful
	 * within a single call.
	 */
	private viewHolder holder;
	private int m_iResId;
	/**
	 * Index 0 holds the title TextView id and index 1 the status ImageView id, so the array needs
	 * at least two entries.
	 */
	private int[] valueViewID;
	public SubgroupWordListAdapter(Context c, 
    								ArrayList<Item> itemList, 
    								int resource, 
    								int[] to,
    								int rowWidth,
    								int rowHeight,
    								int backgroundResId, 
    								int backgroundSelectedResId,
    								float imageScaleRatio) {
		items = itemList;
		mContext = c;
		m_iResId = resource;
		m_iRowWidth = rowWidth;
		m_iRowHeight = rowHeight;
		m_iBackgroundResId = backgroundResId; 
		m_iBackgroundSelectedResId = backgroundSelectedResId;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		valueViewID = new int[to.length];
		// Copied so later changes to the caller's array do not change which views rows use.
		System.arraycopy(to,0,valueViewID,0,to.length);
		
	    DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        OtekLib mylib = new OtekLib(c);
        
        m_normalBackgroundDrawable = mylib.getTailoredDrawable(c, backgroundResId, rowWidth, rowHeight, imageScaleRatio);
        m_selectedBackgroundDrawable = mylib.getTailoredDrawable(c, backgroundSelectedResId, rowWidth, rowHeight, imageScaleRatio);
        
        // make the size of the drawable match the size of the row ;
        float fTailoredImageHeight = m_normalBackgroundDrawable.getIntrinsicHeight();
        // Same ratio as the row height over the normal drawable's intrinsic height; for example,
        // 60 over 120 gives 0.5, applied to both.
        float fScaleRatio = (float)((float)rowHeight / fTailoredImageHeight);
        m_normalBackgroundDrawable = mylib.scaleImage(m_normalBackgroundDrawable, fScaleRatio);
        m_selectedBackgroundDrawable = mylib.scaleImage(m_selectedBackgroundDrawable, fScaleRatio);		
	}
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            holder = (viewHolder) convertView.getTag();
        } else {
        	// With a null root, the inflated layout's root layout params are not applied against
        	// the list.
        	convertView = mInflater.inflate(m_iResId, null);
        	
            holder = new viewHolder();
            holder.titleView = (TextView) convertView.findViewById(valueViewID[0]);
            holder.statusView = (ImageView) convertView.findViewById(valueViewID[1]);
            convertView.setTag(holder);
        }
        Item item = items.get(position);
        
        // A null item leaves the recycled row's previous title and mark in place and only updates
        // the background.
        if (item != null) {
        	EntryItem entryItem = (EntryItem)item;
            holder.titleView.setText(entryItem.title);
            //  set memory status 
            if (entryItem.item_progress == 1) {
                holder.statusView.setBackground(mContext.getResources().getDrawable(R.drawable.memorized_mark));
            } else { 
                holder.statusView.setBackground(mContext.getResources().getDrawable(R.drawable.unmemorized_mark));
            }
        }
        // A non-positive row width uses the raw background resources; otherwise the prebuilt
        // scaled drawables are used.
        if (m_iRowWidth <= 0) {
            if(position == m_iSelectedIndex)
            	convertView.setBackgroundResource(m_iBackgroundSelectedResId);
            else
            	convertView.setBackgroundResource(m_iBackgroundResId);
        } else {
            if(position == m_iSelectedIndex)
                convertView.setBackground(m_selectedBackgroundDrawable);
            else
                convertView.setBackground(m_normalBackgroundDrawable);
        }
        return convertView;
    }

    /**
     * Stores the index and refreshes the visible rows; -1 clears the highlight.
     */
    public void setSelectedPosition(int position) {
        m_iSelectedIndex = position;
        notifyDataSetChanged();
 	 }

    
    private class viewHolder {
        ImageView statusView;
        TextView  titleView;
     }
    
    class lvButtonListener implements View.OnClickListener {
        private int position;
        lvButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
 
        }
    }
 
}
