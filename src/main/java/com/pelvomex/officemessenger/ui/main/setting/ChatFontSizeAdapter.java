/*
 * Supplies the four rows of the chat font size list; each row is a criteria object holding a
 * label, whether it is the chosen size, and a text size kept in its page size. loadItems() reads
 * the font index from SessionState, marks the matching row and replaces the whole list. getView
 * inflates a layout by each row's mode and binds the label, size and check mark through
 * ItemViewHolder.
 */
package com.pelvomex.officemessenger.ui.main.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.search.OrganizationQueryBuilder;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;

class ChatFontSizeAdapter extends BaseAdapter {
	private ArrayList<OrganizationQueryBuilder> items = new ArrayList<>();

	public ChatFontSizeAdapter() {
		loadItems();
	}

	/**
	 * A font index from 0 to 3 checks exactly one row; for example, index 2 checks the third
	 * label. Any other index leaves all four rows unchecked.
	 */
	public void loadItems() {
		boolean useDefault = false;
		boolean useNormal = false;
		boolean useLarge = false;
		boolean useXLarge = false;

		int fontSize = SessionState.getFontIndex();

		if (fontSize == 0) {
			useDefault = true;
		} else if (fontSize == 1) {
			useNormal = true;
		} else if (fontSize == 2) {
			useLarge = true;
		} else if (fontSize == 3) {
			useXLarge = true;
		}

		// The rows are built in a local list and swapped in at the end, so the field only ever
		// holds a complete list when notifyDataSetChanged() runs.
		ArrayList<OrganizationQueryBuilder> items = new ArrayList<>();

		OrganizationQueryBuilder criteria = new OrganizationQueryBuilder();
		criteria.setKeyword(OMMan.getAppContext().getString(R.string.Setting_Chat_Size_Type1), useDefault);
		// bind() uses the page size values 9, 12, 17 and 22 as text sizes, so each label previews
		// its own size.
		criteria.setPageSize(9);
		items.add(criteria);

		criteria = new OrganizationQueryBuilder();
		criteria.setKeyword(OMMan.getAppContext().getString(R.string.Setting_Chat_Size_Type2), useNormal);
		criteria.setPageSize(12);
		items.add(criteria);

		criteria = new OrganizationQueryBuilder();
		criteria.setKeyword(OMMan.getAppContext().getString(R.string.Setting_Chat_Size_Type3), useLarge);
		criteria.setPageSize(17);
		items.add(criteria);

		criteria = new OrganizationQueryBuilder();
		criteria.setKeyword(OMMan.getAppContext().getString(R.string.Setting_Chat_Size_Type4), useXLarge);
		criteria.setPageSize(22);
		items.add(criteria);

		this.items = items;
		notifyDataSetChanged();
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
	public int getViewTypeCount() {
		// Five view types means getMode() must return a value from 0 to 4 for each row, as
		// ListView requires of getItemViewType.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getMode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder;
		LayoutInflater inflater;

		if (convertView == null) {
			inflater = (LayoutInflater) OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Only modes 0 (a title) and 3 (a check row) get a layout here. The holder is stored
			// as the view's tag so that recycled views skip the lookups.
			if (getItemViewType(position) == 0) {
				convertView = inflater.inflate(R.layout.layout_setting_title, parent, false);
			} else if (getItemViewType(position) == 3) {
				convertView = inflater.inflate(R.layout.layout_setting_menu_check, parent, false);
			}

			viewHolder = new ItemViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}

		viewHolder.bind((OrganizationQueryBuilder) getItem(position));
		return convertView;
	}

	private class ItemViewHolder {
		private final AppCompatTextView titleView;
		private final AppCompatCheckBox checkBox;

		ItemViewHolder(View itemView) {
			LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.llListItem);
			titleView = (AppCompatTextView) itemView.findViewById(R.id.tvTitle);
			checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.ivCheck);
		}

		/**
		 * Mode 0 sets only the title, so a title layout needs no check box. Mode 3 also sets the
		 * text size in scaled pixels and the check from isExact(); for example, the third row gets
		 * 17 sp and is checked when it is the chosen size.
		 */
		void bind(OrganizationQueryBuilder criteria) {
			switch (criteria.getMode()) {
				case 0:
					titleView.setText(criteria.getKeyword());
					break;

				case 3:
					titleView.setText(criteria.getKeyword());
					titleView.setTextSize(criteria.getPageSize());
					checkBox.setChecked(criteria.isExact());
					break;
			}
		}
	}
}
