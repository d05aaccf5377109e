/*
 * Click handler for a loaded SentImageItem image; it calls the item's listener with onItemAction,
 * code 11 and the held message, the code that SentImageItem stores as its type.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class SentImageClickListener implements View.OnClickListener {
    final ChatMessage message;
    final SentImageItem owner;

    SentImageClickListener(SentImageItem sentImageItem, ChatMessage chatMessage) {
        this.owner = sentImageItem;
        this.message = chatMessage;
    }

    @Override
    public void onClick(View view) {
        this.owner.listener.onItemAction(11, this.message);
    }
}
