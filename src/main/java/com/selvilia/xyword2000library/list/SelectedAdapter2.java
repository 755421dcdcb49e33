/*
 * A list adapter for word rows: it copies each BookmarkItem's word, translation, selection flag
 * and memorized status into its own ItemData list, and binds each entry to a row with two text
 * views and a status image. Selection works in one of two modes, fixed when the adapter is built.
 * In single-select mode one row index (m_iSelectedRow) gets the selected background. In
 * multiple-select mode each item's iSelect flag picks the background. Both backgrounds are built
 * once in the constructor and shared by every row.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.R;
import com.selvilia.xyword2000library.data.BookmarkItem;

import java.util.ArrayList;

public class SelectedAdapter2 extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Holds the holder of the row being bound in the current getView call; it is overwritten on
     * every call.
     */
    private viewHolder holder;
	
	/**
	 * Holds the adapter's own ItemData objects, so selection changes here leave the caller's
	 * BookmarkItem list untouched.
	 */
	private ArrayList<ItemData> mAppList = new ArrayList<ItemData>();
    private int m_iResId;

    /**
     * Used only in single-select mode; -1 means no row is highlighted, because positions start at
     * 0.
     */
    private int m_iSelectedRow = -1;
    
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    
    private Context thisContext;
    private Boolean m_bMultipleSelect;
    private int m_iTextViewWidth;		// in PX
    private int m_iLeftIdent;
    
    
    /**
     * The entries of to are view ids in a fixed order: word TextView, translation TextView, status
     * ImageView. The array must hold at least three of them.
     */
    public SelectedAdapter2(Context context, ArrayList<BookmarkItem> list, int resource,
    		int[] to, int viewWidthDp, int viewHeightDp, int textViewWidthDp, int iNormalBackgroundResId, int iSelectedBackgroundResId, float imageScaleRatio, Boolean bMultipleSelect, int leftIdent) 
	{
		int iTotalItems = list.size();
		for (int i = 0; i < iTotalItems; i++)
		{
			BookmarkItem bookmarkItem = list.get(i);							// get item from list passed as parameter
			ItemData itemData = new ItemData();
			itemData.sWord = bookmarkItem.sWord;
			itemData.sTranslation = bookmarkItem.sTranslation;
			itemData.iSelect = bookmarkItem.iSelect;
			itemData.iMemorizedStatus = bookmarkItem.iMemorizeStatus;
			mAppList.add(itemData);
        }
		
		thisContext = context;
		mInflater = (LayoutInflater) thisContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		
		m_bMultipleSelect = bMultipleSelect;
						
        m_iResId = resource;
        m_iLeftIdent = leftIdent;
        
        valueViewID = new int[to.length];
        System.arraycopy( to, 0, valueViewID, 0, to.length );

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) thisContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);            
        
        OtekLib mylib = new OtekLib(thisContext);
        m_normalBackgroundDrawable = mylib.getTailoredDrawable(thisContext, iNormalBackgroundResId, viewWidthDp, viewHeightDp, imageScaleRatio);
        m_selectedBackgroundDrawable = mylib.getTailoredDrawable(thisContext, iSelectedBackgroundResId, viewWidthDp, viewHeightDp, imageScaleRatio);
                
        // The tailored height sets the ratio passed to scaleImage; for example, viewHeightDp 48
        // with an intrinsic height of 96 gives 0.5. The selected drawable uses the same ratio, so
        // both backgrounds get the same scale.
        float tailoredImageHeight = m_normalBackgroundDrawable.getIntrinsicHeight(); 
        float scaleRatio = viewHeightDp / tailoredImageHeight;
        m_normalBackgroundDrawable = mylib.scaleImage(m_normalBackgroundDrawable, scaleRatio);
        m_selectedBackgroundDrawable = mylib.scaleImage(m_selectedBackgroundDrawable, scaleRatio);
        
        // Converts dp to pixels after taking off the indent; for example, 200 dp wide, indent 10
        // and density 2.0 give (200 - 10) * 2.0 = 380 px.
        m_iTextViewWidth = (int) ((textViewWidthDp - leftIdent) * metrics.density);
    }

    //返回ListView的长度
    public int getCount() {
        return mAppList.size();
    }
    
    //根据指定位置返回数据项
    public Object getItem(int position) {
        return mAppList.get(position);
    }
    
    //返回的是某视图的位置
    public long getItemId(int position) {
        return position;
    }
    
    //设置选中行
    public void setSelectedPosition(int pos)
    {
    	// Only single-select mode redraws here. In multiple-select mode the index is stored, but
    	// getView ignores it.
    	m_iSelectedRow = pos;
    	if (!m_bMultipleSelect)
    	{
    		notifyDataSetChanged();
    	}
    }

    //设置选中行
    public void setSelectedPosition(int pos, boolean selected)
    {
    	// Does nothing in single-select mode. An index at or past the end of the list is ignored.
    	if (m_bMultipleSelect)
    	{
    		if (pos < mAppList.size())
    		{
    			ItemData bookmarkItem = mAppList.get(pos);
    			if (selected)
    				bookmarkItem.iSelect = 1;
    			else
    				bookmarkItem.iSelect = 0;
    			notifyDataSetChanged();
    		}
    	}
    }
    
    /**
     * Resets only the per-item flags. m_iSelectedRow is left as it is, so in single-select mode
     * the highlighted row stays.
     */
    public void clearSelection()
    {
    	// no selection
        int iTotalRows = mAppList.size();
        for (int i = 0; i < iTotalRows; i++)
        {
        	ItemData itemData = mAppList.get(i);							// get item from list
        	itemData.iSelect = 0;
        }
        notifyDataSetChanged();
    }
    
    /**
     * Copies flags by position up to the shorter of the two lengths. For example, 5 flags for 3
     * items set items 0 to 2 and drop the rest.
     */
    public void setSelections(int[] arraySelection)	{
    	int arraySize = arraySelection.length;
    	for (int i = 0; i < arraySize; i++) {
    		if (i < mAppList.size()) {
    			mAppList.get(i).iSelect = arraySelection[i];
    		}
    	}
    	
    	if (m_bMultipleSelect) {
    		notifyDataSetChanged();
    	}
    }
    
    private int[] valueViewID;

	public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in its tag, and its indent margins were
        // already added when it was inflated. Skipping the setup here keeps the margins from
        // growing on each reuse.
        if (convertView != null) {
        	holder = (viewHolder) convertView.getTag();
        } else {
        	convertView = mInflater.inflate(m_iResId, null);
        	holder = new viewHolder();

        	holder.labelWord = (TextView)convertView.findViewById(valueViewID[0]);
        	// left indentation
        	if (m_iLeftIdent > 0) {
        		// The cast needs these text views to sit directly inside a LinearLayout. Only the
        		// left margin grows; the other three margins are set to 0.
        		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.labelWord.getLayoutParams();
        		params.setMargins(params.leftMargin + OtekLib.convDpToPx(thisContext, m_iLeftIdent), 0, 0, 0);
        		holder.labelWord.setLayoutParams(params);
        	}
        	
        	holder.labelTranslation = (TextView)convertView.findViewById(valueViewID[1]);
        	// left indentation
        	if (m_iLeftIdent > 0) {
        		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.labelTranslation.getLayoutParams();
        		params.setMargins(params.leftMargin + OtekLib.convDpToPx(thisContext, m_iLeftIdent), 0, 0, 0);
        		holder.labelTranslation.setLayoutParams(params);
        	}
        	
        	holder.statusView = (ImageView) convertView.findViewById(valueViewID[2]);
        	convertView.setTag(holder);
        }
        
        ItemData appInfo = mAppList.get(position);
        if (appInfo != null) {
        	holder.labelWord.setText(appInfo.sWord);
        	holder.labelTranslation.setText(appInfo.sTranslation);
        	
        	// Only the value 1 counts as memorized; any other status shows the unmemorized mark.
        	if (appInfo.iMemorizedStatus == 1) {
        		holder.statusView.setBackground(thisContext.getResources().getDrawable(R.drawable.memorized_mark));
        	} else {
        		holder.statusView.setBackground(thisContext.getResources().getDrawable(R.drawable.unmemorized_mark));
        	}
        	
        	// Picks the background by mode: each item's own flag in multiple-select mode, or a
        	// match with m_iSelectedRow otherwise.
        	if (m_bMultipleSelect) {
        		ItemData bookmarkItem = mAppList.get(position);
        		if (bookmarkItem.iSelect != 0) {
        			convertView.setBackground(m_selectedBackgroundDrawable);
        		} else {
        			convertView.setBackground(m_normalBackgroundDrawable);
        		}
        	} else {
        		if (position == m_iSelectedRow) {
        			convertView.setBackground(m_selectedBackgroundDrawable);
        		} else {
        			convertView.setBackground(m_normalBackgroundDrawable);
        		}
        	}
        }
        
        return convertView;
    }

    private class viewHolder {
    	TextView labelWord;
    	TextView labelTranslation;
    	ImageView statusView;
    }
    
	private class ItemData
	{
		String sWord;
		String sTranslation;
		int iSelect;
		int iMemorizedStatus;
	}
}
