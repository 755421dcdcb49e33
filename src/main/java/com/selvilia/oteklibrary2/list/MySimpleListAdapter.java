/*
 * Binds a list of string maps to rows with up to three TextViews; the ith key in from feeds the
 * view with the ith id in to. The constructor prepares two row backgrounds, one for the selected
 * position and one for every other row. getView fills each row and colours each match of a keyword
 * in one chosen view. setSelectedPosition and setHighlightedKeyword change the state that getView
 * reads, but only the first of them redraws the list.
 */
package com.selvilia.oteklibrary2.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.Map;

public class MySimpleListAdapter extends SimpleAdapter {
	/**
	 * Holds the caller's own list, not a copy, so getCount and getItem reflect any later changes
	 * the caller makes to it.
	 */
	public ArrayList<Map<String, String>> mAppList;
    public int m_ScreenWidth = 320;
	private LayoutInflater mInflater;
	private Context mContext;
	private viewHolder holder ;
	private String[] keyString;
	private int[] valueViewID;
	private int m_iResId;
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    private String m_iBackgroundSelectedResId;
    /**
     * Index of the TextView that gets highlighting; -1 means none.
     */
    private int m_iHighlightedViewIndex = -1;
    private int m_iHighlightFontSize = -1;
    private String m_sHighlightedKeyword = "";
    private int m_iHighlighColor;
    private int m_iSelectedIndex = -1;


    /**
     * Copies from and to, so later changes to the caller's arrays do not affect binding. Both
     * backgrounds are scaled by rowHeight divided by the normal drawable's intrinsic height:
     * rowHeight 80 over a height of 40 gives a ratio of 2.0. The division is done in float because
     * the height is held as float.
     */
    public MySimpleListAdapter(Context c, ArrayList<Map<String, String>> itemList, int resource,
         String[] from, int[] to, int rowWidth, int rowHeight, int backgroundResId, int backgroundSelectedResId, float imageScaleRatio) {
		super(c, itemList, resource, from, to);
		mAppList = itemList;
		mContext = c;
		m_iResId = resource;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		keyString = new String[from.length];
		valueViewID = new int[to.length];
		System.arraycopy(from, 0, keyString, 0, from.length) ;
		System.arraycopy(to, 0, valueViewID, 0, to.length) ;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        OtekLib mylib = new OtekLib(mContext);
        m_normalBackgroundDrawable = mylib.getTailoredDrawable(mContext, backgroundResId, rowWidth, rowHeight, imageScaleRatio);
        m_selectedBackgroundDrawable = mylib.getTailoredDrawable(mContext, backgroundSelectedResId, rowWidth, rowHeight, imageScaleRatio);
        float tailoredImageHeight = m_normalBackgroundDrawable.getIntrinsicHeight();

        float scaleRatio = rowHeight/tailoredImageHeight;
        m_normalBackgroundDrawable = mylib.scaleImage(m_normalBackgroundDrawable, scaleRatio);
        m_selectedBackgroundDrawable = mylib.scaleImage(m_selectedBackgroundDrawable, scaleRatio);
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
	
	 public View getView(int position, View convertView, ViewGroup parent) {
		 // Reuses the holder stored on a recycled view, so findViewById runs only when a row is
		 // first inflated.
		 if(convertView != null ){
	    	 holder=(viewHolder) convertView.getTag();
	     }else{
	    	 convertView = mInflater.inflate(m_iResId, null);
	         holder = new viewHolder();
	         
	         // Only the first three ids in to are looked up; any further ids and keys are ignored.
	         for(int ii=0;ii<valueViewID.length;ii++){
	        	 switch(ii){
                     case 0:
	                     holder.textView1 = (TextView) convertView.findViewById(valueViewID[0]);
	                     break;
                     case 1:
	                     holder.textView2 = (TextView) convertView.findViewById(valueViewID[1]);
	      	    	     break;
                     case 2:
                         holder.textView3 = (TextView) convertView.findViewById(valueViewID[2]);
                         break;
                     default:break;
	        	 }
	         }
	         convertView.setTag(holder);
	     }
         Map<String, String> appInfo = (Map<String, String>) mAppList.get(position);
         if (appInfo != null) {
        	 for(int ii=0;ii<valueViewID.length;ii++){
        		 switch(ii){
	        		 case 0:
	        			 String sText = appInfo.get(keyString[0]);
	        			 if (m_iHighlightedViewIndex == 0) {
	        				 // BufferType.SPANNABLE makes getText return a Spannable, which the
	        				 // cast relies on. Matches are found left to right, case-sensitively
	        				 // and without overlap: for the keyword "ab" in "abcab", spans cover
	        				 // 0-2 and 3-5. The isEmpty test is needed because indexOf of an empty
	        				 // string always succeeds, so the loop would never end.
	        				 holder.textView1.setText(sText, TextView.BufferType.SPANNABLE);
	        				 Spannable span;
	        				 int offset;
	        				 int iStartOffset = 0;
	        				 while (!m_sHighlightedKeyword.isEmpty() && (offset = sText.indexOf(m_sHighlightedKeyword, iStartOffset)) >=0) {
                                 span = (Spannable) holder.textView1.getText();
                                 span.setSpan(new ForegroundColorSpan(this.m_iHighlighColor), offset, offset + m_sHighlightedKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                 iStartOffset = offset + m_sHighlightedKeyword.length();
                             }
	        			 } else {
		        			 holder.textView1.setText(sText);
	        			 }
                         break;
	        		 case 1:
	        			 sText = appInfo.get(keyString[1]);
                         if (m_iHighlightedViewIndex == 1) {
                             holder.textView2.setText(sText, TextView.BufferType.SPANNABLE);
                             Spannable span;
                             int offset;
                             int iStartOffset = 0;
                             while (!m_sHighlightedKeyword.isEmpty() && (offset = sText.indexOf(m_sHighlightedKeyword, iStartOffset)) >=0) {
                                 span = (Spannable) holder.textView2.getText();
								 span.setSpan(new ForegroundColorSpan(this.m_iHighlighColor), offset, offset + m_sHighlightedKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								 // Unlike the first view, matches here also get an
								 // AbsoluteSizeSpan when m_iHighlightFontSize is positive; the
								 // default of -1 leaves the size alone.
								 if (this.m_iHighlightFontSize > 0) {
									 span.setSpan(new AbsoluteSizeSpan(this.m_iHighlightFontSize), offset, offset + m_sHighlightedKeyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								 }
                                 iStartOffset = offset + m_sHighlightedKeyword.length();
                             }
                         } else {
                             holder.textView2.setText(sText);
                         }
	        			 break;
                     case 2:
                         sText = appInfo.get(keyString[2]);
                         if (m_iHighlightedViewIndex == 2) {
                             holder.textView3.setText(sText, TextView.BufferType.SPANNABLE);
                             Spannable span;
                             int offset;
                             int iStartOffset = 0;
                             while (!m_sHighlightedKeyword.isEmpty() && (offset = sText.indexOf(m_sHighlightedKeyword, iStartOffset)) >=0) {
                                 span = (Spannable) holder.textView3.getText();
                                 span.setSpan(new ForegroundColorSpan(this.m_iHighlighColor), offset, offset + m_sHighlightedKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								 if (this.m_iHighlightFontSize > 0) {
									 span.setSpan(new AbsoluteSizeSpan(this.m_iHighlightFontSize), offset, offset + m_sHighlightedKeyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								 }
                                 iStartOffset = offset + m_sHighlightedKeyword.length();
                             }
                         } else {
                             holder.textView3.setText(sText);
                         }
                         break;
	        			 
                     default:break;
        		 }
        	 }	        	 
         }

        // m_iSelectedIndex starts at -1, so no row uses the selected background until
        // setSelectedPosition is called. Both branches set a background, so a recycled view never
        // keeps the one from its earlier position.
        if (position == m_iSelectedIndex) {
            convertView.setBackground(m_selectedBackgroundDrawable);
        } else {
            convertView.setBackground(m_normalBackgroundDrawable);
        }
         return convertView;
	 }
    public void setSelectedPosition(int pos) {
        m_iSelectedIndex = pos;
        // inform the view of this change
        notifyDataSetChanged();
    }

    /**
     * Only stores the settings: rows already on screen keep their old look until getView runs
     * again, for example after notifyDataSetChanged. An iViewIndex outside 0 to 2 turns
     * highlighting off.
     */
    public void setHighlightedKeyword(int iViewIndex, String sKeyword, int iHighlightColor, int iHighlightFontSize) {
        m_iHighlightedViewIndex = iViewIndex;
        m_sHighlightedKeyword = sKeyword;
        m_iHighlighColor = iHighlightColor;
        m_iHighlightFontSize = iHighlightFontSize;
    }

     /**
      * Caches a row's TextViews on the row view through setTag; fields beyond the number of ids
      * supplied stay null.
      */
     private class viewHolder{
		TextView textView1;
		TextView textView2;
		TextView textView3;
	}
}
