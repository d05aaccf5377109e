package com.pelvomex.officemessenger.socket;

import app.net.Connection;
import app.util.JsonReader;
import app.util.JsonWriter;
import com.pelvomex.officemessenger.projectlib.AppUtils;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageClosedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent2;
import com.pelvomex.officemessenger.projectlib.event.RoomIdEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomUpdatedEvent;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.message.Message2;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDepartment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationSelection;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.projectlib.state.VersionData;
import com.pelvomex.officemessenger.ui.approval.ApprovalMessages;
import com.pelvomex.officemessenger.ui.approval.ApprovalMessages.ApprovalStatus;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Handles pushes that arrive over the connection. Each apply/remove method writes to
 * MessengerDatabase first and touches the SessionState caches and posts EventBus events only after
 * that write succeeds. The file-listing and recent-item steps in applyMessage are the exception.
 */
class MessengerSocketClient implements Runnable, Connection.Listener {
    private static final int TAG_INIT = 1;

    private final String className = MessengerSocketClient.class.getName();
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Versions announced by the server in pushes. localVersion holds the versions already applied
     * here and is what this client sends back in requests.
     */
    private final VersionData pendingState = new VersionData();
    private final VersionData localVersion = new VersionData();
    private final ArrayList<Long> pendingKeys = new ArrayList<>();
    private final ArrayList<Long> chatKeys = new ArrayList<>();

    private boolean running = false;

    private long lastSyncTime = 0;


    /**
     * Stores an incoming message with its attached files, updates the cached
     * message lists, notifies listeners and shows a notification.
     */
    private void applyMessage(JsonReader msgJson) {
        long id = msgJson.getLong("MessageKey");
        long roomId = msgJson.getLong("MemberKey");
        String text = msgJson.getString("Contents");
        long sendDate = msgJson.getLong("SendDate");
        // isGroup is true whenever the message carries a Files array, even an empty one. It gates
        // the file loop and sets the urgent flag and the notification's last argument.
        boolean isGroup = !msgJson.isNull("Files");
        boolean isFileMsg = msgJson.getBoolean("Compress");
        int unreadCount = msgJson.getInt("Unread");
        int messageType = msgJson.getInt("Type");
        boolean isApprovalPending = msgJson.getBoolean("Important");

        // The unread count is stored before any validation or database write, so it changes even
        // when the save below fails.
        SessionState.setGroupCount(unreadCount);

        ArrayList<Long> mentionMemberIds = new ArrayList<>();
        JsonReader mentionArr = msgJson.getArray("ReceiveMembers");
        for (int i = 0; i < mentionArr.arrayLength(); i++) {
            mentionMemberIds.add(mentionArr.getArrayLong(i));
        }
        ArrayList<Long> participantIds = new ArrayList<>();
        JsonReader participantArr = msgJson.getArray("ReferMembers");
        for (int i = 0; i < participantArr.arrayLength(); i++) {
            participantIds.add(participantArr.getArrayLong(i));
        }
        ArrayList<Long> readMemberIds = new ArrayList<>();
        JsonReader readMemberArr = msgJson.getArray("HiddenReferMembers");
        for (int i = 0; i < readMemberArr.arrayLength(); i++) {
            readMemberIds.add(readMemberArr.getArrayLong(i));
        }

        // Approval messages arrive as compressed JSON. If it parses, the rendered approval text is
        // compressed again so later steps can decompress it like any other message.
        if (messageType == ApprovalStatus.UNAPPROVAL.value
                || messageType == ApprovalStatus.APPROVALED.value
                || messageType == ApprovalStatus.APPROVAL_REJECT.value) {
            JsonReader tmpJson = new JsonReader();
            text = AppUtils.decompressBase64(text);
            if (tmpJson.parse(text)) {
                text = AppUtils.compressBase64(ApprovalMessages.buildApprovalMessage(messageType, tmpJson));
            }
        }

        OrganizationDepartment groupDetail = new OrganizationDepartment();
        groupDetail.setKey(id);
        groupDetail.setGroupKey(roomId);
        groupDetail.setName(text);
        groupDetail.setExpanded(isGroup);
        groupDetail.setSortOrder(sendDate);
        groupDetail.setMembers(mentionMemberIds);
        groupDetail.setChildren(participantIds);
        groupDetail.setParents(readMemberIds);
        groupDetail.setVisible(isFileMsg);
        groupDetail.setLevel(messageType);
        groupDetail.setSelected(isApprovalPending);

        ArrayList<OrganizationMemberDetail> fileDetails = new ArrayList<>();
        if (isGroup) {
            JsonReader groupArr = msgJson.getArray("Files");
            for (int i = 0; i < groupArr.arrayLength(); i++) {
                JsonReader groupObj = groupArr.getArrayObject(i);
                OrganizationMemberDetail groupMemberDetail = new OrganizationMemberDetail();
                long groupRoomId = groupObj.getLong("FileKey");
                long groupRoomKey = groupObj.getLong("PFileKey");
                String groupRoomName = groupObj.getString("FileName");
                String groupRoomImage = groupObj.getString("FilePath");
                long groupRoomRankKey = groupObj.getLong("FileSize");
                String groupRoomRankName = groupObj.getString("Extension");
                long groupRoomSortOrder = groupObj.getLong("SendDate");
                boolean groupRoomVisible = groupObj.getBoolean("IsFile");

                // Entity fields are reused, not literal. RankKey links the file to its message id,
                // SortOrder holds the file size, Name the extension and Sequence the file's send
                // date.
                groupMemberDetail.setKey(groupRoomId);
                groupMemberDetail.setParentKey(groupRoomKey);
                groupMemberDetail.setGroupKey(roomId);
                groupMemberDetail.setTitle("Message");
                groupMemberDetail.setRankKey(id);
                groupMemberDetail.setSubtitle(groupRoomName);
                groupMemberDetail.setDescription(groupRoomImage);
                groupMemberDetail.setSortOrder(groupRoomRankKey);
                groupMemberDetail.setName(groupRoomRankName);
                groupMemberDetail.setSequence(groupRoomSortOrder);
                groupMemberDetail.setEnabled(groupRoomVisible);
                fileDetails.add(groupMemberDetail);

                // Entries not flagged as files each send a 7001 request for that FileKey, starting
                // at CurrentKey 0 with at most 100 items. This is sent before the message is
                // saved, so it goes out even if the save fails.
                if (!groupRoomVisible) {
                    JsonWriter profileReq = new JsonWriter();
                    profileReq.put("CompanyKey", SessionState.getSessionId());
                    profileReq.put("MemberKey", SessionState.getSyncTime());
                    profileReq.put("FileKey", groupRoomId);
                    profileReq.put("CurrentKey", 0);
                    profileReq.put("Count", 100);
                    sendPacket(7001, profileReq.toJsonString());
                }

                // Each file is prepended to the recent items, so the last file in the array ends
                // up first. Nothing is deduplicated or trimmed here.
                if (SessionState.isLoggedIn()) {
                    FileView fileView = new FileView();
                    fileView.setMemberKey(roomId);
                    fileView.setFileKey(groupRoomId);
                    fileView.setParentFileKey(groupRoomKey);
                    fileView.setFileName(groupRoomName);
                    fileView.setFileSize(groupRoomRankKey);
                    fileView.setExtension(groupRoomRankName);
                    fileView.setFilePath(groupRoomImage);
                    // SendDate arrives in seconds and is stored in milliseconds, for example
                    // 1700000000 becomes 1700000000000.
                    fileView.setSendDate(sendDate * 1000L);
                    fileView.setFile(groupRoomVisible);

                    ArrayList<FileView> recentItems = new ArrayList<>();
                    recentItems.add(fileView);
                    recentItems.addAll(SessionState.getRecentItems());
                    SessionState.setRecentItems(recentItems);
                }
            }
        }

        // A failed save stops here, so the message lists, events and notification are skipped. The
        // recent items and file requests above have already been applied.
        if (!MessengerDatabase.saveMessage(groupDetail, fileDetails)) {
            return;
        }

        // A row with unreadCount 1 marks a date header, and real messages use 0. The removal code
        // relies on this marker to find headers.
        Message2 dateMsg = new Message2();
        ArrayList<Message2> msgList = new ArrayList<>();
        long sendDateMillis2 = sendDate * 1000L;
        dateMsg.setSendDate(sendDateMillis2);
        dateMsg.setUnreadCount(1);
        msgList.add(dateMsg);

        Message2 realMsg = new Message2();
        realMsg.setKey(id);
        realMsg.setRoomKey(roomId);
        realMsg.setUrgent(isGroup);
        realMsg.setPinned(false);
        realMsg.setSendDate(sendDateMillis2);
        realMsg.setImportant(false);
        realMsg.setUnreadCount(0);
        realMsg.setDeleted(isApprovalPending);

        if (isFileMsg) {
            // Line breaks are turned into newlines before stripHtml runs, so they survive the
            // stripping. Both cases of the tag are handled, but mixed case such as "<Br>" is not.
            String content = AppUtils.decompressBase64(text).replaceAll("<br>", "\n").replaceAll("<BR>", "\n");
            realMsg.setContent(AppUtils.stripHtml(content).trim());
            realMsg.setText(AppUtils.stripHtml(content).trim());
        } else {
            text = text.replaceAll("<br>", "\n").replaceAll("<BR>", "\n");
            realMsg.setContent(AppUtils.stripHtml(text).trim());
            realMsg.setText(AppUtils.stripHtml(text).trim());
        }
        msgList.add(realMsg);

        ArrayList<Message2> copyFavorite = new ArrayList<>(SessionState.getFavoriteContacts());
        // msgList always holds two rows at this point, so only an empty cached list skips the
        // check.
        boolean canRemove = (msgList.size() != 0 && copyFavorite.size() != 0);
        if (canRemove) {
            // drop the existing date header when it is for the same date as the new one
            String date1 = ChatTextHelper.formatDate(msgList.get(msgList.size() - 1).getSendDate());
            String date2 = ChatTextHelper.formatDate(copyFavorite.get(0).getSendDate());
            // This compares the new message's date with the old list head, which is a header.
            // Example: both on the same day, so the old header goes and one header leads the
            // merged list.
            if (date2.equals(date1)) {
                copyFavorite.remove(0);
            }
        }

        // The new header and message go in front, keeping the newest first.
        msgList.addAll(copyFavorite);
        SessionState.setFavoriteContacts(msgList);

        EventBus.getDefault().post(new MessageListChangedEvent(1L));
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new RefreshEvent2());

        String htmlDecoded = AppUtils.decompressBase64(text);
        String showText = AppUtils.stripHtml(htmlDecoded);
        NotificationHelper.showMessageNotification(false, roomId, messageType, OrganizationCache.getDepartmentName(roomId), showText, isGroup);
    }

    /**
     * Stores a room with its members and chat log entries, then updates
     * the room list version and notifies listeners.
     */
    private void applyRoom(JsonReader roomJson) {
        int tag = roomJson.getInt("Tag");
        long orgKey = roomJson.getLong("MemberKey");
        long roomKey = roomJson.getLong("RoomKey");
        int roomType = roomJson.getInt("RoomType");
        boolean visible = roomJson.getBoolean("IsGroup");
        boolean enabled = roomJson.getBoolean("Noti");
        long targetKey = roomJson.getLong("CreateDate");
        int count = roomJson.getInt("Unread");
        long roomListVersion = roomJson.getLong("RoomListVersion");

        JsonReader chatArray = roomJson.getArray("Chat");
        JsonReader memberArray = roomJson.getArray("RoomMember");

        // Fields are reused. Selected holds IsGroup, Enabled holds Noti and TargetKey holds
        // CreateDate.
        OrganizationSelection groupDetail = new OrganizationSelection();
        groupDetail.setKey(roomKey);
        groupDetail.setType(roomType);
        groupDetail.setSelected(visible);
        groupDetail.setEnabled(enabled);
        groupDetail.setTargetKey(targetKey);
        groupDetail.setCount(count);
        groupDetail.setExpanded(true);

        ArrayList<OrganizationDetail> chats = new ArrayList<>();
        for (int i = 0; i < chatArray.arrayLength(); i++) {
            JsonReader chatJson = chatArray.getArrayObject(i);
            long chatKey = chatJson.getLong("ChatKey");
            int logType = chatJson.getInt("LogType");
            long sendDate = chatJson.getLong("SendDate");

            OrganizationDetail chatGroupDetail = new OrganizationDetail();
            chatGroupDetail.setKey(chatKey);
            chatGroupDetail.setGroupKey(roomKey);
            chatGroupDetail.setRankKey(orgKey);
            chatGroupDetail.setPosition(logType);
            // ParentKey holds the chat entry's send date.
            chatGroupDetail.setParentKey(sendDate);
            chats.add(chatGroupDetail);
        }

        ArrayList<TransferProgress> memberRankDetails = new ArrayList<>();
        for (int i = 0; i < memberArray.arrayLength(); i++) {
            JsonReader memberJson = memberArray.getArrayObject(i);
            long memberKey = memberJson.getLong("RoomMemberKey");
            long jobKey = memberJson.getLong("MemberKey");
            long rankKey = memberJson.getLong("FirstChatKey");
            long sortBy = memberJson.getLong("LastChatKey");
            boolean visible2 = memberJson.getBoolean("InMember");

            // TransferProgress fields carry member data. FileSize holds RoomMemberKey, BytesDone
            // holds MemberKey, BytesLeft holds the room key, BytesTotal and ChunkSize hold the
            // first and last chat keys, and Completed holds InMember.
            TransferProgress memberDetail = new TransferProgress();
            memberDetail.setFileSize(memberKey);
            memberDetail.setBytesDone(jobKey);
            memberDetail.setBytesLeft(roomKey);
            memberDetail.setBytesTotal(rankKey);
            memberDetail.setChunkSize(sortBy);
            memberDetail.setCompleted(visible2);
            memberRankDetails.add(memberDetail);
        }

        if (!MessengerDatabase.replaceRoomWithMembersAndChats(groupDetail, memberRankDetails, chats)) {
            return;
        }

        // The version is recorded in the database and in memory only after the room write
        // succeeds, so both match what was stored.
        MessengerDatabase.setRoomListVersion(roomListVersion);
        localVersion.roomListVersion = roomListVersion;

        EventBus.getDefault().post(new RoomUpdatedEvent(tag, roomKey, roomType));
        EventBus.getDefault().post(new RoomIdEvent(roomKey));
    }

    /**
     * Deletes one received message and removes it from the cached message
     * lists, then notifies listeners.
     */
    private void removeMessage(JsonReader jsonObject) {
        long id = jsonObject.getLong("MessageKey");
        jsonObject.getLong("MessageReceiveDeleteVersion");

        boolean isFile = jsonObject.getBoolean("AttachFile");

        boolean result = MessengerDatabase.deleteMessage(id);
        if (!result) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        ArrayList<Message2> copyFavorite = new ArrayList<>(SessionState.getFavoriteContacts());
        if (copyFavorite.size() > 0) {
            int pos = 0;
            // This is a linear scan by key. pos equal to size means the id is not cached, and then
            // neither branch removes anything.
            while (pos < copyFavorite.size() && id != copyFavorite.get(pos).getKey()) {
                pos++;
            }

            // A message's header is dropped with it when no other message remains under that
            // header. For the last row, that means the row before it is a header. In the middle,
            // the rows on both sides must be headers. Example: deleting M2 from [H1, M1, H2, M2]
            // leaves [H1, M1]. Deleting M1 instead leaves [H2, M2].
            if (pos == copyFavorite.size() - 1) {
                if (copyFavorite.get(pos - 1).getUnreadCount() == 1) {
                    copyFavorite.remove(pos);
                    // pos is removed first so that pos - 1 still points at the header when it is
                    // removed.
                    copyFavorite.remove(pos - 1);
                } else {
                    copyFavorite.remove(pos);
                }
            } else if (pos != copyFavorite.size()) {
                if (copyFavorite.get(pos - 1).getUnreadCount() == 1 && copyFavorite.get(pos + 1).getUnreadCount() == 1) {
                    copyFavorite.remove(pos);
                    copyFavorite.remove(pos - 1);
                } else {
                    copyFavorite.remove(pos);
                }
            }

            // The copy is written back even when the id was not found.
            SessionState.setFavoriteContacts(copyFavorite);
        }

        ArrayList<Message2> copyRecent = new ArrayList<>(SessionState.getRecentContacts());
        if (copyRecent.size() > 0) {
            int pos = 0;
            while (pos < copyRecent.size() && id != copyRecent.get(pos).getKey()) {
                pos++;
            }

            if (pos == copyRecent.size() - 1) {
                if (copyRecent.get(pos - 1).getUnreadCount() == 1) {
                    copyRecent.remove(pos);
                    copyRecent.remove(pos - 1);
                } else {
                    copyRecent.remove(pos);
                }
            } else if (pos != copyRecent.size()) {
                if (copyRecent.get(pos - 1).getUnreadCount() == 1 && copyRecent.get(pos + 1).getUnreadCount() == 1) {
                    copyRecent.remove(pos);
                    copyRecent.remove(pos - 1);
                } else {
                    copyRecent.remove(pos);
                }
            }

            SessionState.setRecentContacts(copyRecent);
        }

        // File lists are refetched only when a pending state exists and the deleted message had an
        // attachment.
        if (SessionState.hasPending()) {
            if (isFile) {
                requestFileList();
                requestFileListLatest();
            }
        }

        EventBus.getDefault().post(new MessageListChangedEvent(1L));
        EventBus.getDefault().post(new MessageClosedEvent());
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new RefreshEvent2());
    }

    /**
     * Process a version-update push from the server.
     * Dispatch to targeted sync requests based on the "Type" field.
     */
    private void applyVersionUpdate(JsonReader jsonObject) {
        // Types that are not listed here are ignored.
        String type = jsonObject.getString("Type");
        if ("Organization".equals(type)) {
            pendingState.groupVersion = jsonObject.getLong("OrganizationGroupVersion");
            pendingState.memberVersion = jsonObject.getLong("OrganizationMemberVersion");
            pendingState.rankVersion = jsonObject.getLong("OrganizationRankVersion");
            pendingState.roleVersion = jsonObject.getLong("OrganizationRoleVersion");
            pendingState.relationVersion = jsonObject.getLong("OrganizationRelationVersion");
            // All five organization versions are staged before the sync starts, so the sync sees a
            // complete set.
            syncOrganization(TAG_INIT);
        } else if ("MemberProfileImage".equals(type)) {
            JsonWriter body = new JsonWriter();
            body.put("CompanyKey", SessionState.getSessionId());
            body.put("MemberKey", SessionState.getSyncTime());
            body.put("MemberProfileImageVersion", localVersion.memberProfileImageVersion);
            body.put("Count", 100);
            body.put("Tag", TAG_INIT);
            sendPacket(2200, body.toJsonString());
        } else if ("RoomProfileImage".equals(type)) {
            JsonWriter body = new JsonWriter();
            body.put("CompanyKey", SessionState.getSessionId());
            body.put("MemberKey", SessionState.getSyncTime());
            body.put("RoomProfileImageVersion", localVersion.roomProfileImageVersion);
            body.put("Count", 100);
            body.put("Tag", TAG_INIT);
            sendPacket(3003, body.toJsonString());
        } else if ("MemberPolicy".equals(type)) {
            JsonWriter body = new JsonWriter();
            body.put("CompanyKey", SessionState.getSessionId());
            body.put("MemberKey", SessionState.getSyncTime());
            body.put("Tag", TAG_INIT);
            sendPacket(2201, body.toJsonString());
        } else if ("MyList".equals(type)) {
            JsonWriter body = new JsonWriter();
            body.put("CompanyKey", SessionState.getSessionId());
            body.put("MemberKey", SessionState.getSyncTime());
            body.put("Type", "MyList");
            body.put("MyListVersion", localVersion.myListVersion);
            body.put("Count", 100);
            body.put("Tag", TAG_INIT);
            sendPacket(2100, body.toJsonString());
        } else if ("FileDeleteVersion".equals(type)) {
            pendingState.fileDeleteVersion = jsonObject.getLong("FileDeleteVersion");
            // The same value is stored both as the database file-delete version and through
            // SessionState.setMaxFileSize.
            MessengerDatabase.setFileDeleteVersion(Long.valueOf(pendingState.fileDeleteVersion));
            SessionState.setMaxFileSize(pendingState.fileDeleteVersion);
        } else if ("NoticePopupVersion".equals(type)) {
            pendingState.noticePopupVersion = jsonObject.getLong("NoticePopupVersion");
            // The local value is reloaded from SessionState before comparing. A version that is
            // equal or older triggers no sync.
            localVersion.noticePopupVersion = SessionState.getCacheExpiry();
            if (pendingState.noticePopupVersion > localVersion.noticePopupVersion) {
                syncNoticePopup(TAG_INIT);
            }
        }
    }

    /**
     * Bulk-delete messages: remove from DB, clean up favorites/recents
     * UI lists, then notify listeners.
     */
    private void removeMessages(JsonReader msgJson) {
        JsonReader deleteArr = msgJson.getArray("Delete");
        int unreadCount = msgJson.getInt("Unread");
        SessionState.setGroupCount(unreadCount);

        // Both lists are copied once, so each deletion in the loop applies to the result of the
        // previous one. The same list is written back after every match.
        ArrayList<Message2> copyFavorite = new ArrayList<>(SessionState.getFavoriteContacts());

        ArrayList<Message2> copyRecent = new ArrayList<>(SessionState.getRecentContacts());

        for (int i=0; i < deleteArr.arrayLength(); i++)
        {
            JsonReader jsonMsg = deleteArr.getArrayObject(i);
            long id = jsonMsg.getLong("MessageKey");
            boolean result = MessengerDatabase.deleteMessage(id);

            // A failed delete skips only that message and posts no FailEvent, unlike
            // removeMessage.
            if (!result) {
                continue;
            }

            if (copyFavorite.size() > 0) {
                int pos = 0;
                while (pos < copyFavorite.size() && id != copyFavorite.get(pos).getKey()) {
                    pos++;
                }

                if (pos == copyFavorite.size() - 1) {
                    if (copyFavorite.get(pos - 1).getUnreadCount() == 1) {
                        copyFavorite.remove(pos);
                        copyFavorite.remove(pos - 1);
                    } else {
                        copyFavorite.remove(pos);
                    }
                } else if (pos != copyFavorite.size()) {
                    if (copyFavorite.get(pos - 1).getUnreadCount() == 1 && copyFavorite.get(pos + 1).getUnreadCount() == 1) {
                        copyFavorite.remove(pos);
                        copyFavorite.remove(pos - 1);
                    } else {
                        copyFavorite.remove(pos);
                    }
                }

                SessionState.setFavoriteContacts(copyFavorite);
            }

            if (copyRecent.size() > 0) {
                int pos = 0;
                while (pos < copyRecent.size() && id != copyRecent.get(pos).getKey()) {
                    pos++;
                }

                if (pos == copyRecent.size() - 1) {
                    if (copyRecent.get(pos - 1).getUnreadCount() == 1) {
                        copyRecent.remove(pos);
                        copyRecent.remove(pos - 1);
                    } else {
                        copyRecent.remove(pos);
                    }
                } else if (pos != copyRecent.size()) {
                    if (copyRecent.get(pos - 1).getUnreadCount() == 1 && copyRecent.get(pos + 1).getUnreadCount() == 1) {
                        copyRecent.remove(pos);
                        copyRecent.remove(pos - 1);
                    } else {
                        copyRecent.remove(pos);
                    }
                }

                SessionState.setRecentContacts(copyRecent);
            }
        }

        // Unlike removeMessage, this refetches file lists without checking whether any deleted
        // message had an attachment.
        if (SessionState.hasPending()) {
            requestFileList();
            requestFileListLatest();
        }

        EventBus.getDefault().post(new MessageListChangedEvent(1L));
        EventBus.getDefault().post(new MessageClosedEvent());
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new RefreshEvent2());
    }
}
