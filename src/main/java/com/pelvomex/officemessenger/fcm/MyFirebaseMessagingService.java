/*
 * Checks that an incoming FCM data message belongs to the signed-in company and member, then turns
 * it into a local notification chosen by its PushType. Message (0), chat (1) and notice (2) pushes
 * each post their own notification through NotificationHelper and adjust the body. They then reach
 * one shared step that refreshes the notification bar with the adjusted body and sets the badge
 * count. Info pushes (3) set the badge and show their notification themselves, then return early.
 * Any other type is dropped, and a parse or helper failure is caught and only logged.
 */
package com.pelvomex.officemessenger.fcm;

import app.util.JsonReader;
import app.util.LogUtils;

import com.google.common.base.Strings;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.approval.ApprovalText;

import java.util.Map;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;

/**
 * Push 메시지의 Data 를 처리한다.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String tag = MyFirebaseMessagingService.class.getSimpleName();

    /** {@inheritDoc} */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> mapBody = message.getData();

        try {
            LogUtils.logDebug(mapBody.toString());

            // 데이터 메시지를 처리하기 전에 현재 사용자의 데이터가 맞는지 검사한다.
            long companyKey = Strings.isNullOrEmpty(mapBody.get("CompanyKey")) ? 0 : Long.parseLong(mapBody.get("CompanyKey"));
            // Missing keys count as 0, so a payload without CompanyKey or MemberKey is processed
            // only when the session key is also 0. A non-numeric value throws and is logged by the
            // catch below.
            long memberKey = Strings.isNullOrEmpty(mapBody.get("MemberKey")) ? 0 : Long.parseLong(mapBody.get("MemberKey"));

            // 관련없는 알림인 경우 처리하지 않는다.
            if (SessionState.getCompanyKey() != companyKey || SessionState.getMemberKey() != memberKey) {
                return;
            }

            String title = mapBody.get("Title");
            String body = mapBody.get("Body");
            // Badge has no empty check, so a missing or non-numeric value throws
            // NumberFormatException. The catch then skips every notification for this push.
            int badge = Integer.parseInt(mapBody.get("Badge"));
            long sendMemberKey = Strings.isNullOrEmpty(mapBody.get("SendMemberKey")) ? 0 : Long.parseLong(mapBody.get("SendMemberKey"));

            //0:쪽지 알림,1:채팅 알림,2:공지 알림,3:알림 알림
            int pushType = Strings.isNullOrEmpty(mapBody.get("PushType")) ? 0 : Integer.parseInt(mapBody.get("PushType"));

            // These defaults hold for fields that only some push types fill in. messageKey is the
            // id handed to showPushNotification at the end.
            long messageKey = 0;
            int messageType = 0;
            long roomKey = 0;
            long emoticonKey = 0;
            boolean hasAttachFile = false;
            long roomType = 0;

            AppUtils.isScreenOn();

            if (pushType == 1) {
                // roomKey 취득.
                if (!Strings.isNullOrEmpty(mapBody.get("RoomKey"))) {
                    roomKey = Long.parseLong(mapBody.get("RoomKey"));
                } else {
                    // A missing RoomKey is reported to the log upload, but processing goes on with
                    // roomKey 0.
                    TextUtil.uploadLogInBackground(String.format("Push RoomKey is Null (mapBody.toString() = %s)", mapBody.toString()));
                }
                // 노티바 갱신에는 roomKey 를 사용한다.
                messageKey = roomKey;

                emoticonKey = Strings.isNullOrEmpty(mapBody.get("EmoticonKey")) ? 0 : Long.parseLong(mapBody.get("EmoticonKey"));
                hasAttachFile = Strings.isNullOrEmpty(mapBody.get("AttachFile")) ? false : Boolean.parseBoolean(mapBody.get("AttachFile"));

                roomType = Strings.isNullOrEmpty(mapBody.get("RoomType")) ? 0 : Long.parseLong(mapBody.get("RoomType"));
                // Room type 2 replaces the sender's text with a fixed new-chat string before the
                // chat notification is built.
                if (roomType == 2) {
                    body = getString(R.string.NotiInfo_Chat_New);
                }

                // The chat notification gets the body before the prefix below is added. Only the
                // shared push notification sees the changed text.
                NotificationHelper.sendChatNotification(true, roomKey, sendMemberKey, title, body, emoticonKey, hasAttachFile, roomType);

                // body에서 이모티콘/첨부파일 여부에 따라 대분류 prefix 부여.
                if (roomType == 2) {
                    // The checks are ordered: room type 2 wins over an emoticon, and an emoticon
                    // wins over an attachment. The attachment case replaces the body instead of
                    // prefixing it.
                    body = getString(R.string.NotiInfo_Chat_New);
                } else if (emoticonKey > 0) {
                    body = getString(R.string.Notification_Emoticon) + body;
                } else if (hasAttachFile) {
                    body = getString(R.string.Notification_AttachFile);
                }
            } else if (pushType == 0) {
                // An absent MessageKey is read as 0 and reported, but the notification is still
                // shown.
                messageKey = Strings.isNullOrEmpty(mapBody.get("MessageKey")) ? 0 : Long.parseLong(mapBody.get("MessageKey"));
                if (Strings.isNullOrEmpty(mapBody.get("MessageKey"))) {
                    TextUtil.uploadLogInBackground(String.format("Push MessageKey is Null (mapBody.toString() = %s)", mapBody.toString()));
                }

                messageType = Strings.isNullOrEmpty(mapBody.get("MessageType")) ? 0 : Integer.parseInt(mapBody.get("MessageType"));
                hasAttachFile = Strings.isNullOrEmpty(mapBody.get("AttachFile")) ? false : Boolean.parseBoolean(mapBody.get("AttachFile"));

                // 전자결재 메시지인 경우 내용을 변경한다,
                if (messageType == ApprovalText.ApprovalStatus.UNAPPROVAL.value || messageType == ApprovalText.ApprovalStatus.APPROVALED.value || messageType == ApprovalText.ApprovalStatus.APPROVAL_REJECT.value) {
                    // Approval messages carry JSON in Body. It is parsed and rewritten into
                    // readable text by messageType before any notification uses it.
                    JsonReader jsonReader = new JsonReader();
                    jsonReader.parse(body);

                    body = ApprovalText.buildApprovalMessage(messageType, jsonReader);
                }

                // As with chat, this notification gets the body before the attachment prefix is
                // added.
                NotificationHelper.sendMessageNotification(true, sendMemberKey, messageKey, messageType, title, body, hasAttachFile);

                // body에서 첨부파일 여부에 따라 대분류 prefix 부여.
                if (hasAttachFile) {
                    body = getString(R.string.Notification_AttachFile) + body;
                }
            } else if (pushType == 2) {
                // For a notice, the notice key becomes messageKey and only the title goes to the
                // notice notification. The body still reaches the shared step unchanged.
                messageKey = Strings.isNullOrEmpty(mapBody.get("NoticeKey")) ? 0 : Long.parseLong(mapBody.get("NoticeKey"));

                NotificationHelper.sendNoticeNotification(true, messageKey, title);
            } else if (pushType == 3) {
                String pushInfo = mapBody.get("PushInfo");
                String key = mapBody.get("Key");
                // An empty Key keeps messageKey at 0.
                messageKey = Strings.isNullOrEmpty(key) ? messageKey : Long.parseLong(key);

                NotificationHelper.updateBadgeCount(badge);
                NotificationHelper.showInfoNotification(pushInfo, messageKey);

                // Info pushes return here, so they skip showPushNotification and the shared badge
                // update below.
                return;
            } else {
                // Unknown PushType values are ignored entirely, including the badge count.
                return;
            }

            // 노티바 갱신.
            NotificationHelper.showPushNotification(getApplicationContext(), mapBody, companyKey, sendMemberKey, title, body, badge, pushType, messageKey);

            // The badge is set after the notification bar is refreshed, using the Badge value
            // parsed at the top.
            NotificationHelper.updateBadgeCount(badge);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // The superclass call runs on every path that reaches the end, including a caught
        // exception. It does not run after the early returns above.
        super.onMessageReceived(message);
    }
}
