package com.pelvomex.officemessenger.projectlib.event;

/** Unread counts changed after a chat sync page. */
public class CountChangedEvent {
    private final long count;

    public CountChangedEvent(long count) {
        this.count = count;
    }
}
