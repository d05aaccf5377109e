/*
 * Turns a click on a NoneChatView profile image into a profile-click callback carrying the sender
 * key of the message that was bound when this listener was made.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class NoneProfileClickListener implements View.OnClickListener {
    final NoneChatView owner;
    final ChatMessage message;

    NoneProfileClickListener(NoneChatView owner, ChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onProfileClick(message.getSenderKey());
    }
}
