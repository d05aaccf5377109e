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
	 * Stays null until connect() runs. Every forwarding method below returns silently while it is
	 * null, so requests made before connecting are dropped, not queued.
	 */
	MessengerSocketClient socket = null;
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs it, so this facade must
	 * be created on a thread that has one. Message 0 is delivered to ChatHandlerCallback.
	 */
	private final Handler handler = new Handler(new ChatHandlerCallback(this));

	public void scheduleHeartbeat() {
		// Cancelling first keeps at most one pending message 0, so repeated calls restart the 2000
		// ms delay instead of stacking heartbeats.
		cancelHeartbeat();

		handler.sendEmptyMessageDelayed(0, 2000);
	}

	public void updateState(long id, boolean flag) {
		if (socket == null) return;
		socket.requestMessageAttachFlag(id, flag);
	}

	public void updateFlag(long id, boolean flag) {
		if (socket == null) return;
		socket.requestNoteDelete(id, flag);
	}

	public void removeItem(long id) {
		if (socket == null) return;
		socket.requestNoteDetail(id);
	}

	public void setItemFlag(long id, boolean flag) {
		if (socket == null) return;
		socket.requestMessageFlag(id, flag);
	}

	/**
	 * Reports false before the first connect() instead of failing.
	 */
	public boolean isConnected() {
		if (socket == null) {
			return false;
		} else {
			return socket.isConnected();
		}
	}

	public void cancelItem(long id) {
		if (socket == null) return;
		socket.requestMessageDetail(id);
	}

	public void deleteItem(long id) {
		if (socket == null) return;
		socket.requestNotice(id);
	}

	public void requestSync() {
		if (socket == null) return;
		socket.registerPushToken();
	}

	public void cancelHeartbeat() {
		// Only messages that are still pending are removed; a heartbeat already being handled is
		// not affected.
		if (handler.hasMessages(0)) {
			handler.removeMessages(0);
		}
	}

	public void markRead(long id) {
		if (socket == null) return;
		socket.requestRoomProfileImage(id);
	}

	public void connect() {
		// Runs before the connected check, so a pending heartbeat is cancelled even when no
		// reconnect happens.
		cancelHeartbeat();

		if (socket != null) {
			// 현재 연결이 되어있으면  재연결 하지 않도록 하자
			if (socket.isConnected()) return;
		}

		if (executor.isShutdown() == false) {
			// shutdownNow interrupts the thread running the previous client, so that client is
			// abandoned before the field is replaced.
			executor.shutdownNow();
		}
		// A shut-down executor accepts no new tasks, so each new client gets a fresh single-thread
		// executor.
		executor = Executors.newSingleThreadExecutor();
		socket = new MessengerSocketClient();
		// Login values are read from SessionState at connect time. They must be set before submit,
		// because the client starts running on the executor thread right away.
		socket.setServer(SessionState.getLoginName(), SessionState.getLoginType());
		executor.submit(socket);
	}

	public void updateStates(List<Long> id, List<Boolean> flags) {
		if (socket == null) return;
		socket.requestMessagesDelete(id, flags);
	}

	public void acknowledge(long id) {
		if (socket == null) return;
		socket.requestMessageHide(id);
	}

	public void sendText(long id, String str) {
		if (socket == null) return;
		socket.requestNoteListBefore(id, str);
	}

	public void setMuted(long id, boolean flag) {
		if (socket == null) return;
		socket.requestMessageCheck(id, flag);
	}

	public void renameItem(long id, String str) {
		if (socket == null) return;
		socket.requestMessagesAfter(id, str);
	}

	public void editText(long id, String str) {
		if (socket == null) return;
		socket.requestMessagesFrom(id, str);
	}

	public void setNote(long id, String str) {
		if (socket == null) return;
		socket.requestRoomRename(id, str);
	}

	public void refreshAll() {
		if (socket == null) return;
		socket.requestMemberInfo();
	}

	public void loadItem(long id) {
		if (socket == null) return;
		socket.requestMessageDelete(id);
	}

	public void openItem(long id) {
		if (socket == null) return;
		socket.requestMessageReadList(id);
	}

	public void setEnabled(long id, boolean flag) {
		if (socket == null) return;
		socket.requestPushSetting(id, flag);
	}

	public void disconnect() {
		if (socket == null) return;
		socket.requestMessageList();
	}

	public void reconnect() {
		if (socket == null) return;
		socket.requestNoteList();
	}

	public void sendNamed(long id, String str) {
		if (socket == null) return;
		socket.requestNoticeList(id, str);
	}

	public void pause() {
		if (socket == null) return;
		socket.requestFileListLatest();
	}

	public void resumeItem(long id) {
		if (socket == null) return;
		socket.requestMessageRead(id);
	}

	public void flush() {
		if (socket == null) return;
		socket.requestUuidCheck();
	}

	public void sendRequest(FilterOption option) {
		if (socket == null) return;
		socket.sendMessageSearch(option);
	}

	public void updateText(long id, String str) {
		if (socket == null) return;
		socket.requestMessagesBefore(id, str);
	}

	public void removeById(long id) {
		if (socket == null) return;
		socket.requestMessageRemove(id);
	}

	public void clearAll() {
		if (socket == null) return;
		socket.requestLatestNotices();
	}

	public void fetchItem(long id) {
		if (socket == null) return;
		socket.requestNoticeRemove(id);
	}

	public void sendMessage(SearchRequest request) {
		if (socket == null) return;
		socket.requestSendMessage(request);
	}

	public void syncStates(List<Long> id, List<Boolean> flags) {
		if (socket == null) return;
		socket.deleteMessages(id, flags);
	}

	public void deleteById(long id) {
		if (socket == null) return;
		socket.requestRoomMessages(id);
	}

	public void queueMessage(SearchRequest request) {
		if (socket == null) return;
		socket.sendMessage(request);
	}

	public void sendNamedText(long id, String str) {
		if (socket == null) return;
		socket.requestFileListBefore(id, str);
	}

	public void sendGroup(String first, String second, ArrayList<Long> id, int count) {
		if (socket == null) return;
		socket.sendNote(first, second, id, count);
	}

	public void sendPacket(FileTypeItem item) {
		if (socket == null) return;
		socket.requestFileSearch(item);
	}

	public void sendBatch(long id, String first, String second, ArrayList<Long> list, int count) {
		if (socket == null) return;
		socket.sendNoteUpdate(id, first, second, list, count);
	}

	public void sendTagged(long id, String first, String second) {
		if (socket == null) return;
		socket.requestNoticeSearchFrom(id, first, second);
	}

	public void sendTriple(String first, String second, String third) {
		if (socket == null) return;
		socket.updateProfileStatus(first, second, third);
	}

	public void sendLine(String name) {
		if (socket == null) return;
		socket.requestNoticeSearch(name);
	}

	public void setFlag(long roomSrl, boolean sync) {
		if(socket==null) return;
		socket.setRoomNotification(roomSrl, sync);
	}

	public void linkItems(long id1, long id2) {
		if(socket==null) return;
		socket.sendChatKeyRequest(id1, id2);
	}

	public void requestItem(long id) {
		if(socket==null) return;
		socket.leaveRoom(id);
	}

	public void sendRecord(int num1, int num2, ArrayList<Long> list, int count, String text, long id1, long id2) {
		if (socket == null) return;
		socket.createChat(num1, num2, list, count, text, id1, id2);
	}

	public void sendIds(int num, int count, ArrayList<Long> ids) {
		if (socket == null) return;
		socket.createRoom(num, count, ids);
	}

	public void sendDetail(long id, String str, int i, long id1, long id2) {
		if (socket == null) return;
		socket.sendTempChat(id, str, i, id1, id2);
	}

	public void setRange(long id1, long id2, boolean flag) {
		if (socket == null) return;
		socket.setChatAttachFlag(id1, id2, flag);
	}

	public void sendRaw(String str) {
		if (socket == null) return;
		socket.requestNoteSearch(str);
	}

	public void sendList(long id, ArrayList<Long> list) {
		if (socket == null) return;
		socket.inviteRoomMembers(id, list);
	}

	public void sendPair(long id, String first, String second) {
		if (socket == null) return;
		socket.requestNoteList(id, first, second);
	}

	public void setCount(long id, int i) {
		if (socket == null) return;
		socket.requestChatsBySendDate(id, i);
	}

	public void sendJob(FilterOption option) {
		if (socket == null) return;
		socket.requestChatsBySendMembers(option);
	}

	public void sendLabeled(long id1, long id2, String text) {
		if (socket == null) return;
		socket.requestChatList(id1, id2, text);
	}

	public void sendNamedItem(long id, String str) {
		if (socket == null) return;
		socket.requestFileList(id, str);
	}

	public void moveItem(long id1, long id2) {
		if (socket == null) return;
		socket.requestChatDelete(id1, id2);
	}

	public void sendFrame(FileTypeItem item) {
		if (socket == null) return;
		socket.requestFileMessages(item);
	}

}
