/*
 * Keeps the send button enabled only while a chat is selected or the input holds non-blank text.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.text.Editable;
import android.text.TextWatcher;

class InputTextWatcher implements TextWatcher 
{
    final ActivityChat activity;

    InputTextWatcher(ActivityChat activity)
    {
    	this.activity = activity;
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) 
    {  
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {  
    }

    @Override
    public void afterTextChanged(Editable s) 
    {  
    	// 선택된 메시지가 있거나 입력된 텍스트가 있을 때만 전송 가능
        if (this.activity.selectedChatKey != 0 || this.activity.inputEdit.getText().toString().trim().length() > 0)
    	{
    		this.activity.sendButton.setEnabled(true);
    	}
        else 
        {
    		this.activity.sendButton.setEnabled(false);
        }
    }
}
