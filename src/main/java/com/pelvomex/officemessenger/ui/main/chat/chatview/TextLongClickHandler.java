/*
 * Long-press handler for a RecvLongChatView; it sends onItemLongAction with code 8 and the held
 * message to that view's listener.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class TextLongClickHandler implements View.OnLongClickListener {
    final ChatMessage message;
    final RecvLongChatView owner;

    TextLongClickHandler(RecvLongChatView recvLongChatView, ChatMessage chatMessage) {
        this.owner = recvLongChatView;
        this.message = chatMessage;
    }

    @Override
    public boolean onLongClick(View view) {
        this.owner.listener.onItemLongAction(8, this.message);
        // Returning false leaves the long press unconsumed, so the view's click handling can still
        // run on release, unlike TextLongClickListener, which returns true.
        return false;
    }
}
