/*
 * Scrolls the chat list to the row with the given message id and then refreshes the adapter.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ScrollToMessageRunnable implements Runnable 
{
	final ActivityChat activity;
	
	final long messageId;
	
	ScrollToMessageRunnable(ActivityChat activity, long messageId)
    {
		this.activity = activity;
    	this.messageId = messageId;
    }

	@Override
	public void run()
	{
		int pos = -1;
	    
	    // The search runs from the bottom up, so the last row with this id wins. When no row
	    // matches there is no scroll, but the refresh below still runs.
	    for (int i = this.activity.chatAdapter.getCount() - 1; i >= 0; i--)
	    {
	        if (((ChatMessage)this.activity.chatAdapter.getItem(i)).getId() == this.messageId)
	        {
	        	pos = i;
	            break;
	        }
	    }
	    
	    {
		    if (pos >= 0)
		    {
		    	// The offset of half the list height puts the row's top at mid-screen. For
		    	// example, a 1600-pixel list places it 800 pixels down.
		    	this.activity.chatList.smoothScrollToPositionFromTop(pos, this.activity.chatList.getHeight() / 2);
		    }
	    }
	    
        this.activity.chatAdapter.notifyDataSetChanged();
	}
}
