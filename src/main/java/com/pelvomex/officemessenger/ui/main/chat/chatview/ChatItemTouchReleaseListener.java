/*
 * Uses the same longPressed flag handling as ChatItemTouchListener but never calls performClick;
 * it only consumes the release of a long-pressed gesture.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.MotionEvent;
import android.view.View;

class ChatItemTouchReleaseListener implements View.OnTouchListener {
    final ChatRecvItemView owner;

    ChatItemTouchReleaseListener(ChatRecvItemView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.longPressed = false;
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            if (owner.longPressed) {
                owner.longPressed = false;
                return true;
            }
        }

        // Returning false leaves the view's default touch handling in charge of every other event.
        return false;
    }
}
