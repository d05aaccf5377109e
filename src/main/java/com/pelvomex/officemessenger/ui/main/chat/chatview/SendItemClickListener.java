/*
 * Reports a click on a SendLongChatView row as an item action, passing 7 (the same value that view
 * stores in its type field) and the captured message.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class SendItemClickListener implements View.OnClickListener {
    final SendLongChatView owner;
    final ChatMessage message;

    SendItemClickListener(SendLongChatView owner, ChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onItemAction(7, message);
    }
}
