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
        chatService.scheduleDisconnect();
    }

    public void shutdownChat() {
        if (null == chatService) return;
        EventBus.getDefault().post(new ShutdownEvent());
        // The event is posted before scheduleDisconnect(). It is not posted at all when chatService
        // is null.
        chatService.scheduleDisconnect();
    }

    public void resumeChat() {
        if (null == chatService) return;
        chatService.cancelDisconnect();
    }

    public void requestNoteDetail(long noteKey) {
        if (null == chatService) return;
        chatService.requestNoteDetail(noteKey);
    }

    public void requestSentMessages() {
        // This goes through chatService, not fileService, with key -1 and a null direction. It is
        // therefore dropped whenever chatService is null.
        requestSentMessages(-1, null);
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

    public void requestUuidCheck() {
        if (null == chatService) return;
        chatService.requestUuidCheck();
    }

    public void resetMemberProfileImage() {
        if (null == chatService) return;
        chatService.resetMemberProfileImage();
    }

    public void refreshFcmToken() {
        if (null == chatService) return;
        chatService.registerPushToken();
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

        // Any existing chatService gets the same scheduleDisconnect() call that disconnectChat()
        // makes before it is replaced. The old fileService is simply dropped. Both new instances
        // exist before connectChat(), which does nothing unless chatService is set.
        if ("Intent_ChatConnect".equals(action)) {
            if (null != chatService) {
                chatService.scheduleDisconnect();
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
            markMessageRead(intent.getLongExtra("Intent_Message_Read_MessageKey", 0));
        }
        // FCM 토큰 갱신
        else if ("Intent_FCM_TokenRefresh".equals(action)) {
            refreshFcmToken();
        }
        // 채팅방 메뉴 - 알람 설정
        else if ("Intent_Chat_Room_Menu_Alarm".equals(action)) {
            setRoomNotification(intent.getLongExtra("Intent_Chat_Room_Menu_RoomKey", 0), intent.getBooleanExtra("Intent_Chat_Room_Menu_Alarm", false));
        }
        // 채팅방 메뉴 - 방 나가기
        else if ("Intent_Chat_Room_Menu_Out".equals(action)) {
            leaveRoom(intent.getLongExtra("Intent_Chat_Room_Menu_RoomKey", 0));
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

    public void setSentMessageBookmark(long messageKey, boolean bookmark) {
        if (null == chatService) return;
        chatService.setSentMessageBookmark(messageKey, bookmark);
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

    public void deleteNote(long noteKey, boolean attachFile) {
        if (null == chatService) return;
        chatService.deleteNote(noteKey, attachFile);
    }

    public void requestReservedMessages() {
        if (null == chatService) return;
        chatService.requestReservedMessages();
    }

    public void requestNoticeList() {
        if (null == chatService) return;
        chatService.requestNoticeList();
    }

    public void requestNoteList() {
        if (null == chatService) return;
        chatService.requestNoteList();
    }

    public void setReceivedMessageBookmark(long messageKey, boolean bookmark) {
        if (null == chatService) return;
        chatService.setReceivedMessageBookmark(messageKey, bookmark);
    }

    public void requestRoomRename(long roomKey, String roomName) {
        if (null == chatService) return;
        chatService.requestRoomRename(roomKey, roomName);
    }

    public void markMessageRead(long messageKey) {
        if (null == chatService) return;
        chatService.markMessageRead(messageKey);
    }

    public void markNoticeRead(long noticeKey) {
        if (null == chatService) return;
        chatService.markNoticeRead(noticeKey);
    }

    public void deleteReservedMessage(long messageKey) {
        if (null == chatService) return;
        chatService.deleteReservedMessage(messageKey);
    }

    public void sendReservedMessageNow(long messageKey) {
        if (null == chatService) return;
        chatService.sendReservedMessageNow(messageKey);
    }

    public void resetRoomProfileImage(long roomKey) {
        if (null == chatService) return;
        chatService.resetRoomProfileImage(roomKey);
    }

    private void requestFileCancel(long folderKey) {
        if (null == fileService) return;
        fileService.submitLoad(folderKey);
    }

    public void searchNotes(String searchText) {
        if (null == chatService) return;
        chatService.searchNotes(searchText);
    }

    public void searchNotices(String searchText) {
        if (null == chatService) return;
        chatService.searchNotices(searchText);
    }

    public void requestNoticeRead(String chatKey) {
        if (null == fileService) return;
        fileService.submitText(chatKey);
    }

    public void requestReservedMessagePage(long messageKey, String direction) {
        if (null == chatService) return;
        chatService.requestReservedMessagePage(messageKey, direction);
    }

    public void deleteSentMessage(long messageKey, boolean attachFile) {
        if (null == chatService) return;
        chatService.deleteSentMessage(messageKey, attachFile);
    }

    public void setRoomType(long chatKey, int isOpen) {
        if (null == fileService) return;
        fileService.submitIndexed(chatKey, isOpen);
    }

    public void requestMessageDetail(long messageKey) {
        if (null == chatService) return;
        chatService.requestMessageDetail(messageKey);
    }

    public void requestNotePage(long noteKey, String direction) {
        if (null == chatService) return;
        chatService.requestNotePage(noteKey, direction);
    }

    public void requestNoticePage(long noticeKey, String direction) {
        if (null == chatService) return;
        chatService.requestNoticePage(noticeKey, direction);
    }

    public void requestNoticeDetail(long noticeKey) {
        if (null == chatService) return;
        chatService.requestNoticeDetail(noticeKey);
    }

    public void requestReceivedMessages(long messageKey, String direction) {
        if (null == chatService) return;
        chatService.requestReceivedMessages(messageKey, direction);
    }

    public void requestReservedMessageDetail(long messageKey) {
        if (null == chatService) return;
        chatService.requestReservedMessageDetail(messageKey);
    }

    public void requestSentMessages(long messageKey, String direction) {
        if (null == chatService) return;
        chatService.requestSentMessages(messageKey, direction);
    }

    private void requestFileByKeys(long chatKey, long messageKey, boolean thumnail) {
        if (null == fileService) return;
        fileService.submitRange(chatKey, messageKey, thumnail);
    }

    public void uploadFileStream(FileInputStream inputStream, String filename, long filesize, int unused) {
        if (null == fileService) return;
        fileService.submitStream(inputStream, filename, filesize, unused);
    }

    public void sendNote(String title, String contents, ArrayList<Long> fileKeys, int tag) {
        if (null == chatService) return;
        chatService.sendNote(title, contents, fileKeys, tag);
    }

    public void updateProfileStatus(String statusMessage, String telephone, String mobilePhone) {
        if (null == chatService) return;
        chatService.updateProfileStatus(statusMessage, telephone, mobilePhone);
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

    public void createRoom(int tag, int roomType, ArrayList<Long> memberKeys) {
        if (null == chatService) return;
        chatService.createRoom(tag, roomType, memberKeys);
    }

    public void createRoomWithChat(int tag, int roomType, ArrayList<Long> memberKeys, int logType, String contents, long emoticonKey, long fileKey) {
        if (null == chatService) return;
        chatService.createRoomWithChat(tag, roomType, memberKeys, logType, contents, emoticonKey, fileKey);
    }

    public void searchReceivedMessages(FilterOption request) {
        if (null == chatService) return;

        ArrayList<Long> receiverIds = new ArrayList<Long>();
        // Mentions are parsed from the original name before setName overwrites it. The caller's
        // request object is changed in place, and its member IDs are replaced by the new list
        // filled here. searchSentFiles, searchReceivedFiles and searchSentMessages repeat these same
        // steps.
        String name = TextUtil.extractMentions(request.getName(), receiverIds);
        request.setMemberIds(receiverIds);
        request.setName(name);

        chatService.searchReceivedMessages(request);
    }

    public void sendMessage(SearchRequest body) {
        if (null == chatService) return;
        chatService.sendMessage(body);
    }

    public void leaveRoom(long roomKey) {
        if (null == chatService) return;
        chatService.leaveRoom(roomKey);
    }

    public void inviteRoomMembers(long roomKey, ArrayList<Long> memberKeys) {
        if (null == chatService) return;
        chatService.inviteRoomMembers(roomKey, memberKeys);
    }

    public void uploadFileToRoom(long messageKey, FileInputStream filePath, String fileName, long fileSize, int unused, ArrayList<Long> memberKeyArray) {
        if (null == fileService) return;
        fileService.submitFileList(messageKey, filePath, fileName, fileSize, unused, memberKeyArray);
    }

    public void requestReceivedFilePage(long fileKey, String direction) {
        if (null == chatService) return;
        chatService.requestReceivedFilePage(fileKey, direction);
    }

    public void searchNotePage(long noteKey, String direction, String searchText) {
        if (null == chatService) return;
        chatService.searchNotePage(noteKey, direction, searchText);
    }

    public void sendNoteUpdate(long noteKey, String title, String contents, ArrayList<Long> fileKeys, int tag) {
        if (null == chatService) return;
        chatService.sendNoteUpdate(noteKey, title, contents, fileKeys, tag);
    }

    public void sendChat(long roomKey, String contents, int logType, long emoticonKey, long fileKey) {
        if (null == chatService) return;
        chatService.sendChat(roomKey, contents, logType, emoticonKey, fileKey);
    }

    public void setRoomNotification(long roomKey, boolean enabled) {
        if (null == chatService) return;
        chatService.setRoomNotification(roomKey, enabled);
    }

    public void setRoomOrder(long memberKey, int senderName) {
        if (null == fileService) return;
        fileService.submitPair(memberKey, senderName);
    }

    public void markChatsRead(long roomKey, long chatKey) {
        if (null == chatService) return;
        chatService.markChatsRead(roomKey, chatKey);
    }

    public void requestChatPage(long roomKey, long chatKey, String direction) {
        if (null == chatService) return;
        chatService.requestChatPage(roomKey, chatKey, direction);
    }

    public void deleteChat(long roomKey, long chatKey, boolean attachFile) {
        if (null == chatService) return;
        chatService.deleteChat(roomKey, chatKey, attachFile);
    }

    public void uploadFolderStream(FileInputStream positionKey, String memberKey, long companyKey, int departments) {
        if (null == fileService) return;
        fileService.submitUpload(positionKey, memberKey, companyKey, departments);
    }

    public void deleteSentMessages(List<Long> messageKeys, List<Boolean> attachFiles) {
        if (null == chatService) return;
        chatService.deleteSentMessages(messageKeys, attachFiles);
    }

    public void deleteReceivedMessages(List<Long> messageKeys, List<Boolean> attachFiles) {
        if (null == chatService) return;
        chatService.deleteReceivedMessages(messageKeys, attachFiles);
    }

    public void searchSentFiles(FileTypeItem request) {
        if (null == chatService) return;

        ArrayList<Long> recipientKeys = new ArrayList<Long>();
        // Same mention extraction as searchReceivedMessages, and the caller's request is modified in
        // place.
        String mentionedName = TextUtil.extractMentions(request.getName(), recipientKeys);
        request.setMemberIds(recipientKeys);
        request.setName(mentionedName);
        chatService.searchSentFiles(request);
    }

    public void searchReceivedFiles(FileTypeItem request) {
        if (null == chatService) return;

        ArrayList<Long> recipientKeys = new ArrayList<Long>();
        // Same mention extraction as searchReceivedMessages, and the caller's request is modified in
        // place.
        String mentionedName = TextUtil.extractMentions(request.getName(), recipientKeys);
        request.setMemberIds(recipientKeys);
        request.setName(mentionedName);
        chatService.searchReceivedFiles(request);
    }

    public void searchSentMessages(FilterOption request) {
        if (null == chatService) return;

        ArrayList<Long> receiverIds = new ArrayList<Long>();
        // Same mention extraction as searchReceivedMessages, and the caller's request is modified in
        // place.
        String name = TextUtil.extractMentions(request.getName(), receiverIds);
        request.setMemberIds(receiverIds);
        request.setName(name);
        chatService.searchSentMessages(request);
    }

    public void reserveMessage(SearchRequest message) {
        if (null == chatService) return;
        chatService.reserveMessage(message);
    }

    public void requestChatList(long roomKey) {
        if (null == chatService) return;
        chatService.requestChatList(roomKey);
    }

    public void requestSentFilePage(long fileKey, String direction) {
        if (null == chatService) return;
        chatService.requestSentFilePage(fileKey, direction);
    }

    public void searchNoticePage(long noticeKey, String direction, String searchText) {
        if (null == chatService) return;
        chatService.searchNoticePage(noticeKey, direction, searchText);
    }

    public void setCustomAlarmEnabled(long messageType, boolean enabled) {
        if (null == chatService) return;
        chatService.setCustomAlarmEnabled(messageType, enabled);
    }

    public void requestReserveTimeCheck(long sendDate, int tag) {
        if (null == chatService) return;
        chatService.requestReserveTimeCheck(sendDate, tag);
    }

    public void requestLoadableChatCount(long roomKey, long chatKey) {
        if (null == chatService) return;
        chatService.requestLoadableChatCount(roomKey, chatKey);
    }

    public void requestMessageReaders(long messageKey) {
        if (null == chatService) return;
        chatService.requestMessageReaders(messageKey);
    }

    public void requestSentFiles() {
        if (null == chatService) return;
        chatService.requestSentFiles();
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
