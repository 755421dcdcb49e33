/*
 * Shows dictionary entries from a list of key/value maps: one title per row and, when dataType is
 * 2, a translation. The key and view-id arrays match by position, so key 0 feeds view 0 and key 1
 * feeds view 1. removeItem also reads keys 3 and 1 for XYWordUtilities.setBookmark and writes a
 * 0/1 flag under key 2. Selection and bookmark changes refresh the list through
 * notifyDataSetChanged.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvilia.xyword2000library.XYWordUtilities;

import java.util.ArrayList;
import java.util.Map;

public class DictionaryListAdapter extends BaseAdapter
{
	public ArrayList<Map<String, Object>> mItemList;
	private LayoutInflater mInflater;
	private String[] keyString;
	private int[] valueViewID;
	/**
	 * Shared across calls; each getView overwrites it with the holder of the view it is binding.
	 */
	private viewHolder holder;
	private Context mContext;

	public boolean bDataChanged = false;
	private int m_iSelectedIndex = -1;
	private int m_iResId;
	private int m_iRowWidth;
	private int m_iRowHeight;
	private int m_iBackgroundResId;
	private int m_iBackgroundSelectedResId;
	private int m_iDataType;


	public DictionaryListAdapter(Context c, ArrayList<Map<String, Object>> item_list, int resource, String[] from, int[] to, int rowWidth, int rowHeight, int backgroundResId, int backgroundSelectedResId, int dataType)
	{
		mItemList = item_list;
		mContext = c;
		m_iResId = resource;
		m_iRowWidth = rowWidth;
		m_iRowHeight = rowHeight;
		m_iBackgroundResId = backgroundResId;
		m_iBackgroundSelectedResId = backgroundSelectedResId;
		m_iDataType = dataType;

		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Copied so that later changes to the caller's arrays cannot change the key-to-view
		// mapping.
		keyString = new String[from.length];
		valueViewID = new int[to.length];
		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, valueViewID, 0, to.length);
	}

	@Override
	public int getCount()
	{
		return mItemList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Passes the values under keys 0, 3 and 1 with inbookmark to setBookmark, then stores the
	 * opposite flag under key 2: inbookmark 1 stores 0, and any other value stores 1. The row then
	 * becomes selected and the list redraws.
	 */
	public void removeItem(int position, int inbookmark)
	{
		Map<String, Object> item = mItemList.get(position);
		XYWordUtilities.setBookmark(mContext, item.get(keyString[0]).toString(), item.get(keyString[3]).toString(), item.get(keyString[1]).toString(),inbookmark);
		if(1==inbookmark)
			item.put(keyString[2], 0);
		else
			item.put(keyString[2], 1);
		m_iSelectedIndex = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String sTitle;
		String sTranslation;
		Map<String, Object> item;

		if (convertView != null)
		{
			holder = (viewHolder) convertView.getTag();
		}
		else
		{
			// Inflated without a parent, so the root's layout params in the row layout are not
			// applied against the list.
			convertView = mInflater.inflate(m_iResId, null);

			holder = new viewHolder();
			holder.titleView = (TextView) convertView.findViewById(valueViewID[0]);
			// Only dataType 2 looks up a translation view; for other types translation stays null
			// and is never touched.
			if(m_iDataType == 2)
				holder.translation = (TextView) convertView.findViewById(valueViewID[1]);
			convertView.setTag(holder);
		}

		item = mItemList.get(position);
		// A null map leaves the view showing whatever text it last held.
		if(item != null)
		{
			sTitle = (String)item.get(keyString[0]);
			holder.titleView.setText(sTitle);

			if(m_iDataType == 2)
			{
				sTranslation = (String) item.get(keyString[1]);
				holder.translation.setText(sTranslation);
			}
		}

		return convertView;
	}

	/**
	 * Captures a row position and flag when created and passes them to removeItem on click, so it
	 * refers to that position even if the list later changes.
	 */
	class lvButtonListener implements View.OnClickListener
	{
		private int position;
		private int inbookmark;

		lvButtonListener(int pos,int inbook)
		{
			position = pos;
			inbookmark = inbook;
		}

		@Override
		public void onClick(View v)
		{
			removeItem(position, inbookmark);
		}
	}

	/**
	 * Stores the index and redraws the list; -1 selects nothing.
	 */
	public void setSelectedPosition(int pos)
	{
		m_iSelectedIndex = pos;
		notifyDataSetChanged();
	}

	private class viewHolder
	{
		TextView titleView;
		TextView translation;
	}
}
