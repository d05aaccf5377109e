package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

/**
 * Long press on the received-image placeholder.
 */
class NoImageLongClickListener implements View.OnLongClickListener {
    final ChatMessage message;
    final ReceivedImageItem owner;

    NoImageLongClickListener(ReceivedImageItem receivedImageItem, ChatMessage chatMessage) {
        this.owner = receivedImageItem;
        this.message = chatMessage;
    }

    @Override
    public boolean onLongClick(View view) {
        this.owner.listener.onItemLongAction(12, this.message);
        // Returning true consumes the long press, so releasing does not also fire the click
        // listener.
        return true;
    }
}
