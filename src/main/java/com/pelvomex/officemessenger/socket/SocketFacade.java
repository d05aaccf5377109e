/*
 * Front for one MessengerSocketClient. connect() creates a client for the session's chat host and
 * port and runs it on a single-thread executor. Every request method forwards to the current
 * client and does nothing while none exists. Disconnects are delayed through a Handler:
 * scheduleDisconnect queues message 0 for ChatHandlerCallback two seconds later, and
 * cancelDisconnect or connect removes it while it is still pending. The socket field has package
 * access, so other classes in this package can reach the client directly.
 */
package com.pelvomex.officemessenger.socket;

import android.os.Handler;

import app.draft.FileTypeItem;
import app.draft.FilterOption;
import app.draft.SearchRequest;

import com.pelvomex.officemessenger.projectlib.SessionState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 실제 socket 작업은 MessengerSocketClient에서 담당
 */
class SocketFacade {

	/**
	 * Null until the first connect(). Each later reconnect replaces it with a new client, so
	 * earlier references point at the old one.
	 */
	MessengerSocketClient socket = null;
	/**
	 * Replaced on each reconnect, because an executor that has been shut down accepts no further
	 * tasks.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Android's Handler(Callback) binds to the Looper of the constructing thread, so this object
	 * must be created on a thread that has one. Delayed messages are then delivered on that
	 * thread.
	 */
	private final Handler handler = new Handler(new ChatHandlerCallback(this));

	public void scheduleDisconnect() {
		// Cancelling first keeps at most one pending message 0, so repeated calls restart the 2000
		// ms delay instead of stacking disconnects.
		cancelDisconnect();

		// Message 0 is the only message this class sends or removes. What happens when it arrives
		// is decided by ChatHandlerCallback.
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * Like every forwarding method below, this returns quietly before the first connect(). After
	 * that the client always exists, even if its connection is not up, and the call goes to it.
	 */
	public void deleteSentMessage(long messageKey, boolean attachFile) {
		if (socket == null) return;
		socket.deleteSentMessage(messageKey, attachFile);
	}

	public void deleteNote(long noteKey, boolean attachFile) {
		if (socket == null) return;
		socket.deleteNote(noteKey, attachFile);
	}

	public void requestNoteDetail(long noteKey) {
		if (socket == null) return;
		socket.requestNoteDetail(noteKey);
	}

	public void setSentMessageBookmark(long messageKey, boolean bookmark) {
		if (socket == null) return;
		socket.setSentMessageBookmark(messageKey, bookmark);
	}

	/**
	 * Null means connect() was never called. Otherwise the answer comes from whichever client the
	 * latest connect() created.
	 */
	public boolean isConnected() {
		if (socket == null) {
			return false;
		} else {
			return socket.isConnected();
		}
	}

	public void markMessageRead(long messageKey) {
		if (socket == null) return;
		socket.markMessageRead(messageKey);
	}

	public void markNoticeRead(long noticeKey) {
		if (socket == null) return;
		socket.markNoticeRead(noticeKey);
	}

	public void registerPushToken() {
		if (socket == null) return;
		socket.registerPushToken();
	}

	public void cancelDisconnect() {
		// Only messages that are still pending are removed; a disconnect already being handled is
		// not affected.
		if (handler.hasMessages(0)) {
			handler.removeMessages(0);
		}
	}

	public void resetRoomProfileImage(long roomKey) {
		if (socket == null) return;
		socket.resetRoomProfileImage(roomKey);
	}

	public void connect() {
		// Runs before the connected check, so a pending disconnect is cancelled even when no
		// reconnect happens.
		cancelDisconnect();

		if (socket != null) {
			// 현재 연결이 되어있으면  재연결 하지 않도록 하자
			if (socket.isConnected()) return;
		}

		// shutdownNow interrupts the thread still running the previous client. That client is then
		// dropped when socket is reassigned below.
		if (executor.isShutdown() == false) {
			executor.shutdownNow();
		}
		executor = Executors.newSingleThreadExecutor();
		// A fresh client each time, so no state from the previous client carries over to the new
		// connection.
		socket = new MessengerSocketClient();
		socket.setServer(SessionState.getChatHost(), SessionState.getChatPort());
		// submit returns without waiting for the client to run, so connect() gives no result and
		// does not block the caller.
		executor.submit(socket);
	}

	/**
	 * The key list and the attach-file list are handed over as given. This class does not compare
	 * their sizes.
	 */
	public void deleteSentMessages(List<Long> messageKeys, List<Boolean> attachFiles) {
		if (socket == null) return;
		socket.deleteSentMessages(messageKeys, attachFiles);
	}

	public void requestMessageReaders(long messageKey) {
		if (socket == null) return;
		socket.requestMessageReaders(messageKey);
	}

	/**
	 * The direction string is forwarded unchanged. The same holds for the other paging methods
	 * that take a direction.
	 */
	public void requestNotePage(long noteKey, String direction) {
		if (socket == null) return;
		socket.requestNotePage(noteKey, direction);
	}

	public void setReceivedMessageBookmark(long messageKey, boolean bookmark) {
		if (socket == null) return;
		socket.setReceivedMessageBookmark(messageKey, bookmark);
	}

	public void requestReceivedMessages(long messageKey, String direction) {
		if (socket == null) return;
		socket.requestReceivedMessages(messageKey, direction);
	}

	public void requestSentMessages(long messageKey, String direction) {
		if (socket == null) return;
		socket.requestSentMessages(messageKey, direction);
	}

	public void requestRoomRename(long roomKey, String roomName) {
		if (socket == null) return;
		socket.requestRoomRename(roomKey, roomName);
	}

	public void resetMemberProfileImage() {
		if (socket == null) return;
		socket.resetMemberProfileImage();
	}

	public void deleteReservedMessage(long messageKey) {
		if (socket == null) return;
		socket.deleteReservedMessage(messageKey);
	}

	public void sendReservedMessageNow(long messageKey) {
		if (socket == null) return;
		socket.sendReservedMessageNow(messageKey);
	}

	/**
	 * The alarm type is a long and is forwarded with the enabled flag unchanged.
	 */
	public void setCustomAlarmEnabled(long messageType, boolean enabled) {
		if (socket == null) return;
		socket.setCustomAlarmEnabled(messageType, enabled);
	}

	public void requestReservedMessages() {
		if (socket == null) return;
		socket.requestReservedMessages();
	}

	public void requestNoteList() {
		if (socket == null) return;
		socket.requestNoteList();
	}

	public void requestNoticePage(long noticeKey, String direction) {
		if (socket == null) return;
		socket.requestNoticePage(noticeKey, direction);
	}

	public void requestSentFiles() {
		if (socket == null) return;
		socket.requestSentFiles();
	}

	public void requestReservedMessageDetail(long messageKey) {
		if (socket == null) return;
		socket.requestReservedMessageDetail(messageKey);
	}

	/**
	 * Takes no arguments. Whatever the check sends is assembled by the client.
	 */
	public void requestUuidCheck() {
		if (socket == null) return;
		socket.requestUuidCheck();
	}

	public void searchSentMessages(FilterOption option) {
		if (socket == null) return;
		socket.searchSentMessages(option);
	}

	public void requestReservedMessagePage(long messageKey, String direction) {
		if (socket == null) return;
		socket.requestReservedMessagePage(messageKey, direction);
	}

	public void requestMessageDetail(long messageKey) {
		if (socket == null) return;
		socket.requestMessageDetail(messageKey);
	}

	public void requestNoticeList() {
		if (socket == null) return;
		socket.requestNoticeList();
	}

	public void requestNoticeDetail(long noticeKey) {
		if (socket == null) return;
		socket.requestNoticeDetail(noticeKey);
	}

	/**
	 * reserveMessage and sendMessage both take a SearchRequest and differ only in which client
	 * method receives it.
	 */
	public void reserveMessage(SearchRequest request) {
		if (socket == null) return;
		socket.reserveMessage(request);
	}

	public void deleteReceivedMessages(List<Long> messageKeys, List<Boolean> attachFiles) {
		if (socket == null) return;
		socket.deleteReceivedMessages(messageKeys, attachFiles);
	}

	public void requestChatList(long roomKey) {
		if (socket == null) return;
		socket.requestChatList(roomKey);
	}

	public void sendMessage(SearchRequest request) {
		if (socket == null) return;
		socket.sendMessage(request);
	}

	public void requestSentFilePage(long fileKey, String direction) {
		if (socket == null) return;
		socket.requestSentFilePage(fileKey, direction);
	}

	/**
	 * A new note has no key. sendNoteUpdate below passes the existing note key ahead of the same
	 * title, contents, file keys and tag.
	 */
	public void sendNote(String title, String contents, ArrayList<Long> fileKeys, int tag) {
		if (socket == null) return;
		socket.sendNote(title, contents, fileKeys, tag);
	}

	public void searchSentFiles(FileTypeItem item) {
		if (socket == null) return;
		socket.searchSentFiles(item);
	}

	public void sendNoteUpdate(long noteKey, String title, String contents, ArrayList<Long> fileKeys, int tag) {
		if (socket == null) return;
		socket.sendNoteUpdate(noteKey, title, contents, fileKeys, tag);
	}

	/**
	 * searchNotePage further down has the same shape, taking a key, a direction and the search
	 * text.
	 */
	public void searchNoticePage(long noticeKey, String direction, String searchText) {
		if (socket == null) return;
		socket.searchNoticePage(noticeKey, direction, searchText);
	}

	public void updateProfileStatus(String statusMessage, String telephone, String mobilePhone) {
		if (socket == null) return;
		socket.updateProfileStatus(statusMessage, telephone, mobilePhone);
	}

	public void searchNotices(String searchText) {
		if (socket == null) return;
		socket.searchNotices(searchText);
	}

	/**
	 * Same null check as the other methods, so a notification change made before connect() is lost
	 * rather than queued.
	 */
	public void setRoomNotification(long roomKey, boolean enabled) {
		if(socket==null) return;
		socket.setRoomNotification(roomKey, enabled);
	}

	public void requestLoadableChatCount(long roomKey, long chatKey) {
		if(socket==null) return;
		socket.requestLoadableChatCount(roomKey, chatKey);
	}

	public void leaveRoom(long roomKey) {
		if(socket==null) return;
		socket.leaveRoom(roomKey);
	}

	/**
	 * Carries a first chat's log type, contents, emoticon key and file key. createRoom below sends
	 * only the tag, room type and members.
	 */
	public void createRoomWithChat(int tag, int roomType, ArrayList<Long> memberKeys, int logType, String contents, long emoticonKey, long fileKey) {
		if (socket == null) return;
		socket.createRoomWithChat(tag, roomType, memberKeys, logType, contents, emoticonKey, fileKey);
	}

	public void createRoom(int tag, int roomType, ArrayList<Long> memberKeys) {
		if (socket == null) return;
		socket.createRoom(tag, roomType, memberKeys);
	}

	public void sendChat(long roomKey, String contents, int logType, long emoticonKey, long fileKey) {
		if (socket == null) return;
		socket.sendChat(roomKey, contents, logType, emoticonKey, fileKey);
	}

	/**
	 * The attach-file flag is forwarded with the room and chat keys, as in the other delete
	 * methods.
	 */
	public void deleteChat(long roomKey, long chatKey, boolean attachFile) {
		if (socket == null) return;
		socket.deleteChat(roomKey, chatKey, attachFile);
	}

	public void searchNotes(String searchText) {
		if (socket == null) return;
		socket.searchNotes(searchText);
	}

	public void inviteRoomMembers(long roomKey, ArrayList<Long> memberKeys) {
		if (socket == null) return;
		socket.inviteRoomMembers(roomKey, memberKeys);
	}

	public void searchNotePage(long noteKey, String direction, String searchText) {
		if (socket == null) return;
		socket.searchNotePage(noteKey, direction, searchText);
	}

	/**
	 * The reservation time is forwarded as a raw long with the tag. No range check is made here.
	 */
	public void requestReserveTimeCheck(long sendDate, int tag) {
		if (socket == null) return;
		socket.requestReserveTimeCheck(sendDate, tag);
	}

	public void searchReceivedMessages(FilterOption option) {
		if (socket == null) return;
		socket.searchReceivedMessages(option);
	}

	/**
	 * Paging is keyed by both room and chat, unlike the single-key paging methods above.
	 */
	public void requestChatPage(long roomKey, long chatKey, String direction) {
		if (socket == null) return;
		socket.requestChatPage(roomKey, chatKey, direction);
	}

	public void requestReceivedFilePage(long fileKey, String direction) {
		if (socket == null) return;
		socket.requestReceivedFilePage(fileKey, direction);
	}

	/**
	 * Forwards the room key and chat key unchanged to mark chats read through the current client.
	 */
	public void markChatsRead(long roomKey, long chatKey) {
		if (socket == null) return;
		socket.markChatsRead(roomKey, chatKey);
	}

	/**
	 * Takes the same FileTypeItem as searchSentFiles and differs only in the client method called.
	 */
	public void searchReceivedFiles(FileTypeItem item) {
		if (socket == null) return;
		socket.searchReceivedFiles(item);
	}

}
