/*
 * Handles a tap on SendingFileViewHolder's resend icon: it sets the message's resend-requested
 * flag, then reports action 15, the holder's view type, to the holder's listener.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class CancelClickListener implements View.OnClickListener {
    final SendingFileViewHolder holder;
    final ChatMessage message;

    CancelClickListener(SendingFileViewHolder holder, ChatMessage chatMessage) {
        this.holder = holder;
        this.message = chatMessage;
    }

    @Override
    public void onClick(View v) {
        message.setResendRequested(true);
        holder.listener.onItemAction(15, message);
    }
}
