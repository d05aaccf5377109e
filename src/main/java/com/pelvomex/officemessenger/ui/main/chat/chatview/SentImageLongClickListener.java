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
        // Returning true consumes the long press, so releasing does not also fire the click
        // listener.
        return true;
    }
}
