package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

/**
 * Long press on a loaded sent image.
 */
class SentImageLongClickListener implements View.OnLongClickListener {
    final ChatMessage message;
    final SentImageItem owner;

    SentImageLongClickListener(SentImageItem sentImageItem, ChatMessage chatMessage) {
        this.owner = sentImageItem;
        this.message = chatMessage;
    }

    @Override
    public boolean onLongClick(View view) {
        this.owner.listener.onItemLongAction(11, this.message);
        // Returning false leaves the long press unconsumed, so releasing can also fire the click
        // listener.
        return false;
    }
}
