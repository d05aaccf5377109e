package com.pelvomex.officemessenger.projectlib.event;

/** Member data or profile images changed; key of the member concerned, 0 for all. */
public class DataChangedEvent {
    private final long key;

    public DataChangedEvent(long key) {
        this.key = key;
    }
}
