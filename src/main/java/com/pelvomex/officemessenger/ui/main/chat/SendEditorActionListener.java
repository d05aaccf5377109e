/*
 * Makes the keyboard's Done action send the message by clicking the send button, then hides the
 * keyboard.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.pelvomex.officemessenger.projectlib.TextUtil;


class SendEditorActionListener implements TextView.OnEditorActionListener
{
    final ActivityChat activity;

    SendEditorActionListener(ActivityChat activity)
    {
    	this.activity = activity;
    }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			// Clicking the button routes Done through the same code as a tap, including its
			// enabled check. Returning true consumes the action so the keyboard does not also
			// apply its default.
			this.activity.sendButton.performClick();
			TextUtil.hideKeyboard(this.activity);
			return true;
		}
		
		return false;
	}
}
