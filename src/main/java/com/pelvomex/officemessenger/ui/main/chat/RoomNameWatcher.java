/*
 * After each edit of the room name, this updates the clear button, the confirm button and a length
 * counter. Empty text hides the clear button (INVISIBLE keeps its space) and disables confirm.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

class RoomNameWatcher implements TextWatcher 
{
    final AppCompatTextView confirmButton;
    final ActivityRoomInfoSetting activity;
    
    RoomNameWatcher(ActivityRoomInfoSetting activity, AppCompatTextView confirmButton)
    {
    	this.activity = activity;
    	this.confirmButton = confirmButton;
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		String value = s.toString();
	    
	    this.activity.clearButton.setVisibility(value.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	    this.confirmButton.setEnabled(value.length() > 0);
	    
		// The counter shows the current length over a fixed 20. For example, "Team" shows "4/20".
		// This watcher only displays the limit and does not cut the text.
		String text = String.format(Locale.getDefault(), "%d/%d", value.length(), 20);
	    this.activity.textCountView.setText(text);
	}
}
