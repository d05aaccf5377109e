package com.pelvomex.officemessenger.socket;

import app.util.JsonReader;
import app.util.JsonWriter;
import app.net.Connection;
import com.pelvomex.officemessenger.projectlib.AppUtils;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.MemberChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageClosedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent2;
import com.pelvomex.officemessenger.projectlib.event.ReserveResultEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomUpdatedEvent;
import com.pelvomex.officemessenger.projectlib.event.SyncRequestEvent;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.message.Message2;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDepartment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationSelection;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.projectlib.state.VersionData;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Turns server JSON replies into database rows, SessionState lists and EventBus events. Folder
 * entries found while parsing trigger follow-up requests through sendPacket. Each follow-up asks
 * for 100 children starting at CurrentKey 0.
 */
class MessengerSocketClient implements Runnable, Connection.Listener {

    private final String logTag = MessengerSocketClient.class.getName();

    /**
     * Count of 1, so a single countDown releases every waiter once, and later calls have no
     * effect.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);

    /**
     * Holds sync progress: fileMaxKey for the paged file list and roomListVersion for rooms.
     */
    private final VersionData version = new VersionData();
    private final ArrayList<Long> pendingData = new ArrayList<>();
    private int eventCount = 0;

    private boolean Flag = false;

    private long prevTime = 0L;

    /**
     * ChatListChangedEvent codes here: 1 after an append or a cleared last page, -1 after a full
     * replace, 0 when nothing arrived. Type "Last" with an empty List empties the pinned items. An
     * empty List with any other Type leaves them as they were.
     */
    private void handleFileList(JsonReader json) {
        JsonReader jsonList = json.getArray("List");
        String direction = json.getString("Type");
        ArrayList<FileView> fileList = new ArrayList<>();
        // Checked before the loop so an empty final page still clears the pinned items instead of
        // falling through to the 0 case.
        if (jsonList.arrayLength() == 0 && direction.equals("Last")) {
            SessionState.setPinnedItems(fileList);
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
            return;
        }
        for (int i = 0; i < jsonList.arrayLength(); i++) {
            JsonReader jsonObj = jsonList.getArrayObject(i);

            long fileKey = jsonObj.getLong("FileKey");
            long pFileKey = jsonObj.getLong("PFileKey");
            long mKey = jsonObj.getLong("MemberKey");
            String fileName = jsonObj.getString("FileName");
            String filePath = jsonObj.getString("FilePath");
            long fileSize = jsonObj.getLong("FileSize");
            String hash = jsonObj.getString("Extension");
            // The server sends seconds; this stores milliseconds, e.g. 90 becomes 90000.
            long sendDate = jsonObj.getLong("SendDate") * 1000L;
            boolean isFile = jsonObj.getBoolean("IsFile");
            JsonReader receiverJsonList = jsonObj.getArray("ReceiveMembers");
            List<Long> receiverList = new ArrayList<>();
            // ReceiveMembers may be missing; the entry then gets an empty child key list, never
            // null.
            if (receiverJsonList != null) {
                if (receiverJsonList.arrayLength() > 0) {
                    for (int j = 0; j < receiverJsonList.arrayLength(); j++) {
                        receiverList.add(receiverJsonList.getArrayLong(j));
                    }
                }
            }
            FileView data = new FileView();
            data.setMemberKey(mKey);
            data.setFileKey(fileKey);
            data.setParentFileKey(pFileKey);
            data.setFileName(fileName);
            data.setFileSize(fileSize);
            data.setExtension(hash);
            data.setFilePath(filePath);
            data.setSendDate(sendDate);
            data.setFile(isFile);
            data.setChildKeys(receiverList);
            fileList.add(data);

            // Folders: ask the server for their contents
            if (!isFile) {
                long currentKey = 0;

                JsonWriter q = new JsonWriter();
                q.put("CompanyKey", SessionState.getSessionId());
                q.put("MemberKey", SessionState.getSyncTime());
                q.put("FileKey", fileKey);
                // CurrentKey goes out as an int here, while handleFileUpdate sends the server's
                // long value.
                q.put("CurrentKey", (int) currentKey);
                q.put("Count", 100);

                String msg = q.toJsonString();
                sendPacket(7001, msg);
            }
        }

        if (fileList.size() == 0) {
            EventBus.getDefault().post(new ChatListChangedEvent(0L));
            return;
        }

        // Only "Low" appends; every other Type, including "Last" with rows, replaces the pinned
        // items.
        if (direction.equals("Low")) {
            ArrayList<FileView> tempList = new ArrayList<>();
            tempList.addAll(SessionState.getPinnedItems());
            tempList.addAll(fileList);
            SessionState.setPinnedItems(tempList);
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
        } else {
            SessionState.setPinnedItems(fileList);
            EventBus.getDefault().post(new ChatListChangedEvent(-1L));
        }
    }

    // A single message was deleted
    private void handleMessageDelete(JsonReader json) {
        long messageKey  = json.getLong("MessageKey");
        long deleteVer   = json.getLong("MessageDeleteVersion");

        boolean saved = MessengerDatabase.deleteSingleKey(messageKey);

        if (!saved) {
            EventBus.getDefault().post(new FailEvent(false));
        } else {
            // Remove the deleted message from the in-memory list
            ArrayList<Message2> tempList = new ArrayList<>(SessionState.getOnlineContacts());
            if (tempList.size() > 0) {
                int i = 0;
                // Linear search by key; i equals the size when the key is absent.
                while (i < tempList.size() && messageKey != tempList.get(i).getKey()) {
                    i++;
                }
                // Only drop an entry when the message was actually found
                if (i < tempList.size()) {
                    if (i == tempList.size() - 1) {
                        tempList.remove(i);
                    } else {
                        tempList.remove(i);
                    }
                    // The counter drops by exactly one per message actually removed. A key that is
                    // not found leaves it unchanged.
                    SessionState.setLastMessageId(SessionState.getLastMessageId() - 1L);
                }
                // Skipped when the list is empty, so an empty list is never re-stored.
                SessionState.setOnlineContacts(tempList);
            }
            EventBus.getDefault().post(new MessageListChangedEvent(1L));
            EventBus.getDefault().post(new MessageClosedEvent());
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
            EventBus.getDefault().post(new RefreshEvent2());
        }
    }

    // File list paged by "Direction": "Low" appends, "High" prepends, anything else replaces
    private void handleFileListByDirection(JsonReader json) {
        String direction = json.getString("Direction");

        JsonReader jsonList = json.getArray("List");
        ArrayList<FileView> fileList = new ArrayList<>();

        for (int i = 0; i < jsonList.arrayLength(); i++) {
            JsonReader jsonObj = jsonList.getArrayObject(i);

            long fileKey = jsonObj.getLong("FileKey");
            long pFileKey = jsonObj.getLong("PFileKey");
            long mKey = jsonObj.getLong("MemberKey");
            String fileName = jsonObj.getString("FileName");
            String filePath = jsonObj.getString("FilePath");
            long fileSize = jsonObj.getLong("FileSize");
            String hash = jsonObj.getString("Extension");
            long sendDate = jsonObj.getLong("SendDate") * 1000L;
            boolean isFile = jsonObj.getBoolean("IsFile");
            JsonReader receiverJsonList = jsonObj.getArray("ReceiveMembers");
            List<Long> receiverList = new ArrayList<>();
            if (receiverJsonList != null) {
                if (receiverJsonList.arrayLength() > 0) {
                    for (int j = 0; j < receiverJsonList.arrayLength(); j++) {
                        receiverList.add(receiverJsonList.getArrayLong(j));
                    }
                }
            }
            FileView data = new FileView();
            data.setMemberKey(mKey);
            data.setFileKey(fileKey);
            data.setParentFileKey(pFileKey);
            data.setFileName(fileName);
            data.setFileSize(fileSize);
            data.setExtension(hash);
            data.setFilePath(filePath);
            data.setSendDate(sendDate);
            data.setFile(isFile);
            data.setChildKeys(receiverList);
            fileList.add(data);

            // Folders: ask the server for their contents
            if (!isFile) {
                long currentKey = 0;

                JsonWriter q = new JsonWriter();
                q.put("CompanyKey", SessionState.getSessionId());
                q.put("MemberKey", SessionState.getSyncTime());
                q.put("FileKey", fileKey);
                q.put("CurrentKey", (int) currentKey);
                q.put("Count", 100);

                String msg = q.toJsonString();
                sendPacket(7001, msg);
            }
        }
        // An empty page posts 0 and keeps the current selected items whatever the Direction.
        if (fileList.size() == 0) {
            SessionState.setHasPending(true);
            EventBus.getDefault().post(new ChatListChangedEvent(0L));
            return;
        }

        if (direction.equals("Low")) {
            // Older entries go after the existing rows
            ArrayList<FileView> tempList = new ArrayList<>();
            tempList.addAll(SessionState.getSelectedItems());
            tempList.addAll(fileList);
            SessionState.setSelectedItems(tempList);
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
        } else if (direction.equals("High")) {
            // Newer entries go above the existing rows
            ArrayList<FileView> tempList = new ArrayList<>(SessionState.getSelectedItems());
            // The new rows come first: fileList is the new head, and the old items follow it.
            fileList.addAll(tempList);
            SessionState.setSelectedItems(fileList);
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
        } else {
            SessionState.setSelectedItems(fileList);
            EventBus.getDefault().post(new ChatListChangedEvent(-1L));
        }
        SessionState.setHasPending(true);
    }

    // Incoming message with its recipients and attached files
    private void handleMessageReceive(JsonReader json) {
        long messageKey = json.getLong("MessageKey");
        long memberKey = json.getLong("MemberKey");
        String contents = json.getString("Contents");
        long sendDate = json.getLong("SendDate");
        // hasFiles depends only on Files being non-null. An empty Files array still counts as
        // true.
        boolean hasFiles = !json.isNull("Files");
        long tag = json.getLong("Tag");
        boolean compress = json.getBoolean("Compress");
        long reserveCount = json.getInt("MessageReserveCount");
        boolean important = json.getBoolean("Important");

        // Negative or zero reserve counts are stored as 0.
        if (reserveCount > 0L) {
            SessionState.setLastMessageId(reserveCount);
        } else {
            SessionState.setLastMessageId(0L);
        }

        ArrayList<Long> receiverList = new ArrayList<>();
        // ReceiveMembers, ReferMembers and HiddenReferMembers are read without a null check, so
        // all three must be present, even if empty.
        JsonReader receiver = json.getArray("ReceiveMembers");
        for (int i = 0; i < receiver.arrayLength(); i++) receiverList.add(receiver.getArrayLong(i));

        ArrayList<Long> parentList = new ArrayList<>();
        receiver = json.getArray("ReferMembers");
        for (int i = 0; i < receiver.arrayLength(); i++) parentList.add(receiver.getArrayLong(i));

        ArrayList<Long> referList = new ArrayList<>();
        receiver = json.getArray("HiddenReferMembers");
        for (int i = 0; i < receiver.arrayLength(); i++) referList.add(receiver.getArrayLong(i));

        OrganizationDepartment department = new OrganizationDepartment();
        department.setKey(messageKey);
        department.setGroupKey(memberKey);
        department.setName(contents);
        department.setExpanded(hasFiles);
        department.setSortOrder(sendDate);
        department.setMembers(receiverList);
        department.setChildren(parentList);
        department.setParents(referList);
        department.setVisible(compress);

        ArrayList<OrganizationMemberDetail> groupMessageList = new ArrayList<>();

        if (hasFiles) {
            receiver = json.getArray("Files");

            for (int j = 0; j < receiver.arrayLength(); j++) {
                JsonReader jsonObj = receiver.getArrayObject(j);

                OrganizationMemberDetail groupMessage = new OrganizationMemberDetail();
                long key = jsonObj.getLong("FileKey");
                long pkey = jsonObj.getLong("PFileKey");
                String name = jsonObj.getString("FileName");
                String path = jsonObj.getString("FilePath");
                long length = jsonObj.getLong("FileSize");
                String hash = jsonObj.getString("Extension");
                long revision = jsonObj.getLong("SendDate");
                boolean download = jsonObj.getBoolean("IsFile");

                groupMessage.setKey(key);
                groupMessage.setParentKey(pkey);
                groupMessage.setGroupKey(memberKey);
                groupMessage.setTitle("Message");
                groupMessage.setRankKey(messageKey); // message scope key
                groupMessage.setSubtitle(name);
                groupMessage.setDescription(path);
                groupMessage.setSortOrder(length);
                groupMessage.setName(hash);
                groupMessage.setSequence(revision);
                groupMessage.setEnabled(download);

                groupMessageList.add(groupMessage);

                // Folders: ask the server for their contents
                if (!download) {
                    long currentKey = 0;

                    JsonWriter q = new JsonWriter();
                    q.put("CompanyKey", SessionState.getSessionId());
                    q.put("MemberKey", SessionState.getSyncTime());
                    q.put("FileKey", key);
                    q.put("CurrentKey", (int) currentKey);
                    q.put("Count", 100);

                    String msg = q.toJsonString();
                    sendPacket(7002, msg);
                }
            }
        }

        Message2 message = new Message2();
        message.setKey(messageKey);
        // Contents arrives compressed and Base64-encoded. Text containing HTML tags is stripped.
        // Plain text has each newline turned into <br>.
        String decompressed = AppUtils.decompressBase64(contents);
        if (AppUtils.containsHtmlTags(decompressed)) {
            message.setText(AppUtils.stripHtml(decompressed));
        } else {
            message.setText(decompressed.replaceAll("\n", "<br>"));
        }
        message.setUrgent(hasFiles);
        message.setPinned(false);
        // Keeps the full decompressed text, unlike setText above.
        message.setContent(AppUtils.decompressBase64(contents));
        // Converts seconds to milliseconds, as in the file handlers.
        message.setSendDate(sendDate * 1000L);
        message.setImportant(true);
        message.setUnreadCount(0);

        message.addMemberKeys(receiverList);

        message.setDraft(true);
        message.setEncoded(compress);
        message.setDeleted(important);

        boolean saved = MessengerDatabase.saveReserveMessage(department, groupMessageList);

        // A failed save returns without a FailEvent, unlike the file and delete handlers.
        if (!saved) {
            return;
        }

        // New message goes to the top of the in-memory list
        ArrayList<Message2> tempList = new ArrayList<>();
        tempList.add(message);
        tempList.addAll(SessionState.getOnlineContacts());
        SessionState.setOnlineContacts(tempList);

        // The event carries the server's Tag, so the listener can match it to its request.
        EventBus.getDefault().post(new MessageListChangedEvent(tag));
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new RefreshEvent2());
    }

    // Incoming file metadata; keeps paging until CurrentKey reaches LastKey
    private void handleFileInsert(JsonReader json) {
        long currentKey = json.getLong("CurrentKey");
        long LastKey = json.getLong("LastKey");
        JsonReader jsonList = json.getArray("Insert");

        ArrayList<OrganizationMemberDetail> fileDataList = new ArrayList<>();

        for (int i = 0; i < jsonList.arrayLength(); i++) {
            JsonReader jsonObj = jsonList.getArrayObject(i);

            long key = jsonObj.getLong("FileKey");
            long pkey = jsonObj.getLong("PFileKey");
            long muid = jsonObj.getLong("MemberKey");

            String type = jsonObj.getString("Type");
            long rkey = 0;
            long skey = 0;
            // Only the exact strings Chat, Message and Note fill the scope keys. Any other Type
            // keeps rkey and skey at 0. Only Chat sets skey, to the room key.
            if (type.equals("Chat")) {
                rkey = jsonObj.getLong("ChatKey");
                skey = jsonObj.getLong("RoomKey");
            } else if (type.equals("Message")) {
                rkey = jsonObj.getLong("MessageKey");
            } else if (type.equals("Note")) {
                rkey = jsonObj.getLong("NoteKey");
            }

            String name = jsonObj.getString("FileName");
            String path = jsonObj.getString("FilePath");
            long length = jsonObj.getLong("FileSize");
            String hash = jsonObj.getString("Extension");
            long revision = jsonObj.getLong("SendDate");
            boolean download = jsonObj.getBoolean("IsFile");

            OrganizationMemberDetail file = new OrganizationMemberDetail();
            file.setKey(key);
            file.setParentKey(pkey);
            file.setGroupKey(muid);
            file.setTitle(type);
            file.setRankKey(rkey);
            file.setRoleKey(skey);
            file.setSubtitle(name);
            file.setDescription(path);
            file.setSortOrder(length);
            file.setName(hash);
            file.setSequence(revision);
            file.setEnabled(download);
            fileDataList.add(file);
        }

        boolean saved = MessengerDatabase.saveFiles(fileDataList);

        // On failure fileMaxKey keeps its previous value, so the same page can be requested again.
        if (!saved) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        // Updated only after the save succeeds; the comparison below uses this stored value.
        version.fileMaxKey = currentKey;

        if (version.fileMaxKey != LastKey) {
            // Still behind — request next page of file list
            JsonWriter q = new JsonWriter();
            q.put("CompanyKey", SessionState.getSessionId());
            q.put("MemberKey", SessionState.getSyncTime());
            q.put("FileKey", version.fileMaxKey);
            q.put("Count", 100);

            String msg = q.toJsonString();
            sendPacket(7000, msg);

            // The counter is incremented and then set to 0, in that order.
            SessionState.incrementEventCount();
            SessionState.setEventCount(0);
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
        } else {
            requestFileSync(0);
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
        }
    }

    /**
     * Posts the same four refresh events as handleMessageDelete, without changing the database or
     * the in-memory list.
     */
    private void handleMessageRemoved(JsonReader json) {
        long sKey = json.getLong("MessageKey");

        EventBus.getDefault().post(new MessageListChangedEvent(1L));
        EventBus.getDefault().post(new MessageClosedEvent());
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new RefreshEvent2());
    }

    // Contents of a folder; keeps paging until CurrentKey reaches LastKey
    private void handleFileUpdate(JsonReader json) {
        long key = json.getLong("FileKey");
        long currentKey = json.getLong("CurrentKey");
        long LastKey = json.getLong("LastKey");
        JsonReader jsonList = json.getArray("Insert");

        ArrayList<OrganizationMemberDetail> fileDataList = new ArrayList<>();

        for (int i = 0; i < jsonList.arrayLength(); i++) {
            JsonReader jsonObj = jsonList.getArrayObject(i);

            long old = jsonObj.getLong("FileKey");
            long pkey = jsonObj.getLong("PFileKey");
            long muid = jsonObj.getLong("MemberKey");

            long rkey = 0;
            long skey = 0;

            String name = jsonObj.getString("FileName");
            String path = jsonObj.getString("FilePath");
            long length = jsonObj.getLong("FileSize");
            String hash = jsonObj.getString("Extension");
            long revision = jsonObj.getLong("SendDate");
            boolean download = jsonObj.getBoolean("IsFile");

            OrganizationMemberDetail file = new OrganizationMemberDetail();
            file.setKey(old);
            file.setParentKey(pkey);
            file.setGroupKey(muid);
            // Folder contents have no owner scope, so the title is empty and the rank and role
            // keys are 0.
            file.setTitle("");
            file.setRankKey(rkey);
            file.setRoleKey(skey);
            file.setSubtitle(name);
            file.setDescription(path);
            file.setSortOrder(length);
            file.setName(hash);
            file.setSequence(revision);
            file.setEnabled(download);

            fileDataList.add(file);
        }

        boolean saved = MessengerDatabase.saveFiles(fileDataList);
        if (!saved) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        if (currentKey != LastKey) {
            JsonWriter q = new JsonWriter();
            q.put("CompanyKey", SessionState.getSessionId());
            q.put("MemberKey", SessionState.getSyncTime());
            q.put("FileKey", key);
            q.put("CurrentKey", currentKey);
            q.put("Count", 100);

            String msg = q.toJsonString();
            sendPacket(7001, msg);
        } else {
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
        }
    }

    // Result of a reserved message send
    private void handleMessageResult(JsonReader json) {
        boolean result = json.getBoolean("Result");
        long companyKey = json.getLong("CompanyKey");
        long memberKey = json.getLong("MemberKey");
        long sendDate = json.getLong("SendDate");
        long tag = json.getLong("Tag");
        long reserveDate = json.getLong("ReserveDate");

        EventBus.getDefault().post(new ReserveResultEvent(result, reserveDate));
    }

    /**
     * The payload is ignored; any reply routed here only asks listeners to sync.
     */
    private void handleDefaultResponse(JsonReader json) {
        EventBus.getDefault().post(new SyncRequestEvent());
    }

    // Room information with its chat log, attached files and members
    private void handleRoomInfo(JsonReader json) {
        int tag = json.getInt("Tag");

        // Room
        long memberKey = json.getLong("MemberKey");
        long roomKey = json.getLong("RoomKey");
        int roomType = json.getInt("RoomType");
        boolean isGroup = json.getBoolean("IsGroup");
        boolean noti = json.getBoolean("Noti");
        long createDate = json.getLong("CreateDate");
        int unread = json.getInt("Unread");
        long roomListVersion = json.getLong("RoomListVersion");

        // Chat log + members
        JsonReader jsonChatList = json.getArray("Chat");
        JsonReader jsonRoomMemberList = json.getArray("RoomMember");

        OrganizationSelection room = new OrganizationSelection();
        room.setKey(roomKey);
        room.setType(roomType);
        room.setSelected(isGroup);
        room.setEnabled(noti);
        room.setTargetKey(createDate);
        room.setCount(unread);
        room.setExpanded(true);

        // Chat logs + files
        ArrayList<OrganizationDetail> chatList = new ArrayList<>();
        ArrayList<OrganizationMemberDetail> fileList = new ArrayList<>();

        // Declared outside the loop so that afterwards they hold the last chat's values for the
        // notification. With an empty Chat array the notification gets "", 0 and false.
        long chatKey = 0;
        long emoticonKey = 0;
        String content = "";
        int logType = 0;
        boolean attachFile = false;
        long sendDate = 0;

        for (int i = 0; i < jsonChatList.arrayLength(); i++) {
            JsonReader jsonObj = jsonChatList.getArrayObject(i);
            chatKey = jsonObj.getLong("ChatKey");
            content = jsonObj.getString("Contents");
            emoticonKey = jsonObj.getLong("EmoticonKey");
            logType = jsonObj.getInt("LogType");
            attachFile = jsonObj.getBoolean("AttachFile");
            sendDate = jsonObj.getLong("SendDate");

            OrganizationDetail chat = new OrganizationDetail();
            chat.setKey(chatKey);
            chat.setGroupKey(roomKey);
            chat.setRankKey(memberKey);
            chat.setTitle(content);
            chat.setRoleKey(emoticonKey);
            chat.setPosition(logType);
            chat.setActive(attachFile);
            chat.setParentKey(sendDate);

            chatList.add(chat);

            // Save each chat log right away
            ArrayList<OrganizationDetail> singleChat = new ArrayList<>();
            singleChat.add(chat);
            if (!MessengerDatabase.saveChatLogs(singleChat)) {
                EventBus.getDefault().post(new FailEvent(false));
                return;
            }

            // File
            if (attachFile) {
                // Only the first entry of Files is read; it must exist when AttachFile is true.
                JsonReader jsonFilesList = jsonObj.getArray("Files");
                JsonReader jsonFileObj = jsonFilesList.getArrayObject(0);

                OrganizationMemberDetail file = new OrganizationMemberDetail();
                long fkey = jsonFileObj.getLong("FileKey");
                long pkey = jsonFileObj.getLong("PFileKey");
                String name = jsonFileObj.getString("FileName");
                String path = jsonFileObj.getString("FilePath");
                long length = jsonFileObj.getLong("FileSize");
                String hash = jsonFileObj.getString("Extension");
                long revision = jsonFileObj.getLong("SendDate");
                boolean download = jsonFileObj.getBoolean("IsFile");

                file.setKey(fkey);
                file.setParentKey(pkey);
                file.setGroupKey(memberKey);
                file.setTitle("Chat");
                file.setRankKey(chatKey);
                file.setRoleKey(roomKey);
                file.setSubtitle(name);
                file.setDescription(path);
                file.setSortOrder(length);
                file.setName(hash);
                file.setSequence(revision);
                file.setEnabled(download);

                fileList.add(file);

                // Folders: ask the server for their contents
                if (!download) {
                    long currentKey = 0;

                    JsonWriter q = new JsonWriter();
                    q.put("CompanyKey", SessionState.getSessionId());
                    q.put("MemberKey", SessionState.getSyncTime());
                    q.put("FileKey", fkey);
                    q.put("CurrentKey", (int) currentKey);
                    q.put("Count", 100);

                    String msg = q.toJsonString();
                    sendPacket(7001, msg);
                }
            }
        }

        // Room members
        ArrayList<TransferProgress> memberList = new ArrayList<>();
        for (int k = 0; k < jsonRoomMemberList.arrayLength(); k++) {
            JsonReader jsonObj = jsonRoomMemberList.getArrayObject(k);
            long mid = jsonObj.getLong("RoomMemberKey");
            long rid = jsonObj.getLong("MemberKey");
            long amount = jsonObj.getLong("FirstChatKey");
            long deposit = jsonObj.getLong("LastChatKey");
            boolean onoff = jsonObj.getBoolean("InMember");

            TransferProgress member = new TransferProgress();
            member.setFileSize(mid);
            member.setBytesDone(rid);
            member.setBytesLeft(roomKey);
            member.setBytesTotal(amount);
            member.setChunkSize(deposit);
            member.setCompleted(onoff);
            memberList.add(member);
        }

        boolean success = MessengerDatabase.replaceRoomWithMembersChatsFiles(
                room, memberList, chatList, fileList);

        // A failed replace returns silently and keeps the old room list version.
        if (!success) {
            return;
        }

        // Save room list version
        MessengerDatabase.setRoomListVersion(roomListVersion);
        // Kept in both the database and memory so the two stay in step.
        version.roomListVersion = roomListVersion;

        EventBus.getDefault().post(new RoomUpdatedEvent(tag, roomKey, roomType));
        EventBus.getDefault().post(new MemberChangedEvent(roomKey));
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new RefreshEvent2());

        // Notify about the last chat entry of the room
        NotificationHelper.showChatNotification(false, roomKey, memberKey, OrganizationCache.getDepartmentName(memberKey), content, emoticonKey, attachFile, roomType);
    }
}
