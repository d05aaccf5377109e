/*
 * Runs a message search with the field's text when the keyboard's search action fires. Other
 * actions return false so the default handling applies.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorSendListener implements TextView.OnEditorActionListener 
{
    final ActivityChat activity;

    EditorSendListener(ActivityChat activity)
	{
    	this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_SEARCH)
		{
		    String phrase = v.getText().toString();
			this.activity.searchMessages(phrase);
			return true;
		}
		
		return false;
	}
}
