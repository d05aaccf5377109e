/*
 * Turns a click into a profile-click callback on the owning ChatRecvItemView's listener, reporting
 * the sender key of the message captured at construction.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ChatItemClickListener implements View.OnClickListener {
    final ChatRecvItemView owner;
    final ChatMessage message;

    ChatItemClickListener(ChatRecvItemView owner, ChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // owner.listener is read when the click happens, not stored here.
        owner.listener.onProfileClick(message.getSenderKey());
    }
}
