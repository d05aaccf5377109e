/*
 * Requests the next notice page when the list is scrolled to its end, using the activity's
 * reloading flag, socket service and search text. Without search text it pages the full notice
 * list; with search text it pages the recent list as a search.
 */
package com.pelvomex.officemessenger.ui.main.notice;

import android.widget.AbsListView;

import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;

import java.util.ArrayList;

class NoticeScrollListener implements AbsListView.OnScrollListener {
	final ActivityNotice activity;
	
	NoticeScrollListener(ActivityNotice activity) {
		this.activity = activity;
	}
	
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
        if(totalItemCount > 0) {
            // True only when the last row is visible, e.g. first index 12 plus 8 visible rows
            // equals 20 of 20 items.
            if(firstVisibleItem + visibleItemCount == totalItemCount) {
                if(this.activity.reloading == true) {
                    return;
                }
                
                if(this.activity.socketService.isChatConnected() == false) {
                    return;
                }
                
                // Set before any request, so later scroll callbacks return early until the flag is
                // cleared.
                this.activity.reloading = true;
                
                if(this.activity.searchText.length() == 0) {
                	ArrayList<OrganizationNode> noticeList = SessionState.getNotices();
                	// An empty list sends no request, since there is no last notice to page from.
                	if(noticeList.size() == 0) {
                		return;
                	}
                	
                	// The last loaded notice's key is sent as the paging key.
                	long lastKey = 0L;
                	if(noticeList.get(noticeList.size()-1).getKey() != 0L) {
                		lastKey = noticeList.get(noticeList.size()-1).getKey();
                	}
                	
                	this.activity.socketService.requestNoticePage(lastKey, "Low");
                	
                } else {
                	ArrayList<OrganizationNode> noticeList = SessionState.getRecentNotices();
                	if(noticeList.size() == 0) {
                		return;
                	}
                	
                	long lastKey = 0L;
                	if(noticeList.get(noticeList.size()-1).getKey() != 0L) {
                		lastKey = noticeList.get(noticeList.size()-1).getKey();
                	}
                	
                	this.activity.socketService.searchNoticePage(lastKey, "Low", this.activity.searchText);
                }
            }
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    
    }

}
