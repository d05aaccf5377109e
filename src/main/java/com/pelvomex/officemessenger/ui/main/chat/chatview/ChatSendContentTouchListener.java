/*
 * Works with the long-click listeners through ChatSendItemView.longPressed. A press clears the
 * flag, and a release either consumes the event after a long press or calls performClick.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.MotionEvent;
import android.view.View;

class ChatSendContentTouchListener implements View.OnTouchListener {
    final ChatSendItemView owner;

    ChatSendContentTouchListener(final ChatSendItemView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.longPressed = false;
        }
        else if (MotionEvent.ACTION_UP == event.getAction()) {
            // swallow the release that ends a long press
            if (owner.longPressed) {
                owner.longPressed = false;
                return true;
            } else {
                // The method returns false after this call, so the text view still processes the
                // release itself.
                v.performClick();
            }
        }

        return false;
    }
}
