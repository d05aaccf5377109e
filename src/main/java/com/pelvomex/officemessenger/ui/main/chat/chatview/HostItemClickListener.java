/*
 * Reports a click on the owning VideoRecvItemView as an item action, with the fixed value 14 and
 * the message captured at construction.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class HostItemClickListener implements View.OnClickListener {
    final VideoRecvItemView owner;
    final ChatMessage message;

    HostItemClickListener(VideoRecvItemView owner, ChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onItemAction(14, message);
    }
}
