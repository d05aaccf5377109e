/*
 * Ends each touch gesture on a ChatRecvItemView with a click unless the owner's longPressed flag
 * shows that a long press happened during that gesture.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.MotionEvent;
import android.view.View;

class ChatItemTouchListener implements View.OnTouchListener {
    final ChatRecvItemView owner;

    ChatItemTouchListener(ChatRecvItemView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each new gesture clears the flag, so a long press from an earlier gesture cannot swallow
        // this release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.longPressed = false;
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            if (owner.longPressed) {
                owner.longPressed = false;
                // Consuming the release after a long press stops any click for it.
                return true;
            } else {
                v.performClick();
            }
        }

        return false;
    }
}
