/*
 * Adapts a list of course items into list rows, each showing a title (optionally on two lines), a
 * subtitle, an encouraging word, a progress bar under a cover image and a medal. The constructor
 * builds the normal and selected row backgrounds once and scales them to the row height. getView
 * inflates a row the first time, sizes its progress area and title background from dimension
 * resources and the stored row size, and records the row's default text colors. On every call it
 * then binds the item at that position. setSelectedPosition and setStartDisabledRow change state
 * that getView reads to choose backgrounds and grey out rows.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.R;
import com.selvilia.xyword2000library.XYWordUtilities;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class SingleSectionCourseListAdapter extends BaseAdapter {
	
	/**
	 * Index of the highlighted row; -1 matches no position, so no row is highlighted until
	 * setSelectedPosition is called.
	 */
	private int m_iSelectedRow = -1;
	/**
	 * First row index to grey out; any negative value skips the greying branch in getView, leaving
	 * text colors as the row last had them.
	 */
	private int m_iStartDisabledRowIndex = -1;
    private LayoutInflater inflater;
    private ArrayList<Item> items;
    private ArrayList<Item> headers;
    private Context mContext;
    private int iListItemEntryResId;
    private int iListItemSectionResId;
    /**
     * Number of title lines per row; values above 1 make getView look up the second title view and
     * split titles on ";;".
     */
    private int m_iRowNumberForIndexTableRow;
    /**
     * Text colors read from each newly inflated row before any greying, used to restore rows that
     * sit before the disabled start.
     */
    private int m_iDefaultTextColor = 0;
    private int m_iDefaultSubTextColor = 0;
    private int m_iDefaultLine2TextColor = 0;

    /**
     * Built once in the constructor and shared by every row, so selection only swaps which
     * instance a row uses.
     */
    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;
    
    /**
     * getView subtracts density-divided dimension values from these and later passes the results
     * to convDpToPx, so it treats them as dp.
     */
    private int m_iTableRowWidth = 0;
    private int m_iTableRowHeight = 0;

	/**
	 * The backgrounds end up with height rowHeight; fImageScaleRatio is passed through to
	 * getTailoredDrawable for both row backgrounds.
	 */
	public SingleSectionCourseListAdapter(Context c, 
    										ArrayList<Item> items, 
    										ArrayList<Item> headers, 
    										int	entry_resource,
    										int	section_resource, 
    										int rowWidth,
    										int rowHeight,
    										int iNormalBackgroundResId,
    										int iSelectedBackgroundResId,
    										float fImageScaleRatio, 
    										int iRowNumberForIndexTableRow) {
	        inflater = LayoutInflater.from(c);
	        this.mContext = c;
	        this.items = items;
	        this.headers = headers;
	        iListItemEntryResId = entry_resource;
	        iListItemSectionResId = section_resource;
	        this.m_iRowNumberForIndexTableRow = iRowNumberForIndexTableRow;
	        
		    DisplayMetrics metrics = new DisplayMetrics();
	        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        display.getMetrics(metrics);
	        OtekLib mylib = new OtekLib(c);
	        
	        // Both backgrounds are tailored with the same size and ratio, so the single scale
	        // factor computed next fits both.
	        m_normalBackgroundDrawable = mylib.getTailoredDrawable(c, iNormalBackgroundResId, rowWidth, rowHeight, fImageScaleRatio);
	        m_selectedBackgroundDrawable = mylib.getTailoredDrawable(c, iSelectedBackgroundResId, rowWidth, rowHeight, fImageScaleRatio);
	        
	        // make the size of the drawable match the size of the row ;
	        float fTailoredImageHeight = m_normalBackgroundDrawable.getIntrinsicHeight();
	        // The factor comes from the normal drawable's height alone; for example, rowHeight 60
	        // and intrinsic height 120 give 0.5, applied to both drawables.
	        float fScaleRatio = (float)((float)rowHeight / fTailoredImageHeight);
	        m_normalBackgroundDrawable = mylib.scaleImage(m_normalBackgroundDrawable, fScaleRatio);
	        m_selectedBackgroundDrawable = mylib.scaleImage(m_selectedBackgroundDrawable, fScaleRatio);	
	        
	        // Kept for getView, which derives the progress-area and title-label sizes from them.
	        m_iTableRowWidth = rowWidth;
	        m_iTableRowHeight = rowHeight;
	}
    /**
     * No notifyDataSetChanged here, so visible rows show the new greying only when they are next
     * bound.
     */
    public void setStartDisabledRow(int iStartDisabledRowIndex) {
     	m_iStartDisabledRowIndex = iStartDisabledRowIndex;	
    }
    
     @Override
     public int getCount() {
          // Each element of items becomes one row, and getView casts every one to EntryItem.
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

     /**
      * Child views of one row, stored as the row's tag; text_line2 is looked up only for
      * multi-line rows, and labelEncouragingWord and imageViewMedal are null-checked before use
      * because findViewById returns null when the layout lacks them.
      */
     class ViewHolder {
          TextView text;
          TextView text_line2;
          TextView sub_text;
          TextView labelEncouragingWord;
          ImageView progress;
          ImageView progress_cover;
          GifImageView imageViewMedal;
     }

     /**
      * Sizing and drawable work happens only when a row is first inflated; recycled rows skip
      * straight to binding, which must reset every field it sets so no old row's state shows
      * through.
      */
     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
          // A ViewHolder keeps references to children views to avoid unneccessary calls
          // to findViewById() on each row.
          ViewHolder holder;
 
          // When convertView is not null, we can reuse it directly, there is no need
          // to re-inflate it. We only inflate a new View when the convertView supplied
          // by ListView is null.
          if (convertView == null) {
       		   OtekLib myLib = new OtekLib(mContext);
    		   // Passing the parent with false gives the row the parent's layout params without
    		   // attaching it; the list attaches it itself.
    		   convertView = inflater.inflate(iListItemEntryResId, parent, false);
 
               // Creates a ViewHolder and store references to the children views
               // we want to bind data to.
               holder = new ViewHolder();
               holder.text = (TextView) convertView.findViewById(R.id.list_item_entry_title);
              
               // Otherwise text_line2 stays null, and every later use of it is guarded by this
               // same check.
               if (this.m_iRowNumberForIndexTableRow > 1) {
                  holder.text_line2 = (TextView) convertView.findViewById(R.id.list_item_entry_title_line2);
               }
               
               holder.sub_text = (TextView) convertView.findViewById(R.id.list_item_entry_summary);
               
               holder.labelEncouragingWord = (TextView) convertView.findViewById(R.id.labelEncouragingWord);

               holder.progress = (ImageView) convertView.findViewById(R.id.list_item_entry_progress);
               holder.progress_cover = (ImageView) convertView.findViewById(R.id.progress_cover);
               holder.imageViewMedal = (GifImageView) convertView.findViewById(R.id.imageViewMedal);
               
               convertView.setTag(holder);
               
               // Pixel sizes below are divided by this to get dp; for example, 48 px at density
               // 2.0 gives 24.
               float scale = mContext.getResources().getDisplayMetrics().density;
               RelativeLayout layoutProgressDetails = (RelativeLayout)convertView.findViewById(R.id.layoutProgressDetails);
               // Without this container the progress cover keeps its layout width, and binding
               // then sizes the progress bar from that width.
               if (layoutProgressDetails != null) { 
	                // dimensions below are converted from pixels to dp
	                int iPadding = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowPaddingVertical) / scale);
	                
	            	// Example: row height 100, label height 60 px and padding 8 px at density 2
	            	// give 100 - 30 - 4*2 = 62.
	            	int height = m_iTableRowHeight - (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeight) / scale)
	            			                       - (iPadding * 2);
	            				
	            	int width = m_iTableRowWidth - ((int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowPaddingHorizontal) / scale))*2; 
	            	
		            int iResId = R.drawable.index_progress_details_bkground;
		            Point imageSize = myLib.getImageSize(mContext, iResId);
		            int iDrawableHeight = imageSize.y;
		            int iDrawableWidth = imageSize.x;
		        
		            // use the smaller of the height and width ratios
		            float fScaleRatio_h = (float)((float)iDrawableHeight / height);
		            // Example: a 300x150 drawable for a 200x62 area gives a height ratio of about
		            // 2.42 and a width ratio of 1.5, so 1.5 is used.
		            float fScaleRatio_w = (float)((float)iDrawableWidth / width);
		            float fScaleRatio = fScaleRatio_w; 
		            if (fScaleRatio_h < fScaleRatio_w)
		            	fScaleRatio = fScaleRatio_h;

		            Drawable d = myLib.getTailoredDrawable(mContext, iResId, width, height, fScaleRatio);
		            layoutProgressDetails.setBackground(d);
		            
		            // progress view
		            RelativeLayout layoutProgress = (RelativeLayout)convertView.findViewById(R.id.layoutProgress);
		            // The progress width loses two horizontal margins and is then capped at
		            // LessonIndexTableLayoutProgressWidth.
		            width -= ((int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgress_H_Margin) / scale))*2;
		            if (width > (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgressWidth) / scale))
		            	width = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgressWidth) / scale);
		            	
		            ViewGroup.LayoutParams layoutParamsLayoutProgress = layoutProgress.getLayoutParams();
		            // width is in dp here, so it is converted back to pixels for the layout
		            // params.
		            layoutParamsLayoutProgress.width = OtekLib.convDpToPx(mContext, width);
		            
		            // The cover width set here is what binding later multiplies by the item's
		            // progress to size the progress bar.
		            int imageViewWidth = width - ((int) (mContext.getResources().getDimensionPixelSize(R.dimen.ProgressCoverImageView_H_margin) / scale))*2;
		            holder.progress_cover.getLayoutParams().width = OtekLib.convDpToPx(mContext, imageViewWidth);
		            
		            height = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableLayoutProgressHeight) / scale);
		                	
		            iResId = R.drawable.index_progress_view_bkground;
		            imageSize = myLib.getImageSize(mContext, iResId);
		            iDrawableHeight = imageSize.y;
		            iDrawableWidth = imageSize.x;
		        
		            fScaleRatio_h = (float)((float)iDrawableHeight / height);
		            fScaleRatio_w = (float)((float)iDrawableWidth / width);
		            fScaleRatio = fScaleRatio_w; 
		            if (fScaleRatio_h < fScaleRatio_w)
		            	fScaleRatio = fScaleRatio_h;

		            d = myLib.getTailoredDrawable(mContext, iResId, width, height, fScaleRatio);
		            layoutProgress.setBackground(d);
		           // progress view ends
		            
	                height = 20;
	                // The decoration height is fixed at 20, and only the drawable's height sets
	                // the scale ratio.
	                iResId = R.drawable.progress_status_progress_cover_decoration;
		            iDrawableHeight = myLib.getImageSize(mContext, iResId).y;
		            
		            fScaleRatio = (float)((float)iDrawableHeight / height);
		            d = myLib.getTailoredDrawable(mContext, iResId, imageViewWidth, height, fScaleRatio);
		            holder.progress_cover.setBackground(d);
	            
	                // The title label height follows the global font size: 1 selects the bigger
	                // dimension, 2 the biggest, and any other value the default.
	                switch (XYWordUtilities.m_iFontSize) {
	                   case 1:
	                       height = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeightBigger) / scale);
	                 	   break;
	                   case 2:
	                       height = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeightBiggest) / scale);
	                 	   break;
	                   default:
	                	   height = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTileLabelHeight) / scale);
	                 	   break;
	                }
	                
	                // Recomputed from the row width because width was narrowed and capped above
	                // for the progress view.
	                width = m_iTableRowWidth - ((int) (mContext.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowPaddingHorizontal) / scale))*2;
	                iResId = R.drawable.index_title_label_bkground;
	                imageSize = myLib.getImageSize(mContext, iResId);
	                iDrawableHeight = imageSize.y;
	                iDrawableWidth = imageSize.x;
	            
	                fScaleRatio_h = (float)((float)iDrawableHeight / height);
	                fScaleRatio_w = (float)((float)iDrawableWidth / width);
	                fScaleRatio = fScaleRatio_w; 
	                if (fScaleRatio_h < fScaleRatio_w)
	                	fScaleRatio = fScaleRatio_h;
	                
	                d = myLib.getTailoredDrawable(mContext, iResId, width, height, fScaleRatio);
	                holder.text.setBackground(d);
               }
               
               // Read here, on a freshly inflated row, so the saved colors are the layout's own
               // and not the grey set below.
               m_iDefaultTextColor = holder.text.getCurrentTextColor();
               
               m_iDefaultSubTextColor = holder.sub_text.getCurrentTextColor();
               
               if (this.m_iRowNumberForIndexTableRow > 1) {
                   m_iDefaultLine2TextColor = holder.text_line2.getCurrentTextColor();
               }
         } else {
               // Get the ViewHolder back to get fast access to the TextView
               // and the ImageView.
               holder = (ViewHolder) convertView.getTag();
          }
 
          // Reset on every call so a reused row does not keep the previous item's word.
          String sEncouragingWord = "";
          
          // Bind the data efficiently with the holder.
          Item i = items.get(position);

          {	
               // Items must be EntryItem instances; the cast throws ClassCastException otherwise.
               EntryItem ei = ((EntryItem)i);
               
               // title may carry an encouraging word after "^^"
               String ss = ei.title;
               // Example: "Lesson 1;;Basics^^Great!" yields the word "Great!" and the title
               // "Lesson 1;;Basics"; any part past index 1 is ignored.
               String[] listItem = OtekLib.OtekStringSplit(ss, "^^");
               if (listItem.length > 1)
            	   sEncouragingWord = listItem[1];
               
               ss = listItem[0];        
              //  set title
               if (this.m_iRowNumberForIndexTableRow > 1) { 
                    // Continuing the example, line one gets "Lesson 1" and line two "Basics".
                    listItem = OtekLib.OtekStringSplit(ss, ";;");
                	   holder.text.setText(listItem[0]);
                       // With no ";;" in the title, line 2 is cleared so a reused row shows no old text.
                       if(listItem.length > 1)  
                     	  holder.text_line2.setText(listItem[1]);
                       else
                     	  holder.text_line2.setText("");
              } else   
                   holder.text.setText(ss);
               // set subtitle 
               holder.sub_text.setText(ei.subtitle);
               
               // Progress width is the cover width scaled by item_progress as a percentage; a 200
               // px cover at 45 gives 90 px.
               ViewGroup.LayoutParams layoutParams = holder.progress_cover.getLayoutParams();
               ViewGroup.LayoutParams layoutParams2 = holder.progress.getLayoutParams();
               layoutParams2.width =  (int)((float)layoutParams.width * ei.item_progress/100.0f); 
               
               holder.progress.setLayoutParams(layoutParams2);
               // set Encouraging word
               if (holder.labelEncouragingWord != null) {
            	   holder.labelEncouragingWord.setText(sEncouragingWord);
               }
               
               // show fullscore
               if (holder.imageViewMedal != null) {
                   // Any progress of 100 or more shows the full-score medal.
                   if (ei.item_progress >= 100.0f) {
                	   holder.imageViewMedal.setBackgroundResource(R.drawable.index_fullscore_medal);
                   } else {
                	   holder.imageViewMedal.setBackgroundResource(R.drawable.index_normal_medal);          	   
                   }
               }
                  
               // set progress cover
               if (XYWordUtilities.m_iLessonIndexStyle == 1) {
            	   if(position == m_iSelectedRow)
                       holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover_decoration_selected);
            	   else
                       holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover_decoration);
               }
               else {
                  if(position == m_iSelectedRow)
                      holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover_selected);
                  else
                      holder.progress_cover.setBackgroundResource(R.drawable.progress_status_progress_cover);
               }
               
               // rows from m_iStartDisabledRowIndex on are shown greyed out
               if (m_iStartDisabledRowIndex >= 0) {
                   // Colors are set in both branches because a recycled view may have been greyed
                   // for another position.
                   if (position < m_iStartDisabledRowIndex) {
                  	 	holder.text.setTextColor(m_iDefaultTextColor);
                  	 	holder.sub_text.setTextColor(m_iDefaultSubTextColor);
                  	 	if (this.m_iRowNumberForIndexTableRow > 1)
                  	 	   holder.text_line2.setTextColor(m_iDefaultLine2TextColor);
               			} else {
               			    // Opaque mid-grey marks rows at or after the disabled start.
               			    holder.text.setTextColor(0xFF909090);
               			    holder.sub_text.setTextColor(0xFF909090);
               			    
                     	 	if (this.m_iRowNumberForIndexTableRow > 1)
                     	 	   holder.text_line2.setTextColor(0xFF909090);
               			}
               	    }

               // Both branches set a background, so a recycled row never keeps another row's
               // selection.
               if(position == m_iSelectedRow)
                   convertView.setBackground(m_selectedBackgroundDrawable);
               else
                   convertView.setBackground(m_normalBackgroundDrawable);
          }
          return convertView;
 
     }

    /**
     * Stores the index and calls notifyDataSetChanged so visible rows rebind; -1 or any index
     * outside the list clears the highlight.
     */
    public void setSelectedPosition(int position) {
        m_iSelectedRow = position;
        notifyDataSetChanged();
     } 
}
