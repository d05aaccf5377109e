/*
 * Row contract: getView returns the row view, bind fills it from a MessageItem, and
 * OnItemActionListener receives numbered actions.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.message.MessageItem;

interface MessageItemView {
    public View getView();
    public void bind(MessageItem message, boolean showSender);

    interface OnItemActionListener {
        public void onItemAction(int type, MessageItem message);
    }
}
