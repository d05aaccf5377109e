/*
 * Builds the date separator row of the notice list. The constructor inflates the date layout from
 * the application context and finds its text view once. Each bind call then overwrites that view
 * with the node's sort order, formatted as a message date, so one row object can be rebound many
 * times.
 */
package com.pelvomex.officemessenger.ui.main.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class DateRowView implements NoticeRow {
	private int viewType = 1;
	
	private final View rootView;
	private final AppCompatTextView dateText;
	
	public DateRowView() {
		LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.rootView = inflater.inflate(R.layout.layout_list_date, null, false);
		
		this.dateText = rootView.findViewById(R.id.tvDate);

	}
	
	@Override
	public View getRootView() {
		return this.rootView;
	}
	
	@Override
	public void bind(OrganizationNode node) {
		this.dateText.setText(TextUtil.formatMessageDate(node.getSortOrder()));
	}
}
