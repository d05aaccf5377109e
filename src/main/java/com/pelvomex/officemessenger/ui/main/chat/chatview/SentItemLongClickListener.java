/*
 * Forwards a long press on a sent file bubble to the holder's listener as item long action 9,
 * SentFileViewHolder's view type, with the message captured when the listener was built.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class SentItemLongClickListener implements View.OnLongClickListener {
    final SentFileViewHolder holder;
    final ChatMessage message;

    SentItemLongClickListener(SentFileViewHolder holder, ChatMessage chatMessage) {
        this.holder = holder;
        this.message = chatMessage;
    }

    @Override
    public boolean onLongClick(View v) {
        holder.listener.onItemLongAction(9, message);
        // Returning true consumes the press, so no click follows on release.
        return true;
    }
}
