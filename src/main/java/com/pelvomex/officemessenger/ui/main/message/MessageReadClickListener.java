/*
 * Reports action 2 to the holder's listener, along with the message captured at bind time.
 * MessageHolder sets it on the bookmark layout, so it matches the bookmark button's action.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.message.MessageItem;

class MessageReadClickListener implements View.OnClickListener {
    final MessageHolder holder;
    final MessageItem message;

    MessageReadClickListener(MessageHolder holder, MessageItem message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        this.holder.listener.onItemAction(2, this.message);
    }
}
