package com.pelvomex.officemessenger.socket;

import android.os.Build;

import base.app.util.AppUtils;
import app.util.JsonReader;
import app.util.JsonWriter;
import app.util.LogUtils;
import app.net.Connection;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.DeviceInfo;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.notification.NotificationSettings;
import com.pelvomex.officemessenger.projectlib.data.state.ChatFile;
import com.pelvomex.officemessenger.projectlib.data.state.ChatLog;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberSummary;
import com.pelvomex.officemessenger.projectlib.data.state.RoomMemberRead;
import com.pelvomex.officemessenger.projectlib.data.state.RoomUnread;
import com.pelvomex.officemessenger.projectlib.state.VersionData;
import com.pelvomex.officemessenger.projectlib.event.ChatHistoryLoadedEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatLoadProgressEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatReadEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatReceivedEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatRoomUpdatedEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomListChangedEvent;
import com.pelvomex.officemessenger.solution.R;

import de.greenrobot.event.EventBus;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Socket client that exchanges encrypted JSON packets with the messenger server
 * and dispatches each received packet by its protocol number.
 */
class MessengerSocketClient implements Runnable, Connection.Listener {
    /** Fully qualified class name. */
    private final String className = MessengerSocketClient.class.getName();

    /** Crypto helper used for all packet encrypt/decrypt operations. */
    private final CryptoHelper codec = new CryptoHelper();

    private final CountDownLatch readyLatch = new CountDownLatch(1);

    private final VersionData pendingState = new VersionData();

    private final VersionData localVersion = new VersionData();

    private final ArrayList<Long> pendingKeys = new ArrayList<>();
    private final ArrayList<Long> chatKeys = new ArrayList<>();
    private final ArrayList<Long> deletedRankKeys = new ArrayList<>();

    private final ArrayList<Long> chatKeys2 = new ArrayList<>();
    private final ArrayList<OrganizationMemberSummary> fileList = new ArrayList<>();

    /** Connection to the server, or {@code null} when not connected. */
    private Connection connection = null;

    /** Server hostname or IP address. */
    private String host = null;

    private int pendingCount = 0;

    private boolean running = false;

    private long lastSyncTime = 0L;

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
        ArrayList<ChatLog> chatList = new ArrayList<>();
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
            ChatLog chat = new ChatLog();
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
                ChatFile fileDetail = new ChatFile();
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
        MessengerDatabase.saveChats(chatList);
        if (SessionState.isReady() && direction.equals("Low")) {
            SessionState.setReady(false);
            direction = "Last";
        }
        if (SessionState.isPaused()) {
            if (chatList.size() > 0) {
                SessionState.addPendingBytes((long) chatList.size());
                requestRoomChats(roomKey, chatList.get(chatList.size() - 1).getChatKey(), "Low");
                EventBus.getDefault().post(new ChatListChangedEvent(1L));
                EventBus.getDefault().post(new ChatLoadProgressEvent(chatList.size()));
            } else {
                SessionState.setPaused(false);
                MessengerDatabase.setRoomSync(roomKey, true);
                SessionState.setLastSyncTime(0L);
                SessionState.resetPendingBytes();
                EventBus.getDefault().post(new ChatLoadProgressEvent(0L));
            }
        } else {
            EventBus.getDefault().post(new ChatHistoryLoadedEvent(roomKey, chatList.size(), direction));
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
            EventBus.getDefault().post(new RefreshEvent());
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
        RoomMemberRead memberRead = new RoomMemberRead();
        memberRead.setMemberKey(memberKey);
        memberRead.setRoomKey(roomKey);
        memberRead.setChatKey(chatKey);
        memberRead.setRoomMemberKey(roomMemberKey);
        MessengerDatabase.saveRoomMemberRead(memberRead);
        if (memberKey == SessionState.getMemberKey()) {
            RoomUnread roomUnread = new RoomUnread();
            roomUnread.setRoomKey(roomKey);
            roomUnread.setUnreadCount(0);
            MessengerDatabase.saveRoomUnread(roomUnread);
        }
        EventBus.getDefault().post(new ChatReadEvent(roomKey, memberKey, chatKey));
        EventBus.getDefault().post(new RoomListChangedEvent(roomKey));
        EventBus.getDefault().post(new RefreshEvent());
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
        ChatLog chat = new ChatLog();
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
        ChatFile fileDetail = new ChatFile();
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
        ArrayList<ChatLog> chats = new ArrayList<>();
        chats.add(chat);
        if (MessengerDatabase.saveChatLogs(chats)) {
            MessengerDatabase.setChatPreviewVersion(timestamp);
            localVersion.chatPreviewVersion = timestamp;
            EventBus.getDefault().post(new ChatReceivedEvent(chat, unreadCount, fileDetail));
            EventBus.getDefault().post(new ChatRoomUpdatedEvent(roomKey));
            EventBus.getDefault().post(new ChatListChangedEvent(1L));
            EventBus.getDefault().post(new RefreshEvent());
            if (roomType == 2) {
                String name = OMMan.getInstance().getString(R.string.NotiInfo_Chat_New);
                NotificationHelper.showChatNotification(false, roomKey, senderKey, OrganizationCache.getMemberName(senderKey), name, emoticonKey, hasAttachment, roomType);
            } else {
                NotificationHelper.showChatNotification(false, roomKey, senderKey, OrganizationCache.getMemberName(senderKey), message, emoticonKey, hasAttachment, roomType);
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
        packet.put("UUID", AppUtils.getDeviceId(OMMan.getInstance()));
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
        packet.put("UUID", AppUtils.getDeviceId(OMMan.getInstance()));
        packet.put("Noti", settings.getNoti());
        packet.put("Chat", settings.getChat());
        packet.put("Message", settings.getMessage());
        packet.put("Notice", settings.getNotice());
        packet.put("MessageRead", settings.getMessageRead());
        packet.put("Sound", settings.getSound());
        packet.put("Vibrate", settings.getVibrate());
        packet.put("NotiPopup", settings.getNotiPopup());
        packet.put("NotiType", settings.getNotiType());
        sendPacket(8100, packet.toJsonString());
    }

    /**
     * Sends a request (protocol 2210) for the current member.
     */
    public void requestMemberInfo() {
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
            sendParam.put("Password", SessionState.getPassword());
            sendParam.put("Device", "Android");
            sendParam.put("ClientVersion", AppUtils.getAppVersionName(OMMan.getInstance()));
            sendParam.put("LanguageCode", DeviceInfo.getLanguageCode());
            sendParam.put("DeviceName", DeviceInfo.getDeviceName());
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
            this.applyChatInsert(data2);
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
            this.handleNoteResult(data2);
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
            this.handleNoticeDelete2(data2);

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

    public void requestRoomProfileImage(long roomKey) {
        JsonWriter packet = new JsonWriter();
        packet.put("CompanyKey", SessionState.getCompanyKey());
        packet.put("MemberKey", SessionState.getMemberKey());
        packet.put("RoomKey", roomKey);
        sendPacket(3105, packet.toJsonString());
    }

    public void requestMessageDelete(long messageId) {
        JsonWriter packet = new JsonWriter();
        packet.put("CompanyKey", SessionState.getCompanyKey());
        packet.put("MemberKey", SessionState.getMemberKey());
        packet.put("MessageKey", messageId);
        sendPacket(4203, packet.toJsonString());
    }
}
