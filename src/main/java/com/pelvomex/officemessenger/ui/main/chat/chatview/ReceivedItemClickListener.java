/*
 * Forwards a tap on a received file bubble to the holder's listener as action 10,
 * ReceivedFileViewHolder's view type, with the message captured at construction.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ReceivedItemClickListener implements View.OnClickListener {
    final ReceivedFileViewHolder holder;
    final ChatMessage message;

    ReceivedItemClickListener(ReceivedFileViewHolder holder, ChatMessage chatMessage) {
        this.holder = holder;
        this.message = chatMessage;
    }

    @Override
    public void onClick(View v) {
        holder.listener.onItemAction(10, message);
    }
}
