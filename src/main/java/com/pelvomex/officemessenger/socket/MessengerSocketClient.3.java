package com.pelvomex.officemessenger.socket;

import com.pelvomex.officemessenger.projectlib.AppUtils;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.message.Message2;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDepartment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.state.VersionData;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.LastMessagesEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent;
import com.pelvomex.officemessenger.ui.approval.ApprovalText;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import app.util.JsonReader;
import app.util.JsonWriter;
import app.util.LogUtils;
import app.net.Connection;

/**
 * Parses server replies into MessengerDatabase and SessionState and reports each change through
 * EventBus. pendingState holds the server's versions and localVersion holds what the database had.
 */
class MessengerSocketClient implements Runnable, Connection.Listener {

    private final String className = MessengerSocketClient.class.getName();
    private final CountDownLatch readyLatch = new CountDownLatch(1);


    /**
     * Refilled on every compareVersions call. The server reply carries no sync flags or max keys,
     * so those are forced to false and 0 here.
     */
    private final VersionData pendingState = new VersionData();
    private final VersionData localVersion = new VersionData();
    private final ArrayList<Long> pendingKeys = new ArrayList<Long>();
    private final ArrayList<Long> chatKeys = new ArrayList<Long>();

    // Reads the server's versions, clears local data older than the server's reset/min versions,
    // loads the local versions and starts the organization sync.
    private void compareVersions(JsonReader json) {

        pendingState.groupVersion = json.getLong("OrganizationGroupVersion");
        pendingState.memberVersion = json.getLong("OrganizationMemberVersion");
        pendingState.rankVersion = json.getLong("OrganizationRankVersion");
        pendingState.roleVersion = json.getLong("OrganizationRoleVersion");
        pendingState.relationVersion = json.getLong("OrganizationRelationVersion");

        pendingState.myListVersion = json.getLong("MyListVersion");
        pendingState.memberProfileImageVersion = json.getLong("MemberProfileImageVersion");

        pendingState.roomListVersion = json.getLong("RoomListVersion");
        pendingState.roomMemberVersion = json.getLong("RoomMemberVersion");
        pendingState.unreadSync = false;

        pendingState.roomProfileImageVersion = json.getLong("RoomProfileImageVersion");
        pendingState.chatSync = false;
        pendingState.chatMaxKey = 0;
        pendingState.chatDeleteVersion = json.getLong("ChatDeleteVersion");
        pendingState.chatPreviewVersion = json.getLong("ChatPreviewVersion");

        pendingState.messageSync = false;
        pendingState.messageMaxKey = 0;
        pendingState.messageReadVersion = json.getLong("MessageReadVersion");
        pendingState.messageDeleteVersion = json.getLong("MessageDeleteVersion");
        pendingState.messageReceiveDeleteVersion = json.getLong("MessageReceiveDeleteVersion");
        pendingState.noteVersion = json.getLong("NoteVersion");
        pendingState.noticeVersion = json.getLong("NoticeVersion");

        pendingState.noticeReadVersion = json.getLong("NoticeReadVersion");
        pendingState.fileSync = false;
        pendingState.fileMaxKey = 0;
        pendingState.fileDeleteVersion = json.getLong("FileDeleteVersion");

        pendingState.noticePopupVersion = json.getLong("NoticePopupVersion");

        pendingState.messageMinVersion = json.getLong("MessageMinVersion");
        pendingState.chatMinVersion = json.getLong("ChatMinVersion");
        pendingState.resetVersion = json.getLong("ResetVersion");

        // The reset check runs before any other local version is read, so every read below sees
        // the rebuilt tables.
        localVersion.resetVersion = MessengerDatabase.getResetVersion();
        // Only a strictly newer server reset version clears data. Example: server 5, local 3
        // rebuilds and stores 5. On the next reply, 5 > 5 is false and nothing is cleared.
        if (pendingState.resetVersion > localVersion.resetVersion) {
            LogUtils.logDebug("clear all databases ");
            MessengerDatabase.rebuildInfoTable();

            // Both the database and the in-memory copy are updated, so a repeated reply with the
            // same reset version does not clear data again.
            MessengerDatabase.setResetVersion(pendingState.resetVersion);
            localVersion.resetVersion = pendingState.resetVersion;
        }

        localVersion.messageMinVersion = MessengerDatabase.getMessageMinVersion();
        localVersion.chatMinVersion = MessengerDatabase.getChatMinVersion();

        /* for debug */
        LogUtils.logDebug("m_stServerVersion ::" + pendingState.toString());
        LogUtils.logDebug("m_stLocalVersion ::" + pendingState.toString());

        // Messages older than the server minimum are deleted only when that minimum has advanced.
        // Example: server 120, local 100 deletes before 120 and stores 120. An equal or lower
        // server value leaves the data alone.
        if (pendingState.messageMinVersion > localVersion.messageMinVersion) {
            LogUtils.logDebug("clear Message ");
            MessengerDatabase.deleteMessagesBefore(pendingState.messageMinVersion);
            MessengerDatabase.setMessageMinVersion(pendingState.messageMinVersion);
            localVersion.messageMinVersion = pendingState.messageMinVersion;
        }
        // Same rule as for messages, applied to chats.
        if (pendingState.chatMinVersion > localVersion.chatMinVersion) {
            LogUtils.logDebug("clear chat ");
            MessengerDatabase.deleteChatsBefore(pendingState.chatMinVersion);
            MessengerDatabase.setChatMinVersion(pendingState.chatMinVersion);
            localVersion.chatMinVersion = pendingState.chatMinVersion;
        }

        // Read only after the reset and minimum clean-ups above, so these values match the
        // remaining data.
        localVersion.groupVersion = MessengerDatabase.getOrganizationGroupVersion();
        localVersion.memberVersion = MessengerDatabase.getOrganizationMemberVersion();
        localVersion.rankVersion = MessengerDatabase.getOrganizationRankVersion();
        localVersion.roleVersion = MessengerDatabase.getOrganizationRoleVersion();
        localVersion.relationVersion = MessengerDatabase.getOrganizationRelationVersion();

        localVersion.myListVersion = MessengerDatabase.getMyListVersion();
        localVersion.memberProfileImageVersion = MessengerDatabase.getMemberProfileImageVersion();
        localVersion.roomListVersion = MessengerDatabase.getRoomListVersion();
        localVersion.roomMemberVersion = MessengerDatabase.getRoomMemberVersion();
        localVersion.unreadSync = false;

        localVersion.roomProfileImageVersion = MessengerDatabase.getRoomProfileImageVersion();
        localVersion.chatSync = false;
        // Unlike the server side, which is zeroed, the local max keys come from the stored data.
        localVersion.chatMaxKey = MessengerDatabase.getMaxChatKey();
        localVersion.chatDeleteVersion = MessengerDatabase.getChatDeleteVersion();
        localVersion.chatPreviewVersion = MessengerDatabase.getChatPreviewVersion();

        localVersion.messageSync = false;
        localVersion.messageMaxKey = MessengerDatabase.getLastMessageKey();
        localVersion.messageReadVersion = MessengerDatabase.getMessageReadVersion();
        localVersion.messageDeleteVersion = MessengerDatabase.getMessageDeleteVersion();
        localVersion.messageReceiveDeleteVersion = MessengerDatabase.getMessageReceiveDeleteVersion();
        localVersion.noteVersion = MessengerDatabase.getNoteVersion();
        localVersion.noticeVersion = MessengerDatabase.getNoticeVersion();
        localVersion.noticeReadVersion = MessengerDatabase.getNoticeReadVersion();
        localVersion.fileSync = false;
        localVersion.fileMaxKey = MessengerDatabase.getMaxFileKey();
        localVersion.noticePopupVersion = SessionState.getCacheExpiry();

        // Unlike the checks above, this server value is written without comparing it to a local
        // one.
        MessengerDatabase.setFileDeleteVersion(pendingState.fileDeleteVersion);
        SessionState.setMaxFileSize(pendingState.fileDeleteVersion);

        // Runs last, once every local version is loaded.
        syncOrganization(0);
    }

    /**
     * Deletes the listed message keys, records CurrentVersion, then starts the message sync. If
     * deletion fails, FailEvent(false) is posted and the stored version stays old.
     */
    private void handleDeletedMessages(JsonReader json) {

        long version = json.getLong("CurrentVersion");
        json.getLong("LastVersion");

        JsonReader list = json.getArray("Delete");
        ArrayList<Long> keys = new ArrayList<Long>();
        // An empty Delete array yields an empty key list, which is still passed to
        // deleteMessages2.
        for (int i = 0; i < list.arrayLength(); i++) {
            keys.add(list.getArrayLong(i));
        }

        if (!MessengerDatabase.deleteMessages2(keys)) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        // Written only after the delete succeeded. A failed delete therefore leaves the old
        // version in place for the next comparison.
        MessengerDatabase.setMessageReceiveDeleteVersion(version);

        localVersion.messageReceiveDeleteVersion = version;

        requestMessageSync(0);
    }

    /**
     * Builds a page in which separator entries (send date only, unread count 1) precede message
     * entries (unread count 0). "Low" appends the page to the recent contacts. Any other type
     * replaces them.
     */
    private void handleMessageList(JsonReader json) {

        int reserveCount = json.getInt("MessageReserveCount");
        String filter = json.getString("Filter");
        String direction = json.getString("Type");
        long lastKey = json.getLong("LastKey");

        JsonReader array = json.getArray("List");
        int unread = json.getInt("Unread");
        SessionState.setGroupCount(unread);

        ArrayList<Message2> list = new ArrayList<Message2>();
        // An empty "Last" page clears the list and still posts 1. Other empty pages post 0 further
        // down and leave the list unchanged.
        if (array.arrayLength() == 0 && direction.equals("Last")) {
            SessionState.setRecentContacts(list);
            EventBus.getDefault().post(new MessageListChangedEvent(1));
            return;
        }

        long lastTime = 0;
        boolean dateCheck = true;
        for (int i = 0; i < array.arrayLength(); i++) {

            JsonReader object = array.getArrayObject(i);
            long key = object.getLong("MessageKey");
            String text = object.getString("Contents");
            boolean attachFile = object.getBoolean("AttachFile");
            boolean attachment = object.getBoolean("Bookmark");
            // SendDate arrives in seconds and is stored in milliseconds. Example: 1,700,000,000
            // becomes 1,700,000,000,000.
            long date = object.getLong("SendDate") * 1000;
            long aid = object.getLong("SendMemberKey");
            boolean read = object.getBoolean("Read");
            boolean currentDeletedBox = object.getBoolean("Important");
            int mobileType = object.getInt("Type");
            int priority = object.getInt("ResponseType");

            Message2 message2 = new Message2();

            // Date separator entries are only added until a date within the recent range is reached
            if (dateCheck) {
                String startDate = AppUtils.formatMessageDate(lastTime);
                String endDate = AppUtils.formatMessageDate(date);
                // lastTime starts at 0, so the first entry of any non-empty page is always a
                // separator.
                if (lastTime == 0 || !startDate.equalsIgnoreCase(endDate)) {
                    message2.setSendDate(date);
                    message2.setUnreadCount(1);
                    list.add(message2);
                    lastTime = date;
                }

                // The message that ends the check has already received its separator above. Later
                // messages get none, even when they fall on a new day.
                if (AppUtils.isWithinLastWeek(date))
                    dateCheck = false;
            }

            // When an approval text is built from the Contents object, it replaces the plain
            // contents.
            String approvalMessage = ApprovalText.buildApprovalMessage(mobileType,
                                                                       object.getObject("Contents"));
            if (approvalMessage != null)
                text = approvalMessage;

            // A fresh instance is required because the previous one may already sit in the list as
            // a separator.
            message2 = new Message2();
            message2.setKey(key);
            message2.setContent(text);
            message2.setUrgent(attachFile);
            message2.setPinned(attachment);
            message2.setText(text);
            message2.setSendDate(date);
            message2.setDeleted(currentDeletedBox);
            message2.setReadCount(priority);
            message2.setImportant(true);
            message2.setUnreadCount(0);
            message2.setRoomKey(aid);
            message2.setImportant(read);
            list.add(message2);

        }

        if (list.size() == 0) {
            EventBus.getDefault().post(new MessageListChangedEvent(0));
            return;
        }

        // "Low" pages are older entries and go after the existing list.
        if (direction.equals("Low")) {
            ArrayList<Message2> oldList = new ArrayList<Message2>(
                    SessionState.getRecentContacts());
            if (list.size() != 0) {
                Message2 lowerList = oldList.get(oldList.size() - 1);
                long time_1 = lowerList.getSendDate();
                String date1 = AppUtils.formatMessageDate(time_1);

                long time_2 = list.get(0).getSendDate();
                String date2 = AppUtils.formatMessageDate(time_2);

                // The page's first entry is a separator. It is dropped when its day matches the
                // last existing entry, so one day never gets two separators.
                if (date2.equals(date1)) {
                    list.remove(0);
                }
            }

            oldList.addAll(list);
            SessionState.setRecentContacts(oldList);

            EventBus.getDefault().post(new MessageListChangedEvent(1));
        } else {
            SessionState.setRecentContacts(list);

            // A zero or negative reserve count is stored as 0.
            if (reserveCount > 0)
                SessionState.setLastMessageId(reserveCount);
            else
                SessionState.setLastMessageId(0);
            EventBus.getDefault().post(new MessageListChangedEvent(1));
        }
    }

    /**
     * Same page building as handleMessageList, but driven by "Direction". It reads the message
     * list and writes the favorite contacts. "Low" appends, "High" prepends, and anything else
     * replaces.
     */
    private void handleDirectedMessageList(JsonReader json) {

        String direction = json.getString("Direction");

        JsonReader array = json.getArray("List");
        int unread = json.getInt("Unread");
        SessionState.setGroupCount(unread);

        ArrayList<Message2> list = new ArrayList<Message2>();
        long lastTime = 0;
        boolean dateCheck = true;
        for (int i = 0; i < array.arrayLength(); i++) {
            JsonReader object = array.getArrayObject(i);
            long key = object.getLong("MessageKey");
            String message = object.getString("Contents");
            boolean attachFile = object.getBoolean("AttachFile");
            boolean attachment = object.getBoolean("Bookmark");
            long date = object.getLong("SendDate") * 1000;
            long receiveMemberKey = object.getLong("SendMemberKey");
            boolean read = object.getBoolean("Read");
            int messageType = object.getInt("Type");
            boolean currentDeletedBox = object.getBoolean("Important");
            int priority = object.getInt("ResponseType");

            Message2 message2 = new Message2();

            // Date separator entries are only added until a date within the recent range is reached
            if (dateCheck) {
                String startDate = AppUtils.formatMessageDate(lastTime);
                String endDate = AppUtils.formatMessageDate(date);
                if (lastTime == 0 || !startDate.equalsIgnoreCase(endDate)) {
                    message2.setSendDate(date);
                    message2.setUnreadCount(1);
                    list.add(message2);
                    lastTime = date;
                }

                if (AppUtils.isWithinLastWeek(date))
                    dateCheck = false;
            }

            String approvalMessage = ApprovalText.buildApprovalMessage(messageType,
                                                                       object.getObject("Contents"));
            if (approvalMessage != null)
                message = approvalMessage;

            message2 = new Message2();
            message2.setKey(key);
            message2.setContent(message);
            message2.setUrgent(attachFile);
            message2.setPinned(attachment);
            message2.setText(message);
            message2.setSendDate(date);
            message2.setImportant(true);
            message2.setUnreadCount(0);
            message2.setRoomKey(receiveMemberKey);
            message2.setDeleted(currentDeletedBox);
            message2.setReadCount(priority);
            message2.setImportant(read);
            list.add(message2);

        }

        if (list.size() == 0) {
            EventBus.getDefault().post(new MessageListChangedEvent(0));
            return;
        }

        if (direction.equals("Low")) {
            ArrayList<Message2> oldList = new ArrayList<Message2>(
                    SessionState.getMessageList());
            if (list.size() != 0) {
                Message2 lowerList = oldList.get(oldList.size() - 1);
                long time_1 = lowerList.getSendDate();
                String date1 = AppUtils.formatMessageDate(time_1);

                long time_2 = list.get(0).getSendDate();
                String date2 = AppUtils.formatMessageDate(time_2);

                if (date2.equals(date1)) {
                    list.remove(0);
                }
            }
            oldList.addAll(list);
            SessionState.setFavoriteContacts(oldList);
            EventBus.getDefault().post(new MessageListChangedEvent(1));
        } else if (direction.equals("High")) {
            ArrayList<Message2> oldList = new ArrayList<Message2>(
                    SessionState.getMessageList());
            if (list.size() != 0) {
                Message2 lowerList = list.get(list.size() - 1);
                long time_1 = lowerList.getSendDate();
                String date1 = ChatTextHelper.formatDate(time_1);

                Message2 firstChat = oldList.get(0);
                long time_2 = firstChat.getSendDate();
                String date2 = ChatTextHelper.formatDate(time_2);

                // The old list's first entry is dropped when its date matches the new page's last
                // entry, so the join does not repeat a day separator.
                if (date2.equals(date1)) {
                    oldList.remove(0);
                }
            }
            list.addAll(oldList);
            SessionState.setFavoriteContacts(list);
            EventBus.getDefault().post(new MessageListChangedEvent(1));
        } else {
            SessionState.setFavoriteContacts(list);
            EventBus.getDefault().post(new MessageListChangedEvent(1));
        }

        // Posted only when the page was non-empty, after the list-change event.
        EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.RefreshEvent2());
    }

    /**
     * Maps a message detail onto OrganizationDepartment. Receivers become members, refer members
     * become children and hidden refer members become parents. Files are stored as
     * OrganizationMemberDetail entries through saveReserveMessage, and the event is posted only
     * when saving succeeds.
     */
    private void handleMessageDetail(JsonReader json) {


        long messageKey = json.getLong("MessageKey");
        long groupKey = json.getLong("MemberKey");
        String message = json.getString("Contents");
        long attachFile = json.getLong("SendDate");
        boolean expanded = json.getBoolean("AttachFile");
        long isMailOrgChart = json.getLong("Tag");
        boolean visible = json.getBoolean("Compress");

        // These member arrays hold objects with a MemberKey field, not plain longs.
        ArrayList<Long> members = new ArrayList<Long>();
        JsonReader itemList = json.getArray("ReceiveMembers");
        for (int i = 0; i < itemList.arrayLength(); i++) {
            JsonReader object = itemList.getArrayObject(i);
            long memberKey = object.getLong("MemberKey");
            members.add(memberKey);
        }

        ArrayList<Long> childDepartmentList = new ArrayList<Long>();
        itemList = json.getArray("ReferMembers");
        for (int i = 0; i < itemList.arrayLength(); i++) {
            JsonReader subList = itemList.getArrayObject(i);
            long aid = subList.getLong("MemberKey");
            childDepartmentList.add(aid);
        }

        ArrayList<Long> inspectionList = new ArrayList<Long>();
        itemList = json.getArray("HiddenReferMembers");
        for (int i = 0; i < itemList.arrayLength(); i++) {
            JsonReader subItemList = itemList.getArrayObject(i);
            long aid = subItemList.getLong("MemberKey");
            inspectionList.add(aid);
        }

        OrganizationDepartment department = new OrganizationDepartment();
        department.setKey(messageKey);
        department.setGroupKey(groupKey);
        department.setName(message);
        department.setExpanded(expanded);
        department.setSortOrder(attachFile);
        department.setMembers(members);
        department.setChildren(childDepartmentList);
        department.setParents(inspectionList);
        department.setVisible(visible);

        ArrayList<OrganizationMemberDetail> subList = new ArrayList<OrganizationMemberDetail>();

        // Files are read only when AttachFile is true. Otherwise an empty file list is saved.
        if (expanded) {
            JsonReader itemList2 = json.getArray("Files");
            for (int j = 0; j < itemList2.arrayLength(); j++) {
                JsonReader subItemList1 = itemList2.getArrayObject(j);

                OrganizationMemberDetail memberDetail = new OrganizationMemberDetail();

                long fileKey = subItemList1.getLong("FileKey");
                long pfileKey = subItemList1.getLong("PFileKey");
                String fileName = subItemList1.getString("FileName");
                String reserved7 = subItemList1.getString("FilePath");
                long startDate_2 = subItemList1.getLong("FileSize");
                String fileExtension = subItemList1.getString("Extension");
                long startDate_3 = subItemList1.getLong("SendDate");
                boolean isSend = subItemList1.getBoolean("IsFile");

                memberDetail.setKey(fileKey);
                memberDetail.setParentKey(pfileKey);
                memberDetail.setGroupKey(groupKey);
                memberDetail.setTitle("Message");
                memberDetail.setRankKey(messageKey);
                memberDetail.setSubtitle(fileName);
                memberDetail.setDescription(reserved7);
                memberDetail.setSortOrder(startDate_2);
                memberDetail.setName(fileExtension);
                memberDetail.setSequence(startDate_3);
                memberDetail.setEnabled(isSend);

                // A folder is saved as an entry itself. Its contents are only requested here, and
                // this method does not wait for them.
                subList.add(memberDetail);

                // Entries that are not files are folders: request their contents
                if (!isSend) {
                    JsonWriter syncVersion = new JsonWriter();
                    syncVersion.put("CompanyKey", SessionState.getSessionId());
                    syncVersion.put("MemberKey", SessionState.getSyncTime());
                    syncVersion.put("FileKey", fileKey);
                    // Requests the first page, starting at key 0, with at most 100 entries.
                    syncVersion.put("CurrentKey", 0);
                    syncVersion.put("Count", 100);
                    sendPacket(7002, syncVersion.toJsonString());

                }
            }
        }

        // On failure the method returns silently, without any event.
        if (!MessengerDatabase.saveReserveMessage(department, subList)) {
            return;
        }

        EventBus.getDefault().post(new MessageListChangedEvent(0));

    }

    /**
     * Loads a page of sent messages into the online contacts. This page has no date separators.
     * Every path posts LastMessagesEvent with the reply's LastKey.
     */
    private void handleLastMessages(JsonReader json) {

        String direction = json.getString("Direction");
        long lastKey = json.getLong("LastKey");

        JsonReader array = json.getArray("List");
        ArrayList<Message2> list = new ArrayList<Message2>();
        // Only an empty page with an empty direction clears the list. An empty page with a
        // direction leaves the list unchanged.
        if (array.arrayLength() == 0 && direction.length() == 0) {
            SessionState.setOnlineContacts(list);

            EventBus.getDefault().post(new LastMessagesEvent(lastKey));
            return;
        }

        for (int i = 0; i < array.arrayLength(); i++) {
            JsonReader jsonObject = array.getArrayObject(i);

            long key = jsonObject.getLong("MessageKey");
            // Contents are trimmed, but approval text that replaces them is used as built.
            String text = jsonObject.getString("Contents").trim();
            boolean attachFile = jsonObject.getBoolean("AttachFile");
            boolean attachment = jsonObject.getBoolean("Bookmark");
            long date = jsonObject.getLong("SendDate") * 1000;
            JsonReader array2 = jsonObject.getArray("ReceiveMembers");
            int mobileType = jsonObject.getInt("Type");
            boolean currentDeletedBox = jsonObject.getBoolean("Important");
            ArrayList<Long> keys = new ArrayList<Long>();

            // Here ReceiveMembers holds plain keys, unlike the detail reply, where it holds
            // objects.
            for (int j = 0; j < array2.arrayLength(); j++) {
                long aid = array2.getArrayLong(j);
                keys.add(aid);
            }

            String approvalMessage = ApprovalText.buildApprovalMessage(mobileType,
                                                                       jsonObject.getObject("Contents"));
            if (approvalMessage != null)
                text = approvalMessage;

            Message2 message2 = new Message2();
            message2.setKey(key);
            message2.setContent(text);
            message2.setUrgent(attachFile);
            message2.setPinned(attachment);
            message2.setText(text);
            message2.setSendDate(date);
            message2.setImportant(true);
            message2.setUnreadCount(0);
            message2.addMemberKeys(keys);
            message2.setDraft(true);
            message2.setDeleted(currentDeletedBox);

            list.add(message2);

        }


        if (list.size() == 0) {
            EventBus.getDefault().post(new LastMessagesEvent(lastKey));
            return;
        }

        // "Low" appends after a copy of the current list. "High" puts the new page first. Any
        // other direction replaces the list.
        if (direction.equals("Low")) {
            ArrayList<Message2> newList = new ArrayList<Message2>();
            newList.addAll(SessionState.getOnlineContacts());
            newList.addAll(list);
            SessionState.setOnlineContacts(newList);
            EventBus.getDefault().post(new LastMessagesEvent(lastKey));
        } else if (direction.equals("High")) {
            list.addAll(new ArrayList<Message2>(
                    SessionState.getOnlineContacts()));
            SessionState.setOnlineContacts(list);
            EventBus.getDefault().post(new LastMessagesEvent(lastKey));
        } else {
            SessionState.setOnlineContacts(list);
            EventBus.getDefault().post(new LastMessagesEvent(lastKey));
        }
    }

}
