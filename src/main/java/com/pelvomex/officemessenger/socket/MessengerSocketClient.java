package com.pelvomex.officemessenger.socket;

import app.util.JsonReader;
import app.util.JsonWriter;
import app.net.Connection;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.event.ChatRoomEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageDeletedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.BadgeRefreshEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomIdEvent;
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
import com.pelvomex.officemessenger.projectlib.message.ReadReceipt;
import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageClosedEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomUpdatedEvent;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.ui.approval.ApprovalText.ApprovalStatus;
import com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper;
import com.pelvomex.officemessenger.projectlib.event.ReserveListChangedEvent;
import com.pelvomex.officemessenger.ui.approval.ApprovalText;
import app.util.LogUtils;
import java.util.List;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.projectlib.event.ScreenCloseEvent;
import com.pelvomex.officemessenger.projectlib.event.ExitEvent;
import com.pelvomex.officemessenger.projectlib.event.ActionEvent;
import com.pelvomex.officemessenger.projectlib.state.OrganizationEntry;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.event.ChatCountEvent;
import com.pelvomex.officemessenger.projectlib.event.DeleteNoticeEvent;
import com.pelvomex.officemessenger.projectlib.event.ListUpdateEvent;
import com.pelvomex.officemessenger.projectlib.event.NoticePopupEvent;
import com.pelvomex.officemessenger.projectlib.event.NoticeReadEvent;
import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;
import com.pelvomex.officemessenger.projectlib.state.OrganizationBadge;
import com.pelvomex.officemessenger.projectlib.state.OrganizationLink;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuItem;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationLabel;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRank;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRecord;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.GroupChangedEvent;
import java.util.Iterator;
import com.pelvomex.officemessenger.projectlib.event.MemberChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.ReserveResultEvent;
import com.pelvomex.officemessenger.projectlib.event.SyncRequestEvent;
import android.util.Log;
import app.draft.MessageFilter;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.event.BookmarkChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.DisconnectEvent;
import com.pelvomex.officemessenger.projectlib.event.CountChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.ServerErrorEvent;
import com.pelvomex.officemessenger.projectlib.notification.NotificationSettings;
import io.netty.buffer.ByteBuf;
import android.os.Build;
import com.pelvomex.officemessenger.projectlib.event.ChatProgressEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatReadEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageReceivedEvent;
import com.pelvomex.officemessenger.solution.R;
import io.netty.channel.ChannelHandlerContext;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import app.draft.FileTypeItem;
import app.draft.SearchRequest;
import io.netty.util.concurrent.EventExecutorGroup;
import io.netty.util.internal.StringUtil;
import java.util.concurrent.TimeUnit;
import app.draft.FilterOption;

/**
 * Handles packets from the messenger server and applies the received data
 * to the local database, posting events when something changed.
 *
 * Handles pushes that arrive over the connection. Each apply/remove method writes to
 * MessengerDatabase first and touches the SessionState caches and posts EventBus events only after
 * that write succeeds. The file-listing and recent-item steps in applyMessage are the exception.
 *
 * Parses server replies into MessengerDatabase and SessionState and reports each change through
 * EventBus. pendingState holds the server's versions and localVersion holds what the database had.
 *
 * Handles server packets by keeping the SessionState lists in step with MessengerDatabase and
 * announcing changes on the EventBus.
 *
 * Exchanges JSON packets with the server and keeps local messenger state synchronized.
 *
 * Handles note, notice, file and message sync packets, keeping the local database and the
 * SessionState lists in step with the server. Each handler reports its outcome through EventBus
 * events.
 *
 * Keeps local data in step with the server by comparing the versions in pendingState with those in
 * localVersion and sending one request per step. Each step's response handler moves the chain on.
 *
 * Applies server replies to the local database, the in-memory caches and the session state. It
 * reports each outcome through the default EventBus, and a failed database write is reported as
 * FailEvent(false).
 *
 * Turns server JSON replies into database rows, SessionState lists and EventBus events. Folder
 * entries found while parsing trigger follow-up requests through sendPacket. Each follow-up asks
 * for 100 children starting at CurrentKey 0.
 *
 * Socket client that exchanges encrypted JSON packets with the messenger server
 * and dispatches each received packet by its protocol number.
 *
 * Builds JSON requests for the messenger server, each sent with a numeric packet code through
 * sendPacket. It also keeps the server-reported versions (pendingState) and the local versions
 * (localVersion) that drive the step-by-step sync.
 */
class MessengerSocketClient implements Runnable, Connection.Listener {

    /** Fully qualified class name. */
    private final String className = MessengerSocketClient.class.getName();

    /** Crypto helper used for all packet encrypt/decrypt operations. */
    private final CryptoHelper codec = new CryptoHelper();

    /**
     * Count of 1, so a single countDown releases every waiter once, and later calls have no
     * effect.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Server-side versions and "request already sent" flags for each sync stage. They are compared
     * against localVersion to decide which request to send next.
     */
    private final VersionData pendingState = new VersionData();
    /**
     * Versions held locally. These are advanced only after the matching database write has
     * succeeded.
     */
    private final VersionData localVersion = new VersionData();
    // My List Data arrays for sync
    private final ArrayList<Long> myListDeleteKeys = new ArrayList<>();
    /**
     * Collects Delete keys from "Member" pages.
     */
    private final ArrayList<Long> chatKeys = new ArrayList<Long>();
    /**
     * Collects Delete keys from "Role" pages.
     */
    private final ArrayList<Long> deletedRoleKeys = new ArrayList<Long>();
    /**
     * Collects Delete keys from "Rank" pages.
     */
    private final ArrayList<Long> deletedRankKeys = new ArrayList<Long>();
    /**
     * Collects Delete keys from "Relation" pages.
     */
    private final ArrayList<Long> chatKeys2 = new ArrayList<Long>();
    private final ArrayList<Long> myListDeleteKeys2 = new ArrayList<>();
    private final ArrayList<OrganizationKeyInfo> myListItems = new ArrayList<>();
    private final ArrayList<OrganizationMemberSummary> fileList = new ArrayList<>();
    private final ArrayList<OrganizationTimeRange> pendingRequests = new ArrayList<>();

    /** Connection to the server, or {@code null} when not connected. */
    private Connection connection = null;

    /** Server hostname or IP address. */
    private String host = null;

    private int pendingCount = 0;

    private boolean stopRequested = false;

    private long lastSyncTime = 0;
    private static final int TAG_INIT = 1;

    /**
     * Collects Delete keys from "Group" pages. They are only gathered here and stay in the list
     * across calls.
     */
    private final ArrayList<Long> pendingKeys = new ArrayList<Long>();
    private final ArrayList<Long> queuedKeys = new ArrayList<>();
    private final ArrayList<Long> handledKeys = new ArrayList<>();
    private final ArrayList<Long> pendingData = new ArrayList<>();
    private int eventCount = 0;

    private boolean Flag = false;

    private long prevTime = 0L;

    // Stores a received message with its recipients and files; requests file details for folder entries
    private void onMessageReceived(JsonReader jr) {
        long messageKey = jr.getLong("MessageKey");
        long senderKey = jr.getLong("MemberKey");
        String contents = jr.getString("Contents");
        long sendDate = jr.getLong("SendDate");
        boolean attached = jr.getBoolean("AttachFile");
        long tag = jr.getLong("Tag");
        boolean compressed = jr.getBoolean("Compress");
        boolean deleted = jr.getBoolean("Delete");
        int type = jr.getInt("Type");
        boolean important = jr.getBoolean("Important");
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
        li.setMessageKey(messageKey);
        li.setMemberKey(senderKey);
        li.setContents(contents);
        li.setAttachFile(attached);
        li.setSendDate(sendDate);
        li.setReceiveMembers(receiveList);
        li.setReferMembers(referList);
        li.setHiddenReferMembers(hiddenReferList);
        li.setCompress(compressed);
        li.setType(type);
        li.setImportant(important);

        ArrayList<OrganizationMemberDetail> contentFiles = new ArrayList<OrganizationMemberDetail>();
        // The Files array is read only when AttachFile is true, so a message that lists files
        // without that flag is stored with none.
        if (attached == true) {
            JsonReader fileKeys = jr.getArray("Files");
            for (int i = 0; i < fileKeys.arrayLength(); i++) {
                JsonReader fh = fileKeys.getArrayObject(i);
                OrganizationMemberDetail fi = new OrganizationMemberDetail();
                long fileKey = fh.getLong("FileKey");
                long parentFileKey = fh.getLong("PFileKey");
                String displayFileName = fh.getString("FileName");
                String filePath = fh.getString("FilePath");
                long fileSize = fh.getLong("FileSize");
                String ext = fh.getString("Extension");
                long contentFileSendDate = fh.getLong("SendDate");
                boolean isFile = fh.getBoolean("IsFile");

                fi.setFileKey(fileKey);
                fi.setParentFileKey(parentFileKey);
                fi.setMemberKey(senderKey);
                fi.setOwnerType("Message");
                fi.setMessageKey(messageKey);
                fi.setFileName(displayFileName);
                fi.setFilePath(filePath);
                fi.setFileSize(fileSize);
                fi.setExtension(ext);
                fi.setSendDate(contentFileSendDate);
                fi.setIsFile(isFile);
                contentFiles.add(fi);

                // Entries whose IsFile flag is false get a follow-up request for their contents,
                // starting at key 0 with pages of 100; one request is sent per such entry.
                if (isFile == false) {
                    JsonWriter jw = new JsonWriter();
                    jw.put("CompanyKey", SessionState.getCompanyKey());
                    jw.put("MemberKey", SessionState.getMemberKey());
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

        // Comparing against getMemberKey() is how this handler tells the own member from others;
        // getMemberKey() also fills MemberKey in every outgoing request here.
        if (senderKey == SessionState.getMemberKey()) {
            boolean result = MessengerDatabase.deleteRoom(roomKey);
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
            OrganizationDetail cl = new OrganizationDetail();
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


            cki.setLastChatKey(chatKey);
            // inMember follows the room's mute state at the moment the log arrives; a muted room
            // sets it off (insertChatAndUpdateMember stores InMember=0 either way).
            if (mi.isMuted()) {
                cki.setInMember(false);
            } else {
                cki.setInMember(true);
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
        long messageKey = jr.getLong("MessageKey");
        long readerKey = jr.getLong("MemberKey");
        long readDate = jr.getLong("ReadDate");
        long readSyncVersion = jr.getLong("MessageReadVersion");
        int unread = jr.getInt("Unread");
        // The unread count is applied before the database write, so it is kept even when the write
        // fails.
        SessionState.setUnreadMessageCount(unread);

        OrganizationSchedule hi = new OrganizationSchedule();
        hi.setMessageKey(messageKey);
        hi.setMemberKey(readerKey);
        hi.setRead(true);
        hi.setReadDate(readDate);

        if (!MessengerDatabase.saveMessageRead(hi)) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        // The read version advances only after the read state is stored; on failure the next sync
        // starts from the old version.
        MessengerDatabase.setMessageReadVersion(readSyncVersion);
        localVersion.messageReadVersion = readSyncVersion;

        // The cached lists are copied, updated and set back rather than changed in place; every
        // entry with a matching key is marked read.
        ArrayList<MessageItem> allMessages = new ArrayList<>(SessionState.getFavoriteContacts());
        if (allMessages.size() > 0) {
            for (int i = 0; i < allMessages.size(); i++) {
                if (messageKey == allMessages.get(i).getKey()) {
                    allMessages.get(i).setImportant(true);
                }
            }
            SessionState.setFavoriteContacts(allMessages);

        }
        ArrayList<MessageItem> recentList = new ArrayList<>(SessionState.getRecentContacts());

        if (recentList.size() > 0) {
            for (int i = 0; i < recentList.size(); i++) {
                if (messageKey == recentList.get(i).getKey()) {
                    recentList.get(i).setImportant(true);
                }
            }
            SessionState.setRecentContacts(recentList);
        }
        // Clearing the selected message makes the receiver details of the selected message be
        // requested again before they are shown.
        SessionState.setLastContactSync(0L);

        EventBus.getDefault().post(new MessageListChangedEvent(1L));
        EventBus.getDefault().post(new BadgeRefreshEvent());
        // No notification is raised when the reader is the own member.
        if (readerKey != SessionState.getMemberKey()) {
            String name = OrganizationCache.getMemberName(readerKey);

            NotificationHelper.sendReadReceipt(readerKey, name);

        }

    }

    private void onRoomProfileImageChanged(JsonReader jr) {
        long recRoomKey = jr.getLong("RoomKey");
        long roomProfileImageVersion = jr.getLong("RoomProfileImageVersion");
        boolean tt = MessengerDatabase.markRoomProfileChanged(recRoomKey);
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
        ArrayList<ReadReceipt> cond = new ArrayList<>();


        // Recipients, referenced and hidden referenced members go into one list in that order; the
        // list does not record which group an entry came from.
        JsonReader receiveMembers = jr.getArray("ReceiveMembers");
        for (int i = 0; i < receiveMembers.arrayLength(); i++) {
            ReadReceipt rei = new ReadReceipt();
            JsonReader fh = receiveMembers.getArrayObject(i);
            long memberKey = fh.getLong("MemberKey");
            // Read defaults to false when absent. ReadDate is only read for read entries; unread
            // ones keep the default date.
            boolean readState = fh.getBoolean("Read", false);
            if (readState == true) {
                long readTime = fh.getLong("ReadDate");
                // Scaled by 1000, e.g. 5 becomes 5000. onMessageRead and onMessageReadSync store
                // ReadDate unscaled.
                rei.setReadTime(readTime * 1000);
            }
            rei.setUserKey(memberKey);
            rei.setRead(readState);
            cond.add(rei);
        }


        JsonReader referMembers = jr.getArray("ReferMembers");
        for (int i = 0; i < referMembers.arrayLength(); i++) {
            ReadReceipt rei = new ReadReceipt();
            JsonReader fh = referMembers.getArrayObject(i);
            long memberKey = fh.getLong("MemberKey");
            boolean readState = fh.getBoolean("Read", false);
            if (readState == true) {
                long readTime = fh.getLong("ReadDate");
                rei.setReadTime(readTime * 1000);
            }
            rei.setUserKey(memberKey);
            rei.setRead(readState);
            cond.add(rei);
        }

        JsonReader hiddenReferMembers = jr.getArray("HiddenReferMembers");
        for (int i = 0; i < hiddenReferMembers.arrayLength(); i++) {
            ReadReceipt rei = new ReadReceipt();
            JsonReader fh = hiddenReferMembers.getArrayObject(i);
            long memberKey = fh.getLong("MemberKey");
            boolean readState = fh.getBoolean("Read", false);
            if (readState == true) {
                long readTime = fh.getLong("ReadDate");
                rei.setReadTime(readTime * 1000);
            }
            rei.setUserKey(memberKey);
            rei.setRead(readState);
            cond.add(rei);
        }

        // The message key is set together with its receivers so listeners can match the list to a
        // message.
        SessionState.setLastContactSync(messageKey);
        SessionState.setDepartments(cond);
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
        jw.put("CompanyKey", SessionState.getCompanyKey());
        jw.put("MemberKey", SessionState.getMemberKey());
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
        jw.put("CompanyKey", SessionState.getCompanyKey());
        jw.put("MemberKey", SessionState.getMemberKey());
        jw.put("CurrentKey", currentKey);
        jw.put("Count", 100);
        sendPacket(3005, jw.toJsonString());


    }


    /**
     * Stores an incoming message with its attached files, updates the cached
     * message lists, notifies listeners and shows a notification.
     */
    private void applyMessage(JsonReader msgJson) {
        long id = msgJson.getLong("MessageKey");
        long senderKey = msgJson.getLong("MemberKey");
        String text = msgJson.getString("Contents");
        long sendDate = msgJson.getLong("SendDate");
        // hasFiles is true whenever the message carries a Files array, even an empty one. It gates
        // the file loop and sets the attachFile flag and the notification's last argument.
        boolean hasFiles = !msgJson.isNull("Files");
        boolean compressed = msgJson.getBoolean("Compress");
        int unreadCount = msgJson.getInt("Unread");
        int messageType = msgJson.getInt("Type");
        boolean important = msgJson.getBoolean("Important");

        // The unread count is stored before any validation or database write, so it changes even
        // when the save below fails.
        SessionState.setUnreadMessageCount(unreadCount);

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
            text = TextUtil.decompressBase64(text);
            if (tmpJson.parse(text)) {
                text = TextUtil.compressBase64(ApprovalText.buildApprovalMessage(messageType, tmpJson));
            }
        }

        OrganizationDepartment groupDetail = new OrganizationDepartment();
        groupDetail.setKey(id);
        groupDetail.setGroupKey(senderKey);
        groupDetail.setName(text);
        groupDetail.setExpanded(hasFiles);
        groupDetail.setSortOrder(sendDate);
        groupDetail.setMembers(mentionMemberIds);
        groupDetail.setChildren(participantIds);
        groupDetail.setParents(readMemberIds);
        groupDetail.setVisible(compressed);
        groupDetail.setLevel(messageType);
        groupDetail.setSelected(important);

        ArrayList<OrganizationMemberDetail> fileDetails = new ArrayList<>();
        if (hasFiles) {
            JsonReader fileArr = msgJson.getArray("Files");
            for (int i = 0; i < fileArr.arrayLength(); i++) {
                JsonReader fileObj = fileArr.getArrayObject(i);
                OrganizationMemberDetail fileDetail = new OrganizationMemberDetail();
                long fileKey = fileObj.getLong("FileKey");
                long parentFileKey = fileObj.getLong("PFileKey");
                String fileName = fileObj.getString("FileName");
                String filePath = fileObj.getString("FilePath");
                long fileSize = fileObj.getLong("FileSize");
                String extension = fileObj.getString("Extension");
                long fileSendDate = fileObj.getLong("SendDate");
                boolean isFile = fileObj.getBoolean("IsFile");

                // Entity fields are reused, not literal. RankKey links the file to its message id,
                // SortOrder holds the file size, Name the extension and Sequence the file's send
                // date.
                fileDetail.setKey(fileKey);
                fileDetail.setParentKey(parentFileKey);
                fileDetail.setGroupKey(senderKey);
                fileDetail.setTitle("Message");
                fileDetail.setRankKey(id);
                fileDetail.setSubtitle(fileName);
                fileDetail.setDescription(filePath);
                fileDetail.setSortOrder(fileSize);
                fileDetail.setName(extension);
                fileDetail.setSequence(fileSendDate);
                fileDetail.setEnabled(isFile);
                fileDetails.add(fileDetail);

                // Entries not flagged as files each send a 7001 request for that FileKey, starting
                // at CurrentKey 0 with at most 100 items. This is sent before the message is
                // saved, so it goes out even if the save fails.
                if (!isFile) {
                    JsonWriter profileReq = new JsonWriter();
                    profileReq.put("CompanyKey", SessionState.getCompanyKey());
                    profileReq.put("MemberKey", SessionState.getMemberKey());
                    profileReq.put("FileKey", fileKey);
                    profileReq.put("CurrentKey", 0);
                    profileReq.put("Count", 100);
                    sendPacket(7001, profileReq.toJsonString());
                }

                // Each file is prepended to the recent items, so the last file in the array ends
                // up first. Nothing is deduplicated or trimmed here.
                if (SessionState.isLoggedIn()) {
                    FileView fileView = new FileView();
                    fileView.setMemberKey(senderKey);
                    fileView.setFileKey(fileKey);
                    fileView.setParentFileKey(parentFileKey);
                    fileView.setFileName(fileName);
                    fileView.setFileSize(fileSize);
                    fileView.setExtension(extension);
                    fileView.setFilePath(filePath);
                    // SendDate arrives in seconds and is stored in milliseconds, for example
                    // 1700000000 becomes 1700000000000.
                    fileView.setSendDate(sendDate * 1000L);
                    fileView.setFile(isFile);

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

        // A row with viewType 1 marks a date header, and real messages use 0. The removal code
        // relies on this marker to find headers.
        MessageItem dateMsg = new MessageItem();
        ArrayList<MessageItem> msgList = new ArrayList<>();
        long sendDateMillis2 = sendDate * 1000L;
        dateMsg.setSendDate(sendDateMillis2);
        dateMsg.setViewType(1);
        msgList.add(dateMsg);

        MessageItem realMsg = new MessageItem();
        realMsg.setKey(id);
        realMsg.setSenderKey(senderKey);
        realMsg.setAttachFile(hasFiles);
        realMsg.setBookmarked(false);
        realMsg.setSendDate(sendDateMillis2);
        realMsg.setImportant(false);
        realMsg.setViewType(0);
        realMsg.setMarkedImportant(important);

        if (compressed) {
            // Line breaks are turned into newlines before stripHtml runs, so they survive the
            // stripping. Both cases of the tag are handled, but mixed case such as "<Br>" is not.
            String content = TextUtil.decompressBase64(text).replaceAll("<br>", "\n").replaceAll("<BR>", "\n");
            realMsg.setContent(TextUtil.stripHtml(content).trim());
            realMsg.setText(TextUtil.stripHtml(content).trim());
        } else {
            text = text.replaceAll("<br>", "\n").replaceAll("<BR>", "\n");
            realMsg.setContent(TextUtil.stripHtml(text).trim());
            realMsg.setText(TextUtil.stripHtml(text).trim());
        }
        msgList.add(realMsg);

        ArrayList<MessageItem> copyFavorite = new ArrayList<>(SessionState.getFavoriteContacts());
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
        EventBus.getDefault().post(new BadgeRefreshEvent());

        String htmlDecoded = compressed ? TextUtil.decompressBase64(text) : text;
        String showText = TextUtil.stripHtml(htmlDecoded);
        NotificationHelper.sendMessageNotification(false, senderKey, id, messageType, OrganizationCache.getMemberName(senderKey), showText, hasFiles);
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
        boolean isGroup = roomJson.getBoolean("IsGroup");
        boolean noti = roomJson.getBoolean("Noti");
        long createDate = roomJson.getLong("CreateDate");
        int unread = roomJson.getInt("Unread");
        long roomListVersion = roomJson.getLong("RoomListVersion");

        JsonReader chatArray = roomJson.getArray("Chat");
        JsonReader memberArray = roomJson.getArray("RoomMember");

        // Fields are reused. Selected holds IsGroup, Enabled holds Noti and TargetKey holds
        // CreateDate.
        OrganizationSelection groupDetail = new OrganizationSelection();
        groupDetail.setKey(roomKey);
        groupDetail.setType(roomType);
        groupDetail.setSelected(isGroup);
        groupDetail.setEnabled(noti);
        groupDetail.setTargetKey(createDate);
        groupDetail.setCount(unread);
        groupDetail.setExpanded(true);

        ArrayList<OrganizationDetail> chats = new ArrayList<>();
        for (int i = 0; i < chatArray.arrayLength(); i++) {
            JsonReader chatJson = chatArray.getArrayObject(i);
            long chatKey = chatJson.getLong("ChatKey");
            int logType = chatJson.getInt("LogType");
            long sendDate = chatJson.getLong("SendDate");

            OrganizationDetail chatGroupDetail = new OrganizationDetail();
            chatGroupDetail.setChatKey(chatKey);
            chatGroupDetail.setRoomKey(roomKey);
            chatGroupDetail.setMemberKey(orgKey);
            chatGroupDetail.setLogType(logType);
            // ParentKey holds the chat entry's send date.
            chatGroupDetail.setSendDate(sendDate);
            chats.add(chatGroupDetail);
        }

        ArrayList<TransferProgress> memberRankDetails = new ArrayList<>();
        for (int i = 0; i < memberArray.arrayLength(); i++) {
            JsonReader memberJson = memberArray.getArrayObject(i);
            long roomMemberKey = memberJson.getLong("RoomMemberKey");
            long memberKey = memberJson.getLong("MemberKey");
            long firstChatKey = memberJson.getLong("FirstChatKey");
            long lastChatKey = memberJson.getLong("LastChatKey");
            boolean inMember = memberJson.getBoolean("InMember");

            // TransferProgress carries a TB_RoomMember row.
            TransferProgress memberDetail = new TransferProgress();
            memberDetail.setRoomMemberKey(roomMemberKey);
            memberDetail.setMemberKey(memberKey);
            memberDetail.setRoomKey(roomKey);
            memberDetail.setFirstChatKey(firstChatKey);
            memberDetail.setLastChatKey(lastChatKey);
            memberDetail.setInMember(inMember);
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

        ArrayList<MessageItem> copyFavorite = new ArrayList<>(SessionState.getFavoriteContacts());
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
                if (copyFavorite.get(pos - 1).getViewType() == 1) {
                    copyFavorite.remove(pos);
                    // pos is removed first so that pos - 1 still points at the header when it is
                    // removed.
                    copyFavorite.remove(pos - 1);
                } else {
                    copyFavorite.remove(pos);
                }
            } else if (pos != copyFavorite.size()) {
                if (copyFavorite.get(pos - 1).getViewType() == 1 && copyFavorite.get(pos + 1).getViewType() == 1) {
                    copyFavorite.remove(pos);
                    copyFavorite.remove(pos - 1);
                } else {
                    copyFavorite.remove(pos);
                }
            }

            // The copy is written back even when the id was not found.
            SessionState.setFavoriteContacts(copyFavorite);
        }

        ArrayList<MessageItem> copyRecent = new ArrayList<>(SessionState.getRecentContacts());
        if (copyRecent.size() > 0) {
            int pos = 0;
            while (pos < copyRecent.size() && id != copyRecent.get(pos).getKey()) {
                pos++;
            }

            if (pos == copyRecent.size() - 1) {
                if (copyRecent.get(pos - 1).getViewType() == 1) {
                    copyRecent.remove(pos);
                    copyRecent.remove(pos - 1);
                } else {
                    copyRecent.remove(pos);
                }
            } else if (pos != copyRecent.size()) {
                if (copyRecent.get(pos - 1).getViewType() == 1 && copyRecent.get(pos + 1).getViewType() == 1) {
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
                requestReceivedFiles();
                requestSentFiles();
            }
        }

        EventBus.getDefault().post(new MessageListChangedEvent(1L));
        EventBus.getDefault().post(new MessageClosedEvent());
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new BadgeRefreshEvent());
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
            body.put("CompanyKey", SessionState.getCompanyKey());
            body.put("MemberKey", SessionState.getMemberKey());
            body.put("MemberProfileImageVersion", localVersion.memberProfileImageVersion);
            body.put("Count", 100);
            body.put("Tag", TAG_INIT);
            sendPacket(2200, body.toJsonString());
        } else if ("RoomProfileImage".equals(type)) {
            JsonWriter body = new JsonWriter();
            body.put("CompanyKey", SessionState.getCompanyKey());
            body.put("MemberKey", SessionState.getMemberKey());
            body.put("RoomProfileImageVersion", localVersion.roomProfileImageVersion);
            body.put("Count", 100);
            body.put("Tag", TAG_INIT);
            sendPacket(3003, body.toJsonString());
        } else if ("MemberPolicy".equals(type)) {
            JsonWriter body = new JsonWriter();
            body.put("CompanyKey", SessionState.getCompanyKey());
            body.put("MemberKey", SessionState.getMemberKey());
            body.put("Tag", TAG_INIT);
            sendPacket(2201, body.toJsonString());
        } else if ("MyList".equals(type)) {
            JsonWriter body = new JsonWriter();
            body.put("CompanyKey", SessionState.getCompanyKey());
            body.put("MemberKey", SessionState.getMemberKey());
            body.put("Type", "MyList");
            body.put("MyListVersion", localVersion.myListVersion);
            body.put("Count", 100);
            body.put("Tag", TAG_INIT);
            sendPacket(2100, body.toJsonString());
        } else if ("FileDeleteVersion".equals(type)) {
            pendingState.fileDeleteVersion = jsonObject.getLong("FileDeleteVersion");
            // The same value is stored both as the database file-delete version and through
            // SessionState.setFileDeleteVersion.
            MessengerDatabase.setFileDeleteVersion(pendingState.fileDeleteVersion);
            SessionState.setFileDeleteVersion(pendingState.fileDeleteVersion);
        } else if ("NoticePopupVersion".equals(type)) {
            pendingState.noticePopupVersion = jsonObject.getLong("NoticePopupVersion");
            // The local value is reloaded from SessionState before comparing. A version that is
            // equal or older triggers no sync.
            localVersion.noticePopupVersion = SessionState.getNoticePopupVersion();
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
        SessionState.setUnreadMessageCount(unreadCount);

        // Both lists are copied once, so each deletion in the loop applies to the result of the
        // previous one. The same list is written back after every match.
        ArrayList<MessageItem> copyFavorite = new ArrayList<>(SessionState.getFavoriteContacts());

        ArrayList<MessageItem> copyRecent = new ArrayList<>(SessionState.getRecentContacts());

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
                    if (copyFavorite.get(pos - 1).getViewType() == 1) {
                        copyFavorite.remove(pos);
                        copyFavorite.remove(pos - 1);
                    } else {
                        copyFavorite.remove(pos);
                    }
                } else if (pos != copyFavorite.size()) {
                    if (copyFavorite.get(pos - 1).getViewType() == 1 && copyFavorite.get(pos + 1).getViewType() == 1) {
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
                    if (copyRecent.get(pos - 1).getViewType() == 1) {
                        copyRecent.remove(pos);
                        copyRecent.remove(pos - 1);
                    } else {
                        copyRecent.remove(pos);
                    }
                } else if (pos != copyRecent.size()) {
                    if (copyRecent.get(pos - 1).getViewType() == 1 && copyRecent.get(pos + 1).getViewType() == 1) {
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
            requestReceivedFiles();
            requestSentFiles();
        }

        EventBus.getDefault().post(new MessageListChangedEvent(1L));
        EventBus.getDefault().post(new MessageClosedEvent());
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new BadgeRefreshEvent());
    }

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
        LogUtils.logDebug("m_stLocalVersion ::" + localVersion.toString());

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
        localVersion.noticePopupVersion = SessionState.getNoticePopupVersion();

        // Unlike the checks above, this server value is written without comparing it to a local
        // one.
        MessengerDatabase.setFileDeleteVersion(pendingState.fileDeleteVersion);
        SessionState.setFileDeleteVersion(pendingState.fileDeleteVersion);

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
        // MessengerDatabase.deleteMessages.
        for (int i = 0; i < list.arrayLength(); i++) {
            keys.add(list.getArrayLong(i));
        }

        if (!MessengerDatabase.deleteMessages(keys)) {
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
     * Builds a page in which separator entries (send date only, view type 1) precede message
     * entries (view type 0). "Low" appends the page to the recent contacts. Any other type
     * replaces them.
     */
    private void handleMessageList(JsonReader json) {

        int reserveCount = json.getInt("MessageReserveCount");
        String filter = json.getString("Filter");
        String direction = json.getString("Type");
        long lastKey = json.getLong("LastKey");

        JsonReader array = json.getArray("List");
        int unread = json.getInt("Unread");
        SessionState.setUnreadMessageCount(unread);

        ArrayList<MessageItem> list = new ArrayList<MessageItem>();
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
            boolean bookmark = object.getBoolean("Bookmark");
            // SendDate arrives in seconds and is stored in milliseconds. Example: 1,700,000,000
            // becomes 1,700,000,000,000.
            long date = object.getLong("SendDate") * 1000;
            long sendMemberKey = object.getLong("SendMemberKey");
            boolean read = object.getBoolean("Read");
            boolean important = object.getBoolean("Important");
            int messageType = object.getInt("Type");
            int responseType = object.getInt("ResponseType");

            MessageItem message2 = new MessageItem();

            // Date separator entries are only added until a date within the recent range is reached
            if (dateCheck) {
                String startDate = TextUtil.formatMessageDate(lastTime);
                String endDate = TextUtil.formatMessageDate(date);
                // lastTime starts at 0, so the first entry of any non-empty page is always a
                // separator.
                if (lastTime == 0 || !startDate.equalsIgnoreCase(endDate)) {
                    message2.setSendDate(date);
                    message2.setViewType(1);
                    list.add(message2);
                    lastTime = date;
                }

                // The message that ends the check has already received its separator above. Later
                // messages get none, even when they fall on a new day.
                if (TextUtil.isWithinLastWeek(date))
                    dateCheck = false;
            }

            // When an approval text is built from the Contents object, it replaces the plain
            // contents.
            String approvalMessage = ApprovalText.buildApprovalMessage(messageType,
                                                                       object.getObject("Contents"));
            if (approvalMessage != null)
                text = approvalMessage;

            // A fresh instance is required because the previous one may already sit in the list as
            // a separator.
            message2 = new MessageItem();
            message2.setKey(key);
            message2.setContent(text);
            message2.setAttachFile(attachFile);
            message2.setBookmarked(bookmark);
            message2.setText(text);
            message2.setSendDate(date);
            message2.setMarkedImportant(important);
            message2.setReadCount(responseType);
            message2.setImportant(true);
            message2.setViewType(0);
            message2.setSenderKey(sendMemberKey);
            message2.setImportant(read);
            list.add(message2);

        }

        if (list.size() == 0) {
            EventBus.getDefault().post(new MessageListChangedEvent(0));
            return;
        }

        // "Low" pages are older entries and go after the existing list.
        if (direction.equals("Low")) {
            ArrayList<MessageItem> oldList = new ArrayList<MessageItem>(
                    SessionState.getRecentContacts());
            if (oldList.size() != 0) {
                MessageItem lowerList = oldList.get(oldList.size() - 1);
                long time_1 = lowerList.getSendDate();
                String date1 = TextUtil.formatMessageDate(time_1);

                long time_2 = list.get(0).getSendDate();
                String date2 = TextUtil.formatMessageDate(time_2);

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
        SessionState.setUnreadMessageCount(unread);

        ArrayList<MessageItem> list = new ArrayList<MessageItem>();
        long lastTime = 0;
        boolean dateCheck = true;
        for (int i = 0; i < array.arrayLength(); i++) {
            JsonReader object = array.getArrayObject(i);
            long key = object.getLong("MessageKey");
            String message = object.getString("Contents");
            boolean attachFile = object.getBoolean("AttachFile");
            boolean bookmark = object.getBoolean("Bookmark");
            long date = object.getLong("SendDate") * 1000;
            long sendMemberKey = object.getLong("SendMemberKey");
            boolean read = object.getBoolean("Read");
            int messageType = object.getInt("Type");
            boolean important = object.getBoolean("Important");
            int responseType = object.getInt("ResponseType");

            MessageItem message2 = new MessageItem();

            // Date separator entries are only added until a date within the recent range is reached
            if (dateCheck) {
                String startDate = TextUtil.formatMessageDate(lastTime);
                String endDate = TextUtil.formatMessageDate(date);
                if (lastTime == 0 || !startDate.equalsIgnoreCase(endDate)) {
                    message2.setSendDate(date);
                    message2.setViewType(1);
                    list.add(message2);
                    lastTime = date;
                }

                if (TextUtil.isWithinLastWeek(date))
                    dateCheck = false;
            }

            String approvalMessage = ApprovalText.buildApprovalMessage(messageType,
                                                                       object.getObject("Contents"));
            if (approvalMessage != null)
                message = approvalMessage;

            message2 = new MessageItem();
            message2.setKey(key);
            message2.setContent(message);
            message2.setAttachFile(attachFile);
            message2.setBookmarked(bookmark);
            message2.setText(message);
            message2.setSendDate(date);
            message2.setImportant(true);
            message2.setViewType(0);
            message2.setSenderKey(sendMemberKey);
            message2.setMarkedImportant(important);
            message2.setReadCount(responseType);
            message2.setImportant(read);
            list.add(message2);

        }

        if (list.size() == 0) {
            EventBus.getDefault().post(new MessageListChangedEvent(0));
            return;
        }

        if (direction.equals("Low")) {
            ArrayList<MessageItem> oldList = new ArrayList<MessageItem>(
                    SessionState.getFavoriteContacts());
            if (oldList.size() != 0) {
                MessageItem lowerList = oldList.get(oldList.size() - 1);
                long time_1 = lowerList.getSendDate();
                String date1 = TextUtil.formatMessageDate(time_1);

                long time_2 = list.get(0).getSendDate();
                String date2 = TextUtil.formatMessageDate(time_2);

                if (date2.equals(date1)) {
                    list.remove(0);
                }
            }
            oldList.addAll(list);
            SessionState.setFavoriteContacts(oldList);
            EventBus.getDefault().post(new MessageListChangedEvent(1));
        } else if (direction.equals("High")) {
            ArrayList<MessageItem> oldList = new ArrayList<MessageItem>(
                    SessionState.getFavoriteContacts());
            if (oldList.size() != 0) {
                MessageItem lowerList = list.get(list.size() - 1);
                long time_1 = lowerList.getSendDate();
                String date1 = ChatTextHelper.formatDate(time_1);

                MessageItem firstChat = oldList.get(0);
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
        EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.BadgeRefreshEvent());
    }

    /**
     * Maps a message detail onto OrganizationDepartment. Receivers become members, refer members
     * become children and hidden refer members become parents. Files are stored as
     * OrganizationMemberDetail entries through saveReserveMessage, and the event is posted only
     * when saving succeeds.
     */
    private void handleMessageDetail(JsonReader json) {


        long messageKey = json.getLong("MessageKey");
        long senderKey = json.getLong("MemberKey");
        String message = json.getString("Contents");
        long sendDate = json.getLong("SendDate");
        boolean attachFile = json.getBoolean("AttachFile");
        long tag = json.getLong("Tag");
        boolean compressed = json.getBoolean("Compress");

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
        department.setGroupKey(senderKey);
        department.setName(message);
        department.setExpanded(attachFile);
        department.setSortOrder(sendDate);
        department.setMembers(members);
        department.setChildren(childDepartmentList);
        department.setParents(inspectionList);
        department.setVisible(compressed);

        ArrayList<OrganizationMemberDetail> subList = new ArrayList<OrganizationMemberDetail>();

        // Files are read only when AttachFile is true. Otherwise an empty file list is saved.
        if (attachFile) {
            JsonReader itemList2 = json.getArray("Files");
            for (int j = 0; j < itemList2.arrayLength(); j++) {
                JsonReader subItemList1 = itemList2.getArrayObject(j);

                OrganizationMemberDetail memberDetail = new OrganizationMemberDetail();

                long fileKey = subItemList1.getLong("FileKey");
                long pfileKey = subItemList1.getLong("PFileKey");
                String fileName = subItemList1.getString("FileName");
                String filePath = subItemList1.getString("FilePath");
                long fileSize = subItemList1.getLong("FileSize");
                String fileExtension = subItemList1.getString("Extension");
                long fileSendDate = subItemList1.getLong("SendDate");
                boolean isFile = subItemList1.getBoolean("IsFile");

                memberDetail.setKey(fileKey);
                memberDetail.setParentKey(pfileKey);
                memberDetail.setGroupKey(senderKey);
                memberDetail.setTitle("Message");
                memberDetail.setRankKey(messageKey);
                memberDetail.setSubtitle(fileName);
                memberDetail.setDescription(filePath);
                memberDetail.setSortOrder(fileSize);
                memberDetail.setName(fileExtension);
                memberDetail.setSequence(fileSendDate);
                memberDetail.setEnabled(isFile);

                // A folder is saved as an entry itself. Its contents are only requested here, and
                // this method does not wait for them.
                subList.add(memberDetail);

                // Entries that are not files are folders: request their contents
                if (!isFile) {
                    JsonWriter syncVersion = new JsonWriter();
                    syncVersion.put("CompanyKey", SessionState.getCompanyKey());
                    syncVersion.put("MemberKey", SessionState.getMemberKey());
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
     * Every path posts ReserveListChangedEvent with the reply's LastKey.
     */
    private void handleLastMessages(JsonReader json) {

        String direction = json.getString("Direction");
        long lastKey = json.getLong("LastKey");

        JsonReader array = json.getArray("List");
        ArrayList<MessageItem> list = new ArrayList<MessageItem>();
        // Only an empty page with an empty direction clears the list. An empty page with a
        // direction leaves the list unchanged.
        if (array.arrayLength() == 0 && direction.length() == 0) {
            SessionState.setOnlineContacts(list);

            EventBus.getDefault().post(new ReserveListChangedEvent(lastKey));
            return;
        }

        for (int i = 0; i < array.arrayLength(); i++) {
            JsonReader jsonObject = array.getArrayObject(i);

            long key = jsonObject.getLong("MessageKey");
            // Contents are trimmed, but approval text that replaces them is used as built.
            String text = jsonObject.getString("Contents").trim();
            boolean attachFile = jsonObject.getBoolean("AttachFile");
            boolean bookmark = jsonObject.getBoolean("Bookmark");
            long date = jsonObject.getLong("SendDate") * 1000;
            JsonReader array2 = jsonObject.getArray("ReceiveMembers");
            int messageType = jsonObject.getInt("Type");
            boolean important = jsonObject.getBoolean("Important");
            ArrayList<Long> keys = new ArrayList<Long>();

            // Here ReceiveMembers holds plain keys, unlike the detail reply, where it holds
            // objects.
            for (int j = 0; j < array2.arrayLength(); j++) {
                long aid = array2.getArrayLong(j);
                keys.add(aid);
            }

            String approvalMessage = ApprovalText.buildApprovalMessage(messageType,
                                                                       jsonObject.getObject("Contents"));
            if (approvalMessage != null)
                text = approvalMessage;

            MessageItem message2 = new MessageItem();
            message2.setKey(key);
            message2.setContent(text);
            message2.setAttachFile(attachFile);
            message2.setBookmarked(bookmark);
            message2.setText(text);
            message2.setSendDate(date);
            message2.setImportant(true);
            message2.setViewType(0);
            message2.addReceiveMemberKeys(keys);
            message2.setReserved(true);
            message2.setMarkedImportant(important);

            list.add(message2);

        }


        if (list.size() == 0) {
            EventBus.getDefault().post(new ReserveListChangedEvent(lastKey));
            return;
        }

        // "Low" appends after a copy of the current list. "High" puts the new page first. Any
        // other direction replaces the list.
        if (direction.equals("Low")) {
            ArrayList<MessageItem> newList = new ArrayList<MessageItem>();
            newList.addAll(SessionState.getOnlineContacts());
            newList.addAll(list);
            SessionState.setOnlineContacts(newList);
            EventBus.getDefault().post(new ReserveListChangedEvent(lastKey));
        } else if (direction.equals("High")) {
            list.addAll(new ArrayList<MessageItem>(
                    SessionState.getOnlineContacts()));
            SessionState.setOnlineContacts(list);
            EventBus.getDefault().post(new ReserveListChangedEvent(lastKey));
        } else {
            SessionState.setOnlineContacts(list);
            EventBus.getDefault().post(new ReserveListChangedEvent(lastKey));
        }
    }

    /**
     * Removes one message from the database and from each session list that shows it, dropping a
     * date header left empty by it, then posts refresh events.
     */
    private void deleteMessage(JsonReader jsonReceive) {
        long key = jsonReceive.getLong("MessageKey");
        jsonReceive.getLong("MessageDeleteVersion");
        boolean attachFile = jsonReceive.getBoolean("AttachFile");
        int unreadCount = jsonReceive.getInt("Unread");
        int k, m;

        // The unread count is stored before the delete, so it is kept even when the delete fails.
        SessionState.setUnreadMessageCount(unreadCount);
        // A failed database delete stops here with a FailEvent. No session list is touched and no
        // change event is posted.
        boolean b = MessengerDatabase.deleteMessage(key);
        if (!b) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        // An entry with view type 1 is a date header; it goes too when the removed message was the only one under it.
        ArrayList<MessageItem> dataSet0 = new ArrayList<>(SessionState.getContacts());
        if (dataSet0.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet0.size()) {
                do {
                    // When the key is absent, the loop leaves row_pos equal to size, which matches
                    // neither branch below, so the list is written back unchanged.
                    if (key == dataSet0.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet0.size());
            }
            // The last entry has nothing after it, so a header directly above it is left empty and
            // goes with it.
            if (row_pos == dataSet0.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet0.get(k).getViewType() == 1) {
                    // Remove the message before its header. k is below row_pos, so removing k
                    // first would shift the message down to k, and row_pos would then point at the
                    // entry after it.
                    dataSet0.remove(row_pos);
                    dataSet0.remove(k);
                } else {
                    dataSet0.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet0.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    // In the middle of the list, the previous header goes only when the next entry
                    // is also a header (view type 1), meaning the message was the only one
                    // under its day. m is in range because row_pos is below size - 1 in this
                    // branch.
                    if (k >= 0 && dataSet0.get(k).getViewType() == 1 && dataSet0.get(m).getViewType() == 1) {
                        dataSet0.remove(row_pos);
                        dataSet0.remove(k);
                    } else {
                        dataSet0.remove(row_pos);
                    }
                }
            }
            SessionState.setContacts(dataSet0);
        }

        ArrayList<MessageItem> dataSet1 = new ArrayList<>(SessionState.getGroupContacts());
        if (dataSet1.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet1.size()) {
                do {
                    if (key == dataSet1.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet1.size());
            }
            if (row_pos == dataSet1.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet1.get(k).getViewType() == 1) {
                    dataSet1.remove(row_pos);
                    dataSet1.remove(k);
                } else {
                    dataSet1.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet1.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet1.get(k).getViewType() == 1 && dataSet1.get(m).getViewType() == 1) {
                        dataSet1.remove(row_pos);
                        dataSet1.remove(k);
                    } else {
                        dataSet1.remove(row_pos);
                    }
                }
            }
            SessionState.setGroupContacts(dataSet1);
        }

        // Each pass starts from the list the previous pass wrote and removes at most one entry
        // with the key.
        ArrayList<MessageItem> dataSet2 = new ArrayList<>(SessionState.getGroupContacts());
        if (dataSet2.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet2.size()) {
                do {
                    if (key == dataSet2.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet2.size());
            }
            if (row_pos == dataSet2.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet2.get(k).getViewType() == 1) {
                    dataSet2.remove(row_pos);
                    dataSet2.remove(k);
                } else {
                    dataSet2.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet2.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet2.get(k).getViewType() == 1 && dataSet2.get(m).getViewType() == 1) {
                        dataSet2.remove(row_pos);
                        dataSet2.remove(k);
                    } else {
                        dataSet2.remove(row_pos);
                    }
                }
            }
            SessionState.setGroupContacts(dataSet2);
        }

        ArrayList<MessageItem> dataSet3 = new ArrayList<>(SessionState.getGroupContacts());
        if (dataSet3.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet3.size()) {
                do {
                    if (key == dataSet3.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet3.size());
            }
            if (row_pos == dataSet3.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet3.get(k).getViewType() == 1) {
                    dataSet3.remove(row_pos);
                    dataSet3.remove(k);
                } else {
                    dataSet3.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet3.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet3.get(k).getViewType() == 1 && dataSet3.get(m).getViewType() == 1) {
                        dataSet3.remove(row_pos);
                        dataSet3.remove(k);
                    } else {
                        dataSet3.remove(row_pos);
                    }
                }
            }
            SessionState.setGroupContacts(dataSet3);
        }

        ArrayList<MessageItem> dataSet4 = new ArrayList<>(SessionState.getFavoriteContacts());
        if (dataSet4.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet4.size()) {
                do {
                    if (key == dataSet4.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet4.size());
            }
            if (row_pos == dataSet4.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet4.get(k).getViewType() == 1) {
                    dataSet4.remove(row_pos);
                    dataSet4.remove(k);
                } else {
                    dataSet4.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet4.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet4.get(k).getViewType() == 1 && dataSet4.get(m).getViewType() == 1) {
                        dataSet4.remove(row_pos);
                        dataSet4.remove(k);
                    } else {
                        dataSet4.remove(row_pos);
                    }
                }
            }
            SessionState.setFavoriteContacts(dataSet4);
        }

        ArrayList<MessageItem> dataSet5 = new ArrayList<>(SessionState.getRecentContacts());
        if (dataSet5.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet5.size()) {
                do {
                    if (key == dataSet5.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet5.size());
            }
            if (row_pos == dataSet5.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet5.get(k).getViewType() == 1) {
                    dataSet5.remove(row_pos);
                    dataSet5.remove(k);
                } else {
                    dataSet5.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet5.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet5.get(k).getViewType() == 1 && dataSet5.get(m).getViewType() == 1) {
                        dataSet5.remove(row_pos);
                        dataSet5.remove(k);
                    } else {
                        dataSet5.remove(row_pos);
                    }
                }
            }
            SessionState.setRecentContacts(dataSet5);
        }

        ArrayList<MessageItem> dataSet6 = new ArrayList<>(SessionState.getRecentContacts());
        if (dataSet6.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet6.size()) {
                do {
                    if (key == dataSet6.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet6.size());
            }
            if (row_pos == dataSet6.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet6.get(k).getViewType() == 1) {
                    dataSet6.remove(row_pos);
                    dataSet6.remove(k);
                } else {
                    dataSet6.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet6.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet6.get(k).getViewType() == 1 && dataSet6.get(m).getViewType() == 1) {
                        dataSet6.remove(row_pos);
                        dataSet6.remove(k);
                    } else {
                        dataSet6.remove(row_pos);
                    }
                }
            }
            SessionState.setRecentContacts(dataSet6);
        }

        ArrayList<MessageItem> dataSet7 = new ArrayList<>(SessionState.getRecentContacts());
        if (dataSet7.size() > 0) {
            int row_pos = 0;
            if (row_pos < dataSet7.size()) {
                do {
                    if (key == dataSet7.get(row_pos).getKey()) {
                        break;
                    }
                    row_pos++;
                } while (row_pos < dataSet7.size());
            }
            if (row_pos == dataSet7.size() - 1) {
                k = row_pos - 1;
                if (k >= 0 && dataSet7.get(k).getViewType() == 1) {
                    dataSet7.remove(row_pos);
                    dataSet7.remove(k);
                } else {
                    dataSet7.remove(row_pos);
                }
            } else {
                if (row_pos < dataSet7.size()) {
                    k = row_pos - 1;
                    m = row_pos + 1;
                    if (k >= 0 && dataSet7.get(k).getViewType() == 1 && dataSet7.get(m).getViewType() == 1) {
                        dataSet7.remove(row_pos);
                        dataSet7.remove(k);
                    } else {
                        dataSet7.remove(row_pos);
                    }
                }
            }
            SessionState.setRecentContacts(dataSet7);
        }

        // File lists are refreshed only when something is pending and the deleted message had an
        // attachment.
        if (SessionState.hasPending()) {
            if (attachFile) {
                requestSentFiles();
                requestReceivedFiles();
            }
        }

        // Events are posted only after every list has been written back, so listeners see the
        // final state.
        EventBus.getDefault().post(new MessageListChangedEvent(1L));
        EventBus.getDefault().post(new MessageClosedEvent());
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new BadgeRefreshEvent());
    }

    /**
     * Handles one incoming message. It settles reserve state, saves the message with its files,
     * and when logged in puts it at the top of the chat list. It then applies the response read
     * count to the favorite and recent lists.
     */
    private void receiveMessage(JsonReader jsonReceive) {
        long key = jsonReceive.getLong("MessageKey");
        long memberKey = jsonReceive.getLong("MemberKey");
        String contents = jsonReceive.getString("Contents");
        long sendDate = jsonReceive.getLong("SendDate");
        boolean exists = !jsonReceive.isNull("Files");
        long tag = jsonReceive.getLong("Tag");
        boolean compress = jsonReceive.getBoolean("Compress");
        long resKey = jsonReceive.getLong("MessageReserveKey");
        long resMsgCount = jsonReceive.getInt("MessageReserveCount");
        int messageType = jsonReceive.getInt("Type");
        boolean important = jsonReceive.getBoolean("Important");
        long rspMsgKey = jsonReceive.getLong("ResponseMessageKey");
        int rspType = jsonReceive.getInt("ResponseType");

        // A positive reserve key sets the last message id to the reserve count, or to 0 when the
        // count is zero or negative. It then looks the key up in the database and drops its entry
        // from the online list.
        if (resKey > 0) {
            if (resMsgCount > 0) {
                SessionState.setLastMessageId(resMsgCount);
            } else {
                SessionState.setLastMessageId(0L);
            }
            // If the reserved key is not in the database, the message is not saved at all and a
            // FailEvent is posted.
            boolean b = MessengerDatabase.deleteReserveMessage(resKey);
            if (!b) {
                EventBus.getDefault().post(new FailEvent(false));
                return;
            }
            ArrayList<MessageItem> dataSet1 = new ArrayList<>(SessionState.getOnlineContacts());
            if (dataSet1.size() > 0) {
                int row_pos = 0;
                if (row_pos < dataSet1.size()) {
                    do {
                        if (resKey == dataSet1.get(row_pos).getKey()) {
                            break;
                        }
                        row_pos++;
                    } while (row_pos < dataSet1.size());
                }
                if (row_pos == dataSet1.size() - 1) {
                    dataSet1.remove(row_pos);
                } else {
                    if (row_pos < dataSet1.size()) {
                        dataSet1.remove(row_pos);
                    }
                }
                // The count set above is already the one left after this message went out.
                SessionState.setOnlineContacts(dataSet1);
            }
        }

        JsonReader jsonReceive7 = jsonReceive.getArray("ReceiveMembers");
        ArrayList<Long> array6 = new ArrayList<>();
        for (int i = 0; i < jsonReceive7.arrayLength(); i++) {
            array6.add(jsonReceive7.getArrayLong(i));
        }

        JsonReader jsonReceive8 = jsonReceive.getArray("ReferMembers");
        ArrayList<Long> array7 = new ArrayList<>();
        for (int i = 0; i < jsonReceive8.arrayLength(); i++) {
            array7.add(jsonReceive8.getArrayLong(i));
        }

        JsonReader jsonReceive9 = jsonReceive.getArray("HiddenReferMembers");
        ArrayList<Long> array8 = new ArrayList<>();
        for (int i = 0; i < jsonReceive9.arrayLength(); i++) {
            array8.add(jsonReceive9.getArrayLong(i));
        }

        OrganizationDepartment rankItem2 = new OrganizationDepartment();
        rankItem2.setKey(key);
        rankItem2.setGroupKey(memberKey);
        rankItem2.setName(contents);
        rankItem2.setExpanded(exists);
        rankItem2.setSortOrder(sendDate);
        rankItem2.setMembers(array6);
        rankItem2.setChildren(array7);
        rankItem2.setParents(array8);
        rankItem2.setVisible(compress);
        rankItem2.setLevel(messageType);
        rankItem2.setSelected(important);

        ArrayList<OrganizationMemberDetail> dataSet2 = new ArrayList<>();
        if (exists) {
            JsonReader jsonReceive2 = jsonReceive.getArray("Files");
            for (int i = 0; i < jsonReceive2.arrayLength(); i++) {
                JsonReader jsonReceive3 = jsonReceive2.getArrayObject(i);
                OrganizationMemberDetail gridItem4 = new OrganizationMemberDetail();
                long fileKey = jsonReceive3.getLong("FileKey");
                long pFileKey = jsonReceive3.getLong("PFileKey");
                String fileName = jsonReceive3.getString("FileName");
                String filePath = jsonReceive3.getString("FilePath");
                long fileSize = jsonReceive3.getLong("FileSize");
                String extension = jsonReceive3.getString("Extension");
                long sendDate0 = jsonReceive3.getLong("SendDate");
                boolean isFile = jsonReceive3.getBoolean("IsFile");
                gridItem4.setKey(fileKey);
                gridItem4.setParentKey(pFileKey);
                gridItem4.setGroupKey(memberKey);
                gridItem4.setTitle("Message");
                gridItem4.setRankKey(key);
                gridItem4.setSubtitle(fileName);
                gridItem4.setDescription(filePath);
                gridItem4.setSortOrder(fileSize);
                gridItem4.setName(extension);
                gridItem4.setSequence(sendDate0);
                gridItem4.setEnabled(isFile);
                dataSet2.add(gridItem4);
                if (!isFile) {
                    // Ask the server for the entries inside this folder.
                    long fKey = fileKey;
                    JsonWriter jsonSend3 = new JsonWriter();
                    jsonSend3.put("CompanyKey", SessionState.getCompanyKey());
                    jsonSend3.put("MemberKey", SessionState.getMemberKey());
                    jsonSend3.put("FileKey", fKey);
                    // Starts from CurrentKey 0 and asks for 100 entries. The request goes out
                    // before the message is saved.
                    jsonSend3.put("CurrentKey", 0);
                    jsonSend3.put("Count", 100);
                    sendPacket(7001, jsonSend3.toJsonString());
                }
                // Each file view goes to the front of the selected items, so the latest file comes
                // first. Its child keys include all three member lists, hidden members too.
                if (SessionState.isLoggedIn()) {
                    FileView fileView = new FileView();
                    fileView.setMemberKey(memberKey);
                    fileView.setFileKey(fileKey);
                    fileView.setParentFileKey(pFileKey);
                    fileView.setFileName(fileName);
                    fileView.setFileSize(fileSize);
                    fileView.setExtension(extension);
                    fileView.setFilePath(filePath);
                    // The file view and chat entries use the send date times 1000, while the
                    // stored record keeps the raw value; 1,700,000,000 becomes 1,700,000,000,000.
                    fileView.setSendDate(sendDate * 1000L);
                    fileView.setFile(isFile);
                    List<Long> array = new ArrayList<>();
                    array.addAll(array6);
                    array.addAll(array7);
                    array.addAll(array8);
                    fileView.setChildKeys(array);
                    ArrayList<FileView> dataSet = new ArrayList<>();
                    dataSet.add(fileView);
                    dataSet.addAll(SessionState.getSelectedItems());
                    SessionState.setSelectedItems(dataSet);
                }
            }
        }

        // If the save fails, this returns with no FailEvent. Folder requests and selected items
        // added above are already done and stay done.
        boolean b = MessengerDatabase.saveSentMessage(rankItem2, dataSet2);
        if (!b) {
            return;
        }

        // The chat list gets a header entry (view type 1, send date only) followed by the
        // message itself (view type 0). This is the header rule the delete handlers rely on.
        if (SessionState.isLoggedIn()) {
            MessageItem contact = new MessageItem();
            ArrayList<MessageItem> contacts = new ArrayList<>();
            long sendDate2 = sendDate * 1000L;
            contact.setSendDate(sendDate2);
            contact.setViewType(1);
            contacts.add(contact);
            MessageItem contact2 = new MessageItem();
            contact2.setKey(key);
            contact2.setContent(contents);
            contact2.setAttachFile(exists);
            contact2.setBookmarked(false);
            contact2.setText(contents);
            contact2.setSendDate(sendDate2);
            contact2.setImportant(true);
            contact2.setViewType(0);

            ArrayList<Long> memberKeys = new ArrayList<>();
            memberKeys.addAll(array6);
            memberKeys.addAll(array7);
            // Only receive and refer members are attached here. Hidden refer members are left out,
            // unlike the file view's child keys.
            contact2.addReceiveMemberKeys(memberKeys);
            contact2.setMarkedImportant(important);

            // Compressed contents are decoded first. Only the exact spellings <br> and <BR> become
            // line breaks, and this happens before the HTML is converted to text.
            if (compress) {
                String text = TextUtil.decompressBase64(contents);
                text = text.replaceAll("<br>", "\n").replaceAll("<BR>", "\n");
                contact2.setContent(TextUtil.stripHtml(text).trim());
                contact2.setText(TextUtil.stripHtml(text).trim());
            } else {
                String text = contents.replaceAll("<br>", "\n");
                text = text.replaceAll("<BR>", "\n");
                contact2.setContent(TextUtil.stripHtml(text).trim());
                contact2.setText(TextUtil.stripHtml(text).trim());
            }
            contacts.add(contact2);
            ArrayList<MessageItem> dataSet1 = new ArrayList<>(SessionState.getContacts());
            if (contacts.size() != 0 && dataSet1.size() != 0) {
                // Skip the existing date header when it is for the same day as the new one.
                String sDate = ChatTextHelper.formatDate(contacts.get(contacts.size() - 1).getSendDate());
                // The first existing entry is taken as the top header of the current list.
                String sDate2 = ChatTextHelper.formatDate(dataSet1.get(0).getSendDate());
                if (sDate2.equals(sDate)) {
                    dataSet1.remove(0);
                }
            }
            contacts.addAll(dataSet1);
            SessionState.setContacts(contacts);
        }

        ArrayList<MessageItem> dataSet3 = new ArrayList<>(SessionState.getFavoriteContacts());
        if (dataSet3.size() > 0) {
            // Every entry with the response key gets the response type as its read count, not just
            // the first. The list is written back even when nothing matched.
            for (int row_pos = 0; row_pos < dataSet3.size(); row_pos++) {
                if (rspMsgKey == dataSet3.get(row_pos).getKey()) {
                    dataSet3.get(row_pos).setReadCount(rspType);
                }
            }
            SessionState.setFavoriteContacts(dataSet3);
        }

        ArrayList<MessageItem> dataSet4 = new ArrayList<>(SessionState.getRecentContacts());
        if (dataSet4.size() > 0) {
            for (int row_pos = 0; row_pos < dataSet4.size(); row_pos++) {
                if (rspMsgKey == dataSet4.get(row_pos).getKey()) {
                    dataSet4.get(row_pos).setReadCount(rspType);
                }
            }
            SessionState.setRecentContacts(dataSet4);
        }
        // The message list event carries the packet's Tag rather than 1.
        EventBus.getDefault().post(new MessageListChangedEvent(tag));
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new BadgeRefreshEvent());
    }

    /**
     * Deletes a batch of messages. Both list copies are taken once before the loop, so each key
     * works on what earlier keys left, and the lists are written back after every key. Only the
     * contact and group lists are updated here.
     */
    private void deleteMessages(JsonReader jsonReceive) {
        int row_pos;
        JsonReader jsonReceive10 = jsonReceive.getArray("Delete");
        ArrayList<MessageItem> dataSet5 = new ArrayList<>(SessionState.getContacts());
        ArrayList<MessageItem> dataSet6 = new ArrayList<>(SessionState.getGroupContacts());

        for (row_pos = 0; row_pos < jsonReceive10.arrayLength(); row_pos++) {
            JsonReader jsonItem = jsonReceive10.getArrayObject(row_pos);
            long key1 = jsonItem.getLong("MessageKey");
            // A key whose database delete fails is skipped with no FailEvent, unlike the single
            // delete.
            boolean b = MessengerDatabase.deleteMessage(key1);
            if (b) {
                if (dataSet5.size() > 0) {
                    int row_pos2 = 0;
                    if (row_pos2 < dataSet5.size()) {
                        do {
                            if (key1 == dataSet5.get(row_pos2).getKey()) {
                                break;
                            }
                            row_pos2++;
                        } while (row_pos2 < dataSet5.size());
                    }
                    if (row_pos2 == dataSet5.size() - 1) {
                        int k = row_pos2 - 1;
                        if (k >= 0 && dataSet5.get(k).getViewType() == 1) {
                            // Same order rule as the single delete: remove the higher index first
                            // so k still points at the header.
                            dataSet5.remove(row_pos2);
                            dataSet5.remove(k);
                        } else {
                            dataSet5.remove(row_pos2);
                        }
                    } else {
                        // This is the not-found check; the search leaves row_pos2 at size when the
                        // key is absent.
                        if (row_pos2 != dataSet5.size()) {
                            int k = row_pos2 - 1;
                            int m = row_pos2 + 1;
                            if (k >= 0 && dataSet5.get(k).getViewType() == 1 && dataSet5.get(m).getViewType() == 1) {
                                dataSet5.remove(row_pos2);
                                dataSet5.remove(k);
                            } else {
                                dataSet5.remove(row_pos2);
                            }
                        }
                    }
                    SessionState.setContacts(dataSet5);
                }

                if (dataSet6.size() > 0) {
                    int row_pos2 = 0;
                    if (row_pos2 < dataSet6.size()) {
                        do {
                            if (key1 == dataSet6.get(row_pos2).getKey()) {
                                break;
                            }
                            row_pos2++;
                        } while (row_pos2 < dataSet6.size());
                    }
                    if (row_pos2 == dataSet6.size() - 1) {
                        int k = row_pos2 - 1;
                        if (k >= 0 && dataSet6.get(k).getViewType() == 1) {
                            dataSet6.remove(row_pos2);
                            dataSet6.remove(k);
                        } else {
                            dataSet6.remove(row_pos2);
                        }
                    } else {
                        if (row_pos2 != dataSet6.size()) {
                            int k = row_pos2 - 1;
                            int m = row_pos2 + 1;
                            if (k >= 0 && dataSet6.get(k).getViewType() == 1 && dataSet6.get(m).getViewType() == 1) {
                                dataSet6.remove(row_pos2);
                                dataSet6.remove(k);
                            } else {
                                dataSet6.remove(row_pos2);
                            }
                        }
                    }
                    SessionState.setGroupContacts(dataSet6);
                }
            }
        }

        // The latest file list is refreshed whenever something is pending, with no attachment
        // check. An empty Delete array still reaches here and posts all events.
        if (SessionState.hasPending()) {
            requestSentFiles();
        }
        EventBus.getDefault().post(new MessageListChangedEvent(1L));
        EventBus.getDefault().post(new MessageClosedEvent());
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new BadgeRefreshEvent());
    }

    /**
     * Rebuilds or extends the group-contacts list from one message page. Type "Low" appends the
     * page. "Last" with an empty List clears the list. Any other type replaces the list and resets
     * the last message id. Every non-empty page starts with a date header, because the first
     * message always sees prevSendDate == 0.
     */
    private void loadOlderMessages(app.util.JsonReader data) {
        long reserveCount   = data.getInt("MessageReserveCount");
        String filter       = data.getString("Filter");
        String type         = data.getString("Type");
        String lastKey      = data.getString("LastKey");

        app.util.JsonReader list = data.getArray("List");
        ArrayList<MessageItem> messages = new ArrayList<>();

        // If there are no new messages and the type is "Last", fully reset the message list
        if(list.arrayLength() == 0 && type.equals("Last")) {
            // The list is replaced with an empty one. This path returns before setLoggedIn, unlike
            // the other exits.
            SessionState.setGroupContacts(messages);
            de.greenrobot.event.EventBus.getDefault().post(new MessageListChangedEvent(1L));
            return;
        }

        boolean isFirstMessage = true;  // while set, date headers are inserted
        long prevSendDate = 0L;         // send date of the last inserted date header

        for (int i = 0; i < list.arrayLength(); i++) {
            app.util.JsonReader value = list.getArrayObject(i);
            long key            = value.getLong("MessageKey");
            String contents     = value.getString("Contents");
            boolean attachFile  = value.getBoolean("AttachFile");
            boolean bookmark    = value.getBoolean("Bookmark");
            boolean important   = value.getBoolean("Important");
            // SendDate arrives in seconds, so 1,700,000,000 becomes 1,700,000,000,000.
            long sendDate       = value.getLong("SendDate") * 1000L; // ms
            app.util.JsonReader receiveMembersArray = value.getArray("ReceiveMembers");

            ArrayList<Long> receiveMembers = new ArrayList<>();
            for(int j = 0; j < receiveMembersArray.arrayLength(); j++)
                receiveMembers.add(receiveMembersArray.getArrayLong(j));

            if(isFirstMessage) {
                // Current message's date
                String currentKey = TextUtil.formatMessageDate(sendDate);
                // Previous header's date
                String prevKey    = TextUtil.formatMessageDate(prevSendDate);

                // Insert a date header on the first message or when the date changes
                if (prevSendDate == 0 || !prevKey.equalsIgnoreCase(currentKey)) {
                    MessageItem header = new MessageItem();
                    header.setSendDate(sendDate);
                    header.setViewType(1); // mark as a header
                    messages.add(header);
                    prevSendDate = sendDate;  // update previous date
                }

                // Header insertion stops for the rest of the page after the first message for
                // which isWithinLastWeek returns true. Later messages are added without headers,
                // even across day changes.
                boolean isOverAWeek = TextUtil.isWithinLastWeek(sendDate);
                if (isOverAWeek)
                    isFirstMessage = false;
            }

            // Build the MessageItem object
            MessageItem message = new MessageItem();
            message.setKey(key);
            message.setContent(contents);
            message.setAttachFile(attachFile);
            message.setBookmarked(bookmark);
            message.setMarkedImportant(important);
            message.setText(contents);
            message.setSendDate(sendDate);
            message.setImportant(true);
            message.setViewType(0); // 0 = regular message
            message.addReceiveMemberKeys(receiveMembers);

            messages.add(message);
        }

        // If there are no messages, mark as logged in and notify with 0
        if(messages.size() == 0) {
            // messages is empty only when List was empty, since any message adds at least itself
            // and a header. The current list is left untouched here.
            SessionState.setLoggedIn(true);
            de.greenrobot.event.EventBus.getDefault().post(new MessageListChangedEvent(0L));
            return;
        }

        // "Low": append this page after the current list
        if(type.equals("Low")) {
            ArrayList<MessageItem> newList = new ArrayList<>(SessionState.getGroupContacts());
            if(messages.size() != 0) {
                // messages.get(0) is always the page's opening header, so on a same-day boundary
                // only that header is dropped and the day is not labelled twice. This check uses
                // ChatTextHelper.formatDate, not the TextUtil key used when the headers were
                // inserted.
                String headerDate = ChatTextHelper.formatDate(newList.get(newList.size() -1).getSendDate());
                String nextDate = ChatTextHelper.formatDate(messages.get(0).getSendDate());

                // Skip this header if it falls on the same day
                if(nextDate.equals(headerDate))
                    messages.remove(0);
            }

            newList.addAll(messages);
            SessionState.setGroupContacts(newList);
            de.greenrobot.event.EventBus.getDefault().post(new MessageListChangedEvent(1L));
        } else { // Fully reset the message list
            // A non-positive reserve count is stored as 0, so negative server values never reach
            // SessionState.
            if(reserveCount > 0) {
                SessionState.setLastMessageId(reserveCount);
            } else {
                SessionState.setLastMessageId(0L);
            }
            SessionState.setGroupContacts(messages);
            // Across these handlers, -1 accompanies a full replacement, 1 an append, prepend or
            // clear, and 0 an empty page.
            de.greenrobot.event.EventBus.getDefault().post(new MessageListChangedEvent(-1L));
        }

        SessionState.setLoggedIn(true);
    }

    /**
     * Handles paged message packets by appending or prepending the page to the current contacts list.
     */
    private void applyMessagePage(app.util.JsonReader data) {
        // Follows the same header rules as loadOlderMessages, but works on SessionState contacts
        // and also accepts "High".
        String direction    = data.getString("Direction");
        app.util.JsonReader list = data.getArray("List");
        long reserveCount   = data.getInt("MessageReserveCount");

        ArrayList<MessageItem> messages = new ArrayList<>();

        boolean isFirst = true;
        long lastDate = 0L;

        for (int i = 0; i < list.arrayLength(); i++) {
            app.util.JsonReader value = list.getArrayObject(i);
            long key            = value.getLong("MessageKey");
            String contents     = value.getString("Contents");
            boolean attachFile  = value.getBoolean("AttachFile");
            boolean bookmark    = value.getBoolean("Bookmark");
            boolean important   = value.getBoolean("Important");
            long sendDate       = value.getLong("SendDate") * 1000L; // ms
            app.util.JsonReader receiveMembersArray = value.getArray("ReceiveMembers");

            ArrayList<Long> receiveMembers = new ArrayList<>();
            for(int j = 0; j < receiveMembersArray.arrayLength(); j++)
                receiveMembers.add(receiveMembersArray.getArrayLong(j));

            // While set, date headers are inserted
            if(isFirst) {
                // Current message's date
                String currentContentKey = TextUtil.formatMessageDate(sendDate);
                // Previous header's date
                String prevContentKey    = TextUtil.formatMessageDate(lastDate);

                // Insert a date header on the first message or when the date changes
                if(lastDate == 0 || !prevContentKey.equalsIgnoreCase(currentContentKey)) {
                    MessageItem preMessage = new MessageItem();
                    preMessage.setSendDate(sendDate);
                    preMessage.setViewType(1); // mark as a header
                    messages.add(preMessage);
                    lastDate = sendDate;
                }

                boolean isOverAWeek = TextUtil.isWithinLastWeek(sendDate);
                if(isOverAWeek) isFirst = false;
            }

            // Build the MessageItem object
            MessageItem message = new MessageItem();
            message.setKey(key);
            message.setContent(contents);
            message.setAttachFile(attachFile);
            message.setBookmarked(bookmark);
            message.setText(contents);
            message.setSendDate(sendDate);
            message.setImportant(true);
            message.setMarkedImportant(important);
            message.setViewType(0); // 0 = regular message
            message.addReceiveMemberKeys(receiveMembers);

            messages.add(message);
        }

        // If there are no messages, mark as logged in and notify with 0
        if(messages.size() == 0) {
            SessionState.setLoggedIn(true);
            de.greenrobot.event.EventBus.getDefault().post(new MessageListChangedEvent(0L));
            return;
        }

        // "Low": append this page after the current list
        if(direction.equals("Low")) {
            ArrayList<MessageItem> newList = new ArrayList<>(SessionState.getContacts());
            if(messages.size() != 0) {
                String headerDate = ChatTextHelper.formatDate(newList.get(newList.size() -1).getSendDate());
                String nextDate = ChatTextHelper.formatDate(messages.get(0).getSendDate());

                // Skip this header if it falls on the same day
                if(nextDate.equals(headerDate))
                    messages.remove(0);
            }

            newList.addAll(messages);
            SessionState.setContacts(newList);
            de.greenrobot.event.EventBus.getDefault().post(new MessageListChangedEvent(1L));
        } else if(direction.equals("High")) { // "High": put this page before the current list
            ArrayList<MessageItem> newList = new ArrayList<>(SessionState.getContacts());
            if(messages.size() != 0) {
                // For "High", the page's last date is compared with the current list's first
                // entry. That entry is normally the header that opened an earlier page, and on a
                // match it is removed so the day keeps only the header from the new page.
                String headerDate = ChatTextHelper.formatDate(messages.get(messages.size() -1).getSendDate());
                String nextDate = ChatTextHelper.formatDate(newList.get(0).getSendDate());

                // Skip this header if it falls on the same day
                if(nextDate.equals(headerDate))
                    newList.remove(0);
            }

            // The page goes first and the old list after it, so messages becomes the combined
            // list.
            messages.addAll(newList);
            SessionState.setContacts(messages);
            de.greenrobot.event.EventBus.getDefault().post(new MessageListChangedEvent(1L));
        } else { // Fully reset the message list
            if(reserveCount > 0) {
                SessionState.setLastMessageId(reserveCount);
            } else {
                SessionState.setLastMessageId(0L);
            }
            SessionState.setContacts(messages);
            de.greenrobot.event.EventBus.getDefault().post(new MessageListChangedEvent(-1L));
        }

        SessionState.setLoggedIn(true);
    }

    /**
     * Stores inserted messages and requests the next page while the current key
     * differs from the last key.
     */
    private void applyMessageInsert(app.util.JsonReader data) {
        // CurrentKey is the last key delivered so far and LastKey the final one. Paging continues
        // until they match.
        long currentKey   = data.getLong("CurrentKey");
        long localSyncKey = data.getLong("LastKey");
        app.util.JsonReader insert = data.getArray("Insert");

        ArrayList<OrganizationDepartment> categories = new ArrayList<>();

        for (int i = 0; i < insert.arrayLength(); i++) {
            app.util.JsonReader messageObject = insert.getArrayObject(i);

            long key				= messageObject.getLong("MessageKey");
            long groupKey			= messageObject.getLong("MemberKey");
            String contents			= messageObject.getString("Contents");
            boolean attachFile		= messageObject.getBoolean("AttachFile");
            long sendDate			= messageObject.getLong("SendDate");
            boolean compress		= messageObject.getBoolean("Compress");
            int inOutType			= messageObject.getInt("Type");

            ArrayList<Long> receiveMember = new ArrayList<>();
            app.util.JsonReader receiveArray = messageObject.getArray("ReceiveMembers");
            for(int index = 0; index < receiveArray.arrayLength(); index++) {
                long member = receiveArray.getArrayLong(index);
                receiveMember.add(member);
            }

            ArrayList<Long> referMember = new ArrayList<>();
            app.util.JsonReader referArray = messageObject.getArray("ReferMembers");
            for(int index = 0; index < referArray.arrayLength(); index++) {
                long member = referArray.getArrayLong(index);
                referMember.add(member);
            }

            ArrayList<Long> hiddenReferMember = new ArrayList<>();
            app.util.JsonReader hiddenReferArray = messageObject.getArray("HiddenReferMembers");
            for(int index = 0; index < hiddenReferArray.arrayLength(); index++) {
                long member = hiddenReferArray.getArrayLong(index);
                hiddenReferMember.add(member);
            }

            OrganizationDepartment category = new OrganizationDepartment();
            category.setKey(key);
            category.setGroupKey(groupKey);
            category.setName(contents);
            category.setExpanded(attachFile);
            category.setSortOrder(sendDate);
            category.setMembers(receiveMember);
            category.setChildren(referMember);
            category.setParents(hiddenReferMember);
            category.setVisible(compress);
            category.setLevel(inOutType);

            categories.add(category);
        }

        // Each batch is saved before the next page is requested, so every received page is
        // persisted even if paging stops early.
        if (!MessengerDatabase.saveMessages(categories)) {
            de.greenrobot.event.EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        // Update the local sync version
        localVersion.messageMaxKey = currentKey;

        // Keep requesting until the current key reaches the last key
        if(currentKey != localSyncKey) {
            // The next request resumes from the key just stored and asks for at most 100 messages.
            JsonWriter writer = new JsonWriter();
            writer.put("CompanyKey",	SessionState.getCompanyKey());
            writer.put("MemberKey",		SessionState.getMemberKey());
            writer.put("LastMessageKey",localVersion.messageMaxKey);
            writer.put("Count",			100);
            sendPacket(4000, writer.toJsonString());

            SessionState.incrementEventCount();
            SessionState.setEventCount(0);
            de.greenrobot.event.EventBus.getDefault().post(new BadgeRefreshEvent());
            de.greenrobot.event.EventBus.getDefault().post(new MessageListChangedEvent(0L));
        } else {
            requestMessageSync(0);
        }
    }

    /**
     * Applies the given My List key as a deletion and reloads the organization cache.
     */
    private void applyMyListKeyResult(app.util.JsonReader data) {
        ArrayList<Long> deletes = new ArrayList<>();
        ArrayList<OrganizationKeyInfo> items = new ArrayList<>();
        ArrayList<OrganizationMemberSummary> groups = new ArrayList<>();
        ArrayList<OrganizationTimeRange> relations = new ArrayList<>();

        long myListKey = data.getLong("MyListKey");

        // The single key is passed as a deletion. The other three lists stay empty, so
        // saveMyListData only removes that key.
        deletes.add(myListKey);

        boolean success = MessengerDatabase.saveMyListData(deletes, items, groups, relations);
        // On failure the cache is not reloaded and no ActionEvent follows.
        if(!success) {
            de.greenrobot.event.EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        OrganizationCache.reload();

        de.greenrobot.event.EventBus.getDefault().post(new ActionEvent());
    }

    /**
     * Applies one page of organization sync data (My List, Group or Relation)
     * and requests the next page or saves the collected data.
     */
    private void applyOrganizationSync(app.util.JsonReader data) {
        // Sync runs as a chain of packets: MyList, then Group pages, then Relation pages, then one
        // save. The four member lists gather data across the chain and are cleared only when a
        // MyList packet arrives, so Group and Relation packets must follow their MyList packet.
        String type = data.getString("Type");
        int tag		= data.getInt("Tag");

        if("MyList".equals(type)) {
            // The version is held until the whole chain is saved. It is written only after
            // saveMyListData succeeds, so a failed save leaves the old version in place.
            lastSyncTime = data.getLong("LastVersion");
            myListItems.clear();
            myListDeleteKeys.clear();
            fileList.clear();
            pendingRequests.clear();

            app.util.JsonReader myList = data.getObject("MyList");

            app.util.JsonReader deleteArray = myList.getArray("Delete");
            for(int i = 0; i < deleteArray.arrayLength(); i++) {
                long key = deleteArray.getArrayLong(i);
                myListDeleteKeys.add(key);
            }

            app.util.JsonReader insertArray = myList.getArray("Insert");
            for(int i = 0; i < insertArray.arrayLength(); i++) {
                app.util.JsonReader insertObject = insertArray.getArrayObject(i);

                long key		= insertObject.getLong("MyListKey");
                String name		= insertObject.getString("MyListName");
                int sortOrder	= insertObject.getInt("Position");

                OrganizationKeyInfo info = new OrganizationKeyInfo();
                info.setKey(key);
                info.setName(name);
                info.setType(sortOrder);

                myListItems.add(info);
            }

            // With no My List entries, no Group or Relation pages are requested. Only the delete
            // keys are saved, since fileList and pendingRequests were just cleared.
            if(myListItems.size() == 0) {
                boolean success = MessengerDatabase.saveMyListData(myListDeleteKeys, myListItems, fileList, pendingRequests);
                if(!success) {
                    de.greenrobot.event.EventBus.getDefault().post(new FailEvent(false));
                    return;
                }

                // The database is updated first, then the in-memory copy. Both are skipped when
                // the save fails.
                MessengerDatabase.setMyListVersion(lastSyncTime);
                localVersion.myListVersion = lastSyncTime;

                syncOrganization(tag);
            } else {
                // Every request carries the full list of My List keys. Group paging starts at
                // CurrentKey 0 with 100 entries per page, and the received Tag is passed on until
                // syncOrganization gets it.
                JsonWriter myListKeyWriter = new JsonWriter();
                for(int i = 0; i < myListItems.size(); i++) {
                    myListKeyWriter.append(myListItems.get(i).getKey());
                }

                JsonWriter companyWriter = new JsonWriter();
                companyWriter.put("CompanyKey",	SessionState.getCompanyKey());
                companyWriter.put("MemberKey",	SessionState.getMemberKey());
                companyWriter.put("Type",		"Group");
                companyWriter.put("CurrentKey",	0);
                companyWriter.put("MyListKey",	myListKeyWriter.getArray());
                companyWriter.put("Count",		100);
                companyWriter.put("Tag",		tag);

                sendPacket(2100, companyWriter.toJsonString());
            }
        }
        else if("Group".equals(type)) {
            long currentKey = data.getLong("CurrentKey");
            long lastKey	= data.getLong("LastKey");

            app.util.JsonReader groupArray = data.getArray("Group");
            for(int i = 0; i < groupArray.arrayLength(); i++) {
                app.util.JsonReader groupObject = groupArray.getArrayObject(i);

                long groupKey	    = groupObject.getLong("GroupKey");
                String groupName	= groupObject.getString("GroupName");
                long myListKey	    = groupObject.getLong("MyListKey");
                long pGroupKey	    = groupObject.getLong("PGroupKey");
                int position	    = groupObject.getInt("Position");

                OrganizationMemberSummary info = new OrganizationMemberSummary();
                info.setKey(groupKey);
                info.setName(groupName);
                info.setOwnerKey(myListKey);
                info.setRoleKey(pGroupKey);
                info.setLevel(position);
                info.setDescription(app.util.AppUtils.toChosungString(groupName));
                fileList.add(info);
            }

            JsonWriter myListKeyWriter = new JsonWriter();
            for(int i = 0; i < myListItems.size(); i++) {
                myListKeyWriter.append(myListItems.get(i).getKey());
            }

            // More Group pages remain while CurrentKey differs from LastKey. Once they match,
            // Relation paging starts from key 0 with the same My List keys.
            if(currentKey != lastKey) {
                JsonWriter companyWriter = new JsonWriter();
                companyWriter.put("CompanyKey",	SessionState.getCompanyKey());
                companyWriter.put("MemberKey",	SessionState.getMemberKey());
                companyWriter.put("Type",		"Group");
                companyWriter.put("CurrentKey",	currentKey);
                companyWriter.put("MyListKey",	myListKeyWriter.getArray());
                companyWriter.put("Count",		100);
                companyWriter.put("Tag",		tag);

                sendPacket(2100, companyWriter.toJsonString());
            } else {
                JsonWriter companyWriter = new JsonWriter();
                companyWriter.put("CompanyKey",	SessionState.getCompanyKey());
                companyWriter.put("MemberKey",	SessionState.getMemberKey());
                companyWriter.put("Type",		"Relation");
                companyWriter.put("CurrentKey",	0);
                companyWriter.put("MyListKey",	myListKeyWriter.getArray());
                companyWriter.put("Count",		100);
                companyWriter.put("Tag",		tag);

                sendPacket(2100, companyWriter.toJsonString());
            }
        }
        else if("Relation".equals(type)) {
            long currentKey = data.getLong("CurrentKey");
            long lastKey	= data.getLong("LastKey");

            app.util.JsonReader relationArray = data.getArray("Relation");
            for(int i = 0; i < relationArray.arrayLength(); i++) {
                app.util.JsonReader relationObject = relationArray.getArrayObject(i);

                long relationKey	= relationObject.getLong("RelationKey");
                long groupKey	    = relationObject.getLong("GroupKey");
                long memberKey	    = relationObject.getLong("MemberKey");
                long myListKey	    = relationObject.getLong("MyListKey");
                long rankKey	    = relationObject.getLong("RankKey");
                long roleKey	    = relationObject.getLong("RoleKey");
                int position	    = relationObject.getInt("Position");

                OrganizationTimeRange info = new OrganizationTimeRange();
                info.setParentKey(relationKey);
                info.setStartTime(groupKey);
                info.setEndTime(memberKey);
                info.setKey(myListKey);
                info.setDuration(rankKey);
                info.setDeadline(roleKey);
                info.setPriority(position);

                pendingRequests.add(info);
            }

            // More Relation pages remain while CurrentKey differs from LastKey. Once they match,
            // everything collected is saved.
            if(currentKey != lastKey) {
                JsonWriter myListKeyWriter = new JsonWriter();
                for(int i = 0; i < myListItems.size(); i++) {
                    myListKeyWriter.append(myListItems.get(i).getKey());
                }

                JsonWriter companyWriter = new JsonWriter();
                companyWriter.put("CompanyKey",	SessionState.getCompanyKey());
                companyWriter.put("MemberKey",	SessionState.getMemberKey());
                companyWriter.put("Type",		"Relation");
                companyWriter.put("CurrentKey",	currentKey);
                companyWriter.put("MyListKey",	myListKeyWriter.getArray());
                companyWriter.put("Count",		100);
                companyWriter.put("Tag",		tag);

                sendPacket(2100, companyWriter.toJsonString());
            } else {
                // All four lists collected across the chain are saved together. On failure,
                // neither the version is updated nor syncOrganization called.
                boolean success = MessengerDatabase.saveMyListData(myListDeleteKeys, myListItems, fileList, pendingRequests);
                if(!success) {
                    de.greenrobot.event.EventBus.getDefault().post(new FailEvent(false));
                    return;
                }
                MessengerDatabase.setMyListVersion(lastSyncTime);
                localVersion.myListVersion = lastSyncTime;
                syncOrganization(tag);
            }
        }
    }

    /**
     * Applies a note-deleted packet. Deletes from database and updates UI.
     */
    private void onNoteDeleted(JsonReader data) {
        long memoKey	= data.getLong("NoteKey");
        long version	= data.getLong("NoteVersion");
        boolean files	= data.getBoolean("AttachFile");

        // DB update
        boolean success = MessengerDatabase.deleteNote(memoKey);
        // If the database delete fails, the in-memory entry is kept and no screen events follow.
        if(!success) {
            de.greenrobot.event.EventBus.getDefault().post(new FailEvent(false));
            return;
        }
        MessageListCleaner.getInstance().removeEntry(memoKey);

        // File lists are refreshed only when the note carried attachments and
        // SessionState.hasPending() is true. The latest list is requested before the full list.
        if(SessionState.hasPending()) {
            if(files) {
                requestSentFiles();
                requestReceivedFiles();
            }
        }

        de.greenrobot.event.EventBus.getDefault().post(new ExitEvent(1L));
        de.greenrobot.event.EventBus.getDefault().post(new ScreenCloseEvent());
        de.greenrobot.event.EventBus.getDefault().post(new BadgeRefreshEvent());
    }

    /**
     * Applies a batch note-deleted packet and updates UI.
     */
    private void onNotesDeleted(JsonReader data) {
        app.util.JsonReader deleteArray = data.getArray("Delete");

        // files is set if any deleted note had attachments, so the file lists are requested at
        // most once per batch. A missing AttachFile counts as false.
        boolean files	= false;
        for(int i = 0; i < deleteArray.arrayLength(); i++) {
            app.util.JsonReader deleteObject = deleteArray.getArrayObject(i);

            long key		= deleteObject.getLong("NoteKey");
            boolean file	= deleteObject.getBoolean("AttachFile",false);
            if(file) files = true;
            MessageListCleaner.getInstance().removeEntry(key);
        }

        if(SessionState.hasPending()) {
            if(files) {
                requestSentFiles();
                requestReceivedFiles();
            }
        }
        de.greenrobot.event.EventBus.getDefault().post(new ExitEvent(1L));
        de.greenrobot.event.EventBus.getDefault().post(new ScreenCloseEvent());
        de.greenrobot.event.EventBus.getDefault().post(new BadgeRefreshEvent());
    }

    /**
     * Handles the note-save response. Persists the note.
     */
    private void onNoteSaved(JsonReader data) {
        long noteKey		= data.getLong("NoteKey");
        long groupKey       = data.getLong("MemberKey");
        String subject		= data.getString("Title");
        String contents     = data.getString("Contents");
        long sendDate		= data.getLong("UpdateDate");
        boolean file	    = data.getBoolean("AttachFile");
        boolean alert		= data.getBoolean("Compress");

        OrganizationEntry note = new OrganizationEntry();
        note.setKey(noteKey);
        note.setParentKey(groupKey);
        note.setTitle(contents);
        note.setVisible(file);
        note.setEnabled(alert);
        note.setName(subject);
        note.setSortOrder(sendDate);

        ArrayList<OrganizationMemberDetail> files = new ArrayList<>();

        // Files are read only when AttachFile is set. Otherwise the note is saved with an empty
        // file list.
        if(file) {
            JsonReader fileArray = data.getArray("Files");
            for(int i = 0; i < fileArray.arrayLength(); i++) {
                JsonReader memoObject = fileArray.getArrayObject(i);

                OrganizationMemberDetail files_ = new OrganizationMemberDetail();

                long fileKey		= memoObject.getLong("FileKey");
                long pFileKey	    = memoObject.getLong("PFileKey");
                String fileName     = memoObject.getString("FileName");
                String filePath     = memoObject.getString("FilePath");
                long fileSize	    = memoObject.getLong("FileSize");
                String extension    = memoObject.getString("Extension");
                long registerDate	= memoObject.getLong("SendDate");
                boolean isFile	    = memoObject.getBoolean("IsFile");

                // Each file row is tied to the note through noteKey, tagged "Note", and takes the
                // note's MemberKey.
                files_.setKey(fileKey);
                files_.setParentKey(pFileKey);
                files_.setGroupKey(groupKey);
                files_.setTitle("Note");
                files_.setRankKey(noteKey);
                files_.setSubtitle(fileName);
                files_.setDescription(filePath);
                files_.setSortOrder(fileSize);
                files_.setName(extension);
                files_.setSequence(registerDate);
                files_.setEnabled(isFile);

                files.add(files_);

                // Entries that are not files get a follow-up request
                if(!isFile) {
                    // These requests go out while iterating, before saveNote runs, so they are
                    // sent even when the save fails. Each starts at CurrentKey 0 with a page size
                    // of 100.
                    JsonWriter fileWriter = new JsonWriter();
                    fileWriter.put("CompanyKey",    SessionState.getCompanyKey());
                    fileWriter.put("MemberKey",     SessionState.getMemberKey());
                    fileWriter.put("FileKey",       fileKey);
                    fileWriter.put("CurrentKey",    0);
                    fileWriter.put("Count",         100);

                    sendPacket(7001, fileWriter.toJsonString());
                }
            }
        }

        boolean success = MessengerDatabase.saveNote(note, files);
        // A failed save returns quietly, with no ExitEvent and no FailEvent, unlike the delete
        // handlers.
        if(!success) {
            return;
        }
        de.greenrobot.event.EventBus.getDefault().post(new ExitEvent(0L));
    }

    /**
     * Turns one page of notes into display items and merges it into the folder items. Each day
     * gets a header item (priority 1) placed before its notes. An empty page posts ExitEvent(0).
     * "Low" appends the page, "High" prepends it, and any other direction replaces the list. The
     * dirty flag is set on every path.
     */
    private void handleNoteList(app.util.JsonReader reader) {
        String direction = reader.getString("Direction");
        app.util.JsonReader listReader = reader.getArray("List");
        java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> notes = new java.util.ArrayList<>();
        boolean checkDate = true;
        long lastDate = 0;
        for (int i = 0; i < listReader.arrayLength(); i++) {
            app.util.JsonReader item = listReader.getArrayObject(i);
            long noteKey = item.getLong("NoteKey");
            long memberKey = item.getLong("MemberKey");
            String title = item.getString("Title");
            String contents = item.getString("Contents");
            boolean attachFile = item.getBoolean("AttachFile");
            long updateDate = item.getLong("UpdateDate");
            // UpdateDate is scaled by 1000, from seconds to milliseconds. For example,
            // 1,700,000,000 becomes 1,700,000,000,000.
            updateDate *= 1000;
            // A header is built on every pass but is added only when the formatted date changes.
            com.pelvomex.officemessenger.projectlib.memo.Memo header = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            // Add a date header item whenever the day changes
            if (checkDate) {
                String prevDate = com.pelvomex.officemessenger.projectlib.TextUtil.formatMessageDate(lastDate);
                String date = com.pelvomex.officemessenger.projectlib.TextUtil.formatMessageDate(updateDate);
                // lastDate starts at 0, so the first note of a page always gets a header. This
                // means notes.get(0) is always a header item.
                if (lastDate == 0 || !prevDate.equalsIgnoreCase(date)) {
                    header.setDueDate(updateDate);
                    header.setPriority(1);
                    notes.add(header);
                    lastDate = updateDate;
                }
                // After the first note that falls within the last week, checkDate stays false. The
                // remaining notes on the page then get no further headers.
                if (com.pelvomex.officemessenger.projectlib.TextUtil.isWithinLastWeek(updateDate)) {
                    checkDate = false;
                }
            }
            com.pelvomex.officemessenger.projectlib.memo.Memo note = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            note.setKey(noteKey);
            note.setFolderKey(memberKey);
            note.setTitle(title);
            note.setContent(contents);
            note.setWriter(contents);
            note.setRead(attachFile);
            note.setDueDate(updateDate);
            notes.add(note);
        }
        if (notes.size() == 0) {
            com.pelvomex.officemessenger.projectlib.SessionState.setDirty(true);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(0));
            return;
        }
        if (direction.equals("Low")) {
            // This works on a copy. The session list changes only through setFolderItems below.
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> notes1 = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getFolderItems());
            // Skip the boundary item when both pages meet on the same date
            if (notes1.size() != 0) {
                // If the existing list's last item and this page's leading header share a
                // formatted date, the new header is dropped. That day then shows only one header.
                String prevKey = com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(notes1.get(notes1.size() - 1).getDueDate());
                com.pelvomex.officemessenger.projectlib.memo.Memo first = notes.get(0);
                if (com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(first.getDueDate()).equals(prevKey)) {
                    notes.remove(0);
                }
            }
            notes1.addAll(notes);
            com.pelvomex.officemessenger.projectlib.SessionState.setFolderItems(notes1);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(1));
        } else if (direction.equals("High")) {
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> notes1 = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getFolderItems());
            if (notes1.size() != 0) {
                // The new page goes in front. Its last note's date is compared with the existing
                // first item, and that item is dropped when the dates match.
                String nextKey = com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(notes.get(notes.size() - 1).getDueDate());
                com.pelvomex.officemessenger.projectlib.memo.Memo first = notes1.get(0);
                if (com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(first.getDueDate()).equals(nextKey)) {
                    notes1.remove(0);
                }
            }
            notes.addAll(notes1);
            com.pelvomex.officemessenger.projectlib.SessionState.setFolderItems(notes);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(1));
        } else {
            // A replace posts ExitEvent(-1), while a paged merge posts 1.
            com.pelvomex.officemessenger.projectlib.SessionState.setFolderItems(notes);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(-1));
        }
        com.pelvomex.officemessenger.projectlib.SessionState.setDirty(true);
    }

    /**
     * Stores an updated note and its attachments, then asks for DeleteNoteKey to be removed. The
     * database entry keeps UpdateDate unscaled; only the display memo built below is scaled to
     * milliseconds.
     */
    private void handleNoteUpdate(app.util.JsonReader reader) {
        long noteKey = reader.getLong("NoteKey");
        long memberKey = reader.getLong("MemberKey");
        String title = reader.getString("Title");
        String contents = reader.getString("Contents");
        long updateDate = reader.getLong("UpdateDate");
        // The presence of a non-null Files array is the single value used for the entry's visible
        // flag and the memo's read flag.
        boolean hasFiles = !reader.isNull("Files");
        reader.getLong("NoteVersion");
        long deleteNoteKey = reader.getLong("DeleteNoteKey");
        boolean compress = reader.getBoolean("Compress");
        long tag = reader.getLong("Tag");
        com.pelvomex.officemessenger.projectlib.state.OrganizationEntry entry = new com.pelvomex.officemessenger.projectlib.state.OrganizationEntry();
        entry.setKey(noteKey);
        entry.setParentKey(memberKey);
        entry.setTitle(contents);
        entry.setVisible(hasFiles);
        entry.setName(title);
        entry.setSortOrder(updateDate);
        entry.setEnabled(compress);
        java.util.ArrayList<com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail> fileList = new java.util.ArrayList<>();
        if (hasFiles) {
            com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail fileDetail;
            app.util.JsonReader filesReader = reader.getArray("Files");
            for (int i = 0; i < filesReader.arrayLength(); i++) {
                app.util.JsonReader fileItem = filesReader.getArrayObject(i);
                fileDetail = new com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail();
                long fileKey = fileItem.getLong("FileKey");
                long parentFileKey = fileItem.getLong("PFileKey");
                String fileName = fileItem.getString("FileName");
                String filePath = fileItem.getString("FilePath");
                long fileSize = fileItem.getLong("FileSize");
                String extension = fileItem.getString("Extension");
                long sendDate = fileItem.getLong("SendDate");
                boolean isFile = fileItem.getBoolean("IsFile");
                fileDetail.setKey(fileKey);
                fileDetail.setParentKey(parentFileKey);
                fileDetail.setGroupKey(memberKey);
                fileDetail.setTitle("Note");
                fileDetail.setRankKey(noteKey);
                fileDetail.setSubtitle(fileName);
                fileDetail.setDescription(filePath);
                fileDetail.setSortOrder(fileSize);
                fileDetail.setName(extension);
                fileDetail.setSequence(sendDate);
                fileDetail.setEnabled(isFile);
                fileList.add(fileDetail);
                // A folder entry: request its contents
                if (!isFile) {
                    // Every non-file entry in Files sends its own 7001 request for the first page
                    // (CurrentKey 0) of up to 100 items.
                    app.util.JsonWriter writer = new app.util.JsonWriter();
                    writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getCompanyKey());
                    writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getMemberKey());
                    writer.put("FileKey", fileKey);
                    writer.put("CurrentKey", 0);
                    writer.put("Count", 100);
                    this.sendPacket(7001, writer.toJsonString());
                }
                // Each new FileView is put in front of the current selected items. Within one
                // Files array the order therefore ends up reversed: files A, B give [B, A,
                // ...previous].
                if (com.pelvomex.officemessenger.projectlib.SessionState.hasPending()) {
                    com.pelvomex.officemessenger.projectlib.fileinfo.FileView fileView = new com.pelvomex.officemessenger.projectlib.fileinfo.FileView();
                    fileView.setMemberKey(memberKey);
                    fileView.setFileKey(fileKey);
                    fileView.setParentFileKey(parentFileKey);
                    fileView.setFileName(fileName);
                    fileView.setFileSize(fileSize);
                    fileView.setExtension(extension);
                    fileView.setFilePath(filePath);
                    // Only the FileView converts SendDate to milliseconds. The detail row above
                    // keeps the raw value.
                    fileView.setSendDate(sendDate * 1000);
                    fileView.setFile(isFile);
                    java.util.ArrayList<com.pelvomex.officemessenger.projectlib.fileinfo.FileView> fileViews = new java.util.ArrayList<>();
                    fileViews.add(fileView);
                    fileViews.addAll(com.pelvomex.officemessenger.projectlib.SessionState.getSelectedItems());
                    com.pelvomex.officemessenger.projectlib.SessionState.setSelectedItems(fileViews);
                }
            }
        }
        // A failed save returns without posting any event or sending a delete request. The 7001
        // requests and the selected-item changes above have already happened by this point.
        if (!com.pelvomex.officemessenger.projectlib.MessengerDatabase.saveNote(entry, fileList)) {
            return;
        }
        // The folder item list is touched only while the dirty flag is set. In that case a header
        // and the note are put in front of it.
        if (com.pelvomex.officemessenger.projectlib.SessionState.isDirty()) {
            com.pelvomex.officemessenger.projectlib.memo.Memo memo = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> memos = new java.util.ArrayList<>();
            updateDate *= 1000;
            memo.setDueDate(updateDate);
            memo.setPriority(1);
            memos.add(memo);
            com.pelvomex.officemessenger.projectlib.memo.Memo note = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            note.setKey(noteKey);
            note.setFolderKey(memberKey);
            note.setTitle(title);
            note.setRead(hasFiles);
            note.setDueDate(updateDate);
            if (compress) {
                // Compressed contents are decoded before HTML is stripped. Content and writer
                // receive the same text.
                note.setContent(com.pelvomex.officemessenger.projectlib.TextUtil.stripHtml(com.pelvomex.officemessenger.projectlib.TextUtil.decompressBase64(contents)));
                note.setWriter(com.pelvomex.officemessenger.projectlib.TextUtil.stripHtml(com.pelvomex.officemessenger.projectlib.TextUtil.decompressBase64(contents)));
            } else {
                note.setContent(com.pelvomex.officemessenger.projectlib.TextUtil.stripHtml(contents));
                note.setWriter(com.pelvomex.officemessenger.projectlib.TextUtil.stripHtml(contents));
            }
            memos.add(note);
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> memos2 = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getFolderItems());
            // memos always holds two items here, so only memos2 can be empty. The existing first
            // item is dropped when its formatted date matches the new note's date.
            if (memos.size() != 0 && memos2.size() != 0) {
                String prevKey = com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(memos.get(memos.size() - 1).getDueDate());
                com.pelvomex.officemessenger.projectlib.memo.Memo first = memos2.get(0);
                if (com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(first.getDueDate()).equals(prevKey)) {
                    memos2.remove(0);
                }
            }
            memos.addAll(memos2);
            com.pelvomex.officemessenger.projectlib.SessionState.setFolderItems(memos);
        }
        // The delete request is sent only after the save has succeeded.
        this.deleteNote(deleteNoteKey, hasFiles);
        // Tag is passed back unchanged so the receiver can match the event to its request.
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(tag));
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent(1));
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.RefreshEvent());
    }

    /**
     * Same paging rules as handleNoteList, but for share items, and the dirty flag is never
     * touched. The replace branch posts ExitEvent(1) here, not -1.
     */
    private void handleNoteListCache(app.util.JsonReader reader) {
        String direction = reader.getString("Direction");
        app.util.JsonReader listReader = reader.getArray("List");
        java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> notes = new java.util.ArrayList<>();
        // An empty list with an empty Direction clears the share items and counts as success. An
        // empty list with any other Direction falls through and posts ExitEvent(0).
        if (listReader.arrayLength() == 0 && direction.length() == 0) {
            com.pelvomex.officemessenger.projectlib.SessionState.setShareItems(notes);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(1));
            return;
        }
        boolean checkDate = true;
        long lastDate = 0;
        for (int i = 0; i < listReader.arrayLength(); i++) {
            app.util.JsonReader item = listReader.getArrayObject(i);
            long noteKey = item.getLong("NoteKey");
            long memberKey = item.getLong("MemberKey");
            String title = item.getString("Title");
            String contents = item.getString("Contents");
            boolean attachFile = item.getBoolean("AttachFile");
            long updateDate = item.getLong("UpdateDate");
            // Converted from seconds to milliseconds, as in handleNoteList.
            updateDate *= 1000;
            com.pelvomex.officemessenger.projectlib.memo.Memo header = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            // Add a date header item whenever the day changes
            if (checkDate) {
                String prevDate = com.pelvomex.officemessenger.projectlib.TextUtil.formatMessageDate(lastDate);
                String date = com.pelvomex.officemessenger.projectlib.TextUtil.formatMessageDate(updateDate);
                if (lastDate == 0 || !prevDate.equalsIgnoreCase(date)) {
                    header.setDueDate(updateDate);
                    header.setPriority(1);
                    notes.add(header);
                    lastDate = updateDate;
                }
                // Headers stop after the first note within the last week.
                if (com.pelvomex.officemessenger.projectlib.TextUtil.isWithinLastWeek(updateDate)) {
                    checkDate = false;
                }
            }
            com.pelvomex.officemessenger.projectlib.memo.Memo note = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            note.setKey(noteKey);
            note.setFolderKey(memberKey);
            note.setTitle(title);
            note.setContent(contents);
            note.setWriter(contents);
            note.setRead(attachFile);
            note.setDueDate(updateDate);
            notes.add(note);
        }
        if (notes.size() == 0) {
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(0));
            return;
        }
        if (direction.equals("Low")) {
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> notes1 = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getShareItems());
            // Skip the boundary item when both pages meet on the same date
            if (notes1.size() != 0) {
                String prevKey = com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(notes1.get(notes1.size() - 1).getDueDate());
                com.pelvomex.officemessenger.projectlib.memo.Memo first = notes.get(0);
                if (com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(first.getDueDate()).equals(prevKey)) {
                    notes.remove(0);
                }
            }
            notes1.addAll(notes);
            com.pelvomex.officemessenger.projectlib.SessionState.setShareItems(notes1);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(1));
        } else if (direction.equals("High")) {
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> notes1 = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getShareItems());
            if (notes1.size() != 0) {
                // The new page goes in front. The existing first item is dropped when it shares
                // the formatted date of the page's last note.
                String nextKey = com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(notes.get(notes.size() - 1).getDueDate());
                com.pelvomex.officemessenger.projectlib.memo.Memo first = notes1.get(0);
                if (com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(first.getDueDate()).equals(nextKey)) {
                    notes1.remove(0);
                }
            }
            notes.addAll(notes1);
            com.pelvomex.officemessenger.projectlib.SessionState.setShareItems(notes);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(1));
        } else {
            com.pelvomex.officemessenger.projectlib.SessionState.setShareItems(notes);
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(1));
        }
    }

    /**
     * Same flow as handleNoteUpdate but with no delete request. When Tag is 0, a NoteSentEvent is
     * also posted after the other events.
     */
    private void handleNoteSaved(app.util.JsonReader reader) {
        long noteKey = reader.getLong("NoteKey");
        long memberKey = reader.getLong("MemberKey");
        String title = reader.getString("Title");
        String contents = reader.getString("Contents");
        long updateDate = reader.getLong("UpdateDate");
        boolean hasFiles = !reader.isNull("Files");
        reader.getLong("NoteVersion");
        boolean compress = reader.getBoolean("Compress");
        long tag = reader.getLong("Tag");
        com.pelvomex.officemessenger.projectlib.state.OrganizationEntry entry = new com.pelvomex.officemessenger.projectlib.state.OrganizationEntry();
        entry.setKey(noteKey);
        entry.setParentKey(memberKey);
        entry.setTitle(contents);
        entry.setVisible(hasFiles);
        entry.setEnabled(compress);
        entry.setName(title);
        entry.setSortOrder(updateDate);
        java.util.ArrayList<com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail> fileList = new java.util.ArrayList<>();
        if (hasFiles) {
            com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail fileDetail;
            app.util.JsonReader filesReader = reader.getArray("Files");
            for (int i = 0; i < filesReader.arrayLength(); i++) {
                app.util.JsonReader fileItem = filesReader.getArrayObject(i);
                fileDetail = new com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail();
                long fileKey = fileItem.getLong("FileKey");
                long parentFileKey = fileItem.getLong("PFileKey");
                String fileName = fileItem.getString("FileName");
                String filePath = fileItem.getString("FilePath");
                long fileSize = fileItem.getLong("FileSize");
                String extension = fileItem.getString("Extension");
                long sendDate = fileItem.getLong("SendDate");
                boolean isFile = fileItem.getBoolean("IsFile");
                fileDetail.setKey(fileKey);
                fileDetail.setParentKey(parentFileKey);
                fileDetail.setGroupKey(memberKey);
                fileDetail.setTitle("Note");
                fileDetail.setRankKey(noteKey);
                fileDetail.setSubtitle(fileName);
                fileDetail.setDescription(filePath);
                fileDetail.setSortOrder(fileSize);
                fileDetail.setName(extension);
                fileDetail.setSequence(sendDate);
                fileDetail.setEnabled(isFile);
                fileList.add(fileDetail);
                // A folder entry: request its contents
                if (!isFile) {
                    app.util.JsonWriter writer = new app.util.JsonWriter();
                    writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getCompanyKey());
                    writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getMemberKey());
                    writer.put("FileKey", fileKey);
                    writer.put("CurrentKey", 0);
                    writer.put("Count", 100);
                    this.sendPacket(7001, writer.toJsonString());
                }
                if (com.pelvomex.officemessenger.projectlib.SessionState.hasPending()) {
                    com.pelvomex.officemessenger.projectlib.fileinfo.FileView fileView = new com.pelvomex.officemessenger.projectlib.fileinfo.FileView();
                    fileView.setMemberKey(memberKey);
                    fileView.setFileKey(fileKey);
                    fileView.setParentFileKey(parentFileKey);
                    fileView.setFileName(fileName);
                    fileView.setFileSize(fileSize);
                    fileView.setExtension(extension);
                    fileView.setFilePath(filePath);
                    fileView.setSendDate(sendDate * 1000);
                    fileView.setFile(isFile);
                    java.util.ArrayList<com.pelvomex.officemessenger.projectlib.fileinfo.FileView> fileViews = new java.util.ArrayList<>();
                    fileViews.add(fileView);
                    fileViews.addAll(com.pelvomex.officemessenger.projectlib.SessionState.getSelectedItems());
                    com.pelvomex.officemessenger.projectlib.SessionState.setSelectedItems(fileViews);
                }
            }
        }
        // A failed save posts nothing. Any folder requests and selected-item changes have already
        // been made.
        if (!com.pelvomex.officemessenger.projectlib.MessengerDatabase.saveNote(entry, fileList)) {
            return;
        }
        if (com.pelvomex.officemessenger.projectlib.SessionState.isDirty()) {
            com.pelvomex.officemessenger.projectlib.memo.Memo memo = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> memos = new java.util.ArrayList<>();
            // Scaled to milliseconds for display only. The database entry above keeps the raw
            // value.
            updateDate *= 1000;
            memo.setDueDate(updateDate);
            memo.setPriority(1);
            memos.add(memo);
            com.pelvomex.officemessenger.projectlib.memo.Memo note = new com.pelvomex.officemessenger.projectlib.memo.Memo();
            note.setKey(noteKey);
            note.setFolderKey(memberKey);
            note.setTitle(title);
            note.setRead(hasFiles);
            note.setDueDate(updateDate);
            if (compress) {
                note.setContent(com.pelvomex.officemessenger.projectlib.TextUtil.stripHtml(com.pelvomex.officemessenger.projectlib.TextUtil.decompressBase64(contents)));
                note.setWriter(com.pelvomex.officemessenger.projectlib.TextUtil.stripHtml(com.pelvomex.officemessenger.projectlib.TextUtil.decompressBase64(contents)));
            } else {
                note.setContent(com.pelvomex.officemessenger.projectlib.TextUtil.stripHtml(contents));
                note.setWriter(com.pelvomex.officemessenger.projectlib.TextUtil.stripHtml(contents));
            }
            memos.add(note);
            java.util.ArrayList<com.pelvomex.officemessenger.projectlib.memo.Memo> memos2 = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getFolderItems());
            // memos already holds the header and the note, so only memos2 can be empty.
            if (memos.size() != 0 && memos2.size() != 0) {
                String prevKey = com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(memos.get(memos.size() - 1).getDueDate());
                com.pelvomex.officemessenger.projectlib.memo.Memo first = memos2.get(0);
                if (com.pelvomex.officemessenger.ui.main.chat.ChatTextHelper.formatDate(first.getDueDate()).equals(prevKey)) {
                    memos2.remove(0);
                }
            }
            memos.addAll(memos2);
            com.pelvomex.officemessenger.projectlib.SessionState.setFolderItems(memos);
        }
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ExitEvent(tag));
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent(1));
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.RefreshEvent());
        // Tag 0 is the only value that posts NoteSentEvent.
        if (tag == 0) {
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.NoteSentEvent());
        }
    }

    /**
     * Applies a note delta: keys listed in Delete are removed, and InsertOrUpdate entries are
     * written. UpdateDate is stored unscaled, as in handleNoteUpdate.
     */
    private void handleNoteDeltas(app.util.JsonReader reader) {
        long currentVersion = reader.getLong("CurrentVersion");
        reader.getLong("LastVersion");
        app.util.JsonReader deleteReader = reader.getArray("Delete");
        app.util.JsonReader upsertReader = reader.getArray("InsertOrUpdate");
        java.util.ArrayList<Long> deleteKeys = new java.util.ArrayList<>();
        for (int index = 0; index < deleteReader.arrayLength(); index++) {
            deleteKeys.add(deleteReader.getArrayLong(index));
        }
        java.util.ArrayList<com.pelvomex.officemessenger.projectlib.state.OrganizationEntry> entries = new java.util.ArrayList<>();
        for (int i = 0; i < upsertReader.arrayLength(); i++) {
            app.util.JsonReader entryReader = upsertReader.getArrayObject(i);
            long noteKey = entryReader.getLong("NoteKey");
            long memberKey = entryReader.getLong("MemberKey");
            String title = entryReader.getString("Title");
            String contents = entryReader.getString("Contents");
            boolean attachFile = entryReader.getBoolean("AttachFile");
            long updateDate = entryReader.getLong("UpdateDate");
            boolean compress = entryReader.getBoolean("Compress");
            com.pelvomex.officemessenger.projectlib.state.OrganizationEntry entry = new com.pelvomex.officemessenger.projectlib.state.OrganizationEntry();
            entry.setKey(noteKey);
            entry.setParentKey(memberKey);
            entry.setName(title);
            entry.setTitle(contents);
            entry.setVisible(attachFile);
            entry.setSortOrder(updateDate);
            entry.setEnabled(compress);
            entries.add(entry);
        }
        // If the database write fails, FailEvent(false) is posted and neither the stored note
        // version nor localVersion moves.
        if (!com.pelvomex.officemessenger.projectlib.MessengerDatabase.replaceNotes(deleteKeys, entries)) {
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.FailEvent(false));
            return;
        }
        // The version is saved only after the delta has been written. It is kept both in the
        // database and in memory.
        com.pelvomex.officemessenger.projectlib.MessengerDatabase.setNoteVersion(currentVersion);
        this.localVersion.noteVersion = currentVersion;
        this.syncNotes(0);
    }

    /**
     * Works in two steps. The first call sends a 7000 request from fileMaxKey and marks it as
     * sent. Any later call stores fileDeleteVersion and then either continues the initial load
     * (flag 0) or posts a RefreshEvent. The fileSync flag is never cleared here.
     */
    private void requestFileSync(int flag) {
        if (!this.pendingState.fileSync) {
            this.pendingState.fileSync = true;
            app.util.JsonWriter writer = new app.util.JsonWriter();
            writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getCompanyKey());
            writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getMemberKey());
            writer.put("FileKey", this.localVersion.fileMaxKey);
            writer.put("Count", 100);
            this.sendPacket(7000, writer.toJsonString());
        } else {
            com.pelvomex.officemessenger.projectlib.MessengerDatabase.setFileDeleteVersion(this.pendingState.fileDeleteVersion);
            com.pelvomex.officemessenger.projectlib.SessionState.setFileDeleteVersion(this.pendingState.fileDeleteVersion);
            if (flag == 0) {
                this.requestInitialData(flag);
            } else {
                de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.RefreshEvent());
            }
        }
    }

    /**
     * Removes a notice locally and from the session list, together with its date header when the
     * header would be left with nothing under it.
     */
    private void handleNoticeDelete(app.util.JsonReader reader) {
        long noticeKey = reader.getLong("NoticeKey");
        long noticeVersion = reader.getLong("NoticeVersion");
        // The notice version is not advanced when the delete fails.
        if (!com.pelvomex.officemessenger.projectlib.MessengerDatabase.deleteNotice(noticeKey)) {
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.FailEvent(false));
            return;
        }
        com.pelvomex.officemessenger.projectlib.MessengerDatabase.setNoticeVersion(noticeVersion);
        this.localVersion.noticeVersion = noticeVersion;
        java.util.ArrayList<com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode> notices = new java.util.ArrayList<>(com.pelvomex.officemessenger.projectlib.SessionState.getNotices());
        if (notices.size() > 0) {
            int index = 0;
            // If the key is not found, index ends equal to size. Both branches below are then
            // skipped and the list is unchanged; for example, size 3 gives index 3.
            for (; index < notices.size(); index++) {
                com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode notice = notices.get(index);
                if (noticeKey == notice.getKey()) {
                    break;
                }
            }
            // Also remove the date header when the deleted notice was the only one under it
            if (index == notices.size() - 1) {
                com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode element = notices.get(index - 1);
                if (element.getLevel() == 1) {
                    notices.remove(index);
                    notices.remove(index - 1);
                } else {
                    notices.remove(index);
                }
            } else if (index < notices.size()) {
                com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode element1 = notices.get(index - 1);
                com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode element2 = notices.get(index + 1);
                if (element1.getLevel() == 1 && element2.getLevel() == 1) {
                    notices.remove(index);
                    notices.remove(index - 1);
                } else {
                    notices.remove(index);
                }
            }
            com.pelvomex.officemessenger.projectlib.SessionState.setNotices(notices);
        }
        // A 6002 request is sent only when the unread notice count is positive.
        if (com.pelvomex.officemessenger.projectlib.SessionState.getUnreadNoticeCount() > 0) {
            app.util.JsonWriter writer = new app.util.JsonWriter();
            writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getCompanyKey());
            writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getMemberKey());
            this.sendPacket(6002, writer.toJsonString());
        }
        de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.ListUpdateEvent(1));
    }

    /**
     * Sends at most one request per call, in a fixed order. The first call always sends 4000 from
     * messageMaxKey. Later calls catch up reads (4001), then deletes (4002), then received-message
     * deletes (4003). A stage is chosen only while the pending version is ahead of the local one.
     * Each request sends the local version as its starting point and asks for up to 100 items.
     */
    private void requestMessageSync(int flag) {
        if (!this.pendingState.messageSync) {
            this.pendingState.messageSync = true;
            app.util.JsonWriter writer = new app.util.JsonWriter();
            writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getCompanyKey());
            writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getMemberKey());
            writer.put("LastMessageKey", this.localVersion.messageMaxKey);
            writer.put("Count", 100);
            this.sendPacket(4000, writer.toJsonString());
        } else if (this.pendingState.messageReadVersion > this.localVersion.messageReadVersion) {
            app.util.JsonWriter writer = new app.util.JsonWriter();
            writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getCompanyKey());
            writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getMemberKey());
            writer.put("MessageReadVersion", this.localVersion.messageReadVersion);
            writer.put("Count", 100);
            this.sendPacket(4001, writer.toJsonString());
        } else if (this.pendingState.messageDeleteVersion > this.localVersion.messageDeleteVersion) {
            app.util.JsonWriter writer = new app.util.JsonWriter();
            writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getCompanyKey());
            writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getMemberKey());
            writer.put("MessageDeleteVersion", this.localVersion.messageDeleteVersion);
            writer.put("Count", 100);
            this.sendPacket(4002, writer.toJsonString());
        } else if (this.pendingState.messageReceiveDeleteVersion > this.localVersion.messageReceiveDeleteVersion) {
            app.util.JsonWriter writer = new app.util.JsonWriter();
            writer.put("CompanyKey", com.pelvomex.officemessenger.projectlib.SessionState.getCompanyKey());
            writer.put("MemberKey", com.pelvomex.officemessenger.projectlib.SessionState.getMemberKey());
            writer.put("MessageReceiveDeleteVersion", this.localVersion.messageReceiveDeleteVersion);
            writer.put("Count", 100);
            this.sendPacket(4003, writer.toJsonString());
        } else {
            // All stages are caught up at this point. Flag 0 moves on to note sync, and any other
            // flag posts a RefreshEvent. MessageListChangedEvent is posted in both cases.
            if (flag == 0) {
                this.syncNotes(flag);
            } else {
                de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.RefreshEvent());
            }
            de.greenrobot.event.EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.event.MessageListChangedEvent(0));
        }
    }
	
	/* ------------------------------- Notice ------------------------------- */
	private void handleNoticeDetail(JsonReader response)
	{
		long noticeKey = response.getLong("NoticeKey");
		long memberKey = response.getLong("MemberKey");
		String title = response.getString("Title");
		String contents = response.getString("Contents");
		long createDate = response.getLong("CreateDate");
		boolean attachFile = response.getBoolean("AttachFile");
		boolean delete = response.getBoolean("Delete");

		// A delete notification only posts the event and returns. The database and the list are
		// left as they are.
		if(delete)
		{
			EventBus.getDefault().post(new DeleteNoticeEvent());
			return;
		}

		OrganizationLink notice = new OrganizationLink();
		notice.setKey(noticeKey);
		notice.setTitle(title);
		notice.setContents(contents);
		notice.setAttachFile(attachFile);
		notice.setCreateDate(createDate);

		if(!MessengerDatabase.saveNotice(notice))
		{
			EventBus.getDefault().post(new FailEvent(false));
			return;
		}

		// The detail carries the notice's files (TB_NoticeFile), which the notice view summarises.
		if(attachFile && !response.isNull("Files"))
		{
			JsonReader fileArray = response.getArray("Files");
			ArrayList<OrganizationMemberDetail> files = new ArrayList<>();
			for(int i = 0; i < fileArray.arrayLength(); i++)
			{
				JsonReader item = fileArray.getArrayObject(i);
				OrganizationMemberDetail file = new OrganizationMemberDetail();
				file.setKey(item.getLong("FileKey"));
				file.setSubtitle(item.getString("FileName"));
				file.setName(item.getString("Extension"));
				file.setSortOrder(item.getLong("FileSize"));
				file.setSequence(item.getLong("SendDate"));
				file.setRoleKey(item.getLong("ExpireDate"));
				files.add(file);
			}
			MessengerDatabase.saveNoticeFiles(noticeKey, files);
		}

		// The notice list shows SessionState's rows; a positive code has it shown again.
		for (OrganizationNode node : SessionState.getNotices())
			if (node.getKey() == noticeKey) { node.setName(title); node.setContents(contents); }
		EventBus.getDefault().post(new ListUpdateEvent(1));
	}

	private void syncNotes(int tag)
	{
		// When the note version is behind, a page is requested from the local version, and the
		// event counter is reset. Otherwise tag 0 goes on to the popup sync and
		// other tags only refresh.
		if(pendingState.noteVersion > localVersion.noteVersion)
		{
		 	JsonWriter note2 = new JsonWriter();
		 	note2.put("CompanyKey", SessionState.getCompanyKey());
		 	note2.put("MemberKey", SessionState.getMemberKey());
            note2.put("NoteVersion", localVersion.noteVersion);
            note2.put("Count", 100);
            sendPacket(5000, note2.toJsonString());

            SessionState.incrementEventCount();
            SessionState.setEventCount(0);
            EventBus.getDefault().post(new BadgeRefreshEvent());
            EventBus.getDefault().post(new ExitEvent(0));
        }
        else
        {
            if(tag == 0)
            {
                syncNoticePopup(tag);
            }
            else
            {
                EventBus.getDefault().post(new BadgeRefreshEvent());
            }
            EventBus.getDefault().post(new ExitEvent(0));
        }
	}
	
	private void handleNoticeList(JsonReader response)
	{
		String direction = response.getString("Direction");
		JsonReader list = response.getArray("List");
        ArrayList<OrganizationNode> noticeList = new ArrayList<>();

		int count = 1;
        long basicTime = 0;
        for(int i = 0; i < list.arrayLength(); i++)
        {
            JsonReader data = list.getArrayObject(i);
            long noticeKey = data.getLong("NoticeKey");
            String title = data.getString("Title");
            String contents = data.getString("Contents");
            boolean attachFile = data.getBoolean("AttachFile");
            boolean read = data.getBoolean("Read");
            // CreateDate is multiplied by 1000 to give milliseconds; the day headers and list rows
            // use that value. For example, 1700000000 becomes 1700000000000.
            long createDate = data.getLong("CreateDate") * 1000;

            OrganizationNode day = new OrganizationNode();
            // Day header rows (type 1) are added only while count is 1. Once a notice within the
            // last week gets its header, count drops to 0 and the rest of the page gets no
            // headers.
            if(count == 1)
            {
                String one = TextUtil.formatMessageDate(basicTime);
                String two = TextUtil.formatMessageDate(createDate);
                // basicTime starts at 0, so the first notice always gets a header. After that, a
                // header is added only when the formatted date changes.
                if(basicTime == 0 || !one.equalsIgnoreCase(two))
                {
                    day.setTime(createDate);
                    day.setType(1);
                    noticeList.add(day);
                    basicTime = createDate;
                }

                if(TextUtil.isWithinLastWeek(createDate))
                {
                    count = 0;
                }
            }

            OrganizationNode notice = new OrganizationNode();
            notice.setKey(noticeKey);
            notice.setName(title);
            notice.setContents(contents);
            notice.setAttachFile(attachFile);
            notice.setRead(read);
            notice.setTime(createDate);

            noticeList.add(notice);
        }

		// An empty page leaves the existing list as it is. It only marks the list loaded and posts
		// 0.
		if(noticeList.size() == 0)
		{
			SessionState.setHasAlert(true);
			EventBus.getDefault().post(new ListUpdateEvent(0));
			return;
		}

		// "Low" appends the page after the current list. The page starts with a day header, so
		// that header is dropped when its date matches the last row already shown.
		if(direction.equals("Low"))
		{
			ArrayList<OrganizationNode> subList = new ArrayList<>(SessionState.getNotices());
			if (noticeList.size() != 0)
			{
				String last = ChatTextHelper.formatDate(subList.get(subList.size() - 1).getTime());
				String next = ChatTextHelper.formatDate(noticeList.get(0).getTime());
				if(next.equals(last))
				{
					noticeList.remove(0);
				}
			}
			subList.addAll(noticeList);
            SessionState.setNotices(subList);
            EventBus.getDefault().post(new ListUpdateEvent(1));
		}
		else if(direction.equals("High"))
		{
			ArrayList<OrganizationNode> subList = new ArrayList<>(SessionState.getNotices());
			if (noticeList.size() != 0)
			{
				String last = ChatTextHelper.formatDate(noticeList.get(noticeList.size() - 1).getTime());
				String next = ChatTextHelper.formatDate(subList.get(0).getTime());
				if(next.equals(last))
				{
					subList.remove(0);
				}
			}
			noticeList.addAll(subList);
            SessionState.setNotices(noticeList);
            EventBus.getDefault().post(new ListUpdateEvent(1));
		}
		else
		{
            SessionState.setNotices(noticeList);
            EventBus.getDefault().post(new ListUpdateEvent(-1));
		}

		SessionState.setHasAlert(true);
	}
	
	private void syncNoticePopup(int tag)
	{
		long local = MessengerDatabase.getNoticePopupVersion();
		long popup = pendingState.noticePopupVersion;
		// An older server popup version is ignored. The same version is ignored only when the user
		// has hidden the popup.
		if(popup < local)
		{
			return;
		}
		else if(popup == local && AppSettings.isNoticePopupConfirm())
		{
			return;
		}
		
		// Version 0 means there is no popup. The version is stored and hidden is reset before the
		// request, so a newer popup is shown even if an older one was hidden.
		if(pendingState.noticePopupVersion != 0)
		{
            AppSettings.setNoticePopupConfirm(false);
            MessengerDatabase.setNoticePopupVersion(pendingState.noticePopupVersion);
            SessionState.setNoticePopupVersion(pendingState.noticePopupVersion);

            localVersion.noticePopupVersion = pendingState.noticePopupVersion;
			
			JsonWriter request = new JsonWriter();
			request.put("CompanyKey", SessionState.getCompanyKey());
			request.put("MemberKey", SessionState.getMemberKey());
			request.put("Language", "ko");
			request.put("NoticePopupVersion", pendingState.noticePopupVersion);
			request.put("Tag", tag);
			sendPacket(6200, request.toJsonString());	
		}
	}

	private void handleNoticePopup(JsonReader response)
	{
		String title = response.getString("Title");
		String contents = response.getString("Contents");
		long noticePopupVersion = response.getLong("NoticePopupVersion");
		int tag = response.getInt("Tag");

		// Only the title and contents reach the event. The version and tag are read but not used.
		EventBus.getDefault().post(new NoticePopupEvent(title, contents));
	}

	/* ----------------------- 조직도 데이터 동기화 ------------------------- */
	private void syncOrganization(int tag)
	{
		String type = "";
		String field = "";
		long value = 0;
		boolean sync = false;
		// Only one organization type is requested per call, in the fixed order Group, Member,
		// Rank, Role, Relation. Each later type waits until every earlier type has caught up.
		if(pendingState.groupVersion > localVersion.groupVersion)
		{
			type = "Group";
			field = "OrganizationGroupVersion";
			value = localVersion.groupVersion;
			sync = true;
		}
		else if(pendingState.memberVersion > localVersion.memberVersion)
		{
			type = "Member";
			field = "OrganizationMemberVersion";
			value = localVersion.memberVersion;
			sync = true;
		}
		else if(pendingState.rankVersion > localVersion.rankVersion)
		{
			type = "Rank";
			field = "OrganizationRankVersion";
			value = localVersion.rankVersion;
			sync = true;
		}
		else if(pendingState.roleVersion > localVersion.roleVersion)
		{
			type = "Role";
			field = "OrganizationRoleVersion";
			value = localVersion.roleVersion;
			sync = true;
		}
		else if(pendingState.relationVersion > localVersion.relationVersion)
		{
			type = "Relation";
			field = "OrganizationRelationVersion";
			value = localVersion.relationVersion;
			sync = true;
		}

		LogUtils.logDebug("조직도 동기화 여부 :: " + sync);
		
		if(sync)
		{
			JsonWriter request = new JsonWriter();
			request.put("CompanyKey", SessionState.getCompanyKey());
			request.put("MemberKey", SessionState.getMemberKey());
			request.put("Type", type);
			request.put(field, value);
			request.put("Count", 100);
			request.put("Tag", tag);
			sendPacket(2000, request.toJsonString());	
		}
		else if(pendingState.myListVersion > localVersion.myListVersion)
		{
			JsonWriter request = new JsonWriter();
			request.put("CompanyKey", SessionState.getCompanyKey());
			request.put("MemberKey", SessionState.getMemberKey());
			request.put("Type", "MyList");
			request.put("MyListVersion", localVersion.myListVersion);
			request.put("Count", 100);
			request.put("Tag", tag);
			sendPacket(2100, request.toJsonString());	
		}
		else
		{
			// This runs only once every organization and MyList version has caught up. The key
			// lists filled during the sync pages are written out here in a single pass.
			MessengerDatabase.deleteRelations(chatKeys2);
			MessengerDatabase.deleteGroups(pendingKeys);
			MessengerDatabase.deleteMembers(chatKeys);
			MessengerDatabase.deleteRankKeys(deletedRankKeys);
			MessengerDatabase.deleteRoleKeys(deletedRoleKeys);

			// The lists are cleared only after they are saved. Clearing them earlier would lose
			// the keys; not clearing them would apply the same keys again on the next full sync.
			chatKeys2.clear();
			pendingKeys.clear();
			chatKeys.clear();
			deletedRankKeys.clear();
			deletedRoleKeys.clear();
			
			// Groups and members are reloaded only after the database writes above, so the cache
			// reflects the saved keys.
			OrganizationCache.reload();
			OrganizationCache.reloadMembers();
			
			EventBus.getDefault().post(new ActionEvent());
			
			JsonWriter request = new JsonWriter();
			request.put("CompanyKey", SessionState.getCompanyKey());
			request.put("MemberKey", SessionState.getMemberKey());
			request.put("CurrentKey", 0);
			request.put("Count", 100);
			sendPacket(2900, request.toJsonString());	


			JsonWriter request2 = new JsonWriter();
			request2.put("CompanyKey", SessionState.getCompanyKey());
			request2.put("MemberKey", SessionState.getMemberKey());
			request2.put("MemberProfileImageVersion", localVersion.memberProfileImageVersion);
			request2.put("Count", 100);
			request2.put("Tag", 0);
			sendPacket(2200, request2.toJsonString());

			JsonWriter request3 = new JsonWriter();
			request3.put("CompanyKey", SessionState.getCompanyKey());
			request3.put("MemberKey", SessionState.getMemberKey());
			request3.put("Tag", 0);
			sendPacket(2201, request3.toJsonString());

			// Only tag 0 carries the chain on to the next sync step. Other tags stop after the
			// organization sync.
			if(tag == 0)
			{
				requestNextSync(tag);
			}
		}
	}

	private void handleNoticeRead(JsonReader response)
	{
		long noticeKey = response.getLong("NoticeKey");
		long version = response.getLong("NoticeReadVersion");

		// On database failure it returns before the read version is stored, so localVersion stays
		// at its old value.
		if(!MessengerDatabase.markNoticeRead(noticeKey))
		{
			EventBus.getDefault().post(new FailEvent(false));
			return;
		}

        MessengerDatabase.setNoticeReadVersion(version);
        localVersion.noticeReadVersion = version;


        // The unread count never goes below zero.
        if(SessionState.getUnreadNoticeCount() > 0)
		{
            SessionState.setUnreadNoticeCount(SessionState.getUnreadNoticeCount() - 1);
		}
		else
		{
            SessionState.setUnreadNoticeCount(0);
		}
		
		ArrayList<OrganizationNode> noticeList = new ArrayList<>(SessionState.getNotices());
		if(noticeList.size() > 0)
		{
			for(int i = 0; i < noticeList.size(); i++)
			{
				if(noticeKey == noticeList.get(i).getKey())
				{
					noticeList.get(i).setRead(true);
				}
			}

            SessionState.setNotices(noticeList);
		}

		EventBus.getDefault().post(new ListUpdateEvent(1));
		EventBus.getDefault().post(new NoticeReadEvent(noticeKey));
		EventBus.getDefault().post(new BadgeRefreshEvent());
	}

	private void handleNoticeUpdate(JsonReader response)
	{
		long currentVersion = response.getLong("CurrentVersion");
		long lastVersion = response.getLong("LastVersion");

		JsonReader data = response.getArray("Update");
		ArrayList<Long> updateList = new ArrayList<>();

		for (int i = 0; i < data.arrayLength(); i++)
		{
			updateList.add(data.getArrayLong(i));
		}

		// The read version is advanced only after the database update succeeds. The popup sync is
		// the next step of the chain.
		if (!MessengerDatabase.markNoticesRead(updateList))
		{
			EventBus.getDefault().post(new FailEvent(false));
			return;
		}

		MessengerDatabase.setNoticeReadVersion(currentVersion);
		localVersion.noticeReadVersion = currentVersion;

		syncNoticePopup(0);
	}

	private void handleChatCount(JsonReader response)
	{
		long count = response.getLong("Count");
		long roomKey = response.getLong("RoomKey");
		long chatKey = response.getLong("ChatKey");

		// A count of 0 marks the room synced and returns before any chats are requested.
		if (count == 0)
		{
			MessengerDatabase.setRoomSync(roomKey, true);
			EventBus.getDefault().post(new ChatCountEvent(0));
			return;
		}

        SessionState.setRoomHistorySyncing(true);
        SessionState.setRoomHistorySyncTotal(count);
        SessionState.resetRoomHistorySyncedCount();

		// A positive chatKey fetches the "Low" page for that key. Otherwise the room's messages
		// are requested.
		if (chatKey > 0)
		{
			requestChatPage(roomKey, chatKey, "Low");
		}
		else
		{
			requestChatList(roomKey);
		}

		EventBus.getDefault().post(new BadgeRefreshEvent());
	}
	private void handleNoticeNew(JsonReader response)
	{
		long noticeKey = response.getLong("NoticeKey");
		String title = response.getString("Title");
		String contents = response.getString("Contents");
		boolean attachFile = response.getBoolean("AttachFile");
		long createDate = response.getLong("CreateDate");
		long version = response.getLong("NoticeVersion");

		OrganizationLink notice = new OrganizationLink();
		notice.setKey(noticeKey);
		notice.setTitle(title);
		notice.setContents(contents);
		notice.setAttachFile(attachFile);
		notice.setCreateDate(createDate);

		// The database gets CreateDate in the unit received. Only the in-memory rows are scaled by
		// 1000.
		if(!MessengerDatabase.saveNotice(notice))
		{
			EventBus.getDefault().post(new FailEvent(false));
			return;
		}

		// The in-memory list is patched only once it has been loaded. Until then the new notice
		// exists only in the database.
		if(SessionState.hasAlert())
		{
			OrganizationNode day = new OrganizationNode();

			// A day header is always put first. The existing first row is dropped when it falls on
			// the same date, so the day is not shown twice.
			ArrayList<OrganizationNode> noticeList = new ArrayList<>();
			day.setTime(createDate * 1000);
			day.setType(1);
			noticeList.add(day);

			OrganizationNode model = new OrganizationNode();
			model.setKey(noticeKey);
			model.setName(title);
			model.setContents(contents);
			model.setAttachFile(attachFile);
			model.setRead(false);
			model.setTime(createDate * 1000);
			noticeList.add(model);

			ArrayList<OrganizationNode> subList = new ArrayList<>(SessionState.getNotices());
			if (noticeList.size() != 0 && subList.size() != 0)
			{
				String last = ChatTextHelper.formatDate(noticeList.get(noticeList.size() - 1).getTime());
				String next = ChatTextHelper.formatDate(subList.get(0).getTime());
				if(next.equals(last))
				{
					subList.remove(0);
				}
			}

			noticeList.addAll(subList);
            SessionState.setNotices(noticeList);
		}

        // The unread count and notice version are updated only after the database save succeeds.
        SessionState.setUnreadNoticeCount(SessionState.getUnreadNoticeCount() + 1);
        MessengerDatabase.setNoticeVersion(version);
        localVersion.noticeVersion = version;
		EventBus.getDefault().post(new ListUpdateEvent(1));
        EventBus.getDefault().post(new BadgeRefreshEvent());

		NotificationHelper.sendNoticeNotification(false, noticeKey, title);
	}

	private void handleLinkInsert(JsonReader response)
	{
		long currentVersion = response.getLong("CurrentVersion");
		JsonReader data = response.getArray("Insert");

		ArrayList<OrganizationMenuItem> list = new ArrayList<>();
		for (int i = 0; i < data.arrayLength(); i++)
		{
			JsonReader item = data.getArrayObject(i);
			long index = item.getLong("Index");
			int position = item.getInt("Position");
			String title = item.getString("Title");
			String url = item.getString("Url");

			OrganizationMenuItem menuItem = new OrganizationMenuItem();
			menuItem.setIndex(index);
			menuItem.setTitle(title);
			menuItem.setPosition(position);
			menuItem.setUrl(url);
			list.add(menuItem);
		}

		// The custom button version is stored only if the save succeeds, but the list update is
		// posted either way.
		boolean result = MessengerDatabase.replaceCustomButtons(list);
		if(result)
		{
			MessengerDatabase.setCustomButtonVersion(currentVersion);
		}

		EventBus.getDefault().post(new ListUpdateEvent(1));
	}

	/**
	 * Same paging and merge rules as handleNoticeList, but applied to the cached notice list. It
	 * never sets the loaded flag.
	 */
	private void handleNoticeListCache(JsonReader response)
	{
		String direction = response.getString("Direction");
		JsonReader list = response.getArray("List");
		ArrayList<OrganizationNode> noticeList = new ArrayList<>();

        // An empty page with no direction clears the cached list. An empty page with a direction
        // leaves the cache as it is and posts 0.
        if(list.arrayLength() == 0 && direction.length() == 0)
		{
			SessionState.setRecentNotices(noticeList);
			EventBus.getDefault().post(new ListUpdateEvent(1));
			return;
		}

        int count = 1;
        long basicTime = 0;
        for(int i = 0; i < list.arrayLength(); i++)
        {
            JsonReader data = list.getArrayObject(i);
            long noticeKey = data.getLong("NoticeKey");
            String title = data.getString("Title");
            String contents = data.getString("Contents");
            boolean attachFile = data.getBoolean("AttachFile");
            boolean read = data.getBoolean("Read");
            long createDate = data.getLong("CreateDate") * 1000;

            OrganizationNode day = new OrganizationNode();
            if(count == 1)
            {
                String one = TextUtil.formatMessageDate(basicTime);
                String two = TextUtil.formatMessageDate(createDate);
                if(basicTime == 0 || !one.equalsIgnoreCase(two))
                {
                    day.setTime(createDate);
                    day.setType(1);
                    noticeList.add(day);
                    basicTime = createDate;
                }

                if(TextUtil.isWithinLastWeek(createDate))
                {
                    count = 0;
                }
            }

            OrganizationNode notice = new OrganizationNode();
            notice.setKey(noticeKey);
            notice.setName(title);
            notice.setContents(contents);
            notice.setAttachFile(attachFile);
            notice.setRead(read);
            notice.setTime(createDate);

            noticeList.add(notice);
        }

		if(noticeList.size() == 0)
		{
			EventBus.getDefault().post(new ListUpdateEvent(0));
			return;
		}

		if(direction.equals("Low"))
		{
			ArrayList<OrganizationNode> subList = new ArrayList<>(SessionState.getRecentNotices());
			if (noticeList.size() != 0)
			{
				String last = ChatTextHelper.formatDate(subList.get(subList.size() - 1).getTime());
				String next = ChatTextHelper.formatDate(noticeList.get(0).getTime());
				if(next.equals(last))
				{
					noticeList.remove(0);
				}
			}
			subList.addAll(noticeList);
			SessionState.setRecentNotices(subList);
			EventBus.getDefault().post(new ListUpdateEvent(1));
		}
		else if(direction.equals("High"))
		{
			ArrayList<OrganizationNode> subList = new ArrayList<>(SessionState.getRecentNotices());
			if (noticeList.size() != 0)
			{
				String last = ChatTextHelper.formatDate(noticeList.get(noticeList.size() - 1).getTime());
				String next = ChatTextHelper.formatDate(subList.get(0).getTime());
				if(next.equals(last))
				{
					subList.remove(0);
				}
			}

			noticeList.addAll(subList);
			SessionState.setRecentNotices(noticeList);
			EventBus.getDefault().post(new ListUpdateEvent(1));
		}
		else
		{
			SessionState.setRecentNotices(noticeList);
			EventBus.getDefault().post(new ListUpdateEvent(1));
		}
	}

	private void handleMessageTypeInsert(JsonReader response)
	{
		long currentVersion = response.getLong("CurrentVersion");
		long LastVersion = response.getLong("LastVersion");
		JsonReader data = response.getArray("Insert");

		ArrayList<OrganizationBadge> list = new ArrayList<>();
		for (int i = 0; i < data.arrayLength(); i++)
		{
			JsonReader item = data.getArrayObject(i);
			long index = item.getLong("MessageType");
			int position = item.getInt("Position");
			String title = item.getString("Title");

			OrganizationBadge badge = new OrganizationBadge();
			badge.setMessageType(index);
			badge.setTitle(title);
			badge.setPosition(position);
			list.add(badge);
		}

		// The message type version is stored only on a successful save. The update event is posted
		// regardless.
		boolean result = MessengerDatabase.saveMessageTypes(list);
		if(result)
		{
			MessengerDatabase.setMessageTypeVersion(currentVersion);
		}

		EventBus.getDefault().post(new ListUpdateEvent(1));
	}

	private void handleNoticeChanges(JsonReader response)
	{
		long currentVersion = response.getLong("CurrentVersion");
		long lastVersion = response.getLong("LastVersion");

		JsonReader delete = response.getArray("Delete");
		JsonReader insert = response.getArray("Insert");

		ArrayList<Long> keyList = new ArrayList<>();
		for (int i = 0; i < delete.arrayLength(); i++)
		{
			keyList.add(delete.getArrayLong(i));
		}

		ArrayList<OrganizationLink> insertList = new ArrayList<>();
		for (int i = 0; i < insert.arrayLength(); i++)
		{
			JsonReader item = insert.getArrayObject(i);
			long noticeKey = item.getLong("NoticeKey");
			String title = item.getString("Title");
			String contents = item.getString("Contents");
			boolean attachFile = item.getBoolean("AttachFile");
			long createDate = item.getLong("CreateDate");

			OrganizationLink notice = new OrganizationLink();
			notice.setKey(noticeKey);
			notice.setTitle(title);
			notice.setContents(contents);
			notice.setAttachFile(attachFile);
			notice.setCreateDate(createDate);

			insertList.add(notice);
		}

		// Deletes and inserts are applied in one call. The notice version moves to CurrentVersion
		// only if that call succeeds.
		if (!MessengerDatabase.applyNoticeChanges(keyList, insertList))
		{
			EventBus.getDefault().post(new FailEvent(false));
			return;
		}

		MessengerDatabase.setNoticeVersion(currentVersion);
		localVersion.noticeVersion = currentVersion;

		syncNoticePopup(0);
	}

    private void applyLinkChanges(JsonReader variable) {
        long currentVersion = variable.getLong("CurrentVersion");
        variable.getLong("LastVersion");
        JsonReader array = variable.getArray("Insert");
        ArrayList<OrganizationMenuItem> collection = new ArrayList<OrganizationMenuItem>();
        for(int index = 0; index < array.arrayLength(); index++) {
            JsonReader variable2 = array.getArrayObject(index);
            long linkKey = variable2.getLong("LinkKey");
            int position = variable2.getInt("Position");
            String title = variable2.getString("Title");
            String url = variable2.getString("Url");
            String displayUrl = variable2.getString("DisplayUrl");
            OrganizationMenuItem menuItem = new OrganizationMenuItem();
            menuItem.setKey(linkKey);
            menuItem.setCode(title);
            menuItem.setLabel(url);
            menuItem.setTitle(displayUrl);
            menuItem.setPosition(position);
            collection.add(menuItem);
        }
        // The link version moves forward only if the save succeeds. The list update event is
        // posted either way.
        if(MessengerDatabase.saveLinks(collection)) {
            MessengerDatabase.setLinkVersion(currentVersion);
        }
        EventBus.getDefault().post(new ListUpdateEvent(1L));
    }

    private void applyUnreadCount(JsonReader array) {
        // Replaces the stored count instead of adding to it, so a repeated message leaves the same
        // value.
        int count = array.getInt("Unread");
        SessionState.setUnreadNoticeCount(count);
        EventBus.getDefault().post(new BadgeRefreshEvent());
    }

    private void applyMemberStates(JsonReader map) {
        long currentKey = map.getLong("CurrentKey");
        long lastKey = map.getLong("LastKey");
        JsonReader array = map.getArray("State");
        for(int index = 0; index < array.arrayLength(); index++) {
            JsonReader variable = array.getArrayObject(index);
            long memberKey = variable.getLong("MemberKey");
            String state = variable.getString("State");
            OrganizationMember member = OrganizationCache.getMember(memberKey);
            member.setState(state);
        }
        // More states remain on the server: request the next page.
        if(currentKey != lastKey) {
            JsonWriter jsonWriter = new JsonWriter();
            jsonWriter.put("CompanyKey", SessionState.getCompanyKey());
            jsonWriter.put("MemberKey", SessionState.getMemberKey());
            jsonWriter.put("CurrentKey", currentKey);
            jsonWriter.put("Count",100);
            sendPacket(2900, jsonWriter.toJsonString());
        } else {
            // Posted once, only after the last page, to signal that all member states are loaded.
            EventBus.getDefault().post(new ActionEvent(2900));
        }
    }

    /**
     * Applies one page of organization changes for the table named by Type. Tag is handed on to
     * syncOrganization unchanged. An unrecognised Type does nothing and posts no event, so no
     * waiter is released.
     */
    private void applyOrganizationChanges(JsonReader array) {
        long currentVersion = array.getLong("CurrentVersion");
        array.getLong("LastVersion");
        String type = array.getString("Type");
        int tag = array.getInt("Tag");
        if("Group".equals(type)) {
            ArrayList<OrganizationRecord> list = new ArrayList<OrganizationRecord>();
            JsonReader variable = array.getObject("Group");
            JsonReader array2 = variable.getArray("Delete");
            for(int index = 0; index < array2.arrayLength(); index++) {
                long value = array2.getArrayLong(index);
                this.pendingKeys.add(Long.valueOf(value));
            }
            // With a null InsertOrUpdate, only the version advances and the sync continues. Delete
            // keys have already been collected above.
            if(!variable.isNull("InsertOrUpdate")) {
                JsonReader array3 = variable.getArray("InsertOrUpdate");
                for(int index = 0; index < array3.arrayLength(); index++) {
                    JsonReader variable2 = array3.getArrayObject(index);
                    long groupKey = variable2.getLong("GroupKey");
                    String groupName = variable2.getString("GroupName");
                    long parentGroupKey = variable2.getLong("PGroupKey");
                    int position = variable2.getInt("Position");
                    OrganizationRecord item = new OrganizationRecord();
                    item.setKey(groupKey);
                    item.setName(groupName);
                    item.setSortOrder(parentGroupKey);
                    item.setLevel(position);
                    item.setDescription(app.util.AppUtils.toChosungString(groupName));
                    list.add(item);
                }
                // If the save fails, the method returns before the group version is stored. The
                // saved version then never runs ahead of the rows that actually reached the
                // database.
                if(!MessengerDatabase.saveGroups(list)) {
                    EventBus.getDefault().post(new FailEvent(false));
                    return;
                }
            }
            MessengerDatabase.setOrganizationGroupVersion(currentVersion);
            // Kept equal to the value just stored, so the in-memory and stored group versions stay
            // in step.
            this.localVersion.groupVersion = currentVersion;
            syncOrganization(tag);
        } else if("Member".equals(type)) {
            ArrayList<OrganizationMember> list = new ArrayList<OrganizationMember>();
            JsonReader variable = array.getObject("Member");
            JsonReader array2 = variable.getArray("Delete");
            for(int index = 0; index < array2.arrayLength(); index++) {
                long value = array2.getArrayLong(index);
                chatKeys.add(Long.valueOf(value));
            }
            if(!variable.isNull("InsertOrUpdate")) {
                JsonReader array3 = variable.getArray("InsertOrUpdate");
                for(int index = 0; index < array3.arrayLength(); index++) {
                    JsonReader variable2 = array3.getArrayObject(index);
                    long memberKey = variable2.getLong("MemberKey");
                    String memberId = variable2.getString("MemberID");
                    boolean inOffice = variable2.getBoolean("InOffice");
                    boolean bot = variable2.getBoolean("Bot");
                    String memberName = variable2.getString("MemberName");
                    String email = variable2.getString("Email");
                    String mobilePhone = variable2.getString("MobilePhone");
                    String stateMessage = variable2.getString("StateMessage");
                    String telePhone = variable2.getString("TelePhone");
                    boolean profile = variable2.getBoolean("Profile");
                    OrganizationMember item = new OrganizationMember();
                    item.setMemberKey(memberKey);
                    item.setMemberId(memberId);
                    item.setInOffice(inOffice);
                    item.setBot(bot);
                    item.setMemberName(memberName);
                    item.setEmail(email);
                    item.setMobilePhone(mobilePhone);
                    item.setStateMessage(stateMessage);
                    item.setTelePhone(telePhone);
                    item.setInitial(app.util.AppUtils.toChosungString(memberName));
                    item.setProfile(profile);
                    list.add(item);
                }
                if(!MessengerDatabase.saveMembers(list)) {
                    EventBus.getDefault().post(new FailEvent(false));
                    return;
                }
            }
            MessengerDatabase.setOrganizationMemberVersion(currentVersion);
            this.localVersion.memberVersion = currentVersion;
            syncOrganization(tag);
        } else if("Rank".equals(type)) {
            ArrayList<OrganizationRank> list = new ArrayList<OrganizationRank>();
            JsonReader variable = array.getObject("Rank");
            JsonReader array2 = variable.getArray("Delete");
            for(int index = 0; index < array2.arrayLength(); index++) {
                long value = array2.getArrayLong(index);
                deletedRankKeys.add(Long.valueOf(value));
            }
            if(!variable.isNull("InsertOrUpdate")) {
                JsonReader array3 = variable.getArray("InsertOrUpdate");
                for(int index = 0; index < array3.arrayLength(); index++) {
                    JsonReader variable2 = array3.getArrayObject(index);
                    long rankKey = variable2.getLong("RankKey");
                    String rankName = variable2.getString("Rank");
                    OrganizationRank rankItem = new OrganizationRank();
                    rankItem.setRankKey(rankKey);
                    rankItem.setRankName(rankName);
                    list.add(rankItem);
                }
                if(!MessengerDatabase.saveRanks(list)) {
                    EventBus.getDefault().post(new FailEvent(false));
                    return;
                }
            }
            MessengerDatabase.setOrganizationRankVersion(currentVersion);
            this.localVersion.rankVersion = currentVersion;
            syncOrganization(tag);
        } else if("Role".equals(type)) {
            ArrayList<OrganizationLabel> list = new ArrayList<OrganizationLabel>();
            JsonReader variable = array.getObject("Role");
            JsonReader array2 = variable.getArray("Delete");
            for(int index = 0; index < array2.arrayLength(); index++) {
                long value = array2.getArrayLong(index);
                deletedRoleKeys.add(Long.valueOf(value));
            }
            if(!variable.isNull("InsertOrUpdate")) {
                JsonReader array3 = variable.getArray("InsertOrUpdate");
                for(int index = 0; index < array3.arrayLength(); index++) {
                    JsonReader variable2 = array3.getArrayObject(index);
                    long roleKey = variable2.getLong("RoleKey");
                    String roleName = variable2.getString("Role");
                    OrganizationLabel item = new OrganizationLabel();
                    item.setKey(roleKey);
                    item.setName(roleName);
                    list.add(item);
                }
                if(!MessengerDatabase.saveRoles(list)) {
                    EventBus.getDefault().post(new FailEvent(false));
                    return;
                }
            }
            MessengerDatabase.setOrganizationRoleVersion(currentVersion);
            this.localVersion.roleVersion = currentVersion;
            syncOrganization(tag);
        } else if("Relation".equals(type)) {
            ArrayList<OrganizationAssignment> list = new ArrayList<OrganizationAssignment>();
            JsonReader variable = array.getObject("Relation");
            JsonReader array2 = variable.getArray("Delete");
            for(int index = 0; index < array2.arrayLength(); index++) {
                long value = array2.getArrayLong(index);
                chatKeys2.add(Long.valueOf(value));
            }
            if(!variable.isNull("InsertOrUpdate")) {
                JsonReader array3 = variable.getArray("InsertOrUpdate");
                for(int index = 0; index < array3.arrayLength(); index++) {
                    JsonReader variable2 = array3.getArrayObject(index);
                    long relationKey = variable2.getLong("RelationKey");
                    long groupKey = variable2.getLong("GroupKey");
                    long memberKey = variable2.getLong("MemberKey");
                    long rankKey = variable2.getLong("RankKey");
                    long roleKey = variable2.getLong("RoleKey");
                    int position = variable2.getInt("Position");
                    OrganizationAssignment item = new OrganizationAssignment();
                    // Each Relation row is written through these setters in this exact pairing, so
                    // any change here alters what the stored assignment holds for every relation.
                    item.setMemberKey(relationKey);
                    item.setRankKey(groupKey);
                    item.setRoleKey(memberKey);
                    item.setGroupKey(rankKey);
                    item.setOrderKey(roleKey);
                    item.setPosition(position);
                    list.add(item);
                }
                if(!MessengerDatabase.saveRelations(list)) {
                    EventBus.getDefault().post(new FailEvent(false));
                    return;
                }
            }
            MessengerDatabase.setOrganizationRelationVersion(currentVersion);
            this.localVersion.relationVersion = currentVersion;
            syncOrganization(tag);
        }
    }

    private void applyMemberState(JsonReader variable) {
        long memberKey = variable.getLong("MemberKey");
        String stateMessage = variable.getString("State");
        OrganizationMember member = OrganizationCache.getMember(memberKey);
        // A member not in the cache is ignored, but the change event is still posted.
        if(member != null) {
            member.setState(stateMessage);
        }
        EventBus.getDefault().post(new GroupChangedEvent());
    }

    private void removeMemberProfileImage(JsonReader array) {
        long key = array.getLong("MemberKey");
        long profileVersion = array.getLong("MemberProfileImageVersion");
        ArrayList<Long> list = new ArrayList<Long>();
        list.add(Long.valueOf(key));
        // An empty update list and a single-key delete list are passed, so this member is only
        // cleared.
        if(!MessengerDatabase.updateMemberProfiles(new ArrayList<Long>(), list)) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }
        OrganizationMember member = OrganizationCache.getMember(key);
        member.setProfile(false);
        // File.delete reports a missing file by returning false, not by throwing, so an absent
        // image does not stop the handler.
        File file = new File(member.getProfileUrl());
        file.delete();
        File file2 = new File(member.getThumbnailUrl());
        file2.delete();
        // The version is stored only after the database change has succeeded.
        MessengerDatabase.setMemberProfileImageVersion(profileVersion);
        localVersion.memberProfileImageVersion = profileVersion;
        EventBus.getDefault().post(new DataChangedEvent(0L));
    }

    private void applyFileList(JsonReader map) {
        JsonReader array = map.getArray("List");
        String type = map.getString("Type");
        ArrayList<FileView> list = new ArrayList<FileView>();
        // An empty "Last" page clears the pinned list and posts 1. Any other empty page leaves the
        // pinned list untouched and posts 0.
        if(array.arrayLength() == 0 && type.equals("Last")) {
            SessionState.setPinnedItems(list);
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
            return;
        }
        for(int index = 0; index < array.arrayLength(); index++) {
            JsonReader variable = array.getArrayObject(index);
            long fileKey = variable.getLong("FileKey");
            long parentFileKey = variable.getLong("PFileKey");
            long memberKey = variable.getLong("MemberKey");
            String fileName = variable.getString("FileName");
            String filePath = variable.getString("FilePath");
            long fileSize = variable.getLong("FileSize");
            String extension = variable.getString("Extension");
            long date = variable.getLong("SendDate");
            boolean isFile = variable.getBoolean("IsFile");
            FileView item = new FileView();
            item.setMemberKey(memberKey);
            item.setFileKey(fileKey);
            item.setParentFileKey(parentFileKey);
            item.setFileName(fileName);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setFilePath(filePath);
            // SendDate arrives in seconds and is stored in milliseconds. For example,
            // 1,600,000,000 becomes 1,600,000,000,000.
            item.setSendDate(date * 1000L);
            item.setFile(isFile);
            list.add(item);
            // Folders: request their contents as well.
            if(!isFile) {
                JsonWriter jsonWriter = new JsonWriter();
                jsonWriter.put("CompanyKey", SessionState.getCompanyKey());
                jsonWriter.put("MemberKey", SessionState.getMemberKey());
                jsonWriter.put("FileKey",fileKey);
                jsonWriter.put("CurrentKey", 0);
                jsonWriter.put("Count", 100);
                sendPacket(7001, jsonWriter.toJsonString());
            }
        }
        if(list.size() == 0) {
            EventBus.getDefault().post(new ChatListChangedEvent(0L));
            return;
        }
        // "Low" appends this page after the existing pinned items. Every other type replaces the
        // whole list and posts -1.
        if(type.equals("Low")) {
            ArrayList<FileView> list2 = new ArrayList<FileView>();
            list2.addAll(SessionState.getPinnedItems());
            list2.addAll(list);
            SessionState.setPinnedItems(list2);
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
        } else {
            SessionState.setPinnedItems(list);
            EventBus.getDefault().post(new ChatListChangedEvent(-1L));
        }
    }

    private void applyProfileImageChanges(JsonReader variable) {
        long currentVersion = variable.getLong("CurrentVersion");
        long lastVersion = variable.getLong("LastVersion");
        JsonReader array = variable.getArray("Update");
        JsonReader array2 = variable.getArray("Delete");
        int tag = variable.getInt("Tag");
        ArrayList<Long> syntaxTokens = new ArrayList<Long>();
        for(int index = 0; index < array.arrayLength(); index++) {
            long value = array.getArrayLong(index);
            syntaxTokens.add(Long.valueOf(value));
        }
        ArrayList<Long> list2 = new ArrayList<Long>();
        for(int index = 0; index < array2.arrayLength(); index++) {
            long value = array2.getArrayLong(index);
            list2.add(Long.valueOf(value));
        }
        // The database is updated first. If that fails, no cache flag, file or version changes.
        if(!MessengerDatabase.updateMemberProfiles(syntaxTokens, list2)) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }
        // Updated members are marked as having a profile, and their local image and thumbnail
        // files are removed so the old picture is not kept. Members missing from the cache are
        // skipped, but their database rows are still updated.
        Iterator<Long> iterator = syntaxTokens.iterator();
        while(iterator.hasNext()) {
            long entry = iterator.next().longValue();
            OrganizationMember member = OrganizationCache.getMember(entry);
            if(member != null) {
                member.setProfile(true);
                File file = new File(member.getProfileUrl());
                file.delete();
                File file2 = new File(member.getThumbnailUrl());
                file2.delete();
            }
        }
        Iterator<Long> iterator2 = list2.iterator();
        while(iterator2.hasNext()) {
            long entry = iterator2.next().longValue();
            OrganizationMember member = OrganizationCache.getMember(entry);
            if(member != null) {
                member.setProfile(false);
                File file = new File(member.getProfileUrl());
                file.delete();
                File file2 = new File(member.getThumbnailUrl());
                file2.delete();
            }
        }
        MessengerDatabase.setMemberProfileImageVersion(currentVersion);
        localVersion.memberProfileImageVersion = currentVersion;
        // Unequal versions mean more changes remain. The next 2200 request starts from the version
        // just stored and echoes Tag.
        if(currentVersion != lastVersion) {
            JsonWriter jsonWriter = new JsonWriter();
            jsonWriter.put("CompanyKey", SessionState.getCompanyKey());
            jsonWriter.put("MemberKey", SessionState.getMemberKey());
            jsonWriter.put("MemberProfileImageVersion",currentVersion);
            jsonWriter.put("Count", 100);
            jsonWriter.put("Tag",tag);
            sendPacket(2200, jsonWriter.toJsonString());
        } else {
            EventBus.getDefault().post(new DataChangedEvent(0L));
        }
    }

    private void applyFileListByDirection(JsonReader map) {
        String direction = map.getString("Direction");
        JsonReader array = map.getArray("List");
        ArrayList<FileView> fileViews = new ArrayList<FileView>();
        for(int index = 0; index < array.arrayLength(); index++) {
            JsonReader variable = array.getArrayObject(index);
            long fileKey = variable.getLong("FileKey");
            long parentFileKey = variable.getLong("PFileKey");
            long memberKey = variable.getLong("MemberKey");
            String fileName = variable.getString("FileName");
            String filePath = variable.getString("FilePath");
            long fileSize = variable.getLong("FileSize");
            String extension = variable.getString("Extension");
            long date = variable.getLong("SendDate");
            boolean isFile = variable.getBoolean("IsFile");
            FileView item = new FileView();
            item.setMemberKey(memberKey);
            item.setFileKey(fileKey);
            item.setParentFileKey(parentFileKey);
            item.setFileName(fileName);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setFilePath(filePath);
            item.setSendDate(date * 1000L);
            item.setFile(isFile);
            fileViews.add(item);
            if(!isFile) {
                JsonWriter jsonWriter = new JsonWriter();
                jsonWriter.put("CompanyKey", SessionState.getCompanyKey());
                jsonWriter.put("MemberKey", SessionState.getMemberKey());
                jsonWriter.put("FileKey",fileKey);
                jsonWriter.put("CurrentKey", 0);
                jsonWriter.put("Count", 100);
                sendPacket(7001, jsonWriter.toJsonString());
            }
        }
        // An empty page leaves the recent items unchanged and posts 0.
        if(fileViews.size() == 0) {
            SessionState.setHasPending(true);
            EventBus.getDefault().post(new ChatListChangedEvent(0L));
            return;
        }
        // "Low" appends after the current recent items. "High" puts the new items in front of a
        // copy of the current ones. Any other direction replaces the list.
        if(direction.equals("Low")) {
            ArrayList<FileView> list = new ArrayList<FileView>();
            list.addAll(SessionState.getRecentItems());
            list.addAll(fileViews);
            SessionState.setRecentItems(list);
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
        } else if(direction.equals("High")) {
            fileViews.addAll(new ArrayList<FileView>(SessionState.getRecentItems()));
            SessionState.setRecentItems(fileViews);
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
        } else {
            SessionState.setRecentItems(fileViews);
            EventBus.getDefault().post(new ChatListChangedEvent(-1L));
        }
        // The pending flag is set on every path, including the empty page above.
        SessionState.setHasPending(true);
    }

    private void applyFileInsert(JsonReader variable) {
        long fileKey = variable.getLong("FileKey");
        long currentKey = variable.getLong("CurrentKey");
        long lastKey = variable.getLong("LastKey");
        JsonReader array = variable.getArray("Insert");
        ArrayList<OrganizationMemberDetail> list = new ArrayList<OrganizationMemberDetail>();
        for(int index = 0; index < array.arrayLength(); index++) {
            JsonReader variable2 = array.getArrayObject(index);
            long itemFileKey = variable2.getLong("FileKey");
            long parentKey = variable2.getLong("PFileKey");
            long memberKey = variable2.getLong("MemberKey");
            String fileName = variable2.getString("FileName");
            String filePath = variable2.getString("FilePath");
            long fileSize = variable2.getLong("FileSize");
            String extension = variable2.getString("Extension");
            long sendDate = variable2.getLong("SendDate");
            boolean isFile = variable2.getBoolean("IsFile");
            OrganizationMemberDetail detail = new OrganizationMemberDetail();
            detail.setKey(itemFileKey);
            detail.setParentKey(parentKey);
            detail.setGroupKey(memberKey);
            // The file row reuses the detail type. Title is left empty, rank and role are 0,
            // sortOrder carries the file size and sequence carries the send date.
            detail.setTitle("");
            detail.setRankKey(0L);
            detail.setRoleKey(0L);
            detail.setSubtitle(fileName);
            detail.setDescription(filePath);
            detail.setSortOrder(fileSize);
            detail.setName(extension);
            // SendDate is stored as received here, with no conversion to milliseconds as in the
            // file list handlers.
            detail.setSequence(sendDate);
            detail.setEnabled(isFile);
            list.add(detail);
        }
        // If the save fails, paging stops here and no further 7002 request is sent.
        if(!MessengerDatabase.saveReserveFiles(list)) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }
        // More entries remain on the server: request the next page.
        if(currentKey != lastKey) {
            JsonWriter jsonWriter = new JsonWriter();
            jsonWriter.put("CompanyKey", SessionState.getCompanyKey());
            jsonWriter.put("MemberKey", SessionState.getMemberKey());
            jsonWriter.put("FileKey",fileKey);
            jsonWriter.put("CurrentKey", currentKey);
            jsonWriter.put("Count", 100);
            sendPacket(7002, jsonWriter.toJsonString());
        } else {
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
        }
    }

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
            String extension = jsonObj.getString("Extension");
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
            data.setExtension(extension);
            data.setFilePath(filePath);
            data.setSendDate(sendDate);
            data.setFile(isFile);
            data.setChildKeys(receiverList);
            fileList.add(data);

            // Folders: ask the server for their contents
            if (!isFile) {
                long currentKey = 0;

                JsonWriter q = new JsonWriter();
                q.put("CompanyKey", SessionState.getCompanyKey());
                q.put("MemberKey", SessionState.getMemberKey());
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

        boolean saved = MessengerDatabase.deleteMessage(messageKey);

        if (!saved) {
            EventBus.getDefault().post(new FailEvent(false));
        } else {
            // Remove the deleted message from the in-memory list
            ArrayList<MessageItem> tempList = new ArrayList<>(SessionState.getOnlineContacts());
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
            EventBus.getDefault().post(new BadgeRefreshEvent());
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
            String extension = jsonObj.getString("Extension");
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
            data.setExtension(extension);
            data.setFilePath(filePath);
            data.setSendDate(sendDate);
            data.setFile(isFile);
            data.setChildKeys(receiverList);
            fileList.add(data);

            // Folders: ask the server for their contents
            if (!isFile) {
                long currentKey = 0;

                JsonWriter q = new JsonWriter();
                q.put("CompanyKey", SessionState.getCompanyKey());
                q.put("MemberKey", SessionState.getMemberKey());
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
                String extension = jsonObj.getString("Extension");
                long fileSendDate = jsonObj.getLong("SendDate");
                boolean isFile = jsonObj.getBoolean("IsFile");

                groupMessage.setKey(key);
                groupMessage.setParentKey(pkey);
                groupMessage.setGroupKey(memberKey);
                groupMessage.setTitle("Message");
                groupMessage.setRankKey(messageKey); // message scope key
                groupMessage.setSubtitle(name);
                groupMessage.setDescription(path);
                groupMessage.setSortOrder(length);
                groupMessage.setName(extension);
                groupMessage.setSequence(fileSendDate);
                groupMessage.setEnabled(isFile);

                groupMessageList.add(groupMessage);

                // Folders: ask the server for their contents
                if (!isFile) {
                    long currentKey = 0;

                    JsonWriter q = new JsonWriter();
                    q.put("CompanyKey", SessionState.getCompanyKey());
                    q.put("MemberKey", SessionState.getMemberKey());
                    q.put("FileKey", key);
                    q.put("CurrentKey", (int) currentKey);
                    q.put("Count", 100);

                    String msg = q.toJsonString();
                    sendPacket(7002, msg);
                }
            }
        }

        MessageItem message = new MessageItem();
        message.setKey(messageKey);
        // Contents arrives compressed and Base64-encoded. Text containing HTML tags is stripped.
        // Plain text has each newline turned into <br>.
        String decompressed = TextUtil.decompressBase64(contents);
        if (TextUtil.containsHtmlTags(decompressed)) {
            message.setText(TextUtil.stripHtml(decompressed));
        } else {
            message.setText(decompressed.replaceAll("\n", "<br>"));
        }
        message.setAttachFile(hasFiles);
        message.setBookmarked(false);
        // Keeps the full decompressed text, unlike setText above.
        message.setContent(TextUtil.decompressBase64(contents));
        // Converts seconds to milliseconds, as in the file handlers.
        message.setSendDate(sendDate * 1000L);
        message.setImportant(true);
        message.setViewType(0);

        message.addReceiveMemberKeys(receiverList);

        message.setReserved(true);
        message.setEncoded(compress);
        message.setMarkedImportant(important);

        boolean saved = MessengerDatabase.saveReserveMessage(department, groupMessageList);

        // A failed save returns without a FailEvent, unlike the file and delete handlers.
        if (!saved) {
            return;
        }

        // New message goes to the top of the in-memory list
        ArrayList<MessageItem> tempList = new ArrayList<>();
        tempList.add(message);
        tempList.addAll(SessionState.getOnlineContacts());
        SessionState.setOnlineContacts(tempList);

        // The event carries the server's Tag, so the listener can match it to its request.
        EventBus.getDefault().post(new MessageListChangedEvent(tag));
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new BadgeRefreshEvent());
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
            String extension = jsonObj.getString("Extension");
            long fileSendDate = jsonObj.getLong("SendDate");
            boolean isFile = jsonObj.getBoolean("IsFile");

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
            file.setName(extension);
            file.setSequence(fileSendDate);
            file.setEnabled(isFile);
            fileDataList.add(file);
        }

        boolean saved = MessengerDatabase.saveFiles(fileDataList);

        // On failure fileMaxKey keeps its previous value, so the same page can be requested again.
        if (!saved) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        // Updated only after the save succeeds; the comparison below uses this stored value.
        localVersion.fileMaxKey = currentKey;

        if (localVersion.fileMaxKey != LastKey) {
            // Still behind — request next page of file list
            JsonWriter q = new JsonWriter();
            q.put("CompanyKey", SessionState.getCompanyKey());
            q.put("MemberKey", SessionState.getMemberKey());
            q.put("FileKey", localVersion.fileMaxKey);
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
        EventBus.getDefault().post(new BadgeRefreshEvent());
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

            long fileKey = jsonObj.getLong("FileKey");
            long pkey = jsonObj.getLong("PFileKey");
            long muid = jsonObj.getLong("MemberKey");

            long rkey = 0;
            long skey = 0;

            String name = jsonObj.getString("FileName");
            String path = jsonObj.getString("FilePath");
            long length = jsonObj.getLong("FileSize");
            String extension = jsonObj.getString("Extension");
            long fileSendDate = jsonObj.getLong("SendDate");
            boolean isFile = jsonObj.getBoolean("IsFile");

            OrganizationMemberDetail file = new OrganizationMemberDetail();
            file.setKey(fileKey);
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
            file.setName(extension);
            file.setSequence(fileSendDate);
            file.setEnabled(isFile);

            fileDataList.add(file);
        }

        boolean saved = MessengerDatabase.saveFiles(fileDataList);
        if (!saved) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        if (currentKey != LastKey) {
            JsonWriter q = new JsonWriter();
            q.put("CompanyKey", SessionState.getCompanyKey());
            q.put("MemberKey", SessionState.getMemberKey());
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
            chat.setChatKey(chatKey);
            chat.setRoomKey(roomKey);
            chat.setMemberKey(memberKey);
            chat.setContents(content);
            chat.setEmoticonKey(emoticonKey);
            chat.setLogType(logType);
            chat.setAttachFile(attachFile);
            chat.setSendDate(sendDate);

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
                String extension = jsonFileObj.getString("Extension");
                long fileSendDate = jsonFileObj.getLong("SendDate");
                boolean isFile = jsonFileObj.getBoolean("IsFile");

                file.setKey(fkey);
                file.setParentKey(pkey);
                file.setGroupKey(memberKey);
                file.setTitle("Chat");
                file.setRankKey(chatKey);
                file.setRoleKey(roomKey);
                file.setSubtitle(name);
                file.setDescription(path);
                file.setSortOrder(length);
                file.setName(extension);
                file.setSequence(fileSendDate);
                file.setEnabled(isFile);

                fileList.add(file);

                // Folders: ask the server for their contents
                if (!isFile) {
                    long currentKey = 0;

                    JsonWriter q = new JsonWriter();
                    q.put("CompanyKey", SessionState.getCompanyKey());
                    q.put("MemberKey", SessionState.getMemberKey());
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
            long roomMemberKey = jsonObj.getLong("RoomMemberKey");
            long memberKeyInRoom = jsonObj.getLong("MemberKey");
            long firstChatKey = jsonObj.getLong("FirstChatKey");
            long lastChatKey = jsonObj.getLong("LastChatKey");
            boolean inMember = jsonObj.getBoolean("InMember");

            TransferProgress member = new TransferProgress();
            member.setRoomMemberKey(roomMemberKey);
            member.setMemberKey(memberKeyInRoom);
            member.setRoomKey(roomKey);
            member.setFirstChatKey(firstChatKey);
            member.setLastChatKey(lastChatKey);
            member.setInMember(inMember);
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
        localVersion.roomListVersion = roomListVersion;

        EventBus.getDefault().post(new RoomUpdatedEvent(tag, roomKey, roomType));
        EventBus.getDefault().post(new MemberChangedEvent(roomKey));
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new BadgeRefreshEvent());

        // Notify about the last chat entry of the room
        NotificationHelper.sendChatNotification(false, roomKey, memberKey, OrganizationCache.getMemberName(memberKey), content, emoticonKey, attachFile, roomType);
    }

    private void updateMemberInfo(JsonReader jobj) {
        long memberKey = jobj.getLong("MemberKey");
        String email = jobj.getString("Email");
        String mobilePhone = jobj.getString("MobilePhone");
        String stateMessage = jobj.getString("StateMessage");
        String telePhone = jobj.getString("TelePhone");
        long Version = jobj.getLong("OrganizationMemberVersion");

        if (MessengerDatabase.updateMemberInfo(memberKey, email, mobilePhone, stateMessage, telePhone) == false) {
            return; // 디비업데이트 에러
        }

        OrganizationMember member = OrganizationCache.getMember(memberKey);
        member.setEmail(email);
        member.setMobilePhone(mobilePhone);
        member.setStateMessage(stateMessage);
        member.setTelePhone(telePhone);

        MessengerDatabase.setOrganizationMemberVersion(Version);
        localVersion.memberVersion = Version;

        EventBus.getDefault().post(new ActionEvent());
    }

    private void applyRoomMemberList(JsonReader jobj) {
        long memberKey = jobj.getLong("MemberKey");
        long roomKey = jobj.getLong("RoomKey");
        long chatKey = jobj.getLong("ChatKey");
        int logType = jobj.getInt("LogType");
        long sendDate = jobj.getLong("SendDate");
        long roomListVersion = jobj.getLong("RoomListVersion");

        OrganizationDetail chatRoom = new OrganizationDetail();
        chatRoom.setChatKey(chatKey);
        chatRoom.setRoomKey(roomKey);
        chatRoom.setMemberKey(memberKey);
        chatRoom.setLogType(logType);
        chatRoom.setSendDate(sendDate);

        ArrayList<TransferProgress> pendingTransfers = new ArrayList<>();

        JsonReader chatMembers = jobj.getArray("Members");
        for (int index = 0; index < chatMembers.arrayLength(); index++) {
            JsonReader myjr = chatMembers.getArrayObject(index);

            long roomMemberKey = myjr.getLong("RoomMemberKey");
            long newMemberKey = myjr.getLong("MemberKey");
            TransferProgress transferProgress = new TransferProgress();
            transferProgress.setRoomMemberKey(roomMemberKey);
            transferProgress.setMemberKey(newMemberKey);
            transferProgress.setRoomKey(roomKey);
            transferProgress.setFirstChatKey(chatKey);
            transferProgress.setLastChatKey(0);
            transferProgress.setInMember(true);

            pendingTransfers.add(transferProgress);
        }

        if (MessengerDatabase.insertChatAndMembers(chatRoom, pendingTransfers) == false) {
            return;
        }

        MessengerDatabase.setRoomListVersion(roomListVersion);
        localVersion.roomListVersion = roomListVersion;

        EventBus.getDefault().post(new RoomIdEvent(roomKey));
    }

    private void applyConfigSettings(JsonReader jobj) {
        int chatPeriod = jobj.getInt("ChatPeriod");
        int messagePeriod = jobj.getInt("MessagePeriod");
        int filePeriod = jobj.getInt("FilePeriod");
        long fileTransferLimit = jobj.getLong("FileTransferLimit");
        long fileTransferTotalLimit = jobj.getLong("FileTransferTotalLimit");
        int remoteControl = jobj.getInt("RemoteControl");
        boolean mobileFileDownload = jobj.getBoolean("MobileFileDownload");
        int tag = jobj.getInt("Tag");
        boolean secretChat = jobj.getBoolean("SecretChat");
        long linkVersion = jobj.getLong("LinkVersion");
        int messageDelete = jobj.getInt("MessageDelete");
        int chatDelete = jobj.getInt("ChatDelete");
        int roomMemberLimit = jobj.getInt("RoomMemberLimit");
        int messageMemberLimit = jobj.getInt("MessageMemberLimit");
        boolean messageCreateBool = jobj.getBoolean("MessageCreate", true);
        boolean roomCreateBool = jobj.getBoolean("RoomCreate", true);
        int messageReplyTitle = jobj.getInt("MessageReplyTitle");
        String messageReplyTitleText = jobj.getString("MessageReplyTitleText");
        long customMessageAlarmVersion = jobj.getLong("CustomMessageAlarmVersion");
        long customButtonVersion = jobj.getLong("CustomButtonVersion");

        SessionState.setMobileFileDownload(mobileFileDownload);
        SessionState.setFileTransferLimitMb(fileTransferLimit);
        SessionState.setRemoteMode(remoteControl);
        SessionState.setSecretChatAllowed(secretChat == true);
        SessionState.setWindowCount(messageDelete);
        SessionState.setChatDeletePolicy(chatDelete);
        SessionState.setRoomMemberLimit(roomMemberLimit);
        SessionState.setMessageMemberLimit(messageMemberLimit);
        SessionState.setMessageCreateAllowed(messageCreateBool);
        SessionState.setRoomCreateAllowed(roomCreateBool);
        SessionState.setMessageReplyTitleType(messageReplyTitle);
        SessionState.setMessageReplyTitleText(messageReplyTitleText);
        SessionState.setFileTransferTotalLimit(fileTransferTotalLimit);

        // 버전 정보가 0일 경우 클리어
        if (customButtonVersion == 0) {
            if (MessengerDatabase.replaceCustomButtons(new ArrayList<OrganizationMenuItem>()) == true) {
                MessengerDatabase.setCustomButtonVersion(customButtonVersion);
            }
        } else if (customButtonVersion > 0) {
            //로컬버전과 비교
            if (customButtonVersion > MessengerDatabase.getCustomButtonVersion()) {
                JsonWriter myjw = new JsonWriter();
                myjw.put("CompanyKey", SessionState.getCompanyKey());
                myjw.put("MemberKey", SessionState.getMemberKey());
                myjw.put("CustomButtonVersion", 0);
                sendPacket(2320, myjw.toJsonString());
            }
        }

        // 버전 정보가 0일 경우 클리어
        if (customMessageAlarmVersion == 0) {
            if (MessengerDatabase.saveCustomMessageAlarms(new ArrayList<OrganizationBadge>()) == true) {
                MessengerDatabase.setCustomMessageAlarmVersion(customMessageAlarmVersion);
            }
        } else if (customMessageAlarmVersion > MessengerDatabase.getCustomMessageAlarmVersion()) {
            JsonWriter myjw = new JsonWriter();
            myjw.put("CompanyKey", SessionState.getCompanyKey());
            myjw.put("MemberKey", SessionState.getMemberKey());
            myjw.put("CustomMessageAlarmVersion", 0);
            sendPacket(2310, myjw.toJsonString());
        }

        // 버전 정보가 0일 경우 클리어
        if (linkVersion == 0) {
            if (MessengerDatabase.saveLinks(new ArrayList<OrganizationMenuItem>()) == true) {
                MessengerDatabase.setLinkVersion(linkVersion);
            }
        }
        // 로컬 버전 비교하여 2301 프로토콜 호출..
        if (linkVersion > 0 && linkVersion > MessengerDatabase.getLinkVersion()) { // 버전이 더 높을 경우 2301 요청
            JsonWriter myjw = new JsonWriter();
            myjw.put("CompanyKey", SessionState.getCompanyKey());
            myjw.put("MemberKey", SessionState.getMemberKey());
            myjw.put("LinkVersion", 0);
            sendPacket(2301, myjw.toJsonString());
        } else {
            EventBus.getDefault().post(new ListUpdateEvent(1L));
        }
    }

    private void applyRoomListUpdate(JsonReader jobj) {
        long currentVersion = jobj.getLong("CurrentVersion");
        long lastVersion= jobj.getLong("LastVersion");

        JsonReader array = jobj.getArray("InsertOrUpdate");
        JsonReader deleteArray = jobj.getArray("Delete");

        ArrayList<Long> deleteKeys = new ArrayList<>();
        for (int index = 0; index < deleteArray.arrayLength(); index++) {
            deleteKeys.add(deleteArray.getArrayLong(index));
        }

        if (!MessengerDatabase.deleteRooms(deleteKeys)) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        ArrayList<OrganizationSelection> pending = new ArrayList<>();

        for (int i = 0; i < array.arrayLength(); i++) {
            JsonReader obj = array.getArrayObject(i);
            long key = obj.getLong("RoomKey");
            int type = obj.getInt("RoomType");
            boolean admin = obj.getBoolean("IsGroup");
            String name = obj.getString("RoomName");
            boolean toggled = obj.getBoolean("Profile");
            boolean checked = obj.getBoolean("Noti");
            long createDate = obj.getLong("CreateDate");

            ChatRoom check = MessengerDatabase.getRoomInfo(key);

            OrganizationSelection chatRoom = new OrganizationSelection();
            chatRoom.setKey(key);
            chatRoom.setType(type);
            chatRoom.setSelected(admin);
            chatRoom.setText(name);
            chatRoom.setChecked(toggled);
            chatRoom.setEnabled(checked);
            chatRoom.setTargetKey(createDate);
            chatRoom.setExpanded(check.isExpanded());

            pending.add(chatRoom);
        }

        if (!MessengerDatabase.saveRooms(pending)) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        MessengerDatabase.setRoomListVersion(currentVersion);
        localVersion.roomListVersion = currentVersion;

        requestNextSync(0);
    }

    private void onMessageCheckedTrue(JsonReader jobj) {
        long messageKey = jobj.getLong("MessageKey");
        boolean check = jobj.getBoolean("Check");
        EventBus.getDefault().post(new BookmarkChangedEvent(messageKey, check, true));
    }

    private void applyRoomMemberUpdate(JsonReader jobj) {
        long currentVersion = jobj.getLong("CurrentVersion");
        long lastVersion = jobj.getLong("LastVersion");

        JsonReader chatRoomMemberArray = jobj.getArray("InsertOrUpdate");

        ArrayList<TransferProgress> pending = new ArrayList<>();

        for (int i = 0; i < chatRoomMemberArray.arrayLength(); i++) {
            JsonReader obj = chatRoomMemberArray.getArrayObject(i);
            long key = obj.getLong("RoomMemberKey");
            long memberKey = obj.getLong("MemberKey");
            long roomKey = obj.getLong("RoomKey");
            long firstChatKey = obj.getLong("FirstChatKey");
            long lastChatKey = obj.getLong("LastChatKey");
            long outChatKey = obj.getLong("OutChatKey");
            boolean inMember = obj.getBoolean("InMember");

            TransferProgress chatRoom = new TransferProgress();
            chatRoom.setRoomMemberKey(key);
            chatRoom.setMemberKey(memberKey);
            chatRoom.setRoomKey(roomKey);
            chatRoom.setFirstChatKey(firstChatKey);
            chatRoom.setLastChatKey(lastChatKey);
            chatRoom.setOutChatKey(outChatKey);
            chatRoom.setInMember(inMember);

            pending.add(chatRoom);
        }

        if (!MessengerDatabase.saveRoomMembers(pending)) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        // 로컬 디비에 버전 정보 저장
        MessengerDatabase.setRoomMemberVersion(currentVersion);
        localVersion.roomMemberVersion = currentVersion;

        requestNextSync(0);

    }

    private void onMessageCheckedFalse(JsonReader jobj) {
        long messageKey = jobj.getLong("MessageKey");
        boolean check = jobj.getBoolean("Check");
        EventBus.getDefault().post(new BookmarkChangedEvent(messageKey, check, false));
    }

    private void renameRoom(JsonReader jobj) {
        long roomKey = jobj.getLong("RoomKey");
        String name = jobj.getString("RoomName");
        long roomListVersion = jobj.getLong("RoomListVersion");

        if (MessengerDatabase.updateRoomName(roomKey, name) == false) {
            return; // DB update failed
        }

        MessengerDatabase.setRoomListVersion(roomListVersion);
        localVersion.roomListVersion = roomListVersion;

        EventBus.getDefault().post(new RoomListChangedEvent(roomKey));
    }

    private void applyRoomDeletes(JsonReader jobj) {
        long currentVersion = jobj.getLong("CurrentVersion");
        long lastVersion = jobj.getLong("LastVersion");

        JsonReader array = jobj.getArray("Delete");

        ArrayList<Long> deleteKeys = new ArrayList<>();
        for (int i = 0; i < array.arrayLength(); i++) {
            deleteKeys.add(array.getArrayLong(i));
        }

        if (MessengerDatabase.deleteMessages(deleteKeys) == false) {
            EventBus.getDefault().post(new FailEvent(false));
            return; // DB update failed
        }

        MessengerDatabase.setMessageDeleteVersion(currentVersion);
        localVersion.messageDeleteVersion = currentVersion;

        requestMessageSync(0);
    }

    private void updateRoomNotification(JsonReader jobj) {
        long roomKey = jobj.getLong("RoomKey");
        boolean enabled = jobj.getBoolean("Noti");
        long roomListVersion = jobj.getLong("RoomListVersion");

        if (MessengerDatabase.setRoomNotification(roomKey, enabled) == false) {
            return; // DB update failed
        }

        MessengerDatabase.setRoomListVersion(roomListVersion);
        localVersion.roomListVersion = roomListVersion;

        EventBus.getDefault().post(new RoomListChangedEvent(roomKey));
    }

    public void setServer(String address, int port) {
        host = address;
        pendingCount = port;
    }

    public void stop() {
        Connection conn = connection;
        if (conn == null) { // 연결 끊긴 상태..
            return;
        }
        stopRequested = true;
        conn.close();
    }

    public boolean isConnected() {
        Connection conn = connection;
        if (conn == null) return false;
        return conn.isConnected();
    }

    @Override
    public void run() {
        try {
            connection = new Connection(this);
            if (connection.connect(host, pendingCount) == false) {
                EventBus.getDefault().post(new ServerErrorEvent());
                return;
            }

            readyLatch.await();
        } catch (InterruptedException ie) {
            EventBus.getDefault().post(new ServerErrorEvent());
            ie.printStackTrace();
        }
    }

    private void applyChatLogInsert(JsonReader jobj) {
        long currentChatKey = jobj.getLong("CurrentChatKey");
        long lastChatKey = jobj.getLong("LastChatKey");

        JsonReader insertArray = jobj.getArray("Insert");

        ArrayList<OrganizationDetail> chatLogs = new ArrayList<>();
        for (int i = 0; i < insertArray.arrayLength(); i++) {
            JsonReader obj = insertArray.getArrayObject(i);
            long chatKey = obj.getLong("ChatKey");
            long roomKey = obj.getLong("RoomKey");
            long memberKey = obj.getLong("MemberKey");
            String contents = obj.getString("Contents");
            long emoticonKey = obj.getLong("EmoticonKey");
            int logType = obj.getInt("LogType");
            boolean attachFile = obj.getBoolean("AttachFile");
            long sendDate = obj.getLong("SendDate");
            int roomType = obj.getInt("RoomType");

            OrganizationDetail chatLog = new OrganizationDetail();
            chatLog.setChatKey(chatKey);
            chatLog.setRoomKey(roomKey);
            chatLog.setMemberKey(memberKey);
            if (roomType == 2) {
                // contents of room type 2 are decrypted with keys derived from the room and its member count
                int size = MessengerDatabase.getRoomMembers(roomKey).size();
                contents = CryptoHelper.decryptAes(CryptoHelper.deriveKey(SessionState.getCompanyKey(),
                        roomKey, size), CryptoHelper.deriveIv(SessionState.getCompanyKey(), roomKey, size), contents);
            }
            chatLog.setContents(contents);
            chatLog.setEmoticonKey(emoticonKey);
            chatLog.setLogType(logType);
            chatLog.setAttachFile(attachFile);
            chatLog.setSendDate(sendDate);

            chatLogs.add(chatLog);
        }

        if (!MessengerDatabase.saveChatLogs(chatLogs)) {
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }
        localVersion.chatMaxKey = currentChatKey;

        if (currentChatKey != lastChatKey) {
            JsonWriter js = new JsonWriter();
            js.put("CompanyKey", SessionState.getCompanyKey());
            js.put("MemberKey", SessionState.getMemberKey());
            js.put("LastChatKey", localVersion.chatMaxKey);
            js.put("Count", 100);
            sendPacket(3200, js.toJsonString());
            SessionState.incrementEventCount();
            SessionState.setEventCount(0);
            EventBus.getDefault().post(new BadgeRefreshEvent());
            EventBus.getDefault().post(new CountChangedEvent(0L));
        } else {
            requestNextSync(0);
        }
    }

    @Override
    public void onError(String Reason) {
        EventBus.getDefault().post(new ServerErrorEvent());
        Log.e(className, Reason);
    }

    private void requestInitialData(int logType) {
        JsonWriter js = new JsonWriter();
        js.put("CompanyKey", SessionState.getCompanyKey());
        js.put("MemberKey", SessionState.getMemberKey());
        js.put("Count", 20);
        js.put("Type", "Last");
        js.put("Filter", MessageFilter.All.toString());
        sendPacket(4009, js.toJsonString());

        JsonWriter js11 = new JsonWriter();
        js11.put("CompanyKey", SessionState.getCompanyKey());
        js11.put("MemberKey", SessionState.getMemberKey());
        js11.put("Count", 20);
        js11.put("Type", "Last");
        sendPacket(4004, js11.toJsonString());

        JsonWriter js111 = new JsonWriter();
        js111.put("CompanyKey", SessionState.getCompanyKey());
        js111.put("MemberKey", SessionState.getMemberKey());
        js111.put("Count", 20);
        js111.put("Type", "Last");
        sendPacket(7005, js111.toJsonString());

        JsonWriter jsonGrpFileWriter = new JsonWriter();
        jsonGrpFileWriter.put("CompanyKey", SessionState.getCompanyKey());
        jsonGrpFileWriter.put("MemberKey", SessionState.getMemberKey());
        jsonGrpFileWriter.put("Count", 20);
        jsonGrpFileWriter.put("Type", "Last");
        sendPacket(7003, jsonGrpFileWriter.toJsonString());

        JsonWriter js22 = new JsonWriter();
        js22.put("CompanyKey", SessionState.getCompanyKey());
        js22.put("MemberKey", SessionState.getMemberKey());
        sendPacket(6002, js22.toJsonString());

        NotificationSettings notificationSettings = MessengerDatabase.getNotifySettings();
        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.put("CompanyKey", SessionState.getCompanyKey());
        jsonWriter.put("MemberKey", SessionState.getMemberKey());
        jsonWriter.put("Device", "Android");
        jsonWriter.put("Token", FirebaseInstanceId.getInstance().getToken());
        jsonWriter.put("UUID", app.util.AppUtils.getDeviceId(OMMan.getAppContext()));
        jsonWriter.put("Noti", notificationSettings.isNotificationsEnabled());
        jsonWriter.put("Chat", notificationSettings.isChatNotifyEnabled());
        jsonWriter.put("Message", notificationSettings.isMessageNotifyEnabled());
        jsonWriter.put("Notice", notificationSettings.isNoticeNotifyEnabled());
        jsonWriter.put("MessageRead", notificationSettings.isMessageReadNotifyEnabled());
        jsonWriter.put("Sound", notificationSettings.isSoundEnabled());
        jsonWriter.put("Vibrate", notificationSettings.isVibrateEnabled());
        jsonWriter.put("NotiPopup", notificationSettings.isPopupEnabled());
        jsonWriter.put("NotiType", notificationSettings.getPopupType());
        sendPacket(8100, jsonWriter.toJsonString());

        JsonWriter jsWriter2 = new JsonWriter();
        jsWriter2.put("CompanyKey", SessionState.getCompanyKey());
        jsWriter2.put("MemberKey", SessionState.getMemberKey());
        sendPacket(1006, jsWriter2.toJsonString());


        EventBus.getDefault().post(new BadgeRefreshEvent());
        EventBus.getDefault().post(new FailEvent(true));

        if (logType == 0) {
            syncNoticePopup(logType);
        }
    }

    @Override
    public void onClosed() { // close communication
        readyLatch.countDown(); // release latch
        connection = null;
        // no closed event when the connection was stopped on purpose
        if (stopRequested == false) {
            EventBus.getDefault().post(new DisconnectEvent());
        }
    }

    private void sendPacket(int nProtocol, String strArg) {
        Packet packet = new Packet();
        packet.setHeader(nProtocol, 0, 0, 0);
        packet.appendBody(strArg.getBytes());
        ByteBuf bytebuf = codec.encryptBytes(packet.toBytes());
        Connection conn = connection;
        if (conn != null && bytebuf != null) {
            conn.send(bytebuf);
        }
        LogUtils.logInfo("nProtocol: " + nProtocol + " Data: " + strArg);
    }

    public void markNoticeRead(long noticeKey) {
        JsonWriter js = new JsonWriter();
        js.put("CompanyKey", SessionState.getCompanyKey());
        js.put("MemberKey", SessionState.getMemberKey());
        js.put("NoticeKey", noticeKey);
        this.sendPacket(6101, js.toJsonString());
    }

    /**
     * Stores a list of chat logs for a room (protocol 3202), decrypting the
     * contents of secret rooms (RoomType 2) and requesting file details for
     * attachments that are not plain files.
     */
    private void applyChatHistory(JsonReader data) {
        String direction = data.getString("Direction");
        if (direction.length() == 0) {
            direction = "Last";
        }
        JsonReader list = data.getArray("List");
        long roomKey = data.getLong("RoomKey");
        int roomType = MessengerDatabase.getRoomInfo(roomKey).getRoomType();
        SecretKeySpec aesKey = null;
        IvParameterSpec aesIv = null;
        if (roomType == 2) {
            int memberCount = MessengerDatabase.getRoomMemberKeys(roomKey).size();
            aesKey = CryptoHelper.deriveKey(SessionState.getCompanyKey(), roomKey, memberCount);
            aesIv = CryptoHelper.deriveIv(SessionState.getCompanyKey(), roomKey, memberCount);
        }
        ArrayList<OrganizationDetail> chatList = new ArrayList<>();
        for (int i = 0; i < list.arrayLength(); i++) {
            JsonReader item = list.getArrayObject(i);
            boolean hasAttachment = item.getBoolean("AttachFile");
            long chatKey = item.getLong("ChatKey");
            String message = item.getString("Contents");
            long emoticonKey = item.getLong("EmoticonKey");
            int messageType = item.getInt("LogType");
            long senderKey = item.getLong("MemberKey");
            long timestamp = item.getLong("SendDate");
            if (roomType == 2) {
                message = CryptoHelper.decryptAes(aesKey, aesIv, message);
            }
            OrganizationDetail chat = new OrganizationDetail();
            chat.setChatKey(chatKey);
            chat.setRoomKey(roomKey);
            chat.setMemberKey(senderKey);
            chat.setContents(message);
            chat.setEmoticonKey(emoticonKey);
            chat.setLogType(messageType);
            chat.setAttachFile(hasAttachment);
            chat.setSendDate(timestamp);
            if (hasAttachment) {
                JsonReader fileObj = item.getArray("Files").getArrayObject(0);
                long fileKey = fileObj.getLong("FileKey");
                long pFileKey = fileObj.getLong("PFileKey");
                String fileName = fileObj.getString("FileName");
                String filePath = fileObj.getString("FilePath");
                long fileSize = fileObj.getLong("FileSize");
                String fileExt = fileObj.getString("Extension");
                long fileSendDate = fileObj.getLong("SendDate");
                boolean isFile = fileObj.getBoolean("IsFile");
                OrganizationMemberDetail fileDetail = new OrganizationMemberDetail();
                fileDetail.setFileKey(fileKey);
                fileDetail.setParentFileKey(pFileKey);
                fileDetail.setMemberKey(senderKey);
                fileDetail.setCategory("Chat");
                fileDetail.setChatKey(chatKey);
                fileDetail.setRoomKey(roomKey);
                fileDetail.setFileName(fileName);
                fileDetail.setFilePath(filePath);
                fileDetail.setFileSize(fileSize);
                fileDetail.setExtension(fileExt);
                fileDetail.setSendDate(fileSendDate);
                fileDetail.setIsFile(isFile);
                if (!isFile) {
                    JsonWriter fileInfoRequest = new JsonWriter();
                    fileInfoRequest.put("CompanyKey", SessionState.getCompanyKey());
                    fileInfoRequest.put("MemberKey", SessionState.getMemberKey());
                    fileInfoRequest.put("FileKey", fileKey);
                    fileInfoRequest.put("CurrentKey", 0);
                    fileInfoRequest.put("Count", 100);
                    sendPacket(7001, fileInfoRequest.toJsonString());
                }
                chat.setFile(fileDetail);
            }
            chatList.add(chat);
        }
        if (!MessengerDatabase.saveChats(chatList)) {
            SessionState.setRoomHistorySyncing(false);
            SessionState.setRoomHistorySyncTotal(0L);
            SessionState.resetRoomHistorySyncedCount();
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }
        if (SessionState.isReady() && direction.equals("Low")) {
            SessionState.setReady(false);
            direction = "Last";
        }
        if (SessionState.isRoomHistorySyncing()) {
            if (chatList.size() > 0) {
                SessionState.addRoomHistorySyncedCount(chatList.size());
                requestChatPage(roomKey, chatList.get(chatList.size() - 1).getChatKey(), "Low");
                EventBus.getDefault().post(new ChatListChangedEvent(1L));
                EventBus.getDefault().post(new ChatCountEvent(chatList.size()));
            } else {
                SessionState.setRoomHistorySyncing(false);
                MessengerDatabase.setRoomSync(roomKey, true);
                SessionState.setRoomHistorySyncTotal(0L);
                SessionState.resetRoomHistorySyncedCount();
                EventBus.getDefault().post(new ChatCountEvent(0L));
            }
        } else {
            EventBus.getDefault().post(new ChatProgressEvent(roomKey, chatList.size(), direction));
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
            EventBus.getDefault().post(new BadgeRefreshEvent());
        }
    }

    /**
     * Stores the chat a room member has read up to (protocol 3212) and, when
     * that member is the current user, clears the room's unread state.
     */
    private void applyChatRead(JsonReader data) {
        long chatKey = data.getLong("ChatKey");
        long roomKey = data.getLong("RoomKey");
        long memberKey = data.getLong("MemberKey");
        long roomMemberKey = data.getLong("RoomMemberKey");
        TransferProgress memberRead = new TransferProgress();
        memberRead.setMemberKey(memberKey);
        memberRead.setRoomKey(roomKey);
        memberRead.setLastChatKey(chatKey);
        memberRead.setRoomMemberKey(roomMemberKey);
        MessengerDatabase.saveRoomMemberRead(memberRead);
        if (memberKey == SessionState.getMemberKey()) {
            OrganizationSelection roomUnread = new OrganizationSelection();
            roomUnread.setRoomKey(roomKey);
            roomUnread.setUnreadCount(0);
            MessengerDatabase.saveRoomUnread(roomUnread);
        }
        EventBus.getDefault().post(new ChatReadEvent(roomKey, memberKey, chatKey));
        EventBus.getDefault().post(new RoomListChangedEvent(roomKey));
        EventBus.getDefault().post(new BadgeRefreshEvent());
    }

    /**
     * Processes an incoming chat message (protocol 3211).
     *
     * <p>Decrypts the content for secret rooms (RoomType 2), parses an attached
     * file if present, saves the message and shows a notification. If saving
     * fails, a {@link FailEvent} is posted instead.</p>
     */
    private void applyIncomingChat(JsonReader data) {
        long chatKey = data.getLong("ChatKey");
        long roomKey = data.getLong("RoomKey");
        long senderKey = data.getLong("MemberKey");
        String message = data.getString("Contents");
        long emoticonKey = data.getLong("EmoticonKey");
        int messageType = data.getInt("LogType");
        boolean hasAttachment = data.getBoolean("AttachFile");
        long timestamp = data.getLong("SendDate");
        int unreadCount = data.getInt("Unread");
        int roomType = data.getInt("RoomType");
        OrganizationDetail chat = new OrganizationDetail();
        chat.setChatKey(chatKey);
        chat.setRoomKey(roomKey);
        chat.setMemberKey(senderKey);
        if (roomType == 2) {
            int memberCount = MessengerDatabase.getRoomMemberKeys(roomKey).size();
            message = CryptoHelper.decryptAes(CryptoHelper.deriveKey(SessionState.getCompanyKey(),
                    roomKey, memberCount), CryptoHelper.deriveIv(SessionState.getCompanyKey(), roomKey, memberCount), message);
        }
        chat.setContents(message);
        chat.setEmoticonKey(emoticonKey);
        chat.setLogType(messageType);
        chat.setAttachFile(hasAttachment);
        chat.setSendDate(timestamp);
        OrganizationMemberDetail fileDetail = new OrganizationMemberDetail();
        if (hasAttachment) {
            JsonReader fileObj = data.getArray("Files").getArrayObject(0);
            long fileKey = fileObj.getLong("FileKey");
            long pFileKey = fileObj.getLong("PFileKey");
            String fileName = fileObj.getString("FileName");
            String filePath = fileObj.getString("FilePath");
            long fileSize = fileObj.getLong("FileSize");
            String fileExt = fileObj.getString("Extension");
            long fileSendDate = fileObj.getLong("SendDate");
            boolean isFile = fileObj.getBoolean("IsFile");
            fileDetail.setFileKey(fileKey);
            fileDetail.setParentFileKey(pFileKey);
            fileDetail.setMemberKey(senderKey);
            fileDetail.setCategory("Chat");
            fileDetail.setChatKey(chatKey);
            fileDetail.setRoomKey(roomKey);
            fileDetail.setFileName(fileName);
            fileDetail.setFilePath(filePath);
            fileDetail.setFileSize(fileSize);
            fileDetail.setExtension(fileExt);
            fileDetail.setSendDate(fileSendDate);
            fileDetail.setIsFile(isFile);
            if (!isFile) {
                JsonWriter fileInfoRequest = new JsonWriter();
                fileInfoRequest.put("CompanyKey", SessionState.getCompanyKey());
                fileInfoRequest.put("MemberKey", SessionState.getMemberKey());
                fileInfoRequest.put("FileKey", fileKey);
                fileInfoRequest.put("CurrentKey", 0);
                fileInfoRequest.put("Count", 100);
                sendPacket(7001, fileInfoRequest.toJsonString());
            }
            if (SessionState.hasPending()) {
                FileView fv = new FileView();
                fv.setMemberKey(senderKey);
                fv.setFileKey(fileKey);
                fv.setParentFileKey(pFileKey);
                fv.setFileName(fileName);
                fv.setFileSize(fileSize);
                fv.setExtension(fileExt);
                fv.setFilePath(filePath);
                fv.setSendDate(1000L * timestamp);
                fv.setIsFile(isFile);
                ArrayList<FileView> recent = new ArrayList<>();
                recent.add(fv);
                recent.addAll(SessionState.getRecentItems());
                SessionState.setRecentItems(recent);
            }
        }
        MessengerDatabase.updateUnreadCount(chat.getRoomKey(), unreadCount);
        chat.setFile(fileDetail);
        ArrayList<OrganizationDetail> chats = new ArrayList<>();
        chats.add(chat);
        if (MessengerDatabase.saveChatLogs(chats)) {
            MessengerDatabase.setChatPreviewVersion(timestamp);
            localVersion.chatPreviewVersion = timestamp;
            EventBus.getDefault().post(new MessageReceivedEvent(chat, unreadCount, fileDetail));
            EventBus.getDefault().post(new MemberChangedEvent(roomKey));
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
            EventBus.getDefault().post(new BadgeRefreshEvent());
            if (roomType == 2) {
                String name = OMMan.getAppContext().getString(R.string.NotiInfo_Chat_New);
                NotificationHelper.sendChatNotification(false, roomKey, senderKey, OrganizationCache.getMemberName(senderKey), name, emoticonKey, hasAttachment, roomType);
            } else {
                NotificationHelper.sendChatNotification(false, roomKey, senderKey, OrganizationCache.getMemberName(senderKey), message, emoticonKey, hasAttachment, roomType);
            }
        } else {
            EventBus.getDefault().post(new FailEvent(false));
        }
    }

    /**
     * Extracts the body text that follows the 16-byte header of a decrypted
     * packet, leaving out the last byte. Returns an empty string if the packet
     * has no body.
     *
     * @param packet the decrypted packet bytes
     * @return the body as a string, or empty string if none
     */
    private String readBodyText(ByteBuf packet) {
        if (packet.capacity() > 16) {
            byte[] bytes = new byte[packet.capacity() - 16 - 1];
            packet.getBytes(16, bytes, 0, bytes.length);
            return new String(bytes);
        }
        return "";
    }

    /**
     * Sends the device UUID of the current member to the server (protocol 9001).
     */
    public void requestUuidCheck() {
        JsonWriter packet = new JsonWriter();
        packet.put("CompanyKey", SessionState.getCompanyKey());
        packet.put("MemberKey", SessionState.getMemberKey());
        packet.put("UUID", app.util.AppUtils.getDeviceId(OMMan.getAppContext()));
        sendPacket(9001, packet.toJsonString());
    }

    /**
     * Registers this device's Firebase push token with the server
     * (protocol 8100), together with the user's notification settings.
     */
    public void registerPushToken() {
        long companyKey = SessionState.getCompanyKey();
        long memberKey = SessionState.getMemberKey();
        if (companyKey == 0L || memberKey == 0L) {
            return;
        }
        NotificationSettings settings = MessengerDatabase.getNotifySettings();
        JsonWriter packet = new JsonWriter();
        packet.put("CompanyKey", companyKey);
        packet.put("MemberKey", memberKey);
        packet.put("Device", "Android");
        packet.put("Token", FirebaseInstanceId.getInstance().getToken());
        packet.put("UUID", app.util.AppUtils.getDeviceId(OMMan.getAppContext()));
        packet.put("Noti", settings.isNotificationsEnabled());
        packet.put("Chat", settings.isChatNotifyEnabled());
        packet.put("Message", settings.isMessageNotifyEnabled());
        packet.put("Notice", settings.isNoticeNotifyEnabled());
        packet.put("MessageRead", settings.isMessageReadNotifyEnabled());
        packet.put("Sound", settings.isSoundEnabled());
        packet.put("Vibrate", settings.isVibrateEnabled());
        packet.put("NotiPopup", settings.isPopupEnabled());
        packet.put("NotiType", settings.getPopupType());
        sendPacket(8100, packet.toJsonString());
    }

    /**
     * Sends a request (protocol 2210) for the current member.
     */
    public void resetMemberProfileImage() {
        JsonWriter packet = new JsonWriter();
        packet.put("CompanyKey", SessionState.getCompanyKey());
        packet.put("MemberKey", SessionState.getMemberKey());
        sendPacket(2210, packet.toJsonString());
    }

    /**
     * Primary dispatch method for all incoming packets.
     *
     * <p>The packet is decrypted first. Protocol 1000 is answered with an
     * encrypted key packet (1001) and protocol 1002 with the login and device
     * information. If the result code is 0, the JSON body is parsed and passed
     * to the handler for the protocol number.</p>
     *
     * @param context the Netty channel handler context
     * @param packet  the received packet buffer
     */
    @Override
    public void onData(ChannelHandlerContext context, ByteBuf packet) {
        byte[] data = new byte[packet.capacity()];

        packet.readBytes(data);

        ByteBuf outPacket;

        byte[] encodedBody;
        packet = codec.decryptBytes(data);

        int nProtocol = packet.getInt(0);
        int nReturnCode = packet.getInt(4);

        if (nProtocol == 1000) {

            int symLength = packet.getInt(16);
            if (symLength < 0 || symLength > packet.capacity() - 20) {
                return;
            }

            byte[] sym = new byte[symLength];

            packet.getBytes(20, sym);

            encodedBody = codec.encryptSessionKey(sym);

            Packet requestPacket = new Packet();
            requestPacket.setHeader(1001, 0, 0, 0);
            requestPacket.appendBody(encodedBody);

            outPacket = codec.encryptFramed(requestPacket.toBytes());

            this.connection.send(outPacket);

        } else if (nProtocol == 1002) {
            JsonWriter sendParam = new JsonWriter();
            sendParam.put("CompanyCode", SessionState.getCompanyCode());
            sendParam.put("MemberID", SessionState.getMemberId());
            sendParam.put("Password", SessionState.getPasswordHash());
            sendParam.put("Device", "Android");
            sendParam.put("ClientVersion", app.util.AppUtils.getAppVersionName(OMMan.getAppContext()));
            sendParam.put("LanguageCode", TextUtil.getSystemLanguage());
            sendParam.put("DeviceName", TextUtil.getBluetoothName());
            sendParam.put("DeviceModel", Build.MODEL);
            sendParam.put("DeviceVersion", Build.VERSION.RELEASE);

            Packet requestPacket = new Packet();
            requestPacket.setHeader(1002, 0, 0, 0);
            requestPacket.appendBody(sendParam.toJsonString().getBytes());

            outPacket = codec.encryptBytes(requestPacket.toBytes());
            this.connection.send(outPacket);
        }

        if (nReturnCode != 0) {
            return;
        }

        String message = this.readBodyText(packet);
        JsonReader data2 = new JsonReader();

        if (!data2.parse(message)) {
            return;
        }

        LogUtils.log("nProtocol : " + nProtocol + ", Result : " + nReturnCode, data2);
        if (nProtocol == 1003) {
            this.onLoginResponse(context, data2);
        } else if (nProtocol == 1004) {
            this.compareVersions(data2);
        } else if (nProtocol == 1005) {
            this.applyVersionUpdate(data2);

        } else if (nProtocol == 2000) {
            this.applyOrganizationChanges(data2);
        } else if (nProtocol == 2100) {
            this.applyOrganizationSync(data2);
        } else if (nProtocol == 2102) {
            this.applyMyListKeyResult(data2);

        } else if (nProtocol == 2200) {
            this.applyProfileImageChanges(data2);
        } else if (nProtocol == 2201) {
            this.applyConfigSettings(data2);
        } else if (nProtocol == 2210) {
            this.removeMemberProfileImage(data2);
        } else if (nProtocol == 2211) {
            this.updateMemberInfo(data2);

        } else if (nProtocol == 2301) {
            this.applyLinkChanges(data2);
        } else if (nProtocol == 2310) {
            this.handleMessageTypeInsert(data2);
        } else if (nProtocol == 2320) {
            this.handleLinkInsert(data2);

        } else if (nProtocol == 2900) {
            this.applyMemberStates(data2);
        } else if (nProtocol == 2901) {
            this.applyMemberState(data2);

        } else if (nProtocol == 3000) {
            this.applyRoomListUpdate(data2);
        } else if (nProtocol == 3001) {
            this.applyRoomMemberUpdate(data2);
        } else if (nProtocol == 3005) {
            this.onRoomUnreadSync(data2);
        } else if (nProtocol == 3003) {
            this.onFileChanges(data2);
        } else if (nProtocol == 3004) {
            this.applyChatPreviewUpdate(data2);

        } else if (nProtocol == 3100) {
            this.handleRoomInfo(data2);
        } else if (nProtocol == 3101) {
            this.applyRoomMemberList(data2);
        } else if (nProtocol == 3102) {
            this.onChatLogReceived(data2);
        } else if (nProtocol == 3103) {
            this.updateRoomNotification(data2);
        } else if (nProtocol == 3104) {
            this.renameRoom(data2);
        } else if (nProtocol == 3105) {
            this.onRoomProfileImageChanged(data2);
        } else if (nProtocol == 3110) {
            this.applyRoom(data2);

        } else if (nProtocol == 3200) {
            this.applyChatLogInsert(data2);
        } else if (nProtocol == 3201) {
            this.onMessagesDeleted(data2);
        } else if (nProtocol == 3202) {
            this.applyChatHistory(data2);
        } else if (nProtocol == 3204) {
            this.handleChatCount(data2);
        } else if (nProtocol == 3210) {
            this.onChatMessageReceived(data2);
        } else if (nProtocol == 3211) {
            this.applyIncomingChat(data2);
        } else if (nProtocol == 3212) {
            this.applyChatRead(data2);
        } else if (nProtocol == 3213) {
            this.handleReceivedChat(data2);

        } else if (nProtocol == 4000) {
            this.applyMessageInsert(data2);
        } else if (nProtocol == 4001) {
            this.onMessageReadSync(data2);
        } else if (nProtocol == 4002) {
            this.applyRoomDeletes(data2);
        } else if (nProtocol == 4003) {
            this.handleDeletedMessages(data2);
        } else if (nProtocol == 4105) {
            this.onMessageReceived(data2);
        } else if (nProtocol == 4106) {
            this.onMessageReceiversLoaded(data2);
        } else if (nProtocol == 4200) {
            this.handleMessageResult(data2);
        } else if (nProtocol == 4201) {
            this.handleMessageReceive(data2);

        } else if (nProtocol == 4300) {
            this.onMessageCheckedFalse(data2);
        } else if (nProtocol == 4301) {
            this.onMessageCheckedTrue(data2);
        } else if (nProtocol == 4004) {
            this.applyMessagePage(data2);
        } else if (nProtocol == 4020) {
            this.loadOlderMessages(data2);
        } else if (nProtocol == 4009) {
            this.handleDirectedMessageList(data2);
        } else if (nProtocol == 4008) {
            this.handleLastMessages(data2);
        } else if (nProtocol == 4022) {
            this.handleMessageList(data2);

        } else if (nProtocol == 4100) {
            this.receiveMessage(data2);
        } else if (nProtocol == 4101) {
            this.applyMessage(data2);
        } else if (nProtocol == 4102) {
            this.onMessageRead(data2);
        } else if (nProtocol == 4103) {
            this.deleteMessage(data2);
        } else if (nProtocol == 4104) {
            this.removeMessage(data2);
        } else if (nProtocol == 4108) {
            this.removeMessages(data2);
        } else if (nProtocol == 4109) {
            this.deleteMessages(data2);
        } else if (nProtocol == 4202) {
            this.handleMessageRemoved(data2);
        } else if (nProtocol == 4203) {
            this.handleMessageDelete(data2);
        } else if (nProtocol == 4204) {
            this.handleMessageDetail(data2);

        } else if (nProtocol == 5000) {
            this.handleNoteDeltas(data2);
        } else if (nProtocol == 5001) {
            this.handleNoteList(data2);
        } else if (nProtocol == 5002) {
            this.handleNoteListCache(data2);

        } else if (nProtocol == 5100) {
            this.handleNoteSaved(data2);
        } else if (nProtocol == 5101) {
            this.onNoteDeleted(data2);
        } else if (nProtocol == 5104) {
            this.onNotesDeleted(data2);
        } else if (nProtocol == 5102) {
            this.handleNoteUpdate(data2);
        } else if (nProtocol == 5103) {
            this.onNoteSaved(data2);

        } else if (nProtocol == 6000) {
            this.handleNoticeChanges(data2);
        } else if (nProtocol == 6001) {
            this.handleNoticeUpdate(data2);
        } else if (nProtocol == 6002) {
            this.applyUnreadCount(data2);
        } else if (nProtocol == 6003) {
            this.handleNoticeList(data2);
        } else if (nProtocol == 6004) {
            this.handleNoticeListCache(data2);

        } else if (nProtocol == 6100) {
            this.handleNoticeNew(data2);
        } else if (nProtocol == 6101) {
            this.handleNoticeRead(data2);
        } else if (nProtocol == 6102) {
            this.handleNoticeDelete(data2);
        } else if (nProtocol == 6103) {
            this.handleNoticeDetail(data2);

        } else if (nProtocol == 6200) {
            this.handleNoticePopup(data2);

        } else if (nProtocol == 7000) {
            this.handleFileInsert(data2);
        } else if (nProtocol == 7001) {
            this.handleFileUpdate(data2);
        } else if (nProtocol == 7002) {
            this.applyFileInsert(data2);
        } else if (nProtocol == 7003) {
            this.handleFileListByDirection(data2);
        } else if (nProtocol == 7009) {
            this.handleFileList(data2);
        } else if (nProtocol == 7005) {
            this.applyFileListByDirection(data2);
        } else if (nProtocol == 7011) {
            this.applyFileList(data2);

        } else if (nProtocol != 8100 && nProtocol != 8200 && nProtocol == 9001) {
            this.handleDefaultResponse(data2);
        }
    }

    public void resetRoomProfileImage(long roomKey) {
        JsonWriter packet = new JsonWriter();
        packet.put("CompanyKey", SessionState.getCompanyKey());
        packet.put("MemberKey", SessionState.getMemberKey());
        packet.put("RoomKey", roomKey);
        sendPacket(3105, packet.toJsonString());
    }

    public void deleteReservedMessage(long messageId) {
        JsonWriter packet = new JsonWriter();
        packet.put("CompanyKey", SessionState.getCompanyKey());
        packet.put("MemberKey", SessionState.getMemberKey());
        packet.put("MessageKey", messageId);
        sendPacket(4203, packet.toJsonString());
    }

    private void applyChatPreviewUpdate(JsonReader jsonReader){
        long currentVersion = jsonReader.getLong("CurrentVersion");
        long lastVersion = jsonReader.getLong("LastVersion");

        JsonReader itemArray = jsonReader.getArray("Update");

        ArrayList<OrganizationDetail> logs = new ArrayList();
        for(int i=0;i<itemArray.arrayLength();i++)
        {
            JsonReader itemReader = itemArray.getArrayObject(i);

            long chatKey = itemReader.getLong("ChatKey");
            long roomKey = itemReader.getLong("RoomKey");
            long memberKey = itemReader.getLong("MemberKey");
            String contents = itemReader.getString("Contents");
            long emoticonKey = itemReader.getLong("EmoticonKey");
            int logType = itemReader.getInt("LogType");
            boolean attachFile = itemReader.getBoolean("AttachFile");
            long sendDate = itemReader.getLong("SendDate");
            int roomType = itemReader.getInt("RoomType");

            OrganizationDetail log = new OrganizationDetail();
            log.setChatKey(chatKey);
            log.setRoomKey(roomKey);
            log.setMemberKey(memberKey);
            // Contents of rooms of type 2 arrive encrypted
            if(roomType == 2) {
                int count = MessengerDatabase.getRoomMemberKeys(roomKey).size();
                contents = CryptoHelper.decryptAes(CryptoHelper.deriveKey(SessionState.getCompanyKey(),roomKey,count), CryptoHelper.deriveIv(SessionState.getCompanyKey(),roomKey,count), contents);
            }
            log.setContents(contents);
            log.setEmoticonKey(emoticonKey);
            log.setLogType(logType);
            log.setAttachFile(attachFile);
            log.setSendDate(sendDate);

            logs.add(log);
        }

        if(!MessengerDatabase.saveChatLogs(logs)){
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        MessengerDatabase.setChatPreviewVersion(currentVersion);
        localVersion.chatPreviewVersion = currentVersion;

        if(currentVersion != lastVersion){
            JsonWriter writer = new JsonWriter();

            writer.put("CompanyKey",SessionState.getCompanyKey());
            writer.put("MemberKey",SessionState.getMemberKey());
            writer.put("ChatPreviewVersion",currentVersion);
            writer.put("Count",100);

            sendPacket(3004,writer.toJsonString());
        }else{
            requestNextSync(0);
        }
    }

    public void requestNoteDetail(long key){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("NoteKey",key);

        sendPacket(5103,writer.toJsonString());
    }

    public void sendReservedMessageNow(long messageKey){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("MessageKey",messageKey);

        sendPacket(4202,writer.toJsonString());
    }

    public void setReceivedMessageBookmark(long key, boolean check){
        JsonWriter writer = new JsonWriter();

        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("MessageKey",key);
        writer.put("Check",check);

        sendPacket(4301,writer.toJsonString());
    }

    public void requestNoticePage(long key,String type){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Direction");
        writer.put("Direction",type);
        writer.put("NoticeKey",key);

        sendPacket(6003,writer.toJsonString());
    }

    public void markMessageRead(long key){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("MessageKey",key);

        sendPacket(4102,writer.toJsonString());
    }

    public void requestRoomRename(long key,String name){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("RoomKey",key);
        writer.put("RoomName",name);

        sendPacket(3104,writer.toJsonString());
    }

    public void requestNoticeList(){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Last");

        sendPacket(6003,writer.toJsonString());
    }

    private void onChatMessageReceived(JsonReader jsonReader){
        long chatKey = jsonReader.getLong("ChatKey");
        long roomKey = jsonReader.getLong("RoomKey");
        long memberKey = jsonReader.getLong("MemberKey");
        String contents = jsonReader.getString("Contents");
        long emoticonKey = jsonReader.getLong("EmoticonKey");
        int logType = jsonReader.getInt("LogType");
        boolean attachFile = jsonReader.getBoolean("AttachFile");
        long sendDate = jsonReader.getLong("SendDate");
        int unreadCount = jsonReader.getInt("Unread");
        int roomType = jsonReader.getInt("RoomType");

        OrganizationDetail log = new OrganizationDetail();
        log.setChatKey(chatKey);
        log.setRoomKey(roomKey);
        log.setMemberKey(memberKey);
        // Contents of rooms of type 2 arrive encrypted
        if(roomType == 2) {
            int count = MessengerDatabase.getRoomMemberKeys(roomKey).size();
            contents = CryptoHelper.decryptAes(CryptoHelper.deriveKey(SessionState.getCompanyKey(),roomKey,count), CryptoHelper.deriveIv(SessionState.getCompanyKey(),roomKey,count), contents);
        }
        log.setContents(contents);
        log.setEmoticonKey(emoticonKey);
        log.setLogType(logType);
        log.setAttachFile(attachFile);
        log.setSendDate(sendDate);

        OrganizationMemberDetail file = new OrganizationMemberDetail();
        if(attachFile) {
            JsonReader fileReader = jsonReader.getArray("Files");
            JsonReader fileObject = fileReader.getArrayObject(0);

            long fileKey = fileObject.getLong("FileKey");
            long parentFileKey = fileObject.getLong("PFileKey");
            String fileName = fileObject.getString("FileName");
            String filePath = fileObject.getString("FilePath");
            long fileSize = fileObject.getLong("FileSize");
            String extension = fileObject.getString("Extension");
            long fileSendDate = fileObject.getLong("SendDate");
            boolean isFile = fileObject.getBoolean("IsFile");

            file.setKey(fileKey);
            file.setParentKey(parentFileKey);
            file.setGroupKey(memberKey);
            file.setTitle("Chat");
            file.setRankKey(chatKey);
            file.setRoleKey(roomKey);
            file.setSubtitle(fileName);
            file.setDescription(filePath);
            file.setSortOrder(fileSize);
            file.setName(extension);
            file.setSequence(fileSendDate);
            file.setEnabled(isFile);

            if(!isFile) {
                JsonWriter writer = new JsonWriter();
                writer.put("CompanyKey", SessionState.getCompanyKey());
                writer.put("MemberKey", SessionState.getMemberKey());
                writer.put("FileKey", fileKey);
                writer.put("CurrentKey", 0);
                writer.put("Count", 100);

                sendPacket(7001, writer.toJsonString());
            }

            if(SessionState.hasPending()){
                FileView view = new FileView();
                view.setMemberKey(memberKey);
                view.setFileKey(fileKey);
                view.setParentFileKey(parentFileKey);
                view.setFileName(fileName);
                view.setFileSize(fileSize);
                view.setExtension(extension);
                view.setFilePath(filePath);
                view.setSendDate(1000L * sendDate);
                view.setFile(isFile);
                view.setChildKeys(MessengerDatabase.getRoomMemberKeys(roomKey));

                ArrayList<FileView> items = new ArrayList<>();
                items.add(view);
                items.addAll(SessionState.getSelectedItems());
                SessionState.setSelectedItems(items);
            }
        }

        MessengerDatabase.updateUnreadCount(log.getRoomKey(),unreadCount);
        log.setFile(file);

        ArrayList<OrganizationDetail> logs = new ArrayList();
        logs.add(log);

        if(!MessengerDatabase.saveChatLogs(logs)){
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        MessengerDatabase.setChatPreviewVersion(sendDate);
        localVersion.chatPreviewVersion = sendDate;

        EventBus.getDefault().post(new MessageReceivedEvent(log,unreadCount,file));
        EventBus.getDefault().post(new MemberChangedEvent(roomKey));
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new BadgeRefreshEvent());
    }

    private void onMessagesDeleted(JsonReader jsonReader){
        long currentVersion = jsonReader.getLong("CurrentVersion");
        jsonReader.getLong("LastVersion");
        JsonReader keyArray = jsonReader.getArray("Delete");

        ArrayList<Long> keys = new ArrayList<>();
        for(int i=0;i<keyArray.arrayLength();i++){
            keys.add(keyArray.getArrayLong(i));
        }

        if(!MessengerDatabase.deleteChats(keys)){
            EventBus.getDefault().post(new FailEvent(false));
            return;
        }

        MessengerDatabase.setChatDeleteVersion(currentVersion);
        localVersion.chatDeleteVersion = currentVersion;

        requestNextSync(0);
    }

    public void deleteSentMessages(List<Long> keys, List<Boolean> flags){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());

        JsonWriter array = new JsonWriter();

        for(int i=0;i<keys.size();i++) {
            JsonWriter logWriter = new JsonWriter();
            logWriter.put("MessageKey",keys.get(i).longValue());
            logWriter.put("AttachFile",flags.get(i).booleanValue());
            array.appendWriter(logWriter);
        }

        writer.put("Delete",array.getArray());

        sendPacket(4109,writer.toJsonString());
    }

    public void deleteNote(long key,boolean active){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());

        JsonWriter array = new JsonWriter();

        JsonWriter logWriter = new JsonWriter();
        logWriter.put("NoteKey",key);
        logWriter.put("AttachFile",active);
        array.appendWriter(logWriter);

        writer.put("Delete",array.getArray());

        sendPacket(5104,writer.toJsonString());
    }

    public void setCustomAlarmEnabled(long type,boolean mode){
        long companyKey = SessionState.getCompanyKey();
        long memberKey = SessionState.getMemberKey();

        if(companyKey != 0 && memberKey != 0){
            JsonWriter writer = new JsonWriter();

            writer.put("CompanyKey",companyKey);
            writer.put("MemberKey",memberKey);
            writer.put("MessageType",type);
            writer.put("Mode",mode);

            String token = FirebaseInstanceId.getInstance().getToken();
            writer.put("Token",token);

            sendPacket(8101,writer.toJsonString());
        }
    }

    public void requestNoteList(){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Last");

        sendPacket(5001,writer.toJsonString());
    }

    public void searchNotes(String query){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Last");
        writer.put("SearchText",query);

        sendPacket(5002,writer.toJsonString());
    }

    public void requestNotePage(long key,String type){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Direction");
        writer.put("Direction",type);
        writer.put("NoteKey",key);

        sendPacket(5001,writer.toJsonString());
    }

    public void deleteSentMessage(long key,boolean check){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("MessageKey",key);
        writer.put("AttachFile",check);

        sendPacket(4103,writer.toJsonString());
    }

    public void reserveMessage(SearchRequest search){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Contents",search.getContents());
        writer.put("Compress",true);
        writer.put("Tag",search.getTag());
        writer.put("SendDate",search.getSendDate());
        writer.put("Important",search.isImportant());
        writer.put("ResponseType",search.getResponseType());
        writer.put("Confirm",search.isConfirm());

        if(search.getResponseType() > 0)
            writer.put("ResponseMessageKey",search.getResponseMessageKey());

        if(search.getReceiveMemberKeys().size() > 0){
            JsonWriter receiveWriter = new JsonWriter();
            for(int i=0;i<search.getReceiveMemberKeys().size();i++){
                receiveWriter.append(search.getReceiveMemberKeys().get(i));
            }

            writer.put("ReceiveMembers",receiveWriter.getArray());
        }

        if(search.getReferMemberKeys().size() > 0){
            JsonWriter referWriter = new JsonWriter();

            for(int i=0;i< search.getReferMemberKeys().size();i++){
                referWriter.append(search.getReferMemberKeys().get(i));
            }

            writer.put("ReferMembers",referWriter.getArray());
        }

        if(search.getHiddenReferMemberKeys().size() > 0){
            JsonWriter hiddenWriter = new JsonWriter();

            for(int i=0;i<search.getHiddenReferMemberKeys().size();i++){
                hiddenWriter.append(search.getHiddenReferMemberKeys().get(i));
            }

            writer.put("HiddenReferMembers",hiddenWriter.getArray());
        }

        if(search.getFileKeys().size() > 0){
            JsonWriter keyWriter = new JsonWriter();

            for(int i=0;i<search.getFileKeys().size();i++){
                keyWriter.append(search.getFileKeys().get(i));
            }

            writer.put("FileKeys",keyWriter.getArray());
        }

        sendPacket(4201,writer.toJsonString());
    }

    public void requestMessageDetail(long key){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("MessageKey",key);

        sendPacket(4105,writer.toJsonString());
    }

    public void setSentMessageBookmark(long key,boolean check){
        JsonWriter writer = new JsonWriter();

        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("MessageKey",key);
        writer.put("Check",check);

        sendPacket(4300,writer.toJsonString());
    }

    public void requestMessageReaders(long key){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("MessageKey",key);

        sendPacket(4106,writer.toJsonString());
    }

    public void requestReservedMessages(){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Last");

        sendPacket(4008,writer.toJsonString());
    }

    public void requestReceivedMessages(long key,String type){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Direction");
        writer.put("Direction",type);
        writer.put("MessageKey",key);

        sendPacket(4009,writer.toJsonString());
    }

    public void requestReservedMessagePage(long key,String type){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Direction");
        writer.put("Direction",type);
        writer.put("MessageKey",key);

        sendPacket(4008,writer.toJsonString());
    }

    public void requestReceivedFiles(){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Last");

        sendPacket(7005,writer.toJsonString());
    }

    public void searchNotices(String query){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Last");
        writer.put("SearchText",query);

        sendPacket(6004,writer.toJsonString());
    }

    public void requestNoticeDetail(long key){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("NoticeKey",key);

        sendPacket(6103,writer.toJsonString());
    }

    public void requestChatList(long groupKey){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Last");
        writer.put("RoomKey",groupKey);

        sendPacket(3202,writer.toJsonString());
    }

    public void requestSentFilePage(long key,String type){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Direction");
        writer.put("Direction",type);
        writer.put("FileKey",key);

        sendPacket(7003,writer.toJsonString());
    }

    public void requestReservedMessageDetail(long key){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("MessageKey",key);

        sendPacket(4204,writer.toJsonString());
    }

    private void onLoginResponse(ChannelHandlerContext ctx, JsonReader jsonReader){
        long companyKey = jsonReader.getLong("CompanyKey");
        long memberKey = jsonReader.getLong("MemberKey");
        String authKey = jsonReader.getString("UUID");
        int heartbeatInterval = jsonReader.getInt("Heartbeat");

        // Heartbeat is sent at 80% of the interval given by the server
        int ackInterval2 = (int)(((double)heartbeatInterval) * 0.8);
        EventExecutorGroup group = ctx.executor();
        AckTask ackTask = new AckTask(ctx,codec,9000);
        group.scheduleWithFixedDelay(ackTask,ackInterval2,ackInterval2, TimeUnit.SECONDS);

        SessionState.setCompanyKey(companyKey);
        SessionState.setMemberKey(memberKey);
        SessionState.setAuthToken(authKey);
        SessionState.setHeartbeatInterval(heartbeatInterval);
        AppSettings.setCompanyKey(companyKey);
        AppSettings.setMemberKey(memberKey);

        MessengerDatabase.open(OMMan.getAppContext(), SessionState.getCompanyKey(), SessionState.getMemberKey());

        MessengerDatabase.updateCompanyCode(SessionState.getCompanyCode());
        MessengerDatabase.setMemberId(SessionState.getMemberId());
        MessengerDatabase.setPassword(SessionState.getPasswordText());
        SessionState.setLockPassword(MessengerDatabase.getLockPassword());
        SessionState.setMemberViewType(MessengerDatabase.getMemberViewType());
        NotificationHelper.setSettings(MessengerDatabase.getNotifySettings());
        SessionState.setFontIndex(MessengerDatabase.getChatFontSizeType());

        FilePaths.initPaths(OMMan.getAppContext(),SessionState.getCompanyKey());

        chatKeys2.clear();
        pendingKeys.clear();
        chatKeys.clear();
        deletedRankKeys.clear();
        deletedRoleKeys.clear();
    }

    public void requestSentFiles(){
        JsonWriter writer = new JsonWriter();

        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Last");

        sendPacket(7003,writer.toJsonString());
    }

    public void searchSentFiles(FileTypeItem item){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type",item.getSize() > 0 ? "Low" : "Last");
        writer.put("SearchText",item.getName());
        writer.put("Filter",item.getTypeName());
        writer.put("FileKey",item.getSize());

        JsonWriter arrayWriter = new JsonWriter();
        for(long groupMemberKey:item.getMemberIds()){
            arrayWriter.append(groupMemberKey);
        }
        writer.put("ReceiveMembers",arrayWriter.getArray());

        sendPacket(7009,writer.toJsonString());
    }

    public void requestSentMessages(long messageKey,String type){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Direction");

        if(messageKey > 0 || !StringUtil.isNullOrEmpty(type)) {
            writer.put("Direction", type);
            writer.put("MessageKey", messageKey);
        }

        sendPacket(4004,writer.toJsonString());
    }

    public void searchNoticePage(long noticeKey,String direction, String query){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getCompanyKey());
        writer.put("MemberKey",SessionState.getMemberKey());
        writer.put("Count",20);
        writer.put("Type","Direction");
        writer.put("Direction",direction);
        writer.put("NoticeKey",noticeKey);
        writer.put("SearchText",query);

        sendPacket(6004,writer.toJsonString());
    }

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
        } else if (!pendingState.chatSync) {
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
            // With tag 0 the sync goes on to the file sync, which ends by calling
            // requestInitialData. Any other tag posts BadgeRefreshEvent instead.
            // MemberChangedEvent(0L) is posted in both cases.
            if (tag == 0) {
                requestFileSync(tag);
            } else {
                EventBus.getDefault().post(new BadgeRefreshEvent());
            }
            EventBus.getDefault().post(new MemberChangedEvent(0L));
        }
    }

    public void requestLoadableChatCount(long roomId, long chatId) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("RoomKey", roomId);
        json.put("ChatKey", chatId);
        sendPacket(3204, json.toJsonString());
    }

    public void searchSentMessages(FilterOption item) {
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
        // searchReceivedMessages omits its array in both cases.
        if (item.getMemberIds() != null) {
            JsonWriter json4 = new JsonWriter();
            for (int i1 = 0; i1 < item.getMemberIds().size(); i1++) {
                json4.append(item.getMemberIds().get(i1));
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
            boolean chatAttachFile = chatData.getBoolean("AttachFile");
            long sendDate = chatData.getLong("SendDate");

            OrganizationDetail chat = new OrganizationDetail();
            chat.setChatKey(chatId);
            chat.setRoomKey(roomId);
            chat.setMemberKey(senderId);
            chat.setContents(contents);
            chat.setEmoticonKey(emoticonKey);
            chat.setLogType(logType);
            chat.setAttachFile(chatAttachFile);
            chat.setSendDate(sendDate);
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
        MessengerDatabase.saveRoomUnreadCount(room);

        // File lists are refreshed only when SessionState has something pending and the chat had
        // an attachment.
        if (SessionState.hasPending() && attachFile) {
            requestSentFiles();
            requestReceivedFiles();
        }

        EventBus.getDefault().post(new MemberChangedEvent(roomId));
        EventBus.getDefault().post(new ChatListChangedEvent(1L));
        EventBus.getDefault().post(new BadgeRefreshEvent());
    }

    /**
     * chatIds and attachFlags are parallel lists. attachFlags needs at least as many entries as
     * chatIds, or get throws IndexOutOfBoundsException. A null element fails on unboxing. An empty
     * chatIds still sends an empty Delete array.
     */
    public void deleteReceivedMessages(List<Long> chatIds, List<Boolean> attachFlags) {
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
        json.put("Contents", searchRequest.getContents());
        json.put("Compress", true);
        json.put("Tag", searchRequest.getTag());
        json.put("Important", searchRequest.isImportant());
        json.put("ResponseType", searchRequest.getResponseType());
        json.put("Confirm", searchRequest.isConfirm());
        // ResponseMessageKey is added only when ResponseType is positive.
        if (searchRequest.getResponseType() > 0) {
            json.put("ResponseMessageKey", searchRequest.getResponseMessageKey());
        }
        // This logs the request before the member and file arrays are added, so the logged JSON
        // never contains them.
        LogUtils.logEvent(json);
        // An empty list leaves its field out entirely. A null list throws on size(). Each
        // list goes to the JSON array of the same name.
        if (searchRequest.getReceiveMemberKeys().size() > 0) {
            JsonWriter json2 = new JsonWriter();
            for (int i1 = 0; i1 < searchRequest.getReceiveMemberKeys().size(); i1++) {
                json2.append(searchRequest.getReceiveMemberKeys().get(i1));
            }
            json.put("ReceiveMembers", json2.getArray());
        }
        if (searchRequest.getReferMemberKeys().size() > 0) {
            JsonWriter json3 = new JsonWriter();
            for (int i2 = 0; i2 < searchRequest.getReferMemberKeys().size(); i2++) {
                json3.append(searchRequest.getReferMemberKeys().get(i2));
            }
            json.put("ReferMembers", json3.getArray());
        }
        if (searchRequest.getHiddenReferMemberKeys().size() > 0) {
            JsonWriter json4 = new JsonWriter();
            for (int i3 = 0; i3 < searchRequest.getHiddenReferMemberKeys().size(); i3++) {
                json4.append(searchRequest.getHiddenReferMemberKeys().get(i3));
            }
            json.put("HiddenReferMembers", json4.getArray());
        }
        if (searchRequest.getFileKeys().size() > 0) {
            JsonWriter json5 = new JsonWriter();
            for (int i4 = 0; i4 < searchRequest.getFileKeys().size(); i4++) {
                json5.append(searchRequest.getFileKeys().get(i4));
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
        json.put("Email", OrganizationCache.getMember(SessionState.getMemberKey()).getEmail());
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

    public void createRoomWithChat(int chatType, int roomType, ArrayList<Long> memberKeys, int logType, String contents, long emoticonKey, long fileKey) {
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
            // FileKey. sendChat applies the same rule.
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

    public void deleteChat(final long roomKey, final long chatKey, final boolean isAttachFile) {
        JsonWriter json4 = new JsonWriter();
        json4.put("CompanyKey", SessionState.getCompanyKey());
        json4.put("MemberKey", SessionState.getMemberKey());
        json4.put("RoomKey", roomKey);
        json4.put("ChatKey", chatKey);

        json4.put("AttachFile", isAttachFile);

        sendPacket(3213, json4.toJsonString());
    }

    public void searchNotePage(long noteId, String direction, String searchText) {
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

    public void requestReserveTimeCheck(long sendDate, int tag) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("SendDate", sendDate);
        json.put("Tag", tag);
        sendPacket(4200, json.toJsonString());
    }

    public void searchReceivedMessages(FilterOption item) {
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
                memberKeys.append(item.getMemberIds().get(i1));
            }
            json.put("SendMembers", memberKeys.getArray());
        }

        sendPacket(4022, json.toJsonString());
    }

    public void requestChatPage(long roomKey, long chatKey, String direction) {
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

    public void markChatsRead(long roomKey, long chatKey) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("RoomKey", roomKey);
        json.put("ChatKey", chatKey);
        sendPacket(3212, json.toJsonString());
    }

    public void sendChat(long roomKey, String contents, int logType, long emoticonKey, long fileKey) {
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

    public void requestReceivedFilePage(long fileKey, String direction) {
        JsonWriter json = new JsonWriter();
        json.put("CompanyKey", SessionState.getCompanyKey());
        json.put("MemberKey", SessionState.getMemberKey());
        json.put("Count", 20);
        json.put("Type", "Direction");
        json.put("Direction", direction);
        json.put("FileKey", fileKey);
        sendPacket(7005, json.toJsonString());
    }

    public void searchReceivedFiles(FileTypeItem fileItem) {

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
