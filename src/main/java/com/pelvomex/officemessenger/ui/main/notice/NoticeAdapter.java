/*
 * Supplies notice rows to a list from one of two session lists; loadLatest or loadCached swaps in
 * a list, replacing the backing list and redrawing. getView picks a notice row or a date row by
 * the item's level and keeps the row object in the view's tag, so a recycled view is only rebound.
 */
package com.pelvomex.officemessenger.ui.main.notice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;

import java.util.ArrayList;

class NoticeAdapter extends BaseAdapter {
	private ArrayList<OrganizationNode> items = new ArrayList<>();
	
	public NoticeAdapter() {
	
	}
	
	public void loadLatest() {
		this.items = SessionState.getNotices();
		notifyDataSetChanged();
	}
	
	public void loadCached() {
		this.items = SessionState.getRecentNotices();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}
	
	@Override
	public Object getItem(int i) {
		return this.items.get(i);
	}
	
	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The level doubles as the view type, so it must be 0 or 1 to match the two declared
		// types; level 0 gives a notice row, and any other level gives a date row.
		return this.items.get(position).getLevel();
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int i, View contentView, ViewGroup parent) {
		View view = contentView;
		NoticeRow noticeRow;
		if(view == null) {
			// inflate the special layout based on view type.
			if(getItemViewType(i) == 0) {
				noticeRow = new NoticeItemView();
			} else {
				noticeRow = new DateRowView();
			}
			
			view = noticeRow.getRootView();
			view.setTag(noticeRow);
			
		} else {
			noticeRow = (NoticeRow)view.getTag();
		}
		
		OrganizationNode user = (OrganizationNode)getItem(i);
		noticeRow.bind(user);
		
		return view;
	}
}
