/*
 * Handles a long press on the whole received row the same way as the text listener: it calls
 * onItemLongAction with code 6 and the bound message, then sets owner.longPressed.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ChatRecvItemLongClickListener implements View.OnLongClickListener{
    final ChatRecvItemView owner;
    final ChatMessage chatMessage;

    ChatRecvItemLongClickListener(final ChatRecvItemView owner, final ChatMessage chatMessage) {
        this.owner = owner;
        this.chatMessage = chatMessage;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.listener.onItemLongAction(6, this.chatMessage);
        owner.longPressed = true;
        return true;
    }
}
