package com.pelvomex.officemessenger.projectlib.event;

/** A member thumbnail finished downloading. */
public class StateChangedEvent {
    private final long memberKey;

    public StateChangedEvent(long memberKey) {
        this.memberKey = memberKey;
    }
}
