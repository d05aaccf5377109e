package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.MotionEvent;
import android.view.View;

class ChatSendItemTouchListener implements View.OnTouchListener {
    final ChatSendItemView owner;

    ChatSendItemTouchListener(final ChatSendItemView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each gesture starts with the flag cleared, so only a long press inside the same gesture
        // can swallow its release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.longPressed = false;
        }
        else if (MotionEvent.ACTION_UP == event.getAction()) {
            // swallow the release that ends a long press
            if (owner.longPressed) {
                owner.longPressed = false;
                return true;
            }
            // When no long press occurred, the release is left to the view, which delivers the
            // one click itself.
        }

        return false;
    }
}
