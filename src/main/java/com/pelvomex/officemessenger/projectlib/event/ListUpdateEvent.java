package com.pelvomex.officemessenger.projectlib.event;

/** A notice or settings list changed: positive when items were added, 0 when nothing came, -1 at the end. */
public class ListUpdateEvent {
    private final long resultCode;

    public ListUpdateEvent(long resultCode) {
        this.resultCode = resultCode;
    }

    public long getResultCode() {
        return resultCode;
    }
}
