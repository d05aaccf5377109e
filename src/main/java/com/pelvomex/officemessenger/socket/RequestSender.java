/*
 * Turns each file upload or download request into a new ScriptRunnable aimed at the session's file
 * host and port, then submits it to a thread pool so the caller returns at once. The only state
 * shared across calls is the two executors. Several download and profile methods ignore an id of 0
 * and submit nothing. The forward, long-chat, chat-file and upload methods pass every argument
 * through without such a check.
 */
package com.pelvomex.officemessenger.socket;

import com.pelvomex.officemessenger.projectlib.SessionState;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 요청마다 ScriptRunnable를 만들어 스레드풀에서 비동기로 실행한다.
 * uploadChatFile, uploadChatStream, uploadLongChat 작업은 taskPool, 나머지는 workerPool에서 실행된다.
 */
class RequestSender {

	/**
	 * The queue is unbounded, so it never fills and the pool never grows past its two core
	 * threads. At most two of these tasks run at a time, and the rest wait in FIFO order.
	 */
	private final ExecutorService workerPool = new ThreadPoolExecutor(2, 4, 120L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * One core thread with an unbounded queue means chat-file, chat-stream and long-chat uploads
	 * run one at a time, in the order they were submitted.
	 */
	private final ExecutorService taskPool = new ThreadPoolExecutor(1, 4, 120L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private ScriptRunnable currentTask = null;

	/**
	 * No argument check here: the string goes straight to the task, and the upload is always
	 * submitted.
	 */
	public void uploadMemberProfile(String str) {
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.uploadMemberProfile(str);
		workerPool.submit(task);
	}

	public void downloadMemberProfile(long id, boolean flag) {
		// An id of 0 returns before any task is built, so no request is made and nothing reaches
		// the pool.
		if (id == 0) return;
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.downloadMemberProfile(id, flag);
		workerPool.submit(task);
	}

	public void downloadReserveFile(long id) {
		if (id == 0) return;
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.downloadReserveFile(id);
		workerPool.submit(task);
	}

	public void downloadReserveFolder(long id) {
		if (id == 0) return;
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.downloadReserveFolder(id);
		workerPool.submit(task);
	}

	public void downloadRoomProfile(long id) {
		if (id == 0) return;
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.downloadRoomProfile(id);
		workerPool.submit(task);
	}

	public void uploadRoomProfile(long id, String name) {
		if (id == 0) return;
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.uploadRoomProfile(id, name);
		workerPool.submit(task);
	}

	/**
	 * Unlike the download methods, forwarding submits a task even for an id of 0.
	 */
	public void forwardReserveFile(long id, int index) {
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.forwardReserveFile(id, index);
		workerPool.submit(task);
	}

	/**
	 * No zero-id check here either, unlike downloadFile and downloadFolder.
	 */
	public void downloadLongChat(long id) {
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.downloadLongChat(id);
		workerPool.submit(task);
	}

	public void downloadFile(long id, boolean flag) {
		if (id == 0) return;
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.downloadFile(id, flag);
		workerPool.submit(task);
	}

	/**
	 * The folder path and count are handed to the task as given. Only the id is checked.
	 */
	public void downloadFolderFile(long id, String folderPath, int count) {
		if (id == 0) return;
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.downloadFolderFile(id, folderPath, count);
		workerPool.submit(task);
	}

	public void downloadReserveFolderFile(long id, String folderPath, int count) {
		if (id == 0) return;
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.downloadReserveFolderFile(id, folderPath, count);
		workerPool.submit(task);
	}

	public void uploadReserveFile(String str, int count) {
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.uploadReserveFile(str, count);
		workerPool.submit(task);
	}

	public void downloadFolder(long id) {
		if (id == 0) return;
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.downloadFolder(id);
		workerPool.submit(task);
	}

	/**
	 * The open stream and its byte count are handed to the task, which reads them later on a pool
	 * thread rather than during this call.
	 */
	public void uploadReserveStream(FileInputStream stream, String str, long bytes, int count) {
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.uploadReserveStream(stream, str, bytes, count);
		workerPool.submit(task);
	}

	public void uploadFile(String str, int count) {
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.uploadFile(str, count);
		workerPool.submit(task);
	}

	public void uploadStreamFile(FileInputStream stream, String str, long bytes, int count) {
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.uploadStreamFile(stream, str, bytes, count);
		workerPool.submit(task);
	}

	/**
	 * Goes to taskPool, so this upload waits behind any earlier chat or long-chat upload even when
	 * workerPool threads are idle.
	 */
	public void uploadChatFile(long id, String str, int index, ArrayList<Long> list) {
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.uploadChatFile(id, str, index, list);
		taskPool.submit(task);
	}

	public void uploadChatStream(long id, FileInputStream stream, String str, long bytes, int index, ArrayList<Long> list) {
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.uploadChatStream(id, stream, str, bytes, index, list);
		taskPool.submit(task);
	}

	/**
	 * Same task setup as the other methods, but submitted to workerPool without an id check.
	 */
	public void forwardFile(long id, int count) {
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.forwardFile(id, count);
		workerPool.submit(task);
	}

	/**
	 * Both ids and the flag are passed through unchecked, so a 0 for either id still submits a
	 * task.
	 */
	public void downloadChatFile(long id1, long id2, boolean flag) {
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.downloadChatFile(id1, id2, flag);
		workerPool.submit(task);
	}

	/**
	 * Shares the single taskPool thread with the chat uploads, so a long chat is sent only after
	 * earlier chat uploads finish.
	 */
	public void uploadLongChat(int type, String str) {
		ScriptRunnable task = new ScriptRunnable();
		task.setServer(SessionState.getFileHost(), SessionState.getFilePort());
		task.uploadLongChat(type, str);
		taskPool.submit(task);
	}

}
