/*
 * Immutable event holding only the key of the room whose members changed.
 */
package com.pelvomex.officemessenger.projectlib.event;

/** Members of a room changed. */
public class MemberChangedEvent {
    private final long roomKey;

    public MemberChangedEvent(long roomKey) {
        this.roomKey = roomKey;
    }

    public long getRoomKey() {
        return roomKey;
    }
}
