/*
 * Forwards a tap on a received file row's avatar to the holder's listener as onProfileClick,
 * passing the sender key of the message captured when the listener was created.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ReceivedProfileClickListener implements View.OnClickListener {
    final ReceivedFileViewHolder holder;
    final ChatMessage message;

    ReceivedProfileClickListener(ReceivedFileViewHolder holder, ChatMessage chatMessage) {
        this.holder = holder;
        this.message = chatMessage;
    }

    @Override
    public void onClick(View v) {
        holder.listener.onProfileClick(message.getSenderKey());
    }
}
