/*
 * Binds sub-course rows under sticky section headers. Each row shows an EntryItem title and a
 * memorized or unmemorized mark. Each header shows the title of the SectionItem chosen by the
 * item's section index. Views are inflated once, their children are cached in a tag holder, and
 * they are rebound on every call.
 */
package com.selvilia.xyword2000library.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilia.xyword2000library.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CourseSubListAdapter extends BaseAdapter implements StickyListHeadersAdapter 
{
	private ArrayList<Item> items;	
	private ArrayList<Item> headers;
	private LayoutInflater inflater;
	private int iListItemEntryResId;
	private int iListItemSectionResId;
	
	public CourseSubListAdapter(Context context, 
			ArrayList<Item> subcourses_items_list, 
			ArrayList<Item> headers_list,
			int list_item_entry_id,
			int list_item_section_id)
	{
		this.inflater = LayoutInflater.from(context);
		this.items = subcourses_items_list;
		this.headers = headers_list;
		this.iListItemEntryResId = list_item_entry_id;
		this.iListItemSectionResId = list_item_section_id;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(iListItemEntryResId, parent, false);
			
			holder.text = (TextView) convertView.findViewById(R.id.list_item_entry_title);
			holder.memorized_mark = (ImageView) convertView.findViewById(R.id.list_item_entry_image);
			
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Item item = items.get(position);
		EntryItem ei = (EntryItem) item;
		holder.text.setText(ei.title);
		// Only a progress of exactly 1 counts as memorized; the mark is set in both branches so a
		// recycled row never keeps an old one.
		if(ei.item_progress == 1)
			holder.memorized_mark.setImageResource(R.drawable.memorized_mark);
		else
			holder.memorized_mark.setImageResource(R.drawable.unmemorized_mark);
		
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(iListItemSectionResId, parent, false);
			holder.text = (TextView) convertView
					.findViewById(R.id.list_item_section_text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// The header is found through the item's section index, so items must carry indexes that
		// are valid in headers.
		Item item = items.get(position);
		int section_index = item.get_section_index();
		Item header = headers.get(section_index);
		SectionItem si = (SectionItem) header;
		
		holder.text.setText(si.getTitle());

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return items.get(position).get_section_index();
	}

	class HeaderViewHolder {
		TextView text;
	}

	/**
	 * Cached child views, stored as the row's tag so recycled rows skip the lookups.
	 */
	class ViewHolder {
		TextView text;
		ImageView memorized_mark;
	}
	
}
