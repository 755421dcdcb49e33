/*
 * A list adapter that shows reminder settings: each row holds a line of text built from the
 * reminder's interval name, hour and minute, plus a delete button. The adapter works directly on
 * the list the caller passes in, so deleting a row changes the caller's list too. Pressing delete
 * removes the reminder's alarms through Lib, then its database record through UserDataAccess, then
 * the list entry. Finally it sets bDataChanged so the owner can tell that something was removed.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.Lib;
import com.selvilia.xyword2000library.UserDataAccess;
import com.selvilia.xyword2000library.data.ReminderSettingData;

import java.util.ArrayList;

//自定义适配器
public class SetReminderListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
    private buttonViewHolder holder;
	
    /**
     * This is the same list object the constructor receives, not a copy.
     */
    public ArrayList<ReminderSettingData> mItemList;
    public int m_iResId;

    private int m_iSelectedRow = -1;
    
    private Drawable m_normalBackgroundDrawable;
    
    private Context mContext;
    /**
     * Built by splitting the interval list on ';'. getView indexes it from the interval type, so
     * it needs at least eight names if type 1 can occur.
     */
    private String[] listReminderIntervalName;
    /**
     * Starts false and becomes true after any removal; this class never resets it.
     */
    public boolean bDataChanged;
    private String m_sReminderTemplate;

    public SetReminderListAdapter(Context c, ArrayList<ReminderSettingData> itemList, int resource, int[] to, int viewWidthDp, int viewHeightDp, int iBackgroundResId, float imageScaleRatio, String sReminderIntervalList, String sReminderTemplate) {
    	super();
    	bDataChanged = false;
    	
    	mItemList = itemList;
		mContext = c;
		m_iResId = resource;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		valueViewID = new int[to.length];
		System.arraycopy( to, 0, valueViewID, 0, to.length );

    	// get reminder interval names
		listReminderIntervalName = sReminderIntervalList.split(";");
		m_sReminderTemplate = sReminderTemplate;
    	
        OtekLib mylib = new OtekLib(mContext);
        m_normalBackgroundDrawable = mylib.getTailoredDrawable(mContext, iBackgroundResId, viewWidthDp, viewHeightDp, imageScaleRatio);
        float tailoredImageHeight = m_normalBackgroundDrawable.getIntrinsicHeight(); 
        // The ratio scales the tailored background to the row height; for example, 60 dp over an
        // intrinsic height of 120 gives 0.5.
        float scaleRatio = viewHeightDp / tailoredImageHeight;
        m_normalBackgroundDrawable = mylib.scaleImage(m_normalBackgroundDrawable, scaleRatio);
    }

    //返回ListView的长度
    public int getCount() {
        return mItemList.size();
    }
    
    //根据指定位置返回数据项
    public Object getItem(int position) {
        return mItemList.get(position);
    }
    
    //返回的是某视图的位置
    public long getItemId(int position) {
        return position;
    }

    /**
     * Besides redrawing, this marks the data as changed so the owner can react after the list
     * closes.
     */
    public void removeItem(int position) {
		mItemList.remove(position);
		notifyDataSetChanged();
		
		bDataChanged = true;
    }
    
	private int[] valueViewID;
    
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
        	holder = (buttonViewHolder) convertView.getTag();
        }
        else {
        	convertView = mInflater.inflate(m_iResId, null);
        	holder = new buttonViewHolder();

        	holder.labelName = (TextView)convertView.findViewById(valueViewID[0]);
        	holder.btnDelete = (Button) convertView.findViewById(valueViewID[1]);
        	holder.btnDelete.setVisibility(View.VISIBLE);
        	
        	// All rows share one background, so it is set only when a row is first inflated.
        	convertView.setBackground(m_normalBackgroundDrawable);
        	convertView.setTag(holder);
        }
        
        //设置数据
        ReminderSettingData item = mItemList.get(position);
        if (item != null) {
        	// show a formatted string according to the reminder interval type
        	int iIntervalType = item.get_iIntervalType();
        	int iSelectedIndex;
        	
        	// Maps the interval type to a name index: 0 stays 0, 1 goes to 7, and any other type n
        	// goes to n - 1. For example, type 3 uses name 2.
        	if (iIntervalType == 0) {
        		iSelectedIndex = 0;
        	} else if (iIntervalType == 1) {
        		iSelectedIndex = 7;
            } else {
            	iSelectedIndex = iIntervalType - 1;
            }
        	
        	// The template gets three arguments in this order: the interval name as a string, then
        	// the hour and the minute as integers.
        	String ss = String.format(m_sReminderTemplate, listReminderIntervalName[iSelectedIndex], item.get_iHour(), item.get_iMinute());
        	holder.labelName.setText(ss);

        	// A new listener is attached on every bind, so a recycled button always carries its
        	// current position.
        	holder.btnDelete.setOnClickListener(new lvButtonListener(position));
        }
        
        return convertView;
	}
	
	class lvButtonListener implements View.OnClickListener {
        private int position;
        lvButtonListener(int pos) {
            position = pos; 
        } 

        @Override 
        public void onClick(View v) { 
            int vid = v.getId();
            // All rows come from the same layout, so every delete button has the same id and this
            // check matches any row.
            if (vid == holder.btnDelete.getId()) {
            	Lib myLib = new Lib(mContext);

            	// delete alarms
        		ReminderSettingData item = mItemList.get(position);
        		// The ID is read before the row is removed, because after removeItem the position
        		// may point to another entry or to none.
        		String sReminderID = item.get_sID();
            	myLib.removeReminders(sReminderID, false);
            	
            	// remove the record from database
            	UserDataAccess myDataAccess = new UserDataAccess(mContext);
            	myDataAccess.removeReminderSetting(sReminderID);

            	// update list
        		removeItem(position);
        		// removeItem already calls notifyDataSetChanged, so this second call just redraws
        		// the list again.
        		notifyDataSetChanged();
            } 
        } 
    }

	private class buttonViewHolder {
    	TextView labelName;
    	Button btnDelete;
    }
}
