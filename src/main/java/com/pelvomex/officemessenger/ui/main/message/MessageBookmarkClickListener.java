/*
 * When the bookmark button is tapped, reports action 2 to the holder's OnItemActionListener, along
 * with the message captured at bind time.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.message.MessageItem;

class MessageBookmarkClickListener implements View.OnClickListener {
    final MessageHolder holder;
    final MessageItem message;

    MessageBookmarkClickListener(MessageHolder holder, MessageItem message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        this.holder.listener.onItemAction(2, this.message);
    }
}
