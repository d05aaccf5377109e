/*
 * Does the same as SendMessageClickListener: it packs the message key, text and sender key into a
 * FileView stored as the current SessionState item, then opens the message-send screen with
 * MessageKey and Type 10.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageSend;

final class SendMessageDuplicateClickListener implements DialogInterface.OnClickListener {

    final long messageKey;
    final long senderKey;
    final String messageText;
    final Activity activity;

    SendMessageDuplicateClickListener(long messageKey, String messageText, long senderKey, Activity activity) {
        this.messageKey = messageKey;
        this.messageText = messageText;
        this.senderKey = senderKey;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        FileView fileView = new FileView();
        fileView.setFileKey(messageKey);
        fileView.setFileName(messageText);
        // The sender key is stored through setFileSize, so readers of the current item find it in
        // the size field.
        fileView.setFileSize(senderKey);

        // The item is stored before startActivity, so it is already set when the send screen
        // starts.
        SessionState.setCurrentItem(fileView);
        Intent intent = new Intent(activity, ActivityMessageSend.class);
        intent.putExtra("MessageKey", messageKey);
        intent.putExtra("Type", 10);
        activity.startActivity(intent);
    }
}
