package com.pelvomex.officemessenger.projectlib.event;

/** A notice was marked read. */
public class NoticeReadEvent {
    private final long key;

    public NoticeReadEvent(long key) {
        this.key = key;
    }

    public long getKey() {
        return key;
    }
}
