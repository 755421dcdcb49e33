/*
 * Turns a list of string maps into list rows that each show two text fields over a normal or
 * highlighted background. The constructor copies the key and view-id arrays, reads each row's
 * starting flag from its "selected" entry, and builds both background drawables scaled to the row
 * height. Callers then change the highlighting through the selection methods. In single-select
 * mode these update one selected-row index; in multiple-select mode they update a per-row flag
 * array. getView paints each row from whichever of the two the mode uses.
 */
package com.selvilia.oteklibrary2.list;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class SelectedAdapter2 extends BaseAdapter {
	private Context thisContext;
  private ArrayList<Map<String, String>> mAppList;
  /**
   * Index of the highlighted row in single-select mode; -1 matches no position, so no row is
   * highlighted until setSelectedPosition(int) is called.
   */
  private int m_iSelectedRow = -1;
  /**
   * Per-row flags for multiple-select mode, indexed like mAppList; any nonzero value paints that
   * row as selected.
   */
  private int[] arraySelectStatus;
  private Drawable m_selectedBackgroundDrawable;
  private Drawable m_normalBackgroundDrawable;
  private int m_iTextViewWidth;
  private LayoutInflater mInflater;
  /**
   * Keys at indices 0 and 1 supply the word and translation texts; valueViewID holds the matching
   * view ids, with index 2 for the status image.
   */
  private String[] keyString;
  private int[] valueViewID;
  private int m_iResId;
  private int m_iLeftIdent;
  private Boolean m_bMultipleSelect;
  private viewHolder holder;
  
  
  
  private class ItemData {
	  int iSelect;
	  String sWord;
	  String sTranslation;
	  int iMemorizedStatus;	
  }
  private class viewHolder {
	  TextView labelWord;
	  TextView labelTranslation;
	  ImageView statusView;
  }

  @SuppressWarnings("deprecation")
public  SelectedAdapter2(Context context, ArrayList<Map<String, String>> itemList, int resource, String[] from, int[] to,int viewWidthDp,int viewHeightDp, int textViewWidthDp, int iNormalBackgroundResId, int iSelectedBackgroundResId, float imageScaleRatio, Boolean bMultipleSelect, int leftIdent) 
  {
	  mAppList = itemList;
	  thisContext = context;
	  mInflater = (LayoutInflater) thisContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  
	  m_bMultipleSelect = bMultipleSelect;
	  m_iResId = resource;
	  m_iLeftIdent = leftIdent;
	  // Both arrays are copied into new ones, so later changes to the caller's arrays do not
	  // affect the rows.
	  keyString = new String[ from.length ];
	  valueViewID = new int[ to.length ];
	  System.arraycopy( from, 0, keyString, 0, from.length );
	  System.arraycopy( to, 0, valueViewID, 0, to.length );
	  // Initial selection state of each row comes from its "selected" entry
	  arraySelectStatus = new int[mAppList.size()];
	  for (int i = 0; i < mAppList.size(); i ++) {
		  Map<String, String> item = mAppList.get(i);
		  String sStatus = item.get("selected");
		  // Integer.parseInt throws if a row has no "selected" entry or a non-numeric one, so
		  // every map must carry it.
		  int iSelect = Integer.parseInt(sStatus);
		  arraySelectStatus[i] = iSelect;
		 
	  }
	  
	  
	  

	 DisplayMetrics dm = new DisplayMetrics();
	 WindowManager wm = (WindowManager) thisContext.getSystemService(Context.WINDOW_SERVICE);
	 Display display = wm.getDefaultDisplay();
	 display.getMetrics(dm); 
	 OtekLib mylib = new OtekLib(thisContext);
	 	 
	 m_normalBackgroundDrawable = mylib.getTailoredDrawable(thisContext, iNormalBackgroundResId, viewWidthDp,viewHeightDp, imageScaleRatio);
	 m_selectedBackgroundDrawable = mylib.getTailoredDrawable(thisContext, iSelectedBackgroundResId, viewWidthDp,viewHeightDp, imageScaleRatio);
	 
	
	
	 
	 
	 float fIntrinsicHeight = m_normalBackgroundDrawable.getIntrinsicHeight();
	 // One ratio, taken from the normal drawable, scales both backgrounds alike; e.g. a 48 dp row
	 // over an intrinsic height of 96 gives 0.5.
	 float fScaleRatio = (float)viewHeightDp/fIntrinsicHeight;
	 m_normalBackgroundDrawable = mylib.scaleImage(m_normalBackgroundDrawable,fScaleRatio); 
	 m_selectedBackgroundDrawable = mylib.scaleImage(m_selectedBackgroundDrawable,fScaleRatio); 
	 
	 
	 
	 
	 // Removes the indent and converts dp to pixels, e.g. (200 - 20) dp at density 2.0 gives 360
	 // px.
	 m_iTextViewWidth = (int)((textViewWidthDp - leftIdent) * dm.density); 
 
  }
  
 

  @Override
  public int getCount() {
    return mAppList.size();
  }

  @Override
  public Object getItem(int position) {
    return mAppList.get(position);
  }

 

  @Override
  public long getItemId(int position) {
    return position;
  }
  
  
  
  
  /**
   * Single-select entry point: the index is always stored, but the list is redrawn only outside
   * multiple-select mode.
   */
  public void setSelectedPosition (int pos) {
	  m_iSelectedRow = pos;
	  if (!m_bMultipleSelect) {
		    notifyDataSetChanged();
	  }
  }
  
  /**
   * Multiple-select entry point; it does nothing in single-select mode or when pos is not below
   * the row count.
   */
  public void setSelectedPosition (int pos, boolean select) {
	  if ((m_bMultipleSelect) && (pos < mAppList.size())) {
		  if (select) {
			  arraySelectStatus[pos] = 1;
		  }
		  else {
			  arraySelectStatus[pos] = 0;  
		  }
		   
		  notifyDataSetChanged();
    }
  }
  /**
   * Zeros the flag of every current row and always redraws, even in single-select mode where the
   * flags are not drawn.
   */
  public void clearSelection() {
	  
	  int iTotalRows = mAppList.size();
	  for (int i = 0; i < iTotalRows; i ++)
		  arraySelectStatus[i] = 0;
	  notifyDataSetChanged();
  }
  /**
   * Copies flags up to the shorter of the given array and the row count, e.g. five flags for three
   * rows set only rows 0 to 2; rows beyond the given array keep their old flags.
   */
  public void setSelections(int[] arraySelection) {
	  
	  int arraySize = arraySelection.length;
	  for (int i = 0; i < arraySize; i++) {
		  if (i < mAppList.size())
		    arraySelectStatus[i] = arraySelection[i];
		  else break;
	  }
	  if (m_bMultipleSelect)
	    notifyDataSetChanged();
  }
  @SuppressWarnings("deprecation")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A ViewHolder keeps references to children views to avoid unnecessary calls
    // to findViewById() on each row.
    if(convertView != null)
    	holder = (viewHolder) convertView.getTag();
    else
    {
      convertView = mInflater.inflate(m_iResId, null);
      holder = new viewHolder();
      holder.labelWord = (TextView)convertView.findViewById(valueViewID[0]);
    	  // The indent is added only when a row view is first inflated, so a recycled view keeps
    	  // its margin instead of gaining it again; the cast requires the text views to sit in a
    	  // LinearLayout.
    	  if (m_iLeftIdent > 0) {
    		  LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) holder.labelWord.getLayoutParams();
    		  // Top, right and bottom margins are reset to 0 here.
    		  marginParams.setMargins(marginParams.leftMargin + m_iLeftIdent, 0, 0, 0);
    		  holder.labelWord.setLayoutParams(marginParams); 
    	  }
      holder.labelTranslation = (TextView)convertView.findViewById(valueViewID[1]);
      if (m_iLeftIdent > 0) {
		  LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) holder.labelTranslation.getLayoutParams();
		  marginParams.setMargins(marginParams.leftMargin + m_iLeftIdent, 0, 0, 0);
		  holder.labelTranslation.setLayoutParams(marginParams); 
	  }
      holder.statusView = (ImageView)convertView.findViewById(valueViewID[2]);
      
             
      convertView.setTag(holder);
    }

    Map<String, String> item = mAppList.get(position);
    holder.labelWord.setText((String) item.get(keyString[0]));
    holder.labelTranslation.setText((String) item.get(keyString[1]));
    if (m_bMultipleSelect) {
        // Rows added after construction lie beyond the flag array, so it is grown to the list
        // size, with the new slots set to 0 (unselected).
        if (position >= arraySelectStatus.length)
        	arraySelectStatus = Arrays.copyOf(arraySelectStatus, mAppList.size());
        if (arraySelectStatus[position] != 0) {
        	convertView.setBackground(m_selectedBackgroundDrawable);
        }
        else {
        	convertView.setBackground(m_normalBackgroundDrawable);
        }
     }
    
    else {
    	if (position == m_iSelectedRow) {
        	convertView.setBackground(m_selectedBackgroundDrawable);
        }
        else {
        	convertView.setBackground(m_normalBackgroundDrawable);
        } 
    }
    
    
     	
    return convertView;
  }
}
