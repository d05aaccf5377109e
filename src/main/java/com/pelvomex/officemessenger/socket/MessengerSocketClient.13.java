package com.pelvomex.officemessenger.socket;

import app.util.JsonReader;
import app.util.JsonWriter;
import app.util.LogUtils;
import app.net.Connection;
import app.draft.FileTypeItem;
import app.draft.FilterOption;
import app.draft.SearchRequest;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationSelection;
import com.pelvomex.officemessenger.projectlib.state.VersionData;
import com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.MemberChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent2;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Builds JSON requests for the messenger server, each sent with a numeric packet code through
 * sendPacket. It also keeps the server-reported versions (pendingState) and the local versions
 * (localVersion) that drive the step-by-step sync.
 */
class MessengerSocketClient implements Runnable, Connection.Listener {

    private final String className = MessengerSocketClient.class.getName();
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    private final VersionData pendingState = new VersionData();
    private final VersionData localVersion = new VersionData();
    private final ArrayList<Long> chatKeys = new ArrayList<>();

    private boolean running = false;

    // Requests the first data set whose server version is ahead of the local one;
    // once everything is current, posts the refresh events.
    private void requestNextSync(int tag) {
        // Each call sends at most one request. The branches are checked in a fixed order, so a
        // later data set is requested only after every earlier one compares as current. Reordering
        // them changes what is fetched first.
        if (pendingState.roomListVersion > localVersion.roomListVersion) {
            JsonWriter json = new JsonWriter();
            json.put("CompanyKey", SessionState.getCompanyKey());
            json.put("MemberKey", SessionState.getMemberKey());
            // The local version, not the server one, goes out as the starting point for the
            // request.
            json.put("RoomListVersion", localVersion.roomListVersion);
            json.put("Count", 100);
            sendPacket(3000, json.toJsonString());
        } else if (pendingState.roomMemberVersion > localVersion.roomMemberVersion) {
            JsonWriter json = new JsonWriter();
            json.put("CompanyKey", SessionState.getCompanyKey());
            json.put("MemberKey", SessionState.getMemberKey());
            json.put("RoomMemberVersion", localVersion.roomMemberVersion);
            json.put("Count", 100);
            sendPacket(3001, json.toJsonString());
        } else if (!pendingState.unreadSync) {
            pendingState.unreadSync = true;
            // Local unread counts are cleared before the request is sent, not after a reply.
            MessengerDatabase.clearRoomUnread();
            JsonWriter json = new JsonWriter();
            json.put("CompanyKey", SessionState.getCompanyKey());
            json.put("MemberKey", SessionState.getMemberKey());
            // Unlike the other sync requests, this one starts from key 0 rather than from a stored
            // version.
            json.put("CurrentKey", 0);
            json.put("Count", 100);
            sendPacket(3005, json.toJsonString());
        } else if (pendingState.chatPreviewVersion > localVersion.chatPreviewVersion) {
            JsonWriter json = new JsonWriter();
            json.put("CompanyKey", SessionState.getCompanyKey());
            json.put("MemberKey", SessionState.getMemberKey());
            json.put("ChatPreviewVersion", localVersion.chatPreviewVersion);
            json.put("Count", 100);
            // Only the chat preview and profile image requests carry the caller's tag.
            json.put("Tag", tag);
            sendPacket(3004, json.toJsonString());
        } else if (pendingState.roomProfileImageVersion > localVersion.roomProfileImageVersion) {
            JsonWriter json = new JsonWriter();
            json.put("CompanyKey", SessionState.getCompanyKey());
            json.put("MemberKey", SessionState.getMemberKey());
            json.put("RoomProfileImageVersion", localVersion.roomProfileImageVersion);
            json.put("Count", 100);
            json.put("Tag", tag);
            sendPacket(3003, json.toJsonString());
        } else if (pendingState.chatSync) {
            pendingState.chatSync = true;
            JsonWriter json = new JsonWriter();
            json.put("CompanyKey", SessionState.getCompanyKey());
            json.put("MemberKey", SessionState.getMemberKey());
            json.put("LastChatKey", localVersion.chatMaxKey);
            json.put("Count", 100);
            sendPacket(3200, json.toJsonString());
        } else if (pendingState.chatDeleteVersion > localVersion.chatDeleteVersion) {
            JsonWriter json = new JsonWriter();
            json.put("CompanyKey", SessionState.getCompanyKey());
            json.put("MemberKey", SessionState.getMemberKey());
            json.put("ChatDeleteVersion", localVersion.chatDeleteVersion);
            json.put("Count", 100);
            sendPacket(3201, json.toJsonString());
        } else {
            // With tag 0 the sync ends by calling requestInitialData. Any other tag posts
            // RefreshEvent2 instead. MemberChangedEvent(0L) is posted in both cases.
            if (tag == 0) {
                requestInitialData(tag);
            } else {
                EventBus.getDefault().post(new RefreshEvent2());
            }
            EventBus.getDefault().post(new MemberChangedEvent(0L));
        }
    }

    public void sendChatKeyRequest(long roomId, long chatId) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("RoomKey", roomId);
        json.put("ChatKey", chatId);
        sendPacket(3204, json.toJsonString());
    }

    public void sendMessageSearch(FilterOption item) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("Filter", item.getTypeName());
        json.put("Type", item.getLabel());
        json.put("MessageKey", item.getSize());
        if (item.getName() != null) {
            json.put("SearchText", item.getName());
        }
        json.put("Count", 20);
        // A null member list leaves ReceiveMembers out. An empty list still sends an empty array.
        // requestChatsBySendMembers omits its array in both cases.
        if (item.getMemberIds() != null) {
            JsonWriter json4 = new JsonWriter();
            for (int i1 = 0; i1 < item.getMemberIds().size(); i1++) {
                json4.append(((Long) item.getMemberIds().get(i1)).longValue());
            }
            json.put("ReceiveMembers", json4.getArray());
        }

        sendPacket(4020, json.toJsonString());
    }

    /**
     * Stores the chat from ChatData, if it has any fields, as a single chat log. It then deletes
     * chatId locally, records the new delete version and updates the room's unread count. A failed
     * save or delete posts FailEvent(false) and returns before any version or count is changed.
     */
    private void handleReceivedChat(JsonReader data) {
        long roomId = data.getLong("RoomKey");
        long chatId = data.getLong("ChatKey");
        int unreadCount = data.getInt("Unread");
        long chatDeletedVersion = data.getLong("ChatDeleteVersion");
        JsonReader chatData = data.getObject("ChatData");
        // This top-level AttachFile decides the file list refresh below. The AttachFile inside
        // ChatData is what gets stored on the chat.
        boolean attachFile = data.getBoolean("AttachFile");

        if (chatData.objectLength() > 0) {
            ArrayList<OrganizationDetail> chatLogs = new ArrayList<>();
            long senderId = chatData.getLong("MemberKey");
            String contents = chatData.getString("Contents");
            long emoticonKey = chatData.getLong("EmoticonKey");
            int logType = chatData.getInt("LogType");
            boolean receiveResultVisible = chatData.getBoolean("AttachFile");
            long sendDate = chatData.getLong("SendDate");

            OrganizationDetail chat = new OrganizationDetail();
            chat.setKey(chatId);
            chat.setGroupKey(roomId);
            chat.setMember(senderId);
            chat.setTitle(contents);
            chat.setRoleKey(emoticonKey);
            chat.setPosition(logType);
            chat.setActive(receiveResultVisible);
            chat.setParentKey(sendDate);
            chatLogs.add(chat);

            if (!MessengerDatabase.saveChatLogs(chatLogs)) {
                EventBus.getDefault().post(new FailEvent(false));
                return;
            }
        }
        if (!MessengerDatabase.deleteChat(chatId)) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }
        // The version is written to the database and to localVersion together. The in-memory copy
        // is what requestNextSync compares, so without it the delete sync would request this range
        // again.
        MessengerDatabase.setChatDeleteVersion(chatDeletedVersion);
        localVersion.chatDeleteVersion = chatDeletedVersion;
        OrganizationSelection room = new OrganizationSelection();
        room.setKey(roomId);
        room.setCount(unreadCount);
        MessengerDatabase.saveItem(room);

        // File lists are refreshed only when SessionState has something pending and the chat had
        // an attachment.
        if (SessionState.hasPending() && attachFile) {
            requestFileListLatest();
            refreshFileList();
        }

        EventBus.getDefault().post(new MemberChangedEvent(roomId));
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new RefreshEvent2());
    }

    /**
     * chatIds and attachFlags are parallel lists. attachFlags needs at least as many entries as
     * chatIds, or get throws IndexOutOfBoundsException. A null element fails on unboxing. An empty
     * chatIds still sends an empty Delete array.
     */
    public void deleteMessages(List<Long> chatIds, List<Boolean> attachFlags) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        JsonWriter json2 = new JsonWriter();
        for (int i1 = 0; i1 < chatIds.size(); i1++) {
            JsonWriter json3 = new JsonWriter();
            json3.put("MessageKey", chatIds.get(i1).longValue());
            json3.put("AttachFile", attachFlags.get(i1).booleanValue());
            json2.appendWriter(json3);
        }
        json.put("Delete", json2.getArray());
        sendPacket(4108, json.toJsonString());
    }

    public void sendMessage(SearchRequest searchRequest) {

        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("Contents", searchRequest.getName());
        json.put("Compress", true);
        json.put("Tag", searchRequest.getOffset());
        json.put("Important", searchRequest.isUnreadOnly());
        json.put("ResponseType", searchRequest.getPageSize());
        json.put("Confirm", searchRequest.isAscending());
        // ResponseMessageKey is added only when ResponseType is positive.
        if (searchRequest.getPageSize() > 0) {
            json.put("ResponseMessageKey", searchRequest.getFolderId());
        }
        // This logs the request before the member and file arrays are added, so the logged JSON
        // never contains them.
        LogUtils.logEvent(json);
        // An empty list leaves its field out entirely. A null list throws on size(). The
        // getter-to-key mapping is fixed here: group ids go to ReceiveMembers, department ids to
        // ReferMembers, tag ids to HiddenReferMembers, and user ids to FileKeys.
        if (searchRequest.getGroupIds().size() > 0) {
            JsonWriter json2 = new JsonWriter();
            for (int i1 = 0; i1 < searchRequest.getGroupIds().size(); i1++) {
                json2.append(((Long) searchRequest.getGroupIds().get(i1)).longValue());
            }
            json.put("ReceiveMembers", json2.getArray());
        }
        if (searchRequest.getDepartmentIds().size() > 0) {
            JsonWriter json3 = new JsonWriter();
            for (int i2 = 0; i2 < searchRequest.getDepartmentIds().size(); i2++) {
                json3.append(((Long) searchRequest.getDepartmentIds().get(i2)).longValue());
            }
            json.put("ReferMembers", json3.getArray());
        }
        if (searchRequest.getTagIds().size() > 0) {
            JsonWriter json4 = new JsonWriter();
            for (int i3 = 0; i3 < searchRequest.getTagIds().size(); i3++) {
                json4.append(((Long) searchRequest.getTagIds().get(i3)).longValue());
            }
            json.put("HiddenReferMembers", json4.getArray());
        }
        if (searchRequest.getUserIds().size() > 0) {
            JsonWriter json5 = new JsonWriter();
            for (int i4 = 0; i4 < searchRequest.getUserIds().size(); i4++) {
                json5.append(((Long) searchRequest.getUserIds().get(i4)).longValue());
            }
            json.put("FileKeys", json5.getArray());
        }
        sendPacket(4100, json.toJsonString());

    }

    public void sendNote(String title, String contents, ArrayList<Long> fileIds, int tag) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("Title", title);
        json.put("Contents", contents);
        json.put("Compress", true);
        json.put("Tag", tag);
        // An empty fileIds leaves FileKeys out. A null fileIds throws on size().
        if (fileIds.size() > 0) {
            JsonWriter json2 = new JsonWriter();
            for (int i1 = 0; i1 < fileIds.size(); i1++) {
                json2.append(fileIds.get(i1).longValue());
            }
            json.put("FileKeys", json2.getArray());
        }
        sendPacket(5100, json.toJsonString());
    }

    public void sendNoteUpdate(long noteId, String title, String contents, ArrayList<Long> fileIds, int tag) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("Title", title);
        json.put("Contents", contents);
        // The note being updated is sent under DeleteNoteKey.
        json.put("DeleteNoteKey", noteId);
        json.put("Compress", true);
        json.put("Tag", tag);
        if (fileIds.size() > 0) {
            JsonWriter json2 = new JsonWriter();
            for (int i1 = 0; i1 < fileIds.size(); i1++) {
                json2.append(fileIds.get(i1).longValue());
            }
            json.put("FileKeys", json2.getArray());
        }
        sendPacket(5102, json.toJsonString());
    }

    public void updateProfileStatus(String statusMessage, String telephone, String mobilePhone) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        // Email is not a parameter. It is read from the organization cache entry of the current
        // member, so that member must be found in the cache.
        json.put("Email", OrganizationCache.getDepartment(SessionState.getMemberKey()).getEmail());
        json.put("MobilePhone", mobilePhone);
        json.put("StateMessage", statusMessage);
        json.put("TelePhone", telephone);
        sendPacket(2211, json.toJsonString());
    }

    public void setRoomNotification(long roomId, boolean enabled) {
        JsonWriter json4 = new JsonWriter();
        json4.put("CompanyKey", SessionState.getCompanyKey());
        json4.put("MemberKey", SessionState.getMemberKey());
        json4.put("RoomKey", roomId);
        json4.put("Noti", enabled);
        sendPacket(3103, json4.toJsonString());
    }

    public void leaveRoom(long roomKey) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("RoomKey", roomKey);
        json.put("LogType", 11);
        sendPacket(3102, json.toJsonString());
    }

    public void createChat(int chatType, int roomType, ArrayList<Long> memberKeys, int logType, String contents, long emoticonKey, long fileKey) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());

        json.put("Tag", chatType);
        json.put("RoomType", roomType);

        JsonWriter json1 = new JsonWriter();
        for (int i1 = 0; i1 < memberKeys.size(); i1++) {
            json1.append(memberKeys.get(i1).longValue());
        }
        json.put("Members", json1.getArray());

        JsonWriter json2 = new JsonWriter();
        json2.put("Contents", contents);
        json2.put("LogType", logType);
        // Keys of zero or below mean "none" and leave their field out.
        if (emoticonKey > 0) {
            json2.put("EmoticonKey", emoticonKey);
        }
        if (fileKey > 0) {
            // With a file, logType 2 sends the key as LongChatFileKey. Every other log type uses
            // FileKey. sendTempChat applies the same rule.
            if (logType == 2) { // long chat
                json2.put("LongChatFileKey", fileKey);
            } else {
                json2.put("FileKey", fileKey);
            }
        }
        // Chat content travels as a nested object. createRoom sends the same room fields without
        // it.
        json.put("Chat", json2.getObject());

        sendPacket(3100, json.toJsonString());
    }

    public void createRoom(int chatType, int roomType, ArrayList<Long> memberKeys) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("Tag", chatType);
        json.put("RoomType", roomType);

        JsonWriter json1 = new JsonWriter();
        for (int i1 = 0; i1 < memberKeys.size(); i1++) {
            json1.append(memberKeys.get(i1).longValue());
        }
        json.put("Members", json1.getArray());
        sendPacket(3110, json.toJsonString());
    }

    public void inviteRoomMembers(long roomKey, ArrayList<Long> memberIds) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("LogType", 10);
        json.put("RoomKey", roomKey);
        JsonWriter json1 = new JsonWriter();
        for (int i1 = 0; i1 < memberIds.size(); i1++) {
            json1.append(memberIds.get(i1).longValue());
        }
        json.put("Members", json1.getArray());

        sendPacket(3101, json.toJsonString());
    }

    public void setChatAttachFlag(final long roomKey, final long chatKey, final boolean isAttachFile) {
        JsonWriter json4 = new JsonWriter();
        json4.put("CompanyKey", SessionState.getCompanyKey());
        json4.put("MemberKey", SessionState.getMemberKey());
        json4.put("RoomKey", roomKey);
        json4.put("ChatKey", chatKey);

        json4.put("AttachFile", isAttachFile);

        sendPacket(3213, json4.toJsonString());
    }

    public void requestNoteList(long noteId, String direction, String searchText) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("Count", 20);
        json.put("Type", "Direction");
        json.put("Direction", direction);
        json.put("NoteKey", noteId);
        json.put("SearchText", searchText);

        sendPacket(5002, json.toJsonString());
    }

    public void requestChatsBySendDate(long sendDate, int tag) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("SendDate", sendDate);
        json.put("Tag", tag);
        sendPacket(4200, json.toJsonString());
    }

    public void requestChatsBySendMembers(FilterOption item) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("Count", 20);
        json.put("Filter", item.getTypeName());
        json.put("Type", item.getLabel());
        json.put("MessageKey", item.getSize());
        if (item.getName() != null) {
            json.put("SearchText", item.getName());
        }
        if (item.getMemberIds() != null && item.getMemberIds().size() > 0) {
            JsonWriter memberKeys = new JsonWriter();
            for (int i1 = 0; i1 < item.getMemberIds().size(); i1++) {
                memberKeys.append(((Long) item.getMemberIds().get(i1)).longValue());
            }
            json.put("SendMembers", memberKeys.getArray());
        }

        sendPacket(4022, json.toJsonString());
    }

    public void requestChatList(long roomKey, long chatKey, String direction) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("Count", 20);
        json.put("Type", "Direction");
        json.put("Direction", direction);
        json.put("ChatKey", chatKey);
        json.put("RoomKey", roomKey);
        sendPacket(3202, json.toJsonString());
    }

    public void requestChatDelete(long roomKey, long chatKey) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("RoomKey", roomKey);
        json.put("ChatKey", chatKey);
        sendPacket(3212, json.toJsonString());
    }

    public void sendTempChat(long roomKey, String contents, int logType, long emoticonKey, long fileKey) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());

        // TempChatKey is always sent as 0.
        json.put("TempChatKey", 0);
        json.put("RoomKey", roomKey);
        json.put("Contents", contents);
        json.put("LogType", logType);

        if (emoticonKey > 0) {
            json.put("EmoticonKey", emoticonKey);
        }
        if (fileKey > 0) {
            if (logType == 2) { // long chat
                json.put("LongChatFileKey", fileKey);
            } else {
                json.put("FileKey", fileKey);
            }
        }

        sendPacket(3210, json.toJsonString());
    }

    public void requestFileList(long fileKey, String direction) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("Count", 20);
        json.put("Type", "Direction");
        json.put("Direction", direction);
        json.put("FileKey", fileKey);
        sendPacket(7005, json.toJsonString());
    }

    public void requestFileMessages(FileTypeItem fileItem) {

        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("Count", 20);
        // A positive key pages with "Low" from that file key. Zero or below asks for the "Last"
        // page. Example: getSize() 0 gives Type "Last" and FileKey 0.
        json.put("Type", fileItem.getSize() > 0L ? "Low" : "Last");
        json.put("SearchText", fileItem.getName());
        json.put("Filter", fileItem.getTypeName());
        json.put("FileKey", fileItem.getSize());
        JsonWriter json2 = new JsonWriter();
        // A null member list throws here. An empty one still sends an empty SendMembers array.
        for (Long memberKey : fileItem.getMemberIds()) {
            json2.append(memberKey.longValue());
        }
        json.put("SendMembers", json2.getArray());
        sendPacket(7011, json.toJsonString());
    }

}
