/*
 * Shows one truncated line of text per row of a list of maps, with a separate background for one
 * selected row. Although it extends SimpleAdapter, it answers count, items and views from its own
 * list reference and binds only the first key to the first view ID. The constructor prepares row
 * backgrounds scaled to the row height and a pixel width for the text. getView cuts each text to
 * that width with truncateText, and setSelectedPosition moves the highlight and forces a redraw.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import java.util.HashMap;

public class MySimpleAdapter  extends SimpleAdapter {
	
	public ArrayList<HashMap<String, Object>> mAppList;
	private Context mContext;
	
	private int m_iResId;
	private int m_iRowWidth;
	private int m_iRowHeight;
	private int m_iBackgroundResId;
	private int m_iBackgroundSelectedResId;

	private LayoutInflater mInflater;
	
	private String[] keyString;
	private int[] valueViewID;
	
	private Drawable m_normalBackgroundDrawable, m_selectedBackgroundDrawable;
	public int m_ScreenWidth = 320;
	private int m_iTextViewWidth;
	
	/**
	 * -1 means no row is selected.
	 */
	private int m_iSelectedIndex = -1;
	
	public MySimpleAdapter(Context c,ArrayList<HashMap<String, Object>> appList, int resource, String[] from, int[] to,
			int rowWidth, int rowHeight, int textViewWidthDp, int backgroundResId, int backgroundSelectedResId, float imageScaleRatio, int leftIdent) {
		super(c, appList, resource, from, to);
		mAppList = appList;
		mContext = c;
		
		m_iResId = resource; 
		m_iRowWidth = rowWidth;
		m_iRowHeight = rowHeight;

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
		
		// The ratio comes from the normal drawable and is applied to both, so the two backgrounds
		// match in size.
		float tailoredImageHeight = m_normalBackgroundDrawable.getIntrinsicHeight();
		float scaleRatio = rowHeight / tailoredImageHeight;
		m_normalBackgroundDrawable = mylib.scaleImage(m_normalBackgroundDrawable, (float) scaleRatio);
		m_selectedBackgroundDrawable = mylib.scaleImage(m_selectedBackgroundDrawable, (float) scaleRatio);
		
        // Text width in pixels after the left indent is removed; 200 dp with an indent of 20 at
        // density 1.5 gives 270 px.
        this.m_iTextViewWidth = (int) ((textViewWidthDp-leftIdent) * metrics.density);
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

	private viewHolder holder;
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView != null) {
			holder = (viewHolder) convertView.getTag();

		} else {
			convertView = mInflater.inflate(m_iResId, null);
			holder = new viewHolder( );
			holder.line1text = (TextView) convertView.findViewById(valueViewID[0]);
			convertView.setTag( holder );		
		}

		HashMap<String, Object> appInfo = mAppList.get(position);
		if (appInfo != null) {
			// The value under the first key must be a String; it is shortened to the text width
			// before it is shown.
			String sText = (String) appInfo.get(keyString[0]);
			sText = truncateText(holder.line1text, sText, m_iTextViewWidth);

			holder.line1text.setText(sText);
		}
        
		// Every bound row resets its background, because a recycled view may still carry the
		// selected one.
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
		TextView line1text;
	}
	
	
	// Drops trailing characters until the text fits, then marks the cut with "..."
	private String truncateText(TextView textView, String sText, int desiredWidth){
		// The paint takes the view's typeface and text size so the measured widths match what the
		// view draws; sText must not be null because its length is read.
		Paint paint = new Paint();
		Rect bounds = new Rect();
		paint.setTypeface(textView.getTypeface());
		float textSize = textView.getTextSize();
		paint.setTextSize(textSize);
		
		String text = sText;

		paint.getTextBounds(text, 0, text.length(), bounds);
		// Drops one trailing character per pass and measures again. If "abcdefghij" first fits as
		// "abcdefg", the step below turns it into "abcd...". For a width of zero or more, an empty
		// string measures zero wide and the loop stops.
		while (bounds.width() > desiredWidth){
			text = text.substring(0,text.length()-1);	
			paint.setTextSize(textSize);
			paint.getTextBounds(text, 0, text.length(), bounds);
		}
		
		// Only shortened text gets the ellipsis, which replaces up to three of the kept
		// characters; Math.max stops the cut from going below zero when fewer than three remain.
		if (text.length() < sText.length())
			text = text.substring(0, Math.max(0, text.length()-3)) + "...";
		
		return text;
	}	
}
