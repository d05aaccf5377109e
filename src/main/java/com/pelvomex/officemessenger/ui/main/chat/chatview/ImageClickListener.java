/*
 * Click handler for a ReceivedImageItem's loaded image; it calls the item's listener with
 * onItemAction, code 12 and the held message, the same code that item stores as its type.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class ImageClickListener implements View.OnClickListener {
    final ChatMessage message;
    final ReceivedImageItem owner;

    ImageClickListener(ReceivedImageItem receivedImageItem, ChatMessage chatMessage) {
        this.owner = receivedImageItem;
        this.message = chatMessage;
    }

    @Override
    public void onClick(View view) {
        this.owner.listener.onItemAction(12, this.message);
    }
}
