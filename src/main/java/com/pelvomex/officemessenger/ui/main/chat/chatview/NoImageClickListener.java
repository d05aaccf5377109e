/*
 * Click handler for the ReceivedImageItem placeholder shown when the image fails to load and its
 * file key is at or below SessionState's delete version; it sends onItemAction with code 12.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class NoImageClickListener implements View.OnClickListener {
    final ChatMessage message;
    final ReceivedImageItem owner;

    NoImageClickListener(ReceivedImageItem receivedImageItem, ChatMessage chatMessage) {
        this.owner = receivedImageItem;
        this.message = chatMessage;
    }

    @Override
    public void onClick(View view) {
        this.owner.listener.onItemAction(12, this.message);
    }
}
