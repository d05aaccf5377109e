package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

/**
 * Long press on a long received text.
 */
class TextLongClickListener implements View.OnLongClickListener {
    final ChatMessage message;
    final RecvLongChatView owner;

    TextLongClickListener(RecvLongChatView recvLongChatView, ChatMessage chatMessage) {
        this.owner = recvLongChatView;
        this.message = chatMessage;
    }

    @Override
    public boolean onLongClick(View view) {
        this.owner.listener.onItemLongAction(8, this.message);
        // Returning true consumes the long press, so releasing does not also fire the click
        // listener.
        return true;
    }
}
