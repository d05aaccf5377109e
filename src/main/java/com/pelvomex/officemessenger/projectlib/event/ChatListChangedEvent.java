package com.pelvomex.officemessenger.projectlib.event;

/** A chat or file list changed: positive when items were added, 0 when nothing came, -1 at the end. */
public class ChatListChangedEvent {
    private final long count;

    public ChatListChangedEvent(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
