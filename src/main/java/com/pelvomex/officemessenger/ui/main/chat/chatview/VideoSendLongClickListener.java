package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.model.chat.ChatMessage;

class VideoSendLongClickListener implements View.OnLongClickListener{
    final VideoSendItemView owner;
    final ChatMessage chatMessage;

    VideoSendLongClickListener(final VideoSendItemView owner, final ChatMessage chatMessage) {
        this.owner = owner;
        this.chatMessage = chatMessage;
    }

    @Override
    public boolean onLongClick(View view) {
        owner.listener.onItemLongAction(13, this.chatMessage);
        // Returning true consumes the long press, so releasing does not also fire the click
        // listener.
        return true;
    }
}
