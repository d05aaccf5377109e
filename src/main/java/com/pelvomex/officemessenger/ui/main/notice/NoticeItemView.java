package com.pelvomex.officemessenger.ui.main.notice;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;


import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;

/**
 * Row for view type 0. On a node, name is the title, title is the body text, and isExpanded marks
 * an attachment.
 */
public class NoticeItemView implements NoticeRow {
	private int viewType = 0;
	
	private final View rootView;
	private final AppCompatTextView titleText;
	private final AppCompatTextView contentsText;
	private final AppCompatTextView dateText;
	private final AppCompatImageView attachIcon;
	private final LinearLayout unreadLine;
	
	public NoticeItemView() {
		LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.rootView = inflater.inflate(R.layout.layout_notice, null, false);
		
		this.titleText = rootView.findViewById(R.id.tvTitle);
		this.contentsText = rootView.findViewById(R.id.tvContents);
		this.dateText = rootView.findViewById(R.id.tvDate);
		this.attachIcon = rootView.findViewById(R.id.ivAttchFile);
		this.unreadLine = rootView.findViewById(R.id.llUnreadLine);
	}
	
	@Override
	public View getRootView() {
		return this.rootView;
	}
	
	@Override
	public void bind(OrganizationNode node) {
		this.titleText.setText(node.getName());      // 공지사항 제목
		
		// The text is trimmed before HTML is stripped, so whitespace that stripping leaves behind
		// is not trimmed.
		String content = node.getTitle().trim();		 // 공지사항 내용
		content = TextUtil.stripHtml(content);
		this.contentsText.setText(content);
	
		// sortOrder is the value the date is formatted from, the same field the separator rows
		// use.
		String sendDate = AppUtils.formatDateOrTime(node.getSortOrder());
		this.dateText.setText(sendDate);
		
		// 첨부 파일 아이콘 표시 여부
		this.attachIcon.setVisibility(node.isExpanded() ? View.VISIBLE : View.INVISIBLE);
		
		// Both branches set visibility, all three colors and all three typefaces. A recycled row
		// that was last bound as unread would otherwise stay bold.
		if(node.isSelected()) {        // 선택된 경우면 읽음 처리
			this.unreadLine.setVisibility(View.GONE);
			this.titleText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Message_Name));
			this.contentsText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Message_Message));
			this.dateText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Message_Date));
			
			this.titleText.setTypeface(null, Typeface.NORMAL);
			this.contentsText.setTypeface(null, Typeface.NORMAL);
			this.dateText.setTypeface(null, Typeface.NORMAL);
			
		} else {
			this.unreadLine.setVisibility(View.VISIBLE);
			this.titleText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Message_UnreadName));
			this.contentsText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Message_UnreadMessage));
			this.dateText.setTextColor(ContextCompat.getColor(OMMan.getAppContext(), R.color.Message_UnreadDate));
			
			this.titleText.setTypeface(null, Typeface.BOLD);
			this.contentsText.setTypeface(null, Typeface.BOLD);
			this.dateText.setTypeface(null, Typeface.BOLD);
		}
	}
}
