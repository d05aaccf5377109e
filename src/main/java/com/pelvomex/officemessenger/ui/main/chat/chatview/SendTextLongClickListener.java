/*
 * Reports a long press on a SendLongChatView's message text as the same item long action with 7
 * that SendItemLongClickListener sends.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class SendTextLongClickListener implements View.OnLongClickListener {
    final SendLongChatView owner;
    final ChatMessage message;

    SendTextLongClickListener(SendLongChatView owner, ChatMessage message) {
        this.owner = owner;
        this.message = message;
    }


    @Override
    public boolean onLongClick(View v) {
        owner.listener.onItemLongAction(7, message);

        // Returning false leaves the press unconsumed, so the text view's own long-press handling
        // can still run.
        return false;
    }
}
