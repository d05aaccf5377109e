/*
 * Clears the emoticon button's selected state whenever the popup closes, however it was dismissed.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener
{
    final ActivityChat activity;
    
    PopupDismissListener(ActivityChat activity)
    {
    	this.activity = activity;
    }

	@Override
	public void onDismiss() 
	{
		this.activity.emoticonButton.setSelected(false);
	}
}
