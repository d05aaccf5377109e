package com.pelvomex.officemessenger.projectlib.event;

/** A page of sent/reserved messages was stored; the last key the server has. */
public class ReserveListChangedEvent {
    private final long lastKey;

    public ReserveListChangedEvent(long lastKey) {
        this.lastKey = lastKey;
    }

    public long getLastKey() {
        return lastKey;
    }
}
