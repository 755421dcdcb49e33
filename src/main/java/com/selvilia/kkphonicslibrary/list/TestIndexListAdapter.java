/*
 * Binds a list of TestIndexItem rows to views that show a title, a percentage summary and a
 * progress bar whose width follows each item's progress. The constructor builds the row and
 * progress-cover backgrounds once through OtekLib, and getView reuses them for every row. getView
 * recycles inflated rows through a ViewHolder kept in the view tag. setSelectedPosition moves the
 * highlight and redraws at once, while setStartDisabledRow greys trailing rows only on the next
 * redraw.
 */
package com.selvilia.kkphonicslibrary.list;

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
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.R;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;

public class TestIndexListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<TestIndexItem> items;
    private int iListItemEntryResId;
    private int iListItemSectionResId;

    /**
     * A value of -1 means no row is selected, and likewise no row is disabled for the field below.
     */
    private int m_iSelectedRow = -1;
    private int m_iStartDisabledRowIndex = -1;
    /**
     * Taken from the title of the most recently inflated row, and used to restore rows that were
     * greyed before being recycled.
     */
    private int m_iDefaultTextColor = 0;
    /**
     * When greater than 1, titles are split on ";;" into two lines and the second-line view is
     * looked up.
     */
    private int m_iRowNumberForIndexTableRow;

    private Drawable m_normalBackgroundDrawable;
    private Drawable m_selectedBackgroundDrawable;

    private Drawable m_progressBarCoverDrawable;
    private Drawable m_progressBarCoverDrawableSelected;

    /**
     * The list is kept by reference, so later changes to it show after notifyDataSetChanged.
     */
    public TestIndexListAdapter(Context context,ArrayList<TestIndexItem> items,int listItemEntryResId,int listItemSectionId,
                                int viewWidthDp,int viewHeightDp,int iNormalBackgroundResId,int iSelectedBackgroundResId,
                                float imageScaleRatio,int iRowNumberForIndexTableRow) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        float density = context.getResources().getDisplayMetrics().density;

        this.iListItemEntryResId = listItemEntryResId;
        this.iListItemSectionResId = listItemSectionId;
        this.m_iRowNumberForIndexTableRow = iRowNumberForIndexTableRow;


        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        OtekLib mylib = new OtekLib(context);

        m_normalBackgroundDrawable = mylib.getTailoredDrawable(context,iNormalBackgroundResId,viewWidthDp,viewHeightDp,imageScaleRatio);
        m_selectedBackgroundDrawable = mylib.getTailoredDrawable(context,iSelectedBackgroundResId,viewWidthDp,viewHeightDp,imageScaleRatio);

        float tailoredImageHeight = (float)m_normalBackgroundDrawable.getIntrinsicHeight();
        // Fits the tailored background to the requested height, e.g. viewHeightDp 60 with an
        // intrinsic height of 120 gives 0.5.
        float scaleRatio = ((float) viewHeightDp / tailoredImageHeight);

        m_normalBackgroundDrawable = mylib.scaleImage(m_normalBackgroundDrawable, scaleRatio);
        m_selectedBackgroundDrawable = mylib.scaleImage(m_selectedBackgroundDrawable, scaleRatio);

        Point progressBarCoverImgSize = mylib.getImageSize(context, R.drawable.progress_status_progress_cover);
        // Turns the pixel dimension back into dp, truncating, e.g. 90 px at density 1.5 gives 60
        // dp.
        int wdp = (int)(context.getResources().getDimensionPixelSize(R.dimen.TestProgressBarCoverWidth) / density);
        int hdp = (int)(context.getResources().getDimensionPixelSize(R.dimen.TestProgressBarCoverHeight) / density);

        // The ratio of source image height to target dp height, e.g. 40 / 20 gives 2.0; both cover
        // variants share it so swapping them keeps the same size.
        float scaleR = (float) progressBarCoverImgSize.y / (float)hdp;

        m_progressBarCoverDrawable = mylib.getTailoredDrawable(context, R.drawable.progress_status_progress_cover,wdp,hdp,scaleR);
        m_progressBarCoverDrawableSelected = mylib.getTailoredDrawable(context, R.drawable.progress_status_progress_cover_selected,wdp,hdp,scaleR);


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
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated only when no recycled view is offered, and the holder is cached in the tag
            // for reuse.
            convertView = inflater.inflate(iListItemEntryResId, parent, false);

            holder.text = (TextView) convertView.findViewById(R.id.list_item_entry_title);
            // text_line2 stays null in single-line mode, and only the multi-line branch below
            // reads it.
            if(m_iRowNumberForIndexTableRow > 1)
                holder.text_line2 = (TextView) convertView.findViewById(R.id.list_item_entry_title_line2);
            holder.sub_text = (TextView) convertView.findViewById(R.id.list_item_entry_summary);
            holder.progress = (ImageView) convertView.findViewById(R.id.list_item_entry_progress);
            holder.progress_cover = (ImageView) convertView.findViewById(R.id.progress_cover);

            convertView.setTag(holder);
            m_iDefaultTextColor = holder.text.getCurrentTextColor();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		boolean bAccessibleRow = true;		
		// A row is disabled from the start index onward, e.g. start 3 greys rows 3, 4 and later,
		// while -1 disables none.
		if(m_iStartDisabledRowIndex >= 0){
			if(position >= m_iStartDisabledRowIndex){
				bAccessibleRow = false;
			}
		}

        TestIndexItem item = items.get(position);
        final String ss = item.sTitle;
        // In multi-line mode the title colour is not changed, so only the summary is greyed for
        // disabled rows.
        if(m_iRowNumberForIndexTableRow > 1){
            String[] listItem =  OtekLib.OtekStringSplit(ss, ";;");
            holder.text.setText(listItem[0]);
            // The second line is set only when the split yields at least two parts.
            if(listItem.length > 1){
                holder.text_line2.setText(listItem[1]);
            }			
        }
        else{
		    if(bAccessibleRow)
			    holder.text.setTextColor(m_iDefaultTextColor);
		    else
			    holder.text.setTextColor(0xFF909090);

            holder.text.setText(ss);
        }
		
		if(bAccessibleRow)
			holder.sub_text.setTextColor(m_iDefaultTextColor);
		else
			holder.sub_text.setTextColor(0xFF909090);		
		
		
        holder.sub_text.setText(item.sPercentageTitle);

        ViewGroup.LayoutParams layoutParams = holder.progress_cover.getLayoutParams();

        ViewGroup.LayoutParams layoutParams2 = holder.progress.getLayoutParams();
        // The cover's layout width stands for 100 percent, e.g. a 200 px cover at progress 35
        // gives 70 px, with the float product truncated.
        layoutParams2.width = (int)((float) layoutParams.width * item.iProgress / 100);
        holder.progress.setLayoutParams(layoutParams2);

        // Both backgrounds are set on every call, so a recycled view never keeps another row's
        // highlight.
        if(position == m_iSelectedRow){
            convertView.setBackground(m_selectedBackgroundDrawable);
            holder.progress_cover.setBackground(m_progressBarCoverDrawableSelected);
        }
        else{
            convertView.setBackground(m_normalBackgroundDrawable);
            holder.progress_cover.setBackground(m_progressBarCoverDrawable);
        }

        return convertView;
    }

	public void setSelectedPosition(int pos) {
		m_iSelectedRow = pos;
		// Redraws the visible rows so the highlight moves right away.
		notifyDataSetChanged();
	}
	
	public void setStartDisabledRow(int pos) {
		// No redraw is requested here, so the greying appears the next time rows are drawn.
		m_iStartDisabledRowIndex = pos;		
	}

    /**
     * Caches the child views of one row so getView skips repeated findViewById calls.
     */
    class ViewHolder {
        TextView text;
        TextView text_line2;
        TextView sub_text;
        ImageView progress;
        ImageView progress_cover;
    }
}
