/*
 * Opens the message-send screen for one message when a dialog button is tapped, first storing the
 * message details in SessionState as the current item.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageSend;

final class SendMessageClickListener implements DialogInterface.OnClickListener {

    final long messageKey;
    final long senderKey;
    final String messageText;
    final Activity activity;

    SendMessageClickListener(long messageKey, String messageText, long senderKey, Activity activity) {
        this.messageKey = messageKey;
        this.messageText = messageText;
        this.senderKey = senderKey;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The message key, text and sender key go into the FileView through its key, name and size
        // setters, so whatever reads the current item finds the sender key in the size field.
        FileView fileView = new FileView();
        fileView.setFileKey(messageKey);
        fileView.setFileName(messageText);
        fileView.setFileSize(senderKey);

        // The item is stored before startActivity, so it is already set when the send screen
        // starts.
        SessionState.setCurrentItem(fileView);
        Intent intent = new Intent(activity, ActivityMessageSend.class);
        intent.putExtra("MessageKey", messageKey);
        // MessageKey and Type 10 are the only extras; the message text and sender key reach the
        // screen only through SessionState.
        intent.putExtra("Type", 10);
        activity.startActivity(intent);
    }
}
