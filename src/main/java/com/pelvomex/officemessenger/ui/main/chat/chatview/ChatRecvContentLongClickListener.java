/*
 * Reports a long press on a received message's text to the owning row's listener with code 6, then
 * raises the row's longPressed flag.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ChatRecvContentLongClickListener implements View.OnLongClickListener{
    final ChatRecvItemView owner;
    final ChatMessage chatMessage;

    ChatRecvContentLongClickListener(final ChatRecvItemView owner, final ChatMessage chatMessage) {
        this.owner = owner;
        this.chatMessage = chatMessage;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.listener.onItemLongAction(6, this.chatMessage);
        owner.longPressed = true;
        // Returning true consumes the press, so no click follows it.
        return true;
    }
}
