/*
 * Turns a click on the owning VideoRecvItemView into a profile-click callback with the sender key
 * of the message captured at construction; owner.listener is read when the click happens.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class HostProfileClickListener implements View.OnClickListener {
    final VideoRecvItemView owner;
    final ChatMessage message;

    HostProfileClickListener(VideoRecvItemView owner, ChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onProfileClick(message.getSenderKey());
    }
}
