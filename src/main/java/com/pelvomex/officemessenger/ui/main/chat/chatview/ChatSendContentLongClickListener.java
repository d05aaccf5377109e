/*
 * Reports a long press on a sent message's text to the owning row's listener with code 5, then
 * sets the row's longPressed flag, which the row's touch listeners read on the next release.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ChatSendContentLongClickListener implements View.OnLongClickListener{
    final ChatSendItemView owner;
    final ChatMessage chatMessage;

    ChatSendContentLongClickListener(final ChatSendItemView owner, final ChatMessage chatMessage) {
        this.owner = owner;
        this.chatMessage = chatMessage;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.listener.onItemLongAction(5, this.chatMessage);
        owner.longPressed = true;
        return true;
    }
}
