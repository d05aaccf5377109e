/*
 * Reports a long click on a SendLongChatView row as an item long action, with the value 7 and the
 * captured message.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class SendItemLongClickListener implements View.OnLongClickListener {
    final SendLongChatView owner;
    final ChatMessage message;

    SendItemLongClickListener(SendLongChatView owner, ChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.listener.onItemLongAction(7, message);

        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
