/*
 * Forwards a tap on a sent video row to the row's listener via onItemAction with code 13, which
 * matches VideoSendItemView's viewType, together with the message bound to the row.
 */
package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class VideoSendClickListener implements View.OnClickListener{
    final VideoSendItemView owner;
    final ChatMessage chatMessage;
    VideoSendClickListener(final VideoSendItemView owner, final ChatMessage chatMessage) {
        this.owner = owner;
        this.chatMessage = chatMessage;
    }
    @Override
    public void onClick(View view) {
        owner.listener.onItemAction(13,this.chatMessage);

    }
}
