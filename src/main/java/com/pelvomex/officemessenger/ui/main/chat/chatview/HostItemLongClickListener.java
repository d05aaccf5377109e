/*
 * Reports a long click on the owning VideoRecvItemView as an item long action, with the fixed
 * value 14 and the captured message.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class HostItemLongClickListener implements View.OnLongClickListener {
    final VideoRecvItemView owner;
    final ChatMessage message;

    HostItemLongClickListener(VideoRecvItemView owner, ChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.listener.onItemLongAction(14, message);

        // Returning true marks the long press as consumed, so no click follows it.
        return true;
    }
}
