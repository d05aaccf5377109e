package com.pelvomex.officemessenger.socket;

import app.net.Connection;
import app.util.JsonReader;
import app.util.JsonWriter;
import app.draft.FileTypeItem;
import app.draft.SearchRequest;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ChatReceivedEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.MemberChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.ChatListChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent2;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.state.OrganizationDetail;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.state.VersionData;
import de.greenrobot.event.EventBus;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.EventExecutorGroup;
import io.netty.util.internal.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class MessengerSocketClient implements Runnable, Connection.Listener {
    private final String className = MessengerSocketClient.class.getName();
    private final CryptoHelper codec = new CryptoHelper();

    private final CountDownLatch readyLatch = new CountDownLatch(1);
    private final VersionData pendingState = new VersionData();
    private final VersionData localVersion = new VersionData();

    private final ArrayList<Long> pendingKeys = new ArrayList<>();
    private final ArrayList<Long> chatKeys = new ArrayList<>();
    private final ArrayList<Long> deletedRoleKeys = new ArrayList<>();
    private final ArrayList<Long> deletedRankKeys = new ArrayList<>();
    private final ArrayList<Long> chatKeys2 = new ArrayList<>();

    private void applyChatPreviewUpdate(JsonReader jsonReader){
        long currentVersion = jsonReader.getLong("CurrentVersion");
        long lastVersion = jsonReader.getLong("LastVersion");

        JsonReader itemArray = jsonReader.getArray("Update");

        ArrayList<OrganizationDetail> logs = new ArrayList();
        for(int i=0;i<itemArray.arrayLength();i++)
        {
            JsonReader itemReader = itemArray.getArrayObject(i);

            long key = itemReader.getLong("ChatKey");
            long groupKey = itemReader.getLong("RoomKey");
            long rankKey = itemReader.getLong("MemberKey");
            String title = itemReader.getString("Contents");
            long roleKey = itemReader.getLong("EmoticonKey");
            int position = itemReader.getInt("LogType");
            boolean active = itemReader.getBoolean("AttachFile");
            long parentKey = itemReader.getLong("SendDate");
            int roomType = itemReader.getInt("RoomType");

            OrganizationDetail log = new OrganizationDetail();
            log.setKey(key);
            log.setGroupKey(groupKey);
            log.setRankKey(rankKey);
            // Contents of rooms of type 2 arrive encrypted
            if(roomType == 2) {
                int count = MessengerDatabase.getRoomMemberKeys(groupKey).size();
                title = CryptoHelper.decryptAes(CryptoHelper.deriveKey(SessionState.getSessionId(),groupKey,count), CryptoHelper.deriveIv(SessionState.getSessionId(),groupKey,count), title);
            }
            log.setTitle(title);
            log.setRoleKey(roleKey);
            log.setPosition(position);
            log.setActive(active);
            log.setParentKey(parentKey);

            logs.add(log);
        }

        if(!MessengerDatabase.saveChatLogs(logs)){
            EventBus.a().b(new FailEvent(false));
            return;
        }

        MessengerDatabase.setChatPreviewVersion(currentVersion);
        localVersion.chatPreviewVersion = currentVersion;

        if(currentVersion != lastVersion){
            JsonWriter writer = new JsonWriter();

            writer.put("CompanyKey",SessionState.getSessionId());
            writer.put("MemberKey",SessionState.getSyncTime());
            writer.put("ChatPreviewVersion",currentVersion);
            writer.put("Count",100);

            sendPacket(3004,writer.toJsonString());
        }else{
            requestNextSync(0);
        }
    }

    public void requestNoteDetail(long key){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("NoteKey",key);

        sendPacket(5103,writer.toJsonString());
    }

    public void requestMessageReadList(long messageKey){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("MessageKey",messageKey);

        sendPacket(4202,writer.toJsonString());
    }

    public void requestMessageCheck(long key, boolean check){
        JsonWriter writer = new JsonWriter();

        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("MessageKey",key);
        writer.put("Check",check);

        sendPacket(4301,writer.toJsonString());
    }

    public void requestNoticeList(long key,String type){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Direction");
        writer.put("Direction",type);
        writer.put("NoticeKey",key);

        sendPacket(6003,writer.toJsonString());
    }

    public void requestMessageDetail(long key){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("MessageKey",key);

        sendPacket(4102,writer.toJsonString());
    }

    public void requestRoomRename(long key,String name){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("RoomKey",key);
        writer.put("RoomName",name);

        sendPacket(3104,writer.toJsonString());
    }

    public void requestLatestNotices(){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Last");

        sendPacket(6003,writer.toJsonString());
    }

    private void onChatMessageReceived(JsonReader jsonReader){
        long key = jsonReader.getLong("ChatKey");
        long groupKey = jsonReader.getLong("RoomKey");
        long rankKey = jsonReader.getLong("MemberKey");
        String title = jsonReader.getString("Contents");
        long roleKey = jsonReader.getLong("EmoticonKey");
        int position = jsonReader.getInt("LogType");
        boolean active = jsonReader.getBoolean("AttachFile");
        long parentKey = jsonReader.getLong("SendDate");
        int unreadCount = jsonReader.getInt("Unread");
        int roomType = jsonReader.getInt("RoomType");

        OrganizationDetail log = new OrganizationDetail();
        log.setKey(key);
        log.setGroupKey(groupKey);
        log.setRankKey(rankKey);
        // Contents of rooms of type 2 arrive encrypted
        if(roomType == 2) {
            int count = MessengerDatabase.getRoomMemberKeys(groupKey).size();
            title = CryptoHelper.decryptAes(CryptoHelper.deriveKey(SessionState.getSessionId(),groupKey,count), CryptoHelper.deriveIv(SessionState.getSessionId(),groupKey,count), title);
        }
        log.setTitle(title);
        log.setRoleKey(roleKey);
        log.setPosition(position);
        log.setActive(active);
        log.setParentKey(parentKey);

        OrganizationMemberDetail file = new OrganizationMemberDetail();
        if(active) {
            JsonReader fileReader = jsonReader.getArray("Files");
            JsonReader fileObject = fileReader.getArrayObject(0);

            long fileKey = fileObject.getLong("FileKey");
            long parentFileKey = fileObject.getLong("PFileKey");
            String fileName = fileObject.getString("FileName");
            String filePath = fileObject.getString("FilePath");
            long fileSize = fileObject.getLong("FileSize");
            String extension = fileObject.getString("Extension");
            long sendDate = fileObject.getLong("SendDate");
            boolean isFile = fileObject.getBoolean("IsFile");

            file.setKey(fileKey);
            file.setParentKey(parentFileKey);
            file.setGroupKey(rankKey);
            file.setTitle("Chat");
            file.setRankKey(key);
            file.setRoleKey(groupKey);
            file.setSubtitle(fileName);
            file.setDescription(filePath);
            file.setSortOrder(fileSize);
            file.setName(extension);
            file.setSequence(sendDate);
            file.setEnabled(isFile);

            if(!isFile) {
                JsonWriter writer = new JsonWriter();
                writer.put("CompanyKey", SessionState.getSessionId());
                writer.put("MemberKey", SessionState.getSyncTime());
                writer.put("FileKey", fileKey);
                writer.put("CurrentKey", 0);
                writer.put("Count", 100);

                sendPacket(7001, writer.toJsonString());
            }

            if(SessionState.hasPending()){
                FileView view = new FileView();
                view.setMemberKey(rankKey);
                view.setFileKey(fileKey);
                view.setParentFileKey(parentFileKey);
                view.setFileName(fileName);
                view.setFileSize(fileSize);
                view.setExtension(extension);
                view.setFilePath(filePath);
                view.setSendDate(1000L * parentKey);
                view.setFile(isFile);
                view.setChildKeys(MessengerDatabase.getRoomMemberKeys(groupKey));

                ArrayList<FileView> items = new ArrayList<>();
                items.add(view);
                items.addAll(SessionState.getSelectedItems());
                SessionState.setSelectedItems(items);
            }
        }

        MessengerDatabase.updateUnreadCount(log.getGroupKey(),unreadCount);

        ArrayList<OrganizationDetail> logs = new ArrayList();
        logs.add(log);

        if(!MessengerDatabase.saveChatLogs(logs)){
            EventBus.a().b(new FailEvent(false));
            return;
        }

        MessengerDatabase.setChatPreviewVersion(parentKey);
        localVersion.chatPreviewVersion = parentKey;

        EventBus.a().b(new ChatReceivedEvent(log,unreadCount,file));
        EventBus.a().b(new MemberChangedEvent(groupKey));
        EventBus.a().b(new ChatListChangedEvent(1L));
        EventBus.a().b(new RefreshEvent2());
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
            EventBus.a().b(new FailEvent(false));
            return;
        }

        MessengerDatabase.setChatDeleteVersion(currentVersion);
        localVersion.chatDeleteVersion = currentVersion;

        requestNextSync(0);
    }

    public void requestMessagesDelete(List<Long> keys, List<Boolean> flags){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());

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

    public void requestNoteDelete(long key,boolean active){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());

        JsonWriter array = new JsonWriter();

        JsonWriter logWriter = new JsonWriter();
        logWriter.put("NoteKey",key);
        logWriter.put("AttachFile",active);
        array.appendWriter(logWriter);

        writer.put("Delete",array.getArray());

        sendPacket(5104,writer.toJsonString());
    }

    public void requestPushSetting(long type,boolean mode){
        long sessionId = SessionState.getSessionId();
        long syncTime = SessionState.getSyncTime();

        if(sessionId != 0 && syncTime != 0){
            JsonWriter writer = new JsonWriter();

            writer.put("CompanyKey",sessionId);
            writer.put("MemberKey",syncTime);
            writer.put("MessageType",type);
            writer.put("Mode",mode);

            String token = FirebaseInstanceId.b().c();
            writer.put("Token",token);

            sendPacket(8101,writer.toJsonString());
        }
    }

    public void requestNoteList(){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Last");

        sendPacket(5001,writer.toJsonString());
    }

    public void requestNoteSearch(String query){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Last");
        writer.put("SearchText",query);

        sendPacket(5002,writer.toJsonString());
    }

    public void requestNoteListBefore(long key,String type){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Direction");
        writer.put("Direction",type);
        writer.put("NoteKey",key);

        sendPacket(5001,writer.toJsonString());
    }

    public void requestMessageAttachFlag(long key,boolean check){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("MessageKey",key);
        writer.put("AttachFile",check);

        sendPacket(4103,writer.toJsonString());
    }

    public void requestSendMessage(SearchRequest search){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Contents",search.getName());
        writer.put("Compress",true);
        writer.put("Tag",search.getOffset());
        writer.put("SendDate",search.getLimit());
        writer.put("Important",search.isUnreadOnly());
        writer.put("ResponseType",search.getPageSize());
        writer.put("Confirm",search.isAscending());

        if(search.getPageSize() > 0)
            writer.put("ResponseMessageKey",search.getFolderId());

        if(search.getGroupIds().size() > 0){
            JsonWriter groupWriter = new JsonWriter();
            for(int i=0;i<search.getGroupIds().size();i++){
                groupWriter.append(((Long) search.getGroupIds().get(i)).longValue());
            }

            writer.put("ReceiveMembers",groupWriter.getArray());
        }

        if(search.getDepartmentIds().size() > 0){
            JsonWriter departmentWriter = new JsonWriter();

            for(int i=0;i< search.getDepartmentIds().size();i++){
                departmentWriter.append(((Long) search.getDepartmentIds().get(i)).longValue());
            }

            writer.put("ReferMembers",departmentWriter.getArray());
        }

        if(search.getTagIds().size() > 0){
            JsonWriter hiddenWriter = new JsonWriter();

            for(int i=0;i<search.getTagIds().size();i++){
                hiddenWriter.append(((Long) search.getTagIds().get(i)).longValue());
            }

            writer.put("HiddenReferMembers",hiddenWriter.getArray());
        }

        if(search.getUserIds().size() > 0){
            JsonWriter keyWriter = new JsonWriter();

            for(int i=0;i<search.getUserIds().size();i++){
                keyWriter.append(((Long) search.getUserIds().get(i)).longValue());
            }

            writer.put("FileKeys",keyWriter.getArray());
        }

        sendPacket(4201,writer.toJsonString());
    }

    public void requestMessageRemove(long key){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("MessageKey",key);

        sendPacket(4105,writer.toJsonString());
    }

    public void requestMessageFlag(long key,boolean check){
        JsonWriter writer = new JsonWriter();

        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("MessageKey",key);
        writer.put("Check",check);

        sendPacket(4300,writer.toJsonString());
    }

    public void requestMessageHide(long key){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("MessageKey",key);

        sendPacket(4106,writer.toJsonString());
    }

    public void requestMessageList(){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Last");

        sendPacket(4008,writer.toJsonString());
    }

    public void requestMessagesAfter(long key,String type){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Direction");
        writer.put("Direction",type);
        writer.put("MessageKey",key);

        sendPacket(4009,writer.toJsonString());
    }

    public void requestMessagesBefore(long key,String type){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Direction");
        writer.put("Direction",type);
        writer.put("MessageKey",key);

        sendPacket(4008,writer.toJsonString());
    }

    public void requestFileList(){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Last");

        sendPacket(7005,writer.toJsonString());
    }

    public void requestNoticeSearch(String query){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Last");
        writer.put("SearchText",query);

        sendPacket(6004,writer.toJsonString());
    }

    public void requestNoticeRemove(long key){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("NoticeKey",key);

        sendPacket(6103,writer.toJsonString());
    }

    public void requestRoomMessages(long groupKey){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Last");
        writer.put("RoomKey",groupKey);

        sendPacket(3202,writer.toJsonString());
    }

    public void requestFileListBefore(long key,String type){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Direction");
        writer.put("Direction",type);
        writer.put("FileKey",key);

        sendPacket(7003,writer.toJsonString());
    }

    public void requestMessageRead(long key){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("MessageKey",key);

        sendPacket(4204,writer.toJsonString());
    }

    private void onLoginResponse(ChannelHandlerContext ctx, JsonReader jsonReader){
        long sessionId = jsonReader.getLong("CompanyKey");
        long syncTime = jsonReader.getLong("MemberKey");
        String authKey = jsonReader.getString("UUID");
        int retryCount = jsonReader.getInt("Heartbeat");

        // Heartbeat is sent at 80% of the interval given by the server
        int ackInterval2 = (int)(((double)retryCount) * 0.8);
        EventExecutorGroup group = ctx.executor();
        AckTask ackTask = new AckTask(ctx,codec,9000);
        group.scheduleWithFixedDelay(ackTask,ackInterval2,ackInterval2, TimeUnit.SECONDS);

        SessionState.setSessionId(sessionId);
        SessionState.setSyncTime(syncTime);
        SessionState.setAuthToken(authKey);
        SessionState.setRetryCount(retryCount);
        AppSettings.setCompanyKey(sessionId);
        AppSettings.setMemberKey(syncTime);

        MessengerDatabase.open(OMMan.getAppContext(), SessionState.getSessionId(), SessionState.getSyncTime());

        MessengerDatabase.updateCompanyCode(SessionState.getUserName());
        MessengerDatabase.setMemberId(SessionState.getHostName());
        MessengerDatabase.setPassword(SessionState.getPasswordText());
        SessionState.setOnlineContacts(MessengerDatabase.getLockPassword());
        SessionState.setMessageCount(MessengerDatabase.getMemberViewType());
        NotificationHelper.setNotifySettings(MessengerDatabase.getNotifySettings());
        SessionState.setFontIndex(MessengerDatabase.getChatFontSizeType());

        FilePaths.initPaths(OMMan.getAppContext(),SessionState.getSessionId());

        chatKeys2.clear();
        pendingKeys.clear();
        chatKeys.clear();
        deletedRankKeys.clear();
        deletedRoleKeys.clear();
    }

    public void requestFileListLatest(){
        JsonWriter writer = new JsonWriter();

        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Last");

        sendPacket(7003,writer.toJsonString());
    }

    public void requestFileSearch(FileTypeItem item){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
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

    public void requestMessagesFrom(long messageKey,String type){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Direction");

        if(messageKey > 0 || !StringUtil.isNullOrEmpty(type)) {
            writer.put("Direction", type);
            writer.put("MessageKey", messageKey);
        }

        sendPacket(4004,writer.toJsonString());
    }

    public void requestNoticeSearchFrom(long noticeKey,String direction, String query){
        JsonWriter writer = new JsonWriter();
        writer.put("CompanyKey",SessionState.getSessionId());
        writer.put("MemberKey",SessionState.getSyncTime());
        writer.put("Count",20);
        writer.put("Type","Direction");
        writer.put("Direction",direction);
        writer.put("NoticeKey",noticeKey);
        writer.put("SearchText",query);

        sendPacket(6004,writer.toJsonString());
    }

}
