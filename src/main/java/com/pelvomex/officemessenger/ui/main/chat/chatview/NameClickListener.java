/*
 * Click handler holding a RecvLongChatView and a message; a tap passes the message's sender key to
 * that view's listener through onProfileClick, so the profile opened follows the message sender.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class NameClickListener implements View.OnClickListener {
    final ChatMessage message;
    final RecvLongChatView owner;

    NameClickListener(RecvLongChatView recvLongChatView, ChatMessage chatMessage) {
        this.owner = recvLongChatView;
        this.message = chatMessage;
    }

    @Override
    public void onClick(View view) {
        this.owner.listener.onProfileClick(this.message.getSenderKey());
    }
}
