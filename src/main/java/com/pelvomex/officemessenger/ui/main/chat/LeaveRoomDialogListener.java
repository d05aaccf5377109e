/*
 * Handles the leave-room dialog button. The server is told to leave only when a room key is set,
 * and the activity finishes whichever button was pressed.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.content.DialogInterface;

class LeaveRoomDialogListener implements DialogInterface.OnClickListener
{
    final ActivityChat activity;
    
    LeaveRoomDialogListener(ActivityChat activity)
    {
    	this.activity = activity;
    }
    
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (this.activity.roomKey != 0) 
		{
			this.activity.socketService.leaveRoom(this.activity.roomKey);
		}
		
		this.activity.finish();
	}
}
