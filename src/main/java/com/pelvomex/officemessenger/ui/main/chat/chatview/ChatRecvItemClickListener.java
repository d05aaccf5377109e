/*
 * Forwards a tap on a received message row to the row's listener via onItemAction, passing code 6
 * and the message captured when the row was bound.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ChatRecvItemClickListener implements View.OnClickListener{
    final ChatRecvItemView owner;
    final ChatMessage chatMessage;

    ChatRecvItemClickListener(final ChatRecvItemView owner, final ChatMessage chatMessage) {
        this.owner = owner;
        this.chatMessage = chatMessage;
    }

    @Override
    public void onClick(View view) {
        owner.listener.onItemAction(6, this.chatMessage);
    }
}
