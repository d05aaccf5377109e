/*
 * An Android service that is both bound and started. It holds one SocketFacade for chat requests
 * and one RequestSender for file transfers, and forwards the screens' calls to them. Most public
 * methods are a null check followed by one call, so a request made before an Intent_ChatConnect
 * start command, or after release, is dropped without notice. onStartCommand dispatches on the
 * intent action. It shows notification toasts or the full-screen card, creates or clears the two
 * objects, and turns download, read, token and room-menu actions into the same forwarding calls.
 * The running service is reachable through the static instance, set in onCreate and cleared in
 * onDestroy, and through LocalBinder.
 */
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

public class SocketService extends Service {

    /**
     * onBind hands this same binder to every client, and its getService returns this service
     * object.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Null until an Intent_ChatConnect start command arrives. Each such command replaces it, and
     * release or Intent_ChatRemove clear it. Every chat method checks it first.
     */
    private SocketFacade chatService = null;
    /**
     * Created and cleared at the same points as chatService, so the two are normally both set or
     * both null.
     */
    private RequestSender fileService = null;

    /**
     * Built in onCreate and never cleared here. The toast branches of onStartCommand depend on it,
     * and Android runs onCreate before onStartCommand.
     */
    private CustomToast notifier = null;
    /**
     * Static, so it outlives the binder's clients but not the service. onDestroy sets it back to
     * null.
     */
    private static SocketService instance = null;

    /**
     * This private forwarder and the next three serve only the download branches of
     * onStartCommand. Each one drops the request when fileService is null.
     */
    private void requestFileDownload(long fileKey, boolean isNotification) {
        if (null == fileService) return;
        fileService.downloadFile(fileKey, isNotification);
    }

    private void reserveFileDownload(long fileKey) {
        if (null == fileService) return;
        fileService.downloadReserveFile(fileKey);
    }

    private void reserveFolderDownload(long folderKey) {
        if (null == fileService) return;
        fileService.downloadReserveFolder(folderKey);
    }

    private void requestRoomProfileDownload(long roomKey) {
        if (null == fileService) return;
        fileService.downloadRoomProfile(roomKey);
    }

    /**
     * Also called by onStartCommand right after a new SocketFacade is created. Before that point
     * it does nothing.
     */
    public void connectChat() {
        if (null == chatService) return;
        chatService.connect();
    }

    /**
     * Schedules the disconnect rather than closing at once. resumeChat calls cancelDisconnect on
     * the same chatService, but only while the field is still set.
     */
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

    public void downloadLongChat(long chatKey) {
        if (null == fileService) return;
        fileService.downloadLongChat(chatKey);
    }

    public void uploadRoomProfile(long roomKey, String relativePath) {
        if (null == fileService) return;
        fileService.uploadRoomProfile(roomKey, relativePath);
    }

    /**
     * Returns false both when there is no chatService and when it reports no connection, so
     * callers cannot tell these cases apart.
     */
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

    /**
     * Also reached from the Intent_FCM_TokenRefresh start command.
     */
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

    /**
     * disconnectChat has to run before chatService is set to null, because its null check would
     * otherwise skip scheduleDisconnect. logout and onDestroy both go through here.
     */
    public void release() {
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
        // notifier and instance are set here, before Android calls onStartCommand or hands out the
        // binder.
        notifier = new CustomToast(this);
        instance = this;
        super.onCreate();
    }

    /**
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // release runs while instance still points at this service. Static helpers that call
        // getInstance during teardown therefore still reach it, and its requests are dropped.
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
        // Android can call a START_STICKY service again with a null intent. Nothing changes in
        // that case, and the two service objects stay as they are.
        if (null == intent) return START_STICKY;
        String action = intent.getAction();

        if ("Intent_Noti".equals(action)) {
            // 알람 행위
            // Popup type 2 (NotiAlertType 1, the second choice of the settings' popup row) shows the
            // full-screen card instead of the toast; the card reads the same extras. Read receipts
            // (Type 5) have no card and stay toasts.
            if (NotificationHelper.getSettings().getPopupType() == 1 && intent.getIntExtra("Type", 1) != 5) {
                // A copy of the intent, with its action cleared and its class set to ActivityNoti,
                // carries all the extras to the card. FLAG_ACTIVITY_NEW_TASK is needed because a
                // Service starts the activity.
                startActivity(new Intent(intent).setAction(null).setClass(this, ActivityNoti.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return START_STICKY;
            }
            // Missing extras fall back to defaults: member 0, type 1 and room type 0. A Type-less
            // intent is therefore shown as a chat toast.
            long who = intent.getLongExtra("MemberKey", 0);
            String title = intent.getStringExtra("Title");
            String message = intent.getStringExtra("Contents");
            int type = intent.getIntExtra("Type", 1);
            long roomType = intent.getLongExtra("RoomType", 0);

            intent.removeExtra("MemberKey");
            intent.removeExtra("Title");
            intent.removeExtra("Contents");
            intent.removeExtra("Type");
            intent.removeExtra("RoomType");

            // Type 1 shows a chat toast with its EmoticonKey, types 0 and 5 show a message toast,
            // and type 2 shows a notice toast with only the message. Any other type, such as 3,
            // shows nothing. After the toast, control falls through to the action checks below.
            // Intent_Noti matches none of them, so the method ends with START_STICKY.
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
            // The member key defaults to 0 and the thumbnail flag defaults to true. An intent
            // without the flag therefore takes the thumbnail path.
            long key = intent.getLongExtra("Intent_Member_ProfileDownload_MemberKey", 0);
            boolean thumbnail = intent.getBooleanExtra("Intent_Member_ProfileDownload_Thumbnail", true);

            // Keys that OrganizationCache does not hold as members are ignored.
            if (OrganizationCache.hasMember(key)) {
                if (thumbnail) {
                    // The flag is set right after the file is deleted and before
                    // downloadMemberProfile runs. A later intent for the same key therefore does
                    // nothing while the flag stays true, even if fileService was null and the
                    // first request was dropped.
                    if (!OrganizationCache.getMember(key).isDeleted()) {
                        new File(OrganizationCache.getMember(key).getProfileUrl()).delete();
                        OrganizationCache.getMember(key).setDeleted(true);
                        downloadMemberProfile(key, thumbnail);
                    }
                } else {
                    // The full-image path uses the same once-only guard through the
                    // profile-request flag.
                    if (!OrganizationCache.getMember(key).isProfileRequest()) {
                        new File(OrganizationCache.getMember(key).getThumbnailUrl()).delete();
                        OrganizationCache.getMember(key).setProfileRequest(true);
                        downloadMemberProfile(key, thumbnail);
                    }
                }
            }
        }
        //  채팅방의 프로필이미지를 요청한다.
        else if ("Intent_Chat_Room_ProfileDownload".equals(action)) {
            // The room key defaults to 0, and 0 is still forwarded when the extra is missing.
            requestRoomProfileDownload(intent.getLongExtra("Intent_Chat_Room_ProfileDownload_RoomKey", 0));
        }
        // 채팅이미지 처리
        else if ("Intent_Chat_Image_Download".equals(action)) {
            // The extras are read as file key then room key, but downloadChatFile takes room key
            // first. The thumbnail flag defaults to false.
            long fileKey = intent.getLongExtra("Intent_Chat_Image_Download_FileKey", 0);
            long roomKey = intent.getLongExtra("Intent_Chat_Image_Download_RoomKey", 0);
            boolean isThumbnail = intent.getBooleanExtra("Intent_Chat_Image_Download_Thumbnail", false);
            downloadChatFile(roomKey, fileKey, isThumbnail);
        }
        // 파일 다운로드
        else if ("Intent_File_Download".equals(action)) {
            long fileKey = intent.getLongExtra("Intent_File_Download_FileKey", 0);
            // Reserve defaults to false and isNoti to true. isNoti reaches only the non-reserve
            // call, because reserveFileDownload takes no flag.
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
            // The folder key defaults to 0 when the extra is missing.
            long folderKey = intent.getLongExtra("Intent_Folder_Download_FolderKey", 0);
            boolean reserve = intent.getBooleanExtra("Reserve", false);

            // The folder download counters and name are reset before either branch runs, even when
            // fileService is null and nothing is sent.
            SessionState.setFolderDownloadDoneCount(0);
            SessionState.setFolderDownloadFileCount(0);
            SessionState.setFolderDownloadName("");

            if (reserve) {
                reserveFolderDownload(folderKey);
            } else {
                // The non-reserve path reaches fileService.downloadFolder through downloadFolder.
                downloadFolder(folderKey);
            }
        }
        // 채팅 메시지 읽음
        else if ("Intent_Message_Read".equals(action)) {
            // A missing message key is sent as 0.
            markMessageRead(intent.getLongExtra("Intent_Message_Read_MessageKey", 0));
        }
        // FCM 토큰 갱신
        else if ("Intent_FCM_TokenRefresh".equals(action)) {
            refreshFcmToken();
        }
        // 채팅방 메뉴 - 알람 설정
        else if ("Intent_Chat_Room_Menu_Alarm".equals(action)) {
            // A missing Alarm extra is sent as false, which passes enabled = false for the room.
            setRoomNotification(intent.getLongExtra("Intent_Chat_Room_Menu_RoomKey", 0), intent.getBooleanExtra("Intent_Chat_Room_Menu_Alarm", false));
        }
        // 채팅방 메뉴 - 방 나가기
        else if ("Intent_Chat_Room_Menu_Out".equals(action)) {
            // A missing room key is sent as 0.
            leaveRoom(intent.getLongExtra("Intent_Chat_Room_Menu_RoomKey", 0));
        }

        // Every path returns START_STICKY, so Android recreates the service after killing it. The
        // later call can then arrive with the null intent handled above.
        return START_STICKY;
    }

    /**
     * @see android.app.Service#onUnbind(Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Returns the base result, which by default is false, so onRebind is not called for later
        // binds.
        return super.onUnbind(intent);
    }

    public void setSentMessageBookmark(long messageKey, boolean bookmark) {
        if (null == chatService) return;
        chatService.setSentMessageBookmark(messageKey, bookmark);
    }

    /**
     * Reached only from the member-profile branch, after the deleted or profile-request flag has
     * been set.
     */
    private void downloadMemberProfile(long memberKey, boolean isThumnail) {
        if (null == fileService) return;
        fileService.downloadMemberProfile(memberKey, isThumnail);
    }

    /**
     * The int argument, named unused, is still passed to RequestSender unchanged.
     * downloadFolderFile and uploadStreamFile do the same.
     */
    public void uploadFile(String filePath, int unused) {
        if (null == fileService) return;
        fileService.uploadFile(filePath, unused);
    }

    public void downloadFolderFile(long fileKey, String folderPath, int unused) {
        if (null == fileService) return;
        fileService.downloadFolderFile(fileKey, folderPath, unused);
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

    /**
     * The non-reserve folder branch calls this after it resets the SessionState folder counters.
     */
    private void downloadFolder(long folderKey) {
        if (null == fileService) return;
        fileService.downloadFolder(folderKey);
    }

    public void searchNotes(String searchText) {
        if (null == chatService) return;
        chatService.searchNotes(searchText);
    }

    public void searchNotices(String searchText) {
        if (null == chatService) return;
        chatService.searchNotices(searchText);
    }

    public void uploadMemberProfile(String filePath) {
        if (null == fileService) return;
        fileService.uploadMemberProfile(filePath);
    }

    /**
     * Direction strings are passed through without checks. requestNotePage, requestNoticePage and
     * the other page requests do the same.
     */
    public void requestReservedMessagePage(long messageKey, String direction) {
        if (null == chatService) return;
        chatService.requestReservedMessagePage(messageKey, direction);
    }

    public void deleteSentMessage(long messageKey, boolean attachFile) {
        if (null == chatService) return;
        chatService.deleteSentMessage(messageKey, attachFile);
    }

    public void forwardReserveFile(long fileKey, int targetId) {
        if (null == fileService) return;
        fileService.forwardReserveFile(fileKey, targetId);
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

    /**
     * The no-argument requestSentMessages calls this with key -1 and a null direction.
     */
    public void requestSentMessages(long messageKey, String direction) {
        if (null == chatService) return;
        chatService.requestSentMessages(messageKey, direction);
    }

    private void downloadChatFile(long roomKey, long fileKey, boolean thumnail) {
        if (null == fileService) return;
        fileService.downloadChatFile(roomKey, fileKey, thumnail);
    }

    /**
     * The stream is handed to RequestSender as given. This method neither reads nor closes it, and
     * when fileService is null the stream is simply not used.
     */
    public void uploadStreamFile(FileInputStream inputStream, String filename, long filesize, int unused) {
        if (null == fileService) return;
        fileService.uploadStreamFile(inputStream, filename, filesize, unused);
    }

    public void sendNote(String title, String contents, ArrayList<Long> fileKeys, int tag) {
        if (null == chatService) return;
        chatService.sendNote(title, contents, fileKeys, tag);
    }

    public void updateProfileStatus(String statusMessage, String telephone, String mobilePhone) {
        if (null == chatService) return;
        chatService.updateProfileStatus(statusMessage, telephone, mobilePhone);
    }

    public void downloadReserveFolderFile(long fileKey, String folderPath, int unused) {
        if (null == fileService) return;
        // The reserved-message twin of downloadFolderFile: one file of a reserved message's folder.
        fileService.downloadReserveFolderFile(fileKey, folderPath, unused);
    }

    public void uploadChatFile(long roomKey, String filePath, int targetId, ArrayList<Long> memberKeys) {
        if (null == fileService) return;
        fileService.uploadChatFile(roomKey, filePath, targetId, memberKeys);
    }

    public void uploadLongChat(int targetId, String chatData) {
        if (null == fileService) return;
        fileService.uploadLongChat(targetId, chatData);
    }

    public void createRoom(int tag, int roomType, ArrayList<Long> memberKeys) {
        if (null == chatService) return;
        chatService.createRoom(tag, roomType, memberKeys);
    }

    /**
     * All seven arguments go to chatService in the order received. Nothing is sent when
     * chatService is null.
     */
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

    /**
     * Like uploadStreamFile, this passes the caller's open stream and member list on to
     * RequestSender without reading or copying them here.
     */
    public void uploadChatStream(long roomKey, FileInputStream fileStream, String fileName, long fileSize, int unused, ArrayList<Long> memberKeys) {
        if (null == fileService) return;
        fileService.uploadChatStream(roomKey, fileStream, fileName, fileSize, unused, memberKeys);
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

    /**
     * logType, emoticonKey and fileKey are passed through as given.
     */
    public void sendChat(long roomKey, String contents, int logType, long emoticonKey, long fileKey) {
        if (null == chatService) return;
        chatService.sendChat(roomKey, contents, logType, emoticonKey, fileKey);
    }

    public void setRoomNotification(long roomKey, boolean enabled) {
        if (null == chatService) return;
        chatService.setRoomNotification(roomKey, enabled);
    }

    public void forwardFile(long fileKey, int targetId) {
        if (null == fileService) return;
        fileService.forwardFile(fileKey, targetId);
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

    public void uploadReserveStream(FileInputStream fileStream, String fileName, long fileSize, int targetId) {
        if (null == fileService) return;
        fileService.uploadReserveStream(fileStream, fileName, fileSize, targetId);
    }

    /**
     * The two lists are passed as given, and this method does not check that they are the same
     * size. deleteReceivedMessages does the same.
     */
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

    /**
     * messageType is a long here and goes to chatService unchanged.
     */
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

    public void uploadReserveFile(String filePath, int targetId) {
        if (null == fileService) return;
        fileService.uploadReserveFile(filePath, targetId);
    }

    /**
     * Returned from onBind. Clients in the same process call getService to reach this instance and
     * its forwarding methods directly.
     */
    public class LocalBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }
}
