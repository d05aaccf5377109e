/*
 * Handles the action buttons on a chat or message notification. An inline reply is posted to the
 * server through NotificationSendTask, and a mark-as-read tap goes through NotificationReadTask.
 * Both tasks get the notification tag and id so they can cancel it when they finish.
 */
package com.pelvomex.officemessenger.fcm;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;


/**
 * [BroadcastReceiver] 알림창의 응답을 받아서 처리한다.
 */
public class MyFirebaseNotificationSendReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Does nothing on KitKat and earlier, since android.app.RemoteInput exists only from API
        // 20.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            return;

        if (intent == null || intent.getAction() == null) return;

        String action = intent.getAction();
        // An absent nID gives -1, which is still passed on to the task as the id to cancel.
        int notiid = intent.getIntExtra("nID", -1);
        String tag = intent.getStringExtra("TAG");

        if (action.equals("com.pelvomex.officemessenger.solution.ACTION_MESSAGE") || action.equals("com.pelvomex.officemessenger.solution.ACTION_CHAT")) {
            NotiSendInfo notiSend = (NotiSendInfo) intent.getSerializableExtra("NotiSend");

            Bundle reply = RemoteInput.getResultsFromIntent(intent);
            if (reply != null) {
                String message = "";
                // The RemoteInput result key matches the action for the type. Any other type
                // leaves the message empty, and the empty message is still sent.
                if (notiSend.getType().equals("Chat")) {
                    message = (String) reply.getCharSequence("com.pelvomex.officemessenger.solution.ACTION_CHAT");
                } else if (notiSend.getType().equals("Message")) {
                    message = (String) reply.getCharSequence("com.pelvomex.officemessenger.solution.ACTION_MESSAGE");
                }

                NotificationSendTask task = new NotificationSendTask(context, notiSend, message, tag, notiid);
                // Runs on the thread pool, so the request does not queue behind other AsyncTasks
                // on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (action.equals("com.pelvomex.officemessenger.solution.ACTION_MESSAGE_READ") || action.equals("com.pelvomex.officemessenger.solution.ACTION_CHAT_READ")) {
            NotiSendInfo notiSend = (NotiSendInfo) intent.getSerializableExtra("NotiSend");

            NotificationReadTask task = new NotificationReadTask(context, notiSend, tag, notiid);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
