/*
 * Set on a sent file's bubble, this reports a tap to the holder's listener as item action 9,
 * SentFileViewHolder's view type, with the message captured at construction.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class SentProfileClickListener implements View.OnClickListener {
    final SentFileViewHolder holder;
    final ChatMessage message;

    SentProfileClickListener(SentFileViewHolder holder, ChatMessage chatMessage) {
        this.holder = holder;
        this.message = chatMessage;
    }

    @Override
    public void onClick(View v) {
        holder.listener.onItemAction(9, message);
    }
}
