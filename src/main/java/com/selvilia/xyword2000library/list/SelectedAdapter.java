/*
 * Binds word and translation pairs to rows, with an optional memorized mark and optional
 * highlighting of a keyword inside the translation. getView reads the fixed keys WordItem,
 * TransItem and Highlight, plus the third key of the from array for the status, and gives one
 * position the selected background set by setSelectedPosition. setHighlightedKeyword supplies the
 * view index, keyword, color and size that the highlighting uses. Highlighting starts only after
 * it is called with view index 1, and it does not request a redraw by itself.
 */
package com.selvilia.xyword2000library.list;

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
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectedAdapter extends SimpleAdapter {

	private ArrayList<HashMap<String, Object>> mAppList;
	private Context mContext;

	private int m_iResId;
	private int m_iRowWidth;
	private int m_iRowHeight;
	private int m_iLeftIdent;
	private int m_iBackgroundResId;
	private int m_iBackgroundSelectedResId;

	private LayoutInflater mInflater;

	private String[] keyString;
	private int[] valueViewID;

	private Drawable m_normalBackgroundDrawable, m_selectedBackgroundDrawable;
	public int m_ScreenWidth = 320;
	public int m_ScreenHeight = 480;
	private int m_iTextViewWidth;

	public boolean m_bJapaneseLanguage = false;
	public int m_iFontSize = 0;
	/**
	 * Highlighting runs only while this equals 1; the default of -1 turns it off.
	 */
	private int m_iHighlightedViewIndex = -1;
	private int m_iHighlightFontSize = -1;
	/**
	 * When non-empty, this keyword takes precedence over any per-item Highlight value.
	 */
	private String m_sHighlightedKeyword = "";

	private int m_iSelectedIndex = -1;

	private int iSelectedColor;
	private int iUnslectedBackgroundDrawable;

	private int m_iHighlighColor;

	public void setColors(int selected_Color, int unslected_BackgroundDrawable) {
		this.iSelectedColor = selected_Color;
		this.iUnslectedBackgroundDrawable = unslected_BackgroundDrawable;
	}

	public SelectedAdapter(Context context, List<HashMap<String, Object>> items, int resource,
			String[] from, int[] to, int rowWidth, int rowHeight, int textViewWidthDp, int backgroundResId,
			int backgroundSelectedResId, float imageScaleRatio, int leftIdent) {

		super(context, items, resource, from, to);

		// The list passed in must be an ArrayList, or this cast throws.
		mAppList = (ArrayList<HashMap<String, Object>>) items;
		mContext = context;

		m_iResId = resource;
		m_iRowWidth = rowWidth;
		m_iRowHeight = rowHeight;
		m_iLeftIdent = leftIdent;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.keyString = new String[from.length];
		System.arraycopy(from, 0, this.keyString, 0, from.length);
		this.valueViewID = new int[to.length];
		System.arraycopy(to, 0, this.valueViewID, 0, to.length);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		OtekLib mylib = new OtekLib(mContext);
		m_normalBackgroundDrawable = mylib.getTailoredDrawable(mContext, backgroundResId, rowWidth, rowHeight,
				imageScaleRatio);
		m_selectedBackgroundDrawable = mylib.getTailoredDrawable(mContext, backgroundSelectedResId, rowWidth,
				rowHeight, imageScaleRatio);

		// The ratio comes from the normal drawable and is applied to both, so a row height of 60
		// over an intrinsic height of 40 scales each by 1.5.
		float tailoredImageHeight = m_normalBackgroundDrawable.getIntrinsicHeight();
		float scaleRatio = rowHeight / tailoredImageHeight;
		m_normalBackgroundDrawable = mylib.scaleImage(m_normalBackgroundDrawable, (float) scaleRatio);
		m_selectedBackgroundDrawable = mylib.scaleImage(m_selectedBackgroundDrawable, (float) scaleRatio);

		// Pixel width after the left indent is removed; 200 dp with an indent of 20 at density 1.5
		// gives 270 px.
		this.m_iTextViewWidth = (int) ((textViewWidthDp-leftIdent) * metrics.density);
	}

	private viewHolder holder;

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView != null) {
			holder = (viewHolder) convertView.getTag();

		} else {
			convertView = mInflater.inflate(m_iResId, null);
			holder = new viewHolder();
			holder.wordView = (TextView) convertView.findViewById(valueViewID[0]);
			holder.translationView = (TextView) convertView.findViewById(valueViewID[1]);
			holder.statusView = null;

			// The status image is kept only when at least three view IDs were given. Otherwise it
			// is hidden and statusView stays null, so the status step below is skipped for this
			// row.
			ImageView imgView = (ImageView) convertView.findViewById(R.id.list_item_entry_image);
			if (imgView != null){
				if (valueViewID.length < 3)
					imgView.setVisibility(View.GONE);
				else
					holder.statusView = imgView;
			}

			convertView.setTag(holder);
		}

		// A position past the end of the list returns the view without rebinding it or resetting
		// its background.
		if ( position < mAppList.size()){
			HashMap<String, Object> appInfo = mAppList.get(position);
			
			String sWord = (String) appInfo.get("WordItem");
			holder.wordView.setText(sWord);
	
			String sTranslation = (String) appInfo.get("TransItem");
			if (m_iHighlightedViewIndex == 1) {
				
				String sHighlightedKeyword = "";
				// Chooses the adapter-wide keyword if it is set, otherwise the item's Highlight
				// value, otherwise nothing.
				if ( m_sHighlightedKeyword.length() > 0 )
					sHighlightedKeyword = m_sHighlightedKeyword;
				else if ( appInfo.get("Highlight") != null )
					sHighlightedKeyword = (String) appInfo.get("Highlight");
						
				// An empty keyword must not reach the loop: indexOf with an empty string finds the
				// same offset again, so the start would never advance.
				if(sHighlightedKeyword.length() > 0){
					// Setting the text as SPANNABLE lets getText be cast to Spannable, so spans
					// can be added in place.
					holder.translationView.setText(sTranslation, TextView.BufferType.SPANNABLE);
					
					int iStartOffset = 0;
					int offset = sTranslation.indexOf( sHighlightedKeyword, iStartOffset );
					// Marks each non-overlapping match in turn; for "cat and cat" with the keyword
					// "cat", the spans cover 0 to 3 and 8 to 11.
					while ( offset >= 0 ){
						Spannable span = (Spannable)holder.translationView.getText();
						  span.setSpan(new ForegroundColorSpan(m_iHighlighColor), offset, offset+sHighlightedKeyword.length(),
										  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						  // The size span, in pixels, is added only for a positive size; the
						  // default of -1 leaves the size unchanged.
						  if ( m_iHighlightFontSize > 0 )
						    	span.setSpan(new AbsoluteSizeSpan(m_iHighlightFontSize), offset, offset+sHighlightedKeyword.length(),
						    			Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						  
						iStartOffset = offset + sHighlightedKeyword.length();
						offset = sTranslation.indexOf( sHighlightedKeyword, iStartOffset);
					}
				}
				else{
					holder.translationView.setText(sTranslation);
				}
			}
			else{
				holder.translationView.setText(sTranslation);
			}
	
			if (holder.statusView != null){
				// The status value must be a non-null String; only exactly "1" shows the memorized
				// mark.
				if (((String) appInfo.get(keyString[2])).compareTo("1") == 0)
					holder.statusView.setBackground(mContext.getResources().getDrawable(
							R.drawable.memorized_mark));
				else
					holder.statusView.setBackground(mContext.getResources().getDrawable(
							R.drawable.unmemorized_mark));
			}
	
			if ( position == m_iSelectedIndex )
				convertView.setBackground(m_selectedBackgroundDrawable);
			else
				convertView.setBackground(m_normalBackgroundDrawable);
		}
		
		return convertView;
	}

	public void setSelectedPosition(int pos) {
		m_iSelectedIndex = pos;
		notifyDataSetChanged();
	}

	private class viewHolder {
		TextView wordView;
		TextView translationView;
		ImageView statusView;
	}

	public void setHighlightedKeyword(int iViewIndex, String sKeyword, int iHighlightColor, int iHighlightFontSize) {
		this.m_iHighlightedViewIndex = iViewIndex;
		this.m_sHighlightedKeyword = sKeyword;
		this.m_iHighlighColor = iHighlightColor;
		this.m_iHighlightFontSize = iHighlightFontSize;
	}
}
