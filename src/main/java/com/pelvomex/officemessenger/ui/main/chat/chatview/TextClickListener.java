/*
 * Click handler that reports a tap to the owning RecvLongChatView's listener through onItemAction
 * with code 8 and the held message, the code the long-press classes also use.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class TextClickListener implements View.OnClickListener {
    final ChatMessage message;
    final RecvLongChatView owner;

    TextClickListener(RecvLongChatView recvLongChatView, ChatMessage chatMessage) {
        this.owner = recvLongChatView;
        this.message = chatMessage;
    }

    @Override
    public void onClick(View view) {
        this.owner.listener.onItemAction(8, this.message);
    }
}
