/*
 * Sorts bookmark lists and keeps repeating reminders as events in the device calendar, with a
 * record of each event kept through UserDataAccess. setReminder works out the first date for a
 * daily or weekly setting and calls setCalendarEvent once per occurrence. Each such call inserts
 * the event and a one-minute alert, then records setting ID, reminder time and event ID.
 * checkReminder is the upkeep path: for every stored setting it runs removeReminders for past
 * times, then supplementReminders to refill up to the maximum. Reminder times are written and
 * parsed with the same "yyyy/MM/dd HH:mm:ss" pattern, so all three places must change together.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.selvilia.xyword2000library.data.BookmarkItem;
import com.selvilia.xyword2000library.data.ReminderData;
import com.selvilia.xyword2000library.data.ReminderSettingData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

public class Lib
{

	private Context 	m_context;

	 public Lib(Context context)
	 {
		m_context = context;
	}

	 /**
	  * Sorts the list in place: mode 1 puts the greatest sCreateTime first, any other mode orders
	  * by sWord ignoring case; an empty list is left untouched.
	  */
	 public void SetBookmarkOrderMode(ArrayList<BookmarkItem> arrayItem,int iOrderMode)
	 {
		if(arrayItem.size() > 0)
		{
			if(iOrderMode == 1)
			{
				Comparator<BookmarkItem> comperator = new Comparator<BookmarkItem>() {

					@Override
					public int compare(BookmarkItem object1, BookmarkItem object2)
					{
						int iRetCode;
						// Reversed comparison gives descending order, e.g. "2021/05/02" ahead of
						// "2021/05/01"; the order is by characters, not parsed dates.
						if(object1.sCreateTime.compareTo(object2.sCreateTime) > 0){
							iRetCode = -1;
						}
						else if(object1.sCreateTime.compareTo(object2.sCreateTime) == 0){
							iRetCode = 0;
						}
						else{
							iRetCode = 1;
						}
						return iRetCode;
					}
				};
				Collections.sort(arrayItem, comperator);
			}
			else{
				Comparator<BookmarkItem> comperator = new Comparator<BookmarkItem>() {
					
					@Override
					public int compare(BookmarkItem object1, BookmarkItem object2)
					{
						return (object1.sWord.compareToIgnoreCase(object2.sWord));
					}
				};
				Collections.sort(arrayItem, comperator);
			}
		}
	}


	/**
	 * Returns the _id of a visible calendar marked primary, or 1 when the cursor is empty or no
	 * row has isPrimary "1"; with several primary rows the last one read wins.
	 */
	@SuppressLint("InlinedApi")
	public int 	 getCalendarID() 
    {
    	
    	int calID = 1;
    	
    	String[] projection = new String[] { "_id", "calendar_displayName" , "visible", "isPrimary", "account_name", "ownerAccount" };
    	Uri calendars = Uri.parse("content://com.android.calendar/calendars");
    	
    	String selection = String.format("%s = 1", "visible");
    	
    	ContentResolver contentResolver = m_context.getContentResolver();
    	// Query the visible calendars
    	Cursor managedCursor = contentResolver.query(calendars, projection, selection, null, null);
    	    	
    	String calendar_displayName;
    	String isVisible;
    	String isPrimary;
    	String account_name;
    	String ownerAccount;
    	
    	if (managedCursor.moveToFirst()) 
    	{
    		int cont = 0;
    		
    		do{
    			calendar_displayName = managedCursor.getString(1);
    			isVisible = managedCursor.getString(2);
    			isPrimary = managedCursor.getString(3);
    			account_name = managedCursor.getString(4);
    			ownerAccount = managedCursor.getString(5);
    			    			
    			if(isPrimary.equals("1")) {
    				calID = Integer.parseInt(managedCursor.getString(0));
    			}
    			
    			cont++;
    			
    		} 
    		while (managedCursor.moveToNext());
    	}
    	managedCursor.close();
    	
    	return calID;    	
    }

	 
	/**
	 * Deletes one event by appending its ID to the events URI; returns the number of rows deleted,
	 * 0 when no event had that ID.
	 */
	public int  removeCalendarEvent(long eventId)
	{
		 int rows = 0;
		 
		 Uri deleteUri = null;
		 deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
		 rows = m_context.getContentResolver().delete(deleteUri, null, null);
		 
		 return rows;
	}
  
    
    /**
     * Inserts a zero-length event at the minute of eventDate into the calendar from getCalendarID,
     * records it for sID and returns the new event ID.
     */
    public long setCalendarEvent(Calendar eventDate,
    							 String sID,
    							 String sTitle,
    							 String sDescription)
    {
        
		int mCalId = 0; 
		mCalId = getCalendarID();    	   
        
		int iYear = eventDate.get(Calendar.YEAR);
		int iMonth = eventDate.get(Calendar.MONTH)+1;
		int iDay = eventDate.get(Calendar.DAY_OF_MONTH);
    	int	mHour = eventDate.get(Calendar.HOUR_OF_DAY);
    	int	mMinute = eventDate.get(Calendar.MINUTE);
    	    	    	    	    	    	    	
    	// set() leaves seconds and milliseconds alone, so the start carries the current clock's
    	// seconds, not those of eventDate.
    	Calendar beginTime = Calendar.getInstance();
    	beginTime.set(iYear, iMonth-1, iDay, mHour, mMinute);
    	long startMilis = beginTime.getTimeInMillis();

    	Calendar endTime = Calendar.getInstance();
    	endTime.set(iYear, iMonth-1, iDay, mHour, mMinute);
    	long endMilis = endTime.getTimeInMillis();

    	// Insert Event
    	ContentResolver cr = m_context.getContentResolver();
    	ContentValues values = new ContentValues();
    	values.put(Events.DTSTART, startMilis);
    	values.put(Events.DTEND, endMilis);
    	values.put(Events.TITLE, sTitle);
    	values.put(Events.DESCRIPTION, sDescription);
    	TimeZone timeZone = TimeZone.getDefault();
    	values.put(Events.CALENDAR_ID, mCalId);
    	values.put(Events.EVENT_TIMEZONE, timeZone.getID());
    	values.put(Events.HAS_ALARM, 1);
    	    		
    	Uri uri = cr.insert(Events.CONTENT_URI, values);
    			
    	long id = Long.parseLong(uri.getLastPathSegment());
    	
    	// Reminder
    	ContentValues reminders = new ContentValues();
    	reminders.put(Reminders.EVENT_ID, id);
    	reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
    	reminders.put(Reminders.MINUTES, 1);
    	cr.insert(Reminders.CONTENT_URI, reminders);

    	SimpleDateFormat	dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Formatted from eventDate itself, and this exact string is what supplementReminders and
		// removeReminders parse back.
		String				sRemindTime = dateFormat.format(eventDate.getTime());
		
		UserDataAccess		userDataAccess = new UserDataAccess(m_context);
		
		// The event ID is stored as a decimal string; removeReminders turns it back with
		// Long.parseLong to delete the event.
		userDataAccess.InsertReminder(sID, sRemindTime, String.format("%d", id));
		 
    	return id;
    }

    /**
     * iIntervalType 0 means daily; other values are compared with Calendar.DAY_OF_WEEK (1 Sunday
     * to 7 Saturday). Creates iReminderCount events at iHour:iMinute, 1 or 7 days apart; a count
     * of 1 or less still creates the first.
     */
    public void setReminder(String sID,
    						int iIntervalType,
    						int iHour,
    						int iMinute,
    						int iReminderCount,
    						String sReminderTitle,
    						String sReminderDescription)
    {
    	Calendar		firstDate = null;
    	int				iDayOffset;
    	
    	if(iIntervalType == 0) //Daily
    	{
    		firstDate = Calendar.getInstance(Locale.getDefault());
    		
    		firstDate.set(Calendar.HOUR_OF_DAY, iHour);
    		firstDate.set(Calendar.MINUTE, iMinute);
		
    		Calendar		nowDate = Calendar.getInstance();
    		// If today's time has gone by, the first reminder moves to tomorrow: at 15:00 a 09:00
    		// daily setting starts the next day at 09:00.
    		if(nowDate.after(firstDate))
    		{
    			firstDate.add(Calendar.DAY_OF_MONTH, 1);
    		}
    	}
    	else
    	{
    		boolean			bTimePassed = false;
    		firstDate = Calendar.getInstance(Locale.getDefault());
    		firstDate.set(Calendar.HOUR_OF_DAY, iHour);
    		firstDate.set(Calendar.MINUTE, iMinute);
    		
    		Calendar		nowDate = Calendar.getInstance(Locale.getDefault());
    		int 			weekDay = nowDate.get(Calendar.DAY_OF_WEEK);
    		// bTimePassed ends up true when the target weekday is earlier this week, or is today
    		// with the target time not still ahead.
    		if(weekDay >= iIntervalType)
    		{
    			bTimePassed = true;
    			
    			if(weekDay == iIntervalType)
    			{
    				if(firstDate.after(nowDate))
    					bTimePassed = false;
    			} 				
    		}
    		if(bTimePassed)
    		{
    			// Wraps into next week: today Wednesday (4), target Monday (2) gives 7 - 4 + 2 = 5
    			// days; today with the time passed gives 7.
    			iDayOffset = 7 - weekDay + iIntervalType;
    		}
    		else
    		{
    			// Later this week: today Monday (2), target Friday (6) gives 4 days; today with
    			// the time still ahead gives 0, so no shift.
    			iDayOffset = iIntervalType - weekDay;
    		}
    		if(iDayOffset > 0)
    		{
    			firstDate.add(Calendar.DAY_OF_MONTH, iDayOffset);
    		}
    	}
    	
    	setCalendarEvent(firstDate, sID, sReminderTitle, sReminderDescription);
    	
    	if(iIntervalType == 0)//Daily
    	{
    		iDayOffset = 1;
    	}
    	else
    	{
    		iDayOffset = 7;
    	}
		
    	// Starts at 1 because the first event already exists; a weekly count of 3 gives offsets 0,
    	// 7 and 14 days.
    	for(int i=1; i < iReminderCount; i++)
    	{
    		firstDate.add(Calendar.DAY_OF_MONTH, iDayOffset);
    		setCalendarEvent(firstDate, sID, sReminderTitle, sReminderDescription);
    	}
    	
    }
    
    /**
     * Refills a setting to iMaxReminderCount events: with stored reminders it continues after the
     * last list entry, with none it rebuilds through setReminder, at or above the maximum it does
     * nothing.
     */
    public void supplementReminders(String sID,
    						int iIntervalType,
    						int iHour,
    						int iMinute,
    						int iMaxReminderCount,
    						String sReminderTitle,
    						String sReminderDescription)
    {
    	ArrayList<ReminderData> arrayReminder = new ArrayList<ReminderData>();
		
		UserDataAccess	userDataAccess = new UserDataAccess(m_context);
		
		userDataAccess.getRemindersByID(sID, arrayReminder);
		
		int 		iRemainingCount = arrayReminder.size();
		if(iRemainingCount < iMaxReminderCount)
		{
			if(iRemainingCount > 0)//Need to supplement
			{
				// E.g. with 2 stored of a maximum 5, three more follow this entry at 1- or 7-day
				// steps; an unparsable time adds none.
				ReminderData reminderData = arrayReminder.get(iRemainingCount - 1);
				DateFormat 	dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				
				//Parse
				try
				{
					Calendar nextDate = Calendar.getInstance();
					nextDate.setTime(dateFormat.parse(reminderData.get_sRemindTime()));
								    					
					//Set next reminder
					int	iDayOffset;
			    	if(iIntervalType == 0)//Daily
			    	{
			    		iDayOffset = 1;
			    	}
			    	else
			    	{
			    		iDayOffset = 7;
			    	}
					
					for(int i=0; i < iMaxReminderCount-iRemainingCount; i++)
					{
						nextDate.add(Calendar.DAY_OF_MONTH, iDayOffset);
						setCalendarEvent(nextDate, sID, sReminderTitle, sReminderDescription);
					}
						
				}
				catch(Exception e)
				{}
			}
			else
			{
		    	setReminder(sID, iIntervalType, iHour, iMinute, iMaxReminderCount,sReminderTitle, sReminderDescription);
		    	
			}
    	}
    }
    
    /**
     * Removing expired reminders first matters because supplementReminders counts what remains to
     * decide how many to add.
     */
    public void checkReminder(String sReminderTitle,
    						  String sReminderDescription,
    						  int	 iMaxReminderCount)
    {
    	ArrayList<ReminderSettingData>		arraySetting = new ArrayList<ReminderSettingData>();
    	
    	UserDataAccess 						myDataAccess = new UserDataAccess(m_context);
    	
    	myDataAccess.getReminderSettings(arraySetting);
    	
    	for(int i=0; i<arraySetting.size(); i++)
    	{
    		ReminderSettingData setting = arraySetting.get(i);
    		String sID = setting.get_sID();

    		//First remove all the expired reminders
    		removeReminders(sID, true);
    		
    		//Then add missing reminders
    		supplementReminders(sID,
    							setting.get_iIntervalType(),
    							setting.get_iHour(),
    							setting.get_iMinute(),
    							iMaxReminderCount,
				    			sReminderTitle,
			    				sReminderDescription);
    		
    	}
    }

    /**
     * With bExpiredOnly true, deletes only reminders whose stored time is before now; with false,
     * all of sID's reminders. Each deletion removes the calendar event, then the stored row keyed
     * by sID and event ID.
     */
    public void removeReminders(String sID, boolean bExpiredOnly)
    {
    	ArrayList<ReminderData> arrayReminder = new ArrayList<ReminderData>();
		
		UserDataAccess	userDataAccess = new UserDataAccess(m_context);
		
		userDataAccess.getRemindersByID(sID, arrayReminder);
		
		for(int reminderIndex=0; reminderIndex<arrayReminder.size(); reminderIndex++)
		{
			ReminderData reminderData = arrayReminder.get(reminderIndex);
			boolean		bRemoveThis = false;
			if(bExpiredOnly)
			{
				DateFormat 	dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Calendar 			expireTime = Calendar.getInstance();
				try
				{
					Calendar nowDate = Calendar.getInstance();
					expireTime.setTime(dateFormat.parse(reminderData.get_sRemindTime()));
					
					// A time that fails to parse leaves bRemoveThis false, so that reminder is
					// kept.
					if(nowDate.after(expireTime))
					{
						bRemoveThis = true;
					}
				}
				catch(Exception e)
				{}
			}
			else
			{
				//Remove all reminders
				bRemoveThis = true;
			}
			
			if(bRemoveThis)
			{
				try
				{
					// If the event ID does not parse, neither the event nor the stored row is
					// removed.
					long eventID = Long.parseLong(reminderData.get_sCalendarID());
					removeCalendarEvent(eventID);
					userDataAccess.removeReminders(sID, reminderData.get_sCalendarID());
				}
				catch(Exception e)
				{
					
				}
			}	
		}
    }

}
