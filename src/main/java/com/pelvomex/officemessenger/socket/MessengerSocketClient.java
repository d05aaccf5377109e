package com.pelvomex.officemessenger.socket;

import app.util.JsonReader;
import app.util.JsonWriter;
import app.net.Connection;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessageManager;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.event.ChatRoomEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageDeletedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent2;
import com.pelvomex.officemessenger.projectlib.event.RoomIdEvent;
import com.pelvomex.officemessenger.projectlib.model.item.ChatLogInfo;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDepartment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationKeyInfo;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberSummary;
import com.pelvomex.officemessenger.projectlib.state.OrganizationSchedule;
import com.pelvomex.officemessenger.projectlib.state.OrganizationSelection;
import com.pelvomex.officemessenger.projectlib.state.OrganizationTimeRange;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.projectlib.state.VersionData;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDetail;
import com.pelvomex.officemessenger.projectlib.model.message.OrganizationSelection2;
import com.pelvomex.officemessenger.projectlib.model.room.ChatRoom;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Handles packets from the messenger server and applies the received data
 * to the local database, posting events when something changed.
 */
class MessengerSocketClient implements Runnable, Connection.Listener {

    private final String className = MessengerSocketClient.class.getName();
    private final CryptoHelper mEncrypt = new CryptoHelper();
    private final CountDownLatch connectLatch = new CountDownLatch(1);
    private final VersionData serverVersion = new VersionData();
    /** Versions stored after each applied update. */
    private final VersionData localVersion = new VersionData();
    private final ArrayList<Long> myListDeleteKeys = new ArrayList<>();
    private final ArrayList<Long> chatKeys = new ArrayList<>();
    private final ArrayList<Long> deletedRoleKeys = new ArrayList<>();
    private final ArrayList<Long> deletedRankKeys = new ArrayList<>();
    private final ArrayList<Long> chatKeys2 = new ArrayList<>();
    private final ArrayList<Long> myListDeleteKeys2 = new ArrayList<>();
    private final ArrayList<OrganizationKeyInfo> myListItems = new ArrayList<>();
    private final ArrayList<OrganizationMemberSummary> fileList = new ArrayList<>();
    private final ArrayList<OrganizationTimeRange> pendingRequests = new ArrayList<>();
    private Connection mConnection = null;
    private String host = null;
    private int pendingCount = 0;
    private boolean receive = false;
    private long syncTime2 = 0;

    // Stores a received message with its recipients and files; requests file details for folder entries
    private void onMessageReceived(JsonReader jr) {
        long messgeKey = jr.getLong("MessageKey");
        long groupKey = jr.getLong("MemberKey");
        String subject = jr.getString("Contents");
        long sendDate = jr.getLong("SendDate");
        boolean attached = jr.getBoolean("AttachFile");
        long tag = jr.getLong("Tag");
        boolean receiveState = jr.getBoolean("Compress");
        boolean deleted = jr.getBoolean("Delete");
        int importance = jr.getInt("Type");
        boolean hasImportance = jr.getBoolean("Important");
        // A deleted message is not stored at all; only the deletion event is posted, and
        // recipients and files are never read.
        if (deleted) {
            EventBus.getDefault().post(new MessageDeletedEvent());
            return;
        }
        ArrayList<Long> receiveList = new ArrayList<Long>();
        JsonReader receiveMemberKeys = jr.getArray("ReceiveMembers");
        for (int i = 0; i < receiveMemberKeys.arrayLength(); i++) {
            JsonReader fh = receiveMemberKeys.getArrayObject(i);
            long contactKey = fh.getLong("MemberKey");
            receiveList.add(contactKey);
        }

        ArrayList<Long> referList = new ArrayList<Long>();
        JsonReader referMemberKeys = jr.getArray("ReferMembers");
        for (int i = 0; i < referMemberKeys.arrayLength(); i++) {
            JsonReader fh = referMemberKeys.getArrayObject(i);
            long contactKey = fh.getLong("MemberKey");
            referList.add(contactKey);
        }

        ArrayList<Long> hiddenReferList = new ArrayList<Long>();
        JsonReader hiddenReferMemberKeys = jr.getArray("HiddenReferMembers");
        for (int i = 0; i < hiddenReferMemberKeys.arrayLength(); i++) {
            JsonReader fh = hiddenReferMemberKeys.getArrayObject(i);
            long contactKey = fh.getLong("MemberKey");
            hiddenReferList.add(contactKey);
        }

        OrganizationDepartment li = new OrganizationDepartment();
        li.setMessageKey(messgeKey);
        li.setMemberKey(groupKey);
        li.setContents(subject);
        li.setAttachFile(attached);
        li.setSendDate(sendDate);
        li.setReceiveMembers(receiveList);
        li.setReferMembers(referList);
        li.setHiddenReferMembers(hiddenReferList);
        li.setCompress(receiveState);
        li.setType(importance);
        li.setImportant(hasImportance);

        ArrayList<OrganizationMemberDetail> contentFiles = new ArrayList<OrganizationMemberDetail>();
        // The Files array is read only when AttachFile is true, so a message that lists files
        // without that flag is stored with none.
        if (attached == true) {
            JsonReader fileKeys = jr.getArray("Files");
            for (int i = 0; i < fileKeys.arrayLength(); i++) {
                JsonReader fh = fileKeys.getArrayObject(i);
                OrganizationMemberDetail fi = new OrganizationMemberDetail();
                long fileKey = fh.getLong("FileKey");
                long profileKey = fh.getLong("PFileKey");
                String displayFileName = fh.getString("FileName");
                String saveFileName = fh.getString("FilePath");
                long fileSize = fh.getLong("FileSize");
                String ext = fh.getString("Extension");
                long contentFileSendDate = fh.getLong("SendDate");
                boolean incompleteFile = fh.getBoolean("IsFile");

                fi.setFileKey(fileKey);
                fi.setParentFileKey(profileKey);
                fi.setMemberKey(groupKey);
                fi.setOwnerType("Message");
                fi.setMessageKey(messgeKey);
                fi.setFileName(displayFileName);
                fi.setFilePath(saveFileName);
                fi.setFileSize(fileSize);
                fi.setExtension(ext);
                fi.setSendDate(contentFileSendDate);
                fi.setIsFile(incompleteFile);
                contentFiles.add(fi);

                // Entries whose IsFile flag is false get a follow-up request for their contents,
                // starting at key 0 with pages of 100; one request is sent per such entry.
                if (incompleteFile == false) {
                    JsonWriter jw = new JsonWriter();
                    jw.put("CompanyKey", MessageManager.getSessionId());
                    jw.put("MemberKey", MessageManager.getSyncTime());
                    jw.put("FileKey", fileKey);
                    jw.put("CurrentKey", 0);
                    jw.put("Count", 100);
                    sendPacket(7001, jw.toJsonString());
                }
            }
        }


        // A failed save returns before the list event, so listeners only refresh for messages that
        // were actually stored.
        if (MessengerDatabase.saveMessage(li, contentFiles) == false) {
            return;
        }


        EventBus.getDefault().post(new MessageListChangedEvent(0L));

    }

    // A member left a room: the own member removes the room, others add a chat log entry
    private void onChatLogReceived(JsonReader jr) {
        long senderKey = jr.getLong("MemberKey");
        long roomKey = jr.getLong("RoomKey");

        long myListVersion = jr.getLong("RoomListVersion");

        // Comparing against getSyncTime() is how this handler tells the own member from others;
        // getSyncTime() also fills MemberKey in every outgoing request here.
        if (senderKey == MessageManager.getSyncTime()) {
            boolean result = MessengerDatabase.deleteOneKeyFromList(roomKey);
            // On failure the room list version is left unchanged, so the change is applied again
            // by a later sync.
            if (result == false) {
                return;
            }
        } else {
            long chatKey = jr.getLong("ChatKey");
            int chatType = jr.getInt("LogType");
            long lastSendDate = jr.getLong("SendDate");

            ChatRoom mi = MessengerDatabase.getRoomInfo(roomKey);
            ChatLogInfo cl = new ChatLogInfo();
            cl.setChatKey(chatKey);
            cl.setRoomKey(roomKey);
            cl.setMemberKey(senderKey);

            cl.setLogType(chatType);
            cl.setSendDate(lastSendDate);

            long roomMemberKey = jr.getLong("RoomMemberKey");
            TransferProgress cki = new TransferProgress();
            cki.setRoomMemberKey(roomMemberKey);
            cki.setMemberKey(senderKey);
            cki.setRoomKey(roomKey);


            cki.setChatKey(chatKey);
            // Notification follows the room's mute state at the moment the log arrives: a muted
            // room stores the entry with notify off.
            if (mi.isMuted()) {
                cki.setNotify(false);
            } else {
                cki.setNotify(true);
            }

            if (MessengerDatabase.insertChatAndUpdateMember(cl, cki) == false) {
                return;
            }
        }
        // The version is written to the database and then mirrored in localVersion; it is only
        // reached after one of the two branches succeeds.
        MessengerDatabase.setRoomListVersion(myListVersion);
        localVersion.roomListVersion = myListVersion;
        // Posted in both branches so views of the room update whether it was removed or got a new
        // log entry.
        EventBus.getDefault().post(new RoomIdEvent(roomKey));


    }

    // A recipient read a message: store the read state and mark cached list entries as read
    private void onMessageRead(JsonReader jr) {
        long messgeKey = jr.getLong("MessageKey");
        long groupKey = jr.getLong("MemberKey");
        long readDate = jr.getLong("ReadDate");
        long readSyncVersion = jr.getLong("MessageReadVersion");
        int numMessages = jr.getInt("Unread");
        // The unread count is applied before the database write, so it is kept even when the write
        // fails.
        MessageManager.setGroupCount(numMessages);

        OrganizationSchedule hi = new OrganizationSchedule();
        hi.setMessageKey(messgeKey);
        hi.setMemberKey(groupKey);
        hi.setRead(true);
        hi.setReadDate(readDate);

        boolean result2 = MessengerDatabase.deleteGroup(hi);
        if (result2 == false) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        // The read version advances only after the read state is stored; on failure the next sync
        // starts from the old version.
        MessengerDatabase.setMessageReadVersion(readSyncVersion);
        localVersion.messageReadVersion = readSyncVersion;

        // The cached lists are copied, updated and set back rather than changed in place; every
        // entry with a matching key is marked read.
        ArrayList<OrganizationDetail> allMessages = new ArrayList<>(MessageManager.getMessages());
        if (allMessages.size() > 0) {
            for (int i = 0; i < allMessages.size(); i++) {
                if (messgeKey == allMessages.get(i).getMessageKey()) {
                    allMessages.get(i).setRead(true);
                }
            }
            MessageManager.setMessages(allMessages);

        }
        ArrayList<OrganizationDetail> recentList = new ArrayList<>(MessageManager.getRecentContacts());

        if (recentList.size() > 0) {
            for (int i = 0; i < recentList.size(); i++) {
                if (messgeKey == recentList.get(i).getMessageKey()) {
                    recentList.get(i).setRead(true);
                }
            }
            MessageManager.setRecentContacts(recentList);
        }
        // Clearing the selected message makes the receiver details of the selected message be
        // requested again before they are shown.
        MessageManager.setSelectedMessageKey(0L);

        EventBus.getDefault().post(new MessageListChangedEvent(1L));
        EventBus.getDefault().post(new RefreshEvent2());
        // No notification is raised when the reader is the own member.
        if (groupKey != MessageManager.getSyncTime()) {
            String name = OrganizationCache.getDepartmentName(groupKey);

            NotificationHelper.notifyRoomUpdate(groupKey, name);

        }

    }

    private void onRoomProfileImageChanged(JsonReader jr) {
        long recRoomKey = jr.getLong("RoomKey");
        long roomProfileImageVersion = jr.getLong("RoomProfileImageVersion");
        boolean tt = MessengerDatabase.clearRoomProfile(recRoomKey);
        if (tt == false) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }
        // Remove the cached image so it is loaded again
        String filePath = FilePaths.getRoomProfilePath() + recRoomKey;
        File oi = new File(filePath);
        oi.delete();


        // The version is stored only after the database update, so a failure leaves it to be
        // applied again.
        MessengerDatabase.setRoomProfileImageVersion(roomProfileImageVersion);
        localVersion.roomProfileImageVersion = roomProfileImageVersion;
        EventBus.getDefault().post(new ChatRoomEvent(0L));


    }

    // Collects the read state of all recipients of one message
    private void onMessageReceiversLoaded(JsonReader jr) {

        long messageKey = jr.getLong("MessageKey");
        long tag = jr.getLong("Tag");
        ArrayList<OrganizationSelection2> cond = new ArrayList<>();


        // Recipients, referenced and hidden referenced members go into one list in that order; the
        // list does not record which group an entry came from.
        JsonReader receiveMembers = jr.getArray("ReceiveMembers");
        for (int i = 0; i < receiveMembers.arrayLength(); i++) {
            OrganizationSelection2 rei = new OrganizationSelection2();
            JsonReader fh = receiveMembers.getArrayObject(i);
            long memberKey = fh.getLong("MemberKey");
            // Read defaults to false when absent. ReadDate is only read for read entries; unread
            // ones keep the default date.
            boolean readState = fh.getBoolean("Read", false);
            if (readState == true) {
                long readTime = fh.getLong("ReadDate");
                // Scaled by 1000, e.g. 5 becomes 5000. onMessageRead and onMessageReadSync store
                // ReadDate unscaled.
                rei.setReadDate(readTime * 1000);
            }
            rei.setMemberKey(memberKey);
            rei.setRead(readState);
            cond.add(rei);
        }


        JsonReader referMembers = jr.getArray("ReferMembers");
        for (int i = 0; i < referMembers.arrayLength(); i++) {
            OrganizationSelection2 rei = new OrganizationSelection2();
            JsonReader fh = referMembers.getArrayObject(i);
            long memberKey = fh.getLong("MemberKey");
            boolean readState = fh.getBoolean("Read", false);
            if (readState == true) {
                long readTime = fh.getLong("ReadDate");
                rei.setReadDate(readTime * 1000);
            }
            rei.setMemberKey(memberKey);
            rei.setRead(readState);
            cond.add(rei);
        }

        JsonReader hiddenReferMembers = jr.getArray("HiddenReferMembers");
        for (int i = 0; i < hiddenReferMembers.arrayLength(); i++) {
            OrganizationSelection2 rei = new OrganizationSelection2();
            JsonReader fh = hiddenReferMembers.getArrayObject(i);
            long memberKey = fh.getLong("MemberKey");
            boolean readState = fh.getBoolean("Read", false);
            if (readState == true) {
                long readTime = fh.getLong("ReadDate");
                rei.setReadDate(readTime * 1000);
            }
            rei.setMemberKey(memberKey);
            rei.setRead(readState);
            cond.add(rei);
        }

        // The message key is set together with its receivers so listeners can match the list to a
        // message.
        MessageManager.setSelectedMessageKey(messageKey);
        MessageManager.setMessageReceivers(cond);
        EventBus.getDefault().post(new MessageListChangedEvent(0L));


    }

    // Room profile image sync page; requests the next page until the last version is reached
    private void onFileChanges(JsonReader jr) {
        long currentVersion = jr.getLong("CurrentVersion");
        long lastVersion = jr.getLong("LastVersion");

        JsonReader updateItems = jr.getArray("Update");
        JsonReader deleteItems = jr.getArray("Delete");
        int tag = jr.getInt("Tag");

        ArrayList<Long> update = new ArrayList<>();

        for (int i = 0; i < updateItems.arrayLength(); i++) {
            long userKey = updateItems.getArrayLong(i);
            update.add(userKey);
        }

        ArrayList<Long> delete = new ArrayList<>();

        for (int i = 0; i < deleteItems.arrayLength(); i++) {
            long userKey = deleteItems.getArrayLong(i);
            delete.add(userKey);
        }

        boolean b = MessengerDatabase.updateProfileFlags(update, delete);
        if (b == false) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        // Both updated and deleted keys drop their cached image file; updated ones are loaded
        // again later.
        for (Long userKey : update) {

            String filePath = FilePaths.getRoomProfilePath() + userKey;
            File oi = new File(filePath);
            oi.delete();

        }
        for (Long userKey : delete) {
            String filePath = FilePaths.getRoomProfilePath() + userKey;
            File oi = new File(filePath);
            oi.delete();
        }

        // The version is stored after every page, so an interrupted sync continues from the last
        // applied page instead of the start.
        MessengerDatabase.setRoomProfileImageVersion(currentVersion);
        localVersion.roomProfileImageVersion = currentVersion;

        // Equal versions mean the last page was applied. Only tag 0 continues to the next sync
        // step; other tags end here after the event.
        if (currentVersion == lastVersion) {
            EventBus.getDefault().post(new ChatRoomEvent(0L));
            if (tag == 0) {
                requestNextSync(tag);
            }
            return;
        }
        // The next page starts from the version just stored, in pages of 100, and passes the tag
        // on so the final page can check it.
        JsonWriter jw = new JsonWriter();
        jw.put("CompanyKey", MessageManager.getSessionId());
        jw.put("MemberKey", MessageManager.getSyncTime());
        jw.put("RoomProfileImageVersion", currentVersion);
        jw.put("Count", 100);
        jw.put("Tag", tag);

        sendPacket(3003, jw.toJsonString());
        return;


    }

    private void onMessageReadSync(JsonReader jr) {
        long currentVersion = jr.getLong("CurrentVersion");
        long lastVersion = jr.getLong("LastVersion");

        JsonReader body = jr.getArray("Update");
        ArrayList<OrganizationSchedule> updateReceiverInfos = new ArrayList<>();

        for (int i = 0; i < body.arrayLength(); i++) {
            JsonReader item = body.getArrayObject(i);
            long messageKey = item.getLong("MessageKey");
            long memberKey = item.getLong("MemberKey");
            boolean readState = item.getBoolean("Read");
            long lastReadTime = item.getLong("ReadDate");

            OrganizationSchedule ri = new OrganizationSchedule();
            ri.setMessageKey(messageKey);
            ri.setMemberKey(memberKey);
            ri.setRead(readState);
            ri.setReadDate(lastReadTime);
            updateReceiverInfos.add(ri);
        }

        // This handler does not page on LastVersion; after one successful batch it always goes on
        // to the message sync.
        boolean b = MessengerDatabase.updateMessageReceivers(updateReceiverInfos);
        // A failed write posts FailEvent and stops the sync chain here; the stored version stays
        // as before.
        if (b == false) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        MessengerDatabase.setMessageReadVersion(currentVersion);
        localVersion.messageReadVersion = currentVersion;


        requestMessageSync(0);
        return;
    }

    // Unread counts per room; requests the next page until the last key is reached
    private void onRoomUnreadSync(JsonReader jr) {
        long currentKey = jr.getLong("CurrentKey");
        long lastKey = jr.getLong("LastKey");


        JsonReader body = jr.getArray("Update");

        ArrayList<OrganizationSelection> updateReceiverInfos = new ArrayList<>();

        for (int i = 0; i < body.arrayLength(); i++) {
            JsonReader item = body.getArrayObject(i);
            long roomKey = item.getLong("RoomKey");
            int unreadCount = item.getInt("Unread");

            OrganizationSelection ri = new OrganizationSelection();
            ri.setRoomKey(roomKey);
            ri.setUnreadCount(unreadCount);

            updateReceiverInfos.add(ri);
        }

        // No version is stored for unread counts; paging relies on CurrentKey alone.
        boolean b = MessengerDatabase.updateRoomUnread(updateReceiverInfos);
        if (b == false) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        // Equal keys mean the last page was applied, and the chain goes on to the next sync step
        // with tag 0.
        if (currentKey == lastKey) {

            requestNextSync(0);
            return;
        }
        // The next page starts after currentKey, in pages of 100.
        JsonWriter jw = new JsonWriter();
        jw.put("CompanyKey", MessageManager.getSessionId());
        jw.put("MemberKey", MessageManager.getSyncTime());
        jw.put("CurrentKey", currentKey);
        jw.put("Count", 100);
        sendPacket(3005, jw.toJsonString());


    }

}
