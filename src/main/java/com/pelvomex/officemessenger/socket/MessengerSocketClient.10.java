package com.pelvomex.officemessenger.socket;

import android.util.Log;

import app.draft.MessageFilter;
import app.net.Connection;
import app.util.AppUtils;
import app.util.JsonReader;
import app.util.JsonWriter;
import app.util.LogUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ActionEvent;
import com.pelvomex.officemessenger.projectlib.event.BookmarkChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.ConnectionClosedEvent;
import com.pelvomex.officemessenger.projectlib.event.CountChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.ListUpdateEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent2;
import com.pelvomex.officemessenger.projectlib.event.RoomIdEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.ServerErrorEvent;
import com.pelvomex.officemessenger.projectlib.notification.NotificationSettings;
import com.pelvomex.officemessenger.projectlib.room.ChatRoom;
import com.pelvomex.officemessenger.projectlib.state.OrganizationBadge;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuItem;
import com.pelvomex.officemessenger.projectlib.state.OrganizationSelection;
import com.pelvomex.officemessenger.projectlib.state.TransferProgress;
import com.pelvomex.officemessenger.projectlib.state.VersionData;

import de.greenrobot.event.EventBus;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

class MessengerSocketClient implements Runnable, Connection.Listener {

    private final String className = MessengerSocketClient.class.getName();
    private final CryptoHelper codec = new CryptoHelper();
    private final CountDownLatch readyLatch = new CountDownLatch(1); // wait
    private final VersionData pendingState = new VersionData();
    private final VersionData localVersion = new VersionData();
    private final ArrayList<Long> pendingKeys = new ArrayList<Long>();
    private final ArrayList<Long> deletedRankKeys = new ArrayList<Long>();
    private Connection connection = null;
    private String host = null;
    private int pendingCount = 0;
    private boolean running = false;
    private long lastSyncTime = 0;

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

        OrganizationMember department = OrganizationCache.getDepartment(memberKey);
        department.setEmail(email);
        department.setMobilePhone(mobilePhone);
        department.setStateMessage(stateMessage);
        department.setTelePhone(telePhone);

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
        chatRoom.setKey(chatKey);
        chatRoom.setGroupKey(roomKey);
        chatRoom.setRankKey(memberKey);
        chatRoom.setPosition(logType);
        chatRoom.setParentKey(sendDate);

        ArrayList<TransferProgress> pendingTransfers = new ArrayList<>();

        JsonReader chatMembers = jobj.getArray("Members");
        for (int index = 0; index < chatMembers.arrayLength(); index++) {
            JsonReader myjr = chatMembers.getArrayObject(index);

            long roomMemberKey = myjr.getLong("RoomMemberKey");
            long newMemberKey = myjr.getLong("MemberKey");
            TransferProgress transferProgress = new TransferProgress();
            transferProgress.setFileSize(roomMemberKey);
            transferProgress.setBytesDone(newMemberKey);
            transferProgress.setBytesLeft(roomKey);
            transferProgress.setBytesTotal(chatKey);
            transferProgress.setChunkSize(0);
            transferProgress.setCompleted(true);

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
        long cacheLimit = jobj.getLong("FileTransferTotalLimit");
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

        SessionState.setConnected(mobileFileDownload);
        SessionState.setQuotaMb(fileTransferLimit);
        SessionState.setRemoteMode(remoteControl);
        SessionState.setShowOffline(secretChat == true);
        SessionState.setWindowCount(messageDelete);
        SessionState.setScrollPos(chatDelete);
        SessionState.setMaxSessions(roomMemberLimit);
        SessionState.setTotalPages(messageMemberLimit);
        SessionState.setAutoSave(messageCreateBool);
        SessionState.setAutoUpdate(roomCreateBool);
        SessionState.setDisplayLimit(messageReplyTitle);
        SessionState.setStatusMessage(messageReplyTitleText);
        SessionState.setCacheLimit(cacheLimit);

        // 버전 정보가 0일 경우 클리어
        if (customButtonVersion == 0) {
            if (MessengerDatabase.replaceCustomButtons(new ArrayList<OrganizationMenuItem>()) == true) {
                MessengerDatabase.setCustomButtonVersion(customButtonVersion);
            }
        } else if (customButtonVersion > 0) {
            //로컬버전과 비교
            if (customButtonVersion > MessengerDatabase.getCustomButtonVersion()) {
                JsonWriter myjw = new JsonWriter();
                myjw.put("CompanyKey", SessionState.getSessionId());
                myjw.put("MemberKey", SessionState.getSyncTime());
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
            myjw.put("CompanyKey", SessionState.getSessionId());
            myjw.put("MemberKey", SessionState.getSyncTime());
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
            myjw.put("CompanyKey", SessionState.getSessionId());
            myjw.put("MemberKey", SessionState.getSyncTime());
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

        MessengerDatabase.deleteRooms(deleteKeys);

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

        MessengerDatabase.saveRooms(pending);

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
            chatRoom.setFileSize(key);
            chatRoom.setBytesDone(memberKey);
            chatRoom.setBytesLeft(roomKey);
            chatRoom.setBytesTotal(firstChatKey);
            chatRoom.setChunkSize(lastChatKey);
            chatRoom.setChunkCount(outChatKey);
            chatRoom.setCompleted(inMember);

            pending.add(chatRoom);
        }

        // 로컬 디비에 버전 정보 저장
        MessengerDatabase.setRoomMemberVersion(currentVersion);
        localVersion.roomMemberVersion = currentVersion;

        MessengerDatabase.saveRoomMembers(pending);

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

        if (MessengerDatabase.deleteMessages2(deleteKeys) == false) {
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
        if (connection == null) { // 연결 끊긴 상태..
            return;
        }
        running = true;
        connection.close();
    }

    public boolean isConnected() {
        if (connection == null) return false;
        return connection.isConnected();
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
            chatLog.setKey(chatKey);
            chatLog.setGroupKey(roomKey);
            chatLog.setRankKey(memberKey);
            if (roomType == 2) {
                // contents of room type 2 are decrypted with keys derived from the room and its member count
                int size = MessengerDatabase.getRoomMembers(roomKey).size();
                contents = CryptoHelper.decrypt(CryptoHelper.deriveKey(SessionState.getSessionId(),
                        roomKey, size), CryptoHelper.deriveIv(SessionState.getSessionId(), roomKey, size), contents);
            }
            chatLog.setContents(contents);
            chatLog.setEmoticonKey(emoticonKey);
            chatLog.setPosition(logType);
            chatLog.setHasAttachment(attachFile);
            chatLog.setParentKey(sendDate);

            chatLogs.add(chatLog);
        }

        localVersion.currentChatKey = currentChatKey;

        if (currentChatKey != lastChatKey) {
            JsonWriter js = new JsonWriter();
            js.put("CompanyKey", SessionState.getSessionId());
            js.put("MemberKey", SessionState.getSyncTime());
            js.put("LastChatKey", localVersion.currentChatKey);
            js.put("Count", 100);
            sendPacket(3200, js.toJsonString());
            SessionState.resetSyncState();
            SessionState.setUnreadCount(0);
            EventBus.getDefault().post(new RefreshEvent2());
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
        js.put("CompanyKey", SessionState.getSessionId());
        js.put("MemberKey", SessionState.getSyncTime());
        js.put("Count", 20);
        js.put("Type", "Last");
        js.put("Filter", MessageFilter.All.toString());
        sendPacket(4009, js.toJsonString());

        JsonWriter js11 = new JsonWriter();
        js11.put("CompanyKey", SessionState.getSessionId());
        js11.put("MemberKey", SessionState.getSyncTime());
        js11.put("Count", 20);
        js11.put("Type", "Last");
        sendPacket(4004, js11.toJsonString());

        JsonWriter js111 = new JsonWriter();
        js111.put("CompanyKey", SessionState.getSessionId());
        js111.put("MemberKey", SessionState.getSyncTime());
        js111.put("Count", 20);
        js111.put("Type", "Last");
        sendPacket(7005, js111.toJsonString());

        JsonWriter jsonGrpFileWriter = new JsonWriter();
        jsonGrpFileWriter.put("CompanyKey", SessionState.getSessionId());
        jsonGrpFileWriter.put("MemberKey", SessionState.getSyncTime());
        jsonGrpFileWriter.put("Count", 20);
        jsonGrpFileWriter.put("Type", "Last");
        sendPacket(7003, jsonGrpFileWriter.toJsonString());

        JsonWriter js22 = new JsonWriter();
        js22.put("CompanyKey", SessionState.getSessionId());
        js22.put("MemberKey", SessionState.getSyncTime());
        sendPacket(6002, js22.toJsonString());

        NotificationSettings notificationSettings = MessengerDatabase.getNotifySettings();
        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.put("CompanyKey", SessionState.getSessionId());
        jsonWriter.put("MemberKey", SessionState.getSyncTime());
        jsonWriter.put("Device", "Android");
        jsonWriter.put("Token", FirebaseInstanceId.getInstance().getToken());
        jsonWriter.put("UUID", AppUtils.getDeviceId(OMMan.getAppContext()));
        jsonWriter.put("Noti", notificationSettings.isAlertEnabled());
        jsonWriter.put("Chat", notificationSettings.isNotifyEnabled());
        jsonWriter.put("Message", notificationSettings.isPreviewEnabled());
        jsonWriter.put("Notice", notificationSettings.isBadgeEnabled());
        jsonWriter.put("MessageRead", notificationSettings.isLockScreenEnabled());
        jsonWriter.put("Sound", notificationSettings.isRingEnabled());
        jsonWriter.put("Vibrate", notificationSettings.isVibrateEnabled());
        jsonWriter.put("NotiPopup", notificationSettings.isSoundEnabled());
        jsonWriter.put("NotiType", notificationSettings.getVolume());
        sendPacket(8100, jsonWriter.toJsonString());

        JsonWriter jsWriter2 = new JsonWriter();
        jsWriter2.put("CompanyKey", SessionState.getSessionId());
        jsWriter2.put("MemberKey", SessionState.getSyncTime());
        sendPacket(1006, jsWriter2.toJsonString());


        EventBus.getDefault().post(new RefreshEvent2());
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
        if (running == false) {
            EventBus.getDefault().post(new ConnectionClosedEvent());
        }
    }

    private void sendPacket(int nProtocol, String strArg) {
        Packet packet = new Packet();
        packet.setHeader(nProtocol, 0, 0, 0);
        packet.appendBody(strArg.getBytes());
        ByteBuf bytebuf = codec.encryptBytes(packet.toBytes());
        if (connection != null && bytebuf != null) {
            connection.send(bytebuf);
        }
        LogUtils.logInfo("nProtocol: " + nProtocol + " Data: " + strArg);
    }

    public void requestNotice(long noticeKey) {
        JsonWriter js = new JsonWriter();
        js.put("CompanyKey", SessionState.getSessionId());
        js.put("MemberKey", SessionState.getSyncTime());
        js.put("NoticeKey", noticeKey);
        this.sendPacket(6101, js.toJsonString());
    }

}
