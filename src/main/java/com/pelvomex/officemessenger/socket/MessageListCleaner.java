/*
 * Deletes a note in MessengerDatabase and posts a FailEvent when the delete reports failure. It
 * then removes the matching entry from a copy of the session's folder list and stores the copy
 * back. Callers share one lazily created instance, and removeEntry is synchronized on it, so two
 * removeEntry calls on that instance never interleave their read-modify-write of the list.
 */
package com.pelvomex.officemessenger.socket;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.memo.Memo;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 쪽지를 삭제하고 쪽지폴더 리스트에서도 해당 항목을 지워주는 클래스.
 */
class MessageListCleaner {

	private static MessageListCleaner _sharedInstance;

	public static MessageListCleaner getInstance() {
		if (_sharedInstance == null) {
			_sharedInstance = new MessageListCleaner();
		}
		return _sharedInstance;
	}

	synchronized void removeEntry(long id) {
		// Works on a copy, so the session's folder list changes only when setFolderItems runs at
		// the end.
		ArrayList<Memo> list = new ArrayList<Memo>(SessionState.getFolderItems());
		new ArrayList<>(SessionState.getShareItems());
		boolean isSuccess = MessengerDatabase.deleteNote(id);
		if (!isSuccess) {
			EventBus.getDefault().post(new FailEvent(false));
		}

		// A linear scan by key. If no entry matches, position ends at list.size(), neither branch
		// below removes anything, and the unchanged copy is still written back.
		if (list.size() > 0) {
			int position = 0;
			while (position < list.size()) {
				if (id == list.get(position).getKey()) break;
				position++;
			}
			// 찾은 항목을 지우고, 앞 항목의 우선순위가 1이면서 뒤에 항목이 없거나 뒤 항목도 1이면 앞 항목도 지운다
			if (position == list.size() - 1) {
				if (list.get(position - 1).getPriority() == 1) {
					list.remove(position);
					list.remove(position - 1);
				} else {
					list.remove(position);
				}
			} else if (position < list.size()) {
				if (list.get(position - 1).getPriority() == 1 && list.get(position + 1).getPriority() == 1) {
					list.remove(position);
					list.remove(position - 1);
				} else {
					list.remove(position);
				}
			}
			SessionState.setFolderItems(list);
		}
	}
}
