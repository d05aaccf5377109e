package com.pelvomex.officemessenger.projectlib.event;

/** Progress of a full room history sync: the number of chats just stored, 0 when done. */
public class ChatCountEvent {
    private final long count;

    public ChatCountEvent(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
