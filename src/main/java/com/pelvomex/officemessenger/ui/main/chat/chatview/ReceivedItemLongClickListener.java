package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

/**
 * Reports a long press on a received file bubble as an item long action tagged with 10.
 */
class ReceivedItemLongClickListener implements View.OnLongClickListener {
    final ReceivedFileViewHolder holder;
    final ChatMessage message;

    ReceivedItemLongClickListener(ReceivedFileViewHolder holder, ChatMessage chatMessage) {
        this.holder = holder;
        this.message = chatMessage;
    }

    @Override
    public boolean onLongClick(View v) {
        holder.listener.onItemLongAction(10, message);
        // Returning true consumes the long press, so releasing does not also fire the click
        // listener.
        return true;
    }
}
