package com.pelvomex.officemessenger.socket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.draft.FileTypeItem;
import app.draft.FilterOption;
import app.draft.SearchRequest;

import com.pelvomex.officemessenger.projectlib.CustomToast;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.LogoutEvent;
import com.pelvomex.officemessenger.projectlib.event.ShutdownEvent;
import com.pelvomex.officemessenger.ui.ActivityNoti;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import com.pelvomex.officemessenger.projectlib.TextUtil;

/**
 * Each public method below forwards to chatService or fileService and returns quietly when its
 * target is null. Both fields are null until an "Intent_ChatConnect" start command arrives. They
 * are null again after "Intent_ChatRemove" or release(). Calls made in those windows are dropped,
 * and isChatConnected() reports false.
 */
public class SocketService extends Service {

    /**
     * One binder instance serves every bind. It hands out this service object itself, so
     * getService() is only usable by clients in the same process.
     */
    private final IBinder binder = new LocalBinder();
    private SocketFacade chatService = null;
    private RequestSender fileService = null;

    private CustomToast notifier = null;
    private static SocketService instance = null;

    private void requestFileDownload(long fileKey, boolean isNotification) {
        if (null == fileService) return;
        fileService.submitToggle(fileKey, isNotification);
    }

    private void reserveFileDownload(long fileKey) {
        if (null == fileService) return;
        fileService.submitCount(fileKey);
    }

    private void reserveFolderDownload(long folderKey) {
        if (null == fileService) return;
        fileService.submitRemove(folderKey);
    }

    private void requestRoomProfileDownload(long roomKey) {
        if (null == fileService) return;
        fileService.submitDelete(roomKey);
    }

    public void connectChat() {
        if (null == chatService) return;
        chatService.connect();
    }

    public void disconnectChat() {
        if (null == chatService) return;
        chatService.scheduleHeartbeat();
    }

    public void shutdownChat() {
        if (null == chatService) return;
        EventBus.getDefault().post(new ShutdownEvent());
        // The event is posted before scheduleHeartbeat(). It is not posted at all when chatService
        // is null.
        chatService.scheduleHeartbeat();
    }

    public void resumeChat() {
        if (null == chatService) return;
        chatService.cancelHeartbeat();
    }

    public void loadChatRoom(long key) {
        if (null == chatService) return;
        chatService.removeItem(key);
    }

    public void cancelAllDownloads() {
        // This goes through chatService, not fileService, with key -1 and a null memo. It is
        // therefore dropped whenever chatService is null.
        sendChatMemo(-1, null);
    }

    public void pauseFileDownload(long taskKey) {
        if (null == fileService) return;
        fileService.submitById(taskKey);
    }

    public void startFileTransfer(long roomKey, String relativePath) {
        if (null == fileService) return;
        fileService.submitNamed(roomKey, relativePath);
    }

    public boolean isChatConnected() {
        if (null == chatService) return false;
        return chatService.isConnected();
    }

    public void pauseChat() {
        if (null == chatService) return;
        chatService.flush();
    }

    public void syncChat() {
        if (null == chatService) return;
        chatService.refreshAll();
    }

    public void refreshFcmToken() {
        if (null == chatService) return;
        chatService.requestSync();
    }

    public void logout() {
        // The connection is closed and both services are dropped before the screens tear the
        // session down on LogoutEvent.
        release();
        EventBus.getDefault().post(new LogoutEvent());
    }

    public void release() {
        // disconnectChat() must run while chatService is still set. Once the fields are cleared it
        // would return without doing anything.
        disconnectChat();
        chatService = null;
        fileService = null;
    }

    /**
     * @see android.app.Service#onBind(Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        // The notifier is created before super.onCreate(). Android always runs onCreate before
        // onStartCommand, so the "Intent_Noti" branch can use notifier without a null check.
        notifier = new CustomToast(this);
        instance = this;
        super.onCreate();
    }

    /**
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        release();
        instance = null;
        super.onDestroy();
    }

    /**
     * The running service, for the static request helpers of the screens (MessageHelper,
     * NoteNavigator); null before onCreate and after onDestroy.
     */
    public static SocketService getInstance() {
        return instance;
    }

    /**
     * @see android.app.Service#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service and call this with a null intent.
        // That case does nothing and stays sticky.
        if (null == intent) return START_STICKY;
        String action = intent.getAction();

        // This check sits outside the else-if chain below, so a notification intent is also
        // compared against every later action. None of them match, and control falls through to
        // the final return.
        if ("Intent_Noti".equals(action)) {
            // 알람 행위
            // Popup type 2 (NotiAlertType 1, the second choice of the settings' popup row) shows the
            // full-screen card instead of the toast; the card reads the same extras. Read receipts
            // (Type 5) have no card and stay toasts.
            if (NotificationHelper.getSettings().getPopupType() == 1 && intent.getIntExtra("Type", 1) != 5) {
                startActivity(new Intent(intent).setAction(null).setClass(this, ActivityNoti.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return START_STICKY;
            }
            long who = intent.getLongExtra("MemberKey", 0);
            String title = intent.getStringExtra("Title");
            String message = intent.getStringExtra("Contents");
            // A missing "Type" defaults to 1, the only form that also reads "EmoticonKey". Types 0
            // and 5 make the same call, type 2 shows only the message text, and any other value
            // shows nothing.
            int type = intent.getIntExtra("Type", 1);
            long roomType = intent.getLongExtra("RoomType", 0);

            // Each extra is removed once it has been read, so this Intent object no longer carries
            // it afterwards.
            intent.removeExtra("MemberKey");
            intent.removeExtra("Title");
            intent.removeExtra("Contents");
            intent.removeExtra("Type");
            intent.removeExtra("RoomType");

            if (type == 1) {
                long emoticonKey = intent.getLongExtra("EmoticonKey", 0);
                intent.removeExtra("EmoticonKey");
                notifier.showChatToast(who, title, message, emoticonKey, roomType);
            } else if (type == 0) {
                notifier.showMessageToast(who, title, message);
            } else if (type == 2) {
                notifier.showNoticeToast(message);
            } else if (type == 5) {
                notifier.showMessageToast(who, title, message);
            }
        }

        // Any existing chatService gets the same scheduleHeartbeat() call that disconnectChat()
        // makes before it is replaced. The old fileService is simply dropped. Both new instances
        // exist before connectChat(), which does nothing unless chatService is set.
        if ("Intent_ChatConnect".equals(action)) {
            if (null != chatService) {
                chatService.scheduleHeartbeat();
            }

            chatService = new SocketFacade();

            if (null != fileService) {
                fileService = null;
            }

            fileService = new RequestSender();
            connectChat();
        } else if ("Intent_ChatRemove".equals(action)) {
            // Like release(), this calls disconnectChat() on the old chatService before clearing
            // both references.
            disconnectChat();
            chatService = null;
            fileService = null;
        }
        // 조직원의 프로필이미지를 요청한다.
        else if ("Intent_Member_ProfileDownload".equals(action)) {
            // A missing key extra arrives as 0. Thumbnail defaults to true when its extra is
            // absent.
            long key = intent.getLongExtra("Intent_Member_ProfileDownload_MemberKey", 0);
            boolean thumbnail = intent.getBooleanExtra("Intent_Member_ProfileDownload_Thumbnail", true);

            // Keys that OrganizationCache does not hold as members are ignored.
            if (OrganizationCache.hasMember(key)) {
                if (thumbnail) {
                    // The flag is set right after the file is deleted and before
                    // setFileDownloadFlag runs. A later intent for the same key therefore does
                    // nothing while the flag stays true, even if fileService was null and the
                    // first request was dropped.
                    if (!OrganizationCache.getMember(key).isDeleted()) {
                        new File(OrganizationCache.getMember(key).getThumbnailUrl()).delete();
                        OrganizationCache.getMember(key).setDeleted(true);
                        setFileDownloadFlag(key, thumbnail);
                    }
                } else {
                    // The full-image path uses the same once-only guard through the
                    // profile-request flag.
                    if (!OrganizationCache.getMember(key).isProfileRequest()) {
                        new File(OrganizationCache.getMember(key).getProfileUrl()).delete();
                        OrganizationCache.getMember(key).setProfileRequest(true);
                        setFileDownloadFlag(key, thumbnail);
                    }
                }
            }
        }
        //  채팅방의 프로필이미지를 요청한다.
        else if ("Intent_Chat_Room_ProfileDownload".equals(action)) {
            // In this and the following branches, missing long extras arrive as 0 and are
            // forwarded as key 0.
            requestRoomProfileDownload(intent.getLongExtra("Intent_Chat_Room_ProfileDownload_RoomKey", 0));
        }
        // 채팅이미지 처리
        else if ("Intent_Chat_Image_Download".equals(action)) {
            long fileKey = intent.getLongExtra("Intent_Chat_Image_Download_FileKey", 0);
            long roomKey = intent.getLongExtra("Intent_Chat_Image_Download_RoomKey", 0);
            boolean isThumbnail = intent.getBooleanExtra("Intent_Chat_Image_Download_Thumbnail", false);
            requestFileByKeys(roomKey, fileKey, isThumbnail);
        }
        // 파일 다운로드
        else if ("Intent_File_Download".equals(action)) {
            long fileKey = intent.getLongExtra("Intent_File_Download_FileKey", 0);
            boolean reserve = intent.getBooleanExtra("Reserve", false);
            boolean isNotification = intent.getBooleanExtra("isNoti", true);

            if (reserve) {
                reserveFileDownload(fileKey);
            } else {
                requestFileDownload(fileKey, isNotification);
            }
        }
        // 폴더 다운로드
        else if ("Intent_Folder_Download".equals(action)) {
            long folderKey = intent.getLongExtra("Intent_Folder_Download_FolderKey", 0);
            boolean reserve = intent.getBooleanExtra("Reserve", false);

            // The session counters and status text are reset before either branch runs, even when
            // fileService is null and nothing is sent.
            SessionState.setTaskCount(0);
            SessionState.setQueueSize(0);
            SessionState.setStatusText("");

            if (reserve) {
                reserveFolderDownload(folderKey);
            } else {
                // The non-reserve path reaches fileService.submitLoad through requestFileCancel.
                requestFileCancel(folderKey);
            }
        }
        // 채팅 메시지 읽음
        else if ("Intent_Message_Read".equals(action)) {
            readChatMessage(intent.getLongExtra("Intent_Message_Read_MessageKey", 0));
        }
        // FCM 토큰 갱신
        else if ("Intent_FCM_TokenRefresh".equals(action)) {
            refreshFcmToken();
        }
        // 채팅방 메뉴 - 알람 설정
        else if ("Intent_Chat_Room_Menu_Alarm".equals(action)) {
            setNoteFlag(intent.getLongExtra("Intent_Chat_Room_Menu_RoomKey", 0), intent.getBooleanExtra("Intent_Chat_Room_Menu_Alarm", false));
        }
        // 채팅방 메뉴 - 방 나가기
        else if ("Intent_Chat_Room_Menu_Out".equals(action)) {
            requestItemDetail(intent.getLongExtra("Intent_Chat_Room_Menu_RoomKey", 0));
        }

        // Every action, handled or unknown, ends here with START_STICKY.
        return START_STICKY;
    }

    /**
     * @see android.app.Service#onUnbind(Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void updateChatState(long memberKey, boolean isTrue) {
        if (null == chatService) return;
        chatService.setItemFlag(memberKey, isTrue);
    }

    private void setFileDownloadFlag(long memberKey, boolean isThumnail) {
        if (null == fileService) return;
        fileService.submitFlag(memberKey, isThumnail);
    }

    public void sendFileNotice(String memberKey, int unused) {
        if (null == fileService) return;
        fileService.submitTextIndexed(memberKey, unused);
    }

    /**
     * Parameters named unused are still forwarded unchanged.
     */
    public void sendChatFile(long chatKey, String path, int unused) {
        if (null == fileService) return;
        fileService.submitWithCount(chatKey, path, unused);
    }

    public void setChatRoomFlag(long chatKey, boolean isTrue) {
        if (null == chatService) return;
        chatService.updateFlag(chatKey, isTrue);
    }

    public void leaveChatRoom() {
        if (null == chatService) return;
        chatService.disconnect();
    }

    public void reloadChat() {
        if (null == chatService) return;
        chatService.clearAll();
    }

    public void pauseAllChats() {
        if (null == chatService) return;
        chatService.reconnect();
    }

    public void setChatPinned(long chatKey, boolean isReadAll) {
        if (null == chatService) return;
        chatService.setMuted(chatKey, isReadAll);
    }

    public void sendChatImage(long chatKey, String filePath) {
        if (null == chatService) return;
        chatService.setNote(chatKey, filePath);
    }

    public void readChatMessage(long chatKey) {
        if (null == chatService) return;
        chatService.cancelItem(chatKey);
    }

    public void deleteChatMessage(long messageId) {
        if (null == chatService) return;
        chatService.deleteItem(messageId);
    }

    public void hideChatRoom(long chatKey) {
        if (null == chatService) return;
        chatService.loadItem(chatKey);
    }

    public void muteChatRoom(long chatKey) {
        if (null == chatService) return;
        chatService.openItem(chatKey);
    }

    public void unmuteChatRoom(long chatKey) {
        if (null == chatService) return;
        chatService.markRead(chatKey);
    }

    private void requestFileCancel(long folderKey) {
        if (null == fileService) return;
        fileService.submitLoad(folderKey);
    }

    public void sendRoomMessageText(String chatKey) {
        if (null == chatService) return;
        chatService.sendRaw(chatKey);
    }

    public void sendRoomText(String request) {
        if (null == chatService) return;
        chatService.sendLine(request);
    }

    public void requestNoticeRead(String chatKey) {
        if (null == fileService) return;
        fileService.submitText(chatKey);
    }

    public void sendRoomMessage(long name, String value) {
        if (null == chatService) return;
        chatService.updateText(name, value);
    }

    public void setChatAlarm(long chatKey, boolean isOn) {
        if (null == chatService) return;
        chatService.updateState(chatKey, isOn);
    }

    public void setRoomType(long chatKey, int isOpen) {
        if (null == fileService) return;
        fileService.submitIndexed(chatKey, isOpen);
    }

    public void requestMemberProfile(long chatKey) {
        if (null == chatService) return;
        chatService.removeById(chatKey);
    }

    public void sendChatText(long chatKey, String mode) {
        if (null == chatService) return;
        chatService.sendText(chatKey, mode);
    }

    public void editRoomName(long positionKey, String roomName) {
        if (null == chatService) return;
        chatService.sendNamed(positionKey, roomName);
    }

    public void deleteChatRoom(long chatKey) {
        if (null == chatService) return;
        chatService.fetchItem(chatKey);
    }

    public void editChatMessage(long itemKey, String message) {
        if (null == chatService) return;
        chatService.renameItem(itemKey, message);
    }

    public void requestRoomLeave(long chatKey) {
        if (null == chatService) return;
        chatService.resumeItem(chatKey);
    }

    public void sendChatMemo(long chatKey, String memo) {
        if (null == chatService) return;
        chatService.editText(chatKey, memo);
    }

    private void requestFileByKeys(long chatKey, long messageKey, boolean thumnail) {
        if (null == fileService) return;
        fileService.submitRange(chatKey, messageKey, thumnail);
    }

    public void uploadFileStream(FileInputStream inputStream, String filename, long filesize, int unused) {
        if (null == fileService) return;
        fileService.submitStream(inputStream, filename, filesize, unused);
    }

    public void sendNoteToMembers(String title, String contents, ArrayList<Long> membersList, int unused) {
        if (null == chatService) return;
        chatService.sendGroup(title, contents, membersList, unused);
    }

    public void sendNoteText(String title, String contents, String unused) {
        if (null == chatService) return;
        chatService.sendTriple(title, contents, unused);
    }

    public void sendTypedMessage(long title, String contents, int unused) {
        if (null == fileService) return;
        // The reserved-message twin of sendChatFile: one file of a reserved message's folder.
        fileService.submitReserveFolderFile(title, contents, unused);
    }

    public void sendChatWithMembers(long messageKey, String contents, int type, ArrayList<Long> membersList) {
        if (null == fileService) return;
        fileService.submitListTask(messageKey, contents, type, membersList);
    }

    public void showFileProgress(int type, String key) {
        if (null == fileService) return;
        fileService.submitBackground(type, key);
    }

    public void requestNoteList(int inbox, int unread, ArrayList<Long> memberKeys) {
        if (null == chatService) return;
        chatService.sendIds(inbox, unread, memberKeys);
    }

    public void sendScheduledNote(int unlock, int toHold, ArrayList<Long> receiverIds, int autoReply, String keyString, long checkAlarm, long alertType) {
        if (null == chatService) return;
        chatService.sendRecord(unlock, toHold, receiverIds, autoReply, keyString, checkAlarm, alertType);
    }

    public void sendJobRequest(FilterOption request) {
        if (null == chatService) return;

        ArrayList<Long> receiverIds = new ArrayList<Long>();
        // Mentions are parsed from the original name before setName overwrites it. The caller's
        // request object is changed in place, and its member IDs are replaced by the new list
        // filled here. sendHttpRequest, sendFileTypeItem and sendJobResult repeat these same
        // steps.
        String name = TextUtil.extractMentions(request.getName(), receiverIds);
        request.setMemberIds(receiverIds);
        request.setName(name);

        chatService.sendJob(request);
    }

    public void sendNoteResult(SearchRequest body) {
        if (null == chatService) return;
        chatService.queueMessage(body);
    }

    public void requestItemDetail(long keyword) {
        if (null == chatService) return;
        chatService.requestItem(keyword);
    }

    public void requestMembersByKeys(long directKey, ArrayList<Long> membersList) {
        if (null == chatService) return;
        chatService.sendList(directKey, membersList);
    }

    public void uploadFileToRoom(long messageKey, FileInputStream filePath, String fileName, long fileSize, int unused, ArrayList<Long> memberKeyArray) {
        if (null == fileService) return;
        fileService.submitFileList(messageKey, filePath, fileName, fileSize, unused, memberKeyArray);
    }

    public void sendTextToRoom(long memberKey, String senderName) {
        if (null == chatService) return;
        chatService.sendNamedItem(memberKey, senderName);
    }

    public void sendTitledItem(long memberKey, String senderName, String message) {
        if (null == chatService) return;
        chatService.sendPair(memberKey, senderName, message);
    }

    public void sendNoteWithMembers(long key, String type, String jobStatus, ArrayList<Long> memberKeyArray, int unused) {
        if (null == chatService) return;
        chatService.sendBatch(key, type, jobStatus, memberKeyArray, unused);
    }

    public void sendRangedMessage(long key, String type, int memberKey, long dateFrom, long unused) {
        if (null == chatService) return;
        chatService.sendDetail(key, type, memberKey, dateFrom, unused);
    }

    public void setNoteFlag(long index, boolean isR) {
        if (null == chatService) return;
        chatService.setFlag(index, isR);
    }

    public void setRoomOrder(long memberKey, int senderName) {
        if (null == fileService) return;
        fileService.submitPair(memberKey, senderName);
    }

    public void requestRangeSync(long memberKey, long companyKey) {
        if (null == chatService) return;
        chatService.moveItem(memberKey, companyKey);
    }

    public void sendKeyedText(long memberKey, long chatPositionKey, String sender) {
        if (null == chatService) return;
        chatService.sendLabeled(memberKey, chatPositionKey, sender);
    }

    public void requestKeyRangeFlag(long memberKey, long chatPositionKey, boolean checked) {
        if (null == chatService) return;
        chatService.setRange(memberKey, chatPositionKey, checked);
    }

    public void uploadFolderStream(FileInputStream positionKey, String memberKey, long companyKey, int departments) {
        if (null == fileService) return;
        fileService.submitUpload(positionKey, memberKey, companyKey, departments);
    }

    public void updateMemberFlags(List<Long> index, List<Boolean> isR) {
        if (null == chatService) return;
        chatService.updateStates(index, isR);
    }

    public void setMemberFlags(List<Long> index, List<Boolean> isR) {
        if (null == chatService) return;
        chatService.syncStates(index, isR);
    }

    public void sendHttpRequest(FileTypeItem request) {
        if (null == chatService) return;

        ArrayList<Long> recipientKeys = new ArrayList<Long>();
        // Same mention extraction as sendJobRequest, and the caller's request is modified in
        // place.
        String mentionedName = TextUtil.extractMentions(request.getName(), recipientKeys);
        request.setMemberIds(recipientKeys);
        request.setName(mentionedName);
        chatService.sendPacket(request);
    }

    public void sendFileTypeItem(FileTypeItem request) {
        if (null == chatService) return;

        ArrayList<Long> recipientKeys = new ArrayList<Long>();
        // Same mention extraction as sendJobRequest, and the caller's request is modified in
        // place.
        String mentionedName = TextUtil.extractMentions(request.getName(), recipientKeys);
        request.setMemberIds(recipientKeys);
        request.setName(mentionedName);
        chatService.sendFrame(request);
    }

    public void sendJobResult(FilterOption request) {
        if (null == chatService) return;

        ArrayList<Long> receiverIds = new ArrayList<Long>();
        // Same mention extraction as sendJobRequest, and the caller's request is modified in
        // place.
        String name = TextUtil.extractMentions(request.getName(), receiverIds);
        request.setMemberIds(receiverIds);
        request.setName(name);
        chatService.sendRequest(request);
    }

    public void requestNoteResult(SearchRequest message) {
        if (null == chatService) return;
        chatService.sendMessage(message);
    }

    public void requestNoteDetail(long replyKey) {
        if (null == chatService) return;
        chatService.deleteById(replyKey);
    }

    public void sendNoteMemo(long key, String replyTo) {
        if (null == chatService) return;
        chatService.sendNamedText(key, replyTo);
    }

    public void sendMessageWithTitle(long msgKey, String key, String value) {
        if (null == chatService) return;
        chatService.sendTagged(msgKey, key, value);
    }

    public void setRoomNotice(long memberKey, boolean senderName) {
        if (null == chatService) return;
        chatService.setEnabled(memberKey, senderName);
    }

    public void setChatOrder(long memberKey, int senderName) {
        if (null == chatService) return;
        chatService.setCount(memberKey, senderName);
    }

    public void requestKeyRange(long memberKey, long chatKey) {
        if (null == chatService) return;
        chatService.linkItems(memberKey, chatKey);
    }

    public void requestRoomInfo(long itemKey) {
        if (null == chatService) return;
        chatService.acknowledge(itemKey);
    }

    public void clearChatHistory() {
        if (null == chatService) return;
        chatService.pause();
    }

    public void sendFileText(String text, int index) {
        if (null == fileService) return;
        fileService.submitTextCount(text, index);
    }

    public class LocalBinder extends Binder {
        public SocketService getService() {
            // Returns the running service itself, so in-process clients can call its public
            // methods directly.
            return SocketService.this;
        }
    }
}
