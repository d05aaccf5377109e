/*
 * Reports a long press on a sent message bubble with code 5 and the bound message, then sets
 * owner.longPressed so ChatSendItemTouchListener swallows the release that follows.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ChatSendItemLongClickListener implements View.OnLongClickListener{
    final ChatSendItemView owner;
    final ChatMessage chatMessage;

    ChatSendItemLongClickListener(final ChatSendItemView owner, final ChatMessage chatMessage) {
        this.owner = owner;
        this.chatMessage = chatMessage;
    }

    @Override
    public boolean onLongClick(View view) {
        owner.listener.onItemLongAction(5, this.chatMessage);
        owner.longPressed = true;
        return true;
    }
}
