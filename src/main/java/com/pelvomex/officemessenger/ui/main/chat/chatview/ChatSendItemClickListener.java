/*
 * Forwards a tap on a sent message bubble to the row's listener via onItemAction, passing code 5
 * and the message captured when the row was bound.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ChatSendItemClickListener implements View.OnClickListener {
    final ChatSendItemView owner;
    final ChatMessage chatMessage;

    ChatSendItemClickListener(final ChatSendItemView owner, final ChatMessage chatMessage) {
        this.owner = owner;
        this.chatMessage = chatMessage;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onItemAction(5, this.chatMessage);
    }
}
