/*
 * Handles a tap on SendingFileViewHolder's stop icon: it marks the message's send as stopped,
 * swaps the stop layout for the resend menu at once without a rebind, and reports action 15.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ResendClickListener implements View.OnClickListener {
    final SendingFileViewHolder holder;
    final ChatMessage message;

    ResendClickListener(SendingFileViewHolder holder, ChatMessage chatMessage) {
        this.holder = holder;
        this.message = chatMessage;
    }

    @Override
    public void onClick(View v) {
        message.setSendStopped(true);
        holder.resendMenu.setVisibility(View.VISIBLE);
        holder.stopLayout.setVisibility(View.GONE);
        holder.listener.onItemAction(15, message);
    }
}
