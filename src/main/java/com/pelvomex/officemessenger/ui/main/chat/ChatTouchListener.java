/*
 * Treats a touch on the chat list as a tap only when it is released without moving more than 10
 * pixels vertically. A tap hides the keyboard and performs a click. It always returns false so the
 * list still receives the events and can scroll.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.view.MotionEvent;
import android.view.View;

class ChatTouchListener implements View.OnTouchListener
{
    final ActivityChat activity;

    boolean pressed;
	float startTouchX;
	float startTouchY;
    
    ChatTouchListener(ActivityChat activity)
    {
    	this.activity = activity;
    	
    	this.pressed = false;  
        this.startTouchX = 0;
        this.startTouchY = 0;
    }

	/**
	 * For example, a press at y 100 stays a tap when released at 109 but not after moving to 111.
	 * Horizontal movement is ignored.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
        {  
            this.pressed = true;  
            this.startTouchX = event.getX();  
            this.startTouchY = event.getY();  
        }  
		else if (MotionEvent.ACTION_MOVE == event.getAction())
        {  
            float x = event.getX();  
            float y = event.getY();  

            // 세로로 10픽셀 넘게 움직이면 탭으로 처리하지 않음
            if (this.startTouchY - 10 > y || this.startTouchY + 10 < y)
            {  
                this.pressed = false;  
            }  
        }  
        else if (this.pressed && MotionEvent.ACTION_UP == event.getAction())
        {  
        	this.activity.hideKeyboard();
        	view.performClick();
        }  
		
		return false;
	}
}
