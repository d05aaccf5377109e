/*
 * Click handler set on a ReceivedImageItem's profile picture only while the message shows its
 * profile; a tap sends the message's sender key to the item's listener through onProfileClick.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ProfileClickListener implements View.OnClickListener {
    final ChatMessage message;
    final ReceivedImageItem owner;

    ProfileClickListener(ReceivedImageItem receivedImageItem, ChatMessage chatMessage) {
        this.owner = receivedImageItem;
        this.message = chatMessage;
    }

    @Override
    public void onClick(View view) {
        this.owner.listener.onProfileClick(this.message.getSenderKey());
    }
}
