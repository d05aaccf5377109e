/*
 * Drives paging of the chat list from scroll position, using state shared on ActivityChat.
 * Reaching the top loads 20 older stored messages into chatAdapter. If none arrive, searchAtEnd is
 * set and, for a room not fully loaded, the server is asked for a page from the lowest stored chat
 * key. Reaching the bottom sends handler message 3 and hides the new-chat banner once, guarded by
 * newChatInfoPending.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.view.View;
import android.widget.AbsListView;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;

class ChatScrollListener implements AbsListView.OnScrollListener 
{
    final ActivityChat activity;
    
    ChatScrollListener(ActivityChat activity)
    {
    	this.activity = activity;
    }
    
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (totalItemCount > 0 && firstVisibleItem == 0)
		{
			// While this flag is set, top-of-list scrolls skip the database query entirely.
			if (this.activity.searchAtEnd)
			{
			    // 위로 더이상 메시지 받기 시도하지 않음
			}
			else 
			{
	            int oldSize = this.activity.chatAdapter.getCount();
	            this.activity.chatAdapter.loadOlderMessages(20);
	            int newSize = this.activity.chatAdapter.getCount();
	            
	            // An unchanged count means the local database had nothing older.
	            if (oldSize == newSize)
	            {
	                // 로컬에 이전 메시지가 더이상 찾을 수 없으므로, 서버에서 checkpointKey 이후의 메시지 수신
	                this.activity.searchAtEnd = true;
	                
	                if (newSize > 0)
	                {
	                	// 채팅 내역이 1개 이상인 경우에 체크포인트 키를 전송함
	                	if (this.activity.room != null && this.activity.room.isAllLoaded() == false)
	                	{
		                    long checkpointKey = MessengerDatabase.getMinChatKey(this.activity.roomKey);
		                    this.activity.socketService.requestChatPage(this.activity.roomKey, checkpointKey, "Low");
	                	}
	                }
	            }
	            else 
	            {
	                // 보이는 메시지 복구
	                this.activity.searchAtEnd = false;
	                // Keeps the previously top row in place. For example, 30 rows growing to 50
	                // selects position 20, which is the old first row.
	                this.activity.chatList.setSelection(newSize - oldSize);
	            }
			}
		}
		
        // Detects when the last row is visible. For example, first 40 plus 10 visible equals a
        // total of 50.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount)
        {
        	if (this.activity.newChatInfoPending == false)
        	{
        		this.activity.handler.sendEmptyMessage(3);
        		this.activity.newChatInfoLayout.setVisibility(View.GONE);
        		this.activity.newChatInfoPending = true;
        	}
        }
	}
}
