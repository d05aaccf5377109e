/*
 * Acts on the OK button according to the current page, then always closes the share activity. On
 * page 0 it opens the message sender with the filtered member ids. On page 1 it uploads any shared
 * files into the chosen room and opens that room's chat.
 */
package com.pelvomex.officemessenger.ui.share;

import android.content.Intent;
import android.view.View;

import app.draft.ShareMode;

import com.pelvomex.officemessenger.projectlib.state.InputFileHolder;
import com.pelvomex.officemessenger.ui.main.chat.ActivityChat;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageSend;

import java.util.ArrayList;
import app.util.AppUtils;

class ShareOkClickListener implements View.OnClickListener {
    final ActivityShare activity;
    ShareOkClickListener(ActivityShare shareActivity){
        activity = shareActivity;
    }

    @Override
    public void onClick(View v) {
        // The original intent's extras are copied so the sender receives whatever content was
        // shared into this activity.
        if (activity.viewPager.getCurrentItem() == 0) {
            Intent intent = new Intent(activity, ActivityMessageSend.class);
            intent.putExtras(activity.getIntent());
            intent.putStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString(), activity.getSelectedMemberIds());
            activity.startActivity(intent);
        } else if (activity.viewPager.getCurrentItem() == 1) {
            // With no room chosen, nothing is sent, but the activity still finishes below.
            if (activity.selectedRoom != null) {
                if (activity.getIntent() != null) {
                    ArrayList<String> files = activity.getIntent().getStringArrayListExtra("Intent_Share_file");
                    if (files != null && files.size() > 0) {
                        for (int i = 0; i < files.size(); i++) {
                            String fileUri = files.get(i);
                            if (fileUri != null) {
                                // Each file gets its own random number, passed to the upload call
                                // with the file.
                                int nTemp = AppUtils.getRandomNumber();
                                // Content-scheme URIs are opened as streams and uploaded only if
                                // opening succeeds. Any other string is uploaded by path.
                                if (fileUri.startsWith("content")) {
                                    InputFileHolder file = com.pelvomex.officemessenger.projectlib.TextUtil.createFileFromUri(activity, fileUri);
                                    if (file.isOpened())
                                        activity.socketService.uploadChatStream(activity.selectedRoom.getRoomKey(),
                                                file.getStream(),
                                                file.getName(), file.getLength(), nTemp, null);
                                } else {
                                    activity.socketService.uploadChatFile(activity.selectedRoom.getRoomKey(), fileUri, nTemp, null);
                                }
                            }

                        }
                        // Removed before the extras are copied into the chat intent, so the chat
                        // screen does not get the file list again.
                        activity.getIntent().removeExtra("Intent_Share_file");
                    }
                }

                Intent roomIntent = new Intent(activity, ActivityChat.class);
                roomIntent.putExtras(activity.getIntent());
                roomIntent.putExtra("RoomKey", activity.selectedRoom.getRoomKey());
                roomIntent.putExtra("RoomType", activity.selectedRoom.getRoomType());
                activity.startActivity(roomIntent);
            }
        }

        // Runs in every branch, including page 1 with no room chosen.
        activity.finish();
    }
}
