/*
 * Reports action 0 to the holder's OnItemActionListener, along with the message captured at bind
 * time. MessageHolder attaches this listener to the whole item layout.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.message.MessageItem;

class MessageItemClickListener implements View.OnClickListener {
    final MessageHolder holder;
    final MessageItem message;

    MessageItemClickListener(MessageHolder holder, MessageItem message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        this.holder.listener.onItemAction(0, this.message);
    }
}
