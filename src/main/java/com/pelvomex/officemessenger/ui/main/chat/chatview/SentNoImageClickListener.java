/*
 * Click handler for the SentImageItem placeholder drawn when loading fails and the file key is at
 * or below the delete version; it sends onItemAction with code 11.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class SentNoImageClickListener implements View.OnClickListener {
    final ChatMessage message;
    final SentImageItem owner;

    SentNoImageClickListener(SentImageItem sentImageItem, ChatMessage chatMessage) {
        this.owner = sentImageItem;
        this.message = chatMessage;
    }

    @Override
    public void onClick(View view) {
        this.owner.listener.onItemAction(11, this.message);
    }
}
