/*
 * Holds one login session's state in static fields: server hosts and ports, identity and password
 * text, permission flags and limits, progress counters for uploads, room history and folder
 * downloads, and cached lists of contacts, memos, files and notices. Callers write values through
 * the static setters and read them back through the class, with no instance. The list setters copy
 * the given list and refill the existing instance, while reset runs clearAll, which swaps in new
 * lists and sets most scalars back to their start values. The image download map is guarded by a
 * private lock object. Two folder download count methods are synchronized on the class, and the
 * other accessors take no lock.
 */
package com.pelvomex.officemessenger.projectlib;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.hash.Hashing;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.projectlib.memo.Memo;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;
import com.pelvomex.officemessenger.projectlib.message.ReadReceipt;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionState {

    /**
     * Numeric keys start at 0 and clearAll returns them to 0, so 0 is what a caller reads before
     * any login data has been set.
     */
    private static long companyKey = 0L;
    private static long memberKey = 0L;
    /**
     * String fields start as "" rather than null, and clearAll restores "", so their getters
     * return "" unless a setter was given null.
     */
    private static String companyCode = "";
    private static String memberId = "";
    private static String passwordText = "";
    private static String lockPassword = "";
    private static int memberViewType = 0;
    private static String chatHost = "", fileHost = "", currentVersion = "", downloadUrl = "";
    private static String authToken = "";
    private static int chatPort = 0, filePort = 0, heartbeatInterval = 0;
    private static int reconnectCount = 0, folderDownloadFileCount = 0, folderDownloadDoneCount = 0;
    private static int fileSortType = 2;
    /**
     * messageReplyTitleText starts as null, unlike the other strings, so getMessageReplyTitleText
     * can return null until a value is set.
     */
    private static String folderDownloadName = "", messageReplyTitleText = null;
    private static boolean lowVersion = false, mobileFileDownload = false, folderDownloading = false;
    private static boolean fingerPrintUse = false, secretChatAllowed = false;
    private static boolean initialized = false, busy = false;
    private static int messageMemberLimit = 0, roomMemberLimit = 0;
    private static long fileTransferLimitMb = 0L, fileDeleteVersion = 0L;
    private static long noticePopupVersion = 0L, fileTransferTotalLimit = -1L, lastContactSync = 0L;
    private static long uploadedBytes = 0L, uploadTotalBytes = 0L, roomHistorySyncedCount = 0L;
    private static boolean notifyEnabled = false;
    private static int sortMode = 0, remoteMode = 0, messageReplyTitleType = 0;
    /**
     * The start value 1 is the index that getFontSize maps to 12.0f.
     */
    private static int fontIndex = 1;
    /**
     * Holds boxed Long values, although addBlockedId, removeBlockedId and isBlocked take int ids
     * and widen them before use.
     */
    private static ArrayList<Long> blockedIds = new ArrayList<>();
    private static boolean updateAvailable = false, messageCreateAllowed = true, roomCreateAllowed = true;
    private static boolean hasAlert = false, screenPortrait = false, roomHistorySyncing = false;
    private static long roomHistorySyncTotal = 0L, lastMessageId = 0L;
    private static int windowCount = 0, chatDeletePolicy = 0;
    private static boolean newMessage = false, audioEnabled = false, locked = false, frozen = false;
    private static FileView currentItem = null;
    private static ArrayList<Memo> folderItems = new ArrayList<>();
    private static ArrayList<Memo> shareItems = new ArrayList<>();
    private static boolean dirty = false;
    private static ArrayList<MessageItem> contacts = new ArrayList<>();
    private static ArrayList<MessageItem> groupContacts = new ArrayList<>();
    private static ArrayList<MessageItem> favoriteContacts = new ArrayList<>();
    private static ArrayList<MessageItem> recentContacts = new ArrayList<>();
    private static ArrayList<ReadReceipt> departments = new ArrayList<>();
    private static ArrayList<MessageItem> onlineContacts = new ArrayList<>();
    private static boolean loggedIn = false;
    private static int chatCount = 0, unreadMessageCount = 0, unreadNoticeCount = 0, eventCount = 0;
    private static boolean ready = false;
    private static ArrayList<FileView> recentItems = new ArrayList<>();
    private static ArrayList<FileView> selectedItems = new ArrayList<>();
    private static ArrayList<FileView> pinnedItems = new ArrayList<>();
    private static boolean hasPending = false;
    private static ArrayList<OrganizationNode> notices = new ArrayList<>();
    private static ArrayList<OrganizationNode> recentNotices = new ArrayList<>();
    /**
     * Maps an id to whether an image download was requested; it is final and is only read or
     * changed while holding lock, including the clear in clearAll.
     */
    private static final HashMap<Long, Boolean> imageDownloadRequested = new HashMap<>();
    /**
     * A private monitor used only for imageDownloadRequested. It is separate from the class
     * monitor that the synchronized static methods take, so holding one never blocks the other.
     */
    private static final Object lock = new Object();

    /**
     * Runs clearAll first and then AppSettings.clear(); it is the only public path to clearAll
     * here, so a caller that wants the session emptied goes through reset.
     */
    public static void reset() { clearAll(); AppSettings.clear(); }
    /**
     * Lists are swapped for new instances rather than emptied, so a list fetched through a getter
     * before this call keeps its old contents and no longer tracks the session. imageDownloadRequested is
     * final, so it is emptied in place. sortMode, messageReplyTitleType, messageCreateAllowed, roomCreateAllowed,
     * updateAvailable, fileTransferTotalLimit, eventCount and messageReplyTitleText are not touched here and keep
     * their values.
     */
    private static void clearAll() {
        companyKey = 0L;
        memberKey = 0L;
        companyCode = "";
        memberId = "";
        passwordText = "";
        lockPassword = "";
        memberViewType = 0;
        chatHost = "";
        chatPort = 0;
        fileHost = "";
        filePort = 0;
        lowVersion = false;
        currentVersion = "";
        downloadUrl = "";
        authToken = "";
        heartbeatInterval = 0;
        reconnectCount = 0;
        fileTransferLimitMb = 0L;
        mobileFileDownload = false;
        folderDownloadFileCount = 0;
        folderDownloadDoneCount = 0;
        folderDownloadName = "";
        folderDownloading = false;
        fileDeleteVersion = 0L;
        // Set back to 2, the same value as the field initializer, not to 0 like most ints here.
        fileSortType = 2;
        noticePopupVersion = 0L;
        notifyEnabled = false;
        fingerPrintUse = false;
        // Back to 1, which getFontSize turns into 12.0f.
        fontIndex = 1;
        remoteMode = 0;
        secretChatAllowed = false;
        initialized = false;
        busy = false;
        lastContactSync = 0L;
        uploadedBytes = 0L;
        blockedIds = new ArrayList<>();
        folderItems = new ArrayList<>();
        shareItems = new ArrayList<>();
        dirty = false;
        contacts = new ArrayList<>();
        groupContacts = new ArrayList<>();
        favoriteContacts = new ArrayList<>();
        recentContacts = new ArrayList<>();
        departments = new ArrayList<>();
        lastMessageId = 0L;
        uploadTotalBytes = 0L;
        onlineContacts = new ArrayList<>();
        loggedIn = false;
        chatCount = 0;
        unreadMessageCount = 0;
        unreadNoticeCount = 0;
        ready = false;
        recentItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        pinnedItems = new ArrayList<>();
        hasPending = false;
        notices = new ArrayList<>();
        recentNotices = new ArrayList<>();
        hasAlert = false;
        screenPortrait = false;
        roomHistorySyncing = false;
        roomHistorySyncTotal = 0L;
        roomHistorySyncedCount = 0L;
        windowCount = 0;
        chatDeletePolicy = 0;
        newMessage = false;
        audioEnabled = false;
        currentItem = null;
        roomMemberLimit = 0;
        messageMemberLimit = 0;
        locked = false;
        frozen = false;
        // Cleared while holding lock, so a concurrent put or lookup never sees the map partway
        // through the clear.
        synchronized (lock) { imageDownloadRequested.clear(); }
    }

    public static void resetRoomHistorySyncedCount() { roomHistorySyncedCount = 0L; }
    /**
     * Accumulates: after resetRoomHistorySyncedCount, add(40) and then add(60) leave 100. Nothing
     * here caps the count at roomHistorySyncTotal, so callers compare the two themselves.
     */
    public static void addRoomHistorySyncedCount(long b) { roomHistorySyncedCount += b; }
    public static long getRoomHistorySyncedCount() { return roomHistorySyncedCount; }
    public static void resetUploadedBytes() { uploadedBytes = 0L; }
    /**
     * Works the same way as the room history counter: reset to 0, then each call adds b, so 1024
     * followed by 2048 gives 3072. uploadTotalBytes is stored separately and does not limit this
     * sum.
     */
    public static void addUploadedBytes(long b) { uploadedBytes += b; }
    public static long getUploadedBytes() { return uploadedBytes; }
    public static void setUploadTotalBytes(long b) { uploadTotalBytes = b; }
    public static long getUploadTotalBytes() { return uploadTotalBytes; }
    public static void setRoomHistorySyncTotal(long t) { roomHistorySyncTotal = t; }
    public static long getRoomHistorySyncTotal() { return roomHistorySyncTotal; }
    public static void setRoomHistorySyncing(boolean b) { roomHistorySyncing = b; }
    public static boolean isRoomHistorySyncing() { return roomHistorySyncing; }

    public static String getPasswordText() { return passwordText; }
    public static void setPasswordText(String s) { passwordText = s; }
    public static String getAuthToken() { return authToken; }
    public static void setAuthToken(String s) { authToken = s; }
    /**
     * Computed from the current password text on every call with Hashing.sha256() and Charsets.UTF_8; no
     * hash is stored, so the result always follows setPasswordText.
     */
    public static String getPasswordHash() { return Hashing.sha256().hashString(passwordText, Charsets.UTF_8).toString(); }

    public static String getCompanyCode() { return companyCode; }
    public static void setCompanyCode(String s) { companyCode = s; }
    public static String getMemberId() { return memberId; }
    public static void setMemberId(String s) { memberId = s; }
    public static String getLockPassword() { return lockPassword; }
    public static void setLockPassword(String s) { lockPassword = s; }
    public static String getDownloadUrl() { return downloadUrl; }
    public static void setDownloadUrl(String s) { downloadUrl = s; }
    public static String getChatHost() { return chatHost; }
    public static void setChatHost(String s) { chatHost = s; }
    public static int getChatPort() { return chatPort; }
    public static void setChatPort(int i) { chatPort = i; }
    public static boolean isLowVersion() { return lowVersion; }
    public static void setLowVersion(boolean b) { lowVersion = b; }
    /**
     * setLockPassword accepts null, and Strings.isNullOrEmpty treats null and "" alike, so both count
     * as having no lock password.
     */
    public static boolean hasLockPassword() { return !Strings.isNullOrEmpty(lockPassword); }

    public static long getMemberKey() { return memberKey; }
    public static void setMemberKey(long l) { memberKey = l; }
    public static long getCompanyKey() { return companyKey; }
    public static void setCompanyKey(long l) { companyKey = l; }
    public static long getLastMessageId() { return lastMessageId; }
    public static void setLastMessageId(long l) { lastMessageId = l; }

    public static String getFileHost() { return fileHost; }
    public static void setFileHost(String s) { fileHost = s; }
    public static void setCurrentVersion(String s) { currentVersion = s; }
    public static int getMemberViewType() { return memberViewType; }
    public static void setMemberViewType(int i) { memberViewType = i; }

    public static boolean isLoggedIn() { return loggedIn; }
    public static void setLoggedIn(boolean b) { loggedIn = b; }
    public static boolean isMobileFileDownload() { return mobileFileDownload; }
    public static void setMobileFileDownload(boolean b) { mobileFileDownload = b; }
    public static boolean isScreenPortrait() { return screenPortrait; }
    public static void setScreenPortrait(boolean b) { screenPortrait = b; }

    public static void setHeartbeatInterval(int i) { heartbeatInterval = i; }
    public static void setReconnectCount(int i) { reconnectCount = i; }

    public static boolean isFolderDownloading() { return folderDownloading; }
    public static void setFolderDownloading(boolean b) { folderDownloading = b; }
    public static boolean isBusy() { return busy; }
    public static void setBusy(boolean b) { busy = b; }
    public static boolean isInitialized() { return initialized; }
    public static void setInitialized(boolean b) { initialized = b; }

    public static boolean isReady() { return ready; }
    public static void setReady(boolean b) { ready = b; }

    public static String getFolderDownloadName() { return folderDownloadName; }
    public static void setFolderDownloadName(String s) { folderDownloadName = s; }
    public static String getMessageReplyTitleText() { return messageReplyTitleText; }
    public static void setMessageReplyTitleText(String s) { messageReplyTitleText = s; }

    /**
     * Takes the class monitor, the same one incrementFolderDownloadDoneCount holds, so the two
     * never run at the same moment.
     */
    public static synchronized int getFolderDownloadFileCount() { return folderDownloadFileCount; }
    public static void setFolderDownloadFileCount(int i) { folderDownloadFileCount = i; }
    public static int getFolderDownloadDoneCount() { return folderDownloadDoneCount; }
    /**
     * folderDownloadDoneCount++ is a read, add and write; holding the class lock keeps two concurrent increments
     * from losing one. setFolderDownloadDoneCount and getFolderDownloadDoneCount do not take that lock.
     */
    public static synchronized void incrementFolderDownloadDoneCount() { folderDownloadDoneCount++; }
    public static void setFolderDownloadDoneCount(int i) { folderDownloadDoneCount = i; }

    public static long getFileDeleteVersion() { return fileDeleteVersion; }
    public static void setFileDeleteVersion(long l) { fileDeleteVersion = l; }

    public static boolean isNotifyEnabled() { return notifyEnabled; }
    public static void setNotifyEnabled(boolean b) { notifyEnabled = b; }

    public static int getSortMode() { return sortMode; }
    public static void setSortMode(int i) { sortMode = i; }
    public static int getFontIndex() { return fontIndex; }
    public static void setFontIndex(int i) { fontIndex = i; }
    /**
     * Maps fontIndex 0, 1, 2 and 3 to 9, 12, 17 and 22 points, so index 2 gives 17.0f. Any other
     * index, negative or above 3, falls through to 12.0f, the same size as index 1.
     */
    public static float getFontSize() {
        if (fontIndex == 0) return 9.0f; else if (fontIndex == 1) return 12.0f;
        else if (fontIndex == 2) return 17.0f; else if (fontIndex == 3) return 22.0f;
        return 12.0f;
    }

    public static int getFilePort() { return filePort; }
    public static void setFilePort(int i) { filePort = i; }
    public static int getMessageReplyTitleType() { return messageReplyTitleType; }
    public static void setMessageReplyTitleType(int i) { messageReplyTitleType = i; }

    public static boolean isSecretChatAllowed() { return secretChatAllowed; }
    public static void setSecretChatAllowed(boolean b) { secretChatAllowed = b; }

    // quota is kept in megabytes and returned in bytes
    public static long getFileTransferLimitBytes() { return fileTransferLimitMb * 1024L * 1024L; }
    /**
     * Stores the raw megabyte count, and getFileTransferLimitBytes converts it on every read, so 5
     * reads back as 5 * 1024 * 1024 = 5242880.
     */
    public static void setFileTransferLimitMb(long l) { fileTransferLimitMb = l; }

    /**
     * Mode 0 and mode 2 each look up a localized string through the app context on every call.
     * Mode 1 and any other value give "", so callers can test for an empty result.
     */
    public static String getRemoteControlMessage() {
        return switch (remoteMode) {
            case 0 -> OMMan.getAppContext().getString(R.string.Remote_Control_Msg_Disable);
            case 1 -> "";
            case 2 -> OMMan.getAppContext().getString(R.string.Remote_Control_Msg_Exclude);
            default -> "";
        };
    }
    public static int getRemoteMode() { return remoteMode; }
    public static void setRemoteMode(int i) { remoteMode = i; }
    public static boolean isFingerPrintUse() { return fingerPrintUse; }
    public static void setFingerPrintUse(boolean b) { fingerPrintUse = b; }

    public static boolean isRoomCreateAllowed() { return roomCreateAllowed; }
    public static void setRoomCreateAllowed(boolean b) { roomCreateAllowed = b; }

    public static long getNoticePopupVersion() { return noticePopupVersion; }
    public static void setNoticePopupVersion(long l) { noticePopupVersion = l; }
    public static long getFileTransferTotalLimit() { return fileTransferTotalLimit; }
    // given in megabytes, stored in bytes
    public static void setFileTransferTotalLimit(long l) { fileTransferTotalLimit = l * 1024L * 1024L; }
    public static long getLastContactSync() { return lastContactSync; }
    public static void setLastContactSync(long l) { lastContactSync = l; }

    public static int getRoomMemberLimit() { return roomMemberLimit; }
    public static void setRoomMemberLimit(int i) { roomMemberLimit = i; }
    public static int getMessageMemberLimit() { return messageMemberLimit; }
    public static void setMessageMemberLimit(int i) { messageMemberLimit = i; }

    public static int getFileSortType() { return fileSortType; }
    public static void setFileSortType(int i) { fileSortType = i; }

    public static boolean isMessageCreateAllowed() { return messageCreateAllowed; }
    public static void setMessageCreateAllowed(boolean b) { messageCreateAllowed = b; }

    /**
     * The id is widened to long before boxing so that the list holds Long. Duplicates are not
     * checked, so adding the same id twice stores it twice.
     */
    public static void addBlockedId(int id) { blockedIds.add((long)id); }
    /**
     * The cast to Long selects ArrayList.remove(Object) instead of remove(int index); without it
     * the id would be treated as a list position. Only the first matching entry is removed, so an
     * id that was added twice is still blocked after one removal.
     */
    public static void removeBlockedId(int id) { blockedIds.remove((Long)(long)id); }
    /**
     * The (long) cast makes contains look for a Long. A boxed Integer never equals a stored Long,
     * so without the cast the lookup would always return false.
     */
    public static boolean isBlocked(int uid) { return blockedIds.contains((long)uid); }

    public static ArrayList<Memo> getFolderItems() { return folderItems; }
    /**
     * Copies l into t first so that a call like setFolderItems(getFolderItems()) still works;
     * otherwise clear would empty the source before addAll reads it. A null l throws
     * NullPointerException in the ArrayList copy constructor before folderItems changes.
     */
    public static void setFolderItems(ArrayList<Memo> l) {
        ArrayList<Memo> t = new ArrayList<>(l);
        // The size check only skips clear on a list that is already empty. Clear and addAll keep
        // the same instance, so a list fetched earlier through getFolderItems shows the new
        // contents, unlike after clearAll.
        if (folderItems.size() > 0) folderItems.clear(); folderItems.addAll(t);
    }
    public static ArrayList<Memo> getShareItems() { return shareItems; }
    /**
     * Uses the same copy, clear and refill as setFolderItems, so passing the list from
     * getShareItems is handled.
     */
    public static void setShareItems(ArrayList<Memo> l) {
        ArrayList<Memo> t = new ArrayList<>(l);
        if (shareItems.size() > 0) shareItems.clear(); shareItems.addAll(t);
    }

    public static boolean isDirty() { return dirty; }
    public static void setDirty(boolean b) { dirty = b; }

    public static ArrayList<MessageItem> getContacts() { return contacts; }
    /**
     * Uses the same copy-then-refill as setFolderItems, so the instance that getContacts hands out
     * stays the live one.
     */
    public static void setContacts(ArrayList<MessageItem> l) {
        ArrayList<MessageItem> t = new ArrayList<>(l);
        if (contacts.size() > 0) contacts.clear(); contacts.addAll(t);
    }
    public static ArrayList<MessageItem> getGroupContacts() { return groupContacts; }
    public static void setGroupContacts(ArrayList<MessageItem> l) {
        ArrayList<MessageItem> t = new ArrayList<>(l);
        if (groupContacts.size() > 0) groupContacts.clear(); groupContacts.addAll(t);
    }
    public static ArrayList<MessageItem> getFavoriteContacts() { return favoriteContacts; }
    public static void setFavoriteContacts(ArrayList<MessageItem> l) {
        ArrayList<MessageItem> t = new ArrayList<>(l);
        if (favoriteContacts.size() > 0) favoriteContacts.clear(); favoriteContacts.addAll(t);
    }
    public static ArrayList<MessageItem> getRecentContacts() { return recentContacts; }
    public static void setRecentContacts(ArrayList<MessageItem> l) {
        ArrayList<MessageItem> t = new ArrayList<>(l);
        if (recentContacts.size() > 0) recentContacts.clear(); recentContacts.addAll(t);
    }
    public static ArrayList<ReadReceipt> getDepartments() { return departments; }
    public static void setDepartments(ArrayList<ReadReceipt> l) {
        ArrayList<ReadReceipt> t = new ArrayList<>(l);
        if (departments.size() > 0) departments.clear(); departments.addAll(t);
    }
    public static ArrayList<MessageItem> getOnlineContacts() { return onlineContacts; }
    /**
     * Replaces every online contact in one call. Nothing here adds or removes a single entry, so
     * changing one contact means passing the whole list again.
     */
    public static void setOnlineContacts(ArrayList<MessageItem> l) {
        ArrayList<MessageItem> t = new ArrayList<>(l);
        if (onlineContacts.size() > 0) onlineContacts.clear(); onlineContacts.addAll(t);
    }

    public static int getUnreadMessageCount() { return unreadMessageCount; }
    public static void setUnreadMessageCount(int i) { unreadMessageCount = i; }
    public static int getUnreadNoticeCount() { return unreadNoticeCount; }
    public static void setUnreadNoticeCount(int i) { unreadNoticeCount = i; }
    public static void setEventCount(int i) { eventCount = i; }
    public static void incrementEventCount() { eventCount++; }

    public static FileView getCurrentItem() { return currentItem; }
    /**
     * Accepts null, and clearAll also sets null, so code that calls getCurrentItem has to handle a
     * missing item.
     */
    public static void setCurrentItem(FileView c) { currentItem = c; }
    public static ArrayList<FileView> getRecentItems() { return recentItems; }
    /**
     * Uses the same copy-then-refill as setFolderItems; the recent, selected and pinned file lists
     * below follow the same pattern.
     */
    public static void setRecentItems(ArrayList<FileView> l) {
        ArrayList<FileView> t = new ArrayList<>(l);
        if (recentItems.size() > 0) recentItems.clear(); recentItems.addAll(t);
    }
    public static ArrayList<FileView> getSelectedItems() { return selectedItems; }
    public static void setSelectedItems(ArrayList<FileView> l) {
        ArrayList<FileView> t = new ArrayList<>(l);
        if (selectedItems.size() > 0) selectedItems.clear(); selectedItems.addAll(t);
    }
    public static ArrayList<FileView> getPinnedItems() { return pinnedItems; }
    public static void setPinnedItems(ArrayList<FileView> l) {
        ArrayList<FileView> t = new ArrayList<>(l);
        if (pinnedItems.size() > 0) pinnedItems.clear(); pinnedItems.addAll(t);
    }
    public static boolean hasPending() { return hasPending; }
    public static void setHasPending(boolean b) { hasPending = b; }

    public static ArrayList<OrganizationNode> getNotices() { return notices; }
    /**
     * Notices are refilled in place the same way, so a caller holding the list from getNotices
     * sees each update.
     */
    public static void setNotices(ArrayList<OrganizationNode> l) {
        ArrayList<OrganizationNode> t = new ArrayList<>(l);
        if (notices.size() > 0) notices.clear(); notices.addAll(t);
    }
    public static ArrayList<OrganizationNode> getRecentNotices() { return recentNotices; }
    public static void setRecentNotices(ArrayList<OrganizationNode> l) {
        ArrayList<OrganizationNode> t = new ArrayList<>(l);
        if (recentNotices.size() > 0) recentNotices.clear(); recentNotices.addAll(t);
    }
    public static boolean hasAlert() { return hasAlert; }
    public static void setHasAlert(boolean b) { hasAlert = b; }

    public static int getChatDeletePolicy() { return chatDeletePolicy; }
    public static void setChatDeletePolicy(int p) { chatDeletePolicy = p; }
    public static boolean isNewMessage() { return newMessage; }
    public static void setNewMessage(boolean b) { newMessage = b; }
    public static int getWindowCount() { return windowCount; }
    public static void setWindowCount(int i) { windowCount = i; }
    public static boolean isAudioEnabled() { return audioEnabled; }
    public static void setAudioEnabled(boolean b) { audioEnabled = b; }
    public static boolean isLocked() { return locked; }
    public static void setLocked(boolean b) { locked = b; }
    public static boolean isFrozen() { return frozen; }
    public static void setFrozen(boolean b) { frozen = b; }

    /**
     * Writes under lock, and a later put for the same id replaces the earlier value.
     */
    public static void putImageDownloadRequested(long id, boolean v) { synchronized (lock) { imageDownloadRequested.put(id, v); } }
    /**
     * Checks containsKey and reads the value within one hold of lock, so no clear can run between
     * the two. An id that was never put and an id put with false both return false.
     */
    public static boolean isImageDownloadRequested(long id) { synchronized (lock) { return imageDownloadRequested.containsKey(id) ? imageDownloadRequested.get(id) : false; } }
}
